/*
 * Picks one fragment from the int extra "type", gives it the intent's extras as arguments and
 * places it in flow_container. An unknown or absent type finishes the activity at once. On resume,
 * a coin detail fragment is told to refresh its alerts.
 */
package com.soldaro.virtualcointracking.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.superclasses.ThemedActivity;
import com.soldaro.virtualcointracking.fragments.AlertFragment;
import com.soldaro.virtualcointracking.fragments.AlertNewFragment;
import com.soldaro.virtualcointracking.fragments.CoinDetailFragment;
import com.soldaro.virtualcointracking.fragments.FavoritesSelectionFragment;

/**
 * Hosts one screen, chosen by the int extra "type"; the intent's extras become the fragment's
 * arguments.
 */
public class FlowActivity extends ThemedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow);
        // After recreation the fragment manager has already restored the fragment, so building a
        // new one here would add a duplicate screen.
        if (savedInstanceState != null)
            return;
        // Without extras an empty Bundle is used. Its getInt("type") gives 0, which falls to
        // default and closes the activity.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        Fragment fragment;
        switch (extras.getInt("type")) {
            case 1:
                fragment = new CoinDetailFragment();
                break;
            case 3:
                fragment = extras.containsKey("coinSym") ? new AlertNewFragment() : new AlertFragment();
                break;
            case 4:
                // Type 4 shows the same coin detail screen as type 1, only with this flag added to
                // the bundle that becomes its arguments.
                extras.putBoolean("isFromNotifOrWidget", true);
                fragment = new CoinDetailFragment();
                break;
            case 5:
                fragment = new FavoritesSelectionFragment();
                break;
            default:
                finish();
                return;
        }
        fragment.setArguments(extras);
        getSupportFragmentManager().beginTransaction().replace(R.id.flow_container, fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the alert editor: the coin detail's alerts tab shows the stored alerts again.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flow_container);
        if (fragment instanceof CoinDetailFragment)
            ((CoinDetailFragment) fragment).refreshAlerts();
    }
}
