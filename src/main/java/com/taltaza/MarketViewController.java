/*
 * Drives a market screen with four stock lists, each held in its own row list with its own paging
 * offset and keyed by a type string. Tab buttons switch the shown list through setButtonLogic.
 * makeURLParams builds the request for the selected type. receiveStockDetailData stores the reply
 * in the matching list and passes it to setDataToPreparRefresh. A list's offset moves only when a
 * load-more reply arrives, so the request must be built before that reply is handled. mapping
 * fills one row's views, and cellViewDidClicked either closes the sliding bar or requests the
 * tapped stock's detail.
 */
package com.taltaza;

import android.util.Log;
import android.view.View;

import com.taltaza.dreamChart.ChartGlobal;
import com.ixrarix.peanut.CentUtils;
import com.ixrarix.peanut.StockDetail;

import java.util.ArrayList;
import java.util.HashMap;

public class MarketViewController extends HomeStockListViewController{
	/**
	 * Each list is picked by its key, "increaseList", "decreaseList", "swingList" or "changeList",
	 * and every branch below must use the same strings.
	 */
	private ArrayList<StockDetail> increaseData = new ArrayList<StockDetail>(); //涨幅榜
	private ArrayList<StockDetail> decreaseData = new ArrayList<StockDetail>(); //跌幅榜
	private ArrayList<StockDetail> swingData = new ArrayList<StockDetail>(); //振幅榜
	private ArrayList<StockDetail> changeData = new ArrayList<StockDetail>(); //换手率
	/**
	 * The start index of the last page appended to each list begins at 0. It only grows, and only
	 * in receiveStockDetailData; a refresh clears the rows but leaves the offset as it is.
	 */
	private int increaseDataStartIndex = 0;
	private int decreaseDataStartIndex = 0;
	private int swingDataStartIndex = 0;
	private int changeDataStartIndex = 0;

	public MarketViewController(HomeActivity activity, int sourceID){
		super(activity,sourceID,null);
	
	tabBarButton1.setText("涨幅榜");
	tabBarButton2.setText("跌幅榜");
	tabBarButton3.setText("振幅榜");
	tabBarButton4.setText("换手率");
	tabBarStaticText2.setText("财库目标价");
	viewTitle.setText("市场行情");
	// The list shown first is the one tied to tabBarButton1.
	stockListTypeFlag = "increaseList";
	
    // 绑定按钮事件逻辑
  tabBarButton1.setOnClickListener(new View.OnClickListener() 
  {
   public void onClick(View v) {
    // Each listener passes its key, its own row list and its own button, so each tab shows and
    // pages its own data.
    setButtonLogic("increaseList", increaseData, tabBarButton1);
   }
  });

	tabBarButton2.setOnClickListener(new View.OnClickListener() 
	{
		public void onClick(View v) {
			setButtonLogic("decreaseList", decreaseData, tabBarButton2);
		}
	});
	
	tabBarButton3.setOnClickListener(new View.OnClickListener() 
	{
		public void onClick(View v) {
			setButtonLogic("swingList", swingData, tabBarButton3);
		}
	});
	
	tabBarButton4.setOnClickListener(new View.OnClickListener() 
	{
		public void onClick(View v) {
			setButtonLogic("changeList", changeData, tabBarButton4);
		}
	});
	
	}
	
	/**
	 * The base download runs only while the increase list is empty, so coming back to a loaded
	 * screen does not fetch again. Only that list is checked.
	 */
	public void initDownload(){
		if (increaseData.size()==0){
			super.initDownload();
		}
	}
	
	public HashMap<String,String> makeURLParams(String stockListType){
		int countPerThisLoad=0; //每次请求的条数
		int start=0;//数据的起始位置
		
		// Loading more asks from one page past this list's offset, which moves there only once the
		// page has come. With a page size of 20, the first load-more asks from 20 and the next
		// from 40.
		if (isLoadMore){
			Log.v("--->", "is loading more!!");
			countPerThisLoad = countPerLoad;
			
			if (stockListType.equals("increaseList")) {
				start = increaseDataStartIndex + countPerThisLoad; //更新当前列表的请求起始位置
			}
			
			if (stockListType.equals("decreaseList")) {
				start = decreaseDataStartIndex + countPerThisLoad; //更新当前列表的请求起始位置
			}
			
			if (stockListType.equals("swingList")) {
				start = swingDataStartIndex + countPerThisLoad; //更新当前列表的请求起始位置
			}
			
			if (stockListType.equals("changeList")) {
				start = changeDataStartIndex + countPerThisLoad; //更新当前列表的请求起始位置
			}
			
		}else{
			Log.v("--->", "is not loading more!!");
			// A refresh always starts from 0. It asks for at least one page, or for as many rows
			// as the list already holds, so pages added earlier are kept. With a page size of 20
			// and 60 rows loaded, it asks for 60 rows from 0.
			start = 0;
			
			if (stockListType.equals("increaseList")) {
				countPerThisLoad = Math.max(countPerLoad,increaseData.size());//先刷新，该继续刷新上次列表的个数
			}
			
			if (stockListType.equals("decreaseList")) {
				countPerThisLoad = Math.max(countPerLoad,decreaseData.size());//先刷新，该继续刷新上次列表的个数
			}
			
			if (stockListType.equals("swingList")) {
				countPerThisLoad = Math.max(countPerLoad,swingData.size());//先刷新，该继续刷新上次列表的个数
			}
			
			if (stockListType.equals("changeList")) {
				countPerThisLoad = Math.max(countPerLoad,changeData.size());//先刷新，该继续刷新上次列表的个数
			}
		}
		
		// If the type matches no key, the request carries count 0 and startIndex 0.
		HashMap<String, String> dic = new HashMap<String, String>();

		dic.put("count", String.valueOf(countPerThisLoad));
		dic.put("type", stockListType);
		dic.put("startIndex", String.valueOf(start));
		
		return dic;
	}
	
	
	/**
	 * A null result is only logged, and rows and offsets stay as they were. A refresh replaces the
	 * rows of the named list, a load-more appends to them and moves its offset on by one page, and
	 * an unknown type is ignored.
	 */
	public void receiveStockDetailData(ArrayList<StockDetail> receivedData, String type){
		if (receivedData == null||!(receivedData instanceof ArrayList<?>  )) {
			Log.v(">load failed:", "failed");
			
		}else{
			if(type.equals("increaseList")){
				if(!isLoadMore){
					increaseData.clear();
				}else{
					// The offset moves by a full page even when fewer rows came back.
					increaseDataStartIndex+=countPerLoad;
				}
				
				increaseData.addAll(receivedData);
				// Both the shown list's key and the key of the list that arrived are passed on,
				// since a reply may be for a tab that is no longer shown.
				setDataToPreparRefresh(increaseData, stockListTypeFlag,type); //准备刷新界面
			}

			if(type.equals("decreaseList")){
				if(!isLoadMore){
					decreaseData.clear();
				}else{
					decreaseDataStartIndex+=countPerLoad;
				}
				
				decreaseData.addAll(receivedData);
				setDataToPreparRefresh(decreaseData, stockListTypeFlag,type); //准备刷新界面
			}
			
			if(type.equals("swingList")){
				if(!isLoadMore){
					swingData.clear();
				}else{
					swingDataStartIndex+=countPerLoad;
				}
				
				swingData.addAll(receivedData);
				setDataToPreparRefresh(swingData, stockListTypeFlag,type); //准备刷新界面
			}
			
			if(type.equals("changeList")){
				if(!isLoadMore){
					changeData.clear();
				}else{
					changeDataStartIndex+=countPerLoad;
				}
				
				changeData.addAll(receivedData);
				setDataToPreparRefresh(changeData, stockListTypeFlag,type); //准备刷新界面
			}
		}
	}
	
