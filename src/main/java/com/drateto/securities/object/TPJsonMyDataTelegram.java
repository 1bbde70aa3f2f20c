/*
 * Builds upload telegrams as plain strings made of "|>KEY=value" segments, with one static builder
 * per function code. Each builder starts with getCommonString, which writes the function code, a
 * sequence number, account, user credentials, client IP, time and device type taken from UserInfo
 * and TPTelegram. It then appends its own fields and closes with a bare "|>". Builders keep no
 * state; the only shared data they read is the genkey flag on the ACCInfo instance. tradeInfo
 * supplies order, signature and certificate fields, or overseas date, price and call/put, and
 * viewTime is turned into time text by TPUtil.getPhoneDateTime before any field is written.
 */
package com.drateto.securities.object;

import android.text.TextUtils;

import com.drateto.securities.utility.TPUtil;

public class TPJsonMyDataTelegram {

    /**
     * 新增爬梳大數據憑證資料上傳A
     * @param accId
     * @param accName
     * @param b1
     * @param viewTime
     * @param userInfo
     * @param tradeInfo
     * @return
     */
    public static String E2001(final String accId, final String accName, final String b1,long viewTime, UserInfo userInfo, TradeInfo tradeInfo) {
        // Order, raw data, signature, CN, SN and sign time pass through trimNullString, so a
        // missing value becomes empty rather than the text "null", while CATYPE is appended as
        // returned; a finished string looks like "|>FUN=E2001|>SNO=...|>B1=x|>".
        final StringBuffer sb = new StringBuffer();

        sb.append(getCommonString("E2001", accId, accName, TPUtil.getPhoneDateTime(viewTime, true), userInfo));

        sb.append("|>ORDERNO="+trimNullString(tradeInfo.getORDERNO()));
        sb.append("|>RAWDATA="+trimNullString(tradeInfo.getRawData()));
        sb.append("|>SIGN="+trimNullString(tradeInfo.getSignCA()));
        sb.append("|>CN="+trimNullString(tradeInfo.getCACN()));
        sb.append("|>SN="+trimNullString(tradeInfo.getCASN()));
        sb.append("|>CATYPE="+userInfo.getCATYPE());
        // GENKEY reflects the global flag at the moment of building, as Y or N, so the same trade
        // built before and after the flag changes yields different telegrams.
        sb.append("|>GENKEY="+ (ACCInfo.getInstance().isGenkeyMode ? "Y" : "N"));
        sb.append("|>SIGNDATE="+trimNullString(tradeInfo.signCATime));
        sb.append("|>B1="+trimNullString(b1));

        // The trailing separator closes the last field; every builder here ends this way.
        sb.append("|>");

        return sb.toString();
    }

    /**
     * 查詢交易明細資料上傳A
     * @param accId
     * @param accName
     * @param viewTime
     * @param userInfo
     * @return
     */
    public static String E3083(final String accId, final String accName,long viewTime, final String stockId, final String trasDate, UserInfo userInfo) {
        // STPRICE and CAPU are always written with empty values, so this telegram carries those
        // keys without any price or call/put.
        final StringBuffer sb = new StringBuffer();

        sb.append(getCommonString("E3083", accId, accName, TPUtil.getPhoneDateTime(viewTime, true), userInfo));

        sb.append("|>STOCKID="+stockId);
        sb.append("|>DATE="+trasDate);
        sb.append("|>STPRICE="+"");
        sb.append("|>CAPU="+"");

        sb.append("|>");

        return sb.toString();
    }

    /**
     * 查詢刪改明細資料上傳A
     * @param accId
     * @param accName
     * @param viewTime
     * @param userInfo
     * @return
     */
    public static String E3084(final String accId, final String accName,long viewTime, final String stockId, final String trasDate, UserInfo userInfo) {
        // Same field layout as E3083; only the FUN code, and with it the SNO, differs.
        final StringBuffer sb = new StringBuffer();

        sb.append(getCommonString("E3084", accId, accName, TPUtil.getPhoneDateTime(viewTime, true), userInfo));

        sb.append("|>STOCKID="+stockId);
        sb.append("|>DATE="+trasDate);
        sb.append("|>STPRICE="+"");
        sb.append("|>CAPU="+"");

        sb.append("|>");

        return sb.toString();
    }

