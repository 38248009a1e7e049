/*
 * Stand-in for the FlycoTabLayout library's com.flyco.tablayout.SlidingTabLayout (the served build takes an androidx
 * ViewPager; the app passes the support one): one tab per page title of the support ViewPager, the selected tab
 * marked (selected state, accent colour); a click on a tab shows its page, a page change selects its tab, and the
 * OnTabSelectListener hears the clicks.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

public class SlidingTabLayout extends HorizontalScrollView {

	private static final int SELECTED_COLOR = 0xFFFF6C00;
	private static final int UNSELECTED_COLOR = 0xFF666666;

	private LinearLayout tabsContainer;
	private ViewPager viewPager;
	private OnTabSelectListener tabSelectListener;

	public SlidingTabLayout(Context context) {
		super(context);
		init(context);
	}

	/**
	 * The attributes are ignored here, so XML settings such as tl_textSelectColor or indicator
	 * styles have no effect, unlike in the library, which reads them in its constructor.
	 */
	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager vp) {
		PagerAdapter adapter = vp.getAdapter();
		if (adapter == null) {
			throw new IllegalStateException("ViewPager has no adapter");
		}
		viewPager = vp;
		tabsContainer.removeAllViews();
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onTabClick(position);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (viewPager == vp) {
					updateTabs(position);
				}
			}
		});
		updateTabs(vp.getCurrentItem());
	}

	public void setCurrentTab(int position) {
		viewPager.setCurrentItem(position);
		updateTabs(viewPager.getCurrentItem());
	}

	public void setOnTabSelectListener(OnTabSelectListener listener) {
		tabSelectListener = listener;
	}

	private void onTabClick(int position) {
		if (viewPager.getCurrentItem() != position) {
			viewPager.setCurrentItem(position);
			if (tabSelectListener != null) {
				tabSelectListener.onTabSelect(position);
			}
		} else if (tabSelectListener != null) {
			tabSelectListener.onTabReselect(position);
		}
	}

	/**
	 * Only the selected state and a fixed colour mark the tab in this stub; the library also draws
	 * an indicator under it.
	 */
	private void updateTabs(int selected) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setSelected(i == selected);
			tab.setTextColor(i == selected ? SELECTED_COLOR : UNSELECTED_COLOR);
		}
	}
}
