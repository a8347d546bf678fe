/*
 * Wraps one number as Data: getDouble, getHigh, getLow and getAVG all return it, and get answers
 * only "value", returning null otherwise.
 */
package com.taltaza.dreamChart.data;

public class ValueData implements Data {

	public double value;

	public ValueData(double value) {
		this.value = value;
	}

	@Override
	public double getDouble() {
		return this.value;
	}

	@Override
	public Object get(String type) {
		if ("value".equals(type)) {
			return Double.valueOf(this.value);
		}
		return null;
	}

	@Override
	public double getHigh() {
		return this.value;
	}

	@Override
	public double getLow() {
		return this.value;
	}

	@Override
	public double getAVG() { 
		return this.value;
	}
}
