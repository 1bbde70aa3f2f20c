package com.drateto.securities.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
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
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.securities.widget.WebButtonHorizontalScrollView;
import java.util.Hashtable;

@SuppressWarnings("deprecation")
public class AccountWebView implements SurfaceHolder.Callback, WebButtonHorizontalScrollView.IWebButtonHorizontalScroll{

    private boolean keepPage;

    private AlertDialog DO_Dialog;


    private Activity mActivity;

    private String mSN;
    private String mIMEI;
    private String mOS;
    private String mPid;
    private ACCInfo accInfo;
    private Handler handler;
    private UserGroup group;
    private long mTimeMargin;
    private CustomDialogInterface mCustomDialogInterface;

    private AccountHelper.CaCheckListener onCACheckListener;

    private String mTpProdId;
    private boolean isPad;


    // 出金確認，確認後送出 EDO 電文
    private void EDO_Confirm(final TradeInfo trade) {
        final View checkLayout;

        if (isPad) {
            checkLayout = LayoutInflater.from(mActivity).inflate(R.layout.pad_accounts_web_check, null);
        } else {
            checkLayout = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_check, null);
        }
        final String ou = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
        final EditText et = (EditText) checkLayout.findViewById(R.id.ET_TPWD);
        final CheckBox cb = (CheckBox) checkLayout.findViewById(R.id.CB_TPWD);
        checkPWDInput(checkLayout, ou, true);

        // 隱藏交易密碼與憑證密碼
        if (0 == TPParameters.getInstance().getTPWD() && 0 == TPParameters.getInstance().getCAPWD()) {
            LinearLayout linearLayout = (LinearLayout) checkLayout.findViewById(R.id.LinearLayout02);
            if (linearLayout != null) {
                ((ViewGroup) linearLayout.getParent()).removeView(linearLayout);
            }
        }

