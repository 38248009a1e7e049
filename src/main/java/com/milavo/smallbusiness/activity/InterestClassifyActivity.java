/*
 * Lets the user pick a category of interest over two pages of a ViewPager: page 0 lists top-level
 * categories, page 1 shows the subcategories of the chosen one. On creation, the top-level list is
 * fetched from the server for the stored user and market, while a LoadingLayout shows loading,
 * error (with retry), empty, or finished. A successful non-empty result is stored in mCateList and
 * handed to the first-level fragment. That fragment calls back onCategorySelected, which loads the
 * chosen category into the sub fragment and, after the first selection, moves the pager to page 1.
 * The back key and the action bar back button both return from page 1 to page 0, or finish from
 * page 0.
 */
package com.milavo.smallbusiness.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.bean.Category;
import com.milavo.smallbusiness.fragment.FirstCategoryFragment;
import com.milavo.smallbusiness.fragment.SubCategoryFragment;
import com.milavo.smallbusiness.network.CustomGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.URIUtils;
import com.milavo.smallbusiness.util.VolleySingleton;
import com.milavo.smallbusiness.view.ActionBarView;
import com.milavo.smallbusiness.view.LoadingLayout;

import java.util.HashMap;
import java.util.List;

public class InterestClassifyActivity extends BaseActivity implements
		View.OnClickListener, FirstCategoryFragment.OnCategorySelectedListener {

	private static final String TAG = InterestClassifyActivity.class
			.getSimpleName();

	/**
	 * Page indices; CategoryAdapter.getItem maps index 1 to the sub fragment and every other index
	 * to the first-level fragment.
	 */
	private static final int TAB_INDEX_FIRST = 0;
	private static final int TAB_INDEX_SECOND = 1;

	// 0:表示选择分类1的位置,-1：没选中
	private int mLastSelectPosition = -1;

	/**
	 * Both fragments are created once in initView, and the adapter always hands out these same
	 * instances.
	 */
	private SubCategoryFragment mSubFragment;
	/**
	 * Set only when a response succeeds with a non-empty list; onCategorySelected indexes into it
	 * by position.
	 */
	private List<Category> mCateList;
	private ViewPager mViewPager;
	private FirstCategoryFragment mFirstFragment;
	private CategoryAdapter mAdapter;
	private String mUserId;
	/**
	 * Number of pages in the pager: first-level and second-level.
	 */
	private static final int PAGE_SIZE = 2;
	private LoadingLayout mllLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interest_classfy);
		// Runs right after setContentView, so mViewPager, mllLoad and mUserId must already be set
		// by then.
		getFirstCateData();
	}

	@Override
	public void iniVar() {
		mUserId = SPreferenceUtils.getInstance().getUserId("");
	}

	@Override
	public void initView() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mllLoad = (LoadingLayout) findViewById(R.id.load_layout);

		mSubFragment = new SubCategoryFragment();
		mFirstFragment = new FirstCategoryFragment();

		mAdapter = new CategoryAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);

		// 加载失败的重试按钮
		mllLoad.setOnLoadErrorListener(R.string.get_category_error,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getFirstCateData();
					}
				});

	}

	/**
	 * 
	 * 获取第一层数据
	 * 
	 * **/
	private void getFirstCateData() {
		// Hides the pager while loading; the retry button calls this method again, restarting from
		// the loading state.
		mViewPager.setVisibility(View.INVISIBLE);
		// 1：加载中
		mllLoad.setState(LoadingLayout.LOADING);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", mUserId);
		params.put("marketId", SPreferenceUtils.getInstance()
				.getMarketInfo().getId());

		CustomGsonRequest<List<Category>> categoryRequest = new CustomGsonRequest<List<Category>>(
				URIUtils.FOCUS_CATEGORY_GET_TOTAL_URL, params,
				mCateTotalListener) {
			@Override
			protected TypeToken<ResultBean<List<Category>>> getTypeToken() {
				return new TypeToken<ResultBean<List<Category>>>() {
				};
			}
		};
		categoryRequest.setTag(TAG);
		VolleySingleton.getInstance().addToRequestQueue(categoryRequest);

	}

	// 加载状态：2 失败，3 无数据，4 成功
	ResponseListener<List<Category>> mCateTotalListener = new ResponseListener<List<Category>>() {
		@Override
		public void onErrorResponse(VolleyError error) {
			mViewPager.setVisibility(View.GONE);
			mllLoad.setState(LoadingLayout.LOAD_ERROR);
		}

		@Override
		public void onResponse(ResultBean<List<Category>> response) {
			if (response.getStatusCode() == 0) {
				List<Category> result = response.getObject();
				// A successful but empty or null list leads to the empty state, not an error.
				if (!ListUtils.isEmpty(result)) {
					mViewPager.setVisibility(View.VISIBLE);
					mllLoad.setState(LoadingLayout.LOAD_FINISH);
					mCateList = result;
					mFirstFragment.initData(result);
				} else {
					mViewPager.setVisibility(View.GONE);
					mllLoad.setState(LoadingLayout.LOAD_EMPTY);
				}
			} else {
				mViewPager.setVisibility(View.GONE);
				mllLoad.setState(LoadingLayout.LOAD_ERROR);
			}
		}
	};
	@Override
	protected void onStop() {
		super.onStop();
		VolleySingleton.getInstance().getRequestQueue().cancelAll(TAG);
	}

	@Override
	public void initControl() {
		// 获取ActionBarView，并设置各个参数
		ActionBarView mActionBarView = getActionBarView();
		mActionBarView.setLeftBtn(R.drawable.icon_more_name_back, R.string.back,
				this);
		mActionBarView.setTitle(R.string.modify_focuse_category);
	}

	/**
	 * On the very first selection mLastSelectPosition is -1, so the pager stays on page 0 and only
	 * the sub data is loaded. Example: tapping 2 loads category 2 and stays; tapping 2 again
	 * switches to page 1 without reloading; tapping 5 switches and loads category 5.
	 */
	@Override
	public void onCategorySelected(int position) {
		// 检查上一个分类是否选择过
		// 点击分类1的条目时，显示分类2的页面
		if (this.mLastSelectPosition != -1) {
			mViewPager.setCurrentItem(TAB_INDEX_SECOND, true);
		}
		// 显示分类2的页面时，判断当前点击的分类1是不是上一次选择过的分类

		if (mLastSelectPosition != position) { // 点击了其他的分类，点开了新的二级分类目录
			this.mLastSelectPosition = position;

			// 加载二级分类的数据
			mSubFragment.initData(mCateList.get(position));

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed (returns true); back() decides between changing the page
		// and finishing.
		boolean onKeyDown = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 当二级分类页面显示时，按返回退到一级页面
			back();
		} else {
			onKeyDown = super.onKeyDown(keyCode, event);
		}
		return onKeyDown;
	}

	private void back() {
		// From page 1, back returns to page 0; from page 0 it closes the activity.
		if (mViewPager.getCurrentItem() == TAB_INDEX_SECOND) {
			mViewPager.setCurrentItem(TAB_INDEX_FIRST, true);
		} else {
			finish();
		}
	}

	/**
	 * Returns the two fragments created in initView instead of creating new ones, so state set
	 * through initData stays on the same objects.
	 */
	public class CategoryAdapter extends FragmentPagerAdapter {

		public CategoryAdapter(FragmentManager fm) {
			super(fm);
		}

		// 返回类型标签对应位置上的Fragment
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			// 根据分类类型返回Fragment子对象
			case TAB_INDEX_SECOND:
				// 显示二级分类目录,二级分类的提交按钮也是在这个fragment中
				fragment = mSubFragment;
				break;
			default:
				// 显示一级分类目录
				fragment = mFirstFragment;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return PAGE_SIZE;
		}
	}

	/**
	 * The action bar back button behaves like the back key.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			back();
			break;
		}

	}

}
