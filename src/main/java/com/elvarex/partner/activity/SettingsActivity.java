/*
 * The settings screen: a list of rows that each open their own screen, and a logout button.
 * onCreate sets up the window and layout, then initView looks up every row and sends its clicks to
 * this activity. onClick then picks the target screen from the clicked view's id. Only logout
 * changes state: it clears the stored login flag before it leaves.
 */
package com.elvarex.partner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;
import com.elvarex.partner.utils.PreferenceUtils;

/**
 * 设置
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rl_person_info;
	private RelativeLayout rl_change_pwd;
	private RelativeLayout rl_binding_card;
	private RelativeLayout rl_binding_certificate;
	private RelativeLayout rl_get_real_name;
	private RelativeLayout rl_comment_feedback;
	private RelativeLayout rl_about_parter;
	private Button logout_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, because Android throws if a window
		// feature is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);
		setHeaderTextName("设置");
		setBack();
		initView();
	}

	/**
	 * Each lookup assumes the settings layout holds that id. A missing id gives null, and the
	 * setOnClickListener call after it then throws.
	 */
	private void initView() {
		rl_person_info = (RelativeLayout) findViewById(R.id.rl_person_info);
		rl_person_info.setOnClickListener(this);
		rl_change_pwd = (RelativeLayout) findViewById(R.id.rl_change_pwd);
		rl_change_pwd.setOnClickListener(this);
		rl_binding_card = (RelativeLayout) findViewById(R.id.rl_binding_card);
		rl_binding_card.setOnClickListener(this);
		rl_binding_certificate = (RelativeLayout) findViewById(R.id.rl_binding_certificate);
		rl_binding_certificate.setOnClickListener(this);
		rl_get_real_name = (RelativeLayout) findViewById(R.id.rl_get_real_name);
		rl_get_real_name.setOnClickListener(this);
		rl_comment_feedback = (RelativeLayout) findViewById(R.id.rl_comment_feedback);
		rl_comment_feedback.setOnClickListener(this);
		rl_about_parter = (RelativeLayout) findViewById(R.id.rl_about_parter);
		rl_about_parter.setOnClickListener(this);
		logout_btn = (Button) findViewById(R.id.logout_btn);
		logout_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case builds a fresh explicit intent. Only the logout case adds flags or finishes
		// this screen.
		Intent intent;
		switch (v.getId()) {
		case R.id.rl_person_info:// 个人资料
			intent = new Intent(this, PersonInfosActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_change_pwd:// 修改密码
			intent = new Intent(this, ResetAllPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_binding_card:// 绑定银行卡
			intent = new Intent(this, BindingCardActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_binding_certificate:// 绑定从业资格证
			intent = new Intent(this, BindingCertificateActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_get_real_name:// 实名认证
			intent = new Intent(this, GetRealNameActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_comment_feedback:// 意见反馈
			intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_about_parter:// 关于合伙人
			intent = new Intent(this, AboutPartnerActivity.class);
			startActivity(intent);
			break;
		case R.id.logout_btn:// 退出登录，清掉之前的页面
			// The flag is cleared before the login screen starts, and commit writes it
			// synchronously. Whatever reads getLoginStatus next therefore sees the user as logged
			// out.
			PreferenceUtils.setLoginStatus(false);
			intent = new Intent(this, LoginActivity.class);
			// CLEAR_TASK only takes effect together with NEW_TASK. Together they drop every screen
			// in the task, so the back key on the login screen cannot return to a logged-in page.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			// Ends this screen at once. With the flags above, the login screen becomes the only
			// one in the task.
			finish();
			break;
		// Clicks from any other view are ignored.
		default:
			break;
		}
	}
}
