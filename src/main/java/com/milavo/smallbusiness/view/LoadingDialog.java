/*
 * A plain dialog with a progress bar and a message line, themed app_dialog unless another theme is
 * given.
 */
package com.milavo.smallbusiness.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milavo.smallbusiness.R;

/**
 * @Description: 通用加载框
 */
public class LoadingDialog extends Dialog {
    private ProgressBar pb;
    /**
     * Holds the text until the views exist, so setMessage works before or after the dialog is
     * shown.
     */
    private String mMessage;
    private TextView mTvMessage;

    public LoadingDialog(Context context) {
        super(context, R.style.app_dialog);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        pb = (ProgressBar) findViewById(R.id.load_pb);
        mTvMessage = (TextView) findViewById(R.id.load_tv_text);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // On first show the framework has already run onCreate, so mTvMessage is bound here; this
        // also re-applies the stored message on each later show.
        mTvMessage.setText(mMessage);
    }


    public void setMessage(String message) {
        mMessage = message;
        // Before onCreate the text view is still null, so the message is only stored.
        if (mTvMessage != null)
            mTvMessage.setText(message);

    }

}
