/*
 * Drives an expandable list from TranRecords, where each record is one group row showing its date
 * and each entry of that record's getListTransPerDay() is one child row showing a single
 * transaction. Group and child rows are inflated once, and their widgets are cached in a holder
 * kept in the view's tag for reuse. notifyChanged swaps the contents of the held list in place and
 * then refreshes the list. Each child row has two clickable texts that open and close a details
 * panel.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.dto.TranRecords;

import java.util.ArrayList;
import java.util.List;

public class ExpandableListviewAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Never null after construction. notifyChanged clears and refills this same object, so a list
	 * passed in by the caller is emptied and refilled along with it.
	 */
	private List<TranRecords> list;
	private LinearLayout llContent;
	private TextView tvContent;
	/**
	 * Codes compared against getPayType() in getChildView. For any other code, the pay-way,
	 * pay-name and pay-amount texts are not set during that bind.
	 */
	private static final String PAY_TYPE_WALLET = "1";
	private static final String PAY_TYPE_POS = "2";
	private static final String PAY_TYPE_CASH = "3";

	public ExpandableListviewAdapter(Context context, List<TranRecords> list) {
		super();
		this.context = context;
		this.list = list == null ? new ArrayList<TranRecords>() : list;
	}

	@Override
	public int getGroupCount() {
		return list == null ? 0 : list.size();
	}

	/**
	 * Clears the list first, then copies newList in. A null or empty newList leaves zero groups,
	 * while a newList of 3 records gives getGroupCount() 3 after the refresh.
	 */
	public void notifyChanged(List<TranRecords> newList) {
		list.clear();
		if (newList != null && !newList.isEmpty()) {
			list.addAll(newList);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A record whose per-day list is null reports 0 children, so expanding that group shows
		// nothing and getChild is never asked for it.
		return list.get(groupPosition).getListTransPerDay() == null ? 0
				: list.get(groupPosition).getListTransPerDay().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Reads the per-day list without a null check, so it relies on being called only for
		// positions below getChildrenCount.
		return list.get(groupPosition).getListTransPerDay().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions, both here and in getChildId. A child's id repeats across groups,
		// because only childPosition is returned.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final TranRecords rmm = (TranRecords) getGroup(groupPosition);
		GroupHolder holder = null;
		// Inflates with a null parent and stores the holder in the tag. Later binds of a recycled
		// view skip the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group,
					null);
			holder = new GroupHolder();
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_group_date);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		holder.tv_date.setText(rmm.getDate());

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		TranRecords.listTransPerDay list_item = (TranRecords.listTransPerDay) this.list
				.get(groupPosition).getListTransPerDay().get(childPosition);
		ItemHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.child,
					null);
			holder = new ItemHolder();
			holder.tv_order_number = (TextView) convertView
					.findViewById(R.id.tv_order_number);
			holder.tv_trading_number = (TextView) convertView
					.findViewById(R.id.tv_trading_number);
			holder.tv_pay_way = (TextView) convertView
					.findViewById(R.id.tv_pay_way);
			holder.tv_bank_no = (TextView) convertView
					.findViewById(R.id.tv_bank_lsh);
			holder.tv_create_date = (TextView) convertView
					.findViewById(R.id.tv_create_date);
			holder.tv_sure_date = (TextView) convertView
					.findViewById(R.id.tv_sure_date);
			holder.tv_pos_card = (TextView) convertView
					.findViewById(R.id.tv_pos_card);
			holder.tv_payway_name = (TextView) convertView
					.findViewById(R.id.tv_payway_name);
			holder.tv_pay_amount = (TextView) convertView
					.findViewById(R.id.tv_pay_amount);
			holder.tv_sum = (TextView) convertView.findViewById(R.id.tv_sum);
			holder.tv_real_paymentd = (TextView) convertView
					.findViewById(R.id.tv_real_paymentd);
			holder.tv_query_info = (TextView) convertView
					.findViewById(R.id.tv_query_info);
			holder.tv_up_info = (TextView) convertView
					.findViewById(R.id.tv_up_info);
			holder.ll_show = (LinearLayout) convertView
					.findViewById(R.id.ll_show);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_title_content);
			holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_recoder_show);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		// Picks the pay-way label, the prefix label and the amount text by pay type code. The
		// amount is getTradeAmount() with the 元 suffix appended.
		String pay = list_item.getPayType();
		
		if (PAY_TYPE_WALLET.equals(pay)) {
			holder.tv_pay_way.setText("钱包余额");
			
			holder.tv_payway_name.setText("余额抵扣:");
			holder.tv_pay_amount.setText(list_item.getTradeAmount() + "元");
		} else if (PAY_TYPE_POS.equals(pay)) {
			holder.tv_pay_way.setText("线下刷卡");
			holder.tv_payway_name.setText("POS刷卡:");
			holder.tv_pay_amount.setText(list_item.getTradeAmount() + "元");
		} else if (PAY_TYPE_CASH.equals(pay)) {
			holder.tv_pay_way.setText("现金");
			holder.tv_payway_name.setText("现金支付:");
			holder.tv_pay_amount.setText(list_item.getTradeAmount() + "元");
		}
		holder.tv_order_number.setText(list_item.getOrderNo());
		holder.tv_bank_no.setText(list_item.getStatementId());
		holder.tv_create_date.setText(list_item.getCreateTime());
		holder.tv_sure_date.setText(list_item.getUpdatetime());
		// Order amount and paid amount both go through the R.string.format_amount resource, rather
		// than the plain concatenation used for the trade amount.
		holder.tv_sum.setText(context.getString(R.string.format_amount, list_item.getOrderAmount()));
		holder.tv_real_paymentd.setText(context.getString(R.string.format_amount,list_item.getPayAmount()));
		// Final copy so the two anonymous listeners can capture it. Both listeners are replaced on
		// every bind, so they always act on the holder of the row currently shown.
		final ItemHolder newHolder = holder;
		holder.tv_query_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening shows ll_show and hides the query text itself. The tv_up_info listener
				// below reverses both steps.
				newHolder.ll_show.setVisibility(View.VISIBLE);
				newHolder.tv_query_info.setVisibility(View.GONE);
			}
		});
		holder.tv_up_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newHolder.ll_show.setVisibility(View.GONE);
				newHolder.tv_query_info.setVisibility(View.VISIBLE);
			}
		});
	
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Cached widget for a group row, stored in the row view's tag.
	 */
	public static class GroupHolder {
		public TextView tv_date;
	}

	/**
	 * Cached widgets for a child row, filled once at inflation and read back from the tag on
	 * reuse.
	 */
	public static class ItemHolder {
		public TextView tv_trading_number;
		public TextView tv_order_number;
		public TextView tv_pay_way;
		public TextView tv_bank_no;
		public TextView tv_create_date;
		public TextView tv_sure_date;
		public TextView tv_pos_card;
		public TextView tv_payway_name;
		public TextView tv_pay_amount;
		public TextView tv_sum;
		public TextView tv_real_paymentd;
		public TextView tv_query_info;
		public TextView tv_up_info;
		public LinearLayout ll_show;
		public TextView tv_content;
		public LinearLayout ll_content;

	}
}
