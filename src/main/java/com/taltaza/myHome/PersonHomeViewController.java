/*
 * Shows one user's profile page: a header with avatar, counters, and mention and follow buttons,
 * above a pull-to-refresh list. The list's first row is a WebView that renders the user's posts
 * from an HTML template, and its second row is a load-more cell. setPersonPageDate stores the user
 * id and starts two server requests, one for the profile and one for the posts. Replies come back
 * to the named callbacks getPersonResult and wbDataReceived, which fill the header or store the
 * post JSON and ask the adapter to redraw; the adapter's getView then renders that JSON through
 * mappingWebView and wbParser. Paging reloads every page seen so far in one request, driven by
 * wbPage and changePage, while isContacting and lockButtom keep at most one request of each kind
 * in flight.
 */
package com.taltaza.myHome;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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

import com.taltaza.FavourStockViewController;
import com.taltaza.Global;
import com.taltaza.HomeActivity;
import com.taltaza.LoginModalViewActivity;
import com.taltaza.R;
import com.taltaza.UserInfo;
import com.taltaza.appRecommendation.AsyncBitmapLoader;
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

public class PersonHomeViewController extends ViewController implements DragRefreshableListWidget.DataSourceDelegate,EditCommentActivity.EditCommentFinish {
	private HomeActivity homeActivity = null;
	public DragRefreshableListViewController dragRefreshableListViewController = null;
	public RelativeLayout contentLayout = null;
	private CentTextTemplate wbTemplate = null;
	protected ListViewAdaper adapter = null;
	/**
	 * Set when a successful posts reply arrives and cleared by mappingWebView; getView builds a
	 * new WebView only while it is true, so ordinary list redraws do not reload the page.
	 */
	public boolean needsUpdateWebView = false;
	/**
	 * True from loadMore until the reply is rendered or fails. While it is true, getView reuses
	 * the existing WebView instead of replacing it, and the load cell shows its spinner.
	 */
	private boolean isLoadingMore = false;
	private JSONObject wbData = null;
	/**
	 * Posts from the last rendered reply, replaced wholesale by wbParser. Each request asks for
	 * all pages from the first, so its size is the number of posts loaded so far, which loadMore
	 * uses to decide whether to advance wbPage.
	 */
	private ArrayList<JSONObject> wbHoldingArray = new ArrayList<JSONObject>();
	/**
	 * Number of pages the list should show, starting at 1; wbButtonClicked turns it into a single
	 * request for wbPage * per_page posts.
	 */
	private int wbPage = 1;
	/**
	 * Set by loadMore when it advances wbPage, then read once and cleared by wbButtonClicked.
	 */
	private boolean changePage = false;
	/**
	 * Keeps wbButtonClicked from sending a second posts request while one is in flight; cleared at
	 * the top of wbDataReceived whatever the reply.
	 */
	private boolean isContacting = false;
	/**
	 * Every post rendered so far, keyed by its id string; wbParser adds entries or overwrites them
	 * on a repeated id, and nothing here removes them.
	 */
	public HashMap<String,JSONObject> wbDataDictionary = new HashMap<String,JSONObject>();
	public Person myself = null;
	public ProgressBar progressBar = null;
	/**
	 * Posts per page; loadMore also compares the held post count against it.
	 */
	public int per_page = 20;
	public String personType = "wb";
	/**
	 * While true, clickView ignores every header click.
	 */
	public boolean lockView = false;
	private Person person = null;
	private ImageView atOther = null;
	private ImageView follow = null;
	private RelativeLayout hideContent = null;
	private RelativeLayout titleContent = null;
	public String userId = "";
	/**
	 * Set when a follow or unfollow request is sent and cleared in both reply callbacks, so taps
	 * in between only show a loading toast.
	 */
	private boolean lockButtom = false;
	/**
	 * Whether the shown user is followed. It picks the endpoint in followMethod and the follow
	 * icon, and is updated from the profile reply and from successful follow replies.
	 */
	private boolean checkFollow = false;
	/**
	 * Counts calls to updateUserImage.
	 */
	private int imageUpdateTimes = 0;
	private boolean networking;
	private boolean isLoadMore;
	/**
	 * bottomInit runs first so the header is sized before the list is built. The list widget is
	 * then placed in contentLayout below the tab bar, and the adapter binds itself to that
	 * ListView. Data arrives only after setPersonPageDate or a pull refresh starts the requests.
	 */
	public PersonHomeViewController(HomeActivity activity, int sourceView) {
		super(activity, sourceView);
		this.homeActivity = activity;
		this.bottomInit();
		this.dragRefreshableListViewController = new DragRefreshableListViewController(this.homeActivity, R.layout.drag_refreshable_list_widget,this);
		this.progressBar = (ProgressBar)this.mFindViewById(R.id.progressBar);
		this.progressBar.setVisibility(View.GONE);
		
		ImageView view_title = (ImageView)this.mFindViewById(R.id.view_title_image);
		view_title.setOnClickListener(this.onClick);
		
		atOther = (ImageView)this.mFindViewById(R.id.at_ohter);
		atOther.setOnClickListener(this.onClick);
		
		follow = (ImageView)this.mFindViewById(R.id.attention_image);
		follow.setOnClickListener(this.onClick);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW,R.id.tab_bottom_relative_layout);
		this.contentLayout = (RelativeLayout)this.mFindViewById(R.id.content_relative_layout);
		this.contentLayout.addView(this.dragRefreshableListViewController.view,params);
		this.networking = false;
		this.isLoadMore = false;
		// One template object serves every refresh, because wbParser clears it before each render.
		this.wbTemplate = new CentTextTemplate(this.homeActivity,"stockWbTemplate.html");
		
