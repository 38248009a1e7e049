/*
 * Binds OrderListInfo entries to the item_order_list row through CommonAdapter's convert, filling
 * shop name, a total label and amount chosen by order status, the joined product names and the
 * item count, and wiring the details and enter-shop buttons. A cancel path also lives here:
 * cancelOrder builds the response listener and sendCancelOrderRequest posts memberId and orderNo
 * under the request tag TAG while a progress dialog is shown; cancelling that dialog cancels every
 * queued request with that tag. On a zero status code the cancelled order is posted on the event
 * bus so subscribers can refresh. showChoiceDialog offers manual voucher entry or image upload and
 * starts the matching screen.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.activity.InputVoucherNumberActivity;
import com.milavo.smallbusiness.activity.OrderDetailsActivity;
import com.milavo.smallbusiness.activity.ShopProductInfoActivity;
import com.milavo.smallbusiness.activity.UploadImageActivity;
import com.milavo.smallbusiness.adapter.base.CommonAdapter;
import com.milavo.smallbusiness.adapter.base.ViewHolder;
import com.milavo.smallbusiness.dialog.ChoiceDialog;
import com.milavo.smallbusiness.dto.OrderListInfo;
import com.milavo.smallbusiness.network.CustomGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.SweetDialogUtil;
import com.milavo.smallbusiness.util.ToastUtil;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.util.VolleySingleton;
import com.milavo.smallbusiness.view.SuperDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单列表
 */
public class OrdersAdapter extends CommonAdapter<OrderListInfo> {
    /**
     * Also used as the Volley request tag, so cancelAll(TAG) reaches every request sent from any
     * OrdersAdapter.
     */
    private final static String TAG = OrdersAdapter.class.getSimpleName();

    public OrdersAdapter(Context context, List<OrderListInfo> datas) {
        super(context, datas, R.layout.item_order_list);
    }

