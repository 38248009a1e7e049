/*
 * Tests the complaint form. open logs a member in and saves their account in preferences before
 * the page is built. Sending trims the text, posts it to the test server and shows a TextDialog,
 * and confirming that dialog closes the page. The store's complaints list is checked for the exact
 * map of member, content and source.
 */
package com.milavo.smallbusiness.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;
import com.milavo.smallbusiness.dialog.TextDialog;
import com.milavo.smallbusiness.util.SPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import server.Member;

@RunWith(RobolectricTestRunner.class)
public class ComplaintsSuggestionsActivityTest {

	private static ComplaintsSuggestionsActivity open() {
		Member me = TestServer.login();
		// The account is saved before the page opens; sendsMyComplaint reads it back from
		// preferences and expects it as the member in the stored complaint.
		SPreferenceUtils.getInstance().setUserCount(me.account);
		return Robolectric.setupActivity(ComplaintsSuggestionsActivity.class);
	}

	@Test
	public void sendsMyComplaint() {
		ComplaintsSuggestionsActivity page = open();
		String account = SPreferenceUtils.getInstance().getUserCount("");
		((EditText) page.findViewById(R.id.et_suggestions)).setText("  菠菜不新鲜  ");
		page.findViewById(R.id.login_bt_suggestions).performClick();
		// The dialog appears only after the server replies, so the test polls for it before
		// checking the store.
		TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TextDialog);
		Map<String, String> sent = new HashMap<>();
		sent.put("member", account);
		// The two spaces on each side of the typed text are gone from what the server stored.
		sent.put("content", "菠菜不新鲜");
		sent.put("source", "农商友");
		synchronized (TestServer.store()) {
			assertTrue(TestServer.store().complaints.contains(sent));
		}
		Dialog done = ShadowDialog.getLatestDialog();
		done.findViewById(R.id.bt_confirm).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void emptyComplaintCannotBeSent() {
		ComplaintsSuggestionsActivity page = open();
		EditText text = (EditText) page.findViewById(R.id.et_suggestions);
		// The button starts disabled and stays so for text of only spaces; a single non-blank
		// character enables it.
		assertFalse(page.findViewById(R.id.login_bt_suggestions).isEnabled());
		text.setText("   ");
		assertFalse(page.findViewById(R.id.login_bt_suggestions).isEnabled());
		text.setText("好");
		assertTrue(page.findViewById(R.id.login_bt_suggestions).isEnabled());
	}
}
