package com.milavo.smallbusiness.util;

import android.app.Activity;
import android.view.Gravity;

import com.devspark.appmsg.AppMsg;
import com.milavo.smallbusiness.App;
import com.milavo.smallbusiness.R;

/**
 * 描述：友好的提示<br>
 */
public class AppMsgUtil {

    /**
     * Display duration in milliseconds: 2000 means each message shows for two seconds.
     */
    private static final int LENGTH_SHORT = 2000;

    // 信息提示的样式
    public static final AppMsg.Style STYLE_INFO = new AppMsg.Style(LENGTH_SHORT, R.color.app_msg_bg);

    /*
	 * 描述：在指定上下文环境显示信息，activity 为空或正在结束时改用 Toast
	 * @param activity 上下文环境
	 * @param msg 信息
	 * @param layoutGravity 在屏幕上显示的位置
	 */
    public static void showAppMsg(Activity activity, String msg, int layoutGravity) {
        // AppMsg is built on the given activity, so a null or finishing activity gets an
        // application-wide Toast with the same text instead. Callers may pass null safely here.
        if(activity == null || activity.isFinishing()){
            ToastUtil.showShortToast(App.getAppContext(), msg);
        }else{
            AppMsg appMsg = AppMsg.makeText(activity, msg, STYLE_INFO);
            appMsg.setLayoutGravity(layoutGravity);
            appMsg.setAnimation(android.R.anim.fade_in, android.R.anim.fade_out);
            appMsg.setPriority(0);
            appMsg.show();
        }
    }

    /*
	 * 描述：在指定上下文环境顶部显示信息
	 * @param activity 上下文环境
	 * @param msg 信息
	 */
    public static void showTopAppMsg(Activity activity, String msg) {
        showAppMsg(activity, msg, Gravity.TOP);
    }

    /*
	 * 描述：在指定上下文环境中心显示信息
	 * @param activity 上下文环境
	 * @param msg 信息
	 */
    public static void showCenterAppMsg(Activity activity, String msg) {
        showAppMsg(activity, msg, Gravity.CENTER);
    }

    /*
	 * 描述：在指定上下文环境底部显示信息
	 * @param activity 上下文环境
	 * @param msg 信息
	 */
    public static void showBottomAppMsg(Activity activity, String msg) {
        showAppMsg(activity, msg, Gravity.BOTTOM);
    }

    /*
	 * 描述：在指定上下文环境顶部显示信息
	 * @param activity 上下文环境
	 * @param strId 文字资源id
	 */
    public static void showTopAppMsg(Activity activity, int strId) {
        // The text is resolved through the application context, not the activity, so a null
        // activity still yields a string and reaches the Toast fallback.
        showAppMsg(activity, App.getAppContext().getString(strId), Gravity.TOP);
    }

    /*
	 * 描述：在指定上下文环境中心显示信息
	 * @param activity 上下文环境
	 * @param strId 文字资源id
	 */
    public static void showCenterAppMsg(Activity activity, int strId) {
        showAppMsg(activity, App.getAppContext().getString(strId), Gravity.CENTER);
    }

    /*
	 * 描述：在指定上下文环境底部显示信息
	 * @param activity 上下文环境
	 * @param strId 文字资源id
	 */
    public static void showBottomAppMsg(Activity activity, int strId) {
        showAppMsg(activity, App.getAppContext().getString(strId), Gravity.BOTTOM);
    }

    /**
	 * 描述：取消所有的提示信息
	 * @param activity
	 */
    public static void cancelAll(Activity activity) {
        AppMsg.cancelAll(activity);
    }
}
