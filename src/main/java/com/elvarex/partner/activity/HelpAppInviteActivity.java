/*
 * Shows the invitation code help page, a static layout under a titled header with a back action;
 * no data is read or kept.
 */
package com.elvarex.partner.activity;

import android.os.Bundle;
import android.view.Window;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;

/**
 * 帮助: 邀请码
 */
public class HelpAppInviteActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_app_invite);
		setHeaderTextName("邀请码");
		setBack();
	}
}
