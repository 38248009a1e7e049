/*
 * Binds Product records into shop_product_item rows, showing the image, name, formatted price with
 * its unit, the creation month and date, and the stock.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.base.CommonAdapter;
import com.milavo.smallbusiness.adapter.base.ViewHolder;
import com.milavo.smallbusiness.bean.Product;
import com.milavo.smallbusiness.util.DateUtil;

import java.util.List;

public class ShopPruductInfoAdapter extends CommonAdapter<Product>{

	public ShopPruductInfoAdapter(Context context, List<Product> datas) {
		super(context, datas, R.layout.shop_product_item);
	}

	@Override
	public void convert(ViewHolder holder,Product product) {
		holder.setImageByUrl(R.id.iv_image, product.getUrlOrg());
		holder.setText(R.id.tv_product_name, product.getProductName());
		holder.setText(R.id.tv_price, product.getFormattedPrice());
		// The unit gets a leading slash so it reads as a per-unit price, e.g. unit "kg" shows
		// "/kg" next to the price.
		holder.setText(R.id.tv_price_unit, "/" + product.getUnitName());
		holder.setText(R.id.tv_date, DateUtil.getMonthDate(product.getCreateTime()));
		// Stock is read from the formattedStock field and placed into the format_stock string
		// resource.
		holder.setText(R.id.tv_stock_count, mContext.getString(R.string.format_stock, product.formattedStock));
	}
}