    public void removeItem(OrderListInfo item) {
        // Removal uses OrderListInfo's equals on the inherited mDatas list; the view redraws only
        // when an entry was actually removed.
        boolean result = mDatas.remove(item);
        if (result) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void convert(ViewHolder holder, final OrderListInfo info) {
        Log.e(TAG,"convert "+info);
        holder.setText(R.id.shop_name, info.getShopName());
        // Statuses "1" and "8" label the amount 合计, "3" labels it 实付款, all three using
        // format_amount; any other status sets both texts to empty so no label or amount is shown.
        if ("1".equals(info.getOrderStatus())) { //合计
            holder.setText(R.id.tx4, "合计");
            holder.setText(R.id.total_money, mContext.getString(R.string.format_amount, info.getOrderAmount()));
        } else if ("3".equals(info.getOrderStatus())) { //实付款
            holder.setText(R.id.tx4, "实付款");
            holder.setText(R.id.total_money, mContext.getString(R.string.format_amount, info.getOrderAmount()));
        } else if ("8".equals(info.getOrderStatus())) { //合计
            holder.setText(R.id.tx4, "合计");
            holder.setText(R.id.total_money, mContext.getString(R.string.format_amount, info.getOrderAmount()));
        } else {
            holder.setText(R.id.tx4, "");
            holder.setText(R.id.total_money, "");
        }
        // Joins product names with commas, for example ["A","B","C"] becomes "A,B,C"; a null list
        // yields an empty string for format_order_product.
        StringBuilder product = new StringBuilder();
        List<String> productNameArr = info.getProductNameArr();
        if (productNameArr != null) {
            for (int i = 0; i < productNameArr.size(); i++) {
                if (i != 0) {
                    product.append(",");
                }
                product.append(productNameArr.get(i));
            }
        }
        holder.setText(R.id.tv_product_name, mContext.getString(R.string.format_order_product, product.toString()));
       if(!info.getProductDetails().equals("")&&info.getProductDetails().size()!=0) {
           // The count is the size of the product details list, for example three entries give
           // "共3件商品".
           holder.setText(R.id.shop_num, "共" + info.getProductDetails().size() + "件商品");
       } else {
           holder.setText(R.id.shop_num, "");
       }

        // Listeners are created on every bind and capture the final info, so a click always acts
        // on the order bound to that row most recently.
        holder.setOnClickListener(R.id.details_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, OrderDetailsActivity.class);
                intent.putExtra("orderNo", info.getOrderNo());
                mContext.startActivity(intent);
            }
        });

        holder.setOnClickListener(R.id.ll_enter_shop, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the business id and shop name are passed; product id and the two other
                // string arguments are empty.
                Intent intent = ShopProductInfoActivity.createIntent(mContext, info.getBusinessId(),
                        "", info.getShopName(), "", "");
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 取消订单
     */
    private void cancelOrder(final OrderListInfo order) {

        ResponseListener<Object> postReponse = new ResponseListener<Object>() {

            @Override
            public void onResponse(ResultBean<Object> response) {
                // Status code 0 is treated as success; any other code shows the server's message
                // in an error dialog.
                if (response.getStatusCode() == 0) {
                    SweetDialogUtil.getInstance().showSuccessDialog(mContext, "已成功取消订单", "");
                    // 通知页面刷新
                    BusProvider.getInstance().post(order);
                } else {
                    SweetDialogUtil.getInstance().showErrorDialog(mContext, "取消订单失败", response.getMsg());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Without a network only a short toast is shown; other failures show an error
                // dialog with no detail.
                if (!AppUtils.isNetworkAvailable(mContext)) {
                    ToastUtil.showShortToast(mContext, R.string.network_un_available);
                } else {
                    SweetDialogUtil.getInstance().showErrorDialog(mContext, "取消订单失败", "");
                }
            }
        };

        String orderNo = order.getOrderNo();
        sendCancelOrderRequest(orderNo, postReponse);
    }

    private void sendCancelOrderRequest(String orderNo, ResponseListener<Object> postReponse) {

        SweetAlertDialog sad = SweetDialogUtil.getInstance().showProgressDialog(mContext, "取消订单", "");
        // Cancelling the progress dialog drops all requests tagged TAG, including the cancel
        // request sent below.
        sad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                VolleySingleton.getInstance().getRequestQueue().cancelAll(TAG);
            }
        });

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("memberId", SPreferenceUtils.getInstance().getUserId(""));
        paramsMap.put("orderNo", orderNo);

        // The anonymous subclass supplies a TypeToken so Gson can parse the generic
        // ResultBean<Object>, whose type argument is otherwise lost at runtime.
        CustomGsonRequest<Object> myReq = new CustomGsonRequest<Object>(
                URLUtilsV2.ORDER_CANCEL, paramsMap, postReponse) {
            @Override
            protected TypeToken<ResultBean<Object>> getTypeToken() {
                return new TypeToken<ResultBean<Object>>() {
                };
            }
        };

        // This tag must equal the one used by cancelAll in the dialog's cancel listener.
        myReq.setTag(TAG);
        VolleySingleton.getInstance().addToRequestQueue(myReq);
    }


    private void showChoiceDialog(final String orderNo, final boolean isUploadVoucherAgain) {
        // The first icon and label pair belongs to the positive button (manual input), the second
        // to the negative button (image upload).
        ChoiceDialog dialog = new ChoiceDialog(mContext,
                R.mipmap.icon_upload_write,
                R.string.manual_input,
                R.mipmap.icon_index_note_images,
                R.string.upload_image
        );
        dialog.setCanceledOnTouchOutside(true);
        dialog.setButtonListener(new SuperDialog.ButtonListener() {
            @Override
            public void OnPositiveButtonClickListener(String data) {
                startInputVoucherNumberActivity(orderNo, isUploadVoucherAgain);
            }
        });
        dialog.setNegativeButtonListener(new SuperDialog.NegativeButtonListener() {
            @Override
            public void OnNegativeButtonClickListener() {
                startUploadImageActivity(orderNo, isUploadVoucherAgain);
            }
        });
        // show is called only if the dialog is not already showing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void startInputVoucherNumberActivity(String orderNo, boolean isUploadVoucherAgain) {
        Intent intent = new Intent(mContext, InputVoucherNumberActivity.class);
        intent.putExtra("extra_key_order_no", orderNo);
        intent.putExtra("extra_key_upload_again", false);
        mContext.startActivity(intent);
    }

    private void startUploadImageActivity(String orderNo, boolean isUploadVoucherAgain) {
        Intent intent = new Intent(mContext, UploadImageActivity.class);
        intent.putExtra("extra_key_order_no", orderNo);
        // The repeat-upload flag from the caller is passed through to the upload screen.
        intent.putExtra("extra_key_upload_again", isUploadVoucherAgain);
        mContext.startActivity(intent);
    }
}