        //檢查交易密碼輸入對話框是否使用者勾選一律隱藏
        final boolean checkTradePwDialogHide = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());
        if (checkTradePwDialogHide) {
            LinearLayout linearLayout = (LinearLayout) checkLayout.findViewById(R.id.LinearLayout02);
            if (linearLayout != null) {
                ((ViewGroup) linearLayout.getParent()).removeView(linearLayout);
            }
        }

        if (DO_Dialog != null) {
            DO_Dialog.dismiss();
        }
        String data = "";

        String amount;
        if (!trade.getDOFLAG().equals("Y")) {
            amount = trade.getAMT();
        } else {
            amount = "全部出金";
        }
        String curr = (String) TPParameters.getInstance().getCURR().get(trade.getCURR());
        data = "幣別：" + (curr != null ? curr : trade.getCURR()) + "\n金額：" + amount;
        if (isPad) {
            ((TextView) checkLayout.findViewById(R.id.TV_Data)).setTextAppearance(mActivity, android.R.style.TextAppearance_Small);
        }
        ((TextView) checkLayout.findViewById(R.id.TV_Data)).setText(data);

        getDialogStyle(mActivity).setTitle("出金確認").setView(checkLayout).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (1 == TPParameters.getInstance().getTPWD() && !checkTradePwDialogHide) {
                    //check form
                    if (0 == et.length()) {
                        handler.sendMessage(handler.obtainMessage(2, accInfo.getMessage("O_TPPWD_W")));
                        return;
                    }

                    trade.setTPpwd(et.getText().toString());
                }
                if (checkTradePwDialogHide) {
                    byte[] source = DB_Utility.getPreference(mActivity, TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()));
                    trade.setTPpwd(IOUtility.readString(source));
                }

                int capwd = TPParameters.getInstance().getCAPWD();
                String rawData = "";

                boolean isGoNext = true;

                if (0 != capwd) {
                    // check form
                    if (!et.getText().toString().equals(DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID()))) {
                        handler.sendMessage(handler.obtainMessage(1, accInfo.getMessage("A_CAPWD_W")));
                        return;
                    }
                    if (cb != null && cb.isChecked()) {
                        group.getMapUserInfo().setCAPWD(et.getText().toString());
                    } else {
                        group.getMapUserInfo().setCAPWD("");
                    }
                }

                if (TPParameters.getInstance().isCERT64()) {
                    trade.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
                }
                trade.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                if (group.getMapUserInfo().getSelectFCUserDetailInfo().isNeedCA()) {
                    FS_DB_Utility.setOldGCCAbyID(mActivity, mTpProdId, group.getMapUserInfo().getID());
                    UserInfo user = group.getMapUserInfo();
                    isGoNext = AccountHelper.isUserCAExist(mActivity, user, AccountHelper.AccountType.FuturesOptions, onCACheckListener, mCustomDialogInterface);

                    if (isGoNext && TPParameters.getInstance().getRAWEDO() != null) {
                        Hashtable<String, String> raw = TPParameters.getInstance().getRAWEDO();
                        Hashtable<String, String> args = TPUtil.setupRAWDATA(mActivity, raw, trade, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
                        try {
                            rawData = TPParameters.getInstance().getRAWEDO_String(args);
                        } catch (Exception e) {
                            handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
                            e.printStackTrace();
                        }

                        //raw data format
                        if (!formatSign(trade, rawData)) {
                            return;
                        }
                    }
                }

                if (isGoNext) {
                    if (0 != TPParameters.getInstance().getTPWD()) {
                        CheckBox savecb = (CheckBox) checkLayout.findViewById(R.id.CB_TPWD);
                        if (savecb != null) {
                            if (savecb.isChecked()) {
                                DB_Utility.setPreference(mActivity,
                                        ou,
                                        et.getText().toString().getBytes());
                            } else {
                                DB_Utility.deletePreference(mActivity, ou);
                            }
                        }
                    }

                    String paramH = TPTelegram.doNewEDO(group.getMapUserInfo(), trade, mSN, mIMEI, mTimeMargin, mPid);
                    paramH = filterTag(paramH);
                    publishTpTradeCommand(paramH, null);
                }
            }
        }).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
    }

    // 國外出金確認，確認後送出 GDO 電文
    private void GDO_Confirm(final TradeInfo trade) {

        final View checkLayout;

        if (isPad) {
            checkLayout = LayoutInflater.from(mActivity).inflate(R.layout.pad_accounts_web_check, null);
        } else {
            checkLayout = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_check, null);
        }

        final String ou = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
        final EditText et = (EditText) checkLayout.findViewById(R.id.ET_TPWD);
        final CheckBox cb = (CheckBox) checkLayout.findViewById(R.id.CB_TPWD);
        checkPWDInput(checkLayout, ou, true);

        // 隱藏交易密碼與憑證密碼
        if (0 == TPParameters.getInstance().getTPWD() && 0 == TPParameters.getInstance().getCAPWD()) {
            LinearLayout linearLayout = (LinearLayout) checkLayout.findViewById(R.id.LinearLayout02);
            if (linearLayout != null) {
                ((ViewGroup) linearLayout.getParent()).removeView(linearLayout);
            }
        }

        //檢查交易密碼輸入對話框是否使用者勾選一律隱藏
        final boolean checkTradePwDialogHide = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());
        if (checkTradePwDialogHide) {
            LinearLayout linearLayout = (LinearLayout) checkLayout.findViewById(R.id.LinearLayout02);
            if (linearLayout != null) {
                ((ViewGroup) linearLayout.getParent()).removeView(linearLayout);
            }
        }

        if (DO_Dialog != null) {
            DO_Dialog.dismiss();
        }
        String data = "";

        String amount;
        if (!trade.getDOFLAG().equals("Y")) {
            amount = trade.getAMT();
        } else {
            amount = "全部出金";
        }
        String curr;
        if (TPParameters.getInstance().getGCURR().size() > 0) {
            curr = TPParameters.getInstance().getGCURR().get(trade.getCURR()).toString();
        } else {
            curr = trade.getCURR();
        }
        data = "幣別：" + curr + "\n金額：" + amount;
        if (isPad) {
            ((TextView) checkLayout.findViewById(R.id.TV_Data)).setTextAppearance(mActivity, android.R.style.TextAppearance_Small);
        }
        ((TextView) checkLayout.findViewById(R.id.TV_Data)).setText(data);

        getDialogStyle(mActivity).setTitle("出金確認").setView(checkLayout).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                if (1 == TPParameters.getInstance().getTPWD() && !checkTradePwDialogHide) {
                    //check form
                    if (0 == et.length()) {
                        handler.sendMessage(handler.obtainMessage(2, accInfo.getMessage("O_TPPWD_W")));
                        return;
                    }

                    trade.setTPpwd(et.getText().toString());
                }

                if (checkTradePwDialogHide) {
                    byte[] source = DB_Utility.getPreference(mActivity, TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID()));
                    trade.setTPpwd(IOUtility.readString(source));
                }

                int capwd = TPParameters.getInstance().getCAPWD();
                String rawData = "";

                if (0 != capwd) {
                    //check form
                    if (!et.getText().toString().equals(DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID()))) {
                        handler.sendMessage(handler.obtainMessage(1, accInfo.getMessage("A_CAPWD_W")));
                        return;
                    }
                    if (cb != null && cb.isChecked()) {
                        group.getMapUserInfo().setCAPWD(et.getText().toString());
                    } else {
                        group.getMapUserInfo().setCAPWD("");
                    }
                }

                boolean isGoNext = true;

                if (TPParameters.getInstance().isCERT64()) {
                    trade.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
                }
                trade.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                if (group.getMapUserInfo().getSelectGCUserDetailInfo().isNeedCA()) {
                    UserInfo user = group.getMapUserInfo();
                    isGoNext = AccountHelper.isUserCAExist(mActivity, user, AccountHelper.AccountType.OverSeasStock, onCACheckListener, mCustomDialogInterface);

                    if (isGoNext) {
                        if (TPParameters.getInstance().getRAWGDO() == null) {
                            if (mTpProdId.equals("DCN")) {
                                RawDataObj rawDataObj = new RawDataObj();
                                rawDataObj.setAccount_BID(user.getSelectGCUserDetailInfo().getBID());
                                rawDataObj.setAccount_AC(user.getSelectGCUserDetailInfo().getAC());
                                rawDataObj.setFo_Price(trade.getAMT());
                                rawDataObj.setCURR(trade.getCURR());

                                RawDataExceptions.raw_data = rawDataObj;
                                String[] signData = RawDataExceptions.getRawData(mActivity, mTpProdId, "16", mTimeMargin);

                                Base64 base = new Base64();
                                TPParameters.getInstance().setMD5(0);
                                //CA
                                trade.setCertID(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                                trade.setCASN(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                                trade.setRawData(base.encode(IOUtility.readBytes(signData[1])));
                                try {
                                    trade.setSignCA(CertificateUtility.signIn(mActivity, mTpProdId, group.getMapUserInfo().getID(), signData[0]));
                                } catch (Exception e) {
                                    // 簽章失敗則不送出
                                    isGoNext = false;
                                    e.printStackTrace();

                                    String tmp ="S2=pid==" + mTpProdId +
                                            "\nuid==" +
                                            "\ndata==" + signData[0] +
                                            "\n" + mTimeMargin +
                                            "\n" + e.getMessage();
                                    Logger.debug(tmp);
                                }
                            }

                        } else {
                            Hashtable<String, String> raw = TPParameters.getInstance().getRAWGDO();
                            Hashtable<String, String> args = TPUtil.setupRAWDATA(mActivity, raw, trade, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
                            try {
                                rawData = TPParameters.getInstance().getRAWGDO_String(args);
                            } catch (Exception e) {
                                handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
                                e.printStackTrace();
                            }
                            //format
                            isGoNext = formatSign(trade, rawData);
                        }
                    }
                }

                if (isGoNext) {

                    if (0 != TPParameters.getInstance().getTPWD()) {
                        CheckBox savecb = (CheckBox) checkLayout.findViewById(R.id.CB_TPWD);
                        if (savecb != null) {
                            if (savecb.isChecked()) {
                                DB_Utility.setPreference(mActivity,
                                        ou,
                                        et.getText().toString().getBytes());
                            } else {
                                DB_Utility.deletePreference(mActivity, ou);
                            }
                        }
                    }

                    keepPage = true;
                    String paramH = TPTelegram.doGDOEX(group.getMapUserInfo(), trade, mSN, mIMEI, mTimeMargin, mPid);
                    paramH = filterTag(paramH);
                    publishTpTradeCommand(paramH, null);
                }
            }
        }).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
    }

    // 通用交易：arg 以逗號分隔為 訊息,簽章資料(Base64),參數[,是否需確認(Y)][,轉送主機(IP...)]
    private void GENDialog(final String arg) {
        Logger.debug("AccountWebView::GENDialog() == "+arg);
        String[] fields = arg.split(",");

        boolean askRequired = false;
        if ((fields.length >= 4) && (!TextUtils.isEmpty(fields[3])) && (fields[3].equalsIgnoreCase("Y")))
        {
            askRequired = true;
        }

        String tpServerIp = "";
        if ((fields.length >= 5) && (!TextUtils.isEmpty(fields[4])) && (fields[4].startsWith("IP")))
        {
            tpServerIp = fields[4];
        }

        TradeInfo trade = new TradeInfo();
        UserInfo user = group.getMapUserInfo();
        String sigObj = fields[1];
        String gpram = fields[2];
        trade.setGPARAM(gpram);
        boolean needCA = true;
        UserDetailInfo udi = user.getCurrentAccount(user.currentType);
        if(udi == null) {
            udi = (UserDetailInfo) user.getAllUnhiddenAccountList().get(0);
        }
        if((udi != null) && (!udi.isNeedCA())){
            needCA = false;
        }

        if(needCA) {
            if(CertificateUtility.checkCertSerialExit(mActivity, mTpProdId, group.getMapUserInfo().getID())) {
                trade.setCertID(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                trade.setCACN(CertificateUtility.getCN(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                if (mTpProdId.equals("DCN")) {
                    trade.setCASN(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()));
                }

                trade.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, user.getID()));
                if (TPParameters.getInstance().isCERT64()) {
                    trade.setCERT64(AccountUtility.getCERT64(mActivity, user));
                }

            } else {
                handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("CA_NOT_EXIT2")));
                return;
            }
        }

        String raw = sigObj;
        Base64 base = new Base64();
        raw = IOUtility.readString(base.decode(raw));

        trade.setRawData(TradeHelper.getRawData_SIGN(raw));

        if(needCA) {
            if (!TextUtils.isEmpty(raw)) {
                String signCA = AccountUtility.getSignData(mActivity, user.getID(), raw);
                trade.setSignCA(signCA);
            } else {
                trade.setSignCA("");
            }
        } else {
            trade.setSignCA("");
        }

        String paramH = TPTelegram.W1101ORDER(user, trade, gpram, mSN, mIMEI, mTimeMargin, mPid);

        final AccountWebViewCallback.TPCommandParameter parameter = new AccountWebViewCallback.TPCommandParameter(paramH, null);
        parameter.forwardServer = tpServerIp;
        parameter.isTradeCommand = true;

        if(askRequired) {
            TextView view = new TextView(mActivity);
            view.setText(fields[0]);
            view.setTextAppearance(mActivity, android.R.style.TextAppearance_Medium);

            getDialogStyle(mActivity).setTitle("確認訊息")
                    .setView(view).setPositiveButton(ACCInfo.getMessage("OK"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            publishTPCommand(parameter);
                        }
                    })
                    .setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
        } else {
            publishTPCommand(parameter);
        }
    }


}
