/*
 * Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting.charts): plain slices from
 * the rotation angle on, each with its label and value (as a percent of the total when asked), an
 * optional hole inside a translucent ring, and the highlighted slice moved out; a tap highlights
 * the slice under it. The slices do not turn or fling.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

public class PieChart extends Chart<PieData> {
    private boolean mUsePercentValues;
    private boolean mDrawHole = true;
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private int mTransparentCircleAlpha = 100;
    private int mEntryLabelColor = Color.WHITE;
    private float mRotationAngle = 270f;
    private float mCenterX, mCenterY, mRadius;
    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    /** In percent of the radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    /** In percent of the radius. */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
    }

    /** Where the first slice starts, in degrees clockwise from three o'clock. */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    /**
     * Empty in this stub, like the next setter. In MPAndroidChart they turn rotating the pie by
     * dragging on or off and set how quickly a fling's turn slows down.
     */
    public void setRotationEnabled(boolean enabled) {
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    @Override
    protected void prepare() {
        super.prepare();
        RectF content = mViewPortHandler.getContentRect();
        mCenterX = content.centerX();
        mCenterY = content.centerY();
        float shift = Utils.convertDpToPixel(mData.getDataSet().getSelectionShift());
        mRadius = Math.max(0f, Math.min(content.width(), content.height()) / 2f - shift);
    }

    private float sweepOf(PieEntry e, float sum) {
        return sum == 0f ? 0f : e.getValue() / sum * 360f * mAnimator.getPhaseY();
    }

    /** The angle where slice index starts. */
    private float startAngleOf(int index) {
        PieDataSet set = mData.getDataSet();
        float angle = mRotationAngle;
        for (int i = 0; i < index; i++) {
            angle += sweepOf(set.getEntryForIndex(i), mData.getYValueSum());
        }
        return angle;
    }

    private boolean isHighlighted(int index) {
        if (valuesToHighlight()) {
            for (Highlight high : mIndicesToHighlight) {
                if ((int) high.getX() == index) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        float sum = mData.getYValueSum();
        float space = Utils.convertDpToPixel(set.getSliceSpace());
        float shift = Utils.convertDpToPixel(set.getSelectionShift());
        for (int i = 0; i < set.getEntryCount(); i++) {
            float start = startAngleOf(i), sweep = sweepOf(set.getEntryForIndex(i), sum);
            float gap = mRadius > 0 ? (float) Math.toDegrees(space / mRadius) : 0f;
            float out = isHighlighted(i) ? shift : 0f;
            double mid = Math.toRadians(start + sweep / 2);
            float cx = mCenterX + out * (float) Math.cos(mid), cy = mCenterY + out * (float) Math.sin(mid);
            mSlicePaint.setColor(set.getColor(i));
            canvas.drawArc(new RectF(cx - mRadius, cy - mRadius, cx + mRadius, cy + mRadius),
                    start + gap / 2, Math.max(0f, sweep - gap), true, mSlicePaint);
        }
        if (mDrawHole) {
            mSlicePaint.setColor(Color.WHITE);
            mSlicePaint.setAlpha(mTransparentCircleAlpha);
            canvas.drawCircle(mCenterX, mCenterY, mRadius * mTransparentCircleRadiusPercent / 100f, mSlicePaint);
            mSlicePaint.setAlpha(255);
            canvas.drawCircle(mCenterX, mCenterY, mRadius * mHoleRadiusPercent / 100f, mSlicePaint);
        }
        // entry label with its value below, two thirds out from the centre
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            double mid = Math.toRadians(startAngleOf(i) + sweepOf(e, sum) / 2);
            float x = mCenterX + mRadius * 0.66f * (float) Math.cos(mid);
            float y = mCenterY + mRadius * 0.66f * (float) Math.sin(mid);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            if (e.getLabel() != null) {
                setTextStyle(null, mEntryLabelColor, 10f);
                canvas.drawText(e.getLabel(), x, y, mTextPaint);
            }
            if (set.isDrawValuesEnabled()) {
                float value = mUsePercentValues && sum != 0f ? e.getValue() / sum * 100f : e.getValue();
                setTextStyle(null, set.getValueTextColor(), set.getValueTextSize());
                canvas.drawText(set.getValueFormatter().getFormattedValue(value, e, 0, mViewPortHandler),
                        x, y + mTextPaint.getTextSize(), mTextPaint);
            }
        }
    }

    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null || mData.getEntryCount() == 0) {
            return null;
        }
        prepare();
        float dx = x - mCenterX, dy = y - mCenterY;
        if (Math.hypot(dx, dy) > mRadius) {
            return null;
        }
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float relative = ((angle - mRotationAngle) % 360f + 360f) % 360f;
        PieDataSet set = mData.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            float start = startAngleOf(i) - mRotationAngle;
            if (relative >= start && relative < start + sweepOf(set.getEntryForIndex(i), mData.getYValueSum())) {
                return new Highlight(i, set.getEntryForIndex(i).getValue(), 0);
            }
        }
        return null;
    }

    /** The middle of the slice, halfway out. */
    @Override
    protected float[] getMarkerPosition(Highlight high) {
        int index = (int) high.getX();
        double mid = Math.toRadians(startAngleOf(index) + sweepOf(mData.getDataSet().getEntryForIndex(index), mData.getYValueSum()) / 2);
        return new float[]{mCenterX + mRadius / 2f * (float) Math.cos(mid), mCenterY + mRadius / 2f * (float) Math.sin(mid)};
    }
}
