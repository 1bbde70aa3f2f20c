/*
 * Turns replies into app objects. Text replies go through a reflective reader: rows splits the
 * control-character format into ordered key-value maps, and parseObject and parseList create
 * instances and set fields with matching names through field and convert, while "@" rows go to
 * addItem, which appends to a list or array field. Most telegram methods are thin wrappers that
 * pick the target class; some then derive extra data (option chains, chart totals, alert
 * grouping). SpNew JSON replies go through rootObject and rootList using Gson, periods turns
 * financial rows into series of one-letter columns, and parseFile reads the binary GETFILE layout
 * by offsets.
 */
package com.drateto.telegram.parser;

import android.content.Context;
import android.os.Bundle;

import com.drateto.network.TelegramUtility;
import com.drateto.telegram.object.AA5Dtrend;
import com.drateto.variable.object.Chart2Data;
import com.drateto.variable.object.DiagramData;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.PHot;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SearchData;
import com.drateto.variable.object.SmallNCData;
import com.drateto.variable.object.SpPdasn2sid2;
import com.drateto.variable.object.SpPdasn2sid2Interrelated;
import com.drateto.variable.object.SubscriptionPrefectureAlert;
import com.drateto.variable.object.SubscriptionPrefectureAlertDetail;
import com.drateto.variable.object.SubscriptionPrefectureData;
import com.drateto.variable.object.SubscriptionPrefectureDetail;
import com.drateto.variable.object.TNCData;
import com.drateto.variable.object.TickData;
import com.drateto.variable.object.nativeafter.ADCompany;
import com.drateto.variable.object.nativeafter.ADJornal;
import com.drateto.variable.object.nativeafter.FinancialItem;
import com.drateto.variable.object.nativeafter.NativeBalanceSheet;
import com.drateto.variable.object.nativeafter.NativeBuyTreasuryStockObject;
import com.drateto.variable.object.nativeafter.NativeDirectorQualityList;
import com.drateto.variable.object.nativeafter.NativeDividenditem;
import com.drateto.variable.object.nativeafter.NativeInvestInfo;
import com.drateto.variable.object.nativeafter.NativeMISMonthIncome;
import com.drateto.variable.object.nativeafter.NativeMISMonthIncomeItem;
import com.drateto.variable.object.nativeafter.NativeProfitLoss;
import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import com.drateto.variable.object.nativeafter.NativeRelateWarrantsList;
import com.drateto.variable.object.nativeafter.NativeSpNewDealer;
import com.drateto.variable.object.nativeafter.NativeSpNewPHold;
import com.drateto.variable.object.nativeafter.NativeSupportPress;
import com.drateto.variable.object.nativeafter.PMPortfolio;
import com.drateto.variable.object.nativeafter.StockinfoFinancialObject;
import com.drateto.variable.utility.STKItemUtility;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 解析 Peter (非 RDX) 電文。電文內容為文字：
 * 列 (row) 以 0x01 分隔，欄位以 0x02 分隔，欄位為 key 0x03 value；value 為 "n/a" 表示無值。
 * 物件以欄位名稱為 key：第一種列 (沒有 "@" 欄) 填入物件本身的欄位，
 * 帶 "@"=欄位名稱 的列是該 list / array 欄位的一個元素；數值 list / array 以逗號分隔寫在一個欄位。
 * 傳回多個物件時，物件之間以 0x04 分隔。
 */
public class PeterParser {

    /**
     * Each separator is a single control character with no regex meaning, so String.split on it
     * splits literally.
     */
    public static final String ROW = String.valueOf((char) 0x01);
    public static final String FIELD = String.valueOf((char) 0x02);
    public static final String KEY = String.valueOf((char) 0x03);
    public static final String RECORD = String.valueOf((char) 0x04);
    /** 列所屬的 list 欄位 */
    public static final String ITEM_OF = "@";

    /**
     * 拆成列，每列為依序的 key-value
     */
    public static ArrayList<LinkedHashMap<String, String>> rows(String data) {
        ArrayList<LinkedHashMap<String, String>> rows = new ArrayList<LinkedHashMap<String, String>>();
        // Null gives an empty list, so parseObject returns null for it.
        if (data == null) {
            return rows;
        }
        // split drops trailing empty strings, and rows that end up with no fields are skipped
        // below.
        for (String row : data.split(ROW)) {
            LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
            for (String field : row.split(FIELD)) {
                // Limit 2 keeps any later key separator inside the value.
                String[] kv = field.split(KEY, 2);
                // A field is dropped if it has no separator, an empty key or the NONE value, so a
                // target field with no value keeps what it had.
                if (kv.length != 2 || kv[0].length() == 0 || kv[1].equals(ParserTelegram.NONE)) {
                    continue;
                }
                // Keys are trimmed here; values are trimmed later in convert. A repeated key in a
                // row overwrites the value but keeps its first position.
                fields.put(kv[0].trim(), kv[1]);
            }
            if (!fields.isEmpty()) {
                rows.add(fields);
            }
        }
        return rows;
    }

    /**
     * Null stays null, which makes the object parsers return null.
     */
    private static String text(byte[] data) {
        return data == null ? null : TelegramUtility.readString(data);
    }

    // ---------------------------------------------------------------- 物件

