package com.milavo.smallbusiness;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.milavo.smallbusiness.dto.MarketInfo;
import com.milavo.smallbusiness.util.GsonUtil;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.URIUtils;
import com.milavo.smallbusiness.util.VolleySingleton;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import server.Member;
import server.Server;
import server.Store;

/**
 * The server stand-in (stubs/server) for the tests and the start. Robolectric calls this plugin (registered in
 * META-INF/services) before it creates the application of every test, so the server is up and `farmmarket.host`
 * points at it before any app class reads util/URIUtils. Its statics live in Robolectric's sandbox class loader, as
 * the app's do: one server per sandbox, that is one for the whole run while the tests share one configuration, and
 * the store a test sees is the one the app's requests reach. The store is shared across tests and never reset:
 * tests make their own data (e.g. unique phone numbers).
 */
public class TestServer implements TestEnvironmentLifecyclePlugin {

	private static final Server SERVER = start();
	private static int members;

	private static Server start() {
		try {
			Server server = new Server(0);
			System.setProperty("farmmarket.host", server.host());
			if (!server.host().equals(URIUtils.BASE_REQUEST_HOST)) {
				throw new IllegalStateException("util/URIUtils was loaded before the server stand-in started");
			}
			return server;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onSetupApplicationState() {
		// SPreferenceUtils keeps the first test's preferences for the sandbox's life: every test starts logged out
		if (SPreferenceUtils.getInstance().getSharedPreference() != null) {
			SPreferenceUtils.getInstance().getSharedPreference().edit().clear().commit();
		}
		// Volley holds a request back while one with the same URL is in flight, until that one's answer is delivered on
		// the main looper; an answer still queued when a test ends is never delivered, and its URL would stay held for
		// the rest of the run: every test gets a new request queue
		try {
			Field instance = VolleySingleton.class.getDeclaredField("mInstance");
			instance.setAccessible(true);
			VolleySingleton old = (VolleySingleton) instance.get(null);
			if (old != null) {
				old.getRequestQueue().stop();
				instance.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Logs the app in as a new member of the stand-in (phone 139…), its session stored as LoginBaseActivity stores
	 * it, with the seed's first market as the current market.
	 */
	public static Member login() {
		Member member = store().addMember(String.format(Locale.US, "139%08d", ++members));
		member.realName = "买家" + members;
		member.nsyUserType = "1";
		member.marketId = "1";
		SPreferenceUtils sp = SPreferenceUtils.getInstance();
		sp.setUserId(member.memberId);
		sp.setUserToken(store().openSession(member));
		sp.setUserType("餐厅酒店");
		sp.setBill_account(member.account);
		sp.setRealName(member.realName);
		sp.setMarketInfo(GsonUtil.convertToBean(store().find("markets", "id", "1").toString(), MarketInfo.class));
		return member;
	}

	/** The stand-in's data: members, SMS codes, …, and the seed catalogue. */
	public static Store store() {
		return SERVER.store();
	}

	/** The address the app is pointed at, e.g. http://127.0.0.1:12345/ */
	public static String host() {
		return SERVER.host();
	}

	/** Runs the main looper (where Volley delivers the answers) until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("condition not met within 10 s");
	}
}
