/*
 * Shows the bank transfer details under a titled header with a back action; its only button opens
 * the screen for reporting the transfer and leaves this one on the back stack.
 */
package com.elvarex.partner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;

/**
 * 银行转账. Shows the account to transfer the recharge to; the button leads to the screen that
 * tells us about the transfer.
 */
public class BankTransferActivity extends BaseActivity implements View.OnClickListener {

	private Button bt_next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bank_transfer);
		setHeaderTextName("银行转账");
		setBack();
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the next button is handled; any other view id falls through and does nothing.
		switch (v.getId()) {
		case R.id.bt_next:
			Intent intent = new Intent(this, BankTellUsActivity.class);
			startActivity(intent);
			break;
		}
	}
}
