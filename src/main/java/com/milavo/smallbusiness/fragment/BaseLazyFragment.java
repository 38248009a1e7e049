/*
 * Base fragment that tracks when it becomes visible to the user through three flags: isPrepared
 * turns true once the activity is created, isFirstVisible turns false the first time the fragment
 * is seen, and isFirstResume skips the resume that comes with initial creation. Visibility changes
 * come from setUserVisibleHint and from onResume and onPause while the hint is true, and are
 * routed to the first-visible, visible and invisible callbacks.
 */
package com.milavo.smallbusiness.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milavo.smallbusiness.util.ToastUtil;

/**
 * 懒加载 Fragment 基类：界面创建后调用 initViewsAndEvents；界面准备好且对用户可见时（第一次）调用
 * onFirstUserVisible，之后随 setUserVisibleHint 与 onResume/onPause 调用 onUserVisible / onUserInvisible。
 */
public abstract class BaseLazyFragment extends Fragment implements View.OnClickListener {

	protected Activity mContext;
	protected View rootView;

	/**
	 * True after onActivityCreated; until then visibility changes are ignored because the views
	 * may not exist yet.
	 */
	private boolean isPrepared = false;
	private boolean isFirstVisible = true;
	/**
	 * Lets onResume skip its first call, which follows creation, so onUserVisible does not fire
	 * next to onFirstUserVisible.
	 */
	private boolean isFirstResume = true;

	protected abstract int getContentViewLayoutID();

	protected abstract void initViewsAndEvents();

	/** 第一次对用户可见（适合加载数据） */
	protected abstract void onFirstUserVisible();

	protected abstract void onUserVisible();

	protected abstract void onUserInvisible();

	/** 加载状态显示的目标控件 */
	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(getContentViewLayoutID(), container, false);
		initViewsAndEvents();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isPrepared = true;
		// Handles a fragment that is already visible when created; hidden ones wait for
		// setUserVisibleHint(true).
		if (getUserVisibleHint()) {
			firstUserVisible();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Hints arriving before onActivityCreated are dropped; onActivityCreated checks the
		// current hint itself instead.
		if (!isPrepared) {
			return;
		}
		if (isVisibleToUser) {
			if (isFirstVisible) {
				firstUserVisible();
			} else {
				onUserVisible();
			}
		} else if (!isFirstVisible) {
			onUserInvisible();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFirstResume) {
			isFirstResume = false;
			return;
		}
		// Needs both the hint and a past first-visible event, so resuming a page that was never
		// shown stays silent.
		if (getUserVisibleHint() && !isFirstVisible) {
			onUserVisible();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getUserVisibleHint() && !isFirstVisible) {
			onUserInvisible();
		}
	}

	private void firstUserVisible() {
		// The flag is cleared before the callback, so a hint change raised during
		// onFirstUserVisible goes to onUserVisible or onUserInvisible.
		isFirstVisible = false;
		onFirstUserVisible();
	}

	public View findViewById(int id) {
		return rootView.findViewById(id);
	}

	public void showToast(String msg) {
		ToastUtil.showShortToast(mContext, msg);
	}

	public void showToast(int resId) {
		ToastUtil.showShortToast(mContext, resId);
	}

	/**
	 * Empty default so subclasses can use this fragment as a click listener and override only when
	 * needed.
	 */
	@Override
	public void onClick(View v) {
	}
}
