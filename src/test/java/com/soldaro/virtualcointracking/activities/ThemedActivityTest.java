package com.soldaro.virtualcointracking.activities;

import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaro.virtualcointracking.AgainstStubServer;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.application.MainApplication;
import com.soldaro.virtualcointracking.theme.ThemeMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ThemedActivityTest extends AgainstStubServer {
    @Test
    public void eachModeGivesItsStyle() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        boolean day = hour > 6 && hour < 18;
        // mode, theme's colorPrimary, Theme* layout background, Theme* text colour
        Object[][] modes = {
                {ThemeMode.DEFAULT, R.color.colorPrimaryDefault, R.color.colorPrimary, R.color.colorDetailsText},
                {ThemeMode.DARK, R.color.colorPrimary1, R.color.colorPrimary1, R.color.white},
                {ThemeMode.TIMED, day ? R.color.colorPrimary2 : R.color.colorPrimary1,
                        day ? R.color.colorPrimary2 : R.color.colorPrimary1, day ? R.color.colorDetailsText : R.color.white},
                {ThemeMode.LIGHT, R.color.colorPrimary2, R.color.colorPrimary2, R.color.colorDetailsText}};
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        for (Object[] mode : modes) {
            app.getUpdater().getThemePreference().setTheme((ThemeMode) mode[0]);
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            TypedValue primary = new TypedValue();
            about.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
            assertEquals(mode[0].toString(), about.getResources().getColor((Integer) mode[1]), primary.data);
            ViewGroup root = (ViewGroup) about.findViewById(R.id.about_version).getParent();
            assertEquals(mode[0].toString(), about.getResources().getColor((Integer) mode[2]), ((ColorDrawable) root.getBackground()).getColor());
            TextView version = about.findViewById(R.id.about_version);
            assertEquals(mode[0].toString(), about.getResources().getColor((Integer) mode[3]), version.getCurrentTextColor());
        }
    }
}
