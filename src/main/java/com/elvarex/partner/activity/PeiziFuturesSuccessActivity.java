/*
 * Shows the screen after a futures account opens successfully. It displays the "yujing" and
 * "pingcang" Intent extras that the confirmation screen passes in, and adds a 首页 header action
 * that targets PartnerActivity.
 */
package com.elvarex.partner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;

/**
 * Description:配资期货开户成功界面
 */
public class PeiziFuturesSuccessActivity extends BaseActivity implements
		View.OnClickListener {

	private String yujing;
	private String pingcang;
	private TextView tv_yujing;
	private TextView tv_pingcang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.peizi_futures_success);
		setHeaderTextName("开户成功");
		setBack();
		setMoreText("首页");
		setMoreIntent(PartnerActivity.class);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		Intent intent = getIntent();
		yujing = intent.getStringExtra("yujing");
		pingcang = intent.getStringExtra("pingcang");

		tv_yujing = (TextView) findViewById(R.id.tv_peizi_success_yujing);
		tv_yujing.setText(yujing);

		tv_pingcang = (TextView) findViewById(R.id.tv_peizi_success_pingcang);
		tv_pingcang.setText(pingcang);
	}

	/**
	 * No view ids are handled, so every click reaches the default branch and does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

}
