/*
 * Lists bank cards with a masked card number and a bank label, keeping its own copy of the cards.
 * The add, remove and replace methods change that copy and then call notifyDataSetChanged so the
 * list view redraws; getView reuses row views through a holder of the two text views stored as the
 * view's tag.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.dto.BankInfo;

import java.util.ArrayList;
import java.util.List;

public class BankCardAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<BankInfo> mList;

    public BankCardAdapter(Context context, List<BankInfo> list) {
        mContext = context;
        // The caller's list is copied, so later changes to it do not reach the adapter until
        // notifyChanged is called; a null list gives an empty adapter.
        mList = new ArrayList<BankInfo>();
        if (list != null) {
            mList.addAll(list);
        }
    }

    public void remove(int position) {
        // An out-of-range position throws IndexOutOfBoundsException from the list before any
        // redraw.
        mList.remove(position);
        notifyDataSetChanged();
    }

    public void add(BankInfo general) {
        mList.add(general);
        notifyDataSetChanged();
    }

    public void addMoreItems(List<BankInfo> newItems) {
        // A null or empty batch is ignored and triggers no redraw.
        if (newItems != null && !newItems.isEmpty()) {
            mList.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces all rows; a null or empty list clears the adapter and still redraws.
     */
    public void notifyChanged(List<BankInfo> list) {
        mList.clear();
        if (list != null && !list.isEmpty()) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            // Inflated without a parent only when no recycled view is offered; the new holder is
            // stored as the view's tag so later calls skip the findViewById lookups.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.bank_card_item, null);
            holder = new ItemHolder();
            holder.tv_card_bank = (TextView) convertView
                    .findViewById(R.id.tv_card_bank);
            holder.tv_card_number = (TextView) convertView
                    .findViewById(R.id.tv_card_number);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        BankInfo bankInfo = mList.get(position);

        // Only the tail of the number is shown after the masked groups: 16 digits keep the last
        // four, while 17 to 20 digits keep the last length minus 16. For example, an 18-digit
        // number ending in 57 becomes **** **** **** **** 57.
        if (bankInfo.getBankCardNo().length() == 16) {
            String cardNumber = "**** **** **** " + bankInfo.getBankCardNo().substring(bankInfo.getBankCardNo().length() - 4, bankInfo.getBankCardNo().length());
            holder.tv_card_number.setText(cardNumber);
        } else if (bankInfo.getBankCardNo().length() == 17) {
            String cardNumber = "**** **** **** **** " + bankInfo.getBankCardNo().substring(bankInfo.getBankCardNo().length() - 1, bankInfo.getBankCardNo().length());
            holder.tv_card_number.setText(cardNumber);
        } else if (bankInfo.getBankCardNo().length() == 18) {
            String cardNumber = "**** **** **** **** " + bankInfo.getBankCardNo().substring(bankInfo.getBankCardNo().length() - 2, bankInfo.getBankCardNo().length());
            holder.tv_card_number.setText(cardNumber);
        } else if (bankInfo.getBankCardNo().length() == 19) {
            String cardNumber = "**** **** **** **** " + bankInfo.getBankCardNo().substring(bankInfo.getBankCardNo().length() - 3, bankInfo.getBankCardNo().length());
            holder.tv_card_number.setText(cardNumber);
        } else if (bankInfo.getBankCardNo().length() == 20) {
            String cardNumber = "**** **** **** **** " + bankInfo.getBankCardNo().substring(bankInfo.getBankCardNo().length() - 4, bankInfo.getBankCardNo().length());
            holder.tv_card_number.setText(cardNumber);
        }

        // The card type is preferred as the label; the deposit bank name is used when the type is
        // null or empty.
        if (!TextUtils.isEmpty(bankInfo.getCardType())) {
            holder.tv_card_bank.setText(bankInfo.getCardType());
        }else {
            holder.tv_card_bank.setText(bankInfo.getDepositBankName());
        }

        return convertView;
    }

    static class ItemHolder {
        TextView tv_card_bank;
        TextView tv_card_number;
    }
}
