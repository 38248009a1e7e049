/*
 * Lists the products of the order being confirmed, capping the visible rows with addItemNum so the
 * list can collapse to one row or expand.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.base.CommonAdapter;
import com.milavo.smallbusiness.adapter.base.ViewHolder;
import com.milavo.smallbusiness.bean.Product;

import java.util.List;

/**
 * 确认订单的商品列表：默认只显示第一件，展开后显示全部
 */
public class SubmitOrderDetailAdapter extends CommonAdapter<Product> {

	/** 显示的商品件数 */
	private int itemNum = 1;

	public SubmitOrderDetailAdapter(Context context, List<Product> datas) {
		super(context, datas, R.layout.item_submit_order);
	}

	/**
	 * 设置显示的商品件数（展开为全部，收起为1）
	 */
	public void addItemNum(int itemNum) {
		this.itemNum = itemNum;
	}

	@Override
	public int getCount() {
		// Reads mDatas directly; e.g. itemNum 1 with 3 products shows 1 row.
		return Math.min(itemNum, mDatas.size());
	}

	@Override
	public void convert(ViewHolder holder, Product product) {
		holder.setImageByUrl(R.id.iv_image, product.getUrlOrg());
		holder.setText(R.id.tv_product_name, product.getProductName());
		// Price and unit share one text: the formatted price followed by 元/ and the unit name.
		holder.setText(R.id.tv_price, product.getFormattedPrice() + "元/" + product.getUnitName());
		holder.setText(R.id.tv_quantity, mContext.getString(R.string.format_amount_purchased, product.getQuantity(), product.getUnitName()));
	}
}
