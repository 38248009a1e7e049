/*
 * Stand-in for the android-wheel library's kankan.wheel.widget.OnWheelScrollListener: told when the user starts
 * and stops turning the wheel.
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
