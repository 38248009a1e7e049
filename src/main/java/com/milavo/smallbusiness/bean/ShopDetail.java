/*
 * A shop profile that can only be read apart from its follow flag: contact details, main product,
 * business model text, province, city and county, market, address, description and a list of
 * business scope strings, all Serializable. The follow flag isFocus is a public String field with
 * no accessor, so callers read and write it directly, and it holds its 0 or 1 as text, unlike the
 * int used in Merchant.
 */
package com.milavo.smallbusiness.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商铺详情
 */
public class ShopDetail implements Serializable {
	private String businessId;
	private String shopsName;
	private String mobile;
	/** 主营产品 */
	private String mainProduct;
	/** 经营模式 */
	private String businessModelStr;
	private String provinceName;
	private String cityName;
	private String countyName;
	/** 所在市场 */
	private String marketName;
	private String address;
	/** 商铺介绍 */
	private String shopsDesc;
	/** 经营范围 */
	private List<String> businessScope;
	/** 是否已关注 0 否 1 是 */
	public String isFocus;

	public String getBusinessId() {
		return businessId;
	}

	public String getShopsName() {
		return shopsName;
	}

	public String getMobile() {
		return mobile;
	}

	public String getMainProduct() {
		return mainProduct;
	}

	public String getBusinessModelStr() {
		return businessModelStr;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCountyName() {
		return countyName;
	}

	public String getMarketName() {
		return marketName;
	}

	public String getAddress() {
		return address;
	}

	public String getShopsDesc() {
		return shopsDesc;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show up in this object.
	 */
	public List<String> getBusinessScope() {
		return businessScope;
	}
}
