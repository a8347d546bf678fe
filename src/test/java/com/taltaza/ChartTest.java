/*
 * Robolectric tests of the DreamChart stock chart, both on the detail page and in its full-screen
 * activity. Rather than reading pixels, draw() replays the chart onto the recording Canvas Rec, so
 * assertions check which strings were drawn and how many filled candle bodies fell in the upper
 * pane. Expected numbers come from bars.tsv through bars(), and are formatted to two decimals by
 * price() and mean(). Touch helpers build long presses, two-finger pinches and MotionEvents by
 * hand, and turn() feeds orientation readings to the shadow SensorManager.
 */
package com.taltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import com.ixrarix.peanut.StockDetail;
import com.taltaza.dreamChart.ChartGlobal;
import com.taltaza.dreamChart.DreamChart;
import com.taltaza.dreamChart.DreamChartActivity;

public class ChartTest extends AppTestBase {

	/** Each chart draws the stand-in's bars; the crosshair on the newest candle shows its prices and moving averages. */
	@Test
	public void minuteDayWeekAndMonthChartsShowTheBars() throws Exception {
		final HomeActivity home = startHome();
		StockDetailViewController d = StockDetailTest.openDetail(home, "SH600000");
		final DreamChart chart = (DreamChart) d.view.findViewById(R.id.dreamChart);
		// The minute chart is shown first; its average-price legend appears only once data has
		// been drawn, and the midday-break label is checked on the same chart.
		runUntil(() -> draw(chart).texts.contains("均价"));
		assertTrue(draw(chart).texts.contains("11:30/13:00"));
		// last is the newest daily row; fields 3, 4 and 6 are its open, high and close.
		List<String[]> days = bars("SH600000", "d");
		String[] last = days.get(days.size() - 1);
		// The crosshair on the newest minute slot must show the newest daily close.
		longPress(chart);
		runUntil(() -> draw(chart).texts.contains("收盘: " + price(last[6])));
		assertTrue(draw(chart).texts.contains("05/31 15:00"));

		d.view.findViewById(R.id.chart1day).performClick();
		runUntil(() -> draw(chart).texts.contains("开盘: " + price(last[3])));
		List<String> day = draw(chart).texts;
		assertTrue(day.contains("MA(20)"));
		assertTrue(day.contains("2024/05/31"));
		assertTrue(day.contains("最高: " + price(last[4])));
		// MA(5) is the mean close of the last five daily rows, averaged by mean from index size -
		// 5; with 60 rows, for example, indexes 55 to 59 are averaged.
		assertTrue(day.contains("MA(5):" + mean(days, days.size() - 5)));
		assertTrue(day.contains("MA(20):" + mean(days, days.size() - 20)));

		// a week candle runs from the Monday (2024-05-27), a month candle from the first trading day of May
		String[] periods = { "20240527", "20240501" };
		int[] buttons = { R.id.chart1week, R.id.chart1month };
		// For each period, the expected open is the open of the first daily row whose time string
		// is at or after the period start, and the expected high is the largest high among those
		// rows; yyyyMMdd strings of equal width compare correctly as text.
		for (int p = 0; p < 2; p++) {
			double high = 0;
			String open = null;
			for (String[] b : days) {
				if (b[2].compareTo(periods[p]) >= 0) {
					open = open == null ? price(b[3]) : open;
					high = Math.max(high, Double.parseDouble(b[4]));
				}
			}
			final String expectedOpen = "开盘: " + open;
			d.view.findViewById(buttons[p]).performClick();
			runUntil(() -> draw(chart).texts.contains(expectedOpen));
			// The high is parsed and reformatted through price so it matches the chart's
			// two-decimal text; the close of both week and month candles is the newest daily
			// close.
			assertTrue(draw(chart).texts.contains("最高: " + price(String.valueOf(high))));
			assertTrue(draw(chart).texts.contains("收盘: " + price(last[6])));
		}
	}

