// Stand-in for the app's JSON API server (CentService.CENT_REMOTE_URL) and for the plain-HTTP hosts
// the code names (version check, APK, announcement PDFs, ad and avatar images, broker page): a small
// working replacement on loopback, for runs and tests. Its state (users, favourites, alerts, posts,
// picks, follows, letters ...) lives in memory (Social); quotes, lists and chart bars are computed
// from the files in stubs/data (Market). Each API reply is one line of JSON, zlib-deflated with
// java.util.zip.Deflater defaults, as CentService.loadFinished reads it.
//
// Point the app at it with the system properties cent.remote.url=http://127.0.0.1:<port> and
// http.proxyHost=127.0.0.1, http.proxyPort=<port>: requests whose URI or Host names a foreign host
// are the proxied plain-HTTP ones. Start: ApiServer.start(0) in-process, or
// java standin.ApiServer [port] alone. A demo user is seeded (see stubs/data/seed.tsv) and printed.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.DeflaterOutputStream;

public class ApiServer {

	/** The demo account seed.tsv creates. */
	public static final String DEMO_PHONE = "13800000000";
	public static final String DEMO_PASSWORD = "123456";

	private final File dataDir;
	private final Market market;
	private final Social social;
	private HttpServer server;
	private ExecutorService executor;
	private volatile String version = "1.0";
	private int shakeCount = 0;
	private final Map<String, Integer> failing = new HashMap<String, Integer>();

	private ApiServer(File dataDir) throws IOException {
		this.dataDir = dataDir;
		this.market = new Market(dataDir);
		this.social = new Social(market);
		social.seed(Market.readTsv(new File(dataDir, "seed.tsv")));
	}

	static void log(String message) {
		System.out.println("[ApiServer] " + message);
	}

