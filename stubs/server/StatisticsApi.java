/*
 * Part of the server stand-in (see Server.java): the call statistics (拨打电话统计) that util/StatisticsUtil sends
 * whenever the app dials a seller; each call is kept in Store.calls.
 */
package server;

import java.util.HashMap;

public class StatisticsApi {

	StatisticsApi(Server server, Store store) {
		server.c("callstatiStics/addCallstatiStics", p -> {
			store.calls.add(new HashMap<>(p));
			return "";
		});
	}
}
