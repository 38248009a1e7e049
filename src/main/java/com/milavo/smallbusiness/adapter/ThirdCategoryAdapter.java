/*
 * Shows categories as grid cells with their names, drawing a cell highlighted when the category is
 * selected or already followed. Rows are reused through a ViewHolder kept in the view's tag, and
 * item types set entries with a negative curLevel apart.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.bean.Category;

import java.util.List;

/**
 * 二级分类的 GridView 填充器
 */
public class ThirdCategoryAdapter extends PagingBaseAdapter<Category> {

	public ThirdCategoryAdapter(Context context, List<Category> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_second_category, null);
			holder.mTvName =  (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Category item = mList.get(position);

		holder.mTvName.setText(item.getCateName());
		
		// Both branches set background and text color so a recycled cell never keeps the previous
		// item's highlight; hasFocused 1 counts as highlighted even when not selected.
		if(item.isSelected() || 1 == item.getHasFocused()){
			holder.mTvName.setBackgroundResource(R.drawable.third_category_selected_bg);
			holder.mTvName.setTextColor(mContext.getResources().getColor(R.color.white));
		}else{
			holder.mTvName.setBackgroundResource(R.drawable.background_input_bg);
			holder.mTvName.setTextColor(mContext.getResources().getColor(R.color.selecor_sub_category_textcolor));
		}
		
		
		return convertView;
	}

	/**
	 * 0：单个分类；1：“关注全部/取消全部”按钮（curLevel < 0）
	 */
	@Override
	public int getItemViewType(int position) {
		return mList.get(position).getCurLevel() < 0 ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, so recycled views go only to items of
		// the same type.
		return 2;
	}

	private class ViewHolder {
		TextView mTvName;
	}
}
