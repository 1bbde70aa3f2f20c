/*
 * Drives the TWCA certificate flow for one user of one product. It checks the certificate state
 * with the server, asks for whatever input the account settings require (certificate password,
 * login password or birthday), builds a CSR with twcalib, sends apply, renew, get and register
 * telegrams, and imports the issued certificate into the local store. Requests go out through
 * icaHelper.publishTPCommand with this object as the callback. Replies arrive in callback, are
 * posted to the main-looper handler, and are routed first by function ID and then by the status
 * field. The fields status, cn, pwd, key and birthday carry state between dialog clicks, the CSR
 * worker threads and the reply handler. Each step first reports to the optional OnCaOrderStatus
 * listener, and a true answer skips the built-in dialog or action.
 */
package com.drateto.securities.certificate;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.R;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPView;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.CustomDatePicker;
import com.drateto.securities.widget.DratetoCustomDatePickerDialog;
import com.twca.crypto.twcalib;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements both the telegram-callback side and the order-control side. One instance follows one
 * user's certificate from check through apply, renewal or registration. initial must have run
 * before start, checkCA, showWindow or any dialog method, because those read icaHelper, context,
 * coi, user and accInfo.
 */
public class TWCAOrder implements ICACallBack,ICAOrder {
	
    /**
     * Plain refresh hook. setRefresh is called after a renewal without registration, after a
     * successful registration, after a YTS apply, and after CA_APPLICATION succeeds without
     * registration.
     */
    public interface Callback{
        public void setRefresh();
    }
	
    /**
     * Set through setCallback and may stay null; every call site checks it before calling
     * setRefresh.
     */
    private Callback mCallback;

    /**
     * Progress text used by SendTPCommand and by the GET_CA request. CAupdate overwrites it with a
     * renewal text, so a check sent later in the same instance shows that renewal text instead.
     */
    private String camsg = "憑證狀態確認中!";

    /**
     * Static, so the helper passed to the most recent initial call is the one every instance uses.
     * This includes dialogs and worker threads still pending from an earlier instance.
     */
    public static  ICAHelper icaHelper;
    /**
     * View handed to icaHelper.changeView together with the ACCOUNT_GLIST command list from
     * DLG_handler. It is set by setTpView or by the constructor that takes an ITPView.
     */
    private  ITPView itpView;
    /**
     * Supplies TPProdID, SN, PhoneIMEI and TimeMargin for every telegram and for every preference
     * key built in this class. Set by initial.
     */
    public CAOrderInfo coi;
    public UserInfo user;
    /**
     * Certificate record found or migrated by Init. saveCA creates one through
     * CaInfo.createInstance when this is still null, then fills every field and saves it.
     */
    private CaInfo ca_info;

    public Context context;
    /**
     * Consulted by every notifyStatus call. A true return means the step was handled outside, and
     * most callers then return before showing their own dialog or starting their own action.
     */
    private ICAOrder.OnCaOrderStatus onCaOrderStatus;
    /**
     * Receives cancel, failure and validation-failure events. Its boolean answers decide whether
     * this class still shows its default message or retry dialog.
     */
    public ICAOrder.OnCAOrderCallback onCaOrderCallback;

    /**
     * Layout inflated by getView. ShowOrderDialog reads both password fields from it, and
     * Show_CA_Input_Dialog applies numeric key listeners to it when it is non-null.
     */
    public View view;
    private TPLoginAction tpLoginAction;

    /**
     * Current step, compared against the step constants below. The reply handler routes any
     * telegram whose function ID it does not recognise by this value, so it must hold the right
     * step before each request is published.
     */
    public int status = INITIAL;

    /**
     * Step values for status. CHECK below shares the value 0 with INITIAL, so a status of INITIAL
     * is treated exactly like CHECK when a reply arrives.
     */
    public static final int INITIAL = 0;

    public static final int APPLICATION = 1;

    public static final int GET_CA = 2;

    public static final int UPDATE_CA = 3;

    public static final int REG_CA = 4;

    public static final int OPEN_CA = 5;

    public static final int LOGOUT_CA = 6;

    public static final int ORDER_CA = 7;

    /**
     * Message codes for init_handler, numbered separately from the step values above. init_handler
     * treats CHECK and any unknown code as a request to refresh the view.
     */
    public static final int CHECK = 0;

    public static final int SHOW_CA_INPUT_DIALOG = 1;

    public static final int CHECK_CA_PW_INPUT = 2;

    public static final int SHOW_YTS_BIRTHDAY_INPUT = 3;

    /**
     * Password given to MakeCSR, stored by SaveTmpCA and used again by saveCA to import the issued
     * certificate, so the same value must survive until the reply. Paths that ask for no
     * certificate password set a fixed value. CA_APPLICATION reloads this field from preferences
     * when it is empty.
     */
    public String pwd = "";

    /**
     * Common name placed in the CSR as CN=value. It is taken from the server's CAMSG on check
     * replies 100, 101 and 102, or read from the store by CAupdate and by the YTS apply path.
     */
    public String cn = "";

    /**
     * Key set produced by twcalib after MakeCSR. It is kept here and in preferences so that saveCA
     * can import the issued certificate against the matching key.
     */
    private String key = "";

    /**
     * Last telegram handled by the reply handler. ShowCheckDialog prefers its SHOWMSG over the
     * configured message whenever SHOWMSG is non-empty.
     */
    public TPTelegramData tele;

    ACCInfo accInfo;

    /**
     * Set only through the constructor that takes a boolean. It changes logout handling in
     * getView, the view shown after check reply 101, and when a renewal-cancel message appears.
     */
    private boolean isAccountManager = false;

    /**
     * Date picked in the date dialog. The month arrives zero-based, and updateDisplay adds one
     * before writing it.
     */
    private int mYear;

    private int mMonth;

    private int mDay;

    /**
     * Set after a renewal imports successfully, so that the following registration reply shows the
     * renewal text instead of the apply text.
     */
    public boolean UpdateMessage = false;

    private String DATESTR = "";

    /**
     * Birthday typed in the birthday dialogs. The YTS apply telegram sends it to the server.
     */
    public String birthday = "";

    /**
     * Code that init_handler receives when a rejected input dialog is acknowledged. 0 only
     * refreshes, 1 reopens Show_CA_Input_Dialog, and 2 reopens Check_CA_PW_INPUT.
     */
    public int order_stage = 0;

    /**
     * Fields read by Check_CA_PW_INPUT. They are either the layout's own EditTexts or the ones
     * inside eye-icon layouts when long-touch display is enabled.
     */
    private EditText passNewEdit = null;

    private EditText passEdit = null;

    private View layoutPassNewEdit = null;

    private View layoutPassEdit = null;

    /**
     * Static flag set through setIsLoginState. When set, ShowCheckDialog shows its confirmation
     * instead of acting silently, and CheckOpenShow applies its once-a-day rule. Both methods
     * clear the flag.
     */
    public static boolean islogin = false;

    /**
     * Static flag that makes ShowCheckDialog show its dialog even when islogin is false. getView
     * sets it for input mode 4, and ShowCheckDialog clears it.
     */
    public static boolean ShowCheckDialog = false;

    /**
     * Re-entry guard for the birthday mask. changePwd sets it, so the onTextChanged fired by the
     * watcher's own setText is skipped; the watcher resets it after setting the selection.
     */
    public boolean changeAfter = false;

    public EditText ET_BIRTHDAY;
    private EditText  ET_MP;

    /**
     * Real birthday digits gathered by changePwd while the field shows asterisks.
     * Check_CA_DATE_INPUT validates this value instead of the field text when hiding is on.
     */
    public String userKeyinPwd = "";

    /**
     * Limits the FBS re-check after check reply 101 to one per instance, so a mismatch that
     * persists cannot trigger repeated checks.
     */
    private boolean doErrorCheck = false;

    /**
     * Affects only the YTS apply success message; the other success paths ignore it.
     */
    private boolean showCaSuccessDialog = true;

    /**
     * May be called off the main thread. Posting the telegram to handler moves all reply handling
     * onto the main looper, where the reply code can show dialogs.
     */
    @Override
    public void callback(Object tele) {
        handler.sendMessage(handler.obtainMessage(0, tele));
    }

    /**
     * If TWCA_GENKEY is set, CheckCATYPE can veto the check, and false is returned without sending
     * anything. In every other case the check telegram is published and true is returned.
     */
    @Override
    public boolean checkCA() {
        if(accInfo.isTWCA_GENKEY())
        {
            if(!CheckCATYPE())
            {
                return false;
            }
            else 
            {
                SendTPCommand();
                return true;
            }
        }
        else {
            SendTPCommand();
            return true;
        }
    }

    /**
     * Same decision as checkCA(), except that code 100 skips the CheckCATYPE veto and always sends
     * the check.
     */
    @Override
    public boolean checkCA(String CACODE) {
        if(accInfo.isTWCA_GENKEY())
        {
            if(CACODE.equals("100"))
            {
                SendTPCommand();
                return true;
            }
            else 
            {
                if(!CheckCATYPE())
                {
                    return false;
                }
                else
                {
                    SendTPCommand();
                    return true;
                }
            }
        }
        else
        {
            SendTPCommand();
            return true;
        }
    }

    /**
     * Entry point for a caller that already knows the step. UPDATE_CA picks the renewal input by
     * product: TCS asks for a birthday, HNS with input mode 2 goes to Show_CA_Input_Dialog, and
     * all others renew at once. INITIAL sends the check telegram. Any other value only records
     * status.
     */
    @Override
    public void start(int status) {
        this.status = status;
        if(status == UPDATE_CA){
            if(coi.TPProdID.toUpperCase().equals("TCS")){
                Check_UPDATE_CA_DATE_INPUT();
            }else if(coi.TPProdID.toUpperCase().equals("HNS") && accInfo.getCA_GENKEY_INPUT_MODE() == 2){
                Show_CA_Input_Dialog();
            }else {
                CAupdate();
            }

        } else if (status == INITIAL) {
            SendTPCommand();
        }
    }

    /**
     * Called from the check reply handler after status has been set to ORDER_CA or OPEN_CA. The
     * code argument does not change what is shown.
     */
    @Override
    public void showWindow(String CACODE) {
        getView();
    }

