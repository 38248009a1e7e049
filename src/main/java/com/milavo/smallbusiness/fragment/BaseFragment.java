/*
 * Base fragment that gives subclasses a fixed setup order, toast helpers, one reusable loading
 * dialog and a shortcut for starting activities. The inflated root view and the activity captured
 * on attach are shared by all the helpers, so they work only while the fragment is attached and
 * after its view is created.
 */
package com.milavo.smallbusiness.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.milavo.smallbusiness.dialog.LoadingDialog;
import com.milavo.smallbusiness.util.ToastUtil;

/**
 * Fragment 基类：onCreateView 时加载 createView() 的布局，绑定 ButterKnife 控件，
 * 再依次调用 initVar、initView、initController。
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Set in onAttach from getActivity() and used as the context for toasts and the loading
	 * dialog.
	 */
	protected Activity mContext;
	private View mRootView;
	private LoadingDialog mProgressDialog;

	/** 布局id */
	protected abstract int createView();

	protected abstract void initVar();

	protected abstract void initView();

	protected abstract void initController();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching to the container, because the fragment manager adds the
		// returned view itself.
		mRootView = inflater.inflate(createView(), container, false);
		// Binding runs before the init hooks so their code can already use the bound views.
		ButterKnife.bind(this, mRootView);
		initVar();
		initView();
		initController();
		return mRootView;
	}

	/**
	 * Valid only after onCreateView has set mRootView; earlier calls find a null root.
	 */
	public View findViewById(int id) {
		return mRootView.findViewById(id);
	}

	public void showToast(String msg) {
		ToastUtil.showShortToast(mContext, msg);
	}

	public void showToast(int resId) {
		ToastUtil.showShortToast(mContext, resId);
	}

	public void showProgressDialog(String msg) {
		// One dialog is created lazily and reused: later calls only replace its message, and
		// show() is skipped while it is visible, so repeated calls never stack dialogs.
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(mContext, msg);
		} else {
			mProgressDialog.setMessage(msg);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void dismissDialog() {
		// Does nothing when no dialog was ever created or it is already hidden.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public void goToFor(Context context, Class<?> cls) {
		startActivity(new Intent(context, cls));
	}
}
