/*
 * Makes shopping-cart calls for one member: query a page, add, update and delete items. Each
 * method puts the member id and one more value into a String map, then wraps it in a
 * MapGsonRequest whose TypeToken names the expected ResultBean payload. It tags the request and
 * enqueues it on the shared Volley queue, so the cancelRequest inherited from ApiBaseImpl can stop
 * it by tag.
 */
package com.milavo.smallbusiness.api;

import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.bean.CardPageBean;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.network.MapGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.URIUtils;
import com.milavo.smallbusiness.util.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

public class ApiCardsImpl extends ApiBaseImpl implements ApiCards{

	@Override
	public void queryCardList(String userId, int pageNum, ResponseListener<Pagination<CardPageBean>> listener, Object tag){
		Map<String,String> param = new HashMap<String,String>();
		param.put("memberId", userId);
		// The map holds only strings, so the page number is sent as its decimal text; for example,
		// 2 becomes "2".
		param.put("pageNum", String.valueOf(pageNum));
		
		MapGsonRequest<Pagination<CardPageBean>> request = new MapGsonRequest<Pagination<CardPageBean>>( 
				URIUtils.QUERY_CARD_LIST_URL, param, listener){
			@Override
			protected TypeToken<ResultBean<Pagination<CardPageBean>>> getTypeToken() {
				return new TypeToken<ResultBean<Pagination<CardPageBean>>>(){};
			}
		};		
		request.setTag(tag);
		VolleySingleton.getInstance().addToRequestQueue(request);		
	
	}
	
	@Override
	public void addCardList(String memberId, String productDetails,  ResponseListener<String> listener, Object tag){
		Map<String,String> param = new HashMap<String,String>();
		param.put("memberId", memberId);
		// The detail string goes under the key productDetails, not shoppingItemDetails as in
		// updateCardList.
		param.put("productDetails", productDetails);
		
		MapGsonRequest<String> request = new MapGsonRequest<String>( 
				URIUtils.ADD_CARD_LIST_URL, param, listener){
			@Override
			protected TypeToken<ResultBean<String>> getTypeToken() {
				return new TypeToken<ResultBean<String>>(){};
			}
		};		
		request.setTag(tag);
		VolleySingleton.getInstance().addToRequestQueue(request);		
	}
	
	@Override
	public void updateCardList(String userId, String shoppingItemIds, ResponseListener<String> listener, Object tag){
		Map<String,String> param = new HashMap<String,String>();
		param.put("memberId", userId);
		// The second argument, named shoppingItemIds here, is sent under the key
		// shoppingItemDetails. That key matches the interface's parameter name rather than this
		// method's.
		param.put("shoppingItemDetails", shoppingItemIds);
		
		MapGsonRequest<String> request = new MapGsonRequest<String>( 
				URIUtils.UPDATE_CARD_LIST_URL, param, listener){
			@Override
			protected TypeToken<ResultBean<String>> getTypeToken() {
				return new TypeToken<ResultBean<String>>(){};
			}
		};		
		request.setTag(tag);
		VolleySingleton.getInstance().addToRequestQueue(request);			
	}
	
	@Override
	public void deleteCardList(String userId, String shoppingItemIds, ResponseListener<String> listener, Object tag){
		Map<String,String> param = new HashMap<String,String>();
		param.put("memberId", userId);
		// The ids go as one string under shoppingItemIds, and the reply is read as a plain String.
		param.put("shoppingItemIds", shoppingItemIds);
		
		MapGsonRequest<String> request = new MapGsonRequest<String>( 
				URIUtils.DELETE_CARD_LIST_URL, param, listener){
			@Override
			protected TypeToken<ResultBean<String>> getTypeToken() {
				return new TypeToken<ResultBean<String>>(){};
			}
		};		
		request.setTag(tag);
		VolleySingleton.getInstance().addToRequestQueue(request);			
	}
}
