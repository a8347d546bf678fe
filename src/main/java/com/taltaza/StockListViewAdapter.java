/*
 * Binds a list of StockDetail rows to a ListView and can add one trailing footer cell that shows
 * either a loading spinner or a "show more" label. The constructor attaches the adapter to the
 * list and sends item clicks, touches and idle scrolls to the CentUtils.AdapterDataMapper. The
 * same mapper fills each stock cell's texts through mapping and reports the loading state the
 * footer shows. getCount stores the cell total in listViewCellsCount, and getItemViewType,
 * mappingLoadView and the click listener read that field to find the footer, so they rely on the
 * latest getCount. Each cell keeps a ViewTag or LoadViewTag so its child views are looked up only
 * once.
 */
package com.taltaza;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrarix.peanut.CentUtils;
import com.ixrarix.peanut.StockDetail;

import java.util.ArrayList;

public class StockListViewAdapter extends BaseAdapter {
	
	public ListView listView = null;
	/**
	 * Cell total from the latest getCount, footer included; when showLoadMoreCell is true the
	 * footer is the cell at listViewCellsCount-1.
	 */
	public int listViewCellsCount = 0;
	/**
	 * StockPoolViewController compares this with its current list flag to decide whether its
	 * loading state applies.
	 */
	public String nowShownDataType = null;
	public int firstNormalCellViewPosition = 0;
	/**
	 * When true, a non-empty list gets one extra footer cell after its data rows and two view
	 * types.
	 */
	public boolean showLoadMoreCell = true;
	/**
	 * A red-point tap sets this just before it performs the row's item click, and that click
	 * clears it, so the item-click listener can tell the tap was not a plain row tap.
	 */
	private boolean isClick = false;
	
	/**
	 * The footer cell uses loadViewType and every stock row uses normalType.
	 */
	private final static int loadViewType = 0;
	private final static int normalType = 1;	
	
	public Activity activity = null;
	public CentUtils.AdapterDataMapper dataMapper = null;
	private LayoutInflater inflater = null;
	public ArrayList<StockDetail> data = new ArrayList<StockDetail>();
	
	/**
	 * Child views of one stock cell, found once at inflation and stored as the cell's tag for
	 * reuse.
	 */
	public class ViewTag{
		public ImageView changeStateImageView = null;
		public ImageView redPoint = null;
		public TextView changeStateTextView = null;
		public ImageView blockCenter = null;
		public ImageView blockRight = null;
		public TextView  staticDividPrice= null;
		public TextView stockName = null;
		public TextView stockCode = null;
		public TextView recentPrice = null;
		public TextView rangeRate = null;
		public TextView rangePrice = null;
		public TextView targetPrice = null;
		public TextView devidePrice = null;
	}
	
	/**
	 * Child views of the footer cell, stored as its tag.
	 */
	public class LoadViewTag{
		public TextView downloadingInfoText = null;
		public ProgressBar progressBar = null;
	}
	
	/**
	 * Copies the given rows into the list already held here instead of keeping the caller's list,
	 * so later changes to the caller's list do not reach the adapter.
	 */
	public void setData(ArrayList<StockDetail> data){
		if (this.data != null) {
			this.data.clear();
			this.data.addAll(data);
		}
	}
	
