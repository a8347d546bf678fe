/*
 * Loads stock details in two requests and reports them through StockDetailModelCallBack. The first
 * response carries a state and a stockCodeList. On state 100 with codes, one StockDetail per code
 * is created and the codes are joined with commas into a /stockDetailLite request that also
 * carries the user's loginKey. The second response fills each StockDetail from a stockDetailList
 * object keyed by code. The callback then receives the list, the request's type and the state.
 * States 200 and 300 pass a null list, while any other state or a null body passes null with state
 * 0.
 */
package com.ixrarix.peanut;

import android.util.Log;

import com.taltaza.HomeActivity;
import com.taltaza.UserInfo;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CentStockDetailModel extends CentRemoteModel {
	
	protected StockDetailModelCallBack receiver = null;
	/**
	 * Filled by the first response and completed in place by the second; each instance serves one
	 * load.
	 */
	private ArrayList<StockDetail> stockDetailList = new ArrayList<StockDetail>();
	public String callBackType = null;
	/**
	 * Static and shared: the follow-up request uses whatever value the most recent
	 * stockDetailModel call set.
	 */
	private static Boolean isCache;
	
	public interface StockDetailModelCallBack{
		public void stockDetailModelDidFinishLoad(ArrayList<StockDetail> details,String type,int state);
	}
	
	private CentStockDetailModel (HomeActivity activity,StockDetailModelCallBack obj) {
		super(activity);
		receiver = obj;
	}
	
	public static void stockDetailModel(String path, HashMap<String, String>params, HomeActivity activity, StockDetailModelCallBack obj,Boolean cache){
		isCache = cache;
		CentStockDetailModel m = new CentStockDetailModel( activity, obj);
		// params must be non-null; if "type" is absent, callBackType is null.
		m.callBackType = params.get("type");
		CentService.Service(path, params, activity, m,isCache,"stockDetailModelReceiveData",3);
	}
	
	public void stockDetailModelReceiveData(String resultData) throws SecurityException, NoSuchMethodException, JSONException, IllegalArgumentException, IllegalAccessException,InvocationTargetException {
		if(resultData != null){
			Log.v("--->>股票列表:", resultData);
			JSONTokener parser = new JSONTokener(resultData);
			JSONObject mainObj = (JSONObject)parser.nextValue();
			int state = mainObj.getInt("state");
			String code;
			JSONArray array;
			switch( state ) {
				case 100:
					array = mainObj.getJSONArray("stockCodeList");
					if(array != null && array.length() > 0){
						// Codes ["A","B"] produce two StockDetail entries and the parameter "A,B".
						code = array.get(0).toString();
						this.stockDetailList.add( new StockDetail(code) );
						String codes = code;
						for(int i = 1;i < array.length();i++){
							code = array.get(i).toString();
							this.stockDetailList.add( new StockDetail(code) );
							codes = codes + "," + code;
						}
						HashMap<String, String>params = new HashMap<String, String>();
						params.put("stockCodeList", codes);
						// If no loginKey can be read, the error is only printed and the request
						// goes out without it.
						try{
							UserInfo u = UserInfo.getUserInfo(this.activity);
							String loginKey = u.getUser().get("loginKey");
							params.put("loginKey", loginKey);
						}catch( Exception e ){
							e.printStackTrace();
						}
						// Names this object's public method as the callback, and CentService finds
						// it by reflection.
						CentService.Service("/stockDetailLite", params, this.activity, this, isCache,"stockDetailDataReceived",3);
					}else{
						// State 100 with no codes yields an empty list rather than null.
						this.sendData(new ArrayList<StockDetail>(),state);
					}
					break;
				case 200:
					this.sendData(null,state);
					break;
				case 300:
					this.sendData(null,state);
					break;
				default :
					this.sendData(null,0);
					break;
			}
			
		}else{
			this.sendData(null,0);
		}
		
	}
	
	/**
	 * Returns null for a missing key instead of throwing as JSONObject.get does.
	 */
	public Object getByKey( JSONObject obj, String key ) throws JSONException{
		if( obj.has(key) ){
			return obj.get(key);
		}else{
			return null;
		}
	}
	
	
	public void stockDetailDataReceived(String resultData) throws SecurityException, NoSuchMethodException, JSONException, IllegalArgumentException, IllegalAccessException,InvocationTargetException {
		if(resultData != null){
			JSONTokener parser = new JSONTokener(resultData);
			JSONObject mainObj = (JSONObject)parser.nextValue();
			int state = mainObj.getInt("state");
			switch( state ) {
				case 100:
					mainObj = mainObj.getJSONObject( "stockDetailList" );
					JSONObject stockObject;
					for( StockDetail item: this.stockDetailList ){
						// A code missing from the response throws JSONException; CentService only
						// prints it, so the callback is not called.
						stockObject = mainObj.getJSONObject( item.stockCode  );
						StockDetail.FormatStockDetail(stockObject,item);
					}
					this.sendData(this.stockDetailList,state);
					break;
				case 200:
					this.sendData(null,state);
					break;
				case 300:
					this.sendData(null,state);
					break;
				default :
					this.sendData(null,0);
					break;
			}
			
		}else{
			this.sendData(null,0);
		}
		
	}
	
	@Override
	public void sendData(ArrayList<StockDetail> details,int state)throws SecurityException, NoSuchMethodException, IllegalArgumentException, 
		IllegalAccessException,InvocationTargetException {
		// Hands back callBackType so the receiver can tell which request finished.
		this.receiver.stockDetailModelDidFinishLoad(details,this.callBackType,state);
	}
}
