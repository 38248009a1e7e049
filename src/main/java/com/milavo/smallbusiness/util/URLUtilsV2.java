/*
 * Collects server endpoint paths as string constants, in two forms. Full URLs append a relative
 * path to BASE_REQUEST_HOST, taken from URIUtils. Bare relative paths live in the nested API and
 * API_V28 interfaces. The outer constants largely mirror API, and URL_V28 mirrors API_V28, but
 * each pair repeats its path literal instead of sharing it, so a path changed in one place must be
 * changed in its twin. Each path carries its own version segment (v2, v21, v28 and others), and
 * different groups point the same operation at different versions.
 */
package com.milavo.smallbusiness.util;

/**
 * Being an interface, every field here is implicitly public, static and final, and implementing
 * classes can use the constants without qualification; nothing here is callable.
 */
public interface URLUtilsV2 {

	/**
	 * Every outer constant and every URL_V28 entry starts with this host. Paths are appended with
	 * no separator, so BASE_REQUEST_HOST + "v2/product/searchByProductName" only forms a proper
	 * URL if the host value ends with a slash.
	 */
	public static final String BASE_REQUEST_HOST = URIUtils.BASE_REQUEST_HOST;

	/**
	 * Full form of API.SEARCH_BY_PRODUCT_NAME.
	 */
	public static final String SEARCH_BY_PRODUCT_NAME = BASE_REQUEST_HOST
			+ "v2/product/searchByProductName";
	/**
	 * Points at the wallet index path, the same one as API.WITHDRAWAL_MONEY; the withdrawal
	 * request itself is WITHDRAWAL_CARD_NAME.
	 */
	public static final String WITHDAWAL_MONEY_NAME = BASE_REQUEST_HOST
			+ "v2/wallet/getWalletIndex";
	public static final String SEARCH_BY_BUSINESS_NAME = BASE_REQUEST_HOST
			+ "v2/business/searchByBusinessName";
	/**
	 * Full form of API.ADD_BANK_CARD; deleting a card uses the updateBankCard path in
	 * DELETE_BANK_INFO_NAME instead of a delete path.
	 */
	public static final String ADD_BANK_CARD_NAME = BASE_REQUEST_HOST
			+ "v2/accBankCard/addBankCard";
	/**
	 * Setting the payment password goes through the wallet addAccInfo path, while changing it
	 * later uses updateTransPwd in UPDATE_PAY_PWD_NAME.
	 */
	public static final String SET_PAY_PWD_NAME = BASE_REQUEST_HOST
			+ "v2/wallet/addAccInfo";
	public static final String UPDATE_PAY_PWD_NAME = BASE_REQUEST_HOST
			+ "v2/wallet/updateTransPwd";
	/**
	 * Order list and detail here use v21 paths; URL_V28 holds v28 and v29 paths for the same
	 * operations, so the version a caller hits depends on which constant it picks.
	 */
	public static final String ORDER_LIST_NAME = BASE_REQUEST_HOST
			+ "v21/order/buylist";
	public static final String ORDER_DETAILS_NAME = BASE_REQUEST_HOST
			+ "v21/order/detail";
	
	//获取自营店信息
	public static final String SHOP_DETAIL = BASE_REQUEST_HOST + "v160526/business/getShopByUserId";
	// 删除银行卡
	public static final String DELETE_BANK_INFO_NAME = BASE_REQUEST_HOST
			+ "v2/accBankCard/updateBankCard";
	// 查询银行卡
	public static final String QUERY_BANK_INFO_NAME = BASE_REQUEST_HOST
			+ "v2/accBankCard/getBankCards";

	// 添加采购单
	public static final String ORDER_BUYERADD = BASE_REQUEST_HOST
			+ "v21/order/add";
	// 提现
	public static final String WITHDRAWAL_CARD_NAME = BASE_REQUEST_HOST
			+ "v2/cashRequest/withdraw";

