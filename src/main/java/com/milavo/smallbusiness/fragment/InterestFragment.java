/*
 * Shows a logged-in user's followed product categories in a grid header above a paged product
 * list, or a login panel when the login is not valid. Loading starts on first visibility through
 * init(), which reads the stored market and requests the category list. A successful response
 * fills userInterestList, picks the saved category or the first one, and setCategoryChecked then
 * requests page 1 of that category's products. Pull-to-refresh either reloads the categories or
 * reloads the products, depending on whether the selected category belongs to the current market.
 * A local broadcast only sets a flag that onStart consumes, while Otto bus events for market
 * change, login and logout restart loading.
 */
package com.milavo.smallbusiness.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.activity.LoginActivity;
import com.milavo.smallbusiness.activity.ModifyClassifyActivity;
import com.milavo.smallbusiness.adapter.FocuseCategoryAdapter;
import com.milavo.smallbusiness.adapter.GoodCateAdapter;
import com.milavo.smallbusiness.adapter.PagingBaseAdapter;
import com.milavo.smallbusiness.api.ApiGoodImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.dto.InterestCategory;
import com.milavo.smallbusiness.dto.InterestInfo;
import com.milavo.smallbusiness.dto.MarketInfo;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.Event;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.LoginManager;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.URIUtils;
import com.milavo.smallbusiness.view.LoadMoreListView;
import com.milavo.smallbusiness.view.LoadingLayout;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注页面fragment
 *
 */
public class InterestFragment extends BaseLazyFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, LoadMoreListView.Pagingable {
	/**
	 * TAG is also the tag passed with both the category and the product requests, so onStop can
	 * cancel either kind by it.
	 */
	@SuppressWarnings("unused")
	private static final String TAG = "InterestFragment";
	/**
	 * Receiving this action only sets mCategoryChange; the reload itself waits for onStart.
	 */
	public static final String ACTION_CATEGORY_CHANGE = "com.milavo.smallbusiness.ACTION_CATEGORY_CHANGE";
	private LoadMoreListView mListView;
	private PtrClassicFrameLayout mInterestPcfl;
	private TextView tvGoLogin;
	private GridView mFocuseGridView;
	private FocuseCategoryAdapter mFocuseAdapter;
	private GoodCateAdapter mCollectionAdapter;
	private LoadingLayout mllLoad;
	private LinearLayout llLogin;
	private LinearLayout llInterest;
	private View mFocuseCateHeader;
	private View mllNoFocuse;
	private ApiGoodImpl apiGood;
	private MarketInfo mMarketInfo;
	private InterestCategory mInterestCategory;
	/**
	 * mCurrentPage is the last page that loaded successfully. mRequestPage is the page being asked
	 * for, and it is copied into mCurrentPage only on success. For example, after page 2 loads,
	 * load-more requests page 3; if that fails, mCurrentPage stays 2 and the next attempt asks for
	 * page 3 again.
	 */
	private int mCurrentPage = 0;
	private int mRequestPage = 1;
	private String userId;
	private String marketId;

