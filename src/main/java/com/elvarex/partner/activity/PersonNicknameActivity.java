/*
 * Lets the user change their nickname. The header's save control checks the typed text against a
 * format pattern, then posts it with the stored phone and a sign to the user-info service. If the
 * server accepts, the nick_name it returns goes into preferences and the app returns to
 * PersonInfosActivity. A loading dialog covers the request and is dismissed on both success and
 * failure. The save listener reads the EditText only when clicked, so attaching it in onCreate
 * before initView assigns et is harmless.
 */
package com.elvarex.partner.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

public class PersonNicknameActivity extends BaseActivity {
	private EditText et;
	private LinearLayout ll_more;
	private Dialog dia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_info_update);
		setHeaderTextName("昵称修改");
		setBack();
		setMoreText("保存");
		setMoreIntent(PersonInfosActivity.class);
		initView();

	}

	private void initView() {
		et = (EditText) findViewById(R.id.et_info);
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		ll_more.setVisibility(View.VISIBLE);
	}

	@Override
	public void setMoreIntent(final Class<?> clas) {
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		ll_more.setVisibility(View.VISIBLE);
		ll_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String nickName = et.getText().toString().trim();

				// The pattern needs 3 to 15 characters: a letter or CJK ideograph first, then 1 to
				// 13 letters, digits, underscores or ideographs, then a last character that is not
				// an underscore. For example, "a_b" passes, "ab" is too short, and "ab_" ends in
				// an underscore.
				if (nickName.matches("^[a-zA-Z\u4E00-\u9FA5][a-zA-Z0-9_\u4E00-\u9FA5]{1,13}[a-zA-Z0-9\u4E00-\u9FA5]$")&&nickName.length()>0) {// 验证昵称格式
					updateNickName(nickName);
				} else {
					ToastUtil.showToast("您输入的格式有误");
				}

			}
		});

	}

	private void updateNickName(final String nickName) {
		dia = UIHelper.createLoadingDialog(this, "拼命加载中");
		dia.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", PreferenceUtils.getPhone());
		params.addBodyParameter("nick_name", nickName);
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

						System.out.println("更新昵称返回----" + arg0.result);
						dia.dismiss();
						parsePersonInfo(arg0.result);
					}
				});
	}
	protected void parsePersonInfo(String result) {
		PersonInfoBean pib = GsonUtils.changeGsonToBean(result,
				PersonInfoBean.class);
		int success = pib.is_success;
		// Stores the nick_name echoed by the server rather than the typed text, then replaces this
		// screen with the info screen.
		if (success==1) {
			PreferenceUtils.setNickName(pib.nick_name);
			Intent intent = new Intent(this, PersonInfosActivity.class);
			startActivity(intent);
			finish();
		} else {
			ToastUtil.showToast(pib.message);
		}
		
	}
}
