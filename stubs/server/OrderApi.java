/*
 * Part of the server stand-in (see Server.java): placing orders (下单) in Store.orders — one order per shop from the
 * cart or a "buy now" (v33/order/batchAdd), platform delivery only to a receipt city the shop is in
 * (v1/ordrAct/querySameCity) — and confirming an agent order by its number with how it is paid (v2/order/confirm).
 * Amounts come from the seed's prices, the commission and prepayment from the shop's rates as in CartApi.batchQuery;
 * the ordered goods leave the buyer's cart.
 */
package server;

import static server.Server.now;
import static server.Server.number;
import static server.Server.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OrderApi {

	/** 未设交易密码（app 转去设置） */
	public static final int NO_PWD = -4;
	/** 商品已下架或库存不足（app 以警告框显示） */
	public static final int GOODS_CHANGED = -5;
	public static final int NO_ADDRESS = 11301;
	public static final int MODE_WRONG = 11302;
	public static final int AMOUNT_WRONG = 11303;
	public static final int NOT_TO_PAY = 11304;

	/** 配送方式：0 自提、1 平台配送、2 商家配送 */
	private static final List<String> MODES = Arrays.asList("0", "1", "2");
	/** v2/order/confirm 的 payType：1 POS 刷卡、2 现金、3 补贴全额抵扣 */
	private static final Map<String, String> PAY_TYPES = new LinkedHashMap<>();
	static {
		PAY_TYPES.put("1", "POS刷卡");
		PAY_TYPES.put("2", "现金支付");
		PAY_TYPES.put("3", "补贴支付");
	}

	private final Store store;
	private int nextOrderNo = 1;

	OrderApi(Server server, Store store) {
		this.store = store;
		// businessIdListStr（#_# 分隔）的各商铺是否在收货城市 receiptCityName："1" 同城，"0" 不同城
		server.m("v1/ordrAct/querySameCity", p -> {
			Map<String, String> sameCity = new LinkedHashMap<>();
			for (String businessId : Server.need(p, "businessIdListStr").split("#_#")) {
				sameCity.put(businessId, Server.need(p, "receiptCityName").equals(text(shop(businessId), "cityName")) ? "1" : "0");
			}
			return sameCity;
		});
		server.m("v33/order/batchAdd", this::batchAdd);
		server.c("v2/order/confirm", this::confirm);
	}

	/** 每个商铺（businessDetailsJsonList 的 bean.BusinessDetails）一个待付款订单，收货地址 jsonAddress；返回订单号，逗号分隔 */
	private Object batchAdd(Map<String, String> p) {
		String memberId = Server.need(p, "memberId");
		if (store.memberById(memberId) == null) {
			throw new ApiError(MemberApi.NO_MEMBER, "用户不存在");
		}
		if (p.get("jsonAddress") == null || p.get("jsonAddress").isEmpty()) {
			throw new ApiError(NO_ADDRESS, "请选择收货地址");
		}
		JsonObject address = JsonParser.parseString(p.get("jsonAddress")).getAsJsonObject();
		List<JsonObject> orders = new ArrayList<>();
		for (JsonElement e : JsonParser.parseString(Server.need(p, "businessDetailsJsonList")).getAsJsonArray()) {
			orders.add(order(memberId, e.getAsJsonObject(), address));
		}
		List<String> orderNos = new ArrayList<>();
		for (JsonObject order : orders) {
			store.orders.add(order);
			orderNos.add(text(order, "orderNo"));
			for (JsonElement item : order.getAsJsonArray("productDetails")) {
				String productId = text(item.getAsJsonObject(), "productId");
				Store.of(store.carts, memberId).removeIf(i -> productId.equals(text(i, "productId")));
			}
		}
		return String.join(",", orderNos);
	}

	/** 一个商铺的订单（dto.OrderDetailsInfo 的字段）：商品 productId_quantity#_#…；平台配送须同城、商品都可平台配送、填了重量 */
	private JsonObject order(String memberId, JsonObject details, JsonObject address) {
		String businessId = text(details, "businessId");
		JsonObject shop = shop(businessId);
		String orderNo = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%05d", nextOrderNo++);
		JsonArray products = new JsonArray();
		JsonArray names = new JsonArray();
		double orderAmount = 0;
		boolean platform = true;
		for (String detail : text(details, "productDetails").split("#_#")) {
			String[] idQuantity = detail.split("_");
			JsonObject product = store.find("products", "productId", idQuantity[0]);
			if (product == null || !businessId.equals(text(product, "businessId"))) {
				throw new ApiError(GOODS_CHANGED, "商品已下架，请重新下单");
			}
			double quantity = idQuantity.length < 2 ? 0 : Double.parseDouble(idQuantity[1]);
			if (quantity <= 0 || quantity > product.get("stockCount").getAsDouble()) {
				throw new ApiError(GOODS_CHANGED, text(product, "productName") + "库存不足");
			}
			double amount = round(product.get("price").getAsDouble() * quantity);
			JsonObject item = new JsonObject();
			item.addProperty("orderNo", orderNo);
			for (String key : new String[] { "productId", "productName", "imageUrl", "unitName", "formattedPrice", "price" }) {
				item.add(key, product.get(key));
			}
			item.add("tradingPrice", product.get("price"));
			item.addProperty("purQuantity", quantity);
			item.addProperty("needToPayAmount", amount);
			item.addProperty("hasBuySub", "0");
			item.addProperty("status", 0);
			item.addProperty("checkState", 0);
			products.add(item);
			names.add(product.get("productName"));
			orderAmount += amount;
			platform &= "1".equals(text(product, "platform"));
		}
		orderAmount = round(orderAmount);
		if (!(orderAmount > 0)) {
			throw new ApiError(AMOUNT_WRONG, "订单金额不能为0");
		}
		String mode = text(details, "distributeMode");
		if (!MODES.contains(mode)) {
			throw new ApiError(MODE_WRONG, "请选择配送方式");
		}
		boolean toPlatform = "1".equals(mode);
		if (toPlatform && !(platform && text(shop, "cityName").equals(text(address, "district2Name"))
				&& number(text(details, "weight")) > 0)) {
			throw new ApiError(MODE_WRONG, "该订单不能选择平台配送");
		}
		double commission = round(CartApi.rate(shop, "buyerCommsnRate") * orderAmount);
		double prepay = toPlatform ? round(CartApi.rate(shop, "prepayRate") * orderAmount) : 0;

		JsonObject order = new JsonObject();
		order.addProperty("orderNo", orderNo);
		order.addProperty("memberId", memberId);
		order.addProperty("businessId", businessId);
		order.add("shopName", shop.get("shopsName"));
		order.add("mobile", shop.get("mobile"));
		order.addProperty("createTime", now());
		order.addProperty("orderStatus", "1");
		order.addProperty("statusWord", "待付款");
		order.addProperty("distributeMode", mode);
		order.addProperty("activityType", "0");
		order.addProperty("orderAmount", orderAmount);
		order.addProperty("payAmount", orderAmount);
		order.addProperty("discountAmount", 0);
		order.addProperty("hasBuyerCommsn", commission > 0 ? "1" : "0");
		order.addProperty("buyerCommsn", String.format(Locale.US, "%.2f", commission));
		order.addProperty("prepayAmt", prepay > 0 ? String.format(Locale.US, "%.2f", prepay) : "");
		order.addProperty("restAmt", prepay > 0 ? round(orderAmount + commission - prepay) : 0);
		// 平台配送的订单交给物流平台，得到物流单号
		order.addProperty("nstOrderNo", toPlatform ? "NST" + orderNo : "");
		order.addProperty("nstStatusWord", toPlatform ? "待接单" : "");
		order.addProperty("weight", toPlatform ? text(details, "weight") : "");
		order.addProperty("hasSubPay", "0");
		order.addProperty("message", details.has("message") ? text(details, "message") : "");
		for (String key : new String[] { "arriveTime", "closeReason", "closKey", "closeTime", "prepayTime", "tradeTime",
				"tradeType", "payType", "paySerialNo", "activityIntegral", "refundment", "penalty" }) {
			order.addProperty(key, "");
		}
		JsonObject delivery = new JsonObject();
		delivery.addProperty("destnation", text(address, "district1Name") + text(address, "district2Name") + text(address, "district3Name"));
		for (String key : new String[] { "detail", "linkman", "mobile" }) {
			delivery.add(key, address.get(key));
		}
		order.add("deliveryAddress", delivery);
		order.add("productNameArr", names);
		order.add("productDetails", products);
		return order;
	}

	/**
	 * 买家确认代下的待付款订单：payType 1 POS 刷卡、2 现金，付订单金额减去补贴抵扣 discountAmount；抵扣从钱包余额出，
	 * 须核对交易密码；全额抵扣（3）即已付款，转为待发货。返回 bean.Order
	 */
	private Object confirm(Map<String, String> p) {
		String memberId = Server.need(p, "memberId");
		String orderNo = Server.need(p, "orderNo");
		JsonObject order = store.ordersOf(memberId).stream().filter(o -> orderNo.equals(text(o, "orderNo"))).findFirst()
				.orElseThrow(() -> new ApiError(WalletApi.NO_ORDER, "订单不存在"));
		if (!"1".equals(text(order, "orderStatus"))) {
			throw new ApiError(NOT_TO_PAY, "订单不是待付款状态");
		}
		String payType = Server.need(p, "payType");
		double total = order.get("orderAmount").getAsDouble();
		double discount = number(p.get("discountAmount"));
		if (!PAY_TYPES.containsKey(payType) || discount < 0 || discount > total || "3".equals(payType) != (discount == total)) {
			throw new ApiError(AMOUNT_WRONG, "金额计算异常");
		}
		if (discount > 0) {
			WalletApi.Wallet wallet = store.wallet(memberId);
			if (wallet.transPwd == null) {
				throw new ApiError(NO_PWD, "请先设置交易密码");
			}
			if (!wallet.transPwd.equals(p.get("tradePwd"))) {
				throw new ApiError(WalletApi.PWD_WRONG, "交易密码错误");
			}
			wallet.pay(order, discount);
			order.addProperty("hasSubPay", "1");
		}
		order.addProperty("discountAmount", discount);
		order.addProperty("payAmount", round(total - discount));
		order.addProperty("payType", PAY_TYPES.get(payType));
		if ("3".equals(payType)) {
			order.addProperty("orderStatus", "11");
			order.addProperty("statusWord", "待发货");
			order.addProperty("tradeTime", now());
		}
		JsonObject result = new JsonObject();
		result.addProperty("orderNo", orderNo);
		return result;
	}

	private JsonObject shop(String businessId) {
		JsonObject shop = store.find("shops", "businessId", businessId);
		if (shop == null) {
			throw new ApiError(BusinessApi.NO_SHOP, "商铺不存在");
		}
		return shop;
	}

	private static double round(double amount) {
		return Math.round(amount * 100) / 100.0;
	}
}
