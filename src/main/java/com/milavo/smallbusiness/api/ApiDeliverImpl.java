/*
 * Builds requests for delivery orders. Each method turns its arguments into a string-to-string
 * map, wraps the map in a MapGsonRequest aimed at one URLUtilsV2 endpoint, tags the request and
 * adds it to the queue held by VolleySingleton. Each anonymous request subclass returns a
 * TypeToken of ResultBean around the expected payload, which lets Gson parse the response into
 * that generic type. Every method returns void, so results reach the caller only through the
 * listener, and the class declares no fields to share between calls. Two methods fill the map from
 * a param bean; the others fill it key by key.
 */
package com.milavo.smallbusiness.api;

import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.bean.DeliverOrder;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.bean.param.AddDeliverParam;
import com.milavo.smallbusiness.bean.param.DeliverListParam;
import com.milavo.smallbusiness.dto.OrderListInfo;
import com.milavo.smallbusiness.network.MapGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.GsonUtil;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.util.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

public class ApiDeliverImpl extends ApiBaseImpl implements ApiDeliver{

	@Override
	public void getOrderDeliverList(DeliverListParam bean, ResponseListener<Pagination<OrderListInfo>> listener, Object tag) {
		// The bean is serialized to JSON and that JSON is turned into the map, so the keys sent
		// are the JSON names GsonUtil produces for the bean's fields, and renaming a field changes
		// the key on the wire.
		Map<String,String> param = GsonUtil.convertToMap(GsonUtil.convertToString(bean));
		MapGsonRequest<Pagination<OrderListInfo>> request = new MapGsonRequest<Pagination<OrderListInfo>>(URLUtilsV2.ORDER_DELIVER_LIST,param,listener) {
			// The anonymous TypeToken subclass keeps the full generic type, so the body is parsed
			// as a ResultBean holding a Pagination of OrderListInfo rather than as raw maps.
			@Override protected TypeToken<ResultBean<Pagination<OrderListInfo>>> getTypeToken() {
				return new TypeToken<ResultBean<Pagination<OrderListInfo>>>(){};
			}
		};
		// The tag is set before queuing so a caller can later cancel every pending request with
		// that tag, for example when its screen closes.
		request.setTag(tag);
		VolleySingleton.getInstance().addToRequestQueue(request);
	}

	/**
	 * Sends a same-delivery order to SAME_DELIVER_ADD, identified by coordinates and city and area
	 * names rather than the province, city and area ids used by addOrderDeliver. Note that
	 * addressf goes under s_detailed_address and addresst under f_detailed_address, while s_detail
	 * and f_detail keep their own keys.
	 */
	public void addOrderSameDeliver(String addressf, String addresst,String memberId, String s_detail, String f_detail,	
			String useCarTime, String goodsType, String totalWeight,String totalSize, String carType, String s_lng, String s_lat,
			String f_lng, String f_lat,String s_cityName, String price, String remark, String contactName,String s_areaName,
			String f_cityName, String f_areaName, String clat, String clng,String selectedList,
			ResponseListener<Object> listener, Object tag){
		HashMap<String,String> param = new HashMap<String,String>();
		param.put("memberId",memberId);
		param.put("s_detail",s_detail);
		param.put("f_detail",f_detail);
		param.put("s_detailed_address",addressf);
		param.put("f_detailed_address",addresst);
		param.put("s_lng",s_lng);
		param.put("s_lat",s_lat);
		param.put("f_lng",f_lng);
		param.put("f_lat",f_lat);
		param.put("s_cityName",s_cityName);
		param.put("s_areaName",s_areaName);
		param.put("f_cityName",f_cityName);
		param.put("f_areaName",f_areaName);
		param.put("clat",clat);
		param.put("clng",clng);
		// Only these four fields are optional. Each is left out of the map when it is null or
		// empty, so the server gets no key at all: price "" sends no price entry, while price "12"
		// sends price=12. Every other key is put even when its value is null.
		if (useCarTime!=null&&!"".equals(useCarTime)) {
			param.put("useCarTime",useCarTime);
		}
		if (totalWeight!=null&&!"".equals(totalWeight)) {
			param.put("totalWeight",totalWeight);
		}
		if (totalSize!=null&&!"".equals(totalSize)) {
			param.put("totalSize",totalSize);
		}
		if (price!=null&&!"".equals(price)) {
			param.put("price",price);
		}
		param.put("goodsType",goodsType);
		// Here carType is sent under the key needCarType, while addOrderDeliver and
		// updateOrderDeliver send it as carType.
		param.put("needCarType",carType);
		param.put("remark",remark);
		param.put("contactName",contactName);
		// clients is fixed at "3" in each of the three hand-built order maps in this class.
		param.put("clients","3");
		param.put("selectedList",selectedList);
		MapGsonRequest<Object> request = new MapGsonRequest<Object>(URLUtilsV2.SAME_DELIVER_ADD,param,listener) {
			@Override protected TypeToken<ResultBean<Object>> getTypeToken() {
				return new TypeToken<ResultBean<Object>>(){};
			}
		};
		request.setTag(tag);
		VolleySingleton.getInstance().addToRequestQueue(request);
	}

