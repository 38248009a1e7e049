/*
 * Shows the logged-in user's followed goods as a paged list with pull-to-refresh and load-more.
 * initData chooses between a login prompt and the content area. initFocusGoodsData loads page 1
 * behind a loading layout, the pull-to-refresh handler reloads page 1 through onRefresh, and
 * onLoadMoreItems asks for the page after mCurrentPage. All three send through
 * sendFocusGoodRequest, and their listeners share list, mCurrentPage and info, with errorType
 * choosing the retry handler from the last stored error message. Login and logout bus events rerun
 * initData, so the bus registration in onCreate must be paired with the unregister in onDestroy.
 */
package com.milavo.smallbusiness.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.GoodFocusAdapter;
import com.milavo.smallbusiness.api.ApiGoodImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.dto.MarketInfo;
import com.milavo.smallbusiness.dto.RecommendInfo;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.Event;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.LoginManager;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.view.LoadMoreListView;
import com.milavo.smallbusiness.view.LoadingLayout;
import com.squareup.otto.Subscribe;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class FocusGoodsFragment extends LazyFragment implements LoadMoreListView.Pagingable, View.OnClickListener {

    /**
     * Passed to setLastUpdateTimeKey after a successful load, so the refresh header keeps its
     * last-update time under this key.
     */
    private static final String LAST_UPDATE_TIME_KEY = "Focus_Goods";
	/**
	 * 提示内容
	 */
	private String info = "";
	/**
	 * Read once in onCreate; when it is null, a pull-to-refresh ends at once without sending any
	 * request.
	 */
	private MarketInfo mMarketInfo;
	private LoadingLayout load_layout;
	private LinearLayout ll_goods_content;

	private LoadMoreListView mListView;
	private GoodFocusAdapter mGoodAdapter;
	private ApiGoodImpl apiGood;
	/**
	 * The page being requested; mCurrentPage is the last page loaded, and only onSuccess updates
	 * it.
	 */
	private int mRequestPage;
	/**
	 * Because this changes only on success, a failed load-more retries the same page. For example,
	 * with page 2 loaded, a request for page 3 that fails leaves this at 2, so the next attempt
	 * asks for 3 again.
	 */
	private int mCurrentPage;
	private ImageView imgLogo;
	private TextView tvContent;
	private  PtrClassicFrameLayout mPcfl ;
	/**
	 * Stays null until the first logged-out initData finds it through
	 * LoginManager.findLoginLayout, which is why the logged-in branch checks it for null.
	 */
	private View llLogin;
	public static FocusGoodsFragment newInstance() {
		FocusGoodsFragment fragment = new FocusGoodsFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
		}
		BusProvider.getInstance().register(this);
		mMarketInfo = SPreferenceUtils.getInstance().getMarketInfo();
		apiGood = new ApiGoodImpl();
	}

	@Override
	protected int layoutResID() {
		return R.layout.fragment_goods;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BusProvider.getInstance().unregister(this);
		// Cancels requests that sendFocusGoodRequest sent under TAG.
		apiGood.cancelRequest(TAG);
	}

	@Override
	protected void initViewsAndEvents() {

		ll_goods_content = (LinearLayout) findViewById(R.id.layout_goods_content);
		// 默认没有数据显示
		imgLogo = (ImageView) findViewById(R.id.img_no_subsidies);
		tvContent = (TextView) findViewById(R.id.order_empty_text);

		mPcfl = (PtrClassicFrameLayout) findViewById(R.id.pcfl);
		// 设置下拉刷新参数
		mPcfl.disableWhenHorizontalMove(true);
		mPcfl.setEnabledNextPtrAtOnce(true);
		mPcfl.setPtrHandler(ptrDefaultHandler);

		mListView = (LoadMoreListView) findViewById(R.id.list_view);
		mListView.setPagingableListener(this);
        // Starts with no data; the first successful load fills it through notifyChanged.
        mGoodAdapter = new GoodFocusAdapter(mContext, null);
        mListView.setAdapter(mGoodAdapter);

		load_layout = (LoadingLayout) findViewById(R.id.load_layout);
        // Tapping the error state retries the full first-page load, including the loading spinner.
        load_layout.setOnLoadErrorListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initFocusGoodsData();
            }
        });
	}

	@Override
	protected void initData() {
		// onLogin and onLogout also call this, so the screen switches between the login prompt and
		// the list after either event.
		if (LoginManager.isLoginValid()) {
			if (llLogin != null) {
				llLogin.setVisibility(View.GONE);
			}
			ll_goods_content.setVisibility(View.VISIBLE);
            initFocusGoodsData();

		} else {
			llLogin = LoginManager.findLoginLayout(getRootView(), llLogin, this);
			llLogin.setVisibility(View.VISIBLE);
	        ll_goods_content.setVisibility(View.GONE);

		}
	}

    /**
     * Holds only the records of the most recent successful response, not the whole list; after a
     * load-more it is just the appended page. The error handlers test it to choose between a toast
     * and the full error layout.
     */
    private List<RecommendInfo> list;
	/**
	 *
	 * 首次加载
	 */
	private void initFocusGoodsData() {

		// Resets to page 1 and hides the list, so only the loading state is visible until the
		// callback runs.
		mRequestPage = 1;
		load_layout.setState(LoadingLayout.LOADING);
		mPcfl.setVisibility(View.GONE);

		ResponseListener<Pagination<RecommendInfo>> listener = new SimpleResponseListener<Pagination<RecommendInfo>>() {
			@Override
			public void onSuccess(Pagination<RecommendInfo> page) {
                list = page.getRecordList();
				mCurrentPage = mRequestPage;
				mPcfl.setVisibility(View.VISIBLE);
				load_layout.setState(LoadingLayout.LOAD_FINISH);
				mPcfl.setLastUpdateTimeKey(LAST_UPDATE_TIME_KEY);
				mGoodAdapter.notifyChanged(list);
			    // An empty first page keeps the list cleared and shows the placeholder image and
			    // text.
			    if (ListUtils.isEmpty(list)) {
				    mListView.onFinishLoading(page.isHasNextPage(),false);
					mPcfl.refreshComplete();
					mPcfl.setVisibility(View.VISIBLE);
					load_layout.setState(LoadingLayout.LOAD_FINISH);
					imgLogo.setVisibility(View.VISIBLE);
					tvContent.setVisibility(View.VISIBLE);
				}else {
					imgLogo.setVisibility(View.GONE);
					tvContent.setVisibility(View.GONE);
					mListView.onFinishLoading(page.isHasNextPage(),false);
			   }
			}

			@Override
			public void onError(ResultBean msg) {
				imgLogo.setVisibility(View.GONE);
				tvContent.setVisibility(View.GONE);
				load_layout.setState(LoadingLayout.LOAD_ERROR);
				// If the last fetched page had records, the content stays visible and the message
				// is only toasted. Otherwise the error layout is shown and the message is kept in
				// info for errorType.
				if (list != null && list.size() > 0) {
					load_layout.setVisibility(View.GONE);
					showToast(msg.getMsg());
				} else {
					load_layout.setVisibility(View.VISIBLE);
					info = msg.getMsg();
				}

				errorType();
			}
		};


			sendFocusGoodRequest(mRequestPage, listener);

	}
	/**
	 * Compares info with two string resources: a timeout message installs a net-error retry, and
	 * an unavailable-network message installs an error retry. Both retries rerun
	 * initFocusGoodsData. Any other message leaves the listener set in initViewsAndEvents. info
	 * only changes in the branches that show the error layout, so after a toast it still holds an
	 * earlier message.
	 */
	public void errorType() {
		if (info.equals(AppUtils.getString(R.string.network_timeout))) { // 网络超时
			load_layout.setOnLoadNetListener(R.string.network_timeout, new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					initFocusGoodsData();
				}
			});
		} else if (info.equals(AppUtils.getString(R.string.network_un_available))) { // 网络不给力
			load_layout.setOnLoadErrorListener(R.string.network_un_available, new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					initFocusGoodsData();
				}
			});
		}
	}

	private void sendFocusGoodRequest(int pageNum,
			ResponseListener<Pagination<RecommendInfo>> listener) {
		// The user id is read from preferences on every request, so it reflects the current login.
		String memberId = SPreferenceUtils.getInstance().getUserId("");
		apiGood.getUserConcernGoods(memberId,pageNum, listener, TAG);
	}

	/*
	 * 下拉刷新
	 */
	private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			// Without market info, the refresh is ended at once so the header does not keep
			// spinning.
			if (mMarketInfo == null) {
				mPcfl.refreshComplete();
			} else {
				onRefresh();
			}
		}
	};

	private void onRefresh() {

		// Unlike initFocusGoodsData, this reload keeps the list visible while the request runs.
		mRequestPage = 1;
		ResponseListener<Pagination<RecommendInfo>> listener = new SimpleResponseListener<Pagination<RecommendInfo>>() {
			@Override
			public void onSuccess(Pagination<RecommendInfo> page) {
				 list = page.getRecordList();
				mCurrentPage = mRequestPage;
				// An empty result clears the adapter and tells the list there is no next page,
				// whatever hasNextPage says.
				if (ListUtils.isEmpty(list)) {
					imgLogo.setVisibility(View.VISIBLE);
					tvContent.setVisibility(View.VISIBLE);
					mPcfl.refreshComplete();
					mPcfl.setVisibility(View.VISIBLE);
					load_layout.setState(LoadingLayout.LOAD_FINISH);
					mGoodAdapter.notifyChanged(null);
					mListView.onFinishLoading(false,false);
				}else{
                imgLogo.setVisibility(View.GONE);
                tvContent.setVisibility(View.GONE);
				mPcfl.refreshComplete();
				mPcfl.setLastUpdateTimeKey(LAST_UPDATE_TIME_KEY);
				mGoodAdapter.notifyChanged(list);
                mListView.onFinishLoading(page.isHasNextPage(),false);
				}
			}

			@Override
			public void onError(ResultBean msg) {
				imgLogo.setVisibility(View.GONE);
				tvContent.setVisibility(View.GONE);
				load_layout.setState(LoadingLayout.LOAD_ERROR);
				// The refresh header is stopped before the error branches, so it ends on every
				// failure.
				mPcfl.refreshComplete();
				if (list != null && list.size() > 0) {
					load_layout.setVisibility(View.GONE);
					showToast(msg.getMsg());
				} else {
					load_layout.setVisibility(View.VISIBLE);
					info = msg.getMsg();
				}

				errorType();

			}
		};
		sendFocusGoodRequest(mRequestPage, listener);


	}

	/**
	 * 上拉加载：listview只有列表占满一屏的情况下，继续上滑加载
	 */
	@Override
	public void onLoadMoreItems() {
		// For example, with mCurrentPage at 2 this requests page 3.
		mRequestPage = mCurrentPage+1;
		ResponseListener<Pagination<RecommendInfo>> listener =
				new SimpleResponseListener<Pagination<RecommendInfo>>() {
			@Override
			public void onSuccess(Pagination<RecommendInfo> page) {
                list = page.getRecordList();
				mCurrentPage = mRequestPage;
				// Appends the new page instead of replacing the data, which the first-page paths
				// do.
				mGoodAdapter.addMoreItems(list);
				mListView.onFinishLoading(page.isHasNextPage());
			}

			@Override
			public void onError(ResultBean msg) {
				// Lets the list view end its loading footer in a failed state; mCurrentPage stays
				// unchanged.
				mListView.onLoadFail();
				if (list != null && list.size() > 0) {
					load_layout.setVisibility(View.GONE);
					showToast(msg.getMsg());
				} else {
					load_layout.setVisibility(View.VISIBLE);
					info = msg.getMsg();
				}

				errorType();

			}
		};
		 sendFocusGoodRequest(mRequestPage,listener);


	}

	/**
	 * 滚动到列表顶部并触发自动刷新
	 */
	private void refreshData() {

		// smoothScrollToPosition is used above SDK 7; older versions fall back to a zero-distance
		// scroll.
		if (Build.VERSION.SDK_INT > 7) mListView.smoothScrollToPosition(0);
		else mListView.scrollBy(0, 0);

		setupViews(mPcfl);
	}

	/**
	 * 延迟后自动刷新
	 */
	protected void setupViews(final PtrClassicFrameLayout ptrFrame) {
		// After a 150 ms delay, autoRefresh starts a refresh through ptrDefaultHandler, which
		// leads to onRefresh when market info is present.
		ptrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
	            // 自动刷新
				ptrFrame.autoRefresh(true);
			}
		}, 150);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This fragment is the click listener passed to findLoginLayout, so the retry text in the
		// login prompt opens the login flow.
		case R.id.load_not_login_retry_tv1:
			LoginManager.login(mContext);
			break;

		default:
			break;
		}
	}
	
	@Subscribe
	public void onLogin(Event.LoginEvent event) {
		// Rechecks login state, then hides the prompt and loads the list.
		initData();
	}
	
	@Subscribe
	public void onLogout(Event.LogoutEvent event) {
		// Rechecks login state, which shows the login prompt again and hides the content.
		initData();
	}

}
