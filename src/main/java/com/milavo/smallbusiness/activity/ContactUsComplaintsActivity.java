/*
 * Menu screen with two rows. One row opens ContactUsActivity. The other opens the complaint form
 * only for a user whose login is still valid and sends everyone else to the login screen. The
 * action bar's left button closes the screen.
 */
package com.milavo.smallbusiness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.util.LoginManager;
import com.milavo.smallbusiness.view.ActionBarView;

public class ContactUsComplaintsActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us_complaints);
	}

	@Override
	public void iniVar() {

	}

	@Override
	public void initView() {
		findViewById(R.id.ll_contact_custom).setOnClickListener(this);
		findViewById(R.id.ll_complaints_suggestions).setOnClickListener(this);
	}

	@Override
	public void initControl() {
		ActionBarView actionBarView = getActionBarView();
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		actionBarView.setTitle(R.string.contact_us_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.ll_contact_custom:
			Intent intent = new Intent(this, ContactUsActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_complaints_suggestions:
			// The complaint form submits the stored user account, so it is reached only with a
			// valid login.
			if (LoginManager.isLoginValid()) {
				goToFor(this, ComplaintsSuggestionsActivity.class);
			} else {
                LoginActivity.startGoLogin(mContext);
			}
			break;
		}
	}
}
