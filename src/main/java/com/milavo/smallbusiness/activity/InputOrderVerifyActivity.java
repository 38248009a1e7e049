/*
 * Takes an order number typed by the user, fetches that order's details for the saved member and
 * opens the confirmation screen with them. onClick validates the field and calls confirmOrder,
 * which shows a modal progress dialog and builds the response listener. sendOrderDetailsRequest
 * then posts a tagged Gson request through the shared Volley queue. On status code 0 with a
 * non-null order, enterConfirmActivity turns the order's items into Product objects for
 * ConfirmationOrderActivity. onStop cancels requests with this tag and dismisses the dialog.
 */
package com.milavo.smallbusiness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.bean.Product;
import com.milavo.smallbusiness.dto.OrderDetailsInfo;
import com.milavo.smallbusiness.dto.OrderItemProduct;
import com.milavo.smallbusiness.network.CustomGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.SweetDialogUtil;
import com.milavo.smallbusiness.util.ToastUtil;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.util.VolleySingleton;
import com.milavo.smallbusiness.view.ActionBarView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 输入订单验证码
 */
public class InputOrderVerifyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag for the requests this screen queues; onStop uses it to cancel them.
     */
    private static final String TAG = InputOrderVerifyActivity.class.getSimpleName();

    private EditText mEtVerify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_order_code);
    }

    @Override
    public void iniVar() {

    }

    @Override
    public void initView() {
        mEtVerify = (EditText) findViewById(R.id.order_verify);

        findViewById(R.id.order_next).setOnClickListener(this);
    }

    @Override
    public void initControl() {
        ActionBarView actionBarView = getActionBarView();
        // The action bar's back button uses this activity as its listener, so its left_btn id is
        // handled in onClick.
        actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
        actionBarView.setTitle(R.string.input_verify_cofde);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_btn:
            finish();
            break;
        case R.id.order_next:
            // Trimmed first, so a field of only spaces is rejected as empty.
            final String orderNo = mEtVerify.getText().toString().trim();
            if (TextUtils.isEmpty(orderNo)) {
                ToastUtil.showCenterLongToast(mContext, "订单号不能为空！");
                return;
            }
            confirmOrder(orderNo);
            break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling by tag and dismissing the shared dialog keep a stopped screen from handling
        // late replies or leaving a spinner on top.
        VolleySingleton.getInstance().getRequestQueue().cancelAll(TAG);
        SweetDialogUtil.getInstance().dissmissDialog();
    }

    private void confirmOrder(final String orderNo) {
        // Not cancelable, so the dialog closes only through a listener callback or onStop.
        SweetDialogUtil.getInstance().showProgressDialog(mContext, "验证订单中", "").setCancelable(false);
        ResponseListener<OrderDetailsInfo> listener = new ResponseListener<OrderDetailsInfo>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                SweetDialogUtil.getInstance().dissmissDialog();
                // Only a missing connection gets the network message; every other Volley error
                // shows the generic one.
                if (error instanceof NoConnectionError) {
                    ToastUtil.showShortToast(mContext, R.string.network_un_available);
                } else {
                    ToastUtil.showShortToast(mContext, R.string.unknow_error);
                }
            }

            @Override
            public void onResponse(ResultBean<OrderDetailsInfo> result) {
                SweetDialogUtil.getInstance().dissmissDialog();
                // Status 0 means success; any other code shows the server's msg, or the generic
                // error when that msg is empty.
                if (result.getStatusCode() == 0) {
                    OrderDetailsInfo order = result.getObject();
                    if (order != null) {
                        enterConfirmActivity(order);
                    } else {
                        ToastUtil.showShortToast(mContext, "订单为空");
                    }
                } else {
                    String string = mContext.getString(R.string.unknow_error);
                    ToastUtil.showShortToast(mContext, !TextUtils.isEmpty(result.getMsg()) ? result.getMsg() : string);
                }
            }
        };
        sendOrderDetailsRequest(orderNo, listener);
    }

    private void sendOrderDetailsRequest(String orderNo, ResponseListener<OrderDetailsInfo> listener) {
        HashMap<String, String> param = new HashMap<>();
        param.put("orderNo", orderNo);
        // The order is looked up together with the member id stored in preferences.
        param.put("memberId", SPreferenceUtils.getInstance().getUserId(""));
        CustomGsonRequest<OrderDetailsInfo> request_detailsinfo = new CustomGsonRequest<OrderDetailsInfo>(URLUtilsV2.ORDER_DETAILS_NAME, param,
                listener) {

            // The anonymous TypeToken subclass keeps the full ResultBean<OrderDetailsInfo> type at
            // runtime, which erasure would otherwise drop, so Gson can build the nested object.
            @Override
            protected TypeToken<ResultBean<OrderDetailsInfo>> getTypeToken() {
                return new TypeToken<ResultBean<OrderDetailsInfo>>() {
                };
            }
        };
        // Tagged so that onStop can cancel this request with cancelAll(TAG).
        request_detailsinfo.setTag(TAG);
        VolleySingleton.getInstance().addToRequestQueue(request_detailsinfo);
    }

    private void enterConfirmActivity(OrderDetailsInfo order) {
        // A hasPwd of "1" becomes true; any other value, null included, becomes false.
        ConfirmationOrderActivity.ParcelableParam param = new ConfirmationOrderActivity.ParcelableParam(order.getBusinessId(),
                order.getShopName(), order.getBalAvailable(), "1".equals(order.getHasPwd()), order.getOrderNo());
        ArrayList<Product> orderProductList = new ArrayList<>();
        // A null product list leaves the list empty, so the confirmation screen still opens.
        if (order.getProductDetails() != null)
            for (OrderItemProduct item : order.getProductDetails()) {
                // Each OrderItemProduct is copied field by field into a new Product, for example
                // purQuantity into quantity and needToPayAmount into payAmount.
                Product product = new Product();
                product.setUrlOrg(item.getImageUrl());
                product.setProductId(item.getProductId());
                product.setProductName(item.getProductName());
                product.setPrice(item.getPrice());
                product.setQuantity(item.getPurQuantity());
                product.setHasSub(item.getHasBuySub());
                product.setPayAmount(item.getNeedToPayAmount());
                product.setUnitName(item.getUnitName());
                product.setFormattedPrice(item.getFormattedPrice());
                orderProductList.add(product);
            }
        Intent intent = ConfirmationOrderActivity.createIntent(mContext, orderProductList, param);

        startActivity(intent);
    }

}
