package com.soldaro.virtualcointracking.settings;

import com.soldaro.virtualcointracking.theme.ThemeMode;
import com.soldaro.virtualcointracking.theme.ThemePreference;

/**
 * getTheme gives the mode to apply now; getThemePreference allows changing it.
 */
public interface AppSettings {
    ThemeMode getTheme();
    ThemePreference getThemePreference();
}
