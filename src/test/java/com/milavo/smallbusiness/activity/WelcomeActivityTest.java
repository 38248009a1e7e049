/*
 * Checks where the welcome screen's last guide button leads: to LoginActivity before
 * TestServer.login() and to MainActivity after. It then checks which tab MainActivity selects for
 * its first intent, for a later intent and for a tab click.
 */
package com.milavo.smallbusiness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	private static Intent welcome() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.guide_four_welcome).performClick();
		// The welcome screen finishes itself as it hands over.
		assertTrue(welcome.isFinishing());
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void theButtonOpensLoginWhenLoggedOutAndTheMainScreenWhenLoggedIn() {
		assertEquals(LoginActivity.class.getName(), welcome().getComponent().getClassName());

		TestServer.login();
		Intent main = welcome();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
		MainActivity activity = controller.get();
		assertTrue(activity.findViewById(R.id.tab_home).isSelected());
		// A new intent with the wait extra, delivered to the running activity, must move the
		// selection to the order tab without recreating the screen.
		controller.newIntent(new Intent().putExtra("wait", "wait"));
		assertTrue(activity.findViewById(R.id.tab_order).isSelected());
		activity.findViewById(R.id.tab_more).performClick();
		assertTrue(activity.findViewById(R.id.tab_more).isSelected());
	}
}
