/*
 * Binds each saved address to a history row: the key goes on the upper text, and a lower line
 * showing city followed by district appears only when both exist.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.base.CommonAdapter;
import com.milavo.smallbusiness.adapter.base.ViewHolder;
import com.milavo.smallbusiness.bean.BaiduAddress;

import java.util.List;

public class AddressHistoryAdapter extends CommonAdapter<BaiduAddress> {

	public AddressHistoryAdapter(Context context,
			List<BaiduAddress> datas, int layoutId) {
		super(context, datas, R.layout.item_baidu_address);
	}

	@Override
	public void convert(ViewHolder holder, BaiduAddress baiduAddressBean) {

		holder.setText(R.id.tv_address_up, baiduAddressBean.getKey());
		// Both parts must be non-null; they are joined with no separator, and the view is hidden
		// otherwise so a recycled row shows no stale text.
		if (baiduAddressBean.getCity() != null && baiduAddressBean.getDistrict() != null) {
			holder.setVisible(R.id.tv_address_down, true);
			holder.setText(R.id.tv_address_down, baiduAddressBean.getCity() + baiduAddressBean.getDistrict());
		} else {
			holder.setVisible(R.id.tv_address_down, false);
		}

	}

}
