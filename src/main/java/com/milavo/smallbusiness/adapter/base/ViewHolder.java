/*
 * Inflates a list-item layout once, stores itself as the root view's tag, and hands the same
 * holder back when an adapter passes that root in again as convertView for the same layout id.
 * Child views are found by id the first time they are asked for and then kept in a SparseArray, so
 * later lookups skip findViewById. Every set* helper goes through getView and returns this, so
 * calls can be chained on one row.
 */
package com.milavo.smallbusiness.adapter.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * CommonAdapter 的通用 ViewHolder：按 id 缓存子控件
 */
public class ViewHolder {

	/**
	 * Child views keyed by view id, filled lazily by getView and valid for as long as mConvertView
	 * is the same root.
	 */
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;
	private final int mLayoutId;
	private int mPosition;

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		mLayoutId = layoutId;
		mPosition = position;
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// get reads this tag back to recover the holder from a recycled convertView.
		mConvertView.setTag(this);
	}

	/**
	 * 复用 convertView 中的 ViewHolder（布局不同时重新创建）
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView != null) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// A recycled row built from a different layout is not reused; a new holder with a
			// freshly inflated view is made instead.
			if (holder.mLayoutId == layoutId) {
				// Only the position changes on reuse; cached children stay valid because the root
				// view is unchanged.
				holder.mPosition = position;
				return holder;
			}
		}
		return new ViewHolder(context, parent, layoutId, position);
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// If findViewById returns null, that null is stored, and since the SparseArray then
			// reads as empty for this id, the lookup runs again on the next call.
			mViews.put(viewId, view);
		}
		// Unchecked cast: the caller's target type must match the real view class, or a
		// ClassCastException is raised where the result is assigned.
		return (T) view;
	}

	public int getLayoutId() {
		return mLayoutId;
	}

	public int getPosition() {
		return mPosition;
	}

	public ViewHolder setText(int viewId, CharSequence text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setVisible(int viewId, boolean visible) {
		// Hiding uses GONE, so the view also gives up its layout space.
		getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public ViewHolder setEnabled(int viewId, boolean enabled) {
		getView(viewId).setEnabled(enabled);
		return this;
	}

	public ViewHolder setChecked(int viewId, boolean checked) {
		// The view behind viewId must implement Checkable, such as a CheckBox.
		Checkable view = getView(viewId);
		view.setChecked(checked);
		return this;
	}

	public ViewHolder setTag(int viewId, Object tag) {
		getView(viewId).setTag(tag);
		return this;
	}

	public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
		getView(viewId).setOnClickListener(listener);
		return this;
	}

	/**
	 * 用 Fresco 加载图片（http、file://、res:// 等地址）
	 */
	public ViewHolder setImageByUrl(int viewId, String url) {
		// The view must be a Fresco SimpleDraweeView; the url string is passed straight to it as
		// an image URI.
		SimpleDraweeView view = getView(viewId);
		view.setImageURI(url);
		return this;
	}
}