	/** Starts on 127.0.0.1; port 0 takes any free port. */
	public static ApiServer start(int port) throws IOException {
		ApiServer s = new ApiServer(findDataDir());
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		s.executor = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "ApiServer");
				t.setDaemon(true);
				return t;
			}
		});
		s.server.setExecutor(s.executor);
		final ApiServer self = s;
		s.server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					self.handle(ex);
				} catch (RuntimeException e) {
					log("error on " + ex.getRequestURI() + ": " + e);
					e.printStackTrace();
					send(ex, 500, "text/plain", "server error".getBytes("UTF-8"));
				} finally {
					ex.close();
				}
			}
		});
		s.server.start();
		log("listening on " + s.url() + " (data " + s.dataDir + ")");
		log("demo user: phone " + DEMO_PHONE + " password " + DEMO_PASSWORD);
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
		log("stopped");
	}

	/** The version the version check reports; "1.0" (the manifest's) unless set newer. */
	public void setVersion(String version) {
		this.version = version;
	}

	/** The next requests for the path, as many as given, fail with HTTP 503 as from a server that is down (a test's own call). */
	public synchronized void failNext(String path, int requests) {
		failing.put(path, requests);
	}

	private synchronized boolean failing(String path) {
		Integer left = failing.get(path);
		if (left == null || left == 0) {
			return false;
		}
		failing.put(path, left - 1);
		return true;
	}

	/** The last action code sent to a phone (also printed to the log), or null. */
	public String actionCode(String phone) {
		synchronized (social) {
			return social.actionCode(phone);
		}
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
	}

	/** stubs/data: the standin.data property, else found from the working folder or the classes. */
	static File findDataDir() throws IOException {
		String prop = System.getProperty("standin.data");
		if (prop != null) {
			return new File(prop);
		}
		List<File> starts = new ArrayList<File>();
		starts.add(new File(".").getCanonicalFile());
		try {
			starts.add(new File(ApiServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
		} catch (URISyntaxException e) {
			// the working folder is tried anyway
		} catch (RuntimeException e) {
			// no code source
		}
		for (File start : starts) {
			for (File dir = start; dir != null; dir = dir.getParentFile()) {
				File data = new File(dir, "stubs/data");
				if (new File(data, "stocks.tsv").isFile()) {
					return data;
				}
			}
		}
		throw new IOException("stubs/data not found; set -Dstandin.data=<dir>");
	}

	// ================================================================ HTTP

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	static byte[] deflate(String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DeflaterOutputStream out = new DeflaterOutputStream(bytes);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return bytes.toByteArray();
	}

	/** Query parameters; a second "?" (as in "/getAds?os=1?=") stays inside a value. */
	static Map<String, String> params(String rawQuery) throws UnsupportedEncodingException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (rawQuery == null) {
			return params;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return params;
	}

	static boolean isLoopback(String host) {
		return host == null || host.length() == 0 || host.equals("127.0.0.1") || host.equals("localhost")
				|| host.equals("::1") || host.equals("[::1]") || host.equals("0.0.0.0");
	}

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost();
		if (host == null) {
			host = ex.getRequestHeaders().getFirst("Host");
			if (host != null && host.lastIndexOf(':') > host.lastIndexOf(']')) {
				host = host.substring(0, host.lastIndexOf(':'));
			}
		}
		String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
		if (!isLoopback(host)) {
			plainHost(ex, host, path);
			return;
		}
		if (failing(path)) {
			send(ex, 503, "text/plain", "down".getBytes("UTF-8"));
			return;
		}
		Map<String, String> params = params(uri.getRawQuery());
		Map<String, Object> reply;
		synchronized (social) {
			reply = api(path, params);
		}
		if (reply == null) {
			log("404 " + path);
			send(ex, 404, "text/plain", ("no such path: " + path).getBytes("UTF-8"));
			return;
		}
		completeFailure(path, reply);
		send(ex, 200, "application/octet-stream", deflate(Json.write(reply)));
	}

	/** Fields that the callbacks read before they look at state are kept in every reply. */
	static void completeFailure(String path, Map<String, Object> reply) {
		if (Integer.valueOf(100).equals(reply.get("state"))) {
			return;
		}
		if (path.equals("/stockDetail") || path.equals("/stockDetailLite")) {
			reply.put("stockDetailList", new LinkedHashMap<String, Object>());
		} else if (path.equals("/search")) {
			reply.put("stockList", new ArrayList<Object>());
		} else if (path.equals("/shake") || path.equals("/stockList")) {
			reply.put("stockCodeList", new ArrayList<Object>());
		} else if (path.equals("/getChartData") || path.equals("/get_min_candle")) {
			reply.put("chartData", new ArrayList<Object>());
		}
	}

	// ================================================================ the JSON API

	/** The reply to one API path, or null for a path the server does not know. */
	Map<String, Object> api(String path, Map<String, String> params) {
		if (path.equals("/stockList")) {
			return stockList(params);
		} else if (path.equals("/stockDetailLite")) {
			return stockDetail(params, true);
		} else if (path.equals("/stockDetail")) {
			return stockDetail(params, false);
		} else if (path.equals("/get_min_candle")) {
			return chart(params, Social.p(params, "code"));
		} else if (path.equals("/getChartData")) {
			return chart(params, Social.p(params, "stockCode"));
		} else if (path.equals("/dealTime")) {
			return dealTime();
		} else if (path.equals("/search")) {
			return search(params);
		} else if (path.equals("/shake")) {
			return shake();
		} else if (path.equals("/getAds")) {
			return ads();
		} else if (path.equals("/mobile_share_json")) {
			return apps();
		} else if (path.equals("/addFavour")) {
			return social.addFavour(params);
		} else if (path.equals("/removeFavour")) {
			return social.removeFavour(params);
		} else if (path.equals("/orderFavour")) {
			return social.orderFavour(params);
		} else if (path.equals("/addAlertStocks")) {
			return social.addAlertStocks(params);
		} else if (path.equals("/setAlertConditions")) {
			return social.setAlertConditions(params);
		} else if (path.equals("/orderAlertStocks")) {
			return social.orderAlertStocks(params);
		} else if (path.equals("/getAlertStocks")) {
			return social.getAlertStocks(params);
		} else if (path.equals("/getFavorite")) {
			return social.getFavorite(params);
		} else if (path.equals("/addFavorite")) {
			return social.addFavorite(params);
		} else if (path.equals("/removeFavorite")) {
			return social.removeFavorite(params);
		} else if (path.equals("/login")) {
			return social.login(params);
		} else if (path.equals("/logout")) {
			return social.logout(params);
		} else if (path.equals("/registerRequestActionCode")) {
			return social.requestActionCode(params);
		} else if (path.equals("/registerCheckActionCode")) {
			return social.checkActionCode(params);
		} else if (path.equals("/registerCheckPoskey")) {
			return social.registerCheckPoskey(params);
		} else if (path.equals("/resetPassword")) {
			return social.resetPassword(params);
		} else if (path.equals("/changePassword")) {
			return social.changePassword(params);
		} else if (path.equals("/feedback")) {
			return social.feedback(params);
		} else if (path.equals("/pushLastTime")) {
			return social.pushLastTime(params);
		} else if (path.equals("/getCountOfNewMsgs")) {
			return social.countOfNewMsgs(params);
		} else if (path.equals("/person")) {
			return social.person(params);
		} else if (path.equals("/personDetail")) {
			return social.personDetail(params);
		} else if (path.equals("/listeners")) {
			return social.listeners(params, false);
		} else if (path.equals("/fans")) {
			return social.listeners(params, true);
		} else if (path.equals("/addFollow")) {
			return social.follow(params, true);
		} else if (path.equals("/removeFollow")) {
			return social.follow(params, false);
		} else if (path.equals("/my_notice")) {
			return social.myNotice(params);
		} else if (path.equals("/atMe")) {
			return social.atMe(params);
		} else if (path.equals("/commentsOnMe")) {
			return social.commentsOnMe(params);
		} else if (path.equals("/privateMessage")) {
			return social.privateMessage(params);
		} else if (path.equals("/getProfile")) {
			return social.getProfile(params);
		} else if (path.equals("/updateProfile")) {
			return social.updateProfile(params);
		} else if (path.equals("/sendWb")) {
			return social.sendWb(params);
		} else if (path.equals("/commentWb")) {
			return social.commentWb(params);
		} else if (path.equals("/removeWb")) {
			return social.removeWb(params);
		} else if (path.equals("/searchTopic")) {
			return social.searchTopic(params);
		} else if (path.equals("/searchMention")) {
			return social.searchMention(params);
		} else if (path.equals("/getPick")) {
			return social.getPick(params);
		} else if (path.equals("/pickEndDate")) {
			return social.pickEndDate(params);
		} else if (path.equals("/sendPick")) {
			return social.sendPick(params);
		} else if (path.equals("/wb")) {
			return social.wb(params);
		} else if (path.equals("/pick")) {
			return social.pick(params);
		} else if (path.equals("/blog")) {
			return social.blog(params);
		}
		return null;
	}

	/** A list's codes from startIndex, at most count of them; favour is a user's own order. */
	Map<String, Object> stockList(Map<String, String> params) {
		String type = Social.p(params, "type");
		List<String> codes;
		if (type.equals("favour")) {
			if (Social.p(params, "userId").length() > 0) {
				Social.User u = social.userById(Social.p(params, "userId"));
				if (u == null) {
					return Social.fail("用户不存在");
				}
				codes = u.favourites;
			} else {
				Social.User u = social.userByKey(params);
				if (u == null) {
					return Social.relogin();
				}
				codes = u.favourites;
			}
		} else {
			codes = market.list(type);
			if (codes == null) {
				return Social.fail("没有该列表");
			}
		}
		int start = Math.max(0, Social.intParam(params, "startIndex", 0));
		int count = Math.max(0, Social.intParam(params, "count", 20));
		List<String> slice = new ArrayList<String>();
		for (int i = start; i < codes.size() && i < start + count; i++) {
			slice.add(codes.get(i));
		}
		return Social.ok("stockCodeList", slice);
	}

	/** Quotes of the asked codes; propertyList adds the detail tabs' pages to each. */
	Map<String, Object> stockDetail(Map<String, String> params, boolean lite) {
		Social.User viewer = social.userByKey(params);
		Map<String, Object> list = new LinkedHashMap<String, Object>();
		List<String> props = Arrays.asList(Social.p(params, "propertyList").split(","));
		for (String code : Social.p(params, "stockCodeList").split(",")) {
			code = code.trim();
			if (code.length() == 0) {
				continue;
			}
			Market.Stock s = market.stock(code);
			if (s == null) {
				return Social.fail("没有该股票: " + code);
			}
			int[] alert = social.alertFlags(viewer, code);
			// picks are open on every stock (the tab holds the button for a first pick), not on indexes
			Map<String, Object> d = market.detail(s, s.isIndex() ? 0 : 1, alert[0], alert[1]);
			if (!lite) {
				if (props.contains("research")) {
					d.put("research", market.research(s));
				}
				if (props.contains("picks")) {
					d.putAll(social.stockPicks(code, params));
				}
				if (props.contains("wb")) {
					d.put("wb", social.stockPosts(code, params));
				}
				if (props.contains("company")) {
					d.put("company", market.company(s));
				}
				if (props.contains("news")) {
					List<Object> fresh = new ArrayList<Object>();
					if (Social.intParam(params, "page", 1) <= 1) {
						for (Market.News n : market.newNews(code)) {
							fresh.add(Market.newsJson(n));
						}
					}
					List<Object> all = new ArrayList<Object>();
					for (Market.News n : market.news(code)) {
						all.add(Market.newsJson(n));
					}
					d.put("news", Json.obj("news_list_new", fresh, "news_list", Social.page(all, params, 20)));
				}
			}
			list.put(code, d);
		}
		if (list.isEmpty()) {
			return Social.fail("没有指定股票");
		}
		return Social.ok("stockDetailList", list);
	}

	Map<String, Object> chart(Map<String, String> params, String code) {
		Market.Stock s = market.stock(code);
		if (s == null) {
			return Social.fail("没有该股票");
		}
		List<Map<String, Object>> rows = market.chart(s, Social.intParam(params, "type", 2));
		if (rows == null) {
			return Social.fail("图表类型不正确");
		}
		return Social.ok("chartData", rows);
	}

	/** The time now; status 1 on a weekday (a trading day), 0 at the weekend. */
	Map<String, Object> dealTime() {
		Date now = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		int day = cal.get(Calendar.DAY_OF_WEEK);
		int status = day == Calendar.SATURDAY || day == Calendar.SUNDAY ? 0 : 1;
		return Social.ok("time", new SimpleDateFormat("HH:mm:ss", Locale.US).format(now), "status", Integer.valueOf(status));
	}

	/** By code, name or pinyin initials; with no tag, the user's favourites (all stocks logged out). */
	Map<String, Object> search(Map<String, String> params) {
		String tag = Social.p(params, "tag");
		List<Market.Stock> found = new ArrayList<Market.Stock>();
		if (tag.trim().length() == 0) {
			Social.User u = social.userByKey(params);
			if (u != null) {
				for (String code : u.favourites) {
					found.add(market.stock(code));
				}
			} else {
				found = market.tradedStocks();
			}
		} else {
			found = market.search(tag);
		}
		List<Object> list = new ArrayList<Object>();
		for (Market.Stock s : found) {
			list.add(Json.obj("stock_code", s.code, "stock_name", s.name));
		}
		return Social.ok("stockList", list);
	}

	/** The stocks in turn, one a shake. */
	Map<String, Object> shake() {
		List<Market.Stock> stocks = market.tradedStocks();
		Market.Stock s = stocks.get(shakeCount++ % stocks.size());
		List<Object> codes = new ArrayList<Object>();
		codes.add(s.code);
		return Social.ok("stockCodeList", codes);
	}

	Map<String, Object> ads() {
		Map<String, String> ads = market.ads();
		return Social.ok("ad", Json.obj("pic_url", ads.get("pic_url"), "url", ads.get("url")), "login_url", ads.get("login_url"),
				"login_onclick", ads.get("login_onclick"));
	}

	Map<String, Object> apps() {
		List<Object> top = new ArrayList<Object>();
		List<Object> bottom = new ArrayList<Object>();
		for (String[] a : market.apps()) {
			if ("top".equals(a[0])) {
				top.add(Json.obj("pic", a[1], "url", a[5]));
			} else {
				bottom.add(Json.obj("pic", a[1], "title", a[2], "content", a[3], "resume", a[4], "url", a[5]));
			}
		}
		return Social.ok("top", top, "bottom", bottom);
	}

	// ================================================================ the plain-HTTP hosts

	private void plainHost(HttpExchange ex, String host, String path) throws IOException {
		String lower = path.toLowerCase(Locale.US);
		if (path.equals("/taltazaVersionCheck")) {
			Map<String, Object> reply = Social.ok("version", version, "description", "财库 " + version + " 版", "downLoadAPKUrl",
					"/download/taltaza.apk", "fileName", "taltaza.apk");
			send(ex, 200, "application/octet-stream", deflate(Json.write(reply)));
		} else if (lower.endsWith(".apk")) {
			send(ex, 200, "application/vnd.android.package-archive", read(new File(dataDir, "taltaza.apk")));
		} else if (lower.endsWith(".pdf")) {
			send(ex, 200, "application/pdf", read(new File(dataDir, "notice.pdf")));
		} else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
			File image = new File(new File(dataDir, "images"), path.substring(path.lastIndexOf('/') + 1));
			if (!image.isFile()) {
				image = new File(new File(dataDir, "images"), "placeholder.png");
			}
			send(ex, 200, "image/png", read(image));
		} else if (host.equals("s.quotes.example") && path.startsWith("/app")) {
			send(ex, 200, "text/html; charset=utf-8", read(new File(dataDir, "broker.html")));
		} else {
			log("404 http://" + host + path);
			send(ex, 404, "text/plain", ("no such file: " + path).getBytes("UTF-8"));
		}
	}

	static byte[] read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
