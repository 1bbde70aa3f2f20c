/*
 * Converts between exchange product codes, contract month and year letter codes and calendar dates
 * for futures and options, formats price strings and does decimal arithmetic on them, and handles
 * the certificate check, raw-data encoding and strategy-file loading that the trade screens rely
 * on. Pure conversions are mostly static. The rest are instance methods reached through
 * getInstance, and clear() drops that singleton so the next getInstance call builds a fresh one.
 * Static state (the confirm colours, the last click time, the dialog field) is shared by every
 * caller and survives clear(). Many conversions first strip one leading "*" through
 * trakeoffAfterHoursTradeMark and then read fixed character positions, so inputs shorter than
 * those positions throw StringIndexOutOfBoundsException. Year letters and digits are resolved
 * against the device clock through getSystemDate.
 */
package com.drateto.securities.utility;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TPLib;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginHelper;
import com.drateto.widget.utility.DialogUtility;
import com.drateto.widget.DratetoDialog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Trade module Helper Method
 */
public class TradeHelper {
    /**
     * Suffix lists use the ';'-separated form that containIdCode splits its codes argument on. The
     * fields are public and not final, so any code can reassign them at runtime.
     */
    public static String CHINA_CODE = ".SH;.SZ";
    public static String HK_CODE = ".HK";
    public static String USA_CODE = ".US";
    /**
     * The ".IF" and ".IO" suffixes here are the same ones that transOptionCode2Date and
     * revOptionDate test to decide where the week digit sits, and ".IF" is the suffix
     * transferOsfCode appends.
     */
    public static String OSF_CODE = ".IF;.IO";

    private static DratetoDialog dialog;
    /**
     * Lazily created by getInstance and reset to null by clear(). Because of that reset, instance
     * fields such as isCheckCAPW return to their defaults after clear().
     */
    private static TradeHelper instance;
    /**
     * Stored by setdoExtraActionInterface; it is held per instance, so it is lost when clear()
     * drops the singleton.
     */
    private ExtraActionInterface extraActionInterface;
    /**
     * Per-instance flag exposed through isCheckCAPW and setCheckCAPW; it starts false and goes
     * back to false whenever clear() forces a new instance.
     */
    private boolean isCheckCAPW = false;
    // 防快速點兩下避免重複下單
    private static long lastClickTime;
    // 下單確認的背景色
    private static int bgConfirmBuy = -72989;
    /**
     * Static defaults for both confirm backgrounds. setConfirmBuyBackground and
     * setConfirmSellBackground overwrite them for every caller, and clear() does not restore them.
     */
    private static int bgConfirmSell = -1835054;

    /**
     * Private so the only way to get an instance is getInstance, which keeps the per-instance
     * flags in one shared object.
     */
    private TradeHelper() {
    }

