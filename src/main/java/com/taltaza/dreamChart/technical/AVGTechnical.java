/*
 * Shows an average-price line through AVGProjector by reusing the source candles as its data, with
 * no new computation. It has one legend and one data label, both read through getDouble. Its
 * high/low override scans the whole list instead of the visible window that the base class uses.
 * Updates follow the same replace-the-last-entry pattern as the other indicators.
 */
package com.taltaza.dreamChart.technical;

import android.util.Log;

import com.taltaza.dreamChart.ChartBrush;
import com.taltaza.dreamChart.ChartContext;
import com.taltaza.dreamChart.ChartDataLabel;
import com.taltaza.dreamChart.ChartLegend;
import com.taltaza.dreamChart.ChartUtil;
import com.taltaza.dreamChart.data.CandleData;
import com.taltaza.dreamChart.projector.AVGProjector;
import com.taltaza.dreamChart.projector.Projector;

import java.util.ArrayList;

//均价线
public class AVGTechnical extends Technical {
    public int param;

    public AVGTechnical(ChartBrush brush) {

        setColor(brush);
        this.projectors = new Projector[1];
        Log.v("AVGT", "1");
        this.projectors[0] = new AVGProjector();
    }

    @Override
    public ChartLegend[] getLegends() {
        String label = "均价";
        return new ChartLegend[]{new ChartLegend(this.brushes[0].color, label)};
    }

    @Override
    public void calcData(ArrayList<CandleData> source, boolean isUpdate) {
        if (this.dataList == null ||
                this.dataList.size() > source.size() ||
                !isUpdate) {
            //初始化，重新计算
            this.dataList = new ArrayList<>();

        } else {
            //更新数据，替换掉最后一条
            if (this.dataList.size() > 0) {
                this.dataList.remove(this.dataList.size() - 1);
            }
        }
        //直接复制
        for (int i = this.dataList.size(); i < source.size(); i++) {
            this.dataList.add(source.get(i));
        }
    }


    @Override
    public ChartDataLabel[] getDataLabels(int index) {
        String label = "均价";
        String value = "-";
        if (index >= 0 && index < dataList.size()) {
            double v = dataList.get(index).getDouble();
            if (!Double.isNaN(v)) {
                value = ChartUtil.formatPrice(v);
            }
        }
        return new ChartDataLabel[]{new ChartDataLabel(label, value)};
    }

    /**
     * Unlike the base version, the context range is ignored and every element is scanned, so the
     * scale covers all loaded data. It returns null when dataList is null or empty.
     */
    @Override
    public double[] getDataHighLow(ChartContext context) {
        if (dataList != null) {
            double max = Double.NaN;
            double min = Double.NaN;
            int size = dataList.size();
            for (int i = 0; i < size; i++) {
                // This cast holds because calcData only ever adds CandleData items.
                CandleData data = (CandleData) dataList.get(i);
                //最大值
                if (Double.isNaN(max) || max < data.getLow() || max < data.getHigh()) {
                    max = Math.max(data.getLow(), data.getHigh());
                }
                //最小值
                if (Double.isNaN(min) || min > data.getLow() || min > data.getHigh()) {
                    min = Math.min(data.getLow(), data.getHigh());
                }
            }
            if (!Double.isNaN(max) && !Double.isNaN(min)) {
                return new double[]{max, min};
            }
        }
        return null;
    }
}
