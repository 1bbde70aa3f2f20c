package com.drateto.trade.view;

import android.app.Activity;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.NetworkManager;
import com.drateto.securities.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.order.NewOrderFrame;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

public class WebViewFragment extends BaseFragment {

    private DratetoWebViewForAccountsV2 wv;
    private Activity mActivity;
    private UserGroup group;
    private Handler handler;
    private ACCInfo accInfo;

    private NewOrderFrame.MyAccountWebViewCallback mCallback;

    private String mIMEI;
    private String mTpProdId;
    private String poc_command = "";
    private String mSN;
    private String mOS;
    private String mPid;
    private long mTimeMargin;

    public void deleteFOSTOCKOK(String[] data, View ok) {

        String TrandPw = null;
        String accountId = null;
        accountId = group.getMapUserInfo().getID();
        TrandPw = TPUtil.getSQLiteKey("TWPD", accountId);

        CheckBox CBTPwd = (CheckBox) ok.findViewById(R.id.CB_TPWD);// 顯示交易密碼
        EditText ET_tpwd = null;
        if (accInfo.isLongTouchShowPw)
            ET_tpwd = (EditText) ok.findViewById(R.id.et_show_mp);
        else
            ET_tpwd = (EditText) ok.findViewById(R.id.ET_TPWD);// 交易密碼

        // The 10-character limit is only attached for ESUN; it is set here, after the view is
        // found, so it applies to whatever the user types next in this dialog.
        if (mTpProdId.equals("ESUN")) {
            ET_tpwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }

        boolean testHideTradePW = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());
        // A password is required either when a trade password is configured and the dialog is not
        // set to hide it, or when a certificate password is configured; a hidden dialog still
        // requires input if CAPWD is non-zero.
        boolean needT = ((TPParameters.getInstance().getTPWD() != 0) && !testHideTradePW) || (TPParameters.getInstance().getCAPWD() != 0);
        // Empty input when a password is needed stops here with message 2; nothing is stored and
        // no request is sent.
        if (needT && ET_tpwd.getText().length() <= 0) {
            handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("A_TPPWD_W")));
        } else {
            // The trade password check takes priority over the certificate password; when both are
            // configured, the certificate password branch is never reached.
            if ((TPParameters.getInstance().getTPWD() != 0) && !testHideTradePW) {
                if (CBTPwd != null && CBTPwd.isChecked()) {
                    // The trade password is kept under the per-account TWPD key only while the
                    // checkbox is ticked; unticking removes any copy stored earlier.
                    DB_Utility.setPreference(mActivity, TrandPw, ET_tpwd.getText().toString().getBytes());
                } else {
                    DB_Utility.deletePreference(mActivity, TrandPw);
                }
            } else if (TPParameters.getInstance().getCAPWD() != 0) {
                String strCAPWD = ET_tpwd.getText().toString();
                String pd = DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID());
                // A certificate password that does not match the stored one aborts the whole
                // delete with message 1 before any trade data is built.
                if (strCAPWD.equals(pd)) {
                    if (CBTPwd != null && CBTPwd.isChecked()) {
                        group.getMapUserInfo().setCAPWD(ET_tpwd.getText().toString());
                    }
                } else {
                    handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("A_CAPWD_W")));
                    return;
                }
            }

            // Index layout for futures/options rows: 1 original volume, 2 volume to cancel, 4
            // order number, 5 ONO; later product branches read up to index 17.
            TradeInfo tradeInfo = new TradeInfo();
            tradeInfo.setOriginalVol(data[1]);
            tradeInfo.setSubvol(data[2]);
            tradeInfo.setORDERNO(data[4]);
            tradeInfo.setONO(data[5]);

            if (ET_tpwd != null) {
                tradeInfo.setTPpwd(ET_tpwd.getText().toString().trim());
            }
            // With the dialog hidden, the stored TWPD value replaces whatever was typed, so it
            // must be read after the field value is set.
            if (testHideTradePW) {
                byte[] tpw = DB_Utility.getPreference(mActivity, TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()));
                tradeInfo.setTPpwd(IOUtility.readString(tpw));
            }
            if (TPParameters.getInstance().isCERT64()) {
                tradeInfo.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
            }

            tradeInfo.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

            String RawData = "";


            // Signing only happens when the selected futures account needs a certificate;
            // otherwise the request goes out unsigned.
            if (group.getMapUserInfo().getSelectFCUserDetailInfo().isNeedCA()) {
                // A configured RAWFD template takes precedence over the per-product raw data built
                // below.
                if (TPParameters.getInstance().getRAWFD() != null) {
                    Hashtable<String, String> htSET = TPUtil.setupRAWDATA(mActivity, TPParameters.getInstance().getRAWFD(),
                            tradeInfo, group.getMapUserInfo(),
                            mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
                    try {
                        // If building the string fails, RawData stays empty and formatSign still
                        // runs on it; the error is only reported through message 1.
                        RawData = TPParameters.getInstance().getRAWFD_String(htSET);
                    } catch (Exception e) {
                        handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
                        e.printStackTrace();
                    }
                    // A false result from formatSign ends the delete without sending anything.
                    if (!formatSign(tradeInfo, RawData)) {
                        return;
                    }
                } else {
                    RawDataObj raw_data = new RawDataObj();
                    raw_data.setAccount_type(group.getMapUserInfo().getSelectFCUserDetailInfo().getTYPE());
                    raw_data.setAccount_BID(group.getMapUserInfo().getSelectFCUserDetailInfo().getBID());
                    raw_data.setAccount_AC(group.getMapUserInfo().getSelectFCUserDetailInfo().getAC());
                    raw_data.setAccount_ID(group.getMapUserInfo().getID());
                    // Each product expects different fields and a different pairing of ONO and
                    // ORDERNO; DCN and TCS put ORDERNO in Fo_Odo, while CSC and HNS put ONO there.
                    if (mTpProdId.toUpperCase(Locale.US).equals("CSC")) {
                        raw_data.setAccount_ip(group.getMapUserInfo().getIP());
                        raw_data.setFo_Odo(tradeInfo.getONO());
                        raw_data.setFo_OdoSerial(tradeInfo.getORDERNO());
                    } else if (mTpProdId.toUpperCase(Locale.US).equals("HNS")) {
                        raw_data.setFo_Vol(data[2]);
                        raw_data.setFo_Odo(tradeInfo.getONO());
                        raw_data.setFo_OdoSerial(tradeInfo.getORDERNO());
                    } else if (mTpProdId.toUpperCase(Locale.US).equals("DCN")) {
                        raw_data.setFo_Odo(tradeInfo.getORDERNO());
                        raw_data.setFo_OdoSerial(tradeInfo.getONO());
                        raw_data.setAccount_type(data[10]);
                    } else if (mTpProdId.toUpperCase(Locale.US).equals("TCS")) {
                        raw_data.setAccount_ip(group.getMapUserInfo().getIP());
                        raw_data.setFo_Odo(tradeInfo.getORDERNO());
                        raw_data.setFo_OdoSerial(tradeInfo.getONO());
                    } else if (mTpProdId.toUpperCase(Locale.US).equals("SKIS")) {
                        raw_data.setFo_Odo(data[4]);
                        raw_data.setFo_OdoSerial(data[10]);
                        raw_data.setAccount_type(data[11]);
                    } else if (mTpProdId.toUpperCase(Locale.US).equals("PLS")) {
                        raw_data.setAccount_Combination(group.getMapUserInfo().getSelectFCUserDetailInfo().getFTemp());
                        raw_data.setStock_action(3);
                        raw_data.setFo_Item(data[10]);
                        raw_data.setFo_Vol(data[2]);
                        // Each leg string is underscore-separated as CP_Date_Price_BS; the first
                        // leg is read whenever split returns any element, so fewer than four parts
                        // throws.
                        String[] flag = data[12].split("_");
                        if (flag.length > 0) {
                            raw_data.setFo_CP1(flag[0]);
                            raw_data.setFo_Date1(flag[1]);
                            raw_data.setFo_Price1(flag[2]);
                            raw_data.setFo_BS1(flag[3]);
                        }
                        flag = data[13].split("_");
                        // A second leg without an underscore is treated as absent and all its
                        // fields are set to empty strings.
                        if (flag.length > 1) {
                            raw_data.setFo_CP2(flag[0]);
                            raw_data.setFo_Date2(flag[1]);
                            raw_data.setFo_Price2(flag[2]);
                            raw_data.setFo_BS2(flag[3]);
                        } else {
                            raw_data.setFo_CP2("");
                            raw_data.setFo_Date2("");
                            raw_data.setFo_Price2("");
                            raw_data.setFo_BS2("");
                        }
                        raw_data.setFo_Kind(data[14]);
                        raw_data.setFo_Mark(data[15]);
                        raw_data.setFo_Price(data[7]);
                        raw_data.setFo_PriceType(data[16]);
                        raw_data.setFo_TradeDate(data[17]);
                        raw_data.setFo_OdoSerial(tradeInfo.getORDERNO());
                        raw_data.setFo_Odo(tradeInfo.getONO());
                        // Order conditions other than ROD, FOK or IOC leave Fo_Orcn unset.
                        if (data[6].equals("ROD")) {
                            raw_data.setFo_Orcn(" ");
                        } else if (data[6].equals("FOK")) {
                            raw_data.setFo_Orcn("1");
                        } else if (data[6].equals("IOC")) {
                            raw_data.setFo_Orcn("2");
                        }
                    } else if (mTpProdId.toUpperCase(Locale.US).equals("MLS")) {
                        raw_data.setAccount_PW(group.getMapUserInfo().getPWD());
                        // An "N" in data[9] marks the order as double for MLS.
                        if (data[9].equals("N"))
                            raw_data.setfo_Double(true);
                        raw_data.setFo_Odo(data[10]);
                        raw_data.setAccount_ip(group.getMapUserInfo().getIP());
                        raw_data.setFo_Vol(data[2]);
                    }

                    // The raw data is passed through a static field, so it must be assigned
                    // immediately before getRawData reads it.
                    RawDataExceptions.raw_data = raw_data;

                    // Action code "5" selects the futures/options delete layout; signData[0] is
                    // the string to sign and signData[1] the raw form.
                    String[] signData = RawDataExceptions.getRawData(mActivity, mTpProdId, "5", mTimeMargin);

                    Base64 base64 = new Base64();
                    tradeInfo.setCertID(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                    tradeInfo.setCACN(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                    tradeInfo.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                    // DCN swaps roles: the cert ID takes the CN and CASN takes the serial, and the
                    // raw data sent is the Base64 of signData[1]; MD5 is switched off globally for
                    // later requests.
                    if (mTpProdId.equals("DCN")) {
                        TPParameters.getInstance().setMD5(0);
                        tradeInfo.setCertID(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                        tradeInfo.setCASN(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                        tradeInfo.setRawData(base64.encode(IOUtility.readBytes(signData[1])));
                    } else {
                        signData[0] = TradeHelper.setupRawData(tradeInfo, signData);
                    }
                    FS_DB_Utility.setOldGCCAbyID(mActivity, mTpProdId, group.getMapUserInfo().getID());
                    try {
                        // The final flag asks for a PKCS#7 signature when P7 is configured as 1.
                        tradeInfo.setSignCA(CertificateUtility.signIn(mActivity, mTpProdId, group.getMapUserInfo().getID(),
                                signData[0], TPParameters.getInstance().getP7() == 1));
                    } catch (Exception e) {
                        // On a signing failure the inputs are logged and the user sees the signing
                        // error; no request is sent.
                        Logger.debug("S2=pid==" + mTpProdId + "\n" +
                                "uid==" + group.getMapUserInfo().getID() + "\n" +
                                "data==" + signData[0] + "\n" + mTimeMargin + "\n" + e.getMessage());
                        handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("SNP_CASIGN_MSG")));
                        return;
                    }
                }
            }

            String tp_data = TPTelegram.doFOTradeDelete(group.getMapUserInfo(), tradeInfo, mSN, mIMEI, mTimeMargin, mPid);
            // Tags are filtered after the telegram is built and before it is published.
            tp_data = filterTag(tp_data);
            publishTPCommand(tp_data, null);
        }
    }

    /**
     * Same flow as deleteFOSTOCKOK, but for the GC account; index layout: 1 stock ID, 2 original
     * volume, 3 volume, 5 order number, 6 ONO, 7 order serial.
     */
    public void deleteGOSTOCKOK(String[] data, View ok) {
        String TrandPw = null;
        String accountId = null;
        accountId = group.getMapUserInfo().getID();
        TrandPw = TPUtil.getSQLiteKey("TWPD", accountId);

        CheckBox CBTPwd = (CheckBox) ok.findViewById(R.id.CB_TPWD);//顯示交易
        // 密碼
        EditText ET_tpwd = null;
        if (accInfo.isLongTouchShowPw)
            ET_tpwd = (EditText) ok.findViewById(R.id.et_show_mp);
        else
            ET_tpwd = (EditText) ok.findViewById(R.id.ET_TPWD);//交易密碼

        // As in the futures/options path, the 10-character limit is attached only for ESUN.
        if (mTpProdId.equals("ESUN")) {
            ET_tpwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }

        boolean testHideTradePW = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());
        // Same password rule as the futures/options path: trade password when configured and not
        // hidden, or certificate password when configured.
        boolean needT = ((TPParameters.getInstance().getTPWD() != 0) && !testHideTradePW) || (TPParameters.getInstance().getCAPWD() != 0);
        if (needT && ET_tpwd.getText().length() <= 0) {
            handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("A_TPPWD_W")));
        } else {
            if ((TPParameters.getInstance().getTPWD() != 0) && !testHideTradePW) {
                if (CBTPwd != null && CBTPwd.isChecked()) {
                    DB_Utility.setPreference(mActivity, TrandPw, ET_tpwd.getText().toString().getBytes());
                } else {
                    DB_Utility.deletePreference(mActivity, TrandPw);
                }
            } else if (TPParameters.getInstance().getCAPWD() != 0) {
                String strCAPWD = ET_tpwd.getText().toString();
                String pd = DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID());
                if (strCAPWD.equals(pd)) {
                    if (CBTPwd != null && CBTPwd.isChecked()) {
                        group.getMapUserInfo().setCAPWD(ET_tpwd.getText().toString());
                    }
                } else {
                    handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("A_CAPWD_W")));
                    return;
                }
            }

            TradeInfo tradeInfo = new TradeInfo();
            tradeInfo.setStockID(data[1]);
            tradeInfo.setOriginalVol(data[2]);
            tradeInfo.setSubvol(data[3]);
            tradeInfo.setONO(data[6]);
            tradeInfo.setORDERNO(data[5]);
            tradeInfo.setVol(data[3]);

            //add for 交易密碼輸入
            if (ET_tpwd != null) {
                tradeInfo.setTPpwd(ET_tpwd.getText().toString().trim());
            }
            if (testHideTradePW) {
                byte[] tpw = DB_Utility.getPreference(mActivity, TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()));
                tradeInfo.setTPpwd(IOUtility.readString(tpw));
            }

            if (TPParameters.getInstance().isCERT64()) {
                tradeInfo.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
            }

            tradeInfo.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

            String RawData = "";

            // Signing depends on the selected GC account, not the futures account.
            if (group.getMapUserInfo().getSelectGCUserDetailInfo().isNeedCA()) {
                if (TPParameters.getInstance().getRAWGD() != null) {
                    Hashtable<String, String> htSET = TPUtil.setupRAWDATA(mActivity, TPParameters.getInstance().getRAWGD(),
                            tradeInfo, group.getMapUserInfo(),
                            mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
                    try {
                        RawData = TPParameters.getInstance().getRAWGD_String(htSET);
                    } catch (Exception e) {
                        handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
                        e.printStackTrace();
                    }
                    // As in the futures/options path, a false result from formatSign ends the
                    // delete without sending anything.
                    if (!formatSign(tradeInfo, RawData)) {
                        return;
                    }
                } else {
                    RawDataObj raw_data = new RawDataObj();
                    raw_data.setAccount_type(group.getMapUserInfo().getSelectGCUserDetailInfo().getTYPE());
                    raw_data.setAccount_BID(group.getMapUserInfo().getSelectGCUserDetailInfo().getBID());
                    raw_data.setAccount_AC(group.getMapUserInfo().getSelectGCUserDetailInfo().getAC());
                    raw_data.setAccount_ID(group.getMapUserInfo().getID());
                    raw_data.setAccount_ip(group.getMapUserInfo().getIP());
                    raw_data.setStock_odo(data[6]);
                    raw_data.setStock_odoserial(data[7]);
                    RawDataExceptions.raw_data = raw_data;
                    String[] signdata = new String[2];
                    // MLS signs the order number from data[5] directly instead of generated raw
                    // data; action code "15" is used for the others.
                    if (accInfo.getTPProdID().equals("MLS"))
                        signdata[0] = signdata[1] = data[5];
                    else
                        signdata = RawDataExceptions.getRawData(mActivity, mTpProdId, "15", mTimeMargin);
                    Base64 base64 = new Base64();

                    tradeInfo.setCertID(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                    tradeInfo.setCACN(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                    tradeInfo.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                    if (mTpProdId.equals("DCN")) {
                        tradeInfo.setCertID(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                        tradeInfo.setCASN(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                        tradeInfo.setRawData(base64.encode(IOUtility.readBytes(signdata[1])));
                    } else {
                        // In this path the result of setupRawData is written into data[0], not
                        // into the signed value, so signdata[0] is what gets signed.
                        data[0] = TradeHelper.setupRawData(tradeInfo, data);
                    }
                    try {
                        // As in the futures/options path, a signing failure shows the signing
                        // error and sends no request.
                        tradeInfo.setSignCA(CertificateUtility.signIn(mActivity, mTpProdId, group.getMapUserInfo().getID(), signdata[0]));
                    } catch (Exception e) {
                        handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("SNP_CASIGN_MSG")));
                        return;
                    }
                }
            }

            String tp_data = TPTelegram.doGOTradeDelete(group.getMapUserInfo(), tradeInfo, mSN, mIMEI, mTimeMargin, mPid);

            tp_data = filterTag(tp_data);
            publishTPCommand(tp_data, null);
        }
    }

    /**
     * Removes the push observer only if it is registered, so repeated calls are harmless.
     */
    public void disregestpush() {
        if (wv != null && NetworkManager.getInstance().hasObserver(wv.pushStock))
            NetworkManager.getInstance().removeObserver(wv.pushStock);
    }

    public void doActionOnPage(String includCmd, String commandFromListner) {
        // run TP FUN -> Request
        if (commandFromListner.startsWith("FUN=")) {
            HashMap<String, String> temp = new HashMap<>();
            // The processed command is kept in poc_command so the last request sent is still
            // available after this call returns.
            poc_command = processCommand(commandFromListner, temp);
            mCallback.onPublishTPCommand(poc_command, "處理中...");
        } else if (commandFromListner.startsWith("$")) {
            doAction(commandFromListner, !(commandFromListner.startsWith("$INFO")));
        } else if (!TextUtils.isEmpty(includCmd)) {
            executeQueryDialog(includCmd, commandFromListner);
        }
    }

}
