/*
 * Declares a single call that fetches a MessageInfo for a user and client type through a listener.
 */
package com.milavo.smallbusiness.api;

import com.milavo.smallbusiness.dto.MessageInfo;
import com.milavo.smallbusiness.network.ResponseListener;

/**
 * desc:消息相关
 */
public interface ApiMessage extends ApiBase{
	public void getMessageInfo(String userid, String type, ResponseListener<MessageInfo> listener, Object tag);
}
