package com.drateto.securities.object;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.drateto.finance.sqlite.util.Base64;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.tpparser.W7014;
import com.drateto.securities.utility.TPUtil;

import java.net.URLEncoder;

public class TPTelegram
{
    public static String mDeviceType = "GPHONE";
    protected static String appName = "";
    public static String login(String id, String bid, String ac, String pwd, String pwdtype, String casno, String cacn,
                               String cadate, String ver, String cip, long time, String pid, String key, String mid, String mkey)
    {
        return login(id, bid, ac, pwd, pwdtype, casno, cacn, cadate, ver, cip, time, pid, key, mid, mkey, "");
    }

    public static String searchLoan(String id, String pwd, String bid, String ac, String stkId, String key, String pType, String askType, String ver, String clientIp, String uCode, long time, String pid, String aType)
    {
        StringBuffer telegram = new StringBuffer();

        telegram.append("FUN=W3007"+";");
        telegram.append("ORG="+trimNullString(mDeviceType)+";");
        telegram.append("VER="+trimNullString(ver)+";");
        telegram.append("CLIENTIP="+trimNullString(clientIp)+";");
        telegram.append("PID="+trimNullString(pid)+";");
        telegram.append("UCODE="+trimNullString(uCode)+";");
        telegram.append("TIME="+trimNullString(TPUtil.getPhoneDateTime(time))+";");
        telegram.append("ID="+trimNullString(id)+";");
        telegram.append("BID="+trimNullString(bid)+";");
        telegram.append("AC="+ac+";");
        telegram.append("TYPE="+trimNullString(pType)+";");
        telegram.append("PWD="+trimNullString(pwd)+";");
        telegram.append("PWDU="+trimNullString(URLEncoder.encode(pwd))+";");
        telegram.append("ATYPE="+trimNullString(aType)+";");
        if(!key.equals(""))
            telegram.append("KEY="+key+";");
        if(askType!= null && !askType.equals(""))
            telegram.append("ASKTYPE="+askType+";");
        telegram.append("STKID="+ stkId +";");

        String chkcode = TPUtil.getchkcode(ac, trimNullString(id),
                trimNullString(TPUtil.getPhoneDateTime(time)));
        telegram.append("CHKCODE="+chkcode +";");

        return telegram.toString();
    }

    private static String W7014(UserInfo userinfo, String bid, String ac, String acType, String goal, String proVer, String cip, long time, String birthday)
    {
        StringBuffer telegram = new StringBuffer();

        telegram.append("FUN=W7014" + ";");
        telegram.append("ORG=" + trimNullString(mDeviceType) + ";");
        telegram.append("VER=" + trimNullString(proVer) + ";");
        telegram.append("PID=" + trimNullString(ACCInfo.getInstance().getTPProdID()) + ";");   //系統內給予的代碼

        telegram.append("CLIENTIP=" + trimNullString(userinfo.getIP()) + ";");
        telegram.append("UCODE=" + trimNullString(cip) + ";");
        telegram.append("TIME=" + trimNullString(TPUtil.getPhoneDateTime(time)) + ";");
        telegram.append("ID=" + trimNullString(userinfo.getID()) + ";");
        telegram.append("BID=" + trimNullString(bid) + ";");
        telegram.append("AC=" + trimNullString(ac) + ";");
        telegram.append("ACTYPE=" + trimNullString(acType) + ";");
        telegram.append("BIRTHDAY=" + trimNullString(birthday) + ";");
        telegram.append("GOAL=" + trimNullString(goal) + ";");

        telegram.append("PWD=" + trimNullString(userinfo.getPWD()) + ";");
        telegram.append("PWDU=" + trimNullString(URLEncoder.encode(userinfo.getPWD())) + ";");
        telegram.append("KEY=" + trimNullString(userinfo.getKEY()) + ";");

        String chkcode = TPUtil.getchkcode("", trimNullString(userinfo.getID()),
                trimNullString(TPUtil.getPhoneDateTime(time)));
        telegram.append("CHKCODE=" + chkcode);


        return telegram.toString();
    }

