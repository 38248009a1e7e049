package com.milavo.smallbusiness.bean.param;

/**
 *	提交订单的参数
 */
public class AddOrderParam {
	/**
	 * No default, so unlike orderSource and channel it stays null until set. The amounts below are
	 * held as strings too.
	 */
	public String version;
	/**order source 订单来源*/
	public String orderSource = "2";
	/**Channel 客户端来源*/
	public String channel = "1";
	/** 使用第三方支付金额 */
	public String payAmount;
	/**MemberID 购买者id*/
	public String memberId;
	/**distribute Mode 配送方式*/
	public String distributeMode;
	/**Address 地址 Module*/
	public String jsonAddress;
	/**msg 留言*/
	public String message;
	/**business id*/
	public String businessId;
	/**product Details 商品Module*/
	public String jProductDetails;
	/**使用平台优惠券*/
	public String marketCommsn;
	/**交易总价格*/
	public String orderAmount;
}
