/*
 * Extends a list view so that reaching the last row asks a Pagingable callback for the next page,
 * and shows a LoadingView footer for loading, failed and all-loaded states. The caller drives it:
 * after each page it must call onFinishLoading with whether more exist, or onLoadFail on error;
 * until onFinishLoading(true) runs, mHasMoreItems stays false and no load is ever requested. A
 * failed load is retried by tapping the footer or by scrolling away from the bottom and back.
 */
package com.milavo.smallbusiness.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 自定义的ListView，包含上拉加载数据功能。在滚动到最下面时加载更多数据。 当没有更多数据时，会停止加载。
 */
public class LoadMoreListView extends ListView {

    private static final String TAG = LoadMoreListView.class.getSimpleName();

    /**
     * 分页对外接口
     */
    public interface Pagingable {
        public void onLoadMoreItems();
    }

    /**
     * The caller's listener; the list's real scroll-listener slot is taken by the one installed in
     * init.
     */
    private AbsListView.OnScrollListener mOnScrollListener;
    private Pagingable mPagingableListener;

    // 底部加载状态提示条
    private LoadingView mLoadingView;

    // 是否在加载更多
    private boolean mIsLoading;
    // 是否有更多数据
    private boolean mHasMoreItems;
    // 是否加载失败
    private boolean mIsLoadFail;

    private boolean isPagingable = true;// pull listview是否支持分页

    /**
     * Mirrors whether mLoadingView is currently a footer, so add and remove each run at most once
     * in a row.
     */
    private boolean hasAddFooterView = false;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public boolean isPagingable() {
        return isPagingable;
    }

    public void setPagingable(boolean isPagingable) {
        this.isPagingable = isPagingable;
    }

