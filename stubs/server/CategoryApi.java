/*
 * Part of the server stand-in (see Server.java): the category tree of the seed (三级分类), the member's followed
 * categories (Store.followedCategories: any category of the tree, one at a time or in batches) with the goods of a
 * followed category in a market, and the goods I follow (关注的商品): the goods of the shops I follow
 * (Store.followedShops), as nothing in the app follows a single good.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CategoryApi {

	public static final int NO_CATEGORY = 10201;

	private final Store store;

	CategoryApi(Server server, Store store) {
		this.store = store;
		server.c("focusCategory/getTotalCateList", p -> {
			String userId = p.get("userId");
			return marked(store.seed("categories").deepCopy(),
					userId == null ? null : Store.followed(store.followedCategories, userId));
		});
		server.c("focusCategory/getFocusCategory", this::getFocusCategory);
		server.c("focusCategory/addFocus", p -> follow(p, Server.need(p, "productCategoryId"), true));
		server.c("focusCategory/cancelFocus", p -> follow(p, Server.need(p, "productCategoryId"), false));
		server.c("focusCategory/batchAddFocus", p -> follow(p, Server.need(p, "categoryIds"), true));
		server.c("focusCategory/batchCancelFocus", p -> follow(p, Server.need(p, "categoryIds"), false));
		server.c("userCollectProduct/getList", this::categoryGoods);
		server.m("v30/UserConcern/productsConcerned", this::goodsConcerned);
	}

	private static JsonArray marked(JsonArray categories, Set<String> followed) {
		for (JsonElement e : categories) {
			JsonObject category = e.getAsJsonObject();
			boolean focused = followed != null && followed.contains(category.get("categoryId").getAsString());
			category.addProperty("hasFocused", focused ? 1 : 0);
			marked(category.getAsJsonArray("subCategory"), followed);
		}
		return categories;
	}

	/** 关注的分类（按分类树的顺序），放在外层列表的第 0 个 */
	private Object getFocusCategory(Map<String, String> p) {
		Set<String> followed = Store.followed(store.followedCategories, member(p));
		List<Map<String, String>> focused = new ArrayList<>();
		for (JsonObject category : tree(store.seed("categories"), new ArrayList<>())) {
			String id = category.get("categoryId").getAsString();
			if (followed.contains(id)) {
				Map<String, String> item = new LinkedHashMap<>();
				item.put("productCategoryId", id);
				item.put("cateName", category.get("cateName").getAsString());
				item.put("marketId", p.get("marketId"));
				focused.add(item);
			}
		}
		return Collections.singletonList(focused);
	}

	/** ids 为一个或逗号分隔的多个分类 id；有一个不在分类树里就全部不做 */
	private Object follow(Map<String, String> p, String ids, boolean follow) {
		Set<String> followed = Store.followed(store.followedCategories, member(p));
		List<String> list = Arrays.asList(ids.split(","));
		for (String id : list) {
			if (category(id) == null) {
				throw new ApiError(NO_CATEGORY, "分类不存在");
			}
		}
		if (follow) {
			followed.addAll(list);
		} else {
			followed.removeAll(list);
		}
		return null;
	}

	/** 市场 marketId 里分类 cateId（含其下各级）的商品 */
	private Object categoryGoods(Map<String, String> p) {
		JsonObject category = category(Server.need(p, "cateId"));
		if (category == null) {
			throw new ApiError(NO_CATEGORY, "分类不存在");
		}
		List<String> ids = new ArrayList<>();
		for (JsonObject c : tree(Collections.singletonList(category), new ArrayList<>())) {
			ids.add(c.get("categoryId").getAsString());
		}
		String marketId = Server.need(p, "marketId");
		List<JsonObject> goods = new ArrayList<>();
		for (JsonElement e : store.seed("products")) {
			JsonObject good = goods(e.getAsJsonObject());
			if (ids.contains(good.get("categoryId").getAsString()) && marketId.equals(good.get("marketId").getAsString())) {
				goods.add(good);
			}
		}
		return Server.page(goods, p);
	}

	/** 关注的商铺的商品，新近更新的在前 */
	private Object goodsConcerned(Map<String, String> p) {
		Set<String> shops = Store.followed(store.followedShops, member(p, "userid"));
		List<JsonObject> goods = new ArrayList<>();
		for (JsonElement e : store.seed("products")) {
			if (shops.contains(e.getAsJsonObject().get("businessId").getAsString())) {
				goods.add(goods(e.getAsJsonObject()));
			}
		}
		goods.sort(Comparator.comparing((JsonObject g) -> g.get("updateTime").getAsString()).reversed());
		return Server.page(goods, p);
	}

	/** 商品连同其商铺的店名、电话和市场 */
	private JsonObject goods(JsonObject product) {
		JsonObject good = product.deepCopy();
		JsonObject shop = store.find("shops", "businessId", product.get("businessId").getAsString());
		good.add("shopsName", shop.get("shopsName"));
		good.add("mobile", shop.get("mobile"));
		good.add("marketId", shop.get("marketId"));
		return good;
	}

	private String member(Map<String, String> p) {
		return member(p, "userId");
	}

	private String member(Map<String, String> p, String key) {
		String userId = p.get(key);
		if (userId == null || store.memberById(userId) == null) {
			throw new ApiError(BusinessApi.NOT_LOGGED_IN, "请先登录");
		}
		return userId;
	}

	private JsonObject category(String id) {
		for (JsonObject c : tree(store.seed("categories"), new ArrayList<>())) {
			if (c.get("categoryId").getAsString().equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** 分类树各级的分类，先序 */
	private static List<JsonObject> tree(Iterable<? extends JsonElement> categories, List<JsonObject> all) {
		for (JsonElement e : categories) {
			all.add(e.getAsJsonObject());
			tree(e.getAsJsonObject().getAsJsonArray("subCategory"), all);
		}
		return all;
	}
}
