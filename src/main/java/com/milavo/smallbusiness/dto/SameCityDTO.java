/*
 * Pairs a business id with a same-city flag held as a String; both start null and change only
 * through plain accessors.
 */
package com.milavo.smallbusiness.dto;

/**
 * 购物车，是否同城DTO
 * 
 */
public class SameCityDTO {
	/**
	 * 是否同城
	 */
	private String isSameCity;
	/**
	 * 商家
	 */
	private String businessId;

	public String getIsSameCity() {
		return isSameCity;
	}

	public void setIsSameCity(String isSameCity) {
		this.isSameCity = isSameCity;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

}
