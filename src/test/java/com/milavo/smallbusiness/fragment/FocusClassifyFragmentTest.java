/*
 * Follows two categories for the logged-in member in the store, then opens MainActivity's follow
 * tab and checks the goods of the first category. It then picks another category through the edit
 * selector and waits for that category's goods, which replace the list.
 */
package com.milavo.smallbusiness.fragment;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;
import com.milavo.smallbusiness.activity.MainActivity;
import com.milavo.smallbusiness.dto.InterestInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class FocusClassifyFragmentTest {

	@Test
	public void followTabShowsTheGoodsOfAFollowedCategoryAndSwitchesQuickly() {
		String me = TestServer.login().memberId;
		synchronized (TestServer.store()) {
			// The order of the followed ids matters: the checks below read tab 0 first and then
			// grid position 1.
			Store.followed(TestServer.store().followedCategories, me).addAll(Arrays.asList("211", "112"));
		}
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.tab_focus).performClick();
		TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
		ListView goods = (ListView) main.findViewById(R.id.lv_interest);
		// Goods load asynchronously, so the wait is on the list count, one for the first tab.
		TestServer.waitFor(() -> goods.getCount() == 1);
		assertEquals("菠菜", tabs.getTabAt(0).getText().toString());
		assertEquals("本地菠菜", ((InterestInfo) goods.getItemAtPosition(0)).getProductName());

		main.findViewById(R.id.iv_edit_classify).performClick();
		View selector = (View) main.findViewById(R.id.fl_modify_category).getParent();
		((GridView) selector.findViewById(R.id.grid_view)).performItemClick(null, 1, 1);
		assertEquals(View.GONE, selector.getVisibility());
		assertEquals("橙子", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
		TestServer.waitFor(() -> goods.getCount() == 3);
		assertEquals("赣南脐橙", ((InterestInfo) goods.getItemAtPosition(0)).getProductName());
	}
}
