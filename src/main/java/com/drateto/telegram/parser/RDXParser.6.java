package com.drateto.telegram.parser;
import com.drateto.variable.object.ADMT;
import com.drateto.variable.object.ADMTItem;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.NewsList;
import com.drateto.variable.object.NewsObject;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.PfNote;
import com.drateto.variable.object.PfNoteItem;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RDXParser {
    static String defaultTypeCode = "0132";

    public static NewsList parseBGNews(String txt) {
        NewsList newsArray = new NewsList();
        newsArray.item = new ArrayList<NewsObject>();
        try {
            // A null input returns null, while an empty string fails JSON parsing and also returns
            // null through the handler.
            if (txt == null) {
                return null;
            }
            // Line breaks are removed before parsing, so newlines inside string values are dropped
            // rather than kept.
            txt = txt.replace("\r", "");
            txt = txt.replace("\n", "");
            JSONObject topObject = new JSONObject(txt);
            JSONObject rootObject = topObject.getJSONObject("root");
            // A response without "item" gives null rather than an empty list, so callers cannot
            // tell it apart from a parse failure.
            if (!rootObject.has("item")) {
                return null;
            }
            JSONArray optionCodeJsonArray = rootObject.getJSONArray("item");
            if (rootObject.has("page")) {
                // Paging fields arrive as strings and are converted with parseInt; a non-numeric
                // value throws NumberFormatException, which is not caught here.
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

    public static String parseFeaturecatid(String txt) {
        try {

            JSONObject topObject = new JSONObject(txt);
            JSONObject rootObject = topObject.getJSONObject("root");
            String rc = rootObject.getString("rc");
            // Only a result code of "000" is treated as success; any other code returns null, as
            // does a missing "catid".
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

    public static ArrayList<STKItem> parseFeaturecode(String txt) {
        try {

            JSONObject topObject = new JSONObject(txt);
            JSONObject rootObject = topObject.getJSONObject("root");
            String rc = rootObject.getString("rc");
            if (rc.equals("000")) {
                ArrayList<STKItem> featureitem = new ArrayList<STKItem>();
                // The empty list built just above is dropped when "list" is missing, so the caller
                // gets null rather than an empty result.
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

    public static TickData parseGETDEALSD(String txt, STKItem item) {
        TickData chartData = new TickData();
        try {

            JSONObject topObject = new JSONObject(txt);
            JSONObject rootObject = topObject.getJSONObject("root");
            if (rootObject.has("tcnts")) {
                // tcnts is parsed as a number; a non-numeric value throws NumberFormatException,
                // which escapes the JSONException handler.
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
            // Missing "dv" returns null even though count and stkId were already filled in.
            if (!rootObject.has("dv")) {
                return null;
            }
            JSONArray jsonArray = rootObject.getJSONArray("dv");
            int amount = jsonArray.length();
            long minMinuteVolume = 0;
            for (int i = 0; i < amount; i++) {
                if (((JSONObject) jsonArray.get(i)).has("p")) {
                    minutePriceDeal.add(FinanceFormat.formatPrice
                            (item.marketType, ((JSONObject) jsonArray.get(i)).getString("p").trim()));
                    // The list entry is read back by i, which assumes every earlier element had a
                    // "p"; a skipped "p" shifts the index and throws IndexOutOfBoundsException,
                    // which is not caught here.
                    minutePriceDealList.add(minutePriceDeal.get(i));
                }
                if (((JSONObject) jsonArray.get(i)).has("v")) {
                    // Volume strings may carry decimals, so they pass through float and are
                    // truncated to a whole number before being stored as text.
                    minutePriceVol.add(String.valueOf
                            (((long) Float.parseFloat(((JSONObject) jsonArray.get(i)).getString("v").trim()))));
                    // Same positional assumption as the price list, but for "v".
                    minutePriceVolumeList.add(minutePriceVol.get(i));
                    // Despite its name this tracks the largest minute volume, starting from 0, so
                    // an all-zero or empty series reports 0.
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

    public static String parseMsgContent(String txt) {
        String strSNo = "";
        try {
            JSONObject topObject = new JSONObject(txt);
            if (topObject.has("sno")) {
                JSONArray snoArray = topObject.getJSONArray("sno");
                // Only the first serial number is returned; a missing "sno" or malformed JSON
                // gives the empty string, and an empty array throws an uncaught JSONException.
                strSNo = (String) snoArray.get(0);
            }

            return strSNo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strSNo;
    }

    public static ArrayList<NCData> parseNCEX(STKItem stkItem, String txt) {
        // Decides once for the whole response whether tick prices go through convertFractionFormat
        // with the stock's specialTag before being parsed as numbers.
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
                // Only the first eight characters of "st" are kept as the start date; a value
                // shorter than eight throws StringIndexOutOfBoundsException here, which the
                // JSONException handler below does not catch.
                String startDate = rootObject.getString("st").substring(0, 8);
                oriChartData.startDate = startDate;
                // Year, month and day are read from fixed positions yyyyMMdd and fall back to 0
                // each on their own if the slice is out of range; a non-numeric slice still throws
                // NumberFormatException.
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
                // "tt" packs sessions as consecutive 8-digit HHmmHHmm blocks, so
                // "0845134515001600" yields two ranges; any trailing partial block is ignored by
                // the integer division.
                oriChartData.rangeCount = rootObject.getString("tt").length() / 8;
                oriChartData.totalMinute = 0;
                for (int i = 0; i < oriChartData.rangeCount; i++) {
                    if (oriChartData.range == null) {
                        oriChartData.range = new ArrayList<String>();
                    }
                    // Each block is cut again from the same "tt" string, so block i spans
                    // characters i*8 to i*8+8.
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
                    // Sessions whose end time is not after the start cross midnight; "23000500"
                    // gives (24+5-23)*60+(0-0) = 360 minutes, and an equal start and end counts as
                    // zero.
                    if (endHour <= startHour) {
                        if (endHour == startHour) {
                            if (endMinute < startMinute) {
                                // Same hour but earlier end minute wraps a full day; "10301010"
                                // gives 1440+(10-30) = 1420 minutes.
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
                // The stock's high and low are copied as the price bounds only when both are
                // non-empty, otherwise topPrice and bottomPrice keep whatever NCData starts with.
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
                oriChartData.hasNeedDrawVolumeFlag = true;
                oriChartData.isNeedDrawVolume = true;
                boolean isFirstData = true;
                // Unlike the session fields, "tick" is required, and a missing key ends the whole
                // parse with null through the JSONException handler.
                JSONArray jsonArray = rootObject.getJSONArray("tick");
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jObject = (JSONObject) jsonArray.get(j);
                    oriChartData.idx.add(Integer.parseInt(jObject.getString("t")));
                    {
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
                        // Close is parsed as float and widened to double, so it can differ
                        // slightly from open, high and low, which are parsed directly as double;
                        // the unconverted text is kept beside it for display.
                        double close = Float.parseFloat(textStrClose);
                        oriChartData.closeText.add(textStrClose);
                        oriChartData.close.add(close);
                        // A volume with a decimal point is truncated toward zero, "12.7" becomes
                        // 12; an integer string is parsed as long and then stored as float, so
                        // very large volumes lose precision.
                        float volume = jObject.getString("v").contains(".") ?
                                (long) Float.parseFloat(jObject.getString("v")) : Long.parseLong(jObject.getString("v"));
                        oriChartData.volume.add(volume);
                        // toPlainString keeps the volume text out of scientific notation, which
                        // Float.toString would use for large values.
                        oriChartData.volumeText.add(BigDecimal.valueOf(volume).toPlainString());
                        // The first tick seeds the max and min price and max volume so later ticks
                        // only compare; on ties the earliest index is kept because comparisons are
                        // strict.
                        if (isFirstData) {
                            oriChartData.maxPrice = close;
                            oriChartData.minPrice = close;
                            oriChartData.maxPriceOfIndex = Integer.parseInt(jObject.getString("t"));
                            oriChartData.minPriceOfIndex = Integer.parseInt(jObject.getString("t"));
                            oriChartData.maxVolume = volume;
                            oriChartData.maxVolumeText = BigDecimal.valueOf(volume).toPlainString();
                            isFirstData = false;
                        } else {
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
                // The result is always a one-element list holding the full chart, or null on a
                // non-"000" rc or a JSON error.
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
                // "slist" alternates call and put entries for each strike, so the strike count is
                // half its length; an odd trailing entry gets no slot of its own.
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
                for (int i = 0; i < sListArray.length(); i++) {
                    STKItem oitem = new STKItem();
                    oitem.code = sListArray.getJSONObject(i).getString("sid");
                    // Every entry, call or put, is also registered by its raw position and by code
                    // before being split into the call and put arrays.
                    optionitem.setOptionPosition(i, oitem.code);
                    optionitem.setOptionById(oitem.code, oitem);
                    // Even indexes are calls and carry the strike price "d"; the odd index right
                    // after is the put for the same strike, so entries 4 and 5 both map to strike
                    // slot 2.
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
            if (rootObject.has("p")) {
                pfNote.page = rootObject.getString("p");
            }
            if (rootObject.has("psize")) {
                pfNote.page_cnts = rootObject.getString("psize");
            }
            if (rootObject.has("tp")) {
                pfNote.page_size = rootObject.getString("tp");
            }
            // Paging and title are set before this check, but a missing "list" still discards them
            // and returns null.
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

    public static ADMT parsePushADMT(String txt) {
        ADMT item = new ADMT();
        try {

            JSONObject topObject = new JSONObject(txt);
            JSONObject rootObject = topObject.getJSONObject("root");
            // The "rc" result code is stored as the message text, and "mid" as the code.
            if (rootObject.has("rc")) {
                item.msg = rootObject.getString("rc");
            }
            if (rootObject.has("mid")) {
                item.code = rootObject.getString("mid");
            }
            // Without "list" the whole result is null even when rc and mid were read.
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

    public static TickData parsePushTick(String txt, STKItem stkItem) {
        TickData tickData = new TickData();
        // Anything without the deal-number type code is treated as a non-tick message and yields a
        // TickData whose tick list is untouched.
        if (txt.contains(defaultTypeCode)) {
            String time = null;
            String sell = null;
            String buy = null;
            String deal = null;
            String Iotext = null;
            String vol = null;
            String dno = null;
            // A single array collects all fields of one push into fixed TickData slots; codes not
            // listed leave their slot null, and a repeated code keeps its last value.
            String[] stringarr = new String[8];
            ArrayList<String[]> list = new ArrayList<String[]>();
            // Fields are split on the 0x02 tag and each field on the 0x03 tag into type code and
            // value; a field without a 0x03 separator throws ArrayIndexOutOfBoundsException.
            String[] item1 = txt.split(ParserTelegram.tag0x02);
            for (int i = 0; i < item1.length; i++) {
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
            // Each push produces exactly one tick row.
            list.add(stringarr);
            tickData.tick = list;
        }
        return tickData;
    }
}
