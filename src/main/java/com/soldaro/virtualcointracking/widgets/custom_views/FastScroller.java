/*
 * A thin view laid over a list. onDraw places a handle in the view's right half at the list's
 * scroll fraction, and onTouchEvent maps a touch's height to an item position and scrolls there.
 * The pressed flag, set on down and move and cleared on up or cancel, picks the handle color. Both
 * paths do nothing until attachTo has supplied a list.
 */
package com.soldaro.virtualcointracking.widgets.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A drag handle drawn over the right edge of a RecyclerView: it follows the list's scroll position,
 * and dragging it scrolls the list to the same fraction of its items.
 */
public class FastScroller extends View {

    private final Paint paint = new Paint();
    private int handleColor = Color.GRAY;
    private int pressedHandleColor = Color.DKGRAY;
    private boolean pressed = false;
    private RecyclerView recyclerView;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPressedHandleColor(int color) {
        pressedHandleColor = color;
        invalidate();
    }

    /**
     * Follows the given list. The ticker list attaches with mode 2 (its vertical list); the handle
     * tracks vertical scrolling in any mode.
     */
    public void attachTo(RecyclerView recyclerView, int mode) {
        // The scroll listener is added only for a new list, so attaching the same list again does
        // not stack listeners. Each scroll just redraws the handle.
        if (this.recyclerView != recyclerView) {
            this.recyclerView = recyclerView;
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    invalidate();
                }
            });
        }
        invalidate();
    }

    /**
     * 48 dp, or the whole view height if the view is shorter; at density 2 that is 96 px.
     */
    private int handleHeight() {
        return Math.min(getHeight(), (int) (48 * getResources().getDisplayMetrics().density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (recyclerView == null) return;
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        // A list that fits on screen has no scroll range, so no handle is drawn.
        if (range <= 0) return;
        float fraction = Math.min(1f, recyclerView.computeVerticalScrollOffset() / (float) range);
        // Example: range 1000 and offset 250 give fraction 0.25. With a 500 px view and a 96 px
        // handle, the top sits at 0.25 × 404 = 101 px.
        float top = fraction * (getHeight() - handleHeight());
        paint.setColor(pressed ? pressedHandleColor : handleColor);
        canvas.drawRect(getWidth() / 2f, top, getWidth(), top + handleHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                pressed = true;
                int count = recyclerView.getAdapter().getItemCount();
                if (count > 0) {
                    // The touch height is clamped to 0..1, so dragging past either edge pins to
                    // the first or last item. A touch at y 250 in a 500 px view with 101 items
                    // scrolls to position 50.
                    float fraction = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
                    recyclerView.scrollToPosition((int) (fraction * (count - 1)));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                invalidate();
                return true;
        }
        return false;
    }
}
