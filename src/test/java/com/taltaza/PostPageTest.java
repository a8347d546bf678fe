/*
 * Tests the pages for a post, a pick and a blog that open from a stock page's web tabs. Every test
 * seeds its data through api before startHome, then walks the screens. open taps a link found in
 * the page html and waits until the wanted controller is on top of nowShownNavigationController
 * with html loaded. Comments go through EditCommentActivity, and favourite toggles are checked
 * against the server through favorites.
 */
package com.taltaza;

import static com.taltaza.PostEditorTest.openFavourite;
import static com.taltaza.PostEditorTest.started;
import static com.taltaza.PostEditorTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.ixrarix.peanut.ViewController;
import com.taltaza.wbAbout.EditCommentActivity;

public class PostPageTest extends AppTestBase {

	@Test
	public void myPostPageTakesACommentIsCollectedAndDeleted() throws Exception {
		String[] me = newUser();
		api("/addFavour", "code", "SZ000002", "loginKey", me[1]);
		// The post carries the stock's topic tag, which puts it on that stock's post tab; its id
		// builds the href matched below.
		final String post = api("/sendWb", "content", "#万科A# 观望", "loginKey", me[1]).getString("id");
		final HomeActivity home = startHome();
		final StockDetailViewController detail = openFavourite(home);
		detail.view.findViewById(R.id.wbButton).performClick();
		// Waits for the tab to load and list the link to the post.
		page(detail.view, "/wb/" + post + "$");
		final View wb = open(home, detail.view, "/wb/" + post + "$", WbCommentViewController.class);
		assertTrue(html(wb).contains("观望"));
		// The post belongs to the logged-in user, so the delete button is shown.
		assertEquals(View.VISIBLE, wb.findViewById(R.id.deleteButton).getVisibility());

		wb.findViewById(R.id.comment).performClick();
		final EditCommentActivity comment = started(home, EditCommentActivity.class);
		((EditText) comment.findViewById(R.id.edit_text_comment)).setText("补充一句");
		touch(comment.findViewById(R.id.view_send_image));
		// The comment must show up in the reloaded page, and the comment screen must have closed.
		page(wb, "<div>补充一句</div>");
		assertTrue(comment.isFinishing());

		wb.findViewById(R.id.collect).performClick();
		// String.valueOf guards against no toast yet, because a null toast becomes "null" rather
		// than throwing. startsWith allows more text after the prefix.
		runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已添加到收藏"));
		assertTrue(favorites(me[1], "wb").contains("\"id\":\"" + post + "\""));
		// A second tap on the same button removes the favourite again.
		wb.findViewById(R.id.collect).performClick();
		runUntil(() -> "已删除收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(favorites(me[1], "wb").contains("\"id\":\"" + post + "\""));

