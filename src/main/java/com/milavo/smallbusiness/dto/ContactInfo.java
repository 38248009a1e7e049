/*
 * A seller the user has traded with: shop id and name, the person's name, phone and market, all
 * exposed only through getters.
 */
package com.milavo.smallbusiness.dto;

/**
 * 联系人(交易过的卖家)
 */
public class ContactInfo {
	private String businessId;
	private String shopsName;
	private String realName;
	private String mobile;
	private String marketName;

	public String getBusinessId() {
		return businessId;
	}

	public String getShopsName() {
		return shopsName;
	}

	public String getRealName() {
		return realName;
	}

	public String getMobile() {
		return mobile;
	}

	public String getMarketName() {
		return marketName;
	}
}
