package com.drateto.securities.object;

import android.os.Build;
import android.text.TextUtils;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.utility.TPUtil;

import java.net.URLEncoder;

/**
 * Builds the request telegrams as semicolon-separated KEY=VALUE fields, and every method reads
 * device type, IP, PARAM and VAR from shared static or singleton state at call time.
 */
public class TPTelegram {
    protected static String appName = "";
    public static String mDeviceType = "GPHONE";

    // 帳號登入
    public static String login7005_AC(String bidList, String acList, String pwdList, String version, String ucode, long time, String pid) {
        // The index is fixed at 0, so the first entry of each list always fills the unsuffixed
        // BID, AC and PWD fields.
        int index = 0;

        // 處理多筆資料
        String[] bidArray = bidList.split(";");
        String[] acArray = acList.split(";");
        String[] pwdArray = pwdList.split(";");
        // end 處理多筆資料

        // 組 7005 封包
        StringBuffer sb = new StringBuffer();
        sb.append("FUN=W7005").append(";");
        sb.append("ORG=").append(trimNullString(mDeviceType)).append(";");
        sb.append("VER=").append(trimNullString(version)).append(";");
        sb.append("CLIENTIP=").append(trimNullString(ACCInfo.getInstance().getPhoneIP())).append(";");
        sb.append("PID=").append(trimNullString(pid)).append(";");
        sb.append("UCODE=").append(trimNullString(ucode)).append(";");
        sb.append("TIME=").append(trimNullString(TPUtil.getPhoneDateTime(time))).append(";");
        sb.append("BID=").append(bidArray[index]).append(";");
        sb.append("AC=").append(acArray[index]).append(";");
        sb.append("PARAM=").append(trimNullString(ACCInfo.getInstance().getAPSOURCE())).append(";");
        sb.append("PWD=").append(pwdArray[index]).append(";");
        // PWD carries the first password as given and PWDU its URL-encoded form;
        // URLEncoder.encode(String) uses the platform default charset and turns a space into "+",
        // so "a b&c" is sent as "a+b%26c".
        sb.append("PWDU=").append(URLEncoder.encode(pwdArray[index])).append(";");

        // 多组卡号密码
        if (bidArray.length > 1) {
            sb.append("BID1=").append(bidArray[1]).append(";");
            sb.append("AC1=").append(acArray[1]).append(";");
            // The extra passwords go through TransPWD for PWDn, while the first password above is
            // appended unchanged.
            sb.append("PWD1=").append(TransPWD(pwdArray[1])).append(";");
            sb.append("PWD1U=").append(URLEncoder.encode(pwdArray[1])).append(";");
        }
        if (bidArray.length > 2) {
            sb.append("BID2=").append(bidArray[2]).append(";");
            sb.append("AC2=").append(acArray[2]).append(";");
            sb.append("PWD2=").append(TransPWD(pwdArray[2])).append(";");
            sb.append("PWD2U=").append(URLEncoder.encode(pwdArray[2])).append(";");
        }
        if (bidArray.length > 3) {
            sb.append("BID3=").append(bidArray[3]).append(";");
            sb.append("AC3=").append(acArray[3]).append(";");
            sb.append("PWD3=").append(TransPWD(pwdArray[3])).append(";");
            sb.append("PWD3U=").append(URLEncoder.encode(pwdArray[3])).append(";");
        }
        if (bidArray.length > 4) {
            sb.append("BID4=").append(bidArray[4]).append(";");
            sb.append("AC4=").append(acArray[4]).append(";");
            sb.append("PWD4=").append(TransPWD(pwdArray[4])).append(";");
            sb.append("PWD4U=").append(URLEncoder.encode(pwdArray[4])).append(";");
        }
        // end 多组卡号密码

        // 單一分公司、多組帳號時以 ID1~ID4 送出
        if (ACCInfo.getInstance().Login_7005_Mode == 1) {
            // This block runs only with a single branch and several accounts, so the BID1 to BID4
            // blocks above have been skipped and PWD1 to PWD4 are not written twice.
            if (!ACCInfo.getInstance().isLOGIN_COMBINE_ACCOUNT_ID() && bidArray.length == 1 && acArray.length > 1) {
                if (acArray.length > 1) {
                    sb.append("ID1=").append(acArray[1]).append(";");
                    sb.append("PWD1=").append(TransPWD(pwdArray[1])).append(";");
                    sb.append("PWD1U=").append(URLEncoder.encode(pwdArray[1])).append(";");
                }
                if (acArray.length > 2) {
                    sb.append("ID2=").append(acArray[2]).append(";");
                    sb.append("PWD2=").append(TransPWD(pwdArray[2])).append(";");
                    sb.append("PWD2U=").append(URLEncoder.encode(pwdArray[2])).append(";");
                }
                if (acArray.length > 3) {
                    sb.append("ID3=").append(acArray[3]).append(";");
                    sb.append("PWD3=").append(TransPWD(pwdArray[3])).append(";");
                    sb.append("PWD3U=").append(URLEncoder.encode(pwdArray[3])).append(";");
                }
                if (acArray.length > 4) {
                    sb.append("ID4=").append(acArray[4]).append(";");
                    sb.append("PWD4=").append(TransPWD(pwdArray[4])).append(";");
                    sb.append("PWD4U=").append(URLEncoder.encode(pwdArray[4])).append(";");
                }
            }
        }

        sb.append("VAR=").append(trimNullString(ACCInfo.getInstance().getVAR())).append(";");
        // CHKCODE uses the first account, an empty second argument and the same formatted time as
        // the TIME field, so changing either the time or the account source here must match TIME
        // and AC.
        sb.append("CHKCODE=").append(TPUtil.getchkcode(acArray[index], "", trimNullString(TPUtil.getPhoneDateTime(time)))).append(";");

        return sb.toString();
    }

