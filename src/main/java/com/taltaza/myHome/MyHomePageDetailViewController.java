/*
 * Shows one user's followers, followings, posts, predictions or notices as a single HTML page
 * inside a list. resetInitDate picks the endpoint, template and page size for the chosen type.
 * wbButtonClicked then fetches, listenersReceived stores the reply and asks the adapter to redraw,
 * and the adapter's first row renders the stored JSON through the template into a WebView. The
 * second row is a load-more cell; paging always re-requests page 1 with a larger page size, so
 * each reply replaces the whole rendered list. The flags isContacting, isLoadingMore and
 * needsUpdateWebView are shared between the network callbacks and getView, keeping one request in
 * flight and one render per reply.
 */
package com.taltaza.myHome;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import com.taltaza.Global;
import com.taltaza.HomeActivity;
import com.taltaza.LoginModalViewActivity;
import com.taltaza.R;
import com.taltaza.UserInfo;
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

/**
 * Acts as the data source for the drag-to-refresh list and as the finish callback for comment
 * editing; both paths end in a reload of the first page.
 */
public class MyHomePageDetailViewController extends ViewController implements DragRefreshableListWidget.DataSourceDelegate,EditCommentActivity.EditCommentFinish{
	/**
	 * View type ids returned by getItemViewType: row 0 holds the WebView, row 1 the load-more
	 * cell. They must stay below getViewTypeCount(), which is 2.
	 */
	private final static int normalType = 0;
	private final static int loadMoreCell = 1;
	
	protected ListViewAdaper adapter = null;
	public DragRefreshableListViewController dragRefreshableListViewController = null;
	
	public boolean needsUpdateWebView = false;//标示Webview是否要更新数据
	
	public MyHomePageDetailViewController self = this;
	
	/**
	 * True from the moment a list request is sent until listenersReceived runs; wbButtonClicked
	 * drops calls while it is set, and the scroll listener checks it before loading more.
	 */
	private boolean isContacting = false;
	/**
	 * Set by loadMore and cleared after the next render or failed reply; while set, getView
	 * re-renders into the existing WebView instead of creating a new one, and the load cell shows
	 * its spinner.
	 */
	private boolean isLoadingMore = false;
	
	/**
	 * Items of the last non-empty reply, in server order. loadMore uses its size to decide whether
	 * the last request filled every page.
	 */
	public ArrayList<JSONObject> wbHoldingArray = new ArrayList<JSONObject>();
	
	/**
	 * Items per page; setTittleName lowers it to 8 for notices, and nothing in this class sets it
	 * back.
	 */
	public int per_page = 20;
	
	/**
	 * Number of pages the list should currently hold, starting at 1. Any value above 1 is sent as
	 * page 1 with per_page multiplied by it.
	 */
	private int wbPage = 1;
	/**
	 * Set by loadMore when it advances wbPage; it forces the cumulative request form and is
	 * cleared as soon as that request is built.
	 */
	private boolean changePage = false;
	
	/**
	 * Becomes true on every call to wbButtonClicked, even when that call is dropped because a
	 * request is already in flight.
	 */
	public boolean initData = false;
	
	public String urlType = "/listeners";
	
	/**
	 * Last reply whose state was 100; wbParser reads it on each render, so a later failed reply
	 * leaves the old list on screen.
	 */
	private JSONObject wbData = null;
	
	/**
	 * Speak items keyed by their id string; entries are added or overwritten on each render and
	 * not removed here.
	 */
	public HashMap<String, JSONObject> wbDataDictionary = new HashMap<String, JSONObject>();
	private CentTextTemplate wbTemplate = null;
	
	public RelativeLayout contentLayout = null;
	
	public HomeActivity homeActivity = null;
	public String userId = "";
	
