/*
 * Adapter for lists with one row layout: getView fetches or reuses a ViewHolder for mLayoutId and
 * hands it to the subclass's convert with the item at that position. notifyChanged and
 * addMoreItems change mDatas in place.
 */
package com.milavo.smallbusiness.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一布局的通用列表适配器，子类只需实现 convert
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;
	private final int mLayoutId;

	/**
	 * datas 为空时新建；否则与调用方共用这份列表（调用方改了它再 notifyDataSetChanged 即可，如 AddressListActivity）
	 */
	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		mContext = context;
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		mDatas = datas == null ? new ArrayList<T>() : datas;
		mLayoutId = layoutId;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	public abstract void convert(ViewHolder holder, T t);

	/**
	 * 替换全部数据并刷新
	 */
	public void notifyChanged(List<? extends T> datas) {
		// Clears the shared list in place, so the caller's own list is emptied and refilled too.
		mDatas.clear();
		if (datas != null) {
			mDatas.addAll(datas);
		}
		notifyDataSetChanged();
	}

	/**
	 * 追加数据（分页加载）并刷新
	 */
	public void addMoreItems(List<? extends T> datas) {
		// Null or empty pages change nothing and skip the refresh.
		if (datas != null && !datas.isEmpty()) {
			mDatas.addAll(datas);
			notifyDataSetChanged();
		}
	}

	public List<T> getData() {
		// Returns the live list, not a copy.
		return mDatas;
	}
}
