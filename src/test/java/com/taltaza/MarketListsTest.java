/*
 * Checks three home list screens against what /stockList returns for the same type. Each test
 * starts the home activity and reads the expected code order straight from the API with
 * serverList. It then drives the controller's tabs, rows and touch gestures and compares that
 * order with the codes the adapter draws, read through shown. Every wait goes through run or
 * runUntil, so assertions after a tap hold only once the looper has delivered the reply. Each
 * controller's networking flag tells a request in flight from a settled one.
 */
package com.taltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

import com.taltaza.dreamChart.ChartGlobal;

/** Jobs 4-6: the Stock pool, Value ranking and Market lists (HomeStockListViewController). */
public class MarketListsTest extends AppTestBase {

	/** The codes the server lists for a type, in its order. */
	private static List<String> serverList(String type) throws Exception {
		// Asks from index 0 for at most 50 codes, so every comparison built on this covers only
		// the first 50 the server lists.
		JSONArray a = api("/stockList?type=" + type + "&startIndex=0&count=50").getJSONArray("stockCodeList");
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) {
			codes.add(a.getString(i));
		}
		return codes;
	}

	/** The codes in the list's rows as the adapter draws them (the load-more cell has none). */
	private static List<String> shown(HomeStockListViewController c) {
		List<String> codes = new ArrayList<String>();
		// Each row is built anew through getView, with no recycled view. A row with no stock_code
		// view, such as the load-more cell, gives null and is skipped, so the list keeps only
		// stock rows in adapter order.
		for (int i = 0; i < c.adapter.getCount(); i++) {
			TextView code = cell(c, i, R.id.stock_code);
			if (code != null) {
				codes.add(code.getText().toString());
			}
		}
		return codes;
	}

	/**
	 * Passes a null convertView, so a fresh row view is built each call. It returns null if that
	 * row's layout has no view with this id, and the cast fails if the view is not a TextView.
	 */
	private static TextView cell(HomeStockListViewController c, int row, int id) {
		return (TextView) c.adapter.getView(row, null, c.adapter.listView).findViewById(id);
	}

	private static void tapRow(HomeStockListViewController c, int row) {
		// The listener gets a null view and an id of 0, so it can go only by the row position.
		c.adapter.listView.performItemClick(null, row, 0);
	}

	/** A finger pulling the list down by 400 px and letting go. */
	private static void pullDown(HomeStockListViewController c) {
		// Events go to the refreshable widget, not the inner list: down at y 50, a small move to
		// 60, then a move to 450 and the release there, 50 ms apart, for a 400 px pull.
		View w = c.dragRefreshableListViewController.dragRefreshableListWidget;
		long t = SystemClock.uptimeMillis();
		float[] ys = { 50, 60, 450 };
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, ys[1], 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, ys[2], 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, ys[2], 0));
	}

	@Test
	public void stockPoolTabsShowTheServersListsAndARowOpensItsDetail() throws Exception {
		final HomeActivity home = startHome();
		final StockPoolViewController pool = home.stockPoolViewController;
		final List<String> up = serverList("stockPoolUp");
		final List<String> down = serverList("stockPoolDown");
		// Each list needs two codes or more, because the test taps row 0 of one list and row 1 of
		// the other.
		assertTrue(up.size() > 1 && down.size() > 1);
		// the side menu is open at start: a tap on a row only closes it
		tapRow(pool, 0);
		run(1500);
		assertFalse(home.slidingBarViewController.slidingBarShown);
		assertTrue(home.nowShownNavigationController.isAlreadyAtRootViewController());
		// The row tap neither pushed a detail nor changed the rows, which still match the server's
		// up list.
		assertEquals(up, shown(pool));

		// back on the first tab before the second tab's rows arrive: they don't replace its rows
		pool.tabBarButton2.performClick();
		assertTrue(pool.networking);
		pool.tabBarButton1.performClick();
		runUntil(() -> !pool.networking);
		assertEquals(up, shown(pool));
		pool.tabBarButton2.performClick();
		// Coming back to the second tab starts no new request and shows its rows at once. So the
		// reply that arrived while the first tab was selected was kept for the second tab.
		assertFalse(pool.networking);
		assertEquals(down, shown(pool));
		tapRow(pool, 1);
		// Waiting for the detail of down's second code shows that row 1 follows the server's
		// order.
		runUntil(() -> detailOpen(home, down.get(1)));
	}

	@Test
	public void valueRankingShowsTheTheoreticPriceAndTheRatingLabel() throws Exception {
		final HomeActivity home = startHome();
		final ValueStockViewController value = home.valueStockViewController;
		final List<String> under = serverList("underrate");
		final List<String> over = serverList("overrate");
		home.slidingBarViewController.buttonValueStock.performClick();
		runUntil(() -> under.equals(shown(value)));
		assertEquals("理论股价", value.tabBarStaticText2.getText().toString());
		// SH600000 is found by its index in the server's list instead of being assumed at row 0;
		// its target price must read 7.60.
		assertEquals("7.60", cell(value, under.indexOf("SH600000"), R.id.target_price).getText().toString());
		assertEquals("低估", cell(value, 0, R.id.staticDividPrice).getText().toString());
		// The sign of the difference follows the tab: a plus on the first row of the underrate
		// list, a minus on the overrate list below.
		assertTrue(cell(value, 0, R.id.devidePrice).getText().toString().startsWith("+"));

		value.tabBarButton2.performClick();
		runUntil(() -> over.equals(shown(value)));
		assertEquals("高估", cell(value, 0, R.id.staticDividPrice).getText().toString());
		assertTrue(cell(value, 0, R.id.devidePrice).getText().toString().startsWith("-"));
		tapRow(value, 0);
		runUntil(() -> detailOpen(home, over.get(0)));
	}

	@Test
	public void marketTabsLoadMorePagesAndPullToRefreshKeepsTheRows() throws Exception {
		// a chart drag elsewhere in the process may have left list drags switched off
		ChartGlobal.chartTouchEnable = true;
		final HomeActivity home = startHome();
		final MarketViewController market = home.marketViewController;
		final List<String> increase = serverList("increaseList");
		// Set before the market button is clicked, so even the first page asks for only 4 rows,
		// and the load-more cell sits at index 4.
		market.countPerLoad = 4;
		home.slidingBarViewController.buttonMarket.performClick();
		runUntil(() -> increase.subList(0, 4).equals(shown(market)));
		// the last cell loads the next page
		assertEquals("显示更多", cell(market, 4, R.id.downloadingInfoText).getText().toString().trim());
		// a load-more the server fails leaves the offset: the next one asks for that page again
		api.failNext("/stockList", 4);
		tapRow(market, 4);
		// Waiting for networking to clear lets the failed reply settle before the second tap.
		runUntil(() -> !market.networking);
		tapRow(market, 4);
		// The second tap shows the loading text at once, and then every code of the server's list
		// comes in.
		assertEquals("正在加载...", cell(market, 4, R.id.downloadingInfoText).getText().toString());
		runUntil(() -> increase.equals(shown(market)));
		// a refresh asks for all the rows shown, from the first
		pullDown(market);
		// Release alone starts the request: networking is already true before the looper runs.
		assertTrue(market.networking);
		runUntil(() -> !market.networking);
		assertEquals(increase, shown(market));

		String[] types = { "decreaseList", "swingList", "changeList" };
		android.widget.Button[] tabs = { market.tabBarButton2, market.tabBarButton3, market.tabBarButton4 };
		for (int i = 0; i < 3; i++) {
			// Each remaining tab's first page must equal the first 4 codes of its own server list,
			// since countPerLoad still holds 4.
			final List<String> list = serverList(types[i]).subList(0, 4);
			tabs[i].performClick();
			runUntil(() -> list.equals(shown(market)));
		}
		// Checked after the fourth tab: its header text, and a range_price that ends in a percent
		// sign.
		assertEquals("最新价/换手率", text(market.view, R.id.tab_bar_static_text1));
		assertTrue(cell(market, 0, R.id.range_price).getText().toString().endsWith("%"));
	}
}
