/*
 * Parameters for a commission lookup, one object per shop; all five strings are set once in the
 * constructor and there are no accessors.
 */
package com.milavo.smallbusiness.bean;

/**
 * 查询佣金的参数(每个商铺一条)
 */
public class CommisonBean {
	private String businessId;
	/** 订单金额 */
	private String orderAmount;
	/** 应付金额 */
	private String payAmount;
	private String memberId;
	/** 商品明细 productId_quantity_price_amount#_#... */
	private String productDetails;

	/**
	 * Argument order is businessId, orderAmount, payAmount, memberId, productDetails; amounts go
	 * in as ready-made strings.
	 */
	public CommisonBean(String businessId, String orderAmount, String payAmount, String memberId, String productDetails) {
		this.businessId = businessId;
		this.orderAmount = orderAmount;
		this.payAmount = payAmount;
		this.memberId = memberId;
		this.productDetails = productDetails;
	}
}
