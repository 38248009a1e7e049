/*
 * Shows a paged list of orders for the order status passed in the fragment arguments, fetched ten
 * at a time from the server, with pull-to-refresh and load-more. initVar reads the user id and
 * status, initView finds the views, and initController wires the adapter, paging listener and
 * refresh handler. initData then asks for page 1. The mRequestPage and mCurrentPage fields, shared
 * by every request path, decide whether a response replaces the list or appends to it. Cancel
 * events from the bus trigger a scroll-to-top refresh.
 */
package com.milavo.smallbusiness.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.OrderListAdapter;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.dto.OrderListInfo;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.OrderInfoJson;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.ToastUtil;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.view.LoadMoreListView;
import com.milavo.smallbusiness.view.ProgressActivity;
import com.squareup.otto.Subscribe;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * 待付款订单
 */
public class OdWaitPayFragment extends BaseFragment implements LoadMoreListView.Pagingable {
	private static final String TAG = OdWaitPayFragment.class.getSimpleName();

	/*控件*/
	private LoadMoreListView mListView;//订单列表
	private OrderListAdapter mWaitPayAdapter;//订单列表的adaoter
	private PtrClassicFrameLayout mWaitPcfl;

	private ProgressActivity mProgressActivity;//加载状态

	private ImageView imgShow;//没有补贴信息指示图

	/*变量*/
	public static final String KEY_ORDER_STATUS = "orderStatus";
	/**
	 * The last page that loaded with status 0. Failed loads leave it unchanged, so a failed
	 * load-more from page 2 asks for page 3 again next time.
	 */
	private int mCurrentPage = 0;//当前显示的页数
	/**
	 * The page of the latest request. Response handlers read this field, not their pageNum
	 * argument, so the most recent refresh or load-more decides replace versus append.
	 */
	private int mRequestPage = 1;//请求的页数
	private String userId;//用户id
	private String orderStatus;

	private static final String PAGE_SIZE = "10";
	public static final int REMOVE_CODE = 9;

