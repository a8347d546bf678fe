package com.taltaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.ixrarix.peanut.ViewController;

/** The framework under the screens: navigation pops, the pull-to-refresh header, downloads. */
public class FrameworkTest extends AppTestBase {

	@Test
	public void aListShowsNoRefreshHeaderBeforeItIsPulled() throws Exception {
		HomeActivity home = startHome();
		View header = ((ViewGroup) openAnnouncements(home).findViewById(R.id.draggingView)).getChildAt(0);
		assertTrue(header.getHeight() > 0);
		assertEquals("the header sits wholly above the list", 0, header.getBottom());
	}

	@Test
	public void aFailedPdfDownloadOpensNothingAndTheNextTapDownloadsIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(true);
		HomeActivity home = startHome();
		View detail = openAnnouncements(home);
		Matcher m = Pattern.compile("href=\"(/pdf/[^\"]*)PDF\"").matcher(html(detail));
		assertTrue(m.find());
		File pdf = new File(Environment.getExternalStorageDirectory(), "taltaza/pdf/" + new File(m.group(1)).getName());

		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// the network is down: the plain-HTTP hosts' proxy refuses connections
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			tapLink(detail, m.group(1) + "PDF");
			runUntil(() -> "文件下载失败!".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(api.port()));
		}
		assertNull(shadowOf(home).getNextStartedActivity());
		assertFalse(pdf.exists());

		tapLink(detail, m.group(1) + "PDF");
		final Intent[] started = new Intent[1];
		runUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
		assertEquals(pdf.getPath(), started[0].getData().getPath());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/notice.pdf")), Files.readAllBytes(pdf.toPath()));
	}

	@Test
	public void registeringTakesTheScreensItPoppedOutOfTheLayout() throws Exception {
		final HomeActivity home = startHome();
		home.slidingBarViewController.buttonSettings.performClick();
		run(1500);
		ListView rows = home.settingViewController.listview;
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		run(1000);
		ViewController getCode = home.settingNavigationController.getTopViewController();
		fill(getCode, R.id.textEditSetPassword, "16606062001");
		getCode.view.findViewById(R.id.buttonGetActionCode).performClick();
		runUntil(() -> api.actionCode("16606062001") != null);
		run(1000);
		ViewController submit = home.settingNavigationController.getTopViewController();
		fill(submit, R.id.textEditSetPassword, api.actionCode("16606062001"));
		submit.view.findViewById(R.id.buttonSubmitActionCode).performClick();
		runUntil(() -> home.settingNavigationController.getTopViewController() instanceof RegisterViewController);
		ViewController register = home.settingNavigationController.getTopViewController();
		fill(register, R.id.textEditNickname, "框架用户");
		fill(register, R.id.textEditSetPassword, "abc123");
		fill(register, R.id.textEditRePassword, "abc123");
		register.view.findViewById(R.id.buttonLogin).performClick();
		runUntil(() -> home.settingNavigationController.getTopViewController() == home.settingViewController);
		run(1000);
		for (ViewController popped : new ViewController[] { getCode, submit, register }) {
			assertNull(popped.getClass().getSimpleName(), popped.view.getParent());
		}
	}

	// ---------------------------------------------------------------- driving the app

	/** Stock pool, SH600000's detail page, its announcements tab; returns the page's view. */
	private static View openAnnouncements(final HomeActivity home) throws Exception {
		home.slidingBarViewController.buttonStockPool.performClick();
		runUntil(() -> home.stockPoolViewController.adapter.data.size() > 1);
		int row = 0;
		while (!home.stockPoolViewController.adapter.data.get(row).stockCode.equals("SH600000")) {
			row++;
		}
		shadowOf(home.stockPoolViewController.adapter.listView).performItemClick(row);
		View detail = shownDetail(home).view;
		detail.findViewById(R.id.newsButton).performClick();
		page(detail, "PDF");
		return detail;
	}

}
