/*
 * Cancels every request in the shared Volley queue that carries the given tag.
 */
package com.milavo.smallbusiness.api;

import com.milavo.smallbusiness.util.VolleySingleton;

public class ApiBaseImpl implements ApiBase{

	@Override
	public void cancelRequest(Object tag) {
		VolleySingleton.getInstance().getRequestQueue().cancelAll(tag);		
	}

}
