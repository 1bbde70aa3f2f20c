/*
 * 替身 (stand-in)：App 所連的券商主機在這台機器上的替身，只聽 127.0.0.1。不是真正的主機。
 *   - HTTP (預設 18080)：伺服器清單 /M/s2.asp、檔案清單 <dir>/FILES.txt 與檔案 (data/files/)、
 *     小工具報價 SpStks_mtk (JSON)、首頁 / (目前行情表)。
 *   - 報價查詢 S (預設 18001)、報價推播 P (18002)、交易 TP p (18003)：Peter 封包
 *     ('%9(@' + packageNo + length + command，little-endian，電文 zlib 壓縮)，回覆格式即 App 的
 *     PeterParser / DratetoParser / TP 解析器所讀的格式。
 * 回覆都由請求與 data/ 的檔案算出：stocks.txt (股票與昨收，價格隨查詢與推播以亂數走動)、
 * accounts.txt (交易帳號)、watchlist.txt (自選)、news.txt (新聞)、files/ (下載檔)；接受的委託寫入
 * stateDir/orders.txt 並可查回。埠與亂數種子在 data/server.properties (埠 0 = 由系統配一個空埠)。
 *
 * 單獨執行 (只需 JDK 17)：
 *   javac -d /tmp/standin stubs/server/standin/server/StandInServer.java
 *   java -cp /tmp/standin standin.server.StandInServer stubs/server/data [stateDir]
 * App 端：把偏好 GS_ServerList_0 設為
 *   {"timeout":4,"timesup":16,"list":[{"uri":"http://127.0.0.1:18080/M/s2.asp","desc":"本機"}]}
 * 測試中：new StandInServer(dataDir, stateDir, overrides).start()，用完 stop()。
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class StandInServer {
    static final byte[] MARK = {'%', '9', '(', '@'};
    static final int ECHO = 1999, PUSH = 107, RAW = 110100;
    static final char ROW = 1, FIELD = 2, KEY = 3, RECORD = 4;

    final File dataDir, stateDir;
    final Properties conf = new Properties();
    final Map<String, Stock> stocks = new LinkedHashMap<>();
    final Random random;
    /** 收到的請求 ("S|GETSTK|電文")，給測試與記錄看 */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private HttpServer http;
    private final Map<String, ServerSocket> listeners = new LinkedHashMap<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final List<PushClient> pushClients = new CopyOnWriteArrayList<>();
    private ScheduledExecutorService pusher;

    public StandInServer(File dataDir, File stateDir, Properties overrides) throws IOException {
        this.dataDir = dataDir;
        this.stateDir = stateDir;
        try (Reader r = Files.newBufferedReader(new File(dataDir, "server.properties").toPath(), StandardCharsets.UTF_8)) {
            conf.load(r);
        }
        if (overrides != null) conf.putAll(overrides);
        random = new Random(Long.parseLong(conf.getProperty("seed", "1")));
        for (String[] f : table("stocks.txt")) {
            Stock s = new Stock(f[0], f[1], f[2], Double.parseDouble(f[3]), Integer.parseInt(f[4]));
            s.move(random);
            s.open = s.deal;
            stocks.put(s.code, s);
        }
    }

    public static void main(String[] args) throws Exception {
        File data = new File(args.length > 0 ? args[0] : "stubs/server/data");
        StandInServer server = new StandInServer(data, new File(args.length > 1 ? args[1] : args.length > 0 ? args[0] : "stubs/server/data"), null);
        server.start();
        System.out.println("stand-in: http " + server.port("http") + ", quote " + server.port("quote")
                + ", push " + server.port("push") + ", trade " + server.port("trade") + " on " + server.host());
    }

    // ------------------------------------------------------------------ 啟動與停止

    public StandInServer start() throws IOException {
        InetAddress host = InetAddress.getByName(host());
        http = HttpServer.create(new InetSocketAddress(host, Integer.parseInt(conf.getProperty("http"))), 0);
        http.createContext("/", this::http);
        http.start();
        for (String name : new String[]{"quote", "push", "trade", "rdx"}) {
            if (conf.getProperty(name) == null) continue;
            final ServerSocket ss = new ServerSocket(Integer.parseInt(conf.getProperty(name)), 50, host);
            listeners.put(name, ss);
            final String kind = name;
            thread(() -> {
                while (!ss.isClosed()) {
                    try {
                        Socket s = ss.accept();
                        clients.add(s);
                        thread(() -> serve(kind, s));
                    } catch (IOException e) {
                        return;
                    }
                }
            });
        }
        pusher = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "stand-in push");
            t.setDaemon(true);
            return t;
        });
        long every = Long.parseLong(conf.getProperty("pushSeconds", "2")) * 1000;
        pusher.scheduleAtFixedRate(this::pushQuotes, every, every, TimeUnit.MILLISECONDS);
        return this;
    }

    public void stop() {
        if (pusher != null) pusher.shutdownNow();
        if (http != null) http.stop(0);
        for (ServerSocket ss : listeners.values()) close(ss);
        for (Socket s : clients) close(s);
    }

    public String host() {
        return conf.getProperty("host", "127.0.0.1");
    }

    /** name：http、quote、push、trade；啟動後為實際的埠 */
    public int port(String name) {
        if (name.equals("http")) return http.getAddress().getPort();
        return listeners.get(name).getLocalPort();
    }

    private static void thread(Runnable r) {
        Thread t = new Thread(r, "stand-in");
        t.setDaemon(true);
        t.start();
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    // ------------------------------------------------------------------ 資料

    /** 資料檔的列 (略過空白與 # 註解)，以 ; 分欄 */
    List<String[]> table(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        File f = new File(dataDir, name);
        if (!f.exists()) return rows;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            rows.add(line.split(";", -1));
        }
        return rows;
    }

    static String now(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date());
    }

    static String num(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** 台股升降單位 */
    static double tickSize(double p) {
        return p < 10 ? 0.01 : p < 50 ? 0.05 : p < 100 ? 0.1 : p < 500 ? 0.5 : p < 1000 ? 1 : 5;
    }

    static double toTick(double p, boolean up) {
        double t = tickSize(p);
        double n = p / t;
        n = up ? Math.ceil(n - 1e-9) : Math.floor(n + 1e-9);
        return BigDecimal.valueOf(n * t).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    static class Stock {
        final String code, name, market;
        final double yClose;
        final int unit;
        double open, hi, low, deal;
        long volume, lastVolume, inside, outside;
        final List<String> ticks = new ArrayList<>();

        Stock(String code, String name, String market, double yClose, int unit) {
            this.code = code;
            this.name = name;
            this.market = market;
            this.yClose = yClose;
            this.unit = unit;
            deal = hi = low = yClose;
        }

        double up() {
            return toTick(yClose * 1.1, false);
        }

        double down() {
            return toTick(yClose * 0.9, true);
        }

        double bid() {
            return Math.max(down(), deal - tickSize(deal));
        }

        /** 走一筆：價格上下至多兩檔 (在漲跌停內)，成交量隨機，記為一筆明細 */
        synchronized void move(Random r) {
            int steps = r.nextInt(5) - 2;
            double p = deal;
            for (int i = 0; i < Math.abs(steps); i++) p = BigDecimal.valueOf(p + Math.signum(steps) * tickSize(p)).setScale(2, RoundingMode.HALF_UP).doubleValue();
            p = Math.min(up(), Math.max(down(), p));
            boolean outsideDeal = steps >= 0;
            lastVolume = 1 + r.nextInt(30);
            deal = p;
            hi = ticks.isEmpty() ? p : Math.max(hi, p);
            low = ticks.isEmpty() ? p : Math.min(low, p);
            volume += lastVolume;
            if (outsideDeal) outside += lastVolume; else inside += lastVolume;
            String md = now("MMddHHmmss"), hms = now("HHmmss");
            ticks.add(String.join(",", String.valueOf(ticks.size() + 1), num(bid()), num(deal), num(deal),
                    String.valueOf(volume), outsideDeal ? "1" : "0", md, hms,
                    String.valueOf(Math.round((deal - yClose) * 100)), md, hms, String.valueOf(inside), String.valueOf(outside)));
        }

        /** 五檔 "價_量:價_量…"，量由累計量算出 */
        String five(boolean buy) {
            StringBuilder b = new StringBuilder();
            double p = buy ? bid() : deal;
            for (int k = 0; k < 5; k++) {
                if (k > 0) b.append(':');
                b.append(num(p)).append('_').append(5 + (volume * (k + 3) + k * 17) % 95);
                p = BigDecimal.valueOf(buy ? p - tickSize(p) : p + tickSize(p)).setScale(2, RoundingMode.HALF_UP).doubleValue();
            }
            return b.toString();
        }

        /** GETSTK 的一列：p = 代碼，其餘為 DratetoColumn 的欄位代號 */
        synchronized String row() {
            StringBuilder b = new StringBuilder();
            field(b, "p", code);
            field(b, "0001", name);
            field(b, "0002", num(yClose));
            field(b, "0003", num(up()));
            field(b, "0004", num(down()));
            field(b, "0005", market.equals("OTC") ? "02" : "01");
            field(b, "0009", market.equals("OTC") ? "02" : "01");
            field(b, "0101", now("yyyyMMddHHmmss"));
            field(b, "0102", num(open));
            field(b, "0103", num(deal));
            field(b, "0104", num(hi));
            field(b, "0105", num(low));
            field(b, "0106", num(bid()));
            field(b, "0107", String.valueOf(lastVolume));
            field(b, "0109", num(deal));
            field(b, "0112", String.valueOf(volume));
            field(b, "0205", String.valueOf(unit));
            field(b, "0120", String.valueOf(inside));
            field(b, "0121", String.valueOf(outside));
            field(b, "0123", five(true));
            field(b, "0124", five(false));
            return b.toString();
        }

        /** RDX 清單的一列 (RDXParser.setSTKItemTag 的欄位代號) */
        synchronized String rdxRow() {
            StringBuilder b = new StringBuilder();
            field(b, "0000", code);
            field(b, "0009", market.equals("OTC") ? "02" : "01");
            field(b, "0001", name);
            field(b, "0002", num(yClose));
            field(b, "0003", num(up()));
            field(b, "0004", num(down()));
            field(b, "0103", num(open));
            field(b, "0104", num(deal));
            field(b, "0105", num(hi));
            field(b, "0106", num(low));
            field(b, "0107", num(bid()));
            field(b, "0110", num(deal));
            field(b, "0113", String.valueOf(volume));
            field(b, "0114", String.valueOf(lastVolume));
            field(b, "0121", String.valueOf(inside));
            field(b, "0122", String.valueOf(outside));
            return b.toString();
        }
    }

    static void field(StringBuilder b, String key, Object value) {
        b.append(key).append(KEY).append(value).append(FIELD);
    }

    // ------------------------------------------------------------------ 電文

    /** 電文 "KEY=value;…"：有 = 的放 key，沒有的 (鍵被隱去的欄位) 依序放 "#0"、"#1"… */
    static Map<String, String> fields(String telegram) {
        Map<String, String> map = new LinkedHashMap<>();
        int bare = 0;
        for (String part : telegram.split(";")) {
            int i = part.indexOf('=');
            if (i > 0) map.put(part.substring(0, i).trim().toUpperCase(Locale.US), part.substring(i + 1));
            else if (!part.isEmpty()) map.put("#" + bare++, part);
        }
        return map;
    }

    static String fun(Map<String, String> f) {
        if (f.containsKey("FUN")) return f.get("FUN");
        if (f.containsKey("NAME") && f.containsKey("MARKET")) return "SEARCH";
        return f.getOrDefault("#0", "");
    }

    /** 電文提到的股票：先看 S / ID / STOCKID / STKID，沒有時在所有值中找已知代碼 */
    List<Stock> mentioned(Map<String, String> f) {
        List<Stock> list = new ArrayList<>();
        for (String k : new String[]{"S", "ID", "STOCKID", "STKID", "STK"}) {
            if (f.containsKey(k)) {
                for (String c : f.get(k).split(",")) if (stocks.containsKey(c.trim())) list.add(stocks.get(c.trim()));
                // 代碼後接兩碼市場別 (如分價 GETDEALSD 的 ID=233001)
                for (String c : f.get(k).split(",")) if (list.isEmpty() && c.trim().length() > 2 && stocks.containsKey(c.trim().substring(0, c.trim().length() - 2))) list.add(stocks.get(c.trim().substring(0, c.trim().length() - 2)));
                if (!list.isEmpty()) return list;
            }
        }
        for (String v : f.values()) for (String c : v.split(",")) if (stocks.containsKey(c.trim()) && !list.contains(stocks.get(c.trim()))) list.add(stocks.get(c.trim()));
        return list;
    }

    static int intOf(Map<String, String> f, String key, int def) {
        try {
            return Integer.parseInt(f.get(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** 一個回覆：ok 時 content 為內容，否則 code / message 為錯誤 */
    static class Answer {
        String id;
        byte[] content;
        int code;
        String message;

        static Answer ok(String id, String text) {
            return ok(id, text.getBytes(StandardCharsets.UTF_8));
        }

        static Answer ok(String id, byte[] content) {
            Answer a = new Answer();
            a.id = id;
            a.content = content;
            return a;
        }

        static Answer error(String id, int code, String message) {
            Answer a = new Answer();
            a.id = id;
            a.code = code;
            a.message = message;
            return a;
        }
    }

    // ------------------------------------------------------------------ 報價查詢 (S)

    Answer query(String telegram, String clientIp) throws IOException {
        Map<String, String> f = fields(telegram);
        String fun = fun(f);
        List<Stock> list = mentioned(f);
        // RDX 格式的清單查詢經報價主機送來 (一頁式的簡易、大字清單與類股)
        if (telegram.startsWith("/PJlist")) return Answer.ok("PJlist", rdxRange(telegram));
        switch (fun) {
            case "SYSLOGIN":
                return sysLogin(f, clientIp);
            case "GETSTK": {
                StringBuilder b = new StringBuilder();
                for (Stock s : list) {
                    s.move(random);
                    b.append(s.row()).append(ROW);
                }
                // 盤中零股 (代碼加 .OD，如個股頁的 queryOddLot)：同一檔的行情列，代碼帶 .OD
                for (String c : f.getOrDefault("S", "").split(",")) {
                    Stock s = c.endsWith(".OD") ? stocks.get(c.substring(0, c.length() - 3)) : null;
                    if (s != null) b.append("p").append(KEY).append(c).append(s.row().substring(("p" + KEY + s.code).length())).append(ROW);
                }
                return Answer.ok(fun, b.toString());
            }
            case "GETRANGE": {
                String market = f.getOrDefault("#0", "");
                List<Stock> range = new ArrayList<>();
                for (Stock s : stocks.values()) if (s.market.equalsIgnoreCase(market)) range.add(s);
                if (range.isEmpty()) range.addAll(stocks.values());
                int start = intOf(f, "#2", 0), count = intOf(f, "#3", range.size());
                StringBuilder b = new StringBuilder();
                for (int i = Math.max(0, start); i < Math.min(range.size(), start + count); i++) b.append(range.get(i).row()).append(ROW);
                return Answer.ok(fun, b.toString());
            }
            case "SEARCH": {
                String name = f.get("NAME");
                StringBuilder b = new StringBuilder();
                for (Stock s : stocks.values()) if (!name.isEmpty() && (s.code.contains(name) || s.name.contains(name))) b.append(s.row()).append(ROW);
                return Answer.ok(fun, b.toString());
            }
            case "GETTICK":
            case "GETETICK":
                if (list.isEmpty()) return Answer.error(fun, 2, "查無此商品");
                return tick(fun, list.get(0), intOf(f, "IDX", 0), intOf(f, "COUNT", 50));
            case "GETDEALSD":
                if (list.isEmpty()) return Answer.error(fun, 2, "查無此商品");
                return dealsd(fun, list.get(0));
            case "GETCHART":
            case "GETCHART2":
                // GETCHART2 的 TYPE 為 頻率代號+代碼+市場別+類別 (FunctionTelegram.getChart2)，如 D2330null01
                if (list.isEmpty()) {
                    String t = f.getOrDefault("TYPE", "");
                    for (Stock c : stocks.values()) {
                        int at = t.indexOf(c.code);
                        if (at >= 0 && at <= 2 && (list.isEmpty() || c.code.length() > list.get(0).code.length())) list.add(0, c);
                    }
                }
                if (list.isEmpty()) return Answer.error(fun, 2, "查無此商品");
                return chart(fun, list.get(0), intOf(f, "COUNT", 60));
            case "GETTD": {
                // 盤後資料 (PeterParser.parseTD：第一列字串)：該股當日的收盤統計
                if (list.isEmpty()) return Answer.error(fun, 2, "查無此商品");
                Stock s = list.get(0);
                StringBuilder b = new StringBuilder();
                synchronized (s) {
                    String[][] kv = {{"STOCKID", s.code}, {"NAME", s.name}, {"DATE", now("yyyyMMdd")}, {"YCLOSE", num(s.yClose)},
                            {"OPEN", num(s.open)}, {"HIGH", num(s.hi)}, {"LOW", num(s.low)}, {"CLOSE", num(s.deal)},
                            {"CHANGE", num(s.deal - s.yClose)}, {"CHANGEP", num((s.deal - s.yClose) * 100 / s.yClose) + "%"},
                            {"VOLUME", String.valueOf(s.volume)}, {"INSIDE", String.valueOf(s.inside)}, {"OUTSIDE", String.valueOf(s.outside)}};
                    for (String[] e : kv) field(b, e[0], e[1]);
                }
                return Answer.ok(fun, b.toString());
            }
            case "WRNTINFO":
            case "CALCWRNT":
                return warrant(fun, f);
            case "GETNEWS":
                return news(fun, f, list);
            case "GETFILE":
                return file(fun, f);
            case "GETPHOT":
                return hot(fun, "1".equals(f.get("TYPE")));
            case "GETMAIL":
                // 訊息中心 (PersonalMessageList.mailInfoParser)：首列 頁次,筆數,總頁數,總筆數；其後每列 動作@@序號@@日期@@標題@@旗標@@已讀
                return Answer.ok(fun, "0,20,1,2\r\nA@@1001@@" + now("yyyy/MM/dd") + " 09:05@@2330 買進 1張 成交@@1@@0\r\n"
                        + "A@@1002@@" + now("yyyy/MM/dd") + " 13:30@@系統將於今晚 23:00 維護@@1@@1");
            case "SETGSTKS": {
                StringBuilder b = new StringBuilder();
                field(b, "CODE", 0);
                field(b, "SYSGSN", now("yyyyMMddHHmmss"));
                return Answer.ok(fun, b.toString());
            }
            default:
                return Answer.error(fun.length() > 10 ? fun.substring(0, 10) : fun, 99, "替身伺服器不提供此功能：" + fun);
        }
    }

    private Answer sysLogin(Map<String, String> f, String clientIp) throws IOException {
        String gstks = null;
        for (String[] r : table("watchlist.txt")) {
            if (f.containsValue(r[0]) || (gstks == null && r[0].equals("*"))) gstks = r[1];
        }
        Set<String> markets = new LinkedHashSet<>();
        for (Stock s : stocks.values()) markets.add(s.market);
        StringBuilder b = new StringBuilder();
        field(b, "CODE", 0);
        field(b, "MSG", ""); // 沒有公告：登入後直接進選單
        field(b, "GUID", hash(f.get("PID") + "|" + clientIp + "|" + now("yyyyMMddHHmmss")));
        field(b, "MARKET", String.join(",", markets));
        field(b, "SYSGSN", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(new File(dataDir, "watchlist.txt").lastModified())));
        field(b, "GSTKS", gstks == null ? "" : gstks);
        return Answer.ok("SYSLOGIN", b.toString());
    }

    /** TickData：本物件欄位，加上每筆明細一列 (@=tick，v=逗號分隔的 13 個值) */
    private Answer tick(String fun, Stock s, int idx, int count) {
        StringBuilder b = new StringBuilder();
        synchronized (s) {
            s.move(random);
            int from = Math.max(0, Math.min(idx, s.ticks.size())), to = Math.min(s.ticks.size(), from + Math.max(0, count));
            field(b, "stkId", s.code);
            field(b, "total", s.ticks.size());
            field(b, "idx", from);
            field(b, "count", to - from);
            b.append(ROW);
            for (int i = from; i < to; i++) {
                field(b, "@", "tick");
                field(b, "v", s.ticks.get(i));
                b.append(ROW);
            }
        }
        return Answer.ok(fun, b.toString());
    }

    /** 分價量 (TickData 的 TickItems 與 minutePriceMaxVolume，BaseMinutePrice.loadDealData 讀)：今日各成交價的累計量，價高在前 */
    private Answer dealsd(String fun, Stock s) {
        StringBuilder b = new StringBuilder();
        synchronized (s) {
            s.move(random);
            Map<Double, Long> byPrice = new java.util.TreeMap<>(Collections.reverseOrder());
            long last = 0, max = 0;
            for (String t : s.ticks) {
                String[] c = t.split(",");
                long total = Long.parseLong(c[4]);
                byPrice.merge(Double.parseDouble(c[3]), total - last, Long::sum);
                last = total;
            }
            for (long v : byPrice.values()) max = Math.max(max, v);
            field(b, "stkId", s.code);
            field(b, "total", byPrice.size());
            field(b, "minutePriceMaxVolume", max);
            b.append(ROW);
            for (Map.Entry<Double, Long> e : byPrice.entrySet()) {
                field(b, "@", "TickItems");
                field(b, "Deal", num(e.getKey()));
                field(b, "OrginalDeal", num(e.getKey()));
                field(b, "Vol", e.getValue());
                field(b, "OrginalVol", e.getValue());
                b.append(ROW);
            }
        }
        return Answer.ok(fun, b.toString());
    }

    /** DiagramData (日線)：以代碼為種子由今天往回推算 count 根 K 棒，最後一根是今天的行情 */
    private Answer chart(String fun, Stock s, int count) {
        count = Math.max(1, Math.min(count, 500));
        Random r = new Random(s.code.hashCode());
        List<String[]> bars = new ArrayList<>();
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        synchronized (s) {
            bars.add(bar(day, s.open, s.hi, s.low, s.deal, s.volume));
        }
        double close = s.yClose;
        while (bars.size() < count) {
            do day.add(Calendar.DAY_OF_MONTH, -1); while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
            double open = toTick(close * (1 + (r.nextDouble() - 0.5) * 0.04), true);
            double hi = toTick(Math.max(open, close) * (1 + r.nextDouble() * 0.02), true);
            double low = toTick(Math.min(open, close) * (1 - r.nextDouble() * 0.02), false);
            bars.add(bar(day, open, hi, low, close, 1000 + r.nextInt(20000)));
            close = open;
        }
        Collections.reverse(bars);
        String[] names = {"year", "month", "day", "open", "hi", "low", "close", "volume"};
        StringBuilder b = new StringBuilder();
        field(b, "total", bars.size());
        field(b, "count", bars.size());
        field(b, "idx", 0);
        for (int k = 0; k < names.length; k++) {
            StringBuilder v = new StringBuilder();
            for (String[] bar : bars) v.append(v.length() > 0 ? "," : "").append(bar[k]);
            field(b, names[k], v);
        }
        if (fun.equals("GETCHART2")) {
            // 技術線圖 (TechniqueDiagram.parseGetChart2) 讀 "D=" 欄：每行 日期,開,高,低,收,量；其他畫面讀上面的欄位
            b.append("D=");
            for (String[] bar : bars) b.append(bar[0]).append(bar[1]).append(bar[2]).append(',').append(bar[3]).append(',').append(bar[4])
                    .append(',').append(bar[5]).append(',').append(bar[6]).append(',').append(bar[7]).append('\n');
            b.append(FIELD);
        }
        return Answer.ok(fun, b.toString());
    }

    private static String[] bar(Calendar day, double open, double hi, double low, double close, long volume) {
        return new String[]{String.format("%04d", day.get(Calendar.YEAR)), String.format("%02d", day.get(Calendar.MONTH) + 1),
                String.format("%02d", day.get(Calendar.DAY_OF_MONTH)), num(open), num(hi), num(low), num(close), String.valueOf(volume)};
    }

    /** 新聞：每則一列 (日期時間、序號、類別、代碼、標題)，新的在前；CLASS 為類別、COUNT 為筆數，提到股票時 (個股新聞的 CLASS 是代碼) 只給該股 */
    /**
     * 漲跌排行 (PeterParser.parsePHot → PHot)：TYPE 0 依今日漲跌幅 (對昨收)，TYPE 1 依五分鐘漲跌幅 (對五分鐘前最後一筆
     * 明細的成交價，沒有時為昨收)。第一列 count/total/time；其後 "@"=up 漲幅由大而小、"@"=dn 跌幅由大而小，各 count 列 (至多 20)。
     */
    private Answer hot(String fun, boolean fiveMinutes) {
        SimpleDateFormat hms = new SimpleDateFormat("HHmmss", Locale.US);
        hms.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String since = hms.format(new Date(System.currentTimeMillis() - 5 * 60 * 1000L));
        final Map<Stock, Double> range = new LinkedHashMap<>();
        for (Stock s : stocks.values()) {
            synchronized (s) {
                double base = s.yClose;
                if (fiveMinutes) for (String t : s.ticks) {
                    String[] c = t.split(",");
                    if (c[7].compareTo(since) <= 0) base = Double.parseDouble(c[2]);
                }
                range.put(s, (s.deal - base) * 100 / base);
            }
        }
        List<Stock> up = new ArrayList<>(range.keySet());
        up.sort((a, b) -> Double.compare(range.get(b), range.get(a)));
        List<Stock> dn = new ArrayList<>(up);
        Collections.reverse(dn);
        int count = Math.min(20, up.size());
        StringBuilder b = new StringBuilder();
        field(b, "count", count);
        field(b, "total", up.size());
        field(b, "time", now("HHmmss"));
        b.append(ROW);
        for (String side : new String[]{"up", "dn"}) {
            List<Stock> list = side.equals("up") ? up : dn;
            for (int i = 0; i < count; i++) {
                Stock s = list.get(i);
                double r = range.get(s);
                field(b, "@", side);
                field(b, "upDn", r > 0 ? "1" : r < 0 ? "-1" : "0");
                field(b, "code", s.code);
                field(b, "name", s.name);
                field(b, "range", num(r));
                b.append(ROW);
            }
        }
        return Answer.ok(fun, b.toString());
    }

    private Answer news(String fun, Map<String, String> f, List<Stock> list) throws IOException {
        List<String[]> rows = table("news.txt");
        StringBuilder b = new StringBuilder();
        int count = intOf(f, "COUNT", 50), n = 0;
        for (int i = rows.size() - 1; i >= 0 && n < count; i--) {
            String[] r = rows.get(i);
            String cls = f.getOrDefault("CLASS", "");
            if (list.isEmpty() && !cls.isEmpty() && !cls.equals(r[2]) && cls.matches("\\d+")) continue;
            if (!list.isEmpty() && !list.get(0).code.equals(r[3])) continue;
            // 欄位順序即 PeterParser.parseNews 的欄：0 日期時間 (yyyyMMddHHmmss)、1 新聞代碼、2 類別、3 商品 (大盤空白；n/a 會被略去而移位)、4 標題
            field(b, "d", r[0] + r[1]);
            field(b, "id", String.valueOf(i + 1));
            field(b, "k", r[2]);
            field(b, "c", r[3]);
            field(b, "s", r[4]);
            b.append(ROW);
            n++;
        }
        return Answer.ok(fun, b.toString());
    }

    /**
     * 權證 (warrants.txt)，內容以 _ 相連。WRNTINFO 代碼或名稱 → 代碼、名稱、權證價、履約價、行使比、標的價、波動率 %、利率 %、到期日；
     * CALCWRNT 代碼;權證價;標的價;波動率 %;利率 %;剩餘天數 → 代碼、名稱、類型、標的代碼、標的名稱、履約價、行使比、最後交易日、到期日、
     * 剩餘日，再接 Black-Scholes 的理論價、價內外、Delta、Gamma、Theta、Vega、Rho、有效槓桿、隱含波動率、內含價值、時間價值 (每一單位權證)
     */
    private Answer warrant(String fun, Map<String, String> f) throws IOException {
        String key = f.getOrDefault("#0", "").trim();
        String[] w = null;
        for (String[] r : table("warrants.txt")) if (!key.isEmpty() && (r[0].equals(key) || r[1].contains(key))) { w = r; break; }
        if (w == null) return Answer.ok(fun, "");
        Stock s = stocks.get(w[3]);
        boolean call = w[2].equals("認購");
        double k = Double.parseDouble(w[4]), ratio = Double.parseDouble(w[5]);
        int days = Integer.parseInt(w[6]);
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, days);
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String dueDate = ymd.format(due.getTime());
        if (fun.equals("WRNTINFO")) {
            double spot;
            synchronized (s) {
                spot = s.deal;
            }
            double price = bs(call, spot, k, days / 365.0, 0.3, 0.015)[0] * ratio;
            return Answer.ok(fun, String.join("_", w[0], w[1], num(Math.max(price, 0.01)), w[4], w[5], num(spot), "30", "1.5", dueDate));
        }
        due.add(Calendar.DAY_OF_MONTH, -5);
        double price = Double.parseDouble(f.get("#1")), spot = Double.parseDouble(f.get("#2"));
        double vol = Double.parseDouble(f.get("#3")) / 100, rate = Double.parseDouble(f.get("#4")) / 100, left = Double.parseDouble(f.get("#5"));
        double[] g = bs(call, spot, k, left / 365.0, vol, rate);
        double intrinsic = Math.max(call ? spot - k : k - spot, 0) * ratio;
        double iv = impliedVol(call, price / ratio, spot, k, left / 365.0, rate);
        return Answer.ok(fun, String.join("_", w[0], w[1], w[2], s.code, s.name, w[4], w[5], ymd.format(due.getTime()), dueDate, num(left),
                num(g[0] * ratio), num((call ? spot - k : k - spot) / k * 100) + "%", num4(g[1] * ratio), num4(g[2] * ratio), num4(g[3] * ratio),
                num4(g[4] * ratio), num4(g[5] * ratio), num(g[1] * ratio * spot / price), num(iv * 100) + "%", num(intrinsic), num(price - intrinsic)));
    }

    static String num4(double v) {
        return BigDecimal.valueOf(v).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** Black-Scholes，每一股標的：{價格, Delta, Gamma, Theta (每日), Vega (波動率每 1 %), Rho (利率每 1 %)} */
    static double[] bs(boolean call, double s, double k, double t, double v, double r) {
        t = Math.max(t, 1 / 365.0);
        double d1 = (Math.log(s / k) + (r + v * v / 2) * t) / (v * Math.sqrt(t)), d2 = d1 - v * Math.sqrt(t);
        double disc = Math.exp(-r * t), pdf = Math.exp(-d1 * d1 / 2) / Math.sqrt(2 * Math.PI);
        double gamma = pdf / (s * v * Math.sqrt(t)), vega = s * pdf * Math.sqrt(t) / 100, decay = -s * pdf * v / (2 * Math.sqrt(t));
        if (call) {
            return new double[]{s * cnd(d1) - k * disc * cnd(d2), cnd(d1), gamma, (decay - r * k * disc * cnd(d2)) / 365, vega, k * t * disc * cnd(d2) / 100};
        }
        return new double[]{k * disc * cnd(-d2) - s * cnd(-d1), cnd(d1) - 1, gamma, (decay + r * k * disc * cnd(-d2)) / 365, vega, -k * t * disc * cnd(-d2) / 100};
    }

    /** 標準常態累積分配 (Abramowitz-Stegun 26.2.17) */
    static double cnd(double x) {
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double y = 1 - Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI) * t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
        return x < 0 ? 1 - y : y;
    }

    /** 由每股價格反推波動率 (二分法，1 %~300 %) */
    static double impliedVol(boolean call, double price, double s, double k, double t, double r) {
        double lo = 0.01, hi = 3;
        for (int i = 0; i < 60; i++) {
            double mid = (lo + hi) / 2;
            if (bs(call, s, k, t, mid, r)[0] > price) hi = mid; else lo = mid;
        }
        return (lo + hi) / 2;
    }

    /** GETFILE：STATUS (1 帶檔；2 與手機版本相同；3 沒有此檔)、14 碼版本、名稱長度+名稱、資料長度+資料 */
    private Answer file(String fun, Map<String, String> f) throws IOException {
        String name = f.getOrDefault("#0", ""), version = f.getOrDefault("#1", "");
        File file = findFile(f.getOrDefault("DIR", ""), name);
        String fileVersion = file == null ? "00000000000000" : version(file);
        byte status = file == null ? (byte) 3 : fileVersion.equals(version) ? (byte) 2 : (byte) 1;
        byte[] data = status == 1 ? Files.readAllBytes(file.toPath()) : new byte[0];
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(1 + 14 + 4 + n.length + 4 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put(status).put(fileVersion.getBytes(StandardCharsets.US_ASCII)).putInt(n.length).put(n).putInt(data.length).put(data);
        return Answer.ok(fun, b.array());
    }

    File findFile(String dir, String name) {
        File root = new File(dataDir, "files");
        File f = new File(new File(root, dir), name);
        if (f.isFile() && inside(root, f)) return f;
        File[] dirs = root.listFiles(File::isDirectory);
        for (File d : dirs == null ? new File[0] : dirs) if (new File(d, name).isFile()) return new File(d, name);
        return null;
    }

    static boolean inside(File root, File f) {
        try {
            return f.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    static String version(File f) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return fmt.format(new Date(f.lastModified() / 1000 * 1000));
    }

    static String hash(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02X", x));
            return b.substring(0, 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ 交易 TP (p)

    /** 登入的 KEY：身分證 + 當天日期 */
    static String loginKey(String id) {
        return hash(id + now("yyyyMMdd")).substring(0, 8);
    }

    Answer trade(String telegram, String clientIp) throws IOException {
        Map<String, String> f = fields(telegram);
        String fun = fun(f);
        List<String[]> accounts = table("accounts.txt");
        String id = f.getOrDefault("ID", ""), bid = f.getOrDefault("BID", ""), ac = f.getOrDefault("AC", "");
        if (id.isEmpty()) {
            for (String[] a : accounts) if (a[4].equals(bid) && a[5].equals(ac)) id = a[0];
        }
        List<String[]> mine = new ArrayList<>();
        for (String[] a : accounts) if (a[0].equalsIgnoreCase(id)) mine.add(a);
        switch (fun) {
            case "W7003":
            case "W7005":
            case "W7012":
            case "W7014": {
                if (mine.isEmpty() || !mine.get(0)[1].equals(f.get("PWD"))) return Answer.error(fun, 1, "身分證字號、帳號或密碼錯誤");
                String[] u = mine.get(0);
                StringBuilder b = new StringBuilder();
                b.append("|>0").append(mine.size()).append("|>1N|>4").append(clientIp).append("|>5").append(now("yyyyMMdd"))
                        .append("|>6").append(u[2]).append("|>C").append(u[0]).append("|>I").append(loginKey(u[0]));
                for (String[] a : mine) {
                    b.append("\r\n|>8").append(a[3]).append("|>9").append(a[4]).append("|>A").append(a[5]).append("|>BN|>G").append(a[6]).append("|>K").append(a[2]);
                }
                return Answer.ok(fun, b.toString());
            }
            case "W1000":
            case "W1001":
                return order(fun, f, mine, bid, ac);
            default: {
                if (mine.isEmpty()) return Answer.error(fun.length() > 10 ? fun.substring(0, 10) : fun, 1, "查無此帳號");
                // 帳務查詢：列出此帳號的委託 (GeneralTPParser 的 CODE / MSG / DATA 行)
                List<String> rows = new ArrayList<>();
                for (String[] o : orders()) if (o[2].equals(bid) && o[3].equals(ac)) rows.add(String.join(",", o));
                return Answer.ok(fun, "CODE=0\r\nMSG=共 " + rows.size() + " 筆委託\r\nDATA=" + String.join(";", rows) + "\r\n");
            }
        }
    }

    /** 下單：檢查帳號、KEY、商品、價格 (漲跌停內) 與張數，寫入 orders.txt；可成交的限價單以現價成交 */
    private Answer order(String fun, Map<String, String> f, List<String[]> mine, String bid, String ac) throws IOException {
        boolean own = false;
        for (String[] a : mine) own |= a[4].equals(bid) && a[5].equals(ac);
        if (!own) return Answer.error(fun, 1, "查無此帳號");
        if (f.containsKey("KEY") && !f.get("KEY").equals(loginKey(mine.get(0)[0]))) return Answer.error(fun, 3, "登入逾時，請重新登入");
        Stock s = stocks.get(f.getOrDefault("STKID", f.getOrDefault("STOCKID", "")).trim());
        if (s == null) return Answer.error(fun, 2, "查無此商品");
        String bs = f.getOrDefault("BS", "");
        double price;
        long vol;
        try {
            String p = f.getOrDefault("ORDERPRICE", f.getOrDefault("PRICE", ""));
            price = p.isEmpty() || p.equals("0") ? (bs.equals("B") ? s.up() : s.down()) : Double.parseDouble(p);
            vol = Long.parseLong(f.getOrDefault("VOL", "").trim());
        } catch (NumberFormatException e) {
            return Answer.error(fun, 4, "價格或數量格式錯誤");
        }
        if (!bs.equals("B") && !bs.equals("S")) return Answer.error(fun, 4, "買賣別錯誤");
        if (vol <= 0) return Answer.error(fun, 4, "委託數量須大於零");
        if (price > s.up() + 1e-9 || price < s.down() - 1e-9) return Answer.error(fun, 5, "委託價超過漲跌停 (" + num(s.down()) + "~" + num(s.up()) + ")");
        String status;
        synchronized (s) {
            boolean fill = bs.equals("B") ? price >= s.deal : price <= s.deal;
            status = fill ? "成交@" + num(s.deal) : "委託中";
        }
        String no;
        synchronized (this) {
            no = String.format("A%04d", orders().size() + 1);
            String line = String.join(";", no, now("yyyyMMddHHmmss"), bid, ac, s.code, bs, num(price), String.valueOf(vol), status) + "\n";
            stateDir.mkdirs();
            Files.write(new File(stateDir, "orders.txt").toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        return Answer.ok(fun, "|>0委託成功 書號 " + no + " " + s.name + (bs.equals("B") ? " 買 " : " 賣 ") + vol + " @ " + num(price) + " " + status
                + "|>1" + f.getOrDefault("CHKCODE", ""));
    }

    /** 已接受的委託：書號;時間;分公司;帳號;代碼;買賣;價格;數量;狀態 */
    public synchronized List<String[]> orders() throws IOException {
        List<String[]> rows = new ArrayList<>();
        File f = new File(stateDir, "orders.txt");
        if (!f.exists()) return rows;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) if (!line.isEmpty()) rows.add(line.split(";", -1));
        return rows;
    }

    // ------------------------------------------------------------------ Peter 封包

    static byte[] frame(int packageNo, int command, byte[] body) {
        ByteBuffer b = ByteBuffer.allocate(16 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put(MARK).putInt(packageNo).putInt(body.length).putInt(command).put(body);
        return b.array();
    }

    /** 查詢回覆：gatewayCode 0 + 長度 + (10 byte 電文代號 + flag + 內容) 或錯誤 (flag 0 + code + 訊息)，不壓縮 */
    static byte[] answerFrame(int packageNo, Answer a) {
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        byte[] id = new byte[10];
        byte[] name = a.id.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(name, 0, id, 0, Math.min(10, name.length));
        d.write(id, 0, 10);
        if (a.content != null) {
            d.write(1);
            d.write(a.content, 0, a.content.length);
        } else {
            byte[] msg = a.message.getBytes(StandardCharsets.UTF_8);
            d.write(0);
            d.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(a.code).putInt(msg.length).array(), 0, 8);
            d.write(msg, 0, msg.length);
        }
        byte[] data = d.toByteArray();
        return frame(packageNo, RAW, ByteBuffer.allocate(8 + data.length).order(ByteOrder.LITTLE_ENDIAN).putInt(0).putInt(data.length).put(data).array());
    }

    static byte[] echoFrame(String clientIp) {
        return frame(1, ECHO, ("T" + now("yyyyMMddHHmmss") + (char) 2 + "P" + clientIp + (char) 2).getBytes(StandardCharsets.US_ASCII));
    }

    /** 電文本體：status、typeLen、rawLen、zLen、1、type\0、zlib(電文\0) */
    static String[] telegram(byte[] body) throws Exception {
        ByteBuffer bb = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        int typeLen = body[1] & 0xff, rawLen = bb.getInt(2), zLen = bb.getInt(6);
        Inflater inflater = new Inflater();
        inflater.setInput(body, 11 + typeLen, zLen);
        byte[] raw = new byte[rawLen];
        int n = inflater.inflate(raw);
        inflater.end();
        while (n > 0 && raw[n - 1] == 0) n--;
        return new String[]{new String(body, 11, Math.max(0, typeLen - 1), StandardCharsets.US_ASCII), new String(raw, 0, n, StandardCharsets.UTF_8)};
    }

    /** 讀一個封包 {packageNo, command} 與本體；遇到非標記的位元組時往後找標記 */
    static Object[] read(DataInputStream in) throws IOException {
        int matched = 0;
        while (matched < 4) {
            int c = in.read();
            if (c < 0) throw new IOException("closed");
            matched = c == MARK[matched] ? matched + 1 : c == MARK[0] ? 1 : 0;
        }
        byte[] h = new byte[12];
        in.readFully(h);
        ByteBuffer b = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
        int packageNo = b.getInt(), length = b.getInt(), command = b.getInt();
        if (length < 0 || length > 9999998) throw new IOException("bad length " + length);
        byte[] body = new byte[length];
        in.readFully(body);
        return new Object[]{packageNo, command, body};
    }

    private void serve(String kind, Socket socket) {
        String clientIp = socket.getInetAddress().getHostAddress();
        PushClient push = null;
        try {
            if (kind.equals("rdx")) {
                serveRdx(socket);
                return;
            }
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            if (kind.equals("push")) {
                push = new PushClient(out);
                pushClients.add(push);
            }
            while (true) {
                Object[] p = read(in);
                int packageNo = (Integer) p[0], command = (Integer) p[1];
                byte[] body = (byte[]) p[2];
                byte[] reply;
                if (command == ECHO) {
                    reply = echoFrame(clientIp);
                } else if (kind.equals("push")) {
                    push.register(command, body);
                    continue;
                } else {
                    String[] t = telegram(body);
                    received.add((kind.equals("quote") ? "S" : "p") + "|" + fun(fields(t[1])) + "|" + t[1]);
                    Answer a = kind.equals("quote") ? query(t[1], clientIp) : trade(t[1], clientIp);
                    reply = answerFrame(packageNo, a);
                }
                synchronized (out) {
                    out.write(reply);
                    out.flush();
                }
            }
        } catch (Exception e) {
            // 連線結束
        } finally {
            if (push != null) pushClients.remove(push);
            clients.remove(socket);
            close(socket);
        }
    }

    // ------------------------------------------------------------------ RDX 報價推播 (RDXQueryPush)

    /**
     * RDX 連線 (一頁式清單的 RDX_PUSH_MERGE_SERVICE)：用戶端送 int32 長度 + uint16 路由 + 本體。
     * 系統路由 (0x8000 + n)：4 心跳 → 回伺服器時間 (首次並回路由 1 的授權結果 rc 000：程式自己的授權電文走原生
     * 程式庫)；2 開啟路由 n → 回 6 與 0 (成功)。路由 1 授權 → rc 000。路由 2/3：int32 序號 + 電文；
     * "/PJlist?…catid=市場" 回該市場各檔，其他電文 (推播登記) 以 p 推回所列代碼的行情。欄位為 RDX 代號 (0000 = 代碼)。
     */
    private void serveRdx(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        boolean authorized = false;
        byte[] rc = "{\"root\":{\"rc\":\"000\"}}".getBytes(StandardCharsets.UTF_8);
        while (true) {
            int size = Integer.reverseBytes(in.readInt());
            if (size < 2 || size > 9999998) throw new IOException("bad length " + size);
            byte[] p = new byte[size];
            in.readFully(p);
            int route = (p[0] & 0xff) | (p[1] & 0xff) << 8;
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (route >= 0x8000 && size > 2 && p[2] == 4) {
                rdxRecord(reply, 0x8000, ("\u0004t\u0003" + now("yyyyMMddHHmmssSSS")).getBytes(StandardCharsets.US_ASCII));
                if (!authorized) rdxRecord(reply, 1, rc);
                authorized = true;
            } else if (route >= 0x8000 && size > 2 && p[2] == 2) {
                rdxRecord(reply, route, new byte[]{6, 0, 0, 0});
            } else if (route == 1) {
                rdxRecord(reply, 1, rc);
            } else if ((route == 2 || route == 3) && size >= 6) {
                int sno = ByteBuffer.wrap(p, 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                String telegram = new String(p, 6, size - 6, StandardCharsets.UTF_8).replace("\0", "");
                received.add("RDX|" + route + "|" + telegram);
                List<Stock> list = new ArrayList<>();
                boolean range = telegram.contains("PJlist");
                if (!range) {
                    for (String c : telegram.split("[\\r\\n,=&;?|]")) if (stocks.containsKey(c.trim())) list.add(stocks.get(c.trim()));
                }
                StringBuilder b = new StringBuilder();
                for (Stock st : list) b.append(st.rdxRow()).append(ROW);
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                body.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(sno).array());
                body.write(((range ? "PJlist" : "p") + KEY + (range ? rdxRange(telegram) : b)).getBytes(StandardCharsets.UTF_8));
                rdxRecord(reply, route, body.toByteArray());
            }
            if (reply.size() == 0) continue;
            synchronized (out) {
                out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(reply.size()).array());
                reply.writeTo(out);
                out.flush();
            }
        }
    }

    /** RDX 的清單查詢 "/PJlist?cmd=r&catid=市場&fields=…"：該市場各檔 (無此市場時全部) 的 RDX 列 */
    String rdxRange(String telegram) {
        String catid = telegram.replaceAll(".*catid=([^&]*).*", "$1");
        List<Stock> list = new ArrayList<>();
        for (Stock st : stocks.values()) if (st.market.equalsIgnoreCase(catid)) list.add(st);
        if (list.isEmpty()) list.addAll(stocks.values());
        StringBuilder b = new StringBuilder();
        for (Stock st : list) b.append(st.rdxRow()).append(ROW);
        return b.toString();
    }

    /** RDX 回覆的一筆：int32 長度 (路由 + 本體) + uint16 路由 + 本體 */
    static void rdxRecord(ByteArrayOutputStream out, int route, byte[] body) {
        out.writeBytes(ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN).putInt(body.length + 2).putShort((short) route).array());
        out.writeBytes(body);
    }

    // ------------------------------------------------------------------ 推播 (P)

    /**
     * 推播連線的登記 (PublishTelegram.register / deregister)：command 1 加入 ("$CLEAR$" 先清除；
     * "c=remove_all,r=代碼,…" 亦先清除)，command 3 取消所列代碼；代碼以換行或逗號分隔
     */
    class PushClient {
        final OutputStream out;
        final Set<String> codes = Collections.synchronizedSet(new LinkedHashSet<>());
        String service = "STKEX";

        PushClient(OutputStream out) {
            this.out = out;
        }

        void register(int command, byte[] body) {
            String service = new String(body, 0, Math.min(11, body.length), StandardCharsets.US_ASCII).replace("\0", "").trim();
            String text = new String(body, Math.min(11, body.length), Math.max(0, body.length - 11), StandardCharsets.UTF_8).replace("\0", "");
            received.add("P|" + command + "|" + service + "|" + text);
            if (!service.isEmpty() && !service.startsWith("MSG") && !service.startsWith("STKEXS") && !service.startsWith("@")) this.service = service;
            boolean remove = command == 3 || text.startsWith("Push?cmd=a");
            if (text.contains("$CLEAR$") || text.contains("remove_all") || text.contains("stks=reset")) codes.clear();
            for (String c : text.split("[\\r\\n,=&;]")) {
                if (!stocks.containsKey(c.trim())) continue;
                if (remove) codes.remove(c.trim()); else codes.add(c.trim());
            }
        }
    }

    /** 每 pushSeconds 秒：登記的商品各走一筆，送 11 byte 標籤 + id 長度 + 內容長度 + id + (原長 + zlib(列)) */
    void pushQuotes() {
        for (PushClient c : pushClients) {
            List<String> codes;
            synchronized (c.codes) {
                codes = new ArrayList<>(c.codes);
            }
            for (String code : codes) {
                Stock s = stocks.get(code);
                s.move(random);
                byte[] row = s.row().getBytes(StandardCharsets.UTF_8);
                Deflater deflater = new Deflater();
                deflater.setInput(row);
                deflater.finish();
                byte[] z = new byte[row.length + 64];
                int zLen = deflater.deflate(z);
                deflater.end();
                byte[] id = code.getBytes(StandardCharsets.UTF_8);
                byte[] tag = new byte[11];
                byte[] name = c.service.getBytes(StandardCharsets.US_ASCII);
                System.arraycopy(name, 0, tag, 0, Math.min(11, name.length));
                ByteBuffer b = ByteBuffer.allocate(19 + id.length + 4 + zLen).order(ByteOrder.LITTLE_ENDIAN);
                b.put(tag).putInt(id.length).putInt(4 + zLen).put(id).putInt(row.length).put(z, 0, zLen);
                try {
                    synchronized (c.out) {
                        c.out.write(frame(1, PUSH, b.array()));
                        c.out.flush();
                    }
                } catch (IOException e) {
                    pushClients.remove(c);
                }
            }
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void http(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        received.add("HTTP|" + path + "|" + (ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery()));
        String clientIp = ex.getRemoteAddress().getAddress().getHostAddress();
        byte[] body;
        String type = "text/plain; charset=utf-8";
        int code = 200;
        if (path.endsWith("/M/s2.asp")) {
            body = serverList(q, clientIp).getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith("/FILES.txt")) {
            body = fileList(path.substring(1, path.length() - "/FILES.txt".length())).getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith("/SpStks_mtk")) {
            body = widgetQuotes(q).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else if (path.startsWith("/action/")) {
            body = guba(path.substring("/action/".length()), new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else if (path.equals("/")) {
            StringBuilder b = new StringBuilder("<html><meta charset=\"utf-8\"><body><h3>替身伺服器行情 ").append(now("yyyy/MM/dd HH:mm:ss")).append("</h3><table>");
            for (Stock s : stocks.values()) b.append("<tr><td>").append(s.code).append("</td><td>").append(s.name).append("</td><td>").append(num(s.deal)).append("</td><td>").append(s.volume).append("</td></tr>");
            body = b.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            File root = new File(dataDir, "files");
            File f = new File(root, path.substring(1));
            if (f.isFile() && inside(root, f)) {
                body = Files.readAllBytes(f.toPath());
                type = "application/octet-stream";
            } else {
                code = 404;
                body = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** 股吧 /action/<模組>：JSON 請求 {"action":…,"param":{…}}；首頁 (熱門帖子 = 新聞，熱門個股吧 = 成交量大者) 與個股吧 (行情與該股新聞) 由資料檔算出 */
    String guba(String module, String request) throws IOException {
        String action = jsonValue(request, "action");
        if (module.equals("noLogin") && action.equals("getAppIndex")) {
            List<String[]> news = table("news.txt");
            StringBuilder texts = new StringBuilder();
            for (int i = news.size() - 1; i >= 0; i--) {
                texts.append(texts.length() > 0 ? "," : "").append("{\"rowkey\":\"").append(i + 1).append("\",\"title\":\"")
                        .append(json(news.get(i)[4])).append("\"}");
            }
            List<Stock> hot = new ArrayList<>(stocks.values());
            hot.sort((a, b) -> Long.compare(b.volume, a.volume));
            StringBuilder gubas = new StringBuilder();
            for (Stock s : hot) gubas.append(gubas.length() > 0 ? "," : "").append("{\"rowkey\":\"").append(s.code)
                    .append("\",\"guba_name\":\"").append(json(s.name)).append("\",\"stock_id\":\"").append(s.code).append("\"}");
            return "{\"code\":\"0\",\"list\":{\"hotTextList\":[" + texts + "],\"hotStockGubaList\":[" + gubas + "]}}";
        }
        if (module.equals("noLogin") && action.equals("getGubaDetail")) {
            Stock s = stocks.get(jsonValue(request, "guba_id"));
            if (s == null) return "{\"code\":\"1\",\"message\":\"查無此股吧\"}";
            StringBuilder themes = new StringBuilder();
            List<String[]> news = table("news.txt");
            int n = 0;
            for (int i = news.size() - 1; i >= 0; i--) {
                String[] r = news.get(i);
                if (!r[3].equals(s.code)) continue;
                themes.append(n++ > 0 ? "," : "").append("{\"id\":\"").append(i + 1).append("\",\"type\":\"").append(r[2])
                        .append("\",\"title\":\"").append(json(r[4])).append("\",\"author_id\":\"0\",\"author_name\":\"新聞\",\"publish_date\":\"")
                        .append(r[0]).append(r[1]).append("\",\"last_update\":\"").append(r[0]).append(r[1]).append("\",\"replies\":\"0\",\"views\":\"0\"}");
            }
            String quote;
            synchronized (s) {
                quote = "{\"id\":\"" + s.code + "\",\"name\":\"" + json(s.name) + "\",\"lastPrice\":\"" + num(s.deal) + "\",\"preClosePrice\":\"" + num(s.yClose)
                        + "\",\"hiPrice\":\"" + num(s.hi) + "\",\"lowPrice\":\"" + num(s.low) + "\",\"change\":\"" + num(s.deal - s.yClose)
                        + "\",\"changeRate\":\"" + num((s.deal - s.yClose) * 100 / s.yClose) + "\",\"volume\":\"" + s.volume
                        + "\",\"limitUp\":\"" + num(s.up()) + "\",\"limitDown\":\"" + num(s.down()) + "\"}";
            }
            return "{\"code\":\"0\",\"total\":\"" + n + "\",\"pages\":\"1\",\"count\":\"" + n + "\",\"quote\":" + quote + ",\"theme\":[" + themes + "]}";
        }
        return "{\"code\":\"1\",\"message\":\"替身伺服器不提供此功能：" + module + "/" + json(action) + "\"}";
    }

    /** JSON 文字中第一個 "key":"值" (或 "key":值) 的值；沒有時為空字串 */
    static String jsonValue(String json, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + key + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)").matcher(json);
        if (!m.find()) return "";
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String part : raw.split("&")) {
            int i = part.indexOf('=');
            try {
                if (i > 0) map.put(part.substring(0, i), URLDecoder.decode(part.substring(i + 1), "UTF-8"));
            } catch (Exception e) {
                map.put(part.substring(0, i), part.substring(i + 1));
            }
        }
        return map;
    }

    /** GetServer：沒有產品代號 p 時回 N (不給清單)；否則 S / P / p 指向本替身的埠，F / cdn 指向 HTTP */
    String serverList(Map<String, String> q, String clientIp) {
        String p = q.get("p");
        if (p == null || p.isEmpty()) return "<ClientIP>" + clientIp + "</ClientIP><ServerIP>N</ServerIP>";
        String h = host();
        StringBuilder b = new StringBuilder("<ClientIP>").append(clientIp).append("</ClientIP><ServerIP>");
        b.append("S$").append(h).append(':').append(port("quote")).append("@#$");
        b.append("P$").append(h).append(':').append(port("push")).append("@#$");
        b.append("p$").append(h).append(':').append(port("trade")).append("@#$");
        b.append("F$http://").append(h).append(':').append(port("http")).append("@#$");
        String message = conf.getProperty("message", "");
        if (!message.isEmpty()) b.append("M$").append(message).append("@#$");
        return b.append("</ServerIP>").toString();
    }

    /** FILES.txt：第一行為清單版本 (最新檔案的版本)，之後每檔一行 "版本;大小;檔名"；目錄不存在時為空 (不更新) */
    String fileList(String dir) {
        File root = new File(dataDir, "files");
        File d = new File(root, dir);
        File[] files = d.isDirectory() && (inside(root, d) || d.equals(root)) ? d.listFiles(File::isFile) : null;
        if (files == null || files.length == 0) return "";
        java.util.Arrays.sort(files);
        String latest = "";
        StringBuilder lines = new StringBuilder();
        for (File f : files) {
            String v = version(f);
            if (v.compareTo(latest) > 0) latest = v;
            lines.append(v).append(';').append(f.length()).append(';').append(f.getName()).append("\r\n");
        }
        // 共用檔 (PCOMS) 清單沒有版本行：GetFilesData 在 COMMON 步驟 (status 0) 由第一行讀起
        return dir.equals("PCOMS") ? lines.toString() : latest + "\r\n" + lines;
    }

    /** 小工具報價 JSON：stks 為代碼清單 (一檔時 stk 為物件) */
    String widgetQuotes(Map<String, String> q) {
        List<String> items = new ArrayList<>();
        String[] codes = q.getOrDefault("stks", "").split(",");
        for (String code : codes) {
            Stock s = stocks.get(code.trim());
            if (s == null) continue;
            synchronized (s) {
                s.move(random);
                double chg = s.deal - s.yClose;
                String sign = s.deal >= s.up() ? "*" : s.deal <= s.down() ? "/" : chg > 0 ? "+" : chg < 0 ? "-" : "=";
                items.add("{\"sid\":\"" + s.code + "\",\"mid\":\"" + s.code + "\",\"cat\":\"" + s.market + "\",\"n\":\"" + s.name
                        + "\",\"dt\":\"" + now("yyyyMMdd") + "\",\"t\":\"" + now("HH:mm:ss") + "\",\"d\":\"" + num(s.deal)
                        + "\",\"c\":\"" + num(s.yClose) + "\",\"tp\":\"" + num(s.up()) + "\",\"bp\":\"" + num(s.down())
                        + "\",\"chg\":\"" + sign + num(Math.abs(chg)) + "\",\"chgp\":\"" + num(Math.abs(chg) * 100 / s.yClose)
                        + "\",\"sector\":\"" + s.market + "\",\"tradehour\":\"" + now("HHmm") + "\",\"tradedate\":\"" + now("yyyyMMdd") + "\"}");
            }
        }
        String stk = codes.length == 1 && items.size() == 1 ? items.get(0) : "[" + String.join(",", items) + "]";
        return "{\"time\":\"" + now("HH:mm:ss") + "\",\"trade\":\"O\",\"rc\":\"" + (items.isEmpty() ? "1" : "0") + "\",\"stk\":" + stk + "}";
    }
}