    // ID登入
    public static String login7005_ID(String idList, String pwdList, String version, String ucode, long time, String pid, String pwdTypeList) {
        int index = 0;

        // 處理多筆資料
        String[] idArray = idList.split(";");
        String[] pwdArray = pwdList.split(";");
        String[] pwdTypeArray = pwdTypeList.split(";");
        // end 處理多筆資料

        // 組 7005 封包
        StringBuffer sb = new StringBuffer();
        sb.append("FUN=W7005").append(";");
        sb.append("ORG=").append(trimNullString(mDeviceType)).append(";");
        sb.append("VER=").append(trimNullString(version)).append(";");
        sb.append("CLIENTIP=").append(trimNullString(ACCInfo.getInstance().getPhoneIP())).append(";");
        sb.append("PID=").append(trimNullString(pid)).append(";");
        sb.append("UCODE=").append(trimNullString(ucode)).append(";");
        sb.append("TIME=").append(trimNullString(TPUtil.getPhoneDateTime(time))).append(";");
        sb.append("ID=").append(idArray[index]).append(";");
        sb.append("PARAM=").append(trimNullString(ACCInfo.getInstance().getAPSOURCE())).append(";");
        sb.append("PWD=").append(pwdArray[index]).append(";");
        sb.append("PWDU=").append(URLEncoder.encode(pwdArray[index])).append(";");
        // "".split(";") still yields one empty element, so the isEmpty check is what keeps PWDTYPE
        // out for an empty list; a null pwdTypeList already throws at the split above.
        if (!TextUtils.isEmpty(pwdTypeList) && pwdTypeArray.length > 0) sb.append("PWDTYPE=").append(pwdTypeArray[index]).append(";"); // 密碼類型

        // 多組卡號密碼
        if (idArray.length > 1) {
            sb.append("ID1=").append(idArray[1]).append(";");
            sb.append("PWD1=").append(TransPWD(pwdArray[1])).append(";");
            sb.append("PWD1U=").append(URLEncoder.encode(pwdArray[1])).append(";");
            // Each PWDTYPEn is added only when that many types were supplied, so a shorter type
            // list just omits the later types.
            if (pwdTypeArray.length > 1) sb.append("PWDTYPE1=").append(pwdTypeArray[1]).append(";"); // 密碼類型
        }
        if (idArray.length > 2) {
            sb.append("ID2=").append(idArray[2]).append(";");
            sb.append("PWD2=").append(TransPWD(pwdArray[2])).append(";");
            sb.append("PWD2U=").append(URLEncoder.encode(pwdArray[2])).append(";");
            if (pwdTypeArray.length > 2) sb.append("PWDTYPE2=").append(pwdTypeArray[2]).append(";"); // 密碼類型
        }
        if (idArray.length > 3) {
            sb.append("ID3=").append(idArray[3]).append(";");
            sb.append("PWD3=").append(TransPWD(pwdArray[3])).append(";");
            sb.append("PWD3U=").append(URLEncoder.encode(pwdArray[3])).append(";");
            if (pwdTypeArray.length > 3) sb.append("PWDTYPE3=").append(pwdTypeArray[3]).append(";"); // 密碼類型
        }
        if (idArray.length > 4) {
            sb.append("ID4=").append(idArray[4]).append(";");
            sb.append("PWD4=").append(TransPWD(pwdArray[4])).append(";");
            sb.append("PWD4U=").append(URLEncoder.encode(pwdArray[4])).append(";");
            if (pwdTypeArray.length > 4) sb.append("PWDTYPE4=").append(pwdTypeArray[4]).append(";"); // 密碼類型
        }
        // end 多組卡號密碼

        sb.append("VAR=").append(trimNullString(ACCInfo.getInstance().getVAR())).append(";");
        // The ID login passes an empty account and the first ID to the check code, mirroring the
        // AC login, which passes the account and an empty ID.
        sb.append("CHKCODE=").append(TPUtil.getchkcode("", trimNullString(idArray[index]), trimNullString(TPUtil.getPhoneDateTime(time)))).append(";");

        return sb.toString();
    }

