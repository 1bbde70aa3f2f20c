/*
 * Decodes MessagePack byte payloads into strategy screening result objects, plus one helper that
 * pulls out an embedded JSON string. Each public method builds its own unpacker, reads and
 * discards the outer array header, then reads fields strictly by position, so the order of unpack
 * calls is the payload layout itself: reordering, adding or skipping a read shifts every later
 * field. Nested lists are encoded as one array header per element, and an element is built only
 * when its header count is above zero. Any exception is printed and turns the result into null (an
 * empty string for the JSON helper), so callers must check for it. No state is shared between
 * calls.
 */
package com.drateto.telegram.parser;

import com.drateto.variable.object.WSGetItemData;
import com.drateto.variable.object.WSHistoryStrategyMatch;
import com.drateto.variable.object.WSStrategyCustom;
import com.drateto.variable.object.WSStrategyGroup;
import com.drateto.variable.object.WSStrategyMatch;
import com.drateto.variable.object.WSStrategySelected;

import java.util.ArrayList;

import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;

public class RD2Parser {

    /**
     * 擷取 MessagePack 内的 Json 字串
     * @return Json 字串，解析失敗時為空字串
     */
    private static String onlyJsonFromMessagePack(byte[] buf) {
        // Starts empty so a failed decode returns "" rather than null.
        String str = "";

        try {
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(buf);
            // The count is not used; reading the header only moves the cursor past the array
            // marker so the next read lands on the first element.
            int numArray = unpacker.unpackArrayHeader();
            // Only the first element is taken as the JSON text; anything after it in the array is
            // never read.
            str = unpacker.unpackString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }
    //region C1
    //======= 策略選股 =======

    public static WSStrategyCustom parseCustomizeMatchRemoved(byte[] tms) {
        // Stays null if decoding fails, and any partly filled object is dropped in the catch, so a
        // caller gets either a fully read result or null.
        WSStrategyCustom tm = null;
        try {
            tm = new WSStrategyCustom();
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(tms);
            int numArray = unpacker.unpackArrayHeader();
            // 股票代號陣列
            int dateLen = unpacker.unpackArrayHeader();
            // With a count of 0 no array is allocated here, so stockIdList keeps whatever value
            // WSStrategyCustom gives it by default instead of becoming an empty array.
            if (dateLen > 0) {
                tm.stockIdList = new String[dateLen];
                for (int i = 0; i < dateLen; i++) {
                    tm.stockIdList[i] = unpacker.unpackString();
                }
            }
            // 頁數資訊
            tm.pageIndex = unpacker.unpackShort();
            // The page block is four shorts after the stock list, in the order pageIndex,
            // numsPerPage, maxPages, totalNums; a value outside the short range makes unpackShort
            // throw, which ends in a null result.
            tm.numsPerPage = unpacker.unpackShort();
            tm.maxPages = unpacker.unpackShort();
            tm.totalNums = unpacker.unpackShort();
        } catch (Exception exception) {
            // Reset so half-populated data is not returned after a mid-payload failure.
            tm = null;
            exception.printStackTrace();
        }

        return tm;
    }

    /**
     * Layout is [[n0, n1, ...]]: one inner array of per-strategy match counts and nothing after
     * it.
     */
    public static WSStrategyGroup parseGroupSelectedStrategy(byte[] tms) {
        WSStrategyGroup tm = null;
        try {
            tm = new WSStrategyGroup();
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(tms);
            int numArray = unpacker.unpackArrayHeader();
            // 策略中符合條件的商品數
            int dateLen = unpacker.unpackArrayHeader();
            if (dateLen > 0) {
                tm.groupMatchNums = new int[dateLen];
                for (int i = 0; i < dateLen; i++) {
                    // Each count is read as a short and widened to int, so a payload of [[3, 0,
                    // 12]] yields groupMatchNums {3, 0, 12}.
                    tm.groupMatchNums[i] = unpacker.unpackShort();
                }
            }
        } catch (Exception exception) {
            tm = null;
            exception.printStackTrace();
        }

        return tm;
    }

    /**
     * Same layout as parseCustomizeMatchRemoved except that a single historyIndex byte sits
     * between the outer header and the stock array.
     */
    public static WSStrategyCustom parseHistoryCustomizeMatchRemoved(byte[] tms) {
        WSStrategyCustom tm = null;
        try {
            tm = new WSStrategyCustom();
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(tms);
            int numArray = unpacker.unpackArrayHeader();
            // 資料index
            tm.historyIndex = (char) unpacker.unpackByte();
            // 股票代號陣列
            int dateLen = unpacker.unpackArrayHeader();
            // An empty stock array leaves stockIdList unassigned here, exactly as in the
            // non-history variant.
            if (dateLen > 0) {
                tm.stockIdList = new String[dateLen];
                for (int i = 0; i < dateLen; i++) {
                    tm.stockIdList[i] = unpacker.unpackString();
                }
            }
            // 頁數資訊
            tm.pageIndex = unpacker.unpackShort();
            tm.numsPerPage = unpacker.unpackShort();
            tm.maxPages = unpacker.unpackShort();
            tm.totalNums = unpacker.unpackShort();
        } catch (Exception exception) {
            tm = null;
            exception.printStackTrace();
        }

        return tm;
    }

    /**
     * Layout: historyIndex byte, an array of date strings, an array of [status, stockId] pairs,
     * then five page shorts ending with removeNums.
     */
    public static WSStrategyCustom parseHistoryNewSelectedCustomizeMatch(byte[] tms) {
        WSStrategyCustom tm = null;
        try {
            tm = new WSStrategyCustom();
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(tms);
            int numArray = unpacker.unpackArrayHeader();
            // 資料index
            tm.historyIndex = (char) unpacker.unpackByte();
            int dateLen = unpacker.unpackArrayHeader();
            // Unlike the stock arrays elsewhere, dateList is always created, so it is an empty
            // list rather than unassigned when the count is 0.
            tm.dateList = new ArrayList<String>();
            for (int i = 0; i < dateLen; i++) {
                String item = unpacker.unpackString();
                tm.dateList.add(item);
            }
            // 選股股票代號陣列
            int listLen = unpacker.unpackArrayHeader();
            for (int i = 0; i < listLen; i ++) {
                // Each match is its own inner array; an empty inner array is skipped without
                // reading, while a non-empty one is read as exactly one status byte and one stock
                // id string.
                numArray = unpacker.unpackArrayHeader();
                if (numArray > 0) {
                    // Created lazily, so matchList stays unassigned by this method when no
                    // non-empty entry arrives.
                    if (tm.matchList == null)
                        tm.matchList = new ArrayList<WSStrategyCustom.StrategyCustomMatch>();
                    WSStrategyCustom.StrategyCustomMatch item =
                            new WSStrategyCustom.StrategyCustomMatch();
                    item.status = (char) unpacker.unpackByte();
                    item.stockId = unpacker.unpackString();
                    tm.matchList.add(item);
                }
            }
            // 頁數資訊
            tm.pageIndex = unpacker.unpackShort();
            tm.numsPerPage = unpacker.unpackShort();
            tm.maxPages = unpacker.unpackShort();
            tm.totalNums = unpacker.unpackShort();
            // removeNums is the fifth short, read after totalNums; payloads for this method must
            // carry it or the read fails and null is returned.
            tm.removeNums = unpacker.unpackShort();
        } catch (Exception exception) {
            tm = null;
            exception.printStackTrace();
        }

        return tm;
    }

    /**
     * Reads the same sequence as parseHistoryNewSelectedCustomizeMatch with an int uniqueId after
     * historyIndex and a trailing float array on every match.
     */
    public static WSHistoryStrategyMatch parseHistoryStrategyMatch(byte[] tms) {
        WSHistoryStrategyMatch tm = null;
        try {
            tm = new WSHistoryStrategyMatch();
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(tms);
            int numArray = unpacker.unpackArrayHeader();
            // 資料index
            tm.historyIndex = (char) unpacker.unpackByte();
            // 版本
            tm.uniqueId = unpacker.unpackInt();
            int dateLen = unpacker.unpackArrayHeader();
            tm.dateList = new ArrayList<String>();
            for (int i = 0; i < dateLen; i++) {
                String item = unpacker.unpackString();
                tm.dateList.add(item);
            }
            // 選股股票代號陣列
            int listLen = unpacker.unpackArrayHeader();
            for (int i = 0; i < listLen; i ++) {
                numArray = unpacker.unpackArrayHeader();
                if (numArray > 0) {
                    if (tm.matchList == null)
                        tm.matchList = new ArrayList<WSHistoryStrategyMatch.StrategyMatch>();
                    WSHistoryStrategyMatch.StrategyMatch item =
                            new WSHistoryStrategyMatch.StrategyMatch();
                    item.status = (char) unpacker.unpackByte();
                    item.stockId = unpacker.unpackString();
                    int addLen = unpacker.unpackArrayHeader();
                    // addField is allocated only for a non-empty float array, so a match with []
                    // leaves it unassigned here; e.g. [1, "2330", [1.5, 2.0]] gives status char 1,
                    // stockId "2330" and addField {1.5f, 2.0f}.
                    if (addLen > 0) {
                        item.addField = new float[addLen];
                        for (int j = 0; j < addLen; j ++) {
                            item.addField[j] = unpacker.unpackFloat();
                        }
                    }
                    tm.matchList.add(item);
                }
            }
            // 頁數資訊
            tm.pageIndex = unpacker.unpackShort();
            tm.numsPerPage = unpacker.unpackShort();
            tm.maxPages = unpacker.unpackShort();
            tm.totalNums = unpacker.unpackShort();
            tm.removeNums = unpacker.unpackShort();
        } catch (Exception exception) {
            tm = null;
            exception.printStackTrace();
        }

        return tm;
    }

    /**
     * Three levels of nesting: itemId, then sub items shaped [subId, [[strategyId, uniqueId,
     * matchCount], ...]], with each level's elements wrapped in their own arrays.
     */
    public static WSGetItemData parseItemData(byte[] tms) {
        WSGetItemData tm = null;
        try {
            tm = new WSGetItemData();
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(tms);
            int numArray = unpacker.unpackArrayHeader();
            // 大分類ID
            tm.itemId = unpacker.unpackShort();
            // 標的項目，分類項目集合
            int listLen = unpacker.unpackArrayHeader();
            for (int i = 0; i < listLen; i ++) {
                numArray = unpacker.unpackArrayHeader();
                if (numArray > 0) {
                    if (tm.subList == null)
                        tm.subList = new ArrayList<WSGetItemData.SubItem>();
                    // Created only for a non-empty sub-item array; the same outer-header variable
                    // is reused as a scratch count at every level since its values are never
                    // needed afterwards.
                    WSGetItemData.SubItem subItem = new WSGetItemData.SubItem();
                    subItem.subId = unpacker.unpackShort();
                    // 股票代號與策略版號包成陣列
                    int stockLen = unpacker.unpackArrayHeader();
                    for (int j = 0; j < stockLen; j ++) {
                        numArray = unpacker.unpackArrayHeader();
                        if (numArray > 0) {
                            // straList is created lazily, so a sub item with no strategy entries
                            // is still added below but with straList unassigned by this method.
                            if (subItem.straList == null)
                                subItem.straList = new ArrayList<WSGetItemData.StrategyMatch>();

                            WSGetItemData.StrategyMatch item = new WSGetItemData.StrategyMatch();
                            item.strategyId = unpacker.unpackShort();
                            item.uniqueId = unpacker.unpackInt();
                            item.matchCount = unpacker.unpackShort();

                            subItem.straList.add(item);
                        }
                    }
                    // Added after its whole strategy list is read, so on a failure inside it
                    // nothing partial survives because the whole result becomes null.
                    tm.subList.add(subItem);
                }
            }
        } catch (Exception exception) {
            tm = null;
            exception.printStackTrace();
        }

        return tm;
    }

    /**
     * Like parseHistoryNewSelectedCustomizeMatch but with no historyIndex or date list: two
     * strings, updateDate then updateTime, come before the match array.
     */
    public static WSStrategyCustom parseNewSelectedCustomizeMatch(byte[] tms) {
        WSStrategyCustom tm = null;
        try {
            tm = new WSStrategyCustom();
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(tms);
            int numArray = unpacker.unpackArrayHeader();
            // 更新日期
            tm.updateDate = unpacker.unpackString();
            // 更新時間
            tm.updateTime = unpacker.unpackString();
            // 選股股票代號陣列
            int listLen = unpacker.unpackArrayHeader();
            for (int i = 0; i < listLen; i ++) {
                numArray = unpacker.unpackArrayHeader();
                if (numArray > 0) {
                    if (tm.matchList == null)
                        tm.matchList = new ArrayList<WSStrategyCustom.StrategyCustomMatch>();
                    WSStrategyCustom.StrategyCustomMatch item =
                            new WSStrategyCustom.StrategyCustomMatch();
                    item.status = (char) unpacker.unpackByte();
                    item.stockId = unpacker.unpackString();
                    tm.matchList.add(item);
                }
            }
            // 頁數資訊
            tm.pageIndex = unpacker.unpackShort();
            tm.numsPerPage = unpacker.unpackShort();
            tm.maxPages = unpacker.unpackShort();
            tm.totalNums = unpacker.unpackShort();
            tm.removeNums = unpacker.unpackShort();
         } catch (Exception exception) {
            tm = null;
            exception.printStackTrace();
        }

        return tm;
    }

    /**
     * Differs from parseNewSelectedCustomizeMatch by taking one combined updateDateTime string and
     * a flat string array of stock ids instead of [status, stockId] pairs, still ending with five
     * page shorts.
     */
    public static WSStrategyCustom parseSelectedCustomizeMatch(byte[] tms) {
        WSStrategyCustom tm = null;
        try {
            tm = new WSStrategyCustom();
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(tms);
            int numArray = unpacker.unpackArrayHeader();
            // 更新時間
            tm.updateDateTime = unpacker.unpackString();
            // 股票代號陣列
            int dateLen = unpacker.unpackArrayHeader();
            if (dateLen > 0) {
                tm.stockIdList = new String[dateLen];
                for (int i = 0; i < dateLen; i++) {
                    tm.stockIdList[i] = unpacker.unpackString();
                }
            }
            // 頁數資訊
            tm.pageIndex = unpacker.unpackShort();
            tm.numsPerPage = unpacker.unpackShort();
            tm.maxPages = unpacker.unpackShort();
            tm.totalNums = unpacker.unpackShort();
            tm.removeNums = unpacker.unpackShort();
        } catch (Exception exception) {
            tm = null;
            exception.printStackTrace();
        }

        return tm;
    }

    /**
     * Layout: an overall match total as a short, then pairs of [uniqueId int, matchNums short] per
     * strategy; e.g. [[7, [[101, 4], [102, 3]]]] yields matchNums 7 and two selected entries.
     */
    public static WSStrategySelected parseSelectedStrategyMatch(byte[] tms) {
        WSStrategySelected tm = null;
        try {
            tm = new WSStrategySelected();
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(tms);
            int numArray = unpacker.unpackArrayHeader();
            // 所有分類策略中符合條件商品總數
            tm.matchNums = unpacker.unpackShort();
            // 策略中符合條件的商品數
            int listLen = unpacker.unpackArrayHeader();
            for (int i = 0; i < listLen; i ++) {
                numArray = unpacker.unpackArrayHeader();
                if (numArray > 0) {
                    // Stays unassigned by this method when every pair is empty, so an empty result
                    // is distinguished from a populated one by this field not being set here.
                    if (tm.selectedList == null)
                        tm.selectedList = new ArrayList<WSStrategySelected.SelectedStrategyMatch>();
                    WSStrategySelected.SelectedStrategyMatch item =
                            new WSStrategySelected.SelectedStrategyMatch();
                    item.uniqueId = unpacker.unpackInt();
                    item.matchNums = unpacker.unpackShort();
                    tm.selectedList.add(item);
                }
            }
        } catch (Exception exception) {
            tm = null;
            exception.printStackTrace();
        }

        return tm;
    }

    public static String parseSettingFile(byte[] tms) {
        // Returns "" rather than null on failure, unlike the other parse methods.
        return onlyJsonFromMessagePack(tms);
    }

    /**
     * Same match and page layout as parseHistoryStrategyMatch, but headed by uniqueId, updateDate
     * and updateTime instead of historyIndex, uniqueId and a date list.
     */
    public static WSStrategyMatch parseStrategyMatch(byte[] tms) {
        WSStrategyMatch tm = null;
        try {
            tm = new WSStrategyMatch();
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(tms);
            int numArray = unpacker.unpackArrayHeader();
            // 版本
            tm.uniqueId = unpacker.unpackInt();
            // 更新日期
            tm.updateDate = unpacker.unpackString();
            // 更新時間
            tm.updateTime = unpacker.unpackString();
            // 選股股票代號陣列
            int listLen = unpacker.unpackArrayHeader();
            for (int i = 0; i < listLen; i ++) {
                numArray = unpacker.unpackArrayHeader();
                if (numArray > 0) {
                    if (tm.matchList == null)
                        tm.matchList = new ArrayList<WSStrategyMatch.StrategyMatch>();
                    WSStrategyMatch.StrategyMatch item = new WSStrategyMatch.StrategyMatch();
                    item.status = (char) unpacker.unpackByte();
                    item.stockId = unpacker.unpackString();
                    int addLen = unpacker.unpackArrayHeader();
                    // A match with an empty float array keeps addField unassigned here rather than
                    // getting a zero-length array.
                    if (addLen > 0) {
                        item.addField = new float[addLen];
                        for (int j = 0; j < addLen; j ++) {
                            item.addField[j] = unpacker.unpackFloat();
                        }
                    }
                    tm.matchList.add(item);
                }
            }
            // 頁數資訊
            tm.pageIndex = unpacker.unpackShort();
            tm.numsPerPage = unpacker.unpackShort();
            tm.maxPages = unpacker.unpackShort();
            tm.totalNums = unpacker.unpackShort();
            // removeNums is read last; nothing after it in the payload is read.
            tm.removeNums = unpacker.unpackShort();
        } catch (Exception exception) {
            tm = null;
            exception.printStackTrace();
        }

        return tm;
    }
    //endregion
}
