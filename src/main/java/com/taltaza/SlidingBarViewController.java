/*
 * Holds the side menu buttons and the bell and red-point indicators, looked up once in the
 * constructor and exposed as public fields for HomeActivity. Each menu button is sized to half the
 * screen width, and every click goes through TextButtonClickListener, which hands the view to the
 * activity's slidingBarBroadcast. setUI clears the highlights and marks one item by a numeric
 * flag, while ifShowMyTaltaza ties the bottomMyTaltaza entry and its bell to the login state.
 */
package com.taltaza;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixrarix.peanut.ViewController;

public class SlidingBarViewController extends ViewController {
	
	public HomeActivity activity = null;
	
	//是否显示侧边栏
	public boolean slidingBarShown = false;
	
	//侧边栏中的按扭
	public Button buttonStockAlert = null;
	public Button buttonFavourStock = null;
	public Button buttonStockPool = null;
	public Button buttonValueStock = null;
	public Button buttonMarket = null;
	public Button buttonBroker = null;
	public Button buttonShake = null;	
	public Button buttonSettings = null;
	public Button redPoint = null;
	/**首页模块我的财咖*/
	public Button bottomMyTaltaza = null;
	
	/**侧边栏中的信鸽红灯*/
	public ImageView alertBell = null;
	/**底部标签里的信鸽红灯*/
	public ImageView myTaltazaBell = null;
	/**底部标签里的信鸽上面小红点*/
	public Button taltazaRedPoint = null;
	/**信鸽红灯是否闪烁*/
	public boolean isBright = true;
	
	public SlidingBarViewController(HomeActivity homeActivity, int sourceID)
	{
		super(homeActivity, sourceID);
		activity = homeActivity;
		
		buttonStockAlert = (Button)mFindViewById(R.id.homeStockAlertButton);
		buttonFavourStock = (Button)mFindViewById(R.id.homeMenuFavourStockButton);
		buttonStockPool = (Button)mFindViewById(R.id.homeMenuStockPoolButton);
		buttonValueStock = (Button)mFindViewById(R.id.homeMenuValueStockButton);
		buttonMarket = (Button)mFindViewById(R.id.homeMenuMarketButton);
		buttonBroker = (Button)mFindViewById(R.id.homeMenuBrokerButton);
		buttonShake = (Button)mFindViewById(R.id.homeMenuShakeButton);
		buttonSettings = (Button)mFindViewById(R.id.homeMenuSettingButton);
		redPoint = (Button)mFindViewById(R.id.redPoint);
		/**首页底部我的财咖*/
		bottomMyTaltaza = (Button)mFindViewById(R.id.homeMyTaltazaButton);
		/**信鸽红点*/
		taltazaRedPoint = (Button)mFindViewById(R.id.taltazaRedPoint);
		
		alertBell = (ImageView)mFindViewById(R.id.alert_bell);
		myTaltazaBell = (ImageView)mFindViewById(R.id.my_taltaza_bell);
		// Needs bottomMyTaltaza, myTaltazaBell and taltazaRedPoint, so it must run after they are looked
		// up above.
		ifShowMyTaltaza();//判断底部标签我的财咖是否显示
		
		// Each button must have RelativeLayout.LayoutParams, or the cast in initUI throws
		// ClassCastException.
		initUI(buttonStockAlert);
		initUI(buttonFavourStock);
		initUI(buttonStockPool);
		initUI(buttonValueStock);
		initUI(buttonMarket);
		initUI(buttonBroker);
		initUI(buttonShake);
		initUI(buttonSettings);
		initUI(bottomMyTaltaza);
		
		setOnClickListenerByView(buttonStockAlert);
		setOnClickListenerByView(buttonFavourStock);
		setOnClickListenerByView(buttonStockPool);
		setOnClickListenerByView(buttonValueStock);
		setOnClickListenerByView(buttonMarket);
		setOnClickListenerByView(buttonBroker);
		setOnClickListenerByView(buttonShake);
		setOnClickListenerByView(buttonSettings);
		setOnClickListenerByView(bottomMyTaltaza);
	}
	
	/**
	 * 判断底部标签我的财咖是否显示
	 */
	public void ifShowMyTaltaza(){
		// When logged out, the red point is hidden too; when logged in, it is left as it was.
		if(UserInfo.getUserInfo(activity).isLogin()){
			bottomMyTaltaza.setVisibility(View.VISIBLE);
			myTaltazaBell.setVisibility(View.VISIBLE);
		}else{
			bottomMyTaltaza.setVisibility(View.GONE);
			myTaltazaBell.setVisibility(View.GONE);
			taltazaRedPoint.setVisibility(View.GONE);
		}
	}
	
	public void initUI(Button button)
	{
		// Integer division halves the width: screenWidth 720 gives 360, and 1081 gives 540.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)button.getLayoutParams();
		params.width = activity.screenWidth / 2;
		button.setLayoutParams( params );
	}
	
	/**
	 * Flags 1 to 8 map to favour, pool, value, market, shake, settings, alert and bottomMyTaltaza.
	 * For example, setUI(5) highlights only buttonShake, and any other flag leaves every item off.
	 * buttonBroker has no flag and its background is not touched here.
	 */
	public void setUI(int flag)
	{
		//将所有项都置为OFF
		buttonStockAlert.setBackgroundResource(R.drawable.nav_left01);
		buttonFavourStock.setBackgroundResource(R.drawable.nav_left01);
		buttonStockPool.setBackgroundResource(R.drawable.nav_left01);
		buttonValueStock.setBackgroundResource(R.drawable.nav_left01);
		buttonMarket.setBackgroundResource(R.drawable.nav_left01);
		buttonShake.setBackgroundResource(R.drawable.nav_left01);
		bottomMyTaltaza.setBackgroundResource(R.drawable.nav_left01);
		// Settings resets to nav_left03 rather than nav_left01, but flag 6 still gives it
		// nav_left01_on.
		buttonSettings.setBackgroundResource(R.drawable.nav_left03);
		
		//将指定的那项置为ON
		switch(flag)
		{
			case 1:
				buttonFavourStock.setBackgroundResource(R.drawable.nav_left01_on);
				break;
			case 2:
				buttonStockPool.setBackgroundResource(R.drawable.nav_left01_on);
				break;
			case 3:
				buttonValueStock.setBackgroundResource(R.drawable.nav_left01_on);
				break;
			case 4:
				buttonMarket.setBackgroundResource(R.drawable.nav_left01_on);
				break;
			case 5:
				buttonShake.setBackgroundResource(R.drawable.nav_left01_on);
				break;
			case 6:
				buttonSettings.setBackgroundResource(R.drawable.nav_left01_on);
				break;
			case 7:
				buttonStockAlert.setBackgroundResource(R.drawable.nav_left01_on);
				break;
			case 8:
				bottomMyTaltaza.setBackgroundResource(R.drawable.nav_left01_on);
				break;
		}
	}
	
	private void setOnClickListenerByView(View view)
	{
		view.setOnClickListener( new TextButtonClickListener() );
	}
	
	
	private class TextButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Touch is turned off before the broadcast, and nothing in this class turns it back
			// on.
			HomeActivity.touchEnabled = false;
			activity.slidingBarBroadcast(view);
		}
	}

}