    public static String W9000(String id, String ac, String bid, String pwd, String cip, String proVer, String uCode, String msgpath, long time, String logType, String msgtype)
    {
        StringBuffer telegram = new StringBuffer();

        telegram.append("FUN=W9000"+";");
        telegram.append("ORG="+trimNullString(mDeviceType)+";");
        telegram.append("VER="+trimNullString(proVer)+";");
        telegram.append("CLIENTIP="+trimNullString(cip)+";");
        telegram.append("UCODE="+trimNullString(uCode)+";");
        telegram.append("TIME="+trimNullString(TPUtil.getPhoneDateTime(time, false))+";");
        telegram.append("PID="+trimNullString(ACCInfo.getInstance().getTPProdID())+";");
        telegram.append("ID=" + trimNullString(id) + ";");
        telegram.append("MID=" + trimNullString(TPTelegram.getMainUserId()) + ";");
        telegram.append("CHKCODE="+TPUtil.getchkcode(trimNullString(ac), trimNullString(id), trimNullString(TPUtil.getPhoneDateTime(time)))+";");
        telegram.append("BID="+trimNullString(bid)+";");
        telegram.append("AC="+trimNullString(ac)+";");
        telegram.append("PARAM="+msgtype+";");
        telegram.append("PWD="+trimNullString(pwd)+";");
        telegram.append("PWDU="+trimNullString(URLEncoder.encode(pwd))+";");
        telegram.append("LOGTYPE="+trimNullString(URLEncoder.encode(logType))+";");
        telegram.append("MSG="+ IOUtility.readString(Base64.encode(IOUtility.readBytes(msgpath)))+";");
        return telegram.toString();
    }
    public static String login(String id, String bid, String ac, String pwd, String pwdtype, String casno, String cacn,
                               String cadate, String ver, String cip, long time, String pid, String key, String mid, String mkey, String subActType)
    {
        StringBuffer telegram = new StringBuffer();

        telegram.append("FUN=W7003"+";");
        telegram.append("ORG="+trimNullString(mDeviceType)+";");
        telegram.append("VER="+trimNullString(ver)+";");
        telegram.append("CLIENTIP="+trimNullString(TextUtils.isEmpty(ACCInfo.getInstance().getPhoneIP())? ACCInfo.getInstance().getClientIP(): ACCInfo.getInstance().getPhoneIP())+";");
        telegram.append("APNAME="+trimNullString(appName)+";");
        telegram.append("PID="+trimNullString(pid)+";");
        telegram.append("UCODE="+trimNullString(cip)+";");
        telegram.append("TIME="+trimNullString(TPUtil.getPhoneDateTime(time))+";");
        telegram.append("ID="+trimNullString(id)+";");
        telegram.append("BID="+trimNullString(bid)+";");
        telegram.append("AC="+trimNullString(ac)+";");
        telegram.append("PARAM="+trimNullString(ACCInfo.getInstance().getAPSOURCE())+";");
        telegram.append("PWD="+trimNullString(pwd)+";");
        telegram.append("PWDU="+trimNullString(URLEncoder.encode(pwd))+";");
        telegram.append("PWDTYPE="+trimNullString(pwdtype)+";");
        telegram.append("CASNO=" + trimNullString(casno) + ";");
        telegram.append("CACN="+trimNullString(cacn)+";");
        telegram.append("CADATE=" + trimNullString(cadate) + ";");
        telegram.append("VAR="+trimNullString(ACCInfo.getInstance().getVAR())+";");
        telegram.append("KEY="+trimNullString(key)+";");
        telegram.append("MID=" + trimNullString(mid) + ";");
        telegram.append("MKEY=" + trimNullString(mkey) + ";");
        telegram.append("SUBACTYPE=" + trimNullString(subActType) + ";");
        String chkcode = TPUtil.getchkcode(trimNullString(ac), trimNullString(id),
                trimNullString(TPUtil.getPhoneDateTime(time)));
        telegram.append("CHKCODE=" + chkcode + ";");


        String osVer = "";
        String osVerCode = "";
        String idCode = "";
        Context mContext = ACCInfo.getInstance().getActivity();
        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packInfo            = packageManager.getPackageInfo(mContext.getPackageName(),0);
            osVerCode = String.valueOf(packInfo.versionCode);
            osVer = String.valueOf(packInfo.versionName);
            idCode   = packInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        telegram.append("IDCODE="+trimNullString(idCode)+";");
        telegram.append("OSVERCODE="+trimNullString(osVerCode)+";");
        telegram.append("OSVER="+trimNullString(osVer)+";");
        telegram.append("PTFORM="+trimNullString("ANDROID")+";");

        if(mDeviceType.equals("GPHONE"))
            telegram.append("DEVICE="+trimNullString("PHONE")+";");
        else
            telegram.append("DEVICE="+trimNullString("PAD")+";");

        telegram.append("PTFORM_OS="+trimNullString(Build.VERSION.RELEASE)+";");

        if (TPUtil.getConType() == 1)
            telegram.append("CON_TYPE="+trimNullString("GPRS")+";");
        else
            telegram.append("CON_TYPE="+trimNullString("WIFI")+";");

        telegram.append("DV_MODE="+trimNullString(Build.PRODUCT)+";");
        telegram.append("TOUCHID="+""+ ";");

        return telegram.toString();
    }

