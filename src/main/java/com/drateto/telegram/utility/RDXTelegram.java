/*
 * Builds query strings for the RDX service: push and query requests for stock codes, list requests
 * by category, an option request, requests keyed by tree id, a registration request, and a
 * grouping of stock codes by market suffix. The string constants are comma-separated lists of
 * four-digit field codes that callers pass as the fields argument, and most builders fall back to
 * STANDARD when fields is null. Builders that include app or device identity read it from the
 * static CommonInfo, PhoneInfo and MobileAuth state at call time, so that state has to be filled
 * in before they are called.
 */
package com.drateto.telegram.utility;

import android.os.Build;

import com.drateto.loginflow.MobileAuth;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;

public class RDXTelegram {

    /**
     * Field lists are appended verbatim after &fields=, so the server receives the codes in
     * exactly the order written here.
     */
    public static final String FULL = "0009,0005,0001,0101,0102,0010,0107,0110,0104,0116,0115,0105,0106,0113,0002,0003,0004,0103,0204,0205,0108,0111,0124,0114,0201,0202,0203,0204,0205,0206,0119,0119,0120,0121,0122,0006,0301,0302,0124,0125,0130,0132";
    /**
     * Default list used by Push, getSTK, getSTKQuery, getSTKRange and getFeatureList when their
     * fields argument is null.
     */
    public static final String STANDARD = "0009,0005,0001,0101,0102,0010,0107,0110,0104,0116,0115,0105,0106,0112,0113,0002,0003,0004,0103,0108,0111,0124,0125,0114,0206,0109,0119,0120,0121,0122,0006,0301,0302,0008,0123,0138,0139,0140,0141,0131,0130";
    public static final String BUY_SELL_VOLUME = "0102,0108,0109,0111,0112,0113,0114,0116";
    public static final String TAKE_NOW_PRICE = "0002,0003,0004,0009,0103,0104,0105,0106,0107,0108,0110,0111,0121,0122,0140,0142";
    public static final String STOCK_FEATURE_LIST = "0001,0009,0002,0138,0139,0104";
    public static final String STOCK_WARRANTS_LIST = "0001,0009,0002,0113,0110,0107,0104,0138,0139";
    public static final String OPTEX_MIX = "0009,0005,0001,0002,0104,0138";
    /**
     * Starts with exactly the codes of STANDARD, followed by extra ones. Push sends it alone for
     * POW00 and OTC00 when fields is null, while getSTK and getSTKQuery append it after STANDARD.
     */
    public static final String MIX_VIEW = "0009,0005,0001,0101,0102,0010,0107,0110,0104,0116,0115,0105,0106,0112,0113,0002,0003,0004,0103,0108,0111,0124,0125,0114,0206,0109,0119,0120,0121,0122,0006,0301,0302,0008,0123,0138,0139,0140,0141,0131,0130,0132,0133,0134,0135,0136,0137,0142,0143";
    public static final String NAME = "0001";
    public static final String NAME_MARKET = "0001,0009";
    public static final String NAME_MARKET_TYPE = "0001,0009,0005";

    public static final String JB = "0102,0113,0116,0109,0112,0108,0111";

