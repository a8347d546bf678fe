/*
 * Shows the signed-in user's private messages as one HTML page inside a drag-refreshable list,
 * under a title bar whose home button runs the activity's sliding-bar animation. buttonClicked
 * sends a request to the message endpoint, letterReceived stores a successful response and marks
 * the web view stale, and the adapter's getView then calls mappingWebView, which fills
 * letterHoldingArray and renders each message through an HTML template. The list always has two
 * rows: the web view cell and a load-more cell. Tapping the load cell or scrolling to it may raise
 * the page count, and the next request asks for page 1 with every page so far. The flags
 * isContacting, isLoadingMore and needsUpdateWebView are shared by the controller and its adapter;
 * they keep requests from overlapping and decide when the web view is rebuilt.
 */
package com.taltaza.myHome;

import android.annotation.SuppressLint;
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

import com.taltaza.HomeActivity;
import com.taltaza.LoginModalViewActivity;
import com.taltaza.R;
import com.taltaza.UserInfo;
import com.ixrarix.peanut.CentModel;
import com.ixrarix.peanut.CentTextTemplate;
import com.ixrarix.peanut.CentUtils;
import com.ixrarix.peanut.DragRefreshableListViewController;
import com.ixrarix.peanut.DragRefreshableListWidget;
import com.ixrarix.peanut.Person;
import com.ixrarix.peanut.ViewController;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 
 * @category 我的首页->翻页->私信(LetterViewController)
 * 
 */

public class LetterViewController extends ViewController implements DragRefreshableListWidget.DataSourceDelegate {

