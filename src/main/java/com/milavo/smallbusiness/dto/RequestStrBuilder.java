/*
 * Keeps one eagerly created static instance that getInstance returns; getLoginStr returns null.
 */
package com.milavo.smallbusiness.dto;

public class RequestStrBuilder {

	private static final RequestStrBuilder Instance = new RequestStrBuilder();
	
	public RequestStrBuilder getInstance()
	{
		return Instance;
	}

	public String getLoginStr() {
		return null;
	}
}
