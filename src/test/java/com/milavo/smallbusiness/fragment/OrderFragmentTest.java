/*
 * Robolectric tests of the Orders tab of MainActivity. orderTab clicks the tab and returns the
 * OrderFragment; page clicks a status tab in the tab strip and waits, with the clock moving, until
 * that status page's mOrderList holds an exact number of orders. Orders are created and read back
 * through OrderDetailsActivityTest's order and status helpers, and MyOrderApi.prepaid pays one on
 * the server side behind the screen's back. row binds list rows fresh, and cashier checks the
 * Intent that opens the payment web page. Status pages seen here: tab 0 holds status 1 (to pay),
 * tab 1 status 11 (to inspect), tab 4 status 8 (closed).
 */
package com.milavo.smallbusiness.fragment;

import static com.milavo.smallbusiness.activity.OrderDetailsActivityTest.order;
import static com.milavo.smallbusiness.activity.OrderDetailsActivityTest.status;
import static com.milavo.smallbusiness.TestServer.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;
import com.milavo.smallbusiness.activity.MainActivity;
import com.milavo.smallbusiness.activity.MyselfScanActivity;
import com.milavo.smallbusiness.activity.OrderDetailsActivity;
import com.milavo.smallbusiness.activity.OtherWebViewActivity;
import com.milavo.smallbusiness.activity.ShoppingCartActivity;
import com.milavo.smallbusiness.activity.ShoppingCartActivityTest;
import com.milavo.smallbusiness.dto.OrderListInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.Member;
import server.MyOrderApi;
import server.Store;

/** The Orders tab: the lists by status, cancelling and paying from them. */
@RunWith(RobolectricTestRunner.class)
public class OrderFragmentTest {

	/**
	 * Set by the no-argument orderTab; cashier reads the activities this activity starts.
	 */
	private MainActivity main;

