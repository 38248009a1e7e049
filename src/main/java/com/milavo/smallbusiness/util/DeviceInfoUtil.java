/*
 * Reads the platform status bar height dimension by name from system resources.
 */
package com.milavo.smallbusiness.util;

import android.content.Context;

public class DeviceInfoUtil {

	/**
	 * 状态栏高度（像素）
	 */
	public static int getStatusBarHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when no such resource exists, which gives a height of 0.
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}
}
