package com.soldaro.virtualcointracking.data;

import android.content.Context;

import com.google.gson.Gson;
import com.soldaro.virtualcointracking.AgainstStubServer;
import com.soldaro.virtualcointracking.network.model.response.CoinQuote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;
import java.util.Map;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J20: a store written at an older schema version, opened through RealmManager.initRealm's
 * configuration, comes back migrated.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRealmMigrationTest extends AgainstStubServer {
    private static final String OLD_STORE = "\"ChartObject\":{\"fields\":[\"id\",\"timeSeries\"],"
            + "\"rows\":[{\"id\":\"bitcoin24\",\"timeSeries\":[{\"value\":1.5}]}]},"
            + "\"RealmFloat\":{\"fields\":[\"value\"],\"rows\":[]},"
            + "\"GlobalTicker\":{\"fields\":[\"rank\",\"priceUsd\",\"priceBtc\",\"priceEur\","
            + "\"priceRub\",\"_24hVolumeUsd\",\"_24hVolumeBtc\",\"_24hVolumeEur\",\"_24hVolumeRub\",\"marketCapEur\","
            + "\"marketCapRub\",\"availableSupply\",\"totalSupply\",\"lastUpdated\"],\"rows\":[{\"rank\":\"1\","
            + "\"priceUsd\":\"6500.5\",\"priceBtc\":\"1.0\",\"priceEur\":\"5500\",\"_24hVolumeUsd\":\"3e9\","
            + "\"_24hVolumeBtc\":\"abc\",\"availableSupply\":\"16700000\",\"totalSupply\":\"16700000\","
            + "\"lastUpdated\":\"1510000000\"}]},"
            + "\"CoinQuote\":{\"fields\":[\"id\",\"symbol\"],\"rows\":[{\"id\":\"bitcoin\",\"symbol\":\"BTC\"}]}";

    private Realm reopen(int version, String classes) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), "default.realm"))) {
            out.write("{\"schemaVersion\":" + version + ",\"classes\":{" + classes + "}}");
        }
        RealmManager.initRealm(app);
        return RealmManager.getDefaultRealm();
    }

    @Test
    public void versionThreeStoreIsMigratedToSix() throws Exception {
        SharedPrefs.putString2("lastGlobalUpdate", "1510000000000");
        Realm realm = reopen(3, OLD_STORE);

        assertEquals(0, realm.where(ChartObject.class).count());
        assertEquals("BTC", realm.where(CoinQuote.class).equalTo("id", "bitcoin").findFirst().getSymbol());
        assertEquals("0", SharedPrefs.getString2("lastGlobalUpdate", ""));
        Map<?, ?> stored;
        try (FileReader in = new FileReader(new File(RuntimeEnvironment.getApplication().getFilesDir(), "default.realm"))) {
            stored = new Gson().fromJson(in, Map.class);
        }
        assertEquals(6.0, stored.get("schemaVersion"));
        Map<?, ?> ticker = (Map<?, ?>) ((List<?>) ((Map<?, ?>) ((Map<?, ?>) stored.get("classes")).get("GlobalTicker")).get("rows")).get(0);
        assertEquals(1.0, ticker.get("rank"));
        assertEquals(6500.5, ticker.get("priceUsd"));
        assertEquals(3e9, ticker.get("_24hVolumeUsd"));
        assertEquals(0.0, ticker.get("_24hVolumeBtc"));
        assertEquals(1510000000.0, ticker.get("lastUpdated"));
        assertEquals(0.0, ticker.get("maxSupply"));
        assertFalse(ticker.containsKey("priceEur"));
    }

    @Test
    public void versionFiveChartIsKeptAndGainsVolumes() throws Exception {
        String chart = "\"ChartObject\":{\"fields\":[\"id\",\"timeSeries\",\"lastUpdate\",\"firstTimestamp\",\"lastTimestamp\"],"
                + "\"rows\":[{\"id\":\"bitcoin24\",\"timeSeries\":[],\"lastUpdate\":1510000000000,\"firstTimestamp\":5,\"lastTimestamp\":9}]},"
                + "\"RealmFloat\":{\"fields\":[\"value\"],\"rows\":[]},\"GlobalTicker\":{\"fields\":[\"rank\"],\"rows\":[]}";
        Realm realm = reopen(5, chart);

        ChartObject stored = realm.where(ChartObject.class).equalTo("id", "bitcoin24").findFirst();
        assertEquals(1510000000000L, stored.getLastUpdate());
        assertEquals(9, stored.getLastTimestamp());
        assertTrue(stored.getVolumes().isEmpty());
    }
}
