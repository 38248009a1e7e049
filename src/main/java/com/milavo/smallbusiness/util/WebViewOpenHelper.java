/*
 * Static helpers that open web pages in the app. Each one builds a query map, always adding m=1,
 * and may add the user id or account read from preferences. It turns the map into a URL with
 * URIUtils and starts OtherWebViewActivity, or WebViewActivity2 for goods detail, with a title.
 * Nothing is shared between calls except values read from preferences.
 */
package com.milavo.smallbusiness.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.activity.OtherWebViewActivity;
import com.milavo.smallbusiness.activity.WebViewActivity2;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于webview的跳转辅助类
 */
public class WebViewOpenHelper {

    private static final String TAG = WebViewOpenHelper.class.getSimpleName();
    /**
     * Every URL built here carries this key with MOBILE as its value.
     */
    private static final String SOURCE = "m";
    /**
     * 设备来源为：移动端
     */
    private static final String MOBILE = "1";

    /**
     * 进入物流运单列表
     *
     * @param context
     */
    public static void enterOrderTransferActivity(Context context) {
        Map<String, String> params = new HashMap<>();
        // The default is "", so with no stored user the page receives an empty memberId.
        params.put("memberId", SPreferenceUtils.getInstance().getUserId(""));
        params.put(SOURCE, MOBILE);
        String url = URIUtils.encodeParameters(URIUtils.TRANSFER_SEND_LIST_URL, params);
        LogUtil.d(TAG, url);
        String title = AppUtils.getString(R.string.manager_logistics);
        Intent intent = OtherWebViewActivity.newIntent(context, url, true, title);
        // Only this helper builds the intent itself, in order to add CLEAR_TOP. If the activity is
        // already in the task, the activities above it are closed instead of a new copy stacking
        // up.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * 进入消息列表
     *
     * @param context
     */
    public static void enterMessageActivity(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", SPreferenceUtils.getInstance().getUserId(""));
        // This page uses the key "userID" and also sends the client type, unlike the "userId" key
        // used by the other helpers.
        params.put("client", Constant.CLIENT_TYPE);
        params.put(SOURCE, MOBILE);
        String url = URIUtils.encodeParameters(URIUtils.SYS_MESSAGE_QUERY_MESSAGE_URL, params);
        LogUtil.d(TAG, url);
        String title = AppUtils.getString(R.string.message_center);
        OtherWebViewActivity.openActivity(context, url, true, title);
    }

    /**
     * 进入订单运输列表
     *
     * @param context
     */
    public static void orderTransfer(Context context, String orderNo) {
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", orderNo);
        params.put("userId", SPreferenceUtils.getInstance().getUserId(""));
        params.put("fromCode", "1");
        params.put(SOURCE, MOBILE);
        String url = URIUtils.encodeParameters(URIUtils.TRANSFER_SHOW_LIST_URL, params);
        LogUtil.d(TAG, url);
        String title = AppUtils.getString(R.string.transfer_order);
        OtherWebViewActivity.openActivity(context, url, true, title);
    }

    /**
     * 进入帮助中心
     *
     * @param context
     */
    public static void enterHelpCenter(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put(SOURCE, MOBILE);
        String url = URIUtils.encodeParameters(URIUtils.HELP_CENTER_URL, params);
        String title = "帮助中心";
        OtherWebViewActivity.openActivity(context, url, true, title);
    }

    /**
     * The agreement pages pass an empty title.
     */
    public static void softwareProtocol(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put(SOURCE, MOBILE);
        String url = URIUtils.encodeParameters(URIUtils.SORT_WARE_AGREEMENT_URL, params);
        OtherWebViewActivity.openActivity(context, url, true, "");
    }

    public static void userProtocol(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put(SOURCE, MOBILE);
        String url = URIUtils.encodeParameters(URIUtils.USER_AGREEMENT_URL, params);
        OtherWebViewActivity.openActivity(context, url, true, "");
    }

    /**
     * 支付协议
     * @param context
     */
    public static void paymentAgree(Context context){
        Map<String, String> params = new HashMap<>();
        params.put(SOURCE,MOBILE);
        String url = URIUtils.encodeParameters(URIUtils.PAYMENT_AGREEMENT_URL, params);
        OtherWebViewActivity.openActivity(context,url,true,"");
    }

    /**
     * 商品详情
     *
     * @param context
     * @param productId 商品Id
     * @param platform  平台id
     */
    public static void enterGoodsDetail(Context context, String productId, String platform) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("productId", productId);
        params.put("platform", platform);
        params.put("fromCode", "1");
        params.put(SOURCE, MOBILE);
        String userId = SPreferenceUtils.getInstance().getUserId("");
        // A guest gets the detail page with no userId parameter, instead of an empty one.
        if (!TextUtils.isEmpty(userId)) {
            params.put("userId", userId);
        }
        String url = URIUtils.encodeParameters(URIUtils.PRODUCT_GET_PRODUCT_ID_URL, params);
        Log.d("zxx", "url:" + url);
        String title = AppUtils.getString(R.string.goods_detail);
        // Goods detail is the one page opened in WebViewActivity2.
        WebViewActivity2.openActivity(context, url, true, title);
    }


    /**
     * 账单
     *
     * @param context
     */
    public static void enterBill(Context context) {
        // The bill account comes from preferences, with "" as the default.
        String account = SPreferenceUtils.getInstance().getBill_account("");
        Log.e("AAA", "AAA" + account);
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        params.put("channelType", String.valueOf(1));
        params.put(SOURCE, MOBILE);
        String url = URIUtils.encodeParameters(URIUtils.BILL_URL, params);
        String title = "账单";
        OtherWebViewActivity.openActivity(context, url, true, title);
    }

    /**
     * Adds only the m=1 source parameter to a URL the caller supplies.
     */
    public static void openWebViewActivity(Context context, String url, String title) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(SOURCE, MOBILE);
        String requestUrl = URIUtils.encodeParameters(url, params);
        OtherWebViewActivity.openActivity(context, requestUrl, true, title);
    }

}
