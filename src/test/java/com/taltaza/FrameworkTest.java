/*
 * Checks two parts under the screens. The pull-to-refresh header must rest hidden above an
 * announcement list. A PDF download from an announcement must, when it fails, open nothing and
 * leave no file, and a later tap must succeed. The failure is forced by pointing the HTTP proxy at
 * a closed port, and the port is restored before the retry.
 */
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

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The framework under the screens: the pull-to-refresh header, downloads. */
public class FrameworkTest extends AppTestBase {

	@Test
	public void aListShowsNoRefreshHeaderBeforeItIsPulled() throws Exception {
		HomeActivity home = startHome();
		View header = ((ViewGroup) openAnnouncements(home).findViewById(R.id.draggingView)).getChildAt(0);
		assertTrue(header.getHeight() > 0);
		// A bottom of 0 puts the whole header above the list's visible top.
		assertEquals("the header sits wholly above the list", 0, header.getBottom());
	}

	@Test
	public void aFailedPdfDownloadOpensNothingAndTheNextTapDownloadsIt() throws Exception {
		// Downloads need mounted external storage to write into.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(true);
		HomeActivity home = startHome();
		View detail = openAnnouncements(home);
		// Captures the /pdf/ path in front of the link's "PDF" suffix; the file is expected under
		// taltaza/pdf with the path's last segment as its name.
		Matcher m = Pattern.compile("href=\"(/pdf/[^\"]*)PDF\"").matcher(html(detail));
		assertTrue(m.find());
		File pdf = new File(Environment.getExternalStorageDirectory(), "taltaza/pdf/" + new File(m.group(1)).getName());

		// Binding port 0 gets a free port; closing it leaves a port nothing listens on.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// the network is down: the plain-HTTP hosts' proxy refuses connections
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			tapLink(detail, m.group(1) + "PDF");
			runUntil(() -> "文件下载失败!".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restores the proxy to the stub server's port even if the wait fails, so the retry
			// and later tests reach it.
			System.setProperty("http.proxyPort", String.valueOf(api.port()));
		}
		assertNull(shadowOf(home).getNextStartedActivity());
		assertFalse(pdf.exists());

		tapLink(detail, m.group(1) + "PDF");
		final Intent[] started = new Intent[1];
		runUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
		assertEquals(pdf.getPath(), started[0].getData().getPath());
		// The saved file must match the stub's notice.pdf byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/notice.pdf")), Files.readAllBytes(pdf.toPath()));
	}
}
