/*
 * Forwards debug, warning and error messages unchanged to android.util.Log.
 */
package com.milavo.smallbusiness.util;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
