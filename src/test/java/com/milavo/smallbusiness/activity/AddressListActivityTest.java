/*
 * Drives the address list screen under Robolectric against the in-process test server. Each test
 * logs a member in, seeds two addresses straight into the server's store, opens the screen and
 * waits for the adapter to hold both rows. The tests then act on row views built from the adapter.
 * They check both the adapter's DTOs and the stored JSON, so a pass means the screen's request
 * reached the store and its reply came back into the list. The member, screen and list fields are
 * set by open and read by the other helpers, so open has to run first in every test.
 */
package com.milavo.smallbusiness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;
import com.milavo.smallbusiness.dto.AddressListDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.Member;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class AddressListActivityTest {

	private Member member;
	private AddressListActivity screen;
	private ListView list;

	/** 会员的一条地址（广东省广州市天河区），prefer "1" 默认 / "2" 普通 */
	private void address(String linkman, String prefer) {
		// The id joins the member id with the number of addresses already in this list, so 张三,
		// seeded first, gets "<memberId>-0" and 李四 gets "<memberId>-1"; the pick test checks for
		// the -0 id.
		List<JsonObject> mine = Store.of(TestServer.store().addresses, member.memberId);
		JsonObject a = new JsonObject();
		a.addProperty("id", member.memberId + "-" + mine.size());
		a.addProperty("linkman", linkman);
		a.addProperty("mobile", "13800000000");
		a.addProperty("detail", "天河路100号");
		a.addProperty("district1", "440000");
		a.addProperty("district1Name", "广东省");
		a.addProperty("district2", "440100");
		a.addProperty("district2Name", "广州市");
		a.addProperty("district3", "440106");
		a.addProperty("district3Name", "天河区");
		a.addProperty("prefer", prefer);
		mine.add(a);
	}

	/** 张三（普通）、李四（默认）两条地址，打开地址列表等它们到 */
	private void open(boolean selectAddress) {
		// Login comes first because the seeded addresses are keyed by the member id it returns.
		member = TestServer.login();
		address("张三", "2");
		address("李四", "1");
		// Only the pick test passes true for selectAddress; the others open the screen in plain
		// management mode.
		screen = Robolectric.buildActivity(AddressListActivity.class,
				new Intent().putExtra("selectAddress", selectAddress)).setup().get();
		list = (ListView) screen.findViewById(R.id.list_address_lv);
		// The list fills from a server reply, so the test polls until both seeded rows are in the
		// adapter before any row is touched.
		TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
	}

	/**
	 * Builds a fresh row view on each call with no view to reuse, so it always shows the adapter's
	 * current item at that position.
	 */
	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Reads the flag from the server store rather than the screen, so asserts on it check what the
	 * server saved; positions follow seeding order, 0 for 张三 and 1 for 李四.
	 */
	private String prefer(int position) {
		return TestServer.store().addresses.get(member.memberId).get(position).get("prefer").getAsString();
	}

	@Test
	public void listsMyAddressesWithTheDefaultMarked() {
		open(false);
		assertEquals("张三", ((TextView) row(0).findViewById(R.id.address_manage_name_tv)).getText().toString());
		// The shown address is province, city and district names joined with the detail: 广东省 + 广州市
		// + 天河区 + 天河路100号.
		assertEquals("广东省广州市天河区天河路100号",
				((TextView) row(0).findViewById(R.id.address_manage_address_tv)).getText().toString());
		// 张三 was seeded with prefer "2" and 李四 with "1", so only the second row's checkbox is
		// ticked.
		assertFalse(((CheckBox) row(0).findViewById(R.id.address_manage_change_default_address_cb)).isChecked());
		assertTrue(((CheckBox) row(1).findViewById(R.id.address_manage_change_default_address_cb)).isChecked());
	}

	@Test
	public void setsTheDefaultAddressAndKeepsOnlyOne() {
		open(false);
		// Ticking 张三's checkbox sends the change to the server; the wait ends once the adapter's
		// first item reports "1", and the store asserts then show 李四 dropped to "2".
		row(0).findViewById(R.id.address_manage_change_default_address_cb).performClick();
		TestServer.waitFor(() -> "1".equals(((AddressListDTO) list.getAdapter().getItem(0)).getPrefer()));
		assertEquals("1", prefer(0));
		assertEquals("2", prefer(1));
		assertEquals("2", ((AddressListDTO) list.getAdapter().getItem(1)).getPrefer());
	}

	@Test
	public void editsAnAddressAndTheListShowsIt() {
		open(false);
		row(0).findViewById(R.id.address_manage_modify_tv).performClick();
		// Robolectric records the editor's start but does not run it, so the test builds
		// AddAddressActivity itself from the captured intent.
		Intent edit = shadowOf(screen).getNextStartedActivity();
		AddAddressActivity editor = Robolectric.buildActivity(AddAddressActivity.class, edit).setup().get();
		assertEquals("广东省广州市天河区", ((TextView) editor.findViewById(R.id.add_address_choose_are_tv)).getText().toString());
		((EditText) editor.findViewById(R.id.add_address_detail_area_et)).setText("体育西路1号");
		assertEquals("修改地址成功", AddAddressActivityTest.save(editor));
		JsonObject saved = TestServer.store().addresses.get(member.memberId).get(0);
		assertEquals("体育西路1号", saved.get("detail").getAsString());
		assertEquals("天河区", saved.get("district3Name").getAsString());
		// The count stays at 2, so saving an edit replaces the address instead of adding another
		// one.
		assertEquals(2, TestServer.store().addresses.get(member.memberId).size());

		// Hands the editor's result back to the list screen; the following wait checks that row 0
		// then shows the new detail.
		shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		TestServer.waitFor(() -> "体育西路1号".equals(((AddressListDTO) list.getAdapter().getItem(0)).getDetail()));
	}

	@Test
	public void deletesAnAddressAfterConfirmingAndTheNextBecomesTheDefault() {
		open(false);
		row(1).findViewById(R.id.address_manage_del_tv).performClick();
		// Deleting asks for confirmation first, and the confirm button is taken from the most
		// recently shown dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
		TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("张三", ((AddressListDTO) list.getAdapter().getItem(0)).getLinkman());
		assertEquals(1, TestServer.store().addresses.get(member.memberId).size());
		// 删掉了默认地址：剩下的一条成为默认
		assertEquals("1", prefer(0));
	}

	@Test
	public void picksAnAddressForTheOrderThatAskedForIt() {
		open(true);
		ListAdapter adapter = list.getAdapter();
		// In picking mode a row tap finishes the screen with RESULT_OK and puts the chosen address
		// in the defaultAddress extra.
		list.performItemClick(row(0), 0, adapter.getItemId(0));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		AddressListDTO picked = shadowOf(screen).getResultIntent().getParcelableExtra("defaultAddress");
		assertEquals(member.memberId + "-0", picked.getId());
		assertEquals("张三", picked.getLinkman());
	}
}
