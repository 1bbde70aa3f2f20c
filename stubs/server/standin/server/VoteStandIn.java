/*
 * Answers the TDCC00n transactions as JSON text: answer wraps handle, which reads the header, body
 * and data fields with the small parser in parts, end and text. handle maps the session id, taken
 * from the header or else from a JSESSIONID cookie, to the ID number stored by login, then
 * dispatches on the transaction code. Holdings, meetings, agenda items, elections and candidates
 * come from rows of vote.txt, told apart by their first field (H, M, I, E, C). Votes and
 * revocations are appended to votes.txt, and the last matching line for a meeting and account is
 * taken as the current state. answer is synchronized, so requests that go through it read and
 * append votes.txt one at a time.
 */
package standin.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 替身 (stand-in)：集保電子投票平台 (TDCC) 的 API，在 StandInServer 的 HTTP 埠 /tdcc/api/TDCC00n (INFO.txt 的 VOTE_WEB_API)。
 * 請求 {"requestHeader":{"txId","sessionId",…},"requestBody":{"data":"<欄位的 JSON 字串>"}}，回覆
 * {"responseHeader":{"txId","returnCode","returnMsg","sessionId"},"responseBody":{"data":{…}}}：0000 成功、8000 登入逾時
 * (App 請使用者重新登入)、其他為錯誤 (App 顯示 returnMsg)。股東會、議案、董監事選舉與候選人及持股在 data/vote.txt，
 * 投票與撤銷記在 stateDir/votes.txt (時間;身分證;股號;開會日;戶號;V 投票或 R 撤銷;議案=A/O/C,…;類別/候選人戶號=權數,…，股東填寫的人記為
 * 類別/候選類型/身分別/戶號/身分證/姓名/代表人=權數)；
 * 議事資料 (議事手冊) 由 /tdcc/doc/股號 以 Big5 網頁提供。
 */
class VoteStandIn {
    private static final ZoneId TAIPEI = ZoneId.of("GMT+8");
    private static final int PAGE_SIZE = 10;
    private static final Map<String, String> CHOICES = Map.of("A", "贊成", "O", "反對", "C", "棄權");
    private static final Map<String, String> TYPES = Map.of("D", "董事", "I", "獨立董事", "S", "監察人");
    private static final Map<String, String> IDENTITIES = Map.of("N", "自然人", "L", "法人", "A", "法人代表人", "FN", "外國自然人", "FL", "外國法人", "FA", "外國法人代表人");
    private final StandInServer server;
    /** 登入 (TDCC001) 的 session → 身分證 */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    VoteStandIn(StandInServer server) {
        this.server = server;
    }

    /** 電文 tx 的回覆；cookie 為請求的 Cookie 標頭 (session 也可由此帶來)。不成 JSON 的請求回 9001 */
    synchronized String answer(String tx, String request, String cookie) throws IOException {
        try {
            return handle(tx, request, cookie);
        } catch (RuntimeException e) {
            return reply(tx, "9001", "電文格式錯誤", "", "");
        }
    }

