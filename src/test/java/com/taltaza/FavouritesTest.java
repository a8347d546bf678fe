/*
 * Exercises the Favourites screen: the logged-out prompt, the empty list, another user's list, the
 * star on a detail page, the search row icon, and the editor that moves, drags, deletes and sends
 * the order. Helpers seed users on the server and render both the server's list and the on-screen
 * list as comma-joined codes such as "SH600000,SZ000001", so orders compare as plain strings. The
 * edit list is driven by visible child index and by synthetic touch events. Screens change through
 * the home's navigation controllers, and every click that loads or sends is followed by run or
 * runUntil because the result arrives later.
 */
package com.taltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import com.ixrarix.peanut.StockDetail;

/** Jobs 7-9: the Favourites list, adding and removing a favourite, editing the list. */
public class FavouritesTest extends AppTestBase {
	/** A newly registered user holding the given favourites, first code first. */
	private static String[] userHolding(String... favourites) throws Exception {
		String[] u = register();
		// Adds in reverse because the server puts a newly added code at the front, as the star
		// test's expectation shows; the list then comes back in argument order.
		for (int i = favourites.length - 1; i >= 0; i--) {
			api("/addFavour", "code", favourites[i], "loginKey", u[1]);
		}
		return u;
	}

	/**
	 * Fetches up to 50 favourite codes and joins them with commas, stripping the quotes that
	 * JSONArray.join puts around strings; an empty list gives "".
	 */
	private static String serverFavourites(String[] u) throws Exception {
		return api("/stockList", "type", "favour", "loginKey", u[1], "startIndex", "0", "count", "50")
				.getJSONArray("stockCodeList").join(",").replace("\"", "");
	}

	/**
	 * Joins the codes the controller's adapter currently holds, in the same format as
	 * serverFavourites.
	 */
	private static String rows(HomeStockListViewController c) {
		StringBuilder s = new StringBuilder();
		for (StockDetail d : c.adapter.data) {
			s.append(s.length() > 0 ? "," : "").append(d.stockCode);
		}
		return s.toString();
	}

	/**
	 * Robolectric's drawable shadow records the resource a drawable was created from, so icon
	 * states can be compared with R.drawable ids.
	 */
	private static int resId(Object drawable) {
		return shadowOf((android.graphics.drawable.Drawable) drawable).getCreatedFromResId();
	}

	/**
	 * Opens Favourites from the side bar and gives it 1500 ms to load.
	 */
	private HomeActivity startOnFavourites() {
		HomeActivity home = startHome();
		home.slidingBarViewController.buttonFavourStock.performClick();
		run(1500);
		return home;
	}

	/**
	 * Lets the activity prepare a fresh RoboMenu, checks the edit item is offered, clicks it, and
	 * returns the editor pushed on the current navigation stack.
	 */
	private static EditFavourViewController openEditor(HomeActivity home) {
		Menu menu = new RoboMenu(home);
		assertTrue(home.onPrepareOptionsMenu(menu));
		assertTrue(menu.findItem(R.id.EditFavour) != null);
		assertTrue(shadowOf(home).clickMenuItem(R.id.EditFavour));
		run(1000);
		return (EditFavourViewController) home.nowShownNavigationController.getTopViewController();
	}

	/**
	 * The child index is the row index only while every row is visible without scrolling, which
	 * holds for these short lists.
	 */
	private static View editRow(EditFavourViewController e, int row) {
		ListView lv = (ListView) e.view.findViewById(R.id.editFavourListView);
		return lv.getChildAt(row);
	}

