/*
 * Reads strings from the application context's resources.
 */
package com.milavo.smallbusiness.util;

import com.milavo.smallbusiness.App;

public class UIUtils {

	public static String getString(int resId, Object... formatArgs) {
		// Without arguments the plain getString is used, so a literal % is not parsed as a format
		// specifier.
		if (formatArgs.length == 0) {
			return App.getAppContext().getString(resId);
		}
		return App.getAppContext().getString(resId, formatArgs);
	}
}
