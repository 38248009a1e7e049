/*
 * Wraps one shared Gson instance for converting objects to JSON and back.
 */
package com.milavo.smallbusiness.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * JSON 与对象互转
 */
public class GsonUtil {

	private static final Gson gson = new Gson();

	public static String convertToString(Object obj) {
		return gson.toJson(obj);
	}

	/**
	 * @param type 类（XXX.class）或 TypeToken 的类型
	 */
	public static <T> T convertToBean(String json, Type type) {
		return gson.fromJson(json, type);
	}

	/**
	 * JSON 对象转为参数表（值一律为字符串）
	 */
	public static Map<String, String> convertToMap(String json) {
		// The anonymous TypeToken subclass keeps the generic Map<String, String> type that a class
		// literal would lose to erasure.
		return gson.fromJson(json, new TypeToken<Map<String, String>>() {
		}.getType());
	}
}
