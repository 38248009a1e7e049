/*
 * Shows toasts at the default position, centred, or with a custom layout. The int overloads
 * resolve a string resource and hand it to the String forms. createCustomLayout only builds a
 * toast; show cancels the previous one and displays the new one, and the caller stores its return
 * value to pass as last next time, so messages replace each other instead of queueing.
 */
package com.milavo.smallbusiness.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.milavo.smallbusiness.R;

/**
 * Toast 提示
 */
public class ToastUtil {

	public static void showShortToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showShortToast(Context context, int resId) {
		showShortToast(context, context.getString(resId));
	}

	public static void showLongToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void showLongToast(Context context, int resId) {
		showLongToast(context, context.getString(resId));
	}

	public static void showCenterShortToast(Context context, String msg) {
		showCenter(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showCenterShortToast(Context context, int resId) {
		showCenterShortToast(context, context.getString(resId));
	}

	public static void showCenterLongToast(Context context, String msg) {
		showCenter(context, msg, Toast.LENGTH_LONG);
	}

	public static void showCenterLongToast(Context context, int resId) {
		showCenterLongToast(context, context.getString(resId));
	}

	private static void showCenter(Context context, String msg, int duration) {
		Toast toast = Toast.makeText(context, msg, duration);
		// Offsets of 0, 0 put the toast at the exact centre.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/** 自定义布局的 Toast */
	public static Toast createCustomLayout(Context context, String msg) {
		// Inflated with no parent, since a toast's view has none; the layout must contain a
		// TextView with id toast_msg.
		View view = LayoutInflater.from(context).inflate(R.layout.toast_custom, null);
		((TextView) view.findViewById(R.id.toast_msg)).setText(msg);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		return toast;
	}

	/** 取消上一个 Toast 再显示新的 */
	public static Toast show(Toast last, Toast toast) {
		// A null last, as on the first call, just shows the new toast.
		if (last != null) {
			last.cancel();
		}
		toast.show();
		return toast;
	}
}
