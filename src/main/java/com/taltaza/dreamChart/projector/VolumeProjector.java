/*
 * Draws one volume bar per visible CandleData, from the transformed volume down to the transformed
 * zero. Each bar is coloured brushes[1] when it counts as falling and brushes[0] otherwise.
 * Outside CHART_MIN_TYPE the close is compared with the open. Under CHART_MIN_TYPE it is compared
 * with the previous close, and the first bar is compared with
 * ChartGlobal.before_end_price_with_xr.
 */
package com.taltaza.dreamChart.projector;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.taltaza.dreamChart.ChartBrush;
import com.taltaza.dreamChart.ChartContext;
import com.taltaza.dreamChart.ChartGlobal;
import com.taltaza.dreamChart.data.CandleData;
import com.taltaza.dreamChart.data.Data;

import java.util.ArrayList;

public class VolumeProjector implements Projector {

	@Override
	public void project(Canvas canvas, ChartContext context, ArrayList<Data> dataList, ChartBrush[] brushes) {
			projectVolume(canvas, context, dataList, brushes);
	}

	private void projectVolume(Canvas canvas, ChartContext context, ArrayList<Data> dataList, ChartBrush[] brushes) {
		// This is the half bar width, at least 1. A unit width of 9 gives floor(3.5) = 3 and a bar
		// six pixels wide; a unit width of 1 gives abs(-1) = 1; a unit width of 2 gives 0, which
		// is raised to 1.
		int volumeWidth = (int)Math.abs(Math.floor(context.getUnitWidth() / 2.0 - 1.0));
		if(volumeWidth == 0){
			volumeWidth = 1;
		}
		int x, y, y2;
		Paint paint = new Paint(Paint.DEV_KERN_TEXT_FLAG);
		paint.setStyle(Paint.Style.FILL);
		int i = Math.max(0, context.dataStartIndex);
		int end = Math.min(dataList.size() - 1, context.dataEndIndex);
		for (; i <= end; i++) {
			CandleData data = (CandleData)dataList.get(i);
			CandleData preData = null;
			if(i>0){
				preData = (CandleData)dataList.get(i-1);
			}
			x = (int)Math.round(context.transformIndex(i));
			y = (int)Math.round(context.transformValue(data.volume));
			// Bars reach down to the transformed value 0 rather than to the panel bottom.
			y2 = (int)Math.round(context.transformValue(0));

			int volumeColor = brushes[0].color;
			// the intraday time chart is coloured against the previous close
			if(ChartGlobal.chartCandleType != ChartGlobal.CHART_MIN_TYPE){
				if (data.close <= data.open) {
					volumeColor = brushes[1].color;
				} 
				else {
					volumeColor = brushes[0].color;
				}
			}
			else{
				// An unchanged close counts as falling against the previous bar. The first bar
				// counts as falling only if its close is strictly below the reference, and preData
				// is read only when i > 0.
				if (i > 0 ? data.close <= preData.close : data.close<Double.valueOf(ChartGlobal.before_end_price_with_xr)) {
					volumeColor = brushes[1].color;
				} 
				else {
					volumeColor = brushes[0].color;
				}
			}
			paint.setColor(volumeColor);
			canvas.drawRect(x - volumeWidth, y, x + volumeWidth, y2, paint);
		}
	}

}
