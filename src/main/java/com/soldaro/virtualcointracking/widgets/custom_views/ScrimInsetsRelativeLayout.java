/*
 * RelativeLayout that paints a drawable over the system-window inset areas around its edges.
 * fitSystemWindows stores the insets, turns drawing on when a drawable exists and reports the
 * insets to an optional callback. draw then paints four edge strips over the children.
 */
package com.soldaro.virtualcointracking.widgets.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.soldaro.virtualcointracking.R;

public class ScrimInsetsRelativeLayout
  extends RelativeLayout
{
  private OnInsetsCallback insetsCallback;
  private Rect insets;
  private Rect scrimBounds = new Rect();
  private Drawable scrimDrawable;

  public ScrimInsetsRelativeLayout(Context context)
  {
    super(context);
    initAttributes(context, null, 0);
  }

  public ScrimInsetsRelativeLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initAttributes(context, attrs, 0);
  }

  public ScrimInsetsRelativeLayout(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initAttributes(context, attrs, defStyle);
  }

  private void initAttributes(Context context, AttributeSet attrs, int defStyle)
  {
    // The styleable's insetForeground attribute is read as the scrim drawable.
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsFrameLayout, defStyle, 0);
    if (typedArray != null)
    {
      this.scrimDrawable = typedArray.getDrawable(R.styleable.ScrimInsetsFrameLayout_insetForeground);
      typedArray.recycle();
      // Drawing stays off until fitSystemWindows supplies insets.
      setWillNotDraw(true);
    }
  }

  public void draw(Canvas canvas)
  {
    // The scrim is painted after super.draw, so it lies over the children.
    super.draw(canvas);
    int width = getWidth();
    int height = getHeight();
    if ((this.insets != null) && (this.scrimDrawable != null))
    {
      int saveCount = canvas.save();
      // Translating by the scroll offset keeps the strips at the visible edges while content
      // scrolls.
      canvas.translate(getScrollX(), getScrollY());
      // Top and bottom strips span the full width, and the side strips run only between them so no
      // corner is painted twice; in a 1080x1920 view with top 63 and bottom 126, the top strip
      // covers rows 0 to 63 and the bottom strip rows 1794 to 1920.
      this.scrimBounds.set(0, 0, width, this.insets.top);
      this.scrimDrawable.setBounds(this.scrimBounds);
      this.scrimDrawable.draw(canvas);
      this.scrimBounds.set(0, height - this.insets.bottom, width, height);
      this.scrimDrawable.setBounds(this.scrimBounds);
      this.scrimDrawable.draw(canvas);
      this.scrimBounds.set(0, this.insets.top, this.insets.left, height - this.insets.bottom);
      this.scrimDrawable.setBounds(this.scrimBounds);
      this.scrimDrawable.draw(canvas);
      this.scrimBounds.set(width - this.insets.right, this.insets.top, width, height - this.insets.bottom);
      this.scrimDrawable.setBounds(this.scrimBounds);
      this.scrimDrawable.draw(canvas);
      canvas.restoreToCount(saveCount);
    }
  }

  protected boolean fitSystemWindows(Rect insets)
  {
    // A copy is stored, so later changes to the caller's Rect do not move the scrim.
    this.insets = new Rect(insets);
    setWillNotDraw(this.scrimDrawable == null);
    ViewCompat.postInvalidateOnAnimation(this);
    if (this.insetsCallback != null) {
      this.insetsCallback.onInsetsChanged(insets);
    }
    // Returning true consumes the insets, so children are not given them.
    return true;
  }

  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    if (this.scrimDrawable != null) {
      // As the drawable's callback, this view is invalidated when the drawable changes; the link
      // is cleared on detach.
      this.scrimDrawable.setCallback(this);
    }
  }

  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    if (this.scrimDrawable != null) {
      this.scrimDrawable.setCallback(null);
    }
  }

  public void setOnInsetsCallback(OnInsetsCallback callback)
  {
    this.insetsCallback = callback;
  }

  /**
   * Receives the insets each time fitSystemWindows runs.
   */
  public static abstract interface OnInsetsCallback
  {
    public abstract void onInsetsChanged(Rect insets);
  }
}
