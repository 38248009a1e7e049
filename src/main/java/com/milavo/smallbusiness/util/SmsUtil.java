/*
 * Registers a receiver for incoming SMS that takes the first run of 4 to 6 digits from a message
 * and writes it into the given field. The caller keeps the returned receiver to unregister it.
 * Receiving this broadcast needs the RECEIVE_SMS permission.
 */
package com.milavo.smallbusiness.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsUtil {

	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	private static final Pattern CODE = Pattern.compile("(\\d{4,6})");

	/**
	 * 注册短信广播，收到验证码短信时自动填入输入框；调用者负责注销返回的广播接收器
	 */
	public static BroadcastReceiver autoFillVerifyCode(Context context, final EditText editText) {
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = intent.getExtras();
				Object[] pdus = bundle == null ? null : (Object[]) bundle.get("pdus");
				if (pdus == null) {
					return;
				}
				for (Object pdu : pdus) {
					SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, bundle.getString("format"));
					// find takes the first run of at least four digits and greedily up to six of
					// it, so "code 123456" yields 123456 and an eight-digit run yields its first
					// six.
					Matcher matcher = CODE.matcher(message.getMessageBody());
					if (matcher.find()) {
						editText.setText(matcher.group(1));
						editText.setSelection(editText.getText().length());
						// Stops at the first message part with a match; later parts are not read.
						return;
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter(SMS_RECEIVED);
		// Set just below the system maximum so this receiver runs early in the ordered broadcast.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
		context.registerReceiver(receiver, filter);
		return receiver;
	}
}
