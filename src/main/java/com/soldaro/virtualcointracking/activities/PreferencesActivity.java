/*
 * Puts a SettingsFragment straight into the window's content view, with no layout of its own.
 */
package com.soldaro.virtualcointracking.activities;

import android.os.Bundle;

import com.soldaro.virtualcointracking.activities.superclasses.ThemedActivity;
import com.soldaro.virtualcointracking.fragments.SettingsFragment;

/**
 * Hosts the settings screen.
 */
public class PreferencesActivity extends ThemedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity already has its fragment restored, so adding another would stack
        // two settings screens.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
