/*
 * Drives the account screens of a running HomeActivity end to end: each test opens settings, walks
 * the login modal or the screens pushed on the settings navigation stack, and checks both what the
 * app shows (toasts, row counts, visible views) and what the server recorded, queried afterwards
 * through api(...). Some tests prepare a user with register or logIn before startHome, so the app
 * starts already logged in. The login modal is its own activity, so openLogin builds it from the
 * intent HomeActivity started and finishModal hands its result back. The settings list has 7 rows
 * logged out and 9 logged in, and row 1 opens registration or password change accordingly.
 */
package com.taltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.ixrarix.peanut.CentUtils;
import com.ixrarix.peanut.ViewController;

/** Jobs 17-19: log in and out, register, reset and change the password. */
public class AccountTest extends AppTestBase {

	/**
	 * A full login typed on the stock keyboard by touching its keys, not by setText, so the
	 * modal's own key handling fills the fields.
	 */
	@Test
	public void logsInThroughTheModalWithTheStockKeyboard() throws Exception {
		HomeActivity home = startHome();
		ListView rows = openSettings(home);
		assertEquals(7, rows.getAdapter().getCount());
		LoginModalViewActivity login = openLogin(home, rows);
		KeyboardView keyboard = (KeyboardView) login.findViewById(R.id.stock_keyboard_view);
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		type(keyboard, "13800000000");
		// The tap on the password field comes between the two type calls, so the account field
		// keeps only the phone number checked below.
		touch(login.textViewPassWord);
		type(keyboard, "123456");
		assertEquals("13800000000", login.textViewAccounts.getText().toString());
		login.buttonLogin.performClick();
		// The modal finishes itself once the server accepts the login; the toast is read only
		// after that.
		runUntil(() -> login.isFinishing());
		assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
		// The user, row count and favourites below are checked only after finishModal has
		// delivered the modal's result to HomeActivity.
		finishModal(home, login);

		assertEquals("13800000000", UserInfo.getUserInfo(home).getUser().get("user"));
		assertEquals(9, rows.getAdapter().getCount());
		assertEquals(View.VISIBLE, home.slidingBarViewController.bottomMyTaltaza.getVisibility());
		// Favourites load over the network after login, so the test waits for the three stocks the
		// server holds for this user.
		runUntil(() -> home.favourStockViewController.favourData.size() == 3);
		assertEquals("SH600000", home.favourStockViewController.favourData.get(0).stockCode);
	}

