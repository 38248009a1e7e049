/*
 * Hides the on-screen keyboard, either for the view that has focus in an Activity or for a given
 * view, by asking the system InputMethodManager to hide input tied to that view's window token.
 */
package com.milavo.smallbusiness.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftInputWindowUtils {
    /**
     * 软键盘的关闭
     */
    public static void closeSoftInputWindow(Activity mActivity) {
        // Does nothing for a null or finishing activity, or when no view has focus; exceptions are
        // printed, not thrown.
        if (null != mActivity && !mActivity.isFinishing()) {
            try {
                View view = mActivity.getCurrentFocus();
                if (view != null) {
                    //隐藏软键盘
                    InputMethodManager inputManager = (InputMethodManager) view
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view
                            .getWindowToken(), 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public static void closeKeybord(View v, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
    }
}