    private String handle(String tx, String request, String cookie) throws IOException {
        Map<String, String> rq = members(request), head = members(rq.getOrDefault("requestHeader", ""));
        Map<String, String> d = members(members(rq.getOrDefault("requestBody", "")).getOrDefault("data", ""));
        String sid = head.getOrDefault("sessionId", "");
        if (sid.isEmpty() && cookie != null && cookie.contains("JSESSIONID=")) sid = cookie.replaceAll(".*JSESSIONID=([^;]*).*", "$1");
        if (!tx.equals(head.get("txId"))) return reply(tx, "9001", "電文格式錯誤", sid, "");
        if (tx.equals("TDCC000")) return reply(tx, "0000", "", sid, "\"UPDATE_FLAG\":\"N\"");
        if (tx.equals("TDCC001")) return login(d);
        String id = sessions.get(sid);
        if (id == null) return reply(tx, "8000", "登入逾時，請重新登入", sid, "");
        if (tx.equals("TDCC009")) {
            sessions.remove(sid);
            return reply(tx, "0000", "", sid, "");
        }
        if (tx.equals("TDCC002") || tx.equals("TDCC007")) {
            if (!id.equalsIgnoreCase(d.getOrDefault("ID_NO", ""))) return reply(tx, "9001", "身分證字號與登入者不符", sid, "");
            return tx.equals("TDCC002") ? meetings(sid, id, d) : records(sid, id, d);
        }
        boolean cast = tx.equals("TDCC004") || tx.equals("TDCC006");
        Map<String, String> vote = cast ? members(d.getOrDefault(tx.equals("TDCC004") ? "VOTE" : "MATTER", "")) : d;
        String[] held = holding(id, vote.getOrDefault("STOCK_ID", ""), vote.getOrDefault("ACCOUNT_NO", ""));
        String[] m = held == null ? null : meeting(held[2]);
        if (m == null || !m[2].equals(vote.get("MEETING_DATE"))) return reply(tx, "9002", "查無此股東會或股東戶號", sid, "");
        String[] last = lastVote(id, m, held[3]);
        if (tx.equals("TDCC003")) return reply(tx, "0000", "", sid, matters(id, m, held, last, true));
        if (tx.equals("TDCC005")) {
            if (last == null || !last[5].equals("V")) return reply(tx, "9002", "查無投票紀錄", sid, "");
            return reply(tx, "0000", "", sid, matters(id, m, held, last, false) + ",\"ACCOUNT_NO\":" + jsonString(held[3]));
        }
        if (tx.equals("TDCC008")) return accounts(sid, m, d);
        if (!cast) return reply(tx, "9001", "不提供此電文", sid, "");
        // 投票與撤銷：簽章、投票內容的 SHA-1 (HASH)、投票期間與各議案的選項
        String raw = d.getOrDefault(tx.equals("TDCC004") ? "VOTE" : "MATTER", "");
        if (d.getOrDefault("SIGNATURE", "").isEmpty() || !sha1(raw).equals(d.get("HASH"))) return reply(tx, "9001", "投票內容檢核碼或簽章錯誤", sid, "");
        String today = day(0);
        if (today.compareTo(m[3]) < 0 || today.compareTo(m[4]) > 0) return reply(tx, "9003", "不在投票期間", sid, "");
        StringBuilder choices = new StringBuilder();
        int[] counts = new int[3];
        if (tx.equals("TDCC004")) {
            Map<String, String> chosen = members(vote.getOrDefault("MATTER", ""));
            for (String[] matter : server.table("vote.txt")) {
                if (!matter[0].equals("I") || !matter[1].equals(m[0]) || matter[4].isEmpty()) continue;
                String choice = chosen.getOrDefault(matter[4], "");
                if (!CHOICES.containsKey(choice)) return reply(tx, "9001", "議案 " + matter[4] + " 未表決", sid, "");
                choices.append(choices.length() > 0 ? "," : "").append(matter[4]).append('=').append(choice);
                counts["AOC".indexOf(choice)]++;
            }
        } else if (last == null || !last[5].equals("V")) {
            return reply(tx, "9002", "查無可撤銷的投票", sid, "");
        }
        // 選舉：投給名單上的候選人 (戶號或身分證) 的權數，合計不超過 持股 × 應選席次，人數不超過應選席次 (獨立董事不超過其席次)；
        // 選舉方式 N、P 另可投給股東填寫的人 (姓名及身分證或股東戶號)，照填寫的記下
        StringBuilder given = new StringBuilder();
        long total = 0;
        int people = 0;
        boolean elects = false;
        for (String[] election : tx.equals("TDCC004") ? server.table("vote.txt") : List.<String[]>of()) {
            if (!election[0].equals("E") || !election[1].equals(m[0])) continue;
            elects = true;
            long sum = 0;
            int picked = 0, independent = 0;
            for (String[] g : parts(vote.getOrDefault(election[2], ""))) {
                Map<String, String> c = members(g[1]);
                long weight;
                try {
                    weight = Long.parseLong(c.getOrDefault("WEIGHTED_VOTES", ""));
                } catch (NumberFormatException x) {
                    weight = -1;
                }
                if (weight < 0) return reply(tx, "9001", "候選人 " + c.getOrDefault("NAME", "") + " 的權數錯誤", sid, "");
                if (weight == 0) continue;
                String[] candidate = null;
                for (String[] r : candidates(m[0], election[2])) if (r[4].equals(c.get("ACCOUNT_NO")) || r[5].equalsIgnoreCase(c.getOrDefault("ID_NO", ""))) candidate = r;
                // N、P：與名單不全同 (戶號與身分證) 的是股東填寫的人，candidate[3] 為其候選類型，candidate[4] 為記下的 候選類型/身分別/戶號/身分證/姓名/代表人
                if (!election[6].equals("S") && (candidate == null || !candidate[4].equals(c.get("ACCOUNT_NO")) || !candidate[5].equalsIgnoreCase(c.getOrDefault("ID_NO", "")))) {
                    if (c.getOrDefault("NAME", "").isEmpty() || c.getOrDefault("ID_NO", "").isEmpty() && c.getOrDefault("ACCOUNT_NO", "").isEmpty())
                        return reply(tx, "9001", "候選人 " + c.getOrDefault("NAME", "") + " 須有姓名及身分證字號或股東戶號", sid, "");
                    candidate = new String[]{"", m[0], election[2], c.getOrDefault("CANDIDATE_TYPE", ""), String.join("/", c.getOrDefault("CANDIDATE_TYPE", ""), c.getOrDefault("IDENTITY_TYPE", ""),
                            c.getOrDefault("ACCOUNT_NO", ""), c.getOrDefault("ID_NO", ""), c.getOrDefault("NAME", ""), c.getOrDefault("AGENCY_NAME", ""))};
                }
                if (candidate == null) return reply(tx, "9001", "候選人 " + c.getOrDefault("NAME", "") + " 不在候選人名單", sid, "");
                sum += weight;
                picked++;
                if (candidate[3].equals("I")) independent++;
                given.append(given.length() > 0 ? "," : "").append(election[2]).append('/').append(candidate[4]).append('=').append(weight);
            }
            if (sum > Long.parseLong(held[4]) * Integer.parseInt(election[4])) return reply(tx, "9001", election[3] + "的權數超過可投權數", sid, "");
            if (picked > Integer.parseInt(election[4]) || independent > Integer.parseInt(election[5])) return reply(tx, "9001", election[3] + "的候選人超過應選席次", sid, "");
            total += sum;
            people += picked;
        }
        String line = String.join(";", StandInServer.now("yyyyMMddHHmmss"), id, m[0], m[2], held[3], tx.equals("TDCC004") ? "V" : "R", choices) + (elects ? ";" + given : "") + "\n";
        server.stateDir.mkdirs();
        Files.write(new File(server.stateDir, "votes.txt").toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        String message = tx.equals("TDCC006") ? "撤銷成功" : "投票成功：贊成 " + counts[0] + " 案、反對 " + counts[1] + " 案、棄權 " + counts[2] + " 案"
                + (elects ? "；選舉投給 " + people + " 位候選人共 " + total + " 權" : "");
        return reply(tx, "0000", "", sid, "\"MESSAGE\":" + jsonString(message) + ",\"LOTTERY\":\"N\"");
    }

    /** TDCC001：股東須有替身憑證中心登記的憑證 (certs.txt)，簽章 (PKCS#7，內容為 身分證,時間) 須帶其身分證 */
    private String login(Map<String, String> d) throws IOException {
        String id = d.getOrDefault("ID_NO", "");
        String name = name(id);
        if (name == null) return reply("TDCC001", "9001", "查無此股東", "", "");
        File certs = new File(server.stateDir, "certs.txt");
        boolean registered = certs.exists() && Files.readAllLines(certs.toPath(), StandardCharsets.UTF_8).stream().anyMatch(l -> l.startsWith(id + ";"));
        String signed;
        try {
            signed = new String(Base64.getMimeDecoder().decode(d.getOrDefault("SIGNATURE", "")), StandardCharsets.ISO_8859_1);
        } catch (IllegalArgumentException e) {
            signed = "";
        }
        // In this stub the SIGNATURE is not verified as PKCS#7 signed data: it is only MIME-Base64
        // decoded and checked to contain the ID number followed by a comma. Verifying PKCS#7
        // signed data, by contrast, checks the signature against the signer's certificate.
        // Registration is likewise only a certs.txt line that starts with the ID number and a
        // semicolon.
        if (!registered || !signed.contains(id + ",")) return reply("TDCC001", "9002", "憑證簽章驗證失敗，請確認憑證", "", "");
        String sid = StandInServer.hash(id + System.nanoTime());
        sessions.put(sid, id);
        String law = "", version = "";
        for (String[] l : server.table("vote.txt")) if (l[0].equals("L")) {
            version = l[1];
            law = l[2];
        }
        return reply("TDCC001", "0000", "", sid, "\"CONTACT_DATA_STATUS\":\"0\",\"ID_DUPLICATE\":\"N\",\"LAW_VERSION\":" + jsonString(version) + ",\"LAW_CONTENT\":" + jsonString(law));
    }

    /** TDCC002：持股的股東會，依投票狀況 (U 未投票、V 已投票、E 已截止) 與股號或名稱篩選，分頁 */
    private String meetings(String sid, String id, Map<String, String> d) throws IOException {
        String state = d.getOrDefault("VOTE_STATUS", ""), find = d.getOrDefault("SECURITIES", "").trim();
        if (!state.matches("[UVE]")) return reply("TDCC002", "9001", "投票狀況錯誤", sid, "");
        List<String> rows = new ArrayList<>();
        for (String[] h : server.table("vote.txt")) {
            String[] m = h[0].equals("H") && h[1].equalsIgnoreCase(id) ? meeting(h[2]) : null;
            if (m == null || !find.isEmpty() && !m[0].equals(find) && !m[5].contains(find)) continue;
            String[] last = lastVote(id, m, h[3]);
            String now = day(0).compareTo(m[4]) > 0 ? "E" : last != null && last[5].equals("V") ? "V" : "U";
            if (!now.equals(state)) continue;
            rows.add("{\"STOCK_ID\":" + jsonString(m[0]) + ",\"COMPANY_SHORT_NAME\":" + jsonString(m[5]) + ",\"MEETING_DATE\":" + jsonString(m[2]) + ",\"VOTE_BEGIN_DATE\":" + jsonString(m[3])
                    + ",\"VOTE_END_DATE\":" + jsonString(m[4]) + ",\"ACCOUNT_NO\":" + jsonString(h[3]) + ",\"DUPLICATE\":\"N\",\"REVOCABLE\":\"Y\"}");
        }
        return page("TDCC002", sid, rows, d);
    }

    /** TDCC007：登入者在 DATE_START~DATE_END (yyyyMMdd) 間的投票與撤銷紀錄，分頁 */
    private String records(String sid, String id, Map<String, String> d) throws IOException {
        String from = d.getOrDefault("DATE_START", ""), to = d.getOrDefault("DATE_END", "");
        if (!from.matches("\\d{8}") || !to.matches("\\d{8}") || from.compareTo(to) > 0) return reply("TDCC007", "9001", "查詢日期錯誤", sid, "");
        List<String> rows = new ArrayList<>();
        for (String[] v : votes()) {
            String date = v[0].substring(0, 8);
            if (!v[1].equalsIgnoreCase(id) || date.compareTo(from) < 0 || date.compareTo(to) > 0) continue;
            String[] m = meeting(v[2]);
            rows.add("{\"STOCK_ID\":" + jsonString(v[2]) + ",\"COMPANY_SHORT_NAME\":" + jsonString(m == null ? v[2] : m[5]) + ",\"UPDATE_TIME\":" + jsonString(time(v[0]))
                    + ",\"VOTE_STATUS_DESC\":" + jsonString(v[5].equals("V") ? "投票" : "撤銷投票") + "}");
        }
        return page("TDCC007", sid, rows, d);
    }

    private String page(String tx, String sid, List<String> rows, Map<String, String> d) {
        int index;
        try {
            index = Integer.parseInt(d.getOrDefault("PAGE_INDEX", ""));
        } catch (NumberFormatException e) {
            index = 0;
        }
        int pages = (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        if (index < 1 || index > Math.max(pages, 1)) return reply(tx, "9001", "頁次錯誤", sid, "");
        List<String> shown = rows.subList((index - 1) * PAGE_SIZE, Math.min(rows.size(), index * PAGE_SIZE));
        return reply(tx, "0000", "", sid, "\"LIST\":[" + String.join(",", shown) + "],\"TOTAL_COUNT\":\"" + rows.size() + "\",\"PAGE_INDEX\":\"" + index
                + "\",\"PAGE_SIZE\":\"" + PAGE_SIZE + "\",\"TOTAL_PAGE\":\"" + pages + "\"");
    }

    /**
     * TDCC003 / TDCC005：股東會的各類議案 ({類別}_MATTERS：ITEM_NAME、ITEM_LIST)，各議案帶目前投下的選項；選舉在 VOTE_MATTERS
     * (DIRECTOR / SUPERVISOR：席次、選舉方式與 CANDIDATE 候選人，各帶投給的權數)；議事資料 (INFOMATION) 在 TDCC003 為檔案清單，在 TDCC005 為網址
     */
    private String matters(String id, String[] m, String[] held, String[] last, boolean files) throws IOException {
        Map<String, String> chosen = new LinkedHashMap<>();
        if (last != null && last[5].equals("V")) for (String c : last[6].split(",")) if (c.contains("=")) chosen.put(c.substring(0, c.indexOf('=')), c.substring(c.indexOf('=') + 1));
        Map<String, StringBuilder> groups = new LinkedHashMap<>();
        for (String[] matter : server.table("vote.txt")) {
            if (!matter[0].equals("I") || !matter[1].equals(m[0])) continue;
            StringBuilder g = groups.computeIfAbsent(matter[2], k -> new StringBuilder("\"" + k + "_MATTERS\":{\"ITEM_NAME\":" + jsonString(matter[3]) + ",\"ITEM_LIST\":["));
            String c = chosen.getOrDefault(matter[4], "");
            g.append(g.charAt(g.length() - 1) == '[' ? "" : ",").append("{\"MATTER_ID\":").append(jsonString(matter[4])).append(",\"DESCRIBE\":").append(jsonString(matter[5]))
                    .append(",\"VOTE_CODE\":").append(jsonString(c)).append(",\"VOTE_DESC\":").append(jsonString(CHOICES.getOrDefault(c, ""))).append('}');
        }
        boolean voted = last != null && last[5].equals("V");
        Map<String, String> given = new LinkedHashMap<>();
        if (voted && last.length > 7) for (String c : last[7].split(",")) if (c.contains("=")) given.put(c.substring(0, c.indexOf('=')), c.substring(c.indexOf('=') + 1));
        StringBuilder elections = new StringBuilder();
        String item = "", kind = "無選舉";
        for (String[] election : server.table("vote.txt")) {
            if (!election[0].equals("E") || !election[1].equals(m[0])) continue;
            StringBuilder c = new StringBuilder();
            for (String[] p : candidates(m[0], election[2])) c.append(c.length() > 0 ? "," : "").append(candidate(new String[]{p[3], "N", p[4], p[5], p[6], ""}, voted ? given.getOrDefault(election[2] + "/" + p[4], "0") : ""));
            // 股東填寫的人 (選舉方式 N、P)：照記下的 類別/候選類型/身分別/戶號/身分證/姓名/代表人 列出
            for (Map.Entry<String, String> g : given.entrySet()) {
                String[] t = g.getKey().split("/", -1);
                if (t.length == 7 && t[0].equals(election[2])) c.append(c.length() > 0 ? "," : "").append(candidate(java.util.Arrays.copyOfRange(t, 1, 7), g.getValue()));
            }
            elections.append(',').append(jsonString(election[2])).append(":{\"DESCRIBE\":").append(jsonString(election[8])).append(",\"ELECTION_FN_CODE\":").append(jsonString(election[6]))
                    .append(",\"ELECTION_FN_DESC\":").append(jsonString(election[7])).append(",\"CHAIRMAN_COUNT\":").append(jsonString(election[4])).append(",\"INDEPENDENT_COUNT\":").append(jsonString(election[5]))
                    .append(",\"EXPERIENCE_CHT\":\"\",\"EXPERIENCE_ENG\":\"\",\"CANDIDATE\":[").append(c).append("]}");
            item = election[3];
            if (election[2].equals("DIRECTOR")) kind = election[7];
        }
        String doc = "http://" + server.host() + ":" + server.port("http") + "/tdcc/doc/" + m[0];
        StringBuilder b = new StringBuilder("\"TITLE\":" + jsonString(m[1]) + ",\"ACCOUNT_NAME\":" + jsonString(name(id)) + ",\"WEIGHTED_VOTES\":" + jsonString(held[4])
                + ",\"DIRECTOR_DATA_TYPE_NAME\":" + jsonString(kind) + ",\"LAST_VOTE_TIME\":" + jsonString(voted ? time(last[0]) : "")
                + ",\"REVOCATION_TIME\":" + jsonString(last != null && last[5].equals("R") ? time(last[0]) : "")
                + ",\"INFOMATION\":" + (files ? "[{\"FILE_NAME\":" + jsonString(m[1] + "議事手冊") + ",\"FILE_URE\":" + jsonString(doc) + ",\"FILE_CREATE_TIME\":" + jsonString(m[3]) + "}]" : jsonString(doc)));
        for (StringBuilder g : groups.values()) b.append(',').append(g).append("]}");
        if (elections.length() > 0) b.append(",\"VOTE_MATTERS\":{\"ITEM_NAME\":").append(jsonString(item)).append(elections).append('}');
        return b.toString();
    }

    /** TDCC008：ACCOUNT_LIST 各股東戶號 (補足 7 碼為 ACCOUNT_NO_DB) 在此股的股東名簿 (持股與候選人) 的戶名；查無者 ACCOUNT_NO_DB 為 null、NAME 空白 */
    private String accounts(String sid, String[] m, Map<String, String> d) throws IOException {
        String list = d.getOrDefault("ACCOUNT_LIST", "");
        if (!list.startsWith("[")) return reply("TDCC008", "9001", "缺少股東戶號清單", sid, "");
        List<String> rows = new ArrayList<>();
        for (String[] a : parts(list)) {
            String no = members(a[1]).getOrDefault("ACCOUNT_NO", "").trim(), db = no.matches("\\d{1,7}") ? "0".repeat(7 - no.length()) + no : "", name = "";
            for (String[] r : server.table("vote.txt")) {
                if (r[0].equals("H") && r[2].equals(m[0]) && r[3].equals(db) && name(r[1]) != null) name = name(r[1]);
                if (r[0].equals("C") && r[1].equals(m[0]) && r[4].equals(db)) name = r[6];
            }
            rows.add("{\"ACCOUNT_NO\":" + jsonString(no) + ",\"ACCOUNT_NO_DB\":" + (name.isEmpty() ? "null" : jsonString(db)) + ",\"NAME\":" + jsonString(name) + "}");
        }
        return reply("TDCC008", "0000", "", sid, "\"LIST\":[" + String.join(",", rows) + "]");
    }

    /** 議事資料：股東會的議事手冊 (議案、選舉與候選人)，沒有此股東會則 null */
    String document(String stock) throws IOException {
        String[] m = meeting(stock);
        if (m == null) return null;
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"big5\"><title>" + m[1] + "議事手冊</title></head><body><h3>" + m[5] + " " + m[1] + "議事手冊</h3><p>開會日期："
                + m[2].substring(0, 4) + "/" + m[2].substring(4, 6) + "/" + m[2].substring(6) + "</p>");
        String group = "";
        for (String[] matter : server.table("vote.txt")) {
            if (!matter[0].equals("I") || !matter[1].equals(stock)) continue;
            if (!matter[3].equals(group)) b.append("<h4>").append(group = matter[3]).append("</h4>");
            b.append("<p>").append(matter[4].isEmpty() ? "" : "第 " + matter[4] + " 案：").append(matter[5]).append("</p>");
        }
        for (String[] election : server.table("vote.txt")) {
            if (!election[0].equals("E") || !election[1].equals(stock)) continue;
            b.append("<h4>").append(election[3]).append("</h4><p>").append(election[8]).append("；").append(election[7]).append("</p><table>");
            for (String[] p : candidates(stock, election[2])) b.append("<tr><td>").append(TYPES.get(p[3])).append("</td><td>").append(p[4]).append("</td><td>").append(p[6]).append("</td></tr>");
            b.append("</table>");
        }
        return b.append("</body></html>").toString();
    }

    /** 候選人 {候選類型, 身分別, 戶號, 身分證, 姓名, 代表人} 得到 votes 權的 JSON (身分證遮去末四碼) */
    private static String candidate(String[] p, String votes) {
        return "{\"CANDIDATE_TYPE\":" + jsonString(p[0]) + ",\"CANDIDATE_TYPE_DESC\":" + jsonString(TYPES.getOrDefault(p[0], "")) + ",\"ACCOUNT_NO\":" + jsonString(p[2]) + ",\"ID_NO\":" + jsonString(p[3])
                + ",\"ID_NO_MASK\":" + jsonString(p[3].length() > 4 ? p[3].substring(0, p[3].length() - 4) + "****" : p[3]) + ",\"ID_NO_SEQ\":\"0\",\"NAME\":" + jsonString(p[4])
                + ",\"IDENTITY_TYPE\":" + jsonString(p[1]) + ",\"IDENTITY_TYPE_DESC\":" + jsonString(IDENTITIES.getOrDefault(p[1], "")) + ",\"AGENCY_NAME\":" + jsonString(p[5]) + ",\"WEIGHTED_VOTES\":" + jsonString(votes) + "}";
    }

    /** 候選人列 (C;股號;類別;候選類型;戶號;身分證;姓名) */
    private List<String[]> candidates(String stock, String kind) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String[] c : server.table("vote.txt")) if (c[0].equals("C") && c[1].equals(stock) && c[2].equals(kind)) rows.add(c);
        return rows;
    }

    /** 持股列 (H;身分證;股號;戶號;股數)，戶號空白時為此股的第一筆 */
    private String[] holding(String id, String stock, String account) throws IOException {
        for (String[] h : server.table("vote.txt")) {
            if (h[0].equals("H") && h[1].equalsIgnoreCase(id) && h[2].equals(stock) && (account.isEmpty() || h[3].equals(account))) return h;
        }
        return null;
    }

    /** 股東會 {股號, 名稱, 開會日, 投票起日, 投票迄日 (yyyyMMdd), 公司簡稱}，沒有則 null */
    private String[] meeting(String stock) throws IOException {
        for (String[] r : server.table("vote.txt")) {
            if (!r[0].equals("M") || !r[1].equals(stock)) continue;
            StandInServer.Stock s = server.stocks.get(stock);
            return new String[]{r[1], r[2], day(Integer.parseInt(r[3])), day(Integer.parseInt(r[4])), day(Integer.parseInt(r[5])), s == null ? stock : s.name};
        }
        return null;
    }

    private String name(String id) throws IOException {
        for (String[] a : server.table("accounts.txt")) if (a[0].equalsIgnoreCase(id)) return a[2];
        return null;
    }

    private List<String[]> votes() throws IOException {
        List<String[]> rows = new ArrayList<>();
        File f = new File(server.stateDir, "votes.txt");
        if (f.exists()) for (String l : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) rows.add(l.split(";", -1));
        return rows;
    }

    /** 此股東會此戶號最後一筆投票或撤銷，沒有則 null */
    private String[] lastVote(String id, String[] m, String account) throws IOException {
        String[] last = null;
        for (String[] v : votes()) if (v[1].equalsIgnoreCase(id) && v[2].equals(m[0]) && v[3].equals(m[2]) && v[4].equals(account)) last = v;
        return last;
    }

    static String day(int offset) {
        return LocalDate.now(TAIPEI).plusDays(offset).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    static String time(String t) {
        return t.substring(0, 4) + "/" + t.substring(4, 6) + "/" + t.substring(6, 8) + " " + t.substring(8, 10) + ":" + t.substring(10, 12) + ":" + t.substring(12, 14);
    }

    static String reply(String tx, String code, String message, String sid, String data) {
        return "{\"responseHeader\":{\"txId\":" + jsonString(tx) + ",\"returnCode\":" + jsonString(code) + ",\"returnMsg\":" + jsonString(message) + ",\"sessionId\":" + jsonString(sid)
                + "},\"responseBody\":{\"data\":{" + data + "}}}";
    }

    static String jsonString(String text) {
        return "\"" + StandInServer.json(text) + "\"";
    }

    static String sha1(String text) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : java.security.MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02X", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> members(String json) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String[] p : parts(json)) if (p[0] != null) m.put(p[0], p[1]);
        return m;
    }

    /** JSON 物件 (或陣列) 的頂層成員 {名稱 (陣列為 null), 值}：字串值去掉引號與跳脫，物件、陣列與數字為原文 */
    static List<String[]> parts(String json) {
        List<String[]> out = new ArrayList<>();
        json = json.trim();
        if (json.isEmpty() || json.charAt(0) != '{' && json.charAt(0) != '[') return out;
        boolean object = json.charAt(0) == '{';
        int i = 1;
        while (true) {
            while (i < json.length() && (Character.isWhitespace(json.charAt(i)) || json.charAt(i) == ',')) i++;
            if (i >= json.length() || json.charAt(i) == '}' || json.charAt(i) == ']') return out;
            String key = null;
            if (object) {
                int e = end(json, i);
                key = text(json.substring(i, e));
                i = json.indexOf(':', e) + 1;
                while (Character.isWhitespace(json.charAt(i))) i++;
            }
            int e = end(json, i);
            String v = json.substring(i, e).trim();
            out.add(new String[]{key, v.startsWith("\"") ? text(v) : v});
            i = e;
        }
    }

    /** 從位置 i 起的一個值結束的位置 */
    static int end(String s, int i) {
        int depth = 0;
        for (; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"') {
                for (i++; s.charAt(i) != '"'; i++) if (s.charAt(i) == '\\') i++;
                if (depth == 0) return i + 1;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                if (depth-- == 0) return i;
                if (depth == 0) return i + 1;
            } else if (c == ',' && depth == 0) {
                return i;
            }
        }
        return i;
    }

    /** JSON 字串 (含引號) 的內容 */
    static String text(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 1; i < s.length() - 1; i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                b.append(c);
                continue;
            }
            c = s.charAt(++i);
            if (c == 'u') {
                b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                b.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
            }
        }
        return b.toString();
    }
}
