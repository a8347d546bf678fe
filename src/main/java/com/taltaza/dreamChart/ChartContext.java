/*
 * Converts between a panel's data space (point index, value) and pixels. setLayout derives the
 * inner drawing box from the panel bounds and ChartGlobal.chartCandleType. setDataRange and
 * setDataMinMax must also have run before the transforms, which divide by dataLength and by the
 * value span.
 */
package com.taltaza.dreamChart;

import java.util.List;

// 图表上下文
public class ChartContext {
	
	public int left, right, top, bottom;			// 图表位置
	public int drawLeft, drawRight, drawTop, drawBottom;	// 图表数据绘制位置
	public int vaxisPadding;						// Y轴垂直边距
	public int index, count;						// 图表所在分组及总数
	public int dataLength;							// 数据总数
	public int dataStartIndex, dataEndIndex;		// 数据绘制起始和结束位置
	public double dataMinValue, dataMaxValue;		// 数据最小,最大值
	public List<ChartAxis> hAxisList, vAxisList;	// Axis参数列表
	
	// 构造函数
	public ChartContext (int index, int count) {
		this.index = index;
		this.count = count;
	}
	
	// 设置位置
	public void setLayout (int left, int right, int top, int bottom, int vaxisPadding) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
		this.vaxisPadding = vaxisPadding;
		
		// Only minute charts inset the left edge by the 65 px axis width; the right edge is inset
		// for every type.
		if (ChartGlobal.chartCandleType != ChartGlobal.CHART_MIN_TYPE) { 
			this.drawLeft = left;
		} else { 
			this.drawLeft = left + ChartGlobal.LAYOUT_VAXIS_WIDTH;
		}
		
		this.drawRight = right - ChartGlobal.LAYOUT_VAXIS_WIDTH;
		this.drawTop = top + vaxisPadding;
		this.drawBottom = bottom - vaxisPadding;
		// Only the last of count stacked panels reserves 20 px at the bottom for time labels.
		if (index == count - 1)
			drawBottom -= ChartGlobal.LAYOUT_HAXIS_HEIGHT;
	}
	
	// 设置数据范围
	public void setDataRange (int dataStartIndex, int dataLength) {
		this.dataStartIndex = dataStartIndex;
		// The end index is inclusive: start 10 with length 50 gives 59.
		this.dataEndIndex = dataStartIndex+dataLength-1;
		this.dataLength = dataLength;
	}
	
	// 设置最小,最大值
	public void setDataMinMax (double dataMinValue, double dataMaxValue) {
		this.dataMinValue = dataMinValue;
		this.dataMaxValue = dataMaxValue;
	}
	
	// 设置水平坐标
	public void setHAxis (List<ChartAxis> hAxisList) {
		this.hAxisList = hAxisList;
	}
	
	// 设置垂直坐标
	public void setVAxis (List<ChartAxis> vAxisList) {
		this.vAxisList = vAxisList;
	}
	
	// 由数据序号计算图形横坐标
	public double transformIndex (double index) {
		// Each point gets an equal slot and sits at its centre. With drawLeft 0, drawRight 101 and
		// dataLength 50 the width is 2, so index start+3 maps to x 7.
		double unitWidth = (double)(this.drawRight-this.drawLeft-
				1)/this.dataLength;
		
		return this.drawLeft+(index-this.dataStartIndex)*unitWidth+unitWidth/2;
	}
	
	// 由图形横坐标计算数据序号
	public double unTransformIndex (double x) {
		double unitWidth = (double)(this.drawRight-this.drawLeft-
				1)/this.dataLength;
		
		// Inverse of transformIndex with a fractional result: x 7 in that example gives start+3.
		return (x-this.drawLeft-unitWidth/2)/unitWidth+this.dataStartIndex;
	}
	
	// 由数据值计算图形纵坐标
	public double transformValue (double value) {
		// Max maps to drawTop and min to drawBottom-1, because y grows downward; min and max must
		// differ. With top 10, bottom 111 and range 0..100, value 25 gives y 85.
		return this.drawTop+
			(double)(this.drawBottom-this.drawTop-1)*
			(this.dataMaxValue-value)/(this.dataMaxValue-this.dataMinValue);
	}
	
	// 由图形纵坐标计算数据值
	public double unTransformValue (double y) {
		// Inverse of transformValue: y 85 in that example gives 25.
		return this.dataMaxValue-
			(y-this.drawTop)*(this.dataMaxValue-this.dataMinValue)/(this.drawBottom-
				this.drawTop-1);
	}
	
	// 获取单位宽度
	public double getUnitWidth () {
		return (double)((this.drawRight-this.drawLeft)-1)/this.dataLength;
	}

}
