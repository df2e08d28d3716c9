/*
 * Base class for screens that share a header bar with a back button, a title and an optional
 * "more" area on the right. Each helper looks up its header view by ID on every call, so the
 * subclass must set a layout containing ll_back, head_tv, ll_more, tv_head_more and iv_head_more
 * before calling it. Otherwise findViewById returns null and the call throws.
 */
package com.elvarex.partner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class BaseActivity extends Activity {
	
	private TextView mTextView;
	private LinearLayout ll_back;
	private LinearLayout ll_more;
	private TextView textMore;
	private ImageView iv;
	
	/**
	 * The back area only finishes this activity, so the user returns to whatever screen is below
	 * it in the task.
	 */
	public void setBack() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public void setHeaderTextName(String textName) {
		mTextView = (TextView) findViewById(R.id.head_tv);
		mTextView.setText(textName);
	}
	
	/**
	 * Makes the "more" area visible and labels it; pair it with a setMoreIntent call to give it a
	 * click action.
	 */
	public void setMoreText(String text) {
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		ll_more.setVisibility(View.VISIBLE);
		textMore = (TextView) findViewById(R.id.tv_head_more);
		textMore.setText(text);
	}
	
	/**
	 * Shows an icon in place of the text label, hiding tv_head_more so the two never appear
	 * together.
	 */
	public void setMoreImage(int identifier) {
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		ll_more.setVisibility(View.VISIBLE);
		textMore = (TextView) findViewById(R.id.tv_head_more);
		textMore.setVisibility(View.GONE);
		iv = (ImageView) findViewById(R.id.iv_head_more);
		iv.setVisibility(View.VISIBLE);
		iv.setImageResource(identifier);
	}
	
	/**
	 * Clicking "more" opens the given activity and finishes this one, so back will not return
	 * here.
	 */
	public void setMoreIntent(final Class<?> clas) {
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		ll_more.setVisibility(View.VISIBLE);
		ll_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),clas);
				startActivity(intent);
				finish();
			}
		});
	}
	
	/**
	 * Passes one string extra to the opened activity and leaves this one on the back stack.
	 */
	public void setMoreIntent(final Class<?> clas, final String key,final String value) {
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		ll_more.setVisibility(View.VISIBLE);
		ll_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),clas);
				intent.putExtra(key, value);
				startActivity(intent);
			}
		});
	}
	

}
