/*
 * Displays the trader_notice layout under a header title with a back action.
 */
package com.elvarex.partner.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;

public class TraderNoticeActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trader_notice);
		setHeaderTextName("操盘须知");
		setBack();

		initView();

	}

	private void initView() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

}
