/*
 * Static entry points that turn raw telegram payloads, as byte arrays or strings, into the app's
 * data objects such as STKItem lists, tick data, chart data and finance records. Most methods pass
 * their input straight to PeterParser or RDXParser. A few pick one of the two at call time through
 * CommonInfo.isRDX(); when the RDX side takes text, the bytes are first turned into a string with
 * TelegramUtility.readString. Three methods parse here instead: parseSTKJSON reads stock codes
 * from a JSON list, parserGFQS splits text into non-empty lines, and parserLegalPerson unwraps a
 * JSON body and maps it with Gson. The class keeps no mutable state, and ParserType tells the STK
 * parsers whether a payload answers a query or was pushed.
 */
package com.drateto.telegram.parser;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.TelegramUtility;
import com.drateto.variable.object.AACat;
import com.drateto.variable.object.ADBullBearTrend;
import com.drateto.variable.object.ADCorpObject;
import com.drateto.variable.object.ADDiagFinance;
import com.drateto.variable.object.ADDiagStock;
import com.drateto.variable.object.ADDiagType;
import com.drateto.variable.object.ADDividendList;
import com.drateto.variable.object.ADLoanStk;
import com.drateto.variable.object.ADMT;
import com.drateto.variable.object.ADNewsCat;
import com.drateto.variable.object.ADNewsTitle;
import com.drateto.variable.object.ADStock;
import com.drateto.variable.object.ADWave;
import com.drateto.variable.object.ATTrend;
import com.drateto.variable.object.Chart2Data;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DiagramData;
import com.drateto.variable.object.GfqsObject;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.PHot;
import com.drateto.variable.object.PfNote;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SearchData;
import com.drateto.variable.object.SmallNCData;
import com.drateto.variable.object.SpPdasn2sid2;
import com.drateto.variable.object.SpPdasn2sid2Interrelated;
import com.drateto.variable.object.StockWarrantLists;
import com.drateto.variable.object.SubscriptionPrefectureAlert;
import com.drateto.variable.object.SubscriptionPrefectureData;
import com.drateto.variable.object.SubscriptionPrefectureDetail;
import com.drateto.variable.object.TNCData;
import com.drateto.variable.object.TickData;
import com.drateto.variable.object.legal.LegalPersonObject;
import com.drateto.variable.object.nativeafter.ADCompany;
import com.drateto.variable.object.nativeafter.ADJornal;
import com.drateto.variable.object.nativeafter.NativeBalanceSheet;
import com.drateto.variable.object.nativeafter.NativeBuyTreasuryStockObject;
import com.drateto.variable.object.nativeafter.NativeDirectorQualityList;
import com.drateto.variable.object.nativeafter.NativeDividenditem;
import com.drateto.variable.object.nativeafter.NativeInvestInfo;
import com.drateto.variable.object.nativeafter.NativeMISMonthIncome;
import com.drateto.variable.object.nativeafter.NativeProfitLoss;
import com.drateto.variable.object.nativeafter.NativeRelateWarrantsList;
import com.drateto.variable.object.nativeafter.NativeSpNewDealer;
import com.drateto.variable.object.nativeafter.NativeSpNewPHold;
import com.drateto.variable.object.nativeafter.NativeSupportPress;
import com.drateto.variable.object.nativeafter.PMPortfolio;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only constants and stateless static methods, so it can be called from any thread without
 * setup; each result depends only on the arguments and, for the dispatching methods, on the
 * current CommonInfo.isRDX() value.
 */
public class ParserTelegram {
    public final static String NONE = "n/a";
    /**
     * Each tag constant is a one-character string whose char value is the number in its name; the
     * constants are public for callers that build or split telegram text.
     */
    public final static String tag0x20 = String.valueOf((char) 0x20);
    public final static String tag0x01 = String.valueOf((char) 0x01);
    public final static String tag0x02 = String.valueOf((char) 0x02);
    public final static String tag0x03 = String.valueOf((char) 0x03);
    public final static String tag0x04 = String.valueOf((char) 0x04);
    public final static String tag0x09 = String.valueOf((char) 0x09);

    /**
     * The plain and V3 alert entry points accept the same string type but go to different parsers,
     * so a caller must pick the one that matches the format of the telegram it received.
     */
    public static Bundle parseAlerts(String data) {
        return PeterParser.parseAlerts(data);
    }

    public static Bundle parseAlertsV3(String data) {
        return RDXParser.parseAlerts(data);
    }

    public static PfNote parsePfNoteGetD2q(String data) {
        return RDXParser.parsePfNoteGetD2q(data);
    }