    /**
     * 依欄位名稱把電文填入新的 cls 物件，沒有任何資料時回傳 null
     */
    public static <T> T parseObject(String data, Class<T> cls) {
        ArrayList<LinkedHashMap<String, String>> rows = rows(data);
        if (rows.isEmpty()) {
            return null;
        }
        try {
            // cls needs an accessible no-argument constructor. Any exception, including one from
            // addItem, discards the partly filled object and returns null.
            T obj = cls.newInstance();
            for (LinkedHashMap<String, String> row : rows) {
                String listName = row.get(ITEM_OF);
                // Every row without "@" fills the same object, so a later row overwrites fields
                // with the same name.
                if (listName == null) {
                    fill(obj, row);
                } else {
                    addItem(obj, listName, row);
                }
            }
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 多筆物件：有 0x04 時每段是一個物件，否則每一列是一個物件
     */
    public static <T> ArrayList<T> parseList(String data, Class<T> cls) {
        ArrayList<T> list = new ArrayList<T>();
        if (data == null) {
            return list;
        }
        // With RECORD, each segment goes through parseObject and can carry "@" rows. Without it,
        // each row becomes its own flat object; an "@" key matches no field there, and an instance
        // that fails is skipped while the rest are kept.
        if (data.contains(RECORD)) {
            for (String record : data.split(RECORD)) {
                T obj = parseObject(record, cls);
                if (obj != null) {
                    list.add(obj);
                }
            }
        } else {
            for (LinkedHashMap<String, String> row : rows(data)) {
                try {
                    T obj = cls.newInstance();
                    fill(obj, row);
                    list.add(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    private static Field field(Class<?> cls, String name) {
        // Walks up through superclasses so inherited fields are filled. The first class that
        // declares the name decides: if that field is static or final, null is returned without
        // looking further.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
                    return null;
                }
                // Lets private and protected fields be set.
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // 往父類別找
            }
        }
        return null;
    }

    /**
     * 把一列的值依名稱填入物件欄位，沒有的欄位略過
     */
    public static void fill(Object obj, Map<String, String> row) {
        for (Map.Entry<String, String> e : row.entrySet()) {
            Field f = field(obj.getClass(), e.getKey());
            if (f == null) {
                continue;
            }
            try {
                // convert gives null for types it does not handle, and that field is left unset. A
                // bad number throws, is caught below, and skips only this field.
                Object value = convert(f.getType(), f.getGenericType(), e.getValue());
                if (value != null) {
                    f.set(obj, value);
                }
            } catch (Exception ex) {
                // 格式不符的值不填
            }
        }
    }

    /**
     * Appends one element built from row to the list or array field named listName. Fields with an
     * element type that cannot be found, or an item that cannot be built, are ignored.
     */
    @SuppressWarnings("unchecked")
    private static void addItem(Object obj, String listName, Map<String, String> row) throws Exception {
        Field f = field(obj.getClass(), listName);
        if (f == null) {
            return;
        }
        Class<?> type = f.getType();
        Class<?> itemType = elementType(f.getType(), f.getGenericType());
        if (itemType == null) {
            return;
        }
        Object item = newItem(itemType, row);
        if (item == null) {
            return;
        }
        // A null list field is given a new ArrayList; an existing list is appended to.
        if (List.class.isAssignableFrom(type)) {
            List<Object> list = (List<Object>) f.get(obj);
            if (list == null) {
                list = new ArrayList<Object>();
                f.set(obj, list);
            }
            list.add(item);
        } else if (type.isArray()) {
            Object old = f.get(obj);
            int length = old == null ? 0 : Array.getLength(old);
            Object array = Array.newInstance(itemType, length + 1);
            if (old != null) {
                System.arraycopy(old, 0, array, 0, length);
            }
            Array.set(array, length, item);
            f.set(obj, array);
        }
    }

    /**
     * list / array 的一個元素：簡單型別或陣列取 "v" 欄，物件則依欄位名稱填入
     */
    private static Object newItem(Class<?> itemType, Map<String, String> row) throws Exception {
        // Simple or array elements take their value from the "v" field; a row without "v" adds
        // nothing.
        if (isSimple(itemType) || itemType.isArray()) {
            String v = row.get("v");
            return v == null ? null : convert(itemType, itemType, v);
        }
        // Object elements are filled by name from the same row; the "@" key itself matches no
        // field.
        Object item = itemType.newInstance();
        fill(item, row);
        return item;
    }

    private static Class<?> elementType(Class<?> type, Type generic) {
        if (type.isArray()) {
            return type.getComponentType();
        }
        // Only a List whose type argument is a concrete class qualifies (ArrayList<Integer> gives
        // Integer). A raw List or a type variable gives null, and such fields are skipped.
        if (List.class.isAssignableFrom(type) && generic instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) generic).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                return (Class<?>) arg;
            }
        }
        return null;
    }

    private static boolean isSimple(Class<?> c) {
        return c == String.class || c.isPrimitive() || Number.class.isAssignableFrom(c) || c == Boolean.class;
    }

    private static Object convert(Class<?> type, Type generic, String value) {
        // Trimmed first, so " 12 " parses as 12.
        value = value.trim();
        if (type == String.class) {
            return value;
        }
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(value);
        }
        if (type == long.class || type == Long.class) {
            return Long.valueOf(value);
        }
        if (type == float.class || type == Float.class) {
            return Float.valueOf(value);
        }
        if (type == double.class || type == Double.class) {
            return Double.valueOf(value);
        }
        if (type == boolean.class || type == Boolean.class) {
            // True for Y or true in any case and for "1"; anything else is false, so this case
            // never throws.
            return Boolean.valueOf("Y".equalsIgnoreCase(value) || "1".equals(value) || "true".equalsIgnoreCase(value));
        }
        if (type == short.class || type == Short.class) {
            return Short.valueOf(value);
        }
        if (type == byte.class || type == Byte.class) {
            return Byte.valueOf(value);
        }
        Class<?> element = elementType(type, generic);
        if (element != null && (isSimple(element) || element.isArray())) {
            // 以逗號分隔的數值 list / array
            String[] parts = value.length() == 0 ? new String[0] : value.split(",", -1);
            if (type.isArray()) {
                Object array = Array.newInstance(element, parts.length);
                for (int i = 0; i < parts.length; i++) {
                    Array.set(array, i, convert(element, element, parts[i]));
                }
                return array;
            }
            ArrayList<Object> list = new ArrayList<Object>();
            for (String part : parts) {
                list.add(convert(element, element, part));
            }
            return list;
        }
        // Other types, such as nested objects or lists of objects, return null and stay unset;
        // lists of objects are filled only through "@" rows.
        return null;
    }

