package com.milavo.smallbusiness.dialog;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Caps digits after the decimal point at limitNum by trimming input typed after an existing dot.
 */
public class DecimalDigitsFilter implements InputFilter {
	//小数位数限制
	private int limitNum;

	public DecimalDigitsFilter(int num) {
		limitNum = num;
	}

	// 限制小数点位数，可以小数位数小于limitNum
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {

		CharSequence sequence = null;

		if (!"".equals(source.toString())) {
			String[] splitArray = dest.toString().split("\\.");
			if (splitArray.length>1) {//小数点后面已经有位数了
				int dotValue = splitArray[0].length();//小数点前面数字长度
				if (dend> dotValue) {//在小数点后面输入
					// Example with limit 2: dest "3.14" and typed "5" give diff 1, so "" replaces
					// it; returning null keeps the input.
					int diff = (splitArray[1].length() + 1) - limitNum;
					if (diff > 0) {
						sequence = source.subSequence(start, end - diff);
					}
				}
			}

		}

		return sequence;

	}

}
