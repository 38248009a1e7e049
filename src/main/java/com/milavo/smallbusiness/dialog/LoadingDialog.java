/*
 * Shows a progress indicator with an optional message, hidden when the message is empty. The
 * message can be given at construction or later through setMessage, and the cancel flags are kept
 * in fields read during onCreate.
 */
package com.milavo.smallbusiness.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.view.SuperDialog;

/**
 * 提示正在加载的dialog
 * 
 */
public class LoadingDialog extends SuperDialog {

	private ProgressBar mPb;
	private String mMessage;
	private TextView mTvContent;
	private boolean cancel;
	private boolean mCancelable;

	public LoadingDialog(Context context, String message) {
		// The two-argument constructor uses the app_dialog style.
		super(context, R.style.app_dialog);
		this.mMessage = message;
	}

	public LoadingDialog(Context context, int theme, String message) {
		super(context, theme);
		this.mMessage = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
		this.setCancelable(mCancelable);
		this.setCanceledOnTouchOutside(cancel);
		mPb = (ProgressBar) findViewById(R.id.pb);
		mTvContent = (TextView) findViewById(R.id.tv_content);
		if (!TextUtils.isEmpty(mMessage)) {
			mTvContent.setText(mMessage);
			mTvContent.setVisibility(View.VISIBLE);
		} else {
			mTvContent.setVisibility(View.GONE);
		}
	}

	public void setMessage(String message) {
		mMessage = message;
		// Before onCreate the text view does not exist yet, so the stored message is applied there
		// instead.
		if (mTvContent != null) {
			mTvContent.setText(message);
		}
	}

	/**
	 * Both overrides only record the flag in a field.
	 */
	@Override
	public void setCancelable(boolean flag) {
		this.mCancelable = flag;
	}

	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		this.cancel = cancel;
	}

}
