/*
 * Fades text views in or out with a 300 ms alpha animation, changing their visibility as part of
 * each call.
 */
package com.milavo.smallbusiness.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

public class AnimationUtil {

	private static final long DURATION = 300;

	/**
	 * 淡入并显示
	 */
	public static void fadeIn(TextView view) {
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(DURATION);
		// The view becomes visible before the animation starts so the fade-in can be drawn.
		view.setVisibility(View.VISIBLE);
		view.startAnimation(animation);
	}

	/**
	 * 淡出并隐藏
	 */
	public static void fadeOut(TextView view) {
		AlphaAnimation animation = new AlphaAnimation(1f, 0f);
		animation.setDuration(DURATION);
		view.startAnimation(animation);
		view.setVisibility(View.GONE);
	}
}
