/*
 * Stand-in for the ConvenientBanner library's com.bigkoo.convenientbanner.ConvenientBanner: a ViewPager paging
 * through the items with the views of the holder creator (the holders' views take the clicks), with a row of
 * page-indicator dots; while turning it moves on one page every given interval, back to the first after the last.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

public class ConvenientBanner<T> extends FrameLayout {

	public enum PageIndicatorAlign {
		CENTER_HORIZONTAL
	}

	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private int[] indicatorIds;
	private boolean turning;
	private long turningTime;

	private final Runnable turnTask = new Runnable() {
		@Override
		public void run() {
			int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
			if (count > 0) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
			}
			postDelayed(this, turningTime);
		}
	};

	public ConvenientBanner(Context context) {
		super(context);
		init(context);
	}

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ConvenientBanner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorLayout = new LinearLayout(context);
		addView(indicatorLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator();
			}
		});
	}

	public void setPages(CBViewHolderCreator<? extends CBPageAdapter.Holder<T>> holderCreator, List<T> datas) {
		viewPager.setAdapter(new CBPageAdapter<T>(holderCreator, datas));
		indicatorLayout.removeAllViews();
		if (indicatorIds != null) {
			for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
				indicatorLayout.addView(new ImageView(getContext()));
			}
		}
		updateIndicator();
	}

	/** 指示点的图: {未选中, 选中} */
	public ConvenientBanner<T> setPageIndicator(int[] pageIndicatorIds) {
		indicatorIds = pageIndicatorIds;
		return this;
	}

	/**
	 * This stub ignores the align argument and always puts the dots at the bottom centre, unlike
	 * the library, which also offers left and right alignment.
	 */
	public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
		((LayoutParams) indicatorLayout.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		indicatorLayout.requestLayout();
		return this;
	}

	private void updateIndicator() {
		for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
			int id = i == viewPager.getCurrentItem() ? indicatorIds[1] : indicatorIds[0];
			((ImageView) indicatorLayout.getChildAt(i)).setImageResource(id);
		}
	}

	/**
	 * This stub has no touch handling, while the library pauses turning when the banner is
	 * touched.
	 */
	public void startTurning(long turningTime) {
		stopTurning();
		this.turningTime = turningTime;
		turning = true;
		postDelayed(turnTask, turningTime);
	}

	public void stopTurning() {
		turning = false;
		removeCallbacks(turnTask);
	}

	public boolean isTurning() {
		return turning;
	}
}
