/*
 * Holds one data readout: a label text and its formatted value.
 */
package com.taltaza.dreamChart;

// 图表数据标签
public class ChartDataLabel {
	
	public String label;
	public String value;
	
	public ChartDataLabel (String label, String value) {
		this.label = label;
		this.value = value;
	}

}
