/*
 * Pairs a legend entry's color with its label text.
 */
package com.taltaza.dreamChart;

// 图例
public class ChartLegend {
	
	public int color;
	public String label;
	
	public ChartLegend (int color, String label) {
		this.color = color;
		this.label = label;
	}

}
