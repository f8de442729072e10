/*
 * Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting.components): the horizontal
 * axis, whose labels run along the bottom of the content.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    private boolean mAvoidFirstLastClipping;

    /** Keeps the first and last labels inside the content instead of centred on their value. */
    public void setAvoidFirstLastClipping(boolean enabled) {
        mAvoidFirstLastClipping = enabled;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return mAvoidFirstLastClipping;
    }
}
