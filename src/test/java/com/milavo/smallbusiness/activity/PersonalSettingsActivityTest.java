/*
 * Walks the personal settings screen of a logged-in member through the screens it opens. Each hop
 * uses open to click a row, take the started intent and build the next activity from it. The test
 * then checks the change on the server's Member and in SPreferenceUtils. It also reads the QR code
 * bitmap back with ZXing, and it ends by showing that a rejected session logs the user out and
 * returns to LoginActivity.
 */
package com.milavo.smallbusiness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;
import com.milavo.smallbusiness.util.SPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Member;

@RunWith(RobolectricTestRunner.class)
public class PersonalSettingsActivityTest {

	private static Intent open(PersonalSettingsActivity from, int id, Class<?> expected) {
		// getNextStartedActivity removes the intent it returns, so each call sees only what its
		// own click started.
		from.findViewById(id).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void editsMyNameAndUserTypeShowsMyQrCodeAndOpensThePasswordChange() throws Exception {
		Member me = TestServer.login();
		PersonalSettingsActivity info = Robolectric.setupActivity(PersonalSettingsActivity.class);
		assertEquals(me.realName, ((TextView) info.findViewById(R.id.edit_username)).getText().toString());
		// The logged-in member's type shows as its display text.
		assertEquals("餐厅酒店", ((TextView) info.findViewById(R.id.edit_purchaser)).getText().toString());

		ModifyNameActivity name = Robolectric.buildActivity(ModifyNameActivity.class,
				open(info, R.id.edit_username, ModifyNameActivity.class)).setup().get();
		((EditText) name.findViewById(R.id.et_name)).setText("王大厨");
		name.findViewById(R.id.right_btn).performClick();
		TestServer.waitFor(name::isFinishing);
		assertEquals("王大厨", me.realName);
		assertEquals("王大厨", SPreferenceUtils.getInstance().getRealName(""));

		UserTypeActivity type = Robolectric.buildActivity(UserTypeActivity.class,
				open(info, R.id.edit_purchaser, UserTypeActivity.class)).setup().get();
		ListView types = (ListView) type.findViewById(R.id.lv_recommend);
		// The types load asynchronously; waiting for more than one row makes row 1 safe to click.
		TestServer.waitFor(() -> types.getAdapter().getCount() > 1);
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		TestServer.waitFor(type::isFinishing);
		// Clicking row 1 saves type code "2", and its display text is kept in preferences.
		assertEquals("2", me.nsyUserType);
		assertEquals("单位食堂", SPreferenceUtils.getInstance().getUserType(""));

		MyselfScanActivity scan = Robolectric.buildActivity(MyselfScanActivity.class,
				open(info, R.id.rl_scan, MyselfScanActivity.class)).setup().get();
		Bitmap qr = ((BitmapDrawable) ((ImageView) scan.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
		// The bitmap's ARGB pixels are copied row by row, with stride equal to the width, into the
		// luminance source ZXing binarizes and decodes; the code must hold the member id.
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
		assertEquals(me.memberId, new QRCodeReader().decode(image).getText());

		assertTrue(open(info, R.id.rl_pwd, FindPwdGetSecurityCodeActivity.class).getBooleanExtra("isModifyPwd", false));

		// 服务器已不认这个会话：退出登录，回到登录页
		SPreferenceUtils.getInstance().setUserToken("已过期的会话");
		ModifyNameActivity again = Robolectric.buildActivity(ModifyNameActivity.class,
				open(info, R.id.edit_username, ModifyNameActivity.class)).setup().get();
		((EditText) again.findViewById(R.id.et_name)).setText("李大厨");
		again.findViewById(R.id.right_btn).performClick();
		// Once the server refuses the replaced token, the stored user id is cleared, the name
		// change is not applied, the settings screen finishes, and LoginActivity is started from
		// the application context.
		TestServer.waitFor(() -> SPreferenceUtils.getInstance().getUserId("").isEmpty());
		assertEquals("王大厨", me.realName);
		assertTrue(info.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
	}
}
