/*
 * Binds a list of image URL strings to rows of the logistics_item_img layout and loads each URL
 * into that row's inspection_photo Fresco view. Each bind first applies the shared hierarchy
 * through FrescoHelper and then binds the image.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.milavo.smallbusiness.FrescoHelper;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.base.SimpleBaseAdapter;

public class PictureAdapter extends SimpleBaseAdapter<String> {

	
	public PictureAdapter(Context context) {
		super(context, null);
	}

	@Override
	public int getItemResource() {
		return R.layout.logistics_item_img;
	}

	@Override
	public View getItemView(int position, View convertView, ViewHolder holder) {
		SimpleDraweeView iv = holder.getView(R.id.inspection_photo);
		FrescoHelper.setHierarchy(context, iv);
		FrescoHelper.bindImage(iv, getItem(position));
		return convertView;
	}
}
