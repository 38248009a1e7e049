/*
 * Accepts exactly 11 digits: 1, then a digit from 3 to 9, then nine more; null gives false.
 */
package com.milavo.smallbusiness.util;

import java.util.regex.Pattern;

public class RegexUtils {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 手机号码格式
	 */
	public static boolean checkMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}
}
