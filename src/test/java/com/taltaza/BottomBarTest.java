/*
 * Robolectric tests that drive the home screen's bottom bar: the index ticker, its clock, the
 * refresh button, the pull-up index panel, the favourite star after a shake, and the cache that
 * quotes are read through. Most tests first switch to the stock pool through startOnTheStockPool.
 * They then poll with runUntil so that scheduled work and replies can land before any assertion
 * runs. Expected prices are read straight from the /stockDetail reply, so the text on screen must
 * equal the reply string exactly, with no reformatting.
 */
package com.taltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import com.ixrarix.peanut.CentCache;

/** Job 3: the bottom bar (index ticker, trading time, refresh, favourite star, index panel). */
public class BottomBarTest extends AppTestBase {

	/**
	 * Returns one code's entry from the stockDetailList object of the /stockDetail reply; a code
	 * missing from the reply makes getJSONObject throw a JSONException.
	 */
	private static JSONObject serverQuote(String code) throws Exception {
		return api("/stockDetail?stockCodeList=" + code).getJSONObject("stockDetailList").getJSONObject(code);
	}

	private HomeActivity startOnTheStockPool() {
		HomeActivity home = startHome();
		home.slidingBarViewController.buttonStockPool.performClick();
		// Gives the stock pool 1500 ms to build its views and start loading before any test
		// touches the bar.
		run(1500);
		return home;
	}

	@Test
	public void theTickerTurnsBetweenTheTwoIndexesAndTheTimeComesFromTheServer() throws Exception {
		final HomeActivity home = startOnTheStockPool();
		final BottomBarViewHideController bar = home.bottomBarViewHideController;
		assertEquals(View.VISIBLE, bar.view.getVisibility());
		String sh = serverQuote("SH000001").getString("recent_price");
		String sz = serverQuote("SZ399001").getString("recent_price");
		// Waits for each label change in turn, which proves the ticker cycles from one index to
		// the other and back rather than showing only one; each price is checked right after its
		// label appears.
		runUntil(() -> "上证".equals(bar.getSHSZLabel().getText().toString()));
		assertEquals(sh, bar.getRecentPrice().getText().toString());
		runUntil(() -> "深证".equals(bar.getSHSZLabel().getText().toString()));
		assertEquals(sz, bar.getRecentPrice().getText().toString());
		runUntil(() -> "上证".equals(bar.getSHSZLabel().getText().toString()));
		// After a full cycle the time field shows an HH:MM:SS clock rather than a market-state
		// word.
		assertTrue(text(bar.view, R.id.time).matches("\\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void thePulledUpPanelOpensTheIndexShownInIt() throws Exception {
		final HomeActivity home = startOnTheStockPool();
		View pull = home.bottomBarViewHideController.view.findViewById(R.id.bottom_bar);
		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN on the bar is enough to pull the panel up; no MOVE or UP event
		// follows.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		run(500);
		View panel = home.bottomBarViewShowController.view;
		assertTrue(home.ifShowBottomBar);
		// A top margin smaller than the app height means the panel has moved into view.
		assertTrue(((android.widget.RelativeLayout.LayoutParams) panel.getLayoutParams()).topMargin < home.getAppHeight());
		String title = text(panel, R.id.bottomBarIndexStaticText);
		// The panel title ends with the eight-character index code, so its last eight characters
		// give the code shown; a title ending in SZ399001 yields SZ399001.
		final String code = title.substring(title.length() - 8);
		assertTrue(Arrays.asList("SH000001", "SZ399001").contains(code));
		assertEquals(serverQuote(code).getString("recent_price"), text(panel, R.id.recent_price));
		panel.findViewById(R.id.priceBox).performClick();
		// Tapping the price box must open the detail page of that same code.
		runUntil(() -> detailOpen(home, code));
	}

	@Test
	public void refreshReloadsTheListAndShowsTheMarketState() throws Exception {
		final HomeActivity home = startOnTheStockPool();
		final StockPoolViewController pool = home.stockPoolViewController;
		View bar = home.bottomBarViewHideController.view;
		// Emptying the adapter first means the later size check can only pass if the refresh
		// reloaded the list.
		pool.adapter.data.clear();
		bar.findViewById(R.id.bottombar_white).performClick();
		// These checks run synchronously right after the click, before any reply is delivered: the
		// networking flag is set, the spinner is visible, and the time field shows one of the
		// market-state words instead of the clock.
		assertTrue(pool.networking);
		assertEquals(View.VISIBLE, bar.findViewById(R.id.progressBar).getVisibility());
		assertTrue(Arrays.asList("休市", "未开盘", "午间休市", "已收盘", "交易中").contains(text(bar, R.id.time)));
		// Once rows arrive, the spinner is gone and the clock is back.
		runUntil(() -> pool.adapter.data.size() > 0);
		assertEquals(View.GONE, bar.findViewById(R.id.progressBar).getVisibility());
		assertTrue(text(bar, R.id.time).matches("\\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void theStarShowsOnAShakenStock() throws Exception {
		SensorManager sensors = (SensorManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is registered before startHome so that getDefaultSensor can find it
		// when the shake screen looks for one.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		final HomeActivity home = startHome();
		home.slidingBarViewController.buttonShake.performClick();
		run(1500);
		final ShakeViewController shake = home.shakeViewController;
		Sensor acc = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Two readings are sent, one at rest and one with 60 on every axis, spaced by a real-time
		// sleep; together they form the jump that must pick a stock.
		for (float v : new float[] { 0, 60 }) {
			Thread.sleep(80);
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { v, v, v }).build());
		}
		// Both a code on the shake screen and a visible star are required, so the star is tied to
		// a stock actually picked.
		runUntil(() -> shake.getCode() != null && home.bottomBarViewHideController.getBottombarFav().getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, home.bottomBarViewHideController.view.getVisibility());
	}

	/** The index quotes and a detail page's refresh are read through CentCache. */
	@Test
	public void cachedRepliesExpireAfterTheCacheTimeAndTheOldestGoesFirst() throws Exception {
		CentCache cache = CentCache.getCentCache();
		// Keys are written 5 ms apart under a 2 ms cache time; after b, c and d are stored, a must
		// be gone while b and d still read as cached.
		cache.setCacheTime(2);
		cache.setCache("a", "1");
		assertTrue(cache.hasCached("a"));
		assertEquals("1", cache.getCache("a"));
		for (String key : new String[] { "b", "c", "d" }) {
			Thread.sleep(5);
			cache.setCache(key, key);
		}
		assertFalse(cache.hasCached("a"));
		assertTrue(cache.hasCached("b") && cache.hasCached("d"));
		// With cache time 0, an entry only 5 ms old already reports as not cached.
		cache.setCacheTime(0);
		Thread.sleep(5);
		assertFalse(cache.hasCached("d"));
	}
}
