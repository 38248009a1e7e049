/*
 * Checks that tapping share on the share screen opens a system chooser wrapping a plain-text send
 * whose text ends with the H5 host. It also checks that the app reports the share to the test
 * server. The test logs in first so the share is stored against that member. It then polls the
 * server store through shareOf until the record appears, and checks its account, URL and client
 * fields.
 */
package com.milavo.smallbusiness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;
import com.milavo.smallbusiness.util.URIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import server.Member;

@RunWith(RobolectricTestRunner.class)
public class MoreShareActivityTest {

	/**
	 * Returns the first recorded share whose memberId matches the member, or null while none has
	 * arrived yet. waitFor relies on that null as its not-yet signal.
	 */
	private static Map<String, String> shareOf(Member member) {
		// Holds the store's lock while iterating, so a share added concurrently cannot change the
		// list mid-scan.
		synchronized (TestServer.store()) {
			for (Map<String, String> share : TestServer.store().shares) {
				if (member.memberId.equals(share.get("memberId"))) {
					return share;
				}
			}
			return null;
		}
	}

	@Test
	public void sharesTheAppAndRecordsTheShare() {
		Member me = TestServer.login();
		MoreShareActivity page = Robolectric.setupActivity(MoreShareActivity.class);
		page.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(URIUtils.BASE_REQUEST_HOST_H5));
		// The share is reported asynchronously after the chooser starts, so the test polls rather
		// than checking at once.
		TestServer.waitFor(() -> shareOf(me) != null);
		assertEquals(me.account, shareOf(me).get("account"));
		assertEquals(URIUtils.BASE_REQUEST_HOST_H5, shareOf(me).get("shareUrl"));
		// The share's URL must equal the H5 host exactly, while the intent text only has to end
		// with it.
		assertEquals("3", shareOf(me).get("shareClient")); // APP
	}
}
