package com.taltaza;

import static com.taltaza.PostEditorTest.call;
import static com.taltaza.PostEditorTest.newUser;
import static com.taltaza.PostEditorTest.openFavourite;
import static com.taltaza.PostEditorTest.page;
import static com.taltaza.PostEditorTest.started;
import static com.taltaza.PostEditorTest.tap;
import static com.taltaza.PostEditorTest.touch;
import static com.taltaza.PostEditorTest.webView;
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
		call("/addFavour", "code", "SH601318", "loginKey", me[0]);
		final String post = call("/sendWb", "content", "#中国平安# 对比 #平安银行# 问@股友小王", "loginKey", me[0])
				.getString("id");
		final HomeActivity home = startHome();
		final StockDetailViewController detail = openFavourite(home);
		detail.view.findViewById(R.id.wbButton).performClick();
		runUntil(() -> page(detail.view).contains("/wb/" + post + "$"));

		tap(detail.view, "/userId/2");
		runUntil(() -> home.nowShownNavigationController.getTopViewController() instanceof PersonHomeViewController);
		home.nowShownNavigationController.popViewController(null);
		runUntil(() -> home.nowShownNavigationController.getTopViewController() == detail);

		tap(detail.view, "/stock/SZ000001$");
		runUntil(() -> "SZ000001".equals(detail.getStockCode()));

		WebView w = webView(detail.view);
		String site = "http://www.portal.example/about";
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, site);
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(site, browser.getDataString());

		String picture = "http://m.stockbar.example/images/avatar/avatar_2.png";
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, picture + "$image");
		Intent show = shadowOf(home).getNextStartedActivity();
		assertEquals(picture, show.getStringExtra("image"));
		final ImageView image = (ImageView) Robolectric.buildActivity(ShowWebImageActivity.class, show).setup().get()
				.findViewById(R.id.show_webimage_imageview);
		runUntil(() -> image.getDrawable() != null);
		// one viewer at a time: a second picture opens only after the first is closed
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, picture + "$image");
		assertNull(shadowOf(home).getNextStartedActivity());
		image.performClick();
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, picture + "$image");
		assertEquals(picture, shadowOf(home).getNextStartedActivity().getStringExtra("image"));
	}

	@Test
	public void replyAndPickLinksOpenTheirEditorsOrAskForLogin() throws Exception {
		String[] asker = newUser();
		final String post = call("/sendWb", "content", "#招商银行# 怎么看", "loginKey", asker[0]).getString("id");
		String[] answerer = newUser();
		String reply = call("/commentWb", "content", "看好", "loginKey", answerer[0], "WbId", post).getString("id");
		String[] me = newUser();
		call("/addFavour", "code", "SH600036", "loginKey", me[0]);
		final HomeActivity home = startHome();
		final StockDetailViewController detail = openFavourite(home);
		detail.view.findViewById(R.id.wbButton).performClick();
		runUntil(() -> page(detail.view).contains("/wb/" + post + "$"));
		View wb = PostPageTest.open(home, detail.view, "/wb/" + post + "$", WbCommentViewController.class);
		tap(wb, "/wbComment/" + post + "_" + reply);
		final EditCommentActivity comment = started(home, EditCommentActivity.class);
		assertEquals(reply, comment.getIntent().getStringExtra("commentId"));
		((EditText) comment.findViewById(R.id.edit_text_comment)).setText("为什么");
		touch(comment.findViewById(R.id.view_send_image));
		runUntil(() -> comment.isFinishing());
		String nick = call("/person", "userId", answerer[1]).getString("nickname");
		String sent = call("/wb", "id", post).getJSONArray("comment").getJSONObject(0).getString("comment");
		assertTrue(sent, sent.startsWith("回复") && sent.contains(nick) && sent.endsWith("：为什么"));

		wb.findViewById(R.id.back_button).performClick();
		runUntil(() -> home.nowShownNavigationController.getTopViewController() == detail);
		detail.view.findViewById(R.id.pickButton).performClick();
		runUntil(() -> page(detail.view).contains("/editPick"));
		tap(detail.view, "/editPick");
		runUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
		started(home, EditPickActivity.class).findViewById(R.id.back_button).performClick();

		UserInfo.getUserInfo(home).putUser("", "", "");
		tap(detail.view, "/editPick");
		started(home, LoginModalViewActivity.class).findViewById(R.id.back_button).performClick();
		detail.view.findViewById(R.id.wbButton).performClick();
		runUntil(() -> page(detail.view).contains("/onclickComment/" + post));
		tap(detail.view, "/onclickComment/" + post);
		started(home, LoginModalViewActivity.class);
	}
}
