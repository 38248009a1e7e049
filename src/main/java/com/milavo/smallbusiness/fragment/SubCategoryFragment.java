/*
 * Shows the second and third levels of the category tree under one top-level category, and lets
 * the user follow or unfollow third-level entries. A caller passes the top category to initData,
 * which fills the second-level grid and selects its first entry; selecting a second-level entry
 * refills the third-level grid from that entry's children. Tapping a third-level entry flips its
 * hasFocused flag at once, sends a local broadcast and posts an add or cancel request; if the
 * request fails, the listener reverts the flag and redraws. Every request carries TAG so that
 * onDestroy can cancel any that are still pending.
 */
package com.milavo.smallbusiness.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.PagingBaseAdapter;
import com.milavo.smallbusiness.bean.Category;
import com.milavo.smallbusiness.network.CustomGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.URIUtils;
import com.milavo.smallbusiness.util.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubCategoryFragment extends BaseFragment {

	protected static final String TAG = SubCategoryFragment.class.getSimpleName();

	private GridView mSubGridView;

	private GridView mThirdGridView;
	private ImageButton mIbBnt;
	private LinearLayout mLlSub;
	private LinearLayout mLlThird;
	private TextView mTvSecondCate;
	private TextView mTvThirdCate;

	private SubCategoryAdapter mSubCategoryAdapter;
	private ThirdCategoryAdapter mThirdCategoryAdapter;

	/**
	 * A value of -1 means no second-level entry is selected. setSecondCateChecked does nothing
	 * when it is given the current index, so initData resets this field to force entry 0 to reload
	 * for a new top category.
	 */
	private int mSubCateSelectIndex = -1;

	private String mUserId;

	@Override
	protected int createView() {
		return R.layout.fragment_sub_category;
	}

	@Override
	protected void initVar() {
		// Read once when the fragment initialises and sent as userId with every follow and
		// unfollow request.
		mUserId = SPreferenceUtils.getInstance().getUserId("");
	}

	@Override
	protected void initView() {
		mLlSub = (LinearLayout)findViewById(R.id.ll_sub);
		mLlThird = (LinearLayout)findViewById(R.id.ll_third);
		mIbBnt = (ImageButton)findViewById(R.id.ib_bnt);

		// 二级分类
		mSubGridView = (GridView) findViewById(R.id.sub_gridview);
		// Both adapters start with no list; their data arrives only through initData and
		// initThirdCategory.
		mSubCategoryAdapter = new SubCategoryAdapter(mContext, null);
		mSubGridView.setAdapter(mSubCategoryAdapter);
		mSubGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setSecondCateChecked(position);
			}
		});

		// 三级分类
		mThirdGridView = (GridView) findViewById(R.id.third_gridview);
		mThirdCategoryAdapter = new ThirdCategoryAdapter(mContext, null);
		mThirdGridView.setAdapter(mThirdCategoryAdapter);
		mThirdGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setThirdCateChecked(position);
			}
		});

		mTvSecondCate = (TextView)findViewById(R.id.tv_second_cate);
		mTvThirdCate = (TextView)findViewById(R.id.tv_third_cate);
	}

	@Override
	protected void initController() {

	}

	/**
	 * Call this only after initView has run, because it uses the views and adapters. If the
	 * fragment is not attached, the call is logged and dropped, so the data is not applied later.
	 * The second-level label shows the top category's own name.
	 */
	public void initData(Category topCategory) {
		if (!isAdded()) {
			LogUtil.e(TAG, "!isAdded()");
			return;
		}
		String cateName = topCategory.getCateName();
		mTvSecondCate.setText(cateName);

		List<Category> subCategoryList = topCategory.getSubCategory();
		mSubCateSelectIndex = -1;
		mSubCategoryAdapter.notifyChanged(subCategoryList);
		// A non-empty list selects entry 0, which also fills the third level. An empty or null
		// list clears the third-level label and grid, so they do not show children of the previous
		// top category.
		if(!ListUtils.isEmpty(subCategoryList)){
			int activePosition = 0;
			setSecondCateChecked(activePosition);
		}else{
			mTvThirdCate.setText("");
			mThirdCategoryAdapter.notifyChanged(null);
		}
	}

	protected void setSecondCateChecked(int index) {
		LogUtil.d(TAG, "SubGridView.getSelectedItemPosition = " + mSubGridView.getSelectedItemPosition());
		// Tapping the entry that is already selected does not rebuild the third level. The flags
		// already toggled on its children therefore stay on screen.
		if (index != mSubCateSelectIndex) {
			mSubCateSelectIndex = index;
			mSubGridView.setItemChecked(mSubCateSelectIndex, true);

			Category item = (Category) mSubGridView.getAdapter().getItem(mSubCateSelectIndex);
			initThirdCategory(item);
		}
	}

	private void initThirdCategory(Category item) {
		mTvThirdCate.setText(item.getCateName());
		List<Category> list = item.getSubCategory();
		// 如果三级类目为空，则初始化为“全部”
		if(list == null || list.isEmpty()){
			if(list == null){
				list = new ArrayList<>();
			}
			Category c = new Category();
			c.setCateName("全部");
			c.setHasFocused(item.getHasFocused());
			c.setCategoryId(item.getCategoryId());
			c.setCurLevel(2);
			list.add(c);
		}
		mThirdCategoryAdapter.notifyChanged(list);
	}

	protected void setThirdCateChecked(final int position) {
		final Category optionCategory = (Category) mThirdCategoryAdapter.getItem(position);
		// The broadcast goes out before the server answers, so receivers also see changes that are
		// later reverted.
		sendFocuseChangeBroadCast();
		// The flag is flipped before the request finishes. A flag of 0 sends an add and sets it to
		// 1. Any other value is treated as followed: it sends a cancel and sets the flag to 0.
		if(optionCategory.getHasFocused() == 0){
			addCategoryFocuse(optionCategory);
			optionCategory.setHasFocused(1);
		}else{
			cancleCategoryFocuse(optionCategory);
			optionCategory.setHasFocused(0);
		}
		// Redraws the grid so the tapped cell's background and text colour match the new flag.
		mThirdCategoryAdapter.notifyDataSetChanged();
	}

	/**
	 * 添加关注
	 */
	private void addCategoryFocuse(final Category optionCategory) {
		// A status code of 0 counts as success. Any other code, or a network error, resets the
		// flag to 0 and redraws the grid, undoing the change made in setThirdCateChecked.
		ResponseListener<Object> mAddCategoryListener = new ResponseListener<Object>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e(TAG, error.toString());
				Toast.makeText(mContext, R.string.category_focuse_fail, Toast.LENGTH_SHORT).show();
				optionCategory.setHasFocused(0);
				mThirdCategoryAdapter.notifyDataSetChanged();
			}

			@Override
			public void onResponse(ResultBean<Object> result) {
				if (result.getStatusCode() == 0) {
					Toast.makeText(mContext, R.string.category_focuse_success, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, R.string.category_focuse_fail, Toast.LENGTH_SHORT).show();
					optionCategory.setHasFocused(0);
					mThirdCategoryAdapter.notifyDataSetChanged();
				}
			}
		};
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userId", mUserId);
		param.put("productCategoryId", optionCategory.getCategoryId());
		// The anonymous subclass supplies a TypeToken so Gson can parse the generic
		// ResultBean<Object>, whose type argument is otherwise lost at runtime.
		CustomGsonRequest<Object> request = new CustomGsonRequest<Object>(URIUtils.CATEGORY_ADD_FOCUS_URL, param,
				mAddCategoryListener) {
			@Override
			protected TypeToken<ResultBean<Object>> getTypeToken() {
				return new TypeToken<ResultBean<Object>>() {
				};
			}

		};
		// The tag lets onDestroy cancel this request together with any other requests from this
		// fragment.
		request.setTag(TAG);
		VolleySingleton.getInstance().addToRequestQueue(request);
	}

	/**
	 * 取消关注
	 * 
	 * @param optionCategory
	 */
	private void cancleCategoryFocuse(final Category optionCategory) {
		ResponseListener<Object> mCanceCategoryListener = new ResponseListener<Object>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e(TAG, error.toString());
				Toast.makeText(mContext, R.string.category_cancel_focuse_fail, Toast.LENGTH_SHORT).show();
				// This is the reverse of the add case: a failure puts the flag back to 1, because
				// setThirdCateChecked had already set it to 0.
				optionCategory.setHasFocused(1);
				mThirdCategoryAdapter.notifyDataSetChanged();
			}

			@Override
			public void onResponse(ResultBean<Object> result) {
				if (result.getStatusCode() == 0) {
					Toast.makeText(mContext, R.string.category_cancel_focuse_success, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, R.string.category_cancel_focuse_fail, Toast.LENGTH_SHORT).show();
					optionCategory.setHasFocused(1);
					mThirdCategoryAdapter.notifyDataSetChanged();
				}
			}
		};
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userId", mUserId);
		param.put("productCategoryId", optionCategory.getCategoryId());
		CustomGsonRequest<Object> request = new CustomGsonRequest<Object>(URIUtils.CATEGORY_CANCEL_FOCUS_URL, param,
				mCanceCategoryListener) {
			@Override
			protected TypeToken<ResultBean<Object>> getTypeToken() {
				return new TypeToken<ResultBean<Object>>() {
				};
			}

		};
		request.setTag(TAG);
		VolleySingleton.getInstance().addToRequestQueue(request);
	}

	/**
	 * 发送一个“分类关注项改变”的广播
	 */
	private void sendFocuseChangeBroadCast() {
		// LocalBroadcastManager delivers only inside this app's process. Receivers must register
		// for this exact action string.
		Intent intent = new Intent("com.milavo.smallbusiness.ACTION_CATEGORY_CHANGE");
		LocalBroadcastManager instance = LocalBroadcastManager.getInstance(mContext);
		instance.sendBroadcast(intent);
	}

	// 三级分类
	private class ThirdCategoryAdapter extends PagingBaseAdapter<Category> {

		public ThirdCategoryAdapter(Context context, List<Category> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled convertView already holds its ViewHolder in its tag, so only new views
			// are inflated and looked up.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.item_third_category, null);
				holder.mTvName = (TextView) convertView.findViewById(R.id.tv_shop_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Category item = mList.get(position);
			holder.mTvName.setText(item.getCateName());
			// A flag of exactly 1 draws an orange background with white text; any other value
			// draws a white background with the selector text colour. Both branches set both
			// properties, so a recycled view never keeps the previous item's look.
			boolean selected = (1 == item.getHasFocused()) ? true : false;
			if (selected) {
				convertView.setBackgroundResource(R.mipmap.icon_focus_btn_orange);
				holder.mTvName.setTextColor(mContext.getResources().getColor(R.color.white));
			} else {
				convertView.setBackgroundResource(R.mipmap.icon_focus_btn_white);
				holder.mTvName.setTextColor(mContext.getResources().getColor(R.color.selector_sub_category_textcolor));
			}
			return convertView;
		}

		private class ViewHolder {
			TextView mTvName;
		}
	}

	// 二级分类
	private class SubCategoryAdapter extends PagingBaseAdapter<Category> {

		public SubCategoryAdapter(Context context, List<Category> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.item_sub_category, null);
				holder.mTvName = (TextView) convertView.findViewById(R.id.tv_shop_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Category item = mList.get(position);
			holder.mTvName.setText(item.getCateName());
			return convertView;
		}

		/**
		 * Returns the adapter's backing list itself, so changes made by the caller affect what the
		 * grid shows.
		 */
		public List<Category> getList() {
			return mList;
		}

		private class ViewHolder {
			TextView mTvName;
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling by TAG stops pending follow and unfollow requests. Volley then delivers no
		// callback for them, so their listeners do not touch mContext or the adapter after the
		// fragment is gone.
		VolleySingleton.getInstance().getRequestQueue().cancelAll(TAG);
	}

}
