/*
 * Fills a grid of top-level categories, one cell per entry of the list kept by PagingBaseAdapter:
 * a name, an icon loaded by Universal Image Loader, and a background that marks the selected
 * category. Cells are recycled through a ViewHolder stored as the view's tag.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.bean.Category;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 顶级分类的 GridView 填充器
 */
public class TopCategoryAdapter extends PagingBaseAdapter<Category> {

	private DisplayImageOptions  mOptions;
	public TopCategoryAdapter(Context context, List<Category> list) {
		super(context, list);
		// Icons are cached on disk only, and the category icon is shown while loading, on failure
		// and for an empty URL.
		mOptions = new DisplayImageOptions.Builder()//
			  .cacheInMemory(false)//
			  .cacheOnDisk(true)//
			  .showImageForEmptyUri(R.drawable.icon_category)//
			  .showImageOnFail(R.drawable.icon_category)//
			  .showImageOnLoading(R.drawable.icon_category)//
			  .build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_top_category, null);
			holder.mIvIcon =  (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.mTvName =  (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Category item = mList.get(position);
		// A null entry still resets every part of the recycled cell, so no text, icon or highlight
		// from an earlier category remains.
		if (item == null) {
			holder.mTvName.setText("");
			holder.mIvIcon.setImageBitmap(null);
			convertView.setBackgroundResource(R.drawable.white);
		} else {
			holder.mTvName.setText(item.getCateName());
			
			ImageLoader.getInstance().displayImage(item.getTypeIcon(), holder.mIvIcon, mOptions);

			// Selected cells get the fixed highlight; the others get the selector background.
			if(item.isSelected()){
				convertView.setBackgroundResource(R.drawable.top_category_selected_bg);
			}else{
				convertView.setBackgroundResource(R.drawable.selector_top_category_bg);
			}
		}
		
		return convertView;
	}

	private class ViewHolder {
		TextView mTvName;
		ImageView mIvIcon;
	}
	
	/**
	 * Returns the adapter's own list, so changes made through it show in the cells the next time
	 * getView runs.
	 */
	public List<Category> getList(){
		return mList;
	}
}
