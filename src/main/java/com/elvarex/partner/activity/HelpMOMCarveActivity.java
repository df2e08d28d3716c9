/*
 * Shows the account opening flow chart as a static layout under a titled header with a back
 * action; no data is loaded.
 */
package com.elvarex.partner.activity;

import android.os.Bundle;
import android.view.Window;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;

/**
 * 帮助: 开户流程图
 */
public class HelpMOMCarveActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_mom_carve);
		setHeaderTextName("开户流程图");
		setBack();
	}
}
