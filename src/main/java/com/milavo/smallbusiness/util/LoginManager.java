/*
 * Treats a non-empty stored user id as logged in, and starts the login screens. On logout it
 * blanks the stored session fields and posts LogoutEvent on the shared bus; logoutKillBefore also
 * closes earlier screens and opens login in a new task.
 */
package com.milavo.smallbusiness.util;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.activity.LoginActivity;

/**
 * 登录状态（保存在 SPreferenceUtils）与登录、退出
 */
public class LoginManager {

	public static boolean isLoginValid() {
		return !TextUtils.isEmpty(SPreferenceUtils.getInstance().getUserId(""));
	}

	public static void login(Context context) {
		LoginActivity.startGoLogin(context);
	}

	public static void loginForResult(Fragment fragment, int requestCode) {
		LoginActivity.loginForResult(fragment, requestCode);
	}

	public static void sendLoginEvent(Event.LoginEvent event) {
		BusProvider.getInstance().post(event);
	}

	/**
	 * 清除登录信息（保留账号，清除密码以免自动登录）并通知各页面
	 */
	public static void clearLoginInfo() {
		SPreferenceUtils sp = SPreferenceUtils.getInstance();
		sp.setUserPwd("");
		// Blanking the user id is what makes isLoginValid return false from now on.
		sp.setUserId("");
		sp.setUserToken("");
		sp.setUserType("");
		sp.setBill_account("");
		sp.setRealName("");
		sp.setShopAddress("");
		// Posted only after the fields are cleared, so subscribers already read the logged-out
		// state.
		BusProvider.getInstance().post(new Event.LogoutEvent());
	}

	/**
	 * 退出登录并通知各页面
	 */
	public static void logout() {
		clearLoginInfo();
	}

	/**
	 * 登录失效：退出登录，关闭之前的页面，重新进入登录页
	 */
	public static void logoutKillBefore(Context context) {
		// Order matters: state is cleared first, then exit receivers close their screens
		// synchronously, and only then is the login screen started.
		logout();
		KillBefore.work(context);
		LoginActivity.startLoginNewTask(context);
	}

	/**
	 * 未登录时显示的布局（R.id.login_content 的 ViewStub），首次调用时展开并设置“马上登录”的点击
	 */
	public static View findLoginLayout(View rootView, View loginLayout, View.OnClickListener listener) {
		// Callers must keep the returned view and pass it back: the stub is replaced on its first
		// inflate, so looking it up again would find nothing.
		if (loginLayout == null) {
			ViewStub stub = (ViewStub) rootView.findViewById(R.id.login_content);
			loginLayout = stub.inflate();
			loginLayout.findViewById(R.id.load_not_login_retry_tv1).setOnClickListener(listener);
		}
		return loginLayout;
	}
}
