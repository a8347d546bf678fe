/*
 * Drives a shake-to-discover screen. A shake caught by the sensor helper built in setListener
 * stops detection and posts to "/shake", with the reply going to getStockCode. That handler takes
 * the first code and calls requestStock, whose "/stockDetail" reply reaches modelDidFinishLoad.
 * There the detail is parsed into stockDetail and two floats, and setData fills the card and
 * colours it by sign. The field code carries the requested code from requestStock to the reply
 * handler and setData, and the stored stockDetail is what a background tap opens.
 */
package com.taltaza;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltaza.dreamChart.ChartGlobal;
import com.ixrarix.peanut.CentModel;
import com.ixrarix.peanut.CentUtils;
import com.ixrarix.peanut.SensorManagerHelper;
import com.ixrarix.peanut.StockDetail;
import com.ixrarix.peanut.ViewController;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shake screen: a shake stops the sensor, asks "/shake" for a stock code, then loads that stock
 * from "/stockDetail". A fully successful detail reply reaches setData, which turns shake
 * listening back on; any other outcome turns it back on at the end of its reply handler.
 */
public class ShakeViewController extends ViewController {
	private HomeActivity homeActivity = null;
	private SensorManagerHelper sensorHelper ;
	private ImageView shake = null;
	private ImageView shakeResult = null;
	private ImageView background = null;
	private LinearLayout stock = null;
	private ImageView pullUpBarBlock = null;
	private ImageView increaseChangeState = null;
	private ImageView pullUpBarBorder = null;
	private TextView stockName = null;
	private TextView stockCode = null;
	private TextView recentPrice = null;
	private TextView rangeRate = null;
	private TextView rangePrice = null;
	private TextView targetPrice = null;
	private TextView range = null;
	private Button homeButton = null;
	private Button searchButton = null;
	
	/**
	 * Code of the latest detail request. modelDidFinishLoad uses it as the key into
	 * stockDetailList, so calling setCode before a reply arrives changes which entry is read.
	 */
	private String code = null;
	/**
	 * Stays null until a detail reply parses; the background tap passes whatever is stored here.
	 */
	private StockDetail stockDetail = null;
	/**
	 * Signed changes parsed from stockDetail. In setData a value below zero picks the green
	 * images, and zero or above picks the red ones.
	 */
	private float stockRangePrice = 0;
	private float stockRange = 0;
	
	/**
	 * findView must run first, because setListener attaches listeners to the background and
	 * buttons it looks up.
	 */
	public ShakeViewController(HomeActivity activity, int sourceID) {
		super(activity, sourceID);
		homeActivity = activity;
		findView();
		setListener();
	}
	
	private void requestStockCode()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("", "");		
		
