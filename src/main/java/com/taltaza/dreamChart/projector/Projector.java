/*
 * Contract for drawing one chart layer: project renders the data onto the canvas using the context
 * and the supplied brushes.
 */
package com.taltaza.dreamChart.projector;

import android.graphics.Canvas;

import com.taltaza.dreamChart.ChartBrush;
import com.taltaza.dreamChart.ChartContext;
import com.taltaza.dreamChart.data.Data;

import java.util.ArrayList;

public interface Projector {

	public void project(Canvas canvas, ChartContext context, ArrayList<Data> dataList, ChartBrush[] brushes);
}
