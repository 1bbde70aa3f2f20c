package com.drateto.trade.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.trade.account.BaseFragment;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

public class WebViewFragment extends BaseFragment {

    private DratetoWebViewForAccountsV2 wv;
    private Activity mActivity;
    public String CSS = "";
    private String mTpProdId;
    private String mIMEI;
    private String mSN;
    private String mPid;
    private String mOS;

    private long mTimeMargin;
    private UserGroup group;
    private ACCInfo accInfo;
    private Handler handler;
    private boolean keepPage = false;

    private void NAO_Dialog(String bidAc, final String[] values) {
        LayoutInflater factory = LayoutInflater.from(mActivity);
        final View wAO = factory.inflate(R.layout.accounts_web_check, null);
        TextView tv = (TextView) wAO.findViewById(R.id.TV_Data);
        tv.setText(values[0]);
        LinearLayout llao = (LinearLayout) wAO.findViewById(R.id.LinearLayout02);
        ViewGroup vg = (ViewGroup) llao.getParent();
        vg.removeView(llao);
        final String[] b = bidAc.split("-");

        getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("AO_TITLE"))
                .setView(wAO)
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String signAO = "";
                        TradeInfo info = new TradeInfo();
                        info.setStockID(values[1]);
                        if (!values[2].equals("")) {
                            info.setID(values[2]);
                        } else {
                            info.setID(group.getMapUserInfo().getID());
                        }
                        info.setBID(b[0]);
                        info.setAC(b[1]);

