/*
 * Robolectric tests of the My Collections screen and of opening announcement PDFs from web views.
 * A @Before step mounts external storage and sets mobile data without Wi-Fi. Each test makes a
 * user and seeds favourites through api, then drives the app by clicks and link taps. It checks
 * both the page HTML and the server's favourite list, read through favourites(). Helpers wait for
 * a dialog by its message, pick hrefs by regex, and capture the view intent to find the downloaded
 * file.
 */
package com.taltaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 22 (My collections) and 23 (announcement PDFs). */
public class CollectionTest extends AppTestBase {

	/**
	 * dialog() compares these texts with exact string equality, so they must match the app's
	 * messages character for character.
	 */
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
		String[] user = newUser();
		// One favourite per tab type; the news favourite has id 2.
		for (String[] fav : new String[][] { { "pick", "1" }, { "wb", "1" }, { "blog", "1" }, { "news", "2" } }) {
			api("/addFavorite", "type", fav[0], "id", fav[1], "loginKey", user[1]);
		}
		HomeActivity home = startHome();
		final MyCollectViewController collect = openCollections(home);
		// openCollections returns only after the first tab has loaded.
		assertTrue(page(collect.view, "/pick/1$").contains("看涨"));
		// a tab tapped while another tab's request is pending loads its own
		collect.tabBarButton1.performClick();
		// Tab 1 and tab 2 are tapped back to back; tab 2 must still end up showing its own page.
		collect.tabBarButton2.performClick();
		assertTrue(page(collect.view, "/wb/1$").contains("#浦发银行#"));
		collect.tabBarButton3.performClick();
		assertTrue(page(collect.view, "/blog/show/1").contains("银行股估值随笔"));
		collect.tabBarButton4.performClick();
		String news = page(collect.view, "2024年第一季度报告");

