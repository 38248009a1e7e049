/*
 * Backs a ListView of order line items; each row shows the product image, name, purchased quantity
 * with unit, unit price, amount to pay, and a marker image that appears only when the item's
 * subsidy flag is "1". The list is set in the constructor and replaced wholesale through
 * notifyChanged, which then asks the attached view to redraw. getView reuses recycled rows through
 * a holder stored as the row's tag, so view lookups run once per inflated row.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.milavo.smallbusiness.FrescoHelper;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.dto.SubsidiesItemInfo;

import java.util.ArrayList;
import java.util.List;

public class SubsidiesItemAdapter extends BaseAdapter {
	private Context context;
	private List<SubsidiesItemInfo> list;
	
	/**
	 * A null list becomes an empty one, so getCount and notifyChanged never meet null. A non-null
	 * list is kept as the same object, so notifyChanged later clears and refills the caller's own
	 * list.
	 */
	public SubsidiesItemAdapter(Context context, List<SubsidiesItemInfo> data) {
		this.context = context;
		if(data==null){
			list = new ArrayList<SubsidiesItemInfo>();
		}else{
			list = data;
		}
	}
	
	/**
	 * Null or empty input leaves the adapter empty, but notifyDataSetChanged still runs so the
	 * view shows the cleared state.
	 */
	public void notifyChanged(List<SubsidiesItemInfo> data){
		list.clear();
		if(null!=data && !data.isEmpty()){
			list.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return null == list ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SubsidiesItemInfo item = (SubsidiesItemInfo) getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order_breed_info, null);
			holder.good_img = (SimpleDraweeView) convertView.findViewById(R.id.good_img);
			// The image hierarchy is set only when a row is first inflated; recycled rows keep the
			// one they already have.
			FrescoHelper.setHierarchy(context, holder.good_img);
			holder.good_name = (TextView) convertView.findViewById(R.id.good_name);
			holder.buy_amount = (TextView) convertView.findViewById(R.id.buy_amount);
			holder.unit_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.total_small = (TextView) convertView.findViewById(R.id.total_m);
			holder.img_show = (ImageView) convertView.findViewById(R.id.iv_subsidies);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		FrescoHelper.bindImage(holder.good_img,item.getImageUrl());
		holder.good_name.setText(item.getProductName());
		String purchaseTxt = context.getString(R.string.format_purchase_quantity,item.getPurQuantity(),item.getUnitName());
		holder.buy_amount.setText(purchaseTxt);
		String unitTxt = context.getString(R.string.format_unit_price, item.getPrice(),item.getUnitName());
		holder.unit_price.setText(unitTxt);
		holder.total_small.setText(item.getNeedToPayAmount()+"元");
		// This is an exact string compare, so any other value, null included, hides the marker.
		// The GONE branch matters because a recycled row may still be VISIBLE from an earlier
		// item.
		boolean isShow =  "1".equals(item.getHasBuySub());
		
		if(isShow){
			holder.img_show.setVisibility(View.VISIBLE);
		}else{
			holder.img_show.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	static class ViewHolder {
		private SimpleDraweeView good_img;
		private TextView good_name;
		private TextView buy_amount;
		private TextView unit_price;
		private TextView total_small;
		private ImageView img_show;
	}

}
