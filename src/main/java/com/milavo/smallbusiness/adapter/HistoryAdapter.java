/*
 * Shows plain strings, one per item_search_history row, in tv_content. It starts from a new empty
 * list, so rows appear only after strings are added through the base adapter.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.base.CommonAdapter;
import com.milavo.smallbusiness.adapter.base.ViewHolder;

import java.util.ArrayList;

public class HistoryAdapter extends CommonAdapter<String> {

	public HistoryAdapter(Context context) {
		super(context, new ArrayList<String>(), R.layout.item_search_history);
	}

	@Override
	public void convert(ViewHolder holder, String s) {
		holder.setText(R.id.tv_content, s);
	}
}
