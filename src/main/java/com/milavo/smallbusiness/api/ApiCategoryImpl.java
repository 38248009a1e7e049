/*
 * Reads and changes a user's followed product categories through the shared Volley queue. Every
 * method fills a String map starting with userId and wraps it in a CustomGsonRequest whose
 * anonymous TypeToken names the ResultBean payload type. It then tags the request and enqueues it.
 * Only getUserCategory expects data back, a list of Category; the follow calls read an untyped
 * Object. The class implements ApiCategory directly rather than extending ApiBaseImpl, so it
 * carries its own cancelRequest.
 */
package com.milavo.smallbusiness.api;

import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.bean.Category;
import com.milavo.smallbusiness.network.CustomGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.URIUtils;
import com.milavo.smallbusiness.util.VolleySingleton;

import java.util.HashMap;
import java.util.List;

public class ApiCategoryImpl implements ApiCategory{

	/**
	 * 获取用户的关注的感兴趣的品类
	 *
	 * @param userId
	 * @param listener
	 * @param tag
	 */
	@Override
	public void getUserCategory(String userId,String marketId, ResponseListener<List<Category>> listener, Object tag) {
		HashMap<String, String> param = new HashMap<>();
		param.put("userId", userId);
		// Sends marketId alongside userId, both as strings. A null id is put into the HashMap as
		// it is.
		param.put("marketId", marketId);
		CustomGsonRequest<List<Category>> request = new CustomGsonRequest<List<Category>>(URIUtils.FOCUS_CATEGORY_GET_TOTAL_URL, param, listener) {
			@Override
			protected TypeToken<ResultBean<List<Category>>> getTypeToken() {
				return new TypeToken<ResultBean<List<Category>>>() {
				};
			}
		};

		request.setTag(tag);
		VolleySingleton.getInstance().addToRequestQueue(request);
	}

	/**
	 * 添加关注
	 *
	 * @param userId
	 * @param categoryId
	 * @param listener
	 * @param tag
	 */
	@Override
	public void addFocuse(String userId, String categoryId, ResponseListener<Object> listener, Object tag) {
		HashMap<String, String> param = new HashMap<>();
		param.put("userId", userId);
		// A single category goes under the key productCategoryId, while the batch methods use
		// categoryIds. The two kinds of call therefore differ by key and cannot be swapped.
		param.put("productCategoryId", categoryId);
		CustomGsonRequest<Object> request = new CustomGsonRequest<Object>(URIUtils.CATEGORY_ADD_FOCUS_URL, param, listener) {
			@Override
			protected TypeToken<ResultBean<Object>> getTypeToken() {
				return new TypeToken<ResultBean<Object>>() {
				};

			}
		};
		request.setTag(tag);
		VolleySingleton.getInstance().addToRequestQueue(request);
	}

	@Override
	public void cancelFocuse(String userId, String categoryId, ResponseListener<Object> listener, Object tag) {
		HashMap<String, String> param = new HashMap<>();
		param.put("userId", userId);
		param.put("productCategoryId", categoryId);
		CustomGsonRequest<Object> request = new CustomGsonRequest<Object>(URIUtils.CATEGORY_CANCEL_FOCUS_URL, param, listener) {
			@Override
			protected TypeToken<ResultBean<Object>> getTypeToken() {
				return new TypeToken<ResultBean<Object>>() {
				};

			}
		};
		request.setTag(tag);
		VolleySingleton.getInstance().addToRequestQueue(request);
	}

	@Override
	public void batchAddFocus(String userId, String categoryIds, ResponseListener<Object> listener, Object tag) {
		HashMap<String, String> param = new HashMap<>();
		param.put("userId", userId);
		// categoryIds is one string holding all the ids. Its separator is set by the caller, not
		// built here.
		param.put("categoryIds", categoryIds);
		CustomGsonRequest<Object> request = new CustomGsonRequest<Object>(URIUtils.FOCUS_CATEGORY_BATCH_ADD_URL, param, listener) {
			@Override
			protected TypeToken<ResultBean<Object>> getTypeToken() {
				return new TypeToken<ResultBean<Object>>() {
				};

			}
		};
		request.setTag(tag);
		VolleySingleton.getInstance().addToRequestQueue(request);
	}

	@Override
	public void batchCancelFocus(String userId, String categoryIds, ResponseListener<Object> listener, Object tag) {
		HashMap<String, String> param = new HashMap<>();
		param.put("userId", userId);
		param.put("categoryIds", categoryIds);
		CustomGsonRequest<Object> request = new CustomGsonRequest<Object>(URIUtils.FOCUS_CATEGORY_BATCH_CANCEL_URL, param, listener) {
			@Override
			protected TypeToken<ResultBean<Object>> getTypeToken() {
				return new TypeToken<ResultBean<Object>>() {
				};

			}
		};
		request.setTag(tag);
		VolleySingleton.getInstance().addToRequestQueue(request);
	}

	@Override
	public void cancelRequest(Object tag) {
		// This is the same cancellation as ApiBaseImpl: every request in the VolleySingleton queue
		// that carries this tag is cancelled, whichever API class sent it.
		VolleySingleton.getInstance().getRequestQueue().cancelAll(tag);
	}
}
