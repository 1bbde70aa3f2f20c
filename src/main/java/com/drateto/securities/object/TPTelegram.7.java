package com.drateto.securities.object;

import android.text.TextUtils;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class TPTelegram {
    protected static String appName = "";
    public static String mDeviceType = "GPHONE";

    public static String doNewEDS(UserInfo info, TradeInfo tradeInfo, String OSVER, String UCODE, long TimeLocal, String PID) {
        StringBuffer adminTelegram = new StringBuffer();

        adminTelegram.append("FUN=W7802;ORG=").append(trimNullString(mDeviceType));
        adminTelegram.append(";VER=").append(trimNullString(OSVER));
        adminTelegram.append(";APNAME=").append(trimNullString(appName));
        adminTelegram.append(";CLIENTIP=").append(trimNullString(info.getIP()));
        adminTelegram.append(";UCODE=").append(trimNullString(UCODE));
        adminTelegram.append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(TimeLocal)));
        adminTelegram.append(";PID=").append(trimNullString(PID));
        adminTelegram.append(";ID=").append(trimNullString(info.getID()));
        adminTelegram.append(";EBID=").append(trimNullString(info.getSelectECUserDetailInfo().getBID()));
        adminTelegram.append(";EAC=").append(trimNullString(info.getSelectECUserDetailInfo().getAC()));
        adminTelegram.append(";PWD=").append(trimNullString(info.getPWD()));
        adminTelegram.append(";PWDU=").append(trimNullString(URLEncoder.encode(info.getPWD())));
        adminTelegram.append(trimNullString(getP7()));
        adminTelegram.append(";CASRC=").append(trimNullString(info.getCATYPE()));
        adminTelegram.append(";ONO=").append(trimNullString(tradeInfo.getONO()));
        adminTelegram.append(";ORDERNO=").append(trimNullString(tradeInfo.getORDERNO()));

        if (!TextUtils.isEmpty(tradeInfo.getTPpwd()) && TPParameters.getInstance().getTPWD() == 0) {
            adminTelegram.append(";CURRTPWD").append("=").append(trimNullString(tradeInfo.getTPpwd()));
            adminTelegram.append(";CURRTPWDU").append("=").append(trimNullString(URLEncoder.encode(tradeInfo.getTPpwd())));
        }

        adminTelegram.append(AddStr(0, info, tradeInfo));

        if (!TextUtils.isEmpty(tradeInfo.getTPpwd()) && TPParameters.getInstance().getTPWD() == 1) {
            adminTelegram.append(";TPWD").append("=").append(trimNullString(tradeInfo.getTPpwd()));
        }

        adminTelegram.append(";CN=").append(trimNullString(tradeInfo.getCertID()));
        adminTelegram.append(";CACN=").append(trimNullString(tradeInfo.getCACN()));
        adminTelegram.append(";CASN=").append(trimNullString(tradeInfo.getCASN()));
        adminTelegram.append(";OU=").append(trimNullString(URLEncoder.encode(tradeInfo.getOU())));
        adminTelegram.append(";CALEN=").append(trimNullString(String.valueOf(ACCInfo.getInstance().getCA_KEY_SIZE())));
        adminTelegram.append(";CHKCODE=").append(TPUtil.getchkcode(trimNullString(info.getSelectECUserDetailInfo().getAC()), trimNullString(info.getID()), trimNullString(TPUtil.getPhoneDateTime(TimeLocal))));
        adminTelegram.append(";RAWDATA=").append(trimNullString(tradeInfo.getRawData()));
        adminTelegram.append(";SIGN=").append(trimNullString(tradeInfo.getSignCA())).append(";");
        return adminTelegram.toString();
    }

    public static String doTradeAlter(UserInfo info, TradeInfo tradeInfo, String OSVER, String UCODE, long TimeLocal, String PID) {
        StringBuffer adminTelegram = new StringBuffer();

        adminTelegram.append("FUN=W2002;ORG=").append(trimNullString(mDeviceType));
        adminTelegram.append(";VER=").append(trimNullString(OSVER));
        adminTelegram.append(";APNAME=").append(trimNullString(appName));
        adminTelegram.append(";CLIENTIP=").append(trimNullString(info.getIP()));
        adminTelegram.append(";PID=").append(trimNullString(PID));
        adminTelegram.append(";UCODE=").append(trimNullString(UCODE));
        adminTelegram.append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(TimeLocal)));
        adminTelegram.append(";ID=").append(trimNullString(info.getID()));
        adminTelegram.append(";BID=").append(trimNullString(info.getSelectSCUserDetailInfo().getBID()));
        adminTelegram.append(";AC=").append(trimNullString(info.getSelectSCUserDetailInfo().getAC()));
        adminTelegram.append(";PWD=").append(trimNullString(info.getPWD()));
        adminTelegram.append(";PWDU=").append(trimNullString(URLEncoder.encode(info.getPWD())));
        adminTelegram.append(";STKID=").append(trimNullString(tradeInfo.getStockID()));
        adminTelegram.append(";VOL=").append(trimNullString(tradeInfo.getOriginalVol()));
        adminTelegram.append(";SUBVOL=").append(trimNullString(tradeInfo.getVol()));
        adminTelegram.append(";TRADEUNIT=").append(trimNullString(tradeInfo.getUnit()));
        adminTelegram.append(";ONO=").append(trimNullString(tradeInfo.getONO()));
        adminTelegram.append(";CASRC=").append(trimNullString(info.getCATYPE()));
        adminTelegram.append(";ORDERNO=").append(trimNullString(tradeInfo.getORDERNO()));
        adminTelegram.append(";PARAM=").append(trimNullString(tradeInfo.PARAM));
        if (!TextUtils.isEmpty(tradeInfo.getTPpwd())) {
            adminTelegram.append(";TPWD=").append(trimNullString(tradeInfo.getTPpwd()));
        }
        adminTelegram.append(AddStr(0, info, tradeInfo));
        adminTelegram.append(";CN=").append(trimNullString(tradeInfo.getCertID())).append(trimNullString(getP7()));
        adminTelegram.append(";CACN=").append(trimNullString(tradeInfo.getCACN()));
        adminTelegram.append(";CASN=").append(trimNullString(tradeInfo.getCASN()));
        adminTelegram.append(";OU=").append(trimNullString(URLEncoder.encode(tradeInfo.getOU())));
        adminTelegram.append(";CHKCODE=").append(TPUtil.getchkcode(trimNullString(info.getSelectSCUserDetailInfo().getAC()), trimNullString(info.getID()), trimNullString(TPUtil.getPhoneDateTime(TimeLocal))));
        adminTelegram.append(";RAWDATA=").append(trimNullString(tradeInfo.getRawData()));
        adminTelegram.append(";SIGN=").append(trimNullString(tradeInfo.getSignCA())).append(";");

        return adminTelegram.toString();
    }

    public static String doTradeAlterPrice(UserInfo info, TradeInfo tradeInfo, String OSVER, String UCODE, long TimeLocal, String PID, String MID) {
        StringBuffer adminTelegram = new StringBuffer();

        adminTelegram.append("FUN=W2003;ORG=").append(trimNullString(mDeviceType));
        adminTelegram.append(";VER=").append(trimNullString(OSVER));
        adminTelegram.append(";APNAME=").append(trimNullString(appName));
        adminTelegram.append(";CLIENTIP=").append(trimNullString(info.getIP()));
        adminTelegram.append(";PID=").append(trimNullString(PID));
        adminTelegram.append(";UCODE=").append(trimNullString(UCODE));
        adminTelegram.append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(TimeLocal)));
        adminTelegram.append(";ID=").append(trimNullString(info.getID()));
        adminTelegram.append(";MID=").append(trimNullString(MID));
        adminTelegram.append(";BID=").append(trimNullString(info.getSelectSCUserDetailInfo().getBID()));
        adminTelegram.append(";AC=").append(trimNullString(info.getSelectSCUserDetailInfo().getAC()));
        adminTelegram.append(";PWD=").append(trimNullString(info.getPWD()));
        adminTelegram.append(";PWDU=").append(trimNullString(URLEncoder.encode(info.getPWD())));
        adminTelegram.append(";STKID=").append(trimNullString(tradeInfo.getStockID()));
        adminTelegram.append(";OLDPRICE=").append(trimNullString(tradeInfo.getPrice()));
        adminTelegram.append(";ORDERPRICE=").append(trimNullString(tradeInfo.getORDERPRICE()));
        adminTelegram.append(";ONO=").append(trimNullString(tradeInfo.getONO()));
        adminTelegram.append(";ORDERNO=").append(trimNullString(tradeInfo.getORDERNO()));
        if (!TextUtils.isEmpty(tradeInfo.getTPpwd())) {
            adminTelegram.append(";TPWD=").append(trimNullString(tradeInfo.getTPpwd()));
        }
        adminTelegram.append(AddStr(0, info, tradeInfo));
        adminTelegram.append(trimNullString(getP7()));
        adminTelegram.append(";CASRC=").append(trimNullString(info.getCATYPE()));
        adminTelegram.append(";CN=").append(trimNullString(tradeInfo.getCertID()));
        adminTelegram.append(";CACN=").append(trimNullString(tradeInfo.getCACN()));
        adminTelegram.append(";CASN=").append(trimNullString(tradeInfo.getCASN()));
        adminTelegram.append(";OU=").append(trimNullString(URLEncoder.encode(tradeInfo.getOU())));
        adminTelegram.append(";CALEN=").append(trimNullString(String.valueOf(ACCInfo.getInstance().getCA_KEY_SIZE())));
        adminTelegram.append(";CHKCODE=").append(TPUtil.getchkcode(trimNullString(info.getSelectSCUserDetailInfo().getAC()), trimNullString(info.getID()), trimNullString(TPUtil.getPhoneDateTime(TimeLocal))));
        adminTelegram.append(";RAWDATA=").append(trimNullString(tradeInfo.getRawData()));
        adminTelegram.append(";SIGN=").append(trimNullString(tradeInfo.getSignCA())).append(";");
        return adminTelegram.toString();
    }

    public static String doTradeDelete(UserInfo info, TradeInfo tradeInfo, String OSVER, String UCODE, long TimeLocal, String PID) {
        StringBuffer adminTelegram = new StringBuffer();

        adminTelegram.append("FUN=W2001;ORG=").append(trimNullString(mDeviceType));
        adminTelegram.append(";VER=").append(trimNullString(OSVER));
        adminTelegram.append(";APNAME=").append(trimNullString(appName));
        adminTelegram.append(";CLIENTIP=").append(trimNullString(info.getIP()));
        adminTelegram.append(";PID=").append(trimNullString(PID));
        adminTelegram.append(";UCODE=").append(trimNullString(UCODE));
        adminTelegram.append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(TimeLocal)));
        adminTelegram.append(";ID=").append(trimNullString(info.getID()));
        adminTelegram.append(";BID=").append(trimNullString(info.getSelectSCUserDetailInfo().getBID()));
        adminTelegram.append(";AC=").append(trimNullString(info.getSelectSCUserDetailInfo().getAC()));
        adminTelegram.append(";PWD=").append(trimNullString(info.getPWD()));
        adminTelegram.append(";PWDU=").append(trimNullString(URLEncoder.encode(info.getPWD())));
        adminTelegram.append(";CASRC=").append(trimNullString(info.getCATYPE()));
        adminTelegram.append(";STKID=").append(trimNullString(tradeInfo.getStockID()));
        adminTelegram.append(";VOL=").append(trimNullString(tradeInfo.getOriginalVol()));
        adminTelegram.append(";SUBVOL=").append(trimNullString(tradeInfo.getVol()));
        adminTelegram.append(";TRADEUNIT=").append(trimNullString(tradeInfo.getUnit()));
        adminTelegram.append(";ONO=").append(trimNullString(tradeInfo.getONO()));
        adminTelegram.append(";ORDERNO=").append(trimNullString(tradeInfo.getORDERNO()));
        if (!TextUtils.isEmpty(tradeInfo.getTPpwd())) {
            adminTelegram.append(";TPWD=").append(trimNullString(tradeInfo.getTPpwd()));
        }
        adminTelegram.append(AddStr(0, info, tradeInfo));
        adminTelegram.append(";CN=").append(trimNullString(tradeInfo.getCertID())).append(trimNullString(getP7()));
        adminTelegram.append(";CACN=").append(trimNullString(tradeInfo.getCACN()));
        adminTelegram.append(";CASN=").append(trimNullString(tradeInfo.getCASN()));
        adminTelegram.append(";OU=").append(trimNullString(URLEncoder.encode(tradeInfo.getOU())));
        adminTelegram.append(";CHKCODE=").append(TPUtil.getchkcode(trimNullString(info.getSelectSCUserDetailInfo().getAC()), trimNullString(info.getID()), trimNullString(TPUtil.getPhoneDateTime(TimeLocal))));
        adminTelegram.append(";RAWDATA=").append(trimNullString(tradeInfo.getRawData()));
        adminTelegram.append(";SIGN=").append(trimNullString(tradeInfo.getSignCA())).append(";");
        return adminTelegram.toString();
    }

    public static String doTradeNew(UserInfo info, TradeInfo tradeInfo, String OSVER, String UCODE, long TimeLocal, String PID) {
        return doTradeNew(info, tradeInfo, OSVER, UCODE, TimeLocal, PID, false);
    }

    public static String get2802(UserInfo info, TradeInfo tradeInfo, String OSVER, String UCODE, long TimeLocal, String PID) {
        StringBuffer adminTelegram = new StringBuffer();

        adminTelegram.append("FUN=W2802;");
        adminTelegram.append("ORG=").append(trimNullString(mDeviceType)).append(";");
        adminTelegram.append("VER=").append(trimNullString(OSVER)).append(";");
        adminTelegram.append("CLIENTIP=").append(trimNullString(info.getIP())).append(";");
        adminTelegram.append("UCODE=").append(trimNullString(UCODE)).append(";");
        adminTelegram.append("TIME=").append(trimNullString(TPUtil.getPhoneDateTime(TimeLocal))).append(";");
        adminTelegram.append("PID=").append(trimNullString(PID)).append(";");
        adminTelegram.append("ID=").append(trimNullString(info.getID())).append(";");
        adminTelegram.append("FBID=").append(trimNullString(info.getSelectFCUserDetailInfo().getBID())).append(";");
        adminTelegram.append("FAC=").append(trimNullString(info.getSelectFCUserDetailInfo().getAC())).append(";");
        adminTelegram.append("PWD=").append(trimNullString(info.getPWD())).append(";");
        adminTelegram.append("PWDU=").append(trimNullString(URLEncoder.encode(info.getPWD()))).append(";");
        adminTelegram.append("STOCKID=").append(trimNullString(tradeInfo.getStockID())).append(";");
        adminTelegram.append("DATE=").append(trimNullString(tradeInfo.getFODATE())).append(";");
        if (!info.getKEY().equals("")) {
            adminTelegram.append("KEY=").append(trimNullString(info.getKEY())).append(";");
        }
        if (!UserGroup.getInstance().getMKEY().equals("")) {
            adminTelegram.append("MKEY=").append(trimNullString(UserGroup.getInstance().getMKEY())).append(";");
        }
        adminTelegram.append("CHKCODE=").append(TPUtil.getchkcode(trimNullString(info.getSelectFCUserDetailInfo().getAC()), trimNullString(info.getID()), trimNullString(TPUtil.getPhoneDateTime(TimeLocal)))).append(";");
        return adminTelegram.toString();
    }

    public static String getA8Trust() {
        StringBuffer telegram = new StringBuffer();
        telegram.append("FUN=W4004;");
        telegram.append("ORG=").append(trimNullString(mDeviceType)).append(";");
        telegram.append("ID=").append(UserGroup.getInstance().getUser(0).getID()).append(";");
        telegram.append("PWD=").append(UserGroup.getInstance().getUser(0).getPWD()).append(";");
        telegram.append("NEWPAGE=Y;");
        return telegram.toString();
    }


    public static String getAccounts(String userId, String OSVER, String UCODE, long TimeLocal) {
        StringBuffer tradeInquiry = new StringBuffer();
        tradeInquiry.append("FUN=W0002;");
        tradeInquiry.append("ORG=").append(trimNullString(mDeviceType)).append(";");
        tradeInquiry.append("VER=").append(OSVER).append(";");
        tradeInquiry.append("UCODE=").append(trimNullString(UCODE)).append(";");
        tradeInquiry.append("TIME=").append(trimNullString(TPUtil.getPhoneDateTime(TimeLocal))).append(";");
        tradeInquiry.append("ID=").append(trimNullString(userId)).append(";");
        return tradeInquiry.toString();
    }

    public static String getCA(String userId, String pwd, String GETCA_VER, String OSVER) {
        StringBuffer GETCAReq = new StringBuffer();

        if (GETCA_VER.equals("PLS"))
        {
            GETCAReq.append("FUN=GETCA;");
            GETCAReq.append("ORG=").append(trimNullString(mDeviceType)).append(";");
            GETCAReq.append("ID=").append(trimNullString(userId)).append(";");
            GETCAReq.append("PWD=").append(TransPWD(pwd));
        } else if (ACCInfo.getInstance().getCAEX())
        {
            GETCAReq.append("FUN=GETCAEX;");
            GETCAReq.append("ORG=").append(trimNullString(mDeviceType)).append(";");
            GETCAReq.append("ID=").append(trimNullString(userId)).append(";");
            GETCAReq.append("VER=").append(trimNullString(OSVER));
        }else {
            GETCAReq.append("FUN=GETCA;");
            GETCAReq.append("ORG=").append(trimNullString(mDeviceType)).append(";");
            GETCAReq.append("ID=").append(trimNullString(userId));
        }

        GETCAReq.append(";");
        return GETCAReq.toString();
    }

    public static String getDeviceType() {
        return mDeviceType;
    }

    public static String getEOItems(UserInfo userInfo, String EMARK, String OSVER, String UCODE, long TimeLocal, String PID) {
        StringBuffer QUERYEO = new StringBuffer();
        QUERYEO.append("FUN=W6701;");
        QUERYEO.append("OSVER=").append(trimNullString(mDeviceType)).append(";");
        QUERYEO.append("VER=").append(trimNullString(OSVER)).append(";");
        QUERYEO.append("CLIENTIP=").append(trimNullString(userInfo.getIP())).append(";");
        QUERYEO.append("UCODE=").append(trimNullString(UCODE)).append(";");
        QUERYEO.append("TIME=").append(trimNullString(TPUtil.getPhoneDateTime(TimeLocal))).append(";");
        QUERYEO.append("PID=").append(trimNullString(PID)).append(";");
        QUERYEO.append("ID=").append(trimNullString(userInfo.getID())).append(";");
        QUERYEO.append("ORG=").append(trimNullString(mDeviceType)).append(";");
        QUERYEO.append("EBID=").append(userInfo.getSelectECUserDetailInfo().getBID()).append(";");
        QUERYEO.append("EAC=").append(userInfo.getSelectECUserDetailInfo().getAC()).append(";");
        QUERYEO.append("EMARK=").append(EMARK).append(";");
        QUERYEO.append("PWD=").append(trimNullString(userInfo.getPWD())).append(";");
        QUERYEO.append("PWDU=").append(trimNullString(URLEncoder.encode(userInfo.getPWD()))).append(";");
        QUERYEO.append("CHKCODE=").append(TPUtil.getchkcode(trimNullString(userInfo.getSelectECUserDetailInfo().getAC()), trimNullString(userInfo.getID()), trimNullString(TPUtil.getPhoneDateTime(TimeLocal)))).append(";");
        return QUERYEO.toString();
    }


    public static String getFQS(String sRoute, Map<String, String> paramMap) {
        return getFQS(sRoute, paramMap, true);
    }

    public static String getFQSSpStkTxInfo(String sid, String mid, String tt_type) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sid", sid);
        paramMap.put("mid", mid);
        paramMap.put("tt_type", tt_type);
        return TPTelegram.getFQS("SpStkTxInfo", paramMap);
    }

    private static String getMainUserId() {
        UserInfo user = UserGroup.getInstance().getUser(0);
        String userId = "";
        if (user != null) {
            userId = user.getID();
        }
        if (userId == null) {
            userId = "";
        }
        return userId;
    }


    private static String getP7() {
        StringBuffer p7 = new StringBuffer();
        if (TPParameters.getInstance().getP7() == 1) {
            p7.append(";P7=");
            p7.append("Y");
        } else {
            p7.append(";P7=");
            p7.append("N");
        }
        return p7.toString();
    }

    public static String getPDFList(UserInfo userInfo, String REPTYPE, String STKID, String IDX, String COUNT, String OSVER, String UCODE, long TimeLocal, String PID) {
        StringBuilder qryWithData = new StringBuilder();
        qryWithData.append("FUN=W9906").append(";");
        qryWithData.append("ORG=").append(trimNullString(mDeviceType)).append(";");
        qryWithData.append("VER=").append(trimNullString(OSVER)).append(";");
        qryWithData.append("CLIENTIP=").append(trimNullString(userInfo.getIP())).append(";");
        qryWithData.append("UCODE=").append(trimNullString(UCODE)).append(";");
        qryWithData.append("TIME=").append(trimNullString(TPUtil.getPhoneDateTime(TimeLocal))).append(";");
        qryWithData.append("PID=").append(trimNullString(PID)).append(";");
        qryWithData.append("ID=").append(trimNullString(userInfo.getID())).append(";");
        qryWithData.append("REPTYPE=").append(trimNullString(REPTYPE)).append(";");
        qryWithData.append("STKID=").append(trimNullString(STKID)).append(";");
        qryWithData.append("IDX=").append(trimNullString(IDX)).append(";");
        qryWithData.append("COUNTS=").append(trimNullString(COUNT)).append(";");
        if (!userInfo.getKEY().equals("")) {
            qryWithData.append("KEY=").append(trimNullString(userInfo.getKEY())).append(";");
        }
        if (!UserGroup.getInstance().getMKEY().equals("")) {
            qryWithData.append("MKEY=").append(trimNullString(UserGroup.getInstance().getMKEY())).append(";");
        }
        qryWithData.append("CHKCODE=").append(TPUtil.getchkcode("", trimNullString(userInfo.getID()), trimNullString(TPUtil.getPhoneDateTime(TimeLocal)))).append(";");
        return qryWithData.toString();
    }

    public static String getPackageName() {
        return appName;
    }

}
