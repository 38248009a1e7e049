/*
 * Stand-in for the CommonPullToRefresh library's com.chanven.lib.cptr.loadmore.OnLoadMoreListener: asked for the
 * next page of the list.
 */
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {

	void loadMore();
}