    /**
     * The REVERT constants below alias these same strings, so changing TICK_MONTH, TICK_WEEK or
     * TICK_DAY changes their REVERT counterparts too.
     */
    public static final String TICK_MONTH = "0461,0463,0464,0465,0466,0467";
    public static final String TICK_WEEK = "0451,0453,0454,0455,0456,0457";
    public static final String TICK_MONTH_REVERT = TICK_MONTH;
    public static final String TICK_WEEK_REVERT = TICK_WEEK;
    public static final String TICK_DAY = "0101,0102,0103,0105,0106,0104,0113";
    public static final String TICK_DAY_REVERT = TICK_DAY;
    public static final String TICK_60_MINUTE = "0441,0442,0443,0444,0445,0446,0447";
    public static final String TICK_30_MINUTE = "0431,0432,0433,0434,0435,0436,0437";
    public static final String TICK_15_MINUTE = "0421,0422,0423,0424,0425,0426,0427";
    public static final String TICK_5_MINUTE = "0411,0412,0413,0414,0415,0416,0417";
    public static final String TICK_1_MINUTE = "0401,0402,0403,0404,0405,0406,0407";
    public static final String TARGET = "0001,0002,0104,0138,0139,0124,0125,0005,0009";
    /**
     * getOptEX sends this as the sfields parameter, alongside OPTEX as fields.
     */
    public static final String OPTTarget = "0009,0005,0001,0101,0102,0104,0002,0003,0004,0123";
    public static final String oddTrade = "0201,0202,0203,0204,0205,0206";
    public static final int RDX_PUSH_ID = 2;
    public static final String OPTEX = "0009,0005,0001,0101,0102,0110,0107,0104,0105,0106,0113,0002,0003,0004,0103,0114,0119,0123";

    /**
     * Joined at compile time from three literals whose joins fall between codes, so each piece
     * must keep its trailing comma when edited.
     */
    public static final String QUERY_CHART = "0009,0005,0001,0101,0102,0010,0107,0110,0104,0116,0115,0105,0106,0112,0113,0002,0003,0004,0103,0108,0111,0124,0125,0114,0206,0109,0119,0120,0121,0122,0006,0301,0302,0008," +
            "0123,0138,0139,0140,0141,0131,0130,0012,0501,0502,0503,0504,0505,0506,0507,0508,0509,0510,0511,0512,0513,0514,0515,0516,0517,0518,0519,0520,0521,0522,0523,0524,0525,0526,0527,0528,0529,0530," +
            "0531,0532,0533,0534,0535,0536";
    public static final String QUERY_CHART_ONLY = "0001,0009,0005,0011,0012,0501,0502,0503,0504,0505,0506,0507,0508,0509,0510,0511,0512,0513,0514,0515,0516,0517,0518,0519,0520,0521,0522,0523,0524,0525,0526,0527,0528,0529,0530,0531,0532,0533,0534,0535,0536";

    public static final String DNO = "0009,0005,0001,0101,0102,0010,0107,0110,0104,0116,0115,0105,0106,0112,0113,0002,0003,0004,0103,0108,0111,0124,0125,0114,0206,0109,0119,0120,0121,0122,0006,0301,0302," +
            "0008,0123,0138,0139,0140,0141,0131,0130,0132";

    /**
     * For ("POW00", null) the result is Push?cmd=r&stks=POW00&fields= followed by MIX_VIEW, and
     * any other stk with null fields gets STANDARD instead. A non-null fields is sent unchanged in
     * both cases, and a null stk throws NullPointerException at the equals checks.
     */
    public static String Push(String stk, String fields) {
        String tk = null;

        if (fields == null) {
            tk = STANDARD;
        } else {
            tk = fields;
        }

        StringBuilder b = new StringBuilder();
        if (stk.equals("POW00") || stk.equals("OTC00")) {
            // [Start] request head 特殊商品代號
            b.append("Push?cmd=r&stks=");
            b.append(stk);
            b.append("&fields=");

            // Chosen again here because tk already holds STANDARD; only the two special codes swap
            // the null default to MIX_VIEW.
            if (fields == null) {
                tk = MIX_VIEW;
            } else {
                tk = fields;
            }
            b.append(tk);
            // [End] request head 特殊商品代號
        } else {
            // [Start] request head 一般商品
            b.append("Push?cmd=r&stks=");
            b.append(stk);
            b.append("&fields=");
            b.append(tk);
            // [End] request head 一般商品
        }

        return b.toString();
    }

    /**
     * Uses cmd=q and a temp parameter in place of a field list, and getSTKFull is this request
     * with temp fixed to 999.
     */
    public static String STKTemp(String stk, String temp) {
        StringBuilder b = new StringBuilder();
        b.append("Push?cmd=q&stks=");
        b.append(stk);
        b.append("&temp=");
        b.append(temp);

        return b.toString();
    }

