/*
 * Turns each 《...》 part of the text set in the layout into a link that reports its order of
 * appearance to a callback. addStyle runs once in the constructor, so text set later gets no
 * links.
 */
package com.milavo.smallbusiness.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 文字中每段《...》作为可点击的链接，按出现顺序回调位置（0, 1, ...）
 */
public class AutoLinkStyleTextView extends TextView {

	private ClickCallBack mClickCallBack;

	public AutoLinkStyleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addStyle();
	}

	private void addStyle() {
		String text = getText().toString();
		SpannableString spannableString = new SpannableString(text);
		int start = text.indexOf('《');
		int position = 0;
		while (start >= 0) {
			// An unmatched 《 ends the scan and leaves the remaining text plain.
			int end = text.indexOf('》', start);
			if (end < 0) {
				break;
			}
			// Example: 同意《A》和《B》 makes 《A》 position 0 and 《B》 position 1; each span includes both
			// brackets.
			final int index = position++;
			spannableString.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// The callback is read at click time, so it can be set after construction.
					if (mClickCallBack != null) {
						mClickCallBack.onClick(index);
					}
				}
			}, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			start = text.indexOf('《', end);
		}
		setText(spannableString);
		// Clicks reach ClickableSpan.onClick only when a link movement method is installed.
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void setOnClickCallBack(ClickCallBack clickCallBack) {
		mClickCallBack = clickCallBack;
	}

	public interface ClickCallBack {
		void onClick(int position);
	}
}
