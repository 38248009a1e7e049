/*
 * Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateAgent (an outside update service): a check
 * answers "no update" to the listener on the main thread; nothing is ever downloaded or installed.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class UmengUpdateAgent {

	/** 没有更新 */
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;

	public static void setDefault() {
	}

	public static void setDeltaUpdate(boolean delta) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void forceUpdate(Context context) {
		final UmengUpdateListener listener = updateListener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(STATUS_NO_UPDATE, null);
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}

	public static File downloadedFile(Context context, UpdateResponse response) {
		return null;
	}

	public static void startDownload(Context context, UpdateResponse response) {
	}

	public static void startInstall(Context context, File file) {
	}
}