    public static String getCA(String id, String pwd, String cip, String key, String ver)
    {
        StringBuffer telegram = new StringBuffer();
        if (ACCInfo.getInstance().getCAEX())
        {
            telegram.append("FUN=GETCAEX" + ";");
            telegram.append("ORG=" + trimNullString(mDeviceType) + ";");
            telegram.append("ID=" + trimNullString(id) + ";");
            telegram.append("VER=" + trimNullString(ver) + ";");
            telegram.append("KEY=" + trimNullString(key) + ";");
            telegram.append("PWD=" + trimNullString(pwd) + ";");
        }
        else
        {
            telegram.append("FUN=GETCA" + ";");
            telegram.append("ORG=" + trimNullString(mDeviceType) + ";");
            telegram.append("ID=" + trimNullString(id) + ";");
            telegram.append("KEY=" + trimNullString(key) + ";");
            telegram.append("PWD=" + trimNullString(pwd) + ";");
        }
        return telegram.toString();
    }


    public static String TWCACHK(String id, String ver, String cip, String uCode, long time, String key)
    {
        StringBuffer telegram = new StringBuffer();

        telegram.append("FUN=TWCACHK"+";");
        telegram.append("OSVER="+trimNullString(mDeviceType)+";");
        telegram.append("VER="+trimNullString(ver)+";");
        telegram.append("APNAME="+trimNullString(appName)+";");
        telegram.append("CLIENTIP="+trimNullString(cip)+";");
        telegram.append("UCODE="+trimNullString(uCode)+";");
        telegram.append("TIME="+trimNullString(TPUtil.getPhoneDateTime(time))+";");
        telegram.append("ID="+trimNullString(id)+";");
        telegram.append("ORG="+trimNullString(mDeviceType)+";");
        telegram.append("KEY="+trimNullString(key)+";");
        return telegram.toString();
    }

