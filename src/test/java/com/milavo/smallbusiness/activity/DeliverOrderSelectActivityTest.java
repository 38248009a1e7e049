/*
 * Holds the helpers that several screen tests share: seeding orders and shipments into
 * TestServer's store, and reading and tapping the order-selection list. It also tests
 * DeliverOrderSelectActivity itself. listed() renders each order row together with its product
 * rows as one string of id:checkState pairs, where the tests read 0 as unselected, 1 as selected
 * and -1 as goods already in a shipment. The first test covers picking, viewing and deleting
 * selected goods; the second covers switching markets.
 */
package com.milavo.smallbusiness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;
import com.milavo.smallbusiness.adapter.OrderSelectAdapter;
import com.milavo.smallbusiness.dto.MarketInfo;
import com.milavo.smallbusiness.dto.OrderItemProduct;
import com.milavo.smallbusiness.dto.OrderListInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Member;

@RunWith(RobolectricTestRunner.class)
public class DeliverOrderSelectActivityTest {

	/** 我的一个订单：商品以 "商品id" 或 "商品id:数量单位"（如 "3004:0.5吨"）给出 */
	static String order(Member me, String status, String businessId, String... products) {
		// The suffix is the number of orders already stored, so each call gets a fresh number
		// while the list only grows: member 7 with three stored orders gives SO7-3.
		String orderNo = "SO" + me.memberId + "-" + TestServer.store().orders.size();
		JsonObject order = new JsonObject();
		order.addProperty("memberId", me.memberId);
		order.addProperty("orderNo", orderNo);
		order.addProperty("orderStatus", status);
		order.addProperty("businessId", businessId);
		order.addProperty("shopName", TestServer.store().find("shops", "businessId", businessId).get("shopsName").getAsString());
		JsonArray goods = new JsonArray();
		for (String p : products) {
			String[] idAmount = p.split(":");
			// deepCopy keeps the seeded product untouched when its quantity and unit are
			// overridden.
			JsonObject product = TestServer.store().find("products", "productId", idAmount[0]).deepCopy();
			if (idAmount.length > 1) {
				// For 3004:0.3吨, keeping only digits and dots gives quantity 0.3, and removing
				// them gives the unit 吨; without a colon the seeded quantity and unit stay.
				product.addProperty("purQuantity", idAmount[1].replaceAll("[^\\d.]", ""));
				product.addProperty("unitName", idAmount[1].replaceAll("[\\d.]", ""));
			}
			goods.add(product);
		}
		order.add("productDetails", goods);
		synchronized (TestServer.store()) {
			TestServer.store().orders.add(order);
		}
		return orderNo;
	}

	/** 我的一张发货单，装着 selectedList 的货；其余各项给成对 */
	static Map<String, String> shipment(Member me, String selectedList, String... fields) {
		Map<String, String> shipment = new LinkedHashMap<>();
		// Uses the same scheme as order numbers, based on the count of stored shipments.
		shipment.put("memberAddressId", "T" + me.memberId + "-" + TestServer.store().shipments.size());
		shipment.put("memberId", me.memberId);
		shipment.put("selectedList", selectedList);
		// Fields are put after the fixed keys, so a pair can override memberAddressId, memberId or
		// selectedList; fields must come in pairs or fields[i + 1] runs out of bounds.
		for (int i = 0; i < fields.length; i += 2) {
			shipment.put(fields[i], fields[i + 1]);
		}
		synchronized (TestServer.store()) {
			TestServer.store().shipments.add(shipment);
		}
		return shipment;
	}

	static DeliverOrderSelectActivity open(Intent intent) {
		DeliverOrderSelectActivity select = Robolectric.buildActivity(DeliverOrderSelectActivity.class, intent).setup().get();
		// The list loads asynchronously; returning only once a row exists means a screen that
		// lists nothing never gets past this wait.
		TestServer.waitFor(() -> !listed(select).isEmpty());
		return select;
	}

