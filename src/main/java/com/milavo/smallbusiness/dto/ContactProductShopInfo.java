/*
 * A contact's shop profile that can only be read. Unlike ShopDetail, its business scope is a list
 * of ContactCategoryList objects whose names must be read one by one, and its location is a single
 * area string rather than separate province, city and county.
 */
package com.milavo.smallbusiness.dto;

import java.util.List;

/**
 * 联系人的商铺详情
 */
public class ContactProductShopInfo {
	private String shopsName;
	private String realName;
	/** 经营模式 */
	private String businessModel;
	/** 所在地区 */
	private String area;
	private String address;
	/** 主营产品 */
	private String mainProduct;
	/** 商铺介绍 */
	private String shopsDesc;
	/** 经营范围 */
	private List<ContactCategoryList> categoryList;

	public String getShopsName() {
		return shopsName;
	}

	public String getRealName() {
		return realName;
	}

	public String getBusinessModel() {
		return businessModel;
	}

	public String getArea() {
		return area;
	}

	public String getAddress() {
		return address;
	}

	public String getMainProduct() {
		return mainProduct;
	}

	public String getShopsDesc() {
		return shopsDesc;
	}

	public List<ContactCategoryList> getCategoryList() {
		return categoryList;
	}
}