    public static String getSTK(String stk, String fields) {
        String tk = null;

        if (fields == null) {
            tk = STANDARD;
        } else {
            tk = fields;
        }

        StringBuilder b = new StringBuilder();
        // The special branch applies only when CommonInfo.isRDX() is true; otherwise POW00 and
        // OTC00 are treated like any other code and get STANDARD.
        if (CommonInfo.isRDX() && (stk.equals("POW00") || stk.equals("OTC00"))) {
            // [Start] request head 特殊商品代號
            b.append("Push?cmd=r&stks=");
            b.append(stk);
            b.append("&fields=");
            if (fields == null) {
                // Joined with a comma, so the default sent is STANDARD's codes followed by all of
                // MIX_VIEW, which begins with those same codes again.
                tk = STANDARD + "," + MIX_VIEW;
            } else {
                tk = fields;
            }
            b.append(tk);
            // [End] request head 特殊商品代號
        } else {
            // [Start] request head 一般商品
            b.append("Push?cmd=r&stks=");
            b.append(stk);
            b.append("&fields=");
            b.append(tk);
            // [End] request head 一般商品
        }

        return b.toString();
    }

    public static String getSTKFull(String stk) {
        StringBuilder b = new StringBuilder();
        b.append("Push?cmd=q&stks=");
        b.append(stk);
        b.append("&temp=999");
        return b.toString();
    }

    public static String getSTKQuery(String stk, String fields) {

        String tk = null;

        if (fields == null) {
            tk = STANDARD;
        } else {
            tk = fields;
        }

        StringBuilder b = new StringBuilder();
        // Uses the same default-field rules as getSTK, but ordinary codes use cmd=q while the
        // special RDX branch keeps cmd=r.
        if (CommonInfo.isRDX() && (stk.equals("POW00") || stk.equals("OTC00"))) {
            // [Start] request head 特殊商品代號
            b.append("Push?cmd=r&stks=");
            b.append(stk);
            b.append("&fields=");
            if (fields == null) {
                tk = STANDARD + "," + MIX_VIEW;
            } else {
                tk = fields;
            }
            b.append(tk);
            // [End] request head 特殊商品代號
        } else {
            // [Start] request head 一般商品
            b.append("Push?cmd=q&stks=");
            b.append(stk);
            b.append("&fields=");
            b.append(tk);
            // [End] request head 一般商品
        }

        return b.toString();
    }
    /**
     * 去掉 catid 開頭的 STK 後，查詢類別清單
     */
    public static String getSTKRange(String catid, String fields, int page, int offset) {
        String tmpCatID = "";
        String tmpFields = "";

        StringBuilder builder = new StringBuilder();
        // Unlike the Push-style builders, this path begins with a slash.
        builder.append("/PJlist?cmd=r&catid=");

        // 如果是 STK 開頭，就去掉它
        if (catid.startsWith("STK") || catid.startsWith("Stk") || catid.startsWith("stk")) {
            // Only these three spellings are stripped, so "sTK12" passes through unchanged,
            // "STK12" becomes "12" and a bare "STK" becomes an empty catid.
            tmpCatID = catid.substring(3, catid.length());
        } else {
            tmpCatID = catid;
        }

        builder.append(tmpCatID);

        builder.append("&fields=");
        if (fields == null) {
            tmpFields = STANDARD;
        } else {
            tmpFields = fields;
        }

        // For ("STK12", null, ...) the result is /PJlist?cmd=r&catid=12&fields= followed by
        // STANDARD.
        builder.append(tmpFields);

        return builder.toString();
    }

