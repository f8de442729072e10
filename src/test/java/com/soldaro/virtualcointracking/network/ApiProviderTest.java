/*
 * Calls each of the three services the application's ApiProvider exposes (market, graph and
 * compare) against the stub server and checks that their parsed answers agree with one another.
 * Market calls run synchronously through execute(), while the graph and compare calls return
 * observables read with blockingFirst, so the whole test runs on one thread.
 */
package com.soldaro.virtualcointracking.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldaro.virtualcointracking.AgainstStubServer;
import com.soldaro.virtualcointracking.application.MainApplication;
import com.soldaro.virtualcointracking.network.model.response.CoinQuote;
import com.soldaro.virtualcointracking.network.model.response.MarketData;
import com.soldaro.virtualcointracking.snapshot.SnapshotEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The services that the app's ApiProvider builds, against the stub server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiProviderTest extends AgainstStubServer {
    @Test
    public void servicesParseTickersCoinHistoryAndSnapshot() throws Exception {
        // The provider is the application's static one, so it already targets the stub's host.
        ApiProvider api = MainApplication.apiProvider;

        List<CoinQuote> tickers = api.getMarketApi().getTicker("BTC", 1300).execute().body();
        assertTrue(tickers.size() >= 100);
        CoinQuote bitcoin = tickers.get(0);
        assertEquals("bitcoin", bitcoin.getId());
        assertEquals(1, bitcoin.getRank());
        // Bitcoin priced in bitcoin is exactly 1.
        assertEquals(1.0, bitcoin.getPriceBtc(), 1e-9);
        // Market cap must equal price times 17,250,000 coins to within 1,000 USD, tying two fields
        // of the same record together.
        assertEquals(bitcoin.getPriceUsd() * 17250000, bitcoin.getMarketCapUsd(), 1e3);
        // An unknown coin id gives HTTP 404 instead of an empty body.
        assertEquals(404, api.getMarketApi().getCoinTicker("no-such-coin", "bitcoin").execute().code());

        // A 24-hour window: from is to minus 86,400,000 ms.
        long to = 1546300800000L, from = to - 24 * 3600000L;
        MarketData history = api.getGraphApi().getCoinHistory("ethereum", from, to).blockingFirst();
        List<List<String>> prices = history.getPriceUsdHistory();
        assertTrue(prices.size() > 100);
        // The first string of each point is its timestamp in ms; the last point lies exactly at to
        // and the first lies inside the window.
        assertEquals(to, Long.parseLong(prices.get(prices.size() - 1).get(0)));
        assertTrue(Long.parseLong(prices.get(0).get(0)) >= from);
        // The BTC history has one point for each USD point.
        assertEquals(prices.size(), history.getPriceBtcHistory().size());

        CoinQuote ethereum = tickers.get(1);
        assertEquals("ethereum", ethereum.getId());
        List<SnapshotEntry> markets = api.getCompareApi().getCoinSnapshot("ETH", "BTC").blockingFirst()
                .getData().getExchanges();
        assertFalse(markets.isEmpty());
        for (SnapshotEntry market : markets) {
            assertEquals("BTC", market.getToSymbol());
            double price = Double.parseDouble(market.getPrice());
            // Every exchange's ETH price in BTC is within 2 % of the ticker's; at a price of 0.03
            // the allowed gap is 0.0006.
            assertEquals(ethereum.getPriceBtc(), price, price * 0.02);
        }
    }
}
