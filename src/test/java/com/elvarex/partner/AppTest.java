/*
 * Base class for Robolectric tests. Before each test it points external storage at a fixed folder,
 * starts PartnerServer and sets the xutils.redirect property to the server's url. After each test
 * it clears the property and stops the server. The static helpers drive the UI: waitUntil polls
 * while running the main looper, next and open follow started activities, and text, withText and
 * texts read what the screens show.
 */
package com.elvarex.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvarex.partner.activity.PartnerActivity;
import com.elvarex.partner.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.PartnerServer;

/** Runs each test against a fresh server stand-in with its seed, reached through xutils.redirect. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Phone of the first seeded user; loggedIn looks this user up by phone.
	 */
	protected static final String PHONE = "13800000001";
	protected static final String PASSWORD = "123456";

	protected PartnerServer server;

	@Before
	public void startServer() throws Exception {
		// One SD card for every test: screens keep its path in static fields.
		ShadowEnvironment.setExternalStorageDirectory(new File("target/sdcard").getAbsoluteFile().toPath());
		// A fresh server for each test, so every test starts from the default seed.
		server = PartnerServer.startDefault();
		// Set only after the server is up, because its url is not known before then.
		System.setProperty("xutils.redirect", server.url());
	}

	@After
	public void stopServer() {
		System.clearProperty("xutils.redirect");
		server.stop();
	}

	/** Lets the main looper run, with the requests' threads, until the condition holds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Waits ten seconds in all, polling every 20 ms. idle runs every task queued on the main
		// looper, including request callbacks posted from worker threads.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		// fail throws AssertionError, which ends the test.
		fail("timed out");
	}

	/** Waits for the activity to start another one, and starts that one as the system would. */
	public static Activity next(final Activity from) throws Exception {
		final Intent[] started = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so each call to next
				// follows a different start.
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return start(started[0]);
	}

	public static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		Activity activity = next(from);
		assertEquals(expected, activity.getClass());
		return expected.cast(activity);
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		// The intent must name its class; an intent built only from an action cannot be followed.
		assertNotNull(intent.getComponent());
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup runs create, start, postCreate, resume and visible, as the system does on launch.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The seeded first user, logged in as LoginUtil leaves it. */
	protected void loggedIn() {
		// first_in true skips the guide, and the other stored values make a screen started next
		// act as signed in.
		PreferenceUtils.setFirstIn(true);
		PreferenceUtils.setLoginStatus(true);
		PreferenceUtils.setID(server.user(PHONE).get("id").getAsInt());
		PreferenceUtils.setPhone(PHONE);
	}

	/** The user signed in, on the home once index.htm has shown the name. */
	protected PartnerActivity home(String phone, String name) throws Exception {
		PreferenceUtils.setFirstIn(true);
		PreferenceUtils.setLoginStatus(true);
		PreferenceUtils.setID(server.user(phone).get("id").getAsInt());
		PreferenceUtils.setPhone(phone);
		PartnerActivity home = Robolectric.buildActivity(PartnerActivity.class).setup().get();
		// The home screen fills account_name only after its request answers, so this wait also
		// proves the server round trip is done.
		waitUntil(() -> name.equals(text(home, R.id.account_name)));
		return home;
	}

	/** Clicks the view and follows the screen it starts. */
	public static <T extends Activity> T open(Activity from, int id, Class<T> expected) throws Exception {
		// performClick runs the listener at once, and next then waits for the start that the
		// listener queues.
		from.findViewById(id).performClick();
		return next(from, expected);
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void toast(final String text) throws Exception {
		// Compares only the latest toast, so an older toast with the same text no longer counts
		// once a newer toast appears.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The view showing this text (some buttons have no ids). */
	public static View withText(View view, String text) {
		// Searches depth-first, so the first match in child order wins. Buttons extend TextView
		// and are found too.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Example: a screen showing a title and one button gives both texts, each followed by a
	 * newline.
	 */
	public static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// Hidden or gone views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// One line for each non-empty text, in depth-first order.
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
