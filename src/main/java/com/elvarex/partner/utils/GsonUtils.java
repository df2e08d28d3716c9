/*
 * Builds a new Gson on each call and maps the JSON onto the given class. Malformed JSON makes Gson
 * throw.
 */
package com.elvarex.partner.utils;

import com.google.gson.Gson;

/**
 * Turns the server's JSON answers into the beans in bean/.
 */
public class GsonUtils {

	public static <T> T changeGsonToBean(String gsonString, Class<T> cls) {
		Gson gson = new Gson();
		return gson.fromJson(gsonString, cls);
	}
}
