package com.milavo.smallbusiness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.TestServer;
import com.milavo.smallbusiness.util.LoginManager;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.VolleySingleton;
import com.milavo.smallbusiness.view.ExpandGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/** 装的 app 的版本（清单里是 1.0.0，种子里的最新版本也是 1.0.0，强制更新到 0.9.0 为止） */
	private static SettingActivity settingsOfVersion(String version) {
		Application app = RuntimeEnvironment.getApplication();
		// Sets the installed version name that Robolectric's package manager reports to the app.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
		return Robolectric.setupActivity(SettingActivity.class);
	}

	private static Dialog checkForUpdate(SettingActivity settings) {
		settings.findViewById(R.id.ll_version_update).performClick();
		// The update dialog appears only after the version check has been answered.
		TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		return ShadowDialog.getLatestDialog();
	}

	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
	}

	@Test
	public void updateCheckOffersTheNewerVersion() {
		SettingActivity settings = settingsOfVersion("0.9.5");
		assertEquals("软件版本v0.9.5", ((TextView) settings.findViewById(R.id.version_code)).getText().toString());
		Dialog notice = checkForUpdate(settings);
		String content = ((TextView) notice.findViewById(R.id.umeng_update_content)).getText().toString();
		assertTrue(content, content.startsWith("v1.0.0更新内容:") && content.contains("• 1、新增同城发货")
				&& content.contains("• 3、修复已知问题"));
		View later = notice.findViewById(R.id.umeng_update_id_cancel);
		assertEquals(View.VISIBLE, later.getVisibility());
		later.performClick();
		assertFalse(notice.isShowing());
		// "Later" stores an ignore flag for v1.0.0.
		assertTrue(SPreferenceUtils.getInstance().getBoolean("ignore_v1.0.0"));
	}

	@Test
	public void updateIsForcedBelowTheForceVersionAndNotOfferedWhenUpToDate() {
		SettingActivity current = settingsOfVersion("1.0.0");
		RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
		boolean[] answered = { false };
		// When up to date no dialog ever appears, so wait for the version/check request to finish
		// instead. The listener is removed before the next step.
		RequestQueue.RequestFinishedListener<Object> listener = r -> answered[0] |= r.getUrl().endsWith("version/check");
		queue.addRequestFinishedListener(listener);
		current.findViewById(R.id.ll_version_update).performClick();
		TestServer.waitFor(() -> answered[0]);
		queue.removeRequestFinishedListener(listener);
		assertNull(ShadowDialog.getLatestDialog());

		// 0.8.9 is below the forced 0.9.0, so there is no cancel button and the dialog stays open.
		Dialog forced = checkForUpdate(settingsOfVersion("0.8.9"));
		assertEquals(View.GONE, forced.findViewById(R.id.umeng_update_id_cancel).getVisibility());
		assertTrue(forced.isShowing());
	}

	@Test
	public void clearsTheImageCache() {
		FileCache cache = Fresco.getImagePipelineFactory().getMainDiskStorageCache();
		try {
			// 3 × 1024 bytes in Fresco's main disk cache make the screen show "3KB".
			cache.insert(new SimpleCacheKey("settings-test"), out -> out.write(new byte[3 * 1024]));
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		TextView size = (TextView) settings.findViewById(R.id.caching);
		assertEquals("3KB", size.getText().toString());
		settings.findViewById(R.id.ll_clear).performClick();
		confirm();
		TestServer.waitFor(() -> cache.getSize() <= 0);
		// After the cache empties, the size text updates only once the main looper has run for a
		// while.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("0M", size.getText().toString());
	}

	@Test
	public void logoutClearsTheSessionAndOpensLoginAndTheMoreTabsUnreadMessages() {
		TestServer.login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opening the more tab loads the unread messages, which show the dot.
		main.findViewById(R.id.tab_more).performClick();
		View dot = main.findViewById(R.id.more_tab_dot);
		TestServer.waitFor(() -> dot.getVisibility() == View.VISIBLE);
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		settings.findViewById(R.id.btn_logout).performClick();
		confirm();
		// Runs the delayed work that follows the logout confirmation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertFalse(LoginManager.isLoginValid());
		assertEquals("", SPreferenceUtils.getInstance().getUserToken(""));
		assertEquals(View.GONE, dot.getVisibility());
		ExpandGridView grid = (ExpandGridView) main.findViewById(R.id.grid_view);
		// Grid item 3's unread count is hidden as well after logout.
		assertEquals(View.GONE, grid.getAdapter().getView(3, null, grid).findViewById(R.id.more_tv_num).getVisibility());
	}
}
