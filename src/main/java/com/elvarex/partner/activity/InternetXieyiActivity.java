/*
 * Fetches an HTML page with a parameterless POST and renders the returned markup in a WebView.
 * onCreate prepares the window and header, then initView binds the WebView and starts the request.
 * The asynchronous callback either shows a toast on failure or loads the response body into the
 * view.
 */
package com.elvarex.partner.activity;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;
import com.elvarex.partner.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 网络协议
 *
 */
public class InternetXieyiActivity extends BaseActivity {

	private WebView xieyi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content; Android rejects
		// the request once content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xieyi_activity);
		setHeaderTextName("网络平台服务协议");
		setBack();
		initView();
	}
	private void initView() {
		// The view is bound before the request starts so that the success callback always has a
		// WebView to render into.
		xieyi = (WebView) findViewById(R.id.wv_xieyi);
		loadInternet();
	}

	/**
	 * 联网下载网络协议
	 */
	private void loadInternet() {
		RequestParams params = new RequestParams();
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://agreement.partner.example:19090/agreement.jsp", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showToast("联网失败，请稍后再试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("网络协议返回----" + arg0.result);
						// JavaScript is switched on only here, right before loading, so scripts
						// inside the returned page can run.
						xieyi.getSettings().setJavaScriptEnabled(true);
						// With a null base URL the page loads as about:blank, so relative links in
						// the markup do not resolve against the server.
						xieyi.loadDataWithBaseURL(null, arg0.result, "text/html", "utf-8", null);
					}
				});
	}
}