	public boolean viewControllerIsLoadingData(){
		// The list counts as loading only while a request is running and the adapter is showing
		// the selected list.
		if((networking&& adapter.nowShownDataType.equals(stockListTypeFlag))){
			return true;
		}else{
			return false;
		}
	}

	public void mapping(StockListViewAdapter.ViewTag tag, int row){
		// The row is read from the adapter's data, not from the per-type lists above.
		StockDetail sd = adapter.data.get(row);
		tag.stockName.setText(sd.stockName);
		tag.stockCode.setText(sd.stockCode);
		tag.recentPrice.setText(sd.recentPrice);
		
		//仅“振幅榜”和“换手率”按涨跌状态设置中间块的颜色
		//当涨跌状态是跌的时候，显示“绿色”
		if(stockListTypeFlag.equals("swingList") || stockListTypeFlag.equals("changeList")){
			// A change state of 0 gives green, and any other value gives red. On the other two
			// lists the block's background is left unchanged.
			if(sd.priceChangeState==0){
				tag.blockCenter.setBackgroundResource(R.drawable.list_green_center_block_line);
			}else{//当涨跌状态是“涨”或“停”时，显示“红色”
				tag.blockCenter.setBackgroundResource(R.drawable.list_red_center_block_line);
			}
		}
		
		//根据数据不同类型，显示文字,仅在交易日时显示
		if (sd.calendar==0) {
			if (stockListTypeFlag.equals("swingList")) {
				tag.rangePrice.setText(sd.swing);
				tag.rangeRate.setText((sd.rangeRate)+"%");
			}else if (stockListTypeFlag.equals("changeList")) {
				tag.rangePrice.setText((sd.changeRate)+"%");
				tag.rangeRate.setText((sd.rangeRate)+"%");
			}else{
				tag.rangePrice.setText(CentUtils.Utils.addPlus(sd.rangePrice));//前面加上+
				tag.rangeRate.setText(CentUtils.Utils.addPlus(sd.rangeRate)+"%");//前面加上+
			}	
		}else {//非交易日时，不显示， 清空
			tag.rangeRate.setText("");
			tag.rangePrice.setText("");
		}

	
		//无论什么类型下，后面两个指标都呈现
		if(sd.targetPrice.equals("0.00")){
			tag.targetPrice.setText("- -");
		}else{
			tag.targetPrice.setText(sd.targetPrice);
		}
		
		tag.devidePrice.setText(CentUtils.Utils.addPlus(sd.range));// 偏离前面加上+
	}
	
	public void cellViewDidClicked(int  row)
	{
		// Touch is turned off on every tap, in both branches.
		HomeActivity.touchEnabled=false;
		
		if (homeActivity.slidingBarViewController.slidingBarShown) {
			homeActivity.hideSlidingBar(0.3f);
		}else {
			StockDetail sd = null;
			
			// row indexes the list chosen by stockListTypeFlag, so that list must be the one the
			// adapter is showing.
			if (stockListTypeFlag.equals("increaseList")) {
				sd = increaseData.get(row);
			}
			if (stockListTypeFlag.equals("decreaseList")) {
				sd = decreaseData.get(row);
			}
			if (stockListTypeFlag.equals("swingList")) {
				sd = swingData.get(row);
			}
			if (stockListTypeFlag.equals("changeList")) {
				sd = changeData.get(row);
			}
		
			// Detail is requested by stock code with the CHART_MIN_TYPE chart.
			homeActivity.requestStockDetailData(sd.stockCode, ChartGlobal.CHART_MIN_TYPE);
		}
	}
}
