/*
 * Pairs a drawing color with a line width for chart strokes.
 */
package com.taltaza.dreamChart;

// 画笔
public class ChartBrush {
	
	public int color;	// 颜色
	public float width;	// 宽度
	
	public ChartBrush (int color, float width) {
		this.color = color;
		this.width = width;
	}

}
