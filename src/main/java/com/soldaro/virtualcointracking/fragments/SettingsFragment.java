/*
 * Builds the settings screen from a preference XML resource and handles taps on its theme, default
 * currency, feedback and about entries. The host activity must be both a PreferencesActivity and
 * an AppSettings, because onCreatePreferences casts it to each. The AppSettings host supplies the
 * resolved theme shown as the summary and receives any newly chosen theme. Choosing a theme stores
 * its index under THEME in the default shared preferences and restarts the activity from its own
 * intent. Choosing a currency stores its upper-cased code through SharedPrefs.
 */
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.currency.picker.CurrencyEntry;
import com.currency.picker.CurrencyPickListener;
import com.currency.picker.CurrencyPickerDialog;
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

public class SettingsFragment extends android.support.v7.preference.PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private Preference themePref;
    private Preference currencyPref;
    private Preference feedbackPref;
    private Preference aboutPref;
    private PreferencesActivity activity;
    private AppSettings themeHost;
    SharedPreferences preferences;

    /**
     * Finishes the activity and starts it again from the same intent, with fade animations. A null
     * activity, as returned by getActivity() once the fragment is detached, is ignored.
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
     * Stores the list index of the chosen theme, which getSavedTheme reads back to preselect the
     * dialog item.
     */
    private void saveTheme(int selectedTheme) {
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .edit()
                .putInt("THEME", selectedTheme)
                .apply();
    }

    /**
     * Inflates the preference XML, finds the four entries by key and makes this fragment their
     * click listener. It reads the theme from themeHost, so themeHost must be assigned first. A
     * theme matching none of the four modes keeps the summary from the XML.
     */
    private void setupPreferences() {
        addPreferencesFromResource(R.xml.settings_prefs);
        themePref = findPreference("theme");
        currencyPref = findPreference("defaultCurrency");
        feedbackPref = findPreference("sendFeedback");
        aboutPref = findPreference("appApp");

        ThemeMode theme = themeHost.getThemePreference().getResolvedTheme();

        if (theme == ThemeMode.DEFAULT) {
            themePref.setSummary("Default");
        } else if (theme == ThemeMode.DARK) {
            themePref.setSummary("Material Dark");
        } else if (theme == ThemeMode.TIMED) {
            themePref.setSummary("Daytime");
        } else if (theme == ThemeMode.LIGHT) {
            themePref.setSummary("Material Light");
        }

        themePref.setOnPreferenceClickListener(this);
        currencyPref.setOnPreferenceClickListener(this);
        feedbackPref.setOnPreferenceClickListener(this);
        aboutPref.setOnPreferenceClickListener(this);
    }

    private void loadPreferenceManager() {
        preferences = android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    /**
     * Returns 0, the first dialog item, when no theme has been saved.
     */
    private int getSavedTheme() {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("THEME", 0);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setHasOptionsMenu(false);
        // Both casts apply to the same host activity and throw ClassCastException if it does not
        // implement each type.
        activity = (PreferencesActivity) getActivity();
        themeHost = (AppSettings) getActivity();

        setupPreferences();
        loadPreferenceManager();
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        String key = preference.getKey();
        if (TextUtils.equals(key, "theme")) {
            int selected = getSavedTheme();
            final String[] themeNames = getResources().getStringArray(R.array.theme);
            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity());
            dialogBuilder.items(themeNames)
                    .itemsCallbackSingleChoice(selected, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            // The selected item index is turned into a ThemeMode, so the order of
                            // the theme string array is what links each label to a mode.
                            ThemeMode selectedMode = ThemeMode.fromValue(which);
                            if (selectedMode == ThemeMode.DEFAULT) {
                                preference.setSummary("Default");
                            } else if (selectedMode == ThemeMode.DARK) {
                                preference.setSummary("Material Dark");
                            } else if (selectedMode == ThemeMode.TIMED) {
                                preference.setSummary("Daytime");
                            } else if (selectedMode == ThemeMode.LIGHT) {
                                preference.setSummary("Material Light");
                            }

                            // The mode goes to the host first and the index to preferences, and
                            // only then does the restart rebuild the activity.
                            themeHost.getThemePreference().setTheme(selectedMode);
                            saveTheme(which);
                            dialog.dismiss();
                            restartActivity(getActivity());
                            return true;
                        }
                    });
            dialogBuilder.title(R.string.theme);
            MaterialDialog themeDialog = dialogBuilder.build();
            themeDialog.show();
            return false;
        } else if (TextUtils.equals(key, "defaultCurrency")) {
            showCurrencyPicker();
            return false;
        } else if (TextUtils.equals(key, "sendFeedback")) {
            final Intent email = new Intent(android.content.Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", "feedback@app-mail.example", null));
            email.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback : " + getString(R.string.app_name));
            // The chooser is shown only when some installed app can handle the mailto intent;
            // otherwise a toast tells the user the address to write to.
            PackageManager packageManager = getActivity().getPackageManager();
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

        final CurrencyPickerDialog picker = CurrencyPickerDialog.newInstance("");
        List<CurrencyEntry> currencies = new ArrayList<CurrencyEntry>(CurrencyEntry.getAll());
        ListIterator<CurrencyEntry> currenciesIt = currencies.listIterator();
        List<String> specifiedCurrenciesList = Arrays.asList(getResources().getStringArray(R.array.currency_array));
        // Keep only the currencies listed in the resources
        while (currenciesIt.hasNext()) {
            CurrencyEntry currency = currenciesIt.next();
            // Codes are upper-cased before matching, so the resource array must list upper-case
            // codes.
            if (!specifiedCurrenciesList.contains(currency.getCode().toUpperCase())) {
                currenciesIt.remove();
            }
        }
        int indexRub = -1;

        // Finds the first entry whose code is RUB, in any letter case.
        for (int j = 0; j < currencies.size(); j++) {
            if (currencies.get(j).getCode().toUpperCase().equals("RUB")) {
                indexRub = j;
                break;
            }
        }

        // Move RUB to the third position
        CurrencyEntry rub = currencies.get(indexRub);
        currencies.remove(indexRub);
        // Inserting at index 2 needs at least two other entries left after the removal.
        currencies.add(2, rub);

        picker.setCurrencies(currencies);
        picker.setListener(new CurrencyPickListener() {
            @Override
            public void onSelectCurrency(String name, String code, String symbol, int flagDrawableResID) {
                // The chosen code is stored upper-cased, and the picker closes itself.
                SharedPrefs.setCurrency(code.toUpperCase());
                picker.dismiss();

            }

        });

        picker.show(getFragmentManager(), "CURRENCY_PICKER");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with registering in onResume, so change events arrive only
        // while the screen is in the foreground.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Looks up the changed key on this screen; a key with no matching preference is ignored.
        Preference preference = findPreference(key);

        if (preference == null) {
            return;
        }

        if (preference.getKey() == null) {

        }

    }
}