    // ---------------------------------------------------------------- 報價

    /**
     * GETSTK：每列一檔商品 (p = 代碼，其餘為 DratetoColumn 欄位)
     */
    public static STKItemArray parseSTK(byte[] data, boolean isQuery) {
        // DratetoParser builds the items from the text; if it returns null, so does this.
        ArrayList<STKItem> list = DratetoParser.parseSTK(text(data));
        if (list == null) {
            return null;
        }
        specialTags(text(data), list);
        if (isQuery) {
            // 查詢結果帶昨收：漲跌、幅度等衍生值在此算好 (同 RDXParser.parseSTK)
            for (STKItem item : list) {
                STKItemUtility.calculate(item);
            }
        }
        STKItemArray result = new STKItemArray();
        result.list = list;
        // This format has no paging, so count and total are both the number of items parsed.
        result.count = list.size();
        result.total = list.size();
        return result;
    }

    /**
     * 商品列的 I 欄 (每行 鍵=值，如海外契約的 1=FTXO)：同 RDXParser 存進 specialTag，鍵前加 "I_" (I_1 為海外下單畫面的商品代碼)；
     * DratetoParser 不讀此欄。列依 DratetoParser 的順序 (略過空列)
     */
    private static void specialTags(String data, ArrayList<STKItem> list) {
        int at = 0;
        for (String row : data.split(ROW)) {
            if (row.length() == 0) {
                continue;
            }
            if (at >= list.size()) {
                return;
            }
            STKItem stk = list.get(at++);
            for (String field : row.split(FIELD)) {
                String[] kv = field.split(KEY, 2);
                if (kv.length != 2 || !kv[0].equals("I")) {
                    continue;
                }
                // A new Bundle replaces any earlier one for this item. Tags are split on CRLF, and
                // a tag must split on "=" into exactly two parts, so a value that contains "=" is
                // dropped. Both "1" and "_1" become the key "I_1".
                stk.specialTag = new Bundle();
                for (String tag : kv[1].split("\r\n")) {
                    String[] pair = tag.split("=");
                    if (pair.length == 2) {
                        stk.specialTag.putString("I" + (pair[0].startsWith("_") ? pair[0] : "_" + pair[0]), pair[1]);
                    }
                }
            }
        }
    }

    public static ArrayList<STKItem> parseSearch(byte[] data) {
        return DratetoParser.parseSTK(text(data));
    }

    /**
     * 查詢結果：商品列後可以有 0x04 分隔的左、右視窗 (複委託) 兩段商品列
     */
    public static SearchData parseSearchV2(byte[] data) {
        String content = text(data);
        if (content == null) {
            return null;
        }
        // Limit -1 keeps empty segments so positions line up, and parts[0] always exists. Missing
        // left or right segments leave those fields of SearchData as they were.
        String[] parts = content.split(RECORD, -1);
        SearchData search = new SearchData();
        search.stk = DratetoParser.parseSTK(parts[0]);
        search.count = search.stk.size();
        search.total = search.stk.size();
        if (parts.length > 1) {
            search.leftStk = DratetoParser.parseSTK(parts[1]);
            search.leftCount = search.leftStk.size();
        }
        if (parts.length > 2) {
            search.rightStk = DratetoParser.parseSTK(parts[2]);
            search.rightCount = search.rightStk.size();
        }
        return search;
    }

    public static TickData parseGETTICK(byte[] data, boolean type) {
        // GETTICK, GETETICK and GETDEALSD replies are all filled into TickData by field name.
        return parseObject(text(data), TickData.class);
    }

    public static TickData parseGETETICK(byte[] data) {
        return parseObject(text(data), TickData.class);
    }

    public static TickData parseGETDEALSD(byte[] data) {
        return parseObject(text(data), TickData.class);
    }

    public static PHot parsePHot(String data) {
        return parseObject(data, PHot.class);
    }

