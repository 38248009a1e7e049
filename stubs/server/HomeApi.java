/*
 * Part of the server stand-in (see Server.java): the Home tab (首页) — the recommended goods and the banners of a
 * market (the shop page reads the same banners with adSignHead "-02"), the nearby market of a location, and the
 * order a buyer scans (扫码订单): a seller's order for this buyer in Store.orders, in orderStatus "0" (待确认) until
 * the buyer confirms it, which makes it "1" (待付款).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeApi {

	/** 扫码订单已确认（PurchaseOrderActivity 认这个码） */
	public static final int ORDER_CONFIRMED = -10003;
	public static final int NO_ORDER = 10201;

	private final Store store;

	HomeApi(Server server, Store store) {
		this.store = store;
		server.c("pushAdInfo/productList", this::productList);
		server.m("pushAdInfo/newAdList", this::newAdList);
		server.m("v3/market/getNearbyMarket", this::nearbyMarket);
		server.m("v170209/order/detail", this::order);
		server.m("v170209/order/conirmOrder", this::confirmOrder);
	}

	/** 市场的推荐商品：该市场各商铺的商品（dto.RecommendInfo 的字段），分页 */
	private Object productList(Map<String, String> p) {
		String marketId = Server.need(p, "marketId");
		List<JsonObject> goods = new ArrayList<>();
		for (JsonElement e : store.seed("products")) {
			JsonObject product = e.getAsJsonObject();
			JsonObject shop = store.find("shops", "businessId", product.get("businessId").getAsString());
			if (marketId.equals(shop.get("marketId").getAsString())) {
				JsonObject info = new JsonObject();
				for (String key : new String[] { "productId", "productName", "imageUrl", "unitName", "formattedPrice",
						"hasActivity", "platform", "startTime", "updateTime", "businessId" }) {
					info.add(key, product.get(key));
				}
				info.add("shopsName", shop.get("shopsName"));
				info.add("mobile", shop.get("mobile"));
				info.add("marketId", shop.get("marketId"));
				goods.add(info);
			}
		}
		return Server.page(goods, p);
	}

	/** 市场的广告：adSignHead "" 为首页轮播图，"-02" 为商铺页的公告 */
	private Object newAdList(Map<String, String> p) {
		String marketId = Server.need(p, "marketId");
		String signHead = p.getOrDefault("adSignHead", "");
		JsonArray ads = new JsonArray();
		for (JsonElement e : store.seed("banners")) {
			JsonObject ad = e.getAsJsonObject();
			if (marketId.equals(ad.get("marketId").getAsString()) && signHead.equals(ad.get("adSignHead").getAsString())) {
				ads.add(ad);
			}
		}
		return ads;
	}

	/** 离定位（cityLat/cityLng）最近的已开通市场；没有经纬度时按城市名，都没有时为第一个已开通的市场 */
	private Object nearbyMarket(Map<String, String> p) {
		String cityName = p.get("cityName");
		JsonObject nearest = null;
		double best = Double.MAX_VALUE;
		for (JsonElement e : store.seed("markets")) {
			JsonObject market = e.getAsJsonObject();
			if (!market.get("opened").getAsBoolean()) {
				continue;
			}
			double distance;
			if (p.containsKey("cityLat") && p.containsKey("cityLng")) {
				double lat = Double.parseDouble(p.get("cityLat"));
				double dLat = market.get("lat").getAsDouble() - lat;
				double dLng = (market.get("lng").getAsDouble() - Double.parseDouble(p.get("cityLng")))
						* Math.cos(Math.toRadians(lat));
				distance = dLat * dLat + dLng * dLng;
			} else {
				distance = market.get("cityName").getAsString().equals(cityName) ? 0 : 1;
			}
			if (distance < best) {
				best = distance;
				nearest = market;
			}
		}
		return nearest;
	}

	/** 买家 memberId 的订单 orderNo（dto.OrderDetailsInfo 的字段） */
	private JsonObject order(Map<String, String> p) {
		String memberId = Server.need(p, "memberId");
		String orderNo = Server.need(p, "orderNo");
		for (JsonObject order : store.orders) {
			if (orderNo.equals(order.get("orderNo").getAsString()) && memberId.equals(order.get("memberId").getAsString())) {
				return order;
			}
		}
		throw new ApiError(NO_ORDER, "订单不存在");
	}

	/** 买家确认卖家开的单：待确认 → 待付款；已确认过的答 -10003 */
	private Object confirmOrder(Map<String, String> p) {
		JsonObject order = order(p);
		if (!"0".equals(order.get("orderStatus").getAsString())) {
			throw new ApiError(ORDER_CONFIRMED, "此订单已确认");
		}
		order.addProperty("orderStatus", "1");
		order.addProperty("statusWord", "待付款");
		return "";
	}
}
