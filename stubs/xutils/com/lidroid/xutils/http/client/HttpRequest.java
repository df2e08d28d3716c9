/*
 * Stands in for xUtils 2's com.lidroid.xutils.http.client.HttpRequest: a small working replacement
 * of xUtils 2's HTTP part, written from this app's calls. Only the nested HttpMethod enum is used.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
