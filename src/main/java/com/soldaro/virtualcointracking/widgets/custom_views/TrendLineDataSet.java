package com.soldaro.virtualcointracking.widgets.custom_views;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * A line series of the trending charts. It also carries the index of the series it plots and a
 * drawing style.
 */
public class TrendLineDataSet extends LineDataSet {

    private Integer dataIndex;
    private int style;

    public TrendLineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setDataIndex(Integer dataIndex) {
        this.dataIndex = dataIndex;
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
