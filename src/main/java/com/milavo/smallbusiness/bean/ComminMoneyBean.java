/*
 * Holds one business's commission settings as strings: buyer and seller shares for the market and
 * the platform, subsidies, the has-flags, prepayment data and a list of distribution modes.
 */
package com.milavo.smallbusiness.bean;

import java.util.ArrayList;

public class ComminMoneyBean {

	private static final long serialVersionUID = 6961992985043323312L;
	/**
	 * Starts as an empty string, like the commission and subsidy fields below, so those getters
	 * return "" rather than null before any setter runs.
	 */
	private String businessId = "";
	/**
	 * Null until set; the setter keeps the given ArrayList itself, so later edits to that list
	 * show here.
	 */
	private ArrayList<String> distributeMode;
	/**
	 * Flag kept as a string, unlike the boolean of the same name in CardPageBean; it and prepayAmt
	 * start as null.
	 */
	private String hasPrepayAmt;
	private String prepayAmt;
	/**
	 *买家佣金在批发市场的提成
	 */
	private String buyerMarketCommision = "";
	/**
	 *买家佣金在平台的提成
	 */
	private String buyerPlatCommision = "";
	/**
	 *买家补贴
	 */
	private String buyerSubsidy = "";

	/**
	 * These two flags start as null, while hasSellerSub starts as an empty string, so a null check
	 * alone does not cover all three.
	 */
	private String hasBuyerCommsn;
	private String hasSellerCommsn;
	private String hasSellerSub = "";
	
	
	/**
	 *商户佣金在批发市场的提成
	 */
	private String sellerMarketCommision = "";
	/**
	 *商户佣金在平台的提成
	 */
	private String sellerPlatCommision = "";
	/**
	 *商户补贴
	 */
	private String sellerSubsidy = "";
	public String getHasPrepayAmt() {
		return hasPrepayAmt;
	}
	public void setHasPrepayAmt(String hasPrepayAmt) {
		this.hasPrepayAmt = hasPrepayAmt;
	}
	public ArrayList<String> getDistributeMode() {
		return distributeMode;
	}
	public void setDistributeMode(ArrayList<String> distributeMode) {
		this.distributeMode = distributeMode;
	}
	


	public String getPrepayAmt() {
		return prepayAmt;
	}
	public void setPrepayAmt(String prepayAmt) {
		this.prepayAmt = prepayAmt;
	}
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	public String getBusinessId() {
		return businessId;
	}
	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}
	public String getBuyerMarketCommision() {
		return buyerMarketCommision;
	}
	public void setBuyerMarketCommision(String buyerMarketCommision) {
		this.buyerMarketCommision = buyerMarketCommision;
	}
	public String getBuyerPlatCommision() {
		return buyerPlatCommision;
	}
	public void setBuyerPlatCommision(String buyerPlatCommision) {
		this.buyerPlatCommision = buyerPlatCommision;
	}
	public String getBuyerSubsidy() {
		return buyerSubsidy;
	}
	public void setBuyerSubsidy(String buyerSubsidy) {
		this.buyerSubsidy = buyerSubsidy;
	}
	public String getHasBuyerCommsn() {
		return hasBuyerCommsn;
	}
	public void setHasBuyerCommsn(String hasBuyerCommsn) {
		this.hasBuyerCommsn = hasBuyerCommsn;
	}
	public String getHasSellerCommsn() {
		return hasSellerCommsn;
	}
	public void setHasSellerCommsn(String hasSellerCommsn) {
		this.hasSellerCommsn = hasSellerCommsn;
	}
	public String getHasSellerSub() {
		return hasSellerSub;
	}
	public void setHasSellerSub(String hasSellerSub) {
		this.hasSellerSub = hasSellerSub;
	}
	public String getSellerMarketCommision() {
		return sellerMarketCommision;
	}
	public void setSellerMarketCommision(String sellerMarketCommision) {
		this.sellerMarketCommision = sellerMarketCommision;
	}
	public String getSellerPlatCommision() {
		return sellerPlatCommision;
	}
	public void setSellerPlatCommision(String sellerPlatCommision) {
		this.sellerPlatCommision = sellerPlatCommision;
	}
	public String getSellerSubsidy() {
		return sellerSubsidy;
	}
	public void setSellerSubsidy(String sellerSubsidy) {
		this.sellerSubsidy = sellerSubsidy;
	}

	
}
