/*
 * Stand-in for the Umeng push SDK's com.umeng.message.PushAgent (an outside service): it only remembers
 * whether push was enabled.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static final PushAgent INSTANCE = new PushAgent();

	private boolean enabled;

	public static PushAgent getInstance(Context context) {
		return INSTANCE;
	}

	public void enable() {
		enabled = true;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
