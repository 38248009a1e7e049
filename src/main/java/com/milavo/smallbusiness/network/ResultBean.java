/*
 * Generic wrapper for API responses holding a status code, message, typed payload, success flag
 * and URL. Only code and message have setters, so callers can change those two after parsing.
 */
package com.milavo.smallbusiness.network;

/**
 * 接口返回的统一结构：statusCode 为 0 表示成功，object 为数据
 */
public class ResultBean<T> {

	private int statusCode;
	private String msg;
	private T object;
	private boolean success;
	private String url;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getObject() {
		return object;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getUrl() {
		return url;
	}

}
