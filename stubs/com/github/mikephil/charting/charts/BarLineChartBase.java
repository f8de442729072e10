/*
 * Stand-in for MPAndroidChart's BarLineChartBase (com.github.mikephil.charting.charts): a chart
 * with x and y axes (grid lines and labels), drawn by its renderer; a touch highlights the entry
 * nearest to it in x (then in y). No zoom or pan, so the scale, drag, pinch and auto-scale
 * settings change nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    // set in init(), which runs before field initialisers of this class
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    private float[] mViewPortOffsets;
    private boolean mDrawGridBackground;
    private final Paint mGridPaint = new Paint();

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    /** Fixed offsets of the content from the view's edges, in pixels. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mViewPortOffsets = new float[]{left, top, right, bottom};
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDrag = enabled;
    }

    /**
     * Empty in this stub, like the next four setters. In MPAndroidChart they rescale the y axis to
     * the visible entries and turn dragging, scaling, double-tap zoom and pinch zoom on or off.
     */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    @Override
    protected void prepare() {
        if (mViewPortOffsets == null) {
            super.prepare();
        } else {
            mViewPortHandler.restrainViewPort(mViewPortOffsets[0], mViewPortOffsets[1], mViewPortOffsets[2], mViewPortOffsets[3]);
        }
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            axis.calculate(mData.getYMin(axis.getAxisDependency()), mData.getYMax(axis.getAxisDependency()));
            getTransformer(axis.getAxisDependency()).prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, axis.mAxisRange, axis.mAxisMinimum);
        }
    }

    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null || mData.getEntryCount() == 0) {
            return null;
        }
        prepare();
        Highlight nearest = null;
        float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            if (!set.isVisible()) {
                continue;
            }
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float[] pt = {e.getX(), e.getY() * mAnimator.getPhaseY()};
                getTransformer(set.getAxisDependency()).pointValuesToPixel(pt);
                float dx = Math.abs(pt[0] - x), dy = Math.abs(pt[1] - y);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    bestDx = dx;
                    bestDy = dy;
                    nearest = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return nearest;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        RectF content = mViewPortHandler.getContentRect();
        if (mDrawGridBackground) {
            mGridPaint.setStyle(Paint.Style.FILL);
            mGridPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, mGridPaint);
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            drawAxis(canvas, axis, false, axis == mAxisLeft ? content.left : content.right);
        }
        drawAxis(canvas, mXAxis, true, content.bottom);
        if (mRenderer != null) {
            mRenderer.drawData(canvas);
            if (valuesToHighlight()) {
                mRenderer.drawHighlighted(canvas, mIndicesToHighlight);
            }
            mRenderer.drawValues(canvas);
        }
    }

    /** Grid lines across the content and labels inside it, at evenly spaced axis values. */
    private void drawAxis(Canvas canvas, AxisBase axis, boolean horizontal, float labelEdge) {
        // Labels here sit at evenly split values, inside the content edges, with the x labels at
        // the bottom. MPAndroidChart instead rounds the axis step to readable values, draws y
        // labels outside the chart and puts x labels at the top by default.
        if (!axis.isEnabled()) {
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        setTextStyle(axis.getTypeface(), axis.getTextColor(), axis.getTextSize());
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setColor(axis.getGridColor());
        float margin = Utils.convertDpToPixel(2f);
        int count = axis.getLabelCount();
        for (int i = 0; i < count; i++) {
            float value = axis.mAxisMinimum + axis.mAxisRange * i / (count - 1);
            float pos = horizontal ? content.left + content.width() * i / (count - 1) : content.bottom - content.height() * i / (count - 1);
            String label = axis.getValueFormatter().getFormattedValue(value, axis);
            if (horizontal) {
                if (axis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(pos, content.top, pos, content.bottom, mGridPaint);
                }
                boolean keepInside = mXAxis.isAvoidFirstLastClippingEnabled() && (i == 0 || i == count - 1);
                mTextPaint.setTextAlign(!keepInside ? Paint.Align.CENTER : i == 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(label, pos, labelEdge - margin, mTextPaint);
            } else {
                if (axis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(content.left, pos, content.right, pos, mGridPaint);
                }
                boolean left = labelEdge == content.left;
                mTextPaint.setTextAlign(left ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(label, left ? labelEdge + margin : labelEdge - margin, pos - margin, mTextPaint);
            }
        }
    }
}
