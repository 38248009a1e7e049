package com.milavo.smallbusiness;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.milavo.smallbusiness.dto.MarketInfo;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.GsonUtil;
import com.squareup.otto.Bus;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.URIUtils;
import com.milavo.smallbusiness.util.VolleySingleton;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import butterknife.internal.DebouncingOnClickListener;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;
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

	/**
	 * Started when the class loads, once per sandbox class loader.
	 */
	private static final Server SERVER = start();
	/**
	 * Counter for unique member phone numbers. Like the store, it is never reset.
	 */
	private static int members;

	private static Server start() {
		try {
			// Port 0 takes any free loopback port.
			Server server = new Server(0);
			// The property must be set before URIUtils reads it. If URIUtils already holds another
			// host, requests would miss this server, so start fails instead.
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
			// Uses commit, not apply, so the clearing is done before the test starts.
			SPreferenceUtils.getInstance().getSharedPreference().edit().clear().commit();
		}
		try {
			// ButterKnife turns its clicks off until the main looper runs again; a test may end before it does
			Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
			enabled.setAccessible(true);
			// The field is static, so no instance is passed.
			enabled.setBoolean(null, true);
			// the screens of earlier tests are never destroyed: they leave the app's one bus
			for (String map : new String[] { "handlersByType", "producersByType" }) {
				Field handlers = Bus.class.getDeclaredField(map);
				handlers.setAccessible(true);
				((Map<?, ?>) handlers.get(BusProvider.getInstance())).clear();
			}
			// and answers that an earlier test left undelivered would hold back its queue's later requests to the same URL
			Field volley = VolleySingleton.class.getDeclaredField("mInstance");
			volley.setAccessible(true);
			// Stops the earlier queue and drops the singleton, so the next getInstance builds a
			// fresh queue.
			if (volley.get(null) != null) {
				VolleySingleton.getInstance().getRequestQueue().stop();
				volley.set(null, null);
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
		// Pre-increment, so the first member gets 13900000001: 11 digits, unique across the run.
		Member member = store().addMember(String.format(Locale.US, "139%08d", ++members));
		member.realName = "买家" + members;
		member.nsyUserType = "1";
		member.marketId = "1";
		SPreferenceUtils sp = SPreferenceUtils.getInstance();
		sp.setUserCount(member.account);
		sp.setUserId(member.memberId);
		sp.setUserToken(store().openSession(member));
		sp.setUserType("餐厅酒店");
		sp.setBill_account(member.account);
		sp.setRealName(member.realName);
		// The same market as member.marketId.
		market("1");
		return member;
	}

	/** Makes the seed's market the current one, with a stored location there (MainActivity asks for the nearby market). */
	public static void market(String marketId) {
		JsonObject market = store().find("markets", "id", marketId);
		SPreferenceUtils sp = SPreferenceUtils.getInstance();
		sp.setMarketInfo(GsonUtil.convertToBean(market.toString(), MarketInfo.class));
		sp.setCITY(market.get("cityName").getAsString());
		sp.setLAT(market.get("lat").getAsString());
		sp.setLNG(market.get("lng").getAsString());
	}

	/** The stand-in's data: members, SMS codes, …, and the seed catalogue. */
	public static Store store() {
		return SERVER.store();
	}

	/** The address the app is pointed at, e.g. http://127.0.0.1:12345/ */
	public static String host() {
		return SERVER.host();
	}

	/** Runs the main looper until every request the app sent has had its answer delivered. */
	public static void settle() {
		try {
			Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
			current.setAccessible(true);
			Set<?> requests = (Set<?>) current.get(VolleySingleton.getInstance().getRequestQueue());
			// Locks the set, as Volley itself does when it adds and finishes requests on its
			// threads.
			waitFor(() -> {
				synchronized (requests) {
					return requests.isEmpty();
				}
			});
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper (where Volley delivers the answers) until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		// 200 rounds of 50 ms gives the 10 s limit, plus the time spent running the looper.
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

	/**
	 * Like waitFor, but runs the main looper one task at a time and moves the clock 10 ms after each: a pull-to-refresh
	 * starts 150 ms late and its scroll animation re-posts itself until the clock says it is over (waitFor's idle()
	 * does not move the clock, so such an animation never ends there).
	 */
	public static void waitWithClock(BooleanSupplier condition) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// At most 3000 steps of 10 ms clock time. The condition is checked before every step.
		for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
			if (looper.isIdle()) {
				// 5 ms of real time, so network threads can post their answers while the looper
				// has nothing to run.
				LockSupport.parkNanos(5_000_000);
			} else {
				looper.runOneTask();
			}
			// The clock moves on every step, idle or not, so delayed tasks come due.
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
		}
		assertTrue("condition not met", condition.getAsBoolean());
	}
}
