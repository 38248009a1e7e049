/*
 * Lazily creates one Volley RequestQueue on the first getInstance call and shares it everywhere.
 */
package com.milavo.smallbusiness.util;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.milavo.smallbusiness.App;

/**
 * 全局唯一的 Volley 请求队列
 */
public class VolleySingleton {

	private static VolleySingleton mInstance;
	private final RequestQueue mRequestQueue;

	private VolleySingleton() {
		// Built on the application context so the queue does not hold a screen;
		// Volley.newRequestQueue also starts its dispatcher threads.
		mRequestQueue = Volley.newRequestQueue(App.getAppContext());
	}

	/**
	 * synchronized so that two threads calling first cannot create two queues.
	 */
	public static synchronized VolleySingleton getInstance() {
		if (mInstance == null) {
			mInstance = new VolleySingleton();
		}
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		mRequestQueue.add(req);
	}
}