    /**
     * GETOPTEX：OptionData 的欄位 (月份、履約價…)，0x04 後為標的一列，再 0x04 後為各履約價的買權、賣權列 (依序交錯)
     */
    public static OptionData parseOptEX(byte[] data) {
        // String.valueOf turns null into the text "null", which has no key separator, so
        // parseObject returns null and the method returns null.
        String[] parts = String.valueOf(text(data)).split(RECORD, -1);
        OptionData option = parseObject(parts[0], OptionData.class);
        // With fewer than three segments only the OptionData fields are filled.
        if (option == null || parts.length < 3) {
            return option;
        }
        ArrayList<STKItem> target = DratetoParser.parseSTK(parts[1]);
        ArrayList<STKItem> items = DratetoParser.parseSTK(parts[2]);
        // Items pair up as call and put. With 7 items there are 3 of each, and the item at index 6
        // is not used.
        String[] calls = new String[items.size() / 2], puts = new String[items.size() / 2];
        for (int i = 0; i < calls.length * 2; i++) {
            STKItem item = items.get(i);
            STKItemUtility.calculate(item);
            option.setOptionById(item.code, item);
            option.setOptionPosition(i, item.code);
            // Even indices are calls and odd indices puts, and both share strike position i/2:
            // items 4 and 5 are position 2.
            if (i % 2 == 0) {
                calls[i / 2] = item.code;
                option.setCallDataByCode(item.code, item);
                option.setCallPositionByCode(item.code, i / 2);
            } else {
                puts[i / 2] = item.code;
                option.setPutDataByCode(item.code, item);
                option.setPutPositionByCode(item.code, i / 2);
            }
        }
        option.setCallCodes(calls);
        option.setPutCodes(puts);
        // Only the first row of the underlying segment is used.
        if (target != null && !target.isEmpty()) {
            STKItemUtility.calculate(target.get(0));
            option.setTarget(target.get(0));
        }
        return option;
    }

    // ---------------------------------------------------------------- 走勢、技術線圖

    public static DiagramData parseChart(String stkcode, String type, byte[] data) {
        DiagramData diagram = parseObject(text(data), DiagramData.class);
        if (diagram != null) {
            // Set after parsing, so these override any fields with the same names in the reply.
            diagram.idCode = stkcode;
            diagram.dataType = type;
        }
        return diagram;
    }

    public static DiagramData parseChart2(String stkcode, String type, byte[] data) {
        // Same parsing as parseChart.
        return parseChart(stkcode, type, data);
    }

    public static Chart2Data parseChart2(STKItem stk, String data) {
        Chart2Data chart = parseObject(data, Chart2Data.class);
        // Totals are worked out only when the close, year and month lists are all present.
        if (chart != null && chart.close != null && chart.year != null && chart.month != null) {
            chart2Totals(chart);
        }
        return chart;
    }

    /**
     * 回覆只帶各根的值 (舊的在前)：收盤價的字、最高與最低收盤價、最大量、各年與各月的根數由各根算出 (同 RDXParser.parseRTChartRDX)
     */
    private static void chart2Totals(Chart2Data chart) {
        chart.closeText = new ArrayList<String>();
        chart.diffYearCount = new ArrayList<Integer>();
        chart.diffMonthCount = new ArrayList<Integer>();
        for (int i = 0; i < chart.close.size(); i++) {
            double close = chart.close.get(i);
            chart.closeText.add(String.valueOf(close));
            // The first close seeds both extremes. Closes 10, 12, 9 give max 12 and min 9.
            if (i == 0 || close > chart.maxPrice) {
                chart.maxPrice = close;
                chart.maxPriceText = String.valueOf(close);
            }
            if (i == 0 || close < chart.minPrice) {
                chart.minPrice = close;
                chart.minPriceText = String.valueOf(close);
            }
            if (chart.volume != null && i < chart.volume.size()) {
                // Takes the larger of the value already in maxVolume and each volume; a shorter
                // volume list is read only as far as it goes.
                chart.maxVolume = Math.max(chart.maxVolume, chart.volume.get(i));
            }
            // year and month need at least as many entries as close. Each run of equal neighbors
            // counts once: years A, A, B give diffYearCount [2, 1].
            boolean sameYear = i > 0 && chart.year.get(i).equals(chart.year.get(i - 1));
            boolean sameMonth = i > 0 && chart.month.get(i).equals(chart.month.get(i - 1));
            if (sameYear) chart.diffYearCount.set(chart.diffYearCount.size() - 1, chart.diffYearCount.get(chart.diffYearCount.size() - 1) + 1);
            else chart.diffYearCount.add(1);
            if (sameMonth) chart.diffMonthCount.set(chart.diffMonthCount.size() - 1, chart.diffMonthCount.get(chart.diffMonthCount.size() - 1) + 1);
            else chart.diffMonthCount.add(1);
        }
    }

    public static TNCData parseNC(STKItem stk, byte[] data) {
        return parseObject(text(data), TNCData.class);
    }

    public static ArrayList<NCData> parseNCEX(STKItem stk, byte[] data) {
        // Each row or RECORD segment becomes one NCData.
        return parseList(text(data), NCData.class);
    }

    public static ArrayList<SmallNCData> SmallNCdataParser(String data) {
        return parseList(data, SmallNCData.class);
    }

    public static AA5Dtrend parserAA5Dtrend(STKItem stk, String data) {
        // Rows with "@" set to tick become elements of the AA5Dtrend tick array.
        return parseObject(data, AA5Dtrend.class);
    }

    // ---------------------------------------------------------------- 排行、申購、資料

    public static SpPdasn2sid2 parseSpPdasn2sid2(String data, boolean isFillInfo, boolean isSpace) {
        // Filled only by field name from the text.
        return parseObject(data, SpPdasn2sid2.class);
    }

