package com.soldaro.virtualcointracking.activities.superclasses;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.PreferenceManager;

import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.theme.ThemeMode;

public class ThemedActivity extends BasicActivity {

   private SharedPreferences preferences;
   private int resStyle;
   void applyTheme(){
      ThemeMode result = getThemeMode().resolve();
      // LIGHT and DEFAULT get their own styles; every other resolved mode gets the dark style.
      resStyle = result.equals(ThemeMode.LIGHT) ? R.style.AppThemeLight : result.equals(ThemeMode.DEFAULT) ? R.style.AppThemeDefault : R.style.AppThemeDark;
      setTheme(resStyle);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // The theme is set before super.onCreate: fragments it restores may build the action bar.
      applyTheme();
      super.onCreate(savedInstanceState);
      preferences = PreferenceManager.getDefaultSharedPreferences(this);
   }

   @Override
   protected void onResume() {
      super.onResume();
      // The theme is resolved again on each resume; setTheme restyles no window that exists
      // already, so a style that differs from the one this activity was created with recreates it.
      int created = resStyle;
      applyTheme();
      if (resStyle != created) recreate();
   }

}
