/*
 * Order values for a payment-signature request, filled only through setters and with no getters.
 * Every value, including amounts and the order time, is a string, so formatting is up to the
 * caller.
 */
package com.milavo.smallbusiness.bean;

/**
 * 支付签名的订单参数 orderInfos
 */
public class OrderParam {
	private String orderNo;
	/** 下单时间 */
	private String orderTime;
	/** 付款方 */
	private String payerUserId;
	/** 收款方 */
	private String payeeUserId;
	/** 物流方 */
	private String logisticsUserId;
	/** 订单总额 */
	private String totalAmt;
	/** 本次支付金额 */
	private String payAmt;

	/**
	 * Setters are independent of each other; any field never set stays null.
	 */
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public void setPayerUserId(String payerUserId) {
		this.payerUserId = payerUserId;
	}

	public void setPayeeUserId(String payeeUserId) {
		this.payeeUserId = payeeUserId;
	}

	public void setLogisticsUserId(String logisticsUserId) {
		this.logisticsUserId = logisticsUserId;
	}

	public void setTotalAmt(String totalAmt) {
		this.totalAmt = totalAmt;
	}

	public void setPayAmt(String payAmt) {
		this.payAmt = payAmt;
	}
}
