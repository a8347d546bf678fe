/*
 * Shows a stock pool in two tabs, rising and falling picks, on top of HomeStockListViewController,
 * with a separate row list and page offset for each tab. Tab buttons pass a tab's type name and
 * row list to setButtonLogic. makeURLParams builds the request parameters for a tab, and
 * receiveStockDetailData stores the reply in that tab's list before handing it on through
 * setDataToPreparRefresh. The adapter calls back into mapping to fill cell texts and into
 * cellViewDidClicked when a row is tapped.
 */
package com.taltaza;

import android.util.Log;
import android.view.View;

import com.taltaza.dreamChart.ChartGlobal;
import com.ixrarix.peanut.CentUtils;
import com.ixrarix.peanut.StockDetail;

import java.util.ArrayList;
import java.util.HashMap;

public class StockPoolViewController extends HomeStockListViewController {

	/**
	 * Rows loaded so far for each tab: a refresh replaces them and a load-more appends.
	 */
	private ArrayList<StockDetail> upData = new ArrayList<StockDetail>();
	private ArrayList<StockDetail> downData = new ArrayList<StockDetail>();
	/**
	 * Start index of the last page received for each tab; makeURLParams asks from one page past
	 * it.
	 */
	private int upDataStartIndex = 0;
	private int downDataStartIndex = 0;

	@Override
	public void initDownload() {
		//===初始化下载==
		Log.v("++++>", "subclass initdownload");
		// The parent's first download runs only while the rising list is still empty.
		if (this.upData.size() == 0) {
			super.initDownload();
		}
	}

	/**
	 * Starts on the rising tab and hides the third and fourth tab buttons, leaving two tabs.
	 */
	public StockPoolViewController(HomeActivity activity, int hiddenViewID) {
		super(activity, hiddenViewID, null);
		// ==tabBarButtons==
		tabBarButton1.setText("看涨股票");
		tabBarButton2.setText("看跌股票");
		tabBarButton3.setVisibility(View.GONE);
		tabBarButton4.setVisibility(View.GONE);
		// ===viewTitle ===========
		viewTitle.setText("股票池");
		// ===静态label===
		tabBarStaticText2.setText("财库目标价");
		stockListTypeFlag = "stockPoolUp";
		// ===Listen clicked==
		tabBarButton1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 setButtonLogic("stockPoolUp", upData, tabBarButton1);
			}
		});
		tabBarButton2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setButtonLogic("stockPoolDown", downData, tabBarButton2);
			}
		});
	}

	@Override
	public HashMap<String, String> makeURLParams(String stockType) {
		int count = 0;
		int startIndex = 0;
		// A load-more asks from one page past the tab's offset, which moves there once the page
		// has come. With countPerLoad 20, the offsets go 20, then 40. A refresh starts at 0 and
		// asks for at least as many rows as are already shown: with 45 loaded, count is 45.
		if (isLoadMore) {
			Log.v("--->", "is loading more!!");
			count = countPerLoad;
			if (stockType.equals("stockPoolUp")) {
				startIndex = upDataStartIndex + count;
			}
			if (stockType.equals("stockPoolDown")) {
				startIndex = downDataStartIndex + count;
			}
		}else {
			Log.v("--->", "is not loading more!!");
			startIndex = 0;
			if (stockType.equals("stockPoolUp")) {
				count = Math.max(countPerLoad, upData.size());
			}
			if (stockType.equals("stockPoolDown")) {
				count = Math.max(countPerLoad, downData.size());
			}
		}
		// A type matching neither tab still yields all three keys: count 0 on a refresh, or
		// countPerLoad from index 0 on a load-more.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("count", String.valueOf(count)); 
		map.put("type", stockType);
		map.put("startIndex", String.valueOf(startIndex));
		return map;
	}

	@Override
	public void receiveStockDetailData(ArrayList<StockDetail> data,
			String callBackType) {
		if (callBackType.equals("stockPoolUp")) {
			if (!isLoadMore) {
				this.upData.clear();
			} else {
				upDataStartIndex += countPerLoad;
			}
			this.upData.addAll(data);
			setDataToPreparRefresh(upData, stockListTypeFlag, callBackType);
		}
		if (callBackType.equals("stockPoolDown")) {
			if (!isLoadMore) {
				this.downData.clear();
			} else {
				downDataStartIndex += countPerLoad;
			}
			this.downData.addAll(data);
			setDataToPreparRefresh(downData, stockListTypeFlag, callBackType);
		}

	}
	
	@Override
	public boolean viewControllerIsLoadingData() {
		// Reports loading only while the adapter shows the current tab's type, so the spinner on
		// this list's footer ignores requests made for another list.
		return this.networking && this.adapter.nowShownDataType.equals(stockListTypeFlag);
	}

	@Override
	public void mapping(StockListViewAdapter.ViewTag viewTag, int arrayIndex) {
		StockDetail stockDetail = adapter.data.get(arrayIndex);

		viewTag.stockName.setText(stockDetail.stockName);
		viewTag.stockCode.setText(stockDetail.stockCode);
		viewTag.recentPrice.setText(stockDetail.recentPrice);
		if (stockDetail.calendar == 0) {
			viewTag.rangePrice.setText(CentUtils.Utils.addPlus(stockDetail.rangePrice));
			viewTag.rangeRate.setText(CentUtils.Utils.addPlus(stockDetail.rangeRate) + "%");			
		}else {
			viewTag.rangeRate.setText("");
			viewTag.rangePrice.setText("");
		}
		if (stockDetail.targetPrice.equals("0.00")) {
			viewTag.targetPrice.setText("- -");			
		}else {
			viewTag.targetPrice.setText(stockDetail.targetPrice);
		}
		viewTag.devidePrice.setText(CentUtils.Utils.addPlus(stockDetail.range));
	}
	
	@Override
	public void cellViewDidClicked(int row) {
		HomeActivity.touchEnabled = false;
		if (homeActivity.slidingBarViewController.slidingBarShown) {
			homeActivity.hideSlidingBar(0.3f);
		}else {
			StockDetail stockDetail = null;
			if (this.stockListTypeFlag.equals("stockPoolUp")) {
				stockDetail = upData.get(row);
			}
			if (this.stockListTypeFlag.equals("stockPoolDown")) {
				stockDetail = downData.get(row);
			}
			homeActivity.requestStockDetailData(stockDetail.stockCode, ChartGlobal.CHART_MIN_TYPE);
		}
		
	}

}
