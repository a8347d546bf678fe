/*
 * Exercises price alerts from two sides: the alert tab of a stock's detail page, where conditions
 * are typed on the app's number keyboard, and the alerts list from the sliding bar, with its
 * bells, delete mode and taps into detail pages. Users and conditions are created on the server
 * with newUser and api calls before startHome, and results are checked both on screen and in
 * getAlertStocks. The detail page's condition list has five rows; row 0 holds the price-up value
 * and row 1 the price-down value.
 */
package com.taltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Keys are pressed with no layout pass between them and the tap that focused the field: Robolectric's
 * window is not in touch mode, and there a ListView relayout takes the focus from a row's field.
 */
public class AlertTest extends AppTestBase {

	@Test
	public void conditionsAreTypedOnTheNumberKeyboardSentAndSummarised() throws Exception {
		// Only the login key is needed; newUser also stores the user, so the app starts logged in.
		String key = newUser()[1];
		final HomeActivity home = startHome();
		StockDetailViewController d = openAlerts(home);
		KeyboardView kv = (KeyboardView) d.view.findViewById(R.id.number_board_view);
		assertEquals(View.VISIBLE, kv.getVisibility());
		// "7.5" is pressed as three keys; the other labels are pressed whole.
		type(kv, "7.5", "下一项", "5", "下一项", "3", "完成");
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog summary = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("浦发银行的预警：", shadowOf(summary).getTitle().toString());
		// Whole numbers come back with one decimal, 5 as 5.0 and 3 as 3.0, in the summary and on
		// the server.
		assertEquals("股价涨到7.5元\n股价跌到5.0元\n日涨幅超过3.0%", shadowOf(summary).getMessage().toString());
		assertEquals(View.VISIBLE, d.view.findViewById(R.id.search_button).getVisibility());
		JSONObject a = alerts(key).getJSONObject(0);
		assertEquals("7.5", a.getString("price_up_to"));
		assertEquals("5.0", a.getString("price_down_to"));
		assertEquals("3.0", a.getString("rate_up_to"));
		// Only conditions given a value are switched on: the rise percentage is, the empty fall
		// percentage is not.
		assertEquals("1", a.getString("rate_up_to_actived"));
		assertEquals("0", a.getString("rate_down_to_actived"));
	}

	/** Each active condition is checked against the price; an emptied one is sent switched off. */
	@Test
	public void everyActiveConditionIsCheckedBeforeSending() throws Exception {
		String key = newUser()[1];
		final HomeActivity home = startHome();
		StockDetailViewController d = openAlerts(home);
		// The refusals quote the detail page's recent price, so the expected message is built from
		// it.
		String price = d.getStockDetailData().recentPrice;
		KeyboardView kv = (KeyboardView) d.view.findViewById(R.id.number_board_view);
		type(kv, "6", "完成");
		// 6 for price-up is refused by the app in a dialog, with no request sent.
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("股价涨到", shadowOf(refused).getTitle().toString());
		assertEquals("设置的价格需要高于现价(" + price + "元)", shadowOf(refused).getMessage().toString());
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Clears the 6 and enters 9 for both price-up and price-down; price-up now passes and
		// price-down is refused in a new dialog.
		type(kv, "清空", "9", "下一项", "9", "完成");
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(refused, second);
		assertEquals("股价跌到", shadowOf(second).getTitle().toString());
		assertEquals("设置的价格需要低于现价(" + price + "元)", shadowOf(second).getMessage().toString());
		second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// While an active condition is refused nothing is sent, so price-up is still off on the
		// server.
		assertEquals("0", alerts(key).getJSONObject(0).getString("price_up_to_actived"));
		// Emptying price-down lets the set go; runUntil waits for the request to land.
		type(kv, "清空", "完成");
		runUntil(() -> "1".equals(alerts(key).getJSONObject(0).getString("price_up_to_actived")));
		JSONObject a = alerts(key).getJSONObject(0);
		assertEquals("9.0", a.getString("price_up_to"));
		assertEquals("0", a.getString("price_down_to_actived"));
	}

