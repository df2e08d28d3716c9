/*
 * Static checks for a connected active network and for read-write mounted external storage.
 */
package com.elvarex.partner.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

public class DeviceUtil {


	/**
	*
	* 判断手机上网的状态
	* */
	public static boolean IsHaveInternet(Context context) {
		ConnectivityManager manger = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which yields false.
		NetworkInfo info = manger.getActiveNetworkInfo();
		return (info != null && info.isConnected());
	}

	/*
     * 检测sdcard是否可用
     */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Only a read-write mount counts; MEDIA_MOUNTED_READ_ONLY returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
}