	/**
	 * Registers this adapter on the list at once, so the list may ask for counts and views from
	 * here on.
	 */
	public StockListViewAdapter(CentUtils.AdapterDataMapper dataMapper, Activity activity, ListView listView){
		this.dataMapper = dataMapper;
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.listView = listView;
		this.listView.setAdapter(this);
		
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View cellView, int row, long identifier) {
				// A tap on the footer asks for the next page instead of opening a row: with 20
				// rows and the footer shown, that is row 20.
				if (showLoadMoreCell == true && row == listViewCellsCount-1) {
					dataMapper.notifyViewControllerLoadMoreData();
				}else {
					if (!isClick) {
						//点击首页六等分flag
						StockDetailViewController.buttonBarClickedFlag = StockDetailViewController.PRICE_BUTTON_FLAG;
					}					
					// Cleared before dispatch so the next plain row tap sets the price flag again.
					isClick = false;
					dataMapper.cellViewDidClicked(row);
				}				
			}
		});
		
		this.listView.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dataMapper.listViewTouched(event);
				// Returning false leaves the event unconsumed, so the list still scrolls and fires
				// item clicks.
				return false;
			}
		}); 
		
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// When scrolling stops with the final cell in view, the next page is
					// requested; with the footer shown that cell is the footer, so no tap is
					// needed.
					if (view.getLastVisiblePosition() == (view.getCount()-1)) {
						dataMapper.notifyViewControllerLoadMoreData();
					}
					break;

				default:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				
			}
		});
	}
	
	public void mappingLoadView(LoadViewTag loadViewTag, int row){
		// Only the footer cell is updated; any other row passed in is left as it is.
		if (row == listViewCellsCount-1)
		{
			// The spinner shows only while a load-more request is running; a refresh load, or no
			// load at all, shows the "show more" label.
			if (dataMapper.viewControllerIsLoadingData() && dataMapper.viewControllerIsLoadingMore())
				footerViewSetLoading(loadViewTag);
			else {
				footerViewSetLoadFinished(loadViewTag);
			}
		}
	}
	
	/**
	 * Sets colours, icons and visibility from the row's state, then calls dataMapper.mapping last,
	 * so any text the mapper writes wins over what this method wrote.
	 */
	public void mappingNormalView(ViewTag viewTag, int row){		
		StockDetail stockDetail = data.get(row);		
		// A priceChangeState of 0 gives the green block and the decrease icon; any other value
		// gives red and the increase icon.
		if (stockDetail.priceChangeState == 0) {
			viewTag.blockCenter.setBackgroundResource(R.drawable.list_green_center_block);
			viewTag.changeStateImageView.setBackgroundResource(R.drawable.decrease_change_state);			
		}else {
			viewTag.blockCenter.setBackgroundResource(R.drawable.list_red_center_block);
			viewTag.changeStateImageView.setBackgroundResource(R.drawable.increase_change_state);			
		}
		//calendar为0时显示涨跌图标，否则显示文字
		if (stockDetail.calendar == 0) {
			viewTag.changeStateImageView.setVisibility(View.VISIBLE);
			viewTag.changeStateTextView.setVisibility(View.GONE);
		}
		else { 
			viewTag.changeStateImageView.setVisibility(View.GONE);
			viewTag.changeStateTextView.setVisibility(View.VISIBLE);
		}
		if (stockDetail.new_announcement != 0) {
			viewTag.redPoint.setVisibility(View.VISIBLE);
		}else {
			viewTag.redPoint.setVisibility(View.GONE);
		}
		// These blanks come before dataMapper.mapping, which may fill the two fields again.
		if (stockDetail.hideRangePriceLable ==1) {
			viewTag.rangePrice.setText("");
			viewTag.rangeRate.setText("");
		}
		
		//range以"-"开头时右侧背景和差价显示为绿色，否则为红色
		if (stockDetail.range.charAt(0) == '-') {
			viewTag.blockRight.setBackgroundResource(R.drawable.list_green_right_block);
			viewTag.devidePrice.setTextColor(CentUtils.Utils.getColor(R.color.green, activity));
		}
		else {
			viewTag.blockRight.setBackgroundResource(R.drawable.list_red_right_block);
			viewTag.devidePrice.setTextColor(CentUtils.Utils.getColor(R.color.red, activity));
		}	
		// Reached only when range is non-empty: an empty range throws at charAt(0), getView logs
		// the exception, and the cell keeps whatever this method had not yet set.
		this.dataMapper.mapping(viewTag, row);
	}
	
	/**
	 * Footer in its loading state: spinner on and a "loading..." label.
	 */
	public void footerViewSetLoading(LoadViewTag loadViewTag){ 
		loadViewTag.progressBar.setVisibility(View.VISIBLE);
		loadViewTag.downloadingInfoText.setText("正在加载...");
         
	}
	
	/**
	 * Footer at rest: spinner removed and a "show more" label.
	 */
	public void footerViewSetLoadFinished(LoadViewTag loadViewTag){
		loadViewTag.progressBar.setVisibility(View.GONE);
		loadViewTag.downloadingInfoText.setText("显示更多   ");
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if (this.data != null && this.data.size() != 0) {
			count = this.data.size();
			if (this.showLoadMoreCell) {
				count = count + 1;
			}
		}else {
			count = 0;
		}
		listViewCellsCount = count;
		return count;
	}
	
	@Override
	public int getViewTypeCount() {
		// Footer and stock layouts get separate recycling only when the footer exists.
		return this.showLoadMoreCell ? 2 : 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The footer is the last cell as counted by the latest getCount.
		return (this.showLoadMoreCell && position == listViewCellsCount-1) ? loadViewType : normalType;
	}
	
	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int row, View cellView, ViewGroup parentView) {
		int type = getItemViewType(row);
		ViewTag viewTag = null;
		LoadViewTag loadViewTag = null;
		
		
		if (cellView == null) {
			switch (type) {
			case loadViewType:
				try {
					loadViewTag = new LoadViewTag();
					cellView = this.inflater.inflate(R.layout.list_view_load_cell, null);
					loadViewTag.downloadingInfoText = (TextView)cellView.findViewById(R.id.downloadingInfoText);
					loadViewTag.progressBar = (ProgressBar)cellView.findViewById(R.id.progressBar);
					cellView.setTag(loadViewTag);
				} catch (Exception exception) {
					Log.v("list.list view getView method exception:", String.valueOf(exception));
					return cellView;
				}
				break;

			case normalType:
				try {
					viewTag = new ViewTag();
					cellView = this.inflater.inflate(R.layout.list_view_cell, null);
					viewTag.stockName = (TextView)cellView.findViewById(R.id.stock_name);
					viewTag.stockCode = (TextView)cellView.findViewById(R.id.stock_code);
					viewTag.recentPrice = (TextView)cellView.findViewById(R.id.recent_price);
					viewTag.rangeRate = (TextView)cellView.findViewById(R.id.range_rate);
					viewTag.rangePrice = (TextView)cellView.findViewById(R.id.range_price);
					viewTag.targetPrice = (TextView)cellView.findViewById(R.id.target_price);
					viewTag.devidePrice = (TextView)cellView.findViewById(R.id.devidePrice);
					viewTag.staticDividPrice = (TextView)cellView.findViewById(R.id.staticDividPrice);
					viewTag.blockCenter = (ImageView)cellView.findViewById(R.id.imageViewBlockCenter);
					viewTag.blockRight = (ImageView)cellView.findViewById(R.id.imageViewBlockRight);
					viewTag.changeStateImageView = (ImageView)cellView.findViewById(R.id.imageViewChangeState);
					viewTag.changeStateTextView = (TextView)cellView.findViewById(R.id.textViewChangeState);
					viewTag.redPoint = (ImageView)cellView.findViewById(R.id.redPoint);
					// Sets flag 5 and marks the click, then clicks the row, so its item click does
					// not set flag 6.
					viewTag.redPoint.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//点击首页六等分flag
							StockDetailViewController.buttonBarClickedFlag = StockDetailViewController.NEWS_BUTTON_FLAG;
							isClick = true;
							listView.performItemClick(v, listView.getPositionForView(v), 0);
						}
					});
					cellView.setTag(viewTag);
				} catch (Exception exception) {
					Log.v("list.list view getView method exception:", String.valueOf(exception));
					return cellView;
				}
				break;

			default:
				break;
			}
		}else {		
			switch (type) {
			case loadViewType:
				try {
					// The list recycles a view of the same type, so this cast matches the tag
					// stored at inflation.
					loadViewTag = (LoadViewTag)cellView.getTag();
				} catch (Exception exception) {
					Log.v("list.list view getView method exception:", String.valueOf(exception));
					return cellView;
				}			
				break;

			case normalType:
				try {
					viewTag = (ViewTag)cellView.getTag();
				} catch (Exception exception) {
					Log.v("list.list view getView method exception:", String.valueOf(exception));
					return cellView;
				}
				break;

			default:
				break;
			}	
		}
		
		switch (type) {
		case loadViewType:
			try {
				mappingLoadView(loadViewTag, row); 
			} catch (Exception exception) {
				Log.v("list.list view getView method exception:", String.valueOf(exception));
			}
			break;

		case normalType:
			try {
				mappingNormalView(viewTag, row);
			} catch (Exception exception) {
				Log.v("list.list view getView method exception:", String.valueOf(exception));
			}
			break;

		default:
			break;
		}
		return cellView;
	}
}
