/*
 * Drives the trunk-line shipment screen end to end with helpers shared from
 * DeliverOrderSelectActivityTest and GoodsSamePublishActivityTest, then checks what TestServer
 * stored. The first test publishes a new shipment reached through the chooser screen. The second
 * opens an existing shipment by its memberAddressId, checks the loaded values, shows that
 * dismissing pickers changes nothing, and resubmits with changed goods and weight. Results from
 * the goods picker are handed back by hand with receiveResult.
 */
package com.milavo.smallbusiness.activity;

import static com.milavo.smallbusiness.activity.DeliverOrderSelectActivityTest.listed;
import static com.milavo.smallbusiness.activity.DeliverOrderSelectActivityTest.open;
import static com.milavo.smallbusiness.activity.DeliverOrderSelectActivityTest.order;
import static com.milavo.smallbusiness.activity.DeliverOrderSelectActivityTest.shipment;
import static com.milavo.smallbusiness.activity.DeliverOrderSelectActivityTest.tap;
import static com.milavo.smallbusiness.activity.GoodsSamePublishActivityTest.answer;
import static com.milavo.smallbusiness.activity.GoodsSamePublishActivityTest.complete;
import static com.milavo.smallbusiness.activity.GoodsSamePublishActivityTest.fill;
import static com.milavo.smallbusiness.activity.GoodsSamePublishActivityTest.popup;
import static com.milavo.smallbusiness.activity.GoodsSamePublishActivityTest.text;
import static com.milavo.smallbusiness.activity.GoodsSamePublishActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;
import server.Member;

@RunWith(RobolectricTestRunner.class)
public class DeliverGoodsActivityTest {

	/**
	 * Returns the first shipment whose field equals value; Optional.get throws
	 * NoSuchElementException when none matches, which fails the test.
	 */
	private static Map<String, String> stored(String field, String value) {
		return TestServer.store().shipments.stream().filter(s -> value.equals(s.get(field))).findFirst().get();
	}

