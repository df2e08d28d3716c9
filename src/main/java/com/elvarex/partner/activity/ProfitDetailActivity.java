/*
 * Shows an income breakdown worked out from numeric strings passed as intent extras. onCreate
 * binds the labels and reads the extras, then fills in the monthly, yearly and daily income. For
 * each tier it shows the parts, their sum and that tier's share of the grand total, and it ends
 * with a task ratio band picked from the "PZ" value. Every extra is parsed as a number, so a
 * missing or non-numeric extra makes onCreate throw.
 */
package com.elvarex.partner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ProfitDetailActivity extends BaseActivity{

	private TextView tv_me_income;
	private TextView tv_me_income_percent;
	private TextView tv_me_direct_income;
	private TextView tv_me_poundage_income;
	private TextView tv_first_income;
	private TextView tv_first_income_percent;
	private TextView tv_first_direct_income;
	private TextView tv_first_poundage_income;
	private TextView tv_second_income;
	private TextView tv_second_income_percent;
	private TextView tv_second_direct_income;
	private TextView tv_second_poundage_income;
	private TextView tv_third_income;
	private TextView tv_third_income_percent;
	private TextView tv_third_direct_income;
	private TextView tv_third_poundage_income;
	private TextView tv_fourth_income;
	private TextView tv_fourth_income_percent;
	private TextView tv_fourth_direct_income;
	private TextView tv_fourth_poundage_income;
	private TextView tv_month_income;
	private TextView tv_year_income;
	private TextView tv_day_income;
	private TextView tv_task_ratio;
	private TextView tv_task_standard_income;
	/**
	 * zero, zero2 and zero3 hold the three parts of the own tier ("Z", "Z2", "Z3"). They are kept
	 * as strings and parsed again at each use.
	 */
	public String zero;
	public String zero2;
	public String zero3;
	/**
	 * Double sum of all eleven parts, used only to test for zero before any division.
	 */
	public double tot;
	
	
	/**
	 * Each of the four further tiers has a first part (A, B, C, D) and a second part (the "2"
	 * extras).
	 */
	public String first;
	public String first2;
	public String second;
	public String second2;
	public String third;
	public String third2;
	public String fourth;
	public String fourth2;
	public String month_income;
	/**
	 * peiZi holds the "PZ" extra, and d is its parsed value, compared against fixed bands to
	 * choose the task ratio text.
	 */
	public String peiZi;
	/**
	 * Value of peiZi as a double, used only for the band checks at the end of onCreate.
	 */
	public double d;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calculator_detail);
		setHeaderTextName("收益明细");

		
		//收益明细
		tv_me_income = (TextView) findViewById(R.id.tv_me_income);
		tv_me_income_percent = (TextView) findViewById(R.id.tv_me_income_percent);
		tv_me_direct_income = (TextView) findViewById(R.id.tv_me_direct_income);
		tv_me_poundage_income = (TextView) findViewById(R.id.tv_me_poundage_income);
		tv_task_standard_income = (TextView) findViewById(R.id.tv_task_standard_income);
		tv_first_income = (TextView) findViewById(R.id.tv_first_income);
		tv_first_income_percent = (TextView) findViewById(R.id.tv_first_income_percent);
		tv_first_direct_income = (TextView) findViewById(R.id.tv_first_direct_income);
		tv_first_poundage_income = (TextView) findViewById(R.id.tv_first_poundage_income);
		tv_second_income = (TextView) findViewById(R.id.tv_second_income);
		tv_second_income_percent = (TextView) findViewById(R.id.tv_second_income_percent);
		tv_second_direct_income = (TextView) findViewById(R.id.tv_second_direct_income);
		tv_second_poundage_income = (TextView) findViewById(R.id.tv_second_poundage_income);
		tv_third_income = (TextView) findViewById(R.id.tv_third_income);
		tv_third_income_percent = (TextView) findViewById(R.id.tv_third_income_percent);
		tv_third_direct_income = (TextView) findViewById(R.id.tv_third_direct_income);
		tv_third_poundage_income = (TextView) findViewById(R.id.tv_third_poundage_income);
		tv_fourth_income = (TextView) findViewById(R.id.tv_fourth_income);
		tv_fourth_income_percent = (TextView) findViewById(R.id.tv_fourth_income_percent);
		tv_fourth_direct_income = (TextView) findViewById(R.id.tv_fourth_direct_income);
		tv_fourth_poundage_income = (TextView)findViewById(R.id.tv_fourth_poundage_income);
		tv_month_income = (TextView) findViewById(R.id.tv_month_income);
		tv_year_income = (TextView) findViewById(R.id.tv_year_income);
		tv_day_income = (TextView) findViewById(R.id.tv_day_income);
		tv_task_ratio = (TextView) findViewById(R.id.tv_task_ratio);
		
		
		// Extras are keyed by single letters: a "2" suffix marks a tier's second part, "PZ" feeds
		// the ratio band and "MI" is the month income.
		Intent intent = getIntent();
	
		
		zero = intent.getExtras().getString("Z");
		zero2 = intent.getExtras().getString("Z2");
		zero3 = intent.getExtras().getString("Z3");
		first = intent.getExtras().getString("A");
		first2 = intent.getExtras().getString("A2");
		second = intent.getExtras().getString("B");
		second2 = intent.getExtras().getString("B2");
		third = intent.getExtras().getString("C");
		third2 = intent.getExtras().getString("C2");
		fourth = intent.getExtras().getString("D");
		fourth2 = intent.getExtras().getString("D2");
		peiZi = intent.getExtras().getString("PZ");
		month_income = intent.getExtras().getString("MI");
		

		tv_month_income.setText(month_income + "");
		// Year income is month × 12 and keeps the month value's scale, so "1000.50" gives
		// 12006.00.
		tv_year_income.setText(new BigDecimal(month_income).multiply(new BigDecimal("12")).toString());
		// Rounded half-up to two places, so "1000" and "1000.00" both give 33.33.
		tv_day_income.setText(new BigDecimal(month_income).divide(new BigDecimal("30"), 2, RoundingMode.HALF_UP).toString());
		
		// Each part is shown through BigDecimal's toString, which keeps the input scale: "5.0"
		// stays 5.0 and "5" stays 5.
		tv_me_direct_income.setText(new BigDecimal(zero) + "");	
		tv_me_poundage_income.setText(new BigDecimal(zero2) + "");
		tv_task_standard_income.setText(new BigDecimal(zero3) + "");
		// The own tier adds three parts while the other tiers add two. A sum takes the largest
		// scale of its terms, so "1.5", "2.25" and "0" give 3.75.
		tv_me_income.setText(new BigDecimal(zero).add(new BigDecimal(zero2)).add(new BigDecimal(zero3))  + "");
		
		tv_first_direct_income.setText(new BigDecimal(first) + "");
		tv_first_poundage_income.setText(new BigDecimal(first2) + "");
		tv_first_income.setText(new BigDecimal(first).add(new BigDecimal(first2)) + "");
		
		tv_second_direct_income.setText(new BigDecimal(second) + "");
		tv_second_poundage_income.setText(new BigDecimal(second2) + "");
		tv_second_income.setText(new BigDecimal(second).add(new BigDecimal(second2))+ "");
		
		tv_third_direct_income.setText(new BigDecimal(third) + "");
		tv_third_poundage_income.setText(new BigDecimal(third2) + "");
		tv_third_income.setText(new BigDecimal(third).add(new BigDecimal(third2)) + "");
		
		tv_fourth_direct_income.setText(new BigDecimal(fourth) + "");
		tv_fourth_poundage_income.setText(new BigDecimal(fourth2) + "");
		tv_fourth_income.setText(new BigDecimal(fourth).add(new BigDecimal(fourth2)) + "");
		
		// Double parsing here serves only the zero check; the shares shown below use the exact
		// BigDecimal total.
		tot = Double.parseDouble(zero)
				+Double.parseDouble(zero2)+Double.parseDouble(zero3)
				+Double.parseDouble(first)+Double.parseDouble(first2)
				+Double.parseDouble(second)+Double.parseDouble(second2)
				+Double.parseDouble(third)+Double.parseDouble(third2)
				+Double.parseDouble(fourth)+Double.parseDouble(fourth2);
		
		// BigDecimal.divide throws ArithmeticException on a zero divisor. When all parts sum to
		// zero, the share labels are not set and keep whatever the layout gives them.
		if(tot!=0){
			// Exact sum of all eleven parts, so every tier's share is divided by the same total.
			BigDecimal bd_tot = new BigDecimal(zero).add(new BigDecimal(zero2)).add(new BigDecimal(zero3))
					.add(new BigDecimal(first)).add(new BigDecimal(first2))
					.add(new BigDecimal(second)).add(new BigDecimal(second2))
					.add(new BigDecimal(third)).add(new BigDecimal(third2))
					.add(new BigDecimal(fourth)).add(new BigDecimal(fourth2));
			System.out.println("bd_tot" + bd_tot.toString());
			
			// Each share is part × 100 / total, rounded half-up to two places. For example, part
			// "10.00" and total "30.00" give 33.33, so the shares can add up to slightly off 100%.
			BigDecimal bd_me_income_percent = new BigDecimal(zero).add(new BigDecimal(zero2)).add(new BigDecimal(zero3)).multiply(new BigDecimal("100"))
			.divide(bd_tot, 2, RoundingMode.HALF_UP);
			
			BigDecimal bd_first_income_percent = new BigDecimal(first).add(new BigDecimal(first2)).multiply(new BigDecimal("100"))
			.divide(bd_tot, 2, RoundingMode.HALF_UP);
			
			BigDecimal bd_second_income_percent = new BigDecimal(second).add(new BigDecimal(second2)).multiply(new BigDecimal("100"))
			.divide(bd_tot, 2, RoundingMode.HALF_UP);
			
			BigDecimal bd_third_income_percent = new BigDecimal(third).add(new BigDecimal(third2)).multiply(new BigDecimal("100"))
			.divide(bd_tot, 2, RoundingMode.HALF_UP);
			
			BigDecimal bd_fourth_income_percent = new BigDecimal(fourth).add(new BigDecimal(fourth2)).multiply(new BigDecimal("100"))
			.divide(bd_tot, 2, RoundingMode.HALF_UP);
			// Shares get "%" appended, so a share of 33.33 shows as 33.33%.
			tv_me_income_percent.setText(bd_me_income_percent + "%");
			tv_first_income_percent.setText(bd_first_income_percent + "%");
			tv_second_income_percent.setText(bd_second_income_percent + "%");
			tv_third_income_percent.setText(bd_third_income_percent + "%");
			tv_fourth_income_percent.setText(bd_fourth_income_percent + "%");
			
		}
		
		
		// Double.parseDouble throws on a missing or non-numeric "PZ" value.
		d = Double.parseDouble(peiZi);
    		// Bands are checked in rising order, each with an inclusive lower bound and an
    		// exclusive upper bound. For example, d = 9000000 falls in [8333333.33, 10000000) and
    		// shows 0.6%. Any value below 5000000, including negatives and NaN (whose comparisons
    		// are all false), reaches the last else and shows 0.0%.
    		if(5000000<=d&&d<6666666.66){tv_task_ratio.setText("任务奖励系数:\n0.2%");}
    		else if(6666666.66<=d&&d<8333333.33){tv_task_ratio.setText("任务奖励系数:\n0.4%");}
    		else if(8333333.33<=d&&d<10000000){tv_task_ratio.setText("任务奖励系数:\n0.6%");}
    		else if(10000000<=d&&d<12500000){tv_task_ratio.setText("任务奖励系数:\n0.8%");}
    		else if(12500000<=d&&d<16666666.66){tv_task_ratio.setText("任务奖励系数:\n1.0%");}
    		else if(16666666.66<=d&&d<25000000){tv_task_ratio.setText("任务奖励系数:\n1.2%");}
    		else if(25000000<=d){tv_task_ratio.setText("任务奖励系数:\n1.5%");}
    		else {tv_task_ratio.setText("任务奖励系数:\n0.0%");}
	}
	
}
