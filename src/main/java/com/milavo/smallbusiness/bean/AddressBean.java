/*
 * Shipping address sent with an order as jsonAddress; all six values are set once in the
 * constructor, and the class has no getters or setters.
 */
package com.milavo.smallbusiness.bean;

/**
 * 下单时提交的收货地址 jsonAddress
 */
public class AddressBean {
	/** 详细地址 */
	private String detail;
	/** 省 */
	private String district1Name;
	/** 市 */
	private String district2Name;
	/** 区 */
	private String district3Name;
	/** 收货人 */
	private String linkman;
	/** 联系方式 */
	private String mobile;

	/**
	 * Argument order is detail, then province, city and district names, then contact name and
	 * phone; swapping two of these strings still compiles.
	 */
	public AddressBean(String detail, String district1Name, String district2Name, String district3Name, String linkman,
			String mobile) {
		this.detail = detail;
		this.district1Name = district1Name;
		this.district2Name = district2Name;
		this.district3Name = district3Name;
		this.linkman = linkman;
		this.mobile = mobile;
	}
}
