/*
 * Covers the money screens against the test server's seeded user: balance and points,
 * bank-transfer recharge, recharge and withdraw records, SMS-confirmed withdrawals and card
 * binding. The tests check both what the screens show and the server's user JSON afterwards. Rows
 * are compared as `texts` strings, where every non-empty `TextView` in depth-first order adds its
 * text and a newline. Many screens load asynchronously, so the tests wait on `list`, `loaded` or
 * `waitUntil` before reading. Card pickers open as dialogs when a field gains focus, which
 * `pickCard` relies on.
 */
package com.elvarex.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elvarex.partner.activity.BankTellUsActivity;
import com.elvarex.partner.activity.BankTransferActivity;
import com.elvarex.partner.activity.BindingCardActivity;
import com.elvarex.partner.activity.BindingCardActivity2;
import com.elvarex.partner.activity.MyAccountActivity;
import com.elvarex.partner.activity.PartnerActivity;
import com.elvarex.partner.activity.RechargeActivity;
import com.elvarex.partner.activity.RechargeRecordActivity;
import com.elvarex.partner.activity.SettingsActivity;
import com.elvarex.partner.activity.WithdrawActivity2;
import com.elvarex.partner.activity.WithdrawRecordActivity;
import com.elvarex.partner.utils.PreferenceUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class MoneyTest extends AppTest {

	/**
	 * A user with no records and no cards whose real name the server has not approved.
	 */
	private static final String REJECTED = "13800000002";

	@Test
	public void myAccountShowsBalanceAndPointsAndLeadsToRechargeAndWithdraw() throws Exception {
		loggedIn();
		PartnerActivity home = Robolectric.buildActivity(PartnerActivity.class).setup().get();
		home.findViewById(R.id.rel01).performClick();
		final MyAccountActivity account = next(home, MyAccountActivity.class);
		waitUntil(() -> "50000.00".equals(text(account, R.id.tv_my_account_money)));
		assertEquals("200.00", text(account, R.id.tv_my_account_integral));
		account.findViewById(R.id.bt_my_account_recharge).performClick();
		next(account, RechargeActivity.class);
		MyAccountActivity again = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		again.findViewById(R.id.bt_my_account_withdraw).performClick();
		next(again, WithdrawActivity2.class);
	}

	@Test
	public void bankTransferRechargeIsListedAsUnderReview() throws Exception {
		loggedIn();
		RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		recharge.findViewById(R.id.ll_recharge_bank).performClick();
		BankTransferActivity transfer = next(recharge, BankTransferActivity.class);
		transfer.findViewById(R.id.bt_next).performClick();
		BankTellUsActivity tell = next(transfer, BankTellUsActivity.class);
		// The screen loads the user's cards behind a loading dialog, so `pickCard` must wait for
		// that load.
		loaded();
		type(tell, R.id.et_tell_us_money, "300");
		tell.findViewById(R.id.bt_tell_us).performClick();
		// An amount without a card and a voucher is refused locally.
		assertEquals("请将信息补充完整", ShadowToast.getTextOfLatestToast());
		pickCard(tell, R.id.et_set_bank);
		assertEquals("6216610100012345678", text(tell, R.id.et_set_bank));
		type(tell, R.id.et_tell_us_voucher, "20261220001");
		tell.findViewById(R.id.bt_tell_us).performClick();
		RechargeRecordActivity records = next(tell, RechargeRecordActivity.class);
		ListView lv = list(records, R.id.lv_withdraw_record);
		assertTrue(row(lv, 0).contains("300.00\n银行转账"));
		assertTrue(row(lv, 0).endsWith("审核中\n"));
		JsonArray all = server.user(PHONE).getAsJsonArray("recharges");
		// The seeded three recharges plus the new one; it is stored last, at index 3, yet listed
		// first on screen.
		assertEquals(4, all.size());
		assertEquals("20261220001", all.get(3).getAsJsonObject().get("recharge_id").getAsString());
	}

	@Test
	public void rechargeRecordsComeNewestFirstWithTheirStatusIcons() throws Exception {
		loggedIn();
		RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		recharge.findViewById(R.id.ll_more).performClick();
		RechargeRecordActivity records = next(recharge, RechargeRecordActivity.class);
		ListView lv = list(records, R.id.lv_withdraw_record);
		assertEquals(3, lv.getAdapter().getCount());
		// Expected order is newest first, each state paired with its icon.
		String[] orders = { "CZ202612011020450003", "CZ202610081415330002", "CZ202609150930120001" };
		String[] states = { "审核中", "拒绝", "已审核" };
		int[] icons = { R.drawable.record_wait_icon, R.drawable.record_fail_icon, R.drawable.record_succuss_icon };
		for (int i = 0; i < 3; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			assertTrue(texts(row).startsWith(orders[i]));
			assertTrue(texts(row).endsWith(states[i] + "\n"));
			ImageView iv = (ImageView) row.findViewById(R.id.iv_recharge_state);
			// `getCreatedFromResId` identifies which drawable resource the row set for its state.
			assertEquals(icons[i], shadowOf(iv.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void recordsOfAUserWithNoneShowTheEmptyLayout() throws Exception {
		as(REJECTED);
		for (Class<? extends Activity> cls : new Class[] { RechargeRecordActivity.class, WithdrawRecordActivity.class }) {
			final Activity records = Robolectric.buildActivity(cls).setup().get();
			waitUntil(() -> records.findViewById(R.id.rl_withdraw_no_record).getVisibility() == View.VISIBLE);
			// With no records the adapter is never set; the empty layout is shown instead.
			assertTrue(((ListView) records.findViewById(R.id.lv_withdraw_record)).getAdapter() == null);
		}
	}

	@Test
	public void withdrawWithTheSmsCodeLowersTheBalance() throws Exception {
		loggedIn();
		WithdrawActivity2 draw = withdraw();
		type(draw, R.id.et_withdraw_money, "1000");
		type(draw, R.id.et_withdraw_pw, "654321");
		// `lastCode` is the code the server issued when `withdraw()` asked for one.
		type(draw, R.id.et_withdraw_code, server.lastCode(PHONE));
		draw.findViewById(R.id.bt_withdraw_submit).performClick();
		next(draw, PartnerActivity.class);
		assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
		JsonObject user = server.user(PHONE);
		// The 1000 taken from 50000.00 leaves 49000.00, and a third withdraw record is added.
		assertEquals("49000.00", user.get("balance").getAsString());
		assertEquals(3, user.getAsJsonArray("draws").size());
	}

	@Test
	public void withdrawRefusalsShowTheirMessageAndTakeNothing() throws Exception {
		loggedIn();
		final WithdrawActivity2 draw = withdraw();
		type(draw, R.id.et_withdraw_money, "1000");
		draw.findViewById(R.id.bt_withdraw_submit).performClick();
		// An amount without a password is refused before any request.
		assertEquals("请将信息补充完整", ShadowToast.getTextOfLatestToast());
		type(draw, R.id.et_withdraw_code, server.lastCode(PHONE));
		// A wrong password, then an amount one cent above the 50000.00 balance; each case waits
		// for its own server message.
		String[][] cases = { { "1000", "111111", "提现密码错误" }, { "50000.01", "654321", "账户余额不足" } };
		for (final String[] c : cases) {
			type(draw, R.id.et_withdraw_money, c[0]);
			type(draw, R.id.et_withdraw_pw, c[1]);
			draw.findViewById(R.id.bt_withdraw_submit).performClick();
			waitUntil(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
		}
		// Neither refusal changed the balance or left the screen.
		assertEquals("50000.00", server.user(PHONE).get("balance").getAsString());
		assertNull(shadowOf(draw).getNextStartedActivity());
	}

	@Test
	public void withdrawRecordsShowBankTailAmountStatusAndTime() throws Exception {
		loggedIn();
		WithdrawActivity2 draw = Robolectric.buildActivity(WithdrawActivity2.class).setup().get();
		draw.findViewById(R.id.ll_more).performClick();
		WithdrawRecordActivity records = next(draw, WithdrawRecordActivity.class);
		ListView lv = list(records, R.id.lv_withdraw_record);
		assertEquals(2, lv.getAdapter().getCount());
		// Each row shows the bank, the amount, the last four digits of the card, the time and the
		// status.
		assertEquals("中国银行\n1000.00\n尾号：5678\n2026-10-20 16:02:11\n已审核\n", row(lv, 0));
		assertEquals("中国银行\n800.00\n尾号：5678\n2026-12-10 11:45:00\n审核中\n", row(lv, 1));
	}

	@Test
	public void bindCardFromSettingsAddsItToTheList() throws Exception {
		SettingsActivity settings = open(home(PHONE, "小王"), R.id.rel12, SettingsActivity.class);
		settings.findViewById(R.id.rl_binding_card).performClick();
		BindingCardActivity cards = next(settings, BindingCardActivity.class);
		assertEquals("中国银行\n尾号: 5678\n", row(list(cards, R.id.lv_card), 0));
		cards.findViewById(R.id.bt_add_card).performClick();
		BindingCardActivity2 add = next(cards, BindingCardActivity2.class);
		assertEquals("王小明", text(add, R.id.et_card_name));
		// This user already has a card, and the password row is hidden; for the user with no card
		// it is shown.
		assertEquals(View.GONE, add.findViewById(R.id.tr_password).getVisibility());
		add.findViewById(R.id.tv_card_bank).performClick();
		// Dialog item 7 gives this bank label.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
		assertEquals("招商银行", text(add, R.id.tv_card_bank));
		add.findViewById(R.id.tv_card_address).performClick();
		AlertDialog region = ShadowAlertDialog.getLatestAlertDialog();
		// Each picker is moved one step so that its listener updates the lists below it; the sure
		// button then writes the three-level region.
		turn((NumberPicker) region.findViewById(R.id.province), 1);
		turn((NumberPicker) region.findViewById(R.id.city), 1);
		region.findViewById(R.id.btn_sure).performClick();
		assertEquals("浙江省 宁波市 海曙区", text(add, R.id.tv_card_address));
		type(add, R.id.et_card_num, "62258800000012345");
		add.findViewById(R.id.bt_commit_card).performClick();
		// A 17-digit number is refused, and the 16-digit number that follows is accepted.
		assertEquals("银行卡格式不对，请重新输入", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_card_num, "6225880000001234");
		add.findViewById(R.id.bt_commit_card).performClick();
		BindingCardActivity after = next(add, BindingCardActivity.class);
		assertEquals("银行卡绑定成功", ShadowToast.getTextOfLatestToast());
		// The new card is appended as the second row and stored with the chosen region and the
		// real name.
		assertEquals("招商银行\n尾号: 1234\n", row(list(after, R.id.lv_card), 1));
		JsonObject card = server.user(PHONE).getAsJsonArray("cards").get(1).getAsJsonObject();
		assertEquals("浙江省 宁波市 海曙区", card.get("bank_branch_name").getAsString());
		assertEquals("王小明", card.get("account_name").getAsString());
	}

	@Test
	public void bindCardNeedsAnApprovedRealName() throws Exception {
		home(PHONE, "小王"); // the approved user signed in before on this device
		SettingsActivity settings = open(home(REJECTED, "小李"), R.id.rel12, SettingsActivity.class);
		settings.findViewById(R.id.rl_binding_card).performClick();
		BindingCardActivity cards = next(settings, BindingCardActivity.class);
		assertEquals("请先进行实名认证", ShadowToast.getTextOfLatestToast());
		assertTrue(cards.isFinishing());
		// A submitted real name leaves the flag set while the server has not approved it.
		PreferenceUtils.setRealName(true);
		// With the flag set the list opens, and with no cards it shows the empty text.
		cards = Robolectric.buildActivity(BindingCardActivity.class).setup().get();
		final TextView none = (TextView) cards.findViewById(R.id.tv_no_card);
		waitUntil(() -> none.getVisibility() == View.VISIBLE);
		cards.findViewById(R.id.bt_add_card).performClick();
		BindingCardActivity2 add = next(cards, BindingCardActivity2.class);
		assertEquals(View.VISIBLE, add.findViewById(R.id.tr_password).getVisibility());
		assertEquals("李小红", text(add, R.id.et_card_name)); // this user's own name, not the last user's
		add.findViewById(R.id.tv_card_bank).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		add.findViewById(R.id.tv_card_address).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_sure).performClick();
		type(add, R.id.et_card_num, "6216610100099998888");
		type(add, R.id.et_card_password, "112233");
		add.findViewById(R.id.bt_commit_card).performClick();
		// The server refuses the unapproved user, the screen returns to settings, and no card is
		// stored.
		next(add, SettingsActivity.class);
		assertEquals("用户还未实名认证", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.user(REJECTED).getAsJsonArray("cards").size());
	}

	@Test
	public void cardPickersSurviveAFailedQueryAndShortNumbers() throws Exception {
		loggedIn();
		PreferenceUtils.setRealName(true);
		// Card loads fail to connect; both screens must still finish loading without crashing.
		System.setProperty("xutils.redirect", "http://127.0.0.1:1");
		Robolectric.buildActivity(BindingCardActivity.class).setup();
		loaded();
		BankTellUsActivity tell = Robolectric.buildActivity(BankTellUsActivity.class).setup().get();
		loaded();
		tell.findViewById(R.id.et_set_bank).requestFocus();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// After a failed load the picker shows its no-card layout.
		assertEquals(View.VISIBLE, picker.findViewById(R.id.rl_dialog_no_card).getVisibility());
		System.setProperty("xutils.redirect", server.url());
		// A three-digit card number is shown as the failure text in both the card list and the
		// picker, with no crash.
		server.user(PHONE).getAsJsonArray("cards").get(0).getAsJsonObject().addProperty("card_number", "678");
		BindingCardActivity cards = Robolectric.buildActivity(BindingCardActivity.class).setup().get();
		assertEquals("查询失败\n尾号: 查询失败\n", row(list(cards, R.id.lv_card), 0));
		tell = Robolectric.buildActivity(BankTellUsActivity.class).setup().get();
		loaded();
		tell.findViewById(R.id.et_set_bank).requestFocus();
		picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("查询失败\n尾号: 查询失败\n", row((ListView) picker.findViewById(R.id.lv_dialog_selct_card), 0));
	}

	/**
	 * Logs in as `phone` through preferences alone, without the login screen.
	 */
	private void as(String phone) {
		PreferenceUtils.setFirstIn(true);
		PreferenceUtils.setLoginStatus(true);
		PreferenceUtils.setID(server.user(phone).get("id").getAsInt());
		PreferenceUtils.setPhone(phone);
	}

	/** Opens the withdraw screen, waits for balance and cards, picks the card and asks for a code. */
	private WithdrawActivity2 withdraw() throws Exception {
		final WithdrawActivity2 draw = Robolectric.buildActivity(WithdrawActivity2.class).setup().get();
		// The phone is masked to its first three and last three digits around five stars.
		assertEquals("138*****001", text(draw, R.id.tv_withdraw_phone));
		waitUntil(() -> "50000.00".equals(text(draw, R.id.tv_withdraw_money)));
		// The screen shows nothing when its cards arrive: wait for the list the picker reads.
		waitUntil(() -> ReflectionHelpers.getField(draw, "cardList") != null);
		pickCard(draw, R.id.et_withdraw_card);
		assertEquals("6216610100012345678", text(draw, R.id.et_withdraw_card));
		Button code = (Button) draw.findViewById(R.id.bt_withdraw_get_sms_code);
		code.performClick();
		// The button is disabled while the code is sent, and then shows a countdown ending with
		// the retry text.
		assertFalse(code.isEnabled());
		waitUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(code.getText().toString().endsWith("s后重试"));
		return draw;
	}

	/** Waits for the latest loading dialog to close. */
	private static void loaded() throws Exception {
		// Only the latest dialog is checked, so this must run after the loading dialog has been
		// created.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static void pickCard(Activity activity, int field) {
		// Focusing the field is what opens the card picker dialog; row 0 is then clicked.
		activity.findViewById(field).requestFocus();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((ListView) dialog.findViewById(R.id.lv_dialog_selct_card)).performItemClick(null, 0, 0);
	}

	/** Turns the picker to a value as a scroll would, telling its listener. */
	private static void turn(NumberPicker picker, int value) {
		// Calls `NumberPicker`'s private `setValueInternal` with notify set to true, so
		// `onValueChange` fires; the public `setValue` does not notify the listener.
		ReflectionHelpers.callInstanceMethod(picker, "setValueInternal", ClassParameter.from(int.class, value),
				ClassParameter.from(boolean.class, true));
	}

	private static ListView list(Activity activity, int id) throws Exception {
		final ListView lv = (ListView) activity.findViewById(id);
		// The adapter is set only after the records arrive, so this waits for it.
		waitUntil(() -> lv.getAdapter() != null);
		return lv;
	}

	private static String row(ListView lv, int i) {
		// Builds a new row view with no recycled view, so the text reflects only the adapter's
		// data for position `i`.
		return texts(lv.getAdapter().getView(i, null, lv));
	}

	private static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		// Visibility is not checked, so hidden `TextView`s with text are included, and `EditText`s
		// and `Button`s count as `TextView`s.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

}
