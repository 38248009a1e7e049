/*
 * Part of the server stand-in (see Server.java): the category tree of the seed (三级分类) and the member's followed
 * categories (Store.followedCategories): each category comes with hasFocused 1 when the member follows it.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Set;

public class CategoryApi {

	CategoryApi(Server server, Store store) {
		server.c("focusCategory/getTotalCateList", p -> {
			String userId = p.get("userId");
			return marked(store.seed("categories").deepCopy(),
					userId == null ? null : Store.followed(store.followedCategories, userId));
		});
	}

	private static JsonArray marked(JsonArray categories, Set<String> followed) {
		for (JsonElement e : categories) {
			JsonObject category = e.getAsJsonObject();
			boolean focused = followed != null && followed.contains(category.get("categoryId").getAsString());
			category.addProperty("hasFocused", focused ? 1 : 0);
			marked(category.getAsJsonArray("subCategory"), followed);
		}
		return categories;
	}
}
