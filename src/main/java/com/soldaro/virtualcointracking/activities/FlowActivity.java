package com.soldaro.virtualcointracking.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.superclasses.ThemedActivity;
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
        if (savedInstanceState != null)
            return;
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        Fragment fragment;
        switch (extras.getInt("type")) {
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
}
