/*
 * Stand-in for the Alveren store's HTTP server (http://www.audiobooks.example/..., Alveren.HOST), which
 * cannot be had. It also stands in for the operator's number lookup (the sign-in behind /redirecttoipx),
 * answering the test subscriber configured in stubs/data/settings.properties.
 * Billing and entitlements are closed: /pay and /paycomic answer REFUSED (but for 0 kr, which charges
 * nothing) and /addCard answers 0;
 * owned products, credits and subscriptions start empty. Only a test's own call on this object
 * (setPaying, giveCredit, setUnlimited) opens them; no start option, data file or setting does.
 *
 * Every answer is computed from the request and the files in the data folder (midp.db, comic.db,
 * settings.properties, discounts.properties); see shared/protocol.md. JDK only (com.sun.net.httpserver,
 * javax.imageio through Pictures), Java 8 source. The app reaches it as an HTTP proxy, so requests come
 * in absolute form; path and query are taken from the request URI. Every answer is 200 with a Content-Length.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class StandInServer {

    /** AMR-NB 7.4 kbit/s: a 20-byte frame (ToC 0x24 + 19 bytes) every 20 ms, so 1000 bytes a second. */
    static final int FRAME_BYTES = 20, BYTES_PER_SECOND = 1000;
    static final byte AMR_TOC_7_4 = 0x24;

    static final class Book {
        String disk, category, author, kind, title;
        final List<Section> sections = new ArrayList<Section>();
    }

    static final class Section {
        int id, seconds, price;
        String title;
        Book book;
    }

    static final class Issue {
        int id, panels, strips, price;
        String series, title;
    }

    /** What the stand-in remembers of one subscriber, for as long as it runs. */
    static final class Account {
        String smsAnswer;                       // "<millis>;true|false", null until answered
        final Set<Integer> owned = new LinkedHashSet<Integer>();
        boolean paying;                         // billing open (test call only)
        int credits;                            // free-book credits (test call only)
        int unlimited;                          // subscription state, 6/7 = unlimited listening
        int startProduct = -1;                  // product opened at start (test call only)
        boolean startWholeBook;
    }

    private final File dataDir;
    private final Properties settings = new Properties();
    private final Map<String, Integer> discounts = new HashMap<String, Integer>();
    private final List<Book> books = new ArrayList<Book>();
    private final Map<Integer, Section> sections = new LinkedHashMap<Integer, Section>();
    private final Map<Integer, Issue> issues = new LinkedHashMap<Integer, Issue>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final ArrayDeque<String> requestLog = new ArrayDeque<String>();
    private byte[] midpDb, comicDb;
    private long catalogueTime;
    private HttpServer http;
    private ExecutorService pool;

    private StandInServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        loadData();
    }

    // ---------------------------------------------------------------- start, stop, test calls

    /** Starts the stand-in on the given port (0 = any free port) serving the given data folder. */
    public static StandInServer start(int port, File dataDir) throws IOException {
        if (System.getProperty("java.awt.headless") == null && System.getenv("DISPLAY") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        StandInServer server = new StandInServer(dataDir);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.pool = Executors.newCachedThreadPool(new ThreadFactory() {
            private int count;
            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-" + (++count));
                t.setDaemon(true);
                return t;
            }
        });
        server.http.setExecutor(server.pool);
        final StandInServer self = server;
        server.http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange exchange) {
                self.handle(exchange);
            }
        });
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Test call: opens (or closes) billing for this subscriber: /pay then answers OK and grants the product. */
    public void setPaying(String msisdn, boolean paying) {
        Account a = account(msisdn);
        synchronized (a) { a.paying = paying; }
    }

    /** Test call: gives free-book credits (/initclient selectable, spent by /selectproduct). */
    public void giveCredit(String msisdn, int credits) {
        Account a = account(msisdn);
        synchronized (a) { a.credits += credits; }
    }

    /** Test call: sets the subscription state (6 or 7 = unlimited listening, 0 = none). */
    public void setUnlimited(String msisdn, int state) {
        Account a = account(msisdn);
        synchronized (a) { a.unlimited = state; }
    }

    /** Test call: names the product opened at start for this subscriber (-1 = none); grants nothing. */
    public void setStartProduct(String msisdn, int productId, boolean wholeBook) {
        Account a = account(msisdn);
        synchronized (a) { a.startProduct = productId; a.startWholeBook = wholeBook; }
    }

    /** Test call: overrides a non-billing setting of settings.properties (e.g. campaign, newversion). */
    public void setSetting(String key, String value) {
        settings.setProperty(key, value);
    }

    public String getTestMsisdn() {
        return setting("msisdn", "46701234567");
    }

    public List<Integer> getOwned(String msisdn) {
        Account a = account(msisdn);
        synchronized (a) { return new ArrayList<Integer>(a.owned); }
    }

    public String getSmsAnswer(String msisdn) {
        Account a = account(msisdn);
        synchronized (a) { return a.smsAnswer; }
    }

    /** The latest requests (path?query, card data masked), oldest first. */
    public List<String> getRequests() {
        synchronized (requestLog) { return new ArrayList<String>(requestLog); }
    }

    /** Starts the stand-in: args [port (0 = free)] [data folder, default stubs/data]; prints "PORT n". */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = new File(args.length > 1 ? args[1] : "stubs/data");
        StandInServer server = start(port, data);
        System.out.println("PORT " + server.getPort());
        System.out.flush();
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- data

    private void loadData() throws IOException {
        FileInputStream in = new FileInputStream(new File(dataDir, "settings.properties"));
        try { settings.load(in); } finally { in.close(); }
        Properties codes = new Properties();
        in = new FileInputStream(new File(dataDir, "discounts.properties"));
        try { codes.load(in); } finally { in.close(); }
        for (String code : codes.stringPropertyNames()) {
            discounts.put(code.toUpperCase(Locale.ROOT), Integer.valueOf(codes.getProperty(code).trim()));
        }
        File midp = new File(dataDir, "midp.db");
        midpDb = Files.readAllBytes(midp.toPath());
        comicDb = Files.readAllBytes(new File(dataDir, "comic.db").toPath());
        catalogueTime = midp.lastModified();
        for (String line : new String(midpDb, StandardCharsets.US_ASCII).split("\n")) {
            String[] f = line.split(";");
            if (f.length < 8 || f[0].indexOf(',') < 0) {
                continue; // not a book line
            }
            Book b = new Book();
            b.disk = f[0].substring(0, f[0].indexOf(','));
            b.category = f[0].substring(f[0].indexOf(',') + 1);
            b.author = f[1];
            b.kind = f[2];
            b.title = f[3];
            for (int i = 4; i + 3 < f.length; i += 4) {
                Section s = new Section();
                s.id = Integer.parseInt(f[i]);
                s.title = f[i + 1];
                s.seconds = Integer.parseInt(f[i + 2]);
                s.price = Integer.parseInt(f[i + 3]);
                s.book = b;
                b.sections.add(s);
                sections.put(s.id, s);
            }
            books.add(b);
        }
        for (String line : new String(comicDb, StandardCharsets.US_ASCII).split("\n")) {
            String[] f = line.split(";");
            for (int i = 1; i + 5 < f.length; i += 6) {
                Issue c = new Issue();
                c.series = f[0];
                c.id = Integer.parseInt(f[i]);
                c.title = f[i + 1];
                c.panels = Integer.parseInt(f[i + 2]);
                c.strips = Integer.parseInt(f[i + 3]);
                c.price = Integer.parseInt(f[i + 4]);
                issues.put(c.id, c);
            }
        }
    }

    private String setting(String key, String def) {
        String v = settings.getProperty(key);
        return v == null ? def : v.trim();
    }

    private int intSetting(String key, int def) {
        try { return Integer.parseInt(setting(key, String.valueOf(def))); } catch (NumberFormatException e) { return def; }
    }

    private Account account(String msisdn) {
        String key = msisdn == null ? "" : msisdn;
        Account a = accounts.get(key);
        if (a == null) {
            accounts.putIfAbsent(key, new Account());
            a = accounts.get(key);
        }
        return a;
    }

    private boolean unlimitedCovers(Account a, Section s) {
        return (a.unlimited == 6 || a.unlimited == 7)
                && Arrays.asList(setting("unlimited.codes", "").split(",")).contains(s.book.disk);
    }

    /** Tracks of a section: equal parts of about track.seconds each; {number, seconds} pairs. */
    private List<int[]> tracks(Section s) {
        int per = Math.max(1, intSetting("track.seconds", 30));
        int n = Math.max(1, (s.seconds + per - 1) / per);
        List<int[]> list = new ArrayList<int[]>();
        for (int i = 1; i <= n; i++) {
            list.add(new int[] { i, i < n ? s.seconds / n : s.seconds - (n - 1) * (s.seconds / n) });
        }
        return list;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "/" : uri.getPath();
            while (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Map<String, String> q = query(uri.getRawQuery());
            String shown = path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery().replaceAll("info=[^&]*", "info=***"));
            synchronized (requestLog) {
                requestLog.addLast(ex.getRequestMethod() + " " + shown);
                if (requestLog.size() > 500) requestLog.removeFirst();
            }
            System.out.println("[stand-in] " + ex.getRequestMethod() + " " + shown);
            String host = uri.getHost() != null ? uri.getRawAuthority() : ex.getRequestHeaders().getFirst("Host");
            route(ex, path, q, "http://" + (host == null ? "www.audiobooks.example" : host));
        } catch (Throwable t) {
            System.out.println("[stand-in] failed: " + t);
            try { reply(ex, new byte[0], "text/plain"); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> q, String base) throws IOException {
        if (path.equals("/getContent.amr")) {
            content(ex, q);
        } else if (path.equals("/cover/getCover")) {
            reply(ex, cover(num(q, "productid")), "image/png");
        } else if (path.equals("/comics/getPage")) {
            Issue c = issues.get(num(q, "productid"));
            int page = Math.max(1, num(q, "page"));
            byte[] png = c == null || page > c.strips ? new byte[0]
                    : Pictures.strip(c.series, c.title, page, c.strips, c.panels);
            reply(ex, png, "image/png");
        } else if (path.equals("/campaign/image")) {
            reply(ex, Pictures.banner("Kampanj " + setting("campaign.id", "0"), "Sida " + (num(q, "page") + 1)), "image/png");
        } else if (path.equals("/db/midp.db")) {
            reply(ex, midpDb, "text/plain");
        } else if (path.equals("/db/comic.db")) {
            reply(ex, comicDb, "text/plain");
        } else if (path.equals("/error")) {
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[1024];
            while (in.read(buf) != -1) { /* the report is not kept */ }
            reply(ex, new byte[0], "text/plain");
        } else {
            String text = answer(path, q, base);
            if (text == null) {
                System.out.println("[stand-in] nothing is served at " + path);
                text = "";
            }
            reply(ex, text.getBytes(StandardCharsets.ISO_8859_1), path.startsWith("/login/page") || path.equals("/ipx")
                    ? "text/vnd.wap.wml" : "text/plain");
        }
    }

    /** The text answers; null for an unknown path. */
    private String answer(String path, Map<String, String> q, String base) {
        if (path.equals("/redirecttoipx")) {
            return base + "/login/page;" + base + "/login/msisdn";
        } else if (path.equals("/login/page")) {
            return "<?xml version=\"1.0\"?>\n<wml><card id=\"login\"><p>Operatorens inloggning (stand-in)</p>"
                    + "<do type=\"accept\"><go href=\"" + base + "/login/page\"/></do>"
                    + "<do type=\"options\"><go href=\"" + base + "/login/msisdn\"/></do></card></wml>";
        } else if (path.equals("/login/msisdn")) {
            return getTestMsisdn();
        } else if (path.equals("/initclient")) {
            return initClient(account(q.get("msisdn")));
        } else if (path.equals("/updateinfo")) {
            return setting("update.text", "En ny version finns.");
        } else if (path.equals("/ipx")) {
            return "<?xml version=\"1.0\"?>\n<wml><card id=\"update\" title=\"Alveren\"><p>"
                    + setting("update.page", "Ny version") + "</p></card></wml>";
        } else if (path.equals("/getAcceptSMS")) {
            Account a = account(q.get("phone"));
            synchronized (a) { return a.smsAnswer == null ? "null;null" : a.smsAnswer; }
        } else if (path.equals("/acceptSMS")) {
            Account a = account(q.get("phone"));
            synchronized (a) { a.smsAnswer = System.currentTimeMillis() + ";" + "1".equals(q.get("choice")); }
            return "OK";
        } else if (path.equals("/tracks/getTracks")) {
            Section s = sections.get(num(q, "productid"));
            StringBuilder b = new StringBuilder();
            if (s != null) {
                for (int[] t : tracks(s)) {
                    b.append(b.length() == 0 ? "" : ";").append(t[0]).append(";Spar ").append(t[0]).append(';').append(t[1]);
                }
            }
            return b.toString();
        } else if (path.equals("/priceinfo")) {
            return priceInfo(q);
        } else if (path.equals("/discount2")) {
            Integer percent = q.get("code") == null ? null : discounts.get(q.get("code").trim().toUpperCase(Locale.ROOT));
            return percent == null ? "ERROR" : String.valueOf(percent);
        } else if (path.equals("/pay") || path.equals("/paycomic")) {
            return pay(account(unhex(q.get("phonenumber"))), path.equals("/paycomic"), num(q, "productid"),
                    "true".equals(q.get("wholebook")));
        } else if (path.equals("/selectproduct")) {
            Account a = account(q.get("msisdn"));
            Section s = sections.get(num(q, "productid"));
            synchronized (a) {
                if (s != null && a.credits > 0) {
                    a.credits--;
                    for (Section each : s.book.sections) a.owned.add(each.id);
                }
            }
            return "OK";
        } else if (path.equals("/addUnlimitedProduct")) {
            Account a = account(unhex(q.get("customerid")));
            Section s = sections.get(num(q, "productid"));
            synchronized (a) {
                if (s != null && unlimitedCovers(a, s)) a.owned.add(s.id);
            }
            return "OK";
        } else if (path.equals("/unlimitedtext")) {
            return unlimitedText(num(q, "step"));
        } else if (path.equals("/unlimitedinfo")) {
            return unlimitedInfo(account(q.get("msisdn")));
        } else if (path.equals("/campaigninfo")) {
            return campaign(q.get("method"), num(q, "step"), account(q.get("msisdn")), base);
        } else if (path.equals("/sms")) {
            System.out.println("[stand-in] a tip would be sent to " + unhex(q.get("to")) + " from " + unhex(q.get("name"))
                    + " (nothing is sent)");
            return "OK";
        } else if (path.equals("/removeMyAudioBook")) {
            Account a = account(q.get("customerId"));
            Section s = sections.get(num(q, "productId"));
            synchronized (a) {
                if (s != null) for (Section each : s.book.sections) a.owned.remove(each.id);
            }
            return "OK";
        } else if (path.equals("/addCard")) {
            return "0"; // billing: cards are refused; the card data (info) is never logged
        } else if (path.equals("/programinfo")) {
            return programInfo(num(q, "productid"));
        }
        return null;
    }

    private String initClient(Account a) {
        StringBuilder owned = new StringBuilder();
        int unlimited, credits, start;
        boolean wholeBook;
        synchronized (a) {
            for (Integer id : a.owned) owned.append(owned.length() == 0 ? "" : ",").append(id);
            unlimited = a.unlimited;
            credits = a.credits;
            start = a.startProduct;
            wholeBook = a.startWholeBook;
        }
        return "busy=" + "true".equals(setting("busy", "false"))
                + "\nupdatetime=" + catalogueTime
                + "\nnewversion=" + "true".equals(setting("newversion", "false"))
                + "\nupdateavailable=" + "true".equals(setting("updateavailable", "false"))
                + "\nowned=" + owned
                + "\nunlimited=" + unlimited
                + "\nselectable=" + credits
                + "\nunlimitedcodes=" + (unlimited == 6 || unlimited == 7 ? setting("unlimited.codes", "") : "")
                + "\nstartproduct=" + start
                + "\nstartwholebook=" + wholeBook
                + "\ncampaign=" + intSetting("campaign", 0)
                + "\ncampaignid=" + intSetting("campaign.id", 0);
    }

    private String priceInfo(Map<String, String> q) {
        int id = num(q, "prodid");
        Section s = sections.get(id);
        if (s == null) {
            return id + ";0;0";
        }
        int whole = 0;
        for (Section each : s.book.sections) whole += each.price;
        Integer percent = q.get("discountcode") == null ? null
                : discounts.get(q.get("discountcode").trim().toUpperCase(Locale.ROOT));
        int price = percent == null ? s.price : Math.round(s.price * (100 - percent) / 100f);
        return id + ";" + whole + ";" + price;
    }

    /** Billing: REFUSED unless the amount is 0 or a test's own call set the account to pay; then OK and owned. */
    private String pay(Account a, boolean comic, int id, boolean wholeBook) {
        synchronized (a) {
            if (!a.paying && amount(comic, id, wholeBook) != 0) {
                return "REFUSED";
            }
            if (comic && issues.containsKey(id)) {
                a.owned.add(id);
            } else if (!comic && id == intSetting("unlimited.productid", -1)) {
                a.unlimited = 6;
            } else if (!comic && sections.containsKey(id)) {
                if (wholeBook) {
                    for (Section each : sections.get(id).book.sections) a.owned.add(each.id);
                } else {
                    a.owned.add(id);
                }
            } else {
                return "REFUSED";
            }
            return "OK";
        }
    }

    /** What a payment charges (-1: no such section or issue); nothing is charged for 0, so billing is not asked. */
    private int amount(boolean comic, int id, boolean wholeBook) {
        if (comic) {
            return issues.containsKey(id) ? issues.get(id).price : -1;
        }
        Section s = sections.get(id);
        if (s == null) {
            return -1;
        }
        int amount = 0;
        for (Section each : wholeBook ? s.book.sections : Collections.singletonList(s)) amount += each.price;
        return amount;
    }

    private String unlimitedText(int step) {
        if (step == 1) {
            return field(setting("unlimited.step1.headline", "Obegransat")) + ";"
                    + field(setting("unlimited.step1.body", "-")) + ";" + intSetting("unlimited.productid", -1);
        } else if (step == 2) {
            StringBuilder b = new StringBuilder(field(setting("unlimited.step2.intro", "-"))).append(";-");
            for (String bullet : setting("unlimited.step2.bullets", "").split("\\|")) {
                if (bullet.trim().length() > 0) b.append(';').append(field(bullet));
            }
            return b.toString();
        }
        return setting("unlimited.step3", "Tack!");
    }

    private String unlimitedInfo(Account a) {
        synchronized (a) {
            String credits = a.credits > 0 ? " Du har " + a.credits + " gratisbocker att valja." : "";
            if (a.unlimited == 6 || a.unlimited == 7) {
                return "Du har Obegransat lyssnande. I prenumerationen ingar: "
                        + setting("unlimited.codes", "").replace(",", ", ") + "." + credits;
            }
            return "Du har ingen prenumeration. Obegransat kostar " + setting("unlimited.price", "99")
                    + " kr i manaden." + credits;
        }
    }

    private String campaign(String method, int step, Account a, String base) {
        if ("unlimited".equals(method)) {
            synchronized (a) { return a.unlimited + "\n" + a.credits; }
        } else if ("products".equals(method)) {
            StringBuilder b = new StringBuilder(field(setting("campaign.title", "Kampanj")));
            for (String id : setting("campaign.products", "").split(",")) {
                Section s = id.trim().length() == 0 ? null : sections.get(Integer.valueOf(id.trim()));
                if (s != null) {
                    String title = s.book.sections.size() == 1 ? s.book.title : s.book.title + " - " + s.title;
                    b.append('\n').append(s.id).append(';').append(field(title)).append(';')
                            .append(field(s.book.author)).append(';').append(s.price);
                }
            }
            return b.toString();
        }
        int pages = Math.max(1, intSetting("campaign.pages", 1));
        step = Math.min(Math.max(0, step), pages - 1);
        String p = "campaign.page." + step + ".";
        String text = field(setting(p + "text", "Kampanj"));
        if ("true".equals(setting(p + "image", "false"))) {
            text = "<img src=\"" + base + "/campaign/image?page=" + step + "\">" + text;
        }
        int next = step == pages - 1 ? intSetting("campaign.id", 0) : step + 1;
        String cancel = setting(p + "cancel", step == 0 ? "Avbryt" : "NULL");
        return intSetting("campaign.end", 0) + ";" + next + ";" + field(setting(p + "next", "Nasta")) + ";"
                + field(cancel) + ";" + pages + ";" + text;
    }

    private String programInfo(int id) {
        Section s = sections.get(id);
        if (s == null) {
            Issue c = issues.get(id);
            return c == null ? "Ingen information finns." : c.series + "\n" + c.title + "\n" + c.strips + " strippar"
                    + "\nPris: " + (c.price == 0 ? "gratis" : c.price + " kr");
        }
        int total = 0;
        for (Section each : s.book.sections) total += each.seconds;
        return s.book.title + "\nAv " + s.book.author + "\n" + s.book.kind + ", " + s.book.sections.size() + " delar, "
                + duration(total) + "\n\n" + s.title + "\nLangd: " + duration(s.seconds) + " (" + tracks(s).size()
                + " spar)\nPris: " + (s.price == 0 ? "gratis" : s.price + " kr");
    }

    /** Audio: bytes B..B+N (clamped) of the section's AMR frames, without the #!AMR header. */
    private void content(HttpExchange ex, Map<String, String> q) throws IOException {
        Section s = sections.get(num(q, "productid"));
        Account a = account(unhex(q.get("customerid")));
        boolean allowed;
        synchronized (a) {
            allowed = s != null && (s.price == 0 || a.owned.contains(s.id) || unlimitedCovers(a, s)
                    || "true".equals(q.get("preview")));
        }
        // refused: an empty body whose total is 0, so the client's fetch loop ends at once
        long total = allowed ? (long) s.seconds * BYTES_PER_SECOND : 0;
        long from = Math.min(Math.max(0, lnum(q, "startPosition")), total);
        long to = Math.min(total, from + Math.max(0, lnum(q, "bufferLength")));
        // Each 20-byte frame is the 7.4 kbit/s ToC byte followed by zeros, so the audio is filler
        // and not a recording.
        byte[] body = new byte[(int) (to - from)];
        for (int i = 0; i < body.length; i++) {
            if ((from + i) % FRAME_BYTES == 0) body[i] = AMR_TOC_7_4;
        }
        ex.getResponseHeaders().set("MyContent-Length", String.valueOf(total));
        if (allowed) {
            long second = from / BYTES_PER_SECOND, end = 0;
            List<int[]> tracks = tracks(s);
            for (int[] t : tracks) {
                end += t[1];
                if (second < end || t[0] == tracks.size()) {
                    ex.getResponseHeaders().set("track-id", String.valueOf(t[0]));
                    break;
                }
            }
        }
        reply(ex, body, "audio/amr");
    }

    private byte[] cover(int id) {
        Section s = sections.get(id);
        Issue c = issues.get(id);
        if (s != null) return Pictures.cover(s.book.title, s.book.author, id);
        if (c != null) return Pictures.cover(c.series, c.title, id);
        return Pictures.cover("Alveren", "", id);
    }

    // ---------------------------------------------------------------- helpers

    private static void reply(HttpExchange ex, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // -1 = no body, sent as Content-Length: 0 (0 would mean chunked)
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
            }
        }
        return q;
    }

    private static int num(Map<String, String> q, String key) {
        return (int) lnum(q, key);
    }

    private static long lnum(Map<String, String> q, String key) {
        try { return Long.parseLong(q.get(key).trim()); } catch (RuntimeException e) { return -1; }
    }

    /** Decodes HexEncoder.encodeHex (two hex digits a byte, either case); anything else comes back as it is. */
    static String unhex(String s) {
        if (s == null || s.length() % 2 != 0 || !s.matches("[0-9a-fA-F]+")) {
            return s;
        }
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    /** A field of a ';'-separated answer: no separator, no line break, never empty. */
    private static String field(String s) {
        String f = s == null ? "" : s.replace(';', ',').replace('\n', ' ').trim();
        return f.length() == 0 ? "-" : f;
    }

    private static String duration(int seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
