/*
 * Builds and queues asynchronous HTTP requests for adding and listing orders, commission queries,
 * card orders, manager lists, same-city checks and logistics details. Each method packs its
 * arguments into a string-to-string map and builds a MapGsonRequest for a fixed URL constant. The
 * request is an anonymous subclass that overrides getTypeToken, so the reply is read as a
 * ResultBean wrapping the type the listener expects. The request is then tagged and queued through
 * VolleySingleton, and the method returns at once; results reach the caller through the listener
 * given to the request. No state is kept between calls. Two overloaded pairs share an endpoint:
 * both addOrder variants post to ORDER_BUYERADD_API, and both queryCommission variants post to
 * GET_QUERY_ACT.
 */
package com.milavo.smallbusiness.api;

import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.bean.ComminMoneyBean;
import com.milavo.smallbusiness.bean.ManagerBean;
import com.milavo.smallbusiness.bean.Order;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.bean.param.AddOrderParam;
import com.milavo.smallbusiness.bean.param.CardOrderParam;
import com.milavo.smallbusiness.dto.LogisticsDetailsInfo;
import com.milavo.smallbusiness.dto.OrderListInfo;
import com.milavo.smallbusiness.network.MapGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.GsonUtil;
import com.milavo.smallbusiness.util.URIUtils;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.util.URLUtilsV3;
import com.milavo.smallbusiness.util.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

/**
 *订单相关 的api
 */
public class ApiOrderImpl extends ApiBaseImpl implements ApiOrder {


    /**
     * Sends only memberId and orderNo. Its URL comes from URLUtilsV3, while most calls here use
     * URLUtilsV2 constants, and the ResultBean payload is read as a plain String.
     */
    @Override
    public void addOrderInfo(String memberId,String orderNo, ResponseListener<String> listener, Object tag) {
        HashMap<String, String> map = new HashMap<>();
        map.put("memberId",memberId);
        map.put("orderNo", orderNo);
        MapGsonRequest<String> request = new MapGsonRequest<String>(URLUtilsV3.ORDER_ADD_URL,
                map, listener) {
            // The anonymous TypeToken subclass keeps the full generic type ResultBean<String>
            // available at runtime for Gson; a plain class literal would lose the type argument.
            @Override
            protected TypeToken<ResultBean<String>> getTypeToken() {
                return new TypeToken<ResultBean<String>>() {
                };
            }
        };

        // The tag lets the caller cancel all of its pending requests at once through Volley's
        // queue by passing the same tag object.
        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * The userId argument goes out under the key memberId. pageNum is turned into text, so 3
     * becomes "3". pageSize is fixed at "10", so callers cannot change the page length.
     */
    @Override
    public void getOrderInfo(int pageNum, String userId, String orderStatus, ResponseListener<Pagination<OrderListInfo>> listener, Object tag) {
        HashMap<String, String> map = new HashMap<>();
        map.put("memberId", userId);
        map.put("orderStatus", orderStatus);
        map.put("pageNum", String.valueOf(pageNum));
        map.put("pageSize", "10");

        // The token below unwraps the ResultBean so the listener receives a Pagination of
        // OrderListInfo.
        MapGsonRequest<Pagination<OrderListInfo>> request = new MapGsonRequest<Pagination<OrderListInfo>>(URLUtilsV2.URL_V28.ORDER_LIST_API,
                map, listener) {
            @Override
            protected TypeToken<ResultBean<Pagination<OrderListInfo>>> getTypeToken() {
                return new TypeToken<ResultBean<Pagination<OrderListInfo>>>() {
                };
            }
        };

        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);

    }

    /**
     * 下单
     */
    @Override
    public void addOrder(String memberId,String paymentStr,String businessId,String marketId,double orderAmount,
                         double payAmount,double discountAmount,String jProductDetails,String leavingMessage,String addressJson,
                         ResponseListener<Order> listener, Object tag){
        // Each double is written with String.valueOf. For example, 25.5 is sent as "25.5" and a
        // whole 30 is sent as "30.0", not as a formatted money string.
        Map<String, String> map = new HashMap<>();
        map.put("memberId",memberId);
        map.put("businessId", businessId);
        map.put("marketId", marketId);
        map.put("orderAmount", String.valueOf(orderAmount));
        map.put("payAmount", String.valueOf(payAmount));
        map.put("discountAmount", String.valueOf(discountAmount));
        // orderSource "2", channel "1" and tradePwd are set here rather than taken from the
        // caller, so every order from this overload carries the same three values.
        map.put("orderSource", "2");
        map.put("channel","1");
        map.put("tradePwd","");
        // jProductDetails and addressJson must already be built strings; they are placed unchanged
        // under jProductDetails and jsonAddress. leavingMessage goes under the key message.
        map.put("jProductDetails", jProductDetails);
        map.put("message", leavingMessage);
        map.put("jsonAddress", addressJson);

        MapGsonRequest<Order> request = new MapGsonRequest<Order>(URLUtilsV2.URL_V28.ORDER_BUYERADD_API,
                map, listener) {
            @Override
            protected TypeToken<ResultBean<Order>> getTypeToken() {
                return new TypeToken<ResultBean<Order>>() {
                };
            }
        };

        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }


