/*
 * Shows a bottom popup of wheel pickers for month, day and a time-type entry, and on confirmation
 * reports the chosen date as a Calendar together with the chosen SelectTypeEntity. A year wheel is
 * also built but hidden. The constructor builds and fills every wheel once. show() creates a
 * single PopupWindow on first use and reuses it, dims the activity, and resets isCancel, so the
 * dismiss listener calls onSelectTime only after the complete button. Changes to month or year run
 * updateDays, which rebuilds the day adapter for that month's length and clamps the selected day.
 */
package com.milavo.smallbusiness.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.WheelAdapter;
import com.milavo.smallbusiness.bean.SelectTypeEntity;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.LogUtil;

import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class SelectTimeWindow {

    private static final String TAG = SelectTimeWindow.class.getSimpleName();
    private Context mContext;
    private View mParentView;
    private PopupWindow mPopupWindow;
    private View contentView;

    private WheelView year;
    private WheelView month;
    private WheelView day;
    private WheelView time;

    private List<SelectTypeEntity> timeTypeDatas;
    /**
     * Set to true each time the popup is shown, and only the complete button clears it, so any
     * other way of closing reports nothing.
     */
    private boolean isCancel = false;

    private onSelectTimeListener mSelectTypeListener;

    public SelectTimeWindow(Context context, View parentView) {
        this.mContext = context;
        this.mParentView = parentView;
        initContentView();
    }

    private void initContentView() {
        // 加载弹出框的布局
        contentView = LayoutInflater.from(mContext).inflate(
                R.layout.popwindow_time, null);
        year = (WheelView) contentView.findViewById(R.id.wheel_view_year);
        // The year wheel is hidden but still configured, because updateDays and onSelectTime read
        // its index as an offset from the current year.
        year.setVisibility(View.GONE);
        month = (WheelView) contentView.findViewById(R.id.wheel_view_month);
        day = (WheelView) contentView.findViewById(R.id.wheel_view_day);
        time = (WheelView) contentView.findViewById(R.id.wheel_view_time);
        setWheelView(year);
        setWheelView(month);
        setWheelView(day);
        setWheelView(time);

        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isCancel = true;
                dismiss();
            }
        });

        contentView.findViewById(R.id.tv_complete).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isCancel = false;
                dismiss();
            }
        });

        Calendar calendar = Calendar.getInstance();
        // One listener is shared by the year and month wheels, so a change to either recomputes
        // the number of days.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(year, month, day);
            }
        };

        int curYear = calendar.get(Calendar.YEAR);
        String formatYear = mContext.getString(R.string.format_year);
        // Year wheel index i shows curYear + i, giving 11 entries, and index 0 is the current
        // year.
        MyNumericAdapter yearNumericAdapter = new MyNumericAdapter(year, mContext, curYear, curYear + 10, formatYear);
        year.setViewAdapter(yearNumericAdapter);
        year.setCurrentItem(curYear);
        year.addChangingListener(listener);

        int curMonth = calendar.get(Calendar.MONTH);
        String formatMonth = mContext.getString(R.string.format_month);
        // Month values 1 to 12 sit at indexes 0 to 11, matching the zero-based Calendar.MONTH, so
        // curMonth works directly as an index; Calendar.MONTH 2 is shown as 3.
        MyNumericAdapter monthNumericAdapter = new MyNumericAdapter(month, mContext, 1, 12, formatMonth);
        month.setViewAdapter(monthNumericAdapter);
        month.setCurrentItem(curMonth);
        month.addChangingListener(listener);

        // Runs after the month index is set, so the day wheel gets this month's length before
        // today's day is selected.
        updateDays(year, month, day);

        // The day wheel index is the day of the month minus one.
        day.setCurrentItem(calendar.get(Calendar.DATE) - 1);

        // The same list backs the time wheel's adapter and the lookup in onSelectTime, so a wheel
        // index maps directly to an entry.
        timeTypeDatas = SelectTypeData.getDateTypeDatas();
        time.setViewAdapter(new WheelAdapter<SelectTypeEntity>(time, mContext, R.layout.item_select_location, R.id.tv_text, timeTypeDatas));
    }

    /**
     * Updates day wheel. Sets max days according to selected month and year
     */
    void updateDays(WheelView year, WheelView month, WheelView day) {
        // Starts from today, then applies the year offset and the month index read from the
        // wheels.
        Calendar calendar = Calendar.getInstance();
        // The day is set to 1 first so the lenient Calendar cannot roll over: on the 31st, picking
        // a 30-day month would otherwise resolve to the following month and report that month's
        // length.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        String formatDay = mContext.getString(R.string.format_day);
        MyNumericAdapter dayNumericAdapter = new MyNumericAdapter(day, mContext, 1, maxDays, formatDay);
        // A new adapter replaces the old one on each call, because the item count depends on
        // maxDays.
        day.setViewAdapter(dayNumericAdapter);
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
    }

    /**
     * Shared styling: five visible rows, a line drawable as foreground, a white background, and
     * white shadows fading from opaque to transparent.
     */
    private void setWheelView(WheelView wheelView) {
        wheelView.setVisibleItems(5);
        wheelView.setWheelForeground(R.drawable.icon_tips_line);
        wheelView.setWheelBackground(R.drawable.white);
        wheelView.setDrawShadows(true);
        wheelView.setShadowColor(Color.WHITE, 0x7FFFFFFF, 0x00FFFFFF);
    }

    /**
     * Does nothing if the popup was never created or is already hidden; the result itself is
     * handled in the dismiss listener.
     */
    private void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public void setSelectTimeListener(onSelectTimeListener mSelectTypeListener) {
        this.mSelectTypeListener = mSelectTypeListener;
    }

    /**
     * The popup is built on the first call and then reused, so its dismiss listener is registered
     * only once.
     */
    public void show() {
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

            mPopupWindow.setAnimationStyle(R.style.pop_bottom_in_out);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                // 在dismiss中恢复透明度
                public void onDismiss() {
                    setBackgroundAlpha(1f);
                    // Reports only when the complete button has cleared isCancel.
                    if (!isCancel) {
                        onSelectTime();
                    }
                }
            });
        }

        // Calling show while the popup is already visible does nothing.
        if (!mPopupWindow.isShowing()) {
            // Resetting here means that closing the focusable popup by the back key, or any path
            // other than complete, is treated as a cancel.
            isCancel = true;
            // Dims the activity to half opacity while the popup is up, and the dismiss listener
            // restores it.
            setBackgroundAlpha(0.5f);
            mPopupWindow.showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Applies the wheel indexes on top of the current Calendar, so hour, minute and smaller fields
     * keep the moment of confirmation; day index i becomes day i + 1.
     */
    private void onSelectTime() {
        Calendar calendar = Calendar.getInstance();

        int currentItem = year.getCurrentItem();
        LogUtil.d(TAG, "year.getCurrentItem() = " + currentItem);
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());

        currentItem = month.getCurrentItem();
        LogUtil.d(TAG, "month.getCurrentItem() = " + month.getCurrentItem());
        calendar.set(Calendar.MONTH, currentItem);

        currentItem = day.getCurrentItem();
        LogUtil.d(TAG, "day.getCurrentItem() = " + currentItem);
        calendar.set(Calendar.DATE, day.getCurrentItem() + 1);

        // Indexes the same list that the time wheel's adapter was built from.
        SelectTypeEntity selectTypeEntity = timeTypeDatas.get(time.getCurrentItem());

        if (mSelectTypeListener != null) {
            mSelectTypeListener.onSelectTime(calendar, selectTypeEntity);
        }
    }

    /**
     * mContext must be an Activity, since any other Context fails this cast.
     */
    private void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    /**
     * Numeric Wheel adapter.
     */
    private class MyNumericAdapter extends AbstractWheelTextAdapter {
        // Values
        private int minValue;
        private int maxValue;
        private String format;
        /**
         * Index of the item most recently passed to getItem, compared against the wheel's
         * selection in configureTextView.
         */
        private int currentIndex;
        private WheelView mWheelView;
        private int normalColor;
        private int specialColor;
        // Default values
        public static final int DEFAULT_MAX_VALUE = 9;
        private static final int DEFAULT_MIN_VALUE = 0;

        /**
         * Constructor
         *
         * @param mWheelView the wheel showing this adapter
         * @param context    the current context
         * @param minValue   the wheel min value
         * @param maxValue   the wheel max value
         */
        public MyNumericAdapter(WheelView mWheelView, Context context, int minValue, int maxValue) {
            this(mWheelView, context, minValue, maxValue, null);
        }

        /**
         * Constructor
         *
         * @param mWheelView the wheel showing this adapter
         * @param context    the current context
         * @param minValue   the wheel min value
         * @param maxValue   the wheel max value
         * @param format     the format string
         */
        public MyNumericAdapter(WheelView mWheelView, Context context, int minValue, int maxValue, String format) {
            // Every item uses the same row layout and text view id as the time wheel's adapter.
            super(context, R.layout.item_select_location, R.id.tv_text);
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.format = format;
            this.mWheelView = mWheelView;
            init();
        }

        private void init() {
            // Colors are resolved once per adapter: specialColor marks the selected row and
            // normalColor marks the rest.
            normalColor = AppUtils.getColor(R.color.black_second_text);
            specialColor = AppUtils.getColor(R.color.color_ff6c00);

        }

        @Override
        protected void configureTextView(TextView view) {
            // Highlights the row whose recorded index equals the wheel's current item.
            if (mWheelView.getCurrentItem() == currentIndex) {
                view.setTextColor(specialColor);
            } else {
                view.setTextColor(normalColor);
            }
        }

        @Override
        public CharSequence getItemText(int index) {
            // Indexes out of range give null; for the day adapter with minValue 1, index 0 gives
            // 1, run through format when one is set.
            if (index >= 0 && index < getItemsCount()) {
                int value = minValue + index;
                return format != null ? String.format(format, value) : Integer.toString(value);
            }
            return null;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            // Recorded before super.getItem, so that configureTextView, if it runs while this item
            // is built, knows which index it is styling.
            this.currentIndex = index;
            return super.getItem(index, convertView, parent);
        }

        @Override
        public int getItemsCount() {
            // The range is inclusive: 1 to 12 gives 12 items, and curYear to curYear + 10 gives
            // 11.
            return maxValue - minValue + 1;
        }
    }

    /**
     * Receives the confirmed date and the time-type entry after the popup is closed with the
     * complete button.
     */
    public interface onSelectTimeListener {
        void onSelectTime(Calendar calendar, SelectTypeEntity selectTypeEntity);
    }
}
