package com.soldaro.virtualcointracking.widgets.custom_views;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A line renderer that keeps updating a chart in real time until stopped. The trending charts stop
 * it when they leave the window.
 */
public abstract class RealTimeRenderer extends LineChartRenderer {

    public RealTimeRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    public abstract void stopRealTime();
}
