package com.soldaro.virtualcointracking.widgets.custom_views;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws HistoricalTrendingChartType02: one line and fill per series, highlight line and value
 * labels.
 */
public class ChartRendererType02 extends LineChartRenderer {

    public ChartRendererType02(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }
}
