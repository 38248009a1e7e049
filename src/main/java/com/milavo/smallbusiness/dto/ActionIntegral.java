/*
 * Holds one activity points value as a string, read through its only getter.
 */
package com.milavo.smallbusiness.dto;

/**
 * 活动积分
 */
public class ActionIntegral {
	private String doIntegral;

	public String getDoIntegral() {
		return doIntegral;
	}
}
