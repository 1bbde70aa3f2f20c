/*
 * Converts server replies into the app's model objects for quotes, ticks, charts, option chains,
 * news, alerts and after-market reports. Most methods parse JSON whose payload sits under a "root"
 * object and copy its keys into a newly built model. On a JSONException they print it and return
 * null or a partly filled object; in most of them NumberFormatException and other runtime errors
 * are not caught and reach the caller. Quote telegrams use a tag/value text instead: records are
 * split on one separator, fields on either of two others, and each field into tag and value on a
 * third, after which setSTKItemTag maps the tag onto an STKItem and marks it in stkKey. parseSTK
 * builds a new batch on each call, while a PushStks instance keeps tables across calls so pushed
 * fragments for one code merge into one item until a funIndex of "0" or FirstPushMax releases the
 * batch.
 */
package com.drateto.telegram.parser;

import android.os.Bundle;
import android.util.Log;
import com.drateto.variable.object.AACat;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SpPdasn2sid2;
import com.drateto.variable.object.SpPdasn2sid2Detail;
import com.drateto.variable.object.SpPdasn2sid2Interrelated;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.drateto.variable.object.ADBullBearTrend;
import com.drateto.variable.object.ADWave;
import com.drateto.variable.object.ADWaveItem;
import com.drateto.variable.object.ATTrend;
import com.drateto.variable.object.ATTrendItem;
import com.drateto.variable.object.ADCorpObject;
import com.drateto.variable.object.ADCorpObjectItem;
import com.drateto.variable.object.ADDiagFinance;
import com.drateto.variable.object.ADDiagStock;
import com.drateto.variable.object.ADDiagStockObject;
import com.drateto.variable.utility.AfterMarketUtility;
import com.drateto.variable.object.ADDiagType;
import com.drateto.variable.object.ADDiagTypeObject;
import com.drateto.variable.object.ADDividendItem;
import com.drateto.variable.object.ADDividendList;
import com.drateto.variable.object.ADLoanStk;
import com.drateto.variable.object.ADLoanStkItem;
import com.drateto.variable.object.ADNewsCat;
import com.drateto.variable.object.ADNewsTitle;
import com.drateto.variable.object.ADStock;
import com.drateto.variable.object.SubscriptionPrefectureAlertDetail;
import com.drateto.variable.object.SubscriptionPrefectureData;
import com.drateto.variable.object.SubscriptionPrefectureDetail;
import com.drateto.variable.object.SubscriptionPrefectureItemRowData;
import com.drateto.variable.object.SubscriptionPrefectureList;
import com.drateto.variable.object.ADMT;
import com.drateto.variable.object.ADMTItem;
import com.drateto.variable.object.NewsList;
import com.drateto.variable.object.NewsObject;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.PfNote;
import com.drateto.variable.object.PfNoteItem;
import com.drateto.variable.object.TickData;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import java.math.BigDecimal;
import com.drateto.variable.object.Chart2Data;
import com.drateto.variable.object.StockWarrantLists;
import com.drateto.variable.object.StockWarrants;
import com.drateto.variable.object.SubscriptionPrefectureAlert;
import java.util.List;
import com.drateto.variable.object.CommonInfo;
import java.io.UnsupportedEncodingException;
import com.drateto.finance.sqlite.util.Logger;
import com.drateto.network.TelegramUtility;
import com.drateto.util.IOUtility;
import java.util.Hashtable;
import java.util.Map;

/**
 * Holds static parsers plus the stateful nested PushStks; the static methods keep no state of
 * their own between calls, so any carry-over happens through the STKItem or String[] objects
 * passed in.
 */
public class RDXParser {

    /**
     * One page of the mail list built by Mailparse; page, totalPage and totalRecord are copied
     * from the reply, while Mailparse sets count to the fixed "50".
     */
    public static class MailInfo {
        public String count;
        public String page;
        public String totalPage;
        public String totalRecord;
        /**
         * One String[8] per message, filled by Mailparse at indices 0–6 from cat, msgid, stamp,
         * title, msgmsk, mark and stk, each "-" when the key is absent; index 7 is never written
         * and stays null.
         */
        public Vector<String[]> title = new Vector<>();
    }

    private static final String TAG = "RDXParser";
    public static final int None = 0;
    public static final int Continuous = 1;
    public static final int Continuous_End = 2;

    private static final boolean DEBUG = false;

    /**
     * Single-character separators for the tag/value telegram format, used by getStkIdCode and
     * PushStks as String.split patterns; these control characters have no special meaning in a
     * regular expression, and joining two with "|" gives an alternation that splits on either.
     */
    public static final String SEPARATE_0x20 = String.valueOf((char) (0x20));
    public static final String SEPARATE_0x01 = String.valueOf((char) (0x01));
    public static final String SEPARATE_0x02 = String.valueOf((char) (0x02));
    public static final String SEPARATE_0x03 = String.valueOf((char) (0x03));
    public static final String SEPARATE_0x04 = String.valueOf((char) (0x04));
    public static final String SEPARATE_0x09 = String.valueOf((char) (0x09));

