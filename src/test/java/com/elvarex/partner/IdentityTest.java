/*
 * Drives the real-name, certificate, personal-data and avatar screens end to end against the test
 * server and then reads that server's user JSON to check what was stored. The `Gallery` provider
 * stands in for the media store, and the `pickedRow`, `choose`, `answer` and `shootAndCrop`
 * helpers replay the gallery and camera round trips. Those helpers only work in order: first the
 * screen starts an activity for a result, then `answer` consumes that request and delivers the
 * result. Per-user state is set up through `as` or `loggedIn`, which fill `PreferenceUtils` the
 * way a login would.
 */
package com.elvarex.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.elvarex.partner.activity.BindingCertificateActivity;
import com.elvarex.partner.activity.BindingCertificateActivity2;
import com.elvarex.partner.activity.CalculatorActivity;
import com.elvarex.partner.activity.GetRealNameActivity;
import com.elvarex.partner.activity.PartnerActivity;
import com.elvarex.partner.activity.PersonEmailActivity;
import com.elvarex.partner.activity.PersonInfosActivity;
import com.elvarex.partner.activity.PersonInstructActivity;
import com.elvarex.partner.activity.PersonNicknameActivity;
import com.elvarex.partner.activity.SettingsActivity;
import com.elvarex.partner.utils.PreferenceUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/** Real name, qualification certificates, personal data and avatar, through the settings screens. */
public class IdentityTest extends AppTest {

	/** The MediaStore: every picked row points at one picture file; a scanned camera file gets a row. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, so it carries over between tests; `pickedRow` sets it to a real file, and the
		 * avatar test sets it to null to model a row without a file path.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Every provider call, whatever its method, answers with row 8 of the external images
		 * table in `EXTRA_STREAM`.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8"));
			return out;
		}

		/**
		 * Returns exactly one row holding `path`; because `MatrixCursor.addRow` rejects a row
		 * whose length differs from the column count, callers must ask for a one-column
		 * projection.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { path });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A mounted SD card without an earlier avatar, and the media provider. */
	@Before
	public void device() {
		// Removing any avatar left by an earlier test lets `waitUntil(saved.exists())` prove that
		// a new file was written.
		new File(Environment.getExternalStorageDirectory(), "parter/headImage/avatar1_face.png").delete();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registered under `MediaStore.AUTHORITY`, so the screens' queries on media URIs reach
		// `Gallery` instead of a real media store.
		Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
	}

	/**
	 * Marks the guide as seen and the user as logged in, taking the id from the seeded server
	 * user, so a screen can be built directly for any phone without the login flow.
	 */
	private void as(String phone) {
		PreferenceUtils.setFirstIn(true);
		PreferenceUtils.setLoginStatus(true);
		PreferenceUtils.setID(server.user(phone).get("id").getAsInt());
		PreferenceUtils.setPhone(phone);
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Taps the photo view and picks "from the gallery" (0) or "take a photo" (1) in its dialog. */
	private static void choose(Activity a, int photoView, int item) {
		a.findViewById(photoView).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Answers the screen's last startActivityForResult as the other app would. */
	private static Intent answer(Activity a, Intent result) {
		// `getNextStartedActivityForResult` removes the request from the queue, so two calls in a
		// row answer two successive requests, such as capture and then crop.
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, result);
		return request;
	}

	/** A picture in the gallery, picked: a MediaStore row whose DATA is its file. */
	private static Intent pickedRow() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/card.png");
		file.getParentFile().mkdirs();
		// 640 pixels wide, so the 200-pixel-wide upload checked in the first test cannot be this
		// file sent unchanged.
		Bitmap picture = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Makes the next `query` return this file's path as the row's data column.
		Gallery.path = file.getPath();
		return new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"));
	}

	/** The camera has written its file; the crop screen then answers with the cropped bitmap in "data". */
	private static void shootAndCrop(Activity a, int photoView) {
		choose(a, photoView, 1);
		// The camera answer carries no data: the screen is expected to move straight on to
		// starting the crop request, which the next line answers.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answer(a, null).getAction());
		Bitmap cropped = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		assertEquals("com.android.camera.action.CROP", answer(a, new Intent().putExtra("data", cropped)).getAction());
	}