    /**
     * Builds the same /PJlist query as getSTKRange, with the FF rule below as the only difference.
     */
    public static String getFeatureList(String catid, String fields, int page, int offset) {
        String tmpCatID = "";
        String tmpFields = "";

        StringBuilder builder = new StringBuilder();
        builder.append("/PJlist?cmd=r");

        if (catid.startsWith("STK") || catid.startsWith("Stk") || catid.startsWith("stk")) {
            tmpCatID = catid.substring(3, catid.length());
        } else {
            tmpCatID = catid;
        }

        // 當以 FF 類別做 RDX Request 時候，類別號碼前面要加上 03
        if ("FF".equals(catid)) {
            tmpCatID = "03" + tmpCatID;
        }

        builder.append("&catid=");
        builder.append(tmpCatID);

        builder.append("&fields=");
        if (fields == null) {
            tmpFields = STANDARD;
        } else {
            tmpFields = fields;
        }
        builder.append(tmpFields);

        return builder.toString();
    }

    public static String getOptEX(String catid) {
        // Same as the two-argument form called with no mw parameter.
        return getOptEX(catid, null);
    }

    public static String getOptEX(String catid, String mw) {
        StringBuilder b = new StringBuilder();
        // 選擇權精靈
        b.append("/PJopt?cmd=r&catid=");
        b.append(catid);
        b.append("&fields=");
        // fields and sfields are fixed constants, so callers cannot choose other lists for this
        // request.
        b.append(OPTEX);
        b.append("&sfields=");
        b.append(OPTTarget);
        // mw is added only when it is non-null and non-empty, so "" and null produce the same URL.
        if (mw != null && mw.length() > 0) {
            b.append("&mw=");
            b.append(mw);
        }
        return b.toString();
    }

    public static String getAAcat(int treeid, String ver) {
        StringBuilder b = new StringBuilder();
        b.append("AAcat");
        b.append("?treeid=");
        b.append(treeid);
        b.append("&ver=");

        // A null ver is sent as 0, so (3, null) gives AAcat?treeid=3&ver=0.
        if (null == ver) {
            b.append("0");
        } else {
            b.append(ver);
        }

        return b.toString();
    }

    public static String getADStock(String stk) {
        // String concatenation turns a null stk into the text "null".
        return "ADStock?stk=" + stk;
    }

    /**
     * Returns two entries: the query string with pid, uid and ver, and upgrade passed back
     * unchanged as the second entry.
     */
    public static String[] getAHgpfl(String version, String upgrade) {
        StringBuffer buf = new StringBuffer();
        buf.append("AHgpfl");
        buf.append("?pid=");
        // CommonInfo values are read at call time, and StringBuffer.append writes a null reference
        // as the text "null".
        buf.append(CommonInfo.prodID);
        buf.append("&uid=");
        buf.append(CommonInfo.uniqueID);
        buf.append("&ver=");
        buf.append(version);
        return new String[]{buf.toString(), upgrade};
    }

    /**
     * Same as getAHgpfl without the ver parameter.
     */
    public static String[] getAHppfl(String upgrade) {
        StringBuffer buf = new StringBuffer();
        buf.append("AHppfl");
        buf.append("?pid=");
        buf.append(CommonInfo.prodID);
        buf.append("&uid=");
        buf.append(CommonInfo.uniqueID);
        return new String[]{buf.toString(), upgrade};
    }

