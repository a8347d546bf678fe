/*
 * Holds one candle parsed from strings: open, high, low, close and volume are converted on
 * construction, while avg arrives as a number. getDouble reports close, and get looks fields up by
 * exact name and boxes numeric values.
 */
package com.taltaza.dreamChart.data;

public class CandleData implements Data {

	public String timestamp;
	public double open;
	public double high;
	public double low;
	public double close;
	public double avg;
	public long volume;

	/**
	 * Parsing uses Double.valueOf and Long.valueOf, so a null or non-numeric price throws here,
	 * and so does a volume with a decimal point such as "12.0".
	 */
	public CandleData(String timestamp, String open, String high, String low, String close, double avg,String volume) {
		this.timestamp = timestamp;
		this.open = Double.valueOf(open).doubleValue();
		this.high = Double.valueOf(high).doubleValue();
		this.low = Double.valueOf(low).doubleValue();
		this.close = Double.valueOf(close).doubleValue();
		this.avg = avg;
		this.volume = Long.valueOf(volume).longValue();
	}

	@Override
	public double getDouble() {
		return this.close;
	}

	@Override
	public Object get(String name) {
		if ("timestamp".equals(name)) {
			return this.timestamp;
		}
		else if ("open".equals(name)) {
			return Double.valueOf(this.open);
		}
		else if ("high".equals(name)) {
			return Double.valueOf(this.high);
		}
		else if ("low".equals(name)) {
			return Double.valueOf(this.low);
		}
		else if ("close".equals(name)) {
			return Double.valueOf(this.close);
		}
		else if ("avg".equals(name)) {
			return Double.valueOf(this.avg);
		}
		else if ("volume".equals(name)) {
			return Long.valueOf(this.volume);
		}
		// Matching is case-sensitive, and unknown or null names fall through to null.
		return null;
	}

	@Override
	public double getHigh() {
		return this.high;
	}

	@Override
	public double getLow() {
		return this.low;
	}

	@Override
	public double getAVG() {
		return this.avg;
	}
}
