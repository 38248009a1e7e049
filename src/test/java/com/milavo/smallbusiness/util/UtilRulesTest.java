package com.milavo.smallbusiness.util;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void moneySumsAreExactAndShownWithTwoDecimals() {
		assertEquals(0.3, MathUtil.add(0.1, 0.2), 0);
		assertEquals(0.1, MathUtil.sub(1.1, 1), 0);
		assertEquals("0.30", MathUtil.subBig(0.1 + 0.2, 0.0) + "");
		assertEquals("1,234.57", MathUtil.fmtPointTwo(1234.565));
	}

	@Test
	public void colorPhraseColoursTheMarkedPartAndDropsTheSeparators() {
		Spanned text = (Spanned) ColorPhrase.from("({*}关注全部)").withSeparator("{}").innerColor(0xfffc471e)
				.outerColor(0xff999999).format();
		assertEquals("(*关注全部)", text.toString());
		ForegroundColorSpan[] star = text.getSpans(1, 2, ForegroundColorSpan.class);
		assertEquals(1, star.length);
		assertEquals(0xfffc471e, star[0].getForegroundColor());
		assertEquals(0xff999999, text.getSpans(3, 4, ForegroundColorSpan.class)[0].getForegroundColor());
	}
}
