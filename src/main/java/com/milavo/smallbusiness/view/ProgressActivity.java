/*
 * Switches a RelativeLayout between its own child views and three state views: loading, empty and
 * error. The constructor inflates the state views first, and children declared in the layout are
 * added afterwards and recorded as content. switchState shows either every content view or exactly
 * one state view; showEmpty and showError fill in the icon and texts before switching.
 */
package com.milavo.smallbusiness.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavo.smallbusiness.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容 / 加载中 / 空 / 错误 四种状态的布局：布局中的子控件为内容，其余状态视图由本控件加入
 */
public class ProgressActivity extends RelativeLayout {

	/**
	 * Holds only children added after the state layout was inflated; the state views never enter
	 * this list.
	 */
	private List<View> mContentViews = new ArrayList<View>();
	private View mLoadingView, mEmptyView, mErrorView;
	private ImageView mIvEmpty, mIvError;
	private TextView mTvEmptyTitle, mTvEmptyContent, mTvErrorTitle, mTvErrorContent;
	private Button mBtError;
	private boolean isStateInflated;

	public ProgressActivity(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must run before isStateInflated is set, or the state views would be recorded as content
		// and hidden along with it.
		inflate(context, R.layout.progress_state, this);
		isStateInflated = true;
		mLoadingView = findViewById(R.id.progress_loading);
		mEmptyView = findViewById(R.id.progress_empty);
		mIvEmpty = (ImageView) findViewById(R.id.progress_empty_image);
		mTvEmptyTitle = (TextView) findViewById(R.id.progress_empty_title);
		mTvEmptyContent = (TextView) findViewById(R.id.progress_empty_content);
		mErrorView = findViewById(R.id.progress_error);
		mIvError = (ImageView) findViewById(R.id.progress_error_image);
		mTvErrorTitle = (TextView) findViewById(R.id.progress_error_title);
		mTvErrorContent = (TextView) findViewById(R.id.progress_error_content);
		mBtError = (Button) findViewById(R.id.progress_error_button);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		if (isStateInflated) {
			mContentViews.add(child);
		}
	}

	public void showContent() {
		switchState(null);
	}

	public void showLoading() {
		switchState(mLoadingView);
	}

	public void showEmpty(Drawable icon, String title, String content) {
		// Each null argument hides its view: showEmpty(null, title, null) shows only the title.
		setInfo(mIvEmpty, icon, mTvEmptyTitle, title, mTvEmptyContent, content);
		switchState(mEmptyView);
	}

	public void showError(Drawable icon, String title, String content, String buttonText,
			View.OnClickListener listener) {
		setInfo(mIvError, icon, mTvErrorTitle, title, mTvErrorContent, content);
		// A null buttonText keeps the previous label, but the listener is always replaced, so
		// passing null removes it.
		if (buttonText != null) {
			mBtError.setText(buttonText);
		}
		mBtError.setOnClickListener(listener);
		switchState(mErrorView);
	}

	private void setInfo(ImageView iv, Drawable icon, TextView tvTitle, String title, TextView tvContent, String content) {
		iv.setImageDrawable(icon);
		iv.setVisibility(icon == null ? GONE : VISIBLE);
		tvTitle.setText(title);
		tvTitle.setVisibility(title == null ? GONE : VISIBLE);
		tvContent.setText(content);
		tvContent.setVisibility(content == null ? GONE : VISIBLE);
	}

	private void switchState(View stateView) {
		for (View view : mContentViews) {
			// A null state shows all content; any state view hides all content.
			view.setVisibility(stateView == null ? VISIBLE : GONE);
		}
		mLoadingView.setVisibility(stateView == mLoadingView ? VISIBLE : GONE);
		mEmptyView.setVisibility(stateView == mEmptyView ? VISIBLE : GONE);
		mErrorView.setVisibility(stateView == mErrorView ? VISIBLE : GONE);
	}
}