	@Test
	public void loginRefusesEmptyFieldsAndReportsAWrongPassword() throws Exception {
		HomeActivity home = startHome();
		LoginModalViewActivity login = openLogin(home, openSettings(home));
		login.textViewAccounts.setText("13800000000");
		// The password is still empty, so the toast appears on the click itself, with no network
		// wait.
		login.buttonLogin.performClick();
		assertEquals("用户名或密码不能为空,请重试", ShadowToast.getTextOfLatestToast());
		login.textViewPassWord.setText("654321");
		login.buttonLogin.performClick();
		// A wrong password needs the server's reply, hence runUntil; the modal must stay open and
		// no user may be stored.
		runUntil(() -> "账号或密码错误,请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(UserInfo.getUserInfo(home).isLogin());
	}

	@Test
	public void logoutEndsTheSessionOnTheServer() throws Exception {
		// Logged in through the API before startHome, so the app starts logged in and the old key
		// can be checked after logout.
		String key = logIn("13800000000", "123456");
		HomeActivity home = startHome();
		ListView rows = openSettings(home);
		assertEquals(9, rows.getAdapter().getCount());
		// Row 8 is the last of the nine logged-in rows and carries the exit button.
		Button exit = (Button) rows.getChildAt(8).findViewById(R.id.exit_user_button);
		assertEquals("退出账号", exit.getText().toString());
		exit.performClick();
		run(300);
		assertFalse(UserInfo.getUserInfo(home).isLogin());
		assertEquals(7, rows.getAdapter().getCount());
		assertEquals(View.GONE, home.slidingBarViewController.bottomMyTaltaza.getVisibility());
		// After logout the USERNAME preference goes back to the MAC address CentUtils reports,
		// while a registration stores the login key there.
		assertEquals(CentUtils.Utils.getLocalMacAddress(home),
				home.getSharedPreferences("client_preferences", 0).getString("USERNAME", null));
		// State 300 is the reply the change-password test treats as an invalid login key, so the
		// server ended that session; runUntil allows for the logout request still in flight.
		runUntil(() -> api("/getCountOfNewMsgs", "loginKey", key).getInt("state") == 300);
	}

	@Test
	public void registersWithThePrintedActionCode() throws Exception {
		HomeActivity home = startHome();
		ListView rows = openSettings(home);
		// Logged out, row 1 opens the phone-number screen that asks for an action code; it is kept
		// to check later that it left the layout.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		run(1000);
		ViewController getCode = home.settingNavigationController.getTopViewController();
		ViewController register = submitPhoneAndCode(home, "16606060001", true);
		fill(register, R.id.textEditNickname, "注册用户h6a");
		fill(register, R.id.textEditSetPassword, "abc123");
		fill(register, R.id.textEditRePassword, "abc123");
		register.view.findViewById(R.id.buttonLogin).performClick();
		runUntil(() -> UserInfo.getUserInfo(home).isLogin());
		// Extra looper time lets the success toast show and the stack pop back to the settings
		// root.
		run(1000);
		assertEquals("恭喜!注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("16606060001", UserInfo.getUserInfo(home).getUser().get("user"));
		assertEquals(home.settingViewController, home.settingNavigationController.getTopViewController());
		// the screens popped on the way back leave the layout too
		assertNull(getCode.view.getParent());
		assertEquals(9, rows.getAdapter().getCount());
		assertEquals(View.VISIBLE, home.slidingBarViewController.bottomMyTaltaza.getVisibility());
		assertEquals(UserInfo.getUserInfo(home).getUser().get("loginKey"),
				home.getSharedPreferences("client_preferences", 0).getString("USERNAME", null));
		// State 100 is the login success the other tests also expect, so the server stored the
		// password given at registration.
		assertEquals(100, api("/login", "phoneNum", "16606060001", "passWord", "abc123").getInt("state"));
	}

	@Test
	public void registrationChecksCodeNicknameAndPasswords() throws Exception {
		HomeActivity home = startHome();
		ViewController getCode = openSettingsRow(home, 1);
		// On the phone screen the number goes into the field with id textEditSetPassword; the code
		// screen reuses that id for the action code.
		fill(getCode, R.id.textEditSetPassword, "16606060002");
		getCode.view.findViewById(R.id.buttonGetActionCode).performClick();
		// api.actionCode reads the code the server issued, so the test can wait for it and later
		// submit the right one.
		runUntil(() -> api.actionCode("16606060002") != null);
		run(1000);
		ViewController submit = home.settingNavigationController.getTopViewController();
		fill(submit, R.id.textEditSetPassword, "wrong");
		// A wrong code is refused by the server and the code screen stays on top.
		submit.view.findViewById(R.id.buttonSubmitActionCode).performClick();
		runUntil(() -> "请求失败:激活码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(submit, home.settingNavigationController.getTopViewController());
		fill(submit, R.id.textEditSetPassword, api.actionCode("16606060002"));
		submit.view.findViewById(R.id.buttonSubmitActionCode).performClick();
		runUntil(() -> home.settingNavigationController.getTopViewController() instanceof RegisterViewController);
		ViewController register = home.settingNavigationController.getTopViewController();

		// the server's 200: a nickname already taken
		fill(register, R.id.textEditNickname, "演示用户");
		fill(register, R.id.textEditSetPassword, "abc123");
		fill(register, R.id.textEditRePassword, "abc123");
		register.view.findViewById(R.id.buttonLogin).performClick();
		runUntil(() -> "提示:该昵称已被使用,请重试".equals(ShadowToast.getTextOfLatestToast()));
		// Only the password field is cleared; the nickname stays for editing and nobody is logged
		// in.
		assertEquals("", text(register.view, R.id.textEditSetPassword));
		assertEquals("演示用户", text(register.view, R.id.textEditNickname));
		assertFalse(UserInfo.getUserInfo(home).isLogin());

		// Refusals made on the device before any request: empty nickname, mismatched passwords,
		// and lengths 5 and 13, just outside 6 to 12.
		assertRegisterRefused(register, "", "abc123", "abc123", "昵称不能为空，请输入");
		assertRegisterRefused(register, "h6a昵称", "abc123", "abc124", "两次输入的新密码不一致,请重新输入");
		assertRegisterRefused(register, "h6a昵称", "abc12", "abc12", "密码长度应在6~12个字符之间,请重新输入");
		assertRegisterRefused(register, "h6a昵称", "abcdefghi1234", "abcdefghi1234", "密码长度应在6~12个字符之间,请重新输入");
		// a sent submit whose success reply lacks userId
		fill(register, R.id.textEditNickname, "演示用户");
		fill(register, R.id.textEditSetPassword, "abc123");
		fill(register, R.id.textEditRePassword, "abc123");
		// The click sends a real request; the next line feeds the screen a state-100 reply with a
		// loginKey but no userId, and its toast is read at once.
		register.view.findViewById(R.id.buttonLogin).performClick();
		((RegisterViewController) register).receiveRegisterResult(new JSONObject("{\"state\":100,\"loginKey\":\"k\"}"), null);
		assertEquals("网络正忙,请稍后重试", ShadowToast.getTextOfLatestToast());
		// a refused submit, or one whose reply failed, leaves the screen free to leave
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		run(1000);
		// Back returns to the code screen, one step down the stack.
		assertEquals(submit, home.settingNavigationController.getTopViewController());
	}

	@Test
	public void resetsThePasswordFromForgotPassword() throws Exception {
		// The account exists before the app starts; the reset screens are reached from the login
		// modal.
		register("16606060003", "abc123");
		HomeActivity home = startHome();
		LoginModalViewActivity login = openLogin(home, openSettings(home));
		((TextView) login.findViewById(R.id.forgotPassword)).performClick();
		// Once the result is handed back, the top screen is the reset flow's phone screen, whose
		// title is checked next.
		finishModal(home, login);
		ViewController getCode = home.settingNavigationController.getTopViewController();
		assertEquals("重置密码", text(getCode.view, R.id.view_title));
		// With false, the helper also checks that the nickname field is hidden, as a reset sets
		// only a password.
		ViewController reset = submitPhoneAndCode(home, "16606060003", false);
		// reset checks the length before the match
		fill(reset, R.id.textEditSetPassword, "abc");
		fill(reset, R.id.textEditRePassword, "xyz");
		reset.view.findViewById(R.id.buttonLogin).performClick();
		// "abc" and "xyz" differ and are both too short, yet the length toast is the one shown.
		assertEquals("密码长度应在6~12个字符之间,请重新输入", ShadowToast.getTextOfLatestToast());
		fill(reset, R.id.textEditSetPassword, "newpass1");
		fill(reset, R.id.textEditRePassword, "newpass1");
		reset.view.findViewById(R.id.buttonLogin).performClick();
		// A successful reset logs the user in; the new password is then checked against the
		// server.
		runUntil(() -> UserInfo.getUserInfo(home).isLogin());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(100, api("/login", "phoneNum", "16606060003", "passWord", "newpass1").getInt("state"));
	}

	@Test
	public void changesThePassword() throws Exception {
		// Registered and logged in through the API, so settings row 1 opens password change rather
		// than registration.
		register("16606060004", "abc123");
		logIn("16606060004", "abc123");
		HomeActivity home = startHome();
		ViewController change = openSettingsRow(home, 1);
		fill(change, R.id.textEditSetOldPassword, "abc123");
		fill(change, R.id.textEditSetNewPassword, "def456");
		fill(change, R.id.textEditReSetNewPassword, "def456");
		change.view.findViewById(R.id.buttonSetChange).performClick();
		runUntil(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
		// Lets the screen pop back to the settings root before comparing.
		run(1000);
		assertEquals(home.settingViewController, home.settingNavigationController.getTopViewController());
		assertEquals(100, api("/login", "phoneNum", "16606060004", "passWord", "def456").getInt("state"));
	}

	@Test
	public void changePasswordChecksInputAndHandlesStates() throws Exception {
		register("16606060005", "abc123");
		// The key is kept to end the session from outside later in the test.
		String key = logIn("16606060005", "abc123");
		HomeActivity home = startHome();
		ViewController change = openSettingsRow(home, 1);
		View button = change.view.findViewById(R.id.buttonSetChange);
		fill(change, R.id.textEditSetOldPassword, "abc123");
		fill(change, R.id.textEditSetNewPassword, "def456");
		fill(change, R.id.textEditReSetNewPassword, "def457");
		button.performClick();
		assertEquals("两次输入的新密码不一致,请重新输入", ShadowToast.getTextOfLatestToast());
		// A mismatch clears the new-password field but keeps the old password.
		assertEquals("", text(change.view, R.id.textEditSetNewPassword));
		assertEquals("abc123", text(change.view, R.id.textEditSetOldPassword));
		// Four characters, below the 6 to 12 range, refused without a request.
		fill(change, R.id.textEditSetNewPassword, "de45");
		fill(change, R.id.textEditReSetNewPassword, "de45");
		button.performClick();
		assertEquals("密码长度应在6~12个字符之间,请重新输入", ShadowToast.getTextOfLatestToast());
		// 200: a wrong old password clears all three fields
		fill(change, R.id.textEditSetOldPassword, "wrong1");
		fill(change, R.id.textEditSetNewPassword, "def456");
		fill(change, R.id.textEditReSetNewPassword, "def456");
		button.performClick();
		runUntil(() -> "提示:原密码错误,请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(change.view, R.id.textEditSetOldPassword));
		// 300: the login key is no longer valid, so the login modal opens
		api("/logout", "loginKey", key);
		fill(change, R.id.textEditSetOldPassword, "abc123");
		fill(change, R.id.textEditSetNewPassword, "def456");
		fill(change, R.id.textEditReSetNewPassword, "def456");
		button.performClick();
		// The modal is started for a result; the test checks only which activity it is and does
		// not run it.
		runUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
		assertEquals(LoginModalViewActivity.class.getName(),
				shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals(home.settingViewController, home.settingNavigationController.getTopViewController());
		// The new password gets state 200, not 100, so no change reached the server.
		assertEquals(200, api("/login", "phoneNum", "16606060005", "passWord", "def456").getInt("state"));
	}

	// ---------------------------------------------------------------- helpers

	static ListView openSettings(HomeActivity home) {
		// 1500 ms of looper time lets settings appear and its list lay out, since the tests read
		// rows through getChildAt, which needs them built.
		home.slidingBarViewController.buttonSettings.performClick();
		run(1500);
		return home.settingViewController.listview;
	}

	private static LoginModalViewActivity openLogin(HomeActivity home, ListView rows) {
		// Row 0 makes HomeActivity start the modal for a result; peek leaves that intent queued
		// for finishModal, which takes it with getNextStartedActivityForResult.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		ShadowActivity.IntentForResult started = shadowOf(home).peekNextStartedActivityForResult();
		// Robolectric does not start the modal itself, so it is built from the same intent and
		// driven through create, start and resume by setup.
		LoginModalViewActivity login = Robolectric.buildActivity(LoginModalViewActivity.class, started.intent).setup().get();
		run(300);
		return login;
	}

	/** Hands the modal's result back to HomeActivity, as the system does when it finishes. */
	private static void finishModal(HomeActivity home, LoginModalViewActivity login) {
		// Takes the intent openLogin left queued; receiveResult matches it to its request code and
		// delivers the code and data the modal set. Call once per openLogin.
		Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
		shadowOf(home).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		run(1500);
	}

	/** Settings, then a row of it: returns the screen it opens. */
	static ViewController openSettingsRow(HomeActivity home, int row) {
		ListView rows = openSettings(home);
		// Which screen a row opens depends on whether a user is stored.
		rows.performItemClick(rows.getChildAt(row), row, 0);
		run(1000);
		return home.settingNavigationController.getTopViewController();
	}

	/** Phone -> action code screens; returns the password screen (with a nickname when registering). */
	private static ViewController submitPhoneAndCode(HomeActivity home, String phone, boolean register) throws Exception {
		// The phone-entry screen must be on top when this is called.
		ViewController getCode = home.settingNavigationController.getTopViewController();
		fill(getCode, R.id.textEditSetPassword, phone);
		getCode.view.findViewById(R.id.buttonGetActionCode).performClick();
		runUntil(() -> api.actionCode(phone) != null);
		// Gives the code screen time to be pushed before it is read from the stack.
		run(1000);
		ViewController submit = home.settingNavigationController.getTopViewController();
		assertEquals(phone, text(submit.view, R.id.phoneNumberValue));
		fill(submit, R.id.textEditSetPassword, api.actionCode(phone));
		submit.view.findViewById(R.id.buttonSubmitActionCode).performClick();
		// Registration and reset both end on a RegisterViewController; the flag tells which one is
		// expected.
		runUntil(() -> home.settingNavigationController.getTopViewController() instanceof RegisterViewController);
		ViewController next = home.settingNavigationController.getTopViewController();
		// true expects the nickname field VISIBLE, false any other visibility.
		assertEquals(register, next.view.findViewById(R.id.textEditNickname).getVisibility() == View.VISIBLE);
		return next;
	}

	private static void assertRegisterRefused(ViewController register, String nick, String pw, String again, String toast) {
		fill(register, R.id.textEditNickname, nick);
		fill(register, R.id.textEditSetPassword, pw);
		fill(register, R.id.textEditRePassword, again);
		register.view.findViewById(R.id.buttonLogin).performClick();
		// Read at once: these refusals never wait for the network.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		run(300);
	}


	/** Types on the on-screen StockKeyboard by touching its keys, switching to digits when needed. */
	private static void type(KeyboardView keyboard, String text) {
		// Each char is looked up by its own value as a key code; a char missing from the current
		// layout triggers one mode-change press first, and a char on neither layout leaves press a
		// null key, which throws.
		for (char ch : text.toCharArray()) {
			if (key(keyboard, ch) == null) {
				press(keyboard, key(keyboard, Keyboard.KEYCODE_MODE_CHANGE));
			}
			press(keyboard, key(keyboard, ch));
		}
	}

	private static Keyboard.Key key(KeyboardView keyboard, int code) {
		// Only a key's primary code, codes[0], is compared; the first match wins, null when none.
		for (Keyboard.Key k : keyboard.getKeyboard().getKeys()) {
			if (k.codes[0] == code) {
				return k;
			}
		}
		return null;
	}

	private static void press(KeyboardView keyboard, Keyboard.Key k) {
		long t = SystemClock.uptimeMillis();
		// The key's centre in keyboard coordinates: a key at x 0 and width 48 is touched at x 24.
		// onTouchEvent is called directly, so no parent dispatch or padding is involved.
		float x = k.x + k.width / 2f, y = k.y + k.height / 2f;
		keyboard.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		keyboard.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// 100 ms lets the keyboard handle this key before the next one.
		run(100);
	}
}
