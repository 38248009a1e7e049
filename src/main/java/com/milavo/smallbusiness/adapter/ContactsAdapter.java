/*
 * Lists contacts as rows showing shop name, person and market, each with a call button.
 * CommonAdapter binds every item through convert using the contact_item layout.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.base.CommonAdapter;
import com.milavo.smallbusiness.adapter.base.ViewHolder;
import com.milavo.smallbusiness.dto.ContactInfo;
import com.milavo.smallbusiness.util.AppUtils;

import java.util.List;

public class ContactsAdapter extends CommonAdapter<ContactInfo> {

	public ContactsAdapter(Context context, List<ContactInfo> datas) {
		super(context, datas, R.layout.contact_item);
	}

	@Override
	public void convert(ViewHolder holder, final ContactInfo item) {
		holder.setText(R.id.contact_shop_name, item.getShopsName());
		// When the real name is null or empty, the mobile number is shown in its place.
		if(TextUtils.isEmpty(item.getRealName())){
			holder.setText(R.id.tv_name_boss, item.getMobile());
		}
		else
			holder.setText(R.id.tv_name_boss, item.getRealName());
		holder.setText(R.id.belong_market, "所在市场: " + item.getMarketName());

		holder.setOnClickListener(R.id.tv_call_phone, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is captured as final, so each row's button dials its own contact's
				// mobile, passing a fixed tag and the business id as a string.
				AppUtils.callPhone(mContext, item.getMobile(), "KHLXR", String.valueOf(item.getBusinessId()), "", "");
			}
		});
	}

}
