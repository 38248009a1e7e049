/*
 * Carries the unread message count, read-only through its getter.
 */
package com.milavo.smallbusiness.dto;

/**
 * 消息
 */
public class MessageInfo {
	/** 未读消息数 */
	private int msgCount;

	public int getMsgCount() {
		return msgCount;
	}
}
