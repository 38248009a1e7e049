/*
 * Backs a list of InterestInfo rows, each showing product name, price and unit, shop name, stock
 * and a month date. The adapter keeps its own list, filled at construction and changed by
 * addMoreItems, addMoreItem and notifyChanged, each of which asks the list view to redraw. In
 * every row the enter-shop and call areas carry that row's InterestInfo as their tag and share the
 * adapter's onClick, which opens the shop product page or records a statistic and dials the shop's
 * mobile number.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.activity.ShopProductInfoActivity;
import com.milavo.smallbusiness.dto.InterestInfo;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.DateUtil;
import com.milavo.smallbusiness.util.StatisticsUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter<T> extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    /**
     * 数据
     */
    private List<InterestInfo> mList;

    public CollectionAdapter(Context context, List<InterestInfo> list) {
        mContext = context;
        // Copies the entries into a new list so later changes to the caller's list do not reach
        // the adapter; a null list leaves it empty.
        mList = new ArrayList<>();
        if (list != null) {
            mList.addAll(list);
        }
    }

    public void addMoreItems(List<InterestInfo> newItems) {
        // Null or empty input is ignored and triggers no redraw.
        if (newItems != null && !newItems.isEmpty()) {
            mList.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    public void addMoreItem(InterestInfo newItem) {
        if (newItem != null) {
            mList.add(newItem);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces all rows; the redraw runs even when the new list is null or empty, so the list view
     * is cleared.
     */
    public void notifyChanged(List<InterestInfo> list) {
        mList.clear();
        if (list != null && !list.isEmpty()) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids change when rows are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // A new row is inflated once and its child lookups are cached in an ItemHolder stored as
        // the view's tag; recycled rows reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.interest_item, null);
            holder = new ItemHolder();
            holder.tvProductName = (TextView) convertView.findViewById(R.id.tv_product_name);
            holder.tvPriceCurrency = (TextView) convertView.findViewById(R.id.tv_price_currency);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tvPriceUnit = (TextView) convertView.findViewById(R.id.tv_price_unit);
            holder.tvShopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.tvStockCount = (TextView) convertView.findViewById(R.id.tv_stock_count);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.llEnterShop = convertView.findViewById(R.id.ll_enter_shop);
            holder.llCall = convertView.findViewById(R.id.ll_call);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        InterestInfo mData = mList.get(position);

        holder.tvProductName.setText(mData.getProductName());
        holder.tvPrice.setText(mData.getFormattedPrice());
        holder.tvPrice.setText(mData.getFormattedPrice());
        holder.tvPriceUnit.setText("/" + mData.getUnitName());
        holder.tvShopName.setText(mData.getShopsName());
        // Fills the format_stock resource string with the item's formattedStock field.
        holder.tvStockCount.setText(mContext.getString(R.string.format_stock, mData.formattedStock));
        holder.tvDate.setText(DateUtil.getMonthDate(mData.getStartTime()));
        // Tags are reset on every bind because a recycled row would otherwise still point at the
        // InterestInfo it showed before.
        holder.llEnterShop.setTag(mData);
        holder.llCall.setTag(mData);
        holder.llEnterShop.setOnClickListener(this);
        holder.llCall.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // One listener serves both areas, so the view id picks the action and the tag supplies the
        // row's data.
        if (v.getId() == R.id.ll_enter_shop) {
            InterestInfo data = (InterestInfo) v.getTag();
            // The fourth createIntent argument is passed as an empty string.
            Intent intent = ShopProductInfoActivity.createIntent(mContext, data.getBusinessId(), data.getProductId(), data.getShopsName(), "", data.getMobile());
            mContext.startActivity(intent);
        } else if (v.getId() == R.id.ll_call) {
            InterestInfo data = (InterestInfo) v.getTag();
            // The "DPGZ" statistic with the business id is recorded before the dialer call.
            StatisticsUtil.callStatistics("DPGZ", String.valueOf(data.getBusinessId()));
            AppUtils.phoneCall(mContext, data.getMobile());
        }
    }


    /**
     * Caches the row's child views so getView does not repeat findViewById on recycled rows.
     */
    static class ItemHolder {
        TextView tvProductName;
        TextView tvPriceCurrency;
        TextView tvPrice;
        TextView tvPriceUnit;
        TextView tvShopName;
        TextView tvStockCount;
        TextView tvDate;
        View llEnterShop;
        View llCall;
    }
}