    public static String W7014(UserInfo userinfo, String ver, String cip, long time, String birthday, String bid, String ac, String acType, String goal)
    {

        if(!TextUtils.isEmpty(bid) && !TextUtils.isEmpty(ac)){
            W7014.queryType = W7014.QueryType.accountNumber;
        }
        else{
            W7014.queryType = W7014.QueryType.personalId;
        }
        StringBuffer telegram = new StringBuffer();

        telegram.append("FUN=W7014" + ";");
        telegram.append("ORG=" + trimNullString(mDeviceType) + ";");
        telegram.append("VER=" + trimNullString(ver) + ";");
        telegram.append("PID=" + trimNullString(ACCInfo.getInstance().getTPProdID()) + ";");   //系統內給予的代碼

        telegram.append("CLIENTIP=" + trimNullString(userinfo.getIP()) + ";");
        telegram.append("UCODE=" + trimNullString(cip) + ";");
        telegram.append("TIME=" + trimNullString(TPUtil.getPhoneDateTime(time)) + ";");
        telegram.append("ID=" + trimNullString(userinfo.getID()) + ";");
        telegram.append("BID=" + trimNullString(bid) + ";");
        telegram.append("AC=" + trimNullString(ac) + ";");
        telegram.append("ACTYPE=" + trimNullString(acType) + ";");
        telegram.append("BIRTHDAY=" + trimNullString(birthday) + ";");
        telegram.append("GOAL=" + trimNullString(goal) + ";");

        telegram.append("PWD=" + trimNullString(userinfo.getPWD()) + ";");
        telegram.append("PWDU=" + trimNullString(URLEncoder.encode(userinfo.getPWD())) + ";");
        telegram.append("KEY=" + trimNullString(userinfo.getKEY()) + ";");

        String chkcode = TPUtil.getchkcode("", trimNullString(userinfo.getID()),
                trimNullString(TPUtil.getPhoneDateTime(time)));
        telegram.append("CHKCODE=" + chkcode);


        return telegram.toString();
    }


    public static String W7015(UserInfo userinfo, UserDetailInfo detailinfo, String ver, String cip, long time, String birthday, String cpNo, String email, String gcode, String token)
    {

        String bid = null;
        String ac = null;
        String fbid = null;
        String fac = null;
        String ebid = null;
        String eac = null;
        String gbid = null;
        String gac = null;
        if (detailinfo != null){
            if (detailinfo.getTYPE().equals("S")){
                bid = detailinfo.getBID();
                ac = detailinfo.getAC();
            }else if(detailinfo.getTYPE().equals("F")){
                fbid = detailinfo.getBID();
                fac = detailinfo.getAC();
            }else if(detailinfo.getTYPE().equals("G")){
                gbid = detailinfo.getBID();
                gac = detailinfo.getAC();
            }else if(detailinfo.getTYPE().equals("E")){
                ebid = detailinfo.getBID();
                eac = detailinfo.getAC();
            }
        }

        return W7015(userinfo, ver, cip, time, birthday, cpNo, email, gcode, token, bid, ac, fbid, fac, ebid, eac, gbid, gac);
    }


    public static String W7015(UserInfo userinfo, String ver, String cip, long time, String birthday, String cpNo, String email, String gcode, String token, String bid, String ac, String fbid, String fac, String ebid, String eac, String gbid, String gac)
    {

        StringBuffer telegram = new StringBuffer();

        telegram.append("FUN=W7015" + ";");
        telegram.append("ORG=" + trimNullString(mDeviceType) + ";");
        telegram.append("VER=" + trimNullString(ver) + ";");
        telegram.append("PID=" + trimNullString(ACCInfo.getInstance().getTPProdID()) + ";");    //系統內給予的代碼
        telegram.append("CLIENTIP=" + trimNullString(userinfo.getIP()) + ";");
        telegram.append("UCODE=" + trimNullString(cip) + ";");
        telegram.append("TIME=" + trimNullString(TPUtil.getPhoneDateTime(time)) + ";");
        telegram.append("ID=" + trimNullString(userinfo.getID()) + ";");             //使用者身份證號
        telegram.append("BID=" + trimNullString(bid) + ";");           //使用者主帳號分公司代碼
        telegram.append("AC=" + trimNullString(ac) + ";");             //使用者主帳號帳號
        telegram.append("FBID=" + trimNullString(fbid) + ";");         //使用者期貨公司代碼
        telegram.append("FAC=" + trimNullString(fac) + ";");           //使用者期貨帳號
        telegram.append("EBID=" + trimNullString(ebid) + ";");         //使用者外匯公司代碼
        telegram.append("EAC=" + trimNullString(eac) + ";");           //使用者外匯帳號
        telegram.append("GBID=" + trimNullString(gbid) + ";");         //使用者黃金公司代碼
        telegram.append("GAC=" + trimNullString(gac) + ";");           //使用者黃金帳號
        telegram.append("BIRTHDAY=" + trimNullString(birthday) + ";"); //使用者的生日
        telegram.append("CPNO=" + trimNullString(cpNo) + ";");
        telegram.append("EMAIL=" + trimNullString(email) + ";");       //Email
        telegram.append("GCODE=" + trimNullString(gcode) + ";");
        telegram.append("TOKEN=" + trimNullString(token) + ";");

        telegram.append("PWD=" + trimNullString(userinfo.getPWD()) + ";");
        telegram.append("PWDU=" + trimNullString(URLEncoder.encode(userinfo.getPWD())) + ";");
        telegram.append("KEY=" + trimNullString(userinfo.getKEY()) + ";");

        String chkcode = TPUtil.getchkcode("", trimNullString(userinfo.getID()),
                trimNullString(TPUtil.getPhoneDateTime(time)));
        telegram.append("CHKCODE=" + chkcode);


        return telegram.toString();
    }

