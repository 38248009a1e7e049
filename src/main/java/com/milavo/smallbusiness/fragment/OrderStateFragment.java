/*
 * Shows one tab of the signed-in user's orders, filtered by the orderStatus argument, with
 * pull-to-refresh, paging, multi-select of payable orders, a combined prepay total, payment
 * through a web page, and order cancellation. init checks login and calls initData for page one.
 * Pull gestures and bus events go through refreshData and the pull handler to onRefresh, and
 * reaching the list end calls onLoadMoreItems, which appends a page. All three loads share
 * mOrderList, mCurrentPage, mRequestPage and totalPrice. The fragment joins the event bus in
 * onCreate and leaves it in onDestroy, where tagged requests are cancelled.
 */
package com.milavo.smallbusiness.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.activity.LoginActivity;
import com.milavo.smallbusiness.activity.OrderDetailsActivity;
import com.milavo.smallbusiness.activity.OtherWebViewActivity;
import com.milavo.smallbusiness.adapter.OrderListAdapter2;
import com.milavo.smallbusiness.api.ApiOrderImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.OrderParam;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.dialog.MessageDialog;
import com.milavo.smallbusiness.dto.OrderItemProduct;
import com.milavo.smallbusiness.dto.OrderListInfo;
import com.milavo.smallbusiness.network.MapGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.Event;
import com.milavo.smallbusiness.util.GsonUtil;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.LoginManager;
import com.milavo.smallbusiness.util.MathUtil;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.SweetDialogUtil;
import com.milavo.smallbusiness.util.ToastUtil;
import com.milavo.smallbusiness.util.UIUtils;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.util.VolleySingleton;
import com.milavo.smallbusiness.view.LoadMoreListView;
import com.milavo.smallbusiness.view.LoadingLayout;
import com.milavo.smallbusiness.view.SuperDialog;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the list's paging listener, as the adapter's selection callback (changeOrderMsg) and as
 * its receipt callback (receiptGoodMet), so the adapter can report back into this fragment.
 */
public class OrderStateFragment extends BaseLazyFragment implements LoadMoreListView.Pagingable,OrderListAdapter2.SelectOrderI,OrderListAdapter2.SureReceiptGood {

	private static final String TAG = OrderStateFragment.class.getSimpleName();
	public static final String KEY_ORDER_STATUS = "orderStatus";
	private LoadingLayout load_layout;
	/**
	 * Holds the orders shown in the list. initData and onRefresh replace the reference, while
	 * onLoadMoreItems appends to it, so the adapter is re-notified with the current reference
	 * after each change.
	 */
	public List<OrderListInfo> mOrderList = new ArrayList<OrderListInfo>();
	private OrderListAdapter2 mAdapter;
	private LoadMoreListView mListView;
	private String		userId = "";
	private String		info = "";
	public static final String REFRESH_ORDER = "refresh_order";
	private String orderNo = null;
	/**
	 * Last page that loaded with records. It is only advanced on a non-empty success, so a failed
	 * or empty load leaves it unchanged.
	 */
	private int mCurrentPage = 0;
	/**
	 * Page number of the request in flight: set to 1 by initData and onRefresh, and to
	 * mCurrentPage + 1 by onLoadMoreItems.
	 */
	private int mRequestPage = 1;
	private String orderStatus = "";
	private ImageView imgShow;
	private PtrClassicFrameLayout mWaitPcfl;
	private ApiOrderImpl apiOrder;
	private View viewLogin;
	private LinearLayout llOrder;
	private TextView tvGoLogin,orderEmptyText;
	private CheckBox allSelectCB=null;
	private TextView tv_total=null;
	/**
	 * Running sum of selected orders' prepay amounts. setTotalPriceMet only adds to it, so it must
	 * be zeroed before a recount.
	 */
	private double totalPrice = 0;//总价格，默认是0
	private static final int TOTAL_DEFAULT = 1;//默认是1，选中是lv的选中
	private static final int TOTAL_SINGLE = 2;//2是每个单独点击的
	/**
	 * Chooses how payMet filters its list: TOTAL_DEFAULT keeps only orders that are both selected
	 * and shown as selectable, while TOTAL_SINGLE pays every order passed in.
	 */
	private int total_type = TOTAL_DEFAULT;//默认是1
	private boolean  statusFinish = false;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = SPreferenceUtils.getInstance().getUserId("");
		// getArguments() must be non-null here, so the fragment has to be created with an
		// arguments Bundle; a missing status key falls back to "".
		orderStatus = getArguments().getString(KEY_ORDER_STATUS,"");
		statusFinish = getArguments().getBoolean("statusFinish",false);
		LogUtil.d(TAG, "订单状态是"+orderStatus);
		// Registered here and unregistered in onDestroy, so the @Subscribe methods below receive
		// events for the whole created lifetime.
		BusProvider.getInstance().register(this);
		apiOrder = new ApiOrderImpl();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void onFirstUserVisible() {
		// The first order request happens here, when the tab first becomes visible, not at
		// creation.
		init();
	}

