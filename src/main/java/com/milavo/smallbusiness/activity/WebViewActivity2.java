/*
 * Runs the same web page screen under a separate activity class, started by openActivity.
 */
package com.milavo.smallbusiness.activity;

import android.content.Context;
import android.content.Intent;

/**
 * 商品详情H5页面
 */
public class WebViewActivity2 extends OtherWebViewActivity {

	public static void openActivity(Context context, String url, boolean showClose, String title) {
		// This static method hides the parent's openActivity; setClass retargets the intent built
		// by newIntent to this class.
		Intent intent = newIntent(context, url, showClose, title);
		intent.setClass(context, WebViewActivity2.class);
		context.startActivity(intent);
	}
}
