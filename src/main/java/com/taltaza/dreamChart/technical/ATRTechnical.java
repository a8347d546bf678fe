/*
 * Builds an Average True Range line from candle data and shows it with one line projector, one
 * legend and one data label. calcData keeps one ValueData per candle, so the indexes of dataList
 * match the source list. Values are NaN until enough earlier candles exist. Full rebuilds and
 * incremental updates share the same loop, which starts at the current dataList size.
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

public class ATRTechnical extends Technical {
    public int param;

    public ATRTechnical(int param, ChartBrush brush) {
        this.param = param;
        setColor(brush);
        this.projectors = new Projector[1];
        this.projectors[0] = new LineProjector();
    }

    @Override
    public ChartLegend[] getLegends() {
        String label = "ATR(" + param + ")";
        return new ChartLegend[]{new ChartLegend(this.brushes[0].color, label)};
    }

    @Override
    public ChartDataLabel[] getDataLabels(int index) {
        String label = "ATR(" + param + ")";
        String value = "-";
        if (index >= 0 && index < dataList.size()) {
            double v = dataList.get(index).getDouble();
            if (!Double.isNaN(v)) {
                value = ChartUtil.formatPrice(v);
            }
        }
        return new ChartDataLabel[]{new ChartDataLabel(label, value)};
    }

    @Override
    public void calcData(ArrayList<CandleData> source, boolean isUpdate) {
        // A rebuild happens on the first call, when the source shrank below what was already
        // computed, or when isUpdate is false. Otherwise only the tail is recomputed.
        if (this.dataList == null ||
                this.dataList.size() > source.size() ||
                !isUpdate) {
            //初始化，重新计算
            this.dataList = new ArrayList<>();

        } else {
            //更新数据，替换掉最后一条
            if (this.dataList.size() > 0) {
                // The last candle may have changed since the previous call, so its value is
                // dropped and computed again by the loop below.
                this.dataList.remove(this.dataList.size() - 1);
            }
        }
        for (int i = this.dataList.size(); i < source.size(); i++) {
            double value = Double.NaN;
            // Each window also reads the close of the candle before it, so the first value needs
            // index param. For example, with param 3 the first value is at index 3 and uses
            // candles 1 to 3 and the closes of candles 0 to 2.
            if (this.param > 0 && i >= this.param) {
                double sum = 0;
                for (int j = 0; j < this.param; j++) {
                    CandleData data0 = source.get(i - j);
                    CandleData data1 = source.get(i - j - 1);
                    // The true range is the largest of high minus low, high minus the previous
                    // close, and the previous close minus low.
                    double atr = Math.max(data0.high - data0.low, data0.high - data1.close);
                    atr = Math.max(atr, data1.close - data0.low);
                    sum += atr;
                }

                // This is the plain mean of the last param true ranges, with no smoothing carried
                // over from earlier values.
                value = sum / this.param;
            }
            ValueData vd = new ValueData(value);
            this.dataList.add(vd);
        }
    }
}
