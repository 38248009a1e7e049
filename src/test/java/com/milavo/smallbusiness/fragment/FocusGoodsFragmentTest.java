/*
 * Hosts FocusGoodsFragment in a bare FragmentActivity and follows five shops for the member. It
 * checks that goods arrive in pages of ten each time the list is scrolled to its last item. Those
 * shops hold 21 goods, so the third page brings one and the footer then reports that everything is
 * loaded.
 */
package com.milavo.smallbusiness.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;
import com.milavo.smallbusiness.dto.RecommendInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import server.Store;

/**
 * 关注——商品：这一页在 app 里没有宿主（MainActivity 的“关注”是分类页），放在一个空 Activity 里
 */
@RunWith(RobolectricTestRunner.class)
public class FocusGoodsFragmentTest {

	@Test
	public void goodsOfTheFollowedShopsComePageByPage() {
		String me = TestServer.login().memberId;
		synchronized (TestServer.store()) {
			Store.followed(TestServer.store().followedShops, me).addAll(Arrays.asList("2001", "2002", "2003", "2004", "2005"));
		}
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		// commitNow attaches the fragment synchronously, so its list view can be found right
		// after.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, FocusGoodsFragment.newInstance()).commitNow();
		ListView list = (ListView) host.findViewById(R.id.list_view);
		TestServer.waitFor(() -> goods(list) == 10);
		assertEquals("精选砂糖橘", ((RecommendInfo) list.getItemAtPosition(0)).getProductName());
		// Selecting the last loaded row, index 9, asks for the next page: 10 goods become 20, and
		// then index 19 brings 21.
		list.setSelection(9);
		TestServer.waitFor(() -> goods(list) == 20);
		list.setSelection(19);
		TestServer.waitFor(() -> goods(list) == 21);
		assertEquals("湖南早籼米", ((RecommendInfo) list.getItemAtPosition(20)).getProductName());
		// Position 21 lies just past the 21 goods, so it is the footer.
		TextView footer = (TextView) list.getAdapter().getView(21, null, list).findViewById(R.id.tv_label);
		assertEquals("已全部加载", footer.getText().toString());
	}

	private static int goods(ListView list) {
		// Footer rows are subtracted so the count is goods only.
		return list.getCount() - list.getFooterViewsCount();
	}
}
