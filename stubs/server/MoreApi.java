/*
 * Part of the server stand-in (see Server.java): the More tab (更多) — unread system messages, activity points,
 * the sellers I traded with, complaints and suggestions, the app's version check and app shares. The messages and
 * the app versions come from seed.json ("messages", "appVersions"); the contacts and the points from the member's
 * orders (Store.orders); complaints and shares are kept in Store.complaints and Store.shares.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MoreApi {

	public static final int NO_APP = 10201;
	public static final int VERSION_WRONG = 10202;

	private final Store store;

	MoreApi(Server server, Store store) {
		this.store = store;
		server.m("v28/desk/getByUserId", this::messageCount);
		server.m("activityUserintegral/detail", this::integral);
		server.m("v28/desk/getLinkman", this::linkman);
		server.c("v2/complaint/addComplaint", p -> {
			Server.need(p, "member");
			Server.need(p, "content");
			store.complaints.add(new HashMap<>(p));
			return null;
		});
		server.m("version/check", this::checkVersion);
		server.m("appShare/add", p -> {
			Server.need(p, "memberId");
			store.shares.add(new HashMap<>(p));
			return null;
		});
	}

	/** 未读消息数：种子里发给这个终端的系统消息，发给所有人（userId 空）或发给这个会员的 */
	private Object messageCount(Map<String, String> p) {
		String userId = Server.need(p, "userId");
		int count = 0;
		for (JsonElement e : store.seed("messages")) {
			JsonObject message = e.getAsJsonObject();
			String to = message.get("userId").getAsString();
			if (message.get("client").getAsString().equals(p.get("client")) && (to.isEmpty() || to.equals(userId))) {
				count++;
			}
		}
		return Collections.singletonMap("msgCount", count);
	}

	/** 活动积分：会员各订单所得的活动积分（activityIntegral，正数才算）之和 */
	private Object integral(Map<String, String> p) {
		int sum = 0;
		for (JsonObject order : store.ordersOf(Server.need(p, "memberId"))) {
			JsonElement integral = order.get("activityIntegral");
			if (integral != null && integral.getAsString().matches("\\d+")) {
				sum += Integer.parseInt(integral.getAsString());
			}
		}
		return Collections.singletonMap("doIntegral", String.valueOf(sum));
	}

	/** 联系人：会员下过单的商铺，最近的在前 */
	private Object linkman(Map<String, String> p) {
		List<JsonObject> orders = store.ordersOf(Server.need(p, "userId"));
		Map<String, Map<String, String>> contacts = new LinkedHashMap<>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			String businessId = orders.get(i).get("businessId").getAsString();
			JsonObject shop = store.find("shops", "businessId", businessId);
			if (shop != null && !contacts.containsKey(businessId)) {
				JsonObject market = store.find("markets", "id", shop.get("marketId").getAsString());
				Map<String, String> contact = new LinkedHashMap<>();
				contact.put("businessId", businessId);
				contact.put("shopsName", shop.get("shopsName").getAsString());
				contact.put("realName", shop.get("realName").getAsString());
				contact.put("mobile", shop.get("mobile").getAsString());
				contact.put("marketName", market == null ? "" : market.get("marketName").getAsString());
				contacts.put(businessId, contact);
			}
		}
		return Server.page(new ArrayList<>(contacts.values()), p);
	}

	/** 版本检查：app 的版本低于种子里的最新版本时 update 为 "yes"；是否强制由 app 对比 lastNeedenForceAppVersion */
	private Object checkVersion(Map<String, String> p) {
		JsonObject latest = store.find("appVersions", "appType", Server.need(p, "appType"));
		if (latest == null) {
			throw new ApiError(NO_APP, "没有这个应用类型");
		}
		String num = latest.get("num").getAsString();
		Map<String, String> newApp = new LinkedHashMap<>();
		newApp.put("num", num);
		newApp.put("remark", latest.get("remark").getAsString());
		newApp.put("apkAddress", latest.get("apkAddress").getAsString());
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("update", older(Server.need(p, "appVersion"), num) ? "yes" : "no");
		info.put("lastNeedenForceAppVersion", latest.get("lastNeedenForceAppVersion").getAsString());
		info.put("newApp", newApp);
		return info;
	}

	/** 版本号 x.y.z 逐段按数字比较 */
	private static boolean older(String version, String than) {
		String[] a = version.split("\\.");
		String[] b = than.split("\\.");
		try {
			for (int i = 0; i < Math.max(a.length, b.length); i++) {
				int x = i < a.length ? Integer.parseInt(a[i]) : 0;
				int y = i < b.length ? Integer.parseInt(b[i]) : 0;
				if (x != y) {
					return x < y;
				}
			}
		} catch (NumberFormatException e) {
			throw new ApiError(VERSION_WRONG, "版本号格式错误");
		}
		return false;
	}
}
