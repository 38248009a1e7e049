/*
 * Broadcasts the app-local exit action; sendBroadcastSync runs every receiver registered for it on
 * LocalBroadcastManager before work returns.
 */
package com.milavo.smallbusiness.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 关闭之前打开的界面：向注册了退出广播的 BaseActivity 发送退出广播
 */
public class KillBefore {

	public static final String ACTION_EXIT = "com.milavo.smallbusiness.action.EXIT";

	public static void work(Context context) {
		LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(ACTION_EXIT));
	}
}
