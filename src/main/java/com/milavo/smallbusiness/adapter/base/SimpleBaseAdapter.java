/*
 * Adapter that copies the given items into its own list and inflates the subclass's
 * getItemResource layout once per row view. Each row keeps a ViewHolder in its tag, and
 * getItemView binds data, looking views up through the holder's cache.
 */
package com.milavo.smallbusiness.adapter.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单列表适配器：子类给出布局并在 getItemView 中绑定数据
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> data;

	public SimpleBaseAdapter(Context context, List<T> data) {
		this.context = context;
		// Copies the items so the caller's list stays separate; null gives an empty list.
		this.data = new ArrayList<T>();
		if (data != null) {
			this.data.addAll(data);
		}
	}

	public void setData(List<T> data) {
		this.data.clear();
		if (data != null) {
			this.data.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated, with parent and false; a recycled row brings its holder back
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(getItemResource(), parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return getItemView(position, convertView, holder);
	}

	public abstract int getItemResource();

	public abstract View getItemView(int position, View convertView, ViewHolder holder);

	public class ViewHolder {
		/**
		 * Views found once are cached by id; a lookup that returned null is stored as null and so
		 * is searched again next time.
		 */
		private final SparseArray<View> views = new SparseArray<View>();
		private final View convertView;

		public ViewHolder(View convertView) {
			this.convertView = convertView;
		}

		@SuppressWarnings("unchecked")
		public <V extends View> V getView(int resId) {
			View v = views.get(resId);
			if (v == null) {
				v = convertView.findViewById(resId);
				views.put(resId, v);
			}
			// The cast is unchecked: the type asked for at the call site must match the real view
			// or a ClassCastException follows there.
			return (V) v;
		}
	}
}
