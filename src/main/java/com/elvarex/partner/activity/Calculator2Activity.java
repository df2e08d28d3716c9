/*
 * Menu screen titled "算一下" that opens one of three calculator screens; tapping a row starts
 * CalculatorPeiziActivity, CalculatorPoundageActivity or CalculatorRewardActivity. initView must
 * run after setContentView so the rows exist, and it registers this activity as their shared click
 * listener.
 */
package com.elvarex.partner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;

//计算器界面
public class Calculator2Activity extends BaseActivity implements View.OnClickListener{
	private LinearLayout ll1,ll2,ll3;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calculator2);
		setHeaderTextName("算一下");
		setBack();
		initView();
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		ll1=(LinearLayout) findViewById(R.id.ll_calculator_1);
		ll1.setOnClickListener(this);
		ll2=(LinearLayout) findViewById(R.id.ll_calculator_2);
		ll2.setOnClickListener(this);
		ll3=(LinearLayout) findViewById(R.id.ll_calculator_3);
		ll3.setOnClickListener(this);
	}
	
	/**
	 * Dispatches by view id; each row starts its screen with no extras and leaves this menu on the
	 * back stack.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_calculator_1:
			Intent intent=new Intent(this,CalculatorPeiziActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_calculator_2:
			Intent intent1=new Intent(this,CalculatorPoundageActivity.class);
			startActivity(intent1);
			break;
		case R.id.ll_calculator_3:
			Intent intent2=new Intent(this,CalculatorRewardActivity.class);
			startActivity(intent2);
			break;
		}
	}
}
