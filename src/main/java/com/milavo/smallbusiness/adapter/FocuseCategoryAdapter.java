/*
 * Lists interest categories by name, reusing row views through a ViewHolder stored in each view's
 * tag.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.dto.InterestCategory;

import java.util.List;

public class FocuseCategoryAdapter extends PagingBaseAdapter<InterestCategory> {

	public FocuseCategoryAdapter(Context context, List<InterestCategory> list) {
		super(context, list);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with parent and false applies the parent's layout params without attaching
			// the row, which the list attaches itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_focuse_header_category,
					parent, false);
			holder.mTvName = (TextView) convertView.findViewById(R.id.tv_category_name);
			convertView.setTag(holder);
		} else {
			// A recycled row already holds its ViewHolder, so the lookup by id is skipped.
			holder = (ViewHolder) convertView.getTag();
		}
		InterestCategory item = mList.get(position);
		holder.mTvName.setText(item.getCateName());
		return convertView;
	}

	private class ViewHolder {
		TextView mTvName;

	}
}
