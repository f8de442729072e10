/*
 * Places a CoinNewsFragment built from the intent extras "coinSlug" and "coinSym" in
 * flow_container, and opens each link it reports in the browser.
 */
package com.soldaro.virtualcointracking.activities;

import android.os.Bundle;

import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.superclasses.ThemedActivity;
import com.soldaro.virtualcointracking.callbacks.Callback;
import com.soldaro.virtualcointracking.fragments.CoinNewsFragment;
import com.soldaro.virtualcointracking.utils.BrowserUtils;

/**
 * Shows the news feed of the coin given by the extras "coinSlug" and "coinSym"; a tapped item's
 * link opens in the browser.
 */
public class NewsActivity extends ThemedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow);
        CoinNewsFragment fragment;
        if (savedInstanceState == null) {
            fragment = CoinNewsFragment.newInstance(getIntent().getStringExtra("coinSlug"),
                    getIntent().getStringExtra("coinSym"));
            getSupportFragmentManager().beginTransaction().replace(R.id.flow_container, fragment).commit();
        } else {
            // After recreation the restored fragment is looked up instead of created, so the
            // listener below reaches it too.
            fragment = (CoinNewsFragment) getSupportFragmentManager().findFragmentById(R.id.flow_container);
        }
        // Set on every create, fresh or restored, because the fragment reports tapped links only
        // through this listener.
        fragment.setLinkListener(new Callback() {
            @Override
            public void onResult(String url) {
                BrowserUtils.openInChrome(NewsActivity.this, url);
            }
        });
    }
}
