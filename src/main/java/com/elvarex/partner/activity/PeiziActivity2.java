/*
 * Shows a menu screen of five row layouts, each leading to a different screen. onCreate inflates
 * the layout before initView looks up the rows. initView registers this activity as the single
 * click listener on all five rows. onClick then picks the target screen from the tapped view's id.
 */
package com.elvarex.partner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;

public class PeiziActivity2 extends BaseActivity implements View.OnClickListener{
	
	private LinearLayout ll_1,ll_2,ll_3,ll_4,ll_5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//取消标题栏  
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.peizi2);
		
		setHeaderTextName("MOM");
		setBack();
		
		initView();
	}
	
	/**
	 * findViewById searches the inflated layout, so this must run after setContentView; a row id
	 * absent from the layout would give null and fail at setOnClickListener.
	 */
	private void initView(){
		ll_1 = (LinearLayout) findViewById(R.id.ll_peizi_1);
		ll_1.setOnClickListener(this);
		ll_2 = (LinearLayout) findViewById(R.id.ll_peizi_2);
		ll_2.setOnClickListener(this);
		ll_3 = (LinearLayout) findViewById(R.id.ll_peizi_3);
		ll_3.setOnClickListener(this);
		ll_4 = (LinearLayout) findViewById(R.id.ll_peizi_4);
		ll_4.setOnClickListener(this);
		ll_5 = (LinearLayout) findViewById(R.id.ll_peizi_5);
		ll_5.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every row shares one listener, so the view id is the only thing telling the rows apart.
		switch (v.getId()) {
		case R.id.ll_peizi_1:
			// Each case starts its screen with an explicit intent and does not finish this one, so
			// going back returns to this menu.
			Intent intent_toPeiziFuturesActivity = new Intent(PeiziActivity2.this,PeiziFuturesActivity.class);
			startActivity(intent_toPeiziFuturesActivity);
			break;
		case R.id.ll_peizi_2:
			Intent intent_toPlanManageActivity = new Intent(PeiziActivity2.this,PlanManageActivity.class);
			startActivity(intent_toPlanManageActivity);
			break;
		case R.id.ll_peizi_3:
			Intent intent_toRechargeActivity = new Intent(PeiziActivity2.this,RechargeActivity.class);
			startActivity(intent_toRechargeActivity);
			break;
		case R.id.ll_peizi_4:
			Intent intent_toWithdrawActivity = new Intent(PeiziActivity2.this,WithdrawActivity2.class);
			startActivity(intent_toWithdrawActivity);
			break;
		case R.id.ll_peizi_5:
			Intent intent_toTraderNoticeActivity = new Intent(PeiziActivity2.this,TraderNoticeActivity.class);
			startActivity(intent_toTraderNoticeActivity); 
			break;
		// Clicks from any view other than the five rows are ignored.
		default:
			break;
		}
	}

}
