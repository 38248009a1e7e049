/*
 * Shows an optional title and message with a confirm and a cancel button. onCreate first fills in
 * default button names and a default confirm action, then binds the views. Title and message are
 * hidden when empty, and the divider between them shows only when both are present. Confirm leaves
 * dismissing to its listener, while cancel always dismisses and then calls the negative listener
 * if one is set.
 */
package com.milavo.smallbusiness.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.view.SuperDialog;

/**
 * 显示标题和消息的提示dialog
 *
 */
public class MessageDialog extends SuperDialog implements View.OnClickListener {
	private ButtonListener mButtonListener;
	private NegativeButtonListener mNegativeButtonListener;

	private TextView mTvTitle;
	private TextView mTvContent;
	private String mPositiveName;
	private String mNegativeName;
	
	private Context mContext;
	private Button mBtConfirm;
	private Button mBtCance;
	private View mTitleMessageDivider;
	private String mTitle;
	private String mMessage;

	public MessageDialog(Context context, String title, String message) {
		super(context);
		this.mContext = context;
		this.mTitle = title;
		this.mMessage = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_message);
		init();
		// init must run before initView because setButton reads the names it fills in.
		initView();
	}

	private void init() {
		setDefaultButtonNameIfNeed();
		setDefaultListenerIfNeed();
	}

	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTitleMessageDivider = findViewById(R.id.title_message_divider);
		mTvContent = (TextView) findViewById(R.id.tv_content);
		mBtConfirm = (Button) findViewById(R.id.bt_confirm);
		mBtCance = (Button) findViewById(R.id.bt_cance);
		setTitleAndMessage();
		setButton();
	}

	private void setTitleAndMessage() {
		if (!TextUtils.isEmpty(mTitle)) {
			mTvTitle.setVisibility(View.VISIBLE);
			mTvTitle.setText(mTitle);
		} else {
			mTvTitle.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(mMessage)) {
			mTvContent.setVisibility(View.VISIBLE);
			mTvContent.setText(mMessage);
		} else {
			mTvContent.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mMessage)) {
			mTitleMessageDivider.setVisibility(View.VISIBLE);
		} else {
			mTitleMessageDivider.setVisibility(View.GONE);
		}
	}

	private void setButton() {
		mBtConfirm.setOnClickListener(this);
		mBtCance.setOnClickListener(this);

		mBtConfirm.setText(mPositiveName);
		mBtCance.setText(mNegativeName);
	}

	private void setDefaultButtonNameIfNeed() {
		// Empty names fall back to the confirm and cancel string resources.
		if (TextUtils.isEmpty(mPositiveName)) {
			mPositiveName = mContext.getString(R.string.confirm);
		}
		if (TextUtils.isEmpty(mNegativeName)) {
			mNegativeName = mContext.getString(R.string.cancel);
		}
	}

	private void setDefaultListenerIfNeed() {
		// The default confirm action only dismisses; it is installed only if no listener was set
		// before onCreate, and a later setButtonListener replaces it.
		if (mButtonListener == null) {
			ButtonListener listener = new ButtonListener() {

				@Override
				public void OnPositiveButtonClickListener(String data) {
					dismiss();
				}
			};
			setButtonListener(listener);
		}
	}

	public void setButtonListener(ButtonListener listener) {
		if (listener != null) {
			mButtonListener = listener;
		}
	}

	/**
	 * Null is ignored so an existing listener is kept; with no negative listener, cancel just
	 * dismisses.
	 */
	public void setNegativeButtonListener(NegativeButtonListener listener) {
		if (listener != null) {
			mNegativeButtonListener = listener;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_confirm:
			// Unlike cancel, confirm does not dismiss here, so a custom listener must call dismiss
			// itself to close the dialog.
			if (mButtonListener != null) {
				mButtonListener.OnPositiveButtonClickListener(null);
			}
			break;
		case R.id.bt_cance:
			dismiss();
			if (mNegativeButtonListener != null) {
				mNegativeButtonListener.OnNegativeButtonClickListener();
			}
			break;
		}
	}
}
