/*
 * Lists the products of a scanned purchase order, showing only as many rows as addItemNum allows,
 * one by default.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.base.CommonAdapter;
import com.milavo.smallbusiness.adapter.base.ViewHolder;
import com.milavo.smallbusiness.dto.OrderItemProduct;

import java.util.List;

/**
 * 扫码确认订单的商品列表，默认只显示第一件商品（展开后显示全部）
 */
public class PurchaseOrderAdapter extends CommonAdapter<OrderItemProduct> {

	private int mItemNum = 1;

	public PurchaseOrderAdapter(Context context, List<OrderItemProduct> datas) {
		super(context, datas, R.layout.item_purchase_order);
	}

	/**
	 * 设置显示的商品数
	 */
	public void addItemNum(int itemNum) {
		// Takes effect on the next redraw, which the caller triggers with notifyDataSetChanged.
		mItemNum = itemNum;
	}

	@Override
	public int getCount() {
		// Returns the smaller of the cap and the product count, e.g. cap 1 with 4 products gives 1
		// row.
		return Math.min(mItemNum, super.getCount());
	}

	@Override
	public void convert(ViewHolder holder, OrderItemProduct item) {
		holder.setImageByUrl(R.id.good_img, item.getImageUrl());
		holder.setText(R.id.good_name, item.getProductName());
		holder.setText(R.id.tv_price, item.getFormattedPrice());
		holder.setText(R.id.tv_price_unit, "元/" + item.getUnitName());
		holder.setText(R.id.buy_amount, mContext.getString(R.string.format_purchase_quantity, item.getPurQuantity(), item.getUnitName()));
		// The subtotal is the amount still to pay for that product line.
		holder.setText(R.id.total_m, mContext.getString(R.string.format_sum_money, item.getNeedToPayAmount()));
	}
}
