/*
 * Stand-in for MPAndroidChart's LineChartRenderer (com.github.mikephil.charting.renderer): draws
 * each visible line data set as a plain path (straight, stepped or bezier), its fill, circles,
 * value texts and highlight lines, revealed up to the animator's phases.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChartRenderer extends DataRenderer {
    /** Value texts are drawn only for data sets with fewer entries than this. */
    protected static final int MAX_VISIBLE_VALUE_COUNT = 100;

    protected LineDataProvider mChart;

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    /** Pixel positions of the entries the x phase reveals, as x/y pairs. */
    protected float[] toPixels(ILineDataSet set) {
        int count = (int) Math.ceil(set.getEntryCount() * mAnimator.getPhaseX());
        float[] pts = new float[Math.min(count, set.getEntryCount()) * 2];
        for (int i = 0; i < pts.length / 2; i++) {
            Entry e = set.getEntryForIndex(i);
            pts[2 * i] = e.getX();
            pts[2 * i + 1] = e.getY() * mAnimator.getPhaseY();
        }
        mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
        return pts;
    }

    @Override
    public void drawData(Canvas c) {
        RectF content = mViewPortHandler.getContentRect();
        int save = c.save();
        c.clipRect(content);
        for (ILineDataSet set : mChart.getLineData().getDataSets()) {
            float[] pts = set.isVisible() ? toPixels(set) : new float[0];
            if (pts.length == 0) {
                continue;
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path();
                fill.moveTo(pts[0], content.bottom);
                fill.lineTo(pts[0], pts[1]);
                addSegments(fill, set, pts);
                fill.lineTo(pts[pts.length - 2], content.bottom);
                fill.close();
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(set.getFillColor());
                mRenderPaint.setAlpha(set.getFillAlpha());
                c.drawPath(fill, mRenderPaint);
            }
            Path line = new Path();
            line.moveTo(pts[0], pts[1]);
            addSegments(line, set, pts);
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setColor(set.getColor());
            mRenderPaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
            c.drawPath(line, mRenderPaint);
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor(set.getCircleColor());
            // Circles are drawn for every set and without holes, whereas the library draws them
            // only when the set enables circles.
            for (int i = 0; i < pts.length; i += 2) {
                c.drawCircle(pts[i], pts[i + 1], Utils.convertDpToPixel(set.getCircleRadius()), mRenderPaint);
            }
        }
        c.restoreToCount(save);
    }

    /** Adds the segments from the first point on, in the data set's mode. */
    private void addSegments(Path path, ILineDataSet set, float[] pts) {
        for (int i = 2; i < pts.length; i += 2) {
            float px = pts[i - 2], py = pts[i - 1], x = pts[i], y = pts[i + 1];
            if (set.getMode() == LineDataSet.Mode.STEPPED) {
                path.lineTo(x, py);
                path.lineTo(x, y);
            } else if (set.getMode() == LineDataSet.Mode.LINEAR) {
                path.lineTo(x, y);
            } else {
                // horizontal tangents at every point; CUBIC_BEZIER reaches by its intensity
                float reach = (x - px) * (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER ? set.getCubicIntensity() : 0.5f);
                path.cubicTo(px + reach, py, x - reach, y, x, y);
            }
        }
    }

    @Override
    public void drawValues(Canvas c) {
        LineData data = mChart.getLineData();
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            if (!set.isVisible() || !set.isDrawValuesEnabled() || set.getEntryCount() >= MAX_VISIBLE_VALUE_COUNT) {
                continue;
            }
            mValuePaint.setColor(set.getValueTextColor());
            mValuePaint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()));
            float[] pts = toPixels(set);
            for (int i = 0; i < pts.length; i += 2) {
                Entry e = set.getEntryForIndex(i / 2);
                String text = set.getValueFormatter().getFormattedValue(e.getY(), e, s, mViewPortHandler);
                if (mViewPortHandler.isInBounds(pts[i], pts[i + 1]) && text != null && !text.isEmpty()) {
                    // The library lifts the text by 1.75 circle radii rather than a fixed 5 dp.
                    c.drawText(text, pts[i], pts[i + 1] - Utils.convertDpToPixel(5f), mValuePaint);
                }
            }
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        LineData data = mChart.getLineData();
        RectF content = mViewPortHandler.getContentRect();
        for (Highlight high : indices) {
            ILineDataSet set = data.getDataSetByIndex(high.getDataSetIndex());
            Entry e = data.getEntryForHighlight(high);
            if (set == null || !set.isVisible() || e == null) {
                continue;
            }
            float[] pt = {e.getX(), e.getY() * mAnimator.getPhaseY()};
            mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pt);
            high.setDraw(pt[0], pt[1]);
            mHighlightPaint.setColor(set.getHighLightColor());
            // The set's own highlight line width and dash effect are ignored here, while the
            // library draws with both.
            mHighlightPaint.setStrokeWidth(Utils.convertDpToPixel(0.5f));
            if (set.isVerticalHighlightIndicatorEnabled()) {
                c.drawLine(pt[0], content.top, pt[0], content.bottom, mHighlightPaint);
            }
            if (set.isHorizontalHighlightIndicatorEnabled()) {
                c.drawLine(content.left, pt[1], content.right, pt[1], mHighlightPaint);
            }
        }
    }
}
