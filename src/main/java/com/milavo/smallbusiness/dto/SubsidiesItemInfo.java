/*
 * Describes one product in a subsidy order: name, image, unit, quantity, unit price, subtotal and
 * a subsidy flag that is "1" when the product is subsidized. All fields are read-only and the
 * class is Serializable.
 */
package com.milavo.smallbusiness.dto;

import java.io.Serializable;

/**
 * 补贴订单中的商品
 */
public class SubsidiesItemInfo implements Serializable {
	private String productName;
	private String imageUrl;
	private String unitName;
	/** 采购量 */
	private double purQuantity;
	/** 单价 */
	private double price;
	/** 小计 */
	private double needToPayAmount;
	/** 是否有补贴 1 有 */
	private String hasBuySub;

	public String getProductName() {
		return productName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getUnitName() {
		return unitName;
	}

	public double getPurQuantity() {
		return purQuantity;
	}

	public double getPrice() {
		return price;
	}

	public double getNeedToPayAmount() {
		return needToPayAmount;
	}

	public String getHasBuySub() {
		return hasBuySub;
	}
}
