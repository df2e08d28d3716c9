package com.elvarex.partner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start example: the host's part. Starts the server stand-in, launches MainActivity, follows
 * the screens it routes to and prints the one it reached with the texts on it.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Activity current = Robolectric.buildActivity(MainActivity.class).setup().get();
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			waitUntil(() -> true);
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next != null) {
				current = start(next);
			}
			Thread.sleep(50);
		}
		System.out.println("Reached: " + current.getClass().getSimpleName());
		System.out.println(texts(current));
	}
}