	/**
	 * Two upload paths exist, this one and FILE_UPLOAD_IMAGE_STRING ending in uploadImageByStr;
	 * both are mirrored by same-named constants in API.
	 */
	public static final String FILE_UPLOAD_IMAGE = BASE_REQUEST_HOST
			+ "v2/fileUpload/uploadImage";
	public static final String FILE_UPLOAD_IMAGE_STRING = BASE_REQUEST_HOST
			+ "v2/fileUpload/uploadImageByStr";
	// 交易流水
	public static final String TRANSATION_RECORES_NAME = BASE_REQUEST_HOST
			+ "v2/paySerialNumber/getByMemberIdAndDay";
	// 确认收货
	public static final String ORDER_CONFIRM = BASE_REQUEST_HOST
			+ "v2/order/confirm";
	// 提现记录
	public static final String CASHRQUEST_ID_NAME = BASE_REQUEST_HOST
			+ "v2/cashRequest/getByMemberId";
	// 确认支付
	public static final String ORDER_CONFIRM_PAY = BASE_REQUEST_HOST
			+ "v2/order/confirmPay";
	// 登录
	public static final String MEMBER_LOGIN = BASE_REQUEST_HOST
			+ "v2/member/login";
	// 注册
	public static final String MEMBER_REGISTER = BASE_REQUEST_HOST
			+ "v2/member/register";
	// 忘记密码
	public static final String MEMBER_FORGET_PWD = BASE_REQUEST_HOST
			+ "v2/member/forgetPwd";
	// 获取验证码
	public static final String MEMBER_GET_VERIFY_CODE = BASE_REQUEST_HOST
			+ "v2/member/getVerifyCode";
	// 获取会员信息
	public static final String MEMBER_GET_INFO = BASE_REQUEST_HOST
			+ "v2/member/getInfo";
	// 设置密码
	public static final String MEMBER_SET_PWD = BASE_REQUEST_HOST
			+ "v2/member/setPwd";
	// 更新会员信息
	public static final String MEMBER_UPDATE = BASE_REQUEST_HOST
			+ "v2/member/update";
	// 获取商品列表
	public static final String PRODUCT_GET_SHOP_PRODUCT_LIST = BASE_REQUEST_HOST
			+ "v21/product/getShopProductList";
	// 取消订单
	public static final String ORDER_CANCEL = BASE_REQUEST_HOST + "v21/order/cancel";
	// 再次上传凭证
	public static final String ORDER_UPLOAD_VOUCHER_AGAIN = BASE_REQUEST_HOST
			+ "v2/order/uploadVoucherAgain";
	// 补贴状态
	public static final String SUBSIDIES_STATE_NAME = BASE_REQUEST_HOST
			+ "v21/order/subList";
	// 获取商家信息
	public static final String BUSINESS_GET_SHOP_DETAIL = BASE_REQUEST_HOST
			+ "v2/business/getShopDetail";
	// 获取银行名称
	public static final String BANKCARD_BANKNAME = BASE_REQUEST_HOST
			+ "v2/accBankCard/getBankName";
	// 获取农批图片
	public static final String GET_FARMERS_IMG = BASE_REQUEST_HOST
			+ "pushAdInfo/getFarmersImg";
	// 投诉信息
	public static final String COMPLAINT_ADD_COMPLAINT = BASE_REQUEST_HOST
			+ "v2/complaint/addComplaint";
	// 运货列表
	public static final String ORDER_DELIVER_LIST = BASE_REQUEST_HOST
			+ "v29/order/deliverList";
	// 添加运货
	public static final String DELIVER_ADD = BASE_REQUEST_HOST + "v29/deliver/add";
	// 添加同城货源
	public static final String SAME_DELIVER_ADD = BASE_REQUEST_HOST + "nst2/sameCityGoods/insert";
	// 获取运货信息
	public static final String DELIVER_GET_INFO = BASE_REQUEST_HOST
			+ "v29/deliver/getInfo";
	// 更新运货信息
	public static final String DELIVER_UPDATE = BASE_REQUEST_HOST
			+ "v29/deliver/update";
	// 获取全部省份
	public static final String AREA_GET_ALL_PROVINCE = BASE_REQUEST_HOST
			+ "v29/area/getAllProvince";
	// 运货
	public static final String SEND_SHIP_GOODS = BASE_REQUEST_HOST + "v30/deliver/add";

