/*
 * Checks that a store file written at an older schema version comes back upgraded when
 * RealmManager.initRealm opens it. reopen writes a JSON document with a schemaVersion and
 * per-class rows into the app's files directory as default.realm, then initializes and returns the
 * default realm, so each test sets exactly what the migration starts from. The version-3 case
 * checks converted ticker fields, dropped charts, the reset global update time, the rewritten file
 * and the main screen's list offline. The version-5 case checks that a chart is kept and gains an
 * empty volume list.
 */
package com.soldaro.virtualcointracking.data;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.soldaro.virtualcointracking.AgainstStubServer;
import com.soldaro.virtualcointracking.R;
import com.soldaro.virtualcointracking.activities.MainActivity;
import com.soldaro.virtualcointracking.fragments.TickerListFragmentTest;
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
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A store written at an older schema version, opened through RealmManager.initRealm's
 * configuration, comes back migrated.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRealmMigrationTest extends AgainstStubServer {
    /**
     * Version-3 rows: one chart and one bitcoin ticker whose numbers are mostly strings, one of
     * them ("abc") not a number and marketCapUsd already numeric, while several listed fields have
     * no value in the row. The text stops inside the CoinQuote rows array, which oldStore must
     * close.
     */
    private static final String OLD_STORE = "\"ChartObject\":{\"fields\":[\"id\",\"timeSeries\"],"
            + "\"rows\":[{\"id\":\"bitcoin24\",\"timeSeries\":[{\"value\":1.5}]}]},"
            + "\"RealmFloat\":{\"fields\":[\"value\"],\"rows\":[]},"
            + "\"CoinQuote\":{\"fields\":[\"id\",\"name\",\"symbol\",\"rank\",\"priceUsd\",\"priceBtc\",\"priceEur\","
            + "\"priceRub\",\"volume24hUsd\",\"volume24hBtc\",\"_24hVolumeEur\",\"_24hVolumeRub\",\"marketCapUsd\",\"marketCapEur\","
            + "\"marketCapRub\",\"availableSupply\",\"totalSupply\",\"lastUpdated\"],\"rows\":[{\"id\":\"bitcoin\","
            + "\"name\":\"Bitcoin\",\"symbol\":\"BTC\",\"rank\":\"1\",\"priceUsd\":\"6500.5\",\"priceBtc\":\"1.0\","
            + "\"priceEur\":\"5500\",\"volume24hUsd\":\"3e9\",\"volume24hBtc\":\"abc\",\"marketCapUsd\":1.1e11,"
            + "\"availableSupply\":\"16700000\",\"totalSupply\":\"16700000\",\"lastUpdated\":\"1510000000\"}";

    /** The old store with 99 more tickers after bitcoin: the list shows its first hundred. */
    private static String oldStore() {
        // With bitcoin plus coin2 to coin100, 99 rows are added, 100 in all, matching the count
        // the list shows at the end of the version-3 test.
        StringBuilder store = new StringBuilder(OLD_STORE);
        for (int rank = 2; rank <= 100; rank++) {
            store.append(",{\"id\":\"coin").append(rank).append("\",\"name\":\"Coin ").append(rank)
                    .append("\",\"rank\":\"").append(rank).append("\",\"lastUpdated\":\"1510000000\"}");
        }
        // Closes the rows array and the CoinQuote object; reopen adds the outer classes braces.
        return store.append("]}").toString();
    }

    /**
     * The file is written and closed by try-with-resources before initRealm runs, so the
     * configuration opens the old content as written.
     */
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
        // A non-zero value, so the migration's reset to "0" can be seen.
        SharedPrefs.putString("lastGlobalUpdate", "1510000000000");
        Realm realm = reopen(3, oldStore());

        // Charts from version 3 are not carried over, so none remain.
        assertEquals(0, realm.where(ChartObject.class).count());
        CoinQuote ticker = realm.where(CoinQuote.class).equalTo("id", "bitcoin").findFirst();
        // Text fields become numbers: rank "1" gives 1, "3e9" gives 3e9, "abc" gives 0, and
        // lastUpdated in seconds, 1510000000, becomes 1510000000000 milliseconds.
        assertEquals(1, ticker.getRank());
        assertEquals(6500.5, ticker.getPriceUsd(), 0);
        assertEquals(3e9, ticker.getVolume24hUsd(), 0);
        assertEquals(0, ticker.getVolume24hBtc(), 0);
        assertEquals(1510000000000L, ticker.getLastUpdatedMillis());
        assertEquals("0", SharedPrefs.getString("lastGlobalUpdate", ""));
        Map<?, ?> stored;
        // The file is read back as plain JSON; Gson's untyped Map reads every number as Double,
        // hence 6.0 and 0.0 below.
        try (FileReader in = new FileReader(new File(RuntimeEnvironment.getApplication().getFilesDir(), "default.realm"))) {
            stored = new Gson().fromJson(in, Map.class);
        }
        assertEquals(6.0, stored.get("schemaVersion"));
        Map<?, ?> row = (Map<?, ?>) ((List<?>) ((Map<?, ?>) ((Map<?, ?>) stored.get("classes")).get("CoinQuote")).get("rows")).get(0);
        assertEquals(0.0, row.get("maxSupply"));
        // The migrated row gains maxSupply at 0 and loses priceEur.
        assertFalse(row.containsKey("priceEur"));

        // Offline, the main screen's coin list shows the migrated ticker.
        server.stop();
        try {
            MainActivity main = TickerListFragmentTest.openMain();
            RecyclerView list = main.findViewById(R.id.recycler_ticker);
            assertEquals(100, list.getAdapter().getItemCount());
            View first = TickerListFragmentTest.row(list, 0);
            assertEquals("Bitcoin", TickerListFragmentTest.text(first, R.id.name));
            assertEquals("#1", TickerListFragmentTest.text(first, R.id.txt_rank));
        } finally {
            // Restarts the server on any free port and points the apiHost property at it, leaving
            // a running server for what follows.
            server = StubServer.start(0);
            System.setProperty("virtualcointracking.apiHost", server.url());
        }
    }

    @Test
    public void versionFiveChartIsKeptAndGainsVolumes() throws Exception {
        // A version-5 chart with lastUpdate and first and last timestamps, and empty RealmFloat
        // and CoinQuote classes.
        String chart = "\"ChartObject\":{\"fields\":[\"id\",\"timeSeries\",\"lastUpdate\",\"firstTimestamp\",\"lastTimestamp\"],"
                + "\"rows\":[{\"id\":\"bitcoin24\",\"timeSeries\":[],\"lastUpdate\":1510000000000,\"firstTimestamp\":5,\"lastTimestamp\":9}]},"
                + "\"RealmFloat\":{\"fields\":[\"value\"],\"rows\":[]},\"CoinQuote\":{\"fields\":[\"rank\"],\"rows\":[]}";
        Realm realm = reopen(5, chart);

        ChartObject stored = realm.where(ChartObject.class).equalTo("id", "bitcoin24").findFirst();
        assertEquals(1510000000000L, stored.getLastUpdate());
        assertEquals(9, stored.getLastTimestamp());
        // The volume list added by the migration starts empty while the chart's other values stay
        // as they were.
        assertTrue(stored.getVolumes().isEmpty());
    }
}
