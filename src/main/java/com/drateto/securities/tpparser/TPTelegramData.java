/*
 * Carries one telegram request and its parsed reply between the parser classes. Callers fill the
 * request fields, and a TPParser writes whatever its telegram type yields into the public fields.
 * Two helpers then judge the outcome from the result codes and from the server and client check
 * codes.
 */
package com.drateto.securities.tpparser;

import android.text.TextUtils;

import com.drateto.securities.object.EOITEMLIST;
import com.drateto.securities.object.EOItem;
import com.drateto.securities.object.GOItem;
import com.drateto.securities.tpparser.speedorder.WTmsgParserItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONObject;

public class TPTelegramData implements Serializable
{
    /**
     * This stays empty until a parser finishes; TSSW7003MultiUser copies funcID here as its last
     * step of a parse.
     */
    public String parse_funcID = "";

    public String funcID;
    public String prodID;
    /**
     * peterCode and gatewayCode both start at 0, which isSuccess reads as success until a parser
     * stores a non-zero code.
     */
    public int peterCode = 0;
    public String message = null;
    public int gatewayCode = 0;
    public String FS_CODE = "";
    public String FS_STATE = "";
    public String FS_SERIAL = "";
    public String FS_CA = "";
    public String FS_CADATE = "";
    public String FS_CAAPPLYDATE = "";
    public String FS_CAAPPLYMODEL = "";
    public String FS_state = "";
    public String FS_MESSAGE = "";
    public String FS_checkCA = "";
    public String FS_REVOKE = "";
    public String FS_KEYSIZE = "";
    public String FS_CACN = "";
    public String FS_PFX = "";
    public String FS_PASSTYPE = "";
    public String CACODE = "";
    public String CAMSG = "";
    public String CANO = "";
    public String CADATA = "";
    public String KEYSIZE = "";
    public String SHOWMSG = "";

    public String CHT_CODE = "";
    public String CHT_CA_MSG = "";
    public String CHT_CA_SN = "";
    public String CHT_CA_DATA = "";
    public String CHT_KEY_SIZE = "";
    public String CHT_SHOW_MSG = "";
    public String CHT_NEED_PWD = "";
    public String CHT_CA_PARAM = "";
    public String CHT_RENEW_MSG = "";
    public String CHT_SIMPLE_STATUS = "";
    public String CHT_NEED_ID = "";

    public String ca_source;
    public byte[] ca;
    public String ca_cerial;

    public String catype = "";
    public String CAEXNO = "";
    public byte[] data;
    public byte[] version;
    public EOItem eoitem;
    public EOITEMLIST eoitemlist;
    public Vector<String[]> repItem;
    public int loginCode;
    public String loginMsg;
    public String loginGSTKS = "";
    public String[] stocks;
    public String[] bids;
    public Object tp;
    public int repTotal;
    public String fileName;
    public WTMSG_NA.Result wtmsgResult;
    public W6603.Item w6603Item;
    public WTmsgParserItem wTmsgParserItem;
    public WT0002.WT0002Result wt0002Result;
    //trans login data
    public String sno;
    public String sysMessage = "NO";
    public String[][] userAccount;
    public boolean isAccountLogin;
    public int counts = 0;
    public GOItem goitem;
    //server json data
    public String jsonString;
    public JSONObject jsonObject;
    public String[] accounts;
    /**
     * The default holds three entries, the last being "2", so readers can index 0 to 2 without a
     * null check.
     */
    public String[] reloginmsg = new String[]{"", "", "2"};
    public int fileSize = 0;
    public String checkCode = "";//server 回傳驗證用的checkCode

    public String clientSendCheckCode = "";//client端送出的checkCode
    public String jsonUserInfo;
    public W7015.OtpItem w7015OtpItem;
    public boolean isW7008Success = false;

    public String getOtpGUID = "";
    public boolean isOtpVerificationSuccess = false;
    public ArrayList<String> receiveOTPList;
    public String getOtpPREVCODE = "";


    /**
     * With no server check code there is nothing to verify, so the check passes. Otherwise the
     * client must have sent a non-empty code equal to the server's. Server "AB" with client "AB"
     * gives true, server "AB" with an empty client code gives false, and an empty server code
     * gives true whatever the client sent.
     */
    public boolean isCheckCodeSuccess()
    {
        if (TextUtils.isEmpty(checkCode))
        {
            return true;
        }

        if (!TextUtils.isEmpty(clientSendCheckCode))
        {
            return checkCode.equals(clientSendCheckCode);
        }
        else
        {
            return false;
        }
    }

    /**
     * The result is true only when both codes are zero; a non-zero value in either one, such as
     * gatewayCode 5, makes it false.
     */
    public boolean isSuccess()
    {
        if (peterCode == 0 && gatewayCode == 0)
        {
            return true;
        }
        return false;
    }

}
