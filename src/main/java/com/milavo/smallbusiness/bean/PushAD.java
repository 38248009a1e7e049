/*
 * A banner ad: image address, replacement image and caption, plus the data for where a tap leads,
 * namely a jump type code, a url and shop, product and market ids, and a search sign. The jump
 * type is held as a String, so it has to be compared as text, for example against "2" rather than
 * 2. Every field can only be read.
 */
package com.milavo.smallbusiness.bean;

/**
 * 广告(轮播图)
 */
public class PushAD {
	private String adName;
	/** 图片地址 */
	private String adUrl;
	/** 替换图片 */
	private String replaceImg;
	/** 广告语 */
	private String adWord;
	/** 跳转类型 2 商铺, 3 网页, 5 搜索 */
	private String jumpType;
	private String jumpUrl;
	private String businessId;
	private String productId;
	private String marketId;
	/** 搜索的商品标记 */
	private String productSign;

	public String getAdName() {
		return adName;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public String getReplaceImg() {
		return replaceImg;
	}

	public String getAdWord() {
		return adWord;
	}

	public String getJumpType() {
		return jumpType;
	}

	public String getJumpUrl() {
		return jumpUrl;
	}

	public String getBusinessId() {
		return businessId;
	}

	public String getProductId() {
		return productId;
	}

	public String getMarketId() {
		return marketId;
	}

	public String getProductSign() {
		return productSign;
	}
}
