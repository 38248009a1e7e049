/*
 * Shows orders for selection as a header row per shop followed by product rows, each row with a
 * checkbox. The list passed in must already hold OrderWarpper headers of type Type_START and
 * OrderItemProduct rows. The type callback maps wrappers to the header layout and everything else
 * to the goods layout. Each checkbox takes its state from its object's check state, and edit mode
 * decides whether the checkboxes show at all.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.base.MultiItemCommonAdapter;
import com.milavo.smallbusiness.adapter.base.MultiItemTypeSupport;
import com.milavo.smallbusiness.adapter.base.ViewHolder;
import com.milavo.smallbusiness.dto.OrderItemProduct;
import com.milavo.smallbusiness.dto.OrderListInfo;

import java.util.List;

/**
 * 订单选择列表
 */
public class OrderSelectAdapter extends MultiItemCommonAdapter<Object> {

    private static final String TAG = OrderSelectAdapter.class.getSimpleName();

    public static final int Type_START = 0;
    public static final int Type_CONTENT = 1;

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

    /**
     * When false, every checkbox is hidden; it is changed through setIsEditModel.
     */
    private boolean mIsEditModel;

    public OrderSelectAdapter(Context context, List<Object> datas) {
        // Defaults to edit mode, so the checkboxes show.
        this(context, datas, true);
    }

    public OrderSelectAdapter(Context context, List<Object> datas, boolean isEditModel) {
        super(context, datas, new MultiItemTypeSupport<Object>() {
            @Override
            public int getLayoutId(int position, Object o) {
                // Any type other than START, including a wrapper with another type, uses the goods
                // layout.
                int itemViewType = getItemViewType(position, o);
                if (itemViewType == Type_START) {
                    return R.layout.item_order_select_header;
                }
                return R.layout.item_order_select_goods;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int postion, Object o) {
                // Wrappers report their own type; every other object counts as CONTENT.
                if (o instanceof OrderWarpper) {
                    return ((OrderWarpper) o).getViewType();
                }
                return Type_CONTENT;
            }
        });
        this.mIsEditModel = isEditModel;
    }

    @Override
    public void convert(ViewHolder holder, Object o) {
        if (holder.getLayoutId() == R.layout.item_order_select_header) {
            bindOrderHeader(holder, ((OrderWarpper) o).getData());
        } else if (holder.getLayoutId() == R.layout.item_order_select_goods && o instanceof OrderItemProduct) {
            bindOrderItem(holder, (OrderItemProduct) o);
        }
    }

    private void bindOrderItem(ViewHolder holder, OrderItemProduct entity) {
        holder.setImageByUrl(R.id.good_img, entity.getImageUrl());
        holder.setText(R.id.good_name, entity.getProductName());
        String quantity = mContext.getString(R.string.format_purchase_quantity, entity.getPurQuantity(), entity.getUnitName());
        holder.setText(R.id.buy_amount, quantity);
        holder.setText(R.id.tv_price, entity.getFormattedPrice());
        holder.setText(R.id.tv_price_unit, "元/" + entity.getUnitName());
        holder.setText(R.id.total_m, mContext.getString(R.string.format_sum_money, entity.getNeedToPayAmount()));

        CheckBox checkBox = holder.getView(R.id.check_box);
        // Check state -1 shows a disabled, unchecked box; 1 shows an enabled, checked box; any
        // other value shows an enabled, unchecked box.
        if (entity.getCheckState() == -1 ) {
            checkBox.setEnabled(false);
            checkBox.setChecked(false);
        } else if (entity.getCheckState() == 1) {
            checkBox.setEnabled(true);
            checkBox.setChecked(true);
        } else {
            checkBox.setEnabled(true);
            checkBox.setChecked(false);
        }

        // Uses GONE, so the checkbox takes no space outside edit mode.
        checkBox.setVisibility(mIsEditModel ? View.VISIBLE : View.GONE);
    }

    private void bindOrderHeader(ViewHolder holder, OrderListInfo info) {
        holder.setText(R.id.shop_name, info.getShopName());
        CheckBox checkBox = holder.getView(R.id.check_box);
        // The header uses the same three-way check state as product rows, read from the order.
        if (info.getCheckState() == -1 ) {
            checkBox.setEnabled(false);
            checkBox.setChecked(false);
        } else if (info.getCheckState() == 1) {
            checkBox.setEnabled(true);
            checkBox.setChecked(true);
        } else {
            checkBox.setEnabled(true);
            checkBox.setChecked(false);
        }

        checkBox.setVisibility(mIsEditModel ? View.VISIBLE : View.GONE);
    }

    public void setIsEditModel(boolean isEditModel) {
        this.mIsEditModel = isEditModel;
        // Redraws every row so all checkboxes show or hide at once.
        notifyDataSetChanged();
    }
}
