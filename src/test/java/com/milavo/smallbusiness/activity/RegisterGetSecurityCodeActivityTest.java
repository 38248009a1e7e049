/*
 * Registers a new phone number end to end: type the number, request a code, read the code back
 * from the server store, pick a user type from the popup wheel, and continue. A SetPwdActivity is
 * then built from the started intent to finish with a password. pickUserType and sendCode are
 * package-visible so other tests can reuse them. The second test shows that a code differing from
 * the issued one stops registration before any member is created.
 */
package com.milavo.smallbusiness.activity;

import static com.milavo.smallbusiness.activity.LoginActivityTest.type;
import static com.milavo.smallbusiness.activity.LoginActivityTest.userId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;
import com.milavo.smallbusiness.security.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import kankan.wheel.widget.WheelView;
import server.Member;

@RunWith(RobolectricTestRunner.class)
public class RegisterGetSecurityCodeActivityTest {

	/** 点开 UnitBuyerWindow（view 为打开它的文字），等用户类型到了，选第 index 个并确定 */
	static void pickUserType(Activity activity, int view, int index) {
		// The user types arrive from the server after the tap, so the popup may not exist yet. The
		// latest popup is polled until it appears.
		activity.findViewById(view).performClick();
		TestServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View content = window.getContentView();
		((WheelView) content.findViewById(R.id.wheel_view_unit)).setCurrentItem(index);
		content.findViewById(R.id.iv_close).performClick();
	}

	/** 点“获取验证码”，等服务端记下发给 phone 的验证码 */
	static String sendCode(Activity activity, int button, String phone) {
		activity.findViewById(button).performClick();
		// The toast is the only sign that the server has issued the code. Reading smsCode earlier
		// could return nothing.
		TestServer.waitFor(() -> "短信验证码已发送，请等待接收".equals(ShadowToast.getTextOfLatestToast()));
		return TestServer.store().smsCode(phone);
	}

	@Test
	public void registersWithSmsCodeAndUserTypeThenSetsThePasswordAndEndsLoggedIn() {
		String phone = "13700000011";
		RegisterGetSecurityCodeActivity register = Robolectric.buildActivity(RegisterGetSecurityCodeActivity.class).setup().get();
		type(register, R.id.register_et_inputmobile, phone);
		String code = sendCode(register, R.id.register_bt_sendsecuritycode, phone);
		type(register, R.id.register_et_inputsecuritycode, code);
		// Index 2 shows 生鲜超市 here and is stored on the member as nsyUserType "3".
		pickUserType(register, R.id.reg_purchase_type, 2);
		assertEquals("生鲜超市", ((TextView) register.findViewById(R.id.reg_purchase_type)).getText().toString());
		register.findViewById(R.id.register_bt_next).performClick();
		// The next step checks the code on the server, and the screen finishes only on success.
		// Its started intent is read after that.
		TestServer.waitFor(() -> register.isFinishing());

		Intent next = shadowOf(register).getNextStartedActivity();
		SetPwdActivity setPwd = Robolectric.buildActivity(SetPwdActivity.class, next).setup().get();
		type(setPwd, R.id.setpwd_et_inputpwdfirst, "new123");
		type(setPwd, R.id.setpwd_et_inputpwdsecond, "new123");
		setPwd.findViewById(R.id.setpwd_bt_complete).performClick();
		TestServer.waitFor(() -> setPwd.isFinishing());

		Member member = TestServer.store().member(phone);
		assertEquals("3", member.nsyUserType);
		// The server stores the password as the upper-case MD5 of the typed password with a fixed
		// suffix appended. Locale.US keeps the upper-casing independent of the default locale.
		assertEquals(MD5.getMD5("new123gudeng2015@*&^-").toUpperCase(Locale.US), member.password);
		// userId() must now return the new member, so setting the password also leaves the app
		// logged in.
		assertEquals(member.memberId, userId());
	}

	@Test
	public void aWrongSmsCodeIsRefused() {
		String phone = "13700000012";
		RegisterGetSecurityCodeActivity register = Robolectric.buildActivity(RegisterGetSecurityCodeActivity.class).setup().get();
		type(register, R.id.register_et_inputmobile, phone);
		String code = sendCode(register, R.id.register_bt_sendsecuritycode, phone);
		// The typed code differs from the issued one whatever the server generated: "000000" is
		// used unless that is the real code.
		type(register, R.id.register_et_inputsecuritycode, code.equals("000000") ? "000001" : "000000");
		pickUserType(register, R.id.reg_purchase_type, 0);
		register.findViewById(R.id.register_bt_next).performClick();
		TestServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(register).getNextStartedActivity());
		// The registration must leave no member behind for the phone.
		assertNull(TestServer.store().member(phone));
	}
}
