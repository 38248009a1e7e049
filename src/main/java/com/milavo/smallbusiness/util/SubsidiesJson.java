/*
 * Builds and queues one paged request for a member's subsidy list. The reply is parsed as
 * ResultBean<Pagination<SubsidiesInfo>> and handed to the caller's listener.
 */
package com.milavo.smallbusiness.util;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.dto.SubsidiesInfo;
import com.milavo.smallbusiness.network.CustomGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;

import java.util.HashMap;

public class SubsidiesJson {
    /*
     * 
     * 获取补贴数据列表请求
     */
    public static void sendOrderInfoListRequest(int currentPage, String memberId, String subStatus, String pageSize,
                                                ResponseListener<Pagination<SubsidiesInfo>> orderInfoListener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("memberId", memberId);
        // subStatus is left out of the map when null or empty, so the server gets no status
        // filter; memberId and pageSize go in as given.
        if (!TextUtils.isEmpty(subStatus)) {
            params.put("subStatus", subStatus);
        }
        // The page number is sent as the caller counts it: currentPage 2 becomes pageNum "2" with
        // no offset.
        params.put("pageNum", String.valueOf(currentPage));
        params.put("pageSize", pageSize);

        CustomGsonRequest<Pagination<SubsidiesInfo>> request_orderinfo = new CustomGsonRequest<Pagination<SubsidiesInfo>>(
                URLUtilsV2.SUBSIDIES_STATE_NAME, params, orderInfoListener) {

            @Override
            protected TypeToken<ResultBean<Pagination<SubsidiesInfo>>> getTypeToken() {
                return new TypeToken<ResultBean<Pagination<SubsidiesInfo>>>() {
                };
            }
        };

        // Unlike the statistics request, this one gets no tag, so it cannot be cancelled by tag.
        VolleySingleton.getInstance().addToRequestQueue(request_orderinfo);
    }


}
