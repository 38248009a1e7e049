/*
 * Holds the logistics details of one order: vehicle and driver data, shipper contact, weight,
 * address strings, a list of LogisticalSchedule entries and a SourceExamine object. Every field is
 * public and also has a getter and setter, so direct access and the accessors read and write the
 * same state. It implements Serializable. Java serialization therefore succeeds only if the list,
 * its entries and the SourceExamine object are serializable too, whenever they are not null.
 */
package com.milavo.smallbusiness.dto;

import java.io.Serializable;
import java.util.List;

public class LogisticsDetailsInfo implements Serializable{

	public String load;
	/**
	 * 车型
	 */
	public String carTypeVar;
	/**
	 * 车牌
	 */
	public String carNumber;
	/**
	 * 车型
	 */
	public String e_detail;

	public String driverMobile;//司机电话
	public String shipperMobile;//发货方手机号
	public String shipperName;//发货方名称
	public String driverName;//司机姓名
	public String iconUrl;//司机头像

	public String e_detailed_address;
	public String totalWeight;
	/**
	 * Nested object that Java serialization writes along with this one, or writes as null when
	 * unset.
	 */
	public SourceExamine sourceExamineDTO;
	public String getTotalWeight() {
		return totalWeight;
	}

	public void setTotalWeight(String totalWeight) {
		this.totalWeight = totalWeight;
	}



	public String getLoad() {
		return load;
	}

	public void setLoad(String load) {
		this.load = load;
	}

	public String getCarTypeVar() {
		return carTypeVar;
	}

	public void setCarTypeVar(String carTypeVar) {
		this.carTypeVar = carTypeVar;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getE_detail() {
		return e_detail;
	}

	public void setE_detail(String e_detail) {
		this.e_detail = e_detail;
	}

	public String getDriverMobile() {
		return driverMobile;
	}

	public void setDriverMobile(String driverMobile) {
		this.driverMobile = driverMobile;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getE_detailed_address() {
		return e_detailed_address;
	}

	public void setE_detailed_address(String e_detailed_address) {
		this.e_detailed_address = e_detailed_address;
	}

	/**
	 * Declared among the accessors, but it is an ordinary instance field like the others; it
	 * starts null rather than empty.
	 */
	public List<LogisticalSchedule> orderInfoTransList;


	public String orderNo;//订单编号

	/**
	 * Returns the stored list itself, so changes the caller makes show up in this object.
	 */
	public List<LogisticalSchedule> getOrderInfoTransList() {
		return orderInfoTransList;
	}

	public void setOrderInfoTransList(List<LogisticalSchedule> orderInfoTransList) {
		this.orderInfoTransList = orderInfoTransList;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getShipperMobile() {
		return shipperMobile;
	}

	public void setShipperMobile(String shipperMobile) {
		this.shipperMobile = shipperMobile;
	}

	public String getShipperName() {
		return shipperName;
	}

	public void setShipperName(String shipperName) {
		this.shipperName = shipperName;
	}

	public SourceExamine getSourceExamineDTO() {
		return sourceExamineDTO;
	}

	public void setSourceExamineDTO(SourceExamine sourceExamineDTO) {
		this.sourceExamineDTO = sourceExamineDTO;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
}
