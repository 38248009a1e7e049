/*
 * Robolectric tests of SubmitOrderActivity, the confirm screen for a one-shop "buy now" order.
 * open() builds the intent the shop screen would send for product 3001, with a Shenzhen address
 * stored through ShoppingCartActivityTest.address() and with commission and prepayment computed
 * from the quantity. It then keeps the footer row that holds the delivery controls. The tests
 * choose a mode through ShoppingCartActivityTest.choose(), submit, and check the toast and either
 * the order the store now holds or that none was stored.
 */
package com.milavo.smallbusiness.activity;

import static com.milavo.smallbusiness.activity.ShoppingCartActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;
import com.milavo.smallbusiness.bean.Product;
import com.milavo.smallbusiness.dto.AddressListDTO;
import com.milavo.smallbusiness.util.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import server.Member;

/** Confirming a "buy now" order of one shop. */
@RunWith(RobolectricTestRunner.class)
public class SubmitOrderActivityTest {

	private SubmitOrderActivity screen;
	private View footer;

	/** SubmitOrderActivity as AllCommodityFragment's "buy now" opens it for quantity of the seed's 山东大白菜 (老李蔬菜批发). */
	private void open(Member member, double quantity) {
		// Reads product 3001 from the seed and converts it to a Product, as the buy-now list
		// passes it.
		Product good = GsonUtil.convertToBean(TestServer.store().find("products", "productId", "3001").toString(), Product.class);
		// The trade price is set from the list price of 0.8 per unit.
		good.setTradePrice(good.getPrice());
		good.setQuantity(quantity);
		AddressListDTO address = GsonUtil.convertToBean(ShoppingCartActivityTest.address(member, "深圳市").toString(), AddressListDTO.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitOrderActivity.class)
				.putParcelableArrayListExtra("orders", new ArrayList<>(Arrays.asList(good)))
				.putExtra("defaultAddress", address).putExtra("hasDefaultAddress", true)
				.putExtra("shopName", "老李蔬菜批发").putExtra("businessId", "2001")
				.putExtra("buyerMarketCommision", String.format(Locale.US, "%.2f", quantity * 0.8 * 0.01))
				.putExtra("prepayAmt", String.format(Locale.US, "%.2f", quantity * 0.8 * 0.3))
				.putStringArrayListExtra("distributeMode", new ArrayList<>(Arrays.asList("0", "1", "2")));
		screen = Robolectric.buildActivity(SubmitOrderActivity.class, intent).setup().get();
		TestServer.settle();
		ListView list = (ListView) screen.findViewById(R.id.submit_order_address_lv);
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		// The last list row is the footer with delivery and prepayment. HeaderViewListAdapter
		// returns the footer view itself, so the view shows later changes.
		footer = rows.getView(rows.getCount() - 1, null, list);
	}

	private void submit() {
		screen.findViewById(R.id.submit_order_address_submit_order_tv).performClick();
	}

	@Test
	public void buyNowPlacesTheOrderWithItsDeliveryCommissionAndPrepayment() {
		Member member = TestServer.login();
		open(member, 10);
		// 8.00 for the goods plus 0.08 commission.
		assertEquals("合计:¥8.08", text(screen.getWindow().getDecorView(), R.id.submit_order_address_total_price_tv));
		submit();
		assertEquals("请同意云栈支付服务协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) screen.findViewById(R.id.submit_cb_agreement)).performClick();
		submit();
		assertEquals("请选择配送方式", ShadowToast.getTextOfLatestToast());

		// Platform delivery of 1.5 t.
		ShoppingCartActivityTest.choose(screen, footer, 1, "1.5");
		assertEquals("平台配送", text(footer, R.id.tv_distribute_mode));
		assertEquals("¥2.40", text(footer, R.id.tv_advance_charge));
		submit();
		TestServer.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals("wait", shadowOf(screen).getNextStartedActivity().getStringExtra("wait"));
		assertEquals("订单提交成功~", ShadowToast.getTextOfLatestToast());

		List<JsonObject> orders = TestServer.store().ordersOf(member.memberId);
		assertEquals(1, orders.size());
		JsonObject order = orders.get(0);
		assertEquals("1", order.get("orderStatus").getAsString());
		assertEquals(8.0, order.get("orderAmount").getAsDouble(), 0);
		assertEquals("0.08", order.get("buyerCommsn").getAsString());
		assertEquals("2.40", order.get("prepayAmt").getAsString());
		// The rest is 8.00 + 0.08 − 2.40 = 5.68.
		assertEquals(5.68, order.get("restAmt").getAsDouble(), 0);
		assertEquals(10, order.getAsJsonArray("productDetails").get(0).getAsJsonObject().get("purQuantity").getAsDouble(), 0);
		assertEquals("广东省深圳市龙岗区", order.getAsJsonObject("deliveryAddress").get("destnation").getAsString());
		// nstOrderNo ends with the store's orderNo.
		assertTrue(order.get("nstOrderNo").getAsString().endsWith(order.get("orderNo").getAsString()));
	}

	@Test
	public void moreThanTheStockGetsTheServersWarning() {
		Member member = TestServer.login();
		open(member, 6000); // 库存 5000 斤
		((CheckBox) screen.findViewById(R.id.submit_cb_agreement)).performClick();
		// Self pickup needs no weight, so only the server's stock check is left to refuse the
		// order.
		ShoppingCartActivityTest.choose(screen, footer, 0, "");
		submit();
		TestServer.settle();
		// The server's message shows in a dialog, and no order is stored.
		assertEquals("山东大白菜库存不足", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_text)).getText().toString());
		assertTrue(TestServer.store().ordersOf(member.memberId).isEmpty());
	}
}
