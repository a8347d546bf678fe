/*
 * Draws the chart grid and axes through AxisProjector and needs no data of its own.
 */
package com.taltaza.dreamChart.technical;

import com.taltaza.dreamChart.ChartBrush;
import com.taltaza.dreamChart.ChartDataLabel;
import com.taltaza.dreamChart.ChartLegend;
import com.taltaza.dreamChart.data.CandleData;
import com.taltaza.dreamChart.projector.AxisProjector;
import com.taltaza.dreamChart.projector.Projector;

import java.util.ArrayList;

public class GridTechnical extends Technical {

    public GridTechnical(ChartBrush[] brushs) {
        setColors(brushs);
        this.projectors = new Projector[1];
        this.projectors[0] = new AxisProjector();
    }

    @Override
    public ChartLegend[] getLegends() {
        return null; //表格没图例
    }

    @Override
    public ChartDataLabel[] getDataLabels(int index) {
        return null; //表格没数据条
    }

    @Override
    public void calcData(ArrayList<CandleData> source, boolean isUpdate) {
        //不需要数据
    }
}
