/*
 * A product under a followed category: display price and stock strings, activity and platform
 * flags as text, start and update times, and the owning shop's id, name and phone. Every field has
 * a getter except formattedStock, which is a public field that callers read directly.
 */
package com.milavo.smallbusiness.dto;

/**
 * 关注品类下的商品
 */
public class InterestInfo {
	private String productId;
	private String productName;
	private String imageUrl;
	private String unitName;
	/** 显示的价格 (面议) */
	private String formattedPrice;
	/** 显示的库存 */
	public String formattedStock;
	/** 是否有活动 1 有 */
	private String hasActivity;
	/** 1 平台配送 */
	private String platform;
	private String startTime;
	private String updateTime;
	private String businessId;
	private String shopsName;
	private String mobile;

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getUnitName() {
		return unitName;
	}

	public String getFormattedPrice() {
		return formattedPrice;
	}

	public String getHasActivity() {
		return hasActivity;
	}

	public String getPlatform() {
		return platform;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getBusinessId() {
		return businessId;
	}

	public String getShopsName() {
		return shopsName;
	}

	public String getMobile() {
		return mobile;
	}
}