	/**
	 * Creates a delivery order at DELIVER_ADD using region ids for both ends; every argument is
	 * put into the map unconditionally, with no empty-value filtering.
	 */
	@Override
	public void addOrderDeliver(String memberId, String s_provinceId, String s_cityId,
			String s_areaId, String f_provinceId, String f_cityId,String f_areaId, String goodsType, String totalWeight,
			String totalSize,String sendDate, String sendDateType, String carType, String price, String remark,
			String contactName,String s_detailed_address, String f_detailed_address,String selectedList, 
			ResponseListener<Object> listener, Object tag){
		HashMap<String,String> param = new HashMap<String,String>();
		param.put("memberId",memberId);
		param.put("s_provinceId",s_provinceId);
		param.put("s_cityId",s_cityId);
		param.put("s_areaId",s_areaId);
		param.put("f_provinceId",f_provinceId);
		param.put("f_cityId",f_cityId);
		param.put("f_areaId",f_areaId);
		param.put("goodsType",goodsType);
		param.put("totalWeight",totalWeight);
		param.put("totalSize",totalSize);
		param.put("sendDate",sendDate);
		param.put("sendDateType",sendDateType);
		param.put("carType",carType);
		param.put("price",price);
		param.put("remark",remark);
		param.put("contactName",contactName);
		param.put("s_detailed_address",s_detailed_address);
		param.put("f_detailed_address",f_detailed_address);
		param.put("clients","3");
		param.put("selectedList",selectedList);
		MapGsonRequest<Object> request = new MapGsonRequest<Object>(URLUtilsV2.DELIVER_ADD,param,listener) {
			@Override protected TypeToken<ResultBean<Object>> getTypeToken() {
				return new TypeToken<ResultBean<Object>>(){};
			}
		};
		request.setTag(tag);
		VolleySingleton.getInstance().addToRequestQueue(request);
	}

	@Override
	public void addDeliver(AddDeliverParam bean, ResponseListener<Object> shipListener, Object tag) {
		// Uses the same bean-to-JSON-to-map conversion as getOrderDeliverList, but posts to
		// SEND_SHIP_GOODS and expects no typed payload.
		Map<String,String> param = GsonUtil.convertToMap(GsonUtil.convertToString(bean));
		MapGsonRequest<Object> request = new MapGsonRequest<Object>(URLUtilsV2.SEND_SHIP_GOODS,param,shipListener) {
			@Override protected TypeToken<ResultBean<Object>> getTypeToken() {
				return new TypeToken<ResultBean<Object>>(){};
			}
		};
		request.setTag(tag);
		VolleySingleton.getInstance().addToRequestQueue(request);
	}

	/**
	 * Sends the same keys as addOrderDeliver plus memberAddressId, which names the record to
	 * change, to DELIVER_UPDATE.
	 */
	@Override
	public void updateOrderDeliver(String memberAddressId,String memberId, String s_provinceId, String s_cityId,
		String s_areaId, String f_provinceId, String f_cityId,String f_areaId, String goodsType, String totalWeight,
		String totalSize,String sendDate, String sendDateType, String carType, String price, String remark, 
		String contactName,String s_detailed_address, String f_detailed_address,String selectedList,
		ResponseListener<Object> listener, Object tag){
		HashMap<String,String> param = new HashMap<String,String>();
		param.put("memberAddressId",memberAddressId);
		param.put("memberId",memberId);
		param.put("s_provinceId",s_provinceId);
		param.put("s_cityId",s_cityId);
		param.put("s_areaId",s_areaId);
		param.put("f_provinceId",f_provinceId);
		param.put("f_cityId",f_cityId);
		param.put("f_areaId",f_areaId);
		param.put("goodsType",goodsType);
		param.put("totalWeight",totalWeight);
		param.put("totalSize",totalSize);
		param.put("sendDate",sendDate);
		param.put("sendDateType",sendDateType);
		param.put("carType",carType);
		param.put("price",price);
		param.put("remark",remark);
		param.put("contactName",contactName);
		param.put("s_detailed_address",s_detailed_address);
		param.put("f_detailed_address",f_detailed_address);
		param.put("clients","3");
		param.put("selectedList",selectedList);
		MapGsonRequest<Object> request = new MapGsonRequest<Object>(URLUtilsV2.DELIVER_UPDATE,param,listener) {
			@Override protected TypeToken<ResultBean<Object>> getTypeToken() {
				return new TypeToken<ResultBean<Object>>(){};
			}
		};
		request.setTag(tag);
		VolleySingleton.getInstance().addToRequestQueue(request);
	}

	@Override
	public void getDeliverOrderInfo(String memberAddressId,ResponseListener<DeliverOrder> listener, Object tag){
		HashMap<String,String> param = new HashMap<String,String>();
		// memberAddressId is the same key updateOrderDeliver sends, so a record fetched here can
		// be edited and resent by passing that id back.
		param.put("memberAddressId",memberAddressId);
		MapGsonRequest<DeliverOrder> request = new MapGsonRequest<DeliverOrder>(URLUtilsV2.DELIVER_GET_INFO,param,listener) {
			@Override protected TypeToken<ResultBean<DeliverOrder>> getTypeToken() {
				return new TypeToken<ResultBean<DeliverOrder>>(){};
			}
		};
		request.setTag(tag);
		VolleySingleton.getInstance().addToRequestQueue(request);
	}
}
