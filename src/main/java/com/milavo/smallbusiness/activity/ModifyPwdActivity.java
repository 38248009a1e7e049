/*
 * Sets a new password for the account saved in preferences. The finish button's status follows
 * whether both password fields hold text. modifyPwd checks length and equality, hashes the
 * password with a fixed salt and sends the digest through ApiUserImpl. A successful reply updates
 * the saved password if one exists and closes the screen; a failed reply shows the server message,
 * or a network notice when offline.
 */
package com.milavo.smallbusiness.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.api.ApiUserImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.security.MD5;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.StyleControl;
import com.milavo.smallbusiness.view.ActionBarView;

import java.util.Locale;

/**
 * 修改密码：短信验证通过后（FindPwdGetSecurityCodeActivity）为已登录的账号设置新密码
 */
public class ModifyPwdActivity extends BaseActivity {

	/**
	 * Passed as the last argument of the setUserPwd request.
	 */
	private static final String TAG = ModifyPwdActivity.class.getSimpleName();
	/** 与登录相同的密码加密盐值 */
	private static final String MD5_SALT = "gudeng2015@*&^-";
	/**
	 * Read in iniVar with an empty-string default; this is the account whose password setUserPwd
	 * changes.
	 */
	private String account;
	private Button nextBt;
	private EditText pwdEt;
	private EditText secondPwdEt;
	private ApiUserImpl mApiUser;
	/**
	 * One flag per password field, index 0 for the first and 1 for the confirmation; the button is
	 * enabled only while both are true.
	 */
	private boolean[] isEdits = { false, false };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pwd2);
	}

	@Override
	public void iniVar() {
		mApiUser = new ApiUserImpl();
		account = SPreferenceUtils.getInstance().getUserCount("");
	}

	@Override
	public void initView() {
		pwdEt = (EditText) findViewById(R.id.setpwd_et_inputpwdfirst);
		secondPwdEt = (EditText) findViewById(R.id.setpwd_et_inputpwdsecond);
		nextBt = (Button) findViewById(R.id.setpwd_bt_complete);
		nextBt.setText("完成");
		nextBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyPwd();
			}
		});
		pwdEt.addTextChangedListener(new PwdTextWatcher(0));
		secondPwdEt.addTextChangedListener(new PwdTextWatcher(1));
		// Both fields start empty, so the button starts disabled until each watcher has seen text.
		StyleControl.setButtonStatus(nextBt, false);
	}

	@Override
	public void initControl() {
		ActionBarView actionBarView = getActionBarView();
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionBarView.setTitle(R.string.modify_password);
	}

	/**
	 * 校验两次输入的新密码，提交后更新自动登录保存的密码
	 */
	private void modifyPwd() {
		final String pwd = pwdEt.getText().toString();
		// Length is checked before equality, so 5 characters typed twice shows the length toast; 6
		// and 20 characters are both accepted.
		if (pwd.length() < 6 || pwd.length() > 20) {
			showToast(R.string.password_length);
			return;
		}
		if (!pwd.equals(secondPwdEt.getText().toString())) {
			showToast(R.string.password_disagree);
			return;
		}
		// The uppercase salted digest is both what is sent and what is saved on success; Locale.US
		// keeps the case conversion independent of the device locale.
		final String pwdMd5 = MD5.getMD5(pwd + MD5_SALT).toUpperCase(Locale.US);
		ResponseListener<Object> listener = new SimpleResponseListener<Object>() {
			@Override
			public void onSuccess(Object data) {
				// Replaces the stored digest only when one is already saved; when none is saved,
				// nothing is written.
				if (!TextUtils.isEmpty(SPreferenceUtils.getInstance().getUserPwd(""))) {
					SPreferenceUtils.getInstance().setUserPwd(pwdMd5);
				}
				showToast(R.string.modify_pwd_success);
				finish();
			}

			@Override
			public void onError(ResultBean msg) {
				// When offline the server message is not shown and the generic network notice is
				// used instead.
				if (AppUtils.isNetworkAvailable(mContext)) {
					showToast(msg.getMsg());
				} else {
					showToast(R.string.network_un_available);
				}
			}
		};
		mApiUser.setUserPwd(account, pwdMd5, "1", "3", listener, TAG);
	}

	private class PwdTextWatcher implements TextWatcher {
		private int index;

		public PwdTextWatcher(int index) {
			this.index = index;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each watcher updates only its own flag and then re-evaluates both, so clearing
			// either field disables the button again.
			isEdits[index] = s.length() > 0;
			StyleControl.setButtonStatus(nextBt, isEdits[0] && isEdits[1]);
		}
	}
}
