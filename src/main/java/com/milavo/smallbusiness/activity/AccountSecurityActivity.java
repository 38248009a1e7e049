/*
 * Screen for account and security options. Tapping the password row opens the security-code screen
 * with a password-change flag. Tapping the logout row shows a confirmation dialog whose positive
 * button logs out and closes the screen. The action bar's back button also closes it through
 * onClick. The dialog is built on first use and kept in a field, so repeat taps reuse it and
 * dismissDialog can close it.
 */
package com.milavo.smallbusiness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.dialog.MessageDialog;
import com.milavo.smallbusiness.util.LoginManager;
import com.milavo.smallbusiness.view.ActionBarView;
import com.milavo.smallbusiness.view.SuperDialog;

/**
 * 账号与安全
 */
public class AccountSecurityActivity extends BaseActivity implements View.OnClickListener {

	private MessageDialog mLogoutDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_security);
	}

	@Override
	public void iniVar() {

	}

	@Override
	public void initView() {
		findViewById(R.id.ll_password).setOnClickListener(this);
		findViewById(R.id.ll_logout).setOnClickListener(this);
	}

	@Override
	public void initControl() {
		ActionBarView actionBarView = getActionBarView();
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		actionBarView.setTitle(R.string.username_safety);
	}

	@OnClick({ R.id.ll_password, R.id.ll_logout })
	public void accountOnclick(View view) {
		switch (view.getId()) {
		case R.id.ll_password:
			Intent intentSecurityCode = new Intent(AccountSecurityActivity.this,
					FindPwdGetSecurityCodeActivity.class);
			// Passes true under the key isModifyPwd for the opened screen to read.
			intentSecurityCode.putExtra("isModifyPwd", true);
			startActivity(intentSecurityCode);

			break;
		case R.id.ll_logout:
			showDialog();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		}

	}

	private void showDialog() {
		// The listener is attached only when the dialog is first built, so later calls just show
		// the same instance.
		if (mLogoutDialog == null) {
			String messages = getString(R.string.login_out);
			mLogoutDialog = new MessageDialog(mContext, "", messages);
			mLogoutDialog.setButtonListener(new SuperDialog.ButtonListener() {

				@Override
				public void OnPositiveButtonClickListener(String data) {
					// Dismisses before logging out and finishing, so the dialog is not left
					// attached to a closing activity.
					mLogoutDialog.dismiss();
					LoginManager.logout();
					finish();
				}
			});
		}
		mLogoutDialog.show();
	}

	@Override
	public void dismissDialog() {
		// The null check covers a screen where logout was never tapped, and the isShowing check
		// skips dismissing a dialog that is already hidden.
		if (mLogoutDialog != null && mLogoutDialog.isShowing()) {
			mLogoutDialog.dismiss();
		}

	}
}
