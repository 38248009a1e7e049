/*
 * Stand-in for the Umeng social SDK's com.umeng.socialize.weixin.view.WXCallbackActivity, the screen WeChat calls
 * back after a share (an outside service): there is no WeChat here, so it has nothing to hand on and closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
