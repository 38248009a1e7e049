/*
 * Static helpers shared across screens: resource lookups through the application context, a
 * network check, opening the dialer with optional call statistics, the app's version name,
 * state-based drawables, a goods-type picker whose choice is posted on the event bus, and logout.
 * It also owns a single-thread executor for background work.
 */
package com.milavo.smallbusiness.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.View;

import com.milavo.smallbusiness.App;
import com.milavo.smallbusiness.bean.SelectTypeEntity;
import com.milavo.smallbusiness.popwindow.SelectTypeData;
import com.milavo.smallbusiness.popwindow.SelectTypeWindow;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppUtils {

	/** 后台任务（图片压缩、上传） */
	public static final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	public static String getString(int resId, Object... formatArgs) {
		return UIUtils.getString(resId, formatArgs);
	}

	public static String[] getStringArray(int resId) {
		return App.getAppContext().getResources().getStringArray(resId);
	}

	public static int[] getIntArray(int resId) {
		return App.getAppContext().getResources().getIntArray(resId);
	}

	public static int getColor(int resId) {
		return App.getAppContext().getResources().getColor(resId);
	}

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}

	/**
	 * 拨打货商电话，并发送拨号统计
	 *
	 * @param mobile     拨打的号码
	 * @param source     来源页面（见 StatisticsUtil）
	 * @param businessId 商铺 id
	 * @param fromCode   来源编码
	 * @param phone      统计中记录的号码
	 */
	public static void callPhone(Context context, String mobile, String source, String businessId, String fromCode,
			String phone) {
		// Statistics are sent before the dialer opens.
		StatisticsUtil.callStatistics(source, businessId, fromCode, phone);
		actionCallPhone(context, mobile);
	}

	/**
	 * 打开拨号界面
	 */
	public static void actionCallPhone(Context context, String mobile) {
		// ACTION_DIAL only fills the number into the dialer and the user still presses call, so no
		// call permission is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
		// NEW_TASK lets a context that is not an activity, such as the application context, start
		// the dialer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void phoneCall(Context context, String mobile) {
		actionCallPhone(context, mobile);
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string rather than null when the package lookup fails.
			return "";
		}
	}

	/**
	 * 按状态（按下、获得焦点、不可用、普通）组合背景
	 */
	public static StateListDrawable newDrawableSelector(Context context, int idNormal, int idPressed, int idFocused,
			int idUnable) {
		Drawable normal = context.getResources().getDrawable(idNormal);
		StateListDrawable selector = new StateListDrawable();
		// StateListDrawable picks the first matching state set, so order matters: a pressed,
		// focused, enabled view shows the pressed image, and the empty set at the end matches
		// anything left.
		selector.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled },
				context.getResources().getDrawable(idPressed));
		selector.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled },
				context.getResources().getDrawable(idFocused));
		// The negated attribute matches views that are not enabled.
		selector.addState(new int[] { -android.R.attr.state_enabled }, context.getResources().getDrawable(idUnable));
		selector.addState(new int[] {}, normal);
		return selector;
	}

	/**
	 * 选择货物类型，结果（SelectTypeEntity）通过 BusProvider 发出
	 */
	public static void selectGoodsClassify(Context context, View parentView) {
		SelectTypeWindow window = new SelectTypeWindow(context, parentView);
		window.setDataList(SelectTypeData.getGoodsTypeDatas());
		window.setSelectTypeListener(new SelectTypeWindow.onSelectTypeListener() {
			@Override
			public void onSelectType(SelectTypeEntity selectTypeEntity) {
				// Reposting the choice on the bus delivers it to subscribers instead of returning
				// it to the caller.
				BusProvider.getInstance().post(selectTypeEntity);
			}
		});
		window.show();
	}

	/**
	 * 登录失效：清除登录信息并进入登录页
	 */
	public static void logout(Context context) {
		LoginManager.logout();
		LoginManager.login(context);
	}
}
