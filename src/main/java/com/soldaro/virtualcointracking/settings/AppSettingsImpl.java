/*
 * Builds the settings from the context's default SharedPreferences and answers theme queries
 * through a ThemePreference over those same preferences. getThemeMode resolves on every call, so a
 * stored TIMED mode can give LIGHT at one hour and DARK at another.
 */
package com.soldaro.virtualcointracking.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import com.soldaro.virtualcointracking.preferences.storage.SettingsStorage;
import com.soldaro.virtualcointracking.theme.ThemeMode;
import com.soldaro.virtualcointracking.theme.ThemePreference;

public class AppSettingsImpl implements AppSettings {

    private ThemePreference themePreference;
    private SettingsStorage storage;

    public AppSettingsImpl(Context context) {
        // ThemePreference reads the stored "theme" string once, in its constructor, from this same
        // instance.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        storage = SettingsStorage.getInstance(context, sharedPreferences);
        themePreference = new ThemePreference(sharedPreferences);
    }

    @Override
    public ThemeMode getThemeMode() {
        return themePreference.getResolvedTheme();
    }

    @Override
    public ThemePreference getThemePreference() {
        return themePreference;
    }
}