	@Test
	public void dragScrollsBackPinchZoomsAndShortChartsStayPut() throws Exception {
		final HomeActivity home = startHome();
		StockDetailViewController d = StockDetailTest.openDetail(home, "SH600036");
		final DreamChart chart = (DreamChart) d.view.findViewById(R.id.dreamChart);
		d.view.findViewById(R.id.chart1day).performClick();
		// Fifty filled bodies means the daily chart shows a full page.
		runUntil(() -> draw(chart).candles == 50);
		List<String> newest = draw(chart).texts;
		// The first drag must leave the drawn texts unchanged; the second must show an earlier
		// last date while still drawing 50 candles.
		swipe(chart, 300, 200, 150, 5);
		assertEquals(newest, draw(chart).texts); // the newest page is the right end
		swipe(chart, 200, 400, 150, 5);
		Rec back = draw(chart);
		assertTrue(lastDate(back.texts).compareTo(lastDate(newest)) < 0);
		assertEquals(50, back.candles);
		// The fingers spread by 15 px per step (see pinch), which must zoom in to between 10 and
		// 49 candles.
		pinch(chart, 200, 260, 15);
		int zoomed = draw(chart).candles;
		assertTrue(String.valueOf(zoomed), zoomed >= 10 && zoomed < 50);
		// the zoomed page scrolls on to the newest candle, and a pinch out there keeps it at the right end
		List<String[]> days = bars("SH600036", "d");
		final String lastOpen = "开盘: " + price(days.get(days.size() - 1)[3]);
		// Ten drags starting near the right edge carry the zoomed page back to the newest candle,
		// which the long press then confirms by its open.
		for (int i = 0; i < 10; i++) {
			swipe(chart, chart.getWidth() - 20, 20, 150, 5);
		}
		longPress(chart);
		runUntil(() -> draw(chart).texts.contains(lastOpen));
		// A negative dy brings the fingers together, zooming out; the crosshair must still land on
		// the newest candle.
		pinch(chart, 50, 410, -15);
		longPress(chart);
		runUntil(() -> draw(chart).texts.contains(lastOpen));
		touch(chart); // a touch takes the crosshair away

		d.view.findViewById(R.id.chart1month).performClick();
		// The monthly chart has only six candles, fewer than a page, so a drag must leave its
		// texts unchanged.
		runUntil(() -> draw(chart).candles == 6);
		List<String> before = draw(chart).texts;
		swipe(chart, 100, 400, 150, 5);
		assertEquals(before, draw(chart).texts);
	}

	/** A stock opened on the detail page while the last one's chart is on its way gets its own chart. */
	@Test
	public void aStockOpenedWhileTheChartLoadsGetsItsOwnChart() throws Exception {
		final HomeActivity home = startHome();
		StockDetailViewController d = StockDetailTest.openDetail(home, "SH600000");
		final DreamChart chart = (DreamChart) d.view.findViewById(R.id.dreamChart);
		// The second stock is built from the server reply through StockDetail.FormatStockDetail.
		StockDetail other = StockDetail.FormatStockDetail(api("/stockDetail?stockCodeList=SH600036")
				.getJSONObject("stockDetailList").getJSONObject("SH600036"), new StockDetail("SH600036"));
		// The first code's daily chart is requested, then the second stock is opened before that
		// reply is handled; the crosshair must show the second code's newest close.
		d.view.findViewById(R.id.chart1day).performClick();
		// as the search, a shake card or an alert push opens a stock
		home.callStockDetail(other, 6, 2);
		List<String[]> days = bars("SH600036", "d");
		final String close = "收盘: " + price(days.get(days.size() - 1)[6]);
		run(1500);
		longPress(chart);
		runUntil(() -> draw(chart).texts.contains(close));
	}

	@Test
	public void landscapeOpensTheFullScreenChartAndPortraitClosesIt() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The orientation sensor is registered before startHome so the detail page can listen to
		// it.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sm).addSensor(orientation);
		final HomeActivity home = startHome();
		StockDetailViewController d = StockDetailTest.openDetail(home, "SH600036");
		// Another tab is shown first, so the first landscape reading comes while the price tab is
		// not showing.
		d.view.findViewById(R.id.wbButton).performClick();
		run(500);
		turn(sm, orientation, 0, 80); // landscape, but not on the price tab
		assertNull(shadowOf(home).getNextStartedActivity());
		d.view.findViewById(R.id.priceButton).performClick();
		run(500);
		// Pitch -10 with roll 25 is a tilt too small to count as landscape.
		turn(sm, orientation, -10, 25); // only tilted
		assertNull(shadowOf(home).getNextStartedActivity());
		turn(sm, orientation, 0, 80);
		Intent full = shadowOf(home).getNextStartedActivity();
		assertEquals(DreamChartActivity.class.getName(), full.getComponent().getClassName());
		// A second landscape reading right after the first starts no second activity.
		turn(sm, orientation, 0, 80);
		assertNull(shadowOf(home).getNextStartedActivity());

