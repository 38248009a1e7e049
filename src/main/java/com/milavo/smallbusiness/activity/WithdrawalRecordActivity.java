/*
 * Shows the signed-in member's withdrawal records as a paged list with pull-to-refresh and
 * load-more. Each page comes from a Volley request that carries the member id and page number. A
 * page 1 response replaces the list and a later page is appended. The shared fields mRequestPage
 * and mCurrentPage tie the refresh and load-more handlers to the response callbacks, so the page
 * in flight decides how each result or error is handled.
 */
package com.milavo.smallbusiness.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.WithdrawalRecordAdapter;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.dto.BankInfo;
import com.milavo.smallbusiness.network.CustomGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.ToastUtil;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.util.VolleySingleton;
import com.milavo.smallbusiness.view.ActionBarView;
import com.milavo.smallbusiness.view.LoadMoreListView;
import com.milavo.smallbusiness.view.LoadingLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WithdrawalRecordActivity extends BaseActivity implements View.OnClickListener, LoadMoreListView.Pagingable{
	
	private static final String TAG = WithdrawalRecordActivity.class.getSimpleName();
	
	private LoadMoreListView mListView;
	private PtrClassicFrameLayout mPcfl;
	
	private LoadingLayout mllLoad;
	
	private List<BankInfo> listInfo = new ArrayList<>();
	private WithdrawalRecordAdapter<BankInfo> mWithdrawalRecordAdapter;
	
	private static final String PAGE_SIZE = "10";
	/**
	 * The last page that loaded successfully. Only a status-0 response updates it, so a failed
	 * load-more asks for the same page number again.
	 */
	private int mCurrentPage = 0;
	/**
	 * The page of the request in flight. The callbacks read this field rather than their pageNum
	 * argument, so it must be set before each request is sent.
	 */
	private int mRequestPage = 1;
	private String memberId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawal_record_activity);
		initData();
	}
	
	@Override
	public void iniVar() {
		// Falls back to an empty string when no user id is stored, and that value is still sent as
		// memberId.
		memberId = SPreferenceUtils.getInstance().getUserId("");
	}
	
	@Override
	public void initView() {
		
		mPcfl = (PtrClassicFrameLayout) findViewById(R.id.pcfl);
		mPcfl.setEnabledNextPtrAtOnce(true);
		mListView = (LoadMoreListView)mPcfl.findViewById(R.id.lv_tixian);
		mllLoad = (LoadingLayout) findViewById(R.id.load_layout);
		
		//加载错误时的刷新
		if (!AppUtils.isNetworkAvailable(mContext)) {
			mllLoad.setOnLoadErrorListener(R.string.get_data_error_click_retry, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initData();
				}
			});
		}
	}

	@Override
	public void initControl() {
		
		ActionBarView actionBarView = getActionBarView();
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		actionBarView.setTitle(R.string.withdrawal_recoder);
		
		mWithdrawalRecordAdapter = new WithdrawalRecordAdapter<BankInfo>(this, listInfo);
		mListView.setAdapter(mWithdrawalRecordAdapter);
		mListView.setPagingableListener(this);
		
		mPcfl.setPtrHandler(ptrDefaultHandler);
	}
	
	@Override
	public void onClick(View view) {
		
		if(view.getId() == R.id.left_btn){
			finish();
		}
	}
	
	private void initData(){
		mRequestPage = 1;
		getWithdrawalInfoList(mRequestPage);
	}

	private void getWithdrawalInfoList(int pageNum) {
		
		ResponseListener<Pagination<BankInfo>> recommendInfoListener = new ResponseListener<Pagination<BankInfo>>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				//数据获取错误
				LogUtil.e(TAG, error.toString());
				// A failed page 1 came from a refresh, so the refresh header is closed and a toast
				// is always shown. A failed later page only marks the list as failed and shows a
				// toast just for a missing connection.
				if (mRequestPage == 1) {
					mPcfl.refreshComplete();
					if(error instanceof NoConnectionError){
						ToastUtil.showShortToast(mContext, "网络不给力");
					}else{
						Toast.makeText(mContext, R.string.get_data_error_message, Toast.LENGTH_SHORT).show();
					}
				} else {
					mListView.onLoadFail();
					if(error instanceof NoConnectionError){
						ToastUtil.showShortToast(mContext, "网络不给力");
					}
				}
			}

			@Override
			public void onResponse(ResultBean<Pagination<BankInfo>> resultBean) {
				if (resultBean.getStatusCode() == 0) {
					Pagination<BankInfo> pagination = resultBean.getObject();
					List<BankInfo> list = pagination.getRecordList();
					// Committing the page here makes the next load-more ask for this page plus
					// one, for example page 3 after page 2 has loaded.
					mCurrentPage = mRequestPage;

					if (mCurrentPage == 1) {
						mPcfl.refreshComplete();
						mWithdrawalRecordAdapter.notifyChanged(list);
					} else {
						mWithdrawalRecordAdapter.addMoreItems(list);
					}
					
					mListView.onFinishLoading(pagination.isHasNextPage());
				} else {
					//接口错误
					LogUtil.e(TAG, resultBean.getMsg());
					// A non-zero status code is handled like a network error, except that no toast
					// is shown for later pages.
					if (mRequestPage == 1) {
						mPcfl.refreshComplete();
						Toast.makeText(mContext, R.string.get_data_error_message, Toast.LENGTH_SHORT).show();
					} else {
						mListView.onLoadFail();
					}
				}
			}
		};
		
		sendBankdInfoRequest(pageNum, recommendInfoListener);
	}

	private void sendBankdInfoRequest(int pageNum, ResponseListener<Pagination<BankInfo>> recommendInfoListener) {
		HashMap<String, String> param = new HashMap<>();
		param.put("memberId", memberId);
		param.put("pageNum", String.valueOf(pageNum));
		
		CustomGsonRequest<Pagination<BankInfo>> request_RInfo = new CustomGsonRequest<Pagination<BankInfo>>(
				URLUtilsV2.CASHRQUEST_ID_NAME, param, recommendInfoListener) {

			@Override
			protected TypeToken<ResultBean<Pagination<BankInfo>>> getTypeToken() {
				// The anonymous TypeToken subclass keeps the full generic type, so Gson can parse
				// the nested ResultBean, Pagination and BankInfo types.
				return new TypeToken<ResultBean<Pagination<BankInfo>>>() {// The
																			// returned
																			// result
																			// type
				};
			}
		};

		request_RInfo.setTag(TAG);
		VolleySingleton.getInstance().addToRequestQueue(request_RInfo);
	}


	@Override
	public void onLoadMoreItems() {
		// Asks for the page after the last successful one, not the page after the last one
		// requested.
		mRequestPage = mCurrentPage + 1;
		getWithdrawalInfoList(mRequestPage);
	}


	private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {

		@Override
		public void onRefreshBegin(final PtrFrameLayout frame) {
			// The refresh header is closed at once and page 1 is reloaded. The response callbacks
			// close it again when page 1 returns.
			mPcfl.refreshComplete();
			mRequestPage = 1;
			getWithdrawalInfoList(mRequestPage);
		}
	};
	
	protected void setupViews(final PtrClassicFrameLayout ptrFrame) {
			
		// Posts an auto refresh of the given frame to run 150 ms later instead of running it at
		// once.
		ptrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptrFrame.autoRefresh(true);
			}
		}, 150);
	}
}
