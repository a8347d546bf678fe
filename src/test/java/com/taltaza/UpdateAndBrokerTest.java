package com.taltaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class UpdateAndBrokerTest extends AppTestBase {

	@Test
	public void newerVersionAtStartDownloadsTheApkWithProgressAndInstallsIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its SD card in
		api.setVersion("1.1");
		final HomeActivity home = startHome();
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("财库 检测到新版本", shadowOf(update).getTitle());
		assertEquals("财库 1.1 版", shadowOf(update).getMessage());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(100);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		runUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "taltaza.apk").getCanonicalFile(), apk.getCanonicalFile());
		byte[] served = Files.readAllBytes(Paths.get("stubs/data/taltaza.apk"));
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
		assertEquals(served.length, progress.getMax());
		assertEquals(served.length, progress.getProgress());
	}

	@Test
	public void aNewerThreePartVersionIsOfferedToo() throws Exception {
		api.setVersion("1.0.1");
		startHome();
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("财库 1.0.1 版", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void aboutSaysAlreadyLatestWhenTheServerIsNotNewerAndStartSaysNothing() throws Exception {
		HomeActivity home = startHome();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowToast.getTextOfLatestToast());
		home.slidingBarViewController.buttonSettings.performClick();
		run(2000);
		home.settingViewController.listview.performItemClick(null, 5, 5);
		run(1000);
		AboutTaltazaViewController about = (AboutTaltazaViewController) home.settingNavigationController.getTopViewController();
		assertEquals("当前版本 1.0", text(about.view, R.id.text_view_versions));
		about.view.findViewById(R.id.check_button).performClick();
		runUntil(() -> "您已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void brokerPageLoadsAndItsLinksCloseGoBackOrOpenTheBrowser() throws Exception {
		HomeActivity home = startHome();
		home.slidingBarViewController.buttonBroker.performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		ActivityController<BrokerActivity> controller = Robolectric.buildActivity(BrokerActivity.class, intent).setup();
		BrokerActivity broker = controller.get();
		WebView web = (WebView) broker.findViewById(R.id.wv);
		assertEquals("http://s.quotes.example/app/broker", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();

		assertFalse(client.shouldOverrideUrlLoading(web, "http://s.quotes.example/app/broker/open"));
		shadowOf(web).setCanGoBack(true);
		assertTrue(client.shouldOverrideUrlLoading(web, "http://s.quotes.example/app/broker/false"));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.broker.example/account"));
		Intent browser = shadowOf(broker).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.broker.example/account", browser.getDataString());
		assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertFalse(broker.isFinishing());
		assertTrue(client.shouldOverrideUrlLoading(web, "http://s.quotes.example/app"));
		assertTrue(broker.isFinishing());
	}
}