    /**
     * This overload does not list fields by hand. GsonUtil turns the AddOrderParam into text and
     * that text into the field map, so the request keys follow the bean's serialized field names.
     * It posts to the same endpoint and reads the same Order type as the other addOrder.
     */
    @Override
    public void addOrder(AddOrderParam bean, ResponseListener<Order> listener,Object tag) {
        Map<String, String> map = GsonUtil.convertToMap(GsonUtil.convertToString(bean));

        MapGsonRequest<Order> request = new MapGsonRequest<Order>(URLUtilsV2.URL_V28.ORDER_BUYERADD_API,
                map, listener) {
            @Override
            protected TypeToken<ResultBean<Order>> getTypeToken() {
                return new TypeToken<ResultBean<Order>>() {
                };
            }
        };
        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Both amounts are sent as decimal strings, as in addOrder. The reply is a map from string
     * keys to ComminMoneyBean values.
     */
    @Override
    public void queryCommission(String businessId, double orderAmount, double payAmount, String buyerId, String productListStr, ResponseListener<Map<String, ComminMoneyBean>> listener, Object tag) {
        Map<String, String> map = new HashMap<>();
        map.put("businessId", businessId);
        map.put("orderAmount", String.valueOf(orderAmount));
        map.put("payAmount", String.valueOf(payAmount));
        map.put("buyerId", buyerId);
        map.put("productListStr", productListStr);

        MapGsonRequest<Map<String, ComminMoneyBean>> request = new MapGsonRequest<Map<String, ComminMoneyBean>>(URLUtilsV2.URL_V28.GET_QUERY_ACT,
                map, listener) {
            @Override
            protected TypeToken<ResultBean<Map<String, ComminMoneyBean>>> getTypeToken() {
                return new TypeToken<ResultBean<Map<String, ComminMoneyBean>>>() {
                };
            }
        };

        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * This overload passes a single jsonArray string to a different MapGsonRequest constructor
     * instead of a field map. It targets the same GET_QUERY_ACT URL and reads the same response
     * type.
     */
    @Override
    public void queryCommission(String jsonArray, ResponseListener<Map<String, ComminMoneyBean>> listener, Object tag) {

        MapGsonRequest<Map<String, ComminMoneyBean>> request = new MapGsonRequest<Map<String, ComminMoneyBean>>(URLUtilsV2.URL_V28.GET_QUERY_ACT,
                jsonArray, listener) {
            @Override
            protected TypeToken<ResultBean<Map<String, ComminMoneyBean>>> getTypeToken() {
                return new TypeToken<ResultBean<Map<String, ComminMoneyBean>>>() {
                };
            }
        };

        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);

    }

    /**
     * Like the bean-based addOrder, this builds its field map from the CardOrderParam through
     * GsonUtil. The reply is read as a String.
     */
    @Override
    public void cardOrder(CardOrderParam cardOrderParams, ResponseListener<String> listener, Object tag) {



        Map<String, String> map = GsonUtil.convertToMap(GsonUtil.convertToString(cardOrderParams));

        MapGsonRequest<String> request = new MapGsonRequest<String>(URLUtilsV2.URL_V28.GET_CARD_ORDER,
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
     * This call uses URLUtilsV2.SEND_INTO_URL directly rather than a URL_V28 constant, and it
     * sends the status string as given. The listener receives a Pagination of ManagerBean.
     */
    @Override
    public void goManager(String memberId, String status, ResponseListener<Pagination<ManagerBean>> listener, Object tag) {
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        map.put("status", status);

        MapGsonRequest<Pagination<ManagerBean>> request = new MapGsonRequest<Pagination<ManagerBean>>(URLUtilsV2.SEND_INTO_URL,
                map, listener) {
            @Override
            protected TypeToken<ResultBean<Pagination<ManagerBean>>> getTypeToken() {
                return new TypeToken<ResultBean<Pagination<ManagerBean>>>() {
                };
            }
        };

        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }


    /**
     * This call takes its URL from URIUtils. businessIdListStr must already be a single string
     * holding the business ids, and the reply is a map of string keys to string values.
     */
    @Override
    public void querySameCity(String receiptCityName, String businessIdListStr, ResponseListener<Map<String,String>> listener, Object tag) {
        HashMap<String, String> map = new HashMap<>();

         map.put("receiptCityName", receiptCityName);
        map.put("businessIdListStr", businessIdListStr);

        MapGsonRequest<Map<String,String>> request = new MapGsonRequest<Map<String,String>>(URIUtils.QUERY_SAME_CITY_URL,
                map, listener) {
            @Override
            protected TypeToken<ResultBean<Map<String,String>>> getTypeToken() {
                return new TypeToken<ResultBean<Map<String,String>>>() {
                };
            }
        };

        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);

    }

    /**
     * This call also takes its URL from URIUtils. It sends orderNo and memberId, and the token
     * decodes the reply into a LogisticsDetailsInfo.
     */
    @Override
    public void getLogisticsDetails(String orderNo, String memberId, ResponseListener<LogisticsDetailsInfo> listener, Object tag) {
        Map<String, String> map = new HashMap<>();
        map.put("orderNo", orderNo);
        map.put("memberId", memberId);

        MapGsonRequest<LogisticsDetailsInfo> request = new MapGsonRequest<LogisticsDetailsInfo>(URIUtils.LOGISTICS_DETAILS_URL,
                map, listener) {
            @Override
            protected TypeToken<ResultBean<LogisticsDetailsInfo>> getTypeToken() {
                return new TypeToken<ResultBean<LogisticsDetailsInfo>>() {
                };
            }
        };
        request.setTag(tag);
        VolleySingleton.getInstance().addToRequestQueue(request);
    }
}
