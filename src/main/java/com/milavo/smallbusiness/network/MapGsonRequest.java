/*
 * Works like a plain Gson POST request, except that both directions pass through GdDes3. Outgoing
 * parameters are encoded into one form field named param, and the reply body is decoded before
 * Gson parses it into a ResultBean of the subclass's type. One constructor takes a ready string;
 * the other takes a map that is first serialised to JSON. When there is nothing to send, the param
 * field stays null and getParams returns null. Either way, the request times out after 10 seconds
 * and is not retried.
 */
package com.milavo.smallbusiness.network;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.security.GdDes3;
import com.milavo.smallbusiness.util.GsonUtil;
import com.milavo.smallbusiness.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class MapGsonRequest<T> extends Request<ResultBean<T>> {

	private static final String TAG = MapGsonRequest.class.getSimpleName();

	private final ResponseListener<T> mListener;
	private final String mUrl;

	private Map<String, String> param = null;

	public MapGsonRequest(String url, String param, ResponseListener<T> listener) {
		super(Method.POST, url, listener);
		mUrl = url;
		mListener = listener;
		LogUtil.d(TAG, url + "\t" + (param == null ? "" : param.toString()));
		// TextUtils.isEmpty treats null and an empty string alike, so either one sends no body
		// fields.
		if (!TextUtils.isEmpty(param)) {
			String gd3Param = GdDes3.encode(param);
			this.param = new HashMap<String, String>();
			this.param.put("param", gd3Param);
		}
		LogUtil.d(TAG, url + "\t" + (this.param == null ? "" : this.param.toString()));
		
		setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f)); // 连接超时，不重试
	}

	public MapGsonRequest(String url, Map<String, String> param, ResponseListener<T> listener) {
		super(Method.POST, url, listener);
		mUrl = url;
		mListener = listener;
		// Null values are dropped before serialising, so they never reach the JSON, and the
		// caller's map is changed in place.
		filterNullValue(param);
		LogUtil.d(TAG, url + "\t" + (param == null ? "" : param.toString()));
		// A map that is empty after filtering, such as one that held only null values, leaves
		// this.param null.
		if (param != null && !param.isEmpty()) {
			String paramToJson = GsonUtil.convertToString(param);
			String gd3Param = GdDes3.encode(paramToJson);
			this.param = new HashMap<String, String>();
			this.param.put("param", gd3Param);
		}
		LogUtil.d(TAG, url + "\t" + (this.param == null ? "" : this.param.toString()));
		setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
	}

	private void filterNullValue(Map<String, String> param) {
		if (param != null) {
			Set<Map.Entry<String, String>> entrySet = param.entrySet();
			for (Iterator<Map.Entry<String, String>> iterator = entrySet.iterator(); iterator.hasNext();) {
				Map.Entry<String, String> entry = iterator.next();
				if (entry.getValue() == null) {
					iterator.remove();
				}
			}
		}
	}

	@Override
	protected void deliverResponse(ResultBean<T> response) {
		mListener.onResponse(response);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<ResultBean<T>> parseNetworkResponse(NetworkResponse response) {
		try {
			String gd3Data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// Decoding must come before parsing, since Gson receives only the decoded text.
			String json = GdDes3.decode(gd3Data);
			LogUtil.d(TAG, mUrl + "\t" + json);
			ResultBean<T> result = (ResultBean<T>) GsonUtil.convertToBean(json, getTypeToken().getType());
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return param;
	}

	protected abstract TypeToken<ResultBean<T>> getTypeToken();

}