    /**
     * Casts the element to JSONObject and returns the trimmed value; a missing key makes getString
     * throw, which is printed and turned into an empty string, so callers see "" rather than null.
     * A non-object element throws ClassCastException, which is not caught here.
     */
    private static String GetStringInJsonObject(Object jsonObj, String Key) {
        String result = "";
        try {
            result = ((JSONObject) jsonObj).getString(Key).trim();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads root.Page, root.tpage and root.tcnts, all required, then turns each entry of the
     * optional msg array into a String[8] row. Any JSONException, including a missing required key
     * or a non-object entry in msg, discards the rows already collected and returns null.
     */
    public static MailInfo Mailparse(String s) {
        MailInfo mail = new MailInfo();
        try {
            JSONObject jObj = new JSONObject(s);
            jObj = jObj.getJSONObject("root");
            mail.page = jObj.getString("Page").trim();
            mail.totalPage = jObj.getString("tpage").trim();
            // count is not taken from the reply; in this method it is always the fixed page size
            // "50".
            mail.count = "50";
            // Unlike Page and tpage, tcnts is stored without trimming, so surrounding spaces from
            // the reply are kept.
            mail.totalRecord = jObj.getString("tcnts");
            JSONArray jArray;
            // A reply without msg is valid: title then stays an empty Vector instead of becoming
            // null.
            if (jObj.has("msg")) {
                jArray = jObj.getJSONArray("msg");
            } else {
                jArray = null;
            }
            if (jArray != null) {
                int headerSize = jArray.length();
                for (int index = 0; index < headerSize; index++) {
                    // Every key is checked with has first, so an absent key yields "-" while a
                    // present one goes through GetStringInJsonObject and is trimmed.
                    String[] rec = new String[8];
                    if (((JSONObject) jArray.get(index)).has("cat")) {
                        rec[0] = GetStringInJsonObject(jArray.get(index), "cat");
                    } else {
                        rec[0] = "-";
                    }
                    if (((JSONObject) jArray.get(index)).has("msgid")) {
                        rec[1] = GetStringInJsonObject(jArray.get(index), "msgid");
                    } else {
                        rec[1] = "-";
                    }
                    if (((JSONObject) jArray.get(index)).has("stamp")) {
                        rec[2] = GetStringInJsonObject(jArray.get(index), "stamp");
                    } else {
                        rec[2] = "-";
                    }
                    if (((JSONObject) jArray.get(index)).has("title")) {
                        rec[3] = GetStringInJsonObject(jArray.get(index), "title");
                    } else {
                        rec[3] = "-";
                    }
                    if (((JSONObject) jArray.get(index)).has("msgmsk")) {
                        rec[4] = GetStringInJsonObject(jArray.get(index), "msgmsk");
                    } else {
                        rec[4] = "-";
                    }
                    if (((JSONObject) jArray.get(index)).has("mark")) {
                        rec[5] = GetStringInJsonObject(jArray.get(index), "mark");
                    } else {
                        rec[5] = "-";
                    }
                    if (((JSONObject) jArray.get(index)).has("stk")) {
                        rec[6] = GetStringInJsonObject(jArray.get(index), "stk");
                    } else {
                        rec[6] = "-";
                    }
                    mail.title.add(rec);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mail = null;
        }
        return mail;
    }

    /**
     * 取得錯誤訊息
     *
     * @param rc
     * @return 錯誤訊息
     */
    public static String getErrorMsg(String rc) {
        // Maps codes 001 to 005 to fixed Chinese messages; any other code, including the success
        // code "000", gives an empty string, and a null rc throws NullPointerException.
        if (rc.equals("001")) {
            return "無此商品代碼";
        } else if (rc.equals("002")) {
            return "輸入參數有誤";
        } else if (rc.equals("003")) {
            return "此商品代碼不提供此服務";
        } else if (rc.equals("004")) {
            return "查詢/設定失敗";
        } else if (rc.equals("005")) {
            return "查無資料";
        } else {
            return "";
        }
    }

    /**
     * 解析出 urcode 與 stockCode Id，僅 urcode 為 0000 時回傳代碼
     */
    private static String getStkIdCode(String s, STKItem stkInfo) {
        // Splits one field into tag and value; when the field has no 0x03 separator, or nothing
        // follows it, split leaves a single element and temp[1] throws
        // ArrayIndexOutOfBoundsException, which PushStks.parseSTKV2 catches and logs.
        String[] temp = s.split(RDXParser.SEPARATE_0x03);
        String urCode = temp[0];
        // A value of "N/A" blanks the tag, so that field can never be reported as the code even if
        // its tag was 0000.
        if (temp[1].equals("N/A")) {
            urCode = "";
        }
        // A "-" value is normalised: tags 0101, 0102, 0123 and 0141 map it to "", every other tag
        // to "0". Since only tag 0000 is returned, the field 0000, 0x03, "-" yields the code "0".
        if (temp[1].equals("-")) {
            if (urCode.equals("0101") || urCode.equals("0102")
                    || urCode.equals("0123") || urCode.equals("0141")) {
                temp[1] = "";
            } else {
                temp[1] = "0";
            }
        }
        // Returns the value only for tag 0000 and null for every other tag, which lets parseSTKV2
        // scan all fields of a record and keep the last code it sees.
        if (urCode.equals("0000")) {
            return temp[1];
        } else {
            return null;
        }
    }

    /**
     * Root rc decides the outcome: "304" returns at once with only isUpToDate set, "000" fills ver
     * and the L1 tree, and any other code returns an empty AACat. A missing root, rc, ver or L1,
     * or a malformed entry, makes the whole result null.
     */
    public static AACat parseAACat(String s) {
        AACat aaCat = new AACat();

        try {
            JSONObject jObj = new JSONObject(s);

            jObj = jObj.getJSONObject("root");
            String rc = jObj.getString("rc");
            // The up-to-date reply carries no category data, so ver and L1 are left unset.
            if (rc.equals("304")) {
                aaCat.isUpToDate = true;
                return aaCat;
            }
            if (rc.equals("000")) {

                aaCat.ver = jObj.getString("ver");
                JSONArray jsonArray = jObj.getJSONArray("L1");
                if (jsonArray != null && jsonArray.length() > 0) {
                    // L1 is only created when the array has entries; an empty L1 array leaves the
                    // field null rather than an empty list.
                    aaCat.L1 = new ArrayList<AACat.Cat>();
                    for(int i = 0; i < jsonArray.length(); i++) {
                        // JSON null entries are skipped, so L1 can be shorter than the array.
                        if(!jsonArray.isNull(i)) {
                            JSONObject subJos = jsonArray.getJSONObject(i);
                            AACat.Cat cat = parseAACatL2(subJos);
                            aaCat.L1.add(cat);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            aaCat = null;
            e.printStackTrace();
        }
        return aaCat;
    }

    /**
     * Builds one first-level category from catid and n, using optString so an absent key becomes
     * an empty string rather than an error. Its L2 children are leaf Cats whose own L2 keys are
     * not read, so the tree is at most two levels deep.
     */
    private static AACat.Cat parseAACatL2(JSONObject jsonObject)
            throws JSONException {
        String catid = jsonObject.optString("catid");
        String n = jsonObject.optString("n");
        AACat.Cat cat = new AACat.Cat(catid, n);
        // isNull is true both for a missing L2 key and for an explicit null, so either case leaves
        // L2 null; optJSONArray also returns null when L2 is not an array.
        if(!jsonObject.isNull("L2")) {
            JSONArray array = jsonObject.optJSONArray("L2");
            if(array != null && array.length() > 0) {
                cat.L2 = new ArrayList<AACat.Cat>();
                for(int j = 0; j < array.length(); j++) {
                    if(!array.isNull(j)) {
                        // getJSONObject throws when an L2 element is not an object; the exception
                        // propagates to parseAACat, which then returns null for the whole reply.
                        JSONObject l2JSON = array.getJSONObject(j);
                        String catid2 = l2JSON.optString("catid");
                        String n2 = l2JSON.optString("n");
                        AACat.Cat sub = new AACat.Cat(catid2, n2);
                        cat.L2.add(sub);
                    }
                }}}
        return cat;
    }

    /**
     * @param s
     * @return ArrayList<NCData> 每一筆為一個商品的資料
     * @throws JSONException
     */
    public static ArrayList<NCData> parseAAStrends(String s)
            throws JSONException {
        // Unlike most parsers here, this method lets JSONException reach the caller, for example
        // when root or stks is missing.
        JSONObject jObj = new JSONObject(s);
        jObj = jObj.getJSONObject("root");
        JSONArray jsonArray = jObj.getJSONArray("stks");
        ArrayList<NCData> ncData = new ArrayList<NCData>();
        for (int i = 0; i < jsonArray.length(); i++) {
            NCData eachStkNCData = parseAAStrendsNCData(jsonArray
                    .getJSONObject(i));
            // parseAAStrendsNCData returns null for an item whose rc is not "000", which has no
            // tick array or whose fields fail to parse, and that null is added as is, so the list
            // keeps one slot per stks entry and callers must check each one.
            ncData.add(eachStkNCData);
        }

        return ncData;
    }

    /**
     * 回傳一支股票的資料 new NCData()
     *
     * @param jsonObject
     * @return NCData
     */
    private static NCData parseAAStrendsNCData(JSONObject jsonObject) {
        try {
            // Each item carries its own rc and only "000" items are parsed; a missing rc throws
            // JSONException, caught below, which also gives null.
            if (!jsonObject.getString("rc").equals("000")) {
                return null;
            }
            NCData data = new NCData();
            data.aaStrendsType = jsonObject.getString("type");
            data.itemCode = jsonObject.getString("stk");

            // {yyyyMMdd} -> {yyyy} {MM} {dd} 數值字串部分
            data.startDate = jsonObject.getString("st").substring(0, 8);
            try {
                data.startDateOfYear = Integer.parseInt(data.startDate
                        .substring(0, 4));
            } catch (StringIndexOutOfBoundsException e) {
                data.startDateOfYear = 0;
            }
            try {
                data.startDateOfMonth = Integer.parseInt(data.startDate
                        .substring(4, 6));
            } catch (StringIndexOutOfBoundsException e) {
                data.startDateOfMonth = 0;
            }
            try {
                data.startDateOfDay = Integer.parseInt(data.startDate
                        .substring(6, 8));
            } catch (StringIndexOutOfBoundsException e) {
                data.startDateOfDay = 0;
            }
            // tt packs the sessions as consecutive eight-digit HHmmHHmm groups, and integer
            // division drops any trailing partial group. For example "0845134515000500" gives two
            // ranges, 08:45–13:45 and 15:00–05:00.
            data.rangeCount = jsonObject.getString("tt").length() / 8;
            data.totalMinute = 0;
            for (int i = 0; i < data.rangeCount; i++) {
                if (data.range == null) {
                    data.range = new ArrayList<String>();
                }
                String dataRange = jsonObject.getString("tt").substring(
                        i * 8, (i + 1) * 8);
                data.range.add(dataRange);
                int startHour = Integer.parseInt(dataRange.substring(0, 2));
				int startMinute = Integer.parseInt(dataRange.substring(2, 4));
				int endHour = Integer.parseInt(dataRange.substring(4, 6));
				int endMinute = Integer.parseInt(dataRange.substring(6, 8));
				int oneRangeMinute=0;
				if (data.minute == null) {
					data.minute = new ArrayList<Integer>();
				}
				// A later end hour gives a plain difference in minutes, so 08:45–13:45 is 5*60+0 =
				// 300.
				if (endHour > startHour) {
					oneRangeMinute = ((endHour - startHour) * 60 + (endMinute - startMinute));
					data.minute.add(Integer.valueOf(oneRangeMinute));
				} else if (endHour == startHour) {
					// Same start and end hour with the end minute earlier means the session wraps
					// a whole day: 10:30–10:20 gives 1440−10 = 1430 minutes, while 09:00–09:00
					// gives 0.
					if (endMinute < startMinute){
						oneRangeMinute = ((24 * 60 + (endMinute - startMinute)));
					}else{
						oneRangeMinute = ((endHour - startHour) * 60 + (endMinute - startMinute));
					}
					data.minute.add(Integer.valueOf(oneRangeMinute));
				} else {
					// An earlier end hour means the session runs past midnight: 15:00–05:00 gives
					// (5+24−15)*60+0 = 840 minutes.
					oneRangeMinute = (((endHour + 24) - startHour) * 60 + (endMinute - startMinute));
					data.minute.add(Integer.valueOf(oneRangeMinute));
				}
                // totalMinute is the sum of all session lengths, so 08:45–13:45 plus 15:00–05:00
                // gives 300+840 = 1140.
                data.totalMinute  +=oneRangeMinute;
            }
            // The OHLC and volume lists are created empty; this reply only fills idx, close and
            // closeText, so open, high, low and volume stay empty for these items.
            data.rangeDistance = 0;
            data.isAllDay = false;
            data.idx = new ArrayList<Integer>();
            data.open = new ArrayList<Double>();
            data.high = new ArrayList<Double>();
            data.low = new ArrayList<Double>();
            data.close = new ArrayList<Double>();
            data.closeText = new ArrayList<String>();
            data.volume = new ArrayList<Float>();
            data.volumeText = new ArrayList<String>();
            // Both volume flags are false here, in contrast to parseNCEX, which sets them true and
            // fills volumes.
            data.hasNeedDrawVolumeFlag = false;
            data.isNeedDrawVolume = false;
            boolean isFirst = true;
            if (jsonObject.has("tick")) {
                JSONArray jArray = jsonObject.getJSONArray("tick");
                for (int index = 0; index < jArray.length(); index++) {

                    JSONObject aaStrendsEachTime = (JSONObject) jArray
                            .get(index);
                    // t is the tick's position as an integer; it is stored in idx and reused as
                    // the index recorded for the highest and lowest closes.
                    data.idx.add(Integer.valueOf(Integer.parseInt(aaStrendsEachTime
                            .getString("t"))));

                    String priceText = aaStrendsEachTime.getString("c");
                    // The close passes through float before widening to double, so "10.1" is
                    // stored as 10.100000381469727, while closeText keeps the text as sent.
                    double price = Float.parseFloat(priceText);
                    data.closeText.add(priceText);
                    data.close.add(Double.valueOf(price));
                    // 找最大最小值代號
                    if (isFirst) {
                        data.maxPrice = price;
                        data.minPrice = price;
                        data.maxPriceOfIndex = Integer
                                .parseInt(aaStrendsEachTime.getString("t"));
                        data.minPriceOfIndex = Integer
                                .parseInt(aaStrendsEachTime.getString("t"));
                        isFirst = false;
                    } else {
                        // Strict comparisons keep the first tick that reached an extreme, so on
                        // equal prices maxPriceOfIndex and minPriceOfIndex point at the earliest
                        // one.
                        if (price > data.maxPrice) {
                            data.maxPrice = price;
                            data.maxPriceOfIndex = Integer
                                    .parseInt(aaStrendsEachTime.getString("t"));
                        }
                        if (price < data.minPrice) {
                            data.minPrice = price;
                            data.minPriceOfIndex = Integer
                                    .parseInt(aaStrendsEachTime.getString("t"));
                        }
                    } // end if
                } // end for
            } else {
                // An item without tick returns null even though its sessions were already parsed.
                return null;
            } // end if
            return data;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 商品搜尋查詢
     */
    public static SpPdasn2sid2 parseAAfind(String value) {
        // Reads search paging data from root, then the stock list. A present rc other than "000"
        // returns null, while a missing rc is accepted. tpage and pagecnts go through
        // Integer.parseInt, whose NumberFormatException is not caught here; a JSONException
        // returns null.
        SpPdasn2sid2 hqSP2 = new SpPdasn2sid2();

        try {
            JSONObject jObj = new JSONObject(value);
            jObj = jObj.getJSONObject("root");
            if (jObj.has("rc")) {
                String errorCode = jObj.getString("rc");
                if (!"000".equals(errorCode)) {
                    Log.d(TAG, "AAfind response error rc = " + errorCode);
                    return null;
                }
            }

            // 當前頁籤
            if (jObj.has("tab")) {
                hqSP2.currentTab = jObj.getString("tab");
            }
            // 搜尋總頁數
            if (jObj.has("tpage")) {
                hqSP2.totalPage = Integer.parseInt(jObj.getString("tpage"));
            }
            // 每頁資料筆數
            if (jObj.has("pagecnts")) {
                hqSP2.everyPageCount = Integer.parseInt(jObj
                        .getString("pagecnts"));
            }
            // 左頁籤群組總筆數
            if (jObj.has("cnt1")) {
                hqSP2.leftTabCount = jObj.getString("cnt1");
            }
            // 右頁籤群組總筆數
            if (jObj.has("cnt2")) {
                hqSP2.rightTabCount = jObj.getString("cnt2");
            }

            // No stock key means no matches; callers get the paging fields with dataArray null,
            // not an empty list.
            if (!jObj.has("stock")) {
                hqSP2.dataArray = null;
                return hqSP2;
            }

            hqSP2.dataArray = new ArrayList<SpPdasn2sid2Detail>();

            // 一般模式
            JSONArray jArray;
            try {
                jArray = jObj.getJSONArray("stock");
            } catch (JSONException e) { // 當只有一筆商品, 回傳的資料不會是 JSONArray
                // For a single match only n, stk and yyyymm are read; mid is not read in this
                // path, so marketType keeps the value SpPdasn2sid2Detail starts with.
                JSONObject stockObject = jObj.getJSONObject("stock");
                SpPdasn2sid2Detail contract = new SpPdasn2sid2Detail();

                if (stockObject.has("n")) {
                    contract.name = stockObject.getString("n").trim();
                }
                if (stockObject.has("stk")) {
                    contract.code = stockObject.getString("stk").trim();
                }
                if (stockObject.has("yyyymm")) {
                    contract.date = stockObject.getString("yyyymm").trim();
                }

                // 將這一筆加入ArrayList資料中
                hqSP2.dataArray.add(contract);

                return hqSP2;
            }

            int dataSize = jArray.length();

            for (int index = 0; index < dataSize; index++) {
                // In the array path every field is set explicitly, to the trimmed value or to null
                // when absent.
                SpPdasn2sid2Detail contract = new SpPdasn2sid2Detail();

                // 股票代碼
                if (((JSONObject) jArray.get(index)).has("stk")) {
                    contract.code = ((JSONObject) jArray.get(index))
                            .getString("stk").trim();
                } else {
                    contract.code = null;
                }
                // 商品名稱
                if (((JSONObject) jArray.get(index)).has("n")) {
                    contract.name = ((JSONObject) jArray.get(index))
                            .getString("n").trim();
                } else {
                    contract.name = null;
                }
                // 市場代號
                if (((JSONObject) jArray.get(index)).has("mid")) {
                    contract.marketType = ((JSONObject) jArray.get(index))
                            .getString("mid").trim();
                    // A one-character market id is left-padded, so "1" becomes "01"; longer ids
                    // are kept as sent.
                    if (contract.marketType.length() == 1) {
                        String tempMarket = "0" + contract.marketType;
                        contract.marketType = tempMarket;
                    }
                } else {
                    contract.marketType = null;
                }
                // 選擇權到期日
                if (((JSONObject) jArray.get(index)).has("yyyymm")) {
                    contract.date = ((JSONObject) jArray.get(index)).getString(
                            "yyyymm").trim();
                } else {
                    contract.date = null;
                }

                // 將這一筆加入ArrayList資料中
                hqSP2.dataArray.add(contract);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hqSP2 = null;
        }
        return hqSP2;
    }

    /**
     * 商品搜尋查詢，依到期月份分組
     */
    public static SpPdasn2sid2Interrelated parseAAfindOption(String value) {
        // Like parseAAfind, but groups the results by yyyymm: optionGroupName lists the group
        // names in order and two Bundles map each name to parallel lists of codes and names. A
        // non-"000" rc is only logged and parsing continues; a JSONException returns null.
        SpPdasn2sid2Interrelated hqSP2 = new SpPdasn2sid2Interrelated();
        try {
            JSONObject jObj = new JSONObject(value);
            jObj = jObj.getJSONObject("root");
            if (jObj.has("rc")) {
                String errorCode = jObj.getString("rc");
                if (!"000".equals(errorCode)) {
                    Log.d(TAG, "AAfind response error rc = " + errorCode);
                }
            }

            // 當前頁籤
            if (jObj.has("tab")) {
                hqSP2.currentTab = jObj.getString("tab");
            }
            // 搜尋總頁數
            if (jObj.has("pagetotal")) {
                // The page total comes from pagetotal here, not from tpage as in parseAAfind.
                hqSP2.totalPage = Integer.parseInt(jObj.getString("pagetotal"));
            }
            // 每頁資料筆數
            if (jObj.has("pagecnts")) {
                hqSP2.everyPageCount = Integer.parseInt(jObj
                        .getString("pagecnts"));
            }
            // 左頁籤群組總筆數
            if (jObj.has("cnt1")) {
                hqSP2.leftTabCount = jObj.getString("cnt1");
            }
            // 右頁籤群組總筆數
            if (jObj.has("cnt2")) {
                hqSP2.rightTabCount = jObj.getString("cnt2");
            }
            if (jObj.has("stock")) {
                hqSP2.optionGroupName = new ArrayList<String>();
                hqSP2.optionChildDataCode = new Bundle();
                hqSP2.optionChildDataName = new Bundle();
                // 一般模式
                JSONArray jArray;
                try {
                    jArray = jObj.getJSONArray("stock");
                } catch (JSONException e) { // 當只有一筆商品, 回傳的資料不會是
                    // JSONArray
                    JSONObject stockObject = jObj.getJSONObject("stock");

                    // For a single object one group is built, named by its yyyymm or "" when
                    // absent, holding one code and one name when those keys are present.
                    ArrayList<String> group_Name = new ArrayList<String>();
                    ArrayList<String> group_Code = new ArrayList<String>();

                    String groudName = "";
                    if (stockObject.has("yyyymm")) {
                        groudName = stockObject.getString("yyyymm").trim();
                    }

                    if (stockObject.has("n")) {
                        group_Name.add(stockObject.getString("n").trim());
                    }
                    if (stockObject.has("stk")) {
                        group_Code.add(stockObject.getString("stk").trim());
                    }

                    // Group
                    hqSP2.optionGroupName.add(groudName);
                    hqSP2.optionChildDataCode.putStringArrayList(groudName,
                            group_Code);
                    hqSP2.optionChildDataName.putStringArrayList(groudName,
                            group_Name);
                    return hqSP2;
                }
                hqSP2.optionGroupName = new ArrayList<String>();
                hqSP2.optionChildDataCode = new Bundle();
                hqSP2.optionChildDataName = new Bundle();

                ArrayList<String> group_Name = new ArrayList<String>();
                ArrayList<String> group_Code = new ArrayList<String>();

                // Grouping state: lastGroudName is the month of the previous row ("" before the
                // first row), and group_Name and group_Code collect rows until the month changes.
                String lastGroudName = "";
                String groudName = "";
                String stockCode = "";
                String stockName = "";

                int dataSize = jArray.length();

                for (int index = 0; index < dataSize; index++) {
                    SpPdasn2sid2Detail contract = new SpPdasn2sid2Detail();

                    // When a row has no yyyymm, groudName keeps the previous row's value, so the
                    // row joins the current group; rows without stk or n add an empty string so
                    // both lists stay the same length.
                    if (((JSONObject) jArray.get(index)).has("yyyymm")) {
                        groudName = ((JSONObject) jArray.get(index)).getString(
                                "yyyymm").trim();
                    } else {
                        contract.date = null;
                    }
                    if (((JSONObject) jArray.get(index)).has("stk")) {
                        stockCode = ((JSONObject) jArray.get(index)).getString(
                                "stk").trim();
                    } else {
                        contract.code = null;
                        stockCode = "";
                    }
                    if (((JSONObject) jArray.get(index)).has("n")) {
                        stockName = ((JSONObject) jArray.get(index)).getString(
                                "n").trim();
                    } else {
                        contract.name = null;
                        stockName = "";
                    }

                    // Items are grouped by consecutive runs of the same "yyyymm"; a new month
                    // flushes the collected lists under the previous month name and starts new
                    // lists, and the final row flushes its own group.
                    if (!(lastGroudName.equals(groudName) || ""
                            .equals(lastGroudName))) {
                        // Group
                        hqSP2.optionGroupName.add(lastGroudName);
                        hqSP2.optionChildDataCode.putStringArrayList(
                                lastGroudName, group_Code);
                        hqSP2.optionChildDataName.putStringArrayList(
                                lastGroudName, group_Name);
                        group_Name = new ArrayList<String>();
                        group_Code = new ArrayList<String>();
                    }
                    // Trace for months M1, M1, M2: rows 0 and 1 collect into the M1 lists; row 2
                    // flushes M1 with two entries, starts new lists and adds itself. If a month
                    // recurs after another one, its Bundle entry is overwritten by the later run
                    // while optionGroupName lists the name twice.
                    group_Name.add(stockName);
                    group_Code.add(stockCode);
                    // The last row always flushes the open group, even one it started itself; an
                    // empty stock array runs no rows and leaves all three containers empty.
                    if (index == dataSize - 1) {
                        hqSP2.optionGroupName.add(groudName);
                        hqSP2.optionChildDataCode.putStringArrayList(
                                groudName, group_Code);
                        hqSP2.optionChildDataName.putStringArrayList(
                                groudName, group_Name);
                    }
                    lastGroudName = groudName;
                }

            } else { // 查不到回傳查無資料
                // Without stock only dataArray is set to null; the group list and the Bundles are
                // not created by this method in that case.
                hqSP2.dataArray = null;
                return hqSP2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hqSP2 = null;
        }
        return hqSP2;
    }

    /**
     * Both parsePushTick overloads parse a body only when it contains this text anywhere, so a
     * 0132 deal-number field must be present; the check is a plain substring test and would also
     * match these digits inside a value.
     */
    static String defaultTypeCode = "0132";

    /**
     * 比較TickData，a0005 中為 null 或空字串的欄位以 dealForeign2 同位置的資料補上（不含最後一欄）
     * @param dealForeign2
     * @param a0005
     * @return
     */
    private static String[] CompareTickData(String[] dealForeign2, String[] a0005) {
        // Works in place on a0005 and returns it, only reading dealForeign2; a0005 must be at
        // least dealForeign2.length−1 long. Example: previous row {"09:00:01","10",…} and new row
        // {null,"10.5",…} give {"09:00:01","10.5",…}.
        int last = dealForeign2.length - 1;
        for (int i = 0; i < last; i++) {
            if (a0005[i] == null || a0005[i].isEmpty()) {
                a0005[i] = dealForeign2[i];
            }
        }
        return a0005;
    }

	/**
	 * Turns the jb array into ADWaveItem rows, copying counts and volumes and deriving three
	 * averages per row. A missing jb leaves item null and a JSONException returns null; a
	 * non-numeric value makes Float.parseFloat throw NumberFormatException, which is not caught
	 * here.
	 */
	public static ADWave parseAAjb(String response) {

		ADWave data = null;
		JSONArray items = null;

		try {
			data = new ADWave();
			JSONObject json = new JSONObject(response);
			JSONObject root0 = json.getJSONObject("root");
			// msg
			if (root0.has("msg"))
				data.msg = root0.getString("msg").trim();
			else
				data.msg = null;
			// code
			if (root0.has("code"))
				data.code = root0.getString("code").trim();
			else
				data.code = null;
			// jb
			if (root0.has("jb")) {
				data.item = new ArrayList<ADWaveItem>();
				items = root0.getJSONArray("jb");
				int size = items.length();
				for (int i = 0; i < size; i++) {
					ADWaveItem temp = new ADWaveItem();
					if (((JSONObject) items.get(i)).has("t"))
						temp.time = ((JSONObject) items.get(i)).getString("t").trim();
					else
						temp.time = null;
					if (((JSONObject) items.get(i)).has("v"))
						temp.dealB = ((JSONObject) items.get(i)).getString("v").trim();
					else
						temp.dealB = null;
					if (((JSONObject) items.get(i)).has("bv"))
						temp.buyC = ((JSONObject) items.get(i)).getString("bv").trim();
					else
						temp.buyC = null;
					if (((JSONObject) items.get(i)).has("sv"))
						temp.sellD = ((JSONObject) items.get(i)).getString("sv").trim();
					else
						temp.sellD = null;
					if (((JSONObject) items.get(i)).has("cnt"))
						temp.dealE = ((JSONObject) items.get(i)).getString("cnt").trim();
					else
						temp.dealE = null;
					if (((JSONObject) items.get(i)).has("bcnt"))
						temp.buyF = ((JSONObject) items.get(i)).getString("bcnt").trim();
					else
						temp.buyF = null;
					if (((JSONObject) items.get(i)).has("scnt"))
						temp.sellG = ((JSONObject) items.get(i)).getString("scnt").trim();
					else
						temp.sellG = null;

					// deal 均價 = v/cnt
					if (temp.dealB != null && temp.dealE != null) {
						// The deal average is v/cnt as a float, cut rather than rounded to at most
						// two decimals by substring: 1000/3 prints as 333.33334 and becomes
						// "333.33". A zero cnt gives "Infinity" or "NaN", which has no dot and is
						// kept whole.
						temp.dealH = Float.parseFloat(temp.dealB) / Float.parseFloat(temp.dealE) + "";
						int idx = temp.dealH.indexOf(".") >= 0 && temp.dealH.length() > temp.dealH.indexOf(".") + 3 ? temp.dealH.indexOf(".") + 3
								: temp.dealH.length();
						temp.dealH = temp.dealH.substring(0, idx);
					} else
						temp.dealH = null;
					// buy 均價 = bv/bcnt
					if (temp.buyC != null && temp.buyF != null) {
						// Buyers follow the same rule, bv/bcnt truncated after two decimals, or
						// null when either value is missing.
						temp.buyI = Float.parseFloat(temp.buyC) / Float.parseFloat(temp.buyF) + "";
						int idx = temp.buyI.indexOf(".") >= 0 && temp.buyI.length() > temp.buyI.indexOf(".") + 3 ? temp.buyI.indexOf(".") + 3
								: temp.buyI.length();
						temp.buyI = temp.buyI.substring(0, idx);
					} else
						temp.buyI = null;
					// sell 均價 = sv/scnt
					if (temp.sellD != null && temp.sellG != null) {
						// Sellers likewise use sv/scnt with the same truncation, or null when
						// either value is missing.
						temp.sellJ = Float.parseFloat(temp.sellD) / Float.parseFloat(temp.sellG) + "";
						int idx = temp.sellJ.indexOf(".") >= 0 && temp.sellJ.length() > temp.sellJ.indexOf(".") + 3 ? temp.sellJ.indexOf(".") + 3
								: temp.sellJ.length();
						temp.sellJ = temp.sellJ.substring(0, idx);
					} else
						temp.sellJ = null;

					data.item.add(temp);
				}
			} else
				data.item = null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return data;
	}

	/**
	 * Builds a 5×5 grid of indicator readings from the matrix array: rows ma, kd, macd, rsi and
	 * dmi, columns m15, m30, m60, day and week. root must contain rc, though its value is not
	 * checked; without it the result is null. A missing matrix leaves item null.
	 */
	public static ATTrend parseAAmatix(String response) {
		ATTrend data = null;

		try {
			data = new ATTrend();
			JSONObject json = new JSONObject(response);
			JSONObject root0 = json.getJSONObject("root");
			if (root0.has("rc") == false)
				return null;
			// stk
			if (root0.has("stk"))
				data.code = root0.getString("stk");
			// dt
			if (root0.has("dt"))
				data.date = root0.getString("dt");
			// item
			data.item = new ArrayList<ATTrendItem>();
			JSONArray items = null;
			// Each row starts as five "0" strings so a period absent from the reply shows as "0";
			// box holds references to these arrays, so writing box[i][t] fills them.
			String[] ma = { "0", "0", "0", "0", "0" };
			String[] kd = { "0", "0", "0", "0", "0" };
			String[] macd = { "0", "0", "0", "0", "0" };
			String[] rsi = { "0", "0", "0", "0", "0" };
			String[] dmi = { "0", "0", "0", "0", "0" };
			String[][] box = { ma, kd, macd, rsi, dmi };
			if (root0.has("matrix")) {

				items = root0.getJSONArray("matrix");
				data.item = new ArrayList<ATTrendItem>();
				int size = items.length();
				for (int i = 0; i < size; i++) {
					if (((JSONObject) items.get(i)).has("t")) {
						// t selects the column as t−3, so t values 3 to 7 map to columns 0 to 4; a
						// t outside that range throws ArrayIndexOutOfBoundsException, which is not
						// caught here. Entries without t are skipped.
						int t = Integer.parseInt(((JSONObject) items.get(i)).getString("t").trim()) - 3;
						if (((JSONObject) items.get(i)).has("ma")) {
							box[0][t] = ((JSONObject) items.get(i)).getString("ma").trim();
						}
						if (((JSONObject) items.get(i)).has("kd") ) {
							box[1][t] = ((JSONObject) items.get(i)).getString("kd").trim();
						}
						if (((JSONObject) items.get(i)).has("macd")) {
							box[2][t] = ((JSONObject) items.get(i)).getString("macd").trim();
						}
						if (((JSONObject) items.get(i)).has("rsi")) {
							box[3][t] = ((JSONObject) items.get(i)).getString("rsi").trim();
						}
						if (((JSONObject) items.get(i)).has("dmi")) {
							box[4][t] = ((JSONObject) items.get(i)).getString("dmi").trim();
						}
					}
				}
				// Each output item is one indicator row, so with matrix present item holds exactly
				// five ATTrendItems in the order ma, kd, macd, rsi, dmi.
				for (int i = 0; i < box.length; i++) {
					ATTrendItem temp = new ATTrendItem();
					temp.m15 = box[i][0];
					temp.m30 = box[i][1];
					temp.m60 = box[i][2];
					temp.day = box[i][3];
					temp.week = box[i][4];
					data.item.add(temp);
				}
			} else
				data.item = null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return data;
	}

	/**
	 * Returns a String[9] from root.winfo in the slots stk, n, d, warrant, ratio, subd, sd, r and
	 * fdate (0–8); absent keys leave null. A missing winfo, or one that is not an object, returns
	 * null.
	 */
	public static String[] parseACcalctype0(String response) {
		String[] res = new String[9];
		try {
			JSONObject json = new JSONObject(response);
			JSONObject root0 = json.getJSONObject("root");

			// rc
			if (root0.has("rc")) {
				String rc = root0.getString("rc");
				// A non-"000" rc is only logged; the winfo fields are still read when present.
				if (!"000".equals(rc)) {
					Log.d("RDXParser", "ACcalc response error rc = " + rc);
				}
			}

			if (root0.has("winfo")) {
				try {
					root0 = root0.getJSONObject("winfo");
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
				// stk
				if (root0.has("stk"))
					res[0] = root0.getString("stk").trim();
				// n
				if (root0.has("n"))
					res[1] = root0.getString("n").trim();
				// d
				if (root0.has("d"))
					res[2] = root0.getString("d").trim();
				// warrant 履約價
				if (root0.has("warrant"))
					res[3] = root0.getString("warrant").trim();
				// ratio 行使比例
				if (root0.has("ratio"))
					res[4] = root0.getString("ratio").trim();
				// subd
				if (root0.has("subd"))
					res[5] = root0.getString("subd").trim();
				// sd
				if (root0.has("sd"))
					res[6] = root0.getString("sd").trim();
				// r
				if (root0.has("r"))
					res[7] = root0.getString("r").trim();
				// fdate
				if (root0.has("fdate"))
					res[8] = root0.getString("fdate").trim();
			} else
				return null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// After a JSONException outside the winfo lookup, such as a missing root, the array is
		// still returned with whatever slots were filled, possibly all null.
		return res;
	}

	public static String[] parseACcalctype1(String response) {
		// Same shape as parseACcalctype0 but fills a String[21] in the order stk, n, type, substk,
		// subn, warrant, ratio, fdate, fdate_v, dayleft, theoretical, tm, delta, gamma, theta,
		// vaga, rho, lever, iv, intrinsic, tv; a winfo that is not an object returns null without
		// printing.
		String[] res = new String[21];
		
		try {
			JSONObject json = new JSONObject(response);
			JSONObject root0 = json.getJSONObject("root");

			// rc
			if (root0.has("rc")) {
				String rc = root0.getString("rc");
				if (!"000".equals(rc)) {
					Log.d("RDXParser", "ACcalc response error rc = " + rc);
				}
			}

			if (root0.has("winfo")) {
				try {
					root0 = root0.getJSONObject("winfo");
				} catch (JSONException e) {
					return null;
				}
				// stk
				if (root0.has("stk"))
					res[0] = root0.getString("stk").trim();
				// n
				if (root0.has("n"))
					res[1] = root0.getString("n").trim();
				// type
				if (root0.has("type"))
					res[2] = root0.getString("type").trim();
				// substk
				if (root0.has("substk"))
					res[3] = root0.getString("substk").trim();
				// subn
				if (root0.has("subn"))
					res[4] = root0.getString("subn").trim();
				// warrant
				if (root0.has("warrant"))
					res[5] = root0.getString("warrant").trim();
				// ratio
				if (root0.has("ratio"))
					res[6] = root0.getString("ratio").trim();
				// fdate
				if (root0.has("fdate"))
					res[7] = root0.getString("fdate").trim();
				// fdate_v
				if (root0.has("fdate_v"))
					res[8] = root0.getString("fdate_v").trim();
				// dayleft
				if (root0.has("dayleft"))
					res[9] = root0.getString("dayleft").trim();
				// Theoretical
				if (root0.has("theoretical"))
					res[10] = root0.getString("theoretical").trim();
				// tm
				if (root0.has("tm"))
					res[11] = root0.getString("tm").trim();
				// delta
				if (root0.has("delta"))
					res[12] = root0.getString("delta").trim();
				// gamma
				if (root0.has("gamma"))
					res[13] = root0.getString("gamma").trim();
				// theta
				if (root0.has("theta"))
					res[14] = root0.getString("theta").trim();
				// vaga
				if (root0.has("vaga"))
					res[15] = root0.getString("vaga").trim();
				// rho
				if (root0.has("rho"))
					res[16] = root0.getString("rho").trim();
				// lever
				if (root0.has("lever"))
					res[17] = root0.getString("lever").trim();
				// iv
				if (root0.has("iv"))
					res[18] = root0.getString("iv").trim();
				// intrinsic
				if (root0.has("intrinsic"))
					res[19] = root0.getString("intrinsic").trim();
				// tv
				if (root0.has("tv"))
					res[20] = root0.getString("tv").trim();
			} else
				return null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// As in parseACcalctype0, a JSONException elsewhere still returns the partly filled array.
		return res;
	}

	/**
	 * Reads the stock header from root and six values from the first element of item only. A
	 * missing item returns null, and an empty item array makes get(0) throw, which also returns
	 * null.
	 */
	public static ADBullBearTrend parseADBullBearTrend(String response) {

		ADBullBearTrend data = null;
		JSONArray items = null;

		try {
			data = new ADBullBearTrend();
			JSONObject json = new JSONObject(response);
			JSONObject root0 = json.getJSONObject("root");
			// stk
			if (root0.has("stk"))
				data.stk = root0.getString("stk");
			// n
			if (root0.has("n"))
				data.name = root0.getString("n");
			// NAME
			if (root0.has("NAME"))
				data.fname = root0.getString("NAME");
			// DATE
			if (root0.has("DATE"))
				data.date = root0.getString("DATE");
			// item
			if (root0.has("item")) {
				items = root0.getJSONArray("item");
				// Keys a to f of item[0] fill, in pairs, the week, month and half-year fields;
				// each absent key leaves its field unset.
				if (((JSONObject) items.get(0)).has("a"))
					data.week_trend = ((JSONObject) items.get(0)).getString("a").trim();
				if (((JSONObject) items.get(0)).has("b"))
					data.week_strong = ((JSONObject) items.get(0)).getString("b").trim();
				if (((JSONObject) items.get(0)).has("c"))
					data.moth_trend = ((JSONObject) items.get(0)).getString("c").trim();
				if (((JSONObject) items.get(0)).has("d"))
					data.moth_strong = ((JSONObject) items.get(0)).getString("d").trim();
				if (((JSONObject) items.get(0)).has("e"))
					data.half_year_trend = ((JSONObject) items.get(0)).getString("e").trim();
				if (((JSONObject) items.get(0)).has("f"))
					data.half_year_strong = ((JSONObject) items.get(0)).getString("f").trim();
			} else
				return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return data;
	}

    /**
     * Copies the header and the sixteen f/i/d/v values from root, then the item rows. For ordinary
     * stocks it also hands the e and f columns of each row to AfterMarketUtility and derives the
     * band arrays; the codes POW00 and OTC00 take a shorter path without the band derivation. A
     * JSONException returns null.
     */
    public static ADCorpObject parseADCorp(String jsonString) {
        ADCorpObject adCorpObject = new ADCorpObject();
        try {
            JSONObject jo = new JSONObject(jsonString).getJSONObject("root");

            if (jo.has("stk")) {
                adCorpObject.stk = jo.getString("stk").trim();
            } else {
                adCorpObject.stk = null;
            }
            if (jo.has("n")) {
                adCorpObject.n = jo.getString("n").trim();
            } else {
                adCorpObject.n = null;
            }
            if (jo.has("msg")) {
                adCorpObject.msg = jo.getString("msg").trim();
            } else {
                adCorpObject.msg = null;
            }
            if (jo.has("f2")) {
                adCorpObject.f2 = jo.getString("f2").trim();
            } else {
                adCorpObject.f2 = null;
            }
            if (jo.has("i2")) {
                adCorpObject.i2 = jo.getString("i2").trim();
            } else {
                adCorpObject.i2 = null;
            }
            if (jo.has("d2")) {
                adCorpObject.d2 = jo.getString("d2").trim();
            } else {
                adCorpObject.d2 = null;
            }
            if (jo.has("v2")) {
                adCorpObject.v2 = jo.getString("v2").trim();
            } else {
                adCorpObject.v2 = null;
            }
            if (jo.has("f6")) {
                adCorpObject.f6 = jo.getString("f6").trim();
            } else {
                adCorpObject.f6 = null;
            }
            if (jo.has("i6")) {
                adCorpObject.i6 = jo.getString("i6").trim();
            } else {
                adCorpObject.i6 = null;
            }
            if (jo.has("d6")) {
                adCorpObject.d6 = jo.getString("d6").trim();
            } else {
                adCorpObject.d6 = null;
            }
            if (jo.has("v6")) {
                adCorpObject.v6 = jo.getString("v6").trim();
            } else {
                adCorpObject.v6 = null;
            }
            if (jo.has("f12")) {
                adCorpObject.f12 = jo.getString("f12").trim();
            } else {
                adCorpObject.f12 = null;
            }
            if (jo.has("i12")) {
                adCorpObject.i12 = jo.getString("i12").trim();
            } else {
                adCorpObject.i12 = null;
            }
            if (jo.has("d12")) {
                adCorpObject.d12 = jo.getString("d12").trim();
            } else {
                adCorpObject.d12 = null;
            }
            if (jo.has("v12")) {
                adCorpObject.v12 = jo.getString("v12").trim();
            } else {
                adCorpObject.v12 = null;
            }
            if (jo.has("f24")) {
                adCorpObject.f24 = jo.getString("f24").trim();
            } else {
                adCorpObject.f24 = null;
            }
            if (jo.has("i24")) {
                adCorpObject.i24 = jo.getString("i24").trim();
            } else {
                adCorpObject.i24 = null;
            }
            if (jo.has("d24")) {
                adCorpObject.d24 = jo.getString("d24").trim();
            } else {
                adCorpObject.d24 = null;
            }
            if (jo.has("v24")) {
                adCorpObject.v24 = jo.getString("v24").trim();
            } else {
                adCorpObject.v24 = null;
            }


            // Without item only the header is returned with item null, and the band arrays are not
            // allocated here.
            if (jo.has("item")) {
                JSONArray ja = jo.getJSONArray("item");
                adCorpObject.item = new ArrayList<ADCorpObjectItem>();
                // Four periods: all fifteen band arrays are sized by periodCount, and the
                // derivation below fills indices 0 to 3.
                adCorpObject.periodCount = 4;

                adCorpObject.leftGetFirstHigh = new float[adCorpObject.periodCount];
                adCorpObject.leftGetSecondHigh = new float[adCorpObject.periodCount];
                adCorpObject.leftGetSecondLow = new float[adCorpObject.periodCount];
                adCorpObject.leftGetFirstLow = new float[adCorpObject.periodCount];
                adCorpObject.leftGetCenter = new float[adCorpObject.periodCount];

                adCorpObject.leftFirstHigh = new float[adCorpObject.periodCount];
                adCorpObject.leftSecondHigh = new float[adCorpObject.periodCount];
                adCorpObject.leftFirstLow = new float[adCorpObject.periodCount];
                adCorpObject.leftSecondLow = new float[adCorpObject.periodCount];
                adCorpObject.leftCenter = new float[adCorpObject.periodCount];

                adCorpObject.rightFirstHigh = new float[adCorpObject.periodCount];
                adCorpObject.rightSecondHigh = new float[adCorpObject.periodCount];
                adCorpObject.rightFirstLow = new float[adCorpObject.periodCount];
                adCorpObject.rightSecondLow = new float[adCorpObject.periodCount];
                adCorpObject.rightCenter = new float[adCorpObject.periodCount];

                int itemCount = ja.length();

                // Index codes (POW00 / OTC00) carry fewer item fields and no range computation
                if (!adCorpObject.stk.equals("POW00") && !adCorpObject.stk.equals("OTC00")) {
                    for (int i = 0; i < itemCount; i++) {
                        ADCorpObjectItem adCorpObjectItem = new ADCorpObjectItem();

                        if(((JSONObject)ja.get(i)).has("a")){
                            adCorpObjectItem.a = ((JSONObject)ja.get(i)).getString("a").trim();
                        }else{
                            adCorpObjectItem.a = null;
                        }

                        if(((JSONObject)ja.get(i)).has("b")){
                            adCorpObjectItem.b = ((JSONObject)ja.get(i)).getString("b").trim();
                        }else{
                            adCorpObjectItem.b = null;
                        }

                        if(((JSONObject)ja.get(i)).has("c")){
                            adCorpObjectItem.c = ((JSONObject)ja.get(i)).getString("c").trim();
                        }else{
                            adCorpObjectItem.c = null;
                        }

                        if(((JSONObject)ja.get(i)).has("d")){
                            adCorpObjectItem.d = ((JSONObject)ja.get(i)).getString("d").trim();
                        }else{
                            adCorpObjectItem.d = null;
                        }

                        if(((JSONObject)ja.get(i)).has("e")){
                            // The e value goes to calLegalVol with commas removed and with the row
                            // index, and is then stored with its commas; these calls happen inside
                            // the loop, before the band derivation below.
                            AfterMarketUtility.calLegalVol(adCorpObject, ((JSONObject)ja.get(i)).getString("e").trim().replaceAll(",",""), i);
                            adCorpObjectItem.e = ((JSONObject)ja.get(i)).getString("e").trim();
                        }else{
                            adCorpObjectItem.e = null;
                        }

                        if(((JSONObject)ja.get(i)).has("f")){
                            // The f value goes to calLegalPrice the same way, with commas stripped
                            // and the row index.
                            AfterMarketUtility.calLegalPrice(adCorpObject, ((JSONObject)ja.get(i)).getString("f").trim().replaceAll(",",""), i);
                            adCorpObjectItem.f = ((JSONObject)ja.get(i)).getString("f").trim();
                        }else{
                            adCorpObjectItem.f = null;
                        }

                        if(((JSONObject)ja.get(i)).has("g")){
                            adCorpObjectItem.g = ((JSONObject)ja.get(i)).getString("g").trim();
                        }else{
                            adCorpObjectItem.g = null;
                        }

                        if(((JSONObject)ja.get(i)).has("h")){
                            adCorpObjectItem.h = ((JSONObject)ja.get(i)).getString("h").trim();
                        }else{
                            adCorpObjectItem.h = null;
                        }

                        if(((JSONObject)ja.get(i)).has("i")){
                            adCorpObjectItem.i = ((JSONObject)ja.get(i)).getString("i").trim();
                        }else{
                            adCorpObjectItem.i = null;
                        }

                        if(((JSONObject)ja.get(i)).has("j")){
                            adCorpObjectItem.j = ((JSONObject)ja.get(i)).getString("j").trim();
                        }else{
                            adCorpObjectItem.j = null;
                        }

                        if(((JSONObject)ja.get(i)).has("k")){
                            adCorpObjectItem.k = ((JSONObject)ja.get(i)).getString("k").trim();
                        }else{
                            adCorpObjectItem.k = null;
                        }

                        if(((JSONObject)ja.get(i)).has("l")){
                            adCorpObjectItem.l = ((JSONObject)ja.get(i)).getString("l").trim();
                        }else{
                            adCorpObjectItem.l = null;
                        }

                        if(((JSONObject)ja.get(i)).has("m")){
                            adCorpObjectItem.m = ((JSONObject)ja.get(i)).getString("m").trim();
                        }else{
                            adCorpObjectItem.m = null;
                        }

                        adCorpObject.item.add(adCorpObjectItem);
                    }

                    // Left band: the second high is half of leftFirstHigh per period and the
                    // center is fixed at 0, so leftFirstHigh[0] = 800 gives leftSecondHigh[0] =
                    // 400.
                    adCorpObject.leftSecondHigh[0] = adCorpObject.leftFirstHigh[0] / 2;
                    adCorpObject.leftSecondHigh[1] = adCorpObject.leftFirstHigh[1] / 2;
                    adCorpObject.leftSecondHigh[2] = adCorpObject.leftFirstHigh[2] / 2;
                    adCorpObject.leftSecondHigh[3] = adCorpObject.leftFirstHigh[3] / 2;
                    adCorpObject.leftCenter[0] = 0;
                    adCorpObject.leftCenter[1] = 0;
                    adCorpObject.leftCenter[2] = 0;
                    adCorpObject.leftCenter[3] = 0;
                    // A non-negative leftFirstLow is replaced by the mirror of the high, so 800
                    // gives −800; a value already below zero, such as −1000, is kept.
                    if (adCorpObject.leftFirstLow[0] >= 0) {
                        adCorpObject.leftFirstLow[0] = -adCorpObject.leftFirstHigh[0];
                    }
                    if (adCorpObject.leftFirstLow[1] >= 0) {
                        adCorpObject.leftFirstLow[1] = -adCorpObject.leftFirstHigh[1];
                    }
                    if (adCorpObject.leftFirstLow[2] >= 0) {
                        adCorpObject.leftFirstLow[2] = -adCorpObject.leftFirstHigh[2];
                    }
                    if (adCorpObject.leftFirstLow[3] >= 0) {
                        adCorpObject.leftFirstLow[3] = -adCorpObject.leftFirstHigh[3];
                    }
                    // The second low is half of the first low: −800 gives −400, −1000 gives −500.
                    adCorpObject.leftSecondLow[0] = adCorpObject.leftFirstLow[0] / 2;
                    adCorpObject.leftSecondLow[1] = adCorpObject.leftFirstLow[1] / 2;
                    adCorpObject.leftSecondLow[2] = adCorpObject.leftFirstLow[2] / 2;
                    adCorpObject.leftSecondLow[3] = adCorpObject.leftFirstLow[3] / 2;

                    // Right band: center is the midpoint of high and low, and the second high and
                    // low lie halfway between each edge and the center. Example high 120, low 80:
                    // center 100, second high 110, second low 90.
                    adCorpObject.rightCenter[0] = (adCorpObject.rightFirstHigh[0] + adCorpObject.rightFirstLow[0]) / 2;
                    adCorpObject.rightCenter[1] = (adCorpObject.rightFirstHigh[1] + adCorpObject.rightFirstLow[1]) / 2;
                    adCorpObject.rightCenter[2] = (adCorpObject.rightFirstHigh[2] + adCorpObject.rightFirstLow[2]) / 2;
                    adCorpObject.rightCenter[3] = (adCorpObject.rightFirstHigh[3] + adCorpObject.rightFirstLow[3]) / 2;
                    adCorpObject.rightSecondHigh[0] = (adCorpObject.rightFirstHigh[0] + adCorpObject.rightCenter[0]) / 2;
                    adCorpObject.rightSecondHigh[1] = (adCorpObject.rightFirstHigh[1] + adCorpObject.rightCenter[1]) / 2;
                    adCorpObject.rightSecondHigh[2] = (adCorpObject.rightFirstHigh[2] + adCorpObject.rightCenter[2]) / 2;
                    adCorpObject.rightSecondHigh[3] = (adCorpObject.rightFirstHigh[3] + adCorpObject.rightCenter[3]) / 2;
                    adCorpObject.rightSecondLow[0] = (adCorpObject.rightFirstLow[0] + adCorpObject.rightCenter[0]) / 2;
                    adCorpObject.rightSecondLow[1] = (adCorpObject.rightFirstLow[1] + adCorpObject.rightCenter[1]) / 2;
                    adCorpObject.rightSecondLow[2] = (adCorpObject.rightFirstLow[2] + adCorpObject.rightCenter[2]) / 2;
                    adCorpObject.rightSecondLow[3] = (adCorpObject.rightFirstLow[3] + adCorpObject.rightCenter[3]) / 2;

                    // Called once, after every row has been read and every band array set.
                    AfterMarketUtility.calLegalGetVol(adCorpObject);
                } else {
                    // Index codes read only the a to g fields per row; e and f still go to the
                    // utility calls, but no band values are derived here.
                    for (int i = 0; i < itemCount; i++) {
                        ADCorpObjectItem adCorpObjectItem = new ADCorpObjectItem();

                        if(((JSONObject)ja.get(i)).has("a")){
                            adCorpObjectItem.a = ((JSONObject)ja.get(i)).getString("a").trim();
                        }else{
                            adCorpObjectItem.a = null;
                        }

                        if(((JSONObject)ja.get(i)).has("b")){
                            adCorpObjectItem.b = ((JSONObject)ja.get(i)).getString("b").trim();
                        }else{
                            adCorpObjectItem.b = null;
                        }

                        if(((JSONObject)ja.get(i)).has("c")){
                            adCorpObjectItem.c = ((JSONObject)ja.get(i)).getString("c").trim();
                        }else{
                            adCorpObjectItem.c = null;
                        }

                        if(((JSONObject)ja.get(i)).has("d")){
                            adCorpObjectItem.d = ((JSONObject)ja.get(i)).getString("d").trim();
                        }else{
                            adCorpObjectItem.d = null;
                        }

                        if(((JSONObject)ja.get(i)).has("e")){
                            AfterMarketUtility.calLegalVol(adCorpObject, ((JSONObject)ja.get(i)).getString("e").trim().replaceAll(",",""), i);
                            adCorpObjectItem.e = ((JSONObject)ja.get(i)).getString("e").trim();
                        }else{
                            adCorpObjectItem.e = null;
                        }

                        if(((JSONObject)ja.get(i)).has("f")){
                            AfterMarketUtility.calLegalPrice(adCorpObject, ((JSONObject)ja.get(i)).getString("f").trim().replaceAll(",",""), i);
                            adCorpObjectItem.f = ((JSONObject)ja.get(i)).getString("f").trim();
                        }else{
                            adCorpObjectItem.f = null;
                        }

                        if(((JSONObject)ja.get(i)).has("g")){
                            adCorpObjectItem.g = ((JSONObject)ja.get(i)).getString("g").trim();
                        }else{
                            adCorpObjectItem.g = null;
                        }

                        adCorpObject.item.add(adCorpObjectItem);
                    }
                }

            } else {
                adCorpObject.item = null;
            }

            return adCorpObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Collects item[0]'s values for t and then b to n, in that fixed order, into one list. Absent
     * keys are skipped rather than stored as null, so a value's position shifts when an earlier
     * key is missing. An empty item array or any JSONException returns null.
     */
    public static ADDiagFinance parseADDiagFinance(String jsonString) {
        ADDiagFinance adDiagFinance = new ADDiagFinance();
        try {
            JSONObject jo = new JSONObject(jsonString).getJSONObject("root");

            if (jo.has("stk")) {
                adDiagFinance.stk = jo.getString("stk").trim();
            } else {
                adDiagFinance.stk = null;
            }
            if (jo.has("n")) {
                adDiagFinance.n = jo.getString("n").trim();
            } else {
                adDiagFinance.n = null;
            }
            if (jo.has("msg")) {
                adDiagFinance.msg = jo.getString("msg").trim();
            } else {
                adDiagFinance.msg = null;
            }
            if (jo.has("code")) {
                adDiagFinance.code = jo.getString("code").trim();
            } else {
                adDiagFinance.code = null;
            }

            // has guards getJSONArray, so ja is null only when item is absent; an item that is not
            // an array throws and the method returns null.
            JSONArray ja = null;
            if (jo.has("item")) {
                ja = jo.getJSONArray("item");
            }
            if (ja == null) {
                adDiagFinance.item = null;
            } else {
                adDiagFinance.item = new ArrayList<String>();

                if(((JSONObject)ja.get(0)).has("t")) {
                    adDiagFinance.item.add(((JSONObject) ja.get(0)).getString("t").trim());
                }
                if(((JSONObject)ja.get(0)).has("b")) {
                    adDiagFinance.item.add(((JSONObject) ja.get(0)).getString("b").trim());
                }
                if(((JSONObject)ja.get(0)).has("c")) {
                    adDiagFinance.item.add(((JSONObject) ja.get(0)).getString("c").trim());
                }
                if(((JSONObject)ja.get(0)).has("d")) {
                    adDiagFinance.item.add(((JSONObject) ja.get(0)).getString("d").trim());
                }
                if(((JSONObject)ja.get(0)).has("e")) {
                    adDiagFinance.item.add(((JSONObject) ja.get(0)).getString("e").trim());
                }
                if(((JSONObject)ja.get(0)).has("f")) {
                    adDiagFinance.item.add(((JSONObject) ja.get(0)).getString("f").trim());
                }
                if(((JSONObject)ja.get(0)).has("g")) {
                    adDiagFinance.item.add(((JSONObject) ja.get(0)).getString("g").trim());
                }
                if(((JSONObject)ja.get(0)).has("h")) {
                    adDiagFinance.item.add(((JSONObject) ja.get(0)).getString("h").trim());
                }
                if(((JSONObject)ja.get(0)).has("i")) {
                    adDiagFinance.item.add(((JSONObject) ja.get(0)).getString("i").trim());
                }
                if(((JSONObject)ja.get(0)).has("j")) {
                    adDiagFinance.item.add(((JSONObject) ja.get(0)).getString("j").trim());
                }
                if(((JSONObject)ja.get(0)).has("k")) {
                    adDiagFinance.item.add(((JSONObject) ja.get(0)).getString("k").trim());
                }
                if(((JSONObject)ja.get(0)).has("l")) {
                    adDiagFinance.item.add(((JSONObject) ja.get(0)).getString("l").trim());
                }
                if(((JSONObject)ja.get(0)).has("m")) {
                    adDiagFinance.item.add(((JSONObject) ja.get(0)).getString("m").trim());
                }
                if(((JSONObject)ja.get(0)).has("n")) {
                    adDiagFinance.item.add(((JSONObject) ja.get(0)).getString("n").trim());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return adDiagFinance;
    }

    /**
     * Copies the header fields, then one ADDiagStockObject per item entry with keys a to m, each
     * absent key set to null. No item leaves item null; a JSONException returns null.
     */
    public static ADDiagStock parseADDiagStock(String jsonString) {
        ADDiagStock adDiagStock = new ADDiagStock();
        try {
            JSONObject jo = new JSONObject(jsonString).getJSONObject("root");

            if (jo.has("stk")) {
                adDiagStock.stk = jo.getString("stk").trim();
            } else {
                adDiagStock.stk = null;
            }
            if (jo.has("n")) {
                adDiagStock.n = jo.getString("n").trim();
            } else {
                adDiagStock.n = null;
            }
            if (jo.has("msg")) {
                adDiagStock.msg = jo.getString("msg").trim();
            } else {
                adDiagStock.msg = null;
            }
            if (jo.has("code")) {
                adDiagStock.code = jo.getString("code").trim();
            } else {
                adDiagStock.code = null;
            }


            JSONArray ja = null;
            if (jo.has("item")) {
                ja = jo.getJSONArray("item");
            }
            if (ja == null) {
                adDiagStock.item = null;
            } else {
                adDiagStock.item = new ArrayList<ADDiagStockObject>();
                int itemCount = ja.length();

                for (int i = 0; i < itemCount; i++) {
                    ADDiagStockObject adDiagStockObject = new ADDiagStockObject();

                    if(((JSONObject)ja.get(i)).has("a")){
                        adDiagStockObject.a = ((JSONObject)ja.get(i)).getString("a").trim();
                    }else{
                        adDiagStockObject.a = null;
                    }

                    if(((JSONObject)ja.get(i)).has("b")){
                        adDiagStockObject.b = ((JSONObject)ja.get(i)).getString("b").trim();
                    }else{
                        adDiagStockObject.b = null;
                    }

                    if(((JSONObject)ja.get(i)).has("c")){
                        adDiagStockObject.c = ((JSONObject)ja.get(i)).getString("c").trim();
                    }else{
                        adDiagStockObject.c = null;
                    }

                    if(((JSONObject)ja.get(i)).has("d")){
                        adDiagStockObject.d = ((JSONObject)ja.get(i)).getString("d").trim();
                    }else{
                        adDiagStockObject.d = null;
                    }

                    if(((JSONObject)ja.get(i)).has("e")){
                        adDiagStockObject.e = ((JSONObject)ja.get(i)).getString("e").trim();
                    }else{
                        adDiagStockObject.e = null;
                    }

                    if(((JSONObject)ja.get(i)).has("f")){
                        adDiagStockObject.f = ((JSONObject)ja.get(i)).getString("f").trim();
                    }else{
                        adDiagStockObject.f = null;
                    }

                    if(((JSONObject)ja.get(i)).has("g")){
                        adDiagStockObject.g = ((JSONObject)ja.get(i)).getString("g").trim();
                    }else{
                        adDiagStockObject.g = null;
                    }

                    if(((JSONObject)ja.get(i)).has("h")){
                        adDiagStockObject.h = ((JSONObject)ja.get(i)).getString("h").trim();
                    }else{
                        adDiagStockObject.h = null;
                    }

                    if(((JSONObject)ja.get(i)).has("i")){
                        adDiagStockObject.i = ((JSONObject)ja.get(i)).getString("i").trim();
                    }else{
                        adDiagStockObject.i = null;
                    }

                    if(((JSONObject)ja.get(i)).has("j")){
                        adDiagStockObject.j = ((JSONObject)ja.get(i)).getString("j").trim();
                    }else{
                        adDiagStockObject.j = null;
                    }

                    if(((JSONObject)ja.get(i)).has("k")){
                        adDiagStockObject.k = ((JSONObject)ja.get(i)).getString("k").trim();
                    }else{
                        adDiagStockObject.k = null;
                    }

                    if(((JSONObject)ja.get(i)).has("l")){
                        adDiagStockObject.l = ((JSONObject)ja.get(i)).getString("l").trim();
                    }else{
                        adDiagStockObject.l = null;
                    }

                    if(((JSONObject)ja.get(i)).has("m")){
                        adDiagStockObject.m = ((JSONObject)ja.get(i)).getString("m").trim();
                    }else{
                        adDiagStockObject.m = null;
                    }

                    adDiagStock.item.add(adDiagStockObject);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return adDiagStock;
    }

	/**
	 * Same pattern as parseADDiagStock for keys a to k, with count recording the number of item
	 * entries.
	 */
	public static ADDiagType parseADDiagType(String jsonString) {
		ADDiagType rdxData = new ADDiagType();
		try {
			JSONObject root = new JSONObject(jsonString);

			JSONObject jsonRoot = root.getJSONObject("root");

			if (jsonRoot.has("stk"))// stk
				rdxData.stk = jsonRoot.getString("stk").trim();
			else
				rdxData.stk = null;

			if (jsonRoot.has("n")) // name
				rdxData.n = jsonRoot.getString("n").trim();
			else
				rdxData.n = null;

			if (jsonRoot.has("msg")) // msg
				rdxData.msg = jsonRoot.getString("msg").trim();
			else
				rdxData.msg = null;

			if (jsonRoot.has("code")) // code
				rdxData.code = jsonRoot.getString("code").trim();
			else
				rdxData.code = null;

			JSONArray jsonArray = null;
			if (jsonRoot.has("item")) { // item array
				jsonArray = jsonRoot.getJSONArray("item");
			} else {
				jsonArray = null;
			}

			if (jsonArray == null) {
				rdxData.item = null;
			} else {
				rdxData.item = new ArrayList<ADDiagTypeObject>();
				// count is the array length and drives the loop, so after a full parse it matches
				// the number of objects in item.
				rdxData.count = jsonArray.length();

				for (int i = 0; i < rdxData.count; i++) {
					ADDiagTypeObject tempObj = new ADDiagTypeObject();

					if (((JSONObject) jsonArray.get(i)).has("a")) // a
						tempObj.a = ((JSONObject) jsonArray.get(i)).getString("a").trim();
					else
						tempObj.a = null;

					if (((JSONObject) jsonArray.get(i)).has("b")) // b
						tempObj.b = ((JSONObject) jsonArray.get(i)).getString("b").trim();
					else
						tempObj.b = null;

					if (((JSONObject) jsonArray.get(i)).has("c")) // c
						tempObj.c = ((JSONObject) jsonArray.get(i)).getString("c").trim();
					else
						tempObj.c = null;

					if (((JSONObject) jsonArray.get(i)).has("d")) // d
						tempObj.d = ((JSONObject) jsonArray.get(i)).getString("d").trim();
					else
						tempObj.d = null;

					if (((JSONObject) jsonArray.get(i)).has("e")) // e
						tempObj.e = ((JSONObject) jsonArray.get(i)).getString("e").trim();
					else
						tempObj.e = null;

					if (((JSONObject) jsonArray.get(i)).has("f")) // f
						tempObj.f = ((JSONObject) jsonArray.get(i)).getString("f").trim();
					else
						tempObj.f = null;

					if (((JSONObject) jsonArray.get(i)).has("g")) // g
						tempObj.g = ((JSONObject) jsonArray.get(i)).getString("g").trim();
					else
						tempObj.g = null;

					if (((JSONObject) jsonArray.get(i)).has("h")) // h
						tempObj.h = ((JSONObject) jsonArray.get(i)).getString("h").trim();
					else
						tempObj.h = null;

					if (((JSONObject) jsonArray.get(i)).has("i")) // i
						tempObj.i = ((JSONObject) jsonArray.get(i)).getString("i").trim();
					else
						tempObj.i = null;

					if (((JSONObject) jsonArray.get(i)).has("j")) // j
						tempObj.j = ((JSONObject) jsonArray.get(i)).getString("j").trim();
					else
						tempObj.j = null;

					if (((JSONObject) jsonArray.get(i)).has("k")) // k
						tempObj.k = ((JSONObject) jsonArray.get(i)).getString("k").trim();
					else
						tempObj.k = null;

					rdxData.item.add(tempObj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			rdxData = null;
		}

		return rdxData;
	}

	/**
	 * Reads stk, n and year from root, then one ADDividendItem per item entry from Y, CASH, D1, D2
	 * and SUM, copied untrimmed. No item leaves item null; a JSONException returns null.
	 */
	public static ADDividendList parseADDividend(String jsonString) {
		ADDividendList rdxData = new ADDividendList();
		try {
			JSONObject root = new JSONObject(jsonString);

			JSONObject jsonRoot = root.getJSONObject("root");

			if (jsonRoot.has("stk"))// stk
				rdxData.stk = jsonRoot.getString("stk").trim();
			else
				rdxData.stk = null;

			if (jsonRoot.has("n")) // name
				rdxData.name = jsonRoot.getString("n").trim();
			else
				rdxData.name = null;

			if (jsonRoot.has("year")) // year
				rdxData.date = jsonRoot.getString("year").trim();
			else
				rdxData.date = null;

			JSONArray jsonArray = null;
			if (jsonRoot.has("item")) { // item array
				jsonArray = jsonRoot.getJSONArray("item");
			} else {
				jsonArray = null;
			}

			if (jsonArray == null) {
				rdxData.item = null;
			} else {
				rdxData.item = new ArrayList<ADDividendItem>();
				for (int i = 0; i < jsonArray.length(); i++) {
					ADDividendItem tempObj = new ADDividendItem();

					// Y has no null fallback, so an absent key leaves the item's initial value.
					if (((JSONObject) jsonArray.get(i)).has("Y")) // Y
						tempObj.year = ((JSONObject) jsonArray.get(i)).getString("Y");

					if (((JSONObject) jsonArray.get(i)).has("CASH")) { // cash
						tempObj.CASH = ((JSONObject) jsonArray.get(i)).getString("CASH");
						// A value that parses to zero is shown as "-", so "0" and "0.00" both
						// become "-". A non-numeric value makes parseFloat throw
						// NumberFormatException, which is not caught here.
						if (Float.parseFloat(tempObj.CASH) == 0)
							tempObj.CASH = "-";
					}

					if (((JSONObject) jsonArray.get(i)).has("D1")) { // D1
						tempObj.D1 = ((JSONObject) jsonArray.get(i)).getString("D1");
						if (Float.parseFloat(tempObj.D1) == 0)
							tempObj.D1 = "-";
					}

					if (((JSONObject) jsonArray.get(i)).has("D2")) { // D2
						tempObj.D2 = ((JSONObject) jsonArray.get(i)).getString("D2");
						if (Float.parseFloat(tempObj.D2) == 0)
							tempObj.D2 = "-";
					}

					if (((JSONObject) jsonArray.get(i)).has("SUM")) { // sum
						tempObj.sum = ((JSONObject) jsonArray.get(i)).getString("SUM");
						if (Float.parseFloat(tempObj.sum) == 0)
							tempObj.sum = "-";
					}

					rdxData.item.add(tempObj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			rdxData = null;
		}

		return rdxData;
	}

	/**
	 * Reads the header and item rows and hands selected columns, commas removed, to
	 * AfterMarketUtility per row. Codes A00 and B00 take the index path with isStock false; all
	 * other codes take the stock path, which also derives the right-band arrays. A JSONException
	 * returns null.
	 */
	public static ADLoanStk parseADLoanStk(String jsonString) {
		ADLoanStk rdxData = new ADLoanStk();

		try {
			JSONObject root = new JSONObject(jsonString);
			JSONObject jsonRoot = root.getJSONObject("root");

			if (jsonRoot.has("stk"))// stk
				rdxData.stk = jsonRoot.getString("stk").trim();
			else
				rdxData.stk = null;

			if (jsonRoot.has("n")) // name
				rdxData.n = jsonRoot.getString("n").trim();
			else
				rdxData.n = null;

			if (jsonRoot.has("code")) // code
				rdxData.code = jsonRoot.getString("code").trim();
			else
				rdxData.code = null;

			if (jsonRoot.has("msg")) // msg
				rdxData.msg = jsonRoot.getString("msg").trim();
			else
				rdxData.msg = null;

			JSONArray jsonArray = null;
			if (jsonRoot.has("item")) { // item array
				jsonArray = jsonRoot.getJSONArray("item");
			} else {
				// Early return: without item the object keeps no rows and periodCount is not set.
				rdxData.item = null;

				return rdxData;
			}

			rdxData.item = new ArrayList<ADLoanStkItem>();
			// Four periods, so the band derivation below covers indices 0 to 3.
			rdxData.periodCount = 4;
			int len = jsonArray.length();

			// As in parseADCorp, stk must be present here; a null stk makes equals throw
			// NullPointerException, which is not caught.
			if (rdxData.stk.equals("A00") || rdxData.stk.equals("B00")) {
				rdxData.isStock = false;

				for (int i = 0; i < len; i++) {
					ADLoanStkItem tempObj = new ADLoanStkItem();

					if (((JSONObject) jsonArray.get(i)).has("a")) // a
						tempObj.a = ((JSONObject) jsonArray.get(i)).getString("a").trim();
					else
						tempObj.a = null;

					if (((JSONObject) jsonArray.get(i)).has("b")) { // b
						tempObj.b = ((JSONObject) jsonArray.get(i)).getString("b").trim();
						
						// Index rows pass b, d, f, h, i and j, each to its own utility method with
						// the row index, as soon as that key is read.
						AfterMarketUtility.calSecuritiesIndexAJ(rdxData, ((JSONObject) jsonArray.get(i)).getString("b").trim().replaceAll(",", ""), i);
					} else
						tempObj.b = null;

					if (((JSONObject) jsonArray.get(i)).has("c")) // c
						tempObj.c = ((JSONObject) jsonArray.get(i)).getString("c").trim();
					else
						tempObj.c = null;

					if (((JSONObject) jsonArray.get(i)).has("d")) { // d
						tempObj.d = ((JSONObject) jsonArray.get(i)).getString("d").trim();
						
						AfterMarketUtility.calSecuritiesIndexAC(rdxData, ((JSONObject) jsonArray.get(i)).getString("d").trim().replaceAll(",", ""), i);
					} else
						tempObj.d = null;

					if (((JSONObject) jsonArray.get(i)).has("e")) // e
						tempObj.e = ((JSONObject) jsonArray.get(i)).getString("e").trim();
					else
						tempObj.e = null;

					if (((JSONObject) jsonArray.get(i)).has("f")) { // f
						tempObj.f = ((JSONObject) jsonArray.get(i)).getString("f").trim();
						
						AfterMarketUtility.calSecuritiesIndexBVol(rdxData, ((JSONObject) jsonArray.get(i)).getString("f").trim().replaceAll(",", ""), i);
					} else
						tempObj.f = null;

					if (((JSONObject) jsonArray.get(i)).has("g")) // g
						tempObj.g = ((JSONObject) jsonArray.get(i)).getString("g").trim();
					else
						tempObj.g = null;

					if (((JSONObject) jsonArray.get(i)).has("h")) { // h
						tempObj.h = ((JSONObject) jsonArray.get(i)).getString("h").trim();
						
						AfterMarketUtility.calSecuritiesIndexBPercent(rdxData, ((JSONObject) jsonArray.get(i)).getString("h").trim().replaceAll(",", ""), i);
					} else
						tempObj.h = null;

					if (((JSONObject) jsonArray.get(i)).has("i")) { // i
						tempObj.i = ((JSONObject) jsonArray.get(i)).getString("i").trim();
						
						AfterMarketUtility.calSecuritiesCPercent(rdxData, ((JSONObject) jsonArray.get(i)).getString("i").trim().replaceAll(",", ""), i);
					} else
						tempObj.i = null;

					if (((JSONObject) jsonArray.get(i)).has("j")) { // j
						tempObj.j = ((JSONObject) jsonArray.get(i)).getString("j").trim();
						
						AfterMarketUtility.calSecuritiesCIndex(rdxData, ((JSONObject) jsonArray.get(i)).getString("j").trim().replaceAll(",", ""), i);
					} else
						tempObj.j = null;

					if (((JSONObject) jsonArray.get(i)).has("k")) // k
						tempObj.k = ((JSONObject) jsonArray.get(i)).getString("k").trim();
					else
						tempObj.k = null;

					rdxData.item.add(tempObj);
				}
			} else {
				rdxData.isStock = true;

				for (int i = 0; i < len; i++) {
					ADLoanStkItem tempObj = new ADLoanStkItem();

					if (((JSONObject) jsonArray.get(i)).has("a")) // a
						tempObj.a = ((JSONObject) jsonArray.get(i)).getString("a").trim();
					else
						tempObj.a = null;

					if (((JSONObject) jsonArray.get(i)).has("b")) { // b
						tempObj.b = ((JSONObject) jsonArray.get(i)).getString("b").trim();
					} else
						tempObj.b = null;

					if (((JSONObject) jsonArray.get(i)).has("c")) // c
						tempObj.c = ((JSONObject) jsonArray.get(i)).getString("c").trim();
					else
						tempObj.c = null;

					if (((JSONObject) jsonArray.get(i)).has("d")) { // d
						tempObj.d = ((JSONObject) jsonArray.get(i)).getString("d").trim();
					} else
						tempObj.d = null;

					// calSecuritiesAVol takes b and d together, so it is called only when both
					// keys were present in this row.
					if (tempObj.b != null && tempObj.d != null) {
						AfterMarketUtility.calSecuritiesAVol(rdxData, ((JSONObject) jsonArray.get(i)).getString("b").trim().replaceAll(",", ""), ((JSONObject) jsonArray.get(i)).getString("d").trim().replaceAll(",", ""), i);
					}

					if (((JSONObject) jsonArray.get(i)).has("e")) // e
						tempObj.e = ((JSONObject) jsonArray.get(i)).getString("e").trim();
					else
						tempObj.e = null;

					if (((JSONObject) jsonArray.get(i)).has("f")) { // f
						// For f the utility call comes before the field is stored; both use the
						// trimmed text, with commas removed only for the call.
						AfterMarketUtility.calSecuritiesAPrice(rdxData, ((JSONObject) jsonArray.get(i)).getString("f").trim().replaceAll(",", ""), i);
						
						tempObj.f = ((JSONObject) jsonArray.get(i)).getString("f").trim();
					} else
						tempObj.f = null;

					if (((JSONObject) jsonArray.get(i)).has("g")) // g
						tempObj.g = ((JSONObject) jsonArray.get(i)).getString("g").trim();
					else
						tempObj.g = null;

					if (((JSONObject) jsonArray.get(i)).has("h")) { // h
						tempObj.h = ((JSONObject) jsonArray.get(i)).getString("h").trim();
					} else
						tempObj.h = null;

					if (((JSONObject) jsonArray.get(i)).has("i")) { // i
						tempObj.i = ((JSONObject) jsonArray.get(i)).getString("i").trim();
					} else
						tempObj.i = null;

					// calSecuritiesBVol likewise takes h and i together and is skipped when either
					// is missing.
					if (tempObj.h != null && tempObj.i != null) {
						AfterMarketUtility.calSecuritiesBVol(rdxData, ((JSONObject) jsonArray.get(i)).getString("h").trim().replaceAll(",", ""), ((JSONObject) jsonArray.get(i)).getString("i").trim().replaceAll(",", ""), i);
					}

					if (((JSONObject) jsonArray.get(i)).has("j")) { // j
						tempObj.j = ((JSONObject) jsonArray.get(i)).getString("j").trim();
					} else
						tempObj.j = null;

					if (((JSONObject) jsonArray.get(i)).has("k")) // k
					{
						tempObj.k = ((JSONObject) jsonArray.get(i)).getString("k").trim();
						
						AfterMarketUtility.calSecuritiesCVol(rdxData, ((JSONObject) jsonArray.get(i)).getString("k").trim().replaceAll(",", ""), i);
					} else
						tempObj.k = null;

					if (((JSONObject) jsonArray.get(i)).has("l")) // l
						tempObj.l = ((JSONObject) jsonArray.get(i)).getString("l").trim();
					else
						tempObj.l = null;

					if (((JSONObject) jsonArray.get(i)).has("m")) { // m
						tempObj.m = ((JSONObject) jsonArray.get(i)).getString("m").trim();
						
						AfterMarketUtility.calSecuritiesDPercent(rdxData, ((JSONObject) jsonArray.get(i)).getString("m").trim().replaceAll(",", ""), i);
					} else
						tempObj.m = null;

					rdxData.item.add(tempObj);
				}

				// Right band from the per-period highs and lows: center is their midpoint, e.g.
				// high 50 and low 10 give 30. These arrays are not allocated in this method, so
				// they must already exist on ADLoanStk.
				rdxData.rightCenter[0] = (rdxData.rightFirstHigh[0] + rdxData.rightFirstLow[0]) / 2;
				rdxData.rightCenter[1] = (rdxData.rightFirstHigh[1] + rdxData.rightFirstLow[1]) / 2;
				rdxData.rightCenter[2] = (rdxData.rightFirstHigh[2] + rdxData.rightFirstLow[2]) / 2;
				rdxData.rightCenter[3] = (rdxData.rightFirstHigh[3] + rdxData.rightFirstLow[3]) / 2;

				// The second high and low lie halfway from each edge to the center: with high 50,
				// low 10 and center 30 they are 40 and 20.
				rdxData.rightSecondHigh[0] = (rdxData.rightFirstHigh[0] + rdxData.rightCenter[0]) / 2;
				rdxData.rightSecondHigh[1] = (rdxData.rightFirstHigh[1] + rdxData.rightCenter[1]) / 2;
				rdxData.rightSecondHigh[2] = (rdxData.rightFirstHigh[2] + rdxData.rightCenter[2]) / 2;
				rdxData.rightSecondHigh[3] = (rdxData.rightFirstHigh[3] + rdxData.rightCenter[3]) / 2;

				rdxData.rightSecondLow[0] = (rdxData.rightFirstLow[0] + rdxData.rightCenter[0]) / 2;
				rdxData.rightSecondLow[1] = (rdxData.rightFirstLow[1] + rdxData.rightCenter[1]) / 2;
				rdxData.rightSecondLow[2] = (rdxData.rightFirstLow[2] + rdxData.rightCenter[2]) / 2;
				rdxData.rightSecondLow[3] = (rdxData.rightFirstLow[3] + rdxData.rightCenter[3]) / 2;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			rdxData = null;
		}

		return rdxData;
	}

	/**
	 * Builds parallel code and name arrays, one slot per item entry, from type and n; an absent
	 * key leaves that slot null. A missing item or a JSONException returns null.
	 */
	public static ADNewsCat parseADNewsCat(String jsonString) {
		ADNewsCat rdxData = new ADNewsCat();

		try {
			JSONObject root = new JSONObject(jsonString);
			JSONObject jsonRoot = root.getJSONObject("root");

			JSONArray jsonArray = null;
			if (jsonRoot.has("item")) { // item array
				jsonArray = jsonRoot.getJSONArray("item");
			} else {
				return null;
			}

			int len = jsonArray.length();
			rdxData.code = new String[len];
			rdxData.name = new String[len];
			for (int i = 0; i < len; i++) {
				if (((JSONObject) jsonArray.get(i)).has("type")) {
					rdxData.code[i] = ((JSONObject) jsonArray.get(i)).getString("type").trim();
				}

				if (((JSONObject) jsonArray.get(i)).has("n")) {
					rdxData.name[i] = ((JSONObject) jsonArray.get(i)).getString("n").trim();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			rdxData = null;
		}

		return rdxData;
	}

	/**
	 * Parses one news article into a String[1][7]; a null input or a JSONException gives null.
	 */
	public static String[][] parseADNewsExpContent(String jsonString) {
		if (jsonString == null)
			return null;

		// Carriage returns and line feeds are removed before parsing, so the stored body has no
		// line breaks.
		String _newsContent = jsonString.replace("\r", "");
		_newsContent = _newsContent.replace("\n", "");

		String[][] rdxData = null;

		try {
			JSONObject root = new JSONObject(_newsContent);
			JSONObject jsonRoot = root.getJSONObject("root");

			// Only row 0 is used, and only slots 0–3 (pubdate, guid, title, body); slots 4–6 stay
			// null.
			rdxData = new String[1][7];

			if (jsonRoot.has("pubdate"))
				rdxData[0][0] = jsonRoot.getString("pubdate").trim();
			if (jsonRoot.has("guid"))
				rdxData[0][1] = jsonRoot.getString("guid").trim();
			if (jsonRoot.has("title"))
				rdxData[0][2] = jsonRoot.getString("title").trim();
			if (jsonRoot.has("body"))
				rdxData[0][3] = jsonRoot.getString("body").trim();
		} catch (JSONException e) {
			e.printStackTrace();
			rdxData = null;
		}

		return rdxData;
	}

	/**
	 * Parses a page of headlines: page and pagecnts from root, and one String[7] row per item
	 * entry with pubdate, guid, title and body in slots 0–3. A null input or a missing item
	 * returns null; a JSONException returns an ADNewsTitle whose content is null.
	 */
	public static ADNewsTitle parseADNewsExpTigle (String json) {
		ADNewsTitle expObj = new ADNewsTitle();
		JSONObject jFrontObj;
		JSONArray jArr;
		String strArrTemp[][] = null;
		if (json == null)
			return null;
		String regx = "\r";
		String regx2 = "\n";
		json = json.replace(regx, "");
		json = json.replace(regx2, "");
		try {
			jFrontObj = new JSONObject(json);
			jFrontObj = jFrontObj.getJSONObject("root");
			// A missing item returns null before page or pagecnts are read.
			if (!jFrontObj.has("item"))
				return null;
			jArr = jFrontObj.getJSONArray("item");
			if (jFrontObj.has("page"))
				expObj.page = Integer.parseInt(jFrontObj.getString("page"));
			if (jFrontObj.has("pagecnts"))
				expObj.pagecnts = Integer.parseInt(jFrontObj.getString("pagecnts"));
			String items[][] = new String[jArr.length()][7];
			for (int i = 0; i < jArr.length(); i ++) {
				if (((JSONObject)jArr.get(i)).has("pubdate"))
					items[i][0] = ((JSONObject)jArr.get(i)).getString("pubdate").trim();
				if (((JSONObject)jArr.get(i)).has("guid"))
					items[i][1] = ((JSONObject)jArr.get(i)).getString("guid").trim();
				if (((JSONObject)jArr.get(i)).has("title"))
					items[i][2] = ((JSONObject)jArr.get(i)).getString("title").trim();
				if (((JSONObject)jArr.get(i)).has("body"))
					items[i][3] = ((JSONObject)jArr.get(i)).getString("body").trim();
			}
			strArrTemp = items;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// clone copies only the outer array, so content shares its row arrays with items.
		expObj.content = strArrTemp == null ? null : strArrTemp.clone();
		
		return expObj;
	}

	
	/**
	 * Maps the one-letter root keys f, o, t, s, n, p and d onto time, optionCode, futureCode,
	 * code, name, price and date, each null when absent; a JSONException returns null.
	 */
	public static ADStock parseADStock (String json) {
		ADStock adObj = new ADStock();
		JSONObject jFrontObj;
		try {
			jFrontObj = new JSONObject(json);
			jFrontObj = jFrontObj.getJSONObject("root");
			if (jFrontObj.has("f"))
				adObj.time = jFrontObj.getString("f").trim();
			else
				adObj.time = null;
			if (jFrontObj.has("o"))
				adObj.optionCode = jFrontObj.getString("o").trim();
			else
				adObj.optionCode = null;
			if (jFrontObj.has("t"))
				adObj.futureCode = jFrontObj.getString("t").trim();
			else
				adObj.futureCode = null;
			if (jFrontObj.has("s"))
				adObj.code = jFrontObj.getString("s").trim();
			else
				adObj.code = null;
			if (jFrontObj.has("n"))
				adObj.name = jFrontObj.getString("n").trim();
			else
				adObj.name = null;
			if (jFrontObj.has("p"))
				adObj.price = jFrontObj.getString("p").trim();
			else
				adObj.price = null;
			if (jFrontObj.has("d"))
				adObj.date = jFrontObj.getString("d").trim();
			else
				adObj.date = null;
		} catch (JSONException e) {
			e.printStackTrace();
			adObj = null;
		}
		return adObj;
	}

	
	/**
	 * Fills the same ADWaveItem fields as parseAAjb but from keys a to j under item, and takes the
	 * three averages h, i and j from the reply instead of computing them. A missing item returns
	 * msg and code with item null.
	 */
	public static ADWave parseADWave (String json) {
		ADWave adObj = new ADWave();
		JSONObject jFrontObj;
		JSONArray jArr;
		try {
			jFrontObj = new JSONObject(json);
			jFrontObj = jFrontObj.getJSONObject("root");
			if (jFrontObj.has("msg"))
				adObj.msg = jFrontObj.getString("msg").trim();
			else
				adObj.msg = null;
			if (jFrontObj.has("code"))
				adObj.code = jFrontObj.getString("code").trim();
			else
				adObj.code = null;
			if (!jFrontObj.has("item")) {
				adObj.item = null;
				return adObj;
			}
			adObj.item = new ArrayList<ADWaveItem>();
			jArr = jFrontObj.getJSONArray("item");
			for (int i = 0; i < jArr.length(); i ++) {
				ADWaveItem item = new ADWaveItem();
				if (((JSONObject)jArr.get(i)).has("a"))
					item.time = ((JSONObject)jArr.get(i)).getString("a").trim();
				else
					item.time = null;
				if (((JSONObject)jArr.get(i)).has("b"))
					item.dealB = ((JSONObject)jArr.get(i)).getString("b").trim();
				else
					item.dealB = null;
				if (((JSONObject)jArr.get(i)).has("c"))
					item.buyC = ((JSONObject)jArr.get(i)).getString("c").trim();
				else
					item.buyC = null;
				if (((JSONObject)jArr.get(i)).has("d"))
					item.sellD = ((JSONObject)jArr.get(i)).getString("d").trim();
				else
					item.sellD = null;
				if (((JSONObject)jArr.get(i)).has("e"))
					item.dealE = ((JSONObject)jArr.get(i)).getString("e").trim();
				else
					item.dealE = null;
				if (((JSONObject)jArr.get(i)).has("f"))
					item.buyF = ((JSONObject)jArr.get(i)).getString("f").trim();
				else
					item.buyF = null;
				if (((JSONObject)jArr.get(i)).has("g"))
					item.sellG = ((JSONObject)jArr.get(i)).getString("g").trim();
				else
					item.sellG = null;
				if (((JSONObject)jArr.get(i)).has("h"))
					item.dealH = ((JSONObject)jArr.get(i)).getString("h").trim();
				else
					item.dealH = null;
				if (((JSONObject)jArr.get(i)).has("i"))
					item.buyI = ((JSONObject)jArr.get(i)).getString("i").trim();
				else
					item.buyI = null;
				if (((JSONObject)jArr.get(i)).has("j"))
					item.sellJ = ((JSONObject)jArr.get(i)).getString("j").trim();
				else
					item.sellJ = null;
				adObj.item.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			adObj = null;
		}
		return adObj;
	}

	
	/**
	 * Builds the subscription list from root.apply, copying ten keys per entry untrimmed. A null
	 * input, a missing apply or a JSONException returns null.
	 */
	public static SubscriptionPrefectureData parseAEget(String json) {
		if (null == json)
			return null;
		SubscriptionPrefectureData alertObj = new SubscriptionPrefectureData();
		JSONObject jFrontObj;
		JSONArray jArr;
		alertObj.data = new ArrayList<SubscriptionPrefectureList>();
		try {
			jFrontObj = new JSONObject(json);
			jFrontObj = jFrontObj.getJSONObject("root");
			// cnts goes through Integer.parseInt, whose NumberFormatException is not caught here.
			if (jFrontObj.has("cnts"))
				alertObj.count = Integer.parseInt(jFrontObj.getString("cnts"));
			// cnts is read first, yet a missing apply still returns null rather than the count
			// alone.
			if (!jFrontObj.has("apply"))
				return null;
			jArr = jFrontObj.getJSONArray("apply");
			for (int i = 0; i < jArr.length(); i ++) {
				SubscriptionPrefectureList apply = new SubscriptionPrefectureList();
				if(((JSONObject)jArr.get(i)).has("stk"))
					apply.code = ((JSONObject)jArr.get(i)).getString("stk");
				if(((JSONObject)jArr.get(i)).has("n"))
					apply.name = ((JSONObject)jArr.get(i)).getString("n");
				if(((JSONObject)jArr.get(i)).has("price"))
					apply.sellPrice = ((JSONObject)jArr.get(i)).getString("price");
				if(((JSONObject)jArr.get(i)).has("date"))
					apply.date = ((JSONObject)jArr.get(i)).getString("date");
				if(((JSONObject)jArr.get(i)).has("type"))
					apply.status = ((JSONObject)jArr.get(i)).getString("type");
				if(((JSONObject)jArr.get(i)).has("unit"))
					apply.canBuyCount = ((JSONObject)jArr.get(i)).getString("unit");
				if(((JSONObject)jArr.get(i)).has("total"))
					apply.totalSellCount = ((JSONObject)jArr.get(i)).getString("total");
				if(((JSONObject)jArr.get(i)).has("d"))
					apply.deal = ((JSONObject)jArr.get(i)).getString("d");
				if(((JSONObject)jArr.get(i)).has("chg"))
					apply.priceDifference = ((JSONObject)jArr.get(i)).getString("chg");
				if(((JSONObject)jArr.get(i)).has("premium"))
					apply.premium = ((JSONObject)jArr.get(i)).getString("premium");
				alertObj.data.add(apply);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			alertObj = null;
		}
		return alertObj;
	}

	
	/**
	 * Reads the first stk entry and adds one row per known key, in the fixed order price, sprice,
	 * date1–date6, rate, market, pid, marking the matching allKey entry false in terms. A null
	 * input, missing stk or any JSONException returns null.
	 */
	public static SubscriptionPrefectureDetail parseAEgetDetail(String json) {
		if (null == json)
			return null;
		SubscriptionPrefectureDetail alertObj = new SubscriptionPrefectureDetail();
		JSONObject jFrontObj;
		JSONArray jArr;
		// This first value, the count of "_"-separated pieces of the raw text, is replaced by the
		// number of rows added once parsing succeeds.
		alertObj.totalColumn = json.split("_").length;
		alertObj.rowData = new ArrayList<SubscriptionPrefectureItemRowData>();
		alertObj.terms = new Bundle();
		int realColumnCount = 0;
		try {
			jFrontObj = new JSONObject(json);
			jFrontObj = jFrontObj.getJSONObject("root");
			if (!jFrontObj.has("stk"))
				return null;
			jArr = jFrontObj.getJSONArray("stk");
			// Only stk[0] is read: an empty stk array makes get(0) throw, and further entries are
			// ignored.
			if(((JSONObject)jArr.get(0)).has("price")) {
				SubscriptionPrefectureItemRowData apply = new SubscriptionPrefectureItemRowData();
				apply.content = ((JSONObject)jArr.get(0)).getString("price");
				// The price-like rows (price, sprice, rate, market, pid) share funcionId34 and
				// have no alert icon; date1 to date6 each get their own id, funcionId35 to
				// funcionId40, and show an icon.
				apply.functionId = SubscriptionPrefectureAlertDetail.funcionId34;
				apply.hasAlertIcon = false;
				alertObj.terms.putBoolean(SubscriptionPrefectureDetail.allKey[0], false);
				alertObj.rowData.add(apply);
				realColumnCount++;
			}
			if(((JSONObject)jArr.get(0)).has("sprice")) {
				SubscriptionPrefectureItemRowData apply = new SubscriptionPrefectureItemRowData();
				apply.content = ((JSONObject)jArr.get(0)).getString("sprice");
				apply.functionId = SubscriptionPrefectureAlertDetail.funcionId34;
				apply.hasAlertIcon = false;
				alertObj.terms.putBoolean(SubscriptionPrefectureDetail.allKey[1], false);
				alertObj.rowData.add(apply);
				realColumnCount++;
			}
			if(((JSONObject)jArr.get(0)).has("date1")) {
				SubscriptionPrefectureItemRowData apply = new SubscriptionPrefectureItemRowData();
				apply.content = ((JSONObject)jArr.get(0)).getString("date1");
				apply.functionId = SubscriptionPrefectureAlertDetail.funcionId35;
				apply.hasAlertIcon = true;
				alertObj.terms.putBoolean(SubscriptionPrefectureDetail.allKey[2], false);
				alertObj.rowData.add(apply);
				realColumnCount++;
			}
			if(((JSONObject)jArr.get(0)).has("date2")) {
				SubscriptionPrefectureItemRowData apply = new SubscriptionPrefectureItemRowData();
				apply.content = ((JSONObject)jArr.get(0)).getString("date2");
				apply.functionId = SubscriptionPrefectureAlertDetail.funcionId36;
				apply.hasAlertIcon = true;
				alertObj.terms.putBoolean(SubscriptionPrefectureDetail.allKey[3], false);
				alertObj.rowData.add(apply);
				realColumnCount++;
			}
			if(((JSONObject)jArr.get(0)).has("date3")) {
				SubscriptionPrefectureItemRowData apply = new SubscriptionPrefectureItemRowData();
				apply.content = ((JSONObject)jArr.get(0)).getString("date3");
				apply.functionId = SubscriptionPrefectureAlertDetail.funcionId37;
				apply.hasAlertIcon = true;
				alertObj.terms.putBoolean(SubscriptionPrefectureDetail.allKey[4], false);
				alertObj.rowData.add(apply);
				realColumnCount++;
			}
			if(((JSONObject)jArr.get(0)).has("date4")) {
				SubscriptionPrefectureItemRowData apply = new SubscriptionPrefectureItemRowData();
				apply.content = ((JSONObject)jArr.get(0)).getString("date4");
				apply.functionId = SubscriptionPrefectureAlertDetail.funcionId38;
				apply.hasAlertIcon = true;
				alertObj.terms.putBoolean(SubscriptionPrefectureDetail.allKey[5], false);
				alertObj.rowData.add(apply);
				realColumnCount++;
			}
			if(((JSONObject)jArr.get(0)).has("date5")) {
				SubscriptionPrefectureItemRowData apply = new SubscriptionPrefectureItemRowData();
				apply.content = ((JSONObject)jArr.get(0)).getString("date5");
				apply.functionId = SubscriptionPrefectureAlertDetail.funcionId39;
				apply.hasAlertIcon = true;
				alertObj.terms.putBoolean(SubscriptionPrefectureDetail.allKey[6], false);
				alertObj.rowData.add(apply);
				realColumnCount++;
			}
			if(((JSONObject)jArr.get(0)).has("date6")) {
				SubscriptionPrefectureItemRowData apply = new SubscriptionPrefectureItemRowData();
				apply.content = ((JSONObject)jArr.get(0)).getString("date6");
				apply.functionId = SubscriptionPrefectureAlertDetail.funcionId40;
				apply.hasAlertIcon = true;
				alertObj.terms.putBoolean(SubscriptionPrefectureDetail.allKey[7], false);
				alertObj.rowData.add(apply);
				realColumnCount++;
			}
			if(((JSONObject)jArr.get(0)).has("rate")) {
				SubscriptionPrefectureItemRowData apply = new SubscriptionPrefectureItemRowData();
				apply.content = ((JSONObject)jArr.get(0)).getString("rate");
				apply.functionId = SubscriptionPrefectureAlertDetail.funcionId34;
				apply.hasAlertIcon = false;
				alertObj.terms.putBoolean(SubscriptionPrefectureDetail.allKey[8], false);
				alertObj.rowData.add(apply);
				realColumnCount++;
			}
			if(((JSONObject)jArr.get(0)).has("market")) {
				SubscriptionPrefectureItemRowData apply = new SubscriptionPrefectureItemRowData();
				apply.content = ((JSONObject)jArr.get(0)).getString("market");
				apply.functionId = SubscriptionPrefectureAlertDetail.funcionId34;
				apply.hasAlertIcon = false;
				alertObj.terms.putBoolean(SubscriptionPrefectureDetail.allKey[9], false);
				alertObj.rowData.add(apply);
				realColumnCount++;
			}
			if(((JSONObject)jArr.get(0)).has("pid")) {
				SubscriptionPrefectureItemRowData apply = new SubscriptionPrefectureItemRowData();
				apply.content = ((JSONObject)jArr.get(0)).getString("pid");
				apply.functionId = SubscriptionPrefectureAlertDetail.funcionId34;
				apply.hasAlertIcon = false;
				alertObj.terms.putBoolean(SubscriptionPrefectureDetail.allKey[10], false);
				alertObj.rowData.add(apply);
				realColumnCount++;
			}
			// Example: a first entry with price, date1 and pid gives three rows and totalColumn 3.
			alertObj.totalColumn = realColumnCount;
		} catch (JSONException e) {
			// Unlike most parsers here, the exception is not printed.
			alertObj = null;
		}
		return alertObj;
	}

	
	/**
	 * Builds one Bundle holding, under each stock code, an ArrayList of condition Bundles
	 * (ItemCode, ConditionType, ConditionValue, ConditionCount, ConditionDate), plus NAME_TABLE,
	 * CODE and NAME, which share the key space with the codes. A reply without terms returns an
	 * empty Bundle, not null; a JSONException returns null.
	 */
	public static Bundle parseAlerts (String json) {
		Bundle inputTank = new Bundle();
		Bundle nameTable = new Bundle();
		ArrayList<String> stringTank = null;
		String name[] = null;
		String code[] = null;
		JSONObject jFrontObj;
		JSONArray jArr;
		JSONArray jTerm;
		try {
			jFrontObj = new JSONObject(json);
			jFrontObj = jFrontObj.getJSONObject("root");
			if (!jFrontObj.has("terms"))
				return inputTank;
			jArr = jFrontObj.getJSONArray("terms");
			if (jArr != null) {
				int len = jArr.length();
				// name and code start with one slot per term and are de-duplicated after the loop.
				name = new String[len];
				code = new String[len];
				for (int i = 0; i < len; i ++) {
					if (((JSONObject)jArr.get(i)).has("stk")) {
						code[i] = RDXParser.GetStringInJsonObject(jArr.get(i), "stk");
						// NAME_TABLE maps each code to itself, so it acts as a set of the codes
						// seen.
						nameTable.putString(code[i], code[i]);
					}
					if (((JSONObject)jArr.get(i)).has("n"))
						name[i] = RDXParser.GetStringInJsonObject(jArr.get(i), "n");
					if (((JSONObject)jArr.get(i)).has("func")) {
						jTerm = ((JSONObject)jArr.get(i)).getJSONArray("func");
						for (int j = 0; j < jTerm.length(); j ++) {
							ArrayList<Bundle> termBundle;
							// The list is looked up and stored back under the term's stk on every
							// condition, so repeated terms for one code accumulate in one list. A
							// term with func but no stk makes getString throw, and the whole
							// result becomes null.
							if (inputTank.containsKey(((JSONObject)jArr.get(i)).getString("stk")))
								termBundle = inputTank.getParcelableArrayList(((JSONObject)jArr.get(i)).getString("stk"));
							else
								termBundle = new ArrayList<Bundle>();
							// A condition without id stops this term's remaining conditions, since
							// break leaves the inner loop; the next term is still processed.
							if (!((JSONObject)jTerm.get(j)).has("id"))
								break;
							String kind = RDXParser.GetStringInJsonObject(jTerm.get(j), "id");
							Bundle bun = new Bundle();
							bun.putString("ItemCode", RDXParser.GetStringInJsonObject(jArr.get(i), "stk"));
							bun.putString("ConditionType", kind);
							String str;
							str = RDXParser.GetStringInJsonObject(jTerm.get(j), "val");
							
							if ("10".equals(kind)) {
								// 10 為時間換算成HH:MM
								int hour = ((int)Double.parseDouble(str))/60;
								int minute = ((int)Double.parseDouble(str))%60;
								String hourStr = String.valueOf(hour);
								String minStr = String.valueOf(minute);
								if (hour < 10)
									hourStr = "0" + hourStr;
								if (minute < 10)
									minStr = "0" + minStr;
								str = hourStr + ":" + minStr;
							}
							bun.putString("ConditionValue", str);
							// GetStringInJsonObject turns a missing xcnts or expire into an empty
							// string rather than failing.
							bun.putString("ConditionCount", RDXParser.GetStringInJsonObject(jTerm.get(j), "xcnts"));
							bun.putString("ConditionDate", RDXParser.GetStringInJsonObject(jTerm.get(j), "expire"));
							termBundle.add(bun);
							inputTank.putParcelableArrayList(RDXParser.GetStringInJsonObject(jArr.get(i), "stk"), termBundle);
						}
					}
				}
				
				// De-duplication keeps first-occurrence order. Names and codes are reduced
				// separately, so CODE and NAME can differ in length and positions need not
				// correspond; terms without n or stk leave null slots, which collapse into one
				// null entry.
				stringTank = new ArrayList<String>();
				for (int i = 0; i < name.length; i ++) {
					if (!stringTank.contains(name[i]))
						stringTank.add(name[i]);
				}
				name = stringTank.toArray(new String[stringTank.size()]);
				stringTank.clear();
				
				for (int i = 0; i < code.length; i ++) {
					if (!stringTank.contains(code[i]))
						stringTank.add(code[i]);
				}
				code = stringTank.toArray(new String[stringTank.size()]);
				
				inputTank.putBundle("NAME_TABLE", nameTable);
				inputTank.putStringArray("CODE", code);
				inputTank.putStringArray("NAME", name);
			}
		} catch (JSONException e) {
			inputTank = null;
			e.printStackTrace();
		}
		return inputTank;
	}

    /**
     * Reads a page of news from root.item with page, pagecnts, tpage, tcnts and the root code and
     * time, then one NewsObject per item. A null input, a missing item or a JSONException returns
     * null; the paging values use Integer.parseInt, whose NumberFormatException is not caught
     * here.
     */
    public static NewsList parseBGNews(String txt) {
        NewsList newsArray = new NewsList();
        newsArray.item = new ArrayList<NewsObject>();
        try {
            if (txt == null) {
                return null;
            }
            // Line breaks are stripped first, as in the other news parsers, so bodies come back
            // without them.
            txt = txt.replace("\r", "");
            txt = txt.replace("\n", "");
            JSONObject topObject = new JSONObject(txt);
            JSONObject rootObject = topObject.getJSONObject("root");
            if (!rootObject.has("item")) {
                return null;
            }
            JSONArray optionCodeJsonArray = rootObject.getJSONArray("item");
            if (rootObject.has("page")) {
                newsArray.page = Integer.parseInt(rootObject.getString("page"));
            }
            if (rootObject.has("pagecnts")) {
                newsArray.pagecnts = Integer.parseInt(rootObject.getString("pagecnts"));
            }
            if (rootObject.has("tpage")) {
                newsArray.tpage = Integer.parseInt(rootObject.getString("tpage"));
            }
            if (rootObject.has("tcnts")) {
                newsArray.tcnts = Integer.parseInt(rootObject.getString("tcnts"));
            }
            if (rootObject.has("code")) {
                newsArray.code = rootObject.getString("code");
            }
            if (rootObject.has("time")) {
                newsArray.time = rootObject.getString("time");
            }
            int amount = optionCodeJsonArray.length();
            for (int i = 0; i < amount; i++) {
                NewsObject item = new NewsObject();
                if (((JSONObject) optionCodeJsonArray.get(i)).has("pubdate")) {
                    item.date = ((JSONObject) optionCodeJsonArray.get(i)).getString("pubdate").trim();
                }
                if (((JSONObject) optionCodeJsonArray.get(i)).has("guid")) {
                    item.guid = ((JSONObject) optionCodeJsonArray.get(i)).getString("guid").trim();
                }
                if (((JSONObject) optionCodeJsonArray.get(i)).has("title")) {
                    item.title = ((JSONObject) optionCodeJsonArray.get(i)).getString("title").trim();
                }
                if (((JSONObject) optionCodeJsonArray.get(i)).has("body")) {
                    // The body text is stored in the detial field.
                    item.detial = ((JSONObject) optionCodeJsonArray.get(i)).getString("body").trim();
                }
                if (((JSONObject) optionCodeJsonArray.get(i)).has("code")) {
                    item.code = ((JSONObject) optionCodeJsonArray.get(i)).getString("code").trim();
                }
                newsArray.item.add(item);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return newsArray;
    }

    /**
     * Returns catid only when rc is "000" and catid is present; any other rc, a missing catid or a
     * JSONException gives null.
     */
    public static String parseFeaturecatid(String txt) {
        try {

            JSONObject topObject = new JSONObject(txt);
            JSONObject rootObject = topObject.getJSONObject("root");
            String rc = rootObject.getString("rc");
            if (rc.equals("000")) {
                if (rootObject.has("catid")) {
                    return rootObject.getString("catid");
                } else {
                    return null;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * For rc "000" with a list, returns one STKItem per entry with only code set, from sid; an
     * entry without sid still adds an item with code unset. Any other rc, a missing list or a
     * JSONException returns null.
     */
    public static ArrayList<STKItem> parseFeaturecode(String txt) {
        try {

            JSONObject topObject = new JSONObject(txt);
            JSONObject rootObject = topObject.getJSONObject("root");
            String rc = rootObject.getString("rc");
            if (rc.equals("000")) {
                ArrayList<STKItem> featureitem = new ArrayList<STKItem>();
                if (!rootObject.has("list")) {
                    return null;
                }
                JSONArray optionCodeJsonArray = rootObject.getJSONArray("list");

                for (int i = 0; i < optionCodeJsonArray.length(); i++) {
                    STKItem item = new STKItem();
                    if (((JSONObject) optionCodeJsonArray.get(i)).has("sid")) {
                        item.code = ((JSONObject) optionCodeJsonArray.get(i)).getString("sid");
                    }
                    featureitem.add(item);
                }
                return featureitem;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds per-price deal data from the dv array: each p is formatted with
     * FinanceFormat.formatPrice for item's market type and each v is cut to a whole number. count
     * comes from tcnts or 0. A missing dv or a JSONException returns null.
     */
    public static TickData parseGETDEALSD(String txt, STKItem item) {
        TickData chartData = new TickData();
        try {

            JSONObject topObject = new JSONObject(txt);
            JSONObject rootObject = topObject.getJSONObject("root");
            if (rootObject.has("tcnts")) {
                chartData.count = Integer.parseInt(rootObject.getString("tcnts").trim());
            } else {
                chartData.count = 0;
            }
            if (rootObject.has("stk")) {
                chartData.stkId = rootObject.getString("stk").trim();
            }
            ArrayList<String> minutePriceDeal = new ArrayList<String>();
            ArrayList<String> minutePriceVol = new ArrayList<String>();
            ArrayList<String> minutePriceDealList = new ArrayList<String>();
            ArrayList<String> minutePriceVolumeList = new ArrayList<String>();
            if (!rootObject.has("dv")) {
                return null;
            }
            JSONArray jsonArray = rootObject.getJSONArray("dv");
            int amount = jsonArray.length();
            // Starts at 0 and is raised to each larger volume, so it ends as the largest volume in
            // dv and becomes minutePriceMaxVolume.
            long minMinuteVolume = 0;
            for (int i = 0; i < amount; i++) {
                if (((JSONObject) jsonArray.get(i)).has("p")) {
                    minutePriceDeal.add(FinanceFormat.formatPrice
                            (item.marketType, ((JSONObject) jsonArray.get(i)).getString("p").trim()));
                    // Both deal lists receive the same strings. Reading back with get(i) relies on
                    // every earlier dv entry having had p, so that list position equals array
                    // position; the volume lists rely on v the same way.
                    minutePriceDealList.add(minutePriceDeal.get(i));
                }
                if (((JSONObject) jsonArray.get(i)).has("v")) {
                    minutePriceVol.add(String.valueOf
                            (((long) Float.parseFloat(((JSONObject) jsonArray.get(i)).getString("v").trim()))));
                    minutePriceVolumeList.add(minutePriceVol.get(i));
                    if (minMinuteVolume < (long) Float.parseFloat(minutePriceVolumeList.get(i))) {
                        minMinuteVolume = (long) Float.parseFloat(minutePriceVolumeList.get(i));
                    }
                }
            }
            chartData.minutePriceDeal = minutePriceDeal;
            chartData.minutePriceDealList = minutePriceDealList;
            chartData.minutePriceVol = minutePriceVol;
            chartData.minutePriceVolumeList = minutePriceVolumeList;
            chartData.minutePriceMaxVolume = minMinuteVolume;
        } catch (JSONException e) {
            e.printStackTrace();
            chartData = null;
        }
        return chartData;
    }

    /**
     * Reads the first element of a top-level sno array, not one under root; a missing sno or an
     * empty array, whose get(0) throws JSONException, gives an empty string. The element is cast
     * to String, so a numeric element throws ClassCastException, which is not caught.
     */
    public static String parseMsgContent(String txt) {
        String strSNo = "";
        try {
            JSONObject topObject = new JSONObject(txt);
            if (topObject.has("sno")) {
                JSONArray snoArray = topObject.getJSONArray("sno");
                strSNo = (String) snoArray.get(0);
            }

            return strSNo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strSNo;
    }

    /**
     * Builds one NCData chart: sessions from tt as in parseAAStrendsNCData, then open, high, low,
     * close and volume per tick with running extremes. The result is a one-element list; a null or
     * empty text, a non-"000" rc or a JSONException gives null.
     */
    public static ArrayList<NCData> parseNCEX(STKItem stkItem, String txt) {
        // When true, every o, h, l and c string is first rewritten by convertFractionFormat with
        // the item's specialTag before being parsed as a number.
        boolean isForeignBySpecialTag = CommonUtility.isShowFraction(null, stkItem);
        if (txt == null || txt.length() == 0) {
            return null;
        }
        try {
            JSONObject topObject = new JSONObject(txt);
            JSONObject rootObject = topObject.getJSONObject("root");
            String rc = rootObject.getString("rc");
            if (rc.equals("000")) {
                NCData oriChartData = new NCData();
                oriChartData.itemCode = rootObject.getString("stk");
                // st must hold at least eight characters; substring on a shorter value throws
                // StringIndexOutOfBoundsException, which this method does not catch.
                String startDate = rootObject.getString("st").substring(0, 8);
                oriChartData.startDate = startDate;
                try {
                    oriChartData.startDateOfYear = Integer.parseInt(oriChartData.startDate.substring(0, 4));
                } catch (StringIndexOutOfBoundsException e) {
                    oriChartData.startDateOfYear = 0;
                }
                try {
                    oriChartData.startDateOfMonth = Integer.parseInt(oriChartData.startDate.substring(4, 6));
                } catch (StringIndexOutOfBoundsException e) {
                    oriChartData.startDateOfMonth = 0;
                }
                try {
                    oriChartData.startDateOfDay = Integer.parseInt(oriChartData.startDate.substring(6, 8));
                } catch (StringIndexOutOfBoundsException e) {
                    oriChartData.startDateOfDay = 0;
                }
                oriChartData.rangeCount = rootObject.getString("tt").length() / 8;
                oriChartData.totalMinute = 0;
                for (int i = 0; i < oriChartData.rangeCount; i++) {
                    if (oriChartData.range == null) {
                        oriChartData.range = new ArrayList<String>();
                    }
                    String range = rootObject.getString("tt").substring(i * 8, (i + 1) * 8);
                    oriChartData.range.add(range);
                    int startHour = Integer.parseInt(range.substring(0, 2));
                    int startMinute = Integer.parseInt(range.substring(2, 4));
                    int endHour = Integer.parseInt(range.substring(4, 6));
                    int endMinute = Integer.parseInt(range.substring(6, 8));
                    if (oriChartData.minute == null) {
                        oriChartData.minute = new ArrayList<Integer>();
                    }
                    int dataInRangeCount;
                    // Session minutes follow the same rule as parseAAStrendsNCData: 15:00–05:00
                    // gives (24+5−15)*60 = 840, 10:30–10:20 gives 1440−10 = 1430, and 08:45–13:45
                    // gives 300.
                    if (endHour <= startHour) {
                        if (endHour == startHour) {
                            if (endMinute < startMinute) {
                                dataInRangeCount = (1440 + (endMinute - startMinute));
                            } else {
                                dataInRangeCount = (endHour - startHour) * 60 + (endMinute - startMinute);
                            }
                        } else {
                            dataInRangeCount = (24 + endHour - startHour) * 60 + (endMinute - startMinute);
                        }
                    } else {
                        dataInRangeCount = (endHour - startHour) * 60 + (endMinute - startMinute);
                    }
                    oriChartData.minute.add(dataInRangeCount);
                    oriChartData.totalMinute += dataInRangeCount;
                }
                // The item's day high and low become the chart bounds only when both are
                // non-empty; otherwise topPrice and bottomPrice keep their initial values.
                if (stkItem.hi != null && stkItem.hi.length() > 0) {
                    if (stkItem.low != null && stkItem.low.length() > 0) {
                        oriChartData.topPrice = stkItem.hi;
                        oriChartData.bottomPrice = stkItem.low;
                    }
                }
                oriChartData.rangeDistance = 0;
                oriChartData.isAllDay = false;
                oriChartData.idx = new ArrayList<Integer>();
                oriChartData.open = new ArrayList<Double>();
                oriChartData.high = new ArrayList<Double>();
                oriChartData.low = new ArrayList<Double>();
                oriChartData.close = new ArrayList<Double>();
                oriChartData.closeText = new ArrayList<String>();
                oriChartData.volume = new ArrayList<Float>();
                oriChartData.volumeText = new ArrayList<String>();
                // This reply carries volumes, so both volume flags are true, unlike in
                // parseAAStrendsNCData.
                oriChartData.hasNeedDrawVolumeFlag = true;
                oriChartData.isNeedDrawVolume = true;
                boolean isFirstData = true;
                // tick is required here; a missing array throws JSONException and the method
                // returns null.
                JSONArray jsonArray = rootObject.getJSONArray("tick");
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jObject = (JSONObject) jsonArray.get(j);
                    oriChartData.idx.add(Integer.parseInt(jObject.getString("t")));
                    {
                        // Open, high and low are parsed straight to double, while close below goes
                        // through float, so only close carries float rounding.
                        double open = Double.parseDouble(isForeignBySpecialTag ? STKItemUtility.convertFractionFormat(stkItem.specialTag, jObject.getString("o")) : jObject.getString("o"));
                        oriChartData.open.add(open);
                    }
                    {
                        double high = Double.parseDouble(isForeignBySpecialTag ? STKItemUtility.convertFractionFormat(stkItem.specialTag, jObject.getString("h")) : jObject.getString("h"));
                        oriChartData.high.add(high);
                    }
                    {
                        double low = Double.parseDouble(isForeignBySpecialTag ? STKItemUtility.convertFractionFormat(stkItem.specialTag, jObject.getString("l")) : jObject.getString("l"));
                        oriChartData.low.add(low);
                    }
                    {
                        String textStrClose = isForeignBySpecialTag ? STKItemUtility.convertFractionFormat(stkItem.specialTag, jObject.getString("c")) : jObject.getString("c");
                        double close = Float.parseFloat(textStrClose);
                        oriChartData.closeText.add(textStrClose);
                        oriChartData.close.add(close);
                        // A volume with a dot is truncated, "1500.7" to 1500, and an integer
                        // string is parsed as long; either way it is stored as float.
                        float volume = jObject.getString("v").contains(".") ?
                                (long) Float.parseFloat(jObject.getString("v")) : Long.parseLong(jObject.getString("v"));
                        oriChartData.volume.add(volume);
                        // volumeText comes from the float widened to double, so a volume of 1500
                        // is written as "1500.0".
                        oriChartData.volumeText.add(BigDecimal.valueOf(volume).toPlainString());
                        if (isFirstData) {
                            oriChartData.maxPrice = close;
                            oriChartData.minPrice = close;
                            oriChartData.maxPriceOfIndex = Integer.parseInt(jObject.getString("t"));
                            oriChartData.minPriceOfIndex = Integer.parseInt(jObject.getString("t"));
                            oriChartData.maxVolume = volume;
                            oriChartData.maxVolumeText = BigDecimal.valueOf(volume).toPlainString();
                            isFirstData = false;
                        } else {
                            // Strict comparisons keep the earliest tick on ties for the price
                            // extremes and for maxVolume.
                            if (close > oriChartData.maxPrice) {
                                oriChartData.maxPrice = close;
                                oriChartData.maxPriceOfIndex = Integer.parseInt(jObject.getString("t"));
                            }
                            if (close < oriChartData.minPrice) {
                                oriChartData.minPrice = close;
                                oriChartData.minPriceOfIndex = Integer.parseInt(jObject.getString("t"));
                            }
                            if (volume > oriChartData.maxVolume) {
                                oriChartData.maxVolume = volume;
                                oriChartData.maxVolumeText = BigDecimal.valueOf(volume).toPlainString();
                            }
                        }
                    }
                }
                ArrayList<NCData> rangeList = new ArrayList<NCData>();
                rangeList.add(oriChartData);
                return rangeList;
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the option chain for the stk item: the months from ymlist, the current month from mw,
     * and the call and put codes and strikes from slist. Only rc "000" produces a result; anything
     * else, or a JSONException, returns null.
     */
    public static OptionData parseOptEX(String txt) {
        try {
            JSONObject topObject = new JSONObject(txt);
            JSONObject rootObject = topObject.getJSONObject("root");
            String rc = rootObject.getString("rc");
            if (rc.equals("000")) {
                String catID = rootObject.getString("catid");
                JSONArray ymListArray = rootObject.getJSONArray("ymlist");
                JSONArray sListArray = rootObject.getJSONArray("slist");
                OptionData optionitem = new OptionData();
                // slist holds two entries per strike, so total and count are half its length: six
                // entries give three strikes.
                optionitem.setTotal(sListArray.length() / 2);
                optionitem.setCount(sListArray.length() / 2);
                String[] monthList = new String[ymListArray.length()];
                for (int i = 0; i < ymListArray.length(); i++) {
                    monthList[i] = ymListArray.getJSONObject(i).getString("mw");
                }
                optionitem.setMonthList(monthList);
                optionitem.setCurrentMonth(rootObject.getString("mw"));
                String stkId = rootObject.getString("stk");

                STKItem item = new STKItem();
                item.code = stkId;
                optionitem.setTarget(item);
                optionitem.setCatID(catID);
                String[] exercisePriceList = new String[sListArray.length() / 2];
                String[] optionCallCode = new String[sListArray.length() / 2];
                String[] optionPutCode = new String[sListArray.length() / 2];
                // Entries alternate call then put: even index i is the call at strike position i/2
                // and carries the strike in d, odd i is the put at (i−1)/2. An odd length makes
                // the last call's position equal the array size and throws
                // ArrayIndexOutOfBoundsException, which is not caught.
                for (int i = 0; i < sListArray.length(); i++) {
                    STKItem oitem = new STKItem();
                    oitem.code = sListArray.getJSONObject(i).getString("sid");
                    // Every entry is also registered by its list position and by its code,
                    // independently of the call/put split.
                    optionitem.setOptionPosition(i, oitem.code);
                    optionitem.setOptionById(oitem.code, oitem);
                    if (i % 2 == 0) {
                        exercisePriceList[i / 2] = sListArray.getJSONObject(i).getString("d");
                        optionCallCode[i / 2] = oitem.code;
                        optionitem.setCallPositionByCode(oitem.code, i / 2);
                    } else {
                        optionPutCode[(i - 1) / 2] = oitem.code;
                        optionitem.setPutPositionByCode(oitem.code, (i - 1) / 2);
                    }
                }
                optionitem.setExercisePriceList(exercisePriceList);
                optionitem.setCallCodes(optionCallCode);
                optionitem.setPutCodes(optionPutCode);
                return optionitem;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the title and paging values from root and one PfNoteItem per list entry, copied
     * untrimmed. A null input, a missing list or a JSONException returns null.
     */
    public static PfNote parsePfNoteGetD2q(String txt) {
        PfNote pfNote = new PfNote();
        try {
            if (txt == null) {
                return null;
            }
            JSONObject topObject = new JSONObject(txt);
            JSONObject rootObject = topObject.getJSONObject("root");
            if (rootObject.has("title")) {
                pfNote.title = rootObject.getString("title");
            }
            // p goes into page, psize into page_cnts and tp into page_size.
            if (rootObject.has("p")) {
                pfNote.page = rootObject.getString("p");
            }
            if (rootObject.has("psize")) {
                pfNote.page_cnts = rootObject.getString("psize");
            }
            if (rootObject.has("tp")) {
                pfNote.page_size = rootObject.getString("tp");
            }
            if (!rootObject.has("list")) {
                return null;
            }
            JSONArray noteJsonArray = rootObject.getJSONArray("list");
            pfNote.list = new ArrayList<PfNoteItem>();
            for (int i = 0; i < noteJsonArray.length(); i++) {
                PfNoteItem nItem = new PfNoteItem();
                if (((JSONObject) noteJsonArray.get(i)).has("stk")) {
                    nItem.code = ((JSONObject) noteJsonArray.get(i)).getString("stk");
                }
                if (((JSONObject) noteJsonArray.get(i)).has("n")) {
                    nItem.name = ((JSONObject) noteJsonArray.get(i)).getString("n");
                }
                if (((JSONObject) noteJsonArray.get(i)).has("nno")) {
                    nItem.nno = ((JSONObject) noteJsonArray.get(i)).getString("nno");
                }
                if (((JSONObject) noteJsonArray.get(i)).has("note")) {
                    nItem.note = ((JSONObject) noteJsonArray.get(i)).getString("note");
                }
                if (((JSONObject) noteJsonArray.get(i)).has("t")) {
                    nItem.time = ((JSONObject) noteJsonArray.get(i)).getString("t");
                }
                pfNote.list.add(nItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            pfNote = null;
        }
        return pfNote;
    }

    /**
     * Copies rc into msg and mid into code, then sid and w20 of each list entry into one ADMTItem.
     * A missing list or a JSONException returns null.
     */
    public static ADMT parsePushADMT(String txt) {
        ADMT item = new ADMT();
        try {

            JSONObject topObject = new JSONObject(txt);
            JSONObject rootObject = topObject.getJSONObject("root");
            if (rootObject.has("rc")) {
                item.msg = rootObject.getString("rc");
            }
            if (rootObject.has("mid")) {
                item.code = rootObject.getString("mid");
            }
            if (!rootObject.has("list")) {
                return null;
            }
            JSONArray optionCodeJsonArray = rootObject.getJSONArray("list");
            item.item = new ArrayList<ADMTItem>();
            for (int i = 0; i < optionCodeJsonArray.length(); i++) {
                ADMTItem tItem = new ADMTItem();

                if (((JSONObject) optionCodeJsonArray.get(i)).has("sid")) {
                    tItem.i = ((JSONObject) optionCodeJsonArray.get(i)).getString("sid");
                }
                if (((JSONObject) optionCodeJsonArray.get(i)).has("w20")) {
                    tItem.s = ((JSONObject) optionCodeJsonArray.get(i)).getString("w20");
                }

                item.item.add(tItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    /**
     * Collects one tick row from a pushed body: fields are split on tag0x02 and each into tag and
     * value on tag0x03, and the tags for time, buy, sell, deal, volume, 0119 and 0132 fill their
     * TickData slots. A later copy of a tag overwrites an earlier one; without defaultTypeCode in
     * the body, tick is left unset.
     */
    public static TickData parsePushTick(String txt, STKItem stkItem) {
        TickData tickData = new TickData();
        if (txt.contains(defaultTypeCode)) {
            String time = null;
            String sell = null;
            String buy = null;
            String deal = null;
            String Iotext = null;
            String vol = null;
            String dno = null;
            String[] stringarr = new String[8];
            ArrayList<String[]> list = new ArrayList<String[]>();
            String[] item1 = txt.split(ParserTelegram.tag0x02);
            for (int i = 0; i < item1.length; i++) {
                // A field without the tag0x03 separator leaves one element, and [1] throws
                // ArrayIndexOutOfBoundsException, which is not caught here.
                String typecode2 = item1[i].split(ParserTelegram.tag0x03)[0];
                String typemessage2 = item1[i].split(ParserTelegram.tag0x03)[1];
                // 時間
                if (typecode2.equals("0102")) {
                    time = typemessage2;
                    stringarr[TickData.TICK_Time] = time;
                }
                // 買價
                else if (typecode2.equals("0107")) {
                    buy = typemessage2;
                    stringarr[TickData.TICK_Buy] = buy;
                }
                // 賣價
                else if (typecode2.equals("0110")) {
                    sell = typemessage2;
                    stringarr[TickData.TICK_Sell] = sell;
                }
                // 成交價
                else if (typecode2.equals("0104")) {
                    deal = typemessage2;
                    stringarr[TickData.TICK_Deal] = deal;
                }
                // 成交量
                else if (typecode2.equals("0113")) {
                    vol = typemessage2;
                    stringarr[TickData.TICK_Vol] = vol;
                }
                else if (typecode2.equals("0119")) {
                    Iotext = typemessage2;
                    stringarr[TickData.TICK_IO] = Iotext;
                }
                // 成交號碼
                else if (typecode2.equals("0132")) {
                    dno = typemessage2;
                    stringarr[TickData.TICK_Dno] = dno;
                }
            }
            // Only one row is produced however many fields arrive, and slots for tags not present
            // stay null.
            list.add(stringarr);
            tickData.tick = list;
        }
        return tickData;
    }

    /**
     * Selects the parseSTK variant: QUERY parses every record with counts taken from the text,
     * PUSH fixes total and count at 1.
     */
    public enum ParserType {
        QUERY,
        PUSH
    }

    /** 解析走勢圖資料, 失敗或無資料時回傳 null */
    public static Chart2Data parseRTChartRDX(STKItem item, String content) {
        // Builds Chart2Data from the tick array, walking it from the last entry to the first, so
        // every output list is in reverse of the reply's order. It keeps the close extremes, the
        // largest volume and run lengths of years and months. An empty content, a non-"000" rc, an
        // empty tick array or a JSONException gives null.
        if (content == null || content.length() == 0) {
            return null;
        }
        Chart2Data chartData = new Chart2Data();
        try {

            int diffYear = 0;
            String year = "";
            int diffMonth = 0;
            String month = "";
            JSONObject json;

            json = new JSONObject(content);
            JSONObject tele = json.getJSONObject("root");
            // The rejected reply is logged in full before null is returned.
            if (!tele.getString("rc").equals("000")) {
                Log.d("RDXParser", "tele error!!\n" + json.toString());
                return null;
            }

            String id = tele.getString("stk");
            // cnts is stored as sent; it is not compared with the number of ticks.
            int count = tele.getInt("cnts");
            chartData.itemCode = id;
            chartData.count = count;

            JSONArray list = tele.getJSONArray("tick");
            chartData.isOnlyClosePrice = false;
            // An empty tick array returns null even though rc was "000".
            if (list.length() == 0) {
                return null;
            }
            // 由最後一筆往前處理, 最後一筆時建立各列表
            for (int i = list.length() - 1; i >= 0; i--) {
                JSONObject ref = list.getJSONObject(i);
                String time = ref.getString("t");
                // Open and close pass through float before being widened to double, so they carry
                // float rounding. For example, "10.1" becomes 10.100000381469727, while closeText
                // keeps the sent text.
                double open = Float.parseFloat(STKItemUtility.convertFractionFormat(item.specialTag, ref.getString("o")));
                // High and low are parsed as float and widened when stored, so they carry the same
                // float rounding as open and close.
                float high = Float.parseFloat(STKItemUtility.convertFractionFormat(item.specialTag, ref.getString("h")));
                float low = Float.parseFloat(STKItemUtility.convertFractionFormat(item.specialTag, ref.getString("l")));
                String textStrClose = STKItemUtility.convertFractionFormat(item.specialTag, ref.getString("c"));
                double close = Float.parseFloat(textStrClose);
                long close_onlyClose;
                // This value is the tick's volume from v: a decimal string is cut to its whole
                // part, "1500.7" to 1500, and an integer string is parsed as long.
                if (ref.getString("v").contains(".")) {
                    close_onlyClose = (long) Float.parseFloat(ref.getString("v"));
                } else {
                    close_onlyClose = Long.parseLong(ref.getString("v"));
                }
                // The first processed tick, which is the last in the reply, creates all lists and
                // starts both run counters at 1.
                if (i == list.length() - 1) {
                    chartData.date = new ArrayList<String>();
                    chartData.year = new ArrayList<String>();
                    chartData.month = new ArrayList<String>();
                    chartData.day = new ArrayList<String>();
                    // Hour and minute lists exist only when the first processed time is longer
                    // than yyyyMMdd, so every later time must have the same layout as that one.
                    if (time.length() > 8) {
                        chartData.hour = new ArrayList<String>();
                        chartData.minute = new ArrayList<String>();
                    }
                    chartData.diffYearCount = new ArrayList<Integer>();
                    chartData.diffMonthCount = new ArrayList<Integer>();

                    chartData.open = new ArrayList<Double>();
                    chartData.high = new ArrayList<Double>();
                    chartData.low = new ArrayList<Double>();
                    chartData.close = new ArrayList<Double>();
                    chartData.closeText = new ArrayList<String>();
                    chartData.volume = new ArrayList<Long>();

                    year = time.substring(0, 4);
                    month = time.substring(4, 6);
                    // With a single tick, that entry is also the last one processed, so each count
                    // list gets one run of 1.
                    if (i == 0) {
                        chartData.diffYearCount.add(1);
                    }
                    if (i == 0) {
                        chartData.diffMonthCount.add(1);
                    }
                    diffYear = 1;
                    diffMonth = 1;

                } else {
                    // Run lengths: a new year records the finished run and restarts at 1, and the
                    // last processed tick records the open run. Walking times Y1, Y1, Y2 gives
                    // diffYearCount [2, 1]; months work the same way.
                    if (!year.equals(time.substring(0, 4))) {
                        year = time.substring(0, 4);
                        chartData.diffYearCount.add(diffYear);
                        diffYear = 1;// 換年後從頭計數
                    } else
                        diffYear++;

                    if (i == 0) {
                        chartData.diffYearCount.add(diffYear);
                    }

                    if (!month.equals(time.substring(4, 6))) {
                        month = time.substring(4, 6);
                        chartData.diffMonthCount.add(diffMonth);
                        diffMonth = 1;// 換月後從頭計數
                    } else
                        diffMonth++;
                    if (i == 0) {
                        chartData.diffMonthCount.add(diffMonth);
                    }
                }

                // Date parts are cut by position: yyyy, MM and dd, then HH and mm when the time is
                // longer than eight characters.
                chartData.year.add(time.substring(0, 4));

                chartData.month.add(time.substring(4, 6));
                chartData.day.add(time.substring(6, 8));
                // 時間字串長度大於8時含時分
                if (time.length() > 8) {
                    chartData.hour.add(time.substring(8, 10));
                    chartData.minute.add(time.substring(10, 12));
                }

                chartData.open.add(open);
                chartData.high.add((double) high);
                chartData.low.add((double) low);
                chartData.close.add(close);
                chartData.closeText.add(textStrClose);
                chartData.volume.add(close_onlyClose);

                // The first processed tick seeds the extremes; later ticks replace them only on
                // strictly greater or smaller values, so ties keep the tick that appears later in
                // the reply.
                if (i == list.length() - 1) {
                    chartData.maxPrice = close;
                    chartData.maxPriceText = textStrClose;
                    chartData.minPrice = close;
                    chartData.minPriceText = textStrClose;
                    chartData.maxVolume = close_onlyClose;
                } else {
                    if (close > chartData.maxPrice) {
                        chartData.maxPrice = close;
                        chartData.maxPriceText = textStrClose;
                    }
                    if (close < chartData.minPrice) {
                        chartData.minPrice = close;
                        chartData.minPriceText = textStrClose;
                    }

                    if (close_onlyClose > chartData.maxVolume)
                        chartData.maxVolume = close_onlyClose;
                }

            }

            return chartData;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unified to call this method to parse stock information.
     *
     * @param type  Parsing Type
     * @param bytes Data
     * @return The instance of STKItemArray
     */
    public static STKItemArray parseSTK(ParserType type, byte[] bytes) {
        // Both paths decode the bytes and leave stkType empty; only the multi-record flag differs.
        return (type == ParserType.QUERY) ? parseSTK(bytes, true) : parseSTK(bytes, false);
    }

    /**
     * Returns the codes of the Hot array in order; an entry without stk becomes an empty string,
     * and a missing root or Hot returns null.
     */
    public static String[] parseSTKHt(String content) {
        try {
            JSONObject json = new JSONObject(content);
            JSONObject tele = json.getJSONObject("root");

            JSONArray jsonArr = tele.getJSONArray("Hot");

            int len = jsonArr.length();
            String[] array = new String[len];

            for (int i = 0; i < len; i++)
                array[i] = GetStringInJsonObject(jsonArr.get(i), "stk");

            return array;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds tick rows from root.list in one of two layouts chosen by the item: index items (type
     * ZZ on markets 01 or 02) get nine-slot up/down count rows, everything else gets eight-slot
     * deal rows. Absent keys become "--". A missing list leaves tick null; a JSONException returns
     * null.
     */
    public static TickData parseTickData(String content, STKItem myItem) {
        TickData td = new TickData();
        try {

            JSONObject json = new JSONObject(content);
            JSONObject tele = json.getJSONObject("root");

            if (tele.has("tcnts"))
                td.total = Integer.parseInt(tele.getString("tcnts").trim());
            else td.total = 0;

            if (tele.has("cnts"))
                td.count = Integer.parseInt(tele.getString("cnts").trim());
            else td.count = 0;

            if (tele.has("stk"))
                td.stkId = tele.getString("stk").trim();

            if (tele.has("list")) {

                ArrayList<String[]> tick = new ArrayList<String[]>();
                JSONArray array = tele.getJSONArray("list");
                int count = array.length();

                // myItem.type must be non-null, and marketType too when type is ZZ; a null makes
                // equals throw NullPointerException, which is not caught here.
                if (myItem.type.equals("ZZ") && (myItem.marketType.equals("01") || myItem.marketType.equals("02"))) {

                    for (int i = 0; i < count; i++) {
                        String[] item = new String[9];
                        if (((JSONObject) array.get(i)).has("t"))
                            item[TickData.TICK_time] = GetStringInJsonObject(array.get(i), "t");
                        else
                            item[TickData.TICK_time] = "--";
                        if (((JSONObject) array.get(i)).has("upcnts"))
                            item[TickData.TICK_Upcnts] = GetStringInJsonObject(array.get(i), "upcnts");
                        else
                            item[TickData.TICK_Upcnts] = "--";
                        if (((JSONObject) array.get(i)).has("dncnts"))
                            item[TickData.TICK_Dncnts] = GetStringInJsonObject(array.get(i), "dncnts");
                        else
                            item[TickData.TICK_Dncnts] = "--";
                        if (((JSONObject) array.get(i)).has("tpcnts"))
                            item[TickData.TICK_Tpcnts] = GetStringInJsonObject(array.get(i), "tpcnts");
                        else
                            item[TickData.TICK_Tpcnts] = "--";
                        if (((JSONObject) array.get(i)).has("bpcnts"))
                            item[TickData.TICK_Bpcnts] = GetStringInJsonObject(array.get(i), "bpcnts");
                        else
                            item[TickData.TICK_Bpcnts] = "--";
                        if (((JSONObject) array.get(i)).has("norcnts"))
                            item[TickData.TICK_Norcnts] = GetStringInJsonObject(array.get(i), "norcnts");
                        else
                            item[TickData.TICK_Norcnts] = "--";
                        if (((JSONObject) array.get(i)).has("m"))
                            item[TickData.TICK_m] = GetStringInJsonObject(array.get(i), "m");
                        else
                            item[TickData.TICK_m] = "--";
                        if (((JSONObject) array.get(i)).has("d")) {
                            item[TickData.TICK_d] = GetStringInJsonObject(array.get(i), "d");
                            ((JSONObject) array.get(i)).getString("d").trim();
                            // The change is the deal value minus the item's yClose as floats: d
                            // "105.5" with yClose "100" gives "5.5". A null or non-numeric yClose,
                            // or a non-numeric d, throws, and that exception is not caught here.
                            Float change_per = Float.parseFloat(GetStringInJsonObject(array.get(i), "d"))
                                    - Float.parseFloat(myItem.yClose);
                            item[TickData.TICK_Change_per] = String.valueOf(change_per);
                        } else {
                            item[TickData.TICK_d] = "--";
                            item[TickData.TICK_Change_per] = "--";
                        }

                        tick.add(item);
                    } // end of for

                } else {
                    for (int i = 0; i < count; i++) {

                        String[] item = new String[8];
                        if (((JSONObject) array.get(i)).has("t"))
                            item[TickData.TICK_Time] = GetStringInJsonObject(array.get(i), "t");
                        else
                            item[TickData.TICK_Time] = "--";
                        if (((JSONObject) array.get(i)).has("b"))
                            item[TickData.TICK_Buy] = GetStringInJsonObject(array.get(i), "b");
                        else
                            item[TickData.TICK_Buy] = "--";
                        if (((JSONObject) array.get(i)).has("s"))
                            item[TickData.TICK_Sell] = GetStringInJsonObject(array.get(i), "s");
                        else
                            item[TickData.TICK_Sell] = "--";
                        if (((JSONObject) array.get(i)).has("d"))
                            item[TickData.TICK_Deal] = GetStringInJsonObject(array.get(i), "d");
                        else
                            item[TickData.TICK_Deal] = "--";
                        if (((JSONObject) array.get(i)).has("cv"))
                            item[TickData.TICK_Vol] = GetStringInJsonObject(array.get(i), "cv");
                        else
                            item[TickData.TICK_Vol] = "--";
                        if (((JSONObject) array.get(i)).has("io"))
                            item[TickData.TICK_IO] = GetStringInJsonObject(array.get(i), "io");
                        else
                            item[TickData.TICK_IO] = "--";
                        if (((JSONObject) array.get(i)).has("dno"))
                            item[TickData.TICK_Dno] = GetStringInJsonObject(array.get(i), "dno");
                        else
                            item[TickData.TICK_Dno] = "--";

                        // The last row's deal number becomes td.number, so the last entry must
                        // carry a numeric dno; "--" or other text makes parseInt throw
                        // NumberFormatException, which is not caught here.
                        if (i == count - 1) {
                            td.number = Integer.parseInt(item[TickData.TICK_Dno]);
                        }
                        // Every deal row is marked "NO" in its TICK_NO slot.
                        item[TickData.TICK_NO] = "NO";
                        tick.add(item);
                    }
                }
                td.tick = tick;

            } else
                td.tick = null;
        } catch (JSONException e) {
            td = null;
            e.printStackTrace();

        }
        return td;
    }

    /**
     * Lists the warrants for a stock from root.list: sid is the code, t "C" sets buy_sell false
     * and any other t value sets it true, and a missing t leaves buy_sell unset. Any rc other than
     * "000", a missing list or a JSONException gives null.
     */
    public static StockWarrantLists parseWarrantcode(String content) {
        StockWarrantLists stockRelativedWarrantsList;
        try {
            JSONObject json = new JSONObject(content);
            JSONObject root = json.getJSONObject("root");
            String rc = root.getString("rc");
            if (rc.equals("000")) {
                stockRelativedWarrantsList = new StockWarrantLists();
                stockRelativedWarrantsList.list = new ArrayList<StockWarrants>();
                JSONArray subArray;
                if (root.has("list")) {
                    subArray = root.getJSONArray("list");
                } else {
                    return null;
                }
                for (int i = 0; i < subArray.length(); i++) {
                    StockWarrants stockWarrants = new StockWarrants();

                    if ((((JSONObject) subArray.get(i)).has("sid"))) {
                        stockWarrants.code = ((JSONObject) subArray.get(i)).getString("sid");
                    }
                    if (((JSONObject) subArray.get(i)).has("t")) {
                        if ("C".equals(((JSONObject) subArray.get(i)).getString("t")))// 購
                            stockWarrants.buy_sell = false;
                        else
                            stockWarrants.buy_sell = true;

                    }

                    stockRelativedWarrantsList.list.add(stockWarrants);
                }

            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return stockRelativedWarrantsList;
    }

    /**
     * 從RDX回傳的subject json中取得subId 方法:parserAAsubject
     *
     * @param subject json
     * @return subId
     */
    public static String parserAAsubject(String subject) {
        // Returns subid unless rc is "005"; other rc values, including errors, still return subid
        // when present. A missing root or rc throws JSONException, which leaves null.
        JSONObject json;
        String subId = null;
        try {
            json = new JSONObject(subject);
            JSONObject root = json.getJSONObject("root");

            if (root.getString("rc").equals("005")) {//查無指定設定資料
                subId = null;
            } else {
                if (root.has("subid")) {
                    subId = root.getString("subid");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return subId;

    }

    /**
     * 從RDX回傳的json中取得警報資料 方法:parserCAagetAlert
     *
     * @param rdxreturn json
     * @return SubscriptionPrefectureAlert警報object
     */
    public static com.drateto.variable.object.SubscriptionPrefectureAlert parserCAagetAlert(String rdxreturn) {
        // Groups alert terms by stock: data is a list of lists, each inner list holding
        // consecutive terms of one code, and item points at the newest inner list. rc "000" or
        // "005" sets retcode and state, other codes leave them unset. A null input or missing
        // terms returns null; a JSONException returns the object as filled so far.
        JSONObject json;
        int total = 0;
        if (rdxreturn == null)
            return null;

        int index = 0;
        com.drateto.variable.object.SubscriptionPrefectureAlert SubscriptionPrefectureAlertObject =
                new com.drateto.variable.object.SubscriptionPrefectureAlert();
        SubscriptionPrefectureAlertObject.data =
                new ArrayList<ArrayList<com.drateto.variable.object.SubscriptionPrefectureAlertDetail>>();
        SubscriptionPrefectureAlertObject.item =
                new ArrayList<com.drateto.variable.object.SubscriptionPrefectureAlertDetail>();
        // The first group list is created up front and shared by item and data[0], so the first
        // code's terms are added through data.get(index) with index 0.
        SubscriptionPrefectureAlertObject.data.add(SubscriptionPrefectureAlertObject.item);
        try {
            json = new JSONObject(rdxreturn);
            JSONObject root = json.getJSONObject("root");
            if (root.has("rc")) {
                if ("000".equals(root.getString("rc"))) {
                    SubscriptionPrefectureAlertObject.retcode = "200";
                    SubscriptionPrefectureAlertObject.state = "查詢成功\r";
                } else if ("005".equals(root.getString("rc"))) {//查無指定設定資料
                    SubscriptionPrefectureAlertObject.retcode = "255";
                    SubscriptionPrefectureAlertObject.state = "查無指定設定資料\r";
                }
            }

            if (root.has("terms")) {
                JSONArray termsArray = root.getJSONArray("terms");
                // total counts every term, including those later skipped for an empty or missing
                // stk.
                total = termsArray.length();
                String tempCode = "";
                SubscriptionPrefectureAlertObject.total = total;
                for (int j = 0; j < total; j++) {
                    com.drateto.variable.object.SubscriptionPrefectureAlertDetail subItem =
                            new com.drateto.variable.object.SubscriptionPrefectureAlertDetail();
                    // 電文代號
                    if (((JSONObject) termsArray.get(j)).has("stk")) {
                        subItem.code = ((JSONObject) termsArray.get(j)).getString("stk");
                        // tempCode starts as the first term's code, so the first group needs no
                        // opening step below.
                        if (j == 0)
                            tempCode = subItem.code;
                        // An empty code marks the no-new-product state and is not stored; a term
                        // without stk is skipped altogether.
                        if (subItem.code.equals("")) {
                            // 代表傳回來的暫無新品警示的狀態
                            SubscriptionPrefectureAlertObject.hasOnNewProductStatus = true;
                        } else {
                            // 警示代號
                            if (((JSONObject) termsArray.get(j)).has("funcid")) {
                                subItem.functionId = ((JSONObject) termsArray.get(j)).getString("funcid");
                            }
                            // 警示值
                            if (((JSONObject) termsArray.get(j)).has("val")) {
                                subItem.val = ((JSONObject) termsArray.get(j)).getString("val");
                            }
                            // 到期日
                            if (((JSONObject) termsArray.get(j)).has("expire")) {
                                subItem.expire = ((JSONObject) termsArray.get(j)).getString("expire");
                            }
                            if (((JSONObject) termsArray.get(j)).has("xcnts")) {
                                subItem.xcnts = ((JSONObject) termsArray.get(j)).getString("xcnts");
                            }
                            // A term with the same code as the previous stored term joins the
                            // current group, a different code opens a new one: codes A, A, B, A
                            // give [A, A], [B], [A]. If the first term's code is empty, tempCode
                            // is "", so the next code opens group 1 and data[0] stays an empty
                            // list.
                            if (tempCode.equals(subItem.code)) {
                                SubscriptionPrefectureAlertObject.data.get(index).add(subItem);
                            } else {
                                tempCode = subItem.code;
                                index++;
                                SubscriptionPrefectureAlertObject.item =
                                        new ArrayList<com.drateto.variable.object.SubscriptionPrefectureAlertDetail>();
                                SubscriptionPrefectureAlertObject.item.add(subItem);
                                SubscriptionPrefectureAlertObject.data.add(SubscriptionPrefectureAlertObject.item);
                            }
                        }
                    }
                }
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return SubscriptionPrefectureAlertObject;

    }

    /**
     * 從RDX回傳的json中取得警報設定結果 方法:parserCAasetAlert
     *
     * @param rdxreturn json
     * @return 警報設定結果
     */
    public static String parserCAasetAlert(String rdxreturn) {
        // Returns the fixed success text only for rc "000"; any other rc, a missing rc or a parse
        // failure returns the failure text.
        JSONObject json;
        String state = "設定失敗";
        try {
            json = new JSONObject(rdxreturn);
            JSONObject root = json.getJSONObject("root");
            if (root.has("rc")) {
                if ("000".equals(root.getString("rc"))) {
                    state = "設定成功";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * 從RDX回傳的json中取得RC值 方法:parserRc
     *
     * @param rdxreturn json
     * @return rc值
     */
    public static String parserRc(String rdxreturn) {
        // A null input yields "001"; a missing rc or any exception while parsing yields an empty
        // string.
        String rc = "";
        if (rdxreturn != null) {
            try {

                JSONObject json = new JSONObject(rdxreturn);
                json = json.getJSONObject("root");
                if (json.has("rc")) {
                    rc = json.getString("rc").trim();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            rc = "001";
        }
        return rc;
    }

    /**
     * Applies one tag/value field to stk and marks the field in stkKey. Values are stored as text,
     * but some tags reshape them (market id, date, time, status bits, order book, ticks, special
     * tags, capital, unit). Some tags read fields set earlier on the same item, so field order and
     * earlier telegrams matter; most exceptions propagate and the callers log them per field.
     */
    private static void setSTKItemTag(String line, STKItem stk) {
        String tagName = line.split(ParserTelegram.tag0x03)[0];
        String tagValue = line.split(ParserTelegram.tag0x03)[1];
        // An "N/A" value empties the tag so no branch matches; only isDelayTagShown is reset for
        // that field.
        if (tagValue.equals("N/A")) {
            tagName = "";
        }

        if (tagName.equals("0000")) {
            stk.code = tagValue;
            stk.stkKey.putBoolean("CODE", true);
        } else if (tagName.equals("0009")) {

            // A one-character market id is padded to two, "1" becoming "01", as in parseAAfind.
            if (tagValue.length() == 1) {
                stk.marketType = "0" + tagValue;
            } else {
                stk.marketType = tagValue;
            }

            stk.stkKey.putBoolean("MARKET_TYPE", true);
        } else if (tagName.equals("0005")) {

            stk.type = tagValue;
            stk.stkKey.putBoolean("TYPE", true);
        } else if (tagName.equals("0001")) {

            stk.name = tagValue;
            stk.stkKey.putBoolean("NAME", true);
            // name2 is derived from the marketType set so far, so a 0009 field later in the same
            // telegram does not update it here; the PushStks parsers recompute name2 after all
            // fields.
            stk.name2 = CommonUtility.getStkName2(stk.name, stk.marketType, stk);
        } else if (tagName.equals("0012")) {

            stk.availableDealDataTime = tagValue;
        } else if (tagName.equals("0101")) {

            if (!tagValue.equals("-")) {
                // The value is split on "-" into three parts joined without dashes into date1, and
                // date becomes date1 followed by time when a 0102 field has already set time. A
                // value with fewer than three parts throws, and the caller logs it.
                String[] date = tagValue.split("-");
                stk.date1 = date[0] + date[1] + date[2];
                if (stk.time != null) {
                    stk.date = stk.date1 + stk.time;
                } else {
                    stk.date = stk.date1;
                }

                stk.stkKey.putBoolean("DATE", true);

                try {
                    stk.year = date[0];
                } catch (StringIndexOutOfBoundsException e) {
                    stk.year = "0000";
                }

                try {
                    stk.month = date[1];
                } catch (StringIndexOutOfBoundsException e) {
                    stk.month = "00";
                }

                try {
                    stk.day = date[2];
                } catch (StringIndexOutOfBoundsException e) {
                    stk.day = "00";
                }
            }
        } else if (tagName.equals("0102")) {

            if (!tagValue.equals("-")) {
                // An HH:mm:ss value becomes time "HHmmss", so "09:05:30" gives "090530" with hour
                // "09", minute "05" and second "30". date gets date1 in front when 0101 came
                // first, so it ends the same whichever of the two arrives second.
                String[] time = tagValue.split(":");
                stk.time = time[0] + time[1] + time[2];
                if (stk.date1 != null) {
                    stk.date = stk.date1 + stk.time;
                } else {
                    stk.date = stk.time;
                }

                stk.stkKey.putBoolean("TIME", true);

                try {
                    stk.hour = time[0];
                } catch (StringIndexOutOfBoundsException e) {
                    stk.hour = "00";
                }

                try {
                    stk.minute = time[1];
                } catch (StringIndexOutOfBoundsException e) {
                    stk.minute = "00";
                }

                try {
                    stk.second = time[2];
                } catch (StringIndexOutOfBoundsException e) {
                    stk.second = "00";
                }
            }
        } else if (tagName.equals("0010")) {

            if (!tagValue.equals("-")) {
                try {
                    // Currency arrives as "code|name"; a value without the bar leaves both fields
                    // unchanged.
                    String temp[] = tagValue.split("[|]");
                    if (temp.length >= 2) {
                        stk.currencyCode = temp[0];
                        stk.currencyName = temp[1];
                    }
                } catch (Exception e) {
                    stk.currencyCode = null;
                    stk.currencyName = null;
                }
            }
        } else if (tagName.equals("0107")) {

            stk.buy = tagValue;
            stk.stkKey.putBoolean("BUY", true);
        } else if (tagName.equals("0110")) {

            stk.sell = tagValue;
            stk.stkKey.putBoolean("SELL", true);
        } else if (tagName.equals("0104")) {

            stk.deal = tagValue;
            stk.stkKey.putBoolean("DEAL", true);
        } else if (tagName.equals("0116")) {

            stk.allVolume = tagValue;
            stk.stkKey.putBoolean("ORDER_VOLUME", true);
        } else if (tagName.equals("0105")) {

            stk.hi = tagValue;
            stk.stkKey.putBoolean("HI", true);
        } else if (tagName.equals("0106")) {

            stk.low = tagValue;
            stk.stkKey.putBoolean("LOW", true);
        } else if (tagName.equals("0113")) {

            stk.volume = tagValue;
            stk.stkKey.putBoolean("VOLUME", true);
        } else if (tagName.equals("0002")) {

            stk.yClose = tagValue;
            stk.stkKey.putBoolean("YCLOSE", true);
        } else if (tagName.equals("0003")) {

            stk.upPrice = tagValue;
            stk.stkKey.putBoolean("UP_PRICE", true);
        } else if (tagName.equals("0004")) {

            stk.downPrice = tagValue;
            stk.stkKey.putBoolean("DOWN_PRICE", true);
        } else if (tagName.equals("0103")) {

            stk.open = tagValue;
            stk.stkKey.putBoolean("OPEN", true);
        } else if (tagName.equals("0108")) {

            stk.cBVolume = tagValue;
            stk.stkKey.putBoolean("CB_VOLUME", true);
        } else if (tagName.equals("0111")) {

            stk.cSVolume = tagValue;
            stk.stkKey.putBoolean("CS_VOLUME", true);
        } else if (tagName.equals("0109")) {

            stk.indexCBuy = tagValue;
            stk.stkKey.putBoolean("CB_ORDER_ZZ", true);
        } else if (tagName.equals("0112")) {

            stk.indexCSell = tagValue;
            stk.stkKey.putBoolean("CS_ORDER_ZZ", true);
        } else if (tagName.equals("0123")) {

            // Nine flags: eight for the low bits of the value and a ninth that is set only when
            // the value is "-".
            if (stk.stockActiveFlags == null) {
                stk.stockActiveFlags = new boolean[9];
            }

            Long classes = new Long(0);
            if (tagValue.equals("-")) {
                stk.rdxStatusCode0123 = tagValue;
            } else {
                stk.rdxStatusCode0123 = tagValue;
                Long temp = Long.parseLong(tagValue);
                // productStatus keeps bits 1, 2, 4 and 8 at their own values and moves bit 0x10 to
                // 256, so "17" (0x11) gives 1+256 = 257.
                if ((temp & 1L) > 0) {
                    classes += 1L;
                }
                if ((temp & 2L) > 0) {
                    classes += 2L;
                }
                if ((temp & 4L) > 0) {
                    classes += 4L;
                }
                if ((temp & 8L) > 0) {
                    classes += 8L;
                }
                if ((temp & 0x10L) > 0) {
                    classes += 256L;
                }

            }

            // merge in the status bits of the last received 0008 tag
            if (stk.rdxErrorCode0008 != null && stk.rdxErrorCode0008.length() > 0 && !stk.rdxErrorCode0008.equals("-")) {
                // The 0008 bits 0x80, 0x100, 0x200, 0x400, 0x800 and 0x1000 add 16, 32, 64, 128,
                // 512 and 1024, the same mapping the 0008 branch uses, so productStatus ends the
                // same whichever tag arrives second; with 0008 = "128", 257 becomes 273.
                Long temp = Long.parseLong(stk.rdxErrorCode0008);
                if ((temp & 0x80L) > 0) {
                    classes += 16L;
                }
                if ((temp & 0x100L) > 0) {
                    classes += 32L;
                }
                if ((temp & 0x200L) > 0) {
                    classes += 64L;
                }
                if ((temp & 0x400L) > 0) {
                    classes += 128L;
                }
                if ((temp & 0x800L) > 0) {
                    classes += 512L;
                }
                if ((temp & 0x1000L) > 0) {
                    classes += 1024L;
                }
            }

            stk.productStatus = String.valueOf(classes);

            if (tagValue.equals("-")) {
                for (int i = 0; i < 8; i++) {
                    stk.stockActiveFlags[i] = false;
                }
                stk.stockActiveFlags[8] = true;
            } else {
                // Flag i is set when bit i of the value is set, for bits 0 to 7, so "5" sets flags
                // 0 and 2; a non-numeric value has already made parseLong throw above, and the
                // caller logs it.
                Long flagsLong = Long.parseLong(tagValue);
                int status = 1;

                // one flag per bit of the lowest eight bits
                for (int i = 0; i < 8; i++) {
                    if ((flagsLong & status) > 0) {
                        stk.stockActiveFlags[i] = true;
                    } else {
                        stk.stockActiveFlags[i] = false;
                    }
                    status *= 2;
                }

                stk.stockActiveFlags[8] = false;
            }


            stk.stkKey.putBoolean("PRODUCT_STATUS", true);
            stk.stkKey.putBoolean("RDX_STATUS_CODE", true);

            stk.stkKey.putBoolean("RDX_STATUS_ATIVITE", true);
        } else if (tagName.equals("0114")) {

            stk.startDay = tagValue;
            stk.stkKey.putBoolean("STARTDAY", true);
        } else if (tagName.equals("0115")) {

            if (tagValue.equals("-")) {
                stk.capital = tagValue;
            } else {
                // In RDX mode the capital text is kept; otherwise its last three characters are
                // dropped, so "1234567" becomes "1234", and a value shorter than three characters
                // throws StringIndexOutOfBoundsException.
                if (CommonInfo.isRDX()) {
                    stk.capital = tagValue;
                } else {
                    stk.capital = tagValue.substring(0, tagValue.length() - 3);
                }
            }
            stk.stkKey.putBoolean("CAPITAL", true);
        } else if (tagName.equals("0124")) {

            if (!tagValue.equals("-")) {
                // The book is price_volume pairs joined by ":"; prices and volumes go to parallel
                // arrays and volumes are summed with BigDecimal, an unparsable volume counting as
                // 0. Example "100_5:99.5_12" gives prices {100, 99.5}, volumes {5, 12} and total
                // "17". A pair without "_" throws before stk is touched, so the whole field is
                // dropped.
                String[] buy = tagValue.split(":");
                String[] buyPrice5 = new String[buy.length];
                String[] buyVolume5 = new String[buy.length];
                BigDecimal bdVolumeTotal = new BigDecimal(0);
                for (int m = 0; m < buy.length; m++) {
                    buyPrice5[m] = buy[m].split("_")[0];
                    buyVolume5[m] = buy[m].split("_")[1];
                    try {
                        bdVolumeTotal = bdVolumeTotal.add(new BigDecimal(buyVolume5[m]));
                    } catch (Exception e) {
                        bdVolumeTotal = bdVolumeTotal.add(new BigDecimal(0));
                    }
                }
                stk.buyPrice5 = buyPrice5;
                stk.stkKey.putBoolean("BUY_FIVE", true);
                stk.buyVolume5 = buyVolume5;
                if (buy.length == 0) {
                    stk.buyVolumeTotal = "--";
                } else {
                    // intValue drops any fraction of the total, so volumes 1.5 and 2 give "3".
                    stk.buyVolumeTotal = String.valueOf(bdVolumeTotal.intValue());
                }
            }
        } else if (tagName.equals("0125")) {

            // The offer side uses the same layout, parsing and total rule as the bid side above,
            // stored in the sell fields.
            if (!tagValue.equals("-")) {
                String[] sell = tagValue.split(":");
                String[] sellPrice5 = new String[sell.length];
                String[] sellVolume5 = new String[sell.length];
                BigDecimal bdVolumeTotal = new BigDecimal(0);

                for (int m = 0; m < sell.length; m++) {
                    sellPrice5[m] = sell[m].split("_")[0];
                    sellVolume5[m] = sell[m].split("_")[1];

                    try {
                        bdVolumeTotal = bdVolumeTotal.add(new BigDecimal(sellVolume5[m]));
                    } catch (Exception e) {
                        bdVolumeTotal = bdVolumeTotal.add(new BigDecimal(0));
                    }
                }
                stk.sellPrice5 = sellPrice5;
                stk.stkKey.putBoolean("SELL_FIVE", true);
                stk.sellVolume5 = sellVolume5;

                if (sell.length == 0) {
                    stk.sellVolumeTotal = "--";
                } else {
                    stk.sellVolumeTotal = String.valueOf(bdVolumeTotal.intValue());
                }
            }
        } else if (tagName.equals("0131")) {

            stk.nOffset = tagValue;
        } else if (tagName.equals("0133")) {

            // Tags 0133 to 0137 share one five-slot array, filling slots 0 to 4 in the order of
            // their flags UP, DOWN, UP_LIMIT, DOWN_LIMIT and FLAT; whichever arrives first creates
            // it.
            if (stk.upDnStockCount == null) {
                stk.upDnStockCount = new String[5];
            }
            stk.upDnStockCount[0] = tagValue;
            stk.stkKey.putBoolean("UP_STOCK_COUNT", true);
        } else if (tagName.equals("0134")) {

            if (stk.upDnStockCount == null) {
                stk.upDnStockCount = new String[5];
            }
            stk.upDnStockCount[1] = tagValue;
            stk.stkKey.putBoolean("DOWN_STOCK_COUNT", true);
        } else if (tagName.equals("0135")) {

            if (stk.upDnStockCount == null) {
                stk.upDnStockCount = new String[5];
            }
            stk.upDnStockCount[2] = tagValue;
            stk.stkKey.putBoolean("UP_LIMIT_STOCK_COUNT", true);
        } else if (tagName.equals("0136")) {

            if (stk.upDnStockCount == null) {
                stk.upDnStockCount = new String[5];
            }
            stk.upDnStockCount[3] = tagValue;
            stk.stkKey.putBoolean("DOWN_LIMIT_STOCK_COUNT", true);
        } else if (tagName.equals("0137")) {

            if (stk.upDnStockCount == null) {
                stk.upDnStockCount = new String[5];
            }
            stk.upDnStockCount[4] = tagValue;
            stk.stkKey.putBoolean("FLAT_STOCK_COUNT", true);
        } else if (tagName.equals("0138")) {

            stk.upDnPrice = tagValue;
            stk.stkKey.putBoolean("UPDN_PRICE", true);
        } else if (tagName.equals("0139")) {

            stk.range = tagValue;
            stk.stkKey.putBoolean("RANGE", true);
        } else if (tagName.equals("0140")) {

            stk.flap = tagValue;
            stk.stkKey.putBoolean("FLAP", true);
        } else if (tagName.equals("0141")) {

            stk.advDeal = tagValue;
            stk.stkKey.putBoolean("ADV_PRICE", true);
        } else if (tagName.equals("0142")) {

            stk.forecast = tagValue;
            stk.stkKey.putBoolean("FORECAST", true);
        } else if (tagName.equals("0143")) {

            // The log line prints the value held before this field is stored.
            Log.i("TEXT", "stk.allVolumeSingle : " + stk.allVolumeSingle);
            stk.allVolumeSingle = tagValue;
            stk.stkKey.putBoolean("ALL_VOLUME_SINGLE", true);
        } else if (tagName.equals("0201")) {

            stk.oddLotDate = tagValue;
        } else if (tagName.equals("0202")) {

            stk.oddLotTime = tagValue;
        } else if (tagName.equals("0203")) {

            stk.oddLotDeal = tagValue;
        } else if (tagName.equals("0204")) {

            stk.oddLotBuy = tagValue;
        } else if (tagName.equals("0205")) {

            stk.oddLotSell = tagValue;
        } else if (tagName.equals("0206")) {

            stk.oddLotVolume = tagValue;
        } else if (tagName.equals("0130")) {

            stk.reckon = tagValue;
            stk.stkKey.putBoolean("RECKON", true);
        } else if (tagName.equals("v")) {

            stk.status = tagValue;
            stk.stkKey.putBoolean("STATUS", true);
        } else if (tagName.equals("x")) {

            // Ticks are ";"-separated rows whose columns are split on tag0x20; the first five
            // columns go into a seven-slot row, slot 5 stays null and slot 6 is "NO".
            String[] a = tagValue.split(";");
            String[] b;
            ArrayList<String[]> tickList = new ArrayList<String[]>();
            try {
                for (int m = 0; m < a.length; m++) {
                    b = a[m].split(ParserTelegram.tag0x20);
                    String[] c = new String[7];
                    System.arraycopy(b, 0, c, 0, 5);
                    // The first column gets a colon after two characters, so "0930" becomes
                    // "09:30".
                    c[0] = new StringBuilder(c[0]).insert(2, ":").toString();
                    c[6] = "NO";
                    tickList.add(c);
                }
            } catch (Exception e) {
                // A row with fewer than five columns, or a time shorter than two characters, ends
                // parsing; rows already built are kept and one row of zeros marked "NO" is added.
                tickList.add(new String[]{"0", "0", "0", "0", "0", "0", "NO"});
            }
            stk.modifyTickData = true;
            stk.tick = tickList;
            stk.stkKey.putBoolean("TICK", true);
        } else if (tagName.equals("y")) {
            stk.buyBestFive = tagValue;
            stk.stkKey.putBoolean("BESTFIVE", true);
        } else if (tagName.equals("z")) {
            stk.last = tagValue;
            stk.stkKey.putBoolean("LAST", true);
        } else if (tagName.equals("9999")) {

            if (!tagValue.equals("-")) {
                stk.error = tagValue;
                stk.stkKey.putBoolean("ERROR", true);
            }

        } else if (tagName.equals("C")) {
            String[] fictitious;
            try {
                fictitious = tagValue.split(",", 4);
            } catch (Exception e) {
                fictitious = new String[]{"0", "0", "0", "0"};
            }

            stk.fictitious = fictitious;
            stk.stkKey.putBoolean("FICTITIOUS", true);
        } else if (tagName.equals("D")) {
            stk.futureDV = tagValue;
            stk.stkKey.putBoolean("FUTURE_DV", true);
        } else if (tagName.equals("0119")) {
            if (tagValue.equals("1")) {
                stk.ioDishFlag = "0";
            } else if (tagValue.equals("2")) {
                stk.ioDishFlag = "1";
            } else {
                stk.ioDishFlag = tagValue;
            }
            stk.stkKey.putBoolean("IO_DISH_FLAG", true);
        } else if (tagName.equals("0120")) {
            stk.ioCount = tagValue;
        } else if (tagName.equals("0121")) {
            stk.insideVolume = tagValue;
            stk.stkKey.putBoolean("INSIDE", true);
        } else if (tagName.equals("0122")) {
            stk.outsideVolume = tagValue;
            stk.stkKey.putBoolean("OUTSIDE", true);

        } else if (tagName.equals("H")) {
            if(tagValue != null && tagValue.length() > 0) {
                stk.extendTick = tagValue.split(";");
                stk.stkKey.putBoolean("EXTEND_TICK", true);
            }
        } else if (tagName.equals("I")) {

            stk.specialTag = new Bundle();
            String specialTagArray[] = tagValue.split("\r\n");

            for (String sTag : specialTagArray) {
                String sTagKeyValue[] = sTag.split("=");
                if(sTagKeyValue.length == 2) {
                    String specialKey = tagName + ((sTagKeyValue[0].charAt(0) == '_') ? sTagKeyValue[0] : ("_" + sTagKeyValue[0]));
                    stk.specialTag.putString(specialKey, sTagKeyValue[1]);
                }
            }
        } else if (tagName.equals("0006")) {
            try {
                // An empty, one-character or "-" value falls back to "1000".
                if (tagValue == null || tagValue.length() <= 1 || tagValue.equals("-")) {
                    stk.unit = "1000";
                } else {
                    stk.unit = tagValue;
                }
            } catch (Exception e) {
                stk.unit = "1000";
            }
            stk.stkKey.putBoolean("UNIT", true);
        } else if (tagName.equals("L")) {
            stk.digitFormat = tagValue;
            stk.stkKey.putBoolean("DIGIT_FORMAT", true);
        }else if(tagName.equals("M")) {
            // M arrives as "code,name"; only the parts present are stored.
            String[] splitM = tagValue.split(",");

            if(splitM.length > 0) {
                stk.warrantCode = splitM[0];
                stk.stkKey.putBoolean("WARRANT_CODE", true);
            }
            if(splitM.length > 1) {
                stk.warrantName = splitM[1];
                stk.stkKey.putBoolean("WARRANT_NAME", true);
            }
        }else if (tagName.startsWith("05") && Integer.parseInt(tagName.substring(2)) <= 36) {

            // tag 05nn fills entries 2*nn-2 and 2*nn-1 of nData
            int i = Integer.parseInt(tagName.substring(2));
            // Tags 0501 to 0536 reach this point; 0500 and "-" values are skipped. A tag starting
            // with 05 whose remainder is not a number makes the parseInt in the branch test throw
            // first, which the caller logs.
            if (!tagValue.equals("-") && i >= 1) {
                if (stk.nData == null) {
                    // The 72 slots start at −66 before any pair is written; the array is created
                    // on the first accepted tag and kept across fields.
                    stk.nData = new int[36 * 2];
                    for (int index = 0; index < stk.nData.length; index++) {
                        stk.nData[index] = -66;
                    }
                }
                try {
                    byte[] b = tagValue.getBytes("US-ASCII");
                    if (b.length >= 2) {
                        // Each of the first two ASCII bytes has 111 subtracted: tag 0503 with
                        // value "pq" stores 112−111 = 1 at index 4 and 113−111 = 2 at index 5.
                        // Values shorter than two bytes change nothing.
                        stk.nData[2 * i - 2] = (int) b[0] - 111;
                        stk.nData[2 * i - 1] = (int) b[1] - 111;
                        stk.stkKey.putBoolean("SMALL_NC", true);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        } else if (tagName.equals("N")) {
            // tag N is ignored
        } else if (tagName.equals("0008")) {

            // The raw value is kept so a later 0123 field can merge these bits into productStatus.
            stk.rdxErrorCode0008 = tagValue;

            Long classes = new Long(0);
            Long xclasses = new Long(0);
            if (!tagValue.equals("-")) {
                Long temp = Long.parseLong(tagValue);
                // classes takes a value from the lowest set bit among the first five only: bit 1
                // gives 1, 2 gives 2, 4 gives 3, 8 gives 4 and 0x10 gives 5. So "6" (bits 2 and 4)
                // gives 2, and a value with none of these bits gives 0.
                if ((temp & 1L) > 0) {
                    classes = classes + 1L;
                } else if ((temp & 2L) > 0) {
                    classes = classes + 2L;
                } else if ((temp & 4L) > 0) {
                    classes = classes + 3L;
                } else if ((temp & 8L) > 0) {
                    classes = classes + 4L;
                } else if ((temp & 0x10L) > 0) {
                    classes = classes + 5L;
                }

                // The higher bits add into productStatus with the same values as in the 0123
                // branch, from 0x80 adding 16 up to 0x1000 adding 1024.
                if ((temp & 0x80L) > 0) {
                    xclasses = xclasses + 16L;
                }
                if ((temp & 0x100L) > 0) {
                    xclasses = xclasses + 32L;
                }
                if ((temp & 0x200L) > 0) {
                    xclasses = xclasses + 64L;
                }
                if ((temp & 0x400L) > 0) {
                    xclasses = xclasses + 128L;
                }
                if ((temp & 0x800L) > 0) {
                    xclasses = xclasses + 512L;
                }
                if ((temp & 0x1000L) > 0) {
                    xclasses = xclasses + 1024L;
                }
            }

            // merge in the status bits of the last received 0123 tag
            if (stk.rdxStatusCode0123 != null && stk.rdxStatusCode0123.length() > 0 && !stk.rdxStatusCode0123.equals("-")) {
                // The low bits of the last 0123 value are added as in that branch, 0x10 counting
                // 256, so 0008 "128" with 0123 "17" gives 16+1+256 = 273.
                Long temp = Long.parseLong(stk.rdxStatusCode0123);
                if ((temp & 1L) > 0) {
                    xclasses += 1L;
                }
                if ((temp & 2L) > 0) {
                    xclasses += 2L;
                }
                if ((temp & 4L) > 0) {
                    xclasses += 4L;
                }
                if ((temp & 8L) > 0) {
                    xclasses += 8L;
                }
                if ((temp & 0x10L) > 0) {
                    xclasses += 256L;
                }
            }
            stk.classes = String.valueOf(classes);
            stk.stkKey.putBoolean("CLASS", true);
            stk.stkKey.putBoolean("RDX_ERROR_CODE", true);

            stk.productStatus = String.valueOf(xclasses);
            stk.stkKey.putBoolean("PRODUCT_STATUS", true);
            stk.stkKey.putBoolean("RDX_STATUS_CODE", true);
        } else if (tagName.equals("S")) {

            stk.productMessage = tagValue;
            stk.stkKey.putBoolean("PRODUCT_MESSAGE", true);
        } else if (tagName.equals("T")) {

            stk.productMessage = tagValue;
            stk.stkKey.putBoolean("PRODUCT_MESSAGE", true);
        } else if (tagName.equals("V")) {
            // tag V is ignored
        } else if (tagName.equals("0301")) {
            // A "-" pause is stored as "000000"; a real pause time turns a stored resume of
            // "000000" into "999999".
            if (tagValue.equals("-")) {
                stk.pauseDealDateTime = "000000";
            } else {
                stk.pauseDealDateTime = tagValue;
                if (stk.resumeDealDataTime != null && stk.resumeDealDataTime.equals("000000")) {
                    stk.resumeDealDataTime = "999999";
                }
            }
        } else if (tagName.equals("0302")) {
            if (tagValue.equals("-")) {
                // A "-" resume becomes "999999" when a six-character pause other than "000000" is
                // already stored, and "000000" otherwise.
                if (stk.pauseDealDateTime != null && stk.pauseDealDateTime.length() == 6 && !stk.pauseDealDateTime.equals("000000")) {
                    stk.resumeDealDataTime = "999999";
                } else {
                    stk.resumeDealDataTime = "000000";
                }
            } else {
                stk.resumeDealDataTime = tagValue;
            }
        } else if (tagName.equals("X")) {
            // Upper-case X ticks keep every column of each row, not only five, and just get the
            // colon inserted; on failure a ten-slot row of zeros marked "NO" is added after the
            // rows already built.
            String[] a = tagValue.split(";");
            String[] b;
            ArrayList<String[]> tickList = new ArrayList<String[]>();
            try {
                for (int m = 0; m < a.length; m++) {
                    b = (a[m].split(ParserTelegram.tag0x20));
                    b[0] = new StringBuilder(b[0]).insert(2, ":").toString();
                    tickList.add(b);
                }
            } catch (Exception e) {
                tickList.add(new String[]{"0", "0", "0", "0", "0", "0", "0", "0", "0", "NO"});
            }

            stk.modifyTickData = true;
            stk.tick = tickList;
            stk.stkKey.putBoolean("TICK", true);
        } else if (tagName.equals("0132")) {
            stk.DNO = tagValue;
            stk.stkKey.putBoolean("DNO", true);
        } else if (tagName.equals("0401")) {
            stk.smallRTDDate = tagValue;
        } else if (tagName.equals("0402")) {
            stk.smallRTDTime = tagValue;
        } else if (tagName.equals("0406")) {
            stk.smallRTDDeal = tagValue;
        } else if (tagName.equals("0411")) {
            // 0411, 0412 and 0416 write the same fields as 0401, 0402 and 0406, so whichever comes
            // later in the telegram wins.
            stk.smallRTDDate = tagValue;
        } else if (tagName.equals("0412")) {
            stk.smallRTDTime = tagValue;
        } else if (tagName.equals("0416")) {
            stk.smallRTDDeal = tagValue;
        }

        // Runs for every field, recognised or not, unless an exception has already left the
        // method.
        stk.isDelayTagShown = false;
    }

    /**
     * Parses a tag/value telegram into an STKItemArray with one new STKItem per record. A null,
     * empty or JSON-looking text (starting with {") returns null. A non-empty stkType presets each
     * item's code, which a 0000 field can still overwrite.
     */
    public static STKItemArray parseSTK (String str, boolean isMultiple, String stkType)
    {
        STKItemArray result = null;

        if (str != null && str.length()>0 && !str.startsWith("{\"")	)
        {
            result = new STKItemArray();

            // With isMultiple the counts are the number of records; otherwise they are fixed at 1,
            // although every record is still parsed into list, so list can be longer than count.
            if(isMultiple)
            {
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
                if(!stkType.isEmpty()){
                    item.code = stkType;
                }
                // The pattern joins the two field separators with "|", so a field ends at either
                // one.
                String temp1[] = temp[j].split(ParserTelegram.tag0x02 + "|" + ParserTelegram.tag0x04);
                for (int k = 0; k < temp1.length; k++) {

                    try {
                        // A failing field is logged and skipped, so one malformed tag does not
                        // lose the rest of the record.
                        setSTKItemTag(temp1[k], item);
                    } catch (Exception e) {
                        Log.d("RDXParser", "setSTKItemTag: " + temp1[k] + " Exception: " + e.getMessage());
                    }
                }
                // Runs only after all fields of the record are applied, and the fraction
                // conversion follows it for items shown as fractions.
                STKItemUtility.calculate(item);

                if (CommonUtility.isShowFraction(null, item)) {
                    STKItemUtility.convertFractionFormat(item.specialTag, item);
                }

                result.list.add(item);
            }
        }
        return result;
    }

    /**
     * Decodes the body with TelegramUtility.readString and parses it without a preset code.
     */
    public static STKItemArray parseSTK (byte[] body, boolean isMultiple)
    {
        return parseSTK(TelegramUtility.readString(body), isMultiple, "");
    }

    /**
     * Same decoding, with stkType preset as each item's code.
     */
    public static STKItemArray parseSTK (byte[] body, boolean isMultiple, String stkType)
    {
        return parseSTK(TelegramUtility.readString(body), isMultiple, stkType);
    }

    /**
     * Turns a pushed body into new tick rows relative to allString, the last known row. Each 0132
     * field closes a row: if its deal number differs from allString's, the row is completed from
     * allString, added and becomes the new baseline; otherwise it is dropped. Fields after the
     * last 0132 are discarded, and allString with its TICK_Dno slot must be non-null.
     */
    public static TickData parsePushTick (String body, String[] allString)
    {
        TickData result = new TickData();

        if (body.contains(defaultTypeCode)) {
            String[] values = new String[8];
            String[] temp = body.split(ParserTelegram.tag0x02);
            ArrayList<String[]> tickData = new ArrayList<String[]>();

            for (int i = 0; i < temp.length; i++)
            {
                // A field without the tag0x03 separator throws here and is not caught.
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

                    // Example: with baseline deal number "15", deal and volume fields followed by
                    // 0132 "16" give a row carrying "16" and those values, other slots from the
                    // baseline; a second 0132 "16" is dropped as a repeat.
                    if (!allString[TickData.TICK_Dno].equals(value)) {
                        values[TickData.TICK_Dno] = value;
                        // values is cloned so the reset below cannot touch the stored row, and the
                        // caller's array is only read: each kept row is a new array.
                        allString = RDXParser.CompareTickData(allString, values.clone());

                        tickData.add(allString);
                    }

                    // The collecting array is reset after every 0132, kept or not, so a dropped
                    // row's fields do not leak into the next one.
                    values = new String[8];
                }

            }

            result.tick = tickData;
        }
        return result;
    }

    /**
     * Accumulates pushed quote fragments across calls. stkCache holds items given by
     * putSTKItemArray or addSTKItemArray, and those objects are updated in place when pushes
     * arrive for their code; stkTable gathers every item touched since the last release. Both
     * parse methods return null until funIndex is "0" or FirstPushMax, then return all gathered
     * items and clear stkTable.
     */
    public static class PushStks
    {
        /**
         * funIndex "2" releases a batch just like "0".
         */
        public static final int FirstPushMax = 2;

        /**
         * Replaces the cache with the items of sa keyed by code; Hashtable rejects null keys, so
         * every item needs a code.
         */
        public void putSTKItemArray (STKItemArray sa)
        {
            stkCache.clear();
            for (STKItem stk : sa.list) {
                stkCache.put(stk.code, stk);
            }
        }

        /**
         * Adds or replaces cached items by code without removing the others.
         */
        public void addSTKItemArray (STKItemArray sa) {
            for (STKItem stk : sa.list) {
                stkCache.put(stk.code, stk);
            }
        }

        /**
         * Applies every record of the body to the one item for code, taken from the cache, else
         * from the pending table, else created with that code, and keeps it in the pending table
         * for release. Returns null unless funIndex is "0" or FirstPushMax.
         */
        public STKItemArray parseSTK (String funIndex, String code, byte[] body)
        {
            STKItemArray result = null;

            String str = IOUtility.readString(body);

            // Null, empty or JSON-looking text is ignored, and in that case nothing is released
            // even for a releasing funIndex.
            if (str != null && str.length()>0 && !str.startsWith("{\"")	)
            {
                // 得到每一個商品的資訊字串
                String[] temp = str.split(SEPARATE_0x01);

                // 解析內容
                for (int j = 0; j < temp.length; j++)
                {
                    STKItem item;
                    // A cached item takes precedence, so pushes update the cached object itself;
                    // otherwise an item pending from an earlier push in this batch is reused.
                    if (stkCache.containsKey(code))
                        item = stkCache.get(code);
                    else
                        item = null;

                    // 解析個股
                    if (stkTable.containsKey(code)) {
                        if(item == null){
                            item = stkTable.get(code);
                        }
                    }else {
                        if(item == null) {
                            item = new STKItem();
                            item.stkKey = new Bundle();
                            item.code = code;
                        }
                        // A cached item also enters the pending table the first time it is touched
                        // in a batch.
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
                    // name2 is recomputed after all fields, so it uses the final name and market
                    // id even when 0009 followed 0001.
                    item.name2 = CommonUtility.getStkName2(item.name, item.marketType, item);
                }

                // Example: funIndex "1" only updates items and returns null; a following "2" or
                // "0" returns every item touched in between, each calculated and converted once,
                // and empties the table.
                if (funIndex.equals(String.valueOf(0)) || funIndex.equals(String.valueOf(FirstPushMax)))
                {
                    long startTime = System.currentTimeMillis();
                    result = new STKItemArray();
                    result.list = new ArrayList<STKItem>();
                    // Hashtable iteration has no defined order, so result.list is not in push
                    // order.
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

        /**
         * Like parseSTK above, but finds the code inside each record from its 0000 field instead
         * of taking it as an argument.
         */
        public STKItemArray parseSTKV2 (String funIndex, byte[] body)
        {
            STKItemArray result = null;

            String str = IOUtility.readString(body);

            if (str != null && str.length()>0 && !str.startsWith("{\"")	)
            {
                // 得到每一個商品的資訊字串
                String[] temp = str.split(SEPARATE_0x01);
                // key lives outside the record loop, so a record without a 0000 field reuses the
                // previous record's code, and a first record without one uses the empty string.
                String key = "";

                // 解析內容
                for (int j = 0; j < temp.length; j++)
                {
                    String temp1[] = temp[j].split(SEPARATE_0x02 + "|" + SEPARATE_0x04);
                    for (int k = 0; k < temp1.length; k++) {
                        try {
                            // The first pass only looks for the code; when several fields carry
                            // tag 0000 the last one wins, and fields that fail to split are logged
                            // and skipped.
                            String _key = getStkIdCode(temp1[k], null);
                            if(_key != null){
                                key = _key;
                            }
                        } catch (Exception e) {
                            Logger.d("RDXParser", "setSTKItemTag: " + temp1[k] + " Exception: " + e.getMessage());
                        }
                    }

                    STKItem item = null;

                    // As in parseSTK, a cached item is preferred over a pending one, and either is
                    // updated in place.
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

                    // The record is split again and every field, including 0000, is applied to the
                    // item in a second pass.
                    temp1 = temp[j].split(SEPARATE_0x02 + "|" + SEPARATE_0x04);

                    for (int k = 0; k < temp1.length; k++) {

                        try {
                            setSTKItemTag(temp1[k], item);
                        } catch (Exception e) {
                            Logger.d("RDXParser", "setSTKItemTag: " + temp1[k] + " Exception: " + e.getMessage());
                        }
                    }
                    // name2 is recomputed once all fields are applied, as in parseSTK above.
                    item.name2 = CommonUtility.getStkName2(item.name, item.marketType, item);
                }

                // Release rules match parseSTK: funIndex "0" or FirstPushMax returns and clears
                // the batch.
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

        /**
         * Items registered by the caller, keyed by code; parsing reads it but never adds or
         * removes entries, so it changes only through the two put methods.
         */
        private Hashtable<String, STKItem> stkCache = new Hashtable<String, STKItem>();
        /**
         * Items touched since the last release, keyed by code; emptied each time a batch is
         * returned.
         */
        private Hashtable<String, STKItem> stkTable = new Hashtable<String, STKItem>();
    }
}
