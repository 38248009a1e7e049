/*
 * Part of the server stand-in (see Server.java): the member's delivery addresses (收货地址), kept in Store.addresses
 * with the fields of dto.AddressListDTO.
 */
package server;

import com.google.gson.JsonObject;

public class AddressApi {

	AddressApi(Server server, Store store) {
		// 默认地址，没有则 null
		server.m("myAddress/preferAddr", p -> {
			for (JsonObject address : Store.of(store.addresses, Server.need(p, "memberId"))) {
				if ("1".equals(address.get("prefer").getAsString())) {
					return address;
				}
			}
			return null;
		});
	}
}
