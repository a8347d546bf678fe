/*
 * Checks HomeActivity's sliding side menu: which screen each button shows, and how the back key
 * moves between a pushed screen, the screen's root, the menu and a leave prompt. It also checks
 * the menu's alert bell and red dot. Key and touch events are dispatched directly, and run
 * advances the scheduler past the animated slides and pushes. The red-dot test seeds the settings
 * preferences before startup so that recommendations already seen are not counted.
 */
package com.taltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.elderen.NotificationReceiver;

public class SideMenuTest extends AppTestBase {

	@Test
	public void menuOpensAScreenAndBackPopsTogglesOrAsksToLeave() throws Exception {
		final HomeActivity home = startHome();
		final SlidingBarViewController menu = home.slidingBarViewController;
		// At startup the menu is open and the logged-out bottom entry is hidden; the red dot
		// appears once recommendations arrive.
		assertTrue(menu.slidingBarShown);
		assertEquals(View.GONE, menu.bottomMyTaltaza.getVisibility());
		runUntil(() -> menu.redPoint.getVisibility() == View.VISIBLE);

		menu.buttonValueStock.performClick();
		run(2000);
		assertEquals(home.valueStockNavigationController, home.nowShownNavigationController);
		assertFalse(menu.slidingBarShown);
		assertEquals(View.GONE, menu.view.getVisibility());
		runUntil(() -> home.valueStockViewController.adapter.data.size() > 0);

		ListView rows = home.valueStockViewController.adapter.listView;
		// performItemClick is given a null view and only the position.
		rows.performItemClick(null, 0, 0);
		runUntil(() -> home.nowShownNavigationController.getTopViewController() instanceof StockDetailViewController);
		run(1000);
		// The first back pops the detail to the list and keeps the menu closed; the second back,
		// at the root, opens the menu.
		back(home);
		assertEquals(home.valueStockViewController, home.nowShownNavigationController.getTopViewController());
		assertFalse(menu.slidingBarShown);

		back(home);
		assertTrue(menu.slidingBarShown);
		home.valueStockViewController.view.findViewById(R.id.home_button).performClick();
		run(1000);
		assertFalse(menu.slidingBarShown);
		// A 60-pixel rightward drag on the list also opens the menu.
		swipeRight(rows);
		assertTrue(menu.slidingBarShown);
		// Back with the menu open brings up the leave prompt as a dialog.
		back(home);
		assertEquals("你确定要离开？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// The broker button starts a separate activity instead of pushing a controller.
		menu.buttonBroker.performClick();
		Intent broker = shadowOf(home).getNextStartedActivity();
		assertEquals(BrokerActivity.class.getName(), broker.getComponent().getClassName());
	}

	@Test
	public void theMenusBellBlinksAfterAnAlertPush() throws Exception {
		final HomeActivity home = startHome();
		final SlidingBarViewController menu = home.slidingBarViewController;
		// Waiting 3.5 s first shows that the bell stays bright when there is no alert.
		run(3500);
		assertEquals(R.drawable.bell_small_bright, shadowOf(menu.alertBell.getDrawable()).getCreatedFromResId());
		// The receiver is called directly with an alert intent of the kind the push client
		// delivers.
		new NotificationReceiver().onReceive(RuntimeEnvironment.getApplication(),
				new Intent("com.elderen.SHOW_NOTIFICATION").putExtra("NOTIFICATION_TITLE", "SH600000")
						.putExtra("NOTIFICATION_MESSAGE", "[预警]浦发银行 最新价已达到预警价"));
		run(3500);
		// Two samples 500 ms apart must differ and one must be gray, which shows the bell
		// alternating between images.
		int first = shadowOf(menu.alertBell.getDrawable()).getCreatedFromResId();
		run(500);
		int second = shadowOf(menu.alertBell.getDrawable()).getCreatedFromResId();
		assertTrue(first != second);
		assertTrue(first == R.drawable.bell_small_gray || second == R.drawable.bell_small_gray);
	}

	@Test
	public void redDotCountsOnlyRecommendationsNotSeenBefore() throws Exception {
		// Two top entries and one bottom entry are stored as already seen, so only the remaining
		// recommendation is counted and recommendationNum is 1.
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putInt("recommendationTopNum", 2).putString("recommendationTop0", "http://www.stockapp.example/apps/fund")
				.putString("recommendationTop1", "http://www.stockapp.example/apps/news")
				.putInt("recommendationBottomNum", 1).putString("recommendationBottom0", "外汇行情").commit();
		final HomeActivity home = startHome();
		runUntil(() -> home.slidingBarViewController.redPoint.getVisibility() == View.VISIBLE);
		assertEquals(1, home.recommendationNum);
	}

	private static void back(HomeActivity home) {
		// Only ACTION_DOWN is sent, and the assertions show that is enough for HomeActivity to
		// act.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		run(1000);
	}

	private static void swipeRight(View view) {
		// All events share one down time and move 60 px right and 5 px down over 100 ms.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160, 305, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 160, 305, 0));
		run(1000);
	}
}
