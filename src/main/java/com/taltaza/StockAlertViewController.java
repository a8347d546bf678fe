/*
 * Shows the signed-in user's stock alerts as a pull-to-refresh list, lets rows be deleted locally
 * and the remaining codes sent back, and blinks the bells of unread pushed alerts until their row
 * is tapped. init checks login, then requestStockAlertData posts the login key to /getAlertStocks.
 * modelDidFinishLoad stores the rows in listData, rebuilds codeList, creates a fresh adapter and
 * restarts a 500 ms blink loop on the activity's handler. The adapter and the loop share
 * alertPosition, a per-row state map: setTagData raises rows to 1, the click handlers lower them
 * to -1, and the loop reads it to decide when to stop. Pressing Done sends codeList to
 * /orderAlertStocks and reloads on success.
 */
package com.taltaza;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltaza.dreamChart.ChartGlobal;
import com.ixrarix.peanut.CentModel;
import com.ixrarix.peanut.CentUtils;
import com.ixrarix.peanut.DragRefreshableListViewController;
import com.ixrarix.peanut.DragRefreshableListWidget;
import com.ixrarix.peanut.ViewController;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint suggestion to replace the Integer-keyed HashMap used for alertPosition with
 * a SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class StockAlertViewController extends ViewController implements
		LoginModalViewActivity.LoginMethods,
		DragRefreshableListWidget.DataSourceDelegate,
		CentUtils.AdapterDataMapper {

	private HomeActivity homeActivity = null;

	private StockAlertListViewAdapter adapter = null;

	private Button homeButton = null;

	private Button searchButton = null;

	private Button doneButton = null;

	/**
	 * Rows of the last successful /getAlertStocks reply, later replaced locally by
	 * deleteStockAlert; its indices are the keys of alertPosition.
	 */
	private JSONArray listData = null;

	private DragRefreshableListViewController dragRefreshableListViewController = null;

	private TextView noAlertData = null;

	/**
	 * Drawable drawn for blinking bells; the runnable alternates it between bell_small_bright and
	 * bell_small_gray, and setTagData reads it on each redraw.
	 */
	private int blinkImage = R.drawable.bell_small_bright;
	private RelativeLayout contentLayout = null;

	/**
	 * Where the last ACTION_DOWN landed; listViewTouched measures swipe distance from here.
	 */
	private float startPointX = 0;
	private float startPointY = 0;

	/**
	 * Comma-joined stock codes of listData, kept in step by addCodeToList and deleteStockAlert and
	 * sent by orderStockAlert.
	 */
	private String codeList = "";

	/**
	 * Delete mode; setDetailTagData reads it on each bind to swap the row arrows for delete
	 * buttons.
	 */
	private boolean deleteButtonShow = false;

	/**
	 * Blink phase: true after the bright image was chosen, false after gray.
	 */
	private boolean alertBlink = false;

	HashMap<String, String> params = new HashMap<String, String>();

	/**
	 * Row index to bell state: absent before the row is bound, 0 once bound and not blinking, 1
	 * while an unread pushed alert blinks, -1 after the row was tapped. It is emptied on each
	 * successful load.
	 */
	private HashMap<Integer, Integer> alertPosition = new HashMap<Integer, Integer>();

	/**
	 * findViewById must run before setListener, because the listeners attach to the list and
	 * buttons created there.
	 */
	public StockAlertViewController(HomeActivity activity, int sourceID) {
		super(activity, sourceID);
		this.homeActivity = activity;
		findViewById();
		setListener();
	}
	
	
	private void startAlertAdapterBlink(){
		// Posting with zero delay queues the first tick on the handler's queue instead of running
		// it inline.
		homeActivity.handler.postDelayed(alertRunnable, 0);
	}

	private Runnable alertRunnable = new Runnable() {

		@Override
		public void run() {
			// A null lookup means this controller has left the shown navigation stack, and the
			// loop ends.
			ViewController vc = homeActivity.nowShownNavigationController
					.getViewController(StockAlertViewController.class);
			if (vc == null) {
				stopAlertAdapterBlink();
			} else {
				if (homeActivity.nowShownNavigationController
						.getTopViewController() instanceof StockAlertViewController) {
					// On top with no blinking row left, the loop settles the states and stops;
					// otherwise it flips the bell phase and redraws.
					if (checkAlertPosition()) {
						reflashAlertAdapterBlink();
						stopAlertAdapterBlink();
					}else{
				// Each tick flips the phase, so a blinking bell shows each image for 500 ms and
				// one full gray-bright cycle takes 1 s.
				if (alertBlink) {
					blinkImage = R.drawable.bell_small_gray;
					alertBlink = false;
				} else {
					blinkImage = R.drawable.bell_small_bright;
					alertBlink = true;
				}
				adapter.notifyDataSetChanged();
				// Reposting from inside run keeps the loop alive; removing the pending post in
				// stopAlertAdapterBlink is what ends it.
				homeActivity.handler.postDelayed(alertRunnable, 500);}
				} else {
					// Here the controller is still stacked but covered by another screen, so the
					// loop keeps toggling without the unread check until this screen is on top
					// again.
					if (alertBlink) {
						blinkImage = R.drawable.bell_small_gray;
						alertBlink = false;
					} else {
						blinkImage = R.drawable.bell_small_bright;
						alertBlink = true;
					}
					adapter.notifyDataSetChanged();
					homeActivity.handler.postDelayed(alertRunnable, 500);
				}
			}
		}
	};
	/**
	 * Returns true when no index from 0 to listData.length()-1 is in state 1; absent, 0 and -1 all
	 * count as not blinking. Example: {0:0, 1:-1, 2:1} returns false at index 2, while {0:0, 1:-1}
	 * or an empty map returns true.
	 */
	private boolean checkAlertPosition() {
		boolean noneUnread=true;
		for (int i = 0; i < listData.length(); i++) {
			if(alertPosition.get(i)!=null){
			if(alertPosition.get(i)==1){
			noneUnread=false;
			return noneUnread;
			}
			}
		}
		return noneUnread;
	}
	
	/**
	 * Removes any pending tick; with nothing queued it does nothing, so it is called before each
	 * restart.
	 */
	public void stopAlertAdapterBlink(){
		Log.v("stopAlertAdapterBlink--->", "stopAlertAdapterBlink");
		homeActivity.handler.removeCallbacks(alertRunnable);
	}
	
	/**
	 * For every index of listData it turns state 1 and absent entries into 0, leaves -1 alone,
	 * then redraws. In the runnable it follows a true checkAlertPosition, so there it only fills
	 * absent rows with 0.
	 */
	public void reflashAlertAdapterBlink(){
		for (int i = 0; i < listData.length(); i++) {
			if(alertPosition.get(i)!=null){
			if(alertPosition.get(i)==1){
			alertPosition.put(i, 0);
			}
			}else{
				alertPosition.put(i, 0);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Re-registers this controller as the login modal's delegate on each call, so
	 * doAfterLoginFinished returns here after a login. When logged in it starts the list's refresh
	 * animation and fetches; when logged out it shows the empty-state text and opens the login
	 * modal.
	 */
	public void init() {
		LoginModalViewActivity.setDelegate(this);

		if (UserInfo.getUserInfo(homeActivity).isLogin()) {
			dragRefreshableListViewController.autoDragToRefresh();
			Log.v("savc", "请求预警信息");
			requestStockAlertData();
		} else {
			dragRefreshableListViewController.view.setVisibility(View.GONE);
			noAlertData.setVisibility(View.VISIBLE);
			homeActivity
					.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
		}
	}

	/**
	 * Looks up the header views and builds the drag-refreshable list, whose view is added to
	 * content_stock_alert filling the parent.
	 */
	private void findViewById() {
		this.homeButton = (Button) mFindViewById(R.id.home_button);
		this.searchButton = (Button) mFindViewById(R.id.search_button);
		this.doneButton = (Button) mFindViewById(R.id.done_button);
		this.contentLayout = (RelativeLayout) mFindViewById(R.id.content_stock_alert);
		dragRefreshableListViewController = new DragRefreshableListViewController(
				homeActivity, R.layout.drag_refreshable_list_widget, this);
		noAlertData = (TextView) mFindViewById(R.id.no_alert_date);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Places the list below tab_bottom_relative_layout so it does not cover that bar.
		params.addRule(RelativeLayout.BELOW, R.id.tab_bottom_relative_layout);
		contentLayout.addView(dragRefreshableListViewController.view, params);
	}

	/**
	 * Each call builds its own params map with the stored loginKey. The reply goes to the method
	 * named by the string argument, so renaming modelDidFinishLoad means changing that string too.
	 */
	public void requestStockAlertData() {
		HashMap<String, String> params = new HashMap<String, String>();
		String loginKey = UserInfo.getUserInfo(homeActivity).getUser()
				.get("loginKey");
		params.put("loginKey", loginKey);

		Log.v("alert.login", "m.alerts.example/getAlertStocks");

		CentModel.model("/getAlertStocks", params, homeActivity, this,
				"modelDidFinishLoad", false, 3, null);
	}

	/**
	 * State 100 is success, 200 a failed request (toast asking to retry) and 300 a failed login,
	 * which hides the list and reopens the login modal. Any other state does nothing, and a null
	 * reply is treated as a failed request. A missing state makes getInt throw JSONException out
	 * of this method.
	 */
	public void modelDidFinishLoad(JSONObject jsonData,
			HashMap<String, Object> extraData) throws JSONException {
		if (jsonData != null) {
			switch (jsonData.getInt("state")) {
			case 100:
				listData = jsonData.getJSONArray("list");
				// codeList is rebuilt from the fresh rows, so a later Done sends the server's list
				// unchanged unless rows were deleted.
				addCodeToList();
				dragRefreshableListViewController.delegateDidFinishLoad();
				if (listData.length() == 0) {
					dragRefreshableListViewController.view
							.setVisibility(View.GONE);
					noAlertData.setVisibility(View.VISIBLE);
				} else {
					noAlertData.setVisibility(View.GONE);
					dragRefreshableListViewController.view
							.setVisibility(View.VISIBLE);
				}
				// The new adapter attaches itself to the list in its constructor. The pending tick
				// is removed before the states are cleared, so only one loop runs and it starts
				// from an empty map.
				adapter = new StockAlertListViewAdapter();
				stopAlertAdapterBlink();
				alertPosition.clear();
				startAlertAdapterBlink();
				break;
			case 200:
				Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT)
						.show();
				break;
			case 300:
				dragRefreshableListViewController.view
						.setVisibility(View.GONE);
				noAlertData.setVisibility(View.VISIBLE);
				homeActivity
						.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
				Toast.makeText(homeActivity, "登录失败,请重新登录",
						Toast.LENGTH_SHORT).show();
				break;
			}
		} else {
			Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
		}
	}

	private void setListener() {
		// Every touch on the list is handed to the activity; returning false lets the list still
		// scroll and take clicks.
		dragRefreshableListViewController.listView
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						homeActivity.thisViewTouched(event);
						return false;
					}
				});

		homeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Any exception from the sliding bar animation is printed and swallowed rather
				// than propagated from the click.
				try {
					homeActivity.slidingBarAnimation(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		this.searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Pushes the activity's shared search controller onto this controller's navigation
				// stack.
				navigationController.pushViewController(
						homeActivity.searchViewController);
			}
		});

		this.doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				orderStockAlert();
			}
		});
	}

	// // LoginModalViewActivity.LoginMethods
	@Override
	public void doAfterLoginFinished() {
		Log.v("doAfterLoginFinished", "stock_alert");
		init();
	}

	@Override
	public void moveBoxShow() {
	}

	@Override
	public void moveBoxHide() {
	}

	/**
	 * A pull-to-refresh reruns init, which checks login again before refetching.
	 */
	@Override
	public void updateDataCauseByDragging() {
		init();
	}

	@Override
	public void notifyViewControllerLoadMoreData() {
	}

	@Override
	public boolean viewControllerIsLoadingData() {
		return false; // we do not deal with loading data in
		// StockAlertViewController
	}

	@Override
	public boolean viewControllerIsLoadingMore() {
		return false;
	}

	@Override
	public void cellViewDidClicked(int row) {
	}

	// //AdapterDataMapper
	@Override
	public void mapping(StockListViewAdapter.ViewTag tag, int row) {
	}

	/**
	 * Detects a horizontal swipe from the ACTION_DOWN point: with less than 20 px of vertical
	 * drift, more than 10 px rightward shows the sliding bar and more than 10 px leftward hides
	 * it. Example: down at (100, 50), move to (115, 60) gives dx 15, dy 10, so showSlidingBar
	 * runs; a move to (115, 75) has dy 25 and does nothing.
	 */
	@Override
	public void listViewTouched(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startPointX = ev.getX();
			startPointY = ev.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			float moveDistanceX = ev.getX() - startPointX;
			float moveDistanceY = ev.getY() - startPointY;

			if (Math.abs(moveDistanceY) < 20) {
				if (moveDistanceX > 10) {
					homeActivity.showSlidingBar(0);
				} else if (moveDistanceX < -10) {
					homeActivity.hideSlidingBar(0);
				}
			}
			break;
		}
	}

	/**
	 * Joins the stock_code of every row with commas and no trailing comma: codes A, B, C give
	 * "A,B,C".
	 */
	private void addCodeToList() throws JSONException {
		codeList = "";
		for (int i = 0; i < listData.length(); i++) {
			String code = CentUtils.Utils.getValueForKey(
					(JSONObject) listData.get(i), "stock_code");
			codeList += code;
			if (i < (listData.length() - 1)) {
				codeList += ",";
			}
		}
	}

	/**
	 * Removes every row whose stock_code equals stockCode from the local list; nothing is sent
	 * until Done. Kept rows are compacted and their states move with them. Writes go to index
	 * temp.length()-1, which is never above i, so each source state is read before it can be
	 * overwritten. Example: rows A, B, C in states 0, 1, -1, deleting B: A stays at 0, C moves to
	 * 1 carrying -1, and codeList becomes "A,C".
	 */
	private void deleteStockAlert(String stockCode) throws JSONException {
		codeList = "";
		JSONArray temp = new JSONArray();
		for (int i = 0; i < listData.length(); i++) {
			JSONObject data = (JSONObject) this.listData.get(i);
			String code = CentUtils.Utils.getValueForKey(data, "stock_code");
			if (!stockCode.equals(code)) {
				temp.put(data);
				// a kept row takes its blink state along to its new position
				alertPosition.put(temp.length() - 1, alertPosition.get(i));
				// A comma goes before each kept code except the first.
				if (temp.length() > 1) {
					codeList += ",";
				}
				codeList += code;
			}
		}
		// Drops the key just past the new end, which held the last row's state before the shift.
		alertPosition.remove(temp.length());
		listData = temp;
		adapter.notifyDataSetChanged(); // 在这里必须重新填充数据 而且重新填充 position也要更新
	}

	/**
	 * Leaves delete mode and redraws so the rows hide their delete buttons, swaps Done back to
	 * Search, then posts codeList and the login key to /orderAlertStocks; the reply arrives in
	 * orderStockAlertFinished.
	 */
	private void orderStockAlert() {
		deleteButtonShow = false;
		adapter.notifyDataSetChanged();
		doneButton.setVisibility(View.GONE);
		searchButton.setVisibility(View.VISIBLE);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("codeList", codeList);

		String loginKey = UserInfo.getUserInfo(homeActivity).getUser()
				.get("loginKey");
		params.put("loginKey", loginKey);

		Log.v("alert.login", "m.alerts.example/getAlertStocks");

		CentModel.model("/orderAlertStocks", params, homeActivity,
				this, "orderStockAlertFinished", false,
				3, null);
	}

	public Button getSearchButton() {
		return searchButton;
	}

	public Button getDoneButton() {
		return doneButton;
	}

	/**
	 * State 100 refetches the list so the screen shows what the server stored. States 200 and 300
	 * and a null reply only show a toast, so local deletions stay on screen without a reload, and
	 * unlike modelDidFinishLoad a 300 here does not open the login modal.
	 */
	public void orderStockAlertFinished(JSONObject jsonData,
			HashMap<String, Object> extraData) throws JSONException {
		Log.v("orderStockAlertFinished-->", "orderStockAlertFinished");
		if (jsonData != null) {
			switch (jsonData.getInt("state")) {
			case 100:
				requestStockAlertData();
				break;
			case 200:
				Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT)
						.show();
				break;
			case 300:
				Toast.makeText(homeActivity, "登录失败,请重新登录",
						Toast.LENGTH_SHORT).show();
				break;
			}
		} else {
			Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The flag is read only while rows bind, so the change shows after the next redraw of the
	 * list.
	 */
	public void setDeleteButtonShow(boolean deleteButtonShow) {
		this.deleteButtonShow = deleteButtonShow;
	}

	/**
	 * Returns null until the first successful load creates an adapter.
	 */
	public StockAlertListViewAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Rows are the JSON objects of listData. getItem and getItemId return placeholders, so rows
	 * are addressed by position alone, which is also their key in alertPosition.
	 */
	public class StockAlertListViewAdapter extends BaseAdapter {
		private final int TYPE_TOP = 1;
		private final int TYPE_MIDDLE = 2;
		private final int TYPE_BOTTOM = 3;
		private LayoutInflater inflater = null;

		/**
		 * Binding to the list here means each successful load replaces the previous adapter on the
		 * list view.
		 */
		public StockAlertListViewAdapter() {
			this.inflater = LayoutInflater.from(homeActivity);
			dragRefreshableListViewController.listView.setAdapter(this);
			dragRefreshableListViewController.listView.setDividerHeight(0);
		}

		@Override
		public int getCount() {
			return listData.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * The type only picks the background in getView: the first row is top, the last is bottom,
		 * all others are middle. With a single row, position 0 returns TYPE_TOP, but getView's
		 * one-row branch uses list_cell_bg instead.
		 */
		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return TYPE_TOP;
			}
			if (position == listData.length() - 1) {
				return TYPE_BOTTOM;
			}
			return TYPE_MIDDLE;
		}

		/**
		 * Inflates a fresh stock_alert_cell without reusing the incoming convertView, caches its
		 * subviews in detailTag, and stores the tag on the view so recycled rows skip the lookups.
		 */
		private View findDetailTagView(View convertView, ViewTag detailTag) {
			convertView = inflater.inflate(R.layout.stock_alert_cell, null);

			detailTag.background = (RelativeLayout) convertView
					.findViewById(R.id.background);
			detailTag.noAlert = (TextView) convertView
					.findViewById(R.id.no_alert);
			detailTag.left = (LinearLayout) convertView
					.findViewById(R.id.left);
			detailTag.stockName = (TextView) convertView
					.findViewById(R.id.stock_name);
			detailTag.stockCode = (TextView) convertView
					.findViewById(R.id.stock_code);
			detailTag.middle1 = (LinearLayout) convertView
					.findViewById(R.id.middle1);
			detailTag.middle2 = (LinearLayout) convertView
					.findViewById(R.id.middle2);
			detailTag.priceUpTo = (TextView) convertView
					.findViewById(R.id.price_up_to);
			detailTag.priceUpToPrice = (TextView) convertView
					.findViewById(R.id.price_up_to_price);
			detailTag.priceDownTo = (TextView) convertView
					.findViewById(R.id.price_down_to);
			detailTag.priceDownToPrice = (TextView) convertView
					.findViewById(R.id.price_down_to_price);
			detailTag.amplitudeUpTo = (TextView) convertView
					.findViewById(R.id.amplitude_up_to);
			detailTag.amplitudeUpToPercent = (TextView) convertView
					.findViewById(R.id.amplitude_up_to_percent);
			detailTag.amplitudeDownTo = (TextView) convertView
					.findViewById(R.id.amplitude_down_to);
			detailTag.amplitudeDownToPercent = (TextView) convertView
					.findViewById(R.id.amplitude_down_to_percent);
			detailTag.turnoverTo = (TextView) convertView
					.findViewById(R.id.turnover_to);
			detailTag.turnoverToPercent = (TextView) convertView
					.findViewById(R.id.turnover_to_percent);
			detailTag.arrow = (TextView) convertView
					.findViewById(R.id.arrow);
			detailTag.deleteButton = (Button) convertView
					.findViewById(R.id.delete_button);
			detailTag.priceUpToBell = (ImageView) convertView
					.findViewById(R.id.price_up_to_bell);
			detailTag.priceDownToBell = (ImageView) convertView
					.findViewById(R.id.price_down_to_bell);
			detailTag.amplitudeUpToBell = (ImageView) convertView
					.findViewById(R.id.amplitude_up_to_bell);
			detailTag.amplitudeDownToBell = (ImageView) convertView
					.findViewById(R.id.amplitude_down_to_bell);
			detailTag.turnoverToBell = (ImageView) convertView
					.findViewById(R.id.turnover_to_bell);
			convertView.setTag(detailTag);

			return convertView;
		}

		/**
		 * Binds one row: its names, click handlers and five alert lines. Handlers are set on every
		 * bind and capture this position and stock code, so a recycled view acts on the row it
		 * currently shows.
		 */
		private void setDetailTagData(View convertView, ViewTag detailTag,
				final int position) throws JSONException {
			if (listData != null && listData instanceof JSONArray) {
				final JSONObject data = (JSONObject) listData.get(position);
				String stockName = CentUtils.Utils.getValueForKey(data,
						"stock_name");
				detailTag.stockName.setText(stockName);
				final String stockCode = CentUtils.Utils.getValueForKey(data,
						"stock_code");
				detailTag.stockCode.setText(stockCode);

				// A tap marks the bell as seen (-1) when its state was absent or 1, leaving 0 and
				// -1 unchanged; the bell stops blinking on the next redraw. If the sliding bar is
				// shown the tap animates it instead of opening the stock, and touches are then
				// disabled on the activity.
				detailTag.left.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Log.v("left-->" + String.valueOf(position), String.valueOf(alertPosition.get(position)));
						if(alertPosition.get(position)==null){
							alertPosition.put(position, -1);
						}else if (alertPosition.get(position) == 1) {
							alertPosition.put(position, -1);
						}
						if (homeActivity.slidingBarViewController.slidingBarShown) {
							homeActivity.slidingBarAnimation(0.3f);
						} else {
							// This handler opens the stock with CHART_MIN_TYPE; middle1, middle2
							// and arrow use STOCK_ALERT_TYPE but otherwise behave the same.
							homeActivity.requestStockDetailData(stockCode, ChartGlobal.CHART_MIN_TYPE);
						}
						HomeActivity.touchEnabled = false;
					}
				});

				detailTag.middle1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Log.v("middle1-->" + String.valueOf(position), String.valueOf(alertPosition.get(position)));
						if(alertPosition.get(position)==null){
							alertPosition.put(position, -1);
						}else if (alertPosition.get(position) == 1) {
							alertPosition.put(position, -1);
						}
						if (homeActivity.slidingBarViewController.slidingBarShown) {
							homeActivity.slidingBarAnimation(0.3f);
						} else {
							homeActivity.requestStockDetailData(stockCode, ChartGlobal.STOCK_ALERT_TYPE);
						}
						HomeActivity.touchEnabled = false;
					}
				});

				detailTag.middle2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Log.v("middle2-->" + String.valueOf(position), String.valueOf(alertPosition.get(position)));
						if(alertPosition.get(position)==null){
							alertPosition.put(position, -1);
						}else if (alertPosition.get(position) == 1) {
							alertPosition.put(position, -1);
						}
						if (homeActivity.slidingBarViewController.slidingBarShown) {
							homeActivity.slidingBarAnimation(0.3f);
						} else {
							homeActivity.requestStockDetailData(stockCode, ChartGlobal.STOCK_ALERT_TYPE);
						}
						HomeActivity.touchEnabled = false;
					}
				});

				detailTag.arrow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Log.v("arrow-->", String.valueOf(position));
						if(alertPosition.get(position)==null){
							alertPosition.put(position, -1);
						}else if (alertPosition.get(position) == 1) {
							alertPosition.put(position, -1);
						}
						if (homeActivity.slidingBarViewController.slidingBarShown) {
							homeActivity.slidingBarAnimation(0.3f);
						} else {
							homeActivity.requestStockDetailData(stockCode, ChartGlobal.STOCK_ALERT_TYPE);
						}
						HomeActivity.touchEnabled = false;
					}
				});

				// listData is reassigned only after the loop, so a JSONException leaves the old
				// rows in place and shows a toast.
				detailTag.deleteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						try {
							deleteStockAlert(stockCode);
						} catch (JSONException e) {
							Toast.makeText(homeActivity, R.string.delete_error,
									Toast.LENGTH_SHORT).show();
						}
					}
				});

				// The no-alert label also sets the shared chartCandleType before opening the
				// stock, and unlike the other handlers it neither changes alertPosition nor
				// disables touches.
				detailTag.noAlert.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (homeActivity.slidingBarViewController.slidingBarShown) {
							homeActivity.slidingBarAnimation(0.3f);
						} else {
							ChartGlobal.chartCandleType = ChartGlobal.STOCK_ALERT_TYPE;

							homeActivity.requestStockDetailData(stockCode, ChartGlobal.STOCK_ALERT_TYPE);
						}
					}
				});

				// Each of the five alerts is read as value, is_pushed, is_read and actived
				// strings; prices get the yuan unit appended and rates a percent sign.
				String priceUpTo = CentUtils.Utils.getValueForKey(data,
						"price_up_to")
						+ homeActivity.getString(R.string.unit_yuan);
				String priceUpToIsPushed = CentUtils.Utils.getValueForKey(data,
						"price_up_to_is_pushed");
				String priceUpToIsRead = CentUtils.Utils.getValueForKey(data,
						"price_up_to_is_read");
				String priceUpToActived = CentUtils.Utils.getValueForKey(data,
						"price_up_to_actived");
				setTagData(position, priceUpTo, priceUpToActived,
						priceUpToIsPushed, priceUpToIsRead,
						detailTag.priceUpTo, R.string.price_up_to,
						detailTag.priceUpToPrice, detailTag.priceUpToBell);

				String priceDownTo = CentUtils.Utils.getValueForKey(data,
						"price_down_to")
						+ homeActivity.getString(R.string.unit_yuan);
				String priceDownToIsPushed = CentUtils.Utils.getValueForKey(data,
						"price_down_to_is_pushed");
				String priceDownToIsRead = CentUtils.Utils.getValueForKey(data,
						"price_down_to_is_read");
				String priceDownToActived = CentUtils.Utils.getValueForKey(data,
						"price_down_to_actived");
				setTagData(position, priceDownTo, priceDownToActived,
						priceDownToIsPushed, priceDownToIsRead,
						detailTag.priceDownTo, R.string.price_down_to,
						detailTag.priceDownToPrice, detailTag.priceDownToBell);

				String rateUpTo = CentUtils.Utils.getValueForKey(data,
						"rate_up_to") + "%";
				String rateUpToIsPushed = CentUtils.Utils.getValueForKey(data,
						"rate_up_to_is_pushed");
				String rateUpToIsRead = CentUtils.Utils.getValueForKey(data,
						"rate_up_to_is_read");
				String rateUpToActived = CentUtils.Utils.getValueForKey(data,
						"rate_up_to_actived");
				setTagData(position, rateUpTo, rateUpToActived,
						rateUpToIsPushed, rateUpToIsRead,
						detailTag.amplitudeUpTo, R.string.rate_up_to,
						detailTag.amplitudeUpToPercent,
						detailTag.amplitudeUpToBell);

				String rateDownTo = CentUtils.Utils.getValueForKey(data,
						"rate_down_to") + "%";
				String rateDownToIsPushed = CentUtils.Utils.getValueForKey(data,
						"rate_down_to_is_pushed");
				String rateDownToIsRead = CentUtils.Utils.getValueForKey(data,
						"rate_down_to_is_read");
				String rateDownToActived = CentUtils.Utils.getValueForKey(data,
						"rate_down_to_actived");
				setTagData(position, rateDownTo, rateDownToActived,
						rateDownToIsPushed, rateDownToIsRead,
						detailTag.amplitudeDownTo, R.string.rate_down_to,
						detailTag.amplitudeDownToPercent,
						detailTag.amplitudeDownToBell);

				String turnoverRate = CentUtils.Utils.getValueForKey(data,
						"turnover_rate") + "%";
				String turnoverRateIsPushed = CentUtils.Utils.getValueForKey(
						data, "turnover_rate_is_pushed");
				String turnoverRateIsRead = CentUtils.Utils.getValueForKey(data,
						"turnover_rate_is_read");
				String turnoverRateActived = CentUtils.Utils.getValueForKey(
						data, "turnover_rate_actived");
				setTagData(position, turnoverRate, turnoverRateActived,
						turnoverRateIsPushed, turnoverRateIsRead,
						detailTag.turnoverTo, R.string.turnover_rate,
						detailTag.turnoverToPercent, detailTag.turnoverToBell);
				// The no-alert label shows only when none of the five actived flags equals "1".
				if (priceUpToActived.equals("1") || priceDownToActived.equals("1")
						|| rateUpToActived.equals("1")
						|| rateDownToActived.equals("1")
						|| turnoverRateActived.equals("1")) {
					detailTag.noAlert.setVisibility(View.GONE);
				} else {
					detailTag.noAlert.setVisibility(View.VISIBLE);
				}

				// Every bound row also sets the header buttons, so the header follows
				// deleteButtonShow after any redraw: delete mode shows Done and each row's delete
				// button, normal mode shows Search and the arrows.
				if (deleteButtonShow) {
					searchButton.setVisibility(View.GONE);
					detailTag.arrow.setVisibility(View.GONE);
					detailTag.deleteButton.setVisibility(View.VISIBLE);
					doneButton.setVisibility(View.VISIBLE);
				} else {
					doneButton.setVisibility(View.GONE);
					detailTag.deleteButton.setVisibility(View.GONE);
					detailTag.arrow.setVisibility(View.VISIBLE);
					searchButton.setVisibility(View.VISIBLE);
				}
			}
		}

		/**
		 * Shows one alert line. actived "0" hides the label, value and bell; any other value shows
		 * them, and is_pushed "0" then keeps the bell's space but makes it invisible. Example:
		 * state absent, pushed "1", read "0": the state goes from absent to 0 to 1, and the bell
		 * draws the shared blinkImage.
		 */
		private void setTagData(final int position, String value, String actived,
				String isPushed, String isRead, TextView viewName, int name,
				TextView viewValue, ImageView viewImage) {

			if (actived.equals("0")) {
				viewName.setVisibility(View.GONE);
				viewValue.setVisibility(View.GONE);
				viewImage.setVisibility(View.GONE);
			} else {
				viewName.setVisibility(View.VISIBLE);
				viewValue.setVisibility(View.VISIBLE);
				viewImage.setVisibility(View.VISIBLE);
				viewName.setText(name);
				viewValue.setText(value);
				// Any shown alert records that the row was bound, giving checkAlertPosition and
				// the click handlers a state to read.
				if(alertPosition.get(position)==null){
					alertPosition.put(position, 0);
				}
				if (isPushed.equals("0")) { 
					viewImage.setVisibility(View.INVISIBLE);
				} else {
					viewImage.setVisibility(View.VISIBLE); 
					if (isRead.equals("0")) { // 未读
						// Only 0 is raised to 1, so a tapped row (-1) keeps the bright bell even
						// while its alerts are still unread.
						if(alertPosition.get(position)==0){
							alertPosition.put(position, 1);
						}
						if(alertPosition.get(position)==1){
							viewImage.setBackgroundResource(blinkImage);
						}else{
							viewImage
							.setBackgroundResource(R.drawable.bell_small_bright);
						}
					} else { 
						viewImage
								.setBackgroundResource(R.drawable.bell_small_bright);
					}
				}
			}
		}

		/**
		 * Reuses the cached ViewTag when a recycled view arrives, and otherwise inflates one. A
		 * JSONException while binding is printed, leaving the row partly filled.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			ViewTag detailTag;
			if (convertView == null) {
				detailTag = new ViewTag();
				convertView = findDetailTagView(convertView, detailTag);
			} else {
				detailTag = (ViewTag) convertView.getTag();
			}

			try {
				setDetailTagData(convertView, detailTag, position);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Backgrounds follow the row type only with two or more rows; exactly one row uses the
			// standalone cell background. Either way the empty-state text is hidden and the list
			// shown, since a bound row means the list is not empty.
			if (getCount() > 1) {
				switch (type) {
				case TYPE_TOP:
					detailTag.background
							.setBackgroundResource(R.drawable.list_cell_bg_top);
					break;
				case TYPE_MIDDLE:
					detailTag.background
							.setBackgroundResource(R.drawable.list_cell_bg_middle);
					break;
				case TYPE_BOTTOM:
					detailTag.background
							.setBackgroundResource(R.drawable.list_cell_bg_bottom);
					break;
				}
				noAlertData.setVisibility(View.GONE);
				dragRefreshableListViewController.view
						.setVisibility(View.VISIBLE);
			} else if (getCount() == 1) {
				detailTag.background
						.setBackgroundResource(R.drawable.list_cell_bg);
				noAlertData.setVisibility(View.GONE);
				dragRefreshableListViewController.view
						.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		/**
		 * Holds one cell's subviews so binding does not repeat findViewById on recycled rows.
		 */
		private class ViewTag {
			RelativeLayout background = null;
			TextView noAlert = null;
			LinearLayout left = null;
			TextView stockName = null;
			TextView stockCode = null;
			LinearLayout middle1 = null;
			LinearLayout middle2 = null;
			TextView priceUpTo = null;
			TextView priceUpToPrice = null;
			TextView priceDownTo = null;
			TextView priceDownToPrice = null;
			TextView amplitudeUpTo = null;
			TextView amplitudeUpToPercent = null;
			TextView amplitudeDownTo = null;
			TextView amplitudeDownToPercent = null;
			TextView turnoverTo = null;
			TextView turnoverToPercent = null;
			TextView arrow = null;
			Button deleteButton = null;
			ImageView priceUpToBell = null;
			ImageView priceDownToBell = null;
			ImageView amplitudeUpToBell = null;
			ImageView amplitudeDownToBell = null;
			ImageView turnoverToBell = null;
		};
	}
}
