/*
 * Runs the update check, registration and password flows end to end against a local PartnerServer,
 * starting each from its first screen. Screens are chained through the next helper, which follows
 * the activity the current one started, and server replies arrive asynchronously, so waits go
 * through waitUntil, toast or dialogTitled. The server records users, SMS texts and codes, so
 * tests read codes from it with lastCode and check stored hashes with MD5. newerVersionAnnounced
 * swaps in a server whose upgrade entry is newer than the app, so it must run before the screen
 * that queries for updates.
 */
package com.elvarex.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.elvarex.partner.activity.AboutPartnerActivity;
import com.elvarex.partner.activity.CaptureActivity;
import com.elvarex.partner.activity.ContactUsActivity;
import com.elvarex.partner.activity.FastRegisterActivity;
import com.elvarex.partner.activity.FindPasswordActivity;
import com.elvarex.partner.activity.LoginActivity;
import com.elvarex.partner.activity.LookAtUsActivity;
import com.elvarex.partner.activity.PartnerActivity;
import com.elvarex.partner.activity.ResetAllPwdActivity;
import com.elvarex.partner.activity.ResetWithdrawPwdActivity;
import com.elvarex.partner.activity.SettingsActivity;
import com.elvarex.partner.utils.ACache;
import com.elvarex.partner.utils.MD5;
import com.elvarex.partner.utils.PreferenceUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.PartnerServer;

/** Update, register (typed or scanned invitation code) and the password jobs, from their first screen. */
public class EntryJobsTest extends AppTest {

	/**
	 * No seeded user has this phone: the refusal test expects server.user to return null for it.
	 */
	private static final String NEW_PHONE = "13900000009";

	/** Replaces the seeded stand-in by one announcing version 13 (the manifest has 12). */
	private void newerVersionAnnounced() throws Exception {
		// The seed is parsed again from disk so that only version_code differs from the usual
		// data.
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		seed.getAsJsonObject("upgrade").addProperty("version_code", 13);
		// The old server is stopped before the new one starts, and the redirect property is reset
		// because the new server's url may differ.
		server.stop();
		server = PartnerServer.start(new ByteArrayInputStream(seed.toString().getBytes(StandardCharsets.UTF_8)));
		System.setProperty("xutils.redirect", server.url());
	}

	/**
	 * The update dialog is shown only after an asynchronous query, so this polls until the latest
	 * dialog is showing and carries the expected title.
	 */
	private static AlertDialog dialogTitled(String title) throws Exception {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static LoginActivity login() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * Fills in and submits the login form; the next call fails unless the home screen is started,
	 * so a wrong password fails the test here.
	 */
	private static PartnerActivity logsIn(LoginActivity login, String phone, String password) throws Exception {
		type(login, R.id.login_tel, phone);
		type(login, R.id.login_password, password);
		login.findViewById(R.id.login_btn).performClick();
		return next(login, PartnerActivity.class);
	}

	/** From a screen showing find_password: gets the SMS code for the phone typed there, and types it. */
	private String smsCode(Activity find) throws Exception {
		// Requests an SMS code for the phone in findpassword_tel and waits for the confirming
		// toast.
		find.findViewById(R.id.time_tv).performClick();
		toast("验证码已发送");
		// The code is not stored in the app's local cache, so the test must read it from the
		// server's SMS record.
		assertNull(ACache.get(find).getAsString("phone_code"));
		String code = server.lastCode(text(find, R.id.findpassword_tel));
		type(find, R.id.findpassword_security, code);
		return code;
	}

	/**
	 * The login state must be set before SettingsActivity is built, because the flows it opens run
	 * as that user.
	 */
	private ResetAllPwdActivity resetAllFromSettings() throws Exception {
		loggedIn();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.rl_change_pwd).performClick();
		return next(settings, ResetAllPwdActivity.class);
	}

