/*
 * Drives the post editor under Robolectric against the server that api reaches: each test builds
 * EditNewWbActivity, either from a stock page or directly, types into its box, then checks toasts,
 * view visibility and what the server recorded. A screen started for a result is built by started
 * from the parent's next started-for-result intent. Once that child has finished, giveResult feeds
 * its outcome back, so the two calls must come in that order. pick chains them for the insert
 * helpers, and PostPageTest reuses openFavourite, started and tap.
 */
package com.taltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.taltaza.wbAbout.DraftActivity;
import com.taltaza.wbAbout.EditNewWbActivity;
import com.taltaza.wbAbout.SearchAboutWbActivity;
import com.ui.ResizeLayout;

public class PostEditorTest extends AppTestBase {
	@Test
	public void newPostFromAStockPageIsSent() throws Exception {
		String[] me = newUser();
		// The favourite has to exist before startHome, so that openFavourite finds a row in the
		// home list; me[1] is the login key and me[2] the user id used below.
		api("/addFavour", "code", "SH600036", "loginKey", me[1]);
		final HomeActivity home = startHome();
		final StockDetailViewController detail = openFavourite(home);
		detail.view.findViewById(R.id.edit_button).performClick();
		final EditNewWbActivity editor = started(home, EditNewWbActivity.class);
		EditText text = (EditText) editor.findViewById(R.id.edit_text_wb);
		// An editor opened from a stock page starts with that stock's topic tag already in the
		// box.
		assertEquals("#招商银行#", text.getText().toString());
		text.append("分红不错");
		touch(editor.findViewById(R.id.view_send_image));
		// Sending is asynchronous, so the success toast can only be checked once the editor has
		// finished itself.
		runUntil(() -> editor.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// Index 0 is taken as the newest post, so this relies on the server listing a user's posts
		// newest first.
		JSONArray posts = api("/personDetail", "type", "wb", "userId", me[2]).getJSONArray("wb");
		assertTrue(posts.getJSONObject(0).getString("message").contains("分红不错"));
		page(detail.view, "分红不错"); // the stock's posts tab is reloaded
	}

	@Test
	public void counterShowsTheExcessAndSendingChecksTheLimit() throws Exception {
		newUser();
		EditNewWbActivity editor = Robolectric.buildActivity(EditNewWbActivity.class).setup().get();
		EditText text = (EditText) editor.findViewById(R.id.edit_text_wb);
		View tips = editor.findViewById(R.id.over_tips);
		// Exactly 140 characters is still inside the limit, so the excess counter stays hidden.
		text.setText(repeat('字', 140));
		assertEquals(View.GONE, tips.getVisibility());
		text.append("多四个字");
		assertEquals(View.VISIBLE, tips.getVisibility());
		// 140 + 4 = 144 characters, so the counter shows 140 − 144 = -4.
		assertEquals("-4", ((TextView) tips).getText().toString());
		touch(editor.findViewById(R.id.view_send_image));
		assertEquals("提交内容不能超过140个字符", ShadowToast.getTextOfLatestToast());
		text.setText("");
		touch(editor.findViewById(R.id.view_send_image));
		assertEquals("提交内容不能为空", ShadowToast.getTextOfLatestToast());
		// Half a second of app time passes, and the editor must still be open after the empty-text
		// refusal.
		run(500);
		assertFalse(editor.isFinishing());
		// blanks pass the app's check; the server's refusal is shown and the text stays to send again
		text.setText("   ");
		touch(editor.findViewById(R.id.view_send_image));
		// The server's refusal has its own toast text, distinct from the app's empty check above.
		runUntil(() -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(editor.isFinishing());
		assertEquals("   ", text.getText().toString());
	}

	@Test
	public void helperInsertsAStockATopicAndAMention() throws Exception {
		newUser();
		EditNewWbActivity editor = Robolectric.buildActivity(EditNewWbActivity.class).setup().get();
		EditText text = (EditText) editor.findViewById(R.id.edit_text_wb);
		// Each pick appends at the cursor, so the box ends with the three inserts in order and the
		// cursor at the end.
		pick(editor, R.id.insert_stock, "五粮", "#五粮液#");
		// An empty tag must still produce suggestion rows for pick to wait on.
		pick(editor, R.id.insert_topic, "", "#新手入门#");
		// The row is matched without its trailing space, because pick trims it, but the inserted
		// mention keeps the space.
		pick(editor, R.id.insert_user, "股友", "@股友小王 ");
		assertEquals("#五粮液##新手入门#@股友小王 ", text.getText().toString());
		assertEquals(text.length(), text.getSelectionStart());
	}

	@Test
	public void helperOpenedAgainStillListsSuggestionsForAnEmptyBox() throws Exception {
		newUser();
		EditNewWbActivity editor = Robolectric.buildActivity(EditNewWbActivity.class).setup().get();
		pick(editor, R.id.insert_topic, "", "#新手入门#");
		editor.findViewById(R.id.insert_topic).performClick(); // the same search again, now from the cache
		SearchAboutWbActivity search = started(editor, SearchAboutWbActivity.class);
		EditText box = (EditText) search.findViewById(R.id.searchEditText);
		final ListView rows = (ListView) search.findViewById(R.id.searchResultListView);
		box.setText("没有这个话题");
		// The list is emptied first, so the refill seen next is caused by clearing the box.
		runUntil(() -> rows.getAdapter().getCount() == 0);
		box.setText("");
		// No wait comes before this read, so the suggestions for an empty box must be back
		// synchronously.
		assertEquals("#新手入门#", rowText(rows, 0));
	}

	@Test
	public void draftIsSavedOnBackAndTakenFromTheDraftBox() throws Exception {
		newUser();
		EditNewWbActivity editor = Robolectric.buildActivity(EditNewWbActivity.class).setup().get();
		((EditText) editor.findViewById(R.id.edit_text_wb)).setText("还没想好");
		// Back with unsent text opens DraftActivity instead of closing the editor.
		editor.findViewById(R.id.back_button).performClick();
		DraftActivity draft = started(editor, DraftActivity.class);
		touch(draft.findViewById(R.id.imageViewBottom)); // 取消: back to writing
		// After cancelling, the handed-back result must leave the editor open.
		giveResult(editor, draft);
		assertFalse(editor.isFinishing());
		editor.findViewById(R.id.back_button).performClick();
		draft = started(editor, DraftActivity.class);
		touch(draft.findViewById(R.id.imageViewDown));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// After saving, the same hand-back closes the editor.
		giveResult(editor, draft);
		assertTrue(editor.isFinishing());

		EditNewWbActivity next = Robolectric.buildActivity(EditNewWbActivity.class).setup().get();
		View box = next.findViewById(R.id.insert_draft);
		// A new editor shows the draft entry because a saved draft now exists.
		assertEquals(View.VISIBLE, box.getVisibility());
		box.performClick();
		SearchAboutWbActivity list = started(next, SearchAboutWbActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.searchResultListView);
		assertEquals("还没想好", rowText(rows, 0));
		rows.performItemClick(null, 0, 0);
		giveResult(next, list);
		assertEquals("还没想好", text(next, R.id.edit_text_wb));
		// Taking the draft fills the box and hides the entry again.
		assertEquals(View.GONE, box.getVisibility());
	}

	@Test
	public void closingWaitsForTheKeyboardToHide() throws Exception {
		newUser();
		EditNewWbActivity editor = Robolectric.buildActivity(EditNewWbActivity.class).setup().get();
		View root = ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
		// The test resizes this root to mimic the keyboard, so it must be the ResizeLayout that
		// reports size changes.
		assertTrue(root instanceof ResizeLayout);
		View text = editor.findViewById(R.id.edit_text_wb);
		touch(text);
		assertTrue(text.isFocused());
		shadowOf(editor).setCurrentFocus(text); // Robolectric's getCurrentFocus does not follow focus
		int w = root.getWidth(), h = root.getHeight();
		// The root loses 300 px of height, and back is then held until the height returns.
		root.layout(0, 0, w, h - 300); // the keyboard comes up
		editor.findViewById(R.id.back_button).performClick();
		assertFalse(editor.isFinishing());
		root.layout(0, 0, w, h); // and goes down
		// No looper run comes before this check, so the close happens inside the relayout itself.
		assertTrue(editor.isFinishing());
	}

	@Test
	public void backAfterADragInTheEmptyBoxWaitsForTheKeyboardToHide() throws Exception {
		newUser();
		EditNewWbActivity editor = Robolectric.buildActivity(EditNewWbActivity.class).setup().get();
		View root = ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
		View text = editor.findViewById(R.id.edit_text_wb);
		touch(text);
		int w = root.getWidth(), h = root.getHeight();
		root.layout(0, 0, w, h - 300); // the keyboard comes up
		// The screen is left with no focused view, yet the close must still wait for the height to
		// come back.
		swipe(text, 5, 60, 5, 3); // a drag in the box takes its focus away: the screen has none
		assertFalse(text.isFocused());
		editor.findViewById(R.id.back_button).performClick();
		assertFalse(editor.isFinishing());
		root.layout(0, 0, w, h);
		assertTrue(editor.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	/** The helper screen for one button: types the tag, waits for the row and picks it. */
	static void pick(final Activity editor, int button, String tag, final String row) throws Exception {
		editor.findViewById(button).performClick();
		// The click may start the helper screen after a delay, so this peeks without consuming
		// until an intent appears.
		runUntil(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
		SearchAboutWbActivity search = started(editor, SearchAboutWbActivity.class);
		((EditText) search.findViewById(R.id.searchEditText)).setText(tag);
		final ListView rows = (ListView) search.findViewById(R.id.searchResultListView);
		// Rows are compared trimmed, so expected rows carrying trailing spaces still match.
		runUntil(() -> rows.getAdapter().getCount() > 0 && rowText(rows, 0).equals(row.trim()));
		rows.performItemClick(null, 0, 0);
		// giveResult asserts the helper finished, so the item click must close the search screen.
		giveResult(editor, search);
	}

	/** Taps a link of the loaded page: the app's own WebViewClient gets it as the WebView would. */
	static void tap(View screen, String href) {
		// The href is the assertion message, so a missing link fails with a readable message
		// before tapLink runs.
		assertTrue(href, html(screen).contains("href=\"" + href + "\""));
		tapLink(screen, href);
	}

	static String rowText(ListView rows, int i) {
		// A fresh row is built with a null convert view, so this works even when the ListView has
		// not laid out any children.
		View cell = rows.getAdapter().getView(i, null, rows);
		return text(cell, R.id.search_about_wb_string);
	}

	/**
	 * Returns an empty string when n is 0 or less.
	 */
	static String repeat(char c, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(c);
		}
		return sb.toString();
	}

	/** Hands a finished child's result to its parent, as the system does. */
	static void giveResult(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// The request intent is the child's own start intent; the code and data are the ones the
		// child set before finishing.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	static StockDetailViewController openFavourite(final HomeActivity home) throws Exception {
		// Waits for the favourites to load. While slidingBarShown is set, the row is clicked once
		// beforehand and a second of app time is run, and shownDetail then reads the screen opened
		// by the last click.
		runUntil(() -> home.favourStockViewController.adapter.data.size() > 0);
		if (home.slidingBarViewController.slidingBarShown) {
			home.favourStockViewController.adapter.listView.performItemClick(null, 0, 0);
			run(1000);
		}
		home.favourStockViewController.adapter.listView.performItemClick(null, 0, 0);
		return shownDetail(home);
	}

	static <T extends Activity> T started(Activity from, Class<T> cls) {
		// Consuming the next intent pairs each call with one start. Building the activity from
		// that same intent passes its extras on.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
