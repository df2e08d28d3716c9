/*
 * Builds the pager in onCreate: the fragment list is made before the adapter so getItem can index
 * it, the first fragment is constructed with the pager itself, and the screen opens on position 0.
 */
package com.elvarex.partner.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Window;

import com.elvarex.partner.R;
import com.elvarex.partner.fragment.vertical.CalculatorPeiziFragment1;
import com.elvarex.partner.fragment.vertical.CalculatorPeiziFragment2;
import com.elvarex.partner.fragment.vertical.DirectionalViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * MOM返利计算: the MOM rebate on the first page, each partner level's share of it on the
 * second. A vertical swipe turns the page, and the first page turns it itself through the pager
 * it is given. The pager keeps both pages alive, so the second is registered for the first one's
 * result before it is shown.
 */
public class CalculatorPeiziActivity extends FragmentActivity {

	private DirectionalViewPager dvp;
	private List<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calculator_peizi);
		dvp = (DirectionalViewPager) findViewById(R.id.dvp_peizi);
		fragments = new ArrayList<Fragment>();
		// Order matters: the adapter maps position 0 to this fragment and 1 to the next, and only
		// this one receives the pager.
		fragments.add(new CalculatorPeiziFragment1(dvp));
		fragments.add(new CalculatorPeiziFragment2());
		dvp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		// Opens on the calculation page; the split page is reached only by swiping or by the first
		// page turning the pager.
		dvp.setCurrentItem(0);
	}
}
