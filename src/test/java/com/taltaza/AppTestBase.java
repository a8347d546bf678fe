package com.taltaza;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ixrarix.peanut.CentCache;
import com.taltaza.dreamChart.ChartGlobal;

import standin.ApiServer;
import standin.PushServer;

/**
 * Runs the app in its host, Robolectric, against the stand-in servers of stubs/server, which are
 * started once and pointed at by the app's settings (system properties).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public abstract class AppTestBase {
	protected static ApiServer api;
	protected static PushServer push;

	@BeforeClass
	public static void startServers() throws Exception {
		if (api != null) {
			return;
		}
		api = ApiServer.start(0);
		push = new PushServer();
		push.start(0);
		System.setProperty("cent.remote.url", api.url());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(api.port()));
		System.setProperty("push.host", "127.0.0.1");
		System.setProperty("push.port", String.valueOf(push.port()));
	}

	/** The app keeps process-wide state in statics; each test starts as a fresh process would. */
	@Before
	public void freshProcess() throws Exception {
		Field cache = CentCache.class.getDeclaredField("centCache");
		cache.setAccessible(true);
		cache.set(null, null);
		HomeActivity.touchEnabled = true;
		Global.imageActivity = true;
		Global.setLockEditActivity(true);
		Global.setLockhideKeyboard(true);
		ChartGlobal.chartTouchEnable = true;
		api.setVersion("1.0");
	}

	protected HomeActivity startHome() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		run(6000);
		return home;
	}

	/** Lets the main looper and the clock run for the given time, while worker threads answer. */
	protected static void run(long millis) {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(15);
		}
	}

	/** Runs until the condition holds (the network is real, so replies take real time). */
	protected static void runUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		throw new AssertionError("condition not reached");
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
