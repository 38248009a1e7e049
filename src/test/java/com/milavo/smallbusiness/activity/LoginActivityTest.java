/*
 * Drives the login screen under Robolectric against the in-process TestServer. Each test seeds a
 * member in the server store, then either types into the screen's fields or preloads saved
 * credentials, and waits on the server, the bus or the next started activity. It then checks what
 * SPreferenceUtils holds and whether the screen finished. Typed logins are counted through an Otto
 * subscription on the test object itself, which is registered before the click and unregistered
 * after the wait. One test follows a first login without a user type through EditProfileActivity
 * and the category picker's result.
 */
package com.milavo.smallbusiness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;
import com.milavo.smallbusiness.bean.Category;
import com.milavo.smallbusiness.security.MD5;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.Event;
import com.milavo.smallbusiness.util.GsonUtil;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import server.Member;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/** 一个有密码的会员（密码照登录时发来的样子存：MD5(密码 + 盐) 大写），市场 "1" */
	static Member member(String phone, String password, String userType) {
		Member member = TestServer.store().addMember(phone);
		// Locale.US keeps the upper-casing independent of the device's default locale, so the
		// stored hash matches the one the login request produces character for character.
		member.password = MD5.getMD5(password + "gudeng2015@*&^-").toUpperCase(Locale.US);
		member.nsyUserType = userType;
		member.marketId = "1";
		member.realName = "李采购";
		return member;
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** 登录后存着的会员 id */
	static String userId() {
		// The "" default makes a logged-out state read as an empty string, which the first-login
		// and wrong-password tests test against.
		return SPreferenceUtils.getInstance().getUserId("");
	}

	/**
	 * Incremented by onLogin for each LoginEvent posted while this instance is registered on the
	 * bus; the first test waits for it to reach exactly 1.
	 */
	private int logins;

	@Subscribe
	public void onLogin(Event.LoginEvent event) {
		logins++;
	}

	@Test
	public void logsInWithPhoneAndPasswordAndKeepsTheSession() {
		Member member = member("13700000001", "abc123", "2");
		// Registered before the screen is built so that no LoginEvent posted during setup or after
		// the click is missed.
		BusProvider.getInstance().register(this);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_et_inputmobile, member.account);
		type(login, R.id.login_et_inputpwd, "abc123");
		login.findViewById(R.id.login_bt_login).performClick();
		// The wait ends on the bus event, so the preference values below are only read once a
		// login has been announced.
		TestServer.waitFor(() -> logins == 1);
		BusProvider.getInstance().unregister(this);

		SPreferenceUtils sp = SPreferenceUtils.getInstance();
		assertEquals(member.memberId, userId());
		// The token saved on the device must map back to this member in the server store's
		// sessions, which proves the stored session is live.
		assertEquals(member.memberId, TestServer.store().sessionMember(sp.getUserToken("")));
		// The member was seeded with type code "2"; preferences keep its display text, not the
		// code.
		assertEquals("单位食堂", sp.getUserType(""));
		assertEquals("李采购", sp.getRealName(""));
		assertEquals("深圳海吉星国际农产品物流园", sp.getShopAddress(""));
		assertEquals(member.password, sp.getUserPwd("")); // 登录时发送的加盐 MD5，不是明文
		assertTrue(login.isFinishing());
	}

	@Test
	public void logsInAgainFromTheStoredPhoneAndPassword() {
		// No typing here: the saved account and already-hashed password let the screen log in by
		// itself during setup, and the test waits only for it to finish.
		Member member = member("13700000002", "abc123", "1");
		SPreferenceUtils.getInstance().setUserCount(member.account);
		SPreferenceUtils.getInstance().setUserPwd(member.password);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TestServer.waitFor(() -> login.isFinishing());
		assertEquals(member.memberId, userId());
	}

	@Test
	public void aFirstLoginWithoutUserTypeOpensEditProfileWhichSavesTheType() {
		// Type "0" counts as no user type, so a successful login starts EditProfileActivity
		// instead of just finishing.
		Member member = member("13700000003", "abc123", "0");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_et_inputmobile, member.account);
		type(login, R.id.login_et_inputpwd, "abc123");
		login.findViewById(R.id.login_bt_login).performClick();
		// Two waits in order: the user id is saved first, then the next activity is started, so
		// peeking only after the first wait avoids reading too early.
		TestServer.waitFor(() -> !userId().isEmpty());
		TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(EditProfileActivity.class.getName(), next.getComponent().getClassName());
		// The default is true, so this passes only if the extra is present and false.
		assertFalse(next.getBooleanExtra("fromRegister", true));

		EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, next).setup().get();
		// Picking entry 4 of the user-type list is what later reads back as code "5" on the member
		// and "个人采购" in preferences.
		RegisterGetSecurityCodeActivityTest.pickUserType(edit, R.id.tv_purchase_type, 4);
		TestServer.settle(); // no followed categories yet: the category picker opens
		edit.findViewById(R.id.tv_attention_type).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivity();
		assertEquals(ClassifyActivity.class.getName(), pick.getComponent().getClassName());
		ArrayList<Category> chosen = new ArrayList<>(Arrays.asList(
				GsonUtil.<Category>convertToBean("{categoryId: '112', cateName: '菠菜'}", Category.class)));
		// Hands EditProfileActivity the result ClassifyActivity would return: one Category with id
		// 112, which the save must send as the followed set {"112"}.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("data_category_list", chosen));
		edit.findViewById(R.id.btn_update_data).performClick();
		TestServer.waitFor(() -> edit.isFinishing());
		assertEquals("5", member.nsyUserType);
		assertEquals("个人采购", SPreferenceUtils.getInstance().getUserType(""));
		assertEquals(Collections.singleton("112"), TestServer.store().followedCategories.get(member.memberId));
	}

	@Test
	public void refusesAWrongPasswordWithTheServersMessageAndAnEmptyOneOnTheScreen() {
		Member member = member("13700000004", "abc123", "1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_et_inputmobile, member.account);
		// With only the phone filled in, the login button stays disabled.
		assertFalse(login.findViewById(R.id.login_bt_login).isEnabled());
		// A five-character password is refused on the device with a toast before any request is
		// sent.
		type(login, R.id.login_et_inputpwd, "abc12");
		login.findViewById(R.id.login_bt_login).performClick();
		assertEquals("密码必须是6-20位数字或字母", ShadowToast.getTextOfLatestToast());

		type(login, R.id.login_et_inputpwd, "abc124");
		login.findViewById(R.id.login_bt_login).performClick();
		// A six-character wrong password does reach the server, and the toast shows the server's
		// own message; no user id is saved and the screen stays open.
		TestServer.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", userId());
		assertFalse(login.isFinishing());
	}
}