	// 转入
	public static final String SEND_INTO_URL = BASE_REQUEST_HOST + "v2/transfer/getListData";

	// 同城好货搜索热词 v26/product/getFacetWord
	public static final String PRODUCT_GET_FACET_WORD = BASE_REQUEST_HOST + "v26/product/getFacetWord";
	// 同城好货市场列表 v26/product/getFacetMarket
	public static final String PRODUCT_GET_FACET_MARKET = BASE_REQUEST_HOST + "v26/product/getFacetMarket";
	// 根据品类Id获取产品列表 v26/product/getProductByCateIds
	public static final String PRODUCT_GET_PRODUCT_BY_CATE_IDS = BASE_REQUEST_HOST + "v26/product/getProductByCateIds";
	// 获取最新的广告页
	public static final String PUSH_AD_INFO_NEW_AD_LIST = BASE_REQUEST_HOST + "pushAdInfo/newAdList";
	// 获取关注产品 v30/UserConcern/productsConcerned
	public static final String V30_USER_CONCERN_PRODUCTS_CONCERNED = BASE_REQUEST_HOST + "v30/UserConcern/productsConcerned";

	/**
	 * The six address constants from here to QUERY_DEFAULT_ADDRESS sit under myAddress with no
	 * version segment, and each mirrors the same-named constant in API.
	 */
	public static final String ADDRESS_LIST = BASE_REQUEST_HOST + "myAddress/query";
	public static final String GET_TOKEN = BASE_REQUEST_HOST + "myAddress/token";
	public static final String ADD_ADDRESS = BASE_REQUEST_HOST + "myAddress/save";
	public static final String DEL_ADDRESS = BASE_REQUEST_HOST + "myAddress/delete";
	/**
	 * Marks an address as preferred via myAddress/prefer; reading the preferred address uses a
	 * different path, myAddress/preferAddr.
	 */
	public static final String SET_DEAULT_ADDRESS = BASE_REQUEST_HOST + "myAddress/prefer";
	public static final String QUERY_DEFAULT_ADDRESS = BASE_REQUEST_HOST + "myAddress/preferAddr";

