/*
 * Text view that sets its text colour once, at inflation, from the hosting activity's theme mode:
 * white for dark, the details-text colour for every other mode.
 */
package com.soldaro.virtualcointracking.widgets.custom_views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.superclasses.BasicActivity;
import com.soldaro.virtualcointracking.remote.ColorUtils;
import com.soldaro.virtualcointracking.theme.ThemeMode;

public class ThemedTextView extends AppCompatTextView {

    public ThemedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The context must be a BasicActivity, or this cast throws ClassCastException.
        if (((BasicActivity) context).getThemeMode().equals(ThemeMode.DARK)) {

            this.setTextColor(ColorUtils.getColor(getContext(), android.R.color.white));

        } else {
            this.setTextColor(ColorUtils.getColor(getContext(), R.color.colorDetailsText));

        }

    }
}
