/*
 * Holds newer endpoints, mostly v31 member login, registration and profile calls, plus market,
 * share, version-check, order and integral paths. Full URLs are built on
 * URIUtils.BASE_REQUEST_HOST, with relative twins in the nested API. Each full URL repeats its
 * path literal, so both copies must change together.
 */
package com.milavo.smallbusiness.util;

public interface URLUtilsV3 {

	public static final String BASE_REQUEST_HOST = URIUtils.BASE_REQUEST_HOST;

	public static final String RECOMMEND_MARKET_URL = BASE_REQUEST_HOST + "v3/market/getOurOwnMarket";

	public static final String SET_PWD_USER_TYPE_URL = BASE_REQUEST_HOST + "v30/member/setPwd";

	public static final String REGISTER_USER_URL = BASE_REQUEST_HOST + "v31/member/register";

	public static final String USER_LOGIN_URL = BASE_REQUEST_HOST + "v31/member/login";

	public static final String FORGET_PWD_URL = BASE_REQUEST_HOST + "v31/member/forgetPwd";

	public static final String USER_VERIFY_URL = BASE_REQUEST_HOST + "v31/member/getVerifyCode";

	public static final String USER_INFO_URL = BASE_REQUEST_HOST + "v31/member/getInfo";

	public static final String UPDATE_USER_URL = BASE_REQUEST_HOST + "v31/member/update";

	/**
	 * Reads URIUtils.BASE_REQUEST_HOST directly instead of the local alias; both hold the same
	 * value.
	 */
	public static final String ACTION_SHARE_URL = URIUtils.BASE_REQUEST_HOST + "appShare/add";

	/**
	 * Holds only a relative path with no host, unlike its neighbours, and has no twin in API, so
	 * callers must join it with a host.
	 */
	public static final String GET_NEARBY_MARKET = "v3/market/getNearbyMarket";

	public static final String VERSION_APP_URL = BASE_REQUEST_HOST + "version/check";

	public static final String ORDER_ADD_URL = BASE_REQUEST_HOST + "v170209/order/conirmOrder";
	
	public static final String USER_INTEGRAL_URL = BASE_REQUEST_HOST + "activityUserintegral/detail";

	static interface API {

		// 推荐市场
		public static final String RECOMMEND_MARKET_LIST_API = "v3/market/getOurOwnMarket";
		
		// 设置密码
		public static final String SET_PWD_USER_TYPE = "v30/member/setPwd";
		// 注册
		public static final String REGISTER_USER_DENSE_API = "v31/member/register";
		// 登录
		public static final String USER_LOGIN_DENSE_API = "v31/member/login";
		// 忘记密码
		public static final String FORGET_PWD_DENSE_API = "v31/member/forgetPwd";
		// 获取验证码
		public static final String USER_VERIFY_DENSE_API = "v31/member/getVerifyCode";
		// 根据user_id获取用户节点信息
		public static final String USER_INFO_DENSE_API = "v31/member/getInfo";
		// 更新会员信息
		public static final String UPDATE_USER_DENSE_API = "v31/member/update";
		// 分享行为统计
		public static final String ACTION_SHARE = "appShare/add";
		// 检查软件更新
		public static final String VERSION_APP = "version/check";
		// 订单提交
		public static final String ORDER_ADD = "v170209/order/conirmOrder";
		
		/**
		 * Relative twin of USER_INTEGRAL_URL, with no version segment.
		 */
		public static final String USER_INTEGRAL = "activityUserintegral/detail";
	}

}
