/*
 * Runs a five-row commission calculator: the user's own row plus four downline levels, each with
 * an amount, a fee figure and, for the levels, a head count. countProfit divides each amount by
 * 12. It asks up_sum and up_sum_shouxu what each level yields at each layer and adds a tiered
 * amount from down_sum over the getTotal sum. It then writes the row incomes and the two totals,
 * and keeps string copies in public fields. checkDetail forwards those copies to
 * ProfitDetailActivity, so it reflects the latest countProfit run. clearData empties the inputs
 * and hides the results but leaves the copies as they were.
 */
package com.elvarex.partner.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.PartnerApplication;
import com.elvarex.partner.R;
import com.elvarex.partner.utils.ToastUtil;
import com.elvarex.partner.utils.UIHelper;

import java.math.BigDecimal;

public class CalculatorActivity extends BaseActivity {
	/**
	 * *_peizi boxes take an amount, *_poundage a fee figure and *_person_num a head count; the me
	 * row has no head count box and is always computed with "1".
	 */
	private EditText me_peizi, first_peizi, first_person_num, second_peizi,
			second_person_num, third_peizi, third_person_num, fourth_peizi,
			fourth_person_num, me_poundage, first_poundage, second_poundage,
			third_poundage, fourth_poundage;
	private TextView total_peizi_income, total_poundage_income, me_income,
			first_income, second_income, third_income, fourth_income;
	/**
	 * *_ss hold the trimmed typed amounts and *_s those amounts divided by 12 to two places, or ""
	 * for an empty box. Once getTotal runs, empty *_s become "0" and empty person counts "1".
	 */
	private String me_peizi_ss, first_peizi_ss, second_peizi_ss, third_peizi_ss,
			fourth_peizi_ss, me_peizi_s, first_peizi_s, second_peizi_s,
			third_peizi_s, fourth_peizi_s, first_person_num_s,
			second_person_num_s, third_person_num_s, fourth_person_num_s;
	/**
	 * Copies kept for checkDetail: zero and zero2 are the me row's own amount and fee shares, and
	 * zero3 is bu_me. first to fourth (and their 2-suffixed fee twins) are what each level passes
	 * to the me row at depths 2 to 5.
	 */
	public String zero, zero2, zero3, first,
			second, third, fourth, first2, second2, third2, fourth2;
	/**
	 * Sum of the two displayed totals, sent as "MI".
	 */
	public String month_income;
	private ScrollView scrollView;
	private LinearLayout ll_income;
	private ImageView iv_caculate_me;

