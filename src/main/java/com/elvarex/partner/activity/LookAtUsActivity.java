package com.elvarex.partner.activity;

import android.os.Bundle;
import android.view.Window;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;

/**
 * 关注我们: a static page with the places to follow us.
 */
public class LookAtUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.look_at_us);
		setHeaderTextName("关注我们");
		setBack();
	}
}