	/**
	 * Needs the layout's back button, title and content views to exist. The list widget is placed
	 * below the tab bar and fills the rest of the content layout, and the adapter attaches itself
	 * to that widget's ListView.
	 */
	public MyHomePageDetailViewController(HomeActivity activity,int sourceId) {
		super(activity, sourceId);
		homeActivity = activity;
		
		Button backButton = (Button)this.mFindViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back leaves this screen through the inherited navigation controller.
				navigationController.popViewController(null);
			}
		});
		
		dragRefreshableListViewController = new DragRefreshableListViewController(homeActivity, R.layout.drag_refreshable_list_widget,this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.tab_bottom_relative_layout);
		
		contentLayout = (RelativeLayout)this.mFindViewById(R.id.content_relative_layout);
		contentLayout.addView(dragRefreshableListViewController.view, params);
		
		// The adapter registers itself and its click and scroll listeners on the list, so no
		// further wiring is needed after this line.
		adapter = new ListViewAdaper(activity, dragRefreshableListViewController.listView);
	}
	
	
	public String type = "";
	/**
	 * Must run before the first load: it sets type, which picks the response key and renderer, and
	 * userId. A null id means the signed-in user's own page, read from UserInfo.
	 */
	public void resetInitDate(String type2,String id){
		type = type2;
		if(id == null){
			userId = UserInfo.getUserInfo(homeActivity).getUser().get("userId");
		}else{
			userId = id;
		}
		setTittleName(type2);
	}
	
	/**
	 * Maps type to title, endpoint and template. fans and listeners share one template but hit
	 * different endpoints; speak and predict share /personDetail and are told apart by the type
	 * parameter added in wbButtonClicked. Any other value keeps the default title and leaves
	 * urlType and wbTemplate as they were.
	 */
	private void setTittleName(String type){
		String name = "关注";
		if(type.equals("fans")){
			name = "粉丝";
			urlType = "/fans";
			wbTemplate = new CentTextTemplate(homeActivity, "listenersTemplate.html");
		}else if(type.equals("listeners")){
			urlType = "/listeners";
			wbTemplate = new CentTextTemplate(homeActivity, "listenersTemplate.html");
		}else if(type.equals("speak")){
			name = "发言";
			urlType = "/personDetail";
			wbTemplate = new CentTextTemplate(homeActivity, "stockWbTemplate.html");
		}else if(type.equals("predict")){
			name = "预测";
			urlType = "/personDetail";
			wbTemplate = new CentTextTemplate(homeActivity, "picksTemplate.html");
		}else if(type.equals("notice")){
			name = "通知";
			urlType = "/my_notice";
			wbTemplate = new CentTextTemplate(homeActivity, "notificationTemplate.html");
			per_page = 8;
		}
		
		TextView tittle = (TextView)this.mFindViewById(R.id.view_title);
		tittle.setText(name);
	}
	
	
	/********************DataSourceDelegate***********************/
	
	@Override
	public void updateDataCauseByDragging() {
		Log.v("updateDataCauseByDragging--->type+urlType", type+"+"+urlType);
		// A pull-to-refresh collapses the list back to one page, so the request below uses the
		// plain page/per_page form.
		wbPage = 1;
		wbButtonClicked();
	}
	
	@Override
	public void moveBoxShow() {
	}
	
	@Override
	public void moveBoxHide() {
	}
	
	/******************** Network ********************/
	public void wbButtonClicked(){
		Log.v("myhome_Controller:", "wbButtonClicked clicked");
		initData = true;
		// Nothing is sent while isContacting is set, so a refresh that arrives during a load-more
		// is dropped rather than queued.
		if(!isContacting){
			isContacting = true;
			
			HashMap<String,String> params = new HashMap<String, String>();
			
			params.put("userId", userId);
			String loginKey = UserInfo.getUserInfo(homeActivity).getUser().get("loginKey");
			params.put("loginKey", loginKey);
			
			// Example with per_page 20: after two load-mores wbPage is 3, so the request is page 1
			// with per_page 60 and the reply holds all 60 items, which the renderers use to
			// replace the list.
			if(changePage == true || wbPage != 1){
				// reload every page loaded so far in a single request
				changePage = false;
				int num = wbPage*per_page;
				params.put("page","1");
				params.put("per_page",String.valueOf( num));
			}else{
				params.put("page",String.valueOf(wbPage));
				params.put("per_page",String.valueOf(per_page));
			}
			
			// speak and predict share the /personDetail endpoint, so type selects posts (wb) or
			// picks; these two requests are sent without the login key.
			if(type.equals("speak")){
				params.put("type", "wb");
				params.remove("loginKey");
			}else if(type.equals("predict")){
				params.put("type", "pick");
				params.remove("loginKey");
			}
			
			// The method name is passed as a string and matches listenersReceived below; that
			// handler treats a null reply as a failure, and isContacting stays set until it runs.
			CentModel.model(urlType, params, homeActivity, this, "listenersReceived", false, 3, null);
		}
	}

	/**
	 * Called from the WebView client for every link tap; it always returns true, so the WebView
	 * never navigates away from the rendered page by itself. Follow links go through the requests
	 * below; every other link is handed to HomeActivity.
	 */
	public boolean overrideUrlLoading(String url){
		Log.v("overrideUrlLoading-->url", url);
		// only the list's own links (relative, to the API server) take the login key
		if(url.startsWith("/removeFollow")){
			removeFollow(url);
		}else if(url.startsWith("/addFollow")){
			addFollow(url);
		}else{
			homeActivity.shouldOverrideUrlLoading(url);
		}
		return true;
	}
	
	
	/**
	 * Without a login the login screen opens instead of sending. The key is appended with an
	 * ampersand, so the link from the page must already carry a query string.
	 */
	private void addFollow(String url){
		if(!UserInfo.getUserInfo(homeActivity).isLogin()){
			homeActivity.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
		}else{
			String loginKey = UserInfo.getUserInfo(homeActivity).getUser().get("loginKey");
			CentModel.model(url+"&loginKey="+loginKey, null, homeActivity, this, "addFollowReceived", false, 1, null);
		}
	}
	
	/**
	 * State 100 reloads from page 1 so the row's follow button reflects the change; 200 shows a
	 * retry toast; 300 opens login. Other states and a null reply are ignored.
	 */
	public void addFollowReceived(JSONObject data , HashMap<String ,Object> extraData) throws JSONException{
		Log.v("addFollowReceived-->", "addFollowReceived");
		if(data != null){
			int state = data.getInt("state");
			switch (state) {
			case 100:
				updateDataCauseByDragging();
				break;
			case 200:
				Toast.makeText(homeActivity, "发送失败,请重试", Toast.LENGTH_SHORT).show();
				break;
			case 300:
				homeActivity.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
				break;
			}
		}
	}
	
	
	/**
	 * Builds the signed URL before the dialog opens and captures it as final so the positive
	 * button can send it; cancelling sends nothing.
	 */
	private void removeFollow(String url){
		if(!UserInfo.getUserInfo(homeActivity).isLogin()){
			homeActivity.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
		}else{
			String loginKey = UserInfo.getUserInfo(homeActivity).getUser().get("loginKey");
			final String newUrl = url+"&loginKey="+loginKey;
			Log.v("removeFollow", url);
			
			AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(homeActivity);
			alertbBuilder.setTitle("提示")
				.setMessage("确定要取消关注？")
				.setPositiveButton(homeActivity.getString(R.string.determine),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								sendRemoveFollow(newUrl);
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
			alertbBuilder.show();
		}
	}
	
	/**
	 * Runs only from the confirm button of the dialog in removeFollow.
	 */
	private void sendRemoveFollow(String url){
		CentModel.model(url, null, homeActivity, this, "removeFollowReceived", false, 1, null);
	}
	
	/**
	 * Same state handling as addFollowReceived; on success the reload drops any extra loaded pages
	 * back to the first page, because updateDataCauseByDragging resets wbPage.
	 */
	public void removeFollowReceived(JSONObject data , HashMap<String ,Object> extraData) throws JSONException{
		Log.v("removeFollowReceived-->", "removeFollowReceived");
		if(data != null){
			int state = data.getInt("state");
			switch (state) {
			case 100:
				updateDataCauseByDragging();
				break;
			case 200:
				Toast.makeText(homeActivity, "发送失败,请重试", Toast.LENGTH_SHORT).show();
				break;
			case 300:
				homeActivity.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
				break;
			}
		}
	}
	/******************** WebView ********************/
	public void mappingWebView(WebView webView) throws JSONException{
		Log.v("person->mappingWebView", "mappingWebView");
		needsUpdateWebView = false;
		wbParser(wbData,webView);
	}
	
	/**
	 * Chooses the array key and renderer from type: fans and listeners read a key equal to the
	 * type, the others read wb, picks or notices. A null reply renders nothing. isLoadingMore is
	 * cleared in every case so the next scroll to the bottom can load again.
	 */
	private void wbParser(JSONObject data,WebView webView) throws JSONException{
		if(data != null){
			// Each render starts from an empty template.
			wbTemplate.clear();
			Log.v("wbParser-->type---->", type);
			if(type.equals("fans") || type.equals("listeners")){
				JSONArray wbArray = data.getJSONArray(type);
				SetFansAndListeners(wbArray, webView);
			}else if(type.equals("speak")){
				JSONArray wbArray = data.getJSONArray("wb");
				SetSpeakListeners(wbArray, webView);
			}else if(type.equals("predict")){
				JSONArray wbArray = data.getJSONArray("picks");
				SetPredictListeners(wbArray, webView);
			}else if(type.equals("notice")){
				JSONArray wbArray = data.getJSONArray("notices");
				SetNoticeListeners(wbArray, webView);
			}
		}
		isLoadingMore = false;
	}
	
	/**
	 * A non-empty array replaces the held items and is rendered as one loop section per notice. An
	 * empty array keeps the current page on screen, shows a toast, and draws the placeholder only
	 * when nothing was held before.
	 */
	private void SetNoticeListeners(JSONArray wbArray,WebView webView) throws JSONException{
		if(wbArray.length()>0){
			wbHoldingArray.clear();
			
			for (int j = 0; j < wbArray.length(); j++) {
				JSONObject pick = wbArray.getJSONObject(j);
				wbHoldingArray.add(pick);
			}
			
			for (JSONObject notice : wbHoldingArray) {
				wbTemplate.beginRenderSection("loop");
				if(notice instanceof JSONObject){
					String title = Utils.getValueForKey(notice, "title");
					String userName = Utils.getValueForKey(notice, "user_name");
					String time = Utils.getValueForKey(notice, "time");
					String content = Utils.getValueForKey(notice, "content");
					
					wbTemplate.renderVariable("title", title);
					wbTemplate.renderVariable("user_name", userName);
					wbTemplate.renderVariable("time", time);
					wbTemplate.renderVariable("content", content);
					wbTemplate.renderVariable("title", title);
					
					wbTemplate.endRenderSection();
				}
			}
			// If the template renders to an empty string the placeholder is shown instead, so the
			// WebView always receives some content.
			String htmlData = wbTemplate.process().toString();
			if( htmlData != null && htmlData.length()>0){
				
			}else{
				htmlData = "<br/><div style=\"text-align: center; color: #a1a3a6\">暂无</div>";
			}
			webView.loadDataWithBaseURL("", htmlData, "text/html", "utf-8","");
		}else{
			Toast.makeText(homeActivity, "没有更多通知", Toast.LENGTH_SHORT).show();
			if( wbHoldingArray.size()<=0){
				String htmlData = "<br/><div style=\"text-align: center ;"
						+ "color: #a1a3a6; line-height: 24px;"
						+ "\">" + "暂无" + "<div>";
				webView.loadDataWithBaseURL("", htmlData, "text/html", "utf-8","");
			}
			isLoadingMore = false;
		}
	}
	
	/**
	 * Each pick opens a loop section and inside it an up or down section chosen by buy_sell_kbn (0
	 * is up, anything else down); a type_kbn of 2 or more selects the second icon for that
	 * direction.
	 */
	private void SetPredictListeners(JSONArray wbArray,WebView webView) throws JSONException{
		if(wbArray.length()>0){
			wbHoldingArray.clear();
			
			for (int j = 0; j < wbArray.length(); j++) {
				JSONObject pick = wbArray.getJSONObject(j);
				wbHoldingArray.add(pick);
			}
			for (JSONObject pick : wbHoldingArray) {
				wbTemplate.beginRenderSection("loop");
				if(pick instanceof JSONObject){
					
					if(pick.getInt("buy_sell_kbn")==0){
						wbTemplate.beginRenderSection("up");
						if(pick.getInt("type_kbn")>=2){
							wbTemplate.renderVariable("icon", "file:///android_asset/images/md/icon_updeath.png");
						}else{
							wbTemplate.renderVariable("icon", "file:///android_asset/images/md/iconup.png");
						}
					}else{
						wbTemplate.beginRenderSection("down");
						if(pick.getInt("type_kbn")>=2){
							wbTemplate.renderVariable("icon", "file:///android_asset/images/md/icon_falldeath.png");
						}else{
							wbTemplate.renderVariable("icon", "file:///android_asset/images/md/iconfall.png");
						}
					}
					
					// Every field is read through Utils.getValueForKey; the avatar path is
					// relative and is prefixed with a fixed host below.
					String 	user = Utils.getValueForKey(pick, "user_name"),
							user_id = Utils.getValueForKey(pick, "user_id"),
							score = Utils.getValueForKey(pick, "user_point"),
							date = Utils.getValueForKey(pick, "time_format"),
							price = Utils.getValueForKey(pick, "target_price"),
							period = Utils.getValueForKey(pick, "period"),
							title = Utils.getValueForKey(pick, "picks_title"),
							detail = Utils.getValueForKey(pick, "picks_text"),
							reason = Utils.getValueForKey(pick, "reason"),
							image = Utils.getValueForKey(pick, "user_url"),
							pickID = Utils.getValueForKey(pick, "id"),
							wbId = Utils.getValueForKey(pick, "wb_id");
					
					wbTemplate.renderVariable("image", "http://m.sample-host.example"+image);
					wbTemplate.renderVariable("name", user);
					wbTemplate.renderVariable("user_id", user_id);
					wbTemplate.renderVariable("score", score);
					wbTemplate.renderVariable("time", date);
					wbTemplate.renderVariable("price", price);
					wbTemplate.renderVariable("period", period);
					wbTemplate.renderVariable("title", title);
					// The reason is wrapped with a label and trailing spaces before rendering.
					wbTemplate.renderVariable("reason", "理由:"+reason+"。     ");
					// detail is rendered only when it has text; the literal string null is treated
					// as empty too.
					if(detail != null && !detail.equals("") && !detail.equals("null")){
						wbTemplate.renderVariable("detail", detail);
					}
					
					wbTemplate.renderVariable("id", pickID);
					wbTemplate.renderVariable("wbId", wbId);
					
					String comment_count = Utils.getValueForKey(pick, "comment_count");
					wbTemplate.renderVariable("comment_count", comment_count);
					
					// The first call closes up or down, the second closes loop; the order must
					// mirror the begin calls above.
					wbTemplate.endRenderSection();
					
					wbTemplate.endRenderSection();
					
				}
			}
			String htmlData = wbTemplate.process().toString();
			if( htmlData != null && htmlData.length()>0){
				
			}else{
				htmlData = "<br/><div style=\"text-align: center; color: #a1a3a6\">暂无</div>";
			}
			webView.loadDataWithBaseURL("", htmlData, "text/html", "utf-8","");
		}else{
			Toast.makeText(homeActivity, "没有更多预测", Toast.LENGTH_SHORT).show();
			if( wbHoldingArray.size()<=0){
				String htmlData = "<br/><div style=\"text-align: center ;color: #a1a3a6; line-height: 24px;\">" + "暂无" + "<div>";
				webView.loadDataWithBaseURL("", htmlData, "text/html", "utf-8","");
			}
			isLoadingMore = false;
		}
	}
	
	
	/**
	 * Posts without original_message render in the normal section; reposts render in loop with the
	 * original author, text and image. Every post is also stored in wbDataDictionary, and for
	 * reposts a quoted forward text is kept in the Global application object under the post id.
	 */
	private void SetSpeakListeners(JSONArray wbArray,WebView webView) throws JSONException{
		if(wbArray.length()>0){
			wbHoldingArray.clear();
			
			for (int j = 0; j < wbArray.length(); j++) {
				JSONObject pick = wbArray.getJSONObject(j);
				wbHoldingArray.add(pick);
			}
			for (JSONObject wb : wbHoldingArray) {
				if(wb instanceof JSONObject){
					// getString turns a numeric id into its decimal text; a missing id throws
					// JSONException, which ends the whole render.
					String key = String.valueOf( wb.getString("id"));
					wbDataDictionary.put(key, wb);
					
					wbTemplate.beginRenderSection("mainLoop");
					if(!wb.has("original_message")){
						
						wbTemplate.beginRenderSection("normal");
						
						String user_image_url = Utils.getValueForKey(wb, "user_image_url");
						wbTemplate.renderVariable("user_image_url", "http://m.sample-host.example"+user_image_url);
						
						String user_name = Utils.getValueForKey(wb, "user_name");
						wbTemplate.renderVariable("user_name", user_name);
						
						String user_id = Utils.getValueForKey(wb, "user_id");
						wbTemplate.renderVariable("user_id", user_id);
						
						String wbID = Utils.getValueForKey(wb, "id");
						wbTemplate.renderVariable("id", wbID);
						
						String user_point = Utils.getValueForKey(wb, "user_point");
						wbTemplate.renderVariable("user_point", user_point);
						
						String time = Utils.getValueForKey(wb, "time");
						wbTemplate.renderVariable("time", time);
						
						String message = Utils.getValueForKey(wb, "message");
						// Server HTML points at a relative button image; rewriting the path to the
						// bundled asset path lets the page show it.
						message = message.replaceAll("images/md/wbLinkButton", "file:///android_asset/images/md/wblinkbutton");
						wbTemplate.renderVariable("message", message);
						
						String forward_count = Utils.getValueForKey(wb, "forward_count");
						wbTemplate.renderVariable("forward_count", forward_count);
						
						String comment_count = Utils.getValueForKey(wb, "comment_count");
						wbTemplate.renderVariable("comment_count", comment_count);
						
						String image_url = Utils.getValueForKey(wb, "image_url");
						// The image section appears only when image_url is non-empty.
						if(!image_url.equals("")){
							wbTemplate.beginRenderSection("image_url");
							wbTemplate.renderVariable("image_url", "http://m.sample-host.example"+image_url);
							
							wbTemplate.endRenderSection();
						}
						
						wbTemplate.endRenderSection();
					}else{
						wbTemplate.beginRenderSection("loop");
						
						String user_image_url = Utils.getValueForKey(wb, "user_image_url");
						wbTemplate.renderVariable("user_image_url", "http://m.sample-host.example"+user_image_url);
						
						String user_name = Utils.getValueForKey(wb, "user_name");
						wbTemplate.renderVariable("user_name", user_name);
						
						String user_id = Utils.getValueForKey(wb, "user_id");
						wbTemplate.renderVariable("user_id", user_id);
						
						String wbID = Utils.getValueForKey(wb, "id");
						wbTemplate.renderVariable("id", wbID);
						
						String user_point = Utils.getValueForKey(wb, "user_point");
						wbTemplate.renderVariable("user_point", user_point);
						
						String time = Utils.getValueForKey(wb, "time");
						wbTemplate.renderVariable("time", time);
						
						String message = Utils.getValueForKey(wb, "message");
						message = message.replaceAll("images/md/wbLinkButton", "file:///android_asset/images/md/wblinkbutton");
						wbTemplate.renderVariable("message", message);
						
						String original_user_name = Utils.getValueForKey(wb, "original_user_name");
						wbTemplate.renderVariable("original_user_name", original_user_name);
						
						String original_user_id = Utils.getValueForKey(wb, "original_user_id");
						wbTemplate.renderVariable("original_user_id", original_user_id);
						
						String original_message = Utils.getValueForKey(wb, "original_message");
						original_message = original_message.replaceAll("images/md/wbLinkButton", "file:///android_asset/images/md/wblinkbutton");
						wbTemplate.renderVariable("original_message", original_message);
						
						String forward_count = Utils.getValueForKey(wb, "forward_count");
						wbTemplate.renderVariable("forward_count", forward_count);
						
						String comment_count = Utils.getValueForKey(wb, "comment_count");
						wbTemplate.renderVariable("comment_count", comment_count);
						
						
						String original_image_url = Utils.getValueForKey(wb, "original_image_url");
						if(!original_image_url.equals("")){
							wbTemplate.beginRenderSection("original_image_url");
							wbTemplate.renderVariable("original_image_url", "http://m.sample-host.example"+original_image_url);
							
							wbTemplate.endRenderSection();
						}
						
						Global app = (Global)homeActivity.getApplication();
						// For a repost with an original author, anchor tags are stripped from the
						// message and it is saved as //@name：message; for example user A with text
						// <a href=x>hi</a> is stored as //@A：hi. Without an original author any
						// saved text for this id is removed.
						if( original_user_id != null && !original_user_id.equals("")){
							message = message.replaceAll("<a href=[^>]*>|</a>", "");
							app.setForwardMsg(wbID, "//@"+user_name+"："+message);
						}else{
							app.removeForwardMsg(wbID);
						}
						
						wbTemplate.endRenderSection();
					}
					wbTemplate.endRenderSection();
				}
			}
			String htmlData = wbTemplate.process().toString();
			if( htmlData != null && htmlData.length()>0){
				
			}else{
				htmlData = "<br/><div style=\"text-align: center; color: #a1a3a6\">暂无</div>";
			}
			webView.loadDataWithBaseURL("", htmlData, "text/html", "utf-8","");
		}else{
			// Unlike notices and predictions, an empty reply here discards the held items and
			// always shows the placeholder.
			wbHoldingArray.clear();
			if( wbHoldingArray.size()<=0){
				String htmlData = "<br/><div style=\"text-align: center ;color: #a1a3a6; line-height: 24px;\">" + "暂无" + "<div>";
				webView.loadDataWithBaseURL("", htmlData, "text/html", "utf-8","");
			}
			isLoadingMore = false;
		}
	}
	
	/**
	 * Each user becomes one mainLoop section with avatar, name and id, plus either a remove-follow
	 * or an add-follow section, chosen by follow being exactly 1; the user id is rendered again
	 * inside that section for its link.
	 */
	private void SetFansAndListeners(JSONArray wbArray,WebView webView) throws JSONException{
		Log.v("SetFansAndListeners--->", "SetFansAndListeners");
		if(wbArray.length()>0){
			wbHoldingArray.clear();
			
			for (int j = 0; j < wbArray.length(); j++) {
				JSONObject pick = wbArray.getJSONObject(j);
				wbHoldingArray.add(pick);
			}
			
			for (JSONObject wb : wbHoldingArray) {
				if(wb instanceof JSONObject){
					wbTemplate.beginRenderSection("mainLoop");
					
					String user_image_url = Utils.getValueForKey(wb, "user_image_url");
					wbTemplate.renderVariable("user_image_url", "http://m.sample-host.example"+user_image_url);
					
					String user_name = Utils.getValueForKey(wb, "user_name");
					wbTemplate.renderVariable("user_name", user_name);
					
					// This local hides the userId field inside the loop; the field, which holds
					// the profile being viewed, is not changed.
					String userId = Utils.getValueForKey(wb, "user_id");
					wbTemplate.renderVariable("user_id", userId);
					
					String follow = Utils.getValueForKey(wb, "follow");
					if(follow.equals("1")){
						wbTemplate.beginRenderSection("showRemoveFollow");
						wbTemplate.renderVariable("user_id", userId);
						wbTemplate.endRenderSection();
					}else{
						wbTemplate.beginRenderSection("showAddFollow");
						wbTemplate.renderVariable("user_id", userId);
						wbTemplate.endRenderSection();
					}
					wbTemplate.endRenderSection();
				}
			}
			
			String htmlData = wbTemplate.process().toString();
			if( htmlData != null && htmlData.length()>0){
				
			}else{
				htmlData = "<br/><div style=\"text-align: center; color: #a1a3a6\">暂无</div>";
			}
			webView.loadDataWithBaseURL("", htmlData, "text/html", "utf-8","");
		}else{
			// As with posts, an empty reply discards the held items and always shows the
			// placeholder.
			wbHoldingArray.clear();
			if( wbHoldingArray.size()<=0){
				String htmlData = "<br/><div style=\"text-align: center ;color: #a1a3a6; line-height: 24px;\">" + "暂无" + "<div>";
				webView.loadDataWithBaseURL("", htmlData, "text/html", "utf-8","");
			}
			isLoadingMore = false;
		}
	}
	

	@SuppressWarnings("unused")
	public void listenersReceived(JSONObject data , HashMap<String ,Object> extraData) throws JSONException{
		isContacting = false;
		dragRefreshableListViewController.delegateDidFinishLoad();
		if(isLoadingMore && (data == null || data.getInt("state") != 100)){	// 加载更多失败, 可再点
			// Clearing the flag before mappingLoadView makes the cell show its idle text again, so
			// the user can tap to retry.
			isLoadingMore = false;
			adapter.mappingLoadView(false);
		}
		if(data != null){
			int state = data.getInt("state");
			switch (state) {
			case 100:
				// On success the reply is only stored; rendering waits for getView, which
				// notifyDataSetChanged triggers, to pick up needsUpdateWebView.
				needsUpdateWebView = true;
				wbData = data;
				adapter.mappingLoadView(false);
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
	
	
	/******************** ListViewAdaper ********************/
	public class ListViewAdaper extends BaseAdapter{
		private HomeActivity activity = null;
		private LayoutInflater inflater = null;
		private ListView ListView = null;
		
		public LoadViewTag loadViewTag = null;
		
		
		public ListViewAdaper(HomeActivity activity,ListView listView) {
			super();
			this.activity = activity;
			this.inflater = LayoutInflater.from(this.activity);
			this.ListView = listView;
			
			// loadViewTag is only set once getView has built the load cell, so mappingLoadView
			// relies on the list having drawn at least once.
			this.ListView.setAdapter(this);
			ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View cell, int row,
						long id) {
					// Only the load cell carries a LoadViewTag, so taps on the WebView row do
					// nothing here.
					if(cell.getTag() instanceof LoadViewTag){
						loadMore();
					}
				}
			});
			
			ListView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			ListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {

					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// With two rows the last position is 1, the load cell; resting the scroll
						// with it visible starts a load unless a request is in flight.
						if(view.getLastVisiblePosition() == (view.getCount() - 1 ))
						{
							if(isContacting == false){
								loadMore();
							}
						}
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						break;
					}
				}
				public void onScroll(AbsListView getView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
				{

				}
			});
			
		}

		@Override
		public int getCount() {
			// Fixed at two regardless of data; the list's length lives in the WebView's HTML.
			return 2;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Position 0 maps to normalType (0) and position 1 to loadMoreCell (1).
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
			int type = getItemViewType(position);
			WebViewTag webViewTag = null;
			if (convertView == null) {
				switch (type) {
				case normalType:
					try {
						webViewTag = new WebViewTag();
						convertView = inflater.inflate(R.layout.webview_cell,null);
						webViewTag.contentLayout = (RelativeLayout)convertView.findViewById(R.id.contentLayout);
						convertView.setTag(webViewTag);
					} catch (Exception e) {
						Log.v("detaillist view getView method exception:", String.valueOf(e));
						return convertView;
					}
					break;
					
				case loadMoreCell:
					try {
						loadViewTag = new LoadViewTag();
						convertView = inflater.inflate(R.layout.list_view_load_cell, null);
						loadViewTag.downloadingInfoText = (TextView)convertView.findViewById(R.id.downloadingInfoText);
						loadViewTag.progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);
						convertView.setTag(loadViewTag);
					}catch (Exception e) {
						Log.v("detaillist view getView method exception:", String.valueOf(e));
						return convertView;
					}
					break;
				}
			}else{
				switch (type) {
				case normalType:
					try {
						webViewTag = (WebViewTag)convertView.getTag();
					} catch (Exception e) {
						Log.v("detaillist view getView method exception:", String.valueOf(e));
						return convertView;
					}
					break;
					
				case loadMoreCell:
					try {
						loadViewTag = (LoadViewTag)convertView.getTag();
					}catch (Exception e) {
						Log.v("detaillist view getView method exception:", String.valueOf(e));
						return convertView;
					}
					break;
				}
			}

			
			switch (type) {
			case normalType:
				try {
					// Example: a pull-to-refresh reply gives needsUpdate true and isLoadingMore
					// false, so a new WebView replaces the old one; a load-more reply gives both
					// true with a WebView present, so the else branch re-renders in place.
					if(ifWebviewNeedsUpdate() && (!ifWebviewIsLoadMore() || webViewTag.webView == null)){
						WebView webView = new WebView(homeActivity);
						
						webView.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								return false;
							}
						});
						// JavaScript is enabled for the template's pages; link taps are routed
						// through overrideUrlLoading rather than loaded in the WebView.
						webView.getSettings().setJavaScriptEnabled(true);
						webView.setWebViewClient(new WebViewClient() {
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								return overrideUrlLoading(url);
							}
						});
						mappingWebView(webView);
						// The new WebView is rendered before it replaces the old one in the cell,
						// and the tag keeps it for later reuse.
						webViewTag.contentLayout.removeAllViews();
						webViewTag.webView = webView;
						webViewTag.contentLayout.addView(webView);
					}else if(ifWebviewIsLoadMore()){
						mappingWebView(webViewTag.webView);
					}
				} catch (Exception e) {
					Log.v("detaillist view getView method exception:", String.valueOf(e));
				}
				break;
			case loadMoreCell:
				try {
					mappingLoadView(true);
				}catch (Exception e) {
					Log.v("detaillist view getView method exception:", String.valueOf(e));
				}
				break;
			}
			
			return convertView;
		}
		
		public boolean ifWebviewNeedsUpdate(){
			return needsUpdateWebView;
		}
		
		public boolean ifWebviewIsLoadMore(){
			return isLoadingMore;
		}
		
		/**
		 * Advances the page count only when the held items exactly fill the pages so far;
		 * otherwise it repeats the current request. Example with per_page 20 and wbPage 1: 20 held
		 * gives remainder 0 and 20/20+1 = 2, so wbPage becomes 2 and 40 items are requested; 35
		 * held gives remainder 15, so the same request is sent again; 0 held gives 1, equal to
		 * wbPage, so nothing advances.
		 */
		public void loadMore(){
			Log.v("loadMore-->", "loadMore");
			isLoadingMore = true;
			mappingLoadView(true);
			
			int wbnum = (wbHoldingArray.size()%per_page);
			int wbNum2 = wbHoldingArray.size()/per_page+1;
			if(wbnum == 0 && wbNum2 != wbPage){
				changePage = true;
				wbPage++;
			}
			wbButtonClicked();
		}
		
		/**
		 * Shows the spinner and loading text while a load-more is running, otherwise the idle
		 * prompt; the state comes from ifWebviewIsLoadMore.
		 */
		private void mappingLoadView(final boolean isLoadingMore){
			if(ifWebviewIsLoadMore()){
				loadViewTag.progressBar.setVisibility(View.VISIBLE);
				loadViewTag.downloadingInfoText.setText("正在加载...");
			}else{
				loadViewTag.progressBar.setVisibility(View.GONE);
				loadViewTag.downloadingInfoText.setText("显示更多");
			}
		}
		
		/**
		 * Keeps the row's current WebView and its container, so a recycled row can be re-rendered
		 * in place.
		 */
		public class WebViewTag{
			WebView webView = null;
			RelativeLayout contentLayout = null;
		}
		
		/**
		 * Holds the load cell's text and spinner; the adapter's loadViewTag field points at the
		 * one most recently built or reused.
		 */
		public class LoadViewTag {
			public TextView downloadingInfoText = null;
			public ProgressBar progressBar = null;
		}
	}

	@Override
	public void finishMethod(boolean isPressSend) {
		Log.v("finishMethod---->", "finishMethod");
		wbPage = 1;
		wbButtonClicked();
	}
	
}
