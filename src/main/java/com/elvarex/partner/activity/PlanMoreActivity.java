/*
 * Shows a menu of three tappable rows, each opening its own screen: a deposit screen, an
 * income-draw screen and a contract-renewal screen. onCreate sets up the title-less window and the
 * header, then initView makes this activity the click listener for the rows. onClick picks the
 * target from the clicked view's id, and none of the started intents carry extras.
 */
package com.elvarex.partner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;

public class PlanMoreActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout ll1;
	private LinearLayout ll2;
	private LinearLayout ll3;
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plan_more);
		setHeaderTextName("更多");
		setBack();
		initView();
	}
	private void initView() {
		ll1 = (LinearLayout) findViewById(R.id.ll_plan_more_1);
		ll1.setOnClickListener(this);
		ll2 = (LinearLayout) findViewById(R.id.ll_plan_more_2);
		ll2.setOnClickListener(this);
		ll3 = (LinearLayout) findViewById(R.id.ll_plan_more_3);
		ll3.setOnClickListener(this);
		// getStringExtra returns null when the launching intent has no "DetailId" extra.
		id = getIntent().getStringExtra("DetailId");
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_plan_more_1:
			Intent intent1 = new Intent(this,AddCashDepositActivity.class);
			startActivity(intent1);
			break;
		case R.id.ll_plan_more_2:
			Intent intent2 = new Intent(this,DrawIncomeActivity.class);
			startActivity(intent2);
			break;
		case R.id.ll_plan_more_3:
			Intent intent3 = new Intent(this,RenewContractActivity.class);
			startActivity(intent3);
			break;
		}
	}

}
