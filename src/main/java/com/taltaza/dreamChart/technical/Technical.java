/*
 * Forms the common base for chart indicators. Each indicator holds brushes, a computed data list
 * and the projectors that draw it. calcData fills dataList from candle data, getDataHighLow gives
 * the vertical bounds for the visible range, and draw passes the same list and brushes to each
 * projector in order. Subclasses must set projectors in their constructor, because draw iterates
 * it without a null check.
 */
package com.taltaza.dreamChart.technical;

import android.graphics.Canvas;

import com.taltaza.dreamChart.ChartBrush;
import com.taltaza.dreamChart.ChartContext;
import com.taltaza.dreamChart.ChartDataLabel;
import com.taltaza.dreamChart.ChartLegend;
import com.taltaza.dreamChart.data.CandleData;
import com.taltaza.dreamChart.data.Data;
import com.taltaza.dreamChart.projector.Projector;

import java.util.ArrayList;

//指标的基类
public abstract class Technical {
    //画笔
    protected ChartBrush[] brushes;
    //数据
    protected ArrayList<Data> dataList;
    //投影仪
    protected Projector[] projectors;


    public Technical() {

    }

    public void setColor(ChartBrush brush) {
        this.brushes = new ChartBrush[]{brush};
    }

    public void setColors(ChartBrush[] brush) {
        this.brushes = brush;
    }

    //标签条，由子类确定，子类一般需要包含颜色信息
    public abstract ChartLegend[] getLegends();

    //数据条
    public abstract ChartDataLabel[] getDataLabels(int index);

    //获取指标内数据指定范围内的最大值和最小值数据
    public double[] getDataHighLow(ChartContext context) {
        if (this.dataList != null) {
            double max = Double.NaN;
            double min = Double.NaN;
            // The requested range is clamped to the list. For example, with a start of -2, an end
            // of 100 and a size of 50, indexes 0 to 49 are scanned.
            int start = Math.max(0, context.dataStartIndex);
            int end = Math.min(context.dataEndIndex, this.dataList.size() - 1);
            for (int i = start; i <= end; i++) {
                Data data = this.dataList.get(i);
                //最大值
                if (Double.isNaN(max) || max < data.getHigh()) {
                    max = data.getHigh();
                }
                //最小值
                if (Double.isNaN(min) || min > data.getLow()) {
                    min = data.getLow();
                }
            }
            if (!Double.isNaN(max) && !Double.isNaN(min)) {
                return new double[]{max, min};
            }
        }
        return null;
    }

    //获取整个技术指标的数据
    public ArrayList<Data> getData() {
        return this.dataList;
    }

    //计算数据,第一个参数是K线数据，根据K线数据算出技术指标的结果
    public abstract void calcData(ArrayList<CandleData> source, boolean isUpdate);

    /**
     * Projectors run in array order, so later projectors draw on top of earlier ones.
     */
    public void draw(Canvas canvas, ChartContext context) {
        for (Projector projector : this.projectors) {
            //遍历执行投影仪
            projector.project(canvas, context, this.dataList, this.brushes);
        }
    }
}
