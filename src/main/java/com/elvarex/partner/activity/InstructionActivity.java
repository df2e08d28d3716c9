/*
 * Shows the partner instructions layout under a fixed header title.
 */
package com.elvarex.partner.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;

public class InstructionActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.instruction_partner);
		setHeaderTextName("合伙人相关说明");
	}

	/**
	 * Every click falls to the default branch and does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

}