    public static ArrayList<STKItem> parseSearch(byte[] data) {
        return PeterParser.parseSearch(data);
    }

    /**
     * The feature-code payload arrives as bytes, but RDXParser works on text, so the bytes are
     * converted with TelegramUtility.readString before parsing; parseFeaturecatid and
     * parseWarrantcode follow the same convert-then-parse path.
     */
    public static ArrayList<STKItem> parseFeaturecode(byte[] data) {
        String string = TelegramUtility.readString(data);
        return RDXParser.parseFeaturecode(string);
    }

    public static String parseFeaturecatid(byte[] data) {
        String string = TelegramUtility.readString(data);
        return RDXParser.parseFeaturecatid(string);
    }

    public static SpPdasn2sid2 parseSpPdasn2sid2(String data, boolean isFillInfo, boolean isSpace) {
        return PeterParser.parseSpPdasn2sid2(data, isFillInfo, isSpace);
    }

    public static SpPdasn2sid2Interrelated parseSpPdasn2sid2Iterrelated(String data, boolean isFillInfo) {
        return PeterParser.parseSpPdasn2sid2Iterrelated(data, isFillInfo);
    }

    public static SpPdasn2sid2Interrelated parseSpPdasn2sid2IterrelatedOption(String data) {
        return PeterParser.parseSpPdasn2sid2IterrelatedOption(data);
    }

    public static SpPdasn2sid2Interrelated parseGetFileIterrelatedOption(String data, String first, String second) {
        return PeterParser.parseGetFileIterrelatedOption(data, first, second);
    }

    public static SearchData parseSearchV2(byte[] data) {
        return PeterParser.parseSearchV2(data);
    }

    public static DiagramData parseChart(String stkcode, String type, byte[] data) {
        return PeterParser.parseChart(stkcode, type, data);
    }

    public static DiagramData parseChart2(String stkcode, String type, byte[] data) {
        return PeterParser.parseChart2(stkcode, type, data);
    }

    /**
     * Unlike the byte-array parseChart2 overload above, this one checks the parser mode on every
     * call, so flipping CommonInfo.isRDX() at runtime changes which parser builds the next chart.
     */
    public static Chart2Data parseChart2(STKItem stk, String date) {
        if (CommonInfo.isRDX()) {
            return RDXParser.parseRTChartRDX(stk, date);
        } else {
            return PeterParser.parseChart2(stk, date);
        }

    }

    public static Bundle parseTD(String data) {
        return PeterParser.parseTD(data);
    }

    public static Bundle parseSysLogin(Context context, byte[] data) {
        return PeterParser.parseSysLogin(context, data);
    }

    /**
     * Always uses RDXParser whatever the mode, turning the type into the query flag and passing an
     * empty extra string, so a QUERY type gives parseSTK(data, true, "").
     */
    public static STKItemArray parsePJlist(ParserTelegram.ParserType type, byte[] data) {
        return RDXParser.parseSTK(data, type == ParserType.QUERY, "");
    }

    /**
     * Chooses on two axes: the type decides the query flag (true only for QUERY) and
     * CommonInfo.isRDX() decides the parser, giving four possible calls; PUSH, or any other
     * non-QUERY value, falls through to the false flag.
     */
    public static STKItemArray parseSTK(ParserType type, byte[] data) {
        if (type == ParserType.QUERY) {
            if (CommonInfo.isRDX()) {
                return RDXParser.parseSTK(data, true);
            } else {
                return PeterParser.parseSTK(data, true);
            }
        }
        if (CommonInfo.isRDX()) {
            return RDXParser.parseSTK(data, false);
        } else {
            return PeterParser.parseSTK(data, false);
        }
    }

    /**
     * This overload always passes false as the query flag, whatever the type, and only the RDX
     * branch receives the extra string; the other branch calls the two-argument PeterParser form.
     */
    public static STKItemArray parseSTK(ParserType type, byte[] data, String extra) {
        if (CommonInfo.isRDX()) {
            return RDXParser.parseSTK(data, false, extra);
        } else {
            return PeterParser.parseSTK(data, false);
        }
    }

    /**
     * Text input always goes to RDXParser; the query flag comes from the type as in parsePJlist.
     */
    public static STKItemArray parseSTK(ParserType type, String data) {
        return RDXParser.parseSTK(data, type == ParserType.QUERY, "");
    }

    /**
     * The v3 deals parser needs the STKItem alongside the text, while the byte-array variant below
     * works from the payload alone.
     */
    public static TickData parseGETDEALSDv3(String data, STKItem stk) {
        return RDXParser.parseGETDEALSD(data, stk);
    }

