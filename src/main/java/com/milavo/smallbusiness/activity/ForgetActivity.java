/*
 * Shows the update_pay layout and nothing more; the activity keeps no state and handles no input
 * itself.
 */
package com.milavo.smallbusiness.activity;

import android.app.Activity;
import android.os.Bundle;

import com.milavo.smallbusiness.R;

/**
 * 密码找回界面
 * 
 */
public class ForgetActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_pay);
	}
}