    // 7006 登入
    public static String login7006_ID(String version, String pid, String ucode, long time, String mid, String id, String cac, String ctype, String pwd, String pwdType, String key) {
        // 組 7006 封包
        StringBuffer sb = new StringBuffer();
        sb.append("FUN=W7006").append(";");
        sb.append("ORG=").append(trimNullString(mDeviceType)).append(";");
        sb.append("VER=").append(trimNullString(version)).append(";");
        sb.append("PID=").append(trimNullString(pid)).append(";");
        sb.append("CLIENTIP=").append(trimNullString(ACCInfo.getInstance().getPhoneIP())).append(";");
        sb.append("UCODE=").append(trimNullString(ucode)).append(";");
        sb.append("TIME=").append(trimNullString(TPUtil.getPhoneDateTime(time))).append(";");
        sb.append("MID=").append(trimNullString(mid)).append(";");
        sb.append("ID=").append(trimNullString(id)).append(";");
        sb.append("CAC=").append(trimNullString(cac)).append(";");
        sb.append("CTYPE=").append(trimNullString(ctype)).append(";");
        sb.append("PARAM=").append(trimNullString(ACCInfo.getInstance().getAPSOURCE())).append(";");
        // PWDU is encoded from the raw pwd before trimNullString is applied, so a null pwd throws
        // here rather than being sent empty.
        sb.append("PWDU=").append(URLEncoder.encode(pwd)).append(";");
        sb.append("PWD=").append(trimNullString(pwd)).append(";");
        sb.append("PWDTYPE=").append(trimNullString(pwdType)).append(";");
        sb.append("VAR=").append(trimNullString(ACCInfo.getInstance().getVAR())).append(";");
        sb.append("KEY=").append(trimNullString(key)).append(";");
        // This telegram ends with CHKCODE and no trailing ";", unlike the other builders.
        sb.append("CHKCODE=").append(TPUtil.getchkcode(trimNullString(cac), trimNullString(id), trimNullString(TPUtil.getPhoneDateTime(time))));

        return sb.toString();
    }