                        // 國內  CERT64
                        if (TPParameters.getInstance().isCERT64()) {
                            info.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
                        }
                        //調整國內最新的OU
                        info.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                        if (group.getMapUserInfo().getSelectSCUserDetailInfo().isNeedCA()) {
                            if (TPParameters.getInstance().getRAWAO() != null) {
                                Hashtable<String, String> raw = TPParameters.getInstance().getRAWAO();
                                Hashtable<String, String> table = TPUtil.setupRAWDATA(mActivity, raw, info, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
                                try {
                                    signAO = TPParameters.getInstance().getRAWAO_String(table);
                                } catch (Exception e) {
                                    handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
                                    e.printStackTrace();
                                }
                                if (!formatSign(info, signAO)) return;
                            }

                        }
                        keepPage = true;

                        String orderString = TPTelegram.W9101ORDER(group.getMapUserInfo(), info, mSN, mIMEI, mTimeMargin, mPid);
                        publishTPCommand(filterTag(orderString), null);
                    }
                })
                .setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
    }

    private String ReadCSS() {
        if (TextUtils.isEmpty(CSS))
            CSS = "ACCOUNTS.css";
        return new String(IOUtility.loadFile(mActivity, CSS));
    }

    private void RunScript(String script) {
        if (script.equals("")) {
            return;
        }
        String function;
        String[] parameters = null;
        String[] scripts = script.split(",");

        function = scripts[0];
        if (scripts.length > 1) {
            parameters = new String[scripts.length - 1];
            for (int i = 1; i < scripts.length; i++) {
                HashMap<String, String> attributes = new HashMap<String, String>();
                String result = processCommand(scripts[i], attributes);
                result = result.trim();
                if (result.equals("EBID") || result.equals("%02EBID%02")) {
                    parameters[i - 1] = group.getMapUserInfo()
                            .getSelectECUserDetailInfo().getBID();
                } else if (result.equals("EAC") || result.equals("%02EAC%02")) {
                    parameters[i - 1] = group.getMapUserInfo()
                            .getSelectECUserDetailInfo().getAC();
                } else {
                    parameters[i - 1] = result;
                }
            }
        }

        if (wv != null) {
            StringBuffer sb = new StringBuffer();
            sb.append("javascript:");
            sb.append(function);
            sb.append("(");
            if (parameters != null) {
                for (int i = 0; i < parameters.length; i++) {
                    if (i == 0) {
                        sb.append("'");
                        sb.append(escapeScriptArgument(parameters[i]));
                        sb.append("'");
                    } else {
                        sb.append(",");
                        sb.append("'");
                        sb.append(escapeScriptArgument(parameters[i]));
                        sb.append("'");
                    }
                }
            }
            sb.append(")");
            wv.loadUrl(sb.toString());
        }
    }

    private static String escapeScriptArgument(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    out.append("\\\\");
                    break;
                case '\'':
                    out.append("\\'");
                    break;
                case '"':
                    out.append("\\\"");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                case '<':
                case '>':
                case '\u2028':
                case '\u2029':
                    out.append(String.format(Locale.US, "\\u%04x", (int) c));
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }

    private boolean checkCACODE() {
        // 比對裝置上的憑證序號與帳戶的CACODE
        if (CertificateUtility.checkCertSerialExit(mActivity, mTpProdId, group.getMapUserInfo().getID())) {
            UserInfo mUserInfo = group.getUser(0);
            if (!mUserInfo.getCACODE().equals("")) {
                String CACODE = TPUtil.trimLeft(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()), '0');
                CACODE = CACODE.toUpperCase();
                String OldCACODE = mUserInfo.getCACODE();
                OldCACODE = TPUtil.trimLeft(OldCACODE, '0');
                OldCACODE = OldCACODE.toUpperCase();

                if (mTpProdId.toUpperCase(Locale.US).equals("SKIS")) {
                    if (!OldCACODE.equals(CACODE)) {
                        handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("CA_STOP2")));
                        return false;
                    }
                } else {
                    if (!OldCACODE.equals(CACODE)) {
                        handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("CA_STOP2")));
                        return false;
                    }
                }

            }
        }
        return true;
    }

    private View confirmDeleteStock(final String[] s, final boolean formatSP) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.accounts_web_check, null);
        ((TextView) view.findViewById(R.id.TV_Data)).setText(s[0]);
        ((TextView) view.findViewById(R.id.TV_Data)).setVisibility(View.INVISIBLE);
        final String sqlite_key = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
        CheckBox remember = ((CheckBox) view.findViewById(R.id.CB_TPWD));
        EditText ETtpwd = null;


        if (accInfo.isLongTouchShowPw) {
            //長按眼睛
            view.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
            view.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
            ETtpwd = (EditText) view.findViewById(R.id.et_show_mp);

            layoutShowPW(view);
        } else {
            ETtpwd = (EditText) view.findViewById(R.id.ET_TPWD);
        }

        checkPWDInput(view, sqlite_key, true);
        TPLoginDialog.loginLastClickTime = 0;

        ((TextView) view.findViewById(R.id.TV_Data)).setVisibility(8);
        ((TextView) view.findViewById(R.id.TV_Data2)).setVisibility(8);

        return view;
    }

    private void deleteEOSTOCK(final String[] values) {
        LayoutInflater factory = LayoutInflater.from(mActivity);
        final View wEOSTOCK = factory.inflate(R.layout.accounts_web_check, null);
        TextView tv = (TextView) wEOSTOCK.findViewById(R.id.TV_Data);
        tv.setText(values[0]);
        final String sqlite_key = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
        final CheckBox remember = (CheckBox) wEOSTOCK.findViewById(R.id.CB_TPWD);
        final EditText tpwd;

        if (accInfo.isLongTouchShowPw) {
            //長按眼睛
            wEOSTOCK.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
            wEOSTOCK.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
            tpwd = (EditText) wEOSTOCK.findViewById(R.id.et_show_mp);

            layoutShowPW(wEOSTOCK);
        } else {
            tpwd = (EditText) wEOSTOCK.findViewById(R.id.ET_TPWD);
        }

        if (mTpProdId.equals("ESUN")) {
            tpwd.setFilters(
                    new InputFilter[]{
                            new InputFilter.LengthFilter(10)
                    }
            );
        }
        checkPWDInput(wEOSTOCK, sqlite_key, accInfo.isEOUseTPWD());

        getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("DIALOG_DELETEVOL_TITLE"))
                .setView(wEOSTOCK)
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String signCA = "";
                        boolean showTickDialog = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());

                        boolean savesqlitekey = false;
                        if (accInfo.isEOUseTPWD() && TPParameters.getInstance().getTPWD() != 0 && !showTickDialog) {
                            savesqlitekey = true;
                        }

                        if ((!savesqlitekey && TPParameters.getInstance().getCAPWD() == 0) || tpwd.getText().length() > 0) {
                            if (savesqlitekey && TPParameters.getInstance().getTPWD() != 0) {
                                //提示密碼
                                if (remember != null && remember.isChecked()) {
                                    DB_Utility.setPreference(mActivity, sqlite_key, tpwd.getText().toString().getBytes());  //儲存密碼
                                } else {
                                    DB_Utility.deletePreference(mActivity, sqlite_key);
                                }
                            } else {
                                if (TPParameters.getInstance().getCAPWD() != 0) {
                                    if (tpwd.getText().toString().equals(DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID()))) {
                                        if (remember != null && remember.isChecked()) {
                                            group.getMapUserInfo().setCAPWD(tpwd.getText().toString());
                                        }
                                    } else {
                                        handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("A_CAPWD_W")));
                                        return;
                                    }
                                }
                            }
                            TradeInfo info = new TradeInfo();
                            info.setOriginalVol(values[1]);
                            info.setSubvol(values[2]);
                            info.setORDERNO(values[4]);
                            info.setONO(values[5]);
                            if (tpwd != null) {
                                info.setTPpwd(tpwd.getText().toString().trim());
                            }
                            if (showTickDialog) {
                                String pwd = IOUtility.readString(DB_Utility.getPreference(mActivity, TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID())));
                                info.setTPpwd(pwd);
                            }
                            // 國內  CERT64
                            if (TPParameters.getInstance().isCERT64()) {
                                info.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
                            }
                            //調整國內最新的OU
                            info.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                            if (group.getMapUserInfo().getSelectECUserDetailInfo().isNeedCA()) {

                                if (TPParameters.getInstance().getRAWED() != null) {
                                    Hashtable<String, String> raw = TPParameters.getInstance().getRAWED();
                                    Hashtable<String, String> table = TPUtil.setupRAWDATA(mActivity, raw, info, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
                                    try {
                                        signCA = TPParameters.getInstance().getRAWED_String(table);
                                    } catch (Exception e) {
                                        handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
                                        e.printStackTrace();
                                    }
                                    if (!formatSign(info, signCA)) return;
                                } else {
                                    RawDataObj rd = new RawDataObj();
                                    rd.setAccount_type(group.getMapUserInfo().getSelectECUserDetailInfo().getTYPE());
                                    rd.setAccount_BID(group.getMapUserInfo().getSelectECUserDetailInfo().getBID());
                                    rd.setAccount_AC(group.getMapUserInfo().getSelectECUserDetailInfo().getAC());
                                    rd.setAccount_ID(group.getMapUserInfo().getID());
                                    rd.setAccount_ip(group.getMapUserInfo().getIP());
                                    if (mTpProdId.toUpperCase(Locale.US).equals("MLS")) {
                                        rd.setAccount_PW(group.getMapUserInfo().getPWD());
                                        rd.setFo_Odo(values[6]);
                                        rd.setAccount_ip(group.getMapUserInfo().getIP());
                                        rd.setFo_Vol(values[2]);
                                    }
                                    RawDataExceptions.raw_data = rd;
                                    String[] strings = RawDataExceptions.getRawData(mActivity, mTpProdId, "12", mTimeMargin);
                                    Base64 encoder = new Base64();

                                    info.setCertID(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                                    info.setCACN(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                                    info.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                                    if (mTpProdId.equals("DCN")) {
                                        TPParameters.getInstance().setMD5(0);
                                        info.setCertID(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                                        info.setCASN(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                                        info.setRawData(encoder.encode(IOUtility.readBytes(strings[1])));
                                    } else {
                                        String rawData = strings[0];
                                        rawData = TradeHelper.setupRawData(info, strings);
                                        strings[0] = rawData;
                                    }
                                    FS_DB_Utility.setOldGCCAbyID(mActivity, mTpProdId, group.getMapUserInfo().getID());
                                    try {
                                        signCA = CertificateUtility.signIn(mActivity, mTpProdId, group.getMapUserInfo().getID(), strings[0], TPParameters.getInstance().getP7() == 1);
                                        info.setSignCA(signCA);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Logger.debug("S2=pid==" + mTpProdId + "\nuid==" + group.getMapUserInfo().getID() + "\n" + mTimeMargin + "\n" + e.getMessage());
                                        handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("SNP_CASIGN_MSG")));
                                        return;
                                    }
                                }
                            }
                            String orderString = TPTelegram.doEOTradeDelete(group.getMapUserInfo(), info, mSN, mIMEI, mTimeMargin, mPid);
                            publishTPCommand(filterTag(orderString), null);
                        } else {
                            handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("A_TPPWD_W")));
                            return;
                        }
                    }
                })
                .setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
    }

    private void deleteFOSTOCK(final String[] s, boolean showCFMessage) {
        String msg = s[0];
        if (showCFMessage) msg = s[0] + " 是否要刪單?";
        View view = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_check, null);
        ((TextView) view.findViewById(R.id.TV_Data)).setText(msg);
        final String sqlite_key = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
        CheckBox remember = ((CheckBox) view.findViewById(R.id.CB_TPWD));
        final EditText ETtpwd;

        if (accInfo.isLongTouchShowPw) {
            //長按眼睛
            view.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
            view.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
            ETtpwd = (EditText) view.findViewById(R.id.et_show_mp);

            layoutShowPW(view);
        } else {
            ETtpwd = (EditText) view.findViewById(R.id.ET_TPWD);
        }

        //For ESUN
        if (mTpProdId.equals("ESUN")) {
            ETtpwd.setFilters(
                    new InputFilter[]{
                            new InputFilter.LengthFilter(10)
                    }
            );
        }

        checkPWDInput(view, sqlite_key, true);

        getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("DIALOG_DELETEVOL_TITLE"))
                .setView(view)
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteFOSTOCKOK(s, view);
                    }
                })
                .setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
    }

    private void deleteGOSTOCK(final String[] values) {
        LayoutInflater factory = LayoutInflater.from(mActivity);
        final View view = factory.inflate(R.layout.accounts_web_check, null);
        TextView tv = (TextView) view.findViewById(R.id.TV_Data);
        tv.setText(values[0]);
        final String sqlite_key = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
        CheckBox remember = (CheckBox) view.findViewById(R.id.CB_TPWD);
        final EditText ETtpwd;

        if (accInfo.isLongTouchShowPw) {
            //長按眼睛
            view.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
            view.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
            ETtpwd = (EditText) view.findViewById(R.id.et_show_mp);

            layoutShowPW(view);
        } else {
            ETtpwd = (EditText) view.findViewById(R.id.ET_TPWD);
        }

        //For ESUN
        if (mTpProdId.equals("ESUN")) {
            ETtpwd.setFilters(
                    new InputFilter[]{
                            new InputFilter.LengthFilter(10)
                    }
            );
        }

        checkPWDInput(view, sqlite_key, true);

        getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("DIALOG_DELETEVOL_TITLE"))
                .setView(view)
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteGOSTOCKOK(values, view);
                    }
                })
                .setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
    }

    private View deleteStock(String[] s, boolean formatSP) {
        if (formatSP) {
            s = formatSPtoSS(s);
        }
        View view = checkConfirmDialog4Esun(s, false);
        if (view != null) {
            startDeleteStock(s, view);
            return view;
        } else {
            return confirmDeleteStock(s, formatSP);
        }
    }
}
