/*
 * Checks the two in-app web screens: WebViewActivity loading a bundled asset page and
 * OtherWebViewActivity loading remote pages. Both are opened through their static intent factories
 * from a bare host Activity, and the shadow WebView reports the last URL loaded. KillBefore is
 * covered too: it finishes open screens but not one that has turned off its exit receiver.
 */
package com.milavo.smallbusiness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.util.KillBefore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	private static final String LEGAL = "file:///android_asset/html/legal_statement.html";

	@Test
	public void localPageLoadsUnderItsTitleAndKillBeforeEndsIt() {
		Activity context = Robolectric.setupActivity(Activity.class);
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
				WebViewActivity.createIntent(context, LEGAL, "法律声明")).setup().get();
		assertEquals(LEGAL, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
		assertEquals("法律声明", ((TextView) page.findViewById(R.id.title)).getText().toString());
		// The local page has no right button, unlike the H5 screen below.
		assertEquals(View.GONE, page.findViewById(R.id.right_btn).getVisibility());

		OtherWebViewActivity stays = Robolectric.buildActivity(OtherWebViewActivity.class,
				OtherWebViewActivity.newIntent(context, "http://h5/bill", true, "账单")).setup().get();
		// Opting this screen out of the exit receiver must keep it alive when KillBefore runs.
		stays.setRegisterExitReceiver(false);
		// Called with the application context; afterwards the local page is finishing but the
		// opted-out screen is not.
		KillBefore.work(RuntimeEnvironment.getApplication());
		assertTrue(page.isFinishing());
		assertFalse(stays.isFinishing());
	}

	@Test
	public void h5PageClosesFromTheRightButtonUnlessThePaymentHidesIt() {
		Activity context = Robolectric.setupActivity(Activity.class);
		OtherWebViewActivity page = Robolectric.buildActivity(OtherWebViewActivity.class,
				OtherWebViewActivity.newIntent(context, "http://h5/help", true, "帮助中心")).setup().get();
		assertEquals("http://h5/help", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
		TextView close = (TextView) page.findViewById(R.id.right_btn);
		assertEquals("关闭", close.getText().toString());
		close.performClick();
		assertTrue(page.isFinishing());

		Intent pay = OtherWebViewActivity.newIntent(context, "http://h5/pay", true, "");
		// showClose false hides the close button but keeps the back button, so this page can only
		// be left by going back.
		pay.putExtra("showClose", false);
		OtherWebViewActivity cashier = Robolectric.buildActivity(OtherWebViewActivity.class, pay).setup().get();
		assertEquals(View.GONE, cashier.findViewById(R.id.right_btn).getVisibility());
		assertEquals(View.VISIBLE, cashier.findViewById(R.id.left_btn).getVisibility());
	}
}
