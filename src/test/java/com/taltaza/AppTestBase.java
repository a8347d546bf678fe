/*
 * Sets up every app test: starts the local ApiServer and PushServer once per JVM and points the
 * app at them through system properties, resets the app's static state before each test, and
 * offers helpers that drive the app as a user would. Time is simulated: run and runUntil advance
 * Robolectric's main looper while briefly sleeping so the app's worker threads can finish real
 * network calls. The api helpers talk to the same server as a second client, to prepare users and
 * check what the app sent. The rest read what screens show and synthesise touches on views and
 * keyboards.
 */
package com.taltaza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import com.ixrarix.peanut.CentCache;
import com.ixrarix.peanut.ViewController;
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
	/**
	 * Shared by all test classes; null until the first startServers.
	 */
	protected static ApiServer api;
	protected static PushServer push;
	/** Numbers the fresh users of the whole run (the stand-in's state lasts as long as the JVM). */
	private static int users = (int) (System.nanoTime() % 10000000);

	@BeforeClass
	public static void startServers() throws Exception {
		// @BeforeClass runs for every test class, but the servers start only once.
		if (api != null) {
			return;
		}
		// Port 0 lets the system pick a free port; url() and port() report it afterwards.
		api = ApiServer.start(0);
		push = new PushServer();
		push.start(0);
		System.setProperty("cent.remote.url", api.url());
		// The proxy properties send the app's plain HTTP traffic to the API server whatever host
		// it names; api() opens its own connections with NO_PROXY.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(api.port()));
		System.setProperty("push.host", "127.0.0.1");
		System.setProperty("push.port", String.valueOf(push.port()));
	}

	/** The app keeps process-wide state in statics; each test starts as a fresh process would. */
	@Before
	public void freshProcess() throws Exception {
		// Clears CentCache's private static centCache by reflection, so nothing cached in an
		// earlier test is seen by this one.
		Field cache = CentCache.class.getDeclaredField("centCache");
		cache.setAccessible(true);
		cache.set(null, null);
		HomeActivity.touchEnabled = true;
		Global.imageActivity = true;
		Global.setLockEditActivity(true);
		Global.setLockhideKeyboard(true);
		ChartGlobal.chartTouchEnable = true;
		// The server outlives each test, so its version setting is set back every time.
		api.setVersion("1.0");
	}

	protected HomeActivity startHome() {
		// setup() drives HomeActivity through create, start and resume; 6000 ms of looper time
		// lets its startup loading finish.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		run(6000);
		return home;
	}

	/** Lets the main looper and the clock run for the given time, while worker threads answer. */
	protected static void run(long millis) {
		// 100 ms steps, each followed by 15 ms of real sleep: run(300) is three steps, about 45 ms
		// real time, and a value not a multiple of 100 rounds up, so run(50) still advances 100
		// ms.
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(15);
		}
	}

	/** Runs until the condition holds (the network is real, so replies take real time). */
	protected static void runUntil(Callable<Boolean> condition) throws Exception {
		// At most 300 rounds of 20 ms real sleep and 50 ms looper time, about 6 s real and 15 s
		// simulated, before failing. A condition that already holds returns before any time
		// passes; exceptions from it propagate.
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

	// ---------------------------------------------------------------- the stand-in API

	/** A call to the stand-in API as a second client makes it: a path with its query, or a path and the query's names and values. */
	protected static JSONObject api(String path, String... keyValues) throws Exception {
		// Names are appended as given and only values are URL-encoded; keyValues must come in
		// pairs, as an odd count reads past the array. With none, the path is used as it stands,
		// query included.
		StringBuilder url = new StringBuilder(api.url()).append(path);
		for (int i = 0; i < keyValues.length; i += 2) {
			url.append(i == 0 ? '?' : '&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection(Proxy.NO_PROXY);
		// The body is read through an inflater, as the server's replies are deflated.
		InputStream in = new InflaterInputStream(c.getInputStream());
		try {
			// The \A delimiter makes Scanner return the whole body as one token.
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} finally {
			in.close();
		}
	}

	/** Registers a user through the API as the app's screens do; returns {phone, loginKey, userId, nickname}. */
	protected static String[] register(String phone, String password) throws Exception {
		String nick = "用户" + phone;
		// Three steps as the registration screens take them: ask for an action code, trade the
		// issued code for a posKey, then register with that posKey.
		api("/registerRequestActionCode", "registerMode", "phone", "numberOrEmail", phone, "source", "2200");
		String posKey = api("/registerCheckActionCode", "actCode", api.actionCode(phone), "phoneNum", phone, "registerMode", "phone")
				.getString("posKey");
		JSONObject r = api("/registerCheckPoskey", "posKey", posKey, "phoneNum", phone, "passWord", password, "nickName", nick);
		return new String[] { phone, r.getString("loginKey"), r.getString("userId"), nick };
	}

	/** A fresh user (a phone number new to the run, password 123456): {phone, loginKey, userId, nickname}. */
	protected static String[] register() throws Exception {
		// users starts at System.nanoTime() modulo 10000000 and is raised before use; zero-padded
		// to 8 digits after 147 it gives 11 digits, e.g. 1234567 becomes 1234568 and the phone
		// 14701234568.
		return register(String.format("147%08d", ++users), "123456");
	}

	/** A fresh user, stored as the app stores it after login. */
	protected static String[] newUser() throws Exception {
		String[] user = register();
		logIn(user);
		return user;
	}

	/** Stores the user {phone, loginKey, userId} as LoginModalViewActivity does after a login. */
	protected static void logIn(String[] user) {
		// Only phone, login key and user id are stored; a nickname in user[3] is ignored.
		UserInfo.getUserInfo(RuntimeEnvironment.getApplication()).putUser(user[0], user[1], user[2]);
	}

	/** Logs in through the API and stores the user as the app does; returns the login key. */
	protected static String logIn(String phone, String password) throws Exception {
		// No state check: a refused login whose reply lacks loginKey makes getString throw
		// JSONException.
		JSONObject reply = api("/login", "phoneNum", phone, "passWord", password);
		logIn(new String[] { phone, reply.getString("loginKey"), reply.getString("userId") });
		return reply.getString("loginKey");
	}

	// ---------------------------------------------------------------- what the screens show

	/** The first WebView under a view (the screens show their pages in one). */
	protected static WebView webView(View view) {
		// Depth-first in child order, the view itself first; null when none is found.
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView w = webView(((ViewGroup) view).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	/** The HTML the app last loaded into the WebView under the view (Robolectric's shows nothing); "" before any. */
	protected static String html(View view) {
		WebView w = webView(view);
		// Only content passed to loadDataWithBaseURL is seen; with no WebView or no such load the
		// result is "".
		return w == null || shadowOf(w).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(w).getLastLoadDataWithBaseURL().data;
	}

	/** Waits for the page under the view to hold the text; returns it. */
	protected static String page(final View view, final String text) throws Exception {
		runUntil(() -> html(view).contains(text));
		return html(view);
	}

	/** A tap on a link: the URL goes to the app's own WebViewClient; returns whether the app took it. */
	protected static boolean tapLink(View view, String url) {
		WebView w = webView(view);
		// Calls the app's WebViewClient directly, as a tap on a link would reach it; true means
		// the app handled the URL itself.
		return shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
	}

	protected static String text(View root, int id) {
		// Works for any TextView subclass, EditText and Button included.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** How often the part stands in the text. */
	protected static int count(String text, String part) {
		// Limit -1 keeps trailing empty pieces, so a match at the end counts: "a,b," split on ","
		// gives three pieces, a count of 2. Pattern.quote makes part literal; overlapping matches
		// count once, "aaa" holds "aa" once.
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	/** Waits for a stock's detail page to be the screen shown; returns it. */
	protected static StockDetailViewController shownDetail(final HomeActivity home) throws Exception {
		// Detail pages are pushed on whichever navigation controller is shown, so the wait watches
		// nowShownNavigationController.
		runUntil(() -> home.nowShownNavigationController.getTopViewController() instanceof StockDetailViewController);
		return (StockDetailViewController) home.nowShownNavigationController.getTopViewController();
	}

	/** Stock pool, SH600000's detail page, its announcements tab; returns the page's view. */
	protected static View openAnnouncements(final HomeActivity home) throws Exception {
		home.slidingBarViewController.buttonStockPool.performClick();
		// Waits for more than one stock, then finds SH600000 by code; a pool without it ends in an
		// IndexOutOfBoundsException from get.
		runUntil(() -> home.stockPoolViewController.adapter.data.size() > 1);
		int row = 0;
		while (!home.stockPoolViewController.adapter.data.get(row).stockCode.equals("SH600000")) {
			row++;
		}
		shadowOf(home.stockPoolViewController.adapter.listView).performItemClick(row);
		View detail = shownDetail(home).view;
		detail.findViewById(R.id.newsButton).performClick();
		// The announcements page counts as loaded once its HTML holds "PDF".
		page(detail, "PDF");
		return detail;
	}

	protected static boolean detailOpen(HomeActivity home, String code) {
		Object top = home.nowShownNavigationController.getTopViewController();
		// false when the top screen is not a detail page at all.
		return top instanceof StockDetailViewController && code.equals(((StockDetailViewController) top).getStockCode());
	}

	/** A field of a screen, typed into. */
	protected static void fill(ViewController vc, int id, String value) {
		((EditText) vc.view.findViewById(id)).setText(value);
	}

	/** The phone's networks: mobile connected, Wi-Fi as given, with the type names a device reports. */
	protected static void network(boolean wifi) {
		// Mobile is always connected; only Wi-Fi follows the argument.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", wifi));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", true));
	}

	protected static NetworkInfo network(int type, String name, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, type, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// Set by reflection so getTypeName returns the given name.
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}

	// ---------------------------------------------------------------- fingers

	/** A finger tapping the view. */
	protected static void touch(View v) {
		// Both events use (5, 5), just inside the view's top-left corner; the UP is stamped 50 ms
		// after the DOWN.
		long t = SystemClock.uptimeMillis();
		// as in a window, the rest of a gesture goes only to a view that took its DOWN
		if (v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0))) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		}
	}

	/** A finger along the view at height y, from x to toX in moves 20 ms apart, lifted 20 ms after the last. */
	protected static void swipe(View v, float x, float toX, float y, int moves) {
		// E.g. x 0, toX 100, moves 4: MOVEs at 25, 50, 75 and 100, 20 ms apart, then UP at 100 at
		// t + 100. With moves 0 only DOWN and an UP 20 ms later are sent.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= moves; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + (toX - x) * i / moves, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + (moves + 1) * 20, MotionEvent.ACTION_UP, toX, y, 0));
	}

	/** A finger tapping the key with this label on a keyboard view. */
	protected static void pressKey(KeyboardView kv, String label) {
		Keyboard.Key key = null;
		// The last key with a matching label wins; a label not on the current keyboard leaves key
		// null and the next line throws.
		for (Keyboard.Key k : kv.getKeyboard().getKeys()) {
			if (label.equals(String.valueOf(k.label))) {
				key = k;
			}
		}
		// Key coordinates exclude the view's padding, so it is added to hit the key's centre.
		float x = kv.getPaddingLeft() + key.x + key.width / 2f;
		float y = kv.getPaddingTop() + key.y + key.height / 2f;
		long t = SystemClock.uptimeMillis();
		kv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// No looper run follows, so consecutive presses reach the keyboard with no layout pass
		// between them.
		kv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// An interrupt ends the sleep early and the flag is set again for the caller.
			Thread.currentThread().interrupt();
		}
	}
}
