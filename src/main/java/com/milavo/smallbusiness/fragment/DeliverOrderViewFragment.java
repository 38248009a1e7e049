/*
 * Shows the pending-delivery orders passed in as arguments, lets the user select whole orders or
 * single products in edit mode, and returns the unselected remainder to the hosting activity. The
 * argument list becomes mDateList, which is flattened into order-header and product rows for
 * OrderSelectAdapter. Item clicks change check states on the shared order and product objects and
 * build copies of the selected orders in mSelectedList. Deleting subtracts those copies from
 * mDateList and returns the rest as an OK result before the activity finishes.
 */
package com.milavo.smallbusiness.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.OrderSelectAdapter;
import com.milavo.smallbusiness.dialog.MessageDialog;
import com.milavo.smallbusiness.dto.OrderItemProduct;
import com.milavo.smallbusiness.dto.OrderListInfo;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.view.ActionBarView;
import com.milavo.smallbusiness.view.LoadMoreListView;
import com.milavo.smallbusiness.view.ProgressActivity;
import com.milavo.smallbusiness.view.SuperDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看待发货界面.
 */
public class DeliverOrderViewFragment extends BaseLazyFragment implements
        LoadMoreListView.Pagingable, AdapterView.OnItemClickListener {
    private static final String TAG = DeliverOrderViewFragment.class.getSimpleName();

    /**
     * Used as the argument key for the incoming order list and also as the extra key for the list
     * returned in the result Intent.
     */
    private static final String KEY_SELECTED_LIST = "key_selected_list";

    private ActionBarView mActionBarView;

    private ProgressActivity mProgressActivity;

    private ImageView imgShow;

    private LoadMoreListView mListView;

    private OrderSelectAdapter mOrderSelectAdapter;

    /**
     * Working list of orders. getSelectList edits it in place, removing products and orders, so
     * after a delete it holds only what remains.
     */
    private ArrayList<OrderListInfo> mDateList;

    /**
     * Flattened rows built from mDateList: an order wrapper followed by that order's product
     * objects, so the rows share state with mDateList.
     */
    private List<Object> mOrderList;

    private MessageDialog mConfirmDeleteDialog;

    /**
     * Starts false. The first right-button press sets it to true and nothing sets it back, so
     * later presses mean delete.
     */
    private boolean mIsEditModel;

    /**
     * Copies of selected orders, each made by copyOrder, whose product lists hold the same product
     * objects as mDateList, limited to the selected ones.
     */
    private ArrayList<OrderListInfo> mSelectedList;

    /**
     * 创建 {@link DeliverOrderViewFragment} 对象.
     * @param deliverOrderList 订单信息
     * @return 创建 {@link DeliverOrderViewFragment} 对象
     */
    public static DeliverOrderViewFragment newInstance(ArrayList<OrderListInfo> deliverOrderList) {
        DeliverOrderViewFragment instance = new DeliverOrderViewFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_SELECTED_LIST, deliverOrderList);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null list from the arguments is replaced by an empty list, so the later loops run
        // without items instead of failing.
        mDateList = getArguments().getParcelableArrayList(KEY_SELECTED_LIST);
        if (mDateList == null) {
            mDateList = new ArrayList<>();
        }

        initDataCheckState(mDateList);
        mSelectedList = new ArrayList<>();
    }

    /**
     * Resets every order's status and every product's check state to 0. An empty or null list
     * leaves nothing to do, and orders with no products are skipped.
     */
    private void initDataCheckState(ArrayList<OrderListInfo> dataList) {
        if (!ListUtils.isEmpty(dataList)) {
            for (int i = 0; i < dataList.size(); i++) {
                OrderListInfo orderInfo = dataList.get(i);
                orderInfo.setStatus(0);
                if (!ListUtils.isEmpty(orderInfo.getProductDetails())) {
                    for (int j = 0; j < orderInfo.getProductDetails().size(); j++) {
                        OrderItemProduct productInfo = orderInfo.getProductDetails().get(j);
                        productInfo.setCheckState(0);
                    }
                }

            }
        }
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
        mActionBarView = (ActionBarView) findViewById(R.id.action_bar);
        imgShow = (ImageView) findViewById(R.id.img_no_subsidies);
        mProgressActivity = (ProgressActivity) findViewById(R.id.progress);
        mListView = (LoadMoreListView) findViewById(R.id.lv_waitpay);

        // The adapter starts with no data and in normal mode. Rows arrive later through
        // notifyChanged in initData.
        mOrderSelectAdapter = new OrderSelectAdapter(mContext, null, mIsEditModel);
        mListView.setAdapter(mOrderSelectAdapter);
        // Paging is off and onLoadMoreItems is empty, because the whole list comes from the
        // arguments.
        mListView.setPagingable(false);
        mListView.setPagingableListener(this);
        mListView.setOnItemClickListener(this);
        mActionBarView.setTitle(R.string.deliver_goods_detail);
        mActionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
        // The right button starts as edit. normalOrEditModel relabels it to delete once edit mode
        // begins.
        mActionBarView.setRightBtn(0, R.string.edit, this);

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_deliver_order_view;
    }

    private void initData() {
        // No loading happens, so the loading state is replaced by content right away and the
        // empty-state image stays hidden.
        mProgressActivity.showLoading();
        imgShow.setVisibility(View.GONE);
        mProgressActivity.showContent();
        mOrderList = preProcessOrderInfo(mDateList);
        mOrderSelectAdapter.notifyChanged(mOrderList);
    }

    /**
     * Flattens orders into adapter rows. For example, order A with products p1 and p2 gives
     * [wrapper(A), p1, p2]. The wrapper's view type 0 marks a header row.
     */
    private List<Object> preProcessOrderInfo(List<OrderListInfo> orderList) {
        List<Object> newList = new ArrayList<Object>();
        for (OrderListInfo info : orderList) {
            OrderSelectAdapter.OrderWarpper warpper = new OrderSelectAdapter.OrderWarpper();
            warpper.setViewType(0);
            warpper.setData(info);
            newList.add(warpper);
            newList.addAll(info.getProductDetails());
        }
        return newList;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadMoreItems() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Selection works only in edit mode. In normal mode, clicks do nothing.
        if (!mIsEditModel) {
            return;
        }

        Object data = parent.getAdapter().getItem(position);
        // View type 0 is an order-header wrapper and type 1 is a product row. A check state of -1
        // on an order or product makes its row ignore clicks.
        int type = parent.getAdapter().getItemViewType(position);
        if (type == 0) {
            OrderListInfo orderInfo = ((OrderSelectAdapter.OrderWarpper) data).getData();
            if(isOrderUnClickable(orderInfo)){
                return ;
            }
            if (isOrderSelected(orderInfo)) {
                orderUnSelectAll(orderInfo);
            } else {
                orderSelectAll(orderInfo);
            }

        } else if (type == 1) {
            OrderItemProduct productInfo = (OrderItemProduct) data;
            if(isProductUnClickable(productInfo)){
                return ;
            }
            if (isProductSelected(productInfo)) {
                productUnSelect(productInfo);
            } else {
                productSelect(productInfo);
            }
        }

        // The check states changed in place, so refreshing the adapter is enough to redraw the
        // checkmarks.
        mOrderSelectAdapter.notifyDataSetChanged();
    }

    /**
     * Finds this product's selected copy and its source order in mDateList by order number,
     * creating and storing the copy if needed. It then adds the product, marks it 1, and marks the
     * source order 1 once every clickable product of the order is in the copy.
     */
    private void productSelect(OrderItemProduct productInfo) {
        List<OrderListInfo> selectedList = mSelectedList;
        OrderListInfo item = null;
        for (int i = 0; i < selectedList.size(); i++) {
            if (selectedList.get(i).getOrderNo().equals(productInfo.getOrderNo())) {
                item = selectedList.get(i);
                break;
            }
        }

        OrderListInfo temp = null;
        for (OrderListInfo info : mDateList) {
            if (info.getOrderNo().equals(productInfo.getOrderNo())) {
                temp = info;
                break;
            }
        }

        // The copy is made only when the source order exists. If no order number matches, the
        // product is left unchanged.
        if (item == null && temp != null) {
            item = copyOrder(temp);
            selectedList.add(item);
        }

        if (item != null) {
            List<OrderItemProduct> selectProduct = item.getProductDetails();
            selectProduct.add(productInfo);
            productInfo.setCheckState(1);

            // For example, if order A has p1, p2 and a locked p3 (state -1), selecting p1 and then
            // p2 marks A as checked, because locked products are not required.
            if (isOrderSelectedAll(selectedList, temp)) {
                temp.setCheckState(1);
            }
        }
    }

    /**
     * Removes the product from its order's selected copy and sets it back to 0. It also unchecks
     * the source order, since that order is no longer fully selected.
     */
    private void productUnSelect(OrderItemProduct productInfo) {
        List<OrderListInfo> selectedList = mSelectedList;
        OrderListInfo item = null;
        for (int i = 0; i < selectedList.size(); i++) {
            if (selectedList.get(i).getOrderNo().equals(productInfo.getOrderNo())) {
                item = selectedList.get(i);
                break;
            }
        }

        if (item != null) {
            List<OrderItemProduct> selectProduct = item.getProductDetails();
            if (selectProduct != null) {
                selectProduct.remove(productInfo);
                productInfo.setCheckState(0);
            }

            OrderListInfo temp = null;
            for (OrderListInfo info : mDateList) {
                if (info.getOrderNo().equals(productInfo.getOrderNo())) {
                    temp = info;
                    break;
                }
            }
            if (temp != null) {
                temp.setCheckState(0);
            }
            // Dropping a copy whose product list is now empty keeps canDelete false when nothing
            // is really selected.
            if (ListUtils.isEmpty(selectProduct)) {
                selectedList.remove(item);
            }
        }
    }

    public static boolean isProductSelected(OrderItemProduct productInfo) {
        return productInfo != null ? productInfo.getCheckState() == 1 : false;
    }

    /**
     * Selects every clickable product of the order. It replaces the copy's product list instead of
     * appending to it, so products already picked one by one are not added twice.
     */
    private void orderSelectAll(OrderListInfo orderInfo) {
        List<OrderListInfo> selectedList = mSelectedList;
        int index = selectedList.indexOf(orderInfo);
        OrderListInfo item = index == -1 ? null : selectedList.get(index);
        if (item == null) {
            item = copyOrder(orderInfo);
            selectedList.add(item);
        }
        List<OrderItemProduct> temProduct = new ArrayList<>();
        for (OrderItemProduct product : orderInfo.getProductDetails()) {
            if (!isProductUnClickable(product)) {
                temProduct.add(product);
                product.setCheckState(1);
            }
        }
        item.setProductDetails(temProduct);
        orderInfo.setCheckState(1);
    }

    private void orderUnSelectAll(OrderListInfo orderInfo) {
        List<OrderListInfo> selectedList = mSelectedList;
        // remove and the indexOf in orderSelectAll find the copy through OrderListInfo.equals, not
        // by order number.
        selectedList.remove(orderInfo);
        orderInfo.setCheckState(0);

        // Locked products (state -1) keep their state. Only clickable ones are reset to 0.
        if (!ListUtils.isEmpty(orderInfo.getProductDetails())) {
            for (OrderItemProduct product : orderInfo.getProductDetails()) {
                if (!isProductUnClickable(product)) {
                    product.setCheckState(0);
                }
            }
        }
    }

    private boolean isOrderSelected(OrderListInfo orderInfo) {
        return orderInfo != null ? orderInfo.getCheckState() == 1 : false;
    }

    /**
     * Returns true only when the order has a copy in selectedList and that copy contains every
     * product of the order that is not locked. It returns false for null input, when no copy
     * exists, or when the copy's product list is null.
     */
    public static boolean isOrderSelectedAll(List<OrderListInfo> selectedList,
            OrderListInfo orderInfo) {
        if (selectedList == null || orderInfo == null) {
            return false;
        }

        int index = selectedList.indexOf(orderInfo);
        if (index == -1) {
            return false;
        }

        List<OrderItemProduct> selectedProduct = selectedList.get(index).getProductDetails();
        if (selectedProduct != null) {
            List<OrderItemProduct> orderProduct = orderInfo.getProductDetails();
            for (int i = 0; i < orderProduct.size(); i++) {
                if (!isProductUnClickable(orderProduct.get(i))
                        && !selectedProduct.contains(orderProduct.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Copies the order's header fields but gives it an empty product list, which the select
     * methods then fill with the chosen products.
     */
    private OrderListInfo copyOrder(OrderListInfo orderInfo) {
        OrderListInfo item = new OrderListInfo();
        item.setBusinessId(orderInfo.getBusinessId());
        item.setCreateTime(orderInfo.getCreateTime());
        item.setOrderNo(orderInfo.getOrderNo());
        item.setShopName(orderInfo.getShopName());
        item.setStatus(orderInfo.getStatus());
        item.setProductDetails(new ArrayList<OrderItemProduct>());
        return item;
    }


    /**
     * Check state -1 means locked, 1 means selected and 0 means not selected. Both locked checks
     * read only this value.
     */
    public static boolean isProductUnClickable(OrderItemProduct productInfo) {
        return (-1 == productInfo.getCheckState()) ;
    }
    
    public static boolean isOrderUnClickable(OrderListInfo orderInfo){
    	return (-1 == orderInfo.getCheckState());
    }

    /**
     * 移除选中的商品后获取剩余的待发货列表.
     * @return 待发货列表
     */
    public ArrayList<OrderListInfo> getSelectList() {
        // For each selected copy, it removes the chosen products from the matching order in
        // mDateList and drops that order once it is empty. For example, with A=[p1,p2,p3] and p1
        // selected, A becomes [p2,p3]. With all three selected, A is removed.
        if (mSelectedList != null) {
            for (OrderListInfo info : mSelectedList) {
                int index = mDateList.indexOf(info);
                if (index != -1) {
                    OrderListInfo temp = mDateList.get(index);

                    if (!ListUtils.isEmpty(temp.getProductDetails())
                            && !ListUtils.isEmpty(info.getProductDetails())) {
                        // removeAll matches through OrderItemProduct.equals. The copy holds the
                        // same product objects, so the selected items are found.
                        temp.getProductDetails().removeAll(info.getProductDetails());
                    }

                    if (ListUtils.isEmpty(temp.getProductDetails())) {
                        mDateList.remove(index);
                    }

                }
            }
        }

        return mDateList;
    }

    /**
     * 判断待发货商品是否能删除.
     * @return true 能删除 false 不能删除
     */
    public boolean canDelete() {
        // True only when at least one order copy is selected. productUnSelect drops copies that
        // become empty, so an empty copy never counts.
        return !ListUtils.isEmpty(mSelectedList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                getActivity().finish();
                break;
            case R.id.right_btn:
                normalOrEditModel();
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    private void normalOrEditModel() {
        // The same button toggles into edit mode on the first press and triggers deletion on every
        // press after that.
        if (!mIsEditModel) {
            mIsEditModel = true;
            mActionBarView.setRightText(R.string.delete);
            mOrderSelectAdapter.setIsEditModel(mIsEditModel);
        } else {
            deleteSelected();
        }
    }

    private void deleteSelected() {
        if (canDelete()) {
            showConfirmDeleteDialog();
        } else {
            showToast(R.string.hint_select_goods);
        }
    }

    private void showConfirmDeleteDialog() {
        // The dialog is built once and reused. Its positive button dismisses it and then runs
        // deleteGoods.
        if (mConfirmDeleteDialog == null) {
            String content = getString(R.string.delete_goods);
            mConfirmDeleteDialog = new MessageDialog(mContext, "", content);
            mConfirmDeleteDialog.setButtonListener(new SuperDialog.ButtonListener() {

                @Override
                public void OnPositiveButtonClickListener(String contentText) {
                    mConfirmDeleteDialog.dismiss();
                    deleteGoods();
                }
            });
        }
        mConfirmDeleteDialog.show();
    }

    private void deleteGoods() {
        FragmentActivity activity = getActivity();
        // If the fragment is detached there is no activity, so no result is set and nothing
        // closes.
        if (activity != null) {
            Intent data = new Intent();
            // getSelectList changes mDateList here, so the result holds the orders and products
            // that remain, not the deleted ones.
            data.putParcelableArrayListExtra(KEY_SELECTED_LIST, getSelectList());
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }
}
