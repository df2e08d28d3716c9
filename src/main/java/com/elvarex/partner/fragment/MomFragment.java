/*
 * Inflates mom_fragment and wires two rows, ll_mom_1 and ll_mom_2, to this fragment as their click
 * listener. onClick starts the matching help activity for each row and ignores any other id.
 * initView must follow the inflate because it searches rootView.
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
import com.elvarex.partner.activity.HelpMOMCarveActivity;
import com.elvarex.partner.activity.HelpMOMWhatActivity;

public class MomFragment extends Fragment implements View.OnClickListener{
	private View rootView;
	private LinearLayout ll1,ll2;
	
	/**
	 * Kept empty because the framework re-creates fragments through a public no-argument
	 * constructor.
	 */
	public MomFragment(){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.mom_fragment, container, false);
			initView();
			return rootView;
	}
	private void initView() {
		ll1 = (LinearLayout) rootView.findViewById(R.id.ll_mom_1);
		ll1.setOnClickListener(this);
		ll2 = (LinearLayout) rootView.findViewById(R.id.ll_mom_2);
		ll2.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_mom_1:
			// 什么是开户
			Intent intent1 = new Intent(getActivity(),HelpMOMWhatActivity.class);
			startActivity(intent1);
			break;
		case R.id.ll_mom_2:
			// 开户流程图
			Intent intent2 = new Intent(getActivity(),HelpMOMCarveActivity.class);
			startActivity(intent2);
			break;
		}
	}
}
