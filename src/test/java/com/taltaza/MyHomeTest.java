/*
 * Covers my home page with real accounts made through the API. The static helpers here are shared
 * with the message and person-page tests: post, follow and listeners call the API with the
 * loginKey at index 1 and the userId at index 2 of a user array. openMyHome reaches the page from
 * the side menu. Tests read the feed HTML with page and html, the count fields with text, and the
 * navigation top with top. The filter sheet and the detail lists are opened, chosen in and closed.
 * Follow links, paging, badges and a refused key are checked against what the server reports
 * afterwards.
 */
package com.taltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.ixrarix.peanut.ViewController;
import com.taltaza.myHome.HomePageActivity;
import com.taltaza.myHome.MyHomePageDetailViewController;

/** Job 24: my home page (counts, feed and its filter sheet, detail lists, follow), the bar's badges. */
public class MyHomeTest extends AppTestBase {

	static String post(String[] user, String text) throws Exception {
		// The reply's id is returned so tests can comment on this post or find its links.
		return api("/sendWb", "content", text, "loginKey", user[1]).getString("id");
	}

	static void follow(String[] who, String[] whom) throws Exception {
		// The reply's state must equal 100, so a follow the server turns down fails the test at
		// once.
		assertEquals(100, api("/addFollow", "userId", whom[2], "loginKey", who[1]).getInt("state"));
	}

	static String listeners(String[] user) throws Exception {
		// Gives the listeners array as JSON text; callers test membership by searching it for a
		// nickname.
		return api("/listeners", "userId", user[2], "loginKey", user[1]).getJSONArray("listeners").toString();
	}

	/** Opens My home from the side menu of the started app. */
	static HomeActivity openMyHome(HomeActivity home) {
		home.slidingBarViewController.bottomMyTaltaza.performClick();
		// A fixed 2 s wait, after which my home's navigation controller must be the one shown.
		run(2000);
		assertEquals(home.myHomeNavigationController, home.nowShownNavigationController);
		return home;
	}

	static ViewController top(HomeActivity home) {
		return home.nowShownNavigationController.getTopViewController();
	}

