package com.drateto.telegram.parser;

import android.os.Bundle;
import android.util.Log;

import com.drateto.finance.sqlite.util.Logger;
import com.drateto.network.TelegramUtility;
import com.drateto.util.IOUtility;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class RDXParser {
    public static final String SEPARATE_0x01 = String.valueOf((char)0x01);
    public static final String SEPARATE_0x02 = String.valueOf((char)0x02);
    public static final String SEPARATE_0x04 = String.valueOf((char)0x04);

    public static STKItemArray parseSTK (String str, boolean isMultiple, String stkType)
    {
        STKItemArray result = null;

        // Null, empty, or a body starting with a JSON object opener yields null instead of an
        // empty array.
        if (str != null && str.length()>0 && !str.startsWith("{\"")	)
        {
            result = new STKItemArray();

            if(isMultiple)
            {
                // For a single-item call total and count stay 1 even if the string holds several
                // 0x01 segments; the loop below still parses them all.
                result.total = str.split(ParserTelegram.tag0x01).length;
                result.count = str.split(ParserTelegram.tag0x01).length;
            }
            else
            {
                result.total = 1;
                result.count = 1;
            }
            result.list = new ArrayList<STKItem>();

            STKItem stkItem = new STKItem();
            stkItem.stkKey = new Bundle();

            String[] temp = str.split(ParserTelegram.tag0x01);
            // 解析內容
            for (int j = 0; j < temp.length; j++)
            {
                // 解析個股
                STKItem item = new STKItem();
                item.stkKey = new Bundle();
                // A non-empty stkType is written to code before the tags are applied, so a code
                // tag in the body can replace it.
                if(!stkType.isEmpty()){
                    item.code = stkType;
                }
                // Fields of one item are split on either 0x02 or 0x04, since the pattern is a
                // regex alternation of the two separators.
                String temp1[] = temp[j].split(ParserTelegram.tag0x02 + "|" + ParserTelegram.tag0x04);
                for (int k = 0; k < temp1.length; k++) {

                    // A malformed field is logged and skipped so one bad tag does not discard the
                    // rest of the item.
                    try {
                        setSTKItemTag(temp1[k], item);
                    } catch (Exception e) {
                        Log.d("RDXParser", "setSTKItemTag: " + temp1[k] + " Exception: " + e.getMessage());
                    }
                }
                // Derived values are computed only after all tags are set, and fraction formatting
                // runs after that on the computed values.
                STKItemUtility.calculate(item);

                if (CommonUtility.isShowFraction(null, item)) {
                    STKItemUtility.convertFractionFormat(item.specialTag, item);
                }

                result.list.add(item);
            }
        }
        return result;
    }

    public static STKItemArray parseSTK (byte[] body, boolean isMultiple)
    {
        return parseSTK(TelegramUtility.readString(body), isMultiple, "");
    }

    public static STKItemArray parseSTK (byte[] body, boolean isMultiple, String stkType)
    {
        return parseSTK(TelegramUtility.readString(body), isMultiple, stkType);
    }

    public static TickData parsePushTick (String body, String[] allString)
    {
        TickData result = new TickData();

        // Without any "0132" field no record is ever closed, so result.tick stays unset rather
        // than becoming an empty list.
        if (body.contains(defaultTypeCode)) {
            String[] values = new String[8];
            String[] temp = body.split(ParserTelegram.tag0x02);
            ArrayList<String[]> tickData = new ArrayList<String[]>();

            for (int i = 0; i < temp.length; i++)
            {
                // Each field must hold a 0x03 separator; a field without one makes the [1] lookup
                // below throw, and that exception is not caught here.
                String key = temp[i].split(ParserTelegram.tag0x03)[0];
                String value = temp[i].split(ParserTelegram.tag0x03)[1];

                if (key.equals("0102"))		//時間
                {
                    values[TickData.TICK_Time] = value;
                }
                else if (key.equals("0107"))	//委買
                {
                    values[TickData.TICK_Buy] = value;
                }
                else if (key.equals("0110"))	//委賣
                {
                    values[TickData.TICK_Sell] = value;
                }
                else if (key.equals("0104"))	//成交
                {
                    values[TickData.TICK_Deal] = value;
                }
                else if (key.equals("0113"))	//單量
                {
                    values[TickData.TICK_Vol] = value;
                }
                else if (key.equals("0119"))
                {
                    values[TickData.TICK_IO] = value;
                }
                else if (key.equals("0132"))
                {

                    // A tick row is emitted only when the "0132" value differs from the last
                    // emitted row's TICK_Dno, so a repeated record number is dropped; allString
                    // must be non-null and hold at least TICK_Dno+1 entries.
                    if (!allString[TickData.TICK_Dno].equals(value)) {
                        values[TickData.TICK_Dno] = value;
                        // CompareTickData receives a clone so the reset of values below cannot
                        // alter the row it returns; its result becomes the baseline for the next
                        // "0132" comparison.
                        allString = RDXParser.CompareTickData(allString, values.clone());

                        tickData.add(allString);
                    }

                    // Field "0132" closes one tick record: whatever fields were seen since the
                    // previous "0132" belong to this record, so values is cleared for the next
                    // one.
                    values = new String[8];
                }

            }

            result.tick = tickData;
        }
        return result;
    }

    /**
     * Collects pushed items across several packets in stkTable and returns them only on a closing
     * funIndex; stkCache holds the last full snapshot so updates modify those same objects.
     */
    public static class PushStks
    {
        public static final int FirstPushMax = 2;

        public void putSTKItemArray (STKItemArray sa)
        {
            // Replaces the snapshot; items with equal code keep only the last one.
            stkCache.clear();
            for (STKItem stk : sa.list) {
                stkCache.put(stk.code, stk);
            }
        }

        public void addSTKItemArray (STKItemArray sa) {
            for (STKItem stk : sa.list) {
                stkCache.put(stk.code, stk);
            }
        }

        public STKItemArray parseSTK (String funIndex, String code, byte[] body)
        {
            STKItemArray result = null;

            String str = IOUtility.readString(body);

            if (str != null && str.length()>0 && !str.startsWith("{\"")	)
            {
                // 得到每一個商品的資訊字串
                String[] temp = str.split(SEPARATE_0x01);

                // 解析內容
                for (int j = 0; j < temp.length; j++)
                {
                    STKItem item;
                    // A cached item is reused and updated in place, so the caller's earlier list
                    // sees the new values.
                    if (stkCache.containsKey(code))
                        item = stkCache.get(code);
                    else
                        item = null;

                    // 解析個股
                    if (stkTable.containsKey(code)) {
                        // The pending table entry is used only when no cached item exists.
                        if(item == null){
                            item = stkTable.get(code);
                        }
                    }else {
                        if(item == null) {
                            item = new STKItem();
                            item.stkKey = new Bundle();
                            item.code = code;
                        }
                        // A new code is recorded in stkTable so the closing packet returns it even
                        // if it came in an earlier packet.
                        stkTable.put(code, item);
                    }

                    String temp1[] = temp[j].split(SEPARATE_0x02 + "|" + SEPARATE_0x04);

                    for (int k = 0; k < temp1.length; k++) {

                        try {
                            setSTKItemTag(temp1[k], item);
                        } catch (Exception e) {
                            Logger.d("RDXParser", "setSTKItemTag: " + temp1[k] + " Exception: " + e.getMessage());
                        }
                    }
                    item.name2 = CommonUtility.getStkName2(item.name, item.marketType, item);
                }

                // Only funIndex "0" or "2" (FirstPushMax) ends a batch; other values keep
                // accumulating and return null.
                if (funIndex.equals(String.valueOf(0)) || funIndex.equals(String.valueOf(FirstPushMax)))
                {
                    long startTime = System.currentTimeMillis();
                    result = new STKItemArray();
                    result.list = new ArrayList<STKItem>();
                    for (Map.Entry<String, STKItem> entry : stkTable.entrySet()) {
                        STKItem item = entry.getValue();

                        STKItemUtility.calculate(item);

                        if (CommonUtility.isShowFraction(null, item)) {
                            STKItemUtility.convertFractionFormat(item.specialTag, item);
                        }

                        result.list.add(item);
                    }
                    result.total = result.count = stkTable.size();
                    // Clearing starts the next batch empty; items stay referenced by stkCache and
                    // by the returned list.
                    stkTable.clear();
                }
            }

            return result;
        }

        public STKItemArray parseSTKV2 (String funIndex, byte[] body)
        {
            STKItemArray result = null;

            String str = IOUtility.readString(body);

            if (str != null && str.length()>0 && !str.startsWith("{\"")	)
            {
                // 得到每一個商品的資訊字串
                String[] temp = str.split(SEPARATE_0x01);
                // key keeps its value across items, so an item without an id tag is merged into
                // the previous item's entry, or into the "" entry for the first.
                String key = "";

                // 解析內容
                for (int j = 0; j < temp.length; j++)
                {
                    String temp1[] = temp[j].split(SEPARATE_0x02 + "|" + SEPARATE_0x04);
                    for (int k = 0; k < temp1.length; k++) {
                        try {
                            // The first pass only finds the item's id so the right cached object
                            // is chosen before tags are applied in the second pass.
                            String _key = getStkIdCode(temp1[k], null);
                            if(_key != null){
                                key = _key;
                            }
                        } catch (Exception e) {
                            Logger.d("RDXParser", "setSTKItemTag: " + temp1[k] + " Exception: " + e.getMessage());
                        }
                    }

                    STKItem item = null;

                    if (stkCache.containsKey(key))
                        item = stkCache.get(key);
                    else
                        item = null;

                    // 解析個股
                    if (stkTable.containsKey(key)) {
                        if(item == null){
                            item = stkTable.get(key);
                        }
                    }else {
                        if(item == null) {
                            item = new STKItem();
                            item.stkKey = new Bundle();
                            item.code = key;
                        }
                        stkTable.put(key, item);
                    }

                    // The same split is repeated because the first pass only read the id.
                    temp1 = temp[j].split(SEPARATE_0x02 + "|" + SEPARATE_0x04);

                    for (int k = 0; k < temp1.length; k++) {

                        try {
                            setSTKItemTag(temp1[k], item);
                        } catch (Exception e) {
                            Logger.d("RDXParser", "setSTKItemTag: " + temp1[k] + " Exception: " + e.getMessage());
                        }
                    }
                    item.name2 = CommonUtility.getStkName2(item.name, item.marketType, item);
                }

                // Same batch end rule as parseSTK: "0" or "2" returns and clears the pending
                // table.
                if (funIndex.equals(String.valueOf(0)) || funIndex.equals(String.valueOf(FirstPushMax)))
                {
                    long startTime = System.currentTimeMillis();
                    result = new STKItemArray();
                    result.list = new ArrayList<STKItem>();
                    for (Map.Entry<String, STKItem> entry : stkTable.entrySet()) {
                        STKItem item = entry.getValue();

                        STKItemUtility.calculate(item);

                        if (CommonUtility.isShowFraction(null, item)) {
                            STKItemUtility.convertFractionFormat(item.specialTag, item);
                        }

                        result.list.add(item);
                    }
                    result.total = result.count = stkTable.size();
                    stkTable.clear();
                }
            }

            return result;
        }

        private Hashtable<String, STKItem> stkCache = new Hashtable<String, STKItem>();
        private Hashtable<String, STKItem> stkTable = new Hashtable<String, STKItem>();
    }

    public static class MailInfo
    {
        public String page;
        public String totalPage;
        public String totalRecord;
        public String count;
        public Vector<String[]> title = new Vector<String[]>();
    }

    public enum ParserType
    {
        QUERY, PUSH
    }

    /**
     * Field key that ends each tick record in push bodies.
     */
    static String defaultTypeCode = "0132";
}
