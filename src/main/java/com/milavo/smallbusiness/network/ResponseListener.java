/*
 * Callback for a parsed ResultBean that also receives Volley errors as a Response.ErrorListener.
 */
package com.milavo.smallbusiness.network;

import com.android.volley.Response;

/**
 * 自定义会把解析好的Bean直接返回给调用者
 */
public interface ResponseListener<T> extends Response.ErrorListener {

	public void onResponse(ResultBean<T> response);

}
