/*
 * A loading dialog whose message can be set before or after the dialog exists. The text is kept in
 * mText and applied once onCreateDialog has found the TextView; empty text hides that line.
 * show(manager) always uses the class name as the fragment tag, and dismiss always goes through
 * dismissAllowingStateLoss.
 */
package com.milavo.smallbusiness.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.milavo.smallbusiness.R;

/**
 * 加载中的对话框（DialogFragment）
 */
public class LoadDialogFragment extends DialogFragment {

	private static final String TAG = LoadDialogFragment.class.getSimpleName();

	private String mText;
	private TextView mTvContent;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.app_dialog);
		dialog.setContentView(R.layout.dialog_loading);
		// Touches outside the dialog do not close it.
		dialog.setCanceledOnTouchOutside(false);
		mTvContent = (TextView) dialog.findViewById(R.id.tv_content);
		// Applies any text that was set before the dialog was created.
		setText(mText);
		return dialog;
	}

	public void setText(String text) {
		mText = text;
		// Before onCreateDialog has run, the view is null and the text is only stored.
		if (mTvContent != null) {
			mTvContent.setText(text);
			// Null or empty text hides the message view entirely.
			mTvContent.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		}
	}

	public void show(FragmentManager manager) {
		show(manager, TAG);
	}

	@Override
	public void dismiss() {
		// A plain dismiss after the activity has saved its state throws IllegalStateException;
		// this variant goes ahead, but the dismissal may be lost if that state is restored.
		dismissAllowingStateLoss();
	}
}
