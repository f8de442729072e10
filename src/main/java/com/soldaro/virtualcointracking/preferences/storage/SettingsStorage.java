package com.soldaro.virtualcointracking.preferences.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the preferences that the app's settings are kept in; one instance per process.
 */
public class SettingsStorage {
    private static SettingsStorage instance;
    private final SharedPreferences preferences;

    private SettingsStorage(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static SettingsStorage getInstance(Context context, SharedPreferences preferences) {
        if (instance == null)
            instance = new SettingsStorage(preferences);
        return instance;
    }
}