    /**
     * 檢查CA, 若不存在則依設定導向申請或詢問下載
     * @param context
     * @param userInfo
     * @param tpLib
     * @return
     */
    public static boolean checkAndRequestCA(final Context context,
            final UserInfo userInfo, final TPLib tpLib) {
        // The product ID is read once here and captured by the download callback below, so the
        // download uses the value current at check time rather than at tap time.
        final ACCInfo acc = ACCInfo.getInstance();
        // Existence is checked against the product ID and the user's ID together, so the same user
        // under another product is treated as having no certificate.
        boolean isExit = CertificateUtility.checkCertSerialExit(context, acc.getTPProdID(), userInfo.getID());
        if(!isExit){
            // Only when no certificate is found does the method look at the login helper's finance
            // items to pick between the apply flow and the notice dialogs.
            ITPLoginHelper tpLoginHelper = tpLib.getTpLoginHelper();
            String uguide = null;
            // The finance item is expected to be a String array and only its first element is
            // read. Exactly "Y" sends the user to tpLib.checkCaStatus; a missing key or any other
            // value shows the notice dialog instead.
            if(true == tpLoginHelper.containsFinanceItemKey("REDIRECT_CAAPPLY")) {
                uguide = ((String[])tpLoginHelper.getFinanceItem("REDIRECT_CAAPPLY"))[0];
            }

            if (uguide != null && uguide.equals("Y")) {
                tpLib.checkCaStatus(context,null);
            } else {
                // Two dialogs are chained. The first only informs the user; its OK handler may
                // open a second dialog, and only that second OK starts the download. Both run
                // after this method has already returned.
                DialogUtility.showOneButtonAlertDialog(context, -999,
                        ACCInfo.getMessage("MSG_NOTIFICATION"),
                        ACCInfo.getMessage("CA_NOT_EXIT"),
                        ACCInfo.getMessage("OK"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // isAutoGetCA is read when the user taps OK, not when the dialog
                                // is built, so a setting change in between takes effect.
                                if (ACCInfo.getInstance().isAutoGetCA()) {
                                    // 詢問要下載CA?
                                    DialogUtility.showOneButtonAlertDialog(
                                            context,
                                            -999,
                                            "下載行動憑證訊息",
                                            ACCInfo.getMessage("CA_DL_FORWARD_W"),
                                            ACCInfo.getMessage("OK"),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // Requests the certificate with the user's ID and
                                                    // password and the product ID captured at the start
                                                    // of the method.
                                                    tpLoginHelper.getCA(userInfo.getID(), userInfo.getPWD(),
                                                            acc.getTPProdID());
                                                }
                                            }, true).show();
                                }
                            }
                        }, true).show();
            }
        }

        // Returns the result of the initial check only. The dialogs and any download finish later
        // on user taps, so a false return is not changed when a certificate is later obtained.
        return isExit;
    }

    /**
     * 清理物件
     */
    public static void clear() {
        // Drops only the singleton; static fields such as the confirm colours and lastClickTime
        // keep their values.
        instance = null;
    }

    /**
     * Returns true when any comma-separated entry of riskIdCodes contains any ';'-separated code
     * as a substring. For example, "2330.TW,600000.SH" with ".SH;.SZ" gives true because
     * "600000.SH" contains ".SH". A null or blank riskIdCodes returns false before codes is
     * touched.
     */
    public static boolean containIdCode(String riskIdCodes, String codes) {
        if (riskIdCodes == null || riskIdCodes.trim().equals("")) {
            return false;
        }
        boolean iscontain = false;
        // codes is not null-checked, so a null here throws NullPointerException once riskIdCodes
        // is non-blank.
        String[] code = codes.split(";");
        String[] idCodes = riskIdCodes.split(",");
        for (String aCode : code) {
            for (String idCode : idCodes) {
                if (idCode.contains(aCode)) {
                    iscontain = true;
                    // The break leaves only the inner loop. The outer loop keeps running, but the
                    // result cannot go back to false once it is set.
                    break;
                }
            }
        }
        return iscontain;
    }

    /**
     * 取得憑證Byte
     * @param activity
     * @param userInfo
     * @return
     */
    public static String getCERT64(Activity activity, UserInfo userInfo) {
        // Stays "" unless CERT64 mode is on and the database reports the certificate type compared
        // below.
        String CERT = "";
        // Besides fetching the certificate, this branch has side effects: it sets the MD5
        // parameter on TPParameters and the CA type on userInfo, and, on the other path, on
        // ACCInfo.
        if (TPParameters.getInstance().isCERT64()) {
            // 依UserID從資料庫取得CATYPE，TWCA才取CERT，其他當作FSCA。
            String CATYPE = DB_Utility.getCATYPE(activity, ACCInfo.getInstance()
                    .getTPUniqueID(), userInfo.getID());
            try {
                // A null CATYPE makes equals throw. The empty catch swallows that and returns ""
                // with none of the settings below applied.
                if (CATYPE.equals("TWCA")) {
                    // The MD5 parameter is set before the certificate is fetched, so it is already
                    // changed even if GetCERT then throws into the empty catch.
                    TPParameters.getInstance().setMD5(0);
                    userInfo.setCATYPE("TWCA");
                    CERT = DB_Utility.GetCERT(activity, ACCInfo.getInstance()
                            .getTPUniqueID(), userInfo.getID());
                } else {
                    TPParameters.getInstance().setMD5(2);
                    userInfo.setCATYPE("FSCA");
                    ACCInfo.getInstance().setCATYPE("F");
                }
            } catch (Exception e) {
            }
        }

        return CERT;
    }

    /**
     * 取得下單確認背景的顏色值
     */
    public static int getConfirmBuyBackground() {
        // Returns the shared static value, so a colour set through setConfirmBuyBackground is seen
        // by every screen.
        return bgConfirmBuy;
    }

    /**
     * 取得下單確認背景的顏色值
     */
    public static int getConfirmSellBackground() {
        // Returns the shared static value, so a colour set through setConfirmSellBackground is
        // seen by every screen.
        return bgConfirmSell;
    }

    /**
     * 取得期貨的完整商品代號
     * @param futuresIdCode
     * @param date
     */
    public static String getFullFuturesIdCode(String futuresIdCode, String date) {
        // Appends the month and year code from transFutureDate2Code to the base ID. "TXF" with
        // "201206" gives "TXF" + "M" + "2" = "TXFM2". An empty date adds nothing and returns the
        // base ID alone.
        StringBuffer sbCode = new StringBuffer();
        sbCode.append(futuresIdCode);
        sbCode.append(transFutureDate2Code(date));
        return sbCode.toString();
    }

    /**
     * 取得選擇權的完整商品代號 <br>
     * 依照新架構
     */
    public static String getFullOptionIdCode(String idCode, String optCode, String optTransKind, String CallPut) {
        // Builds the result as ID + strike + month letter + one character of optTransKind. For
        // "TXO", strike "8000", optTransKind "201206" and "C", the parts are "TXO", the padded
        // strike, "F" from getOptionDate("06", true) and "2" from index 3, giving "TXO08000F2".
        // Every part is computed before the first append, so any exception returns "".
        StringBuffer optionCode = new StringBuffer();
        try {
            idCode = replaceOption(idCode, optTransKind);
            // The dot is removed rather than rounded, so "8000.5" becomes "80005" before padding.
            if (optCode.contains("."))
                optCode = optCode.replace(".", "");

            // The strike string goes through StringUtil.leftPadding with "0" and 5, so the strike
            // part has a fixed width in the code.
            optCode = StringUtil.leftPadding(optCode, "0", 5);

            // Characters 4-5 of optTransKind are read as the month, and a call/put flag other than
            // "C" (case-insensitive) selects the put letters.
            String MonthCode = getOptionDate(optTransKind.substring(4, 6), CallPut.equalsIgnoreCase("C"));
            String WeekCode = String.valueOf(optTransKind.charAt(3));

            optionCode.append(idCode);
            optionCode.append(optCode);
            optionCode.append(MonthCode);
            optionCode.append(WeekCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return optionCode.toString();
    }

    /**
     * 期貨月份代碼轉換成月份<br>
     * <p>
     * 商品代碼-> F(1)~Z(12)<br>
     */
    public final static String getFutureMonth(String key) {
        // The default "12" means any unrecognised letter, not only "Z", maps to December.
        String strFutureDate = "12";

        if (key.equals("F"))
            strFutureDate = "01";
        else if (key.equals("G"))
            strFutureDate = "02";
        else if (key.equals("H"))
            strFutureDate = "03";
        else if (key.equals("J"))
            strFutureDate = "04";
        else if (key.equals("K"))
            strFutureDate = "05";
        else if (key.equals("M"))
            strFutureDate = "06";
        else if (key.equals("N"))
            strFutureDate = "07";
        else if (key.equals("Q"))
            strFutureDate = "08";
        else if (key.equals("U"))
            strFutureDate = "09";
        else if (key.equals("V"))
            strFutureDate = "10";
        else if (key.equals("X"))
            strFutureDate = "11";
        else if (key.equals("Z"))
            strFutureDate = "12";

        return strFutureDate;
    }

    /**
     * 年份代碼轉換成西元年份<br>
     * <p>
     * 不是今年的年份代碼則視為明年<br>
     */
    public final static String getFutureYear(String key) {
        // With a clock year ending in 4, key "4" gives that year, and "5" or "3" both give the
        // following year. Every non-matching key is treated as next year, never as a past year.
        String strSysYear = String.valueOf(getSystemDate("yyyy"));
        // Strips one leading "*" so marked codes such as "*4" resolve the same as "4".
        String sourceKey = trakeoffAfterHoursTradeMark(key);

        String strFutureYear = "";
        if (strSysYear.endsWith(sourceKey)) {
            strFutureYear = strSysYear;
        } else {
            strFutureYear = String.valueOf(Integer.parseInt(strSysYear) + 1);
        }

        return strFutureYear;
    }

    /**
     * 轉換成期交所商品月份碼
     */
    public static String getFuturesMonthCode(String monthCode) {
        // Input such as "06W2" is split into month "06" and week "2" and returns "2M". A
        // 3-character input leaves the week empty and returns only the month letter, and a plain
        // "06" returns "M".
        String weekCode = "";
        if (monthCode.length() > 2) {
            // substring(3) skips index 2, the separator, so only characters after it form the week
            // prefix.
            weekCode = monthCode.substring(3);
            monthCode = monthCode.substring(0, 2);
        }
        // Default "Z" means "12" and any unrecognised month both map to the December letter.
        String futuresMonthCode = "Z";

        if (monthCode.equals("01"))
            futuresMonthCode = "F";
        else if (monthCode.equals("02"))
            futuresMonthCode = "G";
        else if (monthCode.equals("03"))
            futuresMonthCode = "H";
        else if (monthCode.equals("04"))
            futuresMonthCode = "J";
        else if (monthCode.equals("05"))
            futuresMonthCode = "K";
        else if (monthCode.equals("06"))
            futuresMonthCode = "M";
        else if (monthCode.equals("07"))
            futuresMonthCode = "N";
        else if (monthCode.equals("08"))
            futuresMonthCode = "Q";
        else if (monthCode.equals("09"))
            futuresMonthCode = "U";
        else if (monthCode.equals("10"))
            futuresMonthCode = "V";
        else if (monthCode.equals("11"))
            futuresMonthCode = "X";


        // The week, when present, is placed before the month letter, which transFutureDate2Code
        // then follows with the year digit.
        if (!TextUtils.isEmpty(weekCode)) {
            return weekCode + futuresMonthCode;
        } else {
            return futuresMonthCode;
        }

    }

    /**
     * 轉換成期交所商品年份碼
     */
    public static String getFuturesYearCode(String yearCode) {
        // Keeps only the last digit, so "2012" gives "2". An empty string throws.
        return yearCode.substring(yearCode.length() - 1);
    }

    /**
     * Synchronized so that two threads racing on the first call cannot create two instances with
     * separate flags.
     */
    public static synchronized TradeHelper getInstance() {
        if (instance == null) {
            instance = new TradeHelper();
        }

        return instance;
    }

    /**
     * 取得選擇權月份代碼<br>
     * 轉換成期交所選擇權商品月份碼
     * <p>
     * 商品代碼-> "A~L(call)", "M~X(put)" <br>
     */
    public static String getOptionDate(String strOptionDate, boolean callKind) {
        // Calls use A-L and puts use M-X, in month order. Any input other than "01" through "11",
        // including "12", a missing leading zero or a week-suffixed value, falls to the December
        // letter.
        String strTmpOptionDate = "";

        if (callKind) { // call
            if (strOptionDate.equals("01"))
                strTmpOptionDate = "A";
            else if (strOptionDate.equals("02"))
                strTmpOptionDate = "B";
            else if (strOptionDate.equals("03"))
                strTmpOptionDate = "C";
            else if (strOptionDate.equals("04"))
                strTmpOptionDate = "D";
            else if (strOptionDate.equals("05"))
                strTmpOptionDate = "E";
            else if (strOptionDate.equals("06"))
                strTmpOptionDate = "F";
            else if (strOptionDate.equals("07"))
                strTmpOptionDate = "G";
            else if (strOptionDate.equals("08"))
                strTmpOptionDate = "H";
            else if (strOptionDate.equals("09"))
                strTmpOptionDate = "I";
            else if (strOptionDate.equals("10"))
                strTmpOptionDate = "J";
            else if (strOptionDate.equals("11"))
                strTmpOptionDate = "K";
            else
                strTmpOptionDate = "L";
        } else { // put
            if (strOptionDate.equals("01"))
                strTmpOptionDate = "M";
            else if (strOptionDate.equals("02"))
                strTmpOptionDate = "N";
            else if (strOptionDate.equals("03"))
                strTmpOptionDate = "O";
            else if (strOptionDate.equals("04"))
                strTmpOptionDate = "P";
            else if (strOptionDate.equals("05"))
                strTmpOptionDate = "Q";
            else if (strOptionDate.equals("06"))
                strTmpOptionDate = "R";
            else if (strOptionDate.equals("07"))
                strTmpOptionDate = "S";
            else if (strOptionDate.equals("08"))
                strTmpOptionDate = "T";
            else if (strOptionDate.equals("09"))
                strTmpOptionDate = "U";
            else if (strOptionDate.equals("10"))
                strTmpOptionDate = "V";
            else if (strOptionDate.equals("11"))
                strTmpOptionDate = "W";
            else
                strTmpOptionDate = "X";
        }
        return strTmpOptionDate;
    }

    /**
     * 依目前的 SIGN 值轉換 raw data
     */
    public static String getRawData_SIGN(@NonNull String rawData) {
        // Reads the current SIGN from TPParameters on each call, so a change to SIGN affects the
        // next conversion immediately.
        int SIGN = TPParameters.getInstance().getSIGN();
        return getRawData_SIGN(SIGN, rawData);
    }

    /**
     * Returns the remainder of the price divided by the tick size. "100.5" with tick "0.2" leaves
     * 0.1, because 502 ticks reach 100.4, so the price is off-tick. A zero value means the price
     * is a whole number of ticks. Non-numeric values throw NumberFormatException.
     */
    private static String getReminder(String tradeValue, TickInfo stockTKData) {
        BigDecimal aimTickBD = new BigDecimal(stockTKData.tick);
        BigDecimal priceAmountBD = new BigDecimal(tradeValue);

        BigDecimal mod = priceAmountBD.remainder(aimTickBD);
        return mod.stripTrailingZeros().toPlainString();
    }

    /**
     * Passing a null file name makes the three-argument overload load the default preference file,
     * with the mode left unused.
     */
    public static SharePreferenceManager getSharedPreferences(Context context) {
        return getSharedPreferences(context, null, 0);
    }

    /**
     * 取得系統時間
     *
     * @param pattern
     * 不同格式
     * @return 依 pattern(不同格式)，回當日日期
     */
    public static String getSystemDate(String pattern) {
        // A new formatter is built on each call and uses the device's default time zone and
        // locale. The "yyyy" pattern used by the year resolvers yields the device-local year.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date());
    }

    /**
     * 從Assets內取得檔案 <br>
     *
     * @param act      : Context
     * @param fileName :檔名 <p>
     * @return byte[], 失敗時回 null
     */
    public static byte[] loadFileByAssets(Context act, String fileName) {
        // Returns the whole asset as bytes, or null on failure. If open fails, fis stays null, the
        // read below fails, and the catch blocks turn that into a null return.
        try {
            InputStream fis = null;
            try {
                fis = act.getResources().getAssets().open(fileName);
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            try {
                InputStream BufferedInputStreamFis;
                BufferedInputStreamFis = new BufferedInputStream(fis);
                // The buffer is sized from available() and filled with a single read call, so the
                // result is whatever that one call delivers.
                int size = BufferedInputStreamFis.available();

                byte[] aReturn = new byte[size];
                BufferedInputStreamFis.read(aReturn);

                BufferedInputStreamFis.close();
                return aReturn;
            } catch (IOException e) {
                return null;
            }
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * 載入策略檔
     *
     * @param act
     */
    public static void loadTacticsFile(Activity act) {
        // Product-specific asset files are tried first, as prodID + "_strategy.txt", and the
        // generic names are the fallback.
        String prodID = ACCInfo.getInstance().getTPProdID();

        // 取得 strategy檔
        byte[] strategyFile = loadFileByAssets(act, prodID + "_strategy.txt");
        // The fallback runs only when the first load returns null, which covers a missing asset or
        // a read failure.
        if (strategyFile == null) {
            strategyFile = loadFileByAssets(act, "strategy.txt");
        }

        // Existing strategies are cleared even when neither file exists, so a failed load leaves
        // StrategyInfo empty rather than keeping earlier data.
        StrategyInfo.clear();
        // The file is split only on "\r\n"; a file with bare "\n" endings reaches setupStrategy as
        // a single line.
        if (strategyFile != null) {
            // 將byte轉成有\r\n格式的String
            String[] strategyRawInfoData = IOUtility
                    .readString(strategyFile).split("\r\n");

            StrategyInfo.clear(); // 清除後再重新塞入
            TPUtil.setupStrategy(strategyRawInfoData, StrategyInfo
                    .getInstance());
        }

        // 取得 strat_detail檔
        byte[] strategyDetailFile = IOUtility.loadFile(act, prodID
                + "_strat_detail.txt");
        // The detail file is read through IOUtility.loadFile, not loadFileByAssets, and falls back
        // to the generic name in the same way.
        if (strategyDetailFile == null) {
            strategyDetailFile = IOUtility.loadFile(act, "strat_detail.txt");
        }

        // The detail setup runs after setupStrategy on the same StrategyInfo instance. If only the
        // detail file is present, the details are added to the emptied StrategyInfo.
        if (strategyDetailFile != null) {
            // 將byte轉成有\r\n格式的String
            String[] strDetailRawInfoData = IOUtility.readString(
                    strategyDetailFile).split("\r\n");

            TPUtil.setupStrategyDetail(strDetailRawInfoData, StrategyInfo
                    .getInstance());
        }
    }

    /**
     * Codes of up to 5 characters lose their last two (month letter and year digit), 6-character
     * codes lose their last three (week, month, year), and longer codes come back unchanged.
     * "TXFF4" gives "TXF" and "MTX1F4" gives "MTX". Codes shorter than two characters throw.
     */
    public static String parseFutureMainID(String FutureCode) {
        String StandardFutCode;

        if (FutureCode.length() <= 5) {
            StandardFutCode = FutureCode.substring(0, FutureCode.length() - 2);
        } else if (FutureCode.length() == 6) {
            StandardFutCode = FutureCode.substring(0, FutureCode.length() - 3);
        } else {// 其他
            StandardFutCode = FutureCode;
        }
        return StandardFutCode;
    }

    /**
     * This keeps the suffix that parseFutureMainID removes, but only for lengths 5 and 6. Any
     * other length, including a 4-character code, returns the whole input, so the two methods do
     * not split such codes consistently.
     */
    public static String parseFutureShortID(String FutureCode) {
        String StandardFutCode;
        if (FutureCode.length() == 5) {
            StandardFutCode = FutureCode.substring(FutureCode.length() - 2, FutureCode.length());
        } else if (FutureCode.length() == 6) {
            StandardFutCode = FutureCode.substring(FutureCode.length() - 3, FutureCode.length());
        } else {// 其他
            StandardFutCode = FutureCode;
        }
        return StandardFutCode;
    }


    /**
     * After stripping "*", characters 4-5 must be a numeric month. "201206" gives revFutureDate(6)
     * "M" plus character 3 "2", so "M2". An 8-character form with "W", such as "201206W2",
     * prefixes the text after "W", giving "2M2". A non-numeric month throws NumberFormatException.
     */
    public static String replaceFuture(String FutureCode) {
        String StandardFutCode;
        FutureCode = trakeoffAfterHoursTradeMark(FutureCode);
        if (FutureCode.length() == 8 && FutureCode.contains("W")) {
            StandardFutCode = FutureCode.split("W")[1] + revFutureDate(Integer.parseInt(FutureCode.substring(4, 6))) + FutureCode.substring(3, 4);
        } else {
            StandardFutCode = revFutureDate(Integer.parseInt(FutureCode.substring(4, 6))) + FutureCode.substring(3, 4);
        }

        return StandardFutCode;
    }

    /**
     * Only applies when deriCode is 8 characters and contains "W". Then the last character of a 3-
     * or 4-character option code is replaced with deriCode's last character: "TXO" with "201206W2"
     * gives "TX2". In every other case the original optionCode is returned, still carrying any
     * leading "*".
     */
    public static String replaceOption(String optionCode, String deriCode) {
        String sourceCode = trakeoffAfterHoursTradeMark(optionCode);
        if (sourceCode.length() == 3 && deriCode.length() == 8 && deriCode.contains("W")) {
            optionCode = sourceCode.substring(0, 2) + deriCode.substring(deriCode.length() - 1);
        } else if (sourceCode.length() == 4 && deriCode.length() == 8 && deriCode.contains("W")) {
            optionCode = sourceCode.substring(0, 3) + deriCode.substring(deriCode.length() - 1);
        }

        return optionCode;
    }

    /**
     * 設定下單確認背景的顏色值
     *
     * @param bgColor
     * 像素
     */
    public static void setConfirmBuyBackground(int bgColor) {
        // Writes the shared static, so the new colour applies to every later
        // getConfirmBuyBackground call.
        bgConfirmBuy = bgColor;
    }

    /**
     * 設定下單確認背景的顏色值
     *
     * @param bgColor
     * 像素
     */
    public static void setConfirmSellBackground(int bgColor) {
        // Writes the shared static, so the new colour applies to every later
        // getConfirmSellBackground call.
        bgConfirmSell = bgColor;
    }

    /**
     * 設定 RawData, 回傳給其他Activity使用 <br>
     * 依SIGN值加密與設定
     *
     * @param tradeInfo
     * @param dataRequest <br>
     *                    String[0]為回傳的資料<br>
     *                    String[1]為Raw Data<br>
     * @return String[0], ESUN 且 SIGN 為 1 時轉成 UTF-16LE Unicode 字串
     */
    public static String setupRawData(TradeInfo tradeInfo,
                                      @NonNull String[] dataRequest) {
        // SIGN is read once and used for both the raw-data encoding and the conversion of the
        // returned text, so the two always follow the same setting.
        int sign = TPParameters.getInstance().getSIGN();
        String raw_data = getRawData_SIGN(sign, dataRequest[1]);
        // The encoded raw data goes onto tradeInfo, while the caller receives dataRequest[0]. The
        // two array slots are therefore allowed to differ.
        tradeInfo.setRawData(raw_data);

        // For the product ID compared here with SIGN 1, dataRequest[0] is converted in place, so
        // the caller's array is modified as well as the return value.
        if (ACCInfo.getInstance().getTPProdID().equalsIgnoreCase("ESUN")
                && sign == 1) {
            dataRequest[0] = StringUtil.StringToUnicodeUTF16LE(dataRequest[0]);
        }

        return dataRequest[0];
    }

    /**
     * 設定 RawData, 回傳給其他Activity使用 <br>
     * 依SIGN值加密與設定
     *
     * @param tradeInfo
     * @param dataRequest
     * @return
     */
    public static String setupRawDataFromString(TradeInfo tradeInfo,
                                                @NonNull String dataRequest) {
        // The same string serves as both the returned text and the raw data, so the return value
        // only differs from the input when the in-place conversion in setupRawData applies.
        return setupRawData(tradeInfo, new String[]{dataRequest,
                dataRequest});
    }

    /**
     * 顯示錯誤訊息
     * @param errMsg
     */
    public static void showErrorMessage(final Activity activity, String errMsg) {
        // show() is called directly here, unlike the private helper that posts to the UI thread,
        // so callers need to be on the UI thread. The OK handler just dismisses, and the trailing
        // false is passed through to DialogUtility.
        DialogUtility.showSimpleAlertDialog(activity, errMsg,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                },false).show();
    }

    /**
     * 只有一個交易帳號且有TOUCHSTR時，顯示下單風險提示
     * @param activity
     */
    private static boolean showRiskNoticeStatement(final Activity activity) {
        // Returns true only when exactly one FO account exists and its TOUCHSTR is non-empty,
        // which is the only case where the notice is shown. Zero or several accounts, or an empty
        // string, return false with no dialog.
        UserGroup instance = UserGroup.getInstance();
        //當交易帳號只有一個 對應的用戶才有一個usertouch
        if (instance.getTotalAccountList(UserGroup.FO).size() == 1) {
            String touchstr = instance.getTotalAccountList(UserGroup.FO).get(0).getTOUCHSTR();
            if (!TextUtils.isEmpty(touchstr)) {
                showSimpleAlertDialog(activity, touchstr);
            } else {
                return false;
            }
            return true;
        }

        return false;

    }

    private static void showSimpleAlertDialog(final Activity activity ,final String message) {
        // Posting through runOnUiThread lets the risk notice be raised from a background thread
        // without touching views off the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtility.showSimpleAlertDialog(activity, message).show();
            }
        });
    }

    /**
     * Removes at most one leading "*", so "**X" becomes "*X". Null and empty both return "", which
     * lets callers take substrings without a null check but still throws on short input.
     */
    private static String trakeoffAfterHoursTradeMark(String inputString) {
        if(TextUtils.isEmpty(inputString)) return "";
        String outputString = inputString;
        if(outputString.startsWith("*"))
            outputString = outputString.substring(1);
        return outputString;
    }

    /**
     * 日期轉換成期交所月份碼 + 年份碼
     *
     * @param futureDate 日期, 需為西元年 ex: 20120628
     * @return ex: M2
     */
    public static String transFutureDate2Code(String futureDate) {
        // Splits a yyyyMM string into year and month. "201206" gives "M" + "2" = "M2", and
        // "201206W2" passes "06W2" through getFuturesMonthCode to give "2M2". Null or empty
        // returns "", and a non-empty string shorter than 4 characters throws.
        String aReturn = "";
        if (TextUtils.isEmpty(futureDate))
            return aReturn;

        String futureYear = futureDate.substring(0, 4);
        String futureMonth = futureDate.substring(4);
        String year = getFuturesYearCode(futureYear);
        String code = getFuturesMonthCode(futureMonth);
        return code + year;
    }

    /**
     * A 2-character code is month letter + year digit: "M4" with a clock year ending in 4 gives
     * that year, an optional "/", then "06". A 3-character code, accepted only when ACCInfo's
     * Future_Short flag is on, is week + month + year, with "W" and the week appended. Anything
     * else returns "".
     */
    public static String transFutureShortDate(boolean addNYearFormat, String in) {
        StringBuffer out = new StringBuffer();
        if (in.length() == 2) {
            out.append(TradeHelper.getFutureYear(in.substring(1, 2)));
            if (addNYearFormat) {
                out.append("/");
            }
            out.append(TradeHelper.getFutureMonth(in.substring(0, 1)));
        } else if (in.length() == 3
                && ACCInfo.getInstance().isFuture_Short()) {

            out.append(getFutureYear(in.substring(2, 3)));
            if (addNYearFormat) {
                out.append("/");
            }
            out.append(getFutureMonth(in.substring(1, 2)));
            out.append("W");
            out.append(in.substring(0, 1));
        } else {
            return "";
        }
        return out.toString();
    }

    public static String transferOsfCode(String presub, String futureCode) {
        // Characters 4-5 must be a numeric month; it becomes a letter, then characters 2-3 and
        // ".IF" are appended. "201206" with presub "CN" gives "CN" + "M" + "12" + ".IF". A month
        // outside 1-12 inserts nothing, and a non-numeric one throws.
        return presub + TradeHelper.revFutureDate(Integer.parseInt(futureCode.substring(4, 6))) + futureCode.substring(2, 4) + ".IF";
    }

    /**
     * @param entity 被修改的字串
     * @param target 要修改的字元
     * @return
     */
    public static String trimLeft(String entity, char target) {
        // Counts leading occurrences of target and cuts them off: "000123" with '0' gives "123". A
        // string made only of target becomes "", and the original instance is returned when
        // nothing matches.
        int len = entity.length();
        int point = 0;
        for (int j = 0; j < len && entity.charAt(j) == target; j++) {
            point++;
        }

        if (point == 0) {
            return entity;
        } else {
            return entity.substring(point);
        }
    }

    /**
     * @param s 被刪除小數點後多餘0的字串 1000.00 改成 1000
     * @return
     */
    public static String trimTailZero(String s) {

        // left_index fixes the lower bound of the backward scan below, so the scan can reach index
        // 0.
        int left_index = -1;
        String resultStr = s;

        // Null and blank values are returned as they are, so callers can pass empty price fields
        // through untouched.
        if (s == null || s.trim().equals("")) {
            return s;
        }

        // Strings other than digits with one decimal point, such as flag prices "M" or "#9", are
        // returned unchanged here, so parseDouble below never sees them.
        if (!TextUtils.isDigitsOnly(s.replaceFirst("\\.", ""))) {
            return s;
        }

        // A zero value keeps its original text, so "0.00" stays "0.00" rather than being
        // shortened.
        if (Double.parseDouble(s) == 0)
            return s;
        else {
            // Strings without a dot are already integers and are returned unchanged.
            if (s.indexOf(".") > -1) {
                char[] src_char = s.toCharArray();
                int s_length = s.length();

                int j = s_length - 1;
                // Scans from the end. Zeros are skipped, a non-zero digit stops the scan one
                // position past itself, and reaching the dot stops the scan at the dot so it is
                // cut too. "1000.00" stops at the dot and gives "1000". "12.50" stops after the
                // '5' and gives "12.5".
                for (; j > left_index; j--) {
                    if (src_char[j] != '.') {
                        if (src_char[j] != '0') {
                            j = j + 1;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (j <= left_index)
                    j = s_length;

                // When the scan ends at the full length, as for "12.5", no zeros were found and
                // the original string is kept.
                if (j != s_length)
                    resultStr = s.substring(0, j);
            }

        }

        return resultStr;
    }

    /**
     * 十字頭轉換成期交所週選擇權商品月份碼<br>
     * <p>
     * 商品代碼-> F(1)~Z(12)<br>
     */
    public final String TransCode2FutureDate(String key) {
        // The last character is always the year. A 3-character key is week + month + year, so
        // "2M4" gives the resolved year + "06" + "W2". Any other length reads the first character
        // as the month, so "M4" gives the year + "06".
        key = trakeoffAfterHoursTradeMark(key);
        StringBuffer sb = new StringBuffer();

        sb.append(TradeHelper.getFutureYear(key.substring(key.length() - 1)));

        if (key.length() == 3) { // 週+月+年
            sb.append(TradeHelper.getFutureMonth(key.substring(1, 2)));
            sb.append("W");
            sb.append(key.substring(0, 1));

        } else { // 月+年
            sb.append(TradeHelper.getFutureMonth(key.substring(0, 1)));
        }

        return sb.toString();
    }

    /**
     * 依委託設定取得預設價格，無效時回傳 av
     */
    public String SetupDefaulePrice(String last, String bd1, String sp1, String av, OrderBoxV2 model) {
        // When model.isEnable(1) is true, DefaultPRICE 2 takes bd1, 3 takes sp1, and 1 or any
        // other value keeps last. The chosen value falls back to av if it is null, empty, "--" or
        // "0". When the option is off, last is kept and "0" is not replaced.
        if (model.isEnable(1)) {
            if (model.getDefaultPRICE() != 1) {
                if (model.getDefaultPRICE() == 2)
                    last = bd1;
                else if (model.getDefaultPRICE() == 3)
                    last = sp1;
            }

            if (last == null || last.equals("") || last.equals("--") || last.equals("0")) {
                last = av;
            }
        } else {
            if (last == null || last.equals("") || last.equals("--")) {
                last = av;
            }
        }
        return last;
    }

    /**
     * 依商品類別取得小數點位數，並無條件捨去。<p>
     * String.valueOf()
     *
     * @param decPt : 1, 2,...
     */
    public String formatPriceRoundFloor(int decPt, String price) {
        // FLOOR rounds toward negative infinity: "12.349" at 2 places gives "12.34", but "-1.231"
        // gives "-1.24". Empty input and exactly "0" return "0". Non-numeric text hits the catch
        // and is returned as given.
        try {
            if (TextUtils.isEmpty(price) || price.equals("0")) {
                return "0";
            }

            price = new BigDecimal(price).setScale(decPt, BigDecimal.ROUND_FLOOR).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            // 如果不是數字 那就隨便他吧
        }

        return price;
    }

    /**
     * 四捨五入至小數4位,移除後面的.0
     * @param number
     * @return
     */
    public float formatStrFloat(String number) {
        // Rounds half-up to 4 places before converting, so "1.23456" gives 1.2346 as the nearest
        // float. Trailing-zero removal does not change the float value. Non-numeric input throws
        // NumberFormatException.
        BigDecimal bigDecimal = new BigDecimal(number);
        return bigDecimal.setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().floatValue();
    }

    public float formatStrFloatByFloor(String strFloat, int scale) {
        // Rounds toward negative infinity at the given scale before converting, so "1.239" at
        // scale 2 gives 1.23, the nearest float.
        return new BigDecimal(strFloat).setScale(scale, RoundingMode.FLOOR).stripTrailingZeros().floatValue();
    }

    /**
     * 依小數點位數四捨五入。<br>
     *
     * @param decPt : 1, 2,...
     */
    public String formatStrFloat_Down(int decPt, String price) {
        // Rounds half-up to decPt places and removes trailing zeros: "1.235" at 2 gives "1.24",
        // and "12.50" at 1 gives "12.5". Empty input and exactly "0" return "0", and non-numeric
        // text comes back unchanged.
        try {
            if (TextUtils.isEmpty(price) || price.equals("0")) {
                return "0";
            }

            price = new BigDecimal(price).setScale(decPt, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
        }

        return price;
    }

    /**
     * 依小數點位數四捨五入。<br>
     *
     * @param decPt : 1, 2,...
     */

    public String formatStringFloat(int decPt, String price) {

        // The text is parsed to a float first, so rounding works on that float's exact binary
        // value rather than the decimal text. The result is printed through Float's string form,
        // so whole numbers show as "5.0" and small values can appear as "1.0E-4".
        float f = Float.parseFloat(price);
        String ret = new BigDecimal(f).setScale(decPt, BigDecimal.ROUND_HALF_UP).floatValue() + "";
        return ret;
    }


    /**
     * Only "+" and "-" are handled, and any other action returns "". Results use
     * BigDecimal.toString, so an input in exponent form such as "1E+3" can keep exponent notation
     * in the output.
     */
    public String Math_BigDecimal(String action, String v1, String v2) {

        BigDecimal bd1 = new BigDecimal(v1);
        BigDecimal bd2 = new BigDecimal(v2);

        if (action.equals("+"))
            return bd1.add(bd2).toString();
        else if (action.equals("-"))
            return bd1.subtract(bd2).toString();

        return "";
    }

    /**
     * 年份代碼轉年份<br>
     * <p>
     * 年份格式補上當前的年份, 10年循環<br>
     */
    public final String getEOOYear(String key) {
        // If the clock year ends with key, that year is returned. Otherwise the key replaces the
        // last digit, and a result earlier than the clock year gets 10 added. With a clock year
        // ending in 7, key "9" stays in the same decade while key "3" moves to the next one. A
        // non-digit key throws NumberFormatException.
        String strSysYear = String.valueOf(getSystemDate("yyyy"));

        if (strSysYear.endsWith(key)) {
            return strSysYear;
        }
        String strFutureYear = null, yearTmp;

        yearTmp = strSysYear.substring(0, 3);
        strFutureYear = yearTmp + key;

        if (Integer.parseInt(strFutureYear) < Integer.parseInt(strSysYear)) {
            strFutureYear = Integer.toString(Integer.parseInt(strFutureYear)
                    + 10);
        }
        return strFutureYear;
    }


    /**
     * Trailing zeros are removed one by one, then a trailing dot: "12.500" gives "12.5" and "10.0"
     * gives "10".
     */
    public String removeTailZero(String price) {

        if (price.charAt(price.length() - 1) == '0') {
            while (true) {
                price = price.substring(0, price.length() - 1);
                if (price.charAt(price.length() - 1) != '0') {
                    break;
                }
            }
        }
        if (price.charAt(price.length() - 1) == '.') {
            price = price.substring(0, price.length() - 1);
        }
        return price;
    }

    /**
     * 年份代碼轉年份<br>
     * <p>
     * 年份格式補上當前年份的前兩碼<br>
     */
    public final String getEOYear(String key) {
        // If the clock year ends with key, the clock year is returned. Otherwise the key is placed
        // after the clock year's first two digits, with no rollover, so a two-digit key always
        // lands in the current century.
        String strSysYear = String.valueOf(getSystemDate("yyyy"));
        key = trakeoffAfterHoursTradeMark(key);
        if (strSysYear.endsWith(key)) {
            return strSysYear;
        }

        String strFutureYear, yearTmp;

        yearTmp = strSysYear.substring(0, 2);
        strFutureYear = yearTmp + key;

        return strFutureYear;
    }


    /**
     * 期貨的商品月份代碼轉商品月份<br>
     * <p>
     * 商品代碼-> F(1)~Z(12)<br>
     */
    public final String getFutureDate(String key) {
        // Same letter-to-month table as getFutureMonth, with the same "12" default for any
        // unrecognised key.
        String strFutureDate = "12";

        if (key.equals("F"))
            strFutureDate = "01";
        else if (key.equals("G"))
            strFutureDate = "02";
        else if (key.equals("H"))
            strFutureDate = "03";
        else if (key.equals("J"))
            strFutureDate = "04";
        else if (key.equals("K"))
            strFutureDate = "05";
        else if (key.equals("M"))
            strFutureDate = "06";
        else if (key.equals("N"))
            strFutureDate = "07";
        else if (key.equals("Q"))
            strFutureDate = "08";
        else if (key.equals("U"))
            strFutureDate = "09";
        else if (key.equals("V"))
            strFutureDate = "10";
        else if (key.equals("X"))
            strFutureDate = "11";

        return strFutureDate;
    }


    /**
     * 期貨的商品代號(不包含月份)<br>
     * <p>
     * 商品代號-> (不包含月份)<br>
     */
    public final String getFutureIdCode(String key) {
        // Same split as parseFutureMainID, but a leading "*" is removed first and keys longer than
        // 6 characters give "" instead of the whole input. Keys shorter than two characters throw.
        String j = "";
        key = trakeoffAfterHoursTradeMark(key);
        if (key.length() <= 5) {
            j = key.substring(0, key.length() - 2);
        } else if (key.length() == 6) {
            j = key.substring(0, key.length() - 3);
        }
        return j;
    }

    /**
     * 選擇權的商品代號(不包含月份)<br>
     * <p>
     */
    public final String getOptionIdCode(String key) {

        // Takes the first three characters as the product ID. When the third is a week digit
        // accepted by isOptionShort, it is replaced with "O", so "TX1..." gives "TXO". Keys
        // shorter than three characters throw.
        key = trakeoffAfterHoursTradeMark(key);
        String optionCode = key.substring(0, 3);
        if (isOptionShort(optionCode)) {
            optionCode = key.substring(0, 2) + "O";
        }

        return optionCode;
    }

    /**
     * 選擇權商品月份代碼轉日期碼<br>
     * 商品代碼-> "A~L", "M~X" <br>
     */
    public String[] transOptionCode2Date(String key, String putcallD) {
        // Slot 0 is "B" for the call letters A-L and "S" for the put letters M-X; slot 1 is the
        // two-digit month. Letters outside A-X leave both slots null.
        String[] strOptionDate = new String[2];

        // Call
        if (key.equals("A")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "01";
        } else if (key.equals("B")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "02";
        } else if (key.equals("C")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "03";
        } else if (key.equals("D")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "04";
        } else if (key.equals("E")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "05";
        } else if (key.equals("F")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "06";
        } else if (key.equals("G")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "07";
        } else if (key.equals("H")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "08";
        } else if (key.equals("I")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "09";
        } else if (key.equals("J")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "10";
        } else if (key.equals("K")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "11";
        } else if (key.equals("L")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "12";
        }
        // Put
        else if (key.equals("M")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "01";
        } else if (key.equals("N")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "02";
        } else if (key.equals("O")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "03";
        } else if (key.equals("P")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "04";
        } else if (key.equals("Q")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "05";
        } else if (key.equals("R")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "06";
        } else if (key.equals("S")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "07";
        } else if (key.equals("T")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "08";
        } else if (key.equals("U")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "09";
        } else if (key.equals("V")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "10";
        } else if (key.equals("W")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "11";
        } else if (key.equals("X")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "12";
        }

        // 取週別
        putcallD = trakeoffAfterHoursTradeMark(putcallD);
        // Where the week digit sits depends on the suffix. ".IF" codes use index 2, ".IO" codes
        // use index 3 unless that character is "O", and everything else uses index 2. putcallD
        // shorter than three characters throws.
        String weekly = "";
        if (putcallD.contains(".IF") && !putcallD.substring(2, 3).equals("O")) {
            weekly = putcallD.substring(2, 3);
        } else if (putcallD.contains(".IO") && !putcallD.substring(3, 4).equals("O")) {
            weekly = putcallD.substring(3, 4);
        } else {
            weekly = putcallD.substring(2, 3);
        }

        int weekNum;
        try {
            // Digits 1-5 append "W" and the digit, so "F" with "TX2" gives {"B", "06W2"}. A
            // non-digit such as "O" adds nothing and logs nothing.
            weekNum = Integer.parseInt(weekly);
            if (weekNum > 0 && weekNum < 6) {
                strOptionDate[1] = strOptionDate[1] + "W" + weekNum; // 添加周
            } else {
                // Throwing here only routes digits 0 and 6-9 to the generic catch, which prints a
                // stack trace. The month is still returned, without a week.
                throw new Exception("短天期商品日期錯誤：" + weekNum);
            }
        } catch (NumberFormatException e) {
            // 非週別則不添加
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strOptionDate;
    }

    /**
     * 回傳選擇權商品日期 format = yyyyMM, 短天期加上 W週別
     */
    public final String getOptionDateNumber(String strKeyKind) {
        // The last two characters are month letter + year digit, and the first three decide the
        // week. "TX2F4" gives the year resolved from "4", then "06W2". A code starting "TXO" gets
        // no week, and codes shorter than three characters throw.
        strKeyKind = trakeoffAfterHoursTradeMark(strKeyKind);
        String wString = strKeyKind.substring(strKeyKind.length() - 2,
                strKeyKind.length());
        StringBuffer sb = new StringBuffer();
        sb.append(getFutureYear(wString.substring(1, 2)));
        sb.append(transOptionCode2Date(wString.substring(0, 1), strKeyKind.substring(0, 3))[1]);
        return sb.toString();
    }

    /**
     * 選擇權的年份<br>
     * 回傳西元年份的末碼, 非今年則視為明年<br>
     */
    public final String getOptionYear(String key) {
        // Returns a single digit, the last digit of either the clock year or the next year,
        // because substring(3) cuts a four-digit year down to one character.
        String strSysYear = String.valueOf(getSystemDate("yyyy"));
        key = trakeoffAfterHoursTradeMark(key);
        if (strSysYear.endsWith(key)) {
            return strSysYear.substring(3);
        } else {
            return String.valueOf(Integer.parseInt(strSysYear) + 1).substring(
                    3);
        }
    }

    /**
     * Get SQLite Key
     *
     * @return 格式為 G:prod-uniqueID-accountCode-userDefKey
     */
    public String getSQLiteKey(String userDefKey, String accountCode) {
        // Builds a key such as "G:prod-unique-acct-key" from the current ACCInfo values. Parts are
        // appended without escaping, so a "-" inside any part makes the key ambiguous, and a null
        // part appears as "null".
        ACCInfo acc = ACCInfo.getInstance();
        StringBuffer sb = new StringBuffer();
        sb.append("G:");
        sb.append(acc.getTPProdID());
        sb.append("-");
        sb.append(acc.getTPUniqueID());
        sb.append("-");
        sb.append(accountCode);
        sb.append("-");
        sb.append(userDefKey);

        return sb.toString();
    }


    /**
     * offsetTime is added in milliseconds to the device clock, so passing the difference between a
     * server clock and the device clock yields server time. The Calendar fields are read in GMT+8
     * whatever the device zone is.
     */
    public final Calendar getToday(long offsetTime) {
        // 中國標準時間
        final TimeZone tz = TimeZone.getTimeZone("GMT+8");
        final Calendar calendar = Calendar.getInstance(tz);
        final Date tmpDate = new Date();

        // 系統 & 伺服器時間
        tmpDate.setTime(offsetTime + System.currentTimeMillis());
        calendar.setTime(tmpDate);

        return calendar;
    }

    /**
     * Builds yyyyMMdd from the offset GMT+8 calendar. Calendar.MONTH is zero-based, hence the +1,
     * and single-digit months and days get a leading "0".
     */
    public final String getDate(long offsetTime) {
        final StringBuffer strDate = new StringBuffer();
        Calendar now = getToday(offsetTime);

        // 今日日期 yyyyMMdd
        strDate.delete(0, strDate.length());
        strDate.append(now.get(Calendar.YEAR));
        if (now.get(Calendar.MONTH) + 1 < 10)
            strDate.append("0");
        strDate.append(Integer.toString(now.get(Calendar.MONTH) + 1));
        if (now.get(Calendar.DAY_OF_MONTH) < 10)
            strDate.append("0");
        strDate.append(Integer.toString(now.get(Calendar.DAY_OF_MONTH)));

        return strDate.toString();
    }

    /**
     * Same fields and padding as getDate, with "/" between the parts, giving yyyy/MM/dd.
     */
    public String getDate_format(long offsetTime) {
        final StringBuffer strDate = new StringBuffer();
        Calendar now = getToday(offsetTime);

        // 今日日期 yyyy/MM/dd
        strDate.delete(0, strDate.length());
        strDate.append(now.get(Calendar.YEAR));
        strDate.append("/");
        if (now.get(Calendar.MONTH) + 1 < 10)
            strDate.append("0");
        strDate.append(Integer.toString(now.get(Calendar.MONTH) + 1));
        strDate.append("/");
        if (now.get(Calendar.DAY_OF_MONTH) < 10)
            strDate.append("0");
        strDate.append(Integer.toString(now.get(Calendar.DAY_OF_MONTH)));

        return strDate.toString();
    }

    /**
     * Each operand is rounded half-up to 4 places before adding, so "0.00005" + "0.00005" becomes
     * 0.0001 + 0.0001 = "0.0002" rather than "0.0001". The sum is returned without trailing zeros
     * in plain notation.
     */
    public String Math_Add(String input11, String input12) {

        BigDecimal bd1 = new BigDecimal(input11);
        bd1 = bd1.setScale(4, BigDecimal.ROUND_HALF_UP);
        BigDecimal bd2 = new BigDecimal(input12);
        bd2 = bd2.setScale(4, BigDecimal.ROUND_HALF_UP);
        return bd1.add(bd2).setScale(4,BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * Same 4-place pre-rounding as Math_Add, applied to both operands before subtracting, so
     * sub-0.0001 differences can round away or double.
     */
    public String Math_Sub(String input11, String input12) {

        BigDecimal bd1 = new BigDecimal(input11);
        bd1 = bd1.setScale(4, BigDecimal.ROUND_HALF_UP);
        BigDecimal bd2 = new BigDecimal(input12);
        bd2 = bd2.setScale(4, BigDecimal.ROUND_HALF_UP);
        bd1 = bd1.subtract(bd2);
        return bd1.setScale(4,BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * Both operands are rounded to digit places before multiplying. With digit 1, "1.25" × "2"
     * becomes 1.3 × 2.0 = 2.6 instead of 2.5. The product is rounded again to digit places.
     */
    public String Math_Mult(int digit, String input21, String input22) {

        BigDecimal bd1 = new BigDecimal(input21);
        bd1 = bd1.setScale(digit, BigDecimal.ROUND_HALF_UP);
        BigDecimal bd2 = new BigDecimal(input22);
        bd2 = bd2.setScale(digit, BigDecimal.ROUND_HALF_UP);
        bd1 = bd1.multiply(bd2);

        return bd1.setScale(digit,BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * Operands are rounded to digit places, then the quotient is rounded half-up at the same
     * scale: digit 2, "10" / "3" gives "3.33". A divisor that rounds to zero at that scale, such
     * as "0.004" at 2 places, makes divide throw ArithmeticException.
     */
    public String Math_Div_Zero(int digit, String input31, String input32) {

        BigDecimal bd1 = new BigDecimal(input31).setScale(digit, BigDecimal.ROUND_HALF_UP);
        BigDecimal bd2 = new BigDecimal(input32).setScale(digit, BigDecimal.ROUND_HALF_UP);
        return bd1.divide(bd2, digit, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * Returns the plain-notation difference when it is not negative, otherwise "0": "5" - "3"
     * gives "2", and "3" - "5" gives "0". The sign test goes through a Float built from the
     * difference.
     */
    public final String sub_greaterThanO(String v1, String v2) {
        BigDecimal bd1 = new BigDecimal(v1);
        BigDecimal bd2 = new BigDecimal(v2);
        Float tmp = Float.valueOf(bd1.subtract(bd2).toPlainString());

        return tmp >= 0f ? bd1.subtract(bd2).toPlainString() : "0";
    }


    /**
     * 回傳期貨商品日期格式 <br>
     * format = yyyyMM 如:201204, 短天期為 yyyyMMW週別
     */
    public final String getFutureDateNumber(String key) {
        // Keys of up to 5 characters end in month letter + year digit: "TXFF4" gives the resolved
        // year + "01". A 6-character key containing "MTX" ends in week + month + year and gets "W"
        // and the week appended. All other keys return "", and keys shorter than two characters
        // throw.
        String tmpYear;
        String tmpFutureDate;

        StringBuffer result = new StringBuffer("");

        key = trakeoffAfterHoursTradeMark(key);
        if (key.length() <= 5) {
            // Code + 月 + 年
            tmpYear = key.substring(key.length() - 2, key.length());

            StringBuffer sb = new StringBuffer();

            sb.append(getFutureYear(tmpYear.substring(1, 2)));
            tmpFutureDate = getFutureMonth(tmpYear.substring(0, 1));

            sb.append(tmpFutureDate);
            result = sb;

        } else {
            if (key.length() == 6 && key.contains("MTX")) {
                // Code + 週 + 月 + 年
                tmpYear = key.substring(key.length() - 3, key.length());

                StringBuffer sb = new StringBuffer();

                sb.append(getFutureYear(tmpYear.substring(2, 3)));
                tmpFutureDate = getFutureMonth(tmpYear.substring(1, 2));
                sb.append(tmpFutureDate);
                sb.append("W");
                sb.append(tmpYear.substring(0, 1));
                result = sb;

            }
        }

        return result.toString();
    }

    /**
     * Reads the per-instance flag set through setCheckCAPW; it reads false again after clear()
     * replaces the singleton.
     */
    public boolean isCheckCAPW() {
        return isCheckCAPW;
    }

    /**
     * With an interval of 1000, a click accepted at time t makes a tap at t+400 return true, while
     * a tap at t+1200 returns false and becomes the new baseline. The baseline is not moved on a
     * true result, so rapid repeats are all measured from the last accepted click.
     */
    public boolean isFastDoubleClick() {
        int pFasterClick = ACCInfo.getInstance().getPreventFastClickInterval();
        long curTime = System.currentTimeMillis();
        // 間隔小於設定值視為重複點擊
        if ((0l < (curTime - lastClickTime)) && ((curTime - lastClickTime) < pFasterClick)) {
            return true;
        }
        // A zero or negative gap, such as the clock moving back, is treated as a new click and
        // resets the baseline. The field is static, so all screens share one baseline.
        lastClickTime = curTime;// 記住此時間
        return false;
    }

    /**
     * 判斷是否為短天期商品
     */
    public final boolean isOptionShort(String optionKindKey) {
        // Only 3-character keys, after removing "*", are considered, and only a third character of
        // "1", "2", "4" or "5" returns true. "TX1" is true, while "TXO" and "TX3" are false.
        optionKindKey = trakeoffAfterHoursTradeMark(optionKindKey);
        if (optionKindKey.length() == 3) {
            String optionKey = optionKindKey.substring(2, 3);
            if (optionKey.equals("1") || optionKey.equals("2") ||
                    optionKey.equals("4") || optionKey.equals("5"))
                return true;
        }

        return false;
    }

    /**
     * Sets the flag on this instance only, so the value is lost when clear() drops the singleton.
     */
    public void setCheckCAPW(boolean isCheckCAPW) {
        this.isCheckCAPW = isCheckCAPW;
    }

    /**
     * Replaces any previously registered callback; only one ExtraActionInterface is held per
     * instance.
     */
    public void setdoExtraActionInterface(
            ExtraActionInterface doExtraActionInterface) {
        this.extraActionInterface = doExtraActionInterface;
    }

    /**
     * Callback pair a screen can register through setdoExtraActionInterface.
     */
    public interface ExtraActionInterface {
        void saveCommand();

        void clearView();
    }

    public enum PriceChangeType {
        increase,
        decrease
    }

    /**
     * Same letter table as transOptionCode2Date, but mTargetID is used as given, without removing
     * a leading "*". A marked ID shifts every position read below by one.
     */
    public String[] revOptionDate(String objOD, String mTargetID) {
        String[] strOptionDate = new String[2];

        if (objOD.equals("A")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "01";
        } else if (objOD.equals("B")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "02";
        } else if (objOD.equals("C")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "03";
        } else if (objOD.equals("D")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "04";
        } else if (objOD.equals("E")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "05";
        } else if (objOD.equals("F")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "06";
        } else if (objOD.equals("G")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "07";
        } else if (objOD.equals("H")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "08";
        } else if (objOD.equals("I")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "09";
        } else if (objOD.equals("J")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "10";
        } else if (objOD.equals("K")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "11";
        } else if (objOD.equals("L")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "12";
        } else if (objOD.equals("M")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "01";
        } else if (objOD.equals("N")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "02";
        } else if (objOD.equals("O")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "03";
        } else if (objOD.equals("P")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "04";
        } else if (objOD.equals("Q")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "05";
        } else if (objOD.equals("R")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "06";
        } else if (objOD.equals("S")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "07";
        } else if (objOD.equals("T")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "08";
        } else if (objOD.equals("U")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "09";
        } else if (objOD.equals("V")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "10";
        } else if (objOD.equals("W")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "11";
        } else if (objOD.equals("X")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "12";
        }
        // Same suffix rules as transOptionCode2Date: ".IF" reads index 2, ".IO" reads index 3
        // unless it is "O", and anything else reads index 2.
        String weekly = "";
        if (mTargetID.contains(".IF") && !mTargetID.substring(2, 3).equals("O")) {
            weekly = mTargetID.substring(2, 3);
        } else if (mTargetID.contains(".IO") && !mTargetID.substring(3, 4).equals("O")) {
            weekly = mTargetID.substring(3, 4);
        } else {
            weekly = mTargetID.substring(2, 3);
        }

        // Digits 1-5 append the week, a non-digit is ignored silently, and digits 0 or 6-9 print a
        // stack trace and leave the month without a week.
        try {
            int weekNum;
            try {
                weekNum = Integer.parseInt(weekly);
                if (weekNum > 0 && weekNum < 6) {
                    strOptionDate[1] = strOptionDate[1] + "W" + weekNum;
                } else {
                    throw new Exception("短天期商品日期錯誤：" + weekNum);
                }
            } catch (NumberFormatException e) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }

        return strOptionDate;
    }

    /**
     * A week is added only when isShort is true. Without that flag, mTargetID is never read, so
     * even a short ID such as "TX2" returns just the month.
     */
    public String[] revOptionDate(String objOD, String mTargetID, boolean isShort) {
        String[] strOptionDate = new String[2];

        if (objOD.equals("A")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "01";
        } else if (objOD.equals("B")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "02";
        } else if (objOD.equals("C")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "03";
        } else if (objOD.equals("D")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "04";
        } else if (objOD.equals("E")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "05";
        } else if (objOD.equals("F")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "06";
        } else if (objOD.equals("G")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "07";
        } else if (objOD.equals("H")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "08";
        } else if (objOD.equals("I")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "09";
        } else if (objOD.equals("J")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "10";
        } else if (objOD.equals("K")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "11";
        } else if (objOD.equals("L")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "12";
        } else if (objOD.equals("M")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "01";
        } else if (objOD.equals("N")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "02";
        } else if (objOD.equals("O")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "03";
        } else if (objOD.equals("P")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "04";
        } else if (objOD.equals("Q")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "05";
        } else if (objOD.equals("R")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "06";
        } else if (objOD.equals("S")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "07";
        } else if (objOD.equals("T")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "08";
        } else if (objOD.equals("U")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "09";
        } else if (objOD.equals("V")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "10";
        } else if (objOD.equals("W")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "11";
        } else if (objOD.equals("X")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "12";
        }
        // weekly stays null when isShort is false or when every candidate position holds "O". The
        // isEmpty check below then skips the week step entirely.
        String weekly = null;
        if (isShort) {
            if (mTargetID.contains(".IF") && !mTargetID.substring(2, 3).equals("O")) {
                weekly = mTargetID.substring(2, 3);
            } else if (mTargetID.contains(".IO") && !mTargetID.substring(3, 4).equals("O")) {
                weekly = mTargetID.substring(3, 4);
            } else if (!mTargetID.substring(2,3).equals("O")) {
                weekly = mTargetID.substring(2, 3);
            }
        }

        if (!TextUtils.isEmpty(weekly)) {
            try {
                int weekNum;
                try {
                    weekNum = Integer.parseInt(weekly);
                    if (weekNum > 0 && weekNum < 6) {
                        strOptionDate[1] = strOptionDate[1] + "W" + weekNum;
                    } else {
                        throw new Exception("短天期商品日期錯誤：" + weekNum);
                    }
                } catch (NumberFormatException e) {
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
            }
        }

        return strOptionDate;
    }

    /**
     * A leading "*" is removed here, and the week is read from index 2 only, whatever the suffix.
     * It is read only when isShort is true and that character is not "O".
     */
    public String[] transOptionCode2Date(String key, String mTargetID, boolean isShort) {
        String[] strOptionDate = new String[2];

        // Call
        if (key.equals("A")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "01";
        } else if (key.equals("B")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "02";
        } else if (key.equals("C")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "03";
        } else if (key.equals("D")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "04";
        } else if (key.equals("E")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "05";
        } else if (key.equals("F")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "06";
        } else if (key.equals("G")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "07";
        } else if (key.equals("H")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "08";
        } else if (key.equals("I")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "09";
        } else if (key.equals("J")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "10";
        } else if (key.equals("K")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "11";
        } else if (key.equals("L")) {
            strOptionDate[0] = "B";
            strOptionDate[1] = "12";
        }
        // Put
        else if (key.equals("M")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "01";
        } else if (key.equals("N")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "02";
        } else if (key.equals("O")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "03";
        } else if (key.equals("P")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "04";
        } else if (key.equals("Q")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "05";
        } else if (key.equals("R")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "06";
        } else if (key.equals("S")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "07";
        } else if (key.equals("T")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "08";
        } else if (key.equals("U")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "09";
        } else if (key.equals("V")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "10";
        } else if (key.equals("W")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "11";
        } else if (key.equals("X")) {
            strOptionDate[0] = "S";
            strOptionDate[1] = "12";
        }

        mTargetID = trakeoffAfterHoursTradeMark(mTargetID);

        // When isShort is true, an ID shorter than three characters throws here, before the week
        // is parsed.
        if (isShort && !mTargetID.substring(2, 3).equals("O")) {
            String weekly = mTargetID.substring(2, 3);

            int weekNum;
            try {
                weekNum = Integer.parseInt(weekly);
                if (weekNum > 0 && weekNum < 6) {
                    strOptionDate[1] = strOptionDate[1] + "W" + weekNum; // 添加周

                } else {
                    throw new Exception("短天期商品日期錯誤：" + weekNum);
                }
            } catch (NumberFormatException e) {
                // 非週別則不添加
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return strOptionDate;
    }

    /**
     * 依SIGN值轉換 raw data<br>
     * 0:原值, 1:Base64編碼, 2:空字串的Unicode編碼, 其他:空字串
     *
     * @param mRawData 原始資料
     * @return 轉換後的字串
     */
    public static String getRawData_SIGN(int SIGN, @NonNull String mRawData) {
        // SIGN 0 returns the input unchanged, 1 returns it Base64-encoded, and 2 never reads
        // mRawData. Any other value returns "".
        String out = "";
        Base64 base64 = new Base64();

        Logger.debug("getRawData_SIGN == sign:" + SIGN);
        switch (SIGN) {
            case 1: {
                Logger.debug("RAW DATA(1)==" + mRawData);
                // For the product ID compared here, the string's UTF-16LE bytes are reinterpreted
                // as UTF-8 text before encoding. For other products the bytes from
                // IOUtility.readBytes are encoded directly.
                boolean isESUN = ACCInfo.getInstance().getTPProdID().equalsIgnoreCase("ESUN");
                if (isESUN) {
                    try {
                        byte[] data = mRawData.getBytes("UTF-16LE");
                        String tmp = new String(data, "UTF-8");

                        out = base64.encode(IOUtility.readBytes(tmp));
                    } catch (UnsupportedEncodingException e) {
                        // UTF-16LE and UTF-8 are standard charsets that Java always provides, so
                        // this catch exists because getBytes and the String constructor declare
                        // the exception.
                        out = "";
                        e.printStackTrace();
                    }
                } else {
                    out = base64.encode(IOUtility.readBytes(mRawData));
                }
                Logger.debug("RAW DATA(2)==" + out);

                // The decode only feeds the debug log; its result never changes out, and any
                // failure is printed and ignored.
                try {
                    byte[] test = base64.decode(out);

                    if (isESUN) {
                        Logger.debug("RAW DATA(3)==" + StringUtil.UTF16LEtoString(test));
                    } else {
                        Logger.debug("RAW DATA(3)==" + IOUtility.readString(test));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 2: {
                out = base64.encode(IOUtility.readBytes(StringUtil
                        .string2Unicode("")));
                break;
            }
            case 0: {
                out = mRawData;
                break;
            }
            default: {
                break;
            }
        }
        return out;
    }

    /**
     * Get SharePreferences
     *
     * @param fileName 檔名 <br>
     *                 null or Empty, 取用預設值
     * @return
     */
    public static SharePreferenceManager getSharedPreferences(Context context,
                                                              String fileName, int mode) {
        // A new SharePreferenceManager is built on every call. A non-empty fileName loads that
        // file with the given mode, while null or empty loads the default and ignores mode.
        SharePreferenceManager aReturn = new SharePreferenceManager(context);

        if (!TextUtils.isEmpty(fileName)) {
            aReturn.loadPreference(fileName, mode);
        } else {
            aReturn.loadPreference();
        }

        return aReturn;
    }

    /**
     * Maps 1-12 to the standard futures month letters. Unlike getFuturesMonthCode, which falls
     * back to "Z", any other number returns "", so callers such as replaceFuture and
     * transferOsfCode then insert nothing for a bad month.
     */
    public static final String revFutureDate(int Date) {
        String strFutureDate = "";
        switch (Date) {
            case 1:
                strFutureDate = "F";
                break;
            case 2:
                strFutureDate = "G";
                break;
            case 3:
                strFutureDate = "H";
                break;
            case 4:
                strFutureDate = "J";
                break;
            case 5:
                strFutureDate = "K";
                break;
            case 6:
                strFutureDate = "M";
                break;
            case 7:
                strFutureDate = "N";
                break;
            case 8:
                strFutureDate = "Q";
                break;
            case 9:
                strFutureDate = "U";
                break;
            case 10:
                strFutureDate = "V";
                break;
            case 11:
                strFutureDate = "X";
                break;
            case 12:
                strFutureDate = "Z";
                break;
        }

        return strFutureDate;
    }

}
