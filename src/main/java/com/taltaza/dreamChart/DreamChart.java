/*
 * Shows a stock chart for one code in a custom Android View: requestData asks the server through
 * CentModel, and modelDidFinishLoad parses the reply into CandleData rows that carry a running
 * average of the closes. setData then rebuilds the technicals (grid, candles, moving averages or
 * the average line, volume) through drawBasicChart and setTechnical, sets the visible window, and
 * has updateData recompute every technical before redrawing. onDraw lays out one or two panels,
 * each with its own ChartContext, and computes axes from the technicals' value ranges. Touch input
 * sets shared state read on the next draw: a drag moves scrollPos, a pinch changes scrollPageSize,
 * and a long press shows a crosshair with a data box. Much behaviour depends on the static
 * ChartGlobal fields (candle type, screen type, layout sizes, reference price).
 */
package com.taltaza.dreamChart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import com.taltaza.HomeActivity;
import com.taltaza.dreamChart.data.CandleData;
import com.taltaza.dreamChart.technical.AVGTechnical;
import com.taltaza.dreamChart.technical.CandleTechnical;
import com.taltaza.dreamChart.technical.GridTechnical;
import com.taltaza.dreamChart.technical.MATechnical;
import com.taltaza.dreamChart.technical.Technical;
import com.taltaza.dreamChart.technical.VolumeTechnical;
import com.ixrarix.peanut.CentModel;
import com.ixrarix.peanut.CentUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view is built only from a Context and an AttributeSet, as when inflated from a layout. The
 * same object receives its own gesture and scale callbacks.
 */
@SuppressLint("ViewConstructor")
public class DreamChart extends View implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {
	/**
	 * Row count of the last parsed reply. onScale bounds the zoomed page size and scroll range
	 * with it.
	 */
	private int dataLength;
	/**
	 * Server status from the last reply. In minute mode 200 pins the price axis bottom to 0, and
	 * any other value together with stopped == 1 draws the "退市" label.
	 */
	private int state;
	/**
	 * 0 adds the average-price line and the volume bars; 1 leaves them out and, in minute mode,
	 * enables the status labels.
	 */
	private int stopped;
	/**
	 * In minute mode, 1 draws the "停牌" label, but only when stopped is not 1.
	 */
	private int calendar;
	private HomeActivity homeActivity;
	private String stockCode;
	/**
	 * Code of the request in flight, compared with stockCode when the reply arrives.
	 */
	private String requestedCode;
	private CandleTechnical candleTechnical;
	private VolumeTechnical volumeTechnical;
	private ArrayList<CandleData> candleDataList;             //存储数据
	private ArrayList<ArrayList<ChartTechnicalGroup>> technicalGroupList;     //技术指标    
	private ArrayList<ChartContext> contextList;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleGestureDetector;
	private Context context;
	/**
	 * Index of the first data slot drawn. It can be negative, and slots before index 0 are drawn
	 * empty with blank time labels.
	 */
	private int scrollPos;
	/**
	 * Bounds for scrollPos while dragging. Equal values lock scrolling.
	 */
	private int scrollPosMin, scrollPosMax;
	/**
	 * Number of data slots across the chart width. 242 is also the value setData uses in minute
	 * mode.
	 */
	private int scrollPageSize = 242;
	private boolean isContacting=false;
	/**
	 * Last non-null reply. A failed request leaves it and the drawn data unchanged.
	 */
	private JSONObject jsonData = null;
	/**
	 * Finger x and scrollPos at ACTION_DOWN, so a drag is measured from where it began rather than
	 * from the previous move event.
	 */
	private float actionScrollStartX;
	private int actionScrollStartPos;
	/**
	 * Finger span, scrollPos and page size when a pinch starts. onScale scales from these values,
	 * not from the previous step.
	 */
	private float actionScaleStartSpan;
	private int actionScaleStartPos, actionScaleStartPageSize;
	/**
	 * Crosshair point in view pixels. It is set 50 px left of and above the finger so the finger
	 * does not cover it.
	 */
	private float actionCrossX, actionCrossY;
	/**
	 * Current gesture mode. onDraw draws the crosshair only in ACTION_TYPE_CROSS, and onTouchEvent
	 * scrolls only in ACTION_TYPE_SCROLL.
	 */
	private int actionType = ACTION_TYPE_NONE;
	public final static int ACTION_TYPE_NONE = 0;
	public final static int ACTION_TYPE_SCROLL = 1;
	public final static int ACTION_TYPE_ZOOM = 2;
	public final static int ACTION_TYPE_CROSS = 3;

