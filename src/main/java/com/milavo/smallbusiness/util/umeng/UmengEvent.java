/*
 * Holds a fixed set of string keys for user actions, grouped by screen section as the inline
 * comments mark: home, search, followed shops and goods, category settings, personal info, shop
 * pages and orders. Each value is the lower-case form of its constant name, and no two constants
 * share a value, so a key read back as text maps to exactly one constant.
 */
package com.milavo.smallbusiness.util.umeng;

/**
 * Interface fields are implicitly public, static and final, and these string literals are
 * compile-time constants, so callers get the text inlined at compile time and must be rebuilt
 * after any value changes.
 */
public interface UmengEvent {

    //首页
    public static final String HOME_GOODS_LIST = "home_goods_list";//首页商品列表
    public static final String HOME_COUNTRY_MARKET = "home_country_market";//点击全国农批市场
    public static final String HOME_ALL_MARKET = "home_all_market";//全部农批市场
    public static final String HOME_CLASSIFY = "home_classify";//首页分类
    public static final String HOME_SCAN_QR_CODE = "home_scan_qr_code";//首页扫二维码
    public static final String HOME_SEARCH = "home_search";//首页搜索
    public static final String HOME_BANNER = "home_banner"; //首页广告位

    //电话按钮
    public static final String CALL_PHONE = "call_phone";

    //搜索
    public static final String SEARCH_BUTTON = "search_button";//点击搜索按钮
    public static final String SEARCH_HISTORY_LIST = "search_history_list";//点击搜索历史列表
    public static final String SEARCH_HISTORY_CLEAR = "search_history_clear";//清空搜索历史
    public static final String SEARCH_GOODS_LIST = "search_goods_list";//点击商品列表
    public static final String SEARCH_SHOPS_LIST = "search_shops_list";//点击商铺列表
    public static final String SEARCH_MORE_MARKET = "search_more_market";//选择市场点击更多
    public static final String SEARCH_SYNTHESIS = "search_synthesis";//综合排序
    public static final String SEARCH_SALES = "search_sales"; //销量排序
    public static final String SEARCH_PRICE = "search_price";//价格排序
    /**
     * Three different keys cover a follow button: this one for the search shop list,
     * FOCUS_SHOPS_FOCUS for the followed-shops section and SHOPS_FOCUS for the shop page, so each
     * place has its own key.
     */
    public static final String SEARCH_SHOPS_FOCUS = "search_shops_focus";//商铺列表关注按钮


    //关注——商铺
    public static final String FOCUS_SHOPS = "focus_shops";//关注点击进入商铺
    public static final String FOCUS_SHOPS_LIST = "focus_shops_list";// 关注商户列表
    public static final String FOCUS_SHOPS_FOCUS = "focus_shops_focus";//关注——点击关注
    public static final String FOCUS_SHOPS_FOCUSED = "focus_shops_focused";//关注——点击已关注
    public static final String FOCUS_SHOPS_CLASSIFY = "focus_shops_classify";//关注——商铺分类
    public static final String FOCUS_SHOPS_ALL = "focus_shops_all";//关注——推荐商铺

    //关注——商品
    public static final String FOCUS_GOODS_LIST = "focus_goods_list";//关注商品列表
    public static final String FOCUS_GOODS = "focus_goods";//关注商品按钮


    //关注分类列表
    public static final String FOCUS_CLASSIFY_LIST = "focus_classify_list";//分类页列表
    public static final String FOCUS_CLASSIFY = "focus_classify";//点击分类
    public static final String FOCUS_CLASSIFY_BUTTON = "focus_classify_button";//分类页按钮
    public static final String FOCUS_CLASSIFY_MODIFY = "focus_classify_modify";//分类页修改按钮
    /**
     * Unlike the rest of its group this key has no focus_ prefix, so matching the
     * category-settings keys by that prefix will miss it.
     */
    public static final String CLASSIFY_CONFIRM = "classify_confirm";//完成修改


    //个人——扫二维码
    public static final String PERSONAL_QR_CODE = "personal_qr_code";//个人扫二维码
    public static final String PERSONAL_NAME = "personal_name";//个人信息登录名
    public static final String PERSONAL_USER_TYPE = "personal_user_type";//个人信息用户类型
    public static final String PERSONAL_MODIFY_PWD = "personal_modify_pwd";//个人信息修改密码

    //商铺——进入详情
    public static final String SHOPS_DETAIL = "shops_detail";//商铺进入详情页
    public static final String SHOPS_FOCUS = "shops_focus";//商铺关注按钮
    public static final String SHOPS_GOODS_LIST = "shops_goods_list";//商铺商品列表

    //商铺商品底部菜单
    public static final String SHOPS_GOODS_ADD_ORDER = "shops_goods_add_order";//添加进订单页面
    public static final String SHOPS_PLACE_A_ORDER = "shops_place_a_order";//立刻下单按钮
    public static final String SHOPS_GOODS_PURCHASED_COUNT = "shops_goods_purchased_count";//商铺进入采购车

    //订单
    public static final String ORDER_CANCEL = "order_cancel";//订单取消按钮
    public static final String ORDER_DELIVER =  "order_deliver";//订单发货按钮
    public static final String ORDER_TRANSFER = "order_transfer";//订单转让按钮
    public static final String ORDER_DETAIL = "order_detail";//点击进入订单详情
    public static final String ORDER_LIST = "order_list";//点击订单列表列表
    public static final String ORDER_QR_CODE = "order_qr_code";//订单二维码按钮

}