	@Test
	public void launchOffersNewerVersionWhoseDownloadFailsThePackageCheck() throws Exception {
		// With the first-in flag set, MainActivity runs the update query on launch.
		newerVersionAnnounced();
		PreferenceUtils.setFirstIn(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = dialogTitled("发现新版本");
		assertEquals("1. 优化配资开户流程\n2. 修复已知问题", shadowOf(dialog).getMessage().toString());
		// Accepting starts the download in place: the progress views fill to 100% of the 0.05 M
		// package, then the package check fails.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast("安装包校验失败");
		assertEquals(View.VISIBLE, main.findViewById(R.id.pb_upadate).getVisibility());
		assertEquals("100%", text(main, R.id.tv_percent));
		assertEquals("0.05/0.05M", text(main, R.id.tv_progress));
		// After the failed check, no package is left in storage and no install screen is started.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Parter/Toparter.apk").exists());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void launchGoesOnToLoginOnLaterOrWhenTheDownloadOrTheQueryFails() throws Exception {
		newerVersionAnnounced();
		PreferenceUtils.setFirstIn(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Three exits lead to login: declining the update, a download that cannot reach the
		// server, and an update query that fails.
		dialogTitled("发现新版本").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		next(main, LoginActivity.class);

		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog update = dialogTitled("发现新版本");
		// Stopping the server before accepting makes the download fail, and the app still moves on
		// to login.
		server.stop();
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		next(main, LoginActivity.class);

		// The server stays stopped from the step above, so this third launch fails at the version
		// query itself.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		toast("查询新版本失败");
		next(main, LoginActivity.class);
	}

	@Test
	public void aboutChecksForUpdatesAndLeadsToFollowAndContactUs() throws Exception {
		loggedIn();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.rl_about_parter).performClick();
		AboutPartnerActivity about = next(settings, AboutPartnerActivity.class);
		about.findViewById(R.id.rl_check_update).performClick();
		// The seeded version is not newer than the app, so the first check finds nothing.
		toast("未发现新版本");

		newerVersionAnnounced();
		about.findViewById(R.id.rl_check_update).performClick();
		dialogTitled("发现新版本").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The install intent is started only after the download completes, so the test waits for
		// an ACTION_VIEW intent.
		waitUntil(() -> {
			Intent install = shadowOf(about).peekNextStartedActivity();
			return install != null && Intent.ACTION_VIEW.equals(install.getAction());
		});
		Intent install = shadowOf(about).getNextStartedActivity();
		File apk = new File(Environment.getExternalStorageDirectory(), "Partner.apk");
		assertEquals("file://" + apk.getAbsolutePath(), install.getData().toString());
		// The downloaded package here is Partner.apk, 48 × 1024 = 49152 bytes, pointed to by a
		// file uri in the install intent.
		assertEquals(48 * 1024, apk.length());

		about.findViewById(R.id.rl_focus_us).performClick();
		next(about, LookAtUsActivity.class);
		about.findViewById(R.id.rl_contact_us).performClick();
		ContactUsActivity contact = next(about, ContactUsActivity.class);
		contact.findViewById(R.id.iv_contact_us_phone).performClick();
		// The call confirmation uses a custom layout, so its message and buttons are found by id
		// rather than through AlertDialog's own views.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals("您确定拨打该电话吗？", ((TextView) ask.findViewById(R.id.tv_message)).getText().toString());
		ask.findViewById(R.id.rl_sure).performClick();
		Intent call = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getData().toString());
	}

	@Test
	public void fastRegisterWithInvitationCodeSendsPasswordThatLogsIn() throws Exception {
		LoginActivity login = login();
		type(login, R.id.login_tel, NEW_PHONE);
		login.findViewById(R.id.login_register_tv).performClick();
		FastRegisterActivity register = next(login, FastRegisterActivity.class);
		// The phone typed on the login screen is carried into the registration form.
		assertEquals(NEW_PHONE, text(register, R.id.et_regist_tel));
		type(register, R.id.et_regist_invite_code, "518800000001");
		register.findViewById(R.id.bt_fast_regist).performClick();
		toast("注册成功，密码已短信至手机");
		LoginActivity again = next(register, LoginActivity.class);
		// The 12-digit invitation code resolves to the user with id 1, who becomes the new user's
		// inviter.
		assertEquals(1, server.user(NEW_PHONE).get("inviter_id").getAsInt());
		String password = server.lastCode(NEW_PHONE);
		// The generated password is sent by SMS: it is the last code for the phone and appears in
		// the last SMS text.
		assertTrue(server.lastSms(NEW_PHONE).contains(password));
		logsIn(again, NEW_PHONE, password);
	}