    /**
     * 註冊
     */
    public static String getBAreg(String pushId, String status, String channel) {
        // Parameters go in this fixed order. device and Platform are constants, OsVersion is the
        // Android API level from Build.VERSION.SDK_INT, and AccID and Reset are sent with empty
        // values.
        StringBuffer buf = new StringBuffer();
        buf.append("BAreg");
        buf.append("?uid=");
        buf.append(CommonInfo.uniqueID);
        buf.append("&hid=");
        buf.append(PhoneInfo.imei);
        buf.append("&pid=");
        buf.append(CommonInfo.prodID);
        buf.append("&Product=");
        buf.append(CommonInfo.productName);
        buf.append("&device=PHONE");
        buf.append("&Platform=ANDROID");
        buf.append("&OsVersion=");
        buf.append(Integer.toString(Build.VERSION.SDK_INT));
        buf.append("&name=");
        buf.append(CommonInfo.getPackageName());
        buf.append("&ver=");
        buf.append(CommonInfo.getVersionCode());
        buf.append("&AccID=");
        buf.append("&Mobile=");
        // The phone value comes from MobileAuth.getUniquePhone() at call time, as the hid comes
        // from PhoneInfo.imei.
        buf.append(MobileAuth.getUniquePhone());
        buf.append("&PushID=");
        buf.append(pushId);
        buf.append("&Status=");
        buf.append(status);
        buf.append("&Channel=");
        buf.append(channel);
        buf.append("&Reset=");
        return buf.toString();
    }

    /**
     * Returns five rows of {group code, comma-terminated stock list, "NO"} in the order 01, 07,
     * 09, 11, 10; the third entry is never changed here, and a group with no matches keeps an
     * empty list.
     */
    public static String[][] getMarketStocks(String[] stkList) {
        // 不分類
        String[] g1 = {"01", "", "NO"};
        // 滬深市
        String[] g2 = {"07", "", "NO"};
        // 港市
        String[] g3 = {"09", "", "NO"};
        // 美市
        String[] g4 = {"11", "", "NO"};
        // RDX_外期
        String[] g5 = {"10", "", "NO"};

        // c holds the same arrays as g1 to g5, so the appends below show up in the returned rows.
        String[][] c = new String[][]{g1, g2, g3, g4, g5};

        for (int i = 0; i < stkList.length; i++) {
            if (stkList[i] != null) {
                // Codes without a dot, and dotted codes that match none of the suffix tests, go to
                // group 01. The tests run in order and use indexOf, not endsWith, so a code
                // containing both .SH and .HK lands in 07. Example: {"600000.SH", "X.US", "123",
                // null} gives 07 "600000.SH,", 11 "X.US,", 01 "123," and skips the null.
                if (stkList[i].indexOf(".") > -1) {
                    if (stkList[i].indexOf(".SH") > -1 || stkList[i].indexOf(".SZ") > -1) {
                        g2[1] += stkList[i] + ",";
                    } else if (stkList[i].indexOf(".HK") > -1) {
                        g3[1] += stkList[i] + ",";
                    } else if (stkList[i].indexOf(".US") > -1) {
                        g4[1] += stkList[i] + ",";
                    } else if (stkList[i].indexOf(".IF") > -1 || stkList[i].indexOf(".IO") > -1) {
                        g5[1] += stkList[i] + ",";
                    } else {
                        g1[1] += stkList[i] + ",";
                    }
                } else {
                    g1[1] += stkList[i] + ",";
                }
            }
        }
        return c;
    }

    /**
     * Type 2 sends the same codes as OPTEX_MIX, types 3 to 5 those of STOCK_WARRANTS_LIST and type
     * 1 those of STOCK_FEATURE_LIST. They are written as separate literals, so editing those
     * constants does not change this request. Any other type omits the fields parameter, and a
     * null type throws NullPointerException.
     */
    public static String gePJsubject(String stkId, String type) {
        StringBuilder b = new StringBuilder();
        b.append("/PJsubject?cmd=r");
        b.append("&stk=");
        b.append(stkId);
        b.append("&type=");
        b.append(type);

        if (type.equals("2")) {
            // Request 欄位
            b.append("&fields=");
            b.append("0009,0005,0001,0002,0104,0138");
        } else if (type.equals("3") || type.equals("4") || type.equals("5")) {
            // Request 欄位
            b.append("&fields=");
            b.append("0001,0009,0002,0113,0110,0107,0104,0138,0139");
        } else if (type.equals("1")) {
            // Request 欄位
            b.append("&fields=");
            b.append("0001,0009,0002,0138,0139,0104");
        }
        return b.toString();
    }

}
