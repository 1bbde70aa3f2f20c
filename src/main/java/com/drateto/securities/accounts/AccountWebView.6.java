package com.drateto.securities.accounts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.hardware.Camera;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.R;
import com.drateto.securities.model.AccountWebCommand;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.DratetoWebView;
import com.drateto.securities.widget.WebButtonHorizontalScrollView;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

public class AccountWebView implements SurfaceHolder.Callback, WebButtonHorizontalScrollView.IWebButtonHorizontalScroll {
    private Activity mActivity;
    private Handler handler;
    private String mOS, mIMEI, mTpProdId, mPid, mSN;
    /**
     * 額外的時間差
     */
    private long mTimeMargin;
    private UserGroup group;
    private ACCInfo accInfo;
    final GestureDetector gestureDetector;
    private boolean isImageLarge;
    private boolean keepPage;

    private ArrayList<byte[]> ArrayImageByte;
    Camera.PictureCallback pictureCallback;
    private SurfaceHolder surfaceHolder;

    public String CSS;

    protected DratetoWebView webView;
    public AccountWebCommand accountWebCommand;

    /**
     * Uses reflection to set the dialog superclass's private mShowing field to true. This works
     * only when that superclass declares mShowing; any reflection failure is printed and ignored.
     */
    private void closeDialog(DialogInterface dialog) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms the action titled AO_TITLE and, on OK, sends a W9101ORDER telegram. The title must
     * hold at least one "-", because name[0] becomes the BID and name[1] the AC; a title such as
     * "123-4567" gives BID 123 and AC 4567. values needs at least three entries: text, stock ID
     * and an optional ID.
     */
    private void NAO_Dialog(final String title, final String[] values)
    {
        final View layout = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_check, null);
        ((TextView) layout.findViewById(R.id.TV_Data)).setText(values[0]);
        LinearLayout linear = (LinearLayout) layout.findViewById(R.id.LinearLayout02);
        ((ViewGroup) linear.getParent()).removeView(linear);
        final String name[] = title.split("-");

