/*
 * Stands in for xUtils 2's com.lidroid.xutils.http.callback.RequestCallBack: a small working
 * replacement of xUtils 2's HTTP part, written from this app's calls. HttpUtils runs every one of
 * these methods on the main looper, so they may touch views.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	/** Called once before the request is made. */
	public void onStart() {
	}

	/** Called as the body of a download arrives; total is -1 when the server gives no length. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
