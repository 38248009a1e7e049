/*
 * Carries a single market name, exposed through a read-only getter.
 */
package com.milavo.smallbusiness.dto;

/**
 * 用户关注的市场
 */
public class Market {
	private String marketName;

	public String getMarketName() {
		return marketName;
	}
}
