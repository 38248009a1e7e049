/*
 * Drives the first step of registration: the user enters a mobile number, requests an SMS code,
 * picks a merchant type and submits the number with the code. Sending a code checks the number's
 * format, calls the user API with a hashed signature and, on success, starts a once-per-second
 * countdown on the send button and a receiver that fills in the SMS code. The next button stays
 * disabled until the mobile, code and type fields are all non-empty. A successful register saves
 * the number and, if a type was chosen, opens the password screen. A layout listener swaps the
 * logos and scrolls the form when the soft keyboard opens or closes.
 */
package com.milavo.smallbusiness.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.activity.selectimage.BuyersListener;
import com.milavo.smallbusiness.activity.selectimage.UnitBuyerWindow;
import com.milavo.smallbusiness.api.ApiUserImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.dialog.LoadDialogFragment;
import com.milavo.smallbusiness.dto.UserType;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.security.MD5;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.DeviceInfoUtil;
import com.milavo.smallbusiness.util.KeyboardLayout;
import com.milavo.smallbusiness.util.RegexUtils;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.SmsUtil;
import com.milavo.smallbusiness.util.SoftInputWindowUtils;
import com.milavo.smallbusiness.util.StyleControl;
import com.milavo.smallbusiness.util.WebViewOpenHelper;
import com.milavo.smallbusiness.view.ActionBarView;
import com.milavo.smallbusiness.view.AutoLinkStyleTextView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.Locale;

/**
 * Acts as click handler for the send, type, next and back views, and as the listener that receives
 * the merchant type chosen in UnitBuyerWindow.
 */
