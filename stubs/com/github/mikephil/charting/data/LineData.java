/*
 * Stand-in for MPAndroidChart's LineData (com.github.mikephil.charting.data): the line data sets of
 * a chart.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineData extends ChartData<ILineDataSet> {
}
