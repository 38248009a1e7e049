/*
 * Shows a paged list of orders awaiting delivery for one market and lets the user pick whole
 * orders or single products from them. Each loaded page gets check states (-1 where the status is
 * not 0, 1 when selected, 0 otherwise) and is then flattened into a header wrapper per order
 * followed by that order's products for the adapter. mSelectedList holds separate shell copies of
 * orders whose product lists contain only the chosen products. Taps update both those copies and
 * the check states on the loaded objects, and getSelectList hands the copies out. A selection and
 * market passed to newInstance are restored in onCreate, and picking another market from the popup
 * clears the selection and reloads from page 1.
 */
package com.milavo.smallbusiness.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.OrderSelectAdapter;
import com.milavo.smallbusiness.api.ApiDeliverImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.bean.param.DeliverListParam;
import com.milavo.smallbusiness.dto.MarketInfo;
import com.milavo.smallbusiness.dto.OrderItemProduct;
import com.milavo.smallbusiness.dto.OrderListInfo;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.popwindow.MarketWindow;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.view.ActionBarView;
import com.milavo.smallbusiness.view.LoadMoreListView;
import com.milavo.smallbusiness.view.ProgressActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The list calls back into this fragment both for the next page (Pagingable) and for row taps
 * (OnItemClickListener).
 */
