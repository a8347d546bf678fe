/*
 * Value-ranking stock list built on HomeStockListViewController, with two tabs: underrated and
 * overrated. Each tab keeps its own list and paging offset. makeURLParams builds the request for a
 * tab type. receiveStockDetailData either replaces that tab's list on a full load, or appends to
 * it and advances its offset on a load-more. The third and fourth tabs are hidden, and tapping a
 * row opens that stock's detail unless the sliding bar is showing.
 */
package com.taltaza;

import android.util.Log;
import android.view.View;

import com.taltaza.dreamChart.ChartGlobal;
import com.ixrarix.peanut.CentUtils;
import com.ixrarix.peanut.StockDetail;

import java.util.ArrayList;
import java.util.HashMap;

public class ValueStockViewController extends HomeStockListViewController {
	
	/**
	 * Rows received for each tab: cleared on a full load, appended to on load-more, and read by
	 * row index when a row is tapped.
	 */
	private ArrayList<StockDetail> underRateData = new ArrayList<StockDetail>();
	private ArrayList<StockDetail> overRateData = new ArrayList<StockDetail>();
	/**
	 * Offset of each tab's last load-more page; it moves by countPerLoad only when a load-more
	 * reply arrives and is not reset when a full load replaces the list.
	 */
	private int underRateDataStartIndex = 0;
	private int overRateDataStartIndex = 0;
	
	public ValueStockViewController(HomeActivity activity, int sourceID) {
		super(activity, sourceID, null);
		
		tabBarButton1.setText("低估股票");
		tabBarButton2.setText("高估股票");
		viewTitle.setText("价值评估榜");
		tabBarButton3.setVisibility(View.GONE);
		tabBarButton4.setVisibility(View.GONE);
		tabBarStaticText2.setText("理论股价");
		// The underrate tab is selected at start; this flag decides which list the rows and taps
		// use.
		stockListTypeFlag = "underrate";
		
		tabBarButton1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setButtonLogic("underrate", underRateData, tabBarButton1);
			}
		});
		
		tabBarButton2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setButtonLogic("overrate", overRateData, tabBarButton2);
			}
		});
	}
	
	/**
	 * Downloads only while the underrate list is empty, so returning to this screen keeps the data
	 * already loaded.
	 */
	@Override
	public void initDownload()
	{
		if(underRateData.size() == 0)
			super.initDownload() ; 
	}
	
	@Override
	public HashMap<String, String> makeURLParams(String stockListType)
	{
		HashMap<String,String> hashMap = new HashMap<String,String>() ;
		
		
		int count = 0 ; 
		int startIndex = 0 ;
		// Load-more asks from one page past the tab's offset, which moves there once the page has
		// come. With countPerLoad 20, the first load-more asks for startIndex 20, count 20.
		if(isLoadMore)
		{
			Log.v("--->", "is loading more!!");
			count = countPerLoad ; 
			if(stockListType.equals("underrate"))
			{
				startIndex = underRateDataStartIndex + count ; 
			}
			if(stockListType.equals("overrate"))
			{
				startIndex = overRateDataStartIndex + count ;
			}
		}
		else {
			Log.v("--->", "is not loading more!!");
			startIndex = 0 ; 
			if(stockListType.equals("underrate"))
			{
				// A full reload asks for the larger of countPerLoad and the rows already held, so
				// a refresh keeps the loaded length: with 45 underrate rows and countPerLoad 20 it
				// asks for 45 from index 0.
				count = underRateData.size() > countPerLoad ? underRateData.size() : countPerLoad ; 
			}
			
			if(stockListType.equals("overrate"))
			{
				count = overRateData.size() > countPerLoad ? overRateData.size() : countPerLoad ; 
			}
			Log.v("---> count:", String.valueOf(count));
		}
		
		
		hashMap.put("count", String.valueOf(count)) ;//默认是多少数量 
		hashMap.put("type", stockListType) ; 
		hashMap.put("startIndex", String.valueOf(startIndex) ); //用于分页获取数据的开始下标
		
		return hashMap ; 
	}
	
	/**
	 * Routes rows by callBackType, and an unknown type is dropped. The offset moves by
	 * countPerLoad whatever number of rows comes back: an overrate load-more at offset 0 that
	 * returns 7 rows still sets the offset to countPerLoad and appends the 7.
	 */
	@Override
	public void receiveStockDetailData(ArrayList<StockDetail> data , String callBackType)
	{
		if(callBackType.equals("underrate"))
		{
			if(!isLoadMore)
			{
				underRateData.clear() ; 
			}
			else
			{
				underRateDataStartIndex += countPerLoad ; 
			}
			underRateData.addAll(data);
			setDataToPreparRefresh(underRateData, stockListTypeFlag,callBackType) ; 
		}
		if(callBackType.equals("overrate"))
		{
			if(!isLoadMore)
			{
				overRateData.clear() ; 
			}
			else
			{
				overRateDataStartIndex += countPerLoad ; 
			}
			overRateData.addAll(data);
			setDataToPreparRefresh(overRateData, stockListTypeFlag,callBackType) ; 
		}
		
	}
	
	@Override
	public boolean viewControllerIsLoadingData()
	{
		// Reports loading only while a request is out and the adapter is showing the selected
		// tab's type.
		return networking && adapter.nowShownDataType.equals(stockListTypeFlag); 
	}
	
	@Override
	public void mapping(StockListViewAdapter.ViewTag viewTag, int row) {
		StockDetail stockDetail = adapter.data.get(row);
		viewTag.stockName.setText(stockDetail.stockName);
		
		viewTag.stockCode.setText(stockDetail.stockCode);

		viewTag.recentPrice.setText(stockDetail.recentPrice);
		
		// The day change in price and rate is shown only when calendar is 0; otherwise both cells
		// are set to empty text.
		if(stockDetail.calendar.intValue() == 0){
			String rangePrice = CentUtils.Utils.addPlus(stockDetail.rangePrice);
			viewTag.rangePrice.setText(rangePrice);
			String rangeRate = CentUtils.Utils.addPlus(stockDetail.rangeRate);
			viewTag.rangeRate.setText(rangeRate+"%");
		}else{
			viewTag.rangeRate.setText("");
			viewTag.rangePrice.setText("");
		}

		viewTag.targetPrice.setText(stockDetail.theoreticPrice);

		// The deviation text goes through addPlus, like the change values above, before it is
		// shown.
		String devidePrice = CentUtils.Utils.addPlus(stockDetail.rateText);
		viewTag.devidePrice.setText(devidePrice);
		
		if(stockListTypeFlag == "underrate")
		{
			viewTag.staticDividPrice.setText("低估");
		}else {
			viewTag.staticDividPrice.setText("高估");
		}
	}
	
	@Override
	public void cellViewDidClicked(int row)  //每个cell被点击后的逻辑
	{
		//先禁用触摸事件
		HomeActivity.touchEnabled = false;
		// Touch stays disabled after this. A tap while the sliding bar is open only hides the bar
		// and does not open a stock.
		if(homeActivity.slidingBarViewController.slidingBarShown)
		{
			homeActivity.hideSlidingBar(0.3f);
		}else {

			StockDetail stockDetail = null;
			if(stockListTypeFlag.equals("underrate"))
			{
				stockDetail = underRateData.get(row) ;
			}
			if(stockListTypeFlag.equals("overrate"))
			{
				stockDetail = overRateData.get(row);
			}
			// The detail request takes the stock code from the selected tab's list at the tapped
			// row and uses the minute chart type.
			homeActivity.requestStockDetailData(stockDetail.stockCode , ChartGlobal.CHART_MIN_TYPE) ; 
		}
	}
}
