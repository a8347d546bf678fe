/*
 * HomeActivity is the one screen that hosts the whole app. It builds every page controller, wraps
 * each in a NavigationController, and stacks all of them in a single RelativeLayout. It then
 * slides a side bar in and out, decides which navigation stack is on screen, and positions the
 * bottom bars and the ad strip around it. Server calls go through CentModel, which takes a
 * callback method name as a string, so each "receive…" method name must match exactly. The static
 * touchEnabled flag and nowShownNavigationController are shared by nearly every method. onCreate
 * must run init before defaultLoad, and defaultLoad before loadViews.
 */
package com.taltaza;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elderen.ServiceManager;
import com.taltaza.dreamChart.ChartGlobal;
import com.taltaza.myHome.MyHomeBarViewController;
import com.taltaza.myHome.MyHomePageDetailViewController;
import com.taltaza.myHome.MyHomeViewController;
import com.taltaza.myHome.PersonHomeViewController;
import com.taltaza.wbAbout.EditCommentActivity;
import com.taltaza.wbAbout.EditPickActivity;
import com.taltaza.wbAbout.GetPickData;
import com.ixrarix.peanut.CentCache;
import com.ixrarix.peanut.CentModel;
import com.ixrarix.peanut.CentUtils;
import com.ixrarix.peanut.CentUtils.Animations;
import com.ixrarix.peanut.CentUtils.Utils;
import com.ixrarix.peanut.MyRunnable;
import com.ixrarix.peanut.NavigationController;
import com.ixrarix.peanut.ShowWebImageActivity;
import com.ixrarix.peanut.SmartActivity;
import com.ixrarix.peanut.StockDetail;
import com.ixrarix.peanut.ViewController;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.InflaterInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as the NavigationController delegate (lockScreen, newViewControllerOnShow) and as the login
 * callback target (doAfterLoginFinished), besides being the owner that every view controller
 * receives in its constructor.
 */
public class HomeActivity extends SmartActivity implements NavigationController.NavigationDelegate, LoginModalViewActivity.LoginMethods
{	
	/**
	 * This is a static flag, so every instance shares it. It is cleared at the start of animations
	 * and server requests and set again in their completion callbacks. While it is false,
	 * dispatchTouchEvent drops touches and onKeyDown ignores keys.
	 */
	public static boolean touchEnabled=true;
	public ViewGroup mainLayout = null;
	public int screenWidth=0;
	public int screenHeight=0;
	public Handler handler = new Handler();
	/**
	 * Holds the id parsed from the last clicked web link, or looked up for a PDF. The response
	 * callbacks (receiveWbComment, receiveDetail, addNewsFavorite, pdfCollectDialog) read it
	 * later, so a second click before a response arrives overwrites the id that response will use.
	 */
	public String clickedID = null;
	/**
	 * Guard that lets webviewContentClicked start only one content request at a time. Each receive
	 * callback clears it.
	 */
	private boolean isContacting=false;
	/**
	 * Number of recommendation entries not yet seen. setRecommendationNum adds to it, and it
	 * drives the sliding bar's red point.
	 */
	public int recommendationNum=0;
	/**
	 * True until the first version check finds no newer version. That first check stays silent;
	 * later checks show an up-to-date toast.
	 */
	private boolean isInit=true;
	/**
	 * The push fields are filled from notification extras in onCreate and onNewIntent and read by
	 * requestPushStockData.
	 */
	private String pushMessage=null;
	private String pushLoginKey=null;
	private String pushStockCode= null;
	/**
	 * Finger-down coordinates kept by thisViewTouched so each move event can be measured against
	 * them.
	 */
	private float startPointX=0;
	private float startPointY=0;
	/**
	 * Remembered by requestStockDetailData so that loadStockDetailData can look the code up in the
	 * response and open the chart with the same type.
	 */
	private String stockCode = null;
	/**
	 * Reference to this activity for use inside anonymous Runnables and listeners, where a bare
	 * this would mean the inner object.
	 */
	public HomeActivity homeActivity = this;
	private int chartType = ChartGlobal.CHART_MIN_TYPE;
	public NavigationController favourStockNavigationController = null;
	public NavigationController stockPoolNavigationController = null;
	public NavigationController valueStockNavigationController = null;
	public NavigationController marketNavigationController = null;
	public NavigationController shakeNavigationController = null;
	public NavigationController settingNavigationController = null;
	public NavigationController stockAlertNavigationController = null;
	public NavigationController myHomeNavigationController = null;
	
	public StockAlertViewController stockAlertViewController = null;
	public SlidingBarViewController slidingBarViewController = null;
	public FavourStockViewController favourStockViewController = null;
	public StockPoolViewController stockPoolViewController = null;
	public ValueStockViewController valueStockViewController = null;
	public MarketViewController marketViewController = null;
	public SettingViewController settingViewController = null;
	public MyHomeViewController myHomeViewController = null;
	
	/**
	 * The navigation stack currently on screen. newNavigationControllerPushIn swaps it only after
	 * its slide animation ends, and most UI methods push onto or read from whatever it holds.
	 */
	public NavigationController nowShownNavigationController = null;
	public BottomBarViewHideController bottomBarViewHideController = null;
	public BottomBarViewShowController bottomBarViewShowController = null;
	public MyHomeBarViewController myHomeBarViewController = null;
	
	public ShowAdViewController showAdViewController = null;
	public ShakeViewController shakeViewController = null;
	/**
	 * Lists the stacks that loadViews parks off screen at startup. searchViewController is not a
	 * stack of its own and is pushed into the favourites or alert stacks on demand.
	 */
	public ArrayList<NavigationController> homeNavigationControllersArray = new ArrayList<NavigationController>();
	
	public StockSearchViewController searchViewController = null;
	
	public JSONArray stockSearchList = new JSONArray();
	public static int UPDATA_CLIENT = 100;
	public static int GET_UNDATAINFO_ERROR = 200;
		
	/**
	 * Replaced by the background version-check thread. showUpdataDialog later reads its
	 * description, URL and file name on the main thread.
	 */
	public UpdataInfo versionInfo = new UpdataInfo();
	
	/**
	 * sp ("setting") holds the cache time, the push switch, the ad URLs and the
	 * seen-recommendation lists. sharedPrefs ("client_preferences") holds the isBlink flag polled
	 * by alertBlink.
	 */
	private SharedPreferences sp=null;
	private SharedPreferences sharedPrefs=null;
	
	/**
	 * Cleared by hideBottomBar whenever the pop-up bottom bar is moved off screen.
	 */
	public boolean ifShowBottomBar=false;
	public boolean showMyhomeBar=false;
	
	/**
	 * The unread counts are overwritten on every five-second poll. changeMyTaltaza turns them into
	 * badge visibility.
	 */
	public int atMeCount=0;
	public int commentsOnMeCount=0;
	public int privateMessage=0;
	

	/**
	 * Startup order matters. Preferences and screen size come first, because init and loadViews
	 * use them. init builds the controllers, defaultLoad picks nowShownNavigationController, and
	 * only then can loadViews place the views. Background requests and the polling loop start
	 * after that.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		setContentView(R.layout.activity_home);
		// Both preference files are private to the app. The sp field must be set here, before
		// getCacheTime and defaultLoad read it.
		sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
		sharedPrefs = getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Raw pixel sizes are used as the off-screen x offset (screenWidth) and the off-screen y
		// offset (screenHeight) for every slide animation below.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		// Recover cancellation of large fonts on the phone system
		Resources res = this.getResources(); 
		// setToDefaults puts the font scale back to 1. Pushing that into the resources makes
		// layout text ignore the user's system font-size setting.
		Configuration cfg = new Configuration(); 
		cfg.setToDefaults(); 
		res.updateConfiguration(cfg, res.getDisplayMetrics()); 
		
		// Create the view controllers and navigation controllers
		init(); 	
		
		// Defaults to a normal launch. If the activity was started without extras, extras is null,
		// the lookup throws, and the catch keeps this value false.
		boolean formNotification=false;
		try
		{
     		 formNotification = extras.getBoolean("formNotification",false);
		}catch(Exception e)
		{
			Log.v("myCatch", "判断是否来此消息栏点击 出错");
		}
	
         // Push message
		try
		{
			// Any of these can stay null. requestPushStockData runs its tag checks inside a try,
			// so a missing login key or message only leads to a log line.
			pushMessage=extras.getString("NOTIFICATION_MESSAGE");
			pushStockCode=extras.getString("NOTIFICATION_TITLE");
			pushLoginKey=extras.getString("loginKey");
		}catch(Exception e)
		{
			Log.v("myCatch", "取得PUSH信息错误");
		}
		// Choose the default page by login state and start the push service
		defaultLoad(formNotification);
		// Add the views to the main layout and position them
		loadViews();
		// Check for updates	
		check_new_version();
		// Count new recommendations
		checkRecommendation();
		// Ad picture url
		getAdsUrl();
		// Count new @me, comments and letters every 5 s
		handler.post(myTaltazaRunnable);
		// Add cache, for the first time to initialize
		if (getCacheTime() == -1) 
		{
			// -1 is the "never set" value from getCacheTime, so a first run stores 3 before the
			// value is copied into CentCache.
			setCacheTime(3);
		}
		// Cache the time set, recorded in the CentCache class
		CentCache.getCentCache().setCacheTime(getCacheTime());
		// A launch from a notification skips the welcome screen and the blink loop and goes
		// straight to the pushed stock. If the sliding bar is open, that happens only after it has
		// slid shut.
		if(formNotification)
		{
			if(slidingBarViewController.slidingBarShown==true)
			{
				hideSlidingBarForPush(0);
			}else 
			{
			    requestPushStockData(pushStockCode);
			}	
			stopAlertBlink();
		}
		else
		{
			// A normal launch toggles the sliding bar, plays the welcome view and starts the
			// alert-bell blink loop.
			slidingBarAnimation(0);
			// Welcome animation
			new WelcomeViewController(this,R.layout.welcome).welcome();
			startAlertBlink();
		}		
	}
	
	/**
	 * Polled every five seconds by myTaltazaRunnable. It sends no request unless a non-empty
	 * loginKey is stored, so logged-out users keep their last badge state.
	 */
	protected void getCountOfNewMsg() {
		
		String loginKey = UserInfo.getUserInfo(this).getUser().get("loginKey");
		
		if(loginKey !=null && !loginKey.equals("")){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("loginKey", loginKey);
		// The answer arrives in receiveNewMsgData, looked up by that exact method name.
		CentModel.model("/getCountOfNewMsgs",params, homeActivity, this,"receiveNewMsgData", false,
              1,null);
		}
		
	}

	/**
	 * Zeroes all three counts before parsing, so a null response or an unknown state clears every
	 * badge. State 100 reads whichever counts are present. State 300 wipes the stored user and
	 * refreshes the settings list and the sliding bar. changeMyTaltaza runs in every case, but a
	 * missing "state" key throws before it is reached.
	 */
	public void receiveNewMsgData(JSONObject jsonData,HashMap<String,Object> params) throws JSONException
	{
		atMeCount=0;
		commentsOnMeCount=0;
		privateMessage=0;
		if(jsonData!= null)
		{
			int state = jsonData.getInt("state");
			JSONObject msgs=null;
			switch (state)
			{
			case 100:
				if (jsonData.has("count"))
				{
					msgs = jsonData.getJSONObject("count");
					if(msgs.has("atMe")) atMeCount=msgs.getInt("atMe");
					if(msgs.has("commentsOnMe")) commentsOnMeCount=msgs.getInt("commentsOnMe");
					if(msgs.has("privateMessage")) privateMessage=msgs.getInt("privateMessage");
			    }
			  break;
			case 300:
				UserInfo.getUserInfo(this).putUser("", "", "");
				settingViewController.adapter.notifyDataSetChanged();
				slidingBarViewController.ifShowMyTaltaza();
			break;
			default:
				break;
			}
		}
		changeMyTaltaza();
	  }

