/*
 * Fills each address-management row from an address record and forwards the row's delete, edit and
 * set-default clicks to an AddressManageI callback passed at construction. The adapter keeps no
 * state of its own besides that callback; the callback owner receives only a row position and must
 * map it back to its own data.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.base.CommonAdapter;
import com.milavo.smallbusiness.adapter.base.ViewHolder;
import com.milavo.smallbusiness.dto.AddressListDTO;

import java.util.List;

public class AddressListAdapter extends CommonAdapter<AddressListDTO> {

	private AddressManageI addressManageI = null;

	public AddressListAdapter(Context context, List<AddressListDTO> datas, AddressManageI addressManageI) {
		super(context, datas, R.layout.item_address_manage);
		this.addressManageI = addressManageI;
	}

	@Override
	public void convert(final ViewHolder holder, AddressListDTO addressListDTO) {

		holder.setText(R.id.address_manage_name_tv, addressListDTO.getLinkman());
		holder.setText(R.id.address_manage_mobile_tv, addressListDTO.getMobile());
		// The three district names and the detail are joined with no separators; a null part would
		// print as the text null.
		String address = addressListDTO.getDistrict1Name() + addressListDTO.getDistrict2Name()
				+ addressListDTO.getDistrict3Name() + addressListDTO.getDetail();
		holder.setText(R.id.address_manage_address_tv, address);
		// Checked only when prefer is exactly "1"; TextUtils.equals also leaves the box unchecked
		// for a null prefer.
		holder.setChecked(R.id.address_manage_change_default_address_cb,
				TextUtils.equals("1", addressListDTO.getPrefer()));
		// 删除
		holder.setOnClickListener(R.id.address_manage_del_tv, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The position is read from the holder when the click happens, not captured at
				// bind time.
				addressManageI.delAddress(holder.getPosition());
			}

		});
		// 修改
		holder.setOnClickListener(R.id.address_manage_modify_tv, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addressManageI.modifyAddress(holder.getPosition());
			}
		});
		// 设为默认地址
		holder.setOnClickListener(R.id.address_manage_change_default_address_cb, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addressManageI.changeDefaultAddress(holder.getPosition());
			}
		});
	}

	public interface AddressManageI {
		void delAddress(int position);

		void modifyAddress(int position);

		void changeDefaultAddress(int position);
	}

}
