/*
 * Keeps app settings and cached user data in one private SharedPreferences file, reached through a
 * single shared instance. onCreate must run once with a Context before any accessor is used,
 * because every getter and setter reads the preferences field that onCreate fills. Plain values
 * sit under fixed string keys. Objects are stored as JSON through GsonUtil, and a failed parse
 * comes back as null. Search and address histories are joined into one delimited string. Some keys
 * get the current user id or a market id appended, so each user or market keeps its own entry, and
 * every write goes through commit, which picks a blocking or background save.
 */
package com.milavo.smallbusiness.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.bean.BaiduAddress;
import com.milavo.smallbusiness.bean.Category;
import com.milavo.smallbusiness.bean.DistributionBean;
import com.milavo.smallbusiness.bean.LocationOtto;
import com.milavo.smallbusiness.dto.ActionIntegral;
import com.milavo.smallbusiness.dto.BankInfo;
import com.milavo.smallbusiness.dto.InterestCategory;
import com.milavo.smallbusiness.dto.MarketInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SPreferenceUtils {

	/**
	 * Null until onCreate opens the file. All accessors read this one field, so none of them can
	 * be used before that.
	 */
	private SharedPreferences share;

	/**
	 * Private, so the only instance is the one the enum holder creates.
	 */
	private SPreferenceUtils() {
	}

	/**
	 * Enum holder for the singleton. The JVM initialises SINGLETON, and with it the instance, once
	 * when the enum is first touched, so creation is lazy and happens a single time even across
	 * threads.
	 */
	enum INSTANCE {
		SINGLETON;
		SPreferenceUtils instance = new SPreferenceUtils();
	}

	public static void onCreate(Context mContext) {

		// Only the first call opens the preferences file. Later calls, whatever Context they pass,
		// leave the existing handle in place.
		if (INSTANCE.SINGLETON.instance.share == null)
			INSTANCE.SINGLETON.instance.share = mContext.getSharedPreferences(
					PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the instance even before onCreate has run. In that state the preferences field is
	 * null and any accessor throws a NullPointerException.
	 */
	public static SPreferenceUtils getInstance() {
		return INSTANCE.SINGLETON.instance;
	}

	public SharedPreferences getSharedPreference() {
		return share;
	}

	private void commit(SharedPreferences.Editor editor) {
		// SharedPreferences.Editor.apply exists only from API level 9, so older devices fall back
		// to the blocking commit. apply updates the in-memory values at once and writes to disk in
		// the background, so a read right after a setter already sees the new value.
		if (Build.VERSION.SDK_INT < 9)
			editor.commit();
		else
			editor.apply();
	}

	/**
	 * 引导页
	 */
	public final static String YDY = "ydy";

	/**
	 * 自营or门店
	 */
	public final static String PERSONAL = "personal";

	/**
	 * 清除缓存
	 */
	public final static String CLEAR_CACHE = "cache";

	/**
	 * SharedPreferences名称
	 */
	private static final String PREFERENCE_NAME = "user_info_pref";

	/**
	 * 用户登录状态
	 */
	public final static String USER_COUNT = "user_count";

	/**
	 * 用户类型
	 */
	public final static String USER_TYPE = "user_type";

	/**
	 * 用户密码
	 */
	public final static String USER_PASSWORD = "user_password";

	/**
	 * 用户id
	 */
	public final static String USER_ID = "userId";

	/**
	 * 广告市场id
	 */
	public final static String AD_MARKET_ID = "ad_market_id";
	/**
	 * 用户token
	 */
	public final static String SID = "sid";
	/**
	 * 广告积分
	 */
	public final static String ACTION_INTEGRAL = "integral";
	/**
	 * 我的地址
	 */
	public final static String MY_AREA = "my_area";
	public final static String ADDRESS_INFO = "address_info";
	public final static String ADDRESS1_INFO = "address1_info";
	public final static String BAND_TYPE = "bank_type";
	/**
	 * 起始位置
	 */
	public final static String F_AREA = "f_area";
	public final static String F_CITY = "f_city";
	public final static String MPROVICE = "location_mprovice";
	/**
	 * 目地位置
	 */
	public final static String T_AREA = "t_area";
	public final static String T_CITY = "t_city";
	/**
	 * 起始地址
	 */
	public final static String F_ADDRESSS = "f_address";
	public final static String CARD_NUM = "card_num";
	public final static String F_LAT = "f_lat";
	public final static String F_LNG = "f_lng";
	/**
	 * 目的地址
	 */
	public final static String T_ADDRESSS = "t_address";
	public final static String T_LAT = "t_lat";
	public final static String T_LNG = "t_lng";
	/**
	 * 省
	 */
	public final static String PROVICE = "location_provice";
	public final static String PROVICE1 = "location_provice1";
	/**
	 * 区
	 */
	public final static String STREET1 = "street1";
	/**
	 * 区
	 */
	public final static String STREET2 = "street2";
	/**
	 * 楼号
	 */
	public final static String BUILDING = "building";
	public final static String ESTABLISH_MENTS = "establishments";
	/**
	 * 市
	 */
	public final static String CITY = "location_city";

	/**
	 * 新地址
	 */
	public final static String NEW_DISTRICT = "new_district";

	/**
	 * 纬度
	 */
	public final static String LAT = "lat";
	/**
	 * 经度
	 */
	public final static String LNG = "lng";
	private final static String STREET = "street";

	/**
	 * 第一次进入  （默认 是true）
	 */
	public final static String WELCOME = "welcome";
	/**
	 * 分销员昵称
	 */
	public final static String NICK_NAME = "nick_name";
	/**
	 * 分销员该市场广告的所有权
	 */
	public static final String MARKET_INFO = "market_info";
	public static final String BANK_CARD = "bank_card";
	/**
	 * 银行帐户信息
	 */
	private static final String BANKINFO = "BANKINFO";
	public static final String EDIT_FINISH = "edit_finish";
	/**
	 * 两点详细地址（无市场）
	 */
	private static final String SHOP_ADDRESS = "ShopAddress";
	private static final String DISTRIBUTE_MODE = "distribute_mode";
	private static final String DISTRIBUTION = "distribution";
	/**
	 * 市场 [id]
	 */
	public static final String MARKET_ID = "markerId";
	/**
	 * 真实姓名
	 */
	public static final String REAL_NAME = "real_name";
	public static final String ID_CARD = "id_card";
	public static final String MOBILE = "mobile";
	public final static String bill_account = "account";
	public final static String TIPS_SHARE = "tips_share";
	public final static String WALLET = "wallet";
	private static final String FOCUSE_ALL_CATEGORY = "focuse_all_category";

	/**
	 * Defaults to true, so the share tip counts as enabled until setTipsShare(false) has been
	 * stored.
	 */
	public boolean isTipsShare() {
		return share.getBoolean(TIPS_SHARE, true);
	}

	public void setTipsShare(boolean tips) {
		SharedPreferences.Editor sp = share.edit().putBoolean(TIPS_SHARE, tips);
		commit(sp);
	}

	/**
	 * 编辑状态
	 * 
	 * @return
	 */
	public boolean isEditFinish() {
		return share.getBoolean(EDIT_FINISH, false);
	}

	public void setEditFinsh(boolean edit_finish) {
		SharedPreferences.Editor sp = share.edit().putBoolean(EDIT_FINISH,
				edit_finish);
		commit(sp);
	}

	/**
	 * 是否应该引导显示
	 */

	public boolean isGuided() {
		return share.getBoolean(YDY, false);
	}

	public void setGuided(boolean guided) {
		SharedPreferences.Editor sp = share.edit().putBoolean(YDY, guided);
		commit(sp);
	}
	/**
	 * Reads a flag under any key the caller chooses and returns false when that key was never
	 * written.
	 */
	public boolean getBoolean(String s) {
		return share.getBoolean(s, false);
	}
	/**
	 * Can only store true. Nothing in this class's generic helpers turns such a flag back to
	 * false; that needs a direct write through getSharedPreference.
	 */
	public void setBoolean(String s) {
		SharedPreferences.Editor sp = share.edit().putBoolean(s, true);
		commit(sp);
	}

	public boolean isPersonal() {
		return share.getBoolean(PERSONAL, false);
	}
	public void setPersonal(boolean guided) {
		SharedPreferences.Editor sp = share.edit().putBoolean(PERSONAL, guided);
		commit(sp);
	}
	/**
	 * 用户类型
	 * 
	 * @param userType
	 */
	public void setUserType(String userType) {
		SharedPreferences.Editor sp = share.edit().putString(USER_TYPE,
				userType);
		commit(sp);
	}

	/**
	 * 获取类型
	 * 
	 * @param userType
	 * @return
	 */
	public String getUserType(String userType) {
		// The argument is never stored. It is the fallback returned when USER_TYPE has no value,
		// and every String getter below with a parameter uses it the same way.
		return share.getString(USER_TYPE, userType);
	}

	/**
	 * 我的地址
	 * 
	 * @param myArea
	 */
	public void setMyArea(String myArea) {
		SharedPreferences.Editor sp = share.edit().putString(MY_AREA, myArea);
		commit(sp);
	}

	/**
	 * 我的地址
	 * 
	 * @param myArea
	 * @return
	 */
	public String getMyArea(String myArea) {
		// Returns the caller's fallback until setMyArea has written MY_AREA.
		return share.getString(MY_AREA, myArea);
	}

	/**
	 * 开始
	 * 
	 * @param fArea
	 */
	public void setfArea(String fArea) {
		SharedPreferences.Editor sp = share.edit().putString(F_AREA, fArea);
		commit(sp);
	}

	/**
	 * 开始
	 * 
	 * @param fArea
	 * @return
	 */
	public String getfArea(String fArea) {
		return share.getString(F_AREA, fArea);
	}

	/**
	 * 结束地址
	 * 
	 * @param tArea
	 */
	public void settArea(String tArea) {
		SharedPreferences.Editor sp = share.edit().putString(T_AREA, tArea);
		commit(sp);
	}

	/**
	 * 结束地址
	 * 
	 * @param fArea
	 * @return
	 */
	public String gettArea(String fArea) {
		return share.getString(T_AREA, fArea);
	}

	/**
	 * 开始行政地区
	 * 
	 * @param fCity
	 */
	public void setfCity(String fCity) {
		SharedPreferences.Editor sp = share.edit().putString(F_CITY, fCity);
		commit(sp);
	}

	/**
	 * 开始行政地区
	 * 
	 * @param fCity
	 * @return
	 */
	public String getfCity(String fCity) {
		return share.getString(F_CITY, fCity);
	}

	/**
	 * 目的地行政地区
	 * 
	 * @param tCity
	 */
	public void settCity(String tCity) {
		SharedPreferences.Editor sp = share.edit().putString(T_CITY, tCity);
		commit(sp);
	}

	/**
	 * 目的地行政地区
	 * 
	 * @param tCity
	 * @return
	 */
	public String gettCity(String tCity) {
		return share.getString(T_CITY, tCity);
	}

	/**
	 * 结束地点纬度
	 * 
	 * @param tLat
	 */
	public void settLat(String tLat) {
		// Coordinates are kept as strings, not numbers, so callers must parse them and handle an
		// unparsable or default value themselves.
		SharedPreferences.Editor sp = share.edit().putString(T_LAT, tLat);
		commit(sp);
	}

	/**
	 * 结束地点纬度
	 * 
	 * @param tLat
	 * @return
	 */
	public String gettLat(String tLat) {
		return share.getString(T_LAT, tLat);
	}

	/**
	 * 结束地点经度
	 * 
	 * @param tLng
	 */
	public void settLng(String tLng) {
		SharedPreferences.Editor sp = share.edit().putString(T_LNG, tLng);
		commit(sp);
	}

	/**
	 * 结束地点经度
	 * 
	 * @param tLng
	 * @return
	 */
	public String gettLng(String tLng) {
		return share.getString(T_LNG, tLng);
	}

	/**
	 * 开始地址
	 * 
	 * @param fAddresss
	 */
	public void setfAddresss(String fAddresss) {
		SharedPreferences.Editor sp = share.edit().putString(F_ADDRESSS,
				fAddresss);
		commit(sp);
	}

	/**
	 * 开始地址
	 * 
	 * @param fAddresss
	 */
	public String getfAddresss(String fAddresss) {
		// Reads the start address written by setfAddresss. The destination address is held
		// separately under T_ADDRESSS.
		return share.getString(F_ADDRESSS, fAddresss);
	}
	public void setCardNum(String cardNum) {
		SharedPreferences.Editor sp = share.edit().putString(CARD_NUM,
				cardNum);
		commit(sp);
	}

	/**
	 * 卡号
	 * 
	 * @param cardNum
	 */
	public String getCardNum(String cardNum) {
		return share.getString(CARD_NUM, cardNum);
	}

	/**
	 * 开始地址纬度
	 * 
	 * @param fLat
	 */
	public void setfLat(String fLat) {
		SharedPreferences.Editor sp = share.edit().putString(F_LAT, fLat);
		commit(sp);
	}

	/**
	 * 开始地址纬度
	 * 
	 * @param fLat
	 */
	public String getfLat(String fLat) {
		return share.getString(F_LAT, fLat);
	}

	/**
	 * 开始地址经度
	 * 
	 * @param fLng
	 */
	public void setfLng(String fLng) {
		SharedPreferences.Editor sp = share.edit().putString(F_LNG, fLng);
		commit(sp);
	}

	/**
	 * 开始地址经度
	 * 
	 * @param fLng
	 */
	public String getfLng(String fLng) {
		return share.getString(F_LNG, fLng);
	}

	/**
	 * 结束地址
	 * 
	 * @param tAddresss
	 */
	public void settAddresss(String tAddresss) {
		SharedPreferences.Editor sp = share.edit().putString(T_ADDRESSS,
				tAddresss);
		commit(sp);
	}

	/**
	 * 结束地址
	 * 
	 * @param tAddresss
	 */
	public String gettAddresss(String tAddresss) {
		return share.getString(T_ADDRESSS, tAddresss);
	}

	/**
	 * 省份
	 * 
	 * @param provice
	 */
	public void setProvice(String provice) {
		SharedPreferences.Editor sp = share.edit().putString(PROVICE, provice);
		commit(sp);
	}

	/**
	 * 省份
	 * 
	 * @param provice
	 */
	public String getProvice(String provice) {
		// PROVICE, PROVICE1 and MPROVICE are three independent keys. Writing one never changes the
		// others.
		return share.getString(PROVICE, provice);
	}

	/**
	 * 选择公司--省份
	 * 
	 * @param provice
	 */
	public void setProvice1(String provice) {
		SharedPreferences.Editor sp = share.edit().putString(PROVICE1, provice);
		commit(sp);
	}

	/**
	 * 选择公司--省份
	 * 
	 * @param provice
	 */
	public String getProvice1(String provice) {
		return share.getString(PROVICE1, provice);
	}

	public void setMprovice(String provice) {
		SharedPreferences.Editor sp = share.edit().putString(MPROVICE, provice);
		commit(sp);
	}

	/**
	 * 省份
	 * 
	 * @param provice
	 */
	public String getMprovice(String provice) {
		return share.getString(MPROVICE, provice);
	}
	public void setAddressInfo(String addressInfo) {
		SharedPreferences.Editor sp = share.edit().putString(ADDRESS_INFO, addressInfo);
		commit(sp);
	}
	
	/**
	 * 地址信息
	 * 
	 * @param addressInfo
	 */
	public String getAddressInfo(String addressInfo) {
		// ADDRESS_INFO and ADDRESS1_INFO are separate entries, each with its own setter and getter
		// pair.
		return share.getString(ADDRESS_INFO, addressInfo);
	}	
	
	public void setAddressInfo1(String addressInfo) {
		SharedPreferences.Editor sp = share.edit().putString(ADDRESS1_INFO, addressInfo);
		commit(sp);
	}
	
	/**
	 * 地址信息
	 * 
	 * @param addressInfo
	 */
	public String getAddressInfo1(String addressInfo) {
		return share.getString(ADDRESS1_INFO, addressInfo);
	}
	/**
	 * 街道
	 * 
	 * @param street1
	 */
	public void setStreet1(String street1) {
		SharedPreferences.Editor sp = share.edit().putString(STREET1, street1);
		commit(sp);
	}

	/**
	 * 街道
	 * 
	 * @param street1
	 */
	public String getStreet1(String street1) {
		return share.getString(STREET1, street1);
	}

	/**
	 * 街道
	 * 
	 * @param street2
	 */
	public void setStreet2(String street2) {
		SharedPreferences.Editor sp = share.edit().putString(STREET2, street2);
		commit(sp);
	}

	/**
	 * 街道
	 * 
	 * @param street2
	 */
	public String getStreet2(String street2) {
		return share.getString(STREET2, street2);
	}

	/**
	 * 市
	 * 
	 * @param city
	 */
	public void setCITY(String city) {
		// City is stored under CITY. The start and destination cities are kept apart under F_CITY
		// and T_CITY.
		SharedPreferences.Editor sp = share.edit().putString(CITY, city);
		commit(sp);
	}

	/**
	 * 市
	 * 
	 * @param city
	 */
	public String getCITY(String city) {
		return share.getString(CITY, city);
	}

	/**
	 * 新地址
	 * 
	 * @param newDistrict
	 */
	public void setNewDistrict(String newDistrict) {
		SharedPreferences.Editor sp = share.edit().putString(NEW_DISTRICT, newDistrict);
		commit(sp);
	}

	/**
	 * 新地址
	 * 
	 * @param newDistrict
	 */
	public String getNewDistrict(String newDistrict) {
		return share.getString(NEW_DISTRICT, newDistrict);
	}
	
	
	

	/**
	 * 纬度
	 * 
	 * @param lat
	 */
	public void setLAT(String lat) {
		SharedPreferences.Editor sp = share.edit().putString(LAT, lat);
		commit(sp);
	}

	/**
	 * 纬度
	 * 
	 * @param lat
	 */
	public String getLAT(String lat) {
		return share.getString(LAT, lat);
	}

	/**
	 * 经度
	 * 
	 * @param lng
	 */
	public void setLNG(String lng) {
		SharedPreferences.Editor sp = share.edit().putString(LNG, lng);
		commit(sp);
	}

	/**
	 * 经度
	 * 
	 * @param lng
	 */
	public String getLNG(String lng) {
		return share.getString(LNG, lng);
	}

	/**
	 * 楼号
	 * 
	 * @param building
	 */
	public void setBUILDING(String building) {
		SharedPreferences.Editor sp = share.edit().putString(BUILDING,
				building);
		commit(sp);
	}

	/**
	 * 楼号
	 * 
	 * @param building
	 */
	public String getBUILDING(String building) {
		return share.getString(BUILDING, building);
	}

	/**
	 * 判断欢迎页面的显示
	 * 
	 * @return
	 */
	public boolean isWelcome() {
		// Defaults to true, so on a fresh install the welcome page counts as pending until
		// setWelcome(false) is stored.
		return share.getBoolean(WELCOME, true);
	}

	public void setWelcome(boolean welcome) {
		SharedPreferences.Editor sp = share.edit().putBoolean(WELCOME, welcome);
		commit(sp);
	}

	/** 城市地址历史记录 **/
	private static final String CITY_HISTORY_ADDRESS = "city_history_address";

	private static final int MAX_HISTORY = 10;// 城市地址历史记录最大数量

	/**
	 * Reads the city address history for the current user, newest first, as written by
	 * addCityHistoryAddress.
	 */
	public List<BaiduAddress> getCityHistoryAddress() {
		// The key is CITY_HISTORY_ADDRESS plus the stored user id, or plus the empty string when
		// no id is stored. For example, user id "42" gives "city_history_address42", and with no
		// user all history shares "city_history_address".
		String caches = share.getString(
				CITY_HISTORY_ADDRESS + getInstance().getUserId(""), null);
		List<BaiduAddress> cacheList = null;
		// Any exception from parsing is swallowed, so corrupt JSON yields null just like a missing
		// entry. Callers must handle null.
		try {
			cacheList = GsonUtil.convertToBean(caches,
					new TypeToken<List<BaiduAddress>>() {
					}.getType());
		} catch (Exception e) {

		}
		return cacheList;
	}

	/**
	 * 设置用户登录状态
	 * 
	 * @param userCount
	 */
	public void setUserCount(String userCount) {
		SharedPreferences.Editor sp = share.edit().putString(USER_COUNT,
				userCount);
		commit(sp);
	}

	/**
	 * 获取用户登录状态
	 * 
	 * @param defValue
	 * @return
	 */
	public String getUserCount(String defValue) {
		return share.getString(USER_COUNT, defValue);
	}

	/**
	 * 设置用户登录密码（存加盐 MD5，即登录时发送的值，不存明文）
	 * 
	 * @param pwd
	 */
	public void setUserPwd(String pwd) {
		SharedPreferences.Editor sp = share.edit().putString(USER_PASSWORD,
				pwd);
		commit(sp);
	}

	/**
	 * 获取用户密码
	 * 
	 * @param defValue
	 * @return
	 */
	public String getUserPwd(String defValue) {
		return share.getString(USER_PASSWORD, defValue);
	}

	/**
	 * 设置用户Id
	 * 
	 * @param userId
	 */
	public void setUserId(String userId) {
		SharedPreferences.Editor sp = share.edit().putString(USER_ID, userId);
		commit(sp);
	}

	/**
	 * 获取用户Id
	 * 
	 * @param defValue
	 * @return
	 */
	public String getUserId(String defValue) {
		return share.getString(USER_ID, defValue);
	}

	/**
	 * 当前用户的token
	 * 
	 * @param sid
	 */
	public void setUserToken(String sid) {
		SharedPreferences.Editor sp = share.edit().putString(SID, sid);
		commit(sp);
	}

	/**
	 * 获取用户sid
	 * 
	 * @param defValue
	 * @return
	 */
	public String getUserToken(String defValue) {
		return share.getString(SID, defValue);
	}

	/**
	 * 是否清除缓存
	 * 
	 * @return
	 */
	public boolean isClearCache() {
		return share.getBoolean(CLEAR_CACHE, false);
	}

	public void setClearCache(boolean cache) {
		SharedPreferences.Editor sp = share.edit().putBoolean(CLEAR_CACHE,
				cache);
		commit(sp);
	}

	/** 积分 **/
	public void setActionIntegral(ActionIntegral info) {
		// Serialises the whole object to JSON under ACTION_INTEGRAL. getActionIntegral parses it
		// back into a new object.
		SharedPreferences.Editor sp = share.edit().putString(ACTION_INTEGRAL,
				GsonUtil.convertToString(info));
		commit(sp);
	}

	public ActionIntegral getActionIntegral() {
		String caches = share.getString(ACTION_INTEGRAL, null);
		ActionIntegral info = null;
		try {
			// A parse failure leaves info null instead of throwing.
			info = GsonUtil.convertToBean(caches, ActionIntegral.class);
		} catch (Exception e) {

		}
		return info;
	}

	/**
	 * 广告市场
	 */
	public void setMarketInfo(MarketInfo info) {
		// Stores the full market object as JSON. getMarketId() and getMarketName() derive their
		// values from this entry.
		SharedPreferences.Editor sp = share.edit().putString(MARKET_INFO,
				GsonUtil.convertToString(info));
		commit(sp);
	}

	public MarketInfo getMarketInfo() {
		String caches = share.getString(MARKET_INFO, null);
		MarketInfo info = null;
		try {
			info = GsonUtil.convertToBean(caches, MarketInfo.class);
		} catch (Exception e) {

		}
		return info;
	}

	public void setAdMarketId(int id) {
		SharedPreferences.Editor sp = share.edit()
				.putInt(AD_MARKET_ID, id);
		// Stored as an int, unlike most ids here, which are strings.
		commit(sp);
	}

	public int getAdMarketId() {
		// Returns 0 when no ad market id has ever been stored.
		int value = share.getInt(AD_MARKET_ID, 0);
		return value;
	}

	/**
	 * 市场Id
	 * 
	 * @return
	 */
	public String getMarketId() {
		// Takes the id from the cached MarketInfo JSON, not from the MARKET_ID key that
		// getMarketId(String) reads. setMarketId does not update MarketInfo, so the two sources
		// can disagree.
		MarketInfo info = getMarketInfo();
		return info != null ? info.getId() : null;
	}

	public String getMarketName() {
		MarketInfo info = getMarketInfo();
		return info != null ? info.getMarketName() : null;
	}

	/** 取现银行账户信息 **/
	public void setBankinfo(BankInfo info) {
		SharedPreferences.Editor sp = share.edit().putString(BANKINFO,
				GsonUtil.convertToString(info));
		commit(sp);
	}

	/**
	 * Returns null both when no bank info is stored and when the stored JSON does not parse.
	 */
	public BankInfo getBankinfo() {
		String caches = share.getString(BANKINFO, null);
		BankInfo info = null;
		try {
			info = GsonUtil.convertToBean(caches, BankInfo.class);
		} catch (Exception e) {

		}
		return info;
	}

	/**
	 * 配送模式
	 */
	public void setDistributeMode(DistributionBean bean) {
		// Writes the DISTRIBUTION key, the same key that addDistribution fills with raw JSON. The
		// last writer wins, and both getDistributeMode and getDistributon read that one value.
		SharedPreferences.Editor sp = share.edit().putString(DISTRIBUTION,
				GsonUtil.convertToString(bean));
		commit(sp);
	}

	/**
	 * 当前的配送
	 * 
	 * @return
	 */
	public DistributionBean getDistributeMode() {
		String caches = share.getString(DISTRIBUTION, null);
		DistributionBean info = null;
		try {
			info = GsonUtil.convertToBean(caches, DistributionBean.class);
		} catch (Exception e) {
		}
		return info;
	}

	/**
	 * 设置市场Id
	 * 
	 * @param marketId
	 */
	public void setMarketId(String marketId) {
		// Stores the market id as a plain string, separate from the id held inside MarketInfo.
		SharedPreferences.Editor sp = share.edit().putString(MARKET_ID,
				marketId);
		commit(sp);
	}

	/**
	 * 获取市场Id
	 * 
	 * @param defValue
	 * @return
	 */
	public String getMarketId(String defValue) {
		return share.getString(MARKET_ID, defValue);
	}

	/**
	 * 设置真实姓名
	 * 
	 * @param realName
	 */
	public void setRealName(String realName) {
		SharedPreferences.Editor sp = share.edit().putString(REAL_NAME,
				realName);
		commit(sp);
	}

	/**
	 * 获取真实名字
	 * 
	 * @param defValue
	 * @return
	 */
	public String getRealName(String defValue) {
		return share.getString(REAL_NAME, defValue);
	}

	/**
	 * 手机号
	 */
	public void setMobile(String mobile) {
		SharedPreferences.Editor sp = share.edit().putString(MOBILE, mobile);
		commit(sp);
	}

	public String getMobile(String defValue) {
		return share.getString(MOBILE, defValue);
	}

	/**
	 * 分销员帐号
	 */
	public void setBill_account(String account) {
		SharedPreferences.Editor sp = share.edit().putString(bill_account,
				account);
		commit(sp);
	}

	public String getBill_account(String account) {
		return share.getString(bill_account, account);
	}

	/**
	 * Stores the location object as JSON under ESTABLISH_MENTS. getEstablishMents returns null if
	 * it is missing or fails to parse.
	 */
	public void setEstablishMents(LocationOtto establish) {
		SharedPreferences.Editor sp = share.edit().putString(ESTABLISH_MENTS,
				GsonUtil.convertToString(establish));
		commit(sp);
	}

	public LocationOtto getEstablishMents() {
		String caches = share.getString(ESTABLISH_MENTS, null);
		LocationOtto otto = null;
		try {
			otto = GsonUtil.convertToBean(caches, LocationOtto.class);
		} catch (Exception e) {

		}
		return otto;
	}

	/**
	 * 街道
	 * 
	 * @param street
	 */
	public void setStreet(String street) {
		SharedPreferences.Editor sp = share.edit().putString(STREET, street);
		commit(sp);
	}

	/**
	 * 街道
	 * 
	 * @param street
	 */
	public String getStreet(String street) {
		return share.getString(STREET, street);
	}

	/** 店铺搜索历史记录 **/
	public static final String SHOP_SEARCH_HISTORY = "shop_search_history";

	public void setShopAddress(String address) {
		SharedPreferences.Editor sp = share.edit().putString(SHOP_ADDRESS,
				address);
		commit(sp);
	}

	public String getShopAddress(String defValue) {
		return share.getString(SHOP_ADDRESS, defValue);
	}

	/**
	 * 配置发货地
	 * */
	public void addDistribution(String distributionJson) {
		// Stores the caller's JSON text without checking it. It must parse as a DistributionBean
		// for getDistributon and getDistributeMode to return anything.
		SharedPreferences.Editor sp = share.edit().putString(DISTRIBUTION,
				distributionJson);
		commit(sp);
	}

	/**
	 * Unlike getDistributeMode, this reads with an empty-string default and does not catch
	 * exceptions, so a parse failure reaches the caller. What it returns for an empty entry
	 * depends on GsonUtil.
	 */
	public DistributionBean getDistributon() {
		return GsonUtil.convertToBean(
				share.getString(DISTRIBUTION, ""), DistributionBean.class);
	}

	/**
	 * 添加城市地址历史记录
	 * */
	public void addCityHistoryAddress(BaiduAddress address) {
		// Starts from the current user's stored list. A missing or unparsable list becomes a fresh
		// empty one, which then receives the new address.
		List<BaiduAddress> records = getCityHistoryAddress();
		if (records == null)
			records = new ArrayList<BaiduAddress>();

		// contains and remove use the address type's equals, so an equal entry moves to the front
		// instead of appearing twice.
		if (records.contains(address))
			records.remove(address);

		// Inserting at index 0 keeps the list ordered newest first.
		records.add(0, address);

		// Each call adds one entry, so at most one too many can exist. For example, 10 stored
		// entries plus a new one make 11, and subList(0, 10) drops the oldest at index 10.
		if (records.size() > MAX_HISTORY)
			records = records.subList(0, MAX_HISTORY);
		// 将list保存到sharePreference
		String recordJson = GsonUtil.convertToString(records);

		// Saved under the same per-user key that getCityHistoryAddress reads, built from the user
		// id stored at the moment of the call.
		SharedPreferences.Editor sp = share.edit().putString(
				CITY_HISTORY_ADDRESS + getInstance().getUserId(""), recordJson);

		commit(sp);
	}

	public static final String HAS_FOCUS_CATEGORY = "has_focus_category";

	/** 当前选中的兴趣分类 */
	public static final String SELECTED_INTEREST_CATE = "selected_interest_cate";

	public void setInterestCate(InterestCategory hotel) {
		SharedPreferences.Editor sp = share.edit().putString(
				SELECTED_INTEREST_CATE, GsonUtil.convertToString(hotel));
		commit(sp);
	}

	public InterestCategory getInterestCate() {
		String caches = share.getString(SELECTED_INTEREST_CATE, null);
		InterestCategory cache = null;
		try {
			cache = GsonUtil.convertToBean(caches, InterestCategory.class);
		} catch (Exception e) {

		}
		return cache;
	}

	/** 当前选中的顶级分类 */
	public static final String SELECTED_TOP_CATEGORY = "selected_top_category";

	public void setTopCategory(Category topCategory) {
		SharedPreferences.Editor sp = share.edit().putString(
				SELECTED_TOP_CATEGORY, GsonUtil.convertToString(topCategory));

		commit(sp);
	}

	public Category getTopCategory() {
		String caches = share.getString(SELECTED_TOP_CATEGORY, null);
		Category cache = null;
		try {
			cache = GsonUtil.convertToBean(caches, Category.class);
		} catch (Exception e) {

		}
		return cache;
	}

	/**
	 * The key is FOCUSE_ALL_CATEGORY plus the market id, so each market keeps its own flag. Market
	 * "7" gives "focuse_all_category7", and a null id gives the suffix "null".
	 */
	public void setFocuseAllCategory(String marketId, boolean focuseAllCategory) {
		SharedPreferences.Editor sp = share.edit().putBoolean(
				FOCUSE_ALL_CATEGORY + marketId, focuseAllCategory);

		commit(sp);
	}

	public boolean getFocuseAllCategory(String marketId, boolean defValue) {
		return share.getBoolean(FOCUSE_ALL_CATEGORY + marketId, defValue);
	}

	/**
	 * Separator between history entries. String.split treats it as a regex, but these characters
	 * have no special regex meaning, so it matches literally. An entry that itself contains the
	 * separator comes back split into several entries.
	 */
	private static final String REGULAR_EX = "#&,";

	/**
	 * Joins at most MAX_HISTORY entries into one string and returns null when ListUtils.isEmpty
	 * reports the list empty. For example, ["tea","rice","oil"] becomes "tea#&,rice#&,oil", and a
	 * 12-item list keeps only its first 10 items.
	 */
	private String createRegularExStr(List<String> records) {
		String regularExStr = null;
		if (!ListUtils.isEmpty(records)) {
			StringBuilder sb = new StringBuilder();
			int size = Math.min(records.size(), MAX_HISTORY);
			for (int i = 0; i < size; i++) {
				// The separator goes only between items, never before the first or after the last,
				// so split on read returns exactly the joined items.
				if (i != 0)
					sb.append(REGULAR_EX);
				sb.append(records.get(i));
			}
			regularExStr = sb.toString();
		}
		return regularExStr;
	}

	/** 商品搜索历史记录 **/
	public static final String PRODUCT_SEARCH_HISTORY = "product_search_history";

	public List<String> getProductSearchHistory() {
		String caches = share.getString(
				PRODUCT_SEARCH_HISTORY + getInstance().getUserId(""), null);

		// split drops trailing empty strings. Arrays.asList returns a fixed-size list backed by
		// the array, so callers cannot add to or remove from it. The result is null when nothing
		// is stored.
		return !TextUtils.isEmpty(caches) ? Arrays.asList(caches
				.split(REGULAR_EX)) : null;
	}

	public void setProductSearchHistory(List<String> records) {
		// An empty list makes createRegularExStr return null, and on Android putString with a null
		// value removes the key. The history is then cleared and the getter returns null.
		SharedPreferences.Editor sp = share.edit().putString(
				PRODUCT_SEARCH_HISTORY + getInstance().getUserId(""),
				createRegularExStr(records));

		commit(sp);
	}

	public List<String> getShopSearchHistory() {
		// Shop search history uses the same joined-string scheme as product history, under its own
		// key with the user id appended.
		String caches = share.getString(
				SHOP_SEARCH_HISTORY + getInstance().getUserId(""), null);

		return !TextUtils.isEmpty(caches) ? Arrays.asList(caches
				.split(REGULAR_EX)) : null;
	}

	public void setShopSearchHistory(List<String> records) {
		SharedPreferences.Editor sp = share.edit().putString(
				SHOP_SEARCH_HISTORY + getInstance().getUserId(""),
				createRegularExStr(records));

		commit(sp);
	}

	public final static String ADDRESS_HISTORY = "address_history";

	/**
	 * Address history is not per user: its key has no user id appended, so all users share one
	 * list.
	 */
	public List<String> getAddressHistory() {
		String caches = share.getString(ADDRESS_HISTORY, null);

		// Copied into a new ArrayList, so unlike the search histories this list can be modified by
		// the caller.
		return !TextUtils.isEmpty(caches) ? new ArrayList<String>(
				Arrays.asList(caches.split(REGULAR_EX))) : null;
	}

	public void setAddressHistory(List<String> records) {
		// Saves the first MAX_HISTORY entries joined with the separator. An empty list removes the
		// entry.
		SharedPreferences.Editor sp = share.edit().putString(ADDRESS_HISTORY,
				createRegularExStr(records));
		commit(sp);
	}
}