		// The remove link is the first href ending in #news; the test waits for the server list to
		// empty, then for the empty-state text on the page.
		tapLink(collect.view, link(news, "[^\"]*#news"));
		runUntil(() -> favourites(user, "news").length() == 0);
		page(collect.view, "暂无收藏的公告");
		assertTrue(ShadowToast.showedToast("已删除收藏和文件"));
	}

	@Test
	public void moreShowsTheNextPageOfFavourites() throws Exception {
		String[] user = newUser();
		// Nine news favourites, added with ids 9 down to 1.
		for (int id = 9; id >= 1; id--) {
			api("/addFavorite", "type", "news", "id", String.valueOf(id), "loginKey", user[1]);
		}
		HomeActivity home = startHome();
		final MyCollectViewController collect = openCollections(home);
		collect.tabBarButton4.performClick();
		// The first page shows eight, counted by the hrefs that end in #news followed by a quote.
		assertEquals(8, count(page(collect.view, "#news"), "#news\""));

		ListView list = collect.dragRefreshableListViewController.listView;
		// The last row of the list fetches more, which must bring the ninth favourite.
		shadowOf(list).performItemClick(list.getAdapter().getCount() - 1);
		runUntil(() -> count(html(collect.view), "#news\"") == 9);
	}

	@Test
	public void announcementPdfAsksOffWifiDownloadsOpensAndIsCollected() throws Exception {
		String[] user = newUser();
		HomeActivity home = startHome();
		WebView announcements = webView(openAnnouncements(home));
		// A relative /pdf/ link ending in PDF; off Wi-Fi, the question must be answered yes before
		// the download starts.
		String link = link(html(announcements), "/pdf/[^\"]*PDF");
		tapLink(announcements, link);
		AlertDialog ask = dialog(ASK_OFF_WIFI);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		File pdf = opened(home);
		// The file is saved under taltaza/pdf on external storage, named after the link's last
		// segment with every PDF in it removed.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "taltaza/pdf/" + new File(link).getName().replace("PDF", "")),
				pdf);
		// A byte-for-byte comparison with notice.pdf from the data folder.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/notice.pdf")), Files.readAllBytes(pdf.toPath()));

		dialog(ASK_COLLECT).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runUntil(() -> favourites(user, "news").length() == 1);
		// The saved favourite's pdf field is the link with PDF removed, the same rule as for the
		// file name.
		assertEquals(link.replace("PDF", ""), favourites(user, "news").getJSONObject(0).getString("pdf"));
	}

	@Test
	public void onWifiAFullPdfUrlOpensWithoutQuestionsAndAgainFromTheFile() throws Exception {
		String[] user = newUser();
		network(true);
		api("/addFavorite", "type", "news", "id", "1", "loginKey", user[1]);
		HomeActivity home = startHome();
		WebView announcements = webView(openAnnouncements(home));
		// Wi-Fi and an absolute link; the user already has news 1 collected, so there is no
		// collect prompt either.
		String link = link(html(announcements), "http://pdf\\.stockapp\\.example/[^\"]*PDF");
		tapLink(announcements, link);
		File pdf = opened(home);
		run(1000);
		assertNull("no question on Wi-Fi, none to collect what is collected", ShadowAlertDialog.getLatestAlertDialog());

		// Already downloaded: opened from the file; without a viewer app the app offers one.
		Files.write(pdf.toPath(), new byte[] { 1 });
		// checkActivities(true) makes starting an activity with no handler throw, which sends the
		// app to its offer to download a viewer.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tapLink(announcements, link);
		assertEquals("文件存在，直接打开!", ShadowToast.getTextOfLatestToast());
		// The one-byte file is still one byte, so it was opened as it was, not downloaded again.
		assertEquals(1, pdf.length());
		dialog("是否下载打开pdf文件的软件？");
	}

	@Test
	public void loggedOutCollectingLogsInFirst() throws Exception {
		// The user exists on the server, but the app is not logged in, so collecting must first
		// start the login modal.
		String[] user = register();
		network(true);
		HomeActivity home = startHome();
		WebView announcements = webView(openAnnouncements(home));
		tapLink(announcements, link(html(announcements), "/pdf/[^\"]*PDF"));
		opened(home);
		dialog(ASK_COLLECT).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(100);
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginModalViewActivity.class.getName(), login.getComponent().getClassName());

		LoginModalViewActivity modal = Robolectric.buildActivity(LoginModalViewActivity.class, login).setup().get();
		((EditText) modal.findViewById(R.id.textEditSetPassword)).setText(user[0]);
		((EditText) modal.findViewById(R.id.textEditRePassword)).setText("123456");
		// Logging in through the modal carries on with the pending collect, which the server list
		// confirms.
		modal.findViewById(R.id.buttonLogin).performClick();
		runUntil(() -> favourites(user, "news").length() == 1);
	}

	@Test
	public void aCollectedPdfOpensFromMyCollectionsAndRemovingItDeletesTheFile() throws Exception {
		String[] user = newUser();
		api("/addFavorite", "type", "news", "id", "5", "loginKey", user[1]);
		HomeActivity home = startHome();
		final MyCollectViewController collect = openCollections(home);
		collect.tabBarButton4.performClick();
		// This text marks an entry whose file is not on the phone yet.
		String news = page(collect.view, "[未下载]");
		tapLink(collect.view, link(news, "/pdf/[^\"]*PDF"));
		final File pdf = opened(home);
		// A download started from My Collections asks nothing, even off Wi-Fi.
		assertNull("off Wi-Fi but nothing asked", ShadowAlertDialog.getLatestAlertDialog());
		// The marker must leave the page once the download is done.
		runUntil(() -> html(collect.view).length() > 0 && !html(collect.view).contains("[未下载]"));

		tapLink(collect.view, link(html(collect.view), "[^\"]*#news"));
		// Removing the favourite also deletes the downloaded file.
		runUntil(() -> !pdf.exists());
		assertEquals(0, favourites(user, "news").length());
	}

	@Test
	public void removingWithAnExpiredLoginLogsOut() throws Exception {
		String[] user = newUser();
		api("/addFavorite", "type", "news", "id", "4", "loginKey", user[1]);
		HomeActivity home = startHome();
		final MyCollectViewController collect = openCollections(home);
		collect.tabBarButton4.performClick();
		String news = page(collect.view, "#news");
		// The login key is revoked on the server only, so the app still counts as logged in until
		// its remove call gets the error reply.
		api("/logout", "loginKey", user[1]);
		tapLink(collect.view, link(news, "[^\"]*#news"));
		// The state 300 reply shows as this toast, logs the app out and opens the login modal.
		runUntil(() -> "身份过期(300)".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(UserInfo.getUserInfo(home).isLogin());
		assertEquals(LoginModalViewActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anAnnouncementWithoutPdfSaysSoInsteadOfDownloading() throws Exception {
		newUser();
		HomeActivity home = startHome();
		final MyCollectViewController collect = openCollections(home);
		collect.tabBarButton4.performClick();
		page(collect.view, "暂无收藏的公告");
		// A reply with an empty pdf field is fed straight into newsDataReceived, without going
		// through the server.
		collect.newsDataReceived(new JSONObject("{\"state\":100,\"news\":[{\"id\":\"7\",\"title\":\"无详文公告\",\"pdf\":\"\",\"news_date\":\"2024-05-01\"}]}"), null);
		String news = page(collect.view, "无详文公告");
		tapLink(collect.view, link(news, "[^\"]*PDF"));
		// Two seconds pass so that any started activity would have shown up; only the toast may
		// appear.
		run(2000);
		assertEquals("此公告暂无详文，请稍后再查看！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	// ------------------------------------------------------------------ driving the app

	/** Settings, 我的收藏; returns once the first tab has loaded. */
	private MyCollectViewController openCollections(HomeActivity home) throws Exception {
		// Row 2 of the settings list opens My Collections, which becomes the top controller of the
		// navigation controller now shown.
		home.slidingBarViewController.buttonSettings.performClick();
		run(500);
		ListView settings = (ListView) home.settingViewController.view.findViewById(R.id.settingListView);
		shadowOf(settings).performItemClick(2);
		run(500);
		final MyCollectViewController collect = (MyCollectViewController) home.nowShownNavigationController.getTopViewController();
		runUntil(() -> html(collect.view).length() > 0);
		return collect;
	}

	private static AlertDialog dialog(final String message) throws Exception {
		// Polls until the most recent dialog carries exactly this message; older dialogs are never
		// examined.
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The file of the PDF viewer intent the app started, once started. */
	private static File opened(final HomeActivity home) throws Exception {
		final Intent[] started = new Intent[1];
		// The intent is stored inside the condition because getNextStartedActivity removes it from
		// the queue, so a second call would return a different one.
		runUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		assertEquals("application/pdf", started[0].getType());
		// The path of the intent's data URI is the downloaded file.
		File file = new File(started[0].getData().getPath());
		assertTrue(file.isFile());
		return file;
	}

	private static String link(String html, String pattern) {
		// The pattern is wrapped in href="(...)" and the first match's URL is returned; when
		// nothing matches, the assertion fails with the pattern as its message.
		Matcher m = Pattern.compile("href=\"(" + pattern + ")\"").matcher(html);
		assertTrue(pattern, m.find());
		return m.group(1);
	}

	private static JSONArray favourites(String[] user, String type) throws Exception {
		// The first page of up to 20 favourites of one type; the reply keys the array by the type
		// name.
		return api("/getFavorite", "type", type, "loginKey", user[1], "page", "1", "per_page", "20").getJSONArray(type);
	}
}