	@Test
	public void publishesATrunkLineShipmentThenOpensTheWaybills() {
		Member me = TestServer.login();
		String orderNo = order(me, "11", "2001", "3001:200公斤", "3004:0.3吨");
		// “我要发货”选干线
		MyGoodsPublishActivity chooser = Robolectric.buildActivity(MyGoodsPublishActivity.class).setup().get();
		chooser.findViewById(R.id.llyt_main_line).performClick();
		// Reuses the intent the chooser started, so the screen opens with whatever extras the
		// chooser set.
		DeliverGoodsActivity screen = Robolectric.buildActivity(DeliverGoodsActivity.class,
				shadowOf(chooser).getNextStartedActivity()).setup().get();

		screen.findViewById(R.id.ib_add_goods).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		DeliverOrderSelectActivity select = open(pick);
		// A null productId taps the order row, which selects all of its goods.
		tap(select, orderNo, null);
		select.findViewById(R.id.right_btn).performClick();
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		// 总重量按所选货的单位算出
		assertEquals("0.5", text(screen, R.id.et_total_weight));
		screen.findViewById(R.id.ll_deliver_address).performClick();
		complete();
		screen.findViewById(R.id.tv_receipt_address).performClick();
		complete();
		for (int id : new int[] { R.id.ll_goods_classify, R.id.tv_vehicle_type, R.id.ll_entrucking_time }) {
			screen.findViewById(id).performClick();
			complete();
		}
		// The first choice in the time picker is today with the whole-day option, stored below as
		// sendDateType 0.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
		assertEquals(today + " 全天", text(screen, R.id.tv_entrucking_time));
		fill(screen, R.id.et_s_detailed_address, "海吉星物流园A区");
		fill(screen, R.id.et_total_volume, "3");
		fill(screen, R.id.et_price, "800");
		screen.findViewById(R.id.bt_deliver).performClick();
		SweetAlertDialog done = answer();
		assertEquals("发货成功", title(done));

		Map<String, String> shipment = stored("memberId", me.memberId);
		assertEquals(me.memberId, shipment.get("memberId"));
		assertEquals(me.realName, shipment.get("contactName"));
		// selectedList is the order number, an underscore, then the chosen product ids joined by
		// hyphens.
		assertEquals(orderNo + "_3001-3004", shipment.get("selectedList"));
		assertEquals("110105", shipment.get("s_areaId"));
		assertEquals("110000", shipment.get("f_provinceId"));
		assertEquals("海吉星物流园A区", shipment.get("s_detailed_address"));
		assertEquals("1", shipment.get("goodsType"));
		assertEquals("0", shipment.get("carType"));
		assertEquals(today, shipment.get("sendDate"));
		assertEquals("0", shipment.get("sendDateType"));
		assertEquals("0.5", shipment.get("totalWeight"));
		assertEquals("3", shipment.get("totalSize"));
		// Typed as 800 but stored as 800.0, unlike totalSize, which keeps the typed 3.
		assertEquals("800.0", shipment.get("price"));
		assertEquals("3", shipment.get("clients"));

		done.findViewById(R.id.confirm_button).performClick();
		assertEquals(OtherWebViewActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void updatesMyShipmentLater() {
		Member me = TestServer.login();
		String vegetables = order(me, "11", "2001", "3001", "3002");
		String fruit = order(me, "11", "2002", "3005", "3006");
		// Another shipment holds fruit product 3005, so the picker later lists it as -1.
		shipment(me, fruit + "_3005");
		// This is the shipment under edit; its memberAddressId is what the screen opens with and
		// what stored() looks up afterwards.
		Map<String, String> mine = shipment(me, vegetables + "_3001", "contactName", "老王", "s_provinceId", "430000",
				"s_cityId", "430100", "s_areaId", "430104", "f_provinceId", "440000", "f_cityId", "440300", "f_areaId", "440307",
				"goodsType", "2", "carType", "3", "sendDate", "2025-06-01", "sendDateType", "1", "totalWeight", "3.0",
				"totalSize", "0", "price", "1500.0", "clients", "3");
		// DeliverGoodsActivity.openActivity(context, memberAddressId)
		Intent update = new Intent().putExtra("key_member_address_id", mine.get("memberAddressId"));
		DeliverGoodsActivity screen = Robolectric.buildActivity(DeliverGoodsActivity.class, update).setup().get();
		// The shipment loads asynchronously; the contact name showing up is the signal that the
		// loaded values are in place.
		TestServer.waitFor(() -> text(screen, R.id.et_contacts).equals("老王"));
		assertEquals("湖南省长沙市岳麓区", text(screen, R.id.tv_deliver_address));
		assertEquals("广东省深圳市龙岗区", text(screen, R.id.tv_receipt_address));
		assertEquals("水果", text(screen, R.id.tv_goods_classify));
		assertEquals("冷藏车", text(screen, R.id.tv_vehicle_type));
		assertEquals("2025-06-01 上午", text(screen, R.id.tv_entrucking_time));
		assertEquals("3.0", text(screen, R.id.et_total_weight));
		// 选择框用返回键关掉：什么也不改
		for (int id : new int[] { R.id.ll_deliver_address, R.id.ll_goods_classify, R.id.ll_entrucking_time }) {
			screen.findViewById(id).performClick();
			// Each click raises a new popup; waiting until it is showing avoids dismissing an
			// earlier one.
			TestServer.waitFor(() -> popup() != null && popup().isShowing());
			popup().dismiss();
		}
		assertEquals("湖南省长沙市岳麓区", text(screen, R.id.tv_deliver_address));
		assertEquals("水果", text(screen, R.id.tv_goods_classify));
		assertEquals("2025-06-01 上午", text(screen, R.id.tv_entrucking_time));

		// 改所含的货：本单的货可选，别的发货单里的不可选
		screen.findViewById(R.id.ib_add_goods).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		DeliverOrderSelectActivity select = open(pick);
		// 3001, already in this shipment, shows as selected (1); 3005, in the other shipment,
		// shows as unavailable (-1).
		assertEquals(List.of(vegetables + ":0 3001:1 3002:0", fruit + ":0 3005:-1 3006:0"), listed(select));
		// Tapping 3002 adds it to the existing selection, giving 3001-3002 below.
		tap(select, vegetables, "3002");
		select.findViewById(R.id.right_btn).performClick();
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		fill(screen, R.id.et_total_weight, "4.5");
		screen.findViewById(R.id.bt_deliver).performClick();
		assertEquals("修改成功", title(answer()));

		// Looked up by the same memberAddressId; areas, vehicle type and time type still hold the
		// loaded values, since only goods and weight changed.
		Map<String, String> changed = stored("memberAddressId", mine.get("memberAddressId"));
		assertEquals(vegetables + "_3001-3002", changed.get("selectedList"));
		assertEquals("4.5", changed.get("totalWeight"));
		assertEquals("430104", changed.get("s_areaId"));
		assertEquals("440307", changed.get("f_areaId"));
		assertEquals("3", changed.get("carType"));
		assertEquals("1", changed.get("sendDateType"));
	}
}
