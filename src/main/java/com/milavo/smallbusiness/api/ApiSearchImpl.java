/*
 * Builds and queues asynchronous requests for product and shop search, facet words, facet markets,
 * category products, and the member's address book. Each method fills a string map, wraps it in a
 * request whose getTypeToken override names the ResultBean payload type, then tags it and queues
 * it through VolleySingleton. The two name searches use CustomGsonRequest, and every other method
 * uses MapGsonRequest. The address and token calls do not take a member id; they read it from
 * SPreferenceUtils when called, so they act for whichever user id is stored at that moment.
 */
package com.milavo.smallbusiness.api;

import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.bean.FacetWord;
import com.milavo.smallbusiness.bean.Market;
import com.milavo.smallbusiness.bean.Merchant;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.dto.AddressListDTO;
import com.milavo.smallbusiness.dto.RecommendInfo;
import com.milavo.smallbusiness.network.CustomGsonRequest;
import com.milavo.smallbusiness.network.MapGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.Constant;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.util.VolleySingleton;

import java.util.HashMap;
import java.util.List;

public class ApiSearchImpl extends ApiBaseImpl implements ApiSearch {

    /**
     * pageMo goes out under pageNum, so page 2 is sent as "2". adCanal is fixed to "02" and
     * pageSize to "10" on every search, and keyWords and orderMap pass through unchanged.
     */
    @Override
    public void searchProduct(String marketId, String memberId, int pageMo, String keyWords, String orderMap, ResponseListener<Pagination<RecommendInfo>> listener, Object tag) {
        HashMap<String, String> map = new HashMap<>();
        map.put("adCanal", "02");
        map.put("memberId", memberId);
        map.put("marketId", marketId);
        map.put("pageNum", String.valueOf(pageMo));
        map.put("keyWord", keyWords);
        map.put("orderMap", orderMap);
        map.put("pageSize", "10");

        // Unlike most calls in this class, the name searches build a CustomGsonRequest. They still
        // read the reply through a ResultBean token.
        CustomGsonRequest<Pagination<RecommendInfo>> request = new CustomGsonRequest<Pagination<RecommendInfo>>(URLUtilsV2.SEARCH_BY_PRODUCT_NAME,
                map, listener) {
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
     * Here the member id goes out under the key userId, not memberId as in searchProduct. No
     * orderMap is sent.
     */
    @Override
    public void searchShop(String marketId, String memberId, int pageNum, String keyWords, ResponseListener<Pagination<Merchant>> listener, Object tag) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", memberId);
        map.put("marketId", marketId);
        map.put("pageNum", String.valueOf(pageNum));
        map.put("keyWord", keyWords);
        map.put("pageSize", "10");

        CustomGsonRequest<Pagination<Merchant>> request = new CustomGsonRequest<Pagination<Merchant>>(URLUtilsV2.SEARCH_BY_BUSINESS_NAME,
                map, listener) {
            @Override
            protected TypeToken<ResultBean<Pagination<Merchant>>> getTypeToken() {
                return new TypeToken<ResultBean<Pagination<Merchant>>>() {
                };
            }
        };

        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * roleType comes from Constant.ROLE_TYPE and facetField is fixed to "name", so only marketId
     * and the keyword change between calls.
     */
    @Override
    public void getFacetWord(String marketId, String keyword, ResponseListener<List<FacetWord>> listener, Object tag) {
        HashMap<String, String> map = new HashMap<>();
        map.put("marketId", marketId);
        map.put("roleType", Constant.ROLE_TYPE);
        map.put("facetField", "name");
        map.put("facetWord", keyword);

        MapGsonRequest<List<FacetWord>> request = new MapGsonRequest<List<FacetWord>>(URLUtilsV2.PRODUCT_GET_FACET_WORD,
                map, listener) {
            @Override
            protected TypeToken<ResultBean<List<FacetWord>>> getTypeToken() {
                return new TypeToken<ResultBean<List<FacetWord>>>() {
                };
            }
        };

        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * This call and getFacetMarketByCateIds share PRODUCT_GET_FACET_MARKET and both return a list
     * of Market. They differ only in sending the single key keyWord instead of cateIds.
     */
    @Override
    public void getFacetMarketByKeyWord(String keyWord, ResponseListener<List<Market>> listener, Object tag) {
        HashMap<String, String> map = new HashMap<>();
        map.put("keyWord", keyWord);

        MapGsonRequest<List<Market>> request = new MapGsonRequest<List<Market>>(URLUtilsV2.PRODUCT_GET_FACET_MARKET,
                map, listener) {
            @Override
            protected TypeToken<ResultBean<List<Market>>> getTypeToken() {
                return new TypeToken<ResultBean<List<Market>>>() {
                };
            }
        };

        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);

    }

    /**
     * This sends only cateIds to the same facet-market URL used by the keyword variant.
     */
    @Override
    public void getFacetMarketByCateIds(String cateIds, ResponseListener<List<Market>> listener, Object tag) {
        HashMap<String, String> map = new HashMap<>();
        map.put("cateIds", cateIds);

        MapGsonRequest<List<Market>> request = new MapGsonRequest<List<Market>>(URLUtilsV2.PRODUCT_GET_FACET_MARKET,
                map, listener) {
            @Override
            protected TypeToken<ResultBean<List<Market>>> getTypeToken() {
                return new TypeToken<ResultBean<List<Market>>>() {
                };
            }
        };

        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Like getFacetWord, this adds Constant.ROLE_TYPE. Paging uses the caller's pageNum with a
     * fixed pageSize of "10", and cateIds and orderMap are forwarded as given.
     */
    @Override
    public void getProductByCateIds(String memberId, String cateIds, int pageNum, String orderMap, ResponseListener<Pagination<RecommendInfo>> listener, Object tag) {
        HashMap<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        map.put("cateIds", cateIds);
        map.put("roleType", Constant.ROLE_TYPE);
        map.put("pageNum", String.valueOf(pageNum));
        map.put("pageSize", "10");
        map.put("orderMap", orderMap);

        MapGsonRequest<Pagination<RecommendInfo>> request = new MapGsonRequest<Pagination<RecommendInfo>>(URLUtilsV2.PRODUCT_GET_PRODUCT_BY_CATE_IDS,
                map, listener) {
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
     * No member id parameter exists here. The id is read from SPreferenceUtils when the call is
     * made, so the stored user id must be set first.
     */
    @Override
    public void getAddressList(ResponseListener<List<AddressListDTO>> listener, Object tag) {
        HashMap<String, String> map = new HashMap<>();
        map.put("memberId", SPreferenceUtils.getInstance().getUserId(""));


        MapGsonRequest<List<AddressListDTO>> request = new MapGsonRequest<List<AddressListDTO>>(URLUtilsV2.ADDRESS_LIST,
                map, listener) {
            @Override
            protected TypeToken<ResultBean<List<AddressListDTO>>> getTypeToken() {
                return new TypeToken<ResultBean<List<AddressListDTO>>>() {
                };
            }
        };

        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * This sends only the stored member id and reads the reply as a single String.
     */
    @Override
    public void getToken(ResponseListener<String> listener, Object tag) {
        HashMap<String, String> map = new HashMap<>();
        map.put("memberId", SPreferenceUtils.getInstance().getUserId(""));


        MapGsonRequest<String> request = new MapGsonRequest<String>(URLUtilsV2.GET_TOKEN,
                map, listener) {
            @Override
            protected TypeToken<ResultBean<String>> getTypeToken() {
                return new TypeToken<ResultBean<String>>() {
                };
            }
        };

        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * memberId comes from SPreferenceUtils, while the contact, district, prefer and token values
     * come from the caller unchanged.
     */
    @Override
    public void addAddress(int oper, String id, String mobile, String detail, String district1, String district2, String district3, String linkman, String prefer, String token,
                           ResponseListener<String> listener, Object tag) {
        HashMap<String, String> map = new HashMap<>();
        // The id key is added only when oper equals 2. With oper 1, for example, the map has no id
        // entry at all.
        if (2==oper){
            map.put("id",id);
        }
        map.put("memberId", SPreferenceUtils.getInstance().getUserId(""));
        map.put("mobile",mobile);
        map.put("detail",detail);
        map.put("district1",district1);
        map.put("district2",district2);
        map.put("district3",district3);
        map.put("linkman",linkman);
        map.put("prefer",prefer);
        map.put("token",token);

        MapGsonRequest<String> request = new MapGsonRequest<String>(URLUtilsV2.ADD_ADDRESS,
                map, listener) {
            @Override
            protected TypeToken<ResultBean<String>> getTypeToken() {
                return new TypeToken<ResultBean<String>>() {
                };
            }
        };

        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * The address id is sent under the key id together with the stored member id.
     */
    @Override
    public void delAddress(String addressId, ResponseListener<String> listener, Object tag) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id",addressId);
        map.put("memberId",SPreferenceUtils.getInstance().getUserId(""));

        MapGsonRequest<String> request = new MapGsonRequest<String>(URLUtilsV2.DEL_ADDRESS,
                map, listener) {
            @Override
            protected TypeToken<ResultBean<String>> getTypeToken() {
                return new TypeToken<ResultBean<String>>() {
                };
            }
        };

        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * This has the same two-key shape as delAddress but posts to SET_DEAULT_ADDRESS.
     */
    @Override
    public void setDefaultAddress(String id, ResponseListener<String> listener, Object tag) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id",id);
        map.put("memberId",SPreferenceUtils.getInstance().getUserId(""));

        MapGsonRequest<String> request = new MapGsonRequest<String>(URLUtilsV2.SET_DEAULT_ADDRESS,
                map, listener) {
            @Override
            protected TypeToken<ResultBean<String>> getTypeToken() {
                return new TypeToken<ResultBean<String>>() {
                };
            }
        };

        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Unlike getAddressList, which returns a list, this decodes the reply into a single
     * AddressListDTO.
     */
    @Override
    public void queryDefaultAddress(ResponseListener<AddressListDTO> listener, Object tag) {
        HashMap<String, String> map = new HashMap<>();
        map.put("memberId",SPreferenceUtils.getInstance().getUserId(""));

        MapGsonRequest<AddressListDTO> request = new MapGsonRequest<AddressListDTO>(URLUtilsV2.QUERY_DEFAULT_ADDRESS,
                map, listener) {
            @Override
            protected TypeToken<ResultBean<AddressListDTO>> getTypeToken() {
                return new TypeToken<ResultBean<AddressListDTO>>() {
                };
            }
        };

        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }
}
