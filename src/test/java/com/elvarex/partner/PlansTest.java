package com.elvarex.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvarex.partner.activity.*;
import com.elvarex.partner.utils.PreferenceUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.GregorianCalendar;

/**
 * MOM plans. The futures form and the profit screen read the clock through System.currentTimeMillis();
 * instrumenting those two classes routes it to Robolectric's clock, which the tests set. The screen is
 * tall enough for the plan list to lay out all its rows.
 */
@Config(qualifiers = "h1600dp", instrumentedPackages = { "com.elvarex.partner.activity.PeiziFuturesActivity",
		"com.elvarex.partner.activity.DrawIncomeActivity" })
public class PlansTest extends AppTest {

	private JsonObject user;

	@Before
	public void logIn() {
		loggedIn();
		user = server.user(PHONE);
	}

	@Test
	public void momMenuRowsOpenTheirScreens() throws Exception {
		PartnerActivity home = Robolectric.buildActivity(PartnerActivity.class).setup().get();
		click(home, R.id.rel02);
		PeiziActivity2 menu = next(home, PeiziActivity2.class);
		int[] rows = { R.id.ll_peizi_1, R.id.ll_peizi_2, R.id.ll_peizi_3, R.id.ll_peizi_4, R.id.ll_peizi_5 };
		Class<?>[] screens = { PeiziFuturesActivity.class, PlanManageActivity.class, RechargeActivity.class,
				WithdrawActivity2.class, TraderNoticeActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(menu, rows[i]);
			assertEquals(screens[i], next(menu).getClass());
		}
	}

	@Test
	public void futuresPlanGoesThroughConfirmToSuccess() throws Exception {
		final PeiziFuturesActivity form = futuresForm(2026, 12, 18); // a Friday
		assertEquals("1.500% 2026-12-18 2026-12-21", texts(form, R.id.tv_peizi_fee, R.id.tv_program_today_date,
				R.id.tv_program_next_date));
		click(form, R.id.rl_program_next_day);
		type(form, R.id.et_program_money, "8");
		click(form, R.id.ll_program_num);
		pick(2); // 三倍
		int[] amounts = { R.id.tv_program_margin, R.id.tv_program_total_money, R.id.tv_peizi_warn_money,
				R.id.tv_peizi_flat_money, R.id.tv_peizi_ydsy, R.id.tv_peizi_need_money };
		assertEquals("26667.00 106667.00 93333.50 88000.10 1200.00 ¥ 27867.00", texts(form, amounts));
		type(form, R.id.et_program_use_integral, "150");
		assertEquals("¥ 27717.00", text(form, R.id.tv_peizi_need_money));
		click(form, R.id.ll_program_cycle_num);
		pick(2); // 三个月
		click(form, R.id.bt_peizi_futures);

		PeiziFuturesConfirmActivity confirm = next(form, PeiziFuturesConfirmActivity.class);
		assertEquals("80000.00 27717.00 下个交易日 三个月", texts(confirm, R.id.tv_peizi_shipan,
				R.id.tv_peizi_zhifujine, R.id.tv_peizi_trade_time, R.id.tv_peizi_trade_last));
		click(confirm, R.id.bt_peizi_futures);
		PeiziFuturesSuccessActivity success = next(confirm, PeiziFuturesSuccessActivity.class);
		assertEquals("93333.50 88000.10", texts(success, R.id.tv_peizi_success_yujing,
				R.id.tv_peizi_success_pingcang));
		assertEquals("22283.00 50", user.get("balance").getAsString() + " " + user.get("points").getAsString());
		assertEquals("26667.00 93333.50 88000.10", plan(1, "safe_money") + " " + plan(1, "warn_line") + " "
				+ plan(1, "close_line"));
		assertEquals("待审核 3 2", plan(1, "status") + " " + plan(1, "cycle_num") + " " + plan(1, "trade_time_type"));
		click(success, R.id.ll_more); // 首页
		next(success, PartnerActivity.class);
	}

