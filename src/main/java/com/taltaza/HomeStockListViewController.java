/*
 * Shows a tabbed, drag-to-refresh stock list inside a navigation stack and loads its rows from the
 * /stockList endpoint. The constructor wires the header buttons, places a
 * DragRefreshableListViewController under the tab bar and builds a StockListViewAdapter over that
 * controller's list view. A pull or a load-more from the list widget calls back into downLoadData,
 * which is guarded by the networking flag and sends the request. The result arrives in
 * stockDetailModelDidFinishLoad, which clears the flag, hands the rows to receiveStockDetailData
 * and tells the list widget that loading is done. A non-null userId switches the header to a back
 * button, adds userId to each request and turns off the sidebar swipes.
 */
package com.taltaza;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrarix.peanut.CentStockDetailModel;
import com.ixrarix.peanut.CentUtils;
import com.ixrarix.peanut.DragRefreshableListViewController;
import com.ixrarix.peanut.DragRefreshableListWidget;
import com.ixrarix.peanut.StockDetail;
import com.ixrarix.peanut.ViewController;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeStockListViewController extends ViewController implements DragRefreshableListWidget.DataSourceDelegate, CentStockDetailModel.StockDetailModelCallBack, CentUtils.AdapterDataMapper{
	
	protected StockListViewAdapter adapter = null;
	public LinearLayout tabBarLayout = null;
	public RelativeLayout contentLayout = null;
	public DragRefreshableListViewController dragRefreshableListViewController = null;
	/**
	 * Current list type, set by setButtonLogic and reused by drag refresh and load-more;
	 * notifyViewControllerLoadMoreData calls equals on it, so it has to be set before the list
	 * widget asks for more rows.
	 */
	public String stockListTypeFlag = null;
	public Button tabBarButton1 = null;
	public Button tabBarButton2 = null;
	public Button tabBarButton3=null;
	public Button tabBarButton4=null;
	public TextView tabBarStaticText2=null;
	public TextView tabBarStaticText3=null;
	protected int countPerLoad = 15;
	public TextView viewTitle = null;
	public TextView viewCode = null;
	/**
	 * True from the start of downLoadData until stockDetailModelDidFinishLoad; while it is true,
	 * further downLoadData calls are dropped.
	 */
	public boolean networking;
	/**
	 * Set only by notifyViewControllerLoadMoreData and cleared when any load finishes; the list
	 * widget reads it through viewControllerIsLoadingMore.
	 */
	public boolean isLoadMore;
	/**
	 * Touch-down position that listViewTouched uses to measure how far a swipe has moved.
	 */
	private float startPointX=0,startPointY=0;
	
	public String userId =null;  									//传递过来的UerId；
	
	protected HomeActivity homeActivity = null;

	public HomeStockListViewController(final HomeActivity activity, int sourceID, String userId) {
		super(activity, sourceID);
		homeActivity = activity;
		this.userId = userId;
		final Button homeButton = (Button) mFindViewById(R.id.home_button);
		final Button backButton = (Button) mFindViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigationController.popViewController(null);
			}
		});
		homeButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception from the sidebar animation is printed and swallowed, so a failed
				// animation does not break the click.
				try {
					activity.slidingBarAnimation(0.0f);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		rootLayoutOfView = (RelativeLayout) mFindViewById(R.id.home_stock_list_view_main_layout);
		contentLayout = (RelativeLayout) mFindViewById(R.id.content_relative_layout);
		tabBarLayout = (LinearLayout) mFindViewById(R.id.home_list_view_tab_bar_linear_layout);
		dragRefreshableListViewController = new DragRefreshableListViewController(homeActivity,R.layout.drag_refreshable_list_widget,this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Anchors the list below the tab_bottom_relative_layout view so that it fills the content
		// area under the tabs instead of covering them.
		params.addRule(RelativeLayout.BELOW ,R.id.tab_bottom_relative_layout);
		contentLayout.addView(dragRefreshableListViewController.view, params);

		viewTitle = (TextView)mFindViewById(R.id.view_title);
		viewCode = (TextView)mFindViewById(R.id.view_code);
		tabBarButton1 = (Button) mFindViewById(R.id.tab_bar_button1);
		tabBarButton2 = (Button) mFindViewById(R.id.tab_bar_button2);
		tabBarButton3 = (Button) mFindViewById(R.id.tab_bar_button3);
		tabBarButton4 = (Button) mFindViewById(R.id.tab_bar_button4);
        tabBarStaticText2=(TextView) mFindViewById(R.id.tab_bar_static_text2);
        tabBarStaticText3=(TextView) mFindViewById(R.id.tab_bar_static_text3);
        Button searchButton = (Button) mFindViewById(R.id.search_button);
        // With a userId the search and home buttons are hidden and only the back button is shown,
        // so this screen can only be left by popping it.
        if(this.userId != null){
        	searchButton.setVisibility(View.GONE);
        	homeButton.setVisibility(View.INVISIBLE);
        	backButton.setVisibility(View.VISIBLE);
        }
        searchButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigationController.pushViewController(homeActivity.searchViewController);
			}
		});
		networking = false;
		isLoadMore = false;
		// Created last because it needs the list view of the drag-refresh controller built above.
		adapter = new StockListViewAdapter(this, homeActivity, dragRefreshableListViewController.listView);
	}
	
	/**
	 * Resets all four tabs to the plain drawable with white text, then highlights the tab equal to
	 * button. The header label is reset to its default text and only the third and fourth tabs
	 * replace it; a button that is none of the four leaves every tab unselected.
	 */
	public void tabBarUILogic(final Button button){    //tabBar集合   设置;
		tabBarButton1.setBackgroundResource(R.drawable.tab);
		tabBarButton2.setBackgroundResource(R.drawable.tab);
		tabBarButton3.setBackgroundResource(R.drawable.tab);
		tabBarButton4.setBackgroundResource(R.drawable.tab);
        tabBarButton1.setTextColor(CentUtils.Utils.getColor(R.color.white, homeActivity));	//调用getColor的工具类方法;
	    tabBarButton2.setTextColor(CentUtils.Utils.getColor(R.color.white, homeActivity));
	    tabBarButton3.setTextColor(CentUtils.Utils.getColor(R.color.white, homeActivity));
	    tabBarButton4.setTextColor(CentUtils.Utils.getColor(R.color.white, homeActivity));
	    TextView staticText = (TextView) mFindViewById(R.id.tab_bar_static_text1);
	    staticText.setText("最新价");

		if(button.equals(tabBarButton1)){
	    	tabBarButton1.setBackgroundResource(R.drawable.tab_selected);
	    	tabBarButton1.setTextColor(CentUtils.Utils.getColor(R.color.midnightblue,homeActivity));
	    }
	    if(button.equals(tabBarButton2)){
	    	tabBarButton2.setBackgroundResource(R.drawable.tab_selected);
	    	tabBarButton2.setTextColor(CentUtils.Utils.getColor(R.color.midnightblue,homeActivity));
	    }
	    if(button.equals(tabBarButton3)){
	    	tabBarButton3.setBackgroundResource(R.drawable.tab_selected);
	    	tabBarButton3.setTextColor(CentUtils.Utils.getColor(R.color.midnightblue,homeActivity));
	    	staticText.setText("最新价/振幅");
	    }
	    if(button.equals(tabBarButton4)){
	    	tabBarButton4.setBackgroundResource(R.drawable.tab_selected);
	    	tabBarButton4.setTextColor(CentUtils.Utils.getColor(R.color.midnightblue,homeActivity));
	    	staticText.setText("最新价/换手率");
	    }
	    
	}
	
	public void autoDragToRefresh(){
		dragRefreshableListViewController.autoDragToRefresh();
	}

	public void initDownload(){
		dragRefreshableListViewController.autoDragToRefresh();
	}
	

	/**
	 * Always false; only the load-more state is tracked, in isLoadMore.
	 */
	@Override
	public boolean viewControllerIsLoadingData() {
		return false;
	}

	@Override
	public boolean viewControllerIsLoadingMore() {
		return isLoadMore;
	}
	
	@Override
	public void notifyViewControllerLoadMoreData() {
		// The "favour" list type is never paged; for every other type isLoadMore is set before the
		// request so the widget sees a load in progress.
		if(!stockListTypeFlag.equals("favour")){
			isLoadMore = true;
			downLoadData(stockListTypeFlag);
		}
	}

	@Override
	public void moveBoxShow() {
	}
	
	@Override
	public void moveBoxHide() {
	}

	/**
	 * A drag refresh reloads the current list type and leaves isLoadMore false.
	 */
	@Override
	public void updateDataCauseByDragging() {
		downLoadData(stockListTypeFlag);
	} 
	
	
	/**
	 * Returns null in this class; downLoadData sends whatever map this returns as the request
	 * parameters and adds userId to it when one is set.
	 */
	public HashMap<String, String> makeURLParams(String stockListType){
		return null;
	}
	
	/**
	 * Returns at once while a request is outstanding. Otherwise it marks the bottom bar as
	 * updating, then switches the adapter to the requested type and redraws before sending, so the
	 * list shows that type while the result is pending. With a userId the request carries userId
	 * and has any loginKey entry removed.
	 */
	public void downLoadData(String stockListType) {
		if (!networking) {
			networking = true;
			this.homeActivity.bottomBarViewHideController.setTimeUpdating();
			adapter.nowShownDataType = stockListType;
			adapter.notifyDataSetChanged();
			HashMap<String, String> params = this.makeURLParams(stockListType);
			if(this.userId != null){
				params.put("userId",this.userId);
				params.remove("loginKey");
			}
			CentStockDetailModel.stockDetailModel("/stockList", params, homeActivity, this, false);
			
		}
	
	}
	
	//对于data的存取具体方法由子类来实现;
	public void receiveStockDetailData(ArrayList<StockDetail> datas,String callBackType){
		
	}
	
	/**
	 * The cleanup after the switch (isLoadMore reset, list widget told loading finished, adapter
	 * redraw) runs for every state, so a failed or unknown result still ends the refresh
	 * animation.
	 */
	@Override
	public void stockDetailModelDidFinishLoad(ArrayList<StockDetail> datas,
			String callBackType,int state) {
		networking = false;
		this.homeActivity.bottomBarViewHideController.setTime();
		// The bottom bar is reset only when no userId is set and a HomeStockListViewController is
		// on top of the shown navigation stack.
		if(this.userId == null){
			if(this.homeActivity.nowShownNavigationController.getTopViewController() instanceof HomeStockListViewController){
				this.homeActivity.bottomBarUILogic(true,this.homeActivity.nowShownNavigationController);
			}
		}
		switch (state) {
		case  100:
			// Rows are passed on only for state 100 with a non-null list; the search screen's
			// adapter is also redrawn when that screen is on top.
			if (datas != null && datas instanceof ArrayList<?>) {
				receiveStockDetailData(datas,callBackType);
				if(this.homeActivity.nowShownNavigationController.getTopViewController() instanceof StockSearchViewController){
					this.homeActivity.searchViewController.adapter.notifyDataSetChanged();
				}
				
			}
			break;
		case  200:
			Toast.makeText(homeActivity, "请求失败(200)", Toast.LENGTH_SHORT).show();
			break;
		case  300:
			// State 300 overwrites the stored user with empty strings and redraws the settings
			// list if that controller has been created.
			UserInfo.getUserInfo(homeActivity).putUser("", "", "");
			if(this.homeActivity.settingViewController != null){
				this.homeActivity.settingViewController.adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		

		 isLoadMore = false;
		 this.dragRefreshableListViewController.delegateDidFinishLoad();
		 this.homeActivity.bottomBarViewHideController.setTime();
		 adapter.notifyDataSetChanged();
	}
	
	//切换为该viewcontroller时的操作,传入tabbar名以及数据data;
	public void setButtonLogic(String listType,ArrayList<StockDetail> data,final Button sender){
		this.tabBarUILogic(sender);
		this.stockListTypeFlag = listType;
		if(data.size() == 0){
			this.dragRefreshableListViewController.autoDragToRefresh();
		}
		adapter.setData(data);
		adapter.notifyDataSetChanged();		
	}
	
	public void setDataToPreparRefresh(ArrayList<StockDetail> data,String listTypeClicked,String dataType){
		// Replaces the adapter data only when the clicked type matches dataType, e.g. "favour"
		// data arriving while "favour" is selected; it does not redraw, which is left to the next
		// notifyDataSetChanged.
		if(listTypeClicked.equals(dataType)){
			adapter.setData(data);
		}
	}
	
	//横向滑动时显示或隐藏侧边栏;
	@Override
	public void listViewTouched(MotionEvent event) {
		// A move counts only while vertical drift stays under 20 px and no userId is set. Moving
		// more than 10 px right of the touch-down point shows the sidebar, more than 10 px left
		// hides it; e.g. down at (100,50) and moved to (115,60) gives moveX 15 and moveY 10, so
		// the sidebar is shown. This fires on every move event past the threshold, not once per
		// gesture.
		int act = event.getAction();
		switch (act) {
		case MotionEvent.ACTION_DOWN:	
			startPointX = event.getX();
			startPointY = event.getY();
		
			break;
		case MotionEvent.ACTION_MOVE:
			float moveX = event.getX()-startPointX;
			float moveY = event.getY()-startPointY;
			if(Math.abs(moveY) <20 && this.userId == null){
				if(moveX > 10){
					homeActivity.showSlidingBar(0.0f);
					
				}else if(moveX <-10){
					homeActivity.hideSlidingBar(0.0f);
					
				}
			}		
			break;
		}
	}
	
	@Override
	public void mapping(StockListViewAdapter.ViewTag tag, int position) {

	}

	
	/**
	 * Row clicks do nothing in this class.
	 */
	@Override
	public void cellViewDidClicked(int position) {		
	}

}
