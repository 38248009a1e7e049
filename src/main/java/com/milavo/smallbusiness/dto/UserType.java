/*
 * Pairs a user-type code with a display name; toString returns only the name, so the code never
 * appears in text.
 */
package com.milavo.smallbusiness.dto;

/**
 * 用户类型
 */
public class UserType {
	private String nsyUserTypeCode;
	private String nsyUserTypeName;

	public String getNsyUserTypeCode() {
		return nsyUserTypeCode;
	}

	public String getNsyUserTypeName() {
		return nsyUserTypeName;
	}

	@Override
	public String toString() {
		return nsyUserTypeName;
	}
}
