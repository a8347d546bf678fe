/*
 * Shows the signed-in user's "@me" messages as one HTML page inside a single WebView list cell,
 * followed by a "show more" cell. buttonClicked sends a /atMe request through CentModel, which
 * calls atmeReceived back by name. A successful reply is stored, and notifyDataSetChanged makes
 * the adapter's getView build or reuse the WebView, which mappingWebView fills by running wbParser
 * over the stored data with the atmeTemplate.html template. Paging never appends: loading more
 * raises wbPage and asks again for page 1 with wbPage times per_page items, then re-renders the
 * whole list. The flags isContacting, isLoadingMore and needsUpdateWebView are shared by the
 * request, reply and adapter paths.
 */
package com.taltaza.myHome;

import android.annotation.SuppressLint;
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
 * Serves as the pull-to-refresh list's data source delegate and as the callback target when a
 * comment edit finishes.
 */
public class AtMeViewController extends ViewController implements DragRefreshableListWidget.DataSourceDelegate,EditCommentActivity.EditCommentFinish{
	private HomeActivity homeActivity = null; 
	public DragRefreshableListViewController dragRefreshableListViewController = null; // 添加主要的的listview
    public RelativeLayout contentLayout = null;  //添加整个contentlayout
     
    private CentTextTemplate template = null;  //网页模板的对象
    protected ListViewAdaper adapter = null;
    
    /**
     * Set on every successful reply and cleared by mappingWebView, so getView rebuilds the WebView
     * once per reply and leaves it alone on later redraws.
     */
    public boolean needsUpdateWebView = false; // 网页内容需要更新，否则问用缓存而不去更新
    /**
     * True from loadMore until wbParser finishes or a failed reply arrives; while true, getView
     * refills the existing WebView instead of replacing it, and the load cell shows its progress
     * state.
     */
    private boolean isLoadingMore = false; //正在加载下一页
    
    private JSONObject atMeData = null;
    /**
     * Items from the latest rendered reply, replaced on every render; its size tells loadMore how
     * many full pages are already on screen.
     */
    public ArrayList<JSONObject> atMeHoldingArray = new ArrayList<JSONObject>();
    private static final int normalType = 0;
	private static final int loadMoreCell = 1;
    /**
     * Number of pages of per_page items currently wanted; 1 means only the first page.
     */
    private int wbPage = 1;
    private boolean changePage = false;
    /**
     * True while a request is in flight; buttonClicked returns at once while it is set, so taps,
     * scrolls and refreshes cannot stack requests.
     */
    private boolean isContacting = false;
    
    /**
     * Every rendered item keyed by its id; entries are added or replaced, and this class never
     * removes them.
     */
    public HashMap<String,JSONObject> wbDataDictionary=new HashMap<String,JSONObject>();
    public Person myself = null;
    public int per_page = 8;
    public boolean	initData						= false;								// 是否已初始化过
    
    public TextView tittle = null;
    public ImageView tittleImage = null;
    
    public boolean networking;
    public boolean isLoadMore;
    