		this.adapter = new ListViewAdaper(this.homeActivity,this.dragRefreshableListViewController.listView);
	}
	/**
	 * Sizes the header and the five counter tabs from the screen size and sends their clicks to
	 * clickView. The header is a seventh of the screen height, or a sixth on a screen exactly 800
	 * high: 1280 gives 182 pixels and 800 gives 133. Each tab is a fifth of the screen width, so
	 * 720 gives 144 pixels and the five tabs fill the row.
	 */
	@SuppressLint("InlinedApi")
	private void bottomInit(){
		this.hideContent = (RelativeLayout) this.mFindViewById(R.id.hide_layout);
		this.titleContent = (RelativeLayout) this.mFindViewById(R.id.title_relative_layout);
		int high = this.homeActivity.screenHeight/7;

		if (this.homeActivity.screenHeight == 800) {
			high = this.homeActivity.screenHeight/6;
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, high);
		this.titleContent.setLayoutParams(layoutParams);
		Button backButton = (Button)this.mFindViewById(R.id.back_button);
		backButton.setOnClickListener(this.onClick);
		
		TextView userDetail = (TextView)this.mFindViewById(R.id.user_detail);
		userDetail.setOnClickListener(this.onClick);
		LinearLayout attentionL = (LinearLayout)this.mFindViewById(R.id.content_attention_layout);
		LinearLayout fansiL = (LinearLayout)this.mFindViewById(R.id.content_fansi_layout);
		LinearLayout speakL = (LinearLayout)this.mFindViewById(R.id.content_speak_layout);
		LinearLayout predictL = (LinearLayout)this.mFindViewById(R.id.content_predict_layout);
		LinearLayout detailL = (LinearLayout)this.mFindViewById(R.id.content_detail_layout);
		int width = this.homeActivity.screenWidth/5;
		LinearLayout.LayoutParams layou1 = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		attentionL.setLayoutParams(layou1);
		attentionL.setOnClickListener(this.onClick);
		attentionL.setPadding(5, 10, 10, 0);
		
		LinearLayout.LayoutParams fansi = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		fansiL.setLayoutParams(fansi);
		fansiL.setOnClickListener(this.onClick);
		fansiL.setPadding(10, 10, 10, 0);

		LinearLayout.LayoutParams speakP = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		speakL.setLayoutParams(speakP);
		speakL.setOnClickListener(this.onClick);
		speakL.setPadding(10, 10, 10, 0);

		LinearLayout.LayoutParams predictP = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		predictL.setLayoutParams(predictP);
		predictL.setOnClickListener(this.onClick);
		predictL.setPadding(10, 10, 10, 0);
	
		LinearLayout.LayoutParams detailP = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		detailL.setLayoutParams(detailP);
		detailL.setOnClickListener(this.onClick);
		detailL.setPadding(10, 10, 10, 0);
	}
	/**
	 * Entry point for showing a user: stores the id that every request uses, then starts loading
	 * both the profile and the posts.
	 */
	public void setPersonPageDate(String userId){
		this.userId = userId;
		this.updateDataCauseByDragging();
	}
	//interface DataSourceDelegate
	public void updateDataCauseByDragging (){
		// Called by the list widget on a pull refresh and by setPersonPageDate. The posts request
		// is skipped if one is already in flight, because wbButtonClicked checks isContacting.
		Log.v("updateDataCauseByDragging--->",this.userId);
		this.getPersonMethod();
		this.wbButtonClicked();
	}

	/**
	 * Asks the /person endpoint for the profile of userId, sending the signed-in user's loginKey;
	 * the reply goes to getPersonResult by its method name.
	 */
	public void getPersonMethod(){
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("userId", this.userId);
		String loginKey = UserInfo.getUserInfo(this.activity).getUser().get("loginKey");
		params.put("loginKey",loginKey);
		CentModel.model("/person", params, this.activity, this, "getPersonResult", false, 1, null);
	}
	/**
	 * Only state 100 updates the header, and other states are ignored; a null reply means the
	 * request failed and shows a retry toast.
	 */
	public void getPersonResult(JSONObject jsonData, HashMap<String, Object> extraData) throws JSONException{
		if (jsonData != null) {
			int state = jsonData.getInt("state");
			Log.v("getPersonResult----->", jsonData+"");
			switch (state) {
			case 100:{
				this.person = Person.FormatPerson(jsonData);

				if (this.person != null) {
				// The profile supplies a path, which is appended to a fixed host prefix to make
				// the avatar URL.
				String imageUrl = "http://m.portal.example"+this.person.userImageUrl;
				this.updateUserImage(imageUrl);
				
					TextView attention = (TextView)this.mFindViewById(R.id.attention_num_textView);
					TextView fansi = (TextView)this.mFindViewById(R.id.fansi_num_textView);
					TextView speak = (TextView)this.mFindViewById(R.id.speak_num_textView);
					TextView predict = (TextView)this.mFindViewById(R.id.predict_num_textView);
					TextView nickname = (TextView)this.mFindViewById(R.id.user_name);
					TextView favoriteStock = (TextView)this.mFindViewById(R.id.stock_textView);
					String myUserId = UserInfo.getUserInfo(this.homeActivity).getUser().get("userId");
					// On one's own page the mention and follow buttons are hidden.
					if (myUserId.equals(this.userId)) {
						this.atOther.setVisibility(View.GONE);
						this.follow.setVisibility(View.GONE);
					}
					// The server marks a followed user with the string "1"; any other value shows
					// the add-follow icon.
					if (this.person.follow.equals("1")) {
						this.checkFollow = true;
						this.follow.setImageResource(R.drawable.remove_follow);
					}else{
						this.checkFollow = false;
						this.follow.setImageResource(R.drawable.add_follow);
					}
					favoriteStock.setText(this.person.favoriteStockCount);
					nickname.setText(this.person.nickname);
					attention.setText(this.person.listenerCount);
					fansi.setText(this.person.followCount);
					speak.setText(this.person.broadcastCount);
					predict.setText(this.person.forecastCount);
				}
			}
				break;

			default:
				break;
			}
		}else{
			Toast.makeText(this.activity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Loads the avatar through AsyncBitmapLoader, which either returns a bitmap at once or returns
	 * null and hands a bitmap to the callback later. imageUpdateTimes grows on every call, and
	 * only on the call where it reaches exactly 500 is the default head set without loading.
	 */
	private void updateUserImage(String url){
		ImageView userImage = (ImageView)this.mFindViewById(R.id.user_image);
		this.imageUpdateTimes ++;
		if (this.imageUpdateTimes == 500) {
			userImage.setImageResource(R.drawable.default_head);
		}else{
	        AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();
	        Bitmap bitmap = asyncBitmapLoader.loadBitmap(userImage, url, new AsyncBitmapLoader.ImageCallBack() {  
	            public void imageLoad(ImageView imageView, Bitmap bitmap) {  
	                imageView.setImageBitmap(bitmap);  
	            }  
	        },"/taltaza/ads/");  
	        if (bitmap == null) {  
	        	userImage.setImageResource(R.drawable.default_head);	// until the download comes
	        }else{  
	            BitmapDrawable bd = new BitmapDrawable(bitmap);  
	            userImage.setImageDrawable(bd);  
	        }  
		}
	}
	/**
	 * One listener shared by every header control; it passes the clicked view's id to clickView.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			PersonHomeViewController.this.clickView(v.getId());
		}
	};
	/**
	 * Maps a header control id to its action. A fresh detail controller is built on every click,
	 * but only the notice and counter cases use it. Each of those sets the list type and this
	 * user's id, starts loading, and pushes the controller onto the currently shown navigation
	 * controller. Back pops from this controller's own navigation controller.
	 */
	private void clickView(int id){
		if (!this.lockView) {
			MyHomePageDetailViewController detailViewController = new MyHomePageDetailViewController(this.homeActivity, R.layout.my_home_page_detail_view);
			switch (id) {
			// homeTitle back button
			case R.id.back_button: { 
				this.navigationController.popViewController(null);
			}
			break;
			case R.id.inform_button:{
				detailViewController.resetInitDate("notice",this.userId);
				detailViewController.updateDataCauseByDragging();
				this.homeActivity.nowShownNavigationController.pushViewController(detailViewController);
			}
			break;
			case R.id.content_attention_layout:{
				detailViewController.resetInitDate("listeners",this.userId);
				detailViewController.updateDataCauseByDragging();
				this.homeActivity.nowShownNavigationController.pushViewController(detailViewController);
			}
			break;
			case R.id.content_fansi_layout:{
				detailViewController.resetInitDate("fans",this.userId);
				detailViewController.updateDataCauseByDragging();
				this.homeActivity.nowShownNavigationController.pushViewController(detailViewController);
			}
			break;
			case R.id.content_speak_layout:{
				detailViewController.resetInitDate("speak",this.userId);
				detailViewController.updateDataCauseByDragging();
				this.homeActivity.nowShownNavigationController.pushViewController(detailViewController);
			}
			break;
			case R.id.content_predict_layout:{
				detailViewController.resetInitDate("predict",this.userId);
				detailViewController.updateDataCauseByDragging();
				this.homeActivity.nowShownNavigationController.pushViewController(detailViewController);
			}
			break;
			// The favourite-stock tab opens a stock list for this user and starts its refresh
			// before pushing it.
			case R.id.content_detail_layout:{
				FavourStockViewController favourStockViewController = new FavourStockViewController(this.homeActivity,
						R.layout.home_stock_list_view,this.userId);
                favourStockViewController.autoDragToRefresh();
                this.homeActivity.nowShownNavigationController.pushViewController(favourStockViewController);
			}
			break;
			// User detail opens in a separate activity that receives only the user id.
			case R.id.user_detail:{
				
				Log.v("user_detail", "user_detail");
				Intent intent1 = new Intent();
				intent1.setClass(this.homeActivity,PersonDetailActivity.class);
				intent1.putExtra("userId", this.userId);
				this.homeActivity.startSmartActivity(intent1);
				
			}
			break;
			// Mention opens the post editor with the user's nickname as an extra, so the profile
			// must have arrived first.
			case R.id.at_ohter:{
				if (this.person == null) {	// his profile has not come yet
					Toast.makeText(this.homeActivity, "数据加载，稍后再试...", Toast.LENGTH_SHORT).show();
					break;
				}
				Intent intent = new Intent();
				intent.setClass(this.homeActivity, EditNewWbActivity.class);
				intent.putExtra("nickName", this.person.nickname);
				this.homeActivity.startSmartActivity(intent);
			}
			break;
			// followMethod reads person.follow, so the profile must have arrived first.
			case R.id.attention_image:{
				if (this.person == null) {
					Toast.makeText(this.homeActivity, "数据加载，稍后再试...", Toast.LENGTH_SHORT).show();
					break;
				}
				this.followMethod();
			}
			break;
			
			default:
				break;
			}
		}
	}
	/**
	 * Opens the login modal when nobody is signed in. Otherwise it sends /removeFollow if
	 * checkFollow says the user is followed and /addFollow if not, keeping lockButtom set until a
	 * reply arrives. Example: with checkFollow true, /removeFollow is sent, and on state 100
	 * removeFollowReceived sets checkFollow false and shows the add icon.
	 */
	private void followMethod(){
		Log.v("followMethod--->", this.person.follow);
        if (!UserInfo.getUserInfo(this.homeActivity).isLogin()) {
            this.homeActivity.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
        }else{
        	if (!this.lockButtom) {
        		this.lockButtom = true;
        		HashMap<String,String> params = new HashMap<String,String>();
				params.put("userId", this.userId);
				String loginKey = UserInfo.getUserInfo(this.activity).getUser().get("loginKey");
				params.put("loginKey",loginKey);
				if (this.checkFollow) {

					CentModel.model("/removeFollow", params, this.homeActivity, this, "removeFollowReceived", false, 1, null);
				}else{
					
					CentModel.model("/addFollow", params, this.homeActivity, this, "addFollowReceived", false, 1, null);
				}
			}else{
				Toast.makeText(this.homeActivity, "正在加载...", Toast.LENGTH_SHORT).show();
			}
        	
        }
	}
	/**
	 * Handles the /addFollow reply. lockButtom is cleared before the null check, so a failed
	 * request still unlocks the button. State 100 marks the user as followed and switches the
	 * icon; 200 shows a send-failed toast and the login modal; 300 shows the login modal only.
	 */
	public void addFollowReceived(JSONObject data, HashMap<String, Object> extraData)throws JSONException{
		Log.v("addFollowReceived-->", "addFollowReceived");
		this.lockButtom = false;
		if (data != null) {
			int state = data.getInt("state");
			switch (state) {
    		case 100:
    			this.checkFollow = true;
    			this.follow.setImageResource(R.drawable.remove_follow);
    			break;
    		case 200:
	            Toast.makeText(this.homeActivity, "发送失败,请重试", Toast.LENGTH_SHORT).show();
	            this.homeActivity.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
    			break;
    		case 300:
	            this.homeActivity.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
    			break;
    		default:
    			break;
    		}
		}
	}
	/**
	 * Mirrors addFollowReceived for /removeFollow: state 100 marks the user as not followed and
	 * shows the add icon, and the other states behave the same.
	 */
	public void removeFollowReceived(JSONObject data, HashMap<String, Object> extraData)throws JSONException{
		Log.v("removeFollowReceived-->", "removeFollowReceived");
		this.lockButtom = false;
		if (data != null) {
			int state = data.getInt("state");
			switch (state) {
    		case 100:
    			this.checkFollow = false;
    			this.follow.setImageResource(R.drawable.add_follow);
    			break;
    		case 200:
	            Toast.makeText(this.homeActivity, "发送失败,请重试", Toast.LENGTH_SHORT).show();
	            this.homeActivity.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
    			break;
    		case 300:
	            this.homeActivity.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
    			break;
    		default:
    			break;
    		}
		}
	}
	/**
	 * Expands the header and shows hideContent. The height is a seventh of the screen height, or a
	 * sixth below 900: 854 gives 142 pixels and 1920 gives 274.
	 */
	public void moveBoxShow(){
		this.hideContent.setVisibility(View.VISIBLE);
		Log.v("homeActivity.screenHeight-->", this.homeActivity.screenHeight+"");
		int high = this.homeActivity.screenHeight/7;
		if (this.homeActivity.screenHeight < 900) {
			high = this.homeActivity.screenHeight/6;
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, high);
		this.titleContent.setLayoutParams(layoutParams);
	}
	/**
	 * Collapses the header to a thirteenth of the screen height, 98 pixels on a 1280 screen, and
	 * hides hideContent; moveBoxShow reverses this.
	 */
	public void moveBoxHide(){
		this.hideContent.setVisibility(View.GONE);
		int high = this.homeActivity.screenHeight/13;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, high);
		this.titleContent.setLayoutParams(layoutParams);
	}
	/**
	 * Requests the posts of userId of the kind held in personType. The call is dropped entirely
	 * while isContacting is set.
	 */
	public void wbButtonClicked() {
		Log.v("myhome_Controller:", "wbButtonClicked clicked");
		if (!this.isContacting) {
			this.isContacting = true;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", this.personType);
			params.put("userId", this.userId);
			// On the first page with no pending page change, it asks for one page of per_page
			// posts.
			if (!this.changePage && this.wbPage == 1) {
				params.put("page", String.valueOf(this.wbPage));
				params.put("per_page", String.valueOf(this.per_page));
			} else {
				// Cleared here so a page change affects only one request.
				this.changePage = false;
				// reload every page fetched so far in a single request
				int num = this.wbPage * this.per_page;
				// With wbPage 3 and per_page 20 this asks for page 1 with 60 posts, so the reply
				// replaces the whole list rather than adding to it.
				params.put("page", String.valueOf(1));
				params.put("per_page", String.valueOf(num));
			}

			// The reply goes to wbDataReceived.
			CentModel.model("/personDetail", params, this.homeActivity, this,
					"wbDataReceived", false, 3, null);
		}
	}

	/**
	 * Handles the posts reply. isContacting is cleared first, so any outcome allows a new request.
	 * State 100 stores the reply and sets needsUpdateWebView, then notifyDataSetChanged makes
	 * getView render it; states 200 and 300 open the login modal.
	 */
	public void wbDataReceived(JSONObject data, HashMap<String, Object> extraData)throws JSONException {
		this.isContacting = false;
		this.dragRefreshableListViewController.delegateDidFinishLoad();// 收起列表可滚动组件
		if (this.isLoadingMore && (data == null || data.getInt("state") != 100)) {	// 加载更多失败, 可再点
			this.isLoadingMore = false;
			this.adapter.mappingLoadView(false);
		}
		if (data != null) {
			int state = data.getInt("state");
			switch (state) {
			case 100: {
				this.needsUpdateWebView = true;
				this.wbData = data;
				this.adapter.mappingLoadView(false);
				this.adapter.notifyDataSetChanged();
			}
				break;
			case 200: {
				Toast.makeText(this.homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
				((SmartActivity) this.activity).startSmartActivityAsModalForResult(LoginModalViewActivity.class);
				Toast.makeText(this.activity, "登录失败,请重新登录", Toast.LENGTH_SHORT).show();
			}
				break;
			case 300: {
				((SmartActivity) this.activity).startSmartActivityAsModalForResult(LoginModalViewActivity.class);
				Toast.makeText(this.activity, "登录失败,请重新登录", Toast.LENGTH_SHORT).show();
			}
				break;
			default:
				break;
			}
		}
	}


	/**
	 * Adapter for exactly two rows: row 0 holds the WebView with all posts, and row 1 the
	 * load-more cell. Its constructor binds it to the list and adds click, touch and scroll
	 * listeners, the first and last of which can start loadMore.
	 */
	public class ListViewAdaper extends BaseAdapter {
		private final static int normalType = 0;
		private final static int loadMoreCell = 1;
		private HomeActivity activity = null;
		private LayoutInflater inflater = null;
		private ListView ListView = null;
		public LoadViewTag loadViewTag = null;

		public ListViewAdaper(HomeActivity activity, ListView listView) {
			this.activity = activity;
			this.inflater = LayoutInflater.from(this.activity);

			this.ListView = listView;
			this.ListView.setAdapter(this);
			this.ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View cell,
						int row, long id) {
					
					// Only a tap on the load-more row, recognised by its LoadViewTag, loads more.
					if (cell.getTag() instanceof LoadViewTag) {
						ListViewAdaper.this.loadMore();
					}
				}
			});
			// Touches go to CentUtils.Utils.thisViewOnTouch, and false is returned so the list
			// still scrolls normally.
			this.ListView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					CentUtils.Utils.thisViewOnTouch(
							PersonHomeViewController.this.homeActivity, event);
					return false;
				}
			});

			this.ListView.setOnScrollListener(new AbsListView.OnScrollListener() {
						public void onScrollStateChanged(AbsListView view,int scrollState) {
							switch (scrollState) {
							case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
								// With two rows, this holds when row 1, the load-more cell, is
								// visible as scrolling stops; the isContacting check avoids a
								// duplicate request.
								if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
									// 静止状态开始渲染内容
									if (!PersonHomeViewController.this.isContacting) {
										ListViewAdaper.this.loadMore();
									}
								}
								break;
							}
						}
						public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						}
					});
		}

		@Override
		public int getCount() {
			// Always two rows, however many posts there are, because all posts live in one
			// WebView.
			return 2;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Position 0 is the WebView row and any later position is the load-more cell.
			if (position < 1) {
				return normalType;
			} else {
				return loadMoreCell;
			}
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
		 * Inflates a row on first use and stores its views in a tag, or reads the tag back from a
		 * recycled view; any exception is logged and the view is returned as it is. The
		 * loadViewTag field keeps the last load-more cell seen, so mappingLoadView can update it
		 * outside getView.
		 */
		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WebViewTag webViewTag = null;
			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
				case normalType:
					try {
						webViewTag = new WebViewTag();
						convertView = this.inflater.inflate(R.layout.webview_cell,null);
						webViewTag.contentLayout = (RelativeLayout) convertView.findViewById(R.id.contentLayout);
						convertView.setTag(webViewTag);
					} catch (Exception e) {
						Log.v("wbcommentlist view getView method exception:",e + "");
						return convertView;
					}
					break;
				case loadMoreCell:
					try {
						this.loadViewTag = new LoadViewTag();
						convertView = this.inflater.inflate(R.layout.list_view_load_cell, null);
						this.loadViewTag.downloadingInfoText = (TextView) convertView.findViewById(R.id.downloadingInfoText);
						this.loadViewTag.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
						convertView.setTag(this.loadViewTag);
					} catch (Exception e) {
				Log.v("wbcommentlist view getView method exception:", e + "");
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
				Log.v("wbcommentlist view getView method exception:", e + "");
						return convertView;
					}
					break;
				case loadMoreCell:
					try {
						this.loadViewTag = (LoadViewTag) convertView.getTag();
					} catch (Exception e) {
				Log.v("wbcommentlist view getView method exception:", e + "");
						return convertView;
					}
					break;
				}
			}
			switch (type) {
			case normalType:
				try {
					// A new WebView is made for fresh data, except during a load-more when one
					// already exists. Otherwise, while loading more, the existing WebView is
					// rendered again.
					if (this.ifWebviewNeedsUpdate() && (!this.ifWebviewIsLoadMore() || webViewTag.webView == null)) {

						WebView webView = new WebView(PersonHomeViewController.this.homeActivity);
						webView.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
						CentUtils.Utils.thisViewOnTouch(PersonHomeViewController.this.homeActivity,event);
								return false;
							}
						});
						// JavaScript is enabled for the template page, and every link it follows
						// goes to overrideUrlLoading instead of loading in the WebView.
						webView.getSettings().setJavaScriptEnabled(true);
						webView.setWebViewClient(new WebViewClient() {
							public boolean shouldOverrideUrlLoading(WebView view,String url) {
								PersonHomeViewController.this.overrideUrlLoading(url);
								return true;
							}
						});
						PersonHomeViewController.this.mappingWebView(webView);
						// The cell's layout is emptied first so it holds only one WebView at a
						// time.
						webViewTag.contentLayout.removeAllViews();
						webViewTag.webView = webView;
						webViewTag.contentLayout.addView(webView);
						
					} else if (this.ifWebviewIsLoadMore()) {
						PersonHomeViewController.this.mappingWebView(webViewTag.webView);
					}
				} catch (Exception e) {
				Log.v("wbcommentlist view getView method exception:", e + "");
				}
				break;
			case loadMoreCell:
				try {
					// Refreshes the load cell's label and spinner on every draw.
					this.mappingLoadView(true);
				} catch (Exception e) {
			Log.v("wbcommentlist view getView method exception:", e + "");
				}
				break;
			}

			return convertView;
		}

		public boolean ifWebviewNeedsUpdate() {
			return PersonHomeViewController.this.needsUpdateWebView;
		}

		public boolean ifWebviewIsLoadMore() {
			return PersonHomeViewController.this.isLoadingMore;
		}

		/**
		 * Marks a load in progress, then decides whether to ask for one more page. A held count
		 * that is a multiple of per_page means the last page was full. With 20 posts and per_page
		 * 20 the remainder is 0 and the page count 2, so wbPage 1 becomes 2, changePage is set,
		 * and 40 posts are requested. With 30 posts the remainder is 10, so wbPage stays and the
		 * same pages are requested again.
		 */
		public void loadMore() {
			Log.v("loadMore-->", "loadMore");
			PersonHomeViewController.this.isLoadingMore = true;
			this.mappingLoadView(true);
			int wbnum = PersonHomeViewController.this.wbHoldingArray.size()
					% PersonHomeViewController.this.per_page;
			int wbNum2 = PersonHomeViewController.this.wbHoldingArray.size()
					/ PersonHomeViewController.this.per_page + 1;
			if (wbnum == 0 && wbNum2 != PersonHomeViewController.this.wbPage) {
				PersonHomeViewController.this.changePage = true;
				PersonHomeViewController.this.wbPage += 1;
			}
			PersonHomeViewController.this.wbButtonClicked();
		}

		/**
		 * Shows the spinner and a loading label while the controller's isLoadingMore is true,
		 * otherwise hides the spinner and offers more. It uses the load cell views saved by
		 * getView.
		 */
		private void mappingLoadView(boolean isLoadingMore) {
			if (this.ifWebviewIsLoadMore()) {
				this.loadViewTag.progressBar.setVisibility(View.VISIBLE);
				this.loadViewTag.downloadingInfoText.setText("正在加载...");
			} else {
				this.loadViewTag.progressBar.setVisibility(View.GONE);
				this.loadViewTag.downloadingInfoText.setText("显示更多");
			}
		}

		public class LoadViewTag {
			public TextView downloadingInfoText = null;
			public ProgressBar progressBar = null;
		}

		/**
		 * Holds the WebView row's container and its current WebView, which stays null until
		 * getView first renders data.
		 */
		public class WebViewTag {
			WebView webView = null;
			RelativeLayout contentLayout = null;
		}
	}

	/**
	 * Clears needsUpdateWebView before rendering, so later redraws do not rebuild the page until
	 * the next reply.
	 */
	public void mappingWebView(WebView webView) throws JSONException {
		Log.v("person->mappingWebView", "mappingWebView");
		this.needsUpdateWebView = false;
		this.wbParser(this.wbData, webView);
	}

	/**
	 * Renders a posts reply into the WebView through the template. It emits a title section, then
	 * one mainLoop section per post holding either a normal section or, when the post has
	 * original_message, a loop section for a repost. It always ends by clearing isLoadingMore,
	 * even for a null reply.
	 */
	private void wbParser(JSONObject data, WebView webView)throws JSONException {
		if (data != null) {
			this.wbTemplate.clear();
			this.wbTemplate.beginRenderSection("titleCheck");
			this.wbTemplate.renderVariable("title", "发言");
			this.wbTemplate.endRenderSection();
			JSONArray wbArray = data.getJSONArray("wb");
			if (wbArray.length()>0) {
				String key;
				// The reply covers every loaded page, so the held list is replaced rather than
				// appended to.
				this.wbHoldingArray.clear();
				for (int i = 0; i < wbArray.length(); i++) {
					JSONObject pick = wbArray.getJSONObject(i);
					this.wbHoldingArray.add(pick);
				}
				for (JSONObject wb : this.wbHoldingArray) {
					if (wb instanceof JSONObject) {
						key = String.valueOf(wb.getString("id"));
						this.wbDataDictionary.put(key, wb);
						this.wbTemplate.beginRenderSection("mainLoop");
						// Posts without original_message are plain posts; the rest are reposts
						// carrying the original author and text.
						if (!wb.has("original_message")) {
							this.wbTemplate.beginRenderSection("normal");
							String user_image_url =CentUtils.Utils.getValueForKey(wb, "user_image_url");
							this.wbTemplate.renderVariable("user_image_url","http://m.portal.example"+ user_image_url);

							String user_name = CentUtils.Utils.getValueForKey(wb, "user_name");
							this.wbTemplate.renderVariable("user_name", user_name);
							String user_id = CentUtils.Utils.getValueForKey(wb, "user_id");
							this.wbTemplate.renderVariable("user_id", user_id);
							String id = CentUtils.Utils.getValueForKey(wb, "id");
							this.wbTemplate.renderVariable("id", id);
							String user_point = CentUtils.Utils.getValueForKey(wb, "user_point");
							this.wbTemplate.renderVariable("user_point",user_point);
							String time = CentUtils.Utils.getValueForKey(wb, "time");

							this.wbTemplate.renderVariable("time", time);
							// Rewrites the relative link-button image path in the message to the
							// app's asset folder, so the image loads from bundled assets.
							String message = CentUtils.Utils.getValueForKey(wb,"message").replaceAll("images/md/wbLinkButton","file:///android_asset/images/md/wblinkbutton");
							this.wbTemplate.renderVariable("message",message);
							String forward_count =CentUtils.Utils.getValueForKey(wb,"forward_count");
							this.wbTemplate.renderVariable("forward_count",forward_count);
							String comment_count =CentUtils.Utils.getValueForKey(wb,"comment_count");
							this.wbTemplate.renderVariable("comment_count",comment_count);
							String image_url = CentUtils.Utils.getValueForKey(wb,"image_url");
							// The image section is emitted only when the post has an image path,
							// so posts without one get no image block.
							if (!image_url.equals("")) {
								this.wbTemplate.beginRenderSection("image_url");
								this.wbTemplate.renderVariable("image_url","http://m.portal.example"+image_url);
								this.wbTemplate.endRenderSection();
							}
							this.wbTemplate.endRenderSection();
						} else {
							this.wbTemplate.beginRenderSection("loop");

							String user_image_url = CentUtils.Utils.getValueForKey(wb,"user_image_url");
							this.wbTemplate.renderVariable("user_image_url","http://m.portal.example" + user_image_url);
							String user_name = CentUtils.Utils.getValueForKey(wb,"user_name");
							this.wbTemplate.renderVariable("user_name",user_name);
							String user_id = CentUtils.Utils.getValueForKey(wb,"user_id");
							this.wbTemplate.renderVariable("user_id",user_id);
							String id = CentUtils.Utils.getValueForKey(wb, "id");
							this.wbTemplate.renderVariable("id", id);
							String user_point = CentUtils.Utils.getValueForKey(wb,"user_point");
							this.wbTemplate.renderVariable("user_point",user_point);
							String time = CentUtils.Utils.getValueForKey(wb,"time");
							this.wbTemplate.renderVariable("time",time);
							String message = CentUtils.Utils.getValueForKey(wb,"message").replaceAll("images/md/wbLinkButton","file:///android_asset/images/md/wblinkbutton");
							this.wbTemplate.renderVariable("message",message);
							String original_user_name = CentUtils.Utils.getValueForKey(wb,"original_user_name");
							this.wbTemplate.renderVariable("original_user_name",original_user_name);
							String original_user_id = CentUtils.Utils.getValueForKey(wb,"original_user_id");
							this.wbTemplate.renderVariable("original_user_id",original_user_id);
							String original_message = CentUtils.Utils.getValueForKey(wb,"original_message").replaceAll("images/md/wbLinkButton","file:///android_asset/images/md/wblinkbutton");
							this.wbTemplate.renderVariable("original_message",original_message);

							String forward_count = CentUtils.Utils.getValueForKey(wb,"forward_count");
							this.wbTemplate.renderVariable("forward_count",forward_count);

							String comment_count = CentUtils.Utils.getValueForKey(wb,"comment_count");
							this.wbTemplate.renderVariable("comment_count",comment_count);

							String original_image_url = CentUtils.Utils.getValueForKey(wb,"original_image_url");
							if (!original_image_url.equals("")) {
								this.wbTemplate.beginRenderSection("original_image_url");
								this.wbTemplate.renderVariable("original_image_url","http://m.portal.example"+ original_image_url);
								this.wbTemplate.endRenderSection();
							}
							// For a repost with an original author, the application object stores
							// a forward text under the post id: "//@", the reposter's name and the
							// message with anchor tags stripped. For example, <a href="x">abc</a>
							// up becomes abc up. Otherwise any stored text for that id is removed.
							Global app = (Global) this.homeActivity.getApplication();
							if (original_user_id != null && !original_user_id.equals("")) {
								message = message.replaceAll("<a href=[^>]*>|</a>", "");
								app.setForwardMsg(id, "//@" + user_name+ "："+ message);
							} else {
								app.removeForwardMsg(id);
							}

							this.wbTemplate.endRenderSection();
						}
						this.wbTemplate.endRenderSection();
					}
				}

				String htmlData = this.wbTemplate.process().toString();

			// An empty render falls back to a grey placeholder.
			if (htmlData == null || htmlData.length() <= 0) {
				htmlData = "<br/><div style=\"text-align: center; color: #a1a3a6\">"+ "暂无" + "</div>";
			}
			webView.loadDataWithBaseURL("", htmlData, "text/html", "utf-8","");
			} else {
				// An empty post array shows a no-more toast, empties the held list and loads a
				// placeholder page.
				Toast.makeText(this.homeActivity, "没有更多微博", Toast.LENGTH_SHORT).show();
				this.wbHoldingArray.clear();
				if (this.wbHoldingArray.size()<=0) {
					String htmlData = "<br/><div style=\"text-align: center ;color: #a1a3a6; line-height: 24px;\">"+ "暂无发言"
							+"<div>";
					webView.loadDataWithBaseURL("", htmlData, "text/html", "utf-8", "");
				}
			}
		}
		this.isLoadingMore = false;
	}
	/**
	 * Passes a link tapped in the posts page to the activity; returning true tells the
	 * WebViewClient caller that the URL was handled.
	 */
	public boolean overrideUrlLoading(String url) {
		this.homeActivity.shouldOverrideUrlLoading(url);
		return true;
	}
	/**
	 * Called when comment editing finishes. It resets wbPage to 1 and reloads, so unless
	 * changePage is pending, the list returns to the first per_page posts.
	 */
	public void finishMethod(boolean b) {
		this.wbPage = 1;
		this.wbButtonClicked();
	}
}
