/*
 * Drives the app's calculators and partner list through Robolectric and checks the figures they
 * show against worked values. Each test reaches a screen from the home page through the open
 * helper, or builds it directly, then types amounts, clicks buttons and reads text views back. The
 * results helper joins several views so that one assertion covers a whole row. The two rebate
 * calculators share view ids, so PAGE1 and PAGE2 serve both, and their two-page
 * DirectionalViewPager is turned either by the next button or by synthetic drags from swipe. Toast
 * checks read the latest toast, so each must follow the click that raised it.
 */
package com.elvarex.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvarex.partner.activity.Calculator2Activity;
import com.elvarex.partner.activity.CalculatorActivity;
import com.elvarex.partner.activity.CalculatorPeiziActivity;
import com.elvarex.partner.activity.CalculatorPoundageActivity;
import com.elvarex.partner.activity.CalculatorRewardActivity;
import com.elvarex.partner.activity.ProfitDetailActivity;
import com.elvarex.partner.activity.SubMyPartnerDetailFirstActivity;
import com.elvarex.partner.fragment.vertical.DirectionalViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;


public class CalculatorsPartnersTest extends AppTest {

	/**
	 * Joins the text of each view with single spaces, in the order of ids; an empty view still
	 * adds its separator, so a blank shows as a doubled space.
	 */
	private static String results(Activity a, int... ids) {
		String[] shown = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			shown[i] = text(a, ids[i]);
		}
		return String.join(" ", shown);
	}

	/**
	 * Clicks whichever view under the window's decor view carries the label, for buttons the tests
	 * know only by their caption.
	 */
	private static void press(Activity a, String label) {
		withText(a.getWindow().getDecorView(), label).performClick();
	}

	/** Drags the pager upwards (toY below fromY) or downwards, as a finger would. */
	private static void swipe(View pager, float fromY, float toY) {
		// Every event shares the down time t, so the pager sees one gesture from down to up.
		long t = SystemClock.uptimeMillis();
		// x and y are fractions of the pager's laid-out size, so the drag stays inside the pager
		// whatever size the layout gives it.
		float x = pager.getWidth() / 2f;
		float h = pager.getHeight();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h * fromY, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten equal steps along the drag: with fromY 0.9 and toY 0.1, step 5 lands at half the
			// height and step 10 at a tenth.
			float y = h * (fromY + (toY - fromY) * i / 10);
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The up event comes 110 ms after the down, 10 ms after the last move, so the gesture
		// reads as a short, fast drag.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, h * toY, 0));
		// Idling the main looper runs the scroll and page-change work the drag posted, so
		// getCurrentItem is settled when it is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Day, month and year income views on the first rebate page.
	 */
	private static final int[] PAGE1 = { R.id.tv_peizi_day_income, R.id.tv_peizi_month_income, R.id.tv_peizi_year_income };
	/**
	 * Per-level amounts on the second rebate page; in the shown figures each level is 30% of the
	 * level before it.
	 */
	private static final int[] PAGE2 = { R.id.tv_calculate_peizi_1, R.id.tv_calculate_peizi_2, R.id.tv_calculate_peizi_3,
			R.id.tv_calculate_peizi_4 };

	/**
	 * Each calculator must open from its own menu row, and the rebate pair must also be declared
	 * portrait.
	 */
	@Test
	public void calculatorMenuOpensItsThreeCalculators() throws Exception {
		Calculator2Activity menu = open(home(PHONE, "小王"), R.id.rel04, Calculator2Activity.class);
		assertEquals("算一下", text(menu, R.id.head_tv));
		// The rebate calculators hand their pager to page 1 and are kept from being recreated by turning.
		for (Activity rebate : new Activity[] { open(menu, R.id.ll_calculator_1, CalculatorPeiziActivity.class),
				open(menu, R.id.ll_calculator_2, CalculatorPoundageActivity.class) }) {
			// screenOrientation is read from the manifest entry for the started component, not
			// from the running window.
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
					rebate.getPackageManager().getActivityInfo(rebate.getComponentName(), 0).screenOrientation);
		}
		open(menu, R.id.ll_calculator_3, CalculatorRewardActivity.class);
	}

	@Test
	public void momRebatePostsMonthToSecondPageAndTurnsByNext() throws Exception {
		Calculator2Activity menu = open(home(PHONE, "小王"), R.id.rel04, Calculator2Activity.class);
		CalculatorPeiziActivity mom = open(menu, R.id.ll_calculator_1, CalculatorPeiziActivity.class);
		assertEquals("MOM返利计算", text(mom, R.id.head_tv));
		// With the amount still empty, the click only raises the empty-input toast.
		mom.findViewById(R.id.bt_calculator_peizi).performClick();
		assertEquals("融资金额不能为空", ShadowToast.getTextOfLatestToast());
		// 10000 gives month 14.00, year 14.00 × 12 = 168.00 and day 14.00 / 30 = 0.4667, shown as
		// 0.47.
		type(mom, R.id.et_peizi_money, "10000");
		mom.findViewById(R.id.bt_calculator_peizi).performClick();
		assertEquals("0.47 14.00 168.00", results(mom, PAGE1));
		// Level 1 is 14.00 × 0.3 = 4.20, then 1.26, then 0.378 shown as 0.38, then 0.1134 shown as
		// 0.11.
		assertEquals("4.20 1.26 0.38 0.11", results(mom, PAGE2));
		DirectionalViewPager dvp = (DirectionalViewPager) mom.findViewById(R.id.dvp_peizi);
		// The next button moves the pager from page 0 to page 1 without a drag.
		mom.findViewById(R.id.rl_calculate_peizi_next).performClick();
		assertEquals(1, dvp.getCurrentItem());
		// The back row finishes the screen rather than starting another.
		mom.findViewById(R.id.ll_back).performClick();
		assertTrue(mom.isFinishing());
	}

	@Test
	public void poundageRebateUsesItsHintAndFormulaAndTurnsBySwipe() throws Exception {
		Calculator2Activity menu = open(home(PHONE, "小王"), R.id.rel04, Calculator2Activity.class);
		CalculatorPoundageActivity fee = open(menu, R.id.ll_calculator_2, CalculatorPoundageActivity.class);
		assertEquals("手续费返利计算", text(fee, R.id.head_tv));
		// The poundage screen reuses the rebate layout but sets its own hint on the shared amount
		// field.
		assertEquals("输入小球产生的手续费总额，算算你能赚多少", ((EditText) fee.findViewById(R.id.et_peizi_money)).getHint());
		// 100 gives month 5.83, year 69.96 and day 0.19. Level 1 is 1.749, shown as 1.75, then
		// 0.5247 shown as 0.52, 0.157 shown as 0.16 and 0.0472 shown as 0.05, so the chain carries
		// unrounded values.
		type(fee, R.id.et_peizi_money, "100");
		fee.findViewById(R.id.bt_calculator_peizi).performClick();
		assertEquals("0.19 5.83 69.96", results(fee, PAGE1));
		assertEquals("1.75 0.52 0.16 0.05", results(fee, PAGE2));
		DirectionalViewPager dvp = (DirectionalViewPager) fee.findViewById(R.id.dvp_peizi);
		// Dragging up from 90% to 10% of the height turns to page 1, and the reverse drag returns
		// to page 0.
		swipe(dvp, 0.9f, 0.1f);
		assertEquals(1, dvp.getCurrentItem());
		swipe(dvp, 0.1f, 0.9f);
		assertEquals(0, dvp.getCurrentItem());
	}

	@Test
	public void rebatePagesRejectAPointAndTurnByNextWhenRecreated() throws Exception {
		for (Class<? extends Activity> rebate : Arrays.asList(CalculatorPeiziActivity.class, CalculatorPoundageActivity.class)) {
			// Built directly and then recreated, so the checks cover views and listeners bound
			// again after recreation, not only on first creation.
			Activity page = Robolectric.buildActivity(rebate).setup().recreate().get();
			// A lone point is not a number, so the format toast appears rather than the
			// empty-input one.
			type(page, R.id.et_peizi_money, ".");
			page.findViewById(R.id.bt_calculator_peizi).performClick();
			assertEquals("您输入的格式有误", ShadowToast.getTextOfLatestToast());
			page.findViewById(R.id.rl_calculate_peizi_next).performClick();
			assertEquals(1, ((DirectionalViewPager) page.findViewById(R.id.dvp_peizi)).getCurrentItem());
		}
	}

	@Test
	public void rewardByBandWithFloorAndEmptyInput() throws Exception {
		Calculator2Activity menu = open(home(PHONE, "小王"), R.id.rel04, Calculator2Activity.class);
		CalculatorRewardActivity reward = open(menu, R.id.ll_calculator_3, CalculatorRewardActivity.class);
		int[] shown = { R.id.tv_reward_year, R.id.tv_reward_month, R.id.tv_reward_day };
		// On these cases 20,000,000 earns 0.2% a year (40000.00). 49,999,999.99 stays at 0.2%,
		// since 99999.99998 is shown as 100000.00. 50,000,000 moves to 0.4% (200000.00) and
		// 300,000,000 to 1.5%. Month is year / 12 and day is month / 30, as in 200000 / 12 / 30 =
		// 555.56.
		String[][] cases = { { "20000000", "40000.00 3333.33 111.11" }, { "49999999.99", "100000.00 8333.33 277.78" },
				{ "50000000", "200000.00 16666.67 555.56" }, { "300000000", "4500000.00 375000.00 12500.00" },
				{ "19999999.99", "0.00 0.00 0.00" } };
		for (String[] c : cases) {
			type(reward, R.id.et_peizi_money, c[0]);
			reward.findViewById(R.id.bt_calculator_peizi).performClick();
			// The typed amount is the assertion message, so a failure names the case that broke.
			assertEquals(c[0], c[1], results(reward, shown));
		}
		// Read after the loop, this toast comes from the last case, 19,999,999.99, which falls
		// below the lowest band and sets all three views to zero.
		assertEquals("您输入的金额未达到最低奖励标准", ShadowToast.getTextOfLatestToast());
		// An empty field raises a toast of its own, distinct from the format toast for a lone
		// point below.
		type(reward, R.id.et_peizi_money, "");
		reward.findViewById(R.id.bt_calculator_peizi).performClick();
		assertEquals("融资总额不能为空", ShadowToast.getTextOfLatestToast());
		type(reward, R.id.et_peizi_money, ".");
		reward.findViewById(R.id.bt_calculator_peizi).performClick();
		assertEquals("您输入的格式有误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void teamIncomeFillsRowsAndTotalsOpensDetailAndClears() throws Exception {
		CalculatorActivity calc = open(home(PHONE, "小王"), R.id.rel05, CalculatorActivity.class);
		// 佩资 1000 / 12 rounds half-up to 83.33, and the first level's 佩资 counts its 3 people
		type(calc, R.id.me_peizi, "1000");
		type(calc, R.id.me_poundage, "1000");
		type(calc, R.id.first_peizi, "2400");
		type(calc, R.id.first_poundage, "120");
		type(calc, R.id.first_person_num, "3");
		press(calc, "计算");
		// The income block stays hidden until a calculation succeeds.
		assertEquals(View.VISIBLE, calc.findViewById(R.id.ll_income).getVisibility());
		// me_income shows the grand total 83.43, which is the 71.67 own income plus the 11.76 from
		// the first level, as the detail screen splits it.
		assertEquals("83.43 37.20 0.00 0.00 0.00", results(calc, R.id.me_income, R.id.first_income, R.id.second_income,
				R.id.third_income, R.id.fourth_income));
		// Totals split by kind: 1.67 + 4.20 = 5.87 of peizi income and 70.00 + 7.56 = 77.56 of
		// poundage income.
		assertEquals("5.87 77.56", results(calc, R.id.total_peizi_income, R.id.total_poundage_income));
		press(calc, "查看明细");
		// The detail screen is started by the calculator, not by a new build, so it reads the
		// figures just computed.
		ProfitDetailActivity detail = next(calc, ProfitDetailActivity.class);
		// The detail layout has no back row, so the lookup returns null.
		assertNull(detail.findViewById(R.id.ll_back));
		// day and shares round half-up: 83.43 / 30 = 2.781, 71.67 of 83.43 = 85.904%
		assertEquals("2.78 83.43 1001.16", results(detail, R.id.tv_day_income, R.id.tv_month_income, R.id.tv_year_income));
		assertEquals("71.67 85.90% 1.67 70.00 0.00", results(detail, R.id.tv_me_income, R.id.tv_me_income_percent,
				R.id.tv_me_direct_income, R.id.tv_me_poundage_income, R.id.tv_task_standard_income));
		assertEquals("11.76 14.10% 4.20 7.56", results(detail, R.id.tv_first_income, R.id.tv_first_income_percent,
				R.id.tv_first_direct_income, R.id.tv_first_poundage_income));
		// The empty fourth level shows zero income and a zero share, not a missing value.
		assertEquals("0.00 0.00%", results(detail, R.id.tv_fourth_income, R.id.tv_fourth_income_percent));
		assertEquals("任务奖励系数:\n0.0%", text(detail, R.id.tv_task_ratio));
		type(calc, R.id.me_peizi, ".");
		press(calc, "计算");
		assertEquals("您输入的格式有误", ShadowToast.getTextOfLatestToast());
		// A failed parse hides the income block again instead of leaving the old results on show.
		assertEquals(View.GONE, calc.findViewById(R.id.ll_income).getVisibility());
		press(calc, "清空");
		assertEquals(View.GONE, calc.findViewById(R.id.ll_income).getVisibility());
		// After clearing, both inputs are empty and me_income reads 0.00, which results joins as
		// two spaces and then 0.00.
		assertEquals("  0.00", results(calc, R.id.me_peizi, R.id.first_person_num, R.id.me_income));
	}

	@Test
	public void taskRatioAndStandardRewardFollowTheBands() throws Exception {
		CalculatorActivity calc = open(home(PHONE, "小王"), R.id.rel05, CalculatorActivity.class);
		// yearly 佩资 / 12 picks the band: 5,000,000 (0.2%), 8,333,333.33 (0.6%), 10,000,000 (0.8%), 25,000,000 (1.5%)
		String[][] cases = { { "60000000", "0.2%", "10000.00" }, { "100000000", "0.6%", "50000.00" },
				{ "120000000", "0.8%", "80000.00" }, { "300000000", "1.5%", "375000.00" } };
		// The standard reward is monthly peizi × rate, as in 5,000,000 × 0.2% = 10000.00 and
		// 25,000,000 × 1.5% = 375000.00.
		for (String[] c : cases) {
			type(calc, R.id.me_peizi, c[0]);
			press(calc, "计算");
			press(calc, "查看明细");
			// Each pass opens a fresh detail screen from the same calculator, so the ratio read
			// belongs to the amount just typed.
			ProfitDetailActivity detail = next(calc, ProfitDetailActivity.class);
			assertEquals(c[0], "任务奖励系数:\n" + c[1], text(detail, R.id.tv_task_ratio));
			assertEquals(c[0], c[2], text(detail, R.id.tv_task_standard_income));
		}
	}

	@Test
	public void myPartnersRankedByTheirCountsUnderTheHeaderCounts() throws Exception {
		// 小赵 moves from 小李 to 小张, so the list arrives 小李 (0), 小张 (1): out of rank order
		server.user("13800000004").addProperty("inviter_id", server.user("13800000003").get("id").getAsInt());
		SubMyPartnerDetailFirstActivity partners = open(home(PHONE, "小王"), R.id.rl_home_page_parter,
				SubMyPartnerDetailFirstActivity.class);
		ListView list = (ListView) partners.findViewById(R.id.listview);
		// The list loads asynchronously, and the adapter is set only once the reply arrives.
		waitUntil(() -> list.getAdapter() != null);
		// Header counts are the total number of partners, then the first and second levels: 3 = 2
		// + 1.
		assertEquals("3 2 1", results(partners, R.id.tv_partner_num, R.id.tv_first_partner, R.id.tv_second_partner));
		String[] rows = { "1 小张 1", "2 小李 0" };
		for (int i = 0; i < rows.length; i++) {
			// getView with a null convertView builds each row fresh from the adapter.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i], ((TextView) row.findViewById(R.id.tv_parter_ranking)).getText() + " "
					+ ((TextView) row.findViewById(R.id.tv_parter_name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.tv_other_partner_num)).getText());
			// The progress bar mirrors each row's own partner count: 1 for the first row and 0 for
			// the second.
			assertEquals(i == 0 ? 1 : 0, ((ProgressBar) row.findViewById(R.id.progressBar1)).getProgress());
		}
		// With partners present, the empty layout stays hidden.
		assertEquals(View.GONE, partners.findViewById(R.id.rl_have_no_parter).getVisibility());
	}

	@Test
	public void partnerWithoutPartnersSeesTheEmptyLayout() throws Exception {
		SubMyPartnerDetailFirstActivity partners = open(home("13800000003", "小张"), R.id.rl_home_page_parter,
				SubMyPartnerDetailFirstActivity.class);
		// The empty layout shows only after the load returns, so waiting for it also ensures the
		// header counts are final.
		waitUntil(() -> partners.findViewById(R.id.rl_have_no_parter).getVisibility() == View.VISIBLE);
		assertEquals("0 0 0", results(partners, R.id.tv_partner_num, R.id.tv_first_partner, R.id.tv_second_partner));
	}
}
