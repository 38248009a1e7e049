/*
 * Collects the data for one delivery request: vehicle and goods type, price, remark, send date,
 * totals, the product lines, and full sender (f_) and receiver (s_) addresses. Each address level
 * is stored as a name string and an id string. The six CityDTO getters build a fresh CityDTO from
 * that pair on every call instead of returning the stored CityDTO fields.
 */
package com.milavo.smallbusiness.bean;

import com.milavo.smallbusiness.dto.CityDTO;
import com.milavo.smallbusiness.dto.OrderListInfo;

import java.util.ArrayList;

public class DeliverOrder {

	private String carType;//车辆类型
	private String contactName;//收货人姓名
	private String goodsType;//商品类型
	private String memberAddressId;//收货人地址id
	private String price;//运费
	private String remark;//备注
	/**
	 * Product lines of the order; null until set, and the setter keeps the caller's list itself
	 * rather than a copy.
	 */
	private ArrayList<OrderListInfo> productDetailList;
	private String sendDate; //		发货时间
	private String sendDateType; //	发货时间类型
	private String totalSize; //	总件数
	private String totalWeight;//	总公斤
	private String f_detailed_address; //发货人详细地址
	private String s_detailed_address; //收货人详细地址
	
	
	private String f_province; //发货人省
	private String f_provinceId; //发货人省id
	private String f_city; //发货人市
	private String f_cityId; //发货人市id
	private String f_area; //发货人区
	private String f_areaId; //发货人区id
	
	/**
	 * Written by the matching setters but not read by any getter in this class; the getters build
	 * their result from the id and name strings.
	 */
	private CityDTO f_province_dto;
	private CityDTO f_city_dto ;
	private CityDTO f_area_dto;

	private String s_province; //收货人省
	private String s_provinceId; //收货人省id
	private String s_city; //收货人市
	private String s_cityId; //收货人市id
	private String s_area; //收货人区
	private String s_areaId; //收货人区id
	
	/**
	 * Like the sender trio: the getters below ignore these and rebuild from s_provinceId,
	 * s_cityId, s_areaId and their names.
	 */
	private CityDTO s_province_dto;
	private CityDTO s_city_dto ;
	private CityDTO s_area_dto;
	
	
	public String getCarType() {
		return carType;
	}
	public void setCarType(String carType) {
		this.carType = carType;
	}
	
	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
	
