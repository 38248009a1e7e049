/*
 * Sends the app's shop and market queries, and its follow and unfollow actions, to the server
 * through Volley. Each method copies its arguments into a string map and wraps that map in an
 * anonymous CustomGsonRequest or MapGsonRequest. That subclass's getTypeToken tells Gson which
 * ResultBean payload type to build. The method then tags the request with the caller's tag and
 * adds it to the queue held by VolleySingleton. Methods return as soon as the request is queued,
 * and the outcome reaches the caller later through the ResponseListener. No method here reads or
 * writes shared fields, so calls can be made in any order.
 */
package com.milavo.smallbusiness.api;

import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.bean.Category;
import com.milavo.smallbusiness.bean.Merchant;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.bean.ShopDetail;
import com.milavo.smallbusiness.bean.param.NearbyMarketParam;
import com.milavo.smallbusiness.dto.ContactProductShopInfo;
import com.milavo.smallbusiness.dto.MarketInfo;
import com.milavo.smallbusiness.dto.Markets;
import com.milavo.smallbusiness.network.CustomGsonRequest;
import com.milavo.smallbusiness.network.MapGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.GsonUtil;
import com.milavo.smallbusiness.util.URIUtils;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.util.URLUtilsV3;
import com.milavo.smallbusiness.util.VolleySingleton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields of its own, and every method builds a fresh request object, so repeated calls
 * never reuse a request.
 */