    private void init(Context context) {
        initLoadingView(context);
        // 内部监听滚动以触发分页，外部设置的监听器经由mOnScrollListener转发
        super.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
                // Requires the top row to be scrolled away, so a list whose rows all fit on
                // screen, where firstVisibleItem stays 0, never asks for more.
                if (isPagingable && firstVisibleItem > 0 && totalItemCount > 0) {
                    // 当底部条目可见时，尝试加载更多的项
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        // Reached when the last row is visible, e.g. first 10 plus 5 visible
                        // equals a total of 15; the flags keep one request in flight and hold off
                        // after a failure until that flag is cleared.
                        if (mHasMoreItems && !mIsLoading
                                && !mIsLoadFail && mPagingableListener != null) {
                            // 设置处于加载数据中的状态
                            setLoading(true);
                            // mIsLoading is already true here, so onScroll calls made while the
                            // callback runs or the page is pending cannot trigger a second
                            // request.
                            mPagingableListener.onLoadMoreItems();
                        }
                    } else {
                        // 如果未滑到底部，强制设置加载失败状态为false
                        setLoadFail(false);
                    }
                }
                // 调用mListener的onScroll，保证用户设置的OnScrollListener仍然有效。
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem,
                            visibleItemCount, totalItemCount);
                }
				
			}
		});
    }

    /**
     * @描述 设置数据监听器
     * @param listener
     */
    public void setPagingableListener(Pagingable listener) {
        mPagingableListener = listener;
    }

    /**
     * @描述 设置滚动监听器
     * @param l
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // Only records the listener; the internal listener forwards both callbacks to it after its
        // own paging check.
        mOnScrollListener = l;
    }

    /**
     * @描述 初始化ProgressBar
     * @param context
     */
    private void initLoadingView(Context context) {
        if (mLoadingView == null) {
            mLoadingView = new LoadingView(context);
            mLoadingView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // 仅在加载失败的时候，点击才会做出反应
                    if (mIsLoadFail && !mIsLoading && mHasMoreItems && mPagingableListener != null) {
                        // 设置处于加载数据中的状态
                        setLoading(true);
                        // 设置加载失败状态为false，并调用加载回调，继续加载新数据
                        setLoadFail(false);
                        // Flags are set before the callback so a scroll event fired from inside it
                        // sees a load in progress.
                        mPagingableListener.onLoadMoreItems();
                    }
                }
            });
            // SDK 19 以下先添加一个空的头部View
            if (Build.VERSION.SDK_INT < 19) {
                // The header counts in totalItemCount and shifts every adapter position by one on
                // those versions.
                addHeaderView(new View(context));
            }
        }
    }

    /**
     * @描述 底部移除Loading
     */
    private void removeFooterView() {
        if (hasAddFooterView) {
            hasAddFooterView = false;
            removeFooterView(mLoadingView);
        }
    }

    /**
     * @描述 底部添加Loading
     */
    private void addFooterView() {
        if (!hasAddFooterView) {
            hasAddFooterView = true;
            addFooterView(mLoadingView);
        }
    }

    /**
     * @描述 设置Loading提示开起
     * @param isLoading
     */
    public void setLoading(boolean isLoading) {
        // Passing false only clears the flag; the footer keeps whatever it last showed until
        // another state call.
        mIsLoading = isLoading;
        // 如果还有更多数据的情况下，才显示加载更多提示条
        if (isLoading && mHasMoreItems) {
            mLoadingView.setShowLoading();
        }
    }

    /**
     * @描述 设置是否有下一页；例如false，代表下面的Loading提示条可以消失了
     * @param hasMoreItems
     */
    private void setHasMoreItems(boolean hasMoreItems, boolean showLoadAll) {
        // With more pages the footer returns to its default state, which LoadingView hides; with
        // none it either reads all-loaded or is removed from the list.
        mHasMoreItems = hasMoreItems;
        // 有下一页数据时，显示加载更多提示条，并设置为默认状态(即可加载更多状态)
        if (mHasMoreItems) {
            // 重新加载后，需要确认是否需要再次添加footview
            if (!hasAddFooterView) {
                addFooterView();
            }
            mLoadingView.setInit();
        } else if (showLoadAll) {
            // 没有下一页数据时，可以选择展示 已加载完毕字样
            if (!hasAddFooterView) {
                addFooterView();
            }
            mLoadingView.setShowLoadedAll();
        } else {
            if (hasAddFooterView) {
                removeFooterView();
            }
        }
    }

    /**
     * @描述 设置加载失败状态
     * @param isLoadFail
     */
    private void setLoadFail(boolean isLoadFail) {
        // Clearing the flag does not redraw the footer, which keeps the failed text until another
        // state change.
        mIsLoadFail = isLoadFail;
        // 在加载失败后，将相应加载提示条的状态切换为点击加载状态
        if (mIsLoadFail && mHasMoreItems) {
            mLoadingView.setLoadFail();
        }
    }

    /**
     * @描述 加载失败的收尾工作，停止加载更多动画，显示重新加载
     */
    public void onLoadFail() {
        // Loading must be false for the footer tap to retry, since its click handler checks
        // mIsLoading.
        mIsLoading = false;
        // 在加载更多失败的情况下，将相应加载提示条的状态切换为点击重新加载状态
        setLoadFail(true);
    }

    /**
     * 完成加载更多 隐藏进度条提示框
     */
    public void onFinishLoading(boolean hasMoreItems) {
        onFinishLoading(hasMoreItems, true);
    }

    /**
     * @描述 完成加载更多 隐藏进度条提示框（新增showLoadAll参数，无更多数据时，可选择不显示加载全部字样）
     * @param hasMoreItems
     * @param showLoadAll
     */
    public void onFinishLoading(boolean hasMoreItems, boolean showLoadAll) {
        mIsLoading = false;
        // 修改是否有新数据的状态
        setHasMoreItems(hasMoreItems, showLoadAll);
    }

    /**
     * @描述 设置加载状态文案
     * @param string
     */
    public void setLoadingViewLabel(String string) {
        // The text lasts only until the next footer state change, which sets its own label for
        // every visible state.
        mLoadingView.setLabel(string);
    }

}