        getDialogStyle(mActivity).setTitle(ACCInfo.getMessage("AO_TITLE"))
                .setView(layout)
                .setPositiveButton(ACCInfo.getMessage("OK"), new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        final TradeInfo tradeInfo = new TradeInfo();


                        tradeInfo.setStockID(values[1]);

                        // An empty values[2] falls back to the logged-in user's ID.
                        if (!values[2].equals(""))
                            tradeInfo.setID(values[2]);
                        else
                            tradeInfo.setID(group.getMapUserInfo().getID());
                        tradeInfo.setBID(name[0]);
                        tradeInfo.setAC(name[1]);

                        if (accountWebCommand != null)
                            accountWebCommand.setupTradeInfoAccWebParam(mActivity, tradeInfo);

                        if (TPParameters.getInstance().isCERT64()) {
                            tradeInfo.setCERT64(AccountUtility.getCERT64(mActivity, group.getMapUserInfo()));
                        }

                        tradeInfo.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                        // When the selected SC account needs CA and a RAWAO template exists, the
                        // raw data must be built and signed before sending. If formatSign fails,
                        // the order is dropped.
                        if (group.getMapUserInfo().getSelectSCUserDetailInfo().isNeedCA() && TPParameters.getInstance().getRAWAO() != null) {
                            String rawdata = "";
                            Hashtable<String, String> table = TPParameters.getInstance().getRAWAO();
                            Hashtable<String, String> RAWDATA = TPUtil.setupRAWDATA(mActivity, table, tradeInfo, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
                            try {
                                rawdata = TPParameters.getInstance().getRAWAO_String(RAWDATA);
                            } catch (Exception e) {
                                handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
                                e.printStackTrace();
                            }

                            if (!formatSign(tradeInfo, rawdata))
                                return;
                        }

                        // keepPage is set only once signing has passed or was not needed, right
                        // before the telegram is published.
                        keepPage = true;

                        String telegram = TPTelegram.W9101ORDER(group.getMapUserInfo(), tradeInfo, mSN, mIMEI, mTimeMargin, mPid);
                        publishTpTradeCommand(filterTag(telegram), null);
                    }
                }).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
    }

    /**
     * Asks the user to confirm suspending or running an order, then sends a do2014 telegram.
     * values needs at least six entries, because index 4 is the order number and index 5 is the
     * ONO. An operation other than SUSPEND or RUN adds no question text, and its CA block is
     * skipped.
     */
    private void RS_FOSTOCK(final String operation, final String[] values) {
        String message = values[0];
        if (operation.equals("SUSPEND"))
            message += " 是否要暫停?";
        else if (operation.equals("RUN"))
            message += " 是否要執行?";

        final View layout = LayoutInflater.from(mActivity).inflate(R.layout.accounts_web_check, null);
        ((TextView) layout.findViewById(R.id.TV_Data)).setText(message);

        final String key = TPUtil.getSQLiteKey("TWPD", group.getMapUserInfo().getID());
        final EditText et;
        // When long-touch password display is on, the masked field is hidden and the show-password
        // field reads the input instead.
        if (accInfo.isLongTouchShowPw) {
            layout.findViewById(R.id.ET_TPWD).setVisibility(View.GONE);
            layout.findViewById(R.id.et_show_mp_eye).setVisibility(View.VISIBLE);
            et = (EditText) layout.findViewById(R.id.et_show_mp);
            layoutShowPW(layout);
        } else
            et = (EditText) layout.findViewById(R.id.ET_TPWD);

        // ESUN limits the trade password to 10 characters.
        if (mTpProdId.equals("ESUN")) {
            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }

        final CheckBox chbox = (CheckBox) layout.findViewById(R.id.CB_TPWD);
        //判斷是否顯示交易密碼輸入
        checkPWDInput(layout, key, true);

        getDialogStyle(mActivity).setTitle("功能資訊")
                .setView(layout)
                .setPositiveButton(ACCInfo.getMessage("OK"), new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //判斷交易密碼輸入的條件
                        if (!checkTPWD_CPWD(key, et.getText().toString(), chbox))
                            return;


                        final TradeInfo tradeInfo = new TradeInfo();


                        tradeInfo.setORDERNO(values[4]);
                        tradeInfo.setONO(values[5]);
                        tradeInfo.setSTATE(operation);

                        if (accountWebCommand != null)
                            accountWebCommand.setupTradeInfoAccWebParam(mActivity, tradeInfo);

                        tradeInfo.setOU(FS_DB_Utility.getFSOU(mActivity, mTpProdId, group.getMapUserInfo().getID()));

                        if (et != null)
                            tradeInfo.setTPpwd(et.getText().toString().trim());

                        // Signing applies only when the selected FC account needs CA and the
                        // template for the chosen operation exists. RAWFI is used for SUSPEND and
                        // RAWFR for RUN.
                        if (group.getMapUserInfo().getSelectFCUserDetailInfo().isNeedCA()
                                && (operation.equals("SUSPEND") && TPParameters.getInstance().getRAWFI() != null
                                || operation.equals("RUN") && TPParameters.getInstance().getRAWFR() != null)) {
                            String rawdata = "";
                            Hashtable<String, String> table;
                            Hashtable<String, String> RAWDATA;
                            if (operation.equals("SUSPEND")) {
                                table = TPParameters.getInstance().getRAWFI();
                                RAWDATA = TPUtil.setupRAWDATA(mActivity, table, tradeInfo, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
                            } else {
                                table = TPParameters.getInstance().getRAWFR();
                                RAWDATA = TPUtil.setupRAWDATA(mActivity, table, tradeInfo, group.getMapUserInfo(), mTpProdId, mPid, mSN, mOS, mIMEI, mTimeMargin);
                            }
                            try {
                                if (operation.equals("SUSPEND"))
                                    rawdata = TPParameters.getInstance().getRAWFI_String(RAWDATA);
                                else
                                    rawdata = TPParameters.getInstance().getRAWFR_String(RAWDATA);
                            } catch (Exception e) {
                                handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
                                e.printStackTrace();
                            }

                            if (!formatSign(tradeInfo, rawdata))
                                return;
                        }
                        String telegram = TPTelegram.do2014(group.getMapUserInfo(), tradeInfo, mSN, mIMEI, mTimeMargin, mPid);
                        publishTpTradeCommand(filterTag(telegram), null);
                    }
                }).setNegativeButton(ACCInfo.getMessage("CANCEL"), null).show();
    }

    /**
     * Resets the captured images and detaches this class from any old surface before opening the
     * second camera dialog. This stops stale callbacks from reaching a holder that is no longer
     * used.
     */
    private void callCameraDialog2() {
        isImageLarge = false;
        ArrayImageByte = null;
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(AccountWebView.this);
            surfaceHolder = null;
        }
        CameraDialog(ACCInfo.getMessage("PHOTO_TITLE2_TEXT"), true);
    }

    /**
     * An image list that is null or empty counts as no photo. In that case an alert is shown and
     * false is returned.
     */
    private boolean checkImageData() {
        if (ArrayImageByte == null || ArrayImageByte.size() == 0) {
            getDialogStyle(mActivity).setIcon(mActivity.getResources().getDrawable(R.drawable.alert_icon))
                    .setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
                    .setMessage(ACCInfo.getMessage("PHOTO_CAMERA_NOT_TEXT"))
                    .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }

                    }).show();
            return false;
        }
        return true;
    }

    private void checkALLInput(final View layout) {
        // The "all withdraw" row is kept only when DOFLAG is 1; for any other value it is removed
        // from the layout.
        if (TPParameters.getInstance().getDOFLAG() != 1) {
            LinearLayout linear = (LinearLayout) layout.findViewById(R.id.LinearLayout03);
            ((ViewGroup) linear.getParent()).removeView(linear);
        } else
        {
            if (TPParameters.getInstance().getDOFLAG() == 1)//All Do
            {
                Button btn = (Button) layout.findViewById(R.id.button_alldo);
                btn.setText("全部出金");
            }
        }
    }

    /**
     * Returns true only for DO or DS when CURRTPWD is 1, or for the EX and CO tags when
     * numberOfCurrent is "Y". Every other case returns false.
     */
    private boolean checkShowCURRPW(String tag, String numberOfCurrent) {
        if (tag.equals("DO") || tag.equals("DS")) {
            if (TPParameters.getInstance().getCURRTPWD() != 1 || TPParameters.getInstance().getCURRTPWD() != 1)
                return false;
        } else if (tag.equals("DOEX") || tag.equals("DSEX") || tag.equals("GDOEX") || tag.equals("GDSEX") || tag.equals("EDOEX") || tag.equals("EDSEX") || tag.equals("CO")) {
            if (numberOfCurrent.equals("Y")) {

            } else if (numberOfCurrent.equals("N")) {
                return false;
            } else {
                return false;
            }
        } else//其它所有的狀況
            return false;

        return true;
    }

    /**
     * 判斷交易密碼的輸入是否為真
     * 1.是否輸入了交易密碼的值
     * 2.都通過了才回傳真
     */
    private boolean checkTPWD_CPWD(String key, String ecPWD, CheckBox chbox) {
        // A non-empty password is required whenever TPWD or CAPWD is non-zero.
        if (TPParameters.getInstance().getTPWD() != 0 || TPParameters.getInstance().getCAPWD() != 0) {
            if (ecPWD.length() <= 0) {
                handler.sendMessage(handler.obtainMessage(2, ACCInfo.getMessage("A_TPPWD_W")));
                return false;
            }
        }

        // if need remember trade password
        if (TPParameters.getInstance().getTPWD() != 0) {
            if (chbox != null && chbox.isChecked()) {
                DB_Utility.setPreference(mActivity, key, ecPWD.getBytes());
            } else {
                DB_Utility.deletePreference(mActivity, key);
            }
        } else if (TPParameters.getInstance().getCAPWD() != 0) {
            // For CAPWD, the input must equal the stored password. It is kept on the user only
            // when the box is ticked.
            if (!ecPWD.equals(DB_Utility.getPassword(mActivity, mTpProdId, group.getMapUserInfo().getID()))) {
                handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("A_CAPWD_W")));
                return false;
            } else {
                // if need remember electronicCode
                if (chbox != null && chbox.isChecked()) {
                    group.getMapUserInfo().setCAPWD(ecPWD);
                }
            }
        }

        return true;
    }

    /**
     * 判斷CA卡的數據
     */
    private boolean checkCA() {
        // Falls back to the first unhidden account when there is no current one, so an empty list
        // fails here. A null detail is treated as needing CA.
        UserInfo user = group.getMapUserInfo();
        UserDetailInfo detail = user.getCurrentAccount(user.currentType);

        if (detail == null) {
            detail = (UserDetailInfo) user.getAllUnhiddenAccountList().get(0);
        }

        boolean needCA = true;

        if (detail != null && !detail.isNeedCA()) {
            needCA = false;
        }
        // 有憑證或是不需要憑證 return true
        if ((needCA && CertificateUtility.checkCertSerialExit(mActivity, mTpProdId, group.getMapUserInfo().getID()))
                || !needCA) {
            return true;
        }
        handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("CA_NOT_EXIT2")));
        return false;
    }

    /**
     * 判斷CA卡與使用者的CACode
     */
    private boolean checkCACODE() {
        UserInfo user = group.getMapUserInfo();
        // The check is skipped when there is no certificate serial or the CACODE is empty.
        // Otherwise both values lose their leading zeros and are upper-cased before comparing, so
        // "00ab12" matches "AB12".
        if (CertificateUtility.checkCertSerialExit(mActivity, mTpProdId, group.getMapUserInfo().getID()) && !user.getCACODE().equals("")) {
            String sn = TPUtil.trimLeft(CertificateUtility.getCertSerial(mActivity, mTpProdId, group.getMapUserInfo().getID()),
                    '0').toUpperCase();
            String cn = TPUtil.trimLeft(user.getCACODE(), '0').toUpperCase();

            if (mTpProdId.toUpperCase(Locale.US).equals("SKIS")) {
                if (!cn.equals(sn)) {
                    handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("CA_STOP2")));
                    return false;
                }
            } else {
                if (!cn.equals(sn)) {
                    handler.sendMessage(handler.obtainMessage(1, ACCInfo.getMessage("CA_STOP2")));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 只負責交易密碼的作業(顯示與是否能輸入)
     * 1.主要判斷是否有顯示的作業
     * 2.要顯示&可以輸入
     *
     * @param showChecked 不顯示交易密碼時, 設為true改為輸入出金密碼, 否則移除密碼區塊
     */
    private void checkCURPWDInput(final int tag, final View layout, final String key, boolean showChecked) {
        // deleteFlag means the user chose to hide the trade password dialog. It sends the code
        // into the no-display branch, and it also removes LinearLayout02 afterwards, even when
        // that row was relabelled.
        boolean deleteFlag = DB_Utility.checkTradePwDialogHide(mActivity, group.getMapUserInfo().getID());//檢查使用者是否要每次顯示交易密碼

        // With showChecked set, the hidden trade-password row is reused as a withdrawal-password
        // field and its remember checkbox is dropped.
        if (TPParameters.getInstance().getTPWD() != 1 || deleteFlag || tag != 1) {//不顯示的作業
            if (!showChecked) {
                LinearLayout layout02 = (LinearLayout) layout.findViewById(R.id.LinearLayout02);
                ((ViewGroup) layout02.getParent()).removeView(layout02);
            } else if (showChecked) {
                ((TextView) layout.findViewById(R.id.TV_TPWD)).setText("輸入出金密碼：");
                ((EditText) layout.findViewById(R.id.ET_TPWD)).setHint("密碼");
                if (layout.findViewById(R.id.CB_TPWD) != null) {
                    CheckBox chbox = (CheckBox) layout.findViewById(R.id.CB_TPWD);
                    ((ViewGroup) chbox.getParent()).removeViewInLayout(chbox);
                }
            }

        } else {//要顯示&可以輸入
            // When KPTPWD is 0, remembering is not offered. Otherwise a saved password is
            // prefilled and the box is ticked.
            if (TPParameters.getInstance().getKPTPWD() == 0) {
                if (layout.findViewById(R.id.CB_TPWD) != null) {
                    CheckBox chbox = (CheckBox) layout.findViewById(R.id.CB_TPWD);
                    ((ViewGroup) chbox.getParent()).removeViewInLayout(chbox);
                }
            } else {
                byte[] value = DB_Utility.getPreference(mActivity, key);
                if (value != null) {
                    ((EditText) layout.findViewById(R.id.ET_TPWD)).setText(IOUtility.readString(value));
                    ((CheckBox) layout.findViewById(R.id.CB_TPWD)).setChecked(true);
                }
            }
        }

        if (deleteFlag) {
            LinearLayout layout02 = (LinearLayout) layout.findViewById(R.id.LinearLayout02);
            if (layout02 != null)
                ((ViewGroup) layout02.getParent()).removeView(layout02);
        }

        // Only SNP shows the withdrawal time notes, and the text depends on the current tab. All
        // other products drop both note rows.
        if (mTpProdId.toUpperCase(Locale.US).equals("SNP") && (layout.findViewById(R.id.TV_DO_TIMEMSG) != null)) {
            String PRDType = getTabPreference();

            if (PRDType.equals("期權")) {
                layout.findViewById(R.id.LinearLayout05).setVisibility(View.VISIBLE);

                String DO_TIMEMSG = ACCInfo.getMessage("FO_DO_TIMEMSG") + "\n" +
                        ACCInfo.getMessage("FO_DO_TIMEMSG1");
                ((TextView) layout.findViewById(R.id.TV_DO_TIMEMSG)).setText(DO_TIMEMSG);
            } else if (PRDType.equals(AccountHelper.TAB_OSTOCK)) {
                layout.findViewById(R.id.LinearLayout05).setVisibility(View.GONE);

                StringBuffer sbf = new StringBuffer();
                sbf.append("說明；").append("\n");
                sbf.append(ACCInfo.getMessage("GO_DO_TIMEMSG1")).append("\n");
                sbf.append(ACCInfo.getMessage("GO_DO_TIMEMSG2")).append("\n");
                sbf.append(ACCInfo.getMessage("GO_DO_TIMEMSG3")).append("\n");
                sbf.append(ACCInfo.getMessage("GO_DO_TIMEMSG4")).append("\n");

                ((TextView) layout.findViewById(R.id.TV_DO_TIMEMSG)).setText(sbf.toString());
            }
        } else {
            if ((layout.findViewById(R.id.LinearLayout04) != null)) {
                LinearLayout layout01 = (LinearLayout) layout.findViewById(R.id.LinearLayout04);
                ((ViewGroup) layout01.getParent()).removeView(layout01);
            }

            if ((layout.findViewById(R.id.LinearLayout05) != null)) {
                LinearLayout layout02 = (LinearLayout) layout.findViewById(R.id.LinearLayout05);
                ((ViewGroup) layout02.getParent()).removeView(layout02);
            }
        }
    }

    /**
     * Turns a comma-separated command such as "fn,EBID,x" into the call javascript:fn('<BID>','x')
     * and loads it in the web view. An empty script does nothing. Each parameter is trimmed after
     * processCommand runs on it.
     */
    private void RunScript(String script) {
        if (script.equals(""))
            return;

        String function = "";
        String[] params = null;
        String[] temp = script.split(",");

        function = temp[0];

        if (temp.length > 1) {
            params = new String[temp.length - 1];

            for (int i = 1; i < temp.length; i++) {
                HashMap<String, String> tranbidaacs = new HashMap<String, String>();
                String pp = processCommand(temp[i], tranbidaacs).trim();

                // Both the bare form and the %02-wrapped form of the EBID and EAC tokens are
                // replaced with the BID and AC of the selected EC account. All other parameters
                // pass through unchanged.
                if (pp.equals("EBID") || pp.equals("%02EBID%02"))
                    params[i - 1] = group.getMapUserInfo().getSelectECUserDetailInfo().getBID();
                else if (pp.equals("EAC") || pp.equals("%02EAC%02"))
                    params[i - 1] = group.getMapUserInfo().getSelectECUserDetailInfo().getAC();
                else
                    params[i - 1] = pp;
            }
        }
        // The script is built and run only when a web view exists. Without one, the parsed
        // parameters are discarded.
        if (webView != null) {
            final StringBuffer buffer = new StringBuffer();
            buffer.append("javascript:").append(function).append("(");
            if (params != null)
                for (int i = 0; i < params.length; i++) {
                    // The first argument has no leading comma and later ones do, so two parameters
                    // produce ('a','b').
                    if (i == 0)
                        buffer.append("'").append(escapeScriptArgument(params[i])).append("'");
                    else
                        buffer
                                .append(",")
                                .append("'")
                                .append(escapeScriptArgument(params[i])).append("'")
                        ;
                }
            buffer.append(")");
            webView.loadUrl(buffer.toString());
        }
    }

    private static String escapeScriptArgument(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
                sb.append(c);
            else
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
        }
        return sb.toString();
    }

    /**
     * Defaults the stylesheet name to ACCOUNTS.css when CSS is empty, then decodes the file with
     * the platform charset.
     */
    private String ReadCSS() {
        if (TextUtils.isEmpty(CSS)) {
            CSS = "ACCOUNTS.css";
        }

        byte[] d = IOUtility.loadFile(mActivity, CSS);

        return new String(d);
    }
}
