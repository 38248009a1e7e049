/*
 * Base adapter that keeps its own copy of the item list, giving subclasses mList and mContext to
 * build rows in getView.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有数据，子类实现 getView
 */
public abstract class PagingBaseAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mList;

	public PagingBaseAdapter(Context context, List<T> list) {
		mContext = context;
		// Copies the list so later changes by the caller don't reach the adapter; null gives an
		// empty list.
		mList = new ArrayList<T>();
		if (list != null) {
			mList.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 替换全部数据并刷新
	 */
	public void notifyChanged(List<T> list) {
		mList.clear();
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}
}
