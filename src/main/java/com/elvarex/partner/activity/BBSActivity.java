/*
 * Shows the community forum page inside a WebView under the app's header, with JavaScript on and
 * every followed link kept in the same view.
 */
package com.elvarex.partner.activity;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvarex.partner.BaseActivity;
import com.elvarex.partner.R;

public class BBSActivity extends BaseActivity{
	
	private WebView bbs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bbs_activity);
		bbs=(WebView)findViewById(R.id.wv_bbs);
		setHeaderTextName("社区");
		setBack();
		initView();
	}

	private void initView() {
		bbs.loadUrl("http://bbs.partner-forum.example/forum.php");
		bbs.getSettings().setJavaScriptEnabled(true);
		bbs.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

	}

}
