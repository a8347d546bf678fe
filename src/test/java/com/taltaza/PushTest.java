/*
 * Checks push notifications. NotificationReceiver turns a SHOW_NOTIFICATION broadcast into a
 * posted notification, and that notification's content intent opens HomeActivity on a stock's tab.
 * The first test takes the whole path: HomeActivity starts NotificationService, a push is sent,
 * and the tap intent goes to the running activity. The others call the receiver directly through
 * receive and broadcast. State is shared through the client_preferences preferences and static
 * fields such as Notifier.alertStockCode.
 */
package com.taltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import com.elderen.NotificationReceiver;
import com.elderen.NotificationService;
import com.elderen.Notifier;
import com.taltaza.dreamChart.ChartGlobal;

public class PushTest extends AppTestBase {

	@Test
	public void alertPushOpensTheStocksAlertTab() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String loginKey = newUser()[1];
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		final HomeActivity home = controller.get();
		// Six seconds of app time give the home screen time to start the notification service.
		run(6000);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		// The service is built from the captured intent and destroyed in finally, so a failed
		// assertion does not leave it running.
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
		try {
			push.send(loginKey, "SH600000", "[预警]浦发银行 最新价已达到预警价");
			final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			runUntil(() -> shadowOf(nm).getAllNotifications().size() > 0);
			Notification n = shadowOf(nm).getAllNotifications().get(0);
			assertEquals(R.drawable.logo32, n.icon);
			// An alert push also sets isBlink.
			assertTrue(app.getSharedPreferences("client_preferences", Context.MODE_PRIVATE).getBoolean("isBlink", false));
			Intent tap = shadowOf(n.contentIntent).getSavedIntent();
			// The tap is delivered to the home already running, as a new intent, instead of
			// building another activity.
			controller.newIntent(tap);
			runUntil(() -> home.nowShownNavigationController.getTopViewController() instanceof StockDetailViewController);
			final View alerts = home.nowShownNavigationController.getTopViewController().view.findViewById(R.id.stock_alert);
			// The alert tab loads asynchronously, so the test waits for it to become visible.
			runUntil(() -> alerts.getVisibility() == View.VISIBLE);
			assertEquals("SH600000", ((StockDetailViewController) home.nowShownNavigationController.getTopViewController()).getStockCode());
			assertEquals(7, ChartGlobal.chartCandleType);
		} finally {
			service.destroy();
		}
	}

	@Test
	public void announcementPushOpensANewHomeOnTheAnnouncementsTab() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Notification n = receive(app, "SH600036", "[公告]招商银行 年度报告");
		// An announcement tap builds a fresh HomeActivity from the saved intent.
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		StockDetailViewController detail = shownDetail(home);
		assertEquals("SH600036", detail.getStockCode());
		// buttonBarClickedFlag is static, so it reflects the tab last chosen in the process.
		assertEquals(StockDetailViewController.NEWS_BUTTON_FLAG, StockDetailViewController.buttonBarClickedFlag);
		Button news = (Button) detail.view.findViewById(R.id.newsButton);
		// The news button must carry the selected background resource.
		assertEquals(R.drawable.button_r_on, shadowOf(news.getBackground()).getCreatedFromResId());
	}

	@Test
	public void onlyAnAlertPushSetsTheBlinkAndDisabledNotificationsPostNothing() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		receive(app, "SZ000001", "[公告]平安银行 季度报告");
		// An announcement leaves isBlink unset.
		assertFalse(prefs.getBoolean("isBlink", false));
		receive(app, "SZ000002", "[预警]万科A 跌破预警价");
		assertTrue(prefs.getBoolean("isBlink", false));
		// The alert records its stock code in a static field.
		assertEquals("SZ000002", Notifier.alertStockCode);
		// commit writes synchronously, so the receiver below reads the disabled setting.
		prefs.edit().putBoolean("SETTINGS_NOTIFICATION_ENABLED", false).commit();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		new NotificationReceiver().onReceive(app, broadcast("SZ000858", "[预警]五粮液 涨超预警价"));
		// The count stays at the two posted earlier, so nothing was added while notifications are
		// disabled.
		assertEquals(2, shadowOf(nm).getAllNotifications().size());
	}

	/** What NotificationService broadcasts for one message, handled as the registered receiver does. */
	private static Notification receive(Context app, String code, String message) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one new notification is required, and it is returned by its index, the old
		// count.
		int before = shadowOf(nm).getAllNotifications().size();
		new NotificationReceiver().onReceive(app, broadcast(code, message));
		assertEquals(before + 1, shadowOf(nm).getAllNotifications().size());
		return shadowOf(nm).getAllNotifications().get(before);
	}

	private static Intent broadcast(String code, String message) {
		// Only the title (the stock code) and the message vary; the id and key extras are fixed.
		return new Intent("com.elderen.SHOW_NOTIFICATION").putExtra("NOTIFICATION_ID", "1")
				.putExtra("NOTIFICATION_API_KEY", "1234567890").putExtra("NOTIFICATION_TITLE", code)
				.putExtra("NOTIFICATION_MESSAGE", message);
	}
}
