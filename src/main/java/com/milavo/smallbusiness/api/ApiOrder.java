/*
 * Declares order calls: fetching logistics details and order pages, creating and card-paying
 * orders, looking up managers and commission data, and checking whether the seller and the listed
 * BDs share a region. Each method takes a ResponseListener typed to its parsed payload and an
 * Object tag, and returns nothing. Two operations are overloaded: addOrder takes either a param
 * bean or loose fields, and queryCommission can also take a location.
 */
package com.milavo.smallbusiness.api;

import com.milavo.smallbusiness.bean.ComminMoneyBean;
import com.milavo.smallbusiness.bean.ManagerBean;
import com.milavo.smallbusiness.bean.Order;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.bean.param.AddOrderParam;
import com.milavo.smallbusiness.bean.param.CardOrderParam;
import com.milavo.smallbusiness.dto.LogisticsDetailsInfo;
import com.milavo.smallbusiness.dto.OrderListInfo;
import com.milavo.smallbusiness.network.ResponseListener;

import java.util.Map;

public interface ApiOrder extends ApiBase{

	public void getLogisticsDetails(String appversion,String memberId,ResponseListener<LogisticsDetailsInfo> listener, Object tag);
	
	/**
	 * pageNum selects the page, and status is passed as text to filter the orders returned.
	 */
	public void getOrderInfo(int pageNum,String memberId, String status,ResponseListener<Pagination<OrderListInfo>> listener, Object tag) ;

	/**
	 * This overload takes all order fields inside one AddOrderParam bean.
	 */
	public void addOrder(AddOrderParam bean, ResponseListener<Order> listener, Object tag) ;
	/**
	 * This overload takes the fields one by one, with number, useNumber and price as doubles; both
	 * overloads deliver the created Order to the listener.
	 */
	public void addOrder(String userId, String businessId, String productId, String goodsId,double number, double useNumber,
			double price, String remark, String contactName, String contactPhone,
			ResponseListener<Order> listener, Object tag);

	/**
	 * The card order result is delivered as a plain String rather than a parsed bean.
	 */
	public void cardOrder(CardOrderParam bean, ResponseListener<String> listener, Object tag);
	public void addOrderInfo(String memberId, String orderId, ResponseListener<String> listener, Object tag);
	/**
	 * Manager results arrive as a Pagination of ManagerBean, although no page number is passed.
	 */
	public void goManager(String userId, String marketId,ResponseListener<Pagination<ManagerBean>> listener, Object tag);
	/**
	 * 查询佣金信息
	 * @param userId
	 * @param listener
	 * @param tag
	 */
	public void queryCommission(String userId,
								ResponseListener<Map<String, ComminMoneyBean>> listener, Object tag);
	
	/**
	 * 查询佣金信息
	 * @param userId
	 * @param lng
	 * @param lat
	 * @param cityName
	 * @param areaName
	 * @param listener
	 * @param tag
	 */
	public void queryCommission(String userId,double lng,double lat,String cityName,String areaName,
			ResponseListener<Map<String, ComminMoneyBean>> listener, Object tag);

	/**
	 * 判断卖方和BD的区域地址是否一致
	 * @param userId
	 * @param bdIds
	 * @param listener
	 * @param tag
	 */
	public void querySameCity(String userId,String bdIds, ResponseListener<Map<String, String>> listener, Object tag);
}
