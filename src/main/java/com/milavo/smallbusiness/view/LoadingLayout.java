/*
 * Covers content with a status panel for loading, error and empty results: setState shows a
 * spinner or an icon, message and button, and hides the panel for INIT, LOAD_FINISH or any other
 * value. Icon, message and button ids live in fields that setState reads each time, so the setters
 * take effect at the next state change, and the one button's click is routed to the error or empty
 * listener by the current state.
 */
package com.milavo.smallbusiness.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.ProgressHelper;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.util.NetworkUtils;
import com.pnikosis.materialishprogress.ProgressWheel;

public class LoadingLayout extends FrameLayout {

	public static final int INIT = 0;
	public static final int LOADING = 1;
	public static final int LOAD_ERROR = 2;
	public static final int LOAD_EMPTY = 3;
	// 隐藏
	public static final int LOAD_FINISH = 4;

	private ProgressWheel mProgressWheel;
	private ProgressHelper mProgressHelper;
	private ImageView mIvIcon;
	private TextView mTvText;
	private Button mBtButton;

	/**
	 * Starts at 0, INIT, matching the panel being hidden after init.
	 */
	private int mState;
	private OnClickListener mOnClickErrorListener, mOnClickEmptyListener;
	/**
	 * A value of 0 means not set; setState skips that part and leaves its old content.
	 */
	private int mIconId, mButtonTextId, mEmptyStrId, mErrorStrId, mNetStrId;

	public LoadingLayout(Context context) {
		super(context);
		init(context);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mProgressHelper = new ProgressHelper(context);
		inflate(getContext(), R.layout.layout_load, this);
		mProgressWheel = (ProgressWheel) findViewById(R.id.progressWheel);
		mProgressHelper.setProgressWheel(mProgressWheel);
		mIvIcon = (ImageView) findViewById(R.id.iv_icon);
		mTvText = (TextView) findViewById(R.id.tv_text);
		mBtButton = (Button) findViewById(R.id.bt_button);
		setVisibility(GONE);

		mBtButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mState == LoadingLayout.LOAD_ERROR
						&& mOnClickErrorListener != null) {
					mOnClickErrorListener.onClick(v);
				} else if (mState == LoadingLayout.LOAD_EMPTY
						&& mOnClickEmptyListener != null) {
					mOnClickEmptyListener.onClick(v);
				}
			}
		});

		mIconId = R.mipmap.icon_common_fail;
		mButtonTextId = R.string.reash_load;
		mEmptyStrId = R.string.empty_content;
		mErrorStrId = R.string.get_data_error_click_retry;
		mNetStrId = 0;
	}

	public void setState(int state) {
		this.mState = state;
		if (mState == LOAD_ERROR) {
			setVisibility(VISIBLE);
			mProgressHelper.stopSpinning();
			mProgressWheel.setVisibility(INVISIBLE);
			if (mIconId != 0) {
				mIvIcon.setImageResource(mIconId);
				mIvIcon.setVisibility(VISIBLE);
			}
			if (mErrorStrId != 0) {
				mTvText.setText(mErrorStrId);
			}
			// A non-zero network message overrides the error message, since it is set last.
			if(mNetStrId != 0) {
				mTvText.setText(mNetStrId);
			}
			mTvText.setVisibility(VISIBLE);
			if (mButtonTextId != 0) {
				mBtButton.setText(mButtonTextId);
			}
			mBtButton.setVisibility(VISIBLE);
		} else if (mState == LOAD_EMPTY) {
			setVisibility(VISIBLE);
			mProgressHelper.stopSpinning();
			mProgressWheel.setVisibility(INVISIBLE);
			// With mIconId 0 the icon keeps its previous visibility, which is GONE after LOADING.
			if (mIconId != 0) {
				mIvIcon.setImageResource(mIconId);
				mIvIcon.setVisibility(VISIBLE);
			}
			if (mEmptyStrId != 0) {
				mTvText.setText(mEmptyStrId);
			}
			mTvText.setVisibility(VISIBLE);
			// The button text is not set in this branch, so it shows whatever text it last held.
			mBtButton.setVisibility(VISIBLE);
		} else if (mState == LOAD_FINISH) {
			setVisibility(GONE);
			mProgressHelper.stopSpinning();
		} else if (mState == LOADING) {
			setVisibility(VISIBLE);
			mProgressHelper.spin();
			mProgressWheel.setVisibility(VISIBLE);
			// Text and button go INVISIBLE and keep their space, while the icon goes GONE.
			mTvText.setVisibility(INVISIBLE);
			mIvIcon.setVisibility(GONE);
			mBtButton.setVisibility(INVISIBLE);
		} else {
			setVisibility(GONE);
			mProgressHelper.stopSpinning();
		}
	}

	public int getState() {
		return mState;
	}

	public void setError() {
		if (!NetworkUtils.isNetworkAvailable(getContext())) {
			// Example: with no network this shows the offline message and the reload label; with a
			// network it passes text 0, so the message set by setState from mErrorStrId or
			// mNetStrId stays.
			setError(R.mipmap.icon_common_fail,
					R.string.network_un_available, R.string.reash_load);
		} else {
			setError(R.mipmap.icon_common_blank, 0, R.string.retry_load);
		}
	}

	public void setError(@DrawableRes int resIconId,
			@StringRes int resTextId, @StringRes int resButtonId) {
		// The state is applied first and then overridden by the arguments, which are not saved, so
		// a later setState(LOAD_ERROR) shows the field values again.
		setState(LOAD_ERROR);
		if (resIconId != 0) {
			mIvIcon.setVisibility(VISIBLE);
			mIvIcon.setImageResource(resIconId);
		}
		if (resTextId != 0) {
			mTvText.setVisibility(VISIBLE);
			mTvText.setText(resTextId);
		}
		if (resButtonId != 0) {
			mBtButton.setVisibility(VISIBLE);
			mBtButton.setText(resButtonId);
		}
	}

	public void setOnLoadEmptyListener(int emptyStrResId,
			final OnClickListener l) {
		// Only stored; the text appears at the next LOAD_EMPTY.
		mEmptyStrId = emptyStrResId;
		mOnClickEmptyListener = l;
	}

	public void setOnLoadErrorListener(int errorStrResId,
			final OnClickListener l) {
		mErrorStrId = errorStrResId;
		// Written straight to the text view even while hidden, and kept for later error states.
		mTvText.setText(mErrorStrId);
		mOnClickErrorListener = l;
	}
	
	public void setOnLoadErrorListener(final OnClickListener l) {
		mOnClickErrorListener = l;
	}
	
	public void setOnLoadNetListener(int errorStrResId,
			final OnClickListener l) {
		mNetStrId = errorStrResId;
		mTvText.setText(mNetStrId);
		// Shares the error listener slot, so whichever of this and setOnLoadErrorListener runs
		// last handles the error button.
		mOnClickErrorListener = l;
	}

	public void setButtonText(@StringRes int resButtonId) {
		mButtonTextId = resButtonId;
	}

	/**
	 * Used by both the error and the empty state.
	 */
	public void setIcon(@DrawableRes int resIconId) {
		mIconId = resIconId;
	}
}