    // 重新登入
    public static String reLogin(String version, String pid, String clientIP, String ucode, long time, String id, String bid, String ac, String key, String cASno, String cACN, String cADate) {
        StringBuffer sb = new StringBuffer();
        sb.append("FUN=W7777").append(";");
        sb.append("ORG=").append(trimNullString(mDeviceType)).append(";");
        sb.append("VER=").append(trimNullString(version)).append(";");
        // appName stays empty until setPackageName has been called.
        sb.append("APNAME=").append(trimNullString(appName)).append(";");
        sb.append("PID=").append(trimNullString(pid)).append(";");
        sb.append("CLIENTIP=").append(trimNullString(clientIP)).append(";");
        sb.append("UCODE=").append(trimNullString(ucode)).append(";");
        sb.append("TIME=").append(trimNullString(TPUtil.getPhoneDateTime(time))).append(";");
        sb.append("ID=").append(trimNullString(id)).append(";");
        sb.append("BID=").append(trimNullString(bid)).append(";");
        sb.append("AC=").append(trimNullString(ac)).append(";");
        sb.append("KEY=").append(trimNullString(key)).append(";");
        sb.append("PARAM=").append(trimNullString(ACCInfo.getInstance().getAPSOURCE())).append(";");
        sb.append("CASNO=").append(trimNullString(cASno)).append(";");
        sb.append("CACN=").append(trimNullString(cACN)).append(";");
        sb.append("CADATE=").append(trimNullString(cADate)).append(";");
        sb.append("VAR=").append(trimNullString(ACCInfo.getInstance().getVAR())).append(";");
        sb.append("CHKCODE=").append(TPUtil.getchkcode(trimNullString(ac), trimNullString(id), trimNullString(TPUtil.getPhoneDateTime(time)))).append(";");

        return sb.toString();
    }

    public static String searchEOItem(UserInfo user, String mark, String stockID, String date, String version, String ucode, long time, String pid) {
        StringBuffer sb = new StringBuffer();

        sb.append("FUN=W6702").append(";");
        // OSVER and ORG both carry the device type here.
        sb.append("OSVER=").append(trimNullString(mDeviceType)).append(";");
        sb.append("VER=").append(trimNullString(version)).append(";");
        sb.append("CLIENTIP=").append(trimNullString(user.getIP())).append(";");
        sb.append("UCODE=").append(trimNullString(ucode)).append(";");
        sb.append("TIME=").append(trimNullString(TPUtil.getPhoneDateTime(time))).append(";");
        sb.append("PID=").append(trimNullString(pid)).append(";");

        sb.append("ID=").append(trimNullString(user.getID())).append(";");
        sb.append("ORG=").append(trimNullString(mDeviceType)).append(";");
        // EBID, EAC, EMARK, ESTOCKID and EDATE skip trimNullString; StringBuffer appends a null as
        // the text "null".
        sb.append("EBID=").append(user.getSelectECUserDetailInfo().getBID()).append(";");
        sb.append("EAC=").append(user.getSelectECUserDetailInfo().getAC()).append(";");
        sb.append("EMARK=").append(mark).append(";");
        sb.append("ESTOCKID=").append(stockID).append(";");
        sb.append("EDATE=").append(date).append(";");
        sb.append("PWD=").append(trimNullString(user.getPWD())).append(";");
        // getPWD() is encoded before trimming, so a null password throws instead of producing an
        // empty PWDU.
        sb.append("PWDU=").append(trimNullString(URLEncoder.encode(user.getPWD()))).append(";");
        sb.append("CHKCODE=").append(TPUtil.getchkcode(trimNullString(user.getSelectECUserDetailInfo().getAC()), trimNullString(user.getID()), trimNullString(TPUtil.getPhoneDateTime(time)))).append(";");

        return sb.toString();
    }

