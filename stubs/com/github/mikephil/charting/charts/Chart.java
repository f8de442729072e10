/*
 * Stand-in for MPAndroidChart's Chart (com.github.mikephil.charting.charts): a plain chart view
 * that holds its data, legend, description, marker and highlighted entries, draws them, and on a
 * tap (or a drag) highlights the entry nearest to the finger so the marker shows. No zoom, pan,
 * rotation or fling; the legend is held but not drawn (the app turns it off).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends ViewGroup {
    protected T mData;
    protected IMarker mMarker;
    protected Highlight[] mIndicesToHighlight;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;
    protected DataRenderer mRenderer;
    protected Legend mLegend;
    protected Description mDescription;
    protected XAxis mXAxis;
    protected Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected boolean mTouchEnabled = true;
    protected boolean mHighlightPerTap = true;
    protected boolean mHighlightPerDrag = true;
    protected float mExtraBottomOffset;
    private String mNoDataText = "No chart data available.";

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        setWillNotDraw(false);
        mAnimator = new ChartAnimator(animation -> postInvalidate());
        mViewPortHandler = new ViewPortHandler();
        mLegend = new Legend();
        mDescription = new Description();
        mXAxis = new XAxis();
    }

    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
    }

    /** Recomputes the data's ranges after it changed. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setDescription(Description description) {
        mDescription = description;
    }

    /**
     * The legend is kept but never drawn in this stub, whereas MPAndroidChart draws it when it is
     * enabled.
     */
    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTap = enabled;
    }

    /** Space added below the content, in dp. */
    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        mAnimator.animateXY(durationMillisX, durationMillisY);
    }

    /** Null or empty clears the highlight. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        invalidate();
    }

    public boolean valuesToHighlight() {
        return mIndicesToHighlight != null && mIndicesToHighlight.length > 0 && mIndicesToHighlight[0] != null;
    }

    /**
     * Fixed to true here. In MPAndroidChart this returns the flag set by setDrawMarkers, which is
     * true by default.
     */
    public boolean isDrawMarkersEnabled() {
        return true;
    }

    /** The highlight of the entry nearest to a touch at x/y, or null. */
    public abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** Lays out the content rectangle and the chart's geometry for the current size and data. */
    protected void prepare() {
        mViewPortHandler.restrainViewPort(0f, 0f, 0f, Utils.convertDpToPixel(mExtraBottomOffset));
    }

    protected abstract void drawChart(Canvas canvas);

    /** Where the marker of a highlight points. */
    protected float[] getMarkerPosition(Highlight high) {
        return new float[]{high.getDrawX(), high.getDrawY()};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        // Unlike MPAndroidChart, a tap on the entry that is already highlighted highlights it
        // again instead of clearing the highlight.
        if ((action == MotionEvent.ACTION_UP && mHighlightPerTap) || (action == MotionEvent.ACTION_MOVE && mHighlightPerDrag)) {
            Highlight high = getHighlightByTouchPoint(event.getX(), event.getY());
            highlightValues(high == null ? null : new Highlight[]{high});
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) Utils.convertDpToPixel(200f);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null || mData.getEntryCount() == 0) {
            if (!TextUtils.isEmpty(mNoDataText)) {
                mTextPaint.setColor(mDescription.getTextColor());
                mTextPaint.setTextSize(Utils.convertDpToPixel(12f));
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            }
            return;
        }
        prepare();
        drawChart(canvas);
        if (mDescription.isEnabled() && !TextUtils.isEmpty(mDescription.getText())) {
            setTextStyle(mDescription.getTypeface(), mDescription.getTextColor(), mDescription.getTextSize());
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), getWidth() - Utils.convertDpToPixel(5f), getHeight() - Utils.convertDpToPixel(5f), mTextPaint);
        }
        drawMarkers(canvas);
    }

    protected void setTextStyle(android.graphics.Typeface typeface, int color, float sizeDp) {
        mTextPaint.setTypeface(typeface);
        mTextPaint.setColor(color);
        mTextPaint.setTextSize(Utils.convertDpToPixel(sizeDp));
    }

    /** Draws the marker at each highlighted entry that is revealed and inside the content. */
    @SuppressWarnings("unchecked")
    protected void drawMarkers(Canvas canvas) {
        if (mMarker == null || !isDrawMarkersEnabled() || !valuesToHighlight()) {
            return;
        }
        for (Highlight high : mIndicesToHighlight) {
            IDataSet set = mData.getDataSetByIndex(high.getDataSetIndex());
            Entry e = mData.getEntryForHighlight(high);
            if (set == null || e == null || set.getEntryIndex(e) > set.getEntryCount() * mAnimator.getPhaseX()) {
                continue;
            }
            float[] pos = getMarkerPosition(high);
            if (mViewPortHandler.isInBounds(pos[0], pos[1])) {
                mMarker.refreshContent(e, high);
                mMarker.draw(canvas, pos[0], pos[1]);
            }
        }
    }
}
