/*
 * Tests the same-city shipment screen and, for DeliverGoodsActivityTest, provides static helpers
 * for popups, text fields and result dialogs. Screens are usually opened with a default receipt
 * address. Goods come back from DeliverOrderSelectActivity through receiveResult, pickers are
 * answered with their first choices, and the submitted shipment is read back from TestServer's
 * store. The tests cover a full publish that leads to the waybill page, filling in a missing
 * shipper name, the order of validation messages, and a server refusal for goods shipped in the
 * meantime.
 */
package com.milavo.smallbusiness.activity;

import static com.milavo.smallbusiness.activity.DeliverOrderSelectActivityTest.open;
import static com.milavo.smallbusiness.activity.DeliverOrderSelectActivityTest.order;
import static com.milavo.smallbusiness.activity.DeliverOrderSelectActivityTest.shipment;
import static com.milavo.smallbusiness.activity.DeliverOrderSelectActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;
import com.milavo.smallbusiness.dto.AddressListDTO;
import com.milavo.smallbusiness.dto.OrderListInfo;
import com.milavo.smallbusiness.util.GsonUtil;
import com.milavo.smallbusiness.util.SPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;
import server.Member;

@RunWith(RobolectricTestRunner.class)
public class GoodsSamePublishActivityTest {

	/**
	 * A receipt address in the JSON form that AddressListDTO parses; in the first test its names
	 * become eDetail and its detail becomes eDetailedAddress.
	 */
	private static final String ADDRESS = "{\"id\":\"1\",\"linkman\":\"王收货\",\"mobile\":\"13800000000\",\"detail\":\"天河路100号\","
			+ "\"district1Name\":\"广东省\",\"district2Name\":\"广州市\",\"district3Name\":\"天河区\",\"prefer\":\"1\"}";

	private static AddressListDTO address() {
		return GsonUtil.convertToBean(ADDRESS, AddressListDTO.class);
	}

	/** 同“更多”第 5 格：带着默认地址打开 */
	private static GoodsSamePublishActivity screen(Intent intent) {
		// setClass lets callers pass a bare Intent carrying only their own extras.
		intent.setClass(RuntimeEnvironment.getApplication(), GoodsSamePublishActivity.class);
		intent.putExtra("defaultAddress", address());
		intent.putExtra("hasDefaultAddress", true);
		return Robolectric.buildActivity(GoodsSamePublishActivity.class, intent).setup().get();
	}

	/** 弹出的选择窗口（货物类型、地区、车型、时间）出来后点完成：选各列第一项 */
	static void complete() {
		// The latest popup may be one that is already closed, so the wait requires it to be
		// showing.
		TestServer.waitFor(() -> popup() != null && popup().isShowing());
		popup().getContentView().findViewById(R.id.tv_complete).performClick();
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static void fill(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** 发货后的提示框（成功或失败） */
	static SweetAlertDialog answer() {
		// Waits because the result dialog appears only after the server replies.
		TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
		return (SweetAlertDialog) ShadowDialog.getLatestDialog();
	}

	static String title(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.title_text)).getText().toString();
	}

	/** 装车时间：今天起最早的整点 */
	private static void pickLoadingTime(Activity screen) {
		screen.findViewById(R.id.ll_entrucking_time).performClick();
		// The time picker is a dialog, not a popup; idling the main looper lets it show before it
		// is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_complete).performClick();
	}

	/** 货物类型、发货地、总重量、装车时间 */
	private static void fill(GoodsSamePublishActivity screen) {
		// Goods type and deliver address go through popups, total weight is typed, and the loading
		// time goes through the dialog, in that order.
		screen.findViewById(R.id.ll_goods_classify).performClick();
		complete();
		screen.findViewById(R.id.ll_deliver_address).performClick();
		complete();
		fill(screen, R.id.et_total_weight, "2.5");
		pickLoadingTime(screen);
	}

