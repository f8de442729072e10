/*
 * Stand-in for MPAndroidChart's Utils (com.github.mikephil.charting.utils): the dp to pixel
 * conversion the stand-in charts and renderers share.
 */
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public abstract class Utils {

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