	/**
	 * A pull always restarts at page 1, which makes the response replace the adapter contents.
	 */
	private PtrDefaultHandler handler = new PtrDefaultHandler() {
		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			mRequestPage = 1;
			getOrderInfoList(mRequestPage, orderStatus);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy, so the subscriber methods get events over the
		// fragment's whole lifetime.
		BusProvider.getInstance().register(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	private void initData() {
		// Uses mProgressActivity, so initView must already have run.
		mProgressActivity.showLoading();
		this.mRequestPage = 1;
		getOrderInfoList(mRequestPage, orderStatus);
	}

	@Override
	protected int createView() {
		return R.layout.fragment_order_listview;
	}

	@Override
	protected void initVar() {
		userId = SPreferenceUtils.getInstance().getUserId("");
		// getArguments() must be non-null. A missing key gives "", which matches neither status
		// checked in onOrderCancel.
		orderStatus = getArguments().getString(KEY_ORDER_STATUS, "");//初始化订单状态
	}

	@Override
	protected void initView() {
		imgShow = (ImageView) findViewById(R.id.img_no_subsidies);

		mProgressActivity = (ProgressActivity) findViewById(R.id.progress);

		mWaitPcfl = (PtrClassicFrameLayout) findViewById(R.id.pcfl);
		mWaitPcfl.setEnabledNextPtrAtOnce(true);

		mListView = (LoadMoreListView) mWaitPcfl.findViewById(R.id.lv_waitpay);

	}

	@Override
	protected void initController() {
		// The adapter starts with null data, which the first successful page fills through
		// notifyChanged.
		mWaitPayAdapter = new OrderListAdapter(mContext, null, orderStatus, null, null);
		mListView.setAdapter(mWaitPayAdapter);
		// Hands this fragment to the list as its Pagingable, so onLoadMoreItems asks for the next
		// page.
		mListView.setPagingableListener(this);
		mWaitPcfl.setPtrHandler(handler);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		BusProvider.getInstance().unregister(this);
	}

	@Subscribe
	public void onOrderCancel(OrderListInfo orderListInfo) {
		LogUtil.e(TAG, "Subscribe onOrderCancel");
		// Only lists showing status "1" or "8" reload on a cancel event. Other statuses ignore it.
		if ("1".equals(orderStatus) || "8".equals(orderStatus)) {
			refreshData();
		}
	}

	@Subscribe
	public void onUploadImageSuccess(String orderNo) {
		LogUtil.e(TAG, "Subscribe onUploadImageSuccess");
	}

	private void getOrderInfoList(int pageNum, final String orderStatus) {
		ResponseListener<Pagination<OrderListInfo>> orderInfoListener = new ResponseListener<Pagination<OrderListInfo>>() {

			@Override
			public void onResponse(ResultBean<Pagination<OrderListInfo>> result) {
				if (result.getStatusCode() == 0) {
					Pagination<OrderListInfo> pagination = result.getObject();
					List<OrderListInfo> list = pagination.getRecordList();

					mCurrentPage = mRequestPage;

					// Page 1 replaces the adapter data and ends the refresh animation. Any later
					// page is appended.
					if (mCurrentPage == 1) {
						// Both branches differ only in whether the no-data image is shown.
						if (ListUtils.isEmpty(list)) {//没有补贴信息
                            imgShow.setVisibility(View.VISIBLE);
                            mProgressActivity.showContent();

                            mWaitPcfl.refreshComplete();
                            mWaitPcfl.setLastUpdateTimeKey(URLUtilsV2.ORDER_LIST_NAME);
                            mWaitPayAdapter.notifyChanged(list);
                        } else {
                            imgShow.setVisibility(View.GONE);
                            mProgressActivity.showContent();

                            mWaitPcfl.refreshComplete();
                            mWaitPcfl.setLastUpdateTimeKey(URLUtilsV2.ORDER_LIST_NAME);
                            mWaitPayAdapter.notifyChanged(list);
                        }
					} else {
						mWaitPayAdapter.addMoreItems(list);
					}
					// Tells the list whether another page can be requested.
					mListView.onFinishLoading(pagination.isHasNextPage());

				} else if (result.getStatusCode() == -999) {

					//未登录

					ToastUtil.showShortToast(mContext, "还没登录");
					// Status -999 clears the login after the toast.
					AppUtils.logout(mContext);
				} else {
					// Other status codes: on page 1 the whole view shows the empty state, while a
					// failed later page only marks load-more as failed and keeps the rows already
					// shown.
					if (mRequestPage == 1) {
						mWaitPcfl.refreshComplete();
						mProgressActivity.showEmpty(mContext.getResources().getDrawable(R.mipmap.icon_data), null, "服务器繁忙");
					} else {
						mListView.onLoadFail();
					}
				}

			}

			@Override
			public void onErrorResponse(VolleyError error) {

				if (mRequestPage == 1) {
					mWaitPcfl.refreshComplete();
					// Retry calls initData, which shows loading again and restarts from page 1.
					mProgressActivity.showError(null, null, "获取数据失败", "重试",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									initData();
								}
							});

				} else {
					mListView.onLoadFail();
				}
			}
		};

		OrderInfoJson.sendOrderInfoListRequest(pageNum, userId, orderStatus, PAGE_SIZE, orderInfoListener);
	}

	@Override
	public void onLoadMoreItems() {
		// The next page comes from the last successful page, e.g. page 2 loaded gives a request
		// for page 3.
		mRequestPage = mCurrentPage + 1;
		getOrderInfoList(mRequestPage, orderStatus);
	}


	/**
	 * 滚动到顶部并自动刷新列表
	 */
	public void refreshData() {
		mListView.smoothScrollToPosition(0);
		// autoRefresh starts 100 ms after the scroll, and the refresh handler then reloads page 1.
		mWaitPcfl.postDelayed(new Runnable() {
			@Override
			public void run() {
				mWaitPcfl.autoRefresh(false);
			}
		}, 100);
	}

}