	public DreamChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		gestureDetector = new GestureDetector(getContext(), this);
		scaleGestureDetector = new ScaleGestureDetector(getContext(), this);
		// Long press must stay enabled, because onLongPress is the only way into crosshair mode.
		gestureDetector.setIsLongpressEnabled(true);
	}
	//网络请求
	public void requestData(HomeActivity homeActivity, String stockCode,int stopped,int calendar){
		// The arguments are stored before the in-flight check, so they also feed drawBasicChart
		// and drawView on later redraws.
		this.homeActivity = homeActivity;
		this.stockCode = stockCode;
		this.stopped = stopped;
		this.calendar = calendar;
		// Only one request can be in flight. Calls made meanwhile still update stockCode, stopped
		// and calendar but send nothing; the reply then asks for a stock changed meanwhile.
		if(!isContacting){
			isContacting = true;
			requestedCode = stockCode;
			HashMap<String, String> data = new HashMap<String, String>();
			String url=null;
			// Minute candles use a different endpoint and send the code under "code" instead of
			// "stockCode". The type is read from ChartGlobal at request time.
			if(ChartGlobal.chartCandleType != ChartGlobal.CHART_MIN_TYPE){
				url ="/getChartData";
				data.put("type", String.valueOf(ChartGlobal.chartCandleType));
				data.put("stockCode", stockCode);
			}else{
				url = "/get_min_candle";
				data.put("type", String.valueOf(ChartGlobal.chartCandleType));
				data.put("code", stockCode);
			}
			Log.v("url chart","开始请求");
			// Passes this view and the callback's name as a string, so modelDidFinishLoad is the
			// intended receiver of the reply.
			CentModel.model(url, data, context, this, "modelDidFinishLoad", true, 3, null);
		}
	}
	
	//回调数据
	public void modelDidFinishLoad(JSONObject data, HashMap<String, Object> viewInfo) throws JSONException {
		Log.v("url chart","得到数据");
		// The flag is cleared before the stale-code check so that the requestData call below can
		// actually send.
		isContacting =false;
		// A reply for a stock that another replaced meanwhile is dropped, and that one is asked for.
		if (!stockCode.equals(requestedCode)) {
			requestData(homeActivity, stockCode, stopped, calendar);
			return;
		}
		if(data != null){
			jsonData = data;
		}else{
			Toast.makeText(context, "请求失败,请重试", Toast.LENGTH_SHORT).show();
			return;
		}
		// org.json getInt and getJSONArray throw JSONException when the key is missing. The method
		// declares it, so a bad reply ends parsing here before the chart changes.
		int state = jsonData.getInt("state");
		JSONArray jsonArray = jsonData.getJSONArray("chartData");
		dataLength=jsonArray.length();
		ArrayList<CandleData> candleDataList = new ArrayList<CandleData>();
		this.state = state;
		if (jsonArray!=null &&jsonArray instanceof JSONArray) {
			double closeSum = 0.0;
			for (int i = 0; i < dataLength; i++) {
				JSONObject temp = (JSONObject) jsonArray.get(i);
				String timestamp = CentUtils.Utils.getValueForKey(temp, "timeStamp");
				String open = CentUtils.Utils.getValueForKey(temp, "open");
				String high= CentUtils.Utils.getValueForKey(temp, "high");
				String low= CentUtils.Utils.getValueForKey(temp, "low");
				String close= CentUtils.Utils.getValueForKey(temp, "close");
				String volume= CentUtils.Utils.getValueForKey(temp, "volume");
				// avg is the cumulative mean of all closes up to this row. For example, closes 10,
				// 12 and 14 give 10, 11 and 12.
				closeSum += Double.valueOf(close);
				double avg = closeSum / (i + 1);
				CandleData data1 = new CandleData(timestamp, open, high, low, close, avg, volume);
				candleDataList.add(data1);
			}
			this.setData(candleDataList);
			return;
		}
		
	}
	
	/**
	 * The crosshair is painted after the chart so it lies on top. It stays visible until the next
	 * ACTION_DOWN changes actionType.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		this.drawChart(canvas);
		if (this.actionType == ACTION_TYPE_CROSS) {
			this.drawCross(canvas);
		}
	}
	
    //画图表
	protected void drawChart(Canvas canvas) {
		// Nothing is drawn until setData has run drawBasicChart, which creates candleTechnical and
		// the panel contexts.
		if (this.candleTechnical == null) {
			return;
		}
		int width = this.getWidth();
		int height = this.getHeight();
		int dataIndex = this.scrollPos;
		int dataSize = this.scrollPageSize;
//设置横坐标
		Paint paint = new Paint(Paint.DITHER_FLAG);
		paint.setTextSize(ChartGlobal.FONTSIZE_AXIS);
		int labelWidth = (int) paint.measureText("0000/00/00 00:00") + 20;
		// Number of data slots between two time labels, so labels don't overlap, and at least 1.
		// The divisor is pixels per slot after the reserved axis width: 65, or 130 in minute mode,
		// a fraction where slots are narrower than a pixel. For example, width 1069 with 242 slots
		// gives (1069-4-130)/242 = 3.86 px, and a 150 px label gives (150+20)/3.86 = 44.
		int step = Math.max(1, (int) (ChartGlobal.chartCandleType != ChartGlobal.CHART_MIN_TYPE?(labelWidth+20) / ((width - 4 - ChartGlobal.LAYOUT_VAXIS_WIDTH) / (float) this.scrollPageSize):(labelWidth+20) / ((width - 4 - 2 * ChartGlobal.LAYOUT_VAXIS_WIDTH) / (float) this.scrollPageSize)));
		ArrayList<ChartAxis> hAxisList = new ArrayList<ChartAxis>();

		for (int i = dataIndex, l = dataIndex + dataSize; i < l; i++) {
			// Labels are placed at indices that are multiples of step, not at screen positions.
			// This keeps each label on its candle while scrolling.
			if (i % step == 0) {
				if (i >= 0 && i < this.candleDataList.size()) {
					String timestamp = this.candleDataList.get(i).timestamp;
					hAxisList.add(new ChartAxis(i, ChartUtil.formatDate(timestamp, "yyyy/MM/dd HH:mm")));
				} else {
					// Slots outside the data still get an axis entry with an empty label, so grid
					// lines keep their spacing.
					hAxisList.add(new ChartAxis(i, ""));
				}
			}
		}
//设置背景
		Paint backgroundPaint = new Paint(Paint.DITHER_FLAG);
		backgroundPaint.setStyle(Paint.Style.FILL);
		if(ChartGlobal.screenType == ChartGlobal.VERTICAL_SCREEN){
			backgroundPaint.setColor(ChartGlobal.V_COLOR_BKGND);
		}else{
			// In the horizontal screen the background is left transparent, so whatever lies behind
			// the view shows through.
			backgroundPaint.setColor(Color.TRANSPARENT);
		}
		canvas.drawRect(0, 0, width, height, backgroundPaint);

		ChartContext context;
		if (this.technicalGroupList.size() == 1) {		//单个画布
			context = this.contextList.get(0);
			context.setDataRange(dataIndex, dataSize);
			context.setHAxis(hAxisList);
			context.setLayout(2, width - 2,
					2,
					height - 2,
					ChartGlobal.LAYOUT_VAXIS_PADDINGS[0]);
			this.drawView(canvas, 0, context, this.technicalGroupList.get(0));
		} else if (this.technicalGroupList.size() == 2) {    //两个画布
			// The price panel takes 70% of the height and the volume panel sits 3 px below it. For
			// example, height 500 gives a price panel from 2 to 350 and a volume panel from 355 to
			// 498.
			int heightMain = (int) (height * 0.7);
			context = this.contextList.get(0);
			context.setDataRange(dataIndex, dataSize);
			context.setHAxis(hAxisList);
			context.setLayout(2, width - 2,
					2,
					heightMain,
					ChartGlobal.LAYOUT_VAXIS_PADDINGS[0]);
			this.drawView(canvas, 0, context, this.technicalGroupList.get(0));

			context = this.contextList.get(1);
			context.setDataRange(dataIndex, dataSize);
			context.setHAxis(hAxisList);
			context.setLayout(2, width - 2,
					heightMain + 2 + 3,
					height - 2,
					ChartGlobal.LAYOUT_VAXIS_PADDINGS[1]);
			this.drawView(canvas, 1, context, this.technicalGroupList.get(1));
		}
	}
	
//画K线图
	protected void drawView(Canvas canvas, int contextIndex, ChartContext context, ArrayList<ChartTechnicalGroup> technicalGroupList) {
		// NaN marks "no value yet", so the first technical with a range sets both bounds. Each
		// technical reports {high, low} for the slots in the context's data range, and null means
		// it has no range to add.
		double min = Double.NaN;
		double max = Double.NaN;
		double[] dataHighLow;
		for (ChartTechnicalGroup group : technicalGroupList) {
			for (Technical technical : group.technicalList) {
				dataHighLow = technical.getDataHighLow(context);
				if (dataHighLow == null) {
					continue;
				}
				if (Double.isNaN(max) || max < dataHighLow[0]) {
					max = dataHighLow[0];
				}
				if (Double.isNaN(min) || min > dataHighLow[1]) {
					min = dataHighLow[1];
				}
			}
		}
		if (Double.isNaN(min) || Double.isNaN(max)) {
			// With no technical reporting a range, the axis collapses to 0..0.
			min = 0;
			max = 0;
		}
//设置左纵坐标
		if(ChartGlobal.chartCandleType == ChartGlobal.CHART_MIN_TYPE && context.index == 0 ){
			// The minute price axis is centred on the reference price, using the larger distance
			// to min or max. For example, reference 10 with data from 9.5 to 10.8 gives a half
			// span of 0.8 and an axis from 9.2 to 10.8.
			double halfSpan = Math.max(Math.abs(min-Double.valueOf(ChartGlobal.before_end_price_with_xr)),Math.abs(max-Double.valueOf(ChartGlobal.before_end_price_with_xr)));
			if(halfSpan == 0){
				// Flat data would give a zero-height axis, so 10% of the reference is used
				// instead. For example, reference 10 gives an axis from 9 to 11.
				halfSpan = Double.valueOf(ChartGlobal.before_end_price_with_xr)/10;
			}

			if(state == 200){
				min = 0;
			}else{
				min = Double.valueOf(ChartGlobal.before_end_price_with_xr) - halfSpan;
			}
			
			max = Double.valueOf(ChartGlobal.before_end_price_with_xr) + halfSpan;
		}
		
		int maxSpan = ChartGlobal.LAYOUT_VAXIS_PARTS[context.index];
		double[] vAxisValues = new double[maxSpan];
//设置纵坐标
		if(ChartGlobal.chartCandleType == ChartGlobal.CHART_MIN_TYPE && context.index == 0 ){
			// Evenly spaced values from min to max. For example, 5 parts over 9.2..10.8 give 9.2,
			// 9.6, 10.0, 10.4 and 10.8.
			for(int i=0,m=maxSpan;i<m;i++){
				vAxisValues[i] = (max-min) * i / (maxSpan -1) + min;
			}
		}else{
			vAxisValues = ChartUtil.getAxisOptimizedPoints(min, max, maxSpan, 2, context.index);
		}
		ArrayList<ChartAxis> vAxisList = new ArrayList<ChartAxis>();
		for (double data : vAxisValues) {
			// The last panel is the volume panel, so its labels use volume formatting and every
			// other panel uses price formatting.
			if (context.index == context.count - 1) {
				vAxisList.add(new ChartAxis(data, ChartUtil.formatVolume(data)));
			} else {
				vAxisList.add(new ChartAxis(data, ChartUtil.formatPrice(data)));
			}
		}
		// The technicals are scaled to the first and last axis values, not to the raw min and max,
		// so their drawing matches the grid labels.
		context.setDataMinMax(vAxisValues[0], vAxisValues[vAxisValues.length - 1]);
		context.setVAxis(vAxisList);

		for (ChartTechnicalGroup group : technicalGroupList) {
			for (Technical technical : group.technicalList) {
				technical.draw(canvas, context);
			}
		}
//绘制图例
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(ChartGlobal.FONTSIZE_LEGEND);
		int textY = context.top + 2 + 16;
		// In minute mode the left side holds a value axis, so the legend starts after its width.
		int textX = ChartGlobal.chartCandleType != ChartGlobal.CHART_MIN_TYPE?context.left+2:context.left+2+ChartGlobal.LAYOUT_VAXIS_WIDTH;
		// The legends and status labels go on the first panel, which is passed this field's first
		// list. Any other panel only gets the "VOLUME" caption.
		if (technicalGroupList.equals(this.technicalGroupList.get(0))) {
			for (ChartTechnicalGroup group : technicalGroupList) {
				for (Technical technical : group.technicalList) {
					ChartLegend[] legends = technical.getLegends();
					if (legends == null) {
						continue;
					}
					for (ChartLegend legend : legends) {
						if (legend == null) {
							continue;
						}
						paint.setColor(legend.color);
						canvas.drawText(legend.label, textX, textY, paint);
						// Legends are drawn left to right, each advanced by its text width plus 10
						// px.
						textX += paint.measureText(legend.label) + 10;
					}
				}
			}
			Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			linePaint.setTextSize(ChartGlobal.FONTSIZE_STATE);
			if(ChartGlobal.screenType == ChartGlobal.VERTICAL_SCREEN){
				linePaint.setColor(Color.BLACK);
			}else{
				linePaint.setColor(Color.WHITE);
			}
//分时图判断是否停牌，退市
			if(ChartGlobal.chartCandleType == ChartGlobal.CHART_MIN_TYPE && stopped == 1){
				if( state != 200 ){
					String string = "退市";
					float startx = context.drawRight - context.drawLeft - linePaint.measureText(string);
					float starty = context.drawBottom - context.drawTop + linePaint.measureText("股");
					canvas.drawText(string,(int)(startx/2 + ChartGlobal.LAYOUT_VAXIS_WIDTH), (int)(starty/2), linePaint);	
				}
			}else if(ChartGlobal.chartCandleType == ChartGlobal.CHART_MIN_TYPE && calendar == 1){
				String string = "停牌";
				float startx = context.drawRight - context.drawLeft - linePaint.measureText(string);
				float starty = context.drawBottom - context.drawTop + linePaint.measureText("股");
				canvas.drawText(string,(int)(startx/2 + ChartGlobal.LAYOUT_VAXIS_WIDTH), (int)(starty/2), linePaint);
			}
		} else {
			if(ChartGlobal.screenType == ChartGlobal.VERTICAL_SCREEN){
				paint.setColor(ChartGlobal.V_COLOR_VOLUME[1]);
			}else{
				paint.setColor(ChartGlobal.H_COLOR_VOLUME[1]);
			}
			
			canvas.drawText("VOLUME", textX, textY, paint);
		}
	}
	
	//更新数据
	protected void updateData() {
		// Does nothing until both the data and the technicals exist. Every technical is recomputed
		// over the whole list, not only over the visible page.
		if (this.candleDataList == null || this.technicalGroupList == null) {
			return;
		}

		for (ArrayList<ChartTechnicalGroup> grouplistlist : this.technicalGroupList) {
			for (ChartTechnicalGroup group : grouplistlist) {
				for (Technical technical : group.technicalList) {
					technical.calcData(this.candleDataList, false);
				}
			}
		}
		this.invalidate();
	}
	
//设置指标
	public void setTechnical(ArrayList<ArrayList<ChartTechnicalGroup>> technicalGroupList) {
		this.technicalGroupList = technicalGroupList;
		// Contexts are rebuilt only when the panel count changes, otherwise the existing ones are
		// reused. Each context receives its index and the total count, which drawView uses to tell
		// the first panel from the volume panel.
		if (this.contextList == null || this.contextList.size() != this.technicalGroupList.size()) {
			this.contextList = new ArrayList<ChartContext>();
			for (int i = 0; i < this.technicalGroupList.size(); i++) {
				ChartContext context = new ChartContext(i, this.technicalGroupList.size());
				this.contextList.add(context);
			}
		}
		this.updateData();
	}
	
	//设置K线，交易量技术指标
	public void setData(ArrayList<CandleData> candleDataList) {
		// Technicals are rebuilt first so they follow the current screen type, candle type and
		// stopped flag. The updateData call at the end then computes them over the new list.
		this.drawBasicChart();
		this.candleDataList = candleDataList;
		int dataLength = this.candleDataList.size();
		// Minute mode always shows a fixed 242-slot day starting at index 0, with scrolling
		// locked.
		if(ChartGlobal.chartCandleType == ChartGlobal.CHART_MIN_TYPE){
			this.scrollPos = 0;
			this.scrollPageSize = 242;
			this.scrollPosMin = 0;
			this.scrollPosMax = 0;
		}else if (dataLength <= ChartGlobal.LAYOUT_PAGE_SIZE) {
			// With fewer rows than a page, scrollPos goes to zero or below, so the data sits at
			// the right edge and scrolling is locked. For example, 60 rows with a page of 100 show
			// slots -40 to 59.
			this.scrollPos = dataLength - ChartGlobal.LAYOUT_PAGE_SIZE;
			this.scrollPageSize = ChartGlobal.LAYOUT_PAGE_SIZE;
			this.scrollPosMin = this.scrollPos;
			this.scrollPosMax = this.scrollPos;
		} else {
			// Long data opens on its last page and can scroll back to index 0.
			this.scrollPos = dataLength - ChartGlobal.LAYOUT_PAGE_SIZE;
			this.scrollPageSize = ChartGlobal.LAYOUT_PAGE_SIZE;
			this.scrollPosMin = 0;
			this.scrollPosMax = this.scrollPos;
		}
		this.updateData();
	}
	
	//画K线，交易量
	public void drawBasicChart(){
		int[] brushColors;
		if(ChartGlobal.screenType == ChartGlobal.VERTICAL_SCREEN) {
			 brushColors = new int[]{
					ChartGlobal.V_COLOR_CANDLE[0],
					ChartGlobal.V_COLOR_CANDLE[1],
					ChartGlobal.V_COLOR_CANDLE[2],
					ChartGlobal.V_COLOR_CANDLE[3]
			};
			this.candleTechnical = new CandleTechnical(new ChartBrush[]{
					new ChartBrush(brushColors[0], 1),
					new ChartBrush(brushColors[1], 1),
					new ChartBrush(brushColors[2], 1),
					new ChartBrush(brushColors[3], 1)
			});
			
			this.volumeTechnical = new VolumeTechnical(new ChartBrush[]{
					new ChartBrush(ChartGlobal.V_COLOR_VOLUME[0], 1),
					new ChartBrush(ChartGlobal.V_COLOR_VOLUME[1], 1)
			});
		}else{
			brushColors = new int[]{
					ChartGlobal.H_COLOR_CANDLE[0],
					ChartGlobal.H_COLOR_CANDLE[1],
					ChartGlobal.H_COLOR_CANDLE[2],
					ChartGlobal.H_COLOR_CANDLE[3]
			};
			this.candleTechnical = new CandleTechnical(new ChartBrush[]{
					new ChartBrush(brushColors[0], 1),
					new ChartBrush(brushColors[1], 1),
					new ChartBrush(brushColors[2], 1),
					new ChartBrush(brushColors[3], 1)
			});
			
			this.volumeTechnical = new VolumeTechnical(new ChartBrush[]{
					new ChartBrush(ChartGlobal.H_COLOR_VOLUME[0], 1),
					new ChartBrush(ChartGlobal.H_COLOR_VOLUME[1], 1)
			});
		}
		ArrayList<ArrayList<ChartTechnicalGroup>> technicalGroupList = new ArrayList<ArrayList<ChartTechnicalGroup>>();
		ArrayList<ChartTechnicalGroup> groupList = new ArrayList<ChartTechnicalGroup>();
		// The group name "BASIC" makes drawCross skip this group's data labels, since its open,
		// high, low, close and MA lines are written there directly.
		ChartTechnicalGroup group = new ChartTechnicalGroup("BASIC");
		GridTechnical grid;
		if(ChartGlobal.screenType == ChartGlobal.VERTICAL_SCREEN) {
			grid = new GridTechnical(new ChartBrush[]{
					new ChartBrush(ChartGlobal.COLOR_FRAME, 1),
					new ChartBrush(ChartGlobal.V_COLOR_GRID, 1),
					new ChartBrush(ChartGlobal.V_COLOR_AXIS_LABEL, 1),
			});
		}else{
			
			grid = new GridTechnical(new ChartBrush[]{
					new ChartBrush(ChartGlobal.COLOR_FRAME, 1),
					new ChartBrush(ChartGlobal.H_COLOR_GRID, 1),
					new ChartBrush(ChartGlobal.H_COLOR_AXIS_LABEL, 1),
			});
		}
		if(ChartGlobal.chartCandleType != ChartGlobal.CHART_MIN_TYPE){
			group.addTechnical(grid);
			group.addTechnical(this.candleTechnical);
			group.addTechnical(new MATechnical(5, new ChartBrush(0xFF00FF00, 1.5f)));
			group.addTechnical(new MATechnical(10, new ChartBrush(0xFFFF0000, 1.5f)));
			group.addTechnical(new MATechnical(20, new ChartBrush(0xFF0000FF, 1.5f)));
		}else{
			group.addTechnical(grid);
			// A stopped stock gets no average-price line in minute mode.
			if (this.stopped == 0) {
				group.addTechnical(new AVGTechnical(new ChartBrush(ChartGlobal.COLOR_AVG, 1.5f)));
			}
		}
		groupList.add(group);
		technicalGroupList.add(groupList);

		groupList = new ArrayList<ChartTechnicalGroup>();
		group = new ChartTechnicalGroup("volume");

		// Both panels add the same grid instance. Each draw call passes it that panel's context.
		group.addTechnical(grid);
		if (this.stopped == 0) {
			group.addTechnical(this.volumeTechnical);
		}
		groupList.add(group);
		technicalGroupList.add(groupList);
		this.setTechnical(technicalGroupList);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	//触屏事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are ignored until setTechnical has created contexts, because scrolling needs the
		// first context's unit width.
		if (this.contextList == null || this.contextList.size() == 0) {
			return false;
		}
		// The scale detector sees every event, while the gesture detector is skipped during a
		// pinch so a long press cannot start in the middle of it.
		scaleGestureDetector.onTouchEvent(event);
		if (!scaleGestureDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE: {
				if (this.actionType == ACTION_TYPE_SCROLL) {
					ChartContext context = this.contextList.get(0);
					// A drag right gives a positive d and moves to earlier data. For example, with
					// 4 px slots a 41 px drag gives d = 10, moving scrollPos from 500 to 490,
					// clamped to scrollPosMin..scrollPosMax.
					int d = (int) ((event.getX() - this.actionScrollStartX) / context.getUnitWidth());//每移动一个单位距离改变1
					this.scrollPos = Math.max(this.scrollPosMin,
							Math.min(this.scrollPosMax, this.actionScrollStartPos - d));
					this.invalidate();
				}else if (this.actionType == ACTION_TYPE_CROSS) {
					int width = this.getWidth();
					int height = this.getHeight();
					// The plot bounds match those in drawCross. In minute mode the left value axis
					// is excluded.
					int axisMinX =ChartGlobal.chartCandleType != ChartGlobal.CHART_MIN_TYPE? 2:ChartGlobal.LAYOUT_VAXIS_WIDTH+2;
					int axisMaxX = width - 2-ChartGlobal.LAYOUT_VAXIS_WIDTH;
					int axisMinY = 2;
					int axisMaxY = height - 2-ChartGlobal.LAYOUT_HAXIS_HEIGHT;
					// The crosshair follows the finger with the 50 px offset. Outside the plot it
					// is held just inside the nearest edge.
					if (event.getX()-50 > axisMinX && event.getX()-50 < axisMaxX) {
						this.actionCrossX = event.getX()-50;
					} else if(event.getX() <= axisMinX){
						this.actionCrossX = axisMinX + 1;
					} else if(event.getX() >= axisMaxX){
						this.actionCrossX = axisMaxX-2;
					}
					if (event.getY()-50 > axisMinY && event.getY()-50 < axisMaxY) {
						this.actionCrossY = event.getY()-50;
					} else if(event.getY()-100 <= axisMinY){
						this.actionCrossY = axisMinY + 2;
					}else if(event.getY()-100 >= axisMaxY){
						this.actionCrossY = axisMaxY-2;
					}
					this.invalidate();
				}
				break;
			}
			case MotionEvent.ACTION_DOWN: {
				// Every new touch starts in scroll mode, which also ends a crosshair from an
				// earlier long press.
				this.actionType = ACTION_TYPE_SCROLL;
				this.actionScrollStartX = event.getX();
				this.actionScrollStartPos = this.scrollPos;
				break;
			}
			case MotionEvent.ACTION_UP:{
				// The flag cleared by onLongPress is set again when the gesture ends, whether the
				// finger lifts or the gesture is cancelled.
				ChartGlobal.chartTouchEnable = true;
				break;
			}
			case MotionEvent.ACTION_CANCEL:{
				ChartGlobal.chartTouchEnable = true;
				break;
			}
		}
		return true;
	}
	
	//绘制坐标轴选择值
	protected void drawCross(Canvas canvas) {
		int width = this.getWidth();
		int height = this.getHeight();
		ChartContext context = this.contextList.get(0);
		// The x position snaps to the nearest data slot: the pixel is turned into a fractional
		// index, rounded, and turned back into that slot's centre.
		int listIndex = (int) Math.round(context.unTransformIndex(this.actionCrossX));
		int x = (int) Math.round(context.transformIndex(listIndex));
		int y = (int) Math.round(this.actionCrossY);
		int axisMinX =ChartGlobal.chartCandleType != ChartGlobal.CHART_MIN_TYPE? 2:ChartGlobal.LAYOUT_VAXIS_WIDTH+2;
		int axisMaxX = width - 2-ChartGlobal.LAYOUT_VAXIS_WIDTH;
		int axisMinY = 2;
		int axisMaxY = height - 2-ChartGlobal.LAYOUT_HAXIS_HEIGHT;
		// A crosshair outside the plot is not drawn at all.
		if (x < axisMinX || x > axisMaxX || y < axisMinY || y > axisMaxY) {
			return;
		}
		int labelHColor;
		int labelTxtColor;
		int labelVColor;
		int labelFrameColor;
		if(ChartGlobal.screenType==ChartGlobal.VERTICAL_SCREEN) {
			labelHColor = ChartGlobal.V_COLOR_CROSS;
			labelTxtColor = ChartGlobal.V_COLOR_LABEL;
			labelVColor = ChartGlobal.V_COLOR_LABEL_BKGND;
			labelFrameColor = ChartGlobal.V_COLOR_LABEL_FRAME;
		}else{
			labelHColor = ChartGlobal.H_COLOR_CROSS;
			labelTxtColor = ChartGlobal.H_COLOR_LABEL;
			labelVColor = ChartGlobal.H_COLOR_LABEL_BKGND;
			labelFrameColor = ChartGlobal.H_COLOR_LABEL_FRAME;
		}
		Paint paint = new Paint(Paint.DITHER_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(labelHColor);
		paint.setStrokeWidth(1);
		paint.setAlpha(150);
		canvas.drawLine(axisMinX, y, axisMaxX, y, paint);
		canvas.drawLine(x, axisMinY, x, axisMaxY, paint);

		int PADDING = 3;
		int ARROW_SIZE = 15;

		ArrayList<String> dataStrings = new ArrayList<String>();
		if (listIndex >= 0 && listIndex < this.candleDataList.size()) {
			CandleData data = this.candleDataList.get(listIndex);

			dataStrings.add(ChartUtil.formatDate(data.timestamp, "yyyy/MM/dd HH:mm:ss"));
			dataStrings.add("开盘: " + ChartUtil.formatPrice(data.open));
			dataStrings.add("最高: " + ChartUtil.formatPrice(data.high));
			dataStrings.add("最低: " + ChartUtil.formatPrice(data.low));
			dataStrings.add("收盘: " + ChartUtil.formatPrice(data.close));
			dataStrings.add("成交量: " + ChartUtil.formatVolume(data.volume) + "手");
			if(ChartGlobal.chartCandleType != ChartGlobal.CHART_MIN_TYPE){
				// An MA row appears only when listIndex exceeds its period, so calcMATechnicalData
				// reads only indices of 0 or more.
				if (listIndex > 5) {
					dataStrings.add(calcMATechnicalData(5, listIndex));
				}
				if (listIndex > 10) {
					dataStrings.add(calcMATechnicalData(10, listIndex));
				}
				if (listIndex > 20) {
					dataStrings.add(calcMATechnicalData(20, listIndex));
				}
			}else{
				dataStrings.add("均价: " + ChartUtil.formatPrice(data.avg));
			}

			for (ArrayList<ChartTechnicalGroup> grouplistlist : this.technicalGroupList) {
				for (ChartTechnicalGroup group : grouplistlist) {
					// Only technicals outside the BASIC group add their own labels, such as the
					// volume panel's.
					if ("BASIC".equals(group.name)) {
						continue;
					}
					for (Technical technical : group.technicalList) {
						ChartDataLabel[] labels = technical.getDataLabels(listIndex);
						if (labels == null) {
							continue;
						}
						for (ChartDataLabel label : labels) {
							if (label == null) {
								continue;
							}
							dataStrings.add(label.label + ": " + label.value);
						}
					}
				}
			}

			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setColor(labelTxtColor);
			textPaint.setTextSize(ChartGlobal.FONTSIZE_DATA_LABEL);
			int boxWidth = 0;
			// Each text row is 17 px high. The text baseline below sits 14 px into the row, after
			// the padding.
			int boxHeight = (17) * dataStrings.size();
			for (String txt : dataStrings) {
				int w = (int) textPaint.measureText(txt);
				if (boxWidth < w) {
					boxWidth = w;
				}
			}
			// The box opens to the upper right of the crosshair and switches to its left once the
			// crosshair passes the middle of the view.
			int boxX = x + ARROW_SIZE;
			int boxY = y - ARROW_SIZE - boxHeight-PADDING*2;
			if (x > width / 2) {
				boxX = x - ARROW_SIZE - boxWidth-PADDING*2;
			}
			// Near the top edge the box is pinned PADDING pixels from the top instead of going off
			// screen.
			if (boxY - ARROW_SIZE - boxHeight-PADDING*2 < PADDING) {
				boxY = PADDING;
			}

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(labelVColor);
			paint.setAlpha(150);
			canvas.drawRect(boxX , boxY, boxX + boxWidth+PADDING*2 , boxY + boxHeight+PADDING*2 , paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(labelFrameColor);
			canvas.drawRect(boxX , boxY, boxX + boxWidth+PADDING*2 , boxY + boxHeight+PADDING*2 , paint);

			for (String txt : dataStrings) {
				canvas.drawText(txt, boxX + PADDING, boxY + PADDING + 17 - 3, textPaint);
				boxY += (17);
			}
		}
	}

	/**
	 * Averages the closes of the len rows ending at listIndex, inclusive. For example, closes 10,
	 * 11, 12, 13 and 14 at indices 3 to 7 give MA(5) = 12 at index 7.
	 */
	private String calcMATechnicalData(int len, int listIndex) {
		double d = 0;
		for (int i = 0; i < len; i++) {
			CandleData tempData = this.candleDataList.get(listIndex - i);
			d += tempData.close;
		}
		return "MA("+len+"):" + ChartUtil.formatPrice(d / len);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
		// Enters crosshair mode with the same 50 px offset that onTouchEvent keeps while the
		// finger moves. chartTouchEnable stays false until the finger lifts.
		ChartGlobal.chartTouchEnable = false;
		this.actionCrossX = arg0.getX()-50;
		this.actionCrossY = arg0.getY()-50;
		this.actionType = ACTION_TYPE_CROSS;
		this.invalidate();
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent arg0) {}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	/**
	 * Zoom applies only outside minute mode, whose fixed 242-slot page never changes.
	 */
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		if(ChartGlobal.chartCandleType != ChartGlobal.CHART_MIN_TYPE){
			// The ratio is start span over current span, so spreading the fingers shrinks the
			// page, which zooms in. For example, 200→400 px halves a 100-slot page to 50. pos then
			// moves by 25 to keep the centre, within the data, whose whole width scrolling then
			// reaches. Sizes below 10 or above dataLength are ignored while the gesture continues.
			float span = this.actionScaleStartSpan / detector.getCurrentSpan();
			int size = (int) (this.actionScaleStartPageSize * span);
			int pos = this.actionScaleStartPos + (this.actionScaleStartPageSize - size) / 2;
			if (size < 10 || size > this.dataLength) {
				return true;
			}
			this.scrollPageSize = size;
			this.scrollPosMin = 0;
			// Zooming opens scrolling over the whole data, even where setData had locked it for
			// short lists.
			this.scrollPosMax = this.dataLength - size;
			this.scrollPos = Math.max(this.scrollPosMin, Math.min(this.scrollPosMax, pos));
			this.invalidate();
		}
		return true;
	}

	/**
	 * The start values are captured once per pinch, so onScale's ratio is always relative to the
	 * start of the gesture.
	 */
	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		this.actionType = DreamChart.ACTION_TYPE_ZOOM;
		this.actionScaleStartSpan = detector.getCurrentSpan();
		this.actionScaleStartPos = this.scrollPos;
		this.actionScaleStartPageSize = this.scrollPageSize;
		this.invalidate();
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		// NONE stops the remaining move events of the pinch from scrolling until the next
		// ACTION_DOWN.
		this.actionType = DreamChart.ACTION_TYPE_NONE;
		this.invalidate();
	}

	public HomeActivity getHomeActivity() {
		return this.homeActivity;
	}

	public void setHomeActivity(HomeActivity homeActivity) {
		this.homeActivity = homeActivity;
	}

	public String getStockCode() {
		return stockCode;
	}

	/**
	 * Changes the code without sending a request. A reply still in flight for the old code is then
	 * dropped, and modelDidFinishLoad asks for this one instead.
	 */
	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	

}
