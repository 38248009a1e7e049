/*
 * Stand-in for the Umeng push SDK's com.umeng.message.UmengRegistrar: the device token is derived from the
 * device's Android id (the build fingerprint where it has none) and the app's package, so it stays the same.
 */
package com.umeng.message;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (deviceId == null) {
			deviceId = Build.FINGERPRINT;
		}
		byte[] seed = (context.getPackageName() + deviceId).getBytes(StandardCharsets.UTF_8);
		return UUID.nameUUIDFromBytes(seed).toString().replace("-", "");
	}
}
