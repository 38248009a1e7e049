/*
 * A RelativeLayout with no added behaviour; both constructors only pass through to the parent, so
 * it lays out children exactly as RelativeLayout does.
 */
package com.milavo.smallbusiness.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 登录、注册、找回密码界面的根布局（软键盘弹出时由界面自行滚动）
 */
public class KeyboardLayout extends RelativeLayout {

	public KeyboardLayout(Context context) {
		super(context);
	}

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
