/*
 * Stand-in for the farm-market backend (农商友接口服务) that the app calls under util/URIUtils.BASE_REQUEST_HOST:
 * the paths of util/URIUtils, URLUtilsV2 and URLUtilsV3. It runs on com.sun.net.httpserver, bound to 127.0.0.1,
 * and keeps its data in memory (Store) for its life; the catalogue comes from stubs/server/seed.json.
 *
 * Protocol (as network/CustomGsonRequest and MapGsonRequest speak it): every call is a POST.
 * - C endpoints (CustomGsonRequest): form-urlencoded fields in, plain JSON out.
 * - M endpoints (MapGsonRequest): one form field `param` = GdDes3(JSON of the params), or no body for no params;
 *   the answer is GdDes3(JSON).
 * - The picture upload (network/MultipartUtility) is a C endpoint whose fields come as multipart/form-data.
 * Every answer is the envelope {"statusCode", "msg", "object"}: 0 on success, else a code and a message (the pay
 * signature puts its fields on the envelope itself: Server.Envelope).
 *
 * Each area of the app registers its endpoints in a class of its own (MemberApi, …), listed in the constructor.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milavo.smallbusiness.security.GdDes3;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Server {

	/** 一个接口：参数进来（M 为解开的 JSON 对象），返回放进信封 object 的对象；拒绝时抛 ApiError */
	public interface Handler {
		Object handle(Map<String, String> p);
	}

	/** 放在信封上（与 statusCode、msg 并列）而不在 object 里的回答字段，如支付签名的 success、url */
	public static class Envelope extends LinkedHashMap<String, Object> {
	}

	/** 缺少参数 */
	public static final int PARAM_MISSING = 1;

	public static final Gson GSON = new GsonBuilder().serializeNulls().create();

	private final Store store;
	private final HttpServer http;
	private final Map<String, Handler> customs = new HashMap<>();
	private final Map<String, Handler> maps = new HashMap<>();

	/** 在 127.0.0.1 的 port 端口（0 = 任一空闲端口）上启动 */
	public Server(int port) throws IOException {
		store = new Store(Paths.get("stubs/server/seed.json"));
		// 各业务区的接口，每区一个类
		new MemberApi(this, store);
		new BusinessApi(this, store);
		new StatisticsApi(this, store);
		new AddressApi(this, store);
		new CategoryApi(this, store);
		new MoreApi(this, store);
		new HomeApi(this, store);
		new ShopListApi(this, store);
		new SearchApi(this, store);
		new WalletApi(this, store);
		new DeliverApi(this, store);
		new ShopApi(this, store);
		new CartApi(this, store);
		new OrderApi(this, store);
		new MyOrderApi(this, store);

		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	/** 给 farmmarket.host 的地址，如 http://127.0.0.1:12345/ */
	public String host() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public Store store() {
		return store;
	}

	public void stop() {
		http.stop(0);
	}

	/** 登记 C 接口（CustomGsonRequest：表单参数，明文 JSON） */
	public void c(String path, Handler handler) {
		customs.put(normalize(path), handler);
	}

	/** 登记 M 接口（MapGsonRequest：param = GdDes3(JSON)，GdDes3 回答） */
	public void m(String path, Handler handler) {
		maps.put(normalize(path), handler);
	}

	/** 必填参数，缺了就拒绝 */
	public static String need(Map<String, String> p, String key) {
		String value = p.get(key);
		if (value == null || value.isEmpty()) {
			throw new ApiError(PARAM_MISSING, "参数" + key + "不能为空");
		}
		return value;
	}

	/** JSON 对象字段的文本，缺了或为 null 则为 "" */
	static String text(JsonObject o, String key) {
		JsonElement value = o.get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	/** 数字文本的值，不是数字则为 0 */
	static double number(String value) {
		try {
			return Double.parseDouble(value);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** 现在的时间，yyyy-MM-dd HH:mm:ss */
	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/** 分页：pageNum（从 1 起，缺省 1）、pageSize（缺省 10）取自请求 */
	public static Map<String, Object> page(List<?> all, Map<String, String> p) {
		int pageNum = Math.max(1, number(p.get("pageNum"), 1));
		int pageSize = Math.max(1, number(p.get("pageSize"), 10));
		int from = Math.min(all.size(), (pageNum - 1) * pageSize);
		int to = Math.min(all.size(), from + pageSize);
		Map<String, Object> page = new LinkedHashMap<>();
		page.put("recordList", all.subList(from, to));
		page.put("recordCount", all.size());
		page.put("currentPage", pageNum);
		page.put("hasNextPage", to < all.size());
		return page;
	}

	private static int number(String value, int otherwise) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** 路径去掉开头的 "/" */
	private static String normalize(String path) {
		return path.replaceFirst("^/", "");
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = normalize(exchange.getRequestURI().getPath());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Handler custom = customs.get(path);
		Handler map = maps.get(path);
		if (custom == null && map == null) {
			System.out.println("[server] 没有这个接口: " + path);
			reply(exchange, 404, "没有这个接口: " + path);
			return;
		}
		boolean dense = map != null;
		Map<String, Object> envelope = new LinkedHashMap<>();
		try {
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> p = type != null && type.startsWith("multipart/form-data") ? multipart(body, type) : form(body);
			if (dense) {
				p = decode(p.get("param"));
			}
			Object object;
			synchronized (store) {
				object = (dense ? map : custom).handle(p);
			}
			envelope.put("statusCode", 0);
			envelope.put("msg", "成功");
			envelope.put("object", object instanceof Envelope ? null : object);
			if (object instanceof Envelope) {
				envelope.putAll((Envelope) object);
			}
		} catch (ApiError e) {
			envelope.put("statusCode", e.statusCode);
			envelope.put("msg", e.getMessage());
			envelope.put("object", null);
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(exchange, 500, path + ": " + e);
			return;
		}
		String json = GSON.toJson(envelope);
		reply(exchange, 200, dense ? GdDes3.encode(json) : json);
	}

	private static Map<String, String> form(String body) {
		Map<String, String> fields = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	/** multipart/form-data 的文本字段（MultipartUtility 只发文本字段） */
	private static Map<String, String> multipart(String body, String type) {
		Map<String, String> fields = new LinkedHashMap<>();
		for (String part : body.split(Pattern.quote("--" + type.replaceFirst(".*boundary=", "")))) {
			Matcher field = Pattern.compile("name=\"([^\"]*)\".*?\r\n\r\n(.*)\r\n", Pattern.DOTALL).matcher(part);
			if (field.find()) {
				fields.put(field.group(1), field.group(2));
			}
		}
		return fields;
	}

	/** M 的参数：JSON 对象的各字段（字符串原样，其余为其 JSON 文本）；不是对象的（如 JSON 数组）整个放在 "param" 下 */
	private static Map<String, String> decode(String param) {
		Map<String, String> fields = new LinkedHashMap<>();
		if (param == null || param.isEmpty()) {
			return fields;
		}
		String json = GdDes3.decode(param);
		JsonElement root = JsonParser.parseString(json);
		if (!root.isJsonObject()) {
			fields.put("param", json);
			return fields;
		}
		for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject().entrySet()) {
			JsonElement value = entry.getValue();
			if (value.isJsonPrimitive()) {
				fields.put(entry.getKey(), value.getAsString());
			} else if (!value.isJsonNull()) {
				fields.put(entry.getKey(), value.toString());
			}
		}
		return fields;
	}

	/** 明文 JSON 的 C 回答和 GdDes3 文本的 M 回答都以 UTF-8 送出（Volley 缺省按 ISO-8859-1 读） */
	private static void reply(HttpExchange exchange, int code, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
