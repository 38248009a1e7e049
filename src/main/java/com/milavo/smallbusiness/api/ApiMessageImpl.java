/*
 * Implements ApiMessage by putting the user id and client type into a map and queuing a
 * MapGsonRequest to MORE_GET_MESSAGE_SUM through VolleySingleton. A TypeToken has the response
 * parsed into a MessageInfo, which is passed to the listener, and the tag lets callers cancel the
 * request.
 */
package com.milavo.smallbusiness.api;

import com.google.gson.reflect.TypeToken;
import com.milavo.smallbusiness.dto.MessageInfo;
import com.milavo.smallbusiness.network.MapGsonRequest;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.URLUtilsV2;
import com.milavo.smallbusiness.util.VolleySingleton;

import java.util.HashMap;

public class ApiMessageImpl extends ApiBaseImpl implements ApiMessage {

	@Override
	public void getMessageInfo(String userid, String type, ResponseListener<MessageInfo> listener, Object tag) {
		HashMap<String, String> param = new HashMap<String,String>();
		param.put("userId", userid);
		// The type argument is sent under the key client.
		param.put("client", type);
		
		MapGsonRequest<MessageInfo> request = new MapGsonRequest<MessageInfo>(URLUtilsV2.URL_V28.MORE_GET_MESSAGE_SUM,param,
				listener){

			@Override
			protected TypeToken<ResultBean<MessageInfo>> getTypeToken() {
				return new TypeToken<ResultBean<MessageInfo>>(){};
			}
		};
		request.setTag(tag);
		VolleySingleton.getInstance().addToRequestQueue(request);
	}

}
