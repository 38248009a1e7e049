/*
 * Shows a list of orders as several rows per order: toRows turns each OrderListInfo into a header
 * wrapper, one row per product, and a footer wrapper, and the type callback picks a layout from
 * each row. convert then sends each row to the matching bind method, which fills views and wires
 * clicks to the order details screen, the shop screen, or the caller's cancel and pay listeners.
 * The product-to-order map built during this flattening lets a product row find its own order;
 * notifyChanged clears the map, while addMoreItems only adds to it. Footer buttons follow the
 * list-wide status given to the constructor, not each order's own status.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.activity.OrderDetailsActivity;
import com.milavo.smallbusiness.activity.ShopProductInfoActivity;
import com.milavo.smallbusiness.adapter.base.MultiItemCommonAdapter;
import com.milavo.smallbusiness.adapter.base.MultiItemTypeSupport;
import com.milavo.smallbusiness.adapter.base.ViewHolder;
import com.milavo.smallbusiness.dto.OrderItemProduct;
import com.milavo.smallbusiness.dto.OrderListInfo;
import com.milavo.smallbusiness.util.UIUtils;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class OrderListAdapter extends MultiItemCommonAdapter<Object> {

    private static final String TAG = OrderListAdapter.class.getSimpleName();

    /**
     * Row types: START and END rows are OrderWarpper objects, and every other row is a product
     * that counts as CONTENT.
     */
    public static final int Type_START = 0;
    public static final int Type_CONTENT = 1;
    public static final int Type_END = 2;

    /**
     * Order of the header bound most recently; product rows fall back to it when their own order
     * is not in mItemOrders.
     */
    private OrderListInfo mOrderListInfo = null;
    /**
     * Maps each product row object to its order. Identity keys keep apart two products that
     * compare equal but belong to different orders.
     */
    private final Map<Object, OrderListInfo> mItemOrders = new IdentityHashMap<>();
    private OrderCancelClickListener mOrderCancelClickListener;
    private OrderPayClickListener mPayClickListener;

    /**
     * Status of the whole list, set once in the constructor; bindOrderBottom compares it to decide
     * which footer buttons show.
     */
    private String orderStatus;

    public OrderListAdapter(Context context, List<Object> datas, final String status, OrderCancelClickListener orderCancelClickListener, OrderPayClickListener orderPayClickListener) {
        super(context, datas, new MultiItemTypeSupport<Object>() {
            @Override
            public int getLayoutId(int position, Object o) {
                // The layout follows the type: START gives the header, END gives the footer, and
                // anything else gives the product layout.
                int itemViewType = getItemViewType(position, o);
                if (itemViewType == Type_START) {
                    return R.layout.item_order_header;
                } else if (itemViewType == Type_END) {
                    return R.layout.item_order_bottom;
                }
                return R.layout.item_order_breed_info;
            }

            @Override
            public int getViewTypeCount() {
                return 3;
            }

            @Override
            public int getItemViewType(int postion, Object o) {
                // Only wrappers carry an explicit type; plain product objects default to CONTENT.
                if (o instanceof OrderWarpper) {
                    return ((OrderWarpper) o).getViewType();
                }
                return Type_CONTENT;
            }
        });
        orderStatus = status;
        mOrderCancelClickListener = orderCancelClickListener;
        mPayClickListener = orderPayClickListener;
    }

    /** 订单列表（OrderListInfo）按订单拆成表头、各商品、表底几行 */
    @Override
    public void notifyChanged(List<?> datas) {
        // Cleared first so entries from the old list do not stay behind; addMoreItems skips this
        // because the earlier rows stay in the list.
        mItemOrders.clear();
        super.notifyChanged(toRows(datas));
    }

    @Override
    public void addMoreItems(List<?> datas) {
        super.addMoreItems(toRows(datas));
    }

    /** 同时记下各商品行所属的订单 */
    private List<Object> toRows(List<?> orders) {
        // A null list stays null and is handed to the base adapter as is.
        if (orders == null) {
            return null;
        }
        List<Object> rows = new ArrayList<>();
        // Each element must be an OrderListInfo, or the cast throws ClassCastException. Example:
        // orders with 2 and 1 products give 7 rows: header, p1, p2, footer, header, p3, footer.
        for (Object o : orders) {
            OrderListInfo order = (OrderListInfo) o;
            // The header and the footer both point at the same order, so either can read its
            // fields.
            OrderWarpper header = new OrderWarpper();
            header.setViewType(Type_START);
            header.setData(order);
            OrderWarpper bottom = new OrderWarpper();
            bottom.setViewType(Type_END);
            bottom.setData(order);
            rows.add(header);
            for (Object item : order.getProductDetails()) {
                rows.add(item);
                // Records the owner so that bindOrderItem can show the product count of the right
                // order.
                mItemOrders.put(item, order);
            }
            rows.add(bottom);
        }
        return rows;
    }

    @Override
    public void convert(ViewHolder holder, Object o) {
        // Dispatches by layout rather than by type; the product layout binds only if the row
        // really is an OrderItemProduct.
        if (holder.getLayoutId() == R.layout.item_order_header) {
            bindOrderHeader(holder, ((OrderWarpper)o).getData());
        } else if (holder.getLayoutId() == R.layout.item_order_bottom) {
            bindOrderBottom(holder, ((OrderWarpper) o).getData());
        } else if (holder.getLayoutId() == R.layout.item_order_breed_info && o instanceof OrderItemProduct) {
            bindOrderItem(holder, (OrderItemProduct) o);
        }
    }

    private void bindOrderItem(ViewHolder holder, OrderItemProduct entity) {
        holder.setImageByUrl(R.id.good_img, entity.getImageUrl());
        holder.setVisible(R.id.order_shop_number_tv, true);
        // Identity lookup of this product's order; falls back to the last header bound when the
        // map has no entry.
        OrderListInfo order = mItemOrders.get(entity);
        if (order == null) {
            order = mOrderListInfo;
        }
        // The count is the order's product total, e.g. an order with 3 products shows 共3件商品 on
        // each of its 3 rows.
        holder.setText(R.id.order_shop_number_tv,"共" + order.getProductDetails().size() + "件商品");
        holder.setText(R.id.good_name, entity.getProductName());
        String quantity = mContext.getString(R.string.format_purchase_quantity, entity.getPurQuantity(), entity.getUnitName());
        holder.setText(R.id.buy_amount, quantity);
        holder.setText(R.id.tv_price, entity.getFormattedPrice());
        holder.setText(R.id.tv_price_unit, "元/" + entity.getUnitName());
        holder.setText(R.id.total_m, mContext.getString(R.string.format_sum_money, entity.getNeedToPayAmount()));
        holder.setOnClickListener(R.id.item_order_goods, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the details screen using the order number stored on the product itself.
                enterOrderDetail(entity.getOrderNo());
            }
        });
    }

    private void bindOrderBottom(ViewHolder holder, OrderListInfo info) {
        // The paid total comes from the order amount, not from a sum of the product rows.
        holder.setText(R.id.total_money, "实付款:" + mContext.getString(R.string.format_sum_money, info.getOrderAmount()));
        if ("1".equals(orderStatus)) { //若来自待付款列表时
            //如果没支付钱则可以取消订单
            holder.setVisible(R.id.order_include, true);
            holder.setVisible(R.id.order_advance_payment, true);
            holder.setVisible(R.id.order_cancel, true);
            holder.setText(R.id.order_advance_payment, "付款");
            // Pay and cancel buttons share one listener each across all rows; the tags set below
            // tell the listener which row or order was clicked.
            holder.setOnClickListener(R.id.order_advance_payment, mPayClickListener);
            holder.setOnClickListener(R.id.order_cancel, mOrderCancelClickListener);
            // The cancel tag holds the order, which OrderCancelClickListener casts back to
            // OrderListInfo.
            holder.setTag(R.id.order_cancel, info);
            // The pay tag holds the holder's position as an Integer, which OrderPayClickListener
            // unboxes.
            holder.setTag(R.id.order_advance_payment, holder.getPosition());
        } else if ("8".equals(orderStatus) || "3".equals(orderStatus) || "11".equals(orderStatus) || "12".equals(orderStatus)) {
            holder.setVisible(R.id.order_include, false);
            holder.setVisible(R.id.rl_wait_money_shape, false);
            holder.setVisible(R.id.order_advance_payment, false);
            holder.setVisible(R.id.order_cancel, false);
        }
        // The confirm-receipt button is shown for list status 12 and is enabled only when the
        // order has an arrive time.
        if ("12".equals(orderStatus)) {
            holder.setEnabled(R.id.item_order_bottom_sure_receipt_good_tv, !TextUtils.isEmpty(info.getArriveTime()));
            holder.setVisible(R.id.item_order_bottom_sure_receipt_good_tv, true);
            holder.setVisible(R.id.item_order_bottom_sure_receipt_good_view, true);
        }
    }

    private void bindOrderHeader(ViewHolder holder, final OrderListInfo info) {
        // Stored so that later product rows without a map entry can use this order.
        mOrderListInfo = info;
        holder.setText(R.id.shop_name, info.getShopName());
        holder.setText(R.id.item_order_header_order_number_tv, UIUtils.getString(R.string.order_number_s, info.getOrderNo()));
        //订单状态显示
        String orderStatus = info.getCloseReason();
        holder.setVisible(R.id.item_order_header_order_cb, true);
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
        holder.setText(R.id.item_order_header_order_status_tv, orderStatus);
        holder.setOnClickListener(R.id.details_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterOrderDetail(info.getOrderNo());
            }
        });
        holder.setOnClickListener(R.id.ll_enter_shop, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the shop screen with the business id and shop name; the remaining
                // arguments are passed empty.
                Intent intent = ShopProductInfoActivity.createIntent(mContext, info.getBusinessId(), "",
                        info.getShopName(), "", "", "");
                mContext.startActivity(intent);
            }
        });
    }

    private void enterOrderDetail(String orderNo) {
        Intent intent = new Intent();
        intent.setClass(mContext, OrderDetailsActivity.class);
        // The details screen receives only the order number, under the key orderNo.
        intent.putExtra("orderNo", orderNo);
        mContext.startActivity(intent);
    }

    /**
     * Reads the order that bindOrderBottom stored as the cancel button's tag and passes it to
     * myOnClick.
     */
    public static abstract class OrderCancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            myOnClick((OrderListInfo) v.getTag(), v);
        }

        public abstract void myOnClick(OrderListInfo orderListInfo, View v);
    }

    /**
     * Reads the position tag set on the pay button; a view without an Integer tag would throw on
     * the cast or unboxing.
     */
    public static abstract class OrderPayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            myOnClick((Integer) v.getTag(), v);
        }

        public abstract void myOnClick(int position, View v);
    }

    /**
     * Header or footer row: holds the order together with the row type that the type callback
     * reads.
     */
    public static class OrderWarpper {
        private OrderListInfo data;
        private int viewType;

        public OrderListInfo getData() {
            return data;
        }

        public void setData(OrderListInfo data) {
            this.data = data;
        }

        public int getViewType() {
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }
    }
}