    /**
     * Inflates the order layout and applies the hint, masking and digit-only input. It then picks
     * the next step from status and the account settings. OPEN_CA may show the open prompt, and
     * LOGOUT_CA the logout prompt. Otherwise the first matching option wins: the CAPW form, then
     * input mode, then login password, then login password plus birthday, then the YTS birthday
     * dialog, and finally the silent or confirmed fixed-password order.
     */
    public void getView() {
        view = LayoutInflater.from(icaHelper.getMyActivity()).inflate(
                R.layout.twca_order, null);
        String message = ACCInfo.getMessage("CUSTOM_CA_PW_HINT");
        // The hint is replaced only when the lookup returned real text. A null, an empty string,
        // or the key itself coming back all count as not configured.
        if(message != null && !message.equals("") && !message.equals("CUSTOM_CA_PW_HINT")){
            EditText et = (EditText) view.findViewById(R.id.ET_CApw);
            et.setHint(message);
        }
        final EditText edit_pw = (EditText) view.findViewById(R.id.ET_CApw);
        final EditText edit_pw_confirm = (EditText) view.findViewById(R.id.ET_CAComfirmpw);

        // When isPassMothed is on, both fields display masked characters.
        if (ACCInfo.getInstance().isPassMothed()) {
            edit_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
            edit_pw_confirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        if(accInfo.getPW_KEY_LIMIT()){
            edit_pw.setKeyListener(TPUtil.getNumberKeyListen());
            edit_pw_confirm.setKeyListener(TPUtil.getNumberKeyListen());
        }
        if(status == OPEN_CA)
        {
            // CheckOpenShow returns false only when islogin and MAM_CAP are both set and the
            // stored decline date equals today's. In that case the open prompt is skipped.
            if(CheckOpenShow())
            {
                // User IDs containing APS get an information message instead of the open dialog.
                if(user.getID().contains("APS")){
                    icaHelper.showDialogMessage(ACCInfo.getMessage("CAP_APS_CA_MSG"));
                }else {
                    ShowOpenDialog();
                }
            }
        }
        else if (status == LOGOUT_CA) {

            // The LOGOUT_CANCELMSG preference is written when the user declines the logout dialog
            // while MAM_CAP is on. Once it exists, the dialog is never shown again, and only an
            // account manager then orders directly.
            if(DB_Utility.getPreference(context, coi.TPProdID+"_"+user.getID()+"_LOGOUT_CANCELMSG") == null)
            {
                ShowLogoutDialog();
            }
            else
            {
                if(isAccountManager)
                {
                    pwd = "1234";
                    OrderCA();
                }
            }
        } else {
            if (accInfo.getCAPW()) {

                ShowOrderDialog();
            } else  
            {
                // Input mode 4 sets the static flag, so ShowCheckDialog shows its prompt and OK
                // orders with the fixed password. Other non-zero modes go through ShowCheckDialog
                // with CHECK, which then opens Show_CA_Input_Dialog via init_handler.
                if(accInfo.getCA_GENKEY_INPUT_MODE() != 0)
                {
                    if(4 == accInfo.getCA_GENKEY_INPUT_MODE())
                    {
                        ShowCheckDialog = true;
                        ShowCheckDialog(SHOW_CA_INPUT_DIALOG);
                    }
                    else
                    {
                        ShowCheckDialog(CHECK);
                    }
                }
                else  if(accInfo.isTWCA_GENKEY_LOGINPW()) 
                {
                    // FBS asks for the login password at once. Other products pass through
                    // ShowCheckDialog first, which then calls CheckCAPW.
                    if(!accInfo.getTPProdID().equals("FBS")){

                        ShowCheckDialog(CHECK_CA_PW_INPUT);
                    }
                    else
                    {

                        CheckCAPW();
                    }
                }
                else if(accInfo.isTWCA_GENKEY_LOGINPW_BIRTHDAY())
                {
                    CheckCAPW_BIRTHDAY();
                }
                else if(coi.TPProdID.toUpperCase().equals("YTS"))
                {
                    // The YTS birthday dialog is opened through a posted message rather than
                    // called directly.
                    init_handler.sendEmptyMessage(SHOW_YTS_BIRTHDAY_INPUT);
                }
                else
                {

                    // Fallback: ShowCheckDialog with SHOW_CA_INPUT_DIALOG orders or renews with
                    // the fixed password, either silently or after a confirmation prompt.
                    ShowCheckDialog(SHOW_CA_INPUT_DIALOG);
                }
            }
        }

    }

    @Override
    public void QueryCA()
    {

    }

    /**
     * Renews the certificate. It reads the stored CN and certificate password, builds a new CSR
     * with twcalib on a worker thread, saves the temporary data and publishes TWCARENEW; the reply
     * handler matches that reply by function ID. A null stored password stops the renewal with a
     * failure message before any thread starts.
     */
    public void CAupdate()
    {
        if(coi.TPProdID.toUpperCase().equals("MLS"))
        {
            camsg = "憑證更新中，約需要20秒鐘左右的時間，請您稍後…"; 
        }
        else
        {

            camsg = accInfo.getMessageWithDefaultString("UPDATE_CA_PROCESSING_MSG", "憑證展期中,請稍候!");
        }

        icaHelper.showProgressDialog(camsg);
        // The stored CN replaces cn only when it is non-empty, so a CN set earlier from a check
        // reply survives an empty store.
        String tmp = DB_Utility.getCN(context, coi.TPProdID, user.getID());
        if (tmp != null && tmp.equals("") == false) {
            cn = tmp;
        }
        tmp = DB_Utility.getPassword(context, coi.TPProdID,user.getID());
        pwd = tmp;
        if (tmp != null) {
            // Library loading and key generation run off the UI thread. Any failure there is
            // recorded in errorMessage and reported from this thread.
            new Thread(new Runnable() {
                public void run() {
                    String errorMessage = "";
                    twcalib lib = new twcalib();
                    // A non-zero Load result skips CSR creation, and the CA_DL_F message is
                    // reported instead.
                    int result = lib.Load(context);
                    if (result == 0) {
                        // 產生CSR
                        int derResult = lib
                                .MakeCSR(accInfo.getCA_KEY_SIZE(), "CN=" + cn, pwd);
                        try
                        {
                            // Records the new CSR in the sign-in store before derResult is tested.
                            // Any exception is printed and ignored, so the renewal carries on
                            // regardless.
                            DB_Utility.TWCASignIn_NOMD5(context, coi.TPProdID, user.getID(), lib.getCSR());
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        if (derResult == 0) {
                            // key and the temporary data must be stored before the request goes
                            // out, because the TWCARENEW reply is imported with key and pwd.
                            key = lib.getKeySet();
                            SaveTmpCA();
                            notifyStatus(ICAOrder.Status.startCaReNew);

                            icaHelper.publishTPCommand(TWCAOrder.this,
                                    TPTelegram.TWCARENEW(user.getID(),
                                            lib.getCSR(), cn,lib.getHexSN(), lib.getSignature(), coi.SN, ACCInfo.getInstance().getPhoneIP(), coi.PhoneIMEI,user.getKEY(),coi.TimeMargin));

                        } else {
                            errorMessage = ACCInfo.getMessage("GET_CSR_FAIL");
                        }
                    } else {
                        errorMessage = ACCInfo.getMessage("CA_DL_F");
                    }
                    if(!TextUtils.isEmpty(errorMessage)){
                        notifyStatus(ICAOrder.Status.caReNewFailed);
                        // The default message appears when there is no onCaOrderCallback, or when
                        // its onFailed returns false.
                        if(onCaOrderCallback != null ? (! onCaOrderCallback.onFailed(ICAOrder.Status.caReNewFailed,errorMessage)):true){
                            TWCAOrder.icaHelper
                            .showDialogMessage(errorMessage);
                        }
                    }
                }
            }).start();
        } else {
            // Without a stored password no CSR can be made, so the progress dialog is closed and
            // the failure is reported through the usual status and callback chain.
            icaHelper.stopProgressDialog();
            notifyStatus(ICAOrder.Status.caReNewFailed);
            onCaProcessFailed(ICAOrder.Status.caReNewFailed,"憑證展期失敗,請重新確認憑證狀態!");
        }
    }

    /**
     * Asks for either the stored certificate password (input_type CAPW) or the login password
     * before renewing. The typed text must equal the stored value exactly. On a mismatch an alert
     * appears whose OK calls this method again, unless onValidateInputFailed returns true; Cancel
     * goes to onCaCancel.
     */
    public void CheckCAPW_UPDATE(final String input_type)
    {
        final EditText input;
        LinearLayout linearLayout;
        // ESUN uses the eye-icon layout limited to 10 characters. Other products get a plain
        // EditText stretched to full width.
        if(!accInfo.getTPProdID().toUpperCase().equals("ESUN"))
        {
            input = new EditText(icaHelper.getMyActivity());
            linearLayout = new LinearLayout(icaHelper.getMyActivity());
            linearLayout.addView(input);
            LinearLayout.LayoutParams etLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            etLP.weight = 1;
            input.setLayoutParams(etLP);

        }
        else
        {
            linearLayout = (LinearLayout) createLayoutShowPW();
            input = (EditText) linearLayout.findViewById(R.id.et_show_mp);
            EditText et = (EditText) linearLayout.findViewById(R.id.et_show_mp);

            et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10)});
        }

        // A CA_PW_INPUT_TYPE of 1 restricts the field to digits.
        if(accInfo.getCA_PW_INPUT_TYPE() == 1)
        {
            input.setKeyListener(TPUtil.getNumberKeyListen());
        }
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        String title = "";
        if (input_type.equals("CAPW"))
        {
            title = "請輸入憑證密碼";
        }
        else
        {
            title = "請輸入登入密碼";
        }

