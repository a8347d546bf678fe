/*
 * Fetches the signed-in user's existing pick for one stock and opens EditPickActivity with it.
 * editPickMethod posts the login key and stock code to /getPick, naming pickResult as the reply
 * method on this object. If the reply holds a pick, its reason, period, end date and target price
 * are copied into the intent. Otherwise getPickEndDate queries /pickEndDate, and pickEndDateResult
 * opens the same screen with end-date choices. Both paths add the stock's price, range rate, name
 * and code from the StockDetail given at construction, and both cast the Activity to SmartActivity
 * to start the screen.
 */
package com.taltaza.wbAbout;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.taltaza.LoginModalViewActivity;
import com.taltaza.UserInfo;
import com.ixrarix.peanut.CentModel;
import com.ixrarix.peanut.SmartActivity;
import com.ixrarix.peanut.StockDetail;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPickData {
	/**
	 * Holds the most recent instance built by GetPick; each call replaces it with a new one.
	 */
	private static GetPickData getPickData=null;
	private Activity activity=null;
	private StockDetail stockDetailData = null;
	public static GetPickData GetPick(Activity act, StockDetail stockDetailData){
    	getPickData = new GetPickData(act, stockDetailData);
	    return getPickData;
	}
	public GetPickData(Activity act,StockDetail stockDetailData){
		this.activity = act;
		this.stockDetailData = stockDetailData;	
	}

	public void editPickMethod(){
		HashMap<String, String> params = new HashMap<String, String>();
		String loginKey = UserInfo.getUserInfo(activity).getUser().get("loginKey");
		params.put("loginKey", loginKey);		
		params.put("code", stockDetailData.stockCode);
		CentModel.model("/getPick", params, activity, this, "pickResult", false, 3, null);
	}
	/**
	 * Reply handler for /getPick: state 100 opens the editor, either with the pick or through the
	 * end-date request; state 300 opens the login modal and shows a toast; other states are
	 * ignored; a null reply shows a toast.
	 */
	public void pickResult(JSONObject jsonData, HashMap<String, Object> extraData) throws JSONException {
		if (jsonData !=null) {	
			int state  = jsonData.getInt("state");
			switch(state){
				case 100:				//成功				
					if (jsonData.has("pick")) {
						JSONObject pick = jsonData.getJSONObject("pick");
						Intent intent = new Intent();
						intent.setClass(activity, EditPickActivity.class);
						intent.putExtra("recentPrice", stockDetailData.recentPrice);
						intent.putExtra("rangeRate", stockDetailData.rangeRate);
						intent.putExtra("stockName", stockDetailData.stockName);
						intent.putExtra("stockCode", stockDetailData.stockCode);
						// Reason joins the pick's reason, followed by an ideographic full stop,
						// with picks_text unless that field is the literal string "null"; e.g.
						// reason "A" and picks_text "B" give "A。B", and a missing reason with
						// picks_text "B" gives "B".
						String reason = "";
						if (pick.has("reason")) {
							reason += pick.getString("reason") + "。";
						}
						if (pick.has("picks_text") && !pick.getString("picks_text").equals("null")) {
							reason += pick.getString("picks_text");
						}
						intent.putExtra("reason", reason);
						// Each optional field is added only when present, so these extras may be
						// absent; target_price is passed under the key targetPrice.
						if (pick.has("period")) {
							intent.putExtra("period", pick.getString("period"));
						}
						if (pick.has("end_date")) {
							intent.putExtra("end_date", pick.getString("end_date"));
						}
						if (pick.has("target_price")) {
							intent.putExtra("targetPrice", pick.getString("target_price"));							
						}

						((SmartActivity)activity).startSmartActivity(intent);
						
					}else {						
						// No pick in the reply, so end-date choices are fetched before the editor
						// opens.
						getPickEndDate();
					}
					break;
				case 300:				//未登录
					((SmartActivity)activity).startSmartActivityAsModalForResult(LoginModalViewActivity.class);
					Toast.makeText(activity, "登录失败,请重新登录", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}else {
			Toast.makeText(activity, "请求失败,请重试", Toast.LENGTH_SHORT).show();			
		}
	}
	private void getPickEndDate(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("timeNull", "30");
		CentModel.model("/pickEndDate", params, activity, this, "pickEndDateResult", false, 3, null);
	}
	/**
	 * Reply handler for /pickEndDate. On state 100 it opens the editor; the six end dates are
	 * copied under keys "1" through "365" only when all six are present, so the editor receives
	 * either all of them or none.
	 */
	public void pickEndDateResult(JSONObject jsonData, HashMap<String, Object> extraData) throws JSONException {
		if (jsonData !=null) {	
			int state  = jsonData.getInt("state");
			switch(state){
				case 100:
					Intent intent = new Intent();
					intent.setClass(activity, EditPickActivity.class);
					intent.putExtra("recentPrice", stockDetailData.recentPrice);
					intent.putExtra("rangeRate", stockDetailData.rangeRate);
					intent.putExtra("stockName", stockDetailData.stockName);
					intent.putExtra("stockCode", stockDetailData.stockCode);
					if (jsonData.has("endDate")) {
						JSONObject endDate = jsonData.getJSONObject("endDate");
						if (endDate.has("1") && endDate.has("7") && endDate.has("30")
							&& endDate.has("90") && endDate.has("180") 
							&& endDate.has("365")) {
							intent.putExtra("1", endDate.getString("1"));
							intent.putExtra("7", endDate.getString("7"));
							intent.putExtra("30", endDate.getString("30"));
							intent.putExtra("90", endDate.getString("90"));
							intent.putExtra("180", endDate.getString("180"));
							intent.putExtra("365", endDate.getString("365"));
						}
					}
					((SmartActivity)activity).startSmartActivity(intent);
					break;
				default:
					break;
			}
		}else {
			Toast.makeText(activity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
		}
	}
}