    public static String searchGOItem(UserInfo user, String mark, String stockID, String version, String ucode, long time) {
        StringBuffer sb = new StringBuffer();

        sb.append("FUN=W6600").append(";");
        sb.append("OSVER=").append(trimNullString(mDeviceType)).append(";");
        sb.append("VER=").append(trimNullString(version)).append(";");
        sb.append("CLIENTIP=").append(trimNullString(user.getIP())).append(";");
        sb.append("UCODE=").append(trimNullString(ucode)).append(";");
        sb.append("TIME=").append(trimNullString(TPUtil.getPhoneDateTime(time))).append(";");

        sb.append("ID=").append(trimNullString(user.getID())).append(";");
        sb.append("ORG=").append(trimNullString(mDeviceType)).append(";");
        sb.append("GBID=").append(trimNullString(user.getSelectGCUserDetailInfo().getBID())).append(";");
        sb.append("GAC=").append(trimNullString(user.getSelectGCUserDetailInfo().getAC())).append(";");
        sb.append("MARK=").append(trimNullString(mark)).append(";");
        sb.append("GSTOCKID=").append(trimNullString(stockID)).append(";");
        sb.append("PWD=").append(trimNullString(user.getPWD())).append(";");
        sb.append("PWDU=").append(trimNullString(URLEncoder.encode(user.getPWD()))).append(";");
        sb.append("CHKCODE=").append(TPUtil.getchkcode(trimNullString(user.getSelectGCUserDetailInfo().getAC()), trimNullString(user.getID()), trimNullString(TPUtil.getPhoneDateTime(time)))).append(";");

        return sb.toString();
    }

    public static String searchGOItems(UserInfo user, String mark, String qStr, String version, String ucode, long time, String pid) {
        StringBuffer sb = new StringBuffer();

        sb.append("FUN=W6601").append(";");
        sb.append("OSVER=").append(trimNullString(mDeviceType)).append(";");
        sb.append("VER=").append(trimNullString(version)).append(";");
        sb.append("CLIENTIP=").append(trimNullString(user.getIP())).append(";");
        sb.append("UCODE=").append(trimNullString(ucode)).append(";");
        sb.append("TIME=").append(trimNullString(TPUtil.getPhoneDateTime(time))).append(";");
        sb.append("PID=").append(trimNullString(pid)).append(";");

        sb.append("ID=").append(trimNullString(user.getID())).append(";");
        sb.append("ORG=").append(trimNullString(mDeviceType)).append(";");
        sb.append("GBID=").append(trimNullString(user.getSelectGCUserDetailInfo().getBID())).append(";");
        sb.append("GAC=").append(trimNullString(user.getSelectGCUserDetailInfo().getAC())).append(";");
        sb.append("MARK=").append(trimNullString(mark)).append(";");

        sb.append("PWD=").append(trimNullString(user.getPWD())).append(";");
        sb.append("PWDU=").append(trimNullString(URLEncoder.encode(user.getPWD()))).append(";");

        sb.append("QSTR=").append(trimNullString(qStr)).append(";");
        sb.append("CHKCODE=").append(TPUtil.getchkcode(trimNullString(user.getSelectGCUserDetailInfo().getAC()), trimNullString(user.getID()), trimNullString(TPUtil.getPhoneDateTime(time)))).append(";");

        return sb.toString();
    }

    public static String searchLoan(String clientIP, String processType, String ucode, String bid, String ac, String key, String casNo, String cacn, String custName, String tradePwd, String expireDate, long neededTime, String pid) {
        // Delegates with an empty string for the final argument.
        return searchLoan(clientIP, processType, ucode, bid, ac, key, casNo, cacn, custName, tradePwd, expireDate, neededTime, pid, "");
    }

