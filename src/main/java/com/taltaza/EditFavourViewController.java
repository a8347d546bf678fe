/*
 * Edits the user's favourite-stock list on a private copy: rows can be moved to the top, deleted,
 * swapped by drag, or flagged for an alert. Each reorder or delete rebuilds codeList, the
 * comma-joined stock codes in current row order. The finish button posts codeList and the loginKey
 * to /orderFavour, and finishData refreshes or reloads the main favourite list before popping. The
 * inner adapter draws rows from favourData, and DragAndDropListView reaches moveItem and
 * notifiyAdaper through the delegate set here.
 */
package com.taltaza;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltaza.dreamChart.ChartGlobal;
import com.ixrarix.peanut.CentModel;
import com.ixrarix.peanut.StockDetail;
import com.ixrarix.peanut.ViewController;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EditFavourViewController extends ViewController implements DragAndDropListView.DragAndDropListViewInterface   {
	public HomeActivity homeActivity = null;
	/**
	 * Working list of rows; every reorder or delete changes this list, and codeList must be
	 * rebuilt afterwards to match it.
	 */
	private ArrayList<StockDetail> favourData = null;
	public EditFavourAdaper editAdaper = null;
	/**
	 * Stock codes in row order joined by commas with no trailing comma, e.g. rows A, B, C give
	 * "A,B,C"; finishStockCode sends it.
	 */
	private String codeList = "";
	private DragAndDropListView listView;
	public EditFavourViewController(HomeActivity activity, int sourceID) {
		super(activity, sourceID);
		homeActivity = activity;
		
		TextView viewTitle = (TextView) mFindViewById(R.id.view_title);		
		viewTitle.setText("编辑自选股");
		
		Button backbutton = (Button) mFindViewById(R.id.back_button);
		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigationController.popViewController(null);
			}
		});
		
		
		listView = (DragAndDropListView) mFindViewById(R.id.editFavourListView);				
		// A new ArrayList copies the references, so reorders and deletes here leave the main
		// list's order alone. The StockDetail objects, including their stockAlert flag, are shared
		// with it.
		favourData = new ArrayList<StockDetail>(homeActivity.favourStockViewController.favourData);			
		
		for(int i=0; i<favourData.size(); i++)
		{
			StockDetail tmp = favourData.get(i);
			this.codeList += tmp.stockCode;
			if(favourData.size() -1 != i)
				this.codeList += ",";
		}
		
		// The adapter's constructor attaches itself to the list view, so no setAdapter call is
		// needed here.
		editAdaper = new EditFavourAdaper(homeActivity, listView);
		listView.setDelegate(this);
		
		Button addButton = (Button) mFindViewById(R.id.addButton);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This view is popped first; the search view is pushed from the Runnable passed to
				// the pop, onto whichever navigation controller the activity shows by then.
				navigationController.popViewController(new Runnable() {
					@Override
					public void run() {
						StockSearchViewController searchViewController = new StockSearchViewController(homeActivity, R.layout.stock_search_view);
						homeActivity.nowShownNavigationController.pushViewController(searchViewController);
					}
				});				
			}
		});
		
		Button finishButton = (Button) mFindViewById(R.id.finishButton);
		finishButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finishStockCode();
			}
		});
	}
	
	public class EditFavourAdaper extends BaseAdapter {
		public HomeActivity activity = null;
		private LayoutInflater inflater = null;
		private ListView listView = null;
		/**
		 * One flag per row at the time the adapter is built, all set false in the constructor;
		 * notifiyAdaper builds a new adapter, which resizes it.
		 */
		private Boolean[] isStockAlert = new Boolean[favourData.size()];
		public EditFavourAdaper(HomeActivity activity, ListView listView) {
			this.activity = activity;
			inflater = LayoutInflater.from(activity);
			this.listView = listView;
			this.listView.setAdapter(this);		
			for(int i=0; i<favourData.size(); i++){
				isStockAlert[i] = false;
			}
		}

		@Override
		public int getCount() {
			return (favourData == null) ? 0 : favourData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the row index, not the StockDetail.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {			
			try{
				ViewTag viewTag;
				// Recycled rows reuse the ViewTag stored on them, so the child views are looked up
				// only when a row is first inflated.
				if (convertView == null){
					viewTag = new ViewTag();
					convertView = inflater.inflate(R.layout.edit_favour_cell, null);
					viewTag.stockName = (TextView) convertView.findViewById(R.id.stock_name);
					viewTag.stockCode = (TextView) convertView.findViewById(R.id.stock_code);
					viewTag.toTop = (TextView) convertView.findViewById(R.id.to_top);
					viewTag.itemview = (Button) convertView.findViewById(R.id.delete);
					viewTag.alertBell = (ImageView) convertView.findViewById(R.id.alert_bell);
					convertView.setTag(viewTag);
				}else{
					viewTag = (ViewTag) convertView.getTag();
				}
				viewTag.stockName.setText(favourData.get(position).stockName);
				viewTag.stockCode.setText(favourData.get(position).stockCode);
				// The bell is bright if the stock has stockAlert == 1, which a tap in this session
				// also sets.
				if(isStockAlert[position] || favourData.get(position).stockAlert == 1){
					viewTag.alertBell.setImageResource(R.drawable.bell_small_bright);
				}else{
					viewTag.alertBell.setImageResource(R.drawable.bell_small_gray);
				}
				
				// Listeners are set again on every bind because they capture position; otherwise a
				// recycled row would act on the row it showed before.
				setListener(viewTag, position);
				
			} catch (Exception e) {
				Log.v("editFavourList view getView method exception:", "" + e);
			}
			return convertView;
		}
		
		private void setListener(ViewTag viewTag, final int position){
		
			viewTag.alertBell.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// The stock's flag is set before the request, so its bell turns bright on the
					// next redraw whatever the request returns, and stays with it when rows move.
					favourData.get(position).stockAlert = 1;
					homeActivity.requestStockDetailData(favourData.get(position).stockCode, ChartGlobal.STOCK_ALERT_TYPE);
				}				
			});
			
			viewTag.toTop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StockDetail stockdetail = favourData.get(position);
					// Moving to the top removes the item and inserts it at 0. For example, tapping
					// the third of A, B, C gives C, A, B and codeList "C,A,B".
					favourData.remove(position);
					favourData.add(0, stockdetail);
					
					codeList = "";
					for(int i=0; i<favourData.size(); i++)
					{
						StockDetail tmp = favourData.get(i);
						codeList += tmp.stockCode;
						if(favourData.size() -1 != i)
							codeList += ",";
					}
					editAdaper.notifyDataSetChanged();
				}
			});
			

			viewTag.itemview.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					
					// Deletion only changes the local list; the server sees it when finish sends
					// the shortened codeList.
					favourData.remove(position);
					codeList = "";
					for(int i=0; i<favourData.size(); i++)
					{
						StockDetail tmp = favourData.get(i);
						codeList += tmp.stockCode;
						if(favourData.size() -1 != i)
							codeList += ",";
					}
					editAdaper.notifyDataSetChanged();
				}
			});
		}
		
		public class ViewTag {
			public TextView stockName = null;
			public TextView stockCode = null;
			public TextView toTop = null;
			public Button itemview = null;
			public ImageView alertBell = null;
		}
	}
	
	public int finishStockCode() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("codeList",this.codeList);			
		UserInfo user = UserInfo.getUserInfo(homeActivity);
		String loginKey = user.getUser().get("loginKey");
		params.put("loginKey",loginKey);
		// The string names finishData as the method that gets the reply.
		CentModel.model("/orderFavour",params, homeActivity, this, "finishData", false, 3, null);
		return 0;
	}

	/**
	 * getInt throws JSONException if the reply has no state.
	 */
	public void finishData(JSONObject jsonData, HashMap<String, Object> extraData) throws JSONException {
		if(jsonData != null){
			int state = jsonData.getInt("state");
			switch(state){
			case 100:			
				// State 100 asks the main favourite list to refresh itself, then pops.
				homeActivity.favourStockViewController.autoDragToRefresh();
				navigationController.popViewController(null);	
				break;				
			case 300:				
				// State 300 reloads the favourite data, pops, and shows a toast asking to log in
				// again. State 200 and a null reply stay on this view with a failure toast, and
				// any other state does nothing.
				homeActivity.favourStockViewController.downLoadData("favour");
				navigationController.popViewController(null);
				Toast.makeText(homeActivity, "登录失败,请重新登录", Toast.LENGTH_SHORT).show();
				break;				
			case 200:
				Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
				break;				
			}			
		}else{
			Toast.makeText(homeActivity, "请求失败,请重试", Toast.LENGTH_SHORT).show();
		}		
	}
	
	@Override
	public void notifiyAdaper()
	{
		// Builds a fresh adapter over the same favourData, which also resets the alert flag array
		// to the current row count.
		editAdaper = new EditFavourAdaper(homeActivity, listView);
		listView.setDelegate(this);
	}

	@Override
	public void moveItem(int index, int toindex) {
		
		// Both indices must be in range, or get throws. The two items are swapped: for A, B, C
		// with index 0 and toindex 2, the list becomes C, B, A.
		StockDetail stockdetailA= favourData.get(index);
		StockDetail stockdetailB= favourData.get(toindex);

		
		favourData.remove(index);
		favourData.add(index, stockdetailB);
		favourData.remove(toindex);
		favourData.add(toindex, stockdetailA);

		
		// codeList is rebuilt here, but this method does not notify the adapter.
		codeList = "";
		for(int i=0; i<favourData.size(); i++)
		{
			StockDetail tmp = favourData.get(i);
			codeList += tmp.stockCode;
			if(favourData.size() -1 != i)
				codeList += ",";
		}
		
	}
}
