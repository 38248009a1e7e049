/*
 * Stand-in for the android-wheel library's kankan.wheel.widget.WheelView: a vertical wheel showing the adapter's
 * items around the current one (in the middle, under the foreground drawable, between fading shadows). Dragging
 * turns it by one item per item height, a tap on an item above or below turns to that item; it tells the changing
 * listeners each change of the current item and the scrolling listeners when a turn starts and ends.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = 5;

	private Drawable foreground;
	/**
	 * Shadows are off by default, and there is no foreground and no shadow colour until the
	 * setters run; the library's wheel starts with shadows on and with its own default shadow
	 * colours and drawables.
	 */
	private boolean drawShadows;
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private int touchSlop;
	private float downY;
	private int downItem;
	private boolean scrolling;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuildItems();
		}

		@Override
		public void onInvalidated() {
			rebuildItems();
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		rebuildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** 越界的index不选; animated时也直接转到该项 */
	public void setCurrentItem(int index, boolean animated) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		rebuildItems();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, currentItem);
		}
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuildItems();
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	public void setWheelForeground(int resource) {
		foreground = ContextCompat.getDrawable(getContext(), resource);
		invalidate();
	}

	public void setDrawShadows(boolean drawShadows) {
		this.drawShadows = drawShadows;
		invalidate();
	}

	public void setShadowColor(int start, int middle, int end) {
		int[] colors = new int[] { start, middle, end };
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	/** 以当前项为中心重新放置条目, 两端没有条目的位置放看不见的占位条目 */
	private void rebuildItems() {
		removeAllViews();
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		if (count == 0) {
			return;
		}
		int half = visibleItems / 2;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			boolean inRange = i >= 0 && i < count;
			// Padding slots reuse the current item, made invisible, and no view is recycled
			// because convertView is always null; the library takes padding from the adapter's
			// getEmptyItem and recycles item views.
			View item = viewAdapter.getItem(inRange ? i : currentItem, null, this);
			if (!inRange) {
				item.setVisibility(INVISIBLE);
			}
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private int getItemHeight() {
		return Math.max(1, getHeight() / Math.max(1, getChildCount()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getChildCount() == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			downItem = currentItem;
			scrolling = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = downY - event.getY();
			if (!scrolling && Math.abs(dy) > touchSlop) {
				startScrolling();
			}
			if (scrolling) {
				// The wheel jumps a whole item at a time while dragging and stops on release; the
				// library scrolls it smoothly by pixels, flings it and then settles on the nearest
				// item.
				turnTo(downItem + Math.round(dy / getItemHeight()));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!scrolling) {
				int target = currentItem + (int) (event.getY() / getItemHeight()) - getChildCount() / 2;
				if (target != currentItem && target >= 0 && target < viewAdapter.getItemsCount()) {
					startScrolling();
					turnTo(target);
				}
			}
			finishScrolling();
			return true;
		case MotionEvent.ACTION_CANCEL:
			finishScrolling();
			return true;
		default:
			return true;
		}
	}

	private void turnTo(int index) {
		setCurrentItem(Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, index)));
	}

	private void startScrolling() {
		scrolling = true;
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingStarted(this);
		}
	}

	private void finishScrolling() {
		if (!scrolling) {
			return;
		}
		scrolling = false;
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingFinished(this);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int itemHeight = getItemHeight();
		int top = (getHeight() - itemHeight) / 2;
		if (drawShadows && topShadow != null) {
			topShadow.setBounds(0, 0, getWidth(), top);
			topShadow.draw(canvas);
			bottomShadow.setBounds(0, top + itemHeight, getWidth(), getHeight());
			bottomShadow.draw(canvas);
		}
		if (foreground != null) {
			foreground.setBounds(0, top, getWidth(), top + itemHeight);
			foreground.draw(canvas);
		}
	}
}
