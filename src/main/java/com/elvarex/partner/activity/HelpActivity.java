/*
 * Builds the help screen by hand, as a FragmentActivity: initView wires the back row, the title,
 * the two tab rows and the pager, and selectTab is the one place that colors the tab titles,
 * called by the page listener and once at start.
 */
package com.elvarex.partner.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvarex.partner.R;
import com.elvarex.partner.fragment.AppFragment;
import com.elvarex.partner.fragment.MomFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助中心. Two tabs over a pager: the app's help topics and the account (MOM) help topics. A tab
 * tap turns the pager, and turning the pager marks its tab.
 */
public class HelpActivity extends FragmentActivity implements View.OnClickListener {

	private ViewPager vPager;
	private RelativeLayout rl_app, rl_mom;
	private TextView tv_app, tv_mom;
	private LinearLayout ll_back;
	private List<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
		initView();
	}

	private void initView() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		((TextView) findViewById(R.id.head_tv)).setText("帮助中心");
		rl_app = (RelativeLayout) findViewById(R.id.rl_app);
		rl_app.setOnClickListener(this);
		rl_mom = (RelativeLayout) findViewById(R.id.rl_mom);
		rl_mom.setOnClickListener(this);
		tv_app = (TextView) findViewById(R.id.tv_guid1);
		tv_mom = (TextView) findViewById(R.id.tv_guid2);

		fragments = new ArrayList<Fragment>();
		fragments.add(new AppFragment());
		fragments.add(new MomFragment());
		vPager = (ViewPager) findViewById(R.id.vPager);
		// The adapter returns the same two fragment instances from the list; position 0 is the app
		// help and 1 the account help, matching the indices used in onClick and selectTab.
		vPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		vPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		vPager.setCurrentItem(0);
		// A fresh pager already sits on page 0, so setCurrentItem(0) fires no onPageSelected; the
		// first tab is colored here directly.
		selectTab(0);
	}

	/**
	 * The selected tab's title turns blue, the other grey.
	 */
	private void selectTab(int position) {
		int blue = getResources().getColor(R.color.blue);
		int gray = getResources().getColor(R.color.gray);
		// For position 1 the app title goes grey and the account title blue; any other position
		// leaves both grey.
		tv_app.setTextColor(position == 0 ? blue : gray);
		tv_mom.setTextColor(position == 1 ? blue : gray);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.rl_app:
			vPager.setCurrentItem(0);
			break;
		case R.id.rl_mom:
			vPager.setCurrentItem(1);
			break;
		}
	}
}
