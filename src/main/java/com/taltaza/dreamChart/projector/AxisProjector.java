/*
 * Draws a chart panel's frame, vertical grid lines with bottom labels, and horizontal value grid
 * lines labelled beside the frame. Vertical lines come from context.hAxisList, except under
 * CHART_MIN_TYPE, where three fixed lines split the width into quarters under fixed text labels.
 * Bottom labels appear only on the last panel, where context.index equals count - 1. brushes must
 * hold the frame, grid and label brushes at positions 0, 1 and 2.
 */
package com.taltaza.dreamChart.projector;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.taltaza.dreamChart.ChartAxis;
import com.taltaza.dreamChart.ChartBrush;
import com.taltaza.dreamChart.ChartContext;
import com.taltaza.dreamChart.ChartGlobal;
import com.taltaza.dreamChart.ChartUtil;
import com.taltaza.dreamChart.data.Data;

import java.util.ArrayList;

public class AxisProjector implements Projector {

	@Override
	public void project(Canvas canvas, ChartContext context, ArrayList<Data> dataList, ChartBrush[] brushes) {
		ChartBrush frameBrush = brushes[0];
		ChartBrush gridBrush = brushes[1];
		ChartBrush labelBrush = brushes[2];

		int x1 = context.drawLeft;
		int x2 = context.drawRight;
		// The frame extends vaxisPadding above and below the drawing area, and the vertical grid
		// lines span that padded height.
		int y1 = context.drawTop - context.vaxisPadding;
		int y2 = context.drawBottom + context.vaxisPadding;

		Paint paint = new Paint(Paint.DEV_KERN_TEXT_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(frameBrush.color);
		paint.setStrokeWidth(frameBrush.width);
		paint.setTypeface(Typeface.DEFAULT);
		canvas.drawRect(x1, y1, x2, y2, paint);
		
		
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setFakeBoldText(true);
		textPaint.setTextSize(ChartGlobal.FONTSIZE_AXIS);

		if(ChartGlobal.chartCandleType != ChartGlobal.CHART_MIN_TYPE){
			for (ChartAxis axis : context.hAxisList) {
				int x = (int)Math.round(context.transformIndex(axis.value));
				paint.setColor(gridBrush.color);
				paint.setStrokeWidth(gridBrush.width);
				// Starts one pixel below the frame's top edge, as horizontal lines start at x1 +
				// 1, so grid lines begin inside the frame.
				canvas.drawLine(x, y1 + 1, x, y2, paint);

				if (context.index == context.count - 1) {
					int textWidth = (int)textPaint.measureText(axis.label);
					// The label is centred on its line, and a label whose left edge would fall at
					// or left of zero is not drawn.
					int tx = x - textWidth / 2;
					// The baseline sits 20 pixels below the padded bottom edge.
					int ty = context.drawBottom + context.vaxisPadding+18+2;
					textPaint.setColor(labelBrush.color);
					textPaint.setStrokeWidth(labelBrush.width);
					if(tx>0) canvas.drawText(axis.label, tx, ty, textPaint);
				}
			}
		}
		else{
			int width = x2 - x1;
			for(int i=1;i<=3;i++){
				paint.setColor(gridBrush.color);
				paint.setStrokeWidth(gridBrush.width);
				// Integer division applies: with width 402, width / 4 is 100, so the lines land at
				// x1 + 100, 200 and 300.
				canvas.drawLine(x1 + width /4*i, y1 + 1, x1 + width /4*i, y2, paint);
			}
			if (context.index == context.count - 1) {
				int ty = context.drawBottom + context.vaxisPadding+18+2;
				textPaint.setColor(labelBrush.color);
				textPaint.setStrokeWidth(labelBrush.width);
				// Each fixed label is centred on x1 plus 0, a quarter, half, three quarters and
				// the full width.
				canvas.drawText("9:30", x1 - (int)textPaint.measureText("9:30") / 2, ty, textPaint);
				canvas.drawText("10:30", x1 - (int)textPaint.measureText("10:30") / 2 + width / 4, ty, textPaint);
				canvas.drawText("11:30/13:00", x1 - (int)textPaint.measureText("11:30/13:00") / 2 + width / 2, ty, textPaint);
				canvas.drawText("14:00", x1 - (int)textPaint.measureText("14:00") / 2 + width /4*3, ty, textPaint);
				canvas.drawText("15:00", x1 - (int)textPaint.measureText("15:00") / 2 + width , ty, textPaint);
			}
		}
		for (ChartAxis axis : context.vAxisList) {
			int y = (int)Math.round(context.transformValue(axis.value));
			paint.setColor(gridBrush.color);
			paint.setStrokeWidth(gridBrush.width);
			canvas.drawLine(x1 + 1, y, x2, y, paint);
			String str = axis.label;
			// Under CHART_MIN_TYPE on the first panel with a non-zero before_end_price_with_xr,
			// the left label shows the change from that reference as a percentage. For example, a
			// reference of 10 and an axis value of 10.5 give (0.5 / 10) * 100 = 5, which is
			// formatted by ChartUtil.formatPrice with "%" appended.
			if(ChartGlobal.chartCandleType == ChartGlobal.CHART_MIN_TYPE && context.index == 0 && Float.valueOf(ChartGlobal.before_end_price_with_xr)!=0){
				str = ChartUtil.formatPrice(((axis.value - Double.valueOf(ChartGlobal.before_end_price_with_xr)) / Double.valueOf(ChartGlobal.before_end_price_with_xr))*100)+"%";
			}
			int textWidth = (int)textPaint.measureText(str);
			// The left label is right-aligned 13 pixels left of the frame, with its baseline 9
			// pixels below the grid line. It is drawn only under CHART_MIN_TYPE.
			int tx = x1 - 5 - textWidth - 8;
			int ty = y + 9;
			textPaint.setColor(labelBrush.color);
			textPaint.setStrokeWidth(labelBrush.width);
			if(ChartGlobal.chartCandleType == ChartGlobal.CHART_MIN_TYPE){
				canvas.drawText(str, tx, ty, textPaint);
			}
			tx = x2 + 5;
			// The right label always uses the raw axis label, even when the left one shows a
			// percentage.
			canvas.drawText(axis.label, tx, ty, textPaint);

		}
	}
}
