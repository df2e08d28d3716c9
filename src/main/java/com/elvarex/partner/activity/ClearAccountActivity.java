/*
 * Shows the clear_account layout under the 清算 header with a back control; initView binds nothing
 * and onClick takes its default branch for every view id, so the screen only displays.
 */
package com.elvarex.partner.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;

public class ClearAccountActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clear_account);
		setHeaderTextName("清算");
		setBack();
		initView();
	}

	private void initView() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}

	}
}
