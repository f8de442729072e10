/*
 * Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components): the form drawn
 * before each labelled data set's name along the chart's bottom.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendForm { SQUARE, CIRCLE, LINE }

    private LegendForm mForm = LegendForm.SQUARE;

    public void setForm(LegendForm form) {
        mForm = form;
    }

    public LegendForm getForm() {
        return mForm;
    }
}
