/*
 * Callback handed the raw Android MotionEvent for each reported touch.
 */
package com.milavo.banner;

import android.view.MotionEvent;

/**
 * 触摸监听器
 */
public interface AbOnTouchListener {
	public void onTouch(MotionEvent event);
}