    public static TickData parseGETDEALSD(byte[] data) {
        return PeterParser.parseGETDEALSD(data);
    }

    public static TickData parseTickV3(String data, STKItem stk) {
        return RDXParser.parseTickData(data, stk);
    }

    public static String[] parseStkHot(String data) {
        return RDXParser.parseSTKHt(data);
    }

    public static PHot parsePHot(String data) {
        return PeterParser.parsePHot(data);
    }


    public static TickData parseGETETICK(byte[] data) {
        return PeterParser.parseGETETICK(data);
    }

    public static TickData parseGETTICK(byte[] data, boolean type) {
        return PeterParser.parseGETTICK(data, type);
    }

    /**
     * Only stkcode and data reach RDXParser; the type argument is accepted but not read.
     */
    public static TickData parsePushTick(ParserType type, String stkcode, String[] data) {
        return RDXParser.parsePushTick(stkcode, data);
    }

    public static TickData parsePushTick(String stkcode, STKItem stk) {
        return RDXParser.parsePushTick(stkcode, stk);
    }

    public static SubscriptionPrefectureData parseAEget(String data) {
        return RDXParser.parseAEget(data);
    }

    public static SubscriptionPrefectureDetail parseAEgetDetail(String data) {
        return RDXParser.parseAEgetDetail(data);
    }

    public static SubscriptionPrefectureData parseFQS(String data) {
        return PeterParser.parseFQS(data);
    }

    public static SubscriptionPrefectureAlert parseFQSAlert(String data) {
        return PeterParser.parseFQSAlert(data);
    }

    public static SubscriptionPrefectureDetail parseFQSDetail(String data) {
        return PeterParser.parseFQSDetail(data);
    }

    public static String[][] parseNews(byte[] data) {
        return PeterParser.parseNews(data);
    }

    public static ArrayList<NCData> parseNCEX(STKItem stk, String data) {
        return RDXParser.parseNCEX(stk, data);
    }

    /**
     * In RDX mode the bytes are decoded to a string and sent to the string-based RDX parser used
     * by the overload above; otherwise PeterParser parses the raw bytes.
     */
    public static ArrayList<NCData> parseNCEX(STKItem stk, byte[] data) {
        if (CommonInfo.isRDX()) {
            String string = TelegramUtility.readString(data);
            return RDXParser.parseNCEX(stk, string);
        } else {
            return PeterParser.parseNCEX(stk, data);
        }
    }

    public static TNCData parseNC(STKItem stk, byte[] data) {
        return PeterParser.parseNC(stk, data);
    }

    public static String[][] parseADNewsExpContent(String data) {
        return RDXParser.parseADNewsExpContent(data);
    }

    public static ADNewsTitle parseADNewsExpTigle(String data) {
        return RDXParser.parseADNewsExpTigle(data);
    }

    public static String parsemsgContent(String data) {
        return RDXParser.parseMsgContent(data);
    }

    public static String parserAAsubject(String data) {
        return RDXParser.parserAAsubject(data);
    }

    public static ADCorpObject parseADCorp(String data) {
        return RDXParser.parseADCorp(data);
    }

    public static ATTrend parseAAmatix(String data) {
        return RDXParser.parseAAmatix(data);
    }

    public static ADStock parseADStock(String data) {
        return RDXParser.parseADStock(data);
    }

    public static ADMT parseADMT(String data) {
        return RDXParser.parsePushADMT(data);
    }

    public static String[] parseACcalctype0(String data) {
        return RDXParser.parseACcalctype0(data);
    }

    public static String[] parseACcalctype1(String data) {
        return RDXParser.parseACcalctype1(data);
    }

    public static ArrayList<SmallNCData> parseSmallNCData(String data) {
        return PeterParser.SmallNCdataParser(data);
    }

    public static ADWave parseADWave(String data) {
        return RDXParser.parseADWave(data);
    }

    public static ADWave parseAAjb(String data) {
        return RDXParser.parseAAjb(data);
    }

    public static ADBullBearTrend parseADBullBearTrend(String data) {
        return RDXParser.parseADBullBearTrend(data);
    }

    public static ADLoanStk parseADLoanStk(String data) {
        return RDXParser.parseADLoanStk(data);
    }

    /**
     * Same pattern as parseNCEX: the RDX path decodes the bytes to text first, and the other path
     * hands the bytes to PeterParser unchanged.
     */
    public static OptionData parseOptEX(byte[] data) {
        if (CommonInfo.isRDX()) {
            return RDXParser.parseOptEX(TelegramUtility.readString(data));
        } else {
            return PeterParser.parseOptEX(data);
        }
    }

    public static OptionData parseOptEX(String data) {
        return RDXParser.parseOptEX(data);
    }

