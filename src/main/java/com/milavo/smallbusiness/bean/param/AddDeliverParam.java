package com.milavo.smallbusiness.bean.param;

/**
 * 发货信息
 */
public class AddDeliverParam {
	//发货人姓名
	public String shipperName;
	//发货人电话
	public String shipperMobile;
	//发货发件地区
	public String sProvinceId;
	/**
	 * City and area ids of the sender; as the comments show, fields starting with "s" belong to
	 * the sender and those with "e" to the receiver.
	 */
	public String sCityId;
	public String sAreaId;
	//发货详细地址
	public String sDetailedAddress;
	//发货地址
	public String sDetail;
	//发货人经度纬度
	public String sLng;
	public String sLat;
	//收件人地区
	public String eProvinceId;
	public String eCityId;
	public String eAreaId;
	//发货日期
	public String sendDate;
	//收货详细地址
	public String eDetail;
	//收货地址
	public String eDetailedAddress;
	//收件人经度纬度
	public String eLng;
	public String eLat;
	//货物数据
	public String selectedList;
	//货物种类id
	public String goodsType;
	//收件人区名
	public String eAreaName;
	//发货区名
	public String sAreaName;
	//收件人省名
	public String eProvinceName;
	//收件人市名
	public String eCityName;
	//发货
	public String sCityName;
	/**
	 * Sender province name, the counterpart of sProvinceId.
	 */
	public String sProvinceName;
	//运输单位
	public String sendGoodsType="1";
	//车辆车长
	public String carLength;
	//车型
	public String carType="-1";
	//付款方式
	public String freight="0";
	//应用类型
	public String clients="4";
	//总重量
	public String totalWeight;
	//总体积
	public String totalSize;
	//会员id
	public String memberId;
	//其他留言
	public String remark;

}
