/*
 * Edits the user's introduction: the text box opens with the cached introduction and the cursor at
 * its end, and the header's "保存" button posts the trimmed text with the phone number and a sign.
 * On success it stores the introduction the server returns, reopens the profile screen and
 * finishes itself; on failure it shows a toast.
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
 * 简介界面更新
 *
 */
public class PersonInstructActivity extends BaseActivity {

	/**
	 * Read only when the save button is clicked, which is after initView has assigned it.
	 */
	private EditText et;// 编辑内容
	private LinearLayout ll_more;// 完成
	private Dialog dia;//加载小菊花
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_info_update);
		setHeaderTextName("个人简介");
		setBack();
		setMoreText("保存");
		// The override installs the save listener on ll_more; it runs before initView, so it looks
		// ll_more up itself.
		setMoreIntent(PersonInfosActivity.class);
		initView();
	}

	private void initView() {
		et = (EditText) findViewById(R.id.et_info);
		et.setText(PreferenceUtils.getInstrodu());
		// The cursor is placed after the last character of the prefilled text.
		et.setSelection(PreferenceUtils.getInstrodu().length());
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		ll_more.setVisibility(View.VISIBLE);

	}

	@Override
	public void setMoreIntent(Class<?> clas) {
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		ll_more.setVisibility(View.VISIBLE);
		ll_more.setOnClickListener(new View.OnClickListener() {
			// 编辑内容返回
			@Override
			public void onClick(View arg0) {
				// Blank input only shows a toast and sends nothing.
				String introduction = et.getText().toString().trim();
				if (introduction.length() > 0) {
					updateIntroduction(introduction);
				}else{
					ToastUtil.showToast("输入内容不能为空");
				}

			}
		});
	}

	/**
	 * 更新简介
	 * @param introduction
	 */
	private void updateIntroduction(final String introduction) {
		dia = UIHelper.createLoadingDialog(PersonInstructActivity.this, "拼命加载中");
		dia.show();
		RequestParams params = new RequestParams();
		// The record is found by phone number, as with the avatar upload on the profile screen.
		params.addBodyParameter("phone", PreferenceUtils.getPhone());
		params.addBodyParameter("introduction", introduction);
		params.addBodyParameter("sign", DESUtils.encryptSign());
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://www.partner-service.example/index_service/updateUserInfo.htm", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				dia.dismiss();
				ToastUtil.showToast("联网失败，请稍后再试");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("更新个人简介返回----"+responseInfo.result);
				dia.dismiss();
				parsePersonInfo(responseInfo.result);
			}

		});
	}

	protected void parsePersonInfo(final String result) {
		PersonInfoBean pib = GsonUtils.changeGsonToBean(result, PersonInfoBean.class);
		// The preference stores the server's returned introduction rather than the text typed
		// here, and starting a new PersonInfosActivity refetches the profile.
		if (pib.is_success==1) {
			PreferenceUtils.setInstrodu(pib.introduction);
			Intent intent = new Intent(PersonInstructActivity.this, PersonInfosActivity.class);
			startActivity(intent);
			finish();
		}else{
			ToastUtil.showToast(pib.message);
		}

	}
}
