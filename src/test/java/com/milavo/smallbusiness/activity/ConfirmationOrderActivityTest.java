/*
 * Seeds agent orders in the test store, then works the order number lookup. An empty number and an
 * unknown number only raise toasts, while a known number opens the confirmation screen. Placing
 * the order from there writes payType and payAmount into the same JsonObject the test seeded, so
 * the asserts read the kept objects directly.
 */
package com.milavo.smallbusiness.activity;

import static com.milavo.smallbusiness.activity.ShoppingCartActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Member;

/** The agent order: looked up by its number (InputOrderVerifyActivity, which nothing starts), then confirmed. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmationOrderActivityTest {

	/** A to-pay order of 10 斤 山东大白菜 that 老李蔬菜批发 placed for the member; returns it. */
	private static JsonObject order(Member member, String orderNo) {
		// One line of 10 at 0.80 each comes to 8.0, the amount the confirmation screen shows as
		// its total.
		JsonObject good = new JsonObject();
		good.addProperty("productId", "3001");
		good.addProperty("productName", "山东大白菜");
		good.addProperty("unitName", "斤");
		good.addProperty("formattedPrice", "0.80");
		good.addProperty("price", 0.8);
		good.addProperty("purQuantity", 10);
		good.addProperty("needToPayAmount", 8.0);
		JsonObject order = new JsonObject();
		order.addProperty("orderNo", orderNo);
		order.addProperty("memberId", member.memberId);
		order.addProperty("businessId", "2001");
		order.addProperty("shopName", "老李蔬菜批发");
		order.addProperty("orderStatus", "1");
		order.addProperty("orderAmount", 8.0);
		order.add("productDetails", new JsonArray());
		order.getAsJsonArray("productDetails").add(good);
		synchronized (TestServer.store()) {
			TestServer.store().orders.add(order);
		}
		return order;
	}

	/** 输入订单号，下一步：返回打开的确认订单页（没打开则 null） */
	private static ConfirmationOrderActivity lookUp(InputOrderVerifyActivity verify, String orderNo) {
		((EditText) verify.findViewById(R.id.order_verify)).setText(orderNo);
		verify.findViewById(R.id.order_next).performClick();
		// settle lets the server reply be handled before the helper looks for a started screen;
		// lookUp returns null when none was started.
		TestServer.settle();
		Intent next = shadowOf(verify).getNextStartedActivity();
		return next == null ? null : Robolectric.buildActivity(ConfirmationOrderActivity.class, next).setup().get();
	}

	@Test
	public void agentOrderLookedUpByItsNumberIsConfirmedForPosOrCash() {
		Member member = TestServer.login();
		JsonObject pos = order(member, "A" + member.memberId);
		JsonObject cash = order(member, "B" + member.memberId);
		InputOrderVerifyActivity verify = Robolectric.buildActivity(InputOrderVerifyActivity.class).setup().get();
		verify.findViewById(R.id.order_next).performClick();
		assertEquals("订单号不能为空！", ShadowToast.getTextOfLatestToast());
		// No order numbered "C" plus the member id was seeded, so the lookup starts nothing and
		// toasts instead.
		assertEquals(null, lookUp(verify, "C" + member.memberId));
		assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());

		ConfirmationOrderActivity confirm = lookUp(verify, "A" + member.memberId);
		assertEquals("合计：8.0", text(confirm.getWindow().getDecorView(), R.id.tv_total));
		assertFalse(confirm.findViewById(R.id.cb_use_subsidy).isEnabled()); // 补贴额度被置为 0
		confirm.findViewById(R.id.bt_place_order).performClick(); // 默认 POS 刷卡
		TestServer.settle();
		assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
		assertEquals("POS刷卡", pos.get("payType").getAsString());
		// With the subsidy box disabled, the paid amount is the full 8.0.
		assertEquals(8.0, pos.get("payAmount").getAsDouble(), 0);

		confirm = lookUp(verify, "B" + member.memberId);
		// Choosing the cash radio button before placing the order stores 现金支付 instead of the POS
		// default.
		confirm.findViewById(R.id.rb_cash).performClick();
		confirm.findViewById(R.id.bt_place_order).performClick();
		TestServer.settle();
		assertEquals("现金支付", cash.get("payType").getAsString());
		assertEquals("1", cash.get("orderStatus").getAsString()); // 线下付款，待上传凭证
	}
}
