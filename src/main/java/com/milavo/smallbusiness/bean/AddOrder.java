/*
 * Holds order data received as dataH5: the amount due and a list of product lines. Neither class
 * has setters or a public constructor, so the private fields are set only by code that writes them
 * directly.
 */
package com.milavo.smallbusiness.bean;

import java.util.List;

/**
 * 商城(H5)传入的下单数据 dataH5
 */
public class AddOrder {

	/** 应付金额 */
	private double payAmount;
	/** 商品明细 */
	private List<JProductDetailsBean> jProductDetails;

	/**
	 * payAmount is a double while the per-line amounts in JProductDetailsBean are strings, so
	 * comparing them needs parsing first.
	 */
	public double getPayAmount() {
		return payAmount;
	}

	public List<JProductDetailsBean> getJProductDetails() {
		return jProductDetails;
	}

	/**
	 * One product line, with quantity, price and subtotal kept as text exactly as received.
	 */
	public static class JProductDetailsBean {
		private String productId;
		private String productName;
		private String imgUrl;
		private String unitName;
		/** 采购量 */
		private String purQuantity;
		/** 单价 */
		private String price;
		/** 小计 */
		private String needToPayAmount;

		public String getProductId() {
			return productId;
		}

		public String getProductName() {
			return productName;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public String getUnitName() {
			return unitName;
		}

		public String getPurQuantity() {
			return purQuantity;
		}

		public String getPrice() {
			return price;
		}

		public String getNeedToPayAmount() {
			return needToPayAmount;
		}
	}
}
