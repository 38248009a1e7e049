/*
 * Runs the app's launcher screen in Robolectric, from main or as a test: it prints the test
 * server's address and the first seeded member's login, starts the launcher activity through its
 * full setup, lists the visible views and texts, and draws the window into target/start.png.
 */
package com.milavo.smallbusiness;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app outside the tests (`mvn -q test-compile exec:java`): boots it in Robolectric, launches the
 * manifest's launcher activity, prints the screen's visible texts and view ids and saves target/start.png.
 * The server stand-in runs on a free loopback port with `farmmarket.host` pointed at it (TestServer).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/**
	 * Exit code 0 only when the start test passed, so a script can tell success from failure.
	 */
	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		JsonObject member = TestServer.store().seed("members").get(0).getAsJsonObject();
		System.out.println("Server stand-in: " + TestServer.host() + "  (ready member: " + member.get("account").getAsString()
				+ " / " + member.get("password").getAsString() + ")");
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// With no launcher activity the test ends early and still counts as passed.
		if (launch == null) {
			System.out.println("The manifest declares no launcher activity yet.");
			return;
		}
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup drives the activity through create, start, post-create, resume and visible, so the
		// printed views are those of the shown screen.
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + cls.getSimpleName());
		print(root, activity.getResources());
		// Uses the decor view's size after layout; the target directory must exist for the file to
		// open.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/start.png");
	}

	private static void print(View view, Resources res) {
		// A view that is not visible is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Ids whose top byte is 0x7f come from the app's own resources and have an entry name to
		// print; other views print only when they are text views with text.
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
			String text = view instanceof TextView ? "  \"" + ((TextView) view).getText() + "\"" : "";
			System.out.println("  " + res.getResourceEntryName(view.getId()) + " (" + view.getClass().getSimpleName() + ")" + text);
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  \"" + ((TextView) view).getText() + "\"");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), res);
			}
		}
	}
}
