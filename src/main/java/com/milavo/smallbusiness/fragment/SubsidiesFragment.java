/*
 * Shows the member's subsidy records as a paged list, with the available wallet balance in a list
 * header, pull-to-refresh, load-more paging and a back-to-top button. initData resets the request
 * page to 1 and sends two independent requests: one for the subsidy list (through SubsidiesJson)
 * and one for the wallet. Pull-to-refresh and the load-error retry both go through initData, while
 * reaching the end of the list goes through onLoadMoreItems. The list response handler and
 * onLoadMoreItems share mRequestPage and mCurrentPage to decide whether to replace the rows or
 * append to them. A scroll listener shows or hides the back-to-top image from the scroll direction
 * and the visible positions.
 */
package com.milavo.smallbusiness.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.SubsidiesAdapter;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.dto.SubsidiesInfo;
import com.milavo.smallbusiness.dto.Wallet;
import com.milavo.smallbusiness.network.CustomGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.ScreenUtils;
import com.milavo.smallbusiness.util.SubsidiesJson;
import com.milavo.smallbusiness.util.ToastUtil;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.util.VolleySingleton;
import com.milavo.smallbusiness.view.LoadMoreListView;
import com.milavo.smallbusiness.view.LoadingLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubsidiesFragment extends BaseFragment implements LoadMoreListView.Pagingable, View.OnClickListener {

	/**
	 * Sent as a string with every list request, so each page holds at most ten records.
	 */
	private static final String PAGE_SIZE = "10";
	private static final String TAG = SubsidiesFragment.class.getSimpleName();

	private PtrClassicFrameLayout mWaitPcfl;
	private LoadMoreListView mListView;
	private ProgressBar mProgressBar;
    private TextView tvMoney;
    private LoadingLayout mllLoad;
	private SubsidiesAdapter mWaitPayAdapter;

	/**
	 * imgShow is the back-to-top button; isShowImg is the placeholder shown when a page comes back
	 * empty.
	 */
	private ImageView imgShow, isShowImg;
	// 屏幕是否滑动
	private boolean scrollFlag = false;
	// 标记上次滑动位置
	private int lastVisibleItemPosition = 0;

	private Wallet mWallet;
	private String member;
	private double money;
	/**
	 * Status filter passed with every list request; the adapter is built with the same "1".
	 */
	private String subsidiesStatus="1";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	/**
	 * Always restarts from page 1, so a refresh or retry replaces the list instead of appending to
	 * it.
	 */
	private void initData() {
		mRequestPage = 1;
		getOrderInfoList(mRequestPage, subsidiesStatus);
		getWalletInfo();
	}

	@Override
	protected int createView() {
		return R.layout.subsidiers_fragment;
	}

	@Override
	protected void initVar() {
		// Read once; used as the member parameter of both the list request and the wallet request.
		member = SPreferenceUtils.getInstance().getUserId("");
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initView() {
		mWaitPcfl = (PtrClassicFrameLayout) findViewById(R.id.pcf_subsidierend);
		mWaitPcfl.setEnabledNextPtrAtOnce(true);
		imgShow = (ImageView) findViewById(R.id.img_show);
		isShowImg = (ImageView) findViewById(R.id.img_no_subsidies);
		// The wallet header is a list header, so it counts in getCount and sits at position 0,
		// ahead of every record.
		View headView = View.inflate(mContext, R.layout.wallet_balance, null);
		tvMoney = (TextView)headView.findViewById(R.id.tv_money);
		mListView = (LoadMoreListView) mWaitPcfl.findViewById(R.id.lv_yes);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mListView.addHeaderView(headView);
		mllLoad = (LoadingLayout) findViewById(R.id.load_layout);
		// The retry listener is only registered when the network is unavailable at the moment the
		// view is built.
		if(!AppUtils.isNetworkAvailable(mContext)){
			mllLoad.setOnLoadErrorListener(R.string.get_data_error_click_retry,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initData();
				}
			});
		}
		imgShow.setOnClickListener(this);
		mListView.setOnScrollListener(new MyScroll());
	}

	@Override
	protected void initController() {

		// Starts with no data; the first successful page fills it through notifyChanged.
		mWaitPayAdapter = new SubsidiesAdapter(mContext, null, "1");
		mListView.setAdapter(mWaitPayAdapter);
		mListView.setPagingableListener(this);
		mWaitPcfl.setPtrHandler(handler);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void getOrderInfoList(final int pageNum, String orderStatus) {
		ResponseListener<Pagination<SubsidiesInfo>> orderInfoListener = new ResponseListener<Pagination<SubsidiesInfo>>() {

			@Override
			public void onResponse(ResultBean<Pagination<SubsidiesInfo>> result) {
				// Status code 0 is the only success case; any other code goes to the failure
				// branch below.
				if (result.getStatusCode() == 0) {
					com.milavo.smallbusiness.bean.Pagination<SubsidiesInfo> pagination = result.getObject();
					List<SubsidiesInfo> list = pagination.getRecordList();

					// Set even when the page is empty, so the next load-more builds on the page
					// that actually answered.
					mCurrentPage = mRequestPage;
					if (ListUtils.isEmpty(list)) {
						isShowImg.setVisibility(View.VISIBLE);
						mllLoad.setState(LoadingLayout.LOAD_FINISH);
					} else {
						isShowImg.setVisibility(View.GONE);
						if (mProgressBar.isShown()) {
							mProgressBar.setVisibility(View.GONE);
						}

						// Page 1 replaces the adapter rows and ends the pull-to-refresh animation;
						// later pages are appended.
						if (mCurrentPage == 1) {
							mWaitPcfl.refreshComplete();
							mWaitPayAdapter.notifyChanged(list);
						} else {
							mWaitPayAdapter.addMoreItems(list);
						}
						// The server's hasNextPage flag decides whether the list may ask for
						// another page.
						mListView.onFinishLoading(pagination.isHasNextPage());
					}
				} else {
					// Page 1 failures end the refresh and show a toast; later page failures are
					// reported to the list footer instead.
					if (mRequestPage == 1) {
						mWaitPcfl.refreshComplete();
						Toast.makeText(mContext, R.string.get_data_error_message, Toast.LENGTH_LONG).show();
					} else {
						mListView.onLoadFail();
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e(TAG, error.toString());
				// Network errors follow the same split as a non-zero status, and also hide the
				// progress bar on page 1.
				if (mRequestPage == 1) {
					if (mProgressBar.isShown()) {
						mProgressBar.setVisibility(View.GONE);
					}
					mWaitPcfl.refreshComplete();
					Toast.makeText(mContext, R.string.get_data_error_message, Toast.LENGTH_LONG).show();
				} else {
					mListView.onLoadFail();
				}
			}

		};
		SubsidiesJson.sendOrderInfoListRequest(pageNum, member, orderStatus, PAGE_SIZE, orderInfoListener);
	}

	/**
	 * mCurrentPage is the last page that came back successfully, mRequestPage the one asked for.
	 * Example: after pages 1 and 2 load, load-more requests 3; if page 3 fails, mCurrentPage stays
	 * 2 and the next load-more asks for 3 again.
	 */
	private int mCurrentPage;
	private int mRequestPage = 1;

	@Override
	public void onLoadMoreItems() {
		mRequestPage = mCurrentPage + 1;
		getOrderInfoList(mRequestPage, subsidiesStatus);
	}

	/**
	 * Each branch ends the pull-to-refresh, because a refresh also waits on this request.
	 */
	ResponseListener<Wallet> listener = new ResponseListener<Wallet>() {
		@Override
		public void onErrorResponse(VolleyError error) {
			mWaitPcfl.refreshComplete();
			// The toast depends on connectivity: a no-network message when offline, otherwise a
			// generic wallet failure.
			if(!AppUtils.isNetworkAvailable(mContext)){
				ToastUtil.showShortToast(mContext, R.string.network_un_available);
			}else{
				ToastUtil.showShortToast(mContext, "获取钱包信息失败");
			}
		}

		@Override
		public void onResponse(ResultBean<Wallet> result) {
			mWaitPcfl.refreshComplete();
			if (result != null) {
				if (result.getStatusCode() == 0) {
					mWallet = result.getObject();
                    // A successful wallet response finishes the loading layout and makes the
                    // refreshable list visible.
                    mllLoad.setState(LoadingLayout.LOAD_FINISH);
					mWaitPcfl.setVisibility(View.VISIBLE);
					mWaitPcfl.refreshComplete();
					// At least one integer digit and exactly two decimals: 12.3 becomes "12.30"
					// and 0.5 becomes "0.50".
					DecimalFormat df = new DecimalFormat("#####0.00");
					tvMoney.setText(String.valueOf(df.format(mWallet.getBalAvailable())));
				} else {
					mWaitPcfl.refreshComplete();
					ToastUtil.showShortToast(mContext, "获取钱包信息失败");
                    // A non-zero status or a null result puts the loading layout into its error
                    // state.
                    mllLoad.setState(LoadingLayout.LOAD_ERROR);
				}
			} else {
				mWaitPcfl.refreshComplete();
				ToastUtil.showShortToast(mContext, "获取钱包信息失败");
                mllLoad.setState(LoadingLayout.LOAD_ERROR);
			}
		}
	};

	public void getWalletInfo() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("memberId", member);
		// The anonymous subclass supplies the TypeToken so Gson can parse the generic
		// ResultBean<Wallet>.
		CustomGsonRequest<Wallet> modifyNameRequest = new CustomGsonRequest<Wallet>(URLUtilsV2.WITHDAWAL_MONEY_NAME,param, listener) {
			@Override
			protected TypeToken<ResultBean<Wallet>> getTypeToken() {
				return new TypeToken<ResultBean<Wallet>>() {
				};
			}
		};
		// The tag lets Volley cancel this fragment's queued requests together.
		modifyNameRequest.setTag(TAG);
		VolleySingleton.getInstance().addToRequestQueue(modifyNameRequest);
	}

	private PtrDefaultHandler handler = new PtrDefaultHandler() {
		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			// A pull reloads both page 1 of the list and the wallet balance.
			initData();
		}
	};

	/**
	 *
	 * 用于显示隐藏回到顶部滑动方法
	 *
	 */
	public class MyScroll implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView absListView, int i) {
			switch (i) {
			// When idle, the button appears if the last row is visible and hides if the first row
			// is visible; for a list that fits on screen both hold, and the later hide wins.
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				scrollFlag = false;
				if (mListView.getLastVisiblePosition() == (mListView.getCount() - 1)) {
					imgShow.setVisibility(View.VISIBLE);
				}
				if (mListView.getFirstVisiblePosition() == 0) {
					imgShow.setVisibility(View.GONE);
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				// Only finger drags set the flag; a fling clears it, so onScroll ignores momentum
				// scrolling.
				scrollFlag = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				scrollFlag = false;
				break;
			}
		}

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			if (scrollFlag) {
				// Acts only once the list's bottom reaches the screen height. Scrolling down shows
				// the button, scrolling up hides it, and an unchanged first position returns
				// without updating lastVisibleItemPosition.
				if (ScreenUtils.getScreenViewBottomHeight(mListView) >= ScreenUtils.getScreenHeight(mContext)) {
					if (firstVisibleItem > lastVisibleItemPosition) {
						imgShow.setVisibility(View.VISIBLE);
					} else if (firstVisibleItem < lastVisibleItemPosition) {
						imgShow.setVisibility(View.GONE);
					} else {
						return;
					}
					lastVisibleItemPosition = firstVisibleItem;
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_show:
			// Position 0 is the wallet header, so this scrolls back to the balance.
			setListViewPos(0);
			break;
		default:
			break;
		}
	}

	/**
	 * ListView 滑动到指定位置
	 *
	 * @param pos
	 */
	private void setListViewPos(int pos) {
		// Scrolls smoothly on API 8 and above; older versions jump straight to the position.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			mListView.smoothScrollToPosition(pos);
		} else {
			mListView.setSelection(pos);
		}
	}
}
