/*
 * Order result holding just the order number, plus a nested class describing one ordered product
 * line.
 */
package com.milavo.smallbusiness.bean;

/**
 * 下单结果
 */
public class Order {
	private String orderNo;

	public String getOrderNo() {
		return orderNo;
	}

	/**
	 * 下单的商品明细 jProductDetails
	 */
	public static class ProductDetail {
		private String productId;
		private String productName;
		/** 采购量 */
		private double purQuantity;
		/** 单价 */
		private double price;
		/** 小计 */
		private double needToPayAmount;

		/**
		 * All five values are fixed here and there are no getters; the subtotal is passed in
		 * rather than computed from quantity and price, so callers must keep the three consistent.
		 */
		public ProductDetail(String productId, String productName, double purQuantity, double price, double needToPayAmount) {
			this.productId = productId;
			this.productName = productName;
			this.purQuantity = purQuantity;
			this.price = price;
			this.needToPayAmount = needToPayAmount;
		}
	}
}
