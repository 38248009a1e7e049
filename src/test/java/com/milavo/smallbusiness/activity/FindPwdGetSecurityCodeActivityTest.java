/*
 * Tests the two flows that start at the SMS code screen. One resets a forgotten password and then
 * logs in from the login screen that is already open; the other changes the password of an account
 * logged in through saved credentials. Both share verify(), which sends and enters the code, and
 * setPassword(), which fills both password fields. Each waits for its screen to finish because the
 * server answers asynchronously.
 */
package com.milavo.smallbusiness.activity;

import static com.milavo.smallbusiness.activity.LoginActivityTest.member;
import static com.milavo.smallbusiness.activity.LoginActivityTest.type;
import static com.milavo.smallbusiness.activity.LoginActivityTest.userId;
import static com.milavo.smallbusiness.activity.RegisterGetSecurityCodeActivityTest.sendCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;
import com.milavo.smallbusiness.security.MD5;
import com.milavo.smallbusiness.util.SPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import server.Member;

@RunWith(RobolectricTestRunner.class)
public class FindPwdGetSecurityCodeActivityTest {

	/** 找回密码或修改密码的第一步：发验证码、填上、下一步；返回随后打开的界面 */
	private static Intent verify(FindPwdGetSecurityCodeActivity find, String phone) {
		// The value sendCode returns is typed straight into the code field.
		type(find, R.id.findpwd_et_inputcode, sendCode(find, R.id.findpwd_bt_sendcode, phone));
		find.findViewById(R.id.findpwd_bt_next).performClick();
		TestServer.waitFor(() -> find.isFinishing());
		return shadowOf(find).getNextStartedActivity();
	}

	/** 两次填入新密码，点完成 */
	private static void setPassword(BaseActivity activity, String password) {
		type(activity, R.id.setpwd_et_inputpwdfirst, password);
		type(activity, R.id.setpwd_et_inputpwdsecond, password);
		activity.findViewById(R.id.setpwd_bt_complete).performClick();
		TestServer.waitFor(() -> activity.isFinishing());
	}

	@Test
	public void resetsAForgottenPasswordThenLogsInWithTheNewOne() {
		Member member = member("13700000021", "old123", "1");
		// Built before the reset, so the final intent can be delivered to this existing instance
		// through newIntent.
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		FindPwdGetSecurityCodeActivity find = Robolectric.buildActivity(FindPwdGetSecurityCodeActivity.class).setup().get();
		type(find, R.id.findpwd_et_inputmobile, member.account);
		SetNewPwdActivity setNewPwd = Robolectric.buildActivity(SetNewPwdActivity.class, verify(find, member.account)).setup().get();
		setPassword(setNewPwd, "new456");

		// CLEAR_TOP | SINGLE_TOP：回到已打开的登录页
		login.newIntent(shadowOf(setNewPwd).getNextStartedActivity());
		TestServer.waitFor(() -> login.get().isFinishing());
		// Logging in with the new password sets the stored user id to the member's id; user type 1
		// is unchanged.
		assertEquals(member.memberId, userId());
		assertEquals("1", member.nsyUserType);
	}

	@Test
	public void changesThePasswordOfTheLoggedInAccount() {
		Member member = member("13700000022", "old123", "1");
		// The saved account and password let LoginActivity log in on its own; waiting for a user
		// id confirms that it did.
		SPreferenceUtils.getInstance().setUserCount(member.account);
		SPreferenceUtils.getInstance().setUserPwd(member.password);
		Robolectric.buildActivity(LoginActivity.class).setup();
		TestServer.waitFor(() -> !userId().isEmpty());

		FindPwdGetSecurityCodeActivity find = Robolectric.buildActivity(FindPwdGetSecurityCodeActivity.class,
				new Intent().putExtra("isModifyPwd", true)).setup().get();
		// With isModifyPwd, the phone field cannot be edited.
		assertFalse(find.findViewById(R.id.findpwd_et_inputmobile).isEnabled());
		ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class, verify(find, member.account)).setup().get();
		setPassword(modify, "new789");

		// The server now holds the uppercase salted MD5 of the new password. Because a password
		// was saved beforehand, the preference holds the same digest.
		assertEquals(MD5.getMD5("new789gudeng2015@*&^-").toUpperCase(Locale.US), member.password);
		assertEquals(member.password, SPreferenceUtils.getInstance().getUserPwd(""));
	}
}
