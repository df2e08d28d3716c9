/*
 * Shows the withdraw screen and, from the call handler, asks for confirmation before dialing a
 * fixed number.
 */
package com.elvarex.partner.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;
import com.elvarex.partner.utils.UIUtils;

public class WithdrawActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.withdraw);
		setHeaderTextName("提取收益");
	}

	/**
	 * Takes a View so it can act as a click handler; dialing starts only after the user confirms
	 * in the dialog.
	 */
	public void call(View v){
    	UIUtils.showExitSystemDialog(WithdrawActivity.this, "温馨提示", "您确定拨打该电话吗？", new UIUtils.SelectCallBack() {
			@Override
			public void onSelectItem(int tag) {
				// Only the positive button dials; any other choice does nothing.
				if (tag == AlertDialog.BUTTON_POSITIVE) {
					// ACTION_CALL places the call straight away instead of opening the dialer,
					// which needs the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + "4000000000"));
					startActivity(intent);
				}
			}
		});
    }
}
