package com.drateto.securities.accounts;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.R;
import com.drateto.securities.model.AccountWebCommand;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.DratetoWebView;
import com.drateto.securities.widget.WebButtonHorizontalScrollView;
import java.util.Hashtable;
import java.util.Locale;

public class AccountWebView implements SurfaceHolder.Callback, WebButtonHorizontalScrollView.IWebButtonHorizontalScroll {

    public AccountWebCommand accountWebCommand;
    protected DratetoWebView webView;
    private View layout_2;
    private ProgressBar mProgress;
    private RelativeLayout uploadLayout;
    private ProgressBar uploadProgress;
    private TextView uploadText;
    private Handler handler;
    Camera.PictureCallback pictureCallback;
    private Activity mActivity;
    private UserGroup group;
    private ACCInfo accInfo;
    private boolean useWideViewPort;
    private boolean enableLoadWithOverviewMode;
    private boolean enableWebButton;
    private String mIMEI;
    private String mOS;
    private String mTpProdId;
    private String mPid;
    private long mTimeMargin;
    private String mSN;
    public AccountPageInfoHelper pageInfoHelper;

    public void clearQueue() {
        pageInfoHelper.clear();
    }

    /**
     * Inflates the detail layout and wires the web view, progress bars and upload overlay. Must
     * run before any method that touches webView, mProgress or the upload views, since those
     * fields stay null until this call.
     */
    public View create() {
        layout_2 = mActivity.getLayoutInflater().inflate(R.layout.accounts_detail_tendyinfo, null);
        setWebButtonVisibility(enableWebButton);

        webView = (DratetoWebView) layout_2
                .findViewById(R.id.WV_Accounts);

        webView.setDefaultItem();
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");

        webView.setWebViewClient(new myWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());

        // Applied after the settings object exists so the flags stored in useWideViewPort and
        // enableLoadWithOverviewMode take effect on this web view.
        setUseWideViewPort(useWideViewPort);
        setLoadWithOverviewMode(enableLoadWithOverviewMode);

        mProgress = (ProgressBar) layout_2
                .findViewById(R.id.webview_progressbar);
        // The page progress bar starts hidden and is shown only while a page is loading.
        stopProgress();

        uploadLayout = (RelativeLayout) layout_2.findViewById(R.id.upload_layout);
        uploadLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // swallows clicks so they do not reach the views below the upload overlay
            }
        });
        uploadProgress = (ProgressBar) layout_2.findViewById(R.id.probar_upload);
        uploadText = (TextView) layout_2.findViewById(R.id.upload_text);
        return layout_2;
    }

    /**
     * Builds a password field with an eye icon. Holding the icon shows the text in plain form, and
     * releasing it masks the text again.
     */
    public View createLayoutShowPW() {
        View getLayoutShowPW = View.inflate(
                mActivity, R.layout.et_show_mp_eye, null);
        ImageView imv_show_TPW = (ImageView) getLayoutShowPW
                .findViewById(R.id.imv_show_mp);
        final EditText et_show_TPW = (EditText) getLayoutShowPW
                .findViewById(R.id.et_show_mp);
        imv_show_TPW.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The cursor position is read before setInputType, because changing the input type
                // resets the selection. It is put back after the change.
                int cursorIndexStart = et_show_TPW.getSelectionStart();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {// 长按显示密码
                    et_show_TPW.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {// 释放为星星
                    et_show_TPW.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                et_show_TPW.setSelection(cursorIndexStart);
                // Consuming the event keeps ACTION_UP coming to this listener, so the text is
                // masked again when the finger lifts.
                return true;
            }
        });
        return getLayoutShowPW;
    }

    /**
     * Cancels a futures/options order. originalVol is the split row of the selected order. Indices
     * 1, 2, 4 and 5 are always read. Broker branches read further indices up to 21, so a short row
     * throws ArrayIndexOutOfBoundsException. parentView must hold CB_TPWD and the password
     * EditText chosen by isLongTouchShowPw.
     */
    public void deleteFOSTOCKOK(String originalVol[], View parentView) {
        String tpdwID = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo()
                .getID());
        CheckBox cb_TPWD = null;
        EditText et_TPWD = null;
        cb_TPWD = (CheckBox) parentView.findViewById(R.id.CB_TPWD);
        if (this.accInfo.isLongTouchShowPw) {
            et_TPWD = (EditText) parentView.findViewById(R.id.et_show_mp);
        } else {
            et_TPWD = (EditText) parentView.findViewById(R.id.ET_TPWD);

        }
        // For "ESUN" the trade password field takes at most 10 characters.
        if (mTpProdId.equals("ESUN")) {
            et_TPWD.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                    10)});
        }

        // 保存交易密碼 BEGIN
        boolean hideTradePw = DB_Utility.checkTradePwDialogHide(mActivity,
                group.getMapUserInfo().getID());
        // A password is required when the trade password is on and its dialog is not hidden, or
        // when a certificate password is on. An empty field sends message 2 and stops before
        // anything is stored or sent.
        if (
                ((TPParameters.getInstance().getTPWD() != 0 && !hideTradePw) ||
                        (TPParameters.getInstance().getCAPWD() != 0)) &&
                        (et_TPWD.getText().length() <= 0)) {

            Message msg = handler.obtainMessage(2,
                    ACCInfo.getMessage("A_TPPWD_W"));
            handler.sendMessage(msg);
            return;
        }

        // With the trade password on, a checked CB_TPWD stores the typed password under the "TWPD"
        // key for this user ID. An unchecked box deletes the stored one.
        if (
                TPParameters.getInstance().getTPWD() != 0 && !hideTradePw) {
            if (cb_TPWD != null && cb_TPWD.isChecked()) {
                DB_Utility.setPreference(mActivity, tpdwID, et_TPWD.getText()
                        .toString().getBytes());
            } else {
                DB_Utility.deletePreference(mActivity, tpdwID);
            }
        } else if (TPParameters.getInstance().getCAPWD() != 0) {
            // check certificate password
            String gpibPW = DB_Utility.getPassword(mActivity, this.mTpProdId,
                    group.getMapUserInfo().getID());
            // The certificate password must match the stored one exactly, with no trimming. A
            // mismatch sends message 1 and cancels the request.
            if (!et_TPWD.getText().toString().equals(gpibPW)) {
                Message msg = handler.obtainMessage(1,
                        ACCInfo.getMessage("A_CAPWD_W"));
                handler.sendMessage(msg);
                return;
            }

            if (cb_TPWD != null && cb_TPWD.isChecked()) {
                group.getMapUserInfo().setCAPWD(et_TPWD.getText().toString());
            }
        }
        // 保存交易密碼 END
        TradeInfo tmpFOTDeleteInfo = new TradeInfo();
        // Index 1 is the original volume, 2 the sub volume, 4 the order number and 5 ONO.
        tmpFOTDeleteInfo.setOriginalVol(originalVol[1]);
        tmpFOTDeleteInfo.setSubvol(originalVol[2]);
        tmpFOTDeleteInfo.setORDERNO(originalVol[4]);
        tmpFOTDeleteInfo.setONO(originalVol[5]);

        if (accountWebCommand != null) {
            accountWebCommand.setupTradeInfoAccWebParam(mActivity, tmpFOTDeleteInfo);
        }

        // The trimmed field text is the default. The hidden-dialog branch below overrides it with
        // the stored password, so these two steps must stay in this order.
        if (et_TPWD != null) {
            tmpFOTDeleteInfo.setTPpwd(et_TPWD.getText().toString().trim());
        }

        // 設定交易密碼 BEGIN
        if (hideTradePw) {
            tmpFOTDeleteInfo.setTPpwd(IOUtility.readString(DB_Utility
                    .getPreference(mActivity, TPUtil.getSQLiteKey("TWPD",
                            group.getMapUserInfo().getID()))));
        }
        // 設定交易密碼 END

        if (TPParameters.getInstance().isCERT64()) {
            tmpFOTDeleteInfo.setCERT64(AccountUtility.getCERT64(mActivity,
                    group.getMapUserInfo()));
        }

        String strFOOUTag = FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID());
        tmpFOTDeleteInfo.setOU(strFOOUTag);

        // Signing data is needed only when the selected FC account requires CA. A template from
        // getRAWFD is preferred. Without it, the per-broker RawDataObj path below is used.
        if (group.getMapUserInfo().getSelectFCUserDetailInfo().isNeedCA()) {

            Hashtable<String, String> rawfd = TPParameters.getInstance()
                    .getRAWFD();
            if (rawfd != null) {
                Hashtable<String, String> rawdata = TPParameters.getInstance()
                        .getRAWFD();
                String setupRAWDATA = "";
                rawdata = TPUtil.setupRAWDATA(mActivity, rawdata,
                        tmpFOTDeleteInfo, group.getMapUserInfo(), mTpProdId,
                        mPid, mSN, mOS, mIMEI, mTimeMargin);

                // On a formatting failure the error text is posted, but setupRAWDATA stays "" and
                // formatSign still runs with it.
                try {
                    setupRAWDATA = TPParameters.getInstance()
                            .getRAWFD_String(rawdata);

                } catch (Exception ex) {
                    Message msg = handler.obtainMessage(1,
                            ex.getMessage());
                    handler.sendMessage(msg);
                    ex.printStackTrace();
                }

                // A false result from formatSign cancels the request before any telegram is built.
                if (!formatSign(tmpFOTDeleteInfo, setupRAWDATA)) {
                    return;
                }
            } else {

                RawDataObj rawDataObj = new RawDataObj();
                rawDataObj.setAccount_type(group.getMapUserInfo().getSelectFCUserDetailInfo().getTYPE());
                rawDataObj.setAccount_BID(group.getMapUserInfo().getSelectFCUserDetailInfo().getBID());
                rawDataObj.setAccount_AC(group.getMapUserInfo().getSelectFCUserDetailInfo().getAC());
                rawDataObj.setAccount_ID(group.getMapUserInfo().getID());
                // Each broker expects different columns of originalVol, so index meanings differ
                // per branch. Note that DCN and TCS swap ORDERNO and ONO compared with CSC and
                // HNS.
                if (mTpProdId.toUpperCase(Locale.US).equals("CSC")) {
                    rawDataObj.setAccount_ip(group.getMapUserInfo().getIP());
                    rawDataObj.setFo_Odo(tmpFOTDeleteInfo.getONO());
                    rawDataObj.setFo_OdoSerial(tmpFOTDeleteInfo.getORDERNO());
                } else if (mTpProdId.toUpperCase(Locale.US).equals("HNS")) {
                    rawDataObj.setFo_Vol(originalVol[2]);
                    rawDataObj.setFo_Odo(tmpFOTDeleteInfo.getONO());
                    rawDataObj.setFo_OdoSerial(tmpFOTDeleteInfo.getORDERNO());
                } else if (mTpProdId.toUpperCase(Locale.US).equals("DCN")) {
                    rawDataObj.setFo_Odo(tmpFOTDeleteInfo.getORDERNO());
                    rawDataObj.setFo_OdoSerial(tmpFOTDeleteInfo.getONO());
                    rawDataObj.setAccount_type(originalVol[10]);
                } else if (mTpProdId.toUpperCase(Locale.US).equals("TCS")) {
                    rawDataObj.setAccount_ip(group.getMapUserInfo().getIP());
                    rawDataObj.setFo_Odo(tmpFOTDeleteInfo.getORDERNO());
                    rawDataObj.setFo_OdoSerial(tmpFOTDeleteInfo.getONO());

                } else if (mTpProdId.toUpperCase(Locale.US).equals("SKIS")) {
                    rawDataObj.setFo_Odo(originalVol[4]);
                    rawDataObj.setFo_OdoSerial(originalVol[10]);
                    rawDataObj.setAccount_type(originalVol[11]);

                } else if (mTpProdId.toUpperCase(Locale.US).equals("PLS")) {

                    rawDataObj.setAccount_Combination(group.getMapUserInfo().getSelectFCUserDetailInfo().getFTemp());
                    rawDataObj.setStock_action(3);
                    rawDataObj.setFo_Item(originalVol[10]);
                    rawDataObj.setFo_Vol(originalVol[2]);

                    // Column 12 holds "CP_date_price_BS" for the first leg, so it must have at
                    // least 4 parts. For example, "C_202401_100_B" gives CP "C", date "202401",
                    // price "100" and BS "B".
                    String[] temp = originalVol[12].split("_");
                    if (temp.length > 0) {
                        rawDataObj.setFo_CP1(temp[0]);
                        rawDataObj.setFo_Date1(temp[1]);
                        rawDataObj.setFo_Price1(temp[2]);
                        rawDataObj.setFo_BS1(temp[3]);
                    }
                    // The second leg needs at least 2 parts to be used. Otherwise all its fields
                    // are set to "" so that no value is left unset for a single-leg order.
                    temp = originalVol[13].split("_");
                    if (temp.length > 1) {
                        rawDataObj.setFo_CP2(temp[0]);
                        rawDataObj.setFo_Date2(temp[1]);
                        rawDataObj.setFo_Price2(temp[2]);
                        rawDataObj.setFo_BS2(temp[3]);
                    } else {
                        rawDataObj.setFo_CP2("");
                        rawDataObj.setFo_Date2("");
                        rawDataObj.setFo_Price2("");
                        rawDataObj.setFo_BS2("");
                    }
                    rawDataObj.setFo_Kind(originalVol[14]);
                    rawDataObj.setFo_Mark(originalVol[15]);
                    rawDataObj.setFo_Price(originalVol[7]);
                    rawDataObj.setFo_PriceType(originalVol[16]);
                    rawDataObj.setFo_TradeDate(originalVol[17]);
                    rawDataObj.setFo_OdoSerial(tmpFOTDeleteInfo.getORDERNO());
                    rawDataObj.setFo_Odo(tmpFOTDeleteInfo.getONO());

                    // Time-in-force maps to a code: ROD becomes " ", FOK becomes "1" and IOC
                    // becomes "2". Any other value leaves Fo_Orcn unset.
                    if (originalVol[6].equals("ROD")) {
                        rawDataObj.setFo_Orcn(" ");
                    } else if (originalVol[6].equals("FOK")) {
                        rawDataObj.setFo_Orcn("1");
                    } else if (originalVol[6].equals("IOC")) {
                        rawDataObj.setFo_Orcn("2");
                    }
                } else if (mTpProdId.toUpperCase(Locale.US).equals("MLS")) {
                    rawDataObj.setAccount_PW(group.getMapUserInfo().getPWD());
                    // An "N" in column 9 marks the order as double.
                    if (originalVol[9].equals("N")) {
                        rawDataObj.setfo_Double(true);
                    }
                    rawDataObj.setFo_Odo(originalVol[10]);
                    rawDataObj.setAccount_ip(group.getMapUserInfo().getIP());
                    rawDataObj.setFo_Vol(originalVol[2]);
                } else if (mTpProdId.toUpperCase(Locale.US).equals("ESUN")) {
                    rawDataObj.setFo_Change_Vol(originalVol[2]);
                    rawDataObj.setFo_OdoSerial(originalVol[4]);
                    rawDataObj.setFo_Modus(originalVol[9]);
                    rawDataObj.setFo_TradeDate(originalVol[10]);
                    // Column 11 must hold an integer, or parseInt throws NumberFormatException.
                    rawDataObj.setSTATE(Integer
                            .parseInt(originalVol[11]));
                    rawDataObj.setFo_Order_Type(originalVol[12]);

                    rawDataObj.setFo_BS1(originalVol[13]);
                    rawDataObj.setFo_Item(originalVol[14]);
                    rawDataObj.setFo_Vol(originalVol[15]);
                    rawDataObj.setFo_PriceType(originalVol[16]);
                    rawDataObj.setFo_Price(originalVol[17]);
                    rawDataObj.setFo_Orcn(originalVol[18]);
                    rawDataObj.setFo_Kind(originalVol[19]);
                    // Columns 20 and 21 are optional second-leg fields and are read only when the
                    // row is long enough.
                    if (originalVol.length > 20) {
                        rawDataObj.setFo_BS2(originalVol[20]);
                    }
                    if (originalVol.length > 21) {
                        rawDataObj.setFo_Item2(originalVol[21]);
                    }
                    rawDataObj.setAccount_ip(group.getMapUserInfo().getIP());
                }
                // The object is published through a static field before getRawData, which reads
                // it. Type "5" selects the futures/options delete form.
                RawDataExceptions.raw_data = rawDataObj;

                String[] rawData = RawDataExceptions.getRawData(mActivity,
                        mTpProdId, "5",
                        mTimeMargin);
                treatTradeInfoData(tmpFOTDeleteInfo, rawData);
            }
        }

        // The telegram is built, has its tags filtered, and is then published with no extra
        // argument.
        String telegramStr = TPTelegram.doFOTradeDelete(
                group.getMapUserInfo(), tmpFOTDeleteInfo, mSN, mIMEI, mTimeMargin, mPid);
        telegramStr = filterTag(telegramStr);

        publishTpTradeCommand(telegramStr, null);
    }

    /**
     * Cancels a securities order. It follows the same password flow as deleteFOSTOCKOK, but the
     * column layout differs: stock ID is at 1, ORDERNO at 5 and ONO at 6. The sub volume at 3 is
     * also used as the volume.
     */
    public void deleteGOSTOCKOK(String[] originalVol, View parentView) {

        String tpdwID = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo()
                .getID());
        CheckBox cb_TPWD = null;
        EditText et_TPWD = null;
        cb_TPWD = (CheckBox) parentView.findViewById(R.id.CB_TPWD);
        if (accInfo.isLongTouchShowPw) {
            et_TPWD = (EditText) parentView.findViewById(R.id.et_show_mp);
        } else {
            et_TPWD = (EditText) parentView.findViewById(R.id.ET_TPWD);
        }
        if (mTpProdId.equals("ESUN")) {
            et_TPWD.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                    10)});
        }
        boolean hideTradePw = DB_Utility.checkTradePwDialogHide(mActivity,
                group.getMapUserInfo().getID());
        // This password check matches the futures path: an empty required password sends message 2
        // and stops.
        if (((TPParameters.getInstance().getTPWD() != 0 && !hideTradePw)
                || (TPParameters.getInstance().getCAPWD() != 0))
                && et_TPWD.getText().length() <= 0) {
            Message msg = handler.obtainMessage(2,
                    ACCInfo.getMessage("A_TPPWD_W"));
            handler.sendMessage(msg);
            return;
        }

        if (TPParameters.getInstance().getTPWD() != 0 && !hideTradePw) {
            if (cb_TPWD != null && cb_TPWD.isChecked()) {
                DB_Utility.setPreference(mActivity, tpdwID, et_TPWD.getText()
                        .toString().getBytes());
            } else {
                DB_Utility.deletePreference(mActivity, tpdwID);
            }

        } else if (TPParameters.getInstance().getCAPWD() != 0) {
            String gpibPW = DB_Utility.getPassword(mActivity, this.mTpProdId,
                    group.getMapUserInfo().getID());
            if (!et_TPWD.getText().toString().equals(gpibPW)) {
                Message msg = handler.obtainMessage(1,
                        ACCInfo.getMessage("A_CAPWD_W"));
                handler.sendMessage(msg);
                return;
            }

            if (cb_TPWD != null && cb_TPWD.isChecked()) {
                group.getMapUserInfo().setCAPWD(et_TPWD.getText().toString());
            }
        }
        TradeInfo tmpTradeInfo = new TradeInfo();
        tmpTradeInfo.setStockID(originalVol[1]);
        tmpTradeInfo.setOriginalVol(originalVol[2]);
        tmpTradeInfo.setSubvol(originalVol[3]);
        tmpTradeInfo.setONO(originalVol[6]);
        tmpTradeInfo.setORDERNO(originalVol[5]);
        tmpTradeInfo.setVol(originalVol[3]);
        if (accountWebCommand != null) {
            accountWebCommand.setupTradeInfoAccWebParam(mActivity, tmpTradeInfo);
        }

        if (et_TPWD != null) {
            tmpTradeInfo.setTPpwd(et_TPWD.getText().toString().trim());
        }
        if (hideTradePw) {
            tmpTradeInfo.setTPpwd(IOUtility.readString(DB_Utility
                    .getPreference(mActivity, TPUtil.getSQLiteKey("TWPD",
                            group.getMapUserInfo().getID()))));
        }

        if (TPParameters.getInstance().isCERT64()) {
            tmpTradeInfo.setCERT64(AccountUtility.getCERT64(mActivity,
                    group.getMapUserInfo()));
        }

        String strTradeOUTag = FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID());
        tmpTradeInfo.setOU(strTradeOUTag);
        // set raw data
        if (group.getMapUserInfo().getSelectGCUserDetailInfo().isNeedCA()) {
            if (TPParameters.getInstance().getRAWGD() != null) {
                String setupRAWDATA = "";
                Hashtable<String, String> rawdata = TPParameters.getInstance()
                        .getRAWGD();
                rawdata = TPUtil.setupRAWDATA(mActivity, rawdata,
                        tmpTradeInfo, group.getMapUserInfo(), mTpProdId, mPid,
                        mSN, mOS, mIMEI, mTimeMargin);

                try {
                    setupRAWDATA = TPParameters.getInstance().getRAWGD_String(
                            rawdata);
                } catch (Exception ex) {
                    Message msg = handler.obtainMessage(1,
                            ex.getMessage());
                    handler.sendMessage(msg);
                    ex.printStackTrace();
                }
                if (!formatSign(tmpTradeInfo, setupRAWDATA)) {
                    return;
                }

            } else {
                RawDataObj rawDataObj = new RawDataObj();
                rawDataObj.setAccount_type(group.getMapUserInfo().getSelectGCUserDetailInfo().getTYPE());
                rawDataObj.setAccount_BID(group.getMapUserInfo().getSelectGCUserDetailInfo().getBID());
                rawDataObj.setAccount_AC(group.getMapUserInfo().getSelectGCUserDetailInfo().getAC());
                rawDataObj.setAccount_ID(group.getMapUserInfo().getID());
                rawDataObj.setAccount_ip(group.getMapUserInfo().getIP());
                // The generic fields use columns 6 and 7 as order number and serial. Later
                // branches may override them.
                rawDataObj.setStock_odo(originalVol[6]);
                rawDataObj.setStock_odoserial(originalVol[7]);

                RawDataExceptions.raw_data = rawDataObj;

                String[] rawData = null;
                // For "MLS", no RawDataExceptions call is made. Both raw data entries are set to
                // column 5.
                if (accInfo.getTPProdID().equals("MLS")) {
                    rawData = new String[2];
                    rawData[0] = originalVol[5];
                    rawData[1] = originalVol[5];
                } else if (accInfo.getTPProdID().equals("ESUN")) {
                    rawDataObj.setFo_Vol(originalVol[2]);
                    rawDataObj.setSo_Change_Vol(originalVol[3]);
                    rawDataObj.setFo_OdoSerial(originalVol[5]);
                    rawDataObj.setFo_TradeDate(originalVol[8]);
                    rawDataObj.setStock_market(originalVol[9]);
                    rawDataObj.setStock_tradetype(Integer
                            .parseInt(originalVol[10]));
                    rawDataObj.setFo_BS1(originalVol[11]);
                    rawDataObj.setStock_id(originalVol[12]);
                    rawDataObj.setFo_Price(originalVol[13]);
                    // Type "15" selects the securities delete form.
                    rawData = RawDataExceptions.getRawData(mActivity,
                            mTpProdId, "15",
                            mTimeMargin);
                } else {
                    rawData = RawDataExceptions.getRawData(mActivity,
                            mTpProdId, "15",
                            mTimeMargin);
                }
                treatTradeInfoData(tmpTradeInfo, rawData);
            }
        }
        String telegramStr = TPTelegram.doGOTradeDelete(
                group.getMapUserInfo(), tmpTradeInfo, mSN, mIMEI, mTimeMargin, mPid);
        telegramStr = filterTag(telegramStr);

        publishTpTradeCommand(telegramStr, null);
    }
}
