/*
 * Turns a delimited text telegram into a list of STKItem records, one per non-empty row. The
 * string is cut into rows by ParserTelegram.tag0x01, each row into fields by tag0x02, and each
 * field into a key and value at the first tag0x03. Each value is then stored into the STKItem
 * field that its key selects. A few keys do more than copy: the date is split into parts, and tick
 * and five-level quote values become arrays. The capital key also depends on a type set earlier in
 * the same row.
 */
package com.drateto.telegram.parser;

import com.drateto.variable.object.DratetoColumn;
import com.drateto.variable.object.STKItem;

import java.math.BigDecimal;
import java.util.ArrayList;

public class DratetoParser {

    /**
     * Returns null for null input, otherwise one item per non-empty row in input order. Unknown
     * keys are ignored, and a key repeated in a row overwrites its earlier value.
     */
    public static ArrayList<STKItem> parseSTK(String a_strKey) {
        if (a_strKey == null) {
            return null;
        }
        ArrayList<STKItem> totalC = new ArrayList<STKItem>();
        String[] pa = a_strKey.split(ParserTelegram.tag0x01);
        String fMask = ParserTelegram.tag0x02;
        String sMask = ParserTelegram.tag0x03;
        String[] paGroup;
        STKItem stk;
        for (String strB : pa) {
            //ROW
            stk = new STKItem();
            // An empty row, such as one from a leading or doubled row separator, adds no item, and
            // the STKItem created above is simply dropped.
            if (strB.length() == 0) {
                continue;
            }

            paGroup = strB.split(fMask);
            for (String strC : paGroup) {
                if (strC.length() == 0) {
                    continue;
                }
                String key;
                String value;

                // The limit of 2 keeps any later tag0x03 inside the value. A field with no
                // separator at all yields one element and is skipped.
                String[] paKey = strC.split(sMask, 2);
                if (paKey.length != 2) {
                    continue;
                }

                key = paKey[0];
                value = paKey[1];
                // An "n/a" value leaves the target field as it was, either its default or a value
                // set earlier in the same row.
                if (value.equals("n/a")) {
                    continue;
                }
                if (key.equals("p")) {
                    stk.code = value;
                } else if (key.equals(DratetoColumn.NAME)) {
                    stk.name = value;
                } else if (key.equals(DratetoColumn.YCLOSE)) {
                    stk.yClose = value;
                } else if (key.equals(DratetoColumn.UP_PRICE)) {
                    stk.upPrice = value;
                } else if (key.equals(DratetoColumn.DOWN_PRICE)) {
                    stk.downPrice = value;
                } else if (key.equals(DratetoColumn.TYPE)) {
                    stk.type = value;
                } else if (key.equals("0009")) {
                    // 市場別 (同 RDXParser：一碼時補 0，如 "3" 為 "03")
                    stk.marketType = value.length() == 1 ? "0" + value : value;
                } else if (key.equals("x")) {
                    // 分時明細 (同 RDXParser：筆間以 ";" 分隔，欄位以空白分隔，時間 "0930" 補為 "09:30")
                    ArrayList<String[]> tickList = new ArrayList<String[]>();
                    try {
                        // Each tick is split on tag0x20, and its first five tokens are copied into
                        // a seven-slot array. Slot 5 stays null and slot 6 is set to "NO".
                        for (String t : value.split(";")) {
                            String[] c = new String[7];
                            // A tick with fewer than five tokens makes arraycopy throw, which ends
                            // the loop through the catch below.
                            System.arraycopy(t.split(ParserTelegram.tag0x20), 0, c, 0, 5);
                            // Inserting at index 2 turns "0930" into "09:30". A first token
                            // shorter than two characters throws.
                            c[0] = new StringBuilder(c[0]).insert(2, ":").toString();
                            c[6] = "NO";
                            tickList.add(c);
                        }
                    } catch (Exception e) {
                        // On any failure, ticks parsed so far are kept, one all-zero placeholder
                        // is appended, and the remaining ticks are not read.
                        tickList.add(new String[]{"0", "0", "0", "0", "0", "0", "NO"});
                    }
                    // The flag is set even when only the placeholder was produced.
                    stk.modifyTickData = true;
                    stk.tick = tickList;
                } else if (key.equals(DratetoColumn.UNIT)) {
                    stk.unit = value;
                } else if (key.equals(DratetoColumn.CLASS)) {
                    stk.classes = value;
                } else if (key.equals(DratetoColumn.DATE)) {
                    stk.date = value;
                    // Each part is cut independently with its own fallback. For example, an
                    // 8-character date fills year, month and day, while hour, minute and second
                    // become "00".
                    try {
                        stk.year = stk.date.substring(0, 4);
                    } catch (StringIndexOutOfBoundsException e) {
                        stk.year = "0000";
                    }
                    try {
                        stk.month = stk.date.substring(4, 6);
                    } catch (StringIndexOutOfBoundsException e) {
                        stk.month = "00";
                    }
                    try {
                        stk.day = stk.date.substring(6, 8);
                    } catch (StringIndexOutOfBoundsException e) {
                        stk.day = "00";
                    }
                    try {
                        stk.hour = stk.date.substring(8, 10);
                    } catch (StringIndexOutOfBoundsException e) {
                        stk.hour = "00";
                    }
                    try {
                        stk.minute = stk.date.substring(10, 12);
                    } catch (StringIndexOutOfBoundsException e) {
                        stk.minute = "00";
                    }
                    try {
                        stk.second = stk.date.substring(12, 14);
                    } catch (StringIndexOutOfBoundsException e) {
                        stk.second = "00";
                    }
                } else if (key.equals(DratetoColumn.OPEN)) {
                    stk.open = value;
                } else if (key.equals(DratetoColumn.DEAL)) {
                    stk.deal = value;
                } else if (key.equals(DratetoColumn.HI)) {
                    stk.hi = value;
                } else if (key.equals(DratetoColumn.LOW)) {
                    stk.low = value;
                } else if (key.equals(DratetoColumn.BUY)) {
                    stk.buy = value;
                } else if (key.equals(DratetoColumn.CB_VOLUME)) {
                    stk.cBVolume = value;
                } else if (key.equals(DratetoColumn.CBUY)) {
                    stk.cBuy = value;
                } else if (key.equals(DratetoColumn.SELL)) {
                    stk.sell = value;
                } else if (key.equals(DratetoColumn.CS_VOLUME)) {
                    stk.cSVolume = value;
                } else if (key.equals(DratetoColumn.CSELL)) {
                    stk.cSell = value;
                } else if (key.equals(DratetoColumn.VOLUME)) {
                    stk.volume = value;
                } else if (key.equals(DratetoColumn.STARTDAY)) {
                    stk.startDay = value;
                } else if (key.equals(DratetoColumn.CAPITAL)) {
                    // The choice depends on field order within the row. Only when a TYPE of "ZZ"
                    // has already been read does the value go to buy. If TYPE arrives after this
                    // key, the value lands in capital.
                    if (stk.type != null) {
                        if (stk.type.equals("ZZ")) {
                            stk.buy = value;
                        } else {
                            stk.capital = value;
                        }
                    } else {
                        stk.capital = value;
                    }
                } else if (key.equals(DratetoColumn.IO_DISH_FLAG)) {
                    stk.ioDishFlag = value;
                } else if (key.equals(DratetoColumn.IN_OUT_SEQUENCE_RATE)) {
                    // The value of IN_OUT_SEQUENCE_RATE is stored in the buyBestFive field.
                    stk.buyBestFive = value;
                } else if (key.equals(DratetoColumn.INSIDE)) {
                    stk.insideVolume = value;
                } else if (key.equals(DratetoColumn.OUTSIDE)) {
                    stk.outsideVolume = value;
                } else if (key.equals(DratetoColumn.STATUS)) {
                    stk.status = value;
                } else if (key.equals(DratetoColumn.PRODUCT_STATUS)) {
                    stk.productStatus = value;
                } else if (key.equals(DratetoColumn.BUY_FIVE)) {
                    // Levels are separated by ":" and each level is "price_volume"; a level
                    // without "_" gets an empty volume.
                    String[] str = value.split(":");
                    stk.buyPrice5 = new String[str.length];
                    stk.buyVolume5 = new String[str.length];
                    // Running sum of the level volumes. Empty or non-numeric volumes add zero.
                    BigDecimal volume = new BigDecimal(0);
                    for (int i = 0; i < str.length; i++) {
                        String[] strQ = str[i].split("_");
                        stk.buyPrice5[i] = strQ[0];
                        stk.buyVolume5[i] = strQ.length > 1 ? strQ[1] : "";
                        try {
                            volume = volume.add(new BigDecimal(stk.buyVolume5[i]));
                        } catch (Exception e) {
                            volume = volume.add(new BigDecimal(0));
                        }
                    }
                    // The split yields no levels only when the value consists solely of ':'
                    // characters, which is then shown as "--".
                    if (stk.buyVolume5.length == 0) {
                        stk.buyVolumeTotal = "--";
                    } else {
                        // intValue drops any fraction. For example, volumes "1.5" and "2" sum to
                        // 3.5 and are shown as "3".
                        stk.buyVolumeTotal = String.valueOf(volume.intValue());
                    }
                } else if (key.equals(DratetoColumn.SELL_FIVE)) {
                    // Same level format and summing as the buy side, written to the sell arrays
                    // and sellVolumeTotal.
                    String[] str = value.split(":");
                    stk.sellPrice5 = new String[str.length];
                    stk.sellVolume5 = new String[str.length];
                    BigDecimal volume = new BigDecimal(0);
                    for (int i = 0; i < str.length; i++) {
                        String[] strQ = str[i].split("_");
                        stk.sellPrice5[i] = strQ[0];
                        stk.sellVolume5[i] = strQ.length > 1 ? strQ[1] : "";
                        try {
                            volume = volume.add(new BigDecimal(stk.sellVolume5[i]));
                        } catch (Exception e) {
                            volume = volume.add(new BigDecimal(0));
                        }
                    }
                    if (stk.sellVolume5.length == 0) {
                        stk.sellVolumeTotal = "--";
                    } else {
                        stk.sellVolumeTotal = String.valueOf(volume.intValue());
                    }
                } else if (key.equals(DratetoColumn.RECKON)) {
                    stk.reckon = value;
                } else if (key.equals(DratetoColumn.NOFFSET)) {
                    stk.nOffset = value;
                } else if (key.equals(DratetoColumn.TRADE_NO)) {
                    //nothing to do
                } else if (key.equals(DratetoColumn.INDEX_DEAL_COUNT)) {
                    // This key shares the sell field with SELL, so whichever of the two comes
                    // later in the row decides the stored value.
                    stk.sell = value;
                } else if (key.equals(DratetoColumn.PAUSE_DEAL_DATE_TIME)) {
                    stk.pauseDealDateTime = value;
                } else if (key.equals(DratetoColumn.RESUME_DEAL_DATE_TIME)) {
                    stk.resumeDealDataTime = value;
                }
            }
            // The item is added even if none of its keys matched, so such a row still produces an
            // item with default fields.
            totalC.add(stk);
        }
        return totalC;
    }
}
