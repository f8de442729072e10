/*
 * Shows the installed version name in the about layout, looked up from the package manager by the
 * app's own package name.
 */
package com.soldaro.virtualcointracking.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.superclasses.ThemedActivity;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends ThemedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView version = findViewById(R.id.about_version);
        // The lookup is for this app's own package. If it fails anyway, the stack trace is printed
        // and the view keeps its layout text.
        try {
            version.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
