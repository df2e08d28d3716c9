/*
 * The pages are inflated once and kept in views; GuidePagerAdapter only attaches and detaches
 * those same instances, using each View as its own page key, and the last page's button is found
 * in its inflated view before the adapter is set.
 */
package com.elvarex.partner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.elvarex.partner.activity.LoginActivity;
import com.elvarex.partner.utils.PreferenceUtils;

import java.util.ArrayList;

/**
 * 引导页：第一次进入时展示四张介绍页，最后一页的按钮进入登录页
 */
public class GuideActivity extends Activity {

	private ViewPager viewPager;
	/**
	 * The adapter reads its count and items from this list, so the list is filled before
	 * setAdapter.
	 */
	private ArrayList<View> views;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide);
		initView();
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.what_new_one, null));
		views.add(inflater.inflate(R.layout.what_new_two, null));
		views.add(inflater.inflate(R.layout.what_new_three, null));
		View lastView = inflater.inflate(R.layout.what_new_four, null);
		views.add(lastView);

		Button bt_start = (Button) lastView.findViewById(R.id.bt_next);
		bt_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 看过引导页，下次启动直接检查更新
				PreferenceUtils.setFirstIn(true);
				Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
				startActivity(intent);
				// Finishing takes the guide off the back stack, so Back on the login screen does
				// not return here.
				finish();
			}
		});

		viewPager.setAdapter(new GuidePagerAdapter());
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			// The same View is reused each time its page is created; destroyItem must have removed
			// it first, or adding a view that already has a parent throws.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
