/*
 * Drives the settings screens of HomeActivity under Robolectric: the settings list, the
 * preferences list reached from it, and the feedback and about screens opened by row index. Each
 * test starts the home activity and clicks rows or buttons. It then advances the scheduler with
 * run or runUntil so that animations and server replies finish, and checks what the views show and
 * what the app stored. Row indexes depend on login state, because logging in adds rows above the
 * preferences row. labels flattens the visible rows into one string, and storedAt reaches
 * CentCache's private timestamp map by reflection.
 */
package com.taltaza;

import static com.taltaza.AccountTest.openSettings;
import static com.taltaza.AccountTest.openSettingsRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import com.elderen.NotificationService;
import com.ixrarix.peanut.CentCache;
import com.ixrarix.peanut.ViewController;

/** Jobs 16, 19 (feedback) and 20: the settings list, preferences, feedback, about and disclaimer. */
public class SettingsTest extends AppTestBase {

	@Test
	public void settingsRowsFollowTheLoginState() throws Exception {
		HomeActivity home = startHome();
		ListView rows = openSettings(home);
		// Logged out, the list has two login rows, a header shown as "-", then preferences,
		// feedback, about and recommendations; every label is followed by a space because labels
		// appends one after each row.
		assertEquals("登录 免费注册财库 - 系统偏好设置 意见反馈 关于财库 应用推荐 ", labels(rows));
		// In the logged-out order, row 1 is the register row, so the register screen must end up
		// on top.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		run(1000);
		assertTrue(home.settingNavigationController.getTopViewController() instanceof RegisterGetActionCodeViewController);

		// what the app does once a login has stored the user
		logIn("13800000000", "123456");
		// logIn only stores the user, so the adapter is told to rebuild and the stack is popped
		// back to the settings list before the rows are read again.
		home.settingViewController.adapter.notifyDataSetChanged();
		home.settingNavigationController.popToRootViewController(null);
		run(1000);
		assertEquals("账号 修改密码 我的收藏 - 系统偏好设置 意见反馈 关于财库 应用推荐 退出账号 ", labels(rows));
		// Row 0 now carries the stored phone number in its content_sign view.
		assertEquals("13800000000", text(rows.getChildAt(0), R.id.content_sign));
		// the server's reply reports the recommendation wall off
		home.settingViewController.getShowPushWall(new JSONObject("{\"state\":100,\"recommendWallAndroid\":0}"), null);
		run(300);
		assertEquals("账号 修改密码 我的收藏 - 系统偏好设置 意见反馈 关于财库 退出账号 ", labels(rows));
		// In the logged-in order, row 2 is the collection row.
		rows.performItemClick(rows.getChildAt(2), 2, 0);
		run(1000);
		assertTrue(home.settingNavigationController.getTopViewController() instanceof MyCollectViewController);
	}

	@Test
	public void cacheTimeReachesCentCacheInMinutes() throws Exception {
		HomeActivity home = startHome();
		ListView prefs = openPreferences(home);
		// The default cache time reads 3 minutes and matches checked position 2, so choice 0 is
		// the 1-minute option.
		assertEquals("3分钟", text(prefs.getChildAt(0), R.id.time));
		prefs.performItemClick(prefs.getChildAt(0), 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog).clickOnItem(0);
		// The dialog is closed with its negative button, after which both the row label and
		// home.getCacheTime report 1.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		run(300);
		assertEquals("1分钟", text(prefs.getChildAt(0), R.id.time));
		assertEquals(1, home.getCacheTime());
		// CentCache counts its time in minutes: with 1 minute a reply 30 s old is used, one 90 s old is not
		CentCache cache = CentCache.getCentCache();
		cache.setCache("fresh", "{}");
		cache.setCache("stale", "{}");
		// The private timestamps are backdated by 30 000 ms and 90 000 ms; against a 1-minute
		// lifetime of 60 000 ms, the first entry stays cached and the second does not.
		storedAt(cache).put("fresh", new Date(System.currentTimeMillis() - 30000));
		storedAt(cache).put("stale", new Date(System.currentTimeMillis() - 90000));
		assertTrue(cache.hasCached("fresh"));
		assertFalse(cache.hasCached("stale"));
	}

	@Test
	public void clearCacheEmptiesCentCache() throws Exception {
		HomeActivity home = startHome();
		ListView prefs = openPreferences(home);
		CentCache.getCentCache().setCache("url", "{}");
		// Row 1 of the preferences is the clear-cache row; the checks cover both the public lookup
		// and the private timestamp map.
		prefs.performItemClick(prefs.getChildAt(1), 1, 0);
		assertEquals("清理缓存成功!", ShadowToast.getTextOfLatestToast());
		assertNull(CentCache.getCentCache().getCache("url"));
		assertTrue(storedAt(CentCache.getCentCache()).isEmpty());
	}

