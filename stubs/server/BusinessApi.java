/*
 * Part of the server stand-in (see Server.java): following and unfollowing a shop (商铺关注), which the wholesalers
 * tab, the search and the shop page all call. The follows live in Store.followedShops.
 */
package server;

import java.util.Map;

public class BusinessApi {

	public static final int NO_SHOP = 10101;
	public static final int NOT_LOGGED_IN = 10102;

	private final Store store;

	BusinessApi(Server server, Store store) {
		this.store = store;
		server.c("business/addFocus", p -> follow(p, true));
		server.c("business/cancelFocus", p -> follow(p, false));
	}

	private Object follow(Map<String, String> p, boolean follow) {
		String userId = p.get("userId");
		if (userId == null || store.memberById(userId) == null) {
			throw new ApiError(NOT_LOGGED_IN, "请先登录");
		}
		String businessId = Server.need(p, "businessId");
		if (store.find("shops", "businessId", businessId) == null) {
			throw new ApiError(NO_SHOP, "商铺不存在");
		}
		if (follow) {
			Store.followed(store.followedShops, userId).add(businessId);
		} else {
			Store.followed(store.followedShops, userId).remove(businessId);
		}
		return null;
	}
}
