/*
 * Tests the stock search screen reached from the stock pool. Keys are tapped on its KeyboardView
 * by label, the query is read from searchTextEditView, and the rows are compared with the /search
 * reply joined into a comma list of codes. Timing checks mix app time (run) with real time
 * (waitReal), so a reply can arrive while the app's clock stands still. Voice input takes the
 * result queued by SpeechRecognizer.setNextResult before each button press.
 */
package com.taltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.iflytek.cloud.speech.SpeechRecognizer;

/** Job 10: the stock search (SearchKeyboard, /search, history, Done, voice input). */
public class SearchTest extends AppTestBase {

	private static String serverSearch(String tag) throws Exception {
		// Codes are joined in reply order, as shown joins the rows, so equality checks both the
		// codes and their order.
		JSONArray list = api("/search", "tag", tag).getJSONArray("stockList");
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.length(); i++) {
			s.append(i > 0 ? "," : "").append(list.getJSONObject(i).getString("stock_code"));
		}
		return s.toString();
	}

	/** The codes in the result rows as the adapter draws them. */
	private static String shown(StockSearchViewController s) {
		ListView lv = (ListView) s.view.findViewById(R.id.searchResultListView);
		StringBuilder codes = new StringBuilder();
		for (int i = 0; i < s.adapter.getCount(); i++) {
			// Each row is built fresh from the adapter, so no layout pass is needed.
			codes.append(i > 0 ? "," : "").append(((TextView) s.adapter.getView(i, null, lv).findViewById(R.id.stock_code)).getText());
		}
		return codes.toString();
	}

	/** Taps the keys with these labels (split at spaces) on the search keyboard. */
	private static void press(StockSearchViewController s, String labels) {
		KeyboardView kv = (KeyboardView) s.view.findViewById(R.id.keyboard_view);
		for (String label : labels.split(" ")) {
			// Labels are split at single spaces, so a multi-character label such as 清空 is a single
			// key.
			pressKey(kv, label);
		}
	}

	/** Real time passes (a reply could come) while the app's clock stands still. */
	private static void waitReal(long millis) throws Exception {
		// Sleeps in 50 ms steps and idles the main looper after each one, which runs the tasks
		// already due without moving the clock forward.
		for (long t = 0; t < millis; t += 50) {
			Thread.sleep(50);
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		}
	}

	/** The message of the voice dialog's error view, "" while it shows another view. */
	private static String voiceError() {
		TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.voice_error_title);
		// When the dialog is showing another view, the title lookup returns null.
		return title == null ? "" : title.getText().toString();
	}

	private StockSearchViewController openSearch(HomeActivity home) {
		home.slidingBarViewController.buttonStockPool.performClick();
		// These runs give the stock pool and then the search screen time to come up before the
		// top-controller check.
		run(1500);
		home.stockPoolViewController.view.findViewById(R.id.search_button).performClick();
		run(1000);
		assertTrue(home.nowShownNavigationController.getTopViewController() == home.searchViewController);
		return home.searchViewController;
	}

	@Test
	public void typedCodesSearchAfterAPauseARowOpensDetailAndJoinsTheHistory() throws Exception {
		final HomeActivity home = startHome();
		final StockSearchViewController s = openSearch(home);
		assertEquals(View.VISIBLE, s.view.findViewById(R.id.keyboard_view).getVisibility());
		assertEquals(0, s.adapter.getCount());
		final String expected = serverSearch("600");
		// At least two results are needed, so that row 1 exists.
		assertTrue(expected.split(",").length > 1);
		press(s, "6 0 0");
		assertEquals("600", s.searchTextEditView.getText().toString());
		runUntil(() -> expected.equals(shown(s)));

		final String second = expected.split(",")[1];
		ListView lv = (ListView) s.view.findViewById(R.id.searchResultListView);
		lv.performItemClick(s.adapter.getView(1, null, lv), 1, 0);
		runUntil(() -> detailOpen(home, second));
		// back on the search, the empty field lists the stocks opened before
		home.nowShownNavigationController.getTopViewController().view.findViewById(R.id.search_button).performClick();
		run(1000);
		assertEquals("", s.searchTextEditView.getText().toString());
		// The history now holds only the stock opened from row 1.
		assertEquals(second, shown(s));
	}

	@Test
	public void theSearchWaitsForHalfASecondWithoutTypingAndClearingEmptiesTheList() throws Exception {
		final HomeActivity home = startHome();
		final StockSearchViewController s = openSearch(home);
		// animations advance the clock by whole frames unless the choreographer waits for it
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
		press(s, "6");
		run(400);
		waitReal(300);
		press(s, "0");
		run(400);
		waitReal(300);
		// Each key was followed by just 400 ms, under the half-second pause, so no search has
		// fired yet.
		assertEquals(0, s.adapter.getCount());
		// 400 + 200 = 600 ms since the last key passes the half second, so the search for "60"
		// fires.
		run(200);
		final String expected = serverSearch("60");
		runUntil(() -> expected.equals(shown(s)));
		// Clearing empties both the field and the list at once, without waiting.
		press(s, "清空");
		assertEquals("", s.searchTextEditView.getText().toString());
		assertEquals(0, s.adapter.getCount());
	}

	@Test
	public void lettersFindByInitialsNoMatchSaysSoAndDoneOpensTheOnlyResult() throws Exception {
		final HomeActivity home = startHome();
		final StockSearchViewController s = openSearch(home);
		press(s, "ABC Q");
		run(600);
		runUntil(() -> "没有收到您想要的结果,请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		// The no-match reply leaves the list empty.
		assertEquals(0, s.adapter.getCount());
		press(s, "删除 Z S Y H");
		assertEquals("ZSYH", s.searchTextEditView.getText().toString());
		runUntil(() -> "SH600036".equals(shown(s)));
		// Done opens a stock only while it is the single match: not after a reply with none or several
		final int toasts = ShadowToast.shownToastCount();
		// "ZSYHQ" matches nothing, and the test waits for that reply's toast before pressing Done.
		press(s, "Q");
		runUntil(() -> ShadowToast.shownToastCount() > toasts);
		press(s, "完成");
		// Four deletes take "ZSYHQ" back to "Z", which has several matches, and Done then has to
		// stay on the search.
		press(s, "删除 删除 删除 删除");
		runUntil(() -> s.adapter.getCount() > 1);
		press(s, "完成");
		run(1000);
		assertTrue(home.nowShownNavigationController.getTopViewController() == s);
		press(s, "S Y H");
		runUntil(() -> "SH600036".equals(shown(s)));
		press(s, "完成");
		// "ZSYH" again gives a single match, and Done opens it.
		runUntil(() -> detailOpen(home, "SH600036"));
	}

	@Test
	public void spokenWordsAreSearchedAndSilenceOffersARetry() throws Exception {
		final HomeActivity home = startHome();
		final StockSearchViewController s = openSearch(home);
		// The recognised words are joined in order into the query.
		SpeechRecognizer.setNextResult("{\"ws\":[{\"cw\":[{\"w\":\"浦发\"}]},{\"cw\":[{\"w\":\"银行\"}]}]}");
		s.view.findViewById(R.id.voice_button).performClick();
		run(100);
		assertEquals("浦发银行", s.searchTextEditView.getText().toString());
		final Dialog dialog = ShadowDialog.getLatestDialog();
		runUntil(() -> "SH600000".equals(shown(s)));
		// The dialog closes once the spoken query finds a match.
		assertFalse(dialog.isShowing());
		// the voice search is over: a typed code with no match is told in a toast
		press(s, "清空 9 9 9");
		runUntil(() -> "没有收到您想要的结果,请重新输入".equals(ShadowToast.getTextOfLatestToast()));

		// no speech: the dialog says so and its retry listens again
		s.view.findViewById(R.id.voice_button).performClick();
		run(100);
		final Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(error.isShowing());
		assertEquals("您好像没有说话哦", voiceError());
		SpeechRecognizer.setNextResult("{\"ws\":[{\"cw\":[{\"w\":\"600036\"}]}]}");
		((TextView) error.findViewById(R.id.negativeButton)).performClick();
		run(100);
		assertEquals("600036", s.searchTextEditView.getText().toString());
		runUntil(() -> "SH600036".equals(shown(s)));

		// words that match no stock are answered in the dialog; a result the parser can't read
		// counts as silence
		SpeechRecognizer.setNextResult("{\"ws\":[{\"cw\":[{\"w\":\"不存在\"}]}]}");
		s.view.findViewById(R.id.voice_button).performClick();
		// Words with no match are answered inside the dialog, not in a toast.
		runUntil(() -> "未找到比配股票".equals(voiceError()));
		// The truncated JSON is what the parser fails to read.
		SpeechRecognizer.setNextResult("{\"ws\":[{\"cw\":");
		s.view.findViewById(R.id.voice_button).performClick();
		run(100);
		assertEquals("您好像没有说话哦", voiceError());
	}
}
