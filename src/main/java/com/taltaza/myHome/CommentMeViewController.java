/*
 * Shows the comments other users made on the current user as one HTML page in a WebView, with a
 * "load more" cell below it, inside a pull-to-refresh list. buttonClicked posts a request to
 * /commentsOnMe, and atmeReceived takes the reply, stores it and marks the web view stale. The
 * adapter's getView then calls mappingWebView, which turns the stored comments into HTML through
 * the template. Paging uses the shared fields wbPage, changePage, isLoadingMore and isContacting.
 * The list always refetches from page 1 with a larger per_page instead of appending pages.
 */
package com.taltaza.myHome;

import android.annotation.SuppressLint;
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

/**
 * Also acts as the data source for the drag-refreshable list, so pulling the list down comes back
 * here through updateDataCauseByDragging.
 */
public class CommentMeViewController extends ViewController implements DragRefreshableListWidget.DataSourceDelegate  {
	
	/**
	 * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount()-1,
	 * which is 0 or 1 here.
	 */
	private final static int normalType = 0;
	
	private final static int loadMoreCell = 1;

	
	private HomeActivity homeActivity = null;
	
	
	public DragRefreshableListViewController dragRefreshableListViewController = null;
	
	public RelativeLayout contentLayout = null;
	
	private CentTextTemplate template = null;
	
	protected ListViewAdaper adapter = null;

	
	/**
	 * Set when fresh data arrives and cleared by mappingWebView; getView only rebuilds the web
	 * view while it is true.
	 */
	public boolean needsUpdateWebView = false;
	

	
	/**
	 * True from loadMore until the reply is rendered or fails; the load cell shows its spinner
	 * while this is set.
	 */
	private boolean  isLoadingMore = false;
	
	/**
	 * Last successful reply, kept so getView can render it later, after notifyDataSetChanged.
	 */
	private JSONObject commentData = null;
	
	/**
	 * Replaced, never appended, on each render; its size drives the page arithmetic in loadMore.
	 */
	public  ArrayList<JSONObject> commentMeHoldingArray = new ArrayList<JSONObject>();

	
	/**
	 * Number of pages shown so far; it only grows, in loadMore.
	 */
	private int wbPage = 1;
	
	/**
	 * One-shot flag set by loadMore and cleared by the next request.
	 */
	private boolean changePage = false;
	
	/**
	 * Guards against overlapping requests; it is cleared only in atmeReceived, so a reply that
	 * never arrives blocks further requests.
	 */
	private boolean isContacting =  false;

	
	public HashMap<String, JSONObject> wbDataDictionary = new HashMap<String, JSONObject>();
	
	public Person myself = null;
	
	public int per_page = 8;
		    
    public String personType  = "listenerWb";
	
    public boolean   initData = false;
    
    
	public boolean networking;
	
	public boolean isLoadMore ;

