/*
 * Checks the home screen, settings, help pages and the confirm dialogs against the local server,
 * after a login set up by loggedIn. home waits for the index to load, opened clicks a view and
 * reports which activity it started without starting it, and page checks any information screen by
 * its title, its own text and its back row. HOME_IDS and HOME_TARGETS are parallel arrays, so the
 * entry at each index must name the screen its row opens. Dialog checks read the latest
 * AlertDialog, so a click must come before each read.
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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvarex.partner.activity.*;
import com.elvarex.partner.utils.PreferenceUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class HomeSettingsHelpTest extends AppTest {

	/**
	 * Each id pairs with the HOME_TARGETS class at the same index; the two arrays must keep equal
	 * length and order.
	 */
	private static final int[] HOME_IDS = { R.id.rel01, R.id.rel02, R.id.rel03, R.id.rel04, R.id.rel05, R.id.rel06,
			R.id.rel07, R.id.rel08, R.id.rel09, R.id.rel10, R.id.rel11, R.id.rel12, R.id.rl_home_page_parter };
	private static final Class<?>[] HOME_TARGETS = { MyAccountActivity.class, PeiziActivity2.class,
			PeiziActivity.class, Calculator2Activity.class, CalculatorActivity.class, PlanManageRecordActivity.class,
			WithdrawActivity.class, BBSActivity.class, HelpActivity.class, InstructionActivity.class,
			ClearAccountActivity.class, SettingsActivity.class, SubMyPartnerDetailFirstActivity.class };

	private PartnerActivity home() throws Exception {
		loggedIn();
		final PartnerActivity home = Robolectric.buildActivity(PartnerActivity.class).setup().get();
		// The account name stays empty until the index reply arrives, so waiting on it ensures the
		// rest of the index is filled.
		waitUntil(() -> !"".equals(text(home, R.id.account_name)));
		return home;
	}

	/** Clicks the view and returns the class of the screen it started, without starting it. */
	private static String opened(Activity from, View view) {
		view.performClick();
		// Pops the next started intent and returns its class name; null means the click started
		// nothing.
		Intent started = shadowOf(from).getNextStartedActivity();
		return started == null ? null : started.getComponent().getClassName();
	}

	private static void answer(int button) {
		// Clicks a button in the latest dialog and checks that the click dismissed it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(button).performClick();
		assertFalse(dialog.isShowing());
	}

	/** A screen with its header title, a line of its own text, and (when it has one) a working back. */
	private static void page(Activity page, String title, boolean back) {
		assertEquals(title, text(page, R.id.head_tv));
		// After removing the title and the back label, more than 20 characters must remain, so the
		// screen shows its own content and not just its header.
		assertTrue(texts(page).replace(title, "").replace("< 返回", "").trim().length() > 20);
		if (back) {
			page.findViewById(R.id.ll_back).performClick();
			assertTrue(page.isFinishing());
		} else {
			// Screens without a back row must not contain ll_back at all.
			assertNull(page.findViewById(R.id.ll_back));
		}
	}

	@Test
	public void homeShowsIndexAndOpensEveryEntry() throws Exception {
		PartnerActivity home = home();
		assertEquals("小王", text(home, R.id.account_name));
		// The index values come from the seeded server data for the logged-in user.
		assertEquals("等级：2", text(home, R.id.tv_parter_ranking));
		assertEquals("518800000001", text(home, R.id.invitation_tv));
		assertEquals("12680.50", text(home, R.id.tv_total_income));
		assertEquals("1320.00", text(home, R.id.tv_month_income));
		assertEquals("46.80", text(home, R.id.tv_day_income));
		assertEquals("2", text(home, R.id.tv_first_partner));
		assertEquals("1", text(home, R.id.tv_second_partner));
		for (int i = 0; i < HOME_IDS.length; i++) {
			// Every home entry must start its mapped screen; entries are checked by intent, so
			// their screens never run.
			assertEquals(HOME_TARGETS[i].getName(), opened(home, home.findViewById(HOME_IDS[i])));
		}
	}

	@Test
	public void homeShowsPhoneWithoutNickAndSurvivesFailedLoads() throws Exception {
		// With an empty nick name, the account name falls back to the phone number.
		server.user(PHONE).addProperty("nick_name", "");
		assertEquals(PHONE, text(home(), R.id.account_name));

		// An id the server does not know makes the index reply a refusal: totals keep their 0.00
		// default, yet the entries still open.
		PreferenceUtils.setID(999);
		PartnerActivity refused = Robolectric.buildActivity(PartnerActivity.class).setup().get();
		waitUntil(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0.00", text(refused, R.id.tv_total_income));
		assertEquals(SettingsActivity.class.getName(), opened(refused, refused.findViewById(R.id.rel12)));

		// Sends requests to a local port where the test expects no server, so loading fails with
		// the network toast, and the entries still work.
		System.setProperty("xutils.redirect", "http://127.0.0.1:1");
		PartnerActivity offline = Robolectric.buildActivity(PartnerActivity.class).setup().get();
		waitUntil(() -> "联网失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(HelpActivity.class.getName(), opened(offline, offline.findViewById(R.id.rel09)));
	}

	@Test
	public void settingsRowsOpenTheirScreensAndLogoutRoutesToLogin() throws Exception {
		SettingsActivity settings = open(home(), R.id.rel12, SettingsActivity.class);
		int[] rows = { R.id.rl_person_info, R.id.rl_change_pwd, R.id.rl_binding_card, R.id.rl_binding_certificate,
				R.id.rl_get_real_name, R.id.rl_comment_feedback, R.id.rl_about_parter };
		Class<?>[] targets = { PersonInfosActivity.class, ResetAllPwdActivity.class, BindingCardActivity.class,
				BindingCertificateActivity.class, GetRealNameActivity.class, FeedbackActivity.class,
				AboutPartnerActivity.class };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(targets[i].getName(), opened(settings, settings.findViewById(rows[i])));
		}
		settings.findViewById(R.id.logout_btn).performClick();
		Intent login = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Logout starts login in a new, cleared task, finishes settings and clears the login
		// status.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
		assertTrue(settings.isFinishing());
		assertFalse(PreferenceUtils.getLoginStatus());
		// A fresh launch after logout goes straight to the login screen.
		next(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class);
	}

	@Test
	public void helpTabsOpenTheTwelvePages() throws Exception {
		HelpActivity help = open(home(), R.id.rel09, HelpActivity.class);
		assertEquals("帮助中心", text(help, R.id.head_tv));
		ViewPager pager = (ViewPager) help.findViewById(R.id.vPager);
		int[] appRows = { R.id.ll_app_1, R.id.ll_app_2, R.id.ll_app_3, R.id.ll_app_4, R.id.ll_app_5, R.id.ll_app_6,
				R.id.ll_app_7, R.id.ll_app_8, R.id.ll_app_9, R.id.ll_app_10 };
		Class<? extends Activity>[] appPages = new Class[] { HelpAppIndexActivity.class, HelpAppParterActivity.class, HelpAppInviteActivity.class,
				HelpAppShareActivity.class, HelpAppMyAccountActivity.class, HelpAppRechargeActivity.class,
				HelpAppDrawActivity.class, HelpAppMOMActivity.class, HelpAppCalculActivity.class,
				HelpAppBBSActivity.class };
		String[] appTitles = { "怎么玩", "合伙人", "邀请码", "分享", "我的帐户", "充值", "提现", "开户帮助", "收益计算", "论坛" };
		// The tab pages are filled after the activity starts, so the rows appear only after this
		// wait.
		waitUntil(() -> help.findViewById(R.id.ll_app_1) != null);
		for (int i = 0; i < appRows.length; i++) {
			// Each help row must open its page, with the matching title, its own text and a
			// working back row.
			page(open(help, appRows[i], appPages[i]), appTitles[i], true);
		}
		// The second tab switches the pager to page 1 and colours its tab text blue; its rows
		// again appear only after a wait.
		help.findViewById(R.id.rl_mom).performClick();
		waitUntil(() -> help.findViewById(R.id.ll_mom_1) != null);
		assertEquals(1, pager.getCurrentItem());
		int blue = help.getResources().getColor(R.color.blue);
		assertEquals(blue, ((TextView) help.findViewById(R.id.tv_guid2)).getCurrentTextColor());
		page(open(help, R.id.ll_mom_1, HelpMOMWhatActivity.class), "什么是开户", true);
		page(open(help, R.id.ll_mom_2, HelpMOMCarveActivity.class), "开户流程图", true);
		help.findViewById(R.id.rl_app).performClick();
		assertEquals(0, pager.getCurrentItem());
		// Returning to the first tab moves the pager back to 0 and colours the first tab blue.
		assertEquals(blue, ((TextView) help.findViewById(R.id.tv_guid1)).getCurrentTextColor());
	}

	@Test
	public void informationPagesShowTheirLayoutUnderTheirHeader() throws Exception {
		PartnerActivity home = home();
		// The instruction page is the one information screen here without a back row.
		page(open(home, R.id.rel10, InstructionActivity.class), "合伙人相关说明", false);
		page(open(home, R.id.rel11, ClearAccountActivity.class), "清算", true);
		page(open(home, R.id.rel06, PlanManageRecordActivity.class), "管理记录", true);
		PeiziActivity2 mom = open(home, R.id.rel02, PeiziActivity2.class);
		page(open(mom, R.id.ll_peizi_5, TraderNoticeActivity.class), "操盘须知", true);
		AboutPartnerActivity about = open(open(home, R.id.rel12, SettingsActivity.class), R.id.rl_about_parter,
				AboutPartnerActivity.class);
		page(open(about, R.id.rl_focus_us, LookAtUsActivity.class), "关注我们", true);
	}

	@Test
	public void agreementShowsTheStandInsPage() throws Exception {
		PeiziActivity2 mom = open(home(), R.id.rel02, PeiziActivity2.class);
		PeiziFuturesActivity futures = open(mom, R.id.ll_peizi_1, PeiziFuturesActivity.class);
		InternetXieyiActivity xieyi = open(futures, R.id.tv_peizi_wangluoxieyi, InternetXieyiActivity.class);
		assertEquals("网络平台服务协议", text(xieyi, R.id.head_tv));
		ShadowWebView web = shadowOf((WebView) xieyi.findViewById(R.id.wv_xieyi));
		// The agreement is loaded as data, not as a url, once the page text is ready, so the test
		// waits for the call and then checks its HTML and mime type.
		waitUntil(() -> web.getLastLoadDataWithBaseURL() != null);
		String html = web.getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<h3>合伙人网络服务协议</h3>"));
		assertTrue(html.contains("<p>4. 期货交易存在风险"));
		assertEquals("text/html", web.getLastLoadDataWithBaseURL().mimeType);
	}

	@Test
	public void forumWebViewIsPointedAtTheForumAndKeepsItsLinks() throws Exception {
		BBSActivity bbs = open(home(), R.id.rel08, BBSActivity.class);
		assertEquals("社区", text(bbs, R.id.head_tv));
		WebView view = (WebView) bbs.findViewById(R.id.wv_bbs);
		ShadowWebView web = shadowOf(view);
		assertEquals("http://bbs.partner-forum.example/forum.php", web.getLastLoadedUrl());
		// JavaScript must be on for the forum page.
		assertTrue(view.getSettings().getJavaScriptEnabled());
		String link = "http://bbs.partner-forum.example/thread-1-1-1.html";
		// The client claims every link and loads it into the same view, so the link becomes the
		// last loaded url rather than going to another app.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, link));
		assertEquals(link, web.getLastLoadedUrl());
	}

	@Test
	public void fundingSiteAndPhoneLinesAskFirst() throws Exception {
		PartnerActivity home = home();
		PeiziActivity peizi = open(home, R.id.rel03, PeiziActivity.class);
		WithdrawActivity withdraw = open(home, R.id.rel07, WithdrawActivity.class);
		RechargeActivity recharge = open(open(home, R.id.rel02, PeiziActivity2.class), R.id.ll_peizi_3,
				RechargeActivity.class);
		// Three entries that leave the app (site, withdraw phone, recharge phone) each ask first
		// through the same custom dialog.
		View[] asks = { withText(peizi.getWindow().getDecorView(), "访问配资网站"),
				withText(withdraw.getWindow().getDecorView(), "拨打客服电话"), recharge.findViewById(R.id.ll_recharge_call) };
		Activity[] screens = { peizi, withdraw, recharge };
		String[] messages = { "您确定访问该配资网站吗？", "您确定拨打该电话吗？", "您确定拨打该电话吗？" };
		String[] actions = { Intent.ACTION_VIEW, Intent.ACTION_CALL, Intent.ACTION_CALL };
		String[] data = { "http://www.funding.example", "tel:4000000000", "tel:4000000000" };
		for (int i = 0; i < asks.length; i++) {
			asks[i].performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(messages[i], ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
			// Cancelling closes the dialog and starts nothing.
			answer(R.id.rl_cancel);
			assertNull(shadowOf(screens[i]).getNextStartedActivity());
			// The same entry is clicked again, because the cancelled dialog is gone, and
			// confirming starts the matching view or call intent.
			asks[i].performClick();
			answer(R.id.rl_sure);
			Intent started = shadowOf(screens[i]).getNextStartedActivity();
			assertEquals(actions[i], started.getAction());
			assertEquals(data[i], started.getDataString());
		}
	}

	@Test
	public void feedbackIsStoredAndSettingsOpens() throws Exception {
		SettingsActivity settings = open(home(), R.id.rel12, SettingsActivity.class);
		FeedbackActivity feedback = open(settings, R.id.rl_comment_feedback, FeedbackActivity.class);
		feedback.findViewById(R.id.ll_feedback_type).performClick();
		// Item index 2 is shown as MOM and stored as type "3", so the stored type is the list
		// position plus one.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("MOM", text(feedback, R.id.tv_feedback));
		((EditText) feedback.findViewById(R.id.et_feedback)).setText("  希望增加夜盘提醒  ");
		feedback.findViewById(R.id.bt_feedback).performClick();
		// Submitting returns to settings, finishes the feedback screen and shows the thanks toast.
		next(feedback, SettingsActivity.class);
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
		JsonObject message = server.user(PHONE).getAsJsonArray("messages").get(0).getAsJsonObject();
		assertEquals("3", message.get("type").getAsString());
		// The stored content has its surrounding spaces trimmed.
		assertEquals("希望增加夜盘提醒", message.get("content").getAsString());
	}

	@Test
	public void feedbackWithoutTypeOrTextIsRefused() throws Exception {
		loggedIn();
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		EditText text = (EditText) feedback.findViewById(R.id.et_feedback);
		text.setText("内容");
		// Text alone is not enough: a type must be chosen first.
		feedback.findViewById(R.id.bt_feedback).performClick();
		assertEquals("请选择您的留言类型", ShadowToast.getTextOfLatestToast());
		feedback.findViewById(R.id.ll_feedback_type).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		// Text of spaces only counts as empty once trimmed, so the content toast appears.
		text.setText("   ");
		feedback.findViewById(R.id.bt_feedback).performClick();
		assertEquals("请输入您的建议或意见", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(feedback).getNextStartedActivity());
		// Neither refusal sends anything to the server: the user's message list stays empty.
		assertEquals(0, server.user(PHONE).getAsJsonArray("messages").size());
	}
}
