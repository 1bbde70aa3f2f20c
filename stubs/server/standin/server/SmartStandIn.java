package standin.server;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.value.Value;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 替身 (stand-in)：選股精靈主機 (ws，RD2 協定)。封包：25 byte 大端表頭 (86 13 69 82、資料長、19、本體長、原長、
 * 訊息代號、2、序號、加密、壓縮、分割數、分割序) + msgpack 本體 (不壓縮)。回覆的代號為請求代號 + 1、序號同請求。
 * 策略與其條件在 data/smart.txt；符合的股票由 stocks.txt 的資料依條件算出。
 */
class SmartStandIn {
    private final StandInServer server;
    private int token;

    SmartStandIn(StandInServer server) {
        this.server = server;
    }

    /** smart.txt 的一列 */
    static class Strategy {
        String main, sub, id, name, horl, torChart, corRt, condition, type, rule;

        int uniqueId() {
            return Integer.parseInt(main + sub + id);
        }
    }

    List<Strategy> strategies() throws IOException {
        List<Strategy> list = new ArrayList<>();
        for (String[] f : server.table("smart.txt")) {
            Strategy s = new Strategy();
            s.main = f[0];
            s.sub = f[1];
            s.id = f[2];
            s.name = f[3];
            s.horl = f[4];
            s.torChart = f[5];
            s.corRt = f[6];
            s.condition = f[7];
            s.type = f[8];
            s.rule = f[9];
            list.add(s);
        }
        return list;
    }

    Strategy strategy(int uniqueId) throws IOException {
        for (Strategy s : strategies()) if (s.uniqueId() == uniqueId) return s;
        return null;
    }

    /** 依規則符合的股票代碼 (stocks.txt 順序) */
    List<String> matches(Strategy s) {
        List<String> codes = new ArrayList<>();
        if (s == null) return codes;
        String[] kv = s.rule.split("(?<=[=<>])", 2);
        String op = kv[0].substring(kv[0].length() - 1), key = kv[0].substring(0, kv[0].length() - 1), value = kv[1];
        for (StandInServer.Stock st : server.stocks.values()) {
            boolean ok;
            if (key.equals("sector")) ok = st.sector.equals(value);
            else if (key.equals("market")) ok = st.market.equals(value);
            else ok = op.equals(">") ? st.yClose > Double.parseDouble(value) : st.yClose < Double.parseDouble(value);
            if (ok) codes.add(st.code);
        }
        return codes;
    }

    /** 同時符合所有策略的股票 */
    List<String> matchesAll(List<Integer> ids) throws IOException {
        List<String> codes = null;
        for (int id : ids) {
            List<String> m = matches(strategy(id));
            if (codes == null) codes = m; else codes.retainAll(m);
        }
        return codes == null ? new ArrayList<>() : codes;
    }

    /** 不符合 (已汰除) 的股票：有報價而不在符合清單中的 */
    List<String> removed(List<String> matched) {
        List<String> codes = new ArrayList<>(server.stocks.keySet());
        codes.removeAll(matched);
        return codes;
    }

    /** 設定檔 JSON：Items (大類) → SubItems (中類) → Strategy */
    String settingJson() throws IOException {
        StringBuilder b = new StringBuilder("{\"Items\":[");
        String main = null, sub = null;
        for (Strategy s : strategies()) {
            if (!s.main.equals(main)) {
                if (main != null) b.append("]}]},");
                b.append("{\"id\":\"").append(s.main).append("\",\"name\":\"").append(s.main.equals("101") ? "精選" : "指標").append("\",\"SubItems\":[");
                main = s.main;
                sub = null;
            }
            if (!s.sub.equals(sub)) {
                if (sub != null) b.append("]},");
                b.append("{\"id\":\"").append(s.sub).append("\",\"name\":\"").append(s.sub).append("\",\"Strategy\":[");
                sub = s.sub;
            } else {
                b.append(",");
            }
            b.append("{\"id\":\"").append(s.id).append("\",\"name\":\"").append(StandInServer.json(s.name)).append("\",\"HorL\":\"").append(s.horl)
                    .append("\",\"TorChart\":\"").append(s.torChart).append("\",\"CorRT\":\"").append(s.corRt).append("\",\"Condition\":\"")
                    .append(StandInServer.json(s.condition)).append("\",\"type\":\"").append(s.type).append("\",\"returnBack\":[{\"name\":\"昨收\",\"desc\":\"前一交易日收盤價\"}]}");
        }
        if (main != null) b.append("]}]}");
        return b.append("]}").toString();
    }