	/**
	 * Sets the title, lets the home button slide the side bar to 0.0F and hides the back button.
	 * It then places the refreshable list below the bottom tab layout, loads the HTML template,
	 * and builds the adapter, which attaches itself to the list.
	 */
	public CommentMeViewController(HomeActivity home, int callingViewControllerID) {
		super(home, callingViewControllerID);
	
		homeActivity = home;
		TextView titleText = (TextView)this.mFindViewById(R.id.view_title);
		titleText.setText("评论我的");
		
	
		Button homeButton = (Button)this.mFindViewById(R.id.home_button);
		Button backButton = (Button)this.mFindViewById(R.id.back_button);
		
		
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				homeActivity.slidingBarAnimation(0.0F);
			}
		});
		
		backButton.setVisibility(View.INVISIBLE);
		
		// 可刷新列表
		this.dragRefreshableListViewController = new DragRefreshableListViewController(home, R.layout.drag_refreshable_list_widget, this);
	    //A- 为了显示可下拉刷新
		RelativeLayout.LayoutParams layoutParaTable = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		layoutParaTable.addRule(RelativeLayout.BELOW,R.id.tab_bottom_relative_layout);
		
		
		this.contentLayout = (RelativeLayout)this.mFindViewById(R.id.content_relative_layout);
		this.contentLayout.addView(this.dragRefreshableListViewController.view,layoutParaTable);
		
		this.networking = false;
		
		this.isLoadMore = false;
		
		this.template = new CentTextTemplate(home, "newCommentsOnMeTemplate.html");
		
		this.adapter = new ListViewAdaper(homeActivity, this.dragRefreshableListViewController.listView);		
	}
	
	/**
	 * A pull-to-refresh reloads with the current paging state, so the pages already loaded stay in
	 * the list.
	 */
	@Override
	public void updateDataCauseByDragging() {
		
		Log.v("comment", "updateDataCauseByDragging");
		
		this.buttonClicked();
	}

	@Override
	public void moveBoxShow() {
		
	}

	@Override
	public void moveBoxHide() {
		
	}
	
	
	/**
	 * Sends one request unless another is still pending; further calls are dropped until
	 * atmeReceived runs.
	 */
	public void buttonClicked(){
		
		Log.v("buttonClicked:", "buttonClicked clicked");
         
		this.initData = true;
		
		if(!this.isContacting)
		{
			this.isContacting = true;
			HashMap<String, String> loginValues = new HashMap<String, String>();
			
			UserInfo loginInfo = UserInfo.getUserInfo(homeActivity);
			String loginKey = loginInfo.getUser().get("loginKey");
			loginValues.put("loginKey", loginKey);
		
			// The first load asks for page 1 with 8 items. Later loads go to the other branch,
			// e.g. wbPage 3 asks for page 1 with 24 items, so the full list comes back in one
			// reply.
			if(!this.changePage && this.wbPage == 1)
			{
				loginValues.put("page", String.valueOf(this.wbPage));
				loginValues.put("per_page", String.valueOf(this.per_page));
			}
			else
			{
				this.changePage = false;
				// reload all pages loaded so far in one request
				
				loginValues.put("page", "1");
				loginValues.put("per_page", String.valueOf(this.wbPage * this.per_page));
			}
		
		

			// Names atmeReceived as the handler for the reply, so that method name must not
			// change.
			CentModel.model("/commentsOnMe", loginValues, homeActivity, this, "atmeReceived", false, 3, null);
		
	    }
		
	}
	
	
	/**
	 * Handles the /commentsOnMe reply; a null object means the request failed.
	 */
	public void atmeReceived(JSONObject anObject, HashMap<String, Object> params) throws JSONException{
		
		this.isContacting = false;
		
		// Ends the pull-to-refresh indicator on every reply, success or not.
		this.dragRefreshableListViewController.delegateDidFinishLoad();
		// A failed load more resets the flag, so the load cell shows its idle label and can be
		// tapped again.
		if(this.isLoadingMore && (anObject == null || anObject.getInt("state") != 100)){	// 加载更多失败, 可再点
			this.isLoadingMore = false;
			adapter.mappingLoadView(false);
		}
		
		if(anObject != null)
	    {
		
		    int state = anObject.getInt("state");
		    switch (state) {
			 	// State 100 is success: the data is kept and the list is told to redraw, and that
			 	// redraw renders the HTML in getView.
			 	case 100:
			 		this.needsUpdateWebView = true;
				    commentData = anObject;
				    adapter.mappingLoadView(false);
				    adapter.notifyDataSetChanged();
			 		break;
			 	case 200:
			 		Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
			 		break;
			 	case 300:
			 		// State 300 opens the login screen as a modal.
			 		homeActivity.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
			 		
			 		break;
			
		    default:
			 	break;
		    }
	    
	    }
	    
	}
	
	
	/**
	 * Clears the stale flag before rendering, so a later getView does not rebuild the web view
	 * again for the same data.
	 */
	public void mappingWebView(WebView webView) throws JSONException{
		Log.v("atme->mappingWebView", "mappingWebView");
		
		this.needsUpdateWebView = false;
		
		this.wbParser(this.commentData, webView);

	}
	
	/**
	 * Does nothing when there is no data or no "wb" key. Even then it still ends the loading state
	 * at the bottom.
	 */
	private void wbParser(JSONObject commentData, WebView webView)  throws JSONException {
		if(commentData != null && commentData.has("wb"))
		{
			this.template.clear();
			
			JSONArray letterArray=commentData.getJSONArray("wb");
			// An empty "wb" array shows a centred "no comments" placeholder and leaves the method
			// early.
			if(letterArray.length() <= 0) {
				commentMeHoldingArray.clear();
				if (commentMeHoldingArray.size() <= 0) {
					webView.loadDataWithBaseURL("","<br/><div style=\"text-align: center ;color: #a1a3a6; line-height: 24px;\">暂无评论<div>", "text/html", "utf-8","");     
		       }
				this.isLoadingMore = false;
				return;
			}
			// Replaces the old entries. The reply already holds every page from page 1, so
			// appending would duplicate them.
			commentMeHoldingArray.clear();
			for (int i = 0; i < letterArray.length(); i++) {
				JSONObject comment = letterArray.getJSONObject(i);
				commentMeHoldingArray.add(comment);
			}
			
			
			// Each comment fills one "loop" section of the template; every section must be closed
			// with endRenderSection before process is called.
			for (JSONObject letterMe : commentMeHoldingArray) {
				if(letterMe instanceof JSONObject)
				 {
					template.beginRenderSection("loop");

					
					
					String user_image_url = CentUtils.Utils.getValueForKey(letterMe, "user_image_url");
				    // The server sends a relative image path, so the site host is put in front of
				    // it.
				    this.template.renderVariable("user_image_url", "http://m.appsite.example"+user_image_url);
				    
					String user_id = CentUtils.Utils.getValueForKey(letterMe, "user_id");
					
				    this.template.renderVariable("user_id", user_id);
				    
				    String user_name = CentUtils.Utils.getValueForKey(letterMe, "user_name");
					
				    this.template.renderVariable("user_name", user_name);
				    
				    String wbID = CentUtils.Utils.getValueForKey(letterMe, "message_id");
					this.template.renderVariable("id", wbID);
					
					String myID = CentUtils.Utils.getValueForKey(letterMe, "id");
					this.template.renderVariable("myID", myID);
					
					String time = CentUtils.Utils.getValueForKey(letterMe, "time");
					this.template.renderVariable("time", time);
					
					String message = CentUtils.Utils.getValueForKey(letterMe, "message");
					// Points the link-button image at the app's bundled asset file instead of a
					// server path.
					message = message.replaceAll("images/md/wbLinkButton", "file:///android_asset/images/md/wblinkbutton");
					this.template.renderVariable("message", message);
					
					String comment = CentUtils.Utils.getValueForKey(letterMe, "comment");
					comment = comment.replaceAll("images/md/wbLinkButton", "file:///android_asset/images/md/wblinkbutton");
					this.template.renderVariable("comment", comment);
					
					this.template.endRenderSection();
					
				 }
			}		
			String htmlData = this.template.process().toString();
			
			// Falls back to a short placeholder if the template produced no text.
			if(htmlData == null || htmlData.length() <= 0)
			{
				htmlData  = "<br/><div style=\"text-align: center; color: #a1a3a6\">暂无</div>";
			}
			
			
			webView.loadDataWithBaseURL("", htmlData, "text/html", "utf-8","");
		}
		
		
		// Runs after every render, so the load cell returns to its idle label on the next
		// mappingLoadView.
		this.isLoadingMore=false;
	}
	
	
	/**
	 * Passes every link tapped in the page to the activity; returning true stops the WebView from
	 * navigating by itself.
	 */
	public boolean overrideUrlLoading(String url) {
	
		homeActivity.shouldOverrideUrlLoading(url);

		return true;
	}	
	
	
	//adapter
	public class ListViewAdaper extends BaseAdapter {
		private HomeActivity activity = null;
		private LayoutInflater inflater = null;
		private ListView ListView = null;
		
		public LoadViewTag loadViewTag = null;
		
		/**
		 * Registers itself and its tap, touch and scroll listeners on the list, so it must be
		 * built after the list exists.
		 */
		public ListViewAdaper(HomeActivity activity, ListView listview) {
			this.activity = activity;
            this.inflater = LayoutInflater.from(this.activity);
            ListView = listview;
            ListView.setAdapter(this);
            
            ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View cell, int row,
						long id) {
					
					// Only the load cell carries a LoadViewTag, so only tapping that row loads
					// more.
					if(cell.getTag() instanceof LoadViewTag) {
						loadMore();
					}
				}
			});	
            
            
		    ListView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					
					CentUtils.Utils.thisViewOnTouch(homeActivity, event);
					// Returning false lets the list go on handling the touch after the activity
					// has seen it.
					return false;
				}
			});
		    
            
           ListView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() 	 {
					
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						
						
						switch (scrollState) {
						 case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							 
							 // With only two rows, the last visible position equals count-1 only
							 // when the load cell is on screen. Scrolling to it and stopping
							 // triggers load more.
							 if(view.getLastVisiblePosition() == (view.getCount() - 1) && !isContacting) {
								 
								 loadMore();
								 
							 }
						      break;
						
						case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							
							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
							
							break;
						default:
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
			// Always two rows: the web view with all comments in row 0 and the load cell in row 1.
			return 2;
		}		
		

		
		@Override
		public int getViewTypeCount() {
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

		/**
		 * Inflates or reuses the cell for the row type, then refreshes it. Any exception is logged
		 * and the view is returned as it is.
		 */
		@SuppressLint("SetJavaScriptEnabled") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
		       
			WebViewTag webViewTag = null;
			
			int type = this.getItemViewType(position);
		
			
			
			if(convertView  == null) {
			try
			{
				switch (type) {
					case normalType:
						webViewTag = new WebViewTag();
						convertView = inflater.inflate(R.layout.webview_cell, null);
						
						webViewTag.contentLayout = (RelativeLayout)convertView.findViewById(R.id.contentLayout);
						
						
						convertView.setTag(webViewTag);
						break;
						
					case loadMoreCell:
						loadViewTag = new LoadViewTag();
						
						convertView = inflater.inflate(R.layout.list_view_load_cell, null);
						loadViewTag.downloadingInfoText = (TextView)convertView.findViewById(R.id.downloadingInfoText);
					
						loadViewTag.progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);
					

						convertView.setTag(loadViewTag);
						break;
					default:
						break;
				}
			}
			catch(Exception e)
			{
				Log.v("letterViewController getView method exception:", String.valueOf(e));
				return convertView;
			}
			
			}else{
				try
				{	
					
						switch (type) {
							case normalType:
								webViewTag = (WebViewTag)convertView.getTag();
								break;
								case loadMoreCell:
								loadViewTag = (LoadViewTag)convertView.getTag();
								break;
							default:
								break;
					   }
				   }catch(Exception e){
				Log.v("letterViewController getView method exception:", String.valueOf(e));
				return convertView;
			}
			}
			
			try	{			
					switch (type) {
						case normalType:
							// A new WebView is built only when data is stale and either no load
							// more is pending or no WebView exists yet. During a load more the
							// existing WebView is reused, so the page is not replaced by a blank
							// view.
							if(ifWebviewNeedsUpdate() && (!ifWebviewIsLoadMore() || webViewTag.webView == null))
							{
							
							WebView webView = new WebView(homeActivity);
				            
							
							
							webView.setOnTouchListener(new View.OnTouchListener() {
								
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									
									CentUtils.Utils.thisViewOnTouch(homeActivity, event);		
									
									return false;
								}
							});
							
				            // The template HTML needs JavaScript; links go through
				            // overrideUrlLoading.
				            webView.getSettings().setJavaScriptEnabled(true);

				            
				            webView.setWebViewClient(new WebViewClient() {
								
								@Override
								public boolean shouldOverrideUrlLoading(WebView view, String url) {
								
									overrideUrlLoading(url);
									return true;
								}
							});
				            
				            
				            // The HTML is loaded before the WebView is swapped into the cell, so
				            // the old one is removed only once its replacement has content.
				            mappingWebView(webView);

				            webViewTag.contentLayout.removeAllViews();
				            webViewTag.webView = webView;
				            webViewTag.contentLayout.addView(webView);
				    
							}
							else if(ifWebviewIsLoadMore()){
								// Re-renders into the WebView already in the cell while a load
								// more is pending.
								mappingWebView(webViewTag.webView); 
							}
							break;
							
						case loadMoreCell:
								 // Refreshes the load cell's label each time the row is drawn.
								 mappingLoadView(true);
							break;
						default:
							break;
				}
			}catch(Exception e)
			{
				Log.v("letterViewController getView method exception:", String.valueOf(e));
			}
			
			
			return convertView;
		}
		
		/**
		 * Holder kept as the normal cell's tag so a recycled cell keeps its WebView.
		 */
		public class WebViewTag
		{
			RelativeLayout contentLayout = null;
			WebView webView = null;
		}
		
      
		/**
		 * Holder for the load cell; the adapter keeps the last one in loadViewTag for
		 * mappingLoadView.
		 */
		public class LoadViewTag
		{
	        public TextView   downloadingInfoText = null;
	        public ProgressBar  progressBar = null;
	     
		}
		
	
		public boolean ifWebviewNeedsUpdate() {
			return needsUpdateWebView   ;
		}

		public boolean ifWebviewIsLoadMore() {
			return isLoadingMore  ;
		}
		

		/**
		 * Shows the spinner and moves to the next page only when the pages held are full, then
		 * sends the request.
		 */
		public void loadMore() {
			Log.v("loadMore-->", "loadMore");
			isLoadingMore = true;
			mappingLoadView(true);
			 // For example, 16 held comments with per_page 8 give remainder 0 and 3; if wbPage is
			 // 2 it becomes 3, and 24 items are requested. With 13 held comments the remainder is
			 // 5, so the page stays the same and the same range is fetched again.
			 int wbnum =  commentMeHoldingArray.size()%per_page;
			 int wbNum2 = commentMeHoldingArray.size() / per_page +1;
			 if(wbnum == 0&&wbNum2!=wbPage)
			 {
				 changePage =true;
				 wbPage++;
			 }
			 buttonClicked();
		}
		
		/**
		 * The label and spinner follow isLoadingMore: "loading" with the spinner while it is set,
		 * "show more" without it otherwise. loadViewTag must already exist, which means row 1 must
		 * have been drawn.
		 */
		private void mappingLoadView(boolean isLoadMoreCell)
		{
			   
			  if(ifWebviewIsLoadMore()){
				  loadViewTag.progressBar.setVisibility(View.VISIBLE);				  	
				  loadViewTag.downloadingInfoText.setText("正在加载...");
			  }else{
				  
				   loadViewTag.progressBar.setVisibility(View.GONE);
				   loadViewTag.downloadingInfoText.setText("显示更多");
			  }

		}	
	}
	
	
	
}
