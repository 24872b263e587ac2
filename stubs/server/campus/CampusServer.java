/*
 * 桩(stand-in)：校园网站服务器的替代品。应用用到的四个主机名(news.example、portal.example、
 * campus.example、xgw.rentedex.edu.cn，见stubs/hosts)都指向它：127.0.0.1:80(http)和:443(https，
 * 证书target/campus.p12由构建用keytool生成，测试JVM以它为信任库)。登录和签到只在https上受理。
 * 每个回答都由数据文件stubs/campus.json和请求算出。每个JVM只启动一次(测试和启动命令调用start)。
 */
package campus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampusServer {
	private static final int PAGE_SIZE = 5;
	private static final Pattern ARTICLE = Pattern.compile("/api/article/(\\d+)\\.htm");
	// 验证码数字的3x5点阵
	private static final String[] DIGITS = { "111101101101111", "010110010010111",
			"111001111100111", "111001111001111", "101101111001001", "111100111001111",
			"111100111101111", "111001001001001", "111101111101111", "111101111001111" };
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Map<String, String> captchas = new ConcurrentHashMap<>();
	private static final Set<String> signed = ConcurrentHashMap.newKeySet();
	private static JSONObject data;
	private static volatile String lastCaptcha;
	private static volatile boolean down;

	public static synchronized void start() throws Exception {
		if (System.getProperty("campus.server") != null) {
			return;
		}
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/campus.json")),
				StandardCharsets.UTF_8));
		char[] password = "campus".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(Files.newInputStream(Paths.get("target/campus.p12")), password);
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls));
		for (HttpServer server : new HttpServer[] { HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), secure }) {
			server.createContext("/", CampusServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread thread = new Thread(r, "campus-server");
				thread.setDaemon(true);
				return thread;
			}));
			server.start();
		}
		System.setProperty("campus.server", "started");
	}

	/** 最近一次发出的验证码(图片上的数字)，测试用来登录 */
	public static String lastCaptcha() {
		return lastCaptcha;
	}

	/** 测试用：服务器停用时每个请求都得到503 */
	public static void down(boolean isDown) {
		down = isDown;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			Matcher article = ARTICLE.matcher(path);
			if (down) {
				send(ex, 503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/api/articleList.json")) {
				json(ex, articleList(Integer.parseInt(p.get("folderId")),
						Integer.parseInt(p.getOrDefault("p", "1"))));
			} else if (path.equals("/api/folderList.json")) {
				json(ex, folderList(Integer.parseInt(p.get("fatherId"))));
			} else if (path.equals("/api/headlineList.json")) {
				json(ex, headlines(ex.getRequestHeaders().getFirst("Host")));
			} else if (article.matches()) {
				articlePage(ex, Integer.parseInt(article.group(1)));
			} else if (path.equals("/admin/captcha.htm")) {
				captcha(ex);
			} else if ((path.equals("/login/login.json") || path.equals("/user/rollapply.json"))
					&& !(ex instanceof HttpsExchange)) {
				send(ex, 403, "text/plain", "https only".getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/login/login.json")) {
				json(ex, new JSONObject().put("result", login(session(ex), p)));
			} else if (path.equals("/user/rollapply.json")) {
				json(ex, rollApply(p));
			} else if (path.endsWith(".png") || path.endsWith(".jpg")) {
				// Any .png or .jpg path gets a one-colour 96x36 PNG picked by the path's hash, not
				// the stored picture a real site would send.
				send(ex, 200, "image/png", png(solid(path.hashCode())));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** 查询串和表单里的参数 */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String part : (ex.getRequestURI().getRawQuery() + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	/** 栏目及其下级栏目的文章，新的在前，每页五篇 */
	private static JSONObject articleList(int folderId, int page) throws Exception {
		List<JSONObject> all = new ArrayList<>();
		JSONArray articles = data.getJSONArray("articles");
		for (int i = 0; i < articles.length(); i++) {
			JSONObject a = articles.getJSONObject(i);
			if (isUnder(a.getInt("folderId"), folderId)) {
				all.add(a);
			}
		}
		all.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(all.size(), page * PAGE_SIZE); i++) {
			JSONObject a = all.get(i);
			list.put(new JSONObject().put("articleId", a.getInt("articleId"))
					.put("title", a.getString("title")).put("createTime", a.getString("createTime"))
					.put("picture", a.getString("picture")).put("content", a.getString("content")));
		}
		int pageCount = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		return new JSONObject().put("t", new JSONObject().put("list", list)
				.put("pageNum", page).put("pageCount", pageCount));
	}

	private static boolean isUnder(int folderId, int ancestor) throws Exception {
		while (folderId != 0) {
			if (folderId == ancestor) {
				return true;
			}
			folderId = find("folders", "folderId", folderId).getInt("fatherId");
		}
		return false;
	}

	private static JSONObject find(String table, String key, int id) throws Exception {
		JSONArray rows = data.getJSONArray(table);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getInt(key) == id) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject folderList(int fatherId) throws Exception {
		JSONArray t = new JSONArray();
		JSONArray folders = data.getJSONArray("folders");
		for (int i = 0; i < folders.length(); i++) {
			JSONObject f = folders.getJSONObject(i);
			if (f.getInt("fatherId") == fatherId) {
				t.put(new JSONObject().put("folderId", f.getInt("folderId")).put("name", f.getString("name")));
			}
		}
		return new JSONObject().put("t", t);
	}

	private static JSONObject headlines(String host) throws Exception {
		JSONArray t = new JSONArray();
		JSONArray headlines = data.getJSONArray("headlines");
		for (int i = 0; i < headlines.length(); i++) {
			JSONObject h = headlines.getJSONObject(i);
			t.put(new JSONObject().put("name", h.getString("name")).put("picture", h.getString("picture"))
					.put("url", "http://" + host + "/api/article/" + h.getInt("articleId") + ".htm"));
		}
		return new JSONObject().put("t", t);
	}

	private static void articlePage(HttpExchange ex, int articleId) throws Exception {
		JSONObject a = find("articles", "articleId", articleId);
		if (a == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String html = "<html><head><meta charset=\"utf-8\"><title>" + a.getString("title")
				+ "</title></head><body><h1>" + a.getString("title") + "</h1><p>"
				+ a.getString("createTime") + "</p>" + a.getString("content") + "</body></html>";
		send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** 调用者的会话(cookie)，没有就新建一个 */
	private static String session(HttpExchange ex) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		Matcher m = Pattern.compile("JSESSIONID=([\\w-]+)").matcher(cookie == null ? "" : cookie);
		if (m.find()) {
			return m.group(1);
		}
		String session = UUID.randomUUID().toString();
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
		return session;
	}

	private static void captcha(HttpExchange ex) throws IOException {
		String code = String.format("%04d", RANDOM.nextInt(10000));
		captchas.put(session(ex), code);
		lastCaptcha = code;
		BufferedImage image = solid(0xEEEEEE);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.BLACK);
		for (int d = 0; d < 4; d++) {
			String glyph = DIGITS[code.charAt(d) - '0'];
			for (int i = 0; i < glyph.length(); i++) {
				if (glyph.charAt(i) == '1') {
					g.fillRect(8 + d * 20 + i % 3 * 4, 10 + i / 3 * 4, 4, 4);
				}
			}
		}
		send(ex, 200, "image/png", png(image));
	}

	/** 验证码与会话里的一致、密码正确才成功；验证码用一次就作废 */
	private static boolean login(String session, Map<String, String> p) throws Exception {
		String code = captchas.remove(session);
		JSONArray students = data.getJSONArray("students");
		for (int i = 0; i < students.length(); i++) {
			JSONObject s = students.getJSONObject(i);
			if (s.getString("userId").equals(p.get("userId"))) {
				return code != null && code.equals(p.get("captcha"))
						&& s.getString("password").equals(p.get("password"));
			}
		}
		return false;
	}

	/** 每个学生每次点名只能签到一次 */
	private static JSONObject rollApply(Map<String, String> p) throws Exception {
		for (String key : new String[] { "rollId", "userId", "time", "sign" }) {
			if (p.get(key) == null || p.get(key).isEmpty()) {
				return new JSONObject().put("result", false).put("msg", "缺少参数" + key);
			}
		}
		if (!signed.add(p.get("rollId") + "/" + p.get("userId"))) {
			return new JSONObject().put("result", false).put("msg", "已经签到过了");
		}
		return new JSONObject().put("result", true).put("msg", "签到成功");
	}

	private static BufferedImage solid(int rgb) {
		BufferedImage image = new BufferedImage(96, 36, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(rgb & 0xFFFFFF));
		g.fillRect(0, 0, 96, 36);
		return image;
	}

	private static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void json(HttpExchange ex, JSONObject json) throws IOException {
		send(ex, 200, "application/json;charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
