/*
 * Sends a request for one page of a member's order list through the shared Volley queue; the
 * result reaches only the listener passed in, and the method returns nothing.
 */
package com.milavo.smallbusiness.util;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.dto.OrderListInfo;
import com.milavo.smallbusiness.network.CustomGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;

import java.util.HashMap;

public class OrderInfoJson {
    /*
     *
     * 获取订单列表请求
     */
    public static void sendOrderInfoListRequest(int currentPage, String memberId, String orderStatus, String pageSize,
                                                ResponseListener<Pagination<OrderListInfo>> orderInfoListener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("memberId", memberId);
        // A null or empty status leaves the filter out entirely instead of sending an empty value.
        if (!TextUtils.isEmpty(orderStatus)) {
            params.put("orderStatus", orderStatus);
        }
        // Page number and page size travel as strings because the params map holds only strings.
        params.put("pageNum", String.valueOf(currentPage));
        params.put("pageSize", pageSize);

        CustomGsonRequest<Pagination<OrderListInfo>> request_orderinfo = new CustomGsonRequest<Pagination<OrderListInfo>>(
                URLUtilsV2.ORDER_LIST_NAME, params, orderInfoListener) {

            // Supplies the full generic response type, which no class literal can express because
            // of erasure.
            @Override
            protected TypeToken<ResultBean<Pagination<OrderListInfo>>> getTypeToken() {
                return new TypeToken<ResultBean<Pagination<OrderListInfo>>>() {
                };
            }
        };

        VolleySingleton.getInstance().addToRequestQueue(request_orderinfo);
    }
}
