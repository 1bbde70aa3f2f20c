/*
 * 替身 (stand-in)：App 所連的券商主機在這台機器上的替身，只聽 127.0.0.1。不是真正的主機。
 *   - HTTP (預設 18080)：伺服器清單 /M/s2.asp、檔案清單 <dir>/FILES.txt 與檔案 (data/files/)、
 *     小工具報價 SpStks_mtk (JSON) 與走勢圖 stkimg_android_mtk.asp (PNG)、首頁 / (目前行情表)。
 *   - 報價查詢 S (預設 18001)、報價推播 P (18002)、交易 TP p (18003)：Peter 封包
 *     ('%9(@' + packageNo + length + command，little-endian，電文 zlib 壓縮)，回覆格式即 App 的
 *     PeterParser / DratetoParser / TP 解析器所讀的格式。
 * 回覆都由請求與 data/ 的檔案算出：stocks.txt (股票與昨收，價格隨查詢與推播以亂數走動)、
 * accounts.txt (交易帳號)、watchlist.txt (自選)、news.txt (新聞)、afterhours.txt (盤後：股利、月營收、券商、董監、三大法人)、warrants.txt (權證)、subscriptions.txt (申購)、files/ (下載檔)；接受的委託寫入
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
import java.util.concurrent.ConcurrentHashMap;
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
    /** 期貨 (市場 03) 與選擇權系列 (04，{代碼, 名稱, 市場, 標的期貨, 履約價間距})：derivatives.txt */
    final Map<String, Stock> futures = new LinkedHashMap<>();
    final Map<String, String[]> optionSeries = new LinkedHashMap<>();
    /** 期貨各月契約 (代碼為 期貨+月份碼 F~Z+年尾數，如 TXFZ6)：近兩個月 */
    final Map<String, Stock> futureMonths = new LinkedHashMap<>();
    /** 台股以外市場的商品 (國際匯率 0501 等，清單查詢與推播用)：markets.txt，與權證 (warrants.txt) */
    final Map<String, Stock> others = new LinkedHashMap<>();
    final Random random;
    /** 收到的請求 ("S|GETSTK|電文")，給測試與記錄看 */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** 股吧發表的帖子 (股吧代號、標題、內容、作者) */
    public final List<String[]> gubaPosts = new CopyOnWriteArrayList<>();
    /** 股吧登入者的姓名 (未登入為 null) */
    volatile String gubaUser;

    private HttpServer http;
    /** 電子投票平台 (TDCC) 的 API：HTTP /tdcc/api/TDCC00n，議事資料 /tdcc/doc/股號 */
    private final VoteStandIn vote = new VoteStandIn(this);
    private final Map<String, ServerSocket> listeners = new LinkedHashMap<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final List<PushClient> pushClients = new CopyOnWriteArrayList<>();
    private final List<TradeClient> tradeClients = new CopyOnWriteArrayList<>();
    /** RDXQueryPush 的連線與其上登記推播的商品 (路由 2/3 的 "代碼…&fields="；"Push?cmd=a" 取消)：推播同 P 送 Peter 列 */
    private final Map<Socket, Set<String>> rdxClients = new ConcurrentHashMap<>();
    /** RDX 模式的 App (CommonInfo.isRDX：行情查詢送 "/PJlist?…"、"Push?cmd=r|q&stks=…"，Peter 模式送 FUN=GETSTK/GETRANGE，其 RDX 連線只有 "代碼&fields=" 與 "Push?cmd=a") 的位址：推播 P 對它送 RDX 列 */
    private final Set<InetAddress> rdxApps = ConcurrentHashMap.newKeySet();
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
            if (f.length > 5) s.sector = f[5];
            s.move(random);
            s.open = s.deal;
            stocks.put(s.code, s);
        }
        for (String[] f : table("derivatives.txt")) {
            if (f[2].equals("04") || f[2].equals("10")) optionSeries.put(f[0], f); // 10：海外選擇權系列 (報價主機 E)
            if (!f[2].equals("03")) continue;
            Stock s = new Stock(f[0], f[1], f[2], Double.parseDouble(f[4]), 1);
            s.move(random);
            s.open = s.deal;
            futures.put(s.code, s);
            for (String m : months()) {
                Stock c = new Stock(futureCode(f[0], m), f[1] + Integer.parseInt(m.substring(4)) + "月", f[2], Double.parseDouble(f[4]), 1);
                c.move(random);
                c.open = c.deal;
                futureMonths.put(c.code, c);
            }
        }
        for (String[] f : table("markets.txt")) {
            Stock s = new Stock(f[0], f[1], f[2], Double.parseDouble(f[3]), Integer.parseInt(f[4]));
            s.type = f[5];
            s.move(random);
            s.open = s.deal;
            others.put(s.code, s);
        }
        // 權證 (warrants.txt)：市場為類型 CW (認購)、PW (認售)，行情列類型 0005 即此、市場別 0009 為 01 (沒有 type，不入搜尋與登入的市場別)，昨收以 Black-Scholes (同權證清單) 由標的昨收算出
        for (String[] w : table("warrants.txt")) {
            double k = Double.parseDouble(w[4]), t = Integer.parseInt(w[6]) / 365.0;
            others.put(w[0], new Stock(w[0], w[1], w[2].equals("認購") ? "CW" : "PW", Math.round(Math.max(0.01, bs(w[2].equals("認購"), stocks.get(w[3]).yClose, k, t, 0.3, 0.015)[0] * Double.parseDouble(w[5])) * 100) / 100.0, 1000));
        }
        overseaFutures();
    }

    /**
     * 海外期貨 (overseas.txt：商品代碼;名稱;昨收;跳動點，商品同 ELIST.txt)：各月契約 (代碼+月份碼+兩位年+.IF，如 ESZ26.IF，
     * EoTradeFutureV2.TransDate 所讀) 放進 others，市場為 10+商品代碼 (下單畫面 GETRANGE;10ES 所查)，GETSTK 依代碼報價
     */
    private void overseaFutures() throws IOException {
        for (String[] f : table("overseas.txt")) {
            overseaTicks.put(f[0], f[3]);
            for (String m : months()) {
                String code = overseaCode(f[0], m);
                Stock c = new Stock(code, f[1] + " " + m, "10" + f[0], Double.parseDouble(f[2]), 1);
                c.move(random);
                c.open = c.deal;
                others.put(code, c);
            }
        }
    }

    /** 海外期貨商品的跳動點 (overseas.txt 第 4 欄) */
    private final Map<String, String> overseaTicks = new LinkedHashMap<>();

    /** 海外期貨某月 (yyyyMM) 契約的代碼：商品代碼+月份碼 (F G H J K M N Q U V X Z)+兩位年+.IF */
    static String overseaCode(String item, String month) {
        return month.length() < 6 ? "" : item + "FGHJKMNQUVXZ".charAt(Integer.parseInt(month.substring(4)) - 1) + month.substring(2, 4) + ".IF";
    }

    /** 代碼的商品：台股 (stocks.txt) 或其他市場 (markets.txt)，都沒有時 null */
    Stock quote(String code) {
        return stocks.containsKey(code) ? stocks.get(code) : others.get(code);
    }

    /** 清單查詢 (catid / 市場別) 的各檔：台股與其他市場中該市場的商品，無此市場時全部台股 */
    List<Stock> market(String market) {
        List<Stock> list = new ArrayList<>();
        for (Stock s : stocks.values()) if (s.market.equalsIgnoreCase(market)) list.add(s);
        for (Stock s : others.values()) if (s.market.equalsIgnoreCase(market)) list.add(s);
        // 期貨商品代碼 (如 TXF)：該期貨的各月契約；類股代碼 (市場別 + 序號，如 0101，序號同 sectors)：該市場該類股的各檔
        for (Stock s : futureMonths.values()) if (s.code.substring(0, s.code.length() - 2).equalsIgnoreCase(market)) list.add(s);
        if (list.isEmpty() && market.matches("0[12]\\d\\d")) {
            List<String> sectors = new ArrayList<>();
            for (Stock s : stocks.values()) {
                if (!s.market.equals(market.startsWith("02") ? "OTC" : "TSE")) continue;
                String sector = s.sector.isEmpty() ? "其他" : s.sector;
                if (!sectors.contains(sector)) sectors.add(sector);
                if (sectors.indexOf(sector) + 1 == Integer.parseInt(market.substring(2))) list.add(s);
            }
        }
        // ETF專區 (選單 MENU_I38 的 STK4425)：類股為 ETF 的各檔
        if (market.equalsIgnoreCase("STK4425")) for (Stock s : stocks.values()) if (s.sector.equals("ETF")) list.add(s);
        if (list.isEmpty()) list.addAll(stocks.values());
        return list;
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
        for (String name : new String[]{"quote", "push", "trade", "rdx", "ws"}) {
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
        /** 類股 (stocks.txt 第 6 欄) */
        String sector = "";
        /** 市場別 (markets.txt 第 6 欄，行情列的 0005/0009)；台股為 null，由市場算出 */
        String type;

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
            field(b, "0005", type != null ? type : market.equals("OTC") ? "02" : market.matches("\\d\\d|[CP]W") ? market : "01");
            // 國內指數 (markets.txt 的市場 01ZZ、02ZZ)：市場別為其前兩碼 (上市、上櫃)
            field(b, "0009", market.endsWith("ZZ") ? market.substring(0, 2) : type != null ? type : market.equals("OTC") ? "02" : market.matches("\\d\\d") ? market : "01");
            field(b, "0101", now("yyyyMMddHHmmss"));
            field(b, "0102", num(open));
            field(b, "0103", num(deal));
            field(b, "0104", num(hi));
            field(b, "0105", num(low));
            // 國內指數 (類型 ZZ)：DratetoParser 把 0114 (成交金額) 放進 buy，不送買價 0106 (同 sectorRow)
            if ("ZZ".equals(type)) field(b, "0114", String.valueOf(Math.round(deal * volume * unit)));
            else field(b, "0106", num(bid()));
            field(b, "0107", String.valueOf(lastVolume));
            field(b, "0109", num(deal));
            field(b, "0112", String.valueOf(volume));
            // 單量 (STARTDAY) 與其內外盤 (IO_DISH_FLAG：最後一筆明細的外盤旗標)
            field(b, "0113", String.valueOf(lastVolume));
            field(b, "0118", ticks.isEmpty() ? "1" : ticks.get(ticks.size() - 1).split(",")[5]);
            field(b, "0205", String.valueOf(unit));
            // 商品狀態 (DratetoColumn.PRODUCT_STATUS)：股票第 14 位元 = 可盤中零股交易；其他商品 (海外、指數、期權) 無狀態，個股頁就不查零股
            field(b, "R", market.equals("TSE") || market.equals("OTC") ? 1 << 14 : 0);
            // 盤中零股 (PiecemealDeal)：零股買進 0108、零股賣出 0111、零股成交價 0129、零股成交股數 0130
            if (market.equals("TSE") || market.equals("OTC")) {
                field(b, "0108", num(bid()));
                field(b, "0111", num(deal));
                field(b, "0129", num(deal));
                field(b, "0130", String.valueOf(volume % 1000));
            }
            field(b, "0120", String.valueOf(inside));
            field(b, "0121", String.valueOf(outside));
            field(b, "0123", five(true));
            field(b, "0124", five(false));
            return b.toString();
        }

        /** 最近 n 筆明細，新的在前：每筆 "HHmm 買 賣 成交 總量"，筆間以 ";" 分隔 */
        synchronized String recentTicks(int n) {
            StringBuilder b = new StringBuilder();
            for (int i = ticks.size() - 1; i >= Math.max(0, ticks.size() - n); i--) {
                String[] t = ticks.get(i).split(",");
                if (b.length() > 0) b.append(';');
                b.append(t[7], 0, 4).append(' ').append(t[1]).append(' ').append(t[2]).append(' ').append(t[3]).append(' ').append(t[4]);
            }
            return b.toString();
        }

        /** RDX 清單的一列 (RDXParser.setSTKItemTag 的欄位代號) */
        synchronized String rdxRow() {
            StringBuilder b = new StringBuilder();
            field(b, "0000", code);
            field(b, "0009", type != null ? type : market.equals("OTC") ? "02" : "01");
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
                for (String c : f.get(k).split(",")) if (futureMonths.containsKey(c.trim())) list.add(futureMonths.get(c.trim()));
                // 選擇權契約 (系列+履約價+月份碼+年尾數，如選擇權下單查的 TXO17400L6)
                for (String c : f.get(k).split(",")) {
                    Stock o = option(c.trim());
                    if (o != null) list.add(o);
                }
                // 台股以外市場的商品 (markets.txt：國內指數 POW00、港、美、陸股與國際資訊)
                for (String c : f.get(k).split(",")) if (others.containsKey(c.trim())) list.add(others.get(c.trim()));
                // 代碼後接兩碼市場別 (如分價 GETDEALSD 的 ID=233001、TXO17800L604)：同鍵被隱去的欄位般找
                for (String c : f.get(k).split(",")) if (list.isEmpty() && c.trim().length() > 2) list.addAll(mentioned(Collections.singletonMap("#0", c.trim().substring(0, c.trim().length() - 2))));
                if (!list.isEmpty()) return list;
            }
        }
        // 鍵被隱去的欄位 (如走勢 GETNCEX;POW00,…)：股票、期貨月份、選擇權契約與 markets.txt 的商品
        for (String v : f.values()) for (String c : v.split(",")) {
            Stock s = stocks.containsKey(c.trim()) ? stocks.get(c.trim()) : futureMonths.containsKey(c.trim()) ? futureMonths.get(c.trim())
                    : others.containsKey(c.trim()) ? others.get(c.trim()) : option(c.trim());
            if (s != null && !list.contains(s)) list.add(s);
        }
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
        // 將博 (FunctionTelegram.getGETJW)：功能名稱在電文中被隱去，只有 [起始時間 HHMM;] 市場別 (01ZZ、02ZZ、POW、OTC)
        if (!f.containsKey("FUN")) {
            String a0 = f.getOrDefault("#0", ""), a1 = f.getOrDefault("#1", ""), market = "\\d\\dZZ|POW|OTC";
            if (a0.matches(market)) return Answer.ok("GETJW", jiangBo(a0, ""));
            if (a0.matches("\\d{4}") && a1.matches(market)) return Answer.ok("GETJW", jiangBo(a1, a0));
        }
        // 開頭被隱去的電文 (FunctionTelegram 以空字串代之)，以看得見的欄位認出：新聞內文 (WEB、KEY)、
        // 權證清單 (lever、ratio)、有權證的標的 (首欄為查詢字，其後 PID、ORG，無 FUN)
        if (f.containsKey("WEB") && f.containsKey("KEY")) return newsDoc(f.get("KEY"));
        if (f.containsKey("LEVER") && f.containsKey("RATIO")) return warrantList(f, telegram.substring(0, Math.max(0, telegram.indexOf(';'))));
        if (f.containsKey("#2") && f.containsKey("PID") && f.containsKey("ORG") && f.size() == 5) return warrantTargets(f.get("#0").trim());
        // 相關商品 (getSpPdasn2sid2：市場 "A" 緊接代碼;tab=…;page=…;pagecnts=…)
        if (f.containsKey("TAB") && f.containsKey("PAGECNTS") && f.getOrDefault("#0", "").startsWith("A")) return related(f.get("#0"), f.get("TAB").trim());
        // 關鍵字搜尋 (getSpPdasn2sid2：市場 1 台股、2 期權、3 陸股、4 港股、5 美股、05 海外 緊接關鍵字;tab=…;page=…;pagecnts=…)
        if (f.containsKey("TAB") && f.containsKey("PAGECNTS") && f.getOrDefault("#0", "").matches("(05|[1-5]).+")) return keywordSearch(f);
        // 個股盤後頁 (nativeAfter)：電文為功能名 SpNew… 緊接代碼 (其間的分隔在原始碼中被隱去)
        if (telegram.startsWith("SpNew")) return spNew(telegram);
        switch (fun) {
            case "SYSLOGIN":
                return sysLogin(f, clientIp);
            case "GETSTK": {
                List<Stock> oversea = list.isEmpty() ? overseaQuoted(f) : Collections.emptyList();
                if (!oversea.isEmpty()) return overseaQuote(fun, oversea);
                StringBuilder b = new StringBuilder();
                for (Stock s : list) {
                    s.move(random);
                    b.append(s.row());
                    // F= 要了分時明細 (x)：最近 TC 筆，新的在前 ("時分 買 賣 成交 總量"，同 RDX 的 x)
                    if (f.getOrDefault("F", "").contains("x")) field(b, "x", s.recentTicks(intOf(f, "TC", 5)));
                    b.append(ROW);
                }
                // 盤中零股 (代碼加 .OD，如個股頁的 queryOddLot)：同一檔的行情列，代碼帶 .OD，成交 (0103) 是零股自己的成交價：整股的買價 (低一檔)
                for (String c : f.getOrDefault("S", "").split(",")) {
                    Stock s = c.endsWith(".OD") ? stocks.get(c.substring(0, c.length() - 3)) : null;
                    if (s != null) b.append(oddRow(s, c)).append(ROW);
                }
                return Answer.ok(fun, b.toString());
            }
            case "GETRANGE": {
                String market = f.getOrDefault("#0", "");
                if (market.matches("\\d\\dZZ")) return Answer.ok(fun, sectors(market));
                List<Stock> range = market(market);
                int start = intOf(f, "#2", 0), count = intOf(f, "#3", range.size());
                StringBuilder b = new StringBuilder();
                for (int i = Math.max(0, start); i < Math.min(range.size(), start + count); i++) b.append(range.get(i).row()).append(ROW);
                return Answer.ok(fun, b.toString());
            }
            case "SEARCH": {
                String name = f.get("NAME");
                StringBuilder b = new StringBuilder();
                for (Stock s : searchable(f.getOrDefault("MARKET", ""))) if (!name.isEmpty() && (s.code.contains(name) || s.name.contains(name))) b.append(s.row()).append(ROW);
                return Answer.ok(fun, b.toString());
            }
            case "GETTICK":
            case "GETETICK":
                // 盤中零股 (零股頁明細以 .OD 查)：整股每筆明細當時的買價是零股的成交 (同 .OD 行情列的 0103)
                if (list.isEmpty() && odd(f) != null) return tick(fun, odd(f), intOf(f, "IDX", 0), intOf(f, "COUNT", 50), true);
                if (list.isEmpty()) return Answer.error(fun, 2, "查無此商品");
                return tick(fun, list.get(0), intOf(f, "IDX", 0), intOf(f, "COUNT", 50), false);
            case "GETDEALSD":
                if (list.isEmpty()) return Answer.error(fun, 2, "查無此商品");
                return dealsd(fun, list.get(0));
            case "GETNCEX": {
                // 盤中零股 (零股走勢圖要代碼加 .OD)：同一檔的走勢，itemCode 帶 .OD
                java.util.regex.Matcher od = java.util.regex.Pattern.compile("GETNCEX;([^,;]+)\\.OD,").matcher(telegram);
                if (od.find() && stocks.containsKey(od.group(1))) return ncex(fun, stocks.get(od.group(1)), telegram, od.group(1) + ".OD");
                if (list.isEmpty()) return Answer.error(fun, 2, "查無此商品");
                return ncex(fun, list.get(0), telegram, list.get(0).code);
            }
            case "GETCHART":
            case "GETCHART2":
                // GETCHART2 的 TYPE 為 頻率代號+代碼+市場別+類別 (FunctionTelegram.getChart2)，如 D2330null01
                if (list.isEmpty()) {
                    String t = f.getOrDefault("TYPE", "").split(",")[0];
                    for (int at = 0; at <= 2 && at < t.length(); at++) for (int end = at + 1; end <= t.length(); end++) {
                        List<Stock> c = mentioned(Collections.singletonMap("#0", t.substring(at, end)));
                        if (!c.isEmpty() && (list.isEmpty() || c.get(0).code.length() > list.get(0).code.length())) list.add(0, c.get(0));
                    }
                }
                if (list.isEmpty()) return Answer.error(fun, 2, "查無此商品");
                return chart(fun, list.get(0), intOf(f, "COUNT", 60));
            case "GETTD": {
                // 盤後資料 (WebAfterView.parseData、PeterParser.parseTD)：每列 key=value，末列 result= 為同值的 JSON (StockInfo_Content)。CODE 為市場的三大法人 (TSE_INST / OTC_INST) 時是該市場的合計，否則是該股當日的收盤統計
                if (f.getOrDefault("CODE", "").endsWith("_INST")) return institutions(fun, f.get("CODE").startsWith("OTC") ? "OTC" : "TSE");
                if (f.getOrDefault("CODE", "").startsWith("SMART_INST_")) return smartInst(fun, f.get("CODE").substring("SMART_INST_".length()));
                if (f.getOrDefault("CODE", "").startsWith("SMART_MA_")) return smartMa(fun, f.get("CODE").substring("SMART_MA_".length()));
                // 盤後與決策選單的市場頁 (樣板 <CODE>.lst)：融資融券 (TSE_MARGIN / OTC_MARGIN)、月營收 (REVENUE)、股利政策 (DIVIDEND)
                if (f.getOrDefault("CODE", "").endsWith("_MARGIN")) return margins(fun, f.get("CODE").startsWith("OTC") ? "OTC" : "TSE");
                if (f.getOrDefault("CODE", "").matches("REVENUE|DIVIDEND")) return latestRows(fun, f.get("CODE"));
                if (list.isEmpty()) return Answer.error(fun, 2, "查無此商品");
                Stock s = list.get(0);
                StringBuilder b = new StringBuilder();
                synchronized (s) {
                    String[][] kv = {{"STOCKID", s.code}, {"NAME", s.name}, {"DATE", now("yyyyMMdd")}, {"YCLOSE", num(s.yClose)},
                            {"OPEN", num(s.open)}, {"HIGH", num(s.hi)}, {"LOW", num(s.low)}, {"CLOSE", num(s.deal)},
                            {"CHANGE", num(s.deal - s.yClose)}, {"CHANGEP", num((s.deal - s.yClose) * 100 / s.yClose) + "%"},
                            {"VOLUME", String.valueOf(s.volume)}, {"INSIDE", String.valueOf(s.inside)}, {"OUTSIDE", String.valueOf(s.outside)}};
                    for (String[] e : kv) b.append(e[0]).append('=').append(e[1]).append('\n');
                    // 新版資訊頁 (StockInfo_Content，financeInfoVersion 2) 只讀 result= 之後的全部文字：同一組值以 JSON 放在最後一列，逐列讀者多一個 result 鍵
                    b.append("result={");
                    for (int i = 0; i < kv.length; i++) b.append(i > 0 ? "," : "").append('"').append(kv[i][0]).append("\":\"").append(json(kv[i][1])).append('"');
                    b.append("}\n");
                }
                return Answer.ok(fun, b.toString());
            }
            case "WRNTINFO":
            case "CALCWRNT":
                return warrant(fun, f);
            case "WRNTHEDGE":
                return hedge(fun, f);
            case "GETNEWS":
                return news(fun, f, list);
            case "GETFILE":
                if (f.getOrDefault("#0", "").equals("ELIST")) return eoCatalog(fun, f);
                if (optionSeries.containsKey(f.getOrDefault("#0", "")) && optionSeries.get(f.get("#0"))[2].equals("10")) return overseaSeries(fun, f);
                return file(fun, f);
            case "GFQS":
                return subscription(fun, f);
            case "GETOPTEX":
                return optionChain(fun, f);
            case "SpPdaStkOddStay":
                return oddRank(fun, intOf(f, "TYPE", 0));
            case "GETPHOT":
                return hot(fun, "1".equals(f.get("TYPE")), f.getOrDefault("STKID", ""));
            case "GETMAIL":
            case "GETMAILDC":
                return mail(fun, f);
            case "SETALERTS":
            case "GETALERTS":
                return stockAlerts(fun, f);
            case "SETGSTKS":
                return setGstks(fun, f);
            default:
                return Answer.error(fun.length() > 10 ? fun.substring(0, 10) : fun, 99, "替身伺服器不提供此功能：" + fun);
        }
    }

    /** 海外期貨、選擇權契約的 GETSTK (報價主機 E)：代碼後緊接港股報價類別 (CommonInfo.HKType，登入的 HKT，1 即時、2 延遲)，如 S=ESZ26.IF1 */
    private List<Stock> overseaQuoted(Map<String, String> f) {
        List<Stock> list = new ArrayList<>();
        for (String c : f.getOrDefault("S", "").split(",")) {
            String code = c.trim().replaceAll("(\\.IF)[12]$", "$1");
            if (others.containsKey(code) && others.get(code).market.startsWith("10")) list.add(others.get(code));
            // 海外選擇權契約 (EoTradeOptionV4：系列+履約價+月份碼+年尾數+.IO，如 FTXO17400L6.IO1)
            Stock o = c.trim().matches(".+\\.IO[12]?") ? option(c.trim().replaceAll("\\.IO[12]?$", "")) : null;
            if (o != null) list.add(o);
        }
        return list;
    }

    /**
     * 海外期貨契約的行情列：同 GETSTK 的列，另帶 0108 (cBuy：價格分母，小數報價為 1) 與 0111 (cSell：跳動點數)，
     * 下單畫面 (EoTradeFutureV2.TransSTKDATA) 以 0111/0108 為升降單位
     */
    private Answer overseaQuote(String fun, List<Stock> list) {
        StringBuilder b = new StringBuilder();
        for (Stock s : list) {
            s.move(random);
            // 選擇權契約 (每次查詢由系列算出) 先走到有幾筆成交
            while (!s.market.startsWith("10") && s.ticks.size() < 5) s.move(random);
            b.append(s.row());
            field(b, "0108", "1");
            field(b, "0111", overseaTicks.getOrDefault(s.market.length() > 2 ? s.market.substring(2) : "", num(tickSize(s.deal))));
            field(b, "I", "1=" + overseaItem(s));
            // 選擇權契約的分時明細 (x，同 RDX 的 getEOSTK 所要)：海外選擇權下單報價區的成交明細列 (PriceDetailViewAdapter 讀 STKItem.tick)；
            // 期貨的明細另要匯率 (EoTradeFutureV2.CalculateTickRate 讀 I 的 E3)，不帶
            if (!s.market.startsWith("10")) field(b, "x", s.recentTicks(5));
            b.append(ROW);
        }
        return Answer.ok(fun, b.toString());
    }

    /**
     * 海外契約的商品代碼，報價列的 I 欄 (1=代碼，RDXParser 存為 specialTag 的 I_1)：下單畫面 (EoTradeOptionV4、EoTradeFutureV2.TransSTKDATA)
     * 以它為 W1701 的 ESTOCKID。期貨為市場 10 之後的商品 (ES)，選擇權為代碼開頭的系列 (FTXO)
     */
    private String overseaItem(Stock s) {
        String item = s.market.startsWith("10") ? s.market.substring(2) : "";
        for (String id : optionSeries.keySet()) if (!s.market.startsWith("10") && s.code.startsWith(id) && id.length() > item.length()) item = id;
        return item;
    }

    /**
     * 將博 (JBData 讀)：該市場各股今日的明細逐分鐘累計，每列 HHMM,張數 (成交,外盤,內盤),筆數 (成交,外盤,內盤),均張 (成交,外盤,內盤)；
     * since (HHMM) 之後的分鐘才回 (推播時補新的分鐘)。時段 09:00–13:30 (JiangBoView 依 POW00_RTDiagram_Range 排時間軸) 每分鐘一列，
     * 盤前、盤後的明細併入 09:00、13:30，沒有成交的分鐘延續前一分鐘的累計。
     */
    String jiangBo(String marketType, String since) {
        String market = marketType.startsWith("02") || marketType.equals("OTC") ? "OTC" : "TSE";
        java.util.TreeMap<String, long[]> byMinute = new java.util.TreeMap<>();
        for (Stock s : stocks.values()) {
            if (!s.market.equals(market)) continue;
            synchronized (s) {
                long last = 0;
                for (String t : s.ticks) {
                    String[] c = t.split(",");
                    long total = Long.parseLong(c[4]), vol = total - last;
                    last = total;
                    boolean out = c[5].equals("1");
                    String hhmm = c[7].substring(0, 4).compareTo("0900") < 0 ? "0900" : c[7].substring(0, 4).compareTo("1330") > 0 ? "1330" : c[7].substring(0, 4);
                    long[] m = byMinute.computeIfAbsent(hhmm, k -> new long[6]);
                    m[0] += vol;
                    m[out ? 1 : 2] += vol;
                    m[3]++;
                    m[out ? 4 : 5]++;
                }
            }
        }
        long[] sum = new long[6];
        StringBuilder b = new StringBuilder();
        int end = byMinute.isEmpty() ? 0 : Integer.parseInt(byMinute.lastKey().substring(0, 2)) * 60 + Integer.parseInt(byMinute.lastKey().substring(2));
        for (int t = 9 * 60; t <= end; t++) {
            String key = String.format("%02d%02d", t / 60, t % 60);
            long[] m = byMinute.getOrDefault(key, new long[6]);
            for (int i = 0; i < 6; i++) sum[i] += m[i];
            if (key.compareTo(since) <= 0) continue;
            if (b.length() > 0) b.append('\n');
            b.append(key);
            for (int i = 0; i < 6; i++) b.append(',').append(sum[i]);
            for (int i = 0; i < 3; i++) b.append(',').append(num(sum[i + 3] == 0 ? 0 : (double) sum[i] / sum[i + 3]));
        }
        return b.toString();
    }

    /**
     * 類股指數清單 (市場別加 ZZ，如 01ZZ；大盤資金流向 IndexFundsFlow 讀)：第一列為大盤 (上市 POW00、上櫃 OTC00)，其後每個類股一列，
     * 都由該市場的個股算出：指數 = 成分股價之和，成交金額 = Σ 價 × 量 × 單位。類型 ZZ (0005) 先於 0114，DratetoParser 才把 0114 當成交金額放進 buy。
     */
    String sectors(String marketType) {
        String market = marketType.startsWith("02") ? "OTC" : "TSE";
        Map<String, double[]> bySector = new LinkedHashMap<>();
        double[] all = new double[6];
        for (Stock s : stocks.values()) {
            if (!s.market.equals(market)) continue;
            synchronized (s) {
                double[] v = {s.yClose, s.open, s.hi, s.low, s.deal, s.deal * s.volume * s.unit};
                double[] t = bySector.computeIfAbsent(s.sector.isEmpty() ? "其他" : s.sector, k -> new double[6]);
                for (int i = 0; i < 6; i++) {
                    t[i] += v[i];
                    all[i] += v[i];
                }
            }
        }
        StringBuilder b = new StringBuilder();
        sectorRow(b, market.equals("OTC") ? "OTC00" : "POW00", market.equals("OTC") ? "櫃買指數" : "加權指數", marketType, all);
        int n = 0;
        for (Map.Entry<String, double[]> e : bySector.entrySet()) sectorRow(b, marketType + String.format("%02d", ++n), e.getKey() + "類", marketType, e.getValue());
        return b.toString();
    }

    private static void sectorRow(StringBuilder b, String code, String name, String marketType, double[] v) {
        field(b, "p", code);
        field(b, "0001", name);
        field(b, "0002", num(v[0]));
        field(b, "0005", "ZZ");
        field(b, "0009", marketType.substring(0, 2));
        field(b, "0101", now("yyyyMMddHHmmss"));
        field(b, "0102", num(v[1]));
        field(b, "0103", num(v[4]));
        field(b, "0104", num(v[2]));
        field(b, "0105", num(v[3]));
        field(b, "0114", String.valueOf(Math.round(v[5])));
        b.append(ROW);
    }

    /** 複委託市場：登入的報價別欄名 (HKT、UST、SST) 與主機名 (HKQ/HKP…) 的字首、markets.txt 的市場別 */
    static final String[][] SUB_MARKETS = {{"HK", "09"}, {"US", "11,12,13"}, {"SS", "07,08"}};

    /** markets.txt 有市場別在 types (逗號分隔) 之中的商品 */
    boolean hasMarket(String types) {
        for (Stock s : others.values()) if (s.type != null && ("," + types + ",").contains("," + s.type + ",")) return true;
        return false;
    }

    /**
     * 使用者存下的自選 (SETGSTKS)，存於 stateDir/gstks.txt (每行 PID 緊接使用者|GSN|GSTKS)。電文的 PID 為產品代碼緊接使用者，
     * ORG 為機構碼緊接裝置碼、14 位的 GSN 與 GSTKS (群組代碼:代碼,…@)，其間的分隔在原始碼中被隱去
     */
    private synchronized Answer setGstks(String fun, Map<String, String> f) throws IOException {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{14})([0-9A-Z]:.*)$").matcher(f.getOrDefault("ORG", ""));
        if (!m.find()) return Answer.error(fun, 1, "自選資料有誤");
        Map<String, String[]> kept = savedGstks();
        String pid = f.getOrDefault("PID", ""), gstks = m.group(2), had = null;
        // 交易版不送群組名稱 (nameN:…，Utility.getTrueGstks)：名稱留用主機上的
        for (String[] r : table("watchlist.txt")) if (pid.endsWith(r[0]) || (had == null && r[0].equals("*"))) had = r[1];
        if (kept.containsKey(pid)) had = kept.get(pid)[1];
        if (!gstks.contains("name") && had != null) for (String g : had.split("@")) if (g.startsWith("name")) gstks += g + "@";
        kept.put(pid, new String[]{m.group(1), gstks});
        StringBuilder lines = new StringBuilder();
        for (Map.Entry<String, String[]> e : kept.entrySet()) lines.append(e.getKey()).append('|').append(e.getValue()[0]).append('|').append(e.getValue()[1]).append('\n');
        stateDir.mkdirs();
        Files.write(new File(stateDir, "gstks.txt").toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder b = new StringBuilder();
        field(b, "CODE", 0);
        field(b, "SYSGSN", m.group(1));
        return Answer.ok(fun, b.toString());
    }

    private Map<String, String[]> savedGstks() throws IOException {
        Map<String, String[]> kept = new LinkedHashMap<>();
        File file = new File(stateDir, "gstks.txt");
        if (file.exists()) for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] r = line.split("\\|", 3);
            if (r.length == 3) kept.put(r[0], new String[]{r[1], r[2]});
        }
        return kept;
    }

    private Answer sysLogin(Map<String, String> f, String clientIp) throws IOException {
        String gstks = null;
        for (String[] r : table("watchlist.txt")) {
            if (f.containsValue(r[0]) || (gstks == null && r[0].equals("*"))) gstks = r[1];
        }
        // 使用者存過自選 (SETGSTKS 的 PID 為登入的 PID 緊接使用者) 時給存下的群組與其 GSN
        String[] saved = null;
        for (Map.Entry<String, String[]> e : savedGstks().entrySet()) {
            String pid = f.getOrDefault("PID", "");
            if (e.getKey().startsWith(pid) && f.containsValue(e.getKey().substring(pid.length()))) saved = e.getValue();
        }
        if (saved != null) gstks = saved[1];
        Set<String> markets = new LinkedHashSet<>();
        // 市場別代碼 (與行情列的 0005 同)：上市 01、上櫃 02，及 markets.txt 有商品的港股、美股、陸股市場別 (陸股報價的搜尋以 07、08 查)
        for (Stock s : stocks.values()) markets.add(s.market.equals("OTC") ? "02" : "01");
        for (String[] m : SUB_MARKETS) for (String type : m[1].split(",")) if (hasMarket(type)) markets.add(type);
        StringBuilder b = new StringBuilder();
        field(b, "CODE", 0);
        field(b, "MSG", ""); // 沒有公告：登入後直接進選單
        field(b, "GUID", hash(f.get("PID") + "|" + clientIp + "|" + now("yyyyMMddHHmmss")));
        field(b, "MARKET", String.join(",", markets));
        field(b, "SYSGSN", saved != null ? saved[0] : new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(new File(dataDir, "watchlist.txt").lastModified())));
        field(b, "GSTKS", gstks == null ? "" : gstks);
        // 港股 (HKT)、美股 (UST)、陸股 (SST) 的報價別：markets.txt 有該市場的商品即給即時 (1)，否則無 (0)
        for (String[] m : SUB_MARKETS) field(b, m[0] + "T", hasMarket(m[1]) ? "1" : "0");
        return Answer.ok("SYSLOGIN", b.toString());
    }

    /** TickData：本物件欄位，加上每筆明細一列 (@=tick，v=逗號分隔的 7 個值)；odd 為同一檔的盤中零股 (代碼加 .OD，成交為當時的買價，不另走價) */
    private Answer tick(String fun, Stock s, int idx, int count, boolean odd) {
        StringBuilder b = new StringBuilder();
        synchronized (s) {
            if (!odd) s.move(random);
            // IDX 是頁中最新一筆的序號 (1 起；0 以下為最新)，由它往前取 COUNT 筆，新的在前；number 是下一頁 (更早) 的 IDX
            int to = idx <= 0 ? s.ticks.size() : Math.min(idx, s.ticks.size()), from = Math.max(0, to - Math.max(0, count));
            field(b, "stkId", s.code + (odd ? ".OD" : ""));
            field(b, "total", s.ticks.size());
            field(b, "idx", to);
            field(b, "count", to - from);
            field(b, "number", from);
            b.append(ROW);
            for (int i = to - 1; i >= from; i--) {
                // 明細列 (FinanceTickView、BaseMinutePrice 讀)：時間 HH:mm、買進、賣出、成交、總量、內外盤、單量
                String[] t = s.ticks.get(i).split(",");
                long single = Long.parseLong(t[4]) - (i > 0 ? Long.parseLong(s.ticks.get(i - 1).split(",")[4]) : 0);
                field(b, "@", "tick");
                field(b, "v", String.join(",", t[7].substring(0, 2) + ":" + t[7].substring(2, 4), t[1], t[2], t[odd ? 1 : 3], t[4], t[5], String.valueOf(single)));
                b.append(ROW);
            }
        }
        return Answer.ok(fun, b.toString());
    }

    /** 電文中帶 .OD 的代碼 (盤中零股，如零股頁明細的 GETTICK;…;2330.OD) 所指的台股；沒有時為 null */
    private Stock odd(Map<String, String> f) {
        for (String v : f.values()) for (String c : v.split(",")) {
            String code = c.trim();
            if (code.endsWith(".OD") && stocks.containsKey(code.substring(0, code.length() - 3))) return stocks.get(code.substring(0, code.length() - 3));
        }
        return null;
    }

    /**
     * 分時走勢 (NCData，PeterParser.parseNCEX 依欄位名稱填入，數值 list 以逗號分隔)：今日明細依分鐘併成一點
     * (idx 為 09:00 起的分鐘，時段 09001330 共 270 分)；請求帶 IDX:n 時只回 idx >= n 的點
     */
    private Answer ncex(String fun, Stock s, String telegram, String code) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("IDX:(\\d+)").matcher(telegram);
        int from = m.find() ? Integer.parseInt(m.group(1)) : 0;
        java.util.TreeMap<Integer, double[]> bars = new java.util.TreeMap<>();
        synchronized (s) {
            s.move(random);
            long last = 0;
            for (String t : s.ticks) {
                String[] p = t.split(",");
                int idx = Math.min(269, Math.max(0, (Integer.parseInt(p[7].substring(0, 2)) - 9) * 60 + Integer.parseInt(p[7].substring(2, 4))));
                double price = Double.parseDouble(p[2]);
                long volume = Long.parseLong(p[4]);
                double[] b = bars.get(idx);
                if (b == null) bars.put(idx, b = new double[]{price, price, price, price, volume - last, 0});
                else {
                    b[1] = Math.max(b[1], price);
                    b[2] = Math.min(b[2], price);
                    b[3] = price;
                    b[4] += volume - last;
                }
                // 盤中零股 (.OD) 的買賣價差：該分鐘末筆時零股五檔的最佳賣價 (整股成交) 減最佳買價
                b[5] = price - Double.parseDouble(p[1]);
                last = volume;
            }
        }
        List<String> idx = new ArrayList<>(), open = new ArrayList<>(), high = new ArrayList<>(), low = new ArrayList<>(), close = new ArrayList<>(), volume = new ArrayList<>(), spread = new ArrayList<>();
        double max = 0, min = 0, maxVolume = 0, maxSpread = 0, minSpread = 0;
        int maxAt = -1, minAt = -1;
        for (Map.Entry<Integer, double[]> e : bars.tailMap(from).entrySet()) {
            double[] b = e.getValue();
            idx.add(String.valueOf(e.getKey()));
            open.add(num(b[0]));
            high.add(num(b[1]));
            low.add(num(b[2]));
            close.add(num(b[3]));
            volume.add(String.valueOf((long) b[4]));
            if (maxAt < 0 || b[1] > max) { max = b[1]; maxAt = e.getKey(); }
            if (minAt < 0 || b[2] < min) { min = b[2]; minAt = e.getKey(); }
            maxVolume = Math.max(maxVolume, b[4]);
            spread.add(num(b[5]));
            maxSpread = spread.size() == 1 ? b[5] : Math.max(maxSpread, b[5]);
            minSpread = spread.size() == 1 ? b[5] : Math.min(minSpread, b[5]);
        }
        String date = now("yyyyMMdd");
        StringBuilder b = new StringBuilder();
        String[][] kv = {{"itemCode", code}, {"startDate", date}, {"startDateOfYear", date.substring(0, 4)},
                {"startDateOfMonth", String.valueOf(Integer.parseInt(date.substring(4, 6)))}, {"startDateOfDay", String.valueOf(Integer.parseInt(date.substring(6)))},
                {"rangeCount", "1"}, {"range", "09001330"}, {"minute", "270"}, {"totalMinute", "270"},
                {"idx", String.join(",", idx)}, {"open", String.join(",", open)}, {"high", String.join(",", high)}, {"low", String.join(",", low)},
                {"close", String.join(",", close)}, {"closeText", String.join(",", close)}, {"volume", String.join(",", volume)}, {"volumeText", String.join(",", volume)},
                {"maxPrice", num(max)}, {"maxPriceText", num(max)}, {"maxPriceOfIndex", String.valueOf(maxAt)},
                {"minPrice", num(min)}, {"minPriceText", num(min)}, {"minPriceOfIndex", String.valueOf(minAt)},
                {"maxVolume", String.valueOf((long) maxVolume)}, {"maxVolumeText", String.valueOf((long) maxVolume)}};
        for (String[] e : kv) field(b, e[0], e[1]);
        if (code.endsWith(".OD")) for (String[] e : new String[][]{{"spread", String.join(",", spread)}, {"spreadText", String.join(",", spread)},
                {"maxSpread", num(maxSpread)}, {"maxSpreadText", num(maxSpread)}, {"minSpread", num(minSpread)}, {"minSpreadText", num(minSpread)}}) field(b, e[0], e[1]);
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

    /** 日線：以代碼為種子由今天往回推算 count 根 K 棒 (年、月、日、開、高、低、收、量)，舊的在前，最後一根是今天的行情 */
    private static List<String[]> dailyBars(Stock s, int count) {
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
        return bars;
    }

    /** DiagramData (日線，dailyBars) */
    private Answer chart(String fun, Stock s, int count) {
        List<String[]> bars = dailyBars(s, count);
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
    private Answer hot(String fun, boolean fiveMinutes, String indexes) {
        SimpleDateFormat hms = new SimpleDateFormat("HHmmss", Locale.US);
        hms.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String since = hms.format(new Date(System.currentTimeMillis() - 5 * 60 * 1000L));
        final Map<Stock, Double> range = new LinkedHashMap<>();
        // 以滬、深指數 (xxxxxx.SH、.SZ) 查時排陸股 (markets.txt 市場別 07、08)，否則排台股
        List<Stock> ranked = new ArrayList<>();
        for (Stock s : others.values()) if (indexes.contains(".S") && ("07".equals(s.type) || "08".equals(s.type))) ranked.add(s);
        if (ranked.isEmpty()) ranked.addAll(stocks.values());
        for (Stock s : ranked) {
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

    /** 盤中零股排行 (GFQS SpPdaStkOddStay，OddFinanceListManager 讀)：第一行為標題，其後每行 代碼_名稱；TYPE 0 單量 (最近一筆)、1 總量、2 成交價差、3 價差 % 由大而小 */
    private Answer oddRank(String fun, int type) {
        final Map<Stock, Double> key = new LinkedHashMap<>();
        for (Stock s : stocks.values()) {
            synchronized (s) {
                key.put(s, type == 0 ? s.lastVolume : type == 1 ? s.volume : type == 2 ? s.deal - s.yClose : (s.deal - s.yClose) * 100 / s.yClose);
            }
        }
        List<Stock> list = new ArrayList<>(key.keySet());
        list.sort((a, b) -> Double.compare(key.get(b), key.get(a)));
        StringBuilder b = new StringBuilder("代碼_名稱");
        for (Stock s : list) b.append("\r\n").append(s.code).append('_').append(s.name);
        return Answer.ok(fun, b.toString());
    }

    /** 商品搜尋的範圍：市場 03 為期貨、04 為各選擇權系列近月的契約，markets.txt 的市場別 (港股 09、美股 11,12,13、陸股 07,08…) 為其商品，其他 (或另含上市 01、上櫃 02，如登入的全部市場別) 為股票 */
    List<Stock> searchable(String market) {
        if (market.equals("03")) return new ArrayList<>(futures.values());
        List<Stock> list = new ArrayList<>();
        for (Stock s : others.values()) if (s.type != null && ("," + market + ",").contains("," + s.type + ",")) list.add(s);
        if (!list.isEmpty() && !("," + market + ",").matches(".*,0[12],.*")) return list;
        if (!market.equals("04")) list.addAll(stocks.values());
        else for (String[] series : optionSeries.values()) if (series[2].equals("04")) for (Stock[] k : chain(series, months().get(0))) Collections.addAll(list, k);
        return list;
    }

    /** 代碼為 code 的選擇權契約 (各系列各月的 T 字報價中找)，沒有時為 null */
    Stock option(String code) {
        for (String[] series : optionSeries.values()) if (code.startsWith(series[0])) for (String m : months()) for (Stock[] k : chain(series, m)) for (Stock o : k) if (o.code.equals(code)) return o;
        return null;
    }

    /** 選擇權的月份 (yyyyMM)：本月 (已過第三個星期三時為下月) 與其次月 */
    static List<String> months() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        if (daysToExpiry(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1) < 0) c.add(Calendar.MONTH, 1);
        List<String> months = new ArrayList<>();
        for (int i = 0; i < 2; i++, c.add(Calendar.MONTH, 1)) months.add(String.format("%04d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1));
        return months;
    }

    /** 選擇權契約的代碼：系列+履約價+月份碼 (買權 A~L、賣權 M~X)+年尾數，month 為 yyyyMM */
    static String optionCode(String series, String strike, boolean call, String month) {
        return series + strike + (char) ((call ? 'A' : 'M') + Integer.parseInt(month.substring(4)) - 1) + month.charAt(3);
    }

    /** 期貨某月 (yyyyMM) 契約的代碼：期貨代碼+月份碼 (F G H J K M N Q U V X Z)+年尾數 */
    static String futureCode(String future, String month) {
        return month.length() < 6 ? "" : future + "FGHJKMNQUVXZ".charAt(Integer.parseInt(month.substring(4)) - 1) + month.charAt(3);
    }

    /** 到該月第三個星期三 (結算日) 的天數 */
    static long daysToExpiry(int year, int month) {
        Calendar due = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        due.clear();
        due.set(year, month - 1, 1);
        while (due.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) due.add(Calendar.DAY_OF_MONTH, 1);
        due.add(Calendar.DAY_OF_MONTH, 14);
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        return (due.getTimeInMillis() - today.getTimeInMillis()) / (24 * 3600 * 1000L);
    }

    /**
     * 一個選擇權系列某月的 T 字報價：標的期貨昨收所在的履約價上下各五檔，每檔 {買權, 賣權}。代碼為 系列+履約價+月份碼
     * (買權 A~L、賣權 M~X)+年尾數；昨收與現價由標的期貨的昨收與現價以 Black-Scholes (波動率 20 %、利率 1.5 %) 算出
     */
    List<Stock[]> chain(String[] series, String month) {
        Stock target = futures.get(series[3]);
        double step = Double.parseDouble(series[4]), spot, yClose;
        synchronized (target) {
            spot = target.deal;
            yClose = target.yClose;
        }
        int year = Integer.parseInt(month.substring(0, 4)), mon = Integer.parseInt(month.substring(4));
        double t = Math.max(1, daysToExpiry(year, mon)) / 365.0, atm = Math.round(yClose / step) * step;
        List<Stock[]> rows = new ArrayList<>();
        for (int i = -5; i <= 5; i++) {
            double k = atm + i * step;
            Stock[] pair = new Stock[2];
            for (int c = 0; c < 2; c++) {
                boolean call = c == 0;
                String code = optionCode(series[0], num(k), call, month);
                Stock o = new Stock(code, series[1] + mon + "月" + num(k) + (call ? "買" : "賣"), "04", optionPrice(call, yClose, k, t), 1);
                o.deal = o.open = o.hi = o.low = optionPrice(call, spot, k, t);
                pair[c] = o;
            }
            rows.add(pair);
        }
        return rows;
    }

    static double optionPrice(boolean call, double spot, double k, double t) {
        return Math.max(0.1, BigDecimal.valueOf(bs(call, spot, k, t, 0.2, 0.015)[0]).setScale(1, RoundingMode.HALF_UP).doubleValue());
    }

    /**
     * GETOPTEX (PeterParser.parseOptEX)：S 為系列 (前加 * 為全月份)，月份為 yyyyMM 的欄 (沒有時為近月)。第一段是 OptionData 的欄位
     * (catID、currentMonth、monthList "系列Opt月份"、exercisePriceList、total、count)，0x04 後為標的期貨一列，再 0x04 後為各履約價的買權、賣權列
     */
    private Answer optionChain(String fun, Map<String, String> f) {
        String id = f.getOrDefault("S", "").replace("*", "");
        String[] series = optionSeries.get(id);
        if (series == null) return Answer.error(fun, 2, "查無此商品");
        List<String> months = months();
        String month = months.get(0);
        for (String v : f.values()) if (months.contains(v.trim())) month = v.trim();
        List<Stock[]> rows = chain(series, month);
        StringBuilder monthList = new StringBuilder(), prices = new StringBuilder(), options = new StringBuilder();
        for (String m : months) monthList.append(monthList.length() > 0 ? "," : "").append(id).append("Opt").append(m);
        for (Stock[] k : rows) {
            prices.append(prices.length() > 0 ? "," : "").append(num(Double.parseDouble(k[0].code.substring(id.length(), k[0].code.length() - 2))));
            options.append(k[0].row()).append(ROW).append(k[1].row()).append(ROW);
        }
        StringBuilder b = new StringBuilder();
        field(b, "catID", id);
        field(b, "currentMonth", month);
        field(b, "monthList", monthList);
        field(b, "exercisePriceList", prices);
        field(b, "total", rows.size() * 2);
        field(b, "count", rows.size());
        b.append(ROW).append(RECORD).append(futures.get(series[3]).row()).append(ROW).append(RECORD).append(options);
        return Answer.ok(fun, b.toString());
    }

    /** 市場的三大法人買賣超 (afterhours.txt 的 INST 列，張)：外資、投信、自營商與合計，key=value 各一列 */
    /** 選股的法人買超 (SMART_STK 樣板)：該法人 (FOREIGN 外資、TRUST 投信、DEALER 自營商) 買超的個股，買超多的在前，每列 CODEn、NAMEn、BUYn */
    private Answer smartInst(String fun, String who) throws IOException {
        int col = who.equals("TRUST") ? 3 : who.equals("DEALER") ? 4 : 2;
        List<String[]> buys = new ArrayList<>();
        for (String[] r : table("afterhours.txt")) {
            if (r[1].equals("INST") && stocks.containsKey(r[0]) && Long.parseLong(r[col]) > 0) buys.add(r);
        }
        buys.sort((a, b) -> Long.compare(Long.parseLong(b[col]), Long.parseLong(a[col])));
        StringBuilder b = new StringBuilder("TITLE=" + (col == 2 ? "外資" : col == 3 ? "投信" : "自營商") + "買超\nCOLUMN=買超(張)\nDATE=" + now("yyyy/MM/dd") + "\nCOUNT=" + buys.size() + "\n");
        for (int i = 0; i < buys.size(); i++) {
            b.append("CODE").append(i + 1).append('=').append(buys.get(i)[0]).append("\nNAME").append(i + 1).append('=').append(stocks.get(buys.get(i)[0]).name)
                    .append("\nBUY").append(i + 1).append('=').append(buys.get(i)[col]).append('\n');
        }
        return Answer.ok(fun, b.toString());
    }

    /** 選股的均線 (SMART_STK 樣板)：以各股的日線 (dailyBars) 算均線，CROSS 黃金交叉 (5 日線今日由下而上穿過 20 日線)、60 站上季線 (收盤高於 60 日線)，每列 CODEn、NAMEn、BUYn (收盤價) */
    private Answer smartMa(String fun, String which) {
        List<Stock> found = new ArrayList<>();
        for (Stock s : stocks.values()) {
            List<String[]> bars = dailyBars(s, 61);
            double[] close = new double[bars.size()];
            for (int i = 0; i < close.length; i++) close[i] = Double.parseDouble(bars.get(i)[6]);
            int t = close.length - 1;
            if (which.equals("60") ? close[t] > ma(close, t, 60) : ma(close, t, 5) > ma(close, t, 20) && ma(close, t - 1, 5) <= ma(close, t - 1, 20)) found.add(s);
        }
        StringBuilder b = new StringBuilder("TITLE=" + (which.equals("60") ? "站上季線" : "黃金交叉") + "\nCOLUMN=收盤價\nDATE=" + now("yyyy/MM/dd") + "\nCOUNT=" + found.size() + "\n");
        for (int i = 0; i < found.size(); i++) {
            Stock s = found.get(i);
            synchronized (s) {
                b.append("CODE").append(i + 1).append('=').append(s.code).append("\nNAME").append(i + 1).append('=').append(s.name).append("\nBUY").append(i + 1).append('=').append(num(s.deal)).append('\n');
            }
        }
        return Answer.ok(fun, b.toString());
    }

    /** close[end] 往前 n 日的平均 */
    private static double ma(double[] close, int end, int n) {
        double sum = 0;
        for (int i = end - n + 1; i <= end; i++) sum += close[i];
        return sum / n;
    }

    private Answer institutions(String fun, String market) throws IOException {
        long[] sum = new long[3];
        for (String[] r : table("afterhours.txt")) {
            Stock s = stocks.get(r[0]);
            if (!r[1].equals("INST") || s == null || !s.market.equals(market)) continue;
            for (int i = 0; i < 3; i++) sum[i] += Long.parseLong(r[2 + i]);
        }
        return Answer.ok(fun, "MARKET=" + (market.equals("OTC") ? "上櫃" : "上市") + "\nDATE=" + now("yyyy/MM/dd") + "\nFOREIGN=" + sum[0]
                + "\nTRUST=" + sum[1] + "\nDEALER=" + sum[2] + "\nTOTAL=" + (sum[0] + sum[1] + sum[2]) + "\n");
    }

    /** 市場的融資融券：該市場各股 LOAN 列最後一日的餘額合計，增減對各股前一日 */
    private Answer margins(String fun, String market) throws IOException {
        Map<String, List<String[]>> loans = new LinkedHashMap<>();
        for (String[] r : table("afterhours.txt")) {
            Stock s = stocks.get(r[0]);
            if (r[1].equals("LOAN") && s != null && s.market.equals(market)) loans.computeIfAbsent(r[0], k -> new ArrayList<>()).add(r);
        }
        long[] sum = new long[4];
        String date = "";
        for (List<String[]> rows : loans.values()) {
            String[] last = rows.get(rows.size() - 1), prev = rows.size() > 1 ? rows.get(rows.size() - 2) : last;
            for (int i = 0; i < 2; i++) {
                sum[i] += Long.parseLong(last[3 + i]);
                sum[2 + i] += Long.parseLong(last[3 + i]) - Long.parseLong(prev[3 + i]);
            }
            if (last[2].compareTo(date) > 0) date = last[2];
        }
        return Answer.ok(fun, "MARKET=" + (market.equals("OTC") ? "上櫃" : "上市") + "\nDATE=" + date + "\nLOAN=" + sum[0] + "\nSHORT=" + sum[1]
                + "\nLOAN_CHG=" + sum[2] + "\nSHORT_CHG=" + sum[3] + "\n");
    }

    /**
     * 各股最近一期 (afterhours.txt 中最後一列)，依 stocks.txt 順序編號 CODEn、NAMEn：REVENUE 為 REV 列的年/月、營收與月增率 (對前一列)，
     * DIVIDEND 為 DIV 列的股利年度、現金股利、股票股利 (盈餘 + 公積) 與除權息日
     */
    private Answer latestRows(String fun, String code) throws IOException {
        Map<String, List<String[]>> byStock = new LinkedHashMap<>();
        for (String[] r : table("afterhours.txt")) if (r[1].equals(code.equals("REVENUE") ? "REV" : "DIV")) byStock.computeIfAbsent(r[0], k -> new ArrayList<>()).add(r);
        StringBuilder b = new StringBuilder("DATE=" + now("yyyy/MM/dd") + "\n");
        int n = 0;
        for (Stock s : stocks.values()) {
            List<String[]> rows = byStock.get(s.code);
            if (rows == null) continue;
            String[] r = rows.get(rows.size() - 1);
            b.append("CODE").append(++n).append('=').append(s.code).append("\nNAME").append(n).append('=').append(s.name).append('\n');
            if (code.equals("REVENUE")) {
                double rev = Double.parseDouble(r[3]), prev = rows.size() > 1 ? Double.parseDouble(rows.get(rows.size() - 2)[3]) : 0;
                b.append("MONTH").append(n).append('=').append(r[2]).append("\nREV").append(n).append('=').append(num(rev)).append('\n');
                if (prev > 0) b.append("MOM").append(n).append('=').append(num((rev - prev) * 100 / prev)).append("%\n");
            } else {
                b.append("YEAR").append(n).append('=').append(r[2]).append("\nCASH").append(n).append('=').append(r[4]).append("\nSTOCK").append(n).append('=')
                        .append(num(Double.parseDouble(r[5]) + Double.parseDouble(r[6]))).append("\nEXDATE").append(n).append('=').append(r[7]).append('\n');
            }
        }
        return Answer.ok(fun, b.toString());
    }

    /**
     * 個股盤後頁：SpNew 功能名後接代碼 (帶期別時接在代碼之後)。回 {"root":{"rc":"000","stk":代碼,"n":名稱,"item":[…]}}
     * (ParserTelegram.parseResult 讀 rc)。SpNewDividend：afterhours.txt 的 DIV 列，新的年度在前，合計 = 現金 + 盈餘配股 + 公積配股；SpNewRev：REV 列 (月營收)；SpNewDealer：DEAL 列 (券商買賣)；SpNewPHold：PHOLD 與 SHARES 列 (董監持股)；SpNewAsset：BS 列 (資產負債表)；SpNewProfit：PL 列 (損益表)；SpNewCashFlow：CF 列 (現金流量表)；SpNewFinRatio1/2/3：由 PL 與 BS 列算出的獲利、償債、經營能力比率 (財務報表都是每期一列的 yq、t、a 起各欄，見 period)；SpNewCorp：CORP、CHOLD 與 SHARES 列 (法人進出)。SpNewChip、SpNewLoan、SpNewMDealer、SpNewDeposit：籌碼分布、LOAN、MDEAL、DEPO 列；權證頁 SpNewWPrice、SpNewWCorp、SpNewWDealer：WPRICE、WCORP、WDEAL 列。
     */
    private Answer spNew(String telegram) throws IOException {
        Stock s = null;
        String name = telegram.replaceAll("^(SpNew[A-Za-z]+).*", "$1"), type = "";
        for (Stock c : stocks.values()) {
            int at = telegram.indexOf(c.code, name.length());
            // 功能名 (可帶一位數字，如 SpNewFinRatio1) 之後是代碼，再之後是期別 (SpNewDealer 的 1 買超、2 賣超)
            if (at >= 0 && at <= name.length() + 1 && (s == null || c.code.length() > s.code.length())) {
                s = c;
                type = telegram.substring(at + c.code.length());
                name = telegram.substring(0, at);
            }
        }
        // 權證 (warrants.txt，報價在 others)：權證頁 (SpNewW…) 以其代碼與名稱、標的的市場作答
        String[] warrant = null;
        if (s == null) for (String[] w : table("warrants.txt")) {
            if (telegram.startsWith(w[0], name.length()) && stocks.containsKey(w[3])) {
                warrant = w;
                s = new Stock(w[0], w[1], stocks.get(w[3]).market, 0, 1000);
                type = telegram.substring(name.length() + w[0].length());
            }
        }
        String id = name.length() > 10 ? name.substring(0, 10) : name;
        if (s == null) return Answer.error(id, 2, "查無此商品");
        Answer base = spNewBase(name, id, s);
        if (base != null) return base;
        StringBuilder items = new StringBuilder();
        if (name.equals("SpNewDividend")) {
            List<String[]> rows = table("afterhours.txt");
            for (int i = rows.size() - 1; i >= 0; i--) {
                String[] r = rows.get(i);
                if (!r[0].equals(s.code) || !r[1].equals("DIV")) continue;
                double total = Double.parseDouble(r[4]) + Double.parseDouble(r[5]) + Double.parseDouble(r[6]);
                items.append(items.length() > 0 ? "," : "").append("{\"rentYear\":\"").append(r[2]).append("\",\"date\":\"").append(r[3])
                        .append("\",\"cash\":\"").append(r[4]).append("\",\"surplus\":\"").append(r[5]).append("\",\"reserve\":\"").append(r[6])
                        .append("\",\"total\":\"").append(num(total)).append("\"}");
            }
        } else if (name.equals("SpNewRev")) {
            // 月營收：每月一列 (新的在前)，a 年/月、b 營收、c 累計營收、d 月增率 (對上月)、e 年增率 (對去年同月)、g 累計年增率 (當年至該月)；
            // 盤後頁 (PeterParser.parserSpNewRev 依年分組) 與財務報表彈窗 (Stockinfo_Financial_Monthincome) 讀同一份；無去年同月的月份 (最早一年只作基期) 不列
            Map<String, Double> rev = new LinkedHashMap<>();
            for (String[] r : table("afterhours.txt")) if (r[0].equals(s.code) && r[1].equals("REV")) rev.put(r[2], Double.parseDouble(r[3]));
            List<String> months = new ArrayList<>(rev.keySet());
            for (int i = months.size() - 1; i >= 0; i--) {
                String ym = months.get(i), y = ym.substring(0, 4);
                int m = Integer.parseInt(ym.substring(5));
                double total = 0, lastTotal = 0;
                for (int k = 1; k <= m; k++) {
                    total += rev.getOrDefault(String.format("%s/%02d", y, k), 0.0);
                    lastTotal += rev.getOrDefault(String.format("%d/%02d", Integer.parseInt(y) - 1, k), 0.0);
                }
                Double prev = i > 0 ? rev.get(months.get(i - 1)) : null, lastYear = rev.get(String.format("%d/%02d", Integer.parseInt(y) - 1, m));
                if (lastYear == null) continue;
                items.append(items.length() > 0 ? "," : "").append("{\"a\":\"").append(ym).append("\",\"b\":\"").append(num(rev.get(ym))).append("\",\"c\":\"").append(num(total)).append('"');
                if (prev != null) items.append(",\"d\":\"").append(num((rev.get(ym) - prev) * 100 / prev)).append('"');
                if (lastYear != null) items.append(",\"e\":\"").append(num((rev.get(ym) - lastYear) * 100 / lastYear)).append('"')
                        .append(",\"g\":\"").append(num((total - lastTotal) * 100 / lastTotal)).append('"');
                items.append('}');
            }
        } else if (name.equals("SpNewAsset")) {
            // 資產負債表 (BS 列，新的季別在前，每季一列；時點數不分單季與累計，無 t)：a 現金及約當現金、b 應收帳款及票據、c 存貨、d 流動資產、e 固定資產、
            // f 非流動資產、g 資產總額、h 短期借款、i 應付帳款及票據、j 流動負債、k 長期負債、l 非流動負債、m 負債總額、n 股本 (SHARES 張 × 1000 股 × 面額 10 元)、
            // o 保留盈餘、p 權益總額 (期別 1 為金額、2 為佔資產總額的百分比)，q 流動比率、r 負債比率、s 現金佔流動資產比、u 應收帳款及票據佔資產總額比 (%)
            Map<String, double[]> bs = statements(s.code, "BS");
            List<String> quarters = new ArrayList<>(bs.keySet());
            for (int i = quarters.size() - 1; i >= 0; i--) {
                double[] v = bs.get(quarters.get(i));
                double assets = v[0] + v[1], debts = v[2] + v[3];
                period(items, quarters.get(i), null, "abcdefghijklmnopqrsu", type.equals("2") ? assets / 100 : 1, new double[]{v[4], v[5], v[6], v[0], v[7], v[1],
                        assets, v[8], v[9], v[2], v[10], v[3], debts, shares(s.code) / 10000, v[11], assets - debts}, v[0] * 100 / v[2], debts * 100 / assets,
                        v[4] * 100 / v[0], v[5] * 100 / assets);
            }
        } else if (name.equals("SpNewPHold")) {
            // 董監持股 (PHOLD 列)：設質比例 = 設質 / 持股，合計與佔總股本 (SHARES) 由各列加總
            long get = 0, set = 0, shares = 0;
            for (String[] r : table("afterhours.txt")) {
                if (!r[0].equals(s.code)) continue;
                if (r[1].equals("SHARES")) shares = Long.parseLong(r[2]);
                if (!r[1].equals("PHOLD")) continue;
                long hold = Long.parseLong(r[4]), pledge = Long.parseLong(r[5]), rel = Long.parseLong(r[6]), relPledge = Long.parseLong(r[7]);
                get += hold;
                set += pledge;
                items.append(items.length() > 0 ? "," : "").append("{\"title\":\"").append(r[2]).append("\",\"name\":\"").append(r[3])
                        .append("\",\"nowGetNumber\":\"").append(hold).append("\",\"setStockNumber\":\"").append(pledge)
                        .append("\",\"setStockRate\":\"").append(hold == 0 ? "0" : num(pledge * 100.0 / hold)).append("\",\"RelationshipGetNumber\":\"").append(rel)
                        .append("\",\"RelationshipSetNumber\":\"").append(relPledge).append("\",\"RelationshipSetRate\":\"").append(rel == 0 ? "0" : num(relPledge * 100.0 / rel)).append("\"}");
            }
            return Answer.ok(id, "{\"root\":{\"rc\":\"000\",\"stk\":\"" + s.code + "\",\"n\":\"" + s.name + "\",\"TotalGet\":\"" + get + "\",\"TotalRate\":\""
                    + (shares == 0 ? "--" : num(get * 100.0 / shares)) + "\",\"TotalSet\":\"" + set + "\",\"RateSet\":\"" + (get == 0 ? "0" : num(set * 100.0 / get)) + "\",\"items\":[" + items + "]}}");
        } else if (name.equals("SpNewDealer")) {
            // 券商買賣 (DEAL 列)：1、5、10、20 日各一份，買賣超 = 買進 - 賣出，比重 = (買進 + 賣出) / 各券商合計；期別 1 列買超券商 (大的在前)、2 列賣超券商
            String[] keys = {"oneDay", "fiveDays", "tenDays", "oneMonth"}, days = {"1", "5", "10", "20"};
            List<String[]> rows = table("afterhours.txt");
            items.setLength(0);
            for (int d = 0; d < 4; d++) {
                List<String[]> deal = new ArrayList<>();
                double all = 0;
                for (String[] r : rows) {
                    if (!r[0].equals(s.code) || !r[1].equals("DEAL") || !r[3].equals(days[d])) continue;
                    all += Double.parseDouble(r[4]) + Double.parseDouble(r[5]);
                    if ((Long.parseLong(r[4]) - Long.parseLong(r[5]) > 0) == !type.equals("2")) deal.add(r);
                }
                deal.sort((a, b) -> Long.compare(Math.abs(Long.parseLong(b[4]) - Long.parseLong(b[5])), Math.abs(Long.parseLong(a[4]) - Long.parseLong(a[5]))));
                items.append(",\"").append(keys[d]).append("\":[");
                for (int i = 0; i < deal.size(); i++) {
                    String[] r = deal.get(i);
                    items.append(i > 0 ? "," : "").append("{\"Brokerage\":\"").append(r[2]).append("\",\"buy\":\"").append(r[4]).append("\",\"sell\":\"").append(r[5])
                            .append("\",\"buysell\":\"").append(Long.parseLong(r[4]) - Long.parseLong(r[5])).append("\",\"rate\":\"")
                            .append(num((Double.parseDouble(r[4]) + Double.parseDouble(r[5])) * 100 / all)).append("\",\"buyAvg\":\"").append(r[6])
                            .append("\",\"sellAvg\":\"").append(r[7]).append("\"}");
                }
                items.append(']');
            }
            return Answer.ok(id, "{\"root\":{\"rc\":\"000\",\"stk\":\"" + s.code + "\",\"n\":\"" + s.name + "\",\"date\":\"" + now("yyyy/MM/dd") + "\"" + items + "}}");
        } else if (name.equals("SpNewCorp")) {
            // 法人進出 (CORP 列，新的日期在前)：a 日期、b 外資、c 投信、d 自營商、e 合計、m 收盤、n 漲跌幅；
            // 持股 f/h/j 由 CHOLD (最後一日收盤後) 往回減去其後各日的買賣超，g/i/k 為佔發行張數 (SHARES) 的比例
            List<String[]> corp = new ArrayList<>();
            long[] hold = new long[3];
            long shares = 0;
            for (String[] r : table("afterhours.txt")) {
                if (!r[0].equals(s.code)) continue;
                if (r[1].equals("CORP")) corp.add(r);
                if (r[1].equals("CHOLD")) for (int k = 0; k < 3; k++) hold[k] = Long.parseLong(r[2 + k]);
                if (r[1].equals("SHARES")) shares = Long.parseLong(r[2]);
            }
            for (int i = corp.size() - 1; i >= 0; i--) {
                String[] r = corp.get(i);
                long[] net = {Long.parseLong(r[3]), Long.parseLong(r[4]), Long.parseLong(r[5])};
                double close = Double.parseDouble(r[6]);
                items.append(items.length() > 0 ? "," : "").append("{\"a\":\"").append(r[2]).append("\",\"b\":\"").append(net[0]).append("\",\"c\":\"").append(net[1])
                        .append("\",\"d\":\"").append(net[2]).append("\",\"e\":\"").append(net[0] + net[1] + net[2]).append("\",\"m\":\"").append(num(close)).append('"');
                if (i > 0) {
                    double prev = Double.parseDouble(corp.get(i - 1)[6]);
                    items.append(",\"n\":\"").append(num((close - prev) * 100 / prev)).append("%\"");
                }
                for (int k = 0; k < 3; k++)
                    items.append(",\"").append("fhj".charAt(k)).append("\":\"").append(hold[k]).append("\",\"").append("gik".charAt(k)).append("\":\"")
                            .append(shares == 0 ? "--" : num(hold[k] * 100.0 / shares) + "%").append('"');
                items.append('}');
                for (int k = 0; k < 3; k++) hold[k] -= net[k];
            }
        } else if (name.equals("SpNewProfit") || name.equals("SpNewCashFlow")) {
            // 損益表 (PL 列) 與現金流量表 (CF 列)：每季兩列，t A 為單季、B 為同年至該季累計，新的季別在前。
            // 損益表：a 營業收入、b 營業成本、c 營業毛利、e 營業費用、f 營業利益、g 營業外收支、h 稅前淨利、i 所得稅費用、j 稅後淨利 (期別 2 為佔營收百分比)、
            // k 每股盈餘 (元，以 SHARES 計)。現金流量：a 營業、b 投資、c 籌資活動、d 本期現金增減 (a + b + c)、e 自由現金流 (a + b)、f 每股自由現金流 (元)
            boolean pl = name.equals("SpNewProfit");
            Map<String, double[]> single = statements(s.code, pl ? "PL" : "CF");
            List<String> quarters = new ArrayList<>(single.keySet());
            for (int i = quarters.size() - 1; i >= 0; i--) {
                for (String t : new String[]{"A", "B"}) {
                    double[] x = t.equals("A") ? single.get(quarters.get(i)) : total(single, quarters.get(i));
                    if (pl) {
                        double gross = x[0] - x[1], op = gross - x[2], pre = op + x[3], net = pre - x[4];
                        period(items, quarters.get(i), t, "abcefghijk", type.equals("2") ? x[0] / 100 : 1,
                                new double[]{x[0], x[1], gross, x[2], op, x[3], pre, x[4], net}, net * 100000 / shares(s.code));
                    } else {
                        period(items, quarters.get(i), t, "abcdef", 1, new double[]{x[0], x[1], x[2], x[0] + x[1] + x[2], x[0] + x[1]}, (x[0] + x[1]) * 100000 / shares(s.code));
                    }
                }
            }
        } else if (name.startsWith("SpNewFinRatio")) {
            // 財務比率 (由 PL 與 BS 列算出，列兩者皆有的季別，新的在前)：每季兩列，t A 以單季、B 以同年累計的損益計。
            // 1 獲利能力 (%)：a 毛利率、b 營業利益率、c 稅前淨利率、d 稅後淨利率、e 資產報酬率、f 股東權益報酬率，g 每股稅後淨利 (元)；
            // 2 償債能力 (%，時點數，A、B 相同)：a 流動比率、b 速動比率 ((流動資產 - 存貨) / 流動負債)、c 負債比率；
            // 3 經營能力 (需去年同季的 PL)：a 營收、b 營業毛利、c 營業利益、d 稅後淨利、e 稅前淨利成長率 (%，對去年同期)，f 總資產、g 應收帳款、h 存貨 (以營業成本)、
            //   i 固定資產週轉率 (次)，j 應收帳款收現天數、k 存貨週轉天數 (每季以 90 天計)，l 每股稅後淨利 (元)
            Map<String, double[]> pl = statements(s.code, "PL"), bs = statements(s.code, "BS");
            List<String> quarters = new ArrayList<>(bs.keySet());
            for (int i = quarters.size() - 1; i >= 0; i--) {
                String q = quarters.get(i), last = (Integer.parseInt(q.substring(0, 4)) - 1) + q.substring(4);
                if (!pl.containsKey(q) || name.endsWith("3") && !pl.containsKey(last)) continue;
                double[] b = bs.get(q);
                double assets = b[0] + b[1], debts = b[2] + b[3];
                for (String t : new String[]{"A", "B"}) {
                    double[] x = t.equals("A") ? pl.get(q) : total(pl, q);
                    double gross = x[0] - x[1], op = gross - x[2], pre = op + x[3], net = pre - x[4];
                    if (name.endsWith("1")) {
                        period(items, q, t, "abcdefg", 1, new double[0], gross * 100 / x[0], op * 100 / x[0], pre * 100 / x[0], net * 100 / x[0],
                                net * 100 / assets, net * 100 / (assets - debts), net * 100000 / shares(s.code));
                    } else if (name.endsWith("2")) {
                        period(items, q, t, "abc", 1, new double[0], b[0] * 100 / b[2], (b[0] - b[6]) * 100 / b[2], debts * 100 / assets);
                    } else {
                        double[] y = t.equals("A") ? pl.get(last) : total(pl, last);
                        double lastGross = y[0] - y[1], lastOp = lastGross - y[2], lastPre = lastOp + y[3], lastNet = lastPre - y[4], days = t.equals("A") ? 90 : 90 * Integer.parseInt(q.substring(5));
                        period(items, q, t, "abcdefghijkl", 1, new double[0], grow(x[0], y[0]), grow(gross, lastGross), grow(op, lastOp), grow(net, lastNet), grow(pre, lastPre),
                                x[0] / assets, x[0] / b[5], x[1] / b[6], x[0] / b[7], days * b[5] / x[0], days * b[6] / x[1], net * 100000 / shares(s.code));
                    }
                }
            }
        } else if (name.equals("SpNewChip")) {
            // 籌碼分布 (NativeSpNewChip 自讀 JSON)：外資、投信、自營商 (CHOLD)、董監 (PHOLD 持股加總)，其他 = 發行張數 (SHARES) 減去前四者；
            // a 項目、b 持股張數、c 持股比 (圓餅圖讀去掉 % 的數)，root 的 date 為最後一個 CORP 日期、s 為總發行張數
            long[] hold = new long[4];
            long shares = 0;
            String date = "-";
            for (String[] r : table("afterhours.txt")) {
                if (!r[0].equals(s.code)) continue;
                if (r[1].equals("CHOLD")) for (int k = 0; k < 3; k++) hold[k] = Long.parseLong(r[2 + k]);
                if (r[1].equals("PHOLD")) hold[3] += Long.parseLong(r[4]);
                if (r[1].equals("SHARES")) shares = Long.parseLong(r[2]);
                if (r[1].equals("CORP")) date = r[2];
            }
            String[] what = {"外資持股", "投信持股", "自營商持股", "董監持股", "其他"};
            long rest = shares;
            for (int k = 0; k < 5; k++) {
                long v = k < 4 ? hold[k] : rest;
                rest -= v;
                items.append(items.length() > 0 ? "," : "").append("{\"a\":\"").append(what[k]).append("\",\"b\":\"").append(v).append("\",\"c\":\"")
                        .append(shares == 0 ? "0" : num(v * 100.0 / shares)).append("%\"}");
            }
            if (shares == 0) items.setLength(0);
            return Answer.ok(id, "{\"root\":{\"rc\":\"000\",\"stk\":\"" + s.code + "\",\"n\":\"" + s.name + "\",\"date\":\"" + date + "\",\"s\":\"" + shares
                    + "\",\"item\":[" + items + "]}}");
        } else if (name.equals("SpNewLoan") || name.equals("SpNewMDealer")) {
            // 融資融券 (LOAN 列，餘額)：b 融資增減、c 融券增減 (對前一日餘額，最早一日只作基期)、d 資券相抵、e 融資餘額、f 融券餘額、g 券資比 (融券 / 融資 %)；
            // 主力進出 (MDEAL 列)：b 主力增減、c 10 日累計 (該日起往前至多 10 筆)、d 收盤、e 股價幅度。收盤取同日 CORP 列，幅度對前一個 CORP 日；新的日期在前
            boolean loan = name.equals("SpNewLoan");
            List<String[]> rows = new ArrayList<>();
            Map<String, Double> close = new LinkedHashMap<>();
            for (String[] r : table("afterhours.txt")) {
                if (!r[0].equals(s.code)) continue;
                if (r[1].equals(loan ? "LOAN" : "MDEAL")) rows.add(r);
                if (r[1].equals("CORP")) close.put(r[2], Double.parseDouble(r[6]));
            }
            List<String> days = new ArrayList<>(close.keySet());
            for (int i = rows.size() - 1; i >= (loan ? 1 : 0); i--) {
                String[] r = rows.get(i);
                items.append(items.length() > 0 ? "," : "").append("{\"a\":\"").append(r[2]).append('"');
                if (loan) {
                    String[] p = rows.get(i - 1);
                    long fin = Long.parseLong(r[3]), lend = Long.parseLong(r[4]);
                    items.append(",\"b\":\"").append(fin - Long.parseLong(p[3])).append("\",\"c\":\"").append(lend - Long.parseLong(p[4])).append("\",\"d\":\"").append(r[5])
                            .append("\",\"e\":\"").append(fin).append("\",\"f\":\"").append(lend).append("\",\"g\":\"").append(fin == 0 ? "0" : num(lend * 100.0 / fin)).append('"');
                } else {
                    long sum = 0;
                    for (int k = Math.max(0, i - 9); k <= i; k++) sum += Long.parseLong(rows.get(k)[3]);
                    items.append(",\"b\":\"").append(r[3]).append("\",\"c\":\"").append(sum).append('"');
                }
                int at = days.indexOf(r[2]);
                if (at < 0) {
                    items.append('}');
                    continue;
                }
                double price = close.get(r[2]);
                items.append(",\"").append(loan ? 'h' : 'd').append("\":\"").append(num(price)).append('"');
                if (at > 0) {
                    double prev = close.get(days.get(at - 1));
                    items.append(",\"").append(loan ? 'i' : 'e').append("\":\"").append(num((price - prev) * 100 / prev)).append("%\"");
                }
                items.append('}');
            }
        } else if (name.equals("SpNewDeposit")) {
            // 集保庫存 (DEPO 列，每週)：a 年/月-週、b 集保張數、c 增減 (對前一週)、e 流通張數 (SHARES)、f 集保 / 流通 %；新的週別在前
            List<String[]> rows = new ArrayList<>();
            long shares = 0;
            for (String[] r : table("afterhours.txt")) {
                if (!r[0].equals(s.code)) continue;
                if (r[1].equals("DEPO")) rows.add(r);
                if (r[1].equals("SHARES")) shares = Long.parseLong(r[2]);
            }
            for (int i = rows.size() - 1; i >= 0; i--) {
                long depo = Long.parseLong(rows.get(i)[3]);
                items.append(items.length() > 0 ? "," : "").append("{\"a\":\"").append(rows.get(i)[2]).append("\",\"b\":\"").append(depo).append('"');
                if (i > 0) items.append(",\"c\":\"").append(depo - Long.parseLong(rows.get(i - 1)[3])).append('"');
                items.append(",\"e\":\"").append(shares).append("\",\"f\":\"").append(shares == 0 ? "--" : num(depo * 100.0 / shares) + "%").append("\"}");
            }
        } else if (name.equals("SpNewWPrice") && warrant != null) {
            // 權證行情 (一列，a 日期、b..r 依頁面欄名)：價格以 Black-Scholes (波動率 30 %、利率 1.5 %) 由標的的現價、開高低與昨收算出 (同權證清單)；
            // 量、筆數、盤後量與發行張數取 WPRICE 列 (代碼;WPRICE;發行張數;成交量;成交筆數;盤後量)；成交值與市值為仟元 (張 × 1000 單位 × 價 / 1000)
            Stock u = stocks.get(warrant[3]);
            boolean call = warrant[2].equals("認購");
            double k = Double.parseDouble(warrant[4]), ratio = Double.parseDouble(warrant[5]), t = Integer.parseInt(warrant[6]) / 365.0;
            double[] at;
            synchronized (u) {
                at = new double[]{u.deal, u.open, u.hi, u.low, u.yClose};
            }
            double[] p = new double[5];
            for (int i = 0; i < 5; i++) p[i] = Math.max(0.01, bs(call, at[i], k, t + (i == 4 ? 1 / 365.0 : 0), 0.3, 0.015)[0] * ratio);
            for (String[] r : table("afterhours.txt")) {
                if (!r[0].equals(s.code) || !r[1].equals("WPRICE")) continue;
                long issued = Long.parseLong(r[2]), vol = Long.parseLong(r[3]);
                String change = num((p[0] - p[4]) * 100 / p[4]);
                // b 收盤、c 漲跌、d 漲跌幅、e 開盤、f 最高、g 最低、h 成交量、i 成交值、j 筆數、k 委買、l 委賣、m 盤後量、n 週轉率、o 報酬率 (當日)、p 本益比 (權證無)、q 總市值、r 發行張數
                String[] v = {num(p[0]), num(p[0] - p[4]), change, num(p[1]), num(Math.max(p[2], p[3])), num(Math.min(p[2], p[3])), String.valueOf(vol),
                        num(vol * p[0]), r[4], num(Math.max(0.01, p[0] - 0.01)), num(p[0] + 0.01), r[5], num(vol * 100.0 / issued), change, "-",
                        num(issued * p[0]), String.valueOf(issued)};
                items.append("{\"a\":\"").append(now("yyyy/MM/dd")).append('"');
                for (int i = 0; i < v.length; i++) items.append(",\"").append((char) ('b' + i)).append("\":\"").append(v[i]).append('"');
                items.append('}');
            }
        } else if (name.equals("SpNewCompany") && warrant != null) {
            // 權證基本資料 (一列，a..w 依頁面欄名)：類別、標的、履約價與行使比取 warrants.txt，申請機構與上市日取 WCOMP 列，發行數量取 WPRICE 列；
            // 美式權證：履約開始為上市日、履約截止為到期日，最後交易日為到期前 5 天；無履約指數與限制價格者為 "-"
            Stock u = stocks.get(warrant[3]);
            SimpleDateFormat ymd = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
            Calendar due = Calendar.getInstance();
            due.add(Calendar.DAY_OF_MONTH, Integer.parseInt(warrant[6]));
            String dueDate = ymd.format(due.getTime());
            due.add(Calendar.DAY_OF_MONTH, -5);
            String issuer = "-", listed = "-", issued = "-";
            for (String[] r : table("afterhours.txt")) {
                if (!r[0].equals(s.code)) continue;
                if (r[1].equals("WCOMP")) { issuer = r[2]; listed = r[3]; }
                if (r[1].equals("WPRICE")) issued = r[2];
            }
            String[] v = {s.code, s.name, warrant[2] + "權證", issuer, "-", "美式", u.name + "(" + u.code + ")", ymd.format(due.getTime()), dueDate,
                    listed, dueDate, issued, listed, warrant[4], "-", "-", "-", warrant[4], "-", "-", "-", warrant[5], warrant[5]};
            items.append('{');
            for (int i = 0; i < v.length; i++) items.append(i > 0 ? "," : "").append('"').append((char) ('a' + i)).append("\":\"").append(v[i]).append('"');
            items.append('}');
        } else if (name.equals("SpNewCompany")) {
            stockCompany(s, items);
        } else if (name.equals("SpNewWCorp")) {
            // 權證法人買賣超 (WCORP 列，張)：a 日期、b 外資、c 自營商、d 投信、e 合計；新的日期在前
            List<String[]> rows = table("afterhours.txt");
            for (int i = rows.size() - 1; i >= 0; i--) {
                String[] r = rows.get(i);
                if (!r[0].equals(s.code) || !r[1].equals("WCORP")) continue;
                items.append(items.length() > 0 ? "," : "").append("{\"a\":\"").append(r[2]).append("\",\"b\":\"").append(r[3]).append("\",\"c\":\"").append(r[4])
                        .append("\",\"d\":\"").append(r[5]).append("\",\"e\":\"").append(Long.parseLong(r[3]) + Long.parseLong(r[4]) + Long.parseLong(r[5])).append("\"}");
            }
        } else if (name.equals("SpNewWDealer")) {
            // 權證券商進出 (WDEAL 列，當日，張)：a 券商、b 買進、c 賣出、d 買賣超；t 1 為買超 (大的在前)、2 為賣超 (賣超多的在前)；root 的 date 為當日
            List<String[]> deal = new ArrayList<>();
            for (String[] r : table("afterhours.txt")) if (r[0].equals(s.code) && r[1].equals("WDEAL")) deal.add(r);
            deal.sort((a, b) -> Long.compare(Long.parseLong(b[3]) - Long.parseLong(b[4]), Long.parseLong(a[3]) - Long.parseLong(a[4])));
            List<String[]> sell = new ArrayList<>();
            for (String[] r : deal) if (Long.parseLong(r[3]) < Long.parseLong(r[4])) sell.add(0, r);
            deal.removeAll(sell);
            deal.addAll(sell);
            for (String[] r : deal) {
                long net = Long.parseLong(r[3]) - Long.parseLong(r[4]);
                items.append(items.length() > 0 ? "," : "").append("{\"a\":\"").append(r[2]).append("\",\"b\":\"").append(r[3]).append("\",\"c\":\"").append(r[4])
                        .append("\",\"d\":\"").append(net).append("\",\"t\":\"").append(net >= 0 ? "1" : "2").append("\"}");
            }
            return Answer.ok(id, "{\"root\":{\"rc\":\"000\",\"stk\":\"" + s.code + "\",\"n\":\"" + s.name + "\",\"date\":\"" + now("yyyy/MM/dd") + "\",\"item\":[" + items + "]}}");
        } else {
            return Answer.error(id, 99, "替身伺服器不提供此功能：" + name);
        }
        return Answer.ok(id, "{\"root\":{\"rc\":\"000\",\"stk\":\"" + s.code + "\",\"n\":\"" + s.name + "\",\"item\":[" + items + "]}}");
    }

    /**
     * 個股的基本資料頁 (經典個股頁盤後資訊區的「基本資料」，NativeSpNewCompany 讀 root.item 第一列，與權證同欄名)：a 代號、b 名稱、
     * c 類別 (上市 / 上櫃股票)、g 產業 (stocks.txt 的類股)、l 發行數量 (SHARES 列，張)、m 上市櫃日期 (COMP 列)；權證才有的欄 (申請機構、
     * 履約與到期日) 沒有，頁面顯示 "-"。沒有 COMP 列的股票回空的 item (頁面不列出任何列)
     */
    private void stockCompany(Stock s, StringBuilder items) throws IOException {
        String listed = null, issued = "-";
        for (String[] r : table("afterhours.txt")) {
            if (!r[0].equals(s.code)) continue;
            if (r[1].equals("COMP")) listed = r[5];
            if (r[1].equals("SHARES")) issued = r[2];
        }
        if (listed == null) return;
        items.append("{\"a\":\"").append(s.code).append("\",\"b\":\"").append(s.name).append("\",\"c\":\"").append(s.market.equals("OTC") ? "上櫃" : "上市")
                .append("股票\",\"g\":\"").append(s.sector).append("\",\"l\":\"").append(issued).append("\",\"m\":\"").append(listed).append("\"}");
    }

    /**
     * 個股盤後的基本分析與籌碼頁 (由 spNew 轉來；不是這些功能時回 null)。各頁經 PeterParser 依欄名填入物件，數值由 afterhours.txt 的列算出：
     * SpNewPStk 董監質設 (PSTK 列：股數 = 張數 × 1000，累積設質為設質人至該日的設質減解質) 與 SpNewTransStk 股權異動 (TRANS 列：
     * 有效轉讓期間為申報後第 3 日起一個月)，root.item 每年一組 {date 年, item[…]}，新的在前；SpNewMthRev 產銷組合 (MTHREV 列)：
     * 每月一組 items[{list[{date 年月, itemName, money, rate 佔該月 %}]}]，新的在前，date、totalMoney、monthAddRate (對上月) 為最近一月，
     * totalYearMoney 為該年合計；SpNewStock 相關商品：warrants.txt 以此股為標的的權證 (price 履約價、expire_date 到期日)，
     * feature_code / Opt_code 取 derivatives.txt 以此股為標的的期貨 / 選擇權 (沒有為 0)；SpNewMJornalStk 個股紀事 (JORNAL 列，另加最近
     * 一年 DIV 列的除權息)；SpNewOwner 股權分散 (OWNER 列，a 類別、b 人數、c 張數、d 佔合計 %)；SpNewTreasStk 庫藏股 (TREAS 與 SHARES 列)；
     * SpNewExInter 除權除息 (DIV 列的除權息日)；SpNewStkRef 支撐壓力 (日線 DiagramData 的 5、20、60 日均價與高低點，加上成交價)；
     * SpNewInvest 轉投資 (INVEST 列：帳面金額 = 原始投資 + 累計認列損益，持股比例 = 持股 / 被投資公司發行股數)
     */
    private Answer spNewBase(String name, String id, Stock s) throws IOException {
        List<String[]> rows = new ArrayList<>();
        long shares = 0;
        for (String[] r : table("afterhours.txt")) {
            if (!r[0].equals(s.code)) continue;
            rows.add(r);
            if (r[1].equals("SHARES")) shares = Long.parseLong(r[2]);
        }
        rows.sort((a, b) -> a[2].compareTo(b[2]));
        String head = "{\"root\":{\"rc\":\"000\",\"stk\":\"" + s.code + "\",\"n\":\"" + s.name + "\"";
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        List<String> items = new ArrayList<>();
        if (name.equals("SpNewPStk") || name.equals("SpNewTransStk")) {
            boolean pledge = name.equals("SpNewPStk");
            Map<String, Long> pledged = new LinkedHashMap<>();
            Map<String, List<String>> years = new LinkedHashMap<>();
            for (String[] r : rows) {
                if (!r[1].equals(pledge ? "PSTK" : "TRANS")) continue;
                String row;
                if (pledge) {
                    long set = Long.parseLong(r[5]) * 1000, back = Long.parseLong(r[6]) * 1000;
                    row = diagItem("date", r[2], "setStockNumber", String.valueOf(set), "reverStockNumber", String.valueOf(back), "setStockMan", r[3],
                            "setStockManID", r[4], "totalsetStockNumber", String.valueOf(pledged.merge(r[3], set - back, Long::sum)), "ManAble", r[7]);
                } else {
                    Calendar from = Calendar.getInstance();
                    try {
                        from.setTime(ymd.parse(r[2]));
                    } catch (java.text.ParseException e) {
                        throw new IOException(e);
                    }
                    from.add(Calendar.DAY_OF_MONTH, 3);
                    Calendar to = (Calendar) from.clone();
                    to.add(Calendar.MONTH, 1);
                    to.add(Calendar.DAY_OF_MONTH, -1);
                    row = diagItem("date", r[2], "setStockNumber", r[5], "reverStockNumber", String.valueOf(Long.parseLong(r[6]) * 1000), "setStockMan", r[3],
                            "setStockManID", r[4], "totalsetStockNumber", r[7], "ManAble", ymd.format(from.getTime()) + "~" + ymd.format(to.getTime()));
                }
                years.computeIfAbsent(r[2].substring(0, 4), k -> new ArrayList<>()).add(0, row);
            }
            for (Map.Entry<String, List<String>> y : years.entrySet())
                items.add(0, "{\"date\":\"" + y.getKey() + "\",\"item\":[" + String.join(",", y.getValue()) + "]}");
        } else if (name.equals("SpNewMthRev")) {
            Map<String, List<String[]>> months = new LinkedHashMap<>();
            for (String[] r : rows) if (r[1].equals("MTHREV")) months.computeIfAbsent(r[2], k -> new ArrayList<>()).add(r);
            if (months.isEmpty()) return Answer.ok(id, head + "}}");
            List<String> keys = new ArrayList<>(months.keySet());
            double[] totals = new double[keys.size()];
            double max = 0, min = Double.MAX_VALUE, year = 0;
            String latest = keys.get(keys.size() - 1);
            for (int i = keys.size() - 1; i >= 0; i--) {
                for (String[] r : months.get(keys.get(i))) totals[i] += Double.parseDouble(r[4]);
                List<String> list = new ArrayList<>();
                for (String[] r : months.get(keys.get(i))) {
                    double money = Double.parseDouble(r[4]);
                    max = Math.max(max, money);
                    min = Math.min(min, money);
                    list.add(diagItem("date", r[2].replace("/", ""), "itemName", r[3], "money", r[4], "rate", num(money * 100 / totals[i])));
                }
                if (keys.get(i).startsWith(latest.substring(0, 4))) year += totals[i];
                items.add("{\"list\":[" + String.join(",", list) + "]}");
            }
            int last = keys.size() - 1;
            return Answer.ok(id, head + ",\"date\":\"" + latest.substring(0, 4) + "年" + latest.substring(5) + "月\",\"monthAddRate\":\""
                    + (last > 0 ? num((totals[last] - totals[last - 1]) * 100 / totals[last - 1]) + "%" : "--") + "\",\"totalMoney\":\"" + num(totals[last])
                    + "\",\"totalYearMoney\":\"" + num(year) + "\",\"maxMoney\":" + num(max) + ",\"minMoney\":" + num(min) + ",\"items\":[" + String.join(",", items) + "]}}");
        } else if (name.equals("SpNewStock")) {
            String future = "0", option = "0";
            for (String[] d : table("derivatives.txt")) {
                if (d[3].equals(s.code) && d[2].equals("03")) future = d[0];
                if (d[3].equals(s.code) && d[2].equals("04")) option = d[0];
            }
            for (String[] w : table("warrants.txt")) {
                if (!w[3].equals(s.code)) continue;
                Calendar due = Calendar.getInstance();
                due.add(Calendar.DAY_OF_MONTH, Integer.parseInt(w[6]));
                items.add(diagItem("type", w[2], "stock_code", w[0], "stock_name", w[1], "price", w[4], "expire_date", ymd.format(due.getTime())));
            }
            return Answer.ok(id, head + ",\"feature_code\":\"" + future + "\",\"Opt_code\":\"" + option + "\",\"list\":[" + String.join(",", items) + "]}}");
        } else if (name.equals("SpNewMJornalStk")) {
            String[] div = null;
            for (String[] r : rows) if (r[1].equals("DIV") && r.length > 7) div = r;
            List<String[]> events = new ArrayList<>();
            for (String[] r : rows) if (r[1].equals("JORNAL")) events.add(new String[]{r[2], r[3], r[4]});
            if (div != null) events.add(new String[]{"除權息", div[7], "股利年度=" + div[2] + "|現金股利=" + div[4] + " 元|股票股利="
                    + num(Double.parseDouble(div[5]) + Double.parseDouble(div[6])) + " 元|發放日=" + div[3]});
            // 日期新的在前，未定的 (空日期) 在最後
            events.sort((a, b) -> a[1].isEmpty() || b[1].isEmpty() ? Boolean.compare(a[1].isEmpty(), b[1].isEmpty()) : b[1].compareTo(a[1]));
            for (String[] e : events) {
                List<String> detail = new ArrayList<>();
                for (String kv : e[2].split("\\|")) if (kv.contains("=")) detail.add(diagItem("key", kv.substring(0, kv.indexOf('=')), "content", kv.substring(kv.indexOf('=') + 1)));
                items.add("{\"date\":\"" + e[1] + "\",\"event\":\"" + e[0] + "\",\"item\":[" + String.join(",", detail) + "]}");
            }
        } else if (name.equals("SpNewOwner")) {
            double all = 0;
            for (String[] r : rows) if (r[1].equals("OWNER")) all += Double.parseDouble(r[4]);
            // 各類依資料檔的順序 (比例固定兩位小數)
            for (String[] r : table("afterhours.txt"))
                if (r[0].equals(s.code) && r[1].equals("OWNER")) items.add(diagItem("a", r[2], "b", r[3], "c", r[4], "d", String.format(Locale.US, "%.2f%%", Double.parseDouble(r[4]) * 100 / all)));
        } else if (name.equals("SpNewTreasStk")) {
            // 項目名至多七字：庫藏股頁 (NativeBuyTreasuryStock) 的項目欄為頁寬三分之一、一行高
            for (String[] r : rows) {
                if (!r[1].equals("TREAS")) continue;
                double plan = Double.parseDouble(r[4]), done = Double.parseDouble(r[9]), money = Double.parseDouble(r[10]);
                items.add(0, "{\"date\":\"" + r[2] + "\",\"item\":[" + String.join(",", diagItem("key", "買回目的", "content", r[3]),
                        diagItem("key", "預定買回股數", "content", num(plan * 1000)), diagItem("key", "預定買回期間", "content", r[5] + "~" + r[6]),
                        diagItem("key", "買回價格區間", "content", r[7] + "~" + r[8] + " 元"), diagItem("key", "已買回股數", "content", num(done * 1000)),
                        diagItem("key", "執行率", "content", num(done * 100 / plan) + "%"), diagItem("key", "買回總額(千元)", "content", r[10]),
                        diagItem("key", "每股買回均價", "content", num(money / done) + " 元"),
                        diagItem("key", "佔發行股數比例", "content", shares == 0 ? "--" : num4(done * 100 / shares) + "%")) + "]}");
            }
        } else if (name.equals("SpNewExInter")) {
            for (String[] r : rows) {
                if (!r[1].equals("DIV") || r.length <= 7) continue;
                double total = Double.parseDouble(r[4]) + Double.parseDouble(r[5]) + Double.parseDouble(r[6]);
                items.add(0, diagItem("date", r[7], "rentYear", r[2], "cash", r[4], "surplus", r[5], "reserve", r[6], "total", num(total)));
            }
        } else if (name.equals("SpNewStkRef")) {
            List<String[]> bars = dailyBars(s, 60);
            List<Object[]> levels = new ArrayList<>();
            double[] sum = new double[3];
            double hi20 = 0, low20 = Double.MAX_VALUE, hi60 = 0, low60 = Double.MAX_VALUE;
            for (int i = 0; i < bars.size(); i++) {
                String[] bar = bars.get(bars.size() - 1 - i);
                double close = Double.parseDouble(bar[6]), hi = Double.parseDouble(bar[4]), low = Double.parseDouble(bar[5]);
                if (i < 5) sum[0] += close;
                if (i < 20) {
                    sum[1] += close;
                    hi20 = Math.max(hi20, hi);
                    low20 = Math.min(low20, low);
                }
                sum[2] += close;
                hi60 = Math.max(hi60, hi);
                low60 = Math.min(low60, low);
            }
            String[] today = bars.get(bars.size() - 1);
            levels.add(new Object[]{Double.parseDouble(today[6]), "成交價", true});
            levels.add(new Object[]{sum[0] / 5, "5日均價", false});
            levels.add(new Object[]{sum[1] / 20, "月線 (20日均價)", false});
            levels.add(new Object[]{sum[2] / bars.size(), "季線 (60日均價)", false});
            levels.add(new Object[]{hi20, "20日高點", false});
            levels.add(new Object[]{low20, "20日低點", false});
            levels.add(new Object[]{hi60, "60日高點", false});
            levels.add(new Object[]{low60, "60日低點", false});
            // 價位由高而低；同一價位的指標併為一列
            levels.sort((a, b) -> Double.compare((Double) b[0], (Double) a[0]));
            for (int i = 0; i < levels.size(); i++) {
                Object[] l = levels.get(i);
                if (i > 0 && num((Double) l[0]).equals(num((Double) levels.get(i - 1)[0]))) {
                    Object[] prev = levels.get(i - 1);
                    prev[1] = prev[1] + "、" + l[1];
                    prev[2] = (Boolean) prev[2] || (Boolean) l[2];
                    levels.remove(i--);
                }
            }
            for (Object[] l : levels) items.add("{\"value\":\"" + num((Double) l[0]) + "\",\"describe\":\"" + l[1] + "\",\"isDeal\":" + l[2] + "}");
            return Answer.ok(id, head + ",\"date\":\"" + today[0] + "/" + today[1] + "/" + today[2] + "\",\"item\":[" + String.join(",", items) + "]}}");
        } else if (name.equals("SpNewInvest")) {
            String quarter = "";
            for (String[] r : rows) {
                if (!r[1].equals("INVEST")) continue;
                quarter = r[2];
                double cost = Double.parseDouble(r[4]), held = Double.parseDouble(r[7]);
                items.add(diagItem("name", r[3], "this_invest_money", r[6], "total_invest_money", r[4], "surface_money", num(cost + Double.parseDouble(r[5])),
                        "stock_value", r[7], "stock_rate", num(held * 100 / Double.parseDouble(r[8])), "evaluation", r[9]));
            }
            return Answer.ok(id, head + ",\"date\":\"" + (quarter.isEmpty() ? "" : quarter.substring(0, 4) + "年第" + quarter.substring(5) + "季") + "\",\"item\":["
                    + String.join(",", items) + "]}}");
        } else {
            return null;
        }
        return Answer.ok(id, head + ",\"item\":[" + String.join(",", items) + "]}}");
    }

    /**
     * 個股基本資料 (GFQS QS=SpNewCompany，NativeStockBaseData 讀 PeterParser.parserSpNewCompany)：{"root":{"rc","item_company","item_communication","item_type_quote"}}。
     * 公司資料取 afterhours.txt 的 COMP 列 (董事長、總經理、成立日期、上市日期、主要業務)，實收資本額與發行張數由 SHARES 算出 (每張 1000 股、面額 10 元)；
     * 聯絡資訊取 CONTACT 列；產業類別為 stocks.txt 的類股 (所屬市場為標題)
     */
    private Answer company(String fun, String code) throws IOException {
        Stock s = stocks.get(code);
        if (s == null) return Answer.error(fun, 2, "查無此商品");
        String[] comp = null, contact = null;
        long shares = 0;
        for (String[] r : table("afterhours.txt")) {
            if (!r[0].equals(code)) continue;
            if (r[1].equals("COMP")) comp = r;
            if (r[1].equals("CONTACT")) contact = r;
            if (r[1].equals("SHARES")) shares = Long.parseLong(r[2]);
        }
        if (comp == null) return Answer.error(fun, 2, "查無此商品的基本資料");
        StringBuilder c = new StringBuilder(), t = new StringBuilder();
        for (String v : new String[]{comp[2], comp[3], comp[4], comp[5], num(shares * 10000.0 / 1e8) + "億", String.valueOf(shares), comp[6]})
            c.append(c.length() > 0 ? "," : "").append('"').append(v).append('"');
        for (int i = 2; contact != null && i < contact.length; i++) t.append(t.length() > 0 ? "," : "").append('"').append(contact[i]).append('"');
        String type = "{\"marketName\":\"" + (s.market.equals("OTC") ? "上櫃" : "上市") + "\",\"typeNames\":[\"" + s.sector + "\"],\"typeQuoteCodes\":[]}";
        return Answer.ok(fun, "{\"root\":{\"rc\":\"000\",\"item_company\":[" + c + "],\"item_communication\":[" + t + "],\"item_type_quote\":[" + type + "]}}");
    }

    /**
     * 財務報表的一期 (SpNewProfit/Asset/CashFlow/FinRatio…：彈窗讀 FinancialItem，盤後頁由 PeterParser 依欄位對應)：{"yq":季別寫成「季Q年」
     * (3Q2025：圖表取 substring(2)、四季篩選取首字),"t":A 單季或 B 累計 (null 不寫), 之後依 keys 的欄名為 amounts (除以 base，期別 2 的百分比) 與 ratios}
     */
    static void period(StringBuilder items, String quarter, String t, String keys, double base, double[] amounts, double... ratios) {
        items.append(items.length() > 0 ? "," : "").append("{\"yq\":\"").append(quarter.substring(5)).append('Q').append(quarter, 0, 4).append('"');
        if (t != null) items.append(",\"t\":\"").append(t).append('"');
        for (int i = 0; i < amounts.length + ratios.length; i++)
            items.append(",\"").append(keys.charAt(i)).append("\":\"").append(num(i < amounts.length ? amounts[i] / base : ratios[i - amounts.length])).append('"');
        items.append('}');
    }

    /** afterhours.txt 中一檔的某類財報列 (PL、CF、BS)：季別 (2025Q3) → 第 3 欄起的數值，依檔案順序 (舊的在前) */
    private Map<String, double[]> statements(String code, String kind) throws IOException {
        Map<String, double[]> rows = new LinkedHashMap<>();
        for (String[] r : table("afterhours.txt")) {
            if (!r[0].equals(code) || !r[1].equals(kind)) continue;
            double[] v = new double[r.length - 3];
            for (int i = 0; i < v.length; i++) v[i] = Double.parseDouble(r[3 + i]);
            rows.put(r[2], v);
        }
        return rows;
    }

    /** 同年第一季至該季的累計 */
    static double[] total(Map<String, double[]> single, String quarter) {
        double[] t = new double[single.get(quarter).length];
        for (Map.Entry<String, double[]> e : single.entrySet())
            if (e.getKey().startsWith(quarter.substring(0, 4)) && e.getKey().compareTo(quarter) <= 0)
                for (int j = 0; j < t.length; j++) t[j] += e.getValue()[j];
        return t;
    }

    /** 發行張數 (SHARES 列) */
    private double shares(String code) throws IOException {
        for (String[] r : table("afterhours.txt")) if (r[0].equals(code) && r[1].equals("SHARES")) return Double.parseDouble(r[2]);
        return 0;
    }

    /** 成長率 (%)：對去年同期 */
    static double grow(double now, double last) {
        return (now - last) * 100 / Math.abs(last);
    }

    /** 讀過內文的訊息序號 (GETMAIL 的已讀旗標) */
    private final Set<String> readMails = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /**
     * 訊息中心 (mails.txt，新的在前)。GETMAIL (PersonalMessageList.mailInfoParser)：PAGE 為頁次 (由 0 起) 緊接每頁筆數 (末兩碼)
     * 與認證的手機門號 (其間的分隔在原始碼中被隱去)；答該頁，首列 頁次 (已答的頁數，即 App 下次要的頁),每頁筆數,總頁數,總筆數；其後每列
     * 動作@@序號@@日期 (yyyyMMddHHmmss)@@標題@@有內文@@已讀@@附件 (PersonalMessageListV3 讀到第七欄)。GETMAILDC (PersonalMessageDetail)：電文中帶的序號那則的內文 (HTML)。
     */
    private Answer mail(String fun, Map<String, String> f) throws IOException {
        List<String[]> mine = new ArrayList<>();
        for (String[] r : table("mails.txt")) if (r[0].equals("*") || r[0].equals(f.get("ID"))) mine.add(0, r);
        if (fun.equals("GETMAILDC")) {
            for (String[] r : mine) {
                if (!f.values().stream().anyMatch(v -> v.contains(r[2]))) continue;
                readMails.add(r[2]);
                return Answer.ok(fun, "<html><meta charset=\"utf-8\"><body><h3>" + r[4] + "</h3>" + r[5] + "</body></html>");
            }
            return Answer.error(fun, 1, "查無此訊息");
        }
        java.util.regex.Matcher page = java.util.regex.Pattern.compile("(\\d+?)(\\d\\d)(09\\d{8})?").matcher(f.getOrDefault("PAGE", "050").trim());
        if (!page.matches()) return Answer.error(fun, 2, "頁次有誤");
        int size = Math.max(1, Integer.parseInt(page.group(2))), at = Integer.parseInt(page.group(1));
        StringBuilder b = new StringBuilder((at + 1) + "," + size + "," + (mine.size() + size - 1) / size + "," + mine.size());
        for (String[] r : mine.subList(Math.min(at * size, mine.size()), Math.min(at * size + size, mine.size()))) b.append("\r\n").append(r[1]).append("@@").append(r[2]).append("@@").append(r[3]).append("@@").append(r[4])
                .append("@@1@@").append(readMails.contains(r[2]) ? "1" : "0").append("@@0");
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

    /** 新聞內文：KEY 為新聞清單的新聞代碼 (news.txt 的第幾則，由 1 起)，回該則的內容 */
    private Answer newsDoc(String key) throws IOException {
        List<String[]> rows = table("news.txt");
        int i = Integer.parseInt(key.trim()) - 1;
        if (i < 0 || i >= rows.size()) return Answer.error("NEWSDOC", 2, "查無此新聞");
        return Answer.ok("NEWSDOC", "<p>" + rows.get(i)[5] + "</p>");
    }

    /** 有權證的標的 (StockOptionTarget.warrantParser)：每列 代碼=名稱，代碼或名稱含查詢字者 */
    private Answer warrantTargets(String key) throws IOException {
        Set<String> codes = new LinkedHashSet<>();
        for (String[] r : table("warrants.txt")) codes.add(r[3]);
        StringBuilder b = new StringBuilder();
        for (String c : codes) {
            Stock s = stocks.get(c);
            if (s != null && (s.code.equals(key) || s.name.contains(key))) b.append(b.length() > 0 ? "\r\n" : "").append(s.code).append('=').append(s.name);
        }
        return Answer.ok("WRNTTG", b.toString());
    }

    /**
     * 相關商品 (BaseCommonInterrelatedView，FunctionTelegram.getSpPdasn2sid2，開頭 "A" 緊接代碼)：tab C 認購、D 認售權證，
     * 為 warrants.txt 以此股為標的者；每檔一列 "@"=dataArray (code、name、marketType、Type)。沒有時回空 (畫面顯示無資料)
     */
    private Answer related(String key, String tab) throws IOException {
        String code = key.length() > 1 ? key.substring(1).trim() : "";
        StringBuilder b = new StringBuilder();
        int n = 0;
        for (String[] w : table("warrants.txt")) {
            if (!w[3].equals(code) || !(tab.equals("C") ? "認購" : tab.equals("D") ? "認售" : "").equals(w[2])) continue;
            field(b, "@", "dataArray");
            field(b, "code", w[0]);
            field(b, "name", w[1]);
            field(b, "marketType", stocks.containsKey(code) && stocks.get(code).market.equals("OTC") ? "02" : "01");
            field(b, "Type", w[2]);
            b.append(ROW);
            n++;
        }
        if (n == 0) return Answer.ok("SPPDASN", "");
        return Answer.ok("SPPDASN", "currentTab" + KEY + tab + FIELD + "totalPage" + KEY + 1 + FIELD + "everyPageCount" + KEY + n + FIELD + ROW + b);
    }

    /**
     * 關鍵字搜尋 (BaseSearchItemViewV3，FunctionTelegram.getSpPdasn2sid2，開頭市場 1..5 / 05 緊接關鍵字)：代碼或名稱含關鍵字者。
     * 台股 (1) 只有 tab A (stocks.txt，上市 01、上櫃 02)；期權 (2) tab A 期貨 (03)、B 選擇權 (04，近月各履約價)，皆由 derivatives.txt；
     * 3 陸股 (07、08)、4 港股 (09)、5 美股 (11..13)、05 海外 (10) 為 markets.txt 中該市場別者。
     * 第一列 currentTab、everyPageCount、leftTabCount、rightTabCount、totalPage；其後本頁 (page、pagecnts) 每檔一列 "@"=dataArray (code、name、marketType)；
     * 都沒有時回錯誤「查無此商品」(畫面以提示顯示)
     */
    private Answer keywordSearch(Map<String, String> f) {
        String head = f.get("#0"), m = head.startsWith("05") ? "05" : head.substring(0, 1), key = head.substring(m.length()).trim(), tab = f.get("TAB").trim();
        List<Stock> left = new ArrayList<>(), right = new ArrayList<>();
        if (m.equals("1")) left.addAll(stocks.values());
        else if (m.equals("2")) {
            left.addAll(searchable("03"));
            right.addAll(searchable("04"));
        } else {
            String types = m.equals("3") ? "07,08" : m.equals("4") ? "09" : m.equals("5") ? "11,12,13" : "10";
            for (Stock s : others.values()) if (s.type != null && types.contains(s.type)) left.add(s);
        }
        left.removeIf(s -> !(s.code.contains(key) || s.name.contains(key)));
        right.removeIf(s -> !(s.code.contains(key) || s.name.contains(key)));
        if (left.isEmpty() && right.isEmpty()) return Answer.error("SPPDASN", 2, "查無此商品");
        List<Stock> shown = tab.equals("B") ? right : left;
        int count = Math.max(1, intOf(f, "PAGECNTS", 100)), page = Math.max(1, intOf(f, "PAGE", 1));
        StringBuilder b = new StringBuilder();
        field(b, "currentTab", tab);
        field(b, "everyPageCount", count);
        field(b, "leftTabCount", left.size());
        field(b, "rightTabCount", right.size());
        field(b, "totalPage", (shown.size() + count - 1) / count);
        b.append(ROW);
        for (int i = (page - 1) * count; i < Math.min(shown.size(), page * count); i++) {
            Stock s = shown.get(i);
            field(b, "@", "dataArray");
            field(b, "code", s.code);
            field(b, "name", s.name);
            field(b, "marketType", s.type != null ? s.type : s.market.equals("TSE") ? "01" : s.market.equals("OTC") ? "02" : s.market);
            b.append(ROW);
        }
        return Answer.ok("SPPDASN", b.toString());
    }

    /**
     * 權證清單 (StockWarrantListParser)：首列筆數，其後每檔一列，以 _ 相連：代碼、名稱、類型、成交、漲跌、買進、賣出、總量、
     * 標的代碼、標的名稱、標的價、標的漲跌、履約價、行使比、價內外、最後交易日、剩餘日、有效槓桿、IV、限制價格。
     * 首欄 (發行券商代號) 有值時只列該券商發行的，Stock 以標的代碼開頭時只列該標的，type 1 認購、2 認售；價格以 Black-Scholes (波動率 30 %、利率 1.5 %) 由標的現價與昨收算出。
     */
    private Answer warrantList(Map<String, String> f, String dealer) throws IOException {
        String stock = f.getOrDefault("STOCK", "").trim();
        int type = intOf(f, "TYPE", 0);
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        List<String> rows = new ArrayList<>();
        for (String[] w : table("warrants.txt")) {
            Stock s = stocks.get(w[3]);
            boolean call = w[2].equals("認購");
            if (s == null || (!stock.isEmpty() && !stock.startsWith(s.code)) || (!dealer.isEmpty() && !dealer.equals(w[7])) || (type == 1 && !call) || (type == 2 && call)) continue;
            double k = Double.parseDouble(w[4]), ratio = Double.parseDouble(w[5]), spot, yClose, t = Integer.parseInt(w[6]) / 365.0;
            synchronized (s) {
                spot = s.deal;
                yClose = s.yClose;
            }
            double[] g = bs(call, spot, k, t, 0.3, 0.015);
            double price = Math.max(0.01, g[0] * ratio), yPrice = Math.max(0.01, bs(call, yClose, k, t + 1 / 365.0, 0.3, 0.015)[0] * ratio);
            Calendar last = Calendar.getInstance();
            last.add(Calendar.DAY_OF_MONTH, Integer.parseInt(w[6]) - 5);
            rows.add(String.join("_", w[0], w[1], w[2], num(price), num(price - yPrice), num(Math.max(0.01, price - 0.01)), num(price + 0.01), "0",
                    s.code, s.name, num(spot), num(spot - yClose), w[4], w[5], num((call ? spot - k : k - spot) / k * 100) + "%",
                    ymd.format(last.getTime()), w[6], num(Math.abs(g[1]) * ratio * spot / price), "30%", "-"));
        }
        return Answer.ok("QRYWRNTDT", rows.size() + "\r\n" + String.join("\r\n", rows));
    }

    /**
     * 權證風險對沖 (StockWarrantRiskHedging / Table 讀)：stock 標的、type 1 現股賣出 (以認購避險) 或 2 現股買進 (以認售避險)、
     * days 為剩餘天數選項 (0 不限、1 30 天以上、2 60 天以上、3 90 天以上) 緊接數量單位 (0 張、1 股)、hold 持有數量、PAGE 為頁次 (由 0 起)
     * 緊接每頁筆數 (末兩碼；其間的分隔在原始碼中被隱去)。內容前 11 byte 為電文代號與旗標 (畫面略過)，其後首列為符合的總筆數，
     * 再接該頁每檔一列，以 _ 相連：代碼、名稱、漲跌、漲跌幅 %、類型、履約價、買價、賣價、Delta (每單位權證)、最後交易日、實質槓桿、
     * 價內外 (% 加「價內」/「價外」)、避險張數 (持有股數 ÷ (1000 × 行使比 × |Delta|)，無條件進位)；價格以 Black-Scholes (波動率 30 %、利率 1.5 %) 算出。
     */
    private Answer hedge(String fun, Map<String, String> f) throws IOException {
        Stock s = stocks.get(f.getOrDefault("STOCK", "").trim());
        if (s == null) return Answer.error(fun, 2, "查無此商品");
        String days = f.getOrDefault("DAYS", "0").trim() + "0", page = f.getOrDefault("PAGE", "010").trim();
        int minDays = (days.charAt(0) - '0') * 30, size = Integer.parseInt(page.substring(Math.max(1, page.length() - 2))), from = Integer.parseInt(page.substring(0, Math.max(1, page.length() - 2))) * size;
        boolean hedgeByCall = intOf(f, "TYPE", 2) == 1;
        double spot, yClose, shares = intOf(f, "HOLD", 1) * (days.charAt(1) == '1' ? 1 : s.unit);
        synchronized (s) {
            spot = s.deal;
            yClose = s.yClose;
        }
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        List<String> rows = new ArrayList<>();
        for (String[] w : table("warrants.txt")) {
            boolean call = w[2].equals("認購");
            int left = Integer.parseInt(w[6]);
            if (!w[3].equals(s.code) || call != hedgeByCall || left < minDays) continue;
            double k = Double.parseDouble(w[4]), ratio = Double.parseDouble(w[5]), t = left / 365.0;
            double[] g = bs(call, spot, k, t, 0.3, 0.015);
            double price = Math.max(0.01, g[0] * ratio), yPrice = Math.max(0.01, bs(call, yClose, k, t + 1 / 365.0, 0.3, 0.015)[0] * ratio);
            double delta = g[1] * ratio, money = (call ? spot - k : k - spot) / k * 100;
            Calendar last = Calendar.getInstance();
            last.add(Calendar.DAY_OF_MONTH, left - 5);
            rows.add(String.join("_", w[0], w[1], num(price - yPrice), num((price - yPrice) * 100 / yPrice), w[2], w[4],
                    num(Math.max(0.01, price - 0.01)), num(price + 0.01), num4(delta), ymd.format(last.getTime()),
                    num(Math.abs(delta) * spot / price), num(Math.abs(money)) + (money >= 0 ? "價內" : "價外"),
                    String.valueOf((long) Math.ceil(shares / (1000 * Math.abs(delta))))));
        }
        StringBuilder b = new StringBuilder(rows.size() + "");
        for (int i = from; i < Math.min(rows.size(), from + size); i++) b.append("\r\n").append(rows.get(i));
        byte[] head = new byte[11], body = b.toString().getBytes(StandardCharsets.UTF_8), content = new byte[11 + body.length];
        System.arraycopy(fun.getBytes(StandardCharsets.US_ASCII), 0, head, 0, fun.length());
        head[10] = 1;
        System.arraycopy(head, 0, content, 0, 11);
        System.arraycopy(body, 0, content, 11, body.length);
        return Answer.ok(fun, content);
    }

    /**
     * 申購 (GFQS，subscriptions.txt)。QS=SpPdaApplyStock 的 stock 為代碼 → 明細 (PeterParser.parseFQSDetail)：totalColumn 與 11 列
     * "@"=rowData (代號名稱、承銷價、申購開始、申購截止、扣款、抽籤、退款、撥券日 yyyy/MM/dd、溢價差 % (對現價)、承銷張數、現價)；
     * 日期列的 functionId 為提醒項目 35~40 (hasAlertIcon Y)。QS=SpPushApplyGet / SpPushApplySet → 提醒 (alerts)。
     */
    private Answer subscription(String fun, Map<String, String> f) throws IOException {
        StringBuilder b = new StringBuilder();
        if ("SpNewCompany".equals(f.get("QS"))) return company(fun, f.getOrDefault("STK", "").trim());
        if (String.valueOf(f.get("QS")).startsWith("SpPushApply")) return alerts(fun, f);
        if (!"SpPdaApplyStock".equals(f.get("QS"))) {
            field(b, "retcode", "200");
            field(b, "state", "");
            field(b, "total", 0);
            return Answer.ok(fun, b.toString());
        }
        String[] r = null;
        for (String[] row : table("subscriptions.txt")) if (row[0].equals(f.getOrDefault("STOCK", "").trim())) r = row;
        if (r == null) return Answer.error(fun, 2, "查無此申購商品");
        double price = Double.parseDouble(r[2]), deal = price;
        Stock s = stocks.get(r[0]);
        if (s != null) synchronized (s) {
            deal = s.deal;
        }
        List<String> values = new ArrayList<>();
        values.add(r[0] + " " + r[1]);
        values.add(r[2]);
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        for (String d : r[4].split(",")) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(d.trim()));
            values.add(ymd.format(day.getTime()));
        }
        values.add(num((deal - price) * 100 / price));
        values.add(r[3]);
        values.add(num(deal));
        field(b, "totalColumn", values.size());
        b.append(ROW);
        for (int i = 0; i < values.size(); i++) {
            field(b, "@", "rowData");
            field(b, "functionId", i >= 2 && i <= 7 ? String.valueOf(33 + i) : "funcionIdEmpty");
            field(b, "content", values.get(i));
            field(b, "hasAlertIcon", i >= 2 && i <= 7 ? "Y" : "N");
            b.append(ROW);
        }
        return Answer.ok(fun, b.toString());
    }

    /**
     * 申購提醒 (GFQS sid=PUSHALERT)，依使用者存於 stateDir/alerts.txt (每行 使用者|代碼|提醒項目|值|xcnts)。
     * QS=SpPushApplySet (設定與刪除)：UserID 為使用者緊接代碼 (FunctionTelegram.setFQSAlert / deleteFQSAlert)，代碼取
     * subscriptions.txt 中 UserID 結尾的那檔 (沒有則為空白：34 新股通知開關)；terms 每項 提醒項目_值_日期_xcnts，xcnts 0 刪去該項，
     * 其餘存入；回覆 "retcode=200,state=…" (畫面取第二段的值)。
     * QS=SpPushApplyGet：該使用者的提醒 (stock 有值時只列該檔)，依代碼排列 (PeterParser.parseFQSAlert 依代碼分組)：
     * 第一列 retcode 200、state、total、hasOnNewProductStatus，其後 "@"=item 列 (code、functionId、val、expire、xcnts)。
     */
    private synchronized Answer alerts(String fun, Map<String, String> f) throws IOException {
        File file = new File(stateDir, "alerts.txt");
        List<String[]> kept = new ArrayList<>();
        if (file.exists()) for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) kept.add(line.split("\\|", -1));
        String id = f.getOrDefault("USERID", "");
        StringBuilder b = new StringBuilder();
        if ("SpPushApplyGet".equals(f.get("QS"))) {
            String stock = f.getOrDefault("STOCK", "").trim(), today = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
            boolean newProduct = false;
            List<String[]> mine = new ArrayList<>();
            for (String[] a : kept) {
                if (!a[0].equals(id)) continue;
                if (a[1].isEmpty()) newProduct = !"0".equals(a[4]);
                else if (stock.isEmpty() || stock.equals(a[1])) mine.add(a);
            }
            mine.sort((x, y) -> x[1].compareTo(y[1]));
            field(b, "retcode", "200");
            field(b, "state", "查詢成功");
            field(b, "total", mine.size());
            field(b, "hasOnNewProductStatus", newProduct ? "Y" : "N");
            b.append(ROW);
            for (String[] a : mine) {
                field(b, "@", "item");
                field(b, "code", a[1]);
                field(b, "functionId", a[2]);
                field(b, "val", a[3]);
                field(b, "expire", a[3].compareTo(today) < 0 ? "1" : "0");
                field(b, "xcnts", a[4]);
                b.append(ROW);
            }
            return Answer.ok(fun, b.toString());
        }
        String code = "";
        for (String[] row : table("subscriptions.txt")) if (id.endsWith(row[0]) && row[0].length() > code.length()) code = row[0];
        String user = id.substring(0, id.length() - code.length()), stk = code;
        for (String term : f.getOrDefault("TERMS", "").split(",")) {
            String[] t = term.split("_", -1);
            if (t.length < 4) continue;
            kept.removeIf(a -> a[0].equals(user) && a[1].equals(stk) && a[2].equals(t[0]));
            if (!"0".equals(t[3])) kept.add(new String[]{user, stk, t[0], t[1], t[3]});
        }
        StringBuilder lines = new StringBuilder();
        for (String[] a : kept) lines.append(String.join("|", a)).append('\n');
        stateDir.mkdirs();
        Files.write(file.toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
        return Answer.ok(fun, "retcode=200,state=設定成功");
    }

    /**
     * 個股警示，依使用者存於 stateDir/stockalerts.txt (每行 使用者|代碼|名稱|條件|值|次數|期限)。報價主機電文：
     * SETALERTS (AlertNotification)：無名欄位依序為使用者、代碼、條件串 (每項 \u0002條件\u0002值\u0002次數\u0002[期限\u0002] 以
     * \u0003 結尾，為該檔全部條件)，SNAME 為名稱；GETALERTS：ORG 為機構碼緊接使用者與代碼，回該檔各條件一列 (stk、n、id、val、xcnts、expire)。
     */
    private synchronized Answer stockAlerts(String fun, Map<String, String> f) throws IOException {
        List<String[]> kept = alertRows();
        if (fun.equals("GETALERTS")) {
            String key = f.getOrDefault("ORG", "");
            StringBuilder b = new StringBuilder();
            for (String[] a : kept) {
                if (!key.endsWith(a[0] + a[1])) continue;
                field(b, "stk", a[1]);
                field(b, "n", a[2]);
                field(b, "id", a[3]);
                field(b, "val", a[4]);
                field(b, "xcnts", a[5]);
                field(b, "expire", a[6]);
                b.append(ROW);
            }
            return Answer.ok(fun, b.toString());
        }
        String user = "", code = null, terms = "";
        for (Map.Entry<String, String> e : f.entrySet()) {
            if (!e.getKey().startsWith("#")) continue;
            if (e.getValue().indexOf('\u0002') >= 0) terms = e.getValue();
            else if (code == null && quote(e.getValue().trim()) != null) code = e.getValue().trim();
            else if (code == null) user = e.getValue();
        }
        if (code == null) return Answer.error(fun, 1, "無此商品");
        List<String[]> set = new ArrayList<>();
        for (String term : terms.split("\u0003")) {
            String[] t = term.split("\u0002", -1);
            if (t.length >= 5) set.add(new String[]{t[1], t[2], t[3], t.length > 5 ? t[4] : ""});
        }
        saveAlerts(kept, user, code, f.getOrDefault("SNAME", quote(code).name), set);
        return Answer.ok(fun, "");
    }

    /**
     * D2Q 的個股警示 (AlertConditionSettingV3)：CAget?sid=PUSHALERT&uid=使用者 回 {"root":{"rc":"000","terms":[{stk,n,func:[{id,val,xcnts,expire}]}]}}
     * (沒有時 rc 005)；CAset 的 terms 每項 條件_值_期限_次數 取代該檔全部條件；CAdel 刪去 stks 所列各檔。
     */
    private synchronized String caAlerts(String path) throws IOException {
        Map<String, String> q = query(path.substring(path.indexOf('?') + 1));
        String user = q.getOrDefault("uid", "");
        List<String[]> kept = alertRows();
        if (path.startsWith("CAset")) {
            String code = q.getOrDefault("stk", "");
            if (quote(code) == null) return "{\"root\":{\"rc\":\"001\"}}";
            List<String[]> set = new ArrayList<>();
            for (String term : q.getOrDefault("terms", "").split(",")) {
                String[] t = term.split("_", -1);
                if (t.length >= 4) set.add(new String[]{t[0], t[1], t[3], t[2]});
            }
            saveAlerts(kept, user, code, quote(code).name, set);
        } else if (path.startsWith("CAdel")) {
            List<String> codes = java.util.Arrays.asList(q.getOrDefault("stks", "").split(","));
            kept.removeIf(a -> a[0].equals(user) && codes.contains(a[1]));
            saveAlerts(kept, user, "", "", new ArrayList<>());
        } else {
            Map<String, StringBuilder> terms = new LinkedHashMap<>();
            for (String[] a : kept) {
                if (!a[0].equals(user)) continue;
                StringBuilder t = terms.computeIfAbsent(a[1], c -> new StringBuilder("{\"stk\":\"" + c + "\",\"n\":\"" + a[2] + "\",\"func\":["));
                if (t.charAt(t.length() - 1) == '}') t.append(',');
                t.append("{\"id\":\"").append(a[3]).append("\",\"val\":\"").append(a[4]).append("\",\"xcnts\":\"").append(a[5]).append("\",\"expire\":\"").append(a[6]).append("\"}");
            }
            if (terms.isEmpty()) return "{\"root\":{\"rc\":\"005\"}}";
            StringBuilder b = new StringBuilder("{\"root\":{\"rc\":\"000\",\"terms\":[");
            for (StringBuilder t : terms.values()) b.append(b.charAt(b.length() - 1) == '[' ? "" : ",").append(t).append("]}");
            return b.append("]}}").toString();
        }
        return "{\"root\":{\"rc\":\"000\"}}";
    }

    private List<String[]> alertRows() throws IOException {
        File file = new File(stateDir, "stockalerts.txt");
        List<String[]> kept = new ArrayList<>();
        if (file.exists()) for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) kept.add(line.split("\\|", -1));
        return kept;
    }

    /** 使用者該檔的條件換成 set (每項 條件, 值, 次數, 期限) 後寫回 */
    private void saveAlerts(List<String[]> kept, String user, String code, String name, List<String[]> set) throws IOException {
        kept.removeIf(a -> a[0].equals(user) && a[1].equals(code));
        for (String[] t : set) kept.add(new String[]{user, code, name, t[0], t[1], t[2], t[3]});
        StringBuilder lines = new StringBuilder();
        for (String[] a : kept) lines.append(String.join("|", a)).append('\n');
        stateDir.mkdirs();
        Files.write(new File(stateDir, "stockalerts.txt").toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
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
        // 副檔名另成一欄 (FunctionTelegram.getFile 的 s0，如海外期貨目錄 ELIST + .txt)
        if (file == null) file = findFile(f.getOrDefault("DIR", ""), name + f.getOrDefault("#2", ""));
        String fileVersion = file == null ? "00000000000000" : version(file);
        byte status = file == null ? (byte) 3 : fileVersion.equals(version) ? (byte) 2 : (byte) 1;
        byte[] data = status == 1 ? Files.readAllBytes(file.toPath()) : new byte[0];
        // 選擇權系列的契約檔 (系列+OPT，如 ADCN_OPT 的 TXOOPT；OptionDataAdapterV1)：各月一列 月份=小數位數,履約價數,履約價…，履約價同 GETOPTEX 的 T 字報價
        String[] series = name.endsWith("OPT") ? optionSeries.get(name.substring(0, name.length() - 3)) : null;
        if (file == null && series != null) {
            StringBuilder b = new StringBuilder();
            for (String m : months()) {
                List<Stock[]> rows = chain(series, m);
                b.append(m).append("=0,").append(rows.size());
                for (Stock[] k : rows) b.append(',').append(k[0].code, series[0].length(), k[0].code.length() - 2);
                b.append("\r\n");
            }
            fileVersion = now("yyyyMMdd") + "000000";
            status = fileVersion.equals(version) ? (byte) 2 : (byte) 1;
            data = status == 1 ? b.toString().getBytes(StandardCharsets.UTF_8) : new byte[0];
        }
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(1 + 14 + 4 + n.length + 4 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put(status).put(fileVersion.getBytes(StandardCharsets.US_ASCII)).putInt(n.length).put(n).putInt(data.length).put(data);
        return Answer.ok(fun, b.array());
    }

    /**
     * 海外期貨下單的商品目錄 ELIST：每次都帶檔 (STATUS 1)。下單畫面 (EoTradeFutureV2.callback) 只由帶檔的答覆建它的目錄
     * (STATUS 2 時 fileFlags 為 0，畫面回「無可使用的帳號」)，而同一行程的第二次開啟送的是已存的版本
     */
    private Answer eoCatalog(String fun, Map<String, String> f) throws IOException {
        Map<String, String> any = new LinkedHashMap<>(f);
        any.put("#1", "");
        return file(fun, any);
    }

    /**
     * 海外選擇權下單的系列檔 (OLIST 商品的市場欄，如 FTXO；EoTradeOptionV4.parseFileData)：同選擇權系列的契約檔 (系列+OPT)，
     * 各月一列 月份=小數位數,履約價數,履約價…
     */
    private Answer overseaSeries(String fun, Map<String, String> f) throws IOException {
        Map<String, String> series = new LinkedHashMap<>(f);
        series.put("#0", f.get("#0") + "OPT");
        series.put("#2", "");
        return file(fun, series);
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
            case "W7012": {
                if (mine.isEmpty() || !password(mine.get(0)).equals(f.get("PWD"))) return Answer.error(fun, 1, "身分證字號、帳號或密碼錯誤");
                String[] u = mine.get(0);
                StringBuilder b = new StringBuilder();
                b.append("|>0").append(mine.size()).append("|>1N|>4").append(clientIp).append("|>5").append(now("yyyyMMdd"))
                        .append("|>6").append(u[2]).append("|>C").append(u[0]).append("|>I").append(loginKey(u[0]));
                if (otpUser(u[0]) != null) b.append("|>M").append(otpUser(u[0])[1]);
                for (String[] a : mine) {
                    b.append("\r\n|>8").append(a[3]).append("|>9").append(a[4]).append("|>A").append(a[5]).append("|>BN|>G").append(a[6]).append("|>K").append(a[2]);
                }
                // 帳號行之後的參數行 (tradeparams.txt)：此使用者持有的帳號類別才送，#TRADE= 併成一行
                Set<String> types = new LinkedHashSet<>(Collections.singleton("*"));
                for (String[] a : mine) types.add(a[3]);
                StringBuilder trade = new StringBuilder("#TRADE=Y");
                for (String[] p : table("tradeparams.txt")) {
                    if (!types.contains(p[0])) continue;
                    String line = String.join(";", java.util.Arrays.copyOfRange(p, 1, p.length)).replaceAll("<(\\w+)>", "\u0002$1\u0002");
                    if (line.startsWith("#TRADE=Y,")) trade.append(line.substring(8));
                    else b.append("\r\n").append(line);
                }
                b.append("\r\n").append(trade);
                return Answer.ok(fun, b.toString());
            }
            case "W1000":
            case "W1001":
                return order(fun, f, mine, bid, ac);
            case "W1011":
            case "W1012":
                return order(fun, f, mine, f.getOrDefault("FBID", ""), f.getOrDefault("FAC", ""));
            case "W6600":
                return goItem(fun, f, mine);
            case "W6601":
                return goItems(fun, f, mine, bid, ac);
            case "W1601":
                return goOrder(fun, f, mine);
            case "W2001":
            case "W2002":
            case "W2003":
            case "W2011":
            case "W2012":
            case "W2013":
                return changeOrder(fun, f, mine, fun.startsWith("W201") ? f.getOrDefault("FBID", "") : bid, fun.startsWith("W201") ? f.getOrDefault("FAC", "") : ac, clientIp);
            case "W7004":
                return changePassword(fun, f, mine);
            case "W1701":
                return overseaOrder(fun, f, mine);
            case "W7014":
            case "W7015":
            case "W7017":
                return otp(fun, f, mine);
            case "CHCACHK":
            case "CHCAAPPLY":
            case "CHCARENEW":
            case "CHCAREGCA":
                return certificate(fun, f, mine);
            case "GETFILE":
                return tradeFile(fun, f);
            case "WTMSG":
                if (f.getOrDefault("MYDATA", "").matches("\\|>FUN=([SF](3085|2001)|F3083|F3087|F3184)\\|>.*")) return speedOrder(f, mine, bid, ac);
                // 其他 WTMSG 同帳務查詢
            default: {
                if (mine.isEmpty()) return Answer.error(fun.length() > 10 ? fun.substring(0, 10) : fun, 1, "查無此帳號");
                // 帳務查詢：列出此帳號的委託 (GeneralTPParser 的 CODE / MSG / DATA 行)
                List<String> rows = new ArrayList<>();
                for (String[] o : orders()) if (o[2].equals(bid) && o[3].equals(ac)) rows.add(String.join(",", o));
                // 帳務頁顯示的 HTML= 行 (AccountWebView)：每筆委託一列
                StringBuilder html = new StringBuilder("<table><tr><th>書號</th><th>代碼</th><th>買賣</th><th>價格</th><th>數量</th><th>狀態</th></tr>");
                boolean local = false; // 證券 (S)、期貨 (F) 帳號的單才有刪改選單；複委託 (G)、海外期貨 (E) 的沒有
                for (String[] a : mine) local |= a[4].equals(bid) && a[5].equals(ac) && (a[3].equals("S") || a[3].equals("F"));
                for (String[] o : orders()) if (o[2].equals(bid) && o[3].equals(ac)) {
                    Stock s = stocks.containsKey(o[4]) ? stocks.get(o[4]) : futureMonths.get(o[4]);
                    html.append("<tr>").append(orderCells(o, s, local)).append("</tr>");
                }
                return Answer.ok(fun, "CODE=0\r\nMSG=共 " + rows.size() + " 筆委託\r\nDATA=" + String.join(";", rows) + "\r\nHTML=" + html + "</table>\r\n");
            }
        }
    }

    /**
     * 委託查詢的一列：書號、代碼名稱、買賣、價格、數量、狀態各一格。委託中的單每格連到帳務頁 (AccountWebView.do$Action) 的刪改選單，
     * 證券 $SP(說明,代碼,原股數,現股數,單位,可刪單,可改量,可改價,價格,書號,網單號)，期權 $FS(說明,原口數,現口數,只可刪改價,書號,網單號,ROD,價格,成交口數)；
     * 只剩一張 (口) 的單不能再減量；已成交、已刪單的列與複委託、海外期貨 (local 為 false) 的列沒有連結。
     * 零股委託的數量為股數：說明寫股，原股數、現股數即其股數，單位為交易單位 (App 以現股數小於單位認出零股，改量以股計)，只剩一股不能再減量
     */
    private String orderCells(String[] o, Stock s, boolean local) {
        boolean stock = stocks.containsKey(o[4]);
        String name = o[4] + (s == null ? "" : " " + s.name), bs = o[5].equals("B") ? "買" : "賣", link = "";
        if (local && o[8].equals("委託中")) {
            long vol = Long.parseLong(o[7]);
            String say = o[0] + "　" + name + "　" + bs + " " + o[7] + (oddLot(o) ? "股" : stock ? "張" : "口") + " @" + o[6];
            if (stock) {
                String shares = String.valueOf(oddLot(o) ? vol : vol * s.unit);
                link = "$SP(" + String.join(",", say, o[4], shares, shares, String.valueOf(s.unit), "Y", vol > 1 ? "Y" : "N", "Y", o[6], o[0], o[0]) + ")";
            } else {
                link = "$FS(" + String.join(",", say, o[7], o[7], vol > 1 ? "N" : "Y", o[0], o[0], "ROD", o[6], "0") + ")";
            }
        }
        StringBuilder b = new StringBuilder();
        for (String cell : new String[]{o[0], name, bs, o[6], o[7], o[8]}) b.append("<td>").append(link.isEmpty() ? cell : "<a href=\"" + link + "\">" + cell + "</a>").append("</td>");
        return b.toString();
    }

    /** 使用者 (accounts.txt 的列) 目前的密碼：變更過的記在 stateDir/passwords.txt (每行 身分證;密碼，後寫的為準)，否則 accounts.txt 的 */
    private String password(String[] user) throws IOException {
        String pwd = user[1];
        File file = new File(stateDir, "passwords.txt");
        if (file.isFile()) for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] r = line.split(";", -1);
            if (r.length == 2 && r[0].equalsIgnoreCase(user[0])) pwd = r[1];
        }
        return pwd;
    }

    /**
     * 變更密碼 (W7004，GeneralTPParser 讀 CODE / MSG 行)：舊密碼 PWD 與目前的相符、新密碼 NEWPWD 不空白時，
     * 新密碼寫入 stateDir/passwords.txt，此後登入以它為準，回 CODE=0 (MSG 空白，App 顯示變更成功)；否則 CODE=1 與原因。
     */
    private synchronized Answer changePassword(String fun, Map<String, String> f, List<String[]> mine) throws IOException {
        if (mine.isEmpty()) return Answer.ok(fun, "CODE=1\r\nMSG=查無此帳號\r\n");
        if (!password(mine.get(0)).equals(f.getOrDefault("PWD", ""))) return Answer.ok(fun, "CODE=1\r\nMSG=原密碼錯誤\r\n");
        String pwd = f.getOrDefault("NEWPWD", "");
        if (pwd.isEmpty()) return Answer.ok(fun, "CODE=1\r\nMSG=新密碼不正確\r\n");
        stateDir.mkdirs();
        Files.write(new File(stateDir, "passwords.txt").toPath(), (mine.get(0)[0] + ";" + pwd + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return Answer.ok(fun, "CODE=0\r\nMSG=\r\n");
    }

    /** otp.txt 中此身分證的列 (身分證、生日、行動電話、E-mail)，沒有則 null */
    String[] otpUser(String id) throws IOException {
        for (String[] r : table("otp.txt")) if (r[0].equalsIgnoreCase(id)) return r;
        return null;
    }

    /** 已送出的驗證碼：GUID → {身分證, 驗證碼} */
    private final Map<String, String[]> otpCodes = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * 雙因子驗證 (DCN_OTPAuth)。W7014：密碼與生日相符時回 |>6 TOKEN，再一列 |>1 分公司|>2 帳號|>3 類別|>4 行動電話|>5 E-mail。
     * W7015：接收方式為留存的電話或 E-mail 時產生 6 位數驗證碼，寫入 stateDir/sms.txt (替身的簡訊與 E-mail 寄件匣)，回 |>1 GUID|>2 電話|>3 E-mail|>4 前置碼。
     * W7017：GUID 的驗證碼與 VCODE 相符回 CODE=0，否則 CODE=1。
     */
    private Answer otp(String fun, Map<String, String> f, List<String[]> mine) throws IOException {
        String[] u = mine.isEmpty() ? null : otpUser(mine.get(0)[0]);
        if (u == null || !password(mine.get(0)).equals(f.get("PWD"))) return Answer.error(fun, 1, "身分證字號或密碼錯誤");
        if (fun.equals("W7014")) {
            if (!u[1].equals(f.get("BIRTHDAY"))) return Answer.error(fun, 2, "生日與留存資料不符");
            String[] a = mine.get(0);
            return Answer.ok(fun, "|>6" + hash("OTP" + u[0] + now("yyyyMMdd")) + "\r\n|>1" + a[4] + "|>2" + a[5] + "|>3" + a[3] + "|>4" + u[2] + "|>5" + u[3] + "|>7" + a[3]);
        }
        if (fun.equals("W7015")) {
            String phone = f.getOrDefault("CPNO", ""), mail = f.getOrDefault("EMAIL", "");
            if ((phone + mail).isEmpty() || !phone.isEmpty() && !phone.equals(u[2]) || !mail.isEmpty() && !mail.equals(u[3])) return Answer.error(fun, 4, "接收方式與留存資料不符");
            String guid = hash(u[0] + System.nanoTime()).substring(0, 8), prefix = guid.substring(0, 2), code = String.format("%06d", random.nextInt(1000000));
            otpCodes.put(guid, new String[]{u[0], code});
            stateDir.mkdirs();
            String sms = now("yyyyMMddHHmmss") + ";" + (phone.isEmpty() ? mail : phone) + (phone.isEmpty() || mail.isEmpty() ? "" : "," + mail) + ";" + prefix + "-" + code + "\n";
            Files.write(new File(stateDir, "sms.txt").toPath(), sms.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return Answer.ok(fun, "|>1" + guid + "|>2" + phone + "|>3" + mail + "|>4" + prefix);
        }
        String[] sent = otpCodes.get(f.getOrDefault("GUID", ""));
        boolean ok = sent != null && sent[0].equals(u[0]) && sent[1].equals(f.get("VCODE"));
        if (ok) otpCodes.remove(f.get("GUID"));
        return Answer.ok(fun, ok ? "CODE=0\r\nMSG=驗證成功\r\n" : "CODE=1\r\nMSG=驗證碼錯誤\r\n");
    }

    /** 替身憑證中心的金鑰 (第一次簽發時產生) */
    private java.security.KeyPair caKeys;

    /**
     * 憑證 (CHCAOrder)，已註冊的憑證記在 stateDir/certs.txt (身分證;序號;CN)。CHCACHK：已註冊回 101，否則 100 (未申請)。
     * CHCAAPPLY / CHCARENEW：以替身憑證中心的金鑰簽發 CSR 的憑證，回 |>00|>1 base64 憑證。CHCAREGCA：記下憑證，回 |>00|>1。
     */
    private synchronized Answer certificate(String fun, Map<String, String> f, List<String[]> mine) throws IOException {
        if (mine.isEmpty() || !loginKey(mine.get(0)[0]).equals(f.get("KEY"))) return Answer.error(fun, 1, "登入逾時，請重新登入");
        String id = mine.get(0)[0];
        File certs = new File(stateDir, "certs.txt");
        List<String> registered = certs.exists() ? Files.readAllLines(certs.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
        if (fun.equals("CHCACHK")) {
            boolean has = registered.stream().anyMatch(l -> l.startsWith(id + ";"));
            return Answer.ok(fun, has ? "|>0101|>1" + id : "|>0100|>1" + id + "|>3查無有效憑證，請申請憑證");
        }
        if (fun.equals("CHCAREGCA")) {
            stateDir.mkdirs();
            String line = id + ";" + f.getOrDefault("CASN", "") + ";" + f.getOrDefault("CACN", "") + "\n";
            Files.write(certs.toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return Answer.ok(fun, "|>00|>1");
        }
        try {
            return Answer.ok(fun, "|>00|>1" + issue(f.getOrDefault("CSR", ""), registered.size() + 1));
        } catch (Exception e) {
            return Answer.ok(fun, "|>0-1|>1憑證請求格式錯誤");
        }
    }

    /** 簽發 X.509 憑證：CSR (PKCS#10 DER 的 base64，電文中經 URL 編碼) 的主體與公鑰，簽發者為替身憑證中心，效期一年，SHA256withRSA */
    String issue(String csr, long serial) throws Exception {
        if (caKeys == null) {
            java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            caKeys = g.generateKeyPair();
        }
        List<byte[]> info = derItems(derItems(java.util.Base64.getMimeDecoder().decode(java.net.URLDecoder.decode(csr, StandardCharsets.UTF_8))).get(0));
        byte[] alg = der(0x30, der(0x06, new byte[]{0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 1, 1, 0x0b}), new byte[]{5, 0});
        byte[] issuer = der(0x30, der(0x31, der(0x30, der(0x06, new byte[]{0x55, 4, 3}), der(0x0c, "德瑞替身憑證中心".getBytes(StandardCharsets.UTF_8)))));
        SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long t = System.currentTimeMillis();
        byte[] validity = der(0x30, der(0x17, utc.format(new Date(t)).getBytes(StandardCharsets.US_ASCII)), der(0x17, utc.format(new Date(t + 365L * 86400000)).getBytes(StandardCharsets.US_ASCII)));
        byte[] tbs = der(0x30, der(0xa0, der(0x02, new byte[]{2})), der(0x02, java.math.BigInteger.valueOf(serial).toByteArray()), alg, issuer, validity, info.get(1), info.get(2));
        java.security.Signature sign = java.security.Signature.getInstance("SHA256withRSA");
        sign.initSign(caKeys.getPrivate());
        sign.update(tbs);
        byte[] sig = sign.sign(), bits = new byte[sig.length + 1];
        System.arraycopy(sig, 0, bits, 1, sig.length);
        return java.util.Base64.getEncoder().encodeToString(der(0x30, tbs, alg, der(0x03, bits)));
    }

    /** DER：標籤、長度與內容 */
    static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        for (byte[] p : parts) body.writeBytes(p);
        int n = body.size();
        out.write(tag);
        if (n > 255) out.write(0x82);
        else if (n > 127) out.write(0x81);
        if (n > 255) out.write(n >> 8);
        out.write(n);
        out.writeBytes(body.toByteArray());
        return out.toByteArray();
    }

    /** DER 結構 (SEQUENCE 等) 的各子元素，每個含標籤與長度 */
    static List<byte[]> derItems(byte[] tlv) {
        List<byte[]> items = new ArrayList<>();
        int[] head = derHead(tlv, 0);
        for (int i = head[0]; i < head[0] + head[1]; ) {
            int[] h = derHead(tlv, i);
            items.add(java.util.Arrays.copyOfRange(tlv, i, h[0] + h[1]));
            i = h[0] + h[1];
        }
        return items;
    }

    /** 位置 i 的元素：{內容起點, 內容長度} */
    static int[] derHead(byte[] b, int i) {
        int len = b[i + 1] & 0xff, at = i + 2;
        if (len > 127) {
            int k = len & 0x7f;
            len = 0;
            while (k-- > 0) len = (len << 8) | (b[at++] & 0xff);
        }
        return new int[]{at, len};
    }

    /** 交易主機的檔案 (TradeImplOther.getFileData)：檔名 21 位元組、版本 15、保留 5，其後為內容；FILES 為 COM 目錄的清單 (@筆數，每行 版本;;檔名) */
    private Answer tradeFile(String fun, Map<String, String> f) throws IOException {
        String name = f.getOrDefault("#0", "") + f.getOrDefault("#2", "");
        File dir = new File(new File(dataDir, "files"), f.getOrDefault("DIR", ""));
        byte[] data = new byte[0];
        if (name.equals("FILES.txt")) {
            File[] files = dir.listFiles(File::isFile);
            StringBuilder list = new StringBuilder("@" + (files == null ? 0 : files.length));
            for (File x : files == null ? new File[0] : files) list.append("\r\n").append(version(x)).append(";;").append(x.getName());
            data = list.toString().getBytes(StandardCharsets.UTF_8);
        } else {
            File file = findFile(f.getOrDefault("DIR", ""), name);
            if (file != null) data = Files.readAllBytes(file.toPath());
        }
        ByteBuffer b = ByteBuffer.allocate(41 + data.length);
        b.put(String.format("%-21s", name).substring(0, 21).getBytes(StandardCharsets.US_ASCII)).put(String.format("%-15s", version(dir)).getBytes(StandardCharsets.US_ASCII)).put("     ".getBytes(StandardCharsets.US_ASCII)).put(data);
        return Answer.ok(fun, b.array());
    }

    /** 下單 (期貨 W1011、停損 W1012 的商品為期貨代碼與月份 DATE)：檢查帳號、KEY、商品、價格 (漲跌停內) 與張數，寫入 orders.txt；可成交的限價單以現價成交，停損單待觸發 */
    private Answer order(String fun, Map<String, String> f, List<String[]> mine, String bid, String ac) throws IOException {
        boolean own = false;
        for (String[] a : mine) own |= a[4].equals(bid) && a[5].equals(ac);
        if (!own) return Answer.error(fun, 1, "查無此帳號");
        if (f.containsKey("KEY") && !f.get("KEY").equals(loginKey(mine.get(0)[0]))) return Answer.error(fun, 3, "登入逾時，請重新登入");
        String code = f.getOrDefault("STKID", f.getOrDefault("STOCKID", "")).trim();
        Stock s = stocks.containsKey(code) ? stocks.get(code) : futureMonths.get(futureCode(code, f.getOrDefault("DATE", "").trim()));
        // 選擇權委託 (W1011 的 STOCKID 為系列，DATE 月份、STPRICE 履約價、CAPU 買權 C 賣權 P)
        String d = f.getOrDefault("DATE", "").trim();
        if (s == null && d.length() == 6) s = option(optionCode(code, f.getOrDefault("STPRICE", "").trim(), !f.getOrDefault("CAPU", "").equals("P"), d));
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
        String status, touch = fun.equals("W1012") ? f.getOrDefault("TOUCH", "").trim() : "";
        synchronized (s) {
            boolean fill = bs.equals("B") ? price >= s.deal : price <= s.deal;
            status = !touch.isEmpty() ? "觸價 " + touch + " 待觸發" : fill ? "成交@" + num(s.deal) : "委託中";
        }
        String no;
        synchronized (this) {
            no = String.format("A%04d", orders().size() + 1);
            String odd = oddLotMarket(fun, f, s);
            String line = String.join(";", no, now("yyyyMMddHHmmss"), bid, ac, s.code, bs, num(price), String.valueOf(vol), status) + (touch.isEmpty() ? "" : ";" + touch) + (odd.isEmpty() ? "" : ";;" + odd) + "\n";
            stateDir.mkdirs();
            Files.write(new File(stateDir, "orders.txt").toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            report(line.trim().split(";", -1), s, mine);
        }
        String done = "委託成功 書號 " + no + " " + s.name + (bs.equals("B") ? " 買 " : " 賣 ") + vol + " @ " + num(price) + " " + status;
        // 期貨委託 (W1011、W1012) 的回覆由 GeneralTPParser 讀 (CODE=、MSG=、CHKCODE= 各一行)，證券的由 W1000 讀 (|>0 訊息|>1 檢核碼)
        if (fun.startsWith("W101")) return Answer.ok(fun, "CODE=0\r\nMSG=" + done + "\r\nCHKCODE=" + f.getOrDefault("CHKCODE", "") + "\r\n");
        return Answer.ok(fun, "|>0" + done + "|>1" + f.getOrDefault("CHKCODE", ""));
    }

    /**
     * 零股委託的市場別：證券委託 (W1000、W1001) 的 MARKET 為 3 (盤中零股，零股下單) 或 1 (盤後零股，零股下單與證券下單的零股) 時即此值，
     * 其 VOL 為股數；整股 (MARKET 0 普通、2 定價) 與期權委託為空白。order 把它記在 orders.txt 第 11 欄 (第 10 欄觸價空白)
     */
    private String oddLotMarket(String fun, Map<String, String> f, Stock s) {
        String market = f.getOrDefault("MARKET", "").trim();
        return !fun.startsWith("W101") && stocks.containsKey(s.code) && (market.equals("1") || market.equals("3")) ? market : "";
    }

    /** orders.txt 的列是零股委託 (第 11 欄有零股的市場別)：數量為股數，不是張數 */
    static boolean oddLot(String[] o) {
        return o.length > 10 && (o[10].equals("1") || o[10].equals("3"));
    }

    /** 複委託的市場 mark (#MARK 的代碼)：tradeparams.txt 的 G 參數行中它的 {markets.txt 市場別 (逗號分隔), 名稱, 幣別}，沒有時 null */
    private String[] goMarket(String mark) throws IOException {
        String types = null, name = null, curr = null;
        for (String[] p : table("tradeparams.txt")) {
            if (!p[0].equals("G") || p.length < 2) continue;
            for (int i = 1; i < p.length; i++) {
                String item = i == 1 ? p[1].substring(p[1].indexOf('=') + 1) : p[i];
                if (p[1].startsWith("#MTKMARK=") && item.endsWith(":" + mark)) types = item.substring(0, item.indexOf(':'));
                String[] m = item.split(",");
                if (p[1].startsWith("#MARK=") && m.length >= 3 && m[0].equals(mark)) {
                    name = m[1];
                    curr = m[2];
                }
            }
        }
        return types == null || curr == null ? null : new String[]{types, name, curr};
    }

    /** 複委託的商品 (markets.txt)：代碼為 code、市場別在 mark 的市場別之中，沒有時 null */
    private Stock goStock(String mark, String code) throws IOException {
        String[] m = goMarket(mark);
        Stock s = others.get(code);
        return m == null || s == null || s.type == null || !("," + m[0] + ",").contains("," + s.type + ",") ? null : s;
    }

    /**
     * 複委託商品查詢 W6600 (MARK 市場、GSTOCKID 代碼)：W6600 解析器讀第二行 |> 分隔、首字為欄號的各欄：0 市場、1 代碼、2 名稱、5 昨收、
     * 6 日期、7 現價、8 交易單位、A 可買賣別 (BS)、C/D 幣別 (#MARK 的幣別)、M 檢核碼 (App 送來的 CHKCODE，App 比對)
     */
    private Answer goItem(String fun, Map<String, String> f, List<String[]> mine) throws IOException {
        if (mine.isEmpty()) return Answer.error(fun, 1, "查無此帳號");
        String mark = f.getOrDefault("MARK", "").trim();
        Stock s = goStock(mark, f.getOrDefault("GSTOCKID", "").trim().toUpperCase(Locale.US));
        if (s == null) return Answer.error(fun, 2, "查無此商品");
        String curr = goMarket(mark)[2];
        double deal;
        synchronized (s) {
            deal = s.deal;
        }
        return Answer.ok(fun, "CODE=0\r\n|>0" + mark + "|>1" + s.code + "|>2" + s.name + "|>5" + num(s.yClose) + "|>6" + now("yyyyMMdd") + "|>7" + num(deal)
                + "|>8" + s.unit + "|>ABS|>C" + curr + "|>D" + curr + "|>M" + f.getOrDefault("CHKCODE", ""));
    }

    /**
     * 複委託商品清單 W6601 (@QRYGSTK：GBID/GAC 帳號、MARK 市場、GSTOCKID 不輸入為查詢全部，否則代碼或名稱含它的)：該市場 markets.txt 的商品，
     * 帳務頁 (GeneralTPParser 的 HTML=) 每個商品一列，各格連到 $GO(市場,代碼,股數,買賣,,,代碼,價格)，點它開複委託下單並帶入市場與代碼
     */
    private Answer goItems(String fun, Map<String, String> f, List<String[]> mine, String bid, String ac) throws IOException {
        boolean own = false;
        for (String[] a : mine) own |= a[3].equals("G") && a[4].equals(bid) && a[5].equals(ac);
        if (!own) return Answer.error(fun, 1, "查無此帳號");
        String mark = f.getOrDefault("MARK", "").trim(), q = f.getOrDefault("GSTOCKID", "").trim().toUpperCase(Locale.US);
        StringBuilder html = new StringBuilder("<table><tr><th>代碼</th><th>名稱</th><th>交易單位</th><th>幣別</th></tr>");
        int n = 0;
        for (Stock s : others.values()) {
            if (goStock(mark, s.code) != s || !(s.code.contains(q) || s.name.contains(q))) continue;
            String link = "$GO(" + String.join(",", mark, s.code, "", "", "", "", s.code, "") + ")";
            html.append("<tr>");
            for (String cell : new String[]{s.code, s.name, String.valueOf(s.unit), goMarket(mark)[2]}) html.append("<td><a href=\"").append(link).append("\">").append(cell).append("</a></td>");
            html.append("</tr>");
            n++;
        }
        if (n == 0) return Answer.error(fun, 2, "查無此商品");
        return Answer.ok(fun, "CODE=0\r\nHTML=" + html + "</table>\r\n");
    }

    /**
     * 複委託下單 W1601 (GBID/GAC 帳號、MARK 市場、GSTOCKID、BS、ORDERPRICE、VOL)：檢查此使用者的複委託帳號、該市場的商品、買賣別、價格與股數
     * (交易單位的倍數)，寫入 orders.txt (帳務的複委託委託查詢 W6201 依 GBID/GAC 列出) 並送主動回報 (K=G)；回覆由 GeneralTPParser 讀 (CODE=、MSG=、CHKCODE= 各一行)
     */
    private Answer goOrder(String fun, Map<String, String> f, List<String[]> mine) throws IOException {
        String bid = f.getOrDefault("GBID", ""), ac = f.getOrDefault("GAC", "");
        boolean own = false;
        for (String[] a : mine) own |= a[3].equals("G") && a[4].equals(bid) && a[5].equals(ac);
        if (!own) return Answer.error(fun, 1, "查無此帳號");
        Stock s = goStock(f.getOrDefault("MARK", "").trim(), f.getOrDefault("GSTOCKID", "").trim().toUpperCase(Locale.US));
        if (s == null) return Answer.error(fun, 2, "查無此商品");
        String bs = f.getOrDefault("BS", "").trim();
        double price;
        long vol;
        try {
            price = Double.parseDouble(f.getOrDefault("ORDERPRICE", "").trim());
            vol = Long.parseLong(f.getOrDefault("VOL", "").trim());
        } catch (NumberFormatException e) {
            return Answer.error(fun, 4, "價格或數量格式錯誤");
        }
        if (!bs.equals("B") && !bs.equals("S")) return Answer.error(fun, 4, "買賣別錯誤");
        if (price <= 0) return Answer.error(fun, 4, "委託價須大於零");
        if (vol <= 0 || vol % s.unit != 0) return Answer.error(fun, 4, "委託股數須為交易單位 " + s.unit + " 股的倍數");
        String status;
        synchronized (s) {
            status = (bs.equals("B") ? price >= s.deal : price <= s.deal) ? "成交@" + num(s.deal) : "委託中";
        }
        String no;
        synchronized (this) {
            no = String.format("A%04d", orders().size() + 1);
            String line = String.join(";", no, now("yyyyMMddHHmmss"), bid, ac, s.code, bs, num(price), String.valueOf(vol), status) + "\n";
            stateDir.mkdirs();
            Files.write(new File(stateDir, "orders.txt").toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            report(line.trim().split(";", -1), s, mine);
        }
        String done = "委託成功 書號 " + no + " " + s.name + (bs.equals("B") ? " 買 " : " 賣 ") + vol + " 股 @ " + num(price) + " " + status;
        return Answer.ok(fun, "CODE=0\r\nMSG=" + done + "\r\nCHKCODE=" + f.getOrDefault("CHKCODE", "") + "\r\n");
    }

    /**
     * 海外期貨、選擇權下單 W1701 (EBID、EAC 為海外帳號，ESTOCKID 商品、DATE 月份 yyyyMM，選擇權另有 STPRICE 履約價、CAPU C/P)：
     * 檢查帳號、商品、價格 (漲跌停內)、口數與買賣別，同其他委託寫入 orders.txt (帳務的 W6301 依 BID、AC 列出)；答覆由 GeneralTPParser 讀
     */
    private Answer overseaOrder(String fun, Map<String, String> f, List<String[]> mine) throws IOException {
        String bid = f.getOrDefault("EBID", ""), ac = f.getOrDefault("EAC", "");
        boolean own = false;
        for (String[] a : mine) own |= a[3].equals("E") && a[4].equals(bid) && a[5].equals(ac);
        if (!own) return Answer.error(fun, 1, "查無此帳號");
        if (!password(mine.get(0)).equals(f.get("PWD"))) return Answer.error(fun, 3, "密碼錯誤");
        String item = f.getOrDefault("ESTOCKID", "").trim(), month = f.getOrDefault("DATE", "").trim(), strike = f.getOrDefault("STPRICE", "").trim();
        Stock s = strike.isEmpty() ? others.get(overseaCode(item, month)) : month.length() == 6 ? option(optionCode(item, strike, !f.getOrDefault("CAPU", "").equals("P"), month)) : null;
        if (s == null) return Answer.error(fun, 2, "查無此商品");
        String bs = f.getOrDefault("BS", "");
        double price;
        long vol;
        try {
            price = Double.parseDouble(f.getOrDefault("EORDERPRICE1", "").trim());
            vol = Long.parseLong(f.getOrDefault("VOL", "").trim());
        } catch (NumberFormatException e) {
            return Answer.error(fun, 4, "價格或數量格式錯誤");
        }
        if (!bs.equals("B") && !bs.equals("S")) return Answer.error(fun, 4, "買賣別錯誤");
        if (vol <= 0) return Answer.error(fun, 4, "委託口數須大於零");
        if (price > s.up() + 1e-9 || price < s.down() - 1e-9) return Answer.error(fun, 5, "委託價超過漲跌停 (" + num(s.down()) + "~" + num(s.up()) + ")");
        String status, no;
        synchronized (s) {
            status = (bs.equals("B") ? price >= s.deal : price <= s.deal) ? "成交@" + num(s.deal) : "委託中";
        }
        synchronized (this) {
            no = String.format("A%04d", orders().size() + 1);
            String line = String.join(";", no, now("yyyyMMddHHmmss"), bid, ac, s.code, bs, num(price), String.valueOf(vol), status) + "\n";
            stateDir.mkdirs();
            Files.write(new File(stateDir, "orders.txt").toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            report(line.trim().split(";", -1), s, mine);
        }
        return Answer.ok(fun, "CODE=0\r\nMSG=委託成功 書號 " + no + " " + s.name + (bs.equals("B") ? " 買 " : " 賣 ") + vol + " 口 @ " + num(price) + " " + status + "\r\n");
    }

    /**
     * 閃電下單的 WTMSG (MYDATA 為 |> 分隔的 FUN=… 各欄，答覆為 WTMSG 解析器讀的 JSON)。S3085 (證券 STOCKID)、F3085 (期貨
     * STOCKID+DATE 月份，選擇權再加 STPRICE 履約價、CAPU 1 買權 2 賣權)：此帳號此商品委託中的單，KEYS/ROWS 每單一列 (t 為刪單參數)，
     * TKEYS/TROWS 每邊 (B 買、S 賣，App 以此為鍵) 一列：委託中的量 (成交回報時 App 自此扣除)、成交量與成交均價；S2001/F2001：刪 ORDERNO 那筆委託中的單，orders.txt 的狀態改為已刪單。
     * 階梯的量是張 (App 把每單的委託量 p 加進其價格列的委買、委賣張數)，零股的單 (股數) 不在階梯上，不列也不計
     */
    private Answer speedOrder(Map<String, String> f, List<String[]> mine, String bid, String ac) throws IOException {
        Map<String, String> d = new LinkedHashMap<>();
        for (String part : f.getOrDefault("MYDATA", "").split("\\|>")) if (part.indexOf('=') > 0) d.put(part.substring(0, part.indexOf('=')), part.substring(part.indexOf('=') + 1));
        String fun = d.getOrDefault("FUN", ""), head = "{\"FUN\":\"" + fun + "\",\"SNO\":\"" + d.getOrDefault("SNO", "") + "\",";
        boolean own = false;
        for (String[] a : mine) own |= a[4].equals(bid) && a[5].equals(ac);
        if (!own) return Answer.ok("WTMSG", head + "\"RET\":\"001\",\"ERRMSG\":\"查無此帳號\",\"COUNT\":\"0\"}");
        if (fun.matches("F3(083|087|184)")) return speedOrderAccount(fun, d, head, bid, ac);
        if (fun.endsWith("2001")) {
            synchronized (this) {
                List<String[]> orders = orders();
                StringBuilder lines = new StringBuilder();
                boolean done = false;
                for (String[] o : orders) {
                    if (o[0].equals(d.get("ORDERNO")) && o[2].equals(bid) && o[3].equals(ac) && o[8].equals("委託中")) {
                        o[8] = "已刪單";
                        done = true;
                    }
                    lines.append(String.join(";", o)).append("\n");
                }
                if (!done) return Answer.ok("WTMSG", head + "\"RET\":\"002\",\"ERRMSG\":\"查無可刪除的委託\",\"COUNT\":\"0\"}");
                Files.write(new File(stateDir, "orders.txt").toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
            }
            return Answer.ok("WTMSG", head + "\"RET\":\"000\",\"ERRMSG\":\"\",\"COUNT\":\"0\"}");
        }
        String id = d.getOrDefault("STOCKID", ""), month = d.getOrDefault("DATE", ""), strike = d.getOrDefault("STPRICE", ""), capu = d.getOrDefault("CAPU", "");
        boolean stock = fun.startsWith("S");
        String code = stock ? id : capu.isEmpty() ? futureCode(id, month) : optionCode(id, strike, capu.equals("1"), month);
        StringBuilder rows = new StringBuilder();
        int count = 0;
        long[] working = new long[2], dealt = new long[2];
        double[] amount = new double[2];
        for (String[] o : orders()) {
            if (!o[2].equals(bid) || !o[3].equals(ac) || !o[4].equals(code) || o[8].equals("已刪單") || oddLot(o)) continue;
            int side = o[5].equals("B") ? 0 : 1;
            if (o[8].startsWith("成交@")) {
                dealt[side] += Long.parseLong(o[7]);
                amount[side] += Long.parseLong(o[7]) * Double.parseDouble(o[8].substring(3));
            }
            if (!o[8].equals("委託中")) continue;
            working[side] += Long.parseLong(o[7]);
            rows.append(count++ == 0 ? "" : ",").append(stock ? "[\"" + String.join("\",\"", code, o[5], o[0], o[6], "0", o[7], o[0]) + "\"]"
                    : "[\"" + String.join("\",\"", id, month, capu.isEmpty() ? "" : capu.equals("1") ? "C" : "P", strike, o[5], o[0], o[6], "0", o[7], o[0] + "_" + o[7]) + "\"]");
        }
        StringBuilder totals = new StringBuilder();
        for (int i = 0; i < 2; i++) totals.append(i == 0 ? "" : ",").append("[\"" + "BS".charAt(i) + "\",\"" + working[i] + "\",\"" + dealt[i] + "\",\"" + (dealt[i] == 0 ? "0" : num(amount[i] / dealt[i])) + "\"]");
        return Answer.ok("WTMSG", head + "\"RET\":\"000\",\"ERRMSG\":\"\",\"COUNT\":\"" + count + "\",\"q\":\"" + now("yyyyMMddHHmmssSSS") + "\","
                + (stock ? "\"KEYS\":[\"S\",\"B\",\"N\",\"P\",\"V\",\"p\",\"t\"],\"TKEYS\":[\"D3\",\"D5\",\"D7\",\"D10\"],"
                        : "\"KEYS\":[\"S\",\"c\",\"a\",\"h\",\"B\",\"N\",\"P\",\"V\",\"p\",\"t\"],\"TKEYS\":[\"D5\",\"D27\",\"D28\",\"D35\"],")
                + "\"ROWS\":[" + rows + "],\"TROWS\":[" + totals + "]}");
    }

    /**
     * 期貨閃電下單上方三鍵的帳務 (答覆同 speedOrder 的 JSON)，由此帳號 orders.txt 的期貨單 (成交@價、委託中) 與 equity.txt 算出，
     * 同一契約的買賣口先互相沖銷 (實際損益)，餘為未平倉。F3083 未平倉 (STOCKID+DATE 的契約)：買 B、賣 S 兩列，D31 未平倉口數、
     * DAT 現價、D35 成交均價 (沒有口數時空白)、D42 損益 (對現價)；F3184 沖銷 (同一契約，無未平倉則無列)：D32 口數、D45 未沖銷損益 (對成交均價)、
     * DAV 未實現損益 (對昨收)；F3087 權益數：帳戶幣別一列，D20 幣別、DAU 帳戶餘額 (昨日餘額加實際損益)、D84 未實現損益、D77 實際損益、
     * D82 下單可用餘額 (餘額加未實現損益，扣未平倉與委託中口數的原始保證金)
     */
    private Answer speedOrderAccount(String fun, Map<String, String> d, String head, String bid, String ac) throws IOException {
        Map<String, double[]> pos = new LinkedHashMap<>(); // 契約 → {買口, 買金額, 賣口, 賣金額, 委託中口數}
        for (String[] o : orders()) {
            if (!o[2].equals(bid) || !o[3].equals(ac) || !futureMonths.containsKey(o[4]) || o[8].equals("已刪單")) continue;
            double[] p = pos.computeIfAbsent(o[4], k -> new double[5]);
            int side = o[5].equals("B") ? 0 : 2;
            if (o[8].equals("委託中")) p[4] += Long.parseLong(o[7]);
            if (!o[8].startsWith("成交@")) continue;
            p[side] += Long.parseLong(o[7]);
            p[side + 1] += Long.parseLong(o[7]) * Double.parseDouble(o[8].substring(3));
        }
        Map<String, double[]> points = new LinkedHashMap<>(); // 期貨代碼 → {每點價值, 原始保證金}
        for (String[] e : table("equity.txt")) if (e[0].equals("POINT")) points.put(e[1], new double[]{Double.parseDouble(e[2]), Double.parseDouble(e[3])});
        String asked = futureCode(d.getOrDefault("STOCKID", ""), d.getOrDefault("DATE", ""));
        if (fun.equals("F3083") && futureMonths.containsKey(asked)) pos.putIfAbsent(asked, new double[5]); // 沒有單也列兩列 0 口
        StringBuilder rows = new StringBuilder();
        int count = 0;
        double realized = 0, floating = 0, margin = 0;
        for (Map.Entry<String, double[]> c : pos.entrySet()) {
            double[] p = c.getValue(), pv = points.getOrDefault(c.getKey().substring(0, c.getKey().length() - 2), new double[]{1, 0});
            Stock s = futureMonths.get(c.getKey());
            double deal, yClose = s.yClose, both = Math.min(p[0], p[2]), avgB = p[0] == 0 ? 0 : p[1] / p[0], avgS = p[2] == 0 ? 0 : p[3] / p[2];
            synchronized (s) {
                deal = s.deal;
            }
            double[] open = {p[0] - both, p[2] - both}, avg = {avgB, avgS}, pnl = {(p[0] - both) * (deal - avgB) * pv[0], (p[2] - both) * (avgS - deal) * pv[0]};
            realized += both * (avgS - avgB) * pv[0];
            floating += pnl[0] + pnl[1];
            margin += (open[0] + open[1] + p[4]) * pv[1];
            if (!c.getKey().equals(asked)) continue;
            for (int i = 0; i < 2; i++) {
                if (fun.equals("F3083")) rows.append(count++ == 0 ? "" : ",").append("[\"" + String.join("\",\"", num(open[i]), num(deal), open[i] == 0 ? "" : num(avg[i]), num(pnl[i])) + "\"]");
                else if (fun.equals("F3184") && open[i] > 0) rows.append(count++ == 0 ? "" : ",").append("[\"" + String.join("\",\"", num(open[i]), num(pnl[i]),
                        num(open[i] * (i == 0 ? deal - yClose : yClose - deal) * pv[0])) + "\"]");
            }
        }
        if (fun.equals("F3087")) for (String[] e : table("equity.txt")) if (e[0].equals("ACCOUNT") && e[1].equals(bid) && e[2].equals(ac)) {
            double balance = Double.parseDouble(e[4]) + realized;
            rows.append(count++ == 0 ? "" : ",").append("[\"" + String.join("\",\"", e[3], num(balance + floating - margin), num(balance), num(floating), num(realized)) + "\"]");
        }
        String keys = fun.equals("F3083") ? "\"D31\",\"DAT\",\"D35\",\"D42\"" : fun.equals("F3184") ? "\"D32\",\"D45\",\"DAV\"" : "\"D20\",\"D82\",\"DAU\",\"D84\",\"D77\"";
        return Answer.ok("WTMSG", head + "\"RET\":\"000\",\"ERRMSG\":\"\",\"COUNT\":\"" + count + "\",\"KEYS\":[" + keys + "],\"ROWS\":[" + rows + "]}");
    }

    /**
     * 委託查詢列的刪改 (AccountWebView 的 $SP、$FS 選單)：W2001 證券刪單、W2002 證券改量、W2003 證券改價，W2011/W2012/W2013 期權的同三者。
     * 找此帳號 ORDERNO 那筆委託中的單改寫 orders.txt：已刪單；SUBVOL 張 (口) 依登入參數讀為保留量或欲減量 (證券 #SUBVOL 0、2 保留量，
     * 期權 #FSUBVOL 1 保留量；零股的單 SUBVOL 為股數，#SUBVOL 0、3 為保留量，如 App 的改量框)，改後須少於原量且至少一張 (口、股)；ORDERPRICE 為新價 (#1 跌停、#5 平盤、#9 漲停、M/N 市價)，須在漲跌停內，
     * 可成交時以現價成交。回覆由 GeneralTPParser 讀：MSG= 結果、MSGACT= 重查此帳號委託的電文 (帳務頁按確定後送出)，其餘同委託查詢 (改後的列表)
     */
    private Answer changeOrder(String fun, Map<String, String> f, List<String[]> mine, String bid, String ac, String clientIp) throws IOException {
        boolean own = false;
        for (String[] a : mine) own |= a[4].equals(bid) && a[5].equals(ac);
        if (!own) return Answer.error(fun, 1, "查無此帳號");
        if (f.containsKey("KEY") && !f.get("KEY").equals(loginKey(mine.get(0)[0]))) return Answer.error(fun, 3, "登入逾時，請重新登入");
        boolean futures = fun.startsWith("W201");
        String what = fun.endsWith("1") ? "刪單" : fun.endsWith("2") ? "改量" : "改價", done;
        synchronized (this) {
            List<String[]> orders = orders();
            String[] o = null;
            for (String[] x : orders) if (x[0].equals(f.getOrDefault("ORDERNO", "").trim()) && x[2].equals(bid) && x[3].equals(ac) && x[8].equals("委託中")) o = x;
            if (o == null) return Answer.error(fun, 2, "查無可" + what + "的委託");
            Stock s = stocks.containsKey(o[4]) ? stocks.get(o[4]) : futureMonths.containsKey(o[4]) ? futureMonths.get(o[4]) : option(o[4]);
            long vol = Long.parseLong(o[7]);
            if (what.equals("刪單")) {
                o[8] = "已刪單";
            } else if (what.equals("改量")) {
                long n, left;
                try {
                    n = Long.parseLong(f.getOrDefault("SUBVOL", "").trim());
                } catch (NumberFormatException e) {
                    return Answer.error(fun, 4, "改量數量格式錯誤");
                }
                String mode = "0";
                for (String[] p : table("tradeparams.txt")) if (p.length > 1 && p[1].startsWith(futures ? "#FSUBVOL=" : "#SUBVOL=")) mode = p[1].substring(p[1].indexOf('=') + 1).trim();
                left = (futures ? mode.equals("1") : oddLot(o) ? mode.equals("0") || mode.equals("3") : mode.equals("0") || mode.equals("2")) ? n : vol - n;
                if (n <= 0 || left <= 0 || left >= vol) return Answer.error(fun, 4, "改量數量超出可改範圍");
                o[7] = String.valueOf(left);
            } else {
                if (s == null) return Answer.error(fun, 2, "查無此商品");
                String p = f.getOrDefault("ORDERPRICE", "").trim();
                double price;
                try {
                    price = p.equals("#1") ? s.down() : p.equals("#9") ? s.up() : p.equals("#5") ? s.yClose : p.equals("M") || p.equals("N") ? (o[5].equals("B") ? s.up() : s.down()) : Double.parseDouble(p);
                } catch (NumberFormatException e) {
                    return Answer.error(fun, 4, "價格格式錯誤");
                }
                if (price > s.up() + 1e-9 || price < s.down() - 1e-9) return Answer.error(fun, 5, "委託價超過漲跌停 (" + num(s.down()) + "~" + num(s.up()) + ")");
                o[6] = num(price);
                synchronized (s) {
                    if (o[5].equals("B") ? price >= s.deal : price <= s.deal) o[8] = "成交@" + num(s.deal);
                }
            }
            StringBuilder lines = new StringBuilder();
            for (String[] x : orders) lines.append(String.join(";", x)).append("\n");
            Files.write(new File(stateDir, "orders.txt").toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
            done = what + "成功 書號 " + o[0] + " " + (s == null ? o[4] : s.name) + (o[5].equals("B") ? " 買 " : " 賣 ") + o[7] + (futures ? " 口" : oddLot(o) ? " 股" : " 張") + " @ " + o[6] + " " + o[8];
        }
        String query = "FUN=" + (futures ? "W6101" : "W6001") + ";ID=" + f.getOrDefault("ID", "") + ";BID=" + bid + ";AC=" + ac + ";PWD=" + f.getOrDefault("PWD", "") + ";";
        String list = new String(trade(query, clientIp).content, StandardCharsets.UTF_8);
        return Answer.ok(fun, list.replaceFirst("MSG=[^\r]*", java.util.regex.Matcher.quoteReplacement("MSG=" + done + "\r\nMSGACT=" + query)));
    }

    /** 已接受的委託：書號;時間;分公司;帳號;代碼;買賣;價格;數量;狀態，停損單 (W1012) 再加觸價 (TOUCH)，零股委託再加空白觸價與零股的市場別 (數量為股數) */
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
        return frame(1, ECHO, ("T" + now("yyyyMMddHHmmss") + FIELD + "P" + clientIp + FIELD).getBytes(StandardCharsets.US_ASCII));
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
        TradeClient trade = null;
        try {
            if (kind.equals("rdx")) {
                serveRdx(socket);
                return;
            }
            if (kind.equals("ws")) {
                new SmartStandIn(this).serve(socket);
                return;
            }
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            if (kind.equals("push")) {
                push = new PushClient(out);
                push.address = socket.getInetAddress();
                pushClients.add(push);
            }
            if (kind.equals("trade")) {
                trade = new TradeClient(out);
                tradeClients.add(trade);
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
                } else if (kind.equals("trade") && (command == 1 || command == 3)) {
                    trade.subscribe(command, body); // 主動回報的訂閱 ("MSG" 與身分證、帳號各一行)：不回覆
                    continue;
                } else {
                    String[] t = telegram(body);
                    received.add((kind.equals("quote") ? "S" : "p") + "|" + fun(fields(t[1])) + "|" + t[1]);
                    if (t[1].matches("(?s)(/PJlist|Push\\?cmd=[rq]).*")) rdxApps.add(socket.getInetAddress());
                    Answer a = kind.equals("quote") ? query(t[1], clientIp) : trade(t[1], clientIp);
                    reply = answerFrame(packageNo, a);
                }
                synchronized (out) {
                    out.write(reply);
                    out.flush();
                }
                // 這次下單的主動回報在答覆之後送出
                for (TradeClient c : tradeClients) c.flush();
            }
        } catch (Exception e) {
            // 連線結束
        } finally {
            if (push != null) pushClients.remove(push);
            if (trade != null) tradeClients.remove(trade);
            rdxClients.remove(socket);
            clients.remove(socket);
            close(socket);
        }
    }

    // ------------------------------------------------------------------ RDX 報價推播 (RDXQueryPush)

    /**
     * RDX 連線 (一頁式清單的 RDX_PUSH_MERGE_SERVICE)：用戶端送 int32 長度 + uint16 路由 + 本體。
     * 系統路由 (0x8000 + n)：4 心跳 → 回伺服器時間 (首次並回路由 1 的授權結果 rc 000：程式自己的授權電文走原生
     * 程式庫)；2 開啟路由 n → 回 6 與 0 (成功)。路由 1 授權 → rc 000。路由 2/3：int32 序號 + 電文；
     * "/PJlist?…catid=市場" 回該市場各檔，其他電文 (行情查詢、推播登記) 回所列代碼的行情，同為依序號交給該查詢回呼的答覆
     * (p 是推播，App 不交給回呼)。欄位為 RDX 代號 (0000 = 代碼)。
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
                if (telegram.matches("(?s)(/PJlist|Push\\?cmd=[rq]).*")) rdxApps.add(socket.getInetAddress());
                Set<String> pushed = rdxClients.computeIfAbsent(socket, k -> ConcurrentHashMap.newKeySet());
                List<Stock> list = new ArrayList<>();
                boolean range = telegram.contains("PJlist");
                if (!range) {
                    for (String c : telegram.split("[\\r\\n,=&;?|]")) if (quote(c.trim()) != null) list.add(quote(c.trim()));
                }
                // 推播登記 (行情查詢 GETSTK 不算)：所列代碼之後隨 pushQuotes 推播；"Push?cmd=a" 取消所列代碼 (stks=reset 全部)
                if (!range && !fun(fields(telegram)).equals("GETSTK")) {
                    if (telegram.contains("stks=reset")) pushed.clear();
                    for (Stock st : list) if (telegram.startsWith("Push?cmd=a")) pushed.remove(st.code); else pushed.add(st.code);
                }
                StringBuilder b = new StringBuilder();
                for (Stock st : list) b.append(st.rdxRow()).append(ROW);
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                body.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(sno).array());
                // 行情查詢 FUN=GETSTK (showMode 3 的個股頁)：回報價主機同樣的 GETSTK 答覆，依序號交給該查詢的回呼
                if (!range && fun(fields(telegram)).equals("GETSTK")) {
                    body.write(("GETSTK" + KEY).getBytes(StandardCharsets.UTF_8));
                    body.write(query(telegram, socket.getInetAddress().getHostAddress()).content);
                } else {
                    body.write(((range ? "PJlist" : "Push") + KEY + (range ? rdxRange(telegram) : b)).getBytes(StandardCharsets.UTF_8));
                }
                rdxRecord(reply, route, body.toByteArray());
            } else if (route == 4 && size >= 6) {
                // D2Q (publishD2QTelegram)：int32 序號 + "GET /功能?參數 HTTP/1.1"；回 "Func:"/"Sno:" 標頭、空行與 JSON (DratetoParser.getD2QData)
                int sno = ByteBuffer.wrap(p, 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                String telegram = new String(p, 6, size - 6, StandardCharsets.UTF_8).replace("\0", "").trim();
                received.add("RDX|4|" + telegram);
                String[] line = telegram.split("\r\n")[0].split(" ");
                String path = line.length > 1 ? line[1].substring(1) : "";
                String json = path.startsWith("ADDiag?type=") ? adDiag(path.substring(12)) : path.matches("CA(get|set|del)\\?.*") ? caAlerts(path) : null;
                if (json == null && path.startsWith("AAmatrix?stk=")) json = aaMatrix(path.substring(13));
                if (json != null) rdxRecord(reply, 4, ("Func: " + path.replaceAll("\\?.*", "") + "\r\nSno: " + sno + "\r\n\r\n" + json).getBytes(StandardCharsets.UTF_8));
            }
            if (reply.size() == 0) continue;
            synchronized (out) {
                out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(reply.size()).array());
                reply.writeTo(out);
                out.flush();
            }
        }
    }

    /**
     * 趨勢分析 D2Q "AAmatrix?stk=" + 代碼 (一頁式走勢分析 TrendAnalysisV2)：{"root":{"rc","stk","n","time","item":[{a 指標, b..f 日週月季年 1 多 / -1 空}],
     * "rank":{a 短線, b 中線, c 長線 1 多 / -1 空, d/e/f 評等 1..5}}}，由日線 (dailyBars，500 根) 每 1、5、21、63、250 日一期的收盤算出：
     * 均線 收盤在 5 期均價之上、KD 9 期 K 值 (RSV 平滑) 高於 D 值、MACD 12 與 26 期指數均價差為正、RSI 6 期大於 50；短中長線為日、月、年四指標的多數，
     * 評等為該期多頭指標數加一。App 只看回覆的代碼 (沒有讀值的剖析)。不認得的代碼不回
     */
    String aaMatrix(String code) {
        Stock s = stocks.get(code);
        if (s == null) return null;
        List<String[]> bars = dailyBars(s, 500);
        int[] days = {1, 5, 21, 63, 250};
        int[][] up = new int[4][days.length];
        for (int p = 0; p < days.length; p++) {
            List<Double> close = new ArrayList<>(), hi = new ArrayList<>(), low = new ArrayList<>();
            for (int end = bars.size(); end > 0; end -= days[p]) {
                double h = 0, l = Double.MAX_VALUE;
                for (int i = Math.max(0, end - days[p]); i < end; i++) {
                    h = Math.max(h, Double.parseDouble(bars.get(i)[4]));
                    l = Math.min(l, Double.parseDouble(bars.get(i)[5]));
                }
                close.add(0, Double.parseDouble(bars.get(end - 1)[6]));
                hi.add(0, h);
                low.add(0, l);
            }
            int n = close.size();
            double ma = 0, k = 50, d = 50, ema12 = close.get(0), ema26 = close.get(0), gain = 0, loss = 0;
            for (int i = Math.max(0, n - 5); i < n; i++) ma += close.get(i) / Math.min(5, n);
            for (int i = 0; i < n; i++) {
                double h9 = 0, l9 = Double.MAX_VALUE;
                for (int j = Math.max(0, i - 8); j <= i; j++) {
                    h9 = Math.max(h9, hi.get(j));
                    l9 = Math.min(l9, low.get(j));
                }
                k = k * 2 / 3 + (h9 > l9 ? (close.get(i) - l9) * 100 / (h9 - l9) : 50) / 3;
                d = d * 2 / 3 + k / 3;
                ema12 += (close.get(i) - ema12) * 2 / 13;
                ema26 += (close.get(i) - ema26) * 2 / 27;
                if (i > 0 && i >= n - 6) {
                    gain += Math.max(0, close.get(i) - close.get(i - 1));
                    loss += Math.max(0, close.get(i - 1) - close.get(i));
                }
            }
            up[0][p] = close.get(n - 1) > ma ? 1 : -1;
            up[1][p] = k > d ? 1 : -1;
            up[2][p] = ema12 > ema26 ? 1 : -1;
            up[3][p] = gain > loss ? 1 : -1;
        }
        StringBuilder items = new StringBuilder();
        String[] names = {"均線", "KD", "MACD", "RSI"};
        for (int i = 0; i < names.length; i++) {
            items.append(i > 0 ? "," : "").append("{\"a\":\"").append(names[i]).append('"');
            for (int p = 0; p < days.length; p++) items.append(",\"").append((char) ('b' + p)).append("\":\"").append(up[i][p]).append('"');
            items.append('}');
        }
        StringBuilder rank = new StringBuilder();
        int[] term = {0, 2, 4};
        for (int t = 0; t < term.length; t++) {
            int bulls = 0;
            for (int[] row : up) if (row[term[t]] > 0) bulls++;
            rank.append(t > 0 ? "," : "").append("\"").append((char) ('a' + t)).append("\":\"").append(bulls * 2 > up.length ? 1 : -1).append("\",\"")
                    .append((char) ('d' + t)).append("\":\"").append(bulls + 1).append('"');
        }
        return "{\"root\":{\"rc\":\"000\",\"stk\":\"" + s.code + "\",\"n\":\"" + s.name + "\",\"time\":\"" + now("MM/dd HH:mm") + "\",\"item\":[" + items + "],\"rank\":{" + rank + "}}}";
    }

    /**
     * 個股診斷 D2Q "ADDiag?type=" + 頁籤 (1..3) + 代碼 (之間無分隔；FinanceAnalysisV2)：{"root":{"stk","n","item":[…]}}，依行情與 afterhours.txt 算出。
     * 1 診斷：a 成交、d 漲跌幅、b 總量、e 外盤比 (%)；f..m 八項評分 (-5..5)：f 漲跌 (每 2 % 一分)、g 強弱 (成交在今日高低間的位置)、
     *   h 量能 (外盤減內盤佔總量)、i 趨勢 (成交對開盤，每 2 % 一分)、j/k/l 外資/投信/自營商買賣超 (INST，每千張一分)、m 營收年增 (REV 最新月對去年同月，每 10 % 一分)。
     * 2 財務：t 營收月份、b 月營收、c 月增率、d 年增率、e 最近現金股利 (DIV)、f 殖利率 (現金股利/成交)；無資料為 "--"。
     * 3 同類股 (stocks.txt 第 6 欄) 各一列：c 名稱、a 開盤後分鐘數、d..g 成交、漲跌、漲幅、總量，h..k 外盤、內盤、最高、最低。
     * 不認得的代碼不回 (App 對沒有 item 的回覆無從顯示)。
     */
    String adDiag(String q) throws IOException {
        Stock s = q.isEmpty() ? null : stocks.get(q.substring(1));
        if (s == null) return null;
        long[] inst = new long[3];
        java.util.TreeMap<String, Double> rev = new java.util.TreeMap<>();
        String divYear = "";
        double cash = -1;
        for (String[] r : table("afterhours.txt")) {
            if (!r[0].equals(s.code)) continue;
            if (r[1].equals("INST")) for (int i = 0; i < 3; i++) inst[i] = Long.parseLong(r[2 + i]);
            if (r[1].equals("REV")) rev.put(r[2], Double.parseDouble(r[3]));
            if (r[1].equals("DIV") && r[2].compareTo(divYear) > 0) {
                divYear = r[2];
                cash = Double.parseDouble(r[4]);
            }
        }
        String month = rev.isEmpty() ? null : rev.lastKey();
        String lastYear = month == null ? "" : (Integer.parseInt(month.substring(0, 4)) - 1) + month.substring(4);
        Double yoy = rev.containsKey(lastYear) ? (rev.get(month) / rev.get(lastYear) - 1) * 100 : null;
        Double mom = month != null && rev.lowerKey(month) != null ? (rev.get(month) / rev.lowerEntry(month).getValue() - 1) * 100 : null;
        StringBuilder b = new StringBuilder("{\"root\":{\"stk\":\"" + s.code + "\",\"n\":\"" + json(s.name) + "\",\"item\":[");
        synchronized (s) {
            double chg = (s.deal - s.yClose) / s.yClose * 100;
            if (q.charAt(0) == '1') {
                b.append(diagItem("a", num(s.deal), "d", num(chg) + "%", "b", String.valueOf(s.volume),
                        "e", s.volume == 0 ? "--" : num(s.outside * 100.0 / s.volume) + "%",
                        "f", score(chg / 2), "g", s.hi == s.low ? "0" : score((s.deal - s.low) / (s.hi - s.low) * 10 - 5),
                        "h", s.volume == 0 ? "0" : score((s.outside - s.inside) * 5.0 / s.volume), "i", score((s.deal - s.open) / s.open * 50),
                        "j", score(inst[0] / 1000.0), "k", score(inst[1] / 1000.0), "l", score(inst[2] / 1000.0), "m", yoy == null ? "0" : score(yoy / 10)));
            } else if (q.charAt(0) == '2') {
                b.append(diagItem("t", month == null ? "--" : month, "b", month == null ? "--" : num(rev.get(month)),
                        "c", mom == null ? "--" : num(mom) + "%", "d", yoy == null ? "--" : num(yoy) + "%",
                        "e", cash < 0 ? "--" : num(cash), "f", cash < 0 ? "--" : num(cash * 100 / s.deal) + "%"));
            }
        }
        if (q.charAt(0) == '3') {
            int minutes = Math.max(0, Math.min(270, Integer.parseInt(now("HH")) * 60 + Integer.parseInt(now("mm")) - 540));
            String sep = "";
            for (Stock o : stocks.values()) {
                if (!o.sector.equals(s.sector)) continue;
                synchronized (o) {
                    b.append(sep).append(diagItem("a", String.valueOf(minutes), "c", json(o.name), "d", num(o.deal), "e", num(o.deal - o.yClose),
                            "f", num((o.deal - o.yClose) / o.yClose * 100) + "%", "g", String.valueOf(o.volume), "h", String.valueOf(o.outside),
                            "i", String.valueOf(o.inside), "j", num(o.hi), "k", num(o.low)));
                }
                sep = ",";
            }
        }
        return b.append("]}}").toString();
    }

    /** 評分：四捨五入並限在 -5..5 */
    static String score(double v) {
        return String.valueOf(Math.max(-5, Math.min(5, Math.round(v))));
    }

    /** 一列 JSON 物件 {"鍵":"值",…}，鍵值交錯傳入 */
    static String diagItem(String... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) b.append(i == 0 ? "" : ",").append('"').append(kv[i]).append("\":\"").append(kv[i + 1]).append('"');
        return b.append('}').toString();
    }

    /** RDX 的清單查詢 "/PJlist?cmd=r&catid=市場&fields=…"：該市場各檔 (無此市場時全部) 的 RDX 列 */
    String rdxRange(String telegram) {
        String catid = telegram.replaceAll(".*catid=([^&]*).*", "$1");
        List<Stock> list = market(catid);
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
        InetAddress address;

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
                if (quote(c.trim()) == null && odd(Collections.singletonMap("S", c)) == null) continue;
                if (remove) codes.remove(c.trim()); else codes.add(c.trim());
            }
        }
    }

    /**
     * 交易連線的主動回報訂閱 (TelegramUtility.getPushTPCommandWrap)：11 byte "@產品代碼" + "MSG" 之後每行一個代碼
     * (身分證、分公司+帳號)，command 1 加入、3 取消。回報等這條連線的答覆送出後才送 (flush)。
     */
    class TradeClient {
        final OutputStream out;
        final Set<String> ids = Collections.synchronizedSet(new LinkedHashSet<>());
        final List<byte[]> reports = new CopyOnWriteArrayList<>();
        byte[] tag = new byte[11];

        TradeClient(OutputStream out) {
            this.out = out;
        }

        void subscribe(int command, byte[] body) {
            tag = java.util.Arrays.copyOf(body, 11);
            String text = new String(body, Math.min(11, body.length), Math.max(0, body.length - 11), StandardCharsets.UTF_8).replace("\0", "");
            for (String id : text.split("\r\n")) {
                if (id.isEmpty() || id.equals("MSG")) continue;
                if (command == 3) ids.remove(id); else ids.add(id);
            }
        }

        void flush() {
            for (byte[] r : reports) {
                reports.remove(r);
                try {
                    synchronized (out) {
                        out.write(r);
                        out.flush();
                    }
                } catch (IOException e) {
                    // 連線已斷：由它自己的 serve 移除
                }
            }
        }
    }

    /**
     * 存下的委託 o (書號;時間;分公司;帳號;代碼;買賣;價格;數量;狀態) 的主動回報，給訂閱了該帳號的交易連線：委託回報，
     * 成交了再一筆成交回報。本體 (NetworkManager 的 TP 107 推播)：11 byte 標籤 + id 長度 + 內容長度 + id (分公司+帳號) +
     * 內容 (ActiveMessage 讀的 T=ORDER/DEAL;K=帳號類別;BS=;TIME=;M=訊息;P=明細，明細以 |> 分隔：S 代碼、X 名稱、B 買賣、P 價格、I 委託量、V 成交量、N 書號、F 時間，委託回報再加 A 動作 I 新單)
     */
    private void report(String[] o, Stock s, List<String[]> mine) {
        String type = "";
        for (String[] a : mine) if (a[4].equals(o[2]) && a[5].equals(o[3])) type = a[3];
        String unit = oddLot(o) || type.equals("G") ? "股" : stocks.containsKey(s.code) ? "張" : "口", side = o[5].equals("B") ? "買進" : "賣出";
        boolean filled = o[8].startsWith("成交@");
        List<String> contents = new ArrayList<>();
        contents.add("T=ORDER;K=" + type + ";BS=" + o[5] + ";TIME=" + o[1] + ";M=委託成功 " + s.name + "(" + s.code + ") " + side + " " + o[7] + unit + " @" + o[6] + " 書號 " + o[0]
                + ";P=S" + s.code + "|>X" + s.name + "|>B" + o[5] + "|>P" + o[6] + "|>I" + o[7] + "|>V0|>N" + o[0] + "|>F" + o[1] + "|>AI");
        if (filled) {
            String price = o[8].substring(3);
            contents.add("T=DEAL;K=" + type + ";BS=" + o[5] + ";TIME=" + o[1] + ";M=成交 " + s.name + "(" + s.code + ") " + side + " " + o[7] + unit + " @" + price + " 書號 " + o[0]
                    + ";P=S" + s.code + "|>X" + s.name + "|>B" + o[5] + "|>P" + price + "|>I" + o[7] + "|>V" + o[7] + "|>N" + o[0] + "|>F" + o[1]);
        }
        byte[] id = (o[2] + o[3]).getBytes(StandardCharsets.UTF_8);
        for (TradeClient c : tradeClients) {
            if (!c.ids.contains(o[2] + o[3])) continue;
            for (String content : contents) {
                byte[] msg = content.getBytes(StandardCharsets.UTF_8);
                ByteBuffer b = ByteBuffer.allocate(19 + id.length + msg.length).order(ByteOrder.LITTLE_ENDIAN);
                b.put(c.tag).putInt(id.length).putInt(msg.length).put(id).put(msg);
                c.reports.add(frame(1, PUSH, b.array()));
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
                // 盤中零股 (登記 代碼.OD)：GETSTK 對 .OD 的同一種列 (Peter 列；RDX 的 App 不送)
                Stock odd = odd(Collections.singletonMap("S", code)), s = odd != null ? odd : quote(code);
                if (odd != null && rdxApps.contains(c.address)) continue;
                s.move(random);
                byte[] row = (odd != null ? oddRow(s, code) : (rdxApps.contains(c.address) ? s.rdxRow() : s.row()) + newTicks(c, s)).getBytes(StandardCharsets.UTF_8);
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
        // RDXQueryPush 上登記的商品：路由 2 的推播 "p" (序號 0、未壓縮)，各筆一列 Peter 列 (App 未用 RDX 解析，推播以 PeterParser 讀)
        for (Map.Entry<Socket, Set<String>> r : rdxClients.entrySet()) {
            if (r.getValue().isEmpty()) continue;
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                body.write(new byte[4]);
                body.write(("p" + KEY).getBytes(StandardCharsets.UTF_8));
                for (String code : r.getValue()) {
                    Stock s = quote(code);
                    s.move(random);
                    body.write((s.row() + newTicks(r.getKey(), s) + ROW).getBytes(StandardCharsets.UTF_8));
                }
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                rdxRecord(reply, 2, body.toByteArray());
                OutputStream out = r.getKey().getOutputStream();
                synchronized (out) {
                    out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(reply.size()).array());
                    reply.writeTo(out);
                    out.flush();
                }
            } catch (IOException e) {
                rdxClients.remove(r.getKey());
            }
        }
    }

    /** 盤中零股的行情列 (GETSTK 與推播)：同一檔的行情列，代碼帶 .OD，成交 (0103) 是零股自己的成交價：整股的買價 (低一檔) */
    private String oddRow(Stock s, String code) {
        synchronized (s) {
            return "p" + KEY + code + s.row().substring(("p" + KEY + s.code).length()).replace("0103" + KEY + num(s.deal) + FIELD, "0103" + KEY + num(s.bid()) + FIELD);
        }
    }

    /** 各推播連線上次推播各檔時的明細筆數 */
    private final Map<Object, Map<String, Integer>> ticksSent = new ConcurrentHashMap<>();

    /** 推播列的分時明細 (x，同 GETSTK 的 x，新的在前)：此連線上次推播此檔之後的各筆 (第一次推播只帶最新一筆) */
    private String newTicks(Object client, Stock s) {
        Map<String, Integer> sent = ticksSent.computeIfAbsent(client, k -> new ConcurrentHashMap<>());
        synchronized (s) {
            int n = s.ticks.size() - sent.getOrDefault(s.code, s.ticks.size() - 1);
            sent.put(s.code, s.ticks.size());
            return n > 0 ? "x" + KEY + s.recentTicks(Math.min(n, 50)) + FIELD : "";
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
        } else if (path.startsWith("/tdcc/api/TDCC")) {
            body = vote.answer(path.substring("/tdcc/api/".length()), new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), ex.getRequestHeaders().getFirst("Cookie")).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
            if (path.endsWith("TDCC001")) ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + jsonValue(new String(body, StandardCharsets.UTF_8), "sessionId") + "; Path=/");
        } else if (path.startsWith("/tdcc/doc/") && vote.document(path.substring("/tdcc/doc/".length())) != null) {
            // 議事資料：App (BrowseIssueData) 以 Big5 讀這類網頁
            body = vote.document(path.substring("/tdcc/doc/".length())).getBytes("Big5");
            type = "text/html; charset=big5";
        } else if (path.endsWith("/stkimg_android_mtk.asp") && quote(q.getOrDefault("ID", "")) != null) {
            body = widgetChart(q);
            type = "image/png";
        } else if (path.startsWith("/action/")) {
            body = guba(path.substring("/action/".length()), new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else if (path.equals("/secnews")) {
            // 證券新訊 (config 的 SEC_AREA_2)：news.txt 中該類別 (class) 的新聞，新的在前
            StringBuilder b = new StringBuilder("<html><meta charset=\"utf-8\"><body>");
            List<String[]> news = table("news.txt");
            for (int i = news.size() - 1; i >= 0; i--)
                if (news.get(i)[2].equals(q.getOrDefault("class", news.get(i)[2])))
                    b.append("<h4>").append(news.get(i)[0]).append(' ').append(news.get(i)[4]).append("</h4><p>").append(news.get(i)[5]).append("</p>");
            body = b.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else if (path.equals("/")) {
            StringBuilder b = new StringBuilder("<html><meta charset=\"utf-8\"><body><h3>替身伺服器行情 ").append(now("yyyy/MM/dd HH:mm:ss")).append("</h3><table>");
            for (Stock s : stocks.values()) b.append("<tr><td>").append(s.code).append("</td><td>").append(s.name).append("</td><td>").append(num(s.deal)).append("</td><td>").append(s.volume).append("</td></tr>");
            body = b.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            File root = new File(dataDir, "files");
            File f = new File(root, path.substring(1));
            // 圖檔 (.png) 由 <目錄>/600/ 下載 (GetFilesData)，清單與檔案在 <目錄>
            if (!f.isFile() && f.getParentFile().getName().equals("600")) f = new File(f.getParentFile().getParentFile(), f.getName());
            if (f.isFile() && inside(root, f)) {
                body = Files.readAllBytes(f.toPath());
                type = "application/octet-stream";
                // 交易參數 (INFO.txt) 中本替身的 HTTP 位址 (預設埠) 換成實際的埠
                if (f.getName().endsWith(".txt")) body = new String(body, StandardCharsets.UTF_8).replace("127.0.0.1:18080", host() + ":" + port("http")).getBytes(StandardCharsets.UTF_8);
                // 另給的交易參數 (設定 INFO.鍵=值，如測試的 INFO.LONG_TOUCH_SHOW_PW=Y) 各成一列接在 INFO.txt 之後
                if (f.getName().equals("INFO.txt")) for (String k : conf.stringPropertyNames()) if (k.startsWith("INFO.")) body = (new String(body, StandardCharsets.UTF_8) + k.substring(5) + ";" + conf.getProperty(k) + "\r\n").getBytes(StandardCharsets.UTF_8);
            } else if ((f.getName().equals(WEB_ZIP) || f.getName().equals(WEB_ZIP + ".zip")) && inside(root, f) && webZip(f.getParentFile()) != null) {
                // 網頁樣板包：GetFilesData 要 .zip 檔時名稱再加 .zip，回的內容直接解到 files/web/
                body = webZip(f.getParentFile());
                type = "application/zip";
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
                // 讚數：替身股吧裡該股 (市場新聞為空白代碼) 的帖子數
                int lauds = 0;
                for (String[] p : gubaPosts) if (p[0].equals(news.get(i)[3])) lauds++;
                texts.append(texts.length() > 0 ? "," : "").append("{\"rowkey\":\"").append(i + 1).append("\",\"title\":\"")
                        .append(json(news.get(i)[4])).append("\",\"lauds\":\"").append(lauds).append("\"}");
            }
            List<Stock> hot = new ArrayList<>(stocks.values());
            hot.sort((a, b) -> Long.compare(b.volume, a.volume));
            StringBuilder gubas = new StringBuilder();
            for (Stock s : hot) gubas.append(gubas.length() > 0 ? "," : "").append("{\"rowkey\":\"").append(s.code)
                    .append("\",\"guba_name\":\"").append(json(s.name)).append("\",\"stock_id\":\"").append(s.code).append("\"}");
            // 活躍用戶：accounts.txt 的使用者，發文數為其在替身股吧的帖子數；沒有頭像 (photo 空白，App 用預設圖)
            StringBuilder users = new StringBuilder();
            Set<String> seen = new LinkedHashSet<>();
            for (String[] a : table("accounts.txt")) {
                if (!seen.add(a[0])) continue;
                int posts = 0;
                for (String[] p : gubaPosts) if (p[3].equals(a[2])) posts++;
                users.append(users.length() > 0 ? "," : "").append("{\"rowkey\":\"").append(seen.size()).append("\",\"nick_name\":\"").append(json(a[2]))
                        .append("\",\"texts\":\"").append(posts).append("\",\"photo\":\"\"}");
            }
            return "{\"code\":\"0\",\"list\":{\"hotTextList\":[" + texts + "],\"hotStockGubaList\":[" + gubas + "],\"activeUserList\":[" + users + "]}}";
        }
        // 熱門股吧 (GubaHomeHotFragment)：type stock 為成交量大的個股吧，topic 為成交量大的類股 (主題吧)
        if (module.equals("noLogin") && action.equals("getGuba")) {
            boolean topic = jsonValue(request, "type").equals("topic");
            Map<String, Long> bars = new LinkedHashMap<>();
            Map<String, String> names = new LinkedHashMap<>();
            for (Stock s : stocks.values()) {
                String id = topic ? s.sector : s.code;
                if (id.isEmpty()) continue;
                bars.merge(id, s.volume, Long::sum);
                names.put(id, topic ? s.sector : s.name);
            }
            List<String> ids = new ArrayList<>(bars.keySet());
            ids.sort((a, b) -> Long.compare(bars.get(b), bars.get(a)));
            StringBuilder guba = new StringBuilder();
            for (String id : ids) guba.append(guba.length() > 0 ? "," : "").append("{\"id\":\"").append(json(id)).append("\",\"name\":\"").append(json(names.get(id))).append("\"}");
            return "{\"code\":\"0\",\"sub_type\":\"" + jsonValue(request, "sub_type") + "\",\"list\":{\"guba\":[" + guba + "]}}";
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
        // 股吧登入：ma / mp 為 accounts.txt 的身分證與密碼；發表 (theme/add) 記下帖子，標題或內容空白時回錯誤
        if (module.equals("user") && action.equals("login")) {
            for (String[] a : table("accounts.txt")) {
                if (a[0].equals(jsonValue(request, "ma")) && a[1].equals(jsonValue(request, "mp"))) {
                    gubaUser = a[2];
                    return "{\"code\":\"0\",\"message\":\"\",\"name\":\"" + json(a[2]) + "\"}";
                }
            }
            return "{\"code\":\"1\",\"message\":\"帳號或密碼錯誤\"}";
        }
        if (module.equals("theme") && action.equals("add")) {
            if (gubaUser == null) return "{\"code\":\"1\",\"message\":\"請先登入 (token)\"}";
            String title = jsonValue(request, "title"), content = jsonValue(request, "content");
            if (title.isEmpty() || content.isEmpty()) return "{\"code\":\"1\",\"message\":\"標題與內容不可空白\"}";
            gubaPosts.add(new String[]{jsonValue(request, "guba_id"), title, content, gubaUser});
            return "{\"code\":\"0\",\"message\":\"\",\"id\":\"" + gubaPosts.size() + "\"}";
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

    /** GetServer：沒有產品代號 p 時回 N (不給清單)；否則 S / P / p (與開著的 RDXQueryPush、ws) 指向本替身的埠，F / cdn 指向 HTTP */
    String serverList(Map<String, String> q, String clientIp) {
        String p = q.get("p");
        if (p == null || p.isEmpty()) return "<ClientIP>" + clientIp + "</ClientIP><ServerIP>N</ServerIP>";
        String h = host();
        StringBuilder b = new StringBuilder("<ClientIP>").append(clientIp).append("</ClientIP><ServerIP>");
        b.append("S$").append(h).append(':').append(port("quote")).append("@#$");
        b.append("P$").append(h).append(':').append(port("push")).append("@#$");
        b.append("p$").append(h).append(':').append(port("trade")).append("@#$");
        // 海外期貨、選擇權的報價 (E) 與推播 (e)：與台股同埠 (海外選擇權系列見 derivatives.txt 的市場 10)
        b.append("E$").append(h).append(':').append(port("quote")).append("@#$");
        b.append("e$").append(h).append(':').append(port("push")).append("@#$");
        if (listeners.containsKey("rdx")) b.append("RDXQueryPush$").append(h).append(':').append(port("rdx")).append("@#$");
        if (listeners.containsKey("ws")) b.append("ws$").append(h).append(':').append(port("ws")).append("@#$");
        // 港股、美股、陸股的即時報價 (…Q) 與推播 (…P)：登入給了報價別的市場才連，與台股同埠
        for (String[] m : SUB_MARKETS) {
            if (!hasMarket(m[1])) continue;
            b.append(m[0]).append("Q$").append(h).append(':').append(port("quote")).append("@#$");
            b.append(m[0]).append("P$").append(h).append(':').append(port("push")).append("@#$");
        }
        b.append("F$http://").append(h).append(':').append(port("http")).append("@#$");
        String message = conf.getProperty("message", "");
        if (!message.isEmpty()) b.append("M$").append(message).append("@#$");
        return b.append("</ServerIP>").toString();
    }

    /** FILES.txt：第一行為清單版本 (最新檔案的版本)，之後每檔一行 "版本;大小;檔名"；目錄不存在時為空 (不更新) */
    String fileList(String dir) throws IOException {
        File root = new File(dataDir, "files");
        File d = new File(root, dir);
        File[] files = d.isDirectory() && (inside(root, d) || d.equals(root)) ? d.listFiles(File::isFile) : null;
        if (files == null || files.length == 0) return "";
        java.util.Arrays.sort(files);
        String latest = "", templates = "";
        StringBuilder lines = new StringBuilder();
        for (File f : files) {
            String v = version(f);
            if (v.compareTo(latest) > 0) latest = v;
            if (f.getName().endsWith(".lst") && v.compareTo(templates) > 0) templates = v;
            lines.append(v).append(';').append(f.length()).append(';').append(f.getName()).append("\r\n");
        }
        // 有 .lst 樣板的目錄另列網頁樣板包 (版本為最新樣板的版本)
        byte[] zip = webZip(d);
        if (zip != null) lines.append(templates).append(';').append(zip.length).append(';').append(WEB_ZIP).append("\r\n");
        // 共用檔 (PCOMS) 清單沒有版本行：GetFilesData 在 COMMON 步驟 (status 0) 由第一行讀起
        return dir.equals("PCOMS") ? lines.toString() : latest + "\r\n" + lines;
    }

    /** 網頁樣板包的檔名 (列在檔案清單中) */
    static final String WEB_ZIP = "WEB.zip";

    /** 網頁樣板包：目錄中的 .lst 樣板壓成一個 zip (啟動時下載並解到 files/web/，WebAfterViewV2 由此讀樣板)；沒有樣板時為 null */
    static byte[] webZip(File dir) throws IOException {
        File[] templates = dir.listFiles(f -> f.isFile() && f.getName().endsWith(".lst"));
        if (templates == null || templates.length == 0) return null;
        java.util.Arrays.sort(templates);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            for (File f : templates) {
                java.util.zip.ZipEntry e = new java.util.zip.ZipEntry(f.getName());
                e.setTime(f.lastModified());
                zip.putNextEntry(e);
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** 小工具走勢圖 PNG (W×H，BC 1 白底、其他黑底)：ID 的商品今日各筆成交價的連線，昨收一條灰線在中間，收在昨收之上為紅、之下為綠 */
    byte[] widgetChart(Map<String, String> q) throws IOException {
        Stock s = quote(q.get("ID"));
        int w = Math.max(2, intOf(q, "W", 240)), h = Math.max(2, intOf(q, "H", 120));
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor("1".equals(q.get("BC")) ? java.awt.Color.WHITE : java.awt.Color.BLACK);
        g.fillRect(0, 0, w, h);
        g.setColor(java.awt.Color.GRAY);
        g.drawLine(0, h / 2, w, h / 2);
        synchronized (s) {
            double range = Math.max(tickSize(s.yClose), Math.max(s.hi - s.yClose, s.yClose - s.low));
            int n = s.ticks.size(), lastX = 0, lastY = h / 2;
            g.setColor(s.deal >= s.yClose ? java.awt.Color.RED : new java.awt.Color(0, 160, 0));
            for (int i = 0; i < n; i++) {
                double p = Double.parseDouble(s.ticks.get(i).split(",")[2]);
                int x = n == 1 ? w - 1 : i * (w - 1) / (n - 1), y = (int) Math.round(h / 2.0 - (p - s.yClose) / range * (h / 2.0 - 2));
                if (i > 0) g.drawLine(lastX, lastY, x, y);
                lastX = x;
                lastY = y;
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** 小工具報價 JSON {"root":{rc "0000",…}}：stks 為代碼清單 (一檔時 stk 為物件) */
    String widgetQuotes(Map<String, String> q) {
        List<String> items = new ArrayList<>();
        String[] codes = q.getOrDefault("stks", "").split(",");
        for (String code : codes) {
            Stock s = quote(code.trim());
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
        return "{\"root\":{\"time\":\"" + now("HH:mm:ss") + "\",\"trade\":\"O\",\"rc\":\"" + (items.isEmpty() ? "0001" : "0000") + "\",\"stk\":" + stk + "}}";
    }
}
