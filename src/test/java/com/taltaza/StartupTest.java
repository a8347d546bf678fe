/*
 * Covers what HomeActivity does on startup: which screen a logged-in user sees, the values it
 * fetches and stores (ad links, recommendation count, cache time), and whether it starts the push
 * service. It also covers how ads downloaded by one start are shown by a later one. Earlier starts
 * are made with Robolectric.buildActivity, so the preferences and ad files they leave behind are
 * found by the start under test. Values fetched asynchronously are awaited with runUntil before
 * being checked.
 */
package com.taltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.elderen.NotificationService;

public class StartupTest extends AppTestBase {

	@Test
	public void loggedInStartShowsFavouritesFetchesAdsCountCacheTimeAndStartsPush() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String loginKey = logIn("13900000000", "123456");
		final HomeActivity home = startHome();
		// A logged-in start opens favourites and shows the bottom account entry.
		assertEquals(home.favourStockNavigationController, home.nowShownNavigationController);
		assertEquals(View.VISIBLE, home.slidingBarViewController.bottomMyTaltaza.getVisibility());
		runUntil(() -> home.favourStockViewController.adapter.data.size() > 0);
		final SharedPreferences setting = app.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// The ad links and the recommendation count arrive separately, so the wait covers both
		// before either is checked.
		runUntil(() -> setting.contains("loginAdUrl") && home.recommendationNum > 0);
		assertEquals("http://img.stockapp.example/app/a.png", setting.getString("loginAdUrl", ""));
		assertEquals("http://www.stockapp.example/promo", setting.getString("onclickAdUrl", ""));
		assertEquals(4, home.recommendationNum);
		// The stored cache time is 3, the same value the preferences screen shows as 3 minutes by
		// default.
		assertEquals(3, setting.getInt("cacheTime", -1));
		// With push left at its default, a logged-in start launches the service and hands it the
		// login key as USERNAME.
		Intent push = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), push.getComponent().getClassName());
		assertEquals(loginKey, app.getSharedPreferences("client_preferences", Context.MODE_PRIVATE).getString("USERNAME", ""));
	}

	@Test
	public void pushOffStartsNoPushService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so push is off before startHome reads the settings.
		app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("push", false).commit();
		startHome();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void anAdNotYetCachedShowsOnTheDetailAdBarOnceItsImageArrives() throws Exception {
		final SharedPreferences setting = RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
		// A first start stores picUrl, so the detail ad's image address is known before the start
		// under test.
		Robolectric.buildActivity(HomeActivity.class).setup();
		runUntil(() -> setting.contains("picUrl"));
		Global.showAd = true; // the next start is a new process
		final HomeActivity home = startHome();
		home.stockPoolViewController.view.findViewById(R.id.home_button).performClick();
		run(1000);
		runUntil(() -> home.stockPoolViewController.adapter.data.size() > 0);
		// Row 0 of the stock pool is opened and then the research tab, where the ad bar must
		// become visible with a bitmap background.
		home.stockPoolViewController.adapter.listView.performItemClick(null, 0, 0);
		shownDetail(home).view.findViewById(R.id.researchButton).performClick();
		run(500);
		View ad = home.showAdViewController.view.findViewById(R.id.id_float_ext_frame);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertTrue(ad.getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void adsCachedFromEarlierStartsShowOnTheSplashAndTheDetailAdBarAndOpenTheirLinks() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final SharedPreferences setting = app.getSharedPreferences("setting", Context.MODE_PRIVATE);
		Robolectric.buildActivity(HomeActivity.class).setup();
		// The first start stores both ad addresses; the second finds them and downloads both
		// images into taltaza/ads on external storage, which the wait checks by nonzero file size.
		runUntil(() -> setting.contains("loginAdUrl") && setting.contains("picUrl"));
		Robolectric.buildActivity(HomeActivity.class).setup();
		final File ads = new File(Environment.getExternalStorageDirectory(), "taltaza/ads");
		runUntil(() -> new File(ads, "a.png").length() > 0 && new File(ads, "b.png").length() > 0);

		Global.showAd = true; // the next start is a new process
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View welcome = home.findViewById(R.id.welcome);
		// With the images on disk, the splash shows at once with a bitmap; clicking it opens its
		// link, and after 5 s the splash is gone.
		assertEquals(View.VISIBLE, welcome.getVisibility());
		assertTrue(welcome.getBackground() instanceof BitmapDrawable);
		welcome.performClick();
		assertEquals("http://www.stockapp.example/welcome", shadowOf(home).getNextStartedActivity().getDataString());
		run(5000);
		assertEquals(View.GONE, welcome.getVisibility());

		home.stockPoolViewController.view.findViewById(R.id.home_button).performClick();
		run(1000);
		runUntil(() -> home.stockPoolViewController.adapter.data.size() > 0);
		home.stockPoolViewController.adapter.listView.performItemClick(null, 0, 0);
		View detail = shownDetail(home).view;
		View ad = home.showAdViewController.view.findViewById(R.id.id_float_ext_frame);
		// The ad bar stays invisible until the research tab is chosen.
		assertEquals(View.INVISIBLE, ad.getVisibility());
		detail.findViewById(R.id.researchButton).performClick();
		run(500);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertTrue(ad.getBackground() instanceof BitmapDrawable);
		ad.performClick();
		Intent link = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.stockapp.example/promo", link.getDataString());
		// The remove button hides the bar, and switching to the posts tab does not bring it back.
		ad.findViewById(R.id.remove_button).performClick();
		assertEquals(View.INVISIBLE, ad.getVisibility());
		detail.findViewById(R.id.wbButton).performClick();
		run(500);
		assertEquals(View.INVISIBLE, ad.getVisibility());
	}
}
