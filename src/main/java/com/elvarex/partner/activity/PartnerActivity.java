/*
 * Builds the home screen: entry rows are wired first, then getUserInfo shows a loading dialog and
 * posts the user id and a sign to the index service from a new thread. parseDate turns the JSON
 * reply into a UserBean, fills the shared msg and sends it to handler; on the main thread a what
 * of 0 renders the data through showUser and 1 reports a failure. A network failure closes the
 * dialog in the request callback instead.
 */
package com.elvarex.partner.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elvarex.partner.PartnerApplication;
import com.elvarex.partner.R;
import com.elvarex.partner.bean.UserBean;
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

import java.math.BigDecimal;

/**
 * 首页：合伙人信息、收益、伙伴数，以及各功能入口
 */
public class PartnerActivity extends Activity implements View.OnClickListener {

	private TextView tv_name;
	private TextView tv_level;
	private TextView tv_invitation;
	private TextView tv_total_income;
	private TextView tv_month_income;
	private TextView tv_day_income;
	private TextView tv_first_partner;
	private TextView tv_second_partner;
	private Dialog dia;
	/**
	 * Obtained on the request thread and completed in parseDate; its what field carries the
	 * outcome to handler, 0 for success and 1 for failure.
	 */
	private Message msg;

	/**
	 * Every id must exist in the partner layout, because initView sets a listener on each lookup
	 * result.
	 */
	private static final int[] ENTRY_IDS = { R.id.rel01, R.id.rel02, R.id.rel03, R.id.rel04,
			R.id.rel05, R.id.rel06, R.id.rel07, R.id.rel08, R.id.rel09, R.id.rel10, R.id.rel11,
			R.id.rel12, R.id.rl_home_page_parter };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.partner);
		initView();
		getUserInfo();
	}

	private void initView() {
		tv_name = (TextView) findViewById(R.id.account_name);
		tv_level = (TextView) findViewById(R.id.tv_parter_ranking);
		tv_invitation = (TextView) findViewById(R.id.invitation_tv);
		tv_total_income = (TextView) findViewById(R.id.tv_total_income);
		tv_month_income = (TextView) findViewById(R.id.tv_month_income);
		tv_day_income = (TextView) findViewById(R.id.tv_day_income);
		tv_first_partner = (TextView) findViewById(R.id.tv_first_partner);
		tv_second_partner = (TextView) findViewById(R.id.tv_second_partner);
		// 入口在加载前就可以点，加载失败也不影响
		for (int i = 0; i < ENTRY_IDS.length; i++) {
			findViewById(ENTRY_IDS[i]).setOnClickListener(this);
		}
	}

	/**
	 * 首页信息
	 */
	private void getUserInfo() {
		dia = UIHelper.createLoadingDialog(this, "拼命加载中");
		dia.show();
		new Thread() {
			public void run() {
				msg = Message.obtain();
				RequestParams params = new RequestParams();
				params.addBodyParameter("user_id", String.valueOf(PreferenceUtils.getID()));
				// The sign from DESUtils is sent with the stored user id as form body parameters
				// of the POST.
				params.addBodyParameter("sign", DESUtils.encryptSign());
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, "https://www.partner-service.example/index_service/index.htm",
						params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								dia.dismiss();
								ToastUtil.showToast("联网失败，请稍后再试");
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								System.out.println("首页信息返回----" + arg0.result);
								parseDate(arg0.result);
							}
						});
			};
		}.start();
	}

	protected void parseDate(String result) {
		UserBean ub = GsonUtils.changeGsonToBean(result, UserBean.class);
		// Only an is_success of "1" replaces the shared user; any other value keeps the previous
		// data and reports failure.
		if ("1".equals(ub.is_success)) {
			PartnerApplication.USER = ub;
			msg.what = 0;
		} else {
			msg.what = 1;
		}
		handler.sendMessage(msg);
	}

	/**
	 * Created on the main thread as a field, so it is bound to the main looper and handleMessage
	 * may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				dia.dismiss();
				showUser();
				break;
			case 1:
				dia.dismiss();
				ToastUtil.showToast("加载失败");
				break;
			}
		};
	};

	private void showUser() {
		// Reads the data parseDate stored; a successful reply is expected to carry both user and
		// stat.
		UserBean.User user = PartnerApplication.USER.user;
		UserBean.Stat stat = PartnerApplication.USER.stat;
		// 实名认证状态和姓名属于当前登录的用户
		PreferenceUtils.setRealName("2".equals(user.is_check_card));
		PreferenceUtils.setName(user.user_name);
		// 没有昵称时显示手机号
		if (TextUtils.isEmpty(user.nick_name)) {
			tv_name.setText(user.phone);
		} else {
			tv_name.setText(user.nick_name);
		}
		tv_level.setText("等级：" + stat.hhr_level);
		tv_invitation.setText(user.invitation_code);
		tv_total_income.setText(money(stat.total_income));
		tv_month_income.setText(money(stat.monthly_income));
		tv_day_income.setText(money(stat.daily_income));
		// Counts are shown as received; an empty or null count shows "0".
		tv_first_partner.setText(TextUtils.isEmpty(stat.firstly_partner_num) ? "0" : stat.firstly_partner_num);
		tv_second_partner.setText(TextUtils.isEmpty(stat.secondary_partner_num) ? "0" : stat.secondary_partner_num);
	}

	/**
	 * Formats an amount with two decimals, rounding half up: "12.345" gives "12.35", "7" gives
	 * "7.00", and empty or null gives "0.00". Any other non-numeric text makes BigDecimal throw
	 * NumberFormatException.
	 */
	private String money(String value) {
		if (TextUtils.isEmpty(value)) {
			return "0.00";
		}
		BigDecimal bg = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP);
		return bg.toString();
	}

	@Override
	public void onClick(View v) {
		// Stays null for an id not listed below, so such a click starts nothing.
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.rel01:// 我的账户
			target = MyAccountActivity.class;
			break;
		case R.id.rel02:// MOM
			target = PeiziActivity2.class;
			break;
		case R.id.rel03:// 配资业务
			target = PeiziActivity.class;
			break;
		case R.id.rel04:// 算一下
			target = Calculator2Activity.class;
			break;
		case R.id.rel05:// 合伙人收益计算
			target = CalculatorActivity.class;
			break;
		case R.id.rel06:// 管理记录
			target = PlanManageRecordActivity.class;
			break;
		case R.id.rel07:// 提取收益
			target = WithdrawActivity.class;
			break;
		case R.id.rel08:// 社区
			target = BBSActivity.class;
			break;
		case R.id.rel09:// 帮助
			target = HelpActivity.class;
			break;
		case R.id.rel10:// 合伙人相关说明
			target = InstructionActivity.class;
			break;
		case R.id.rel11:// 清算
			target = ClearAccountActivity.class;
			break;
		case R.id.rel12:// 设置
			target = SettingsActivity.class;
			break;
		case R.id.rl_home_page_parter:// 我的伙伴
			target = SubMyPartnerDetailFirstActivity.class;
			break;
		}
		if (target != null) {
			Intent intent = new Intent(this, target);
			startActivity(intent);
		}
	}
}
