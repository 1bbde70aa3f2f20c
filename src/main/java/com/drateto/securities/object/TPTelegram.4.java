package com.drateto.securities.object;
import android.text.TextUtils;
import com.drateto.securities.utility.TPUtil;

import java.net.URLEncoder;

public class TPTelegram {

    /**
     * Sent as APNAME in the EO and W2014 telegrams. It is static, so a change affects every
     * telegram built afterwards.
     */
    protected static String appName                              = "";
    /**
     * Sent as ORG in every telegram. It is static and mutable, so a reassignment applies
     * process-wide.
     */
    public static String mDeviceType = "GPHONE";

    public static String changeCURRPassword(String currpwd, String newpwd, String userID, String branchID, String tradeAC, String key, String verNo, String clientIP,
            String ucode, long currentTime, String productID) {

        // The telegram is a run of KEY=VALUE pairs, each introduced by ";", and it ends with a
        // final ";".
        StringBuffer telegram = new StringBuffer();
        telegram.append("FUN=");
        telegram.append("W7104");// 代號
        telegram.append(";ORG=");
        telegram.append(trimNullString(mDeviceType));
        telegram.append(";VER=");
        telegram.append(trimNullString(verNo));
        telegram.append(";CLIENTIP=");
        telegram.append(trimNullString(clientIP));

        telegram.append(";UCODE=");
        telegram.append(trimNullString(ucode));// 防駭碼
        telegram.append(";TIME=");
        telegram.append(trimNullString(TPUtil.getPhoneDateTime(currentTime)));// 交易時間

        telegram.append(";PID=");
        telegram.append(trimNullString(productID)); // 產品代碼
        telegram.append(";ID="); // 身分證字號
        telegram.append(trimNullString(userID));

        telegram.append(";FBID="); // 分行
        telegram.append(trimNullString(branchID));

        telegram.append(";FAC="); // 交易帳號
        telegram.append(trimNullString(tradeAC));

        telegram.append(";CURRTPWD="); // 交易密碼
        telegram.append(trimNullString(currpwd));

        // CURRTPWDU repeats the raw current password. NEWPWDU below, by contrast, carries the same
        // URL-encoded value as NEWPWD.
        telegram.append(";CURRTPWDU="); // 交易密碼
        telegram.append(trimNullString(currpwd));

        telegram.append(";NEWPWD="); // 新密碼
        // URLEncoder.encode throws on a null argument, so newpwd must be non-null even though
        // trimNullString wraps the result. The one-argument form uses the platform default
        // charset.
        telegram.append(trimNullString(URLEncoder.encode(newpwd)));

        telegram.append(";NEWPWDU="); // URL encode新密碼
        telegram.append(trimNullString(URLEncoder.encode(newpwd)));

        telegram.append(";KEY=");
        telegram.append(trimNullString(key));

        telegram.append(";CHKCODE="); // NGTP防篡改碼  
        // CHKCODE is derived from branch plus account, the ID and the same formatted time sent as
        // TIME. It must use the same currentTime as the TIME field so both values match. Java
        // concatenation turns a null branchID or tradeAC into the text "null" before
        // trimNullString sees it, so both should be non-null here.
        telegram.append(TPUtil.getchkcode(trimNullString(branchID+tradeAC), trimNullString(userID), trimNullString(TPUtil.getPhoneDateTime(currentTime))));
        telegram.append(";");
        return telegram.toString();

    }

    /**
     * 變更密碼電文壓製，PWDTYPE 固定帶 "N"
     */
    public static String changePassword(String pwd, String newpwd, String userID, String branchID, String tradeAC, String key, String verNo, String clientIP,
            String ucode, long currentTime, String productID, String acCode, String cpno, String mid, String pwdType, String synPwd) {

        // Forwards every argument unchanged and adds "N" as the final argument of the longer
        // overload.
        return changePassword(pwd, newpwd, userID, branchID, tradeAC, key, verNo, clientIP, ucode, currentTime, productID, acCode, cpno,
                mid, pwdType, synPwd, "N");
    }

