/*
 * Drives the signed-in user's home screen: five tappable count panels and bottom buttons that open
 * other screens, plus a drag-to-refresh list. The list's first row is one WebView showing the
 * user's feed rendered from an HTML template, and its second row is a load-more cell. A refresh
 * fires two requests: counts (getPersonMethod to getPersonResult) and feed (wbButtonClicked to
 * wbDataReceived). A feed reply stores the JSON, sets needsUpdateWebView and notifies the adapter,
 * whose getView calls mappingWebView, which runs wbParser to fill the WebView. Loading more
 * re-requests page 1 with a larger page size, so every reply replaces the whole list. The flags
 * isContacting, isLoadingMore and needsUpdateWebView are shared by the callbacks and the adapter
 * and decide when a request may start and whether a new WebView is built.
 */
package com.taltaza.myHome;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.taltaza.wbAbout.EditNewWbActivity;
import com.ixrarix.peanut.CentModel;
import com.ixrarix.peanut.CentTextTemplate;
import com.ixrarix.peanut.CentUtils;
import com.ixrarix.peanut.DragRefreshableListViewController;
import com.ixrarix.peanut.DragRefreshableListWidget;
import com.ixrarix.peanut.Person;
import com.ixrarix.peanut.SmartActivity;
import com.ixrarix.peanut.ViewController;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the list's data-source delegate, and as the HomePageFinish and EditCommentFinish
 * receiver whose callbacks switch the feed type or reload from the first page.
 */
@SuppressWarnings("deprecation")
public class MyHomeViewController extends ViewController implements DragRefreshableListWidget.DataSourceDelegate,HomePageActivity.HomePageFinish,EditCommentActivity.EditCommentFinish{
	
	/**
	 * Row 0 of the adapter uses this type and holds the feed WebView; row 1 uses loadMoreCell.
	 */
	private final static int normalType = 0;
	private final static int loadMoreCell = 1;

	
	
	private HomeActivity homeActivity = null;
	public DragRefreshableListViewController dragRefreshableListViewController = null;
	public RelativeLayout contentLayout  = null;
	
	/**
	 * Built once from "stockWbTemplate.html"; wbParser clears and re-renders it on every parse.
	 */
	private CentTextTemplate wbTemplate = null;
	protected ListViewAdaper adapter = null;
	/**
	 * Set true when a successful feed reply arrives and cleared by mappingWebView; getView builds
	 * a new WebView only while it is true.
	 */
	public boolean needsUpdateWebView = false;
	/**
	 * True from loadMore until a failed reply or the end of wbParser; it drives the load cell's
	 * label and makes getView re-render into the existing WebView instead of replacing it.
	 */
	private boolean isLoadingMore = false;
	
	/**
	 * Last successful feed reply (state 100); wbParser renders it each time mappingWebView runs.
	 */
	private JSONObject wbData = null;
	/**
	 * Items of the latest reply only, since each reply already holds every loaded page; its size
	 * is the input to loadMore's page arithmetic.
	 */
	public ArrayList<JSONObject> wbHoldingArray = new ArrayList<JSONObject>();
	/**
	 * Count of pages currently shown; from 2 upward, wbButtonClicked folds it into a single page-1
	 * request.
	 */
	private int wbPage = 1;
	private boolean changePage = false;
	
	/**
	 * Guards the feed request: set before sending, cleared first thing in wbDataReceived, so
	 * scroll, tap and refresh cannot overlap requests.
	 */
	private boolean isContacting = false;
	/**
	 * Maps each item's id string to its JSON; entries are added by wbParser and never removed
	 * here.
	 */
	public HashMap<String, JSONObject> wbDataDictionary=new HashMap<String, JSONObject>();
	
	public boolean networking;
	public boolean isLoadMore;
	public Person myself = null;
	public ProgressBar progressBar = null;
	public int per_page = 20;											// 默认每页微博条数
	/**
	 * Sent as the request's "type" and used by wbParser to choose the section title;
	 * finishHomePageMethod switches it.
	 */
	public String personType = "listenerWb";					// 用户人员关系
	/**
	 * While true, clickView ignores every tap.
	 */
	public boolean lockView = false;
	/**
	 * Filled by getPersonResult from a state-100 reply; null until then or if parsing yields null.
	 */
	public Person person = null;
	
