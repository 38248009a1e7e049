/*
 * Part of the server stand-in (see Server.java): the search (搜索) — suggestions while typing (facet words), goods by
 * name in a market or by categories, shops by name, and the markets where a keyword or categories have goods.
 * Goods come as dto.RecommendInfo (the seed product with its shop's shopsName, mobile and marketId); orderMap
 * ({'price':'asc'}, {'price':'desc'}, {'sales':'desc'}, "" = seed order) sorts them by the seed's price and sales
 * (a product without sales in the seed has sold none).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchApi {

	private final Store store;

	SearchApi(Server server, Store store) {
		this.store = store;
		server.m("v26/product/getFacetWord", this::getFacetWord);
		server.c("v2/product/searchByProductName", p -> Server.page(sorted(goods(p.get("marketId"), keyWord(p), null), p), p));
		server.m("v26/product/getProductByCateIds", p -> Server.page(sorted(goods(null, "", categories(Server.need(p, "cateIds"))), p), p));
		server.c("v2/business/searchByBusinessName", this::searchByBusinessName);
		server.m("v26/product/getFacetMarket", this::getFacetMarket);
	}

	private static String keyWord(Map<String, String> p) {
		String keyWord = p.get("keyWord");
		return keyWord == null ? "" : keyWord.trim();
	}

	/** 联想词：市场里名称含 facetWord 的商品名，至多 10 个 */
	private Object getFacetWord(Map<String, String> p) {
		String word = Server.need(p, "facetWord");
		Set<String> names = new LinkedHashSet<>();
		for (JsonObject goods : goods(p.get("marketId"), word, null)) {
			if (names.size() < 10) {
				names.add(goods.get("productName").getAsString());
			}
		}
		List<JsonObject> words = new ArrayList<>();
		for (String name : names) {
			JsonObject w = new JsonObject();
			w.addProperty("name", name);
			words.add(w);
		}
		return words;
	}

	/** 市场里（marketId 为空则所有市场）店名、主营或经营范围含关键字的商铺 */
	private Object searchByBusinessName(Map<String, String> p) {
		String keyWord = keyWord(p);
		String marketId = p.get("marketId");
		List<JsonObject> shops = new ArrayList<>();
		for (JsonElement e : store.seed("shops")) {
			JsonObject shop = e.getAsJsonObject();
			String text = shop.get("shopsName").getAsString() + shop.get("mainProduct").getAsString() + shop.get("businessScope");
			if (inMarket(shop, marketId) && text.contains(keyWord)) {
				shops.add(ShopListApi.merchant(store, shop, p.get("userId")));
			}
		}
		return Server.page(shops, p);
	}

	/** 有这些商品（关键字 keyWord 或分类 cateIds）的市场 */
	private Object getFacetMarket(Map<String, String> p) {
		String cateIds = p.get("cateIds");
		Set<String> marketIds = new LinkedHashSet<>();
		for (JsonObject goods : goods(null, keyWord(p), cateIds == null ? null : categories(cateIds))) {
			marketIds.add(goods.get("marketId").getAsString());
		}
		List<JsonObject> markets = new ArrayList<>();
		for (JsonElement e : store.seed("markets")) {
			JsonObject market = e.getAsJsonObject();
			if (marketIds.contains(market.get("id").getAsString())) {
				JsonObject m = new JsonObject();
				m.addProperty("id", market.get("id").getAsString());
				m.addProperty("marketName", market.get("marketName").getAsString());
				markets.add(m);
			}
		}
		return markets;
	}

	/** 商品（RecommendInfo）：市场 marketId（空 = 所有市场）里、名称含 word、分类在 categoryIds 里（null = 不限）的 */
	private List<JsonObject> goods(String marketId, String word, Set<String> categoryIds) {
		List<JsonObject> goods = new ArrayList<>();
		for (JsonElement e : store.seed("products")) {
			JsonObject product = e.getAsJsonObject();
			JsonObject shop = store.find("shops", "businessId", product.get("businessId").getAsString());
			if (inMarket(shop, marketId) && product.get("productName").getAsString().contains(word)
					&& (categoryIds == null || categoryIds.contains(product.get("categoryId").getAsString()))) {
				JsonObject info = product.deepCopy();
				info.addProperty("shopsName", shop.get("shopsName").getAsString());
				info.addProperty("mobile", shop.get("mobile").getAsString());
				info.addProperty("marketId", shop.get("marketId").getAsString());
				goods.add(info);
			}
		}
		return goods;
	}

	private static boolean inMarket(JsonObject shop, String marketId) {
		return marketId == null || marketId.isEmpty() || marketId.equals(shop.get("marketId").getAsString());
	}

	/** cateIds（逗号分隔，任一级）及其所有下级分类的 id */
	private Set<String> categories(String cateIds) {
		Set<String> ids = new LinkedHashSet<>();
		collect(store.seed("categories"), new LinkedHashSet<>(Arrays.asList(cateIds.split(","))), false, ids);
		return ids;
	}

	private static void collect(Iterable<JsonElement> categories, Set<String> wanted, boolean under, Set<String> ids) {
		for (JsonElement e : categories) {
			JsonObject category = e.getAsJsonObject();
			boolean in = under || wanted.contains(category.get("categoryId").getAsString());
			if (in) {
				ids.add(category.get("categoryId").getAsString());
			}
			collect(category.getAsJsonArray("subCategory"), wanted, in, ids);
		}
	}

	/** 按 orderMap 排序：{'price':'asc'|'desc'}、{'sales':'desc'}；空为种子顺序 */
	private List<JsonObject> sorted(List<JsonObject> goods, Map<String, String> p) {
		String orderMap = p.get("orderMap");
		if (orderMap == null || orderMap.trim().isEmpty()) {
			return goods;
		}
		for (Map.Entry<String, JsonElement> order : JsonParser.parseString(orderMap).getAsJsonObject().entrySet()) {
			Comparator<JsonObject> by;
			if ("price".equals(order.getKey())) {
				by = Comparator.comparingDouble(g -> g.get("price").getAsDouble());
			} else if ("sales".equals(order.getKey())) {
				by = Comparator.comparingInt(g -> g.has("sales") ? g.get("sales").getAsInt() : 0);
			} else {
				continue;
			}
			goods.sort("desc".equals(order.getValue().getAsString()) ? by.reversed() : by);
		}
		return goods;
	}
}
