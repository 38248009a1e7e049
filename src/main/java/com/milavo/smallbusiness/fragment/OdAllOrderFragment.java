/*
 * Shows the stored user's orders in a pull-to-refresh list paged ten at a time. A pull-down or a
 * tap on the load-error retry goes through initData, which asks for page 1. Reaching the list end
 * goes through onLoadMoreItems, which asks for the page after the last one shown. The listener
 * built in getOrderInfoList replaces the adapter rows for page 1 and appends later pages.
 * mMerchantPage holds the page in flight and mCurrentPage the last page that arrived. Orders
 * posted on the event bus between onCreate and onDestroy are removed from the adapter without a
 * new request.
 */
package com.milavo.smallbusiness.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.OrderListAdapter;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.dto.OrderListInfo;
import com.milavo.smallbusiness.network.CustomGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.OrderInfoJson;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.util.VolleySingleton;
import com.milavo.smallbusiness.view.LoadMoreListView;
import com.milavo.smallbusiness.view.LoadingLayout;
import com.squareup.otto.Subscribe;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;
import java.util.List;

/**
 * 订单中心
 */
@Deprecated
public class OdAllOrderFragment extends BaseFragment implements LoadMoreListView.Pagingable {
    private static final String TAG = OdAllOrderFragment.class.getSimpleName();


    private PtrClassicFrameLayout mWaitPcfl;

    private LoadMoreListView mListView;//订单列表


    private OrderListAdapter mWaitPayAdapter;//订单列表的adaoter


    private LoadingLayout mllLoad;


    /**
     * Starts at 0, so a load-more before any success asks for page 1. It moves only when a
     * status-0 reply arrives, so a page that failed is asked for again on the next load-more.
     */
    private int mCurrentPage = 0;//当前显示的页数
    /**
     * The callbacks read this to tell a first-page reply (refresh header, toast) from a later page
     * (list footer), because mCurrentPage is not updated on failure.
     */
    private int mMerchantPage = 1;//请求下一页的页面

    private String userId;//用户id

    private ProgressBar mProgressBar;

    private static final String PAGE_SIZE = "10";


    private PtrDefaultHandler handler = new PtrDefaultHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            initData();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onOrderCancel receives events only
        // while the fragment exists.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Adds nothing to the superclass call, so no order request starts here; the first load
        // waits for a pull-down or the load-error retry.
        super.onActivityCreated(savedInstanceState);
    }

    private void initData() {
        // Resetting mMerchantPage before sending makes the listener treat the reply as page 1,
        // even if a later page was requested before.
        int pageNum = 1;
        mMerchantPage = pageNum;
        getOrderInfoList(pageNum);
    }


    @Override
    protected int createView() {
        return R.layout.fragment_order_listview;
    }

    @Override
    protected void initVar() {
        userId = SPreferenceUtils.getInstance().getUserId("");
    }

    @Override
    protected void initView() {
        mWaitPcfl = (PtrClassicFrameLayout) findViewById(R.id.pcfl);
        mWaitPcfl.setEnabledNextPtrAtOnce(true);

        mListView = (LoadMoreListView) mWaitPcfl.findViewById(R.id.lv_waitpay);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mllLoad = (LoadingLayout) findViewById(R.id.load_layout);
        mllLoad.setOnLoadErrorListener(R.string.get_data_error_click_retry, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initData();
            }
        });
    }

    @Override
    protected void initController() {
        // Starts with no rows and an empty status; rows arrive through notifyChanged or
        // addMoreItems.
        mWaitPayAdapter = new OrderListAdapter(mContext, null, "", null, null);
        mListView.setAdapter(mWaitPayAdapter);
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
        // Drops the cancelled order from the shown rows in place. No page is requested again, so
        // mCurrentPage keeps its value.
        mWaitPayAdapter.removeItem(orderListInfo);

    }

    private void getOrderInfoList(int pageNum) {
        ResponseListener<Pagination<OrderListInfo>> orderInfoListener = new ResponseListener<Pagination<OrderListInfo>>() {

            @Override
            public void onResponse(ResultBean<Pagination<OrderListInfo>> result) {
                if (result.getStatusCode() == 0) {
                    Pagination<OrderListInfo> pagination = result.getObject();
                    List<OrderListInfo> list = pagination.getRecordList();

                    mCurrentPage = mMerchantPage;

                    if (mProgressBar.isShown()) {
                        mProgressBar.setVisibility(View.GONE);
                    }

                    if (mCurrentPage == 1) {
                        mWaitPcfl.refreshComplete();
                        mWaitPcfl.setLastUpdateTimeKey(URLUtilsV2.ORDER_LIST_NAME);
                        mWaitPayAdapter.notifyChanged(list);
                    } else {
                        mWaitPayAdapter.addMoreItems(list);
                    }

                    // Lets the footer stop offering more rows once the server reports no next
                    // page.
                    mListView.onFinishLoading(pagination.isHasNextPage());

                } else {
                    // On a non-zero status, the requested page decides the cue: page 1 ends the
                    // pull-down and shows a long toast, and later pages mark the footer as failed.
                    if (mMerchantPage == 1) {
                        mWaitPcfl.refreshComplete();
                        Toast.makeText(mContext, R.string.get_data_error_message, Toast.LENGTH_LONG)
                                .show();
                    } else {

                        mListView.onLoadFail();
                    }
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, error.toString());

                if (mMerchantPage == 1) {

                    if (mProgressBar.isShown()) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    mWaitPcfl.refreshComplete();
                    Toast.makeText(mContext, R.string.get_data_error_message, Toast.LENGTH_LONG)
                            .show();
                } else {
                    mListView.onLoadFail();
                }
            }
        };

        // Sends an empty string as the third argument, and calls the static OrderInfoJson method
        // rather than the instance method below.
        OrderInfoJson.sendOrderInfoListRequest(pageNum, userId, "", PAGE_SIZE, orderInfoListener);
    }

    /**
     * 请求订单列表
     */
    public void sendOrderInfoListRequest(int pageNum, String userId, String isBuyer, String PAGE_SIZE, ResponseListener<Pagination<OrderListInfo>> orderInfoListener) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("memberId", userId);
        param.put("isBuyer", isBuyer);
        param.put("pageNum", String.valueOf(pageNum));
        param.put("pageSize", PAGE_SIZE);
        CustomGsonRequest<Pagination<OrderListInfo>> request_orderinfo = new CustomGsonRequest<Pagination<OrderListInfo>>(
                URLUtilsV2.ORDER_LIST_NAME, param, orderInfoListener) {
            // The anonymous TypeToken subclass keeps the full generic type, which Gson needs to
            // parse ResultBean<Pagination<OrderListInfo>> despite type erasure.
            @Override
            protected TypeToken<ResultBean<Pagination<OrderListInfo>>> getTypeToken() {
                return new TypeToken<ResultBean<Pagination<OrderListInfo>>>() {
                };
            }

        };
        VolleySingleton.getInstance().addToRequestQueue(request_orderinfo);
    }

    @Override
    public void onLoadMoreItems() {

        // Example: after pages 1 and 2 have loaded, mCurrentPage is 2, so this asks for page 3; if
        // page 3 fails, the next load-more asks for 3 again.
        mMerchantPage = mCurrentPage + 1;

        getOrderInfoList(mMerchantPage);

    }


}
