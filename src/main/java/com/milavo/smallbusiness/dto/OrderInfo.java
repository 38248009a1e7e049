/*
 * Holds the record of one payment order: order, transaction and bank serial numbers, the payment
 * way, two date strings and four amounts. Values come in through the ten-argument constructor or
 * the setters. They go out through the getters with no checks or conversion.
 */
package com.milavo.smallbusiness.dto;

public class OrderInfo {
	/**
	 * 订单号
	 */
	private String OrderNumer;  
	/**
	 * 交易单号
	 */
	private String tranNumber;
	
	/**
	 * 支付方式
	 */
	private String payWay;
	
	/**
	 * 充值金额
	 */
	private Double POSCredit;
	/**
	 * 余额抵扣金额
	 */
	private Double blanceDeduction;  
	/**
	 * 实付金额
	 */
	private Double sum;
	/**
	 * 预付款支出
	 */
	private Double disburSements;
	
	/**
	 * 银行流水号
	 */
	private String bankSerialNo;
	/**
	 * 创建时间
	 */
	private String createDate;
	/**
	 * 确认日期
	 */
	private String sureDate;
	public String getOrderNumer() {
		return OrderNumer;
	}
	/**
	 * The parameter differs from the field only in letter case, so the bare assignment reaches the
	 * field without this; setPOSCredit works the same way.
	 */
	public void setOrderNumer(String orderNumer) {
		OrderNumer = orderNumer;
	}
	public String getTranNumber() {
		return tranNumber;
	}
	public void setTranNumber(String tranNumber) {
		this.tranNumber = tranNumber;
	}
	public String getPayWay() {
		return payWay;
	}
	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}
	public String getBankSerialNo() {
		return bankSerialNo;
	}
	public void setBankSerialNo(String bankSerialNo) {
		this.bankSerialNo = bankSerialNo;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getSureDate() {
		return sureDate;
	}
	public void setSureDate(String sureDate) {
		this.sureDate = sureDate;
	}
	/**
	 * The amounts are boxed Double, so any amount getter can return null, and unboxing that result
	 * to double throws NullPointerException.
	 */
	public Double getPOSCredit() {
		return POSCredit;
	}
	public void setPOSCredit(Double pOSCredit) {
		POSCredit = pOSCredit;
	}
	public Double getBlanceDeduction() {
		return blanceDeduction;
	}
	public void setBlanceDeduction(Double blanceDeduction) {
		this.blanceDeduction = blanceDeduction;
	}
	public Double getSum() {
		return sum;
	}
	public void setSum(Double sum) {
		this.sum = sum;
	}
	public Double getDisburSements() {
		return disburSements;
	}
	public void setDisburSements(Double disburSements) {
		this.disburSements = disburSements;
	}
	
	/**
	 * Leaves all ten fields null.
	 */
	public OrderInfo() {
		super();
	}
	/**
	 * Takes the six Strings before the four Doubles, which differs from the field order. Because
	 * the Strings sit side by side, passing two of them swapped still compiles.
	 */
	public OrderInfo(String orderNumer, String tranNumber, String payWay,
			String bankSerialNo, String createDate, String sureDate,
			Double pOSCredit, Double blanceDeduction, Double sum,
			Double disburSements) {
		super();
		OrderNumer = orderNumer;
		this.tranNumber = tranNumber;
		this.payWay = payWay;
		this.bankSerialNo = bankSerialNo;
		this.createDate = createDate;
		this.sureDate = sureDate;
		POSCredit = pOSCredit;
		this.blanceDeduction = blanceDeduction;
		this.sum = sum;
		this.disburSements = disburSements;
	}
	
	
	
}
