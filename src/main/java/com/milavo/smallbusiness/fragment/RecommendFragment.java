/*
 * Shows a paged list of recommended goods under an ad banner and a search bar, for the market read
 * from preferences. Loading starts in onFirstUserVisible, where initData fetches page 1 and the
 * banner ads. Pull-to-refresh fetches both again, and reaching the end of the list asks for the
 * next page. All three list paths share mCurrentPage and mRequestPage: a request sets
 * mRequestPage, and only a successful response copies it into mCurrentPage. The event bus
 * registration, held from onCreate to onDestroy, lets a market switch scroll the list to the top
 * and start an automatic refresh.
 */
package com.milavo.smallbusiness.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.activity.ClassifyActivity;
import com.milavo.smallbusiness.activity.LoginActivity;
import com.milavo.smallbusiness.activity.MainActivity;
import com.milavo.smallbusiness.activity.SearchActivity;
import com.milavo.smallbusiness.adapter.GoodAdapter;
import com.milavo.smallbusiness.api.ApiGoodImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.bean.PushAD;
import com.milavo.smallbusiness.dto.MarketInfo;
import com.milavo.smallbusiness.dto.RecommendInfo;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.Event;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.view.LoadMoreListView;
import com.milavo.smallbusiness.view.LoadingLayout;
import com.milavo.smallbusiness.view.NetworkImageHolderView;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class RecommendFragment extends BaseLazyFragment implements LoadMoreListView.Pagingable, OnClickListener {

	private static final String TAG = RecommendFragment.class.getSimpleName();

	/**
	 * Holds only the records of the latest successful page, not every loaded row; the error
	 * handlers use whether it has items to choose between a toast and the full error state.
	 */
	private List<RecommendInfo> list;

	private ApiGoodImpl apiGood;

	private PtrClassicFrameLayout mPcfl;
	private LoadMoreListView mLoadListView;
	private GoodAdapter mRecommendAdapter;
	private ConvenientBanner<PushAD> convenientBanner;
	private LoadingLayout load_layout;

	private List<PushAD> mPushADList = new ArrayList<>();

	/**
	 * mCurrentPage is the last page loaded successfully. mRequestPage is the page being fetched.
	 * Example: once page 1 loads, mCurrentPage is 1 and a load-more requests page 2; if that
	 * fails, mCurrentPage stays 1, so the next attempt asks for page 2 again.
	 */
	private int mCurrentPage = 0;
	private int mRequestPage = 1;

	/**
	 * Keeps the message of the latest error raised while no rows were shown; errorType compares it
	 * with string resources to choose a retry handler.
	 */
	private String info = "";

	/**
	 * Interval for the banner's automatic paging, in milliseconds, passed to startTurning.
	 */
	private static final long TURNING_TIME = 3000;
	private MarketInfo mMarketInfo;
	/**
	 * The only bus string onNewOrder reacts to, and the reaction is just a log line.
	 */
	public static final String NEW_RECOMMEND = "new_recommend";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy, so the @Subscribe methods receive events for the
		// fragment's whole life.
		BusProvider.getInstance().register(this);
		// May be null; initData and the refresh handler then send nothing, because both request
		// paths call mMarketInfo.getId().
		mMarketInfo = SPreferenceUtils.getInstance().getMarketInfo();
		apiGood = new ApiGoodImpl();
	}

	private void initData(){
		if (mMarketInfo != null) {
			initRecommendList();
			getPushADList();
		}
	}

	@Subscribe
	public void onNewOrder(String string) {
		if (NEW_RECOMMEND.equals(string)) {
			LogUtil.e(TAG, "Subscribe onNewOrder");
		}
	}
	
	public void initRecommendList() {
		// Resets to page 1 and hides the list behind the loading state until the response arrives.
		mRequestPage = 1;
		load_layout.setState(LoadingLayout.LOADING);
		mPcfl.setVisibility(View.GONE);
		ResponseListener<Pagination<RecommendInfo>> responseListener = new SimpleResponseListener<Pagination<RecommendInfo>>() {
			@Override
			public void onSuccess(Pagination<RecommendInfo> pager) {
				list = pager.getRecordList();
				mCurrentPage = mRequestPage;
				mPcfl.setVisibility(View.VISIBLE);
				load_layout.setState(LoadingLayout.LOAD_FINISH);
				mPcfl.setLastUpdateTimeKey("RecommendList");
				mRecommendAdapter.notifyChanged(list);
				// Passes the server's hasNextPage flag so the list knows whether to offer further
				// loads.
				mLoadListView.onFinishLoading(pager.isHasNextPage(),false);
			}

			@Override
			public void onError(ResultBean msg) {
				load_layout.setState(LoadingLayout.LOAD_ERROR);
				// If rows are already shown, the loading layout is hidden and the message is
				// toasted; otherwise the message is stored for errorType.
				if (list != null && list.size() > 0) {
					load_layout.setVisibility(View.GONE);
					showToast(msg.getMsg());
				} else {
					info = msg.getMsg();
				}
				errorType();
			}
		};
		sendRecommendInfoRequest (mRequestPage, responseListener);
	}

	private void sendRecommendInfoRequest(int page, ResponseListener<Pagination<RecommendInfo>> responseListener) {
		// User id comes from preferences, with an empty default; pages are counted from 1.
		apiGood.getTopProduct(SPreferenceUtils.getInstance().getUserId(""),mMarketInfo.getId(), page, responseListener, TAG);
	}
	
	private void refreshData(){
		// smoothScrollToPosition exists only from API level 8, so older devices take the scrollBy
		// branch.
		if (Build.VERSION.SDK_INT > 7)
			mLoadListView.smoothScrollToPosition(0);
		else
			mLoadListView.scrollBy(0, 0);
		// Scrolls to the top first, then schedules autoRefresh, which reaches ptrDefaultHandler
		// and reloads both the list and the ads.
		setupViews(mPcfl);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Restarts banner paging only when ads exist; onPause stops it in every case.
		if (!mPushADList.isEmpty()){
			convenientBanner.startTurning(TURNING_TIME);
		}
		// Page analytics start here and end in onPause.
		MobclickAgent.onPageStart("首页");
	}

	@Override
	public void onPause() {
		super.onPause();
		convenientBanner.stopTurning();
		MobclickAgent.onPageEnd("首页");
	}
	
	
	@Override
	protected void onFirstUserVisible() {
		initData();
	}

	@Override
	protected void onUserVisible() {
	}

	@Override
	protected void onUserInvisible() {
	}

	@Override
	protected void initViewsAndEvents() {
		mPcfl = (PtrClassicFrameLayout) findViewById(R.id.pcfl);
		// Keeps horizontal banner swipes from being read as a pull-down.
		mPcfl.disableWhenHorizontalMove(true);
		mPcfl.setEnabledNextPtrAtOnce(true);
		mLoadListView = (LoadMoreListView) mPcfl.findViewById(R.id.lv_recommend);
		// Both headers are added before setAdapter, which older ListView versions require; the
		// banner sits above the search bar.
		View headView = View.inflate(mContext, R.layout.header_recommend, null);
		convenientBanner = (ConvenientBanner<PushAD>) headView.findViewById(R.id.convenientBanner);
		convenientBanner.setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
				.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

		View layoutSearch = View.inflate(mContext, R.layout.layout_search, null);
		TextView tv_search = (TextView) layoutSearch.findViewById(R.id.tv_search);
		tv_search.setHint(R.string.enter_product_or_shop_name);
		layoutSearch.findViewById(R.id.fl_search).setOnClickListener(this);
		layoutSearch.findViewById(R.id.iv_qrcode).setOnClickListener(this);
		mLoadListView.addHeaderView(headView);
		mLoadListView.addHeaderView(layoutSearch);
		load_layout = (LoadingLayout) findViewById(R.id.load_layout);

		// Tapping the error state runs the first-load path again.
		load_layout.setOnLoadErrorListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initData();
			}
		});

		// Starts with no data; notifyChanged and addMoreItems fill it later.
		mRecommendAdapter = new GoodAdapter(mContext, null,"INDEX");
		mLoadListView.setAdapter(mRecommendAdapter);

		mLoadListView.setPagingableListener(this);

		// The handler is a field initialized at construction, so it is set by the time views are
		// built.
		mPcfl.setPtrHandler(ptrDefaultHandler);
	}

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.fragment_recommend;
	}

	private void initPushAD() {
		// Binds the banner to the shared mPushADList, so it shows whatever getPushADList last
		// stored. The isTurning check avoids restarting paging that is already running.
		convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
			@Override
			public NetworkImageHolderView createHolder() {
				return new NetworkImageHolderView();
			}
		}, mPushADList);
		if (!ListUtils.isEmpty(mPushADList)) {
			convenientBanner.setVisibility(View.VISIBLE);
			if (!convenientBanner.isTurning()){
				convenientBanner.startTurning(TURNING_TIME);
			}
		} else {
			convenientBanner.setVisibility(View.GONE);
		}
	}
	
	public void getPushADList() {
		ResponseListener<List<PushAD>> listener = new SimpleResponseListener<List<PushAD>>() {

			@Override
			public void onSuccess(List<PushAD> data) {
				// Clears before adding, so a refresh replaces the old ads instead of appending;
				// with no data the banner is hidden.
				mPushADList.clear();
				if (!ListUtils.isEmpty(data)) {
					mPushADList.addAll(data);
				}
				initPushAD();
			}

			@Override
			public void onError(ResultBean msg) {
				// On error, ads loaded earlier stay visible; the banner is hidden only when none
				// were loaded.
				if (ListUtils.isEmpty(mPushADList)) {
					convenientBanner.setVisibility(View.GONE);
				}
			}
		};
		apiGood.getPushADList(mMarketInfo.getId(), "", listener, TAG);
	}

	/**
	 * Installs a retry listener only when info matches the timeout or network-unavailable string;
	 * any other message leaves the listener set in initViewsAndEvents.
	 */
	public void errorType() {
		if (info.equals(AppUtils.getString(R.string.network_timeout))) {
			load_layout.setOnLoadNetListener(R.string.network_timeout, new OnClickListener() {

				@Override
				public void onClick(View v) {
					initData();
				}
			});
		} else if (info.equals(AppUtils.getString(R.string.network_un_available))) {
			load_layout.setOnLoadErrorListener(R.string.network_un_available, new OnClickListener() {

				@Override
				public void onClick(View v) {
					initData();
				}
			});
		}
	}

	/**
	 * Same as initRecommendList but without the loading overlay. Both callbacks call
	 * refreshComplete, otherwise the pull header would keep spinning.
	 */
	public void refreshRecommendList() {
		mRequestPage = 1;
		ResponseListener<Pagination<RecommendInfo>> responseListener = new SimpleResponseListener<Pagination<RecommendInfo>>() {
			@Override
			public void onSuccess(Pagination<RecommendInfo> pager) {
				list = pager.getRecordList();
				mCurrentPage = mRequestPage;
				mPcfl.refreshComplete();
				mPcfl.setLastUpdateTimeKey("RecommendList");
				mRecommendAdapter.notifyChanged(list);
				mLoadListView.onFinishLoading(pager.isHasNextPage(),false);
			}

			@Override
			public void onError(ResultBean msg) {
				load_layout.setState(LoadingLayout.LOAD_ERROR);
				mPcfl.refreshComplete();
				if (list != null && list.size() > 0) {
					load_layout.setVisibility(View.GONE);
					showToast(msg.getMsg());
				} else {
					info = msg.getMsg();
				}
				errorType();
			}
		};
		sendRecommendInfoRequest(mRequestPage,responseListener);
	}

	@Override
	public void onLoadMoreItems() {
		// Asks for the page after the last successful one; mCurrentPage is committed only in
		// onSuccess.
		mRequestPage = mCurrentPage + 1;
		ResponseListener<Pagination<RecommendInfo>> responseListener = new SimpleResponseListener<Pagination<RecommendInfo>>() {

			@Override
			public void onSuccess(Pagination<RecommendInfo> pager) {
				list = pager.getRecordList();
				mCurrentPage = mRequestPage;
				// Appends to the adapter, while the page-1 paths replace its contents.
				mRecommendAdapter.addMoreItems(list);
				mLoadListView.onFinishLoading(pager.isHasNextPage());
			}

			@Override
			public void onError(ResultBean msg) {
				// Tells the list the load failed, so it can offer another attempt.
				mLoadListView.onLoadFail();
				if (list != null && list.size() > 0) {
					load_layout.setVisibility(View.GONE);
					showToast(msg.getMsg());
				} else {
					info = msg.getMsg();
				}
				errorType();
			}
		};
		sendRecommendInfoRequest(mRequestPage,responseListener);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		BusProvider.getInstance().unregister(this);
		// Cancels the requests sent with this fragment's TAG.
		apiGood.cancelRequest(TAG);
	}

	/**
	 * Be called while View be startup.
	 * 
	 * @param ptrFrame
	 *            PtrClassicFrameLayout Object.
	 */
	protected void setupViews(final PtrClassicFrameLayout ptrFrame) {
		// If you wanna refresh your contents while startup, you can invoke
		// 'autoRefresh(true)' in runnable.
		// It will be better if you add some delay for this method calling.
		ptrFrame.postDelayed(new Runnable() {
			// After the 150 ms delay, autoRefresh shows the header and calls onRefreshBegin.
			@Override
			public void run() {
				ptrFrame.autoRefresh(true);
			}
		}, 150);
	}

	private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {
		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			// With no market there is nothing to request, so the refresh ends at once.
			if (mMarketInfo == null) {
				mPcfl.refreshComplete();
			} else {
				refreshRecommendList();
				getPushADList();
			}
		}
	};

	@Subscribe
	public void onMarketChange(Event.SwitchMarketEvent event) {
		// Stores the new market first, so the refresh triggered by refreshData sends its id.
		mMarketInfo = event.getMarket();
		refreshData();
	}

	@Override
	public void onClick(View v) {
		// The QR icon opens the capture screen only when the host is MainActivity; the search bar
		// opens SearchActivity.
		if (v.getId() == R.id.iv_qrcode) {
			if (mContext instanceof MainActivity) {
				((MainActivity) mContext).openCaptureActivity();
			}
		} else if (v.getId() == R.id.fl_search) {
			Intent intent = new Intent(mContext, SearchActivity.class);
            mContext.startActivity(intent);
		}else if (v.getId() == R.id.load_not_login_retry_tv1) {
			LoginActivity.startGoLogin(mContext);
		}
	}

	/**
	 * Opens ClassifyActivity with an Intent for SearchActivity under EXTRA_NEXT_ACTIVITY_INTENT,
	 * then records an analytics event.
	 */
	public static void enterClassifyActivity(Context context) {
		Intent intent = new Intent(context, ClassifyActivity.class);

		Intent nextIntent = new Intent();
		nextIntent.setClassName(context.getPackageName(), SearchActivity.class.getName());
		intent.putExtra("EXTRA_NEXT_ACTIVITY_INTENT", nextIntent);
		context.startActivity(intent);
		MobclickAgent.onEvent(context, "home_classify");
	}
}
