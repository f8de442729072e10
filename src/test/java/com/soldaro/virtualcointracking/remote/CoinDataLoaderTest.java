/*
 * Checks that data the app loads from the stub server reaches the application's static map and
 * SharedPrefs: coin extras requested at application start, and FX rates from a task started by
 * hand. waitFor alternates short sleeps with running the main looper, so results that are posted
 * to the main thread get to land.
 */
package com.soldaro.virtualcointracking.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldaro.virtualcointracking.AgainstStubServer;
import com.soldaro.virtualcointracking.application.MainApplication;
import com.soldaro.virtualcointracking.data.SharedPrefs;
import com.soldaro.virtualcointracking.model.CoinExtras;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Coin extras and FX rates from the stub server reach the app's maps and preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class CoinDataLoaderTest extends AgainstStubServer {
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of 20 ms, about 10 s, before the final check fails the test.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    @Test
    public void coinExtrasAndFxRatesArrive() throws Exception {
        // With nothing stored, the application's start asked for the coin extras.
        waitFor(() -> MainApplication.coinExtras.containsKey("ETH"));
        // One entry per stub coin, keyed by symbol.
        assertEquals(108, MainApplication.coinExtras.size());
        CoinExtras ethereum = MainApplication.coinExtras.get("ETH");
        assertEquals(1027, ethereum.getCMCId());
        assertEquals("https://www.ethereum.org", ethereum.getWebsiteUrl());
        // Parsing with the map's full generic type makes Gson build CoinExtras values rather than
        // plain maps.
        HashMap<String, CoinExtras> stored = new Gson().fromJson(SharedPrefs.getString("coinextras", ""),
                new TypeToken<HashMap<String, CoinExtras>>() {
                }.getType());
        assertEquals("https://www.ethereum.org/whitepaper.pdf", stored.get("ETH").getWhitepaperUrl());

        // BRL being stored is taken as the sign that the task has written its rates.
        new CoinDataLoader.FxRatesTask().execute();
        waitFor(() -> SharedPrefs.contains("fx_BRL"));
        // Rates are floats, hence the small deltas; KRW's larger value gets a wider one.
        assertEquals(0.7712f, SharedPrefs.getRateToUsd("GBP"), 1e-6);
        assertEquals(0.8625f, SharedPrefs.getRateToUsd("EUR"), 1e-6);
        assertEquals(1128.5f, SharedPrefs.getRateToUsd("KRW"), 1e-3);
    }
}