	@Test
	public void unverifiedUserSubmitsRealNameWithBothPhotos() throws Exception {
		as("13800000004");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		final GetRealNameActivity real = open(settings, R.id.rl_get_real_name, GetRealNameActivity.class);
		waitUntil(() -> shown(real, R.id.sv_add_real_name));
		type(real, R.id.et_real_name, "赵小云");
		// An 18-character number ending in `X`, accepted by the format check that refuses the
		// 16-digit number in the next test.
		type(real, R.id.et_card_num, "11010119950505123X");
		choose(real, R.id.id_card_photo_front, 0);
		// The front comes from the gallery and the back from the camera, so both pick paths feed
		// the same submission.
		answer(real, pickedRow());
		shootAndCrop(real, R.id.id_card_photo_back);
		real.findViewById(R.id.bt_commit_real_name).performClick();
		toast("认证信息已提交，请耐心等待审核");
		assertTrue(real.isFinishing());
		JsonObject user = server.user("13800000004");
		// `is_check_card` "1" marks a submitted review; the refused-input test checks it stays
		// "0".
		assertEquals("1", user.get("is_check_card").getAsString());
		assertEquals("赵小云", user.get("user_name").getAsString());
		assertEquals("11010119950505123X", user.get("card_number").getAsString());
		// The front upload is stored under the user's id; reading it back at width 200 shows the
		// app resized the 640-wide pick before sending it.
		URL front = new URL(server.url() + "/idcard" + user.get("id").getAsInt() + "_IDCardFront.png");
		assertEquals(200, ImageIO.read(front).getWidth());
	}

	@Test
	public void queryShowsEachReviewStateAndStoresOnlyApproval() throws Exception {
		as("13800000003");
		final GetRealNameActivity pending = Robolectric.buildActivity(GetRealNameActivity.class).setup().get();
		waitUntil(() -> shown(pending, R.id.sv_had_real_name));
		// The 18-digit stored number is shown as its first two and last two digits around 14
		// stars, and a pending review leaves the local real-name flag unset.
		assertTrue(texts(pending).contains("张小军\n身份证号\n44**************56\n审核状态\n正在审核"));
		assertFalse(PreferenceUtils.getRealName());
		// With a 15-digit number the mask still uses 14 stars: `440101881111345` becomes `44` + 14
		// stars + `45`, so the star count does not follow the length.
		server.user("13800000003").addProperty("card_number", "440101881111345");
		final GetRealNameActivity pending15 = Robolectric.buildActivity(GetRealNameActivity.class).setup().get();
		waitUntil(() -> shown(pending15, R.id.sv_had_real_name));
		assertEquals("44**************45", text(pending15, R.id.tv_card_num));

		as(PHONE);
		final GetRealNameActivity approved = Robolectric.buildActivity(GetRealNameActivity.class).setup().get();
		waitUntil(() -> shown(approved, R.id.sv_had_real_name));
		assertEquals("审核通过", text(approved, R.id.tv_auditing_statu));
		// Only an approved review stores the flag and the name locally, and certificate and card
		// binding rely on them.
		assertTrue(PreferenceUtils.getRealName());
		assertEquals("王小明", PreferenceUtils.getName());

		as("13800000002");
		final GetRealNameActivity rejected = Robolectric.buildActivity(GetRealNameActivity.class).setup().get();
		waitUntil(() -> shown(rejected, R.id.sv_add_real_name));
		// A rejected review is announced by toast and reopens the entry form in place of the
		// status view.
		assertEquals("审核未通过，请重新认证", ShadowToast.getTextOfLatestToast());
		assertFalse(shown(rejected, R.id.sv_had_real_name));
		assertFalse(PreferenceUtils.getRealName());
	}

