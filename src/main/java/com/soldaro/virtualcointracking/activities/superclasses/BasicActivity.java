/*
 * Serves as an activity base that answers the AppSettings theme queries by delegating to the
 * settings held by the application object, which are fetched on the first query and then cached in
 * component.
 */
package com.soldaro.virtualcointracking.activities.superclasses;

import android.support.v7.app.AppCompatActivity;

import com.soldaro.virtualcointracking.application.MainApplication;
import com.soldaro.virtualcointracking.settings.AppSettings;
import com.soldaro.virtualcointracking.settings.AppSettingsImpl;
import com.soldaro.virtualcointracking.theme.ThemeMode;
import com.soldaro.virtualcointracking.theme.ThemePreference;

public class BasicActivity extends AppCompatActivity implements AppSettings {

	private AppSettings component;
	private boolean initialized = false;

	private void initComponent(){
		component = getMainApplication().getSettings();
		initialized = true;
	}

	/**
	 * Returns null when the application is not a MainApplication, so initComponent and
	 * getAppComponent would then throw a NullPointerException.
	 */
	public MainApplication getMainApplication(){
		if (getApplication() instanceof MainApplication)
			return (MainApplication) getApplication();
		else
			return null;
	}

	@Override
	public ThemeMode getThemeMode() {
		if (!initialized) initComponent();
		return component.getThemeMode();
	}

	@Override
	public ThemePreference getThemePreference() {
		if (!initialized) initComponent();
		return component.getThemePreference();
	}

	public AppSettingsImpl getAppComponent() {
		return getMainApplication().getSettings();
	}
}
