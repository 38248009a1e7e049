package com.milavo.smallbusiness.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.base.CommonAdapter;
import com.milavo.smallbusiness.adapter.base.ViewHolder;
import com.milavo.smallbusiness.bean.Merchant;

import java.util.List;

/**
 * Binds Merchant rows with a shop name, a product count and a main product. The follow and call
 * buttons each carry their Merchant in the view tag, so one shared listener from the caller can
 * tell which merchant was tapped.
 */
public class MerchantAdapter extends CommonAdapter<Merchant> {
    /**
     * Listener supplied by the caller for call buttons. When it is null, no listener is attached
     * during binding.
     */
    private View.OnClickListener mCallViewListener;
    private View.OnClickListener mCollectViewListener;

    public MerchantAdapter(Context context, List<Merchant> datas, View.OnClickListener callViewListener, View.OnClickListener collectViewListener) {
        super(context, datas, R.layout.item_merchant);
        mCallViewListener = callViewListener;
        mCollectViewListener = collectViewListener;
    }

    @Override
    public void convert(ViewHolder holder, Merchant merchant) {
        holder.setText(R.id.tv_shop_name, merchant.getShopsName());
        // Product count and main product go through format string resources, so their surrounding
        // text comes from resources, not from code.
        holder.setText(R.id.tv_product_count, mContext.getString(R.string.format_product_count, merchant.getProductCount()));
        holder.setText(R.id.tv_main_product, mContext.getString(R.string.format_main_product, merchant.getMainProduct()));

        // 关注
        TextView tvCollect = holder.getView(R.id.tv_focuse);
        // The tag is reset on every bind, so a recycled row always points at the merchant
        // currently shown.
        tvCollect.setTag(merchant);
        if (mCollectViewListener != null) {
            tvCollect.setOnClickListener(mCollectViewListener);
        }
        // Only an isFocus of 1 counts as followed: the button is selected and shows the cancel
        // text. Any other value shows the follow text.
        tvCollect.setSelected(merchant.getIsFocus() == 1);
        if (merchant.getIsFocus() == 1) {
            tvCollect.setText(R.string.focuse_cance);
        } else {
            tvCollect.setText(R.string.focuse_shop);
        }

        // 打电话
        TextView tvCall = holder.getView(R.id.tv_call_phone);
        // The call button also carries its merchant, for mCallViewListener to read.
        tvCall.setTag(merchant);
        if (mCallViewListener != null) {
            tvCall.setOnClickListener(mCallViewListener);
        }

    }
}
