/*
 * Checks the shop screens against the server's shop data. The tests open the introduction tab of
 * ShopProductInfoActivity, ShopDetailActivity for a known and an unknown shop, and
 * ContactShopProductActivity. Each test logs in, starts the screen with its extras, and waits
 * until a text view fills before comparing values. One test stops the Volley queue so that the
 * answer arrives only after the screen has been stopped and brought back.
 */
package com.milavo.smallbusiness.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;
import com.milavo.smallbusiness.fragment.StoreDescriptionFragment;
import com.milavo.smallbusiness.util.VolleySingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.Member;

/**
 * 商铺介绍（ShopProductInfoActivity 的第二个标签）、商铺详情与联系人的商铺详情。ShopDetailActivity 只由通讯录
 * （ContactsActivity）打开，ContactShopProductActivity 没有谁打开：这里直接启动它们。
 */
@RunWith(RobolectricTestRunner.class)
public class ShopDetailActivityTest {

	private static String text(View root, int id) {
		// Throws ClassCastException if the id is not a TextView, and NullPointerException if the
		// root has no such view.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void introductionTabShowsTheShop() {
		TestServer.login();
		ShopProductInfoActivity shop = Robolectric.buildActivity(ShopProductInfoActivity.class,
				ShopProductInfoActivity.newIntent(RuntimeEnvironment.getApplication(), "2003", "")).setup().get();
		View intro = null;
		// The introduction page is whichever hosted fragment is a StoreDescriptionFragment; intro
		// stays null if none is hosted.
		for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
			if (f instanceof StoreDescriptionFragment) {
				intro = f.getView();
			}
		}
		// Copied into a variable assigned once so the lambda below can capture it.
		View tab = intro;
		TestServer.waitWithClock(() -> text(tab, R.id.tv_the_market).length() > 0); // 商品列表的下拉刷新要时钟走
		assertEquals("长沙红星全球农批中心", text(tab, R.id.tv_the_market));
		assertEquals("专营大米二十年。", text(tab, R.id.tv_shops_desc));
	}

	@Test
	public void shopDetailShowsTheShopAndRefusesAnUnknownOne() {
		TestServer.login();
		ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class,
				ShopDetailActivity.newIntent(RuntimeEnvironment.getApplication(), "2003", null)).setup().get();
		View page = detail.getWindow().getDecorView();
		TestServer.waitFor(() -> text(page, R.id.tv_business_model).length() > 0);
		assertEquals("批发兼零售", text(page, R.id.tv_business_model));
		assertEquals("湖南省长沙市长沙县", text(page, R.id.tv_shops_location));
		assertEquals("红星农批粮油区C03", text(page, R.id.tv_shops_address));
		assertEquals("东北大米、香米", text(page, R.id.tv_main_product));
		// The known shop has one item in its grid.
		assertEquals(1, ((GridView) page.findViewById(R.id.grid_view)).getAdapter().getCount());

		// An unknown shop id ends in the not-found toast instead of a filled page.
		Robolectric.buildActivity(ShopDetailActivity.class, ShopDetailActivity.newIntent(detail, "9999", null)).setup();
		TestServer.waitFor(() -> "商铺不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void leavingWhileTheDetailLoadsStillShowsItOnReturn() {
		TestServer.login();
		RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
		queue.stop(); // 网络慢：离开时答复还没到
		ActivityController<ShopDetailActivity> detail = Robolectric.buildActivity(ShopDetailActivity.class,
				ShopDetailActivity.newIntent(RuntimeEnvironment.getApplication(), "2003", null)).setup();
		// The screen is paused and stopped while the queue holds the request; restarting the queue
		// and returning to the screen must still fill the page.
		detail.pause().stop();
		queue.start();
		detail.restart().start().resume();
		View page = detail.get().getWindow().getDecorView();
		TestServer.waitFor(() -> text(page, R.id.tv_business_model).length() > 0);
		assertEquals("批发兼零售", text(page, R.id.tv_business_model));
	}

	@Test
	public void contactsShopShowsItsDeskDetailsAndCalls() {
		Member member = TestServer.login();
		// Only extras are passed: the shop id under "bsd", the market name and the phone number;
		// the market name shown is the one from the extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactShopProductActivity.class)
				.putExtra("bsd", "2006").putExtra("marketName", "北京新发地农产品批发市场").putExtra("mobile", "13912340006");
		ContactShopProductActivity contact = Robolectric.buildActivity(ContactShopProductActivity.class, intent).setup().get();
		View page = contact.getWindow().getDecorView();
		TestServer.waitFor(() -> text(page, R.id.tv_shop_name).length() > 0);
		assertEquals("京北粮油批发部", text(page, R.id.tv_shop_name));
		assertEquals("孙丽", text(page, R.id.tv_contact));
		assertEquals("北京市北京市丰台区", text(page, R.id.tv_shops_location));
		assertEquals("北京新发地农产品批发市场", text(page, R.id.tv_the_market));
		assertEquals(2, ((GridView) page.findViewById(R.id.grid_view)).getAdapter().getCount()); // 粮油、调味品

		contact.findViewById(R.id.layout_call).performClick();
		assertEquals("tel:13912340006", shadowOf(contact).getNextStartedActivity().getDataString());
		// The call record is posted in the background, so the test waits for it, then checks it
		// names this shop.
		TestServer.waitFor(() -> ShopProductInfoActivityTest.call(member) != null);
		assertEquals("2006", ShopProductInfoActivityTest.call(member).get("businessId"));
	}
}
