/*
 * Robolectric tests drive the merchant tab of MainActivity against the shared TestServer store.
 * openTab picks a market, builds the activity, clicks the tab and idles the main looper, then
 * keeps the FocusShopsFragment's view as root. The two lists inside the pager are told apart by
 * header count, because only the All list carries the category grid as its one header, and rows
 * and items are read with that header offset added. Tests log in and seed the store inside
 * synchronized(TestServer.store()), the same lock the followed and calls helpers take to read it,
 * then wait with TestServer.waitFor for the screen to catch up.
 */
package com.milavo.smallbusiness.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;
import com.milavo.smallbusiness.activity.LoginActivity;
import com.milavo.smallbusiness.activity.MainActivity;
import com.milavo.smallbusiness.activity.SearchActivity;
import com.milavo.smallbusiness.activity.ShopProductInfoActivity;
import com.milavo.smallbusiness.bean.Merchant;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import server.Member;
import server.Store;

/** 农批商 tab (MainActivity): shops of the market by category, followed shops, follow, call, shop page, search. */
@RunWith(RobolectricTestRunner.class)
public class FocusShopsFragmentTest {

	/**
	 * Set by openTab, which every test calls before touching it.
	 */
	private MainActivity main;
	/**
	 * Root view of the FocusShopsFragment found by openTab; it stays unset if no such fragment is
	 * attached.
	 */
	private View root;

