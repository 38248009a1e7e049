/*
 * Shows a paged list of orders to deliver and lets the user tick whole orders or single products
 * for a delivery change. Each loaded page goes through initDataCheckState, which marks every order
 * and product with a check state: -1 means it can't be clicked, 0 unchecked, 1 checked.
 * preProcessOrderInfo then flattens the page into adapter rows. Clicks keep two things in step:
 * the check states on the loaded objects, and mSelectedList. mSelectedList holds header copies of
 * orders whose product lists contain the same product objects shown on screen. The caller reads
 * the result through getSelectList.
 */
package com.milavo.smallbusiness.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.OrderSelectAdapter;
import com.milavo.smallbusiness.api.ApiDeliverImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.bean.param.DeliverListParam;
import com.milavo.smallbusiness.dto.OrderItemProduct;
import com.milavo.smallbusiness.dto.OrderListInfo;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.view.ActionBarView;
import com.milavo.smallbusiness.view.LoadMoreListView;
import com.milavo.smallbusiness.view.ProgressActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 仓库管理-发货变更填充商品
 * 
 */
public class DeliverOrderUpdateFragment extends BaseLazyFragment implements
	LoadMoreListView.Pagingable, AdapterView.OnItemClickListener {

	/**
	 * Argument keys shared by newInstance and onCreate; TAG also labels every request so onDestroy
	 * can cancel them together.
	 */
	private static final String KEY_SELECTED_LIST = "key_selected_list";
	private static final String KEY_UPDATE_LIST = "key_update_list";
	private static final String TAG = DeliverOrderUpdateFragment.class.getSimpleName();
	
	private ProgressActivity mProgressActivity;
	
	private ImageView imgShow;
	private ApiDeliverImpl apiDeliver;
	
	private ActionBarView mActionBarView;

	private LoadMoreListView mListView;

	private OrderSelectAdapter mOrderSelectAdapter;

	/** 要变更的订单列表*/
	private ArrayList<OrderListInfo> mUpdateList;
	/** 已选择列表要没有初始化的列表 */
	private ArrayList<OrderListInfo> mSelectedList;
	/** 发货订单列表列表 */
	private List<OrderListInfo> mDateList;
	/** 订单列表数据 */
	private List<Object> mOrderList;
	private String userId;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = SPreferenceUtils.getInstance().getUserId("");
		// Either list may come back null when the caller passed none. A null mUpdateList makes
		// isProductAtSelectList and isOrderAtSelectList return false, so every item with a
		// non-zero status becomes unclickable.
		mUpdateList = getArguments().getParcelableArrayList(KEY_UPDATE_LIST);
		mSelectedList = getArguments().getParcelableArrayList(KEY_SELECTED_LIST);
		// The selected list gets items added and removed later, so it must not be null.
		if (mSelectedList == null) {
			mSelectedList = new ArrayList<OrderListInfo>();
		}
		apiDeliver = new ApiDeliverImpl();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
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
		mActionBarView = (ActionBarView)findViewById(R.id.action_bar);
		mActionBarView.setVisibility(View.GONE);
		imgShow = (ImageView)findViewById(R.id.img_no_subsidies);
		mProgressActivity = (ProgressActivity) findViewById(R.id.progress);
		mListView = (LoadMoreListView) findViewById(R.id.lv_waitpay);
		// The adapter starts with no rows; initData and onLoadMoreItems fill it through
		// notifyChanged.
		mOrderSelectAdapter = new OrderSelectAdapter(mContext, null);
		mListView.setAdapter(mOrderSelectAdapter);
		mListView.setPagingableListener(this);
		mListView.setOnItemClickListener(this);
	}
	
	@Override
	protected int getContentViewLayoutID() {
		return R.layout.fragment_deliver_order_view;
	}

	// 初始化刷新数据
	private void initData() {
		mProgressActivity.showLoading();
		// A refresh or an error retry always starts again from the first page.
		mRequestPage = 1;
		ResponseListener<Pagination<OrderListInfo>> listener = new SimpleResponseListener<Pagination<OrderListInfo>>() {
			
			@Override
			public void onSuccess(Pagination<OrderListInfo> result) {
				if (result != null
						&& !ListUtils.isEmpty(result.getRecordList())) {
					// Remembers the page the server returned, so onLoadMoreItems asks for the one
					// after it.
					mCurrentPage = result.getCurrentPage();
					imgShow.setVisibility(View.GONE);
					mProgressActivity.showContent();
					mListView
							.onFinishLoading(result.isHasNextPage(), false);
					List<OrderListInfo> list = result.getRecordList();
					initDataCheckState(list);
					// mDateList and mOrderList are set only here, by a non-empty first page;
					// onLoadMoreItems appends to both.
					mDateList = list;
					mOrderList = preProcessOrderInfo(list);
					mOrderSelectAdapter.notifyChanged(mOrderList);
					
				} else {
					// An empty or null first page shows the empty image and stops paging.
					imgShow.setVisibility(View.VISIBLE);
					mProgressActivity.showContent();
					mOrderSelectAdapter.notifyChanged(null);
					mListView.onFinishLoading(false, false);
				}
			}

			@Override
			public void onError(ResultBean msg) {
				imgShow.setVisibility(View.GONE);
				// 显示错误视图
				mProgressActivity
						.showError(
								null,
								null,
								getResources().getString(
										R.string.progressActivityErrorContent),
								null, new View.OnClickListener() {
									// Tapping the error view reruns initData, which resets to page
									// 1 and shows loading again.
									@Override
									public void onClick(View v) {
										// 重新加载
										initData();
									}
								});
			}

		};
		sendRequest(mRequestPage, listener);
	}

	// 初始化选择的状态
	private void initDataCheckState(List<OrderListInfo> list) {
		if (!ListUtils.isEmpty(list)) {
			for (int i = 0; i < list.size(); i++) {
				OrderListInfo order = list.get(i);// 得到每一个订单

				if (!ListUtils.isEmpty(order.getProductDetails())) {
					for (int j = 0; j < order.getProductDetails().size(); j++) {
						OrderItemProduct product = order.getProductDetails()
								.get(j);
						// A product with a non-zero status is disabled unless its order in
						// mUpdateList already contains it. Otherwise it is checked when
						// mSelectedList holds it. For example, status 2 and present in the update
						// list, but not selected, gives 0.
						if (product.getStatus() != 0 && !isProductAtSelectList(mUpdateList, product)) {
							product.setCheckState(-1);
						} else if (isProductAtSelectList(mSelectedList, product)) {
							product.setCheckState(1);

						} else {
							product.setCheckState(0);
						}
					}

				}

				// An order found in mUpdateList by order number stays clickable whatever its
				// status. It is checked only when isOrderSelectedAll finds every clickable product
				// selected.
				if (order.getStatus() != 0 && !isOrderAtSelectList(mUpdateList, order)) {
					order.setCheckState(-1);
				} else if (isOrderSelectedAll(mSelectedList, order)) {
					order.setCheckState(1);
				} else {
					order.setCheckState(0);
				}

			}
		}
	}
	/** 当前页 */
	private int mCurrentPage = 0,
	/** 请求页 */
	mRequestPage = 1;
	/**
	 * The page number goes out as a string; the request carries TAG so it can be cancelled.
	 */
	private void sendRequest(int pageNum,
			ResponseListener<Pagination<OrderListInfo>> listener) {
		DeliverListParam bean = new DeliverListParam();
		bean.pageNum = String.valueOf(pageNum);
		apiDeliver.getOrderDeliverList(bean, listener, TAG);
	}

	/**
	 * 预处理订单信息，把订单列表处理为Item的数列
	 */
	private List<Object> preProcessOrderInfo(List<OrderListInfo> orderList) {
		// Each order becomes a wrapper row of view type 0, followed by its product objects. For
		// example, two orders with 3 and 1 products give 6 rows. onItemClick relies on this
		// layout.
		List<Object> list = new ArrayList<Object>();

		for (OrderListInfo item : orderList) {
			OrderSelectAdapter.OrderWarpper w = new OrderSelectAdapter.OrderWarpper();
			// 订单项
			w.setViewType(0);
			w.setData(item);
			// 添加订单
			list.add(w);
			// 添加订单的商品
			list.addAll(item.getProductDetails());

		}
		return list;
	}


	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 销毁网络连接
		apiDeliver.cancelRequest(TAG);
	}

	@Override
	public void onLoadMoreItems() {
		// The next page comes from the last response, not from mRequestPage; after current page 3
		// it requests 4.
		mRequestPage = mCurrentPage + 1;
		ResponseListener<Pagination<OrderListInfo>> listener = new SimpleResponseListener<Pagination<OrderListInfo>>() {
			@Override
			public void onSuccess(Pagination<OrderListInfo> result) {
				mCurrentPage = result.getCurrentPage();
				List<OrderListInfo> list = result.getRecordList();
				
				// Pages loaded later get the same check-state marking as the first page before
				// they are appended.
				initDataCheckState(list);
				mDateList.addAll(list);
				mOrderList.addAll(preProcessOrderInfo(list));
				
				mOrderSelectAdapter.notifyChanged(mOrderList);
				mListView.onFinishLoading(result.isHasNextPage());
			}

			@Override
			public void onError(ResultBean msg) {
				mListView.onLoadFail();
			}

		};
		sendRequest(mRequestPage, listener);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// View type 0 rows are OrderWarpper objects and type 1 rows are OrderItemProduct, matching
		// what preProcessOrderInfo produced.
		Object obj = parent.getAdapter().getItem(position);
		int viewtype = parent.getAdapter().getItemViewType(position);
		if (viewtype == 0) {
			// 订单项
			OrderSelectAdapter.OrderWarpper orderWap = (OrderSelectAdapter.OrderWarpper) obj;
			OrderListInfo order = (OrderListInfo) orderWap
					.getData();
			if (isOrderUnClickable(order)) {
				return;
			}
			if (isOrderSelected(order)) {
				// 整个订单取消
				orderUnSelectAll(order);
			} else { // 整个订单全选
				orderSelectAll(order);
			}
		} else if (viewtype == 1) {
			// 商品项
			OrderItemProduct product = (OrderItemProduct) obj;

			if (isProductUnClickable(product)) {
				return;
			}
			if (isProductSelected(product)) {
				productUnSelect(product);
			} else {
				productSelect(product);
			}
		}
		// Check states are changed in place on the shown objects, so a plain redraw is enough.
		mOrderSelectAdapter.notifyDataSetChanged();
	}
	

	// 商品选择,全部商品选中时订单也设为选中
	private void productSelect(OrderItemProduct product) {
		List<OrderListInfo> selectedList = mSelectedList;
		// 已选择的列表找到该列表
		OrderListInfo order = null;
		// Finds the selected copy of the product's order by order number. The second loop finds
		// the loaded order that owns the product.
		for (int i = 0; i < selectedList.size(); i++) {
			if (selectedList.get(i).getOrderNo()
					.equals(product.getOrderNo())) {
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
		// The first product picked from an order creates a header copy with an empty product list
		// in the selection.
		if (order == null && searchOrder != null) {
			// 如果已选中订单中不存在这个订单,且发货列表中存在这个订单,
			order = copyOrder(searchOrder);
			// 已选择订单中添加复制该order
			selectedList.add(order);
		}

		if (order != null) {
			// 如果当前已选中订单中存在这个订单,往这个订单添加商品
			List<OrderItemProduct> selectProduct = order
					.getProductDetails();
			selectProduct.add(product);
			product.setCheckState(1);
			// 当前是否是全选
			if (isOrderSelectedAll(selectedList, searchOrder)) {
				searchOrder.setCheckState(1);
			}
		}
	}

	/**
	 * 商品取消选择
	 * 
	 * @param product
	 */
	private void productUnSelect(OrderItemProduct product) {
		List<OrderListInfo> selectedList = mSelectedList;
		OrderListInfo order = null;
		for (int i = 0; i < selectedList.size(); i++) {
			if (selectedList.get(i).getOrderNo()
					.equals(product.getOrderNo())) {

				order = selectedList.get(i);
				break;
			}
		}
		if (order != null) {
			List<OrderItemProduct> selectProduct = order
					.getProductDetails();
			if (selectProduct != null) {
				// Removing any product means the order is no longer fully selected, so its loaded
				// row is reset to 0 below.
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
			if (searchOrder != null) {
				searchOrder.setCheckState(0);

			}
			// 当订单中原商品没有时,移除该订单
			if (ListUtils.isEmpty(selectProduct)) {
				selectedList.remove(order);
			}
		}
	}

	/**
	 * 
	 * @param product
	 *            判断商品是否选择
	 * @return
	 */
	public static boolean isProductSelected(OrderItemProduct product) {
		return product != null ? product.getCheckState() == 1 : false;
	}

	/**
	 * 商品在已选择列表找不找到
	 * 
	 * @param updateList
	 * @param product
	 * @return
	 */
	public static boolean isProductAtSelectList(List<OrderListInfo> updateList,
			OrderItemProduct product) {
		// Matches the order by order number, then checks with contains that the product is in that
		// order's list.
		if (updateList == null || product == null) {
			return false;
		}
		OrderListInfo selectedOrder = null;
		for (int i = 0; i < updateList.size(); i++) {
			if (updateList.get(i).getOrderNo().equals(product.getOrderNo())) {
				selectedOrder = updateList.get(i);
				break;
			}
		}
		return selectedOrder != null
				&& (selectedOrder.getProductDetails() != null && selectedOrder
						.getProductDetails().contains(product)) ? true : false;
	}

	/**
	 * @param selectList
	 * @param order
	 * @return 订单在已选择列表找不找到
	 */
	public static boolean isOrderAtSelectList(List<OrderListInfo> selectList,
			OrderListInfo order) {
		if (selectList == null || order == null) {
			return false;
		}
		OrderListInfo selectedOrder = null;
		for (int i = 0; i < selectList.size(); i++) {
			if (selectList.get(i).getOrderNo().equals(order.getOrderNo())) {
				selectedOrder = selectList.get(i);
				break;
			}
		}
		return selectedOrder != null;
	}

	/**
	 * 将订单整单添加选择
	 * 
	 * @param order
	 */
	private void orderSelectAll(OrderListInfo order) {
		List<OrderListInfo> selectedList = mSelectedList;
		// Finds the existing selection entry with indexOf, so it relies on how OrderListInfo
		// defines equality.
		int i = selectedList.indexOf(order);
		OrderListInfo selectOrder = i == -1 ? null : selectedList.get(i);
		if (selectOrder == null) {
			// 全选时,玩家当前没有该订单,新建该订单
			selectOrder = copyOrder(order);
			selectedList.add(selectOrder);
		}

		// The copy's product list is replaced by all clickable products. Products picked one by
		// one earlier are therefore not added twice, and disabled (-1) products are left out.
		ArrayList<OrderItemProduct> products = new ArrayList<OrderItemProduct>();
		for (OrderItemProduct product : order.getProductDetails()) {

			if (isProductUnClickable(product)) {
				 continue;
			} 
			products.add(product);
			product.setCheckState(1);
		}
		selectOrder.setProductDetails(products);
		order.setCheckState(1);
	}

	/**
	 * 将订单整单取消选择
	 * 
	 * @param order
	 */
	private void orderUnSelectAll(OrderListInfo order) {
		List<OrderListInfo> selectedList = mSelectedList;
		// remove uses the loaded order object, relying on OrderListInfo equality, the same as
		// orderSelectAll.
		selectedList.remove(order);
		order.setCheckState(0);
		if (!ListUtils.isEmpty(order.getProductDetails())) {
			for (OrderItemProduct product : order.getProductDetails()) {
				// Disabled products keep -1, so unselecting never makes them clickable.
				if (!isProductUnClickable(product)) {
					product.setCheckState(0);
				}
			}

		}
	}

	// 订单是否被选择
	private boolean isOrderSelected(OrderListInfo order) {
		return order != null ? order.getCheckState() == 1 : false;
	}

	/**
	 * 订单是否是全全选
	 * 
	 * @param orderList
	 * @param order
	 * @return
	 */
	public static boolean isOrderSelectedAll(List<OrderListInfo> orderList,
			OrderListInfo order) {
		if (orderList == null || order == null) {
			return false;
		}

		// 已选择列表中找到order
		int i = orderList.indexOf(order);
		if (i == -1) {
			return false;
		}
		// 在已选择列表中取出orderlist的中商品
		List<OrderItemProduct> selectedProduct = orderList.get(i)
				.getProductDetails();
		if (selectedProduct == null) {
			return false;
		}
		
		List<OrderItemProduct> products = order.getProductDetails();
		for (i = 0; i < products.size(); i++) {
			if (isProductUnClickable(products.get(i))) {
				continue;
			}
			if (!selectedProduct.contains(products.get(i))) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * 复制一个商品或订单对象
	 * 
	 * @param order
	 *            :tobe copied
	 * @return 复制的一个订单对象
	 */
	private OrderListInfo copyOrder(OrderListInfo order) {
		// Copies only header fields and starts with an empty product list, so the selection holds
		// just the chosen products.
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
	 * @param 判断商品是否不可点击
	 * @return
	 */
	public static boolean isProductUnClickable(OrderItemProduct product) {
		// The product must not be null, since its check state is read directly; -1 comes only from
		// initDataCheckState.
		return -1 == product.getCheckState();
	}

	/**
	 * @param 判断订单是否不可点击
	 * @return
	 */
	public static boolean isOrderUnClickable(OrderListInfo order) {
		return -1 == order.getCheckState();
	}

	/**
	 * Packs the update and selected lists under the keys that onCreate reads.
	 */
	public static DeliverOrderUpdateFragment newInstance(
			ArrayList<OrderListInfo> itemList,
			ArrayList<OrderListInfo> selectedList) {
		DeliverOrderUpdateFragment deliverOrderUpdateFragment = new DeliverOrderUpdateFragment();
		Bundle b = new Bundle();
		b.putParcelableArrayList(KEY_UPDATE_LIST, itemList);
		b.putParcelableArrayList(KEY_SELECTED_LIST, selectedList);
		deliverOrderUpdateFragment.setArguments(b);
		return deliverOrderUpdateFragment;
	}


	/**
	 * Returns the live selection list, which later clicks keep changing.
	 */
	public ArrayList<OrderListInfo> getSelectList() {
		return mSelectedList;
	}
}
