/*
 * Formats dates as short display strings, making new Chinese-locale SimpleDateFormat instances on
 * each call.
 */
package com.milavo.smallbusiness.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转为 "MM-dd"，无法解析时原样返回
	 */
	public static String getMonthDate(String time) {
		if (time == null) {
			return null;
		}
		try {
			// parse reads only the leading date and ignores any time after it; text that does not
			// start with a date throws and is returned unchanged.
			Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(time);
			return new SimpleDateFormat("MM-dd", Locale.CHINA).format(date);
		} catch (ParseException e) {
			return time;
		}
	}

	public static String getYearMonthDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}
}
