/*
 * Part of the server stand-in (see Server.java): its data, in memory for the server's life.
 * The catalogue (markets, categories, shops, products, banners, user types, areas, bank names…) is read from
 * stubs/server/seed.json at start and only read; members, sessions and SMS codes change with the calls.
 * Each area adds the state it keeps (addresses, carts, orders…) here, next to what it belongs to.
 * The server runs every call while holding this object's lock; the accessors take the same lock.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milavo.smallbusiness.security.MD5;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {

	/** LoginBaseActivity 给登录密码加的盐：种子里的密码是明文，按登录时发来的样子存 */
	private static final String LOGIN_SALT = "gudeng2015@*&^-";

	private final JsonObject seed;
	private final Map<String, Member> members = new LinkedHashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private int nextMemberId = 10001;

	// 几个业务区共用的数据；元素是 JSON 对象，字段名同 app 的 bean（别的业务区读它们，字段以 bean 为准）
	/** 收货地址，按 memberId；每条是 dto.AddressListDTO 的字段（prefer "1" 为默认地址） */
	public final Map<String, List<JsonObject>> addresses = new HashMap<>();
	/** 购物车条目，按 memberId；每条是 bean.CardShopItem 的字段，另有所属商铺 businessId */
	public final Map<String, List<JsonObject>> carts = new HashMap<>();
	/**
	 * 订单，按下单先后；每条是 dto.OrderDetailsInfo（含 OrderListInfo）的字段，另有买家 memberId；orderStatus：
	 * "1" 待付款、"11" 待发货、"12" 待收货、"3" 已完成、"8" 已关闭；productDetails 里是 dto.OrderItemProduct 的字段；
	 * 平台配送的另有 weight（吨），物流平台接单后有 logistics（dto.LogisticsDetailsInfo 的司机、车辆、运输进度等字段）；
	 * 线下付款的凭证在 payImage（图片 URL，逗号分隔）或 statementId（POS 参考号）
	 */
	public final List<JsonObject> orders = new ArrayList<>();
	/** 关注的商铺 businessId，按会员 id */
	public final Map<String, Set<String>> followedShops = new HashMap<>();
	/** 关注的分类 categoryId，按会员 id */
	public final Map<String, Set<String>> followedCategories = new HashMap<>();
	/** 拨打电话的统计记录（callstatiStics/addCallstatiStics 的参数） */
	public final List<Map<String, String>> calls = new ArrayList<>();
	/** 投诉建议（v2/complaint/addComplaint 的参数：member 即登录手机号、content、source） */
	public final List<Map<String, String>> complaints = new ArrayList<>();
	/** 分享记录（appShare/add 的参数：memberId、shareClient、shareUrl…） */
	public final List<Map<String, String>> shares = new ArrayList<>();
	/** 钱包（余额、交易密码、银行卡、提现、支付流水），按会员 id；WalletApi 管，用 wallet(memberId) 取 */
	private final Map<String, WalletApi.Wallet> wallets = new HashMap<>();
	/**
	 * 发货单，按发布先后；每条是 v30/deliver/add（同城）或 v29/deliver/add（干线）的参数，另有 memberAddressId；
	 * 所含的货在 selectedList："订单号_商品id-商品id,订单号_商品id"
	 */
	public final List<Map<String, String>> shipments = new ArrayList<>();

	Store(Path seedFile) throws IOException {
		seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement e : seed("members")) {
			JsonObject m = e.getAsJsonObject();
			Member member = new Member(m.get("memberId").getAsString(), m.get("account").getAsString());
			member.password = MD5.getMD5(m.get("password").getAsString() + LOGIN_SALT).toUpperCase(Locale.US);
			member.realName = m.get("realName").getAsString();
			member.nsyUserType = m.get("nsyUserType").getAsString();
			member.marketId = m.get("marketId").getAsString();
			members.put(member.account, member);
		}
	}

	/** 种子里的一张表，如 seed("markets")；只读，要加按人而异的字段先 deepCopy() */
	public JsonArray seed(String key) {
		return seed.getAsJsonArray(key);
	}

	/** 种子表 key 里 field 等于 value 的那一条，没有则 null */
	public JsonObject find(String key, String field, String value) {
		for (JsonElement e : seed(key)) {
			JsonElement v = e.getAsJsonObject().get(field);
			if (v != null && v.getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** 一个会员的一组数据（没有就建一个空的） */
	public static <T> List<T> of(Map<String, List<T>> byMember, String memberId) {
		return byMember.computeIfAbsent(memberId, k -> new ArrayList<>());
	}

	/** 一个会员关注的一组 id（没有就建一个空的） */
	public static Set<String> followed(Map<String, Set<String>> byMember, String memberId) {
		return byMember.computeIfAbsent(memberId, k -> new LinkedHashSet<>());
	}

	/** 会员的钱包（没有就开一个，余额为 0） */
	public synchronized WalletApi.Wallet wallet(String memberId) {
		return wallets.computeIfAbsent(memberId, k -> new WalletApi.Wallet());
	}

	/** 买家 memberId 的订单 */
	public synchronized List<JsonObject> ordersOf(String memberId) {
		List<JsonObject> mine = new ArrayList<>();
		for (JsonObject o : orders) {
			if (memberId != null && memberId.equals(o.get("memberId").getAsString())) {
				mine.add(o);
			}
		}
		return mine;
	}

	/** 按账号（手机号）找会员，没有则 null */
	public synchronized Member member(String account) {
		return members.get(account);
	}

	/** 按会员 id 找会员，没有则 null */
	public synchronized Member memberById(String memberId) {
		for (Member m : members.values()) {
			if (m.memberId.equals(memberId)) {
				return m;
			}
		}
		return null;
	}

	public synchronized Member addMember(String account) {
		Member member = new Member(String.valueOf(nextMemberId++), account);
		members.put(account, member);
		return member;
	}

	/** 开一个会话，返回 sid */
	public synchronized String openSession(Member member) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, member.memberId);
		return sid;
	}

	/** sid 对应的会员 id，没有则 null */
	public synchronized String sessionMember(String sid) {
		return sessions.get(sid);
	}

	/** 最近发给这个手机号、尚未用掉的短信验证码，没有则 null */
	public synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	synchronized void putSmsCode(String mobile, String code) {
		smsCodes.put(mobile, code);
	}

	/** 核对并用掉验证码 */
	synchronized boolean useSmsCode(String mobile, String code) {
		if (code != null && code.equals(smsCodes.get(mobile))) {
			smsCodes.remove(mobile);
			return true;
		}
		return false;
	}
}
