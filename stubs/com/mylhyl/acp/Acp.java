/*
 * Stand-in for the Acp library's com.mylhyl.acp.Acp (runtime permissions): the permissions not yet held are asked
 * for (through a headless support Fragment of the FragmentActivity, which gets the answer); the listener hears
 * onGranted when all are held, else onDenied with the refused ones after the denied message is shown.
 */
package com.mylhyl.acp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Acp {

	private static final int REQUEST_CODE = 0x41;

	private final Context context;

	private Acp(Context context) {
		this.context = context;
	}

	public static Acp getInstance(Context context) {
		return new Acp(context);
	}

	public void request(AcpOptions options, AcpListener listener) {
		List<String> missing = new ArrayList<String>();
		for (String permission : options.getPermissions()) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			listener.onGranted();
		} else if (context instanceof FragmentActivity) {
			RequestFragment fragment = new RequestFragment();
			fragment.options = options;
			fragment.listener = listener;
			((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(fragment, null)
					.commitNowAllowingStateLoss();
			fragment.requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
		} else {
			denied(context, options, listener, missing);
		}
	}

	private static void denied(Context context, AcpOptions options, AcpListener listener, List<String> denied) {
		if (context instanceof Activity && !TextUtils.isEmpty(options.getDeniedMessage())) {
			new AlertDialog.Builder(context).setMessage(options.getDeniedMessage())
					.setPositiveButton(android.R.string.ok, null).show();
		}
		listener.onDenied(denied);
	}

	/** 申请权限并接收结果, 收到后移除自己 */
	public static class RequestFragment extends Fragment {

		private AcpOptions options;
		private AcpListener listener;

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			Context context = getActivity();
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			if (listener == null) {
				return;
			}
			List<String> denied = new ArrayList<String>();
			for (int i = 0; i < permissions.length; i++) {
				if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					denied.add(permissions[i]);
				}
			}
			if (denied.isEmpty()) {
				listener.onGranted();
			} else {
				denied(context, options, listener, denied);
			}
		}
	}
}