	private static List<Map<String, String>> shipments(Member me) {
		// Filters the shared store by member id.
		List<Map<String, String>> mine = new ArrayList<>();
		for (Map<String, String> shipment : TestServer.store().shipments) {
			if (me.memberId.equals(shipment.get("memberId"))) {
				mine.add(shipment);
			}
		}
		return mine;
	}

	@Test
	public void publishesASameCityShipmentOfGoodsIBoughtThenOpensTheWaybills() {
		Member me = TestServer.login();
		String orderNo = order(me, "11", "2001", "3001", "3002");
		GoodsSamePublishActivity screen = screen(new Intent());
		View add = screen.findViewById(R.id.ib_add_goods);
		// The add button becomes visible only after an asynchronous load, so the test waits for
		// it.
		TestServer.waitFor(() -> add.getVisibility() == View.VISIBLE);

		add.performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		DeliverOrderSelectActivity select = open(pick);
		tap(select, orderNo, null);
		select.findViewById(R.id.right_btn).performClick();
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_view_added_goods).getVisibility());

		fill(screen);
		assertEquals("蔬菜", text(screen, R.id.tv_goods_classify));
		assertEquals("北京市北京市朝阳区", text(screen, R.id.tv_deliver_address));
		fill(screen, R.id.et_price, "300");
		fill(screen, R.id.et_remark, "轻拿轻放");
		screen.findViewById(R.id.right_btn).performClick();
		SweetAlertDialog done = answer();
		assertEquals("发货成功", title(done));

		Map<String, String> shipment = shipments(me).get(0);
		assertEquals(me.realName, shipment.get("shipperName"));
		assertEquals(orderNo + "_3001-3002", shipment.get("selectedList"));
		// Deliver-side region names are each followed by a slash, so three names give three
		// slashes.
		assertEquals("北京市/北京市/朝阳区/", shipment.get("sDetail"));
		assertEquals("广东省/广州市/天河区/", shipment.get("eDetail"));
		assertEquals("天河路100号", shipment.get("eDetailedAddress"));
		assertEquals("1", shipment.get("goodsType"));
		assertEquals("2.5", shipment.get("totalWeight"));
		// The screen shows the stored time with 前 appended; the stored value is a whole hour in
		// the form yyyy-MM-dd HH:00.
		assertEquals(text(screen, R.id.tv_entrucking_time), shipment.get("sendDate") + "前");
		assertTrue(shipment.get("sendDate").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:00"));
		// Unlike the trunk-line price, freight keeps the typed text 300, and clients is 4 rather
		// than 3.
		assertEquals("300", shipment.get("freight"));
		assertEquals("轻拿轻放", shipment.get("remark"));
		assertEquals("4", shipment.get("clients"));

		// 确定后去物流运单页
		done.findViewById(R.id.confirm_button).performClick();
		Intent waybills = shadowOf(screen).getNextStartedActivity();
		assertEquals(OtherWebViewActivity.class.getName(), waybills.getComponent().getClassName());
		String url = waybills.getStringExtra(OtherWebViewActivity.EXTRA_URL);
		assertTrue(url, url.contains("v2/transfer/getListPage?") && url.contains("memberId=" + me.memberId));
		assertEquals("物流运单", waybills.getStringExtra(OtherWebViewActivity.EXTRA_TITLE));
		assertTrue((waybills.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void editsTheShipperNameWhenIHaveNone() {
		Member me = TestServer.login();
		// An empty real name makes the shipper row open ModifyNameActivity.
		SPreferenceUtils.getInstance().setRealName("");
		GoodsSamePublishActivity screen = screen(new Intent());
		screen.findViewById(R.id.ll_shipper_name).performClick();
		Intent edit = shadowOf(screen).getNextStartedActivity();
		ModifyNameActivity name = Robolectric.buildActivity(ModifyNameActivity.class, edit).setup().get();
		fill(name, R.id.et_name, "李货主");
		name.findViewById(R.id.right_btn).performClick();
		TestServer.waitFor(name::isFinishing);
		// The name screen's result is handed back by hand; the server member's realName changes as
		// well.
		shadowOf(screen).receiveResult(edit, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		assertEquals("李货主", text(screen, R.id.et_shipper_name));
		assertEquals("李货主", me.realName);
		// 有了名字就不再去改
		screen.findViewById(R.id.ll_shipper_name).performClick();
		// getNextStartedActivity returns null when nothing was started.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void theScreenRefusesAnIncompleteShipment() {
		Member me = TestServer.login();
		// Built without extras, so there is no default receipt address and the first check fails
		// on it.
		GoodsSamePublishActivity screen = Robolectric.buildActivity(GoodsSamePublishActivity.class).setup().get();
		screen.findViewById(R.id.right_btn).performClick();
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
		// 新加的收货地址带回来
		screen.findViewById(R.id.ship_order_add_new_address_tv).performClick();
		Intent add = shadowOf(screen).getNextStartedActivity();
		Intent added = new Intent().putExtra("defaultAddress", address());
		// The reply from the address screen carries the new address under defaultAddress.
		shadowOf(screen).receiveResult(add, Activity.RESULT_OK, added);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ship_order_addresses_ll).getVisibility());

		screen.findViewById(R.id.right_btn).performClick();
		assertEquals("请选择货物类型", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.ll_goods_classify).performClick();
		complete();
		// Clearing the shipper name shows that the contact check comes right after the goods type.
		fill(screen, R.id.et_shipper_name, "");
		screen.findViewById(R.id.right_btn).performClick();
		assertEquals("请输入联系人", ShadowToast.getTextOfLatestToast());
		fill(screen, R.id.et_shipper_name, "老李");
		screen.findViewById(R.id.right_btn).performClick();
		assertEquals("请选择发货地址", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.ll_deliver_address).performClick();
		complete();
		// Empty and 0 both count as missing, 1000.5 exceeds the 1000 t cap, and 2 passes, so the
		// next check, loading time, is the one reported.
		String[][] weights = { { "", "请输入总重量或总体积" }, { "0", "请输入总重量或总体积" }, { "1000.5", "总重量不能超过1000吨" },
				{ "2", "请选择装车时间" } };
		for (String[] c : weights) {
			fill(screen, R.id.et_total_weight, c[0]);
			screen.findViewById(R.id.right_btn).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		pickLoadingTime(screen);
		// With a valid time picked, the price is checked: 0 is rejected and 1000001 exceeds the
		// cap of 1000000.
		String[][] prices = { { "0", "请输入正确的意向价格" }, { "1000001", "意向价格不能超过1000000元" } };
		for (String[] c : prices) {
			fill(screen, R.id.et_price, c[0]);
			screen.findViewById(R.id.right_btn).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// Runs anything still queued on the main thread before checking that no attempt reached
		// the store.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shipments(me).isEmpty());
	}

	@Test
	public void theServerRefusesGoodsShippedMeanwhile() {
		Member me = TestServer.login();
		String orderNo = order(me, "11", "2001", "3001", "3002");
		// 从订单详情“去发货”（GoodsSamePublishActivity.openActivity）：带着这一单的货打开
		ArrayList<OrderListInfo> bought = new ArrayList<>();
		// Builds the preselected goods from the JSON of the order just seeded.
		bought.add(GsonUtil.convertToBean(TestServer.store().orders.get(TestServer.store().orders.size() - 1).toString(),
				OrderListInfo.class));
		GoodsSamePublishActivity screen = screen(
				new Intent().putParcelableArrayListExtra(GoodsSamePublishActivity.KEY_SELECT_LIST, bought));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_view_added_goods).getVisibility());
		// 其中一件随后在别的发货单里发了
		shipment(me, orderNo + "_3002");
		fill(screen);
		screen.findViewById(R.id.right_btn).performClick();
		SweetAlertDialog failed = answer();
		assertEquals("发货失败", title(failed));
		assertEquals("所选商品已发货或不可发货", ((TextView) failed.findViewById(R.id.content_text)).getText().toString());
		// Only the shipment seeded above exists; the refused one was not stored.
		assertEquals(1, shipments(me).size());
	}
}
