/*
 * Verifies a phone by SMS code, then either resets the login password on the server or, in
 * withdraw mode, passes the phone and code on to the withdraw password screen. The mode comes from
 * two intent extras read once in onCreate; server replies arrive through the two observer
 * interfaces, and a successful reset signs the user out and restarts at login.
 */
package com.elvarex.partner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;
import com.elvarex.partner.observer.IFindPasswordObserver;
import com.elvarex.partner.observer.IResetPasswordObserver;
import com.elvarex.partner.utils.FindPasswordUtil;
import com.elvarex.partner.utils.PreferenceUtils;
import com.elvarex.partner.utils.ResetPasswordUtil;
import com.elvarex.partner.utils.ToastUtil;
import com.elvarex.partner.verify.Verify;

/**
 * 找回（修改）登录密码；从修改提款密码进入时只验证手机，下一步去设置提款密码
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener,
		IFindPasswordObserver, IResetPasswordObserver {

	private EditText findpassword_tel;
	private EditText findpassword_security;
	private EditText regist_password;
	private EditText regist_password_again;
	private LinearLayout ll_edit;
	private Button time_tv;
	private Button bt_next;
	/**
	 * Set once in onCreate from the isResetWithdrawPwd extra and read by onClick to choose between
	 * the two submit paths.
	 */
	private boolean isResetWithdrawPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_password);
		setBack();
		initView();

		Intent intent = getIntent();
		boolean isFromSettings = intent.getBooleanExtra("isfromsettings", false);
		isResetWithdrawPwd = intent.getBooleanExtra("isResetWithdrawPwd", false);
		// Withdraw mode wins when both extras are true; the settings branch only prefills the
		// stored phone.
		if (isResetWithdrawPwd) {
			// 修改提款密码：这里只验证手机，不填新密码
			setHeaderTextName("修改提款密码");
			ll_edit.setVisibility(View.GONE);
			bt_next.setText("下一步");
		} else if (isFromSettings) {
			setHeaderTextName("修改登录密码");
			findpassword_tel.setText(PreferenceUtils.getPhone());
		} else {
			setHeaderTextName("找回密码");
		}
	}

	private void initView() {
		findpassword_tel = (EditText) findViewById(R.id.findpassword_tel);
		findpassword_security = (EditText) findViewById(R.id.findpassword_security);
		regist_password = (EditText) findViewById(R.id.regist_password);
		regist_password_again = (EditText) findViewById(R.id.regist_password_again);
		ll_edit = (LinearLayout) findViewById(R.id.ll_edit);
		time_tv = (Button) findViewById(R.id.time_tv);
		time_tv.setOnClickListener(this);
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Trimmed before the switch so both buttons see the same value; only the send-code branch
		// checks that it has 11 characters.
		String phone = findpassword_tel.getText().toString().trim();
		switch (v.getId()) {
		case R.id.time_tv:// 获取验证码
			if (phone.length() != 11) {
				ToastUtil.showToast("手机号不符合规则");
			} else {
				FindPasswordUtil.sendSmsCode(this, phone, 2);
			}
			break;
		case R.id.bt_next:// 提交 / 下一步
			String code = findpassword_security.getText().toString().trim();
			// An empty code stops both modes; in withdraw mode the code is only checked for
			// presence here before it is handed on.
			if (TextUtils.isEmpty(code)) {
				ToastUtil.showToast("短信验证码不能为空");
			} else if (isResetWithdrawPwd) {
				Intent intent = new Intent(this, ResetWithdrawPwdActivity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("smscode", code);
				startActivity(intent);
				finish();
			} else if (Verify.verifyResetPwd(regist_password, regist_password_again)) {
				ResetPasswordUtil.resetPassword(this, phone, regist_password.getText().toString(), code);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void IFindPasswordObserver_onSuccess(String phoneCode) {
		ToastUtil.showToast("验证码已发送");
	}

	@Override
	public void IFindPasswordObserver_onFailed(String errorMsg) {
		ToastUtil.showToast(errorMsg);
	}

	@Override
	public void IResetPasswordObserver_onSuccess(String result) {
		ToastUtil.showToast("密码修改成功，请重新登录");
		PreferenceUtils.setLoginStatus(false);
		Intent intent = new Intent(this, LoginActivity.class);
		// Clearing the task drops every earlier screen, so Back from login cannot return to pages
		// opened under the old password.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	public void IResetPasswordObserver_onFailed(String msg) {
		ToastUtil.showToast(msg);
	}
}
