/*
 * Tests following and unfollowing categories on ModifyClassifyActivity and how that shows in
 * MainActivity's follow tab. leafy() binds the first row of the category list and returns its
 * grid, and toggle() taps a cell and waits until that Category's followed flag changes after the
 * server replies. followed() reads the member's followed ids from the TestServer store as a sorted
 * set.
 */
package com.milavo.smallbusiness.activity;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;
import com.milavo.smallbusiness.bean.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class ModifyClassifyActivityTest {

	@Test
	public void followedCategoryShowsInTheFollowTab() {
		String me = TestServer.login().memberId;
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Opening the follow tab with nothing followed shows the empty view.
		main.get().findViewById(R.id.tab_focus).performClick();
		View none = main.get().findViewById(R.id.ll_no_focuse);
		TestServer.waitFor(() -> none.getVisibility() == View.VISIBLE);

		// MainActivity is paused and stopped as if the category screen were on top, then restarted
		// so it reloads the tabs.
		main.pause().stop();
		toggle(leafy(Robolectric.setupActivity(ModifyClassifyActivity.class)), 1);
		assertEquals("[112]", followed(me).toString());
		main.restart().start().resume();
		TabLayout tabs = (TabLayout) main.get().findViewById(R.id.tab_layout);
		// After following one category the follow tab shows exactly one tab, named after it.
		TestServer.waitFor(() -> tabs.getTabCount() == 1);
		assertEquals("菠菜", tabs.getTabAt(0).getText().toString());
	}

	@Test
	public void followsAllOfAGroupAtOnceAndUnfollowsOneOrAll() {
		String me = TestServer.login().memberId;
		ModifyClassifyActivity modify = Robolectric.setupActivity(ModifyClassifyActivity.class);
		GridView leafy = leafy(modify);
		// Index 3 is the "follow all" cell after the three leaf cells; its label flips to "取消全部"
		// once all are followed.
		Category all = (Category) leafy.getAdapter().getItem(3);
		assertEquals("关注全部", all.getCateName());
		toggle(leafy, 3);
		assertEquals("[111, 112, 113]", followed(me).toString());
		assertEquals("取消全部", all.getCateName());
		ListView top = (ListView) modify.findViewById(R.id.left_fragment);
		// The left list shows the group name with the followed count, here 3.
		assertEquals("蔬菜(3)", ((TextView) top.getAdapter().getView(0, null, top).findViewById(R.id.tv_text)).getText());

		// Unfollowing one leaf turns the group cell back to "关注全部"; tapping it then follows all
		// three again, and a second tap unfollows them all.
		toggle(leafy, 0);
		assertEquals("[112, 113]", followed(me).toString());
		assertEquals("关注全部", all.getCateName());
		toggle(leafy, 3);
		assertEquals("[111, 112, 113]", followed(me).toString());
		toggle(leafy, 3);
		assertEquals("[]", followed(me).toString());
	}

	@Test
	public void followingLoggedOutIsRefused() {
		GridView leafy = leafy(Robolectric.setupActivity(ModifyClassifyActivity.class));
		leafy.performItemClick(null, 0, 0);
		// Without a login the follow request fails, the screen shows a retry toast and the flag
		// stays 0.
		TestServer.waitFor(() -> "关注失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((Category) leafy.getAdapter().getItem(0)).getHasFocused());
	}

	/** 蔬菜 > 叶菜类 的格子：大白菜、菠菜、生菜和“关注全部” */
	private static GridView leafy(ModifyClassifyActivity modify) {
		// The list is inflated only after the screen's data arrives, so its presence is awaited.
		TestServer.waitFor(() -> modify.findViewById(R.id.list) != null);
		RecyclerView list = (RecyclerView) modify.findViewById(R.id.list);
		// A row is created and bound by hand because the list is not laid out under Robolectric,
		// so its grid would otherwise not exist.
		RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
		list.getAdapter().bindViewHolder(row, 0);
		return (GridView) row.itemView.findViewById(R.id.grid_view);
	}

	/** 点一个格子，等 app 收到回答（关注状态变了） */
	private static void toggle(GridView grid, int position) {
		Category category = (Category) grid.getAdapter().getItem(position);
		// The flag is read before the tap so the wait below ends only once the server's reply has
		// changed it.
		int before = category.getHasFocused();
		grid.performItemClick(null, position, position);
		TestServer.waitFor(() -> category.getHasFocused() != before);
	}

	private static Set<String> followed(String me) {
		synchronized (TestServer.store()) {
			// Read under the store's lock, since TestServer may update followedCategories from
			// another thread.
			return new TreeSet<>(server.Store.followed(TestServer.store().followedCategories, me));
		}
	}
}
