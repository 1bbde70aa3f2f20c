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

public class RDXParser {

    public static class MailInfo {
        public String count;
        public String page;
        public String totalPage;
        public String totalRecord;
        public Vector<String[]> title = new Vector<>();
    }

    private static final String TAG = "RDXParser";
    public static final int None = 0;
    public static final int Continuous = 1;
    public static final int Continuous_End = 2;

    private static final boolean DEBUG = false;

    public static final String SEPARATE_0x20 = String.valueOf((char) (0x20));
    public static final String SEPARATE_0x01 = String.valueOf((char) (0x01));
    public static final String SEPARATE_0x02 = String.valueOf((char) (0x02));
    public static final String SEPARATE_0x03 = String.valueOf((char) (0x03));
    public static final String SEPARATE_0x04 = String.valueOf((char) (0x04));
    public static final String SEPARATE_0x09 = String.valueOf((char) (0x09));

    /**
     * Returns "" when the key is missing or the value cannot be read as a string; the value is
     * trimmed.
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
     * Returns null when the root, "Page", "tpage" or "tcnts" is missing or any message entry is
     * not an object. The page size is fixed at "50", not read from the response.
     */
    public static MailInfo Mailparse(String s) {
        MailInfo mail = new MailInfo();
        try {
            JSONObject jObj = new JSONObject(s);
            jObj = jObj.getJSONObject("root");
            mail.page = jObj.getString("Page").trim();
            mail.totalPage = jObj.getString("tpage").trim();
            mail.count = "50";
            mail.totalRecord = jObj.getString("tcnts");
            JSONArray jArray;
            if (jObj.has("msg")) {
                jArray = jObj.getJSONArray("msg");
            } else {
                jArray = null;
            }
            if (jArray != null) {
                int headerSize = jArray.length();
                for (int index = 0; index < headerSize; index++) {
                    // Eight slots are allocated but only the first seven are filled, so rec[7]
                    // stays null; a missing field is stored as "-".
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
        // Unknown codes, including "000", map to an empty string; a null rc throws
        // NullPointerException.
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
        // Expects at least two fields split by 0x03; fewer throws ArrayIndexOutOfBoundsException.
        String[] temp = s.split(RDXParser.SEPARATE_0x03);
        String urCode = temp[0];
        // "N/A" clears the result code, so the method returns null for it.
        if (temp[1].equals("N/A")) {
            urCode = "";
        }
        // A "-" code becomes "" for the four listed result codes and "0" otherwise, but only code
        // "0000" returns it.
        if (temp[1].equals("-")) {
            if (urCode.equals("0101") || urCode.equals("0102")
                    || urCode.equals("0123") || urCode.equals("0141")) {
                temp[1] = "";
            } else {
                temp[1] = "0";
            }
        }
        if (urCode.equals("0000")) {
            return temp[1];
        } else {
            return null;
        }
    }

    public static AACat parseAACat(String s) {
        AACat aaCat = new AACat();

        try {
            JSONObject jObj = new JSONObject(s);

            jObj = jObj.getJSONObject("root");
            String rc = jObj.getString("rc");
            // "304" means the cached category list is current; only isUpToDate is set and ver and
            // L1 stay unset.
            if (rc.equals("304")) {
                aaCat.isUpToDate = true;
                return aaCat;
            }
            // Codes other than "304" and "000" return an empty AACat rather than null.
            if (rc.equals("000")) {

                aaCat.ver = jObj.getString("ver");
                JSONArray jsonArray = jObj.getJSONArray("L1");
                if (jsonArray != null && jsonArray.length() > 0) {
                    aaCat.L1 = new ArrayList<AACat.Cat>();
                    for(int i = 0; i < jsonArray.length(); i++) {
                        // JSON null entries are skipped, so L1 can be shorter than the array and
                        // stays null when the array is empty.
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

    private static AACat.Cat parseAACatL2(JSONObject jsonObject)
            throws JSONException {
        String catid = jsonObject.optString("catid");
        String n = jsonObject.optString("n");
        AACat.Cat cat = new AACat.Cat(catid, n);
        // A missing or null "L2" leaves cat.L2 null; only two levels are read.
        if(!jsonObject.isNull("L2")) {
            JSONArray array = jsonObject.optJSONArray("L2");
            if(array != null && array.length() > 0) {
                cat.L2 = new ArrayList<AACat.Cat>();
                for(int j = 0; j < array.length(); j++) {
                    if(!array.isNull(j)) {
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
        // Unlike the other parsers, JSON errors here propagate to the caller instead of producing
        // null.
        JSONObject jObj = new JSONObject(s);
        jObj = jObj.getJSONObject("root");
        JSONArray jsonArray = jObj.getJSONArray("stks");
        ArrayList<NCData> ncData = new ArrayList<NCData>();
        for (int i = 0; i < jsonArray.length(); i++) {
            NCData eachStkNCData = parseAAStrendsNCData(jsonArray
                    .getJSONObject(i));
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
            // Any result code other than "000" makes this stock null; the caller still adds that
            // null to its list, so the returned list can hold null entries.
            if (!jsonObject.getString("rc").equals("000")) {
                return null;
            }
            NCData data = new NCData();
            data.aaStrendsType = jsonObject.getString("type");
            data.itemCode = jsonObject.getString("stk");

            // {yyyyMMdd} -> {yyyy} {MM} {dd} 數值字串部分
            data.startDate = jsonObject.getString("st").substring(0, 8);
            // After the substring above succeeds the date is always 8 characters, so these catches
            // only guard the substrings themselves; a non-numeric part still throws
            // NumberFormatException out of the method.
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
            // Each trading range is 8 characters "HHmmHHmm"; trailing characters short of a full 8
            // are dropped by the integer division, so "09001330" gives 1 range and an empty string
            // gives 0.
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
				if (endHour > startHour) {
					// Minutes per "HHmmHHmm" range: 0900 to 1330 gives (13-9)*60 + (30-0) = 270; a
					// negative minute part is offset by the hour difference.
					oneRangeMinute = ((endHour - startHour) * 60 + (endMinute - startMinute));
					data.minute.add(Integer.valueOf(oneRangeMinute));
				} else if (endHour == startHour) {
					// Same hour with the end minute before the start minute is read as wrapping
					// past midnight: 1030 to 1010 gives 24*60 - 20 = 1420.
					if (endMinute < startMinute){
						oneRangeMinute = ((24 * 60 + (endMinute - startMinute)));
					}else{
						// Same hour and same or later end minute stays within the hour; identical
						// start and end give 0, not a full day.
						oneRangeMinute = ((endHour - startHour) * 60 + (endMinute - startMinute));
					}
					data.minute.add(Integer.valueOf(oneRangeMinute));
				} else {
					// An end hour before the start hour is taken as the next day: 2100 to 0500
					// gives (5+24-21)*60 + 0 = 480.
					oneRangeMinute = (((endHour + 24) - startHour) * 60 + (endMinute - startMinute));
					data.minute.add(Integer.valueOf(oneRangeMinute));
				}
                data.totalMinute  +=oneRangeMinute;
            }
            data.rangeDistance = 0;
            data.isAllDay = false;
            data.idx = new ArrayList<Integer>();
            data.open = new ArrayList<Double>();
            data.high = new ArrayList<Double>();
            data.low = new ArrayList<Double>();
            data.close = new ArrayList<Double>();
            data.closeText = new ArrayList<String>();
            data.volume = new ArrayList<Long>();
            data.volumeText = new ArrayList<String>();
            data.hasNeedDrawVolumeFlag = false;
            data.isNeedDrawVolume = false;
            boolean isFirst = true;
            // A stock with no "tick" array yields null rather than an item with empty lists.
            if (jsonObject.has("tick")) {
                JSONArray jArray = jsonObject.getJSONArray("tick");
                for (int index = 0; index < jArray.length(); index++) {

                    JSONObject aaStrendsEachTime = (JSONObject) jArray
                            .get(index);
                    data.idx.add(Integer.valueOf(Integer.parseInt(aaStrendsEachTime
                            .getString("t"))));

                    String priceText = aaStrendsEachTime.getString("c");
                    // Parsed as float and widened to double, so the stored value carries float
                    // precision, e.g. "10.1" becomes 10.100000381...; closeText keeps the exact
                    // text.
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
        SpPdasn2sid2 hqSP2 = new SpPdasn2sid2();

        try {
            JSONObject jObj = new JSONObject(value);
            jObj = jObj.getJSONObject("root");
            if (jObj.has("rc")) {
                String errorCode = jObj.getString("rc");
                // A missing "rc" is treated as success; only a present, non-"000" code returns
                // null.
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

            // A response without "stock" is still returned with dataArray set to null, so callers
            // can tell no data from a parse failure, which returns null.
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
                    // Pads a one-digit market id to two digits, e.g. "5" becomes "05"; longer
                    // values are kept as is.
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
        // Returns null on JSON errors; when there is no "stock" it returns the object with
        // dataArray null and group fields unset.
        SpPdasn2sid2Interrelated hqSP2 = new SpPdasn2sid2Interrelated();
        try {
            JSONObject jObj = new JSONObject(value);
            jObj = jObj.getJSONObject("root");
            if (jObj.has("rc")) {
                String errorCode = jObj.getString("rc");
                // Unlike parseAAfind, an error code is only logged and parsing continues.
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
                // Recreated after the single-object branch returns, replacing the containers made
                // above.
                hqSP2.optionGroupName = new ArrayList<String>();
                hqSP2.optionChildDataCode = new Bundle();
                hqSP2.optionChildDataName = new Bundle();

                ArrayList<String> group_Name = new ArrayList<String>();
                ArrayList<String> group_Code = new ArrayList<String>();

                // Starts empty so the first row is treated as continuing the current group.
                String lastGroudName = "";
                String groudName = "";
                String stockCode = "";
                String stockName = "";

                int dataSize = jArray.length();

                for (int index = 0; index < dataSize; index++) {
                    SpPdasn2sid2Detail contract = new SpPdasn2sid2Detail();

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
                    // flushes the collected lists under the previous month name. The lists are
                    // never reset, so each flushed group still holds every earlier item, the row
                    // that starts a new month is not added to any list, and the final row only
                    // triggers a flush of the previous name.
                    if (((lastGroudName.equals(groudName) || ""
                            .equals(lastGroudName)) && index != dataSize - 1)) {
                        if (lastGroudName.equals(groudName)
                                || "".equals(lastGroudName)) {
                            group_Name.add(stockName);
                            group_Code.add(stockCode);
                        }
                    } else {
                        // Group
                        hqSP2.optionGroupName.add(lastGroudName);
                        hqSP2.optionChildDataCode.putStringArrayList(
                                lastGroudName, group_Code);
                        hqSP2.optionChildDataName.putStringArrayList(
                                lastGroudName, group_Name);
                    }
                    lastGroudName = groudName;
                }

            } else { // 查不到回傳查無資料
                hqSP2.dataArray = null;
                return hqSP2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hqSP2 = null;
        }
        return hqSP2;
    }

    static String defaultTypeCode = "0132";

    /**
     * 比較TickData，a0005 中為 null 或空字串的欄位以 dealForeign2 同位置的資料補上（不含最後一欄）
     * @param dealForeign2
     * @param a0005
     * @return
     */
    private static String[] CompareTickData(String[] dealForeign2, String[] a0005) {
        // The last field is never filled in, and a0005 is modified in place and also returned. It
        // must be at least as long as dealForeign2 minus one.
        int last = dealForeign2.length - 1;
        for (int i = 0; i < last; i++) {
            if (a0005[i] == null || a0005[i].isEmpty()) {
                a0005[i] = dealForeign2[i];
            }
        }
        return a0005;
    }

}
