/*
 * For each ThemeMode, the test sets the theme through the application's settings, then opens
 * AboutActivity and a coin detail in FlowActivity. It checks resolved colours against a table: the
 * theme's colorPrimary, the version label's text colour and the chart panel's background. It also
 * checks the contrast of white on the primary colour and of the range buttons against their row.
 * TIMED expects the light colours from 07:00 to 17:59 and the dark ones otherwise. Quotes for BTC
 * are fetched from the stub server and stored in Realm first, for the detail screen to read.
 */
package com.soldaro.virtualcointracking.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.soldaro.virtualcointracking.AgainstStubServer;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.application.MainApplication;
import com.soldaro.virtualcointracking.data.RealmManager;
import com.soldaro.virtualcointracking.network.model.response.CoinQuote;
import com.soldaro.virtualcointracking.theme.ThemeMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ThemedActivityTest extends AgainstStubServer {
    /** Contrast ratio of two colours, 1 (same) to 21 (black and white). */
    static double contrast(int a, int b) {
        // Each luminance is computed once, and the lighter one goes on top, so the result is at
        // least 1 whatever the argument order. For example, white (1.0) against black (0) gives
        // 1.05 / 0.05 = 21.
        double la = luminance(a), lb = luminance(b);
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    /**
     * Computes the relative luminance of an ARGB int, ignoring alpha. Each channel is scaled to
     * 0..1, linearised, then weighted, so the result lies between 0 and 1.
     */
    private static double luminance(int color) {
        double[] weights = {0.2126, 0.7152, 0.0722};
        double luminance = 0;
        for (int i = 0; i < 3; i++) {
            // Shifts of 16, 8 and 0 pick red, green and blue in that order, matching the order of
            // the weights.
            double c = (color >> (16 - 8 * i) & 0xFF) / 255.0;
            // Small channel values are linearised by dividing by 12.92 and larger ones by the
            // power curve. A channel of 0xFF gives c = 1 and stays 1, and 0 stays 0.
            luminance += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return luminance;
    }

    /** The colour a view is drawn on: the background of the nearest view behind it that has one. */
    static int behind(View view) {
        // Walks up through the parents until a background is found. The caller must pass a view
        // with some ancestor that has a background, and that background must be a ColorDrawable
        // for the cast below.
        while (view.getBackground() == null) {
            view = (View) view.getParent();
        }
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void eachModeGivesItsStyle() throws Exception {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours 7 to 17 count as day for TIMED. At 18:30, for example, hour is 18 and the dark
        // colours are expected.
        boolean day = hour > 6 && hour < 18;
        // mode, theme's colorPrimary, Theme* layout background, Theme* text colour
        Object[][] modes = {
                {ThemeMode.DEFAULT, R.color.colorPrimaryDefault, R.color.colorPrimary, R.color.colorDetailsText},
                {ThemeMode.DARK, R.color.colorPrimary1, R.color.colorPrimary1, R.color.white},
                {ThemeMode.TIMED, day ? R.color.colorPrimary2 : R.color.colorPrimary1,
                        day ? R.color.colorPrimary2 : R.color.colorPrimary1, day ? R.color.colorDetailsText : R.color.white},
                {ThemeMode.LIGHT, R.color.colorPrimary2, R.color.colorPrimary2, R.color.colorDetailsText}};
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Fetches up to 100 quotes synchronously. copyToRealmOrUpdate replaces rows with the same
        // primary key, so storing them again does not duplicate them.
        final List<CoinQuote> quotes = MainApplication.apiProvider.getMarketApi().getTicker("BTC", 100).execute().body();
        RealmManager.getInstance().getRealm().executeTransaction(realm -> realm.copyToRealmOrUpdate(quotes));
        for (Object[] mode : modes) {
            // The mode is set before both activities are built, so they are created in that mode.
            app.getSettings().getThemePreference().setTheme((ThemeMode) mode[0]);
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            TypedValue primary = new TypedValue();
            about.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
            // The mode's name is the failure message, so a failed check names the mode.
            assertEquals(mode[0].toString(), about.getResources().getColor((Integer) mode[1]), primary.data);
            // The action bar's icons and the FAB's "+" are white on the primary colour.
            assertTrue(mode[0].toString(), contrast(0xFFFFFFFF, primary.data) > 4.5);
            TextView version = about.findViewById(R.id.about_version);
            assertEquals(mode[0].toString(), about.getResources().getColor((Integer) mode[3]), version.getCurrentTextColor());
            // The Theme* text reads on the page.
            assertTrue(mode[0].toString(), contrast(version.getCurrentTextColor(), behind(version)) > 2.5);

            // The coin detail's chart panel: its labels, lines and range buttons are white.
            Intent intent = new Intent(app, FlowActivity.class).putExtra("type", 1).putExtra("tickerId", "bitcoin");
            // The detail screen is opened for the id "bitcoin" with type 1.
            FlowActivity detail = Robolectric.buildActivity(FlowActivity.class, intent).setup().get();
            View panel = detail.findViewById(R.id.wrapper_histotical_trending_detail);
            // The panel's background is compared with column 2 of the table.
            assertEquals(mode[0].toString(), about.getResources().getColor((Integer) mode[2]), ((ColorDrawable) panel.getBackground()).getColor());
            TextView range = detail.findViewById(R.id.rdBtnDay7);
            // The range button's text is measured against whatever lies behind its radio group.
            assertTrue(mode[0].toString(), contrast(range.getCurrentTextColor(), behind(detail.findViewById(R.id.groupRadioButton))) > 4.5);
        }
    }
}
