/*
 * Signs the user in with phone and password: the login button validates the fields, shows a
 * loading dialog and starts the request, and the result comes back through the login observer
 * callbacks, which close the dialog and either report the error or open the home screen. It also
 * links to registration and password recovery.
 */
package com.elvarex.partner.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvarex.partner.R;
import com.elvarex.partner.observer.ILoginObserver;
import com.elvarex.partner.ui.AnimView;
import com.elvarex.partner.ui.LoginAnimation;
import com.elvarex.partner.utils.LoginUtil;
import com.elvarex.partner.utils.ToastUtil;
import com.elvarex.partner.utils.UIHelper;
import com.elvarex.partner.verify.Verify;

import java.util.ArrayList;

/**
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener, ILoginObserver {

	private EditText login_tel;
	private EditText login_password;
	private Button login_btn;
	private TextView login_register_tv;
	private TextView find_password;
	private AnimView animView;
	private LinearLayout ll_logo;
	private LinearLayout ll_edit;
	/**
	 * Set on each login tap, before the request starts, because both observer callbacks dismiss
	 * it.
	 */
	private Dialog dia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		initView();
	}

	private void initView() {
		login_tel = (EditText) findViewById(R.id.login_tel);
		login_password = (EditText) findViewById(R.id.login_password);
		login_btn = (Button) findViewById(R.id.login_btn);
		login_btn.setOnClickListener(this);
		login_register_tv = (TextView) findViewById(R.id.login_register_tv);
		login_register_tv.setOnClickListener(this);
		find_password = (TextView) findViewById(R.id.find_password);
		find_password.setOnClickListener(this);

		// logo 与输入区在输入法弹出时上移缩小
		animView = (AnimView) findViewById(R.id.login);
		ll_logo = (LinearLayout) findViewById(R.id.ll_logo);
		ll_edit = (LinearLayout) findViewById(R.id.ll_edit);
		animView.setAnim1(ll_logo);
		animView.setAnim2(ll_edit);
		ArrayList<EditText> focusViews = new ArrayList<EditText>();
		focusViews.add(login_tel);
		focusViews.add(login_password);
		// The animation object is not kept in a field; it receives the animated container and both
		// input fields.
		new LoginAnimation(this, animView, focusViews);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.login_btn:
			// 登录
			if (Verify.verifyLogin(login_tel, login_password)) {
				// Raw, untrimmed text is sent, unlike the registration shortcut below, which trims
				// the phone.
				String tel = login_tel.getText().toString();
				String password = login_password.getText().toString();
				dia = UIHelper.createLoadingDialog(this, "拼命登录中");
				dia.show();
				LoginUtil.login(this, tel, password);
			}
			break;
		case R.id.login_register_tv:
			// 注册，带上已输入的手机号
			intent = new Intent(this, FastRegisterActivity.class);
			intent.putExtra("phoneNum", login_tel.getText().toString().trim());
			startActivity(intent);
			break;
		case R.id.find_password:
			// 忘记密码
			intent = new Intent(this, FindPasswordActivity.class);
			// Opens recovery with no extras, so that screen starts in its plain find-password
			// mode.
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void ILoginObaserver_failed(String errorMsg) {
		dia.dismiss();
		// An empty message closes the dialog without a toast rather than showing a blank one.
		if (!TextUtils.isEmpty(errorMsg)) {
			ToastUtil.showToast(errorMsg);
		}
	}

	@Override
	public void ILoginObserver_succeed() {
		dia.dismiss();
		Intent intent = new Intent(this, PartnerActivity.class);
		startActivity(intent);
		// Finishing takes login off the back stack, so Back on the home screen does not return
		// here.
		finish();
	}
}
