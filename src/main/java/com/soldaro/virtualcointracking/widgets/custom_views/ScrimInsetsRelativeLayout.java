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

/**
 * Paints scrimDrawable over the system window insets on all four edges and reports new insets
 * through OnInsetsCallback.
 */
public class ScrimInsetsRelativeLayout
  extends RelativeLayout
{
  private OnInsetsCallback insetsCallback;
  private Rect insets;
  private Rect scrimBounds = new Rect();
  private Drawable scrimDrawable;

  public ScrimInsetsRelativeLayout(Context paramContext)
  {
    super(paramContext);
    initAttributes(paramContext, null, 0);
  }

  public ScrimInsetsRelativeLayout(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    initAttributes(paramContext, paramAttributeSet, 0);
  }

  public ScrimInsetsRelativeLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    initAttributes(paramContext, paramAttributeSet, paramInt);
  }

  private void initAttributes(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    // Index 0 of the ScrimInsetsFrameLayout styleable is read as the scrim drawable.
    TypedArray localTypedArray = paramContext.obtainStyledAttributes(paramAttributeSet, R.styleable.ScrimInsetsFrameLayout, paramInt, 0);
    if (localTypedArray != null)
    {
      this.scrimDrawable = localTypedArray.getDrawable(0);
      localTypedArray.recycle();
      // Drawing stays off until insets arrive. fitSystemWindows turns it back on when a drawable
      // exists.
      setWillNotDraw(true);
    }
  }

  public void draw(Canvas paramCanvas)
  {
    // Drawn after the children so the scrim covers them.
    super.draw(paramCanvas);
    int i = getWidth();
    int j = getHeight();
    if ((this.insets != null) && (this.scrimDrawable != null))
    {
      int k = paramCanvas.save();
      // Offsetting by the scroll keeps the scrim on the visible edges while the content scrolls.
      paramCanvas.translate(getScrollX(), getScrollY());
      // With a 1080x1920 view, top 63 and bottom 126, the bands span y 0..63 and 1794..1920. The
      // side bands fill only the space between them, so no corner is painted twice.
      this.scrimBounds.set(0, 0, i, this.insets.top);
      this.scrimDrawable.setBounds(this.scrimBounds);
      this.scrimDrawable.draw(paramCanvas);
      this.scrimBounds.set(0, j - this.insets.bottom, i, j);
      this.scrimDrawable.setBounds(this.scrimBounds);
      this.scrimDrawable.draw(paramCanvas);
      this.scrimBounds.set(0, this.insets.top, this.insets.left, j - this.insets.bottom);
      this.scrimDrawable.setBounds(this.scrimBounds);
      this.scrimDrawable.draw(paramCanvas);
      this.scrimBounds.set(i - this.insets.right, this.insets.top, i, j - this.insets.bottom);
      this.scrimDrawable.setBounds(this.scrimBounds);
      this.scrimDrawable.draw(paramCanvas);
      paramCanvas.restoreToCount(k);
    }
  }

  protected boolean fitSystemWindows(Rect paramRect)
  {
    // Copied so later changes to the passed Rect do not alter the stored insets.
    this.insets = new Rect(paramRect);
    setWillNotDraw(this.scrimDrawable == null);
    ViewCompat.postInvalidateOnAnimation(this);
    if (this.insetsCallback != null) {
      this.insetsCallback.onInsetsChanged(paramRect);
    }
    // Returning true consumes the insets, so children do not receive them.
    return true;
  }

  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    if (this.scrimDrawable != null) {
      // Lets the drawable invalidate this view when it changes. The callback is cleared on detach
      // so the drawable does not keep referring to the view.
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

  public void setOnInsetsCallback(OnInsetsCallback paramOnInsetsCallback)
  {
    this.insetsCallback = paramOnInsetsCallback;
  }

  public static abstract interface OnInsetsCallback
  {
    public abstract void onInsetsChanged(Rect paramRect);
  }
}
