/*
 * A lazily created singleton with one method. It posts the user id and a fresh sign to the partner
 * service through xUtils HttpUtils. The callback parses the reply once to read is_success. On
 * success it maps the same text again with Gson into PartnerBean and stores it in the shared
 * static field before it tells the observer, so the observer can read the data at once.
 */
package com.elvarex.partner.utils;

import android.content.Context;

import com.elvarex.partner.PartnerApplication;
import com.elvarex.partner.bean.PartnerBean;
import com.elvarex.partner.observer.IPartnerObserver;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the user's partner list (the users this user invited, with their own counts) into
 * PartnerApplication.PARTNER. The observer is called on the main thread: success when is_success
 * is 1, otherwise failed with the server's message (or a network/parse message).
 */
public class PartnerUtils {

	private static PartnerUtils instance;

	private PartnerUtils() {
	}

	/**
	 * Synchronized so that two first calls cannot create two instances.
	 */
	public static synchronized PartnerUtils getInstance() {
		if (instance == null) {
			instance = new PartnerUtils();
		}
		return instance;
	}

	public void getPartner(Context context, final IPartnerObserver observer, int userId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", userId + "");
		// The sign is made for each request, so every request carries the current time.
		params.addBodyParameter("sign", DESUtils.encryptSign());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://www.partner-service.example/index_service/queryPartners.htm",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// Every transport failure gives the same fixed message; error and msg are
						// not passed on.
						observer.IPartnerObserver_failed("联网失败，请稍后再试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("合伙人返回----" + responseInfo.result);
						try {
							JSONObject jsonObj = new JSONObject(responseInfo.result);
							// optInt gives 0 when is_success is missing or not a number, so such a
							// reply counts as a failure.
							if (jsonObj.optInt("is_success") == 1) {
								PartnerApplication.PARTNER = GsonUtils.changeGsonToBean(responseInfo.result,
										PartnerBean.class);
								observer.IPartnerObserver_success();
							} else {
								// optString gives an empty text when message is missing.
								observer.IPartnerObserver_failed(jsonObj.optString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							observer.IPartnerObserver_failed("字段解析异常");
						}
					}
				});
	}
}
