package com.taltaza.dreamChart;

/**
 * All state is static, so only one chart configuration exists per process at a time.
 */
public class ChartGlobal {
	
	// 全局变量
	public static int screenType = ChartGlobal.VERTICAL_SCREEN;	// 当前屏幕类型,0:竖屏,1:横屏
	/**
	 * ChartContext.setLayout reads this for the left margin, so it must be set before layout.
	 */
	public static int chartCandleType = ChartGlobal.CHART_MIN_TYPE; // 股票图形类型
	public static String before_end_price_with_xr = "0.00"; //除权除息前收盘价（用于分时图参考）
	public static String stockName = null; // 股票名称
	public static String stockCode = null; // 股票代码
	public static int stopped = 0; // 是否停牌
	public static int calendar = 0; // 日历
	public static String recentPrice = null; // 最新价
	/**
	 * DreamChartActivity parses this with Float.valueOf, so it must hold numeric text and not
	 * null.
	 */
	public static String rangeRate = null; // 涨跌幅度
	public static boolean chartTouchEnable = true;
	
	// Types of chart
	public static final int CHART_MIN_TYPE = 2; // 分时图
	public static final int CHART_DAY_TYPE = 10; // 日线图
	public static final int CHART_WEEK_TYPE = 11; // 周线图
	public static final int CHART_MONTH_TYPE = 12; // 月线图
	public static final int STOCK_ALERT_TYPE = 7; //分时预警
	
	// Screen types
	public static final int HORIZONTAL_SCREEN = 1; // 横屏
	public static final int VERTICAL_SCREEN = 0; // 竖屏
	
    // Layout constants
	public static final int LAYOUT_PAGE_SIZE = 50; // 页面大小
    public static final int LAYOUT_VAXIS_WIDTH = 65;		// 垂直坐标宽度
    public static final int LAYOUT_HAXIS_HEIGHT = 20;		// 水平坐标高度
    public static final int LAYOUT_VIEW_PADDING = 3;		// 视图边距
    public static final int LAYOUT_FRAME_PADDING = 2;		// 边框边距
    public static final int []LAYOUT_VAXIS_PADDINGS = 
    {5, 4};		// 垂直坐标上下边距
    public static final int []LAYOUT_VAXIS_PARTS = 
    {5, 3};	// 垂直坐标等分数
    
    // Font constants
    public static final int FONTSIZE_TITLE = 16;		// 图表标题字体大小
    public static final int FONTSIZE_AXIS = 16;		// 坐标标签字体大小
    public static final int FONTSIZE_LEGEND = 16;		// 图例字体大小
    public static final int FONTSIZE_DATA_LABEL = 15;	// 数据标签字体大小
    public static final int FONTSIZE_STATE = 50;		// 股票状态字体大小
    
    // Brush constants
    public static final float BRUSH_WIDTH = 1.5f;		// 画笔宽度
    
    // Horizontal Color constants
    public static final int H_COLOR_BKGND = 0x00000000;	// 背景颜色
    public static final int H_COLOR_TITLE = 0xff000000;	// 标题颜色
    public static final int H_COLOR_AXIS_LABEL = 0xffffffff;	// 坐标标签颜色
    /**
     * Four entries in the order named. DreamChartActivity takes index 3 for a falling price.
     */
    public static final int H_COLOR_CANDLE[] =	// K线颜色,红阳,红阴,绿阳,绿阴
    {0xffff4433, 0xffff4433, 0xff32a632, 0xff32a632};
    public static final int H_COLOR_CROSS =	0xffffffff;		// 十字光标颜色
    public static final int H_COLOR_GRID = 0xff333333;	// 网格颜色
    public static final int H_COLOR_LABEL_FRAME = 0xff4d4d4d;	// 标签边框颜色
    public static final int H_COLOR_LABEL = 0xffffffff;	// 标签字体颜色
    public static final int H_COLOR_LABEL_BKGND = 0xff000000;	// 标签背景颜色
    public static final int H_COLOR_VOLUME[] =	// 成交量颜色,红,绿
    {0xffff4433, 0xff32a632};
    
    // Vertical color constants
    public static final int V_COLOR_BKGND = 0xffffffff;	// 背景颜色
    public static final int V_COLOR_TITLE = 0xffffffff;	// 标题颜色
    public static final int V_COLOR_AXIS_LABEL = 0xff000000;	// 坐标标签颜色
    public static final int V_COLOR_CANDLE[] =	// K线颜色,红阳,红阴,绿阳,绿阴
    {0xffb84a53, 0xfff03231, 0xff7272ba, 0xff4178f6};
    public static final int V_COLOR_CROSS =	0xff000000;		// 十字光标颜色
    public static final int V_COLOR_GRID = 0xffe6e6e6;	// 网格颜色
    public static final int V_COLOR_LABEL_FRAME = 0xffb4b4b4;	// 标签边框颜色
    public static final int V_COLOR_LABEL = 0xff000000;	// 标签字体颜色
    public static final int V_COLOR_LABEL_BKGND = 0xffffffff;	// 标签背景颜色
    public static final int V_COLOR_VOLUME[] =	// 成交量颜色,红,绿
    {0xfff03231, 0xff4178f6};
    
    // Chart color constants(common)
    public static final int COLOR_FRAME = 0xff666666;	// 边框颜色
    public static final int COLOR_AVG = 0xffffbc25;		// 均线颜色
    public static final int COLOR_PRICE = 0xff779dcb;	// 价格曲线颜色
    
	// Panel colors
	public static final int COLOR_PANEL[] = 
	{0xffff99cc, 0xff66cc66, 0xff0099cc, 0xff99cc33, 0xffff9933,
		0xffcccc00, 0xff009966, 0xffcc3399, 0xff0033cc, 0xffffcc00,
		0xff9999cc, 0xffcc0000, 0xff669900, 0xff996666, 0xffcc9900,
		0xff66ccff, 0xffcc9999, 0xff00cc99, 0xff9966cc, 0xffff33cc};

}
