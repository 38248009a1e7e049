/*
 * Collects a consignee name, phone, region and street detail and saves them to the server, either
 * blank for a new address or prefilled from an AddressListDTO passed in for an edit. Saving runs
 * as a chain: submitManage validates the inputs, getTokenMet shows a progress dialog and fetches a
 * token, and addAAddress sends the address with that token, the type and the id. On success a
 * confirmation dialog that cannot be dismissed appears, and its button returns the rebuilt address
 * as the activity result before finishing. The region comes from a LocationWindow popup whose
 * listener fills s_province, s_city and s_area.
 */
package com.milavo.smallbusiness.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.api.ApiAddressImpl;
import com.milavo.smallbusiness.api.ApiSearchImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.dto.AddressListDTO;
import com.milavo.smallbusiness.dto.CityDTO;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.popwindow.LocationListener;
import com.milavo.smallbusiness.popwindow.LocationWindow;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.Event;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.SoftInputWindowUtils;
import com.milavo.smallbusiness.view.ActionBarView;
import com.milavo.smallbusiness.view.EmojiEditText;

public class AddAddressActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = AddAddressActivity.class.getSimpleName();

	@BindView(R.id.add_address_set_default_address_rb)
	CheckBox add_address_set_default_address_rb;

	@BindView(R.id.add_address_choose_are_tv)
	TextView add_address_choose_are_tv;
	@BindView(R.id.add_address_phone_et)
	EditText add_address_phone_et;
	@BindView(R.id.add_address_name_et)
	EmojiEditText add_address_name_et;
	@BindView(R.id.add_address_detail_area_et)
	EmojiEditText add_address_detail_area_et;

	/** 类型 1增加地址 2修改地址 */
	public final static int TYPE_ADD_ADDRESS = 1;
	public final static int TYPE_MODIFY_ADDRESS = 2;
	/**
	 * Defaults to adding, and initView replaces it with the intent's type extra.
	 */
	private int type = TYPE_ADD_ADDRESS;
	private ApiSearchImpl mApiSearch;

	private LocationWindow mLocationWindow = null;
	/**
	 * The three stay null until a region is picked or an address is loaded for editing, and
	 * submitManage refuses to save while s_province is null.
	 */
	private CityDTO s_province, s_city, s_area = null;
	private View rootView = null;
	private AddressListDTO mAddressListDTO = null;
	/**
	 * When true, the result intent built after saving leaves out the type extra.
	 */
	private boolean selectAddress = false;
	private ApiAddressImpl mApiAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
	}

	@Override
	public void iniVar() {
	}

	@Override
	public void initView() {
		mApiSearch = new ApiSearchImpl();
		if (getIntent() != null) {
			selectAddress = getIntent().getBooleanExtra("selectAddress", false);
			type = getIntent().getIntExtra("type", TYPE_ADD_ADDRESS);
			if (TYPE_MODIFY_ADDRESS == this.type) {
				mAddressListDTO = getIntent().getParcelableExtra("addressItem");
			}
		}
		rootView = findViewById(R.id.rootView);
		add_address_choose_are_tv.setOnClickListener(this);
		mApiAddress = new ApiAddressImpl();

		// Prefills name and phone from stored preferences, and in modify mode the block below
		// overwrites both with the saved address's values.
		add_address_name_et.setText(SPreferenceUtils.getInstance().getRealName(""));
		add_address_phone_et.setText(SPreferenceUtils.getInstance().getUserCount(""));

		if (TYPE_MODIFY_ADDRESS == type) {
			add_address_name_et.setText(mAddressListDTO.getLinkman());
			add_address_phone_et.setText(mAddressListDTO.getMobile());
			add_address_choose_are_tv.setText(
					mAddressListDTO.getDistrict1Name() + mAddressListDTO.getDistrict2Name() + mAddressListDTO.getDistrict3Name());
			add_address_detail_area_et.setText(mAddressListDTO.getDetail());

			s_province = new CityDTO(mAddressListDTO.getDistrict1());
			s_city = new CityDTO(mAddressListDTO.getDistrict2());
			s_area = new CityDTO(mAddressListDTO.getDistrict3());
			// Only a prefer value of "1" checks the box, and any other value, including null,
			// leaves it unchecked.
			add_address_set_default_address_rb.setChecked(TextUtils.equals("1", mAddressListDTO.getPrefer()) ? true : false);
		}
		// Puts the cursor after the prefilled name so typing appends to it.
		add_address_name_et.setSelection(add_address_name_et.getEditableText().toString().length());
	}

	@Override
	public void initControl() {
		ActionBarView actionBarView = getActionBarView();
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		actionBarView.setRightBtn(0, R.string.save, this);
		actionBarView.setTitle(R.string.modify_address);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			submitManage();
			break;
		case R.id.add_address_choose_are_tv:
			SoftInputWindowUtils.closeSoftInputWindow(this);
			selectAddress();
			break;
		}
	}

	private void submitManage() {
		// replace removes every space, not just the outer ones, so a phone typed as "138 0000
		// 0000" becomes the 11 characters "13800000000".
		final String name = add_address_name_et.getEditableText().toString().trim().replace(" ", "");
		final String mobile = add_address_phone_et.getEditableText().toString().trim().replace(" ", "");
		final String detailPlace = add_address_detail_area_et.getEditableText().toString().trim().replace(" ", "");
		if (TextUtils.isEmpty(name)) {
			showToast("收货人姓名不能为空");
		} else if (TextUtils.isEmpty(mobile)) {
			showToast("联系电话不能为空");
		} else if (mobile.length() != 11 || !mobile.startsWith("1")) {
			showToast("联系电话格式不正确");
		} else if (s_province == null) {
			showToast("请先选择收货地");
		} else if (TextUtils.isEmpty(detailPlace)) {
			showToast("详细地址不能为空");
		} else if (detailPlace.length() < 5) {
			showToast("详细地址不少于5个字");
		} else {
			// The checkbox maps to "1" or "0", the same encoding initView reads back from
			// getPrefer.
			final String isSetDefaultAddress = add_address_set_default_address_rb.isChecked() ? "1" : "0";
			getTokenMet(name, mobile, detailPlace, isSetDefaultAddress);
		}
	}

	/**
	 * 获取token
	 */
	private void getTokenMet(final String name, final String mobile, final String detailPlace, final String isSetDefaultAddress) {
		// This progress dialog stays up across both requests and is dismissed by either error
		// handler or by the save success handler.
		showProgressDialog("数据加载中");
		SimpleResponseListener<String> token = new SimpleResponseListener<String>() {

			@Override
			public void onSuccess(String result) {
				// The token arrives as result and goes on as the last text argument of addAddress.
				addAAddress(name, mobile, detailPlace, isSetDefaultAddress, result);
			}

			@Override
			public void onError(ResultBean msg) {
				showToast(msg.getMsg());
				dismissDialog();
			}

		};
		mApiSearch.getToken(token, TAG);
	}

	/**
	 * 添加地址
	 */
	private void addAAddress(final String name, final String mobile, final String detailPlace, final String isSetDefaultAddress,
			String result) {
		SimpleResponseListener<String> Added = new SimpleResponseListener<String>() {

			@Override
			public void onSuccess(String result) {
				dismissDialog();
				// Only a checked box posts ModifyAddress, built with prefer "1", so listeners
				// receive the new default address.
				if (add_address_set_default_address_rb.isChecked()) {
					Event.ModifyAddress modifyAddress = new Event.ModifyAddress(reBuildNewAddress(true));
					BusProvider.getInstance().post(modifyAddress);
				}
				addOrModifySuccess();
			}

			@Override
			public void onError(ResultBean msg) {
				showToast(msg.getMsg());
				dismissDialog();
			}
		};
		// A new address sends an empty id, and an edit sends the loaded address's id together with
		// type 2.
		String addressId = mAddressListDTO == null ? "" : mAddressListDTO.getId();
		// Relies on a region pick or a loaded address having set s_city and s_area along with
		// s_province.
		mApiSearch.addAddress(type, addressId, mobile, detailPlace, s_province.areaID, s_city.areaID, s_area.areaID, name,
				isSetDefaultAddress, result, Added, TAG);
	}

	private void addOrModifySuccess() {
		final Dialog addressDialog = new Dialog(mContext, R.style.app_dialog);
		View view = LayoutInflater.from(mContext).inflate(R.layout.order_dialog, null);
		TextView tv_content = ButterKnife.findById(view, R.id.tv_content);
		TextView tv_content2 = ButterKnife.findById(view, R.id.pay_title2); // 提示内容第二行
		tv_content2.setVisibility(View.INVISIBLE);
		// Type 1 shows the add message, and any other type shows the modify message.
		tv_content.setText(1 == type ? "增加地址成功" : "修改地址成功");
		addressDialog.setCanceledOnTouchOutside(false);
		// Returning true consumes every key, including back, so with outside touches also ignored
		// the confirm button is the only way to close the dialog.
		addressDialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});

		addressDialog.setContentView(view);
		final Button btSure = ButterKnife.findById(view, R.id.tv_order_sure);
		btSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();

				// The edited address keeps its id in the result, while a new address leaves the id
				// unset here.
				AddressListDTO address = reBuildNewAddress(add_address_set_default_address_rb.isChecked());
				if (mAddressListDTO != null) {
					address.setId(mAddressListDTO.getId());
				}
				intent.putExtra("defaultAddress", address);
				if (!selectAddress) {
					intent.putExtra("type", type);
				}
				setResult(RESULT_OK, intent);
				addressDialog.dismiss();
				finish();
			}
		});
		addressDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending requests on mApiAddress tagged with the popup's tag and with this
		// screen's tag.
		mApiAddress.cancelRequest(LocationWindow.TAG);
		mApiAddress.cancelRequest(TAG);
	}

	private void selectAddress() {
		LocationListener locationListener = new LocationListener() {

			@Override
			public void onSelectedLocation(String titleStr, CityDTO selectProvince, CityDTO selectCity, CityDTO selectArea) {
				add_address_choose_are_tv.setText(titleStr);
				s_province = selectProvince;
				s_city = selectCity;
				s_area = selectArea;
			}

			@Override
			public void onGetLocationError(String erroeMsg) {
				showToast(erroeMsg);
			}
		};
		// The popup is built once and reused, so setShowGAT(false) applied here stays in effect,
		// while the listener is replaced on each call.
		if (mLocationWindow == null) {
			mLocationWindow = new LocationWindow(mContext, rootView, mApiAddress);
			mLocationWindow.setShowGAT(false);
		}

		mLocationWindow.setLocationListener(locationListener);
		mLocationWindow.showLocation();
	}

	private AddressListDTO reBuildNewAddress(boolean checked) {
		AddressListDTO bean = new AddressListDTO();
		bean.setLinkman(add_address_name_et.getEditableText().toString().trim().replace(" ", ""));
		// Uses the picked names and ids when the province has a non-empty area name, otherwise
		// copies all six from the loaded address. Callers reach this only after submitManage has
		// confirmed s_province is set.
		if (!TextUtils.isEmpty(s_province.area)) {
			bean.setDistrict1Name(s_province.area);
			bean.setDistrict1(s_province.areaID);
			bean.setDistrict2Name(s_city.area);
			bean.setDistrict2(s_city.areaID);
			bean.setDistrict3Name(s_area.area);
			bean.setDistrict3(s_area.areaID);
		} else {
			bean.setDistrict1Name(mAddressListDTO.getDistrict1Name());
			bean.setDistrict1(mAddressListDTO.getDistrict1());
			bean.setDistrict2Name(mAddressListDTO.getDistrict2Name());
			bean.setDistrict2(mAddressListDTO.getDistrict2());
			bean.setDistrict3Name(mAddressListDTO.getDistrict3Name());
			bean.setDistrict3(mAddressListDTO.getDistrict3());
		}
		bean.setDetail(add_address_detail_area_et.getEditableText().toString().trim().replace(" ", ""));
		bean.setMobile(add_address_phone_et.getEditableText().toString().trim().replace(" ", ""));
		bean.setPrefer(checked ? "1" : "0");
		return bean;
	}
}
