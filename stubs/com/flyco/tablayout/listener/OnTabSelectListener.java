/*
 * Stand-in for the FlycoTabLayout library's com.flyco.tablayout.listener.OnTabSelectListener: told when the user
 * clicks another tab, or the selected one again.
 */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {

	void onTabSelect(int position);

	void onTabReselect(int position);
}
