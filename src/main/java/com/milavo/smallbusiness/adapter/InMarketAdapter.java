/*
 * Lists markets that are not yet open, showing only each market's name in item_in_market rows.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.base.CommonAdapter;
import com.milavo.smallbusiness.adapter.base.ViewHolder;
import com.milavo.smallbusiness.dto.MarketInfo;

import java.util.List;

/**
 * 未开通（即将进入）的市场，只展示
 */
public class InMarketAdapter extends CommonAdapter<MarketInfo> {

	public InMarketAdapter(Context context, List<MarketInfo> datas) {
		super(context, datas, R.layout.item_in_market);
	}

	@Override
	public void convert(ViewHolder holder, MarketInfo info) {
		// Binds nothing but the market name.
		holder.setText(R.id.tv_market, info.getMarketName());
	}
}