    public static SpPdasn2sid2Interrelated parseSpPdasn2sid2Iterrelated(String data, boolean isFillInfo) {
        return parseObject(data, SpPdasn2sid2Interrelated.class);
    }

    public static SpPdasn2sid2Interrelated parseSpPdasn2sid2IterrelatedOption(String data) {
        return parseObject(data, SpPdasn2sid2Interrelated.class);
    }

    /**
     * 由檔案內容取出 first 與 second 兩段之間的資料再解析 (沒有標記時解析全部)
     */
    public static SpPdasn2sid2Interrelated parseGetFileIterrelatedOption(String data, String first, String second) {
        if (data == null) {
            return null;
        }
        // For "xxAyyBzz" with first "A" and second "B" the result is "yy". Without second, or if
        // second is not found, it runs to the end. Without first, or if first is not found, all of
        // data is used.
        int start = first == null ? -1 : data.indexOf(first);
        String part = data;
        if (start >= 0) {
            start += first.length();
            // second is searched for only after the end of first.
            int end = second == null ? -1 : data.indexOf(second, start);
            part = end >= 0 ? data.substring(start, end) : data.substring(start);
        }
        return parseObject(part, SpPdasn2sid2Interrelated.class);
    }

    public static SubscriptionPrefectureData parseFQS(String data) {
        return parseObject(data, SubscriptionPrefectureData.class);
    }

    /**
     * 提醒列 ("@"=item) 依代碼分組放入 data：連續同代碼為一組 (同 RDXParser.parserCAagetAlert)
     */
    public static SubscriptionPrefectureAlert parseFQSAlert(String data) {
        SubscriptionPrefectureAlert alert = parseObject(data, SubscriptionPrefectureAlert.class);
        if (alert != null && alert.item != null) {
            alert.data = new ArrayList<ArrayList<SubscriptionPrefectureAlertDetail>>();
            for (SubscriptionPrefectureAlertDetail detail : alert.item) {
                // Only neighbors group: codes X, X, Y, X give [[X, X], [Y], [X]].
                if (alert.data.isEmpty() || !detail.code.equals(alert.data.get(alert.data.size() - 1).get(0).code)) {
                    alert.data.add(new ArrayList<SubscriptionPrefectureAlertDetail>());
                }
                alert.data.get(alert.data.size() - 1).add(detail);
            }
        }
        return alert;
    }

    /**
     * terms (各提醒項目是否開啟) 由畫面切換，起始為空 (皆未開啟，同 RDXParser.parseAEgetDetail)
     */
    public static SubscriptionPrefectureDetail parseFQSDetail(String data) {
        SubscriptionPrefectureDetail detail = parseObject(data, SubscriptionPrefectureDetail.class);
        if (detail != null) {
            // Overwrites any terms that came from the reply.
            detail.terms = new Bundle();
        }
        return detail;
    }

    /**
     * 每列一則 (各欄依序)
     */
    public static String[][] parseNews(byte[] data) {
        // Values are in field order, without their keys.
        return table(text(data));
    }

    private static String[][] table(String data) {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        if (data == null) {
            return new String[0][];
        }
        for (String row : data.split(ROW)) {
            ArrayList<String> values = new ArrayList<String>();
            for (String field : row.split(FIELD)) {
                String[] kv = field.split(KEY, 2);
                // Fields with no separator or an empty key are dropped, so rows can differ in
                // length.
                if (kv.length != 2 || kv[0].length() == 0) {
                    continue;
                }
                // 無值的欄保留位置
                values.add(kv[1].equals(ParserTelegram.NONE) ? "" : kv[1]);
            }
            if (!values.isEmpty()) {
                rows.add(values.toArray(new String[0]));
            }
        }
        return rows.toArray(new String[0][]);
    }

    /**
     * 第一列的欄位放入 Bundle (字串)；intKeys 放整數，arrayKeys 以逗號拆成字串陣列
     */
    private static Bundle bundle(String data, String[] intKeys, String[] arrayKeys) {
        Bundle bundle = new Bundle();
        ArrayList<LinkedHashMap<String, String>> rows = rows(data);
        if (rows.isEmpty()) {
            return bundle;
        }
        // Only the first row is read; any later rows are ignored.
        for (Map.Entry<String, String> e : rows.get(0).entrySet()) {
            bundle.putString(e.getKey(), e.getValue());
        }
        for (String key : intKeys) {
            if (bundle.containsKey(key)) {
                try {
                    // The int replaces the string under the same key, so getString on that key no
                    // longer returns the text. A value that is not an integer removes the key
                    // entirely.
                    bundle.putInt(key, Integer.parseInt(bundle.getString(key).trim()));
                } catch (NumberFormatException e) {
                    bundle.remove(key);
                }
            }
        }
        for (String key : arrayKeys) {
            if (bundle.containsKey(key)) {
                // "A,B" gives ["A", "B"]; trailing empty parts are dropped by split.
                bundle.putStringArray(key, bundle.getString(key).split(","));
            }
        }
        return bundle;
    }

