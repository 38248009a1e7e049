/*
 * Part of the server stand-in (see Server.java): my orders (我的订单) in Store.orders — the lists by status
 * (v28/order/buylist and the older v21/order/buylist), an order's detail, cancelling an order still to pay, the
 * logistics of a platform-delivery order (nst2/order/logisticaldetail), signing the prepayment of platform orders for
 * the H5 cashier (nsyAlipay/signParam), and paying an order offline with a voucher: pictures uploaded as Base64
 * (v2/fileUpload/uploadImageByStr) or POS reference numbers (v2/order/confirmPay, v2/order/uploadVoucherAgain).
 * The cashier and the logistics platform are outside services: signing leaves the orders unpaid, and only their word
 * changes that — prepaid(store, orderNo) for the cashier, an order's "logistics" for the platform (tests give both).
 */
package server;

import static server.Server.now;
import static server.Server.number;
import static server.Server.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MyOrderApi {

	/** 不是待付预付款的订单（平台配送、待付款、有物流单号、有预付款） */
	public static final int NOT_PREPAY = 11401;
	public static final int AMOUNT_WRONG = 11402;
	public static final int NO_LOGISTICS = 11403;
	public static final int NO_VOUCHER = 11404;
	public static final int IMAGE_WRONG = 11405;

	private final Server server;
	private final Store store;
	/** 上传的图片，按 URL */
	private final Map<String, byte[]> images = new HashMap<>();

	MyOrderApi(Server server, Store store) {
		this.server = server;
		this.store = store;
		server.m("v28/order/buylist", this::list);
		server.c("v21/order/buylist", this::list);
		server.m("v29/order/detail", p -> order(p).deepCopy());
		server.m("v28/order/cancel", this::cancel);
		server.c("v21/order/cancel", this::cancel);
		server.m("nst2/order/logisticaldetail", this::logistics);
		server.m("nsyAlipay/signParam", this::sign);
		server.c("v2/fileUpload/uploadImageByStr", this::upload);
		server.c("v2/order/confirmPay", p -> voucher(p, false));
		server.c("v2/order/uploadVoucherAgain", p -> voucher(p, true));
	}

	/** 收银台通知预付款已到账：待付预付款的订单转为待发货 */
	public static void prepaid(Store store, String orderNo) {
		synchronized (store) {
			JsonObject order = store.orders.stream().filter(o -> orderNo.equals(text(o, "orderNo")) && prepay(o)).findFirst()
					.orElseThrow(() -> new IllegalStateException("不是待付预付款的订单：" + orderNo));
			order.addProperty("orderStatus", "11");
			order.addProperty("statusWord", "待发货");
			order.addProperty("prepayTime", now());
		}
	}

	/** 我的订单，新的在前；orderStatus 为空则全部 */
	private Object list(Map<String, String> p) {
		String status = p.get("orderStatus");
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject order : store.ordersOf(Server.need(p, "memberId"))) {
			if (status == null || status.isEmpty() || status.equals(text(order, "orderStatus"))) {
				list.add(0, order);
			}
		}
		return Server.page(list, p);
	}

	/** 取消待付款的订单：转为已关闭 */
	private Object cancel(Map<String, String> p) {
		JsonObject order = order(p);
		if (!"1".equals(text(order, "orderStatus"))) {
			throw new ApiError(OrderApi.NOT_TO_PAY, "订单不是待付款状态，不能取消");
		}
		order.addProperty("orderStatus", "8");
		order.addProperty("statusWord", "我已取消订单");
		order.addProperty("closeReason", "买家取消订单");
		order.addProperty("closeTime", now());
		if (!text(order, "nstOrderNo").isEmpty()) {
			order.addProperty("nstStatusWord", "已取消");
		}
		return "";
	}

	/**
	 * 平台配送订单的物流（dto.LogisticsDetailsInfo）：运单号、收货人（买家是货主）、收货地、重量取自订单；司机、车辆、验货
	 * 和运输进度 orderInfoTransList（先后为序）取自物流平台给订单的 logistics，还没有司机接单时进度只有当前一步
	 */
	private Object logistics(Map<String, String> p) {
		JsonObject order = order(p);
		if (text(order, "nstOrderNo").isEmpty()) {
			throw new ApiError(NO_LOGISTICS, "该订单没有物流信息");
		}
		JsonObject info = order.has("logistics") ? order.getAsJsonObject("logistics").deepCopy() : new JsonObject();
		JsonObject address = order.getAsJsonObject("deliveryAddress");
		info.add("orderNo", order.get("nstOrderNo"));
		info.add("shipperName", address.get("linkman"));
		info.add("shipperMobile", address.get("mobile"));
		info.add("e_detail", address.get("destnation"));
		info.add("e_detailed_address", address.get("detail"));
		info.add("totalWeight", order.get("weight"));
		if (!info.has("orderInfoTransList")) {
			JsonObject step = new JsonObject();
			step.add("createTime", order.get("createTime"));
			step.add("transStatusVar", order.get("nstStatusWord"));
			info.add("orderInfoTransList", new JsonArray());
			info.getAsJsonArray("orderInfoTransList").add(step);
		}
		return info;
	}

	/**
	 * 给 H5 收银台签名：orderInfos 为 bean.OrderParam 的 JSON 数组，每单须是付款人 payerUserId 待付预付款的订单，本次付款
	 * payAmt 即其预付款；答信封上的 success 与收银台的 url
	 */
	private Object sign(Map<String, String> p) {
		List<String> orderNos = new ArrayList<>();
		double total = 0;
		for (JsonElement e : JsonParser.parseString(Server.need(p, "orderInfos")).getAsJsonArray()) {
			JsonObject param = e.getAsJsonObject();
			JsonObject order = order(text(param, "payerUserId"), text(param, "orderNo"));
			if (!prepay(order)) {
				throw new ApiError(NOT_PREPAY, "订单" + text(order, "orderNo") + "不是待付预付款的订单");
			}
			if (number(text(param, "payAmt")) != number(text(order, "prepayAmt"))) {
				throw new ApiError(AMOUNT_WRONG, "订单" + text(order, "orderNo") + "的付款金额不符");
			}
			orderNos.add(text(order, "orderNo"));
			total += number(text(order, "prepayAmt"));
		}
		Server.Envelope answer = new Server.Envelope();
		answer.put("success", true);
		answer.put("url", server.host() + "nsyAlipay/cashier?orderNos=" + String.join(",", orderNos)
				+ "&payAmt=" + String.format(Locale.US, "%.2f", total));
		return answer;
	}

	/** imageStr：Base64 的 JPEG 图片；存下，答它的 URL */
	private Object upload(Map<String, String> p) {
		byte[] image;
		try {
			image = Base64.getMimeDecoder().decode(Server.need(p, "imageStr"));
		} catch (IllegalArgumentException e) {
			image = new byte[0];
		}
		if (image.length < 2 || image[0] != (byte) 0xFF || image[1] != (byte) 0xD8) {
			throw new ApiError(IMAGE_WRONG, "图片格式错误");
		}
		String url = server.host() + "upload/voucher" + (images.size() + 1) + ".jpg";
		images.put(url, image);
		return url;
	}

	/**
	 * 线下付款的凭证：图片 payImage（逗号分隔的 URL）或 POS 参考号 statementId。首次上传（confirmPay）即确认付款，待付款
	 * 转为待发货（待付预付款的订单只走收银台）；再次上传换掉已有的凭证
	 */
	private Object voucher(Map<String, String> p, boolean again) {
		JsonObject order = order(p);
		String image = p.getOrDefault("payImage", "");
		String statement = p.getOrDefault("statementId", "");
		if (image.isEmpty() && statement.isEmpty()) {
			throw new ApiError(Server.PARAM_MISSING, "请上传付款凭证");
		}
		if (again && !order.has("payImage")) {
			throw new ApiError(NO_VOUCHER, "该订单还没有上传凭证");
		}
		if (!again && (!"1".equals(text(order, "orderStatus")) || prepay(order))) {
			throw new ApiError(OrderApi.NOT_TO_PAY, "订单不是待付款状态");
		}
		order.addProperty("payImage", image);
		order.addProperty("statementId", statement);
		if (!again) {
			order.addProperty("orderStatus", "11");
			order.addProperty("statusWord", "待发货");
			order.addProperty("tradeTime", now());
		}
		return "";
	}

	/** 待付预付款：平台配送、待付款、有物流单号、有预付款 */
	private static boolean prepay(JsonObject order) {
		return "1".equals(text(order, "orderStatus")) && "1".equals(text(order, "distributeMode"))
				&& !text(order, "nstOrderNo").isEmpty() && number(text(order, "prepayAmt")) > 0;
	}

	private JsonObject order(Map<String, String> p) {
		return order(Server.need(p, "memberId"), Server.need(p, "orderNo"));
	}

	/** 会员 memberId 的订单 orderNo，没有则拒绝 */
	private JsonObject order(String memberId, String orderNo) {
		return store.ordersOf(memberId).stream().filter(o -> orderNo.equals(text(o, "orderNo"))).findFirst()
				.orElseThrow(() -> new ApiError(WalletApi.NO_ORDER, "订单不存在"));
	}
}