	/**
	 * Relative paths with no host, for code that joins them with a host itself. Names usually
	 * match the outer constant minus its suffix, but not always: WITHDRAWAL_MONEY pairs with
	 * WITHDAWAL_MONEY_NAME and INTO_TRANSFER with SEND_INTO_URL.
	 */
	static interface API {
		public static final String SEARCH_BY_PRODUCT_NAME = "v2/product/searchByProductName";
		public static final String WITHDRAWAL_MONEY = "v2/wallet/getWalletIndex";
		public static final String SEARCH_BY_BUSINESS_NAME = "v2/business/searchByBusinessName";
		public static final String ADD_BANK_CARD = "v2/accBankCard/addBankCard";
		public static final String SET_PAY_PWD = "v2/wallet/addAccInfo";
		public static final String UPDATE_PAY_PWD = "v2/wallet/updateTransPwd";
		public static final String ORDER_LIST = "v21/order/buylist";
		public static final String ORDER_DETAILS = "v21/order/detail";
		public static final String ORDER_BUYERADD = "v21/order/add";
		public static final String QUERY_BANK_INFO = "v2/accBankCard/getBankCards";
		public static final String DELETE_BANK_INFO = "v2/accBankCard/updateBankCard";
		public static final String WITHDRAWAL_CARD = "v2/cashRequest/withdraw";
		public static final String FILE_UPLOAD_IMAGE = "v2/fileUpload/uploadImage";
		public static final String FILE_UPLOAD_IMAGE_STRING = "v2/fileUpload/uploadImageByStr";
		public static final String TRANSATION_RECORDS = "v2/paySerialNumber/getByMemberIdAndDay";
		public static final String ORDER_CONFIRM = "v2/order/confirm";
		/**
		 * Twin of the outer CASHRQUEST_ID_NAME; the two names are spelled differently, so match
		 * them by path when editing.
		 */
		public static final String CASHREQURST_ID = "v2/cashRequest/getByMemberId";
		public static final String ORDER_CONFIRM_PAY = "v2/order/confirmPay";
		public static final String MEMBER_LOGIN = "v2/member/login";
		public static final String MEMBER_REGISTER = "v2/member/register";
		public static final String MEMBER_FORGET_PWD = "v2/member/forgetPwd";
		public static final String MEMBER_GET_VERIFY_CODE = "v2/member/getVerifyCode";
		public static final String MEMBER_GET_INFO = "v2/member/getInfo";
		public static final String MEMBER_SET_PWD = "v2/member/setPwd";
		public static final String MEMBER_UPDATE = "v2/member/update";
		public static final String PRODUCT_GET_SHOP_PRODUCT_LIST = "v21/product/getShopProductList";
		public static final String ORDER_CANCEL = "v21/order/cancel";
		public static final String ORDER_UPLOAD_VOUCHER_AGAIN = "v2/order/uploadVoucherAgain";
		public static final String SUBSIDIES_STATE = "v21/order/subList";
		public static final String BUSINESS_GET_SHOP_DETAIL = "v2/business/getShopDetail";
		public static final String BANKCARD_BANKNAME = "v2/accBankCard/getBankName";
		public static final String GET_FARMERS_IMG = "pushAdInfo/getFarmersImg";
		public static final String COMPLAINT_ADD_COMPLAINT = "v2/complaint/addComplaint";
		public static final String ORDER_DELIVER_LIST = "v29/order/deliverList";
		public static final String DELIVER_ADD = "v29/deliver/add";
		/**
		 * Same-city goods insert lives under nst2 rather than a numbered version.
		 */
		public static final String SAME_DELIVER_ADD = "nst2/sameCityGoods/insert";
		public static final String DELIVER_GET_INFO = "v29/deliver/getInfo";
		public static final String DELIVER_UPDATE = "v29/deliver/update";
		public static final String AREA_GET_ALL_PROVINCE = "v29/area/getAllProvince";
		/**
		 * Uses the v30 deliver/add path, while DELIVER_ADD keeps the v29 one; its outer twin is
		 * SEND_SHIP_GOODS.
		 */
		public static final String V30_SHIP_GOODS = "v30/deliver/add";
		public static final String INTO_TRANSFER = "v2/transfer/getListData";
		
		//获取自营店信息
		public static final String SHOP_DETAIL = "v160526/business/getShopByUserId";

		public static final String PRODUCT_GET_FACET_WORD = "v26/product/getFacetWord";
		public static final String PRODUCT_GET_FACET_MARKET = "v26/product/getFacetMarket";
		public static final String PRODUCT_GET_PRODUCT_BY_CATE_IDS = "v26/product/getProductByCateIds";

		public static final String PUSH_AD_INFO_NEW_AD_LIST = "pushAdInfo/newAdList";
		public static final String V30_USER_CONCERN_PRODUCTS_CONCERNED = "v30/UserConcern/productsConcerned";

		public static final String ADDRESS_LIST = "myAddress/query";
		public static final String GET_TOKEN = "myAddress/token";
		public static final String ADD_ADDRESS = "myAddress/save";
		public static final String DEL_ADDRESS = "myAddress/delete";
		public static final String SET_DEAULT_ADDRESS = "myAddress/prefer";
		public static final String QUERY_DEFAULT_ADDRESS = "myAddress/preferAddr";
	}