	public LetterViewController(HomeActivity activity, int sourceID) {
		super(activity, sourceID);
		this.homeActivity = activity;

		TextView title = (TextView) mFindViewById(R.id.view_title);
		title.setText("私信");

		Button homeBtn = (Button) mFindViewById(R.id.home_button);
		Button backBtn = (Button) mFindViewById(R.id.back_button);

		homeBtn.setVisibility(View.VISIBLE);
		homeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				homeActivity.slidingBarAnimation(0.0f);
			}
		});
		backBtn.setVisibility(View.INVISIBLE);

		// The list is placed below the bottom tab and fills the content layout; this controller is
		// passed as its data source delegate.
		dragRefreshableListViewController = new DragRefreshableListViewController(homeActivity, R.layout.drag_refreshable_list_widget, this);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		param.addRule(RelativeLayout.BELOW, R.id.tab_bottom_relative_layout);
		contentLayout = (RelativeLayout) mFindViewById(R.id.content_relative_layout);
		contentLayout.addView(dragRefreshableListViewController.view, param);

		this.networking = false;
		this.isLoadMore = false;
		this.template = new CentTextTemplate(homeActivity, "letterTemplate.html");
		// The adapter comes last because its constructor attaches itself to this list's ListView.
		this.adapter = new ListViewAdaper(this.homeActivity, this.dragRefreshableListViewController.listView);
	}

	/**
	 * Adapter view types: row 0 is the web view cell and row 1 is the load cell, matching
	 * getViewTypeCount's 2.
	 */
	private final static int normalType = 0;
	private final static int loadMoreCell = 1;

	private HomeActivity homeActivity = null;
	public DragRefreshableListViewController dragRefreshableListViewController = null;
	public RelativeLayout contentLayout = null;
	private CentTextTemplate template = null;
	protected ListViewAdaper adapter = null;
	/**
	 * Set by a successful response and cleared by mappingWebView; getView builds a new WebView
	 * only while it is true.
	 */
	public boolean needsUpdateWebView = false;

	/**
	 * True from a load-more tap or scroll until the response is rendered or fails; it switches the
	 * load cell to its busy look and makes getView re-render the existing web view instead of
	 * replacing it.
	 */
	private boolean isLoadingMore = false;

	private JSONObject letterData = null;
	/**
	 * Messages from the latest non-empty response, replaced as a whole each time because every
	 * request refetches all pages so far.
	 */
	public ArrayList<JSONObject> letterHoldingArray = new ArrayList<JSONObject>();

	/**
	 * Number of pages asked for; it starts at 1 and only grows in loadMore.
	 */
	private int wbPage = 1;

	/**
	 * One-shot flag set by loadMore and consumed by the next request.
	 */
	private boolean changePage = false;

	/**
	 * Set before a request is sent and cleared in letterReceived, so a call made while a request
	 * is pending is dropped; the scroll trigger also checks it.
	 */
	private boolean isContacting = false;

	@Override
	public void moveBoxShow() {

	}

	@Override
	public void moveBoxHide() {

	}

	/**
	 * Opens the login modal when nobody is logged in, otherwise sends one message request.
	 * Example: with per_page 20 and wbPage 3 the request is page 1 with per_page 60, so the
	 * response holds all three pages and wbParser can replace the whole list.
	 */
	@SuppressWarnings({ "unchecked" })
	public void buttonClicked() {
		Log.v("buttonClicked:", "buttonClicked clicked");
		if (!UserInfo.getUserInfo(homeActivity).isLogin()) {
			homeActivity.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
		} else {
			this.initData = true;
			if (!isContacting) {
				isContacting = true;
				HashMap<String, String> paramDict = new HashMap<String, String>();
				paramDict.put("loginKey", UserInfo.getUserInfo(homeActivity).getUser().get("loginKey"));
				// Beyond the first page the list is refetched from page 1 with a larger page size,
				// rather than only the next page being fetched.
				if (changePage || wbPage != 1) {
					this.changePage = false;
					int num = wbPage * this.per_page;
					paramDict.put("page", "1");
					paramDict.put("per_page", String.valueOf(num));

				} else {
					paramDict.put("page", String.valueOf(wbPage));
					paramDict.put("per_page", String.valueOf(per_page));
				}

				// The string names the callback on this controller that receives the response;
				// letterReceived matches it.
				CentModel.model("/privateMessage", paramDict, homeActivity, this, "letterReceived", false, 3, null);
			}
		}
	}

	/**
	 * Clears the request guard and ends the list's refresh state first, so even a null response
	 * allows the next request. State 100 stores the data for the next getView, 200 shows a retry
	 * toast, 300 opens the login modal, and other states are ignored. A response without a state
	 * field throws JSONException after the guard is already cleared.
	 */
	public void letterReceived(JSONObject responseData, HashMap<String, Object> extraData) throws JSONException {

		isContacting = false;
		dragRefreshableListViewController.delegateDidFinishLoad();
		// A failed load-more leaves the load cell ready for another tap.
		if (isLoadingMore && (responseData == null || responseData.getInt("state") != 100)) {
			isLoadingMore = false;
			adapter.mappingLoadView(false);
		}
		if (responseData != null) {
			int state = responseData.getInt("state");
			switch (state) {
			case 100:
				needsUpdateWebView = true;
				this.letterData = responseData;
				adapter.mappingLoadView(false);
				// This makes the list call getView again, which sees needsUpdateWebView and
				// renders letterData.
				adapter.notifyDataSetChanged();

				break;
			case 200:
				Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
				break;
			case 300:
				homeActivity.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
				break;
			}
		}
	}

	/**
	 * Adapter for the fixed two-row list; it reads and writes the outer controller's flags and
	 * data directly.
	 */
	public class ListViewAdaper extends BaseAdapter {

		private HomeActivity activity = null;
		private LayoutInflater inflater = null;
		private ListView ListView = null;

		public class WebViewTag {
			WebView webView = null;
			RelativeLayout contentLayout = null;
		}

		public class LoadViewTag {
			public TextView downloadingInfoText = null;
			public ProgressBar progressBar = null;
		}

		/**
		 * Views of the most recently built or recycled load cell; mappingLoadView updates this
		 * cell, so getView must have created it first.
		 */
		public LoadViewTag loadViewTag = null;

		public ListViewAdaper(HomeActivity activity, ListView listView) {
			this.activity = activity;
			inflater = LayoutInflater.from(this.activity);
			ListView = listView;
			ListView.setAdapter(this);
			ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Only taps on the load cell react; the web view row ignores item clicks.
					if (view.getTag() instanceof LoadViewTag) {
						loadMore();
					}
				}
			});

			ListView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					CentUtils.Utils.thisViewOnTouch(homeActivity, event);
					// Returning false lets the list keep handling the touch as a normal scroll.
					return false;
				}
			});
			
			ListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// Coming to rest with the last row, the load cell, in view and no request
						// pending starts load-more on its own.
						if (view.getLastVisiblePosition() == (view.getCount() - 1) && !isContacting) {
							loadMore();
						}
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						break;
					}
				}

				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
		}

		/**
		 * Two rows even before any data arrives: the web view cell and the load cell.
		 */
		public int getCount() {
			return 2;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			int type = normalType;
			int loadInt = 1;
			// loadMoreCell is 1, so loadInt is 1 on both branches: position 0 is always normalType
			// and position 1 loadMoreCell.
			if (ifWebviewIsLoadMore() || letterHoldingArray.size() != 0) {
				loadInt = loadMoreCell;
			}
			if (position < loadInt) {
				type = normalType;
			} else {
				type = loadMoreCell;
			}
			return type;
		}

		@SuppressLint("SetJavaScriptEnabled")
		public View getView(int position, View convertView, ViewGroup parentView) {
			int type = getItemViewType(position);
			WebViewTag webViewTag = null;

			// A fresh row gets its tag object attached, and a recycled row reuses it; the list
			// hands back only views of the same type, so the casts below match. On any exception
			// the view is logged and returned as it is.
			if (convertView == null) {
				switch (type) {
				case normalType:
					try {
						webViewTag = new WebViewTag();
						convertView = inflater.inflate(R.layout.webview_cell, null);
						webViewTag.contentLayout = (RelativeLayout) convertView.findViewById(R.id.contentLayout);
						convertView.setTag(webViewTag);
					} catch (Exception e) {
						Log.v("letterViewController getView method exception:", String.valueOf(e));
						return convertView;
					}
					break;
				case loadMoreCell:
					try {
						loadViewTag = new LoadViewTag();
						convertView = inflater.inflate(R.layout.list_view_load_cell, null);
						loadViewTag.downloadingInfoText = (TextView) convertView.findViewById(R.id.downloadingInfoText);
						loadViewTag.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
						convertView.setTag(loadViewTag);
					} catch (Exception e) {
						Log.v("letterViewController getView method exception:", String.valueOf(e));
						return convertView;
					}
					break;
				}
			} else {
				switch (type) {
				case normalType:
					try {
						webViewTag = (WebViewTag) convertView.getTag();
					} catch (Exception e) {
						Log.v("letterViewController getView method exception:", String.valueOf(e));
						return convertView;
					}
					break;
				case loadMoreCell:
					try {
						loadViewTag = (LoadViewTag) convertView.getTag();
					} catch (Exception e) {
						Log.v("letterViewController getView method exception:", String.valueOf(e));
						return convertView;
					}
					break;
				}
			}

			switch (type) {
			case normalType:
				try {
					// A new WebView is built only for fresh data. During load-more the existing
					// web view, once there is one, is re-rendered in place.
					if (this.ifWebviewNeedsUpdate() && (!this.ifWebviewIsLoadMore() || webViewTag.webView == null)) {
						// JavaScript is enabled, and each link the page tries to open is passed to
						// the activity through overrideUrlLoading; returning true keeps the
						// WebView from navigating itself.
						WebView webView = new WebView(homeActivity);
						webView.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View view, MotionEvent event) {
								CentUtils.Utils.thisViewOnTouch(homeActivity, event);
								return false;
							}
						});
						WebSettings ws = webView.getSettings();
						ws.setJavaScriptEnabled(true);
						webView.setWebViewClient(new WebViewClient() {
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								overrideUrlLoading(url);
								return true;
							}
						});

						// The WebView is rendered before it is attached, and removeAllViews drops
						// the previous one so the cell holds a single WebView.
						mappingWebView(webView);
						webViewTag.contentLayout.removeAllViews();
						webViewTag.webView = webView;
						webViewTag.contentLayout.addView(webView);
					} else if (this.ifWebviewIsLoadMore()) {
						// During load-more with a WebView already in the cell, that same view is
						// filled again from letterData.
						mappingWebView(webViewTag.webView);
					}
				} catch (Exception e) {
					Log.v("letterViewController getView method exception:", String.valueOf(e));
				}
				break;
			case loadMoreCell:
				try {
					// The load cell shows its busy or idle text according to the isLoadingMore
					// field.
					mappingLoadView(true);
				} catch (Exception e) {
					Log.v("letterViewController getView method exception:", String.valueOf(e));
				}
				break;
			}
			return convertView;
		}

		public boolean ifWebviewNeedsUpdate() {
			return needsUpdateWebView;
		}

		public boolean ifWebviewIsLoadMore() {
			return isLoadingMore;
		}

		/**
		 * Marks load-more as busy, may count one more page, then sends the request. Example with
		 * per_page 20: 40 messages held and wbPage 2 gives remainder 0 and 40/20+1 = 3, not 2, so
		 * wbPage becomes 3 and 60 are requested; with 35 held the remainder is 15 and the same
		 * range is fetched again; if a request for 60 returned only 40, wbPage is already 3 and
		 * stays.
		 */
		public void loadMore() {
			Log.v("loadMore-->", "loadMore");
			isLoadingMore = true;
			this.mappingLoadView(true);
			int wbnum = letterHoldingArray.size() % per_page;
			int wbNum2 = letterHoldingArray.size() / per_page + 1;
			if (wbnum == 0 && wbNum2 != wbPage) {
				changePage = true;
				wbPage++;
			}
			buttonClicked();
		}

		/**
		 * Shows the spinner and the loading text while ifWebviewIsLoadMore is true; otherwise it
		 * hides the spinner and shows the show-more text.
		 */
		private void mappingLoadView(boolean isLoadingMore) {
			if (ifWebviewIsLoadMore()) {
				this.loadViewTag.progressBar.setVisibility(ProgressBar.VISIBLE);
				this.loadViewTag.downloadingInfoText.setText("正在加载...");
			} else {
				this.loadViewTag.progressBar.setVisibility(ProgressBar.GONE);
				this.loadViewTag.downloadingInfoText.setText("显示更多");
			}

		}
	}

	/**
	 * needsUpdateWebView is cleared before rendering so a later getView does not build another
	 * WebView for the same response.
	 */
	public void mappingWebView(WebView webView) throws JSONException {
		Log.v("letter->mappingWebView", "mappingWebView");
		this.needsUpdateWebView = false;
		wbParser(this.letterData, webView);
	}

	/**
	 * When data is null or has no privateMessages, nothing is rendered and only load-more is
	 * ended. A non-empty array replaces letterHoldingArray and is rendered. An empty one clears
	 * the list, shows a no-more-messages toast and a no-messages page, and returns.
	 */
	private void wbParser(JSONObject data, WebView webView) throws JSONException {
		if (data != null && data.has("privateMessages")) {
			template.clear();
			JSONArray letterArray = data.getJSONArray("privateMessages");
			Log.v("privateMessage-->letterArray",String.valueOf(letterArray));
			if (letterArray.length() > 0) {
				letterHoldingArray.clear();
				for (int i = 0; i < letterArray.length(); i++) {
					JSONObject wbObject = letterArray.getJSONObject(i);
					letterHoldingArray.add(wbObject);
				}
			}else{
				Toast.makeText(homeActivity, "没有更多私信", Toast.LENGTH_SHORT)
				.show();
				letterHoldingArray.clear();
				if(letterHoldingArray.size() <= 0){
					webView.loadDataWithBaseURL("","<br/><div style=\"text-align: center ;color: #a1a3a6; line-height: 24px;\">暂无私信<div>","text/html", "utf-8","");
				}
				isLoadingMore = false ;
				return;
			}

			// Each message becomes one mainLoop section; absent fields are not rendered, and each
			// value goes through htmlText before insertion.
			for (JSONObject wb : letterHoldingArray) {
				if (wb instanceof JSONObject) {
					template.beginRenderSection("mainLoop");
					if (wb.has("user_name")) {
						String user_name = CentUtils.Utils.getValueForKey(wb, "user_name");
						template.renderVariable("user_name", htmlText(user_name));
					}
					if (wb.has("user_id")) {
						String user_id = CentUtils.Utils.getValueForKey(wb, "user_id");
						template.renderVariable("user_id", htmlText(user_id));
					}
					if (wb.has("user_image_url")) {
						String user_image_url = CentUtils.Utils.getValueForKey(wb, "user_image_url");
						// The response's image value is appended to a fixed host prefix.
						user_image_url = "http://m.photo-site.example" + user_image_url;
						template.renderVariable("user_image_url", htmlText(user_image_url));
					}
					if (wb.has("time")) {
						String time = CentUtils.Utils.getValueForKey(wb, "time");
						template.renderVariable("time", htmlText(time));
					}
					if (wb.has("body")) {
						String body = CentUtils.Utils.getValueForKey(wb, "body");
						// The body passes through indexSubString with 20 before escaping, and the
						// result is what the page shows.
						body = CentUtils.Utils.indexSubString(20, body);
						template.renderVariable("body", htmlText(body));
					}
					template.endRenderSection();
				}
			}
			String htmlData = template.process().toString();
			// An empty render falls back to a short placeholder page.
			if(htmlData == null || htmlData.length() <= 0){
				htmlData = "<br/><div style=\"text-align: center; color: #a1a3a6\">暂无</div>";
			}
			webView.loadDataWithBaseURL("", htmlData, "text/html","utf-8", "");
		}
		this.isLoadingMore = false;
	}


	/**
	 * Escapes HTML special characters so that characters such as < and & in message text show as
	 * text rather than as markup; null passes through unchanged.
	 */
	private static String htmlText(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * Passes every link the WebView would open to the activity and always reports it as handled.
	 */
	public boolean overrideUrlLoading(String url) {
		homeActivity.shouldOverrideUrlLoading(url);
		return true;
	}

	public boolean networking = false;
	public boolean isLoadMore = false;
	public Person myself = null;
	/**
	 * Page size for requests; loadMore also uses it to decide when to count another page.
	 */
	public int per_page = 20;
	/**
	 * Set by buttonClicked once a logged-in request is attempted.
	 */
	public boolean initData = false;

	/**
	 * Refresh entry point, also called by the bottom bar each time this tab is chosen; it repeats
	 * the request with the current page count.
	 */
	public void updateDataCauseByDragging() {
		buttonClicked();
	}

}
