/*
 * Draws candlesticks for the context's visible index range. Each CandleData's open, high, low and
 * close are passed through context.transformValue, and its index through transformIndex. A wick
 * runs from high to low, then a body between open and close is filled and outlined. Rising candles
 * use brushes 0 (wick and outline) and 1 (fill); all others use 2 and 3, so brushes needs at least
 * four entries.
 */
package com.taltaza.dreamChart.projector;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.taltaza.dreamChart.ChartBrush;
import com.taltaza.dreamChart.ChartContext;
import com.taltaza.dreamChart.data.CandleData;
import com.taltaza.dreamChart.data.Data;

import java.util.ArrayList;

public class CandleProjector implements Projector {

	@Override
	public void project(Canvas canvas, ChartContext context,
			ArrayList<Data> dataList, ChartBrush[] brushes) {
			projectCandle(canvas, context, dataList, brushes);
	}

	public void projectCandle(Canvas canvas, ChartContext context,
			ArrayList<Data> dataList, ChartBrush[] brushes) {
		int i = Math.max(0, context.dataStartIndex);
		// The range is clamped to the list, so an empty list gives end -1 and nothing is drawn.
		int end = Math.min(dataList.size() - 1, context.dataEndIndex);
		// This is the half body width: a unit width of 10 gives floor(5 - 1) = 4, so the body
		// spans x - 4 to x + 4.
		int candleWidth = (int)Math.floor(context.getUnitWidth() / 2.0 - 1.0);
		int x, o, h, l, c;
		CandleData data;
		Paint paint = new Paint(Paint.DEV_KERN_TEXT_FLAG);
			for (; i <= end; i++) {
				// Every element in range must be a CandleData, or the cast throws
				// ClassCastException.
				data = (CandleData)dataList.get(i);
				x = (int)Math.round(context.transformIndex(i));
				o = (int)Math.round(context.transformValue(data.open));
				h = (int)Math.round(context.transformValue(data.high));
				l = (int)Math.round(context.transformValue(data.low));
				c = (int)Math.round(context.transformValue(data.close));
				// Only a strictly higher close counts as rising, so equal open and close take the
				// other branch.
				if (data.close > data.open) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(brushes[0].color);
					paint.setStrokeWidth(brushes[0].width);
					canvas.drawLine(x, h, x, l, paint);
					// The body is filled first and then stroked, so the outline stays visible over
					// the fill.
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(brushes[1].color);
					canvas.drawRect(x - candleWidth, c, x + candleWidth, o, paint);
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(brushes[0].color);
					paint.setStrokeWidth(brushes[0].width);
					canvas.drawRect(x - candleWidth, c, x + candleWidth, o, paint);
				} 
				else {
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(brushes[2].color);
					paint.setStrokeWidth(brushes[2].width);
					canvas.drawLine(x, h, x, l, paint);
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(brushes[3].color);
					canvas.drawRect(x - candleWidth, o, x + candleWidth, c, paint);
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(brushes[2].color);
					paint.setStrokeWidth(brushes[2].width);
					canvas.drawRect(x - candleWidth, o, x + candleWidth, c, paint);
				}
			}
	}

}
