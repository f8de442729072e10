/*
 * Keeps one process-wide ConnectivityManager and answers whether the active network is connected.
 */
package com.soldaro.virtualcointracking.remote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network; init must run first (MainApplication does).
 */
public class NetworkMonitor {
    private static NetworkMonitor instance;
    private ConnectivityManager connectivityManager;

    public static NetworkMonitor getInstance() {
        if (instance == null)
            instance = new NetworkMonitor();
        return instance;
    }

    /**
     * Until this call, connectivityManager is null and isOnline would fail on it.
     */
    public void init(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isOnline() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline, as does a network that exists but
        // is not connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
