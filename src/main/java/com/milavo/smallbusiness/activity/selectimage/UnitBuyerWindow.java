/*
 * Bottom popup with a wheel for picking a unit from a list loaded from the server. showUnit builds
 * the content view once, then either loads the list or reuses the cached one, and shows the popup
 * over a dimmed window. The chosen unit is reported to the BuyersListener from the close button
 * and from the dismiss listener, while the cancel button sets a flag that suppresses the report.
 * isShowingLocationWindow blocks further showUnit calls until dismissal or a failed load. The
 * context must be an Activity, because it is cast to reach its window.
 */
package com.milavo.smallbusiness.activity.selectimage;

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
import com.milavo.smallbusiness.api.ApiUserImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.dto.UserType;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * 报价单位选择
 *
 */
public class UnitBuyerWindow {

    private static final String TAG = UnitBuyerWindow.class.getSimpleName();
    private final Context mContext;
    private BuyersListener listener;

    private ApiUserImpl mApiUser;
    private WheelView wheel_unit;
    private List<UserType> unitList = new ArrayList<>();
    private PopupWindow mLocationPopupWindow;
    private View contentView;
    /**
     * The last reported unit. It is reset to null whenever a new list arrives, and it is passed on
     * unchanged when the list is empty.
     */
    private UserType mUnit;

    private String memberId;

    /**
     * The wheel position kept between openings, so that a cached list reopens at the last chosen
     * item.
     */
    private int mLastUnitIndex;
    private boolean isShowingLocationWindow = false;

    /**
     * Set by the cancel button just before it dismisses. onSetShopLocation consumes the flag, so
     * the dismiss listener reports nothing.
     */
    private boolean isCancelClick = false;

    /**
     * Slide to change the callback interface
     */
    private OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {

        public void onChanged(WheelView wheel, int oldValue, int newValue) {
        }
    };

