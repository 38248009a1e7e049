/*
 * Shows one piece of text with a single confirm button. In onCreate, init fills in defaults first:
 * a label from R.string.confirm and a listener that only dismisses. initView then binds the views,
 * so setButton always has a label to show. Null or empty content hides the text view entirely.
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
 * 仅为显示文字内容的对话框
 */
public class TextDialog extends SuperDialog implements View.OnClickListener {

    private String mPositiveName;
    private String mContent;
    private TextView mTvContent;
    private Button mBtConfirm;
    private Context mContext;
    private ButtonListener mButtonListener;

    public TextDialog(Context context, String content, String positiveName) {
        super(context);
        mContext = context;
        this.mContent = content;
        this.mPositiveName = positiveName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_text);
        init();
        initView();
    }

    private void init() {
        // Must run before initView because setButton reads mPositiveName.
        setDefaultButtonNameIfNeed();
        setDefaultListenerIfNeed();
    }

    private void initView() {
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mBtConfirm = (Button) findViewById(R.id.bt_confirm);

        setTitleAndMessage();
        setButton();
    }

    private void setTitleAndMessage() {
        if (!TextUtils.isEmpty(mContent)) {
            mTvContent.setVisibility(View.VISIBLE);
            mTvContent.setText(mContent);
        } else {
            // 设置内容为不可见
            mTvContent.setVisibility(View.GONE);
        }
    }

    private void setButton() {
        mBtConfirm.setOnClickListener(this);
        mBtConfirm.setText(mPositiveName);
    }

    private void setDefaultButtonNameIfNeed() {
        if (TextUtils.isEmpty(mPositiveName)) {
            mPositiveName = mContext.getString(R.string.confirm);
        }
    }

    private void setDefaultListenerIfNeed() {
        // Installs the dismissing default only when no listener was set before onCreate. A
        // listener set earlier wins and must dismiss the dialog itself if closing is wanted.
        if (null == mButtonListener) {
            ButtonListener buttonListener = new ButtonListener() {
                @Override
                public void OnPositiveButtonClickListener(String value) {
                    // 仅页面关闭即可
                    dismiss();
                }
            };
            setButtonListener(buttonListener);
        }
    }

    /**
     * 设置对话框内的按钮点击监听器，监听器为空时保留原有监听器
     *
     * @param listener 监听器
     */
    public void setButtonListener(ButtonListener listener) {
        // A null argument keeps the current listener, so the default can be replaced but never
        // cleared.
        if (null != listener) {
            mButtonListener = listener;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm:
                if (null != mButtonListener) {
                    // The button carries no input, so the listener always receives null.
                    mButtonListener.OnPositiveButtonClickListener(null);
                }
                break;

            default:
                break;
        }

    }
}