    /**
     * 首次登入時變更密碼電文壓製 FUN=W7002
     * 
     * @param userID
     *            身份證字號
     * @param branchID
     *            分行別
     * @param tradeAC
     *            交易帳號
     * @param actype
     *            交割帳戶類別
     * @param key
     *            KEY
     * @param pwd
     *            舊密碼
     * @param newpwd
     *            新密碼
     * @param verNo
     *            應用程式版本號
     * @param ucode
     *            防駭碼
     * @param currentTime
     *            交易時間
     * @return 首次登入時變更密碼電文資料
     */
    public static String changeSUNFirstPassword(String userID, String branchID, String tradeAC,
            String actype, String key, String pwd, String newpwd, String verNo, String ucode,
            long currentTime, String productID, String acCode, String cpno, String mid, String pwdType, String synPwd) {

        // CLIENTIP comes from ACCInfo rather than a parameter, so this telegram ignores any
        // caller-side IP.
        return "FUN=W7002;ORG=" + trimNullString(mDeviceType) + ";VER=" + trimNullString(verNo) + ";"
                + "CLIENTIP=" + trimNullString(ACCInfo.getInstance().getPhoneIP()) + ";"
                + "PID=" + trimNullString(productID) + ";"
                + "UCODE=" + trimNullString(ucode) + ";"
                + "TIME=" + trimNullString(TPUtil.getPhoneDateTime(currentTime)) + ";"
                + "ID=" + trimNullString(userID) + ";"
                + "BID=" + trimNullString(branchID) + ";"
                + "AC=" + trimNullString(tradeAC) + ";"
                + "ACTYPE=" + trimNullString(actype) + ";"
                + "ACCODE=" + trimNullString(acCode) + ";"
                + "CPNO=" + trimNullString(cpno) + ";"
                + "PWD=" + trimNullString(pwd) + ";"
                + "PWDU=" + trimNullString(URLEncoder.encode(pwd)) + ";"
                + "NEWPWD=" + trimNullString(newpwd) + ";"
                + "NEWPWDU=" + trimNullString(URLEncoder.encode(newpwd)) + ";"
                + "KEY=" + trimNullString(key) + ";"
                + "MID=" + trimNullString(mid) + ";"
                + "PWDTYPE=" + trimNullString(pwdType) + ";"
                + "SYNCPWD=" + trimNullString(synPwd) + ";"
                + "CHKCODE=" + TPUtil.getchkcode(trimNullString(branchID+tradeAC), trimNullString(userID), trimNullString(TPUtil.getPhoneDateTime(currentTime))) + ";";


    }

