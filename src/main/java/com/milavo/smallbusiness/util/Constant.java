package com.milavo.smallbusiness.util;

/**
 * 常量
 */
public class Constant {

	/** 接口地址（与 URIUtils 同一服务） */
	public static final String SERVER_URL = URIUtils.BASE_REQUEST_HOST;

	/** 客户端类型：农商友 */
	public static final String CLIENT_TYPE = "3";

	/** 搜索时的用户角色：买家 */
	public static final String ROLE_TYPE = "2";

	/** 用户信息（user_info_pref） */
	public static final SPreferenceUtils USER_INFO = SPreferenceUtils.getInstance();
}
