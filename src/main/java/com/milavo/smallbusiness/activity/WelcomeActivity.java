/*
 * Shows a full-screen guide page. When its welcome button is tapped, it opens the main screen if
 * LoginManager reports a valid login and the login screen otherwise.
 */
package com.milavo.smallbusiness.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.util.LoginManager;

/**
 * 
 * @ClassName: WelcomeActivity
 * @Description: 引导页
 *
 */
public class WelcomeActivity extends Activity {
	private TextView btnWelcome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);

		 btnWelcome = (TextView) findViewById(R.id.guide_four_welcome);
		 btnWelcome.setOnClickListener(new View.OnClickListener() {

			 @Override
			 public void onClick(View v) {
				 enterHome();
			 }
		 });

	}

	private void enterHome() {
		if (LoginManager.isLoginValid()) { // 登陆OK
			final Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		} else {
			final Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}

		// Finishing in both branches removes the guide from the back stack, so pressing back does
		// not return to it.
		finish();
	}
}
