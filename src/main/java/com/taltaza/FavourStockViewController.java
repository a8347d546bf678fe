/*
 * Shows the favourite-stock list on top of the home stock list controller. It switches between a
 * login prompt, an empty-list prompt and the list itself, based on login state and the last server
 * reply. initDownload chooses the panel and, when allowed, hands the fetch to the superclass. The
 * overriding receiveStockDetailData stores the rows in favourData and calls initDownload again so
 * the panels match the new data. addFavour and removeFavour post to the server, and their reply
 * handlers re-enable the bottom bar's favour button, refresh the list and show a toast.
 */
package com.taltaza;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.taltaza.dreamChart.ChartGlobal;
import com.ixrarix.peanut.CentModel;
import com.ixrarix.peanut.CentUtils;
import com.ixrarix.peanut.StockDetail;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FavourStockViewController extends HomeStockListViewController implements LoginModalViewActivity.LoginMethods{

	/**
	 * Rows gathered across pages; cleared by any reply that is not a load-more, and indexed by row
	 * when a cell is clicked.
	 */
	public ArrayList<StockDetail> favourData = new ArrayList<StockDetail>();
	/**
	 * Offset of the last page asked for; it is only changed in makeURLParams, where each load-more
	 * moves it on by countPerLoad.
	 */
	private int favourDataStartIndex = 0;
	public View loginAlertView = null;
	public View NoneFavourView = null;
	
	/**
	 * Starts true so the empty prompt stays hidden before the first reply; afterwards it reflects
	 * whether the latest reply had rows.
	 */
	private boolean hasFavourStock = true;
	/**
	 * Set when a userId is given, that is, when another person's list is viewed; initDownload then
	 * skips the login and empty checks.
	 */
	private boolean otherPersonFavour = false;
	
	public FavourStockViewController(HomeActivity activity, int source, String userId) {
		super(activity, source, userId);
		
		if(userId != null) {
			otherPersonFavour = true;
		}
		
		adapter.showLoadMoreCell = false;
		tabBarButton1.setVisibility(View.GONE);
		tabBarButton2.setVisibility(View.GONE);
		tabBarButton3.setVisibility(View.GONE);
		tabBarButton4.setVisibility(View.GONE);
		
		tabBarStaticText2.setText("财库目标价");
		tabBarStaticText3.setText("名称代码");
		
		stockListTypeFlag = "favour";
		viewTitle.setText("自选股");
		
		// Both overlay panels sit in contentLayout and start hidden; initDownload sets their
		// visibility on each call.
		loginAlertView = getViewBySourceID(R.layout.login_alert_view);
		NoneFavourView = getViewBySourceID(R.layout.none_favour_view);
		
		contentLayout.addView(loginAlertView);
		contentLayout.addView(NoneFavourView);
		
		loginAlertView.setVisibility(View.GONE);
		NoneFavourView.setVisibility(View.GONE);
		
		Button regesterButton = (Button) loginAlertView.findViewById(R.id.regesterButton);
		Button loginButton = (Button) loginAlertView.findViewById(R.id.loginButton);
		
		Button addFavourButton = (Button) NoneFavourView.findViewById(R.id.addFavourButton);
		
		addFavourButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigationController.pushViewController(activity.searchViewController);
			}
		});
		
		regesterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// show the get action code view
				RegisterGetActionCodeViewController getActionCodeViewController = new RegisterGetActionCodeViewController(activity, R.layout.register_get_action_code_view, 5000);
				navigationController.pushViewController(getActionCodeViewController);
			}
		});
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception from opening the login modal is printed, so the click does not
				// crash the screen.
				try {					
					showModalView();
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * show modal to login or regesiter
	 */
	public void showModalView() {
		homeActivity.startSmartActivityAsModalForResult(LoginModalViewActivity.class);
	}
	
	@Override
	public void initDownload() {
		// Another person's list needs no login, so both panels are hidden and the fetch runs at
		// once.
		if(otherPersonFavour) {
			// if the model wants to look the other persons favour
			loginAlertView.setVisibility(View.GONE);
			NoneFavourView.setVisibility(View.GONE);
			super.initDownload();
			
		}else {
			if(UserInfo.getUserInfo(homeActivity).isLogin()) {
				loginAlertView.setVisibility(View.GONE);
				// If favourData is empty while hasFavourStock is still true, as before the first
				// reply, the empty prompt is left as it was.
				if(favourData.size() == 0 && hasFavourStock == false) {
					NoneFavourView.setVisibility(View.VISIBLE);
				}else if(favourData.size() > 0) {
					NoneFavourView.setVisibility(View.GONE);
				}
				super.initDownload();
			}else {
				// Logged out: only the login prompt shows, and no fetch is started.
				loginAlertView.setVisibility(View.VISIBLE);
				NoneFavourView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * set the params url
	 */
	public HashMap<String, String> makeURLParams(String dataType) {
		// Load-more moves the window on, e.g. countPerLoad 20 from offset 0 asks startIndex 20,
		// then 40. A refresh starts at 0 but asks for at least the rows already held, e.g. 35 held
		// gives count 35, so the whole visible list is fetched again.
		int count = countPerLoad;
		int startIndex = 0;
		if(isLoadMore) {
			startIndex = favourDataStartIndex + countPerLoad;
			favourDataStartIndex = startIndex;
			
		}else {
			count = Math.max(countPerLoad, favourData.size());
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		String loginUserLoginKey = UserInfo.getUserInfo(homeActivity).getUser().get("loginKey");
		// The key is left out when the stored user map has none.
		if(loginUserLoginKey != null) {
			// has login
			params.put("loginKey", loginUserLoginKey);
		}
		// set the params
		params.put("count", String.valueOf(count));
		params.put("type", dataType);
		params.put("startIndex", String.valueOf(startIndex));
		return params;
	}
	
	/**
	 * received the favour stock data from server
	 */
	@Override
	public void receiveStockDetailData(ArrayList<StockDetail> data, String callBackType) {
		// check the data is array
		if(data != null && data instanceof ArrayList<?>) {
			// An empty load-more page also clears hasFavourStock, even if earlier pages had rows.
			if(data.size() == 0) {
				hasFavourStock = false;
			}else {
				hasFavourStock = true;
			}
			if(!isLoadMore) {
				// dragging to refresh
				favourData.clear();
			}
			favourData.addAll(data);
			setDataToPreparRefresh(favourData, stockListTypeFlag, callBackType);
			// Runs initDownload again so panel visibility follows the updated hasFavourStock and
			// favourData.
			initDownload();		
		}else {
			Log.v(">load failed:", "failed");
		}
	}
	
	/**
	 * if the viewController is loading data
	 */
	public boolean viewControllerIsLoadingData() {
		// True only while a request is running and the adapter is showing the favour list type.
		if(this.networking && adapter.nowShownDataType.equals(stockListTypeFlag)) {
			return true;
		}else {
			return false;
		}
	}
	
	// cellView mapping
	@Override
	public void mapping(StockListViewAdapter.ViewTag tag, int row) {
		// Reads from adapter.data, not favourData; both must keep the same row order for clicks to
		// match what is shown.
		StockDetail stock = adapter.data.get(row);
		tag.stockName.setText(stock.stockName);
		tag.stockCode.setText(stock.stockCode);
		tag.recentPrice.setText(stock.recentPrice);
		// The change rate and change amount are only filled when calendar is 0; otherwise they are
		// blanked.
		if(stock.calendar == 0) {
			tag.rangeRate.setText(CentUtils.Utils.addPlus(stock.rangeRate) + "%");
			tag.rangePrice.setText(CentUtils.Utils.addPlus(stock.rangePrice));
		}else {
			tag.rangeRate.setText("");
			tag.rangePrice.setText("");
		}
		// show target price
		if(stock.targetPrice.equals("0.00")) {
			tag.targetPrice.setText("- -");
		}else {
			tag.targetPrice.setText(stock.targetPrice);
		}
		tag.devidePrice.setText(CentUtils.Utils.addPlus(stock.range));
	}
	
	// after login finished
	@Override
	public void doAfterLoginFinished() {
	}

	// add favour stock
	public void addFavour(String code) {
		HashMap<String, String> params = new HashMap<String, String>();
		String loginUserLoginKey = UserInfo.getUserInfo(homeActivity).getUser().get("loginKey");
		params.put("code", code);
		// The key is put even when it is null.
		params.put("loginKey", loginUserLoginKey);
		
		// The reply is handed by method name to receiveAddFavourData on this controller.
		CentModel.model("/addFavour", params, homeActivity, this, "receiveAddFavourData", false, 1, null);
	}

	public void receiveAddFavourData(JSONObject data,HashMap<String, Object> extraData) throws JSONException {
		// Re-enabled before anything else, so the favour button is usable again on every path,
		// including a null reply.
		homeActivity.bottomBarViewHideController.canOnclickFavour = true;
		if(data != null) {
			int state = data.getInt("state");
			// 100 is success and 200 carries a server errorMessage; both refresh the list and
			// update the bottom bar. 300 refreshes and pops this controller. Any other state
			// changes nothing more.
			switch(state) {
			case 100:
				// Refreshes the instance held by homeActivity, not necessarily this one.
				homeActivity.favourStockViewController.autoDragToRefresh();
				homeActivity.bottomBarViewHideController.receiveAddFavourData();
				Toast.makeText(homeActivity, "添加成功", Toast.LENGTH_SHORT).show();
				break;
			case 200:
				String error = data.getString("errorMessage");
				homeActivity.favourStockViewController.autoDragToRefresh();
				homeActivity.bottomBarViewHideController.receiveAddFavourData();
				Toast.makeText(homeActivity, error, Toast.LENGTH_SHORT).show();
				break;
			case 300:
				homeActivity.favourStockViewController.autoDragToRefresh();
				this.navigationController.popViewController(null);
				Toast.makeText(homeActivity, "登录失败,请重新登录", Toast.LENGTH_SHORT).show();
				break;
			}
		}else {
			Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
		}
	}
	
	// remove favour stock
	public void removeFavour(String code) {
		HashMap<String, String> params = new HashMap<String, String>();
		String loginUserLoginKey = UserInfo.getUserInfo(homeActivity).getUser().get("loginKey");
		params.put("code", code);
		params.put("loginKey", loginUserLoginKey);
		
		CentModel.model("/removeFavour", params, homeActivity, this, "receiveRemoveFavourData", false, 1, null);
	}
	
	/**
	 * Handles replies in the same way as receiveAddFavourData, but calls the bottom bar's remove
	 * handler.
	 */
	public void receiveRemoveFavourData(JSONObject data,HashMap<String, Object> extraData) throws JSONException {
		homeActivity.bottomBarViewHideController.canOnclickFavour = true;
		if(data != null) {
			int state = data.getInt("state");
			switch(state) {
			case 100:
				homeActivity.favourStockViewController.autoDragToRefresh();
				homeActivity.bottomBarViewHideController.receiveRemoveFavourData();
				Toast.makeText(homeActivity, "删除成功", Toast.LENGTH_SHORT).show();
				break;
			case 200:
				String error = data.getString("errorMessage");
				homeActivity.favourStockViewController.autoDragToRefresh();
				homeActivity.bottomBarViewHideController.receiveRemoveFavourData();
				Toast.makeText(homeActivity, error, Toast.LENGTH_SHORT).show();
				break;
			case 300:
				homeActivity.favourStockViewController.autoDragToRefresh();
				this.navigationController.popViewController(null);
				Toast.makeText(homeActivity, "登录失败,请重新登录", Toast.LENGTH_SHORT).show();
				break;
			}
		}else {
			Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * cell view clicked
	 */
	@Override
	public void cellViewDidClicked(int row) {
		// Touch is turned off on both branches before anything else happens.
		HomeActivity.touchEnabled = false;
		// While the sliding bar is open, a tap only closes it and does not open the stock.
		if(homeActivity.slidingBarViewController.slidingBarShown) {
			homeActivity.hideSlidingBar(0.3f);
		}else {
			// The row indexes favourData, so it must line up with adapter.data used in mapping.
			StockDetail stockDetail = favourData.get(row);
			homeActivity.requestStockDetailData(stockDetail.stockCode, ChartGlobal.CHART_MIN_TYPE);
		}
	}
}
