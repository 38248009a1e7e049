/*
 * Shows a bottom dialog with a day wheel of DAY_COUNT dates and an hour wheel, reusing the
 * popwindow_time layout with its year and month wheels hidden. initDays fixes the first bookable
 * hour and the dates once when the dialog is built; updateTimes rebuilds the hour list whenever
 * the day wheel moves, keeping the chosen hour when it still exists. mDates and mTimes hold the
 * values the wheels show by index, and onSelected reads them to call the listener.
 */
package com.milavo.smallbusiness.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.WheelAdapter;
import com.milavo.smallbusiness.userInterface.OnWheelItemSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * 同城发货的装车时间选择：日期（今天起三天）和整点时间两个滚轮，今天只能选之后的整点。
 * 点完成后回调 onWheelItemSelected(TYPE_LOADING_TIME, 小时, "yyyy-MM-dd HH:00")
 */
public class SameCityLoadingTimeDialogFragment extends DialogFragment {

	/** 回调的类型：装车时间 */
	public static final int TYPE_LOADING_TIME = 4;
	/**
	 * Number of dates offered, counted from the first day that still has a bookable hour.
	 */
	private static final int DAY_COUNT = 3;

	private OnWheelItemSelectedListener mListener;
	private WheelView wheel_day;
	private WheelView wheel_time;
	private List<String> mDates = new ArrayList<String>(); // yyyy-MM-dd
	private List<String> mTimes = new ArrayList<String>(); // HH:00
	/**
	 * Only the first day uses it; later days always start at hour 0.
	 */
	private int mFirstHour; // 第一天可选的第一个整点

	/**
	 * Fragments are recreated through the no-argument constructor; an instance built this way has
	 * no listener until setOnLoadingTimeSelectedListener is called, and onSelected then only
	 * dismisses.
	 */
	public SameCityLoadingTimeDialogFragment() {
	}

	public SameCityLoadingTimeDialogFragment(OnWheelItemSelectedListener listener) {
		mListener = listener;
	}

	public void setOnLoadingTimeSelectedListener(OnWheelItemSelectedListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.app_dialog);
		dialog.setContentView(R.layout.popwindow_time);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.pop_bottom_in_out);

		dialog.findViewById(R.id.wheel_view_year).setVisibility(View.GONE);
		dialog.findViewById(R.id.wheel_view_month).setVisibility(View.GONE);
		wheel_day = (WheelView) dialog.findViewById(R.id.wheel_view_day);
		wheel_time = (WheelView) dialog.findViewById(R.id.wheel_view_time);
		wheel_day.setVisibleItems(5);
		wheel_time.setVisibleItems(5);

		dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		dialog.findViewById(R.id.tv_complete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSelected();
			}
		});
		initDays();
		return dialog;
	}

	/**
	 * E.g. at 22:30 mFirstHour is 23 and today offers only 23:00; at 23:10 it would be 24, so the
	 * dates start tomorrow and every hour from 0 is offered.
	 */
	private void initDays() {
		Calendar calendar = Calendar.getInstance();
		mFirstHour = calendar.get(Calendar.HOUR_OF_DAY) + 1;
		if (mFirstHour > 23) { // 今天已没有可选的整点，从明天开始
			calendar.add(Calendar.DATE, 1);
			mFirstHour = 0;
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		SimpleDateFormat dayFormat = new SimpleDateFormat("M月d日", Locale.CHINA);
		List<String> days = new ArrayList<String>();
		mDates.clear();
		// Fills both lists in step: mDates keeps the yyyy-MM-dd value sent back, days the shorter
		// text shown, both at the wheel's index.
		for (int i = 0; i < DAY_COUNT; i++) {
			mDates.add(dateFormat.format(calendar.getTime()));
			days.add(dayFormat.format(calendar.getTime()));
			calendar.add(Calendar.DATE, 1);
		}
		wheel_day.setViewAdapter(new WheelAdapter<String>(wheel_day, getActivity(), R.layout.item_select_location, R.id.tv_text, days));
		// Any day change rebuilds the hours, since only the first day is cut short.
		wheel_day.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateTimes();
			}
		});
		updateTimes();
	}

	private void updateTimes() {
		int first = wheel_day.getCurrentItem() == 0 ? mFirstHour : 0;
		int current = wheel_time.getCurrentItem();
		// The hour shown before the rebuild; on the first call mTimes is empty, so it is null,
		// indexOf gives -1 and the first hour is chosen.
		String oldTime = current >= 0 && current < mTimes.size() ? mTimes.get(current) : null;
		mTimes.clear();
		for (int hour = first; hour < 24; hour++) {
			mTimes.add(String.format(Locale.CHINA, "%02d:00", hour));
		}
		wheel_time.setViewAdapter(new WheelAdapter<String>(wheel_time, getActivity(), R.layout.item_select_location, R.id.tv_text, mTimes));
		// E.g. 09:00 picked on the second day, then back to the first day with mFirstHour 15:
		// 09:00 no longer exists there, so 15:00 is picked.
		int index = mTimes.indexOf(oldTime);
		wheel_time.setCurrentItem(index < 0 ? 0 : index);
	}

	private void onSelected() {
		String time = mTimes.get(wheel_time.getCurrentItem());
		String display = mDates.get(wheel_day.getCurrentItem()) + " " + time;
		if (mListener != null) {
			// The value is the hour read from the first two characters of HH:00, e.g. 07:00 gives
			// 7; display joins the yyyy-MM-dd date and the time with one space.
			mListener.onWheelItemSelected(TYPE_LOADING_TIME, Integer.parseInt(time.substring(0, 2)), display);
		}
		dismiss();
	}
}
