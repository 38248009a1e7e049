/*
 * Part of the server stand-in (see Server.java): the shop page (商铺) — a shop's details with the member's follow
 * mark, the "desk" details of a contact's shop, and the shop's goods (bean.Product), all from the seed.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShopApi {

	private final Store store;

	ShopApi(Server server, Store store) {
		this.store = store;
		server.m("v28/business/getShopDetail", this::getShopDetail);
		server.m("v28/desk/getCustDetail", this::getCustDetail);
		server.c("v21/product/getShopProductList", this::getShopProductList);
	}

	/** bean.ShopDetail；isFocus 为 memberId 是否关注了这个商铺 */
	private Object getShopDetail(Map<String, String> p) {
		JsonObject shop = shop(p);
		String memberId = p.get("memberId");
		JsonObject detail = new JsonObject();
		for (String key : new String[] {"businessId", "shopsName", "mobile", "mainProduct", "businessModelStr",
				"provinceName", "cityName", "countyName", "address", "shopsDesc"}) {
			detail.add(key, shop.get(key));
		}
		detail.add("marketName", store.find("markets", "id", shop.get("marketId").getAsString()).get("marketName"));
		detail.add("businessScope", shop.get("businessScope"));
		boolean focus = memberId != null && Store.followed(store.followedShops, memberId).contains(shop.get("businessId").getAsString());
		detail.addProperty("isFocus", focus ? "1" : "0");
		return detail;
	}

	/** dto.ContactProductShopInfo：经营模式为文字，地区为省市区连写，经营范围为分类名 */
	private Object getCustDetail(Map<String, String> p) {
		JsonObject shop = shop(p);
		JsonObject info = new JsonObject();
		for (String key : new String[] {"shopsName", "realName", "address", "mainProduct", "shopsDesc"}) {
			info.add(key, shop.get(key));
		}
		info.add("businessModel", shop.get("businessModelStr"));
		info.addProperty("area", shop.get("provinceName").getAsString() + shop.get("cityName").getAsString()
				+ shop.get("countyName").getAsString());
		JsonArray categories = new JsonArray();
		for (JsonElement scope : shop.getAsJsonArray("businessScope")) {
			JsonObject category = new JsonObject();
			category.add("cateName", scope);
			categories.add(category);
		}
		info.add("categoryList", categories);
		return info;
	}

	/** 商铺的商品（bean.Product），分页；productId 为进店时看的商品，排在最前 */
	private Object getShopProductList(Map<String, String> p) {
		String businessId = shop(p).get("businessId").getAsString();
		List<JsonObject> products = new ArrayList<>();
		for (JsonElement e : store.seed("products")) {
			JsonObject s = e.getAsJsonObject();
			if (businessId.equals(s.get("businessId").getAsString())) {
				JsonObject product = new JsonObject();
				for (String key : new String[] {"productId", "productName", "unitName", "formattedPrice", "formattedStock",
						"platform", "createTime", "price", "stockCount"}) {
					product.add(key, s.get(key));
				}
				product.add("urlOrg", s.get("imageUrl"));
				product.add("hasSub", s.get("hasActivity"));
				products.add(s.get("productId").getAsString().equals(p.get("productId")) ? 0 : products.size(), product);
			}
		}
		return Server.page(products, p);
	}

	private JsonObject shop(Map<String, String> p) {
		JsonObject shop = store.find("shops", "businessId", Server.need(p, "businessId"));
		if (shop == null) {
			throw new ApiError(BusinessApi.NO_SHOP, "商铺不存在");
		}
		return shop;
	}
}
