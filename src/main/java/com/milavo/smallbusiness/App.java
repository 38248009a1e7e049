/*
 * Sets up process-wide state when the application starts. It keeps the application context for
 * static access, then initializes the preference helper and both image libraries (Fresco and
 * Universal Image Loader) before any activity runs.
 */
package com.milavo.smallbusiness;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class App extends Application {

	/**
	 * Set in onCreate, so getAppContext returns null if it is read before the application object
	 * has been created.
	 */
	private static Context sAppContext;

	public static Context getAppContext() {
		return sAppContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sAppContext = getApplicationContext();
		SPreferenceUtils.onCreate(this);
		Fresco.initialize(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