	private final static String IMAGE_PATH = Environment
			.getExternalStorageDirectory() + "/parter/headImage/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, since Android rejects window features once content has been
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calculator);
		setHeaderTextName("算一下");
		setBack();
		iv_caculate_me = (ImageView) findViewById(R.id.iv_caculate_me);
		// Only the part after the last '/' names the local file under IMAGE_PATH; if
		// UIHelper.fileIsExists rejects it, the layout's own image stays.
		String url = PartnerApplication.USER.user.user_avatar;
		if (!TextUtils.isEmpty(url)) {
			String[] ImageUrl = url.split("/");
			String imageName = ImageUrl[ImageUrl.length - 1];
			if (UIHelper.fileIsExists(imageName)) {
				Bitmap bm = BitmapFactory.decodeFile(IMAGE_PATH + imageName);
				iv_caculate_me.setImageBitmap(bm);
			}
		}
		scrollView = (ScrollView) this.findViewById(R.id.sv_caculate);
		ll_income = (LinearLayout) this.findViewById(R.id.ll_income);
		me_peizi = (EditText) this.findViewById(R.id.me_peizi);
		me_poundage = (EditText) this.findViewById(R.id.me_poundage);
		me_income = (TextView) this.findViewById(R.id.me_income);

		first_peizi = (EditText) this.findViewById(R.id.first_peizi);
		first_poundage = (EditText) this.findViewById(R.id.first_poundage);
		first_person_num = (EditText) this.findViewById(R.id.first_person_num);
		first_income = (TextView) this.findViewById(R.id.first_income);

		second_peizi = (EditText) this.findViewById(R.id.second_peizi);
		second_poundage = (EditText) this.findViewById(R.id.second_poundage);
		second_person_num = (EditText) this.findViewById(R.id.second_person_num);
		second_income = (TextView) this.findViewById(R.id.second_income);

		third_peizi = (EditText) this.findViewById(R.id.third_peizi);
		third_poundage = (EditText) this.findViewById(R.id.third_poundage);
		third_person_num = (EditText) this.findViewById(R.id.third_person_num);
		third_income = (TextView) this.findViewById(R.id.third_income);

		fourth_peizi = (EditText) this.findViewById(R.id.fourth_peizi);
		fourth_poundage = (EditText) this.findViewById(R.id.fourth_poundage);
		fourth_person_num = (EditText) this.findViewById(R.id.fourth_person_num);
		fourth_income = (TextView) this.findViewById(R.id.fourth_income);

		total_peizi_income = (TextView) this.findViewById(R.id.total_peizi_income);
		total_poundage_income = (TextView) this
				.findViewById(R.id.total_poundage_income);
	}

	/**
	 * Recomputes every row from the current inputs. A row's income is its own layer-1 amounts plus
	 * each deeper level at its relative depth. Non-numeric text such as "." hides the results and
	 * shows a toast.
	 */
	public void countProfit(View v) {
		try {
		ll_income.setVisibility(View.VISIBLE);
		me_peizi_ss = me_peizi.getText().toString().trim();
		first_peizi_ss = first_peizi.getText().toString().trim();
		second_peizi_ss = second_peizi.getText().toString().trim();
		third_peizi_ss = third_peizi.getText().toString().trim();
		fourth_peizi_ss = fourth_peizi.getText().toString().trim();
		// An empty box stays "" here, and up_sum and getTotal later read it as 0; text the
		// BigDecimal constructor cannot parse throws into the catch below.
		if ("".equals(me_peizi_ss)) {
			me_peizi_s = me_peizi_ss;
		} else {
			// The quotient is rounded half-up to two places, so "1000" and "1000.00" both give
			// 83.33. The same applies to the four level divisions below.
			me_peizi_s = new BigDecimal(me_peizi_ss).divide(new BigDecimal("12"),
					2, BigDecimal.ROUND_HALF_UP).toString();
		}
		if ("".equals(first_peizi_ss)) {
			first_peizi_s = first_peizi_ss;
		} else {
			first_peizi_s = ""
					+ new BigDecimal(first_peizi_ss).divide(new BigDecimal("12"), 2, BigDecimal.ROUND_HALF_UP);
		}
		if ("".equals(second_peizi_ss)) {
			second_peizi_s = second_peizi_ss;
		} else {
			second_peizi_s = ""
					+ new BigDecimal(second_peizi_ss).divide(new BigDecimal("12"), 2, BigDecimal.ROUND_HALF_UP);
		}
		if ("".equals(third_peizi_ss)) {
			third_peizi_s = third_peizi_ss;
		} else {
			third_peizi_s = ""
					+ new BigDecimal(third_peizi_ss).divide(new BigDecimal("12"), 2, BigDecimal.ROUND_HALF_UP);
		}
		if ("".equals(fourth_peizi_ss)) {
			fourth_peizi_s = fourth_peizi_ss;
		} else {
			fourth_peizi_s = ""
					+ new BigDecimal(fourth_peizi_ss).divide(new BigDecimal("12"), 2, BigDecimal.ROUND_HALF_UP);
		}
		// Head counts and fee figures are kept as typed, not divided by 12.
		first_person_num_s = first_person_num.getText().toString().trim();
		second_person_num_s = second_person_num.getText().toString().trim();
		third_person_num_s = third_person_num.getText().toString().trim();
		fourth_person_num_s = fourth_person_num.getText().toString().trim();
		String me_poundage_s = me_poundage.getText().toString().trim();
		String first_poundage_s = first_poundage.getText().toString().trim();
		String second_poundage_s = second_poundage.getText().toString().trim();
		String third_poundage_s = third_poundage.getText().toString().trim();
		String fourth_poundage_s = fourth_poundage.getText().toString().trim();

		// Each level is evaluated at layer 1 for its own row and at one deeper layer per row above
		// it, so the fourth level needs layers 1 to 5 and the first only 1 and 2.
		BigDecimal bd_four_p = up_sum(fourth_peizi_s, fourth_person_num_s, 1);

		BigDecimal bd_four_s = up_sum_shouxu(fourth_poundage_s,
				fourth_person_num_s, 1);
		// bd_four is what the fourth row keeps; bd_four2 to bd_four5 go to the third, second,
		// first and me rows in that order.
		BigDecimal bd_four = bd_four_p.add(bd_four_s);

		BigDecimal bd_four2_p = up_sum(fourth_peizi_s, fourth_person_num_s, 2);
		BigDecimal bd_four2_s = up_sum_shouxu(fourth_poundage_s,
				fourth_person_num_s, 2);
		BigDecimal bd_four2 = bd_four2_p.add(bd_four2_s);

		BigDecimal bd_four3_p = up_sum(fourth_peizi_s, fourth_person_num_s, 3);
		BigDecimal bd_four3_s = up_sum_shouxu(fourth_poundage_s,
				fourth_person_num_s, 3);
		BigDecimal bd_four3 = bd_four3_p.add(bd_four3_s);

		BigDecimal bd_four4_p = up_sum(fourth_peizi_s, fourth_person_num_s, 4);
		BigDecimal bd_four4_s = up_sum_shouxu(fourth_poundage_s,
				fourth_person_num_s, 4);
		BigDecimal bd_four4 = bd_four4_p.add(bd_four4_s);

		BigDecimal bd_four5_p = up_sum(fourth_peizi_s, fourth_person_num_s, 5);
		BigDecimal bd_four5_s = up_sum_shouxu(fourth_poundage_s,
				fourth_person_num_s, 5);
		BigDecimal bd_four5 = bd_four5_p.add(bd_four5_s);

		BigDecimal bd_third_p = up_sum(third_peizi_s, third_person_num_s, 1);
		BigDecimal bd_third_s = up_sum_shouxu(third_poundage_s,
				third_person_num_s, 1);
		BigDecimal bd_third = bd_third_p.add(bd_third_s);

		BigDecimal bd_third2_P = up_sum(third_peizi_s, third_person_num_s, 2);
		BigDecimal bd_third2_s = up_sum_shouxu(third_poundage_s,
				third_person_num_s, 2);
		BigDecimal bd_third2 = bd_third2_P.add(bd_third2_s);

		BigDecimal bd_third3_p = up_sum(third_peizi_s, third_person_num_s, 3);
		BigDecimal bd_third3_s = up_sum_shouxu(third_poundage_s,
				third_person_num_s, 3);
		BigDecimal bd_third3 = bd_third3_p.add(bd_third3_s);

		BigDecimal bd_third4_p = up_sum(third_peizi_s, third_person_num_s, 4);
		BigDecimal bd_third4_s = up_sum_shouxu(third_poundage_s,
				third_person_num_s, 4);
		BigDecimal bd_third4 = bd_third4_p.add(bd_third4_s);

		BigDecimal bd_second_p = up_sum(second_peizi_s, second_person_num_s, 1);
		BigDecimal bd_second_s = up_sum_shouxu(second_poundage_s,
				second_person_num_s, 1);
		BigDecimal bd_second = bd_second_p.add(bd_second_s);

		BigDecimal bd_second2_p = up_sum(second_peizi_s, second_person_num_s,
				2);
		BigDecimal bd_second2_s = up_sum_shouxu(second_poundage_s,
				second_person_num_s, 2);
		BigDecimal bd_second2 = bd_second2_s.add(bd_second2_p);

		BigDecimal bd_second3_p = up_sum(second_peizi_s, second_person_num_s,
				3);
		BigDecimal bd_second3_s = up_sum_shouxu(second_poundage_s,
				second_person_num_s, 3);
		BigDecimal bd_second3 = bd_second3_s.add(bd_second3_p);

		BigDecimal bd_first_p = up_sum(first_peizi_s, first_person_num_s, 1);
		BigDecimal bd_first_s = up_sum_shouxu(first_poundage_s,
				first_person_num_s, 1);
		BigDecimal bd_first = bd_first_p.add(bd_first_s);

		BigDecimal bd_first2_p = up_sum(first_peizi_s, first_person_num_s, 2);
		BigDecimal bd_first2_s = up_sum_shouxu(first_poundage_s,
				first_person_num_s, 2);
		BigDecimal bd_first2 = bd_first2_p.add(bd_first2_s);

		// For the me row, typing 12000 makes me_peizi_s 1000.00 and bd_me_p 20.00; its fee share
		// at layer 1 is 7% of the fee figure.
		BigDecimal bd_me_p = up_sum(me_peizi_s, "1", 1);
		BigDecimal bd_me_s = up_sum_shouxu(me_poundage_s, "1", 1);
		BigDecimal bd_me = bd_me_p.add(bd_me_s);
		
		BigDecimal bd_me_pei=up_sum(me_peizi_s, "1", 1);
		zero=bd_me_pei.toString();
		BigDecimal bd_me_poundage=up_sum_shouxu(me_poundage_s, "1", 1);
		zero2=bd_me_poundage.toString();
		
		// Each level's share at its depth to the me row, the same terms me_income adds, kept apart
		// as amount and fee parts for the totals and the detail page.
		BigDecimal bd_four_pei=up_sum(fourth_peizi_s, fourth_person_num_s, 5);
		fourth=bd_four_pei.toString();
		BigDecimal bd_four_poundage=up_sum_shouxu(fourth_poundage_s,
				fourth_person_num_s, 5);
		fourth2=bd_four_poundage.toString();
		
		BigDecimal bd_third_pei=up_sum(third_peizi_s, third_person_num_s, 4);
		third=bd_third_pei.toString();
		BigDecimal bd_third_poundage=up_sum_shouxu(third_poundage_s,
				third_person_num_s, 4);
		third2=bd_third_poundage.toString();
		
		BigDecimal bd_second_pei=up_sum(second_peizi_s, second_person_num_s, 3);
		second=bd_second_pei.toString();
		BigDecimal bd_second_poundage=up_sum_shouxu(second_poundage_s,
				second_person_num_s, 3);
		second2=bd_second_poundage.toString();
		
		BigDecimal bd_first_pei=up_sum(first_peizi_s, first_person_num_s, 2);
		first=bd_first_pei.toString();
		BigDecimal bd_first_poundage=up_sum_shouxu(first_poundage_s,
				first_person_num_s, 2);
		first2=bd_first_poundage.toString();

		// getTotal writes its "0" and "1" defaults back into the fields, so down_sum below and
		// checkDetail's "PZ" see them.
		BigDecimal total = getTotal();

		// down_sum picks its rate from the value passed, so the first term is tiered on the whole
		// monthly total and the second on one first-level person's amount before multiplying by
		// the head count. With me_peizi_s 1000000.00 and first_peizi_s 5000000.00 for 1 person,
		// the total is 6,000,000 and gives 12000.00, the second term gives 10000.00, and bu_me is
		// 2000.00.
		BigDecimal bu_me = down_sum(total.toString(), "1")
				.subtract(down_sum(first_peizi_s, first_person_num_s));
		zero3=bu_me.toString();
		System.out.println("total.toString()" + total.toString() + "====="
				+ bd_me.toString() + "-----" + bu_me.toString());
		// Own layer-1 parts, plus what each of the four levels passes up, plus bu_me, which goes
		// only to this row and the amount total.
		me_income
				.setText(bd_me.add(bd_four5).add(bd_third4).add(bd_second3)
						.add(bd_first2).add(bu_me).toString());
		first_income.setText(bd_first.add(bd_four4).add(bd_third3)
				.add(bd_second2).toString());
		second_income.setText(bd_second.add(bd_four3).add(bd_third2).toString());
		third_income.setText(bd_third.add(bd_four2).toString());
		fourth_income.setText(bd_four.toString());

		// Both totals count only the shares reaching the me row, not what lower rows keep, so
		// their sum equals me_income.
		total_peizi_income
				.setText(bd_me_pei.add(bu_me)
						.add(bd_first_pei).add(bd_second_pei).add(bd_third_pei)
						.add(bd_four_pei).toString());
		BigDecimal peiziTotal=bd_me_pei.add(bu_me)
						.add(bd_first_pei).add(bd_second_pei).add(bd_third_pei)
						.add(bd_four_pei);
		total_poundage_income.setText(bd_me_poundage.add(
				bd_first_poundage).add(bd_second_poundage).add(bd_third_poundage)
				.add(bd_four_poundage).toString());
		BigDecimal poundageTotal=bd_me_poundage.add(
				bd_first_poundage).add(bd_second_poundage).add(bd_third_poundage)
				.add(bd_four_poundage);
		month_income=peiziTotal.add(poundageTotal).toString();
		// Posted rather than called, so the scroll runs after this click handler returns and the
		// newly shown rows can be laid out.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
		} catch (NumberFormatException e) {
			// Hidden, so 查看明细 cannot send the values of a run that stopped part way.
			ll_income.setVisibility(View.GONE);
			ToastUtil.showToast("您输入的格式有误");
		}
	}

	/**
	 * Sends the strings stored by the latest countProfit run; before any run they are null. "PZ"
	 * is the me row's monthly amount, or "0" when getTotal replaced an empty one.
	 */
	public void checkDetail(View v) {
		Intent intent = new Intent(CalculatorActivity.this,
				ProfitDetailActivity.class);
		intent.putExtra("PZ", me_peizi_s);//裸单佩资
		intent.putExtra("Z", zero);//裸单经纪费
		intent.putExtra("Z2", zero2);//裸单手续费
		intent.putExtra("Z3", zero3);//高端单
		intent.putExtra("A", first);
		intent.putExtra("A2", first2);
		intent.putExtra("B", second);
		intent.putExtra("B2", second2);
		intent.putExtra("C", third);
		intent.putExtra("C2", third2);
		intent.putExtra("D", fourth);
		intent.putExtra("D2", fourth2);
		intent.putExtra("MI",month_income);
		startActivity(intent);
	}

	/**
	 * 置空
	 * 
	 * @param v
	 */
	public void clearData(View v) {
		// Resets only views: the *_s fields and detail copies keep the last run's values until
		// countProfit runs again. The two totals are set to "".
		ll_income.setVisibility(View.GONE);
		me_peizi.setText("");
		me_poundage.setText("");
		me_income.setText("0.00");

		first_peizi.setText("");
		first_poundage.setText("");
		first_person_num.setText("");
		first_income.setText("0.00");

		second_peizi.setText("");
		second_poundage.setText("");
		second_person_num.setText("");
		second_income.setText("0.00");

		third_peizi.setText("");
		third_poundage.setText("");
		third_person_num.setText("");
		third_income.setText("0.00");

		fourth_peizi.setText("");
		fourth_poundage.setText("");
		fourth_person_num.setText("");
		fourth_income.setText("0.00");

		total_peizi_income.setText("");
		total_poundage_income.setText("");
	}

	/**
	 * 计算上缴提成
	 * 
	 * @param m
	 *            总佩资
	 * @param count
	 *            人数
	 * @param ceng
	 *            层级
	 */
	public BigDecimal up_sum(String m, String count, int ceng) {
		// Layer 1 yields 2% of m × count, and layer n >= 2 yields 0.7% × 0.3^(n-2) × count. For
		// m = 1000 and count 1: layer 1 gives 20.00, 2 gives 7.00, 3 gives 2.10, 4 gives 0.63 and 5
		// gives 0.19. Empty m counts as 0 and empty count as "1", and a non-numeric count still
		// throws when parsed.
		count = TextUtils.isEmpty(count) ? "1" : count;
		m = TextUtils.isEmpty(m) ? "0" : m;
		BigDecimal money = new BigDecimal(m);
		BigDecimal c = new BigDecimal(count);
		BigDecimal c1 = new BigDecimal("1");
		if (ceng == 1) {// 自己
			return money.multiply(new BigDecimal("0.02")).multiply(c).setScale(
					2, BigDecimal.ROUND_HALF_UP);
		} else {
			// For ceng 3 the loop runs once, so c1 becomes 0.3 × 0.7 = 0.21; ceng 0 or below also
			// skips the loop and gets the 0.7 rate.
			for (int i = 0; i < ceng - 2; i++) {
				c1 = c1.multiply(new BigDecimal("0.3"));
			}
			c1 = c1.multiply(new BigDecimal("0.7"));
			return money.multiply(c1).multiply(new BigDecimal("0.01")).multiply(c).setScale(
					2, BigDecimal.ROUND_HALF_UP);
		}
	}

	/**
	 * Fee share at a layer: 7% of m × count (0.5 × 0.2 × 0.7), scaled by 1 − cn. cn sums 0.7,
	 * 0.21, 0.063, … over the ceng − 1 layers above. For m = 1000 and count 1, layers 1 to 5 give
	 * 70.00, 21.00, 6.30, 1.89 and 0.57. Empty inputs default as in up_sum.
	 */
	public BigDecimal up_sum_shouxu(String m, String count, int ceng) {
		count = TextUtils.isEmpty(count) ? "1" : count;
		m = TextUtils.isEmpty(m) ? "0" : m;
		BigDecimal money = new BigDecimal(m);
		BigDecimal c = new BigDecimal(count);
		BigDecimal cn = new BigDecimal("0.0");
		BigDecimal c1 = new BigDecimal("1");
		for (int i = 0; i < ceng - 1; i++) {
			if (i > 0) {
				c1 = c1.multiply(new BigDecimal("0.3"));
			}
			cn = cn.add(new BigDecimal("0.7").multiply(c1));
		}
		BigDecimal msum = money.multiply(new BigDecimal("0.5"))
				.multiply(new BigDecimal("0.2"))
				.multiply(new BigDecimal("1").subtract(cn))
				.multiply(new BigDecimal("0.7"));
		return msum.multiply(c).setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * 计算下缴提成
	 * 
	 * @param p
	 *            佩资收入
	 * @param c
	 *            人数
	 * @return 下缴提成
	 */
	public BigDecimal down_sum(String p, String c) {
		p = TextUtils.isEmpty(p) ? "0" : p;
		c = TextUtils.isEmpty(c) ? "1" : c;
		BigDecimal m = new BigDecimal(p);
		// The tier is chosen on the double value of p while the product stays in BigDecimal;
		// bounds are lower-inclusive, so exactly 6666666.66 takes 0.004.
		double money = m.doubleValue();
		if (5000000 <= money && money < 6666666.66) {
			m = m.multiply(new BigDecimal("0.002"));
		} else if (6666666.66 <= money && money < 8333333.33) {
			m = m.multiply(new BigDecimal("0.004"));
		} else if (8333333.33 <= money && money < 10000000) {
			m = m.multiply(new BigDecimal("0.006"));
		} else if (10000000 <= money && money < 12500000) {
			m = m.multiply(new BigDecimal("0.008"));
		} else if (12500000 <= money && money < 16666666.66) {
			m = m.multiply(new BigDecimal("0.01"));
		} else if (16666666.66 <= money && money < 25000000) {
			m = m.multiply(new BigDecimal("0.012"));
		} else if (25000000 <= money) {
			m = m.multiply(new BigDecimal("0.015"));
		} else {
			m = new BigDecimal("0");
		}
		// c multiplies after the rate, so the tier depends on p alone, not on p × c; p 6,000,000
		// with c "2" gives 24000.00.
		return m.multiply(new BigDecimal(c)).setScale(2,
				BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * 获取总佩资
	 */
	private BigDecimal getTotal() {

		// Defaults go into the fields, not locals, so later reads in countProfit and checkDetail
		// see "1" and "0".
		first_person_num_s = TextUtils.isEmpty(first_person_num_s) ? "1"
				: first_person_num_s;
		first_peizi_s = TextUtils.isEmpty(first_peizi_s) ? "0" : first_peizi_s;

		second_person_num_s = TextUtils.isEmpty(second_person_num_s) ? "1"
				: second_person_num_s;
		second_peizi_s = TextUtils.isEmpty(second_peizi_s) ? "0"
				: second_peizi_s;

		third_person_num_s = TextUtils.isEmpty(third_person_num_s) ? "1"
				: third_person_num_s;
		third_peizi_s = TextUtils.isEmpty(third_peizi_s) ? "0" : third_peizi_s;

		fourth_person_num_s = TextUtils.isEmpty(fourth_person_num_s) ? "1"
				: fourth_person_num_s;
		fourth_peizi_s = TextUtils.isEmpty(fourth_peizi_s) ? "0"
				: fourth_peizi_s;
		me_peizi_s = TextUtils.isEmpty(me_peizi_s) ? "0" : me_peizi_s;
		// Each level adds its monthly amount times its head count, e.g. 1000.00 × 3 gives 3000.00;
		// the me row enters once.
		BigDecimal total_first = (new BigDecimal(first_peizi_s))
				.multiply(new BigDecimal(first_person_num_s));
		BigDecimal total_second = (new BigDecimal(second_peizi_s))
				.multiply(new BigDecimal(second_person_num_s));
		BigDecimal total_third = (new BigDecimal(third_peizi_s))
				.multiply(new BigDecimal(third_person_num_s));
		BigDecimal total_fourth = (new BigDecimal(fourth_peizi_s))
				.multiply(new BigDecimal(fourth_person_num_s));
		BigDecimal total_me = (new BigDecimal(me_peizi_s));
		BigDecimal total = total_first.add(total_second).add(total_third)
				.add(total_fourth).add(total_me);
		return total;
	}
}
