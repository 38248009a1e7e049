/*
 * Shows the categories a user follows in two panes: a TopCategoryFragment declared in the layout
 * lists top-level categories, and the right pane holds either subcategories or all categories.
 * getFirstCateData hides the content, shows a loading state and requests the user's categories by
 * user id and market id. On success it fills the left fragment; an empty result or an error
 * switches the LoadingLayout to an empty or error state, with a retry for known network errors.
 * The left fragment reports taps through onCategorySelected, which swaps the right pane. Requests
 * share TAG and are cancelled in onStop, and onRestart reloads if nothing was loaded.
 */
package com.milavo.smallbusiness.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.api.ApiCategoryImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.Category;
import com.milavo.smallbusiness.fragment.AllCategoryFragment;
import com.milavo.smallbusiness.fragment.SubCategoryFragment2;
import com.milavo.smallbusiness.fragment.TopCategoryFragment;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.view.ActionBarView;
import com.milavo.smallbusiness.view.LoadingLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ModifyClassifyActivity extends BaseActivity implements View.OnClickListener, TopCategoryFragment.OnCategorySelectedListener {
	private static final String TAG_ALL_CATE_FRAGMENT = "TAG_ALL_CATE_FRAGMENT";
	private static final String TAG_SUB_CATEGORY_FRAGMENT = "TAG_SUB_CATEGORY_FRAGMENT";
	private static final String TAG = ModifyClassifyActivity.class.getSimpleName();

	private String mUserId;

	private FragmentManager mFragmentManager;
	private TopCategoryFragment mLeftFragment;
	private SubCategoryFragment2 mSubFragment;
	private AllCategoryFragment mAllCateFragment;
	private FrameLayout mFlRight;

	private ApiCategoryImpl mApiCategory;
	
	private List<Category> mCateList;
	
	private LoadingLayout mllLoad;
	private View mllContainer;

    private String info = "";
	
	
	/**
	 * A value of -1 means nothing is selected yet, so the first selection always builds the right
	 * pane, even when it is position 0.
	 */
	private int mLastSelectPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_classfy);
		
		// getFirstCateData uses mllContainer, mllLoad and mApiCategory, so iniVar and initView
		// must already have run by this point.
		getFirstCateData();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("关注分类");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("关注分类");
	}

	@Override
	public void iniVar() {
		mUserId = SPreferenceUtils.getInstance().getUserId("");
		mApiCategory = new ApiCategoryImpl();
	}

	@Override
	public void initView() {
		mllContainer = findViewById(R.id.ll_container);
		mllLoad = (LoadingLayout) findViewById(R.id.load_layout);
		mFragmentManager = getSupportFragmentManager();

		mFlRight = (FrameLayout) findViewById(R.id.fl_right);
		mLeftFragment = (TopCategoryFragment) mFragmentManager.findFragmentById(R.id.left_fragment);
	}
	
	/**
	 * 错误类型
	 */
	public void errorType() {
		// info holds the error message text. A retry listener is attached only when it exactly
		// equals the timeout or the network-unavailable string; any other message leaves the error
		// state with no retry. Both retries rerun getFirstCateData.
		if (info.equals(AppUtils.getString(R.string.network_timeout))) {
			mllLoad.setOnLoadNetListener(R.string.network_timeout, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getFirstCateData();
				}
			});
		}else if(info.equals(AppUtils.getString(R.string.network_un_available))){
			mllLoad.setOnLoadErrorListener(R.string.network_un_available, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getFirstCateData();
				}
			});
		}
	}
	
	/**
	 * 加载用户关注的分类
	 */
	private void getFirstCateData(){
		mllContainer.setVisibility(View.GONE);
		mllLoad.setState(LoadingLayout.LOADING);
		ResponseListener<List<Category>> listener = new SimpleResponseListener<List<Category>>() {
			@Override
			public void onSuccess(List<Category> data) {
				List<Category> list = data;
				// A null list is treated the same as an empty one and shows the empty state.
				if (!ListUtils.isEmpty(list)) {
					mllContainer.setVisibility(View.VISIBLE);
					mllLoad.setState(LoadingLayout.LOAD_FINISH);
					// onCategorySelected indexes into this stored list, and onRestart checks it
					// for null.
					mCateList = list;
					mLeftFragment.initData(mCateList);
				} else {
					mllContainer.setVisibility(View.GONE);
					mllLoad.setState(LoadingLayout.LOAD_EMPTY);
				}
			}
			
			@Override
			public void onError(ResultBean msg) {
				mllContainer.setVisibility(View.GONE);
				mllLoad.setState(LoadingLayout.LOAD_ERROR);
                // The message is saved so errorType can compare it against the known network error
                // strings.
                info = msg.getMsg();
				errorType();
			}
		};
		mApiCategory.getUserCategory(mUserId, SPreferenceUtils.getInstance().getMarketId(), listener,TAG);
	}

	protected void onStop() {
		super.onStop();
		mApiCategory.cancelRequest(TAG);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads only when no load has stored a list. Empty and error results both leave
		// mCateList null, so returning to the screen retries in either case.
		if (mCateList == null) {
			getFirstCateData();
		}
	}
	
	/**设置全部分类**/
	private void addAllCategoryButton(List<Category> topCategorys) {
		// Builds an extra entry whose name is exactly "全部分类" ("all categories"), which is the name
		// onCategorySelected checks to pick AllCategoryFragment; the icon is given as a resource
		// URI.
		Category category = new Category();
		category.setCateName("全部分类");
		category.setTypeIcon("res:///2130837679");
		topCategorys.add(category);
	}

	@Override
	public void initControl() {
		ActionBarView actionBarView = getActionBarView();
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		actionBarView.setTitle(R.string.focus_category);
	}

	@Override
	public void onCategorySelected(int position) {
		// Tapping the already selected position does nothing, so the right pane is not rebuilt.
		if (mLastSelectPosition != position) {
			Category topCategory = mCateList.get(position);

			// An entry whose name is exactly "全部分类" opens AllCategoryFragment; every other entry
			// opens SubCategoryFragment2 for that category.
			if (!"全部分类".equals(topCategory.getCateName())) {
				mSubFragment = (SubCategoryFragment2) mFragmentManager.findFragmentByTag(TAG_SUB_CATEGORY_FRAGMENT);
				// On first use, the category goes in the arguments bundle under
				// "key_argument_category". If a fragment with this tag already exists, it is
				// reused and given the new category through initData before being put back in
				// place.
				if (mSubFragment == null) {
					mSubFragment = new SubCategoryFragment2();
					Bundle args = new Bundle();
					args.putSerializable("key_argument_category", topCategory);
					mSubFragment.setArguments(args);
				} else {
					mSubFragment.initData(topCategory);
				}
				swipeRightFragment(mSubFragment, TAG_SUB_CATEGORY_FRAGMENT);
			} else {
				mAllCateFragment = (AllCategoryFragment) mFragmentManager.findFragmentByTag(TAG_ALL_CATE_FRAGMENT);
				if (mAllCateFragment == null) {
					mAllCateFragment = new AllCategoryFragment();
				}
				swipeRightFragment(mAllCateFragment, TAG_ALL_CATE_FRAGMENT);
			}
			mLastSelectPosition = position;
		}
	}

	/**fragment切换**/
	private void swipeRightFragment(Fragment fragment, String tag) {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		// replace removes whatever fragment fl_right holds. Because the transaction is not added
		// to the back stack, the back key closes the activity rather than returning to the
		// previous pane.
		ft.replace(R.id.fl_right, fragment, tag);
		ft.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The back key is always consumed and closes the screen; every other key goes to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			handled = true;
		}
		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void back() {
		finish();
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			back();
			break;
		}
	}
}
