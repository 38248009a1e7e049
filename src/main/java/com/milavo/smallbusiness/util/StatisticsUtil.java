/*
 * Reports a user event, named by a source code such as the constants below, by posting a parameter
 * map to CALL_STATISTICS_URL through the shared Volley queue. Each request reads the current user
 * id from SPreferenceUtils at call time. Every reply, success or error, goes to one shared
 * listener that only logs it.
 */
package com.milavo.smallbusiness.util;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.network.CustomGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;

import java.util.HashMap;
import java.util.Map;

public class StatisticsUtil {
	protected static final String TAG = StatisticsUtil.class.getSimpleName();

	/**
	 * Sent as sysCode on every request; neither overload lets a caller change it.
	 */
	private static final String SYSCODE = "1";
	public static final String CUSTOM_PHONE = "KHLXR"; // 拨打货商客服电话
	public static final String SOURCE_DPGZ = "DPGZ";//店铺关注
	public static final String SOURCE_INDEX = "INDEX";//首页关注
	public static final String SOURCE_SPSY ="SPSY"; //商品收藏
	public static final String SOURCE_SYDP ="SYDP";//收藏店铺
	public static final String SOURCE_DDXQ ="DDXQ";//订单详情
	public static final String SOURCE_GZNPS ="GZNPS";//关注农品商
	public static final String SOURCE_SSSHOP = "SSSHOP";//搜索店铺
	public static final String SOURCE_SSPROD = "SSPROD";//搜索商品
	public static final String SOURCE_QRDD = "QRDD";//确认订单
	public static final String SOURCE_GZPROD = "GZPROD";//关注商品
	public static final String SOURCE_DDWLXQ = "PTPSWLXQ";//物流详情
	public static final String SOURCE_DPXQ = "DPXQ";//店铺详情


	/**
	 * Shared by all report requests; it logs both outcomes at error level and passes nothing back,
	 * so callers cannot learn whether a report arrived.
	 */
	private static ResponseListener<String> callStatisticsListener = new ResponseListener<String>() {
		@Override
		public void onErrorResponse(VolleyError error) {
			LogUtil.e(TAG, error.toString());
		}

		@Override
		public void onResponse(ResultBean<String> result) {
			LogUtil.e(TAG, result.toString());
		}
	};

	public static void callStatistics(String source, String businessId){
		// Passes empty strings, not nulls, for fromCode and phone, so the fromCode and s_Mobile
		// keys are still put in the map.
		callStatistics(source, businessId, "", "");
	}

	public static void callStatistics(String source, String businessId, String fromCode, String phone){
		Map<String, String> param = new HashMap<>();
		param.put("sysCode", SYSCODE);
		param.put("source", source);
		param.put("memberId", SPreferenceUtils.getInstance().getUserId(""));
		param.put("businessId",businessId);
		param.put("fromCode", fromCode);
		param.put("s_Mobile", phone);
		
		CustomGsonRequest<String> request = new CustomGsonRequest<String>(URIUtils.CALL_STATISTICS_URL, param,
				callStatisticsListener) {

			@Override
			protected TypeToken<ResultBean<String>> getTypeToken() {
				return new TypeToken<ResultBean<String>>() {
				};
			}
		};
		// Tagging with TAG lets Volley's cancelAll(TAG) drop all pending reports as a group.
		request.setTag(TAG);
		VolleySingleton.getInstance().addToRequestQueue(request);
	}

}
