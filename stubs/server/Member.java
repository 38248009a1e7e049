/*
 * Part of the server stand-in (see Server.java): a member (会员) of the farm-market backend, as Store keeps it.
 */
package server;

public class Member {

	public final String memberId;
	/** 账号即手机号 */
	public final String account;
	/** 大写的 MD5(密码 + 盐)，照 app 发来的样子存；未设密码时为 null */
	public String password;
	public String realName = "";
	/** 用户类型代码（种子 userTypes 的 nsyUserTypeCode），未选为 "0" */
	public String nsyUserType = "0";
	/** 所属市场 id，没有为 null */
	public String marketId;
	/** 已用短信验证过、可以设密码（注册或找回密码的第二步） */
	boolean mayRenewPassword;

	Member(String memberId, String account) {
		this.memberId = memberId;
		this.account = account;
	}
}
