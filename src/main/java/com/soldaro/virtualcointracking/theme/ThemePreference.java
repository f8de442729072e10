package com.soldaro.virtualcointracking.theme;

import android.content.SharedPreferences;

public class ThemePreference {
    private ThemeMode theme;
    private SharedPreferences preferences;

    public ThemePreference(SharedPreferences preferences){
        this.preferences = preferences;
        String storedValue = preferences.getString("theme", "0"); //default value is 0
        // Throws NumberFormatException if the stored string is not an integer.
        int themeValue = Integer.parseInt(storedValue);
        // TIMED is kept as it is, so getResolvedTheme follows the current hour.
        theme = ThemeMode.fromValue(themeValue);
    }

    public ThemeMode getResolvedTheme(){
        return theme.resolve();
    }

    public ThemePreference setTheme(ThemeMode theme) {
        this.theme = theme;
        // Saves the unresolved value, so TIMED persists as 2.
        preferences.edit().putString("theme", Integer.toString(theme.getValue())).apply();//esto es para guardar los ajustes
        return this;
    }

}
