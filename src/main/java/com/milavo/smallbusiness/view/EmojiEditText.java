/*
 * Appends an input filter that rejects typed or pasted text containing surrogate characters or
 * OTHER_SYMBOL characters.
 */
package com.milavo.smallbusiness.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Arrays;

/**
 * 不允许输入表情符号的输入框
 */
public class EmojiEditText extends EditText {

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		InputFilter[] filters = getFilters();
		// Copies the existing filters, such as a maxLength from the layout, so they keep working.
		InputFilter[] newFilters = Arrays.copyOf(filters, filters.length + 1);
		newFilters[filters.length] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					int type = Character.getType(source.charAt(i));
					if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
						// One rejected character drops the whole insertion: pasting "hi😀" inserts
						// nothing. Returning null keeps the text unchanged.
						return "";
					}
				}
				return null;
			}
		};
		setFilters(newFilters);
	}
}
