/*
 * Checks the stock detail screen: header fields taken from the quote, and each tab's page rendered
 * from its template into the web view. It also covers paging with load more and pull to refresh,
 * and the buttons that open editors. Posts are seeded and expected values are read through the api
 * helper, so assertions compare against the API's reply instead of fixed text. openDetail reaches
 * a stock through the stock pool list as a user would, and loadMoreUntil and drag produce the
 * touch gestures the list widget reacts to.
 */
package com.taltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.taltaza.wbAbout.EditNewWbActivity;
import com.taltaza.wbAbout.EditPickActivity;

public class StockDetailTest extends AppTestBase {

	@Test
	public void detailShowsTheQuoteAndEachTabFromItsTemplate() throws Exception {
		final HomeActivity home = startHome();
		final StockDetailViewController d = openDetail(home, "SH600000");
		// The query asks for every tab's data at once, page 1 with 8 per page, so the expected
		// text for all five tabs comes from one reply.
		JSONObject q = api("/stockDetail?stockCodeList=SH600000&propertyList=research,picks,wb,company,news&page=1&per_page=8").getJSONObject("stockDetailList").getJSONObject("SH600000");
		assertEquals("浦发银行", text(d.view, R.id.view_title));
		assertEquals("SH600000", text(d.view, R.id.view_code));
		assertEquals(q.getString("recent_price"), text(d.view, R.id.recent_price));
		assertEquals(q.getString("target_price"), text(d.view, R.id.target_price));
		assertEquals(q.getString("start_price"), text(d.view, R.id.openValue));
		assertEquals(q.getString("pe"), text(d.view, R.id.shiYingValue));
		// Only the part of the first news title after its last full-width colon is expected on the
		// page.
		String news = q.getJSONObject("news").getJSONArray("news_list").getJSONObject(0).getString("title");
		String[] expected = { q.getJSONObject("research").getString("chapter1"), q.getJSONArray("picks").getJSONObject(0).getString("picks_title"),
				q.getJSONArray("wb").getJSONObject(0).getString("message"),
				q.getJSONObject("company").getString("company_info"), news.substring(news.lastIndexOf('：') + 1) };
		int[] tabs = { R.id.researchButton, R.id.pickButton, R.id.wbButton, R.id.infoButton, R.id.newsButton };
		for (int i = 0; i < tabs.length; i++) {
			d.view.findViewById(tabs[i]).performClick();
			page(d.view, expected[i]);
			// A page that still contains {{ has an unfilled template placeholder; the page html is
			// passed as the failure message.
			assertFalse(html(d.view), html(d.view).contains("{{"));
		}
		d.view.findViewById(R.id.edit_button).performClick();
		// When logged out, the edit button starts the login activity.
		assertEquals(LoginModalViewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** Load more appends the next page; after the last one another tab must not show its rows twice. */
	@Test
	public void loadMoreAddsOlderPostsAndPullToRefreshShowsNewOnes() throws Exception {
		// newUser returns an array whose second element is the login key used for posting.
		String key = newUser()[1];
		// Nine posts are made with 8 per page, so the first page shows posts 8 down to 1 and post
		// 0 only arrives with a second page.
		for (int i = 0; i < 9; i++) {
			api("/sendWb", "loginKey", key, "content", "#浦发银行# 第" + i + "条");
		}
		final HomeActivity home = startHome();
		final StockDetailViewController d = openDetail(home, "SH600000");
		d.view.findViewById(R.id.pickButton).performClick();
		page(d.view, "/pick/");
		// The pick count is kept to check later that returning to picks after the posts tab
		// reached its end does not duplicate rows.
		int picks = count(html(d.view), ">详细<");
		d.view.findViewById(R.id.wbButton).performClick();
		page(d.view, "第8条");
		assertEquals(8, count(html(d.view), ">详细<"));
		assertFalse(html(d.view).contains("第0条"));
		loadMoreUntil(d, "没有更多微博");
		assertEquals("没有更多微博", ShadowToast.getTextOfLatestToast());
		assertTrue(html(d.view).contains("第0条"));
		d.view.findViewById(R.id.pickButton).performClick();
		run(1500);
		assertEquals(picks, count(html(d.view), ">详细<"));
		d.view.findViewById(R.id.wbButton).performClick();
		run(1500);
		// The post is made after the tab loaded, so only pull to refresh can show it; dragging
		// from 80 down to 480 pulls down, and the 8 rows afterwards show that the first page was
		// replaced, not appended.
		api("/sendWb", "loginKey", key, "content", "#浦发银行# 刚发的");
		drag(d.view.findViewById(R.id.draggingView), 80, 480);
		page(d.view, "刚发的");
		assertEquals(8, count(html(d.view), ">详细<"));
	}

	/** Load more on the announcements: an empty further page keeps the rows shown. */
	@Test
	public void loadingMoreAnnouncementsKeepsThoseShown() throws Exception {
		final HomeActivity home = startHome();
		final StockDetailViewController d = openDetail(home, "SH600000");
		d.view.findViewById(R.id.newsButton).performClick();
		page(d.view, "2023年年度报告");
		assertTrue(html(d.view).contains("2024年第一季度报告"));
		loadMoreUntil(d, "没有更多公告");
		assertEquals("没有更多公告", ShadowToast.getTextOfLatestToast());
		assertTrue(html(d.view).contains("2023年年度报告"));
		assertTrue(html(d.view).contains("2024年第一季度报告"));
	}

	/** A stock without a pick price says so; the end of the research loads no page, so the announcements come once after it. */
	@Test
	public void noPickPriceShowsNoneAndTheResearchsEndLoadsNothing() throws Exception {
		final HomeActivity home = startHome();
		final StockDetailViewController d = openDetail(home, "SH600036");
		d.view.findViewById(R.id.pickButton).performClick();
		// The pick page reports no average forecast price for this stock.
		assertTrue(page(d.view, "平均预测价").contains("平均预测价 暂无 "));
		d.view.findViewById(R.id.newsButton).performClick();
		assertEquals(1, count(page(d.view, "2023年年度报告"), "2023年年度报告"));
		d.view.findViewById(R.id.researchButton).performClick();
		page(d.view, "理论股价");
		// a scroll that ends at the page's end (Robolectric's WebView has no height to drag)
		ListView list = (ListView) d.view.findViewById(R.id.dragRefreshableListView);
		// The scroll listener is called directly with the idle state, standing in for a scroll
		// that stops at the page's end.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, OnScrollListener.SCROLL_STATE_IDLE);
		run(1500);
		d.view.findViewById(R.id.newsButton).performClick();
		// The announcements still appear exactly once, so the research end added nothing to the
		// list.
		assertEquals(1, count(page(d.view, "2023年年度报告"), "2023年年度报告"));
	}

	@Test
	public void postAndPickButtonsOpenTheirEditors() throws Exception {
		newUser();
		final HomeActivity home = startHome();
		StockDetailViewController d = openDetail(home, "SZ000858");
		d.view.findViewById(R.id.wbButton).performClick();
		run(1000);
		d.view.findViewById(R.id.edit_button).performClick();
		Intent post = shadowOf(home).getNextStartedActivity();
		assertEquals(EditNewWbActivity.class.getName(), post.getComponent().getClassName());
		// The post editor receives the stock's name as stockName.
		assertEquals("五粮液", post.getStringExtra("stockName"));
		Global.setLockEditActivity(true); // as the editor does when it closes
		d.view.findViewById(R.id.pickButton).performClick();
		run(1000);
		// With the lock set, the picks tab shows its edit button; the pick editor is started
		// asynchronously, hence the wait.
		assertEquals(View.VISIBLE, d.view.findViewById(R.id.edit_pick_button).getVisibility());
		d.view.findViewById(R.id.edit_pick_button).performClick();
		runUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent pick = shadowOf(home).getNextStartedActivity();
		assertEquals(EditPickActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("SZ000858", pick.getStringExtra("stockCode"));
		// The pick intent carries an extra keyed "30", and only its presence is checked.
		assertTrue(pick.hasExtra("30"));
	}

	// ---------------------------------------------------------------- helpers of the market tests

	/** Opens a stock from the Stock pool as a user does (a first tap only closes an open menu). */
	static StockDetailViewController openDetail(final HomeActivity home, String code) throws Exception {
		// The menu's stock pool button is used only when another screen is showing.
		if (home.nowShownNavigationController != home.stockPoolNavigationController) {
			home.slidingBarViewController.buttonStockPool.performClick();
			run(1000);
		}
		// More than one row is awaited so that the list has loaded.
		runUntil(() -> home.stockPoolViewController.adapter.data.size() > 1);
		ListView list = home.stockPoolViewController.dragRefreshableListViewController.listView;
		if (home.slidingBarViewController.slidingBarShown) {
			list.performItemClick(null, 0, 0);
			run(1000);
		}
		int row = 0;
		// The search has no bound, so a code missing from the list ends in
		// IndexOutOfBoundsException and fails the test.
		while (!home.stockPoolViewController.adapter.data.get(row).stockCode.equals(code)) {
			row++;
		}
		list.performItemClick(null, row, 0);
		runUntil(() -> home.nowShownNavigationController.getTopViewController() instanceof StockDetailViewController);
		run(1000);
		return (StockDetailViewController) home.nowShownNavigationController.getTopViewController();
	}

	/**
	 * Pulls up the end of the detail's list until the toast says there is no more (at most five times); the list
	 * lays out its page row again while each further page is on its way, as it does on any frame of a device.
	 */
	private static void loadMoreUntil(StockDetailViewController d, String toast) {
		View widget = d.view.findViewById(R.id.draggingView);
		ListView list = (ListView) d.view.findViewById(R.id.dragRefreshableListView);
		// The loop stops as soon as the toast appears; after five tries, the caller's own
		// assertion on the toast decides the result.
		for (int i = 0; i < 5 && !toast.equals(ShadowToast.getTextOfLatestToast()); i++) {
			// Dragging from 40 up to 0 pulls the end of the list upward.
			drag(widget, 40, 0);	// on the rows (Robolectric gives the page row no height)
			// Child 0 is passed back as the convert view, so the adapter rebinds the existing row
			// instead of creating a new one.
			list.getAdapter().getView(0, list.getChildAt(0), list);
			run(1500);
		}
	}

	/** A finger drag from one height to another, in the view's coordinates. */
	static void drag(View v, float fromY, float toY) {
		// Ten moves 20 ms apart split the distance evenly, for example 80 to 480 in 40 px steps,
		// and the finger lifts at 400 ms on the end point.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 200, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 200, toY, 0));
	}
}