	/**
	 * Order matters: homeActivity must be set before bottomInit reads its screen width, and the
	 * list controller must exist before the adapter, which attaches itself to that controller's
	 * ListView.
	 */
	public MyHomeViewController(HomeActivity activity, int sourceID) {
		super(activity, sourceID);
		this.homeActivity = activity;
		
		this.bottomInit();

		
		dragRefreshableListViewController = new DragRefreshableListViewController(homeActivity,R.layout.drag_refreshable_list_widget,this);
		
		progressBar = (ProgressBar)this.mFindViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		
		ImageView view_title = (ImageView) this.mFindViewById(R.id.view_title_image);
		view_title.setOnClickListener(onClick);
		
		
		// The list fills the content area and sits below the bottom tab layout.
		RelativeLayout.LayoutParams RelativeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		RelativeLayoutParams.addRule(RelativeLayout.BELOW, R.id.tab_bottom_relative_layout);
		
		contentLayout = (RelativeLayout) this.mFindViewById(R.id.content_relative_layout);
		contentLayout.addView(dragRefreshableListViewController.view, RelativeLayoutParams);
		
		networking = false;
		isLoadMore = false;
		
		wbTemplate = new CentTextTemplate(homeActivity, "stockWbTemplate.html");
		// The adapter's constructor calls setAdapter and installs the click, touch and scroll
		// listeners, so creating it is all the wiring the list needs.
		adapter = new ListViewAdaper(homeActivity, dragRefreshableListViewController.listView);
	}
	
	/**
	 * Hooks up the three bottom buttons and sizes the five count panels to a fifth of the screen
	 * width each. For example, 720 px gives 144 px per panel. All of them share the onClick
	 * listener.
	 */
	@SuppressLint("InlinedApi")
	private void bottomInit() {
		Button homeButton = (Button) this.mFindViewById(R.id.home_button);
		Button editButton = (Button) this.mFindViewById(R.id.edit_button);
		Button noticeButton = (Button) this.mFindViewById(R.id.inform_button);
		homeButton.setOnClickListener(onClick);
		editButton.setOnClickListener(onClick);
		noticeButton.setOnClickListener(onClick);
		
		LinearLayout attentionL = (LinearLayout) this.mFindViewById(R.id.content_attention_layout);
		LinearLayout fansiL = (LinearLayout) this.mFindViewById(R.id.content_fansi_layout);
		LinearLayout speakL = (LinearLayout) this.mFindViewById(R.id.content_speak_layout);
		LinearLayout predictL = (LinearLayout) this.mFindViewById(R.id.content_predict_layout);
		LinearLayout detailL = (LinearLayout) this.mFindViewById(R.id.content_detail_layout);
		

		int width = homeActivity.screenWidth / 5;

		attentionL.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		attentionL.setOnClickListener(onClick);
		attentionL.setPadding(5, 10, 10, 0);
		fansiL.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		fansiL.setOnClickListener(onClick);
		fansiL.setPadding(10, 10, 10, 0);
		speakL.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		speakL.setOnClickListener(onClick);
		speakL.setPadding(10, 10, 10, 0);
		predictL.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		predictL.setOnClickListener(onClick);
		predictL.setPadding(10, 10, 10, 0);
		detailL.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		detailL.setOnClickListener(onClick);
		detailL.setPadding(10, 10, 10, 0);
	}

