/*
 * Holds the server hosts and builds endpoint URLs by joining a host with a relative path, plus a
 * helper that appends URL-encoded query parameters. Paths are private constants; the public URL
 * constants are computed once when the class loads, most with the API host via getUrl and a later
 * block with the H5 host via getH5Url. Changing BASE_REQUEST_HOST or BASE_REQUEST_HOST_H5 at
 * runtime therefore affects only later calls to getUrl and getH5Url, not the URL constants already
 * built.
 */
package com.milavo.smallbusiness.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class URIUtils {
     /**
      * Ends with a slash because the paths below are written without a leading one, and getUrl
      * joins them by plain concatenation.
      */
     public static final String PRODUCTION_HOST = "https://api.farmmarket.example/"; // 接口域名
     public static final String PRODUCTION_HOST_H5 = "https://m.farmmarket.example/"; // H5域名

    /**
     * Read once at class load from the system property farmmarket.host, falling back to
     * PRODUCTION_HOST when the property is unset; a value given there must end with a slash just
     * like the default.
     */
    public static String BASE_REQUEST_HOST = System.getProperty("farmmarket.host", PRODUCTION_HOST); // 设置项：指向本机的服务
    /**
     * No property override here: this stays PRODUCTION_HOST_H5 unless code assigns the field.
     */
    public static String BASE_REQUEST_HOST_H5 = PRODUCTION_HOST_H5;

    /**
     * URL模板： 域名地址 + 接口地址
     */
    public static String getUrl(String url) {
        // No separator or check is added: with the default host, getUrl("member/getInfo") gives
        // PRODUCTION_HOST followed by member/getInfo, and a path starting with a slash would give
        // a double slash.
        return BASE_REQUEST_HOST + url;
    }

    /**
     * H5 URL模板： 域名地址 + 接口地址
     */
    public static String getH5Url(String url) {
        // Same joining as getUrl but with the H5 host, which the web pages below, such as the
        // agreement pages, are built from.
        return BASE_REQUEST_HOST_H5 + url;
    }

    /*
     * 将参数编码后拼接到url
     */
    public static String encodeParameters(String url, Map<String, String> params) {
        // s starts as the input url, so that url is returned unchanged if encoding fails.
        String s = url;
        try {
            StringBuilder encodedparams = new StringBuilder();
            encodedparams.append(url);
            // Chooses the separator: a '?' or '&' after position 0 means a query already exists,
            // so '&' is added, otherwise '?'. A '?' or '&' at position 0 does not count, since
            // indexOf must be greater than 0.
            if (url.indexOf('&') > 0 || url.indexOf('?') > 0) {
                encodedparams.append("&");
            } else {
                encodedparams.append("?");
            }

            // Each key and value is encoded as UTF-8 form data, where a space becomes '+', and
            // pairs follow the map's iteration order, which a HashMap does not fix.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedparams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                encodedparams.append('=');
                encodedparams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                encodedparams.append('&');
            }
            // Drops the last character: the '&' after the final pair, or for an empty map the
            // separator itself. Example: url "a/b" with {k: "v w"} builds "a/b?k=v+w&" and returns
            // "a/b?k=v+w"; an empty map returns "a/b".
            encodedparams.deleteCharAt(encodedparams.length() - 1);
            s = encodedparams.toString();// 编码后的url
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;

    }

    /* 获取一级类目 */
    private static final String LIST_TOP_CATEGORY_API = "focusCategory/listTopProductCategory";
    /* 获取子类目 */
    private static final String GET_CHILD_PRODUCT_CATEGORY_API = "focusCategory/getChildProductCategory";
    /* 获取全部省级列表 */
    private static final String AREA_GET_ALL_PROVINCE_API = "area/getAllProvince";
    /* 获取子级区域 */
    private static final String AREA_GET_CHILD_API = "area/getChild";
    /* 获取区域下所有市场 */
    private static final String AREA_GET_MARKET_API = "market/getList";
    /* 获取广告banner列表 */
    private static final String RECOMMEND_BANNER_LIST_API = "pushAdInfo/adList";
    /* 获取自营市场 */
    private static final String RECOMMEND_MARKET_LIST_API = "market/getOurOwnMarket";
    /* 获取城市级市场*/
    private static final String RECOMMEND_CITY_LIST_API = "market/getOne";
    /* 获取市场推荐商品 */
    private static final String RECOMMEND_MARKET_PUSH_API = "pushAdInfo/productList";
    /* 获取收藏商品 */
    private static final String INTEREST_PRODUCT_LIST_API = "userCollectProduct/getList";
    /* 获取收藏类目列表 */
    private static final String FOCUS_CATEGORY_API = "focusCategory/getFocusCategory";
    /* 提交需开通市场 */
    private static final String MARKET_ADD_REMARKET_API = "market/addReMarket";
    /* 添加市场 */
    private static final String MARKET_ADD_MARKET_API = "market/addMarket";
    /* 获取个人信息 */
    private static final String MEMBER_GET_INFO_API = "member/getInfo";
    /* 批量收藏类目 */
    private static final String FOCUS_CATEGORY_BATCH_ADD_API = "focusCategory/batchAddFocus";

    /* 批量取消收藏类目 */
    private static final String FOCUS_CATEGORY_BATCH_CANCEL_API = "focusCategory/batchCancelFocus";

    /* 查询一级收藏类目的信息 */
    private static final String FOCUS_CATEGORY_GET_TOTAL_API = "focusCategory/getTotalCateList";

    /* 某个区域周边农品商列表*/
    private static final String BUSINESS_GET_SHOP_LIST_API = "business/getShopList";

    /* 收藏商品 */
    private static final String PRODUCT_ADD_FOCUS_API = "userCollectProduct/addFocus";

    /* 取消收藏商品 */
    private static final String PRODUCT_CANCEL_FOCUS_API = "userCollectProduct/cancelFocus";

    /* 获取农品商下商品列表 */
    private static final String BUSINESS_SHOP_PRODUCT_LIST_API = "business/getShopProductList";

    /*关注农品商 */
    private static final String BUSINESS_ADD_FOCUS_API = "business/addFocus";

    /*取消关注农品商 */
    private static final String BUSINESS_CANCEL_FOCUS_API = "business/cancelFocus";

    /* 拨打货商客服电话  */
    private static final String CALL_STATISTICS_API = "callstatiStics/addCallstatiStics";

    private static final String CATEGORY_ADD_FOCUS_API = "focusCategory/addFocus";//关注品类

    private static final String CATEGORY_CANCEL_FOCUS_API = "focusCategory/cancelFocus";//取消关注品类

    /**
     * Unlike most paths here, this one carries its own gd-api/ prefix, so getUrl yields the API
     * host followed by gd-api/pushAdInfo/getFarmersImg.
     */
    private static final String ACCOUNT_SECURITY_API = "gd-api/pushAdInfo/getFarmersImg";//账户安全获取图片

    /* 系统消息查询列表*/
    private static final String SYS_MESSAGE_QUERY_MESSAGE = "sysMessage/queryMessageList";

    /* 新商易推送我的赠送徽  */
    private static final String TRANSFER_SEND_LIST = "v2/transfer/getListPage";

    /* 申请调运单-查询列表  */
    private static final String TRANSFER_SHOW_LIST = "transfer/showList";

    /*banner 列表网页 帮助中心*/
    private static final String HELP_CENTER_ = "helps/nsy/help-center.html";

    /* 新商易获取购物车列表  */
    private static final String QUERY_CARD_LIST = "v1/cart/query";

    /* 新商易修改购物车列表  */
    private static final String UPDATE_CARD_LIST = "v1/cart/modify";

    /* 新商易加入购物车列表  */
    private static final String ADD_CARD_LIST = "v1/cart/add";

    /* 新商易删除购物车选中列表  */
    private static final String DELETE_CARD_LIST = "v1/cart/delete";

    /* 单据管理列表    */
    private static final String BILL = "billDetail/showBill";

    /* 统计接口  */
    private static final String STATISTICAL = "appactivitystat/startup";

    /* 获取所有省市区 */
    private static final String GET_PROVINCE_CITY_API = "gd-api/v2/area/getAllProvinceCity";

//    物流详情
    private static final String LOGISTICS_DETAILS = "nst2/order/logisticaldetail";

    /* 查询某个点下是否有同城产品   */
    private static final String QUERY_SAME_CITY = "v1/ordrAct/querySameCity";

    /* 根据商品id获取商品详情和店铺详情   WEB */
    private static final String PRODUCT_GET_PRODUCT_ID = "product/getProductByProdId";

    /*软件许可使用协议*/
    private static final String SOFTWARE_AGREEMENT = "agreement/software_license_agreement.html";

    /*服务协议*/
    private static final String USER_AGREEMENT = "agreement/user_service_agreement.html";

    /*用户支付协议服务*/
    private static final String PAYMENT_AGREEMENT = "agreement/nsy_payment_agreement.html";

    /**
     * These initializers run in textual order after BASE_REQUEST_HOST is set above; declaring any
     * of them above that field would make getUrl read null and build strings starting with "null".
     */
    public static final String LIST_TOP_CATEGORY_URL = getUrl(LIST_TOP_CATEGORY_API);
    public static final String GET_CHILD_PRODUCT_CATEGORY_URL = getUrl(GET_CHILD_PRODUCT_CATEGORY_API);
    public static final String AREA_GET_ALL_PROVINCE_URL = getUrl(AREA_GET_ALL_PROVINCE_API);
    public static final String AREA_GET_CHILD_URL = getUrl(AREA_GET_CHILD_API);
    public static final String AREA_GET_MARKET_URL = getUrl(AREA_GET_MARKET_API);
    public static final String RECOMMEND_BANNER_URL = getUrl(RECOMMEND_BANNER_LIST_API);
    public static final String RECOMMEND_MARKET_URL = getUrl(RECOMMEND_MARKET_LIST_API);
    public static final String RECOMMEND_CITY_URL = getUrl(RECOMMEND_CITY_LIST_API);
    public static final String RECOMMEND_MARKET_PUSH_URL = getUrl(RECOMMEND_MARKET_PUSH_API);
    public static final String INTEREST_PRODUCT_LIST_URL = getUrl(INTEREST_PRODUCT_LIST_API);
    public static final String FOCUS_CATEGORY_URL = getUrl(FOCUS_CATEGORY_API);
    public static final String MARKET_ADD_REMARKET_URL = getUrl(MARKET_ADD_REMARKET_API);
    public static final String MARKET_ADD_MARKET_URL = getUrl(MARKET_ADD_MARKET_API);
    public static final String MEMBER_GET_INFO_URL = getUrl(MEMBER_GET_INFO_API);
    public static final String FOCUS_CATEGORY_BATCH_ADD_URL = getUrl(FOCUS_CATEGORY_BATCH_ADD_API);
    public static final String FOCUS_CATEGORY_GET_TOTAL_URL = getUrl(FOCUS_CATEGORY_GET_TOTAL_API);
    public static final String BUSINESS_GET_SHOP_LIST_URL = getUrl(BUSINESS_GET_SHOP_LIST_API);
    public static final String PRODUCT_ADD_FOCUS_URL = getUrl(PRODUCT_ADD_FOCUS_API);
    public static final String PRODUCT_CANCEL_FOCUS_URL = getUrl(PRODUCT_CANCEL_FOCUS_API);
    public static final String BUSINESS_SHOP_PRODUCT_LIST_URL = getUrl(BUSINESS_SHOP_PRODUCT_LIST_API);
    public static final String BUSINESS_ADD_FOCUS_URL = getUrl(BUSINESS_ADD_FOCUS_API);
    public static final String BUSINESS_CANCEL_FOCUS_URL = getUrl(BUSINESS_CANCEL_FOCUS_API);
    /**
     * callStatistics in StatisticsUtil posts its reports to this address.
     */
    public static final String CALL_STATISTICS_URL = getUrl(CALL_STATISTICS_API);
    public static final String CATEGORY_ADD_FOCUS_URL = getUrl(CATEGORY_ADD_FOCUS_API);
    public static final String CATEGORY_CANCEL_FOCUS_URL = getUrl(CATEGORY_CANCEL_FOCUS_API);//取消关注品类
    public static final String ACCOUNT_SECURITY_URL = getUrl(ACCOUNT_SECURITY_API);//账户安全获取图片
    /**
     * Same pattern as ACCOUNT_SECURITY_URL: the gd-api/v2/ prefix lives in the path, not in the
     * host.
     */
    public static final String PROVINCE_CITY_URL = getUrl(GET_PROVINCE_CITY_API);
    /**
     * Its place at the end of the list has no effect, since the private paths are compile-time
     * constants and are set before any URL is built.
     */
    public static final String FOCUS_CATEGORY_BATCH_CANCEL_URL = getUrl(FOCUS_CATEGORY_BATCH_CANCEL_API);

    // 系统消息查询列表
    public static final String SYS_MESSAGE_QUERY_MESSAGE_URL = getH5Url(SYS_MESSAGE_QUERY_MESSAGE);
    // 新商易推送我的赠送徽章
    public static final String TRANSFER_SEND_LIST_URL = getH5Url(TRANSFER_SEND_LIST);
    // 申请调运单-查询列表
    public static final String TRANSFER_SHOW_LIST_URL = getH5Url(TRANSFER_SHOW_LIST);
    // 帮助中心
    public static final String HELP_CENTER_URL = getH5Url(HELP_CENTER_);
    // 单据管理
    public static final String BILL_URL = getH5Url(BILL);
    //    商品ID获取接口
    public static final String PRODUCT_GET_PRODUCT_ID_URL = getH5Url(PRODUCT_GET_PRODUCT_ID);

    //软件许可使用协议
    public static final String SORT_WARE_AGREEMENT_URL = getH5Url(SOFTWARE_AGREEMENT);

    //服务协议h5
    public static final String USER_AGREEMENT_URL = getH5Url(USER_AGREEMENT);

    //用户支付协议服务
    public static final String PAYMENT_AGREEMENT_URL = getH5Url(PAYMENT_AGREEMENT);

    // 新商易获取购物车列表
    public static final String QUERY_CARD_LIST_URL = getUrl(QUERY_CARD_LIST);
    // 新商易修改购物车列表
    public static final String UPDATE_CARD_LIST_URL = getUrl(UPDATE_CARD_LIST);
    // 新商易加入购物车列表
    public static final String ADD_CARD_LIST_URL = getUrl(ADD_CARD_LIST);
    // 新商易删除购物车选中列表
    public static final String DELETE_CARD_LIST_URL = getUrl(DELETE_CARD_LIST);

    /* 统计接口  */
    public static final String STATISTICAL_URL = getUrl(STATISTICAL);
    /* 物流详情 */
    public static final String LOGISTICS_DETAILS_URL = getUrl(LOGISTICS_DETAILS);



    /**
     * 查询某个点下是否有同城产品
     */
    public static final String QUERY_SAME_CITY_URL = getUrl(QUERY_SAME_CITY);

}
