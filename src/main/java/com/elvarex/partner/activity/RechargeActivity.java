/*
 * Offers two ways to top up: the bank row opens BankTransferActivity, and the call row asks for
 * confirmation before dialling a fixed number. The header's extra text opens
 * RechargeRecordActivity. setContentView must run before initView, because initView looks up the
 * rows in that layout.
 */
package com.elvarex.partner.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;
import com.elvarex.partner.utils.UIUtils;

public class RechargeActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout ll_call;
	private LinearLayout ll_bank;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recharge);
		setHeaderTextName("充值");
		setBack();
		setMoreText("充值记录");
		setMoreIntent(RechargeRecordActivity.class);
		initView();
	}

	private void initView() {
		ll_call = (LinearLayout) findViewById(R.id.ll_recharge_call);
		ll_call.setOnClickListener(this);
		ll_bank = (LinearLayout) findViewById(R.id.ll_recharge_bank);
		ll_bank.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_recharge_bank:
			Intent bank_intent = new Intent(this,BankTransferActivity.class);
			startActivity(bank_intent);
			break;
		case R.id.ll_recharge_call:
			connect();
			break;
		}
	}
	
	public void connect(){
		// The dialog callback receives the pressed button. Only BUTTON_POSITIVE dials, and any
		// other choice closes the dialog without calling.
		UIUtils.showExitSystemDialog(RechargeActivity.this, "温馨提示", "您确定拨打该电话吗？", new UIUtils.SelectCallBack(){
			@Override
			public void onSelectItem(int which) {
				if(which==AlertDialog.BUTTON_POSITIVE){
					// ACTION_CALL places the call directly instead of opening the dialer, and the
					// platform requires the CALL_PHONE permission for it.
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + "4000000000"));
					startActivity(intent);
				}
			}
		});
	}
}
