/*
 * Draws a polyline through the getDouble values of the visible data range, as one segment from
 * each point to the next, in brushes[0]'s colour and width.
 */
package com.taltaza.dreamChart.projector;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.taltaza.dreamChart.ChartBrush;
import com.taltaza.dreamChart.ChartContext;
import com.taltaza.dreamChart.data.Data;

import java.util.ArrayList;

public class LineProjector implements Projector {

	@Override
	public void project(Canvas canvas, ChartContext context, ArrayList<Data> dataList, ChartBrush[] brushes) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(brushes[0].color);
		paint.setStrokeWidth(brushes[0].width);

		int lastX;
		int lastY;
		// Starting one past the clamped start lets each step join point i-1 to i. With start 0 and
		// end 5, segments 0-1 through 4-5 are drawn.
		int i = Math.max(0, context.dataStartIndex) + 1;
		int end = Math.min(dataList.size() - 1, context.dataEndIndex);
		for (; i <= end; i++) {
			Data data1 = dataList.get(i - 1);
			Data data2 = dataList.get(i);
			double p1 = data1.getDouble();
			double p2 = data2.getDouble();
			// A NaN at either end skips that segment and leaves a gap.
			if (!Double.isNaN(p1) && !Double.isNaN(p2)) {
				lastX =(int)Math.round(context.transformIndex(i - 1));
				lastY =(int)Math.round(context.transformValue(p1));
				int x = (int)Math.round(context.transformIndex(i));
				int y = (int)Math.round(context.transformValue(p2));
				canvas.drawLine(lastX, lastY, x, y, paint);
			}
		}
	}
}