	/**
	 * One listener for every tappable view; clickView dispatches on the view id.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View view) {
			clickView(view.getId());
		}
	};
	
	/**
	 * While the sliding bar is shown, any tap only hides it. A logged-out user gets the login
	 * modal whatever was tapped. Otherwise the id picks a screen to open.
	 */
	private void clickView(int id) {
		if(lockView) return ;
		
		if (this.homeActivity.slidingBarViewController.slidingBarShown) {
			this.homeActivity.hideSlidingBar(0.0F);
		} else {
			// 判断是否登录
			if (!UserInfo.getUserInfo(this.homeActivity).isLogin()) {
				this.homeActivity.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
			} else {
				MyHomePageDetailViewController detailViewController = 
						new MyHomePageDetailViewController(this.homeActivity, R.layout.my_home_page_detail_view);
				
				switch (id) {
				case R.id.view_title_image:{		// 跳转到个人资料设置界面
						Log.v("view_title_image", "view_title_image");
						Intent intent = new Intent();
				        intent.setClass(this.homeActivity, HomePageActivity.class);
				        this.homeActivity.startLSmartActivity(intent);				        
				        // Hands this controller, which implements HomePageActivity.HomePageFinish,
				        // to HomePageActivity; finishHomePageMethod handles the flags 10, 20 and
				        // 30.
				        HomePageActivity.SendHomePageDate(this);
				}
					break;
				case R.id.home_button:
					this.homeActivity.slidingBarAnimation(0.0F);
					break;
				case R.id.edit_button:{			 // 跳转到发布微博界面
					Log.v("edit_button", "edit_button");
					Intent intent = new Intent();
			        intent.setClass(this.homeActivity, EditNewWbActivity.class);
			        this.homeActivity.startSmartActivity(intent);
				}
					break;
				case R.id.inform_button:{
					// The notice button and the four count panels share one pattern: set the
					// detail controller's mode string, start its load, then push it onto the
					// visible navigation stack.
					detailViewController.resetInitDate("notice", null);
					detailViewController.updateDataCauseByDragging();
					this.homeActivity.nowShownNavigationController.pushViewController(detailViewController);
				}
					break;
				case R.id.content_attention_layout:{
					detailViewController.resetInitDate("listeners", null);
					detailViewController.updateDataCauseByDragging();
					this.homeActivity.nowShownNavigationController.pushViewController(detailViewController);
				}
					break;
				case R.id.content_fansi_layout:{
					detailViewController.resetInitDate("fans", null);
					detailViewController.updateDataCauseByDragging();
					this.homeActivity.nowShownNavigationController.pushViewController(detailViewController);
				}
					break;
				case R.id.content_speak_layout:{
					detailViewController.resetInitDate("speak", null);
					detailViewController.updateDataCauseByDragging();
					this.homeActivity.nowShownNavigationController.pushViewController(detailViewController);
				}
					break;
				case R.id.content_predict_layout:{
					detailViewController.resetInitDate("predict", null);
					detailViewController.updateDataCauseByDragging();
					this.homeActivity.nowShownNavigationController.pushViewController(detailViewController);
				}
					break;
				case R.id.content_detail_layout:{			 // 跳转到用户自己的详细信息界面
					Log.v("content_detail_layout", "content_detail_layout");
					Intent intent = new Intent();
			        intent.setClass(this.homeActivity, PersonDetailActivity.class);
			        this.homeActivity.startSmartActivity(intent);
				}
				}
			}
		}
	}
	
	
	
	/**
	 * Called by the drag-to-refresh list; starts the counts request and the feed request
	 * independently, and the feed request is skipped if one is already in flight.
	 */
	public  void updateDataCauseByDragging() {
		Log.v("updateDataCauseByDragging--->","updateDataCauseByDragging");
		getPersonMethod();	// 加载用户四个按钮的数量
		this.wbButtonClicked();
	}
	
	/**
	 * Empty; nothing in this controller reacts to these two calls.
	 */
	public void moveBoxShow() {
	}
	
	public void moveBoxHide() {
	}
	
	//  请求微博列表
	public void wbButtonClicked() {
		Log.v("myhome_Controller:","wbButtonClicked clicked");
		
		
//以下为请求获取微博	
		if(!isContacting){
			
			// Set before building the request so a second trigger returns at the isContacting
			// check until wbDataReceived clears it.
			isContacting = true;	
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", personType);			
			String userId = UserInfo.getUserInfo(homeActivity).getUser().get("userId");
			params.put("userId", userId); 
			
			// Only the first, unchanged page asks for page wbPage with per_page items. Any later
			// state asks for page 1 with wbPage*per_page items. For example, wbPage 3 and per_page
			// 20 send page "1", per_page "60", so the reply replaces the list rather than
			// appending to it.
			if (!changePage && wbPage == 1) {
			// 用户还没到底
				params.put("page", String.valueOf(wbPage));
				params.put("per_page", String.valueOf(per_page));
			} else {
				// Reset so the flag marks only the one request that loadMore asked for; wbPage
				// stays raised until a callback sets it back to 1.
				changePage = false;
				int num = wbPage*per_page;
				params.put("page", "1");
				params.put("per_page", String.valueOf(num));
			}
			
			// The reply is delivered to the method named by the string "wbDataReceived", so that
			// name and the method's signature must stay in step.
			CentModel.model("/personDetail", params, homeActivity, this, "wbDataReceived", false, 3, null);
		}
	}

	
	
