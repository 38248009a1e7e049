/*
 * Opens a named private SharedPreferences file and reads or writes booleans in it.
 */
package com.milavo.smallbusiness.util.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.milavo.smallbusiness.App;

/**
 * 按名称取一个 SharedPreferences 文件
 */
public class SharedWrapper {

	private final SharedPreferences sp;

	private SharedWrapper(String name) {
		sp = App.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static SharedWrapper with(String name) {
		return new SharedWrapper(name);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		// apply updates memory at once and writes to disk in the background, so an immediate read
		// already sees the new value.
		sp.edit().putBoolean(key, value).apply();
	}
}
