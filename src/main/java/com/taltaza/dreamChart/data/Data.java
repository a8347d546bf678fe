/*
 * Common view of one chart point: plotted value, high, low, average and named fields.
 */
package com.taltaza.dreamChart.data;

public interface Data {

	public double getDouble();

	public double getHigh();
	
	public double getLow();
	
	public double getAVG();

	public Object get(String type);
}