    public static String sendSUNQuestionnairesResult(String user_id, String bid, String customer_ac, String INTENSITY, String key, String version, String ucode, long needed_time, String pid, String accode, String mid) {
        // The time is formatted once so that TIME and CHKCODE use exactly the same value.
        String phoneDateTime = TPUtil.getPhoneDateTime(needed_time);
        return "FUN=W8001" + ";" +
                "ORG=" + trimNullString(mDeviceType) + ";" +
                "VER=" + trimNullString(version) + ";" +
                "CLIENTIP=" + trimNullString(ACCInfo.getInstance().getPhoneIP()) + ";" +
                "PID=" + trimNullString(pid) + ";" +
                "UCODE=" + trimNullString(ucode) + ";" +
                "TIME=" + trimNullString(phoneDateTime) + ";" +

                "ID=" + trimNullString(user_id) + ";" +
                "BID=" + trimNullString(bid) + ";" +
                "AC=" + trimNullString(customer_ac) + ";" +
                "ACCODE=" + trimNullString(accode) + ";" +

                "QTYPE=" + trimNullString(INTENSITY) + ";" +
                "KEY=" + trimNullString(key) + ";" +
                "MID=" + trimNullString(mid) + ";" +
                "CHKCODE=" + TPUtil.getchkcode(trimNullString(bid + customer_ac), trimNullString(user_id), trimNullString(phoneDateTime)) + ";";
    }

    // set package name
    public static void setPackageName(String name) {
        // Affects every later reLogin telegram, since APNAME is read from this static field.
        appName = name;
    }

    public static byte[] uploadPhotoByteFile(String version, String clientIP, String ucode, long neededTime, String pid, String user_id, boolean isNew, boolean isEnd, int IMAGESIZE, int IMAGETYPE, String fileName, byte[] fileContent) {
        StringBuffer packet = new StringBuffer();
        String phoneDateTime = TPUtil.getPhoneDateTime(neededTime);
        packet.append("FUN=APPFEX").append(";");
        packet.append("ORG=").append(trimNullString(mDeviceType)).append(";");
        packet.append("VER=").append(trimNullString(version)).append(";");
        packet.append("CLIENTIP=").append(trimNullString(clientIP)).append(";");
        packet.append("UCODE=").append(trimNullString(ucode)).append(";");
        packet.append("TIME=").append(trimNullString(phoneDateTime)).append(";");
        packet.append("PID=").append(trimNullString(pid)).append(";");

        packet.append("ID=").append(trimNullString(user_id)).append(";");
        packet.append("NEW=").append(isNew ? "Y" : "N").append(";");
        // SIZE is written from IMAGESIZE as given; it is not derived from fileContent, so the
        // caller must keep them consistent.
        packet.append("SIZE=").append(IMAGESIZE).append(";");
        packet.append("END=").append(isEnd ? "Y" : "N").append(";");
        packet.append("OS=").append(IMAGETYPE).append(";");
        packet.append("FN=").append(fileName).append(";");

        // The text header is turned into bytes by IOUtility.readBytes, and the file bytes follow
        // directly after the ";" that ends FN, with no separator or length prefix.
        byte[] telegram = IOUtility.readBytes(packet.toString());
        // The result length is the header byte count plus fileContent.length; a null fileContent
        // throws here.
        byte[] left_telegram = new byte[telegram.length + fileContent.length];
        System.arraycopy(telegram, 0, left_telegram, 0, telegram.length);
        System.arraycopy(fileContent, 0, left_telegram, telegram.length, fileContent.length);
        telegram = left_telegram;
        return telegram;
    }

    public static String uploadPhotoFile(String version, String clientIP, String ucode, long neededTime, String pid, String user_id, boolean isNew, boolean isEnd, int IMAGESIZE, int IMAGETYPE, String fileName, String fileContent) {
        StringBuffer packet = new StringBuffer();
        String phoneDateTime = TPUtil.getPhoneDateTime(neededTime);
        packet.append("FUN=APPFEX").append(";");
        packet.append("ORG=").append(trimNullString(mDeviceType)).append(";");
        packet.append("VER=").append(trimNullString(version)).append(";");
        packet.append("CLIENTIP=").append(trimNullString(clientIP)).append(";");
        packet.append("UCODE=").append(trimNullString(ucode)).append(";");
        packet.append("TIME=").append(trimNullString(phoneDateTime)).append(";");
        packet.append("PID=").append(trimNullString(pid)).append(";");

        packet.append("ID=").append(trimNullString(user_id)).append(";");
        packet.append("NEW=").append(isNew ? "Y" : "N").append(";");
        packet.append("SIZE=").append(IMAGESIZE).append(";");
        packet.append("END=").append(isEnd ? "Y" : "N").append(";");
        packet.append("OS=").append(IMAGETYPE).append(";");
        packet.append("FN=").append(fileName).append(";");
        // The text variant appends the content straight after the FN field's ";", with nothing
        // after it.
        packet.append(fileContent);

        return packet.toString();
    }

