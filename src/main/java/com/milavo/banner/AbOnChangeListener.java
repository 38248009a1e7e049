/*
 * Callback receiving the position index whenever a page change is reported.
 */
package com.milavo.banner;

/**
 * 翻页监听
 */
public interface AbOnChangeListener {
	public void onChange(int position);
}
