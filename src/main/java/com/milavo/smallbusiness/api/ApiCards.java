package com.milavo.smallbusiness.api;

import com.milavo.smallbusiness.bean.CardPageBean;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.network.ResponseListener;

/**
 * Each call queues a tagged request, and cancelRequest with the same tag drops it. Wire keys
 * differ from parameter names; see the implementation.
 */
public interface ApiCards extends ApiBase{
	/**
	 * 查询购物车
	 * 
	 * @param userId ---登录用户id
	 */
	void queryCardList(String userId, int pageNum, ResponseListener<Pagination<CardPageBean>> listener, Object tag);
	
	/**
	 * 加入购物车
	 * 
	 * @param memberId 
	 * @param shoppingItemDetails 
	 */
	void addCardList(String memberId, String shoppingItemDetails, ResponseListener<String> listener, Object tag);
	
	/**
	 * 修改购物车
	 * 
	 * @param memberId 
	 * @param shoppingItemDetails 
	 */
	void updateCardList(String memberId, String shoppingItemDetails, ResponseListener<String> listener, Object tag);
	
	/**
	 * 删除购物车
	 * 
	 * @param memberId 
	 * @param shoppingItemIds 
	 */
	void deleteCardList(String memberId, String shoppingItemIds, ResponseListener<String> listener, Object tag);
	
}
