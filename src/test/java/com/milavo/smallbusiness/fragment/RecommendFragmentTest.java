/*
 * Robolectric tests of the home tab of MainActivity. home builds the activity and waits, with the
 * clock moving, until the goods adapter inside the list's HeaderViewListAdapter holds a given
 * number of goods. The tests click banners, page the goods list to its end and refresh it, dial a
 * seller and find the call in the store, and start without a market so one is picked from the
 * stored location.
 */
package com.milavo.smallbusiness.fragment;

import static com.milavo.smallbusiness.TestServer.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;
import com.milavo.smallbusiness.activity.MainActivity;
import com.milavo.smallbusiness.activity.OtherWebViewActivity;
import com.milavo.smallbusiness.activity.SearchActivity;
import com.milavo.smallbusiness.activity.ShopProductInfoActivity;
import com.milavo.smallbusiness.adapter.GoodAdapter;
import com.milavo.smallbusiness.util.SPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import server.Member;

@RunWith(RobolectricTestRunner.class)
public class RecommendFragmentTest {

	/**
	 * Set by home; list, banners and clickBanner read it.
	 */
	private MainActivity main;

	/** MainActivity 的首页标签，等推荐商品到了 */
	private GoodAdapter home(int goods) {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The ListView wraps GoodAdapter in a HeaderViewListAdapter because of its header and
		// footer; unwrapping gives a count of goods only.
		GoodAdapter adapter = (GoodAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
		waitWithClock(() -> adapter.getCount() == goods);
		return adapter;
	}

	private ListView list() {
		return (ListView) main.findViewById(R.id.lv_recommend);
	}

	private ViewPager banners() {
		// The banner view's first child is the ViewPager that holds the banner pages.
		return (ViewPager) ((ViewGroup) main.findViewById(R.id.convenientBanner)).getChildAt(0);
	}


	@Test
	public void bannersOfTheMarketOpenTheShopTheH5PageAndTheSearch() {
		TestServer.login();
		home(10);
		ViewPager pager = banners();
		// The logged-in market has three banners: a shop, a web page and a search.
		waitWithClock(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		Intent shop = clickBanner(pager, 0);
		assertEquals(ShopProductInfoActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("2001", ((ParcelableParam) shop.getParcelableExtra(ShopProductInfoActivity.EXTRA_KEY_PARAM)).businessId);
		Intent h5 = clickBanner(pager, 1);
		assertEquals(OtherWebViewActivity.class.getName(), h5.getComponent().getClassName());
		assertTrue(h5.getStringExtra(OtherWebViewActivity.EXTRA_URL).startsWith("https://m.farmmarket.example/activity/spring.html"));
		Intent search = clickBanner(pager, 2);
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("脐橙", search.getStringExtra("extra_search_key"));
	}

	/**
	 * Instantiates the banner page at this position through the pager's adapter, clicks it, and
	 * returns the started Intent, or null if none.
	 */
	private Intent clickBanner(ViewPager pager, int position) {
		((View) pager.getAdapter().instantiateItem(pager, position)).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void goodsOfTheMarketPageToTheServersEndAndRefreshFromTheFirstPage() {
		TestServer.login();
		GoodAdapter goods = home(10);
		assertEquals("山东大白菜", goods.getItem(0).getProductName());
		assertEquals("老李蔬菜批发", goods.getItem(0).getShopsName());
		// Scrolling to the footer loads the 11th and last item.
		list().setSelection(list().getCount() - 1);
		waitWithClock(() -> goods.getCount() == 11);
		// A second scroll finds no more pages, so the footer switches to loaded_all and the count
		// stays 11.
		list().setSelection(list().getCount() - 1);
		waitWithClock(() -> main.getString(R.string.loaded_all).equals(
				((TextView) list().findViewById(R.id.tv_label)).getText().toString()));
		assertEquals(11, goods.getCount());

		((in.srain.cube.views.ptr.PtrFrameLayout) main.findViewById(R.id.pcfl)).autoRefresh(true);
		// Pulling to refresh reloads from the first page, so the count drops back to 10.
		waitWithClock(() -> goods.getCount() == 10);
	}

	@Test
	public void callingTheSellerOfAGoodsCardDialsAndIsCounted() {
		Member member = TestServer.login();
		GoodAdapter goods = home(10);
		// A freshly bound card for item 0; its call button dials and records the call.
		goods.getView(0, null, list()).findViewById(R.id.tv_call_phone).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13912340001", dial.getDataString());
		waitWithClock(() -> callOf(member) != null);
		assertEquals("2001", callOf(member).get("businessId"));
		// The home list reports calls with source INDEX, where the shops tab uses SYDP.
		assertEquals("INDEX", callOf(member).get("source"));
	}

	private static Map<String, String> callOf(Member member) {
		synchronized (TestServer.store()) {
			for (Map<String, String> call : TestServer.store().calls) {
				// Returns the member's first recorded call, or null while none has arrived.
				if (member.memberId.equals(call.get("memberId"))) {
					return call;
				}
			}
			return null;
		}
	}

	@Test
	public void withoutAMarketTheNearbyMarketOfTheLocationIsKeptAndLoaded() {
		// No login and no market here; only a city and coordinates are stored.
		SPreferenceUtils sp = SPreferenceUtils.getInstance();
		sp.setCITY("长沙市");
		sp.setLAT("28.19");
		sp.setLNG("112.98");
		GoodAdapter goods = home(7);
		// The nearby market found for the location is saved as the market id.
		assertEquals("2", sp.getMarketId());
		for (int i = 0; i < goods.getCount(); i++) {
			assertEquals("2", goods.getItem(i).getMarketId());
		}
		// That market has a single banner.
		waitWithClock(() -> banners().getAdapter() != null && banners().getAdapter().getCount() == 1);
	}
}