        // When the status listener handles this event the dialog is never shown, and the listener
        // takes over the rest of the flow.
        if(notifyStatus(ICAOrder.Status.showCaUpdatePwInputDialog,TWCAOrder.this)) return;
        icaHelper.getAlertDialogBuilder()
                .setTitle(title)
                .setView(linearLayout)
                .setPositiveButton(ACCInfo.getMessage("OK"),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // 比對輸入的憑證密碼或登入密碼
                                String pw_inputText = input.getText().toString();
                                String pw_orignal;
                                if (input_type.equals("CAPW"))
                                    pw_orignal = DB_Utility.getPassword(context, coi.TPProdID, user.getID());
                                else
                                    pw_orignal = user.getPWD();
                                if (pw_inputText.equals(pw_orignal)) {
                                    notifyStatus(ICAOrder.Status.validateCaInputSuccess,TWCAOrder.this);
                                    CAupdate();
                                } else {
                                    notifyStatus(ICAOrder.Status.validateCaInputFailed,TWCAOrder.this);
                                    if(onCaOrderCallback != null ? onCaOrderCallback.onValidateInputFailed(ICAOrder.Status.caUpdateValidateFailed) : false)
                                        return;
                                    icaHelper.getAlertDialogBuilder()
                                            .setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
                                            .setMessage(ACCInfo.getMessage("TWCA_GENKEY_LOGINPW_ALETR_MSG"))
                                            .setPositiveButton(ACCInfo.getMessage("OK"),
                                                    new DialogInterface.OnClickListener() {

                                                        public void onClick(DialogInterface dialog,
                                                                            int which) {
                                                            CheckCAPW_UPDATE(input_type);
                                                        }
                                                    }).show();
                                }
                            }
                        })
                        .setNegativeButton(ACCInfo.getMessage("CANCEL"),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        onCaCancel(ICAOrder.Status.cancelCaUpdate);
                                    }
                                }).show();
    }

    /**
     * Apply path that needs both the birthday and the login password. The birthday must be longer
     * than 7 characters and equal user.getBIRTHDAY(), and then the password must equal
     * user.getPWD(). Only then is the order placed with the fixed CSR password. For example,
     * 19800701 passes the length test (8 > 7) but must still match the stored string exactly.
     */
    private void CheckCAPW_BIRTHDAY() {
        LayoutInflater factory = LayoutInflater
                .from(icaHelper.getMyActivity());
        final View view = factory.inflate(R.layout.twca_order_check_date_pw,
                null);
        ET_BIRTHDAY = (EditText) view
                .findViewById(R.id.et_twca_order_birthday);
        ET_MP = (EditText) view.findViewById(R.id.ET_TPWD);
        Button btn = (Button) view.findViewById(R.id.btn_date_select);
        btn.setOnClickListener(listen_date);
        if(notifyStatus(ICAOrder.Status.showCaApplyPwAndDateInputDialog,TWCAOrder.this)) return;
        icaHelper.getAlertDialogBuilder()
                .setTitle(ACCInfo.getMessage("TWCA_ORDER_INPUT_TITLE"))
                .setView(view)
                .setPositiveButton(ACCInfo.getMessage("OK"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                birthday = ET_BIRTHDAY.getText()
                                        .toString().trim();
                                // Length is tested first, so input of 7 characters or fewer is
                                // rejected without comparing it to the stored birthday.
                                if ((birthday.length() > 7)
                                        && user.getBIRTHDAY().equals(birthday)) {
                                    String tpwd = ET_MP.getText().toString();
                                    String epwd = user.getPWD();
                                    if (tpwd.equals(epwd)) {
                                        notifyStatus(ICAOrder.Status.validateCaInputSuccess,TWCAOrder.this);
                                        pwd = "1234";
                                        OrderCA();
                                    }
                                    else {
                                        notifyStatus(ICAOrder.Status.validateCaInputFailed,TWCAOrder.this);
                                        if(onCaOrderCallback != null ? onCaOrderCallback.onValidateInputFailed(ICAOrder.Status.caApplyValidateFailed) : false)
                                            return;
                                        icaHelper.getAlertDialogBuilder()
                                                .setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
                                                .setMessage(ACCInfo.getMessage("TWCA_GENKEY_LOGINPW_ALETR_MSG"))
                                                .setPositiveButton(ACCInfo.getMessage("OK"),
                                                        new DialogInterface.OnClickListener() {

                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {

                                                                dialog.dismiss();

                                                                // order_stage is not changed in this method, so the
                                                                // posted code is whatever the last dialog that set
                                                                // it left behind. The birthday dialog is then
                                                                // reopened directly.
                                                                init_handler.sendEmptyMessage(order_stage);
                                                                CheckCAPW_BIRTHDAY();
                                                            }
                                                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                onCaCancel(ICAOrder.Status.cancelCaApply);
                                            }
                                        }).show();
                                    }
                                }
                                else {
                                    notifyStatus(ICAOrder.Status.validateCaInputFailed,TWCAOrder.this);
                                    if(onCaOrderCallback != null ? onCaOrderCallback.onValidateInputFailed(ICAOrder.Status.caApplyValidateFailed) : false)
                                        return;
                                    icaHelper
                                            .getAlertDialogBuilder()
                                            .setTitle(
                                                    ACCInfo.getMessage("MSG_NOTIFICATION"))
                                            .setMessage(
                                                    ACCInfo.getMessage("TWCA_MSG_BIRTHDAY_ERROR"))
                                            .setPositiveButton(ACCInfo.getMessage("OK"),
                                                    new DialogInterface.OnClickListener() {

                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int whichButton) {

                                                            dialog.dismiss();
                                                            init_handler.sendEmptyMessage(order_stage);
                                                            CheckCAPW_BIRTHDAY();
                                                        }
                                                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            onCaCancel(ICAOrder.Status.cancelCaApply);
                                        }
                                    }).show();
                                }

                            }

                        })
                        .setNegativeButton(ACCInfo.getMessage("CANCEL"),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {

                                        dialog.dismiss();
                                        onCaCancel(ICAOrder.Status.cancelCaApply);
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                        dialog.dismiss();
                        onCaCancel(ICAOrder.Status.cancelCaApply);
                    }
                }).show();
    }

    /**
     * Renewal counterpart of CheckCAPW_BIRTHDAY, with the same birthday and login-password checks.
     * On success CAupdate runs, and CAupdate uses the certificate password read from storage
     * rather than anything typed here.
     */
    public void CheckCA_PW_BIRTHDAY_UPDATE()
    {
        LayoutInflater factory = LayoutInflater
                .from(icaHelper.getMyActivity());
        final View view = factory.inflate(R.layout.twca_order_check_date_pw,
                null);
        ET_BIRTHDAY = (EditText) view
                .findViewById(R.id.et_twca_order_birthday);
        ET_MP = (EditText) view.findViewById(R.id.ET_TPWD);
        Button btn = (Button) view.findViewById(R.id.btn_date_select);
        btn.setOnClickListener(listen_date);
        if(notifyStatus(ICAOrder.Status.showCaUpdatePwAndDateInputDialog,TWCAOrder.this)) return;
        icaHelper.getAlertDialogBuilder()
                .setTitle(ACCInfo.getMessage("TWCA_UPDATE_INPUT_TITLE"))
                .setView(view)
                .setPositiveButton(ACCInfo.getMessage("OK"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                birthday = ET_BIRTHDAY.getText()
                                        .toString().trim();
                                if ((birthday.length() > 7)
                                        && user.getBIRTHDAY().equals(birthday)) {
                                    String tpwd = ET_MP.getText().toString();
                                    String epwd = user.getPWD();
                                    if (tpwd.equals(epwd)) {
                                        notifyStatus(ICAOrder.Status.validateCaInputSuccess,TWCAOrder.this);
                                        CAupdate();
                                    }
                                    else {
                                        notifyStatus(ICAOrder.Status.validateCaInputFailed,TWCAOrder.this);
                                        if(onCaOrderCallback != null ? onCaOrderCallback.onValidateInputFailed(ICAOrder.Status.caUpdateValidateFailed) : false)
                                            return;
                                        icaHelper.getAlertDialogBuilder()
                                                .setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
                                                .setMessage(ACCInfo.getMessage("TWCA_GENKEY_LOGINPW_ALETR_MSG"))
                                                .setPositiveButton(ACCInfo.getMessage("OK"),
                                                        new DialogInterface.OnClickListener() {

                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                dialog.dismiss();
                                                                // After a wrong password only order_stage is posted;
                                                                // unlike the birthday branch, this dialog is not
                                                                // reopened here.
                                                                init_handler.sendEmptyMessage(order_stage);
                                                            }
                                                        }).show();
                                    }
                                }
                                else {
                                    notifyStatus(ICAOrder.Status.validateCaInputFailed,TWCAOrder.this);
                                    if(onCaOrderCallback != null ? onCaOrderCallback.onValidateInputFailed(ICAOrder.Status.caUpdateValidateFailed) : false)
                                        return;
                                    icaHelper
                                            .getAlertDialogBuilder()
                                            .setTitle(
                                                    ACCInfo.getMessage("MSG_NOTIFICATION"))
                                            .setMessage(
                                                    ACCInfo.getMessage("TWCA_MSG_BIRTHDAY_ERROR"))
                                            .setPositiveButton(ACCInfo.getMessage("OK"),
                                                    new DialogInterface.OnClickListener() {

                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int whichButton) {
                                                            dialog.dismiss();
                                                            init_handler.sendEmptyMessage(order_stage);
                                                            CheckCA_PW_BIRTHDAY_UPDATE();
                                                        }
                                                    }).show();
                                }

                            }

                        })
                        .setNegativeButton(ACCInfo.getMessage("CANCEL"),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {

                                        dialog.dismiss();
                                        onCaCancel(ICAOrder.Status.cancelCaUpdate);
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        onCaCancel(ICAOrder.Status.cancelCaUpdate);
                    }
                }).show();
    }

    /**
     * Login-password gate for an apply. On a match it orders with the fixed CSR password. On a
     * mismatch, unless onValidateInputFailed returns true, a retry dialog appears whose OK reopens
     * this method. GFS and other products show TWCA_GENKEY_LOGINPW_ALETR_MSG, while MLS shows a
     * fixed text.
     */
    private void CheckCAPW()
    {
        final EditText input = new EditText(icaHelper.getMyActivity());
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
        if(notifyStatus(ICAOrder.Status.showCaPwInputDialog,TWCAOrder.this)) return;
        icaHelper.getAlertDialogBuilder()
                .setTitle("請輸入登入密碼")
                .setView(input)
                .setPositiveButton(
                        ACCInfo.getMessage("OK"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) 
                            {
                                // The reference password comes from UserGroup's mapped user, which
                                // need not be the same object as the user passed to initial.
                                UserInfo userInfo = UserGroup.getInstance().getMapUserInfo();
                                String pw_inputText = input.getText().toString();
                                String pw_orignal = userInfo.getPWD();
                                if(pw_inputText.equals(pw_orignal))
                                {
                                    notifyStatus(ICAOrder.Status.validateCaInputSuccess,TWCAOrder.this);
                                    pwd = "1234";
                                    OrderCA();
                                }
                                else
                                {
                                    notifyStatus(ICAOrder.Status.validateCaInputFailed,TWCAOrder.this);
                                    if(onCaOrderCallback != null ?
                                                    ! onCaOrderCallback.onValidateInputFailed(ICAOrder.Status.caApplyValidateFailed)
                                                    : true)
                                    {
                                        if (accInfo.getTPProdID().equals("GFS"))
                                        {
                                            icaHelper.getAlertDialogBuilder()
                                                    .setTitle("訊息")
                                                    .setMessage(ACCInfo.getMessage("TWCA_GENKEY_LOGINPW_ALETR_MSG"))
                                                    .setPositiveButton(
                                                            ACCInfo.getMessage("OK"),
                                                            new DialogInterface.OnClickListener() {

                                                                public void onClick(
                                                                        DialogInterface dialog,
                                                                        int which) {

                                                                    CheckCAPW();
                                                                }
                                                            })
                                                    .setNegativeButton(
                                                            ACCInfo.getMessage("CANCEL"),
                                                            new DialogInterface.OnClickListener() {

                                                                public void onClick(
                                                                        DialogInterface dialog,
                                                                        int which) {
                                                                    // Cancelling from the retry dialog only notifies the
                                                                    // status listener; onCaOrderCallback.onCancel is not
                                                                    // called on this path.
                                                                    notifyStatus(ICAOrder.Status.cancelCaApply,TWCAOrder.this);
                                                                    dialog.dismiss();
                                                                }
                                                            }).setCancelable(false)
                                                    .show();
                                        } else if (accInfo.getTPProdID().equals("MLS")) {
                                            icaHelper.getAlertDialogBuilder()
                                                    .setTitle("訊息")
                                                    .setMessage("密碼輸入錯誤")
                                                    .setPositiveButton(
                                                            ACCInfo.getMessage("OK"),
                                                            new DialogInterface.OnClickListener() {

                                                                public void onClick(
                                                                        DialogInterface dialog,
                                                                        int which) {

                                                                    CheckCAPW();
                                                                }
                                                            })
                                                    .setNegativeButton(
                                                            ACCInfo.getMessage("CANCEL"),
                                                            new DialogInterface.OnClickListener() {

                                                                public void onClick(
                                                                        DialogInterface dialog,
                                                                        int which) {
                                                                    notifyStatus(ICAOrder.Status.cancelCaApply,TWCAOrder.this);
                                                                    dialog.dismiss();
                                                                }
                                                            }).setCancelable(false)
                                                    .show();
                                        }else {
                                            icaHelper.getAlertDialogBuilder()
                                                    .setTitle("訊息")
                                                    .setMessage(
                                                            ACCInfo.getMessage("TWCA_GENKEY_LOGINPW_ALETR_MSG"))
                                                    .setPositiveButton(
                                                            ACCInfo.getMessage("OK"),
                                                            new DialogInterface.OnClickListener() {

                                                                public void onClick(
                                                                        DialogInterface dialog,
                                                                        int which) {

                                                                    CheckCAPW();
                                                                }
                                                            })
                                                    .setNegativeButton(
                                                            ACCInfo.getMessage("CANCEL"),
                                                            new DialogInterface.OnClickListener() {

                                                                public void onClick(
                                                                        DialogInterface dialog,
                                                                        int which) {
                                                                    notifyStatus(ICAOrder.Status.cancelCaApply,TWCAOrder.this);
                                                                    dialog.dismiss();
                                                                }
                                                            }).setCancelable(false)
                                                    .show();
                                        }
                                    }
                                }
                            }
                        })
                        .setNegativeButton(
                                ACCInfo.getMessage("CANCEL"),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int whichButton) {
                                        notifyStatus(ICAOrder.Status.cancelCaApply,TWCAOrder.this);
                                    }
                                }).setCancelable(false).show();
    }

    /**
     * Routes by CA_GENKEY_INPUT_MODE: modes 2, 3 and 5 go to the date dialog, mode 1 to the
     * password dialog, and any other mode does nothing. It first applies digit-only input to
     * getView's fields when that view exists.
     */
    public void Show_CA_Input_Dialog()
    {

        int intentMode = accInfo.getCA_GENKEY_INPUT_MODE();

        if(accInfo.getCA_PW_INPUT_TYPE() == 1 && view != null)
        {
            ((EditText) view.findViewById(R.id.ET_CApw)).setKeyListener(TPUtil.getNumberKeyListen());
            ((EditText) view.findViewById(R.id.ET_CAComfirmpw)).setKeyListener(TPUtil.getNumberKeyListen());
        }
        if ((2 == intentMode) || (3 == intentMode) || (5 == intentMode))
        {
            Check_CA_DATE_INPUT();
        }
        else if(1 == intentMode)
        {
            Check_CA_PW_INPUT();
        }
    }


    /**
     * Birthday dialog for input modes 2, 3 and 5. Modes 2 and 3 need a value longer than 7
     * characters that equals the stored birthday. Mode 2 then orders or renews with the fixed
     * password, and mode 3 moves on to Check_CA_PW_INPUT for a password the user chooses. Mode 5
     * asks for month and day and passes the text unchecked to OrderCA as userData, or renews when
     * status is UPDATE_CA.
     */
    private void Check_CA_DATE_INPUT() {

        LayoutInflater factory = LayoutInflater.from(icaHelper
                .getMyActivity());
        final View view = factory.inflate(R.layout.twca_order_check_date,
                null);

        final int intentMode = accInfo.getCA_GENKEY_INPUT_MODE();
        if ((2 == intentMode) || (3 == intentMode) || (5 == intentMode)) {
            LinearLayout view_input_birthday = (LinearLayout) view
                    .findViewById(R.id.layout_twca_order_birthday);
            if (view_input_birthday != null) {
                ET_BIRTHDAY = (EditText) view
                        .findViewById(R.id.et_twca_order_birthday);

                //隱藏密碼功能
                if(accInfo.getHideBirthday()) {
                    // With hiding on, the field shows asterisks while changePwd builds the real
                    // digits in userKeyinPwd. The watcher writes the masked text back into the
                    // field and moves the cursor to its end.
                    ET_BIRTHDAY.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (!changeAfter) {
                                String cc = s.toString();
                                ET_BIRTHDAY.setText(changePwd(cc));
                                ET_BIRTHDAY.setSelection(s.length());
                                changeAfter = false;
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                }

                // Mode 5 hides the date-picker button, because only the four month-and-day digits
                // are typed.
                if (5 == intentMode) {
                    ET_BIRTHDAY.setHint("出生月日共4碼");
                    Button btn = (Button) view
                            .findViewById(R.id.btn_date_select);
                    btn.setVisibility(View.GONE);
                } else {
                    view_input_birthday
                            .setVisibility(LinearLayout.VISIBLE);

                    Button btn = (Button) view
                            .findViewById(R.id.btn_date_select);
                    btn.setOnClickListener(listen_date);

                }
            }

            TextView text = (TextView) view
                    .findViewById(R.id.tv_twca_order);
            text.setText(accInfo
                    .getMessage("TWCA_ORDER_INPUT_DATE_MSG"));
        }


        String title;
        if (status == UPDATE_CA)
            title = ACCInfo.getMessage("TWCA_UPDATE_INPUT_TITLE");
        else
            title = ACCInfo.getMessage("TWCA_ORDER_INPUT_TITLE");


        if(notifyStatus(ICAOrder.Status.showCaDateInputDialog,TWCAOrder.this)) return;
        icaHelper.getAlertDialogBuilder()
                .setTitle(accInfo.getMessage(title))
                .setView(view)
                .setPositiveButton("確　定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                if ((2 == intentMode) || (3 == intentMode) ||(5 == intentMode)) {
                                    String inputDate = ((EditText) view
                                            .findViewById(R.id.et_twca_order_birthday)).getText()
                                            .toString().trim();

                                    //隱藏密碼時改用實際輸入的生日
                                    if(accInfo.getHideBirthday())
                                    {
                                        // With hiding on, the field holds asterisks, so validation
                                        // has to use the collected digits instead.
                                        inputDate = userKeyinPwd;
                                    }

                                    if ((2 == intentMode) || (3 == intentMode) ) {
                                        if ((inputDate.length() > 7)
                                                && user.getBIRTHDAY().equals(
                                                inputDate)) {
                                            // Resets the stage so that a later acknowledged error
                                            // dialog only refreshes the view.
                                            order_stage = 0;
                                            // If the status listener consumes the success event,
                                            // neither the order nor the next input step is started
                                            // here.
                                            if(!notifyStatus(ICAOrder.Status.validateCaInputSuccess,TWCAOrder.this))
                                            {
                                                if ((2 == intentMode)) {
                                                    pwd = "1234";
                                                    if (status == UPDATE_CA)
                                                        CAupdate();
                                                    else
                                                        OrderCA();
                                                } else if ((3 == intentMode))
                                                    Check_CA_PW_INPUT();
                                            }
                                        } else {
                                            // Stage 1 makes the error dialog's OK reopen
                                            // Show_CA_Input_Dialog through init_handler.
                                            order_stage = 1;

                                            notifyStatus(ICAOrder.Status.validateCaInputFailed,TWCAOrder.this);
                                            if(onCaOrderCallback != null ?
                                                    !onCaOrderCallback.onValidateInputFailed((status == UPDATE_CA)?ICAOrder.Status.caUpdateValidateFailed:ICAOrder.Status.caApplyValidateFailed)
                                                    : true)
                                            {
                                                icaHelper
                                                        .getAlertDialogBuilder()
                                                        .setTitle(
                                                                ACCInfo.getMessage("MSG_NOTIFICATION"))
                                                        .setMessage(
                                                                ACCInfo.getMessage("TWCA_MSG_BIRTHDAY_ERROR"))
                                                        .setPositiveButton(ACCInfo.getMessage("OK"),
                                                                new DialogInterface.OnClickListener() {

                                                                    public void onClick(
                                                                            DialogInterface dialog,
                                                                            int whichButton) {
                                                                        dialog.dismiss();
                                                                        init_handler.sendEmptyMessage(order_stage);
                                                                    }
                                                                })
                                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                                                            @Override
                                                            public void onCancel(DialogInterface dialog) {

                                                                onCaCancel((status == UPDATE_CA)?ICAOrder.Status.cancelCaUpdate:ICAOrder.Status.cancelCaApply);
                                                            }
                                                        }).show();
                                            }

                                        }
                                    }
                                    else
                                    {
                                        if(!notifyStatus(ICAOrder.Status.validateCaInputSuccess,TWCAOrder.this))
                                        {
                                            pwd = "1234";
                                            if(status == UPDATE_CA)
                                                CAupdate();
                                            else
                                                OrderCA(inputDate);
                                        }


                                    }
                                }

                            }
                        })
                        .setNegativeButton(ACCInfo.getMessage("CANCEL"),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {

                                        onCaCancel((status == UPDATE_CA)?ICAOrder.Status.cancelCaUpdate:ICAOrder.Status.cancelCaApply);
                                        dialog.dismiss();
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                        onCaCancel((status == UPDATE_CA)?ICAOrder.Status.cancelCaUpdate:ICAOrder.Status.cancelCaApply);
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Password-and-confirmation dialog. In input modes 1 and 3 both fields must be non-empty, stay
     * within the CA_PW_LIMIT bounds when those are enabled, and match each other. The typed value
     * then becomes pwd, the CSR password for OrderCA or CAupdate. Every rejection sets order_stage
     * to 2, so acknowledging the error reopens this dialog through init_handler.
     */
    private void Check_CA_PW_INPUT() {
        final int intentMode = accInfo.getCA_GENKEY_INPUT_MODE();
        LayoutInflater factory = LayoutInflater.from(icaHelper
                .getMyActivity());
        final View view = factory.inflate(R.layout.twca_order_check_pw,
                null);

        // With long-touch display, the layout's own fields are hidden and replaced by eye-icon
        // layouts, one added to each row container.
        if(accInfo.isLongTouchShowPw)
        {
            layoutPassNewEdit = createLayoutShowPW();
            layoutPassEdit = createLayoutShowPW();
            passNewEdit = (EditText)layoutPassNewEdit.findViewById(R.id.et_show_mp);
            passEdit = (EditText)layoutPassEdit.findViewById(R.id.et_show_mp);
            passNewEdit.setHint("請自行設定憑證密碼");
            passEdit.setHint("請再次輸入憑證密碼");
            view.findViewById(R.id.ET_CApw).setVisibility(View.GONE);
            view.findViewById(R.id.ET_CAComfirmpw).setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            layoutPassNewEdit.setLayoutParams(lp);
            layoutPassEdit.setLayoutParams(lp);


            LinearLayout layout_pw1 = (LinearLayout) view
                    .findViewById(R.id.layout_twca_order_pw1);
            layout_pw1.addView(layoutPassNewEdit);
            LinearLayout layout_pw2 = (LinearLayout) view
                    .findViewById(R.id.layout_twca_order_pw2);
            layout_pw2.addView(layoutPassEdit);


        }
        else
        {
            passNewEdit = (EditText) view.findViewById(R.id.ET_CApw);
            passEdit = (EditText) view.findViewById(R.id.ET_CAComfirmpw);
        }


        String message = ACCInfo.getMessage("CUSTOM_CA_PW_HINT");
        if(message != null && !message.equals("") && !message.equals("CUSTOM_CA_PW_HINT")){
            passNewEdit.setHint(message);
        }

        // Either PW_KEY_LIMIT or a CA_PW_INPUT_TYPE of 1 makes both fields digit-only.
        if (accInfo.getPW_KEY_LIMIT() || accInfo.getCA_PW_INPUT_TYPE() == 1) {
            passNewEdit.setKeyListener(TPUtil.getNumberKeyListen());
            passEdit.setKeyListener(TPUtil.getNumberKeyListen());
        }
        // ESUN caps both fields at 10 characters and greys their hints.
        if (accInfo.getTPProdID().toUpperCase().equals("ESUN")) {

            passNewEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10)});

        passEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10)});
           passNewEdit.setHintTextColor(Color.GRAY);
           passEdit.setHintTextColor(Color.GRAY);


        }

        // Only modes 1 and 3 reveal the password rows. In any other mode the dialog still appears,
        // but its OK button does nothing.
        if ((1 == intentMode) || (3 == intentMode)) {

            LinearLayout view_input_pw1 = (LinearLayout) view
                    .findViewById(R.id.layout_twca_order_pw1);
            if (view_input_pw1 != null) {

                view_input_pw1.setVisibility(LinearLayout.VISIBLE);
            }


            LinearLayout view_input_pw2 = (LinearLayout) view
                    .findViewById(R.id.layout_twca_order_pw2);
            if (view_input_pw2 != null) {

                view_input_pw2.setVisibility(LinearLayout.VISIBLE);
            }

            TextView text = (TextView) view
                    .findViewById(R.id.tv_twca_order);
            text.setText(accInfo
                    .getMessage("TWCA_ORDER_INPUT_PW_MSG"));
        }

        String title;
        if (status == UPDATE_CA)
            title = ACCInfo.getMessage("TWCA_UPDATE_INPUT_TITLE");
        else
            title = ACCInfo.getMessage("TWCA_ORDER_INPUT_TITLE");


        if(notifyStatus(ICAOrder.Status.showCaPwInputDialog,TWCAOrder.this)) return;
        icaHelper.getAlertDialogBuilder()
                .setTitle(accInfo.getMessage(title))
                .setView(view)
                .setPositiveButton("確　定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                if ((1 == intentMode) || (3 == intentMode)) {
                                    pwd = passNewEdit
                                            .getText().toString().trim();
                                    String rePwd = passEdit
                                            .getText().toString().trim();

                                    if ((pwd.length() > 0)
                                            && (rePwd.length() > 0)) {


                                        // Length rule: a password shorter than CA_PW_LIMIT_MIN
                                        // fails, and one longer than CA_PW_LIMIT_MAX fails only
                                        // when that maximum is positive. With min 6 and max 12, 5
                                        // characters fail, 12 pass and 13 fail. With max 0, any
                                        // length from 6 up passes.
                                        if(accInfo.getCA_PW_LIMIT() && (
                                                ((pwd.length() < accInfo.getCA_PW_LIMIT_MIN()) ||
                                                        (accInfo.getCA_PW_LIMIT_MAX() > 0 && pwd.length() > accInfo.getCA_PW_LIMIT_MAX()))))
                                        {
                                            String PWD_MIN_LIMIT = "";
                                            String PWD_MAX_LIMIT = "";

                                            order_stage = 2;

                                            // A zero bound is passed to the CA_DL_PWD_LIMIT2
                                            // message as an empty string.
                                            if(accInfo.getCA_PW_LIMIT_MIN() != 0)
                                            {
                                                PWD_MIN_LIMIT = String.valueOf(accInfo.getCA_PW_LIMIT_MIN());
                                            }

                                            if(accInfo.getCA_PW_LIMIT_MAX() != 0)
                                            {
                                                PWD_MAX_LIMIT = String.valueOf(accInfo.getCA_PW_LIMIT_MAX());
                                            }




                                            String CA_DL_PWD_LIMIT2 = accInfo.getMessage("CA_DL_PWD_LIMIT2",PWD_MIN_LIMIT,PWD_MAX_LIMIT);

                                            notifyStatus(ICAOrder.Status.validateCaInputFailed,TWCAOrder.this);
                                            if(onCaOrderCallback != null ?
                                                    !onCaOrderCallback.onValidateInputFailed((status == UPDATE_CA)?ICAOrder.Status.caUpdateValidateFailed:ICAOrder.Status.caApplyValidateFailed)
                                                    : true)
                                            {

                                                icaHelper
                                                        .getAlertDialogBuilder()
                                                        .setTitle(
                                                                accInfo.getMessage("MSG_NOTIFICATION"))
                                                        .setMessage(
                                                                CA_DL_PWD_LIMIT2)
                                                        .setPositiveButton(accInfo
                                                                        .getMessage("OK"),
                                                                new DialogInterface.OnClickListener() {

                                                                    public void onClick(
                                                                            DialogInterface dialog,
                                                                            int whichButton) {

                                                                        dialog.dismiss();
                                                                        init_handler.sendEmptyMessage(order_stage);
                                                                    }
                                                                })
                                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                                                            @Override
                                                            public void onCancel(DialogInterface dialog) {
                                                                dialog.dismiss();
                                                                onCaCancel((status == UPDATE_CA)?ICAOrder.Status.cancelCaUpdate:ICAOrder.Status.cancelCaApply);
                                                            }
                                                        })
                                                        .show();
                                            }

                                        }
                                        else if (pwd.equals(rePwd) == false) {
                                            order_stage = 2;
                                            notifyStatus(ICAOrder.Status.validateCaInputFailed,TWCAOrder.this);
                                            if(onCaOrderCallback != null ?
                                                    !onCaOrderCallback.onValidateInputFailed((status == UPDATE_CA)?ICAOrder.Status.caUpdateValidateFailed:ICAOrder.Status.caApplyValidateFailed)
                                                    : true)
                                            {

                                                icaHelper
                                                        .getAlertDialogBuilder()
                                                        .setTitle(
                                                                accInfo.getMessage("MSG_NOTIFICATION"))
                                                        .setMessage(
                                                                accInfo.getMessage("TWCA_ERR_COMPARE"))
                                                        .setPositiveButton(accInfo
                                                                        .getMessage("OK"),
                                                                new DialogInterface.OnClickListener() {

                                                                    public void onClick(
                                                                            DialogInterface dialog,
                                                                            int whichButton) {

                                                                        dialog.dismiss();
                                                                        init_handler.sendEmptyMessage(order_stage);
                                                                    }
                                                                })
                                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                                                            @Override
                                                            public void onCancel(DialogInterface dialog) {

                                                                onCaCancel((status == UPDATE_CA)?ICAOrder.Status.cancelCaUpdate:ICAOrder.Status.cancelCaApply);
                                                            }
                                                        }).show();
                                            }
                                        } else {
                                            // order_stage is reset before acting, so an earlier
                                            // rejection does not leave stage 2 behind for later
                                            // dialogs.
                                            if(!notifyStatus(ICAOrder.Status.validateCaInputSuccess,TWCAOrder.this))
                                            {
                                                order_stage = 0;
                                                if (status == UPDATE_CA)
                                                    CAupdate();
                                                else
                                                    OrderCA();
                                            }
                                        }
                                    } else {
                                        order_stage = 2;
                                        String ERR_EMPTY = "";

                                        if(status == UPDATE_CA)
                                            ERR_EMPTY = accInfo
                                                    .getMessage("TWCA_RENEW_ERR_EMPTY");
                                        else
                                            ERR_EMPTY = accInfo
                                                    .getMessage("TWCA_ERR_EMPTY");

                                        notifyStatus(ICAOrder.Status.validateCaInputFailed,TWCAOrder.this);
                                        if(onCaOrderCallback != null ?
                                                !onCaOrderCallback.onValidateInputFailed((status == UPDATE_CA)?ICAOrder.Status.caUpdateValidateFailed:ICAOrder.Status.caApplyValidateFailed)
                                                : true)
                                        {

                                            icaHelper
                                                    .getAlertDialogBuilder()
                                                    .setTitle(
                                                            accInfo.getMessage("MSG_NOTIFICATION"))
                                                    .setMessage(
                                                            ERR_EMPTY)
                                                    .setPositiveButton(
                                                            accInfo.getMessage("OK"),
                                                            new DialogInterface.OnClickListener() {

                                                                public void onClick(
                                                                        DialogInterface dialog,
                                                                        int whichButton) {

                                                                    init_handler.sendEmptyMessage(order_stage);
                                                                }
                                                            })
                                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                                                        @Override
                                                        public void onCancel(DialogInterface dialog) {
                                                            dialog.dismiss();
                                                            onCaCancel((status == UPDATE_CA)?ICAOrder.Status.cancelCaUpdate:ICAOrder.Status.cancelCaApply);
                                                        }
                                                    })
                                                    .show();
                                        }
                                    }

                                }

                            }
                        })
                        .setNegativeButton(ACCInfo.getMessage("CANCEL"),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {

                                        onCaCancel((status == UPDATE_CA)?ICAOrder.Status.cancelCaUpdate:ICAOrder.Status.cancelCaApply);
                                        dialog.dismiss();
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onCaCancel((status == UPDATE_CA)?ICAOrder.Status.cancelCaUpdate:ICAOrder.Status.cancelCaApply);
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Sends the TWCACHK telegram carrying the stored serial, CN and expiry. status becomes CHECK
     * first, so the reply is handled by the check branch. When no serial and no expiry are stored
     * and the stored CN equals the user ID, the FTIME file is reset and the CN is sent empty.
     */
    private void SendTPCommand() {
        String ca = DB_Utility.getCertSerial(context, coi.TPProdID,user.getID());
        String cn = DB_Utility.getCN(context, coi.TPProdID, user.getID());
        String CA_EXDATE = DB_Utility.getExpirationDate(context, coi.TPProdID,user.getID());
        if(ca.equals("") && cn.equals(user.getID()) && CA_EXDATE.equals(""))
        {
            ClearFTIME();
            cn = "";
        }

        status = CHECK;
        notifyStatus(ICAOrder.Status.startCaCheck);
        icaHelper.showProgressDialog(camsg);
        icaHelper.publishTPCommand(TWCAOrder.this, TPTelegram.TWCACHK(
                user.getID(), ca, cn, CA_EXDATE, coi.SN,
                ACCInfo.getInstance().getPhoneIP(), coi.PhoneIMEI,coi.TimeMargin,user.getKEY()));
    }

    /**
     * Publishes the registration telegram. Its reply is matched by the TWCAREG function-ID prefix,
     * and on success the handler marks the TWCA_GENKEY preference and clears the temporary data.
     */
    private void CAReg() {
        notifyStatus(ICAOrder.Status.startCaRegister);
        icaHelper.showProgressDialog("憑證註冊中,請稍候...");
        icaHelper.publishTPCommand(TWCAOrder.this, TPTelegram.TWCAREGCA(
                user.getID(), coi.SN, ACCInfo.getInstance().getPhoneIP(), coi.PhoneIMEI,coi.TimeMargin,user.getKEY()));
    }

    /**
     * Returns false only when a serial is stored locally, checkCADate returns an empty string, and
     * the stored CA type is FSCA or empty. Callers then skip the check telegram. Every other case
     * returns true.
     */
    private boolean CheckCATYPE() {
        if (CheckCA()) {

            String DTime = DB_Utility.checkCADate(context, coi.TPProdID,
                    user.getID(), coi.TimeMargin);
            String mCaType = DB_Utility.getCATYPE(context, coi.TPProdID, user.getID());
            if (DTime.equals("") && (mCaType.equals("FSCA") || mCaType.equals("")))

                return false;
        }
        return true;
    }

    /**
     * islogin is cleared here whenever it was set together with MAM_CAP, so the once-a-day rule
     * applies only to the first call after login.
     */
    private boolean CheckOpenShow() {
        if (islogin && accInfo.getMAM_CAP()) {
            islogin = false;
            byte[] openDate = null;
            if (accInfo.getMAM_CAP()) {
                openDate = DB_Utility.getPreference(context, coi.TPProdID + "_" + user.getID() + "_CAOPEN");
            }
            if (openDate == null) {
                return true;
            }
            // GetDate yields four characters of the phone date string, so a decline stored on one
            // day stops matching once that value changes.
            if (IOUtility.readString(openDate).equals(GetDate())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Caches the ACCInfo singleton, then finds or migrates the certificate record for this product
     * and user.
     */
    private void Init() {
        accInfo = ACCInfo.getInstance();
        String prodid = coi.TPProdID;
        String uid = user.getID();
        this.ca_info = FS_DB_Utility.checkAndTransferOldCATable(icaHelper,prodid,uid);
    }

    private boolean CheckCA() {
        if (DB_Utility.checkCertSerialExit(context, coi.TPProdID,user.getID()))
            return true;
        else
            return false;
    }

    /**
     * Imports the issued certificate into a fresh twcalib and checks that the resulting key set
     * loads with pwd. It then writes CN, certificate, password, expiry, serial, key set, type and
     * status into ca_info and saves it. It returns OK on success, a twcalib error text for any
     * non-zero code, or FAIL if UTF-8 encoding fails; callers compare the result against OK.
     */
    private String saveCA(String key, String msg, String pwd) {
        try
        {

            twcalib lib = new twcalib();
            int errorcode = lib.Load(icaHelper.getMyActivity());
            if(errorcode == 0)
            {


                // Uses the key set and password kept from CSR creation together with the
                // certificate text from the server.
                errorcode = lib.ImportCert(key, pwd, msg, 4096);
                if (0 == errorcode) {
                    String ks = lib.getKeySet();
                    int rc = lib.LoadRSAKey(ks, pwd);
                    if (rc == 0) {

                        if(ca_info == null)
                        {

                            ca_info = CaInfo.createInstance(context, coi.TPProdID, user.getID(), "TWCA");
                        }

                        ca_info.pid = coi.TPProdID;
                        ca_info.uid = user.getID();
                        ca_info.ca_cn = lib.getCN();
                        ca_info.ca_cert = lib.getCert();
                        ca_info.ca_passwd = pwd;
                        ca_info.ca_expiration_date = lib.getNotafterLocalTime(8);
                        ca_info.ca_serial = lib.getHexSN();
                        ca_info.ca_pfx = ks.getBytes("UTF-8");
                        ca_info.ca_type = "TWCA";
                        ca_info.ca_status = "APPLY DONE";

                        Logger.debug("===== SAVE CA ======");
                        Logger.debug("cn = "+ ca_info.ca_cn);
                        Logger.debug("cert = "+ ca_info.ca_cert);
                        Logger.debug("expiration date = "+ ca_info.ca_expiration_date);
                        Logger.debug("serial = "+ ca_info.ca_serial);


                        FS_DB_Utility.saveFSCA(context,ca_info);
                        // Also records the CA type on the in-memory user, next to the stored
                        // record.
                        user.setCATYPE("TWCA");

                        return "OK";

                    } else {
                        return DB_Utility.getTWCAErrorCode(rc);
                    }

                } else {
                    return DB_Utility.getTWCAErrorCode(errorcode);
                }
            }
            else
            {
                return DB_Utility.getTWCAErrorCode(errorcode);
            }
        }
        catch(UnsupportedEncodingException e)
        {
            return "FAIL";
        }
    }

    /**
     * Removes the three temporary preferences written by SaveTmpCA. It runs after registration
     * succeeds and after a YTS apply fails. The keys join product ID, user ID and suffix with no
     * separator, unlike the underscore-joined keys used elsewhere.
     */
    private void ClearTmpCA() {

        try {
            DB_Utility.deletePreference(context, coi.TPProdID+user.getID()
                    + "twca_cn");
            DB_Utility.deletePreference(context, coi.TPProdID+user.getID()
                    + "twca_pwd");
            DB_Utility.deletePreference(context, coi.TPProdID+user.getID()
                    + "twca_key");
        } catch (Exception e) {
            icaHelper.showDialogMessage("清除暫存資料失敗");
        }

    }

    /**
     * Stores cn, pwd and key, so that CA_APPLICATION can still import the certificate when the
     * in-memory key or password is empty at reply time.
     */
    private void SaveTmpCA() {
        try {
            DB_Utility.setPreference(context, coi.TPProdID
                    + user.getID() +"twca_cn", IOUtility.readBytes(cn));
            DB_Utility.setPreference(context,coi.TPProdID+ user.getID()
                    + "twca_pwd", IOUtility.readBytes(pwd));
            DB_Utility.setPreference(context, coi.TPProdID+user.getID()
                    + "twca_key", key.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            icaHelper.showDialogMessage("儲存暫存資料失敗");
        }

    }

    /**
     * Password form built on getView's layout, used when CAPW is enabled. Both fields must be
     * non-empty and equal, and OrderCA then uses the typed password. Errors appear only as plain
     * messages, so after a mistake the form is not reopened.
     */
    private void ShowOrderDialog() 
    {
        if(notifyStatus(ICAOrder.Status.showCaApplyPwInputDialog,TWCAOrder.this)) return;
        icaHelper
                .getAlertDialogBuilder()
                .setTitle(accInfo.getMessage("TWCA_ORDER_INPUT_TITLE"))
                .setView(view)
                .setPositiveButton("確　定",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                pwd = ((EditText) view
                                        .findViewById(R.id.ET_CApw)).getText()
                                        .toString().trim();
                                String rePwd = ((EditText) view
                                        .findViewById(R.id.ET_CAComfirmpw))
                                        .getText().toString().trim();

                                if ((pwd.length() > 0) && (rePwd.length() > 0)) {

                                    if (pwd.equals(rePwd) == false) 
                                    {
                                        notifyStatus(ICAOrder.Status.validateCaInputFailed,TWCAOrder.this);
                                        if(onCaOrderCallback != null? onCaOrderCallback.onValidateInputFailed(ICAOrder.Status.caApplyValidateFailed) : false)
                                            return;
                                        icaHelper
                                        .showDialogMessage(accInfo
                                                .getMessage("TWCA_ERR_COMPARE"));
                                    }
                                    else
                                    {
                                        if(!notifyStatus(ICAOrder.Status.validateCaInputSuccess,TWCAOrder.this))
                                        {
                                            OrderCA();
                                        }
                                    }
                                } else {

                                    notifyStatus(ICAOrder.Status.validateCaInputFailed,TWCAOrder.this);
                                    if(onCaOrderCallback != null? onCaOrderCallback.onValidateInputFailed(ICAOrder.Status.caApplyValidateFailed) : false)
                                        return;
                                    icaHelper
                                    .showDialogMessage(accInfo
                                            .getMessage("TWCA_ERR_EMPTY"));
                                }

                            }
                        })
                        .setNegativeButton(ACCInfo.getMessage("CANCEL"),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {

                                        onCaCancel(ICAOrder.Status.cancelCaApply);
                                        dialog.dismiss();
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {

                        onCaCancel(ICAOrder.Status.cancelCaApply);

                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Confirmation step before ordering or renewing. Title, buttons and message follow status for
     * most products, while MLS uses an expiry or not-found message with the user ID inserted.
     * Without islogin or the static ShowCheckDialog flag, the action for input_type runs at once
     * with no dialog. Both flags are cleared either way.
     */
    private void ShowCheckDialog(final int input_type) {
        String title, CA_OK, CA_CANCEL, msg;
        // For a status other than ORDER_CA or UPDATE_CA, the non-MLS branch uses empty title,
        // button and message texts.
        if (!coi.TPProdID.equals("MLS")) {
            if (status == ORDER_CA) {
                title = ACCInfo.getMessage("TWCA_ORDER_TITLE");
                CA_OK = ACCInfo.getMessage("TWCA_ORDER_OK");
                CA_CANCEL = ACCInfo.getMessage("TWCA_ORDER_CANCEL");
                msg = ACCInfo.getMessage("CERT_CAN_APPLY_MSG3");
            } else if (status == UPDATE_CA) {
                title = ACCInfo.getMessage("TWCA_UPDATE_TITLE");
                CA_OK = ACCInfo.getMessage("TWCA_UPDATE_OK");
                CA_CANCEL = ACCInfo.getMessage("TWCA_UPDATE_CANCEL");
                msg = ACCInfo.getMessage("CERT_RENEW_MSG1");
            }
            else
            {
                title = "";
                CA_OK = "";
                CA_CANCEL = "";
                msg = "";
            }
        } else {
            if (DB_Utility.CheckCAExpire(context, coi.TPProdID, user.getID(),coi.TimeMargin)&&islogin) {
                title = ACCInfo.getMessage("MSG_NOTIFICATION");
                CA_OK = ACCInfo.getMessage("CA_ORDER_RN");
                CA_CANCEL = ACCInfo.getMessage("CA_ORDER_CANCEL");
                // replaceFirst takes a regular expression, so the brackets are escaped to match
                // the literal [0].
                msg = ACCInfo.getMessage("MLSCA_TW_EXPIRE").replaceFirst(
                        "\\[0\\]", user.getID());
            } else {
                title = ACCInfo.getMessage("MSG_NOTIFICATION");
                CA_OK = ACCInfo.getMessage("CA_ORDER_RN");
                CA_CANCEL = ACCInfo.getMessage("CA_ORDER_CANCEL");
                msg = ACCInfo.getMessage("MLSCA_TW_NOT_EXIT").replaceFirst(
                        "\\[0\\]", user.getID());
            }
        }
        //接口訊息優先顯示
        if(tele != null && !tele.SHOWMSG.equals("")) msg = tele.SHOWMSG;
        // Silent path: CHECK opens the input dialog via init_handler, SHOW_CA_INPUT_DIALOG orders
        // or renews with the fixed password, and CHECK_CA_PW_INPUT opens CheckCAPW.
        if(!islogin && !ShowCheckDialog)
        {

            if (input_type == CHECK)
                init_handler.sendEmptyMessage(SHOW_CA_INPUT_DIALOG);
            else if (input_type == SHOW_CA_INPUT_DIALOG) {
                pwd = "1234";

                if(status == UPDATE_CA)
                    CAupdate();
                else
                    OrderCA();
            }
            else if (input_type == CHECK_CA_PW_INPUT)
            {
                CheckCAPW();
            }
            islogin = false;
            ShowCheckDialog = false;
            return;
        }
        else
        {
            if(notifyStatus(ICAOrder.Status.showCaDialog,TWCAOrder.this)) return;
            icaHelper
                    .getAlertDialogBuilder()
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(CA_OK,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {

                                    if (input_type == CHECK)
                                        init_handler.sendEmptyMessage(SHOW_CA_INPUT_DIALOG);
                                    else if (input_type == SHOW_CA_INPUT_DIALOG) {
                                        pwd = "1234";

                                        if(status == UPDATE_CA)
                                            CAupdate();
                                        else
                                            OrderCA();
                                    }
                                    else if (input_type == CHECK_CA_PW_INPUT)
                                    {
                                        CheckCAPW();
                                    }
                                }
                            })
                            .setNegativeButton(CA_CANCEL,
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {

                                            notifyStatus(status == UPDATE_CA?ICAOrder.Status.cancelCaUpdate:ICAOrder.Status.cancelCaApply,TWCAOrder.this);
                                            // When neither listener handles the cancel, products
                                            // other than WLS, MLS and TAC show a cancel message,
                                            // and a refresh is posted one second later if islogin
                                            // is false. islogin is cleared right after show(), so
                                            // by the time this button is clicked it is false
                                            // unless setIsLoginState was called again in between.
                                            if(onCaOrderCallback != null ? !onCaOrderCallback.onCancel(status == UPDATE_CA?ICAOrder.Status.cancelCaUpdate:ICAOrder.Status.cancelCaApply) : true)
                                            {

                                                if (!coi.TPProdID.equals("WLS")
                                                        && !coi.TPProdID.equals("MLS")
                                                        && !coi.TPProdID.equals("TAC")) {
                                                    if (status == ORDER_CA) {
                                                        icaHelper
                                                                .showDialogMessage(accInfo
                                                                        .getMessage("TWCA_ORDER_CANCEL_MSG"));

                                                    } else if (status == UPDATE_CA) {
                                                        icaHelper
                                                                .showDialogMessage(accInfo
                                                                        .getMessage("TWCA_UPDATE_CANCEL_MSG"));
                                                    }
                                                }

                                                if (!islogin)
                                                    init_handler.sendEmptyMessageDelayed(CHECK,
                                                            1000);
                                            }
                                        }
                                    }).setCancelable(false).show();
            islogin = false;
            ShowCheckDialog = false;
        }
    }

    private void ShowOpenDialog() {
        icaHelper
                .getAlertDialogBuilder()
                .setTitle(ACCInfo.getMessage("TWCA_OPEN_TITLE"))
                .setMessage(ACCInfo.getMessage("TWCA_OPEN_MSG"))
                .setPositiveButton(ACCInfo.getMessage("TWCA_OPEN_OK"),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) 
                            {
                                if(notifyStatus(ICAOrder.Status.startOpenCa,TWCAOrder.this)) return;
                                DLG_handler.sendMessage(DLG_handler.obtainMessage(0, new String[] {
                                        "@OPENCA", "4" }));
                            }
                        })
                        .setNegativeButton(ACCInfo.getMessage("TWCA_OPEN_CANCEL"),
                                new DialogInterface.OnClickListener()
                                {

                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {

                                        if (accInfo.getMAM_CAP())
                                        {
                                            DB_Utility.setPreference(
                                                    context,coi.TPProdID+"_"+user.getID()+"_CAOPEN",
                                                    IOUtility.readBytes(GetDate()));

                                            icaHelper
                                            .showDialogMessage(accInfo
                                                    .getMessage("TWCA_OPEN_CANCEL_MSG"));
                                        }
                                        onCaCancel(ICAOrder.Status.cancelCaApply);
                                        dialog.dismiss();
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
    }

    /**
     * Logout confirmation. Accepting orders with the fixed password. Declining, when no listener
     * handles it and MAM_CAP is on, stores the LOGOUT_CANCELMSG preference that getView checks, so
     * the prompt does not return.
     */
    private void ShowLogoutDialog() {
        icaHelper
                .getAlertDialogBuilder()
                .setTitle("行動下單憑證註銷申請")
                .setMessage(ACCInfo.getMessage("TWCA_LOGOUT_MSG"))
                .setPositiveButton(ACCInfo.getMessage("TWCA_ORDER_OK"),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, 
                                                int whichButton) 
                            {
                                pwd = "1234";
                                OrderCA();
                            }
                        })
                        .setNegativeButton(ACCInfo.getMessage("TWCA_ORDER_CANCEL"),
                                new DialogInterface.OnClickListener() 
                                {

                                    public void onClick(DialogInterface dialog, 
                                                        int whichButton) {
                                        
                                        if(!onCaCancel(ICAOrder.Status.cancelCaApply))
                                        {
                                            if(accInfo.getMAM_CAP())
                                            {
                                                DB_Utility.setPreference(context,coi.TPProdID+"_"+user.getID()+"_LOGOUT_CANCELMSG",IOUtility.readBytes("1"));
                                                icaHelper
                                                .showDialogMessage(accInfo
                                                        .getMessage("TWCA_ORDER_CANCEL_MSG"));
                                            }
                                        }
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        
                        onCaCancel(ICAOrder.Status.cancelCaApply);
                        
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Takes the characters at indices 4 to 7 of the phone date-time string adjusted by TimeMargin;
     * a string shorter than 8 characters would throw.
     */
    private String GetDate() {
        String date = TPUtil.getPhoneDateTime(coi.TimeMargin);
        return date.substring(4, 8);
    }

    /**
     * Deletes and rewrites the encrypted FTIME file for UserGroup's mapped user with the current
     * phone time, then mirrors the same text in ACCInfo.
     */
    private void ClearFTIME() {
        UserInfo userMap = UserGroup.getInstance().getMapUserInfo();
        IOUtility.deleteFile(context, coi.TPProdID+"_"+userMap.getID()+"_FTIME",true);
        byte[] fByte = IOUtility.readBytes(TPUtil.getPhoneDateTime(coi.TimeMargin));
        IOUtility.saveFileWithEncrypt(context, coi.TPProdID+"_"+userMap.getID()+"_FTIME", fByte);
        accInfo.setFTIME(IOUtility.readString(fByte));
    }

    /**
     * Must run before any other method. It sets the shared helper, order info, user and context,
     * then loads ACCInfo and the certificate record. Returns this so calls can be chained.
     */
    @Override
    public ICAOrder initial(ICAHelper icaHelper,
                            UserInfo user, CAOrderInfo coi) {
        TWCAOrder.icaHelper = icaHelper;
        this.coi = coi;
        this.user = user;
        context = icaHelper.getMyActivity();
        Init();
        return this;
    }

    /**
     * Apply without extra user data; the non-YTS apply telegram then receives null.
     */
    public void OrderCA(){
        OrderCA(null);
    }

    /**
     * Applies for a certificate on a worker thread: it loads twcalib, makes a CSR with cn and pwd,
     * sets status to APPLICATION, saves the temporary data and publishes the apply telegram. YTS
     * first forces a 2048-bit key, reloads the stored CN, and sends its own telegram with the
     * birthday. userData goes only into the non-YTS telegram.
     */
    private void OrderCA(final String userData) {
        if(coi.TPProdID.toUpperCase().equals("YTS")
                || coi.TPProdID.toUpperCase().equals("MLS")
                ){
            icaHelper
                    .showProgressDialog("憑證申請中，約需要20秒鐘左右的時間，請您稍候…");
        }else{
            icaHelper
                    .showProgressDialog(accInfo.getMessageWithDefaultString("APPLY_CA_PROCESSING_MSG", "憑證申請中,請稍候..."));
        }
        new Thread(new Runnable() {
            public void run() {
                String errorMessage = "";
                twcalib lib = new twcalib();
                int result = lib.Load(icaHelper.getMyActivity());
                if (result == 0) {

                    // 產生CSR
                    if(coi.TPProdID.toUpperCase().equals("YTS")){
                        // The key size is written to the shared ACCInfo instance, not held
                        // locally.
                        accInfo.setCA_KEY_SIZE(2048);
                        cn = DB_Utility.getCN(context, coi.TPProdID, user.getID());
                    }
                    int derResult = lib.MakeCSR(accInfo.getCA_KEY_SIZE(), "CN=" + cn,
                            pwd);
                    if (derResult == 0) {
                        key = lib.getKeySet();
                        // status must be APPLICATION before publishing, so that a reply without a
                        // recognised function ID is routed to CA_APPLICATION.
                        status = APPLICATION;

                        SaveTmpCA();
                        notifyStatus(ICAOrder.Status.startCaApply);

                        if(coi.TPProdID.toUpperCase().equals("YTS")){
                            icaHelper.publishTPCommand(TWCAOrder.this,
                                    TPTelegram.YTSCAAPPLY(cn, lib.getCSR(), user.getID(), coi.SN,
                                            birthday, coi.PhoneIMEI,coi.TimeMargin, ACCInfo.getInstance().getPhoneIP()));
                        }else {
                            icaHelper.publishTPCommand(TWCAOrder.this,
                                    TPTelegram.TWCAAPPLY(cn, lib.getCSR(), user.getID(), coi.SN,
                                            ACCInfo.getInstance().getPhoneIP(), coi.PhoneIMEI, user.getKEY(),coi.TimeMargin,userData));
                        }

                    } else {
                        errorMessage = ACCInfo.getMessage("GET_CSR_FAIL");
                    }
                } else {
                    errorMessage = ACCInfo.getMessage("CA_DL_F");
                }
                // Load or CSR failure reports through both listeners; the progress dialog opened
                // above stays up on this path unless a listener closes it.
                if(!TextUtils.isEmpty(errorMessage)){
                    notifyStatus(ICAOrder.Status.caApplyFailed,TWCAOrder.this);
                    onCaProcessFailed(ICAOrder.Status.caApplyFailed,errorMessage);
                }
            }
        }).start();
    }

    /**
     * Birthday-only gate for renewal, used for TCS and when isUpdateGenkeyBirthday is set. A value
     * longer than 7 characters that equals the stored birthday renews at once. Otherwise an error
     * dialog appears, and its OK reports the validation failure and reopens this dialog unless the
     * callback returns true.
     */
    public void Check_UPDATE_CA_DATE_INPUT() {

        LayoutInflater factory = LayoutInflater.from(icaHelper
                .getMyActivity());
        final View view = factory.inflate(R.layout.twca_order_check_date,
                null);

        LinearLayout view_input_birthday = (LinearLayout) view
                .findViewById(R.id.layout_twca_order_birthday);
        if (view_input_birthday != null) {
            ET_BIRTHDAY = (EditText) view
                    .findViewById(R.id.et_twca_order_birthday);
            view_input_birthday.setVisibility(LinearLayout.VISIBLE);

            Button btn = (Button) view.findViewById(R.id.btn_date_select);
            btn.setOnClickListener(listen_date);

        }

        TextView text = (TextView) view.findViewById(R.id.tv_twca_order);
        text.setText(ACCInfo.getMessage("TWCA_ORDER_INPUT_DATE_MSG"));

        if(notifyStatus(ICAOrder.Status.showCaUpdateDateInputDialog,TWCAOrder.this)) return;
        icaHelper
                .getAlertDialogBuilder()
                .setTitle("憑證展期")
                .setView(view)
                .setPositiveButton("確　定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                String inputDate = ((EditText) view
                                        .findViewById(R.id.et_twca_order_birthday)).getText()
                                        .toString().trim();


                                if ((inputDate.length() > 7)
                                        && user.getBIRTHDAY().equals(
                                        inputDate)) {
                                    notifyStatus(ICAOrder.Status.validateCaInputSuccess,TWCAOrder.this);
                                    order_stage = 0;
                                    CAupdate();
                                } else {
                                    order_stage = 1;
                                    icaHelper
                                            .getAlertDialogBuilder()
                                            .setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
                                            .setMessage(ACCInfo.getMessage("TWCA_MSG_BIRTHDAY_ERROR"))
                                            .setPositiveButton(ACCInfo.getMessage("OK"),
                                                    new DialogInterface.OnClickListener() {

                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int whichButton) 
                                                        {
                                                            notifyStatus(ICAOrder.Status.validateCaInputFailed,TWCAOrder.this);
                                                            // This local status shadows the field and holds only
                                                            // the callback's answer.
                                                            boolean status = onCaOrderCallback != null
                                                                    ? onCaOrderCallback.onValidateInputFailed(ICAOrder.Status.caUpdateValidateFailed)
                                                                    : false;
                                                            dialog.dismiss();
                                                            if(!status)
                                                                Check_UPDATE_CA_DATE_INPUT();
                                                        }
                                                    })
                                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                                                        @Override
                                                        public void onCancel(DialogInterface dialog) {
                                                            onCaCancel(ICAOrder.Status.cancelCaUpdate);
                                                        }
                                                    }).show();
                                }

                            }

                        })
                        .setNegativeButton(ACCInfo.getMessage("CANCEL"),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        // Both listeners are notified directly rather than through
                                        // onCaCancel, so onCancel runs even when the status
                                        // listener already handled the event.
                                        notifyStatus(ICAOrder.Status.cancelCaUpdate,TWCAOrder.this);
                                        dialog.dismiss();
                                        if(onCaOrderCallback != null)
                                        {
                                            onCaOrderCallback.onCancel(ICAOrder.Status.cancelCaUpdate);
                                        }
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                        dialog.dismiss();
                        onCaCancel(ICAOrder.Status.cancelCaUpdate);
                    }
                }).show();
    }

    /**
     * Opens the custom date picker with initial values 1980, 6, 1. The picked values are stored in
     * mYear, mMonth and mDay, and updateDisplay writes them into the current ET_BIRTHDAY field.
     */
    private View.OnClickListener listen_date = new View.OnClickListener() {
        public void onClick(View v) {
            Calendar present = Calendar.getInstance();
            present.add(Calendar.DATE, -1);

            new DratetoCustomDatePickerDialog( icaHelper.getMyActivity(),
                    new DratetoCustomDatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(CustomDatePicker view, int year, int monthOfYear, int dayOfMonth) {

                            mYear = year;
                            mMonth = monthOfYear;
                            mDay = dayOfMonth;
                            updateDisplay();
                        }
                    }, 1980, 6, 1).show();
        }
    };

    /**
     * Main-thread reply dispatcher. It first offers the telegram to the status listener in a
     * bundle, and a true answer ends handling. A non-zero gateway or peter code shows
     * tele.message. Otherwise TWCARENEW, TWCAREG and YTSCA replies are matched by function ID, and
     * the rest by status: GET_CA imports directly, APPLICATION imports through CA_APPLICATION, and
     * CHECK branches on CACODE.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(),
            new Handler.Callback() {

                public boolean handleMessage(Message msg) {
                    tele = (TPTelegramData) msg.obj;
                    Bundle bundle = new Bundle();
                    bundle.putInt("status",status);
                    bundle.putString("userId",user.getID());
                    bundle.putSerializable("tele",tele);
                    bundle.putSerializable("TPTelegramData",tele);
                    if(notifyStatus(ICAOrder.Status.onCaTelegramCallback,TWCAOrder.this,bundle)) return true;
                    if (tele.gatewayCode == 0 && tele.peterCode == 0) {

                        if (tele.funcID.equals("TWCARENEW")) {
                            icaHelper.stopProgressDialog();

                            // On success the renewed certificate is imported with the key and pwd
                            // kept from CAupdate. The new serial is copied to the user, and then
                            // either registration follows (TWCA_REG) or success is reported and
                            // views are refreshed.
                            if (tele.CACODE.equals("0")) {
                                try {

                                    String DONE = saveCA(key, tele.CAMSG, pwd);
                                    if (DONE.equals("OK")) {

                                        String sn = DB_Utility.getCertSerial(
                                                context, coi.TPProdID, user.getID());
                                        user.setCACODE(sn);
                                        UpdateMessage = true;

                                        if (accInfo.isTWCA_REG()) {
                                            status = REG_CA;
                                            CAReg();
                                        } else {

                                            notifyStatus(ICAOrder.Status.caReNewSuccess,TWCAOrder.this,bundle);
                                            icaHelper
                                            .showDialogMessage("憑證展期成功!");
                                            if (mCallback != null) {
                                                mCallback.setRefresh();
                                            }
                                            if(onCaOrderCallback != null)
                                            {
                                                onCaOrderCallback.refreshView();
                                            }

                                        }
                                    } else {
                                        notifyStatus(ICAOrder.Status.caReNewFailed,TWCAOrder.this,bundle);
                                        onCaProcessFailed(ICAOrder.Status.caReNewFailed,"憑證展期失敗,請重新確認憑證狀態!");
                                    }
                                } catch (Exception e) {

                                    notifyStatus(ICAOrder.Status.caReNewFailed,TWCAOrder.this,bundle);
                                    onCaProcessFailed(ICAOrder.Status.caReNewFailed,"憑證展期失敗,請重新確認憑證狀態!");
                                }

                            } else {
                                notifyStatus(ICAOrder.Status.caReNewFailed,TWCAOrder.this);
                                onCaProcessFailed(ICAOrder.Status.caReNewFailed,tele.CAMSG);

                            }
                        } else if (tele.funcID.startsWith("TWCAREG")) {
                            icaHelper.stopProgressDialog();

                            // Success marks TWCA_GENKEY for this product and user and drops the
                            // temporary data before any message is shown.
                            if (tele.CACODE.equals("0")) {
                                DB_Utility.setPreference(
                                        context,
                                        coi.TPProdID + "_" +user.getID()
                                                + "_TWCA_GENKEY",
                                        IOUtility.readBytes("1"));

                                ClearTmpCA();


                                // A true answer skips the messages and refresh callbacks below,
                                // but the preference write and the cleanup above have already
                                // happened.
                                if(notifyStatus(ICAOrder.Status.caRegSuccess,TWCAOrder.this,bundle)) return true;

                                if (coi.TPProdID.equals("MLS")) {
                                    if (UpdateMessage) {
                                        icaHelper.showDialogMessage(accInfo
                                                .getMessage("MLSCA_RENEW_OK_MSG"));
                                    } else {
                                        icaHelper.showDialogMessage(accInfo
                                                .getMessage("MLSCA_ORDER_OK_MSG"));
                                    }
                                }
                                else
                                {
                                    if (UpdateMessage) {
                                        icaHelper.showDialogMessage(accInfo
                                                .getMessage("FS_DONE_renew_pkcsca"));
                                    } else {
                                        if(!notifyStatus(ICAOrder.Status.caApplyRegSuccess)) 
                                            icaHelper
                                            .showDialogMessage(accInfo
                                                    .getMessage("FS_DONE_apply_pkcsca"));
                                    }
                                }
                                if (mCallback != null) {
                                    mCallback.setRefresh();
                                }
                                if(onCaOrderCallback != null)
                                    onCaOrderCallback.refreshView();

                            } else {
                                notifyStatus(ICAOrder.Status.caRegFailed,TWCAOrder.this);
                                onCaProcessFailed(ICAOrder.Status.caRegFailed,tele.CAMSG);
                            }

                        } else if (tele.funcID.startsWith("YTSCA")) {

                            // The progress dialog is closed at the end in both outcomes. A failed
                            // server reply also clears the temporary data and, unless onFailed
                            // handles it, reopens the YTS birthday dialog.
                            if (tele.CACODE.equals("0")) {
                                String DONE = saveCA(key, tele.CAMSG, pwd);
                                if (DONE.equals("OK")) {

                                    notifyStatus(ICAOrder.Status.caApplySuccess,TWCAOrder.this,bundle);
                                    if (mCallback != null) {
                                        mCallback.setRefresh();
                                    }

                                    if(onCaOrderCallback != null)
                                    {
                                        onCaOrderCallback.refreshView();
                                    }
                                    if(showCaSuccessDialog)
                                        icaHelper.showDialogMessage("憑證申請成功！");

                                } else {
                                    notifyStatus(ICAOrder.Status.caApplyFailed,TWCAOrder.this);
                                    ClearTmpCA();
                                    onCaProcessFailed(ICAOrder.Status.caApplyFailed,"憑證匯入失敗！");
                                }

                            } else {
                                ClearTmpCA();

                                notifyStatus(ICAOrder.Status.caApplyFailed,TWCAOrder.this);
                                if(onCaOrderCallback != null ?(! onCaOrderCallback.onFailed(ICAOrder.Status.caApplyFailed,tele.CAMSG)):true){
                                    init_handler.sendEmptyMessage(SHOW_YTS_BIRTHDAY_INPUT);
                                    icaHelper.showDialogMessage(tele.CAMSG);
                                }

                            }
                            icaHelper.stopProgressDialog();
                        } else if (status == GET_CA) {
                            icaHelper.stopProgressDialog();
                            if (tele.CACODE.equals("0")) {
                                try {

                                    String DONE = saveCA(key, tele.CAMSG, pwd);
                                    if (DONE.equals("OK")) {
                                        notifyStatus(ICAOrder.Status.caGetSuccess,TWCAOrder.this,bundle);
                                        icaHelper
                                        .showDialogMessage("申請憑證成功,請妥善保留憑證密碼!");
                                    } else {
                                        notifyStatus(ICAOrder.Status.caGetFailed,TWCAOrder.this);
                                        onCaProcessFailed(ICAOrder.Status.caGetFailed,DONE);
                                        icaHelper.showDialogMessage(DONE);
                                    }
                                } catch (Exception e) {
                                    notifyStatus(ICAOrder.Status.caGetFailed,TWCAOrder.this);
                                    onCaProcessFailed(ICAOrder.Status.caGetFailed,"申請憑證失敗,請稍候再試。"+ tele.CAMSG);
                                }

                            } else {
                                notifyStatus(ICAOrder.Status.caGetFailed,TWCAOrder.this);
                                onCaProcessFailed(ICAOrder.Status.caGetFailed,tele.CAMSG);
                            }

                        } else if (status == APPLICATION) {
                            // Reply to an apply published by OrderCA. The certificate text in
                            // CAMSG is imported by CA_APPLICATION, which may go on to
                            // registration.
                            icaHelper.stopProgressDialog();
                            if (tele.CACODE.equals("0")) {
                                notifyStatus(ICAOrder.Status.caApplySuccess,TWCAOrder.this,bundle);
                                CA_APPLICATION(tele.CAMSG);

                            }
                            else {
                                notifyStatus(ICAOrder.Status.caApplyFailed,TWCAOrder.this);
                                onCaProcessFailed(ICAOrder.Status.caApplyFailed,tele.CAMSG);
                            }

                        } else if (status == CHECK) {
                            // Check reply codes: 100 opens the order window with the server CN,
                            // and 101 fetches the certificate when TWGETCA is set, or lets FBS
                            // re-check once. 102 offers renewal, 104 imports CADATA and may show
                            // the open prompt, and 105 shows the open prompt. 200 and any other
                            // code are reported as failures showing the code and message.
                            icaHelper.stopProgressDialog();


                            if (tele.CACODE.equals("100")) {
                                cn = tele.CAMSG;
                                status = ORDER_CA;

                                    showWindow(tele.CACODE);

                            } else if (tele.CACODE.equals("101")) {

                                if (accInfo.getTWGETCA()) {
                                    icaHelper
                                            .showProgressDialog(camsg);
                                    status = GET_CA;
                                    cn = tele.CAMSG;
                                    icaHelper.publishTPCommand(TWCAOrder.this,
                                            TPTelegram.TWCAGET(cn, user.getID(), coi.SN,
                                                    ACCInfo.getInstance()
                                                            .getPhoneIP(),
                                                    coi.PhoneIMEI,coi.TimeMargin));
                                }
                                else if (accInfo.getTPProdID().equals("FBS")) {

                                    // FBS re-checks after resetting FTIME when no serial is stored
                                    // locally, or when the server's CANO differs from the stored
                                    // serial.
                                    if (!DB_Utility.checkCertSerialExit(context,
                                            coi.TPProdID, user.getID())) {

                                        // doErrorCheck allows only one such re-check per instance.
                                        if (!doErrorCheck) {

                                            ClearFTIME();

                                            checkCA();

                                            doErrorCheck = true;
                                        }
                                    } else {


                                        if (!tele.CANO.equals(DB_Utility
                                                .getCertSerial(context,
                                                        coi.TPProdID, user.getID()))) {
                                            if (!doErrorCheck) {

                                                ClearFTIME();

                                                checkCA();    //重新查詢


                                                doErrorCheck = true;
                                            }
                                        }
                                    }

                                }

                                // After code 101, account managers are sent to the ACCOUNT_MANAGER
                                // view. Otherwise, with TWCA_SINGLE, a message appears when no
                                // serial is stored locally.
                                if (isAccountManager) {

                                    icaHelper.changeView("ACCOUNT_MANAGER", null, null, null);
                                } else {

                                    if(accInfo.isTWCA_SINGLE())
                                    {

                                        if(!DB_Utility.checkCertSerialExit(context, coi.TPProdID, user.getID()))
                                        {
                                            icaHelper.showDialogMessage(ACCInfo.getMessage("CERT_RENEW_MSG2"));
                                        }
                                    }
                                }
                            } else if (tele.CACODE.equals("102")) {
                                status = UPDATE_CA;
                                cn = tele.CAMSG;
                                String TB_MSG = "";
                                String MSG_OK = "";
                                String MSG_CANCEL = "";
                                // MLS and TBB use their own renewal message keys and renewal
                                // button labels, and MLS also inserts the user ID at [1]. Other
                                // products use the default renewal message and labels.
                                if (coi.TPProdID.equals("MLS")) {
                                    TB_MSG = DB_Utility
                                            .GetUpdateMsg(context,
                                                    coi.TPProdID,
                                                    user.getID(),
                                                    "MLSCA_TW_NEED_RENEW")
                                                    .replaceFirst("\\[1\\]",
                                                            user.getID());
                                    MSG_OK = accInfo
                                            .getMessage("TWCA_UPDATE_RN");
                                    MSG_CANCEL = accInfo
                                            .getMessage("TWCA_UPDATE_PAUSE");
                                } else if (coi.TPProdID.equals("TBB")) {
                                    TB_MSG = DB_Utility
                                            .GetUpdateMsg(context,
                                                    coi.TPProdID,
                                                    user.getID(),
                                                    "TBBCA_TW_NEED_RENEW");
                                    MSG_OK = accInfo
                                            .getMessage("TWCA_UPDATE_RN");
                                    MSG_CANCEL = accInfo
                                            .getMessage("TWCA_UPDATE_PAUSE");
                                } else {
                                    TB_MSG = DB_Utility.GetUpdateMsg(context,
                                            coi.TPProdID, user.getID());
                                    MSG_OK = accInfo
                                            .getMessage("TWCA_UPDATE_OK");
                                    MSG_CANCEL = accInfo
                                            .getMessage("TWCA_UPDATE_CANCEL");
                                }

                                // A server-supplied SHOWMSG takes precedence. If the resulting
                                // text is empty no dialog appears, and the failure message then
                                // depends on TWCA_SINGLE.
                                if(!tele.SHOWMSG.equals("")) TB_MSG = tele.SHOWMSG;

                                if (!TB_MSG.equals("")) {
                                    if(notifyStatus(ICAOrder.Status.showCaUpdateDialog,TWCAOrder.this)) return true;
                                    // The FBS dialog has only a positive button and checks its
                                    // input options in its own order. HNS with mode 2 is handled
                                    // here, while isUpdateGenkeyBirthday is not.
                                    if (coi.TPProdID.equals("FBS")) {
                                        notifyStatus(ICAOrder.Status.showCaUpdateDialog);
                                        icaHelper
                                                .getAlertDialogBuilder()
                                                .setTitle(accInfo.getMessage("MSG_NOTIFICATION"))
                                                .setMessage(TB_MSG)
                                                .setPositiveButton(MSG_OK,
                                                        new DialogInterface.OnClickListener() {

                                                            public void onClick(DialogInterface dialog,
                                                                                int whichButton) {

                                                                if (accInfo
                                                                        .isTWCA_GENKEY_LOGINPW()) {
                                                                    CheckCAPW_UPDATE("LOGINPW");
                                                                }
                                                                else if (accInfo.isTWCA_GENKEY_LOGINPW_BIRTHDAY())
                                                                {
                                                                    if(accInfo.getTPProdID().equals("RSC"))
                                                                    {
                                                                        CAupdate();
                                                                    }
                                                                    else
                                                                        CheckCA_PW_BIRTHDAY_UPDATE();
                                                                }
                                                                else if (accInfo.getCA_GENKEY_INPUT_MODE() == 3)
                                                                {
                                                                    CheckCAPW_UPDATE("CAPW");
                                                                }
                                                                else if (coi.TPProdID.toUpperCase().equals("TCS"))
                                                                {
                                                                    Check_UPDATE_CA_DATE_INPUT();
                                                                }
                                                                else if (coi.TPProdID.toUpperCase().equals("HNS") && accInfo.getCA_GENKEY_INPUT_MODE() == 2)
                                                                {
                                                                    Show_CA_Input_Dialog();
                                                                }
                                                                else
                                                                {

                                                                    CAupdate();
                                                                }

                                                            }
                                                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                                            @Override
                                            public void onCancel(DialogInterface dialog) {

                                                onCaCancel(ICAOrder.Status.cancelCaUpdate);

                                                dialog.dismiss();
                                            }
                                        }).show();
                                    } else {
                                        if(notifyStatus(ICAOrder.Status.showCaUpdateDialog,TWCAOrder.this)) return true;
                                        icaHelper
                                                .getAlertDialogBuilder()
                                                .setTitle(
                                                        accInfo.getMessage("MSG_NOTIFICATION"))
                                                .setMessage(TB_MSG)
                                                .setPositiveButton(MSG_OK,
                                                        new DialogInterface.OnClickListener() {

                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int whichButton) {

                                                                if (accInfo
                                                                        .isTWCA_GENKEY_LOGINPW()) {
                                                                    // SUS skips the login-password prompt and renews at
                                                                    // once.
                                                                    if(coi.TPProdID.equals("SUS"))
                                                                    {
                                                                        CAupdate();
                                                                    }
                                                                    else
                                                                    {
                                                                        CheckCAPW_UPDATE("LOGINPW");
                                                                    }
                                                                }
                                                                else if (accInfo.isTWCA_GENKEY_LOGINPW_BIRTHDAY())
                                                                {
                                                                    if(accInfo.getTPProdID().equals("RSC"))
                                                                    {
                                                                        CAupdate();
                                                                    }
                                                                    else
                                                                        CheckCA_PW_BIRTHDAY_UPDATE();
                                                                }
                                                                else if (accInfo.getCA_GENKEY_INPUT_MODE() == 3)
                                                                {
                                                                    CheckCAPW_UPDATE("CAPW");
                                                                }
                                                                else if(coi.TPProdID.toUpperCase().equals("TCS") || accInfo.isUpdateGenkeyBirthday)
                                                                {
                                                                    Check_UPDATE_CA_DATE_INPUT();
                                                                }
                                                                else
                                                                {
                                                                    CAupdate();
                                                                }

                                                            }
                                                        })
                                                        .setNegativeButton(
                                                                MSG_CANCEL,
                                                                new DialogInterface.OnClickListener() {

                                                                    public void onClick(
                                                                            DialogInterface dialog,
                                                                            int whichButton) {

                                                                        if(!onCaCancel(ICAOrder.Status.cancelCaUpdate))
                                                                        {
                                                                            if (!coi.TPProdID.equals("MLS") ) {
                                                                                // The cancel message is never shown for MLS. It is
                                                                                // shown to users who are not account managers, or to
                                                                                // account managers while islogin is set.
                                                                                if (!isAccountManager||islogin) {

                                                                                    icaHelper
                                                                                    .showDialogMessage(accInfo
                                                                                            .getMessage("TWCA_UPDATE_CANCEL_MSG"));
                                                                                }
                                                                            }
                                                                        }
                                                                        icaHelper.stopProgressDialog();

                                                                        dialog.dismiss();
                                                                    }
                                                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                                            public void onCancel(DialogInterface dialog) {
                                                dialog.dismiss();
                                                onCaCancel(ICAOrder.Status.cancelCaUpdate);
                                            }
                                        }).show();
                                    }
                                } else if (accInfo.isTWCA_SINGLE()) {
                                    onCaProcessFailed(ICAOrder.Status.noReNewMsg, ACCInfo.getMessage("CERT_RENEW_MSG2"));
                                } else {
                                    onCaProcessFailed(ICAOrder.Status.noReNewMsg, ACCInfo.getMessage("CERT_RENEW_MSG3"));
                                }
                            }
                            else if(tele.CACODE.equals("104")){

                                // Code 104 carries the certificate in CADATA, which is imported
                                // first. MAM_CAP, or a multi-securities CAP account, then
                                // continues to the open prompt; other accounts only close the
                                // progress dialog.
                                CA_APPLICATION(tele.CADATA);

                                if(accInfo.getMAM_CAP()){
                                    status = OPEN_CA;
                                    showWindow(tele.CACODE);
                                }else{
                                    if(accInfo.isMultiSecurities() && coi.TPProdID.equals("CAP")){
                                        status = OPEN_CA;
                                        showWindow(tele.CACODE);
                                    }else{
                                        icaHelper.stopProgressDialog();
                                    }
                                }
                            }
                            else if(tele.CACODE.equals("105")){
                                status = OPEN_CA;
                                showWindow(tele.CACODE);
                            }
                            else if(tele.CACODE.equals("200")){
                                notifyStatus(ICAOrder.Status.caCheckFailed,TWCAOrder.this);
                                onCaProcessFailed(ICAOrder.Status.caCheckFailed,"參數錯誤 : "+ tele.CAMSG);
                            }
                            else 
                            {
                                notifyStatus(ICAOrder.Status.caCheckFailed,TWCAOrder.this);
                                onCaProcessFailed(ICAOrder.Status.caCheckFailed,"("+ tele.CACODE + ")"+ tele.CAMSG);
                            }
                        }
                    } else {
                        // Transport-level error: the progress dialog is closed and tele.message is
                        // reported, whatever the function ID or status.
                        icaHelper.stopProgressDialog();

                        notifyStatus(ICAOrder.Status.telegramCallbackFailed,TWCAOrder.this);
                        onCaProcessFailed(ICAOrder.Status.telegramCallbackFailed,tele.message);

                    }
                    return true;
                }
            });

    //ITPView callback的handler
    private final Handler DLG_handler = new Handler(Looper.getMainLooper(),
            new Handler.Callback() {

                // msg.obj must be a String array. It is passed as the command list when switching
                // to the ACCOUNT_GLIST view.
                public boolean handleMessage(Message msg) {
                    String[] cmds = (String[]) msg.obj;
                    icaHelper.changeView("ACCOUNT_GLIST", itpView, user, cmds);
                    return true;
                }
            });

    //依訊息代碼開啟對應輸入對話窗的handler
    private final Handler init_handler = new Handler(Looper.getMainLooper(),
            new Handler.Callback() {

                public boolean handleMessage(Message msg) {
                    // Codes are the message constants declared above. CHECK and unknown codes only
                    // refresh the view, so order_stage 0 has the same effect as any unrecognised
                    // code.
                    switch (msg.what) {
                        case CHECK:
                            icaHelper.refreshView();
                            break;
                        case SHOW_CA_INPUT_DIALOG:
                            Show_CA_Input_Dialog();
                            break;
                        case CHECK_CA_PW_INPUT:
                            Check_CA_PW_INPUT();
                            break;
                        case SHOW_YTS_BIRTHDAY_INPUT:
                            showBirthdayInputDialog();
                            break;
                        default:
                            icaHelper.refreshView();
                            break;
                    }
                    return true;
                }
            });


    public void setTpView(ITPView itpView) {
        this.itpView = itpView;
    }

    /**
     * YTS apply dialog. The birthday must be six or more digits only: 690701 passes, while
     * 69-07-01 and 69071 fail. It is kept in birthday for the YTS telegram, and the order uses the
     * fixed password. Cancel also tells the login action that the apply was abandoned, using the
     * field if set or else a context that implements TPLoginAction.
     */
    protected void showBirthdayInputDialog() {
        LayoutInflater factory = LayoutInflater
                .from(icaHelper.getMyActivity());
        final View birthdayView = factory.inflate(R.layout.yts_birthday, null);

        if(notifyStatus(ICAOrder.Status.showCaDateInputDialog,TWCAOrder.this)) return;
        icaHelper
                .getAlertDialogBuilder()
                .setTitle(accInfo.getMessage("TWCA_ORDER_INPUT_TITLE"))
                .setView(birthdayView)
                .setPositiveButton(ACCInfo.getMessage("OK"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                birthday = ((EditText) birthdayView
                                        .findViewById(R.id.ET_Birthday))
                                        .getText().toString().trim();
                                // matches() requires the whole trimmed text to fit, so any
                                // non-digit anywhere rejects it.
                                Pattern pattern = Pattern.compile("[\\d]{6,}");
                                Matcher matcher = pattern.matcher(birthday);
                                if (matcher.matches()) {
                                    notifyStatus(ICAOrder.Status.validateCaInputSuccess,TWCAOrder.this);
                                    pwd = "1234";
                                    OrderCA();
                                } else {
                                    notifyStatus(ICAOrder.Status.validateCaInputFailed,TWCAOrder.this);
                                    if(onCaOrderCallback != null ?
                                            !onCaOrderCallback.onValidateInputFailed(ICAOrder.Status.caApplyValidateFailed)
                                            : true)
                                    {
                                        icaHelper
                                                .getAlertDialogBuilder()
                                                .setTitle(
                                                        accInfo.getMessage("MSG_NOTIFICATION"))
                                                .setMessage(
                                                        accInfo.getMessage("YTSTWCA_BIRTHDAY_ERR"))
                                                .setPositiveButton(accInfo.getMessage("OK"),
                                                        new DialogInterface.OnClickListener() {

                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int whichButton) {

                                                                dialog.dismiss();
                                                                init_handler.sendEmptyMessage(SHOW_YTS_BIRTHDAY_INPUT);
                                                            }
                                                        })
                                                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {
                                                        onCaCancel(ICAOrder.Status.cancelCaApply);
                                                    }

                                                }).show();

                                    }
                                }

                            }
                        })
                .setNegativeButton(ACCInfo.getMessage("CANCEL"),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                dialog.dismiss();
                                onCaCancel(ICAOrder.Status.cancelCaApply);
                                if (tpLoginAction != null) {
                                    tpLoginAction.onCaApplyCancel(user);
                                } else if(context instanceof TPLoginAction) {
                                    ((TPLoginAction) context).onCaApplyCancel(user);
                                }
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                dialog.dismiss();
                onCaCancel(ICAOrder.Status.cancelCaApply);
                if (tpLoginAction != null) {
                    tpLoginAction.onCaApplyCancel(user);
                } else if (context instanceof TPLoginAction) {
                    ((TPLoginAction) context).onCaApplyCancel(user);
                }
            }
        }).setCancelable(false).show();
    }

    @Override
    public ICACallBack.CAType getCAType()
    {
        return ICACallBack.CAType.TWCA;
    }

    @Override
    public void onPublishCommandFail(String TAG,String TPCommand,int cmdID,boolean isSocketCancle)
    {

    }

    /**
     * Closes the progress dialog and reports the timed-out command in a bundle to the status
     * listener only; no default message is shown.
     */
    @Override
    public void callbackTimeout(String arg0,String arg1)
    {
        icaHelper.stopProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putString("command",arg1);
        notifyStatus(ICAOrder.Status.telegramCallbackFailed,TWCAOrder.this,bundle);
    }

    /**
     * Imports the certificate text in msg. When key or pwd is empty in memory, it is read back
     * from the temporary preferences SaveTmpCA wrote. On success the serial is copied to the user
     * and registration or the success message follows. On failure the saveCA error text is shown
     * unless the status listener handles it.
     */
    private void CA_APPLICATION(String msg){

        if(key.equals(""))
        {
            byte[] key_byte = DB_Utility.getPreference(context, coi.TPProdID
                    + user.getID() + "twca_key");
            if (key_byte != null)
                key = IOUtility.readString(key_byte);

        }
        if(pwd.equals(""))
        {
            byte[] byte_pwd = DB_Utility.getPreference(context, coi.TPProdID
                    + user.getID() + "twca_pwd");
            if (byte_pwd != null)
                pwd = IOUtility.readString(byte_pwd);
        }

        if(key == null) return;
        String DONE = saveCA(key, msg, pwd);
        if (DONE.equals("OK")) {
            String sn = DB_Utility.getCertSerial(context, coi.TPProdID, user.getID());
            user.setCACODE(sn);
            if (accInfo.isTWCA_REG()) {
                status = REG_CA;
                CAReg();
            } else {
                if (mCallback != null) {
                    mCallback.setRefresh();
                }
                if(onCaOrderCallback != null)
                {
                    onCaOrderCallback.refreshView();
                }
                if(!notifyStatus(ICAOrder.Status.showCaApplySuccessDialog)) icaHelper.showDialogMessage(accInfo.getMessage("CA_ORDER_OK_MSG"));
            }

        } else {
            if(!notifyStatus(ICAOrder.Status.showCaApplyFailedDialog))
                icaHelper.showDialogMessage(DONE);
        }
    }

    /**
     * Writes the picked date as year, two-digit month and two-digit day. For example, year 1980,
     * month index 6 and day 1 give 19800701, which has 8 characters and so passes the length test
     * of the birthday dialogs. DATESTR receives the same text.
     */
    private void updateDisplay() {

        String month = "";
        String day = "";
        if (mMonth + 1 < 10) {
            month = "0" + String.valueOf(mMonth + 1);
        } else {
            month = String.valueOf(mMonth + 1);
        }

        if (mDay < 10) {
            day = "0" + String.valueOf(mDay);
        } else {
            day = String.valueOf(mDay);
        }

        ET_BIRTHDAY.setText(new StringBuilder()
                .append(mYear)
                .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
                .append((mDay < 10) ? "0" + mDay : mDay)
                .toString());

        DATESTR = mYear + month + day;
    }

    /**
     * Inflates a password field with an eye icon. Pressing the icon switches the field to
     * visible-password input and releasing it switches back. The cursor position read before each
     * change is restored after it. The touch is always consumed.
     */
    public View createLayoutShowPW(){
        View createLayoutShowPW = View.inflate(icaHelper.getMyActivity(), R.layout.et_show_mp_eye, null);
        ImageView imv_show_mp = (ImageView) createLayoutShowPW.findViewById(R.id.imv_show_mp);
        final EditText showMpEt = (EditText) createLayoutShowPW.findViewById(R.id.et_show_mp);

        imv_show_mp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int position = showMpEt.getSelectionStart();
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    showMpEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else if(event.getAction() == MotionEvent.ACTION_UP){
                    showMpEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                showMpEt.setSelection(position);
                return true;
            }
        });
        return createLayoutShowPW;
    }


    /**
     * Returns this, so the setter can be chained after initial.
     */
    @Override
    public ICAOrder setCAOrderCallback(ICAOrder.OnCAOrderCallback onCaOrderCallback){
        this.onCaOrderCallback = onCaOrderCallback;
        return this;
    }

    @Override
    public ICAOrder setCaOrderStatus(ICAOrder.OnCaOrderStatus onCaOrderStatus){
        this.onCaOrderStatus = onCaOrderStatus;
        return this;
    }

    /**
     * 通知狀態事件，沒有設定接收端時執行預設事件
     * @return true:事件已在外部處理，不需在TWCA內部執行 false:沒有設定接收端
     */
    private boolean notifyStatus(ICAOrder.Status status){
        return notifyStatus(status,this,null);
    }

    /**
     * 通知狀態事件，沒有設定接收端時執行預設事件
     * @param o 可傳入需要的物件
     * @return true:事件已在外部處理，不需在TWCA內部執行 false:沒有設定接收端
     */
    final boolean notifyStatus(ICAOrder.Status status,Object o){
        return  notifyStatus(status,o,null);
    }

    /**
     * 通知狀態事件，沒有設定接收端時執行預設事件
     * @param ob 可傳入需要的物件
     * @return true:事件已在外部處理，不需在TWCA內部執行 false:沒有設定接收端
     */
    private boolean notifyStatus(ICAOrder.Status caOrderState,Object ob,Bundle bundle){
        // The object passed is usually this instance. The bundle, when present, carries status,
        // user ID and telegram from the reply handler, or the command from callbackTimeout.
        if(onCaOrderStatus != null){
            return onCaOrderStatus.onState(caOrderState,ob,bundle);
        }
        return false;
    }

    /**
     * 通知取消事件，未被狀態接收端處理時交給onCaOrderCallback
     * @return true:取消事件已在外部處理
     */
    final boolean onCaCancel(ICAOrder.Status status){
        // The status listener is asked first; onCaOrderCallback.onCancel runs only if that
        // listener did not handle the event.
        boolean caOrderStatus = notifyStatus(status,TWCAOrder.this);
        if(!caOrderStatus && onCaOrderCallback != null) caOrderStatus = onCaOrderCallback.onCancel(status);
        return caOrderStatus;
    }

    /**
     * Offers the failure to onCaOrderCallback and shows msg only when it was not handled. Returns
     * whether it was handled.
     */
    private boolean onCaProcessFailed(ICAOrder.Status status,String msg){
        boolean failed = false;
        if(onCaOrderCallback != null){
            failed = onCaOrderCallback.onFailed(status,msg);
        }
        if(!failed){
            icaHelper.showDialogMessage(msg);
        }
        return failed;
    }



    public void setCallback(Callback mCallback){
        this.mCallback = mCallback;
    }

    @Override
    public ICAOrder setTpLoginAction(TPLoginAction tpLoginAction){
        this.tpLoginAction = tpLoginAction;
        return this;
    }

    public TPLoginAction getTpLoginAction(){
        return tpLoginAction;
    }





    //空白建構
    public TWCAOrder()
    {
    }

    //原始建構式
    public TWCAOrder(ICAHelper icaHelper,
                     UserInfo user, CAOrderInfo coi)
    {
        // Delegates with isAccountManager false, so this constructor also runs initial and sends
        // the check except for YTS.
        this(icaHelper, user, coi, false);
    }
    //原始建構式(含ITPView)
    public TWCAOrder(ICAHelper icaHelper,ITPView itpView,UserInfo user, CAOrderInfo coi)
    {
        // itpView is assigned only after the delegated constructor has already run initial and the
        // check.
        this(icaHelper, user, coi, false);
        this.itpView = itpView;
    }

    //建構段直接指定使用狀態，不用經由查詢decide狀態 (可參考start function)
    public TWCAOrder(ICAHelper icaHelper, UserInfo user, CAOrderInfo coi, int Initial_state)
    {
        // Runs initial and then start, so the step is chosen by the caller instead of by a check
        // reply.
        this.initial(icaHelper,user,coi);
        this.start(Initial_state);
    }

    //原始所有建構定義
    public TWCAOrder(ICAHelper icaHelper,
                     UserInfo user, CAOrderInfo coi,
                     boolean isAccountManager) 
    {
        // The flag is set before initial and checkCA so the check reply sees it. YTS skips the
        // automatic check.
        this.isAccountManager = isAccountManager;
        this.initial(icaHelper,user,coi);
        if (!coi.TPProdID.toUpperCase().equals("YTS"))
            this.checkCA();
    }

    @Override
    public ICAOrder setInitialState(int CA_STATE) {
        // Records the step without sending anything; the next start call or reply uses it.
        this.status = CA_STATE;
        return this;
    }

    @Override
    public ICAOrder setIsLoginState(boolean IsLoginState) {
        // Writes the static flag, so it applies to every instance until ShowCheckDialog or
        // CheckOpenShow clears it.
        TWCAOrder.islogin = IsLoginState;
        return this;
    }

    @Override
    public void getDialogView(String TAG, Button[] btn,boolean[] isDataExist) {

    }

    @Override
    public void sendMessage(Message mag) {
        // Forwards to DLG_handler, so mag.obj must be a String array.
        DLG_handler.sendMessage(mag);
    }

    @Override
    public void setButtonControll(Button[] btn,boolean[] enable) {

    }

	@Override
	public void setCaInfo(TextView caInfoTv) {
		
	}

    @Override
    public void setOnStateChangeListener(ICACallBack.OnStateChangeListener changeListener) {

    }

    /**
     * Masks typed birthday digits while collecting the real ones in userKeyinPwd. With no
     * asterisk, text of up to two characters stays visible and is copied as is; a longer text is
     * copied and its last character replaced by an asterisk. With asterisks present, a shorter
     * text truncates userKeyinPwd, and a longer one appends its last character and masks it.
     * Typing 1, 9, 8, 0 shows 19, then 19*, then 19** and collects 1980.
     */
    private String changePwd(String c) {
        changeAfter = true;
        if (c.contains("*")) {

            if (c.length() < userKeyinPwd.length()) {
                userKeyinPwd = userKeyinPwd.substring(0, c.length());
            } else {
                String endStr = c.substring(c.length() - 1);

                userKeyinPwd = userKeyinPwd + endStr;

                c = c.substring(0, c.length() - 1);
                c = c + "*";
            }
        } else {

            if (c.length() > 2 && (!c.contains("*"))) {
                userKeyinPwd = c;

                c = c.substring(0, c.length() - 1);
                c = c + "*";


            } else {

                userKeyinPwd = c;


            }

        }

        return c;
    }

    public boolean isShowCaSuccessDialog() {
        return showCaSuccessDialog;
    }

    /**
     * Turning this off suppresses only the YTS apply success message.
     */
    public void setShowCaSuccessDialog(boolean showCaSuccessDialog) {
        this.showCaSuccessDialog = showCaSuccessDialog;
    }
}
