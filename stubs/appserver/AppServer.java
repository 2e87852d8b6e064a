/*
 * Replacement for the app's own HTTP server, which is not to be had: a small working server on
 * loopback that keeps users, sessions, balances, sign-in runs, conversations, gifts, the newest
 * version and stored files in memory, seeded from seed.json beside this file, and answers the
 * calls that the app makes through CallWebApi (see shared/SERVER.md).
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer {

	private final HttpServer server;
	private final JSONObject seed;
	/** uid -> user record, as in seed.json plus what the calls store on it */
	public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Set<String> issuedHashes = new HashSet<String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private int nextUid = 2001;

	public AppServer(int port) throws IOException, JSONException {
		seed = new JSONObject(new String(resource("seed.json"), StandardCharsets.UTF_8));
		JSONArray seedUsers = seed.getJSONArray("users");
		for (int i = 0; i < seedUsers.length(); i++) {
			JSONObject user = seedUsers.getJSONObject(i);
			users.put(user.getString("uid"), user.put("logintype", 1).put("openid", ""));
		}
		JSONArray names = seed.getJSONArray("files");
		for (int i = 0; i < names.length(); i++) {
			files.put(names.getString(i), resource("files/" + names.getString(i)));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
	}

	/** The base address the app's server setting takes, ending in "/". */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private byte[] resource(String name) throws IOException {
		try (InputStream in = AppServer.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		}
	}

	private void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath().substring(1);
		if (path.startsWith("files/")) {
			byte[] file = files.get(path.substring(6));
			send(exchange, file == null ? 404 : 200, "application/octet-stream",
					file == null ? new byte[0] : file);
			return;
		}
		if (path.startsWith("pay/")) {
			send(exchange, 200, "text/html; charset=utf-8",
					"<html><body>暂不支持充值：此环境不接受付款。</body></html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		JSONObject reply;
		if (path.equals("user/getMhash")) {
			String mhash = UUID.randomUUID().toString();
			issuedHashes.add(String.valueOf(mhash.hashCode()));
			reply = ok(new JSONObject().put("mhash", mhash));
		} else if (path.equals("user/loginGold") || path.equals("misc.n/wxlogin")) {
			reply = login(path.equals("user/loginGold"), q);
		} else if (path.equals("misc/getRecommend")) {
			reply = seed.has("recommend") ? ok(new JSONObject().put("puid", seed.getString("recommend")))
					: error("没有推荐人");
		} else {
			JSONObject user = users.get(q.get("uid"));
			String session = sessions.get(q.get("uid"));
			if (user == null || session == null || !session.equals(q.get("hash"))) {
				reply = error("登录已失效，请重新登录");
			} else {
				reply = userCall(path, user, q, exchange);
			}
		}
		send(exchange, reply == null ? 404 : 200, "application/json; charset=utf-8",
				String.valueOf(reply).getBytes(StandardCharsets.UTF_8));
	}

	private JSONObject login(boolean byPhone, Map<String, String> q) throws JSONException {
		if (!issuedHashes.remove(q.get("hash"))) {
			return error("登录验证失败，请重试");
		}
		String openid = byPhone ? null : q.containsKey("openid") ? q.get("openid") : q.get("code");
		if (!byPhone && (openid == null || openid.isEmpty())) {
			return error("微信授权失败，请重试");
		}
		JSONObject user = null;
		for (JSONObject candidate : users.values()) {
			if (byPhone ? candidate.getString("phone").equals(q.get("nickname"))
					&& candidate.getString("password").equals(q.get("password"))
					: candidate.getString("openid").equals(openid)) {
				user = candidate;
			}
		}
		if (user == null && byPhone) {
			return error("手机号或密码错误");
		}
		if (user == null) {
			String uid = String.valueOf(nextUid++);
			user = new JSONObject(seed.getJSONObject("newUser").toString()).put("uid", uid).put("openid", openid);
			users.put(uid, user);
		}
		LocalDate today = LocalDate.now();
		if (!user.getString("lastSign").equals(today.toString())) {
			boolean running = user.getString("lastSign").equals(today.minusDays(1).toString());
			user.put("signDay", running ? user.getInt("signDay") % 5 + 1 : 1).put("lastSign", today.toString());
			user.put("silver", user.getInt("silver")
					+ seed.getJSONObject("sign").getInt(String.valueOf(user.getInt("signDay"))));
		}
		String hash = UUID.randomUUID().toString().replace("-", "");
		sessions.put(user.getString("uid"), hash);
		JSONObject data = new JSONObject().put("hash", hash).put("sharemsg", seed.getString("sharemsg"));
		for (String key : new String[] { "uid", "gold", "silver", "credit", "sendbroadgold",
				"sendbroadsilver", "isLiaotian", "logintype", "openid", "mvip", "sex" }) {
			data.put(key, user.get(key));
		}
		data.put("avatar", url() + user.getString("avatar"));
		return ok(data).put("sign", seed.getJSONObject("sign")).put("sign_day", String.valueOf(user.getInt("signDay")));
	}

	private JSONObject userCall(String path, JSONObject user, Map<String, String> q, HttpExchange exchange)
			throws Exception {
		String uid = user.getString("uid");
		if (path.equals("user/mySpaceGold")) {
			JSONObject data = new JSONObject().put("nickname", user.isNull("nickname") ? uid : user.getString("nickname"))
					.put("avatar", url() + user.getString("avatar"));
			for (String key : new String[] { "uid", "sex", "group", "gold", "silver", "credit", "videoCredit" }) {
				data.put(key, user.get(key));
			}
			return ok(data.put("mvip", String.valueOf(user.getInt("mvip"))));
		} else if (path.equals("user/updateNickname")) {
			for (JSONObject other : users.values()) {
				if (other != user && !other.isNull("nickname") && q.get("nickname").equals(other.getString("nickname"))) {
					return error("该昵称已被使用");
				}
			}
			user.put("nickname", q.get("nickname"));
			return ok(null);
		} else if (path.equals("misc/updatePosition") || path.equals("misc/setCid")) {
			for (String key : new String[] { "prov", "city", "lat", "lng", "address", "cid" }) {
				if (q.containsKey(key)) {
					user.put(key, q.get(key));
				}
			}
			return ok(null);
		} else if (path.equals("misc.n/vipdb")) {
			String today = LocalDate.now().toString();
			if (user.getInt("mvip") == 0) {
				return error("开通VIP才能每天领取免费银币");
			}
			if (today.equals(user.optString("lastVipClaim"))) {
				return error("今天已经领取过了，明天再来吧");
			}
			user.put("silver", user.getInt("silver") + seed.getInt("vipSilver")).put("lastVipClaim", today);
			return ok(null).put("tips", "领取成功，获得" + seed.getInt("vipSilver") + "银币")
					.put("silver", user.getInt("silver"));
		} else if (path.equals("user/uploadAvatar")) {
			byte[] picture = multipartPart(exchange, "file");
			if (picture == null) {
				return error("没有收到图片");
			}
			String name = "avatar_" + uid + "_" + UUID.randomUUID() + ".jpg";
			files.put(name, picture);
			user.put("avatar", "files/" + name);
			return ok(new JSONObject().put("savatar", url() + "files/" + name).put("mavatar", url() + "files/" + name));
		} else if (path.equals("message/readMsg")) {
			JSONArray unread = new JSONArray();
			JSONArray messages = seed.getJSONArray("messages");
			for (int i = 0; i < messages.length(); i++) {
				JSONObject message = messages.getJSONObject(i);
				if (message.getString("to").equals(uid) && !message.optBoolean("read")) {
					unread.put(new JSONObject(message.toString()).put("avatar", url() + message.getString("avatar")));
					message.put("read", true);
				}
			}
			return ok(unread);
		} else if (path.equals("misc/checkVersion")) {
			JSONObject version = seed.getJSONObject("version");
			return ok(new JSONObject(version.toString()).put("url", url() + version.getString("url")));
		} else if (path.equals("giftGold/giftList")) {
			return ok(seed.getJSONArray("gifts"));
		}
		return null;
	}

	/** The bytes of the named part of a multipart/form-data request body, or null. */
	private byte[] multipartPart(HttpExchange exchange, String name) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.contains("boundary=")) {
			return null;
		}
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
		byte[] body = exchange.getRequestBody().readAllBytes();
		// ISO-8859-1 maps each byte to one char, so string offsets are byte offsets.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (int start = text.indexOf(boundary); start >= 0; start = text.indexOf(boundary, start + 1)) {
			int headersEnd = text.indexOf("\r\n\r\n", start);
			int end = text.indexOf("\r\n" + boundary, headersEnd);
			if (headersEnd < 0 || end < 0) {
				break;
			}
			if (text.substring(start, headersEnd).contains("name=\"" + name + "\"")) {
				ByteArrayOutputStream part = new ByteArrayOutputStream();
				part.write(body, headersEnd + 4, end - headersEnd - 4);
				return part.toByteArray();
			}
		}
		return null;
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> params = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static JSONObject ok(Object data) throws JSONException {
		JSONObject reply = new JSONObject().put("status", true);
		return data == null ? reply : reply.put("data", data);
	}

	private static JSONObject error(String message) throws JSONException {
		return new JSONObject().put("status", false).put("error", message);
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
