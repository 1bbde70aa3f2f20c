package com.drateto.telegram.parser;
import android.util.Log;
import com.drateto.variable.object.Chart2Data;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockWarrantLists;
import com.drateto.variable.object.StockWarrants;
import com.drateto.variable.object.SubscriptionPrefectureAlert;
import com.drateto.variable.object.SubscriptionPrefectureAlertDetail;
import com.drateto.variable.object.TickData;
import com.drateto.variable.utility.STKItemUtility;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RDXParser {

    public enum ParserType {
        QUERY,
        PUSH
    }

    /** 解析走勢圖資料, 失敗或無資料時回傳 null */
    public static Chart2Data parseRTChartRDX(STKItem item, String content) {
        // A null or empty content, an rc other than "000", an empty tick array and malformed JSON
        // all return null.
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
            if (!tele.getString("rc").equals("000")) {
                Log.d("RDXParser", "tele error!!\n" + json.toString());
                return null;
            }

            String id = tele.getString("stk");
            int count = tele.getInt("cnts");
            chartData.itemCode = id;
            chartData.count = count;

            JSONArray list = tele.getJSONArray("tick");
            chartData.isOnlyClosePrice = false;
            if (list.length() == 0) {
                return null;
            }
            // 由最後一筆往前處理, 最後一筆時建立各列表
            for (int i = list.length() - 1; i >= 0; i--) {
                JSONObject ref = list.getJSONObject(i);
                String time = ref.getString("t");
                // Open and close pass through float before being widened to double, so they carry
                // float rounding. For example, "10.1" becomes 10.100000381469727, and closeText
                // shows that value.
                double open = Float.parseFloat(STKItemUtility.convertFractionFormat(item.specialTag, ref.getString("o")));
                float high = Float.parseFloat(STKItemUtility.convertFractionFormat(item.specialTag, ref.getString("h")));
                float low = Float.parseFloat(STKItemUtility.convertFractionFormat(item.specialTag, ref.getString("l")));
                double close = Float.parseFloat(STKItemUtility.convertFractionFormat(item.specialTag, ref.getString("c")));
                long close_onlyClose;
                // A volume sent with a decimal point is parsed as a float and truncated toward
                // zero. For example, "12.7" becomes 12. Large values lose precision through float,
                // because float keeps only about 7 significant digits.
                if (ref.getString("v").contains(".")) {
                    close_onlyClose = (long) Float.parseFloat(ref.getString("v"));
                } else {
                    close_onlyClose = Long.parseLong(ref.getString("v"));
                }
                if (i == list.length() - 1) {
                    chartData.date = new ArrayList<String>();
                    chartData.year = new ArrayList<String>();
                    chartData.month = new ArrayList<String>();
                    chartData.day = new ArrayList<String>();
                    // The hour and minute lists exist only when the first processed time carries
                    // hours and minutes. Later entries add to them under the same length test, so
                    // every time in one response is expected to share one format.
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

                    // The time string is read as yyyyMMdd, optionally followed by HHmm. The first
                    // four characters are the year and the next two are the month. A time shorter
                    // than 8 characters makes substring throw StringIndexOutOfBoundsException,
                    // which the JSONException handler does not catch.
                    year = time.substring(0, 4);
                    month = time.substring(4, 6);
                    // A one-entry array ends on its first pass, so its single run of length 1 is
                    // recorded here. Otherwise the final run is recorded in the else branch when i
                    // reaches 0.
                    if (i == 0) {
                        chartData.diffYearCount.add(1);
                    }
                    if (i == 0) {
                        chartData.diffMonthCount.add(1);
                    }
                    diffYear = 1;
                    diffMonth = 1;

                } else {
                    // diffYearCount records the length of each run of consecutive points that
                    // share a year, in processing order. For example, years 2024, 2024, 2023 (as
                    // processed) give [2, 1]: the 2 is added when the year changes, and the final
                    // 1 is added at i == 0.
                    if (!year.equals(time.substring(0, 4))) {
                        year = time.substring(0, 4);
                        chartData.diffYearCount.add(diffYear);
                        diffYear = 1;// 換年後從頭計數
                    } else
                        diffYear++;

                    if (i == 0) {
                        chartData.diffYearCount.add(diffYear);
                    }

                    // diffMonthCount works the same way for the month digits. Only the month is
                    // compared, so the same month in two adjacent years counts as one run if no
                    // other month lies between them.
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
                chartData.closeText.add(String.valueOf(close));
                chartData.volume.add(close_onlyClose);

                // The price extremes follow the close price only; open, high and low are not used.
                // Both extremes are seeded from the first processed point.
                if (i == list.length() - 1) {
                    chartData.maxPrice = close;
                    chartData.maxPriceText = String.valueOf(close);
                    chartData.minPrice = close;
                    chartData.minPriceText = String.valueOf(close);
                    chartData.maxVolume = close_onlyClose;
                } else {
                    if (close > chartData.maxPrice) {
                        chartData.maxPrice = close;
                        chartData.maxPriceText = String.valueOf(close);
                    }
                    if (close < chartData.minPrice) {
                        chartData.minPrice = close;
                        chartData.minPriceText = String.valueOf(close);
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
        // QUERY selects the boolean overload with true. PUSH, and a null type, select it with
        // false.
        return (type == ParserType.QUERY) ? parseSTK(bytes, true) : parseSTK(bytes, false);
    }

    public static String[] parseSTKHt(String content) {
        try {
            JSONObject json = new JSONObject(content);
            JSONObject tele = json.getJSONObject("root");

            JSONArray jsonArr = tele.getJSONArray("Hot");

            int len = jsonArr.length();
            String[] array = new String[len];

            // The result keeps the order of the "Hot" array. Malformed JSON returns null.
            for (int i = 0; i < len; i++)
                array[i] = GetStringInJsonObject(jsonArr.get(i), "stk");

            return array;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static TickData parseTickData(String content, STKItem myItem) {
        TickData td = new TickData();
        try {

            JSONObject json = new JSONObject(content);
            JSONObject tele = json.getJSONObject("root");

            // Missing counts default to 0. A missing "list" leaves tick null rather than empty.
            if (tele.has("tcnts"))
                td.total = Integer.parseInt(tele.getString("tcnts").trim());
            else td.total = 0;

            if (tele.has("cnts"))
                td.count = Integer.parseInt(tele.getString("cnts").trim());
            else td.count = 0;

            if (tele.has("stk"))
                td.stkId = tele.getString("stk").trim();

            if (tele.has("list")) {

                List<String[]> tick = new ArrayList<String[]>();
                JSONArray array = tele.getJSONArray("list");
                int count = array.length();

                // Items of type "ZZ" in market "01" or "02" use a 9-slot row layout with counts
                // fields. All other items use the 8-slot deal layout, so the TickData index
                // constants differ between the two branches.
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
                            // The change is "d" minus the item's yClose. For example, d "105.5"
                            // with yClose "100" gives "5.5". A non-numeric value in either field
                            // throws NumberFormatException, which propagates out of this method.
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

                        // The total number is taken from the dno of the last row only. A row with
                        // no "dno" holds "--" there, and Integer.parseInt rejects that.
                        if (i == count - 1) {
                            td.number = Integer.parseInt(item[TickData.TICK_Dno]);
                        }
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
                // A success response with no "list" returns null, not an empty list.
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
                        // Only "C" maps buy_sell to false. Any other value, including lowercase
                        // "c", maps it to true. A row without "t" leaves the field at its default.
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
        JSONObject json;
        String subId = null;
        try {
            json = new JSONObject(subject);
            JSONObject root = json.getJSONObject("root");

            // The rc "005" means no matching setting exists, so the method returns null. A missing
            // "subid" or malformed JSON also returns null.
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
        // data starts with one empty group, so index 0 is always valid. The first term with a code
        // joins this group, because tempCode is taken from term 0.
        SubscriptionPrefectureAlertObject.data.add(SubscriptionPrefectureAlertObject.item);
        try {
            json = new JSONObject(rdxreturn);
            JSONObject root = json.getJSONObject("root");
            if (root.has("rc")) {
                // Only rc "000" and "005" set retcode and state. Other codes leave them unset
                // while the terms are still parsed.
                if ("000".equals(root.getString("rc"))) {
                    SubscriptionPrefectureAlertObject.retcode = "200";
                    SubscriptionPrefectureAlertObject.state = "查詢成功\r";
                } else if ("005".equals(root.getString("rc"))) {//查無指定設定資料
                    SubscriptionPrefectureAlertObject.retcode = "255";
                    SubscriptionPrefectureAlertObject.state = "查無指定設定資料\r";
                }
            }

            // A response without "terms" returns null. A JSON error part way through returns the
            // object filled so far.
            if (root.has("terms")) {
                JSONArray termsArray = root.getJSONArray("terms");
                total = termsArray.length();
                String tempCode = "";
                SubscriptionPrefectureAlertObject.total = total;
                for (int j = 0; j < total; j++) {
                    com.drateto.variable.object.SubscriptionPrefectureAlertDetail subItem =
                            new com.drateto.variable.object.SubscriptionPrefectureAlertDetail();
                    // 電文代號
                    if (((JSONObject) termsArray.get(j)).has("stk")) {
                        subItem.code = ((JSONObject) termsArray.get(j)).getString("stk");
                        if (j == 0)
                            tempCode = subItem.code;
                        // A term with an empty code only raises the no-new-product flag and is not
                        // stored. If it is term 0, tempCode stays empty and the next coded term
                        // opens a second group, leaving group 0 empty.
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
                            // Terms are grouped by runs of equal consecutive codes; index always
                            // points at the last group. For example, codes A, A, B, A produce [[A,
                            // A], [B], [A]], so the grouping relies on the server sending terms
                            // sorted by code.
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
        JSONObject json;
        // The result is "設定成功" only for rc "000". Every other code, a missing rc and malformed
        // JSON all give "設定失敗".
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
        String rc = "";
        // A null input yields "001". A parse failure or a missing rc yields an empty string.
        // Because Exception is caught, a failure here is never thrown to the caller.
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

}
