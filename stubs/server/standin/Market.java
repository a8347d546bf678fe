// Part of the stand-in for the app's JSON API server (see ApiServer): the market data. It reads
// stubs/data/stocks.tsv, bars.tsv, news.tsv and site.tsv, and computes from them the quotes, the
// sorted lists, the search, the chart bars (weeks and months built from the days), the research,
// company and announcement pages, the ads and the recommended apps.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Market {

	public static class Bar {
		public String time;
		public double open, high, low, close;
		public long volume, amount;
	}

	public static class Stock {
		public String code, name, pinyin, kind, industry, reportDate, companyInfo, mainBusiness, shareBonus, cirHolder;
		public long totalShares, circShares;
		public double target, theoretic, eps, bps;
		public List<Bar> days = new ArrayList<Bar>();
		public List<Bar> minutes = new ArrayList<Bar>();

		public boolean isIndex() {
			return "index".equals(kind);
		}
	}

	public static class News {
		public String id, code, date, title, pdf;
	}

	/** Figures of the last trading day, computed from the bars. */
	public static class Quote {
		public double price, prevClose, open, high, low, change, rate, swing, turnover, amount;
		public long volume;
	}

	private final Map<String, Stock> stocks = new LinkedHashMap<String, Stock>();
	private final List<News> news = new ArrayList<News>();
	private final Map<String, String> ads = new LinkedHashMap<String, String>();
	private final List<String[]> apps = new ArrayList<String[]>();
	private String lastDay = "";

	public Market(File dir) throws IOException {
		for (String[] f : readTsv(new File(dir, "stocks.tsv"))) {
			Stock s = new Stock();
			s.code = f[0];
			s.name = f[1];
			s.pinyin = f[2];
			s.kind = f[3];
			s.totalShares = Long.parseLong(f[4]);
			s.circShares = Long.parseLong(f[5]);
			s.target = Double.parseDouble(f[6]);
			s.theoretic = Double.parseDouble(f[7]);
			s.eps = Double.parseDouble(f[8]);
			s.bps = Double.parseDouble(f[9]);
			s.industry = f[10];
			s.reportDate = f[11];
			s.companyInfo = f[12];
			s.mainBusiness = f[13];
			s.shareBonus = f[14];
			s.cirHolder = f[15];
			stocks.put(s.code, s);
		}
		for (String[] f : readTsv(new File(dir, "bars.tsv"))) {
			Stock s = stocks.get(f[0]);
			if (s == null) {
				continue;
			}
			Bar b = new Bar();
			b.time = f[2];
			b.open = Double.parseDouble(f[3]);
			b.high = Double.parseDouble(f[4]);
			b.low = Double.parseDouble(f[5]);
			b.close = Double.parseDouble(f[6]);
			b.volume = Long.parseLong(f[7]);
			b.amount = Long.parseLong(f[8]);
			if ("m".equals(f[1])) {
				s.minutes.add(b);
			} else {
				s.days.add(b);
				if (b.time.compareTo(lastDay) > 0) {
					lastDay = b.time;
				}
			}
		}
		for (String[] f : readTsv(new File(dir, "news.tsv"))) {
			News n = new News();
			n.id = f[0];
			n.code = f[1];
			n.date = f[2];
			n.title = f[3];
			n.pdf = f[4];
			news.add(n);
		}
		for (String[] f : readTsv(new File(dir, "site.tsv"))) {
			if ("ad".equals(f[0])) {
				ads.put(f[1], f[2]);
			} else if ("app".equals(f[0])) {
				String[] app = new String[f.length - 1];
				System.arraycopy(f, 1, app, 0, app.length);
				apps.add(app);
			}
		}
	}

	static List<String[]> readTsv(File file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				rows.add(line.split("\t", -1));
			}
		} finally {
			in.close();
		}
		return rows;
	}

	public Stock stock(String code) {
		return code == null ? null : stocks.get(code);
	}

	public List<Stock> allStocks() {
		return new ArrayList<Stock>(stocks.values());
	}

	/** Stocks only, without the indexes, in file order. */
	public List<Stock> tradedStocks() {
		List<Stock> list = new ArrayList<Stock>();
		for (Stock s : stocks.values()) {
			if (!s.isIndex()) {
				list.add(s);
			}
		}
		return list;
	}

	public String lastDay() {
		return lastDay;
	}

	public Map<String, String> ads() {
		return ads;
	}

	public List<String[]> apps() {
		return apps;
	}

	// ---------------------------------------------------------------- quotes

	public Quote quote(Stock s) {
		Quote q = new Quote();
		List<Bar> mins = s.minutes;
		Bar lastDayBar = s.days.isEmpty() ? null : s.days.get(s.days.size() - 1);
		q.prevClose = s.days.size() > 1 ? s.days.get(s.days.size() - 2).close : (lastDayBar != null ? lastDayBar.open : 0);
		if (!mins.isEmpty()) {
			q.open = mins.get(0).open;
			q.high = Double.NEGATIVE_INFINITY;
			q.low = Double.POSITIVE_INFINITY;
			for (Bar b : mins) {
				q.high = Math.max(q.high, b.high);
				q.low = Math.min(q.low, b.low);
				q.volume += b.volume;
				q.amount += b.amount;
			}
			q.price = mins.get(mins.size() - 1).close;
		} else if (lastDayBar != null) {
			q.open = lastDayBar.open;
			q.high = lastDayBar.high;
			q.low = lastDayBar.low;
			q.volume = lastDayBar.volume;
			q.amount = lastDayBar.amount;
			q.price = lastDayBar.close;
		}
		q.change = q.price - q.prevClose;
		q.rate = q.prevClose > 0 ? q.change / q.prevClose * 100 : 0;
		q.swing = q.prevClose > 0 ? (q.high - q.low) / q.prevClose * 100 : 0;
		q.turnover = s.circShares > 0 ? q.volume * 100.0 / s.circShares * 100 : 0;
		return q;
	}

	/** Percent from the price up to the analysts' target; 0 when there is no target. */
	public double targetDivid(Stock s, Quote q) {
		return s.target > 0 && q.price > 0 ? (s.target - q.price) / q.price * 100 : 0;
	}

	/** Percent from the price to the theoretic price: above 0 is undervalued. */
	public double theoreticRate(Stock s, Quote q) {
		return s.theoretic > 0 && q.price > 0 ? (s.theoretic - q.price) / q.price * 100 : 0;
	}

	public List<News> news(String code) {
		List<News> list = new ArrayList<News>();
		for (News n : news) {
			if (n.code.equals(code)) {
				list.add(n);
			}
		}
		Collections.sort(list, new Comparator<News>() {
			public int compare(News a, News b) {
				return b.date.compareTo(a.date);
			}
		});
		return list;
	}

	public News newsById(String id) {
		for (News n : news) {
			if (n.id.equals(id)) {
				return n;
			}
		}
		return null;
	}

	/** Announcements dated within 7 days of the last trading day. */
	public List<News> newNews(String code) {
		List<News> list = new ArrayList<News>();
		for (News n : news(code)) {
			if (daysBetween(n.date.replace("-", ""), lastDay) <= 7) {
				list.add(n);
			}
		}
		return list;
	}

	static int daysBetween(String yyyymmddA, String yyyymmddB) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
			long a = f.parse(yyyymmddA).getTime();
			long b = f.parse(yyyymmddB).getTime();
			return (int) Math.abs((b - a) / 86400000L);
		} catch (ParseException e) {
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * The quote fields every stock object carries (StockDetail.FormatStockDetail reads them):
	 * strings for the figures, ints for the flags. picksFlag, alert and alertRead come from the
	 * users' state.
	 */
	public Map<String, Object> detail(Stock s, int picksFlag, int alert, int alertRead) {
		Quote q = quote(s);
		boolean index = s.isIndex();
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("name", s.name);
		m.put("recent_price", f2(q.price));
		m.put("target_price", f2(s.target));
		m.put("price_change", f2(q.change));
		m.put("price_divid", f2(targetDivid(s, q)));
		m.put("price_change_rate", f2(q.rate));
		m.put("theoretic_price", f2(s.theoretic));
		m.put("before_end_price", f2(q.prevClose));
		m.put("before_end_price_with_xr", f2(q.prevClose));
		m.put("start_price", f2(q.open));
		m.put("max_price", f2(q.high));
		m.put("min_price", f2(q.low));
		m.put("turnover", f2(q.turnover));
		m.put("swing", f2(q.swing) + "%");
		m.put("pe", index || s.eps <= 0 ? "--" : f2(q.price / s.eps));
		m.put("pb", index || s.bps <= 0 ? "--" : f2(q.price / s.bps));
		m.put("dealing_volume", big(q.volume) + "手");
		m.put("total_shares", index ? "--" : big(s.totalShares) + "股");
		m.put("amount", big(Math.round(q.amount)) + "元");
		m.put("total_value", index ? "--" : big(Math.round(q.price * s.totalShares)) + "元");
		double rate = theoreticRate(s, q);
		m.put("rate_text", f2(rate));
		m.put("rate_text_short", s.theoretic > 0 ? (rate >= 0 ? "低估" : "高估") + f2(Math.abs(rate)) + "%" : "");
		m.put("target_divid_percent", bonusRatio(s));
		m.put("outside_news", Integer.valueOf(newNews(s.code).size()));
		m.put("stopped", Integer.valueOf(0));
		m.put("stock_stop_calendar", Integer.valueOf(0));
		m.put("price_change_state", Integer.valueOf(q.change < 0 ? 0 : 1));
		m.put("hidden_price_change", Integer.valueOf(0));
		m.put("stock_alert", Integer.valueOf(alert));
		m.put("stock_alert_is_read", Integer.valueOf(alertRead));
		m.put("stock_flags", new int[] { picksFlag, index ? 0 : 1, 0, index || news(s.code).isEmpty() ? 0 : 1 });
		return m;
	}

	/** "2023年度每10股派3.20元" gives "10派3.20"; "--" when the data names none. */
	static String bonusRatio(Stock s) {
		String t = s.shareBonus == null ? "" : s.shareBonus;
		int i = t.indexOf("每10股");
		if (i < 0) {
			return "--";
		}
		String rest = t.substring(i + 4).replace("元", "");
		return "10" + rest;
	}

	// ---------------------------------------------------------------- lists

	/** Codes of one list type, sorted; null for an unknown type. */
	public List<String> list(String type) {
		final Map<String, Quote> quotes = new LinkedHashMap<String, Quote>();
		List<Stock> pool = new ArrayList<Stock>();
		for (Stock s : tradedStocks()) {
			Quote q = quote(s);
			quotes.put(s.code, q);
			if ("stockPoolUp".equals(type)) {
				if (s.target > 0 && s.target > q.price) {
					pool.add(s);
				}
			} else if ("stockPoolDown".equals(type)) {
				if (s.target > 0 && s.target < q.price) {
					pool.add(s);
				}
			} else if ("underrate".equals(type)) {
				if (s.theoretic > 0 && s.theoretic > q.price) {
					pool.add(s);
				}
			} else if ("overrate".equals(type)) {
				if (s.theoretic > 0 && s.theoretic < q.price) {
					pool.add(s);
				}
			} else if ("increaseList".equals(type) || "decreaseList".equals(type) || "swingList".equals(type)
					|| "changeList".equals(type)) {
				pool.add(s);
			} else {
				return null;
			}
		}
		final String t = type;
		Collections.sort(pool, new Comparator<Stock>() {
			public int compare(Stock a, Stock b) {
				Quote qa = quotes.get(a.code);
				Quote qb = quotes.get(b.code);
				double ka, kb;
				if (t.startsWith("stockPool")) {
					ka = targetDivid(a, qa);
					kb = targetDivid(b, qb);
				} else if (t.endsWith("rate")) {
					ka = theoreticRate(a, qa);
					kb = theoreticRate(b, qb);
				} else if (t.startsWith("swing")) {
					ka = qa.swing;
					kb = qb.swing;
				} else if (t.startsWith("change")) {
					ka = qa.turnover;
					kb = qb.turnover;
				} else {
					ka = qa.rate;
					kb = qb.rate;
				}
				// largest first, except the down, overrated and decrease lists: smallest first
				boolean ascending = t.equals("stockPoolDown") || t.equals("overrate") || t.equals("decreaseList");
				return ascending ? Double.compare(ka, kb) : Double.compare(kb, ka);
			}
		});
		List<String> codes = new ArrayList<String>();
		for (Stock s : pool) {
			codes.add(s.code);
		}
		return codes;
	}

	/** Stocks and indexes whose code, name or pinyin initials match the tag. */
	public List<Stock> search(String tag) {
		List<Stock> list = new ArrayList<Stock>();
		String t = tag == null ? "" : tag.trim().toLowerCase(Locale.US);
		if (t.length() == 0) {
			return list;
		}
		for (Stock s : stocks.values()) {
			if (s.code.toLowerCase(Locale.US).contains(t) || s.name.toLowerCase(Locale.US).contains(t)
					|| s.pinyin.startsWith(t)) {
				list.add(s);
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- charts

	/** type 2 (or 7): the minute bars of the day; 10 days, 11 weeks, 12 months; null if unknown. */
	public List<Map<String, Object>> chart(Stock s, int type) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (type == 2 || type == 7) {
			for (Bar b : s.minutes) {
				rows.add(barJson(b.time, b));
			}
			return rows;
		}
		List<Bar> bars;
		if (type == 10) {
			bars = s.days;
		} else if (type == 11) {
			bars = group(s.days, Calendar.WEEK_OF_YEAR);
		} else if (type == 12) {
			bars = group(s.days, Calendar.MONTH);
		} else {
			return null;
		}
		for (Bar b : bars) {
			rows.add(barJson(b.time.substring(0, 4) + "/" + b.time.substring(4, 6) + "/" + b.time.substring(6, 8), b));
		}
		return rows;
	}

	private static Map<String, Object> barJson(String time, Bar b) {
		return Json.obj("timeStamp", time, "open", f2(b.open), "high", f2(b.high), "low", f2(b.low), "close", f2(b.close),
				"volume", String.valueOf(b.volume));
	}

	/** Days grouped by calendar week or month; each group is dated by its last day. */
	static List<Bar> group(List<Bar> days, int field) {
		List<Bar> out = new ArrayList<Bar>();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		String lastKey = null;
		Bar cur = null;
		for (Bar d : days) {
			String key;
			try {
				Date date = f.parse(d.time);
				cal.setTime(date);
				if (field == Calendar.WEEK_OF_YEAR) {
					// Monday of that week names the group
					cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
					key = f.format(cal.getTime());
				} else {
					key = d.time.substring(0, 6);
				}
			} catch (ParseException e) {
				continue;
			}
			if (!key.equals(lastKey)) {
				cur = new Bar();
				cur.open = d.open;
				cur.high = d.high;
				cur.low = d.low;
				out.add(cur);
				lastKey = key;
			}
			cur.time = d.time;
			cur.high = Math.max(cur.high, d.high);
			cur.low = Math.min(cur.low, d.low);
			cur.close = d.close;
			cur.volume += d.volume;
			cur.amount += d.amount;
		}
		return out;
	}

	// ---------------------------------------------------------------- pages of the detail tabs

	public Map<String, Object> research(Stock s) {
		Quote q = quote(s);
		double avgClose = 0;
		for (Bar b : s.days) {
			avgClose += b.close;
		}
		avgClose = s.days.isEmpty() ? q.price : avgClose / s.days.size();
		double per = s.eps != 0 ? q.price / s.eps : 0;
		double pastPer = s.eps != 0 ? avgClose / s.eps : 0;
		double pbr = s.bps > 0 ? q.price / s.bps : 0;
		double relPbr = s.bps > 0 ? avgClose / s.bps : 0;
		double rate = theoreticRate(s, q);
		double ma20 = movingAverage(s.days, 20);
		double first = s.days.isEmpty() ? q.price : s.days.get(0).close;
		double period = first > 0 ? (q.price - first) / first * 100 : 0;
		String state = rate >= 0 ? "低估" : "高估";
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("theoretic_price", f2(s.theoretic));
		r.put("rate_text_short", s.theoretic > 0 ? state + f2(Math.abs(rate)) + "%" : "");
		r.put("chapter1", s.name + "的理论价格为" + f2(s.theoretic) + "元，现价" + f2(q.price) + "元，" + state + f2(Math.abs(rate)) + "%。");
		r.put("chapter2", "按每股收益" + f2(s.eps) + "元计算，当前市盈率" + f2(per) + "倍，近" + s.days.size() + "个交易日平均市盈率" + f2(pastPer) + "倍。");
		r.put("chapter3", "按每股净资产" + f2(s.bps) + "元计算，当前市净率" + f2(pbr) + "倍，近" + s.days.size() + "个交易日平均市净率" + f2(relPbr) + "倍。");
		r.put("chapter4", "20日均价" + f2(ma20) + "元，现价" + (q.price >= ma20 ? "位于均线之上" : "位于均线之下") + "。");
		r.put("chapter5", "所属行业：" + s.industry + "。当日振幅" + f2(q.swing) + "%，换手率" + f2(q.turnover) + "%。");
		r.put("chapter6", "综合估值，" + s.name + "目前" + (rate >= 0 ? "被低估" : "被高估") + "。");
		r.put("cost_per", per > 0 && per < pastPer ? "被低估" : "被高估");
		r.put("per", f2(per));
		r.put("past_per", f2(pastPer));
		r.put("cost_pbr", pbr < relPbr ? "被低估" : "被高估");
		r.put("pbr", f2(pbr));
		r.put("rel_pbr", f2(relPbr));
		r.put("research_achievement_text", "近" + s.days.size() + "个交易日涨跌幅" + f2(period) + "%。");
		StringBuilder table = new StringBuilder("<table><tr><th>月份</th><th>收盘</th></tr>");
		for (Bar b : group(s.days, Calendar.MONTH)) {
			table.append("<tr><td>").append(b.time.substring(0, 4)).append('-').append(b.time.substring(4, 6))
					.append("</td><td>").append(f2(b.close)).append("</td></tr>");
		}
		table.append("</table>");
		r.put("research_achievement_table", table.toString());
		return r;
	}

	static double movingAverage(List<Bar> days, int n) {
		int from = Math.max(0, days.size() - n);
		double sum = 0;
		for (int i = from; i < days.size(); i++) {
			sum += days.get(i).close;
		}
		return days.size() > from ? sum / (days.size() - from) : 0;
	}

	public Map<String, Object> company(Stock s) {
		Quote q = quote(s);
		String finance = "<table><tr><td>每股收益</td><td>" + f2(s.eps) + "元</td></tr><tr><td>每股净资产</td><td>" + f2(s.bps)
				+ "元</td></tr><tr><td>总股本</td><td>" + big(s.totalShares) + "股</td></tr><tr><td>流通股本</td><td>"
				+ big(s.circShares) + "股</td></tr><tr><td>总市值</td><td>" + big(Math.round(q.price * s.totalShares))
				+ "元</td></tr></table>";
		return Json.obj("finance", finance, "share_bonus", s.shareBonus, "report_date", s.reportDate, "cir_holder", s.cirHolder,
				"company_info", s.companyInfo, "main_business", s.mainBusiness);
	}

	public static Map<String, Object> newsJson(News n) {
		return Json.obj("id", n.id, "title", n.title, "pdf", n.pdf, "news_date", n.date);
	}

	// ---------------------------------------------------------------- formatting

	static String f2(double d) {
		if (Math.abs(d) < 0.005) {
			d = 0;
		}
		return String.format(Locale.US, "%.2f", d);
	}

	/** 15240359 gives "1524.04万"; 29352000000 gives "293.52亿". */
	static String big(long n) {
		if (Math.abs(n) >= 100000000L) {
			return f2(n / 100000000.0) + "亿";
		}
		if (Math.abs(n) >= 10000L) {
			return f2(n / 10000.0) + "万";
		}
		return String.valueOf(n);
	}
}
