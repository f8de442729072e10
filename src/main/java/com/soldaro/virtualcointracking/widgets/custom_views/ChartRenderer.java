/*
 * A LineChartRenderer subclass. Its constructor hands the chart's data provider, animator and
 * viewport handler straight to the library renderer.
 */
package com.soldaro.virtualcointracking.widgets.custom_views;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws HistoricalTrendingChart: its line, fill, highlight line and value labels.
 */
public class ChartRenderer extends LineChartRenderer {

    public ChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }
}
