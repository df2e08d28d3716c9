/*
 * Stands in for xUtils 2's com.lidroid.xutils.http.ResponseInfo: a small working replacement of
 * xUtils 2's HTTP part, written from this app's calls. The app reads only the public field result
 * (the body as a String for send, the written File for download).
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public T result;
}
