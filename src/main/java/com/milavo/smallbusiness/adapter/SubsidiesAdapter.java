/*
 * Lists subsidy records, one row per SubsidiesInfo, each with a nested ListView of its product
 * details and two click targets that start other activities. The adapter keeps its own list. The
 * constructor and notifyChanged copy the given items in, addMoreItems appends to them, and each
 * change that adds items refreshes the view. The state string decides whether a row shows the
 * subsidy amount or the reason.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.activity.ShopProductInfoActivity;
import com.milavo.smallbusiness.activity.SubdidiesInfoActivity;
import com.milavo.smallbusiness.dto.OrderDetailsInfo;
import com.milavo.smallbusiness.dto.SubsidiesInfo;

import java.util.ArrayList;
import java.util.List;

public class SubsidiesAdapter<T> extends BaseAdapter{

    private List<SubsidiesInfo> mList;
	private Context mContext;
	private static final String TAG = SubsidiesAdapter.class.getSimpleName();
	private String state;


	/**
	 * Copies the items into a new list, so later changes to the caller's list are not seen. A null
	 * list gives an empty adapter.
	 */
	public SubsidiesAdapter(Context context, List<SubsidiesInfo> list, String state) {
		mContext = context;
		mList = new ArrayList<>();
		this.state = state;
		if (null != list) {
			mList.addAll(list);
		}

	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * 刷新
	 */
	public void notifyChanged(List<SubsidiesInfo> list) {
		// Clears first, so a null or empty list leaves the adapter empty and still refreshes.
		mList.clear();
		if (null != list && !list.isEmpty()) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * 加载更多
	 */
	public void addMoreItems(List<SubsidiesInfo> newItems) {
		// Null or empty pages are ignored, with no refresh.
		if (null != newItems && !newItems.isEmpty()) {
			mList.addAll(newItems);
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.subsidies_item, null);
			holder = new ItemHolder();
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date_yes);
			holder.tvShop = (TextView) convertView.findViewById(R.id.tv_shop_name);
			holder.tvSubsidiesState = (TextView) convertView.findViewById(R.id.audit_status);
			holder.tvOrderInfo = (TextView) convertView.findViewById(R.id.tv_details);
			holder.tvShopNum = (TextView) convertView.findViewById(R.id.tv_shop_num);
			holder.totalMoney = (TextView) convertView.findViewById(R.id.total_sum);
			holder.listView = (ListView) convertView.findViewById(R.id.shop_list_item);
			holder.ll_ishow = convertView.findViewById(R.id.ll_subsidies);
			holder.llShop = convertView.findViewById(R.id.ll_shop);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		final SubsidiesInfo record = mList.get(position);
		holder.tvDate.setText(record.getSubDate());
		holder.tvShop.setText(record.getShopName());
        // Each bind sets a fresh SubsidiesItemAdapter on the nested list, so a recycled row shows
        // only the current record's products.
        holder.listView.setAdapter(new SubsidiesItemAdapter(mContext,mList.get(position).getProductDetails()));
		// State "1" shows the buyer subsidy amount. Any other state shows the reason and makes the
		// ll_subsidies block visible.
		if ("1".equals(state)){
			holder.tvSubsidiesState.setText("补贴金额:"+ mContext.getString(R.string.format_amount,record.getBuyerSubAmount()));
		}else {
			holder.tvSubsidiesState.setText("原因:"+ record.getSubReason());
			holder.ll_ishow.setVisibility(View.VISIBLE);
		}
		if (!record.getProductDetails().equals("") && record.getProductDetails().size() != 0){
			// The count comes from the product details list, e.g. three entries show "共3件商品".
			holder.tvShopNum.setText("共" + record.getProductDetails().size() + "件商品");
		}
		holder.llShop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				OrderDetailsInfo orderDetailsInfo = new OrderDetailsInfo();
				// Opens the shop product page for this record's business id and shop name. The
				// mobile is taken from a newly created OrderDetailsInfo.
				Intent intent = ShopProductInfoActivity.createIntent(mContext, record.getBusinessId(), "",
				record.getShopName(), "", orderDetailsInfo.getMobile(), "");
				mContext.startActivity(intent);
			}
		});
		holder.totalMoney.setText("合计: " + mContext.getString(R.string.format_amount, record.getOrderAmount()));
		holder.tvOrderInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// The extra keys "orderNo", "state" and "reson" must match the keys
				// SubdidiesInfoActivity reads.
				intent.putExtra("orderNo", record.getOrderNo());
				intent.putExtra("state", record.getSubStatus());
				intent.putExtra("reson", record.getSubReason());
				intent.setClass(mContext, SubdidiesInfoActivity.class);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	static class ItemHolder {
		TextView tvDate;
		TextView tvShop;
		TextView tvSubsidiesState;
		TextView tvOrderInfo;
		TextView tvShopNum;
		TextView totalMoney;
		ListView listView;
		View ll_ishow;
		View llShop;
	}

}
