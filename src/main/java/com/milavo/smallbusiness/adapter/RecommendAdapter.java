/*
 * Backs a list of RecommendInfo rows, each with a Fresco image, product name, month date, price
 * and unit, and shop name. The adapter keeps its own list, filled at construction and changed by
 * addMoreItems or notifyChanged, each of which asks the list view to redraw. In every row the
 * enter-shop area and the phone text carry that row's RecommendInfo as their tag and share the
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.milavo.smallbusiness.FrescoHelper;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.activity.ShopProductInfoActivity;
import com.milavo.smallbusiness.dto.RecommendInfo;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.DateUtil;
import com.milavo.smallbusiness.util.StatisticsUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter<T> extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    /**
     * 数据
     */
    private List<RecommendInfo> mList;

    public RecommendAdapter(Context context, List<RecommendInfo> list) {
        mContext = context;
        // Copies the entries into a new list so the caller's later changes do not reach the
        // adapter; a null list leaves it empty.
        mList = new ArrayList<>();
        if (list != null) {
            mList.addAll(list);
        }
    }

    public void addMoreItems(List<RecommendInfo> newItems) {
        // Null or empty input is ignored and triggers no redraw.
        if (newItems != null && !newItems.isEmpty()) {
            mList.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces all rows; the redraw runs even when the new list is null or empty, so the list view
     * is cleared.
     */
    public void notifyChanged(List<RecommendInfo> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // A new row is inflated once and its views are cached in an ItemHolder stored as the tag;
        // recycled rows skip this setup.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.recommend_item, null);
            holder = new ItemHolder();

            holder.ivImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_image);

            // The image hierarchy is set up once per inflated row, not on every bind.
            FrescoHelper.setHierarchy(mContext, holder.ivImage);

            holder.tvVgName = (TextView) convertView.findViewById(R.id.tv_product_name);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tvIntro = (TextView) convertView.findViewById(R.id.tv_intro);
            holder.tvPriceCurrency = (TextView) convertView.findViewById(R.id.tv_price_currency);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tvPriceUnit = (TextView) convertView.findViewById(R.id.tv_price_unit);
            holder.tvShopName = (TextView) convertView.findViewById(R.id.tv_shop);
            holder.llEnterShop = convertView.findViewById(R.id.ll_enter_shop);
            holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.rlInfo = convertView.findViewById(R.id.ll_info);

            // The intro text is hidden when the row is created, and getView never makes it visible
            // again.
            holder.tvIntro.setVisibility(View.GONE);

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        RecommendInfo mData = mList.get(position);

        // The image is bound on every call so a recycled row loads the current item's URL instead
        // of the one it showed before.
        FrescoHelper.bindImage(holder.ivImage, mData.getImageUrl());

        holder.tvVgName.setText(mData.getProductName());
        holder.tvDate.setText(DateUtil.getMonthDate(mData.getStartTime()));
        holder.tvPrice.setText(mData.getFormattedPrice());
        holder.tvPriceUnit.setText("/" + mData.getUnitName());
        holder.tvShopName.setText(mData.getShopsName());

        // Tags are reset on every bind because a recycled row would otherwise still point at its
        // previous RecommendInfo.
        holder.llEnterShop.setTag(mData);
        holder.tvPhone.setTag(mData);

        holder.llEnterShop.setOnClickListener(this);
        holder.tvPhone.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // One listener serves both views, so the view id picks the action and the tag supplies the
        // row's data.
        if (v.getId() == R.id.ll_enter_shop) {
            RecommendInfo data = (RecommendInfo) v.getTag();
            // The business id is turned into a String here, and this createIntent call also passes
            // the market id as a seventh argument.
            Intent intent = ShopProductInfoActivity.createIntent(mContext, String.valueOf(data.getBusinessId()), data.getProductId(), data.getShopsName(), "", data.getMobile(), data.getMarketId());
            mContext.startActivity(intent);
        } else if (v.getId() == R.id.tv_phone) {
            RecommendInfo data = (RecommendInfo) v.getTag();
            // The "INDEX" statistic with the business id is recorded before the dialer call.
            StatisticsUtil.callStatistics("INDEX", String.valueOf(data.getBusinessId()));
            AppUtils.phoneCall(mContext, data.getMobile());
        }
    }


    /**
     * Caches the row's child views so getView does not repeat findViewById on recycled rows.
     */
    static class ItemHolder {
        SimpleDraweeView ivImage;
        TextView tvVgName;
        TextView tvIntro;
        TextView tvDate;
        TextView tvPriceCurrency;
        TextView tvPrice;
        TextView tvPriceUnit;
        TextView tvShopName;
        View llEnterShop;
        TextView tvPhone;
        View rlInfo;
    }
}
