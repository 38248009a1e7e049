/*
 * Holds the shared sign-in sequence for login screens. login() checks the number format, hashes
 * the password unless told it is already hashed, and sends the login request with the push
 * registration id. On success it saves the session fields, and getUserInfo() then loads the
 * profile, saves the name and first market, sends a login event, and either opens
 * EditProfileActivity or finishes with RESULT_OK. mUserImpl and loadDialogFragment are set by
 * login(), and mLoginRes by its success callback, so getUserInfo() and sendUserInfo() must run
 * only after a successful login().
 */
package com.milavo.smallbusiness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.milavo.smallbusiness.api.ApiUserImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.dialog.LoadDialogFragment;
import com.milavo.smallbusiness.dto.LoginRes;
import com.milavo.smallbusiness.dto.Market;
import com.milavo.smallbusiness.dto.UserInfo;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.security.MD5;
import com.milavo.smallbusiness.util.Event;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.LoginManager;
import com.milavo.smallbusiness.util.RegexUtils;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.umeng.message.UmengRegistrar;

import java.util.List;
import java.util.Locale;

public abstract class LoginBaseActivity extends BaseActivity {

	private static final String TAG = LoginBaseActivity.class.getSimpleName();
	
	private static final int REQUEST_CODE_EDIT_PROFILE = 100;
	
	private LoginRes mLoginRes;
	private String device_token;
	private ApiUserImpl mUserImpl;
	private LoadDialogFragment loadDialogFragment;
	
	/**
	 * Passed on to EditProfileActivity as the fromRegister extra.
	 */
	private boolean mFromRegister;

	@Override
	public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);

		device_token = UmengRegistrar.getRegistrationId(this);
	}

	/**
	 * check decides whether the account and hashed password are saved. hashedPwd true means
	 * password already holds the stored hash and is sent unchanged.
	 */
	public void login(final String username, final String password,final boolean check,boolean fromRegister,boolean hashedPwd) {
		// A badly formatted number is rejected before any dialog is shown or request made.
		if (!RegexUtils.checkMobile(username)) {
			showToast("手机号码格式错误");
			return;
		}
		mFromRegister = fromRegister;
		
		mUserImpl = new ApiUserImpl();
		loadDialogFragment = new LoadDialogFragment();
		loadDialogFragment.setText("正在登录...");
		loadDialogFragment.show(getSupportFragmentManager());
		// Locale.US keeps the upper-casing of the hex digest independent of the device language.
		// The result is what gets sent and, when check is true, what gets stored.
		final String pwd = hashedPwd ? password : MD5.getMD5(password + "gudeng2015@*&^-").toUpperCase(Locale.US);

		ResponseListener<LoginRes> listener = new SimpleResponseListener<LoginRes>() {
			 
			@Override
			public void onSuccess(LoginRes data) {
				loadDialogFragment.dismiss();
				if (check) {
					SPreferenceUtils.getInstance().setUserCount(username);
					SPreferenceUtils.getInstance().setUserPwd(pwd);
				}
				mLoginRes = data;
				// The session values are saved before the profile request, and getUserInfo reads
				// the member id from mLoginRes.
				SPreferenceUtils.getInstance().setUserId(mLoginRes.getMemberId());
				SPreferenceUtils.getInstance().setUserToken(mLoginRes.getSid());
				SPreferenceUtils.getInstance().setUserType(mLoginRes.getNsyUserTypeName());
				SPreferenceUtils.getInstance().setBill_account(mLoginRes.getAccount());
				getUserInfo();
			}

 
			@Override
			public void onError(ResultBean msg) {
				loadDialogFragment.dismiss();
				showToast(msg.getMsg());
			}
 
		};

		// The registration id may be empty when first read, so it is read again right before each
		// request.
		if (TextUtils.isEmpty(device_token)) {
			device_token = UmengRegistrar.getRegistrationId(this);
		}
		sendUserLogin(username,pwd,"3", device_token, listener,TAG);
	}
	public void sendUserLogin(String cellphone, String loginPwd, String user_type, String device_token,ResponseListener<LoginRes> listener,Object tag){
		mUserImpl.userLogin(cellphone,loginPwd,user_type,device_token,listener,TAG);
		
	}
	/**
	 * 获取用户信息
	 */
	public void getUserInfo() {
		ResponseListener<UserInfo> listener = new SimpleResponseListener<UserInfo>() {

			@Override
			public void onSuccess(UserInfo data) {
				loadDialogFragment.dismiss();
				saveLoginInfo(data);
				LoginManager.sendLoginEvent(new Event.LoginEvent());
				
				// A missing login result, an empty user type or a type of "0" sends the user to
				// the profile editor first; any other type completes the login here.
				if (needEditUserInfo(mLoginRes)) {
					enterEditProfileActivity();
				} else {
					LoginBaseActivity.this.setResult(RESULT_OK);
					finish();
				}
			}

            @Override
            public void onError(ResultBean msg) {
				loadDialogFragment.dismiss();
            	showToast(msg.getMsg());
            }

		};
		sendUserInfo(mLoginRes.getMemberId(),listener,TAG);
	}
	
	private void enterEditProfileActivity() {
		Intent intent = new Intent(mContext, EditProfileActivity.class);
		intent.putExtra("fromRegister", mFromRegister);
		startActivityForResult(intent, REQUEST_CODE_EDIT_PROFILE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Whatever result the profile editor returns, the login counts as done and this screen
		// finishes with RESULT_OK.
		if (requestCode == REQUEST_CODE_EDIT_PROFILE) {
			LoginBaseActivity.this.setResult(RESULT_OK);
			finish();
		}
	}

	public void sendUserInfo(String userID,ResponseListener<UserInfo> listener,Object tag) {
		mUserImpl.getLoginInfo(userID, listener, TAG);
	}
	
	private boolean needEditUserInfo(LoginRes loginRes) {
        if (loginRes == null || TextUtils.isEmpty(loginRes.getNsyUserType()) || (
                "0".equals(loginRes.getNsyUserType()))) {
            return true;
        }
		return false;
	}

	private void saveLoginInfo(UserInfo userInfo) {
		SPreferenceUtils.getInstance().setRealName(userInfo.getRealName());

		List<Market> reMarketList = userInfo.getReMarketList();
		// Only the first market's name is stored as the shop address; an empty list leaves the
		// stored value unchanged.
		if (!ListUtils.isEmpty(reMarketList)) {
			SPreferenceUtils.getInstance().setShopAddress(reMarketList.get(0).getMarketName());
		}

	}
	
	
}
