/*
 * Fragment base that runs initData at most once, at the first moment when the activity has been
 * created and the user-visible hint is true. onActivityCreated and setUserVisibleHint both call
 * lazyLoad, so whichever of the two conditions becomes true last triggers loading.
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
 * 懒加载 Fragment：界面创建后调用 initViewsAndEvents，界面准备好且第一次对用户可见时调用 initData。
 */
public abstract class LazyFragment extends Fragment {

	/**
	 * Simple name of the concrete subclass, evaluated per instance.
	 */
	protected final String TAG = getClass().getSimpleName();
	protected Activity mContext;
	private View mRootView;
	private boolean isPrepared = false;
	/**
	 * Set before initData runs and never reset, so data loads once per instance even if visibility
	 * keeps toggling.
	 */
	private boolean isLoaded = false;

	protected abstract int layoutResID();

	protected abstract void initViewsAndEvents();

	protected abstract void initData();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(layoutResID(), container, false);
		initViewsAndEvents();
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isPrepared = true;
		lazyLoad();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		lazyLoad();
	}

	private void lazyLoad() {
		// Example: if the hint turns true first, nothing happens because isPrepared is false, and
		// onActivityCreated then loads; if the activity is created while hidden, loading waits for
		// a later hint of true.
		if (isPrepared && getUserVisibleHint() && !isLoaded) {
			isLoaded = true;
			initData();
		}
	}

	public View getRootView() {
		return mRootView;
	}

	public View findViewById(int id) {
		return mRootView.findViewById(id);
	}

	public void showToast(String msg) {
		ToastUtil.showShortToast(mContext, msg);
	}

	public void showToast(int resId) {
		ToastUtil.showShortToast(mContext, resId);
	}
}
