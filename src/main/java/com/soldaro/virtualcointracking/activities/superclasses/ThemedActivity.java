package com.soldaro.virtualcointracking.activities.superclasses;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.PreferenceManager;

import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.theme.ThemeMode;

public class ThemedActivity extends BasicActivity {

   private SharedPreferences preferences;
   void applyTheme(){
      ThemeMode result = getThemeMode().resolve();
      // LIGHT and DEFAULT get their own styles; every other resolved mode gets the dark style.
      int resStyle = result.equals(ThemeMode.LIGHT) ? R.style.AppThemeLight : result.equals(ThemeMode.DEFAULT) ? R.style.AppThemeDefault : R.style.AppThemeDark;
      setTheme(resStyle);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // The theme is set after super.onCreate, so only views inflated later by subclasses use it.
      super.onCreate(savedInstanceState);
      preferences = PreferenceManager.getDefaultSharedPreferences(this);
      applyTheme();
   }

   @Override
   protected void onResume() {
      super.onResume();
      // The theme is resolved again on each resume.
      applyTheme();
   }

}