    void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        while (true) {
            byte[] head = new byte[25];
            in.readFully(head);
            ByteBuffer h = ByteBuffer.wrap(head);
            if (h.getInt() != 0x86136982) throw new IOException("bad RD2 header");
            h.getShort();
            h.getShort();
            int bodyLen = h.getShort() & 0xffff;
            h.getShort();
            int messageId = h.getInt();
            h.get();
            int serial = h.getShort();
            h.get();
            if (h.get() != 0) throw new IOException("compressed RD2 body");
            byte[] body = new byte[bodyLen];
            in.readFully(body);
            List<Value> req = new ArrayList<>();
            MessageUnpacker up = MessagePack.newDefaultUnpacker(body);
            if (bodyLen > 0) req.addAll(up.unpackValue().asArrayValue().list());
            server.received.add("WS|" + messageId + "|" + req);
            boolean authed = messageId == 1025 || (token != 0 && !req.isEmpty() && req.get(0).isIntegerValue() && req.get(0).asIntegerValue().toInt() == token);
            byte[] answer = authed ? answer(messageId, req) : null;
            int ack = messageId == 1998 ? 1997 : messageId + 1;
            if (answer == null) {
                // 一般錯誤 (未認證或不提供的請求)：[錯誤碼, 訊息代號]
                MessageBufferPacker e = MessagePack.newDefaultBufferPacker();
                e.packArrayHeader(2).packShort((short) (authed ? 2 : 1)).packInt(messageId);
                answer = e.toByteArray();
                ack = 1999;
            }
            ByteBuffer p = ByteBuffer.allocate(25 + answer.length);
            p.putInt(0x86136982).putShort((short) (19 + answer.length)).putShort((short) 19).putShort((short) answer.length)
                    .putShort((short) answer.length).putInt(ack).put((byte) 2).putShort((short) serial).put((byte) 0).put((byte) 0)
                    .putShort((short) 0).putShort((short) 0).put(answer);
            synchronized (out) {
                out.write(p.array());
                out.flush();
            }
        }
    }

    private static List<Integer> ints(Value v) {
        List<Integer> ids = new ArrayList<>();
        for (Value i : v.asArrayValue()) ids.add(i.asIntegerValue().toInt());
        return ids;
    }

    /** 分頁：第 page 頁 (由 1 起) 的 rows 筆 */
    private static List<String> page(List<String> all, int page, int rows) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * rows);
        return all.subList(Math.min(from, all.size()), Math.min(from + rows, all.size()));
    }

    private static void pageInfo(MessageBufferPacker p, List<String> all, int page, int rows) throws IOException {
        p.packShort((short) Math.max(page, 1));
        p.packShort((short) rows);
        p.packShort((short) Math.max(1, (all.size() + rows - 1) / Math.max(rows, 1)));
        p.packShort((short) all.size());
    }

    private void matchRows(MessageBufferPacker p, List<String> codes, boolean withFields) throws IOException {
        p.packArrayHeader(codes.size());
        for (String code : codes) {
            p.packArrayHeader(withFields ? 3 : 2);
            p.packByte((byte) 'N');
            p.packString(code);
            if (withFields) {
                p.packArrayHeader(1);
                p.packFloat((float) server.stocks.get(code).yClose);
            }
        }
    }

    private static void dates(MessageBufferPacker p) throws IOException {
        p.packArrayHeader(1);
        p.packString(StandInServer.now("yyyyMMdd"));
    }

    byte[] answer(int messageId, List<Value> r) throws IOException {
        MessageBufferPacker p = MessagePack.newDefaultBufferPacker();
        switch (messageId) {
            case 1025: // 身份認證 → [token, 設定檔大小, 設定檔時間]
                token = 1 + (int) (System.nanoTime() & 0xffff);
                p.packArrayHeader(3).packInt(token).packInt(settingJson().length()).packString(StandInServer.now("yyyyMMddHHmmss"));
                break;
            case 1998: // 心跳
                p.packArrayHeader(1).packString("0");
                break;
            case 1003: // 設定檔
                p.packArrayHeader(1).packString(settingJson());
                break;
            case 1005: { // 大類的中類與策略 (符合數)
                int item = r.get(1).asIntegerValue().toInt();
                List<List<Strategy>> subs = new ArrayList<>();
                for (Strategy s : strategies()) {
                    if (Integer.parseInt(s.main) != item) continue;
                    if (subs.isEmpty() || !subs.get(subs.size() - 1).get(0).sub.equals(s.sub)) subs.add(new ArrayList<>());
                    subs.get(subs.size() - 1).add(s);
                }
                p.packArrayHeader(2).packShort((short) item).packArrayHeader(subs.size());
                for (List<Strategy> sub : subs) {
                    p.packArrayHeader(2).packShort(Short.parseShort(sub.get(0).sub)).packArrayHeader(sub.size());
                    for (Strategy s : sub) p.packArrayHeader(3).packShort(Short.parseShort(s.id)).packInt(s.uniqueId()).packShort((short) matches(s).size());
                }
                break;
            }
            case 1011: { // 多策略的符合數：[共同符合數, [[策略, 加上已選的共同符合數]...]]，列出已選以外的每個策略 (App 自己先放入已選的)
                List<Integer> ids = ints(r.get(1));
                List<Strategy> others = new ArrayList<>();
                for (Strategy s : strategies()) if (!ids.contains(s.uniqueId())) others.add(s);
                p.packArrayHeader(2).packShort((short) matchesAll(ids).size()).packArrayHeader(others.size());
                for (Strategy s : others) {
                    List<Integer> with = new ArrayList<>(ids);
                    with.add(s.uniqueId());
                    p.packArrayHeader(2).packInt(s.uniqueId()).packShort((short) matchesAll(with).size());
                }
                break;
            }
            case 1019: { // 各群組的共同符合數
                List<Value> groups = r.get(1).asArrayValue().list();
                p.packArrayHeader(1).packArrayHeader(groups.size());
                for (Value g : groups) p.packShort((short) matchesAll(ints(g.asArrayValue().get(0))).size());
                break;
            }
            case 1017: { // 已汰除：[[代碼], 頁, 筆數, 頁數, 總數]
                List<String> all = removed(matchesAll(ints(r.get(1))));
                int page = r.get(2).asIntegerValue().toInt(), rows = r.get(3).asIntegerValue().toInt();
                p.packArrayHeader(5);
                List<String> shown = page(all, page, rows);
                p.packArrayHeader(shown.size());
                for (String c : shown) p.packString(c);
                pageInfo(p, all, page, rows);
                break;
            }
            case 1023: { // 共同符合 (代碼)：[更新時間, [代碼], 頁, 筆數, 頁數, 總數, 汰除數]
                List<String> all = matchesAll(ints(r.get(1)));
                int page = r.get(2).asIntegerValue().toInt(), rows = r.get(3).asIntegerValue().toInt();
                p.packArrayHeader(7).packString(StandInServer.now("yyyyMMddHHmmss"));
                List<String> shown = page(all, page, rows);
                p.packArrayHeader(shown.size());
                for (String c : shown) p.packString(c);
                pageInfo(p, all, page, rows);
                p.packShort((short) removed(all).size());
                break;
            }
            case 1031: { // 共同符合：[日期, 時間, [[狀態, 代碼]], 頁, 筆數, 頁數, 總數, 汰除數]
                List<String> all = matchesAll(ints(r.get(1)));
                int page = r.get(2).asIntegerValue().toInt(), rows = r.get(3).asIntegerValue().toInt();
                p.packArrayHeader(8).packString(StandInServer.now("yyyyMMdd")).packString(StandInServer.now("HHmmss"));
                matchRows(p, page(all, page, rows), false);
                pageInfo(p, all, page, rows);
                p.packShort((short) removed(all).size());
                break;
            }
            case 1029: { // 單一策略：[策略, 日期, 時間, [[狀態, 代碼, [昨收]]], 頁, 筆數, 頁數, 總數, 汰除數]
                int id = r.get(1).asIntegerValue().toInt();
                List<String> all = matches(strategy(id));
                int page = r.get(3).asIntegerValue().toInt(), rows = r.get(4).asIntegerValue().toInt();
                p.packArrayHeader(9).packInt(id).packString(StandInServer.now("yyyyMMdd")).packString(StandInServer.now("HHmmss"));
                matchRows(p, page(all, page, rows), true);
                pageInfo(p, all, page, rows);
                p.packShort((short) removed(all).size());
                break;
            }
            case 1033: { // 歷史 (單一策略)：[日序, 策略, [日期], [[狀態, 代碼, [昨收]]], 頁, 筆數, 頁數, 總數, 汰除數]
                int day = r.get(1).asIntegerValue().toInt(), id = r.get(2).asIntegerValue().toInt();
                List<String> all = matches(strategy(id));
                int page = r.get(4).asIntegerValue().toInt(), rows = r.get(5).asIntegerValue().toInt();
                p.packArrayHeader(9).packByte((byte) day).packInt(id);
                dates(p);
                matchRows(p, page(all, page, rows), true);
                pageInfo(p, all, page, rows);
                p.packShort((short) removed(all).size());
                break;
            }
            case 1035: { // 歷史 (多策略)：[日序, [日期], [[狀態, 代碼]], 頁, 筆數, 頁數, 總數, 汰除數]
                int day = r.get(1).asIntegerValue().toInt();
                List<String> all = matchesAll(ints(r.get(2)));
                int page = r.get(3).asIntegerValue().toInt(), rows = r.get(4).asIntegerValue().toInt();
                p.packArrayHeader(8).packByte((byte) day);
                dates(p);
                matchRows(p, page(all, page, rows), false);
                pageInfo(p, all, page, rows);
                p.packShort((short) removed(all).size());
                break;
            }
            case 1039: { // 歷史已汰除：[日序, [代碼], 頁, 筆數, 頁數, 總數]
                int day = r.get(1).asIntegerValue().toInt();
                List<String> all = removed(matchesAll(ints(r.get(2))));
                int page = r.get(3).asIntegerValue().toInt(), rows = r.get(4).asIntegerValue().toInt();
                p.packArrayHeader(6).packByte((byte) day);
                List<String> shown = page(all, page, rows);
                p.packArrayHeader(shown.size());
                for (String c : shown) p.packString(c);
                pageInfo(p, all, page, rows);
                break;
            }
            default:
                return null;
        }
        return p.toByteArray();
    }
}
