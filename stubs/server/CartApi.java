/*
 * Part of the server stand-in (see Server.java): the cart (购物车) in Store.carts — adding goods, the cart grouped
 * by shop (bean.CardPageBean with its bean.CardShopItem), changing quantities and deleting items — and the per-shop
 * commission, prepayment and delivery modes of an order about to be placed (v1/ordrAct/batchQuery,
 * bean.ComminMoneyBean). The seed's shops may carry buyerCommsnRate (买家佣金占订单金额的比例) and prepayRate
 * (预付款占应付金额的比例); without them there is none.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CartApi {

	public static final int NO_PRODUCT = 10201;
	public static final int QUANTITY_WRONG = 10202;
	public static final int NO_ITEM = 10203;

	private final Store store;
	private int nextItemId = 1;

	CartApi(Server server, Store store) {
		this.store = store;
		server.m("v1/cart/add", this::add);
		server.m("v1/cart/query", this::query);
		server.m("v1/cart/modify", this::modify);
		server.m("v1/cart/delete", p -> {
			List<String> ids = Arrays.asList(Server.need(p, "shoppingItemIds").split(","));
			Store.of(store.carts, Server.need(p, "memberId")).removeIf(i -> ids.contains(i.get("shoppingItemId").getAsString()));
			return "";
		});
		server.m("v1/ordrAct/batchQuery", this::batchQuery);
	}

	/** productDetails：[{productId, quantity}]；已在购物车的商品加上数量，合计不得超过库存 */
	private Object add(Map<String, String> p) {
		List<JsonObject> cart = Store.of(store.carts, Server.need(p, "memberId"));
		for (JsonElement e : JsonParser.parseString(Server.need(p, "productDetails")).getAsJsonArray()) {
			String productId = e.getAsJsonObject().get("productId").getAsString();
			double quantity = e.getAsJsonObject().get("quantity").getAsDouble();
			JsonObject product = store.find("products", "productId", productId);
			if (product == null) {
				throw new ApiError(NO_PRODUCT, "商品不存在");
			}
			JsonObject item = null;
			for (JsonObject i : cart) {
				if (productId.equals(i.get("productId").getAsString())) {
					item = i;
				}
			}
			double total = quantity + (item == null ? 0 : item.get("quantity").getAsDouble());
			if (quantity <= 0 || total > product.get("stockCount").getAsDouble()) {
				throw new ApiError(QUANTITY_WRONG, "采购量超出库存");
			}
			if (item == null) {
				item = new JsonObject();
				item.addProperty("shoppingItemId", String.valueOf(nextItemId++));
				item.add("productId", product.get("productId"));
				item.add("businessId", product.get("businessId"));
				item.add("productName", product.get("productName"));
				item.add("imgUrl", product.get("imageUrl"));
				item.add("unitName", product.get("unitName"));
				item.add("platform", product.get("platform"));
				item.add("price", product.get("price"));
				item.addProperty("selected", "0");
				cart.add(item);
			}
			item.addProperty("quantity", total);
		}
		return "";
	}

	/**
	 * shoppingItemDetails：购物车条目（bean.CardShopItem）的 JSON 数组，按 shoppingItemId 改采购量；改过的须大于 0、不超过库存，
	 * 有一条不行就都不改
	 */
	private Object modify(Map<String, String> p) {
		List<JsonObject> cart = Store.of(store.carts, Server.need(p, "memberId"));
		Map<JsonObject, Double> quantities = new LinkedHashMap<>();
		for (JsonElement e : JsonParser.parseString(Server.need(p, "shoppingItemDetails")).getAsJsonArray()) {
			String id = e.getAsJsonObject().get("shoppingItemId").getAsString();
			JsonObject item = cart.stream().filter(i -> id.equals(i.get("shoppingItemId").getAsString())).findFirst()
					.orElseThrow(() -> new ApiError(NO_ITEM, "购物车中没有该商品"));
			double quantity = e.getAsJsonObject().get("quantity").getAsDouble();
			JsonObject product = store.find("products", "productId", item.get("productId").getAsString());
			if (quantity != item.get("quantity").getAsDouble()
					&& (quantity <= 0 || product == null || quantity > product.get("stockCount").getAsDouble())) {
				throw new ApiError(QUANTITY_WRONG, "采购量超出库存");
			}
			quantities.put(item, quantity);
		}
		quantities.forEach((item, quantity) -> item.addProperty("quantity", quantity));
		return "";
	}

	/**
	 * 购物车按商铺分组，分页按商铺；recordCount 为商品条数。现价、库存与状态（1 有效、0 卖完、-1 下架）按当前商品算
	 */
	private Object query(Map<String, String> p) {
		Map<String, JsonObject> shops = new LinkedHashMap<>();
		int count = 0;
		for (JsonObject item : Store.of(store.carts, Server.need(p, "memberId"))) {
			JsonObject product = store.find("products", "productId", item.get("productId").getAsString());
			double stock = product == null ? 0 : product.get("stockCount").getAsDouble();
			double newPrice = product == null ? 0 : product.get("price").getAsDouble();
			item.addProperty("status", product == null ? "-1" : stock > 0 ? "1" : "0");
			item.addProperty("stockCount", stock);
			item.addProperty("newPrice", newPrice);
			item.addProperty("amount", Math.round(newPrice * item.get("quantity").getAsDouble() * 100) / 100.0);
			String businessId = item.get("businessId").getAsString();
			JsonObject shop = shops.computeIfAbsent(businessId, id -> {
				JsonObject s = new JsonObject();
				s.addProperty("businessId", id);
				s.add("businessName", store.find("shops", "businessId", id).get("shopsName"));
				s.add("shoppingItems", new JsonArray());
				return s;
			});
			shop.getAsJsonArray("shoppingItems").add(item.deepCopy());
			count++;
		}
		Map<String, Object> page = Server.page(new ArrayList<>(shops.values()), p);
		page.put("recordCount", count);
		return page;
	}

	/**
	 * 参数为 bean.CommisonBean 的 JSON 数组（每商铺一条，productDetails 为 productId_quantity_price_amount#_#…）；
	 * 按 businessId 答佣金、预付款和配送方式（0 自提、2 商家配送，商品都是平台配送的再加 1 平台配送）
	 */
	private Object batchQuery(Map<String, String> p) {
		Map<String, Object> result = new LinkedHashMap<>();
		for (JsonElement e : JsonParser.parseString(Server.need(p, "param")).getAsJsonArray()) {
			JsonObject order = e.getAsJsonObject();
			String businessId = order.get("businessId").getAsString();
			JsonObject shop = store.find("shops", "businessId", businessId);
			if (shop == null) {
				throw new ApiError(BusinessApi.NO_SHOP, "商铺不存在");
			}
			double commission = rate(shop, "buyerCommsnRate") * order.get("orderAmount").getAsDouble();
			double prepay = rate(shop, "prepayRate") * order.get("payAmount").getAsDouble();
			boolean platform = true;
			for (String detail : order.get("productDetails").getAsString().split("#_#")) {
				JsonObject product = store.find("products", "productId", detail.split("_")[0]);
				platform &= product != null && "1".equals(product.get("platform").getAsString());
			}
			Map<String, Object> money = new LinkedHashMap<>();
			money.put("businessId", businessId);
			money.put("hasBuyerCommsn", commission > 0 ? "1" : "0");
			money.put("buyerMarketCommision", String.format(Locale.US, "%.2f", commission));
			money.put("hasPrepayAmt", prepay > 0 ? "1" : "0");
			money.put("prepayAmt", String.format(Locale.US, "%.2f", prepay));
			money.put("distributeMode", platform ? Arrays.asList("0", "1", "2") : Arrays.asList("0", "2"));
			result.put(businessId, money);
		}
		return result;
	}

	static double rate(JsonObject shop, String key) {
		return shop.has(key) ? shop.get(key).getAsDouble() : 0;
	}
}