	/** 列表里点订单（productId 为 null）或订单里的一个商品 */
	static void tap(Activity screen, String orderNo, String productId) {
		ListView list = (ListView) screen.findViewById(R.id.lv_waitpay);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// && binds tighter than ||, so this matches either an order row when productId is
			// null, or a product row that matches both the order number and the product id.
			if (productId == null && item instanceof OrderSelectAdapter.OrderWarpper
					&& ((OrderSelectAdapter.OrderWarpper) item).getData().getOrderNo().equals(orderNo)
					|| item instanceof OrderItemProduct && ((OrderItemProduct) item).getOrderNo().equals(orderNo)
					&& ((OrderItemProduct) item).getProductId().equals(productId)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		// Failing here keeps a mistyped order or product from passing as a tap that did nothing.
		throw new AssertionError("not listed: " + orderNo + " " + productId);
	}

	/** 列出的订单号和各商品的选择状态，如 "SO1-0:1 3001:1 3002:0" */
	static List<String> listed(Activity screen) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = ((ListView) screen.findViewById(R.id.lv_waitpay)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof OrderSelectAdapter.OrderWarpper) {
				OrderListInfo order = ((OrderSelectAdapter.OrderWarpper) item).getData();
				rows.add(order.getOrderNo() + ":" + order.getCheckState());
			} else if (item instanceof OrderItemProduct) {
				// Product rows follow their order row in the adapter, so each one is appended to
				// the latest order string.
				rows.set(rows.size() - 1, rows.get(rows.size() - 1) + " " + ((OrderItemProduct) item).getProductId() + ":"
						+ ((OrderItemProduct) item).getCheckState());
			}
		}
		return rows;
	}

	/** 点保存（或删除确认后）返回的已选订单，如 ["SO1-0 3001"] */
	static List<String> result(Activity screen) {
		// Checks RESULT_OK first, so a cancelled screen fails here rather than on a missing extra.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		ArrayList<OrderListInfo> orders = shadowOf(screen).getResultIntent()
				.getParcelableArrayListExtra(DeliverOrderSelectActivity.KEY_SELECTED_LIST);
		List<String> rows = new ArrayList<>();
		for (OrderListInfo order : orders) {
			StringBuilder row = new StringBuilder(order.getOrderNo());
			for (OrderItemProduct product : order.getProductDetails()) {
				row.append(' ').append(product.getProductId());
			}
			rows.add(row.toString());
		}
		return rows;
	}

	private static Intent select() {
		return DeliverOrderSelectActivity.newSelectIntent(RuntimeEnvironment.getApplication(), null, null, 100);
	}

	@Test
	public void picksViewsAndRemovesTheGoodsOfMyOrdersAwaitingShipment() {
		Member me = TestServer.login();
		String vegetables = order(me, "11", "2001", "3001", "3002");
		order(me, "1", "2001", "3003");
		order(me, "3", "2001", "3004");
		String fruit = order(me, "11", "2002", "3005", "3006");
		shipment(me, fruit + "_3005");

		// 只有待发货的订单；已进了发货单的商品不可选
		DeliverOrderSelectActivity select = open(select());
		// The orders with status 1 and 3 are left out and only the two with status 11 appear; 3005
		// is -1 because the shipment above holds it.
		assertEquals(List.of(vegetables + ":0 3001:0 3002:0", fruit + ":0 3005:-1 3006:0"), listed(select));
		// Tapping the unavailable 3005 changes nothing.
		tap(select, fruit, "3005");
		tap(select, vegetables, "3001");
		// Tapping the whole fruit order selects only its selectable 3006 and marks the order 1,
		// leaving 3005 at -1.
		tap(select, fruit, null);
		assertEquals(List.of(vegetables + ":0 3001:1 3002:0", fruit + ":1 3005:-1 3006:1"), listed(select));
		select.findViewById(R.id.right_btn).performClick();
		assertEquals(List.of(vegetables + " 3001", fruit + " 3006"), result(select));
		// The market extra is the current market, id 1.
		assertEquals("1", ((MarketInfo) shadowOf(select).getResultIntent()
				.getSerializableExtra(DeliverOrderSelectActivity.KEY_MARKET)).getId());

		// 查看已添加的货：编辑，选一个删掉
		ArrayList<OrderListInfo> added = shadowOf(select).getResultIntent()
				.getParcelableArrayListExtra(DeliverOrderSelectActivity.KEY_SELECTED_LIST);
		// View mode receives the goods just returned and shows its own bar inside the
		// view_fragment fragment; that bar's right button first enters editing, then deletes once
		// the dialog is confirmed.
		DeliverOrderSelectActivity view = open(DeliverOrderSelectActivity.newIntent(RuntimeEnvironment.getApplication(), added, 101));
		View bar = view.getSupportFragmentManager().findFragmentByTag("view_fragment").getView();
		bar.findViewById(R.id.right_btn).performClick();
		tap(view, fruit, "3006");
		bar.findViewById(R.id.right_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
		assertEquals(List.of(vegetables + " 3001"), result(view));

		// 选一个商品后全选这个订单，再取消全选：删的只是随后选的那个
		DeliverOrderSelectActivity both = open(select());
		tap(both, vegetables, null);
		both.findViewById(R.id.right_btn).performClick();
		DeliverOrderSelectActivity edit = open(DeliverOrderSelectActivity.newIntent(RuntimeEnvironment.getApplication(),
				shadowOf(both).getResultIntent().getParcelableArrayListExtra(DeliverOrderSelectActivity.KEY_SELECTED_LIST), 101));
		View editBar = edit.getSupportFragmentManager().findFragmentByTag("view_fragment").getView();
		editBar.findViewById(R.id.right_btn).performClick();
		tap(edit, vegetables, "3001");
		// The two order taps select everything and then clear everything, which cancels the
		// earlier 3001 tap as well.
		tap(edit, vegetables, null);
		tap(edit, vegetables, null);
		tap(edit, vegetables, "3002");
		editBar.findViewById(R.id.right_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
		assertEquals(List.of(vegetables + " 3001"), result(edit));
	}

	@Test
	public void picksTheMarketWhoseGoodsAreListed() {
		Member me = TestServer.login();
		String cabbage = order(me, "11", "2001", "3001");
		String rice = order(me, "11", "2003", "3008");
		// 先是当前市场（海吉星）商铺的货
		DeliverOrderSelectActivity select = open(select());
		// Rice from shop 2003 is not listed yet.
		assertEquals(List.of(cabbage + ":0 3001:0"), listed(select));

		select.findViewById(R.id.ll_select_market).performClick();
		PopupWindow markets = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) markets.getContentView().findViewById(R.id.gd_market);
		TestServer.waitFor(() -> grid.getAdapter() != null);
		// 自营市场：种子里已开通的三个
		assertEquals(3, grid.getAdapter().getCount());
		// Choosing closes the popup, renames the header and reloads the list with only shop 2003's
		// goods.
		grid.performItemClick(null, 1, 1);
		assertFalse(markets.isShowing());
		assertEquals("长沙红星全球农批中心", ((TextView) select.findViewById(R.id.tv_market_name)).getText().toString());
		TestServer.waitFor(() -> listed(select).equals(List.of(rice + ":0 3008:0")));
		select.findViewById(R.id.right_btn).performClick();
		// The returned market follows the choice: id 2 instead of 1.
		assertEquals("2", ((MarketInfo) shadowOf(select).getResultIntent()
				.getSerializableExtra(DeliverOrderSelectActivity.KEY_MARKET)).getId());

		// 全国农批市场：种子 farmers 的第一张图
		MarketFigureActivity figure = Robolectric.buildActivity(MarketFigureActivity.class).setup().get();
		SimpleDraweeView image = (SimpleDraweeView) figure.findViewById(R.id.iv_image);
		// Passes once the image view has been given a controller, that is, once an image request
		// was set on it.
		TestServer.waitFor(() -> image.getController() != null);
	}
}
