/*
 * Exercises the shake screen opened from the side menu. An accelerometer is added to the
 * application's SensorManager, and reading feeds it x values that the app's shake listener either
 * ignores or turns into a request for a stock card. The tests check that a small movement does
 * nothing and that a failed request shows a toast without stopping later shakes. They also check
 * that a card shows the quote the API returns for its code and opens that stock's detail, and that
 * shaking is ignored while the menu is open.
 */
package com.taltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * SensorManagerHelper times readings with System.currentTimeMillis, which Robolectric leaves on
 * the real clock, so readings are spaced by real sleeps and the movements are far from the
 * threshold (a change of 5000/10000 per ms): a gentle 2 never reaches it, a jolt of 1000 always does.
 */
public class ShakeTest extends AppTestBase {
	private SensorManager sm;
	private Sensor accelerometer;

	@Before
	public void addAccelerometer() {
		// An accelerometer is registered with the shadow manager before each test so the app finds
		// a sensor to listen to.
		sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
	}

	@Test
	public void aShakeShowsAStockCardThatOpensItsDetail() throws Exception {
		final HomeActivity home = startHome();
		home.slidingBarViewController.buttonShake.performClick();
		run(1000);
		final View shake = home.shakeViewController.view;
		// Moving from 0 to 2 changes x by only 2, below the threshold, so no card appears and
		// getCode stays null.
		reading(0);
		reading(2);
		run(1000);
		assertEquals(View.GONE, shake.findViewById(R.id.stock).getVisibility());
		assertNull(home.shakeViewController.getCode());
		// a shake the server fails is told, and shaking still works after it
		api.failNext("/shake", 4);
		reading(1000);
		runUntil(() -> ShadowToast.showedToast("请求失败,请重试"));
		// Going back to 0 first makes the next 1000 another full jump of 1000.
		reading(0);
		reading(1000);
		runUntil(() -> shake.findViewById(R.id.stock).getVisibility() == View.VISIBLE);
		String code = home.shakeViewController.getCode();
		// The expected quote comes from the same API the app queries, keyed by the code the
		// controller chose.
		JSONObject q = api("/stockDetail?stockCodeList=" + code).getJSONObject("stockDetailList").getJSONObject(code);
		assertEquals(q.getString("name"), text(shake, R.id.stock_name));
		assertEquals(code, text(shake, R.id.stock_code));
		assertEquals(q.getString("recent_price"), text(shake, R.id.recent_price));
		// Once a card is shown, the shake prompt view is hidden.
		assertEquals(View.GONE, shake.findViewById(R.id.shake).getVisibility());
		shake.findViewById(R.id.background).performClick();
		assertEquals(code, shownDetail(home).getStockCode());
	}

	/** After a card the sensor listens again (the next shake brings the next stock), but not while the menu is open. */
	@Test
	public void shakingAgainBringsAnotherStockButNotWithTheMenuOpen() throws Exception {
		final HomeActivity home = startHome();
		home.slidingBarViewController.buttonShake.performClick();
		run(1000);
		reading(0);
		reading(1000);
		runUntil(() -> home.shakeViewController.getCode() != null);
		final String first = home.shakeViewController.getCode();
		final View shake = home.shakeViewController.view;
		// Waits until the card shows the first code, so the next change in the card comes from a
		// new shake and not from the first card filling in.
		runUntil(() -> first.equals(text(shake, R.id.stock_code)));
		// Going from 1000 back to 0 is again a jump of 1000, enough to bring a second stock.
		reading(0);
		runUntil(() -> !first.equals(text(shake, R.id.stock_code)));
		String second = home.shakeViewController.getCode();
		assertEquals(second, text(shake, R.id.stock_code));
		run(1000);
		// The home button opens the menu, and a jolt then must leave the code unchanged.
		home.shakeViewController.view.findViewById(R.id.home_button).performClick();
		run(1000);
		reading(1000);
		run(2000);
		assertEquals(second, home.shakeViewController.getCode());
	}

	/** One accelerometer reading, a little over the 50 ms the helper ignores after the previous one. */
	private void reading(float x) throws InterruptedException {
		// The sleep is in real time because the helper measures time on the wall clock.
		Thread.sleep(80);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { x, 0, 9.8f }).setTimestamp(System.nanoTime()).build());
	}
}