    /**
     * 確認委託且尚未回報前時使用E
     * @param accId
     * @param accName
     * @param viewTime
     * @param stockId
     * @param trasDate
     * @param price
     * @param callPut
     * @param q14
     * @param userInfo
     * @return
     */
    public static String E3085(final String accId, final String accName,long viewTime,
                               final String stockId, final String trasDate,
                               final String price,final String callPut,final String q14,
                               UserInfo userInfo) {
        final StringBuffer sb = new StringBuffer();

        sb.append(getCommonString("E3085", accId, accName, TPUtil.getPhoneDateTime(viewTime, true), userInfo));

        sb.append("|>STOCKID="+stockId);
        sb.append("|>DATE="+trasDate);
        // Price and call/put become empty when null or empty, and Q14 is appended as given;
        // callPut is not mapped through getCallPutStr here, so a value such as C is sent as C.
        sb.append("|>STPRICE="+(TextUtils.isEmpty(price) ? "" : price));
        sb.append("|>CAPU="+(TextUtils.isEmpty(callPut) ? "" : callPut));
        sb.append("|>Q14="+q14);

        sb.append("|>");

        return sb.toString();
    }

    /**
     * 查詢「交易紀錄」按鈕
     * @param accId
     * @param accName
     * @param viewTime
     * @param userInfo
     * @return
     */
    public static String E3087(final String accId, final String accName,long viewTime, UserInfo userInfo) {
        final StringBuffer sb = new StringBuffer();

        // Carries only the common fields, so the telegram is the header followed by the closing
        // separator.
        sb.append(getCommonString("E3087", accId, accName, TPUtil.getPhoneDateTime(viewTime, true), userInfo));


        sb.append("|>");

        return sb.toString();
    }

    /**
     * 新增爬梳大數據憑證資料上傳(海外商品)A
     * @param accId
     * @param accName
     * @param b1
     * @param viewTime
     * @param userInfo
     * @param tradeInfo
     * @return
     */
    public static String F2001(final String accId, final String accName, final String b1,long viewTime, UserInfo userInfo, TradeInfo tradeInfo) {
        final StringBuffer sb = new StringBuffer();

        // Same signing fields as E2001, sent under code F2001.
        sb.append(getCommonString("F2001", accId, accName, TPUtil.getPhoneDateTime(viewTime, true), userInfo));

        sb.append("|>ORDERNO="+trimNullString(tradeInfo.getORDERNO()));
        sb.append("|>RAWDATA="+trimNullString(tradeInfo.getRawData()));
        sb.append("|>SIGN="+trimNullString(tradeInfo.getSignCA()));
        sb.append("|>CN="+trimNullString(tradeInfo.getCACN()));
        sb.append("|>SN="+trimNullString(tradeInfo.getCASN()));
        sb.append("|>CATYPE="+userInfo.getCATYPE());
        sb.append("|>GENKEY="+ (ACCInfo.getInstance().isGenkeyMode ? "Y" : "N"));
        sb.append("|>SIGNDATE="+trimNullString(tradeInfo.signCATime));
        sb.append("|>B1="+b1);

        sb.append("|>");

        return sb.toString();
    }

    /**
     * 海外商品查詢明細資料(含海期、美股、美期）上傳A
     * @param accId
     * @param accName
     * @param viewTime 檢視明細的開始時間
     * @param userInfo
     * @return
     */
    public static String F3083(final String accId, final String accName,long viewTime, final String stockId,   UserInfo userInfo, TradeInfo tradeInfo) {
        final StringBuffer sb = new StringBuffer();

        // DATE and STPRICE come from the trade record, and CAPU is converted by getCallPutStr,
        // e.g. a CAPU of "c" is sent as 1 and "F" as an empty value.
        sb.append(getCommonString("F3083", accId, accName, TPUtil.getPhoneDateTime(viewTime, true), userInfo));

        sb.append("|>STOCKID="+stockId);
        sb.append("|>DATE="+tradeInfo.getFODATE());
        sb.append("|>STPRICE="+tradeInfo.getSTPRICE());
        sb.append("|>CAPU="+getCallPutStr(tradeInfo.getCAPU()));

        sb.append("|>");

        return sb.toString();
    }

    /**
     * 海外商品查詢刪改明細資料(含海期、美股、美期）上傳A
     * @param accId
     * @param accName
     * @param viewTime
     * @param userInfo
     * @return
     */
    public static String F3084(final String accId, final String accName,long viewTime, final String stockId,   UserInfo userInfo, TradeInfo tradeInfo) {
        final StringBuffer sb = new StringBuffer();

        // Identical layout to F3083 under code F3084.
        sb.append(getCommonString("F3084", accId, accName, TPUtil.getPhoneDateTime(viewTime, true), userInfo));

        sb.append("|>STOCKID="+stockId);
        sb.append("|>DATE="+tradeInfo.getFODATE());
        sb.append("|>STPRICE="+tradeInfo.getSTPRICE());
        sb.append("|>CAPU="+getCallPutStr(tradeInfo.getCAPU()));

        sb.append("|>");

        return sb.toString();
    }

