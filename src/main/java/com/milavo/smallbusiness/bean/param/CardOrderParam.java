package com.milavo.smallbusiness.bean.param;

/**
 *	购物车批量提交订单的参数
 */
public class CardOrderParam {
	/**MemberID 购买者id*/
	public String memberId;
	/**order source 订单来源*/
	public String orderSource;
	/**clients 客户端*/
	public String clients;
	/**Channel 客户端来源*/
	public String channel;
	/**各商铺的订单明细 BusinessDetails 列表*/
	public String businessDetailsJsonList;
	/**Address 地址 Module*/
	public String jsonAddress;
}
