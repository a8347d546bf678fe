/*
 * Shows one prediction ("pick") and its comments in a two-row list. Row 0 is a WebView whose HTML
 * comes from picksDetailTemplate.html, and row 1 is a load-more cell. The shown code reads the
 * public fields data (a "pick" object plus a first "comment" array) and clickedID, and
 * mappingPickView renders them together with getComments. Loading more sends /pick again from page
 * 1 with a larger per_page, and pickDataReceived replaces getComments and redraws. The favorite
 * toggle calls /addFavorite or /removeFavorite and keeps favorite, the collect button image and
 * data in step, while finishMethod raises the comment count after a comment is posted.
 */
package com.taltaza;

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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltaza.wbAbout.EditCommentActivity;
import com.ixrarix.peanut.CentModel;
import com.ixrarix.peanut.CentTextTemplate;
import com.ixrarix.peanut.CentUtils;
import com.ixrarix.peanut.ViewController;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickCommentViewController extends ViewController implements EditCommentActivity.EditCommentFinish {

	public HomeActivity homeActivity = null;
	
	private Button backButton = null;
	public PickCommentViewAdaper dataMapper = null;
	public ListView listView = null;
	public TextView viewTitle = null;
	public JSONObject data = null;
	/**
	 * Holds 0 when the pick is not favorited; any other value makes a tap call removeFavorite. It
	 * is read from the pick's "favorite" on a first-page render and set to 1 or 0 by the favorite
	 * replies.
	 */
	private int favorite=0;
	private Button collectButton=null;
     
	/**
	 * Holds the comments currently rendered. It is filled from data's "comment" array on the first
	 * render while empty, and after that each /pick reply replaces it whole.
	 */
	private ArrayList<JSONObject> getComments = new ArrayList<JSONObject>();
	/**
	 * Sent as "id" to /pick, /addFavorite and /removeFavorite; the shown code never assigns it.
	 */
	public String clickedID = null;
	public CentTextTemplate pickTemplate = null;
	/**
	 * These must match getItemViewType: row 0 is normalType and every later row is loadMoreCell.
	 */
	private final static int normalType = 0, loadMoreCell = 1;
	
	/**
	 * loadMore sets isLoadingMore, and the start of every /pick reply clears it; it decides what
	 * the load cell shows. noMoreComments is only ever set to true, so the "no more" toast appears
	 * at most once per controller.
	 */
	private boolean isLoadingMore = false, noMoreComments = false;
	/**
	 * Counts blocks of three comments. Once past the first request, a /pick call asks for page 1
	 * with per_page 3 × pickPage. changePage marks that loadMore has just advanced pickPage.
	 */
	private int pickPage = 1;
	private boolean changePage = false;
	private TextView commentT=null;
	private TextView collectT=null;
	private TextView forwardT=null;
	
	/**
	 * Filled from the pick's "wbId" and passed as "id" to the comment editor; while it is empty,
	 * tapping comment does nothing.
	 */
	private String strId="";
	/**
	 * Kept as a string because it goes straight into the template; finishMethod parses it and
	 * increments it.
	 */
	private String comment_count = "0";
	/**
	 * Lets the anonymous click listener hand this controller, not the listener, to
	 * EditCommentActivity.
	 */
	private PickCommentViewController self = this;
	/**
	 * Set after a successful comment so the next first-page render keeps the locally raised
	 * comment_count instead of reading the old value from data again.
	 */
	private boolean commentFinish = false;
	private Button deleteButton = null;
	
		
	
	public PickCommentViewController(HomeActivity activity,int sourceID) {
		super(activity,sourceID);
		homeActivity = activity;
		backButton = (Button)mFindViewById(R.id.back_button);
		//收藏按钮
		collectButton = (Button)mFindViewById(R.id.collectButton);
		// The collect button is shown and the delete button hidden for this screen; the forward
		// text is hidden below.
		collectButton.setVisibility(View.VISIBLE);
		collectButton.setBackgroundResource(R.drawable.shoucang);
		deleteButton = (Button)mFindViewById(R.id.deleteButton);
		deleteButton.setVisibility(View.GONE);
		viewTitle = (TextView)mFindViewById(R.id.view_title);
		viewTitle.setText("预测评论");
		listView = (ListView)mFindViewById(R.id.wbListView);
		// The adapter's constructor attaches itself to listView and installs the item-click
		// listener, so no setAdapter call is needed here.
		dataMapper = new PickCommentViewAdaper(homeActivity, listView);
		pickTemplate = new CentTextTemplate(homeActivity, "picksDetailTemplate.html");
		
		commentT = (TextView) mFindViewById(R.id.comment);
		collectT = (TextView) mFindViewById(R.id.collect);
		forwardT = (TextView) mFindViewById(R.id.forward);
		forwardT.setVisibility(View.GONE);
		
		allEvent();
		
	}
	
	public void allEvent()
	{
		commentT.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				// Guests get the login modal. A logged-in user opens the editor only once strId is
				// known from a render.
				if(!UserInfo.getUserInfo(homeActivity).isLogin())
				{
					homeActivity.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
				}else{
					Log.v("commentT-->clickedID-->strId----->"+clickedID, strId );
					if(UserInfo.getUserInfo(homeActivity).isLogin()){
						Log.v("commentT-->strId----->",strId);
						if(strId!=null&&!strId.equals(""))
						{
							Intent intent = new Intent();
							intent.putExtra("id",strId);
							intent.putExtra("type","1");   
							intent.setClass(homeActivity, EditCommentActivity.class);
							homeActivity.startSmartActivity(intent);
							// Registers this controller as the EditCommentFinish receiver so
							// finishMethod runs when the editor reports back.
							EditCommentActivity.finishHideKeyboard(self);
						}
					}	
				}
			}
		
		});
		
		
		
		collectT.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(UserInfo.getUserInfo(homeActivity).isLogin()){
					// The collect text and the collect button share this toggle. When not logged
					// in, the favourStockViewController modal is shown instead.
					if(favorite==0){
						addFavorite();
					}else{
						removeFavorite();
					}}else
					{
						homeActivity.favourStockViewController.showModalView();
					}
			}
		
		});
		
		
		backButton.setOnClickListener(new View.OnClickListener()//点击返回执行pop方法
		{
			@Override
			public void onClick(View v) {
				navigationController.popViewController(null);
			}
		});
		
		collectButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(UserInfo.getUserInfo(homeActivity).isLogin()){
					if(favorite==0){
						addFavorite();
						}else{
						removeFavorite();
					}}else
					{
						homeActivity.favourStockViewController.showModalView();
					}
					
			}});
		

		listView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the list still receives the touch and scrolls normally.
				CentUtils.Utils.thisViewOnTouch(homeActivity, event);
				return false;
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() //listview滚动方法   支持滚动到底自动加载方法
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Fires when scrolling stops with the last row, the load cell, in view;
					// getCount is always 2, so that is position 1. Every such stop sends another
					// request.
					if (view.getLastVisiblePosition() == view.getCount() - 1)
					{
						dataMapper.loadMore();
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
	
	//给评论添加收藏
			public void addFavorite(){
				// Sends type "pick", the pick id and the stored loginKey. receiveAddData is named
				// as the handler for the reply.
				HashMap<String, String> params = new HashMap<String,String>();
				String loginKey = UserInfo.getUserInfo(homeActivity).getUser().get("loginKey");
				params.put("type", "pick");
				params.put("id", clickedID);
				params.put("loginKey",loginKey);
				CentModel.model("/addFavorite", params, homeActivity, this, "receiveAddData", false, 1,null); 
			}
			
			
			public void receiveAddData(JSONObject data, HashMap<String, Object> exParams) throws JSONException{
				if (data!=null) {
					// State 100 means success and 200 failure. On 300 the stored user is cleared,
					// the settings list refreshed and the login modal shown. Any other state does
					// nothing, and a reply without "state" throws JSONException.
					int state = data.getInt("state");
		    		switch (state)
		    		{
		    			 case 100://添加收藏成功
		    				 favorite=1;
		    				 this.data.getJSONObject("pick").put("favorite", favorite); // a redraw reads it again
		    				 collectButton.setBackgroundResource(R.drawable.shoucangquxiao);	
	    					 Toast.makeText(homeActivity, "已添加到收藏您可以到“账号管理”->“我的收藏”下查看您所有的收藏内容", Toast.LENGTH_SHORT).show();
    						   break;
		    			 case 200:
		    					Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
		    		    		break;
		    			 case 300:
		    					homeActivity.favourStockViewController.showModalView();
		    					UserInfo.getUserInfo(homeActivity).putUser("","","");
		    					if(homeActivity.settingViewController !=null)
		    					{
		    						homeActivity.settingViewController.adapter.notifyDataSetChanged();
		    					}
		    					Toast.makeText(homeActivity, "身份过期(300)", Toast.LENGTH_SHORT).show();
		    					break;
		    		}	
				}else
				{
					Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
				}
			}
			
		//取消收藏
			public void removeFavorite(){
				// Mirrors addFavorite against /removeFavorite, with receiveRemoveData handling the
				// reply.
				HashMap<String, String> params = new HashMap<String,String>();
				String loginKey = UserInfo.getUserInfo(homeActivity).getUser().get("loginKey");
				params.put("type", "pick");
				params.put("id", clickedID);
				params.put("loginKey",loginKey);
				CentModel.model("/removeFavorite", params, homeActivity, this, "receiveRemoveData", false, 1,null); 
			}
			
			
			public void receiveRemoveData(JSONObject data, HashMap<String, Object> exParams) throws JSONException{
				
				if (data!=null) {
					int state = data.getInt("state");
		    		switch (state)
		    		{
		    			 case 100://取消收藏成功
		    				 // Back to 0, so the next tap calls addFavorite again; the button
		    				 // image switches back to match.
		    				 favorite=0;
		    				 this.data.getJSONObject("pick").put("favorite", favorite); // a redraw reads it again
		    				 collectButton.setBackgroundResource(R.drawable.shoucang);	
	    					 Toast.makeText(homeActivity, "已删除收藏",  Toast.LENGTH_SHORT).show();
		    				 break;
		    			 case 200:
		    					Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
		    		    		break;
		    			 case 300:
		    					homeActivity.favourStockViewController.showModalView();
		    					UserInfo.getUserInfo(homeActivity).putUser("","","");
		    					if(homeActivity.settingViewController !=null)
		    					{
		    						homeActivity.settingViewController.adapter.notifyDataSetChanged();
		    					}
		    					Toast.makeText(homeActivity, "身份过期(300)", Toast.LENGTH_SHORT).show();
		    					break;
		    		}	
					
				
				}else
				{
					Toast.makeText(homeActivity, "请求失败,请重试",Toast.LENGTH_SHORT).show();
				}

			}
	
	
	/**
	 * pick 预测点击详情服务 model模型方法
	 */
	public void pickButtonClicked()
	{
		// The first request (pickPage 1, no advance) asks for page 1 with 3 per page. Every later
		// request refetches from the start instead.
		HashMap<String, String> params = new HashMap<String,String>();
		params.put("id",clickedID);
	
		if(changePage==false&&pickPage == 1){
		
			params.put("page",String.valueOf(pickPage));
			params.put("per_page", String.valueOf(3));
		}else{
			changePage = false;
		    // Example: pickPage 3 gives page 1, per_page 9. The whole list is fetched again, which
		    // is why the reply replaces getComments instead of appending to it.
		    int num=pickPage * 3;
		    params.put("page", "1");
			params.put("per_page", String.valueOf(num));		
		}
		
	
		CentModel.model("/pick", params, homeActivity, this, "pickDataReceived", false, 3,null);
	}
	/**
	 * pick 预测点击详情服务 model模型返回数据方法
	 */
	public void pickDataReceived(JSONObject data, HashMap<String, Object> exParams) throws JSONException
	{
		// Cleared before any check so that a null or failed reply still stops the load cell's
		// spinner. The parameter data hides the field this.data, which this method never touches.
		isLoadingMore = false;
		if (data!=null) {
			int state = data.getInt("state");
    		switch (state)
    		{
    			 case 100://返回数据   
    				 if(data!=null){
    					 
    					JSONArray newComments = data.getJSONArray("comment");//预测评论
    					int count =newComments.length();
    					// The old size is compared with the size after replacement. With 5 before
    					// and 5 after, the reply added nothing, so the "no more" toast is shown
    					// once.
    					int oldcount = getComments.size();   //原有评论数量
						getComments.clear();//先清除所有内容然后再加入新的数据
				    	if (count>0) {					    			
				    		for(int i=0; i<newComments.length(); i++){
				    			JSONObject newComment = (JSONObject) newComments.get(i);
				    			getComments.add(newComment);
				    		}
				    	}
				    	
				    	if (oldcount == getComments.size() && !noMoreComments) {
				    		noMoreComments = true;
				    		Toast.makeText(homeActivity, "没有更多评论!", Toast.LENGTH_SHORT).show();
				    	}
					}
    				dataMapper.notifyDataSetChanged();  //通知刷新界面数据
    				 break;
    			 case 200:
	    				// Undoes loadMore's increment so the next attempt asks for the same amount
	    				// again; for example, a failed request at pickPage 3 falls back to 2.
	    				if(pickPage > 1 ){
	    					pickPage--;
	    				}
	    				if(data.has("errorMessage")){
	    					String errorMessage = data.getString("errorMessage");
	    					Toast.makeText(homeActivity, "提示:"+errorMessage+",请重试", Toast.LENGTH_SHORT).show();
	    					
	    				}
	    				break;
    		}	
		}
	}
	
	/**
	 * webview内容的跳转方法  shouldoverrideUrlloding方法
	 */
	public boolean overrideUrlLoading(String url)
	{
		// Returning true stops the WebView from navigating itself; HomeActivity decides what the
		// URL does.
		homeActivity.shouldOverrideUrlLoading(url);
		return true;
	}
	
    //预测内容显示view   预测useTemplate方法
		public void mappingPickView(WebView webView) throws JSONException
		{
			// The template is rebuilt from scratch on every bind of row 0. The "pick" lookup below
			// sits outside the try, so a missing pick aborts the render.
			pickTemplate.clear();
		  	if (data != null) { //数据不为空
	    		pickTemplate.beginRenderSection("loop");
	    		JSONObject pickdata = data.getJSONObject("pick");
	    		Log.v("pickPage---->", String.valueOf(pickPage));
	    		// read logged in or not: the post id and comment count are everyone's
	    			try{
		    			// Header fields are read only on the first page and not right after a
		    			// comment, so later pages keep the values from an earlier render. A
		    			// JSONException here is caught locally and the rest still renders.
		    			if(pickPage==1&&commentFinish==false){
		    				Log.v("pickdata----->",String.valueOf(pickdata));
			    			strId = pickdata.getString("wbId");
			    		     
			    			comment_count = pickdata.getString("comment_count");

			    			if(pickdata.has("favorite")){
			    				favorite = pickdata.getInt("favorite");
			    			}
			    			
			    			Log.v("pickdata----->favorite",String.valueOf(favorite));
			    			if(favorite==1){//收藏了的收藏按钮更换样式同时点收藏执行取消收藏逻辑反之执行添加收藏逻辑
			    				collectButton.setBackgroundResource(R.drawable.shoucangquxiao);					
			    			}else{
			    				collectButton.setBackgroundResource(R.drawable.shoucang);	
			    			}
		    			}
	    			}catch (JSONException e) {
							e.printStackTrace();
					}
	    		
	    		//接收到评论回调后将commentFinish 置为默认值
	    		if(commentFinish == true){
	    			// A one-shot flag: only the single render that follows a comment skips the
	    			// header refresh.
	    			commentFinish = false;
	    		}
	    		
	    		// buy_sell_kbn 0 picks the "up" section and anything else "down". Within each,
	    		// type_kbn of 2 or more picks the alternate icon. A missing key throws out to
	    		// getView's catch, leaving the WebView as it was.
	    		if(pickdata.getInt("buy_sell_kbn") == 0){//多空标识  0看涨  其他看跌  看涨看跌box
	    			pickTemplate.beginRenderSection("up");
	    			if(pickdata.getInt("type_kbn")>=2){
	    				pickTemplate.renderVariable("icon", "file:///android_asset/images/md/icon_updeath.png");
	    			}else{
	    				pickTemplate.renderVariable("icon", "file:///android_asset/images/md/iconup.png");
	    			}
	    		}else{
	    			pickTemplate.beginRenderSection("down");
	    			if(pickdata.getInt("type_kbn")>=2){
	    				pickTemplate.renderVariable("icon", "file:///android_asset/images/md/icon_falldeath.png");
	    			}else{
	    				pickTemplate.renderVariable("icon", "file:///android_asset/images/md/iconfall.png");
	    			}
	    		}	    		
					// Text values are HTML-escaped with TextUtils.htmlEncode before templating;
					// the image path, wbId, id and comment_count go in as they are.
					String user=CentUtils.Utils.getValueForKey(pickdata, "user_name");
					String user_id=CentUtils.Utils.getValueForKey(pickdata, "user_id");		    		
					String score=CentUtils.Utils.getValueForKey(pickdata, "user_point");
					String date=CentUtils.Utils.getValueForKey(pickdata, "time_format");
					String price=CentUtils.Utils.getValueForKey(pickdata, "target_price");
					String period=CentUtils.Utils.getValueForKey(pickdata, "period");
					String title=CentUtils.Utils.getValueForKey(pickdata, "picks_title");
					String detail=CentUtils.Utils.getValueForKey(pickdata, "picks_text");
					String reason=CentUtils.Utils.getValueForKey(pickdata, "reason");
					String image=CentUtils.Utils.getValueForKey(pickdata, "user_url");
					String pickID=CentUtils.Utils.getValueForKey(pickdata, "id");
					String  wbId =CentUtils.Utils.getValueForKey(pickdata, "wbId");//进微博  微博评论数据
					if(!wbId.equals("")){
		    			pickTemplate.renderVariable("wbId",wbId);
		    		}
					pickTemplate.renderVariable("image", "http://m.stockapp.example"+image);
					pickTemplate.renderVariable("name", TextUtils.htmlEncode(user));
					pickTemplate.renderVariable("user_id", TextUtils.htmlEncode(user_id));
					pickTemplate.renderVariable("score", TextUtils.htmlEncode(score));
					pickTemplate.renderVariable("time", TextUtils.htmlEncode(date));
					pickTemplate.renderVariable("price", TextUtils.htmlEncode(price));
					pickTemplate.renderVariable("period", TextUtils.htmlEncode(period));
					pickTemplate.renderVariable("title", TextUtils.htmlEncode(title));
					pickTemplate.renderVariable("reason","理由:"+ TextUtils.htmlEncode(reason)+"。     ");
					// The detail is left out when it is empty or is the literal text "null".
					if((detail!=null)&&!detail.equals("")&&!detail.equals("null")){
						pickTemplate.renderVariable("detail", TextUtils.htmlEncode(detail));
					}
					pickTemplate.renderVariable("id", pickID);
					Log.v("comment_count---->",comment_count );
					
				
			
					pickTemplate.renderVariable("comment_count", comment_count);
		    		
					// Closes the up/down section; the "loop" section stays open for the comment
					// rows.
					pickTemplate.endRenderSection();
					
					 /***
					 * pickPage == 1 且 getComments.size()<=0 表示评论数据尚未加载，
					 * 此时从首次返回的数据中取评论。
					 */
					
					 
		   			if((pickPage == 1)&&(getComments.size() <= 0)){//进来时为1在加载未完成时只执行此处逻辑
		   				// This runs only while no comments are held yet. getJSONArray throws if
		   				// data has no "comment" array, which aborts the render.
		   				JSONArray comments = data.getJSONArray("comment");
		    			getComments.clear();
		    			for(int i =0;i < comments.length();i++){
		    				JSONObject comment = (JSONObject)comments.get(i);
		        			getComments.add(comment);
		    			}
		    		}
		    		// Each comment becomes its own "commentLoop" section. The pick's wbId is
		    		// repeated into every row so each one carries it.
		    		for (int i = 0; i < getComments.size(); i++) {
		    			JSONObject getComment =getComments.get(i);
		    			pickTemplate.beginRenderSection("commentLoop");
		    			String comment_image=CentUtils.Utils.getValueForKey(getComment,"user_image_url");
		    			if(!comment_image.equals("")){
		    				pickTemplate.renderVariable("comment_image", "http://m.stockapp.example"+comment_image);
		    			}
		    			String myId=CentUtils.Utils.getValueForKey(getComment,"id");
		    			if(!myId.equals("")){
		    				pickTemplate.renderVariable("myId", myId);
		    			}
		    			
		    			String wbId1=CentUtils.Utils.getValueForKey(pickdata,"wbId");
		    			if(!wbId1.equals("")){
		    				pickTemplate.renderVariable("wbId",wbId1);
		    			}
		    			String user_name=CentUtils.Utils.getValueForKey(getComment,"user_name");
		    			String userId=CentUtils.Utils.getValueForKey(getComment,"user_id");
		    			pickTemplate.renderVariable("user_id", TextUtils.htmlEncode(userId));
		    			if(!user_name.equals("")){
		    				pickTemplate.renderVariable("user_name", TextUtils.htmlEncode(user_name));
		    			}
		    			String time=CentUtils.Utils.getValueForKey(getComment,"time_format");
		    			if(!time.equals("")){
		    				pickTemplate.renderVariable("time_format", TextUtils.htmlEncode(time));
		    			}
		    			String comment=CentUtils.Utils.getValueForKey(getComment,"comment");
		    			if(!comment.equals("")){
		    				pickTemplate.renderVariable("comment", TextUtils.htmlEncode(comment));
		    			}
		    	   		pickTemplate.endRenderSection();
		    		}	
		  	}
			// Closes the "loop" section opened at the start of the rendering.
			pickTemplate.endRenderSection();
			
			String htmlData = pickTemplate.process().toString();
			// An empty template result is replaced with a centred placeholder.
			if (htmlData == null || htmlData.length() <= 0 ){
				htmlData = "<br/><div style=\"text-align: center; color: #a1a3a6\">暂无</div>";
			}
			// Loads the HTML as UTF-8 text; link taps go through the WebViewClient set up in
			// getView.
			webView.loadDataWithBaseURL("", htmlData, "text/html", "utf-8", "");
		}
	
		@Override
		public void finishMethod(boolean b) {
			// Only a successful post counts. parseInt throws NumberFormatException if
			// comment_count is not an integer string. Example: "4" becomes "5", then the comments
			// are fetched again.
			if(b){
				int i=Integer.parseInt(comment_count);
				Log.v("finishMethod--->","finishMethod");
				i++;
				commentFinish = true;

				comment_count = String.valueOf(i);
				//评论完显示list数据变化只需要从新刷新即可
				pickButtonClicked();
			}
		}
				
		
		/*
		 ************************
		 *    预测内容与评论的listview内部类
		 ************************
		 */
		    public class PickCommentViewAdaper extends BaseAdapter
		    {
		    	/**
		    	 * Both rows render from the outer controller's state; the adapter itself holds
		    	 * only views.
		    	 */
		    	private HomeActivity activity = null;
		    	private LayoutInflater inflater = null;
		    	private ListView commentListView = null;
		    	
		    	public PickCommentViewAdaper( HomeActivity activity,ListView commentListView)
		    	{
		    		this.activity = activity;
		    		inflater = LayoutInflater.from(this.activity);
		    		this.commentListView = commentListView;
		    		this.commentListView.setAdapter(this);
		    		this.commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		    		{

						@Override
						public void onItemClick(AdapterView<?> parent, View cell,
								int row, long id) {
							if (cell.getTag() instanceof LoadViewTag)
				    		{
								loadMore();
				    		}
						}
		    		});
		    	}
		    	
		    	/**
		    	 * Always two rows whatever the comment count: the comments live inside the single
		    	 * WebView's HTML.
		    	 */
		    	@Override
		    	public int getCount() {
					return 2;
			}
			@Override
			public int getViewTypeCount() {//listview多type数量
		    		return 2;
		    	}
		    	@Override
		    	public int getItemViewType(int position) {
		    		// Position 0 maps to normalType; any other position maps to loadMoreCell.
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
		    	@Override
		    	@SuppressLint("SetJavaScriptEnabled")
				public View getView(int position, View convertView, ViewGroup parent) {
		    		int type = getItemViewType(position);
		    		WebViewTag webViewTag = null;
		    		LoadViewTag loadViewTag = null;
		    		
		    		// 初始化cell，并且新建控件标签
		    		if (convertView == null) {
		    			// A new content cell gets a WebView built in code, added to contentLayout
		    			// and kept in the tag for reuse. A new load cell keeps its text and
		    			// progress bar in the tag.
		    			switch (type) {
						case normalType:
							try{
								webViewTag = new WebViewTag();
								convertView = inflater.inflate(R.layout.webview_cell, null);
								
								webViewTag.contentLayout = (RelativeLayout)convertView.findViewById(R.id.contentLayout);
								WebView webView = new WebView(homeActivity);
				
								webView.setOnTouchListener(new View.OnTouchListener() {
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										CentUtils.Utils.thisViewOnTouch(homeActivity, event);
										return false;
									}
								});
								
								// JavaScript is on for the rendered page, and the client below
								// routes every navigation to overrideUrlLoading.
								webView.getSettings().setJavaScriptEnabled(true);
								// 设置监听器，处理html里面的链接
								WebViewClient webViewClient = new WebViewClient(){
									@Override
									public boolean shouldOverrideUrlLoading(WebView view,String url) {
										return overrideUrlLoading(url);
									}
								};
								
								webView.setWebViewClient(webViewClient);
								webViewTag.webView = webView;
								webViewTag.contentLayout.addView(webView);
								convertView.setTag(webViewTag);
							} catch (Exception e) {
								Log.v("wbcommentlist view getView method exception:", e + "");
								return convertView;
							}
							break;
						case loadMoreCell:
							try{
								loadViewTag = new LoadViewTag();
								convertView = inflater.inflate(R.layout.list_view_load_cell, null);
								
								loadViewTag.downloadingInfoText = (TextView)convertView.findViewById(R.id.downloadingInfoText);
								loadViewTag.progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);
								convertView.setTag(loadViewTag);
							} catch (Exception e) {
								Log.v("wbcommentlist view getView method exception:", e + "");
								return convertView;
							}
							break;
						default:
							break;
						}
		    		} else {
		    			// A recycled view's tag is cast by row type; getViewTypeCount of 2 makes
		    			// the list hand each type back its own kind of view.
		    			switch (type) {
						case normalType:
							try{
								webViewTag = (WebViewTag)convertView.getTag();
							} catch (Exception e) {
								Log.v("wbcommentlist view getView method exception:", e + "");
								return convertView;
							}
							break;
						case loadMoreCell:
							try{
								loadViewTag = (LoadViewTag)convertView.getTag();
							} catch (Exception e) {
								Log.v("wbcommentlist view getView method exception:", e + "");
								return convertView;
							}
							break;
						default:
							break;
						}
		    		}
		    		
		    		switch (type) 
		    		{
					case normalType:
						try{
							// Every bind re-renders and reloads the whole HTML, including all
							// comments.
							mappingPickView(webViewTag.webView);
						} catch (Exception e) {
							Log.v("wbcommentlist view getView method exception:", e + "");
						}
						break;
					case loadMoreCell:
						try{
							mappingLoadView(loadViewTag);
						} catch (Exception e) {
							Log.v("wbcommentlist view getView method exception:", e + "");
						}
						break;
					default:
						break;
					}
		    		
		    		return convertView;
		    	}
		    	
		    	
		    	   /**
				 		* 加载更多方法
				 	*方法1只要评论个数/加载条数  即可 
				 	 */
		   		public void loadMore()
		   		{   
		   			// Example with 3 comments and pickPage 1: 3 % 3 is 0 and 3 / 3 + 1 is 2, so
		   			// pickPage becomes 2 and the request asks for 6. With 5 comments at pickPage 2
		   			// nothing advances and 6 are asked for again. With 0 comments, the pickPage ==
		   			// 1 branch below raises it to 2.
		   			isLoadingMore = true;
		   			int num=getComments.size()%3;
		   			int num2 =getComments.size()/3+1;
		   		
		   			
		   			if(num==0&&num2!=pickPage){
		   				changePage = true;
		   				pickPage = pickPage + 1;
		   			}
		   			if(pickPage==1){
		    			pickPage = pickPage+1;
		    		}
		    	    pickButtonClicked();
		    	    // The redraw makes the load cell show its spinner while isLoadingMore is true.
		    	    notifyDataSetChanged();
		   		}
		   		
		    	private void mappingLoadView(LoadViewTag loadViewTag)
		    	{
					// With isLoadingMore true the cell shows the progress bar and loading text;
					// otherwise it hides the bar and offers to show more.
					if (ifWebviewIsLoadMore())
					{
						loadViewTag.progressBar.setVisibility(View.VISIBLE);
						loadViewTag.downloadingInfoText.setText("正在加载...");
					}
					else
					{
						loadViewTag.progressBar.setVisibility(View.GONE);
						loadViewTag.downloadingInfoText.setText("显示更多");
					}
		    	}
		    	
		    	public boolean ifWebviewIsLoadMore()
		    	{
		    		return isLoadingMore;
		    	}
		    	
		    	/**
		    	 * Caches the load cell's views so a recycled cell needs no view lookups.
		    	 */
		    	public class LoadViewTag
		    	{
		    		public TextView downloadingInfoText = null;
		    		public ProgressBar progressBar = null;
		    	}
		    	
		    	public class WebViewTag
		    	{
		    		WebView webView = null;
		    		RelativeLayout contentLayout = null;
		    	}
		    }

		

	
}
