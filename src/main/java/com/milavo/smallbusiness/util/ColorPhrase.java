/*
 * Builds a coloured CharSequence from a pattern. Builder calls set the two-character separator and
 * both colours, then format walks the pattern once, switching between outer and inner runs at each
 * opening or closing mark and dropping the marks themselves.
 */
package com.milavo.smallbusiness.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 给文字分段着色：分隔符内的文字用 innerColor，其余用 outerColor，分隔符本身去掉。
 * 例：ColorPhrase.from("{*}必填").withSeparator("{}").innerColor(红).outerColor(灰).format()
 */
public class ColorPhrase {

	private final String pattern;
	private String separator = "{}";
	private int innerColor;
	private int outerColor;

	private ColorPhrase(String pattern) {
		this.pattern = pattern;
	}

	public static ColorPhrase from(String pattern) {
		return new ColorPhrase(pattern);
	}

	public ColorPhrase withSeparator(String separator) {
		this.separator = separator;
		return this;
	}

	public ColorPhrase innerColor(int color) {
		this.innerColor = color;
		return this;
	}

	public ColorPhrase outerColor(int color) {
		this.outerColor = color;
		return this;
	}

	public CharSequence format() {
		// The separator needs at least two characters: the first opens an inner run, the second
		// closes it.
		char open = separator.charAt(0);
		char close = separator.charAt(1);
		SpannableStringBuilder builder = new SpannableStringBuilder();
		StringBuilder segment = new StringBuilder();
		boolean inner = false;
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			// An opening mark inside an inner run, or a closing mark outside one, is kept as plain
			// text. Example "a{b}c" gives "abc" with a and c in the outer colour and b in the
			// inner colour.
			if ((!inner && c == open) || (inner && c == close)) {
				append(builder, segment, inner ? innerColor : outerColor);
				inner = !inner;
			} else {
				segment.append(c);
			}
		}
		// Flushes the last run; if a closing mark never came, that tail takes the inner colour.
		append(builder, segment, inner ? innerColor : outerColor);
		return builder;
	}

	private static void append(SpannableStringBuilder builder, StringBuilder segment, int color) {
		// Empty runs, as between adjacent marks, add no text and no span.
		if (segment.length() > 0) {
			int start = builder.length();
			builder.append(segment);
			builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			segment.setLength(0);
		}
	}
}
