/*
 * Edits the user's stored email. onCreate calls the overridden setMoreIntent before initView:
 * setMoreIntent wires the 保存 button to check the typed text and call updateEmail, and initView
 * then pre-fills the field from PreferenceUtils. updateEmail posts the email while a loading
 * dialog is shown. parsePersonInfo then saves the returned email locally and moves to
 * PersonInfosActivity, or shows the server's message.
 */
package com.elvarex.partner.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;
import com.elvarex.partner.bean.PersonInfoBean;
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

/**
 * Description:个人信息修改-邮箱
 */
public class PersonEmailActivity extends BaseActivity {

	private EditText et;
	private LinearLayout ll_more;
	private Dialog dia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_info_update);
		setHeaderTextName("邮箱修改");
		setBack();
		setMoreText("保存");
		setMoreIntent(PersonInfosActivity.class);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		et = (EditText) findViewById(R.id.et_info);
		et.setText(PreferenceUtils.getEmail());
		// 光标重新设置位置
		et.setSelection(PreferenceUtils.getEmail().length());

		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		ll_more.setVisibility(View.VISIBLE);

	}

	/**
	 * Overrides the base behaviour and ignores clas; navigation to PersonInfosActivity happens
	 * only in parsePersonInfo after a successful save.
	 */
	@Override
	public void setMoreIntent(Class<?> clas) {
		// 保存按钮可用
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		ll_more.setVisibility(View.VISIBLE);
		ll_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The trimmed text must match the whole pattern and be non-empty; otherwise a
				// format-error toast appears and no request is sent.
				String email = et.getText().toString().trim();
				if (email.matches("^[_a-zA-Z0-9_-_._-]+@([_a-zA-Z0-9_-]+\\.)+[a-zA-Z]{2,}$")
						&& email.length() > 0) {
					updateEmail(email);
				} else {
					ToastUtil.showToast("您输入的格式有误");
				}

			}
		});
	}

	/**
	 * 更新邮箱
	 * 
	 * @param email
	 */
	private void updateEmail(String email) {
		// Stored in a field so that both the failure and the success callbacks can dismiss the
		// same dialog.
		dia = UIHelper.createLoadingDialog(this, "拼命加载中");
		dia.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", PreferenceUtils.getPhone());
		params.addBodyParameter("email", email);
		params.addBodyParameter("sign", DESUtils.encryptSign());

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://www.partner-service.example/index_service/updateUserInfo.htm",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dia.dismiss();
						ToastUtil.showToast("联网失败，请稍后再试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("更新Email返回----" + arg0.result);
						dia.dismiss();
						parsePersonInfo(arg0.result);
					}
				});
	}

	/**
	 * 解析联网返回数据
	 * 
	 * @param result
	 */
	protected void parsePersonInfo(String result) {
		// 通过Gson解析
		PersonInfoBean pib = GsonUtils.changeGsonToBean(result,
				PersonInfoBean.class);
		if (pib.is_success == 1) {
			// 保存邮箱到本地
			PreferenceUtils.setEmail(pib.email);
			// 进入个人中心界面
			Intent intent = new Intent(PersonEmailActivity.this,
					PersonInfosActivity.class);
			startActivity(intent);
			// Closes the editor so the back button from PersonInfosActivity does not return to it.
			finish();
		} else {
			ToastUtil.showToast(pib.message);
		}
	}

}
