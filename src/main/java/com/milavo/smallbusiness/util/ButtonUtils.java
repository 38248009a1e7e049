/*
 * Flags a second click on the same button id within 1000 ms, keeping the last id and time in
 * static fields shared by every caller.
 */
package com.milavo.smallbusiness.util;

/**
 * 防止按钮连续点击
 */
public class ButtonUtils {

	private static final long DIFF = 1000;
	private static long lastClickTime;
	private static int lastButtonId = -1;

	/**
	 * 同一按钮 1 秒内的再次点击视为重复点击
	 */
	public static boolean isFastDoubleClick(int buttonId) {
		long time = System.currentTimeMillis();
		boolean fast = lastButtonId == buttonId && time - lastClickTime < DIFF;
		lastButtonId = buttonId;
		// Updated even when a click is rejected, so steady rapid tapping keeps restarting the
		// one-second window.
		lastClickTime = time;
		return fast;
	}
}
