/*
 * Does decimal-exact arithmetic on doubles through BigDecimal.valueOf, which uses each value's
 * shortest decimal string, so add(0.1, 0.2) gives 0.3.
 */
package com.milavo.smallbusiness.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 金额、数量的精确运算
 */
public class MathUtil {

	public static double add(double v1, double v2) {
		return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
	}

	public static double sub(double v1, double v2) {
		return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
	}

	/**
	 * 相减后保留两位小数（四舍五入）
	 */
	public static BigDecimal subBig(double v1, double v2) {
		// Example: subBig(1.005, 0) keeps 1.005 exactly and rounds half up to 1.01.
		return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).setScale(2, RoundingMode.HALF_UP);
	}

	/**
	 * 两位小数，千分位逗号分隔
	 */
	public static String fmtPointTwo(double value) {
		// Symbols follow the default locale; 1234567.891 prints as 1,234,567.89 in an English
		// locale.
		DecimalFormat format = new DecimalFormat("#,##0.00");
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format.format(BigDecimal.valueOf(value));
	}
}
