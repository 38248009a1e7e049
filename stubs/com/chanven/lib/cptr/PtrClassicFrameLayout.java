/*
 * Stand-in for the CommonPullToRefresh library's com.chanven.lib.cptr.PtrClassicFrameLayout: the pull-to-refresh
 * layout of PtrFrameLayout, placed in layouts under this name.
 */
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {

	public PtrClassicFrameLayout(Context context) {
		super(context);
	}

	public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