	/**
	 * Message of the latest failed request, read by errorType to choose a retry handler.
	 */
	private String info = "";
	/**
	 * Set by mCategoryChangeReceiver and cleared in onStart.
	 */
	private boolean mCategoryChange = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The receiver and the bus are registered here and released in onDestroy, so events still
		// arrive while the fragment is stopped.
		IntentFilter filter = new IntentFilter(ACTION_CATEGORY_CHANGE);
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		localBroadcastManager.registerReceiver(mCategoryChangeReceiver, filter);
		BusProvider.getInstance().register(this);
		// userId is read once here and read again on login and logout events.
		userId = SPreferenceUtils.getInstance().getUserId(null);
		apiGood = new ApiGoodImpl();
	}

	@Override
	public void onStart() {
		super.onStart();
		// A category change broadcast while the fragment is stopped is applied once, when it
		// starts again.
		if (mCategoryChange) {
			mCategoryChange = false;
			init();
		}
	}
	
	/**
	 * Chooses between the login panel and the content panel. Data is requested only when market
	 * info is stored; without it the content panel shows but nothing loads.
	 */
	private void init() {
		if (LoginManager.isLoginValid()) {
			llLogin.setVisibility(View.GONE);
			llInterest.setVisibility(View.VISIBLE);
			
			mMarketInfo = SPreferenceUtils.getInstance().getMarketInfo();
			marketId = SPreferenceUtils.getInstance().getMarketId();
			if (mMarketInfo != null) {
				initData();
			}
		} else {
			llLogin.setVisibility(View.VISIBLE);
			llInterest.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Both request kinds carry TAG, so category and product requests are cancelled alike.
		apiGood.cancelRequest(TAG);
	}

	@Override
	public void onDestroy() {
		// 注销用户注销/登录事件
		super.onDestroy();
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		localBroadcastManager.unregisterReceiver(mCategoryChangeReceiver);
		BusProvider.getInstance().unregister(this);
	}

	// 直接从网络获取数据的方法
	private void initData() {
		LogUtil.e(TAG, "initData();");
		// Full-screen load: the list and the empty view are hidden while the loading layout shows.
		mllLoad.setState(LoadingLayout.LOADING);
		mInterestPcfl.setVisibility(View.GONE);
		mllNoFocuse.setVisibility(View.GONE);
		ResponseListener<List<List<InterestCategory>>> listener = new SimpleResponseListener<List<List<InterestCategory>>>() {

			@Override
			public void onSuccess(List<List<InterestCategory>> list) {
				if (userInterestList == null) {
					userInterestList = new ArrayList<InterestCategory>();
				} else {
					userInterestList.clear();
				}
				// Only the first inner list of the response is used. For example, [[A,B],[C]]
				// yields the categories A and B.
				if (!ListUtils.isEmpty(list) && !ListUtils.isEmpty(list.get(0))) {
					userInterestList.addAll(list.get(0));
				}
				// With no followed categories, the no-follow view replaces the list and both
				// adapters are emptied.
				if (ListUtils.isEmpty(userInterestList)) {
					mllNoFocuse.setVisibility(View.VISIBLE);
					mInterestPcfl.setVisibility(View.GONE);
					mllLoad.setState(LoadingLayout.LOAD_FINISH);
					mFocuseAdapter.notifyChanged(null);
					mCollectionAdapter.notifyChanged(null);
				} else {
					mInterestPcfl.setVisibility(View.VISIBLE);
					mllLoad.setState(LoadingLayout.LOAD_FINISH);
					mFocuseAdapter.notifyChanged(userInterestList);

					// The saved category is found by equals. If it is absent from the list, for
					// example because it came from another market, index 0 is selected.
					int defaultSelect = 0;
					InterestCategory cate = SPreferenceUtils.getInstance().getInterestCate();
					if (cate != null && userInterestList.contains(cate)) {
						defaultSelect = userInterestList.indexOf(cate);
					}
					setCategoryChecked(defaultSelect);
				}
			}

			@Override
			public void onError(ResultBean msg) {
				mllLoad.setState(LoadingLayout.LOAD_ERROR);
				info = msg.getMsg();
				errorType();
			}
		};

		sendInterestCategoryRequest(listener);
	}
	
	/**
	 * Retry handlers are installed only for the timeout and network-unavailable messages. Any
	 * other message leaves the loading layout in its error state with no handler set here.
	 */
	public void errorType() {
		if (info.equals(AppUtils.getString(R.string.network_timeout))) {
			mllLoad.setOnLoadNetListener(R.string.network_timeout, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					initData();
				}
			});
		} else if (info.equals(AppUtils.getString(R.string.network_un_available))) {
			mllLoad.setOnLoadErrorListener(R.string.network_un_available, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					initData();
				}
			});
		}
	}

	/**
	 * Appends a synthetic entry with an empty category id, but only when the per-market preference
	 * for following all categories is on.
	 */
	private void addAllProductButton(List<InterestCategory> list) {
		boolean focuseAllCategory = SPreferenceUtils.getInstance().getFocuseAllCategory(marketId, false);
		if (focuseAllCategory) {
			InterestCategory allProduct = new InterestCategory();
			allProduct.setCateName("全部商品");
			allProduct.setProductCategoryId("");
			allProduct.setMarketId(marketId);
			list.add(allProduct);
		}
	}

	/**
	 * Categories from the last successful response; null until the first one arrives.
	 */
	List<InterestCategory> userInterestList;

	private void sendInterestCategoryRequest(ResponseListener<List<List<InterestCategory>>> listener) {
		apiGood.getInterestCategory(userId, marketId, listener, TAG);
	}

	// 刷新数据
	public void refreshData() {
		LogUtil.e(TAG, "refreshData();");
		ResponseListener<List<List<InterestCategory>>> listener = new SimpleResponseListener<List<List<InterestCategory>>>() {

			@Override
			public void onSuccess(List<List<InterestCategory>> list) {
				mInterestPcfl.refreshComplete();
				// 更新缓存
				if (userInterestList == null) {
					userInterestList = new ArrayList<InterestCategory>();
				} else {
					userInterestList.clear();
				}
				if (!ListUtils.isEmpty(list) && !ListUtils.isEmpty(list.get(0))) {
					userInterestList.addAll(list.get(0));
				}
				if (ListUtils.isEmpty(userInterestList)) {
					mllNoFocuse.setVisibility(View.VISIBLE);
					mInterestPcfl.setVisibility(View.GONE);
					mFocuseAdapter.notifyChanged(null);
					mCollectionAdapter.notifyChanged(null);
				} else {
					mFocuseAdapter.notifyChanged(userInterestList);
					int defaultSelect = 0;
					InterestCategory cate = SPreferenceUtils.getInstance().getInterestCate();
					if (cate != null && userInterestList.contains(cate)) {
						defaultSelect = userInterestList.indexOf(cate);
					}
					setCategoryChecked(defaultSelect);
				}
			}

			@Override
			public void onError(ResultBean msg) {
				mInterestPcfl.refreshComplete();
				
				// A non-zero count means categories are already on screen, so a toast is shown
				// instead of the error layout.
				if (mFocuseAdapter.getCount() > 0) {
					showToast(msg.getMsg());
				} else {
					mInterestPcfl.setVisibility(View.GONE);
					mllLoad.setState(LoadingLayout.LOAD_ERROR);
				}
				info = msg.getMsg();
				errorType();
			}
		};
		sendInterestCategoryRequest(listener);
	}

	/**
	 * 当Fragment对用户可见时回调该方法
	 */
	@Override
	protected void onFirstUserVisible() {
		init();
	}

	/**
	 * 当Fragment对用户变的可见时回调该方法
	 */
	@Override
	protected void onUserVisible() {

	}

	/**
	 * 当Fragment对用户不可见时回调该方法
	 */
	@Override
	protected void onUserInvisible() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// 在此方法中统计页面
		MobclickAgent.onPageStart("关注");

	}

	public void onPause() {
		super.onPause();
		// 在此方法中统计页面
		MobclickAgent.onPageEnd("关注");
	}

	@Override
	protected void initViewsAndEvents() {
		llInterest = (LinearLayout) findViewById(R.id.interest_content);
		llLogin = (LinearLayout) findViewById(R.id.login_content);
		tvGoLogin = (TextView) findViewById(R.id.load_not_login_retry_tv1);
		mInterestPcfl = (PtrClassicFrameLayout) findViewById(R.id.pcfl);
		mInterestPcfl.setEnabledNextPtrAtOnce(true);
		mListView = (LoadMoreListView) mInterestPcfl.findViewById(R.id.lv_interest);
		mListView.setFastScrollEnabled(false);
		mListView.setFastScrollAlwaysVisible(false);
		// The header is added before setAdapter is called, which older ListView versions require.
		mFocuseCateHeader = View.inflate(mContext, R.layout.header_focuse_category, null);
		mListView.addHeaderView(mFocuseCateHeader);

		mFocuseGridView = (GridView) mFocuseCateHeader.findViewById(R.id.gridview);
		mFocuseGridView.setFastScrollEnabled(false);
		mFocuseGridView.setFastScrollAlwaysVisible(false);
		mFocuseAdapter = new FocuseCategoryAdapter(mContext, null);
		// 把适配器添加到GridView上。
		mFocuseGridView.setAdapter(mFocuseAdapter);
		mFocuseGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks outside the adapter's range are ignored, so getItem is never called with
				// an invalid index.
				if (position < 0 || position >= mFocuseGridView.getAdapter().getCount()) {
					return;
				}
				setCategoryChecked(position);
			}
		});
		mFocuseCateHeader.findViewById(R.id.ll_modify_category).setOnClickListener(this);

		mllLoad = (LoadingLayout) findViewById(R.id.load_layout);
		mllNoFocuse = findViewById(R.id.ll_no_focuse);
		findViewById(R.id.bt_confirm).setOnClickListener(this);

		tvGoLogin.setOnClickListener(this);

		mCollectionAdapter = new GoodCateAdapter(mContext, null);
		mListView.setAdapter(mCollectionAdapter);
		mListView.setPagingableListener(this);

		// Pull-to-refresh is routed through ptrDefaultHandler.
		mInterestPcfl.setPtrHandler(ptrDefaultHandler);

	}

	/**
	 * Decides what a pull reloads. With no market, the pull ends at once. With no selected
	 * category, or one from another market, the categories are reloaded. Otherwise page 1 of the
	 * selected category's products is reloaded. After onMarketChange clears mInterestCategory, the
	 * next refresh takes the category path.
	 */
	private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			if (mMarketInfo == null) {
				mInterestPcfl.refreshComplete();
			} else if (mInterestCategory == null || !mMarketInfo.getId().equals(mInterestCategory.getMarketId())) {
				refreshData();
			} else {
				refreshCategoryProduct();
			}
		}
	};

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.fragment_interest;
	}

	/**
	 * Reloads from page 1. An empty result is replaced by a list holding one blank InterestInfo,
	 * and paging is switched off.
	 */
	private void refreshCategoryProduct() {
		mRequestPage = 1;
		ResponseListener<Pagination<InterestInfo>> listener = new SimpleResponseListener<Pagination<InterestInfo>>() {
			@Override
			public void onSuccess(Pagination<InterestInfo> page) {
				mCurrentPage = mRequestPage;
				mInterestPcfl.refreshComplete();
				// Keys the pull header's last-update time to the product list URL.
				mInterestPcfl.setLastUpdateTimeKey(URIUtils.INTEREST_PRODUCT_LIST_URL);
				List<InterestInfo> list = page.getRecordList();
				if (ListUtils.isEmpty(list)) {
					if (list == null) {
						list = new ArrayList<InterestInfo>();
					}
					list.add(new InterestInfo());
					mListView.onFinishLoading(false, false);
				} else {
					mListView.onFinishLoading(page.isHasNextPage(), false);
				}
				mCollectionAdapter.notifyChanged(list);
			}

			@Override
			public void onError(ResultBean msg) {
				mInterestPcfl.refreshComplete();
				showToast(msg.getMsg());
				info = msg.getMsg();
				errorType();
			}
		};
		sendGetCategoryProductRequest(listener);
	}

	private void sendGetCategoryProductRequest(ResponseListener<Pagination<InterestInfo>> listener) {
		// Requires mInterestCategory to be non-null. setCategoryChecked sets it, and the refresh
		// and load-more paths check it first.
		apiGood.getCategoryProduct(userId, marketId, mInterestCategory.getProductCategoryId(),
				mRequestPage, listener, TAG);
	}

	@Override
	public void onLoadMoreItems() {
		// With no selected category there is nothing to page, so paging is stopped.
		if (mInterestCategory == null) {
			mListView.onFinishLoading(false);
			return;
		}
		// Requests the page after the last successful one; for example, mCurrentPage 1 gives a
		// request for page 2.
		mRequestPage = mCurrentPage + 1;
		ResponseListener<Pagination<InterestInfo>> listener = new SimpleResponseListener<Pagination<InterestInfo>>() {

			@Override
			public void onSuccess(Pagination<InterestInfo> page) {
				mCurrentPage = mRequestPage;
				List<InterestInfo> list = page.getRecordList();
				mCollectionAdapter.addMoreItems(list);
				mListView.onFinishLoading(page.isHasNextPage());
			}

			@Override
			public void onError(ResultBean msg) {
				mListView.onLoadFail();
				info = msg.getMsg();
				errorType();
			}
		};

		sendGetCategoryProductRequest(listener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_confirm:
			// Both buttons open the category editing screen.
			case R.id.ll_modify_category:
				Intent intent = new Intent(mContext, ModifyClassifyActivity.class);
				mContext.startActivity(intent);
				break;
			case R.id.load_not_login_retry_tv1:
				intent = new Intent(mContext, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				break;
			default:
				break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
	
	/**
	 * Highlights the cell and saves the selection to preferences so the next category reload can
	 * restore it. It then loads page 1 of that category.
	 */
	private void setCategoryChecked(int index) {
		mFocuseGridView.setItemChecked(index, true);
		mInterestCategory = (InterestCategory) mFocuseAdapter.getItem(index);
		SPreferenceUtils.getInstance().setInterestCate(mInterestCategory);
		refreshCategoryProduct();
	}

	private BroadcastReceiver mCategoryChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			mCategoryChange = true;
		}
	};


	@Subscribe
	public void onMarketChange(MarketInfo info) {
		mMarketInfo = info;
		marketId = info.getId();
		// smoothScrollToPosition exists only from API level 8.
		if (Build.VERSION.SDK_INT > 7) {
			mListView.smoothScrollToPosition(0);
		} else {
			mListView.scrollBy(0, 0);
		}
		mInterestCategory = null;
		mInterestPcfl.setVisibility(View.VISIBLE);
		mllNoFocuse.setVisibility(View.GONE);
		mllLoad.setState(LoadingLayout.INIT);
		setupViews(mInterestPcfl);
	}

	protected void setupViews(final PtrClassicFrameLayout ptrFrame) {

		// The automatic refresh is posted to run after 150 ms rather than started directly.
		ptrFrame.postDelayed(new Runnable() {

			@Override
			public void run() {
				ptrFrame.autoRefresh(true);
			}
		}, 150);
	}

	@Subscribe
	public void onLogin(Event.LoginEvent event) {
		// userId is read again before init so later requests carry the new user's id.
		userId = SPreferenceUtils.getInstance().getUserId(null);
		init();
	}
	
	@Subscribe
	public void onLogout(Event.LogoutEvent event) {
		userId = SPreferenceUtils.getInstance().getUserId(null);
		init();
	}

}