public class RegisterGetSecurityCodeActivity extends BaseActivity implements
		OnClickListener, BuyersListener {
	private static final String TAG = RegisterGetSecurityCodeActivity.class
			.getSimpleName();

	private Handler timeHandler = new Handler();
	/**
	 * Seconds left in the send-code countdown; reset to 60 when a countdown starts or ends.
	 */
	private int step = 60;
	/**
	 * Delay in milliseconds between countdown ticks.
	 */
	private final int runInterval = 1000;
	private EditText inputMobileEt;
	private EditText inputCodeEt;
	private Button nextBt;
	private TextView purchasType;
	private TextView sendCodeBt;
	private CheckBox protocolCb;
	private BroadcastReceiver receiver;
	/**
	 * True while the SMS auto-fill receiver is registered, so it is registered at most once and
	 * unregistered only when set.
	 */
	private boolean isRegisterSms;
	private ImageView imgLogo;
	private ImageView imgLogo1;

	private ImageView flag;
	/**
	 * Taken from the optional "back" intent extra; when false, the action bar click opens
	 * MainActivity instead of only closing this screen.
	 */
	private boolean back_to_last_page = true;
	private ApiUserImpl mApiUserImpl;
	private LoadDialogFragment loadDialogFragment;
	private AutoLinkStyleTextView mLinkStyleTextView = null;
	/** 商户类型选择 */
	private UnitBuyerWindow mUnitListLocationWindow;
	/**商户类型*/
	private UserType mUserType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_get_security_code2);
		mApiUserImpl = new ApiUserImpl();
		statusBarHeight = DeviceInfoUtil.getStatusBarHeight(getApplicationContext());
		mainScrollView = (ScrollView)findViewById(R.id.register_rootview);
		// On each layout pass the listener compares the visible window frame with the root view
		// height to detect the soft keyboard.
		mainScrollView.getViewTreeObserver()
				.addOnGlobalLayoutListener(globalLayoutListener);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		if (!mPushAgent.isEnabled()) {
			mPushAgent.enable();
		}
		device_token = UmengRegistrar.getRegistrationId(this);
		mainView = (KeyboardLayout) findViewById(R.id.keyboardLayout1);

		imgLogo = (ImageView) findViewById(R.id.img_register_logo1);
		imgLogo1 = (ImageView) findViewById(R.id.img_register_logo2);

		purchasType = (TextView) findViewById(R.id.reg_purchase_type);
		flag = (ImageView) findViewById(R.id.flag);
		inputMobileEt = (EditText) findViewById(R.id.register_et_inputmobile);
		inputMobileEt.clearFocus();
		inputCodeEt = (EditText) findViewById(R.id.register_et_inputsecuritycode);
		sendCodeBt = (TextView) findViewById(R.id.register_bt_sendsecuritycode);
		
		mLinkStyleTextView = (AutoLinkStyleTextView) findViewById(R.id.tv_clause);
		mLinkStyleTextView.setOnClickCallBack(new AutoLinkStyleTextView.ClickCallBack() {
			@Override
			public void onClick(int position) {
				// Position 0 of the clause text opens the software protocol page and position 1
				// the user protocol; other positions do nothing.
				if (position == 0) {
					WebViewOpenHelper.softwareProtocol(mContext);
				} else if (position == 1) {
					WebViewOpenHelper.userProtocol(mContext);
				}
			}
		});

		sendCodeBt.setOnClickListener(this);
		purchasType.setOnClickListener(this);
		nextBt = (Button) findViewById(R.id.register_bt_next);
		nextBt.setOnClickListener(this);
		protocolCb = (CheckBox) findViewById(R.id.register_cb_agrement);
		// Watchers are attached before the saved mobile is filled in below, so that setText
		// already marks field 0 as edited.
		inputMobileEt.addTextChangedListener(new RegisterTextWatcher(0));
		inputCodeEt.addTextChangedListener(new RegisterTextWatcher(1));
		purchasType.addTextChangedListener(new RegisterTextWatcher(2));
		StyleControl.setButtonStatus(nextBt, false);
		// Prefills the last saved account number and puts the cursor at its end.
		String mobile = SPreferenceUtils.getInstance().getUserCount("");
		inputMobileEt.setText(mobile);
		inputMobileEt.setSelection(mobile.length());

		loadDialogFragment = new LoadDialogFragment();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("免费注册");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("免费注册");
	}

	@Override
	public void iniVar() {
	}

	@Override
	public void initView() {
	}

	private void initLocalData() {
		Intent intent = getIntent();
		if (intent.hasExtra("back")) {
			back_to_last_page = intent.getBooleanExtra("back", true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:

			finish();
			break;
		case R.id.register_bt_sendsecuritycode:
			getVerifyCode();

			break;
		case R.id.reg_purchase_type:
			// Hides the keyboard before showing the type popup; the popup is built once on first
			// use and then reused.
			SoftInputWindowUtils.closeSoftInputWindow(this);
			if (mUnitListLocationWindow == null) {
				mUnitListLocationWindow = new UnitBuyerWindow(mContext, this);
			}
			mUnitListLocationWindow.showUnit();
			break;
		case R.id.register_bt_next:
			register();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver exists only after a code was sent successfully, hence the flag check before
		// unregistering.
		if (isRegisterSms) {
			unregisterReceiver(receiver);
			isRegisterSms = false;
		}
	}

	/**
	 * Each call is one countdown tick. If the button is still clickable, a new countdown begins:
	 * it is disabled and step reset to 60. Trace: the first tick turns 60 into 59 and shows
	 * "59s重新发送", then reposts itself; ticks continue down to 1, and the next tick reaches 0,
	 * restores the label, resets step to 60 and re-enables the button.
	 */
	private void setSendVerifyCodeButton() {
		if (sendCodeBt.isClickable()) {
			StyleControl.setWarnButtonStatus(sendCodeBt, false);
			step = 60;
		}
		step--;
		if (step > 0) {
			sendCodeBt
					.setText(Html
							.fromHtml("<font color=#ff9902 size=14>"
									+ step
									+ "</font><font color=#ff9902 size=12  margin-top=5>s</font>重新发送"));
			timeHandler.postDelayed(runnable, runInterval);
		} else {
			sendCodeBt.setText("获取验证码");
			step = 60;
			StyleControl.setWarnButtonStatus(sendCodeBt, true);
		}
	}

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			setSendVerifyCodeButton();
		}
	};

	/**
	 * Non-empty flags for mobile, code and purchase type, indexed by each watcher's index.
	 */
	private boolean[] isEdits = { false, false, false };
	Handler mHandler = new Handler();

	private class RegisterTextWatcher implements TextWatcher {
		private int index;

		public RegisterTextWatcher(int index) {
			this.index = index;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String inputStr = s.toString();
			// The next button is enabled only when all three flags are true; clearing any field
			// disables it again.
			isEdits[index] = (inputStr.length() > 0);
			if (isEdits[0] && isEdits[1] && isEdits[2]) {
				StyleControl.setButtonStatus(nextBt, true);
			} else {
				StyleControl.setButtonStatus(nextBt, false);
			}
		}

	}

	private void startTimer() {
		// The first tick runs one second after the send succeeds.
		timeHandler.postDelayed(runnable, runInterval);
		if (!isRegisterSms) {
			// Keeps the receiver returned by SmsUtil so onDestroy can unregister it.
			receiver = SmsUtil.autoFillVerifyCode(this, inputCodeEt);
			isRegisterSms = true;
		}
	}

	@Override
	public View getParentView() {
		// Anchor view for the type popup.
		return flag;
	}
	
	/**选择的类型*/
	@Override
	public void onSelectedUnit(UserType userType) {
		// A null selection keeps the previous type and label; setting the label also updates
		// watcher 2's flag.
		if(userType != null) {
			mUserType = userType;
			purchasType.setText(userType.getNsyUserTypeName());
			Log.e(TAG, "getNsyUserTypeCode" + mUserType.getNsyUserTypeCode());
		}
	}

	public void getVerifyCode() {
		String telPhone = this.inputMobileEt.getText().toString();
		// The local format check avoids a loading dialog and network call for bad numbers.
		if (!RegexUtils.checkMobile(telPhone)) {
			showToast("手机号码格式错误");
			return;
		}
		
		loadDialogFragment.setText("正在获取");
		loadDialogFragment.show(getSupportFragmentManager());
		
		ResponseListener<Object> dataResponseListener = 
				new SimpleResponseListener<Object>() {

					@Override
					public void onSuccess(Object data) {
						loadDialogFragment.dismiss();
						startTimer();
						showToast("短信验证码已发送，请等待接收");
					}

					@Override
					public void onError(ResultBean rb) {
						loadDialogFragment.dismiss();
						// The server message is shown only when the network is up; otherwise the
						// generic network-unavailable string is shown.
						if (AppUtils.isNetworkAvailable(mContext)) {
							showToast(rb.getMsg());
						} else {
							showToast(R.string.network_un_available);
						}
						StyleControl.setWarnButtonStatus(sendCodeBt, true);
					}
			
				};
				// The send button is disabled while the request is in flight; onError re-enables
				// it, while on success the countdown keeps it disabled.
				StyleControl.setWarnButtonStatus(sendCodeBt, false);
				// Passes "0" as isVoice; the signature is the MD5 of the number plus a fixed
				// suffix, upper-cased with Locale.US so the result does not depend on the device
				// locale.
				sendVerify(telPhone, "0", MD5.getMD5(telPhone + "YOUR_VERIFY_SALT").toUpperCase(Locale.US),
						dataResponseListener, TAG);
		
	}
	
	/** 获取验证码 */
	public void sendVerify(String codeString, String isVoice, String verify,
			ResponseListener<Object> dataResponseListener, Object tag) {
		// Forwards to the user API, tagging the request with TAG.
		mApiUserImpl.getVerify(codeString, isVoice, verify,
				dataResponseListener, TAG);
	}

	public void register() {
		final String telPhone = this.inputMobileEt.getText().toString();
		String varifyCode = this.inputCodeEt.getText().toString();
		// The code field is not checked here; the next button is enabled only once it is
		// non-empty.
		if (!RegexUtils.checkMobile(telPhone)) {
			showToast("手机号码格式错误");
			return;
		}
		if (!protocolCb.isChecked()) {
			showToast("请阅读并同意软件许可及服务协议");
			return;
		}
		
		loadDialogFragment.setText("");
		loadDialogFragment.show(getSupportFragmentManager());
		
		ResponseListener<Object> dataResponseListener = 
				new SimpleResponseListener<Object>() {

					
					@Override
					public void onSuccess(Object data) {
						loadDialogFragment.dismiss();
						// Saves the number as read from the field at response time.
						SPreferenceUtils.getInstance().setMobile(inputMobileEt.getText().toString());
						enterSetPwdActivity();
					}

					@Override
					public void onError(ResultBean rb) {
						loadDialogFragment.dismiss();
						if (AppUtils.isNetworkAvailable(mContext)) {
							showToast(rb.getMsg());
						} else {
							showToast(R.string.network_un_available);
						}
					}
			
				};
		sendRegisterInfo(telPhone, varifyCode, dataResponseListener, TAG);
	}
	
	
	/** 进入设置密码界面 */
	private void enterSetPwdActivity() {
		// Passes the number and the chosen type code to the password screen, and closes this one
		// so back does not return to it.
		if (mUserType != null) {
			Intent intent = SetPwdActivity.newIntent(mContext, inputMobileEt.getText().toString(),mUserType.getNsyUserTypeCode());
			startActivity(intent);
			finish();
	 	}
		
	}

	private void sendRegisterInfo(String mobile, String verifyCode,
			ResponseListener<Object> dataResponseListener, Object tag) {
		mApiUserImpl.userRegister(mobile, verifyCode, dataResponseListener,
				TAG);
	}
	
	
	@Override
	public void initControl() {
		ActionBarView actionBarView = getActionBarView();
		
		// Reads the "back" extra before attaching the action bar click handler that depends on it.
		initLocalData();

		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		actionBarView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (back_to_last_page) {
					finish();
				} else {
					goToFor(RegisterGetSecurityCodeActivity.this, MainActivity.class);
					finish();
				}
			}
		});
		actionBarView.setTitle(R.string.register_free);
	}

	private KeyboardLayout mainView;
	private ScrollView mainScrollView;
	private int keyboardHeight;
	private int statusBarHeight;
	
	private String device_token;
	private boolean isShowKeyboard;

	/**
	 * 根据窗口可见区域的高度差判断软键盘是否弹出
	 */
	@SuppressWarnings("deprecation")
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		public void onGlobalLayout() {
			Rect r = new Rect();
			mainScrollView.getWindowVisibleDisplayFrame(r);
			int screenHeight = mainScrollView.getRootView().getHeight();
			// The visible frame excludes the status bar and any keyboard. Example: root height
			// 1920, status bar 72, no keyboard gives a diff of 72, counted as hidden; an 800 px
			// keyboard gives 872, counted as shown.
			int heightDiff = screenHeight - (r.bottom - r.top);
			if(keyboardHeight == 0 && heightDiff > statusBarHeight) {
				// Records the keyboard height once, from the first layout pass where the diff
				// exceeds the status bar.
				keyboardHeight = heightDiff - statusBarHeight;
			}
			if (isShowKeyboard) {// 软键盘原为弹出状态，检测是否已收起
				if (heightDiff <= statusBarHeight) {
					isShowKeyboard = false;
					imgLogo.setVisibility(View.VISIBLE);
					imgLogo1.setVisibility(View.GONE);
				}
			} else {// 软键盘原为隐藏状态，检测是否已弹出并重新布局
				if (heightDiff > statusBarHeight) {
					isShowKeyboard = true;
					imgLogo.setVisibility(View.GONE);
					imgLogo1.setVisibility(View.VISIBLE);
					// Scrolls by the full height difference so the lower fields move up above the
					// keyboard.
					mainScrollView.scrollTo(0, heightDiff);
				}
			}
		}
	};
	
	
	@Override
	public void onBackPressed() {
		// After the default back handling, opens the login screen and closes this one.
		super.onBackPressed();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

}