    /**
     * Slide to change the callback interface
     */
    private OnWheelScrollListener wheelScrollListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            int current = wheel.getCurrentItem();
            if (wheel == wheel_unit) {
                if (unitList != null && current >= 0 && current < unitList.size()) {

                }
            }
        }
    };

    public UnitBuyerWindow(Context context, BuyersListener listener) {
        mContext = context;
        this.listener = listener;
        mApiUser = new ApiUserImpl();
    }


    public void showUnit() {
        if (!isShowingLocationWindow) {
            isShowingLocationWindow = true;
            showLocationWindow();
            getUnit();
        }
    }

    private void showLocationWindow() {
        if (contentView == null) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.popwindow_unit_list, null);
            wheel_unit = (WheelView) contentView.findViewById(R.id.wheel_view_unit);

            contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the current wheel item before dismissing. The dismiss listener then
                    // runs onSetShopLocation once more with the same item.
                    int unitItem = wheel_unit.getCurrentItem();
                    onSetShopLocation(unitItem);
                    if (mLocationPopupWindow != null && mLocationPopupWindow.isShowing()) {
                        mLocationPopupWindow.dismiss();
                    }
                }
            });


            contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mLocationPopupWindow != null && mLocationPopupWindow.isShowing()) {
                        isCancelClick = true;
                        mLocationPopupWindow.dismiss();
                    }
                }
            });

            setWheelView(wheel_unit);
        }
    }

    private void setWheelView(WheelView wheelView) {
        wheelView.setVisibleItems(5);
        wheelView.setWheelForeground(R.drawable.icon_tips_line);
        wheelView.setWheelBackground(R.drawable.white);
        wheelView.setDrawShadows(true);
        wheelView.setShadowColor(0xFFFFFFFF, 0x7fffffff, 0x00ffffff);
        // Starts with an empty adapter, which updateUnit replaces once the data is available.
        setViewAdapter(wheel_unit);
    }


    private void showUnitPopWindow() {
        if (mLocationPopupWindow == null) {
            mLocationPopupWindow = new PopupWindow(contentView,
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
            mLocationPopupWindow.setFocusable(true);
            mLocationPopupWindow.setOutsideTouchable(false);
            mLocationPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mLocationPopupWindow.setAnimationStyle(R.style.AnimBottom);
            mLocationPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissal cancels any unit request still tagged with this class name,
                    // restores full window opacity and lets showUnit run again.
                    mApiUser.cancelRequest(TAG);
                    setBackgroundAlpha(1
                    );
                    isShowingLocationWindow = false;
                    // The listeners added on each show are removed here, so repeated openings do
                    // not stack them.
                    wheel_unit.removeScrollingListener(wheelScrollListener);

                    int unitItem = wheel_unit.getCurrentItem();
                    // Every dismissal reaches this call, which reports the current item unless the
                    // cancel flag is set.
                    onSetShopLocation(unitItem);

                    wheel_unit.removeChangingListener(wheelChangedListener);

                }
            });
        }

        // Shows the popup only if it is not already visible and the Activity is not finishing. The
        // window is dimmed to half opacity and the popup is anchored at the bottom of the
        // listener's parent view.
        if (!mLocationPopupWindow.isShowing() && !((Activity) mContext).isFinishing()) {
            wheel_unit.addScrollingListener(wheelScrollListener);
            wheel_unit.addChangingListener(wheelChangedListener);
            setBackgroundAlpha(0.5f);
            mLocationPopupWindow.showAtLocation(listener.getParentView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha 透明度
     */
    private void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }


    private void setViewAdapter(final WheelView wheelView) {
        WheelViewAdapter viewAdapter = new WheelAdapter<UserType>(wheelView, mContext, R.layout.item_select_location, R.id.tv_text, new ArrayList<UserType>());
        wheelView.setViewAdapter(viewAdapter);
    }

    private void updateUnit(List<UserType> list, int currentItem) {
        WheelViewAdapter viewAdapter = new WheelAdapter<UserType>(wheel_unit, mContext, R.layout.item_select_location, R.id.tv_text, list);
        wheel_unit.setViewAdapter(viewAdapter);
        wheel_unit.setCurrentItem(currentItem);

        showUnitPopWindow();
    }


    //获取单位
    public void getUnit() {
        // An empty cache triggers a server load. Otherwise the cached list reopens at the
        // remembered index.
        if (ListUtils.isEmpty(unitList)) {
            getUnitData();
        } else {
            updateUnit(unitList, mLastUnitIndex);
        }
    }

    //设置选中的单位

    public void onSetShopLocation(int unitItem) {
        // When the cancel flag is set, the call only clears it and the listener is not notified.
        if (isCancelClick) {
            isCancelClick = false;
        } else {
            if (!ListUtils.isEmpty(unitList)) {
                mLastUnitIndex = unitItem;
                mUnit = unitList.get(unitItem);
            }
            // Reported even when the list is empty. In that case the listener gets the previous
            // unit, which may be null.
            listener.onSelectedUnit(mUnit);
        }
    }


    public void getUnitData() {
        ResponseListener<List<UserType>> listener = new SimpleResponseListener<List<UserType>>() {
            public void onSuccess(List<UserType> data) {
                // A fresh list replaces the cache and resets the remembered index and unit, so the
                // wheel opens at item 0.
                unitList = data;
                mLastUnitIndex = 0;
                mUnit = null;

                updateUnit(unitList, 0);
            }

            @Override
            public void onError(ResultBean msg) {
                // No popup is shown on failure, so the flag is cleared to let a later showUnit
                // call retry the load.
                isShowingLocationWindow = false;

            }
        };

        sendUnitListRequest(listener);
    }


    private void sendUnitListRequest(ResponseListener<List<UserType>> listener) {
        // Tagged with TAG so that the dismiss listener can cancel it through cancelRequest.
        mApiUser.getNsyUserType(listener, TAG);
    }

}
