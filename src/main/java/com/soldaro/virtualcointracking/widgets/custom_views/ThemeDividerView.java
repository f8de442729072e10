/*
 * Divider view whose background is set once, at inflation, from the hosting activity's theme mode:
 * white for dark, the list-separator colour otherwise.
 */
package com.soldaro.virtualcointracking.widgets.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.superclasses.BasicActivity;
import com.soldaro.virtualcointracking.remote.ColorUtils;
import com.soldaro.virtualcointracking.theme.ThemeMode;

public class ThemeDividerView extends View {

    public ThemeDividerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Requires a BasicActivity context; a later theme change does not repaint an existing
        // divider.
        if (((BasicActivity) context).getThemeMode().equals(ThemeMode.DARK)) {

            this.setBackgroundColor(ColorUtils.getColor(getContext(), android.R.color.white));

        } else {
            this.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.colorListSeparator));

        }

    }
}
