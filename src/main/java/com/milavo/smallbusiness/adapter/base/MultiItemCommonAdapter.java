/*
 * Extends CommonAdapter to rows with several layouts: mMultiItemTypeSupport gives the type count,
 * each item's type and its layout id, and getView builds the row for that layout.
 */
package com.milavo.smallbusiness.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 多种布局的通用列表适配器，布局由 MultiItemTypeSupport 决定
 */
public abstract class MultiItemCommonAdapter<T> extends CommonAdapter<T> {

	protected MultiItemTypeSupport<T> mMultiItemTypeSupport;

	public MultiItemCommonAdapter(Context context, List<T> datas, MultiItemTypeSupport<T> multiItemTypeSupport) {
		// -1 is passed because the layout is chosen per item in getView.
		super(context, datas, -1);
		mMultiItemTypeSupport = multiItemTypeSupport;
	}

	@Override
	public int getViewTypeCount() {
		return mMultiItemTypeSupport.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return mMultiItemTypeSupport.getItemViewType(position, getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int layoutId = mMultiItemTypeSupport.getLayoutId(position, getItem(position));
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, layoutId, position);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	public void removeItem(T item) {
		// Removes the first equal item and refreshes only when something was removed.
		if (mDatas.remove(item)) {
			notifyDataSetChanged();
		}
	}
}