    /**
     * GETTD 回覆：每列 key=value (同 WebAfterView.parseData)，列中最後一個 NUL 之前的字略去
     */
    public static Bundle parseTD(String data) {
        Bundle bundle = new Bundle();
        // String.valueOf turns null into one "null" line with no "=", so the result is an empty
        // Bundle.
        for (String record : String.valueOf(data).split("\n")) {
            // lastIndexOf(0) finds the NUL character and is -1 when there is none, so the whole
            // line is kept. Limit 2 keeps later "=" in the value: "a=b=c" maps a to "b=c".
            String[] kv = record.substring(record.lastIndexOf(0) + 1).trim().split("=", 2);
            if (kv.length == 2) {
                bundle.putString(kv[0], kv[1]);
            }
        }
        return bundle;
    }

    /**
     * SYSLOGIN 回覆：CODE 為整數、MARKET 為逗號分隔的市場，其餘為字串 (MSG、GUID、SYSGSN、GSTKS…)
     */
    public static Bundle parseSysLogin(Context context, byte[] data) {
        return bundle(text(data), new String[]{"CODE"}, new String[]{"MARKET"});
    }

    /**
     * GETFILE 回覆 (二進位)：byte STATUS、14 byte VERSION (yyyyMMddHHmmss)、
     * int32 名稱長度 + 名稱 (UTF-8)、int32 資料長度 + 資料 (little-endian)。
     * STATUS 0/1 帶有檔案，其他值只有 NAME / STATUS / VERSION。
     */
    public static Bundle parseFile(byte[] data) {
        Bundle bundle = new Bundle();
        // 19 bytes cover the status, the 14-byte version and the 4-byte name length; anything
        // shorter gives an empty Bundle.
        if (data == null || data.length < 19) {
            return bundle;
        }
        bundle.putByte("STATUS", data[0]);
        bundle.putByteArray("VERSION", TelegramUtility.readBytes(data, 1, 14));
        int index = 15;
        int nameLength = TelegramUtility.getIntegerFromBytes(data, index);
        index += 4;
        // A negative name length, or one longer than the bytes left, returns only STATUS and
        // VERSION.
        if (nameLength < 0 || nameLength > data.length - index) {
            return bundle;
        }
        bundle.putString("NAME", TelegramUtility.readString(data, index, nameLength));
        index += nameLength;
        // With a 5-byte name, the name fills offsets 19–23, the data length is at 24–27 and the
        // payload starts at 28. Without those 4 bytes, or if the length is out of range, DATA is
        // absent.
        if (data.length - index >= 4) {
            int dataLength = TelegramUtility.getIntegerFromBytes(data, index);
            index += 4;
            if (dataLength >= 0 && dataLength <= data.length - index) {
                bundle.putByteArray("DATA", TelegramUtility.readBytes(data, index, dataLength));
            }
        }
        return bundle;
    }

    /**
     * 警示條件：每列一個條件 (stk 代碼、n 名稱、id 條件種類、val 值、xcnts 次數、expire 期限)，
     * 依代碼放 ArrayList&lt;Bundle&gt;，另有 NAME_TABLE、NAME、CODE (與 RDXParser.parseAlerts 相同)
     */
    public static Bundle parseAlerts(String data) {
        Bundle inputTank = new Bundle();
        Bundle nameTable = new Bundle();
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> codes = new ArrayList<String>();
        for (LinkedHashMap<String, String> row : rows(data)) {
            String code = row.get("stk");
            // Rows without stk are skipped.
            if (code == null) {
                continue;
            }
            // The row's n wins; otherwise an earlier name is kept, or the code itself is used, so
            // every code maps to some name.
            nameTable.putString(code, row.get("n") != null ? row.get("n") : nameTable.getString(code, code));
            // Codes and names are kept in first-seen order with no duplicates.
            if (!codes.contains(code)) {
                codes.add(code);
            }
            String name = row.get("n");
            if (name != null && !names.contains(name)) {
                names.add(name);
            }
            String kind = row.get("id");
            // A row without id registers only its code and name, with no condition.
            if (kind == null) {
                continue;
            }
            ArrayList<Bundle> termBundle = inputTank.getParcelableArrayList(code);
            if (termBundle == null) {
                termBundle = new ArrayList<Bundle>();
            }
            String value = row.get("val") == null ? "" : row.get("val");
            if ("10".equals(kind) && value.length() > 0) {
                // 10 為時間換算成HH:MM
                int minutes = (int) Double.parseDouble(value);
                // "570" gives 09:30 and "570.9" is cut to the same. A value that is not numeric
                // throws out of this method.
                value = String.format("%02d:%02d", minutes / 60, minutes % 60);
            }
            Bundle bun = new Bundle();
            bun.putString("ItemCode", code);
            bun.putString("ConditionType", kind);
            bun.putString("ConditionValue", value);
            bun.putString("ConditionCount", row.get("xcnts") == null ? "" : row.get("xcnts"));
            bun.putString("ConditionDate", row.get("expire") == null ? "" : row.get("expire"));
            termBundle.add(bun);
            // Put back on every row because a new list is created for the first condition of a
            // code.
            inputTank.putParcelableArrayList(code, termBundle);
        }
        // These keys share the Bundle with the code keys.
        inputTank.putBundle("NAME_TABLE", nameTable);
        inputTank.putStringArray("NAME", names.toArray(new String[0]));
        inputTank.putStringArray("CODE", codes.toArray(new String[0]));
        return inputTank;
    }

    public static Bundle parseAlert(String data) {
        // Same result as parseAlerts.
        return parseAlerts(data);
    }

    // ---------------------------------------------------------------- 個股基本資料、財務