    public static String W7017(UserInfo userinfo, String ver, String cip, long time, String bid, String ac, String fbid, String fac, String ebid, String eac, String gbid, String gac, String goal, String token, String vcode, String birthday, String guid, String prev_code)
    {
        StringBuffer telegram = new StringBuffer();

        telegram.append("FUN=W7017" + ";");
        telegram.append("ORG=" + trimNullString(mDeviceType) + ";");
        telegram.append("VER=" + trimNullString(ver) + ";");
        telegram.append("PID=" + trimNullString(ACCInfo.getInstance().getTPProdID()) + ";");   //系統內給予的代碼

        telegram.append("CLIENTIP=" + trimNullString(userinfo.getIP()) + ";");
        telegram.append("UCODE=" + trimNullString(cip) + ";");
        telegram.append("TIME=" + trimNullString(TPUtil.getPhoneDateTime(time)) + ";");
        telegram.append("ID=" + trimNullString(userinfo.getID()) + ";");
        telegram.append("BID=" + trimNullString(bid) + ";");
        telegram.append("AC=" + trimNullString(ac) + ";");
        telegram.append("FBID=" + trimNullString(fbid) + ";");
        telegram.append("FAC=" + trimNullString(fac) + ";");
        telegram.append("EBID=" + trimNullString(ebid) + ";");
        telegram.append("EAC=" + trimNullString(eac) + ";");
        telegram.append("GBID=" + trimNullString(gbid) + ";");
        telegram.append("GAC=" + trimNullString(gac) + ";");
        telegram.append("GOAL=" + trimNullString(goal) + ";");
        telegram.append("BIRTHDAY=" + trimNullString(birthday) + ";");
        telegram.append("TOKEN=" + trimNullString(token) + ";");
        telegram.append("GUID=" + trimNullString(guid) + ";");
        telegram.append("PREVCODE=" + trimNullString(prev_code) + ";");
        telegram.append("VCODE=" + trimNullString(vcode) + ";");

        telegram.append("PWD=" + trimNullString(userinfo.getPWD()) + ";");
        telegram.append("PWDU=" + trimNullString(URLEncoder.encode(userinfo.getPWD())) + ";");
        telegram.append("KEY=" + trimNullString(userinfo.getKEY()) + ";");

        String chkcode = TPUtil.getchkcode("", trimNullString(userinfo.getID()),
                trimNullString(TPUtil.getPhoneDateTime(time)));
        telegram.append("CHKCODE=" + chkcode);


        return telegram.toString();
    }

    private static String trimNull(String s){
        if(s == null)
            return "";
        else
            return s;
    }

    private static String trimNullString(String s){
        if(s == null)
            return "";
        else
            return s;
    }
}
