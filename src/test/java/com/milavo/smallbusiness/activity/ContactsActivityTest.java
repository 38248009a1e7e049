/*
 * Exercises ContactsActivity against TestServer: each test logs in, seeds orders for the member
 * into the shared store, opens the screen and waits for the asynchronous load before inspecting
 * the list. The first test checks one row per seller, the dial intent with its logged call, and
 * opening a seller's shop; the second checks that scrolling to the footer loads a second page.
 */
package com.milavo.smallbusiness.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;
import com.milavo.smallbusiness.dto.ContactInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import server.Member;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

	/**
	 * Orders get status 3, and the order number joins a fixed prefix, the member id and the shop
	 * id, so two orders from one shop repeat the number: member 5 and shop 2001 give C52001.
	 */
	private static void order(Member buyer, String businessId) {
		JsonObject order = new JsonObject();
		order.addProperty("memberId", buyer.memberId);
		order.addProperty("orderNo", "C" + buyer.memberId + businessId);
		order.addProperty("businessId", businessId);
		order.addProperty("orderStatus", "3");
		// Takes the store's lock, the same monitor called() holds while reading calls.
		synchronized (TestServer.store()) {
			TestServer.store().orders.add(order);
		}
	}

	/**
	 * True once the server has recorded a call from this member to this shop carrying the fixed
	 * source tag.
	 */
	private static boolean called(Member buyer, String businessId) {
		Store store = TestServer.store();
		synchronized (store) {
			for (Map<String, String> call : store.calls) {
				if (buyer.memberId.equals(call.get("memberId")) && businessId.equals(call.get("businessId"))
						&& "KHLXR".equals(call.get("source"))) {
					return true;
				}
			}
			return false;
		}
	}

	@Test
	public void listsTheSellersOfMyOrdersToCallOrOpen() {
		Member me = TestServer.login();
		order(me, "2001");
		order(me, "2002");
		order(me, "2001");
		ContactsActivity contacts = Robolectric.setupActivity(ContactsActivity.class);
		ListView list = (ListView) contacts.findViewById(R.id.lv_recommend);
		TestServer.waitFor(() -> list.getAdapter().getCount() > 0);
		// Three orders over two shops give two rows; footer views are subtracted because the
		// adapter counts them.
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
		// Shop 2001 comes first because its second order is the most recent.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("老李蔬菜批发", ((TextView) first.findViewById(R.id.contact_shop_name)).getText().toString());
		assertEquals("李建国", ((TextView) first.findViewById(R.id.tv_name_boss)).getText().toString());
		assertEquals("所在市场: 深圳海吉星国际农产品物流园",
				((TextView) first.findViewById(R.id.belong_market)).getText().toString());

		first.findViewById(R.id.tv_call_phone).performClick();
		Intent dial = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13912340001", dial.getDataString());
		// The call is logged asynchronously, so it is awaited rather than asserted at once.
		TestServer.waitFor(() -> called(me, "2001"));

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent shop = shadowOf(contacts).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("2002", shop.getStringExtra("EXTRA_BUSINESS_ID"));
	}

	@Test
	public void scrollingToTheEndListsTheNextPageOfSellers() {
		Member me = TestServer.login();
		for (int shop = 2001; shop <= 2011; shop++) {
			order(me, String.valueOf(shop));
		}
		ContactsActivity contacts = Robolectric.setupActivity(ContactsActivity.class);
		ListView list = (ListView) contacts.findViewById(R.id.lv_recommend);
		// Waiting for exactly 10 rows makes sure the first page is in before scrolling to the
		// footer.
		TestServer.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 10);
		list.setSelection(list.getAdapter().getCount() - 1);
		TestServer.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() > 10);
		assertEquals(11, list.getAdapter().getCount() - list.getFooterViewsCount());
		// Eleven shops ordered from 2001 to 2011 give a first page of 10; 2001, ordered earliest,
		// ends up last at index 10.
		assertEquals("2001", ((ContactInfo) list.getAdapter().getItem(10)).getBusinessId()); // 最近的在前
	}
}
