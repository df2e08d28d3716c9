/*
 * USER and PARTNER start as empty beans, so code that reads them before any load sees defaults
 * rather than null; onCreate runs before any activity, which is why the toast and preference
 * helpers and the screen density are set up there.
 */
package com.elvarex.partner;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.elvarex.partner.bean.PartnerBean;
import com.elvarex.partner.bean.UserBean;
import com.elvarex.partner.utils.DeviceInfo;
import com.elvarex.partner.utils.PreferenceUtils;
import com.elvarex.partner.utils.ToastUtil;

/**
 * Holds the signed-in user's data for every screen, and sets up the helpers that need a context.
 */
public class PartnerApplication extends Application {

	/** The user and statistics from index.htm. */
	public static UserBean USER = new UserBean();

	/** The partner list from PartnerUtils. */
	public static PartnerBean PARTNER = new PartnerBean();

	@Override
	public void onCreate() {
		super.onCreate();
		ToastUtil.init(this);
		PreferenceUtils.init(this);
		DeviceInfo.DENSITY = getResources().getDisplayMetrics().density;
	}

	/** A Handler on the main looper, for posting UI work from other threads. */
	public static Handler getApplicationHandler() {
		// Each call makes a new Handler, so callbacks posted through one cannot be removed through
		// another.
		return new Handler(Looper.getMainLooper());
	}
}
