/*
 * Menu that opens FindPasswordActivity to change either the login password or the withdrawal
 * password. The two launches differ only by which boolean extra is set, isfromsettings or
 * isResetWithdrawPwd. The screen finishes after either choice, so Back does not return to this
 * menu.
 */
package com.elvarex.partner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;

/**
 * <ul>
 * <li>
 * Description:修改各种密码界面
 * </ul>
 */
public class ResetAllPwdActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rl_reset_login_pwd;
	private RelativeLayout rl_reset_withdraw_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reset_all_pwd);
		setHeaderTextName("修改密码");
		setBack();
		rl_reset_login_pwd = (RelativeLayout) findViewById(R.id.rl_reset_login_pwd);
		rl_reset_login_pwd.setOnClickListener(this);
		rl_reset_withdraw_pwd = (RelativeLayout) findViewById(R.id.rl_reset_withdraw_pwd);
		rl_reset_withdraw_pwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_reset_login_pwd://修改登陆密码
			Intent intent = new Intent(this,FindPasswordActivity.class);
			// Only this flag is put on the Intent, so the receiving screen can tell a
			// login-password change from a withdrawal-password change by which extra is present.
			intent.putExtra("isfromsettings", true);
			startActivity(intent);
			finish();
			break;
		case R.id.rl_reset_withdraw_pwd://修改提款密码
			Intent intent1 = new Intent(this,FindPasswordActivity.class);
			intent1.putExtra("isResetWithdrawPwd", true);
			startActivity(intent1);
			finish();
			break;
		}
	}
}
