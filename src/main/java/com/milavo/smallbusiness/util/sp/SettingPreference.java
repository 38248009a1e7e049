/*
 * Keeps one boolean per file name in a SharedWrapper store keyed by this class's simple name;
 * unset flags read false, and setIsGuided only ever writes true.
 */
package com.milavo.smallbusiness.util.sp;

public class SettingPreference {

	private static final String TAG = SettingPreference.class.getSimpleName();

	private SettingPreference() {
	}

	public static boolean activityIsGuided(String fileName) { // 获取引导图展示状态
		return SharedWrapper.with(TAG).getBoolean(fileName, false);
	}

	public static void setIsGuided(String fileName) {
		SharedWrapper.with(TAG).setBoolean(fileName, true);
	}

}
