/*
 * A plain EditText subclass whose constructor adds nothing, so input type and length come from the
 * layout.
 */
package com.milavo.smallbusiness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 交易密码输入框（布局中设为数字密码、6位）
 */
public class PasswordInputView extends EditText {

	public PasswordInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
