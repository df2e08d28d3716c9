/*
 * Checks where the launch screen sends the user, based on the first-run flag and login status: a
 * fresh install goes to the guide, a user who has seen the guide but is logged out goes to login,
 * and a logged-in user goes to home.
 */
package com.elvarex.partner;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.elvarex.partner.activity.LoginActivity;
import com.elvarex.partner.activity.PartnerActivity;
import com.elvarex.partner.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {

	@Test
	public void firstRunGoesToGuideWhoseLastPageOpensLogin() throws Exception {
		// Fresh preferences leave the first-run flag unset, which routes to the guide.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GuideActivity guide = next(main, GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// Jumps to the last guide page, where `bt_next` opens login and marks the guide as seen.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		guide.findViewById(R.id.bt_next).performClick();
		next(guide, LoginActivity.class);
		assertTrue(PreferenceUtils.getFirstIn());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void currentVersionLoggedOutGoesToLogin() throws Exception {
		PreferenceUtils.setFirstIn(true);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		next(main, LoginActivity.class);
	}

	@Test
	public void loggedInGoesToHome() throws Exception {
		loggedIn();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		next(main, PartnerActivity.class);
	}
}
