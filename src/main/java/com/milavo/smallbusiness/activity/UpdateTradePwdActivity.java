/*
 * Lets the user set or change a six-digit transaction password after confirming an SMS code sent
 * to their stored phone number. The intent extra open_way picks which server endpoint setPayPwd
 * calls, and next_activity_name names an optional screen to open on success. Sending a code
 * disables the send button, and on success it starts a one-second countdown driven by timeHandler
 * and the runnable field. It also registers an SMS receiver once, which onDestroy unregisters.
 * Three text watchers share the isEdits flags to enable the confirm button only when all fields
 * have text, and isInputLegal then checks lengths and equality before any request is made.
 */
package com.milavo.smallbusiness.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.network.CustomGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.security.MD5;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.SmsUtil;
import com.milavo.smallbusiness.util.StyleControl;
import com.milavo.smallbusiness.util.SweetDialogUtil;
import com.milavo.smallbusiness.util.ToastUtil;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.util.VolleySingleton;
import com.milavo.smallbusiness.view.ActionBarView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UpdateTradePwdActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = UpdateTradePwdActivity.class
			.getSimpleName();

	/**界面跳转的标识*/
	private static final int SET = 1;
	/**
	 * Read back from the open_way extra in iniVar, where a missing extra falls back to SET.
	 */
	private static final int UPDATE = 2;
	
	private TextView tvPhone;
	private EditText editYzm;

	private EditText editPayPwd;
	private EditText editSurePwd;

	private Button btnSend;
	private Button btnSure;

	private String memberId;
	private String userPhone;
	
	private int mOpenWay;
	private String mNextActivityName;
	
	private boolean isRegisterSms;  //是否注册了短信广播
	
	private Handler timeHandler = new Handler();
	/**
	 * Seconds left in the resend countdown, and restored to 60 whenever a countdown starts or
	 * ends.
	 */
	private int step = 60;
	private final int runInterval = 1000;
	/**
	 * Indexes 0, 1 and 2 record whether the code, password and confirmation fields are non-empty.
	 */
	private boolean[] isEdits = { false, false, false };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pay_pwd);
	}

	@Override
	public void iniVar() {
		userPhone = SPreferenceUtils.getInstance().getUserCount("");
		memberId = SPreferenceUtils.getInstance().getUserId("");
		// An intent built without these extras opens in set mode with no follow-up screen.
		mOpenWay = getIntent().getIntExtra("open_way", SET);
		mNextActivityName = getIntent().getStringExtra("next_activity_name");
	}
	
	//设置交易密码
	public static Intent createSetIntent(Context packageContext, String nextActivityName) {
		Intent i = new Intent(packageContext, UpdateTradePwdActivity.class);
		i.putExtra("open_way", SET);
		i.putExtra("next_activity_name", nextActivityName);
		return i;
	}
	
	//修改交易密码
	public static Intent createUpdateIntent(Context packageContext, String nextActivityName) {
		Intent i = new Intent(packageContext, UpdateTradePwdActivity.class);
		i.putExtra("open_way", UPDATE);
		i.putExtra("next_activity_name", nextActivityName);
		return i;
	}
	
	@Override
	public void initView() {
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvPhone.setText(userPhone);
		
		editYzm = (EditText) findViewById(R.id.send_et_inputcode);
		editPayPwd = (EditText) findViewById(R.id.input_pwd);
		editSurePwd = (EditText) findViewById(R.id.tv_input_pwd);
		
		btnSend = (Button) findViewById(R.id.findpwd_bt_sendcode);
		btnSure = (Button) findViewById(R.id.tv_sure);
		
		editYzm.addTextChangedListener(new LoginTextWatcher(0));
		editPayPwd.addTextChangedListener(new LoginTextWatcher(1));
		editSurePwd.addTextChangedListener(new LoginTextWatcher(2));
		
		btnSend.setOnClickListener(this);
		btnSure.setOnClickListener(this);
		StyleControl.setButtonStatus(btnSure, false);//设置第一次不可点击
	}

	@Override
	public void initControl() {
		ActionBarView actionBarView = getActionBarView();
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		actionBarView.setTitle(R.string.set_pay_pwd);
	}

	/** 设置获取验证码定时器 */
	private void setSendVerifyCodeButton() {
		// A still-clickable button marks the first tick of a new countdown, so it is disabled and
		// the count restarts.
		if (btnSend.isClickable()) {
			StyleControl.setWarnButtonStatus(btnSend, false);
			step = 60;
		}
		step--;

		// Starting from 60, each tick decrements first, so the label shows 59 down to 1 about once
		// a second. At 0 the label is restored, step returns to 60 and the button is re-enabled
		// without re-posting.
		if (step > 0) {
			btnSend.setText("重新发送(" + step + ")");
			timeHandler.postDelayed(runnable, runInterval);
		} else {
			btnSend.setText("获取验证码");
			step = 60;
			StyleControl.setWarnButtonStatus(btnSend, true);
		}
	}
	
	//延时任务
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			setSendVerifyCodeButton();
		}
	};
	//开始倒数计时
	private void startTimer() {
		// The first tick runs after one interval and then reschedules itself until step reaches 0.
		timeHandler.postDelayed(runnable, runInterval);
		// Guards against registering a second SMS receiver when the user requests another code.
		if(!isRegisterSms){
			receiver = SmsUtil.autoFillVerifyCode(UpdateTradePwdActivity.this, editYzm);
			isRegisterSms = true;
		}
		SweetDialogUtil.getInstance().dissmissDialog();
	}
	
	private BroadcastReceiver receiver;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		/**移除短信广播*/
		if (isRegisterSms) {
			unregisterReceiver(receiver);
			isRegisterSms = false;
		}
	}
	
	@Override
	public void onClick(View paramView) {
		if (paramView.getId() == R.id.left_btn) {
			finish();
		} else if (paramView.getId() == R.id.findpwd_bt_sendcode) {
			sendGetVerifyCode();
		} else if (paramView.getId() == R.id.tv_sure) {//设置密码
			String verifyCode = editYzm.getText().toString().trim();
			String payPwd = editPayPwd.getText().toString().trim();
			String payPwdAgain = editSurePwd.getText().toString().trim();
			// The trimmed values are validated first, and a request is only sent when both
			// passwords are exactly six characters.
			if(isInputLegal(verifyCode,payPwd,payPwdAgain)
					&& payPwd.length() == 6
					&& payPwdAgain.length() == 6){
				setPayPwd(verifyCode,payPwd);
			}
		}
	}

	/**
	 * 获取短信验证码
	 */
	private void sendGetVerifyCode() {
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("mobile", userPhone);
		requestMap.put("type", "1");
		// encryptStr is the MD5 of the phone number plus a fixed suffix, uppercased with Locale.US
		// so the result does not depend on the device locale.
		requestMap.put("encryptStr",	MD5.getMD5(userPhone + "SALT_PLACEHOLDER").toUpperCase(Locale.US));
		ResponseListener<Object> listener = new ResponseListener<Object>() {
			@Override
			public void onResponse(ResultBean<Object> result) {
				if (result.getStatusCode() == 0) {
					// The countdown and SMS auto-fill start only after the server accepts the
					// request, and a failure re-enables the button instead.
					startTimer();
					ToastUtil.showCenterLongToast(UpdateTradePwdActivity.this, "短信验证码已发送，请等待接收");
				} else {
					StyleControl.setWarnButtonStatus(btnSend, true);
					ToastUtil.showCenterShortToast(UpdateTradePwdActivity.this, result.getMsg());
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showCenterLongToast(UpdateTradePwdActivity.this, "请求失败");
				StyleControl.setWarnButtonStatus(btnSend, true);
			}
		};
		CustomGsonRequest<Object> sendRegisterCodeRequest = new CustomGsonRequest<Object>(
				URLUtilsV2.MEMBER_GET_VERIFY_CODE, requestMap, listener) {
			@Override
			protected TypeToken<ResultBean<Object>> getTypeToken() {
				return new TypeToken<ResultBean<Object>>() {
				};
			}
		};
		VolleySingleton.getInstance().addToRequestQueue(sendRegisterCodeRequest);
		// Disabled right after queueing, so repeated taps cannot send duplicate requests while one
		// is pending.
		StyleControl.setWarnButtonStatus(btnSend, false);
	}
	
	public void setPayPwd(String code,String payPwd){
		// Both branches send the same four parameters and differ in endpoint and messages. Only
		// the update branch clears the code field before sending.
		if(mOpenWay == UPDATE){
			editYzm.setText("");
			SweetDialogUtil.getInstance().showProgressDialog(mContext, "正在修改支付密码", "");
			Map<String, String> param = new HashMap<String, String>();
			String mulStr = payPwd + "SALT_PLACEHOLDER";
			param.put("memberId", memberId);
			param.put("verifyCode", code);
			param.put("account", userPhone);
			// The password is sent as the uppercase MD5 of the entered value plus a fixed suffix,
			// never as plain text.
			param.put("transPwd", MD5.encode(mulStr).toUpperCase(Locale.US));
			ResponseListener<String> listener = new ResponseListener<String>() {
				@Override
				public void onResponse(ResultBean<String> result) {
					SweetDialogUtil.getInstance().dissmissDialog();
					// A null result is treated as a failure, the same as a network error.
					if (result != null) {
						if (result.getStatusCode() == 0) {
							showToast("修改支付密码成功");
							finishActivity();
						} else {
							showToast(result.getMsg());
						}
					} else {
						showToast("修改支付密码失败");
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					SweetDialogUtil.getInstance().dissmissDialog();
					showToast("修改支付密码失败");
				}
			};
			CustomGsonRequest<String> updateRequest = new CustomGsonRequest<String>(
					URLUtilsV2.UPDATE_PAY_PWD_NAME, param, listener) {
				@Override
				protected TypeToken<ResultBean<String>> getTypeToken() {
					return new TypeToken<ResultBean<String>>() {};
				}
			};
			updateRequest.setTag(TAG);
			VolleySingleton.getInstance().addToRequestQueue(updateRequest);
		}else{
			SweetDialogUtil.getInstance().showProgressDialog(mContext, "正在设置支付密码", "");
			Map<String, String> param = new HashMap<String, String>();
			String mulStr = payPwd + "SALT_PLACEHOLDER";
			param.put("memberId", memberId);
			param.put("account", userPhone);
			param.put("verifyCode", code);
			param.put("transPwd", MD5.encode(mulStr).toUpperCase(Locale.US));
			ResponseListener<String> listener = new ResponseListener<String>() {
				@Override
				public void onResponse(ResultBean<String> result) {
					SweetDialogUtil.getInstance().dissmissDialog();
					if (result != null) {
						if (result.getStatusCode() == 0) {
							showToast("设置支付密码成功");
							finishActivity();
						} else {
							showToast(result.getMsg());
						}
					} else {
						showToast("设置失败");
					}
				}
	
				@Override
				public void onErrorResponse(VolleyError error) {
					SweetDialogUtil.getInstance().dissmissDialog();
					showToast("设置失败");
				}
			};
			CustomGsonRequest<String> setRequest = new CustomGsonRequest<String>(
					URLUtilsV2.SET_PAY_PWD_NAME, param, listener) {
				@Override
				protected TypeToken<ResultBean<String>> getTypeToken() {
					return new TypeToken<ResultBean<String>>() {};
				}
			};
			setRequest.setTag(TAG);
			VolleySingleton.getInstance().addToRequestQueue(setRequest);
		}
	}
	
	/**
	 * Runs only after a successful set or update, and always reports RESULT_OK to the caller
	 * before closing.
	 */
	private void finishActivity(){
		/**如果需要跳转下一个界面*/
		if(!TextUtils.isEmpty(mNextActivityName)){
			Intent intent = new Intent();
			// The stored value is treated as a fully qualified class name inside this app's
			// package.
			intent.setClassName(mContext, mNextActivityName);
			//找不到对应界面时不跳转
			if(intent.resolveActivity(getPackageManager()) != null){
				startActivity(intent);
			}
		}
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * 校验输入
	 */
	private boolean isInputLegal(String validateCode, String payPwd,
			String payPwdAgain) {
		
		// Checks run in order: empty code, password length, confirmation length, then equality.
		// The first failure shows its toast and returns false.
		boolean isInputLegal = false;
		
		if (TextUtils.isEmpty(validateCode)) {
			ToastUtil.showCenterLongToast(UpdateTradePwdActivity.this, "验证码不能为空");
		} else if (payPwd != null && payPwd.length() == 6) {
			if (payPwdAgain != null && payPwdAgain.length() == 6) {
				// On a mismatch the confirmation is cleared and focus returns to the first
				// password field so both can be re-entered.
				if (!payPwd.equals(payPwdAgain)) {
					ToastUtil.showLongToast(UpdateTradePwdActivity.this,
							"两次支付密码不一致，请重新输入");
					editSurePwd.setText("");
					editSurePwd.clearFocus();
					editPayPwd.requestFocus();
				} else {
					isInputLegal = true;
				}
			} else {
				ToastUtil.showCenterLongToast(UpdateTradePwdActivity.this,
						"请输入6位数字的支付密码");
			}
		} else {
			ToastUtil.showCenterLongToast(UpdateTradePwdActivity.this,
					"请输入6位数字的支付密码");
		}
		return isInputLegal;
	}
	
	/**<p/>重写afterTextChanged 处理按钮不可点击和可点击状态*/
	private class LoginTextWatcher implements TextWatcher {
		
		private int index;
			
		public LoginTextWatcher(int i) {
			// Selects which isEdits slot this watcher updates: 0 code, 1 password, 2 confirmation.
			index = i;
		}

		@Override
		public void afterTextChanged(Editable s) {
			String inputStr = s.toString();
			isEdits[index] = inputStr.length() > 0;
			// Clearing any one of the three fields disables the confirm button again.
			if (isEdits[0] && isEdits[1] && isEdits[2]) {
				StyleControl.setButtonStatus(btnSure, true);
			} else {
				StyleControl.setButtonStatus(btnSure, false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,	int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2,int arg3) {
		}
	}
	
}
