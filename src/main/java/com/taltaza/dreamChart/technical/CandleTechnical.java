/*
 * Draws plain candlesticks through CandleProjector, passing the source candles straight through as
 * its data. It has no legend and no data label, and it returns null for both. Its brushes array is
 * passed whole to the projector.
 */
package com.taltaza.dreamChart.technical;

import com.taltaza.dreamChart.ChartBrush;
import com.taltaza.dreamChart.ChartDataLabel;
import com.taltaza.dreamChart.ChartLegend;
import com.taltaza.dreamChart.data.CandleData;
import com.taltaza.dreamChart.projector.CandleProjector;
import com.taltaza.dreamChart.projector.Projector;

import java.util.ArrayList;

//蜡烛类型
public class CandleTechnical extends Technical {

    public CandleTechnical(ChartBrush[] brushs) {
        setColors(brushs);
        this.projectors = new Projector[1];
        this.projectors[0] = new CandleProjector();
    }

    @Override
    public ChartLegend[] getLegends() {
        return null;
    }

    @Override
    public ChartDataLabel[] getDataLabels(int index) {
        return null;
    }

    @Override
    public void calcData(ArrayList<CandleData> source, boolean isUpdate) {
        // The list is rebuilt on the first call, on a shrunken source, or on a non-update call.
        // Otherwise the last entry is removed so that the last candle, which may have changed, is
        // copied again.
        if (this.dataList == null ||
                this.dataList.size() > source.size() ||
                !isUpdate)
        {
            //初始化，重新计算
            this.dataList = new ArrayList<>();

        } else {
            //更新数据，替换掉最后一条
            if (this.dataList.size() > 0) {
                this.dataList.remove(this.dataList.size() - 1);
            }
        }
        //直接复制
        for (int i = this.dataList.size(); i < source.size(); i++)
        {
            this.dataList.add(source.get(i));
        }
    }
}