	@Test
	public void incompleteFormOrBadIdNumberIsRefusedBeforeSending() throws Exception {
		as("13800000004");
		final GetRealNameActivity real = Robolectric.buildActivity(GetRealNameActivity.class).setup().get();
		waitUntil(() -> shown(real, R.id.sv_add_real_name));
		type(real, R.id.et_real_name, "赵小云");
		// Only the front photo is given, so the submit is refused for missing information before
		// any format check is reached.
		type(real, R.id.et_card_num, "110101199505051234");
		shootAndCrop(real, R.id.id_card_photo_front);
		real.findViewById(R.id.bt_commit_real_name).performClick();
		assertEquals("请将信息补充完整", ShadowToast.getTextOfLatestToast());
		choose(real, R.id.id_card_photo_back, 0);
		answer(real, pickedRow());
		// 16 digits, which the format check refuses even with both photos present.
		type(real, R.id.et_card_num, "1101011995050512");
		real.findViewById(R.id.bt_commit_real_name).performClick();
		assertEquals("身份证号码格式有误", ShadowToast.getTextOfLatestToast());
		assertFalse(real.isFinishing());
		// Neither refusal reached the server: the review flag is unchanged.
		assertEquals("0", server.user("13800000004").get("is_check_card").getAsString());
	}

	@Test
	public void approvedUserBindsSecondCertificateAndAddIsHidden() throws Exception {
		loggedIn();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		GetRealNameActivity real = open(settings, R.id.rl_get_real_name, GetRealNameActivity.class);
		// Opening the real-name screen is what stores the approved flag that the certificate list
		// requires.
		waitUntil(() -> PreferenceUtils.getRealName());
		real.finish();
		final BindingCertificateActivity list = open(settings, R.id.rl_binding_certificate, BindingCertificateActivity.class);
		// The seeded user already has one certificate, so the list, not the empty view, is shown.
		waitUntil(() -> shown(list, R.id.lv_certi) && texts(list).contains("F0123456"));
		BindingCertificateActivity2 add = open(list, R.id.bt_add_certi, BindingCertificateActivity2.class);
		assertEquals("王小明", text(add, R.id.tv_certi_name));
		add.findViewById(R.id.tv_certi_type).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Picking dialog item 0 shows this type label, and the server stores it as `quali_type`
		// "1", as the last assertion checks.
		assertEquals("期货从业资格证", text(add, R.id.tv_certi_type));
		type(add, R.id.et_certificate_num, "S9876543");
		choose(add, R.id.certificate_photo_front, 0);
		answer(add, pickedRow());
		add.findViewById(R.id.bt_update_certificate).performClick();
		toast("资格证绑定成功");
		final BindingCertificateActivity listed = next(add, BindingCertificateActivity.class);
		waitUntil(() -> texts(listed).contains("S9876543"));
		assertTrue(texts(listed).contains("证券从业资格证\nF0123456\n期货从业资格证\nS9876543"));
		// With two certificates bound the add button is hidden.
		assertFalse(shown(listed, R.id.bt_add_certi));
		JsonArray qualis = server.user(PHONE).getAsJsonArray("qualis");
		assertEquals(2, qualis.size());
		assertEquals("1", qualis.get(1).getAsJsonObject().get("quali_type").getAsString());
	}

