/*
 * Shows one row per order using a single layout: convert fills the header, then the first product
 * of the order, then the footer. convert stores the order in mOrderListInfo before bindOrderItem
 * runs, because that method reads the order from the field rather than from a parameter. The
 * header checkbox writes the selection back to the order and notifies SelectOrderI. The footer
 * hands pay, cancel and confirm-receipt clicks to the listeners given to the constructor. Item and
 * details clicks open the order details screen with the order numbers, payee id, arrive time and
 * the whole data list.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.activity.OrderDetailsActivity;
import com.milavo.smallbusiness.activity.ShopProductInfoActivity;
import com.milavo.smallbusiness.adapter.base.CommonAdapter;
import com.milavo.smallbusiness.adapter.base.ViewHolder;
import com.milavo.smallbusiness.dto.OrderItemProduct;
import com.milavo.smallbusiness.dto.OrderListInfo;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter2 extends CommonAdapter<OrderListInfo> {

    private static final String TAG = OrderListAdapter2.class.getSimpleName();

    /**
     * The order being bound; set at the start of convert and read by bindOrderItem and its click
     * handler.
     */
    private OrderListInfo mOrderListInfo = null;
    private SelectOrderI selectOrderI = null;
    private SureReceiptGood sureReceiptGood = null;
    private OrderCancelClickListener mOrderCancelClickListener;
    /**
     * Two pay listeners: mPayClickListener serves advance-payment rows and mPayClickListener1
     * serves ordinary payment rows; bindOrderBottom picks one for each row.
     */
    private OrderPayClickListener mPayClickListener;
    private OrderPayClickListener mPayClickListener1;

    /**
     * Status of the whole list from the constructor; it decides which footer buttons show.
     */
    private String orderStatus;

    public OrderListAdapter2(Context context, List<OrderListInfo> datas, final String status, OrderCancelClickListener orderCancelClickListener, OrderPayClickListener orderPayClickListener, SelectOrderI selectOrderI, SureReceiptGood sureReceiptGood, OrderPayClickListener orderPayClickListener1) {
        super(context, datas, R.layout.item_order_state_info);
        orderStatus = status;
        mOrderCancelClickListener = orderCancelClickListener;
        mPayClickListener = orderPayClickListener;
        mPayClickListener1 = orderPayClickListener1;
        this.selectOrderI = selectOrderI;
        this.sureReceiptGood = sureReceiptGood;
    }

    @Override
    public void convert(ViewHolder holder, final OrderListInfo orderListInfo) {
        mOrderListInfo = orderListInfo;
        bindOrderHeader(holder, orderListInfo);
        // Only the first product is shown; an order with an empty product list throws
        // IndexOutOfBoundsException here.
        bindOrderItem(holder, orderListInfo.getProductDetails().get(0));
        bindOrderBottom(holder, orderListInfo);
    }

    private void bindOrderItem(ViewHolder holder, final OrderItemProduct entity) {
        // Captured as a final local so the click handler keeps this row's order after the field
        // moves on to another row.
        final OrderListInfo info = mOrderListInfo;
        holder.setImageByUrl(R.id.good_img, entity.getImageUrl());
        holder.setVisible(R.id.order_shop_number_tv, true);
        // The count covers every product of the order, even though only the first one is
        // displayed.
        holder.setText(R.id.order_shop_number_tv,"共" + mOrderListInfo.getProductDetails().size() + "件商品");
        holder.setText(R.id.good_name, entity.getProductName());

        //活动类型为2时隐藏采购数量和单价
        if (!TextUtils.isEmpty(mOrderListInfo.getActivityType()) && mOrderListInfo.getActivityType().equals("2")) {
            holder.setVisible(R.id.rl_purchase_quantity, false);
            holder.setVisible(R.id.ll_price, false);
            // The total then shows the trading price instead of the amount to pay.
            holder.setText(R.id.total_m, mContext.getString(R.string.format_sum_money, entity.getTradingPrice()));
        } else {
            holder.setVisible(R.id.rl_purchase_quantity, true);
            holder.setVisible(R.id.ll_price, true);
            holder.setText(R.id.total_m, mContext.getString(R.string.format_sum_money, entity.getNeedToPayAmount()));
        }
        // The quantity is turned into a string before it is formatted.
        String quantity = mContext.getString(R.string.format_purchase_quantity, entity.getPurQuantity() + "", entity.getUnitName());
        holder.setText(R.id.buy_amount, quantity);
        holder.setText(R.id.tv_price, entity.getFormattedPrice());
        holder.setText(R.id.tv_price_unit, "元/" + entity.getUnitName());

        holder.setOnClickListener(R.id.item_order_goods, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the product's order number, but the nst number, seller id and arrive time
                // of the order, plus the full list.
                enterOrderDetail(entity.getOrderNo(), info.getNstOrderNo(), info.getSellMemberId(), info.getArriveTime(), mDatas);
            }
        });
    }

    private void bindOrderBottom(ViewHolder holder, OrderListInfo info) {
        holder.setText(R.id.total_money, "实付款:" + mContext.getString(R.string.format_sum_money, info.getOrderAmount()));
        if ("1".equals(orderStatus)) { //若来自待付款列表时
            //如果没支付钱则可以取消订单
            holder.setVisible(R.id.order_include, true);
            int payStatus = 0;//状态，0 普通付款 1预付款（特殊处理）
            // Advance payment applies when both the order status and the distribute mode are 1;
            // any other pending order is a normal payment.
            if ( TextUtils.equals("1", info.getOrderStatus()) && TextUtils.equals("1", info.getDistributeMode())) {
                holder.setText(R.id.order_advance_payment, "待付预付款");
                payStatus = 1;
            } else {
                holder.setText(R.id.order_advance_payment, "付款");
            }
            boolean flag = true;
            //预付款状态下，nstOrderNo为空时不允许付款
            if (payStatus == 1) {
                if (TextUtils.isEmpty(info.getNstOrderNo())) {
                    flag = false;
                }
            }
            // Example: status 1, mode 1 and no nst order number give the text 待付预付款 with the
            // button hidden; with an nst number present the button shows.
            holder.setVisible(R.id.order_advance_payment, flag);
            holder.setVisible(R.id.order_cancel, true);
            // Normal payments go to mPayClickListener1 and advance payments go to
            // mPayClickListener; both read the position tag set below.
            if (payStatus == 0) {
                holder.setOnClickListener(R.id.order_advance_payment, mPayClickListener1);
            } else {
                holder.setOnClickListener(R.id.order_advance_payment, mPayClickListener);
            }
            holder.setOnClickListener(R.id.order_cancel, mOrderCancelClickListener);
            holder.setTag(R.id.order_cancel, info);
            // Position tag that OrderPayClickListener reads back as an Integer.
            holder.setTag(R.id.order_advance_payment, holder.getPosition());
        } else if ("10".equals(orderStatus) || "8".equals(orderStatus) || "3".equals(orderStatus) || "11".equals(orderStatus) || "12".equals(orderStatus)) {
            holder.setVisible(R.id.order_include, false);
            holder.setVisible(R.id.rl_wait_money_shape, false);
            holder.setVisible(R.id.order_advance_payment, false);
            holder.setVisible(R.id.order_cancel, false);
        }
        if ("12".equals(orderStatus)) {
            // The button is enabled only when an arrive time is set.
            holder.setEnabled(R.id.item_order_bottom_sure_receipt_good_tv, !TextUtils.isEmpty(info.getArriveTime()));
            holder.setVisible(R.id.item_order_bottom_sure_receipt_good_tv, true);
            holder.setVisible(R.id.item_order_bottom_sure_receipt_good_view, true);
            holder.getView(R.id.item_order_bottom_sure_receipt_good_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tells the listener whether an amount remains: restAmt 50 passes true, and
                    // restAmt 0 passes false.
                    sureReceiptGood.receiptGoodMet(info.getRestAmt() > 0);
                }
            });
        }
    }

    private void bindOrderHeader(ViewHolder holder, final OrderListInfo info) {
        holder.setText(R.id.shop_name, info.getShopName());
        holder.setText(R.id.item_order_header_order_number_tv, UIUtils.getString(R.string.order_number_s, info.getOrderNo()));
        //订单状态显示
        String orderStatus = info.getStatusWord();

        // The checkbox shows only when the distribute mode is 1, the order status is 1 and an nst
        // order number exists; all three must hold.
        boolean isOperate =  TextUtils.equals("1", info.getDistributeMode());
        boolean isWaitPay =  TextUtils.equals(info.getOrderStatus(), "1");
        boolean orderPay = false;
        if (!TextUtils.isEmpty(info.getNstOrderNo())) {
            orderPay = true;
        }

        boolean flag = false;
        if (isOperate && isWaitPay && orderPay) {
            flag = true;
        }
        // The result is stored on the order, so other code can tell which orders can be selected.
        info.setSelectedShow(flag);
        if (flag) {
            holder.setVisible(R.id.item_order_header_order_cb, true);
        } else {
            holder.setVisible(R.id.item_order_header_order_cb, false);
        }
        // The checked state is restored from the order on every bind.
        holder.setChecked(R.id.item_order_header_order_cb, info.isSelected());
        final CheckBox cb = holder.getView(R.id.item_order_header_order_cb);
        // This is a click listener rather than a change listener, so the setChecked call above
        // does not trigger it.
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the new state into the order, then notifies SelectOrderI.
                info.setSelected(cb.isChecked());
                selectOrderI.changeOrderMsg();
            }
        });
        if ( TextUtils.equals("1", info.getOrderStatus()) && TextUtils.equals("1", info.getDistributeMode())) {
            orderStatus = "待付预付款";
        } else if (TextUtils.equals("1", info.getOrderStatus()) && !TextUtils.equals("1", info.getDistributeMode())) {
            orderStatus = "待付款";
        } else if (TextUtils.equals("11", info.getOrderStatus())) {
            //待验货
            orderStatus = "待验货";
        } else if (TextUtils.equals("12", info.getOrderStatus())) {
            //待付尾款
            orderStatus = "待付尾款";
        }
        // Statuses 8 and 3 get a label only when no status word was given and none of the branches
        // above matched.
        if (TextUtils.isEmpty(orderStatus)) {
            if ("8".equals(info.getOrderStatus())) {
                orderStatus = "验货不通过";
            } else if ("3".equals(info.getOrderStatus())) {
                orderStatus = "已完成";
            }
        }
        holder.setText(R.id.item_order_header_order_status_tv, orderStatus);
        holder.setOnClickListener(R.id.details_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterOrderDetail(info.getOrderNo(), info.getNstOrderNo(), info.getSellMemberId(), info.getArriveTime(), mDatas);
            }
        });
        holder.setOnClickListener(R.id.ll_enter_shop, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ShopProductInfoActivity.createIntent(mContext, info.getBusinessId(), "",
                        info.getShopName(), "", "", SPreferenceUtils.getInstance().getMarketId());
                mContext.startActivity(intent);
            }
        });
    }

    private void enterOrderDetail(String orderNo, String nstNo, String payeeUserId, String arriveTime, List<OrderListInfo> listInfo) {
        Intent intent = new Intent();
        intent.setClass(mContext, OrderDetailsActivity.class);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("nstNo", nstNo);
        intent.putExtra("payId", payeeUserId);
        intent.putExtra("arriveTime", arriveTime);
        // The cast requires the data list to be an ArrayList of Parcelable orders; otherwise it
        // throws ClassCastException.
        intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) listInfo);
        mContext.startActivity(intent);
    }

    /**
     * Reads the order stored as the cancel button's tag.
     */
    public static abstract class OrderCancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            myOnClick((OrderListInfo) v.getTag(), v);
        }

        public abstract void myOnClick(OrderListInfo orderListInfo, View v);
    }

    /**
     * Notified after the user changes an order's selection checkbox.
     */
    public interface SelectOrderI {
        public void changeOrderMsg();
    }

    /**
     * Reads the Integer position tag set on the pay button.
     */
    public static abstract class OrderPayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            myOnClick((Integer) v.getTag(), v);
        }

        public abstract void myOnClick(int position, View v);
    }

    /**
     * Called on a confirm-receipt click with whether restAmt is above zero.
     */
    public interface SureReceiptGood {
        public void receiptGoodMet(boolean isRemian);
    }
}
