/*
 * Shows the help menu: onCreateView inflates app_fragment, then initView looks up ten rows,
 * ll_app_1 to ll_app_10, and makes the fragment their shared click listener. onClick maps the
 * tapped row's id to one help activity and starts it with an explicit Intent. An id outside those
 * ten falls through the switch and does nothing. initView reads rootView, so it must run after the
 * inflate, which is the order onCreateView uses.
 */
package com.elvarex.partner.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elvarex.partner.R;
import com.elvarex.partner.activity.HelpAppBBSActivity;
import com.elvarex.partner.activity.HelpAppCalculActivity;
import com.elvarex.partner.activity.HelpAppDrawActivity;
import com.elvarex.partner.activity.HelpAppIndexActivity;
import com.elvarex.partner.activity.HelpAppInviteActivity;
import com.elvarex.partner.activity.HelpAppMOMActivity;
import com.elvarex.partner.activity.HelpAppMyAccountActivity;
import com.elvarex.partner.activity.HelpAppParterActivity;
import com.elvarex.partner.activity.HelpAppRechargeActivity;
import com.elvarex.partner.activity.HelpAppShareActivity;

public class AppFragment extends Fragment implements View.OnClickListener {
	/**
	 * These are kept as fields only to register listeners; each row's id is what onClick
	 * dispatches on.
	 */
	private LinearLayout ll1, ll2, ll3, ll4, ll5, ll6, ll7, ll8, ll9, ll10;
	private View rootView;

	/**
	 * The framework re-creates fragments through a public no-argument constructor, so this one
	 * must stay even though it is empty.
	 */
	public AppFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing container with attachToRoot false lets the root's layout parameters resolve
		// while leaving the fragment manager to add the view itself.
		rootView = inflater.inflate(R.layout.app_fragment, container, false);
		initView();
		return rootView;
	}

	private void initView() {
		// If a row id is absent from the inflated layout, findViewById returns null and the next
		// setOnClickListener throws NullPointerException.
		ll1 = (LinearLayout) rootView.findViewById(R.id.ll_app_1);
		ll1.setOnClickListener(this);
		ll2 = (LinearLayout) rootView.findViewById(R.id.ll_app_2);
		ll2.setOnClickListener(this);
		ll3 = (LinearLayout) rootView.findViewById(R.id.ll_app_3);
		ll3.setOnClickListener(this);
		ll4 = (LinearLayout) rootView.findViewById(R.id.ll_app_4);
		ll4.setOnClickListener(this);
		ll5 = (LinearLayout) rootView.findViewById(R.id.ll_app_5);
		ll5.setOnClickListener(this);
		ll6 = (LinearLayout) rootView.findViewById(R.id.ll_app_6);
		ll6.setOnClickListener(this);
		ll7 = (LinearLayout) rootView.findViewById(R.id.ll_app_7);
		ll7.setOnClickListener(this);
		ll8 = (LinearLayout) rootView.findViewById(R.id.ll_app_8);
		ll8.setOnClickListener(this);
		ll9 = (LinearLayout) rootView.findViewById(R.id.ll_app_9);
		ll9.setOnClickListener(this);
		ll10 = (LinearLayout) rootView.findViewById(R.id.ll_app_10);
		ll10.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case builds a fresh Intent from the hosting activity. Rows and targets pair one to
		// one, so adding a row means a new id both here and in initView.
		switch (v.getId()) {
		case R.id.ll_app_1:
			// 怎么玩
			Intent intent = new Intent(getActivity(), HelpAppIndexActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_app_2:
			// 合伙人
			Intent intent2 = new Intent(getActivity(), HelpAppParterActivity.class);
			startActivity(intent2);
			break;
		case R.id.ll_app_3:
			// 邀请码
			Intent intent3 = new Intent(getActivity(), HelpAppInviteActivity.class);
			startActivity(intent3);
			break;
		case R.id.ll_app_4:
			// 分享
			Intent intent4 = new Intent(getActivity(), HelpAppShareActivity.class);
			startActivity(intent4);
			break;
		case R.id.ll_app_5:
			// 我的帐户
			Intent intent5 = new Intent(getActivity(), HelpAppMyAccountActivity.class);
			startActivity(intent5);
			break;
		case R.id.ll_app_6:
			// 小项充值
			Intent intent6 = new Intent(getActivity(), HelpAppRechargeActivity.class);
			startActivity(intent6);
			break;
		case R.id.ll_app_7:
			// 小项提现
			Intent intent7 = new Intent(getActivity(), HelpAppDrawActivity.class);
			startActivity(intent7);
			break;
		case R.id.ll_app_8:
			// 开户帮助
			Intent intent8 = new Intent(getActivity(), HelpAppMOMActivity.class);
			startActivity(intent8);
			break;
		case R.id.ll_app_9:
			// 收益计算
			Intent intent9 = new Intent(getActivity(), HelpAppCalculActivity.class);
			startActivity(intent9);
			break;
		case R.id.ll_app_10:
			// 论坛
			Intent intent10 = new Intent(getActivity(), HelpAppBBSActivity.class);
			startActivity(intent10);
			break;
		}
	}
}
