/*
 * Lists withdrawal records in a ListView, each row showing the creation time, a masked bank card
 * number and the cash amount after a ¥ sign. The constructor copies the given records into the
 * adapter's own list. notifyChanged replaces that list and addMoreItems appends a page to it, and
 * each then requests a redraw. getView recycles rows through a holder stored as the row's tag.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.dto.BankInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class WithdrawalRecordAdapter<T> extends BaseAdapter {

	private Context mContext;
	private List<BankInfo> mList;

	/**
	 * Copies the entries, so later changes to the caller's list do not reach the adapter until
	 * notifyChanged or addMoreItems is called.
	 */
	public WithdrawalRecordAdapter(Context context, List<BankInfo> data) {
		this.mContext = context;
		mList = new ArrayList<BankInfo>();
		if (null != data) {
			mList.addAll(data);
		}
	}

	@Override
	public int getCount() {
		return null == mList ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null == mList ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void notifyChanged(List<BankInfo> data) {
		mList.clear();
		if (data != null && !data.isEmpty()) {
			mList.addAll(data);
		}
		notifyDataSetChanged();
	}

	/**
	 * Unlike notifyChanged, null or empty input triggers no redraw, since the list is unchanged.
	 */
	public void addMoreItems(List<BankInfo> data) {
		if (data != null && !data.isEmpty()) {
			mList.addAll(data);
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder itemHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.withdrawal_record_item, null);
			itemHolder = new ItemHolder();
			itemHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_withdrawal_date);
			itemHolder.tvCard = (TextView) convertView.findViewById(R.id.tv_bank_card);
			itemHolder.tvMoney = (TextView) convertView.findViewById(R.id.show_money);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolder) convertView.getTag();
		}

		BankInfo bankInfo = mList.get(position);
		// Masking depends on card length. A 16-digit number keeps its last 4 digits behind three
		// star groups. Numbers of 17 to 20 digits keep their last (length minus 16) digits behind
		// four star groups; for example, a 19-digit number shows four star groups and then its
		// last 3 digits. For any other length the card field is not written.
		if (bankInfo.getBankCardNo().length() == 16) {
			String replaceCard = "**** **** **** " + bankInfo.getBankCardNo().substring(bankInfo.getBankCardNo().length() - 4, bankInfo.getBankCardNo().length()) ;
			itemHolder.tvCard.setText(replaceCard);
		} else if (bankInfo.getBankCardNo().length() == 17) {
			String replaceCard = "**** **** **** **** " + bankInfo.getBankCardNo().substring(bankInfo.getBankCardNo().length() - 1, bankInfo.getBankCardNo().length()) ;
			itemHolder.tvCard.setText(replaceCard);

		} else if (bankInfo.getBankCardNo().length() == 18) {
			String replaceCard = "**** **** **** **** " + bankInfo.getBankCardNo().substring(bankInfo.getBankCardNo().length() - 2, bankInfo.getBankCardNo().length()) ;
			itemHolder.tvCard.setText(replaceCard);

		} else if (bankInfo.getBankCardNo().length() == 19) {
			String replaceCard = "**** **** **** **** " + bankInfo.getBankCardNo().substring(bankInfo.getBankCardNo().length() - 3, bankInfo.getBankCardNo().length()) ;
			itemHolder.tvCard.setText(replaceCard);

		} else if (bankInfo.getBankCardNo().length() == 20) {
			String replaceCard = "**** **** **** **** " + bankInfo.getBankCardNo().substring(bankInfo.getBankCardNo().length() - 4, bankInfo.getBankCardNo().length()) ;
			itemHolder.tvCard.setText(replaceCard);

		}
		
		itemHolder.tvDate.setText(bankInfo.getCreateTime());
		// The pattern forces two decimals and at least one integer digit, so 1234.5 shows as
		// ¥1234.50 and 0.5 as ¥0.50. DecimalFormat's default half-even rounding applies to any
		// further places.
		DecimalFormat df = new DecimalFormat("#####0.00");  
		itemHolder.tvMoney.setText("\u00A5" + String.valueOf(df.format(bankInfo.getCashAmount())).toString());  

		return convertView;
	}

	static class ItemHolder {
		TextView tvDate;
		TextView tvCard;
		TextView tvMoney;
	}

}
