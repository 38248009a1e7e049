/*
 * Lists InterestInfo items with two row kinds. Items with a product id use the full item_good
 * layout, and items without one get a layout_empty_image placeholder. convert fills only the full
 * rows: image, name, price and unit, date, shop name, the badges, a call button, and a row tap
 * that logs an event and opens the goods detail page through WebViewOpenHelper.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.base.MultiItemCommonAdapter;
import com.milavo.smallbusiness.adapter.base.MultiItemTypeSupport;
import com.milavo.smallbusiness.adapter.base.ViewHolder;
import com.milavo.smallbusiness.dto.InterestInfo;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.DateUtil;
import com.milavo.smallbusiness.util.WebViewOpenHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 分类 商品
 *
 */

public class GoodCateAdapter extends MultiItemCommonAdapter<InterestInfo> {

    public GoodCateAdapter(Context context, List<InterestInfo> datas) {
        // The type support decides each row's layout from its data, so the base adapter can
        // inflate and recycle the two kinds separately.
        super(context, datas, new MultiItemTypeSupport<InterestInfo>() {
            @Override
            public int getLayoutId(int position, InterestInfo interestInfo) {
                // Layout follows the view type: 0 maps to item_good, and anything else maps to
                // layout_empty_image.
                int itemViewType = getItemViewType(position, interestInfo);
                if (itemViewType == 0) {
                    return R.layout.item_good;
                } else {
                    return R.layout.layout_empty_image;
                }
            }

            @Override
            public int getViewTypeCount() {
                // Must equal the number of distinct values getItemViewType returns, which are 0
                // and 1.
                return 2;
            }

            @Override
            public int getItemViewType(int postion, InterestInfo interestInfo) {
                // TextUtils.isEmpty treats null and "" alike, so an item with no product id
                // becomes type 1, the placeholder.
                return TextUtils.isEmpty(interestInfo.getProductId()) ? 1 : 0;
            }
        });
    }

    @Override
    public void convert(ViewHolder holder, final InterestInfo item) {
        // Placeholder rows are left exactly as inflated, because all binding sits inside this
        // layout check.
        if (holder.getLayoutId() == R.layout.item_good) {

            // 图片
            holder.setImageByUrl(R.id.iv_image, item.getImageUrl());

            // 名称
            holder.setText(R.id.tv_product_name, item.getProductName());

            // 价格
            holder.setText(R.id.tv_price, item.getFormattedPrice());

            // 单位
            if (item.getFormattedPrice().equals("面议")) {
                holder.setText(R.id.tv_price_unit, "");
            } else {
                CharSequence price_unit = TextUtils.concat("元/", item.getUnitName());
                holder.setText(R.id.tv_price_unit, price_unit);
            }

            // 日期
            String time = item.getUpdateTime();
            // An empty update time falls back to the start time before month-date formatting.
            if (TextUtils.isEmpty(time)) {
                time = item.getStartTime();
            }
            holder.setText(R.id.tv_date, DateUtil.getMonthDate(time));

            // 店名
            holder.setText(R.id.tv_shop_name, item.getShopsName());

            holder.setOnClickListener(R.id.tv_call_phone, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Call source is the fixed tag "DPGZ", and the business id is passed as
                    // returned by the item.
                    AppUtils.callPhone(mContext, item.getMobile(), "DPGZ", item.getBusinessId(), "", "");
                }
            });

            holder.setOnClickListener(R.id.item, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs focus_classify_list, then opens goods detail by product id and
                    // platform, not by business id.
                    MobclickAgent.onEvent(mContext, "focus_classify_list");
                    WebViewOpenHelper.enterGoodsDetail(mContext, item.getProductId(), item.getPlatform());
                }
            });

            /** 是否有补贴 */
            boolean hasSubsidy = "1".equals(item.getHasActivity());
            // The subsidy icon needs getHasActivity() equal to "1". The distribution badge on the
            // next line needs platform "1".
            holder.setVisible(R.id.iv_subsidies, hasSubsidy);

            /** 配送模式 0 是全产直销批发，1是批发市场分销 */
            holder.setVisible(R.id.recommend_distribution_mode, TextUtils.equals("1", item.getPlatform()));

        }
    }
}
