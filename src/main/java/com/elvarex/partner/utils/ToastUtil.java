/*
 * Shows short toasts through one stored Context, so callers need not pass a Context themselves.
 */
package com.elvarex.partner.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast
 * 
 */
public class ToastUtil {

	private static Context mAppContext;

	public static void init(Context context) {
		mAppContext = context;
	}

	public static void showToast(String msg) {
		// Until init has run, toasts are dropped silently instead of throwing.
		if (mAppContext != null) {
			Toast.makeText(mAppContext, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
