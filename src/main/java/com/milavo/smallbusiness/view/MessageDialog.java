/*
 * A two-button message dialog. The constructor only stores the title and message. onCreate
 * inflates the layout, fills in default button labels and a default positive listener, then binds
 * the views. The title, the message and the divider between them are each shown or hidden
 * depending on whether their text is empty. Confirm calls the positive listener and does not close
 * the dialog itself; cancel dismisses first and then calls the negative listener.
 */
package com.milavo.smallbusiness.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.milavo.smallbusiness.R;

/**
 * @Description: 消息对话框
 */
public class MessageDialog extends SuperDialog implements View.OnClickListener {
    private TextView mTvTitle;
    private TextView mTvContent;
    private Button mBtConfirm;
    private SuperDialog.ButtonListener mButtonListener;
    private Button mBtCance;
    /**
     * These are assigned only in setDefaultButtonNameIfNeed, so the labels are always the confirm
     * and cancel strings.
     */
    private String mPositiveName;
    private String mNegativeName;
    private Context mContext;
    // 标题
    private String mTitle;
    // 提示消息
    private String mMessage;
    private SuperDialog.NegativeButtonListener mNegativeButtonListener;
    private View mTitleMessageDivider;

    public MessageDialog(Context mContext, String mTitle, String mMessage) {
        super(mContext);
        this.mContext = mContext;
        this.mTitle = mTitle;
        this.mMessage = mMessage;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
        // init must run before initView, because setButton reads the names init fills in.
        init();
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
        // The divider needs both texts; for example, a title of "Delete" with an empty message
        // hides both the content and the divider.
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
        if (TextUtils.isEmpty(mPositiveName)) {
            mPositiveName = mContext.getString(R.string.confirm);
        }
        if (TextUtils.isEmpty(mNegativeName)) {
            mNegativeName = mContext.getString(R.string.cancel);
        }

    }

    private void setDefaultListenerIfNeed() {
        // This applies only if no listener was set before onCreate; the default just dismisses on
        // confirm. A listener set later still replaces it, because onClick reads the field at
        // click time.
        if (mButtonListener == null) {
            SuperDialog.ButtonListener mButtonListener = new SuperDialog.ButtonListener() {
                @Override
                public void OnPositiveButtonClickListener(String inputText) {
                    dismiss();
                }
            };
            setButtonListener(mButtonListener);
        }

    }

    /**
     * 积极按钮点击事件回调
     */
    public void setButtonListener(SuperDialog.ButtonListener buttonListener) {
        // A null argument is ignored, so a listener, once set, cannot be cleared.
        if (buttonListener != null) {
            this.mButtonListener = buttonListener;
        }
    }

    /**
     * 消极按钮点击事件回调
     */
    public void setNegativeButtonListener(SuperDialog.NegativeButtonListener mNegativeButtonListener) {
        if (mNegativeButtonListener != null) {
            this.mNegativeButtonListener = mNegativeButtonListener;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm:
                if (mButtonListener != null)
                    mButtonListener.OnPositiveButtonClickListener(null);
                break;
            case R.id.bt_cance:
                // The dialog is dismissed before the negative callback runs.
                dismiss();
                if (mNegativeButtonListener != null)
                    mNegativeButtonListener.OnNegativeButtonClickListener();
                break;
            default:
                break;
        }

    }


}
