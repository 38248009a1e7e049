/*
 * Binds Merchant records into item_merchant rows with the shop name, main product, a follow toggle
 * and a call button. Both buttons carry their Merchant as the view tag and use this adapter as
 * their click listener, so one handler serves every row.
 */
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
 * 店铺列表
 *
 */
public class ShopsAdapter extends CommonAdapter<Merchant> implements View.OnClickListener {

	public ShopsAdapter(Context context, List<Merchant> datas) {
		super(context, datas, R.layout.item_merchant);
	}

	@Override
	public void convert(ViewHolder holder, Merchant merchant) {
		holder.setText(R.id.tv_shop_name, merchant.getShopsName());
		holder.setText(R.id.tv_address, mContext.getString(R.string.format_main_product, merchant.getMainProduct()));
		TextView tvCollect = holder.getView(R.id.tv_focuse);
		// The tag lets the shared listener tell which merchant a click belongs to, since the same
		// listener is set on every row.
		tvCollect.setTag(merchant);
		tvCollect.setOnClickListener(this);
		// A getIsFocus() value of 1 means followed, which selects the toggle and shows the cancel
		// text. Any other value shows the follow text.
		tvCollect.setSelected(merchant.getIsFocus() == 1);
		if (merchant.getIsFocus() == 1) {
			tvCollect.setText(R.string.focuse_cance);
		} else {
			tvCollect.setText(R.string.focuse_shop);
		}
		TextView tvCall = holder.getView(R.id.tv_call_phone);
		tvCall.setTag(merchant);
		tvCall.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The two buttons are told apart by view id.
		if (v.getId() == R.id.tv_call_phone) {
		} else if (v.getId() == R.id.tv_focuse) {
		}
	}
}
