package com.soldaro.virtualcointracking.settings;

import com.soldaro.virtualcointracking.theme.ThemeMode;
import com.soldaro.virtualcointracking.theme.ThemePreference;

/**
 * getThemeMode gives the mode to apply now; getThemePreference allows changing it.
 */
public interface AppSettings {
    ThemeMode getThemeMode();
    ThemePreference getThemePreference();
}