    /**
     * 海外商品確認委託後資料上傳E(含海期、美股、美期)
     * @param accId
     * @param accName
     * @param viewTime
     * @param stockId
     * @param trasDate
     * @param price
     * @param callPut
     * @param prod
     * @param q14
     * @param userInfo
     * @return
     */
    public static String F3085(final String accId, final String accName,long viewTime,
                               final String stockId, final String trasDate,
                               final String price,final String callPut,final String prod,final String q14,
                               UserInfo userInfo) {
        final StringBuffer sb = new StringBuffer();

        sb.append(getCommonString("F3085", accId, accName, TPUtil.getPhoneDateTime(viewTime, true), userInfo));

        sb.append("|>STOCKID="+stockId);
        sb.append("|>DATE="+trasDate);
        sb.append("|>STPRICE="+price);
        // Call/put is converted the same way as in the other overseas builders, price is sent as
        // given, and prod goes out under the key TYPE.
        sb.append("|>CAPU="+getCallPutStr(callPut));
        sb.append("|>TYPE="+prod);
        sb.append("|>Q14="+q14);

        sb.append("|>");

        return sb.toString();
    }

    /**
     * 海外商品「交易紀錄」按鈕資料上傳A（含海期、美股、美期）
     * @param accId
     * @param accName
     * @param viewTime
     * @param userInfo
     * @return
     */
    public static String F3087(final String accId, final String accName,long viewTime, String type, UserInfo userInfo) {
        final StringBuffer sb = new StringBuffer();

        sb.append(getCommonString("F3087", accId, accName, TPUtil.getPhoneDateTime(viewTime, true), userInfo));

        // The type argument is the only field beyond the common header.
        sb.append("|>TYPE="+type);
        sb.append("|>");

        return sb.toString();
    }

    /**
     * 海外商品查詢刪改明細，輸入密碼驗證時才上傳自動(含海期、美股、美期）
     * @param accId
     * @param accName
     * @param viewTime
     * @param userInfo
     * @return
     */
    public static String F3184(final String accId, final String accName,long viewTime,final String stockId, UserInfo userInfo, TradeInfo tradeInfo) {
        final StringBuffer sb = new StringBuffer();

        // Same layout as F3083 and F3084, sent under code F3184.
        sb.append(getCommonString("F3184", accId, accName, TPUtil.getPhoneDateTime(viewTime, true), userInfo));

        sb.append("|>STOCKID="+stockId);
        sb.append("|>DATE="+tradeInfo.getFODATE());
        sb.append("|>STPRICE="+tradeInfo.getSTPRICE());
        sb.append("|>CAPU="+getCallPutStr(tradeInfo.getCAPU()));

        sb.append("|>");

        return sb.toString();
    }

    /**
     * 新增爬梳大數據憑證資料上傳S
     * @param accId
     * @param accName
     * @param b1
     * @param viewTime
     * @param userInfo
     * @param tradeInfo
     * @return
     */
    public static String S2001(final String accId, final String accName, final String b1,long viewTime, UserInfo userInfo, TradeInfo tradeInfo) {
        final StringBuffer sb = new StringBuffer();

        // Same signing fields as E2001, sent under code S2001.
        sb.append(getCommonString("S2001", accId, accName, TPUtil.getPhoneDateTime(viewTime, true), userInfo));

        sb.append("|>ORDERNO="+trimNullString(tradeInfo.getORDERNO()));
        sb.append("|>RAWDATA="+trimNullString(tradeInfo.getRawData()));
        sb.append("|>SIGN="+trimNullString(tradeInfo.getSignCA()));
        sb.append("|>CN="+trimNullString(tradeInfo.getCACN()));
        sb.append("|>SN="+trimNullString(tradeInfo.getCASN()));
        sb.append("|>CATYPE="+userInfo.getCATYPE());
        sb.append("|>GENKEY="+ (ACCInfo.getInstance().isGenkeyMode ? "Y" : "N"));
        sb.append("|>SIGNDATE="+trimNullString(tradeInfo.signCATime));
        sb.append("|>B1="+trimNullString(b1));

        sb.append("|>");

        return sb.toString();
    }

