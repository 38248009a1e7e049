/*
 * Runs the web page screen under its own activity class, reusing the parent's extras and behavior.
 */
package com.milavo.smallbusiness.activity;

import android.content.Context;
import android.content.Intent;

/**
 * 显示本地网页（如 file:///android_asset/html/legal_statement.html）
 */
public class WebViewActivity extends OtherWebViewActivity {

	public static Intent createIntent(Context context, String url, String title) {
		// newIntent fills the extras with showClose false, so no close button, then setClass
		// retargets the intent to this subclass.
		return newIntent(context, url, false, title).setClass(context, WebViewActivity.class);
	}
}
