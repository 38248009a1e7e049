/*
 * Lists opened markets for the single-choice market picker, binding each market's name into
 * item_market rows.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.base.CommonAdapter;
import com.milavo.smallbusiness.adapter.base.ViewHolder;
import com.milavo.smallbusiness.dto.MarketInfo;

import java.util.List;

/**
 * 已开通的市场（市场选择窗口，单选）
 */
public class MarketAdapter extends CommonAdapter<MarketInfo> {

	public MarketAdapter(Context context, List<MarketInfo> datas) {
		super(context, datas, R.layout.item_market);
	}

	@Override
	public void convert(ViewHolder holder, MarketInfo info) {
		// convert binds only the name; the adapter keeps no selection state.
		holder.setText(R.id.tv_market, info.getMarketName());
	}
}
