/*
 * Shows top-level categories in a grid, with an all-categories entry appended at the end. The
 * hosting activity must implement OnCategorySelectedListener, and onAttach enforces this. initData
 * fills the grid and selects the first item. Tapping a normal category forwards its position to
 * the activity. Tapping the final all-categories entry toggles a per-market follow-all preference,
 * shows a status message and sends a local broadcast.
 */
package com.milavo.smallbusiness.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.TopCategoryAdapter;
import com.milavo.smallbusiness.bean.Category;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.SPreferenceUtils;

import java.util.List;

public class FirstCategoryFragment extends BaseFragment {
	private static final String TAG = FirstCategoryFragment.class
			.getSimpleName();

	/**
	 * Implemented by the hosting activity to receive the positions of normal categories.
	 */
	public interface OnCategorySelectedListener {
		public void onCategorySelected(int position);
	}

	private GridView mTopGridView;
	private TopCategoryAdapter mTopCategoryAdapter;
	private TextView tvFocuseAll;
	OnCategorySelectedListener mListener;

	@Override
	protected int createView() {
		return R.layout.fragment_first_category;
	}

	@Override
	protected void initVar() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails at attach time rather than on the first selection.
			mListener = (OnCategorySelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnArticleSelectedListener");
		}
	}

	@Override
	protected void initView() {
		mTopGridView = (GridView) findViewById(R.id.gridview);
		mTopCategoryAdapter = new TopCategoryAdapter(mContext, null);
		mTopGridView.setAdapter(mTopCategoryAdapter);
		mTopGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Taps are handled only for positions that hold a non-null item.
				if (position < mTopGridView.getAdapter().getCount()
						&& mTopGridView.getAdapter().getItem(position) != null) {
					setCheckedItem(position);
				}
			}

		});
		tvFocuseAll = (TextView) findViewById(R.id.tv_focuse_all_message);
	}

	private void setCheckedItem(int position) {
		mTopGridView.setItemChecked(position, true);
		// When data came through initData, the last position is the entry added by
		// addAllCategoryButton.
		if (position == mTopGridView.getAdapter().getCount() - 1) {
			String mCurrentMarketId = SPreferenceUtils.getInstance()
					.getMarketId();
			boolean isFocuse = SPreferenceUtils.getInstance()
					.getFocuseAllCategory(mCurrentMarketId, false);
			SPreferenceUtils.getInstance().setFocuseAllCategory(
					mCurrentMarketId, isFocuse ? false : true);
			tvFocuseAll.setVisibility(View.VISIBLE);
			// The message reflects the new state, showing the cancel message when following was
			// previously on.
			tvFocuseAll.setText(isFocuse ? "已取消关注" : "您已关注全部分类");
			// 发送关注状态变化广播
			sendFocuseChangeBroadCast();
		} else {
			tvFocuseAll.setVisibility(View.INVISIBLE);
			setTopCateChecked(position);
		}
	}

	@Override
	protected void initController() {
	}

	public void initData(List<Category> topCategorys) {
		// Calls made before the fragment is attached are logged and dropped.
		if (!isAdded()) {
			LogUtil.e(TAG, "!isAdded()");
			return;
		}

		if (topCategorys == null || topCategorys.isEmpty()) {
			return;
		}
		// 加入全部分类
		addAllCategoryButton(topCategorys);
		// The caller's list now holds the extra entry, because addAllCategoryButton appends to it
		// directly.
		mTopCategoryAdapter.notifyChanged(topCategorys);
		// 初始化二级分类
		int defaultPosition = 0;
		// Position 0 is a real category because the list was non-empty before the append, so this
		// notifies the listener rather than toggling follow-all.
		setCheckedItem(defaultPosition);

	}

	/**
	 * Appends a category that has only a name and an icon set.
	 */
	private void addAllCategoryButton(List<Category> topCategorys) {
		Category category = new Category();
		category.setCateName("全部分类");
		category.setTypeIcon("res:///2130837679");
		topCategorys.add(category);
	}

	protected void setTopCateChecked(int position) {
		// A null listener skips notification.
		if (mListener != null) {
			mListener.onCategorySelected(position);
		}
	}

	private void sendFocuseChangeBroadCast() {
		// The broadcast carries no extras, so receivers learn only that the follow state changed.
		Intent intent = new Intent("com.milavo.smallbusiness.ACTION_CATEGORY_CHANGE");
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(mContext);
		localBroadcastManager.sendBroadcast(intent);
	}

}
