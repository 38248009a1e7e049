/*
 * Small static helpers that set a button's enabled look and state, and give an EditText a hint
 * drawn at a fixed dip size.
 */
package com.milavo.smallbusiness.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class StyleControl {
    /**
     * 设置按钮颜色和事件
     */
    public static void setButtonStatus(Button button, boolean status) {
        if (status) {
            button.setTextColor(Color.WHITE);
        } else {
            button.setTextColor(Color.BLACK);
        }
        // Clickable and enabled always follow status together, so a disabled button takes no
        // clicks.
        button.setClickable(status);
        button.setEnabled(status);
    }

    public static void setWarnButtonStatus(TextView button, boolean status) {
        button.setClickable(status);
        button.setEnabled(status);
    }

    /**
     * 设置hint的字体大小
     */
    public static void initHint(EditText edit, String string, int textSize) {
        final SpannableString ss = new SpannableString(string);// 定义hint的值
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(textSize, true);// 设置字体大小
                                                                    // true表示单位是dip
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The span runs from 0 to the hint's length, so the whole hint is resized; an empty string
        // gives an empty hint with a zero-length span. The hint is a new SpannableString built
        // from ss, which carries the span over.
        edit.setHint(new SpannableString(ss));
    }

}
