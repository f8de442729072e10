package com.soldaro.virtualcointracking.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldaro.virtualcointracking.AgainstStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The alerts' start-up part: the application loads stored alerts and moves the old ones into them once.
 */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest extends AgainstStubServer {
    @Test
    public void startLoadsAlertsAndMigratesOldOnesOnce() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        SharedPreferences crc = app.getSharedPreferences("CRC", Context.MODE_PRIVATE);
        // As an older version left them: the new list for BTC, and the old map with one alert per
        // coin, where LTC's has no value set.
        crc.edit().remove("oldAlertsMigrated")
                .putString("alertsNew", "{\"BTC\":[{\"currency\":\"USD\",\"high\":9000.0,\"low\":0.0,\"enabled\":true,\"uuid\":\"a\"}]}")
                .putString("alerts", "{\"ETH\":{\"currency\":\"EUR\",\"high\":0.0,\"low\":150.0,\"enabled\":true,\"uuid\":\"b\"},"
                        + "\"LTC\":{\"currency\":\"USD\",\"high\":0.0,\"low\":0.0,\"uuid\":\"c\"}}")
                .commit();

        app.onCreate();
        assertEquals(9000f, MainApplication.alertsByCoin.get("BTC").get(0).getHigh(), 0);
        assertEquals(150f, MainApplication.alertsByCoin.get("ETH").get(0).getLow(), 0);
        assertFalse(MainApplication.alertsByCoin.containsKey("LTC"));
        assertEquals(2, MainApplication.getAlertState("ETH"));
        assertTrue(crc.getString("alertsNew", "").contains("\"b\""));
        assertEquals("", crc.getString("alerts", null));
        assertEquals(1, crc.getInt("oldAlertsMigrated", 0));

        // A later start loads the merged alerts and migrates nothing again.
        crc.edit().putString("alerts", crc.getString("alertsNew", "").replace("[", "").replace("]", "")).commit();
        app.onCreate();
        assertEquals(1, MainApplication.alertsByCoin.get("ETH").size());
        assertEquals(1, MainApplication.alertsByCoin.get("BTC").size());
    }
}
