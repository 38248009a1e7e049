/*
 * Tests the order detail screen, its cancel and pay buttons, and the logistics screen it leads to,
 * all against TestServer. Orders are placed through the app's own ApiOrderImpl, so the server
 * store holds each one as a JsonObject. The tests read and change those same objects, and each
 * access to store data here is made while holding the store's monitor. details opens the screen by
 * order number and settles it. After that, views are checked, buttons are clicked, and the intents
 * started or the call statistics recorded are inspected. order and status are public so other test
 * classes can reuse them.
 */
package com.milavo.smallbusiness.activity;

import static com.milavo.smallbusiness.activity.GoodsSamePublishActivityTest.answer;
import static com.milavo.smallbusiness.activity.ShoppingCartActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;
import com.milavo.smallbusiness.api.ApiOrderImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.param.CardOrderParam;
import com.milavo.smallbusiness.network.ResultBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.Member;
import server.MyOrderApi;

/** An order's details, cancelling and paying it there, its logistics and calls. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailsActivityTest {

	/**
	 * Places (v33/order/batchAdd) the member's order of 10 斤 山东大白菜 at 老李蔬菜批发 (¥8.00, commission ¥0.08) to 王五 in
	 * Shenzhen: mode "1" platform delivery (1.5 吨, prepayment ¥2.40), "2" the seller delivers. Returns the order.
	 */
	public static JsonObject order(Member member, String mode) {
		CardOrderParam param = new CardOrderParam();
		param.memberId = member.memberId;
		// One business entry as a JSON string; only distributeMode varies between callers, and
		// productDetails joins product 3001 and 10 with an underscore.
		param.businessDetailsJsonList = "[{\"businessId\":\"2001\",\"distributeMode\":\"" + mode
				+ "\",\"weight\":\"1.5\",\"productDetails\":\"3001_10\"}]";
		param.jsonAddress = "{\"district1Name\":\"广东省\",\"district2Name\":\"深圳市\",\"district3Name\":\"龙岗区\","
				+ "\"detail\":\"布吉路1号\",\"linkman\":\"王五\",\"mobile\":\"13700000001\"}";
		// A one-element array lets the anonymous listener hand the order number back out of the
		// callback.
		String[] orderNo = new String[1];
		new ApiOrderImpl().cardOrder(param, new SimpleResponseListener<String>() {
			@Override
			public void onSuccess(String data) {
				orderNo[0] = data;
			}

			@Override
			public void onError(ResultBean errorData) {
				// Any refusal fails the calling test with the server's message instead of leaving
				// the wait below to time out.
				throw new AssertionError(errorData.getMsg());
			}
		}, "test");
		TestServer.waitFor(() -> orderNo[0] != null);
		synchronized (TestServer.store()) {
			// Returns the store's own object for the new number, so later edits to it change what
			// the server answers; get() throws if no order of the member has that number.
			return TestServer.store().ordersOf(member.memberId).stream()
					.filter(o -> o.get("orderNo").getAsString().equals(orderNo[0])).findFirst().get();
		}
	}

	public static String status(JsonObject order) {
		synchronized (TestServer.store()) {
			// Read under the store's lock because the server side changes orderStatus on this same
			// object.
			return order.get("orderStatus").getAsString();
		}
	}

	private static OrderDetailsActivity details(JsonObject order) {
		// Only the number is passed; the screen fetches everything else itself, and settle() lets
		// that request answer before views are read.
		Intent intent = new Intent().putExtra("orderNo", order.get("orderNo").getAsString());
		OrderDetailsActivity screen = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
		TestServer.settle();
		return screen;
	}

	/** The last call statistics of the member (callstatiStics/addCallstatiStics). */
	private static Map<String, String> lastCall(Member member) {
		synchronized (TestServer.store()) {
			// reduce((a, b) -> b) keeps the last matching record, so a later call replaces an
			// earlier one; with no record the result is null.
			return TestServer.store().calls.stream().filter(c -> member.memberId.equals(c.get("memberId")))
					.reduce((a, b) -> b).orElse(null);
		}
	}

	@Test
	public void showsTheOrdersGoodsAddressAmountsAndShopAndOpensTheShop() {
		Member me = TestServer.login();
		JsonObject order = order(me, "1");
		OrderDetailsActivity screen = details(order);
		android.view.View root = screen.getWindow().getDecorView();
		assertEquals(order.get("orderNo").getAsString(), text(root, R.id.order_number));
		assertEquals("待付款", text(root, R.id.order_state_name));
		assertEquals("老李蔬菜批发", text(root, R.id.shop_name));
		assertEquals("收货人：王五", text(root, R.id.submit_order_address_receipt_good_name_tv));
		assertEquals("收货地址：广东省深圳市龙岗区布吉路1号", text(root, R.id.submit_order_address_receipt_good_address_tv));
		assertEquals("平台配送", text(root, R.id.tv_distribution_way));
		assertEquals("待接单", text(root, R.id.tv_platform_distribution_content));
		assertEquals("¥8.00", text(root, R.id.tv_product_money));
		assertEquals("0.08元", text(root, R.id.shop_num));
		// Total is goods plus commission: 8.00 + 0.08 = 8.08; the retainage below is total minus
		// prepayment: 8.08 − 2.40 = 5.68.
		assertEquals("¥8.08", text(root, R.id.total_money));
		assertEquals("¥2.40", text(root, R.id.advance_charge_value));
		assertEquals("¥5.68", text(root, R.id.retainage_value));
		assertEquals("待付预付款", text(root, R.id.layout_pay_order));
		ListView goods = (ListView) screen.findViewById(R.id.mListView);
		assertEquals("山东大白菜", text(goods.getAdapter().getView(0, null, goods), R.id.good_name));

		screen.findViewById(R.id.ll_enter_shop).performClick();
		Intent shop = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShopProductInfoActivity.class.getName(), shop.getComponent().getClassName());

		// A number built from "X" and the member id matches no stored order, so the screen shows
		// the server's not-found toast.
		Intent other = new Intent().putExtra("orderNo", "X" + me.memberId);
		Robolectric.buildActivity(OrderDetailsActivity.class, other).setup();
		TestServer.settle();
		assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancellingTheOrderClosesItAndReturns() {
		Member me = TestServer.login();
		JsonObject order = order(me, "2");
		OrderDetailsActivity screen = details(order);
		// With mode "2" there is no prepayment, so the pay button reads plainly 付款 rather than
		// 待付预付款.
		assertEquals("付款", text(screen.getWindow().getDecorView(), R.id.layout_pay_order));
		screen.findViewById(R.id.layout_cancel_order).performClick();
		// answer() hands back the confirmation dialog the cancel button opened; confirming it
		// sends the cancel.
		answer().findViewById(R.id.confirm_button).performClick();
		TestServer.waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// Status "8" and the status word are set by the server on the stored object itself.
		assertEquals("8", status(order));
		assertEquals("我已取消订单", order.get("statusWord").getAsString());
	}

	@Test
	public void payingThePrepaymentOpensTheCashierAndTheOrderWaitsForIt() {
		Member me = TestServer.login();
		JsonObject order = order(me, "1");
		OrderDetailsActivity screen = details(order);
		screen.findViewById(R.id.layout_pay_order).performClick();
		TestServer.settle();
		Intent cashier = shadowOf(screen).getNextStartedActivity();
		assertEquals(OtherWebViewActivity.class.getName(), cashier.getComponent().getClassName());
		String url = cashier.getStringExtra(OtherWebViewActivity.EXTRA_URL);
		// Only the prepayment 2.40 is asked for, not the 8.08 total, and the URL carries the order
		// number.
		assertTrue(url, url.contains("orderNos=" + order.get("orderNo").getAsString() + "&payAmt=2.40"));
		assertEquals(false, cashier.getBooleanExtra(OtherWebViewActivity.EXTRA_SHOW_CLOSE, true));
		assertEquals("1", status(order)); // 收银台未付款

		// 付款前别处已付：不再签名
		MyOrderApi.prepaid(TestServer.store(), order.get("orderNo").getAsString());
		// After the order was marked prepaid elsewhere, a second click starts no cashier and shows
		// the busy toast, and the status stays at "11".
		screen.findViewById(R.id.layout_pay_order).performClick();
		TestServer.settle();
		assertEquals("服务器繁忙，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		assertEquals("11", status(order));
	}

	@Test
	public void showsTheLogisticsAndCallsTheDriverAndTheSeller() {
		Member me = TestServer.login();
		JsonObject order = order(me, "1");
		synchronized (TestServer.store()) {
			// Logistics are written into the stored order before the screen opens, so the detail
			// request already returns them.
			order.add("logistics", JsonParser.parseString("{\"driverName\":\"赵师傅\",\"driverMobile\":\"13600000002\","
					+ "\"orderInfoTransList\":[{\"createTime\":\"2024-06-01 08:00:00\",\"transStatusVar\":\"司机已接单\"},"
					+ "{\"createTime\":\"2024-06-01 09:00:00\",\"transStatusVar\":\"已装货\"}]}"));
		}
		OrderDetailsActivity screen = details(order);
		screen.findViewById(R.id.layout_order_wait_call).performClick();
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13912340001", dial.getDataString());
		// The call statistic is posted in the background; the dial intent alone does not prove it
		// arrived, hence the wait, and its source is the detail-page code.
		TestServer.waitFor(() -> lastCall(me) != null);
		assertEquals("DDXQ", lastCall(me).get("source"));

		screen.findViewById(R.id.order_distribution_way).performClick();
		TestServer.settle();
		Intent next = shadowOf(screen).getNextStartedActivity();
		LogisticsDetailsActivity logistics = Robolectric.buildActivity(LogisticsDetailsActivity.class, next).setup().get();
		android.view.View root = logistics.getWindow().getDecorView();
		// The waybill number is the order number prefixed with "NST".
		assertEquals("NST" + order.get("orderNo").getAsString(), text(root, R.id.waybill_number));
		assertEquals("收货人: 王五", text(root, R.id.orderdetail_tv__deliver_name));
		assertEquals("重量:1.5吨", text(root, R.id.order_logistics_weight));
		assertEquals("赵师傅", text(root, R.id.driver_name));
		ListView steps = (ListView) logistics.findViewById(R.id.wuliu_plan_lv);
		// Row 0 holds the later of the two transport entries, not the first one in the JSON list.
		assertEquals("已装货", text(steps.getAdapter().getView(0, null, steps), R.id.tv_statusVar));

		logistics.findViewById(R.id.make_phone_tv).performClick();
		assertEquals("tel:13600000002", shadowOf(logistics).getNextStartedActivity().getDataString());
		// Waiting for a non-null record would end at once because the seller call is already
		// recorded, so the wait is on the source changing to the logistics-page code.
		TestServer.waitFor(() -> "PTPSWLXQ".equals(lastCall(me).get("source")));
		assertEquals("13600000002", lastCall(me).get("s_Mobile"));

		// 只带订单号打开（createIntent）：物流详情由页面自己取
		LogisticsDetailsActivity byOrderNo = Robolectric.buildActivity(LogisticsDetailsActivity.class, LogisticsDetailsActivity
				.createIntent(screen, order.get("orderNo").getAsString(), "2001")).setup().get();
		android.view.View page = byOrderNo.getWindow().getDecorView();
		// The page's own fetch is asynchronous; the waybill view stays empty until it answers.
		TestServer.waitFor(() -> text(page, R.id.waybill_number).length() > 0);
		assertEquals("NST" + order.get("orderNo").getAsString(), text(page, R.id.waybill_number));
	}
}
