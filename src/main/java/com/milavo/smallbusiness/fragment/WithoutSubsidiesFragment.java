/*
 * Shows a paged list of subsidy records requested with status "0", under a header row that
 * displays the wallet's available balance. initData asks for page 1 of the list and for the
 * wallet, and it is reached from onActivityCreated, pull-to-refresh and the offline retry
 * listener. The paging list calls onLoadMoreItems, which asks for the page after the last one that
 * loaded. mMerchantPage holds the page just requested and mCurrentPage the last page that
 * succeeded. The list callback uses them to choose between replacing the adapter data and
 * appending to it. A scroll listener shows or hides the back-to-top image.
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

public class WithoutSubsidiesFragment extends BaseFragment implements LoadMoreListView.Pagingable,View.OnClickListener {
	private static final String TAG = WithoutSubsidiesFragment.class.getSimpleName();
	private PtrClassicFrameLayout mWaitPcfl;
	private LoadMoreListView mListView;
	private ProgressBar mProgressBar;
	private SubsidiesAdapter mWaitPayAdapter;
	/**
	 * True only while the user drags the list; onScroll acts only while it is set, so flings do
	 * not change the back-to-top image.
	 */
	private boolean scrollFlag = false;
	private ImageView imgShow,imgNoOrder;
	/**
	 * First visible index seen at the last direction change; onScroll compares the new index with
	 * it to tell up from down.
	 */
	private int lastVisibleItemPosition = 0;
	private String orderStatus = "0";
	private LoadingLayout mllLoad;
	private static final String PAGE_SIZE = "10";
	/**
	 * Last page that loaded with status 0; it stays 0 until the first success, so a load-more
	 * before then asks for page 1.
	 */
	private int mCurrentPage = 0;
	/**
	 * Page of the latest request; the list callbacks compare it with 1 to choose refresh handling
	 * or load-more handling.
	 */
	private int mMerchantPage = 1;
	private TextView tvMoney;
	private String userId,member;
	private double money;
	private Wallet mWallet;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}
	
	private void initData() {
		// Every full reload starts again at page 1, so the response replaces the adapter data
		// instead of appending.
		int pageNum = 1;
		mMerchantPage = pageNum;
		getNoPayInfoList(pageNum,orderStatus);
		getWalletInfo();
	}
	
	@Override
	protected int createView() {
		return R.layout.withoutsubsidies_fragment;
	}
	
	@Override
	protected void initVar() {
		userId = SPreferenceUtils.getInstance().getUserId("");
		// Both fields hold the same stored id; userId goes with list requests and member with the
		// wallet request.
		member = SPreferenceUtils.getInstance().getUserId("");
	}
	
	@Override
	protected void initView() {
		mWaitPcfl = (PtrClassicFrameLayout)findViewById(R.id.pcfl);
		mWaitPcfl.setEnabledNextPtrAtOnce(true);
		imgShow = (ImageView) findViewById(R.id.img_show);
		// The header is added to the list, so getCount includes it as one extra row.
		View headView =View.inflate(mContext, R.layout.wallet_balance, null);
		tvMoney = (TextView) headView.findViewById(R.id.tv_money);
		mListView = (LoadMoreListView) mWaitPcfl.findViewById(R.id.lv_nopay);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		imgNoOrder = (ImageView) findViewById(R.id.img_no_subsidies);
		mListView.addHeaderView(headView);
		mllLoad = (LoadingLayout) findViewById(R.id.load_layout);
		// The retry handler is set only when there is no network as the view is built; a tap
		// reloads the list and the wallet.
		if (!AppUtils.isNetworkAvailable(mContext)) {
			mllLoad.setOnLoadErrorListener(R.string.get_data_error_click_retry, new View.OnClickListener() {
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
		// The adapter starts with no data; page-1 responses fill it through notifyChanged.
		mWaitPayAdapter = new SubsidiesAdapter<SubsidiesInfo>(mContext, null,"0");
		mListView.setAdapter(mWaitPayAdapter);
		mListView.setPagingableListener(this);
		mWaitPcfl.setPtrHandler(handler);
		
	}
	
	/**
	 * Pull-to-refresh reloads page 1 and the wallet balance together.
	 */
	private PtrDefaultHandler handler = new PtrDefaultHandler() {
		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			initData();
		}
		
	};
	
	private void getNoPayInfoList(int pageNum,final String orderStatus) {
		ResponseListener<Pagination<SubsidiesInfo>> orderInfoListener = new ResponseListener<Pagination<SubsidiesInfo>>() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e(TAG, error.toString());
				// A failed first page stops the refresh header and hides the spinner; a failed
				// later page lets the list show its own load-fail state.
				if (mMerchantPage == 1) {
					if (mProgressBar.isShown()) {
						mProgressBar.setVisibility(View.GONE);
					}
					mWaitPcfl.refreshComplete();
					Toast.makeText(mContext, R.string.get_data_error_message, Toast.LENGTH_LONG).show();
				} else {
					mListView.onLoadFail();
				}
			}

			@Override
			public void onResponse(ResultBean<Pagination<SubsidiesInfo>> result) {
				if(result.getStatusCode() == 0){
					Pagination<SubsidiesInfo> pagination = result.getObject();
					List<SubsidiesInfo> list = pagination.getRecordList();
					// Set before any branch so the next load-more asks for the following page;
					// after page 2 succeeds, for example, the next request is page 3.
					mCurrentPage = mMerchantPage;
					// An empty result shows the empty-state image and hands the empty list to the
					// adapter through notifyChanged, whatever page was asked for.
					if (ListUtils.isEmpty(list)) {
						imgNoOrder.setVisibility(View.VISIBLE);
						mWaitPcfl.refreshComplete();
						mWaitPayAdapter.notifyChanged(list);
						mllLoad.setState(LoadingLayout.LOAD_FINISH);
					} else {
						imgNoOrder.setVisibility(View.GONE);
						if (mProgressBar.isShown()) {
							mProgressBar.setVisibility(View.GONE);
						}

						// Page 1 replaces the adapter contents; later pages are appended with
						// addMoreItems.
						if (mCurrentPage == 1) {
							mWaitPcfl.refreshComplete();
							mWaitPcfl.setLastUpdateTimeKey(URLUtilsV2.SUBSIDIES_STATE_NAME);
							mWaitPayAdapter.notifyChanged(list);
						} else {
							mWaitPayAdapter.addMoreItems(list);
						}
					}
					// The server's hasNextPage flag is passed to the list, for both empty and
					// non-empty pages.
					mListView.onFinishLoading(pagination.isHasNextPage());
				}else{
					if (mMerchantPage == 1) {
						mWaitPcfl.refreshComplete();
						Toast.makeText(mContext, R.string.get_data_error_message, Toast.LENGTH_LONG).show();
					} else {
						mListView.onLoadFail();
					}
				}
			}
		};
		SubsidiesJson.sendOrderInfoListRequest(pageNum, userId, orderStatus, PAGE_SIZE, orderInfoListener);
	}
	
	@Override
	public void onLoadMoreItems() {
		// The next page comes from the last page that succeeded, not the last one requested. If
		// mCurrentPage is 2 and page 3 fails, the next load asks for page 3 again.
		mMerchantPage = mCurrentPage + 1;
		getNoPayInfoList(mMerchantPage, orderStatus);	
	}
	
	ResponseListener<Wallet> listener = new ResponseListener<Wallet>() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Both wallet callbacks end the pull-to-refresh, so the header does not stay open when
			// the list request is still pending.
			mWaitPcfl.refreshComplete();
			if (!AppUtils.isNetworkAvailable(mContext)) {
				ToastUtil.showShortToast(mContext, R.string.network_un_available);
			} else {
				ToastUtil.showShortToast(mContext,"获取钱包信息失败");
			}
		}

		@Override
		public void onResponse(ResultBean<Wallet> result) {
			mWaitPcfl.refreshComplete();
			// A null result shows the load error. A non-zero status code only ends the refresh and
			// leaves the balance unchanged.
			if (null != result) {
				if (result.getStatusCode() == 0) {
					mWallet = result.getObject();
					 mllLoad.setState(LoadingLayout.LOAD_FINISH);
					 mWaitPcfl.setVisibility(View.VISIBLE);
					 mWaitPcfl.refreshComplete();
					 // The pattern always gives two decimals and at least one integer digit: 5
					 // becomes "5.00" and 1234.567 becomes "1234.57".
					 DecimalFormat df = new DecimalFormat("#####0.00");
					 tvMoney.setText(String.valueOf(df.format(mWallet.getBalAvailable())));
				}
			} else {
				mWaitPcfl.refreshComplete();
				mllLoad.setState(LoadingLayout.LOAD_ERROR);
				ToastUtil.showShortToast(mContext,"获取钱包信息失败");
			}
		}
	};
	
	/**
	 * 获取钱包信息
	 */
	public void getWalletInfo(){
		Map<String, String> param = new HashMap<String, String>();
		param.put("memberId", member);
		CustomGsonRequest<Wallet> modifyNameRequest = new CustomGsonRequest<Wallet>(
				URLUtilsV2.WITHDAWAL_MONEY_NAME, param,listener) {
			@Override
			protected TypeToken<ResultBean<Wallet>> getTypeToken() {
				return new TypeToken<ResultBean<Wallet>>(){};
			}
		};
		// The tag lets every request from this fragment be cancelled together through Volley's
		// cancel-by-tag.
		modifyNameRequest.setTag(TAG);
		VolleySingleton.getInstance().addToRequestQueue(modifyNameRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_show:
			// 回到顶部
			setListViewPos(0);
			break;

		default:
			break;
		}
		
	}
	
	private void setListViewPos(int pos) {
		// smoothScrollToPosition exists from API level 8; older devices jump straight to the row
		// with setSelection.
		if (Build.VERSION.SDK_INT >= 8) {
			mListView.smoothScrollToPosition(pos);
		} else {
			mListView.setSelection(pos);
		}
	}
	
	public class MyScroll implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				scrollFlag = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				scrollFlag = false;
				// getCount includes the header, so count-1 is the last row. The image is shown
				// when the last row is visible.
				if(mListView.getLastVisiblePosition() == mListView.getCount()-1){
					imgShow.setVisibility(View.VISIBLE);
				}
				// This check runs after the last-row check, so a list that fits on the screen,
				// with both ends visible, ends with the image hidden.
				if(mListView.getFirstVisiblePosition() == 0){
					imgShow.setVisibility(View.GONE);
				}
				break;

			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				scrollFlag = false;
				break;
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			if (scrollFlag) {
				// This return happens before lastVisibleItemPosition changes, so the stored index
				// stays at its old value.
				if (ScreenUtils.getScreenViewBottomHeight(mListView) < ScreenUtils.getScreenHeight(mContext)) {// 小于一页时
					return;
				}
				// An equal index means the list is still within the same row; the method then
				// returns without storing anything.
				if (firstVisibleItem > lastVisibleItemPosition) {// 上滑
					imgShow.setVisibility(View.VISIBLE);
				} else if (firstVisibleItem < lastVisibleItemPosition) {// 下滑
					imgShow.setVisibility(View.GONE);
				} else {
					return;
				}
				// The index is stored only after the image's visibility was set for a real change
				// of row.
				lastVisibleItemPosition = firstVisibleItem;
			}
		}

	}
	
}