	static boolean visible(View root, int id) {
		// Throws NullPointerException if the root has no view with this id.
		return root.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void myHomeFromTheSideMenuShowsMyCountsAndTheFeedOfWhomIFollow() throws Exception {
		String[] him = register();
		post(him, "他的发言一号");
		String[] me = register();
		follow(me, him);
		post(me, "我的发言一号");
		logIn(me);
		final HomeActivity home = openMyHome(startHome());

		String feed = page(home.myHomeViewController.view, "他的发言一号");
		assertTrue(feed.contains("<h3>关注的人的发言</h3>"));
		assertFalse(feed.contains("我的发言一号"));
		View v = home.myHomeViewController.view;
		// Only the speak count is waited on. The follow, fan and prediction counts are read as
		// soon as it shows 1.
		runUntil(() -> text(v, R.id.speak_num_textView).equals("1"));
		assertEquals("1", text(v, R.id.attention_num_textView));
		assertEquals("0", text(v, R.id.fansi_num_textView));
		assertEquals("0", text(v, R.id.predict_num_textView));
		assertEquals(View.VISIBLE, home.myHomeBarViewController.view.getVisibility());
	}

	@Test
	public void filterSheetSwitchesTheFeedToMyPostsOrMyStocks() throws Exception {
		String[] me = register();
		api("/addFavour", "code", "SH600000", "loginKey", me[1]);
		post(me, "自己的发言 #浦发银行# 看看");
		logIn(me);
		HomeActivity home = openMyHome(startHome());
		View feed = home.myHomeViewController.view;
		page(feed, "暂无发言");

		chooseInSheet(home, R.id.imageViewDown);
		assertTrue(page(feed, "<h3>发言</h3>").contains("自己的发言"));
		chooseInSheet(home, R.id.imageViewMiddle);
		assertTrue(page(feed, "<h3>自选股相关发言</h3>").contains("自己的发言"));
		// This option keeps the favourite-stock heading after a fixed 1 s wait, so it is checked
		// only by the heading not changing.
		chooseInSheet(home, R.id.imageViewBottom);
		run(1000);
		assertTrue(html(feed).contains("<h3>自选股相关发言</h3>"));
		chooseInSheet(home, R.id.imageViewMiddle1);
		assertTrue(page(feed, "暂无发言").length() > 0);
	}

	private static void chooseInSheet(HomeActivity home, int option) {
		// The title image starts HomePageActivity. Robolectric does not launch it, so it is built
		// from the recorded intent. A single ACTION_DOWN at (5, 5) on the option must finish the
		// sheet.
		home.myHomeViewController.view.findViewById(R.id.view_title_image).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(HomePageActivity.class.getName(), intent.getComponent().getClassName());
		HomePageActivity sheet = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
		long t = SystemClock.uptimeMillis();
		sheet.findViewById(option).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(sheet.isFinishing());
	}

	@Test
	public void sheetRestoredAfterTheProcessDiedClosesOnAChoice() throws Exception {
		// The static field hp is cleared through reflection. The sheet is then set up with no
		// intent and a saved Bundle, and a choice must still finish it.
		Field receiver = HomePageActivity.class.getDeclaredField("hp");
		receiver.setAccessible(true);
		receiver.set(null, null); // a new process: no home has set it
		HomePageActivity sheet = Robolectric.buildActivity(HomePageActivity.class).setup(new Bundle()).get();
		long t = SystemClock.uptimeMillis();
		sheet.findViewById(R.id.imageViewDown).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(sheet.isFinishing());
	}

	@Test
	public void detailListsShowFollowsFansMyPostsMyPicksAndNotices() throws Exception {
		String[] him = register();
		String[] fan = register();
		String[] me = register();
		follow(me, him);
		follow(fan, me);
		post(me, "列表里的发言");
		// One pick on SH600000 with buySell 0, which the prediction list below must show as a
		// rise.
		api("/sendPick", "loginKey", me[1], "time", "30", "code", "SH600000", "price", "99.00", "buySell", "0", "reason", "理由");
		logIn(me);
		HomeActivity home = openMyHome(startHome());

		String list = openList(home, R.id.content_attention_layout, "关注", him[3]);
		assertTrue(list.contains("/removeFollow?userId=" + him[2]));
		list = openList(home, R.id.content_fansi_layout, "粉丝", fan[3]);
		assertTrue(list.contains("/addFollow?userId=" + fan[2]));
		assertFalse(list.contains(him[3]));
		openList(home, R.id.content_speak_layout, "发言", "列表里的发言");
		openList(home, R.id.content_predict_layout, "预测", "看涨");
		// The notice list holds the fan's follow and the welcome message with my name.
		list = openList(home, R.id.inform_button, "通知", fan[3] + "关注了你");
		assertTrue(list.contains("欢迎注册，" + me[3]));
	}

	/** Taps a count (or the notice button) on my home, checks the list it opens, and goes back. */
	private static String openList(HomeActivity home, int button, String title, String text) throws Exception {
		home.myHomeViewController.view.findViewById(button).performClick();
		run(1000);
		ViewController list = top(home);
		// Each count must push a MyHomePageDetailViewController whose title matches. The back
		// button must then bring my home back to the top.
		assertTrue(list instanceof MyHomePageDetailViewController);
		assertEquals(title, text(list.view, R.id.view_title));
		String page = page(list.view, text);
		list.view.findViewById(R.id.back_button).performClick();
		run(1000);
		assertEquals(home.myHomeViewController, top(home));
		return page;
	}

	@Test
	public void followAndUnfollowFromTheLists() throws Exception {
		String[] him = register();
		String[] fan = register();
		String[] me = register();
		follow(me, him);
		follow(fan, me);
		logIn(me);
		HomeActivity home = openMyHome(startHome());

		home.myHomeViewController.view.findViewById(R.id.content_fansi_layout).performClick();
		run(1000);
		View fans = top(home).view;
		page(fans, "/addFollow?userId=" + fan[2]);
		// a link to another site whose path only looks like it opens in the browser
		assertTrue(tapLink(fans, "http://other.example/addFollow?userId=" + fan[2]));
		assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
		// That tap leaves my follow list unchanged.
		assertFalse(listeners(me).contains(fan[3]));
		// The relative link does follow the fan, and the page then swaps it for a removeFollow
		// link.
		assertTrue(tapLink(fans, "/addFollow?userId=" + fan[2]));
		page(fans, "/removeFollow?userId=" + fan[2]);
		assertTrue(listeners(me).contains(fan[3]));

		// An unfollow asks first. The negative button keeps the follow. The positive one removes
		// it, brings back the addFollow link, and leaves my follow of him in place.
		assertTrue(tapLink(fans, "/removeFollow?userId=" + fan[2]));
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		run(1000);
		assertTrue(listeners(me).contains(fan[3]));
		assertTrue(tapLink(fans, "/removeFollow?userId=" + fan[2]));
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		page(fans, "/addFollow?userId=" + fan[2]);
		assertFalse(listeners(me).contains(fan[3]));
		assertTrue(listeners(me).contains(him[3]));
	}

	@Test
	public void feedLoadsMoreWhenAPageIsFull() throws Exception {
		String[] him = register();
		// 25 posts: the first page shows post 25 but not post 5.
		for (int i = 1; i <= 25; i++) {
			post(him, "翻页发言" + i + "号");
		}
		String[] me = register();
		follow(me, him);
		logIn(me);
		HomeActivity home = openMyHome(startHome());
		View feed = home.myHomeViewController.view;
		page(feed, "翻页发言25号");
		assertFalse(html(feed).contains("翻页发言5号"));

		ListView list = home.myHomeViewController.dragRefreshableListViewController.listView;
		// Row 1 is the show-more cell. The next page is added below, so posts 1, 5 and 25 all stay
		// on the page.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertTrue(page(feed, "翻页发言5号").contains("翻页发言1号"));
		assertTrue(html(feed).contains("翻页发言25号"));
	}

	@Test
	public void barBadgesCountNewMessagesAndClearOnceRead() throws Exception {
		String[] him = register();
		String[] me = register();
		String mine = post(me, "请大家评论");
		post(him, "你好 @" + me[3] + " 看这里");
		api("/commentWb", "content", "评论一条", "loginKey", him[1], "WbId", mine);
		api("/commentWb", "content", "评论两条", "loginKey", him[1], "WbId", mine);
		logIn(me);
		final HomeActivity home = openMyHome(startHome());
		final View bar = home.myHomeBarViewController.view;

		// The badges count one mention and two comments, with no letter badge. The side menu's red
		// point shows as well.
		runUntil(() -> visible(bar, R.id.mePoint));
		assertEquals("1", text(bar, R.id.meRedPointNum));
		assertTrue(visible(bar, R.id.commentPoint));
		assertEquals("2", text(bar, R.id.commentRedPointNum));
		assertFalse(visible(bar, R.id.letterPoint));
		assertEquals(View.VISIBLE, home.slidingBarViewController.taltazaRedPoint.getVisibility());

		bar.findViewById(R.id.my_me_bottom).performClick();
		page(home.myHomeBarViewController.atMeViewController.view, "看这里");
		// Reading at-me clears only its own badge. The comment badge stays until its tab is
		// opened, and then the side menu point goes too.
		runUntil(() -> !visible(bar, R.id.mePoint));
		assertTrue(visible(bar, R.id.commentPoint));
		bar.findViewById(R.id.my_comment_bottom).performClick();
		runUntil(() -> !visible(bar, R.id.commentPoint));
		assertEquals(View.GONE, home.slidingBarViewController.taltazaRedPoint.getVisibility());
	}

	@Test
	public void aRefusedLoginKeyLogsMeOutAtTheNextCount() throws Exception {
		String[] me = newUser();
		final HomeActivity home = startHome();
		// The My home entry is visible while logged in. It must go once the count request meets
		// the key the server has logged out.
		assertEquals(View.VISIBLE, home.slidingBarViewController.bottomMyTaltaza.getVisibility());
		api("/logout", "loginKey", me[1]);
		runUntil(() -> !UserInfo.getUserInfo(home).isLogin());
		assertEquals(View.GONE, home.slidingBarViewController.bottomMyTaltaza.getVisibility());
	}
}
