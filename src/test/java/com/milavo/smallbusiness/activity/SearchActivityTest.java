/*
 * Covers the search screen's goods and shops tabs, the keyword suggestions, sorting, paging,
 * search history and market switching. Each test logs in and sets the current market through
 * TestServer, then opens SearchActivity. The controller and activity fields are kept so a test can
 * pause, stop or destroy the screen and open a fresh one. Results are read from each tab
 * fragment's list_view once that fragment has a view. count() discounts footer rows, so counts
 * reflect goods or shops only.
 */
package com.milavo.smallbusiness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;
import com.milavo.smallbusiness.bean.Category;
import com.milavo.smallbusiness.bean.Merchant;
import com.milavo.smallbusiness.dto.RecommendInfo;
import com.milavo.smallbusiness.fragment.SearchGoodsFragment;
import com.milavo.smallbusiness.fragment.SearchShopsFragment;
import com.milavo.smallbusiness.util.SPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.Member;
import server.Store;

/** Search (SearchActivity with its goods and shops tabs, SelectMarketActivity) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/**
	 * Kept so tests can drive lifecycle steps; stopping or destroying is what persists or rereads
	 * the search history.
	 */
	private ActivityController<SearchActivity> controller;
	private SearchActivity search;

	/**
	 * Replaces both fields, so after a reopen, helpers such as keyword() act on the new screen.
	 */
	private void open(Intent intent) {
		controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
		search = controller.get();
	}

	/** logs in, in the seed's market marketId, and opens the search */
	private Member openIn(String marketId) {
		Member member = TestServer.login();
		// The market must be set before the screen opens, since searches use the market chosen at
		// that point.
		TestServer.market(marketId);
		open(new Intent());
		return member;
	}

	private EditText keyword() {
		return (EditText) search.findViewById(R.id.et_keyword);
	}

	private void searchFor(String text) {
		keyword().setText(text);
		search.findViewById(R.id.right_btn).performClick();
	}

	private View tab(Class<? extends Fragment> tab) {
		for (Fragment f : search.getSupportFragmentManager().getFragments()) {
			// Only a fragment whose view exists counts. A ViewPager page that has not been created
			// yet yields null.
			if (tab.isInstance(f) && f.getView() != null) {
				return f.getView();
			}
		}
		return null;
	}

	/** the results list of a tab, once the tab is there */
	private ListView results(Class<? extends Fragment> tab) {
		// Waits until the tab's view exists, because a ViewPager page may be created only after it
		// is selected.
		TestServer.waitFor(() -> tab(tab) != null);
		return (ListView) tab(tab).findViewById(R.id.list_view);
	}

	private static int count(ListView list) {
		// Subtracts footer views so the load-more or "all loaded" row is not counted. A list with
		// no adapter yet counts as 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static List<String> goods(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < count(list); i++) {
			// Items are RecommendInfo beans, so this only suits the goods tab.
			names.add(((RecommendInfo) list.getItemAtPosition(i)).getProductName());
		}
		return names;
	}

	private ListView suggestions() {
		return (ListView) search.findViewById(R.id.layout_facet_word).findViewById(R.id.list_view);
	}

	@Test
	public void searchesGoodsWithSuggestionsWhileTypingAndPagesToTheEnd() {
		openIn("3");
		keyword().setText("西瓜");
		TestServer.waitFor(() -> search.findViewById(R.id.layout_facet_word).getVisibility() == View.VISIBLE);
		// Typing alone, without pressing search, fills the suggestions list: ten entries for 西瓜 in
		// market 3.
		assertEquals(10, suggestions().getAdapter().getCount());
		assertTrue(suggestions().getAdapter().getItem(9).toString().contains("西瓜"));

		search.findViewById(R.id.right_btn).performClick();
		ListView list = results(SearchGoodsFragment.class);
		TestServer.waitFor(() -> count(list) == 10);
		assertEquals("共搜索到12件商品", ((TextView) tab(SearchGoodsFragment.class).findViewById(R.id.include_search_result_count)).getText().toString());
		// Selecting the last row triggers loading the next page: 10 on page one, then the
		// remaining 2 of the 12 found.
		list.setSelection(list.getAdapter().getCount() - 1);
		TestServer.waitFor(() -> count(list) == 12);
		View end = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("已全部加载", ((TextView) end.findViewById(R.id.tv_label)).getText().toString());

		keyword().setText("哈密");
		TestServer.waitFor(() -> suggestions().getAdapter().getCount() == 1);
		// Tapping a suggestion both puts it in the keyword box and runs the search, so the list
		// narrows to that one product.
		suggestions().performItemClick(null, 0, 0);
		assertEquals("新疆哈密瓜", keyword().getText().toString());
		TestServer.waitFor(() -> goods(list).equals(Arrays.asList("新疆哈密瓜")));
		keyword().setText("");
		// Clearing the keyword hides the suggestion panel at once, with no server call to wait
		// for.
		assertEquals(View.GONE, search.findViewById(R.id.layout_facet_word).getVisibility());
	}

	@Test
	public void anEmptyKeywordSearchesAllGoodsOfTheMarketAndStaysOutOfTheHistory() {
		openIn("1");
		// A blank keyword still searches, listing the whole market, but must not be recorded in
		// the history.
		searchFor(" ");
		ListView list = results(SearchGoodsFragment.class);
		TestServer.waitFor(() -> count(list) == 10); // the first page of the seed's 11 goods of market 1
		// Stopping the screen is what writes the history, so the null check comes after it.
		controller.pause().stop();
		assertNull(SPreferenceUtils.getInstance().getProductSearchHistory());
	}

	@Test
	public void searchesShopsAndFollowsAndUnfollowsOneFromTheResults() {
		Member member = openIn("1");
		searchFor("水果");
		results(SearchGoodsFragment.class);
		// The second keyword replaces the first before the shops tab is first shown. That tab then
		// searches 蔬菜, not 水果.
		searchFor("蔬菜"); // the shops tab, not shown yet, searches the latest keyword when it is
		((ViewPager) search.findViewById(R.id.view_pager)).setCurrentItem(1);
		ListView list = results(SearchShopsFragment.class);
		TestServer.waitFor(() -> count(list) == 1);
		Merchant shop = (Merchant) list.getItemAtPosition(0);
		assertEquals("老李蔬菜批发", shop.getShopsName());

		View focus = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_focuse);
		focus.performClick();
		// Following is checked on the server's follow records. The bean's isFocus flag is checked
		// too, because the adapter updates the item in place.
		TestServer.waitFor(() -> followed(member).contains("2001"));
		assertEquals(1, shop.getIsFocus());
		focus.performClick();
		// Unfollowing is only acknowledged by its toast, so that is awaited before the follow set
		// is checked.
		TestServer.waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(followed(member).isEmpty());
	}

	private static Set<String> followed(Member member) {
		synchronized (TestServer.store()) {
			// The result is copied into a new set while the lock is held, so later reads do not
			// touch the store's own data.
			return new HashSet<>(Store.followed(TestServer.store().followedShops, member.memberId));
		}
	}

	@Test
	public void sortsGoodsByPriceUpAndDownBySalesAndOverall() {
		openIn("3");
		searchFor("西瓜");
		ListView list = results(SearchGoodsFragment.class);
		TestServer.waitFor(() -> count(list) == 10);
		assertEquals("麒麟西瓜", goods(list).get(0)); // overall: the seed's order
		View goodsTab = tab(SearchGoodsFragment.class);
		// Tapping price once sorts ascending and tapping again sorts descending. Each re-sort
		// reloads the list, so every check waits for the new first item.
		goodsTab.findViewById(R.id.fl_price).performClick();
		TestServer.waitFor(() -> goods(list).get(0).equals("美都西瓜")); // 1.40
		goodsTab.findViewById(R.id.fl_price).performClick();
		TestServer.waitFor(() -> goods(list).get(0).equals("小西瓜")); // 25.00 a box
		goodsTab.findViewById(R.id.tv_sales).performClick();
		TestServer.waitFor(() -> goods(list).get(0).equals("甜王西瓜")); // 1200 sold
		// Sorting by sales puts unsold goods last. With 12 results, two end up on page 2, so row 9
		// is the lowest seller shown.
		assertEquals("海南西瓜", goods(list).get(9)); // 30 sold; the two without sales come on page 2
		goodsTab.findViewById(R.id.tv_synthesis).performClick();
		TestServer.waitFor(() -> goods(list).get(0).equals("麒麟西瓜"));
	}

	@Test
	public void picksAnotherMarketFromMoreMarketsAndSearchesThere() {
		openIn("1");
		searchFor("西瓜");
		ListView list = results(SearchGoodsFragment.class);
		View goodsTab = tab(SearchGoodsFragment.class);
		// With no goods in market 1 the empty text shows, together with a link to other markets
		// that do have results.
		TestServer.waitFor(() -> goodsTab.findViewById(R.id.search_goods_empty_text).getVisibility() == View.VISIBLE // none in market 1
				&& goodsTab.findViewById(R.id.tv_view_market).getVisibility() == View.VISIBLE); // but market 3 has some
		goodsTab.findViewById(R.id.tv_view_market).performClick();
		Intent more = shadowOf(search).getNextStartedActivity();

		SelectMarketActivity select = Robolectric.buildActivity(SelectMarketActivity.class, more).setup().get();
		ListView markets = (ListView) select.findViewById(R.id.list_view);
		TestServer.waitFor(() -> markets.getAdapter() != null);
		assertEquals(1, markets.getAdapter().getCount());
		markets.performItemClick(null, 0, 0);
		// Picking a market finishes the selector at once, with no server call.
		assertTrue(select.isFinishing());
		// Robolectric does not deliver results between separately built activities, so the
		// selector's result intent is handed back to search by hand.
		shadowOf(search).receiveResult(more, Activity.RESULT_OK, shadowOf(select).getResultIntent());

		assertEquals("北京新发地农产品批发市场", ((TextView) goodsTab.findViewById(R.id.tv_market_name)).getText().toString());
		TestServer.waitFor(() -> count(list) == 10);
	}

	@Test
	public void reusesAPastSearchFromTheHistoryAndClearsIt() {
		openIn("1");
		searchFor("土豆");
		// The screen is destroyed so that the reopen below must read the history from preferences,
		// not from memory.
		controller.pause().stop().destroy();

		open(new Intent());
		ListView history = (ListView) search.findViewById(R.id.lv_search_history);
		assertEquals(View.VISIBLE, search.findViewById(R.id.layout_recently_search).getVisibility());
		assertEquals("土豆", history.getItemAtPosition(0));
		history.performItemClick(null, 0, 0);
		assertEquals("土豆", keyword().getText().toString());
		ListView list = results(SearchGoodsFragment.class);
		// Both products containing 土豆 in market 1 must come back, in the seed order.
		TestServer.waitFor(() -> goods(list).equals(Arrays.asList("内蒙古土豆", "土豆（整车）")));

		search.findViewById(R.id.tv_clear_search_history).performClick();
		// Clearing empties the rows but leaves the footer, so one item remains. The stop after it
		// persists the empty history as null.
		assertEquals(1, history.getAdapter().getCount()); // only the footer
		controller.pause().stop();
		assertNull(SPreferenceUtils.getInstance().getProductSearchHistory());
	}

	@Test
	public void searchesByCategoryComingFromTheCategoryScreens() {
		TestServer.login();
		Category fruit = new Category();
		fruit.setCategoryId("200");
		fruit.setCateName("水果");
		Intent intent = new Intent();
		// Opening with a category list makes the screen search by category instead of by keyword.
		intent.putParcelableArrayListExtra("data_category_list", new ArrayList<>(Arrays.asList(fruit)));
		open(intent);
		ListView list = results(SearchGoodsFragment.class);
		TestServer.waitFor(() -> count(list) == 10); // 16 fruits in all markets
		assertEquals("赣南脐橙", goods(list).get(0)); // market 1
		// The category search spans all markets: the first page starts in market 1 and already
		// reaches market 3 by row 9.
		assertEquals("3", ((RecommendInfo) list.getItemAtPosition(9)).getMarketId());

		((ViewPager) search.findViewById(R.id.view_pager)).setCurrentItem(1);
		ListView shops = results(SearchShopsFragment.class);
		// The shops tab searches the category's name, scoped to the current market.
		TestServer.waitFor(() -> count(shops) == 1); // the shops tab searches the category's name in market 1
		assertEquals("鲜果汇水果行", ((Merchant) shops.getItemAtPosition(0)).getShopsName());
	}
}