	@Test
	public void aLoginThatExpiredMeanwhileAsksToLogInAgain() throws Exception {
		// The session ends on the server only after the detail page is open, so the app still
		// holds the old key when the alert button is tapped.
		String key = newUser()[1];
		final HomeActivity home = startHome();
		StockDetailViewController d = StockDetailTest.openDetail(home, "SH600000");
		api("/logout?loginKey=" + key);
		d.view.findViewById(R.id.stock_alert_button).performClick();
		// showedToast looks through every toast shown, not only the latest.
		runUntil(() -> ShadowToast.showedToast("登录失败,请重新登录"));
		assertEquals(LoginModalViewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void alertsListShowsConditionsBlinksUnreadBellsAndDeletes() throws Exception {
		final String key = newUser()[1];
		// the first is met at once (so pushed and unread), the second not, the third has no condition
		api("/setAlertConditions?loginKey=" + key + "&stock_code=SH600000&price_down_to=9.0&price_down_to_actived=1");
		api("/setAlertConditions?loginKey=" + key + "&stock_code=SZ000001&price_up_to=100&price_up_to_actived=1&rate_up_to=5&rate_up_to_actived=1");
		// SH601318 is only added to the alert stocks, with no condition.
		api("/addAlertStocks?loginKey=" + key + "&codeList=SH601318");
		final HomeActivity home = startHome();
		// Waits for exactly three rows, in the order the stocks were set up.
		final ListView list = openAlertsList(home, 3);
		View met = list.getChildAt(0);
		assertEquals("浦发银行", text(met, R.id.stock_name));
		assertEquals("股价跌到", text(met, R.id.price_down_to));
		assertEquals("9.0元", text(met, R.id.price_down_to_price));
		assertEquals(View.GONE, met.findViewById(R.id.price_up_to).getVisibility());
		View waiting = list.getChildAt(1);
		assertEquals("100元", text(waiting, R.id.price_up_to_price));
		assertEquals("5%", text(waiting, R.id.amplitude_up_to_percent));
		// INVISIBLE keeps the bell's space while it is off.
		assertEquals(View.INVISIBLE, waiting.findViewById(R.id.price_up_to_bell).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.no_alert).getVisibility());
		// Two different images over four ticks mean the met row's bell is switching.
		assertEquals(2, bellImages(list, 0, 4).size());

		// The menu item puts the list in delete mode, showing a delete button on each row.
		shadowOf(home).clickMenuItem(R.id.delete_alert);
		run(500);
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.delete_button).getVisibility());
		list.getChildAt(1).findViewById(R.id.delete_button).performClick();
		home.stockAlertViewController.getDoneButton().performClick();
		// Done sends the deletion; the first and third stocks remain.
		runUntil(() -> alerts(key).length() == 2);
		assertEquals("SH601318", alerts(key).getJSONObject(1).getString("stock_code"));
		// The list reloads from the server, so the test waits for two rows with the former third
		// row now second.
		runUntil(() -> list.getChildCount() == 2 && "中国平安".equals(text(list.getChildAt(1), R.id.stock_name)));
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.delete_button).getVisibility());
	}

	/** Tapping a row's conditions opens its alerts on the detail page, and its bell stops blinking. */
	@Test
	public void tappingARowOpensItsAlertsAndStopsItsBell() throws Exception {
		String key = newUser()[1];
		api("/setAlertConditions?loginKey=" + key + "&stock_code=SH600036&price_down_to=99&price_down_to_actived=1");
		final HomeActivity home = startHome();
		final ListView list = openAlertsList(home, 1);
		run(1000); // the list's reloads settle, as before a user's tap
		// middle1 is the part of a row holding its conditions.
		list.getChildAt(0).findViewById(R.id.middle1).performClick();
		StockDetailViewController d = shownDetail(home);
		assertEquals("SH600036", d.getStockCode());
		final View conditions = d.view.findViewById(R.id.stock_alert);
		runUntil(() -> conditions.getVisibility() == View.VISIBLE);
		// Row 1 shows the price-down value set on the server.
		assertEquals("99", text(((ListView) conditions).getChildAt(1), R.id.value));
		d.view.findViewById(R.id.back_button).performClick();
		run(1000);
		// Four samples give a single image, bell_small_bright, so the bell holds steady.
		assertEquals(1, bellImages(list, 0, 4).size());
		assertEquals(R.drawable.bell_small_bright, bellImages(list, 0, 1).iterator().next().intValue());
	}

	/** The detail page opened from its search for another stock shows that stock's conditions. */
	@Test
	public void anotherStockOnTheSameDetailPageShowsItsOwnConditions() throws Exception {
		String key = newUser()[1];
		// Row 0 will be SH600036 with price-down 20, row 1 SZ000001 with price-up 100.
		api("/setAlertConditions?loginKey=" + key + "&stock_code=SH600036&price_down_to=20&price_down_to_actived=1");
		api("/setAlertConditions?loginKey=" + key + "&stock_code=SZ000001&price_up_to=100&price_up_to_actived=1");
		final HomeActivity home = startHome();
		final ListView list = openAlertsList(home, 2);
		run(1000);
		list.getChildAt(0).findViewById(R.id.middle1).performClick();
		final StockDetailViewController d = shownDetail(home);
		final ListView conditions = (ListView) d.view.findViewById(R.id.stock_alert);
		runUntil(() -> conditions.getVisibility() == View.VISIBLE);
		assertEquals("20", text(conditions.getChildAt(1), R.id.value));
		// Done hides the conditions, so the later wait can see them shown again for the new stock.
		d.view.findViewById(R.id.done_button).performClick();
		runUntil(() -> conditions.getVisibility() != View.VISIBLE);
		d.view.findViewById(R.id.search_button).performClick();
		run(1000);
		final StockSearchViewController s = home.searchViewController;
		// "ABC" switches the search keyboard to letters; the four letters narrow the results to
		// one.
		for (String label : new String[] { "ABC", "P", "A", "Y", "H" }) {
			pressKey((KeyboardView) s.view.findViewById(R.id.keyboard_view), label);
		}
		runUntil(() -> s.adapter.getCount() == 1);
		ListView found = (ListView) s.view.findViewById(R.id.searchResultListView);
		found.performItemClick(s.adapter.getView(0, null, found), 0, 0);
		runUntil(() -> detailOpen(home, "SZ000001"));
		// The same detail controller now shows SZ000001; no new page was pushed.
		assertSame(d, home.nowShownNavigationController.getTopViewController());
		d.view.findViewById(R.id.stock_alert_button).performClick();
		// Waiting for five rows as well makes sure the list was rebuilt, not just shown.
		runUntil(() -> conditions.getVisibility() == View.VISIBLE && conditions.getChildCount() == 5);
		assertEquals("100", text(conditions.getChildAt(0), R.id.value));
		// Empty, since SZ000001 has no price-down condition: nothing carried over from SH600036.
		assertEquals("", text(conditions.getChildAt(1), R.id.value));
	}

	/** Opens Stock pool, 浦发银行, its alert tab, and taps the first condition's field twice (the first tap folds the header away). */
	private static StockDetailViewController openAlerts(HomeActivity home) throws Exception {
		StockDetailViewController d = StockDetailTest.openDetail(home, "SH600000");
		d.view.findViewById(R.id.stock_alert_button).performClick();
		final ListView list = (ListView) d.view.findViewById(R.id.stock_alert);
		// The tab's list is ready once visible with its five condition rows.
		runUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 5);
		assertEquals(View.VISIBLE, d.view.findViewById(R.id.done_button).getVisibility());
		EditText first = (EditText) list.getChildAt(0).findViewById(R.id.value);
		touch(first);
		// 1000 ms between the taps lets the first tap's layout change settle; after the second tap
		// keys must follow with no layout pass.
		run(1000);
		touch(first);
		return d;
	}

	private static ListView openAlertsList(HomeActivity home, final int rows) throws Exception {
		home.slidingBarViewController.buttonStockAlert.performClick();
		final ListView list = (ListView) home.stockAlertViewController.view.findViewById(R.id.dragRefreshableListView);
		// A count the list never reaches makes runUntil throw.
		runUntil(() -> list.getChildCount() == rows);
		return list;
	}

	/** The images the first row's price-down bell shows over a few blink ticks of 500 ms. */
	private static Set<Integer> bellImages(ListView list, int row, int ticks) {
		// Collects the distinct resource ids the chosen row's bell background was created from;
		// one id means steady, two means switching. Four ticks sample at 0, 500, 1000 and 1500 ms.
		Set<Integer> seen = new HashSet<Integer>();
		for (int i = 0; i < ticks; i++) {
			seen.add(shadowOf(list.getChildAt(row).findViewById(R.id.price_down_to_bell).getBackground()).getCreatedFromResId());
			run(500);
		}
		return seen;
	}

	private static JSONArray alerts(String key) throws Exception {
		// The server's alert stocks for this key, a JSON array under "list".
		return api("/getAlertStocks?loginKey=" + key).getJSONArray("list");
	}

	/** Presses keys of the number keyboard by their labels; a longer text is typed one key at a time. */
	private static void type(KeyboardView kv, String... keys) {
		for (String key : keys) {
			// A run of digits and dots longer than one character is split into single characters,
			// "7.5" into 7, . and 5; any other label, such as the clear key, is pressed whole.
			String[] labels = key.length() > 1 && key.matches("[0-9.]+") ? key.split("") : new String[] { key };
			for (String label : labels) {
				pressKey(kv, label);
			}
		}
	}
}
