/*
 * Logs in through the login form against the test server: valid credentials reach the home screen
 * and set the login flag, a wrong password shows the server's message and stays put, and an empty
 * phone is refused locally.
 */
package com.elvarex.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.elvarex.partner.activity.LoginActivity;
import com.elvarex.partner.activity.PartnerActivity;
import com.elvarex.partner.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	/**
	 * Fills both fields on a new login screen and taps the button; the result is read through
	 * toasts or the next started activity.
	 */
	private LoginActivity typed(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_tel)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	@Test
	public void seededUserReachesHomeShowingNickName() throws Exception {
		LoginActivity login = typed(PHONE, PASSWORD);
		final PartnerActivity home = next(login, PartnerActivity.class);
		// The nickname arrives after home loads, so the test waits for the label.
		waitUntil(() -> "小王".equals(((TextView) home.findViewById(R.id.account_name)).getText().toString()));
		assertEquals(PreferenceUtils.getLoginStatus(), true);
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		final LoginActivity login = typed(PHONE, "000000");
		waitUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A failed login starts no screen and leaves the login flag false.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(PreferenceUtils.getLoginStatus());
	}

	@Test
	public void emptyPhoneIsRefusedBeforeAnyRequest() throws Exception {
		typed("", PASSWORD);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		// No loading dialog was ever created, so the refusal happened before any request.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
