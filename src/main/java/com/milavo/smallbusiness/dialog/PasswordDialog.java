/*
 * Asks for a password in a PasswordInputView and passes the trimmed text to the listener given in
 * the constructor. The soft keyboard is requested when the views are set up, and cancel just
 * dismisses.
 */
package com.milavo.smallbusiness.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.util.ToastUtil;
import com.milavo.smallbusiness.view.PasswordInputView;
import com.milavo.smallbusiness.view.SuperDialog;

public class PasswordDialog extends SuperDialog implements View.OnClickListener{
	private static final String TAG = PasswordDialog.class.getSimpleName();
	
	private PasswordInputView mPasswordInputView;
	private Button mBtPositive;
	private Button mBtNegative;

	private Context mContext;
	
	private ConfirmPasswordListener mListener;
	
	public PasswordDialog(Context context,ConfirmPasswordListener listener) {
		super(context);
		mContext=context; 
		mListener=listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_input_password);
		initView();
	}

	private void initView() {
		mPasswordInputView = (PasswordInputView) findViewById(R.id.password_text);
		mBtPositive = (Button) findViewById(R.id.bt_positive);
		mBtNegative = (Button) findViewById(R.id.bt_negative);
		mBtPositive.setOnClickListener(this);
		mBtNegative.setOnClickListener(this);
		showSoftKeyBord();
		
	}

	/**
	 * Errors from setting the input mode are printed and ignored, so the dialog still opens
	 * without the keyboard forced visible.
	 */
	private void showSoftKeyBord() {
		try {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.bt_negative:
			dismiss(); 
			break;
		case R.id.bt_positive:
			String password = mPasswordInputView.getText().toString().trim();
			// An empty or all-space entry shows a toast and returns, keeping the dialog open.
			if (TextUtils.isEmpty(password)) {
				ToastUtil.showShortToast(mContext, "请输入交易密码");
				return;
			}
			// The listener runs before dismiss, while the dialog is still showing.
			confirmValue(password);
			dismiss();
			break; 
		}
	}
	
	private void confirmValue(String password)
	{
		mListener.onConfirmPassword(password);
	}
	
	/**
	 * Receives the entered password once, only when it is not empty after trimming.
	 */
	public interface ConfirmPasswordListener 
	{
		/**
		 * 确认输入的密码
		 * @param password 
		 */
		void onConfirmPassword(String password);
	}
}
