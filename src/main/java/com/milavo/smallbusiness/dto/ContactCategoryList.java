/*
 * One business-scope category name; ContactProductShopInfo keeps a list of these.
 */
package com.milavo.smallbusiness.dto;

/**
 * 商铺经营范围(分类)
 */
public class ContactCategoryList {
	private String cateName;

	public String getCateName() {
		return cateName;
	}
}
