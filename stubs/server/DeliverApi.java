/*
 * Part of the server stand-in (see Server.java): "I want to ship" (我要发货). The goods of my orders awaiting
 * shipment (orderStatus "11") can go into a shipment: same-city (v30/deliver/add) or trunk-line (v29/deliver/add,
 * changed later with v29/deliver/update); shipments are kept in Store.shipments. The deliverable list marks the
 * goods already in one of my shipments with status 1 (and an order whose goods all are), and a shipment may only
 * hold goods that are still free (on update: or its own). Also the self-run markets and the national market gallery.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeliverApi {

	public static final int GOODS_WRONG = 10701;
	public static final int NO_SHIPMENT = 10702;

	/** 可发货的订单：待发货 */
	static final String TO_SHIP = "11";
	/** 同城（AddDeliverParam）、干线（ApiDeliverImpl.addOrderDeliver）发货单的必填项 */
	private static final String[] SAME_CITY = { "shipperName", "sProvinceName", "eProvinceName", "eDetailedAddress",
			"goodsType", "totalWeight", "sendDate" };
	private static final String[] TRUNK_LINE = { "contactName", "s_provinceId", "f_provinceId", "goodsType",
			"totalWeight" };

	private final Store store;
	private int nextId = 1;

	DeliverApi(Server server, Store store) {
		this.store = store;
		server.m("v29/order/deliverList", this::deliverList);
		server.m("v30/deliver/add", p -> add(p, SAME_CITY));
		server.m("v29/deliver/add", p -> add(p, TRUNK_LINE));
		server.m("v29/deliver/update", this::update);
		server.m("v29/deliver/getInfo", this::getInfo);
		server.c("v3/market/getOurOwnMarket", p -> markets());
		server.c("pushAdInfo/getFarmersImg", p -> store.seed("farmers"));
	}

	/** 我待发货的订单（给了 marketId 就只要这个市场商铺的），每页 pageSize 条 */
	private Object deliverList(Map<String, String> p) {
		String memberId = Server.need(p, "memberId");
		String marketId = p.get("marketId");
		Set<String> shipped = shipped(memberId, null);
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject order : toShip(memberId)) {
			JsonObject shop = store.find("shops", "businessId", order.get("businessId").getAsString());
			if (marketId == null || shop != null && marketId.equals(shop.get("marketId").getAsString())) {
				list.add(deliverable(order, shipped, false));
			}
		}
		return Server.page(list, p);
	}

	private Object add(Map<String, String> p, String[] needed) {
		for (String key : needed) {
			Server.need(p, key);
		}
		String memberId = Server.need(p, "memberId");
		checkGoods(memberId, p.get("selectedList"), null);
		Map<String, String> shipment = new LinkedHashMap<>(p);
		shipment.put("memberAddressId", "D" + nextId++);
		store.shipments.add(shipment);
		return null;
	}

	/** 改干线发货单：只能改自己的，各项换成这次发来的 */
	private Object update(Map<String, String> p) {
		Map<String, String> shipment = shipment(Server.need(p, "memberAddressId"));
		for (String key : TRUNK_LINE) {
			Server.need(p, key);
		}
		if (!shipment.get("memberId").equals(p.get("memberId"))) {
			throw new ApiError(NO_SHIPMENT, "发货单不存在");
		}
		checkGoods(shipment.get("memberId"), p.get("selectedList"), shipment);
		store.shipments.set(store.shipments.indexOf(shipment), new LinkedHashMap<>(p));
		return null;
	}

	/** 发货单（DeliverOrder）：各项、起止地区的名称，和所含的货（按订单，只留发货单里的商品） */
	private Object getInfo(Map<String, String> p) {
		Map<String, String> shipment = shipment(Server.need(p, "memberAddressId"));
		JsonObject info = Server.GSON.toJsonTree(shipment).getAsJsonObject();
		for (String end : new String[] { "s_", "f_" }) {
			for (String level : new String[] { "province", "city", "area" }) {
				JsonObject area = store.find("areas", "areaID", shipment.get(end + level + "Id"));
				info.addProperty(end + level, area == null ? null : area.get("area").getAsString());
			}
		}
		Set<String> goods = goods(shipment.get("selectedList"));
		JsonArray orders = new JsonArray();
		for (JsonObject order : toShip(shipment.get("memberId"))) {
			JsonObject mine = deliverable(order, goods, true);
			if (mine.getAsJsonArray("productDetails").size() > 0) {
				orders.add(mine);
			}
		}
		info.add("productDetailList", orders);
		return info;
	}

	/** 自营市场：已开通的和未开通的 */
	private Object markets() {
		List<JsonElement> open = new ArrayList<>();
		List<JsonElement> notOpen = new ArrayList<>();
		for (JsonElement market : store.seed("markets")) {
			(market.getAsJsonObject().get("opened").getAsBoolean() ? open : notOpen).add(market);
		}
		Map<String, Object> markets = new LinkedHashMap<>();
		markets.put("listOpenMarkets", open);
		markets.put("listNotOpenMarkets", notOpen);
		return markets;
	}

	private List<JsonObject> toShip(String memberId) {
		List<JsonObject> orders = new ArrayList<>();
		for (JsonObject order : store.ordersOf(memberId)) {
			if (TO_SHIP.equals(order.get("orderStatus").getAsString())) {
				orders.add(order);
			}
		}
		return orders;
	}

	/**
	 * 订单的副本给发货用：每个商品带上订单号和发货状态（在 shipped 里为 1，否则 0），商品全在 shipped 里的订单状态也为 1；
	 * only 时只留 shipped 里的商品
	 */
	private static JsonObject deliverable(JsonObject order, Set<String> shipped, boolean only) {
		String orderNo = order.get("orderNo").getAsString();
		JsonObject copy = order.deepCopy();
		JsonArray products = new JsonArray();
		boolean allShipped = true;
		for (JsonElement e : order.getAsJsonArray("productDetails")) {
			JsonObject product = e.getAsJsonObject().deepCopy();
			boolean in = shipped.contains(orderNo + "_" + product.get("productId").getAsString());
			allShipped &= in;
			if (in || !only) {
				product.addProperty("orderNo", orderNo);
				product.addProperty("status", in ? 1 : 0);
				products.add(product);
			}
		}
		copy.add("productDetails", products);
		copy.addProperty("status", allShipped ? 1 : 0);
		return copy;
	}

	/** 发货单里的货须是我待发货订单里的、还没进别的发货单（除了 self）的商品 */
	private void checkGoods(String memberId, String selectedList, Map<String, String> self) {
		Set<String> free = new HashSet<>();
		for (JsonObject order : toShip(memberId)) {
			for (JsonElement product : order.getAsJsonArray("productDetails")) {
				free.add(order.get("orderNo").getAsString() + "_" + product.getAsJsonObject().get("productId").getAsString());
			}
		}
		free.removeAll(shipped(memberId, self));
		if (!free.containsAll(goods(selectedList))) {
			throw new ApiError(GOODS_WRONG, "所选商品已发货或不可发货");
		}
	}

	/** 会员各发货单里的货（"订单号_商品id"），不算 except 这一张 */
	private Set<String> shipped(String memberId, Map<String, String> except) {
		Set<String> goods = new HashSet<>();
		for (Map<String, String> shipment : store.shipments) {
			if (shipment != except && memberId.equals(shipment.get("memberId"))) {
				goods.addAll(goods(shipment.get("selectedList")));
			}
		}
		return goods;
	}

	/** selectedList "订单号_商品id-商品id,订单号_商品id" 拆成一个个 "订单号_商品id" */
	private static Set<String> goods(String selectedList) {
		Set<String> goods = new HashSet<>();
		if (selectedList != null && !selectedList.isEmpty()) {
			for (String order : selectedList.split(",")) {
				int at = order.lastIndexOf('_');
				for (String productId : order.substring(at + 1).split("-")) {
					goods.add(order.substring(0, at + 1) + productId);
				}
			}
		}
		return goods;
	}

	private Map<String, String> shipment(String memberAddressId) {
		for (Map<String, String> shipment : store.shipments) {
			if (memberAddressId.equals(shipment.get("memberAddressId"))) {
				return shipment;
			}
		}
		throw new ApiError(NO_SHIPMENT, "发货单不存在");
	}
}
