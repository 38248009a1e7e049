/*
 * Shows the products of an order's detail, limited to a row count set through addItemNum so the
 * list can collapse to one row or expand. convert hides quantity and unit price for activity
 * orders and picks a different subtotal.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.base.CommonAdapter;
import com.milavo.smallbusiness.adapter.base.ViewHolder;
import com.milavo.smallbusiness.dto.OrderItemProduct;

import java.util.List;

/**
 * 订单详情的商品列表：默认只显示第一件商品，addItemNum 设置显示的件数（全部展开 / 收起）
 */
public class OdDetailsAdapter extends CommonAdapter<OrderItemProduct> {

	private int mItemNum = 1;
	/** 活动类型，为2时不显示采购数量和单价，小计为活动成交价 */
	private String activityType;

	public OdDetailsAdapter(Context context, List<OrderItemProduct> datas, String activityType) {
		super(context, datas, R.layout.item_order_breed_info);
		this.activityType = activityType;
	}

	/**
	 * The new count only shows after the caller calls notifyDataSetChanged.
	 */
	public void addItemNum(int itemNum) {
		mItemNum = itemNum;
	}

	@Override
	public int getCount() {
		// The cap never exceeds the data size, e.g. 5 products show 1 row by default, 5 after
		// addItemNum(5), and still 5 after addItemNum(10).
		return Math.min(mItemNum, super.getCount());
	}

	@Override
	public void convert(ViewHolder holder, OrderItemProduct entity) {
		// For activity type "2" the quantity and price rows are hidden and the subtotal uses the
		// trading price instead of the amount due.
		boolean isActivity = "2".equals(activityType);
		holder.setImageByUrl(R.id.good_img, entity.getImageUrl());
		holder.setText(R.id.good_name, entity.getProductName());
		holder.setVisible(R.id.rl_purchase_quantity, !isActivity);
		holder.setVisible(R.id.ll_price, !isActivity);
		holder.setText(R.id.buy_amount, mContext.getString(R.string.format_purchase_quantity, entity.getPurQuantity() + "", entity.getUnitName()));
		holder.setText(R.id.tv_price, entity.getFormattedPrice());
		holder.setText(R.id.tv_price_unit, "元/" + entity.getUnitName());
		holder.setText(R.id.total_m, mContext.getString(R.string.format_sum_money,
				isActivity ? entity.getTradingPrice() : entity.getNeedToPayAmount()));
	}
}