	private OrderFragment orderTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return orderTab(main);
	}

	/** Clicks the Orders tab of the main screen and returns its OrderFragment. */
	public static OrderFragment orderTab(MainActivity main) {
		main.findViewById(R.id.tab_order).performClick();
		// Takes the first OrderFragment; get throws if the click has attached none.
		return (OrderFragment) main.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof OrderFragment).findFirst().get();
	}

	/** Clicks the status tab and returns its list page once its answer arrived with the given count of orders. */
	public static OrderStateFragment page(OrderFragment tab, int index, String status, int count) {
		((ViewGroup) ((ViewGroup) tab.getView().findViewById(R.id.tl)).getChildAt(0)).getChildAt(index).performClick();
		// Single-slot array so the polling lambda can store the fragment it found for the caller.
		OrderStateFragment[] page = new OrderStateFragment[1];
		waitWithClock(() -> {
			for (Fragment f : tab.getChildFragmentManager().getFragments()) {
				// Status pages are told apart by the status in their arguments, not by position
				// among the child fragments.
				if (status.equals(f.getArguments().getString(OrderStateFragment.KEY_ORDER_STATUS))) {
					page[0] = (OrderStateFragment) f;
				}
			}
			// The size must match exactly, so a page still holding an older, larger list keeps the
			// wait going.
			return page[0] != null && page[0].mOrderList.size() == count;
		});
		return page[0];
	}

	private static View row(OrderStateFragment page, int position) {
		// Every status page uses the same list id.
		ListView list = (ListView) page.getView().findViewById(R.id.lv_waitpay);
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String no(JsonObject order) {
		return order.get("orderNo").getAsString();
	}

	/** 取消后列表要刷新，其下拉动画按时钟走：等待用走时钟的 waitFor */
	private static void confirmCancel(BooleanSupplier done) {
		// Cancelling first shows a confirmation dialog; this presses its confirm button.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		waitWithClock(done);
	}

	/** The cashier the next started screen opens (OtherWebViewActivity without its close button): its URL. */
	private String cashier() {
		// peek leaves the Intent queued; the get below then consumes it.
		waitWithClock(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(OtherWebViewActivity.class.getName(), next.getComponent().getClassName());
		// Defaults to true so that an Intent without the extra fails this check.
		assertEquals(false, next.getBooleanExtra(OtherWebViewActivity.EXTRA_SHOW_CLOSE, true));
		return next.getStringExtra(OtherWebViewActivity.EXTRA_URL);
	}

	@Test
	public void listsMyOrdersByStatusPageByPageAndTheCartIconShowsTheCart() {
		Member me = TestServer.login();
		List<String> toPay = new ArrayList<>();
		for (int i = 0; i < 11; i++) {
			// Inserting at 0 leaves toPay newest first, the order the list shows.
			toPay.add(0, no(order(me, "2")));
		}
		JsonObject paid = order(me, "1");
		MyOrderApi.prepaid(TestServer.store(), no(paid));
		synchronized (TestServer.store()) {
			Store.of(TestServer.store().carts, me.memberId).add(ShoppingCartActivityTest.item("3001", 2));
			Store.of(TestServer.store().carts, me.memberId).add(ShoppingCartActivityTest.item("3002", 1));
		}
		OrderFragment tab = orderTab();
		// The first page holds 10 of the 11 orders to pay.
		OrderStateFragment pay = page(tab, 0, "1", 10);
		assertEquals("订单号：" + toPay.get(0), text(row(pay, 0), R.id.item_order_header_order_number_tv));
		assertEquals("待付款", text(row(pay, 0), R.id.item_order_header_order_status_tv));
		assertEquals("山东大白菜", text(row(pay, 0), R.id.good_name));
		ListView list = (ListView) pay.getView().findViewById(R.id.lv_waitpay);
		// Scrolling to the last row asks for the next page, which brings the 11th order.
		list.setSelection(list.getCount() - 1);
		waitWithClock(() -> pay.mOrderList.size() == 11);
		List<String> shown = new ArrayList<>();
		for (OrderListInfo order : pay.mOrderList) {
			shown.add(order.getOrderNo());
		}
		assertEquals(toPay, shown);
		row(pay, 0).findViewById(R.id.details_btn).performClick();
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(toPay.get(0), details.getStringExtra("orderNo"));

		// The prepaid order now sits under status 11 on tab 1.
		OrderStateFragment toShip = page(tab, 1, "11", 1);
		assertEquals("订单号：" + no(paid), text(row(toShip, 0), R.id.item_order_header_order_number_tv));
		assertEquals("待验货", text(row(toShip, 0), R.id.item_order_header_order_status_tv));

		TextView badge = (TextView) tab.getView().findViewById(R.id.tv_message_sum);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// Two cart lines (3001 with quantity 2, 3002 with 1) give a badge of 2, so it counts
		// lines, not units.
		assertEquals("2", badge.getText().toString());
		tab.getView().findViewById(R.id.order_card_into).performClick();
		assertEquals(ShoppingCartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		tab.getView().findViewById(R.id.shop_footer_left).performClick();
		assertEquals(MyselfScanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCancelledOrderMovesToClosedButAPaidOneCannotBeCancelled() {
		Member me = TestServer.login();
		JsonObject first = order(me, "2");
		JsonObject second = order(me, "1");
		OrderFragment tab = orderTab();
		// Newest first: row 0 is second, row 1 is first.
		OrderStateFragment pay = page(tab, 0, "1", 2);
		row(pay, 1).findViewById(R.id.order_cancel).performClick();
		// Passes once the server has closed first (status 8) and the refreshed page holds only
		// second.
		confirmCancel(() -> "8".equals(status(first)) && pay.mOrderList.size() == 1);

		MyOrderApi.prepaid(TestServer.store(), no(second)); // 列表未刷新时已付了预付款
		row(pay, 0).findViewById(R.id.order_cancel).performClick();
		// The screen still offers the cancel, but the server refuses because the order is already
		// paid.
		confirmCancel(() -> "订单不是待付款状态，不能取消".equals(ShadowToast.getTextOfLatestToast()));
		// Status 11 is the paid state that prepaid left in place.
		assertEquals("11", status(second));

		// The cancelled order appears on tab 4 under status 8.
		OrderStateFragment closed = page(tab, 4, "8", 1);
		assertEquals("订单号：" + no(first), text(row(closed, 0), R.id.item_order_header_order_number_tv));
		assertEquals("我已取消订单", text(row(closed, 0), R.id.item_order_header_order_status_tv));
	}

	@Test
	public void cancellingTheLastOrderToPayLeavesNoneToSelectOrPay() {
		Member me = TestServer.login();
		JsonObject only = order(me, "1");
		OrderStateFragment pay = page(orderTab(), 0, "1", 1);
		row(pay, 0).findViewById(R.id.order_cancel).performClick();
		// Cancelling the only order must leave the page empty.
		confirmCancel(() -> "8".equals(status(only)) && pay.mOrderList.isEmpty());
	}

	@Test
	public void paysOneOrSeveralPrepaymentsAtTheCashierAndAPaidOrderShowsToShip() {
		Member me = TestServer.login();
		JsonObject bySeller = order(me, "2");
		JsonObject first = order(me, "1");
		JsonObject second = order(me, "1");
		OrderFragment tab = orderTab();
		OrderStateFragment pay = page(tab, 0, "1", 3); // 新的在前：second、first、bySeller
		View all = pay.getView().findViewById(R.id.id_cb_select_all);
		View total = pay.getView().findViewById(R.id.fragment_order_bottom_total_bt);
		// Pressing total with nothing selected only shows a toast.
		total.performClick();
		assertEquals("请先选择订单后操作", ShadowToast.getTextOfLatestToast());

		// 商家配送的订单不能勾选，付款只提示到电脑端付
		assertEquals(View.GONE, row(pay, 2).findViewById(R.id.item_order_header_order_cb).getVisibility());
		assertEquals("付款", text(row(pay, 2), R.id.order_advance_payment));
		row(pay, 2).findViewById(R.id.order_advance_payment).performClick();
		assertEquals("请到电脑端完成付款及确认收货", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content));

		// Select all ticks only the checkable rows, second and first, at 2.40 each, giving 4.80.
		all.performClick();
		assertEquals("合计：¥4.80", text(pay.getView(), R.id.tv_total));
		total.performClick();
		// The cashier URL joins the order numbers in list order, newest first, and the summed
		// amount.
		assertTrue(cashier().endsWith("orderNos=" + no(second) + "," + no(first) + "&payAmt=4.80"));

		assertEquals("待付预付款", text(row(pay, 1), R.id.order_advance_payment));
		row(pay, 1).findViewById(R.id.order_advance_payment).performClick();
		assertTrue(cashier().endsWith("orderNos=" + no(first) + "&payAmt=2.40"));
		// Opening the cashier does not pay; the order stays in status 1 until paid.
		assertEquals("1", status(first)); // 收银台未付款

		MyOrderApi.prepaid(TestServer.store(), no(first));
		row(pay, 1).findViewById(R.id.order_advance_payment).performClick();
		// With first already paid on the server, pressing pay again brings this server message
		// instead of the cashier.
		waitWithClock(() -> ("订单" + no(first) + "不是待付预付款的订单").equals(ShadowToast.getTextOfLatestToast()));
		// No cashier Intent was started by that press.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		OrderStateFragment toShip = page(tab, 1, "11", 1);
		assertEquals(no(first), toShip.mOrderList.get(0).getOrderNo());
	}
}
