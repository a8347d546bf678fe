/*
 * Shows the user's saved favorites in four tabs, where each tab fetches its list from
 * "/getFavorite" and renders it as HTML in one WebView inside a two-row list. A tab tap, a drag
 * refresh or a load-more goes through the matching ...ButtonClicked method, which builds the
 * request. The reply handler stores the JSON and notifies the adapter. The adapter's getView then
 * calls mappingWebView, and the parser for the selected tab fills a CentTextTemplate and loads the
 * result. State is shared across all tabs: isContacting lets only one request run at a time, and
 * isLoadingMore and needsUpdateWebView decide whether getView builds a new WebView or reuses the
 * old one.
 */
package com.taltaza;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltaza.wbAbout.EditCommentActivity;
import com.ixrarix.peanut.CentModel;
import com.ixrarix.peanut.CentTextTemplate;
import com.ixrarix.peanut.CentUtils.Utils;
import com.ixrarix.peanut.DragRefreshableListViewController;
import com.ixrarix.peanut.DragRefreshableListWidget;
import com.ixrarix.peanut.ViewController;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectViewController extends ViewController implements
		DragRefreshableListWidget.DataSourceDelegate,
		EditCommentActivity.EditCommentFinish {

	/**
	 * Tab identifiers held in buttonBarClickedFlag. Every switch that routes a request, a refresh
	 * or a render uses them, so a new tab needs a value here and a case in each of those switches.
	 */
	public static final int pickButtonFlag = 1;
	public static final int wbButtonFlag = 2;
	public static final int blogButtonFlag = 3;
	public static final int newsButtonFlag = 4;
	/**
	 * Adapter view types for the two list rows: row 0 is the HTML cell and row 1 the load-more
	 * cell. Android requires view types to run from 0 to getViewTypeCount() - 1, which 0 and 1 do.
	 */
	private static final int normalType = 0;
	private static final int loadMoreCell = normalType + 1;

	private HomeActivity homeActivity = null;
	public Button tabBarButton1 = null;
	public Button tabBarButton2 = null;
	public Button tabBarButton3 = null;
	public Button tabBarButton4 = null;
	private Button backButton = null;

	/**
	 * One template per tab. Blog and news load the same HTML file but keep separate instances, so
	 * clearing or filling one never touches the other.
	 */
	private CentTextTemplate pickTemplate = null;
	private CentTextTemplate wbTemplate = null;
	private CentTextTemplate blogTemplate = null;
	private CentTextTemplate newsTemplate = null;

	/**
	 * True from loadMore until the next parser run. While it is set, getView re-renders into the
	 * existing WebView instead of building a new one, and the load cell shows its progress bar.
	 */
	private boolean isLoadingMore = false;

	/**
	 * The selected tab; it decides which request a refresh sends and which stored reply
	 * mappingWebView renders.
	 */
	public int buttonBarClickedFlag = pickButtonFlag;

	/**
	 * Set when a reply with state 100 arrives and cleared by mappingWebView, so only the first
	 * getView after new data builds a fresh WebView.
	 */
	public boolean needsUpdateWebView = false;

	/**
	 * Per-tab page counters that start at 1 and only grow, in loadMore. Once a counter is above 1,
	 * every request for that tab, including a plain refresh, asks for page 1 with per_page = page
	 * × 8.
	 */
	private int picksPage = 1;
	private int wbPage = 1;
	private int blogPage = 1;
	private int newsPage = 1;

	/**
	 * Items of the last rendered reply for each tab. Each render clears and refills them, and
	 * their sizes drive the paging arithmetic in loadMore.
	 */
	public ArrayList<JSONObject> picksHoldingArray = new ArrayList<JSONObject>();
	public ArrayList<JSONObject> wbHoldingArray = new ArrayList<JSONObject>();
	public ArrayList<JSONObject> blogHoldingArray = new ArrayList<JSONObject>();
	public ArrayList<JSONObject> newsHoldingArray = new ArrayList<JSONObject>();

	/**
	 * Microblog and diary items keyed by their id string. Rendering adds or replaces entries;
	 * nothing here removes them.
	 */
	public HashMap<String, JSONObject> wbDataDictionary = new HashMap<String, JSONObject>();
	public HashMap<String, JSONObject> blogDataDictionary = new HashMap<String, JSONObject>();
	/**
	 * Maps each announcement's absolute PDF URL to its title and id; newsParser fills it.
	 */
	public HashMap<String, HashMap<String, String>> pdfUrlWithIdDictionary = new HashMap<String, HashMap<String, String>>();

	/**
	 * Latest successful reply per tab. It stays null until the first state-100 reply, and the
	 * parsers do nothing for null.
	 */
	private JSONObject pickData = null;
	private JSONObject wbData = null;
	public JSONObject blogData = null;
	private JSONObject newsData = null;

	/**
	 * Single-request guard shared by all four tabs. A request sets it; every DataReceived handler
	 * and tabBarUILogic clear it.
	 */
	private boolean isContacting = false;
	/**
	 * Shared across tabs. loadMore sets it when it raises a page counter, and the next request
	 * builder that actually sends clears it, which forces the page-1, larger-per_page form.
	 */
	private boolean changePage = false;

	protected ListViewAdaper adapter = null;

	public RelativeLayout contentLayout = null;
	public DragRefreshableListViewController dragRefreshableListViewController = null;
	public boolean networking;
	public boolean isLoadMore;

	/**
	 * Wires the navigation button, the four tabs, the drag-refreshable list, the adapter and the
	 * templates. No request goes out here; the first fetch starts from viewDidPushIn.
	 */
	public MyCollectViewController(HomeActivity activity, int sourceID,
			boolean backOrHome) {
		super(activity, sourceID);

		homeActivity = activity;

		backButton = (Button) mFindViewById(R.id.back_button);
		Button homeButton = (Button) mFindViewById(R.id.home_button);
		// When backOrHome is true, a back button pops this controller off the navigation stack.
		// Otherwise a home button calls slidingBarAnimation(0) on the activity. Only one of the
		// two is visible.
		if (backOrHome == true) {
			homeButton.setVisibility(View.INVISIBLE);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					navigationController.popViewController(null);
				}
			});
		} else {
			homeButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.INVISIBLE);
			homeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					homeActivity.slidingBarAnimation(0);
				}
			});
		}

		tabBarButton1 = (Button) mFindViewById(R.id.pickButton);
		tabBarButton2 = (Button) mFindViewById(R.id.wbButton);
		tabBarButton3 = (Button) mFindViewById(R.id.blogButton);
		tabBarButton4 = (Button) mFindViewById(R.id.newsButton);

		tabBarButton1.setText("预测");
		tabBarButton2.setText("微股吧");
		tabBarButton3.setText("投资日记");
		tabBarButton4.setText("公告");

		// Every tab goes through tabBarUILogic, so the highlight and the request always change
		// together.
		tabBarButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tabBarUILogic(tabBarButton1);
			}
		});

		tabBarButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tabBarUILogic(tabBarButton2);
			}
		});

		tabBarButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tabBarUILogic(tabBarButton3);
			}
		});

		tabBarButton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tabBarUILogic(tabBarButton4);
			}
		});

		// Passes this controller, a DataSourceDelegate, to the list controller; the delegate's
		// updateDataCauseByDragging refetches the current tab.
		dragRefreshableListViewController = new DragRefreshableListViewController(
				homeActivity, R.layout.drag_refreshable_list_widget, this);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Keeps the list below the tab bar while it fills the rest of the content area.
		params.addRule(RelativeLayout.BELOW, R.id.tab_bottom_relative_layout);

		contentLayout = (RelativeLayout) mFindViewById(R.id.content_relative_layout);
		contentLayout.addView(dragRefreshableListViewController.view, params);

		networking = false;
		isLoadMore = false;
		// The adapter attaches itself to the drag controller's ListView in its constructor, so
		// creating it is enough to show the two rows.
		adapter = new ListViewAdaper(homeActivity,
				dragRefreshableListViewController.listView);

		pickTemplate = new CentTextTemplate(homeActivity,
				"picksTemplate.html");
		wbTemplate = new CentTextTemplate(homeActivity,
				"stockWbTemplate.html");
		blogTemplate = new CentTextTemplate(homeActivity,
				"showTitleList.html");
		newsTemplate = new CentTextTemplate(homeActivity,
				"showTitleList.html");
	}

	/**
	 * Restyles all four tabs to the unselected look, then highlights the tapped one and sends its
	 * request. Tapping the tab that is already selected simply refetches it.
	 */
	public void tabBarUILogic(Button button) {
		Log.v("tabBarUILogic-->", "tabBarUILogic");
		// A tapped tab sends its own request even while another tab's is pending.
		isContacting = false;
		tabBarButton1.setBackgroundResource(R.drawable.tab);
		tabBarButton2.setBackgroundResource(R.drawable.tab);
		tabBarButton3.setBackgroundResource(R.drawable.tab);
		tabBarButton4.setBackgroundResource(R.drawable.tab);

		tabBarButton1.setTextColor(Utils.getColor(R.color.white, homeActivity));
		tabBarButton2.setTextColor(Utils.getColor(R.color.white, homeActivity));
		tabBarButton3.setTextColor(Utils.getColor(R.color.white, homeActivity));
		tabBarButton4.setTextColor(Utils.getColor(R.color.white, homeActivity));

		// Matches by equals on the Button objects. Any other button leaves every tab unselected
		// and sends nothing.
		if (button.equals(tabBarButton1)) {
			tabBarButton1.setBackgroundResource(R.drawable.tab_selected);
			tabBarButton1.setTextColor(Utils.getColor(R.color.midnightblue,
					homeActivity));
			buttonBarClickedFlag = pickButtonFlag;
			picksButtonClicked();
		}

		if (button.equals(tabBarButton2)) {
			tabBarButton2.setBackgroundResource(R.drawable.tab_selected);
			tabBarButton2.setTextColor(Utils.getColor(R.color.midnightblue,
					homeActivity));
			buttonBarClickedFlag = wbButtonFlag;
			wbButtonClicked();
		}

		if (button.equals(tabBarButton3)) {
			tabBarButton3.setBackgroundResource(R.drawable.tab_selected);
			tabBarButton3.setTextColor(Utils.getColor(R.color.midnightblue,
					homeActivity));
			buttonBarClickedFlag = blogButtonFlag;
			blogButtonClicked();
		}

		if (button.equals(tabBarButton4)) {
			tabBarButton4.setBackgroundResource(R.drawable.tab_selected);
			tabBarButton4.setTextColor(Utils.getColor(R.color.midnightblue,
					homeActivity));
			buttonBarClickedFlag = newsButtonFlag;
			newsButtonClicked();
		}
	}

	/**
	 * Starts an automatic pull-to-refresh on the list each time this controller is shown.
	 */
	@Override
	public void viewDidPushIn() {
		autoDragToRefresh();
	}

	@Override
	public void moveBoxShow() {

	}

	@Override
	public void moveBoxHide() {

	}

	public void autoDragToRefresh() {
		dragRefreshableListViewController.autoDragToRefresh();
	}

	/**
	 * Refetches whichever tab is selected. A flag outside 1–4 sends nothing.
	 */
	@Override
	public void updateDataCauseByDragging() {
		Log.v("updateDataCauseByDragging-->",
				String.valueOf(buttonBarClickedFlag));
		switch (buttonBarClickedFlag) {
		case pickButtonFlag:
			picksButtonClicked();
			break;

		case wbButtonFlag:
			wbButtonClicked();
			break;

		case blogButtonFlag:
			blogButtonClicked();
			break;

		case newsButtonFlag:
			newsButtonClicked();
			break;

		default:
			break;
		}
	}

	/**
	 * Runs after comment editing finishes. The boolean is ignored and the current tab is always
	 * refetched.
	 */
	@Override
	public void finishMethod(boolean b) {
		updateDataCauseByDragging();
	}

	/*
	 * //////////////////////////////////////////////////////////////////////
	 * picksButton
	 */
	public void picksButtonClicked() {
		// Marks picks as selected and, if no request is pending, asks for the user's favorite
		// picks along with the stored login key. While another request is pending, only the
		// selection changes and no request is queued.
		Log.v("stockDetailView:", "picksButtonClicked clicked");
		buttonBarClickedFlag = pickButtonFlag;

		if (!isContacting) {
			isContacting = true;

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", "pick");
			String loginKey = UserInfo.getUserInfo(homeActivity)
					.getUser().get("loginKey");
			params.put("loginKey", loginKey);
			// On the first fetch with picksPage 1, this sends page 1 and per_page 8. After
			// loadMore has raised picksPage to 3, it sends page 1 and per_page 24, so one reply
			// holds everything shown so far and the parser can replace the list instead of
			// appending.
			if (changePage == false && picksPage == 1) {
				params.put("page", String.valueOf(picksPage));
				params.put("per_page", "8");
			} else {
				changePage = false;
				int num = picksPage * 8;
				params.put("page", "1");
				params.put("per_page", String.valueOf(num));
			}

			// The reply handler is named here by a string passed together with this, so the string
			// must stay equal to the handler method's name below.
			CentModel.model("/getFavorite",
					params, homeActivity, this, "picksDataReceived", false,
					3, null);
		}
	}

	public void picksDataReceived(JSONObject data,
			HashMap<String, Object> extraData) throws JSONException {
		// Clears the guard first so that a later tab tap or load-more can send. It also ends the
		// drag-refresh display even when the reply is null.
		isContacting = false;
		dragRefreshableListViewController.delegateDidFinishLoad();
		if (data != null) {
			int state = data.getInt("state");
			// Only state 100 stores the reply and schedules a re-render. State 200 shows a retry
			// toast and keeps the earlier data, and any other state is ignored.
			switch (state) {
			case 100: {
				pickData = data;
				needsUpdateWebView = true;
				// mappingLoadView dereferences loadViewTag, which exists only after getView has
				// built row 1. The label it shows follows the isLoadingMore field, which only the
				// parsers reset during the render that notifyDataSetChanged triggers.
				adapter.mappingLoadView(false);
				adapter.notifyDataSetChanged();
				break;
			}
			case 200:
				Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}

	/*
	 * //////////////////////////////////////////////////////////////////////
	 * wbButton
	 */
	public void wbButtonClicked() {
		// Same request shape as for picks, but with type "wb", the wbPage counter and
		// wbDataReceived as the handler.
		Log.v("MyCollectViewController:", "wbButtonClicked clicked");
		buttonBarClickedFlag = wbButtonFlag;

		if (!isContacting) {
			isContacting = true;

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", "wb");
			String loginKey = UserInfo.getUserInfo(homeActivity)
					.getUser().get("loginKey");
			params.put("loginKey", loginKey);
			if (changePage == false && wbPage == 1) {
				params.put("page", String.valueOf(wbPage));
				params.put("per_page", "8");
			} else {
				changePage = false;
				int num = wbPage * 8;
				params.put("page", "1");
				params.put("per_page", String.valueOf(num));
			}

			CentModel.model("/getFavorite",
					params, homeActivity, this, "wbDataReceived", false,
					3, null);
		}
	}

	public void wbDataReceived(JSONObject data, HashMap<String, Object> extraData)
			throws JSONException {
		isContacting = false;
		dragRefreshableListViewController.delegateDidFinishLoad();
		if (data != null) {
			int state = data.getInt("state");
			switch (state) {
			// The reply is kept in wbData. It is drawn only if wb is still the selected tab when
			// getView runs, because mappingWebView follows buttonBarClickedFlag and not which
			// reply arrived last.
			case 100: {
				wbData = data;
				needsUpdateWebView = true;
				adapter.mappingLoadView(false);
				adapter.notifyDataSetChanged();
				break;
			}
			case 200:
				Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}

	/*
	 * //////////////////////////////////////////////////////////////////////
	 * blogButton
	 */
	public void blogButtonClicked() {
		// Same request shape as for picks, but with type "blog", the blogPage counter and
		// blogDataReceived as the handler.
		Log.v("stockDetailView:", "infoButtonClicked clicked");
		buttonBarClickedFlag = blogButtonFlag;

		if (!isContacting) {
			isContacting = true;

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", "blog");
			String loginKey = UserInfo.getUserInfo(homeActivity)
					.getUser().get("loginKey");
			params.put("loginKey", loginKey);
			if (changePage == false && blogPage == 1) {
				params.put("page", String.valueOf(blogPage));
				params.put("per_page", "8");
			} else {
				changePage = false;
				int num = blogPage * 8;
				params.put("page", "1");
				params.put("per_page", String.valueOf(num));
			}

			CentModel.model("/getFavorite",
					params, homeActivity, this, "blogDataReceived", false,
					3, null);
		}
	}

	public void blogDataReceived(JSONObject data,
			HashMap<String, Object> extraData) throws JSONException {
		// Like the other handlers, this clears the shared guard and ends the drag display before
		// it even looks at the reply.
		isContacting = false;
		dragRefreshableListViewController.delegateDidFinishLoad();
		if (data != null) {
			int state = data.getInt("state");
			switch (state) {
			case 100: {
				blogData = data;
				needsUpdateWebView = true;
				adapter.mappingLoadView(false);
				adapter.notifyDataSetChanged();
				break;
			}
			case 200:
				Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}

	/*
	 * //////////////////////////////////////////////////////////////////////
	 * newsButton
	 */
	public void newsButtonClicked() {
		// Same request shape as for picks, but with type "news", the newsPage counter and
		// newsDataReceived as the handler.
		Log.v("stockDetailView:", "newsButtonClicked clicked");
		buttonBarClickedFlag = newsButtonFlag;

		if (!isContacting) {
			isContacting = true;

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", "news");
			String loginKey = UserInfo.getUserInfo(homeActivity)
					.getUser().get("loginKey");
			params.put("loginKey", loginKey);
			if (changePage == false && newsPage == 1) {
				params.put("page", String.valueOf(newsPage));
				params.put("per_page", "8");
			} else {
				changePage = false;
				int num = newsPage * 8;
				params.put("page", "1");
				params.put("per_page", String.valueOf(num));
			}

			CentModel.model("/getFavorite",
					params, homeActivity, this, "newsDataReceived", false,
					3, null);
		}
	}

	public void newsDataReceived(JSONObject data,
			HashMap<String, Object> extraData) throws JSONException {
		isContacting = false;
		dragRefreshableListViewController.delegateDidFinishLoad();
		if (data != null) {
			int state = data.getInt("state");
			switch (state) {
			case 100: {
				newsData = data;
				needsUpdateWebView = true;
				adapter.mappingLoadView(false);
				adapter.notifyDataSetChanged();
				break;
			}
			case 200:
				Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}

	/*
	 * //////////////////////////////////////////////////////////////////////
	 * mappingWebView
	 */

	public void mappingWebView(WebView webView) throws JSONException {
		// Clears needsUpdateWebView before rendering, so later getView calls caused by scrolling
		// or layout leave the WebView alone. It then renders the stored reply of the selected tab
		// into the given WebView. An unknown flag renders nothing but still clears the flag.
		needsUpdateWebView = false;
		switch (buttonBarClickedFlag) {
		case pickButtonFlag: {
			picksParser(pickData, webView);
			break;
		}
		case wbButtonFlag: {
			wbParser(wbData, webView);
			break;
		}
		case blogButtonFlag: {
			blogParser(blogData, webView);
			break;
		}
		case newsButtonFlag: {
			newsParser(newsData, webView);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 显示预测方法
	 */
	private void picksParser(JSONObject data, WebView webView)
			throws JSONException {
		// For null data, only isLoadingMore is reset. An empty picks array shows the placeholder
		// and returns early. Otherwise the holding list is replaced with the reply's items, and
		// each item becomes one "loop" section.
		if (data != null) {
			pickTemplate.clear();
			String htmlData = null;
			JSONArray picksArray = data.getJSONArray("picks");
			// The size check below always passes because the list was just cleared, so an empty
			// reply always shows the placeholder text with the favorite icon.
			if (picksArray.length() <= 0) {
				Toast.makeText(homeActivity, "没有更多预测", Toast.LENGTH_SHORT)
						.show();
				picksHoldingArray.clear();
				if (picksHoldingArray.size() <= 0) {
					webView.loadDataWithBaseURL(
							"",
							"<br/><div style=\"text-align: center ;color: #a1a3a6; line-height: 24px;\">"
									+ "暂无收藏的预测"
									+ "<br/>"
									+ "您可以通过点击预测详细页面右上角的"
									+ "<img valign=\"bottom\" width=\"20\" src=\"file:///android_asset/images/md/shoucangquxiao.png\" />"
									+ "按钮进行收藏。" + "<div>", "text/html",
							"utf-8", "");
				}
				// Reset before the early return so that the load cell and the next getView leave
				// load-more mode.
				isLoadingMore = false;
				return;
			} else {
				picksHoldingArray.clear();
			}

			for (int i = 0; i < picksArray.length(); i++) {
				JSONObject pick = picksArray.getJSONObject(i);
				picksHoldingArray.add(pick);
			}

			// Each begin is matched by an end: the two endRenderSection calls at the bottom close
			// "up" or "down" first and then "loop".
			for (JSONObject pick : picksHoldingArray) {
				pickTemplate.beginRenderSection("loop");

				if (pick instanceof JSONObject) {
					// buy_sell_kbn equal to 0 selects the "up" section and anything else "down".
					// Inside either one, a type_kbn of 2 or more picks the alternate icon file.
					if (pick.getInt("buy_sell_kbn") == 0) {
						pickTemplate.beginRenderSection("up");
						if (pick.getInt("type_kbn") >= 2) {
							pickTemplate.renderVariable(
									"icon",
									"file:///android_asset/images/md/"
											+ "icon_updeath.png");
						} else {
							pickTemplate
									.renderVariable(
											"icon",
											"file:///android_asset/images/md/"
													+ "iconup.png");
						}
					} else {
						pickTemplate.beginRenderSection("down");
						if (pick.getInt("type_kbn") >= 2) {
							pickTemplate
									.renderVariable(
											"icon",
											"file:///android_asset/images/md/"
													+ "icon_falldeath.png");
						} else {
							pickTemplate
									.renderVariable(
											"icon",
											"file:///android_asset/images/md/"
													+ "iconfall.png");
						}
					}

					// name, title and reason are HTML-escaped with TextUtils.htmlEncode before
					// insertion; the other fields are inserted as the reply gives them.
					String user = Utils.getValueForKey(pick, "user_name");
					String user_id = Utils.getValueForKey(pick, "user_id");
					String score = Utils.getValueForKey(pick, "user_point");
					String date = Utils.getValueForKey(pick, "time_format");
					String price = Utils.getValueForKey(pick, "target_price");
					String period = Utils.getValueForKey(pick, "period");
					String title = Utils.getValueForKey(pick, "picks_title");
					String detail = Utils.getValueForKey(pick, "picks_text");
					String reason = Utils.getValueForKey(pick, "reason");
					String image = Utils.getValueForKey(pick, "user_url");
					String pickID = Utils.getValueForKey(pick, "id");
					String wbId = Utils.getValueForKey(pick, "wb_id");

					// The reply holds a relative avatar path, which gets the site host prefixed to
					// form an absolute URL.
					pickTemplate
							.renderVariable("image", "http://m.stockapp.example"
									+ image);
					pickTemplate.renderVariable("name", TextUtils.htmlEncode(user));
					pickTemplate.renderVariable("user_id", user_id);
					pickTemplate.renderVariable("score", score);
					pickTemplate.renderVariable("time", date);
					pickTemplate.renderVariable("price", price);
					pickTemplate.renderVariable("period", period);
					pickTemplate.renderVariable("title", TextUtils.htmlEncode(title));
					pickTemplate.renderVariable("reason", "理由:"
							+ TextUtils.htmlEncode(reason) + "。     ");
					// detail is rendered only when it is non-empty and not the literal text
					// "null"; otherwise the row sets no detail variable.
					if (detail != null && !detail.equals("")
							&& !detail.equals("null")) {
						pickTemplate.renderVariable("detail", detail);
					}
					pickTemplate.renderVariable("id", pickID);
					pickTemplate.renderVariable("wbId", wbId);

					String comment_count = Utils.getValueForKey(pick,
							"comment_count");
					pickTemplate.renderVariable("comment_count", comment_count);

					pickTemplate.endRenderSection();
					pickTemplate.endRenderSection();
				}
			}
			// If the template yields nothing, a short placeholder line is shown instead of a blank
			// page.
			htmlData = pickTemplate.process().toString();
			if ((htmlData == null) || (htmlData.length() <= 0)) {
				htmlData = "<br/><div style=\"text-align: center; color: #a1a3a6\">暂无</div>";
			}

			webView.loadDataWithBaseURL("", htmlData, "text/html", "utf-8", "");
		}
		// Also reached for null data, so a load-more with no stored reply still leaves loading
		// mode.
		isLoadingMore = false;
	}

	/**
	 * 显示微博方法
	 */
	private void wbParser(JSONObject data, WebView webView)
			throws JSONException {
		// Renders microblog favorites. Besides the HTML, it records each item in wbDataDictionary
		// by id and keeps the application-wide forward text for each item in step with the reply.
		if (data != null) {
			wbTemplate.clear();
			String htmlData = null;
			JSONArray wbArray = data.getJSONArray("wb");
			if (wbArray.length() <= 0) {
				Toast.makeText(homeActivity, "没有更多微博", Toast.LENGTH_SHORT).show();
				wbHoldingArray.clear();
				if (wbHoldingArray.size() <= 0) {
					webView.loadDataWithBaseURL(
							"",
							"<br/><div style=\"text-align: center ;color: #a1a3a6; line-height: 24px;\">"
									+ "暂无收藏的微博"
									+ "<br/>"
									+ "您可以通过点击微股吧详细页面右上角的"
									+ "<img valign=\"bottom\" width=\"20\" src=\"file:///android_asset/images/md/shoucangquxiao.png\" />"
									+ "按钮进行收藏。" + "<div>", "text/html",
							"utf-8", "");
				}
				isLoadingMore = false;
				return;
			} else {
				wbHoldingArray.clear();
			}

			for (int i = 0; i < wbArray.length(); i++) {
				JSONObject wb = wbArray.getJSONObject(i);
				wbHoldingArray.add(wb);
			}

			for (JSONObject wb : wbHoldingArray) {
				if (wb instanceof JSONObject) {
					String key = String.valueOf(wb.getString("id"));
					wbDataDictionary.put(key, wb);
					wbTemplate.beginRenderSection("mainLoop");

					// Items without original_message use the "normal" section. Items that have it
					// are forwards and use "loop", which also renders the original author, text
					// and image.
					if (!wb.has("original_message")) {
						wbTemplate.beginRenderSection("normal");

						String user_image_url = Utils.getValueForKey(wb,
								"user_image_url");
						wbTemplate.renderVariable("user_image_url",
								"http://m.stockapp.example" + user_image_url);
						String user_name = Utils.getValueForKey(wb,
								"user_name");
						wbTemplate.renderVariable("user_name",
								TextUtils.htmlEncode(user_name));
						String user_id = Utils.getValueForKey(wb, "user_id");
						wbTemplate.renderVariable("user_id", user_id);
						String wbID = Utils.getValueForKey(wb, "id");
						wbTemplate.renderVariable("id", wbID);
						String user_point = Utils
								.getValueForKey(wb, "user_point");
						wbTemplate.renderVariable("user_point", user_point);
						String time = Utils.getValueForKey(wb, "time");
						wbTemplate.renderVariable("time", time);
						String message = Utils.getValueForKey(wb, "message")
								.replaceAll("images/md/wbLinkButton",
										"file:///android_asset/images/md/wblinkbutton");
						wbTemplate.renderVariable("message", message);

						String forward_count = Utils.getValueForKey(wb,
								"forward_count");
						wbTemplate.renderVariable("forward_count",
								forward_count);
						String comment_count = Utils.getValueForKey(wb,
								"comment_count");
						wbTemplate.renderVariable("comment_count",
								comment_count);

						String image_url = Utils.getValueForKey(wb, "image_url");
						// The image block is rendered only when image_url is non-empty, so rows
						// without a picture omit the whole section.
						if (!image_url.equals("")) {
							wbTemplate.beginRenderSection("image_url");
							wbTemplate.renderVariable("image_url",
									"http://m.stockapp.example" + image_url);
							wbTemplate.endRenderSection();
						}

						wbTemplate.endRenderSection();
					} else {
						wbTemplate.beginRenderSection("loop");

						String user_image_url = Utils.getValueForKey(wb,
								"user_image_url");
						wbTemplate.renderVariable("user_image_url",
								"http://m.stockapp.example" + user_image_url);
						String user_name = Utils.getValueForKey(wb,
								"user_name");
						wbTemplate.renderVariable("user_name",
								TextUtils.htmlEncode(user_name));
						String user_id = Utils.getValueForKey(wb, "user_id");
						wbTemplate.renderVariable("user_id", user_id);
						String wbID = Utils.getValueForKey(wb, "id");
						wbTemplate.renderVariable("id", wbID);
						String user_point = Utils
								.getValueForKey(wb, "user_point");
						wbTemplate.renderVariable("user_point", user_point);
						String time = Utils.getValueForKey(wb, "time");
						wbTemplate.renderVariable("time", time);
						String message = Utils.getValueForKey(wb, "message")
								.replaceAll("images/md/wbLinkButton",
										"file:///android_asset/images/md/wblinkbutton");
						wbTemplate.renderVariable("message", message);

						String original_user_name = Utils.getValueForKey(wb,
								"original_user_name");
						wbTemplate.renderVariable("original_user_name",
								TextUtils.htmlEncode(original_user_name));
						String original_user_id = Utils.getValueForKey(wb,
								"original_user_id");
						wbTemplate.renderVariable("original_user_id",
								original_user_id);
						String original_message = Utils.getValueForKey(wb,
								"original_message").replaceAll(
								"images/md/wbLinkButton",
								"file:///android_asset/images/md/wblinkbutton");
						wbTemplate.renderVariable("original_message",
								original_message);

						String forward_count = Utils.getValueForKey(wb,
								"forward_count");
						wbTemplate.renderVariable("forward_count",
								forward_count);
						String comment_count = Utils.getValueForKey(wb,
								"comment_count");
						wbTemplate.renderVariable("comment_count",
								comment_count);

						String original_image_url = Utils.getValueForKey(wb,
								"original_image_url");
						if (!original_image_url.equals("")) {
							wbTemplate
									.beginRenderSection("original_image_url");
							wbTemplate.renderVariable("original_image_url",
									"http://m.stockapp.example" + original_image_url);
							wbTemplate.endRenderSection();
						}

						// When a forward has an original author, this stores "//@name：text" under
						// the item's id, with anchor tags stripped but their text kept. For
						// example, the message <a href="x">$ABC</a> up is stored as "//@name：$ABC
						// up". Otherwise any text stored for that id is removed.
						Global app = (Global) homeActivity.getApplication();
						if (original_user_id != null
								&& !original_user_id.equals("")) {
							message = message.replaceAll("<a href=[^>]*>|</a>",
									"");
							app.setForwardMsg(wbID, "//@" + user_name + "：" + message);
						} else {
							app.removeForwardMsg(wbID);
						}

						wbTemplate.endRenderSection();
					}

					// Closes the "mainLoop" section opened for every item, after the inner
					// "normal" or "loop" section has been closed.
					wbTemplate.endRenderSection();
				}
			}

			htmlData = wbTemplate.process().toString();
			if ((htmlData == null) || (htmlData.length() <= 0)) {
				htmlData = "<br/><div style=\"text-align: center; color: #a1a3a6\">暂无</div>";
			}

			webView.loadDataWithBaseURL("", htmlData, "text/html", "utf-8", "");
		}
		isLoadingMore = false;
	}

	/**
	 * 显示投资日记方法
	 */
	private void blogParser(JSONObject data, WebView webView)
			throws JSONException {
		// Renders investment-diary favorites as a title list: one "line"/"tr" pair per item with a
		// link path, the escaped title and the time. Each item is also recorded in
		// blogDataDictionary.
		if (data != null) {
			blogTemplate.clear();
			String htmlData = null;
			JSONArray blogArray = data.getJSONArray("blogs");
			if (blogArray.length() <= 0) {
				Toast.makeText(homeActivity, "没有更多投资日记", Toast.LENGTH_SHORT)
						.show();
				blogHoldingArray.clear();
				if (blogHoldingArray.size() <= 0) {
					webView.loadDataWithBaseURL(
							"",
							"<br/><div style=\"text-align: center ;color: #a1a3a6; line-height: 24px;\">"
									+ "暂无收藏的投资日记"
									+ "<br/>"
									+ "您可以通过点击投资日记详细页面右上角的"
									+ "<img valign=\"bottom\" width=\"20\" src=\"file:///android_asset/images/md/shoucangquxiao.png\" />"
									+ "按钮进行收藏。" + "<div>", "text/html",
							"utf-8", "");
				}
				isLoadingMore = false;
				return;
			} else {
				blogHoldingArray.clear();
			}

			for (int i = 0; i < blogArray.length(); i++) {
				JSONObject blog = blogArray.getJSONObject(i);
				blogHoldingArray.add(blog);
			}

			for (JSONObject blog : blogHoldingArray) {
				if (blog instanceof JSONObject) {
					String key = String.valueOf(blog.getString("id"));
					blogDataDictionary.put(key, blog);

					blogTemplate.beginRenderSection("line");
					blogTemplate.beginRenderSection("tr");

					String showID = Utils.getValueForKey(blog, "id");
					// getString above already throws when id is absent, so this check only covers
					// an empty value, which leaves showID unset.
					if (!showID.equals("")) {
						blogTemplate.renderVariable("showID", "/blog/show/"
								+ showID);
					}
					String title = Utils.getValueForKey(blog, "title");
					blogTemplate.renderVariable("title", TextUtils.htmlEncode(title));
					String time_format = Utils.getValueForKey(blog,
							"time_format");
					blogTemplate.renderVariable("time_format", time_format);

					blogTemplate.endRenderSection();
					blogTemplate.endRenderSection();
				}
			}

			htmlData = blogTemplate.process().toString();
			if ((htmlData == null) || (htmlData.length() <= 0)) {
				htmlData = "<br/><div style=\"text-align: center; color: #a1a3a6\">暂无</div>";
			}

			webView.loadDataWithBaseURL("", htmlData, "text/html", "utf-8", "");
		}
		isLoadingMore = false;
	}

	/**
	 * 显示公告方法
	 */
	private void newsParser(JSONObject data, WebView webView)
			throws JSONException {
		// Renders announcement favorites. Each row links to its PDF and shows a download marker
		// when the file is not yet in local storage. Each row also adds an entry to
		// pdfUrlWithIdDictionary.
		if (data != null) {
			newsTemplate.clear();
			String htmlData = null;
			JSONArray newsArray = data.getJSONArray("news");
			if (newsArray.length() <= 0) {
				Toast.makeText(homeActivity, "没有更多公告", Toast.LENGTH_SHORT).show();
				newsHoldingArray.clear();
				if (newsHoldingArray.size() <= 0) {
					webView.loadDataWithBaseURL(
							"",
							"<br/><div style=\"text-align: center ;color: #a1a3a6; line-height: 24px;\">"
									+ "暂无收藏的公告"
									+ "<br/>"
									+ "您可以通过点击公告详细页面右上角的"
									+ "<img valign=\"bottom\" width=\"20\" src=\"file:///android_asset/images/md/shoucangquxiao.png\" />"
									+ "按钮进行收藏。" + "<div>", "text/html",
							"utf-8", "");
				}
				isLoadingMore = false;
				return;
			} else {
				newsHoldingArray.clear();
			}

			for (int i = 0; i < newsArray.length(); i++) {
				JSONObject news = newsArray.getJSONObject(i);
				newsHoldingArray.add(news);
			}

			for (JSONObject news : newsHoldingArray) {
				if (news instanceof JSONObject) {
					String key = String.valueOf(news.getString("id"));
					newsTemplate.beginRenderSection("line");
					newsTemplate.beginRenderSection("tr");

					String pdfPath = Utils.getValueForKey(news, "pdf");
					String title = Utils.getValueForKey(news, "title");
					// Turns backslashes into slashes, then uses the last path segment as the local
					// file name. For example, "docs\a.pdf" becomes "docs/a.pdf" and the name
					// "a.pdf", which is looked up in the app's pdf folder on external storage.
					pdfPath = pdfPath.replace("\\", "/");
					String[] url_arr = pdfPath.split("/");
					String pdfURL = url_arr[url_arr.length - 1];
					String sdcard = Environment.getExternalStorageDirectory()
							.toString();
					if (!Utils.hasFolder(sdcard + "/taltaza/pdf/" + pdfURL)) {
						newsTemplate.beginRenderSection("downLoadImage");
						newsTemplate.endRenderSection();
					}
					// showID uses the path as returned, or "/none" when it is empty, plus the
					// suffix "PDF". It is set before any host is added, so it differs from the
					// absolute URL built below.
					if (!pdfPath.equals("")) {
						newsTemplate.renderVariable("showID", pdfPath + "PDF");
					} else {
						pdfPath = "/none";
						newsTemplate.renderVariable("showID", pdfPath + "PDF");
					}
					newsTemplate.renderVariable("title", TextUtils.htmlEncode(title));

					// Paths not already on the PDF host get the site host prefixed. That absolute
					// URL keys pdfUrlWithIdDictionary and forms removeID with "#news", so two
					// items with the same URL share one entry and the later one wins.
					if (!pdfPath.contains("http://pdf.stockapp.example")) {
						pdfPath = "http://m.stockapp.example" + pdfPath;
					}
					HashMap<String, String> pdfInfo = new HashMap<String, String>();
					pdfInfo.put("title", title);
					pdfInfo.put("id", key);
					pdfUrlWithIdDictionary.put(pdfPath, pdfInfo);

					String time_format = Utils.getValueForKey(news, "news_date");
					newsTemplate.renderVariable("time_format", time_format);

					newsTemplate.renderVariable("removeID", pdfPath + "#news");
					newsTemplate.beginRenderSection("removeImage");
					newsTemplate.endRenderSection();

					newsTemplate.endRenderSection();
					newsTemplate.endRenderSection();
				}
			}

			htmlData = newsTemplate.process().toString();
			if ((htmlData == null) || (htmlData.length() <= 0)) {
				htmlData = "<br/><div style=\"text-align: center; color: #a1a3a6\">暂无</div>";
			}

			webView.loadDataWithBaseURL("", htmlData, "text/html", "utf-8", "");
		}
		isLoadingMore = false;
	}

	/**
	 * Hands every link tapped in the WebView to the activity and returns true, which tells the
	 * WebView not to navigate by itself.
	 */
	public boolean overrideUrlLoading(String url) {
		homeActivity.shouldOverrideUrlLoading(url);
		return true;
	}

	/*
	 * //////////////////////////////////////////////////////////////////////
	 * ListViewAdaper
	 */
	public class ListViewAdaper extends BaseAdapter {
		/**
		 * Adapter with exactly two rows: row 0 hosts the WebView with the rendered HTML and row 1
		 * the load-more cell. Its constructor installs the adapter and the click, touch and scroll
		 * listeners on the given ListView.
		 */
		private HomeActivity activity = null;
		private LayoutInflater inflater = null;
		private ListView listView = null;
		public LoadViewTag loadViewTag = null;

		public ListViewAdaper(HomeActivity activity, ListView listView) {
			this.activity = activity;
			inflater = LayoutInflater.from(this.activity);
			this.listView = listView;

			listView.setAdapter(this);

			/* 事件响应 */
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View cell,
						int row, long id) {
					// Only the load-more row carries a LoadViewTag, so taps on the HTML row do
					// nothing here.
					if (cell.getTag() instanceof LoadViewTag) {
						loadMore();
					}
				}
			});

			listView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false leaves the touch unconsumed, so the list still scrolls. The
					// WebView below uses the same pattern.
					Utils.thisViewOnTouch(homeActivity, event);
					return false;
				}
			});

			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					switch (scrollState) {
					case SCROLL_STATE_IDLE:
						// With only two rows, this fires whenever scrolling stops with the load
						// cell on screen and no request pending.
						if ((view.getLastVisiblePosition() == view.getCount() - 1)
								&& !isContacting) {
							loadMore();
						}
						break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
		}

		@Override
		public int getCount() {
			// Always two rows, whatever the data; all the content sits inside the single WebView.
			return 2;
		}

		@Override
		public int getViewTypeCount() {
			// With two view types, a recycled view only reaches getView for its own type, which
			// keeps the tag casts below valid.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position < 1 ? normalType : loadMoreCell;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds or reuses the row view and its tag, then fills it: row 0 may get a new
			// WebView, and row 1 refreshes its loading display. Any exception is logged and the
			// view is returned as it stands.
			int type = 0;
			type = getItemViewType(position);

			WebViewTag webViewTag = null;
			/*
			 * view==null,初始化convertView
			 */
			if (convertView == null) {
				switch (type) {
				case normalType: {
					try {
						webViewTag = new WebViewTag();
						// 导入布局并赋值给convertview
						convertView = inflater.inflate(R.layout.webview_cell,
								null);

						// The WebView itself is added to this container later, in the fill step,
						// and not at inflation.
						webViewTag.contentLayout = (RelativeLayout) convertView
								.findViewById(R.id.contentLayout);

						/*
						 * 把一个ViewHolder对象绑定一个View对象
						 */
						convertView.setTag(webViewTag);
					} catch (Exception e) {
						Log.v("wbcommentlist view getView method exception:",
								String.valueOf(e));
						return convertView;
					}
					break;
				}

				case loadMoreCell: {
					try {
						loadViewTag = new LoadViewTag();
						// 导入布局并赋值给convertview
						convertView = inflater.inflate(
								R.layout.list_view_load_cell, null);

						// loadViewTag always holds the newest load cell holder; mappingLoadView
						// reads it from outside getView.
						loadViewTag.downloadingInfoText = (TextView) convertView
								.findViewById(R.id.downloadingInfoText);
						loadViewTag.progressBar = (ProgressBar) convertView
								.findViewById(R.id.progressBar);

						/*
						 * 把一个ViewHolder对象绑定一个View对象
						 */
						convertView.setTag(loadViewTag);
					} catch (Exception e) {
						Log.v("wbcommentlist view getView method exception:",
								String.valueOf(e));
						return convertView;
					}
					break;
				}
				}
			} else {
				switch (type) {
				case normalType: {
					try {
						webViewTag = (WebViewTag) convertView.getTag();
					} catch (Exception e) {
						Log.v("wbcommentlist view getView method exception:",
								String.valueOf(e));
						return convertView;
					}
					break;
				}

				case loadMoreCell: {
					try {
						loadViewTag = (LoadViewTag) convertView.getTag();
					} catch (Exception e) {
						Log.v("wbcommentlist view getView method exception:",
								String.valueOf(e));
						return convertView;
					}
					break;
				}
				}
			}

			switch (type) {
			case normalType: {

				try {
					// A new WebView is built only when fresh data has arrived and no load-more is
					// running. During load-more the existing WebView is re-rendered, and otherwise
					// the row is left untouched.
					if (ifWebviewNeedsUpdate() && !ifWebviewIsLoadMore()) {
						WebView webView = new WebView(homeActivity);

						webView.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								Utils.thisViewOnTouch(homeActivity, event);
								return false;
							}
						});

						WebSettings webSettings = webView.getSettings();
						webSettings.setJavaScriptEnabled(true);

						// Link taps go to overrideUrlLoading, so the activity decides what each
						// link opens.
						webView.setWebViewClient(new WebViewClient() {
							@Override
							public boolean shouldOverrideUrlLoading(WebView view,
									String url) {
								return overrideUrlLoading(url);
							}
						});

						// Rendered before it is attached. mappingWebView also clears
						// needsUpdateWebView, so the next getView skips this branch.
						mappingWebView(webView);

						// The previous WebView is removed so that the cell only ever holds the
						// latest one.
						webViewTag.contentLayout.removeAllViews();
						webViewTag.webView = webView;

						webViewTag.contentLayout.addView(webView);
					} else if (ifWebviewIsLoadMore()) {
						// Re-renders into the WebView kept in the tag rather than creating another
						// one.
						mappingWebView(webViewTag.webView);
					}
				} catch (Exception e) {
					Log.v("wbcommentlist view getView method exception:",
							String.valueOf(e));
				}
				break;
			}

			case loadMoreCell: {

				try {
					// Refreshes the progress bar and label each time row 1 is bound.
					mappingLoadView(true);
				} catch (Exception e) {
					Log.v("wbcommentlist view getView method exception:",
							String.valueOf(e));
				}
				break;
			}
			}

			return convertView;
		}

		/**
		 * Holder for row 0: its container and the WebView currently inside it.
		 */
		public class WebViewTag {
			WebView webView = null;
			RelativeLayout contentLayout = null;
		}

		public boolean ifWebviewNeedsUpdate() {
			return needsUpdateWebView;
		}

		public boolean ifWebviewIsLoadMore() {
			return isLoadingMore;
		}

		/**
		 * Enters loading mode, raises the selected tab's page counter when the list holds a
		 * multiple of 8 items and the counter differs from size / 8 + 1, then resends. With 8
		 * picks and picksPage 1, 8 % 8 = 0 and 8 / 8 + 1 = 2 ≠ 1, so picksPage becomes 2 and 16
		 * rows are requested. With 12 picks, 12 % 8 = 4, so the page stays and the same request
		 * goes out again.
		 */
		public void loadMore() {
			isLoadingMore = true;
			mappingLoadView(isLoadingMore);
			switch (buttonBarClickedFlag) {
			case pickButtonFlag:
				// For an empty list, 0 % 8 = 0 but 0 / 8 + 1 = 1 equals the starting page, so
				// nothing advances.
				int picknum = picksHoldingArray.size() % 8;
				int pickNum2 = picksHoldingArray.size() / 8 + 1;
				if (picknum == 0 && pickNum2 != picksPage) {
					changePage = true;
					picksPage++;
				}
				picksButtonClicked();
				break;

			case wbButtonFlag:
				int wbnum = wbHoldingArray.size() % 8;
				int wbNum2 = wbHoldingArray.size() / 8 + 1;
				if (wbnum == 0 && wbNum2 != wbPage) {
					changePage = true;
					wbPage++;
				}
				wbButtonClicked();
				break;

			case blogButtonFlag:
				int blognum = blogHoldingArray.size() % 8;
				int blogNum2 = blogHoldingArray.size() / 8 + 1;
				if (blognum == 0 && blogNum2 != blogPage) {
					changePage = true;
					blogPage++;
				}
				blogButtonClicked();
				break;

			case newsButtonFlag:
				int newsnum = newsHoldingArray.size() % 8;
				int newsNum2 = newsHoldingArray.size() / 8 + 1;
				if (newsnum == 0 && newsNum2 != newsPage) {
					changePage = true;
					newsPage++;
				}
				newsButtonClicked();
				break;

			default:
				break;
			}
		}

		/*
		 * //////////////////////////////////////////////////////////////////////
		 * loadView
		 */
		private void mappingLoadView(boolean isLoadingMore) {
			// Shows the progress bar and loading label while the isLoadingMore field is set, and
			// otherwise hides the bar and shows the "more" label. It reads the field through
			// ifWebviewIsLoadMore and not its own parameter.
			if (ifWebviewIsLoadMore()) {
				loadViewTag.progressBar.setVisibility(ProgressBar.VISIBLE);
				loadViewTag.downloadingInfoText.setText("正在加载...");
			} else {
				loadViewTag.progressBar.setVisibility(ProgressBar.GONE);
				loadViewTag.downloadingInfoText.setText("显示更多");
			}
		}

		/**
		 * Holder for row 1; the adapter keeps the latest one in loadViewTag for mappingLoadView.
		 */
		public class LoadViewTag {
			public TextView downloadingInfoText = null;
			public ProgressBar progressBar = null;
		}
	}
}
