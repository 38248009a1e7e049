/*
 * Lists user types through CommonAdapter, binding each type's name into an item_user_type row; the
 * caller's list is kept as the data.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.base.CommonAdapter;
import com.milavo.smallbusiness.adapter.base.ViewHolder;
import com.milavo.smallbusiness.dto.UserType;

import java.util.List;

/**
 * 用户类型列表
 */
public class UserTypeAdapter extends CommonAdapter<UserType> {

	public UserTypeAdapter(Context context, List<UserType> datas) {
		super(context, datas, R.layout.item_user_type);
	}

	@Override
	public void convert(ViewHolder holder, UserType item) {
		holder.setText(R.id.tv_name, item.getNsyUserTypeName());
	}
}
