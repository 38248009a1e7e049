/*
 * Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent (page and event statistics, an outside
 * service): every call is accepted and changes nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onEvent(Context context, String eventId) {
	}
}
