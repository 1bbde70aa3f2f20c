package com.drateto.securities.object;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.drateto.securities.tpparser.W7014;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;

import java.net.URLEncoder;

/**
 * Each builder emits a request as "KEY=value;" pairs, and each value is wrapped in trimNullString
 * so a null field is still written. Keys that are unwrapped in WT0001, WT0002 and WTMSG get
 * whatever StringBuffer/StringBuilder appends for null, which is the text "null".
 */
public class TPTelegram {
    /**
     * Starts empty and is never set in this file, so APNAME is sent empty unless other code
     * assigns it before building W9101, W9102, WT0001 or YTSCA.
     */
    protected static String appName = "";
    /**
     * Sent as ORG in every request, so changing it changes every request built after the change.
     */
    public static String mDeviceType = "GPHONE";

    /**
     * @return 回傳給主機端的電文字串
     **/
    public static String W7012(String str_ID, String AC, String BID, String pwd, String ip, String appVer, String UUID, long dateTime, String SPARAM) {
        // The inner builder is first turned into a String and then appended to this one, so the
        // result is the same key/value text ending in ";".
        StringBuffer text = new StringBuffer();
        // TIME calls getPhoneDateTime(dateTime, false), but CHKCODE is computed from
        // getPhoneDateTime(dateTime). Both calls use the same dateTime, so CHKCODE stays tied to
        // TIME even though the two may be formatted differently. Keep the two calls consistent
        // when changing either.
        text.append(new StringBuffer()
                .append("FUN=W7012")
                .append(";OSVER=").append(trimNullString(Build.VERSION.RELEASE))
                .append(";VER=").append(trimNullString(appVer))
                .append(";CLIENTIP=").append(trimNullString(ip))
                .append(";UCODE=").append(trimNullString(UUID))
                .append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(dateTime, false)))
                .append(";ID=").append(trimNullString(str_ID))
                .append(";BID=").append(trimNullString(BID))
                .append(";AC=").append(trimNullString(AC))
                .append(";ORG=").append(trimNullString(mDeviceType))
                .append(";SPARAM=").append(trimNullString(SPARAM))
                .append(";PWD=").append(trimNullString(pwd))
                .append(";PWDU=").append(trimNullString(URLEncoder.encode(pwd)))
                .append(";CHKCODE=").append(TPUtil.getchkcode(trimNullString(AC), trimNullString(str_ID), trimNullString(TPUtil.getPhoneDateTime(dateTime)))).append(";")
                .toString());
        return text.toString();
    }

    /**
     * 以身分證查詢，ID、BID、AC、密碼皆送空字串
     * @return 回傳給主機端的電文字串
     **/
    public static String W7014(UserInfo userInfo, String ip, String appVer, long dateTime, String UUID) {
        // W7014.queryType is a static field set before the request is built, so the last request
        // built decides how the response is parsed. Building another W7014 request before this
        // response arrives overwrites it.
        W7014.queryType = W7014.QueryType.personalId;
        return W7014(userInfo, "", "", "", "", ip, appVer, dateTime, UUID);
    }

    /**
     * 以帳號查詢
     * @return 回傳給主機端的電文字串
     **/
    public static String W7014ByAccount(UserInfo userInfo, String ID, String BID, String AC, String PWD, String IP, String appVer, long dateTime, String UUID) {
        // The account variant is the only one that sends the caller's ID, BID and AC; the
        // personal-ID variants pass empty strings for them.
        W7014.queryType = W7014.QueryType.accountNumber;
        return W7014(userInfo, ID, BID, AC, PWD, IP, appVer, dateTime, UUID);
    }

    /**
     * 以身分證查詢，只帶密碼
     * @return 回傳給主機端的電文字串
     **/
    public static String W7014ById(UserInfo userInfo, String PWD, String IP, String appVer, long dateTime, String UUID) {
        // Only the password is passed, while ID, BID and AC are sent empty, the same as the
        // no-password personal-ID form.
        W7014.queryType = W7014.QueryType.personalId;
        return W7014(userInfo, "", "", "", PWD, IP, appVer, dateTime, UUID);
    }

    public static String W7015(UserInfo userInfo, String appVer, String UUID, long dateTime, String ID, String AC, String TPWD, String IP, String QTYPE, String TRADETYPE, String OTP, String KEY, String DIGITALSIGN, String Challenge, String APPMULTI) {
        // The three trailing empty strings fill the extra parameters of the longer W7015 overload,
        // so every field added by that overload is sent empty.
        return W7015(userInfo, appVer, UUID, dateTime, ID, AC, TPWD, IP, QTYPE, TRADETYPE, OTP, KEY, DIGITALSIGN, Challenge, APPMULTI, "", "", "");
    }

    /**
     * CHKCODE 使用 ACCInfo 保存的檢查碼
     * @return 回傳給主機端的電文字串
     **/
    public static String W7016ORDER(String ID, String BID, String AC, String PWD, String SPARAM, String appVer, String UUID, long dateTime, String KEY) {
        // OSVER here has the prefix "ANDROID", while W7012 sends the bare release string. CLIENTIP
        // comes from ACCInfo, not from a parameter.
        StringBuffer text = new StringBuffer()
                .append("FUN=W7016").append(";OSVER=")
                .append("ANDROID" + trimNullString(Build.VERSION.RELEASE))
                .append(";VER=").append(trimNullString(appVer))
                .append(";CLIENTIP=").append(trimNullString(ACCInfo.getInstance().getPhoneIP()))
                .append(";UCODE=").append(trimNullString(UUID))
                .append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(dateTime)))
                .append(";ID=").append(trimNullString(ID))
                .append(";BID=").append(trimNullString(BID))
                .append(";AC=").append(trimNullString(AC))
                .append(";ORG=").append(trimNullString(mDeviceType))
                .append(";SPARAM=").append(trimNullString(SPARAM))
                .append(";PWD=").append(trimNullString(PWD))
                .append(";PWDU=").append(trimNullString(URLEncoder.encode(PWD)))
                .append(";KEY=").append(trimNullString(KEY));
        // CHKCODE is not computed here. It is the value already held by ACCInfo, so it must be set
        // before this request is built, or a stale or null value is sent unwrapped.
        ACCInfo instance = ACCInfo.getInstance();
        return text.append(";CHKCODE=").append(instance.CHKCODE).append(";").toString();
    }

    /**
     * @return 回傳給主機端的電文字串
     **/
    public static String W7017(UserInfo info, String PID, String appVer, long dateTime, String BID, String AC, String UCODE) {
        // Passes nulls for the optional fields of the longer W7017 overload.
        return W7017(info, null, PID, appVer, dateTime, BID, AC, UCODE, null, null, null);
    }

    /**
     * @return 回傳給主機端的電文字串
     **/
    public static String W7018(UserInfo info, String appVer, String UCODE, long dateTime, String MID, String BID, String AC, String CACN, String CN, String CERT, String OU, String RAWDATA, String SIGN) {
        // Unlike most requests, CHKCODE here comes before BID and AC and uses an empty AC. Only ID
        // and the time go into it.
        return new StringBuffer()
                .append("FUN=W7018").append(";ORG=").append(trimNullString(mDeviceType))
                .append(";VER=").append(trimNullString(appVer))
                .append(";CLIENTIP=").append(trimNullString(info.getIP()))
                .append(";UCODE=").append(trimNullString(UCODE))
                .append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(dateTime)))
                .append(";PID=").append(trimNullString(ACCInfo.getInstance().getTPProdID()))
                .append(";ID=").append(trimNullString(info.getID()))
                .append(";MID=").append(trimNullString(MID))
                .append(";CHKCODE=").append(TPUtil.getchkcode("", trimNullString(info.getID()), trimNullString(TPUtil.getPhoneDateTime(dateTime))))
                .append(";BID=").append(trimNullString(BID))
                .append(";AC=").append(trimNullString(AC))
                .append(";PWD=").append(trimNullString(info.getPWD()))
                .append(";PWDU=").append(trimNullString(URLEncoder.encode(info.getPWD() ) ))
                .append(";KEY=").append(trimNullString(info.getKEY() ) )
                .append(trimNullString(getP7() ) )
                .append(";CASRC=").append(trimNullString(info.getCATYPE() ) )
                .append(";CACN=").append(trimNullString(CACN) )
                .append(";CN=").append(trimNullString(CN) )
                .append(";CERT=").append(trimNullString(CERT) )
                .append(";OU=").append(trimNullString(OU) )
                .append(";CALEN=").append(trimNullString(String.valueOf( ACCInfo.getInstance().getCA_KEY_SIZE() ) ) )
                .append(";RAWDATA=").append(trimNullString(RAWDATA) )
                .append(";SIGN=").append(trimNullString(SIGN) )
                .toString();
    }

    /**
     * The trailing empty string is the extra argument of the longer W9000 overload.
     */
    public static String W9000(String ID, String AC, String BID, String PWD, String IP, String appVer, String UUID, String PARAM, long dateTime) {
        return W9000(ID, AC, BID, PWD, IP, appVer, UUID, PARAM, dateTime, "");
    }

    /**
     * KEY 只在使用者有 KEY 時才送出
     * @return 回傳給主機端的電文字串
     **/
    public static String W9007(UserInfo info, String ID, String AC, String BID, String PWD, String IP, String appVer, String UUID, long dateTime, String QTYPE) {
        // QTYPE is written before the optional KEY, and CHKCODE is always last, followed by a
        // closing ";".
        StringBuffer text = new StringBuffer();
        text.append("FUN=W9007")
                .append(";ORG=").append(trimNullString(mDeviceType))
                .append(";VER=").append(trimNullString(appVer))
                .append(";PID=").append(trimNullString(ACCInfo.getInstance().getTPProdID()))
                .append(";CLIENTIP=").append(trimNullString(IP))
                .append(";UCODE=").append(trimNullString(UUID))
                .append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(dateTime, false)))
                .append(";ID=").append(trimNullString(ID))
                .append(";BID=").append(trimNullString(BID))
                .append(";AC=").append(trimNullString(AC))
                .append(";PARAM=").append(ACCInfo.getInstance().getAPSOURCE())
                .append(";PWD=").append(trimNullString(PWD))
                .append(";PWDU=").append(trimNullString(URLEncoder.encode(PWD)))
                .append(";QTYPE=").append(trimNullString(QTYPE));
        // Uses equals on info.getKEY(), so a null KEY throws here instead of being skipped. An
        // empty KEY leaves the KEY field out entirely.
        if (!info.getKEY().equals("")) {
            text.append(";KEY=").append(trimNullString(info.getKEY()));
        }
        text.append(";CHKCODE=").append(TPUtil.getchkcode(trimNullString(AC), trimNullString(ID), trimNullString(TPUtil.getPhoneDateTime(dateTime)))).append(";");
        return text.toString();
    }

    /**
     * The ip argument is written as VER, while CLIENTIP comes from info.getIP().
     * date_time_from_phone is written as LOGTYPE. Callers must pass values in that sense.
     */
    public static String W9009(@NonNull UserInfo info, @NonNull String ip, @NonNull String UUID, @NonNull String date_time_from_phone, String code_id, String CACN, long phoneTime) {
        StringBuilder builder = new StringBuilder();
        builder.append("FUN=W9009")
                .append(";ORG=").append(trimNullString(mDeviceType))
                .append(";VER=").append(trimNullString(ip))
                .append(";CLIENTIP=").append(trimNullString(info.getIP()))
                .append(";UCODE=").append(trimNullString(UUID))
                .append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(phoneTime, false)))
                .append(";PID=").append(trimNullString(ACCInfo.getInstance().getTPProdID()))
                .append(";ID=").append(trimNullString(info.getID()));
        // 沒有可用帳號時 CHKCODE 以空字串的 AC 計算
        UserDetailInfo userDetailInfo = info.getAvailableFirstAccount();
        // When there is no account, AC is an empty string, so CHKCODE is computed from "" plus the
        // ID and the time, the same as when AC is empty.
        String AC = null != userDetailInfo ? userDetailInfo.getAC() : "";
        builder.append(";CHKCODE=")
                .append(TPUtil.getchkcode(
                        trimNullString(AC), trimNullString(info.getID()), trimNullString(TPUtil.getPhoneDateTime(phoneTime))))
                .append(";LOGTYPE=").append(trimNullString(date_time_from_phone))
                .append(";CN=").append(trimNullString(code_id))
                .append(";CACN=").append(trimNullString(CACN));
        return builder.toString();
    }

    /**
     * ID、BID、AC 優先使用交易資料，空字串時改用使用者資料
     * @return 回傳給主機端的電文字串
     **/
    public static String W9101ORDER(UserInfo info, TradeInfo tradeInfo, String ip, String UCODE, long DateTime, String pid) {
        // The ip argument is written as VER and the pid argument as PID.
        StringBuffer text = new StringBuffer();
        text.append("FUN=W9101")
                .append(";ORG=").append(trimNullString(mDeviceType))
                .append(";VER=").append(trimNullString(ip))
                .append(";APNAME=").append(trimNullString(appName))
                .append(";CLIENTIP=").append(trimNullString(info.getIP()))
                .append(";UCODE=").append(trimNullString(UCODE))
                .append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(DateTime)))
                .append(";PID=").append(trimNullString(pid))
                .append(";STKID=").append(trimNullString(tradeInfo.getStockID()))
                .append(";PWD=").append(trimNullString(info.getPWD()))
                .append(";PWDU=").append(trimNullString(URLEncoder.encode(info.getPWD())))
                .append(trimNullString(getP7()))
                .append(";PARAM=").append(trimNullString(ACCInfo.getInstance().getAPSOURCE()))
                .append(";CASRC=").append(trimNullString(info.getCATYPE()));
        // tradeInfo.getID(), getBID() and getAC() are compared with equals, so they must not be
        // null. An empty value falls back to the user's data.
        String real_id = !tradeInfo.getID().equals("") ? tradeInfo.getID() : trimNullString(info.getID());
        text.append(";ID=").append(real_id);
        if (!tradeInfo.getBID().equals("")) {
            text.append(";BID=").append(tradeInfo.getBID());
        } else {
            // The fallback assumes getSelectSCUserDetailInfo() is not null whenever the trade BID
            // or AC is empty.
            text.append(";BID=").append(trimNullString(info.getSelectSCUserDetailInfo().getBID()));
        }
        String real_ac = !tradeInfo.getAC().equals("") ? tradeInfo.getAC() : trimNullString(info.getSelectSCUserDetailInfo().getAC());
        text.append(";AC=").append(real_ac);
        if (!TextUtils.isEmpty(tradeInfo.getTPpwd())) {
            text.append(";TPWD=").append(trimNullString(tradeInfo.getTPpwd()));
        }
        // AddStr's output is spliced in as is, so it must carry its own leading ";" separators.
        text.append(AddStr(0, info, tradeInfo));
        // 沒有 CASN 時改送 CertID
        if (tradeInfo.getCASN() != null) {
            text.append(";CASN=").append(trimNullString(tradeInfo.getCASN()));
        } else {
            text.append(";CASN=").append(trimNullString(tradeInfo.getCertID()));
        }
        text.append(";CN=").append(trimNullString(tradeInfo.getCertID()));
        text.append(";CACN=").append(trimNullString(tradeInfo.getCACN()));
        // OU is URL-encoded because it may contain ";" or "=", which would break the field format.
        text.append(";OU=").append(trimNullString(URLEncoder.encode(tradeInfo.getOU())));
        // CHKCODE uses the same ID and AC that were sent, after fallback, so the receiver can
        // check it against the sent fields.
        text.append(";CHKCODE=").append(TPUtil.getchkcode(real_ac, real_id, trimNullString(TPUtil.getPhoneDateTime(DateTime))));
        text.append(";RAWDATA=").append(trimNullString(tradeInfo.getRawData()));
        text.append(";SIGN=").append(trimNullString(tradeInfo.getSignCA()));
        text.append(";");
        return text.toString();
    }

    /**
     * ID、BID、AC 優先使用交易資料，空字串時改用使用者資料
     * @return 回傳給主機端的電文字串
     **/
    public static String W9102ORDER(UserInfo info, TradeInfo tradeInfo, String ip, String UCODE, long DateTime, String pid) {
        // Same layout as W9101, but with ONO and ORDERNO, no PARAM, and CASN always taken from
        // getCASN with no CertID fallback.
        StringBuffer text = new StringBuffer();
        text.append("FUN=W9102")
                .append(";ORG=").append(trimNullString(mDeviceType))
                .append(";VER=").append(trimNullString(ip))
                .append(";APNAME=").append(trimNullString(appName))
                .append(";CLIENTIP=").append(trimNullString(info.getIP()))
                .append(";UCODE=").append(trimNullString(UCODE))
                .append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(DateTime)))
                .append(";PID=").append(trimNullString(pid))
                .append(";STKID=").append(trimNullString(tradeInfo.getStockID()))
                .append(";ONO=").append(trimNullString(tradeInfo.getONO()))
                .append(";ORDERNO=").append(trimNullString(tradeInfo.getORDERNO()))
                .append(";PWD=").append(trimNullString(info.getPWD()))
                .append(";PWDU=").append(trimNullString(URLEncoder.encode(info.getPWD())))
                .append(trimNullString(getP7()))
                .append(";CASRC=").append(trimNullString(info.getCATYPE()));
        String real_id = !tradeInfo.getID().equals("") ? tradeInfo.getID() : trimNullString(info.getID());
        text.append(";ID=").append(real_id);
        if (!tradeInfo.getBID().equals("")) {
            text.append(";BID=").append(tradeInfo.getBID());
        } else {
            text.append(";BID=").append(trimNullString(info.getSelectSCUserDetailInfo().getBID()));
        }
        // Unlike W9101, the AC fallback here is not wrapped in trimNullString, so a null account
        // AC is written as "null" and fed into CHKCODE.
        String real_ac = !tradeInfo.getAC().equals("") ? tradeInfo.getAC() : info.getSelectSCUserDetailInfo().getAC();
        text.append(";AC=").append(real_ac);
        if (!TextUtils.isEmpty(tradeInfo.getTPpwd())) {
            text.append(";TPWD=").append(trimNullString(tradeInfo.getTPpwd()));
        }
        text.append(AddStr(0, info, tradeInfo));
        text.append(";CN=").append(trimNullString(tradeInfo.getCertID()));
        text.append(";CACN=").append(trimNullString(tradeInfo.getCACN()));
        text.append(";CASN=").append(trimNullString(tradeInfo.getCASN()));
        text.append(";OU=").append(trimNullString(URLEncoder.encode(tradeInfo.getOU())));
        text.append(";CHKCODE=").append(TPUtil.getchkcode(real_ac, real_id, trimNullString(TPUtil.getPhoneDateTime(DateTime))));
        text.append(";RAWDATA=").append(trimNullString(tradeInfo.getRawData()));
        text.append(";SIGN=").append(trimNullString(tradeInfo.getSignCA()));
        text.append(";");
        return text.toString();
    }

    /**
     * TPWD 只在 TPParameters 啟用時送出
     * @return 回傳給主機端的電文字串
     **/
    public static String WT0001(UserInfo UserInfo, String UserInfo2, String ip, String UCODE, long dateTime, String AC, String BID, TradeInfo info) {
        // Several fields here are unwrapped and are written as "null" when absent. The appended
        // getP7() text is followed by its own ";". AddStr is followed by ";" as well, which
        // produces an empty pair when its output already ends with ";".
        return new StringBuffer()
                .append("FUN=WT0001")
                .append(";ORG=").append(mDeviceType)
                .append(";")
                .append("VER=").append(ip)
                .append(";")
                .append("APNAME=").append(trimNullString(appName))
                .append(";")
                .append("CLIENTIP=").append(UserInfo.getIP())
                .append(";")
                .append("UCODE=").append(UCODE)
                .append(";")
                .append("TIME=").append(TPUtil.getPhoneDateTime(dateTime))
                .append(";")
                .append("PID=").append(UserInfo2)
                .append(";")
                .append("ID=").append(UserInfo.getID())
                .append(";")
                .append("BID=").append(trimNullString(BID))
                .append(";")
                .append("AC=").append(trimNullString(AC))
                .append(";")
                .append("PWD=").append(trimNullString(UserInfo.getPWD()))
                .append(";")
                .append("PWDU=").append(trimNullString(TransPWD(UserInfo.getPWD())))
                .append(";")
                .append("TPWD=").append(
                        TPParameters.getInstance().getTPWD() == 1 ? trimNullString(UserInfo.getTPWD()) : "")
                .append(";")
                .append("NETNOS=").append(trimNullString(info.netNOS))
                .append(";")
                .append("CN=").append(trimNullString(info.getCertID() ) )
                .append(";")
                .append("CACN=").append(trimNullString(info.getCACN() ) )
                .append(";")
                .append(trimNullString(getP7()) )
                .append(";")
                .append("CASRC=").append(trimNullString(UserInfo.getCATYPE()))
                .append(";")
                .append("OU=").append(trimNullString(URLEncoder.encode(info.getOU())))
                .append(";")
                .append("CALEN=").append(trimNullString(String.valueOf(ACCInfo.getInstance().getCA_KEY_SIZE())))
                .append(";")
                .append("CHKCODE=").append(TPUtil.getchkcode(trimNullString(AC),trimNullString(UserInfo.getID()),  trimNullString(TPUtil.getPhoneDateTime(dateTime))) )
                .append(";")
                .append("RAWDATA=").append(trimNullString(info.getRawData()))
                .append(";")
                .append(AddStr(0,UserInfo,info))
                .append(";")
                .append("SIGN=").append(trimNullString(info.getSignCA()))
                .append(";")
                .toString();
    }

    /**
     * MKEY 只在 UserGroup 有值時送出
     * @return 回傳給主機端的電文字串
     **/
    public static String WT0002(UserInfo UserInfo, String pid, String ip, String UCODE, long dateTime, String AC, String BID, String STKID, String STOCKID, String MT, String BS, String DATE, String CAPU, String STPRICE) {
        // The key list ends in ";", and the optional MKEY block starts with another ";", so when
        // MKEY is present the request has an empty pair ";;" before it.
        StringBuffer is_other_usage = new StringBuffer();
        is_other_usage.append("FUN=WT0002")
                .append(";ORG=").append(mDeviceType)
                .append(";")
                .append("VER=").append(ip)
                .append(";")
                .append("CLIENTIP=").append(UserInfo.getIP())
                .append(";")
                .append("UCODE=").append(UCODE)
                .append(";")
                .append("TIME=").append(TPUtil.getPhoneDateTime(dateTime))
                .append(";")
                .append("PID=").append(pid)
                .append(";")
                .append("ID=").append(UserInfo.getID())
                .append(";")
                .append("BID=").append(trimNullString(BID))
                .append(";")
                .append("AC=").append(trimNullString(AC))
                .append(";")
                .append("PWD=").append(trimNullString(UserInfo.getPWD()))
                .append(";")
                .append("PWDU=").append(trimNullString(TransPWD(UserInfo.getPWD())))
                .append(";")
                .append("TPWD=").append(
                        TPParameters.getInstance().getTPWD() == 1 ? trimNullString(UserInfo.getTPWD()) : "")
                .append(";")
                .append("KEY=").append(trimNullString(UserInfo.getKEY()))
                .append(";");

            // Uses equals, so getMKEY() must not be null.
            if (!UserGroup.getInstance().getMKEY().equals(""))
                is_other_usage.append(";")
                        .append("MKEY=").append(trimNullString(UserGroup.getInstance().getMKEY()))
                        .append(";");

        is_other_usage.append("STKID=").append(trimNullString(STKID))
                .append(";")
                .append("STOCKID=").append(trimNullString(STOCKID))
                .append(";")
                .append("MT=").append(trimNullString(MT))
                .append(";")
                .append("BS=").append(trimNullString(BS))
                .append(";")
                .append("DATE=").append(trimNullString(DATE))
               .append(";")
               .append("CAPU=").append(trimNullString(CAPU))
               .append(";")
               .append("STPRICE=").append(trimNullString(STPRICE))
               .append(";");
        // CHKCODE is last and covers only AC, ID and the time, not the order fields before it.
        is_other_usage.append("CHKCODE=").append(TPUtil.getchkcode(trimNullString(AC),trimNullString(UserInfo.getID()),  trimNullString(TPUtil.getPhoneDateTime(dateTime))) ).append(";");
        return is_other_usage.toString();
    }

    /**
     * @return 回傳給主機端的電文字串
     **/
    public static String WTMSG(String VER, String UCODE, String IP, String ID, String BID, String AC, long dateTime, String IDX, int COUNT) {
        // FUN is WTMSG_NA, not the method name. COUNT is appended as a decimal int, and IDX and ID
        // are unwrapped.
        return new StringBuilder()
                .append("FUN=WTMSG_NA")
                .append(";ORG=").append(mDeviceType)
                .append(";VER=").append(VER)
                .append(";CLIENTIP=").append(IP)
                .append(";UCODE=").append(UCODE)
                .append(";TIME=").append(TPUtil.getPhoneDateTime(dateTime))
                .append(";PID=").append(ACCInfo.getInstance().getTPProdID())
                .append(";ID=").append(ID)
                .append(";BID=").append(trimNullString(BID))
                .append(";AC=").append(trimNullString(AC))
                .append(";IDX=").append(IDX)
                .append(";COUNT=").append(COUNT)
                .append(";CHKCODE=").append(TPUtil.getchkcode(trimNullString(AC),trimNullString(ID),  trimNullString(TPUtil.getPhoneDateTime(dateTime))) )
                .append(";")
                .toString();
    }

    public static String YTSCAAPPLY(String CACN, String CSR, String ID, String appVer, String BirthDay, String UCODE, long dateTime, String IP) {
        // This request has no CHKCODE and no PWD. The CSR is sent exactly as given, so it must
        // contain no ";".
        return new StringBuffer()
                .append("FUN=YTSCA")
                .append(";ORG=").append(trimNullString(mDeviceType))
                .append(";VER=").append(trimNullString(appVer))
                .append(";APNAME=").append(trimNullString(appName))
                .append(";UCODE=").append(trimNullString(UCODE))
                .append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(dateTime)))
                .append(";ID=").append(trimNullString(ID))
                .append(";CSR=").append(trimNullString(CSR))
                .append(";CACN=").append(trimNullString(CACN))
                .append(";BIRTHDAY=").append(trimNullString(BirthDay))
                .append(";CLIENTIP=").append(trimNullString(IP))
                .append(";")
                .toString();
    }
}