	/**
	 * Handles the feed reply. State 100 stores the data and triggers a redraw. State 200 shows a
	 * retry toast. State 300 opens the login modal. A null reply only undoes load-more state.
	 */
	public void wbDataReceived(JSONObject data, HashMap<String, Object> discardedMapData) throws JSONException{
		isContacting = false;
		// Runs before any branching so the list's refresh state ends on failures too.
		dragRefreshableListViewController.delegateDidFinishLoad();		// 请求状态回到下拉菜单
		// A failed load-more clears the flag and puts the load cell back to its tappable "显示更多"
		// label; getInt throws if "state" is absent.
		if(isLoadingMore && (data == null || data.getInt("state") != 100)){	// 加载更多失败, 可再点
			isLoadingMore = false;
			adapter.mappingLoadView(false);
		}
		
		if(data != null){	
			int state = data.getInt("state");
			switch (state) {
			case 100:{
					// Must be set before notifyDataSetChanged, because getView only rebuilds or
					// re-renders the WebView when this is true.
					this.needsUpdateWebView = true;
					wbData = data;
					adapter.mappingLoadView(false);
					adapter.notifyDataSetChanged();
				}
					break;
			case 200: {	//请求失败
					Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
				}
					break;
			case 300: {	//未登录，请重新登录
					((SmartActivity) activity).startSmartActivityAsModalForResult(LoginModalViewActivity.class);
					Toast.makeText(activity, "登录失败,请重新登录", Toast.LENGTH_SHORT).show();
				}
			default:
				break;
			}			
		}
	}
	
	/**
	 * Clears needsUpdateWebView before rendering, so later getView calls for row 0 reuse the
	 * WebView until new data arrives.
	 */
	public void mappingWebView(final WebView webView) throws JSONException {
		Log.v("person->mappingWebView", "mappingWebView");
		this.needsUpdateWebView = false;
		this.wbParser(wbData, webView);
	}
	
	
	
