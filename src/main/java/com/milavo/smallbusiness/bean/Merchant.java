/*
 * A shop listing with its id, name, market, phone, main product, product count and follow flag;
 * only the follow flag can change after creation.
 */
package com.milavo.smallbusiness.bean;

/**
 * 农批商(商铺)
 */
public class Merchant {
	private String businessId;
	private String shopsName;
	private String marketId;
	private String mobile;
	/** 主营产品 */
	private String mainProduct;
	/** 商品数量 */
	private int productCount;
	/** 是否已关注 0 否 1 是 */
	private int isFocus;

	public String getBusinessId() {
		return businessId;
	}

	public String getShopsName() {
		return shopsName;
	}

	public String getMarketId() {
		return marketId;
	}

	public String getMobile() {
		return mobile;
	}

	public String getMainProduct() {
		return mainProduct;
	}

	public int getProductCount() {
		return productCount;
	}

	public int getIsFocus() {
		return isFocus;
	}

	/**
	 * The only setter, so the follow flag can be updated on an object that is already built.
	 */
	public void setIsFocus(int isFocus) {
		this.isFocus = isFocus;
	}
}
