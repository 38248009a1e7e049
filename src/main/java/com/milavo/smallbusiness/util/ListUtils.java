/*
 * Null-or-empty check for lists and keyword highlighting inside text.
 */
package com.milavo.smallbusiness.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.util.List;

public class ListUtils {

	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * 把文字中所有的关键字标成指定颜色
	 */
	public static Spannable setTextColorForAllKeyword(Context context, String text, String keyword, int colorResId) {
		SpannableString spannable = new SpannableString(text);
		int color = context.getResources().getColor(colorResId);
		int index = text.indexOf(keyword);
		// An empty keyword never enters the loop, since indexOf would otherwise match it at every
		// position.
		while (index >= 0 && keyword.length() > 0) {
			spannable.setSpan(new ForegroundColorSpan(color), index, index + keyword.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The search resumes after the current match, so matches never overlap: "aaa" with
			// keyword "aa" colours only the first two characters.
			index = text.indexOf(keyword, index + keyword.length());
		}
		return spannable;
	}
}
