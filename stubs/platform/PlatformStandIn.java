/*
 * Stand-in for the game platform's HTTP server, for the example and the tests: a small server on
 * 127.0.0.1 that keeps in memory what it is sent and computes each answer from the request. It is
 * not the real platform.
 */
package platform;

import com.bravalio.platform.android.XinydMid;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformStandIn {
	/** A game that the platform serves: its settings for startup and its package info. */
	public static class Game {
		public final JSONObject startup = new JSONObject();
		public final JSONObject packageInfo = new JSONObject();
		/** The packages on sale: product_id, name, price and extra (the Google Play SKU) each. */
		public final JSONArray goods = new JSONArray();
		/** The like campaign's tiers: [target, name, reward ("gold*100+cash*5")] each. */
		public final JSONArray likeTiers = new JSONArray();
		/** The like count of the game's fan page. */
		public int fanPageLikes;
	}

	private interface Call {
		JSONObject answer(Map<String, String> params) throws JSONException;
	}

	private final HttpServer server;
	private final Map<String, String> secrets = new HashMap<String, String>();
	private final Map<Integer, Game> games = new HashMap<Integer, Game>();
	private final Map<Integer, Call> calls = new HashMap<Integer, Call>();
	/** The ids of the servers where each uid selected a server or created a player. */
	private final Map<String, Set<Integer>> playedServers = new HashMap<String, Set<Integer>>();
	/** The players that each uid created, by server id. */
	private final Map<String, Map<String, JSONObject>> players = new HashMap<String, Map<String, JSONObject>>();
	/** The uid of each third-party account ("tp_code:tp_user_id"); device logins use tp_code "anonymous". */
	private final Map<String, String> users = new HashMap<String, String>();
	private final Set<String> bannedAccounts = new HashSet<String>();
	/** The Facebook access token that each uid last logged in, bound or updated with. */
	private final Map<String, String> fbTokens = new HashMap<String, String>();
	private int nextUid = 1;
	/** The orders, by order_sn: product_id, extra, uid, server_id and whether the package was delivered. */
	private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
	/** The head portrait (PNG) of each uid. */
	private final Map<String, byte[]> headPortraits = new HashMap<String, byte[]>();
	/** The push registration id of each device. */
	private final Map<String, String> pushRegistrations = new HashMap<String, String>();
	private final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** The image names whose next fetch gets bytes that are no image. */
	private final Set<String> brokenOnce = Collections.synchronizedSet(new HashSet<String>());

	public PlatformStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		calls.put(XinydMid.mid("startup"), p -> ok(game(p).startup));
		calls.put(XinydMid.mid("get_game_package_info"), p -> ok(game(p).packageInfo));
		calls.put(XinydMid.mid("tp_user_login"), this::login);
		calls.put(XinydMid.mid("select_server"), this::play);
		calls.put(XinydMid.mid("create_player"), p -> {
			JSONObject answer = play(p);
			if (answer.getInt("error_code") == 0) {
				synchronized (this) {
					players.computeIfAbsent(p.get("uid"), k -> new TreeMap<String, JSONObject>()).put(p.get("server_id"),
							new JSONObject().put("server_id", p.get("server_id")).put("player_id", p.get("player_id"))
									.put("player_name", p.get("player_name")));
				}
			}
			return answer;
		});
		calls.put(XinydMid.mid("get_user_tp_info"), this::tpInfo);
		calls.put(XinydMid.mid("get_fb_token"), p -> {
			String token;
			synchronized (this) {
				token = fbTokens.get(p.get("uid"));
			}
			return token == null ? error(2008, "no Facebook token") : ok(new JSONObject().put("access_token", token));
		});
		calls.put(XinydMid.mid("update_third_token"), p -> {
			keepFbToken(p.get("uid"), p);
			return ok(new JSONObject());
		});
		calls.put(XinydMid.mid("record_share_data"), p -> "fb".equals(p.get("tp_code")) && p.get("status") != null
				? ok(new JSONObject()) : error(1002, "not a share"));
		calls.put(XinydMid.mid("get_resource"), p -> {
			Game game = game(p);
			return (p.get("game_id") + "_fb_like").equals(p.get("resource_name"))
					? ok(new JSONObject().put("resource", new JSONObject().put("MIDDLE", game.likeTiers)))
					: error(3005, "no such resource");
		});
		calls.put(XinydMid.mid("get_goods_list"), p -> ok(new JSONObject().put("goods", game(p).goods)));
		calls.put(XinydMid.mid("create_order"), this::createOrder);
		calls.put(XinydMid.mid("complete_google_order"), this::completeOrder);
		calls.put(XinydMid.mid("tp_user_bind"), this::bind);
		calls.put(XinydMid.mid("tp_user_unbind"), this::unbind);
		calls.put(XinydMid.mid("get_user_binded_tp_types"), this::boundTypes);
		calls.put(XinydMid.mid("get_player_info_by_tp_user_id"), this::playerInfo);
		calls.put(XinydMid.mid("get_user_played_server"), this::playedServers);
		calls.put(XinydMid.mid("register_push"), p -> {
			synchronized (pushRegistrations) {
				pushRegistrations.put(p.get("device_id"), p.get("reg_id"));
			}
			return ok(new JSONObject());
		});
		calls.put(XinydMid.mid("upload_head_portrait"), p -> {
			String uid = p.get("uid");
			byte[] image = Base64.getDecoder().decode(p.get("image"));
			if (uid == null || uid.isEmpty()) {
				return error(2002, "no user");
			}
			if (image.length < 8 || image[1] != 'P' || image[2] != 'N' || image[3] != 'G') {
				return error(1002, "not a PNG image");
			}
			synchronized (headPortraits) {
				headPortraits.put(uid, image);
			}
			return ok(new JSONObject());
		});
		calls.put(XinydMid.mid("tracking"), p -> p.get("event") == null ? error(1002, "no event") : ok(new JSONObject()));
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** Lets the client with this id call, signing with this secret. */
	public void addClient(String clientId, String secret) {
		secrets.put(clientId, secret);
	}

	/** Serves a game; its settings are set on the Game returned. */
	public Game addGame(int gameId) {
		Game game = new Game();
		games.put(gameId, game);
		return game;
	}

	/** The head portrait that the uid sent, or null. */
	public byte[] headPortrait(String uid) {
		synchronized (headPortraits) {
			return headPortraits.get(uid);
		}
	}

	/** The push registration id that the device sent, or null. */
	public String pushRegistration(String deviceId) {
		synchronized (pushRegistrations) {
			return pushRegistrations.get(deviceId);
		}
	}

	/** Serves bytes that are no image at the next fetch of this image name. */
	public void breakImageOnce(String name) {
		brokenOnce.add(name);
	}

	/** The params of every call received so far, with the path under "path". */
	public List<Map<String, String>> received() {
		synchronized (received) {
			return new ArrayList<Map<String, String>>(received);
		}
	}

	/** The package of product_id on sale in the game, or null. */
	private static JSONObject onSale(Game game, String productId) throws JSONException {
		for (int i = 0; i < game.goods.length(); i++) {
			if (String.valueOf(game.goods.getJSONObject(i).getInt("product_id")).equals(productId)) {
				return game.goods.getJSONObject(i);
			}
		}
		return null;
	}

	private synchronized JSONObject createOrder(Map<String, String> params) throws JSONException {
		if (params.get("uid") == null || params.get("uid").isEmpty()) {
			return error(2002, "no user");
		}
		JSONObject goods = onSale(game(params), params.get("product_id"));
		if (goods == null) {
			return error(3001, "no such package");
		}
		String orderSn = "o" + (orders.size() + 1);
		orders.put(orderSn, new JSONObject().put("game_id", params.get("game_id")).put("product_id", params.get("product_id"))
				.put("extra", goods.getString("extra")).put("uid", params.get("uid"))
				.put("server_id", params.get("server_id")).put("delivered", false));
		return ok(new JSONObject().put("order_sn", orderSn).put("extra", goods.getString("extra")));
	}

	/**
	 * Delivers an order's package when the purchase is paid, is the order's own and of its SKU, the
	 * tradeseq is the purchase's orderId, and the package is still on sale.
	 */
	private synchronized JSONObject completeOrder(Map<String, String> params) throws JSONException {
		JSONObject order = orders.get(params.get("order_sn"));
		if (order == null) {
			return error(3003, "no such order");
		}
		JSONObject purchase = new JSONObject(params.get("purchase"));
		if (!params.get("order_sn").equals(purchase.optString("developerPayload")) || purchase.optInt("purchaseState", -1) != 0
				|| !order.getString("extra").equals(purchase.optString("productId"))
				|| !purchase.optString("orderId").equals(params.get("tradeseq"))) {
			return error(3004, "not this order's purchase");
		}
		if (onSale(game(params), order.getString("product_id")) == null) {
			return error(3002, "package withdrawn");
		}
		order.put("delivered", true).put("tradeseq", params.get("tradeseq"));
		return ok(new JSONObject());
	}

	/** The order of this order_sn, or null. */
	public synchronized JSONObject order(String orderSn) throws JSONException {
		JSONObject order = orders.get(orderSn);
		return order == null ? null : new JSONObject(order.toString());
	}

	private synchronized void keepFbToken(String uid, Map<String, String> params) {
		String token = params.get("access_token");
		if ("fb".equals(params.get("tp_code")) && uid != null && token != null && !token.isEmpty()) {
			fbTokens.put(uid, token);
		}
	}

	/** Refuses the logins of this third-party account from now on. */
	public synchronized void banAccount(String tpCode, String tpUserId) {
		bannedAccounts.add(tpCode + ":" + tpUserId);
	}

	/** The uid of the user of this third-party account, or null. */
	public synchronized String uidOf(String tpCode, String tpUserId) {
		return users.get(tpCode + ":" + tpUserId);
	}

	private synchronized JSONObject login(Map<String, String> params) throws JSONException {
		String tpCode = params.get("tp_code");
		String tpUserId = params.get("tp_user_id");
		if (tpCode == null || tpCode.isEmpty() || tpUserId == null || tpUserId.isEmpty()) {
			return error(1002, "no account");
		}
		String account = tpCode + ":" + tpUserId;
		if (bannedAccounts.contains(account)) {
			return error(2003, "account banned");
		}
		String uid = users.get(account);
		boolean isNew = uid == null;
		if (isNew) {
			uid = "u" + nextUid++;
			users.put(account, uid);
		}
		keepFbToken(uid, params);
		return ok(new JSONObject().put("uid", uid).put("is_reg", isNew ? 1 : 0));
	}

	/** The tp_user_id of the uid's account of tp_code, or null. */
	private String boundAccount(String uid, String tpCode) {
		for (Map.Entry<String, String> user : users.entrySet()) {
			if (user.getValue().equals(uid) && user.getKey().startsWith(tpCode + ":")) {
				return user.getKey().substring(tpCode.length() + 1);
			}
		}
		return null;
	}

	/** 0 when the uid has no account of tp_code bound, 1 with tp_user_id when it has one; an unknown uid is an error. */
	private synchronized JSONObject tpInfo(Map<String, String> params) throws JSONException {
		if (!users.containsValue(params.get("uid"))) {
			return error(2002, "unknown user");
		}
		String bound = boundAccount(params.get("uid"), params.get("tp_code"));
		return bound == null ? ok(new JSONObject())
				: new JSONObject().put("error_code", 1).put("tp_user_id", bound);
	}

	private synchronized JSONObject bind(Map<String, String> params) throws JSONException {
		String uid = params.get("uid");
		String tpCode = params.get("tp_code");
		String tpUserId = params.get("tp_user_id");
		if (!users.containsValue(uid)) {
			return error(2002, "unknown user");
		}
		if (tpCode == null || tpCode.isEmpty() || tpUserId == null || tpUserId.isEmpty()) {
			return error(1002, "no account");
		}
		String owner = users.get(tpCode + ":" + tpUserId);
		if (owner != null && !owner.equals(uid)) {
			return error(2004, "account bound to another user");
		}
		String bound = boundAccount(uid, tpCode);
		if (bound != null && !bound.equals(tpUserId)) {
			return error(2005, "another account of this type is bound");
		}
		users.put(tpCode + ":" + tpUserId, uid);
		keepFbToken(uid, params);
		return ok(new JSONObject());
	}

	private synchronized JSONObject unbind(Map<String, String> params) throws JSONException {
		String bound = boundAccount(params.get("uid"), params.get("tp_code"));
		if (bound == null) {
			return error(2006, "not bound");
		}
		users.remove(params.get("tp_code") + ":" + bound);
		return ok(new JSONObject());
	}

	private synchronized JSONObject boundTypes(Map<String, String> params) throws JSONException {
		Set<String> types = new TreeSet<String>();
		for (Map.Entry<String, String> user : users.entrySet()) {
			if (user.getValue().equals(params.get("uid"))) {
				types.add(user.getKey().substring(0, user.getKey().indexOf(':')));
			}
		}
		return types.isEmpty() ? error(2002, "unknown user") : ok(new JSONObject().put("tp_types", new JSONArray(types)));
	}

	/** The players of the account's user: on server_id when it is given, else on every server. */
	private synchronized JSONObject playerInfo(Map<String, String> params) throws JSONException {
		String uid = users.get(params.get("tp_code") + ":" + params.get("tp_user_id"));
		if (uid == null) {
			return error(2002, "unknown account");
		}
		Map<String, JSONObject> own = players.getOrDefault(uid, new TreeMap<String, JSONObject>());
		String serverId = params.get("server_id");
		if (serverId == null) {
			return ok(new JSONObject().put("player_info", new JSONArray(own.values()).toString()));
		}
		if (serverId.isEmpty() || !own.containsKey(serverId)) {
			return error(2007, "no player on server " + serverId);
		}
		return ok(new JSONObject().put("player_info", own.get(serverId).toString()));
	}

	/** The ids of the servers where a known uid has played, none when it has not played yet. */
	private synchronized JSONObject playedServers(Map<String, String> params) throws JSONException {
		if (!users.containsValue(params.get("uid"))) {
			return error(2002, "unknown user");
		}
		return ok(new JSONObject().put("server_ids",
				new JSONArray(playedServers.getOrDefault(params.get("uid"), new TreeSet<Integer>()))));
	}

	private synchronized JSONObject play(Map<String, String> params) throws JSONException {
		String uid = params.get("uid");
		if (uid == null || uid.isEmpty()) {
			return error(2002, "no user");
		}
		playedServers.computeIfAbsent(uid, k -> new TreeSet<Integer>()).add(Integer.valueOf(params.get("server_id")));
		return ok(new JSONObject());
	}

	private Game game(Map<String, String> params) throws JSONException {
		Game game = games.get(Integer.valueOf(params.get("game_id")));
		if (game == null) {
			throw new JSONException("unknown game " + params.get("game_id"));
		}
		return game;
	}

	private static JSONObject ok(JSONObject data) throws JSONException {
		JSONObject answer = new JSONObject(data.toString());
		answer.put("error_code", 0);
		return answer;
	}

	private static JSONObject error(int code, String msg) {
		try {
			return new JSONObject().put("error_code", code).put("error_msg", msg);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		if (exchange.getRequestMethod().equals("GET")) {
			serveFile(exchange);
			return;
		}
		Map<String, String> params = parse(readAll(exchange.getRequestBody()));
		params.put("path", exchange.getRequestURI().getPath());
		received.add(params);
		JSONObject answer;
		try {
			answer = answer(exchange.getRequestURI().getPath(), params);
		} catch (JSONException | RuntimeException e) {
			answer = error(1000, "bad request: " + e.getMessage());
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** When the served files were last changed, for Last-Modified. */
	private final long filesModified = System.currentTimeMillis() / 1000 * 1000;

	/** Serves a plain placeholder image under /assets/img/ and a plain page under /help/. */
	private void serveFile(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = new HashMap<String, String>();
		params.put("path", path);
		received.add(params);
		byte[] body;
		if (brokenOnce.remove(path.substring(path.lastIndexOf('/') + 1))) {
			body = "no image".getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("/assets/img/")) {
			BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(0x3f51b5 ^ (path.hashCode() & 0x7f7f7f)));
			g.fillRect(0, 0, 64, 64);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			body = png.toByteArray();
			exchange.getResponseHeaders().set("Content-Type", "image/png");
		} else if (path.startsWith("/help/")) {
			body = ("<html><body><h1>" + path.substring(6) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Last-Modified",
				DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(filesModified).atZone(ZoneOffset.UTC)));
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject answer(String path, Map<String, String> params) throws JSONException {
		if (path.equals("/home_api/get_fb_fanpage_like_status")) {
			return ok(new JSONObject().put("result", game(params).fanPageLikes));
		}
		if (path.equals("/home_api/receive_sdk_error_info")) {
			game(params);
			return "game_connect".equals(params.get("type")) && params.get("message") != null
					? ok(new JSONObject()) : error(1002, "not a report");
		}
		if (!path.equals("/")) {
			return error(1004, "unknown path " + path);
		}
		String secret = secrets.get(params.get("client_id"));
		if (secret == null || !signature(params, secret).equals(params.get("sign"))) {
			return error(1001, "wrong signature");
		}
		Call call = calls.get(Integer.valueOf(params.get("mid")));
		return call == null ? error(1004, "unknown call " + params.get("mid")) : call.answer(params);
	}

	/** md5, in hex, of the request's "key=value" pairs but sign (and path), sorted by key and joined by "&", then the secret. */
	private static String signature(Map<String, String> params, String secret) {
		String text = new TreeMap<String, String>(params).entrySet().stream()
				.filter(e -> !e.getKey().equals("sign") && !e.getKey().equals("path"))
				.map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&")) + secret;
		try {
			return String.format("%032x", new BigInteger(1,
					MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static Map<String, String> parse(String body) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return params;
	}
}
