/*
 * Overlay for a search screen that shows a loading, error or empty panel, driven by setState with
 * the state constants below. It stays hidden until a visible state is set. Taps anywhere on it go
 * to the error or the empty listener, depending on the current state. The chained setters only
 * store texts and listeners. The texts reach the views on the next setState call, so configure
 * first and then set the state.
 */
package com.milavo.smallbusiness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milavo.smallbusiness.R;

public class SearchLoadingLayout extends FrameLayout {
    /**
     * State codes for setState. INIT and any unknown value hide the whole layout, just as
     * LOAD_FINISH does.
     */
    public static final int INIT = 0;
    public static final int LOADING = 1;
    public static final int LOAD_ERROR = 2;
    public static final int LOAD_EMPTY = 3;
    public static final int LOAD_FINISH = 4;

    private View mLoading;
    private ProgressBar mPbLoad;
    private TextView mTvLoad;

    private View mError;
    private ImageView mIvError;
    private TextView mTvError;

    private View mEmpty;
    private ImageView mIvEmpty;
    private TextView mTvEmpty;

    private OnClickListener mOnClickErrorListener;
    private OnClickListener mOnClickEmptyListener;

    /**
     * Starts at 0 (INIT), so taps before any setState call do nothing.
     */
    private int mState;
    private int mEmptyStrId;
    private int mErrorStrId;
    /**
     * A value of 0 means no loading label, and the label view is hidden in LOADING.
     */
    private int mLoadingStrId;

    public SearchLoadingLayout(Context context) {
        super(context);
        init();
    }

    public SearchLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the layout's children directly to this
        // FrameLayout. The lookups below need those ids in layout_load_search.
        inflate(getContext(), R.layout.layout_load_search, this);
        mLoading = findViewById(R.id.ll_loading);
        mPbLoad = (ProgressBar) findViewById(R.id.pb_loading);
        mTvLoad = (TextView) findViewById(R.id.tv_load_text);

        mError = findViewById(R.id.ll_error);
        mIvError = (ImageView) findViewById(R.id.iv_error_image);
        mTvError = (TextView) findViewById(R.id.tv_error_text);

        mEmpty = findViewById(R.id.ll_empty);
        mIvEmpty = (ImageView) findViewById(R.id.iv_empty_image);
        mTvEmpty = (TextView) findViewById(R.id.tv_empty_text);

        setVisibility(GONE);

        // One listener on the whole overlay, so a tap anywhere on the error or empty panel
        // triggers the matching retry action.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mState == LOAD_ERROR && mOnClickErrorListener != null) {
                    mOnClickErrorListener.onClick(v);
                } else if(mState == LOAD_EMPTY && mOnClickEmptyListener != null) {
                    mOnClickEmptyListener.onClick(v);
                }
            }
        });

        // Default texts for the empty and error panels; the loading text stays 0, meaning none.
        mEmptyStrId = R.string.empty_content;
        mErrorStrId = R.string.load_failed;
    }

    public void setState(int state) {
        mState = state;
        if(mState == LOAD_ERROR) {
            setVisibility(VISIBLE);
            mLoading.setVisibility(GONE);
            mError.setVisibility(VISIBLE);
            mEmpty.setVisibility(GONE);
            // A zero id skips setText and keeps the text defined in the layout.
            if(mErrorStrId != 0) {
                mTvError.setText(mErrorStrId);
            }
        } else if(mState == LOAD_EMPTY) {
            setVisibility(VISIBLE);
            mLoading.setVisibility(GONE);
            mError.setVisibility(GONE);
            mEmpty.setVisibility(VISIBLE);
            if(mEmptyStrId != 0) {
                mTvEmpty.setText(mEmptyStrId);
            }
        } else if(mState == LOAD_FINISH) {
            // Only the container is hidden; the child panels keep their visibility until the next
            // visible state resets them.
            setVisibility(GONE);
        } else if(mState == LOADING) {
            setVisibility(VISIBLE);
            mLoading.setVisibility(VISIBLE);
            mError.setVisibility(GONE);
            mEmpty.setVisibility(GONE);
            if(mLoadingStrId != 0) {
                mTvLoad.setVisibility(VISIBLE);
                mTvLoad.setText(mLoadingStrId);
            } else {
                mTvLoad.setVisibility(GONE);
            }
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Returns this for chaining, for example setEmptyText(id).setOnLoadEmptyListener(l) followed
     * by setState(LOAD_EMPTY).
     */
    public SearchLoadingLayout setOnLoadEmptyListener(OnClickListener l) {
        mOnClickEmptyListener = l;
        return this;
    }

    public SearchLoadingLayout setEmptyText(int emptyStrId) {
        mEmptyStrId = emptyStrId;
        return this;
    }

    public SearchLoadingLayout setOnLoadErrorListener(OnClickListener l) {
        mOnClickErrorListener = l;
        return this;
    }

    public SearchLoadingLayout setErrorText(int errorStrId) {
        mErrorStrId = errorStrId;
        return this;
    }

    public SearchLoadingLayout setLoadingText(int loadingStrId) {
        mLoadingStrId = loadingStrId;
        return this;
    }
}
