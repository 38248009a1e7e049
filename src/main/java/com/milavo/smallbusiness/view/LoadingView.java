/*
 * Shows a one-line footer status in four states: hidden by default, spinner with loading text,
 * failed text, or all-loaded text. Each public setter stores the state and redraws through
 * initView, so the state field alone decides what is shown.
 */
package com.milavo.smallbusiness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milavo.smallbusiness.R;

public class LoadingView extends LinearLayout {

	private static final int STATE_DEFAULT = 0;
	private static final int STATE_LOADING = 1;
	private static final int STATE_LOADED_ALL = 2;
	private static final int STATE_LOAD_FAIL = 3;

	private ProgressBar mProgressBar; // 旋转加载图标
	private TextView mTvLabel; // 提示文字
	private int mState; // 当前加载动画状态

	public LoadingView(Context context) {
		super(context);
		init();
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.loading_view, this);

		mProgressBar = (ProgressBar) findViewById(R.id.load_pb);
		mTvLabel = (TextView) findViewById(R.id.tv_label);

		// Starting in the default state leaves the view hidden until a setter shows it.
		mState = STATE_DEFAULT;
		initView();
	}

	/**
	 * 状态设为初始值
	 */
	public void setInit() {
		mState = STATE_DEFAULT;
		initView();
	}

	/**
	 * 状态设为"进行加载，但加载失败了"
	 */
	public void setLoadFail() {
		mState = STATE_LOAD_FAIL;
		initView();
	}

	/**
	 * 状态设为"正在加载"
	 */
	public void setShowLoading() {
		mState = STATE_LOADING;
		initView();
	}

	/**
	 * 状态设为"加载完毕，无更多项"
	 */
	public void setShowLoadedAll() {
		mState = STATE_LOADED_ALL;
		initView();
	}

	/**
	 * 根据状态设置动画界面
	 */
	private void initView() {
		if (mState == STATE_LOAD_FAIL) {
			setVisibility(VISIBLE);
			mProgressBar.setVisibility(GONE);
			mTvLabel.setText(R.string.failed_load);
		} else if (mState == STATE_LOADING) {
			// 显示正在加载提示，并展示加载动画
			setVisibility(VISIBLE);
			mProgressBar.setVisibility(VISIBLE);
			mTvLabel.setText(R.string.loading);
		} else if (mState == STATE_LOADED_ALL) {
			// 显示已加载完毕字样，不展示加载
			setVisibility(VISIBLE);
			mProgressBar.setVisibility(GONE);
			mTvLabel.setText(R.string.loaded_all);
		} else {
			// 默认状态下不显示加载动画和提示
			setVisibility(GONE);
		}
	}
	
	/**
	 * Changes only the text, not the state or visibility, so in the default state the label stays
	 * hidden.
	 */
	public void setLabel(String string){
		mTvLabel.setText(string);
	}
	
}
