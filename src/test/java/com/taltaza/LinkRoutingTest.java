/*
 * Follows the links in a stock page's post list and in a post's comment page: person, stock,
 * outside site, image viewer, reply and pick links, plus the login screen these open when logged
 * out. Each test seeds posts through api(), opens the page with the PostEditorTest helpers, taps a
 * link with tap or tapLink, and checks the Intent that was started or the new top view controller.
 */
package com.taltaza;

import static com.taltaza.PostEditorTest.openFavourite;
import static com.taltaza.PostEditorTest.started;
import static com.taltaza.PostEditorTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.ixrarix.peanut.ShowWebImageActivity;
import com.taltaza.myHome.PersonHomeViewController;
import com.taltaza.wbAbout.EditCommentActivity;
import com.taltaza.wbAbout.EditPickActivity;

public class LinkRoutingTest extends AppTestBase {

	@Test
	public void linksOfAPostOpenPersonStockBrowserAndImage() throws Exception {
		String[] me = newUser();
		api("/addFavour", "code", "SH601318", "loginKey", me[1]);
		final String post = api("/sendWb", "content", "#中国平安# 对比 #平安银行# 问@股友小王", "loginKey", me[1])
				.getString("id");
		final HomeActivity home = startHome();
		final StockDetailViewController detail = openFavourite(home);
		detail.view.findViewById(R.id.wbButton).performClick();
		// Waits until the seeded post's link is on the page before tapping anything in it.
		page(detail.view, "/wb/" + post + "$");

		tap(detail.view, "/userId/2");
		runUntil(() -> home.nowShownNavigationController.getTopViewController() instanceof PersonHomeViewController);
		// Pops the person page so the remaining links are tapped on the same detail controller.
		home.nowShownNavigationController.popViewController(null);
		runUntil(() -> home.nowShownNavigationController.getTopViewController() == detail);

		tapLink(detail.view, "/news/1$"); // a type the app does not open leaves the next link working
		// A stock link reloads the same detail controller with the other code instead of pushing a
		// new one.
		tap(detail.view, "/stock/SZ000001$");
		runUntil(() -> "SZ000001".equals(detail.getStockCode()));

		WebView w = webView(detail.view);
		String site = "http://www.portal.example/about";
		// An outside http link leaves the app as an ACTION_VIEW Intent carrying the same URL.
		tapLink(w, site);
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(site, browser.getDataString());

		String picture = "http://m.stockbar.example/images/avatar/avatar_2.png";
		// The "$image" suffix routes to the image viewer, whose "image" extra holds the URL
		// without the suffix.
		tapLink(w, picture + "$image");
		Intent show = shadowOf(home).getNextStartedActivity();
		assertEquals(picture, show.getStringExtra("image"));
		// Builds the viewer from that Intent and waits until the picture has loaded.
		final ImageView image = (ImageView) Robolectric.buildActivity(ShowWebImageActivity.class, show).setup().get()
				.findViewById(R.id.show_webimage_imageview);
		runUntil(() -> image.getDrawable() != null);
		// one viewer at a time: a second picture opens only after the first is closed
		tapLink(w, picture + "$image");
		assertNull(shadowOf(home).getNextStartedActivity());
		image.performClick();
		tapLink(w, picture + "$image");
		assertEquals(picture, shadowOf(home).getNextStartedActivity().getStringExtra("image"));
	}

	@Test
	public void replyAndPickLinksOpenTheirEditorsOrAskForLogin() throws Exception {
		String[] asker = newUser();
		final String post = api("/sendWb", "content", "#招商银行# 怎么看", "loginKey", asker[1]).getString("id");
		String[] answerer = newUser();
		String reply = api("/commentWb", "content", "看好", "loginKey", answerer[1], "WbId", post).getString("id");
		String[] me = newUser();
		api("/addFavour", "code", "SH600036", "loginKey", me[1]);
		final HomeActivity home = startHome();
		final StockDetailViewController detail = openFavourite(home);
		detail.view.findViewById(R.id.wbButton).performClick();
		page(detail.view, "/wb/" + post + "$");
		View wb = PostPageTest.open(home, detail.view, "/wb/" + post + "$", WbCommentViewController.class);
		// A reply link joins the post id and the comment id with an underscore; the editor
		// receives the comment id as commentId.
		tap(wb, "/wbComment/" + post + "_" + reply);
		final EditCommentActivity comment = started(home, EditCommentActivity.class);
		assertEquals(reply, comment.getIntent().getStringExtra("commentId"));
		((EditText) comment.findViewById(R.id.edit_text_comment)).setText("为什么");
		touch(comment.findViewById(R.id.view_send_image));
		runUntil(() -> comment.isFinishing());
		tapLink(wb, "/wbComment/" + post + "_"); // a reply link to a comment with no id comments on the post
		// With nothing after the underscore, commentId is empty and the editor comments on the
		// post itself.
		assertEquals("", shadowOf(home).getNextStartedActivityForResult().intent.getStringExtra("commentId"));
		String nick = api("/person", "userId", answerer[2]).getString("nickname");
		String sent = api("/wb", "id", post).getJSONArray("comment").getJSONObject(0).getString("comment");
		// A reply is stored as a prefix naming the answerer, then a full-width colon and the typed
		// text.
		assertTrue(sent, sent.startsWith("回复") && sent.contains(nick) && sent.endsWith("：为什么"));

		wb.findViewById(R.id.back_button).performClick();
		runUntil(() -> home.nowShownNavigationController.getTopViewController() == detail);
		detail.view.findViewById(R.id.pickButton).performClick();
		page(detail.view, "/editPick");
		tap(detail.view, "/editPick");
		runUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
		started(home, EditPickActivity.class).findViewById(R.id.back_button).performClick();

		// Once the stored user is replaced, both the pick link and the comment link start the
		// login screen instead of their editors.
		UserInfo.getUserInfo(home).putUser("", "", "");
		tap(detail.view, "/editPick");
		started(home, LoginModalViewActivity.class).findViewById(R.id.back_button).performClick();
		detail.view.findViewById(R.id.wbButton).performClick();
		page(detail.view, "/onclickComment/" + post);
		tap(detail.view, "/onclickComment/" + post);
		started(home, LoginModalViewActivity.class);
	}
}
