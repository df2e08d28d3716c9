/*
 * Sets a new withdrawal password using the phone number and SMS code passed in the launching
 * Intent under "phone" and "smscode". Submitting first checks that both entries match, are not
 * empty and are six characters long. It then shows a loading dialog and, from a background thread,
 * posts the MD5 hash of the password together with the phone, code and sign. parseResult turns the
 * reply into a Message for handler, which closes the dialog and either opens settings or shows the
 * error text.
 */
package com.elvarex.partner.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;
import com.elvarex.partner.bean.WithdrawPwdResultBean;
import com.elvarex.partner.utils.DESUtils;
import com.elvarex.partner.utils.GsonUtils;
import com.elvarex.partner.utils.MD5;
import com.elvarex.partner.utils.ToastUtil;
import com.elvarex.partner.utils.UIHelper;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * <ul>
 * <li>
 * Description:修改提款密码界面
 * </ul>
 */
public class ResetWithdrawPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText update_withdraw_pwd;
	private Button bt_update_withdraw;
	private EditText update_withdraw_pwd_again;
	private Dialog dia;
	private String mPhone;
	private String mSmsCode;
	/**
	 * Replaced with a fresh Message.obtain() on every parseResult call and then handed to handler.
	 */
	private Message msg;
	private String withdrawPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mPhone = intent.getStringExtra("phone");
		mSmsCode = intent.getStringExtra("smscode");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reset_withdraw_password);
		setHeaderTextName("修改提款密码");
		setBack();
		update_withdraw_pwd = (EditText) findViewById(R.id.update_withdraw_pwd);
		update_withdraw_pwd_again = (EditText) findViewById(R.id.update_withdraw_pwd_again);
		bt_update_withdraw = (Button) findViewById(R.id.bt_update_withdraw);
		bt_update_withdraw.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_update_withdraw://点击提交
			updateWithdrawPwd();
			break;
		}
	}

	

	/**
	 * what 1 means success and leads to the settings screen. what 2 means failure, with the text
	 * stored under "errMessage". Any other value does nothing and leaves the loading dialog open.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dia.dismiss();
				Intent intent = new Intent(ResetWithdrawPwdActivity.this, SettingsActivity.class);
				startActivity(intent);
				finish();
				ToastUtil.showToast("修改成功");
				break;
			case 2:
				dia.dismiss();
				String message = msg.getData().getString("errMessage");
				ToastUtil.showToast(message);
				break;
			}

		}
	};
	
	private void updateWithdrawPwd() {
		String pwd = update_withdraw_pwd.getText().toString().trim();
		String pwdAgain = update_withdraw_pwd_again.getText().toString().trim();
		// The match is checked before the other rules, so two different entries always get the
		// mismatch message, even when one of them is empty.
		if(pwd.equals(pwdAgain)){
			if("".equals(pwd)){
				ToastUtil.showToast("内容不能为空");
			}else if(pwd.length()!=6){
				ToastUtil.showToast("请输入6位数字密码");
			}else{
				dia = UIHelper.createLoadingDialog(this, "用力绑定中");
				dia.show();
				// Stored in a field so the anonymous thread below can read it after this method
				// returns.
				withdrawPwd = pwd;
				new Thread() {
					@Override
					public void run() {
						RequestParams params = new RequestParams();
						// Only the MD5 hash of the new password is sent, never the plain entry.
						params.addBodyParameter("new_drawpwd",MD5.getMD5Str(withdrawPwd));
						params.addBodyParameter("phone", mPhone);
						params.addBodyParameter("phone_code", mSmsCode);
						params.addBodyParameter("sign",DESUtils.encryptSign());
						HttpUtils http = new HttpUtils();
						http.send(HttpRequest.HttpMethod.POST, "https://www.partner-service.example/index_service/updateDrawPwd.htm", params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String message) {
								dia.dismiss();
								ToastUtil.showToast("联网失败，请稍后再试。。");
							}

							@Override
							public void onSuccess(ResponseInfo<String> response) {
								System.out.println("更改提款密码的返回---"+response.result);
								parseResult(response.result);
							}

						});
					}

				}.start();
			}
		}else{
			ToastUtil.showToast("您两次输入的内容不一致，请重新输入");
		}
	}

	private void parseResult(String jsonStr) {
		msg = Message.obtain();
		WithdrawPwdResultBean wprb = null;
		try {
			wprb = GsonUtils.changeGsonToBean(jsonStr, WithdrawPwdResultBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
			// A body that is not the answer (empty, or an error page) counts as a failed request.
			int success = wprb == null ? 0 : wprb.is_success;
			if (success == 1) {
				msg.what = 1;
			} else {
				msg.what = 2;
				Bundle data = new Bundle();
				data.putString("errMessage", wprb == null ? "请求失败" : wprb.message);
				msg.setData(data);
			}
			// A single message covers every outcome, so the dialog is closed by handler whether
			// the reply was accepted, rejected or unreadable.
			handler.sendMessage(msg);
	}
}