    /**
     *  查詢交易明細資料上傳S
     * @param accId
     * @param accName
     * @param viewTime
     * @param userInfo
     * @return
     */
    public static String S3083(final String accId, final String accName,long viewTime, final String stockId, UserInfo userInfo) {
        final StringBuffer sb = new StringBuffer();

        sb.append(getCommonString("S3083", accId, accName, TPUtil.getPhoneDateTime(viewTime, true), userInfo));

        sb.append("|>STOCKID="+stockId);
        // KEY is taken from UserInfo and replaced by an empty value when it is null or empty.
        sb.append("|>KEY="+(TextUtils.isEmpty(userInfo.getKEY()) ? "" : userInfo.getKEY()));

        sb.append("|>");

        return sb.toString();
    }

    /**
     * 確認委託且尚未回報前時使用S
     * @param accId
     * @param accName
     * @param viewTime
     * @param stockId
     * @param q14
     * @param userInfo
     * @return
     */
    public static String S3085(final String accId, final String accName,long viewTime,
                               final String stockId, String q14,
                               UserInfo userInfo) {
        final StringBuffer sb = new StringBuffer();

        // Adds only STOCKID and Q14 after the header; Q14 is appended as given.
        sb.append(getCommonString("S3085", accId, accName, TPUtil.getPhoneDateTime(viewTime, true), userInfo));

        sb.append("|>STOCKID="+stockId);
        sb.append("|>Q14="+q14);
        sb.append("|>");

        return sb.toString();
    }

    /**
     * 點擊「查稅」按鈕所檢視的資料S(第一次撈明細，查稅金利息用)
     * @param accId
     * @param accName
     * @param viewTime
     * @param stockId
     * @param userInfo
     * @return
     */
    public static String S3086(final String accId, final String accName,long viewTime,
                               final String stockId,
                               UserInfo userInfo) {
        final StringBuffer sb = new StringBuffer();

        // Only STOCKID follows the header.
        sb.append(getCommonString("S3086", accId, accName, TPUtil.getPhoneDateTime(viewTime, true), userInfo));

        sb.append("|>STOCKID="+stockId);
        sb.append("|>");

        return sb.toString();
    }

    /**
     * 庫存內商品點選後，上傳相關的庫存資料S
     * @param accId
     * @param accName
     * @param viewTime
     * @param stockId
     * @param userInfo
     * @return
     */
    public static String S3087(final String accId, final String accName,long viewTime,
                               final String stockId,
                               UserInfo userInfo) {
        final StringBuffer sb = new StringBuffer();

        // Same layout as S3086; only the FUN code, and with it the SNO, differs.
        sb.append(getCommonString("S3087", accId, accName, TPUtil.getPhoneDateTime(viewTime, true), userInfo));

        sb.append("|>STOCKID="+stockId);
        sb.append("|>");

        return sb.toString();
    }



    private static String getCallPutStr(String callput) {
        // Maps an option side to the code sent in CAPU: only uppercase F becomes empty, C or c
        // becomes 1, P or p becomes 2, and any other value, such as a blank string, passes through
        // unchanged.
        if (callput.equals("F")) {      // F -> empty
            callput = "";
        } else if(callput.equalsIgnoreCase("C")) {  // C -> 1
            callput = "1";
        } else if(callput.equalsIgnoreCase("P")) {  // P -> 2
            callput = "2";
        }
        return callput;
    }


    private static String getCommonString(final String funcId, String accId, String accName, String phoneDateTime, UserInfo userInfo) {
        // SNO joins user ID, function code and time text with no separator, e.g. ID U1, code S3087
        // and time T9 give U1S3087T9, so it differs between telegrams only as far as those three
        // parts differ. PERSONALID and PWD are copied from UserInfo into every telegram, and TIME
        // is the only header field passed through trimNullString.
        return new StringBuffer()
                .append("|>FUN=" + funcId)
                .append("|>SNO=" + userInfo.getID() + funcId + phoneDateTime )     // ID+FUN+TIME
                .append("|>BID=" + accId)
                .append("|>AC=" + accName)
                .append("|>PERSONALID=" + userInfo.getID())
                .append("|>PWD=" + userInfo.getPWD())
                .append("|>CLIENTIP=" + userInfo.getIP())
                .append("|>TIME=" + trimNullString(phoneDateTime))
                .append("|>ORG=" + TPTelegram.getDeviceType())
                .toString();

    }

    private static String trimNullString(String s) {
        // Turns null into an empty string and leaves every other value, including blanks, as it
        // is.
        return s == null ? "" : s;
    }
}
