/*
 * Covers the at-me, comment and letter tabs of my home's bottom bar with users made through the
 * API. Content is written from one account about another with post and /commentWb, and logIn with
 * openMyHome shows the app as the receiving user. tab clicks a bar button, waits 500 ms and
 * returns the bar's currentView, which page and html then search for text. The tests check that
 * each tab's view replaces the last one and that lockView follows the chosen tab. They also cover
 * empty lists, paging past eight items, show more tapped early, and a refused key.
 */
package com.taltaza;

import static com.taltaza.MyHomeTest.openMyHome;
import static com.taltaza.MyHomeTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;

import org.junit.Test;

import com.taltaza.myHome.MyHomeBarViewController;

/** Job 25: the @me, comments-on-me and letters tabs of my home's bottom bar. */
public class MessagesTest extends AppTestBase {

	private static View tab(HomeActivity home, int button) {
		// The result is whatever view the bar shows now, so callers can match it to a controller's
		// view and later check it was detached.
		home.myHomeBarViewController.view.findViewById(button).performClick();
		run(500);
		return home.myHomeBarViewController.currentView;
	}

	@Test
	public void atMeAndCommentsOnMeTabsShowWhatOthersWroteToMe() throws Exception {
		String[] him = register();
		String[] me = register();
		String mine = post(me, "我写的原文");
		// me[3] goes after the @ so the post mentions the second account. The comment below is
		// attached to the id that post returned for my own text.
		post(him, "提一下 @" + me[3] + " 的看法");
		api("/commentWb", "content", "写得不错", "loginKey", him[1], "WbId", mine);
		logIn(me);
		HomeActivity home = openMyHome(startHome());
		MyHomeBarViewController bar = home.myHomeBarViewController;

		View atMe = tab(home, R.id.my_me_bottom);
		assertEquals(bar.atMeViewController.view, atMe);
		assertTrue(page(atMe, "的看法").contains(him[3]));
		// lockView is true while a message tab is shown and goes back to false on the home tab.
		assertTrue(home.myHomeViewController.lockView);

		View comments = tab(home, R.id.my_comment_bottom);
		// Switching tabs detaches the previous tab's view, so its parent is null.
		assertNull(atMe.getParent());
		String page = page(comments, "写得不错");
		assertTrue(page.contains("我写的原文"));
		// The comment's link path is /wbComment/ followed by the commented post's id and an
		// underscore.
		assertTrue(page.contains("/wbComment/" + mine + "_"));

		tab(home, R.id.my_home_bottom);
		assertNull(comments.getParent());
		assertFalse(home.myHomeViewController.lockView);
	}

	@Test
	public void lettersTabShowsMyLetters() throws Exception {
		// A fixed account whose letter list already holds a greeting from another user.
		logIn("13800000000", "123456");
		HomeActivity home = openMyHome(startHome());

		View letters = tab(home, R.id.my_letter_bottom);
		assertEquals(home.myHomeBarViewController.letterViewController.view, letters);
		assertTrue(page(letters, "你好，欢迎来到财库，有问题可以问我。").contains("股友小王"));
	}

	@Test
	public void emptyTabsSayThereIsNothing() throws Exception {
		newUser();
		HomeActivity home = openMyHome(startHome());
		assertTrue(page(tab(home, R.id.my_me_bottom), "暂无").length() > 0);
		assertTrue(page(tab(home, R.id.my_comment_bottom), "暂无评论").length() > 0);
		assertTrue(page(tab(home, R.id.my_letter_bottom), "暂无私信").length() > 0);
	}

	@Test
	public void atMeLoadsMoreWhenAPageOfEightIsFull() throws Exception {
		String[] him = register();
		String[] me = register();
		// Nine mentions where a page holds eight: the first page reaches the ninth and leaves out
		// the first.
		for (int i = 1; i <= 9; i++) {
			post(him, "第" + i + "次提到 @" + me[3]);
		}
		logIn(me);
		HomeActivity home = openMyHome(startHome());
		View atMe = tab(home, R.id.my_me_bottom);
		page(atMe, "第9次提到");
		assertFalse(html(atMe).contains("第1次提到"));

		ListView list = home.myHomeBarViewController.atMeViewController.dragRefreshableListViewController.listView;
		// Row 1 is the show-more cell here. After it, the page holds the oldest mention as well as
		// the newest.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertTrue(page(atMe, "第1次提到").contains("第9次提到"));
	}

	@Test
	public void showMoreTappedBeforeTheFirstReplyStillShowsCommentsAndLetters() throws Exception {
		String[] him = register();
		String[] me = register();
		api("/commentWb", "content", "先点了更多", "loginKey", him[1], "WbId", post(me, "原文"));
		logIn(me);
		HomeActivity home = openMyHome(startHome());
		MyHomeBarViewController bar = home.myHomeBarViewController;

		bar.view.findViewById(R.id.my_comment_bottom).performClick();
		// No wait follows the tab click, so show more is tapped while the tab's first request is
		// still open. The list must still end up with the comment, or with the empty-letters text.
		tapShowMoreAtOnce(home, bar.commentViewController.dragRefreshableListViewController.listView);
		assertTrue(page(bar.currentView, "先点了更多").length() > 0);
		bar.view.findViewById(R.id.my_letter_bottom).performClick();
		tapShowMoreAtOnce(home, bar.letterViewController.dragRefreshableListViewController.listView);
		assertTrue(page(bar.currentView, "暂无私信").length() > 0);
	}

	/** Lays the window out as its next frame would and taps the "show more" cell, before the looper hands on the tab's first reply. */
	private static void tapShowMoreAtOnce(HomeActivity home, ListView list) {
		View window = home.getWindow().getDecorView();
		int w = window.getWidth(), h = window.getHeight();
		// Measuring and laying out the decor view by hand creates the list's children, so
		// getChildAt(1) exists without running the looper.
		window.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		window.layout(0, 0, w, h);
		list.performItemClick(list.getChildAt(1), 1, 0);
	}

	@Test
	public void aTabAsksToLogInAgainWhenTheKeyIsRefused() throws Exception {
		String[] me = newUser();
		HomeActivity home = openMyHome(startHome());
		// The key is logged out on the server first. The tab's request is then refused, and the
		// app must start LoginModalViewActivity.
		api("/logout", "loginKey", me[1]);
		tab(home, R.id.my_me_bottom);
		runUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(LoginModalViewActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