	@Override
	protected void onUserVisible() {
	}

	@Override
	protected void onUserInvisible() {

	}
	@Override
	protected View getLoadingTargetView() {
		return null;
	}
	@Override
	protected void initViewsAndEvents() {
		viewLogin = findViewById(R.id.include_order);
		llOrder = (LinearLayout) findViewById(R.id.ll_content_order);
		tvGoLogin = (TextView) findViewById(R.id.load_not_login_retry_tv1);
		imgShow = (ImageView) findViewById(R.id.img_no_subsidies);
		orderEmptyText = (TextView) findViewById(R.id.order_empty_text);
		mWaitPcfl = (PtrClassicFrameLayout) findViewById(R.id.pcfl);
		mWaitPcfl.setEnabledNextPtrAtOnce(true);
		mListView = (LoadMoreListView) mWaitPcfl.findViewById(R.id.lv_waitpay);
		
		/**
		 * Loading
		 */

		load_layout = (LoadingLayout)findViewById(R.id.load_layout);
		// Tapping the loading layout's error state reloads page one from scratch.
		load_layout.setOnLoadErrorListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				initData();
			}
		});
		tv_total = (TextView) findViewById(R.id.tv_total);
		// The adapter starts with no data. It receives mOrderList through notifyChanged once a
		// load succeeds.
		mAdapter = new OrderListAdapter2(mContext, null, orderStatus,mOrderCancelClickListener,mOrderPayClickListener,this,this,mOrderPayClickListener1);
		allSelectCB = (CheckBox) findViewById(R.id.id_cb_select_all);
		//全选
		allSelectCB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: with three orders where only the second has distribute mode "1", status
				// "1" and a non-empty NST order number, checking the box marks all three as
				// showing a checkbox but selects only the second. Unchecking clears only that
				// eligible one.
				if (mOrderList!=null){
					boolean isChecked = allSelectCB.isChecked();
					for (int i = 0; i < mOrderList.size(); i++) {
						//配送方式为1、待付款且有NST订单号的订单才可勾选
						boolean  isSelect = TextUtils.equals("1",mOrderList.get(i).getDistributeMode()) && TextUtils.equals(mOrderList.get(i).getOrderStatus(),"1") && !TextUtils.isEmpty(mOrderList.get(i).getNstOrderNo());
						mOrderList.get(i).setSelectedShow(true);
						if (isSelect){
							mOrderList.get(i).setSelected(isChecked);
						}
					}
					mAdapter.notifyChanged(mOrderList);
					// Zeroed first because setTotalPriceMet adds onto the current value.
					totalPrice=0;
					setTotalPriceMet();
				}
			}
		});
		//总结算
		findViewById(R.id.fragment_order_bottom_total_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Paying from the bottom bar uses the default mode, so payMet sends only the
				// checked orders.
				total_type=TOTAL_DEFAULT;
				payMet(mOrderList,totalPrice);
			}
		});
		//只有待付款的时候在底部显示全选的按钮
		if (!TextUtils.equals("1",orderStatus)){
			findViewById(R.id.fragment_order_bottom_container_ll).setVisibility(View.GONE);
		}
		mListView.setAdapter(mAdapter);
		mListView.setPagingableListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MobclickAgent.onEvent(mContext,"order_list");
				Object object = parent.getAdapter().getItem(position);

				// The order number is recorded only for OrderItemProduct items; for any other
				// item, orderNo keeps its previous value.
				if (object instanceof OrderItemProduct) {
					orderNo = ((OrderItemProduct) object).getOrderNo();
				}
			}
		});
		mWaitPcfl.setPtrHandler(handler);

		viewLogin.setVisibility(View.GONE);
		tvGoLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});

	}
	private OrderListAdapter2.OrderCancelClickListener mOrderCancelClickListener = new OrderListAdapter2.OrderCancelClickListener() {
		
		@Override
		public void myOnClick(OrderListInfo info, View v) {
			// Asks for confirmation first; the cancel request is sent only from the dialog's
			// confirm button.
			comfirmCancelOrder(info.getOrderNo());
		}
	};
	private OrderListAdapter2.OrderPayClickListener mOrderPayClickListener = new OrderListAdapter2.OrderPayClickListener() {

		@Override
		public void myOnClick(int position, View v) {
			total_type = TOTAL_SINGLE;
			List<OrderListInfo> mOrderListResultTemp = new ArrayList<>();
			//金额为空是没有设置预付款
			double totalPriceNew = !TextUtils.isEmpty(mOrderList.get(position).getPrepayAmt()) ? Double.parseDouble(mOrderList.get(position).getPrepayAmt()) : 0;
			mOrderListResultTemp.add(mOrderList.get(position));
			// In TOTAL_SINGLE mode payMet skips the selection check, so this order is paid even if
			// its checkbox is not ticked.
			payMet(mOrderListResultTemp,totalPriceNew);
		}
	};


	private OrderListAdapter2.OrderPayClickListener mOrderPayClickListener1 = new OrderListAdapter2.OrderPayClickListener() {

		@Override
		public void myOnClick(int position, final View v) {
			String string = UIUtils.getString(R.string.order_pay_title);
			// Confirming this dialog only dismisses it and reloads page one; no payment request is
			// sent from this listener.
			final MessageDialog logoutDialog = new MessageDialog(mContext, "", string);
			logoutDialog.setButtonListener(new SuperDialog.ButtonListener() {

				@Override
				public void OnPositiveButtonClickListener(String data) {
					logoutDialog.dismiss();
					onRefresh();
				}

			});
			logoutDialog.show();
		}
	};

	private PtrDefaultHandler handler = new PtrDefaultHandler() {
		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			// Every pull-to-refresh, including the one started by refreshData through autoRefresh,
			// ends up in onRefresh.
			onRefresh();
		}
	};

	private void payMet(List<OrderListInfo> mOrderListResult, double total_price) {
		List<OrderParam> orderParamList = new ArrayList<>();
		//没有数据不能操作
		if (mOrderListResult == null ||mOrderListResult.size() == 0){
			ToastUtil.showShortToast(mContext,"请先选择订单后操作");
			return;
		}
		for (int i = 0; i < mOrderListResult.size(); i++) {
			OrderListInfo  orderListInfo = mOrderListResult.get(i);
			//全部的时候要判断一下是不是选中了，选中了才行
			if (total_type == TOTAL_DEFAULT &&  !(orderListInfo.isSelected() && orderListInfo.isSelectedShow())){
				continue;
			}
			OrderParam orderParam = new OrderParam();
			orderParam.setOrderNo(orderListInfo.getOrderNo());
			orderParam.setOrderTime(orderListInfo.getCreateTime());
			// The payer is always the user id stored in preferences, not a value from the order.
			orderParam.setPayerUserId(SPreferenceUtils.getInstance().getUserId(""));
			orderParam.setPayeeUserId(orderListInfo.getSellMemberId());
			orderParam.setLogisticsUserId(orderListInfo.getCompanyId());
			orderParam.setTotalAmt(orderListInfo.getOrderAmount() + "");
			orderParam.setPayAmt(orderListInfo.getPrepayAmt());
			orderParamList.add(orderParam);
		}

		// Reached in default mode when nothing is checked: the list was non-empty but every order
		// was filtered out.
		if (orderParamList.size() == 0){
			ToastUtil.showShortToast(mContext,"请先选择订单后操作");
			return;
		}
		// All chosen orders go as a single JSON array in the "orderInfos" form field, so one
		// request covers a multi-order payment.
		String outStr = GsonUtil.convertToString(orderParamList);
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderInfos",  outStr);
		ResponseListener<Object> listener = new ResponseListener<Object>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast("请求异常");
				return;
			}

			@Override
			public void onResponse(ResultBean<Object> response) {

				if (response.isSuccess()) {
					// On success the server's URL is opened in a web view without a close button;
					// on failure the server message is shown.
					Intent intent = OtherWebViewActivity.newIntent(mContext,response.getUrl(),true,"");
					intent.putExtra("showClose",false);
					startActivity(intent);
				} else {
					showToast(response.getMsg());
				}
			}
		};

		MapGsonRequest<Object> request = new MapGsonRequest<Object>(URLUtilsV2.URL_V28.GET_PAY_ORDER_URL, params,
				listener) {
			@Override
			protected TypeToken<ResultBean<Object>> getTypeToken() {
				TypeToken<ResultBean<Object>> typeToken = new TypeToken<ResultBean<Object>>() {
				};
				return typeToken;
			}
		};
		// Tagged with TAG, the same tag given to the apiOrder calls and to apiOrder.cancelRequest
		// in onDestroy.
		request.setTag(TAG);
		VolleySingleton.getInstance().addToRequestQueue(request);
	}

	//计算出全部的钱
	private void setTotalPriceMet() {
		for (int i = 0; i < mOrderList.size(); i++) {
			OrderListInfo  orderListInfo = mOrderList.get(i);
			//选中之后才计算总价格
			if(orderListInfo.isSelected()){
				totalPrice +=!TextUtils.isEmpty(orderListInfo.getPrepayAmt()) ? Double.parseDouble(orderListInfo.getPrepayAmt()) : 0;
			}
		}
		//设置价格
		tv_total.setText(UIUtils.getString(R.string.total_price_p,  MathUtil.subBig(totalPrice, 0.0)+""));
	}

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.fragment_order_listview;
	}

	/**
	 * Full reload of page one. It shows the loading state and hides the pull frame until the
	 * response arrives, unlike onRefresh, which keeps the list on screen.
	 */
	private void initData() {
		load_layout.setState(LoadingLayout.LOADING);
		mWaitPcfl.setVisibility(View.GONE);
		mRequestPage = 1;
		ResponseListener<Pagination<OrderListInfo>> listener = new SimpleResponseListener<Pagination<OrderListInfo>>() {

			@Override
			public void onSuccess(Pagination<OrderListInfo> page) {
				if (page != null && !ListUtils.isEmpty(page.getRecordList())) {
					// Only a page with records advances mCurrentPage, which is what
					// onLoadMoreItems builds its next page number on.
					mCurrentPage = mRequestPage;
					imgShow.setVisibility(View.GONE);
					orderEmptyText.setVisibility(View.GONE);
					mWaitPcfl.refreshComplete();
					mWaitPcfl.setVisibility(View.VISIBLE);
					load_layout.setState(LoadingLayout.LOAD_FINISH);
					mWaitPcfl.setLastUpdateTimeKey(URLUtilsV2.URL_V28.ORDER_LIST_API);
					// true tells the list that more pages may follow; the empty branch passes
					// false, false so no further load-more is started.
					mListView.onFinishLoading(true);
					mOrderList = page.getRecordList();
					Log.e("OrderState ", "mOrderList 是" + mOrderList);
					mAdapter.notifyChanged(mOrderList);
				} else {
					// An empty result swaps in a new empty list rather than clearing the old one,
					// and the adapter is notified with null.
					mOrderList = new ArrayList<OrderListInfo>();
					imgShow.setVisibility(View.VISIBLE);
					orderEmptyText.setVisibility(View.VISIBLE);
					mWaitPcfl.setVisibility(View.VISIBLE);
					load_layout.setState(LoadingLayout.LOAD_FINISH);
					mWaitPcfl.setLastUpdateTimeKey(URLUtilsV2.URL_V28.ORDER_LIST_API);
					mAdapter.notifyChanged(null);
					mListView.onFinishLoading(false, false);
				}
			}

			@Override
			public void onError(ResultBean msg) {
				imgShow.setVisibility(View.GONE);
				orderEmptyText.setVisibility(View.GONE);
				showToast(msg.getMsg());
				load_layout.setState(LoadingLayout.LOAD_ERROR);
				// If orders are already on screen, the error layout is hidden and only a toast
				// appears. Otherwise the error layout stays visible and the message is kept in
				// info so errorType can attach a retry action.
				if (mOrderList != null && mOrderList.size() > 0) {
					load_layout.setVisibility(View.GONE);
					showToast(msg.getMsg());
				} else {
					load_layout.setVisibility(View.VISIBLE);
					info = msg.getMsg();
				}
				errorType();
			}
		};
		apiOrder.getOrderInfo(mRequestPage, userId, orderStatus, listener, TAG);
		// This runs right after the request is queued, before the response arrives, so it counts
		// the orders currently in mOrderList.
		setTotalPriceMet();

	}

	private void init() {
		// When not logged in, the order content is hidden and the login prompt is shown, and no
		// request is made.
		if (LoginManager.isLoginValid()) {
			viewLogin.setVisibility(View.GONE);
			llOrder.setVisibility(View.VISIBLE);
			initData();
			Log.e(TAG, "init");
		} else {
			viewLogin.setVisibility(View.VISIBLE);
			imgShow.setVisibility(View.GONE);
			orderEmptyText.setVisibility(View.GONE);
			llOrder.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page names are recorded only for statuses "1", "3" and "8"; onPause ends the same names,
		// so each start has a matching end.
		if ("1".equals(orderStatus)) {
			MobclickAgent.onPageStart("待付款");
		} else if ("3".equals(orderStatus)) {
			MobclickAgent.onPageStart("已付款");
		} else if ("8".equals(orderStatus)) {
			MobclickAgent.onPageStart("已关闭");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if ("1".equals(orderStatus)) {
			MobclickAgent.onPageEnd("待付款");
		} else if ("3".equals(orderStatus)) {
			MobclickAgent.onPageEnd("已付款");
		} else if ("8".equals(orderStatus)) {
			MobclickAgent.onPageEnd("已关闭");
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the bus registration in onCreate. The shared dialog is dismissed and requests
		// tagged TAG are cancelled.
		BusProvider.getInstance().unregister(this);
		SweetDialogUtil.getInstance().dissmissDialog();
		apiOrder.cancelRequest(TAG);
	}

	@Subscribe
	public void onOrderCancel(OrderListInfo info) {
		LogUtil.e(TAG, "Subscribe onOrderCancel");
		// cancelOrder posts an OrderListInfo after a successful cancel, so the pending (1) and
		// closed (8) tabs reload. Other tabs ignore the event.
		if ("1".equals(orderStatus) || "8".equals(orderStatus)) {
			refreshData();
		}
	}

	@Subscribe
	public void onRefreshOrder(String string) {
		LogUtil.d(TAG, "Subscribe onRefreshOrder orderStatus:" + string);
		// REFRESH_ORDER reloads every tab; any other string reloads only the tab whose orderStatus
		// equals it.
		if (REFRESH_ORDER.equals(string) || orderStatus.equals(string)) {
			refreshData();
		}
	}

	public void onRefresh() {
		// Pull-to-refresh reload of page one. Unlike initData it leaves the loading layout alone
		// on success and always ends the pull animation.
		mRequestPage = 1;
		ResponseListener<Pagination<OrderListInfo>> listener = new SimpleResponseListener<Pagination<OrderListInfo>>() {

			@Override
			public void onSuccess(Pagination<OrderListInfo> page) {
				mWaitPcfl.refreshComplete();
				mWaitPcfl.setLastUpdateTimeKey(URLUtilsV2.URL_V28.ORDER_LIST_API);
				if (page != null && !ListUtils.isEmpty(page.getRecordList())) {
					mCurrentPage = mRequestPage;
					imgShow.setVisibility(View.GONE);
					orderEmptyText.setVisibility(View.GONE);
					mListView.onFinishLoading(true);
					mOrderList = page.getRecordList();
					mAdapter.notifyChanged(mOrderList);
				} else {
					LogUtil.d(TAG, "onRefresh");
					mOrderList = new ArrayList<OrderListInfo>();
					// Zeroed before recounting so the total shows 0 for an empty list.
					totalPrice = 0;
					setTotalPriceMet();
					imgShow.setVisibility(View.VISIBLE);
					orderEmptyText.setVisibility(View.VISIBLE);
					mAdapter.notifyChanged(null);
					mListView.onFinishLoading(false, false);
				}
				// Runs on both branches so the select-all box and total match the new list.
				changeOrderMsg();
			}

			@Override
			public void onError(ResultBean msg) {
				imgShow.setVisibility(View.GONE);
				orderEmptyText.setVisibility(View.GONE);
				load_layout.setState(LoadingLayout.LOAD_ERROR);
				showToast(msg.getMsg());
				mWaitPcfl.refreshComplete();
				if (mOrderList != null && mOrderList.size() > 0) {
					load_layout.setVisibility(View.GONE);
					showToast(msg.getMsg());
				} else {
					load_layout.setVisibility(View.VISIBLE);
					info = msg.getMsg();
				}
				errorType();
			}
		};
		apiOrder.getOrderInfo(mRequestPage, userId, orderStatus, listener, TAG);
	}

	@Override
	public void onLoadMoreItems() {
		// Example: after page 2 loaded, this requests page 3. If that request fails, mCurrentPage
		// stays 2, so the next attempt asks for page 3 again.
		mRequestPage = mCurrentPage + 1;
		ResponseListener<Pagination<OrderListInfo>> listener = new SimpleResponseListener<Pagination<OrderListInfo>>() {

			@Override
			public void onSuccess(Pagination<OrderListInfo> page) {
				if (page != null && !ListUtils.isEmpty(page.getRecordList())) {
					//全选时，新加载的可勾选订单也一并选中
					if (allSelectCB.isChecked()){
						for (int i = 0; i < page.getRecordList().size(); i++) {
							OrderListInfo  orderItem = page.getRecordList().get(i);
							boolean  isSelect = TextUtils.equals("1",orderItem.getDistributeMode()) && TextUtils.equals(orderItem.getOrderStatus(),"1") && !TextUtils.isEmpty(orderItem.getNstOrderNo());
							orderItem.setSelectedShow(isSelect);
							if (isSelect){
								orderItem.setSelected(true);
							}
						}
					}
					mCurrentPage = mRequestPage;
					// Appends to the existing list, so this relies on mOrderList being a mutable
					// list from an earlier load.
					mOrderList.addAll(page.getRecordList());
					mAdapter.notifyChanged(mOrderList);
					mListView.onFinishLoading(true);
					totalPrice = 0;
					setTotalPriceMet();
				} else {
					// false tells the list there are no further pages to load.
					mListView.onFinishLoading(false);
				}
			}

			@Override
			public void onError(ResultBean msg) {
				// Marks the load-more as failed so the list can offer it again. The error layout
				// is shown only when no orders are on screen.
				mListView.onLoadFail();
				showToast(msg.getMsg());
				if (mOrderList != null && mOrderList.size() > 0) {
					load_layout.setVisibility(View.GONE);
					showToast(msg.getMsg());
				} else {
					load_layout.setVisibility(View.VISIBLE);
					info = msg.getMsg();
				}
				errorType();
			}
		};
		apiOrder.getOrderInfo(mRequestPage, userId, orderStatus, listener, TAG);
	}

	public void refreshData() {

		LogUtil.d(TAG,"refreshData:" + orderStatus);

		if (LoginManager.isLoginValid()) {
			// Scrolls to the top and, 100 ms later, starts the pull-to-refresh in code, which
			// reaches onRefresh through the handler. Nothing happens while logged out.
			mListView.smoothScrollToPosition(0);
			mWaitPcfl.postDelayed(new Runnable() {
				@Override
				public void run() {
					mWaitPcfl.autoRefresh(false);
				}
			}, 100);
		}
	}

	@Subscribe
	public void onLogin(Event.LoginEvent event) {
		LogUtil.d(TAG, "onLogin");

		// A null default is passed here while onCreate uses "". init then decides from
		// LoginManager whether to load or show the login prompt.
		userId = SPreferenceUtils.getInstance().getUserId(null);
		init();
	}

	@Subscribe
	public void onLogout(Event.LogoutEvent event) {
		LogUtil.d(TAG, "onLogout");

		userId = SPreferenceUtils.getInstance().getUserId(null);
		init();
	}

	private void enterOrderDetail(String orderNo) {
		Intent intent = new Intent();
		intent.setClass(mContext, OrderDetailsActivity.class);
		// The order number goes under the "orderNo" extra.
		intent.putExtra("orderNo", orderNo);
		mContext.startActivity(intent);
	}



	public void errorType() {
		// info is only updated when a load fails with an empty list, so a retry action is attached
		// only for timeout or no-network messages. Either action reloads through initData.
		if (info.equals(AppUtils.getString(R.string.network_timeout))) {
			load_layout.setOnLoadNetListener(R.string.network_timeout,
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							initData();
						}
					});
		} else if (info.equals(AppUtils.getString(R.string.network_un_available))) {
			load_layout.setOnLoadErrorListener(R.string.network_un_available,
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							initData();
						}
					});
		}
	}

	private void comfirmCancelOrder(final String orderNo) {
		SweetAlertDialog sweetDialog =SweetDialogUtil.getInstance().showWarnigDialog(mContext, "取消订单后不能恢复", "确定操作？");
		sweetDialog.setConfirmText(mContext.getString(R.string.confirm))
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						// A new, empty OrderListInfo is passed only as the bus payload posted
						// after a successful cancel; the order number travels separately.
						cancelOrder(new OrderListInfo(),orderNo);
					}
				});
		sweetDialog.setCancelText(mContext.getString(R.string.cancel));
	}

	private void cancelOrder(final OrderListInfo info,final String orderNumber) {

		ResponseListener<Object> listener1 = new SimpleResponseListener<Object>() {
			@Override
			public void onSuccess(Object data) {
				// The success dialog is skipped if the host activity is finishing, but the bus
				// post below still happens, so other tabs refresh either way.
				if (!mContext.isFinishing())
				{
					SweetDialogUtil.getInstance().showSuccessDialog(mContext,
							"已成功取消订单","");
					SweetDialogUtil.getInstance().dissmissDialog();
					mAdapter.notifyDataSetChanged();
				}
				BusProvider.getInstance().post(info);
			}

			@Override
			public void onError(ResultBean msg) {

				SweetDialogUtil.getInstance().dissmissDialog();
				showToast(msg.getMsg());
			}
		};
		sendCancelOrderRequest(orderNumber,listener1);
	}

	private void sendCancelOrderRequest(String orderNo,ResponseListener<Object> listener) {
		Map<String, String> params = new HashMap<String, String>();
		// The cancel request names the member from preferences and the order number, and uses the
		// same TAG for cancellation.
		params.put("memberId", SPreferenceUtils.getInstance().getUserId(""));
		params.put("orderNo", orderNo);
		MapGsonRequest<Object> request = new MapGsonRequest<Object>(URLUtilsV2.URL_V28.ORDER_CANCEL_API, params, listener) {
			@Override
			protected TypeToken<ResultBean<Object>> getTypeToken() {
				TypeToken<ResultBean<Object>> typeToken = new TypeToken<ResultBean<Object>>() {
				};
				return typeToken;
			}
		};
		request.setTag(TAG);
		VolleySingleton.getInstance().addToRequestQueue(request);
	}


	/**
	 * 同步全选框状态并重新计算总价
	 */
	@Override
	public void changeOrderMsg() {
		// An empty or missing list unchecks select-all and leaves the total unchanged.
		if (mOrderList==null||mOrderList.size()==0){
			allSelectCB.setChecked(false);
			return;
		}
		boolean isAllChecked = true;
		// Select-all is checked only if every order in the list is selected, including ones that
		// can't be selected. Example: three orders with one unselected leave it unchecked.
		for (int i = 0; i < mOrderList.size(); i++) {
			if (!mOrderList.get(i).isSelected()){
				isAllChecked = false;
				break;
			}
		}
		allSelectCB.setChecked(isAllChecked);
		totalPrice = 0;
		setTotalPriceMet();
	}

	/**
	 * 确认收货
	 */
	@Override
	public void receiptGoodMet(boolean hasRestAmt) {
		String string ="";
		// hasRestAmt picks the dialog text: the payment-title string when true, a plain receipt
		// question when false.
		if (hasRestAmt){
			string = UIUtils.getString(R.string.order_pay_title);
		}else{
			string = "是否确认收货?";
		}
		final MessageDialog logoutDialog = new MessageDialog(mContext, "", string);
		logoutDialog.setButtonListener(new SuperDialog.ButtonListener() {

			@Override
			public void OnPositiveButtonClickListener(String data) {
				// Confirming only dismisses the dialog and reloads page one through onRefresh; no
				// receipt request is sent from here.
				logoutDialog.dismiss();
				onRefresh();
			}

		});
		logoutDialog.show();
	}
}
