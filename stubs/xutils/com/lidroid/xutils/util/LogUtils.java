/*
 * Stands in for xUtils 2's com.lidroid.xutils.util.LogUtils: a small working replacement of
 * xUtils 2's HTTP part, written from this app's calls. d(String) logs at debug level under the
 * calling class's simple name.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void d(String content) {
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		String tag = caller.getClassName();
		tag = tag.substring(tag.lastIndexOf('.') + 1);
		Log.d(tag, content);
	}
}