	@Test
	public void fastRegisterRefusesBadCodeLocallyAndUnknownCodeByServer() throws Exception {
		LoginActivity login = login();
		type(login, R.id.login_tel, NEW_PHONE);
		login.findViewById(R.id.login_register_tv).performClick();
		FastRegisterActivity register = next(login, FastRegisterActivity.class);
		// An 11-digit code fails the local format check, so the toast is already there without a
		// server round trip.
		type(register, R.id.et_regist_invite_code, "51880000001");
		register.findViewById(R.id.bt_fast_regist).performClick();
		assertEquals("邀请码格式有误", ShadowToast.getTextOfLatestToast());
		// A well-formed but unknown 12-digit code reaches the server, and its refusal arrives as a
		// later toast.
		type(register, R.id.et_regist_invite_code, "999999999999");
		register.findViewById(R.id.bt_fast_regist).performClick();
		toast("邀请码无效");
		// A refused code creates no user and starts no screen.
		assertNull(server.user(NEW_PHONE));
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void scannedInvitationCodeFillsTheCodeField() throws Exception {
		LoginActivity login = login();
		type(login, R.id.login_tel, NEW_PHONE);
		login.findViewById(R.id.login_register_tv).performClick();
		FastRegisterActivity register = next(login, FastRegisterActivity.class);
		register.findViewById(R.id.bt_fast_invite_code).performClick();
		// Scanning is started for a result, so the intent is kept to deliver the result back to
		// the same request.
		Intent scan = shadowOf(register).getNextStartedActivityForResult().intent;
		CaptureActivity capture = (CaptureActivity) start(scan);

		// Encodes the code as a 300 × 300 QR matrix, one module per pixel, for pasting into a
		// camera frame.
		BitMatrix qr = new QRCodeWriter().encode("518800000002", BarcodeFormat.QR_CODE, 300, 300);
		// An NV21 frame of 640 × 480 has a full-size luma plane followed by an interleaved chroma
		// plane of half that size, so 640 × 480 × 3 / 2 bytes.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		// 128 is neutral chroma, so the chroma plane leaves the frame gray and only luma carries
		// the image.
		java.util.Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				// The QR is centred: (640 − 300) / 2 = 170 across and (480 − 300) / 2 = 90 down;
				// dark modules get luma 0 and everything else 255.
				boolean dark = x >= 170 && x < 470 && y >= 90 && y < 390 && qr.get(x - 170, y - 90);
				nv21[y * 640 + x] = (byte) (dark ? 0 : 255);
			}
		}
		// The capture screen's camera field is read by reflection so that its preview callback can
		// be fed the frame.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		shadowOf(camera).invokePreviewCallback(nv21);
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// The scanner's result intent is passed back to the registration screen, which writes the
		// scanned code into the field.
		shadowOf(register).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		assertEquals("518800000002", text(register, R.id.et_regist_invite_code));
	}

	@Test
	public void forgotPasswordSetsNewPasswordThatLogsIn() throws Exception {
		LoginActivity login = login();
		login.findViewById(R.id.find_password).performClick();
		FindPasswordActivity find = next(login, FindPasswordActivity.class);
		type(find, R.id.findpassword_tel, PHONE);
		smsCode(find);
		type(find, R.id.regist_password, "abc2468");
		type(find, R.id.regist_password_again, "abc2468");
		find.findViewById(R.id.bt_next).performClick();
		toast("密码修改成功，请重新登录");
		// The server keeps the MD5 hash of the new password, not the plain text.
		assertEquals(MD5.getMD5Str("abc2468"), server.user(PHONE).get("password").getAsString());
		logsIn(next(find, LoginActivity.class), PHONE, "abc2468");
	}

	@Test
	public void forgotPasswordRefusesWrongCodeAndMismatchedPasswords() throws Exception {
		LoginActivity login = login();
		login.findViewById(R.id.find_password).performClick();
		FindPasswordActivity find = next(login, FindPasswordActivity.class);
		type(find, R.id.findpassword_tel, PHONE);
		String code = smsCode(find);
		type(find, R.id.regist_password, "abc2468");
		type(find, R.id.regist_password_again, "abc2469");
		find.findViewById(R.id.bt_next).performClick();
		// A mismatch is caught locally, before any request is sent.
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		type(find, R.id.regist_password_again, "abc2468");
		// Picks a six-digit code that is certain to differ from the real one.
		type(find, R.id.findpassword_security, code.equals("000000") ? "111111" : "000000");
		find.findViewById(R.id.bt_next).performClick();
		toast("验证码错误");
		// A wrong code leaves the seeded password hash unchanged and starts no screen.
		assertEquals(MD5.getMD5Str(PASSWORD), server.user(PHONE).get("password").getAsString());
		assertNull(shadowOf(find).getNextStartedActivity());
	}

	@Test
	public void changeLoginPasswordFromSettingsLogsOut() throws Exception {
		ResetAllPwdActivity all = resetAllFromSettings();
		all.findViewById(R.id.rl_reset_login_pwd).performClick();
		FindPasswordActivity find = next(all, FindPasswordActivity.class);
		// Coming from settings, the phone field is prefilled with the logged-in user's number.
		assertEquals(PHONE, text(find, R.id.findpassword_tel));
		smsCode(find);
		type(find, R.id.regist_password, "abc2468");
		type(find, R.id.regist_password_again, "abc2468");
		find.findViewById(R.id.bt_next).performClick();
		LoginActivity login = next(find, LoginActivity.class);
		// The login screen starts a new task and clears the old one, so back cannot return to the
		// logged-in screens, and the login status is cleared.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getIntent().getFlags());
		assertFalse(PreferenceUtils.getLoginStatus());
		assertEquals(MD5.getMD5Str("abc2468"), server.user(PHONE).get("password").getAsString());
	}

	@Test
	public void changeWithdrawPasswordWithSmsCodeReturnsToSettings() throws Exception {
		ResetAllPwdActivity all = resetAllFromSettings();
		all.findViewById(R.id.rl_reset_withdraw_pwd).performClick();
		FindPasswordActivity find = next(all, FindPasswordActivity.class);
		// This flow only verifies the SMS code, so the password fields are hidden.
		assertEquals(View.GONE, find.findViewById(R.id.ll_edit).getVisibility());
		type(find, R.id.findpassword_tel, PHONE);
		String code = smsCode(find);
		find.findViewById(R.id.bt_next).performClick();
		ResetWithdrawPwdActivity reset = next(find, ResetWithdrawPwdActivity.class);
		// The verified code travels to the next screen as the smscode extra rather than being
		// checked again by the user.
		assertEquals(code, reset.getIntent().getStringExtra("smscode"));
		type(reset, R.id.update_withdraw_pwd, "24680");
		type(reset, R.id.update_withdraw_pwd_again, "24680");
		reset.findViewById(R.id.bt_update_withdraw).performClick();
		// Five digits are refused locally; the withdraw password must be exactly six digits.
		assertEquals("请输入6位数字密码", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.update_withdraw_pwd, "246801");
		type(reset, R.id.update_withdraw_pwd_again, "246801");
		reset.findViewById(R.id.bt_update_withdraw).performClick();
		toast("修改成功");
		next(reset, SettingsActivity.class);
		// The withdraw password is stored as an MD5 hash under draw_password, separate from the
		// login password.
		assertEquals(MD5.getMD5Str("246801"), server.user(PHONE).get("draw_password").getAsString());
	}
}