		// The full-screen activity is built from the very intent the app started.
		DreamChartActivity activity = Robolectric.buildActivity(DreamChartActivity.class, full).setup().get();
		final DreamChart chart = (DreamChart) activity.findViewById(R.id.dreamChart);
		runUntil(() -> draw(chart).texts.contains("均价"));
		assertEquals("招商银行", text(activity, R.id.name));
		// 1200 ms pass before the upright reading, the same wait the back-button run uses below.
		run(1200);
		turn(sm, orientation, -90, 0);
		assertTrue(activity.isFinishing());
		run(500);
		assertEquals(ChartGlobal.VERTICAL_SCREEN, ChartGlobal.screenType);
		// left with the back button, at once or after the first second, it leaves no sensor listening
		int listening = shadowOf(sm).getListeners().size();
		// Each run compares the listener count with the count taken before, so a listener left
		// registered after either a short or a long stay fails the test.
		for (int wait : new int[] { 0, 1200 }) {
			ActivityController<DreamChartActivity> back = Robolectric.buildActivity(DreamChartActivity.class, full).setup();
			run(wait);
			back.get().onBackPressed();
			back.pause().stop().destroy();
			run(1200);
			assertEquals(listening, shadowOf(sm).getListeners().size());
		}
	}

	private static void turn(SensorManager sm, Sensor orientation, float pitch, float roll) {
		// Orientation values are azimuth, pitch and roll in that order; only pitch and roll vary,
		// and the timestamp is the current elapsed time.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
				.setValues(new float[] { 0, pitch, roll }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}

	/** Holds a finger on the newest slot; the crosshair sits 50 px up-left of the finger. */
	private static void longPress(DreamChart chart) {
		long t = SystemClock.uptimeMillis();
		// x = width - 19 targets the newest slot; the one-second hold before ACTION_UP is what
		// makes the touch a long press.
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, chart.getWidth() - 19, 150, 0));
		run(1000);
		chart.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, chart.getWidth() - 19, 150, 0));
	}

	/** Two fingers on the chart, the second put down at y1, both moved dy further apart ten times, then lifted. */
	private static void pinch(DreamChart chart, float y0, float y1, float dy) {
		long t = SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 150, 0));
		// Pointer index 1 is shifted into the action so the event reads as the second finger going
		// down.
		chart.dispatchTouchEvent(twoFingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y0, y1));
		for (int i = 1; i <= 10; i++) {
			// Step i places the fingers at y0 - i*dy and y1 + i*dy, so after ten steps their gap
			// has grown by 20*dy; with y0 200, y1 260 and dy 15, the gap goes from 60 px to 360
			// px.
			chart.dispatchTouchEvent(twoFingers(t, t + 10 + i * 20, MotionEvent.ACTION_MOVE, y0 - i * dy, y1 + i * dy));
		}
		chart.dispatchTouchEvent(twoFingers(t, t + 300, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y0 - 10 * dy, y1 + 10 * dy));
		// The first finger is lifted at x 50, not where it went down.
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 310, MotionEvent.ACTION_UP, 50, 150, 0));
	}

	private static MotionEvent twoFingers(long down, long t, int action, float y0, float y1) {
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = 200;
			pc[i].y = i == 0 ? y0 : y1;
			pc[i].pressure = 1;
			pc[i].size = 1;
		}
		// Two pointers are sent with meta and button state 0, x and y precision 1, and device,
		// edge flags, source and flags all 0.
		return MotionEvent.obtain(down, t, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The stand-in's bars of one code and kind (d or m): code, kind, time, open, high, low, close, volume, amount. */
	private static List<String[]> bars(String code, String kind) throws Exception {
		List<String[]> rows = new ArrayList<String[]>();
		// Every line of the tab-separated file is scanned; rows come back in file order, which the
		// tests treat as oldest first.
		for (String line : Files.readAllLines(Paths.get("stubs/data/bars.tsv"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (f[0].equals(code) && f[1].equals(kind)) {
				rows.add(f);
			}
		}
		return rows;
	}

	private static String price(String value) {
		// Locale.US keeps a dot as the decimal mark whatever the default locale; 10.5 gives 10.50.
		return String.format(Locale.US, "%.2f", Double.parseDouble(value));
	}

	private static String lastDate(List<String> texts) {
		String last = "";
		for (String t : texts) {
			// Only yyyy/MM/dd texts count, and dates of the same width compare correctly as
			// strings; a list with no date gives the empty string.
			if (t.matches("\\d{4}/\\d\\d/\\d\\d") && t.compareTo(last) > 0) {
				last = t;
			}
		}
		return last;
	}

	/** The mean close of the bars from index from to the end, as the chart prints it. */
	private static String mean(List<String[]> bars, int from) {
		double sum = 0;
		for (int i = from; i < bars.size(); i++) {
			sum += Double.parseDouble(bars.get(i)[6]);
		}
		// Closes of 10, 11 and 12 starting at index 0 give 11.00.
		return String.format(Locale.US, "%.2f", sum / (bars.size() - from));
	}

	private static Rec draw(DreamChart chart) {
		Rec r = new Rec();
		// Only bodies whose bottom lies above 70% of the height count as candles, which keeps out
		// anything drawn in the lower 30%.
		r.mainPaneBottom = chart.getHeight() * 0.7f;
		chart.draw(r);
		return r;
	}

	/** Records what the chart draws: its texts, and its candle bodies (filled in a candle colour). */
	private static class Rec extends Canvas {
		List<String> texts = new ArrayList<String>();
		float mainPaneBottom;
		int candles;

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
		}

		@Override
		public void drawRect(float left, float top, float right, float bottom, Paint paint) {
			int c = paint.getColor();
			// Only filled rects in one of the two listed candle colours are counted, so outlines
			// and other fills are left out.
			if (paint.getStyle() == Paint.Style.FILL && bottom < mainPaneBottom && (c == ChartGlobal.V_COLOR_CANDLE[1] || c == ChartGlobal.V_COLOR_CANDLE[3])) {
				candles++;
			}
		}
	}
}
