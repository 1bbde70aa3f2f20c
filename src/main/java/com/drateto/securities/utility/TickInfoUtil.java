/*
 * Keeps tables of tick-size ranges, grouped by TickType, in one process-wide instance and answers
 * which range a given price falls in. addTickInfo and addGOTickInfo split semicolon-separated
 * strings into TickInfo entries, each numbered by its position, and store the list under a string
 * key in one of six ConcurrentHashMaps. Lookups go through findTickInfoList, which turns a
 * market-code string into a TickType and picks a list by key, trying fallback keys in turn. The
 * getters then scan that list in stored order and return the first entry whose match accepts the
 * price. The class is Parcelable, so all six tables can be written out and later put back as the
 * shared instance through restore.
 */
package com.drateto.securities.utility;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.GOItem;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TickType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TickInfoUtil implements Parcelable {

    /**
     * Created lazily by getInstance and replaced by restore. Several lookup methods call
     * getInstance() instead of using this, so when called on another object they still read the
     * shared instance's tables.
     */
    public static volatile TickInfoUtil instance;
    /**
     * getGOTick compares direction with the literal -1, which equals ORDER_DIRECT_DECREASE. The
     * other two values take the plain first-match path.
     */
    public static final int ORDER_NODIRECT = 0, ORDER_DIRECT_INCREASE = 1, ORDER_DIRECT_DECREASE = -1;
    /**
     * Holds one table per TickType. Keys differ by table: stock lists sit under rule letters such
     * as "A" to "G" and "Z", under a market code, or under a contract code. RegexInfo keys are
     * regular expressions that are matched against the whole stock ID.
     */
    public Map<String, List<TickInfo>> stockTickInfo, FuturesTickInfo, optionsTickInfo, GoTickInfo, EoTickInfo, RegexInfo;

    /**
     * Gives the last-resort key for non-stock lookups: "03" gives "Futures", "04" gives "Options",
     * and "HK" or "US" gives "GoTrade". Every other code gives "", which only finds a list if one
     * was stored under the empty key. A null marketCode throws NullPointerException.
     */
    private String getDefaultTickInfoKey(String marketCode){
        return marketCode.equals("03")?"Futures": marketCode.equals("04")?"Options":
                marketCode.equals("HK") || marketCode.equals("US")?"GoTrade":"";
    }

    /**
     * Double-checked locking on a public static volatile field. restore can also
     * replace the instance without locking.
     */
    public static TickInfoUtil getInstance() {
        if (instance == null) {
            synchronized (TickInfoUtil.class) {
                // The second check, made under the lock, stops two threads that both passed the
                // first check from each creating an instance.
                if (instance == null) {
                    instance = new TickInfoUtil();
                }
            }
        }
        return instance;
    }

    /**
     * A null argument, or one of another type, fails instanceof and leaves the current instance in
     * place.
     */
    public static void restore(Parcelable parcelable){
        if(parcelable instanceof TickInfoUtil){
            instance = (TickInfoUtil)parcelable;
        }
    }

    /**
     * Every table starts empty. ConcurrentHashMap rejects null keys and values, so storing under a
     * null key throws.
     */
    public TickInfoUtil() {
        stockTickInfo = new ConcurrentHashMap<String, List<TickInfo>>();
        FuturesTickInfo = new ConcurrentHashMap<String, List<TickInfo>>();
        optionsTickInfo = new ConcurrentHashMap<String, List<TickInfo>>();
        GoTickInfo = new ConcurrentHashMap<String, List<TickInfo>>();
        EoTickInfo = new ConcurrentHashMap<String, List<TickInfo>>();
        RegexInfo = new ConcurrentHashMap<String, List<TickInfo>>();
    }

    /**
     * Replaces the whole list for tickType rather than merging into it. For example, "a;b;c"
     * stores three entries with index 0, 1 and 2. Order matters, because lookups return the first
     * match and the min and max getters take the first and last entry. Null or empty data returns
     * early and keeps any existing list.
     */
    public void addTickInfo(String tickType, String tickData, TickType type) {
        if (TextUtils.isEmpty(tickData)) {
            return;
        }

        Map<String, List<TickInfo>> mapStorage = getTickInfoMap(type);
        String[] tickPices = tickData.split(";");
        // A synchronized list makes each single add or get thread-safe.
        List<TickInfo> tickList = Collections.synchronizedList(new ArrayList<TickInfo>());
        int tickPiceCount = tickPices.length;
        for (int idx = 0; idx < tickPiceCount; ++idx) {
            String piece = tickPices[idx];
            TickInfo tick = new TickInfo(piece);
            tick.index = idx;
            tickList.add(tick);
        }
        mapStorage.put(tickType, tickList);
    }

    /**
     * The null check only skips keys that are absent. An unknown type throws
     * IllegalArgumentException from getTickInfoMap.
     */
    public void removeTickInfo(String tickType, TickType type) {
        Map<String, List<TickInfo>> mapStorage = getTickInfoMap(type);
        if (mapStorage.get(tickType) != null) {
            mapStorage.remove(tickType);
        }
    }

    /**
     * getTickInfoMap never returns null, so an unknown or null type throws here instead of
     * reporting empty.
     */
    public boolean isEmpty(TickType tickType) {
        Map<String, List<TickInfo>> mapStorage = getTickInfoMap(tickType);
        return mapStorage == null || mapStorage.isEmpty();
    }

    /**
     * Each of the six TickType constants maps to exactly one table. Any other value, including
     * null, ends in the exception below.
     */
    public Map<String, List<TickInfo>> getTickInfoMap(TickType tickType) {
        Map<String, List<TickInfo>> mapStorage = null;
        if (tickType == TickType.STOCK) {
            mapStorage = stockTickInfo;
        } else if (tickType == TickType.FUTURES) {
            mapStorage = FuturesTickInfo;
        } else if (tickType == TickType.OPTIONS) {
            mapStorage = optionsTickInfo;
        } else if (tickType == TickType.GOTICK) {
            mapStorage = GoTickInfo;
        } else if (tickType == TickType.OVERSEAS_FUTURES) {
            mapStorage = EoTickInfo;
        } else if (tickType == TickType.REGEX) {
            mapStorage = RegexInfo;
        }
        if (mapStorage == null) {
            throw new IllegalArgumentException("TickType not found,onlt STOCK , FUTURES and OPTIONS acceptable currently");
        }
        return mapStorage;
    }

    /**
     * Builds the table key from the tick string and market code, after dropping a leading "*". For
     * "01", "02", "06" and any unlisted code the key is marketCode plus commodityCode, so "01" and
     * "AB" give "01AB". For "03" the string is cut at the first "/" and loses its last two
     * characters, so "ABCDE/FG" gives "ABC". For "04" the key is the first three characters.
     * Strings shorter than these cuts throw StringIndexOutOfBoundsException.
     */
    public String getTickInfoKey(String currentTickInfo , String marketCode , String commodityCode) {
        String tickInfoMarketKey = "";
        currentTickInfo = currentTickInfo.startsWith("*") ? currentTickInfo.substring(1) : currentTickInfo;
        if (marketCode.equals("01") || marketCode.equals("02") || marketCode.equals("06")) {
            tickInfoMarketKey = marketCode + commodityCode;
        }else if(marketCode.equals("03")){
            currentTickInfo = currentTickInfo.contains("/") ? currentTickInfo.substring(0, currentTickInfo.indexOf("/")) : currentTickInfo;
            tickInfoMarketKey = currentTickInfo.substring(0, currentTickInfo.length() - 2);
        }else if(marketCode.equals("04")){
            tickInfoMarketKey = currentTickInfo.substring(0, 3);
            // Only three-character keys starting with "TX" are checked. When TPUtil.isOptionShort
            // accepts one, its third character is replaced with "O".
            if (tickInfoMarketKey.substring(0, 2).equals("TX") && TPUtil.isOptionShort(tickInfoMarketKey)) {
                tickInfoMarketKey = tickInfoMarketKey.substring(0, 2) + "O";
            }
        }else if (marketCode.equals("HK") || marketCode.equals("US") || marketCode.equals("07") || marketCode.equals("08") || marketCode.equals("09")|| marketCode.equals("11")|| marketCode.equals("12") || marketCode.equals("13")) {
            tickInfoMarketKey = "GoTrade";
        } else {
            tickInfoMarketKey = marketCode + commodityCode;
        }
        return tickInfoMarketKey;
    }

    public TickInfo getCurrentTick(String type, String tickKey, String price) {
        return getCurrentTick(type, tickKey, price, true);
    }

    /**
     * Looks up through the shared instance with an empty stock ID, so the stock rules by ID are
     * skipped. Only regexes that accept the empty string can hit, then tickKey or its first two
     * characters. With no list it returns a new empty TickInfo, but with a list and no match it
     * returns null, so callers must tell the two apart.
     */
    public TickInfo getCurrentTick(String type, String tickKey, String price, boolean isUpToPrice) {
        TickInfo tickInfo;
        List<TickInfo> tickList = getInstance().findTickInfoList(type, tickKey);
        if (tickList != null) {
            Iterator<TickInfo> iter = tickList.iterator();
            while (iter.hasNext()) {
                tickInfo = iter.next();
                if (tickInfo.match(price, isUpToPrice)) {
                    return tickInfo;
                }
            }
        } else {
            return new TickInfo();
        }
        return null;
    }

    /**
     * If no list is found, this returns null.
     */
    public TickInfo getCurrentTick(String currentStockID, String type, String tickKey, String price, boolean isUpToPrice) {
        TickInfo tickInfo;
        // Passes currentStockID so the stock ID rules apply. The empty key skips the futures
        // fallback to type plus key.
        List<TickInfo> tickList = getInstance().findTickInfoList(type, tickKey, "", currentStockID, false);
        if (tickList == null) {
            return null;
        }
        Iterator<TickInfo> iter = tickList.iterator();
        while (iter.hasNext()) {
            tickInfo = iter.next();
            if (tickInfo.match(price, isUpToPrice)) {
                return tickInfo;
            }
        }
        return null;
    }

    /**
     * Runs the same first-match scan as getCurrentTick, but on this object's tables, and returns
     * null when no list is found.
     */
    public TickInfo getNextTick(String type, String tickKey, String price, boolean isUpToPrice) {
        TickInfo tickInfo;
        List<TickInfo> tickList = findTickInfoList(type, tickKey);
        if (tickList != null) {
            Iterator<TickInfo> iter = tickList.iterator();
            while (iter.hasNext()) {
                tickInfo = iter.next();
                if (tickInfo.match(price, isUpToPrice)) {
                    return tickInfo;
                }
            }
        }
        return null;
    }

    public TickInfo getNextTick(String type, String tickKey, String key, String price, boolean isUpToPrice) {
        TickInfo tickInfo;
        // The extra key lets a futures lookup fall back to type plus key when tickKey has no list.
        List<TickInfo> tickList = findTickInfoList(type, tickKey, key);
        if (tickList != null) {
            Iterator<TickInfo> iter = tickList.iterator();
            while (iter.hasNext()) {
                tickInfo = iter.next();
                if (tickInfo.match(price, isUpToPrice)) {
                    return tickInfo;
                }
            }
        }
        return null;
    }

    public String getGOTick(String price, GOItem goItem) {
        // Uses direction 0 with both flags off, which gives the first entry whose match accepts
        // the price.
        return getGOTick(price, goItem, 0);
    }

    public String getGOTick(String price, GOItem goItem, int direction) {
        return getGOTick(price, goItem, direction, false, false);
    }

    /**
     * Scans goItem's own tickInfoGroup, not the tables above. Only a decreasing direction with
     * both flags set changes the result. An empty group with an empty JPOS throws
     * IndexOutOfBoundsException. A price that is not a number throws NumberFormatException from
     * Float.valueOf in that branch.
     */
    public String getGOTick(String price, GOItem goItem, int direction, boolean rangeFirst,
                            boolean includingMin) {
        List<TickInfo> tickInfoGroup = goItem.tickInfoGroup;
        if (price == null || price.trim().equals("")) {
            // 價格為空時回傳 JPOS，JPOS 為空則回傳第一個檔位
            return goItem.JPOS.equals("") ? tickInfoGroup.get(0).tick : goItem.JPOS;
        }
        for (int idx = 0, count = tickInfoGroup.size(); idx < count; ++idx) {
            TickInfo tickInfo = tickInfoGroup.get(idx);
            if (tickInfo.match(price)) {
                if (direction == -1 && rangeFirst && includingMin) {
                    // Measures how far the price sits above the matched tick. For example, price
                    // "10.02", tick "10" and min "0.05" give a gap of 0.02, below 0.05, so the
                    // next entry's tick is returned.
                    float gap = Float.valueOf(price) - Float.valueOf(tickInfo.tick);
                    if (gap < Float.valueOf(tickInfo.min)) {
                        // When the matched entry is the last one, the fixed string "0.01" is
                        // returned instead.
                        return idx + 1 < count ? tickInfoGroup.get(idx + 1).tick : "0.01";
                    }
                    return tickInfo.tick;
                }
                return tickInfo.tick;
            }
        }
        // Reached when no entry matched: it returns JPOS, or the first tick when JPOS is empty.
        return goItem.JPOS.equals("") ? tickInfoGroup.get(0).tick : goItem.JPOS;
    }

    /**
     * Finds the entry whose index is one below current's. Index 0 has none and gives null. Lists
     * built by addTickInfo keep position equal to index, so the direct get normally succeeds. The
     * scan by index runs only when that get fails.
     */
    public TickInfo getDownLowerTickInfo(String type, String tickKey, TickInfo current) {
        TickInfo tick = null;
        if (current.index == 0) {
            return tick;
        } else {
            List<TickInfo> tickInfoList = getInstance().findTickInfoList(type, tickKey);
            int idx = current.index - 1;
            try {
                tick = tickInfoList.get(idx);
            } catch (Exception e) {
                // 清單位置與 index 不一定相同，需再依 index 尋找
                e.printStackTrace();
            }
            if (null == tick) {
                for (int counter = 0, totalCount = tickInfoList.size(); counter < totalCount; ++counter) {
                    TickInfo t = tickInfoList.get(counter);
                    if (t.index == idx) {
                        tick = t;
                        break;
                    }
                }
            }
        }
        return tick;
    }

    public TickInfo getTickInfo(String currentTick, String type, String tickKey, String price) {
        // Calls the full version with etfFlag false.
        return getTickInfo(currentTick, type, tickKey, price, false);
    }

    /**
     * Turns type into a market code and tickKey into a commodity code through getTickInfoKey, and
     * uses currentTick both for that and as the stock ID. The raw tickKey is passed as the futures
     * fallback key. An empty type or price returns null before any lookup.
     */
    public TickInfo getTickInfo(String currentTick, String type, String tickKey, String price, boolean etfFlag) {
        TickInfo tickInfo;
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(price)) {
            return null;
        }
        List<TickInfo> tickInfoGroup = findTickInfoList(type, getTickInfoKey(currentTick, type, tickKey), tickKey, currentTick, etfFlag);
        if (tickInfoGroup != null) {
            Iterator<TickInfo> iter = tickInfoGroup.iterator();
            while (iter.hasNext()) {
                tickInfo = iter.next();
                if (tickInfo.match(price)) {
                    return tickInfo;
                }
            }
        }
        return null;
    }

    /**
     * Returns the entry first in stored order, which is the first piece of the loaded string. It
     * returns null for a missing or empty list.
     */
    public TickInfo getMinTickInfo(String type, String tickKey) {
        List<TickInfo> tickList = findTickInfoList(type, tickKey);
        if (tickList == null || tickList.isEmpty()) {
            return null;
        }
        return tickList.get(0);
    }

    /**
     * Returns the last entry in stored order, with the same null cases as getMinTickInfo.
     */
    public TickInfo getMaxTickInfo(String type, String tickKey) {
        List<TickInfo> tickList = findTickInfoList(type, tickKey);
        if (tickList == null || tickList.isEmpty()) {
            return null;
        }
        return tickList.get(tickList.size() - 1);
    }

    public List<TickInfo> findTickInfoList(String type, String tickKey) {
        // Uses an empty key, so the futures lookup skips the type-plus-key fallback.
        return findTickInfoList(type, tickKey, "");
    }

    public List<TickInfo> findTickInfoList(String type, String tickKey, String key) {
        return findTickInfoList(type, tickKey, key, "", false);
    }

    /**
     * A stock lookup tries regex keys first, then rules on the stock ID's length and characters,
     * then tickKey and its first two characters. Other types try a specific key, then
     * getDefaultTickInfoKey. REGEX and unrecognized types fall through and return null. A null
     * currentStockID throws NullPointerException.
     */
    public List<TickInfo> findTickInfoList(String type, String tickKey, String key, String currentStockID, boolean etfFlag) {
        List<TickInfo> tickInfoList = null;
        TickType tickType = TickType.asTickType(type);

        if (currentStockID.startsWith("*")) {
            currentStockID = currentStockID.substring(1);
        }

        if (tickType == TickType.STOCK) {
            // 先找對應格式
            for (String regex : RegexInfo.keySet()) {
                if (currentStockID.matches(regex)) {
                    return RegexInfo.get(regex);
                }
            }

            // 依股票代號的長度與格式決定檔位
            if (!TextUtils.isEmpty(currentStockID)) {
                try {
                    // Four-digit IDs are parsed as a number, so "0061" becomes 61 and takes list
                    // "D". The 9100 to 9199 branch and the final else both take "A".
                    if (currentStockID.length() == 4 && currentStockID.matches("\\d+")) {//0061 & 9102 & 6671
                        int firstNumb = Integer.valueOf(currentStockID);
                        // This check comes first, so for market "06" the ID ranges apply only when
                        // ACCInfo reports stock matching as open.
                        if (type.equals("06") && !ACCInfo.getInstance().isOpenStockMatching()) {
                            //興櫃未開啟撮合時,以市場代號取得
                            tickInfoList = stockTickInfo.get(type);
                            //0-49
                        } else if (firstNumb >= 0 && firstNumb <= 49) {
                            tickInfoList = stockTickInfo.get("A");

                            //50-99,D
                        } else if (firstNumb >= 50 && firstNumb <= 99) {
                            tickInfoList = stockTickInfo.get("D");

                        } else if (firstNumb >= 9100 && firstNumb <= 9199) {
                            tickInfoList = stockTickInfo.get("A");
                        } else {
                            tickInfoList = stockTickInfo.get("A");
                        }
                    } else if (currentStockID.length() == 5) {
                        if (currentStockID.substring(0, 4).matches("\\d+") &&
                                Integer.valueOf(currentStockID.substring(0, 4)) >= 50 &&
                                Integer.valueOf(currentStockID.substring(0, 4)) <= 99) {
                            tickInfoList = stockTickInfo.get("D");
                        } else if (currentStockID.substring(4).matches("\\d+") &&
                                Integer.valueOf(currentStockID.substring(4)) >= 1 &&
                                Integer.valueOf(currentStockID.substring(4)) <= 9) {
                            tickInfoList = stockTickInfo.get("C");
                        } else {
                            tickInfoList = stockTickInfo.get("A");
                        }
                    } else if (currentStockID.length() == 6) {
                        // Six characters: the first condition that holds wins, so the numeric
                        // prefix ranges are tested before the whole-number range. "910001" has
                        // prefix 9100, which is in none of the earlier ranges, so it reaches the
                        // 910000 to 919999 test and takes "A". "1234G5" falls through to the test
                        // on a digit in position 3 and takes "C". An ID that matches no condition
                        // leaves the list null for the tickKey fallback.
                        if (currentStockID.substring(0, 4).matches("\\d+") &&
                                Integer.valueOf(currentStockID.substring(0, 4)) >= 0 &&
                                Integer.valueOf(currentStockID.substring(0, 4)) <= 49)  //0-49
                            tickInfoList = stockTickInfo.get("A");
                            //50-99,100-199
                        else if (currentStockID.substring(0, 4).matches("\\d+") &&
                                Integer.valueOf(currentStockID.substring(0, 4)) >= 50 &&
                                Integer.valueOf(currentStockID.substring(0, 4)) <= 99)
                            tickInfoList = stockTickInfo.get("D");
                        else if (currentStockID.substring(0, 4).matches("\\d+") &&
                                Integer.valueOf(currentStockID.substring(0, 4)) >= 100 &&
                                Integer.valueOf(currentStockID.substring(0, 4)) <= 199)
                            tickInfoList = stockTickInfo.get("D");
                            //300-899, 7000-7399
                        else if ((currentStockID.substring(0, 4).matches("\\d+") &&
                                Integer.valueOf(currentStockID.substring(0, 4)) >= 300 &&
                                Integer.valueOf(currentStockID.substring(0, 4)) <= 899) ||
                                (currentStockID.substring(0, 4).matches("\\d+") &&
                                        Integer.valueOf(currentStockID.substring(0, 4)) >= 7000 &&
                                        Integer.valueOf(currentStockID.substring(0, 4)) <= 7399))
                            tickInfoList = stockTickInfo.get("B");
                            //910000	919999
                        else if (currentStockID.matches("\\d+") &&
                                Integer.valueOf(currentStockID) >= 910000 &&
                                Integer.valueOf(currentStockID) <= 919999)
                            tickInfoList = stockTickInfo.get("A");
                        else if (currentStockID.substring(0, 4).matches("\\d+") &&
                                Integer.valueOf(currentStockID.substring(0, 4)) >= 9100 &&
                                Integer.valueOf(currentStockID.substring(0, 4)) <= 9199 &&
                                currentStockID.substring(4, 5).equals("G") &&
                                currentStockID.substring(5).matches("\\d+") &&
                                Integer.valueOf(currentStockID.substring(5)) >= 1 &&
                                Integer.valueOf(currentStockID.substring(5)) <= 9)
                            tickInfoList = stockTickInfo.get("B");
                        else if (currentStockID.substring(0, 4).matches("\\d+") &&
                                Integer.valueOf(currentStockID.substring(0, 4)) >= 9100 &&
                                Integer.valueOf(currentStockID.substring(0, 4)) <= 9199 &&
                                (currentStockID.substring(4, 5).equals("C") ||
                                        currentStockID.substring(4, 5).equals("G") ||
                                        currentStockID.substring(4, 5).equals("F")))
                            tickInfoList = stockTickInfo.get("C");
                        else if (currentStockID.substring(0, 2).equals("AU"))
                            tickInfoList = stockTickInfo.get("Z");
                        else if (currentStockID.substring(0, 1).equals("A") ||
                                currentStockID.substring(0, 1).equals("C") ||
                                currentStockID.substring(0, 1).equals("D"))
                            tickInfoList = stockTickInfo.get("G");
                        else if (currentStockID.substring(0, 1).equals("F"))
                            tickInfoList = stockTickInfo.get("F");
                        else if (currentStockID.substring(0, 1).equals("T") &&
                                currentStockID.substring(5).equals("Y"))
                            tickInfoList = stockTickInfo.get("G");
                        else if (currentStockID.substring(3, 4).equals("G") &&
                                (currentStockID.substring(4, 5).equals("A") ||
                                        currentStockID.substring(4, 5).equals("B") ||
                                        currentStockID.substring(4, 5).equals("C")))
                            tickInfoList = stockTickInfo.get("A");
                        else if (currentStockID.substring(3, 4).equals("G") &&
                                (currentStockID.substring(4, 5).equals("D") ||
                                        currentStockID.substring(4, 5).equals("E") ||
                                        currentStockID.substring(4, 5).equals("F") || currentStockID.substring(4, 5).equals("G") ||
                                        currentStockID.substring(4, 5).equals("H") || currentStockID.substring(4, 5).equals("I") ||
                                        currentStockID.substring(4, 5).equals("J") || currentStockID.substring(4, 5).equals("K") ||
                                        currentStockID.substring(4, 5).equals("L")))
                            tickInfoList = stockTickInfo.get("C");
                        else if (currentStockID.substring(3, 4).equals("G") && currentStockID.substring(4, 5).matches("\\d+") &&
                                Integer.valueOf(currentStockID.substring(4, 5)) >= 1 && Integer.valueOf(currentStockID.substring(4, 5)) <= 9)
                            tickInfoList = stockTickInfo.get("B");
                        else if (currentStockID.substring(3, 4).equals("F") || currentStockID.substring(3, 4).equals("0"))
                            tickInfoList = stockTickInfo.get("E");
                        else if (currentStockID.substring(3, 4).matches("\\d+") && Integer.valueOf(currentStockID.substring(3, 4)) >= 1
                                && Integer.valueOf(currentStockID.substring(3, 4)) <= 9)
                            tickInfoList = stockTickInfo.get("C");

                    } else {
                        // Any other length, such as three or seven characters, takes "A".
                        tickInfoList = stockTickInfo.get("A");
                    }
                } catch (Exception e) {
                    // Any runtime exception inside the rules sends the lookup to "A". If "A" was
                    // never loaded, the result is still null, and the tickKey fallback below
                    // applies.
                    tickInfoList = stockTickInfo.get("A");
                }
            }

            // Reached when no stock ID was given, when no rule matched, or when the chosen rule's
            // key was never loaded. A tickKey shorter than two characters throws
            // StringIndexOutOfBoundsException, and a null one throws NullPointerException.
            if (tickInfoList == null) {
                if (stockTickInfo.containsKey(tickKey)) {
                    tickInfoList = stockTickInfo.get(tickKey);    // 以合約代號取得
                } else if (stockTickInfo.containsKey(tickKey.subSequence(0, 2))) {
                    tickInfoList = stockTickInfo.get(tickKey.subSequence(0, 2));    // 若合約代號無資料，則以市場代號取得
                }
            }
        } else if (tickType == TickType.FUTURES) {
            // With etfFlag set, tickKey is ignored and the fixed "ETF" key is tried first. The key
            // tried next is type plus key, then the market default.
            String realKey = (etfFlag) ? "ETF" : tickKey; // ETF 以固定的 key 取得
            tickInfoList = FuturesTickInfo.get(realKey);
            if ((tickInfoList == null) && !TextUtils.isEmpty(key)) {
                tickInfoList = FuturesTickInfo.get(type + key); // 不存在商品代號的 resources 項目，則以市場代號 + 商品代號取得
            }
            if (tickInfoList == null) { // 仍取得不到時以市場預設 key 取得
                tickInfoList = FuturesTickInfo.get(getDefaultTickInfoKey(type));
            }
        } else if (tickType == TickType.OPTIONS) {
            // Options try tickKey, then the default "Options" key for market "04".
            tickInfoList = optionsTickInfo.get(tickKey);
            if (tickInfoList == null) {
                tickInfoList = optionsTickInfo.get(getDefaultTickInfoKey(type));
            }
        } else if (tickType == TickType.GOTICK) {
            // GO tables are keyed by the market code in type, not by tickKey. They fall back to
            // "GoTrade" for "HK" and "US".
            tickInfoList = GoTickInfo.get(type);
            if (tickInfoList == null) {
                tickInfoList = GoTickInfo.get(getDefaultTickInfoKey(type));
            }
        } else if (tickType == TickType.OVERSEAS_FUTURES) {
            // Overseas futures are keyed by market code as well, with the same default fallback.
            tickInfoList = EoTickInfo.get(type);
            if (tickInfoList == null) {
                tickInfoList = EoTickInfo.get(getDefaultTickInfoKey(type));
            }
        }
        return tickInfoList;
    }

    /**
     * Parses tickData exactly as addTickInfo does, but always stores into GoTickInfo under key.
     */
    public void addGOTickInfo(String key, String tickData) {
        if (TextUtils.isEmpty(tickData)) {
            return;
        }
        Map<String, List<TickInfo>> mapStorage = GoTickInfo;
        String[] tickPices = tickData.split(";");
        List<TickInfo> tickList = Collections.synchronizedList(new ArrayList<TickInfo>());
        int tickPiceCount = tickPices.length;
        for (int idx = 0; idx < tickPiceCount; ++idx) {
            String piece = tickPices[idx];
            TickInfo tick = new TickInfo(piece);
            tick.index = idx;
            tickList.add(tick);
        }
        mapStorage.put(key, tickList);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The six tables are written in a fixed order that the Parcel constructor reads back in
        // the same order. Changing either side alone would load data into the wrong tables.
        ParcelHelper.writeParcelableValueListMap(dest, flags, stockTickInfo);
        ParcelHelper.writeParcelableValueListMap(dest, flags, FuturesTickInfo);
        ParcelHelper.writeParcelableValueListMap(dest, flags, optionsTickInfo);
        ParcelHelper.writeParcelableValueListMap(dest, flags, GoTickInfo);
        ParcelHelper.writeParcelableValueListMap(dest, flags, EoTickInfo);
        ParcelHelper.writeParcelableValueListMap(dest, flags, RegexInfo);
    }

    /**
     * {@link Creator} for {@link TickInfoUtil}.
     */
    public static final Parcelable.Creator<TickInfoUtil> CREATOR =
            new Parcelable.Creator<TickInfoUtil>() {
                @Override
                public TickInfoUtil createFromParcel(Parcel source) {
                    // Rebuilds the tables through the Parcel constructor. The result becomes the
                    // shared instance only when passed to restore.
                    return new TickInfoUtil(source);
                }

                @Override
                public TickInfoUtil[] newArray(int size) {
                    return new TickInfoUtil[size];
                }

            };

    /**
     * Reads the tables in the same order that writeToParcel wrote them.
     */
    protected TickInfoUtil(Parcel in) {
        stockTickInfo = ParcelHelper.readParcelableValueListMap(in, String.class,
                TickInfo.CREATOR, true);
        FuturesTickInfo = ParcelHelper.readParcelableValueListMap(in, String.class,
                TickInfo.CREATOR, true);
        optionsTickInfo = ParcelHelper.readParcelableValueListMap(in, String.class,
                TickInfo.CREATOR, true);
        GoTickInfo = ParcelHelper.readParcelableValueListMap(in, String.class,
                TickInfo.CREATOR, true);
        EoTickInfo = ParcelHelper.readParcelableValueListMap(in, String.class,
                TickInfo.CREATOR, true);
        RegexInfo = ParcelHelper.readParcelableValueListMap(in, String.class,
                TickInfo.CREATOR, true);
    }
}
