/*
 * First page of a two-page calculator: it reads an amount, computes monthly, yearly and daily
 * figures, and shows them. It then posts the monthly figure as a FirstEvent for the second page to
 * break down. The button handler stores the trimmed text in money before countData reads it, and
 * the next-page row moves the pager to index 1. setHeaderTextName and setBack must run after the
 * inflate because both search view.
 */
package com.elvarex.partner.fragment.vertical;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvarex.partner.R;
import com.elvarex.partner.utils.FirstEvent;
import com.elvarex.partner.utils.ToastUtil;
import com.ypy.eventbus.EventBus;

import java.math.BigDecimal;

@SuppressLint("ValidFragment")
public class CalculatorPeiziFragment1 extends Fragment implements View.OnClickListener{
	// 利息率数系数
	private final static BigDecimal quotiety = new BigDecimal("0.002");
	
	private View view;
	private EditText et;
	private TextView day,month,year;
	private Button bt;
	private String money;
	private LinearLayout ll_back;
	private TextView mTextView;
	private RelativeLayout rl_next;
	private DirectionalViewPager dvp;
	
	public CalculatorPeiziFragment1(){}
	/**
	 * initView takes the same pager from the hosting activity, so the next-page tap also works on
	 * a page the system recreates through the no-arg constructor.
	 */
	@SuppressLint("ValidFragment")
	public CalculatorPeiziFragment1(DirectionalViewPager dvp){
		this.dvp = dvp;
	}
	
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// A null root means the layout's own root layout parameters are ignored; the fragment
		// manager attaches the returned view.
		view = inflater.inflate(R.layout.calculator_peizi_1, null);
		setHeaderTextName("MOM返利计算");
		setBack();
		initView();
		return view;
	}

	private void initView() {
		day = (TextView) view.findViewById(R.id.tv_peizi_day_income);
		month = (TextView) view.findViewById(R.id.tv_peizi_month_income);
		year = (TextView) view.findViewById(R.id.tv_peizi_year_income);
		bt = (Button) view.findViewById(R.id.bt_calculator_peizi);
		bt.setOnClickListener(this);
		et = (EditText) view.findViewById(R.id.et_peizi_money);
		
		rl_next = (RelativeLayout) view.findViewById(R.id.rl_calculate_peizi_next);
		rl_next.setOnClickListener(this);
		dvp = (DirectionalViewPager) getActivity().findViewById(R.id.dvp_peizi);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_calculate_peizi_next:
			// Pages are counted from 0, so index 1 is the second page.
			dvp.setCurrentItem(1);
			break;
		case R.id.bt_calculator_peizi:
			money = et.getText().toString().trim();
			// Empty input is rejected here, and text that new BigDecimal cannot parse, such as
			// ".", by the catch below.
			if("".equals(money)){
				ToastUtil.showToast("融资金额不能为空");
				return;
			}
			try {
				// Parsing is countData's first step, so a NumberFormatException leaves the
				// previous results on screen and posts no event. Negative or exponent text such as
				// -5 or 1e3 parses and is computed like any other amount.
				countData();
			} catch (NumberFormatException e) {
				ToastUtil.showToast("您输入的格式有误");
			}
			break;
		}
	}

	/**
	 * For 10000: 10000 × 0.002 × 0.7 = 14.00 monthly, 168.00 yearly and 0.47 daily. Yearly and
	 * daily are both taken from the already rounded monthly value.
	 */
	private void countData() {
		BigDecimal m = new BigDecimal(money);
		//收益率*金额*70%
		BigDecimal mIncome = m.multiply(quotiety);
		mIncome = mIncome.multiply(new BigDecimal("0.7")).setScale(2, BigDecimal.ROUND_HALF_UP);
		BigDecimal yIncome = mIncome.multiply(new BigDecimal("12")).setScale(2, BigDecimal.ROUND_HALF_UP);
		// Rounded half-up to two places, so 0.4666… gives 0.47.
		BigDecimal dIncome = mIncome.divide(new BigDecimal("30"),2,BigDecimal.ROUND_HALF_UP);
		year.setText(yIncome.toString());
		month.setText(mIncome.toString());
		day.setText(dIncome.toString());
		String mi = mIncome.toString();
		// The string is the scale-2 monthly value, such as 14.00, so subscribers can parse it back
		// with new BigDecimal; any FirstEvent subscriber registered at that moment receives it.
		EventBus.getDefault().post(new FirstEvent(mi));
	}

	public void setBack() {
		ll_back = (LinearLayout) view.findViewById(R.id.ll_back);
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back row finishes the hosting activity, not just this page.
				getActivity().finish();
			}
		});
	}

	public void setHeaderTextName(String textName) {
		mTextView = (TextView) view.findViewById(R.id.head_tv);
		mTextView.setText(textName);
	}
}
