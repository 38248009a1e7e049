/*
 * Callback receiving the position of a clicked child item.
 */
package com.milavo.banner;

/**
 * 子项单击监听器.
 */
public interface AbOnItemClickListener {
	public void onClick(int position);
}