	/**
	 * Renders one titleCheck section, then one mainLoop section per item containing either a
	 * "normal" or a forwarded "loop" section, and loads the result into the WebView. With null
	 * data nothing is drawn, but isLoadingMore is still cleared.
	 */
	private void wbParser(JSONObject data, WebView webView) throws JSONException {		
		if (data != null) {
			wbTemplate.clear();
			
			wbTemplate.beginRenderSection("titleCheck");
			
			// Title follows personType: "listenerWb" and "favorStockWb" get their own titles, and
			// any other value gets the generic one.
			if (this.personType.equals("listenerWb")) {
				wbTemplate.renderVariable("title","关注的人的发言");
			} else if (this.personType.equals("favorStockWb")){
				wbTemplate.renderVariable("title","自选股相关发言");
			} else {
				wbTemplate.renderVariable("title","发言");
			}
			
			wbTemplate.endRenderSection();
						
			JSONArray wbArray = data.getJSONArray("wb");			
			
			// An empty reply shows a toast and a placeholder page, and empties wbHoldingArray, so
			// the next loadMore sees 0 items: 0 % 20 == 0 and 0 / 20 + 1 == 1.
			if(wbArray.length() <= 0){
				Toast.makeText(homeActivity, "没有更多微博", Toast.LENGTH_SHORT).show();
				
				wbHoldingArray.clear();
				if(wbHoldingArray.size() <= 0){
					webView.loadDataWithBaseURL("","<br/><div style=\"text-align: center ;color: #a1a3a6; line-height: 24px;\">"+"暂无发言"+"<div>", "text/html", "utf-8", "");
				}
				isLoadingMore = false;
				return;
			}
			// Each reply holds every loaded page, so the held list is replaced, not extended.
			wbHoldingArray.clear();
			
			for(int i = 0;i<wbArray.length();i++){
				JSONObject pick = wbArray.getJSONObject(i);
				wbHoldingArray.add(pick);
				
			}
			
			
			for (JSONObject wb : wbHoldingArray) {
				if(wb instanceof JSONObject){
					
					// Ids are stored as strings; getString throws if an item lacks "id", which
					// aborts the whole render.
					String key = String.valueOf(wb.getString("id"));
										
					wbDataDictionary.put(key, wb);	//起到缓冲作用
					
					wbTemplate.beginRenderSection("mainLoop");
									
						// The presence of "original_message" is what marks an item as a forward;
						// others use the plain "normal" section.
						if(!(wb.has("original_message"))){ // 没有原微博，所以是普通微博
							
							wbTemplate.beginRenderSection("normal");
							
								String user_image_url = CentUtils.Utils.getValueForKey(wb, "user_image_url");
								// The feed gives relative image paths, so each is prefixed with a
								// fixed host before going into the template.
								wbTemplate.renderVariable("user_image_url", "http://m.finance.example"+user_image_url);
								
								String user_name = CentUtils.Utils.getValueForKey(wb, "user_name");
							 	// User names are HTML-escaped before insertion; the message gets
							 	// only the link-button image path rewritten to the app's bundled
							 	// assets.
							 	wbTemplate.renderVariable("user_name", TextUtils.htmlEncode(user_name));		
							 	
							 	String user_id = CentUtils.Utils.getValueForKey(wb, "user_id");					  	
							 	wbTemplate.renderVariable("user_id", user_id);	
							 	
							 	String wbID = CentUtils.Utils.getValueForKey(wb, "id");
							 	wbTemplate.renderVariable("id", wbID);
							 	
							 	String user_point = CentUtils.Utils.getValueForKey(wb, "user_point");					  	
							 	wbTemplate.renderVariable("user_point", user_point);
							 	
							 	String time = CentUtils.Utils.getValueForKey(wb, "time");					  	
							 	wbTemplate.renderVariable("time", time);
							 	 							 	
							 	String message = CentUtils.Utils.getValueForKey(wb, "message").replaceAll("images/md/wbLinkButton", 
								  		 "file:///android_asset/images/md/wblinkbutton");
							 	wbTemplate.renderVariable("message", message);
							 	
							 	String forward_count = CentUtils.Utils.getValueForKey(wb, "forward_count");					  	
							 	wbTemplate.renderVariable("forward_count", forward_count);
							 	
							 	String comment_count = CentUtils.Utils.getValueForKey(wb, "comment_count");					  	
							 	wbTemplate.renderVariable("comment_count", comment_count);
							 	
							 	String image_url = CentUtils.Utils.getValueForKey(wb, "image_url");
							 	// The image section is emitted only for a non-empty path, so items
							 	// without a picture render no image block.
							 	if(!(image_url.equals(""))) {
							 		wbTemplate.beginRenderSection("image_url");								
							 		wbTemplate.renderVariable("image_url", "http://m.finance.example"+image_url);
							 		wbTemplate.endRenderSection();
							 	}

							wbTemplate.endRenderSection();
							
						} else{
							
							wbTemplate.beginRenderSection("loop");
					
								String user_image_url = CentUtils.Utils.getValueForKey(wb, "user_image_url");
								wbTemplate.renderVariable("user_image_url", "http://m.finance.example"+user_image_url);
								
								String user_name = CentUtils.Utils.getValueForKey(wb, "user_name");
							 	wbTemplate.renderVariable("user_name", TextUtils.htmlEncode(user_name));		
							 	
							 	String user_id = CentUtils.Utils.getValueForKey(wb, "user_id");					  	
							 	wbTemplate.renderVariable("user_id", user_id);	
							 	
							 	String wbID = CentUtils.Utils.getValueForKey(wb, "id");
							 	wbTemplate.renderVariable("id", wbID);
							 	
							 	String user_point = CentUtils.Utils.getValueForKey(wb, "user_point");					  	
							 	wbTemplate.renderVariable("user_point", user_point);
							 	
							 	String time = CentUtils.Utils.getValueForKey(wb, "time");					  	
							 	wbTemplate.renderVariable("time", time);
							 	 							 	
							 	String message = CentUtils.Utils.getValueForKey(wb, "message").replaceAll("images/md/wbLinkButton", 
								  		 "file:///android_asset/images/md/wblinkbutton");
							 	wbTemplate.renderVariable("message", message);
								
								String original_user_name = CentUtils.Utils.getValueForKey(wb, "original_user_name");
							 	wbTemplate.renderVariable("original_user_name", TextUtils.htmlEncode(original_user_name));			  	
							 	
							 	String original_user_id = CentUtils.Utils.getValueForKey(wb, "original_user_id");
							 	wbTemplate.renderVariable("original_user_id", original_user_id);	
							 	
							 	String original_message = CentUtils.Utils.getValueForKey(wb, "original_message").replaceAll("images/md/wbLinkButton", 
								  		 "file:///android_asset/images/md/wblinkbutton");
							 	wbTemplate.renderVariable("original_message", original_message);
							 	
							 	String forward_count = CentUtils.Utils.getValueForKey(wb, "forward_count");					  	
							 	wbTemplate.renderVariable("forward_count", forward_count);
							 	
							 	String comment_count = CentUtils.Utils.getValueForKey(wb, "comment_count");					  	
							 	wbTemplate.renderVariable("comment_count", comment_count);
								
								String original_image_url = CentUtils.Utils.getValueForKey(wb, "original_image_url");
							 	if(!(original_image_url.equals(""))) {
							 		wbTemplate.beginRenderSection("original_image_url");								
							 		wbTemplate.renderVariable("original_image_url", "http://m.finance.example"+original_image_url);
							 		wbTemplate.endRenderSection();
							 	}
							 	
							 	// Each forwarded item updates a per-id forward text held by the
							 	// Global application: it is removed when original_user_id is
							 	// empty, and otherwise set.
							 	Global app = (Global) this.homeActivity.getApplication();
							 	if(original_user_id == null || original_user_id.equals("")){
							 		// remove the message for forward
							 		app.removeForwardMsg(wbID);
							 	} else{
									// Strips opening and closing anchor tags but keeps their text.
									// For example, user_name "A" and message <a href="x">up</a>
									// today give "//@A：up today".
									message = message.replaceAll("<a href=[^>]*>|</a>", "");
									String forwardMsg = "//" + "@" + user_name + "："+ message;
									app.setForwardMsg(wbID, forwardMsg);
							 	}
							 	
							wbTemplate.endRenderSection();
						}
					
					wbTemplate.endRenderSection();
					
				}
			}
			
			String htmlData = wbTemplate.process().toString();
			
			// Falls back to a short "暂无" page when the template renders nothing.
			if(htmlData == null || htmlData.length() <= 0){
				htmlData = "<br/><div style=\"text-align: center; color: #a1a3a6\">暂无</div>";
			}
			webView.loadDataWithBaseURL("", htmlData, "text/html", "utf-8", "");
		}
		// Cleared after rendering, so a later getView goes back to building a fresh WebView on the
		// next refresh.
		isLoadingMore = false;
	}
	
