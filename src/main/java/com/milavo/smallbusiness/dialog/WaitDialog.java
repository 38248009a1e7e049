/*
 * A progress dialog in the no_dim_dialog style that cannot be cancelled. It shows an optional
 * message and hides the message view when the text is empty.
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
 * 等待对话框
 */
public class WaitDialog extends SuperDialog {
    private ProgressBar mPb;
    private TextView mTvContent;
    private String mMessage;

    public WaitDialog(Context context, String content) {
        super(context, R.style.no_dim_dialog);
        this.mMessage = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wait);
        // Back presses and outside touches do nothing, so the caller must dismiss it.
        setCancelable(false);
        mPb = (ProgressBar) findViewById(R.id.pb);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        if (!TextUtils.isEmpty(mMessage)) {
            mTvContent.setText(mMessage);
            mTvContent.setVisibility(View.VISIBLE);
        } else {
            mTvContent.setVisibility(View.GONE);
        }
    }

    /**
     * 更新提示文字
     *
     * @param content
     */
    public void setMessage(String content) {
        // Storing the text lets a message set before onCreate appear once the views exist. After
        // that the view is updated directly, without changing its visibility.
        this.mMessage = content;
        if (null != mTvContent) {
            mTvContent.setText(content);
        }
    }
}
