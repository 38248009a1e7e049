/*
 * Drives the login screen: it prefills and may silently sign in with stored credentials, checks
 * typed input, and hands the actual sign-in to login() inherited from LoginBaseActivity. A global
 * layout listener on the root scroll view detects the soft keyboard by comparing the root height
 * with the visible frame, and on each show or hide it swaps the logo images and scroll position.
 * Two text watchers share isEdits so the login button is enabled only when both fields hold text.
 * The activity registers on the event bus in onCreate and unregisters in onDestroy; a login event
 * from the bus finishes it with RESULT_OK.
 */
package com.milavo.smallbusiness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.dialog.LoadingDialog;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.DeviceInfoUtil;
import com.milavo.smallbusiness.util.Event;
import com.milavo.smallbusiness.util.KeyboardLayout;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.StyleControl;
import com.milavo.smallbusiness.util.VolleySingleton;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

/**
 * 登录界面
 */
public class LoginActivity extends LoginBaseActivity implements View.OnClickListener {

	protected static final String TAG = LoginActivity.class.getSimpleName();
	public static final String RETURN_KEY = "back";
	private ImageView img_contrl;
	private Button loginBt;
	private TextView forgetPwdTv,tvLoginback,registerTv;
	private String device_token;
	/**
	 * When true, back simply finishes; when false, back first opens MainActivity. It is public and
	 * starts as true.
	 */
	public boolean normal_back_key = true;
	private LoadingDialog dialog;
	/**
	 * Whether the password is currently shown as plain text; false means it is masked.
	 */
	private boolean mbDisplayFlg = false;
	private EditText accountEditText;
	private EditText passwordEditText;
	
	private ScrollView mainScrollView;
	/**
	 * Set once, from the first layout pass that shows the keyboard, and not updated afterwards.
	 */
	private int keyboardHeight;
	private ImageView imgLogo1; 
	private ImageView imgChange;
	private int statusBarHeight;

	/**
	 * Slot 0 belongs to the account watcher and slot 1 to the password watcher, matching the
	 * indexes given in onCreate.
	 */
	private boolean[] isEdits ={false,false};//用户名，密码 是否完成输入
	
	private KeyboardLayout mainView ;
	private boolean eyeIsOpen;
	/**
	 * Last keyboard state seen by the layout listener, so the listener reacts only when that state
	 * changes.
	 */
	private boolean isShowKeyboard;
	
