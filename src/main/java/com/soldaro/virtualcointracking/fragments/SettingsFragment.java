package com.soldaro.virtualcointracking.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.preference.Preference;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.b.a.b_2;
import com.b.a.c_2;
import com.b.a.d_2;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.AboutActivity;
import com.soldaro.virtualcointracking.activities.PreferencesActivity;
import com.soldaro.virtualcointracking.settings.AppSettings;
import com.soldaro.virtualcointracking.theme.ThemeMode;
import com.soldaro.virtualcointracking.data.SharedPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

/**
 * Preference screen for theme, default currency, feedback and about. The host activity must be
 * both a PreferencesActivity and an AppSettings, or the casts at creation throw
 * ClassCastException.
 */
public class SettingsFragment extends android.support.v7.preference.f implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.c_2 {
    private Preference themePref;
    private Preference currencyPref;
    private Preference feedbackPref;
    private Preference aboutPref;
    private PreferencesActivity activity;
    private AppSettings themeHost;
    SharedPreferences preferences;

    /**
     * Finishing and restarting with the activity's own intent recreates it so a new theme takes
     * effect. A null activity, as after detaching, is ignored.
     */
    public static void restartActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        activity.finish();
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        activity.startActivity(activity.getIntent());

    }

    /**
     * Stores the dialog index under "THEME". getSavedTheme reads it back as 0 when absent, so the
     * first entry is preselected.
     */
    private void saveTheme(int selectedTheme) {
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .edit()
                .putInt("THEME", selectedTheme)
                .apply();
    }

    private void setupPreferences() {
        b(R.xml.settings_prefs);
        themePref = a("theme");
        currencyPref = a("defaultCurrency");
        feedbackPref = a("sendFeedback");
        aboutPref = a("appApp");

        // The same label mapping appears in the dialog callback, and both must stay in step. A
        // mode matching no branch leaves the summary unchanged.
        ThemeMode theme = themeHost.getThemePreference().get();

        if (theme == ThemeMode.DEFAULT) {
            themePref.a("Default");
        } else if (theme == ThemeMode.DARK) {
            themePref.a("Material Dark");
        } else if (theme == ThemeMode.TIMED) {
            themePref.a("Daytime");
        } else if (theme == ThemeMode.LIGHT) {
            themePref.a("Material Light");
        }

        themePref.a(this);
        currencyPref.a(this);
        feedbackPref.a(this);
        aboutPref.a(this);
    }

    private void loadPreferenceManager() {
        preferences = android.support.v7.preference.i.a(getActivity());
    }

    private int getSavedTheme() {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("THEME", 0);
    }

    @Override
    public void a(Bundle bundle, String s) {
        setHasOptionsMenu(false);
        activity = (PreferencesActivity) getActivity();
        themeHost = (AppSettings) getActivity();

        setupPreferences();
        loadPreferenceManager();
    }

    @Override
    public boolean a(final Preference preference) {
        String key = preference.B();
        if (TextUtils.equals(key, "theme")) {
            int selected = getSavedTheme();
            // The clicked index goes through ThemeMode.fromValue, so the order of R.array.theme
            // must match those values.
            final String[] colors = getResources().getStringArray(R.array.theme);
            com.afollestad.materialdialogs.f.a_2 dialogBuilder = new com.afollestad.materialdialogs.f.a_2(getActivity());
            dialogBuilder.a(colors)
                    .a(selected, new com.afollestad.materialdialogs.f.g() {
                        @Override
                        public boolean a(com.afollestad.materialdialogs.f dialog, View view, int which, CharSequence text) {
                            ThemeMode selectedMode = ThemeMode.fromValue(which);
                            if (selectedMode == ThemeMode.DEFAULT) {
                                preference.a("Default");
                            } else if (selectedMode == ThemeMode.DARK) {
                                preference.a("Material Dark");
                            } else if (selectedMode == ThemeMode.TIMED) {
                                preference.a("Daytime");
                            } else if (selectedMode == ThemeMode.LIGHT) {
                                preference.a("Material Light");
                            }

                            // The choice is written to the host and to default preferences before
                            // the restart, so the recreated activity picks it up.
                            themeHost.getThemePreference().set(selectedMode);
                            saveTheme(which);
                            dialog.dismiss();
                            restartActivity(getActivity());
                            return true;
                        }
                    });
            dialogBuilder.a(R.string.theme);
            com.afollestad.materialdialogs.f theme = dialogBuilder.b();
            theme.show();
            return false;
        } else if (TextUtils.equals(key, "defaultCurrency")) {
            showCurrencyPicker();
            return false;
        } else if (TextUtils.equals(key, "sendFeedback")) {
            final Intent email = new Intent(android.content.Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", "feedback@app-mail.example", null));
            email.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback : " + getString(R.string.app_name));
            PackageManager packageManager = getActivity().getPackageManager();
            // Starting the chooser with no mail app installed would throw
            // ActivityNotFoundException. Without one, the address is shown in a toast instead.
            List activities = packageManager.queryIntentActivities(email,
                    PackageManager.MATCH_DEFAULT_ONLY);
            boolean isIntentSafe = activities.size() > 0;
            if (isIntentSafe) {
                startActivity(Intent.createChooser(email, getResources().getString(R.string.feedback)));
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.send_email_to) + " feedback@app-mail.example", Toast.LENGTH_LONG).show();
            }
        } else if (TextUtils.equals(key, "appApp")) {
            startActivity(new Intent(getActivity(), AboutActivity.class));
        }
        return false;
    }

    private void showCurrencyPicker() {

        final b_2 picker = b_2.a("");
        List<d_2> currencies = new ArrayList<d_2>(d_2.e());
        ListIterator<d_2> currenciesIt = currencies.listIterator();
        List<String> specifiedCurrenciesList = Arrays.asList(getResources().getStringArray(R.array.currency_array));
        // Keep only the currencies listed in the resources
        while (currenciesIt.hasNext()) {
            d_2 d = currenciesIt.next();
            // Codes are upper-cased before the lookup, so the resource list must hold upper-case
            // codes.
            if (!specifiedCurrenciesList.contains(d.a().toUpperCase())) {
                currenciesIt.remove();
            }
        }
        int indexRub = -1;

        for (int j = 0; j < currencies.size(); j++) {
            if (currencies.get(j).a().toUpperCase().equals("RUB")) {
                indexRub = j;
                break;
            }
        }

        // Move RUB to the third position
        d_2 rub = currencies.get(indexRub);
        // Example: [A, B, C, RUB] becomes [A, B, RUB, C]. add(2, …) needs at least two other
        // currencies left in the list.
        currencies.remove(indexRub);
        currencies.add(2, rub);

        picker.a(currencies);
        picker.a(new c_2() {
            @Override
            public void a(String name, String code, String symbol, int flagDrawableResID) {
                // Stored upper-cased, matching the resource list used to filter the picker.
                SharedPrefs.setCurrency(code.toUpperCase());
                picker.dismiss();

            }

        });

        picker.show(getFragmentManager(), "CURRENCY_PICKER");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is registered only while resumed, so changes made while paused are not
        // delivered.
        a().H().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        a().H().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys with no preference on this screen are ignored.
        Preference preference = a(key);

        if (preference == null) {
            return;
        }

        if (preference.B() == null) {

        }

    }
}
