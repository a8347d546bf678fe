/*
 * Drives the comment, forward and pick editors from end to end. Each test seeds users and posts
 * through api(), starts the home screen, opens a favourite stock's page and taps its links to
 * start EditCommentActivity or EditPickActivity. It then fills the fields, sends, and reads the
 * server back through api() to confirm what arrived. Sending finishes the editor only later, so
 * every send is followed by runUntil on isFinishing before any toast or server state is checked.
 * The static helpers at the end build a pick editor straight from an Intent, choose a period in
 * its dialog and send, or open the editor from the detail page's button.
 */
package com.taltaza;

import static com.taltaza.PostEditorTest.openFavourite;
import static com.taltaza.PostEditorTest.started;
import static com.taltaza.PostEditorTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.taltaza.wbAbout.EditCommentActivity;
import com.taltaza.wbAbout.EditPickActivity;

public class CommentPickTest extends AppTestBase {

	@Test
	public void commentAndForwardAPostOfAStockPage() throws Exception {
		// The returned array is used throughout as [1] = login key and [2] = user id; the
		// favourite gives the favourites list a stock page to open.
		String[] me = newUser();
		api("/addFavour", "code", "SH601318", "loginKey", me[1]);
		// The post is tagged with the stock so it appears in that page's post list, and its id is
		// what the comment and forward links are built from.
		String post = api("/sendWb", "content", "#中国平安# 保险龙头", "loginKey", me[1]).getString("id");
		final HomeActivity home = startHome();
		final StockDetailViewController detail = openFavourite(home);
		// The page's post tab must be selected before its comment link can appear.
		detail.view.findViewById(R.id.wbButton).performClick();
		page(detail.view, "/onclickComment/" + post);
		tap(detail.view, "/onclickComment/" + post);
		final EditCommentActivity comment = started(home, EditCommentActivity.class);
		assertEquals("评论", text(comment, R.id.view_title));
		((EditText) comment.findViewById(R.id.edit_text_comment)).setText("同意");
		touch(comment.findViewById(R.id.view_send_image));
		// The editor closes only after the server answers, so the success toast is read after it
		// finishes.
		runUntil(() -> comment.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		JSONObject wb = api("/wb", "id", post);
		assertEquals("同意", wb.getJSONArray("comment").getJSONObject(0).getString("comment"));
		// Back on the page, the post's comment counter must now read one.
		page(detail.view, "评论(1)");

		tap(detail.view, "/onclickForward/" + post);
		// Forwarding uses the same activity class as commenting; only the title tells the two
		// modes apart.
		final EditCommentActivity forward = started(home, EditCommentActivity.class);
		assertEquals("转发", text(forward, R.id.view_title));
		((EditText) forward.findViewById(R.id.edit_text_comment)).setText("转给大家");
		touch(forward.findViewById(R.id.view_send_image));
		runUntil(() -> forward.isFinishing());
		// Both the post and the forward belong to this user, and the test expects the forward at
		// index 0, pointing at the post through original_id.
		JSONObject mine = api("/personDetail", "type", "wb", "userId", me[2]).getJSONArray("wb").getJSONObject(0);
		assertEquals(post, mine.getString("original_id"));
		assertTrue(mine.getString("message").contains("转给大家"));
	}

	@Test
	public void pickFromAStockPageIsSentThenShown() throws Exception {
		String[] me = newUser();
		api("/addFavour", "code", "SZ000001", "loginKey", me[1]);
		final HomeActivity home = startHome();
		final StockDetailViewController detail = openFavourite(home);
		// Switches the page to its pick tab so the edit-pick link is loaded.
		detail.view.findViewById(R.id.pickButton).performClick();
		page(detail.view, "/editPick");
		EditPickActivity pick = openPickEditor(home, detail);
		// The title joins a fixed prefix to the stock name the page passed in.
		assertEquals("预测平安银行", text(pick, R.id.view_title));
		// The regex requires the default one-month choice, then a slash, then a yyyy-MM-dd date.
		assertTrue(text(pick, R.id.edit_end).matches("1月/\\d{4}-\\d\\d-\\d\\d")); // the end dates came with it
		EditText price = (EditText) pick.findViewById(R.id.edit_target_price);
		price.setText("99.50");
		((EditText) pick.findViewById(R.id.edit_reason)).setText("低估");
		shadowOf(pick).setCurrentFocus(price); // Robolectric's getCurrentFocus does not follow focus
		touch(pick.findViewById(R.id.view_send_image));
		runUntil(() -> pick.isFinishing());
		// This toast differs from the comment editor's, which confirms a send rather than a
		// submission.
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JSONObject sent = api("/personDetail", "type", "pick", "userId", me[2]).getJSONArray("picks").getJSONObject(0);
		assertEquals("99.50", sent.getString("target_price"));
		// In the later test, a 9.00 target under a 10.00 recent price gives 1; here the stock's
		// own price yields 0.
		assertEquals(0, sent.getInt("buy_sell_kbn"));
		page(detail.view, "/pick/" + sent.getString("id") + "$");

		// Opening the editor again for the stock that now has a pick shows that pick read-only:
		// its price, its period with the server's end date, the reason followed by the server's
		// picks_text, and no send button.
		EditPickActivity shown = openPickEditor(home, detail);
		assertEquals("99.50", text(shown, R.id.target_price));
		assertEquals("1月/结束时间：" + sent.getString("end_date"), text(shown, R.id.period));
		assertEquals("低估。" + sent.getString("picks_text"), text(shown, R.id.show_reason));
		assertEquals(View.GONE, shown.findViewById(R.id.view_send_image).getVisibility());
	}

	@Test
	public void forwardOfARepostQuotesItAndCanCommentOnTheOriginal() throws Exception {
		String[] author = newUser();
		String original = api("/sendWb", "content", "#中国平安# 原帖", "loginKey", author[1]).getString("id");
		String[] me = newUser();
		api("/addFavour", "code", "SH601318", "loginKey", me[1]);
		// redirectWbId makes this post a repost of the original.
		String repost = api("/sendWb", "content", "#中国平安# 转一下", "loginKey", me[1], "redirectWbId", original)
				.getString("id");
		final HomeActivity home = startHome();
		final StockDetailViewController detail = openFavourite(home);
		detail.view.findViewById(R.id.wbButton).performClick();
		page(detail.view, "/onclickForward/" + repost);
		tap(detail.view, "/onclickForward/" + repost);
		final EditCommentActivity forward = started(home, EditCommentActivity.class);
		EditText text = (EditText) forward.findViewById(R.id.edit_text_comment);
		String nick = api("/person", "userId", me[2]).getString("nickname");
		// The editor prefills the repost as "//@" + its author's nickname + a full-width colon +
		// its text, so the chain is kept when forwarding.
		assertEquals("//@" + nick + "：#中国平安# 转一下", text.getText().toString());
		CheckBox toAuthor = (CheckBox) forward.findViewById(R.id.send_author);
		// The send-to-author box is shown for this repost; checking it makes the forward also land
		// as a comment on the original post.
		assertEquals(View.VISIBLE, toAuthor.getVisibility());
		toAuthor.setChecked(true);
		// New text goes in front of the quoted chain, as a user would type it.
		text.setText("再转" + text.getText());
		// Picking a friend from the insert_user dialog appends the mention after the existing
		// text, as the next assertion checks.
		PostEditorTest.pick(forward, R.id.insert_user, "股友", "@股友小王 ");
		assertTrue(text.getText().toString().endsWith("转一下@股友小王 "));
		touch(forward.findViewById(R.id.view_send_image));
		runUntil(() -> forward.isFinishing());
		// The original's first comment is the forward itself: the new text first, then the quoted
		// chain.
		JSONObject host = api("/wb", "id", original).getJSONArray("comment").getJSONObject(0);
		assertTrue(host.getString("comment").startsWith("再转//"));
	}

	@Test
	public void commentChecksItsTextAndReportsAnExpiredLogin() throws Exception {
		String[] me = newUser();
		String post = api("/sendWb", "content", "过期测试", "loginKey", me[1]).getString("id");
		// The user id is real but the login key is not, so only the server can reject the send.
		logIn(new String[] { "x", "expired", me[2] });
		// The extras stand in for what a page link passes the editor: a type and the post id.
		Intent intent = new Intent().putExtra("type", "1").putExtra("id", post);
		final EditCommentActivity comment = Robolectric.buildActivity(EditCommentActivity.class, intent).setup().get();
		EditText text = (EditText) comment.findViewById(R.id.edit_text_comment);
		touch(comment.findViewById(R.id.view_send_image));
		// An empty text is refused locally with a toast; nothing is sent.
		assertEquals("提交内容不能为空", ShadowToast.getTextOfLatestToast());
		// 141 characters is one past the 140 limit, so the remaining-count label shows 140 - 141 =
		// -1.
		text.setText(PostEditorTest.repeat('评', 141));
		assertEquals("-1", text(comment, R.id.over_tips));
		touch(comment.findViewById(R.id.view_send_image));
		assertEquals("提交内容不能超过140个字符", ShadowToast.getTextOfLatestToast());
		// Both checks leave the editor open for another try.
		assertFalse(comment.isFinishing());
		text.setText("好");
		touch(comment.findViewById(R.id.view_send_image));
		// With the bad key the editor still closes, reports the failed login, and no comment is
		// stored on the post.
		runUntil(() -> comment.isFinishing());
		assertEquals("登录失败,请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(0, api("/wb", "id", post).getJSONArray("comment").length());
	}

	@Test
	public void pickEditorChecksThePriceAndSendsTheChosenPeriodEveryTime() throws Exception {
		String[] me = newUser();
		EditPickActivity pick = pickEditor();
		// The recent price and rate extras are shown as price, two spaces, then rate with a
		// percent sign.
		assertEquals("10.00  -1.20%", text(pick, R.id.recent_price));
		touch(pick.findViewById(R.id.view_send_image));
		assertEquals("提交目标价不能为空", ShadowToast.getTextOfLatestToast());
		EditText price = (EditText) pick.findViewById(R.id.edit_target_price);
		price.setText("."); // the decimal keyboard lets it through
		shadowOf(pick).setCurrentFocus(price);
		touch(pick.findViewById(R.id.view_send_image));
		// A lone "." passes the empty check but fails the number format check, and the editor
		// stays open.
		assertEquals("目标价格式不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(pick.isFinishing());
		sendPick(pick, "9.00");
		JSONObject sent = api("/personDetail", "type", "pick", "userId", me[2]).getJSONArray("picks").getJSONObject(0);
		// A 9.00 target under the 10.00 recent price gives 1, and the period is the one week
		// chosen in sendPick.
		assertEquals(1, sent.getInt("buy_sell_kbn"));
		assertEquals("1周", sent.getString("period"));
		// after the pick's post is deleted the same pick can be made again, and must reach the server
		api("/removeWb", "id", sent.getString("wb_id"), "loginKey", me[1]);
		sendPick(pickEditor(), "9.00");
		JSONArray picks = api("/personDetail", "type", "pick", "userId", me[2]).getJSONArray("picks");
		// Exactly one pick remains, and its id differs from the first, so the second send created
		// a new pick on the server.
		assertEquals(1, picks.length());
		assertFalse(sent.getString("id").equals(picks.getJSONObject(0).getString("id")));
	}

	/** The editor as GetPickData opens it for a new pick of SZ000001. */
	static EditPickActivity pickEditor() {
		Intent intent = new Intent().putExtra("recentPrice", "10.00").putExtra("rangeRate", "-1.20")
				.putExtra("stockName", "平安银行").putExtra("stockCode", "SZ000001");
		// Adds one extra per period key, whose value is "end" + key; sendPick's check on "end7"
		// relies on this.
		for (String d : new String[] { "1", "7", "30", "90", "180", "365" }) {
			intent.putExtra(d, "end" + d);
		}
		return Robolectric.buildActivity(EditPickActivity.class, intent).setup().get();
	}

	/** Chooses 1 week in the period dialog, enters the price and sends. */
	static void sendPick(final EditPickActivity pick, String price) throws Exception {
		pick.findViewById(R.id.edit_end).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Position 1 in the period list is the one-week entry, as the label check below confirms.
		dialog.getListView().performItemClick(null, 1, 1);
		// In this dialog the negative button applies the choice.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("1周/end7", text(pick, R.id.edit_end));
		EditText field = (EditText) pick.findViewById(R.id.edit_target_price);
		field.setText(price);
		// As in the stock-page test, the price field is given focus before the send, since the
		// editor reads the focused view.
		shadowOf(pick).setCurrentFocus(field);
		touch(pick.findViewById(R.id.view_send_image));
		runUntil(() -> pick.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Taps the page's edit-pick button, waits until the home activity has started an activity for
	 * result, then hands it to started() as an EditPickActivity.
	 */
	static EditPickActivity openPickEditor(final HomeActivity home, StockDetailViewController detail) throws Exception {
		detail.view.findViewById(R.id.edit_pick_button).performClick();
		runUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
		return started(home, EditPickActivity.class);
	}
}
