/*
 * A dropdown menu shown below an anchor view. addAction appends each item to both a list of
 * ActionItems and the adapter behind the ListView; a tap dismisses the popup and reports the item
 * and its position to the listener, if one is set.
 */
package com.milavo.smallbusiness.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.bean.ActionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏右上角的弹出菜单
 */
public class TitlePopup extends PopupWindow {

	private List<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private ArrayAdapter<CharSequence> mAdapter;
	private OnItemOnClickListener mItemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		// The final true makes the popup focusable, so it takes focus and key events.
		super(LayoutInflater.from(context).inflate(R.layout.title_popup, null), width, height, true);
		setOutsideTouchable(true);
		// A background, even a fully transparent one, is needed for outside touches to dismiss the
		// popup on older platforms.
		setBackgroundDrawable(new ColorDrawable(0));
		mAdapter = new ArrayAdapter<CharSequence>(context, R.layout.item_title_popup);
		ListView listView = (ListView) getContentView().findViewById(R.id.title_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (mItemOnClickListener != null) {
					// Positions match because addAction adds to both lists in the same order.
					mItemOnClickListener.onItemClick(mActionItems.get(position), position);
				}
			}
		});
	}

	public void addAction(ActionItem action) {
		mActionItems.add(action);
		mAdapter.add(action.mTitle);
	}

	/**
	 * 在控件下方显示
	 */
	public void show(View anchor) {
		showAsDropDown(anchor);
	}

	public void setItemOnClickListener(OnItemOnClickListener listener) {
		mItemOnClickListener = listener;
	}

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}
}