	@Test
	public void certificatesNeedRealNameTypeNumberAndServerApproval() throws Exception {
		as("13800000004");
		BindingCertificateActivity refused = Robolectric.buildActivity(BindingCertificateActivity.class).setup().get();
		// A user with no real name is sent back at once; no loading dialog exists, so no request
		// was made.
		assertEquals("请先进行实名认证", ShadowToast.getTextOfLatestToast());
		assertTrue(refused.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());

		// A flag left set while the server's review is still pending.
		as("13800000003");
		PreferenceUtils.setRealName(true);
		final BindingCertificateActivity list = Robolectric.buildActivity(BindingCertificateActivity.class).setup().get();
		// The local flag lets the list open, and the server, with nothing bound, makes it show the
		// empty text.
		waitUntil(() -> shown(list, R.id.tv_no_certi));
		assertTrue(text(list, R.id.tv_no_certi).contains("未绑定"));
		BindingCertificateActivity2 add = open(list, R.id.bt_add_certi, BindingCertificateActivity2.class);
		type(add, R.id.et_certificate_num, "S9876543");
		add.findViewById(R.id.bt_update_certificate).performClick();
		// A number without a type is refused locally.
		assertEquals("请将信息补充完整", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.tv_certi_type).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Requests are redirected to a loopback address that refuses connections, so the submit
		// fails to connect.
		System.setProperty("xutils.redirect", "http://127.0.0.1:1");
		add.findViewById(R.id.bt_update_certificate).performClick();
		toast("联网失败，请稍后再试。。");
		// The loading dialog must be dismissed on a network failure, not left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		System.setProperty("xutils.redirect", server.url());
		add.findViewById(R.id.bt_update_certificate).performClick();
		// The local check passes, but the server refuses because the review is only pending; the
		// screen then returns to settings and nothing is stored.
		toast("用户还未实名认证");
		next(add, SettingsActivity.class);
		assertEquals(0, server.user("13800000003").getAsJsonArray("qualis").size());
	}

	/** Opens an editor from the data screen, types, saves, and follows back to the data screen. */
	private static PersonInfosActivity edit(PersonInfosActivity infos, int row, Class<? extends Activity> cls,
			String value) throws Exception {
		// Opens the editor, types into its single `et_info` field, saves with `ll_more`, and
		// returns the data screen that the save starts, so calls can be chained.
		Activity editor = open(infos, row, cls);
		type(editor, R.id.et_info, value);
		editor.findViewById(R.id.ll_more).performClick();
		return next(editor, PersonInfosActivity.class);
	}

	@Test
	public void personalDataIsEditedThroughEachEditor() throws Exception {
		loggedIn();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		final PersonInfosActivity first = open(settings, R.id.rl_person_info, PersonInfosActivity.class);
		// The introduction arrives from the server, so this waits for it before editing.
		waitUntil(() -> "专注期货配资五年".equals(text(first, R.id.tv_person_introduction)));
		// Each edit returns a fresh data screen, and the next edit starts from that one.
		PersonInfosActivity infos = edit(first, R.id.tr_email, PersonEmailActivity.class, "wang.x@mail.cn");
		infos = edit(infos, R.id.tr_nickname, PersonNicknameActivity.class, "王者_01");
		infos = edit(infos, R.id.tr_introduction, PersonInstructActivity.class, "十年期货经验");
		assertEquals("王者_01", text(infos, R.id.tv_person_nickname));
		assertEquals("wang.x@mail.cn", text(infos, R.id.tv_person_email));
		assertEquals("十年期货经验", text(infos, R.id.tv_person_introduction));
		JsonObject user = server.user(PHONE);
		assertEquals("王者_01", user.get("nick_name").getAsString());
		assertEquals("wang.x@mail.cn", user.get("email").getAsString());
		assertEquals("十年期货经验", user.get("introduction").getAsString());
	}

