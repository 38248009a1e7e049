/*
 * Carries a member's real name and the list of markets the member follows, both exposed read-only.
 */
package com.milavo.smallbusiness.dto;

import java.util.List;

/**
 * 会员信息
 */
public class UserInfo {
	private String realName;
	/** 关注的市场 */
	private List<Market> reMarketList;

	public String getRealName() {
		return realName;
	}

	public List<Market> getReMarketList() {
		return reMarketList;
	}
}