	@Test
	public void pushSwitchStopsAndStartsThePushClient() throws Exception {
		// logIn returns the key that the push client later stores as its user name.
		String key = logIn("13800000000", "123456");
		HomeActivity home = startHome();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Services started while HomeActivity launched are cleared, so any service started or
		// stopped next can only come from the toggle.
		app.clearStartedServices();
		// Row 2 of the preferences holds the push toggle, which starts checked because the push
		// setting defaults to on.
		ToggleButton push = (ToggleButton) openPreferences(home).getChildAt(2).findViewById(R.id.togglebutton);
		assertTrue(push.isChecked());
		push.performClick();
		assertEquals(NotificationService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertFalse(home.getSharedPreferences("setting", 0).getBoolean("push", true));
		// Turning push off must stop the service and start none.
		assertNull(app.getNextStartedService());
		push.performClick();
		Intent started = app.getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		assertTrue(home.getSharedPreferences("setting", 0).getBoolean("push", false));
		// After push is turned back on, the client's preferences hold the login key as USERNAME.
		assertEquals(key, home.getSharedPreferences("client_preferences", 0).getString("USERNAME", null));
	}

	@Test
	public void feedbackRefusesEmptyTextAndSends() throws Exception {
		HomeActivity home = startHome();
		// Logged out, row 4 is feedback.
		ViewController feedback = openSettingsRow(home, 4);
		View submit = feedback.view.findViewById(R.id.submitButton);
		// An empty text is refused with a toast, and no reply is awaited.
		submit.performClick();
		assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.view.findViewById(R.id.editTextFeedback)).setText("行情刷新很快");
		submit.performClick();
		// runUntil waits for the toast shown on the server's reply, after which the feedback
		// screen pops itself back to the settings list.
		runUntil(() -> "提交成功,谢谢您的支持!".equals(ShadowToast.getTextOfLatestToast()));
		run(1000);
		assertEquals(home.settingViewController, home.settingNavigationController.getTopViewController());
	}

	@Test
	public void aboutShowsTheVersionChecksForUpdatesAndOpensTheDisclaimer() throws Exception {
		HomeActivity home = startHome();
		// Logged out, row 5 is about.
		ViewController about = openSettingsRow(home, 5);
		assertEquals("当前版本 1.0", text(about.view, R.id.text_view_versions));
		about.view.findViewById(R.id.check_button).performClick();
		runUntil(() -> "您已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// Raising the server's version makes the next check show a dialog that names the new
		// version.
		api.setVersion("1.1");
		about.view.findViewById(R.id.check_button).performClick();
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("财库 1.1 版", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// The about screen's right image opens the disclaimer, and its back button must return to
		// this same about controller instance.
		about.view.findViewById(R.id.view_right_image).performClick();
		run(1000);
		ViewController disclaimer = home.settingNavigationController.getTopViewController();
		assertTrue(disclaimer instanceof DisclaimerViewController);
		assertEquals("免责声明", text(disclaimer.view, R.id.view_title));
		assertTrue(text(disclaimer.view, R.id.scroll_text_view).contains("投资有风险"));
		disclaimer.view.findViewById(R.id.back_button).performClick();
		run(1000);
		assertEquals(about, home.settingNavigationController.getTopViewController());
	}

	private static ListView openPreferences(HomeActivity home) {
		// Logging in adds account rows, which shifts preferences from index 3 to 4.
		ViewController preferences = openSettingsRow(home, UserInfo.getUserInfo(home).isLogin() ? 4 : 3);
		return (ListView) preferences.view.findViewById(R.id.preferenceListView);
	}

	/** The rows' texts as shown, "-" for the header row. */
	private static String labels(ListView rows) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Ordinary rows keep their text in content_head and the exit row in exit_user_button;
			// a row with neither is the header and is written as "-".
			TextView head = (TextView) rows.getChildAt(i).findViewById(R.id.content_head);
			TextView exit = (TextView) rows.getChildAt(i).findViewById(R.id.exit_user_button);
			s.append(head != null ? head.getText() : exit != null ? exit.getText() : "-").append(' ');
		}
		return s.toString();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Date> storedAt(CentCache cache) throws Exception {
		Field date = CentCache.class.getDeclaredField("date");
		date.setAccessible(true);
		return (Map<String, Date>) date.get(cache);
	}
}