    // KYC 資料
    public static String userKYCInfo(String version, String clientIP, String ucode, long neededTime, String pid, String user_id, String CSKEY, String PWD, String key) {
        String phoneDateTime = TPUtil.getPhoneDateTime(neededTime);
        StringBuffer packet = new StringBuffer();
        packet.append("FUN=W10002").append(";");
        packet.append("ORG=").append(trimNullString(mDeviceType)).append(";");
        packet.append("VER=").append(trimNullString(version)).append(";");
        packet.append("CLIENTIP=").append(trimNullString(clientIP)).append(";");
        packet.append("UCODE=").append(trimNullString(ucode)).append(";");
        packet.append("TIME=").append(trimNullString(phoneDateTime)).append(";");
        packet.append("PID=").append(trimNullString(pid)).append(";");

        packet.append("ID=").append(trimNullString(user_id)).append(";");
        packet.append("CSKEY=").append(trimNullString(CSKEY)).append(";");
        packet.append("PWD=").append(trimNullString(PWD)).append(";");
        packet.append("PWDU=").append(trimNullString(URLEncoder.encode(PWD))).append(";");
        packet.append("KEY=").append(trimNullString(key)).append(";");
        return packet.toString();
    }

    public static String CustomListSYNC2(String user_id, String RecommandedDir, String customer_ac, String agentNo, String passWord, String Symbols, String key, String clientIP, String version, String ufCode, String mid, long needed_time) {
        String phoneDateTime = TPUtil.getPhoneDateTime(needed_time);
        return "FUN=W9903"
                + ";OSVER=" + trimNullString(Build.VERSION.RELEASE)
                + ";VER=" + trimNullString(version)
                + ";CLIENTIP=" + trimNullString(clientIP)
                + ";UCODE=" + trimNullString(ufCode)
                + ";TIME=" + trimNullString(phoneDateTime)
                + ";ID=" + trimNullString(user_id)
                + ";BID=" + trimNullString(agentNo)
                + ";AC=" + trimNullString(customer_ac)
                + ";ORG=" + trimNullString(mDeviceType)
                + ";DIR=" + trimNullString(RecommandedDir)
                + ";GSTKS=" + trimNullString(Symbols)
                + ";PWD=" + trimNullString(passWord)
                + ";PWDU=" + trimNullString(URLEncoder.encode(passWord))
                + ";MID=" + trimNullString(mid)
                + ";KEY=" + trimNullString(key)
                + ";CHKCODE=" + TPUtil.getchkcode(trimNullString(customer_ac), trimNullString(user_id), trimNullString(phoneDateTime))
                + ";";
    }

    public static String IDsearchAccount(String user_id, String version, String ufCode, String macAddr, String key, String mid, long needed_time) {
        String phoneDateTime = TPUtil.getPhoneDateTime(needed_time);
        return "FUN=W9901"
                + ";OSVER=" + trimNullString(mDeviceType)
                + ";VER=" + trimNullString(version)
                + ";CLIENTIP=" + trimNullString(ACCInfo.getInstance().getPhoneIP())
                + ";UCODE=" + trimNullString(ufCode)
                + ";TIME=" + trimNullString(phoneDateTime)
                + ";ID=" + trimNullString(user_id)
                + ";ORG=" + trimNullString(mDeviceType)
                + ";MID=" + trimNullString(mid)
                + ";PWD=" + trimNullString(macAddr)
                + ";PWDU=" + trimNullString(URLEncoder.encode(macAddr))
                + ";KEY=" + trimNullString(key)
                + ";CHKCODE=" + TPUtil.getchkcode("", trimNullString(user_id), trimNullString(phoneDateTime))
                + ";";
    }
}
