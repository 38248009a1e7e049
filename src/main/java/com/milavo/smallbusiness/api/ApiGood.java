/*
 * Declares the home-page goods requests. Each method takes query values, a ResponseListener typed
 * to the payload it expects, and a tag, and returns nothing, so results reach the caller only
 * through the listener.
 */
package com.milavo.smallbusiness.api;

import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.bean.Product;
import com.milavo.smallbusiness.bean.PushAD;
import com.milavo.smallbusiness.dto.Banner;
import com.milavo.smallbusiness.dto.ContactInfo;
import com.milavo.smallbusiness.dto.InterestCategory;
import com.milavo.smallbusiness.dto.InterestInfo;
import com.milavo.smallbusiness.dto.RecommendInfo;
import com.milavo.smallbusiness.network.ResponseListener;

import java.util.List;

/**
 * desc:首页商品
 */
public interface ApiGood extends ApiBase{
	/**
	 * pageNum picks the page, and paged calls return a Pagination wrapper rather than a bare list.
	 */
	public void getTopProduct(String memberId, String marketId, int pageNum,
									ResponseListener<Pagination<RecommendInfo>> listener, Object tag);

	public void getCategoryProduct(String userId, String marketId, String cateId, int pageNum,
										   ResponseListener<Pagination<InterestInfo>> listener, Object tag);

	/**
	 * The payload is a list of lists of InterestCategory, so callers receive the categories
	 * already grouped.
	 */
	public void getInterestCategory(String userId, String marketId,
											ResponseListener<List<List<InterestCategory>>> listener, Object tag);

	public void getShopsProduct(String userId, String businessId, String productId, int pageNum,
			ResponseListener<Pagination<Product>> listener, Object tag);


	public void getBanner(String marketId,ResponseListener<List<Banner>> listener, Object tag);

	public void getPushADList(String marketId, String signHead,
			ResponseListener<List<PushAD>> listener, Object tag);

	/**
	 * The same tag and listener pattern applies here: the tag marks the request and the listener
	 * receives the page.
	 */
	public void getContact(String memberId, int pageNum, ResponseListener<Pagination<ContactInfo>> listener, Object tag);

	public void getUserConcernGoods(String userId, int pageNum, ResponseListener<Pagination<RecommendInfo>> listener,
			Object tag);

}
