/*
 * Part of the server stand-in (see Server.java): the wholesalers (农批商) of a market by first-level category, and the
 * shops a member follows (isFocus "1"), as bean.Merchant pages; each shop's isFocus comes from Store.followedShops.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShopListApi {

	private final Store store;

	ShopListApi(Server server, Store store) {
		this.store = store;
		server.m("v28/business/getShopList", this::getShopList);
	}

	/** isFocus "1"：userId 关注的商铺（按关注先后）；否则 marketId、categoryId（一级分类）下的商铺 */
	private Object getShopList(Map<String, String> p) {
		String userId = p.get("userId");
		List<JsonObject> shops = new ArrayList<>();
		if ("1".equals(p.get("isFocus"))) {
			if (userId == null || store.memberById(userId) == null) {
				throw new ApiError(BusinessApi.NOT_LOGGED_IN, "请先登录");
			}
			for (String businessId : Store.followed(store.followedShops, userId)) {
				shops.add(merchant(store, store.find("shops", "businessId", businessId), userId));
			}
		} else {
			for (JsonElement e : store.seed("shops")) {
				JsonObject shop = e.getAsJsonObject();
				if (matches(shop, "marketId", p.get("marketId")) && matches(shop, "categoryId", p.get("categoryId"))) {
					shops.add(merchant(store, shop, userId));
				}
			}
		}
		return Server.page(shops, p);
	}

	private static boolean matches(JsonObject shop, String field, String value) {
		return value == null || value.isEmpty() || value.equals(shop.get(field).getAsString());
	}

	/** 种子里的商铺作为 bean.Merchant：商品数取自种子，isFocus 为 userId 是否关注（未登录为 0） */
	static JsonObject merchant(Store store, JsonObject shop, String userId) {
		String businessId = shop.get("businessId").getAsString();
		int products = 0;
		for (JsonElement e : store.seed("products")) {
			if (businessId.equals(e.getAsJsonObject().get("businessId").getAsString())) {
				products++;
			}
		}
		Set<String> followed = userId == null ? null : Store.followed(store.followedShops, userId);
		JsonObject merchant = new JsonObject();
		merchant.addProperty("businessId", businessId);
		merchant.addProperty("shopsName", shop.get("shopsName").getAsString());
		merchant.addProperty("marketId", shop.get("marketId").getAsString());
		merchant.addProperty("mobile", shop.get("mobile").getAsString());
		merchant.addProperty("mainProduct", shop.get("mainProduct").getAsString());
		merchant.addProperty("productCount", products);
		merchant.addProperty("isFocus", followed != null && followed.contains(businessId) ? 1 : 0);
		return merchant;
	}
}
