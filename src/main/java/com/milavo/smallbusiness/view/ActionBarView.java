/*
 * Inflates a bar layout holding a left button, a title and a right button, all hidden until a
 * setter shows them. Each setter stores a click listener rather than attaching it; both buttons
 * send clicks to this view's onClick, which forwards to whichever stored listener matches, so
 * swapping a listener never touches the button itself.
 */
package com.milavo.smallbusiness.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavo.smallbusiness.R;

public class ActionBarView extends LinearLayout implements View.OnClickListener {
    private TextView leftBtn, rightBtn, titleTx;
    private OnClickListener mLeftListener, mRightListener;
    private Context mContext;

    public ActionBarView(Context context) {
        super(context);
        initLayout(context);
    }

    public ActionBarView(Context context, AttributeSet attr) {
        super(context, attr);
        initLayout(context);
    }

    public ActionBarView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initLayout(context);
    }

    private void initLayout(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.action_bar_view, this);
        initViews();
    }

    /**
     * Every part starts GONE, so a screen that never calls a setter gets an empty bar.
     */
    private void initViews() {
        leftBtn = (TextView) findViewById(R.id.left_btn);
        rightBtn = (TextView) findViewById(R.id.right_btn);
        leftBtn.setVisibility(GONE);
        rightBtn.setVisibility(GONE);
        titleTx = (TextView) findViewById(R.id.title);
        titleTx.setVisibility(GONE);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
    }

    /**
     * Resource ids of zero or below are skipped; with both skipped the button hides, and otherwise
     * text or icon from an earlier call stays in place. The listener is replaced even when the
     * button ends up hidden, and null simply disables clicks.
     */
    public void setLeftBtn(int backId, int textId, OnClickListener leftListener) {
        if (backId > 0) {
            leftBtn.setCompoundDrawablesWithIntrinsicBounds(backId, 0, 0, 0);
            leftBtn.setVisibility(VISIBLE);
        }
        if (textId > 0) {
            leftBtn.setText(textId);
            leftBtn.setVisibility(VISIBLE);
        }
        if (backId <= 0 && textId <= 0) {
            leftBtn.setVisibility(GONE);
        }
        mLeftListener = leftListener;
    }

    public TextView getLeftBtn() {
        return leftBtn;
    }


    public void setTitle(int titleId) {
        titleTx.setText(titleId);
        titleTx.setVisibility(VISIBLE);
    }

    public void setTitle(String titleStr) {
        titleTx.setText(titleStr);
        titleTx.setVisibility(VISIBLE);
    }

    public TextView getRightBtn() {
        return rightBtn;
    }

    public void setRightBtn(int backId, int textId, OnClickListener rightListener) {
        if (backId > 0) {
            // The icon goes in the left compound-drawable slot here too, so on the right button it
            // still sits before the text.
            rightBtn.setCompoundDrawablesWithIntrinsicBounds(backId, 0, 0, 0);
            rightBtn.setVisibility(VISIBLE);
        }
        if (textId > 0) {
            rightBtn.setText(textId);
            rightBtn.setVisibility(VISIBLE);
        }
        if (backId <= 0 && textId <= 0) {
            rightBtn.setVisibility(GONE);
        }

        mRightListener = rightListener;
    }

    /**
     * @描述 设置右侧文字
     */
    public void setRightText(String string) {
        // Null or empty text is ignored, leaving the earlier text and visibility unchanged.
        if (!TextUtils.isEmpty(string)) {
            rightBtn.setText(string);
            rightBtn.setVisibility(VISIBLE);
        }
    }

    public void setRightText(int textId) {
        if (textId > 0) {
            rightBtn.setText(textId);
            rightBtn.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Compared by reference, as both buttons share this one listener.
        if (view == leftBtn) {
            if (null != mLeftListener) {
                mLeftListener.onClick(view);
            }
        } else if (view == rightBtn) {
            if (null != mRightListener) {
                mRightListener.onClick(view);
            }
        }
    }
}
