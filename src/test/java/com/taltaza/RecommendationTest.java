/*
 * Tests the app recommendations screen opened from Settings. Its list holds a banner in child 0,
 * with pages and dots, and app rows after it, each with an icon, title, content and download
 * button. Helpers read state straight from the views: shown finds the marked dot, and loaded
 * checks for a 64 px bitmap. The screen lives in a static field, which is cleared before each test
 * and again in mid-test to mimic a fresh process. Icons are kept on external storage between
 * visits.
 */
package com.taltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import com.ixrarix.peanut.TEListView;
import com.taltaza.appRecommendation.BannerLayout;
import com.taltaza.appRecommendation.RecommendationViewController;

/** Job 21: app recommendations, opened from Settings. */
public class RecommendationTest extends AppTestBase {

	/** The screen is a process-wide singleton; each test starts as a fresh process would. */
	@Before
	public void freshRecommendations() {
		// Without this reset, a later test would reuse the controller and the list built by an
		// earlier one.
		ReflectionHelpers.setStaticField(RecommendationViewController.class, "recommendationViewController", null);
	}

	@Test
	public void bannerPagesAndOpensItsAppsListExpandsARowAndDownloads() throws Exception {
		HomeActivity home = startHome();
		final TEListView list = openRecommendations(home);
		// Waits for the banner plus two app rows, with both row icons and the banner's second page
		// image loaded.
		runUntil(() -> list.getChildCount() == 3 && loaded(icon(list, 1)) && loaded(icon(list, 2)) && loaded(banner(list).getChildAt(1)));
		assertEquals("理财计算器", text(list.getChildAt(1), R.id.title));

		// A tap opens the app of the page shown; the banner pages on by itself, back to the first after the last.
		String[] apps = { "http://www.stockapp.example/apps/news", "http://www.stockapp.example/apps/fund" };
		final BannerLayout banner = banner(list);
		// Either page may be shown first, so the test works with first and 1 − first, which
		// assumes exactly two pages.
		final int first = shown(list);
		// The swipe keeps the same x coordinate, so it acts as a tap on the page shown.
		swipe(list, 240, 240, 60, 4);
		assertEquals(apps[first], shadowOf(home).getNextStartedActivity().getDataString());
		// The banner advances by itself, and the scroll offset ends at page index × banner width.
		runUntil(() -> shown(list) == 1 - first && banner.getScrollX() == (1 - first) * banner.getWidth());
		swipe(list, 240, 240, 60, 4);
		assertEquals(apps[1 - first], shadowOf(home).getNextStartedActivity().getDataString());

		// Expanding row 2 collapses row 1, so only one row shows its content at a time.
		shadowOf(list).performItemClick(2);
		run(100);
		// run(100) above gives the expand time to take effect before these checks.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.content).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.content).getVisibility());
		list.getChildAt(1).findViewById(R.id.download).performClick();
		assertEquals("http://www.stockapp.example/apps/calc", shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void aSidewaysDragPagesTheBannerAndAShortOneDoesNot() throws Exception {
		HomeActivity home = startHome();
		final TEListView list = openRecommendations(home);
		runUntil(() -> list.getChildCount() == 3);
		final BannerLayout banner = banner(list);
		final int first = shown(list);
		// The drag goes toward the other page: leftwards (-1) from page 0 and rightwards from page
		// 1.
		int toNext = first == 0 ? -1 : 1;
		swipe(list, 240, 240 + toNext * 100, 60, 4);
		assertEquals("less than a quarter of the width", first, shown(list));
		// The short drag snaps back to the same page's offset.
		runUntil(() -> banner.getScrollX() == first * banner.getWidth());
		swipe(list, 240, 240 + toNext * 150, 60, 4);
		assertEquals(1 - first, shown(list));
		runUntil(() -> banner.getScrollX() == (1 - first) * banner.getWidth());
		// Neither drag started an activity.
		assertNull("a drag opens nothing", shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void aSecondVisitCountsNothingNewAndShowsTheIconsKeptOnTheCard() throws Exception {
		HomeActivity home = startHome();
		// A first start counts four new recommendations and shows the red point until the screen
		// is opened.
		assertEquals(4, home.recommendationNum);
		assertEquals(View.VISIBLE, home.slidingBarViewController.redPoint.getVisibility());
		openRecommendations(home);
		assertEquals(View.GONE, home.slidingBarViewController.redPoint.getVisibility());
		final File icons = new File(Environment.getExternalStorageDirectory(), "taltaza/recommendation");
		final String[] names = { "top_news.png", "top_fund.png", "calc.png", "forex.png" };
		// The kept icons are written asynchronously, so the test waits until all four files are
		// non-empty.
		runUntil(() -> {
			for (String name : names) {
				if (new File(icons, name).length() == 0) {
					return false;
				}
			}
			return true;
		});
		run(500);
		// calc.png is overwritten with a 10 px image, so that a width of 10 later proves the icon
		// came from the kept file.
		ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB), "png", new File(icons, "calc.png"));

		freshRecommendations();
		HomeActivity again = startHome();
		// A second start finds nothing new, so the count is 0 and the red point stays hidden.
		assertEquals(0, again.recommendationNum);
		assertEquals(View.GONE, again.slidingBarViewController.redPoint.getVisibility());
		final TEListView list = openRecommendations(again);
		runUntil(() -> list.getChildCount() == 3);
		assertEquals(10, ((BitmapDrawable) ((ImageView) icon(list, 1)).getDrawable()).getBitmap().getWidth());
	}

	/** Settings, 应用推荐 (logged out it is row 6). */
	private static TEListView openRecommendations(HomeActivity home) {
		home.slidingBarViewController.buttonSettings.performClick();
		run(500);
		ListView settings = (ListView) home.settingViewController.view.findViewById(R.id.settingListView);
		// Half-second runs let the settings screen, and then the recommendations screen, appear
		// before each lookup.
		shadowOf(settings).performItemClick(6);
		run(500);
		RecommendationViewController screen = (RecommendationViewController) home.nowShownNavigationController.getTopViewController();
		// Fails with a ClassCastException if the top controller is not the recommendations screen.
		return (TEListView) screen.view.findViewById(R.id.list);
	}

	private static BannerLayout banner(ListView list) {
		return (BannerLayout) list.getChildAt(0).findViewById(R.id.banner);
	}

	/** The page the banner's dots mark as shown. */
	private static int shown(ListView list) {
		ViewGroup dots = (ViewGroup) list.getChildAt(0).findViewById(R.id.dotsLayout);
		// If several dots have that colour, the last one wins; the method returns -1 if none does.
		int shown = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (((GradientDrawable) dots.getChildAt(i).getBackground()).getColor().getDefaultColor() == 0xFF2B5797) {
				shown = i;
			}
		}
		return shown;
	}

	private static View icon(ListView list, int row) {
		return list.getChildAt(row).findViewById(R.id.icon);
	}

	/** Shows the stand-in's picture (64 px), not the placeholder icon (24 px). */
	private static boolean loaded(View image) {
		// Returns false for a missing view or a non-bitmap drawable, and otherwise checks the
		// bitmap's 64 px width.
		return image != null && ((ImageView) image).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getWidth() == 64;
	}
}
