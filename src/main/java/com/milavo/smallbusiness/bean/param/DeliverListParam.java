/*
 * Holds paging fields for a delivery list request, with the member id read from SPreferenceUtils
 * when constructed.
 */
package com.milavo.smallbusiness.bean.param;

import com.milavo.smallbusiness.util.SPreferenceUtils;

/**
 * 发货列表
 */
public class DeliverListParam {
	/**
	 * 当前页
	 */
	public String pageNum = String.valueOf(1);
	/**
	 * 每页条数
	 */
	public String pageSize = "10";

	public String marketId;
	
	public String memberId = SPreferenceUtils.getInstance().getUserId("");
}