	/** MainActivity on the 农批商 tab, in the seed's market marketId */
	private void openTab(String marketId) {
		// Called before the activity is built, so the chosen market is already set when the
		// activity starts.
		TestServer.market(marketId);
		main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		main.findViewById(R.id.tab_merchant).performClick();
		// The tab click adds its fragment through a transaction posted to the main looper, so
		// without idling here the fragment may have no view yet and root would stay null.
		shadowOf(Looper.getMainLooper()).idle();
		// If several FocusShopsFragment instances were present, the last one in the list wins.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof FocusShopsFragment) {
				root = f.getView();
			}
		}
	}

	/** the list of the All tab (with the category grid as its header) or of the Followed tab */
	private ListView list(boolean all) {
		// Only pages the pager has created are searched; ViewPager's default offscreen limit of
		// one keeps both pages alive while page 0 shows.
		ViewPager pager = pager();
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.lmlv);
			// The All list has exactly one header, the Followed list none, so (1 == 1) == true
			// picks All and (0 == 1) == false picks Followed.
			if ((list.getHeaderViewsCount() == 1) == all) {
				return list;
			}
		}
		// Reached when no created page holds a list whose header count matches the requested tab.
		throw new AssertionError("no list");
	}

	/** the tab's page (R.layout.listview_merchant) that holds the list */
	private static View page(ListView list) {
		// Climbs three parents from the list to the page root, so any change to the nesting in
		// listview_merchant breaks this helper.
		return (View) list.getParent().getParent().getParent();
	}

	private static int shops(ListView list) {
		// The adapter count includes headers and footers; with 1 header, 10 shops and a "loaded"
		// footer the count is 12 and this returns 10.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** row i of the list (after the header), as the adapter binds it */
	private static View row(ListView list, int i) {
		// A null convertView makes the adapter bind a fresh row, so clicks on it reach the
		// listeners set for that position.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static Merchant shop(ListView list, int i) {
		// Uses the same header offset as row, so shop i and row i describe the same merchant.
		return (Merchant) list.getItemAtPosition(list.getHeaderViewsCount() + i);
	}

	private GridView grid() {
		// Adapter position 0 is the header, so getView(0) returns the category grid rather than a
		// shop row.
		return (GridView) list(true).getAdapter().getView(0, null, list(true));
	}

	private ViewPager pager() {
		return (ViewPager) root.findViewById(R.id.pager);
	}

	@Test
	public void browsesTheCurrentMarketsShopsByCategoryPageByPageToTheEnd() {
		TestServer.login();
		// Market 3 seeds no shops in the first category and 11 in the second.
		openTab("3");
		ListView all = list(true);
		// The first category is shown on open; its empty text is awaited before switching
		// categories.
		TestServer.waitFor(() -> page(all).findViewById(R.id.merchant_empty_text).getVisibility() == View.VISIBLE); // 蔬菜: none
		// Position 1 of the grid is the second category; the view argument is null because only
		// the position and id are used.
		grid().performItemClick(null, 1, 1); // 水果: 11 shops in market 3
		TestServer.waitFor(() -> shops(all) == 10);
		// Selecting the last adapter position, the footer, triggers the request for the next page.
		all.setSelection(all.getAdapter().getCount() - 1);
		// The second page adds only one shop, bringing the total to 11.
		TestServer.waitFor(() -> shops(all) == 11);
		for (int i = 0; i < 11; i++) {
			assertEquals("3", shop(all, i).getMarketId());
		}
		View end = all.getAdapter().getView(all.getAdapter().getCount() - 1, null, all); // the list's footer
		assertEquals("已全部加载", ((TextView) end.findViewById(R.id.tv_label)).getText().toString());
	}

	@Test
	public void loggedOutTheFollowedTabAndFollowingAskForLoginAndLoginLoadsTheFollowedShops() {
		// No login here, so follow and the Followed tab must both redirect to LoginActivity.
		openTab("1"); // a market but nobody logged in
		ListView all = list(true);
		TestServer.waitFor(() -> shops(all) == 1);
		row(all, 0).findViewById(R.id.tv_focuse).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Switching to the Followed tab starts LoginActivity and shows the not-logged-in text on
		// that page.
		pager().setCurrentItem(1);
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(View.VISIBLE, page(list(false)).findViewById(R.id.load_not_login_retry_tv1).getVisibility());
		// Cancelling the login result returns the pager to the All tab.
		shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertEquals(0, pager().getCurrentItem());

		Member member = TestServer.login();
		synchronized (TestServer.store()) {
			// Written straight into the store under its lock, so the followed shop exists before
			// the login event asks for the list.
			Store.followed(TestServer.store().followedShops, member.memberId).add("2002");
		}
		// Posting LoginEvent on the bus makes the fragment reload the Followed list without
		// rebuilding the activity.
		BusProvider.getInstance().post(new Event.LoginEvent());
		ListView followed = list(false);
		TestServer.waitFor(() -> shops(followed) == 1);
		assertEquals("鲜果汇水果行", shop(followed, 0).getShopsName());
		assertEquals("取消关注", ((TextView) row(followed, 0).findViewById(R.id.tv_focuse)).getText().toString());
	}

	@Test
	public void aShopFollowedInTheAllTabShowsInTheFollowedTabAndUnfollowedThereShowsInBoth() {
		Member member = TestServer.login();
		openTab("1");
		ListView all = list(true);
		ListView followed = list(false);
		TestServer.waitFor(() -> shops(all) == 1);
		row(all, 0).findViewById(R.id.tv_focuse).performClick();
		// Lets the follow request finish before the store and the row text are checked.
		TestServer.settle();
		assertTrue(followed(member).contains("2001"));
		assertEquals("取消关注", ((TextView) row(all, 0).findViewById(R.id.tv_focuse)).getText().toString());

		pager().setCurrentItem(1);
		TestServer.waitFor(() -> shops(followed) == 1);
		assertEquals("2001", shop(followed, 0).getBusinessId());
		// Unfollowing from the Followed tab keeps the row but flips its button to 关注, as the
		// assertions below show.
		row(followed, 0).findViewById(R.id.tv_focuse).performClick();
		TestServer.settle();
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		assertTrue(followed(member).isEmpty());
		assertEquals("关注", ((TextView) row(followed, 0).findViewById(R.id.tv_focuse)).getText().toString());

		// Kept by reference: returning to the All tab reloads the list with new Merchant objects,
		// so an identity change marks the reload.
		Merchant before = shop(all, 0);
		pager().setCurrentItem(0);
		TestServer.waitFor(() -> shop(all, 0) != before);
		assertEquals(0, shop(all, 0).getIsFocus());
	}

	@Test
	public void callsAShopOpensItsPageAndOpensTheSearch() {
		Member member = TestServer.login();
		openTab("1");
		ListView all = list(true);
		TestServer.waitFor(() -> shops(all) == 1);
		// The call button both opens the dialer and reports the call to the server with source
		// SYDP.
		row(all, 0).findViewById(R.id.tv_call_phone).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13912340001", dial.getDataString());
		TestServer.waitFor(() -> calls(member.memberId) != null);
		assertEquals("2001", calls(member.memberId).get("businessId"));
		assertEquals("SYDP", calls(member.memberId).get("source"));

		// Position equals the header count, so this clicks the first shop, not the grid header.
		all.performItemClick(null, all.getHeaderViewsCount(), 0);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(ShopProductInfoActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("2001", ((ParcelableParam) page.getParcelableExtra(
				ShopProductInfoActivity.EXTRA_KEY_PARAM)).businessId);

		// The search box sits on the fragment root outside the pager.
		root.findViewById(R.id.fl_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	private static Set<String> followed(Member member) {
		synchronized (TestServer.store()) {
			// Copied under the lock so the caller can check it after the lock is released.
			return new HashSet<>(Store.followed(TestServer.store().followedShops, member.memberId));
		}
	}

	private static Map<String, String> calls(String memberId) {
		synchronized (TestServer.store()) {
			// Returns the first recorded call of this member, or null while none has arrived.
			for (Map<String, String> call : TestServer.store().calls) {
				if (memberId.equals(call.get("memberId"))) {
					return call;
				}
			}
			return null;
		}
	}
}
