/*
 * Screen where a user sets a password for an account handed in through the launching Intent, then
 * saves it on the server and logs in. newIntent packs the account and user type code as extras,
 * and onCreate reads them back. One text watcher per field enables the complete button only while
 * both fields are non-empty. setPwd checks the length and that the two entries match, sends a
 * salted, uppercased MD5 hash through ApiUserImpl, and on success calls login with the plain
 * password. A global layout listener tells whether the soft keyboard is up and swaps the logo
 * images to match.
 */
package com.milavo.smallbusiness.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.api.ApiUserImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.dialog.LoadingDialog;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.security.MD5;
import com.milavo.smallbusiness.util.DeviceInfoUtil;
import com.milavo.smallbusiness.util.StyleControl;
import com.milavo.smallbusiness.view.ActionBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

public class SetPwdActivity extends LoginBaseActivity{
	private static final String EXTRA_KEY_ACCOUNT = "EXTRA_KEY_ACCOUNT";
	private static final String EXTRA_KEY_USER_TYPE_CODE = "EXTRA_KEY_USER_TYPE_CODE";
	private static final String TAG = SetPwdActivity.class.getSimpleName();
	private static final String MD5_SALT = "gudeng2015@*&^-";
	private String account;
	private String mUserTypeCode;
	private LoadingDialog dialog;
	private ScrollView mainScrollView;
    private ImageView imgLogo;
    private ImageView imgLogo1;
	private Button nextBt;
	private EditText pwdEt;
	private EditText secondPwdEt;
	private ApiUserImpl mApiUser;
	/**
	 * Non-empty flags per field: slot 0 is the first password field, slot 1 the confirmation; the
	 * button is enabled only when both are true.
	 */
	private boolean[] isEdits ={false,false};
	private boolean isShowKeyboard;
	/**
	 * Stays 0 until the first layout pass that sees the keyboard, then is fixed for the life of
	 * the screen.
	 */
	private int keyboardHeight;
	private int statusBarHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pwd2);
		
		mApiUser=new ApiUserImpl();
		statusBarHeight = DeviceInfoUtil.getStatusBarHeight(getApplicationContext());
        mainScrollView = (ScrollView) findViewById(R.id.setpwd_rootview);
        // The listener runs on every layout pass, including the resize caused by the keyboard
        // opening or closing.
        mainScrollView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);  
        imgLogo = (ImageView) findViewById(R.id.img_register_logo1);
        imgLogo1 = (ImageView) findViewById(R.id.img_register_logo2); 
		nextBt = (Button) findViewById(R.id.setpwd_bt_complete);
		nextBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPwd();
			}
		});
		pwdEt = (EditText) findViewById(R.id.setpwd_et_inputpwdfirst);
		secondPwdEt = (EditText) findViewById(R.id.setpwd_et_inputpwdsecond);
		// Both extras are null if the screen is started without the keys set by newIntent.
		account = this.getIntent().getStringExtra(EXTRA_KEY_ACCOUNT);
		mUserTypeCode = this.getIntent().getStringExtra(EXTRA_KEY_USER_TYPE_CODE);
		pwdEt.addTextChangedListener(new SetPwdTextWatcher(0));
		secondPwdEt.addTextChangedListener(new SetPwdTextWatcher(1));
        // Both fields start empty, so the button starts disabled.
        StyleControl.setButtonStatus(nextBt, false);
        
	}
	
	public static Intent newIntent(Context context, String account, String userType) {
		Intent intent = new Intent(context, SetPwdActivity.class);
		intent.putExtra(EXTRA_KEY_ACCOUNT, account);
		intent.putExtra(EXTRA_KEY_USER_TYPE_CODE, userType);
		return intent;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("设置密码");
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("设置密码");
	}
	/**
	 * Example: root height 1920, visible frame from 0 to 1000, status bar 60 gives heightDiff 920.
	 * That is above the status bar height, so the keyboard counts as shown and keyboardHeight
	 * becomes 860.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {

			Rect r = new Rect();
			mainScrollView.getWindowVisibleDisplayFrame(r);
			// 获取屏幕的高度
			int screenHeight = mainScrollView.getRootView().getHeight();

			// 屏幕高度和Rect Window高度的差距
			int heightDiff = screenHeight - (r.bottom - r.top);
			if (keyboardHeight == 0 && heightDiff > statusBarHeight) {
				keyboardHeight = heightDiff - statusBarHeight;

			}
			// Acting only on a change of state means repeated layouts don't swap the logos or
			// scroll again.
			if(isShowKeyboard) {
				/**
				 * 上次回调时键盘是弹出的，检查此时是否已收起
				 */
				if(heightDiff <= statusBarHeight) {
					isShowKeyboard = false;
					imgLogo.setVisibility(View.VISIBLE);
					imgLogo1.setVisibility(View.GONE);
				}
			} else {
				if(heightDiff > statusBarHeight) {
					isShowKeyboard = true;
					imgLogo.setVisibility(View.GONE);
					imgLogo1.setVisibility(View.VISIBLE);
					// Scrolls down by the covered height so the input fields stay above the
					// keyboard.
					mainScrollView.scrollTo(0, heightDiff);
				}
			} 
		}
	};
	
	
	@Override
	public void iniVar() {
		
	}

	@Override
	public void initView() {
		
	}
	
	/**
	 * 获取输入的密码，访问网络设置用户的密码，成功后登录
	 */
	public void setPwd() {
		final String pwd=pwdEt.getText().toString();
		String secondPwd=secondPwdEt.getText().toString();
		// Length counts characters and is inclusive, so 6 and 20 pass while 5 or 21 is rejected
		// before any network call.
		if(pwd.length() < 6 || pwd.length() > 20){
			showToast(R.string.password_length);
			return;
		}
		// Length is checked first, so a short pair that also differs shows only the length
		// message.
		if (!(pwd.equals(secondPwd))) {
			showToast(R.string.password_disagree);
			return;
		} 
		ResponseListener<Object> pwdTypeListener = new SimpleResponseListener<Object>() {
			@Override
			public void onSuccess(Object data) {

				// Logs in with the plain text password, not the hash sent to the server.
				login(account, pwd, true, true, false);
			}
			@Override
			public void onError(ResultBean msg) {
				
				dismissDialog();
				showToast(msg.getMsg());
			}
		};
		// The password plus the salt is hashed, and Locale.US keeps the uppercase hex the same
		// whatever the device language.
		sendSetUserPwd(account, MD5.getMD5(pwd + MD5_SALT).toUpperCase(Locale.US), "0",mUserTypeCode, pwdTypeListener,TAG);
	}
	/**
	 * Forwards to mApiUser, and the server's reply arrives through the given listener.
	 */
	public void sendSetUserPwd(String account, String pwd, String type,String userType,ResponseListener<Object> pwdTypeListener,String tag ){
		mApiUser.setUserPwd(account, pwd, type, userType, pwdTypeListener, TAG);
	}

	
	@Override
	public void initControl() {
		ActionBarView actionBarView = getActionBarView();
		actionBarView.setLeftBtn(R.drawable.icon_back,
				R.string.back, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		actionBarView.setTitle(R.string.register_step2_title);
		actionBarView
				.setBackgroundResource(R.color.green);
	}
	
	/**
	 * Each field gets its own watcher, and the index picks which slot of isEdits it writes.
	 */
	private class SetPwdTextWatcher implements TextWatcher{

		private int index;

		public SetPwdTextWatcher(int index){
			this.index=index;
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			String inputStr = s.toString();
			// Rechecked after every edit, so clearing either field disables the button again.
			isEdits[index] = inputStr.length() > 0;
			if (isEdits[0] && isEdits[1]) {
				StyleControl.setButtonStatus(nextBt, true);
			} else {
				StyleControl.setButtonStatus(nextBt, false);
			}
		}
	}
	
}
