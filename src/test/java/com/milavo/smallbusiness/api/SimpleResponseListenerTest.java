/*
 * Checks that SimpleResponseListener routes each outcome of a request to its callbacks: data to
 * onSuccess, and both a server refusal and an HTTP failure to onError. Every callback appends to
 * one shared list, so each step waits for the list to grow by one and reads the newest entry.
 */
package com.milavo.smallbusiness.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.TestServer;
import com.milavo.smallbusiness.dto.LoginRes;
import com.milavo.smallbusiness.dto.UserType;
import com.milavo.smallbusiness.network.CustomGsonRequest;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.URIUtils;
import com.milavo.smallbusiness.util.VolleySingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimpleResponseListenerTest {

	private final List<Object> results = new ArrayList<>();

	private <T> SimpleResponseListener<T> listener() {
		return new SimpleResponseListener<T>() {
			@Override
			public void onSuccess(T data) {
				results.add(data);
			}

			@Override
			public void onError(ResultBean errorData) {
				// Errors become "statusCode msg" strings, so one list holds both kinds of result.
				results.add(errorData.getStatusCode() + " " + errorData.getMsg());
			}
		};
	}

	@Test
	public void successServerRefusalAndHttpErrorReachTheirCallbacks() {
		ApiUserImpl api = new ApiUserImpl();
		api.getNsyUserType(this.<List<UserType>>listener(), "t");
		TestServer.waitFor(() -> results.size() == 1);
		assertTrue(((List<?>) results.get(0)).size() > 0);

		api.userLogin("13800138000", "WRONG", "3", "", this.<LoginRes>listener(), "t");
		TestServer.waitFor(() -> results.size() == 2);
		// A wrong password is answered normally but with code 10005, which reaches onError.
		assertEquals("10005 密码错误", results.get(1));

		VolleySingleton.getInstance().addToRequestQueue(new CustomGsonRequest<Object>(URIUtils.getUrl("no/such/path"),
				new HashMap<String, String>(), this.<Object>listener()) {
			@Override
			protected TypeToken<ResultBean<Object>> getTypeToken() {
				return new TypeToken<ResultBean<Object>>() {};
			}
		});
		TestServer.waitFor(() -> results.size() == 3);
		// An unknown path fails at the HTTP level; its ResultBean carries Integer.MAX_VALUE as the
		// status and a message beginning with "404:".
		assertTrue(results.get(2).toString(), results.get(2).toString().startsWith(Integer.MAX_VALUE + " 404:"));
	}
}
