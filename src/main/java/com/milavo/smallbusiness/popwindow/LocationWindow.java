/*
 * Shows a bottom popup with up to three wheel pickers for province, city and county, loading each
 * level from ApiAddress in a chain. showLocation builds the view once and calls getProvince, whose
 * result feeds updateProvince, which calls getCity, which calls getCounty; whichever level is the
 * deepest one needed calls onCompleteOperation, which opens or refreshes the popup. Scrolling a
 * wheel reloads the levels below it, and the change listener marks the selection incomplete until
 * that reload ends. Pressing complete dismisses the popup, and the dismiss handler passes the
 * chosen DTOs and their joined names to LocationListener. Cached lists and last indexes let a
 * reopened window restore the previous choice.
 */
package com.milavo.smallbusiness.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.WheelAdapter;
import com.milavo.smallbusiness.api.ApiAddress;
import com.milavo.smallbusiness.api.ApiAddressImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.dto.CityDTO;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.WheelViewAdapter;

public class LocationWindow {

	public static final String TAG = LocationWindow.class.getSimpleName();

	/**省级地址*/
	public static final int ADDRESS_LEVEL_PROVINCE = 0x01;
	/**市级地址*/
	public static final int ADDRESS_LEVEL_CITY = 0x02;
	/**县级地址*/
	public static final int ADDRESS_LEVEL_COUNTY = 0x03;

	private WheelView wheel_county;
	private WheelView wheel_city;
	private WheelView wheel_province;
	private PopupWindow mLocationPopupWindow;
	private View contentView;

	/**
	 * Set before any data arrives and cleared on dismiss, or on a load error before the popup
	 * opens; getCity, getCounty, updateCity and updateCounty return early while it is false, so
	 * responses that arrive after dismissal are dropped.
	 */
	private boolean isShowingLocationWindow = false;
	/**
	 * True means dismiss without reporting a selection. Only the complete button sets it to false,
	 * so closing the popup any other way reports nothing.
	 */
	private boolean isCancel = false;
	/**
	 * True once the deepest required level has loaded. It is cleared while a lower level reloads,
	 * so dismissing during that reload does not report the half-updated wheels.
	 */
	private boolean isCompleteOperation;

	private CityDTO mProvince;
	private CityDTO mCity;
	private CityDTO mCounty;
	private CityDTO mFilterCity;

	private List<CityDTO> mProvinceList;
	private List<CityDTO> mCityList;
	private List<CityDTO> mCountyList;
	private LocationListener mLocationListener;
	/**
	 * Compared with >=, so the level constants must stay in ascending order; for example
	 * ADDRESS_LEVEL_CITY (2) shows the province and city wheels and hides the county wheel.
	 */
	private final int mAddressLevel;

	private ApiAddress mApiAddress;
	private final Context mContext;
	private View mParentView;
	/**
	 * Restored when a cached list is reused, taken from the wheel positions when a selection is
	 * reported, and reset to 0 whenever a list is fetched or cleared.
	 */
	private int mLastProvinceIndex;
	private int mLastCityIndex;
	private int mLastCountyIndex;

	/**
	 * When false, getAllProvince is passed "1" instead of null.
	 */
	private boolean isShowGAT = true;

	/**
	 * 省+市+县级
	 * 
	 * @param mContext
	 * @param mParentView
	 * @param mApiAddress
	 */
	public LocationWindow(Context mContext, View mParentView, ApiAddressImpl mApiAddress) {
		// Defaults to the county level, so all three wheels are shown.
		this(mContext, mParentView, mApiAddress, ADDRESS_LEVEL_COUNTY);
	}

	public LocationWindow(Context mContext, View mParentView, ApiAddressImpl mApiAddress, int mAddressLevel) {
		super();
		this.mContext = mContext;
		this.mApiAddress = mApiAddress;
		this.mParentView = mParentView;
		this.mAddressLevel = mAddressLevel;
	}

	public void setLocationListener(LocationListener mLocationListener) {
		this.mLocationListener = mLocationListener;
	}

	public void showLocation() {
		if (isShowingLocationWindow) {
			return;
		}
		// Reset on every opening, so that only the complete button can turn a dismissal into a
		// reported selection.
		isCancel = true;
		isShowingLocationWindow = true;
		// The content view must exist before getProvince's chain sets adapters on the wheels.
		showLocationWindow();
		getProvince();
	}

