/*
 * Base screen that wraps each subclass layout and runs a fixed setup order. The overridden
 * setContentView inflates the subclass layout under a shared title bar (unless that was turned off
 * beforehand) and binds ButterKnife views. Only then does it call iniVar, initView and
 * initControl, so views and the title bar already exist inside those hooks. Each instance listens
 * for a local exit broadcast from onCreate until onDestroy and finishes when one arrives. It also
 * owns one reusable loading dialog.
 */
package com.milavo.smallbusiness.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.dialog.LoadingDialog;
import com.milavo.smallbusiness.util.KillBefore;
import com.milavo.smallbusiness.util.ToastUtil;
import com.milavo.smallbusiness.view.ActionBarView;

/**
 * 界面基类：setContentView 时（默认）在布局上方加上标题栏 ActionBarView，绑定 ButterKnife 控件，
 * 再依次调用 iniVar、initView、initControl；默认注册退出广播（KillBefore.work 时关闭）。
 */
public abstract class BaseActivity extends FragmentActivity {

	protected Context mContext;
	private ActionBarView mActionBarView;
	private boolean isDefaultActionBarView = true;
	private boolean isRegisterExitReceiver = false;
	private LoadingDialog mProgressDialog;

	private BroadcastReceiver mExitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Registered in super.onCreate, before the subclass calls setContentView, so a screen that
		// is still setting up also closes on the exit broadcast.
		setRegisterExitReceiver(true);
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy keeps the receiver from outliving the activity. The
		// guard in setRegisterExitReceiver makes a repeated call harmless.
		setRegisterExitReceiver(false);
		super.onDestroy();
	}

	/** 初始化变量 */
	public abstract void iniVar();

	/** 初始化控件 */
	public abstract void initView();

	/** 初始化标题栏等控制 */
	public abstract void initControl();

	@Override
	public void setContentView(int layoutResID) {
		if (isDefaultActionBarView) {
			super.setContentView(R.layout.activity_base);
			mActionBarView = (ActionBarView) findViewById(R.id.base_action_bar);
			// The subclass layout becomes a child of base_content, so it sits below the title bar
			// and subclass findViewById calls search the combined tree.
			getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.base_content));
		} else {
			super.setContentView(layoutResID);
		}
		// The hooks run after binding, so initView and initControl can use views. When the default
		// bar is off, getActionBarView returns null inside initControl.
		ButterKnife.bind(this);
		iniVar();
		initView();
		initControl();
	}

	/**
	 * 是否使用默认标题栏，须在 setContentView 之前调用
	 */
	public void setDefaultActionBarView(boolean isDefault) {
		isDefaultActionBarView = isDefault;
	}

	public ActionBarView getActionBarView() {
		return mActionBarView;
	}

	/**
	 * 是否接收退出广播（KillBefore.work）
	 */
	public void setRegisterExitReceiver(boolean register) {
		// Skipping an unchanged state avoids registering the same receiver twice or unregistering
		// one that was never registered.
		if (register == isRegisterExitReceiver) {
			return;
		}
		isRegisterExitReceiver = register;
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		if (register) {
			manager.registerReceiver(mExitReceiver, new IntentFilter(KillBefore.ACTION_EXIT));
		} else {
			manager.unregisterReceiver(mExitReceiver);
		}
	}

	public void showToast(String msg) {
		ToastUtil.showShortToast(this, msg);
	}

	public void showToast(int resId) {
		ToastUtil.showShortToast(this, resId);
	}

	public void showProgressDialog(int resId) {
		showProgressDialog(getString(resId));
	}

	public void showProgressDialog(String msg) {
		// One dialog is created lazily and then reused. For example, two calls in a row leave a
		// single dialog on screen showing the second message.
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(this, msg);
		} else {
			mProgressDialog.setMessage(msg);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public void goToFor(Context context, Class<?> cls) {
		startActivity(new Intent(context, cls));
	}
}
