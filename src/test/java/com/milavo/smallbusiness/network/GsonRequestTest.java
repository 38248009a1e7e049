/*
 * Robolectric tests of how the two request types turn a raw body into a ResultBean and build their
 * parameters. answer wraps a body in a 200 NetworkResponse, and each request is an anonymous
 * subclass that supplies the TypeToken for its result type. Only parseNetworkResponse and
 * getParams are called, so no request is sent and the listener never fires. CustomGsonRequest
 * reads plain JSON; MapGsonRequest encodes its parameters and decodes its answer with GdDes3.
 */
package com.milavo.smallbusiness.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.security.GdDes3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {

	/**
	 * Never contacted; it only satisfies the constructors.
	 */
	private static final String URL = "http://127.0.0.1/x";

	/**
	 * A no-op listener, since no response is ever delivered.
	 */
	private final ResponseListener<Object> ignored = new ResponseListener<Object>() {
		@Override
		public void onResponse(ResultBean<Object> response) {
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};

	private static NetworkResponse answer(String body) {
		// The UTF-8 content type lets the Chinese text in the bodies decode correctly; the final
		// false is the not-modified flag.
		return new NetworkResponse(200, body.getBytes(StandardCharsets.UTF_8),
				Collections.singletonMap("Content-Type", "application/json;charset=UTF-8"), false);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Test
	public void customAndMapRequestsParseTheEnvelopeAndMapRequestsEncryptTheirParams() throws Exception {
		// CustomGsonRequest: plain JSON with a page of records
		CustomGsonRequest<Pagination<String>> custom = new CustomGsonRequest<Pagination<String>>(URL, null,
				(ResponseListener) ignored) {
			@Override
			protected TypeToken<ResultBean<Pagination<String>>> getTypeToken() {
				return new TypeToken<ResultBean<Pagination<String>>>() {
				};
			}
		};
		// A generic Pagination inside the envelope, read through the TypeToken so its record list
		// comes back as strings.
		ResultBean<Pagination<String>> page = custom.parseNetworkResponse(answer("{\"statusCode\":0,\"msg\":\"成功\","
				+ "\"object\":{\"recordList\":[\"白菜\",\"萝卜\"],\"hasNextPage\":true,\"currentPage\":1,\"recordCount\":12}}")).result;
		assertEquals(0, page.getStatusCode());
		assertEquals("成功", page.getMsg());
		assertEquals("萝卜", page.getObject().getRecordList().get(1));
		assertTrue(page.getObject().isHasNextPage());
		assertEquals(1, page.getObject().getCurrentPage());
		assertEquals(12, page.getObject().getRecordCount());
		// A non-JSON body yields a failed Response rather than a thrown exception.
		assertFalse(custom.parseNetworkResponse(answer("<html>")).isSuccess());

		// MapGsonRequest: the params go out as one 3DES "param" (null values dropped), the answer comes back 3DES
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberId", "7");
		params.put("orderNo", null);
		MapGsonRequest<String> map = new MapGsonRequest<String>(URL, params, (ResponseListener) ignored) {
			@Override
			protected TypeToken<ResultBean<String>> getTypeToken() {
				return new TypeToken<ResultBean<String>>() {
				};
			}
		};
		// The decoded param holds memberId only, since the null orderNo was dropped.
		assertEquals("{\"memberId\":\"7\"}", GdDes3.decode(map.getParams().get("param")));
		// An error envelope still parses into a result; the failure lives in statusCode -1 and its
		// message.
		ResultBean<String> error = map.parseNetworkResponse(answer(GdDes3.encode("{\"statusCode\":-1,\"msg\":\"余额不足\"}"))).result;
		assertEquals(-1, error.getStatusCode());
		assertEquals("余额不足", error.getMsg());
		// A success answer can carry a url field alongside statusCode and success.
		ResultBean<String> pay = map.parseNetworkResponse(
				answer(GdDes3.encode("{\"statusCode\":0,\"success\":true,\"url\":\"http://127.0.0.1/pay\"}"))).result;
		assertTrue(pay.isSuccess());
		assertEquals("http://127.0.0.1/pay", pay.getUrl());
	}
}
