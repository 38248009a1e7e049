/*
 * Holds one action entry's title, given as text or read from a string resource when constructed.
 */
package com.milavo.smallbusiness.bean;

import android.content.Context;

public class ActionItem
{

	public ActionItem(CharSequence title)
	{
		this.mTitle = title;
	}

	public ActionItem(Context context, int titleRes)
	{
		this.mTitle = context.getResources().getText(titleRes);
	}

	public ActionItem(Context context, CharSequence title)
	{
		this.mTitle = title;
	}
	public CharSequence mTitle;

}