	private void showLocationWindow() {
		// Built once and reused on later openings; the visibility of the wheels is fixed here
		// because mAddressLevel is final.
		if (contentView == null) {
			contentView = LayoutInflater.from(mContext).inflate(R.layout.popwindow_shop_address, null);
			wheel_province = (WheelView) contentView.findViewById(R.id.wheel_view_province);
			wheel_city = (WheelView) contentView.findViewById(R.id.wheel_view_city);
			wheel_county = (WheelView) contentView.findViewById(R.id.wheel_view_county);
			setWheelView(wheel_province);
			setWheelView(wheel_city);
			setWheelView(wheel_county);

			if (!needSelectCity()) {
				wheel_city.setVisibility(View.GONE);
			}

			if (!needSelectCounty()) {
				wheel_county.setVisibility(View.GONE);
			}
			contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isCancel = true;
					dismiss();

				}
			});
			contentView.findViewById(R.id.tv_complete).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isCancel = false;
					dismiss();
				}
			});
		}
	}

	private void dismiss() {
		if (mLocationPopupWindow != null && mLocationPopupWindow.isShowing()) {
			mLocationPopupWindow.dismiss();
		}
	}

	private void setWheelView(WheelView wheelView) {
		wheelView.setVisibleItems(5);
		wheelView.setWheelForeground(R.drawable.icon_tips_line);
		wheelView.setWheelBackground(R.drawable.white);
		wheelView.setDrawShadows(true);
		wheelView.setShadowColor(0xFFFFFFFF, 0x7FFFFFFF, 0x00FFFFFF);

		// An empty adapter lets the wheel draw before its data arrives.
		setEmptyViewAdapter(wheelView);

	}

	private void onCompleteOperation() {
		isCompleteOperation = true;
		showLocationPopWindow();
	}

	private void showLocationPopWindow() {
		// The popup is created on the first completed load, so it first appears only when every
		// required level has data.
		if (mLocationPopupWindow == null) {
			mLocationPopupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			mLocationPopupWindow.setFocusable(true);
			mLocationPopupWindow.setOutsideTouchable(false);
			mLocationPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mLocationPopupWindow.setAnimationStyle(R.style.pop_bottom_in_out);
			mLocationPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					LogUtil.d(TAG, "LocationPopupWindow onDismiss");
					setBackgroundAlpha(1f);
					isShowingLocationWindow = false;
					// Listeners are added each time the popup opens and removed here, so each
					// wheel holds them only once per opening.
					wheel_province.removeScrollingListener(wheelScrollListener);
					wheel_city.removeScrollingListener(wheelScrollListener);

					// The wheel positions are read before the change listeners are removed.
					if (!isCancel && isCompleteOperation) {
						int provinceItem = wheel_province.getCurrentItem();
						int cityItem = wheel_city.getCurrentItem();
						int countyItem = wheel_county.getCurrentItem();
						onSetShopLocation(provinceItem, cityItem, countyItem);
					}

					wheel_province.removeChangingListener(wheelChangedListener);
					wheel_city.removeChangingListener(wheelChangedListener);
				}
			});
		}

		// mContext must be an Activity. The popup is not shown over an activity that is finishing.
		if (((Activity) mContext).isFinishing()) {
			return;
		}

		// A later call while the popup is already showing, such as one after a wheel reload, only
		// refreshes it.
		if (!mLocationPopupWindow.isShowing()) {
			wheel_province.addScrollingListener(wheelScrollListener);
			wheel_city.addScrollingListener(wheelScrollListener);
			wheel_province.addChangingListener(wheelChangedListener);
			wheel_city.addChangingListener(wheelChangedListener);
			// Dims the activity window to half opacity; onDismiss restores it to 1.
			setBackgroundAlpha(0.5f);
			mLocationPopupWindow.showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
		} else {
			mLocationPopupWindow.update();
		}
	}

	private void setBackgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
		lp.alpha = bgAlpha;
		((Activity) mContext).getWindow().setAttributes(lp);
	}

	private void setEmptyViewAdapter(WheelView wheelView) {
		WheelViewAdapter viewAdapter = new WheelAdapter<CityDTO>(wheelView, mContext, R.layout.item_select_location, R.id.tv_text,
				new ArrayList<CityDTO>()) {
		};
		wheelView.setViewAdapter(viewAdapter);
	}

	private void updateProvince(List<CityDTO> list, int currentItem) {
		WheelViewAdapter viewAdapter = new WheelAdapter<CityDTO>(wheel_province, mContext, R.layout.item_select_location, R.id.tv_text, list);
		wheel_province.setViewAdapter(viewAdapter);
		wheel_province.setCurrentItem(currentItem);

		// With province level only, the chain stops here and the popup opens.
		if (needSelectCity()) {
			getCity(list.get(currentItem));
		} else {
			onCompleteOperation();
		}
	}

	private void updateCity(List<CityDTO> cityList, int currentItem) {
		if (!isShowingLocationWindow) {
			return;
		}
		// Filters in place, and because cityList is the cached mCityList, the filtered city stays
		// out until the list is fetched again.
		filterList(cityList, mFilterCity);
		WheelViewAdapter viewAdapter = new WheelAdapter<CityDTO>(wheel_city, mContext, R.layout.item_select_location, R.id.tv_text, cityList);
		wheel_city.setViewAdapter(viewAdapter);
		wheel_city.setCurrentItem(currentItem);

		if (needSelectCounty()) {
			// With no cities, the county list is emptied and updateCounty still runs, so the popup
			// opens with an empty county wheel.
			if (!cityList.isEmpty()) {
				getCounty(cityList.get(currentItem));
			} else {
				if (mCountyList == null) {
					mCountyList = Collections.emptyList();
				} else {
					mCountyList.clear();
				}
				mLastCountyIndex = 0;
				mCounty = null;
				updateCounty(mCountyList, 0);
			}
		} else {
			onCompleteOperation();
		}
	}

	/**
	 * Removes only the first entry equal to filterCity by CityDTO.equals; with a null filter the
	 * list is unchanged.
	 */
	private void filterList(List<CityDTO> cityList, CityDTO filterCity) {
		if (filterCity == null) {
			return;
		}
		Iterator<CityDTO> iterator = cityList.iterator();
		while (iterator.hasNext()) {
			CityDTO cityDto = iterator.next();
			if (cityDto.equals(filterCity)) {
				iterator.remove();
				return;
			}
		}
	}

	private void updateCounty(List<CityDTO> countyList, int currentItem) {
		if (!isShowingLocationWindow) {
			return;
		}
		WheelViewAdapter viewAdapter = new WheelAdapter<CityDTO>(wheel_county, mContext, R.layout.item_select_location, R.id.tv_text, countyList);
		wheel_county.setViewAdapter(viewAdapter);
		wheel_county.setCurrentItem(currentItem);

		onCompleteOperation();
	}

	/** 地址数据获取失败：窗口尚未弹出时清掉“正在显示”，以便再次打开；并通知监听者 */
	private void onLocationError(ResultBean resultBean) {
		// If the popup was never opened, clearing the flag allows showLocation to try again; an
		// open popup keeps its state.
		if (mLocationPopupWindow == null || !mLocationPopupWindow.isShowing()) {
			isShowingLocationWindow = false;
		}
		if (mLocationListener != null) {
			mLocationListener.onGetLocationError(resultBean.getMsg());
		}
	}

	public void getProvince() {
		if (null == mProvinceList) {
			mApiAddress.getAllProvince(isShowGAT ? null : "1", new SimpleResponseListener<List<CityDTO>>() {

				@Override
				public void onSuccess(List<CityDTO> list) {
					mProvinceList = list;
					// A freshly fetched list discards the previous province choice.
					mLastProvinceIndex = 0;
					mProvince = null;
					updateProvince(mProvinceList, 0);
				}

				@Override
				public void onError(ResultBean resultBean) {
					onLocationError(resultBean);
				}
			}, TAG);
		} else {
			// The cached provinces are reused, and the wheel goes back to the last reported index.
			updateProvince(mProvinceList, mLastProvinceIndex);
		}

	}

	private OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Changing the province only makes the choice incomplete when a city level follows it;
			// the new city load ends in onCompleteOperation, which sets the flag again.
			if (wheel == wheel_province && needSelectCity()) {
				isCompleteOperation = false;
			} else if (wheel == wheel_city && needSelectCounty()) {
				isCompleteOperation = false;
			}
		}

	};

	private OnWheelScrollListener wheelScrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// The range checks skip the reload when the list is missing or shorter than the wheel
			// position.
			int currentItem = wheel.getCurrentItem();
			if (wheel == wheel_province) {

				if (mProvinceList == null || currentItem < 0 || currentItem >= mProvinceList.size()) {
					return;
				}

				if (needSelectCity()) {
					getCity(mProvinceList.get(currentItem));
				}
			} else if (wheel == wheel_city) {
				if (mCityList == null || currentItem < 0 || currentItem >= mCityList.size()) {
					return;
				}

				if (!needSelectCounty()) {
					return;
				}
				getCounty(mCityList.get(currentItem));
			}
		}
	};

	private void getCity(CityDTO province) {
		if (!isShowingLocationWindow) {
			return;
		}

		// The cache is hit when the first city's father equals this province's areaID, which means
		// the list belongs to this province; reopening with the same province restores
		// mLastCityIndex without a request.
		if (!ListUtils.isEmpty(mCityList) && (province.areaID.equals(mCityList.get(0).father))) {
			updateCity(mCityList, mLastCityIndex);
			return;
		}
		// Both lower levels are emptied before the request, so a later getCounty cannot match
		// stale counties.
		clearCity();
		clearCounty();

		mApiAddress.getChildCity(province.areaID, new SimpleResponseListener<List<CityDTO>>() {

			@Override
			public void onSuccess(List<CityDTO> list) {
				mCityList = list;
				mLastCityIndex = 0;
				mCity = null;
				updateCity(mCityList, 0);
			}

			@Override
			public void onError(ResultBean resultBean) {
				onLocationError(resultBean);
			}
		}, TAG);
	}

	private boolean needSelectCity() {
		return mAddressLevel >= ADDRESS_LEVEL_CITY;
	}

	private boolean needSelectCounty() {
		return mAddressLevel >= ADDRESS_LEVEL_COUNTY;
	}

	private void getCounty(CityDTO city) {
		if (!isShowingLocationWindow) {
			return;
		}

		// Same cache test as getCity, one level down: the counties are reused when they belong to
		// this city.
		if (!ListUtils.isEmpty(mCountyList) && (city.areaID.equals(mCountyList.get(0).father))) {
			updateCounty(mCountyList, mLastCountyIndex);
			return;
		}
		clearCounty();

		mApiAddress.getChildCity(city.areaID, new SimpleResponseListener<List<CityDTO>>() {

			@Override
			public void onSuccess(List<CityDTO> list) {
				mCountyList = list;
				mLastCountyIndex = 0;
				mCounty = null;
				updateCounty(mCountyList, 0);
			}

			@Override
			public void onError(ResultBean resultBean) {
				onLocationError(resultBean);
			}
		}, TAG);
	}

	private void clearCity() {
		mLastCityIndex = 0;
		mCity = null;
		if (mCityList != null) {
			mCityList.clear();
		}
	}

	private void clearCounty() {
		mLastCountyIndex = 0;
		mCounty = null;
		if (mCountyList != null) {
			mCountyList.clear();
		}
	}

	/**
	 * A level whose list is empty keeps its current DTO, which the clear and fetch paths have
	 * already set to null.
	 */
	private void onSetShopLocation(int provinceItem, int cityItem, int countyItem) {
		if (!ListUtils.isEmpty(mProvinceList)) {
			mLastProvinceIndex = provinceItem;
			mProvince = mProvinceList.get(provinceItem);
		}

		if (!ListUtils.isEmpty(mCityList)) {
			mLastCityIndex = cityItem;
			mCity = mCityList.get(cityItem);
		}

		if (!ListUtils.isEmpty(mCountyList)) {
			mLastCountyIndex = countyItem;
			mCounty = mCountyList.get(countyItem);
		}

		String location = getLocationString(mProvince, mCity, mCounty);
		if (mLocationListener != null) {
			mLocationListener.onSelectedLocation(location, mProvince, mCity, mCounty);
		}
	}

	/**
	 * Joins the area names with no separator and skips null levels; with province "A", city "B"
	 * and a null area the result is "AB".
	 */
	public static String getLocationString(CityDTO province, CityDTO city, CityDTO area) {
		StringBuilder sb = new StringBuilder();
		if (province != null) {
			sb.append(province.area);
		}

		if (city != null) {
			sb.append(city.area);
		}

		if (area != null) {
			sb.append(area.area);
		}

		return sb.toString();
	}

	public boolean isShowGAT() {
		return isShowGAT;
	}

	public void setShowGAT(boolean isShowGAT) {
		this.isShowGAT = isShowGAT;
	}

	/**
	 * Emptying mCityList makes the next getCity miss its cache and fetch again, so the new filter
	 * is applied to a fresh list.
	 */
	public void setFilterCity(CityDTO filterCity) {
		this.mFilterCity = filterCity;
		clearCity();
	}

}