		wb.findViewById(R.id.deleteButton).performClick();
		// Deleting pops back to the stock detail screen.
		runUntil(() -> home.nowShownNavigationController.getTopViewController() == detail);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The /wb lookup for the deleted id still reports state 200.
		assertEquals(200, api("/wb", "id", post).getInt("state"));
	}

	@Test
	public void pickPageTakesACommentAndBlogPageIsCollected() throws Exception {
		// The pick is sent by another user, so its page must hide the delete button.
		String[] other = newUser();
		String pick = api("/sendPick", "loginKey", other[1], "code", "SZ000858", "time", "7", "price", "1.00", "buySell", "1")
				.getString("id");
		String blogPost = null;
		JSONArray laoli = api("/personDetail", "type", "wb", "userId", "3").getJSONArray("wb");
		// Scans user "3"'s posts for the blog text; the last match wins, and blogPost stays null
		// if none matches.
		for (int i = 0; i < laoli.length(); i++) {
			if (laoli.getJSONObject(i).getString("message").contains("银行股估值随笔")) {
				blogPost = laoli.getJSONObject(i).getString("id");
			}
		}
		String[] me = newUser();
		api("/addFavour", "code", "SZ000858", "loginKey", me[1]);
		// redirectWbId makes this post a repost, and its page then links to the blog.
		String repost = api("/sendWb", "content", "#五粮液# 转一篇日记", "loginKey", me[1], "redirectWbId", blogPost)
				.getString("id");
		final HomeActivity home = startHome();
		final StockDetailViewController detail = openFavourite(home);
		detail.view.findViewById(R.id.pickButton).performClick();
		page(detail.view, "/pick/" + pick + "$");
		final View pickPage = open(home, detail.view, "/pick/" + pick + "$", PickCommentViewController.class);
		// The page renders the pick's fields as sent above.
		assertTrue(html(pickPage).contains("看跌 目标价1.00 期限1周"));
		assertEquals(View.GONE, pickPage.findViewById(R.id.deleteButton).getVisibility());
		pickPage.findViewById(R.id.collect).performClick();
		runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已添加到收藏"));
		assertTrue(favorites(me[1], "pick").contains("\"id\":\"" + pick + "\""));
		pickPage.findViewById(R.id.comment).performClick();
		final EditCommentActivity comment = started(home, EditCommentActivity.class);
		((EditText) comment.findViewById(R.id.edit_text_comment)).setText("看空理由呢");
		touch(comment.findViewById(R.id.view_send_image));
		page(pickPage, "看空理由呢");

		pickPage.findViewById(R.id.back_button).performClick();
		// Back returns to the stock detail before the post tab is opened.
		runUntil(() -> home.nowShownNavigationController.getTopViewController() == detail);
		detail.view.findViewById(R.id.wbButton).performClick();
		page(detail.view, "/wb/" + repost + "$");
		View wb = open(home, detail.view, "/wb/" + repost + "$", WbCommentViewController.class);
		// The blog is reached from the repost's page, not from the stock page, and id 1 is what
		// the favourites check expects.
		View blog = open(home, wb, "/blog/show/1$", BlogCommentViewController.class);
		assertTrue(html(blog).contains("<h3>银行股估值随笔</h3>"));
		blog.findViewById(R.id.collect).performClick();
		runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已添加到收藏"));
		assertTrue(favorites(me[1], "blog").contains("\"id\":\"1\""));
	}

	@Test
	public void postPageLoadsMoreCommentsUntilNoneAreLeft() throws Exception {
		String[] me = newUser();
		api("/addFavour", "code", "SH600036", "loginKey", me[1]);
		final String post = api("/sendWb", "content", "#招商银行# 楼", "loginKey", me[1]).getString("id");
		// Four comments are added to the post before the app starts.
		for (int i = 1; i <= 4; i++) {
			api("/commentWb", "content", "第" + i + "楼", "loginKey", me[1], "WbId", post);
		}
		final HomeActivity home = startHome();
		final StockDetailViewController detail = openFavourite(home);
		detail.view.findViewById(R.id.wbButton).performClick();
		page(detail.view, "/wb/" + post + "$");
		final View wb = open(home, detail.view, "/wb/" + post + "$", WbCommentViewController.class);
		// The first page of comments must leave out the oldest one.
		assertTrue(html(wb).contains("第2楼") && !html(wb).contains("第1楼"));
		final ListView list = (ListView) wb.findViewById(R.id.wbListView);
		// The row at position 1 is clicked as the load-more row; the first click brings the oldest
		// comment.
		list.performItemClick(list.getChildAt(1), 1, 0);
		page(wb, "第1楼");
		list.performItemClick(list.getChildAt(1), 1, 0);
		// A second click, with nothing left, gives the no-more-comments toast.
		runUntil(() -> "没有更多评论!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loggedOutPickPageShowsItsCommentCount() throws Exception {
		String[] other = newUser();
		String pick = api("/sendPick", "loginKey", other[1], "code", "SZ000858", "time", "7", "price", "1.00", "buySell", "1")
				.getString("id");
		// Each pick has its own post, and a comment on that post is what the pick page counts.
		String post = api("/pick", "id", pick).getJSONObject("pick").getString("wbId");
		api("/commentWb", "content", "有道理", "loginKey", other[1], "WbId", post);
		// Three empty strings leave the app logged out.
		logIn(new String[] { "", "", "" });
		final HomeActivity home = startHome();
		home.slidingBarViewController.buttonStockPool.performClick();
		run(2000);
		// Opens the pick page through the home's link handler directly, because no loaded page
		// holds its link.
		home.shouldOverrideUrlLoading("/pick/" + pick + "$");
		runUntil(() -> home.nowShownNavigationController.getTopViewController() instanceof PickCommentViewController);
		// page returns the html once it contains the comment, and the count must read one.
		assertTrue(page(home.nowShownNavigationController.getTopViewController().view, "有道理").contains("评论(1)"));
	}

	// ---------------------------------------------------------------- helpers

	/** Taps a page link and waits for the screen it opens. */
	static View open(final HomeActivity home, View from, String href, final Class<? extends ViewController> cls)
			throws Exception {
		// tap asserts the link is in from's html before handing it to the app.
		tap(from, href);
		runUntil(() -> cls.isInstance(home.nowShownNavigationController.getTopViewController()));
		final View v = home.nowShownNavigationController.getTopViewController().view;
		// The controller can be on top before its page arrives, so this also waits for some html.
		runUntil(() -> html(v).length() > 0);
		return v;
	}

	static String favorites(String key, String type) throws Exception {
		// Only the first 50 favourites come back, which covers the few each test adds.
		return api("/getFavorite", "type", type, "loginKey", key, "page", "1", "per_page", "50").toString();
	}
}