	/**
	 * Full URLs for order, business, desk, user-type, activity and payment calls. Despite the
	 * group name, entries use several versions (v28, v29, v160526, v1, v33, v170209), and the
	 * pay-order signing URL has no version segment.
	 */
	static interface URL_V28 {
		public static final String ORDER_LIST_API = BASE_REQUEST_HOST + "v28/order/buylist";
		public static final String ORDER_BUYERADD_API = BASE_REQUEST_HOST + "v28/order/add";
		/**
		 * Order detail already uses v29 here, matching API_V28.ORDER_DETAILS.
		 */
		public static final String ORDER_DETAILS_API = BASE_REQUEST_HOST + "v29/order/detail";
		public static final String ORDER_CANCEL_API = BASE_REQUEST_HOST + "v28/order/cancel";
		/**
		 * The outer interface also declares BUSINESS_GET_SHOP_DETAIL with a v2 path. Inside
		 * URL_V28 the simple name resolves to this v28 field, which hides the outer one.
		 */
		public static final String BUSINESS_GET_SHOP_DETAIL = BASE_REQUEST_HOST + "v28/business/getShopDetail";
		public static final String BUSINESS_GET_SHOP_LIST = BASE_REQUEST_HOST + "v28/business/getShopList";
		public static final String MORE_GET_MESSAGE_SUM = BASE_REQUEST_HOST + "v28/desk/getByUserId";
		public static final String GET_CONTACT_SELLER = BASE_REQUEST_HOST + "v28/desk/getLinkman";
		public static final String GET_STORE_DETAILS = BASE_REQUEST_HOST + "v28/desk/getCustDetail";
		public static final String GET_NSY_USER_TYPE = BASE_REQUEST_HOST + "v160526/nsyUser/getNsyUserTypeList";
		public static final String GET_UPDATE_USER_TYPE = BASE_REQUEST_HOST + "v160526/nsyUser/updateNsyUserType";
		public static final String GET_QUERY_ACT = BASE_REQUEST_HOST + "v1/ordrAct/batchQuery";
		/**
		 * Full form of API_V28.CARD_ORDER, a v33 batch order add.
		 */
		public static final String GET_CARD_ORDER = BASE_REQUEST_HOST + "v33/order/batchAdd";
		/**
		 * Its relative twin API_V28.PAY_ORDER is the only path in this file that starts with a
		 * slash.
		 */
		public static final String GET_PAY_ORDER_URL = BASE_REQUEST_HOST + "nsyAlipay/signParam";
		public static final String SCAN_DETAILS_URL = BASE_REQUEST_HOST + "v170209/order/detail";
	}

	// 传人标识后缀和服务器 更好管理
	static interface API_V28 {
		// 采购单列表
		public static final String ORDER_LIST_INFO = "v28/order/buylist";
		// 创建订单
		public static final String ORDER_BUYERADD_INFO = "v28/order/add";
		// 订单详情
		public static final String ORDER_DETAILS = "v29/order/detail";
		// 商家列表
		public static final String BUSINESS_GET_SHOP_LIST = "v28/business/getShopList";
		// 更多_获取未读消息数量
		public static final String MESSAGE_NOREAD_INFO = "v28/desk/getByUserId";
		// 联系卖家
		public static final String CONTACT_SELLER = "v28/desk/getLinkman";
		// 商家详情:【供应店铺(市场 代办 普通商铺) 自营店铺】一接口
		public static final String STORE_INFORMATION_DETAILS = "v28/desk/getCustDetail";
		// 农友身份获取
		public static final String NSY_USER_TYPE = "v160526/nsyUser/getNsyUserTypeList";
		// 用户身份选择
		public static final String UPDATE_USER_TYPE = "v160526/nsyUser/updateNsyUserType";
		// 商家证件审批
		public static final String BUSINESS_GET_SHOP_DETAIL = "v28/business/getShopDetail";
		// 活动查询
		public static final String QUERY_ORDER_ACT = "v1/ordrAct/batchQuery";
		// 订单收银台
		public static final String CARD_ORDER = "v33/order/batchAdd";
		// 获取支付订单链接
		public static final String PAY_ORDER = "/nsyAlipay/signParam";
		// 扫码订单详情
		public static final String SCAN_DETAILS = "v170209/order/detail";
		// 取消订单[ 1.新增 2.代办:确认收货退款 3.自营店铺取消未支付订单]
		public static final String ORDER_CANCEL = "v28/order/cancel";
	}

}
