/*
 * Relative layout that paints its background once, at inflation, with a colour picked by the
 * hosting activity's theme mode: one colour each for LIGHT, DARK and DEFAULT.
 */
package com.soldaro.virtualcointracking.widgets.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.superclasses.BasicActivity;
import com.soldaro.virtualcointracking.remote.ColorUtils;
import com.soldaro.virtualcointracking.theme.ThemeMode;

public class ThemeRelativeLayout extends RelativeLayout {

    public ThemeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with any context that is not a BasicActivity makes this cast throw
        // ClassCastException.
        BasicActivity activity = (BasicActivity) context;
        // Any other mode leaves the background given by the XML attributes unchanged.
        if (activity.getThemeMode().equals(ThemeMode.LIGHT)) {

            this.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.colorPrimary2));

        } else if (activity.getThemeMode().equals(ThemeMode.DARK)) {

            this.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.colorPrimary1));

        } else if (activity.getThemeMode().equals(ThemeMode.DEFAULT)) {

            this.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.colorPrimary));

        }

    }
}
