/*
 * Sends a form-encoded POST through Volley and turns the plain JSON reply into a ResultBean of the
 * subclass's type. The constructor strips null-valued entries from the caller's map, stores that
 * map for getParams, and sets a 10-second timeout with no retries. On the network thread,
 * parseNetworkResponse decodes the body and hands it to GsonUtil with the type from getTypeToken.
 * Volley then calls deliverResponse, which passes the bean to the listener.
 */
package com.milavo.smallbusiness.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.util.GsonUtil;
import com.milavo.smallbusiness.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class CustomGsonRequest<T> extends Request<ResultBean<T>> {
	
	private static final String TAG = CustomGsonRequest.class.getSimpleName();
	
	private final ResponseListener<T> mListener;
	private final Map<String, String> param;
	private final String mUrl;

	public CustomGsonRequest(String url, Map<String, String> param, ResponseListener<T> listener) {
		// The listener also serves as Volley's error listener, so failures such as ParseError
		// reach its onErrorResponse.
		super(Method.POST, url, listener);
		mUrl = url;
		mListener = listener;
		// Entries are removed in place from the caller's map, so that map must allow removal
		// through its iterator.
		filterNullValue(param);
		this.param = param;
		// With zero retries, the backoff multiplier never takes effect.
		setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 2500.0f)); // 连接超时，不重试
		LogUtil.d(TAG, url + "\t" + (param == null ? "" : param.toString()));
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
			// When Content-Type carries no charset, Volley's parseCharset falls back to
			// ISO-8859-1.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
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
