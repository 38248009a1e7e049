/*
 * Robolectric tests open the More tab of MainActivity after logging in and seeding the shared
 * store, then check the header values, the unread badge and the Intents that grid cells and
 * settings rows start. moreTab builds the activity and clicks the tab; next polls until an Intent
 * is started, which the grid needs where a cell answers only after a server reply. click drives
 * SettingActivity rows, and assertPage checks a web page Intent's URL path, parameters and title.
 * Store writes are done under synchronized(TestServer.store()).
 */
package com.milavo.smallbusiness.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;
import com.milavo.smallbusiness.activity.AddAddressActivity;
import com.milavo.smallbusiness.activity.AddressListActivity;
import com.milavo.smallbusiness.activity.BankCardActivity;
import com.milavo.smallbusiness.activity.GoodsSamePublishActivity;
import com.milavo.smallbusiness.activity.MainActivity;
import com.milavo.smallbusiness.activity.OtherWebViewActivity;
import com.milavo.smallbusiness.activity.SettingActivity;
import com.milavo.smallbusiness.activity.WebViewActivity;
import com.milavo.smallbusiness.dto.AddressListDTO;
import com.milavo.smallbusiness.view.ExpandGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.Member;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

	private static MainActivity moreTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_more).performClick();
		return main;
	}

	private static Intent next(ShadowActivity activity) {
		Intent[] next = new Intent[1];
		// The one-slot array lets the lambda hand back the Intent it fetched;
		// getNextStartedActivity removes it from the queue, so the same Intent that ended the wait
		// is the one returned.
		TestServer.waitFor(() -> (next[0] = activity.getNextStartedActivity()) != null);
		return next[0];
	}

	/** ButterKnife 的点击（DebouncingOnClickListener）要主线程跑过一次才再响应 */
	private static Intent click(SettingActivity settings, int id) {
		settings.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Null if the click started no activity.
		return shadowOf(settings).getNextStartedActivity();
	}

	private static void assertPage(Intent page, String path, String title, String... params) {
		String url = page.getStringExtra(OtherWebViewActivity.EXTRA_URL);
		// The URL is passed as the failure message; e.g. path billDetail/showBill requires
		// "billDetail/showBill?" and "m=1" somewhere in it.
		assertTrue(url, url.contains(path + "?") && url.contains("m=1"));
		for (String param : params) {
			assertTrue(url, url.contains(param));
		}
		assertEquals(title, page.getStringExtra(OtherWebViewActivity.EXTRA_TITLE));
	}

	@Test
	public void showsMyNamePointsAndUnreadMessages() {
		Member me = TestServer.login();
		JsonObject order = new JsonObject();
		order.addProperty("memberId", me.memberId);
		order.addProperty("orderNo", "MORE" + me.memberId);
		order.addProperty("businessId", "2001");
		// An order in status 3 carrying activityIntegral 30 is what makes the header read 活动积分 30.
		order.addProperty("orderStatus", "3");
		order.addProperty("activityIntegral", "30");
		synchronized (TestServer.store()) {
			TestServer.store().orders.add(order);
		}
		MainActivity main = moreTab();
		TextView score = (TextView) main.findViewById(R.id.motor_score);
		View dot = main.findViewById(R.id.more_tab_dot);
		// Waits for both the points text and the unread dot, since they come from separate
		// answers.
		TestServer.waitFor(() -> score.getText().toString().equals("活动积分 30") && dot.getVisibility() == View.VISIBLE);
		assertEquals(me.realName, ((TextView) main.findViewById(R.id.tv_set_name)).getText().toString());
		// 消息中心一格上的未读数：种子里发给所有会员的两条系统消息
		ExpandGridView grid = (ExpandGridView) main.findViewById(R.id.grid_view);
		// Cell 3 is 消息中心, the same cell that opens the message list in the next test.
		TextView count = (TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.more_tv_num);
		assertEquals(View.VISIBLE, count.getVisibility());
		assertEquals("2", count.getText().toString());
	}

	@Test
	public void opensTheH5PagesWithTheirParameters() {
		Member me = TestServer.login();
		MainActivity main = moreTab();
		ShadowActivity tab = shadowOf(main);
		ExpandGridView grid = (ExpandGridView) main.findViewById(R.id.grid_view);
		// The view argument is null; the cell is chosen by position and id alone.
		grid.performItemClick(null, 1, 1);
		assertPage(tab.getNextStartedActivity(), "billDetail/showBill", "账单", "account=" + me.account, "channelType=1");
		grid.performItemClick(null, 3, 3);
		assertPage(tab.getNextStartedActivity(), "sysMessage/queryMessageList", "消息中心", "userID=" + me.memberId,
				"client=3");
		grid.performItemClick(null, 6, 6);
		assertPage(tab.getNextStartedActivity(), "v2/transfer/getListPage", "物流运单", "memberId=" + me.memberId);

		// The right button starts SettingActivity, which is then built from that exact Intent so
		// it gets the same extras.
		main.findViewById(R.id.more_right_btn).performClick();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, tab.getNextStartedActivity())
				.setup().get();
		assertPage(click(settings, R.id.ll_help), "helps/nsy/help-center.html", "帮助中心");
		// The agreement pages are opened with an empty title.
		assertPage(click(settings, R.id.ll_license_agreement), "agreement/software_license_agreement.html", "");
		assertPage(click(settings, R.id.ll_user_agreement), "agreement/user_service_agreement.html", "");
		Intent legal = click(settings, R.id.ll_legal_statement);
		assertEquals(WebViewActivity.class.getName(), legal.getComponent().getClassName());
		// The legal statement opens WebViewActivity on a bundled asset but uses
		// OtherWebViewActivity's extra keys.
		assertEquals("file:///android_asset/html/legal_statement.html", legal.getStringExtra(OtherWebViewActivity.EXTRA_URL));
		assertEquals("法律声明", legal.getStringExtra(OtherWebViewActivity.EXTRA_TITLE));
	}

	@Test
	public void gridOpensShippingWithMyDefaultAddressAndBankCards() {
		Member me = TestServer.login();
		JsonObject address = new JsonObject();
		address.addProperty("id", "A" + me.memberId);
		address.addProperty("memberId", me.memberId);
		address.addProperty("linkman", "王收货");
		// prefer "1" marks this address as the member's default, which the shipping cell passes
		// on.
		address.addProperty("prefer", "1");
		synchronized (TestServer.store()) {
			Store.of(TestServer.store().addresses, me.memberId).add(address);
		}
		MainActivity main = moreTab();
		ExpandGridView grid = (ExpandGridView) main.findViewById(R.id.grid_view);
		grid.performItemClick(null, 5, 5);
		// Polls because the shipping screen starts only after the default address has been
		// fetched.
		Intent ship = next(shadowOf(main));
		assertEquals(GoodsSamePublishActivity.class.getName(), ship.getComponent().getClassName());
		assertTrue(ship.getBooleanExtra("hasDefaultAddress", false));
		assertEquals("王收货", ((AddressListDTO) ship.getParcelableExtra("defaultAddress")).getLinkman());
		grid.performItemClick(null, 7, 7);
		assertEquals(BankCardActivity.class.getName(), next(shadowOf(main)).getComponent().getClassName());
		grid.performItemClick(null, 4, 4); // 有地址：地址列表
		assertEquals(AddressListActivity.class.getName(), next(shadowOf(main)).getComponent().getClassName());
		synchronized (TestServer.store()) {
			// Removes every address of the member, so the next click of cell 4 finds none and
			// opens the add screen instead of the list.
			TestServer.store().addresses.remove(me.memberId);
		}
		grid.performItemClick(null, 4, 4); // 还没有地址：新增地址
		assertEquals(AddAddressActivity.class.getName(), next(shadowOf(main)).getComponent().getClassName());
	}
}