public class ApiShopsImpl extends ApiBaseImpl implements ApiShops {
    @Override
    public void getShopDetail(String businessId, String memberId, ResponseListener<ShopDetail> listener, Object tag) {
        // Keys are the parameter names handed to the request; a HashMap keeps no order, so the
        // order of the puts does not matter.
        Map<String, String> param = new HashMap<>();
        param.put("businessId", businessId);
        param.put("memberId", memberId);
        CustomGsonRequest<ShopDetail> request = new CustomGsonRequest<ShopDetail>(URLUtilsV2.BUSINESS_GET_SHOP_DETAIL, param, listener) {
            @Override
            protected TypeToken<ResultBean<ShopDetail>> getTypeToken() {
                // The empty anonymous subclass keeps the full generic type ResultBean<ShopDetail>
                // at runtime, which erasure would otherwise drop, so Gson builds a ShopDetail
                // payload rather than a bare map; every request in this file repeats this pattern
                // with its own payload type.
                return new TypeToken<ResultBean<ShopDetail>>() {
                };
            }
        };
        // The tag is the key that Volley's cancelAll(tag) matches, so a caller can drop all of its
        // pending requests at once.
        request.setTag(tag);
        // This only queues the request; the network call and the listener callback happen later,
        // after this method has returned.
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    @Override
    public void getEncodeShopDetail(String businessId, String memberId, ResponseListener<ShopDetail> listener, Object tag) {
        Map<String, String> param = new HashMap<>();
        param.put("businessId", businessId);
        param.put("memberId", memberId);
        // Sends exactly the same two parameters as getShopDetail; the two methods differ only in
        // the request class (MapGsonRequest here, CustomGsonRequest there) and in the URL
        // constant, which comes from URL_V28.
        MapGsonRequest<ShopDetail> request = new MapGsonRequest<ShopDetail>(URLUtilsV2.URL_V28.BUSINESS_GET_SHOP_DETAIL, param, listener) {
            @Override
            protected TypeToken<ResultBean<ShopDetail>> getTypeToken() {
                return new TypeToken<ResultBean<ShopDetail>>() {
                };
            }
        };
        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    @Override
    public void getShopList(String userId, String marketId, String categoryId, String isFocus, int pageNum, ResponseListener<Pagination<Merchant>> listener, Object tag) {
        Map<String, String> param = new HashMap<>();
        param.put("userId", userId);
        param.put("marketId", marketId);
        param.put("categoryId", categoryId);
        param.put("isFocus", isFocus);
        // Page numbers travel as decimal strings because the map holds only strings; for example,
        // pageNum 3 becomes "3".
        param.put("pageNum", String.valueOf(pageNum));
        MapGsonRequest<Pagination<Merchant>> request = new MapGsonRequest<Pagination<Merchant>>(URLUtilsV2.URL_V28.BUSINESS_GET_SHOP_LIST, param, listener) {
            @Override
            protected TypeToken<ResultBean<Pagination<Merchant>>> getTypeToken() {
                return new TypeToken<ResultBean<Pagination<Merchant>>>() {
                };
            }
        };
        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    @Override
    public void getFocuseShopList(String userId, int pageNum, ResponseListener<Pagination<Merchant>> listener, Object tag) {
        Map<String, String> param = new HashMap<>();
        param.put("userId", userId);
        // Uses the same endpoint as getShopList, with isFocus fixed to "1" and no marketId or
        // categoryId keys at all.
        param.put("isFocus", "1");
        param.put("pageNum", String.valueOf(pageNum));
        MapGsonRequest<Pagination<Merchant>> request = new MapGsonRequest<Pagination<Merchant>>(URLUtilsV2.URL_V28.BUSINESS_GET_SHOP_LIST, param, listener) {
            @Override
            protected TypeToken<ResultBean<Pagination<Merchant>>> getTypeToken() {
                return new TypeToken<ResultBean<Pagination<Merchant>>>() {
                };
            }
        };
        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    @Override
    public void focuseShops(String userId, String businessId, ResponseListener<Object> listener, Object tag) {
        Map<String, String> param = new HashMap<>();
        param.put("userId", userId);
        param.put("businessId", businessId);
        // The payload is parsed as a plain Object, so callers receive whatever the server puts in
        // the result untyped.
        CustomGsonRequest<Object> request = new CustomGsonRequest<Object>(URIUtils.BUSINESS_ADD_FOCUS_URL, param, listener) {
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
    public void cancelFocuseShops(String userId, String businessId, ResponseListener<Object> listener, Object tag) {
        Map<String, String> param = new HashMap<>();
        param.put("userId", userId);
        param.put("businessId", businessId);
        // Sends exactly the same two keys as focuseShops; only the URL constant differs between
        // the follow and unfollow calls.
        CustomGsonRequest<Object> request = new CustomGsonRequest<Object>(URIUtils.BUSINESS_CANCEL_FOCUS_URL, param, listener) {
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
    public void getTopCategory(String userId, String marketId, ResponseListener<List<Category>> listener, Object tag) {
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", userId);
        param.put("marketId", marketId);
        // Giving Gson ResultBean<List<Category>> makes it build a typed list of Category objects
        // instead of generic maps.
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

    @Override
    public void getContactShop(String businessId, ResponseListener<ContactProductShopInfo> listener, Object tag) {
        Map<String, String> param = new HashMap<>();
        param.put("businessId", businessId);
        // Only businessId is sent here, with no member or user id alongside it.
        MapGsonRequest<ContactProductShopInfo> request = new MapGsonRequest<ContactProductShopInfo>(URLUtilsV2.URL_V28.GET_STORE_DETAILS, param, listener) {
            @Override
            protected TypeToken<ResultBean<ContactProductShopInfo>> getTypeToken() {
                return new TypeToken<ResultBean<ContactProductShopInfo>>() {
                };
            }
        };
        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * 获取引导的市场
     */
    @Override
    public void getMarket(ResponseListener<Markets> listener, Object tag) {
        // null is passed as the parameter argument where the other methods pass a map; the reply
        // is parsed as Markets.
        CustomGsonRequest<Markets> request_banner = new CustomGsonRequest<Markets>(URLUtilsV3.RECOMMEND_MARKET_URL, null, listener) {
            @Override
            protected TypeToken<ResultBean<Markets>> getTypeToken() {
                return new TypeToken<ResultBean<Markets>>() {
                };
            }
        };

        request_banner.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request_banner);
    }

    public void getNearbyMarket(NearbyMarketParam bean, ResponseListener<MarketInfo> listener, Object tag) {
        // Builds the parameters from the bean in two GsonUtil steps, bean to string and then
        // string to map, instead of putting keys in by hand.
        Map<String, String> param = GsonUtil.convertToMap(GsonUtil.convertToString(bean));
        // The URL is assembled on each call from a literal path through URIUtils.getUrl, rather
        // than taken from a constant.
        MapGsonRequest<MarketInfo> request = new MapGsonRequest<MarketInfo>(URIUtils.getUrl("v3/market/getNearbyMarket"), param, listener) {
            @Override
            protected TypeToken<ResultBean<MarketInfo>> getTypeToken() {
                return new TypeToken<ResultBean<MarketInfo>>() {
                };
            }
        };
        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

}
