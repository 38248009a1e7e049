/*
 * Shows the signed-in member's transaction records as an expandable list. It requests the records
 * over the shared Volley queue, keyed by the stored user id, and lets querylistener fill the list
 * and switch the LoadingLayout between loading, finished and error states. Every group is expanded
 * and group clicks are consumed, so the list stays fully open. A scroll listener decides when the
 * floating imageButton appears, and tapping that button scrolls back to the top.
 */
package com.milavo.smallbusiness.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.ExpandableListviewAdapter;
import com.milavo.smallbusiness.dto.TranRecords;
import com.milavo.smallbusiness.network.CustomGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.ScreenUtils;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.util.VolleySingleton;
import com.milavo.smallbusiness.view.ActionBarView;
import com.milavo.smallbusiness.view.LoadingLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* @description 交易流水管理
 */
public class TransactionRecordsActivity extends BaseActivity implements View.OnClickListener {

	/**日志输出标志*/
	private static final String TAG = "TransactionRecordsActivity";
	/**
	 * Sent unchanged as the "count" request parameter on every call.
	 */
	private static final String COUNT = "1";
	
	private String memberId;
	private ExpandableListviewAdapter adapter;
	private LoadingLayout mllLoad;
	private ExpandableListView mListView;
	private ImageView imgBtn;
	private ImageView isShowImg;
	/**
	 * True only while the finger is dragging the list, so onScroll reacts to touch scrolls and not
	 * to flings or programmatic scrolls.
	 */
	private boolean scrollFlag = false;
	/**
	 * First visible position seen at the last direction change, compared in onScroll to tell
	 * whether the user is moving down or up.
	 */
	private int lastVisibleItemPosition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction_records_activity);
		// getTransationRecords dereferences mllLoad and memberId, so iniVar and initView must
		// already have run when this line executes.
		initData();
	}
	@Override
	public void iniVar() {
		memberId = SPreferenceUtils.getInstance().getUserId("");
	}

	@Override
	public void initView() {
		isShowImg = (ImageView) findViewById(R.id.img_no_show);
		mListView = (ExpandableListView) findViewById(R.id.down_listvew);
		mllLoad = (LoadingLayout)findViewById(R.id.load_layout);
		imgBtn = (ImageView)findViewById(R.id.imageButton);
		// The retry listener is only attached when the network is down at view setup; retrying
		// re-issues the same request through initData.
		if (!AppUtils.isNetworkAvailable(mContext)) {
			mllLoad.setOnLoadErrorListener(R.string.get_data_error_click_retry,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							initData();
						}
					});
		}
		imgBtn.setOnClickListener(this);
		mListView.setOnScrollListener(new MyScroll());
	}

	@Override
	public void initControl() {
		ActionBarView actionBarView = getActionBarView();
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		actionBarView.setTitle(R.string.transaction_records);
		// Removes the default expand/collapse arrow, since groups are never collapsed here.
		mListView.setGroupIndicator(null);
	}

	@Override
	public void onClick(View paramView) {
		if (paramView.getId() == R.id.left_btn) {
			finish();
		}else if (paramView.getId() == R.id.imageButton) {
			// Position 0 is the first row, so the button acts as "back to top".
			setListViewPos(0);
		}
	}
	
	public void initData() {
			getTransationRecords();
	}
	/**
	 * 交易记录列表
	 */
	public void getTransationRecords(){
		// Switches to the loading state before queueing, and querylistener always moves it to
		// finished or error.
		mllLoad.setState(LoadingLayout.LOADING);
		Map<String, String> param = new HashMap<String, String>();
		param.put("memberId", memberId);
		param.put("count", COUNT);
		CustomGsonRequest<List<TranRecords>> updateNameRequest = new CustomGsonRequest<List<TranRecords>>(
				URLUtilsV2.TRANSATION_RECORES_NAME, param,
				querylistener) {
			@Override
			protected TypeToken<ResultBean<List<TranRecords>>> getTypeToken() {
				return new TypeToken<ResultBean<List<TranRecords>>>() {};
			}
		};
		// The tag lets requests from this screen be identified in the shared queue.
		updateNameRequest.setTag(TAG);
		VolleySingleton.getInstance().addToRequestQueue(updateNameRequest);
	}
	
	/**
	 * 交易流水记录
	 */
	public ResponseListener<List<TranRecords>> querylistener = new ResponseListener<List<TranRecords>>() {
		
		@Override
		public void onResponse(ResultBean<List<TranRecords>> result) {
			// A status code of 0 means success; any other code logs the server message and shows
			// the error state.
			if (result.getStatusCode() == 0) {
				List<TranRecords> listInfo =result.getObject();
				if(ListUtils.isEmpty(listInfo)){
					isShowImg.setVisibility(View.VISIBLE);
					mllLoad.setState(LoadingLayout.LOAD_FINISH); 
				}else {
					isShowImg.setVisibility(View.GONE);
					adapter = new ExpandableListviewAdapter(mContext, listInfo);
					mListView.setAdapter(adapter);
					mllLoad.setState(LoadingLayout.LOAD_FINISH); 
					// Expands each group so all records are visible without tapping, e.g. three
					// groups lead to expandGroup(0), (1) and (2).
					for (int i = 0; i < adapter.getGroupCount(); i++) {
						mListView.expandGroup(i);
					}
					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView,View view, int position, long id) {
						}
					});
					// 分组始终展开，屏蔽分组点击
					mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
						@Override
						public boolean onGroupClick(ExpandableListView parent,View v, int groupPosition, long id) {
							// Returning true consumes the click, so the list never collapses a
							// group.
							return true;
						}
					});
				}
			}else {
				LogUtil.e(TAG, result.getMsg());
				mllLoad.setState(LoadingLayout.LOAD_ERROR); 
			}
		}
		@Override
		public void onErrorResponse(VolleyError error) {
			LogUtil.d(TAG, error.toString());
			dismissDialog();
			mllLoad.setState(LoadingLayout.LOAD_ERROR);
			showToast("获取交易记录失败");
		}
	};
	/** 设置listviw滚动到指定位置 */
	private void setListViewPos(int pos) {
		// Smooth scrolling is used where the API level is at least 8; older devices jump straight
		// to the row.
		if (Build.VERSION.SDK_INT >= 8) {
			mListView.smoothScrollToPosition(pos);
		} else {
			mListView.setSelection(pos);
		}
	}
	/** 暂无交易记录 */
	public void noRecord(){
		TextView mTv = new TextView(mContext);
		mTv.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		mTv.setGravity(17); // android:gravity="center"
		mTv.setText("暂无交易记录");
		mTv.setVisibility(View.GONE);
		((ViewGroup) mListView.getParent()).addView(mTv);
		mListView.setEmptyView(mTv);
	}
	/**
	 * 实现滚动监听器
	 */
	public class MyScroll implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				scrollFlag = false;
				// When both checks match (a list that fits on one screen), the second one runs
				// last and hides the button.
				if (mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
					imgBtn.setVisibility(View.VISIBLE);
				}
				if (mListView.getFirstVisiblePosition() == 0) {
					imgBtn.setVisibility(View.GONE);
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				scrollFlag = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				scrollFlag = false;
				break;
			}
		}
		@Override
		public void onScroll(AbsListView paramAbsListView, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
			if (scrollFlag) {
				int mScreenHeight = ScreenUtils.getScreenViewBottomHeight(mListView);
				// When the list's bottom edge is above the screen height, the direction logic is
				// skipped and the button keeps its state.
				if (mScreenHeight < ScreenUtils.getScreenHeight(mContext)) {
				} else {
					// Scrolling down (e.g. from first visible 2 to 3) shows the button and stores
					// 3, while scrolling up hides it; an unchanged position returns early and
					// keeps the stored value.
					if (firstVisibleItem > lastVisibleItemPosition) {
						imgBtn.setVisibility(View.VISIBLE);
					} else if (firstVisibleItem < lastVisibleItemPosition) {
						imgBtn.setVisibility(View.GONE);
					} else {
						return;
					}
					lastVisibleItemPosition = firstVisibleItem;
				}
			}
		}
	}
}
