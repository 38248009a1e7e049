/*
 * Base dialog using the app_dialog theme unless another is passed. It keeps the context for short
 * toasts and declares positive and negative button callbacks for subclasses.
 */
package com.milavo.smallbusiness.view;

import android.app.Dialog;
import android.content.Context;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.util.ToastUtil;

/**
 * 对话框基类（无标题、透明背景）及按钮回调
 */
public class SuperDialog extends Dialog {

	protected Context mContext;

	public SuperDialog(Context context) {
		this(context, R.style.app_dialog);
	}

	public SuperDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public void showToast(String msg) {
		ToastUtil.showShortToast(mContext, msg);
	}

	public void showToast(int resId) {
		ToastUtil.showShortToast(mContext, resId);
	}

	/**
	 * 确定按钮监听
	 */
	public interface ButtonListener {
		void OnPositiveButtonClickListener(String data);
	}

	/**
	 * 取消按钮监听
	 */
	public interface NegativeButtonListener {
		void OnNegativeButtonClickListener();
	}
}
