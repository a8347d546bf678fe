/*
 * Hosts the horizontal stock chart screen. It shows name, price and change taken from ChartGlobal,
 * and four buttons switch between minute, day, week and month charts. It closes itself when the
 * device turns upright. Each button handler rewrites ChartGlobal.chartCandleType before asking the
 * DreamChart view for data, so the chosen type is shared with ChartContext layout. Orientation
 * sensing starts late and is stopped both when turning upright and on destroy.
 */
package com.taltaza.dreamChart;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taltaza.R;
import com.ixrarix.peanut.CentUtils;
import com.ixrarix.peanut.SensorManagerHelper;
import com.umeng.analytics.MobclickAgent;

public class DreamChartActivity extends Activity {
	
	private DreamChart dreamChart;
	private TextView name;
	private TextView price;
	private TextView rangeRate;
	private Button button1min;
	private Button button1day;
	private Button button1week;
	private Button button1month;
	private SensorManagerHelper sensorHelper;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.dream_chart_activity);
        dreamChart = (DreamChart)findViewById(R.id.dreamChart);
        name = (TextView) findViewById(R.id.name);
        price = (TextView) findViewById(R.id.price);
        rangeRate = (TextView) findViewById(R.id.range_rate);
        button1min = (Button) findViewById(R.id.button1min);
        button1day = (Button) findViewById(R.id.button1day);
        button1week = (Button) findViewById(R.id.button1week);
        button1month = (Button) findViewById(R.id.button1month);
        
        // Replaces the resource configuration with defaults (font scale 1 among them) before any
        // text is drawn; onResume repeats this each time the screen comes back.
        Resources res=getResources();
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics());

        // Each handler highlights its own button, stores the matching chart type in ChartGlobal
        // and then requests data.
        button1min.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			button1minOnClick();
    		}
    	});
        
        button1day.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			button1dayOnClick();
    		}
    	});
        
        button1week.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			button1weekOnClick();
    		}
    	});
        
        button1month.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			button1monthOnClick();
    		}
    	});
        
        sensorHelper = new SensorManagerHelper(this);
        sensorHelper.setOnOrientationListener(new SensorManagerHelper.OnOrientationListener() {
			
			@Override
			public void onOrientationV() {
				sensorHelper.stop();
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						ChartGlobal.screenType = ChartGlobal.VERTICAL_SCREEN;
					}
				}, 300);
				finish();
			}
			
			@Override
			public void onOrientationH() {}
		});
        
        name.setText(ChartGlobal.stockName);
        price.setText(ChartGlobal.recentPrice);
        rangeRate.setText(CentUtils.Utils.addPlus(ChartGlobal.rangeRate)+"%");
        // ChartGlobal.rangeRate must be a numeric string, since null or other text throws here. A
        // negative change uses the green candle color; zero or positive uses the red resource.
        if (Float.valueOf(ChartGlobal.rangeRate) < 0 ){
        	price.setTextColor(ChartGlobal.H_COLOR_CANDLE[3]);
        	rangeRate.setTextColor(ChartGlobal.H_COLOR_CANDLE[3]);
        }else{
        	price.setTextColor(CentUtils.Utils.getColor(R.color.red, this));
        	rangeRate.setTextColor(CentUtils.Utils.getColor(R.color.red, this));
        }
        // Opens whichever chart ChartGlobal.chartCandleType already holds, which also issues the
        // first data request.
        showCurrentChart();
        // Orientation sensing starts only after 1 s, so rotation right after opening is ignored, and
        // not at all once the screen is closing; onDestroy stops it.
        new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (!isFinishing()) {
					sensorHelper.startOrientation();
				}
			}
		}, 1000);
    }
	
	// 请求数据
	private void requestData () {
		// Reads the stock code, suspension flag and calendar from ChartGlobal at call time, so
		// they must be set before this screen starts.
		dreamChart.requestData(null,
		        ChartGlobal.stockCode, 
		        ChartGlobal.stopped, 
		        ChartGlobal.calendar);
	}
	
	// 切换图表
	private void showCurrentChart () {
		// 显示当前图表
		switch (ChartGlobal.chartCandleType) {
		// A type outside these four, such as STOCK_ALERT_TYPE 7, matches nothing: no button is
		// highlighted and no data is requested.
		case ChartGlobal.CHART_MIN_TYPE:
			button1minOnClick();
			break;
		case ChartGlobal.CHART_DAY_TYPE:
			button1dayOnClick();
			break;
		case ChartGlobal.CHART_WEEK_TYPE:
			button1weekOnClick();
			break;
		case ChartGlobal.CHART_MONTH_TYPE:
			button1monthOnClick();
			break;
		default:;
		}
	}
	
	
	private void button1minOnClick () {
		// All four backgrounds are reset so exactly one shows its on state; the left, middle and
		// right drawables follow each button's position.
		this.button1min.setBackgroundResource(R.drawable.hchart_button_left_on);
		this.button1day.setBackgroundResource(R.drawable.hchart_button_middle);
		this.button1week.setBackgroundResource(R.drawable.hchart_button_middle);
		this.button1month.setBackgroundResource(R.drawable.hchart_button_right);
		
		// Set before requestData so that anything reading the global type during the request,
		// including ChartContext.setLayout, sees minute mode.
		ChartGlobal.chartCandleType = ChartGlobal.CHART_MIN_TYPE;
		
		this.requestData();
	}
		
		
	private void button1dayOnClick () {
		this.button1min.setBackgroundResource(R.drawable.hchart_button_left);
		this.button1day.setBackgroundResource(R.drawable.hchart_button_middle_on);
		this.button1week.setBackgroundResource(R.drawable.hchart_button_middle);
		this.button1month.setBackgroundResource(R.drawable.hchart_button_right);
		
		ChartGlobal.chartCandleType = ChartGlobal.CHART_DAY_TYPE;
		
		this.requestData();
	}
		
		
	private void button1weekOnClick () {
		this.button1min.setBackgroundResource(R.drawable.hchart_button_left);
		this.button1day.setBackgroundResource(R.drawable.hchart_button_middle);
		this.button1week.setBackgroundResource(R.drawable.hchart_button_middle_on);
		this.button1month.setBackgroundResource(R.drawable.hchart_button_right);
		
		ChartGlobal.chartCandleType = ChartGlobal.CHART_WEEK_TYPE;
		
		this.requestData();
	}
		
		
	private void button1monthOnClick () {
		this.button1min.setBackgroundResource(R.drawable.hchart_button_left);
		this.button1day.setBackgroundResource(R.drawable.hchart_button_middle);
		this.button1week.setBackgroundResource(R.drawable.hchart_button_middle);
		this.button1month.setBackgroundResource(R.drawable.hchart_button_right_on);
		
		ChartGlobal.chartCandleType = ChartGlobal.CHART_MONTH_TYPE;
		
		this.requestData();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    Resources res=getResources();
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics());
	    // Analytics session tracking is paired: onResume here and onPause below.
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Stops sensing on every destroy; the upright-orientation path has already stopped it, so
	    // this covers closing by any other route.
	    sensorHelper.stop();
	}
}
