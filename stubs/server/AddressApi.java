/*
 * Part of the server stand-in (see Server.java): the member's delivery addresses (收货地址), kept in Store.addresses
 * with the fields of dto.AddressListDTO, and the province / city / district tables (the seed's "areas") of the area
 * picker. A member with addresses has exactly one default (prefer "1", the others "2"): the first address saved,
 * or the one last set as default; when the default goes, the oldest remaining address takes its place.
 * Saving presents a one-time token (myAddress/token) so that a double submit saves once.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AddressApi {

	public static final int NO_ADDRESS = 10201;
	public static final int TOKEN_WRONG = 10202;
	public static final int NO_AREA = 10203;

	/** 默认地址 / 普通地址 */
	static final String PREFER = "1";
	static final String ORDINARY = "2";

	private final Store store;
	/** 防重复提交的令牌，按会员 id，用一次就作废 */
	private final Map<String, String> tokens = new HashMap<>();
	private int nextId = 1;

	AddressApi(Server server, Store store) {
		this.store = store;
		// 默认地址，没有则 null
		server.m("myAddress/preferAddr", p -> {
			for (JsonObject address : Store.of(store.addresses, Server.need(p, "memberId"))) {
				if ("1".equals(address.get("prefer").getAsString())) {
					return address;
				}
			}
			return null;
		});
		server.m("myAddress/query", p -> Store.of(store.addresses, Server.need(p, "memberId")));
		server.m("myAddress/token", p -> {
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(Server.need(p, "memberId"), token);
			return token;
		});
		server.m("myAddress/save", this::save);
		server.m("myAddress/delete", p -> {
			List<JsonObject> list = Store.of(store.addresses, Server.need(p, "memberId"));
			list.remove(address(list, p));
			keepOneDefault(list, null);
			return null;
		});
		server.m("myAddress/prefer", p -> {
			List<JsonObject> list = Store.of(store.addresses, Server.need(p, "memberId"));
			keepOneDefault(list, address(list, p));
			return null;
		});
		// 省份；filter "1" 不要港澳台（行政区划代码 71、81、82 开头）
		server.m("v29/area/getAllProvince", p -> {
			List<JsonElement> provinces = new ArrayList<>();
			for (JsonElement area : children("0")) {
				if (!"1".equals(p.get("filter")) || !area.getAsJsonObject().get("areaID").getAsString().matches("(71|81|82).*")) {
					provinces.add(area);
				}
			}
			return provinces;
		});
		server.c("area/getChild", p -> children(Server.need(p, "father")));
	}

	/** 新增（无 id）或修改（有 id）；区名按区代码从种子取 */
	private Object save(Map<String, String> p) {
		String memberId = Server.need(p, "memberId");
		String token = Server.need(p, "token");
		if (!token.equals(tokens.remove(memberId))) {
			throw new ApiError(TOKEN_WRONG, "请勿重复提交");
		}
		List<JsonObject> list = Store.of(store.addresses, memberId);
		JsonObject address;
		if (p.get("id") == null || p.get("id").isEmpty()) {
			address = new JsonObject();
			address.addProperty("id", String.valueOf(nextId++));
			address.addProperty("prefer", ORDINARY);
		} else {
			address = address(list, p);
		}
		for (String key : new String[] { "linkman", "mobile", "detail" }) {
			address.addProperty(key, Server.need(p, key));
		}
		for (String key : new String[] { "district1", "district2", "district3" }) {
			JsonObject area = store.find("areas", "areaID", Server.need(p, key));
			if (area == null) {
				throw new ApiError(NO_AREA, "所选地区不存在");
			}
			address.addProperty(key, area.get("areaID").getAsString());
			address.addProperty(key + "Name", area.get("area").getAsString());
		}
		if (!list.contains(address)) {
			list.add(address);
		}
		keepOneDefault(list, PREFER.equals(p.get("prefer")) ? address : null);
		return address.get("id").getAsString();
	}

	/** 会员自己的那条地址（参数 id），没有就拒绝 */
	private static JsonObject address(List<JsonObject> list, Map<String, String> p) {
		String id = Server.need(p, "id");
		for (JsonObject address : list) {
			if (id.equals(address.get("id").getAsString())) {
				return address;
			}
		}
		throw new ApiError(NO_ADDRESS, "地址不存在");
	}

	/** prefer 设为默认（null 则保留原默认，没有时取最早的一条），其余为普通地址 */
	private static void keepOneDefault(List<JsonObject> list, JsonObject prefer) {
		for (JsonObject address : list) {
			if (prefer == null && PREFER.equals(address.get("prefer").getAsString())) {
				prefer = address;
			}
		}
		if (prefer == null && !list.isEmpty()) {
			prefer = list.get(0);
		}
		for (JsonObject address : list) {
			address.addProperty("prefer", address == prefer ? PREFER : ORDINARY);
		}
	}

	private List<JsonElement> children(String father) {
		List<JsonElement> areas = new ArrayList<>();
		for (JsonElement area : store.seed("areas")) {
			if (father.equals(area.getAsJsonObject().get("father").getAsString())) {
				areas.add(area);
			}
		}
		return areas;
	}
}
