/*
 * Robolectric tests of the cart screen and its checkout, run against TestServer. Each test logs a
 * member in, writes cart items (and addresses) straight into the server's store, and builds the
 * activity. It then reads and clicks rows that the list's adapter builds, and waits until the
 * store or the screen shows the expected result. Checkout follows the started intents by hand: the
 * cart's intent builds SubmitCardActivity, and choose() builds ChooseDistributionActivity and
 * passes its result back. Store reads and writes are synchronized on the store because the tests
 * poll it with waitFor while requests are answered.
 */
package com.milavo.smallbusiness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;
import com.milavo.smallbusiness.bean.CardPageBean;
import com.milavo.smallbusiness.dto.AddressListDTO;
import com.milavo.smallbusiness.fragment.OrderFragmentTest;
import com.milavo.smallbusiness.fragment.OrderStateFragment;
import com.milavo.smallbusiness.util.ButtonUtils;
import com.milavo.smallbusiness.util.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.Member;
import server.Store;

/** The cart and checking it out through SubmitCardActivity and ChooseDistributionActivity. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartActivityTest {

	/**
	 * Set by open(), and read by group(), child(), assertTotal() and checkOut(), so open() must
	 * come first in each test.
	 */
	private ShoppingCartActivity cart;

	/** A cart item of the seed's product as v1/cart/add makes it (its shoppingItemId is the product's id). */
	public static JsonObject item(String productId, double quantity) {
		// The fields are copied from the seed product, so a test that wants an unknown product
		// copies a known one and then overwrites productId.
		JsonObject product = TestServer.store().find("products", "productId", productId);
		JsonObject item = new JsonObject();
		for (String key : new String[] { "productId", "businessId", "productName", "unitName", "platform", "price" }) {
			item.add(key, product.get(key));
		}
		item.addProperty("shoppingItemId", productId);
		item.add("imgUrl", product.get("imageUrl"));
		// Every item starts unselected, so totals only change after the test ticks boxes.
		item.addProperty("selected", "0");
		item.addProperty("quantity", quantity);
		return item;
	}

	/** A default delivery address of the member in the given city of Guangdong or Hunan. */
	static JsonObject address(Member member, String city) {
		JsonObject address = new JsonObject();
		// The id joins city and member id, so one member gets one address id per city.
		address.addProperty("id", city + member.memberId);
		address.addProperty("linkman", "收货人" + member.memberId);
		address.addProperty("mobile", member.account);
		address.addProperty("detail", "农批路1号");
		// Any city other than Shenzhen gets the Hunan names; for example "长沙市" gives 湖南省, 长沙市,
		// 长沙县, which is the label the platform-delivery test expects.
		address.addProperty("district1Name", city.equals("深圳市") ? "广东省" : "湖南省");
		address.addProperty("district2Name", city);
		address.addProperty("district3Name", city.equals("深圳市") ? "龙岗区" : "长沙县");
		address.addProperty("prefer", "1");
		// The address is appended to the member's list under the store's lock, so the app sees it
		// on its next address request.
		synchronized (TestServer.store()) {
			Store.of(TestServer.store().addresses, member.memberId).add(address);
		}
		return address;
	}

	/**
	 * Lists the member's cart in the store as "productId×quantity", with the quantity as a double,
	 * for example "3001×11.0"; the tests compare against these strings.
	 */
	private static List<String> cartOf(Member member) {
		List<String> products = new ArrayList<>();
		synchronized (TestServer.store()) {
			for (JsonObject item : Store.of(TestServer.store().carts, member.memberId)) {
				products.add(item.get("productId").getAsString() + "×" + item.get("quantity").getAsDouble());
			}
		}
		return products;
	}

	private void open(Member member, JsonObject... items) {
		synchronized (TestServer.store()) {
			// The items go into the store before the activity is built, so the cart's first load
			// already returns them.
			Store.of(TestServer.store().carts, member.memberId).addAll(Arrays.asList(items));
		}
		cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		TestServer.settle();
	}

	static ExpandableListView list(Activity screen, int id) {
		return (ExpandableListView) screen.findViewById(id);
	}

	/**
	 * No convertView is passed, so each call gets a view for the adapter's current data; a view
	 * kept across a reload, as in the first test, still reaches the activity through its
	 * listeners.
	 */
	private View group(int group) {
		ExpandableListView list = list(cart, R.id.card_expand);
		return list.getExpandableListAdapter().getGroupView(group, true, null, list);
	}

	private View child(int group, int child) {
		ExpandableListView list = list(cart, R.id.card_expand);
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void assertTotal(String total, String button) {
		assertEquals(total, text(cart.getWindow().getDecorView(), R.id.tv_total));
		assertEquals(button, text(cart.getWindow().getDecorView(), R.id.bt_place_order));
	}

	/** 结算（ButtonUtils 把同一按钮一秒内的再次点击当作重复点击，它的时间各测试重来：先当作点过别的按钮） */
	private Intent checkOut() {
		ButtonUtils.isFastDoubleClick(View.NO_ID);
		cart.findViewById(R.id.bt_place_order).performClick();
		TestServer.waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
		return shadowOf(cart).getNextStartedActivity();
	}

	@Test
	public void cartByShopWithTotalsFollowingSelectionAndQuantityAndTheQuantitySaved() {
		Member member = TestServer.login();
		open(member, item("3001", 10), item("3002", 2), item("3005", 1));
		// The title counts the three items, not the shops.
		assertEquals("购物车(3)", text(cart.getWindow().getDecorView(), R.id.title));
		// Items are grouped by shop: 3001 and 3002 fall in group 0 and 3005 in group 1.
		assertEquals("老李蔬菜批发", text(group(0), R.id.head_shop_name));
		assertEquals("鲜果汇水果行", text(group(1), R.id.head_shop_name));
		assertEquals("采购量: 10.0斤", text(child(0, 0), R.id.purchase_quantity));

		child(0, 1).findViewById(R.id.id_cb_select_child).performClick(); // 本地菠菜 2 斤 × 2.5
		// 2 × 2.5 = 5.00, and the button counts one selected item.
		assertTotal("合计¥5.00", "结算(1)");
		group(0).findViewById(R.id.id_cb_select_parent).performClick(); // 加上山东大白菜 10 斤 × 0.8
		// Ticking the shop adds 10 × 0.8 = 8.00, so 5.00 + 8.00 = 13.00.
		assertTotal("合计¥13.00", "结算(2)");
		View head = group(0);
		head.findViewById(R.id.card_head_right_tv).performClick(); // 编辑
		assertEquals("完成", text(group(0), R.id.card_head_right_tv));
		// Raises 3001 from 10 to 11 in edit mode: 11 × 0.8 = 8.80, so 8.80 + 5.00 = 13.80.
		child(0, 0).findViewById(R.id.id_iv_add).performClick();
		assertTotal("合计¥13.80", "结算(2)");
		head.findViewById(R.id.card_head_right_tv).performClick(); // 完成：保存，重新载入
		// Waits until the store holds the new quantity, which shows that finishing the edit sent
		// it to the server.
		TestServer.waitFor(() -> cartOf(member).contains("3001×11.0"));
		TestServer.settle();
		// After the reload nothing is selected, and the total shows "合计0.0元" instead of the "¥"
		// form that a selection change produces.
		assertTotal("合计0.0元", "结算");
		cart.findViewById(R.id.bt_place_order).performClick(); // 重新载入后没有选中的
		assertEquals("请选中至少一个商品后在结算", ShadowToast.getTextOfLatestToast());

		cart.findViewById(R.id.id_cb_select_all).performClick();
		assertTotal("合计¥81.80", "结算(3)"); // 8.80 + 5.00 + 68.00
		// A second click on select-all clears every box, so the total is "¥0.00" with "(0)" on the
		// button.
		cart.findViewById(R.id.id_cb_select_all).performClick();
		assertTotal("合计¥0.00", "结算(0)");
		cart.findViewById(R.id.bt_place_order).performClick();
		assertEquals("请选中至少一个商品后在结算", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteAnItemThenClearTheSoldOutAndRemovedOnes() {
		Member member = TestServer.login();
		JsonObject removed = item("3004", 1);
		// The copy keeps 3004's shop, so the removed item still lands in group 0 as its third row.
		removed.addProperty("productId", "3999"); // 已不在种子里：下架
		open(member, item("3001", 1), item("3002", 1), removed, item("3010", 2)); // 3010 库存为 0：卖完
		assertEquals("对不起，商品已经下架了", text(child(0, 2), R.id.tv_failure_content));
		assertEquals("对不起，商品已经卖完了", text(child(1, 0), R.id.tv_failure_content));
		ExpandableListView list = list(cart, R.id.card_expand);
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		// The first footer row sits right after the list rows, at count minus footer count.
		View footer = rows.getView(rows.getCount() - rows.getFootersCount(), null, list); // 清空失效商品（加载更多之前）
		assertEquals(View.VISIBLE, footer.findViewById(R.id.clear_failure_shop).getVisibility());

		// Edit mode has to be on for the rows to offer delete.
		group(0).findViewById(R.id.card_head_right_tv).performClick();
		// Deletes group 0's second row, which is 3002.
		child(0, 1).findViewById(R.id.id_tv_goods_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
		// Four items minus the deleted one leaves three in the store.
		TestServer.waitFor(() -> cartOf(member).size() == 3);
		TestServer.settle();
		assertEquals("购物车(3)", text(cart.getWindow().getDecorView(), R.id.title));

		footer.findViewById(R.id.clear_failure_shop).performClick();
		// Clearing removes both the removed and the sold-out item, so only 3001 × 1 remains and
		// its single shop is the only group left.
		TestServer.waitFor(() -> cartOf(member).equals(Collections.singletonList("3001×1.0")));
		TestServer.settle();
		assertEquals(View.GONE, footer.findViewById(R.id.clear_failure_shop).getVisibility());
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void checkOutShowsEachShopsCommissionInTheOrderTotal() {
		Member member = TestServer.login();
		address(member, "深圳市");
		open(member, item("3001", 10), item("3005", 1));
		child(0, 0).findViewById(R.id.id_cb_select_child).performClick();
		Intent submit = checkOut();
		assertEquals(SubmitCardActivity.class.getName(), submit.getComponent().getClassName());
		// 1% of 10 × 0.8 = 8.00 is 0.08.
		assertEquals("0.08", submit.getStringExtra("buyerMarketCommision")); // 老李蔬菜批发：订单金额的 1%
		// 30% of 8.00 is 2.40.
		assertEquals("2.40", submit.getStringExtra("prepayAmt")); // 30%
		// The list has one entry, for the one shop in the order.
		assertEquals(Collections.singletonList("0,1,2"), submit.getStringArrayListExtra("distributeMode"));

		SubmitCardActivity screen = Robolectric.buildActivity(SubmitCardActivity.class, submit).setup().get();
		TestServer.settle();
		ExpandableListView list = list(screen, R.id.submit_card_expand);
		View shop = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		assertEquals("¥0.08", text(shop, R.id.tv_commission_sum));
		// 8.00 + 0.08 = 8.08.
		assertEquals("总价:¥8.08", text(shop, R.id.submit_order_total_money));
		assertEquals("合计: 8.08元", text(screen.getWindow().getDecorView(), R.id.submit_order_address_total_price_tv));
	}

	/** 在确认订单页给商铺 businessId 选配送方式 mode（平台配送填重量 weight）；返回配送方式页，未关闭时为 null */
	static Intent choose(Activity submit, View shop, int mode, String weight) {
		shop.findViewById(R.id.ll_distribute_mode).performClick();
		// The started intent is taken and the list cleared, so a later check of started activities
		// does not find this screen again.
		Intent choose = shadowOf(submit).getNextStartedActivityForResult().intent;
		shadowOf(submit).clearNextStartedActivities();
		ChooseDistributionActivity screen = Robolectric.buildActivity(ChooseDistributionActivity.class, choose).setup().get();
		((RadioGroup) screen.findViewById(R.id.rg_distribute_mode)).getChildAt(mode).performClick();
		((EditText) screen.findViewById(R.id.et_weight)).setText(weight);
		// On a rejected choice the screen shows a toast and stays open, which is how the null
		// return is detected.
		screen.findViewById(R.id.bt_confirm).performClick();
		if (!screen.isFinishing()) {
			return null;
		}
		// Passes the screen's result code and intent to the submit screen as the system would on
		// finishing.
		shadowOf(submit).receiveResult(choose, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return choose;
	}

	private static View shop(SubmitCardActivity submit, String businessId) {
		return shop(submit, businessId, null);
	}

	/** 商铺 businessId 的行，convertView 不为 null 时复用它（如列表滚动时） */
	private static View shop(SubmitCardActivity submit, String businessId, View convertView) {
		ExpandableListView list = list(submit, R.id.submit_card_expand);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Child 0 of the shop's group holds that shop's order row, with its delivery mode, charges
		// and message.
		for (int g = 0;; g++) {
			if (((CardPageBean) adapter.getGroup(g)).getBusinessId().equals(businessId)) {
				return adapter.getChildView(g, 0, true, convertView, list);
			}
		}
	}

	@Test
	public void checkOutPlacesOneOrderPerShopOnceTheAgreementIsTickedAndListsThemToPay() {
		Member member = TestServer.login();
		address(member, "深圳市");
		// The home screen and its to-pay order page open first and are seen empty, so reaching two
		// orders later proves that checkout placed them.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		OrderStateFragment toPay = OrderFragmentTest.page(OrderFragmentTest.orderTab(home.get()), 0, "1", 0);
		TestServer.waitWithClock(() -> toPay.getView().findViewById(R.id.order_empty_text).getVisibility() == View.VISIBLE);
		// 3006 stays unselected, so checkout must leave it in the cart.
		open(member, item("3001", 10), item("3002", 2), item("3005", 2), item("3006", 5));
		// 10 × 0.8 + 2 × 2.5 = 13.00.
		group(0).findViewById(R.id.id_cb_select_parent).performClick(); // 老李蔬菜批发 13.00
		// 2 × 68.00 = 136.00.
		child(1, 0).findViewById(R.id.id_cb_select_child).performClick(); // 赣南脐橙 2 箱 136.00
		SubmitCardActivity submit = Robolectric.buildActivity(SubmitCardActivity.class, checkOut()).setup().get();
		TestServer.settle();
		View submitButton = submit.findViewById(R.id.submit_card_address_submit_order_tv);
		// The agreement is checked before the delivery modes, so each missing step gives its own
		// toast.
		submitButton.performClick();
		assertEquals("请同意星河支付服务协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) submit.findViewById(R.id.submit_cb_agreement)).performClick();
		submitButton.performClick();
		assertEquals("请选择配送方式", ShadowToast.getTextOfLatestToast());

		// Radio index 1 is platform delivery, the only mode that takes a weight.
		choose(submit, shop(submit, "2001"), 1, "1.5"); // 平台配送 1.5 吨
		assertEquals("平台配送", text(shop(submit, "2001"), R.id.tv_distribute_mode));
		// 30% of 13.00 = 3.90.
		assertEquals("3.90元", text(shop(submit, "2001"), R.id.tv_advance_charge)); // 预付款 30%
		// Radio index 2 needs no weight, so an empty one is accepted.
		choose(submit, shop(submit, "2002"), 2, "");
		// 留言随各自的商铺：行滚动后给另一个商铺复用，也不改这一个的留言
		View row = shop(submit, "2001");
		((EditText) row.findViewById(R.id.footer_submit_order_suggest_et)).setText("上午送到");
		// Building shop 2002's row into the same view must not carry "上午送到" over, which the fruit
		// order's empty message checks.
		shop(submit, "2002", row);
		submitButton.performClick();
		TestServer.waitFor(() -> shadowOf(submit).peekNextStartedActivity() != null);
		Intent main = shadowOf(submit).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("wait", main.getStringExtra("wait"));
		// The intent is delivered to the already-running home screen, which should refresh its
		// to-pay list.
		home.newIntent(main);
		TestServer.waitWithClock(() -> toPay.mOrderList.size() == 2);

		List<JsonObject> orders = TestServer.store().ordersOf(member.memberId);
		assertEquals(2, orders.size());
		// The store's order of the two orders is not relied on; the vegetable order is picked by
		// businessId.
		JsonObject vegetables = orders.get(orders.get(0).get("businessId").getAsString().equals("2001") ? 0 : 1);
		assertEquals("老李蔬菜批发", vegetables.get("shopName").getAsString());
		assertEquals("13912340001", vegetables.get("mobile").getAsString());
		assertEquals("1", vegetables.get("distributeMode").getAsString());
		assertEquals(13.0, vegetables.get("orderAmount").getAsDouble(), 0);
		assertEquals("0.13", vegetables.get("buyerCommsn").getAsString());
		assertEquals("3.90", vegetables.get("prepayAmt").getAsString());
		assertEquals(2, vegetables.getAsJsonArray("productDetails").size());
		assertEquals("收货人" + member.memberId, vegetables.getAsJsonObject("deliveryAddress").get("linkman").getAsString());
		assertEquals("上午送到", vegetables.get("message").getAsString());
		JsonObject fruit = orders.get(1 - orders.indexOf(vegetables));
		assertEquals("", fruit.get("message").getAsString());
		assertEquals("2", fruit.get("distributeMode").getAsString());
		assertEquals(136.0, fruit.get("orderAmount").getAsDouble(), 0);
		assertEquals("1", fruit.get("orderStatus").getAsString());
		// Only the unselected item is left in the cart after the two orders.
		assertEquals(Collections.singletonList("3006×5.0"), cartOf(member));
	}

	@Test
	public void platformDeliveryOnlyToTheShopsCityAndWithAWeight() {
		Member member = TestServer.login();
		address(member, "深圳市");
		open(member, item("3001", 10));
		child(0, 0).findViewById(R.id.id_cb_select_child).performClick();
		SubmitCardActivity submit = Robolectric.buildActivity(SubmitCardActivity.class, checkOut()).setup().get();
		TestServer.settle();

		// Opens the address picker to switch to a Changsha address, which lies outside the shop's
		// city.
		submit.findViewById(R.id.submit_card_addresses_ll).performClick(); // 换一个长沙的地址
		Intent pick = shadowOf(submit).getNextStartedActivityForResult().intent;
		assertEquals(AddressListActivity.class.getName(), pick.getComponent().getClassName());
		// The address is added to the store too, then turned into the DTO that the picker returns.
		AddressListDTO changsha = GsonUtil.convertToBean(address(member, "长沙市").toString(), AddressListDTO.class);
		shadowOf(submit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("defaultAddress", changsha));
		TestServer.settle();
		assertEquals("收货地址：湖南省长沙市长沙县农批路1号", text(submit.getWindow().getDecorView(), R.id.submit_card_address_receipt_good_address_tv));
		// Platform delivery with a Changsha address and a weight of 2 is refused, so the screen
		// stays open.
		assertNull(choose(submit, shop(submit, "2001"), 1, "2"));
		assertEquals("收货地址与商家不在同城，不支持平台配送", ShadowToast.getTextOfLatestToast());
		// Index 0 is self-pickup, which is accepted whatever the city.
		assertTrue(choose(submit, shop(submit, "2001"), 0, "") != null); // 自提不看城市

		submit.findViewById(R.id.submit_card_addresses_ll).performClick();
		pick = shadowOf(submit).getNextStartedActivityForResult().intent;
		AddressListDTO shenzhen = GsonUtil.convertToBean(address(member, "深圳市").toString(), AddressListDTO.class);
		shadowOf(submit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("defaultAddress", shenzhen));
		TestServer.settle();
		// With a Shenzhen address again, platform delivery without a weight is refused.
		assertNull(choose(submit, shop(submit, "2001"), 1, ""));
		assertEquals("请输入货物重量（吨）", ShadowToast.getTextOfLatestToast());
		// The same choice with a weight of 2 is accepted.
		assertTrue(choose(submit, shop(submit, "2001"), 1, "2") != null);
	}
}
