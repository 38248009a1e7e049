/*
 * Holds one step of a shipment's progress: a creation time and a transport-status text, both
 * read-only.
 */
package com.milavo.smallbusiness.dto;

import java.io.Serializable;

/**
 * 物流进度
 */
public class LogisticalSchedule implements Serializable {
	private String createTime;
	/** 运输状态 */
	private String transStatusVar;

	public String getCreateTime() {
		return createTime;
	}

	public String getTransStatusVar() {
		return transStatusVar;
	}
}
