/*
 * Checks the three-level category picker against the test server's category tree. The screen has a
 * top-level list, a second-level list whose rows each hold a grid of third-level categories, and a
 * confirm button. How the screen was opened decides what confirm does: it either starts the search
 * screen or finishes with the chosen categories as a result. Both paths carry the choice under
 * DATA_CATEGORY_LIST.
 */
package com.milavo.smallbusiness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;
import com.milavo.smallbusiness.bean.Category;
import com.milavo.smallbusiness.fragment.RecommendFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ClassifyActivityTest {

	@Test
	public void browsesTheTreeAndSearchesByTheChosenCategory() {
		TestServer.login();
		Activity home = Robolectric.setupActivity(Activity.class);
		// Opened through the recommend fragment's entry point from a bare activity, the captured
		// intent is one the fragment builds, and confirming then leads to the search screen.
		RecommendFragment.enterClassifyActivity(home);
		ClassifyActivity classify = Robolectric.buildActivity(ClassifyActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		ListView top = (ListView) classify.findViewById(R.id.list_view);
		// The tree arrives from the server, so the test waits for the top list's adapter before
		// counting its three entries.
		TestServer.waitFor(() -> top.getAdapter() != null);
		assertEquals(3, top.getAdapter().getCount());
		// Position 1 picks the second top-level category, whose first sub row is 柑橘类; item 1 of
		// that row's grid is 砂糖橘, the category with id 212.
		top.performItemClick(null, 1, 1);
		ListView sub = (ListView) classify.findViewById(R.id.right_list_view);
		View citrus = sub.getAdapter().getView(0, null, sub);
		assertEquals("柑橘类", ((TextView) citrus.findViewById(R.id.tv_cate_name)).getText().toString());
		GridView third = (GridView) citrus.findViewById(R.id.grid_view);
		assertEquals("砂糖橘", ((Category) third.getAdapter().getItem(1)).getCateName());
		third.performItemClick(null, 1, 1);
		classify.findViewById(R.id.right_btn).performClick();

		Intent search = shadowOf(classify).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		ArrayList<Category> chosen = search.getParcelableArrayListExtra(ClassifyActivity.DATA_CATEGORY_LIST);
		assertEquals("212", chosen.get(0).getCategoryId());
	}

	@Test
	public void choiceOfOneOrAllOfAGroupGoesBackAsAResultWhenNoScreenFollows() {
		TestServer.login();
		// Started directly with no extras, the screen has no following screen to open, so confirm
		// returns the choice as its result.
		ClassifyActivity classify = Robolectric.setupActivity(ClassifyActivity.class);
		ListView sub = (ListView) classify.findViewById(R.id.right_list_view);
		TestServer.waitFor(() -> sub.getAdapter().getCount() == 2);
		GridView leafy = (GridView) sub.getAdapter().getView(0, null, sub).findViewById(R.id.grid_view);
		View confirm = classify.findViewById(R.id.right_btn);
		// Tapping the same grid item twice selects it and then clears it, and the confirm button
		// shows only while something is chosen.
		leafy.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, confirm.getVisibility());
		leafy.performItemClick(null, 0, 0);
		assertEquals(View.GONE, confirm.getVisibility());
		// This single tap puts three categories into the result, with 生菜 third, which is the "all
		// of a group" case in the test name.
		leafy.performItemClick(null, 3, 3);
		confirm.performClick();

		assertTrue(classify.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(classify).getResultCode());
		ArrayList<Category> chosen = shadowOf(classify).getResultIntent()
				.getParcelableArrayListExtra(ClassifyActivity.DATA_CATEGORY_LIST);
		assertEquals(3, chosen.size());
		assertEquals("生菜", chosen.get(2).getCateName());
	}
}
