package com.taltaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 22 (My collections) and 23 (announcement PDFs). */
public class CollectionTest extends AppTestBase {

	private static final String ASK_OFF_WIFI = "在2G/3G网络时下载会产生流量，是否继续";
	private static final String ASK_COLLECT = "是否添加收藏？";

	/** The phone has an SD card, and mobile data without Wi-Fi unless a test says otherwise. */
	@Before
	public void phone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(false);
	}

	@Test
	public void myCollectionsShowTheFourTabsAndRemoveAnAnnouncement() throws Exception {
		String[] user = loggedInUser();
		for (String[] fav : new String[][] { { "pick", "1" }, { "wb", "1" }, { "blog", "1" }, { "news", "2" } }) {
			call("/addFavorite", "type", fav[0], "id", fav[1], "loginKey", user[0]);
		}
		HomeActivity home = startHome();
		final MyCollectViewController collect = openCollections(home);
		assertTrue(waitForPage(collect, "/pick/1$").contains("看涨"));
		collect.tabBarButton2.performClick();
		assertTrue(waitForPage(collect, "/wb/1$").contains("#浦发银行#"));
		collect.tabBarButton3.performClick();
		assertTrue(waitForPage(collect, "/blog/show/1").contains("银行股估值随笔"));
		collect.tabBarButton4.performClick();
		String news = waitForPage(collect, "2024年第一季度报告");

		tap(web(collect.view), link(news, "[^\"]*#news"));
		runUntil(() -> favourites(user, "news").length() == 0);
		waitForPage(collect, "暂无收藏的公告");
		assertTrue(ShadowToast.showedToast("已删除收藏和文件"));
	}

	@Test
	public void moreShowsTheNextPageOfFavourites() throws Exception {
		String[] user = loggedInUser();
		for (int id = 9; id >= 1; id--) {
			call("/addFavorite", "type", "news", "id", String.valueOf(id), "loginKey", user[0]);
		}
		HomeActivity home = startHome();
		final MyCollectViewController collect = openCollections(home);
		collect.tabBarButton4.performClick();
		assertEquals(8, count(waitForPage(collect, "#news"), "#news\""));

		ListView list = collect.dragRefreshableListViewController.listView;
		shadowOf(list).performItemClick(list.getAdapter().getCount() - 1);
		runUntil(() -> count(page(collect), "#news\"") == 9);
	}

	@Test
	public void announcementPdfAsksOffWifiDownloadsOpensAndIsCollected() throws Exception {
		String[] user = loggedInUser();
		HomeActivity home = startHome();
		WebView announcements = openAnnouncements(home);
		String link = link(page(announcements), "/pdf/[^\"]*PDF");
		tap(announcements, link);
		AlertDialog ask = dialog(ASK_OFF_WIFI);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		File pdf = opened(home);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "taltaza/pdf/" + new File(link).getName().replace("PDF", "")),
				pdf);
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/notice.pdf")), Files.readAllBytes(pdf.toPath()));

		dialog(ASK_COLLECT).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runUntil(() -> favourites(user, "news").length() == 1);
		assertEquals(link.replace("PDF", ""), favourites(user, "news").getJSONObject(0).getString("pdf"));
	}

	@Test
	public void onWifiAFullPdfUrlOpensWithoutQuestionsAndAgainFromTheFile() throws Exception {
		String[] user = loggedInUser();
		network(true);
		call("/addFavorite", "type", "news", "id", "1", "loginKey", user[0]);
		HomeActivity home = startHome();
		WebView announcements = openAnnouncements(home);
		String link = link(page(announcements), "http://pdf\\.stockapp\\.example/[^\"]*PDF");
		tap(announcements, link);
		File pdf = opened(home);
		run(1000);
		assertNull("no question on Wi-Fi, none to collect what is collected", ShadowAlertDialog.getLatestAlertDialog());

		// Already downloaded: opened from the file; without a viewer app the app offers one.
		Files.write(pdf.toPath(), new byte[] { 1 });
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap(announcements, link);
		assertEquals("文件存在，直接打开!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, pdf.length());
		dialog("是否下载打开pdf文件的软件？");
	}

	@Test
	public void loggedOutCollectingLogsInFirst() throws Exception {
		String[] user = freshUser();
		network(true);
		HomeActivity home = startHome();
		WebView announcements = openAnnouncements(home);
		tap(announcements, link(page(announcements), "/pdf/[^\"]*PDF"));
		opened(home);
		dialog(ASK_COLLECT).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(100);
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginModalViewActivity.class.getName(), login.getComponent().getClassName());

		LoginModalViewActivity modal = Robolectric.buildActivity(LoginModalViewActivity.class, login).setup().get();
		((EditText) modal.findViewById(R.id.textEditSetPassword)).setText(user[2]);
		((EditText) modal.findViewById(R.id.textEditRePassword)).setText("123456");
		modal.findViewById(R.id.buttonLogin).performClick();
		runUntil(() -> favourites(user, "news").length() == 1);
	}

	@Test
	public void aCollectedPdfOpensFromMyCollectionsAndRemovingItDeletesTheFile() throws Exception {
		String[] user = loggedInUser();
		call("/addFavorite", "type", "news", "id", "5", "loginKey", user[0]);
		HomeActivity home = startHome();
		final MyCollectViewController collect = openCollections(home);
		collect.tabBarButton4.performClick();
		String news = waitForPage(collect, "[未下载]");
		tap(web(collect.view), link(news, "/pdf/[^\"]*PDF"));
		final File pdf = opened(home);
		assertNull("off Wi-Fi but nothing asked", ShadowAlertDialog.getLatestAlertDialog());
		runUntil(() -> page(collect) != null && !page(collect).contains("[未下载]"));

		tap(web(collect.view), link(page(collect), "[^\"]*#news"));
		runUntil(() -> !pdf.exists());
		assertEquals(0, favourites(user, "news").length());
	}

	@Test
	public void removingWithAnExpiredLoginLogsOut() throws Exception {
		String[] user = loggedInUser();
		call("/addFavorite", "type", "news", "id", "4", "loginKey", user[0]);
		HomeActivity home = startHome();
		final MyCollectViewController collect = openCollections(home);
		collect.tabBarButton4.performClick();
		String news = waitForPage(collect, "#news");
		call("/logout", "loginKey", user[0]);
		tap(web(collect.view), link(news, "[^\"]*#news"));
		runUntil(() -> "身份过期(300)".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(UserInfo.getUserInfo(home).isLogin());
		assertEquals(LoginModalViewActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anAnnouncementWithoutPdfSaysSoInsteadOfDownloading() throws Exception {
		loggedInUser();
		HomeActivity home = startHome();
		final MyCollectViewController collect = openCollections(home);
		collect.tabBarButton4.performClick();
		waitForPage(collect, "暂无收藏的公告");
		collect.newsDataReceived(new JSONObject("{\"state\":100,\"news\":[{\"id\":\"7\",\"title\":\"无详文公告\",\"pdf\":\"\",\"news_date\":\"2024-05-01\"}]}"), null);
		String news = waitForPage(collect, "无详文公告");
		tap(web(collect.view), link(news, "[^\"]*PDF"));
		run(2000);
		assertEquals("此公告暂无详文，请稍后再查看！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	// ------------------------------------------------------------------ driving the app

	/** Settings, 我的收藏; returns once the first tab has loaded (a tab tapped while loading is ignored). */
	private MyCollectViewController openCollections(HomeActivity home) throws Exception {
		home.slidingBarViewController.buttonSettings.performClick();
		run(500);
		ListView settings = (ListView) home.settingViewController.view.findViewById(R.id.settingListView);
		shadowOf(settings).performItemClick(2);
		run(500);
		final MyCollectViewController collect = (MyCollectViewController) home.nowShownNavigationController.getTopViewController();
		runUntil(() -> page(collect) != null);
		return collect;
	}

	/** Stock pool, SH600000's detail page, its announcements tab. */
	private WebView openAnnouncements(final HomeActivity home) throws Exception {
		home.slidingBarViewController.buttonStockPool.performClick();
		runUntil(() -> home.stockPoolViewController.adapter.data.size() > 1);
		int row = 0;
		while (!home.stockPoolViewController.adapter.data.get(row).stockCode.equals("SH600000")) {
			row++;
		}
		shadowOf(home.stockPoolViewController.adapter.listView).performItemClick(row);
		runUntil(() -> home.nowShownNavigationController.getTopViewController() instanceof StockDetailViewController);
		final View detail = ((StockDetailViewController) home.nowShownNavigationController.getTopViewController()).view;
		detail.findViewById(R.id.newsButton).performClick();
		runUntil(() -> page(web(detail)) != null && page(web(detail)).contains("PDF"));
		return web(detail);
	}

	private static void tap(WebView view, String url) {
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
	}

	private static AlertDialog dialog(final String message) throws Exception {
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The file of the PDF viewer intent the app started, once started. */
	private static File opened(final HomeActivity home) throws Exception {
		final Intent[] started = new Intent[1];
		runUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		assertEquals("application/pdf", started[0].getType());
		File file = new File(started[0].getData().getPath());
		assertTrue(file.isFile());
		return file;
	}

	private static String waitForPage(final MyCollectViewController collect, final String text) throws Exception {
		runUntil(() -> page(collect) != null && page(collect).contains(text));
		return page(collect);
	}

	private static String page(MyCollectViewController collect) {
		return page(web(collect.view));
	}

	/** What the app last loaded into the WebView (Robolectric's WebView shows nothing). */
	private static String page(WebView view) {
		return view == null || shadowOf(view).getLastLoadDataWithBaseURL() == null ? null
				: shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	private static WebView web(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = web(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String link(String html, String pattern) {
		Matcher m = Pattern.compile("href=\"(" + pattern + ")\"").matcher(html);
		assertTrue(pattern, m.find());
		return m.group(1);
	}

	private static int count(String text, String part) {
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	/** The phone's networks: mobile connected, Wi-Fi as given, with the type names a device reports. */
	private static void network(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", wifi));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", true));
	}

	private static NetworkInfo network(int type, String name, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, type, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}

	// ------------------------------------------------------------------ the server

	/** A new user registered through the API: loginKey, userId, phone (password 123456). */
	private static String[] freshUser() throws Exception {
		String phone = "15" + String.format("%09d", (long) (Math.random() * 1e9));
		call("/registerRequestActionCode", "registerMode", "phone", "numberOrEmail", phone, "source", "2200");
		JSONObject pos = call("/registerCheckActionCode", "actCode", api.actionCode(phone), "phoneNum", phone, "registerMode", "phone");
		JSONObject reg = call("/registerCheckPoskey", "posKey", pos.getString("posKey"), "phoneNum", phone, "passWord", "123456",
				"nickName", "藏" + phone);
		return new String[] { reg.getString("loginKey"), reg.getString("userId"), phone };
	}

	/** A new user, stored as the app stores it after logging in. */
	private static String[] loggedInUser() throws Exception {
		String[] user = freshUser();
		UserInfo.getUserInfo(RuntimeEnvironment.getApplication()).putUser(user[2], user[0], user[1]);
		return user;
	}

	private static JSONArray favourites(String[] user, String type) throws Exception {
		return call("/getFavorite", "type", type, "loginKey", user[0], "page", "1", "per_page", "20").getJSONArray(type);
	}

	private static JSONObject call(String path, String... params) throws Exception {
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			query.append(i == 0 ? "?" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(api.url() + path + query).openConnection(Proxy.NO_PROXY);
		InputStream in = new InflaterInputStream(c.getInputStream());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return new JSONObject(new String(out.toByteArray(), "UTF-8"));
	}
}