	private static String saved(Class<? extends Activity> cls, String value) {
		Activity editor = Robolectric.buildActivity(cls).setup().get();
		type(editor, R.id.et_info, value);
		editor.findViewById(R.id.ll_more).performClick();
		// The latest toast after saving, which for these inputs is the editor's refusal message.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void editorsRefuseValuesAgainstTheirRulesAndEmptyFieldsShowUnfilled() throws Exception {
		as("13800000002");
		PreferenceUtils.setEmail("old@mail.example");
		PersonInfosActivity infos = Robolectric.buildActivity(PersonInfosActivity.class).setup().get();
		// The data screen syncs preferences from the server, whose email is empty, so the stale
		// local email is cleared.
		waitUntil(() -> PreferenceUtils.getEmail().length() == 0);
		// A second screen built after the sync shows the server's values, with empty fields shown
		// as the "unfilled" label.
		infos = Robolectric.buildActivity(PersonInfosActivity.class).setup().get();
		assertEquals("小李", text(infos, R.id.tv_person_nickname));
		assertEquals("未填写", text(infos, R.id.tv_person_email));
		assertEquals("未填写", text(infos, R.id.tv_person_introduction));

		for (String nick : new String[] { "ab", "ab_", "1ab" }) {
			// Each of these three nicknames is refused with the format message; the nickname is
			// passed as the assertion message so a failing case is named.
			assertEquals(nick, "您输入的格式有误", saved(PersonNicknameActivity.class, nick));
		}
		// An address whose domain has no dot is refused.
		assertEquals("您输入的格式有误", saved(PersonEmailActivity.class, "li@mail"));
		// Whitespace only counts as empty.
		assertEquals("输入内容不能为空", saved(PersonInstructActivity.class, "   "));
		JsonObject user = server.user("13800000002");
		assertEquals("小李", user.get("nick_name").getAsString());
		// None of the refused values reached the server.
		assertEquals("", user.get("email").getAsString());
		assertEquals("", user.get("introduction").getAsString());
	}

	@Test
	public void avatarPickWithoutPathOrCropWithoutPictureChangesNothing() throws Exception {
		loggedIn();
		PersonInfosActivity infos = Robolectric.buildActivity(PersonInfosActivity.class).setup().get();
		// The picked row then has no file path, so the screen cannot load the picture.
		Gallery.path = null;
		choose(infos, R.id.iv_head_image, 0);
		answer(infos, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		assertEquals("图片获取失败", ShadowToast.getTextOfLatestToast());
		choose(infos, R.id.iv_head_image, 1);
		// The capture result comes back with no intent at all.
		answer(infos, null);
		// The crop result carries no `data` bitmap, so nothing is uploaded.
		answer(infos, new Intent().putExtra("other", 1));
		// The avatar stays empty after both failed paths.
		assertEquals("", server.user(PHONE).get("user_avatar").getAsString());
	}

	@Test
	public void croppedAvatarIsUploadedSavedAndShownNextTime() throws Exception {
		loggedIn();
		PartnerActivity home = Robolectric.buildActivity(PartnerActivity.class).setup().get();
		SettingsActivity settings = open(home, R.id.rel12, SettingsActivity.class);
		final PersonInfosActivity infos = open(settings, R.id.rl_person_info, PersonInfosActivity.class);
		// The cropped bitmap is 320x320, while screens later show an 80x80 thumbnail.
		shootAndCrop(infos, R.id.iv_head_image);
		final File saved = new File(Environment.getExternalStorageDirectory(), "parter/headImage/avatar1_face.png");
		// The file is written asynchronously, so the test waits for it.
		waitUntil(() -> saved.exists());
		assertTrue(server.user(PHONE).get("user_avatar").getAsString().endsWith("/upload/avatar1_face.png"));

		final PartnerActivity again = Robolectric.buildActivity(PartnerActivity.class).setup().get();
		// A fresh home screen reloads the user, whose avatar URL now points to the upload.
		waitUntil(() -> PartnerApplication.USER.user.user_avatar.endsWith("avatar1_face.png"));
		CalculatorActivity calculator = open(again, R.id.rel05, CalculatorActivity.class);
		// Both the calculator and the data screen must load the saved thumbnail.
		assertAvatar((ImageView) calculator.findViewById(R.id.iv_caculate_me));
		PersonInfosActivity shown = open(open(again, R.id.rel12, SettingsActivity.class), R.id.rl_person_info,
				PersonInfosActivity.class);
		assertAvatar((ImageView) shown.findViewById(R.id.iv_head_image));
	}

	/** The saved 80x80 thumbnail, not the layout's 32x32 placeholder. */
	private static void assertAvatar(ImageView view) {
		// The cast fails if the view holds anything other than a `BitmapDrawable`.
		Bitmap bm = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(80, bm.getWidth());
		assertEquals(80, bm.getHeight());
	}
}