	public String getGoodsType() {
		return goodsType;
	}
	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}
	public String getMemberAddressId() {
		return memberAddressId;
	}
	public void setMemberAddressId(String memberAddressId) {
		this.memberAddressId = memberAddressId;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public ArrayList<OrderListInfo> getProductDetailList() {
		return productDetailList;
	}
	public void setProductDetailList(ArrayList<OrderListInfo> productDetailList) {
		this.productDetailList = productDetailList;
	}
	public String getSendDate() {
		return sendDate;
	}
	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}
	public String getSendDateType() {
		return sendDateType;
	}
	public void setSendDateType(String sendDateType) {
		this.sendDateType = sendDateType;
	}
	public String getTotalSize() {
		return totalSize;
	}
	public void setTotalSize(String totalSize) {
		this.totalSize = totalSize;
	}
	public String getTotalWeight() {
		return totalWeight;
	}
	public void setTotalWeight(String totalWeight) {
		this.totalWeight = totalWeight;
	}
	
	
	public String getF_detailed_address() {
		return f_detailed_address;
	}
	public void setF_detailed_address(String f_detailed_address) {
		this.f_detailed_address = f_detailed_address;
	}
	public String getS_detailed_address() {
		return s_detailed_address;
	}
	public void setS_detailed_address(String s_detailed_address) {
		this.s_detailed_address = s_detailed_address;
	}
	public String getF_province() {
		return f_province;
	}
	public void setF_province(String f_province) {
		this.f_province = f_province;
	}
	public String getF_provinceId() {
		return f_provinceId;
	}
	public void setF_provinceId(String f_provinceId) {
		this.f_provinceId = f_provinceId;
	}
	public String getF_city() {
		return f_city;
	}
	public void setF_city(String f_city) {
		this.f_city = f_city;
	}
	public String getF_cityId() {
		return f_cityId;
	}
	public void setF_cityId(String f_cityId) {
		this.f_cityId = f_cityId;
	}
	public String getF_area() {
		return f_area;
	}
	public void setF_area(String f_area) {
		this.f_area = f_area;
	}
	public String getF_areaId() {
		return f_areaId;
	}
	public void setF_areaId(String f_areaId) {
		this.f_areaId = f_areaId;
	}
	/**
	 * Returns a new CityDTO on each call, with areaID from f_provinceId and area from f_province;
	 * after setF_provinceId("7") and setF_province("P") it yields areaID "7" and area "P". Editing
	 * the returned object changes nothing here.
	 */
	public CityDTO getF_province_dto() {
		CityDTO dto = new CityDTO();
		dto.areaID = f_provinceId;
		dto.area = f_province;
		return dto;
	}
	/**
	 * Stores the object, but getF_province_dto does not return it; to change that result, set
	 * f_provinceId and f_province.
	 */
	public void setF_province_dto(CityDTO f_province_dto) {
		this.f_province_dto = f_province_dto;
	}
	/**
	 * Built fresh from f_cityId and f_city; null strings pass through as null fields.
	 */
	public CityDTO getF_city_dto() {
		CityDTO dto = new CityDTO();
		dto.areaID = f_cityId;
		dto.area = f_city;
		return dto;
	}
	/**
	 * Not reflected in getF_city_dto, which reads f_cityId and f_city.
	 */
	public void setF_city_dto(CityDTO f_city_dto) {
		this.f_city_dto = f_city_dto;
	}
	/**
	 * Built fresh from f_areaId and f_area on each call.
	 */
	public CityDTO getF_area_dto() {
		CityDTO dto = new CityDTO();
		dto.areaID = f_areaId;
		dto.area = f_area;
		return dto;
	}
	/**
	 * Not reflected in getF_area_dto; set f_areaId and f_area instead.
	 */
	public void setF_area_dto(CityDTO f_area_dto) {
		this.f_area_dto = f_area_dto;
	}
	public String getContactName() {
		return contactName;
	}
	public String getS_province() {
		return s_province;
	}
	public void setS_province(String s_province) {
		this.s_province = s_province;
	}
	public String getS_provinceId() {
		return s_provinceId;
	}
	public void setS_provinceId(String s_provinceId) {
		this.s_provinceId = s_provinceId;
	}
	public String getS_city() {
		return s_city;
	}
	public void setS_city(String s_city) {
		this.s_city = s_city;
	}
	public String getS_cityId() {
		return s_cityId;
	}
	public void setS_cityId(String s_cityId) {
		this.s_cityId = s_cityId;
	}
	public String getS_area() {
		return s_area;
	}
	public void setS_area(String s_area) {
		this.s_area = s_area;
	}
	public String getS_areaId() {
		return s_areaId;
	}
	public void setS_areaId(String s_areaId) {
		this.s_areaId = s_areaId;
	}
	/**
	 * Receiver counterpart of getF_province_dto: a new CityDTO from s_provinceId and s_province on
	 * each call.
	 */
	public CityDTO getS_province_dto() {
		CityDTO dto = new CityDTO();
		dto.areaID = s_provinceId;
		dto.area = s_province;
		return dto;
	}
	/**
	 * Stored only; getS_province_dto rebuilds its result from the string fields.
	 */
	public void setS_province_dto(CityDTO s_province_dto) {
		this.s_province_dto = s_province_dto;
	}
	/**
	 * New CityDTO from s_cityId and s_city, so two calls give distinct objects with the same
	 * contents.
	 */
	public CityDTO getS_city_dto() {
		CityDTO dto = new CityDTO();
		dto.areaID = s_cityId;
		dto.area = s_city;
		return dto;
	}
	/**
	 * Not returned by getS_city_dto; set s_cityId and s_city to change what it returns.
	 */
	public void setS_city_dto(CityDTO s_city_dto) {
		this.s_city_dto = s_city_dto;
	}
	/**
	 * New CityDTO from s_areaId and s_area on each call.
	 */
	public CityDTO getS_area_dto() {
		CityDTO dto = new CityDTO();
		dto.areaID = s_areaId;
		dto.area = s_area;
		return dto;
	}
	/**
	 * Stored only; getS_area_dto reads s_areaId and s_area.
	 */
	public void setS_area_dto(CityDTO s_area_dto) {
		this.s_area_dto = s_area_dto;
	}
	
	
}
