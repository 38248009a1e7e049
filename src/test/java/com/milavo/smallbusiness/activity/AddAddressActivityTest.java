/*
 * Robolectric tests of the add-address screen running against the test server: each test logs in a
 * new member, builds the screen, fills its fields, completes the area picker and saves. Helpers
 * run the main looper until a popup or dialog appears, since the areas and the save answer arrive
 * asynchronously. Results are checked in the server's store and in the screen's result intent, and
 * refusals through the latest toast.
 */
package com.milavo.smallbusiness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;
import com.milavo.smallbusiness.dto.AddressListDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Member;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class AddAddressActivityTest {

	private static void fill(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** 地区选择窗口出来（省市区都已取到）后点完成：选中各列第一项 */
	private static void pickFirstArea() {
		// The picker only shows once the province, city and district lists have arrived, so the
		// wait comes before the click.
		TestServer.waitFor(() -> picker() != null && picker().isShowing());
		picker().getContentView().findViewById(R.id.tv_complete).performClick();
	}

	private static PopupWindow picker() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** 保存，等“增加/修改地址成功”的对话框，点确定 */
	static String save(Activity screen) {
		// The previous dialog is kept so the wait notices a new one, and requiring tv_order_sure
		// skips dialogs without a confirm button; the message text is read before the click closes
		// the dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		screen.findViewById(R.id.right_btn).performClick();
		TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_order_sure) != null);
		Dialog done = ShadowDialog.getLatestDialog();
		String text = ((TextView) done.findViewById(R.id.tv_content)).getText().toString();
		done.findViewById(R.id.tv_order_sure).performClick();
		return text;
	}

	@Test
	public void addsAnAddressPickedInTheAreaPicker() {
		Member member = TestServer.login();
		AddAddressActivity screen = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		// The receiver name is prefilled from the logged-in member's real name.
		assertEquals(member.realName, ((EditText) screen.findViewById(R.id.add_address_name_et)).getText().toString());
		fill(screen, R.id.add_address_phone_et, "13912345678");
		fill(screen, R.id.add_address_detail_area_et, "建国路88号");

		screen.findViewById(R.id.add_address_choose_are_tv).performClick();
		pickFirstArea();
		// First province, city and district of the seed data, joined without separators.
		assertEquals("北京市北京市朝阳区",
				((TextView) screen.findViewById(R.id.add_address_choose_are_tv)).getText().toString());

		assertEquals("增加地址成功", save(screen));
		JsonObject saved = Store.of(TestServer.store().addresses, member.memberId).get(0);
		assertEquals("13912345678", saved.get("mobile").getAsString());
		assertEquals("朝阳区", saved.get("district3Name").getAsString());
		// 第一条地址就是默认地址
		assertEquals("1", saved.get("prefer").getAsString());
		// The screen returns the saved address as defaultAddress with RESULT_OK; district3 carries
		// the seed's code for the picked district.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		AddressListDTO back = shadowOf(screen).getResultIntent().getParcelableExtra("defaultAddress");
		assertEquals("建国路88号", back.getDetail());
		assertEquals("110105", back.getDistrict3());
	}

	@Test
	public void theScreenRefusesAnIncompleteAddress() {
		Member member = TestServer.login();
		AddAddressActivity screen = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		// Each row is name, phone and the expected toast; the rows run on the same screen with the
		// area still unpicked, so the fifth row reaches the area check.
		String[][] cases = {
				{ "", "13912345678", "收货人姓名不能为空" },
				{ "王五", "", "联系电话不能为空" },
				{ "王五", "1391234567", "联系电话格式不正确" },
				{ "王五", "23912345678", "联系电话格式不正确" },
				{ "王五", "13912345678", "请先选择收货地" },
		};
		for (String[] c : cases) {
			fill(screen, R.id.add_address_name_et, c[0]);
			fill(screen, R.id.add_address_phone_et, c[1]);
			screen.findViewById(R.id.right_btn).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		screen.findViewById(R.id.add_address_choose_are_tv).performClick();
		pickFirstArea();
		screen.findViewById(R.id.right_btn).performClick();
		assertEquals("详细地址不能为空", ShadowToast.getTextOfLatestToast());
		// Five characters of which two are spaces are still refused as shorter than five.
		fill(screen, R.id.add_address_detail_area_et, "建 国 路");
		screen.findViewById(R.id.right_btn).performClick();
		assertEquals("详细地址不少于5个字", ShadowToast.getTextOfLatestToast());
		// After every refusal the screen stays open and the member has no stored address.
		assertFalse(screen.isFinishing());
		assertTrue(Store.of(TestServer.store().addresses, member.memberId).isEmpty());
	}
}