	/**
	 * Every link tapped in the feed goes to homeActivity; returning true keeps the WebView from
	 * navigating itself.
	 */
	public boolean overrideUrlLoading(String url) {
		this.homeActivity.shouldOverrideUrlLoading(url);
		return true;
	}
		
	/**
	 * Always exposes exactly two rows: row 0 hosts the WebView holding the entire rendered feed,
	 * and row 1 is the load-more cell. Items and ids are not used.
	 */
	public class ListViewAdaper extends BaseAdapter {
		private HomeActivity activity = null;
		private LayoutInflater inflater = null;
		private ListView ListView = null;
		public LoadViewTag loadViewTag = null;
		
		
		public ListViewAdaper(HomeActivity activity, ListView listView){
			this.activity = activity;
			this.inflater = LayoutInflater.from(this.activity);
			ListView = listView;
			ListView.setAdapter(this);
			// Only a tap on the load cell (tagged LoadViewTag) does anything; it starts loadMore.
			ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, final View cell, final int pos, final long id) {
					if(cell.getTag() instanceof LoadViewTag){
						loadMore();
					}
				}
			});
			
			ListView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {	
					// Touches are forwarded to a shared handler, and false is returned so the list
					// still scrolls.
					CentUtils.Utils.thisViewOnTouch(homeActivity, event);
					return false;
				}
			});
			ListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch(scrollState){
						//scrollState有三种状态，分别是SCROLL_STATE_FLING,SCROLL_STATE_IDLE,SCROLL_STATE_TOUCH_SCROLL。
						case SCROLL_STATE_IDLE: // 表示静止不动
						{
							// When scrolling stops with the last row, the load cell, on screen and
							// no feed request running, more items are loaded automatically.
							if(view.getLastVisiblePosition() == (view.getCount() - 1)){
								
								if(!isContacting){
									loadMore();
								}
								
							} 
						}
						break;
	
							
						case SCROLL_STATE_FLING: // 表示ListView正在滚动
							break;
							
						case SCROLL_STATE_TOUCH_SCROLL:
							break;
											
						default:
							break; 
					} 
				}
				
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {						
				}
			}); 
			
		}
		
		public int getCount() {
			return 2;
		}
		
		public int getViewTypeCount() {
			return 2;
		}
		
		public int getItemViewType(int position) {
			// Position 0 gets normalType and every later position gets loadMoreCell; with getCount
			// fixed at 2 that is exactly one of each.
			return position < 1 ? normalType : loadMoreCell;
		}
		
		public Object getItem(int position) {
			return null;
		}
		
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * First inflates a cell and attaches a holder tag, or takes the tag from a recycled cell.
		 * Then row 0 decides whether to build, re-render or keep its WebView, and row 1 refreshes
		 * the load cell's label.
		 */
		@SuppressLint("SetJavaScriptEnabled")
		public View getView(int pos, View view, ViewGroup parent) {
			View myCell = view;
			
			WebViewTag webViewTag = null;
			
			final int type = getItemViewType(pos);
			

			
			if (view == null) {
				switch (type) {
				case normalType: {
					try {
						webViewTag = new WebViewTag();
						myCell = this.inflater.inflate(R.layout.webview_cell, null);
					
						webViewTag.contentLayout = (RelativeLayout) myCell.findViewById(R.id.contentLayout);
						
						myCell.setTag(webViewTag);

					} catch (Exception e) {
						Log.v("wbcommentlist view getView method exception:", String.valueOf(e));
						return myCell;
					}
				}
				break;
				case loadMoreCell: {
					try {
						// mappingLoadView reads this field, so it may only be called once row 1
						// has been bound at least once.
						loadViewTag = new LoadViewTag();
						
						myCell = this.inflater.inflate(R.layout.list_view_load_cell,null);
						
						loadViewTag.downloadingInfoText = (TextView) myCell.findViewById(R.id.downloadingInfoText);
						loadViewTag.progressBar = (ProgressBar) myCell.findViewById(R.id.progressBar);
						
						myCell.setTag(loadViewTag);
					} catch (Exception e) {
						Log.v("wbcommentlist view getView method exception:", String.valueOf(e));
						return myCell;
					}
				}
				break;
				default:
					break;
				}
			} else {
				switch (type) {
				case normalType: {
					try {
						webViewTag = (WebViewTag) myCell.getTag();
					} catch (Exception e) {
						Log.v("wbcommentlist view getView method exception:", String.valueOf(e));
						return myCell;
					}
				}
				break;
				case loadMoreCell: {
					try{
						loadViewTag = (LoadViewTag) myCell.getTag();
					} catch (Exception e) {
						Log.v("wbcommentlist view getView method exception:", String.valueOf(e));
						return myCell;
					}
				}
				break;
				default:
					break;
				}
			}

			switch (type) {
			case normalType: {
				try {
					// A new WebView is built only when new data arrived and either no load-more is
					// running or no WebView exists yet. During a load-more the existing WebView is
					// re-rendered in place instead.
					if(ifWebviewNeedsUpdate() && (!ifWebviewIsLoadMore() || webViewTag.webView == null)){
						WebView webView = new WebView(homeActivity);
						
						webView.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {	
								CentUtils.Utils.thisViewOnTouch(homeActivity, event);
									return false;
							}
						});
						

						
						// The rendered template relies on JavaScript, so it is turned on for every
						// new WebView.
						webView.getSettings().setJavaScriptEnabled(true);
	
						webView.setWebViewClient(new WebViewClient(){
							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								MyHomeViewController.this.overrideUrlLoading(url);
								return true;
							}
						});
						
						// The new WebView is filled before it replaces the old one in the cell.
						MyHomeViewController.this.mappingWebView(webView);
						
						// The old WebView is removed from the layout and destroyed before the new
						// one takes its place, so only one exists per cell.
						webViewTag.contentLayout.removeAllViews();
						//用于销毁
						if(webViewTag.webView != null){
							webViewTag.webView.destroy();
						}
						webViewTag.webView = webView;
						webViewTag.contentLayout.addView(webView);
						
					} else{
						if(ifWebviewIsLoadMore()){
							MyHomeViewController.this.mappingWebView(webViewTag.webView);
						}
					}
				} catch (Exception e) {
					Log.v("wbcommentlist view getView method exception:", String.valueOf(e));
				}
			}
				return myCell;
			case loadMoreCell: {
				try {
					// The label shown follows isLoadingMore, not the true passed here.
					mappingLoadView(true);
				} catch (Exception e) {
					Log.v("wbcommentlist view getView method exception:", String.valueOf(e));
				}
			}
			return myCell;
			default:
				return myCell;
			}

			
		}

		public boolean ifWebviewNeedsUpdate() {
			return MyHomeViewController.this.needsUpdateWebView;
		}
		
		public boolean ifWebviewIsLoadMore(){
			return isLoadingMore;
		}

		/**
		 * Marks a load in progress, shows the spinner, moves to the next page when the held items
		 * fill whole pages, then sends the request. For example, 20 held with per_page 20 and
		 * wbPage 1 gives 20 % 20 == 0 and 20 / 20 + 1 == 2 != 1, so wbPage becomes 2 and the
		 * request is page 1 with 40 items. With 35 held, the remainder 15 leaves wbPage unchanged.
		 */
		public void loadMore() {
			Log.v("loadMore-->","loadMore");
			isLoadingMore = true;
			mappingLoadView(isLoadingMore);
			
			int wbnum = wbHoldingArray.size() % per_page;
			int wbNum2 = wbHoldingArray.size() / per_page + 1;
			

			if(wbnum == 0 && wbNum2 != wbPage ){
				changePage = true;
				wbPage++;
			}
			wbButtonClicked();
		}
		
		
		/**
		 * Ignores its argument: a spinner with "正在加载..." while isLoadingMore is true, otherwise no
		 * spinner and "显示更多". It needs loadViewTag set by row 1's getView.
		 */
		private void mappingLoadView(boolean isLoadingMore) {
			if(ifWebviewIsLoadMore()){
				loadViewTag.progressBar.setVisibility(View.VISIBLE);
				loadViewTag.downloadingInfoText.setText("正在加载...");
			} else{
				loadViewTag.progressBar.setVisibility(View.GONE);
				loadViewTag.downloadingInfoText.setText("显示更多");
			}
		}

		public class LoadViewTag {
			public TextView downloadingInfoText = null;
			public ProgressBar progressBar = null;
		}

		/**
		 * Holder for row 0: the WebView currently shown, kept so it can be reused or destroyed,
		 * and the layout it sits in.
		 */
		public class WebViewTag {
			WebView webView = null;
			RelativeLayout contentLayout = null;
		}
	}

	// 获得person对象的四个模块的信息
	public void getPersonMethod(){
		
		// Counts are fetched only for a logged-in user, sending the stored userId and loginKey;
		// the reply goes to the method named "getPersonResult".
		if(UserInfo.getUserInfo(activity).isLogin()){
			
			HashMap<String, String> params = new HashMap<String, String>();
			
			String userId = UserInfo.getUserInfo(activity).getUser().get("userId");
			String loginKey = UserInfo.getUserInfo(activity).getUser().get("loginKey");
			params.put("userId", userId);
			params.put("loginKey", loginKey);
			CentModel.model("/person", params, activity, this, "getPersonResult", true, 3, null);
		}
		
	}

	/**
	 * State 100 parses a Person and writes its four counts into the header text views. State 300
	 * opens the login modal with a toast. A null reply shows a retry toast, and other states are
	 * ignored.
	 */
	public void getPersonResult(JSONObject jsonData,HashMap<String, Object> discardedMapData) throws JSONException{		
		
		if(jsonData != null){	
			int state = jsonData.getInt("state");
			Log.v("getPersonResult----->",String.valueOf(jsonData));
			switch (state) {
				case 100: {	
					person = Person.FormatPerson(jsonData);	
					// 加载人员等相关
					if(person != null){
						TextView attention = (TextView) this.mFindViewById(R.id.attention_num_textView);
						TextView fans = (TextView) this.mFindViewById(R.id.fansi_num_textView);
						TextView speak = (TextView) this.mFindViewById(R.id.speak_num_textView);
						TextView predict = (TextView) this.mFindViewById(R.id.predict_num_textView);
						
						attention.setText(person.listenerCount);
						fans.setText(person.followCount);
						speak.setText(person.broadcastCount);
						predict.setText(person.forecastCount);
					}
				}
					break;
				case 300: {	//未登录，请重新登录
					
					((SmartActivity) activity).startSmartActivityAsModalForResult(LoginModalViewActivity.class);
					Toast.makeText(activity, "登录失败,请重新登录", Toast.LENGTH_SHORT).show();
				}
				default:
				break;
				}
				
		} else {
			Toast.makeText(activity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	@Override
	public void finishHomePageMethod(int flag) {
		Log.v("finishHomePageMethod----->",String.valueOf(flag));
		// Flags 10, 20 and 30 switch the feed to followed users, favoured stocks or the user's own
		// posts, reset to the first page and reload; other flags do nothing.
		switch (flag) {

		case 10:		// 直接跳转到关注..
			this.personType = "listenerWb";
			wbPage = 1;
			this.wbButtonClicked();
			break;
		case 20:
			this.personType = "favorStockWb";	// 自选股跳转
			wbPage = 1;
			this.wbButtonClicked();
			break;
		case 30:
			this.personType = "wb";				// 发言跳转
			wbPage = 1;
			this.wbButtonClicked();
			break;
		default:
			break;
		}
	}

	//  编辑微博界面回来的方法
	@Override
	public void finishMethod(boolean isModal) {
		// After the editing screen returns, the feed goes back to the first page and reloads;
		// isModal is not used.
		wbPage = 1;
		wbButtonClicked();
	}
	
}