public class DeliverOrderSelectFragment extends BaseLazyFragment implements LoadMoreListView.Pagingable,
		AdapterView.OnItemClickListener {
	/**
	 * Also used as the request tag, so onDestroy can cancel every request this fragment started.
	 */
	private static final String TAG = DeliverOrderSelectFragment.class.getSimpleName();
	private static final String KEY_SELECTED_LIST = "key_selected_list";
	private static final String KEY_MARKET = "key_market";
	public static final String REFRESH_ORDER = "refresh_order";
	/**
	 * Last page number the server reported; load-more asks for this plus one.
	 */
	private int mCurrentPage = 0;
	private int mRequestPage = 1;
	/**
	 * Holds copies made by copyOrder, never the loaded OrderListInfo objects themselves, so each
	 * copy's product list can hold just the chosen products.
	 */
	private ArrayList<OrderListInfo> mSelectedList; // 已选中的List
	/**
	 * Loaded orders with their full product lists, in server order across all pages.
	 */
	private List<OrderListInfo> mDateList; // 数据的List
	/**
	 * Flattened adapter rows: an OrderWarpper header, then that order's OrderItemProduct entries.
	 */
	private List<Object> mOrderList; // 数据源List
	private OrderSelectAdapter mOrderSelectAdapter;
	private LoadMoreListView mListView;
	private ProgressActivity mProgressActivity;
	private String userId;
	private ApiDeliverImpl apiDeliver;
	private ActionBarView mActionBarView;
	private MarketWindow mMarketWindow;
	private TextView mTvMarketName;
	private View ll_select_market;
	private MarketInfo mCurrentMarket; // 市场
	private ImageView imgShow;

	/**
	 * Use this factory rather than the bare constructor, since onCreate reads getArguments()
	 * without a null check.
	 */
	public static DeliverOrderSelectFragment newInstance(ArrayList<OrderListInfo> mSelectedList, MarketInfo market) {
		DeliverOrderSelectFragment fragment = new DeliverOrderSelectFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(KEY_SELECTED_LIST, mSelectedList);
		bundle.putSerializable(KEY_MARKET, market);
		fragment.setArguments(bundle);
		return fragment;
	}

	public DeliverOrderSelectFragment() {

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化数据模型
		userId = SPreferenceUtils.getInstance().getUserId("");
		// A null selection or market from the arguments is replaced below: an empty list, or the
		// market stored in preferences.
		mSelectedList = getArguments().getParcelableArrayList(KEY_SELECTED_LIST);
		mCurrentMarket = (MarketInfo) getArguments().getSerializable(KEY_MARKET);
		if (null == mSelectedList) {
			mSelectedList = new ArrayList<OrderListInfo>();
		}
		if (null == mCurrentMarket) {
			mCurrentMarket = SPreferenceUtils.getInstance().getMarketInfo();
		}
		apiDeliver = new ApiDeliverImpl();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void onFirstUserVisible() {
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
		// 初始化视图控件
		mActionBarView = (ActionBarView) findViewById(R.id.action_bar);
		mActionBarView.setVisibility(View.GONE);
		ll_select_market = findViewById(R.id.ll_select_market);
		ll_select_market.setOnClickListener(this);
		mTvMarketName = (TextView) findViewById(R.id.tv_market_name);
		imgShow = (ImageView) findViewById(R.id.img_no_subsidies);
		mProgressActivity = (ProgressActivity) findViewById(R.id.progress);
		mListView = (LoadMoreListView) findViewById(R.id.lv_waitpay);
		// The adapter starts with no data; rows arrive through notifyChanged once a page loads.
		mOrderSelectAdapter = new OrderSelectAdapter(mContext, null);
		mListView.setAdapter(mOrderSelectAdapter);
		mListView.setPagingableListener(this);
		mListView.setOnItemClickListener(this);
		// With no market from arguments or preferences nothing is requested until the user picks
		// one through changeMarket.
		if (null != mCurrentMarket) {
			mTvMarketName.setText(mCurrentMarket.getMarketName());
			initData();
		}
	}

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.fragment_deliver_order_select;
	}

	/**
	 * Always restarts at page 1 and replaces mDateList and mOrderList, so it serves first load,
	 * retry and market change alike.
	 */
	private void initData() {
		mProgressActivity.showLoading();
		mRequestPage = 1;
		ResponseListener<Pagination<OrderListInfo>> listener = new SimpleResponseListener<Pagination<OrderListInfo>>() {
			@Override
			public void onSuccess(Pagination<OrderListInfo> pagination) {
				// A null pagination or an empty record list both count as "nothing to deliver":
				// the empty image shows and paging stops.
				if (null != pagination && !ListUtils.isEmpty(pagination.getRecordList())) {
					mCurrentPage = pagination.getCurrentPage();
					imgShow.setVisibility(View.GONE);
					mProgressActivity.showContent();
					mListView.onFinishLoading(pagination.isHasNextPage(), false);
					List<OrderListInfo> recordList = pagination.getRecordList();
					// States must be set before the rows are built so restored selections appear
					// checked on first draw.
					initDataCheckState(recordList);
					mDateList = recordList;
					mOrderList = preProcessOrderInfo(recordList);
					mOrderSelectAdapter.notifyChanged(mOrderList);
				} else {
					imgShow.setVisibility(View.VISIBLE);
					mProgressActivity.showContent();
					mOrderSelectAdapter.notifyChanged(null);
					mListView.onFinishLoading(false, false);
				}

			}

			@Override
			public void onError(ResultBean msg) {
				imgShow.setVisibility(View.GONE);
				mProgressActivity.showError(null, null, getResources().getString(R.string.progressActivityErrorContent),
						null, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Retry simply reruns the whole first-page load.
								initData();
							}
						});
			}
		};
		sendRequest(mRequestPage, listener);

	}

	/**
	 * For each order, products are marked before the order itself, because isOrderSelectedAll
	 * skips products whose state is already -1. Example: products with status 0, 0, 2 and a
	 * selection holding the first two become 1, 1, -1, and an order with status 0 then becomes 1.
	 */
	private void initDataCheckState(List<OrderListInfo> dateList) {
		if (!ListUtils.isEmpty(dateList)) {
			for (int i = 0; i < dateList.size(); i++) {
				OrderListInfo order = dateList.get(i);
				if (!ListUtils.isEmpty(order.getProductDetails())) {
					for (int j = 0; j < order.getProductDetails().size(); j++) {
						OrderItemProduct product = order.getProductDetails().get(j);
						if (0 != product.getStatus()) {
							product.setCheckState(-1);
						} else if (isProductAtSelectList(mSelectedList, product)) {
							product.setCheckState(1);
						} else {
							product.setCheckState(0);
						}
					}
				}
				if (0 != order.getStatus()) {
					order.setCheckState(-1);
				} else if (isOrderSelectedAll(mSelectedList, order)) {
					order.setCheckState(1);
				} else {
					order.setCheckState(0);
				}
			}
		}
	}

	private void sendRequest(int pageNum, ResponseListener<Pagination<OrderListInfo>> listener) {
		DeliverListParam bean = new DeliverListParam();
		// The page number travels as a string; marketId is null when no market is set.
		bean.pageNum = String.valueOf(pageNum);
		bean.marketId = null != mCurrentMarket ? mCurrentMarket.getId() : null;
		apiDeliver.getOrderDeliverList(bean, listener, TAG);

	}

	/**
	 * Example: two orders with 2 and 3 products yield 7 rows: header, 2 products, header, 3
	 * products.
	 */
	private List<Object> preProcessOrderInfo(List<OrderListInfo> orderList) {
		List<Object> mTempList = new ArrayList<Object>();
		for (OrderListInfo item : orderList) {
			OrderSelectAdapter.OrderWarpper wrapHead = new OrderSelectAdapter.OrderWarpper();
			wrapHead.setViewType(0);
			wrapHead.setData(item);
			mTempList.add(wrapHead);
			// Products are added unwrapped, so onItemClick casts non-header rows straight to
			// OrderItemProduct.
			mTempList.addAll(item.getProductDetails());
		}
		return mTempList;
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		apiDeliver.cancelRequest(TAG);
		if (null != mMarketWindow) {
			mMarketWindow.dismissMarketWindow();
		}
	}

	@Override
	public void onLoadMoreItems() {
		// Example: after page 1 loads, mCurrentPage is 1 and this requests page 2.
		mRequestPage = mCurrentPage + 1;
		ResponseListener<Pagination<OrderListInfo>> listener = new SimpleResponseListener<Pagination<OrderListInfo>>() {
			@Override
			public void onSuccess(Pagination<OrderListInfo> pagination) {
				// Expects initData to have stored a first page, since it appends to mDateList and
				// mOrderList rather than creating them.
				mCurrentPage = pagination.getCurrentPage();
				List<OrderListInfo> recordList = pagination.getRecordList();
				initDataCheckState(recordList);
				mDateList.addAll(recordList);
				mOrderList.addAll(preProcessOrderInfo(recordList));
				mOrderSelectAdapter.notifyChanged(mOrderList);
				mListView.onFinishLoading(pagination.isHasNextPage());
			}

			@Override
			public void onError(ResultBean msg) {
				mListView.onLoadFail();
			}
		};
		sendRequest(mRequestPage, listener);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getAdapter().getItem(position);
		int itemViewType = parent.getAdapter().getItemViewType(position);
		// View type 0 rows are header wrappers and 1 rows are products; rows marked -1 ignore
		// taps.
		if (0 == itemViewType) {
			OrderListInfo order = ((OrderSelectAdapter.OrderWarpper) item).getData();
			if (isOrderUnClickable(order)) {
				return;
			}
			if (isOrderSelected(order)) {
				orderUnSelectAll(order);
			} else {
				orderSelectAll(order);
			}

		} else if (1 == itemViewType) {
			OrderItemProduct product = (OrderItemProduct) item;
			if (isProductUnClickable(product)) {
				return;
			}
			if (isProductSelected(product)) {
				productUnSelect(product);
			} else {
				productSelect(product);
			}
		}
		// State changes mutate objects already held by the adapter, so a plain refresh redraws
		// them.
		mOrderSelectAdapter.notifyDataSetChanged();
	}

	/**
	 * Finds the selected copy and the loaded order by order number. If no copy exists yet, it
	 * makes an empty shell and appends it before adding the product.
	 */
	private void productSelect(OrderItemProduct product) {
		List<OrderListInfo> selectedList = mSelectedList;
		OrderListInfo order = null;
		for (int i = 0; i < selectedList.size(); i++) {
			if (selectedList.get(i).getOrderNo().equals(product.getOrderNo())) {
				order = selectedList.get(i);
				break;
			}
		}
		OrderListInfo searchOrder = null;
		for (OrderListInfo item : mDateList) {
			if (item.getOrderNo().equals(product.getOrderNo())) {
				searchOrder = item;
				break;
			}
		}
		if (null == order && null != searchOrder) {
			order = copyOrder(searchOrder);
			selectedList.add(order);
		}
		if (null != order) {
			List<OrderItemProduct> selectProduct = order.getProductDetails();
			selectProduct.add(product);
			product.setCheckState(1);

			// The header becomes checked only once every clickable product of the loaded order is
			// in the selection; the lookup goes through indexOf, that is, OrderListInfo.equals.
			if (null != searchOrder && isOrderSelectedAll(selectedList, searchOrder)) {
				searchOrder.setCheckState(1);
			}

		}
	}

	/**
	 * Removing any one product means the order is no longer fully selected, so its header is reset
	 * to 0 as well.
	 */
	private void productUnSelect(OrderItemProduct product) {
		List<OrderListInfo> selectedList = mSelectedList;
		OrderListInfo order = null;
		for (int i = 0; i < selectedList.size(); i++) {
			if (selectedList.get(i).getOrderNo().equals(product.getOrderNo())) {
				order = selectedList.get(i);
				break;
			}
		}
		if (null != order) {
			List<OrderItemProduct> selectProduct = order.getProductDetails();
			if (null != selectProduct) {
				selectProduct.remove(product);
				product.setCheckState(0);
			}
			OrderListInfo searchOrder = null;
			for (OrderListInfo item : mDateList) {
				if (item.getOrderNo().equals(product.getOrderNo())) {
					searchOrder = item;
					break;
				}
			}
			if (null != searchOrder) {
				searchOrder.setCheckState(0);
			}
			// A copy left with no products is dropped so the selection holds only orders that
			// contribute something.
			if(ListUtils.isEmpty(selectProduct)){
				selectedList.remove(order);
			}
		}

	}

	/**
	 * Reads only the check state, not mSelectedList, so it depends on initDataCheckState and the
	 * select methods keeping the two in step.
	 */
	public static boolean isProductSelected(OrderItemProduct product) {
		return null != product ? 1 == product.getCheckState() : false;
	}

	/**
	 * Matches the order by order number, then the product with List.contains, that is,
	 * OrderItemProduct.equals.
	 */
	public static boolean isProductAtSelectList(List<OrderListInfo> selectedList, OrderItemProduct product) {
		if (null == selectedList || null == product) {
			return false;
		}
		OrderListInfo selectedOrder = null;
		for (int i = 0; i < selectedList.size(); i++) {
			if (selectedList.get(i).getOrderNo().equals(product.getOrderNo())) {
				selectedOrder = selectedList.get(i);
				break;
			}
		}
		if (null == selectedOrder) {
			return false;
		}
		List<OrderItemProduct> selectProduct = selectedOrder.getProductDetails();
		if (null == selectProduct || !selectProduct.contains(product)) {
			return false;
		}
		return true;
	}

	/**
	 * True as soon as a selected copy with the same order number exists, whatever products it
	 * holds.
	 */
	public static boolean isOrderAtSelectList(List<OrderListInfo> selectedList, OrderListInfo order) {
		if (null == selectedList || null == order) {
			return false;
		}
		OrderListInfo selectedOrder = null;
		for (int i = 0; i < selectedList.size(); i++) {
			if (selectedList.get(i).getOrderNo().equals(order.getOrderNo())) {
				selectedOrder = selectedList.get(i);
				break;
			}
		}
		if (null == selectedOrder) {
			return false;
		}
		return true;
	}

	/**
	 * The copy is looked up with indexOf (equals), not by order number as productSelect does.
	 */
	private void orderSelectAll(OrderListInfo order) {
		List<OrderListInfo> selectedList = mSelectedList;
		int indexOf = selectedList.indexOf(order);
		OrderListInfo selectOrder = indexOf == -1 ? null : selectedList.get(indexOf);
		if (null == selectOrder) {
			selectOrder = copyOrder(order);
			selectedList.add(selectOrder);
		}
		// The copy's product list is replaced outright with every clickable product; ones marked
		// -1 are left out and keep their state.
		ArrayList<OrderItemProduct> products = new ArrayList<OrderItemProduct>();
		for (OrderItemProduct product : order.getProductDetails()) {
			if (!isProductUnClickable(product)) {
				products.add(product);
				product.setCheckState(1);
			}
		}
		selectOrder.setProductDetails(products);
		order.setCheckState(1);
	}

	/**
	 * Removes the copy through List.remove, which also relies on OrderListInfo.equals; products
	 * marked -1 keep that state.
	 */
	private void orderUnSelectAll(OrderListInfo order) {
		List<OrderListInfo> selectedList = mSelectedList;
		selectedList.remove(order);
		order.setCheckState(0);
		if(!ListUtils.isEmpty(order.getProductDetails())){
			for(OrderItemProduct product:order.getProductDetails()){
				if(!isProductUnClickable(product)){
					product.setCheckState(0);
				}
			}
		}
	}

	private boolean isOrderSelected(OrderListInfo order) {
		return null != order ? 1 == order.getCheckState() : false;
	}

	public static boolean isOrderSelectedAll(List<OrderListInfo> selectedList, OrderListInfo order) {
		if (null == selectedList || null == order) {
			return false;
		}
		// An order with no copy in the selection is never fully selected, even when it has no
		// clickable products.
		int indexOf = selectedList.indexOf(order);
		if (-1 == indexOf) {
			return false;
		}
		List<OrderItemProduct> selectedProduct = selectedList.get(indexOf).getProductDetails();
		if (null == selectedProduct) {
			return false;
		}
		List<OrderItemProduct> products = order.getProductDetails();
		// Products marked -1 are skipped, so an order whose other products are all chosen counts
		// as fully selected.
		for (int i = 0; i < products.size(); i++) {
			if (!isProductUnClickable(products.get(i))) {
				// 没有完全选中
				if (!selectedProduct.contains(products.get(i))) {
					return false;
				}
			}

		}
		return true;
	}

	/**
	 * Copies only the identifying fields and starts with an empty product list that the select
	 * methods fill.
	 */
	private OrderListInfo copyOrder(OrderListInfo order) {
		OrderListInfo copyOrder = new OrderListInfo();
		copyOrder.setBusinessId(order.getBusinessId());
		copyOrder.setCreateTime(order.getCreateTime());
		copyOrder.setOrderNo(order.getOrderNo());
		copyOrder.setShopName(order.getShopName());
		copyOrder.setStatus(order.getStatus());
		copyOrder.setProductDetails(new ArrayList<OrderItemProduct>());
		return copyOrder;
	}

	/**
	 * -1 is set by initDataCheckState for any product whose status is not 0.
	 */
	public static boolean isProductUnClickable(OrderItemProduct product) {
		return -1 == product.getCheckState();
	}

	public static boolean isOrderUnClickable(OrderListInfo order) {
		return -1 == order.getCheckState();
	}

	/**
	 * Returns the field itself, so the caller sees the same list this fragment keeps changing.
	 */
	public ArrayList<OrderListInfo> getSelectList() {
		return mSelectedList;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			getActivity().finish();
			break;
		case R.id.right_btn:
			break;
		case R.id.ll_select_market:
			showMarketWindow();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private void showMarketWindow() {
		// The popup is built once and reused; both callbacks go through changeMarket.
		if (mMarketWindow == null) {
			mMarketWindow = new MarketWindow(mContext, new MarketWindow.OnItemSelectListener() {
				@Override
				public void onOnItemSelect(MarketInfo item) {
					changeMarket(item);
				}

				@Override
				public void onCurrentMarketNonExistent(MarketInfo item) {
					changeMarket(item);
				}
			});
		}
		mMarketWindow.show(ll_select_market, mCurrentMarket);
	}

	private void changeMarket(MarketInfo item) {
		// Compares by reference, so choosing the same MarketInfo object does nothing.
		if (null != item && mCurrentMarket != item) {
			mCurrentMarket = item;
			//如果更改了市场就清空已选列表
			mSelectedList.clear();
			mTvMarketName.setText(mCurrentMarket.getMarketName());
			initData();
		}
	}

	/**
	 * Returns the market the list was last loaded for, which may come from preferences when none
	 * was passed in.
	 */
	public MarketInfo getMarket() {
		return mCurrentMarket;
	}

}