    public static SpPdasn2sid2 parseAAfind(String data) {
        return RDXParser.parseAAfind(data);
    }

    public static SpPdasn2sid2Interrelated parseAAfindOption(String data) {
        return RDXParser.parseAAfindOption(data);
    }

    public static ADDiagStock parseADDiagStock(String data) {
        return RDXParser.parseADDiagStock(data);
    }

    public static ADDiagFinance parseADDiagFinance(String data) {
        return RDXParser.parseADDiagFinance(data);
    }

    public static ADDiagType parseADDiagType(String data) {
        return RDXParser.parseADDiagType(data);
    }

    public static ADDividendList parseADDividend(String data) {
        return RDXParser.parseADDividend(data);
    }

    public static ADNewsCat parseADNewsCat(String data) {
        return RDXParser.parseADNewsCat(data);
    }

    public static Bundle parseFile(byte[] data) {
        return PeterParser.parseFile(data);
    }

    public static Bundle parseAlert(String data) {
        return PeterParser.parseAlert(data);
    }

    public static StockWarrantLists parseWarrantcode(byte[] data) {
        String string = TelegramUtility.readString(data);
        return RDXParser.parseWarrantcode(string);
    }

    /**
     * Reads a JSON document with a root object and returns a list of STKItem holding only the code
     * from each entry's sid field. A null result means either a root rc other than "000" or a
     * JSONException from a missing key or bad JSON.
     */
    public static STKItemArray parseSTKJSON(byte[] data) {
        String json = TelegramUtility.readString(data);
        try {
            JSONObject dataJsonObj = new JSONObject(json);

            JSONObject mainObj = dataJsonObj.getJSONObject("root");
            if (mainObj.getString("rc").equals("000")) {
                // tcnts and cnts are stored as strings in the JSON, so they are parsed to ints; a
                // non-numeric value raises NumberFormatException, which the JSONException handler
                // below does not catch.
                int total = Integer.parseInt(mainObj.getString("tcnts"));
                int counts = Integer.parseInt(mainObj.getString("cnts"));
                JSONArray jsonArray = mainObj.getJSONArray("list");
                STKItemArray results = new STKItemArray();
                results.count = counts;
                results.total = total;
                results.list = new ArrayList<>();

                // only the stock codes are taken, up to the smaller of both counts
                for (int i = 0; i < (counts < total ? counts : total); i++) {
                    // If the list array holds fewer entries than the loop bound, get throws
                    // JSONException and the whole method returns null, not a partial list; for
                    // example cnts 5, tcnts 10 with 3 entries yields null.
                    JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                    STKItem stk = new STKItem();
                    stk.code = jsonObj.getString("sid");
                    results.list.add(stk);
                }
                return results;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static Chart2Data parseRTChartRDX(STKItem stk, String msg) {
        return RDXParser.parseRTChartRDX(stk, msg);
    }

    /**
     * errorMsg and parseResult both read fields from an RDX response string; callers can check the
     * result code before deciding which specific parser to run.
     */
    public static String errorMsg(String data) {
        return RDXParser.getErrorMsg(data);
    }

    public static String parseResult(String data) {
        return RDXParser.parserRc(data);
    }

    public static SubscriptionPrefectureAlert parserCAagetAlert(String data) {
        return RDXParser.parserCAagetAlert(data);
    }

    public static AACat parseAACat(String data) {
        return RDXParser.parseAACat(data);
    }

    /**
     * Despite the get in its name, this entry point forwards to RDXParser.parserCAasetAlert.
     */
    public static String parserCAsgetAlert(String data) {
        return RDXParser.parserCAasetAlert(data);
    }

    /**
     * A null payload gives an empty string rather than null, so callers can use the result without
     * a null check; other input is decoded with IOUtility.readString.
     */
    public static String ParseFQSSpStkTxInfo(byte[] data) {
        if (data == null) return "";
        String str = IOUtility.readString(data);
        return str;
    }

    /**
     * Always returns a GfqsObject, never null; for null or zero-length input it comes back with
     * content and rowData as the constructor left them.
     */
    public static GfqsObject parserGFQS(byte[] srcArr) {
        String arr = "";
        String[] dataArr = null;
        GfqsObject gfqsObject = new GfqsObject();
        if (srcArr != null)
            if (srcArr.length != 0)
                try {
                    // content keeps the full decoded text, while rowData below gets it split into
                    // lines.
                    gfqsObject.content = arr = IOUtility.readString(srcArr);
                    // The pattern splits on LF or CRLF, so text from either line-ending style
                    // yields the same rows; for example "A\r\nB\nC" gives A, B, C.
                    dataArr = arr.split("\\r?\\n");
                    if (dataArr != null && dataArr.length > 0) {
                        for (int i = 0; i < dataArr.length; i++) {
                            String data = dataArr[i];
                            // Blank lines are dropped, so "A\n\nB" adds two rows, not three;
                            // String.split already drops trailing empty strings, but blank lines
                            // in the middle need this check.
                            if (!TextUtils.isEmpty(data)) {
                                gfqsObject.rowData.add(data);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

        return gfqsObject;
    }

    /**
     * Requires data of at least nine characters: the substring runs outside the try block, so
     * shorter input throws StringIndexOutOfBoundsException to the caller instead of returning
     * null.
     */
    public static LegalPersonObject parserLegalPerson(String data) {
        // strip the 8-character prefix and the trailing character around the JSON body
        String json = data.substring(8, data.length() - 1);
        Gson gson = new Gson();
        try {
            LegalPersonObject legalPerson = gson.fromJson(json, LegalPersonObject.class);
            // transfer() runs on the object Gson built, before it is returned. If Gson yields
            // null, for example for an empty body, this call throws and the catch returns null.
            legalPerson.transfer();
            return legalPerson;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * All parserSpNew methods below take a response string and pass it unchanged to PeterParser
     * whatever the parser mode; only parserSpNewAsset adds an argument, its isFlag passed through
     * as given.
     */
    public static NativeBalanceSheet parserSpNewAsset(String data, boolean isFlag) {
        return PeterParser.parserSpNewAsset(data, isFlag);
    }

    public static NativeProfitLoss parserSpNewCashFlow(String data) {
        return PeterParser.parserSpNewCashFlow(data);
    }

    public static ADCompany parserSpNewCompany(String data) {
        return PeterParser.parserSpNewCompany(data);
    }

    public static NativeSpNewDealer parserSpNewDealer(String data) {
        return PeterParser.parserSpNewDealer(data);
    }

    /**
     * parserSpNewDividend and parserSpNewExInter both return NativeDividenditem lists but are
     * separate PeterParser entry points, so a caller must pick the one that matches the response
     * it holds.
     */
    public static ArrayList<NativeDividenditem> parserSpNewDividend(String data) {
        return PeterParser.parserSpNewDividend(data);
    }

    public static ArrayList<NativeDividenditem> parserSpNewExInter(String data) {
        return PeterParser.parserSpNewExInter(data);
    }

    public static NativeProfitLoss parserSpNewFinRatio1(String data) {
        return PeterParser.parserSpNewFinRatio1(data);
    }

    public static NativeProfitLoss parserSpNewFinRatio2(String data) {
        return PeterParser.parserSpNewFinRatio2(data);
    }

    public static NativeBalanceSheet parserSpNewFinRatio3(String data) {
        return PeterParser.parserSpNewFinRatio3(data);
    }

    public static NativeInvestInfo parserSpNewInvest(String data) {
        return PeterParser.parserSpNewInvest(data);
    }

    public static ArrayList<ADJornal> parserSpNewMJornalStk(String data) {
        return PeterParser.parserSpNewMJornalStk(data);
    }

    public static PMPortfolio parserSpNewMthRev(String data) {
        return PeterParser.parserSpNewMthRev(data);
    }

    public static String[][] parserSpNewOwner(String data) {
        return PeterParser.parserSpNewOwner(data);
    }

    public static NativeSpNewPHold parserSpNewPHold(String data) {
        return PeterParser.parserSpNewPHold(data);
    }

    public static ArrayList<NativeDirectorQualityList> parserSpNewPStk(String data) {
        return PeterParser.parserSpNewPStk(data);
    }

    public static NativeProfitLoss parserSpNewProfit(String data) {
        return PeterParser.parserSpNewProfit(data);
    }

    public static ArrayList<NativeMISMonthIncome> parserSpNewRev(String data) {
        return PeterParser.parserSpNewRev(data);
    }

    public static NativeSupportPress parserSpNewStkRef(String data) {
        return PeterParser.parserSpNewStkRef(data);
    }

    public static NativeRelateWarrantsList parserSpNewStock(String data) {
        return PeterParser.parserSpNewStock(data);
    }

    public static ArrayList<NativeBuyTreasuryStockObject> parserSpNewTreasStk(String data) {
        return PeterParser.parserSpNewTreasStk(data);
    }


    /**
     * QUERY marks a payload that answers a request and PUSH one sent by the server; the STK
     * methods above check only for QUERY, so any other value is handled as push data.
     */
    public enum ParserType {
        QUERY, PUSH
    }


}
