/*
 * Part of the server stand-in (see Server.java): the wallet (我的钱包) — balance, trade password (set with an SMS
 * code, kept like MemberApi's in Store.smsCode), bank cards (the bank from the card number's prefix: the seed's
 * "bankBins"), withdrawals, pay records by day, and the subsidies and details of the member's orders in Store.orders.
 * Each member's wallet is a WalletApi.Wallet, taken with Store.wallet(memberId); a new one holds 0.
 */
package server;

import static server.Server.now;
import static server.Server.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class WalletApi {

	public static final int CARD_WRONG = 11601;
	public static final int NO_BANK = 11602;
	public static final int CARD_ADDED = 11603;
	public static final int NO_CARD = 11604;
	public static final int NO_PWD = 11605;
	public static final int PWD_WRONG = 11606;
	public static final int AMOUNT_WRONG = 11607;
	public static final int BALANCE_LOW = 11608;
	public static final int NO_ORDER = 11609;

	/** 已付款的订单状态：待发货、待收货、已完成 */
	private static final List<String> PAID = Arrays.asList("11", "12", "3");
	/** 交易流水每批的天数（count 为第几批） */
	private static final int DAYS_PER_COUNT = 10;

	/** 一个会员的钱包 */
	public static class Wallet {
		/** 可用余额 */
		public double balance;
		/** 交易密码：大写的 MD5(密码 + 盐)，照 app 发来的样子存；未设为 null */
		public String transPwd;
		/** 银行卡，每张是 dto.BankInfo 的字段（infoId、bankCardNo、depositBankName、cardType） */
		public final List<JsonObject> cards = new ArrayList<>();
		/** 提现申请，新的在前；每条是提现到的卡加 cashAmount、createTime */
		public final List<JsonObject> cashRequests = new ArrayList<>();
		/** 支付流水，按先后；每条是 dto.TranRecords.listTransPerDay 的字段 */
		public final List<JsonObject> payRecords = new ArrayList<>();

		/** 用余额付订单 order（Store.orders 的一条）amount 元：扣余额，记一条流水（payType 1 钱包余额） */
		public void pay(JsonObject order, double amount) {
			take(amount);
			String now = now();
			JsonObject record = new JsonObject();
			record.addProperty("payType", "1");
			record.addProperty("tradeAmount", String.format(Locale.US, "%.2f", amount));
			record.addProperty("orderNo", order.get("orderNo").getAsString());
			record.addProperty("statementId", UUID.randomUUID().toString().replace("-", "").substring(0, 20));
			record.addProperty("createTime", now);
			record.addProperty("updatetime", now);
			record.add("orderAmount", order.get("orderAmount"));
			record.addProperty("payAmount", amount);
			payRecords.add(record);
		}

		void take(double amount) {
			if (amount > balance) {
				throw new ApiError(BALANCE_LOW, "余额不足");
			}
			balance = Math.round((balance - amount) * 100) / 100.0;
		}
	}

	private final Store store;
	private final Random random = new Random();
	private int nextInfoId = 1;

	WalletApi(Server server, Store store) {
		this.store = store;
		server.c("v2/wallet/getWalletIndex", this::index);
		server.c("v2/accBankCard/getBankCards", p -> wallet(p).cards);
		server.c("v2/accBankCard/updateBankCard", this::deleteCard);
		server.c("v2/accBankCard/addBankCard", this::addCard);
		server.c("v2/accBankCard/getBankName", p -> bank(Server.need(p, "bankCardNo")));
		server.c("v2/member/getVerifyCode", this::getVerifyCode);
		server.c("v2/wallet/addAccInfo", this::setTransPwd);
		server.c("v2/wallet/updateTransPwd", this::setTransPwd);
		server.c("v2/paySerialNumber/getByMemberIdAndDay", this::payRecords);
		server.c("v2/cashRequest/getByMemberId", p -> Server.page(wallet(p).cashRequests, p));
		server.c("v2/cashRequest/withdraw", this::withdraw);
		server.c("v21/order/subList", p -> {
			wallet(p);
			return Server.page(subsidies(p.get("memberId"), p.get("subStatus")), p);
		});
		server.c("v21/order/detail", this::detail);
	}

	private Object index(Map<String, String> p) {
		Wallet wallet = wallet(p);
		Map<String, Object> index = new LinkedHashMap<>();
		index.put("balAvailable", wallet.balance);
		index.put("hasPwd", wallet.transPwd == null ? "0" : "1");
		index.put("hasBankCards", wallet.cards.isEmpty() ? "0" : "1");
		// 有补贴记录才显示“补贴”
		index.put("subShow", subsidies(p.get("memberId"), null).isEmpty() ? 0 : 1);
		return index;
	}

	/** 按卡号前缀（种子 bankBins）认出开户行和卡类型 */
	private JsonObject bank(String cardNo) {
		if (!cardNo.matches("\\d{16,20}")) {
			throw new ApiError(CARD_WRONG, "请输入正确的银行卡号");
		}
		for (JsonElement e : store.seed("bankBins")) {
			JsonObject bin = e.getAsJsonObject();
			if (cardNo.startsWith(bin.get("cardBin").getAsString())) {
				JsonObject bank = new JsonObject();
				bank.addProperty("bankCardNo", cardNo);
				bank.add("depositBankName", bin.get("depositBankName"));
				bank.add("cardType", bin.get("cardType"));
				return bank;
			}
		}
		throw new ApiError(NO_BANK, "未能识别该银行卡");
	}

	private Object addCard(Map<String, String> p) {
		Wallet wallet = wallet(p);
		JsonObject card = bank(Server.need(p, "bankCardNo"));
		for (JsonObject c : wallet.cards) {
			if (c.get("bankCardNo").equals(card.get("bankCardNo"))) {
				throw new ApiError(CARD_ADDED, "该银行卡已添加");
			}
		}
		card.addProperty("infoId", String.valueOf(nextInfoId++));
		wallet.cards.add(card);
		return card;
	}

	/** 删除一张卡，返回余下的卡 */
	private Object deleteCard(Map<String, String> p) {
		Wallet wallet = wallet(p);
		wallet.cards.remove(card(wallet, Server.need(p, "infoId")));
		return wallet.cards;
	}

	private static JsonObject card(Wallet wallet, String infoId) {
		for (JsonObject card : wallet.cards) {
			if (infoId.equals(card.get("infoId").getAsString())) {
				return card;
			}
		}
		throw new ApiError(NO_CARD, "银行卡不存在");
	}

	/** 设置或修改交易密码的短信验证码（type 1：发给已有的会员） */
	private Object getVerifyCode(Map<String, String> p) {
		String mobile = Server.need(p, "mobile");
		if (store.member(mobile) == null) {
			throw new ApiError(MemberApi.NOT_REGISTERED, "该手机号未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		store.putSmsCode(mobile, code);
		// No SMS goes out in this stub: the six-digit code is only printed to standard output,
		// while the real endpoint sends it as a text message to the member's phone.
		System.out.println("[server] 短信验证码 " + mobile + ": " + code);
		return null;
	}

	/** 设置（addAccInfo）或修改（updateTransPwd）交易密码：核对发到会员手机的验证码 */
	private Object setTransPwd(Map<String, String> p) {
		Wallet wallet = wallet(p);
		String transPwd = Server.need(p, "transPwd");
		if (!store.useSmsCode(store.memberById(p.get("memberId")).account, p.get("verifyCode"))) {
			throw new ApiError(MemberApi.CODE_WRONG, "验证码错误");
		}
		wallet.transPwd = transPwd;
		return null;
	}

	/** 提现到一张卡：核对交易密码，扣余额，记一条提现申请 */
	private Object withdraw(Map<String, String> p) {
		Wallet wallet = wallet(p);
		JsonObject card = card(wallet, Server.need(p, "infoId"));
		if (wallet.transPwd == null) {
			throw new ApiError(NO_PWD, "请先设置支付密码");
		}
		if (!wallet.transPwd.equals(p.get("transPwd"))) {
			throw new ApiError(PWD_WRONG, "支付密码错误");
		}
		double amount;
		try {
			amount = Double.parseDouble(Server.need(p, "cashAmount"));
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (!(amount > 0)) {
			throw new ApiError(AMOUNT_WRONG, "请输入提现金额");
		}
		wallet.take(amount);
		JsonObject request = card.deepCopy();
		request.addProperty("infoId", String.valueOf(nextInfoId++));
		request.addProperty("cashAmount", amount);
		request.addProperty("createTime", now());
		wallet.cashRequests.add(0, request);
		return null;
	}

	/** 支付流水按天分组，新的在前；count 为第几批（每批 DAYS_PER_COUNT 天） */
	private Object payRecords(Map<String, String> p) {
		Map<String, JsonArray> days = new LinkedHashMap<>();
		List<JsonObject> records = wallet(p).payRecords;
		for (int i = records.size() - 1; i >= 0; i--) {
			String date = records.get(i).get("createTime").getAsString().substring(0, 10);
			days.computeIfAbsent(date, k -> new JsonArray()).add(records.get(i));
		}
		List<JsonObject> groups = new ArrayList<>();
		for (Map.Entry<String, JsonArray> day : days.entrySet()) {
			JsonObject group = new JsonObject();
			group.addProperty("date", day.getKey());
			group.add("listTransPerDay", day.getValue());
			groups.add(group);
		}
		int count;
		try {
			count = Math.max(1, Integer.parseInt(p.get("count")));
		} catch (NumberFormatException e) {
			count = 1;
		}
		int from = Math.min(groups.size(), (count - 1) * DAYS_PER_COUNT);
		return groups.subList(from, Math.min(groups.size(), from + DAYS_PER_COUNT));
	}

	/** 已付款订单的补贴（新的在前）：补贴支付的（hasSubPay 1）为已补贴 "1"，其余未补贴 "0"；subStatus 为空时全部 */
	private List<JsonObject> subsidies(String memberId, String subStatus) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject order : store.ordersOf(memberId)) {
			if (!PAID.contains(text(order, "orderStatus"))) {
				continue;
			}
			String status = "1".equals(text(order, "hasSubPay")) ? "1" : "0";
			if (subStatus != null && !subStatus.isEmpty() && !subStatus.equals(status)) {
				continue;
			}
			JsonObject sub = new JsonObject();
			for (String key : new String[] { "orderNo", "businessId", "shopName", "orderAmount" }) {
				sub.add(key, order.get(key));
			}
			sub.addProperty("subStatus", status);
			sub.add("buyerSubAmount", "1".equals(status) ? order.get("discountAmount") : new JsonPrimitive(0));
			sub.addProperty("subReason", "1".equals(status) ? "" : "该订单未使用补贴支付");
			sub.addProperty("subDate", text(order, order.has("tradeTime") ? "tradeTime" : "createTime"));
			sub.add("productDetails", products(order));
			list.add(0, sub);
		}
		return list;
	}

	/** 订单详情：Store.orders 里该会员的订单，加上钱包的余额和是否设了交易密码 */
	private Object detail(Map<String, String> p) {
		Wallet wallet = wallet(p);
		String orderNo = Server.need(p, "orderNo");
		for (JsonObject order : store.ordersOf(p.get("memberId"))) {
			if (orderNo.equals(text(order, "orderNo"))) {
				JsonObject detail = order.deepCopy();
				detail.add("productDetails", products(order));
				detail.addProperty("balAvailable", wallet.balance);
				detail.addProperty("hasPwd", wallet.transPwd == null ? "0" : "1");
				return detail;
			}
		}
		throw new ApiError(NO_ORDER, "订单不存在");
	}

	/** 会员的钱包；memberId 不是会员则拒绝 */
	private Wallet wallet(Map<String, String> p) {
		String memberId = Server.need(p, "memberId");
		if (store.memberById(memberId) == null) {
			throw new ApiError(MemberApi.NO_MEMBER, "用户不存在");
		}
		return store.wallet(memberId);
	}

	private static JsonArray products(JsonObject order) {
		return order.has("productDetails") ? order.getAsJsonArray("productDetails").deepCopy() : new JsonArray();
	}
}
