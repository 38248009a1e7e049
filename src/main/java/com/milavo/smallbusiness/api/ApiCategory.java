package com.milavo.smallbusiness.api;

import com.milavo.smallbusiness.bean.Category;
import com.milavo.smallbusiness.network.ResponseListener;

import java.util.List;

/**
 * Does not extend ApiBase, so it declares its own cancelRequest and has no PAGE_SIZE.
 */
public interface ApiCategory{
	/**
	 * 获取用户的关注的感兴趣的品类
	 * @param userId
	 * @param listener
	 * @param tag
	 */
	void getUserCategory(String userId,String marketId,ResponseListener<List<Category>> listener, Object tag);

	/**
	 * 添加关注
	 * @param userId
	 * @param categoryId
	 * @param listener
	 * @param tag
	 */
	void addFocuse(String userId,String categoryId,ResponseListener<Object> listener, Object tag);
	
	/**
	 * 取消关注
	 * @param userId
	 * @param categoryId
	 * @param listener
	 * @param tag
	 */
	void cancelFocuse(String userId,String categoryId,ResponseListener<Object> listener, Object tag);
	
	/**
	 * 批量添加关注
	 * @param userId
	 * @param categoryIds
	 * @param listener
	 * @param tag
	 */
	void batchAddFocus(String userId,String categoryIds,ResponseListener<Object> listener, Object tag);
	
	/**
	 * 批量取消关注
	 * @param userId
	 * @param categoryIds
	 * @param listener
	 * @param tag
	 */
	void batchCancelFocus(String userId,String categoryIds,ResponseListener<Object> listener, Object tag);


	/**
	 * Cancels every queued request carrying this tag.
	 */
	void cancelRequest(Object tag);
}
