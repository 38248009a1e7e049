/*
 * Checks the first-run guide screen: it loads top-level categories from TestServer, shows a chosen
 * category's children in a second grid, and saves the chosen children as followed categories
 * before opening MainActivity. An empty choice is refused locally with a toast.
 */
package com.milavo.smallbusiness.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	@Test
	public void chosenCategoriesAreFollowedThenMainOpens() {
		String me = TestServer.login().memberId;
		GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
		GridView top = (GridView) guide.findViewById(R.id.guide_gv_attention1);
		// The top grid fills asynchronously, so its three entries are awaited before clicking.
		TestServer.waitFor(() -> top.getAdapter().getCount() == 3);
		// Selecting the second top-level entry fills the lower grid with that entry's two
		// children.
		top.performItemClick(null, 1, 1);
		GridView sub = (GridView) guide.findViewById(R.id.guide_gv_attention2);
		assertEquals(2, sub.getAdapter().getCount());
		// Taps toggle: item 0 is chosen and then unchosen, and item 1 stays chosen, so exactly one
		// category is saved.
		sub.performItemClick(null, 0, 0);
		sub.performItemClick(null, 1, 1);
		sub.performItemClick(null, 0, 0);
		guide.findViewById(R.id.right_btn).performClick();
		TestServer.waitFor(() -> shadowOf(guide).peekNextStartedActivity() != null);
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// TestServer answers on another thread, so its store is read under its own lock.
		synchronized (TestServer.store()) {
			// Copying into a TreeSet gives a sorted, order-independent string to compare.
			assertEquals("[220]", new TreeSet<>(TestServer.store().followedCategories.get(me)).toString());
		}
	}

	@Test
	public void savingWithNothingChosenIsRefused() {
		TestServer.login();
		GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
		// Waits only for the categories to load; nothing is chosen, so saving must be refused
		// without a request.
		TestServer.waitFor(() -> ((GridView) guide.findViewById(R.id.guide_gv_attention1)).getAdapter().getCount() > 0);
		guide.findViewById(R.id.right_btn).performClick();
		assertEquals("请至少选择一项关注类别", ShadowToast.getTextOfLatestToast());
	}
}
