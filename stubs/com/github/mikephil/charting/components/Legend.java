/*
 * Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components): the legend's
 * settings (form, text style, shown or not); the stand-in charts don't draw a legend.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendForm { SQUARE, CIRCLE, LINE }

    private LegendForm mForm = LegendForm.SQUARE;

    public void setForm(LegendForm form) {
        mForm = form;
    }
}
