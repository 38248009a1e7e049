/*
 * Callback for scroll position, scroll stop, and scrolling toward left or right.
 */
package com.milavo.banner;

/**
 * 滚动监听器.
 */
public interface AbOnScrollListener {

	/**
	 * 滚动
	 * @param position
	 */
	public void onScroll(int position);
	
	/**
	 * 停止滚动
	 */
	public void onScrollStoped();
	
	public void onScrollToLeft();
	
	public void onScrollToRight();
	
}