	/**
	 * Runs on every layout pass of the scroll view's tree, so it compares against isShowKeyboard
	 * and acts only when the keyboard appears or disappears, not on each pass.
	 */
	public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener(){

		@Override
		public void onGlobalLayout() {
        	Rect r = new Rect();
        	mainScrollView.getWindowVisibleDisplayFrame(r);
        	int screenHeight = mainScrollView.getRootView().getHeight();
        	//r.bottom is the position above soft keypad or device button.
        	//if keypad is shown, the r.bottom is smaller than that before.
        	int heightDiff = screenHeight - (r.bottom - r.top);
        	// Without a keyboard, the visible frame loses only the status bar, so heightDiff
        	// equals statusBarHeight. For example, a root of 1920, a status bar of 72 and a frame
        	// of 72..1920 give 72, which is not a keyboard. An 800-pixel keyboard moves the bottom
        	// to 1120, so heightDiff becomes 872 and keyboardHeight becomes 800.
        	if(keyboardHeight == 0 && heightDiff > statusBarHeight){
        		keyboardHeight = heightDiff - statusBarHeight;
        	}
        	if(!isShowKeyboard){
            	if(heightDiff > statusBarHeight){
            		isShowKeyboard = true;
            		imgChange.setVisibility(View.GONE);
            		imgLogo1.setVisibility(View.VISIBLE);
                	// Scrolls down by the whole height difference while the keyboard is up.
                	mainScrollView.scrollTo(0, heightDiff );
            	}

        	}else{
        		if(heightDiff <= statusBarHeight){
        			isShowKeyboard = false;
        			imgChange.setVisibility(View.VISIBLE);
        			imgLogo1.setVisibility(View.GONE);
        			// Once the keyboard is gone, returns to the top, undoing the earlier scroll.
        			mainScrollView.fullScroll(ScrollView.FOCUS_UP);
        		}
        	}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRegisterExitReceiver(false);
		setDefaultActionBarView(false);
		setContentView(R.layout.activity_login2);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Must be read before the first layout pass, because the listener uses it as the
		// no-keyboard baseline.
		statusBarHeight =DeviceInfoUtil.getStatusBarHeight(getApplicationContext());
		mainScrollView = (ScrollView) findViewById(R.id.login_rootview);
		mainScrollView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
		
		// Lets onLogin receive login events; it is paired with the unregister call in onDestroy.
		BusProvider.getInstance().register(this);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		if (!mPushAgent.isEnabled()) {
			mPushAgent.enable();
		}
		// The id read here is only logged; login() in LoginBaseActivity keeps its own copy and
		// reads it again when that copy is empty.
		device_token = UmengRegistrar.getRegistrationId(this);
		LogUtil.d(TAG, "device token: " + device_token);

		tvLoginback = (TextView)findViewById(R.id.login_left_btn);
		mainView = (KeyboardLayout) findViewById(R.id.keyboardLayout1);
		imgChange = (ImageView) findViewById(R.id.img_change);
		imgLogo1 = (ImageView) findViewById(R.id.img_logo1);
		img_contrl =(ImageView)findViewById(R.id.img_contrl);
		accountEditText = (EditText) findViewById(R.id.login_et_inputmobile);
		passwordEditText = (EditText) findViewById(R.id.login_et_inputpwd);
		
		registerTv = (TextView) findViewById(R.id.login_tv_register);

		forgetPwdTv = (TextView) findViewById(R.id.login_tv_forgetpwd);
		loginBt = (Button) findViewById(R.id.login_bt_login);

		// Each watcher writes only its own slot of isEdits: 0 for the account and 1 for the
		// password.
		accountEditText.addTextChangedListener(new LoginTextWatcher(0));
		passwordEditText.addTextChangedListener(new LoginTextWatcher(1));
		
		
		img_contrl.setOnClickListener(this);
		
		registerTv.setOnClickListener(this);
		
		forgetPwdTv.setOnClickListener(this);
		loginBt.setOnClickListener(this);
		tvLoginback.setOnClickListener(this);
		
		// The button starts disabled, and the watchers enable it once both fields have text.
		// autoLogin below may fill the account field, which fires that field's watcher.
		StyleControl.setButtonStatus(loginBt, false);
		autoLogin();
	}

	@Override
	public void iniVar() {

	}

	@Override
	public void initView(){
		
	}
	
	@Override
	public void initControl() {
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("登录");
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("登录");
	}

	/**
	 * 自动登录
	 */
	private void autoLogin() {
		// The stored password is the hashed form saved by login(), so it is sent with hashedPwd
		// true and check false. This skips hashing it a second time and skips rewriting the stored
		// pair.
		String username = SPreferenceUtils.getInstance().getUserCount("");
		String password = SPreferenceUtils.getInstance().getUserPwd("");
		
		if(!TextUtils.isEmpty(username)){
			accountEditText.setText("");
			// Clearing and then appending fills the field and fires the account watcher, which
			// sets isEdits[0].
			accountEditText.append(username);
		}
		
		// A silent login is tried only when both stored values are non-empty; an account alone
		// just prefills the field.
		if (!"".equals(username) && !"".equals(password)) {
			login(username, password, false,false,true);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String type = intent.getStringExtra("type");
		// A missing type, or any type other than registerSuc or findPwdSuc, is ignored.
		if (type == null) {
		} else if (type.equals("registerSuc") || type.equals("findPwdSuc")) {
			String username = intent.getStringExtra("account");
			String password = intent.getStringExtra("password");
			// The extras carry a plain password, so hashedPwd false makes login() hash it. Because
			// check is true, the account and hash are saved on success; fromRegister is passed as
			// false.
			login(username, password, true,false,false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		BusProvider.getInstance().unregister(this);

		// Cancels pending Volley requests tagged with this class's TAG.
		VolleySingleton.getInstance().getRequestQueue().cancelAll(TAG);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.login_left_btn:
			// The back arrow opens MainActivity with a recommend extra rather than finishing this
			// screen.
			Intent intent_fragmnet = new Intent(mContext,MainActivity.class);
			intent_fragmnet.putExtra("recommend", "recommend");
			startActivity(intent_fragmnet);
			break;
		case R.id.login_tv_register:// 注册
			
			Intent intent = new Intent(this,RegisterGetSecurityCodeActivity.class);
			startActivity(intent);
			
			break;

		case R.id.img_contrl:
			int position = passwordEditText.getText().length();
			if (position <= 0) {//密码长度为0时不切换显示方式
				//无操作
			} else {
				// With the flag false the text is masked, so this tap unmasks it and shows the
				// open-eye icon; the flag is flipped after the branch.
				if (!mbDisplayFlg) {
					passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					img_contrl.setImageResource(R.mipmap.icon_login_open);
				} else {
					passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
					img_contrl.setImageResource(R.mipmap.icon_login_closed);
				}
			}

			mbDisplayFlg = mbDisplayFlg ? false : true;
			passwordEditText.postInvalidate();
			
			break;
		case R.id.login_bt_login://登陆
			String username = accountEditText.getEditableText().toString(); 
			String password = passwordEditText.getEditableText().toString();
			
			// The checks run in order and stop at the first failure: empty account, then empty
			// password, then length. For example, a 5-character password shows the 6-20 message.
			// The mobile-number format is checked later, inside login().
			if (username.length() == 0) {
				showToast("请输入用户名");
				return;
			}
			if (password.length() == 0) {
				showToast("请输入密码");
				return;
			}
			if (password.length() < 6 || password.length() > 20) {
				showToast("密码必须是6-20位数字或字母");
				return;
			}

			// check true saves the account and the hashed password on success, which is what the
			// next autoLogin reads.
			login(username, password, true,false,false);
			
			break;
		case R.id.login_tv_forgetpwd:// 找回密码
			
			Intent intent2 = new Intent(this,FindPwdGetSecurityCodeActivity.class);
			startActivity(intent2);
			
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// normal_back_key starts as true, so back just closes the screen unless the field has been
		// cleared; otherwise goToFor opens MainActivity before finishing.
		if (normal_back_key) {
			finish();
		} else {
			goToFor(this, MainActivity.class);
			finish();
		}
	}
	
	/**
	 * After every edit of one field it recomputes the login button state, using the shared isEdits
	 * so the other field's last state also counts.
	 */
	private class LoginTextWatcher implements TextWatcher {
		private int index;
		
		public LoginTextWatcher(int index){
			this.index = index;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String inputStr = s.toString();
			// Any character, whitespace included, counts as input; only an empty field clears its
			// slot.
			isEdits[index] = inputStr.length() > 0;
			if (isEdits[0] && isEdits[1]) {
				StyleControl.setButtonStatus(loginBt, true);
			} else {
				StyleControl.setButtonStatus(loginBt, false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}
	
	@Subscribe
	public void onLogin(Event.LoginEvent event){
		setResult(RESULT_OK);
		finish();
	}
	
	public static void startLoginNewTask(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity, such as an
		// application context or a service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static void startGoLogin(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * On a successful login the caller receives RESULT_OK in its onActivityResult under
	 * requestCode.
	 */
	public static void loginForResult(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Uses the fragment's own startActivityForResult so that the result is delivered to that
	 * fragment's onActivityResult.
	 */
	public static void loginForResult(Fragment fragment, int requestCode) {
		Intent intent = new Intent(fragment.getContext(), LoginActivity.class);
		fragment.startActivityForResult(intent, requestCode);
	}
}