		// The reply is handled by the public method whose name is given here, so renaming
		// getStockCode breaks the link.
		CentModel.model("/shake", params, homeActivity, this, "getStockCode", false, 3, null);
	}
	
	/**
	 * Handles the "/shake" reply. Only the first code in stockCodeList is used. A reply without it,
	 * or with an empty one, asks for no stock.
	 */
	public void getStockCode(JSONObject jsonData, HashMap<String, Object> extra) throws JSONException
	{
		if (jsonData != null) {
			
			int state = jsonData.getInt("state");
			JSONArray stockCodeList = jsonData.optJSONArray("stockCodeList");
			
			// Only state 100 with a non-empty list continues. 200, 300, any other state and a 100
			// without codes all leave the switch and restart shake detection below.
			switch (state) {
				case 100:
				
					if (stockCodeList == null || !(stockCodeList instanceof JSONArray) || stockCodeList.length() == 0){
						break;
					}
					
					// Later codes in the list are ignored; getString(0) turns a non-string element
					// into its text form.
					String stockCode = stockCodeList.getString(0);
					
					requestStock(stockCode);
					// the detail reply listens for shakes again
					return;
				case 200:
					Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();	
					break;
				case 300:
					Toast.makeText(homeActivity, "", Toast.LENGTH_SHORT).show();
			}
			
		} else {
			Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
		}
		homeActivity.shakeViewController.getSensorHelper().startShake();
	}
	
	private void requestStock(String stockCode)
	{
		// Stored before the request goes out, because the reply handler looks up the stock under
		// this value.
		code = stockCode;  //将 stockCode 记下, 传给dataModel
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		// A single code is sent under the list key.
		params.put("stockCodeList", stockCode);
		
		//加入用户登录的loginKey
		try {
			// If the user or the loginKey cannot be read, the trace is printed and the request is
			// sent without the key.
			String loginKey = UserInfo.getUserInfo(homeActivity).getUser().get("loginKey");	
			params.put("loginKey", loginKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The reply goes to modelDidFinishLoad by name, like the shake request above.
		CentModel.model("/stockDetail", params, homeActivity, this, "modelDidFinishLoad", true, 3, null);
	}
	public void modelDidFinishLoad(JSONObject jsonData, HashMap<String, Object> extra) throws JSONException
	{
		if (jsonData != null) {
			
			int state = jsonData.getInt("state");
			JSONObject stockDetailList = jsonData.optJSONObject("stockDetailList");
			
			switch (state) {
				case 100:
					
					if (stockDetailList == null || !(stockDetailList instanceof JSONObject)){
						break;
					}
					
					// The detail object is keyed by the requested code; getJSONObject throws
					// JSONException when that key is absent.
					JSONObject stock = stockDetailList.getJSONObject( code );
					StockDetail item = new StockDetail(code);
					stockDetail = StockDetail.FormatStockDetail(stock, item);
					
					// Parsed once here so setData can branch on sign. For example, rangePrice
					// "-0.35" gives -0.35 and the green block with the decrease arrow.
					// Float.parseFloat throws NumberFormatException for text that is not a number.
					stockRangePrice = Float.parseFloat( stockDetail.rangePrice );
					stockRange = Float.parseFloat( stockDetail.range );
		
					setData();
					
					return;
				case 200:
					Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();	
					break;
				case 300:
					Toast.makeText(homeActivity, "", Toast.LENGTH_SHORT).show();
			}
			
		} else {
			Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();	
		}
		homeActivity.shakeViewController.getSensorHelper().startShake();
	}
	
	private void setData()
	{
		stockName.setText(stockDetail.stockName);
		stockName.getPaint().setFakeBoldText(true);
		
		stockCode.setText(code);
		
		recentPrice.setText(stockDetail.recentPrice);
		recentPrice.getPaint().setFakeBoldText(true);
		
		// rangeRate also gets a "%" suffix; rangePrice and range get only addPlus.
		rangePrice.setText(CentUtils.Utils.addPlus(stockDetail.rangePrice));
		
		rangeRate.setText(CentUtils.Utils.addPlus(stockDetail.rangeRate) + "%");
		
		targetPrice.setText(stockDetail.targetPrice);
		targetPrice.getPaint().setFakeBoldText(true);
		
		
		range.setText(CentUtils.Utils.addPlus(stockDetail.range));
		
		// Zero counts as a rise: 0.0 takes the red block and the increase arrow.
		if(stockRangePrice < 0) {
			pullUpBarBlock.setImageResource(R.drawable.pull_up_bar_green_block);
			increaseChangeState.setImageResource(R.drawable.decrease_change_state);
		} else {
			pullUpBarBlock.setImageResource(R.drawable.pull_up_bar_red_block);
			increaseChangeState.setImageResource(R.drawable.increase_change_state);
		}
		
		if(stockRange < 0) {
			pullUpBarBorder.setImageResource(R.drawable.pull_up_bar_green_border);
			range.setTextColor(CentUtils.Utils.getColor(R.color.green, activity));
		} else {
			pullUpBarBorder.setImageResource(R.drawable.pull_up_bar_red_border);
			range.setTextColor(CentUtils.Utils.getColor(R.color.red, activity));
		}
		
		// The shake prompt is swapped for the result image, background and stock card. The bottom
		// bar is then given the code so it can show its favourite state.
		shake.setVisibility(View.GONE);
		shakeResult.setVisibility(View.VISIBLE);
		background.setVisibility(View.VISIBLE);
		stock.setVisibility(View.VISIBLE);
		homeActivity.bottomBarViewHideController.setBottomBarFavShow(code);
		homeActivity.bottomBarViewHideController.view.setVisibility(View.VISIBLE);
		
		homeActivity.shakeViewController.getSensorHelper().startShake();//继续监听摇动动作
	}

	private void findView() {
		// The root view fills its RelativeLayout parent in both directions.
		view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
		shake = (ImageView)mFindViewById(R.id.shake);
		shakeResult = (ImageView)mFindViewById(R.id.shake_result);
		background = (ImageView)mFindViewById(R.id.background);
		stock = (LinearLayout)mFindViewById(R.id.stock);
		stockName = (TextView)mFindViewById(R.id.stock_name);
		stockCode = (TextView)mFindViewById(R.id.stock_code);
		pullUpBarBlock = (ImageView)mFindViewById(R.id.pull_up_bar_block);
		pullUpBarBorder = (ImageView)mFindViewById(R.id.pull_up_bar_border);
		increaseChangeState = (ImageView)mFindViewById(R.id.increase_change_state);
		recentPrice = (TextView)mFindViewById(R.id.recent_price);
		rangeRate = (TextView)mFindViewById(R.id.range_rate);
		rangePrice = (TextView)mFindViewById(R.id.range_price);
		targetPrice = (TextView)mFindViewById(R.id.target_price);
		range = (TextView)mFindViewById(R.id.range);
		homeButton = (Button)mFindViewById(R.id.home_button);
		searchButton = (Button)mFindViewById(R.id.search_button);
		
		
		// On screens narrower than 500, the three change fields drop to 13, in the sp unit that
		// setTextSize(float) uses.
		if(homeActivity.screenWidth < 500) {
			rangeRate.setTextSize(13);
			rangePrice.setTextSize(13);
			range.setTextSize(13);
		}
		
	}
	
	private void setListener() {
		view.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch is handed to the activity and consumed by returning true.
				homeActivity.thisViewTouched(event);
				return true;
			}
			
		});
		
		sensorHelper = new SensorManagerHelper(homeActivity);//创建sensorManager，设置传感器监听   
		sensorHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener(){
			@Override
			public void onShake() {
				// Stopping first means extra shakes during the two requests trigger nothing.
				// Their reply handlers start the sensor again.
				homeActivity.shakeViewController.getSensorHelper().stop();//摇一摇动作被监听后，禁止传感器监听
				// The helper is stopped before the request, so the reply handlers are the only
				// places that restart it.
				requestStockCode();
			}
		});
		
		/**
		 * 搜索
		 */
		searchButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Pushes the activity's search controller onto the navigation stack.
				navigationController.pushViewController(homeActivity.searchViewController);
			}
		});
		
		/**
		 * 打开主侧边栏
		 */
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Any exception from the slide animation is printed, not propagated.
					homeActivity.slidingBarAnimation(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		
		background.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the sliding bar is open, a tap only hides it. Otherwise the stored
				// stockDetail opens with the price button flag and the minute chart type.
				if(homeActivity.slidingBarViewController.slidingBarShown){
					homeActivity.hideSlidingBar(0.3f);
				}else{
					homeActivity.callStockDetail(stockDetail, StockDetailViewController.PRICE_BUTTON_FLAG, ChartGlobal.CHART_MIN_TYPE);
				}
			}
		});
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Returns the helper created in setListener. setSensorHelper swaps the instance that later
	 * stop and startShake calls reach, but the shake listener was attached only to the first
	 * helper.
	 */
	public SensorManagerHelper getSensorHelper() {
		return sensorHelper;
	}

	public void setSensorHelper(SensorManagerHelper sensorHelper) {
		this.sensorHelper = sensorHelper;
	}
	
}
