/*
 * Stands in for xUtils 2's com.lidroid.xutils.exception.HttpException: a small working
 * replacement of xUtils 2's HTTP part, written from this app's calls. Handed to
 * RequestCallBack.onFailure when a request fails (I/O error or a non-2xx answer).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
