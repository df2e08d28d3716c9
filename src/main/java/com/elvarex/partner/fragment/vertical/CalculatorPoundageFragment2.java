/*
 * Receives monthly amounts posted as FirstEvent while it is registered with EventBus, from
 * onCreate to onDestroy. For each event it parses the message and shows four tiers: the amount
 * times 0.3, 0.3², 0.3³ and 0.3⁴. Each tier is rounded half-up to two places once, after all its
 * multiplications, so 5.83 gives 1.75, 0.52, 0.16 and 0.05.
 */
package com.elvarex.partner.fragment.vertical;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvarex.partner.R;
import com.elvarex.partner.utils.FirstEvent;
import com.ypy.eventbus.EventBus;

import java.math.BigDecimal;

public class CalculatorPoundageFragment2 extends Fragment {

	private View view;
	private String mIncome;
	private TextView tv_1;
	private TextView tv_2;
	private TextView tv_3;
	private TextView tv_4;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.calculator_peizi_2, null);
		initView();
		return view;
	}

	private void initView() {
		tv_1 = (TextView) view.findViewById(R.id.tv_calculate_peizi_1);
		tv_2 = (TextView) view.findViewById(R.id.tv_calculate_peizi_2);
		tv_3 = (TextView) view.findViewById(R.id.tv_calculate_peizi_3);
		tv_4 = (TextView) view.findViewById(R.id.tv_calculate_peizi_4);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	/**
	 * The EventBus naming convention delivers this on the main thread, where the TextView updates
	 * must run; the message is a scale-2 decimal string from a first page.
	 */
	public void onEventMainThread(FirstEvent event) {
		mIncome = event.getMsg();
		countData(mIncome);
	}

	/**
	 * Messages built by BigDecimal.toString, as the first pages post them, parse back exactly
	 * here.
	 */
	private void countData(String m) {
		BigDecimal base = new BigDecimal(m);
		BigDecimal m1 = base.multiply(new BigDecimal("0.3")).setScale(2, BigDecimal.ROUND_HALF_UP);
		
		BigDecimal m2 = base.multiply(new BigDecimal("0.3"));
		m2 = m2.multiply(new BigDecimal("0.3")).setScale(2, BigDecimal.ROUND_HALF_UP);
		
		BigDecimal m3 = base.multiply(new BigDecimal("0.3"));
		m3 = m3.multiply(new BigDecimal("0.3"));
		m3 = m3.multiply(new BigDecimal("0.3")).setScale(2, BigDecimal.ROUND_HALF_UP);
		
		BigDecimal m4 = base.multiply(new BigDecimal("0.3"));
		m4 = m4.multiply(new BigDecimal("0.3"));
		m4 = m4.multiply(new BigDecimal("0.3"));
		m4 = m4.multiply(new BigDecimal("0.3")).setScale(2, BigDecimal.ROUND_HALF_UP);
		
		setTextShow(m1.toString(), m2.toString(), m3.toString(), m4.toString());
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Expects initView to have run, since it writes to the four views found there.
	 */
	public void setTextShow(String tv1, String tv2, String tv3, String tv4) {
		tv_1.setText(tv1);
		tv_2.setText(tv2);
		tv_3.setText(tv3);
		tv_4.setText(tv4);
	}
}
