/*
 * Holds one stock's quote data as strings and integer flags, and fills it from a JSON object.
 * FormatStockDetail copies each known key into the instance passed in through getByKey, which maps
 * empty strings to "0" and missing keys to null. It then reads a four-element flag array and the
 * integer flags. The same instance is returned, so a caller can keep and refresh one object per
 * stock code. A JSONException stops the copying at that key, and later fields keep their earlier
 * values.
 */
package com.ixrarix.peanut;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 股票详细数据
public class StockDetail {
	public StockDetail(String id) {
		stockCode = id;
	}
	/**
	 * Filled from the first four entries of "stock_flags"; the elements stay null until then.
	 */
	public Integer[] tabFlags = new Integer[4];
	
	public String stockCode = null;
	
	public String stockName = null;//股票名称
	
	public String recentPrice = null;//及时价格
	
	public String targetPrice = null;//目标价格
	
	public String rangePrice = null;//涨跌额
	
	public String range = null;//涨跌
	
	public String rangeRate = null;//涨跌率
	
	public String theoreticPrice = null;//理论价格
	
	public String yesterdayClose = null;//昨收
	
	public String before_end_price_with_xr = null;//分红后昨收
	
	public String open = null;//今开
	
	public String high = null;//最高价
	
	public String low = null;//最低价
	
	public String changeRate = null;//换手率
	
	public String swing = null;//振幅
	
	public String pe = null;//市盈率
	
	public String pb = null;//市净率
	
	public String totalHand = null;//总手
	
	public String totalShares = null;//总股数
	
	public String amount = null;//成交金额
	
	public String totalValue = null;//总市值
	
	public String rateText = null;//目标评级文字
	
	public String rateTextShort = null;//目标评级短文字
	
	public String dividPercent = null;//转送比例
	
	public Integer calendar = null;//停牌日历标记
	
	public Integer priceChangeState = null;//涨跌状态
	
	public Integer stopped = null;//停牌标记
	
	public Integer new_announcement = null;//有无最新公告
	
	/**
	 * The 0 defaults of this field and the next two last only until FormatStockDetail runs; a
	 * missing key then sets them to null.
	 */
	public Integer hideRangePriceLable = 0;//是否隐藏涨跌标识
	
	public Integer stockAlert = 0;//资金动向提示标识
	
	public Integer isRead = 0;//资金动向提示信息是否已读
	
	/**
	 * Unlike Person.getByKey, empty strings become "0" and integers stay Integer. A missing key or
	 * any other value type gives null.
	 */
	public static Object getByKey(JSONObject object, String key) throws JSONException {
		if(object.has(key))	{
			if (object.get(key) instanceof String) {
				return object.getString(key).equals("") ? "0" : object.getString(key);
			} else if(object.get(key) instanceof Integer) {
				 return object.getInt(key);
			}
			else if(object.get(key) instanceof JSONArray) {
				return object.getJSONArray(key);
			}
		}
		return null;
	}

	/**
	 * Mutates and returns stockD. The stock code set by the constructor is never read from the
	 * JSON, and each string field becomes null when its key is absent.
	 */
	public static StockDetail FormatStockDetail(JSONObject stockReturn, StockDetail stockD) {
		try{
		stockD.stockName = (String)getByKey(stockReturn, "name");
		
		stockD.recentPrice = (String)getByKey(stockReturn, "recent_price");
		
		stockD.targetPrice = (String)getByKey(stockReturn, "target_price");
		
		stockD.rangePrice = (String)getByKey(stockReturn, "price_change");
		
		stockD.range = (String)getByKey(stockReturn, "price_divid");
		
		stockD.rangeRate = (String)getByKey(stockReturn, "price_change_rate");
		
		stockD.theoreticPrice = (String)getByKey(stockReturn, "theoretic_price");
		
		stockD.yesterdayClose = (String)getByKey(stockReturn, "before_end_price");
		
		stockD.before_end_price_with_xr = (String)getByKey(stockReturn, "before_end_price_with_xr");
		
		stockD.open = (String)getByKey(stockReturn, "start_price");
		
		stockD.high = (String)getByKey(stockReturn, "max_price");
				
		stockD.low = (String)getByKey(stockReturn, "min_price");
		
		stockD.changeRate = (String)getByKey(stockReturn, "turnover");
		
		stockD.swing = (String)getByKey(stockReturn, "swing");
		
		stockD.pe = (String)getByKey(stockReturn, "pe");
		
		stockD.pb = (String)getByKey(stockReturn, "pb");
		
		stockD.totalHand = (String)getByKey(stockReturn, "dealing_volume");
		
		stockD.totalShares = (String)getByKey(stockReturn, "total_shares");
		
		stockD.amount = (String)getByKey(stockReturn, "amount");
		
		stockD.totalValue = (String)getByKey(stockReturn, "total_value");
		
		stockD.rateText = (String)getByKey(stockReturn, "rate_text");
		
		stockD.rateTextShort = (String)getByKey(stockReturn, "rate_text_short");
		
		stockD.dividPercent = (String)getByKey(stockReturn, "target_divid_percent");
		
		JSONArray flagArray = (JSONArray)getByKey(stockReturn, "stock_flags");
		// Requires at least four entries. A shorter array makes get throw JSONException, which
		// skips the integer flags that follow.
		if (flagArray != null)
		{
			stockD.tabFlags[0] = (Integer) flagArray.get(0);
			stockD.tabFlags[1] = (Integer) flagArray.get(1);
			stockD.tabFlags[2] = (Integer) flagArray.get(2);
			stockD.tabFlags[3] = (Integer) flagArray.get(3);
			Log.v("flags", stockD.stockCode+":["+stockD.tabFlags[0]+", "+stockD.tabFlags[1]+", "+stockD.tabFlags[2]
				     +", "+stockD.tabFlags[3]+"]");
		}
		// This key and the ones below are stored as Integer, so each field is null when its key is
		// absent.
		stockD.new_announcement = (Integer)getByKey(stockReturn, "outside_news");
		
		stockD.stopped = (Integer)getByKey(stockReturn, "stopped");

		stockD.calendar = (Integer)getByKey(stockReturn, "stock_stop_calendar");
		
		stockD.priceChangeState = (Integer)getByKey(stockReturn, "price_change_state");
		
		stockD.hideRangePriceLable = (Integer)getByKey(stockReturn, "hidden_price_change");
		
		stockD.stockAlert = (Integer)getByKey(stockReturn, "stock_alert");
		
		stockD.isRead = (Integer)getByKey(stockReturn, "stock_alert_is_read");
		
		} catch (JSONException e) {e.printStackTrace();}
		
		return stockD;	
		
	}
}
