/*
 * Implements the ApiGood calls as asynchronous Volley requests. Each method follows the same path:
 * put its arguments into a string map (numbers through String.valueOf), add any fixed values,
 * build an anonymous CustomGsonRequest or MapGsonRequest subclass for one endpoint constant, set
 * the caller's tag and hand the request to the shared VolleySingleton queue. Each subclass
 * overrides getTypeToken to give the full response type, ResultBean wrapping the payload, because
 * type arguments are erased at run time. No state is kept between calls, and results reach the
 * caller only through the listener.
 */
package com.milavo.smallbusiness.api;

import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.bean.Product;
import com.milavo.smallbusiness.bean.PushAD;
import com.milavo.smallbusiness.dto.Banner;
import com.milavo.smallbusiness.dto.ContactInfo;
import com.milavo.smallbusiness.dto.InterestCategory;
import com.milavo.smallbusiness.dto.InterestInfo;
import com.milavo.smallbusiness.dto.RecommendInfo;
import com.milavo.smallbusiness.network.CustomGsonRequest;
import com.milavo.smallbusiness.network.MapGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.URIUtils;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.util.VolleySingleton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiGoodImpl extends ApiBaseImpl implements ApiGood {

    /**
     * Requests one page of products for an interest category, sending a fixed page size of ten.
     */
    @Override
    public void getCategoryProduct(String userId, String marketId,
            String cateId, int pageNum,
            ResponseListener<Pagination<InterestInfo>> listener, Object tag) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userId", userId);
        param.put("marketId", marketId);
        param.put("cateId", cateId);
        // The page number is sent as decimal text, so 3 becomes "3".
        param.put("pageNum", String.valueOf(pageNum));
        param.put("pageSize", "10");

        CustomGsonRequest<Pagination<InterestInfo>> request = new CustomGsonRequest<Pagination<InterestInfo>>(
                URIUtils.INTEREST_PRODUCT_LIST_URL, param, listener) {

            @Override
            protected TypeToken<ResultBean<Pagination<InterestInfo>>> getTypeToken() {
                // The empty braces create an anonymous TypeToken subclass, which is how Gson
                // captures a generic type such as ResultBean<Pagination<InterestInfo>>.
                return new TypeToken<ResultBean<Pagination<InterestInfo>>>() {
                };
            }
        };
        // The tag is set before queueing so the request can later be matched by it, for example
        // through Volley's cancelAll(tag).
        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Fetches the grouped categories for a user and market, and no paging values are sent.
     */
    @Override
    public void getInterestCategory(String userId, String marketId,
            ResponseListener<List<List<InterestCategory>>> listener, Object tag) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userId", userId);
        param.put("marketId", marketId);
        CustomGsonRequest<List<List<InterestCategory>>> request = new CustomGsonRequest<List<List<InterestCategory>>>(
                URIUtils.FOCUS_CATEGORY_URL, param, listener) {

            @Override
            protected TypeToken<ResultBean<List<List<InterestCategory>>>> getTypeToken() {

                // The doubly nested list type has to match the nested arrays of the response
                // payload.
                return new TypeToken<ResultBean<List<List<InterestCategory>>>>() {
                };
            }
        };
        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Pages through one business's products, and also passes productId. Unlike getTopProduct and
     * getCategoryProduct, it sends no pageSize.
     */
    @Override
    public void getShopsProduct(String userId, String businessId, String productId,
            int pageNum, ResponseListener<Pagination<Product>> listener, Object tag) {

        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", userId);
        param.put("businessId", businessId);
        param.put("productId", productId);
        param.put("pageNum", String.valueOf(pageNum));

        CustomGsonRequest<Pagination<Product>> request = new CustomGsonRequest<Pagination<Product>>(
                URLUtilsV2.PRODUCT_GET_SHOP_PRODUCT_LIST, param, listener) {

            @Override
            protected TypeToken<ResultBean<Pagination<Product>>> getTypeToken() {
                return new TypeToken<ResultBean<Pagination<Product>>>() {
                };
            }
        };
        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Fetches one page of recommended products for a member and market, ten per page.
     */
    @Override
    public void getTopProduct(String memberId, String marketId, int pageNum,
            ResponseListener<Pagination<RecommendInfo>> listener, Object tag) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("memberId", memberId);
        // The fixed adCanal value "02" is sent on every call, and getBanner sends the same value.
        param.put("adCanal", "02");
        param.put("marketId", marketId);
        param.put("pageNum", String.valueOf(pageNum));
        param.put("pageSize", "10");
        CustomGsonRequest<Pagination<RecommendInfo>> request = new CustomGsonRequest<Pagination<RecommendInfo>>(
                URIUtils.RECOMMEND_MARKET_PUSH_URL, param, listener) {

            @Override
            protected TypeToken<ResultBean<Pagination<RecommendInfo>>> getTypeToken() {
                return new TypeToken<ResultBean<Pagination<RecommendInfo>>>() {
                };
            }
        };
        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Requests banners for a market, with adCanal "02" and a fixed number of "3". Here the
     * parameter map is named prams.
     */
    @Override
    public void getBanner(String marketId, ResponseListener<List<Banner>> listener,
            Object tag) {
        HashMap<String, String> prams = new HashMap<String, String>();
        prams.put("adCanal", "02");
        prams.put("marketId", marketId);
        prams.put("number", "3");
        CustomGsonRequest<List<Banner>> request_banner = new CustomGsonRequest<List<Banner>>(
                URIUtils.RECOMMEND_BANNER_URL, prams, listener) {
            @Override
            protected TypeToken<ResultBean<List<Banner>>> getTypeToken() {
                return new TypeToken<ResultBean<List<Banner>>>() {
                };
            }
        };
        request_banner.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request_banner);

    }

    @Override
    public void getPushADList(String marketId, String signHead,
            ResponseListener<List<PushAD>> listener, Object tag) {
        HashMap<String, String> prams = new HashMap<String, String>();
        prams.put("marketId", marketId);
        // signHead is sent under the key adSignHead.
        prams.put("adSignHead", signHead);

        // This method and the two after it build a MapGsonRequest instead of a CustomGsonRequest,
        // with the same constructor arguments and the same getTypeToken override.
        MapGsonRequest<List<PushAD>> request = new MapGsonRequest<List<PushAD>>(
                URLUtilsV2.PUSH_AD_INFO_NEW_AD_LIST, prams, listener) {
            @Override
            protected TypeToken<ResultBean<List<PushAD>>> getTypeToken() {

                return new TypeToken<ResultBean<List<PushAD>>>() {
                };
            }
        };
        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);

    }

    @Override
    public void getContact(String memberId, int pageNum,
            ResponseListener<Pagination<ContactInfo>> listener, Object tag) {
        HashMap<String, String> param = new HashMap<String, String>();
        // The memberId argument is sent under the key userId.
        param.put("userId", memberId);
        param.put("pageNum", String.valueOf(pageNum));

        MapGsonRequest<Pagination<ContactInfo>> request = new MapGsonRequest<Pagination<ContactInfo>>(
                URLUtilsV2.URL_V28.GET_CONTACT_SELLER, param, listener) {
            @Override
            protected TypeToken<ResultBean<Pagination<ContactInfo>>> getTypeToken() {
                return new TypeToken<ResultBean<Pagination<ContactInfo>>>() {
                };
            }
        };
        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);

    }

    /**
     * Fetches one page of the products the user follows, ten per page, in the same
     * Pagination<RecommendInfo> shape that getTopProduct returns.
     */
    @Override
    public void getUserConcernGoods(String userid, int pageNum,
            ResponseListener<Pagination<RecommendInfo>> listener, Object tag) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userid", userid);
        param.put("pageNum", String.valueOf(pageNum));
        param.put("pageSize", "10");
        MapGsonRequest<Pagination<RecommendInfo>> request = new MapGsonRequest<Pagination<RecommendInfo>>(
                URLUtilsV2.V30_USER_CONCERN_PRODUCTS_CONCERNED, param, listener) {

            @Override
            protected TypeToken<ResultBean<Pagination<RecommendInfo>>> getTypeToken() {
                return new TypeToken<ResultBean<Pagination<RecommendInfo>>>() {
                };
            }
        };
        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);

    }

}
