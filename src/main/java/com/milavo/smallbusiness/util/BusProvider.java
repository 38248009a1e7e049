/*
 * Hands out one shared Otto Bus for the whole app; Otto's no-argument constructor requires
 * register, unregister and post on the main thread.
 */
package com.milavo.smallbusiness.util;

import com.squareup.otto.Bus;

/**
 * 全局唯一的 Otto 事件总线
 */
public class BusProvider {

	private static final Bus BUS = new Bus();

	private BusProvider() {
	}

	public static Bus getInstance() {
		return BUS;
	}
}