	/**
	 * The red point on the sliding bar shows when any count is above zero, and each sub-badge
	 * shows only its own non-zero number. For example, atMe=2 with the other two at 0 shows the
	 * red point and a "2" on the me badge, while the comment and letter badges are hidden.
	 */
	private void changeMyTaltaza() 
	{
		if(atMeCount>0||commentsOnMeCount>0||privateMessage>0)
		{
			slidingBarViewController.taltazaRedPoint.setVisibility(View.VISIBLE);
			if(atMeCount>0)
			{
				myHomeBarViewController.mePoint.setVisibility(View.VISIBLE);
				myHomeBarViewController.redMePointNum.setText(String.valueOf(atMeCount));
			}
			else
			{
				myHomeBarViewController.mePoint.setVisibility(View.GONE);
			}	
			if(commentsOnMeCount>0)
			{
				myHomeBarViewController.commentPoint.setVisibility(View.VISIBLE);
				myHomeBarViewController.redCommentPointNum.setText(String.valueOf(commentsOnMeCount));
			}else
			{
				myHomeBarViewController.commentPoint.setVisibility(View.GONE);
			}
			if(privateMessage>0)
			{
				myHomeBarViewController.letterPoint.setVisibility(View.VISIBLE);
				myHomeBarViewController.redLetterPointNum.setText(String.valueOf(privateMessage));
			}else
			{
				myHomeBarViewController.letterPoint.setVisibility(View.GONE);	
			}	
		}else
		{
			slidingBarViewController.taltazaRedPoint.setVisibility(View.GONE);
			myHomeBarViewController.mePoint.setVisibility(View.GONE);
			myHomeBarViewController.commentPoint.setVisibility(View.GONE);
			myHomeBarViewController.letterPoint.setVisibility(View.GONE);	
		}
	}

	/**
	 * The request carries a single empty key and value. The response is handled by saveAds.
	 */
	private void getAdsUrl() 
	{
        HashMap<String,String> params=new HashMap<String,String>();
        params.put("", "");
        
	    CentModel.model("/getAds?os=1",params, homeActivity, this,"saveAds", true,3,null);

    }

	/**
	 * Each field is written to the "setting" preferences only when the response contains it, so a
	 * missing key leaves the previously stored value in place. A null response changes nothing.
	 */
	public void saveAds(JSONObject jsonData,HashMap<String,Object> params) throws JSONException
	{
		
	    if(jsonData !=null)
	    {
		  if(jsonData.has("ad"))
		  {
		    JSONObject ad = jsonData.getJSONObject("ad");
		    String picUrl;
			if(ad.has("pic_url"))
		    {
			     picUrl=ad.getString("pic_url");
			     // commit writes synchronously on the main thread. Each field gets its own editor
			     // and commit.
			     SharedPreferences.Editor editor = sp.edit();
			     editor.putString("picUrl",picUrl);                    
			     editor.commit();
		     }
			String onclickUrl;
		    if(ad.has("url"))
			{
				 onclickUrl=ad.getString("url");
				 SharedPreferences.Editor editor = sp.edit();
				 editor.putString("onclickAdUrl",onclickUrl);                    
				 editor.commit();   
			}
		   }
		   String LoginAdUrl;
		   // Login page ad URL
		   if(jsonData.has("login_url"))
		   {
				LoginAdUrl=jsonData.getString("login_url");
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("loginAdUrl",LoginAdUrl);                    
				editor.commit(); 
		   }
		   // Login page ad click target
		   String LoginAdOnclick;
		   if (jsonData.has("login_onclick"))
		   {
				LoginAdOnclick=jsonData.getString("login_onclick");
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("loginAdOnclick",LoginAdOnclick);                    
				editor.commit();  
		   }
	  }
	}
	
	/**
	 * Creates every page controller, then wraps the main pages in NavigationControllers that share
	 * mainLayout as their container. The controllers must exist before the wrappers, and all of
	 * them need this activity, so this runs after setContentView.
	 */
	private void init() 
	{		
		mainLayout = (RelativeLayout)findViewById(R.id.HomeActivityMainLayout);
		stockAlertViewController = new StockAlertViewController(this, R.layout.stock_alert);
		myHomeViewController = new MyHomeViewController(this,R.layout.my_home_page_view);
		
		slidingBarViewController = new SlidingBarViewController(this, R.layout.sliding_bar);
		stockPoolViewController = new StockPoolViewController(this, R.layout.home_stock_list_view);
		favourStockViewController = new FavourStockViewController(this, R.layout.home_stock_list_view, null); 
		valueStockViewController = new ValueStockViewController(this,R.layout.home_stock_list_view);
		shakeViewController = new ShakeViewController(this, R.layout.shake);
		marketViewController = new MarketViewController(this, R.layout.home_stock_list_view);
		settingViewController = new SettingViewController(this, R.layout.setting_view);
		showAdViewController = new ShowAdViewController(this, R.layout.show_ad);
		// The ad strip and the my-home bar start hidden. They are shown later only when the
		// current page calls for them.
		showAdViewController.hideShowAd();
		bottomBarViewHideController = new BottomBarViewHideController(this, R.layout.bottom_bar_hide);
		bottomBarViewShowController = new BottomBarViewShowController(this, R.layout.bottom_bar_show);
		myHomeBarViewController = new MyHomeBarViewController(this,R.layout.my_home_bar);
		myHomeBarViewController.hideMyHomeBarView();
		
		
		favourStockNavigationController = new NavigationController(favourStockViewController, mainLayout, this);
		stockPoolNavigationController = new NavigationController(stockPoolViewController, mainLayout, this);
		valueStockNavigationController = new NavigationController(valueStockViewController, mainLayout,this);
		marketNavigationController = new NavigationController(marketViewController, mainLayout, this);
		shakeNavigationController = new NavigationController(shakeViewController,mainLayout, this);
		settingNavigationController = new  NavigationController(settingViewController, mainLayout, this);
		stockAlertNavigationController = new NavigationController(stockAlertViewController, mainLayout, this);
		myHomeNavigationController = new NavigationController(myHomeViewController, mainLayout, this);
		searchViewController = new StockSearchViewController(this, R.layout.stock_search_view);
		
		// This order is the order in which loadViews hides the stacks. Each page is reached
		// through its own field, not by index.
		homeNavigationControllersArray.add(favourStockNavigationController);
		homeNavigationControllersArray.add(stockPoolNavigationController);
		homeNavigationControllersArray.add(valueStockNavigationController);
		homeNavigationControllersArray.add(marketNavigationController);
		homeNavigationControllersArray.add(shakeNavigationController);
		homeNavigationControllersArray.add(settingNavigationController);
		homeNavigationControllersArray.add(stockAlertNavigationController);
		homeNavigationControllersArray.add(myHomeNavigationController);

	}

