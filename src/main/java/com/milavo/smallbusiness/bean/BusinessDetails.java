/*
 * One shop's share of a batch order; all ten values are strings set once in the constructor, with
 * no accessors.
 */
package com.milavo.smallbusiness.bean;

/**
 * 批量下单时每个商铺的订单明细 businessDetailsJsonList
 */
public class BusinessDetails {
	private String businessId;
	/** 配送方式 0自提 1平台配送 2商家配送 */
	private String distributeMode;
	/** 货物重量 */
	private String weight;
	/** 预付款 */
	private String prepayAmt;
	/** 商品明细 productId_quantity#_#... */
	private String productDetails;
	/** 订单金额 */
	private String orderAmount;
	/** 应付金额 */
	private String payAmount;
	/** 买家市场佣金 */
	private String buyerMarketCommision;
	/** 商户佣金 */
	private String sellerCommission;
	/** 买家留言 */
	private String message;

	/**
	 * Amounts, weight and the distribution mode code arrive as preformatted strings, so any
	 * rounding or formatting is the caller's job. The ten consecutive String parameters must be
	 * passed in this exact order; the compiler cannot catch a swap.
	 */
	public BusinessDetails(String businessId, String distributeMode, String weight, String prepayAmt,
			String productDetails, String orderAmount, String payAmount, String buyerMarketCommision,
			String sellerCommission, String message) {
		this.businessId = businessId;
		this.distributeMode = distributeMode;
		this.weight = weight;
		this.prepayAmt = prepayAmt;
		this.productDetails = productDetails;
		this.orderAmount = orderAmount;
		this.payAmount = payAmount;
		this.buyerMarketCommision = buyerMarketCommision;
		this.sellerCommission = sellerCommission;
		this.message = message;
	}
}