    public static String customW7018(String ver, String ucode,
            long currentTime, String userID, String branchID, String tradeAC, String pwd, String cacn, String cn,
            String cert, String ou, String rawdata, String sign) {
        StringBuffer telegram = new StringBuffer();
        // This telegram ends with the SIGN value and has no trailing ";", unlike the other
        // builders in this class.
        telegram.append("FUN=W7018")
                .append(";ORG=").append(trimNullString(mDeviceType))
                .append(";VER=").append(trimNullString(ver))
                .append(";CLIENTIP=").append(trimNullString(""))
                .append(";UCODE=").append(trimNullString(ucode))
                .append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(currentTime)))
                .append(";PID=").append(trimNullString(ACCInfo.getInstance().getTPProdID()))
                .append(";ID=").append(trimNullString(userID))
                .append(";MID=").append("")
                .append(";CHKCODE=").append(TPUtil.getchkcode(trimNullString(""), trimNullString(userID), trimNullString(TPUtil.getPhoneDateTime(currentTime))))
                .append(";BID=").append(trimNullString(branchID))
                .append(";AC=").append(trimNullString(tradeAC))
                .append(";PWD=").append(trimNullString(pwd))
                .append(";PWDU=").append(trimNullString(pwd))
                .append(";KEY=").append("").append(trimNullString(getP7()))
                .append(";CASRC=").append("")
                .append(";CACN=").append(trimNullString(cacn))
                .append(";CN=").append(trimNullString(cn))
                .append(";CERT=").append(trimNullString(cert))
                .append(";OU=").append(trimNullString(ou))
                .append(";CALEN=").append(trimNullString(String.valueOf(ACCInfo.getInstance().getCA_KEY_SIZE())))
                .append(";RAWDATA=").append(trimNullString(rawdata))
                .append(";SIGN=").append(trimNullString(sign));
        return telegram.toString();
    }

    public static String do2014(UserInfo userInfo, TradeInfo tradeInfo,
            String ver, String ucode, long currentTime, String productID) {
        StringBuffer telegram = new StringBuffer();
        telegram.append("FUN=W2014")
                .append(";ORG=").append(trimNullString(mDeviceType))
                .append(";VER=").append(trimNullString(ver))
                .append(";APNAME=").append(trimNullString(appName))
                .append(";CLIENTIP=").append(trimNullString(userInfo.getIP()))
                .append(";UCODE=").append(trimNullString(ucode))
                .append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(currentTime)))
                .append(";PID=").append(trimNullString(productID))
                .append(";ID=").append(trimNullString(userInfo.getID()))
                .append(";FBID=").append(trimNullString(userInfo.getSelectFCUserDetailInfo().getBID()))
                .append(";FAC=").append(trimNullString(userInfo.getSelectFCUserDetailInfo().getAC()))
                .append(";PWD=").append(trimNullString(userInfo.getPWD()))
                .append(";PWDU=").append(trimNullString(URLEncoder.encode(userInfo.getPWD())))
                .append(trimNullString(getP7()))
                .append(";CASRC=").append(trimNullString(userInfo.getCATYPE()))
                .append(";ONO=").append(trimNullString(tradeInfo.getONO()))
                .append(";ORDERNO=").append(trimNullString(tradeInfo.getORDERNO()))
                .append(";STATE=").append(trimNullString(tradeInfo.getSTATE()))
                .append(";PARAM=").append(trimNullString(tradeInfo.PARAM));

        // TPWD is sent only when a trade password exists. TextUtils.isEmpty treats null and ""
        // alike, so neither adds the field.
        if (!TextUtils.isEmpty(tradeInfo.getTPpwd())) {
            telegram.append(";TPWD=").append(trimNullString(tradeInfo.getTPpwd()));
        }

        // getKEY() must not return null, because equals is called on it directly. KEY is omitted
        // when it is empty.
        if(!userInfo.getKEY().equals(""))
            telegram.append(";KEY=").append(trimNullString(userInfo.getKEY()));

        // MKEY from the shared UserGroup is added only when non-empty. Its getter must not return
        // null.
        if(!UserGroup.getInstance().getMKEY().equals(""))
            telegram.append(";MKEY=").append(trimNullString(UserGroup.getInstance().getMKEY()));

        telegram.append(";CN=").append(trimNullString(tradeInfo.getCertID()))
            .append(";CACN=").append(trimNullString(tradeInfo.getCACN()))
            .append(";CASN=").append(trimNullString(tradeInfo.getCASN()))
            .append(";OU=").append(trimNullString(URLEncoder.encode(tradeInfo.getOU())))
            .append(";CHKCODE=").append(TPUtil.getchkcode(trimNullString(userInfo.getSelectFCUserDetailInfo().getAC()), trimNullString(userInfo.getID()), trimNullString(TPUtil.getPhoneDateTime(currentTime))))
            .append(";RAWDATA=").append(trimNullString(tradeInfo.getRawData())) // encode tp電文內容
            .append(";SIGN=").append(trimNullString(tradeInfo.getSignCA()))
            .append(";");
        return telegram.toString();

    }

    /**
     * 電子單減量
     */
    public static String doEOTradeAlter(UserInfo userInfo, TradeInfo tradeInfo,
            String ver, String ucode, long currentTime, String productID) {
        StringBuffer telegram = new StringBuffer();
        telegram.append("FUN=W2702")
                .append(";ORG=").append(trimNullString(mDeviceType))
                .append(";VER=").append(trimNullString(ver))
                .append(";APNAME=").append(trimNullString(appName))
                .append(";CLIENTIP=").append(trimNullString(userInfo.getIP()))
                .append(";UCODE=").append(trimNullString(ucode))
                .append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(currentTime)))
                .append(";PID=").append(trimNullString(productID))
                .append(";ID=").append(trimNullString(userInfo.getID()))
                .append(";EBID=").append(userInfo.getSelectECUserDetailInfo().getBID())
                .append(";EAC=").append(userInfo.getSelectECUserDetailInfo().getAC())
                .append(";ONO=").append(trimNullString(tradeInfo.getONO())) // 電子單下單回覆之交易序號
                .append(";ORDERNO=").append(trimNullString(tradeInfo.getORDERNO())) // 委託書編號
                .append(";PWD=").append(trimNullString(userInfo.getPWD()))
                .append(";PWDU=").append(trimNullString(URLEncoder.encode(userInfo.getPWD())))
                .append(trimNullString(getP7()))
                .append(";CASRC=").append(trimNullString(userInfo.getCATYPE()))
                .append(";SUBVOL=").append(tradeInfo.getSubvol());
        // TPWD is optional, just as in the other trade telegrams.
        if (!TextUtils.isEmpty(tradeInfo.getTPpwd())) {
            telegram.append(";TPWD=").append(trimNullString(tradeInfo.getTPpwd()));
        }
        
        // The AddStr output is inserted before the certificate block. The position follows the
        // order the other EO builders use.
        telegram.append(AddStr(0,userInfo,tradeInfo));
        
        telegram.append(";CN=").append(trimNullString(tradeInfo.getCertID()))
                .append(";CACN=").append(trimNullString(tradeInfo.getCACN()))
                .append(";CASN=").append(trimNullString(tradeInfo.getCASN())) // CA憑證序號
                .append(";OU=").append(trimNullString(URLEncoder.encode(tradeInfo.getOU()))) // CA憑證OU文字
                .append(";CHKCODE=").append(TPUtil.getchkcode(trimNullString(userInfo.getSelectECUserDetailInfo().getAC()), trimNullString(userInfo.getID()), trimNullString(TPUtil.getPhoneDateTime(currentTime))))
                .append(";RAWDATA=").append(trimNullString(tradeInfo.getRawData())) // encode後的電文內容
                .append(";SIGN=").append(trimNullString(tradeInfo.getSignCA())) // 簽名編碼
                .append(";");
        return telegram.toString();
    }
    
    /**
     * 電子單改價
     */
    public static String doEOTradeChange(UserInfo userInfo, TradeInfo tradeInfo,
        String ver, String ucode, long currentTime, String productID) {
        StringBuffer telegram = new StringBuffer();
        telegram.append("FUN=W2703")
        .append(";ORG=").append(trimNullString(mDeviceType))
        .append(";VER=").append(trimNullString(ver))
        .append(";APNAME=").append(trimNullString(appName))
        .append(";CLIENTIP=").append(trimNullString(userInfo.getIP()))
        .append(";UCODE=").append(trimNullString(ucode))
        .append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(currentTime)))
        .append(";PID=").append(trimNullString(productID))
        .append(";ID=").append(trimNullString(userInfo.getID()))
        .append(";EBID=").append(userInfo.getSelectECUserDetailInfo().getBID())
        .append(";EAC=").append(userInfo.getSelectECUserDetailInfo().getAC())
        .append(";ONO=").append(trimNullString(tradeInfo.getONO())) // 電子單下單回覆之交易序號
        .append(";ORDERNO=").append(trimNullString(tradeInfo.getORDERNO())) // 委託書編號
        .append(";PWD=").append(trimNullString(userInfo.getPWD()))
        .append(";PWDU=").append(trimNullString(URLEncoder.encode(userInfo.getPWD())))
        .append(trimNullString(getP7()))
        .append(";CASRC=").append(trimNullString(userInfo.getCATYPE()))
        .append(";EORDERPRICE1=").append(tradeInfo.getEORDERPRICE1())
        .append(";EORDERPRICE2=").append(tradeInfo.getEORDERPRICE2())
        .append(";EORDERPRICE3=").append(tradeInfo.getEORDERPRICE3())
        .append(";EORCN=").append("ROD")
        .append(";DAYTRADE=").append(tradeInfo.getDAYTRADE())
        .append(";ETOUCH1=").append(tradeInfo.getETOUCH1())
        .append(";ETOUCH2=").append(tradeInfo.getETOUCH2())
        .append(";ETOUCH3=").append(tradeInfo.getETOUCH3())
        .append(";ONO=").append(trimNullString(tradeInfo.getONO())) // 電子單下單回覆之交易序號
        .append(";ORDERNO=").append(trimNullString(tradeInfo.getORDERNO())) // 委託書編號   
        .append(";KEY=").append(trimNullString(userInfo.getKEY()))
        .append(";PARAM=").append(trimNullString(tradeInfo.PARAM));
        
        if (!TextUtils.isEmpty(tradeInfo.getTPpwd())) {
            telegram.append(";TPWD=").append(trimNullString(tradeInfo.getTPpwd()));
        }
        
        telegram.append(AddStr(0,userInfo,tradeInfo));
        
        // CHKCODE here takes tradeInfo.getAC() and userInfo.getID() as they are, without
        // trimNullString. It uses the trade's account rather than the selected electronic-order
        // account that the other EO builders use.
        telegram.append(";CHKCODE=").append(TPUtil.getchkcode(tradeInfo.getAC(), userInfo.getID(), trimNullString(TPUtil.getPhoneDateTime(currentTime))));
        // This repeats the getP7 text and CASRC already appended above, and it adds CERT and
        // CALEN, which the other EO telegrams do not send.
        telegram.append(trimNullString(getP7()))
        .append(";CASRC=").append(trimNullString(userInfo.getCATYPE()))
        .append(";CN=").append(trimNullString(tradeInfo.getCertID()))
        .append(";CACN=").append(trimNullString(tradeInfo.getCACN()))
        .append(";CASN=").append(trimNullString(tradeInfo.getCASN())) // CA憑證序號
        .append(";CERT=").append(trimNullString(tradeInfo.getCERT64()))
        .append(";OU=").append(trimNullString(URLEncoder.encode(tradeInfo.getOU()))) // CA憑證OU文字
        .append(";CALEN=").append(trimNullString(String.valueOf(ACCInfo.getInstance().getCA_KEY_SIZE())))
        .append(";RAWDATA=").append(trimNullString(tradeInfo.getRawData())) // encode後的電文內容
        .append(";SIGN=").append(trimNullString(tradeInfo.getSignCA())) // 簽名編碼
        .append(";");
        return telegram.toString();
    }
    
    /**
     * 電子單刪單
     */
    public static String doEOTradeDelete(UserInfo userInfo, TradeInfo tradeInfo,
            String ver, String ucode, long currentTime, String productID) {
        StringBuffer telegram = new StringBuffer();
        telegram.append("FUN=W2701")
        .append(";ORG=").append(trimNullString(mDeviceType))
        .append(";VER=").append(trimNullString(ver))
        .append(";APNAME=").append(trimNullString(appName))
        .append(";CLIENTIP=").append(trimNullString(userInfo.getIP()))
        .append(";UCODE=").append(trimNullString(ucode))
        .append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(currentTime)))
        .append(";PID=").append(trimNullString(productID))
        .append(";ID=").append(trimNullString(userInfo.getID()))
        .append(";EBID=").append(userInfo.getSelectECUserDetailInfo().getBID())
        .append(";EAC=").append(userInfo.getSelectECUserDetailInfo().getAC())
        .append(";ONO=").append(trimNullString(tradeInfo.getONO())) // 電子單下單回覆之交易序號
        .append(";PWD=").append(trimNullString(userInfo.getPWD()))
        .append(";PWDU=").append(trimNullString(URLEncoder.encode(userInfo.getPWD())))
        .append(trimNullString(getP7()))
        .append(";CASRC=").append(trimNullString(userInfo.getCATYPE()))
        .append(";ORDERNO=").append(trimNullString(tradeInfo.getORDERNO())); // 委託書編號
        
        if (!TextUtils.isEmpty(tradeInfo.getTPpwd())) {
            telegram.append(";TPWD=").append(trimNullString(tradeInfo.getTPpwd()));
        }
        
        telegram.append(AddStr(0,userInfo,tradeInfo));
        telegram.append(";CN=").append(trimNullString(tradeInfo.getCertID()))
        .append(";CACN=").append(trimNullString(tradeInfo.getCACN()))
        .append(";CASN=").append(trimNullString(tradeInfo.getCASN())) // CA憑證序號
        .append(";OU=").append(trimNullString(URLEncoder.encode(tradeInfo.getOU()))) // CA憑證OU文字
        .append(";CHKCODE=").append(TPUtil.getchkcode(trimNullString(userInfo.getSelectECUserDetailInfo().getAC()), trimNullString(userInfo.getID()), trimNullString(TPUtil.getPhoneDateTime(currentTime))))
        .append(";RAWDATA=").append(trimNullString(tradeInfo.getRawData())) // encode後的電文內容
        .append(";SIGN=").append(trimNullString(tradeInfo.getSignCA())) // 簽名編碼
        .append(";");
        return telegram.toString();
    }
    
    
    /**
     * 電子單下單
     */
    public static String doEOTradeNew(UserInfo userInfo, TradeInfo tradeInfo,
            String ver, String ucode, long currentTime, String productID) {
        StringBuffer telegram = new StringBuffer();
        telegram.append("FUN=W1701")
        .append(";ORG=").append(trimNullString(mDeviceType))
        .append(";VER=").append(trimNullString(ver))
        .append(";APNAME=").append(trimNullString(appName))
        .append(";CLIENTIP=").append(trimNullString(userInfo.getIP()))
        .append(";PID=").append(trimNullString(productID))
        .append(";UCODE=").append(trimNullString(ucode))
        .append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(currentTime)))
        .append(";ID=").append(trimNullString(userInfo.getID()))
        .append(";PARAM=").append(trimNullString(ACCInfo.getInstance().getAPSOURCE()))
        .append(";EBID=").append(userInfo.getSelectECUserDetailInfo().getBID())
        .append(";EAC=").append(userInfo.getSelectECUserDetailInfo().getAC())
        .append(";EMARK=").append(trimNullString(tradeInfo.getMARK()))
        .append(";ESTOCKID=").append(trimNullString(tradeInfo.getStockID()))
        .append(";DATE=").append(tradeInfo.getSDate())
        .append(";VOL=").append(trimNullString(tradeInfo.getVol()))
        .append(";BS=").append(trimNullString(tradeInfo.getBS()))
        .append(";PWD=").append(trimNullString(userInfo.getPWD()))
        .append(";PWDU=").append(trimNullString(URLEncoder.encode(userInfo.getPWD())))
        .append(trimNullString(getP7()))
        .append(";CASRC=").append(trimNullString(userInfo.getCATYPE()))
        .append(";EORDERPRICE1=").append(tradeInfo.getEORDERPRICE1())
        .append(";EORDERPRICE2=").append(tradeInfo.getEORDERPRICE2())
        .append(";EORDERPRICE3=").append(tradeInfo.getEORDERPRICE3())
        .append(";EORCN=").append("ROD")
        .append(";DAYTRADE=").append(tradeInfo.getDAYTRADE())
        .append(";ETOUCH1=").append(tradeInfo.getETOUCH1())
        .append(";ETOUCH2=").append(tradeInfo.getETOUCH2())
        .append(";ETOUCH3=").append(tradeInfo.getETOUCH3());
        
        if (!TextUtils.isEmpty(tradeInfo.getTPpwd())) {
            telegram.append(";TPWD=").append(trimNullString(tradeInfo.getTPpwd()));
        }
        
        // EOTRADE, STPRICE and CAPU are sent only when non-empty. Their getters must not return
        // null, since equals is called on them directly.
        if(!tradeInfo.getEOTRADE().equals(""))
            telegram.append(";EOTRADE=").append(tradeInfo.getEOTRADE());
        
        if(!tradeInfo.getSTPRICE().equals(""))
            telegram.append(";STPRICE=").append(tradeInfo.getSTPRICE());
        
        if(!tradeInfo.getCAPU().equals(""))
            telegram.append(";CAPU=").append(tradeInfo.getCAPU());

        telegram.append(AddStr(0,userInfo,tradeInfo));
        
        telegram.append(";CN=").append(trimNullString(tradeInfo.getCertID()))
        .append(";CACN=").append(trimNullString(tradeInfo.getCACN()))
        .append(";CASN=").append(trimNullString(tradeInfo.getCASN())) // CA憑證序號
        .append(";OU=").append(trimNullString(URLEncoder.encode(tradeInfo.getOU()))) // CA憑證OU文字
        .append(";CHKCODE=").append(TPUtil.getchkcode(trimNullString(userInfo.getSelectECUserDetailInfo().getAC()), trimNullString(userInfo.getID()), trimNullString(TPUtil.getPhoneDateTime(currentTime))))
        .append(";RAWDATA=").append(trimNullString(tradeInfo.getRawData())) // encode後的電文內容
        .append(";SIGN=").append(trimNullString(tradeInfo.getSignCA())) // 簽名編碼
        .append(";");
        return telegram.toString();
    }

}