	@Test
	public void futuresFormRules() throws Exception {
		user.addProperty("balance", "100.00");
		PeiziFuturesActivity form = futuresForm(2026, 12, 19); // a Saturday
		type(form, R.id.et_program_money, ".");
		type(form, R.id.et_program_use_integral, ".");
		click(form, R.id.bt_peizi_futures);
		assertEquals("实盘资金不能为0", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
		assertEquals("2026-12-21", text(form, R.id.tv_program_next_date));
		click(form, R.id.rl_program_today); // weekends keep the next trading day
		type(form, R.id.et_program_money, "1");
		type(form, R.id.et_program_use_integral, "20000");
		assertEquals("使用积分不能大于风险保证金", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(form, R.id.et_program_use_integral));
		type(form, R.id.et_program_use_integral, "300");
		assertEquals("超过最大可使用积分", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(form, R.id.et_program_use_integral));
		click(form, R.id.bt_peizi_futures);
		PeiziFuturesConfirmActivity confirm = next(form, PeiziFuturesConfirmActivity.class);
		assertEquals("下个交易日", text(confirm, R.id.tv_peizi_trade_time));
		click(confirm, R.id.bt_peizi_futures);
		toast("账户余额不足");
		assertEquals(1, plans().size());

		user.remove("rates");
		form = futuresForm(2026, 12, 18);
		assertFalse(form.findViewById(R.id.et_program_money).isFocusable());
		assertFalse(form.findViewById(R.id.et_program_use_integral).isFocusable());
		assertFalse(form.findViewById(R.id.ll_program_num).isClickable());
		assertFalse(form.findViewById(R.id.ll_program_cycle_num).isClickable());
		ShadowToast.reset();
		click(form, R.id.bt_peizi_futures);
		assertEquals("未查询到用户相关费率，请联系客服", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void futuresFormTakesInputWhenTheRatesFailedToLoad() throws Exception {
		user.addProperty("rates", "x"); // the rate query fails with a server error
		PeiziFuturesActivity form = futuresForm(2026, 12, 18);
		type(form, R.id.et_program_use_integral, "100");
		type(form, R.id.et_program_money, "8");
		click(form, R.id.ll_program_num);
		pick(2);
		click(form, R.id.bt_peizi_futures);
		assertEquals("未查询到用户相关费率，请联系客服", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void planListActsByStatusAndReloadsOnPull() throws Exception {
		addPlan("2", "待审核");
		addPlan("3", "已关闭");
		final PlanManageActivity list = Robolectric.buildActivity(PlanManageActivity.class).setup().get();
		assertEquals("操盘中 1.50% 8 8 0", rowState(list, "1"));
		assertEquals("待审核 1.50% 0 0 8", rowState(list, "2"));
		assertEquals("已关闭 1.50% 4 0 8", rowState(list, "3"));

		click(row(list, "3"), R.id.bt_plan_manage_delete);
		waitUntil(() -> plans().size() == 2 && rows(list) == 2);
		click(row(list, "2"), R.id.bt_plan_manage_close);
		waitUntil(() -> rowState(list, "2").startsWith("已关闭 "));
		assertEquals("已关闭 71500.00", plan(1, "status") + " " + user.get("balance").getAsString());

		addPlan("4", "待审核");
		final TextView tips = pull(list);
		assertEquals("正在刷新…", tips.getText().toString());
		waitUntil(() -> rows(list) == 3 && "下拉刷新".equals(tips.getText().toString()));

		click(row(list, "1"), R.id.bt_plan_manage);
		PlanDetailActivity detail = next(list, PlanDetailActivity.class);
		assertEquals("模拟期货交易服务器 10.20.30.40:7001 88000123 100000.00 20000.00 20000.00 120000.00 110000.00 "
				+ "106000.00 1500.00 2026-10-12 6 2027-01-12", texts(detail, R.id.tv_plan_detail_fuwuqi,
				R.id.tv_plan_detail_ip, R.id.tv_plan_detail_account, R.id.tv_plan_detail_shipan,
				R.id.tv_plan_detail_fengbao2, R.id.tv_plan_detail_fengbao, R.id.tv_plan_detail_zongcao,
				R.id.tv_plan_detail_yujing, R.id.tv_plan_detail_pingcang, R.id.tv_plan_detail_yueyi,
				R.id.tv_plan_detail_trade_time, R.id.tv_plan_detail_last, R.id.tv_plan_detail_xiacifuxi));
	}

	@Test
	public void planListShowsEmptyAndNoNetworkLayouts() throws Exception {
		plans().remove(0);
		final PlanManageActivity empty = Robolectric.buildActivity(PlanManageActivity.class).setup().get();
		waitUntil(() -> empty.findViewById(R.id.rl_plan_manage).getVisibility() == View.VISIBLE);
		System.setProperty("xutils.redirect", "http://127.0.0.1:1");
		final PlanManageActivity offline = Robolectric.buildActivity(PlanManageActivity.class).setup().get();
		waitUntil(() -> offline.findViewById(R.id.rl_plan_manage_no_internet).getVisibility() == View.VISIBLE);
		assertEquals("联网失败，请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void planListRefreshEndsOnFailureAndHidesStaleLayouts() throws Exception {
		final PlanManageActivity list = Robolectric.buildActivity(PlanManageActivity.class).setup().get();
		row(list, "1");
		PreferenceUtils.setPhone("13999999999"); // the server refuses the reload
		final TextView tips = pull(list);
		toast("该手机号未注册");
		waitUntil(() -> "下拉刷新".equals(tips.getText().toString()));
		row(list, "1");
		PreferenceUtils.setPhone(PHONE);
		System.setProperty("xutils.redirect", "http://127.0.0.1:1");
		pull(list);
		waitUntil(() -> "下拉刷新".equals(tips.getText().toString()));
		assertEquals(View.VISIBLE, list.findViewById(R.id.rl_plan_manage_no_internet).getVisibility());
		System.setProperty("xutils.redirect", server.url());
		JsonElement plan = plans().remove(0);
		pull(list);
		waitUntil(() -> list.findViewById(R.id.rl_plan_manage).getVisibility() == View.VISIBLE);
		plans().add(plan);
		pull(list);
		row(list, "1");
		assertEquals(View.GONE, list.findViewById(R.id.rl_plan_manage).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.rl_plan_manage_no_internet).getVisibility());
	}

	@Test
	public void planDetailMoreOpensTheThreeActionsForThatPlan() throws Exception {
		PlanDetailActivity detail = detail();
		assertEquals("1 2027-04-12", PreferenceUtils.getPlanId() + " " + PreferenceUtils.getPlanDaoqi());
		click(detail, R.id.ll_more);
		PlanMoreActivity more = next(detail, PlanMoreActivity.class);
		assertEquals("1", more.getIntent().getStringExtra("DetailId"));
		click(more, R.id.ll_plan_more_1);
		next(more, AddCashDepositActivity.class);
		click(more, R.id.ll_plan_more_2);
		next(more, DrawIncomeActivity.class);
		click(more, R.id.ll_plan_more_3);
		next(more, RenewContractActivity.class);
	}

	@Test
	public void addMarginWithinTheBalance() throws Exception {
		detail();
		final AddCashDepositActivity add = Robolectric.buildActivity(AddCashDepositActivity.class).setup().get();
		waitUntil(() -> "50000.00".equals(text(add, R.id.tv_add_cash_my_account)));
		type(add, R.id.et_add_cash, "50000.01");
		click(add, R.id.bt_add_cash);
		assertEquals("您的余额不足,请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(add, R.id.et_add_cash));
		type(add, R.id.et_add_cash, "5000");
		click(add, R.id.bt_add_cash);
		PlanManageActivity list = next(add, PlanManageActivity.class);
		assertEquals("保证金追加成功", ShadowToast.getTextOfLatestToast());
		assertEquals("45000.00", user.get("balance").getAsString());
		click(row(list, "1"), R.id.bt_plan_manage);
		assertEquals("25000.00", text(next(list, PlanDetailActivity.class), R.id.tv_plan_detail_fengbao));
	}

	@Test
	public void addMarginWhenTheBalanceFailedToLoad() throws Exception {
		detail();
		System.setProperty("xutils.redirect", "http://127.0.0.1:1");
		AddCashDepositActivity add = Robolectric.buildActivity(AddCashDepositActivity.class).setup().get();
		toast("联网失败，请稍后再试");
		System.setProperty("xutils.redirect", server.url());
		click(add, R.id.bt_add_cash);
		assertEquals("请输入追加的保证金金额", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_add_cash, "5000");
		click(add, R.id.bt_add_cash);
		next(add, PlanManageActivity.class);
		assertEquals("45000.00", user.get("balance").getAsString());
	}

	@Test
	public void drawProfitUpToTheDrawable() throws Exception {
		clock(2026, 12, 18, 10, 30);
		detail();
		final DrawIncomeActivity draw = Robolectric.buildActivity(DrawIncomeActivity.class).setup().get();
		assertTrue(text(draw, R.id.tv_draw_cur_time).startsWith("10:30:"));
		int[] cursors = { R.id.iv_time_corsur_5, R.id.iv_time_corsur_1, R.id.iv_time_corsur_2,
				R.id.iv_time_corsur_3, R.id.iv_time_corsur_4 };
		for (int i = 0; i < cursors.length; i++) {
			assertEquals(i == 1, draw.findViewById(cursors[i]).getVisibility() == View.VISIBLE);
		}
		int[][] notices = { { R.id.ll_draw_income_notice_1, R.id.ll_notice_1 },
				{ R.id.ll_draw_income_notice_2, R.id.ll_notice_2 } };
		for (int[] n : notices) {
			click(draw, n[0]);
			assertEquals(View.VISIBLE, draw.findViewById(n[1]).getVisibility());
			click(draw, n[0]);
			assertEquals(View.GONE, draw.findViewById(n[1]).getVisibility());
		}
		waitUntil(() -> "2680.50".equals(text(draw, R.id.tv_possible_benefit)));
		type(draw, R.id.et_draw_money, ".");
		click(draw, R.id.bt_submit);
		assertEquals("输入的金额不能为空", ShadowToast.getTextOfLatestToast());
		type(draw, R.id.et_draw_money, "2680.51");
		click(draw, R.id.bt_submit);
		assertEquals("金额超出可提利润，请重新输入", ShadowToast.getTextOfLatestToast());
		type(draw, R.id.et_draw_money, "680.50");
		click(draw, R.id.bt_submit);
		PlanManageActivity list = next(draw, PlanManageActivity.class);
		assertEquals("利润提取成功", ShadowToast.getTextOfLatestToast());
		row(list, "1");
		assertEquals("2000.00 50680.50", plan(0, "benefit") + " " + user.get("balance").getAsString());
	}

	@Test
	public void renewShowsAndAppliesTheLaterExpiry() throws Exception {
		detail();
		final RenewContractActivity renew = Robolectric.buildActivity(RenewContractActivity.class).setup().get();
		assertEquals("2027-04-12", text(renew, R.id.tv_renew_dangqian));
		waitUntil(() -> "50000.00".equals(text(renew, R.id.tv_renew_my_account)));
		click(renew, R.id.bt_renew);
		assertEquals("请选择您的续约周期", ShadowToast.getTextOfLatestToast());
		renew.findViewById(R.id.et_renew_cycle).requestFocus();
		pick(2); // 三个月
		assertEquals("三个月 2027-07-12", texts(renew, R.id.et_renew_cycle, R.id.tv_renew_xuyaohou));
		click(renew, R.id.bt_renew);
		PlanManageActivity list = next(renew, PlanManageActivity.class);
		assertEquals("续约成功", ShadowToast.getTextOfLatestToast());
		assertEquals("9", text(row(list, "1"), R.id.tv_plan_item_last));
		assertEquals("2027-07-12 45500.00", plan(0, "close_time") + " " + user.get("balance").getAsString());
	}

	/** The futures form at 10:00 on that day, once its rates and points have come. */
	private static PeiziFuturesActivity futuresForm(int year, int month, int day) throws Exception {
		clock(year, month, day, 10, 0);
		ShadowToast.reset();
		final PeiziFuturesActivity form = Robolectric.buildActivity(PeiziFuturesActivity.class).setup().get();
		waitUntil(() -> ((EditText) form.findViewById(R.id.et_program_use_integral)).getHint() != null
				&& ShadowToast.shownToastCount() + text(form, R.id.tv_peizi_fee).length() > 0);
		return form;
	}

	/** Opens the running plan's detail from the plan list, which stores its id and expiry. */
	private PlanDetailActivity detail() throws Exception {
		PlanManageActivity list = Robolectric.buildActivity(PlanManageActivity.class).setup().get();
		click(row(list, "1"), R.id.bt_plan_manage);
		return next(list, PlanDetailActivity.class);
	}

	private static void clock(int year, int month, int day, int hour, int minute) {
		SystemClock.setCurrentTimeMillis(new GregorianCalendar(year, month - 1, day, hour, minute).getTimeInMillis());
	}

	private JsonArray plans() {
		return user.getAsJsonArray("programs");
	}

	private String plan(int index, String key) {
		return plans().get(index).getAsJsonObject().get(key).getAsString();
	}

	private void addPlan(String id, String status) {
		JsonObject plan = plans().get(0).getAsJsonObject().deepCopy();
		plan.addProperty("id", id);
		plan.addProperty("status", status);
		plans().add(plan);
	}

	private static void pick(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static void click(Object on, int id) {
		(on instanceof Activity ? ((Activity) on).findViewById(id) : ((View) on).findViewById(id)).performClick();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String texts(Activity activity, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			sb.append(sb.length() > 0 ? " " : "").append(text(activity, id));
		}
		return sb.toString();
	}

	/** A row's status, fee rate, and the visibility of its close, delete and detail buttons. */
	private static String rowState(PlanManageActivity list, String id) throws Exception {
		View row = row(list, id);
		return text(row, R.id.tv_plan_item_state) + " " + text(row, R.id.tv_plan_item_guanlifei) + " "
				+ row.findViewById(R.id.bt_plan_manage_close).getVisibility() + " "
				+ row.findViewById(R.id.bt_plan_manage_delete).getVisibility() + " "
				+ row.findViewById(R.id.bt_plan_manage).getVisibility();
	}

	/** Pulls the list down past its header and lets go; returns the header's label. */
	private static TextView pull(PlanManageActivity list) {
		ListView lv = (ListView) list.findViewById(R.id.lv_plan_manage);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, action == MotionEvent.ACTION_DOWN ? 5 : 400, 0));
		}
		return (TextView) ReflectionHelpers.getField(lv, "tipsTextView");
	}

	/** The plan rows the list holds (all but the pull-down header). */
	private static int rows(PlanManageActivity list) {
		ListView lv = (ListView) list.findViewById(R.id.lv_plan_manage);
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount();
	}

	/** Waits for the list to lay out the row of that plan, and returns it. */
	private static View row(PlanManageActivity list, final String id) throws Exception {
		final ListView lv = (ListView) list.findViewById(R.id.lv_plan_manage);
		final View[] found = new View[1];
		waitUntil(() -> {
			for (int i = 0; i < lv.getChildCount(); i++) {
				TextView tv = (TextView) lv.getChildAt(i).findViewById(R.id.tv_plan_item_id);
				if (tv != null && tv.getText().toString().equals("方案编号：" + id)) {
					found[0] = lv.getChildAt(i);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}
}
