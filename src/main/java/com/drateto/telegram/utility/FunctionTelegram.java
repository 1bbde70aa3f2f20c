/*
 * Builds the request strings sent to quote, chart, news, warrant, alert, mail and push services,
 * in two shapes: semicolon-separated key=value telegrams that start with FUN=, and query-string
 * requests of the form Service?key=value&key=value. Most builders read identity and device values
 * straight from the static state in CommonInfo, PhoneInfo, MobileAuth and TradeImpl when called,
 * so that state must be filled in before a string is built. Many telegram builders end by
 * appending commonTag(), which adds the user ID, product ID, organisation and serial number.
 * Several methods branch on CommonInfo.isRDX() and hand the work to RDXTelegram or another
 * telegram helper. Most methods only return text; getSysLogin also stores two derived strings back
 * into CommonInfo. Caller values are appended without escaping, except the note in
 * getPfNoteAddD2q.
 */
package com.drateto.telegram.utility;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.drateto.loginflow.MobileAuth;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.NetworkManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.SubscriptionPrefectureAlertDetail;
import com.drateto.variable.object.SubscriptionPrefectureDetail;
import com.drateto.variable.object.WarrantParameter;
import com.drateto.variable.object.trade.TradeImpl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class FunctionTelegram {

    private final boolean DEBUG = false;

    private final String TAG = "FunctionTelegram";

    /**
     * A one-character string holding control code 0x02; getChart2 writes it after the COUNT value
     * and the list form of getNCEX ends each stock entry with it, so records can be split on a
     * byte outside the printable range.
     */
    private static final String tag0x02 = String.valueOf((char) 0x02);

    /**
     * Created lazily by getInstance and then shared by every caller that goes through it.
     */
    private static FunctionTelegram instance;

    public static boolean isPeter = true;

    /**
     * Read by commonTag on every call, so switching it affects only strings built afterwards; when
     * true, LOGTRANS=Y is added with no closing semicolon.
     */
    static boolean logTrans = false;   // 是否要紀錄報價交易訊息的參數


    /**
     * Synchronized so that two threads reaching the first call together cannot each create an
     * instance; later calls return the same object.
     */
    public static synchronized FunctionTelegram getInstance() {
        if (instance == null) {
            instance = new FunctionTelegram();
        }

        return instance;
    }

    /**
     * Produces an AAfind query. The three dealer values are written in order, each after a fixed
     * literal, then tab, page and pagecnts follow as named parameters. Nothing is escaped, so
     * values containing '&' or '=' would split into extra parameters.
     */
    public String getAAfind(String dealer, String dealer2, String dealer3, String tab, String page, String pagecnts) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("AAfind");
        builder.append("?");
        builder.append("dealer=");
        builder.append(dealer);
        builder.append("");
        builder.append(dealer2);
        builder.append("");
        builder.append(dealer3);
        builder.append("&tab=");
        builder.append(tab);
        builder.append("&page=");
        builder.append(page);
        builder.append("&pagecnts=");
        builder.append(pagecnts);

        return builder.toString();
    }

    /**
     * Only val and market reach the output: a fixed literal, then val, then &market=. Whatever
     * query text val holds therefore comes before the market parameter.
     */
    public String getAAfind2(String market, String val, String dealer2, String dealer3) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append(val);
        builder.append("&market=");
        builder.append(market);

        return builder.toString();
    }

    /**
     * dealer follows fixed literals and type is added as &type=; neither value is escaped or
     * null-checked, so a null becomes the text null.
     */
    public String getAAjb(String dealer, String type) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("");
        builder.append(dealer);
        builder.append("&type=");
        builder.append(type);

        return builder.toString();
    }

    /**
     * Single-parameter request: the stock code is put after AAmatrix?stk= exactly as given, so a
     * comma-joined list would pass through unchanged.
     */
    public String getAAmatrix(String stk) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("AAmatrix?stk=");
        builder.append(stk);

        return builder.toString();
    }

    /**
     * Delegates with no count array, which makes getAAstrends give every stock in cmd a count of
     * 0; the two-argument version below shows the exact format.
     */
    public String getAAstrends(String cmd) {
        return getAAstrends(cmd, null);
    }

    /**
     * Same shape as getAAmatrix for the AAsubject service; stk is inserted verbatim.
     */
    public String getAAsubject(String stk) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("AAsubject?stk=");
        builder.append(stk);

        return builder.toString();
    }

    /**
     * AAtrend counterpart; a null stk is written by StringBuilder as the text null.
     */
    public String getAAtrend(String stk) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("AAtrend?stk=");
        builder.append(stk);

        return builder.toString();
    }

    /**
     * type and dispcnts are both strings, so any formatting of the count, such as leading zeros,
     * is kept exactly as the caller supplies it.
     */
    public String getABhot(String type, String dispcnts) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("ABhot?type=");
        builder.append(type);
        builder.append("&dispcnts=");
        builder.append(dispcnts);

        return builder.toString();
    }

    /**
     * The ABrank builders differ only in the service name fixed in the literal; the type code is
     * their only input and is not checked.
     */
    public String getABrank1(String type) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("ABrank1?type=");
        builder.append(type);

        return builder.toString();
    }

    /**
     * Unlike the other ABrank builders, this one also takes count, which is written after a fixed
     * literal following type.
     */
    public String getABrank12(String type, String count) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("ABrank12?type=");
        builder.append(type);
        builder.append("");
        builder.append(count);

        return builder.toString();
    }

    /**
     * Same family as getABrank1; the rank service is chosen by the fixed service name, not by the
     * type value.
     */
    public String getABrank13(String type) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("ABrank13?type=");
        builder.append(type);

        return builder.toString();
    }

    public String getABrank14(String type) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("ABrank14?type=");
        builder.append(type);

        return builder.toString();
    }

    public String getABrank15(String type) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("ABrank15?type=");
        builder.append(type);

        return builder.toString();
    }

    public String getABrank16(String type) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("ABrank16?type=");
        builder.append(type);

        return builder.toString();
    }

    public String getABrank17(String type) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("ABrank17?type=");
        builder.append(type);

        return builder.toString();
    }

    public String getABrank18(String type) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("ABrank18?type=");
        builder.append(type);

        return builder.toString();
    }

    public String getABrank19(String type) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("ABrank19?type=");
        builder.append(type);

        return builder.toString();
    }

    /**
     * ABrank2 follows the same single-type pattern as the other rank builders.
     */
    public String getABrank2(String type) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("ABrank2?type=");
        builder.append(type);

        return builder.toString();
    }

    public String getABrank20(String type) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("ABrank20?type=");
        builder.append(type);

        return builder.toString();
    }

    public String getABrank23(String type) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("ABrank23?type=");
        builder.append(type);

        return builder.toString();
    }

    /**
     * Takes a period and a raise value instead of a type; both strings go out without validation.
     */
    public String getABrank9(String period, String raise) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("ABrank9?period=");
        builder.append(period);
        builder.append("&raise=");
        builder.append(raise);

        return builder.toString();
    }

    /**
     * The parameter order here is dispcnts then type, the reverse of getABhot, so arguments must
     * not be copied between the two calls unchanged.
     */
    public String getABwrank(String dispcnts, String type) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("ABwrank?dispcnts=");
        builder.append(dispcnts);
        builder.append("&type=");
        builder.append(type);

        return builder.toString();
    }

    /**
     * Null m1 to m6 are replaced before appending so they never appear as the text null; m0 is not
     * replaced, so a null type is sent as type=null. The values are written in order m1 to m6,
     * each after a fixed literal.
     */
    public String getACcalc(String m0, String m1, String m2, String m3, String m4, String m5, String m6) {
        StringBuilder builder = new StringBuilder();
        m1 = (m1 == null) ? "" : m1;
        m2 = (m2 == null) ? "" : m2;
        m3 = (m3 == null) ? "" : m3;
        m4 = (m4 == null) ? "" : m4;
        m5 = (m5 == null) ? "" : m5;
        m6 = (m6 == null) ? "" : m6;
        builder.append("");
        builder.append("ACcalc?");
        builder.append("type=");
        builder.append(m0);
        builder.append("");
        builder.append(m1);
        builder.append("");
        builder.append(m2);
        builder.append("");
        builder.append(m3);
        builder.append("");
        builder.append(m4);
        builder.append("");
        builder.append(m5);
        builder.append("");
        builder.append(m6);

        return builder.toString();
    }

    /**
     * Builds the warrant list query from a WarrantParameter, which must not be null. Null string
     * fields are blanked, numeric filters below zero are sent as 0, a page size of zero or less
     * becomes 50 and a page of zero or less becomes 1. Example: type -1, PCNT 0 and page 0 produce
     * type=0, pagecnts=50 and page=1.
     */
    public String getAClist(WarrantParameter parameter) {
        StringBuilder builder = new StringBuilder();
        builder.append("AClist?");
        builder.append("pid=");
        builder.append((parameter.getSecurities() == null) ? "" : parameter.getSecurities());
        builder.append("");
        builder.append((parameter.getQueryStockName() == null) ? "" : parameter.getQueryStockName());
        builder.append("");
        builder.append((parameter.getProductMarketType() == null) ? "" : parameter.getProductMarketType());

        builder.append("&type=");
        builder.append((parameter.getType() < 0) ? 0 : parameter.getType());
        builder.append("&side=");
        builder.append((parameter.getSide() < 0) ? 0 : parameter.getSide());
        builder.append("&days=");
        builder.append((parameter.getDays() < 0) ? 0 : parameter.getDays());
        builder.append("&lever=");
        builder.append((parameter.getLeverage() < 0) ? 0 : parameter.getLeverage());
        builder.append("&ratio=");
        builder.append((parameter.getRatio() < 0) ? 0 : parameter.getRatio());
        builder.append("&pagecnts=");
        // Page defaults to 1 here, while sendQRYWRNTDT sends 0 for the same input, so the two
        // builders do not treat a missing page alike.
        builder.append((parameter.getPCNT() <= 0) ? 50 : parameter.getPCNT());
        builder.append("&page=");
        builder.append((parameter.getPage() <= 0) ? 1 : parameter.getPage());

        return builder.toString();
    }

    /**
     * The stock code is inserted verbatim after the fixed service prefix.
     */
    public String getADBullBearTrend(String stk) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("ADBullBearTrend?stk=");
        builder.append(stk);

        return builder.toString();
    }

    /**
     * The symbol is the only variable part; the service name and key come from the fixed literals
     * written before it.
     */
    public String getADCorp(String symbol) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("");
        builder.append(symbol);

        return builder.toString();
    }

    /**
     * The argument is named stk but is written as the type= value.
     */
    public String getADCross(String stk) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("ADCross?type=");
        builder.append(stk);

        return builder.toString();
    }

    /**
     * stk is written as the type= value and mode follows it after a fixed literal.
     */
    public String getADDiag(String stk, String mode) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("ADDiag?type=");
        builder.append(stk);
        builder.append("");
        builder.append(mode);

        return builder.toString();
    }

    /**
     * The literal already contains '?&', so the query begins with an empty parameter before stk=.
     */
    public String getADDividend(String stk) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("ADDividend?&stk=");
        builder.append(stk);

        return builder.toString();
    }

    public String getADFinDiag(String stk) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("");
        builder.append(stk);

        return builder.toString();
    }

    public String getADLoanStk(String symbol) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("");
        builder.append(symbol);

        return builder.toString();
    }

    public String getADMT(String symbol) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("");
        builder.append(symbol);

        return builder.toString();
    }

    /**
     * Takes no input; the request is formed from fixed literals only, so every call returns the
     * same text.
     */
    public String getADNewsCat() {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("");

        return builder.toString();
    }

    /**
     * Four-argument form without a page; startDate follows type after a fixed literal, and none of
     * the values is escaped. The five-argument overload further down adds &page= between pagecnts
     * and guid.
     */
    public String getADNewsExp(String type, String startDate, String pageCount, String guid) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("ADNewsExp?type=");
        builder.append(type);
        builder.append("");
        builder.append(startDate);
        builder.append("&pagecnts=");
        builder.append(pageCount);
        builder.append("&guid=");
        builder.append(guid);
        return builder.toString();
    }

    /**
     * mid is the only input and is written after ADWave?mid= unchanged.
     */
    public String getADWave(String mid) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("ADWave?mid=");
        builder.append(mid);

        return builder.toString();
    }

    /**
     * Returns null instead of a request when s0 is null, so callers must handle a null result;
     * otherwise s0 follows fixed literals.
     */
    public String getAEget(String s0) {
        if (s0 == null) {
            return null;
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("");
            builder.append("");
            builder.append(s0);

            return builder.toString();
        }
    }

    /**
     * No-argument form that returns a fixed literal and does not go through the one-argument
     * version.
     */
    public String getAEget() {
        return "";
    }

    /**
     * GETALERT telegram that writes its own identity fields instead of using commonTag. s0 is
     * written after uniqueID and before the next semicolon, SNAME and HEAD are fixed to Y, and the
     * serial number from CommonInfo.getSN() is read at call time.
     */
    public String getAlert(String s0) {
        StringBuilder builder = new StringBuilder();
        builder.append("FUN=GETALERT;");
        builder.append("ID=");
        builder.append(CommonInfo.uniqueID);
        builder.append("");
        builder.append(s0);
        builder.append(";");
        builder.append("PID=");
        builder.append(CommonInfo.prodID);
        builder.append(";");
        builder.append("SNAME=");
        builder.append("Y");
        builder.append(";");
        builder.append("HEAD=");
        builder.append("Y");
        builder.append(";");
        builder.append("ORG=");
        builder.append(CommonInfo.productORG);
        builder.append("");
        builder.append(CommonInfo.getSN());
        builder.append(";");

        return builder.toString();
    }

    /**
     * GETALERTS telegram; unlike getAlert it puts ORG first and ends with
     * MobileAuth.getUniquePhone(), read at call time. s0 sits between uniqueID and the next
     * semicolon, and no commonTag is added.
     */
    public String getAlerts(String s0) {
        StringBuilder builder = new StringBuilder();
        builder.append("FUN=GETALERTS;");
        builder.append("ORG=");
        builder.append(CommonInfo.productORG);
        builder.append("");
        builder.append(CommonInfo.uniqueID);
        builder.append("");
        builder.append(s0);
        builder.append(";");
        builder.append("PID=");
        builder.append(CommonInfo.prodID);
        builder.append("");
        builder.append(MobileAuth.getUniquePhone());
        builder.append(";");

        return builder.toString();
    }

    /**
     * Query-string fetch for the PUSHALERT service; stockIdAndFlag is appended after the uid part
     * exactly as the caller prepared it.
     */
    public String getAlertsV3(String stockIdAndFlag, String unUse) {
        StringBuilder sb = new StringBuilder();
        sb.append("CAget").append("?");
        sb.append("sid=PUSHALERT").append("&");
        sb.append("uid=").append(CommonInfo.uniqueID).append("");
        sb.append(stockIdAndFlag);

        return sb.toString();
    }

    /**
     * Example: stocks "2330,2317" gives CAdel?sid=PUSHALERT&stks=2330,2317&uid= followed by
     * CommonInfo.uniqueID.
     */
    public String delAlertsV3(String stocks, String unUse) {
        return "CAdel?sid=PUSHALERT&stks=" + stocks + "&uid=" + CommonInfo.uniqueID;
    }

    /**
     * Paged form of getADNewsExp: the same fields, with &page= placed between pagecnts and guid.
     */
    public String getADNewsExp(String type, String startDate, String pageCount, String guid, String page) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("ADNewsExp?type=");
        builder.append(type);
        builder.append("");
        builder.append(startDate);
        builder.append("&pagecnts=");
        builder.append(pageCount);
        builder.append("&page=");
        builder.append(page);
        builder.append("&guid=");
        builder.append(guid);
        return builder.toString();
    }

    /**
     * All six inputs are null-guarded, unlike getACcalc where m0 is not, and each value is closed
     * by ';' before commonTag adds the identity fields.
     */
    public String getCALCWRNT(String m0, String m1, String m2, String m3, String m4, String m5) {
        StringBuilder builder = new StringBuilder();
        m0 = (m0 == null) ? "" : m0;
        m1 = (m1 == null) ? "" : m1;
        m2 = (m2 == null) ? "" : m2;
        m3 = (m3 == null) ? "" : m3;
        m4 = (m4 == null) ? "" : m4;
        m5 = (m5 == null) ? "" : m5;
        builder.append("FUN=CALCWRNT;");
        builder.append("");
        builder.append(m0);
        builder.append(";");
        builder.append("");
        builder.append(m1);
        builder.append(";");
        builder.append("");
        builder.append(m2);
        builder.append(";");
        builder.append("");
        builder.append(m3);
        builder.append(";");
        builder.append("");
        builder.append(m4);
        builder.append(";");
        builder.append("");
        builder.append(m5);
        builder.append(";");
        builder.append(commonTag());

        return builder.toString();
    }

    /**
     * Fetches PUSHALERT settings for the current uniqueID; the overload below adds a
     * caller-supplied suffix after the same prefix.
     */
    public String getCAaget() {
        StringBuilder builder = new StringBuilder();
        builder.append("CAaget?");
        builder.append("sid=PUSHALERT").append("&");
        builder.append("uid=");
        builder.append(CommonInfo.uniqueID);
        builder.append("");

        return builder.toString();
    }

    /**
     * s is appended raw after the uid part, so it must carry any delimiter it needs.
     */
    public String getCAaget(String s) {
        StringBuilder builder = new StringBuilder();
        builder.append("CAaget?");
        builder.append("sid=PUSHALERT").append("&");
        builder.append("uid=");
        builder.append(CommonInfo.uniqueID);
        builder.append("");
        builder.append(s);

        return builder.toString();
    }

    /**
     * Device registration telegram built from the IMEI, SDK level, package name, version name and
     * product name, then commonTag. modelName must not be null because equals is called on it
     * before it is written.
     */
    public String getCPNOASMS(Context context, String modelName) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("");
        builder.append(PhoneInfo.imei);
        builder.append(";");
        builder.append("");
        builder.append(Build.VERSION.SDK_INT);
        builder.append(";");
        builder.append("APNAME=");
        builder.append(CommonInfo.getPackageName());
        builder.append(";");
        builder.append("APVER=");
        builder.append(CommonInfo.getVersionName());
        builder.append(";");
        builder.append("");
        builder.append((modelName.equals("")) ? "" : modelName);
        builder.append(";");
        builder.append("PIDDESC=");
        builder.append(CommonInfo.productName);
        builder.append(";");
        builder.append(commonTag());

        return builder.toString();
    }

    /**
     * 以 RDX 協定組成 BAreg 電文
     *
     * @param modifiedPhone 手機號碼
     * @param pushId        推播 ID
     */
    public String getCPNOASMSV3(String modifiedPhone, String pushId) {
        StringBuilder sb = new StringBuilder();

        sb.append("BAreg").append("?");
        // The phone number goes out twice, here and again as Mobile, and the IMEI twice, as
        // DeviceId and after ApVersion.
        sb.append("").append(modifiedPhone);
        sb.append("&DeviceId=").append(PhoneInfo.imei);
        sb.append("&DealerId=").append(CommonInfo.prodID);
        sb.append("&Product=").append(CommonInfo.productName);
        sb.append("&Platform=GPHONE");
        sb.append("&OsType=Android");
        // OsVersion carries the numeric API level from Build.VERSION.SDK_INT, not the release name
        // that the GETMAIL builders send.
        sb.append("&OsVersion=").append(Build.VERSION.SDK_INT);
        sb.append("&ApType=").append(CommonInfo.getPackageName());
        sb.append("&ApVersion=").append(CommonInfo.getVersionName());
        sb.append("");
        sb.append(PhoneInfo.imei);
        // modifiedPhone must be non-null; the append above tolerates null, but equals here would
        // throw NullPointerException.
        sb.append("&Mobile=").append(modifiedPhone.equals("") ? "" : modifiedPhone);
        sb.append("&PushID=").append(pushId);
        sb.append("&Channel=").append("MOBILE");
        sb.append("&Reset=").append("0");
        sb.append("&charset=utf8"); // 要求回傳 charset 使用 UTF-8

        return sb.toString();
    }

    /**
     * Authentication telegram: identity, device and app fields, then the push ID, auth code, error
     * value and time, each closed by ';', then commonTag. pushId and authCode must be non-null
     * because equals is called on them; authCodeErr and authCodeTime are written as given.
     */
    public String getCPNOAUTH(Context context, String pushId, String authCode, String authCodeErr, String authCodeTime) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("");
        builder.append(CommonInfo.uniqueID);
        builder.append(";");
        builder.append("");
        builder.append(PhoneInfo.imei);
        builder.append(";");
        builder.append("");
        builder.append(Build.VERSION.SDK_INT);
        builder.append(";");
        builder.append("APNAME=");
        builder.append(CommonInfo.getPackageName());
        builder.append(";");
        builder.append("APVER=");
        builder.append(CommonInfo.getVersionName());
        builder.append(";");
        builder.append("");
        builder.append((pushId.equals("")) ? "" : pushId);
        builder.append(";");
        builder.append("");
        builder.append((authCode.equals("")) ? "" : authCode);
        builder.append(";");
        builder.append("");
        builder.append(authCodeErr);
        builder.append(";");
        builder.append("");
        builder.append(authCodeTime);
        builder.append(";");
        builder.append(commonTag());

        return builder.toString();
    }

    /**
     * GETCHART telegram with ID, two date-like values, optional flag and fun segments, COUNT and a
     * fixed FLAG=6; it does not append commonTag.
     */
    public String getChart(String s1, String d1, String d2, String flag,
                           String fun, String count) {
        StringBuilder builder = new StringBuilder();
        builder.append("FUN=");
        builder.append("GETCHART");
        builder.append(";");
        builder.append("ID=");
        builder.append(s1);
        builder.append(";");
        builder.append("");
        builder.append(d1);

        builder.append(";");
        builder.append("");
        builder.append(d2);
        builder.append(";");

        // The flag segment is skipped when flag is empty, so no stray ';' appears; a null flag
        // throws here.
        if (flag.length() > 0) {
            builder.append("");
            builder.append(flag);
            builder.append(";");
        }
        // Same rule for fun: written only when non-empty, and it must not be null.
        if (fun.length() > 0) {
            builder.append("");
            builder.append(fun);
            builder.append(";");
        }
        builder.append("COUNT=");
        builder.append(count);
        builder.append(";");
        builder.append("FLAG=");
        builder.append("6");
        builder.append(";");

        return builder.toString();
    }

    /**
     * Shortcut that builds the GETCHART2 telegram with specialTag false.
     */
    public String getChart2(String s1, String d1, String d2, String flag,
                            String fun, String count) {
        return getChart2(s1, d1, d2, flag, fun, count, false);
    }

    /**
     * GETCHART2 packs the query into one field: the T value from flag, then a group built from d2,
     * s1 and d1, EDATE taken from fun, and COUNT, separated by commas. The group ends with the
     * 0x02 marker before ';' and commonTag.
     */
    public String getChart2(String s1, String d1, String d2, String flag,
                            String fun, String count, boolean specialTag) {
        StringBuilder builder = new StringBuilder();
        builder.append("FUN=");
        builder.append("GETCHART2");
        builder.append(";");
        builder.append("T=");
        // specialTag only chooses which fixed literal comes before flag in the T field.
        if (!specialTag) {
            builder.append("");
        } else {
            builder.append("");
        }
        builder.append(flag);

        builder.append(";");
        builder.append("TYPE=");
        builder.append(d2);
        builder.append("");
        builder.append(s1);
        builder.append("");
        builder.append(d1);
        builder.append(",");
        builder.append("EDATE=");
        builder.append(fun);
        builder.append(",");
        builder.append("COUNT=");
        builder.append(count);
        builder.append(tag0x02);
        builder.append(";");
        builder.append(commonTag());

        return builder.toString();
    }


    /**
     * Query form of a chart request. A range that is non-null, non-empty and not "0" is used
     * instead of preOrAfterDay; beginDay only sets a flag of 1 when non-empty and 0 otherwise, and
     * must not be null. Example: range "60" sends 60, range "0" falls back to preOrAfterDay.
     */
    public String getChartRDX(String symbol, String oneType, String beginDay, String preOrAfterDay, String range, boolean append02) {
        if (range != null && range.length() > 0 && !range.equals("0")) {
            return "" + symbol + "&type=" + oneType + "" + (!beginDay.equals("") ? 1 : 0) + "" + range;
        }

        return "" + symbol + "&type=" + oneType + "" + (!beginDay.equals("") ? 1 : 0) + "" + preOrAfterDay;
    }

    /**
     * GETDEALSD telegram: s0 and s both go into the ID segment before its ';', COUNT is fixed at
     * 9999 and FLAG at 6, and one more ';' is appended after commonTag.
     */
    public String getDealVol(String s0, String s, String order) {
        StringBuilder builder = new StringBuilder();
        builder.append("FUN=");
        builder.append("GETDEALSD");
        builder.append(";");
        builder.append("ID=");
        builder.append(s0);
        builder.append("");
        builder.append(s);
        builder.append(";");
        builder.append("COUNT=9999");
        builder.append(";");
        builder.append("ORDER=");
        builder.append(order);
        builder.append(";");
        builder.append("FLAG=6");
        builder.append(";");
        builder.append(commonTag());
        builder.append(";");

        return builder.toString();
    }

    /**
     * @param symbol 證券代號
     * @param order  排序方式
     * @return 依照 RDX 協定組成的電文
     */
    public String getDealVolV3(String symbol, String order) {
        // Only the symbol and the order value go into this RDX request; no identity fields or
        // commonTag are added.
        StringBuilder sb = new StringBuilder();
        // symbol
        sb.append("").append(symbol);
        // order
        sb.append("&ordr=").append(order);

        return sb.toString();
    }

    //得到詳閱批次發送內容
    public String getDetailBatchPush(String pushCode) {
        // pushCode is the only input and is appended after a fixed literal without escaping.
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append(pushCode);

        return builder.toString();

    }

    /**
     * Under RDX the stock query is passed to RDXTelegram.getSTK with a fixed field-code string;
     * otherwise a GETSTK telegram is written with TPID and FLAG=6, which getGOSTK leaves out.
     */
    public String getEOSTK(String stk) {
        if (CommonInfo.isRDX()) {
            return RDXTelegram.getSTK(stk, "01234abcdefghijklmnopqrxsytCDEFGHIKLMWRSTUV");
        }
        StringBuilder builder = new StringBuilder();
        builder.append("FUN=GETSTK;");
        builder.append("S=");
        builder.append(stk);
        builder.append("");
        builder.append("");
        // HKType "0" is replaced by a fixed literal; any other value is sent unchanged.
        builder.append((CommonInfo.HKType.equals("0")) ? "" : CommonInfo.HKType);
        builder.append(";");
        builder.append("TPID=");
        builder.append(CommonInfo.prodID);
        builder.append(";");
        builder.append("FLAG=");
        builder.append("6");
        builder.append(";");
        builder.append(commonTag());

        return builder.toString();
    }

    /**
     * Goes through RDXTelegram whatever isRDX() returns, passing null as the second argument.
     */
    public String getFeatureList(String featureId, int index, int currentPage) {
        return RDXTelegram.getFeatureList(featureId, null, index, currentPage);
    }


    /**
     * The user in this SpPushApplyGet query is chosen three ways: RDX uses uniqueID, a branch
     * keyed on prodID uses fetUserId behind its own prefix, and the rest use userId. The stock=
     * field is the last item and has no value here; the overload below fills in a symbol.
     */
    public String getFQSAlert() {
        if (CommonInfo.isRDX()) {
            return "FUN=GFQS;UTF8=Y;QS=SpPushApplyGet;sid=PUSHALERT;UserID=" + CommonInfo.uniqueID + ";stock=";
        }

        if (CommonInfo.prodID.equals("") || CommonInfo.prodID.equals("") || CommonInfo.prodID.equals("")) {
            return "" + CommonInfo.fetUserId + ";stock=";
        }

        return "FUN=GFQS;UTF8=Y;QS=SpPushApplyGet;sid=PUSHALERT;UserID=" + CommonInfo.userId + ";stock=";
    }

    /**
     * Returns null for a null symbol; otherwise a GFQS SpPdaApplyStock request with UTF8=Y and the
     * symbol as the last field, with no closing ';' and no commonTag.
     */
    public String getFQS(String symbol) {
        if (symbol == null) {
            return null;
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("FUN=");
            builder.append("GFQS");
            builder.append(";");
            builder.append("UTF8=");
            builder.append("Y");
            builder.append(";");
            builder.append("QS=");
            builder.append("SpPdaApplyStock");
            builder.append(";");
            builder.append("stock=");
            builder.append(symbol);

            return builder.toString();
        }
    }

    /**
     * No-argument form that returns a fixed literal.
     */
    public String getFQS() {
        return "";
    }

    /**
     * Same three-way choice of user field as the no-argument getFQSAlert, with symbol appended
     * after stock=.
     */
    public String getFQSAlert(String symbol) {
        if (CommonInfo.isRDX()) {
            return "FUN=GFQS;UTF8=Y;QS=SpPushApplyGet;sid=PUSHALERT;UserID=" + CommonInfo.uniqueID + ";stock=" + symbol;
        }

        if (CommonInfo.prodID.equals("") || CommonInfo.prodID.equals("") || CommonInfo.prodID.equals("")) {
            return "" + CommonInfo.fetUserId + ";stock=" + symbol;
        }

        return "FUN=GFQS;UTF8=Y;QS=SpPushApplyGet;sid=PUSHALERT;UserID=" + CommonInfo.userId + ";stock=" + symbol;
    }

    /**
     * GETFILE telegram. Null filename, infoType and s0 are blanked, and a null date is replaced by
     * a fixed 14-character string of zeros. productId goes into PID while ORG comes from
     * CommonInfo; no commonTag is added.
     */
    public String getFile(String filename, String date, String infoType,
                          String s0, String productId) {

        StringBuilder builder = new StringBuilder();
        builder.append("FUN=");
        builder.append("GETFILE");
        builder.append(";");
        builder.append("");
        builder.append((filename == null) ? "" : filename);
        builder.append(";");
        builder.append("");
        builder.append((date == null) ? "00000000000000" : date);
        builder.append(";");
        builder.append("DIR=");
        builder.append((infoType == null) ? "" : infoType);
        builder.append(";");
        builder.append("");
        builder.append((s0 == null) ? "" : s0);
        builder.append(";");
        builder.append("PID=");
        builder.append(productId);
        builder.append(";");
        builder.append("ORG=");
        builder.append(CommonInfo.productORG);
        builder.append(";");

        return builder.toString();
    }

    /**
     * Uses CommonInfo.prodID as the product ID.
     */
    public String getFile(String filename, String date, String infoType, String s0) {
        return getFile(filename, date, infoType, s0, CommonInfo.prodID);
    }

    /**
     * publishTime and flag each follow a fixed literal and are closed by ';' before commonTag.
     */
    public String getGETJW(String publishTime, String flag) {

        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("");
        builder.append(publishTime);
        builder.append(";");
        builder.append("");
        builder.append(flag);
        builder.append(";");
        builder.append(commonTag());

        return builder.toString();
    }

    /**
     * RDX-style counterpart that carries only the timestamp after a fixed literal.
     */
    public String getGETJWV3(String timestamp) {
        StringBuilder sb = new StringBuilder();
        sb.append("").append(timestamp);

        return sb.toString();
    }

    /**
     * The port1 argument is written as PID. phone and end follow ORG, and getUniquePhone() is
     * appended directly after end before the closing ';'.
     */
    public String getGETMAILDC(String port1, String phone, String end) {
        StringBuilder builder = new StringBuilder();
        builder.append("FUN=");
        builder.append("GETMAILDC");
        builder.append(";");
        builder.append("ID=");
        builder.append(CommonInfo.uniqueID);
        builder.append(";");
        builder.append("PID=");
        builder.append(port1);
        builder.append(";");
        builder.append("ORG=");
        builder.append(CommonInfo.productORG);
        builder.append("");
        builder.append(phone);
        builder.append("");
        builder.append(end);
        builder.append(MobileAuth.getUniquePhone());
        builder.append(";");

        return builder.toString();
    }

    public String getGETMAILDC_V3(String msgId, String phone) {
        StringBuilder sb = new StringBuilder();
        // service name
        sb.append("BAsno").append("?");
        // uuid
        sb.append("uid=").append(CommonInfo.uniqueID).append("");
        sb.append("");
        // serial number
        sb.append("&SerialNo=").append(msgId); // 注意, 大寫

        return sb.toString();
    }

    /**
     * Mail list telegram: port1 goes into PID, OS carries Android plus the release name, then end,
     * the serial number, package name, version code, phone, page and pageExtra follow in that
     * order. getUniquePhone() closes it and there is no commonTag.
     */
    public String getGETMAIL(String port1, String phone, String page, String pageExtra, String end) {

        StringBuilder builder = new StringBuilder();
        builder.append("FUN=");
        builder.append("GETMAIL");
        builder.append(";");
        builder.append("ID=");
        builder.append(CommonInfo.uniqueID);
        builder.append(";");
        builder.append("ORG=");
        builder.append(CommonInfo.productORG);
        builder.append(";");
        builder.append("PID=");
        builder.append(port1);
        builder.append(";");
        builder.append("OS=");
        builder.append("Android");
        builder.append(" ");
        // ";" 為參數分隔符號, 需替換掉
        builder.append(Build.VERSION.RELEASE.replaceAll(";", "@"));
        builder.append("");
        builder.append(end);
        builder.append("");
        builder.append(CommonInfo.getSN());
        builder.append(";");
        builder.append("APNAME=");
        builder.append(CommonInfo.getPackageName());
        builder.append(";");
        builder.append("APVER=");
        // APVER here is the version code, whereas getCPNOASMS and getCPNOAUTH send the version
        // name.
        builder.append(CommonInfo.getVersionCode());
        builder.append("");
        builder.append(phone);
        builder.append(";");
        builder.append("PAGE=");
        builder.append(page);
        builder.append("");
        builder.append(pageExtra);
        builder.append("");
        builder.append(MobileAuth.getUniquePhone());
        builder.append(";");

        return builder.toString();
    }

    /**
     * BAmsg query: uid with uniqueID, then the IMEI, major, Page and end, each after its own
     * literal.
     */
    public String getGETMAIL_V3(String major, String page, String end, String end2) {
        StringBuilder sb = new StringBuilder();

        // service name
        sb.append("BAmsg").append("?");
        // uuid
        sb.append("uid=").append(CommonInfo.uniqueID).append("");
        sb.append(PhoneInfo.imei);
        sb.append("").append(major);
        // page
        sb.append("&Page=").append(page);
        sb.append("");
        sb.append(end);

        return sb.toString();
    }

    /**
     * Same RDX branch as getEOSTK; the non-RDX telegram has only S, the HKType value and
     * commonTag, with no TPID or FLAG.
     */
    public String getGOSTK(String s1) {
        if (CommonInfo.isRDX()) {
            return RDXTelegram.getSTK(s1, "01234abcdefghijklmnopqrxsytCDEFGHIKLMWRSTUV");
        }
        StringBuilder builder = new StringBuilder();
        builder.append("FUN=");
        builder.append("GETSTK");
        builder.append(";");
        builder.append("S=");
        builder.append(s1);
        builder.append("");
        builder.append("");
        builder.append((CommonInfo.HKType.equals("0")) ? "" : CommonInfo.HKType);
        builder.append(";");
        builder.append("");
        builder.append(commonTag());


        return builder.toString();
    }

    /**
     * GETHOT telegram: d1 and flag are ints written as decimal text in the IDX segment, and s1 is
     * the HT value sent with UTF8=Y.
     */
    public String getHot(String s1, int d1, int flag) {

        StringBuilder builder = new StringBuilder();
        builder.append("FUN=");
        builder.append("GETHOT");
        builder.append(";");
        builder.append("IDX=");
        builder.append(d1);
        builder.append("");
        builder.append(flag);
        builder.append(";");
        builder.append("UTF8=");
        builder.append("Y");
        builder.append(";");
        builder.append("HT=");
        builder.append(s1);
        builder.append(";");
        builder.append(commonTag());

        return builder.toString();
    }

    /**
     * Example: getMesg("Push") returns "Push?"; callers append their own parameters.
     */
    public String getMesg(String service) {
        return service + "?";
    }

    /**
     * The field order is fixed: date, algorithm and an indexTab literal, then IDX from marketIdx,
     * SEC from minPrice, DATE from maxPrice and SECC from modify. Parameter names do not match the
     * keys they fill, so a change should follow the keys.
     */
    public String getNC(String date, String algorithm, boolean indexTab, String marketIdx,
                        String minPrice, String maxPrice, String modify) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append(date);
        builder.append("");
        builder.append(algorithm);
        builder.append("");
        builder.append(indexTab ? "" : "");
        builder.append(";");
        builder.append("IDX=");
        builder.append(marketIdx);
        builder.append(";");
        builder.append("SEC=");
        builder.append(minPrice);
        builder.append(";");
        builder.append("DATE=");
        builder.append(maxPrice);
        builder.append(";");
        builder.append("SECC=");
        builder.append(modify);
        builder.append(";");
        builder.append(commonTag());

        return builder.toString();
    }

    /**
     * Single-stock GETNCEX: values are written as comma-separated key:value pairs and FLAG is 6A,
     * unlike the list form below, which uses FLAG=6 and the 0x02 separator.
     */
    public String getNCEX(boolean tab, String stockId, String divideLine, String SEC0, String DATE0,
                          String SECC0, String IDX0) {
        StringBuilder builder = new StringBuilder();
        builder.append("FUN=GETNCEX;");
        builder.append("");
        builder.append("");
        builder.append("");
        builder.append(stockId);
        builder.append(",");
        builder.append("");
        builder.append(divideLine);
        builder.append(",");
        builder.append("SEC:");
        builder.append(SEC0);
        builder.append(",");
        builder.append("DATE:");
        builder.append(DATE0);
        builder.append(",");
        builder.append("SECC:");
        builder.append(SECC0);
        builder.append(",");
        builder.append("IDX:");
        builder.append(IDX0);
        builder.append(";");
        builder.append("FLAG=");
        builder.append("6A");
        builder.append(";");
        builder.append(commonTag());

        return builder.toString();
    }

    /**
     * Multi-stock GETNCEX. STOCK_IDs and divideLines are required and must have equal sizes, or an
     * empty string is returned. The other lists are optional: when null or shorter than the stock
     * list, SEC, DATE and SECC fall back to a fixed literal and IDX to 0. Example: two stocks with
     * one IDX0s entry give that entry first, then IDX:0.
     */
    public String getNCEX(boolean tab, ArrayList<String> STOCK_IDs, ArrayList<String> divideLines, ArrayList<String> SEC0s, ArrayList<String> DATE0s, ArrayList<String> SECC0s, ArrayList<String> IDX0s) {
        if (STOCK_IDs == null || divideLines == null) {
            return "";
        }
        if (STOCK_IDs.size() != divideLines.size()) {
            return "";
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("FUN=GETNCEX;");
            builder.append("");

            for (int i = 0; i < STOCK_IDs.size(); i++) {
                builder.append("");
                builder.append(STOCK_IDs.get(i));
                builder.append(",");
                builder.append("");
                builder.append(divideLines.get(i));
                builder.append(",");
                builder.append("SEC:");
                if (SEC0s == null || SEC0s.size() <= i) {
                    builder.append("");
                } else {
                    builder.append(SEC0s.get(i));
                }
                builder.append(",");
                builder.append("DATE:");
                if (DATE0s == null || DATE0s.size() <= i) {
                    builder.append("");
                } else {
                    builder.append(DATE0s.get(i));
                }
                builder.append(",");
                builder.append("SECC:");
                if (SECC0s == null || SECC0s.size() <= i) {
                    builder.append("");
                } else {
                    builder.append(SECC0s.get(i));
                }
                builder.append(",");
                builder.append("IDX:");
                if (IDX0s == null || IDX0s.size() <= i) {
                    builder.append("0");
                } else {
                    builder.append(IDX0s.get(i));
                }
                // Each stock entry ends with 0x02 because commas already separate the fields
                // inside an entry.
                builder.append(tag0x02);
            }

            builder.append("");
            builder.append(";");
            builder.append("FLAG=");
            builder.append("6");
            builder.append(";");
            builder.append(commonTag());

            return builder.toString();
        }
    }

    /**
     * stk is appended after a fixed literal with no checks.
     */
    public String getNativeAfterGFQS(String stk) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append(stk);

        return builder.toString();
    }

    /**
     * Defaults COUNT to 50.
     */
    public String getNews(String dealer, String status) {
        return getNews(dealer, status, "50");
    }

    /**
     * GETNEWS telegram: dealer goes into TYPE, status into CLASS and COUNT is passed as a string,
     * followed by commonTag.
     */
    public String getNews(String dealer, String status, String COUNT) {

        StringBuilder builder = new StringBuilder();
        builder.append("FUN=");
        builder.append("GETNEWS");
        builder.append(";");
        builder.append("TYPE=");
        builder.append(dealer);
        builder.append(";");
        builder.append("CLASS=");
        builder.append(status);
        builder.append(";");
        builder.append("COUNT=");
        builder.append(COUNT);
        builder.append("");
        builder.append(commonTag());

        return builder.toString();
    }

    /**
     * Five-argument overload that writes ORG and PID itself and adds no commonTag; symbol follows
     * SUBCLASS= and subSymbol comes after it before the closing ';'.
     */
    public String getNews(String productId, String dealer, String status, String symbol, String subSymbol) {
        StringBuilder builder = new StringBuilder();
        builder.append("FUN=GETNEWS;");
        builder.append("ORG=" + CommonInfo.productORG + ";");
        builder.append("PID=" + productId + ";");
        builder.append("TYPE=" + dealer + ";");
        builder.append("CLASS=" + status + ";");

        builder.append("SUBCLASS=" + symbol);
        builder.append("" + subSymbol + ";");

        return builder.toString();
    }

    /**
     * WEB is fixed to Y and key is written unescaped, so a ';' in it would start a new field.
     */
    public String getNewsDoc(String seqNum, String key) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append(seqNum);
        builder.append(";");
        builder.append("WEB=");
        builder.append("Y");
        builder.append(";");
        builder.append("KEY=");
        builder.append(key);
        builder.append(";");
        builder.append(commonTag());

        return builder.toString();
    }

    //選擇權
    public String getOpt(String s2, int s3, int count, String s0) {

        // GETOPT telegram: s3 and count are ints written after S, and the s0 segment appears only
        // when s0 is non-empty; s0 must not be null.
        StringBuilder builder = new StringBuilder();
        builder.append("FUN=");
        builder.append("GETOPT");
        builder.append(";");
        builder.append("S=");
        builder.append(s2);
        builder.append(";");
        builder.append("");
        builder.append("");
        builder.append(s3);
        builder.append("");
        builder.append(count);
        builder.append(";");
        if (s0.length() > 0) {
            builder.append("");
            builder.append(s0);
            builder.append(";");
        }
        builder.append(commonTag());

        return builder.toString();
    }


    /**
     * Same as getOpt but named GETOPTEX and with a FLAG field between the count and the optional
     * s0 segment.
     */
    public String getOptEX(String s2, int s3, int count, String s0) {

        StringBuilder builder = new StringBuilder();

        builder.append("FUN=");
        builder.append("GETOPTEX");
        builder.append(";");
        builder.append("S=");
        builder.append(s2);
        builder.append(";");

        builder.append("");
        builder.append("");
        builder.append("");
        builder.append(s3);
        builder.append("");
        builder.append(count);
        builder.append(";");

        builder.append("FLAG=");
        builder.append("");

        builder.append(";");

        if (s0.length() > 0) {
            builder.append("");
            builder.append(s0);
            builder.append(";");
        }
        builder.append(commonTag());

        return builder.toString();
    }

    /**
     * Writes its own ID, PID and serial fields instead of using commonTag; id goes into STKID and
     * s0 into TYPE.
     */
    public String getPHot(String id, String s0) {

        StringBuilder builder = new StringBuilder();
        builder.append("FUN=");
        builder.append("GETPHOT");
        builder.append(";");
        builder.append("ID=");
        builder.append(CommonInfo.uniqueID);
        builder.append(";");
        builder.append("PID=");
        builder.append(CommonInfo.prodID);
        builder.append("");
        builder.append(CommonInfo.getSN());
        builder.append(";");
        builder.append("STKID=");
        builder.append(id);
        builder.append(";");
        builder.append("TYPE=");
        builder.append(s0);
        builder.append(";");

        return builder.toString();
    }

    /**
     * token is followed by &reset=1.
     */
    public String getPJidx(String token) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append(token);
        builder.append("&reset=1");

        return builder.toString();
    }

    /**
     * Only note is URL-encoded, so spaces become '+' and reserved characters are percent-escaped,
     * e.g. "a b&c" becomes "a+b%26c"; uuid, sno and uid are written raw. A null note makes
     * URLEncoder.encode throw.
     */
    public String getPfNoteAddD2q(String uuid, String sno, String note, String uid) {
        StringBuilder tempString = new StringBuilder();

        try {
            // 確保有 encode 成 UTF8
            String utf8String = URLEncoder.encode(note, "utf-8");

            tempString.append("");
            tempString.append("uid=").append(uuid);
            tempString.append("").append(sno);
            tempString.append("&note=").append(utf8String);
            tempString.append("").append(uid);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

            // The builder is replaced, not reused, so nothing appended before the exception leaks
            // into the fallback, which sends note unencoded.
            tempString = new StringBuilder();
            tempString.append("");
            tempString.append("uid=").append(uuid);
            tempString.append("").append(sno);
            tempString.append("&note=").append(note);
            tempString.append("").append(uid);
        }

        return tempString.toString();

    }

    /**
     * noteId follows uid after a fixed literal.
     */
    public String getPfNoteDeleteD2q(String uuid, String noteId) {

        StringBuilder builder = new StringBuilder();

        builder.append("PfNoteDeleteD2q").append("?");
        builder.append("uid=").append(uuid);
        builder.append("").append(noteId);

        return builder.toString();
    }

    /**
     * uid, curPage, pageSize and context are written in that order; pageSize is the one value
     * whose key, &psize=, is written here.
     */
    public String getPfNoteGetD2q(String uid, String curPage, String pageSize, String context) {
        StringBuilder builder = new StringBuilder();

        builder.append("");
        builder.append(uid).append("");
        builder.append(curPage).append("&psize=").append(pageSize);
        builder.append("").append(context);

        return builder.toString();

    }

    /**
     * Name search with COUNT fixed at 100, FLAG=6 and UTF8=Y; index is written as IDX. The
     * five-argument overload lets the caller set COUNT and has no FLAG field.
     */
    public String getQuerySTKName(String name, String filter, int index, String market) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("IDX=");
        builder.append(index);
        builder.append(";");
        builder.append("COUNT=100;");
        builder.append("F=");
        builder.append(filter);
        builder.append(";");
        builder.append("UTF8=");
        builder.append("Y");
        builder.append(";");
        builder.append("NAME=");
        builder.append(name);
        builder.append(";");
        builder.append("MARKET=");
        builder.append(market);
        builder.append(";");
        builder.append("FLAG=");
        builder.append("6");
        builder.append(";");
        builder.append(commonTag());
        return builder.toString();
    }

    /**
     * A null count falls back to 100, matching the four-argument form; filter here follows a fixed
     * literal instead of F=.
     */
    public String getQuerySTKName(String name, String count, String filter, int index, String market) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("IDX=");
        builder.append(index);
        builder.append(";");
        if (count == null) {
            builder.append("COUNT=100;");
        } else {
            builder.append("COUNT=");
            builder.append(count);
            builder.append(";");
        }
        builder.append("");
        builder.append(filter);
        builder.append(";");
        builder.append("UTF8=");
        builder.append("Y");
        builder.append(";");
        builder.append("NAME=");
        builder.append(name);
        builder.append(";");
        builder.append("MARKET=");
        builder.append(market);
        builder.append(";");
        builder.append(commonTag());
        return builder.toString();
    }

    /**
     * sn, s and stk are joined after a fixed literal with no separators added here.
     */
    public String getRDXSpStockAfter(String sn, String s, String stk) {
        StringBuilder builder = new StringBuilder();
        builder.append("").append(sn);
        builder.append(s);
        builder.append(stk);

        return builder.toString();
    }

    /**
     * Two-part form of the same join.
     */
    public String getRDXSpStockAfter(String sn, String stk) {
        return sn + "" + stk;
    }

    /**
     * Writes PID, uniqueID and ORG, then extra, stockId and forExchange in that order, so the last
     * parameter comes first in the output. DELSTKS carries deletedId and getUniquePhone() ends the
     * telegram.
     */
    public String getSETGSTKS(String productId, String stockId, String forExchange,
                              String deletedId, String extra) {
        StringBuilder builder = new StringBuilder();
        builder.append("FUN=");
        builder.append("SETGSTKS");
        builder.append(";");
        builder.append("PID=");
        builder.append(productId);
        builder.append("");
        builder.append(CommonInfo.uniqueID);
        builder.append(";");
        builder.append("ORG=");
        builder.append(CommonInfo.productORG);
        builder.append("");
        builder.append(extra);
        builder.append("");
        builder.append(stockId);
        builder.append("");
        builder.append(forExchange);
        builder.append(";");
        builder.append("DELSTKS=");
        builder.append(deletedId);
        builder.append("");
        builder.append(MobileAuth.getUniquePhone());
        builder.append(";");

        return builder.toString();
    }

    /**
     * Forwards with s5 null; the field list then depends on which builder getSTK picks.
     */
    public String getSTK(String s1) {
        return getSTK(s1, null);
    }

    /**
     * Joins codes with a trailing comma, e.g. {"2330","2317"} becomes "2330,2317,"; a null array
     * throws.
     */
    public String getSTK(String[] s1) {
        StringBuilder builder = new StringBuilder();
        for (String str : s1) {
            builder.append(str).append(",");
        }
        return getSTK(builder.toString(), null);
    }

    /**
     * Same joining as above, with an explicit field list.
     */
    public String getSTK(String[] s1, String s5) {
        StringBuilder builder = new StringBuilder();
        for (String str : s1) {
            builder.append(str).append(",");
        }
        return getSTK(builder.toString(), s5);
    }

    /**
     * Single place where quote requests pick a protocol: RDX requests go to RDXTelegram without
     * commonTag, and the other builder's output gets commonTag appended.
     */
    public String getSTK(String s1, String s5) {
        if (CommonInfo.isRDX()) {
            return RDXTelegram.getSTK(s1, s5);
        }
        return PeterTelegram.getSTK(s1, s5) + commonTag();
    }

    /**
     * 發送 FullStkQuery 資料
     *
     * @param stockExchange 證券交易所對應 code
     * @return to server telegram 資料
     */
    public String getSTKFull(String stockExchange) {
        // Non-RDX requests fall through to the two-argument form with mode 5.
        if (CommonInfo.isRDX()) {
            return RDXTelegram.getSTKFull(stockExchange);
        } else {
            return getSTKFull(stockExchange, 5);
        }
    }

    /**
     * 根據交易所取得需要的欄位
     *
     * @param s1   交易所資料
     * @param mode 模式
     * @return 電文
     */
    public String getSTKFull(String s1, int mode) {
        if (CommonInfo.isRDX()) {
            return RDXTelegram.getSTKFull(s1);
        } else {
            // The fixed field list here is longer than the one getSTKRange defaults to, and mode
            // is passed through to the non-RDX builder.
            return PeterTelegram.getSTK(s1, "012345abcdefghijklmnopqrxsytuCDEFGHIKLMWRSTUVX", mode) + commonTag();
        }
    }

    /**
     * 以逗號串接股號後, 取得 STKQuery 電文
     *
     * @param stocks      要查詢的股號
     * @param emptySymbol 附加參數
     * @return 電文
     */
    public String getSTKQuery(String stocks[], String emptySymbol) {
        // Uses RDXTelegram.getSTKQuery regardless of isRDX(); the codes are joined with a trailing
        // comma as in getSTK(String[]).
        StringBuilder builder = new StringBuilder();
        for (String str : stocks) {
            builder.append(str).append(",");
        }

        return RDXTelegram.getSTKQuery(builder.toString(), emptySymbol);
    }

    /**
     * Passes a null field list, which the non-RDX branch below replaces with a built-in list.
     */
    public String getSTKRange(String steps, int startNum, int retNumber) {
        return getSTKRange(steps, null, startNum, retNumber);
    }

    /**
     * GETRANGE telegram: s1, the field list, startNum and retNumber each end with ';', then a FLAG
     * field and commonTag. Under RDX the values go unchanged to RDXTelegram, including a null s5.
     */
    public String getSTKRange(String s1, String s5, int startNum, int retNumber) {
        if (CommonInfo.isRDX()) {
            return RDXTelegram.getSTKRange(s1, s5, startNum, retNumber);
        }

        StringBuilder builder = new StringBuilder();
        builder.append("FUN=");
        builder.append("GETRANGE");
        builder.append(";");
        builder.append("");
        builder.append(s1);
        builder.append(";");
        builder.append("");
        builder.append((s5 == null) ? "012345abcdefghijklmnrsopDEGIKLMWRSTU" : s5);

        builder.append(";");

        builder.append("");
        builder.append(String.valueOf(startNum));
        builder.append(";");
        builder.append("");
        builder.append(String.valueOf(retNumber));
        builder.append(";");
        builder.append("FLAG=");
        builder.append("");
        builder.append(";");
        builder.append(commonTag());
        return builder.toString();
    }

    /**
     * These two builders put ';' before tab, page and pagecnts instead of '&'; the All variant
     * below leaves out tab.
     */
    public String getSpPdasn2sid2(String service, String func, String tab, String currentPage, String pageCnts) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append(service);
        builder.append("");
        builder.append(func);
        builder.append(";tab=");
        builder.append(tab);
        builder.append(";page=");
        builder.append(currentPage);
        builder.append(";pagecnts=");
        builder.append(pageCnts);

        return builder.toString();
    }

    public String getSpPdasn2sid2All(String service, String func, String currentPage, String pageCnts) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append(service);
        builder.append("");
        builder.append(func);
        builder.append(";page=");
        builder.append(currentPage);
        builder.append(";pagecnts=");
        builder.append(pageCnts);

        return builder.toString();
    }

    /**
     * sn, s and stkId are joined, each after a fixed literal; the two-argument overload drops s.
     */
    public String getSpStockAfter(String sn, String s, String stkId) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append(sn);
        builder.append("");
        builder.append(s);
        builder.append("");
        builder.append(stkId);

        return builder.toString();
    }

    public String getSpStockAfter(String sn, String stkId) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append(sn);
        builder.append("");
        builder.append(stkId);

        return builder.toString();
    }

    /**
     * Only the last two characters of code become the type, e.g. "XY12" gives type=12; a code
     * shorter than two characters makes substring throw StringIndexOutOfBoundsException.
     */
    public String getStKHot(String code) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append("ABhot?type=");
        builder.append(code.substring(code.length() - 2));

        return builder.toString();
    }

    public String getStockNews(String dealer, String status) {
        return getStockNews(dealer, status, "");
    }

    /**
     * Unlike getNews, this adds SUBCLASS and has no COUNT; symbol is followed by a fixed literal
     * and then commonTag.
     */
    public String getStockNews(String dealer, String status, String symbol) {
        return "FUN=GETNEWS;TYPE=" + dealer + ";CLASS=" + status + ";SUBCLASS=" + symbol + "" + commonTag();
    }

    public String getSysLogin(Context context, Bundle b) {
        // Three forms of the same login data are built side by side: jsonBuilder is the semicolon
        // telegram that is returned, builder is JSON text saved to
        // CommonInfo.marketInfoWebViewJSON, and getBuilder is a query URL saved to
        // CommonInfo.communicatorTelegram. Adding a field means updating each builder that should
        // carry it, and b must not be null.
        StringBuilder builder = new StringBuilder();
        StringBuilder jsonBuilder = new StringBuilder();
        StringBuilder getBuilder = new StringBuilder("http://waps.quoteservice.example/stockapi/what.asp?");
        jsonBuilder.append("FUN=SYSLOGIN;");
        // The account ID comes from the trading account only when the account object exists, is
        // logged in, and has both a branch ID and an account number; otherwise it is read from the
        // bundle.
        if (TradeImpl.account != null && TradeImpl.account.isAccountLogin()
                && !TextUtils.isEmpty(TradeImpl.account.getKeyInBID())
                && !TextUtils.isEmpty(TradeImpl.account.getKeyInAC())) {
            StringBuilder strBuilder = new StringBuilder();
            // When the typed user ID contains the branch ID and the account number is shorter than
            // the expected length, the number is left-padded with zeros. Example: length 7 and
            // account "123" give four zeros, so the ID is the branch ID followed by 0000123.
            if (TradeImpl.account.getInputUserID().contains(TradeImpl.account.getKeyInBID())
                    && TradeImpl.account.getKeyInAC().length() < TradeImpl.account.getSecuritiesAccountLength()) {
                strBuilder.append(TradeImpl.account.getKeyInBID());
                int zeroCount = TradeImpl.account.getSecuritiesAccountLength() - TradeImpl.account.getKeyInAC().length();
                for (int i = 0; i < zeroCount; i++) {
                    strBuilder.append("0");
                }
                strBuilder.append(TradeImpl.account.getKeyInAC());
            } else {
                strBuilder.append(TradeImpl.account.getKeyInBID());
                strBuilder.append(TradeImpl.account.getKeyInAC());
            }
            builder.append("");
            builder.append(strBuilder.toString());
            builder.append("\",");
            jsonBuilder.append("");
            jsonBuilder.append(strBuilder.toString());
            jsonBuilder.append(";");
            getBuilder.append("");
            getBuilder.append(strBuilder.toString());
        } else {
            jsonBuilder.append("");
            jsonBuilder.append(b.getString(""));
            jsonBuilder.append(";");
            builder.append("");
            builder.append(b.getString(""));
            builder.append("\",");
            getBuilder.append("");
            getBuilder.append(b.getString(""));
        }
        // Which literals wrap uniqueID depends on prodID and, in one branch, on a TeleCharge login
        // check; every branch writes uniqueID.
        if (CommonInfo.prodID.equals("")) {
            if (TeleCharge.isCHTLiteLogin()) {
                jsonBuilder.append("");
                jsonBuilder.append(CommonInfo.uniqueID);
                jsonBuilder.append("");
            } else {
                jsonBuilder.append("");
                jsonBuilder.append(CommonInfo.uniqueID);
                jsonBuilder.append("");
            }
        } else {
            jsonBuilder.append("");
            jsonBuilder.append(CommonInfo.uniqueID);
            jsonBuilder.append(";");
        }
        jsonBuilder.append("PID=");
        jsonBuilder.append(CommonInfo.prodID);
        jsonBuilder.append(";");

        jsonBuilder.append("ORG=");
        jsonBuilder.append(CommonInfo.productORG);
        jsonBuilder.append(";");

        jsonBuilder.append("DTYPE=");
        jsonBuilder.append(PhoneInfo.model);
        jsonBuilder.append(";");

        jsonBuilder.append("");
        jsonBuilder.append(PhoneInfo.imei);
        jsonBuilder.append(";");

        jsonBuilder.append("");
        jsonBuilder.append(Build.VERSION.SDK_INT);
        jsonBuilder.append(";");

        jsonBuilder.append("");
        jsonBuilder.append(CommonInfo.getSN());
        jsonBuilder.append(";");

        jsonBuilder.append("");
        // getCurrentIP is called again for builder and getBuilder, so the three copies may differ
        // if the connection changes in between.
        jsonBuilder.append(NetworkManager.getInstance().getCurrentIP("TWQuery", true));
        jsonBuilder.append(";");


        builder.append("").append(CommonInfo.uniqueID).append("\",");
        builder.append("\"PID\":\"").append(CommonInfo.prodID).append("\",");
        builder.append("\"ORG\":\"").append(CommonInfo.productORG).append("\",");
        builder.append("\"DTYPE\":\"").append(PhoneInfo.model).append("\",");
        builder.append("").append(PhoneInfo.imei).append("\",");
        builder.append("").append(Build.VERSION.SDK_INT).append("\",");
        builder.append("").append(CommonInfo.getSN()).append("\",");
        builder.append("").append(NetworkManager.getInstance().getCurrentIP("TWQuery", true)).append("\",");

        getBuilder.append("").append(CommonInfo.uniqueID);
        getBuilder.append("&PID=").append(CommonInfo.prodID);
        getBuilder.append("&ORG=").append(CommonInfo.productORG);
        getBuilder.append("&DTYPE=").append(PhoneInfo.model);
        getBuilder.append("");
        getBuilder.append(PhoneInfo.imei);
        getBuilder.append("");
        getBuilder.append(Build.VERSION.SDK_INT);
        getBuilder.append("");
        getBuilder.append(CommonInfo.getSN());
        getBuilder.append("");
        getBuilder.append(NetworkManager.getInstance().getCurrentIP("TWQuery", true));

        // The unique phone goes into the telegram and the JSON, but not into the query URL.
        jsonBuilder.append("").append(MobileAuth.getUniquePhone()).append(";");
        builder.append("").append(MobileAuth.getUniquePhone()).append("\",");

        String chType = TeleCharge.getChargeType();

        jsonBuilder.append("CTYPE=");
        jsonBuilder.append(chType);
        jsonBuilder.append(";");

        builder.append("\"CTYPE\":\"").append(chType).append("\",");
        getBuilder.append("&CTYPE=");
        getBuilder.append(chType);

        // NETWORK_TYPE_NAME is read without a null check, so a missing key is written as the text
        // null; ORIGIN below is guarded.
        jsonBuilder.append("").append(b.getString("NETWORK_TYPE_NAME")).append(";");
        jsonBuilder.append("").append(b.getString("")).append(";");
        builder.append("").append(b.getString("NETWORK_TYPE_NAME")).append("\",");
        getBuilder.append("").append(b.getString("NETWORK_TYPE_NAME"));

        jsonBuilder.append("ORIGIN=")
                .append(b.getString("ORIGIN") == null ? "" : b.getString("ORIGIN")).append(";");
        jsonBuilder.append(b.getString("") == null ? "" : b.getString(""))
                .append(";");
        getBuilder.append("&ORIGIN=")
                .append(b.getString("ORIGIN") == null ? "" : b.getString("ORIGIN"));

        jsonBuilder.append("PARAM=").append("M:").append(CommonInfo.showMode).append(";");
        builder.append("\"PARAM\":\"").append("M:").append(CommonInfo.showMode).append("\",");
        getBuilder.append("&PARAM=").append(CommonInfo.showMode);

        // VIEW goes into the telegram and closes the JSON object, but is not added to getBuilder.
        jsonBuilder.append("VIEW=").append(CommonInfo.marketInfoWebViewMode).append(";");
        builder.append("").append(b.getString(""));
        builder.append("\",");
        builder.append("\"VIEW\":\"").append(CommonInfo.marketInfoWebViewMode).append("\"}");
        // Side effect: the JSON is stored globally on each call, replacing the copy from any
        // earlier call.
        CommonInfo.marketInfoWebViewJSON = builder.toString();

        // The query URL is finished with START_T from CommonInfo.programStartDateTime and stored
        // globally; only the telegram is returned.
        CommonInfo.communicatorTelegram = getBuilder.append("&START_T=").append(CommonInfo.programStartDateTime).toString();
        return jsonBuilder.toString();
    }

    /**
     * GETTD telegram; s5 is written as the UTF8 value, so the caller chooses that flag's text.
     */
    public String getTD(String stkId, String infoType, String singleDate,
                        String datatype, String code, String s5) {
        StringBuilder builder = new StringBuilder();
        builder.append("FUN=");
        builder.append("GETTD");
        builder.append(";");
        builder.append("STOCKID=");
        builder.append(stkId);
        builder.append(";");
        builder.append("TYPE=");
        builder.append(infoType);
        builder.append(";");
        builder.append("DATADATE=");
        builder.append(singleDate);
        builder.append(";");
        builder.append("DATATYPE=");
        builder.append(datatype);
        builder.append(";");
        builder.append("CODE=");
        builder.append(code);
        builder.append(";");
        builder.append("UTF8=");
        builder.append(s5);
        builder.append(";");
        builder.append(commonTag());

        return builder.toString();
    }

    /**
     * code follows ORG after a fixed literal, and symbolName, minPrice and maxPrice are written
     * within the TYPE segment, each after a fixed literal, before its ';'.
     */
    public String getTS(String code, String market, String symbolName,
                        String minPrice, String maxPrice) {
        StringBuilder builder = new StringBuilder();
        builder.append("FUN=");
        builder.append("GETTS");
        builder.append(";");
        builder.append("ORG=");
        builder.append(CommonInfo.productORG);
        builder.append("");
        builder.append(code);
        builder.append(";");
        builder.append("KIND=");
        builder.append(market);
        builder.append(";");
        builder.append("TYPE=");
        builder.append(symbolName);
        builder.append("");
        builder.append(minPrice);
        builder.append("");
        builder.append(maxPrice);
        builder.append(";");
        builder.append(commonTag());

        return builder.toString();
    }

    /**
     * Tick telegram whose first segment is cgyType itself; cgyType must not be null because equals
     * is called on it below.
     */
    public String getTick(String cgyType, String stk, String fun,
                          int subtractMode, int retNumber) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append(cgyType);
        builder.append(";");
        builder.append("");
        builder.append(fun);
        builder.append(";");
        builder.append("");
        builder.append(stk);
        builder.append(";");
        builder.append("IDX=");
        builder.append(subtractMode);
        builder.append(";");
        builder.append("COUNT=");

        // COUNT is one more than retNumber; asking for 20 rows sends COUNT=21.
        builder.append(retNumber + 1);
        builder.append(";");
        //sec=Y　io=Y 內外盤顯示
        builder.append("SEC=");
        builder.append("Y");
        builder.append(";");
        builder.append("IO=");
        builder.append("Y");
        builder.append(";");
        //產品代號
        builder.append("PID=");
        builder.append(CommonInfo.prodID);
        builder.append(";");
        builder.append("ORG=");
        builder.append(CommonInfo.productORG);
        builder.append(";");
        //序號
        builder.append("");
        builder.append(CommonInfo.getSN());
        builder.append(";");
        // GETTICK adds FLAG=6 and GETETICK adds MODE=1; any other cgyType gets neither, and no
        // commonTag is appended because identity fields are written inline above.
        if (cgyType.equals("GETTICK")) {
            builder.append("FLAG=");
            builder.append("6");
            builder.append(";");
        }
        if (cgyType.equals("GETETICK")) {
            builder.append("MODE=");
            builder.append("1");
            builder.append(";");
        }

        return builder.toString();
    }

    /**
     * 取得異動明細電文
     *
     * @param fun    傳入類型
     * @param stkIdx 起始索引
     * @param count  結束索引
     * @return A string of telegram.
     */
    public String getTickV3(String fun, int stkIdx, int count) {
        StringBuilder sb = new StringBuilder();
        // fun and stkIdx each follow a fixed literal, and count is sent as edno.
        sb.append("").append(fun);
        sb.append("").append(stkIdx);
        sb.append("&edno=").append(count);
        return sb.toString();
    }

    /**
     * side is sent as type; daysType follows days in the same segment, and currentPage comes
     * before pageCounts in the PAGE segment.
     */
    public String getWRNTHEDGE(String securities, String side, String days, String daysType,
                               String hold, String pageCounts, String currentPage) {
        StringBuilder builder = new StringBuilder();

        builder.append("FUN=WRNTHEDGE;");
        builder.append("stock=");
        builder.append(securities);
        builder.append(";");
        builder.append("type=");
        builder.append(side);
        builder.append(";");
        builder.append("days=");
        builder.append(days);
        builder.append("");
        builder.append(daysType);
        builder.append(";");
        builder.append("hold=");
        builder.append(hold);
        builder.append(";");

        builder.append("PAGE=");
        builder.append(currentPage);
        builder.append("");
        builder.append(pageCounts);
        builder.append(";");
        builder.append(commonTag());

        return builder.toString();
    }

    /**
     * 取得詳細的權證資訊
     *
     * @param wrntCode 權證代碼
     * @return 回傳 Peter 格式字串
     */
    public String getWRNTINFO(final String wrntCode) {
        StringBuilder builder = new StringBuilder();

        // A null code is replaced so the telegram never carries the text null.
        final String wrntCodeStr = (wrntCode == null) ? "" : wrntCode;

        builder.append("FUN=WRNTINFO;");
        builder.append("");
        builder.append(wrntCodeStr);
        builder.append(";");
        builder.append(commonTag());

        return builder.toString();
    }

    /**
     * major and end are joined, each after a fixed literal, with no escaping.
     */
    public String sendACfind(String major, String end) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append(major);
        builder.append("");
        builder.append(end);

        return builder.toString();
    }

    /**
     * Fills the ten-argument sendDELMAIL from global state. By position, uniqueID fills ID,
     * productORG fills ORG and prodID fills PID; then come the OS release with ';' turned into
     * '@', date, getSN(), deviceId as the APNAME value, the version name as APVER, and groupId and
     * sns. Exactly one of groupId and sns must be non-null or the callee throws.
     */
    public String sendDELMAIL(String deviceId, String groupId, String sns, String date) {
        return sendDELMAIL(CommonInfo.uniqueID, CommonInfo.productORG, CommonInfo.prodID,
                Build.VERSION.RELEASE.replaceAll(";", "@"), date, CommonInfo.getSN(), deviceId,
                CommonInfo.getVersionName(), groupId, sns);
    }

    /**
     * 刪除指定信件到伺服器
     *
     * @param m0          非空時附加於電文末端
     * @param allMsgsStr  以逗號分隔欲刪除的信件編號
     * @param phoneSuffix 附加於 uid 之後
     * @return 電文字串
     */
    public String sendDELMAIL_V3(String m0, String allMsgsStr, String phoneSuffix) {
        StringBuilder sb = new StringBuilder();
        sb.append("BAdel").append("?");
        sb.append("uid=").append(CommonInfo.uniqueID);
        sb.append("").append(phoneSuffix);
        sb.append("&msgids=").append(allMsgsStr);
        // m0 must not be null because isEmpty is called on it.
        if (!m0.isEmpty()) {
            sb.append("").append(m0);
        }
        return sb.toString();
    }

    /**
     * s0 takes precedence: s1 is used only when s0 is null, and when both are null that segment is
     * skipped. s2 becomes PID, followed by uniqueID, ORG and the serial number.
     */
    public String sendGetWRNTTG(String s0, String s1, String s2) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        if (s0 != null) {
            builder.append("");
            builder.append(s0);
            builder.append(";");
        } else if (s1 != null) {
            builder.append("");
            builder.append(s1);
            builder.append(";");
        }

        builder.append("PID=");
        builder.append(s2);
        builder.append(";");

        builder.append("");
        builder.append(CommonInfo.uniqueID);
        builder.append(";");

        builder.append("ORG=");
        builder.append(CommonInfo.productORG);
        builder.append(";");

        builder.append("");
        builder.append(CommonInfo.getSN());
        builder.append(";");

        return builder.toString();
    }

    /**
     * Semicolon form of the warrant query. Null strings are blanked and negative filters become 0
     * as in getAClist, but a page of zero or less becomes 0 here, not 1. Example: page -3 and PCNT
     * 0 give PAGE=0 with a page count of 50.
     */
    public String sendQRYWRNTDT(WarrantParameter queryObj) {
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append((queryObj.getSecurities() == null) ? "" : queryObj.getSecurities());
        builder.append(";Stock=");
        builder.append((queryObj.getQueryStockName() == null) ? "" : queryObj.getQueryStockName());
        builder.append("");
        builder.append((queryObj.getProductMarketType() == null) ? "" : queryObj.getProductMarketType());
        builder.append(";type=");
        builder.append((queryObj.getType() < 0) ? 0 : queryObj.getType());
        builder.append(";side=");
        builder.append((queryObj.getSide() < 0) ? 0 : queryObj.getSide());
        builder.append(";days=");
        builder.append((queryObj.getDays() < 0) ? 0 : queryObj.getDays());
        builder.append(";lever=");
        builder.append((queryObj.getLeverage() < 0) ? 0 : queryObj.getLeverage());
        builder.append(";ratio=");
        builder.append((queryObj.getRatio() < 0) ? 0 : queryObj.getRatio());
        builder.append(";");
        builder.append("PAGE=");
        builder.append((queryObj.getPage() > 0) ? queryObj.getPage() : 0);
        builder.append("");
        builder.append((queryObj.getPCNT() <= 0) ? 50 : queryObj.getPCNT());
        builder.append(";");
        builder.append(commonTag());

        return builder.toString();
    }

    /**
     * Parameter names do not match the keys they fill: cmd goes into ID, securities into ORG,
     * lastReadId into APNAME and notifyResult into APVER. osVersion, osExtra and pageRequest
     * follow Android in the OS segment, and appV and getUniquePhone() follow APVER.
     */
    public String sendSETMAILRD(String cmd, String securities, String productId,
                                String osVersion, String osExtra, String pageRequest,
                                String lastReadId, String notifyResult, String appV) {
        StringBuilder builder = new StringBuilder();
        builder.append("FUN=");
        builder.append("SETMAILRD");
        builder.append(";");
        builder.append("ID=");
        builder.append(cmd);
        builder.append(";");
        builder.append("ORG=");
        builder.append(securities);
        builder.append(";");
        builder.append("PID=");
        builder.append(productId);
        builder.append(";");
        builder.append("OS=");
        builder.append("Android");
        builder.append(" ");
        builder.append(osVersion);
        builder.append("");
        builder.append(osExtra);
        builder.append("");
        builder.append(pageRequest);
        builder.append(";");
        builder.append("APNAME=");
        builder.append(lastReadId);
        builder.append(";");
        builder.append("APVER=");
        builder.append(notifyResult);
        builder.append("");
        builder.append(appV);
        builder.append("");
        builder.append(MobileAuth.getUniquePhone());
        builder.append(";");
        builder.append(commonTag());

        return builder.toString();
    }

    /**
     * Passes the NO_DEL marker so no DELID field is written.
     */
    public String setAlerts(String securities, String productId, String cmd, String pageRequest) {
        return setAlerts(securities, "NO_DEL", productId, cmd, pageRequest);
    }

    /**
     * separator must not be null; any value other than NO_DEL is sent as DELID. A null productId
     * is blanked, the other values are written raw, and getUniquePhone() ends the telegram.
     */
    public String setAlerts(String securities, String separator, String productId, String cmd, String pageRequest) {
        StringBuilder builder = new StringBuilder();
        builder.append("FUN=");
        builder.append("SETALERTS");
        builder.append(";");

        builder.append("");
        builder.append(CommonInfo.uniqueID);
        builder.append(";");
        if (!separator.equals("NO_DEL")) {
            builder.append("DELID=");
            builder.append(separator);
            builder.append(";");
        }
        builder.append("ORG=");
        builder.append(CommonInfo.productORG);
        builder.append(";");
        builder.append("");
        builder.append(securities);
        builder.append(";");
        builder.append("PID=");
        builder.append((productId == null) ? "" : productId);
        builder.append(";");
        builder.append("");
        builder.append(cmd);
        builder.append(";");
        builder.append("SNAME=");
        builder.append(pageRequest);
        builder.append(";");
        builder.append("");
        builder.append(MobileAuth.getUniquePhone());
        builder.append(";");

        return builder.toString();
    }

    /**
     * Example: stockId "2330" and flag "1" give CAset?sid=PUSHALERT&stk=2330&uid= followed by
     * uniqueID and &terms=1.
     */
    public String setAlertsV3(String stockId, String flag, String unUse) {
        StringBuilder sb = new StringBuilder();
        sb.append("CAset").append("?");
        sb.append("sid=PUSHALERT").append("&");
        sb.append("stk=").append(stockId).append("&");
        sb.append("uid=").append(CommonInfo.uniqueID).append("&terms=").append(flag);
        return sb.toString();
    }

    /**
     * Builds one term per column whose key differs from funcionIdEmpty: key, content, content with
     * '/' turned into '-', and 1 or 0 from data.terms, joined by '_'. Example: key K with content
     * "a/b" set true gives K_a/b_a-b_1. Keys are taken by position, so allKey needs at least
     * totalColumn entries.
     */
    public String setCAaset(String requiredStaff,
                            SubscriptionPrefectureDetail data) {
        String[] allKey = SubscriptionPrefectureDetail.allKey;
        StringBuilder terms = new StringBuilder();
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        simpleDateFormat.format(date);

        for (int i = 0; i < data.totalColumn; i++) {
            if (!allKey[i].equals(SubscriptionPrefectureAlertDetail.funcionIdEmpty)) {
                terms.append(allKey[i]);
                terms.append("_");
                terms.append(data.rowData.get(i).content);
                terms.append("_");
                terms.append(data.rowData.get(i).content.replace("/", "-"));
                terms.append("_");
                terms.append(data.terms.getBoolean(allKey[i]) ? "1" : "0");
                terms.append(",");
            }
        }

        // Drops the trailing comma; at least one term must be written, or substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        terms = new StringBuilder(terms.toString().substring(0, terms.toString().length() - 1));

        // requiredStaff is appended directly after uniqueID with no separator of its own, so any
        // delimiter must be part of it.
        return "CAaset?sid=PUSHALERT&uid=" + CommonInfo.uniqueID + requiredStaff + "&terms=" + terms + "&staff=TESTSYSTEM";
    }

    /**
     * Builds terms the same way as setCAaset, then wraps them in a GFQS SpPushApplySet telegram
     * whose user field follows the same three-way choice as getFQSAlert.
     */
    public String setFQSAlert(String requiredStaff,
                              SubscriptionPrefectureDetail data) {
        String[] allKey = SubscriptionPrefectureDetail.allKey;
        StringBuilder terms = new StringBuilder();
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        simpleDateFormat.format(date);

        for (int i = 0; i < data.totalColumn; i++) {
            if (!allKey[i].equals(SubscriptionPrefectureAlertDetail.funcionIdEmpty)) {
                terms.append(allKey[i]);
                terms.append("_");
                terms.append(data.rowData.get(i).content);
                terms.append("_");
                terms.append(data.rowData.get(i).content.replace("/", "-"));
                terms.append("_");
                terms.append(data.terms.getBoolean(allKey[i]) ? "1" : "0");
                terms.append(",");
            }
        }

        // Same trailing-comma trim, and the same need for at least one term.
        terms = new StringBuilder(terms.toString().substring(0, terms.toString().length() - 1));

        if (CommonInfo.isRDX()) {
            return "FUN=GFQS;UTF8=Y;QS=SpPushApplySet;sid=PUSHALERT;UserID=" + CommonInfo.uniqueID + requiredStaff
                    + ";terms=" + terms + ";staff=TESTSYSTEM";
        } else if (CommonInfo.prodID.equals("") || CommonInfo.prodID.equals("") || CommonInfo.prodID.equals("")) {
            return "" + CommonInfo.fetUserId + requiredStaff
                    + ";terms=" + terms + ";staff=TESTSYSTEM";
        } else {
            return "FUN=GFQS;UTF8=Y;QS=SpPushApplySet;sid=PUSHALERT;UserID=" + CommonInfo.userId + requiredStaff
                    + ";terms=" + terms + ";staff=TESTSYSTEM";
        }
    }

    /**
     * Each alert becomes functionId, val, a fixed middle literal and xcnts joined by '_', with
     * entries separated by ','. An empty list leaves nothing to trim and substring(0, -1) throws.
     * The wrapper then follows the same three branches as setFQSAlert, with s1 after the user ID.
     */
    public String deleteFQSAlert(String s1, ArrayList<SubscriptionPrefectureAlertDetail> alertDetails) {
        StringBuilder id = new StringBuilder();
        StringBuilder terms = new StringBuilder();
        int i = 0;
        int j = alertDetails.size();
        while (i < j) {
            id.append(alertDetails.get(i).functionId);
            id.append("_");
            id.append(alertDetails.get(i).val);
            id.append("_");
            id.append("");
            id.append("_");
            id.append(alertDetails.get(i).xcnts);
            id.append(",");
            i++;
        }

        terms.append(id.toString().substring(0, id.toString().length() - 1));
        if (CommonInfo.isRDX()) {
            return "FUN=GFQS" + ";" +
                    "UTF8=Y" + ";" +
                    "QS=" + "SpPushApplySet" + ";" +
                    "sid=PUSHALERT" + ";" +
                    "UserID=" + CommonInfo.uniqueID +
                    s1 + ";" +
                    "terms=" + terms + ";" +
                    "staff=TESTSYSTEM";
        } else if (CommonInfo.prodID.equals("") || CommonInfo.prodID.equals("") || CommonInfo.prodID.equals("")) {
            return "" + CommonInfo.fetUserId + s1 + ";" +
                    "terms=" + terms + ";" +
                    "staff=TESTSYSTEM";
        } else {
            return "FUN=GFQS" + ";" +
                    "UTF8=Y" + ";" +
                    "QS=" + "SpPushApplySet" + ";" +
                    "sid=PUSHALERT" + ";" +
                    "UserID=" + CommonInfo.userId +
                    s1 + ";" +
                    "terms=" + terms + ";" +
                    "staff=TESTSYSTEM";
        }

    }

    /**
     * 刪除通知項目, 各項目以 terms 送出
     */
    public String deleteCAasetAlert(String s1, ArrayList<SubscriptionPrefectureAlertDetail> alertDetails) {
        StringBuilder id = new StringBuilder();
        StringBuilder terms = new StringBuilder();
        int i = 0;
        int j = alertDetails.size();
        while (i < j) {
            id.append(alertDetails.get(i).functionId);
            id.append("_");
            id.append(alertDetails.get(i).val);
            id.append("_");
            id.append("");
            id.append("_");
            id.append(alertDetails.get(i).xcnts);
            id.append(",");
            i++;
        }

        // Same term format and empty-list rule as deleteFQSAlert; the result uses the CAaset query
        // form instead of a GFQS telegram.
        terms.append(id.toString().substring(0, id.toString().length() - 1));
        return "CAaset?sid=PUSHALERT&uid=" + CommonInfo.uniqueID + s1 + "&terms=" + terms + "&staff=TESTSYSTEM";
    }

    /**
     * Like getSETGSTKS but writes the IMEI after ORG, takes s1 and s2 as the stock fields and s3
     * as DELSTKS.
     */
    public String setGSTKS(Context context, String productId, String s1, String s2, String s3) {
        StringBuilder builder = new StringBuilder();

        builder.append("FUN=");
        builder.append("SETGSTKS");
        builder.append(";");
        builder.append("PID=");
        builder.append(productId);
        builder.append("");
        builder.append(CommonInfo.uniqueID);
        builder.append(";");
        builder.append("ORG=");
        builder.append(CommonInfo.productORG);
        builder.append("");
        builder.append(PhoneInfo.imei);
        builder.append("");
        builder.append(s1);
        builder.append("");
        builder.append(s2);
        builder.append(";");
        builder.append("DELSTKS=");
        builder.append(s3);
        builder.append("");
        builder.append(MobileAuth.getUniquePhone());
        builder.append(";");

        return builder.toString();
    }

    /**
     * 得到 SETPUSH 字串
     */
    public String setPush(Context context, String productId, String s2, String s3, String macAdd) {
        StringBuilder builder = new StringBuilder();
        builder.append("FUN=");
        builder.append("SETPUSH");
        builder.append(";");
        builder.append("ID=");
        builder.append(CommonInfo.uniqueID);
        builder.append(";");
        builder.append("ORG=");
        builder.append(CommonInfo.productORG);
        builder.append(";");
        builder.append("PID=");
        builder.append(productId);
        builder.append("");
        // The IMEI, the OS release with ';' turned into '@', and the serial number are written in
        // the PID segment after productId, each after a fixed literal.
        builder.append(PhoneInfo.imei);

        builder.append("");
        builder.append(Build.VERSION.RELEASE.replaceAll(";", "@"));
        builder.append("");
        builder.append(CommonInfo.getSN());
        builder.append(";");
        builder.append("DTYPE=");
        builder.append(PhoneInfo.model);

        builder.append("");
        // macAdd is written in the DTYPE segment after the model.
        builder.append(macAdd);
        builder.append(";");
        builder.append("APNAME=");
        builder.append(CommonInfo.getPackageName());
        builder.append(";");
        builder.append("APVER=");
        builder.append(CommonInfo.getVersionCode());
        builder.append(";");
        builder.append("PUSHID=");
        // A null push ID is blanked; s3 is sent as STATUS and getUniquePhone() ends the telegram.
        builder.append((s2 == null) ? "" : s2);
        builder.append(";");
        builder.append("STATUS=");
        builder.append(s3);
        builder.append("");
        builder.append(MobileAuth.getUniquePhone());
        builder.append(";");

        return builder.toString();
    }

    /**
     * Passes NO_DEL so no DELID is written.
     */
    public String setAlertsForOSF(String s1, String productId, String cmd, String pageRequest, String lastReadId, String notifyResult) {
        return setAlertsForOSF(s1, "NO_DEL", productId, cmd, pageRequest, lastReadId, notifyResult);
    }

    /**
     * s2 works like setAlerts' separator: anything but NO_DEL becomes DELID.
     */
    public String setAlertsForOSF(String s1, String s2, String productId, String cmd, String pageRequest, String lastReadId, String notifyResult) {
        StringBuilder builder = new StringBuilder();
        builder.append("FUN=");
        builder.append("SETALERTS");
        builder.append(";");
        builder.append("");
        builder.append(CommonInfo.uniqueID);
        builder.append(";");
        if (!s2.equals("NO_DEL")) {
            builder.append("DELID=");
            builder.append(s2);
            builder.append(";");
        }

        builder.append("ORG=");
        builder.append(CommonInfo.productORG);
        builder.append(";");

        builder.append("");
        builder.append(s1);
        builder.append(";");

        builder.append("PID=");
        builder.append((productId == null) ? "" : productId);
        builder.append(";");

        builder.append("");
        builder.append(cmd);
        builder.append(";");

        // notifyResult, and lastReadId below, are written only when neither empty nor "1"; both
        // must be non-null because equals is called on them.
        if (!notifyResult.equals("") && !notifyResult.equals("1")) {
            builder.append("");
            builder.append(notifyResult);
            builder.append(";");

        } else {
            builder.append("");
        }

        if (!lastReadId.equals("") && !lastReadId.equals("1")) {
            builder.append("");
            builder.append(lastReadId);
            builder.append(";");
        } else {
            builder.append("");
        }

        builder.append("SNAME=");
        builder.append(pageRequest);
        builder.append(";");

        builder.append("");
        builder.append(MobileAuth.getUniquePhone());
        builder.append(";");

        return builder.toString();
    }


    /**
     * Returns an empty string for null or empty input; otherwise splits on commas and maps the
     * names through the array form.
     */
    private String convertPeterFormat(String colString) {
        if ((colString == null) || (colString.length() == 0)) {
            return "";
        }

        String[] colStrArray = colString.split(",");
        return convertPeterFormat(colStrArray);
    }

    /**
     * 輔助函式, 供其他可以使用
     *
     * @param colStrArray 以 ',' 分割的字串陣列
     * @return 回傳 Peter 的格式
     */
    private String convertPeterFormat(String colStrArray[]) {
        // Maps NAME to 0 and MARKET_TYPE to 1 in input order and drops anything else; e.g.
        // NAME,PRICE,MARKET_TYPE gives "01".
        if ((colStrArray == null) || (colStrArray.length == 0)) {
            return "";
        }

        StringBuilder peterFullTag = new StringBuilder();
        for (String str : colStrArray) {
            if (str.equals("NAME")) {
                peterFullTag.append("0");
            } else if (str.equals("MARKET_TYPE")) {
                peterFullTag.append("1");
            }
        }

        return String.valueOf(peterFullTag);
    }


    /**
     * Returns an empty string when qs is empty or params is null or empty. Each entry is written
     * as key=value; with a null value blanked by trimNull, in the map's own iteration order, so
     * pass a LinkedHashMap to fix the order. UTF8 only selects which literal follows UTF8=.
     */
    public static String getGFQS(String qs, Map<String, String> params, boolean UTF8) {
        if (TextUtils.isEmpty(qs) || params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append(qs).append(";");

        for (Map.Entry<String, String> param : params.entrySet()) {
            String key = param.getKey();
            String value = param.getValue();

            builder.append(key).append("=").append(trimNull(value)).append(";");
        }
        builder.append("UTF8=").append(UTF8 ? "" : "");
        return builder.toString();
    }

    /**
     * Static; returns null for a null stkId, otherwise the code after a fixed literal.
     */
    public static String getAA5Dtrend(String stkId) {
        if (stkId == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("").append(stkId);
        return builder.toString();
    }

    /**
     * Under RDX, groupStr is compared with POW00 and a fixed literal, so a null groupStr throws
     * there; when isRDX() is false, short-circuit evaluation skips the comparison. A null fields
     * is blanked.
     */
    public String getPush(String groupStr, String fields) {
        StringBuilder builder = new StringBuilder();

        if (CommonInfo.isRDX() && (groupStr.equals("POW00") || groupStr.equals(""))) {
            builder.append("");
            builder.append(groupStr);
            builder.append("&fields=");
            builder.append((fields == null) ? "" : fields);
        } else {
            builder.append("");
            builder.append(groupStr);
            builder.append("&fields=");
            builder.append((fields == null) ? "" : fields);
        }

        return builder.toString();
    }

    /**
     * Joins groups with a trailing comma, e.g. {"A","B"} gives "A,B,", before calling the string
     * form.
     */
    public String getPush(String[] groups, String fields) {
        StringBuilder builder = new StringBuilder();
        for (String str : groups) {
            builder.append(str).append(",");
        }
        return getPush(builder.toString(), fields);
    }

    /**
     * Convenience overload with no field list.
     */
    public String getPush(String groupStr) {
        return getPush(groupStr, null);
    }

    public String getPush(String[] groups) {
        return getPush(groups, null);
    }

    /**
     * A null or empty stks turns into a full reset, so removePush("") returns
     * Push?cmd=a&stks=reset.
     */
    public String removePush(String stks) {
        if (stks == null || stks.length() == 0) {
            return removeAllPush();
        }

        StringBuilder builder = new StringBuilder();
        builder.append("Push?");
        builder.append("cmd=a");
        builder.append("&stks=");
        builder.append(stks);
        return builder.toString();
    }

    /**
     * Sends the word reset as the stock list instead of any codes.
     */
    public String removeAllPush() {
        StringBuilder builder = new StringBuilder();
        builder.append("Push?");
        builder.append("cmd=a");
        builder.append("&stks=");
        builder.append("reset");
        return builder.toString();
    }

    /**
     * dp 1: cmd
     * dp 2: columns as string
     *
     * @return a string of push telegram
     */
    public String removePushColumn(String cmd, String columns) {
        // cmd follows a fixed literal and columns goes in fields unchanged; a null columns is
        // written as the text null.
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append(cmd);
        builder.append("&fields=");
        builder.append(columns);
        return builder.toString();
    }

    /**
     * dp 1: cmd
     * dp 2: columns as string
     *
     * @return a string of push telegram
     */
    public String removeBatchPushColumn(String cmd, String columns) {
        // Same output shape as removePushColumn.
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append(cmd);
        builder.append("&fields=");
        builder.append(columns);
        return builder.toString();
    }

    /**
     * Exactly one of groupId and sns must be given: both null or both set logs an error and throws
     * IllegalArgumentException. Parameter names do not describe their positions: productId is
     * written in the PID segment after date, and deviceId becomes the APNAME value.
     */
    public String sendDELMAIL(String modifiedPhone, String organizationName, String pid, String osVersion, String date,
                              String productId, String deviceId, String apVer, String groupId, String sns) {
        if (groupId == null && sns == null) {
            Log.e("DratetoTelegram", "cat and sns must have one value");
            throw new IllegalArgumentException("cat and sns must have one value");
        }
        if (groupId != null && sns != null) {
            Log.e("DratetoTelegram", "cat and sns can not both have values");
            throw new IllegalArgumentException("cat and sns can not both have values");
        }

        StringBuilder builder = new StringBuilder();
        builder.append("FUN=");
        builder.append("DELMAIL");
        builder.append(";");
        builder.append("ID=");
        builder.append(modifiedPhone);
        builder.append(";");
        builder.append("ORG=");
        builder.append(organizationName);
        builder.append(";");
        builder.append("PID=");
        builder.append(pid);
        builder.append("");
        builder.append(osVersion);
        builder.append("");
        builder.append(date);
        builder.append("");
        builder.append(productId);
        builder.append(";");
        builder.append("APNAME=");
        builder.append(deviceId);
        builder.append(";");
        builder.append("APVER=");
        builder.append(apVer);
        builder.append("");
        // Whichever of groupId and sns is null is written blank, so only the chosen value reaches
        // the server.
        builder.append(groupId == null ? "" : groupId);
        builder.append("");
        builder.append(sns == null ? "" : sns);
        builder.append("");
        builder.append(MobileAuth.getUniquePhone());
        builder.append(";");
        builder.append(commonTag());

        return builder.toString();
    }

    /**
     * @return a string of common parts
     */
    private static StringBuilder commonTag() {
        // A new builder is made on each call, so appending it shares no state between telegrams;
        // its values are read from CommonInfo at call time.
        StringBuilder builder = new StringBuilder();

        builder.append("");
        builder.append(CommonInfo.uniqueID);
        builder.append(";");

        builder.append("PID=");
        builder.append(CommonInfo.prodID);
        builder.append(";");

        builder.append("ORG=");
        builder.append(CommonInfo.productORG);
        builder.append(";");

        builder.append("");
        builder.append(CommonInfo.getSN());
        builder.append(";");

        // LOGTRANS=Y is the last item and has no closing ';'.
        if (logTrans) {
            builder.append("LOGTRANS=Y");
        }

        return builder;
    }

    /**
     * Used by getGFQS so a null map value is written blank instead of as the text null.
     */
    private static String trimNull(final String src) {
        if (src == null) {
            return "";
        } else {
            return src;
        }
    }

    /**
     * Each stock from cmd becomes stock,count; with count from n at the same position, or 0 when n
     * is null, and the final ';' is cut off. n must have at least as many entries as cmd has
     * stocks. Example: "2330,2317" with n {5,3} gives AAstrends?cmd=2330,5;2317,3.
     */
    public String getAAstrends(String cmd, int[] n) {
        StringBuilder builder = new StringBuilder();
        builder.append("AAstrends").append("?");
        builder.append("cmd=");
        // split drops trailing empty strings, so a list ending in a comma, as getSTK(String[])
        // builds them, still yields only the real codes; cmd must not be null.
        String[] stocks = cmd.split(",");
        if (n == null) {
            for (int i = 0; i < stocks.length; i++) {
                builder.append(stocks[i]).append(",").append("0").append(";");
            }
        } else {
            if (stocks.length > 0) {
                builder.append(stocks[0]).append(",").append(n[0]).append(";");
            }
            for (int i = 1; i < stocks.length; i++) {
                builder.append(stocks[i]).append(",").append(n[i]).append(";");
            }
        }
        String res = builder.toString();
        // Cuts the last character, which is the final ';' when there is at least one stock; if cmd
        // splits into nothing, such as ",", the '=' is cut instead and the result is
        // AAstrends?cmd.
        return res.substring(0, builder.length() - 1);
    }

}
