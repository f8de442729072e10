// Stand-in for the remote services the app calls (coin tickers and listings, graphs, coin
// snapshots, market summaries, historic and live prices with FX rates, the two link documents and
// the coin news feed): a small HTTP server on 127.0.0.1. Every answer is computed from data.txt
// (see StubData) and the request, except /privacy: a fixed stand-in policy page, as it is a document.
// Run by itself: java -cp target/classes stubserver.StubServer 8089
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubData.Coin;
import stubserver.StubData.Exchange;

public class StubServer {
    private static final long HOUR = StubData.HOUR;
    private static final Pattern TICKER = Pattern.compile("/v1/ticker/([^/]+)/?");
    private static final Pattern HISTORY = Pattern.compile(".*/currencies/([^/]+)/(\\d+)/(\\d+)/?");
    private static final Pattern TOTAL = Pattern.compile(".*/global/marketcap-total/(\\d+)/(\\d+)/?");
    private static final Pattern DOMINANCE = Pattern.compile(".*/global/dominance/(\\d+)/(\\d+)/?");
    private static final Pattern FEED = Pattern.compile("/data/feed/coin/([^/]+)/?");

    private static final String PRIVACY = "<html><body><h1>Privacy policy</h1>"
            + "<p>This is a stand-in page of the local stub server, not the app's real policy.</p>"
            + "<p>The app keeps on the device only your settings, favourites, alerts and cached prices.</p>"
            + "<p>The consent form asks whether ads may be personalised.</p></body></html>";

    private final HttpServer server;
    private final StubData data;

    private StubServer(HttpServer server, StubData data) {
        this.server = server;
        this.data = data;
    }

