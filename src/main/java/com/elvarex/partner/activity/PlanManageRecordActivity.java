/*
 * Displays the plan_manage_record layout with a header title and back control set through
 * BaseActivity. requestWindowFeature runs before setContentView, as Android requires for window
 * features.
 */
package com.elvarex.partner.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;

public class PlanManageRecordActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plan_manage_record);
		setHeaderTextName("管理记录");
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