    public AtMeViewController(HomeActivity parentActivity,int viewID,boolean backOrHome ) {
    	super(parentActivity, viewID);
    	homeActivity = parentActivity;
		
		// 设置标题
		tittle = (TextView)mFindViewById(R.id.view_title);
		tittle.setVisibility(View.GONE);
		tittleImage = (ImageView)mFindViewById(R.id.view_title_image);
		tittleImage.setImageResource(R.drawable.btn_atme);
		
		// 设置主页按钮
		Button homeButton =(Button)mFindViewById(R.id.home_button);
		Button backButton =(Button)mFindViewById(R.id.back_button);
		
		// True gives a back button that pops this controller; false gives a home button that opens
		// the sliding bar.
		if (backOrHome){
			homeButton.setVisibility(View.INVISIBLE);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					navigationController.popViewController(null);
				}
			});
		}else{
			// 设置主页按钮
			homeButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.INVISIBLE);
			homeButton.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
					homeActivity.slidingBarAnimation(0);
				}
			});
		}
		

		
		// 设置listview
		dragRefreshableListViewController = new DragRefreshableListViewController(
				parentActivity, R.layout.drag_refreshable_list_widget, this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// The list fills the content area below the tab bar.
		params.addRule(RelativeLayout.BELOW, R.id.tab_bottom_relative_layout);

		contentLayout = (RelativeLayout) mFindViewById(R.id.content_relative_layout);
		contentLayout.addView(dragRefreshableListViewController.view, params);

		// 设置是否正在网络过
		networking = false;
		isLoadMore = false;

		template = new CentTextTemplate(parentActivity,"atmeTemplate.html");
		// The adapter's constructor attaches itself and its click, touch and scroll listeners to
		// this list view.
		adapter = new ListViewAdaper(parentActivity,dragRefreshableListViewController.listView);
	}
	
	// 下拉时重新刷新最新的wb
	public void updateDataCauseByDragging() { 
		// Pull-to-refresh drops back to a single page before requesting again.
		wbPage = 1;
		buttonClicked();
    }
	
	public void moveBoxShow() {
	}
	
	public void moveBoxHide() {
	}
	
	// 当按“@我”按钮时
	public void buttonClicked(){
		Log.v("buttonClicked:", "buttonClicked clicked");
		initData = true;
		// Only one request at a time; isContacting is cleared in atmeReceived, whatever the reply.
		if(false==isContacting){
			isContacting = true;
		}else{
			return;
		}
				
		HashMap<String,String> params = new HashMap<String,String>();	
		String loginKey = UserInfo.getUserInfo(homeActivity).getUser().get("loginKey");
		
		params.put("loginKey", loginKey);
		// Any page after the first reloads everything from page 1 in one request; for example
		// wbPage 3 with per_page 8 sends page=1 and per_page=24.
		if(true==changePage || wbPage!=1){
			changePage = false;
			int num = wbPage*per_page;
			params.put("page", "1");
			params.put("per_page", String.valueOf(num));
		}else{
			params.put("page", String.valueOf(wbPage));
			params.put("per_page", String.valueOf(per_page));
		}
		// CentModel calls atmeReceived on this object when the reply arrives; the method name is
		// passed as a string, so renaming it breaks the callback.
		CentModel.model("/atMe", params, homeActivity, this, "atmeReceived", false, 3, null);
	}
	
	public void atmeReceived(JSONObject data,HashMap<String, Object> extraData) throws JSONException{
		// Cleared first so a failed or odd reply still lets the next request go out.
		isContacting = false;
		dragRefreshableListViewController.delegateDidFinishLoad();
		// A failed load-more returns the load cell to its tappable state so the user can try
		// again.
		if(isLoadingMore && (data == null || data.getInt("state") != 100)){	// 加载更多失败, 可再点
			isLoadingMore = false;
			adapter.mappingLoadView(false);
		}
		if(data!=null){
			int state = data.getInt("state");
			switch (state) {
				case 100:
					// Marks the WebView for a rebuild; notifyDataSetChanged then makes getView
					// call mappingWebView with this data.
					needsUpdateWebView = true;
					atMeData = data;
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
	
	public void mappingWebView(WebView wbView) throws JSONException { // 循环渲染webview
		Log.v("atme->mappingWebView", "mappingWebView");
		// Cleared before rendering so that redraws triggered by scrolling do not rebuild the
		// WebView again.
		needsUpdateWebView = false;
		wbParser(atMeData,wbView);
	}
	
	//网页模板进行数据添加
	private void wbParser(JSONObject thisResponceData,WebView wv) throws JSONException { // 循环渲染webview
		// With no data or no "wb" array the WebView is left untouched, but isLoadingMore is still
		// reset at the end.
		if(thisResponceData!=null && thisResponceData.has("wb")){
			
			template.clear();                             //网页模板进行清理
			JSONArray letterArray = thisResponceData.getJSONArray("wb");
			
			// An empty array shows a centred "暂无" placeholder and skips the template entirely.
			if (letterArray.length()<= 0) {
				atMeHoldingArray.clear();
				if(atMeHoldingArray.size()<=0){
					wv.loadDataWithBaseURL("","<br/><div style=\"text-align: center ;color: #a1a3a6; line-height: 24px;\">暂无<div>", "text/html", "utf-8", "");
				}
				isLoadingMore = false;
				return;
			}
			
			// The holding array is rebuilt from scratch each time, since every reply holds the
			// whole list from page 1.
			atMeHoldingArray.clear();
			
			for (int i = 0; i < letterArray.length(); i++) {
				JSONObject atme = letterArray.getJSONObject(i);
				atMeHoldingArray.add(atme);    //将letterArray [](json数组)中每一个json的放入atMeHoldingArray数组中
			}
			
			for (JSONObject atme: atMeHoldingArray) {
				
				// Each item goes into "mainLoop" as either a "normal" section (a plain post) or a
				// "loop" section (a forward, when "original_message" is present).
				if(atme instanceof JSONObject){
					
					String key = String.valueOf(atme.getString("id"));
					wbDataDictionary.put(key, atme);    //按id存入字典
					
					template.beginRenderSection("mainLoop"); // 主线循环开始
					
					//第一种情况，当atme.has("original_message")=fasle,即没有“原始信息"的
					if(!atme.has("original_message")){
						template.beginRenderSection("normal"); // normal 段开始
						String user_image_url = CentUtils.Utils.getValueForKey(atme, "user_image_url");
						// Image paths from the server are relative, so the site host is put in
						// front of the encoded path.
						template.renderVariable("user_image_url","http://m.app-site.example" + TextUtils.htmlEncode(user_image_url));
						
						String user_id = CentUtils.Utils.getValueForKey(atme, "user_id");
						template.renderVariable("user_id", TextUtils.htmlEncode(user_id));
						
						String user_name = CentUtils.Utils.getValueForKey(atme, "user_name");
						template.renderVariable("user_name", TextUtils.htmlEncode(user_name));
						
						String wbID = CentUtils.Utils.getValueForKey(atme, "id");
						template.renderVariable("id", TextUtils.htmlEncode(wbID));
						
						String user_point = CentUtils.Utils.getValueForKey(atme, "user_point");
						template.renderVariable("user_point", TextUtils.htmlEncode(user_point));
				
						String time = CentUtils.Utils.getValueForKey(atme, "time");
						template.renderVariable("time", TextUtils.htmlEncode(time));
						
						String message = CentUtils.Utils.getValueForKey(atme, "message");
							   // The message is not HTML-encoded because it carries markup; only
							   // the link-button image path is pointed at the app's bundled
							   // assets.
							   message = message.replaceAll("images/md/wbLinkButton", "file:///android_asset/images/md/wblinkbutton");
						template.renderVariable("message", message);
						
						String forward_count = CentUtils.Utils.getValueForKey(atme, "forward_count");
						template.renderVariable("forward_count",forward_count);					
						
						String comment_count = CentUtils.Utils.getValueForKey(atme, "comment_count");
						template.renderVariable("comment_count",TextUtils.htmlEncode(comment_count));
						
						//第一种情况，本次atme有image_url时的逻辑处理
						String image_url = CentUtils.Utils.getValueForKey(atme, "image_url");
						// An empty image path leaves out the image subsection, so the template
						// shows no image block.
						if(!image_url.equals("")){
							template.beginRenderSection("image_url");
							template.renderVariable("image_url","http://m.app-site.example"+TextUtils.htmlEncode(image_url));
							template.endRenderSection();
						}			
						
						template.endRenderSection(); // normal 段结束
					}
					//第二种情况， 当atme.has("original_message")=true,即存在“原始信息"的
					else{
						
						template.beginRenderSection("loop"); // loop 段开始
						String user_image_url = CentUtils.Utils.getValueForKey(atme, "user_image_url");
						template.renderVariable("user_image_url","http://m.app-site.example" + TextUtils.htmlEncode(user_image_url));
						
						String user_name = CentUtils.Utils.getValueForKey(atme, "user_name");
						template.renderVariable("user_name", TextUtils.htmlEncode(user_name));
						
						String user_id = CentUtils.Utils.getValueForKey(atme, "user_id");
						template.renderVariable("user_id", TextUtils.htmlEncode(user_id));
						
						String wbID = CentUtils.Utils.getValueForKey(atme, "id");
						template.renderVariable("id", TextUtils.htmlEncode(wbID));
						
						String user_point = CentUtils.Utils.getValueForKey(atme, "user_point");
						template.renderVariable("user_point", TextUtils.htmlEncode(user_point));
				
						String time = CentUtils.Utils.getValueForKey(atme, "time");
						template.renderVariable("time", TextUtils.htmlEncode(time));
						
						String message = CentUtils.Utils.getValueForKey(atme, "message");
							   message = message.replaceAll("images/md/wbLinkButton", "file:///android_asset/images/md/wblinkbutton");
						template.renderVariable("message", message);		
						
						String original_user_name = CentUtils.Utils.getValueForKey(atme, "original_user_name");
						template.renderVariable("original_user_name", TextUtils.htmlEncode(original_user_name));
						
						String original_user_id = CentUtils.Utils.getValueForKey(atme, "original_user_id");
						template.renderVariable("original_user_id", TextUtils.htmlEncode(original_user_id));
						
						String original_message = CentUtils.Utils.getValueForKey(atme, "original_message");
						original_message = original_message.replaceAll("images/md/wbLinkButton", "file:///android_asset/images/md/wblinkbutton");
						template.renderVariable("original_message", original_message);
						
						String forward_count = CentUtils.Utils.getValueForKey(atme, "forward_count");
						template.renderVariable("forward_count",forward_count);					
						
						String comment_count = CentUtils.Utils.getValueForKey(atme, "comment_count");
						template.renderVariable("comment_count",comment_count);					
					
						//第二种情况，存在原始信息image_url
						String original_image_url = CentUtils.Utils.getValueForKey(atme, "original_image_url");
						if(!original_image_url.equals("")){
							template.beginRenderSection("original_image_url");
							template.renderVariable("original_image_url","http://m.app-site.example" +TextUtils.htmlEncode(original_image_url));
							template.endRenderSection();
						}
						
						Global app = (Global)homeActivity.getApplication();    			
		    			// For a forward, the post's text with its anchor tags removed is kept in
		    			// Global under the post id as "//@name：message"; without an original
		    			// author any stored text for that id is removed.
		    			if(original_user_id==null || original_user_id.equals("")){
		    				app.removeForwardMsg(wbID);
		    			}else{
		    				message = message.replaceAll("<a href=[^>]*>|</a>", "");
		    				app.setForwardMsg(wbID, "//@"+user_name+"："+message);
		    			}
						
						template.endRenderSection(); // loop 段结束
					}
					
					template.endRenderSection(); // 主线循环结束
				}
			}
			
			// An empty render falls back to the same "暂无" placeholder as an empty list.
			String htmlData = template.process().toString();
			if(htmlData!=null && htmlData.length()>0){
				wv.loadDataWithBaseURL("", htmlData, "text/html", "utf-8", "");
			}else{
				wv.loadDataWithBaseURL("", "<br/><div style=\"text-align: center; color: #a1a3a6\">暂无</div>", "text/html", "utf-8", "");
			}
		}			
		isLoadingMore = false;
	}
	
    /**
     * Hands every link tap to HomeActivity; returning true stops the WebView from navigating by
     * itself.
     */
    public boolean overrideUrlLoading(String url) {
		homeActivity.shouldOverrideUrlLoading(url);
    	return true;
    }
    
    /**
     * Runs after a comment edit finishes: the target flag is not read, and the list reloads from
     * one page.
     */
    public void finishMethod(boolean target){
   wbPage = 1;
   buttonClicked();
    	
    }
	
	 // 分页适配器
    public class  ListViewAdaper extends BaseAdapter {
    	private HomeActivity activity=null;
    	private LayoutInflater inflater=null;
		private ListView ListView = null;
    	public LoadViewTag loadViewTag=null;
        
        /**
         * Sets itself as the list's adapter. Tapping the load cell, or scrolling to the bottom and
         * stopping while no request is running, calls loadMore.
         */
        public ListViewAdaper(HomeActivity thisActivity,ListView thisListView){
			this.activity=thisActivity;
			inflater=LayoutInflater.from(this.activity);
			
			// 增加对ListView的监听
			this.ListView = thisListView;
			ListView.setAdapter(this);
			ListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
					if (cell.getTag() instanceof LoadViewTag) {
						loadMore();
					}
				}   			
			}); 			
			// 增加对触摸动作的监听
			ListView.setOnTouchListener(new View.OnTouchListener() {
  				// Returning false lets the list still handle the touch after CentUtils has seen
  				// it.
  				@Override
  		        public boolean onTouch(View v, MotionEvent event) {
  					// 滚动时候的动作
  					CentUtils.Utils.thisViewOnTouch(homeActivity, event);
  					return false;
  	            }
  			});
			
			// 增加滚轮下拉时候的监听
			ListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			    @Override
			    public void onScrollStateChanged(AbsListView view, int scrollState) {
			        switch (scrollState) {
			            // 滚动停止且到达底部时加载更多
			            case SCROLL_STATE_IDLE:
			            	// With exactly two rows the last position is the load cell, so
			            	// reaching the bottom means the "show more" row is visible.
			            	if(view.getLastVisiblePosition() == view.getCount()-1 && false==isContacting){
	                            loadMore();
	                        }
			            	
			                break;
			            default:
			            	break;
			        }
			    }
				@Override
				public void onScroll(AbsListView getView,int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});
        }
        
        @Override
		public int getCount() {
			// Always two rows: row 0 holds the WebView with every item, and row 1 is the load-more
			// cell.
			return 2;
		}
        
        @Override
        public int getViewTypeCount() {
            return 2;
        }
        
        @Override
        public int getItemViewType(int position) {
            // Position 0 is the WebView cell and anything after it is the load-more cell.
            return position<1 ? normalType : loadMoreCell;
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
            WebViewTag webViewTag=null;
            if (convertView == null) {
            	switch (type) {
				case normalType:
					try {
						webViewTag = new WebViewTag();              //生成存储WebView 的tag
						convertView = inflater.inflate(R.layout.webview_cell, null);
						webViewTag.contentLayout = (RelativeLayout) convertView.findViewById(R.id.contentLayout);
	                    // The tag keeps the container so later calls can swap the WebView inside
	                    // it.
	                    convertView.setTag(webViewTag);
					} catch (Exception wv_viewe) {
						Log.v("letterViewController getView method exception:",String.valueOf(wv_viewe));
						return convertView;
					}
	                break;
				case loadMoreCell:
					try {
						loadViewTag=new LoadViewTag();
						convertView=inflater.inflate(R.layout.list_view_load_cell, null);
						loadViewTag.downloadingInfoText=(TextView)convertView.findViewById(R.id.downloadingInfoText);
						loadViewTag.progressBar=(ProgressBar)convertView.findViewById(R.id.progressBar);
						// loadViewTag is kept on the adapter because mappingLoadView changes this
						// cell from outside getView.
						convertView.setTag(loadViewTag);
					} catch (Exception lv_viewe) {
						Log.v("letterViewController getView method exception:",String.valueOf(lv_viewe));
						return convertView;
					}	                
					
				default:
					break;
				}
                
            }else{
            	switch (type) {
				case normalType:
					try {
						webViewTag = (WebViewTag)convertView.getTag();
					} catch (Exception wv_suche) {
						Log.v("letterViewController getView method exception:",String.valueOf(wv_suche));
						return convertView;
					}
					break;
				case loadMoreCell:
					try {
	                	loadViewTag = (LoadViewTag)convertView.getTag();
					} catch (Exception lv_suche) {
						Log.v("letterViewController getView method exception:",String.valueOf(lv_suche));
						return convertView;
					}
					break;
				default:
					break;
				}
            }
			
	        
		    	switch (type) {
			    	case normalType:
			    		 try {
			    			 
			    			 //需要更新且不是加载更多时，重新创建WebView
			    			 if(ifWebviewNeedsUpdate() && (!ifWebviewIsLoadMore() || webViewTag.webView == null)){
		    					 WebView wv = new WebView(activity); 
			    				 wv.setOnTouchListener(new View.OnTouchListener() {
			    					 @Override 
			    			         public boolean onTouch(View v, MotionEvent event) {
			    						// 滚动时候的动作
					    				CentUtils.Utils.thisViewOnTouch(homeActivity, event);
			    						return false;
			    		            }
			    				 });
			    				 // JavaScript is turned on for the rendered template, and link
			    				 // taps are routed through overrideUrlLoading.
			    				 wv.getSettings().setJavaScriptEnabled(true); 
			    				 wv.setWebViewClient(new WebViewClient(){
			    					 @Override 
			    					 public boolean shouldOverrideUrlLoading(WebView view, String url) { 
			    						overrideUrlLoading(url);
			    						return true; 
			    					}
			    				 });
			    				//渲染wb 再mappingWebView方法中进行
			    				mappingWebView(wv);
				    			
		    					// The old WebView is taken out of the container before the new one
		    					// is added, so the cell never holds two.
		    					webViewTag.contentLayout.removeAllViews();
		    					webViewTag.webView = wv;
		    					webViewTag.contentLayout.addView(wv);
			    			 }else if(ifWebviewIsLoadMore()){
			    				 mappingWebView(webViewTag.webView);
			    			 }
						} catch (Exception wv_viewee) {
							Log.v("letterViewController getView method exception:",String.valueOf(wv_viewee));
						}
			    		break;
					case loadMoreCell:
						try {
							 // Refreshes the load cell's spinner and label each time the row is
							 // drawn.
							 mappingLoadView(true);
						} catch (Exception lv_viewee) {
							Log.v("letterViewController getView method exception:",String.valueOf(lv_viewee));
						}
						break;
					default:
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
        
        // 加载更多
        public void loadMore(){
	    	Log.v("loadMore-->","loadMore");
	    	
	    	// Setting this first makes the load cell show its spinner and keeps getView from
	    	// replacing the WebView when the reply arrives.
	    	isLoadingMore = true;
			mappingLoadView(true);
			
			// 如果下次需要翻页了。。。。
			int wbnum = atMeHoldingArray.size() % per_page;
			int wbNum2 = atMeHoldingArray.size() / per_page + 1;
			
			// With 0 items and wbPage 1 the count works out to 1, so the first page is simply
			// requested again.
			if(wbnum==0 && wbNum2!=wbPage){
				changePage = true;
				wbPage++;
			}
			buttonClicked();
		}
        public class LoadViewTag {
        	public TextView downloadingInfoText=null;
        	public ProgressBar progressBar=null;
        }
        public class WebViewTag {
        	WebView webView=null;
        	RelativeLayout contentLayout=null;
        }
        
        /**
         * The argument is not read; the spinner and the "正在加载..." or "显示更多" label follow
         * isLoadingMore. This needs loadViewTag, which getView sets only once the load cell has
         * been inflated.
         */
        private void mappingLoadView(boolean thisViewTag){
        	if (ifWebviewIsLoadMore()) {
        		loadViewTag.progressBar.setVisibility(View.VISIBLE);
        		loadViewTag.downloadingInfoText.setText("正在加载...");
			} else {
				loadViewTag.progressBar.setVisibility(View.GONE);
        		loadViewTag.downloadingInfoText.setText("显示更多");
			}
        }
    }
}
