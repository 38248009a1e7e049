/*
 * Shows top-level categories in a list whose rows are labelled with the category name plus the
 * number of focused third-level categories beneath it. Selecting a row, by tap or by initData,
 * checks it and passes its index to the host activity, which onAttach requires to implement
 * OnCategorySelectedListener. A local broadcast for the category-change action redraws the rows so
 * the counts are recomputed. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.milavo.smallbusiness.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.base.CommonAdapter;
import com.milavo.smallbusiness.adapter.base.ViewHolder;
import com.milavo.smallbusiness.bean.Category;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.LogUtil;

import java.util.List;

public class TopCategoryFragment extends BaseFragment {
	private static final String TAG = TopCategoryFragment.class.getSimpleName();
	private ListView list_view;
	/**
	 * The host activity, cast in onAttach; receives every row selection.
	 */
	OnCategorySelectedListener mListener;
	private TopCategoryAdapter mTopCategoryAdapter;

	public interface OnCategorySelectedListener {
		public void onCategorySelected(int position);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement the interface fails at attach time, with a message naming
		// the activity.
		try {
			mListener = (OnCategorySelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnCategorySelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter("com.milavo.smallbusiness.ACTION_CATEGORY_CHANGE");
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mContext);
		lbm.registerReceiver(mCategoryChangeReceiver, intentFilter);
	}

	@Override
	protected int createView() {
		return R.layout.fragment_top_category;
	}

	@Override
	protected void initVar() {
	}

	@Override
	protected void initView() {
		// Starts with no rows until initData supplies the top-level list.
		mTopCategoryAdapter = new TopCategoryAdapter(mContext, null);
		list_view = (ListView) findViewById(R.id.list_view);
		list_view.setAdapter(mTopCategoryAdapter);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setTopCateChecked(position);
			}

		});

	}

	@Override
	protected void initController() {
	}

	public static class TopCategoryAdapter extends CommonAdapter<Category> {

		public TopCategoryAdapter(Context context, List<Category> datas) {
			super(context, datas, R.layout.item_text);
		}

		@Override
		public void convert(ViewHolder holder, Category category) {
			// Walks two levels down and counts third-level categories whose hasFocused is 1 and
			// curLevel is above 0. Example: a sub-category holding X (focused, level 1) and Y
			// (focused, level 0) gives a count of 1, so the row reads "Name(1)".
			int thirdCategoryFocusCount = 0;
			List<Category> subCategoryList = category.getSubCategory();
			if (!ListUtils.isEmpty(subCategoryList)) {					
				for (Category subCategory : subCategoryList) {
					List<Category> thirdCategoryList = subCategory.getSubCategory();
					if (!ListUtils.isEmpty(thirdCategoryList)) {
						for (Category thirdCategory : thirdCategoryList) {
							if (thirdCategory.getHasFocused() == 1 && thirdCategory.getCurLevel()>0) {
								thirdCategoryFocusCount++;
							}
						}
					}
				}
			}
			StringBuilder sb = new StringBuilder(category.getCateName());
			// A count of zero leaves the bare name, with no "(0)".
			if (thirdCategoryFocusCount != 0) {
				sb.append("(").append(thirdCategoryFocusCount).append(")");
			}
			holder.setText(R.id.tv_text, sb.toString());
		}
	}

	public void initData(List<Category> topCategoryList) {
		// Calls made before the fragment is attached, or with a null or empty list, are ignored
		// and the current rows stay.
		if (!this.isAdded()) {
			LogUtil.e(TAG, "!isAdded()");
			return;
		}
		if (topCategoryList == null || topCategoryList.isEmpty()) {
			return;
		}

		mTopCategoryAdapter.notifyChanged(topCategoryList);
		// New data always selects the first row, which also notifies the listener.
		int activePosition = 0;
		setTopCateChecked(activePosition);
	}
	private BroadcastReceiver mCategoryChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {			
			// Rebinds the rows without replacing the data, so convert recounts focus flags from
			// the current Category objects.
			mTopCategoryAdapter.notifyDataSetChanged();
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mContext);
		lbm.unregisterReceiver(mCategoryChangeReceiver);
	}
	
	protected void setTopCateChecked(int index) {
		// Checks the row and then tells the host, so the highlight and the selection stay in step.
		list_view.setItemChecked(index, true);
		if(mListener != null){
			mListener.onCategorySelected(index);			
		}
	}
}
