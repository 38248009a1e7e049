/*
 * Binds RecommendInfo items into item_good rows: image, name, price, unit, date and shop name. A
 * call button dials the item's mobile number. Tapping the whole row logs an analytics event chosen
 * by the page source and then opens the product page. Two badges show or hide according to the
 * activity and platform flags.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.activity.ShopProductInfoActivity;
import com.milavo.smallbusiness.adapter.base.CommonAdapter;
import com.milavo.smallbusiness.adapter.base.ViewHolder;
import com.milavo.smallbusiness.dto.RecommendInfo;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.DateUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 商品列表界面
 *
 */

public class GoodAdapter extends CommonAdapter<RecommendInfo> {

    /**
     * Passed to AppUtils.callPhone as the source tag, and also decides which analytics event a row
     * tap logs.
     */
    private final String mPageSource;

    public GoodAdapter(Context context, List<RecommendInfo> datas, String pageSource) {
        super(context, datas, R.layout.item_good);
        mPageSource = pageSource;
    }

    @Override
    public void convert(ViewHolder holder, final RecommendInfo item) {
        // 图片
        holder.setImageByUrl(R.id.iv_image, item.getImageUrl());

        // 名称
        holder.setText(R.id.tv_product_name, item.getProductName());

        // 价格
        holder.setText(R.id.tv_price, item.getFormattedPrice());

        // 单位
        if ("面议".equals(item.getFormattedPrice())) {
            // A price equal to the 面议 literal gets an empty unit. Any other price gets "元/"
            // followed by the unit name, for example "元/" plus "斤".
            holder.setText(R.id.tv_price_unit, "");
        } else {
            CharSequence price_unit = TextUtils.concat("元/", item.getUnitName());
            holder.setText(R.id.tv_price_unit, price_unit);
        }

        // 日期
        String time = item.getUpdateTime();
        // An empty or null update time falls back to the start time before DateUtil.getMonthDate
        // formats it.
        if (TextUtils.isEmpty(time)) {
            time = item.getStartTime();
        }
        holder.setText(R.id.tv_date, DateUtil.getMonthDate(time));

        // 店名
        holder.setText(R.id.tv_shop_name, item.getShopsName());

        holder.setOnClickListener(R.id.tv_call_phone, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials the item's mobile number, passing the page source, the business id as a
                // string, and two empty strings.
                AppUtils.callPhone(mContext, item.getMobile(), mPageSource, String.valueOf(item.getBusinessId()), "", "");
            }
        });

        holder.setOnClickListener(R.id.item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reference comparison against the literal "INDEX" chooses home_goods_list.
                // Otherwise search_goods_list is logged.
                if (mPageSource == "INDEX") {
                    MobclickAgent.onEvent(mContext, "home_goods_list");
                } else {
                    MobclickAgent.onEvent(mContext, "search_goods_list");
                }
                // Opens the product page with the business id, product name and market id, leaving
                // the other string slots empty.
                Intent intent = ShopProductInfoActivity.createIntent(mContext, item.getBusinessId(), "",
                        item.getProductName(), "", "", item.getMarketId());
                mContext.startActivity(intent);
            }
        });

        /** 是否有补贴 */
        boolean hasSubsidy = "1".equals(item.getHasActivity());
        // The subsidy icon shows only when getHasActivity() is exactly "1". On the next line, the
        // distribution badge shows only when the platform is "1".
        holder.setVisible(R.id.iv_subsidies, hasSubsidy);

        /** 配送模式 0 是全产直销批发，1是批发市场分销 */
        holder.setVisible(R.id.recommend_distribution_mode, TextUtils.equals("1", item.getPlatform()));
    }
}
