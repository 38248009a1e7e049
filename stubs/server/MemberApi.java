/*
 * Part of the server stand-in (see Server.java): the member endpoints of sign-in — SMS codes,
 * registration, passwords, login, member info and user types — and the name (More tab). The SMS code is not sent
 * anywhere: the store keeps it (Store.smsCode) and the console shows it.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class MemberApi {

	public static final int MOBILE_WRONG = 10001;
	public static final int REGISTERED = 10002;
	public static final int NOT_REGISTERED = 10003;
	public static final int CODE_WRONG = 10004;
	public static final int PASSWORD_WRONG = 10005;
	public static final int NOT_VERIFIED = 10006;
	public static final int NO_MEMBER = 10007;
	public static final int NO_USER_TYPE = 10008;
	public static final int SESSION_WRONG = -10000; // 登录失效：app 据此退出登录

	private final Store store;
	private final Random random = new Random();

	MemberApi(Server server, Store store) {
		this.store = store;
		server.m("v31/member/getVerifyCode", this::getVerifyCode);
		server.m("v31/member/register", this::register);
		server.m("v31/member/forgetPwd", this::forgetPwd);
		server.m("v30/member/setPwd", this::setPwd);
		server.m("v31/member/login", this::login);
		server.m("v31/member/getInfo", this::getInfo);
		server.m("v31/member/update", this::update);
		server.m("v160526/nsyUser/getNsyUserTypeList", p -> store.seed("userTypes"));
		server.m("v160526/nsyUser/updateNsyUserType", this::updateNsyUserType);
	}

	/** type 0 注册，1 找回密码；encryptStr 的盐 app 各处不一，不核对 */
	private Object getVerifyCode(Map<String, String> p) {
		String mobile = Server.need(p, "mobile");
		if (!mobile.matches("1\\d{10}")) {
			throw new ApiError(MOBILE_WRONG, "手机号码格式错误");
		}
		boolean registered = registered(store.member(mobile));
		if ("0".equals(p.get("type")) && registered) {
			throw new ApiError(REGISTERED, "该手机号已注册");
		}
		if ("1".equals(p.get("type")) && !registered) {
			throw new ApiError(NOT_REGISTERED, "该手机号未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		store.putSmsCode(mobile, code);
		System.out.println("[server] 短信验证码 " + mobile + ": " + code);
		return null;
	}

	/** 注册第一步：核对验证码，建会员（密码和用户类型由 setPwd 设） */
	private Object register(Map<String, String> p) {
		String account = Server.need(p, "account");
		Member member = store.member(account);
		if (registered(member)) {
			throw new ApiError(REGISTERED, "该手机号已注册");
		}
		checkCode(account, p.get("verifyCode"));
		if (member == null) {
			member = store.addMember(account);
		}
		member.mayRenewPassword = true;
		return null;
	}

	private Object forgetPwd(Map<String, String> p) {
		String account = Server.need(p, "account");
		Member member = store.member(account);
		if (!registered(member)) {
			throw new ApiError(NOT_REGISTERED, "该手机号未注册");
		}
		checkCode(account, p.get("verifyCode"));
		member.mayRenewPassword = true;
		return null;
	}

	/** 注册（type 0，同时设用户类型）或找回密码（type 1）的第二步 */
	private Object setPwd(Map<String, String> p) {
		String account = Server.need(p, "account");
		String password = Server.need(p, "password");
		Member member = store.member(account);
		if (member == null) {
			throw new ApiError(NOT_REGISTERED, "该手机号未注册");
		}
		if (!member.mayRenewPassword) {
			throw new ApiError(NOT_VERIFIED, "请先验证手机号");
		}
		String userType = p.get("nsyUserType");
		if ("0".equals(p.get("type")) && userType != null && !userType.isEmpty()) {
			member.nsyUserType = checkUserType(userType);
		}
		member.password = password;
		member.mayRenewPassword = false;
		return null;
	}

	private Object login(Map<String, String> p) {
		String account = Server.need(p, "account");
		Member member = store.member(account);
		if (!registered(member)) {
			throw new ApiError(NOT_REGISTERED, "该账号未注册");
		}
		if (!member.password.equals(p.get("password"))) {
			throw new ApiError(PASSWORD_WRONG, "密码错误");
		}
		Map<String, Object> res = new LinkedHashMap<>();
		res.put("memberId", member.memberId);
		res.put("sid", store.openSession(member));
		res.put("account", member.account);
		res.put("nsyUserType", member.nsyUserType);
		res.put("nsyUserTypeName", userTypeName(member.nsyUserType));
		return res;
	}

	private Object getInfo(Map<String, String> p) {
		Member member = member(p);
		JsonArray markets = new JsonArray();
		if (member.marketId != null) {
			markets.add(store.find("markets", "id", member.marketId));
		}
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("memberId", member.memberId);
		info.put("account", member.account);
		info.put("mobile", member.account);
		info.put("realName", member.realName);
		info.put("nsyUserType", member.nsyUserType);
		info.put("nsyUserTypeName", userTypeName(member.nsyUserType));
		info.put("reMarketList", markets);
		return info;
	}

	/** 改姓名：sid 须是这个会员的会话 */
	private Object update(Map<String, String> p) {
		Member member = member(p);
		if (!member.memberId.equals(store.sessionMember(p.get("sid")))) {
			throw new ApiError(SESSION_WRONG, "登录已失效，请重新登录");
		}
		member.realName = Server.need(p, "realName");
		return null;
	}

	private Object updateNsyUserType(Map<String, String> p) {
		String userType = checkUserType(Server.need(p, "nsyUserType"));
		member(p).nsyUserType = userType;
		return null;
	}

	private Member member(Map<String, String> p) {
		Member member = store.memberById(Server.need(p, "memberId"));
		if (member == null) {
			throw new ApiError(NO_MEMBER, "用户不存在");
		}
		return member;
	}

	private static boolean registered(Member member) {
		return member != null && member.password != null;
	}

	private void checkCode(String mobile, String code) {
		if (!store.useSmsCode(mobile, code)) {
			throw new ApiError(CODE_WRONG, "验证码错误");
		}
	}

	private String checkUserType(String code) {
		if (store.find("userTypes", "nsyUserTypeCode", code) == null) {
			throw new ApiError(NO_USER_TYPE, "用户类型不存在");
		}
		return code;
	}

	private String userTypeName(String code) {
		JsonObject type = store.find("userTypes", "nsyUserTypeCode", code);
		return type == null ? "" : type.get("nsyUserTypeName").getAsString();
	}
}
