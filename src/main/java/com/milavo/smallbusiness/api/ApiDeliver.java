/*
 * Declares the delivery calls: list orders that can be shipped, create a delivery either from
 * loose fields or from an AddDeliverParam, edit one and fetch its details. Each call reports back
 * asynchronously through a ResponseListener typed with the expected result and takes a tag object
 * as its last argument. updateOrderDeliver takes the same fields as addOrderDeliver in the same
 * order, with memberAddressId added at the front, and getDeliverOrderInfo looks a delivery up by
 * that same id.
 */
package com.milavo.smallbusiness.api;

import com.milavo.smallbusiness.bean.DeliverOrder;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.bean.param.AddDeliverParam;
import com.milavo.smallbusiness.bean.param.DeliverListParam;
import com.milavo.smallbusiness.dto.OrderListInfo;
import com.milavo.smallbusiness.network.ResponseListener;

/**
 * Extends ApiBase, so any implementation must also provide what ApiBase declares.
 */
public interface ApiDeliver extends ApiBase {

	/**
	 * 可发货的订单列表
	 */
	void getOrderDeliverList(DeliverListParam bean, ResponseListener<Pagination<OrderListInfo>> listener, Object tag);

	/**
	 * 添加发货
	 */
	void addOrderDeliver(String memberId, String s_provinceId, String s_cityId,
			String s_areaId, String f_provinceId, String f_cityId, String f_areaId, String goodsType, String totalWeight,
			String totalSize, String sendDate, String sendDateType, String carType, String price, String remark,
			String contactName, String s_detailed_address, String f_detailed_address, String selectedList,
			ResponseListener<Object> listener, Object tag);

	/**
	 * 同城发货
	 */
	void addDeliver(AddDeliverParam bean, ResponseListener<Object> shipListener, Object tag);

	/**
	 * 修改发货
	 */
	void updateOrderDeliver(String memberAddressId, String memberId, String s_provinceId, String s_cityId,
			String s_areaId, String f_provinceId, String f_cityId, String f_areaId, String goodsType, String totalWeight,
			String totalSize, String sendDate, String sendDateType, String carType, String price, String remark,
			String contactName, String s_detailed_address, String f_detailed_address, String selectedList,
			ResponseListener<Object> listener, Object tag);

	/**
	 * 发货详情
	 */
	void getDeliverOrderInfo(String memberAddressId, ResponseListener<DeliverOrder> listener, Object tag);

}
