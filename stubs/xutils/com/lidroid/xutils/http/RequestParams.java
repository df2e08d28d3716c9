/*
 * Stands in for xUtils 2's com.lidroid.xutils.http.RequestParams: a small working replacement of
 * xUtils 2's HTTP part, written from this app's calls. It keeps the body parameters in the order
 * added; HttpUtils sends them form-encoded in UTF-8 (as the body of a POST, as the query of a GET).
 */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String[]> bodyParams = new ArrayList<String[]>();

	/** A null value is sent as an empty one. */
	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value == null ? "" : value });
	}

	/** The parameters as application/x-www-form-urlencoded text (UTF-8); used by HttpUtils. */
	public String toFormEncoded() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : bodyParams) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
