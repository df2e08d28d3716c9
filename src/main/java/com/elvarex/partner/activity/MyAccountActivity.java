/*
 * Shows the user's account balance and points. A loading dialog appears, then a background thread
 * POSTs the stored phone and a sign value. The JSON response is parsed into MyAccountBean, its
 * values are kept in fields, and a shared Message carries the outcome to a main-thread Handler
 * that formats both numbers to two decimals. The recharge and withdraw buttons open their screens
 * and close this one.
 */
package com.elvarex.partner.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;
import com.elvarex.partner.bean.MyAccountBean;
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
 * 我的账户
 *
 */
public class MyAccountActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView account;
	private TextView integral;
	private Button bt_withdraw;
	private Button bt_recharge;
	private String myAccount;
	private String myIntegral;
	private Dialog dia;
	/**
	 * Shared between the worker thread, which obtains it, and parseDate, which fills and sends it,
	 * so parseDate assumes getMyAccount already ran.
	 */
	private Message msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_account);
		setHeaderTextName("我的账户");
		setBack();
		initView();
	}
	
	private void initView() {
		account = (TextView) findViewById(R.id.tv_my_account_money);
		integral = (TextView) findViewById(R.id.tv_my_account_integral);
		bt_withdraw = (Button) findViewById(R.id.bt_my_account_withdraw);
		bt_withdraw.setOnClickListener(this);
		bt_recharge = (Button) findViewById(R.id.bt_my_account_recharge);
		bt_recharge.setOnClickListener(this);
		getMyAccount();
	}
	
	/**
	 * 我的账户
	 */
	private void getMyAccount() {
		dia = UIHelper.createLoadingDialog(this, "拼命加载中");
		dia.show();
		new Thread() {
			public void run() {
				// The Message is created before the request is sent, so the success callback finds
				// it ready to fill.
				msg = Message.obtain();
				RequestParams params = new RequestParams();
				params.addBodyParameter("phone", PreferenceUtils.getPhone());
				params.addBodyParameter("sign", DESUtils.encryptSign());
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, "https://www.partner-service.example/index_service/appAccountInfo.htm",
						params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								// The failure path dismisses the dialog itself and sends no
								// Message to the handler.
								dia.dismiss();
								ToastUtil.showToast("联网失败，请稍后再试");
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								System.out.println("查询我的账户返回----"+arg0.result);
								parseDate(arg0.result);
							}
						});

			};
		}.start();
	}

	protected void parseDate(String result) {
		MyAccountBean mab = GsonUtils.changeGsonToBean(result,
				MyAccountBean.class);
		// Only is_success equal to 1 stores the values and selects code 0; any other value selects
		// code 1, the failure toast.
		int success = mab.is_success;
		if (success == 1) {
			msg.what = 0;
			myAccount = mab.account_balance;
			myIntegral = mab.integral;
		} else {
			msg.what = 1;
		}
		handler.sendMessage(msg);
	}
	/**
	 * A Handler built without a Looper binds to the creating thread, which here is the main thread
	 * because fields are initialized with the activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				dia.dismiss();
				// A null or empty balance is shown as "0.00" rather than being parsed.
				if(TextUtils.isEmpty(myAccount)){
					account.setText("0.00");
				}else{
					// HALF_UP at scale 2 turns "12.345" into 12.35 and "7" into 7.00.
					BigDecimal bg = new BigDecimal(myAccount).setScale(2, BigDecimal.ROUND_HALF_UP); 
					account.setText(bg.toString());
				}
				if(TextUtils.isEmpty(myIntegral)){
					integral.setText("0.00");
				}else{
					// Points use the same rounding, so "30" displays as 30.00.
					BigDecimal bg = new BigDecimal(myIntegral).setScale(2, BigDecimal.ROUND_HALF_UP); 
					integral.setText(bg.toString());
				}
				break;
			case 1:
				dia.dismiss();
				ToastUtil.showToast("查询失败");
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Each button starts its activity and then finishes this one, so going back from the new
		// screen skips the account page.
		case R.id.bt_my_account_recharge:
			intent = new Intent(this, RechargeActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.bt_my_account_withdraw:
			intent = new Intent(this, WithdrawActivity2.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}
}
