/*
 * Converts dp to pixels and reads screen size and on-screen view positions, all in pixels.
 */
package com.milavo.smallbusiness.util;

import android.content.Context;
import android.view.View;

public class ScreenUtils {

	public static int dpToPxInt(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 控件底边在屏幕上的纵坐标
	 */
	public static int getScreenViewBottomHeight(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return location[1] + view.getHeight();
	}
}
