/*
 * Drives the collapsed bottom bar of the home screen. It binds the bar's child views, fetches the
 * market time from "/dealTime", and switches the bar between quote fields and a favourite toggle
 * for one stock. The constructor must run findView before setListener and requestTime, because
 * both dereference the views findView assigns. requestTime hands CentModel.model this controller
 * and the method name getTime, and getTime fills nowTime and status, which setTime and setStatus
 * later read. The favourite toggle sends work to favourStockViewController and relies on the
 * receive methods to update its icon.
 */
package com.taltaza;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrarix.peanut.CentModel;
import com.ixrarix.peanut.CentUtils;
import com.ixrarix.peanut.ViewController;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BottomBarViewHideController extends ViewController {
	private HomeActivity homeActivity = null;

	private ImageView pullUpBar = null;

	private TextView SHSZLabel = null;
	private TextView amount = null;
	private TextView rangeRate = null;
	private TextView rangePrice = null;
	private TextView recentPrice = null;
	private TextView time = null;
	
	private LinearLayout bottomBarScroll = null;
	private ProgressBar progressBar = null;
	private ImageView bottombar_arrow = null;
	private ImageView bottombarFav = null;
	private ImageView bottombar_white = null;

	private String stockCode = null;
	private boolean login = false;
	
	private String nowTime = null;
	private int status = -1; // 0-休市,1-交易日
	
	/**
	 * Counts state-100 replies written to the time label; only the first one is shown directly,
	 * and later replies just refresh nowTime and status.
	 */
	private int times=0;

	public BottomBarViewHideController(HomeActivity activity, int sourceID) {
		super(activity, sourceID);
		this.homeActivity = activity;
		findView();
		setListener();
		requestTime();
	}

	/**
	 * Reports the pull-up bar's height, which is 0 until Android has laid the view out.
	 */
	public int getViewHeight() {
		return pullUpBar.getHeight();
	}
	/**
	 * Blocks repeat favourite clicks while an add or remove is pending; it is public, and this
	 * class only ever clears it.
	 */
	public boolean canOnclickFavour = true;
	public void setBottomBarFavShow(String stockCode) {
		this.stockCode = stockCode;
		login = UserInfo.getUserInfo(homeActivity).isLogin();
		
		// Slides this bar to rest flush with the bottom only while the sliding bar is hidden; with
		// an app height of 1200 and a bar 100 high, the target y is 1100.
		if (!homeActivity.slidingBarViewController.slidingBarShown) {// sliding
																		// bar没出来
			CentUtils.Animations.moveView(
					homeActivity.bottomBarViewHideController.view, 0,
					homeActivity.getAppHeight()
							- homeActivity.bottomBarViewHideController.view
									.getHeight(), true, true);
		}

		// Showing the favourite icon hides the amount and rate fields; setBottomBarFavHide
		// reverses exactly these three visibilities.
		amount.setVisibility(View.GONE);
		rangeRate.setVisibility(View.GONE);
		
		bottombarFav.setVisibility(View.VISIBLE);
		// A logged-out user always sees the add icon, since favourites cannot be checked without a
		// login.
		if(login){
			boolean isFavour = homeActivity.isFavour(this.stockCode);
			if (isFavour) {
				bottombarFav.setImageResource(R.drawable.bottombar_removefav);
			} else {
				bottombarFav.setImageResource(R.drawable.bottombar_addfav);
			}
		}else{
			bottombarFav.setImageResource(R.drawable.bottombar_addfav);
		}

		bottombarFav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login is checked again at click time, and stockCode is read from the field at
				// that moment, so a later setBottomBarFavShow call retargets this listener.
				if (UserInfo.getUserInfo(homeActivity).isLogin()) {
					if( canOnclickFavour){
						boolean isFavour = homeActivity.isFavour(BottomBarViewHideController.this.stockCode);
						if (isFavour) {
							removeFavourStockcode(BottomBarViewHideController.this.stockCode);
						} else {
							addFavourStockcode(BottomBarViewHideController.this.stockCode);
						}
					}else{
						Toast.makeText(homeActivity, "正在设置中...", Toast.LENGTH_SHORT).show();
					}
				} else {
					// Logged-out clicks open the login modal instead of changing favourites.
					homeActivity
							.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
				}
			}
		});
	}

	public void setBottomBarFavHide() {
		bottombarFav.setVisibility(View.GONE);
		
		amount.setVisibility(View.VISIBLE);
		rangeRate.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears canOnclickFavour before delegating, so a second click gets the "in progress" toast
	 * instead of a duplicate request.
	 */
	public void addFavourStockcode(String stockcode) {
		canOnclickFavour = false;
		homeActivity.favourStockViewController.addFavour(stockcode);
	}
	/**
	 * Only swaps the icon after a successful add; it does not reset canOnclickFavour.
	 */
	public void receiveAddFavourData(){
		bottombarFav.setImageResource(R.drawable.bottombar_removefav);
	}
	public void removeFavourStockcode(String stockcode) {
		canOnclickFavour = false;
		homeActivity.favourStockViewController.removeFavour(stockcode);
	}
	public void receiveRemoveFavourData(){
		bottombarFav.setImageResource(R.drawable.bottombar_addfav);
	}
	
	private void requestTime(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("", "");
		CentModel.model(
				"/dealTime",
				params,
				homeActivity,
				this,
				"getTime",
				false,
				3,
				null);
	}
	
	/**
	 * Handles the "/dealTime" reply. The time, state and status keys are read before the switch,
	 * so a missing key throws JSONException and leaves nothing changed after that read. State 100
	 * is success, and 200 shows a retry toast; a null reply gets the same toast.
	 */
	public void getTime(JSONObject data, HashMap<String, Object> requestParams)
			throws JSONException {
		if(data != null ){
			nowTime = data.getString("time");
			int state = data.getInt("state");
			status = data.getInt("status");
			switch(state){
			case 100:
				// The times guard means a later state-100 reply never overwrites the label here;
				// setTime or setStatus must redraw it.
				if(nowTime != null && times==0){
					times++;
					time.setText(nowTime);
				}
				break;
			case 200:
				Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
				break;
			case 300:
				Toast.makeText(homeActivity, "", Toast.LENGTH_SHORT).show();
				break;
				default:
					break;
			}
		}else{
			Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Uses whatever nowTime and status hold when it is called; status -1, the initial value,
	 * matches no case and leaves the label unchanged.
	 */
	private void setStatus(){
		switch(status){
		case 0:
			time.setText("休市");
			break;
		case 1:
			// The times are compared as strings, which matches clock order only for zero-padded
			// "HH:mm:ss". For example, "09:15:00" sorts before "09:30:00" and gives 未开盘. The exact
			// instants 11:30:00, 13:00:00 and 15:00:00 all fall through to 交易中.
			if(nowTime.compareTo("09:30:00") < 0){
				time.setText("未开盘");
			}else if(nowTime.compareTo("11:30:00") > 0 && nowTime.compareTo("13:00:00") < 0){
				time.setText("午间休市");
			}else if(nowTime.compareTo("15:00:00") > 0){
				time.setText("已收盘");
			}else{
				time.setText("交易中");
			}
			break;
		}
	}
	
	/**
	 * Ends the refresh look started by setTimeUpdating by swapping the spinner back to the arrow,
	 * and shows the raw time string.
	 */
	public void setTime() {
		progressBar.setVisibility(View.GONE);
		bottombar_arrow.setVisibility(View.VISIBLE);
		time.setText(nowTime);
	}

	private void findView() {
		pullUpBar = (ImageView) mFindViewById(R.id.bottom_bar);

		amount = (TextView) mFindViewById(R.id.amount);
		amount.getPaint().setFakeBoldText(true);
		rangeRate = (TextView) mFindViewById(R.id.range_rate);
		rangeRate.getPaint().setFakeBoldText(true);
		SHSZLabel = (TextView) mFindViewById(R.id.SHSZLabel);
		SHSZLabel.getPaint().setFakeBoldText(true);
		rangePrice = (TextView) mFindViewById(R.id.range_price);
		rangePrice.getPaint().setFakeBoldText(true);
		recentPrice = (TextView) mFindViewById(R.id.recent_price);
		recentPrice.getPaint().setFakeBoldText(true);
		time = (TextView) mFindViewById(R.id.time);
		time.getPaint().setFakeBoldText(true);
		
		bottomBarScroll = (LinearLayout) mFindViewById(R.id.bottomBarScroll);
		progressBar = (ProgressBar)mFindViewById(R.id.progressBar);
		bottombar_arrow = (ImageView)mFindViewById(R.id.bottombar_arrow);
		bottombar_white = (ImageView)mFindViewById(R.id.bottombar_white);
		bottombarFav = (ImageView) mFindViewById(R.id.bottombar_fav);
		
		// Screens narrower than 500 pixels, for example 480, get 12sp for the label and 11sp for
		// the quote fields so the row still fits.
		if(homeActivity.screenWidth<500){
			SHSZLabel.setTextSize(12);
			amount.setTextSize(11);
			rangePrice.setTextSize(11);
			recentPrice.setTextSize(11);
			rangeRate.setTextSize(11);
		}
	}
	
	/**
	 * Shows the spinner, asks for a fresh time, then applies setStatus from the values already
	 * stored, since the new reply is handled separately by getTime.
	 */
	public void setTimeUpdating() {
		bottombar_arrow.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		requestTime();
		setStatus();
	}

	private void setListener() {
		bottombar_white.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On a stock detail page, the refresh tap also re-requests the market time before
				// reloading the detail view; other pages refresh through the activity.
				if (homeActivity.nowShownNavigationController.getTopViewController() instanceof StockDetailViewController) {
					requestTime();
					((StockDetailViewController) homeActivity.nowShownNavigationController
							.getTopViewController()).updateDetailView();
				}else{
					homeActivity.updateDataWithNowShownViewController();
				}
			}
		});
		pullUpBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// This handler runs for every MotionEvent action, not just the first touch, and
				// does nothing while the sliding bar is open.
				if (!homeActivity.slidingBarViewController.slidingBarShown) {
					homeActivity.bottomBarViewShowController.view.bringToFront();
					homeActivity.shakeViewController.getSensorHelper().stop();
					// Touch stays disabled app-wide until the slide-up animation's completion
					// Runnable turns it back on.
					HomeActivity.touchEnabled = false;
					homeActivity.ifShowBottomBar = true;


					CentUtils.Animations.translateAnimationForView(
							homeActivity.bottomBarViewShowController.view,
							0,
							homeActivity.getAppHeight()
									- homeActivity.bottomBarViewShowController.view
											.getHeight(), true, true, 0.3f,
							0.0f, new Runnable() {
								
								@Override
								public void run() {
									HomeActivity.touchEnabled = true;
								}
							});// 拖动bottombar动画
				}
				// Returning false leaves the event unconsumed, so the pull-up bar's other touch
				// handling still receives it.
				return false;
			}

		});
	}

	public TextView getAmount() {
		return amount;
	}

	/**
	 * These setters only swap the stored reference without touching the layout; later visibility
	 * and text calls then act on the new view.
	 */
	public void setAmount(TextView amount) {
		this.amount = amount;
	}

	public TextView getRangePrice() {
		return rangePrice;
	}

	public void setRangePrice(TextView rangePrice) {
		this.rangePrice = rangePrice;
	}

	public TextView getRangeRate() {
		return rangeRate;
	}

	public void setRangeRate(TextView rangeRate) {
		this.rangeRate = rangeRate;
	}

	public TextView getRecentPrice() {
		return recentPrice;
	}

	public void setRecentPrice(TextView recentPrice) {
		this.recentPrice = recentPrice;
	}

	public TextView getSHSZLabel() {
		return SHSZLabel;
	}

	public void setSHSZLabel(TextView sHSZLabel) {
		SHSZLabel = sHSZLabel;
	}

	public LinearLayout getBottomBarScroll() {
		return bottomBarScroll;
	}

	public void setBottomBarScroll(LinearLayout bottomBarScroll) {
		this.bottomBarScroll = bottomBarScroll;
	}

	public ImageView getPullUpBar() {
		return pullUpBar;
	}

	public void setPullUpBar(ImageView pullUpBar) {
		this.pullUpBar = pullUpBar;
	}

	public ImageView getBottombarFav() {
		return bottombarFav;
	}

	public void setBottombar_fav(ImageView bottombarFav) {
		this.bottombarFav = bottombarFav;
	}

}
