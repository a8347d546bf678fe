/*
 * Holds one axis tick: its numeric value and the label shown for it.
 */
package com.taltaza.dreamChart;

// 坐标
public class ChartAxis {
	
	public double value;
	public String label;
	
	public ChartAxis (double value, String label) {
		this.value = value;
		this.label = label;
	}

}
