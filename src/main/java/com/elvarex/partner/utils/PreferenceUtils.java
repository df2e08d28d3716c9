/*
 * init must run first: every getter and setter uses the static sp, which is null until then. Each
 * setter commits synchronously, so the value is on disk before the call returns. Each getter falls
 * back to a fixed default when its key is absent: false for flags and 0 for the id.
 */
package com.elvarex.partner.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings and session, kept in one SharedPreferences file. PartnerApplication calls
 * init(Context) in onCreate before any screen reads them. String getters give "" when unset.
 */
public class PreferenceUtils {

	private static final String FILE_NAME = "partner_prefs";

	private static SharedPreferences sp;

	public static void init(Context context) {
		// The application context is used so that the static field does not keep an activity
		// alive.
		sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/** true once the guide has been seen; a first run (false) goes to the guide. */
	public static boolean getFirstIn() {
		return sp.getBoolean("first_in", false);
	}

	public static void setFirstIn(boolean firstIn) {
		// commit blocks until the write finishes and returns whether it succeeded; that result is
		// dropped here.
		sp.edit().putBoolean("first_in", firstIn).commit();
	}

	public static boolean getLoginStatus() {
		// Defaults to false, so a fresh install starts logged out.
		return sp.getBoolean("login_status", false);
	}

	public static void setLoginStatus(boolean loginStatus) {
		sp.edit().putBoolean("login_status", loginStatus).commit();
	}

	public static int getID() {
		// Gives 0 when no user id has been stored.
		return sp.getInt("user_id", 0);
	}

	public static void setID(int id) {
		sp.edit().putInt("user_id", id).commit();
	}

	/**
	 * Write-only: nothing in this class reads invite_code back.
	 */
	public static void setInviteCode(String inviteCode) {
		sp.edit().putString("invite_code", inviteCode).commit();
	}

	public static String getPhone() {
		return sp.getString("phone", "");
	}

	public static void setPhone(String phone) {
		sp.edit().putString("phone", phone).commit();
	}

	public static String getNickName() {
		return sp.getString("nick_name", "");
	}

	public static void setNickName(String nickName) {
		sp.edit().putString("nick_name", nickName).commit();
	}

	public static String getEmail() {
		return sp.getString("email", "");
	}

	public static void setEmail(String email) {
		sp.edit().putString("email", email).commit();
	}

	/** The user's introduction. */
	public static String getInstrodu() {
		return sp.getString("introduction", "");
	}

	public static void setInstrodu(String introduction) {
		sp.edit().putString("introduction", introduction).commit();
	}

	/** The real name given for the real-name check. */
	public static String getName() {
		return sp.getString("name", "");
	}

	public static void setName(String name) {
		sp.edit().putString("name", name).commit();
	}

	/** Whether the real-name check has been passed. */
	public static boolean getRealName() {
		return sp.getBoolean("real_name", false);
	}

	public static void setRealName(boolean realName) {
		sp.edit().putBoolean("real_name", realName).commit();
	}

	public static String getPlanId() {
		// Stored as text, unlike the int user id.
		return sp.getString("plan_id", "");
	}

	public static void setPlanId(String planId) {
		sp.edit().putString("plan_id", planId).commit();
	}

	/** The chosen plan's current end date (yyyy-MM-dd). */
	public static String getPlanDaoqi() {
		// Same yyyy-MM-dd pattern that DateUtil parses.
		return sp.getString("plan_daoqi", "");
	}

	public static void setPlanDaoqi(String planDaoqi) {
		sp.edit().putString("plan_daoqi", planDaoqi).commit();
	}
}
