/*
 * Feeds a list to a wheel picker, showing each element's string form and coloring the wheel's
 * current item in the highlight color and the rest in the normal color.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milavo.smallbusiness.R;

import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * 滚轮的通用适配器：条目文字为数据的 toString()，当前选中项高亮
 */
public class WheelAdapter<T> extends AbstractWheelTextAdapter {

	private WheelView mWheelView;
	private List<T> mList;
	private int currentIndex;
	private int normalColor;
	private int specialColor;

	public WheelAdapter(WheelView wheelView, Context context, int itemResource, int itemTextResource, List<T> list) {
		super(context, itemResource, itemTextResource);
		mWheelView = wheelView;
		mList = list;
		normalColor = context.getResources().getColor(R.color.black_second_text);
		specialColor = context.getResources().getColor(R.color.color_ff6c00);
	}

	@Override
	protected void configureTextView(TextView view) {
		// Compares the wheel's current item with the index stored by getItem just before the text
		// view is set up.
		view.setTextColor(mWheelView.getCurrentItem() == currentIndex ? specialColor : normalColor);
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Set before delegating, so the coloring done during super.getItem sees the index of the
		// row being built.
		currentIndex = index;
		return super.getItem(index, convertView, parent);
	}

	@Override
	protected CharSequence getItemText(int index) {
		// String.valueOf turns a null element into the text "null" instead of throwing.
		return String.valueOf(mList.get(index));
	}

	@Override
	public int getItemsCount() {
		return mList.size();
	}
}
