/*
 * Shows trading volume through VolumeProjector, using the source candles directly as its data. It
 * has no legend and no data label. Its high/low override works on the volume field instead of the
 * price high and low. Updates follow the same rebuild or replace-last pattern as the other
 * indicators.
 */
package com.taltaza.dreamChart.technical;

import com.taltaza.dreamChart.ChartBrush;
import com.taltaza.dreamChart.ChartContext;
import com.taltaza.dreamChart.ChartDataLabel;
import com.taltaza.dreamChart.ChartLegend;
import com.taltaza.dreamChart.data.CandleData;
import com.taltaza.dreamChart.projector.Projector;
import com.taltaza.dreamChart.projector.VolumeProjector;

import java.util.ArrayList;

//成交量

public class VolumeTechnical extends Technical {

    public VolumeTechnical(ChartBrush[] brushs) {
        setColors(brushs);
        this.projectors = new Projector[1];
        this.projectors[0] = new VolumeProjector();
    }

    @Override
    public ChartLegend[] getLegends() {
        return null;  //成交量的指标没有legend和dataLabel，则返回null
    }

    @Override
    public ChartDataLabel[] getDataLabels(int index) {
        return null;
    }

    @Override
    public void calcData(ArrayList<CandleData> source, boolean isUpdate) {
        // The list is rebuilt on the first call, on a shrunken source, or on a non-update call.
        // Otherwise the last candle is removed and copied again with its latest volume.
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

    //获取指标内数据指定范围内的最大值和最小值数据
    @Override
    public double[] getDataHighLow(ChartContext context) {
        if (this.dataList != null) {
            // Starting both bounds at 0 instead of NaN keeps zero inside the range. For example,
            // volumes from 200 to 500 give {500, 0}, so bars rise from a zero baseline.
            double max = 0;
            double min = 0;
            int start = Math.max(0, context.dataStartIndex);
            int end = Math.min(this.dataList.size() - 1, context.dataEndIndex);
            for (int i = start; i <= end; i++) {
                // This cast holds because calcData only adds CandleData items.
                CandleData data = (CandleData) this.dataList.get(i);
                //最大值
                if (Double.isNaN(max) || max < data.volume) {
                    max = data.volume;
                }
                //最小值
                if (Double.isNaN(min) || min > data.volume) {
                    min = data.volume;
                }
            }
            // Since max and min start at 0 and a NaN volume never replaces them, this check always
            // passes. The method therefore returns an array, {0, 0} for an empty range, whenever
            // dataList is not null.
            if (!Double.isNaN(max) && !Double.isNaN(min)) {
                return new double[]{max, min};
            }
        }
        return null;
    }


}
