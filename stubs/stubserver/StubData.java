// Stand-in data for the stub server (not the real services): reads data.txt and computes each
// coin's price, market cap and volume at any time, ending at "now" with the price the file gives.
package stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class StubData {
    static final long HOUR = 3600000L;
    /** Periods in hours of the waves that make up each coin's price series. */
    private static final double[] PERIODS = {7, 29, 160, 830, 4100};
    private static final double CYCLE = 26280;

    static class Coin {
        int index, cmcId, news;
        String slug, name, symbol;
        double price, supply, maxSupply, volatility, cycle, volumeShare;
        final double[] amplitude = new double[PERIODS.length];
        final double[] phase = new double[PERIODS.length + 2];
    }

    static class Exchange {
        String name;
        List<String> quotes;
        double spread;
        int depth;
    }

    final List<Coin> coins = new ArrayList<>();
    final Map<String, Coin> bySlug = new HashMap<>();
    final Map<String, Coin> bySymbol = new HashMap<>();
    final Map<String, Double> fx = new LinkedHashMap<>();
    final List<Exchange> exchanges = new ArrayList<>();
    final List<String[]> news = new ArrayList<>();
    List<String> dominance = new ArrayList<>();

    /** Reads stubs/stubserver/data.txt below the working directory (the project root). */
    static StubData load() throws IOException {
        File file = new File("stubs/stubserver/data.txt");
        try (InputStream in = new FileInputStream(file)) {
            return new StubData(in);
        }
    }

    StubData(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "coin":
                    Coin c = new Coin();
                    c.index = coins.size();
                    c.slug = f[1];
                    c.name = f[2];
                    c.symbol = f[3];
                    c.cmcId = Integer.parseInt(f[4]);
                    c.price = Double.parseDouble(f[5]);
                    c.supply = Double.parseDouble(f[6]);
                    c.maxSupply = Double.parseDouble(f[7]);
                    c.volatility = Double.parseDouble(f[8]);
                    c.cycle = Double.parseDouble(f[9]);
                    c.news = Integer.parseInt(f[10]);
                    Random random = new Random(c.slug.hashCode());
                    for (int k = 0; k < PERIODS.length; k++)
                        c.amplitude[k] = Math.sqrt(PERIODS[k] / 24) * (0.5 + 0.5 * random.nextDouble());
                    for (int k = 0; k < c.phase.length; k++)
                        c.phase[k] = 2 * Math.PI * random.nextDouble();
                    c.volumeShare = 0.02 + 0.1 * random.nextDouble();
                    coins.add(c);
                    bySlug.put(c.slug, c);
                    bySymbol.put(c.symbol, c);
                    break;
                case "alias":
                    bySymbol.put(f[1], bySymbol.get(f[2]));
                    break;
                case "dominance":
                    dominance = Arrays.asList(f[1].split(","));
                    break;
                case "fx":
                    fx.put(f[1], Double.parseDouble(f[2]));
                    break;
                case "exchange":
                    Exchange e = new Exchange();
                    e.name = f[1];
                    e.quotes = Arrays.asList(f[2].split(","));
                    e.spread = Double.parseDouble(f[3]);
                    e.depth = Integer.parseInt(f[4]);
                    exchanges.add(e);
                    break;
                case "news":
                    news.add(f);
                    break;
                default:
                    throw new IOException("Unknown line in data.txt: " + line);
            }
        }
    }

    private static double wave(Coin c, long time) {
        double hours = time / (double) HOUR;
        double w = c.cycle * Math.sin(2 * Math.PI * hours / CYCLE + c.phase[PERIODS.length]);
        for (int k = 0; k < PERIODS.length; k++)
            w += c.volatility * c.amplitude[k] * Math.sin(2 * Math.PI * hours / PERIODS[k] + c.phase[k]);
        return w;
    }

    /** USD price at time (ms); at now it is the price in the data file. */
    static double price(Coin c, long time, long now) {
        // The current price is the file's price at every request, so, unlike a live market, it
        // never moves over the days the server runs; only past prices shift as now advances.
        return c.price * Math.exp(wave(c, time) - wave(c, now));
    }

    static double marketCap(Coin c, long time, long now) {
        return price(c, time, now) * c.supply;
    }

    /** USD volume of the 24 hours before time. */
    static double volume(Coin c, long time, long now) {
        double hours = time / (double) HOUR;
        return marketCap(c, time, now) * c.volumeShare
                * (1 + 0.3 * Math.sin(2 * Math.PI * hours / 53 + c.phase[PERIODS.length + 1]));
    }

    /** USD value of one unit of a fiat code or coin symbol at time; NaN when unknown. */
    double usdPerUnit(String code, long time, long now) {
        if ("USD".equals(code))
            return 1;
        if (fx.containsKey(code))
            return 1 / fx.get(code);
        Coin c = bySymbol.get(code);
        return c == null ? Double.NaN : price(c, time, now);
    }

    /** Coins ranked by market cap now, largest first. */
    List<Coin> ranked(long now) {
        List<Coin> ranked = new ArrayList<>(coins);
        ranked.sort((a, b) -> Double.compare(marketCap(b, now, now), marketCap(a, now, now)));
        return ranked;
    }

    /** Sample times from..to (ms), ascending, ending at to or now, whichever is earlier. */
    static List<Long> samples(long from, long to, long now) {
        long end = Math.min(to, now);
        long step = Math.max(300000L, (end - from) / 200);
        List<Long> times = new ArrayList<>();
        for (long t = end; t >= from; t -= step)
            times.add(0, t);
        return times;
    }
}