    /** 財務報表彈窗 (Stockinfo_Financial_*) 與盤後頁送同一份 SpNew… 電文：root 的 item 陣列每期一列 (yq、t、a 起各欄) */
    public static StockinfoFinancialObject parserStockinfo_Data(String data) {
        return rootObject(data, StockinfoFinancialObject.class);
    }

    /**
     * 個股盤後 (SpNew…) 的回覆是 JSON {"root":{"rc":"000", 欄位…, "item":[…]}}：ParserTelegram.parseResult 讀同一個 rc，
     * RDX 路徑也把 json 交給這些方法。物件由 root 的欄位填入；多筆時為 root 的 item 陣列
     */
    private static <T> T rootObject(String data, Class<T> cls) {
        try {
            // org.json picks out root and Gson maps its fields onto cls. Any failure, such as bad
            // JSON or no root object, returns null.
            return new Gson().fromJson(new JSONObject(data).getJSONObject("root").toString(), cls);
        } catch (Exception e) {
            return null;
        }
    }

    private static <T> ArrayList<T> rootList(String data, Class<T> cls) {
        ArrayList<T> list = new ArrayList<T>();
        try {
            // Never returns null: on an error the list holds only the items parsed before it, and
            // it may be empty.
            JSONArray items = new JSONObject(data).getJSONObject("root").getJSONArray("item");
            for (int i = 0; i < items.length(); i++) {
                list.add(new Gson().fromJson(items.getJSONObject(i).toString(), cls));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 財務報表 (SpNewProfit/Asset/CashFlow/FinRatio…) 的 root.item 每期一列，與 Stockinfo_Financial_* 彈窗同讀：yq 季別、t 為 A 單季或 B 累計
     * (無 t 的時點數兩者皆列)、a 起各欄。盤後頁的一個序列取 t 相符的各期，data 依 keys 的欄名順序
     */
    private static ArrayList<NativeProfitLossItem> periods(ArrayList<FinancialItem> rows, String t, String keys) {
        ArrayList<NativeProfitLossItem> list = new ArrayList<NativeProfitLossItem>();
        try {
            for (FinancialItem row : rows) {
                // Rows without t go into both the A and B series.
                if (row.t != null && !row.t.equals(t)) continue;
                NativeProfitLossItem item = new NativeProfitLossItem();
                item.quarter = row.yq;
                item.data = new String[keys.length()];
                for (int i = 0; i < keys.length(); i++) {
                    // Each letter reads the public String field of that name; "cfj" gives [c, f,
                    // j]. Fields must be public Strings. An unknown letter throws, and the catch
                    // below ends the whole loop, returning the periods built so far.
                    item.data[i] = (String) FinancialItem.class.getField(keys.substring(i, i + 1)).get(row);
                }
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** 損益表型 (圖 pic、表 list，各分單季與累計) */
    private static NativeProfitLoss profitLoss(String data, String pic, String list) {
        ArrayList<FinancialItem> rows = rootList(data, FinancialItem.class);
        NativeProfitLoss result = new NativeProfitLoss();
        // Each series scans the same rows again, and periods stay in reply order.
        result.pic_unit_q = periods(rows, "A", pic);
        result.pic_total = periods(rows, "B", pic);
        result.list_unit_q = periods(rows, "A", list);
        result.list_total = periods(rows, "B", list);
        return result;
    }

    /** 資產負債表型 (圖 pic、表 list、比率 rate，各分單季與累計) */
    private static NativeBalanceSheet balanceSheet(String data, String pic, String list, String rate) {
        ArrayList<FinancialItem> rows = rootList(data, FinancialItem.class);
        NativeBalanceSheet result = new NativeBalanceSheet();
        result.pic_unit_q = periods(rows, "A", pic);
        result.pic_total = periods(rows, "B", pic);
        result.list_unit_q = periods(rows, "A", list);
        result.list_total = periods(rows, "B", list);
        result.rate_unit_q = periods(rows, "A", rate);
        result.rate_total = periods(rows, "B", rate);
        return result;
    }

    /**
     * 資產負債表 (a 現金、b 應收帳款、c 存貨、d 流動資產、e 固定資產、f 非流動資產、g 資產總額、h 短期借款、i 應付帳款、j 流動負債、k 長期負債、
     * l 非流動負債、m 負債總額、n 股本、o 保留盈餘、p 權益總額、q 流動比率、r 負債比率、s 現金佔流動資產比、u 應收票據及帳款佔資產比)：頁依圖例順序讀，
     * 圖為股東權益、負債 (兩者疊成資產)、資產、流動資產、流動負債，表七項，變現比為 s、u
     */
    public static NativeBalanceSheet parserSpNewAsset(String data, boolean isFlag) {
        // Keys give the column order for each series; see the letter list above.
        return balanceSheet(data, "pmgdj", "gdfmjlp", "su");
    }

    /** 現金流量表 (a 營業、b 投資、c 籌資活動、d 本期現金增減、e 自由現金流、f 每股自由現金流)：圖為淨現金流與三項活動，表五項 */
    public static NativeProfitLoss parserSpNewCashFlow(String data) {
        return profitLoss(data, "dabc", "abcde");
    }

    public static ADCompany parserSpNewCompany(String data) {
        return rootObject(data, ADCompany.class);
    }

    public static NativeSpNewDealer parserSpNewDealer(String data) {
        return rootObject(data, NativeSpNewDealer.class);
    }

    public static ArrayList<NativeDividenditem> parserSpNewDividend(String data) {
        return rootList(data, NativeDividenditem.class);
    }

    public static ArrayList<NativeDividenditem> parserSpNewExInter(String data) {
        return rootList(data, NativeDividenditem.class);
    }

    /** 獲利能力：獲利 (圖) 為 a 毛利率、b 營業利益率、c 稅前淨利率、d 稅後淨利率、g 每股稅後淨利，報酬 (表) 為 e 資產報酬率、f 股東權益報酬率 */
    public static NativeProfitLoss parserSpNewFinRatio1(String data) {
        // Only a, b, c, d and g go to the chart series, while e and f fill the table.
        return profitLoss(data, "abcdg", "ef");
    }

    /** 償債能力：a 流動比率、b 速動比率、c 負債比率 */
    public static NativeProfitLoss parserSpNewFinRatio2(String data) {
        return profitLoss(data, "abc", "abc");
    }

    /**
     * 經營能力 (a 營收、b 毛利、c 營業利益、d 稅後淨利、e 稅前淨利成長率，f 總資產、g 應收帳款、h 存貨、i 固定資產週轉率，j 收現天數、k 存貨週轉天數，
     * l 每股稅後淨利)：頁依圖例順序讀，成長率 (pic，圖畫前四項) 為營業收入、營業利益、稅前淨利、稅後淨利與 EPS(元)，週轉率 (rate) 為應收帳款、存貨、
     * 固定資產、總資產，變現 (list) 為收現天數、存貨週轉天數
     */
    public static NativeBalanceSheet parserSpNewFinRatio3(String data) {
        return balanceSheet(data, "acedl", "jk", "ghif");
    }

    public static NativeInvestInfo parserSpNewInvest(String data) {
        return rootObject(data, NativeInvestInfo.class);
    }

    public static ArrayList<ADJornal> parserSpNewMJornalStk(String data) {
        return rootList(data, ADJornal.class);
    }

    public static PMPortfolio parserSpNewMthRev(String data) {
        return rootObject(data, PMPortfolio.class);
    }

    /** 股權分散：root 的 item 每類一列 (a 股東類別、b 人數、c 張數、d 比例)，頁面依序讀 [0]..[3] */
    public static String[][] parserSpNewOwner(String data) {
        ArrayList<FinancialItem> rows = rootList(data, FinancialItem.class);
        String[][] table = new String[rows.size()][];
        for (int i = 0; i < rows.size(); i++) {
            // Columns a to d of each row, in reply order; null fields stay null.
            table[i] = new String[]{rows.get(i).a, rows.get(i).b, rows.get(i).c, rows.get(i).d};
        }
        return table;
    }

    public static NativeSpNewPHold parserSpNewPHold(String data) {
        return rootObject(data, NativeSpNewPHold.class);
    }

    public static ArrayList<NativeDirectorQualityList> parserSpNewPStk(String data) {
        return rootList(data, NativeDirectorQualityList.class);
    }

    /**
     * 損益表 (a 營業收入、b 營業成本、c 營業毛利、e 營業費用、f 營業利益、g 營業外收支、h 稅前淨利、i 所得稅費用、j 稅後淨利、k 每股盈餘)：
     * 圖為毛利、營業利益、稅後淨利，表十項
     */
    public static NativeProfitLoss parserSpNewProfit(String data) {
        return profitLoss(data, "cfj", "abcefghijk");
    }

    /**
     * 月營收：root 的 item 每月一列 (與 Stockinfo_Financial_Monthincome 同讀：a 年/月、b 營收、c 累計營收、d 月增率、e 年增率、
     * f 月均價、g 累計年增率)，新的在前；盤後頁依年分組
     */
    public static ArrayList<NativeMISMonthIncome> parserSpNewRev(String data) {
        ArrayList<NativeMISMonthIncome> years = new ArrayList<NativeMISMonthIncome>();
        for (FinancialItem row : rootList(data, FinancialItem.class)) {
            NativeMISMonthIncome year = years.isEmpty() ? null : years.get(years.size() - 1);
            // A row joins the current group while its a starts with that group's four-character
            // year; any change starts a new group, so a year that shows up again later gets a
            // second group. a must be non-null and at least four characters long.
            if (year == null || !row.a.startsWith(year.year)) {
                year = new NativeMISMonthIncome();
                year.year = row.a.substring(0, 4);
                year.items = new ArrayList<NativeMISMonthIncomeItem>();
                years.add(year);
            }
            NativeMISMonthIncomeItem month = new NativeMISMonthIncomeItem();
            month.date = row.a;
            month.income = row.b;
            month.total_income = row.c;
            month.add_rate = row.d;
            month.year_add_rate = row.e;
            month.month_price = row.f;
            month.total_year_add_rate = row.g;
            // Months keep reply order inside their group.
            year.items.add(month);
        }
        return years;
    }

    public static NativeSupportPress parserSpNewStkRef(String data) {
        return rootObject(data, NativeSupportPress.class);
    }

    public static NativeRelateWarrantsList parserSpNewStock(String data) {
        return rootObject(data, NativeRelateWarrantsList.class);
    }

    public static ArrayList<NativeBuyTreasuryStockObject> parserSpNewTreasStk(String data) {
        return rootList(data, NativeBuyTreasuryStockObject.class);
    }
}
