/*
 * Login result: member id, the sid login token, account name, user type code and its display name,
 * all strings that can only be read.
 */
package com.milavo.smallbusiness.dto;

/**
 * 登录结果
 */
public class LoginRes {
	private String memberId;
	/** 登录令牌 */
	private String sid;
	/** 账号 */
	private String account;
	/** 用户类型 */
	private String nsyUserType;
	private String nsyUserTypeName;

	public String getMemberId() {
		return memberId;
	}

	public String getSid() {
		return sid;
	}

	public String getAccount() {
		return account;
	}

	public String getNsyUserType() {
		return nsyUserType;
	}

	public String getNsyUserTypeName() {
		return nsyUserTypeName;
	}
}
