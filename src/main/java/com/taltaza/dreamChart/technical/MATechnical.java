/*
 * Computes a simple moving average of each candle's getDouble value and draws it as one line. One
 * ValueData is kept per candle, so the positions line up with the source list. Entries before the
 * first full window hold NaN, and the data label shows "-" for them.
 */
package com.taltaza.dreamChart.technical;

import com.taltaza.dreamChart.ChartBrush;
import com.taltaza.dreamChart.ChartDataLabel;
import com.taltaza.dreamChart.ChartLegend;
import com.taltaza.dreamChart.ChartUtil;
import com.taltaza.dreamChart.data.CandleData;
import com.taltaza.dreamChart.data.ValueData;
import com.taltaza.dreamChart.projector.LineProjector;
import com.taltaza.dreamChart.projector.Projector;

import java.util.ArrayList;

public class MATechnical extends Technical {

    public int param;

    public MATechnical(int param, ChartBrush brush) {
        this.param = param;
        setColor(brush);
        this.projectors = new Projector[1];
        this.projectors[0] = new LineProjector();
    }

    @Override
    public ChartLegend[] getLegends() {
        String label = "MA(" + this.param + ")";
        return new ChartLegend[]{new ChartLegend(this.brushes[0].color, label)};
    }

    @Override
    public ChartDataLabel[] getDataLabels(int index) {
        String label = "MA(" + this.param + ")";
        String value = "-";

        if (index >= 0 && index < this.dataList.size()) {
            double v = this.dataList.get(index).getDouble();
            if (!Double.isNaN(v)) {
                value = ChartUtil.formatPrice(v);
            }
        }
        return new ChartDataLabel[]{new ChartDataLabel(label, value)};
    }

    @Override
    public void calcData(ArrayList<CandleData> source, boolean isUpdate) {
        // The list is rebuilt on the first call, on a shrunken source, or on a non-update call.
        // Otherwise only the last value is dropped and recomputed.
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
        for (int i = this.dataList.size(); i < source.size(); i++) {
            double value = Double.NaN;
            // The first full window ends at index param minus 1. For example, with param 5, index
            // 4 averages candles 0 to 4. A param of 0 or less leaves every value as NaN.
            if (this.param > 0 && i >= this.param - 1) {
                double sum = 0;
                for (int j = 0; j < this.param; j++) {
                    sum += source.get(i - j).getDouble();
                }

                value = sum / this.param;
            }
            ValueData vd = new ValueData(value);
            this.dataList.add(vd);
        }
    }
}
