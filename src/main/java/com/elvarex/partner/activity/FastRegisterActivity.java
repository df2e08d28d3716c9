/*
 * Registers a new account from a phone number passed in by the launching screen plus a 12-digit
 * invitation code, typed or filled from a scan result. A valid submit prepares a Message and
 * starts a thread that POSTs phone, code, a reg_type of "2" and a sign. The reply is parsed into
 * that Message and sent to handler. handler then dismisses the loading dialog and either shows the
 * server's error or opens LoginActivity and closes this screen.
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
import android.widget.Button;
import android.widget.EditText;

import com.elvarex.partner.R;
import com.elvarex.partner.bean.FastRegisterBean;
import com.elvarex.partner.utils.DESUtils;
import com.elvarex.partner.utils.GsonUtils;
import com.elvarex.partner.utils.ToastUtil;
import com.elvarex.partner.utils.UIHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 快速注册界面
 */
public class FastRegisterActivity extends Activity implements View.OnClickListener {

	private EditText et_regist_tel, et_regist_invite_code;
	private Button bt_fast_regist, bt_fast_invite_code;
	private String pNum, inviteCode, type;
	private Dialog dia;
	/**
	 * Obtained on each valid submit and completed by parseReturn, so fastRgister must not run
	 * before it is set.
	 */
	private Message msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fast_register);
		initView();

		// The launching Intent must carry extras; the number is shown greyed and made
		// non-focusable so it cannot be edited here.
		String phoneNum = getIntent().getExtras().getString("phoneNum");
		et_regist_tel.setText(phoneNum);
		et_regist_tel.setTextColor(getResources().getColor(R.color.gray));
		et_regist_tel.setFocusable(false);
	}

	private void initView() {
		et_regist_tel = (EditText) findViewById(R.id.et_regist_tel);
		et_regist_invite_code = (EditText) findViewById(R.id.et_regist_invite_code);
		bt_fast_regist = (Button) findViewById(R.id.bt_fast_regist);
		bt_fast_regist.setOnClickListener(this);
		bt_fast_invite_code = (Button) findViewById(R.id.bt_fast_invite_code);
		bt_fast_invite_code.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_fast_invite_code:
			// 去扫码页面
			Intent intent = new Intent(this, CaptureActivity.class);
			// Request code 1025 is checked again in onActivityResult to pick up the scanned code.
			startActivityForResult(intent, 1025);
			break;
		case R.id.bt_fast_regist:
			// 快速注册
			pNum = et_regist_tel.getText().toString().trim();
			inviteCode = et_regist_invite_code.getText().toString().trim();
			type = "2";

			// Only the character count is checked here, so any 11-character input passes this
			// step.
			if (!TextUtils.isEmpty(pNum) && pNum.length() == 11) {
				// matches() must cover the whole string, so this accepts exactly twelve digits,
				// e.g. 123456789012 but not 12345678901.
				if (!TextUtils.isEmpty(inviteCode) && inviteCode.matches("[0-9]{12}$")) {
					msg = Message.obtain();
					System.out.println("手机号：" + pNum + "\n邀请码：" + inviteCode);
					fastRgister(pNum,inviteCode,type);
				}else {
					ToastUtil.showToast("邀请码格式有误");
				}
			} else {
				ToastUtil.showToast("手机号格式有误");
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1025 && resultCode == RESULT_OK) {
			if (data != null) {
				// The scanned text fills the field but is only validated when register is pressed.
				et_regist_invite_code.setText(data.getStringExtra("qr_result"));
			}
		}
	}
	/**
	 * 联网
	 */
	private void fastRgister(final String pNum, final String inviteCode, final String type) {
		dia = UIHelper.createLoadingDialog(this, "拼命注册中");
		dia.show();
		new Thread() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				// requestParams携带请求参数
				params.addBodyParameter("phone", pNum);
				params.addBodyParameter("invitation_code", inviteCode);
				params.addBodyParameter("reg_type",type);
				String sign = DESUtils.encryptSign();
				params.addBodyParameter("sign", sign);
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, "https://www.partner.example/index_service/fastRegister.htm",
						params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On failure the dialog is dismissed here directly instead of going
						// through handler.
						dia.dismiss();
						ToastUtil.showToast("连接服务器失败，请稍后再试");
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("快速注册返回----" + arg0.result);
						// 解析数据
						parseReturn(arg0.result);
					}
				});
			}
		}.start();
	}

	/**
	 * 解析联网数据
	 * @param result
	 */
	private void parseReturn(String result) {
		FastRegisterBean frb = GsonUtils.changeGsonToBean(result, FastRegisterBean.class);
		// Only the string "0" counts as failure and carries the server message; any other
		// is_success value is treated as success.
		if (frb.is_success.equals("0")) {
			msg.what = 0;
			Bundle data = new Bundle();
			data.putString("errMessage", frb.message);
			msg.setData(data);
		} else {
			msg.what = 1;
		}
		handler.sendMessage(msg);
	}

	/**
	 * Created in a field initializer on the main thread, so handleMessage runs there and can touch
	 * the dialog and start activities.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				dia.dismiss();
				String errorMessage = msg.getData().getString("errMessage");
				ToastUtil.showToast(errorMessage);
				break;
			case 1:
				dia.dismiss();
				ToastUtil.showToast("注册成功，密码已短信至手机");
				Intent intent = new Intent(FastRegisterActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
	};
}
