/*
 * Serializable record of one shop's group of shopping items: business id and name, its list of
 * CardShopItem entries, totals, the chosen distribution mode, commission and prepayment data, plus
 * edit and selection flags.
 */
package com.milavo.smallbusiness.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing an instance succeeds only if SelectTypeEntity and CardShopItem are serializable too;
 * with no serialVersionUID declared, the runtime derives one from the class shape, so changing
 * fields stops older serialized data from being read.
 */
public class CardPageBean  implements Serializable{
	private String businessId;
	
	private String distributeMode;
	private String businessName;
	/**
	 * The only field with an explicit default; every other field starts as null or false until a
	 * setter runs.
	 */
	private boolean hasPrepayAmt=false;
	private String weight;
	private String totalMoney;
	private String commison;
	private SelectTypeEntity distributeModeType;
	private String message;
    /**
     * Edit-mode flag; its setter is named setIsEdtor rather than setEdtor, which matters to any
     * code that finds setters by name.
     */
    private  boolean isEdtor;
	/**
	 * Protected, unlike the other fields, so subclasses and same-package classes can read it
	 * directly.
	 */
	protected boolean isChoosed;
	private String totalSize;
	/**
	 * Stored and returned as the same List reference, so changes made through either side show in
	 * this bean; null until set.
	 */
	private List<CardShopItem> shoppingItems;
	/**
	 *商户佣金
	 */
	private String sellerCommission;
	/**
	 *店铺是否含有buyerCommsn
	 */
	private String hasBuyerCommsn;
	private String prepayAmt;

	public CardPageBean() {
	}

	public CardPageBean(String businessId) {
		this.businessId = businessId;
	}
	
	public String getDistributeMode() {
		return distributeMode;
	}

	public void setDistributeMode(String distributeMode) {
		this.distributeMode = distributeMode;
	}

	public boolean isHasPrepayAmt() {
		return hasPrepayAmt;
	}

	public void setHasPrepayAmt(boolean hasPrepayAmt) {
		this.hasPrepayAmt = hasPrepayAmt;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}
	
	public String getPrepayAmt() {
		return prepayAmt;
	}

	public void setPrepayAmt(String prepayAmt) {
		this.prepayAmt = prepayAmt;
	}
	

	public String getHasBuyerCommsn() {
		return hasBuyerCommsn;
	}

	public void setHasBuyerCommsn(String hasBuyerCommsn) {
		this.hasBuyerCommsn = hasBuyerCommsn;
	}

	public String getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}

	public String getCommison() {
		return commison;
	}

	public void setCommison(String commison) {
		this.commison = commison;
	}

	public SelectTypeEntity getDistributeModeType() {
		return distributeModeType;
	}

	public void setDistributeModeType(SelectTypeEntity distributeModeType) {
		this.distributeModeType = distributeModeType;
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isEdtor() {
		return isEdtor;
	}

	public void setIsEdtor(boolean b) {
		this.isEdtor=b;
	}

	public boolean isChoosed() {
		return isChoosed;
	}

	public void setChoosed(boolean isChoosed) {
		this.isChoosed = isChoosed;
	}

	public String getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(String totalSize) {
		this.totalSize = totalSize;
	}

	public List<CardShopItem> getShoppingItems() {
		return shoppingItems;
	}

	public void setShoppingItems(List<CardShopItem> shoppingItems) {
		this.shoppingItems = shoppingItems;
	}

	public String getSellerCommission() {
		return sellerCommission;
	}

	public void setSellerCommission(String sellerCommission) {
		this.sellerCommission = sellerCommission;
	}


	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

}