	/**
	 * Presses 10 px into the source row and holds for 1000 ms so the press becomes a long press.
	 * It then moves to the target row and lifts. The event times advance with the wait so the move
	 * and up come after the hold.
	 */
	private static void drag(EditFavourViewController e, int from, int to) {
		ListView lv = (ListView) e.view.findViewById(R.id.editFavourListView);
		float y0 = editRow(e, from).getTop() + 10, y1 = editRow(e, to).getTop() + 10;
		long t = android.os.SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, y0, 0));
		run(1000);
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 40, y1, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 40, y1, 0));
		run(300);
	}

	/**
	 * Reads the stock_code text of each visible row, top to bottom.
	 */
	private static String editCodes(EditFavourViewController e) {
		ListView lv = (ListView) e.view.findViewById(R.id.editFavourListView);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++) {
			s.append(i > 0 ? "," : "").append(((TextView) lv.getChildAt(i).findViewById(R.id.stock_code)).getText());
		}
		return s.toString();
	}

	@Test
	public void loggedOutFavouritesAskToLogInThenShowTheUsersList() throws Exception {
		final String[] u = userHolding("SH600036", "SZ000001");
		final HomeActivity home = startOnFavourites();
		final FavourStockViewController fav = home.favourStockViewController;
		// Logged out, the screen shows the login prompt instead of a list.
		assertEquals(View.VISIBLE, fav.loginAlertView.getVisibility());
		fav.loginAlertView.findViewById(R.id.loginButton).performClick();
		// The login screen is started for a result, so the test takes its Intent and later answers
		// it.
		Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(LoginModalViewActivity.class.getName(), login.getComponent().getClassName());
		logIn(u);
		// Stores the user first, then returns result code 100 from the login screen; the screen
		// reloads with that user's favourites in order.
		shadowOf(home).receiveResult(login, 100, null);
		runUntil(() -> "SH600036,SZ000001".equals(rows(fav)));
		assertEquals(View.GONE, fav.loginAlertView.getVisibility());
	}

	@Test
	public void anEmptyListOffersTheSearchAndAStaleLoginKeyLogsOut() throws Exception {
		newUser();
		final HomeActivity home = startOnFavourites();
		final FavourStockViewController fav = home.favourStockViewController;
		// A logged-in user with no favourites sees the empty view, and its button opens the stock
		// search.
		assertEquals(View.VISIBLE, fav.NoneFavourView.getVisibility());
		assertEquals(0, fav.adapter.getCount());
		fav.NoneFavourView.findViewById(R.id.addFavourButton).performClick();
		run(1000);
		assertTrue(home.nowShownNavigationController.getTopViewController() instanceof StockSearchViewController);

		// the server no longer knows the key (state 300): the stored user is dropped
		UserInfo.getUserInfo(home).putUser("13800000000", "stale", "1");
		// A refresh sends the stale key; the stored user is gone once the answer arrives.
		fav.autoDragToRefresh();
		runUntil(() -> !UserInfo.getUserInfo(home).isLogin());
	}

	@Test
	public void anotherUsersFavouritesOpenFromHisPage() throws Exception {
		String[] other = userHolding("SZ000858", "SH600000");
		final HomeActivity home = startHome();
		home.slidingBarViewController.buttonStockPool.performClick();
		run(1500);
		// The other user's list opens from his person page and keeps his order.
		final FavourStockViewController his = openHisFavourites(home, other[2]);
		runUntil(() -> "SZ000858,SH600000".equals(rows(his)));
		// Someone else's list shows a back button, no search and no login prompt.
		assertEquals(View.VISIBLE, his.view.findViewById(R.id.back_button).getVisibility());
		assertEquals(View.GONE, his.view.findViewById(R.id.search_button).getVisibility());
		assertEquals(View.GONE, his.loginAlertView.getVisibility());

		// a user the server doesn't know: the list request fails (state 200)
		his.view.findViewById(R.id.back_button).performClick();
		run(1000);
		// The second back leaves the person page as well.
		home.nowShownNavigationController.getTopViewController().view.findViewById(R.id.back_button).performClick();
		run(1000);
		openHisFavourites(home, "99999");
		// The failure shows as a toast with the server's state in brackets.
		runUntil(() -> "请求失败(200)".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Routes a /userId/ link through the home's URL handler to push that person's page, then taps
	 * its content_detail_layout to push his favourites.
	 */
	private static FavourStockViewController openHisFavourites(HomeActivity home, String userId) {
		home.shouldOverrideUrlLoading("/userId/" + userId);
		run(1500);
		home.nowShownNavigationController.getTopViewController().view.findViewById(R.id.content_detail_layout).performClick();
		run(1000);
		return (FavourStockViewController) home.nowShownNavigationController.getTopViewController();
	}

	@Test
	public void theStarOnADetailPageAddsAndRemovesTheFavourite() throws Exception {
		final String[] u = userHolding("SH601318");
		logIn(u);
		final HomeActivity home = startHome();
		final FavourStockViewController fav = home.favourStockViewController;
		// Waits for the user's favourites to load so the star can tell whether the opened stock is
		// one of them.
		runUntil(() -> fav.adapter.getCount() > 0);
		home.slidingBarViewController.buttonStockPool.performClick();
		run(1500);
		final String code = home.stockPoolViewController.adapter.data.get(0).stockCode;
		home.stockPoolViewController.adapter.listView.performItemClick(null, 0, 0);
		runUntil(() -> detailOpen(home, code));
		final ImageView star = home.bottomBarViewHideController.getBottombarFav();
		assertEquals(View.VISIBLE, star.getVisibility());
		// The first pool stock is not yet a favourite, so the star offers to add it.
		assertEquals(R.drawable.bottombar_addfav, resId(star.getDrawable()));

		star.performClick();
		// A second tap while the first request is pending only shows the in-progress toast.
		star.performClick();
		assertEquals("正在设置中...", ShadowToast.getTextOfLatestToast());
		runUntil(() -> resId(star.getDrawable()) == R.drawable.bottombar_removefav);
		// The new code goes to the front of the server list.
		assertEquals(code + ",SH601318", serverFavourites(u));
		// The home's own favourite set catches up after the icon has changed.
		runUntil(() -> home.isFavour(code));
		star.performClick();
		runUntil(() -> resId(star.getDrawable()) == R.drawable.bottombar_addfav);
		assertEquals("SH601318", serverFavourites(u));
	}

	@Test
	public void loggedOutTheStarAsksToLogIn() throws Exception {
		final HomeActivity home = startHome();
		home.slidingBarViewController.buttonStockPool.performClick();
		run(1500);
		final String code = home.stockPoolViewController.adapter.data.get(0).stockCode;
		home.stockPoolViewController.adapter.listView.performItemClick(null, 0, 0);
		runUntil(() -> detailOpen(home, code));
		home.bottomBarViewHideController.getBottombarFav().performClick();
		// Logged out, the star starts the login screen as a plain activity, not for a result.
		assertEquals(LoginModalViewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theSearchRowIconAddsAndRemovesTheFavourite() throws Exception {
		final String[] u = newUser();
		final HomeActivity home = startOnFavourites();
		home.favourStockViewController.NoneFavourView.findViewById(R.id.addFavourButton).performClick();
		run(1000);
		final StockSearchViewController search = home.searchViewController;
		search.searchTextEditView.setText("600036");
		runUntil(() -> search.adapter.getCount() == 1);
		final ListView lv = (ListView) search.view.findViewById(R.id.searchResultListView);
		// Builds the row afresh through getView so its icon reflects the current favourite state;
		// it is rebuilt the same way after each change.
		View icon = search.adapter.getView(0, null, lv).findViewById(R.id.button1);
		assertEquals(R.drawable.addfavouricon, resId(icon.getBackground()));
		icon.performClick();
		runUntil(() -> home.isFavour("SH600036"));
		assertEquals("SH600036", serverFavourites(u));
		icon = search.adapter.getView(0, null, lv).findViewById(R.id.button1);
		assertEquals(R.drawable.removefavouricon, resId(icon.getBackground()));
		icon.performClick();
		runUntil(() -> !home.isFavour("SH600036"));
		// Removing the only favourite leaves the server list empty, which serverFavourites renders
		// as "".
		assertEquals("", serverFavourites(u));
	}

	@Test
	public void editingMovesToTopDragsDeletesAndFinishSendsTheOrder() throws Exception {
		final String[] u = userHolding("SH600000", "SH600036", "SZ000001", "SZ000858");
		logIn(u);
		final HomeActivity home = startOnFavourites();
		runUntil(() -> home.favourStockViewController.adapter.getCount() == 4);
		final EditFavourViewController e = openEditor(home);
		assertEquals("SH600000,SH600036,SZ000001,SZ000858", editCodes(e));
		// Row 2 is SZ000001; moving it to the top shifts the two rows above it down by one.
		editRow(e, 2).findViewById(R.id.to_top).performClick();
		run(300);
		assertEquals("SZ000001,SH600000,SH600036,SZ000858", editCodes(e));

		// a long press picks a row up by its name, and it is dropped on the row under the finger
		drag(e, 0, 2);
		// Row 0 (SZ000001) dropped on row 2 lands after SH600036, restoring the first order.
		assertEquals("SH600000,SH600036,SZ000001,SZ000858", editCodes(e));
		drag(e, 3, 1);
		// SZ000858 from row 3 dropped on row 1 lands between SH600000 and SH600036.
		assertEquals("SH600000,SZ000858,SH600036,SZ000001", editCodes(e));
		// Deleting row 2 removes SH600036.
		editRow(e, 2).findViewById(R.id.delete).performClick();
		run(300);
		assertEquals("SH600000,SZ000858,SZ000001", editCodes(e));
		e.view.findViewById(R.id.finishButton).performClick();
		runUntil(() -> home.nowShownNavigationController.getTopViewController() == home.favourStockViewController);
		// Finish returns to Favourites, and both the server and the shown list follow the edited
		// order.
		assertEquals("SH600000,SZ000858,SZ000001", serverFavourites(u));
		runUntil(() -> "SH600000,SZ000858,SZ000001".equals(rows(home.favourStockViewController)));

		// the bell opens the stock's detail page
		final EditFavourViewController again = openEditor(home);
		// After the finish, row 2 is SZ000001, whose detail page the bell opens.
		editRow(again, 2).findViewById(R.id.alert_bell).performClick();
		runUntil(() -> detailOpen(home, "SZ000001"));
	}

	@Test
	public void finishSendsAnOrderAlsoWhenItWasSentBefore() throws Exception {
		final String[] u = userHolding("SH600000", "SH600036", "SZ000001");
		logIn(u);
		final HomeActivity home = startOnFavourites();
		runUntil(() -> home.favourStockViewController.adapter.getCount() == 3);
		// Each round moves row 1 to the top: the second round restores the seeded order, and the
		// third repeats the first round's order, which the server must still receive after the
		// second round changed it.
		String[] orders = { "SH600036,SH600000,SZ000001", "SH600000,SH600036,SZ000001", "SH600036,SH600000,SZ000001" };
		for (String order : orders) {
			EditFavourViewController e = openEditor(home);
			editRow(e, 1).findViewById(R.id.to_top).performClick();
			run(300);
			assertEquals(order, editCodes(e));
			e.view.findViewById(R.id.finishButton).performClick();
			runUntil(() -> home.nowShownNavigationController.getTopViewController() == home.favourStockViewController);
			assertEquals(order, serverFavourites(u));
			runUntil(() -> order.equals(rows(home.favourStockViewController)));
		}
	}
}
