package com.milavo.smallbusiness.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.dialog.PasswordDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseViewsTest {

	private final Activity activity = Robolectric.setupActivity(Activity.class);

	@Test
	public void passwordDialogRefusesAnEmptyPasswordAndHandsOverTheEnteredOne() {
		final List<String> confirmed = new ArrayList<String>();
		PasswordDialog dialog = new PasswordDialog(activity, new PasswordDialog.ConfirmPasswordListener() {
			@Override
			public void onConfirmPassword(String password) {
				confirmed.add(password);
			}
		});
		dialog.show();

		dialog.findViewById(R.id.bt_positive).performClick();
		assertEquals("请输入交易密码", ShadowToast.getTextOfLatestToast());
		assertTrue(confirmed.isEmpty());
		assertTrue(dialog.isShowing());

		((EditText) dialog.findViewById(R.id.password_text)).setText("123456");
		dialog.findViewById(R.id.bt_positive).performClick();
		assertEquals("[123456]", confirmed.toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void progressViewSwitchesBetweenContentLoadingEmptyAndError() {
		ProgressActivity progress = new ProgressActivity(activity, null);
		View content = new View(activity);
		progress.addView(content);
		View loading = progress.findViewById(R.id.progress_loading);
		View empty = progress.findViewById(R.id.progress_empty);
		View error = progress.findViewById(R.id.progress_error);

		progress.showLoading();
		assertVisible(loading, content, empty, error);

		progress.showEmpty(null, null, "服务器繁忙");
		assertVisible(empty, content, loading, error);
		assertEquals("服务器繁忙", ((TextView) progress.findViewById(R.id.progress_empty_content)).getText().toString());

		final List<View> retried = new ArrayList<View>();
		progress.showError(null, null, "获取数据失败", "重试", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				retried.add(v);
			}
		});
		assertVisible(error, content, loading, empty);
		TextView retry = (TextView) progress.findViewById(R.id.progress_error_button);
		assertEquals("重试", retry.getText().toString());
		retry.performClick();
		assertEquals(1, retried.size());

		progress.showContent();
		assertVisible(content, loading, empty, error);
	}

	private static void assertVisible(View shown, View... hidden) {
		assertEquals(View.VISIBLE, shown.getVisibility());
		for (View view : hidden) {
			assertEquals(View.GONE, view.getVisibility());
		}
	}
}
