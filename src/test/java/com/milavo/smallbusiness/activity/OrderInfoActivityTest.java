/*
 * Checks the order list pages of OrderInfoActivity and the stand-alone OdAlreadyFinishFragment
 * against orders placed through OrderDetailsActivityTest.order. Each page fragment is picked by
 * its "orderStatus" argument and read through its lv_waitpay list. The tests cover sorting by
 * status, loading a second page when the list is scrolled to its end, and an answer that arrives
 * after the screen is destroyed.
 */
package com.milavo.smallbusiness.activity;

import static com.milavo.smallbusiness.activity.OrderDetailsActivityTest.order;
import static com.milavo.smallbusiness.activity.ShoppingCartActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;
import com.milavo.smallbusiness.fragment.OdAlreadyFinishFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Member;

/** The older order lists through v21/order/buylist: OrderInfoActivity's OdWaitPayFragment pages. */
@RunWith(RobolectricTestRunner.class)
public class OrderInfoActivityTest {

	/** The fragment's order list: the order number in its first row, once it has rows ("" while empty). */
	private static String firstOrder(Fragment page) {
		ListView list = (ListView) page.getView().findViewById(R.id.lv_waitpay);
		// A count of 0 or 1 returns "", so only a list with more than one item reports the order
		// number from row 0.
		return list.getAdapter().getCount() > 1 ? text(list.getAdapter().getView(0, null, list), R.id.item_order_header_order_number_tv) : "";
	}

	private static Fragment page(FragmentActivity host, String status) {
		// Every hosted fragment must carry arguments; get() throws when no page has the asked
		// status.
		return host.getSupportFragmentManager().getFragments().stream()
				.filter(f -> status.equals(f.getArguments().getString("orderStatus"))).findFirst().get();
	}

	@Test
	public void showsMyOrdersToPayAndClosed() {
		Member me = TestServer.login();
		JsonObject toPay = order(me, "2");
		JsonObject closed = order(me, "2");
		synchronized (TestServer.store()) {
			// Changing the status in the store moves the second order from the to-pay page to the
			// closed page "8".
			closed.addProperty("orderStatus", "8");
		}
		OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, new Intent().putExtra("flag", 2)).setup().get();
		TestServer.settle();
		assertEquals("订单号：" + toPay.get("orderNo").getAsString(), firstOrder(page(info, "1")));
		assertEquals("订单号：" + closed.get("orderNo").getAsString(), firstOrder(page(info, "8")));
		// Neither order has status "3", so that page has no rows.
		assertEquals("", firstOrder(page(info, "3")));

		// 应用里没有谁放 OdAlreadyFinishFragment：放在一个普通的 FragmentActivity 里
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		OdAlreadyFinishFragment finished = new OdAlreadyFinishFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, finished).commitNow();
		TestServer.settle();
		assertEquals("订单号：" + closed.get("orderNo").getAsString(), firstOrder(finished));
	}

	@Test
	public void scrollingToTheEndOfTheOrdersToPayListsTheNextPage() {
		Member me = TestServer.login();
		// Eleven orders; the wait below only ends if the first request returned fewer items than
		// were available and a second page adds more.
		for (int i = 0; i < 11; i++) {
			order(me, "2");
		}
		OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, new Intent().putExtra("flag", 2)).setup().get();
		TestServer.settle();
		ListView list = (ListView) page(info, "1").getView().findViewById(R.id.lv_waitpay);
		int firstPage = list.getAdapter().getCount();
		// Selecting the last item scrolls the list to its end, which triggers the request for the
		// next page.
		list.setSelection(firstPage - 1);
		TestServer.waitFor(() -> list.getAdapter().getCount() > firstPage);
	}

	@Test
	public void aRefusalAnsweredAfterLeavingTheScreenIsDropped() {
		// 未登录：列表请求被拒，答复到时页面已关闭
		Robolectric.buildActivity(OrderInfoActivity.class, new Intent().putExtra("flag", 2)).setup().pause().stop().destroy();
		TestServer.settle();
	}
}
