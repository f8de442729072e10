/*
 * Loads the privacy policy page into the WebView of its layout when the activity is created.
 */
package com.soldaro.virtualcointracking.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.superclasses.ThemedActivity;
import com.soldaro.virtualcointracking.network.ServiceFactory;

/**
 * Shows the privacy policy page that the splash screen links to.
 */
public class PrivacyPolicyActivity extends ThemedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        WebView webView = findViewById(R.id.webview_privacy);
        // The address goes through ServiceFactory.apiUrl before loading, the same step
        // CoinDataLoader applies to its requests.
        webView.loadUrl(ServiceFactory.apiUrl("https://app.example/privacy"));
    }
}
