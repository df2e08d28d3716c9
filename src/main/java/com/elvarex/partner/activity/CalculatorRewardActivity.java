/*
 * Works out a reward from one typed amount. onClick rejects an empty box, then countData picks an
 * annual rate by the amount's tier and shows the year sum, a month as a twelfth of it and a day as
 * a thirtieth of the month. Amounts under 20,000,000 give 0.00 with a toast. A parse failure
 * leaves the earlier results on screen.
 */
package com.elvarex.partner.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;
import com.elvarex.partner.utils.ToastUtil;

import java.math.BigDecimal;

public class CalculatorRewardActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText et;
	private Button bt;
	private TextView day,year,month;
	/**
	 * Trimmed text from the latest click, set by onClick before countData reads it.
	 */
	private String money;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calculator_reward);
		setHeaderTextName("达标奖励计算");
		setBack();
		initView();
	}

	private void initView() {
		bt = (Button) findViewById(R.id.bt_calculator_peizi);
		bt.setOnClickListener(this);
		et = (EditText) findViewById(R.id.et_peizi_money);
		day = (TextView) findViewById(R.id.tv_reward_day);
		month = (TextView) findViewById(R.id.tv_reward_month);
		year = (TextView) findViewById(R.id.tv_reward_year);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_calculator_peizi:
			money = et.getText().toString().trim();
			// Checked before parsing, so an empty box gets its own toast rather than the format
			// one.
			if("".equals(money)){
				ToastUtil.showToast("融资总额不能为空");
			}else{
				try {
					countData();
				} catch (NumberFormatException e) {
					ToastUtil.showToast("您输入的格式有误");
				}
			}
			break;

		default:
			break;
		}

	}
	
	private void countData(){
		BigDecimal y;
		BigDecimal mm;
		BigDecimal dd;
		// parseDouble throws on non-numeric text such as ".", which onClick shows as a toast.
		// new BigDecimal(d) keeps the double's exact binary value, and setScale then rounds the
		// product.
		double d = Double.parseDouble(money);
		// Tiers are lower-inclusive on d: exactly 50,000,000 takes 0.004 and gives 200000.00, and
		// 300,000,000 or more takes 0.015.
		if(20000000<=d&&d<50000000){
			 y = (new BigDecimal(d)).multiply(new BigDecimal("0.002")).setScale(2, BigDecimal.ROUND_HALF_UP);
		}else if(50000000<=d&&d<80000000){
			 y = (new BigDecimal(d)).multiply(new BigDecimal("0.004")).setScale(2, BigDecimal.ROUND_HALF_UP);
		}else if(80000000<=d&&d<120000000){
			 y = (new BigDecimal(d)).multiply(new BigDecimal("0.006")).setScale(2, BigDecimal.ROUND_HALF_UP);
		}else if(120000000<=d&&d<160000000){
			 y = (new BigDecimal(d)).multiply(new BigDecimal("0.008")).setScale(2, BigDecimal.ROUND_HALF_UP);
		}else if(160000000<=d&&d<200000000){
			 y = (new BigDecimal(d)).multiply(new BigDecimal("0.010")).setScale(2, BigDecimal.ROUND_HALF_UP);
		}else if(200000000<=d&&d<300000000){
			 y = (new BigDecimal(d)).multiply(new BigDecimal("0.012")).setScale(2, BigDecimal.ROUND_HALF_UP);
		}else if(300000000<=d){
			 y = (new BigDecimal(d)).multiply(new BigDecimal("0.015")).setScale(2, BigDecimal.ROUND_HALF_UP);
		}else{
			// Below the lowest tier, negatives included, the year, month and day all show 0.00
			// alongside the toast.
			y = (new BigDecimal("0")).setScale(2, BigDecimal.ROUND_HALF_UP);
			ToastUtil.showToast("您输入的金额未达到最低奖励标准");
		}
		 // Rounded half-up to two places. For 20,000,000, y is 40000.00, the month is 3333.33 and
		 // the day is 111.11.
		 mm = y.divide(new BigDecimal("12"),2,BigDecimal.ROUND_HALF_UP);
		 dd = mm.divide(new BigDecimal("30"),2,BigDecimal.ROUND_HALF_UP);
		 year.setText(y.toString());
		
		 month.setText(mm.toString());
		
		 day.setText(dd.toString());
	}
}
