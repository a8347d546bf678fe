/*
 * Draws two polylines over the visible data range. The first uses getAVG values in brushes[0]'s
 * colour. The second uses getDouble values in ChartGlobal.COLOR_PRICE at the same width, so the
 * price line is painted over the average. Each pass joins point i-1 to point i and skips any
 * segment with a NaN end.
 */
package com.taltaza.dreamChart.projector;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.taltaza.dreamChart.ChartBrush;
import com.taltaza.dreamChart.ChartContext;
import com.taltaza.dreamChart.ChartGlobal;
import com.taltaza.dreamChart.data.Data;

import java.util.ArrayList;

public class AVGProjector implements Projector {

	@Override
	public void project(Canvas canvas, ChartContext context, ArrayList<Data> dataList, ChartBrush[] brushes) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int lastX, lastY;
		int x, y;
		 
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(brushes[0].color);
		paint.setStrokeWidth(brushes[0].width);
		// Starting one past the clamped start makes i-1 the first visible point. Because end is
		// clamped to the last list index, an empty or one-element list draws nothing.
		int i = Math.max(0, context.dataStartIndex) + 1;
		int end = Math.min(dataList.size() -1, context.dataEndIndex);
		for (; i <= end ; i++) {
			double avg1 = dataList.get(i - 1).getAVG();
			double avg2 = dataList.get(i).getAVG();
			if (!Double.isNaN(avg1) && !Double.isNaN(avg2)) {
				lastX = (int)Math.round(context.transformIndex(i - 1));
				lastY = (int)Math.round(context.transformValue(avg1));
				x = (int)Math.round(context.transformIndex(i));
				y = (int)Math.round(context.transformValue(avg2));
				canvas.drawLine(lastX, lastY, x, y, paint);
			}
		}
		 
		// The same Paint is reused, and only its colour changes between the two passes.
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(ChartGlobal.COLOR_PRICE);
		paint.setStrokeWidth(brushes[0].width);
		for (int j = Math.max(0, context.dataStartIndex) + 1; j <= end ; j++) {
			double price1 = dataList.get(j - 1).getDouble();
			double price2 = dataList.get(j).getDouble();
			if (!Double.isNaN(price1) && !Double.isNaN(price2)) {
				lastX = (int)Math.round(context.transformIndex(j - 1));
				lastY = (int)Math.round(context.transformValue(price1));
				x = (int)Math.round(context.transformIndex(j));
				y = (int)Math.round(context.transformValue(price2));
				canvas.drawLine(lastX, lastY, x, y, paint);
			}
		}
	}
}