    /** Starts on 127.0.0.1 at port (0: any free port). */
    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            StubServer stub = new StubServer(http, StubData.load());
            http.createContext("/", stub::handle);
            http.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stub server listening on " + stub.url());
    }

    /** Thrown for a request the data can't answer: unknown coin, symbol or path. */
    private static class NotFound extends RuntimeException {
        NotFound(String what) {
            super(what);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        boolean html = exchange.getRequestURI().getRawPath().equals("/privacy");
        try {
            body = html ? PRIVACY : write(route(exchange.getRequestURI().getRawPath(), query(exchange.getRequestURI().getRawQuery()),
                    exchange.getRequestHeaders().getFirst("Host")));
        } catch (NotFound e) {
            status = 404;
            body = write(map("error", e.getMessage()));
        } catch (RuntimeException e) {
            status = 400;
            body = write(map("error", String.valueOf(e)));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (html ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(String path, Map<String, String> q, String host) {
        // The server's own wall clock, not the emulated clock of a device or test.
        long now = Instant.now().toEpochMilli();
        Matcher m;
        if (path.matches("/v1/ticker/?"))
            return tickers(q.get("convert"), Integer.parseInt(q.getOrDefault("limit", "100")), now);
        if ((m = TICKER.matcher(path)).matches())
            return Arrays.asList(ticker(coin(m.group(1)), q.get("convert"), now));
        if (path.matches("/v2/listings/?"))
            return listings(now);
        if ((m = HISTORY.matcher(path)).matches())
            return history(coin(m.group(1)), Long.parseLong(m.group(2)), Long.parseLong(m.group(3)), now);
        if ((m = TOTAL.matcher(path)).matches())
            return total(Long.parseLong(m.group(1)), Long.parseLong(m.group(2)), now);
        if ((m = DOMINANCE.matcher(path)).matches())
            return dominance(Long.parseLong(m.group(1)), Long.parseLong(m.group(2)), now);
        if (path.matches("/api/data/coinsnapshot/?"))
            return snapshot(q.get("fsym"), q.get("tsym"), now);
        if (path.matches("/markets/summaries/?"))
            return summaries(now);
        if (path.matches("/data/pricehistorical/?")) {
            long ts = q.containsKey("ts") ? Long.parseLong(q.get("ts")) * 1000 : now;
            return map(q.get("fsym"), prices(q.get("fsym"), q.get("tsyms"), Math.min(ts, now), now));
        }
        if (path.matches("/data/price/?"))
            return prices(q.get("fsym"), q.get("tsyms"), now, now);
        // Unlike the real document, which names the graph service, this one points graph requests
        // back at this server. It uses the Host header the client sent, so the address works from
        // wherever the client reached the server, and falls back to url() when the header is
        // missing.
        if (path.equals("/things/j1q0.json"))
            return map("coinmarketcapcharts", (host == null ? url() : "http://" + host) + "/graphs/");
        if (path.equals("/things/Jk15.json"))
            return links();
        if ((m = FEED.matcher(path)).matches())
            return feed(coin(m.group(1)), now);
        throw new NotFound("no such path: " + path);
    }

    private Coin coin(String slug) {
        Coin c = data.bySlug.get(slug);
        if (c == null)
            throw new NotFound("id not found: " + slug);
        return c;
    }

    private List<Object> tickers(String convert, int limit, long now) {
        List<Object> list = new ArrayList<>();
        for (Coin c : data.ranked(now))
            if (limit <= 0 || list.size() < limit)
                list.add(ticker(c, convert, now));
        return list;
    }

    private Map<String, Object> ticker(Coin c, String convert, long now) {
        double price = StubData.price(c, now, now);
        double btc = data.usdPerUnit("BTC", now, now);
        Map<String, Object> t = map("id", c.slug, "name", c.name, "symbol", c.symbol,
                "rank", String.valueOf(data.ranked(now).indexOf(c) + 1),
                "price_usd", price, "price_btc", price / btc,
                "24h_volume_usd", StubData.volume(c, now, now),
                "market_cap_usd", StubData.marketCap(c, now, now),
                "available_supply", c.supply, "total_supply", c.supply,
                "max_supply", c.maxSupply > 0 ? c.maxSupply : null,
                "percent_change_1h", change(c, HOUR, now),
                "percent_change_24h", change(c, 24 * HOUR, now),
                "percent_change_7d", change(c, 168 * HOUR, now),
                "last_updated", String.valueOf(now / 1000));
        // As the ticker service does, a known convert code adds the price, volume and cap in it.
        if (convert != null && !convert.equals("USD") && !Double.isNaN(data.usdPerUnit(convert.toUpperCase(), now, now))) {
            double unit = data.usdPerUnit(convert.toUpperCase(), now, now);
            String suffix = convert.toLowerCase(Locale.US);
            t.put("price_" + suffix, price / unit);
            t.put("24h_volume_" + suffix, StubData.volume(c, now, now) / unit);
            t.put("market_cap_" + suffix, StubData.marketCap(c, now, now) / unit);
        }
        return t;
    }

    private static double change(Coin c, long ago, long now) {
        return 100 * (StubData.price(c, now, now) / StubData.price(c, now - ago, now) - 1);
    }

    private Object listings(long now) {
        List<Object> list = new ArrayList<>();
        for (Coin c : data.coins)
            list.add(map("id", c.cmcId, "name", c.name, "symbol", c.symbol, "website_slug", c.slug));
        return map("data", list, "metadata", map("timestamp", now / 1000, "num_cryptocurrencies", list.size()));
    }

    private static List<Object> row(long time, double value) {
        return Arrays.asList(time, value);
    }

    private Object history(Coin c, long from, long to, long now) {
        List<Object> usd = new ArrayList<>(), btc = new ArrayList<>(), cap = new ArrayList<>(), vol = new ArrayList<>();
        for (long t : StubData.samples(from, to, now)) {
            usd.add(row(t, StubData.price(c, t, now)));
            btc.add(row(t, StubData.price(c, t, now) / data.usdPerUnit("BTC", t, now)));
            cap.add(row(t, StubData.marketCap(c, t, now)));
            vol.add(row(t, StubData.volume(c, t, now)));
        }
        return map("market_cap_by_available_supply", cap, "price_btc", btc, "price_usd", usd, "volume_usd", vol);
    }

    private Object total(long from, long to, long now) {
        List<Object> cap = new ArrayList<>(), vol = new ArrayList<>();
        for (long t : StubData.samples(from, to, now)) {
            double caps = 0, volumes = 0;
            for (Coin c : data.coins) {
                caps += StubData.marketCap(c, t, now);
                volumes += StubData.volume(c, t, now);
            }
            cap.add(row(t, caps));
            vol.add(row(t, volumes));
        }
        return map("market_cap_by_available_supply", cap, "volume_usd", vol);
    }

    private Object dominance(long from, long to, long now) {
        Map<String, Object> result = new LinkedHashMap<>();
        List<Object> others = new ArrayList<>();
        for (String slug : data.dominance)
            result.put(slug, new ArrayList<>());
        for (long t : StubData.samples(from, to, now)) {
            double total = 0, listed = 0;
            for (Coin c : data.coins)
                total += StubData.marketCap(c, t, now);
            for (String slug : data.dominance) {
                double percent = 100 * StubData.marketCap(coin(slug), t, now) / total;
                listed += percent;
                ((List<Object>) result.get(slug)).add(row(t, percent));
            }
            others.add(row(t, 100 - listed));
        }
        result.put("others", others);
        return result;
    }

    private static boolean lists(Exchange e, Coin c) {
        return c.index < e.depth;
    }

    /** USD price of a coin on one exchange, a little off the coin's price by the exchange's spread. */
    private static double exchangePrice(Exchange e, Coin c, long t, long now) {
        double phase = (e.name + c.slug).hashCode() % 100;
        return StubData.price(c, t, now) * (1 + e.spread * Math.sin(t / (double) HOUR / 5 + phase));
    }

    private static double exchangeShare(Exchange e, Coin c) {
        return 0.02 + 0.18 * Math.abs((e.name + c.symbol).hashCode() % 1000) / 1000.0;
    }

    private Object snapshot(String fsym, String tsym, long now) {
        Coin c = data.bySymbol.get(fsym);
        if (c == null || Double.isNaN(data.usdPerUnit(tsym, now, now)))
            throw new NotFound("no market for " + fsym + "/" + tsym);
        List<Object> rows = new ArrayList<>();
        for (Exchange e : data.exchanges) {
            if (!lists(e, c) || !e.quotes.contains(tsym) || c.symbol.equals(tsym))
                continue;
            double high = 0, low = Double.MAX_VALUE;
            for (long t = now - 24 * HOUR; t <= now; t += HOUR) {
                double p = exchangePrice(e, c, t, now) / data.usdPerUnit(tsym, t, now);
                high = Math.max(high, p);
                low = Math.min(low, p);
            }
            double price = exchangePrice(e, c, now, now) / data.usdPerUnit(tsym, now, now);
            double volume = StubData.volume(c, now, now) * exchangeShare(e, c) / StubData.price(c, now, now);
            rows.add(map("MARKET", e.name, "FROMSYMBOL", fsym, "TOSYMBOL", tsym,
                    "PRICE", price, "LASTUPDATE", now / 1000,
                    "OPEN24HOUR", exchangePrice(e, c, now - 24 * HOUR, now) / data.usdPerUnit(tsym, now - 24 * HOUR, now),
                    "HIGH24HOUR", high, "LOW24HOUR", low,
                    "VOLUME24HOUR", volume, "VOLUME24HOURTO", volume * price));
        }
        return map("Response", "Success", "Data", map("Exchanges", rows));
    }

    private Object summaries(long now) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Exchange e : data.exchanges) {
            if (!e.quotes.contains("USD"))
                continue;
            for (Coin c : data.coins) {
                if (!lists(e, c))
                    continue;
                double high = 0, low = Double.MAX_VALUE;
                for (long t = now - 24 * HOUR; t <= now; t += HOUR) {
                    high = Math.max(high, exchangePrice(e, c, t, now));
                    low = Math.min(low, exchangePrice(e, c, t, now));
                }
                double last = exchangePrice(e, c, now, now), open = exchangePrice(e, c, now - 24 * HOUR, now);
                result.put(e.name.toLowerCase(Locale.US) + ":" + c.symbol.toLowerCase(Locale.US) + "usd",
                        map("price", map("last", last, "high", high, "low", low,
                                "change", map("percentage", 100 * (last / open - 1), "absolute", last - open)),
                                "volume", StubData.volume(c, now, now) * exchangeShare(e, c) / last));
            }
        }
        return map("result", result);
    }

    /** fsym's value in each of the comma-separated tsyms at time; codes the data doesn't know are left out. */
    private Map<String, Object> prices(String fsym, String tsyms, long time, long now) {
        double usd = data.usdPerUnit(fsym, time, now);
        if (Double.isNaN(usd))
            throw new NotFound("unknown symbol: " + fsym);
        Map<String, Object> result = new LinkedHashMap<>();
        for (String tsym : tsyms.split(","))
            if (!Double.isNaN(data.usdPerUnit(tsym, time, now)))
                result.put(tsym, usd / data.usdPerUnit(tsym, time, now));
        return result;
    }

    private Object links() {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Coin c : data.coins) {
            // The website and whitepaper addresses are built from the slug, so they need not be a
            // coin's actual pages.
            String website = "https://www." + c.slug + ".org";
            result.put(c.symbol, map("website", website, "whitepaper", website + "/whitepaper.pdf"));
        }
        return result;
    }

    /** The coin's news, newest first: its own lines, and as many template lines as its line counts. */
    private List<Object> feed(Coin c, long now) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<Object> items = new ArrayList<>();
        List<Long> ages = new ArrayList<>();
        int templates = 0;
        for (String[] n : data.news) {
            boolean template = n[1].equals("*");
            if (template ? templates++ >= c.news : !n[1].equals(c.slug))
                continue;
            long age = (Long.parseLong(n[3]) + (template ? 3 * c.index : 0)) * 60000;
            String id = c.slug + "-" + (items.size() + 1);
            String title = fill(n[7], c), description = fill(n[8], c);
            String published = format.format(new Date(now - age));
            Map<String, Object> item;
            // Article and image links use the reserved example.com domain, so they lead to no real
            // news page.
            if (n[2].equals("article"))
                item = map("_id", id, "title", title, "description", description, "publishedAt", published,
                        "url", "https://news.example.com/" + c.slug + "/" + id,
                        "originalImageUrl", "https://news.example.com/images/" + id + ".png",
                        "coins", Arrays.asList(map("_id", String.valueOf(c.cmcId), "name", c.name,
                                "slug", c.slug, "tradingSymbol", c.symbol.toLowerCase(Locale.US))));
            else if (n[2].equals("tweet"))
                item = map("id", id, "text", title, "publishedAt", published,
                        "favoriteCount", Long.parseLong(n[4]), "retweetCount", Long.parseLong(n[5]),
                        "links", Arrays.asList("https://twitter.com/" + c.symbol.toLowerCase(Locale.US) + "/status/" + (now - age)));
            else
                item = map("id", id, "title", title, "description", description, "publishedAt", published,
                        "subreddit", n[9], "isSelf", true,
                        "url", "https://www.reddit.com/r/" + n[9] + "/comments/" + id,
                        "upvotes", Long.parseLong(n[4]), "downvotes", Long.parseLong(n[5]), "comments", Long.parseLong(n[6]),
                        "score", (double) (Long.parseLong(n[4]) - Long.parseLong(n[5])));
            int at = 0;
            while (at < ages.size() && ages.get(at) < age)
                at++;
            ages.add(at, age);
            items.add(at, map("type", n[2], n[2], item));
        }
        return items;
    }

    private static String fill(String text, Coin c) {
        return text.replace("{name}", c.name).replace("{sym}", c.symbol).replace("{slug}", c.slug);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        return q;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** JSON text of maps, lists, strings, numbers (doubles to 8 significant digits), booleans and null. */
    private static String write(Object value) {
        StringBuilder out = new StringBuilder();
        write(value, out);
        return out.toString();
    }

    private static void write(Object value, StringBuilder out) {
        if (value instanceof Map) {
            out.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(sep);
                write(e.getKey(), out);
                out.append(':');
                write(e.getValue(), out);
                sep = ",";
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            String sep = "";
            for (Object item : (List<?>) value) {
                out.append(sep);
                write(item, out);
                sep = ",";
            }
            out.append(']');
        } else if (value instanceof Double) {
            out.append(new BigDecimal((Double) value).round(new MathContext(8)).stripTrailingZeros().toPlainString());
        } else if (value instanceof String) {
            out.append('"');
            for (char ch : ((String) value).toCharArray()) {
                if (ch == '"' || ch == '\\')
                    out.append('\\').append(ch);
                else if (ch < 0x20)
                    out.append(String.format("\\u%04x", (int) ch));
                else
                    out.append(ch);
            }
            out.append('"');
        } else {
            out.append(value);
        }
    }
}