	// Touch events are only dispatched while touch is enabled
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
	    // Every touch in the activity passes through here. While touchEnabled is false, nothing
	    // reaches any view, which stops double taps during slides and requests.
	    if (HomeActivity.touchEnabled)
	    {
	        super.dispatchTouchEvent(ev);
	    } else
		{
			return false;
		}
        return false;
    }
	
	/**
	 * Stored under "cacheTime" in the "setting" file. onCreate copies it into CentCache at
	 * startup.
	 */
	public void setCacheTime(int time) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("cacheTime", time);
		editor.commit();
	}
	
	public int getCacheTime() {
		// Returns -1 when the key has never been written, which onCreate treats as a first run.
		return sp.getInt("cacheTime", -1);
	}
	
	/**
     * Check for updates
     */
	public void check_new_version() 
	{		
		// Posts the task to the main-thread handler. The task itself starts a new thread, so the
		// network work never runs on the UI thread.
		handler .post(new CheckVersionTask());	
	}	

	public int getAppHeight()
	{
		return mainLayout.getHeight();
	}
	
	public int getAppWidth()
	{
		return mainLayout.getWidth();
	}
	
	/**
	 * Reads the server's version info and compares it with the installed versionName. Any UI that
	 * follows (the update dialog or the up-to-date toast) is posted back through handler, because
	 * the comparison runs on a background thread.
	 */
	public class CheckVersionTask implements Runnable  
	{
		@Override
		public void run() 
		{
			 try 
			 {  
				 // Query the server version in the background
                 new Thread(){
                 	@Override
                 	public void run() 
                 	{
                         // Version endpoint. The response is read as zlib-compressed JSON by
                         // getUpdataInfo.
                         String path ="http://m.stockapp.example/taltazaVersionCheck?os=1";  
                         try {
	                           	URL url = new URL(path);
	                              HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	                              // Only a five-second connect timeout is set on this connection.
	                              conn.setConnectTimeout(5000);  
	                              
	                              // From the server to return a new version of the information
	                              InputStream upgradeInfo = conn.getInputStream();  
	                              
	                              // Parse from the server to parse the data returned
	                              if( upgradeInfo !=null)
	                              {
	                            	  // The client to parse the JSON data string
	                                  versionInfo = getUpdataInfo(upgradeInfo);
	                                  // getUpdataInfo returns null when the server state is not
	                                  // 100 or the stream is empty, so no dialog or toast appears
	                                  // in that case.
	                                  if(versionInfo != null )
	                                  {
		                                  String[] local_version = getVersionName().split("\\.");
		                                  String[] server_version = versionInfo.versionName.split("\\.");
		                                  
		                                  // Compare local and server version number, part by part as numbers (1.10 is newer than 1.9)
		                                  int compare = 0;
		                                  // Compares dotted versions one part at a time and stops
		                                  // at the first difference. A missing part counts as 0.
		                                  // For example, local "2.3" against server "2.3.1" gives
		                                  // parts [2,3,0] and [2,3,1], so compare becomes -1 and
		                                  // the update dialog opens. A part that is not a number
		                                  // throws, and the catch below only prints it.
		                                  for (int i = 0; compare == 0 && i < Math.max(local_version.length, server_version.length); i++)
		                                  {
		                                      int local = i < local_version.length ? Integer.parseInt(local_version[i]) : 0;
		                                      int server = i < server_version.length ? Integer.parseInt(server_version[i]) : 0;
		                                      compare = Integer.compare(local, server);
		                                  }
		                                  if (compare >= 0) 
		                                  {
		                                      Log.i("upgrade info:", "版本号相同无需升级");
		                                      // The first equal-or-newer result is silent, so
		                                      // startup shows nothing. Later checks toast that the
		                                      // app is current.
		                                      if(isInit)
		                                      {
		                                    	  isInit=false;
		                                      }
		                                      else
		                                      {
			                                      handler.post(new Runnable() {
				      			                       @Override
				      			                       public void run() {
			                                    	     Toast.makeText(homeActivity, "您已经是最新版本", Toast.LENGTH_SHORT).show();
				      			                       }
			                                      });
		                                      }
		                                  } 
		                                  else
		                                  {
		                                      Log.i("upgrade info:","版本号不同 ,提示用户升级 ");
		                                      // The dialog needs the UI thread, so it is posted
		                                      // through handler instead of being shown from the
		                                      // worker thread.
		                                      handler.post(new Runnable() {
			      			                       @Override
			      			                       public void run() {
		                                    	     showUpdataDialog();
			      			                       }
		                                    	});
		                                  }  
	                                  }
	                              }  
                 		       } catch (MalformedURLException e) {
                 		    	   // Network and parse errors on the worker thread are only
                 		    	   // printed. No toast reaches the user from here.
                 		    	   e.printStackTrace(); 
                 		       } catch (IOException e) {  
                 		    	   e.printStackTrace();  
                 		       } catch (Exception e) {  
                 		    	   e.printStackTrace();  
                 		       }  
                         }  
                 }.start();  
			 } 
			 catch (Exception e)
			 {  			 
                 // This catch only covers creating and starting the thread. Failures inside run()
                 // are handled by the inner catches.
                 handler.post(new Runnable() {
                     @Override
                     public void run() {
                  	   Toast.makeText(getApplicationContext(), "获取更新信息失败", Toast.LENGTH_SHORT).show();
                     }
                 }); 
                 e.printStackTrace();  
             }  		  
		}  
	}  
	
   /**
    * Fetches the current recommendation lists. setRecommendationNum compares them with what the
    * user has already seen.
    */
   private void checkRecommendation()
   {
        HashMap<String,String> params=new HashMap<String,String>();
        params.put("", "");
    
        CentModel.model("/mobile_share_json?os=1",params, homeActivity, this,"setRecommendationNum", true,3,null);

   }
   /**
    * Counts top entries whose URL, and bottom entries whose title, are not among the stored
    * "recommendationTop<i>" and "recommendationBottom<i>" values, and adds them to
    * recommendationNum. For example, with two stored top URLs [a,b] and server top entries [a,c],
    * only c counts, adding 1. A response without "top" or "bottom" throws from getJSONArray.
    */
   public void setRecommendationNum(JSONObject jsonData,HashMap<String,Object> params) throws JSONException
   {
	    if(jsonData != null)
		{
	    	JSONArray topData =jsonData.getJSONArray("top");
	    	int topDataLength = topData.length();
	    	JSONArray bottomData = jsonData.getJSONArray("bottom");
	    	int bottomDataLength = bottomData.length();
		    int recommendationTopNum=sp.getInt("recommendationTopNum",0);
		    Log.v("recommendationTopNum", String.valueOf(recommendationTopNum));
		    int recommendationBottomNum=sp.getInt("recommendationBottomNum",0);
		    Log.v("recommendationBottomNum", String.valueOf(recommendationBottomNum));
		    // The array is sized to the larger of the two lengths, but only the first
		    // recommendationTopNum slots are filled. The comparison loop never reads past those
		    // slots.
		    String[] recommendationTop=new String[Math.max(topDataLength, recommendationTopNum)];
		    
		    for (int i=0;i<recommendationTopNum;i++)
		    {
		      // A missing stored entry reads as "none", which never matches a real URL, so that
		      // slot counts as unseen.
		      recommendationTop[i]=sp.getString("recommendationTop"+String.valueOf(i), "none");
		      Log.v("recoTop.home"+String.valueOf(i),recommendationTop[i]);
		    }
		    if(topData!= null&&topData instanceof JSONArray)
			{
			  for(int i=0;i<topDataLength;i++)
			  {
				JSONObject value=(JSONObject)topData.get(i);
				String topUrl = Utils.getValueForKey(value, "url");
				boolean exist=false;
				for(int j=0;j<recommendationTopNum;j++)
				{
					if(recommendationTop[j].equals(topUrl))
					{
						exist=true;
						break;
					}	
				}
				if(!exist)
				{
					recommendationNum=recommendationNum+1;
				}	
			  }
		     }
		      String [] recommendationBottom=new String[Math.max(bottomDataLength, recommendationBottomNum)];
		    
		      for (int i=0;i<recommendationBottomNum;i++)
		      {
			       recommendationBottom[i]=sp.getString("recommendationBottom"+String.valueOf(i), "none");
		      }  
		      if(bottomData!= null&&bottomData instanceof JSONArray)
		      {
			      for(int i=0;i<bottomDataLength;i++)
			      {
				      JSONObject value=(JSONObject)bottomData.get(i);
				      String bottomTitle = Utils.getValueForKey(value, "title");
				      boolean exist=false;
				      for (int j=0;j<recommendationBottomNum;j++)
				      {
			              // Bottom entries are matched by title, not URL. Two entries with the
			              // same title count as one seen item.
			              if(recommendationBottom[j].equals(bottomTitle))
				          {
				        	  exist=true;
				        	  break;
				          }
			          }
				      if(!exist)
				      {
				    	  recommendationNum=recommendationNum+1;
				      }
			       }
		        }
		       // The red point on the sliding bar reflects the running total. The settings list is
		       // refreshed so it can show the same count.
		       if(recommendationNum>0)
		      {
			        slidingBarViewController.redPoint.setVisibility(View.VISIBLE);
		      }else
		      {
			        slidingBarViewController.redPoint.setVisibility(View.GONE);
		      }
		      settingViewController.adapter.notifyDataSetChanged();
		    
		}  
   }
   
   /**
    * Show the default page depending on the login state and start the push service
    */
   public void defaultLoad(boolean formNotification) 
   {
	   
      	 String loginKey = UserInfo.getUserInfo(this).getUser().get("loginKey");
         String pushKey;  
         try
         {
        	 // Only presence is logged, so the key itself never appears in the log.
        	 Log.v("loginKey",loginKey != null ? "present" : "null");
         }catch(Exception e)
         {
        	 e.printStackTrace();
         }
         
     	if(loginKey!=null&&loginKey.length()>0)
     	{
            // Logged in
     		slidingBarViewController.setUI(1);
     		nowShownNavigationController = favourStockNavigationController;
    		favourStockViewController.initDownload();
    		pushKey=loginKey;
     	}
     	else
     	{
            // Not logged in
     		slidingBarViewController.setUI(2);
     		nowShownNavigationController = stockPoolNavigationController;
            stockPoolViewController.initDownload();
            // Get the local PushKey(MAC address)
		    pushKey=Utils.getLocalMacAddress(this);
     	}
     	
     	Log.v("pushKey-->homeActivity",pushKey != null ? "present" : "null");
     	 
     	// The push service starts only if the "push" preference is on (default true) and this
     	// launch did not come from a notification.
     	if(sp.getBoolean("push",true)&&!formNotification)
     	{
     		 // Push to access the message
     		ServiceManager serviceManager=ServiceManager.getServiceManager(this,pushKey);
            serviceManager.setNotificationIcon(R.drawable.logo32);
            serviceManager.startService();
     	}
	}

	/**
	 * Refresh current display data
	 */
	public void updateDataWithNowShownViewController()
	{
		if(nowShownNavigationController.getTopViewController() instanceof HomeStockListViewController)
		{
			((HomeStockListViewController)nowShownNavigationController.getTopViewController()).autoDragToRefresh();
		}
		
		if(nowShownNavigationController.getTopViewController() instanceof ShakeViewController)
		{
			bottomBarViewHideController.setTime();
		}
	}
	
	/**
	 * @category the bottom bar UI logic
	 */
	public void bottomBarUILogic(boolean showBottomBar,NavigationController newNavigationController)
	{
		 RelativeLayout.LayoutParams newNaviParams = (RelativeLayout.LayoutParams)newNavigationController.view.getLayoutParams();
		 Log.v("bottomBarUILogic-->",String.valueOf(showBottomBar));
		 if(showBottomBar)
		 {
			bottomBarViewHideController.view.setVisibility(View.VISIBLE);
			// Set the bottomMargin of newNavigationController
			newNaviParams.bottomMargin = bottomBarViewHideController.getPullUpBar().getHeight();
			myHomeBarViewController.hideMyHomeBarView();
		 }
		 else
		 {
			bottomBarViewHideController.view.setVisibility(View.GONE);
			newNaviParams.bottomMargin = 0;
		 }
		 newNavigationController.view.setLayoutParams(newNaviParams);
		
		// Position the ad bar above the bottom bar
		Log.v("showAD 333-->screenHeight",String.valueOf(screenHeight));
		// The ad's y position is screenHeight minus the ad height plus 10, minus twice the bar
		// height. For example, 800 - 80 + 10 - 2*60 = 610.
		int adHeightToBottom = homeActivity.screenHeight-homeActivity.showAdViewController.view.getHeight()+10-homeActivity.bottomBarViewHideController.getViewHeight()*2;
		// Screens taller than 965 px use +30 instead of +10. With 1280, an ad of 120 and a bar of
		// 90, that gives 1280 - 120 + 30 - 180 = 1010.
		if(homeActivity.screenHeight>965)
		{
			adHeightToBottom = homeActivity.screenHeight-homeActivity.showAdViewController.view.getHeight()+30-homeActivity.bottomBarViewHideController.getViewHeight()*2;
		}
		CentUtils.Animations.moveView(homeActivity.showAdViewController.view, 0,adHeightToBottom , true, true);
	}
	
	/**
	 * @category all BottomBar to the top
	 */
	public void bringBottomBarToFront()
	{
		myHomeBarViewController.view.bringToFront();
		bottomBarViewHideController.view.bringToFront();
		showAdViewController.view.bringToFront();
		bottomBarViewShowController.view.bringToFront();
	}
	
	/**
	 * @category Hide the bottom bar
	 */
	public void hideBottomBar()
	{
		ifShowBottomBar=false;
		CentUtils.Animations.moveView(bottomBarViewShowController.view, 0, screenHeight, true, true);
	}

	/**
	 * Load views
	 */
	private void loadViews() 
	{		
	    mainLayout.addView(slidingBarViewController.view);	
	    mainLayout.addView(showAdViewController.view, screenWidth,screenWidth/6);
	    
		mainLayout.addView(bottomBarViewShowController.view);
		mainLayout.addView(bottomBarViewHideController.view);
		mainLayout.addView(myHomeBarViewController.view,screenWidth,screenWidth/6);
		hideBottomBar();
		
		// Places the my-home bar so only its pull-up part plus a 30 px gap shows at the bottom:
		// screenHeight minus the pull-up height minus 30.
		int myHomeHeightToBottom = homeActivity.screenHeight-myHomeBarViewController.getPullUpBar().getHeight()-30;
		Animations.translateAnimationForView(myHomeBarViewController.view, 0,myHomeHeightToBottom,true,true,0.3f,0,null);
		
	     
		for(NavigationController navigationController:homeNavigationControllersArray)
		{
			Animations.moveView(navigationController.rootViewController.view, screenWidth,0,true,true);
			navigationController.rootViewController.view.setVisibility(View.INVISIBLE);
		}
		// The current root view is brought to front before bringBottomBarToFront, so the bars
		// still end up above it.
		nowShownNavigationController.rootViewController.view.bringToFront();
		Animations.moveView(nowShownNavigationController.rootViewController.view, 0,0, true, true);
		Animations.setVisiable(nowShownNavigationController.rootViewController.view, true);

		bringBottomBarToFront();
		
	}
		
	/**
	 * @category newNavigationController enter into the screen animation
	 */
	private void newNavigationControllerPushIn(final NavigationController newNavigationController)
	{
		if(!newNavigationController.equals(nowShownNavigationController))
		{			  
			Animations.moveView(newNavigationController.view, screenWidth,0,true,true);
			Animations.setVisiable(newNavigationController.view,true);
			newNavigationController.view.bringToFront();
			// When the my-home bar is visible, its current sub-page is shown and raised, and touch
			// is locked. hideSlidingBar unlocks touch when its animation completes.
			if(myHomeBarViewController.view.getVisibility()== View.VISIBLE)
			{
				if(myHomeBarViewController!=null&&myHomeBarViewController.currentView!=null)
				{
				    myHomeBarViewController.currentView.setVisibility(View.VISIBLE);
				    myHomeBarViewController.currentView.bringToFront();
				}
				touchEnabled = false;
			}else
			{
				if(myHomeBarViewController!=null&&myHomeBarViewController.currentView!=null)
				{
				    myHomeBarViewController.currentView.setVisibility(View.INVISIBLE);
				}		
			}
			bringBottomBarToFront();
			Animations.translateAnimationForView(newNavigationController.view, screenWidth/2, 0, true,true,0.3f,0.15f,new Runnable(){
				@Override
				public void run ()
				{
					Animations.moveView(nowShownNavigationController.view, screenWidth,0, true, true);
					nowShownNavigationController.view.setVisibility(View.GONE);
					// The swap happens inside the completion Runnable, so during the slide
					// nowShownNavigationController still points at the outgoing stack.
					nowShownNavigationController = newNavigationController;
					handler.post(slidingBarRunnable);
				}
			});
		}else
		{	
			slidingBarAnimation(0);
	
		}
	}
	
	/**
	 * Loops for the life of the activity once started. While isBlink is false, it checks again
	 * every 3 s. While it is true, it swaps the bell between gray and bright every 500 ms, so one
	 * full blink takes 1 s.
	 */
	private Runnable alertBlink = new Runnable()
	{
		@Override
		public void run()
		{
			// Preferences are reread on every tick, so a write to "client_preferences" elsewhere
			// in the app takes effect within one interval.
			sharedPrefs =getSharedPreferences("client_preferences",MODE_PRIVATE);
			boolean isBlink = sharedPrefs.getBoolean("isBlink", false);
			if(!isBlink)
			{
				handler.postDelayed(alertBlink, 3000);
			}else
			{
				if(slidingBarViewController.isBright)
				{
					slidingBarViewController.alertBell.setImageResource(R.drawable.bell_small_gray);
					slidingBarViewController.isBright = false;
				}else
				{
					slidingBarViewController.alertBell.setImageResource(R.drawable.bell_small_bright);
					slidingBarViewController.isBright = true;
				}
				handler.postDelayed(alertBlink, 500);			
			}
		}
	};
	
	private void startAlertBlink()
	{
		handler.postDelayed(alertBlink, 0);
	}
    
	/**
	 * Clearing the flag sends alertBlink back to its 3 s check, and the bell is left bright.
	 * isBright is set to match, so the next blink cycle starts from the right state.
	 */
	public void stopAlertBlink()
	{
		SharedPreferences.Editor editor =sharedPrefs.edit();
    	editor.putBoolean("isBlink", false);
		editor.commit();
		slidingBarViewController.alertBell.setImageResource(R.drawable.bell_small_bright);
		slidingBarViewController.isBright = true;
	}
	
	/**
	 * Reposts itself every 5000 ms after each unread-count request, regardless of the outcome.
	 * onCreate starts it once, so a second post would double the polling.
	 */
	Runnable myTaltazaRunnable = new Runnable()
	{	
		@Override
		public void run()
		{
			getCountOfNewMsg();
			handler.postDelayed(this,5000);
		}
	};
	
	/**
	 * Posted after a stack swap so the bar starts closing from the handler's next turn, with a 0.3
	 * start value.
	 */
	Runnable slidingBarRunnable= new Runnable()
	{
		@Override
		public void run()
		{
			slidingBarAnimation(0.3f);
		}
	};

	/**
	 * Maps each sliding-bar button to its page. Each branch sets the bar's UI index (1 to 8,
	 * matching defaultLoad's 1 and 2), sets the bottom bar, and then calls
	 * newNavigationControllerPushIn. The my-home bar is hidden first, and only the my-home branch
	 * shows it again.
	 */
	public void slidingBarBroadcast(View view)
	{
		myHomeBarViewController.hideMyHomeBarView();
	        if(view.equals(slidingBarViewController.buttonFavourStock))
	        {
		        slidingBarViewController.setUI(1);
		        bottomBarViewHideController.setBottomBarFavHide();
		        bottomBarUILogic(true,favourStockNavigationController);
		        newNavigationControllerPushIn(favourStockNavigationController);
	        }
	        if(view.equals(slidingBarViewController.buttonStockPool))
	        {
		        slidingBarViewController.setUI(2);
		        bottomBarViewHideController.setBottomBarFavHide();
		        bottomBarUILogic(true,stockPoolNavigationController);
		        newNavigationControllerPushIn(stockPoolNavigationController);
	        }
	        if(view.equals(slidingBarViewController.buttonValueStock))
	        {
	        	slidingBarViewController.setUI(3);
	        	bottomBarViewHideController.setBottomBarFavHide();
		        bottomBarUILogic(true,valueStockNavigationController);
	        	newNavigationControllerPushIn(valueStockNavigationController);
	        }
 	        if(view.equals(slidingBarViewController.buttonMarket))
	        {
		        slidingBarViewController.setUI(4);
		        bottomBarViewHideController.setBottomBarFavHide();
	            bottomBarUILogic(true,marketNavigationController);
		        newNavigationControllerPushIn(marketNavigationController);
	        }
	        if(view.equals(slidingBarViewController.buttonShake))
	        {
		        slidingBarViewController.setUI(5);
		        // The shake sensor is started on entry. The bottom bar with a favourite button
		        // appears only when a shake has already produced a stock code.
		        shakeViewController.getSensorHelper().startShake();
		        if(shakeViewController.getCode() != null)
		        {
	                bottomBarViewHideController.setBottomBarFavShow(shakeViewController.getCode());
	            	bottomBarUILogic(true,shakeNavigationController);
		        }else
		        {
		        	bottomBarUILogic(false,shakeNavigationController);
		        }   
		        newNavigationControllerPushIn(shakeNavigationController);
	        }
	        if(view.equals(slidingBarViewController.buttonSettings))
	        {
		        slidingBarViewController.setUI(6);
		        bottomBarUILogic(false,settingNavigationController);
	            newNavigationControllerPushIn(settingNavigationController);
	        }
	        if(view.equals(slidingBarViewController.buttonStockAlert))
	        {
	        	slidingBarViewController.setUI(7);
	        	bottomBarUILogic(false,stockAlertNavigationController);
	        	newNavigationControllerPushIn(stockAlertNavigationController);
	        }
	        if(view.equals(slidingBarViewController.bottomMyTaltaza))
	        {
	        	slidingBarViewController.setUI(8);
	        	bottomBarUILogic(false,myHomeNavigationController);
	        	myHomeBarViewController.view.setVisibility(View.VISIBLE);
	        	newNavigationControllerPushIn(myHomeNavigationController);
	        }
	        
	        // Broker
	        if(view.equals(slidingBarViewController.buttonBroker))
	        {	        	
	        	homeActivity.startActivity(new Intent(homeActivity, BrokerActivity.class));
	    	    overridePendingTransition(R.anim.in_from_right,
	    			R.anim.previous_view_hold);
	    	    touchEnabled = true;
	        }
	}

	/**
	 * Sliding bar animation, click or slide triggered
	 */
	public void slidingBarAnimation(float startByTime)
	{
		if(slidingBarViewController.slidingBarShown==true)
		{
			hideSlidingBar(startByTime);
		}
		else 
		{
			showSlidingBar(startByTime);
		}		
	}


	/**
	 * Sliding bar animation show
	 */
	public void showSlidingBar(float startByTime)
	{      
		shakeViewController.getSensorHelper().stop();		
		slidingBarViewController.view.setVisibility(View.VISIBLE);
		touchEnabled = false;	
		
		Animations.translateAnimationForView(bottomBarViewShowController.view, screenWidth/2, screenHeight, true,true,0.3f,0,null);
		
		if(bottomBarViewHideController.view.getVisibility() == View.VISIBLE)
		{
		    Animations.translateAnimationForView(bottomBarViewHideController.view, screenWidth/2,0 , true,true,0.3f,startByTime,null);
		}		
		if(myHomeBarViewController.view.getVisibility() == View.VISIBLE)
		{
			int myHomeHeightToBottom = homeActivity.screenHeight-myHomeBarViewController.getPullUpBar().getHeight()-30;
			Animations.translateAnimationForView(myHomeBarViewController.view,  screenWidth/2,myHomeHeightToBottom, true,true,0.3f,startByTime,null);
			// The my-home sub-page view moves with the bar only when one of the four sub tabs
			// (collect, comment, letter, me) is current. Otherwise it is not moved.
			if(myHomeBarViewController.myHomeCurrentBottom == R.id.my_collect_bottom || myHomeBarViewController.myHomeCurrentBottom == R.id.my_comment_bottom ||  myHomeBarViewController.myHomeCurrentBottom == R.id.my_letter_bottom || myHomeBarViewController.myHomeCurrentBottom == R.id.my_me_bottom)
			{
				Animations.translateAnimationForView(myHomeBarViewController.currentView,  screenWidth/2,0, true,true,0.3f,startByTime,null);
			}
		}
		
		Animations.translateAnimationForView(nowShownNavigationController.view, screenWidth/2, 0 , true,true,0.3f,startByTime,new Runnable()
		{
				@Override
				public void run()
				{
					slidingBarViewController.slidingBarShown = true;
					touchEnabled = true;
				}
		});	
	}
	
	/**
	 * Sliding bar animation hidden
	 */
	public void hideSlidingBar(float startByTime)
	{
		Log.v("hideSlidingBar---->","hideSlidingBar");
		if(slidingBarViewController.slidingBarShown==true)
		{
			// The shake sensor, stopped when the bar opened, restarts only when the shake page is
			// on top.
			if(nowShownNavigationController.getTopViewController() instanceof ShakeViewController)
			{
				shakeViewController.getSensorHelper().startShake();
			}		
			touchEnabled = false;
			
			hideBottomBar();
		    if(bottomBarViewHideController.view.getVisibility() == View.VISIBLE)
			{
		         Animations.translateAnimationForView(bottomBarViewHideController.view, 0,0, true,true,0.3f,startByTime,null);
			}
			if(myHomeBarViewController.view.getVisibility() == View.VISIBLE)
			{
				int myHomeHeightToBottom = homeActivity.screenHeight-myHomeBarViewController.getPullUpBar().getHeight()-30;
				Animations.translateAnimationForView(myHomeBarViewController.view, 0,myHomeHeightToBottom,true,true,0.3f,startByTime,null);
				 if(myHomeBarViewController.myHomeCurrentBottom == R.id.my_collect_bottom || myHomeBarViewController.myHomeCurrentBottom == R.id.my_comment_bottom ||  myHomeBarViewController.myHomeCurrentBottom == R.id.my_letter_bottom || myHomeBarViewController.myHomeCurrentBottom == R.id.my_me_bottom)
			    {
					 Animations.translateAnimationForView(myHomeBarViewController.currentView, 0,0, true,true,0.3f,startByTime,null);
			    }
			}
			Animations.translateAnimationForView(nowShownNavigationController.view, 0,0,true,true,0.3f,startByTime,new Runnable()
			{
				@Override
				public void run()
				{
					slidingBarViewController.view.setVisibility(View.GONE);	
							
					// Each main page reloads its own data on arrival: the stock lists call
					// initDownload, the alert page calls init and my-home refreshes. The shake and
					// settings pages reload nothing.
					if(nowShownNavigationController.equals(favourStockNavigationController))
					{
						favourStockViewController.initDownload();
					}
					if(nowShownNavigationController.equals(stockPoolNavigationController))
					{
				        stockPoolViewController.initDownload();
					}
					if(nowShownNavigationController.equals(valueStockNavigationController))
					{
				        valueStockViewController.initDownload();
					}
					if(nowShownNavigationController.equals(marketNavigationController))
					{
						marketViewController.initDownload();
					}			
					if(nowShownNavigationController.equals(stockAlertNavigationController))
					{
							stockAlertViewController.init();
					}
					if(nowShownNavigationController.equals(myHomeNavigationController))
					{
				    	    myHomeViewController.updateDataCauseByDragging();
					}
					
					bottomBarViewShowController.requestData();		
					slidingBarViewController.slidingBarShown = false;
					touchEnabled = true;
				}
			});			
		}
	}
	
	/**
	 * Whether the stock code is in the favourite list
	 */
	public boolean isFavour(String code)
	{
		boolean flag=false;
		ArrayList<StockDetail> favourData = favourStockViewController.favourData;
		for(int i=0;i<favourData.size();i++)
		{
			StockDetail stockDetail = favourData.get(i);
			if(code.equals(stockDetail.stockCode))
			{
			   flag=true;
			}
		 }
		return flag;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.v("homeActivity-->onActivityResult", String.valueOf(resultCode)+"+"+String.valueOf(requestCode));
		if(100 == resultCode)//modal login
		{
			try
			{
				slidingBarViewController.ifShowMyTaltaza();
				favourStockViewController.initDownload();
			    settingViewController.adapter.notifyDataSetChanged();
			    if (null != stockAlertViewController.getAdapter())
				{
			        stockAlertViewController.getAdapter().notifyDataSetChanged();
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(300 == resultCode)
		{
			UserInfo.getUserInfo(this).putUser("", "", "");
		}
		else if(5000 == resultCode)
		{
			RegisterGetActionCodeViewController getActionCodeViewController = new RegisterGetActionCodeViewController(this, R.layout.register_get_action_code_view, resultCode);
			nowShownNavigationController.pushViewController(getActionCodeViewController);
		}
		else if(6000 == resultCode)
		{
			RegisterGetActionCodeViewController getActionCodeViewController = new RegisterGetActionCodeViewController(this, R.layout.register_get_action_code_view, resultCode);
			nowShownNavigationController.pushViewController(getActionCodeViewController);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean result = true;
        if(touchEnabled)
        {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
            {
	            if(nowShownNavigationController.isAlreadyAtRootViewController()==true)
	            {
		            if (slidingBarViewController.slidingBarShown == true) 
		            {			            	
			            AlertDialog.Builder	alertbBuilder = new AlertDialog.Builder(this);
			            alertbBuilder.setTitle("提示").setMessage("你确定要离开？")
			                         .setPositiveButton(getString(R.string.determine),
						             new DialogInterface.OnClickListener()
					                 {
						             @Override
						             public void onClick(DialogInterface dialog,int which) 
						             {	
						            	  // Leaving ends the whole process instead of finishing
						            	  // the activity, so no lifecycle callbacks run.
						            	  int nPid = android.os.Process.myPid();
                                	      android.os.Process.killProcess(nPid);
						             }
				                 }).setNegativeButton("取消",

				                 new DialogInterface.OnClickListener()
				                 {
		                            @Override
		                            public void onClick(DialogInterface dialog,int which) 
		                            {
		                               	dialog.cancel();
		                            }
		                  }).create();

		                  alertbBuilder.show();
		            }
		                else {
			                slidingBarAnimation(0);
		                     }
	            }
	            else
	            {
	                nowShownNavigationController.getTopViewController().navigationController.popViewController(null);
		        }
		    }
		    else
		    {
                result = super.onKeyDown(keyCode, event);
              }
	    }
	        return result; 
    }    
	
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * A menu appears only when the user is logged in, the sliding bar is closed, and the root page
	 * of the favourites stack or the alert stack is on top. Returning false in every other case
	 * keeps the menu from opening.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean result=true;
		boolean login = UserInfo.getUserInfo(this).isLogin();
		if(nowShownNavigationController.equals(favourStockNavigationController)&&login&&(nowShownNavigationController.getTopViewController().equals(favourStockViewController))&&(slidingBarViewController.slidingBarShown==false))
		{
			menu.clear();
			getMenuInflater().inflate(R.menu.favour_stock_menu, menu);
		}else if(nowShownNavigationController.equals(stockAlertNavigationController)&&login&&(nowShownNavigationController.getTopViewController().equals(stockAlertViewController))&&(slidingBarViewController.slidingBarShown==false))
		{
			menu.clear();
			getMenuInflater().inflate(R.menu.stock_alert_menu, menu);
		}else
		{
			result=false;
		}
		return result;
	}

	/**
	 * The same searchViewController instance is pushed for adding favourites and for adding
	 * alerts. Delete mode on the alert page swaps the search button for a done button and redraws
	 * the list.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result = true;
		// A new edit controller is built on every selection, even when the chosen item does not
		// use it.
		EditFavourViewController editFavourViewController = new EditFavourViewController(this, R.layout.edit_favour);
		switch (item.getItemId())
		{		
		case R.id.EditFavour:
			favourStockNavigationController.pushViewController(editFavourViewController);
			break;
		case R.id.AddFavour:
			favourStockNavigationController.pushViewController(searchViewController);
			break;
		case R.id.add_alert:
			stockAlertNavigationController.pushViewController(searchViewController);
		    break;
		case R.id.delete_alert:
			stockAlertViewController.setDeleteButtonShow(true);
			stockAlertViewController.getSearchButton().setVisibility(View.GONE);
			stockAlertViewController.getDoneButton().setVisibility(View.VISIBLE);
			stockAlertViewController.getAdapter().notifyDataSetChanged();
			break;
		default:	
			result = super.onOptionsItemSelected(item);
			break;
		}	
		return result;
	}

	/**
	 * Called through the navigation delegate interface so navigation transitions can lock and
	 * unlock input through the same flag used everywhere here.
	 */
	@Override
	public void lockScreen(boolean lock) 
	{
		if(lock)
		{	
			touchEnabled = false;
		}
		else
		{
			touchEnabled= true;
		}		
	}
	
	/**
	 * Runs whenever a new controller becomes visible in a stack. It first hides the shown-style
	 * bar. Stock lists, stock detail, and the shake page with a code get the hidden-style bottom
	 * bar, except a stock list that has a userId. Every other page has no bar, and within the
	 * my-home stack the my-home bar shows only on its own root page. The favourite button is then
	 * set from the stock code when one exists.
	 */
	@Override
	public void newViewControllerOnShow(ViewController newViewController) 
	{
		hideBottomBar();	
		if (newViewController instanceof HomeStockListViewController 
				||newViewController instanceof StockDetailViewController 
				|| ((newViewController instanceof ShakeViewController)
				&& (shakeViewController.getCode() != null))) 
		{
			Log.v("newViewControllerOnShow-->","111111111111");
			if (newViewController instanceof HomeStockListViewController && 
			  (((HomeStockListViewController)newViewController).userId!= null)) 
			{
				bottomBarUILogic(false, nowShownNavigationController);
			}
			else
			{
				bottomBarUILogic(true, nowShownNavigationController);
			}
		}
		else
		{
			Log.v("newViewControllerOnShow-->","2222222222");
			bottomBarUILogic(false, nowShownNavigationController);
			if(nowShownNavigationController.equals(myHomeNavigationController))
			{ 		
				if(!(newViewController instanceof MyHomeViewController))
				{
					myHomeBarViewController.hideMyHomeBarView();
				}else
				{
					myHomeBarViewController.view.setVisibility(View.VISIBLE);
				}
			}
		} 

		if(newViewController instanceof StockDetailViewController)
		{
			String code = ((StockDetailViewController)newViewController).getStockCode();
			bottomBarViewHideController.setBottomBarFavShow(code);
		} else if (newViewController instanceof ShakeViewController && (shakeViewController.getCode() != null))
		{
			String code = ((ShakeViewController) newViewController).getCode();
			bottomBarViewHideController.setBottomBarFavShow(code);
		} else
		{
			bottomBarViewHideController.setBottomBarFavHide();
		}
	}
	
	/**
	 * Handles links clicked inside the web views
	 */
	public boolean shouldOverrideUrlLoading(String url) 
	{
		boolean result;
		if(homeActivity.slidingBarViewController.slidingBarShown==true)
		{
			homeActivity.hideSlidingBar(0);
			result = true;
		}
		else
		{
			Log.v("shouldOverrideUrlLoading--->",url);

			if((url.indexOf("http://")!=-1) && (url.indexOf("$image")==-1) && !url.endsWith("PDF") && !url.contains("#news"))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                result= true;
			}
		
			else if(url.charAt(url.length()-1)=='$')
			{		
				String subUrl = url.substring(0, url.length()-1); 		
				webviewContentClicked(subUrl);
                result =true;
			}			
	        else if((url.length()>5) && url.substring(url.length()-6, 
			       url.length()).equals("$image"))
			{
		        String imageUrl = url.substring(0, url.length()-6);	
		        // The flag is cleared before the viewer opens, so further image clicks do nothing
		        // until it is set back to true.
		        if(Global.imageActivity)
			    {
		    	   Global.imageActivity = false;
		    	   Intent intent = new Intent();
		    	   intent.putExtra("image", imageUrl);
		    	   intent.setClass(this, ShowWebImageActivity.class);
		    	   startActivity(intent);
			    }
		        result =true;
			}
		    else if (url.contains("/onclickForward/")||url.contains("/onclickComment/")||url.contains("/wbComment/"))
		    {
                commentAndForwand(url);
                result = true;
		    }
		    else if(url.contains("/userId"))
		    {
			    // Removes every "/userId/" occurrence, so "/userId/7" yields "7". A link that only
			    // contains "/userId" without the trailing slash passes through unchanged.
			    String userId = url.replace("/userId/", "");
			    Log.v("home---->userId", userId);
			    result = callPersonPage(userId);
		    }
			else if(url.contains("/editPick"))
		    {
				Global app = (Global) getApplication();
				// The edit lock is taken (set false) before the pick editor opens, so repeated
				// clicks cannot open it twice. Logged-out users get the login modal instead.
				if (app.getLockEditActivity()) {
					Global.setLockEditActivity(false);
					boolean login = UserInfo.getUserInfo(homeActivity).isLogin();
					if (login) {
						StockDetailViewController stockDetailViewController = (StockDetailViewController)nowShownNavigationController.getViewController(StockDetailViewController.class);
						if (stockDetailViewController != null) {
							EditPickActivity.editPickFinishMethod(stockDetailViewController);
							GetPickData.GetPick(homeActivity, stockDetailViewController.getStockDetailData()).editPickMethod();		        
					    }
					}else {
						// jump
						homeActivity.startSmartActivityAsModalForResult(LoginModalViewActivity.class);		
					}               	
                }
			   result = true;
			} 
	        else if(url.substring(url.length()-3, url.length()).equals("PDF"))
		    {	        	        	                    	      	
               String pdfURL=url.substring(0, url.length()-3).replace("\\", "/");
               if(!pdfURL.contains("http://pdf.stockapp.example"))
               {
            	    pdfURL = "http://m.stockapp.example"+pdfURL;   	
               }
               if(!pdfURL.substring(pdfURL.length()-3,pdfURL.length()).equals("PDF")&&!pdfURL.substring(pdfURL.length()-3,pdfURL.length()).equals("pdf"))
               {
            	   Toast.makeText(this, "此公告暂无详文，请稍后再查看！", Toast.LENGTH_SHORT).show();
               }else
               {    
               	    StockDetailViewController stockDetailViewController = (StockDetailViewController)nowShownNavigationController.getViewController(StockDetailViewController.class);
               	    if(stockDetailViewController!= null)
               	    {
    	                // The document id for the favourites call comes from a URL-to-id map kept
    	                // by the stock detail page, or by the collection page when that page is on
    	                // top.
    	                HashMap<String, String> pdfHash = stockDetailViewController.getPdfUrlWithIdDictionary().get(pdfURL);
    		            if(pdfHash!= null)
    			            if(pdfHash.containsKey("id")){
    				            clickedID = pdfHash.get("id");
    			            }
               	    }
                    else if(nowShownNavigationController.getTopViewController().getClass().equals(MyCollectViewController.class))
                    {
                         MyCollectViewController myCollectViewController = (MyCollectViewController)
        		                 nowShownNavigationController.getViewController(MyCollectViewController.class);	
                         clickedID = myCollectViewController.pdfUrlWithIdDictionary.get(pdfURL).get("id");
                    }
                    // Inside the collection stack, the file opens at once. Elsewhere, a non-WiFi
                    // connection asks before downloading, and on WiFi the download starts
                    // directly.
                    if(nowShownNavigationController.hasViewController(MyCollectViewController.class))
                    {
        	            pdfWebView(pdfURL);
                    }
                    else if(!Utils.isWiFiAcitve(this))
                    {
        	            pdfClicked(pdfURL);
                    }     
                    else
                    {
        	           pdfWebView(pdfURL);
	            	}
                }
               Log.v("over--------->","over");
        		result = true;
		    }		
	        else if(url.contains("#news"))
		    {
	        	// Cuts the five-character "#news" marker, and the rest is treated as a saved
	        	// document to remove from favourites.
	        	String pdfURL = url.substring(0, url.length()-5);
	        	MyCollectViewController myCollectViewController = (MyCollectViewController)
    		                 nowShownNavigationController.getViewController(MyCollectViewController.class);
	        	if(myCollectViewController != null)
	        	{
                      clickedID = myCollectViewController.pdfUrlWithIdDictionary.get(pdfURL).get("id");
	        	}
		        removeMyCollect(pdfURL);
		        Log.v("over--------->","over");
                result = true;
		    }
		    else if (url.contains("/stock/")||url.contains("/blog/")) 
		    {
		    	webviewContentClicked(url);
		    	Log.v("over--------->","over");
                result = true;
		    }
		    else
		    {
	            // Block all other links
		    	Log.v("over--------->","over");
                result = true;
		    }
		}		
		return result;	
	}
	
	/**
	 * Handles the forward and comment links. The part after the marker is the post id, and "55_9"
	 * splits into id 55 and comment id 9. Every editing page found in the current stack has its
	 * keyboard closed first. A non-empty id then opens EditCommentActivity with type "2" for
	 * forward or "1" for comment. Logged-out users get the login modal. It always returns true.
	 */
	public boolean commentAndForwand(String url) 
	{
		// Forward or comment on a Weibo post
	 	boolean login = UserInfo.getUserInfo(this).isLogin();
	 	if (login)
	 	{
	 		String keyStr = "/onclickForward/";
	 		String commentId = "";
	 		if (url.contains("onclickComment"))
	 		{
	 			keyStr = "/onclickComment/";
	 		}
	 		else if(url.contains("/wbComment/"))
	 		{
	 			keyStr = "/wbComment/";
	 		}
	 		
	 		// The URL is taken to start with the marker, so the id is whatever follows the
	 		// marker's length. A link with text before the marker would give a shifted id.
	 		String strId = url.substring(keyStr.length());
            if (strId.contains("_")) 
            {
            	String[] arr = strId.split("_");
            	// split can return an empty array, for example for "_" alone. That case is dropped
            	// without opening the editor.
            	if (0 == arr.length ) {
					return true;
				}
            	strId = arr[0];
            	commentId = arr.length > 1 ? arr[1] : "";
			}
            
	 		MyHomeViewController myHomeViewController = (MyHomeViewController) nowShownNavigationController
	 				.getViewController(MyHomeViewController.class);
	 		if (myHomeViewController != null) 
	 		{
		    	// Within the my-home stack, the keyboard is closed on whichever sub-page is
		    	// current (collect or at-me), falling back to the my-home page itself.
		    	if (myHomeBarViewController !=null&&
		    		myHomeBarViewController.myCollectViewController !=null&&
				    myHomeBarViewController.currentView == myHomeBarViewController.myCollectViewController.view) 
				{
					EditCommentActivity.finishHideKeyboard(myHomeBarViewController.myCollectViewController);
				}else if(myHomeBarViewController !=null&&
						myHomeBarViewController.atMeViewController!=null&&
				        myHomeBarViewController.currentView == myHomeBarViewController.atMeViewController.view)
				{
		    		       EditCommentActivity.finishHideKeyboard(myHomeBarViewController.atMeViewController);
				}
				else {
					EditCommentActivity.finishHideKeyboard(myHomeViewController);
				}
	 		}
	 		// Finish keyboard，Hide keyboard
	 		MyHomePageDetailViewController myHomeDetailViewController = (MyHomePageDetailViewController)
					nowShownNavigationController.getViewController(MyHomePageDetailViewController.class);
			if (myHomeDetailViewController != null) 
			{
				EditCommentActivity.finishHideKeyboard(myHomeDetailViewController);
			}	
			StockDetailViewController stockDetailViewController = (StockDetailViewController)
					nowShownNavigationController.getViewController(StockDetailViewController.class);
			if (stockDetailViewController != null) 
			{
				EditCommentActivity.finishHideKeyboard(stockDetailViewController);
			}
			MyCollectViewController mycollectViewController = (MyCollectViewController)
					nowShownNavigationController.getViewController(MyCollectViewController.class);
			if (mycollectViewController != null) 
			{
				EditCommentActivity.finishHideKeyboard(mycollectViewController);
			}
	        PickCommentViewController pickViewController = (PickCommentViewController)
	        		nowShownNavigationController.getViewController(PickCommentViewController.class);	
	        if (pickViewController != null) 
	        {
				EditCommentActivity.finishHideKeyboard(pickViewController);
			}
	        WbCommentViewController wbViewController = (WbCommentViewController)
	        		nowShownNavigationController.getViewController(WbCommentViewController.class);	
	        if (wbViewController != null) 
	        {
				EditCommentActivity.finishHideKeyboard(wbViewController);
			}
	        BlogCommentViewController blogViewController = (BlogCommentViewController)
	        		nowShownNavigationController.getViewController(BlogCommentViewController.class);	
	        if (blogViewController != null) 
	        {
				EditCommentActivity.finishHideKeyboard(blogViewController);
			}
	 		// Jump
            Log.v("strId----->111111111111111",strId);
	 		// An empty id, such as from "/wbComment/" with nothing after it, opens nothing.
	 		if(strId!=null&&!strId.equals("")) 
	 		{
		 		Intent intent = new Intent();
				intent.putExtra("id", strId);
				String type = "1";
				if(keyStr.contains("Forward")) {
					type = "2";
				}
				intent.putExtra("commentId", commentId);
				intent.putExtra("type", type); 
			 	intent.setClass(this, EditCommentActivity.class);
		 	    startSmartActivity(intent);				
	 		} 
	 	}
	 	else
	 	{
	 		// Jump to log in the interface
	 		startSmartActivityAsModalForResult(LoginModalViewActivity.class);
	 	}
		
	    return true;	
	}
	
	
	/**
	 * Saves each document under taltaza/pdf on external storage, using the last path segment as
	 * its file name. An existing file opens immediately. A missing one is downloaded by
	 * MyRunnable, which is given "showPdf" as the callback name to call when done.
	 */
	public void pdfWebView(String url)
	{
		String[] url_arr = url.split("/");
		String fileName = url_arr[url_arr.length-1];
		String sdcard = Environment.getExternalStorageDirectory().toString();
	    Log.v("urlPDF",url);				

	   if(Utils.isSdcard())
	   {
		  // Create the download folders
	     Utils.Folder(sdcard+"/"+"taltaza");
	     // Both folder levels are created in order so the inner folder has a parent.
	     Utils.Folder(sdcard+"/"+"taltaza/pdf/");
	     fileName=sdcard+"/"+"taltaza/pdf/"+fileName;
	  
	    File pdfFile = new File(fileName);
	   
	    if(!pdfFile.exists())
	     {
		    // Download	
		   new MyRunnable(url, pdfFile, this, "showPdf");
	     }else
	     {
	     	Toast.makeText(this, "文件存在，直接打开!", Toast.LENGTH_SHORT).show();
		    showPdf(pdfFile);		
	      }	
	    }else
	    {
		  Toast.makeText(this, "没插sdcard！", Toast.LENGTH_SHORT).show();
	    }
	}
	
/**
 * Opens the file with whatever app handles application/pdf. If none is installed, startActivity
 * throws and a dialog offers to download a viewer. The finally block runs either way: outside the
 * collection stack it calls myCollect, which may ask to add the document to favourites.
 */
public void showPdf(File file) 
{
		Log.v("showPdf--->","showPdf");
		MyCollectViewController myCollectViewController = (MyCollectViewController)
                nowShownNavigationController.getViewController(MyCollectViewController.class);
		if(myCollectViewController!=null)
		{ 
		   myCollectViewController.autoDragToRefresh();
		}

		try
		{
			Intent intent = new Intent( android.content.Intent.ACTION_VIEW ).setType("application/pdf");
			// The intent is rebuilt here with its action, data URI and type set together, because
			// setType on its own would clear any data URI.
			intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
		    Uri uri=Uri.fromFile(file);
		    intent.setDataAndType(uri, "application/pdf");
		    startActivity(intent);
		    
		} catch (Exception e)
		{
		    new AlertDialog.Builder(this).setTitle("信息").setMessage("是否下载打开pdf文件的软件？")
			.setPositiveButton("下载", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{			
					String pdfApdUrl = "http://www.stockapp.example/download/officeSuite.apk";
					downLoadApk(pdfApdUrl,"officeSuite.apk","PDF软件正在下载...");
				}
			}).setNegativeButton("返回", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{}
			}).show();
		}
		finally
		{  
		   if(myCollectViewController==null)
		   {
			   Log.v("showPdf--->myCollect","myCollect");
 	           myCollect();
		   }   
        }	
	}

	/**
	 * Adds the last clicked document (clickedID) to the "news" favourites. The result goes to
	 * receiveAddData.
	 */
	private void addNewsFavorite()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		String loginKey = UserInfo.getUserInfo(this).getUser().get("loginKey");
		params.put("type", "news");
		params.put("id", clickedID);	
		params.put("loginKey", loginKey);
	
		CentModel.model("/addFavorite", params, this, this,"receiveAddData", false, 1,null);
	}
	
	/**
	 * State 100 carries the user's saved news list. The add-to-favourites dialog opens only when
	 * clickedID is not already in that list, so a saved document asks nothing.
	 */
	public void pdfCollectDialog(JSONObject data,HashMap<String,Object> params) throws JSONException
	{
		if (data != null) 
		{
			
			int state = data.getInt("state");

			switch (state) 
			{
			case 100:
				JSONArray newsArray = data.getJSONArray("news");
				boolean hasCollect = false;
				for (int i = 0; i < newsArray.length(); i++) {
					JSONObject news = newsArray.getJSONObject(i);
					if (news.getString("id").equals(clickedID)) {
						hasCollect = true;
					}
				}
				if (!hasCollect) 
				{
					new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("是否添加收藏？")
					.setPositiveButton("收藏", new DialogInterface.OnClickListener() 
				    {
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							addNewsFavorite();	
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{}
					}).show();	
				}
				break;

				
			default:
				break;
			}
		}
	}

	/**
	 * Confirms before downloading on a mobile connection. Choosing view runs the same pdfWebView
	 * path used on WiFi.
	 */
	public void pdfClicked(final String pdfURL) 
	{
		Log.v("pdfClicked","pdfClicked");
		new AlertDialog.Builder(this).setTitle("信息").setMessage("在2G/3G网络时下载会产生流量，是否继续")
		.setPositiveButton("查看", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
              pdfWebView(pdfURL);				
			}
		}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		}).show();				
	}
	
	/**
	 * The document URL travels in the extra data so receiveremoveData can delete the matching
	 * local file once the server confirms. Logged-out users get the favourites login modal.
	 */
	public void removeMyCollect(String pdfUrl) {
		boolean login = UserInfo.getUserInfo(this).isLogin();
		if (login) 
		{
			HashMap<String, String> params = new HashMap<String, String>();
			String loginKey = UserInfo.getUserInfo(this).getUser().get("loginKey");
			params.put("type", "news");
			params.put("id", clickedID);
			params.put("loginKey", loginKey);
			HashMap<String, Object> extraData = new HashMap<String, Object>();
		    extraData.put("file", pdfUrl);
			CentModel.model("/removeFavorite", params, this, this,"receiveremoveData", false, 1,extraData);		
		}else
		{
			favourStockViewController.showModalView();
		}	
	}
	
	/**
	 * On success, it deletes the local copy using the same name rule as pdfWebView (last path
	 * segment under taltaza/pdf) and refreshes the collection page if it is in the stack. State
	 * 300 wipes the stored user and asks for login again.
	 */
	public void receiveremoveData(JSONObject data,HashMap<String,Object> params) throws JSONException
	{
		if (data != null) 
		{
			int state = data.getInt("state");
			switch (state) 
			{
			case 100:
				// Delete the corresponding file
				String[] url_arr = ((String)params.get("file")).split("/");
				String fileName = url_arr[url_arr.length-1];
				fileName = Environment.getExternalStorageDirectory().toString()+"/taltaza/pdf/"+fileName;
				File file = new File(fileName);
				if (file.exists()) {
					file.delete();
				}
				// Refresh view
				MyCollectViewController myCollectViewController = (MyCollectViewController)
					                 nowShownNavigationController.getViewController(MyCollectViewController.class);
				if (myCollectViewController != null) {
					myCollectViewController.autoDragToRefresh();
				}					
				Toast.makeText(this, "已删除收藏和文件", Toast.LENGTH_SHORT).show();
				break;

			case 200:
				Toast.makeText(this, "请求失败,请重试", Toast.LENGTH_SHORT).show();
				break;
			case 300:
	            favourStockViewController.showModalView();
		        UserInfo.getUserInfo(this).putUser("", "", "");
		        if(settingViewController != null)
		        {
		            settingViewController.adapter.notifyDataSetChanged();
		        }	
			    Toast.makeText(this, "身份过期(300)", Toast.LENGTH_SHORT).show();
			    break;
			default:
				break;
			}
		}else {
			Toast.makeText(this, "请求失败,请重试", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs only when the collection page is not on top. A logged-in user's favourites are fetched,
	 * and pdfCollectDialog decides whether to ask. A logged-out user is asked first, and this
	 * activity becomes the login delegate so doAfterLoginFinished adds the document after login.
	 */
	public void myCollect() 
	{	
			if (!(nowShownNavigationController.getTopViewController().getClass()
					.equals(MyCollectViewController.class))) 
			{				
				boolean login = UserInfo.getUserInfo(this).isLogin();
				if (login) 	
				{	
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("type", "news");
					String loginKey = UserInfo.getUserInfo(homeActivity).getUser().get("loginKey");
					params.put("loginKey", loginKey);
					CentModel.model("/getFavorite", params, this, this,"pdfCollectDialog", false, 3,null);
				}else 
				{
					new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("是否添加收藏？")
					.setPositiveButton("收藏", new DialogInterface.OnClickListener() 
				    {
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							LoginModalViewActivity.setDelegate(homeActivity);
							// Jump
							favourStockViewController.showModalView();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{}
					}).show();	
				}
			}		
		}
	
    /**
     * Called by the login screen through LoginMethods after a login started from myCollect. It
     * adds the document still held in clickedID.
     */
    @Override
    public void doAfterLoginFinished() 
     {
    	Log.v("doAfterLoginFinished-->","addNewsFavorite");
   	    addNewsFavorite();
    }	
	
	/**
	 * State 100 confirms the add, 200 asks the user to retry, and 300 wipes the stored user and
	 * asks for login. A null response counts as a failed request.
	 */
	public void receiveAddData(JSONObject data,HashMap<String,Object> params) throws JSONException
	{
		if (data != null) 
		{
			int state = data.getInt("state");

			switch (state) 
			{
			case 100:
				Toast.makeText(this, "已添加到收藏"+"您可以到“账号管理”->“我的收藏”下查看您所有的收藏内容",
						Toast.LENGTH_SHORT).show();
				break;

			case 200:
				Toast.makeText(this, "请求失败,请重试", Toast.LENGTH_SHORT).show();
				break;
			case 300:
	            favourStockViewController.showModalView();
		        UserInfo.getUserInfo(this).putUser("", "", "");
		        if(settingViewController != null)
		        {
		            settingViewController.adapter.notifyDataSetChanged();
		        }	
			    Toast.makeText(this, "身份过期(300)", Toast.LENGTH_SHORT).show();
			    break;
			default:
				break;
			}
		}else {
			Toast.makeText(this, "请求失败,请重试", Toast.LENGTH_SHORT).show();
		}
	}
	
	// Open the content behind a clicked web view link (weibo, pick, blog or stock)
	public void webviewContentClicked(String url) 
	{ 
		Log.v("webviewContentClicked","webviewContentClicked");
		try {
			int index = url.length() - 1;
			int dividCharCount = 0;
			for (; index >= 0; index--)
			 {
				if(url.charAt(index) == '/') {
					dividCharCount += 1;
				}
				if (dividCharCount == 2) {
					break;
				}
			}
			String[] splitArray = url.substring(index, url.length()).split("/");
			String type = splitArray[1];
			clickedID = splitArray[2];
			if(clickedID == null || clickedID.isEmpty()){
				clickedID = "";
			}          
			String loginKey = UserInfo.getUserInfo(this).getUser().get("loginKey");
			// The request goes out only if none is in flight, and touch stays locked until the
			// matching receive callback runs. Type "wb" asks for three comments on page 1, "pick"
			// does the same, "show" loads a blog, and "stock" loads stock detail.
			if(!isContacting)
			{
				isContacting = true;
				touchEnabled = false;
			    if (type.equals("wb")) 
				{	
					HashMap<String,String> params=new HashMap<String,String>();
					params.put("id", clickedID);
					params.put("page","1");
					params.put("per_page", "3");
					params.put("loginKey", loginKey);
					CentModel.model("/wb",params, this, this,"receiveWbComment", false,3,null);
				 }else if (type.equals("pick"))
				 {
					HashMap<String,String> params=new HashMap<String,String>();
					params.put("id", clickedID);
					params.put("page", "1");
					params.put("per_page", "3");
					params.put("loginKey", loginKey);
					CentModel.model("/pick",params, this, this,"receivePickComment", false, 3,null);					
				} else if (type.equals("show"))
			    {
					HashMap<String,String> params=new HashMap<String,String>();
					params.put("id", clickedID);
					params.put("loginKey", loginKey);
					CentModel.model("/blog",params, this, this,"receiveBlogComment", false,3,null);								
				} else if (type.equals("stock")) {
					HashMap<String,String> params=new HashMap<String,String>();
					params.put("stockCodeList", clickedID);
					params.put("loginKey", loginKey);				
					CentModel.model("/stockDetail",params, this, this,"receiveDetail", false, 3,null);					
				} else {
					// An unknown type releases both locks at once, because no callback would ever
					// release them.
					isContacting = false;
					touchEnabled = true;
				}
			}
		} catch (Exception e) {
			Log.v("webview url click exception:", String.valueOf(e));
		}
	}	

	/**
	 * Both locks are released before parsing, so a malformed response still leaves the screen
	 * usable. State 100 pushes a comment page carrying the raw data and clickedID.
	 */
	public void receiveWbComment(JSONObject data,HashMap<String,Object> params)
	{
		Log.v("receiveWbComment", String.valueOf(data));
		isContacting=false;
		lockScreen(false);

		try 
		{
			if (data!= null)
			{
				int state = data.getInt("state");
				switch (state)
				{
				case 100:
					
					WbCommentViewController wbcommentViewController = new WbCommentViewController(this, R.layout.wbcomment_view);
					wbcommentViewController.clickedID = clickedID;	
					wbcommentViewController.data = data;
					nowShownNavigationController.pushViewController(wbcommentViewController);
					break;
					
				case 200:
					if(data.has("errorMessage"))
					{
						String errorMessage = data.getString("errorMessage");
						Toast.makeText(this, "提示:" + errorMessage + "请重试",Toast.LENGTH_SHORT).show();
					}
					break;

				default:
					break;
				}
			}
		}catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * State 100 pushes the pick comment page. A 200 reply with an error message shows a fixed
	 * notice instead of the server's text. touchEnabled is restored after parsing, whatever the
	 * state.
	 */
	public void receivePickComment(JSONObject data,HashMap<String,Object> params)
	{
		
		Log.v("receivePickComment", String.valueOf(data));
		isContacting=false;
        if (data!= null) {
	          try {
				 int state = data.getInt("state");
				 switch (state)
				 {
				 case 100:
					PickCommentViewController pickcommentViewController = new PickCommentViewController(this,R.layout.wbcomment_view);
					pickcommentViewController.clickedID = clickedID;	
					pickcommentViewController.data = data;
					nowShownNavigationController.pushViewController(pickcommentViewController);
				    break;
				    
				case 200:
					if(data.has("errorMessage"))
					{
						
						Toast.makeText(this, "此条预测已结束",Toast.LENGTH_SHORT).show();
					}
					break;

				default:
					break;
				}
		          
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
         }
        touchEnabled=true;
	}
	
	/**
	 * Same shape as receiveWbComment, but pushes the blog comment page. Touch is restored after
	 * parsing, not before.
	 */
	public void receiveBlogComment(JSONObject data,HashMap<String,Object> params) 
	{
		Log.v("receiveBlogComment", String.valueOf(data));
		isContacting=false;
		if (data!=null) 
		{
			try {
				int state = data.getInt("state");
				switch (state)
				{
				case 100:
					BlogCommentViewController blogcommentViewController = new BlogCommentViewController(this, R.layout.wbcomment_view);
					blogcommentViewController.clickedID = clickedID;
					blogcommentViewController.data = data;
					nowShownNavigationController.pushViewController(blogcommentViewController);
					break;
					
				case 200:
					if (data.has("errorMessage")) 
					{
						String errorMessage = data.getString("errorMessage");
						Toast.makeText(this, "提示:" + errorMessage + ",请重试",
								Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		touchEnabled=true;
	}
	
	/**
	 * The detail list is read before the state switch, so a reply without "stockDetailList" throws
	 * and skips every state. The catch prints the error, and touch is still restored below.
	 */
	public void receiveDetail(JSONObject data,HashMap<String,Object> params) 
	{
		isContacting=false;
		if (data != null) 
		{
			try {
				int state = data.getInt("state");
				JSONObject detailList = data.getJSONObject("stockDetailList");
				switch (state)
				{
				case 100:
					if (detailList != null) {
						JSONObject stock = detailList.getJSONObject(clickedID);
						StockDetail item = new StockDetail(clickedID);
						StockDetail stockDetail = StockDetail.FormatStockDetail(stock, item);
						callStockDetail(stockDetail,StockDetailViewController.PRICE_BUTTON_FLAG,ChartGlobal.CHART_MIN_TYPE);				
					}
					break;

				default:
					break;
				}
			}catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		touchEnabled=true;
	}
	
	/**
	 * Reuses a stock detail page already in the current stack: it updates its data, shows its
	 * price box, and pops back to it if it is not on top. Otherwise it pushes a new one. A type of
	 * 7 leaves the button row as it is. It always returns false.
	 */
	public boolean callStockDetail(StockDetail stockDetail,int flag,int type)
	{
		touchEnabled=false;
		StockDetailViewController stockDetailViewController = (StockDetailViewController) nowShownNavigationController.getViewController(StockDetailViewController.class);
		StockDetailViewController.buttonBarClickedFlag=flag;
		if (stockDetailViewController != null)
		{
			if(stockDetailViewController.getPriceBox().getVisibility() == View.GONE)
			{
				stockDetailViewController.hidePriceBox(false);
			}	
			if(type!=7)
			{
				stockDetailViewController.getButtonLayout().setVisibility(View.VISIBLE);
			}
			stockDetailViewController.setData(stockDetail,type);
			stockDetailViewController.moveBoxShow();
			if(!(nowShownNavigationController.getTopViewController().getClass().equals(StockDetailViewController.class)))
		    {
				nowShownNavigationController.popToViewControllerWithClass(StockDetailViewController.class, null);
		    }
			bottomBarViewHideController.setTime();		
		}
		else
		{
			setStockDetail(stockDetail, type);			
		}
		return false;
	}
	
	/**
	 * Builds a fresh detail page with the data and chart type and pushes it onto the current
	 * stack.
	 */
	public void setStockDetail(StockDetail stockDetail,int type)
	{
		StockDetailViewController stockDetailViewController = new StockDetailViewController(this, R.layout.stock_detail_view);
		stockDetailViewController.setData(stockDetail,type);
		nowShownNavigationController.pushViewController(stockDetailViewController);
	}
	/**
	 * Open a user's personal page
	 */
	public boolean callPersonPage(String userId)
	{
		touchEnabled=false;
		PersonHomeViewController personHomeViewController = new PersonHomeViewController(this, R.layout.person_page_view);
		personHomeViewController.setPersonPageDate(userId);
		nowShownNavigationController.pushViewController(personHomeViewController);
		touchEnabled=true;
		return true;

	}
	// # The following code implements the client update

	// Get the current version on the client
	   public String getVersionName() throws Exception
	   {
		  // Get the package management instance
			PackageManager packageManager = getPackageManager();
	        // 0: only the basic package information is needed
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
			return packInfo.versionName;
	   }
	
     // Get the upgrade information from the compressed server response
       public UpdataInfo getUpdataInfo(InputStream upgradeInfo) throws Exception
	   {  
            InflaterInputStream flaterInputStream = new InflaterInputStream(upgradeInfo);
            String result = new BufferedReader(new InputStreamReader(flaterInputStream)).readLine();
               if(result!=null)
               {
         
                 Log.v("--->>version check json string, str:", result); 
                // Json support
                 JSONTokener parser = new JSONTokener(result);
                 JSONObject jsonData = (JSONObject) parser.nextValue();
     
                 UpdataInfo info = new UpdataInfo();
                 if(jsonData.getInt("state")==100)
                 {
                     info.descripiton= jsonData.getString("description");
                     info.downLoadAPKUrl ="http://www.stockapp.example"+ jsonData.getString("downLoadAPKUrl");
                     info.versionName= jsonData.getString("version");
                     info.fileName =jsonData.getString("fileName");
                   }else
                   {
                	   info =null;
                   }  
                   return info;
               }else
               {
            	   return null;
               }		
	   } 
       /**
        * Holds the parsed update fields. getUpdataInfo sets its private fields from the enclosing
        * class, and showUpdataDialog reads them through the getters.
        */
       public class UpdataInfo
       {
	    public String versionName;
	    private String descripiton = null;
	    private String downLoadAPKUrl = null;
	    private String fileName = null;
	
	   public String getDescription() {
		return descripiton;
	    }
	
	   public String getDownLoadAPKUrl() {
		return downLoadAPKUrl;
	    }
	
  	  public String getFileName() {
		return fileName;
	    }
      }

       // Download the APK file information from the server
       public static File getFileFromServer(String path, ProgressDialog pd, String fileName) throws Exception
	   {  
            //If the phone to mount the SD card 
		    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		    {
			   URL url = new URL(path);
			   Log.v("apk.down load path:", path);
			   HttpURLConnection conn =  (HttpURLConnection) url.openConnection();
               // Request uncompressed data so the content length matches the download
                conn.setRequestProperty("Accept-Encoding", "identity");
			   pd.setMax(conn.getContentLength());
               // Now get the size of the file Download
			   Log.v("apk.file lengh:", String.valueOf(conn.getContentLength()));
                InputStream is = conn.getInputStream();
			   File file = new File(Environment.getExternalStorageDirectory(), new File(fileName).getName());
			   Log.v("apk.file", String.valueOf(file));
			   FileOutputStream fos = new FileOutputStream(file);
               BufferedInputStream bis = new BufferedInputStream(is);       
               
			   // Reads in 1 KB chunks. After each write the progress shows the running byte total,
			   // so with a 2048-byte file it reaches 1024 and then 2048.
			   byte[] buffer = new byte[1024];
			   int len;  
               int total = 0;      
               while ((len =bis.read(buffer)) != -1) 
               {  
                   fos.write(buffer, 0, len); 
                   total+= len; 
                   // Get the progress bar on the current download
                   pd.setProgress(total);       
               }  
               // Close the file stream
			   fos.close();   
               bis.close();  
			   is.close();  
			   return file;  
		    }
		    else 
		    {
			   return null;
		    }  
	    }
	
	// Prompt the user with an update dialog
	   protected void showUpdataDialog()
	   {   
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("财库" + " " + "检测到新版本");
		builer.setMessage(versionInfo.getDescription());
		builer.setPositiveButton("更新", new DialogInterface.OnClickListener() 
		{
		   @Override
		   public void onClick(DialogInterface dialog, int which) 
		   {  
			Log.i("upgrade info:", "下载apk,更新");
				// Download in a background thread with a progress dialog
			downLoadApk(versionInfo.getDownLoadAPKUrl(),versionInfo.getFileName(),"财库" + " 正在下载更新...");
			}
			});

		builer.setNegativeButton("取消",new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
        }
	
    
    // Show a progress dialog, download the file and install it
	   protected void downLoadApk(final String apkUrl,final String fileName,String message)
	   {    
		Log.v("downLoadApk",apkUrl+fileName);
		final ProgressDialog pd = new ProgressDialog(this); // Progress bar
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(message);
		pd.show();   
		// New asynchronous threads
   		 new Thread()
   		{  
		  @Override
		  public void run()
		   {
	         try
			   {
                 File file = getFileFromServer(apkUrl,pd,fileName);
                 installApk(file);

                 pd.dismiss(); // End of the dialog
				}catch (Exception e)
				{
				 handler.post(new Runnable() 
				{
					@Override
					public void run() 
						{
						  Toast.makeText(getApplicationContext(), "下载失败!",Toast.LENGTH_SHORT).show();
						  pd.dismiss();
					    }
					});  
				   e.printStackTrace();  
			     } 
	            }  
         }.start();
	 }
	
	   /**
		 * Open the package installer for the downloaded APK
		 * 
		 * @param file
		 * the downloaded APK file
		 */
	   protected void installApk(File file)
	   {
		Intent intent = new Intent();  
		// Execution action  
		intent.setAction(Intent.ACTION_VIEW);  
		// Incoming what kind of data  
		intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");  
		startActivity(intent);  
	   }

	/**
	 * A notification arriving while the activity exists takes the same path as a notification
	 * launch in onCreate. Here the bar closes with a 0.3 start value, and nothing happens when the
	 * intent has no extras.
	 */
	@Override
	public void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		Bundle extras = intent.getExtras();
        if (extras != null) 
        {
        	pushMessage=extras.getString("NOTIFICATION_MESSAGE");
        	pushLoginKey=extras.getString("loginKey");
        	pushStockCode=extras.getString("NOTIFICATION_TITLE");
        	if(slidingBarViewController.slidingBarShown==true)
        	{
            	hideSlidingBarForPush(0.3f);
        	}else{
        		  requestPushStockData(pushStockCode);
        	   }
        	stopAlertBlink();
        }
	}
	
	/**
	 * Hide the sliding bar, then show the pushed stock
	 */
	public void hideSlidingBarForPush(float startByTime)
	{
		if(slidingBarViewController.slidingBarShown==true)
		{
			touchEnabled = false;	
			hideBottomBar();
		    if(bottomBarViewHideController.view.getVisibility() == View.VISIBLE)
			{
		         Animations.translateAnimationForView(bottomBarViewHideController.view, 0,0, true,true,0.3f,startByTime,null);
			}
		    if(bottomBarViewHideController.view.getVisibility() == View.VISIBLE)
			{
		         Animations.translateAnimationForView(bottomBarViewHideController.view, 0,0, true,true,0.3f,startByTime,null);
			}
		    Animations.translateAnimationForView(nowShownNavigationController.view, 0,0,true,true,0.3f,startByTime,new Runnable()
			{
				@Override
				public void run()
				{
					slidingBarViewController.view.setVisibility(View.GONE);
					requestPushStockData(pushStockCode);
					slidingBarViewController.slidingBarShown = false;
					touchEnabled = true;
				}
			});			
		}
	}

	/**
	 * Send the request to display individual stocks information
	 */
	public void requestPushStockData(String pushStockCode)
	{
		int type=2;
		String loginKey = UserInfo.getUserInfo(this).getUser().get("loginKey");
		requestStockDetailData(pushStockCode,type);
		try
		{
			 Log.v("pushMessage---->"+pushMessage,"loginKey match:"+(pushLoginKey != null && pushLoginKey.equals(loginKey)));
             if(pushLoginKey.equals(loginKey))
             {
            	 if(pushMessage.substring(0, 4).equals("[预警]"))
            	 {
            		 this.chartType = ChartGlobal.STOCK_ALERT_TYPE;
            	 }
            	 else if(pushMessage.substring(0, 4).equals("[公告]"))
            	 {
            		 StockDetailViewController.buttonBarClickedFlag = StockDetailViewController.NEWS_BUTTON_FLAG;
				 } 
            	 
             }
	    }catch(Exception e)
	    {
		   Log.v("catch","loginKey不符");
	     }
	}
	
	   /**
	     * Send the request to get detailed information
	     */
	public void requestStockDetailData(String stockCode,int chartType)
	{
		ChartGlobal.chartCandleType = chartType;
		StockDetailViewController.buttonBarClickedFlag=StockDetailViewController.PRICE_BUTTON_FLAG;
		touchEnabled = false;
		this.stockCode = stockCode;
		this.chartType	= chartType;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("stockCodeList", this.stockCode);
		try
		{
			String loginKey = UserInfo.getUserInfo(this).getUser().get("loginKey");
			params.put("loginKey", loginKey);
		}catch(Exception e)
		{
			e.printStackTrace();
		}      
		CentModel.model("/stockDetail",params,this,this,"loadStockDetailData",false,3,null);
	}
	
	/**
	 * Get the stock details of the returned data, and the stock detail page jump
	 */
	public void loadStockDetailData(JSONObject jsonData,HashMap<String,Object> params) throws JSONException
	{
		if (jsonData != null)
		{
			int state = jsonData.getInt("state");
			 JSONObject stockDetailList = jsonData.optJSONObject("stockDetailList");
			 switch(state)
			 {
		  	   case 100:
				  
				if (stockDetailList != null && (stockDetailList.length()!= 0) && (stockDetailList instanceof JSONObject)) 
				{
					JSONObject stock = stockDetailList.getJSONObject(stockCode);
					StockDetail stockDetail = new StockDetail(stockCode);
					stockDetail = StockDetail.FormatStockDetail(stock, stockDetail);
					callStockDetail(stockDetail,StockDetailViewController.buttonBarClickedFlag,
							    chartType);	
				}else
				{
					touchEnabled = true;
				}
			    break;	
			    
	         case 200:
		       Toast.makeText(this, "请求失败,请重试", Toast.LENGTH_SHORT).show();
		       touchEnabled = true;
		       break;
		     case 300:
		    	  Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
		    	  touchEnabled = true;
				break;
			default:
				break;
			}
		}else
		{
			Toast.makeText(this, "请求失败,请重试", Toast.LENGTH_SHORT).show();
			touchEnabled = true;
		}		
	}
	
	/**
	 * Horizontal swipes show or hide the sliding bar
	 */
	public void thisViewTouched(MotionEvent event)
	{
		float motionX;
		float motionY;
		int action = event.getAction();
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			startPointX = event.getX();
			startPointY = event.getY();
			break;			
		case MotionEvent.ACTION_MOVE:
			motionX = event.getX()-startPointX;
			motionY = event.getY()-startPointY;
			if (Math.abs(motionY)<20) 
			{	
				if(motionX >10)
				{
					homeActivity.showSlidingBar(0);
				}
				else if(motionX <-10)
				{
					homeActivity.hideSlidingBar(0);
				}
			}
			break;
		default:break;
		}	
	}
}
