/*
 * Lets a partner withdraw income from a plan. On start it marks the current time window with one
 * of five cursor images, then POSTs the plan id and a sign to fetch the withdrawable amount.
 * parseQuery shows that amount and unlocks submit through getData. Submitting checks the typed
 * amount against it and POSTs the withdrawal, and on success the screen opens PlanManageActivity
 * and closes. Two notice rows expand and collapse, scrolling the page to the bottom when opened.
 */
package com.elvarex.partner.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;
import com.elvarex.partner.bean.DrawBenefitBean;
import com.elvarex.partner.bean.QueryDrawBenefitBean;
import com.elvarex.partner.utils.DESUtils;
import com.elvarex.partner.utils.GsonUtils;
import com.elvarex.partner.utils.PreferenceUtils;
import com.elvarex.partner.utils.ToastUtil;
import com.elvarex.partner.utils.UIHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 提取收益界面
 */
public class DrawIncomeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Track whether each notice is expanded; each click flips the flag together with the view's
	 * visibility and the plus/minus icon.
	 */
	private boolean visible1 = false; // 说明1界面显示状态
	private boolean visible2 = false; // 说明2界面显示状态
	private boolean getData = false; // 查询可提利润是否获取数据
	private LinearLayout ll_1, ll_2;
	private LinearLayout notice1, notice2;
	private ImageView iv1, iv2;
	private TextView tv_keti;
	private EditText et_money;
	private String money;// 输入的金额
	private ImageView time_cursor_1, time_cursor_2, time_cursor_3, time_cursor_4,time_cursor_5;
	private TextView time_show;
	private Button bt;
	private ScrollView scrollView;
	private Dialog dia,dia1;
	private QueryDrawBenefitBean qdbb;// 解析查询可提取收益返回数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.draw_income);
		setHeaderTextName("提取收益");
		setBack();
		initView();
	}

	private void initView() {
		scrollView = (ScrollView) findViewById(R.id.sv_draw_income);
		tv_keti = (TextView) findViewById(R.id.tv_possible_benefit);

		ll_1 = (LinearLayout) findViewById(R.id.ll_draw_income_notice_1);
		ll_1.setOnClickListener(this);
		notice1 = (LinearLayout) findViewById(R.id.ll_notice_1);
		iv1 = (ImageView) findViewById(R.id.iv_draw_income_notice_1);

		ll_2 = (LinearLayout) findViewById(R.id.ll_draw_income_notice_2);
		ll_2.setOnClickListener(this);
		notice2 = (LinearLayout) findViewById(R.id.ll_notice_2);
		iv2 = (ImageView) findViewById(R.id.iv_draw_income_notice_2);
		
		bt = (Button) findViewById(R.id.bt_submit);
		bt.setOnClickListener(this);

		et_money = (EditText) findViewById(R.id.et_draw_money);
		time_cursor_1 = (ImageView) findViewById(R.id.iv_time_corsur_1);
		time_cursor_2 = (ImageView) findViewById(R.id.iv_time_corsur_2);
		time_cursor_3 = (ImageView) findViewById(R.id.iv_time_corsur_3);
		time_cursor_4 = (ImageView) findViewById(R.id.iv_time_corsur_4);
		time_cursor_5 = (ImageView) findViewById(R.id.iv_time_corsur_5);
		time_show = (TextView) findViewById(R.id.tv_draw_cur_time);

		// The seconds format is only displayed; the minute-precision string is what the window
		// checks compare, matching largerTime's HH:mm pattern.
		SimpleDateFormat formatterShow = new SimpleDateFormat("HH:mm:ss");
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String curTimeShow = formatterShow.format(curDate);
		time_show.setText(curTimeShow);
		String curTime = formatter.format(curDate);
		System.out.println("当前时间" + curTime);
		
		// Each branch shows one cursor for the window holding the current minute. largerTime counts
		// equal times, so a boundary minute belongs to the window that ends at it and every minute
		// of the day is in one window.
		if(largerTime(curTime,"00:00") && largerTime("09:15",curTime)){
			time_cursor_5.setVisibility(View.VISIBLE);
		}else if (largerTime(curTime,"09:15") && largerTime("14:50",curTime)) {
			time_cursor_1.setVisibility(View.VISIBLE);
		}else if (largerTime(curTime,"14:50") && largerTime("15:15",curTime)) {
			time_cursor_2.setVisibility(View.VISIBLE);
		}else if (largerTime(curTime,"15:15") && largerTime("16:00",curTime)) {
			time_cursor_3.setVisibility(View.VISIBLE);
		}else if (largerTime(curTime,"16:00") &&largerTime("23:59",curTime)) {
			time_cursor_4.setVisibility(View.VISIBLE);
		}
		
		queryDrawBenefit();
	}

	/**
	 * 查询可提利润联网
	 */
	private void queryDrawBenefit() {
		// Stays up until either callback dismisses it; the plan id is read from PreferenceUtils at
		// the moment the request is built.
		dia = UIHelper.createLoadingDialog(this, "拼命加载中");
		dia.show();
		RequestParams params = new RequestParams();
		// requestParams携带请求参数
		params.addBodyParameter("programId", PreferenceUtils.getPlanId());
		String sign = DESUtils.encryptSign();
		params.addBodyParameter("sign", sign);
		System.out.println("id---------" + PreferenceUtils.getPlanId());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://www.partner.example/index_service/queryDrawBenefits.htm", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dia.dismiss();
				ToastUtil.showToast("联网失败，请稍后再试");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				System.out.println("查询可提利润返回----" + arg0.result);
				dia.dismiss();
				// 解析数据
				parseQuery(arg0.result);
			}
		});
	}

	protected void parseQuery(String result) {
		// Parses the JSON into the bean. is_success 1 means benefit is valid, so it is shown and
		// getData is set, which the submit handler needs before it will compare amounts; any other
		// value shows the server message and leaves submit blocked.
		qdbb = GsonUtils.changeGsonToBean(result, QueryDrawBenefitBean.class);
		int success = qdbb.is_success;
		if (success == 1) {
			getData = true;
			tv_keti.setText(qdbb.benefit);
		} else {
			ToastUtil.showToast(qdbb.message);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit:
			// Blocks submission until the query has succeeded, since the comparison below parses
			// qdbb.benefit.
			if(!getData){
				ToastUtil.showToast("未获取到您的可提利润，请稍后再试");
			}else{
			money = et_money.getText().toString().trim();
			// A lone dot is rejected alongside empty input because it has no numeric value to
			// parse.
			if(money.length()==0 || ".".equals(money)){
				ToastUtil.showToast("输入的金额不能为空");
			}else{
				Double d1 = Double.parseDouble(money);
				Double d2 = Double.parseDouble(qdbb.benefit);
				// Example: with benefit "100.50", an input of 120 is refused while 100.5 or 100.50
				// passes, since equal amounts are allowed.
				if(d1>d2){
					ToastUtil.showToast("金额超出可提利润，请重新输入");
				}else {
					drawBenefits();
				}
			}
			}
			
			break;
		case R.id.ll_draw_income_notice_1:
			if (visible1) {
				notice1.setVisibility(View.GONE);
				iv1.setImageResource(R.drawable.notice_add);
				visible1 = false;
			} else {
				notice1.setVisibility(View.VISIBLE);
				iv1.setImageResource(R.drawable.notice_subtract);
				visible1 = true;
				// Posting the scroll queues it behind the current click, so it runs after the
				// newly visible notice is laid out and the bottom includes it.
				new Handler().post(new Runnable() {
					public void run() {
						// 将SCROLLVIEW滚动到底
						scrollView.fullScroll(View.FOCUS_DOWN);
					}
				});
			}

			break;
		case R.id.ll_draw_income_notice_2:
			if (visible2) {
				notice2.setVisibility(View.GONE);
				iv2.setImageResource(R.drawable.notice_add);
				visible2 = false;
			} else {
				notice2.setVisibility(View.VISIBLE);
				iv2.setImageResource(R.drawable.notice_subtract);
				visible2 = true;
				// Same deferred scroll as the first notice, applied to the second one.
				new Handler().post(new Runnable() {
					public void run() {
						// 将SCROLLVIEW滚动到底
						scrollView.fullScroll(View.FOCUS_DOWN);
					}
				});
			}
			break;
		}
	}

	/**
	 * 提现联网
	 */
	private void drawBenefits() {
		// Uses its own dialog field so the query and withdrawal callbacks each dismiss the dialog
		// they opened.
		dia1 = UIHelper.createLoadingDialog(this, "拼命加载中");
		dia1.show();
		RequestParams params = new RequestParams();
		// requestParams携带请求参数
		params.addBodyParameter("programId", PreferenceUtils.getPlanId());
		// Sends the trimmed text from the field as typed, not the parsed double, so "100.50" is
		// posted with its trailing zero.
		params.addBodyParameter("money", money);
		String sign = DESUtils.encryptSign();
		params.addBodyParameter("sign", sign);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://www.partner.example/index_service/appDrawBenefits.htm", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dia1.dismiss();
				ToastUtil.showToast("联网失败，请稍后再试");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				System.out.println("提取利润返回----" + arg0.result);
				dia1.dismiss();
				// 解析数据
				parsedrawBenefits(arg0.result);
			}
		});
	}
	protected void parsedrawBenefits(String result) {
		DrawBenefitBean dbb = GsonUtils.changeGsonToBean(result, DrawBenefitBean.class);
		// is_success 1 shows the message, opens PlanManageActivity and finishes this screen so
		// back does not return here; otherwise only the message is shown and the user can retry.
		int sucess = dbb.is_success;
		if(sucess==1){
			ToastUtil.showToast(dbb.message);
			Intent intent = new Intent(this,PlanManageActivity.class);
			startActivity(intent);
			finish();
		}else{
			ToastUtil.showToast(dbb.message);
		}
	}

	/**
	 * 判断两个时间段的大小
	 * 
	 * @return t1 是否不早于 t2
	 */
	private boolean largerTime(String t1, String t2) {
		// Both strings are parsed with "HH:mm" onto the same day, so only the time of day counts.
		// Returns true when t1 is later or equal. An unparseable string gives false, e.g.
		// ("09:15","09:15") is true and ("09:14","09:15") is false.
		boolean b = false;

		DateFormat formart = new SimpleDateFormat("HH:mm");
		try {
			Date date1 = formart.parse(t1);
			Date date2 = formart.parse(t2);
			if (date1.compareTo(date2) >= 0) {
				b = true;
			}
		} catch (ParseException e) {
			System.out.println("date init fail!");
			e.printStackTrace();
		}

		return b;
	}
}
