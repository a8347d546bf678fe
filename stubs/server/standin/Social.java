// Part of the stand-in for the app's JSON API server (see ApiServer): the users' state, kept in
// memory. Accounts and login keys, registration codes (printed to the log in place of an SMS),
// favourite stocks, price alerts, collections, posts, comments, forwards, picks, blogs, follows,
// notices, letters, profiles and feedback. Each method takes the request's parameters and returns
// the reply object; ApiServer serialises it.
package standin;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Social {

	// The choice lists of the profile editor (EidtPersonDetailActivity); the app sends their text
	// and reads back their 1-based index.
	static final String[] GENDERS = { "男", "女" };
	static final String[] SUTRA_YEARS = { "无经验", "未满半年", "半年到1年", "1年到2年", "2年到5年", "5年以上" };
	static final String[] INVEST_ASSETS = { "请选择", "不足3万元", "3万元至10万元", "10万元至50万元", "50万元至100万元之间",
			"100万元至500万元之间", "500万元至1000万元之间", "1000万元以上" };
	static final String[] PERIODS = { "短线投资 （数分钟～数日为单位的交易）", "中线投资 （数周～数月为单位的交易）", "长线投资 （数月～数年为单位的交易）" };
	static final String[] INTERESTS = { "", "股票", "外汇", "基金", "期货", "保险", "储蓄", "其他" };
	// The alert conditions, in the order the app shows them.
	static final String[] CONDITIONS = { "price_up_to", "price_down_to", "rate_up_to", "rate_down_to", "turnover_rate" };
	// A pick's period in days and its label (EditPickActivity's times and days).
	static final String[] PICK_DAYS = { "1", "7", "30", "90", "180", "365" };
	static final String[] PICK_LABELS = { "1天", "1周", "1月", "3月", "6月", "1年" };
	static final long CODE_LIFETIME = 30 * 60 * 1000L;

	static class User {
		int id;
		String phone, password, nickname;
		int genderIdx, sutraYearIdx, investmentAssetId, periodIdx;
		String firstName = "", lastName = "", birthday = "", currentPlace = "", currentAddress = "", interest = "",
				introduction = "";
		long created;
		List<String> favourites = new ArrayList<String>();
		LinkedHashMap<String, Alert> alerts = new LinkedHashMap<String, Alert>();
		LinkedHashSet<Integer> follows = new LinkedHashSet<Integer>();
		Map<String, List<String>> collections = new HashMap<String, List<String>>();
		List<Map<String, Object>> notices = new ArrayList<Map<String, Object>>();
		List<Letter> letters = new ArrayList<Letter>();
		int accessCount, seenAtMe, seenComment;

		String avatar() {
			return "/images/avatar/avatar_" + id + ".png";
		}
	}

	static class Alert {
		String code;
		String[] values = { "-1.0", "-1.0", "-1.0", "-1.0", "-1.0" };
		String[] actived = { "0", "0", "0", "0", "0" };
		boolean[] pushed = new boolean[5];
		boolean[] read = new boolean[5];
	}

	static class Letter {
		int from;
		long time;
		String body;
		boolean read;
	}

	static class Post {
		int id, userId, originalId, redirectId, type = 3, relationId;
		String text;
		long time;
		boolean deleted;
	}

	static class Comment {
		int id, postId, userId, replyToUserId;
		String text;
		long time;
	}

	static class Pick {
		int id, userId, buySell, days, postId;
		String code, reason;
		double target, priceAtPick;
		long time, end;
	}

	static class Blog {
		int id, userId, postId;
		String title, content, codes;
		long time;
	}

	static class ActionCode {
		String code;
		boolean reset;
		long expires;
	}

	static class PosKey {
		String phone;
		boolean reset;
		long expires;
	}

	private final Market market;
	private final SecureRandom random = new SecureRandom();
	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<String, Integer> loginKeys = new HashMap<String, Integer>();
	final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>();
	final Map<Integer, Comment> comments = new LinkedHashMap<Integer, Comment>();
	final Map<Integer, Pick> picks = new LinkedHashMap<Integer, Pick>();
	final Map<Integer, Blog> blogs = new LinkedHashMap<Integer, Blog>();
	final Map<String, ActionCode> actionCodes = new HashMap<String, ActionCode>();
	final Map<String, PosKey> posKeys = new HashMap<String, PosKey>();
	final List<String> feedback = new ArrayList<String>();
	final Map<String, Long> lastPush = new HashMap<String, Long>();
	private int nextUser = 1, nextPost = 1, nextComment = 1, nextPick = 1, nextBlog = 1;

	public Social(Market market) {
		this.market = market;
	}

	// ================================================================ helpers

	static Map<String, Object> ok(Object... keyValues) {
		Map<String, Object> m = Json.obj("state", Integer.valueOf(100));
		m.putAll(Json.obj(keyValues));
		return m;
	}

	static Map<String, Object> fail(String message) {
		return Json.obj("state", Integer.valueOf(200), "errorMessage", message);
	}

	static Map<String, Object> relogin() {
		return Json.obj("state", Integer.valueOf(300), "errorMessage", "登录已失效,请重新登录");
	}

	static String p(Map<String, String> params, String key) {
		String v = params.get(key);
		return v == null || v.equals("null") ? "" : v;
	}

	static int intParam(Map<String, String> params, String key, int def) {
		try {
			return Integer.parseInt(p(params, key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static boolean keyGiven(Map<String, String> params) {
		return p(params, "loginKey").length() > 0;
	}

	/** The user of the request's login key, or null when it is missing or unknown. */
	User userByKey(Map<String, String> params) {
		Integer id = loginKeys.get(p(params, "loginKey"));
		return id == null ? null : users.get(id);
	}

	User userById(String id) {
		try {
			return users.get(Integer.valueOf(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	User userByPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	User userByNickname(String nickname) {
		for (User u : users.values()) {
			if (u.nickname.equals(nickname)) {
				return u;
			}
		}
		return null;
	}

	/** One page of a list; a request without per_page gets the whole list. */
	static <T> List<T> page(List<T> list, Map<String, String> params, int defPerPage) {
		if (p(params, "per_page").length() == 0) {
			return new ArrayList<T>(list);
		}
		int page = Math.max(1, intParam(params, "page", 1));
		int per = Math.max(1, intParam(params, "per_page", defPerPage));
		int from = (page - 1) * per;
		if (from >= list.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + per)));
	}

	static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(t));
	}

	static String date(long t) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(t));
	}

	static String html(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private String newKey() {
		return String.format("%016x%016x", Long.valueOf(random.nextLong()), Long.valueOf(random.nextLong()));
	}

	String loginKeyFor(User u) {
		String key = newKey();
		loginKeys.put(key, Integer.valueOf(u.id));
		return key;
	}

	private static final Pattern TAG = Pattern.compile("#([^#\\s]{1,20})#");

	/** The stored text as the app's HTML: stocks, topics and @names become links. */
	String message(String text) {
		String h = html(text);
		StringBuffer sb = new StringBuffer();
		Matcher m = TAG.matcher(h);
		while (m.find()) {
			Market.Stock s = stockByNameOrCode(m.group(1));
			String rep = s != null ? "<a href=\"/stock/" + s.code + "$\">#" + m.group(1) + "#</a>" : "<span class=\"topic\">#" + m.group(1) + "#</span>";
			m.appendReplacement(sb, Matcher.quoteReplacement(rep));
		}
		m.appendTail(sb);
		h = sb.toString();
		// @name: the longest nickname that follows the @ (Chinese text has no separators)
		List<User> byLength = new ArrayList<User>(users.values());
		Collections.sort(byLength, new java.util.Comparator<User>() {
			public int compare(User a, User b) {
				return b.nickname.length() - a.nickname.length();
			}
		});
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < h.length()) {
			char c = h.charAt(i);
			User hit = null;
			if (c == '@') {
				for (User u : byLength) {
					if (h.startsWith(html(u.nickname), i + 1)) {
						hit = u;
						break;
					}
				}
			}
			if (hit != null) {
				String name = html(hit.nickname);
				out.append("<a href=\"/userId/").append(hit.id).append("\">@").append(name).append("</a>");
				i += 1 + name.length();
			} else {
				out.append(c);
				i++;
			}
		}
		return out.toString();
	}

	Market.Stock stockByNameOrCode(String s) {
		for (Market.Stock st : market.allStocks()) {
			if (st.name.equals(s) || st.code.equalsIgnoreCase(s) || st.code.substring(2).equals(s)) {
				return st;
			}
		}
		return null;
	}

	void notice(User to, String title, User from, String content) {
		to.notices.add(0, Json.obj("title", title, "user_name", from == null ? "系统" : from.nickname, "time",
				time(System.currentTimeMillis()), "content", content));
	}

	// ================================================================ points and counts

	int fansCount(User u) {
		int n = 0;
		for (User o : users.values()) {
			if (o.follows.contains(Integer.valueOf(u.id))) {
				n++;
			}
		}
		return n;
	}

	List<Post> postsBy(User u) {
		List<Post> list = new ArrayList<Post>();
		for (Post p : livePostsNewestFirst()) {
			if (p.userId == u.id) {
				list.add(p);
			}
		}
		return list;
	}

	List<Pick> picksBy(User u) {
		List<Pick> list = new ArrayList<Pick>();
		for (Pick k : picks.values()) {
			if (k.userId == u.id && !isDeleted(k.postId)) {
				list.add(0, k);
			}
		}
		return list;
	}

	int blogsBy(User u) {
		int n = 0;
		for (Blog b : blogs.values()) {
			if (b.userId == u.id) {
				n++;
			}
		}
		return n;
	}

	/** A pick is won when the price has moved its way since it was made. */
	boolean won(Pick k) {
		Market.Stock s = market.stock(k.code);
		if (s == null) {
			return false;
		}
		double now = market.quote(s).price;
		return k.buySell == 0 ? now > k.priceAtPick : now < k.priceAtPick;
	}

	int winners(User u) {
		int n = 0;
		for (Pick k : picksBy(u)) {
			if (won(k)) {
				n++;
			}
		}
		return n;
	}

	int points(User u) {
		return 2 * postsBy(u).size() + 5 * fansCount(u) + 10 * winners(u);
	}

	boolean isDeleted(int postId) {
		Post p = posts.get(Integer.valueOf(postId));
		return p == null || p.deleted;
	}

	List<Post> livePostsNewestFirst() {
		List<Post> list = new ArrayList<Post>();
		for (Post p : posts.values()) {
			if (!p.deleted) {
				list.add(0, p);
			}
		}
		return list;
	}

	int commentCount(Post p) {
		int n = 0;
		for (Comment c : comments.values()) {
			if (c.postId == p.id) {
				n++;
			}
		}
		return n;
	}

	int forwardCount(Post p) {
		int n = 0;
		for (Post o : posts.values()) {
			if (!o.deleted && o.redirectId == p.id) {
				n++;
			}
		}
		return n;
	}

	List<Comment> commentsOn(Post p) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments.values()) {
			if (c.postId == p.id) {
				list.add(0, c);
			}
		}
		return list;
	}

	// ================================================================ JSON forms

	Map<String, Object> postJson(Post p) {
		User u = users.get(Integer.valueOf(p.userId));
		Map<String, Object> m = Json.obj("id", String.valueOf(p.id), "user_id", String.valueOf(u.id), "user_name", u.nickname,
				"user_image_url", u.avatar(), "user_point", String.valueOf(points(u)), "time", time(p.time), "message",
				message(p.text), "forward_count", Integer.valueOf(forwardCount(p)), "comment_count",
				Integer.valueOf(commentCount(p)), "image_url", "");
		if (p.originalId > 0) {
			Post o = posts.get(Integer.valueOf(p.originalId));
			User ou = users.get(Integer.valueOf(o.userId));
			m.put("original_id", String.valueOf(o.id));
			m.put("original_wb_type", String.valueOf(o.type));
			m.put("original_relation_id", String.valueOf(o.relationId));
			m.put("original_user_id", String.valueOf(ou.id));
			m.put("original_user_name", ou.nickname);
			m.put("original_user_image_url", ou.avatar());
			m.put("original_message", o.deleted ? "此发言已被删除" : message(o.text));
			m.put("original_image_url", "");
			m.put("original_time", time(o.time));
			m.put("original_comment_count", String.valueOf(commentCount(o)));
			m.put("original_forward_count", String.valueOf(forwardCount(o)));
		}
		return m;
	}

	Map<String, Object> commentJson(Comment c) {
		User u = users.get(Integer.valueOf(c.userId));
		return Json.obj("id", String.valueOf(c.id), "user_id", String.valueOf(u.id), "user_name", u.nickname, "user_image_url",
				u.avatar(), "time_format", time(c.time), "comment", message(c.text));
	}

	static String periodLabel(int days) {
		for (int i = 0; i < PICK_DAYS.length; i++) {
			if (PICK_DAYS[i].equals(String.valueOf(days))) {
				return PICK_LABELS[i];
			}
		}
		return days + "天";
	}

	Map<String, Object> pickJson(Pick k) {
		User u = users.get(Integer.valueOf(k.userId));
		Market.Stock s = market.stock(k.code);
		Post p = posts.get(Integer.valueOf(k.postId));
		boolean ended = System.currentTimeMillis() > k.end;
		return Json.obj("id", String.valueOf(k.id), "wb_id", String.valueOf(k.postId), "buy_sell_kbn",
				Integer.valueOf(k.buySell), "type_kbn", Integer.valueOf(ended ? 2 : 0), "user_name", u.nickname, "user_id",
				String.valueOf(u.id), "user_point", String.valueOf(points(u)), "user_url", u.avatar(), "time_format",
				time(k.time), "target_price", Market.f2(k.target), "period", periodLabel(k.days), "end_date", date(k.end),
				"picks_title", (k.buySell == 0 ? "看涨" : "看跌") + s.name + "(" + s.code + ")", "picks_text",
				"预测时价格" + Market.f2(k.priceAtPick) + "元，目标价" + Market.f2(k.target) + "元，截止" + date(k.end), "reason",
				k.reason, "comment_count", Integer.valueOf(p == null ? 0 : commentCount(p)));
	}

	Map<String, Object> userBrief(User u, User viewer) {
		return Json.obj("user_image_url", u.avatar(), "user_name", u.nickname, "user_id", String.valueOf(u.id), "nickname",
				u.nickname, "follow", viewer != null && viewer.follows.contains(Integer.valueOf(u.id)) ? "1" : "0");
	}

	// ================================================================ accounts

	public Map<String, Object> login(Map<String, String> params) {
		User u = userByPhone(p(params, "phoneNum"));
		if (u == null || !u.password.equals(p(params, "passWord"))) {
			return fail("账号或密码错误");
		}
		return ok("loginKey", loginKeyFor(u), "userId", String.valueOf(u.id));
	}

	public Map<String, Object> logout(Map<String, String> params) {
		if (loginKeys.remove(p(params, "loginKey")) == null) {
			return relogin();
		}
		return ok();
	}

	public Map<String, Object> requestActionCode(Map<String, String> params) {
		String phone = p(params, "numberOrEmail");
		boolean reset = "2".equals(p(params, "type"));
		if (!phone.matches("1\\d{10}")) {
			return fail("手机号格式不正确");
		}
		User u = userByPhone(phone);
		if (reset && u == null) {
			return fail("该手机号尚未注册");
		}
		if (!reset && u != null) {
			return fail("该手机号已注册");
		}
		ActionCode c = new ActionCode();
		c.code = String.format("%06d", Integer.valueOf(random.nextInt(1000000)));
		c.reset = reset;
		c.expires = System.currentTimeMillis() + CODE_LIFETIME;
		actionCodes.put(phone, c);
		ApiServer.log("SMS to " + phone + ": action code " + c.code + (reset ? " (reset password)" : " (register)"));
		return ok();
	}

	public String actionCode(String phone) {
		ActionCode c = actionCodes.get(phone);
		return c == null ? null : c.code;
	}

	public Map<String, Object> checkActionCode(Map<String, String> params) {
		String phone = p(params, "phoneNum");
		ActionCode c = actionCodes.get(phone);
		if (c == null) {
			return fail("请先获取激活码");
		}
		if (System.currentTimeMillis() > c.expires) {
			actionCodes.remove(phone);
			return Json.obj("state", Integer.valueOf(300), "errorMessage", "激活码已过期");
		}
		if (!c.code.equals(p(params, "actCode").trim())) {
			return fail("激活码错误");
		}
		actionCodes.remove(phone);
		PosKey k = new PosKey();
		k.phone = phone;
		k.reset = c.reset;
		k.expires = System.currentTimeMillis() + CODE_LIFETIME;
		String key = newKey();
		posKeys.put(key, k);
		return ok("posKey", key);
	}

	private PosKey posKey(Map<String, String> params, boolean reset) {
		PosKey k = posKeys.get(p(params, "posKey"));
		if (k == null || k.reset != reset || !k.phone.equals(p(params, "phoneNum"))
				|| System.currentTimeMillis() > k.expires) {
			return null;
		}
		return k;
	}

	static String passwordProblem(String pw) {
		return pw.length() < 6 || pw.length() > 12 ? "密码长度应在6~12个字符之间" : null;
	}

	public Map<String, Object> registerCheckPoskey(Map<String, String> params) {
		PosKey k = posKey(params, false);
		if (k == null) {
			return Json.obj("state", Integer.valueOf(300), "errorMessage", "激活码已过期");
		}
		String nick = p(params, "nickName").trim();
		String pw = p(params, "passWord");
		if (nick.length() == 0) {
			return fail("昵称不能为空");
		}
		if (userByNickname(nick) != null) {
			return fail("该昵称已被使用");
		}
		if (passwordProblem(pw) != null) {
			return fail(passwordProblem(pw));
		}
		if (userByPhone(k.phone) != null) {
			return fail("该手机号已注册");
		}
		posKeys.remove(p(params, "posKey"));
		User u = addUser(k.phone, pw, nick);
		return ok("loginKey", loginKeyFor(u), "userId", String.valueOf(u.id));
	}

	User addUser(String phone, String password, String nickname) {
		User u = new User();
		u.id = nextUser++;
		u.phone = phone;
		u.password = password;
		u.nickname = nickname;
		u.created = System.currentTimeMillis();
		users.put(Integer.valueOf(u.id), u);
		notice(u, "欢迎", null, "欢迎注册，" + nickname + "！");
		return u;
	}

	public Map<String, Object> resetPassword(Map<String, String> params) {
		PosKey k = posKey(params, true);
		if (k == null) {
			return Json.obj("state", Integer.valueOf(300), "errorMessage", "激活码已过期");
		}
		String pw = p(params, "passWord");
		if (passwordProblem(pw) != null) {
			return fail(passwordProblem(pw));
		}
		User u = userByPhone(k.phone);
		if (u == null) {
			return fail("该手机号尚未注册");
		}
		posKeys.remove(p(params, "posKey"));
		u.password = pw;
		return ok("loginKey", loginKeyFor(u), "userId", String.valueOf(u.id));
	}

	public Map<String, Object> changePassword(Map<String, String> params) {
		User u = userByKey(params);
		if (u == null) {
			return relogin();
		}
		if (!u.password.equals(p(params, "oldPassWord"))) {
			return fail("原密码错误");
		}
		String pw = p(params, "newPassWord");
		if (passwordProblem(pw) != null) {
			return fail(passwordProblem(pw));
		}
		u.password = pw;
		return ok();
	}

	public Map<String, Object> feedback(Map<String, String> params) {
		String message = p(params, "message");
		if (message.length() == 0) {
			return fail("内容不能为空");
		}
		String entry = time(System.currentTimeMillis()) + " type " + p(params, "type") + ": " + message;
		feedback.add(entry);
		ApiServer.log("feedback " + entry);
		return ok();
	}

	public Map<String, Object> pushLastTime(Map<String, String> params) {
		String who = keyGiven(params) ? p(params, "loginKey") : p(params, "mac");
		lastPush.put(who, Long.valueOf(System.currentTimeMillis()));
		return ok("recommendWallAndroid", Integer.valueOf(market.apps().isEmpty() ? 0 : 1));
	}

	List<Post> mentions(User u) {
		List<Post> list = new ArrayList<Post>();
		for (Post p : livePostsNewestFirst()) {
			if (p.userId != u.id && p.text.contains("@" + u.nickname)) {
				list.add(p);
			}
		}
		return list;
	}

	/** Comments by others on the user's posts, or replies to the user; newest first. */
	List<Comment> commentsFor(User u) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments.values()) {
			Post p = posts.get(Integer.valueOf(c.postId));
			if (c.userId != u.id && p != null && !p.deleted && (p.userId == u.id || c.replyToUserId == u.id)) {
				list.add(0, c);
			}
		}
		return list;
	}

	public Map<String, Object> countOfNewMsgs(Map<String, String> params) {
		User u = userByKey(params);
		if (u == null) {
			return relogin();
		}
		int atMe = 0;
		for (Post p : mentions(u)) {
			if (p.id > u.seenAtMe) {
				atMe++;
			}
		}
		int onMe = 0;
		for (Comment c : commentsFor(u)) {
			if (c.id > u.seenComment) {
				onMe++;
			}
		}
		int letters = 0;
		for (Letter l : u.letters) {
			if (!l.read) {
				letters++;
			}
		}
		return ok("count", Json.obj("atMe", Integer.valueOf(atMe), "commentsOnMe", Integer.valueOf(onMe), "privateMessage",
				Integer.valueOf(letters)));
	}

	// ================================================================ favourite stocks

	public List<String> favourites(User u) {
		return u.favourites;
	}

	public Map<String, Object> addFavour(Map<String, String> params) {
		User u = userByKey(params);
		if (u == null) {
			return relogin();
		}
		String code = p(params, "code");
		if (market.stock(code) == null) {
			return fail("没有该股票");
		}
		if (u.favourites.contains(code)) {
			return fail("该股票已在自选股中");
		}
		u.favourites.add(0, code);
		return ok();
	}

	public Map<String, Object> removeFavour(Map<String, String> params) {
		User u = userByKey(params);
		if (u == null) {
			return relogin();
		}
		if (!u.favourites.remove(p(params, "code"))) {
			return fail("该股票不在自选股中");
		}
		return ok();
	}

	/** The list becomes the given codes in the given order; codes left out are removed. */
	public Map<String, Object> orderFavour(Map<String, String> params) {
		User u = userByKey(params);
		if (u == null) {
			return relogin();
		}
		List<String> order = new ArrayList<String>();
		for (String c : p(params, "codeList").split(",")) {
			c = c.trim();
			if (c.length() > 0 && market.stock(c) != null && !order.contains(c)) {
				order.add(c);
			}
		}
		u.favourites.clear();
		u.favourites.addAll(order);
		return ok();
	}

	// ================================================================ alerts

	/** Marks the active conditions that the current quote meets as pushed. */
	void evaluate(Alert a) {
		Market.Stock s = market.stock(a.code);
		if (s == null) {
			return;
		}
		Market.Quote q = market.quote(s);
		double[] now = { q.price, q.price, q.rate, -q.rate, q.turnover };
		for (int i = 0; i < 5; i++) {
			if (!"1".equals(a.actived[i]) || a.pushed[i]) {
				continue;
			}
			double v;
			try {
				v = Double.parseDouble(a.values[i]);
			} catch (NumberFormatException e) {
				continue;
			}
			boolean met = i == 1 ? now[i] <= v : now[i] >= v;
			if (met) {
				a.pushed[i] = true;
				a.read[i] = false;
			}
		}
	}

	/** {stock_alert, stock_alert_is_read} of a stock for a user (0, 1 when logged out). */
	public int[] alertFlags(User u, String code) {
		if (u == null || !u.alerts.containsKey(code)) {
			return new int[] { 0, 1 };
		}
		Alert a = u.alerts.get(code);
		evaluate(a);
		for (int i = 0; i < 5; i++) {
			if (a.pushed[i] && !a.read[i]) {
				return new int[] { 1, 0 };
			}
		}
		return new int[] { 1, 1 };
	}

	public Map<String, Object> addAlertStocks(Map<String, String> params) {
		User u = userByKey(params);
		if (u == null) {
			return relogin();
		}
		boolean any = false;
		for (String c : p(params, "codeList").split(",")) {
			c = c.trim();
			if (market.stock(c) == null) {
				continue;
			}
			any = true;
			if (!u.alerts.containsKey(c)) {
				Alert a = new Alert();
				a.code = c;
				u.alerts.put(c, a);
			}
		}
		return any ? ok() : fail("没有该股票");
	}

	public Map<String, Object> setAlertConditions(Map<String, String> params) {
		User u = userByKey(params);
		if (u == null) {
			return relogin();
		}
		String code = p(params, "stock_code");
		if (market.stock(code) == null) {
			return fail("没有该股票");
		}
		Alert a = u.alerts.get(code);
		if (a == null) {
			a = new Alert();
			a.code = code;
			u.alerts.put(code, a);
		}
		for (int i = 0; i < 5; i++) {
			String value = p(params, CONDITIONS[i]);
			String actived = "1".equals(p(params, CONDITIONS[i] + "_actived")) ? "1" : "0";
			if (value.length() == 0) {
				value = "-1.0";
			}
			try {
				Double.parseDouble(value);
			} catch (NumberFormatException e) {
				return fail("预警条件格式不正确");
			}
			if (!value.equals(a.values[i]) || !actived.equals(a.actived[i])) {
				a.pushed[i] = false;
				a.read[i] = false;
			}
			a.values[i] = value;
			a.actived[i] = actived;
		}
		evaluate(a);
		return ok();
	}

	public Map<String, Object> orderAlertStocks(Map<String, String> params) {
		User u = userByKey(params);
		if (u == null) {
			return relogin();
		}
		LinkedHashMap<String, Alert> next = new LinkedHashMap<String, Alert>();
		for (String c : p(params, "codeList").split(",")) {
			c = c.trim();
			if (u.alerts.containsKey(c)) {
				next.put(c, u.alerts.get(c));
			}
		}
		u.alerts.clear();
		u.alerts.putAll(next);
		return ok();
	}

	/** With stockCode, only that stock, and its pushed conditions count as read from then on. */
	public Map<String, Object> getAlertStocks(Map<String, String> params) {
		User u = userByKey(params);
		if (u == null) {
			return relogin();
		}
		String only = p(params, "stockCode");
		List<Object> list = new ArrayList<Object>();
		for (Alert a : u.alerts.values()) {
			if (only.length() > 0 && !only.equals(a.code)) {
				continue;
			}
			evaluate(a);
			Map<String, Object> m = Json.obj("stock_name", market.stock(a.code).name, "stock_code", a.code);
			for (int i = 0; i < 5; i++) {
				m.put(CONDITIONS[i], a.values[i]);
				m.put(CONDITIONS[i] + "_actived", a.actived[i]);
				m.put(CONDITIONS[i] + "_is_pushed", a.pushed[i] ? "1" : "0");
				m.put(CONDITIONS[i] + "_is_read", a.read[i] ? "1" : "0");
			}
			list.add(m);
			if (only.length() > 0) {
				Arrays.fill(a.read, true);
			}
		}
		return ok("list", list);
	}

	// ================================================================ collections

	static final String[] COLLECTION_TYPES = { "pick", "wb", "blog", "news" };

	boolean collectable(String type, String id) {
		if ("news".equals(type)) {
			return market.newsById(id) != null;
		}
		int n;
		try {
			n = Integer.parseInt(id.trim());
		} catch (NumberFormatException e) {
			return false;
		}
		if ("pick".equals(type)) {
			return picks.containsKey(Integer.valueOf(n));
		}
		if ("wb".equals(type)) {
			return !isDeleted(n);
		}
		if ("blog".equals(type)) {
			return blogs.containsKey(Integer.valueOf(n));
		}
		return false;
	}

	List<String> collection(User u, String type) {
		List<String> list = u.collections.get(type);
		if (list == null) {
			list = new ArrayList<String>();
			u.collections.put(type, list);
		}
		return list;
	}

	public Map<String, Object> addFavorite(Map<String, String> params) {
		User u = userByKey(params);
		if (u == null) {
			return relogin();
		}
		String type = p(params, "type");
		String id = p(params, "id").trim();
		if (!Arrays.asList(COLLECTION_TYPES).contains(type) || !collectable(type, id)) {
			return fail("收藏的内容不存在");
		}
		List<String> list = collection(u, type);
		if (!list.contains(id)) {
			list.add(0, id);
		}
		return ok();
	}

	public Map<String, Object> removeFavorite(Map<String, String> params) {
		User u = userByKey(params);
		if (u == null) {
			return relogin();
		}
		String type = p(params, "type");
		if (!Arrays.asList(COLLECTION_TYPES).contains(type)) {
			return fail("收藏类型不正确");
		}
		collection(u, type).remove(p(params, "id").trim());
		return ok();
	}

	public Map<String, Object> getFavorite(Map<String, String> params) {
		User u = userByKey(params);
		if (u == null) {
			return relogin();
		}
		String type = p(params, "type");
		String key = "pick".equals(type) ? "picks" : "blog".equals(type) ? "blogs" : "news".equals(type) ? "news" : "wb".equals(type) ? "wb" : null;
		if (key == null) {
			return fail("收藏类型不正确");
		}
		List<Object> items = new ArrayList<Object>();
		for (String id : collection(u, type)) {
			if (!collectable(type, id)) {
				continue;
			}
			if ("news".equals(type)) {
				items.add(Market.newsJson(market.newsById(id)));
			} else if ("pick".equals(type)) {
				items.add(pickJson(picks.get(Integer.valueOf(id))));
			} else if ("wb".equals(type)) {
				items.add(postJson(posts.get(Integer.valueOf(id))));
			} else if ("blog".equals(type)) {
				Blog b = blogs.get(Integer.valueOf(id));
				items.add(Json.obj("id", String.valueOf(b.id), "title", b.title, "time_format", time(b.time)));
			}
		}
		return ok(key, page(items, params, 8));
	}

	boolean collected(User u, String type, int id) {
		return u != null && collection(u, type).contains(String.valueOf(id));
	}

	// ================================================================ people

	String generation(User u) {
		if (u.birthday.length() >= 4) {
			try {
				int year = Integer.parseInt(u.birthday.substring(0, 4));
				return String.format("%02d后", Integer.valueOf(year / 10 * 10 % 100));
			} catch (NumberFormatException e) {
				return "";
			}
		}
		return "";
	}

	static String choice(String[] list, int oneBased) {
		return oneBased >= 1 && oneBased <= list.length ? list[oneBased - 1] : "";
	}

	String interestNames(User u) {
		StringBuilder sb = new StringBuilder();
		for (String id : u.interest.split(",")) {
			try {
				int i = Integer.parseInt(id.trim());
				if (i > 0 && i < INTERESTS.length) {
					if (sb.length() > 0) {
						sb.append('、');
					}
					sb.append(INTERESTS[i]);
				}
			} catch (NumberFormatException e) {
				// blank entries between commas
			}
		}
		return sb.toString();
	}

	/** The rank of the user by page views, 1 for the most viewed. */
	int accessRanking(User u) {
		int rank = 1;
		for (User o : users.values()) {
			if (o.accessCount > u.accessCount) {
				rank++;
			}
		}
		return rank;
	}

	public Map<String, Object> person(Map<String, String> params) {
		User viewer = userByKey(params);
		if (viewer == null && keyGiven(params)) {
			return relogin();
		}
		User u = userById(p(params, "userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (viewer == null || viewer.id != u.id) {
			u.accessCount++;
		}
		int point = points(u);
		return ok("user_id", String.valueOf(u.id), "nickname", u.nickname, "user_image_url", u.avatar(), "black_flag", "0",
				"listener_count", Integer.valueOf(u.follows.size()), "follow_count", Integer.valueOf(fansCount(u)),
				"broadcast_count", Integer.valueOf(postsBy(u).size()), "diary_count", Integer.valueOf(blogsBy(u)),
				"forecast_count", Integer.valueOf(picksBy(u).size()), "access_count", Integer.valueOf(u.accessCount),
				"favorite_stock_count", Integer.valueOf(u.favourites.size()), "fx_diary_count", Integer.valueOf(0),
				"fx_broadcast_count", Integer.valueOf(0), "certificate_flag", "0", "certificate_time", "",
				"certificate_suggest", "", "certificate_reason", "", "gender", choice(GENDERS, u.genderIdx), "generation",
				generation(u), "navite_place", "", "current_place", u.currentPlace, "biz_type_name", "", "sutra_year",
				choice(SUTRA_YEARS, u.sutraYearIdx), "investment_asset",
				u.investmentAssetId > 0 && u.investmentAssetId < INVEST_ASSETS.length ? INVEST_ASSETS[u.investmentAssetId] : "",
				"period", choice(PERIODS, u.periodIdx), "invest_style_names", choice(PERIODS, u.periodIdx), "interest",
				interestNames(u), "introduction", u.introduction, "human_point", Integer.valueOf(point), "human_total_point",
				Integer.valueOf(point + 10 * picksBy(u).size()), "acquisition_access", Integer.valueOf(u.accessCount),
				"acquisition_total_access", Integer.valueOf(u.accessCount), "winner", Integer.valueOf(winners(u)),
				"human_access_ranking", Integer.valueOf(accessRanking(u)), "follow",
				viewer != null && viewer.follows.contains(Integer.valueOf(u.id)) ? "1" : "0");
	}

	boolean mentionsStock(Post p, Set<String> codes) {
		for (String code : codes) {
			Market.Stock s = market.stock(code);
			if (s != null && (p.text.contains("#" + s.name + "#") || p.text.contains(s.code))) {
				return true;
			}
		}
		return false;
	}

	public Map<String, Object> personDetail(Map<String, String> params) {
		User u = userById(p(params, "userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		String type = p(params, "type");
		if ("pick".equals(type)) {
			List<Object> list = new ArrayList<Object>();
			for (Pick k : picksBy(u)) {
				list.add(pickJson(k));
			}
			return ok("picks", page(list, params, 10));
		}
		List<Object> list = new ArrayList<Object>();
		Set<String> favs = new LinkedHashSet<String>(u.favourites);
		for (Post p : livePostsNewestFirst()) {
			boolean take;
			if ("wb".equals(type)) {
				take = p.userId == u.id;
			} else if ("listenerWb".equals(type)) {
				take = u.follows.contains(Integer.valueOf(p.userId));
			} else if ("favorStockWb".equals(type)) {
				take = mentionsStock(p, favs);
			} else {
				return fail("类型不正确");
			}
			if (take) {
				list.add(postJson(p));
			}
		}
		return ok("wb", page(list, params, 10));
	}

	public Map<String, Object> listeners(Map<String, String> params, boolean fans) {
		User viewer = userByKey(params);
		if (viewer == null && keyGiven(params)) {
			return relogin();
		}
		User u = userById(p(params, "userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		List<Object> list = new ArrayList<Object>();
		if (fans) {
			for (User o : users.values()) {
				if (o.follows.contains(Integer.valueOf(u.id))) {
					list.add(userBrief(o, viewer));
				}
			}
		} else {
			for (Integer id : u.follows) {
				list.add(userBrief(users.get(id), viewer));
			}
		}
		return ok(fans ? "fans" : "listeners", page(list, params, 10));
	}

	public Map<String, Object> follow(Map<String, String> params, boolean add) {
		User me = userByKey(params);
		if (me == null) {
			return relogin();
		}
		User u = userById(p(params, "userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (u.id == me.id) {
			return fail("不能关注自己");
		}
		if (add) {
			if (me.follows.add(Integer.valueOf(u.id))) {
				notice(u, "新粉丝", me, me.nickname + "关注了你");
			}
		} else {
			me.follows.remove(Integer.valueOf(u.id));
		}
		return ok();
	}

	public Map<String, Object> myNotice(Map<String, String> params) {
		User u = userByKey(params);
		if (u == null) {
			return relogin();
		}
		return ok("notices", page(u.notices, params, 8));
	}

	public Map<String, Object> atMe(Map<String, String> params) {
		User u = userByKey(params);
		if (u == null) {
			return relogin();
		}
		List<Object> list = new ArrayList<Object>();
		for (Post p : mentions(u)) {
			list.add(postJson(p));
			u.seenAtMe = Math.max(u.seenAtMe, p.id);
		}
		return ok("wb", page(list, params, 10));
	}

	public Map<String, Object> commentsOnMe(Map<String, String> params) {
		User u = userByKey(params);
		if (u == null) {
			return relogin();
		}
		List<Object> list = new ArrayList<Object>();
		for (Comment c : commentsFor(u)) {
			User by = users.get(Integer.valueOf(c.userId));
			Post p = posts.get(Integer.valueOf(c.postId));
			list.add(Json.obj("user_image_url", by.avatar(), "user_id", String.valueOf(by.id), "user_name", by.nickname,
					"message_id", String.valueOf(p.id), "id", String.valueOf(c.id), "time", time(c.time), "message",
					message(p.text), "comment", message(c.text)));
			u.seenComment = Math.max(u.seenComment, c.id);
		}
		return ok("wb", page(list, params, 10));
	}

	public Map<String, Object> privateMessage(Map<String, String> params) {
		User u = userByKey(params);
		if (u == null) {
			return relogin();
		}
		List<Object> list = new ArrayList<Object>();
		for (Letter l : u.letters) {
			User from = users.get(Integer.valueOf(l.from));
			list.add(Json.obj("user_name", from.nickname, "user_id", String.valueOf(from.id), "user_image_url", from.avatar(),
					"time", time(l.time), "body", l.body));
			l.read = true;
		}
		return ok("privateMessages", page(list, params, 10));
	}

	void letter(User from, User to, String body) {
		Letter l = new Letter();
		l.from = from.id;
		l.time = System.currentTimeMillis();
		l.body = body;
		to.letters.add(0, l);
	}

	public Map<String, Object> getProfile(Map<String, String> params) {
		User u = userByKey(params);
		if (u == null) {
			return relogin();
		}
		return ok("data", Json.obj("nickname", u.nickname, "gender_idx", Integer.valueOf(u.genderIdx), "first_name",
				u.firstName, "last_name", u.lastName, "birthday", u.birthday, "current_place", u.currentPlace,
				"current_address", u.currentAddress, "sutra_year", Integer.valueOf(u.sutraYearIdx), "investment_asset_id",
				Integer.valueOf(u.investmentAssetId), "period", Integer.valueOf(u.periodIdx), "interest", u.interest,
				"introduction", u.introduction));
	}

	static int indexOf(String[] list, String text) {
		for (int i = 0; i < list.length; i++) {
			if (list[i].equals(text)) {
				return i + 1;
			}
		}
		return 0;
	}

	public Map<String, Object> updateProfile(Map<String, String> params) {
		User u = userByKey(params);
		if (u == null) {
			return relogin();
		}
		String nick = p(params, "nickname").trim();
		if (nick.length() == 0) {
			return fail("昵称不能为空");
		}
		User other = userByNickname(nick);
		if (other != null && other.id != u.id) {
			return fail("该昵称已被使用");
		}
		if (!p(params, "interest").matches("(\\d+,)*\\d*,?")) {
			return fail("兴趣格式不正确");
		}
		u.nickname = nick;
		u.genderIdx = indexOf(GENDERS, p(params, "gender"));
		u.firstName = p(params, "first_name");
		u.lastName = p(params, "last_name");
		u.birthday = p(params, "birthday");
		u.currentPlace = p(params, "current_place");
		u.currentAddress = p(params, "current_address");
		u.sutraYearIdx = indexOf(SUTRA_YEARS, p(params, "sutra_year_name"));
		int asset = intParam(params, "investment_asset_id", 0);
		u.investmentAssetId = asset >= 0 && asset < INVEST_ASSETS.length ? asset : 0;
		u.periodIdx = indexOf(PERIODS, p(params, "period_name"));
		u.introduction = p(params, "introduction");
		u.interest = p(params, "interest");
		return ok();
	}

	// ================================================================ posts

	static String textProblem(String text) {
		if (text.trim().length() == 0) {
			return "内容不能为空";
		}
		if (text.length() > 140) {
			return "内容不能超过140个字符";
		}
		return null;
	}

	Post addPost(User u, String text, Post redirect) {
		Post p = new Post();
		p.id = nextPost++;
		p.userId = u.id;
		p.text = text;
		p.time = System.currentTimeMillis();
		if (redirect != null) {
			p.redirectId = redirect.id;
			p.originalId = redirect.originalId > 0 ? redirect.originalId : redirect.id;
			User owner = users.get(Integer.valueOf(redirect.userId));
			if (owner.id != u.id) {
				notice(owner, "转发", u, u.nickname + "转发了你的发言");
			}
		}
		posts.put(Integer.valueOf(p.id), p);
		return p;
	}

	Comment addComment(User u, Post p, String text, Comment replyTo) {
		Comment c = new Comment();
		c.id = nextComment++;
		c.postId = p.id;
		c.userId = u.id;
		c.time = System.currentTimeMillis();
		c.text = text;
		if (replyTo != null) {
			User to = users.get(Integer.valueOf(replyTo.userId));
			c.replyToUserId = to.id;
			c.text = "回复@" + to.nickname + "：" + text;
		}
		comments.put(Integer.valueOf(c.id), c);
		return c;
	}

	Post livePost(String id) {
		try {
			Post p = posts.get(Integer.valueOf(id.trim()));
			return p == null || p.deleted ? null : p;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A new post, or a forward of redirectWbId (with commentNow, also a comment on it). */
	public Map<String, Object> sendWb(Map<String, String> params) {
		User u = userByKey(params);
		if (u == null) {
			return relogin();
		}
		String text = p(params, "content");
		if (textProblem(text) != null) {
			return fail(textProblem(text));
		}
		Post redirect = null;
		if (p(params, "redirectWbId").length() > 0) {
			redirect = livePost(p(params, "redirectWbId"));
			if (redirect == null) {
				return fail("该发言已被删除");
			}
		}
		Post p = addPost(u, text, redirect);
		if (redirect != null && "1".equals(p(params, "commentNow"))) {
			addComment(u, redirect, text, null);
		}
		if (redirect != null && "1".equals(p(params, "commentToHost")) && redirect.originalId > 0) {
			Post host = livePost(String.valueOf(redirect.originalId));
			if (host != null) {
				addComment(u, host, text, null);
			}
		}
		return ok("id", String.valueOf(p.id));
	}

	/** A comment on WbId; commentId makes it a reply, redirctToWb also forwards the post. */
	public Map<String, Object> commentWb(Map<String, String> params) {
		User u = userByKey(params);
		if (u == null) {
			return relogin();
		}
		String text = p(params, "content");
		if (textProblem(text) != null) {
			return fail(textProblem(text));
		}
		Post post = livePost(p(params, "WbId"));
		if (post == null) {
			return fail("该发言已被删除");
		}
		Comment replyTo = null;
		if (p(params, "commentId").length() > 0) {
			try {
				replyTo = comments.get(Integer.valueOf(p(params, "commentId").trim()));
			} catch (NumberFormatException e) {
				replyTo = null;
			}
			if (replyTo == null || replyTo.postId != post.id) {
				return fail("该评论不存在");
			}
		}
		Comment c = addComment(u, post, text, replyTo);
		if ("1".equals(p(params, "redirctToWb"))) {
			addPost(u, text, post);
		}
		if ("1".equals(p(params, "commentToHost")) && post.originalId > 0) {
			Post host = livePost(String.valueOf(post.originalId));
			if (host != null) {
				addComment(u, host, text, null);
			}
		}
		return ok("id", String.valueOf(c.id));
	}

	public Map<String, Object> removeWb(Map<String, String> params) {
		User u = userByKey(params);
		if (u == null) {
			return relogin();
		}
		Post p = livePost(p(params, "id"));
		if (p == null) {
			return fail("该发言不存在");
		}
		if (p.userId != u.id) {
			return fail("只能删除自己的发言");
		}
		p.deleted = true;
		Iterator<Comment> it = comments.values().iterator();
		while (it.hasNext()) {
			if (it.next().postId == p.id) {
				it.remove();
			}
		}
		return ok();
	}

	public Map<String, Object> searchTopic(Map<String, String> params) {
		String tag = p(params, "tag").trim();
		LinkedHashSet<String> topics = new LinkedHashSet<String>();
		for (Post p : livePostsNewestFirst()) {
			Matcher m = TAG.matcher(p.text);
			while (m.find()) {
				String t = m.group(1);
				if (stockByNameOrCode(t) == null && t.contains(tag)) {
					topics.add(t);
				}
			}
		}
		List<Object> list = new ArrayList<Object>();
		for (String t : topics) {
			list.add(Json.obj("topic", t));
		}
		return ok("list", list);
	}

	public Map<String, Object> searchMention(Map<String, String> params) {
		User me = userByKey(params);
		String tag = p(params, "tag").trim();
		List<User> candidates = new ArrayList<User>();
		if (me != null) {
			for (Integer id : me.follows) {
				candidates.add(users.get(id));
			}
			for (User o : users.values()) {
				if (o.follows.contains(Integer.valueOf(me.id)) && !candidates.contains(o)) {
					candidates.add(o);
				}
			}
		}
		if (me == null || tag.length() > 0) {
			for (User o : users.values()) {
				if (!candidates.contains(o)) {
					candidates.add(o);
				}
			}
		}
		List<Object> list = new ArrayList<Object>();
		for (User o : candidates) {
			if ((me == null || o.id != me.id) && o.nickname.contains(tag)) {
				list.add(Json.obj("nickname", o.nickname));
			}
		}
		return ok("list", list);
	}

	public Map<String, Object> wb(Map<String, String> params) {
		Post p = livePost(p(params, "id"));
		if (p == null) {
			return fail("该发言已被删除");
		}
		User viewer = userByKey(params);
		Map<String, Object> m = postJson(p);
		m.put("favorite", Integer.valueOf(collected(viewer, "wb", p.id) ? 1 : 0));
		List<Object> list = new ArrayList<Object>();
		for (Comment c : commentsOn(p)) {
			list.add(commentJson(c));
		}
		return ok("wb_message", m, "comment", page(list, params, 3));
	}

	// ================================================================ picks and blogs

	Pick activePick(User u, String code) {
		for (Pick k : picksBy(u)) {
			if (k.code.equals(code) && System.currentTimeMillis() <= k.end) {
				return k;
			}
		}
		return null;
	}

	public List<Pick> picksOf(String code) {
		List<Pick> list = new ArrayList<Pick>();
		for (Pick k : picks.values()) {
			if (k.code.equals(code) && !isDeleted(k.postId)) {
				list.add(0, k);
			}
		}
		return list;
	}

	/** The picks tab of a stock: its picks, the mean target of the running ones and their counts. */
	public Map<String, Object> stockPicks(String code, Map<String, String> params) {
		List<Object> list = new ArrayList<Object>();
		double sum = 0;
		int running = 0, buy = 0, sell = 0;
		for (Pick k : picksOf(code)) {
			list.add(pickJson(k));
			if (System.currentTimeMillis() <= k.end) {
				running++;
				sum += k.target;
				if (k.buySell == 0) {
					buy++;
				} else {
					sell++;
				}
			}
		}
		return Json.obj("picks", page(list, params, 8), "picks_price", running == 0 ? "---" : Market.f2(sum / running),
				"buy_picks_count", String.valueOf(buy), "sell_picks_count", String.valueOf(sell));
	}

	/** The posts tab of a stock: the posts that name it. */
	public List<Object> stockPosts(String code, Map<String, String> params) {
		Set<String> codes = new LinkedHashSet<String>(Collections.singletonList(code));
		List<Object> list = new ArrayList<Object>();
		for (Post p : livePostsNewestFirst()) {
			if (mentionsStock(p, codes)) {
				list.add(postJson(p));
			}
		}
		return page(list, params, 8);
	}

	public Map<String, Object> getPick(Map<String, String> params) {
		User u = userByKey(params);
		if (u == null) {
			return relogin();
		}
		Pick k = activePick(u, p(params, "code"));
		if (k == null) {
			return ok();
		}
		Map<String, Object> j = pickJson(k);
		return ok("pick", Json.obj("reason", j.get("reason"), "picks_text", j.get("picks_text"), "period", j.get("period"),
				"end_date", j.get("end_date"), "target_price", j.get("target_price")));
	}

	public Map<String, Object> pickEndDate(Map<String, String> params) {
		Map<String, Object> end = new LinkedHashMap<String, Object>();
		long now = System.currentTimeMillis();
		for (String d : PICK_DAYS) {
			end.put(d, date(now + Long.parseLong(d) * 86400000L));
		}
		return ok("endDate", end);
	}

	public Map<String, Object> sendPick(Map<String, String> params) {
		User u = userByKey(params);
		if (u == null) {
			return relogin();
		}
		String code = p(params, "code");
		Market.Stock s = market.stock(code);
		if (s == null) {
			return fail("没有该股票");
		}
		if (!Arrays.asList(PICK_DAYS).contains(p(params, "time"))) {
			return fail("预测期限不正确");
		}
		double target;
		try {
			target = Double.parseDouble(p(params, "price"));
		} catch (NumberFormatException e) {
			return fail("目标价格式不正确");
		}
		if (target <= 0) {
			return fail("目标价必须大于0");
		}
		if (activePick(u, code) != null) {
			return fail("您对该股票的预测尚未结束");
		}
		Pick k = new Pick();
		k.id = nextPick++;
		k.userId = u.id;
		k.code = code;
		k.target = target;
		k.priceAtPick = market.quote(s).price;
		k.buySell = "0".equals(p(params, "buySell")) ? 0 : 1;
		k.days = Integer.parseInt(p(params, "time"));
		k.time = System.currentTimeMillis();
		k.end = k.time + k.days * 86400000L;
		k.reason = p(params, "reason");
		Post post = addPost(u, "预测#" + s.name + "#" + (k.buySell == 0 ? "看涨" : "看跌") + "，目标价" + Market.f2(target) + "元，期限"
				+ periodLabel(k.days) + "。" + (k.reason.length() > 0 ? "理由：" + k.reason : ""), null);
		post.type = 2;
		post.relationId = k.id;
		k.postId = post.id;
		picks.put(Integer.valueOf(k.id), k);
		return ok("id", String.valueOf(k.id));
	}

	public Map<String, Object> pick(Map<String, String> params) {
		Pick k;
		try {
			k = picks.get(Integer.valueOf(p(params, "id").trim()));
		} catch (NumberFormatException e) {
			k = null;
		}
		if (k == null || isDeleted(k.postId)) {
			return fail("该预测不存在");
		}
		User viewer = userByKey(params);
		Map<String, Object> m = pickJson(k);
		m.put("wbId", String.valueOf(k.postId));
		m.put("favorite", Integer.valueOf(collected(viewer, "pick", k.id) ? 1 : 0));
		List<Object> list = new ArrayList<Object>();
		for (Comment c : commentsOn(posts.get(Integer.valueOf(k.postId)))) {
			list.add(commentJson(c));
		}
		return ok("pick", m, "comment", page(list, params, 3));
	}

	Blog addBlog(User u, String title, String content, String codes) {
		Blog b = new Blog();
		b.id = nextBlog++;
		b.userId = u.id;
		b.title = title;
		b.content = content;
		b.codes = codes;
		b.time = System.currentTimeMillis();
		Post post = addPost(u, "发表了日记《" + title + "》", null);
		post.type = 1;
		post.relationId = b.id;
		b.postId = post.id;
		blogs.put(Integer.valueOf(b.id), b);
		return b;
	}

	public Map<String, Object> blog(Map<String, String> params) {
		Blog b;
		try {
			b = blogs.get(Integer.valueOf(p(params, "id").trim()));
		} catch (NumberFormatException e) {
			b = null;
		}
		if (b == null) {
			return fail("该日记不存在");
		}
		User viewer = userByKey(params);
		StringBuilder stocks = new StringBuilder();
		for (String code : b.codes.split(",")) {
			Market.Stock s = market.stock(code.trim());
			if (s != null) {
				stocks.append("<a href=\"/stock/").append(s.code).append("$\">").append(s.name).append("</a> ");
			}
		}
		Post post = posts.get(Integer.valueOf(b.postId));
		List<Object> list = new ArrayList<Object>();
		for (Comment c : commentsOn(post)) {
			list.add(commentJson(c));
		}
		return ok("blog", Json.obj("favorite", Integer.valueOf(collected(viewer, "blog", b.id) ? 1 : 0), "wbId",
				String.valueOf(b.postId), "comment_count", String.valueOf(commentCount(post)), "title", b.title,
				"time_format", time(b.time), "content", b.content, "stock_list", stocks.toString().trim()), "comment",
				page(list, params, 10));
	}

	// ================================================================ seed

	/**
	 * Applies stubs/data/seed.tsv through the same operations the API uses. Rows: user, follow,
	 * favour, post, comment, forward, pick, blog, letter, collect (see the file's header).
	 */
	void seed(List<String[]> rows) {
		List<Post> seeded = new ArrayList<Post>();
		for (String[] f : rows) {
			String op = f[0];
			if ("user".equals(op)) {
				User u = addUser(f[1], f[2], f[3]);
				u.genderIdx = indexOf(GENDERS, f[4]);
				u.introduction = f[5];
			} else if ("follow".equals(op)) {
				User a = userByNickname(f[1]);
				User b = userByNickname(f[2]);
				if (a.follows.add(Integer.valueOf(b.id))) {
					notice(b, "新粉丝", a, a.nickname + "关注了你");
				}
			} else if ("favour".equals(op)) {
				userByNickname(f[1]).favourites.add(f[2]);
			} else if ("post".equals(op)) {
				seeded.add(addPost(userByNickname(f[1]), f[2], null));
			} else if ("forward".equals(op)) {
				seeded.add(addPost(userByNickname(f[1]), f[3], seeded.get(Integer.parseInt(f[2]) - 1)));
			} else if ("comment".equals(op)) {
				addComment(userByNickname(f[1]), seeded.get(Integer.parseInt(f[2]) - 1), f[3], null);
			} else if ("pick".equals(op)) {
				User u = userByNickname(f[1]);
				Map<String, String> params = new HashMap<String, String>();
				params.put("loginKey", loginKeyFor(u));
				params.put("code", f[2]);
				params.put("time", f[3]);
				params.put("price", f[4]);
				params.put("buySell", Double.parseDouble(f[4]) > market.quote(market.stock(f[2])).price ? "0" : "1");
				params.put("reason", f[5]);
				sendPick(params);
				loginKeys.remove(params.get("loginKey"));
				seeded.add(posts.get(Integer.valueOf(nextPost - 1)));
			} else if ("blog".equals(op)) {
				Blog b = addBlog(userByNickname(f[1]), f[2], f[3], f[4]);
				seeded.add(posts.get(Integer.valueOf(b.postId)));
			} else if ("letter".equals(op)) {
				letter(userByNickname(f[1]), userByNickname(f[2]), f[3]);
			} else if ("collect".equals(op)) {
				collection(userByNickname(f[1]), f[2]).add(0, f[3]);
			}
		}
	}
}
