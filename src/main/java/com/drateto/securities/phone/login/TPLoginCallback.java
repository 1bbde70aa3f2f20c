/*
 * Handles the server's replies to login and certificate telegrams, updates the shared user and
 * account state, and raises every follow-up dialog on the main thread. Replies arrive in callback,
 * which sends failures to tpLoginResultNotification and routes successful replies by funcID: W9901
 * account lists, W9999 notices, TWCACHK certificate status, W7777 reconnect notices, W9904
 * certificate-application replies, and other replies through processLogin. processLogin runs
 * process, which branches on loginMode (0 login, 1 add account, 2 switch member) and sets
 * currentLoginUser; it then runs the certificate, FTIME and CA-type steps that read that field.
 * The certificate checks do not build dialogs themselves. They post integer codes to DLG_handler,
 * whose switch builds the AlertDialogs and starts TWCA, CHCA, FSCA or GCCA orders with callbacks
 * from the ITPLoginHelper.
 */
package com.drateto.securities.phone.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.finance.sqlite.DratetoDatabase;
import com.drateto.finance.sqlite.SQLiteHelperFactory;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.securities.certificate.CAOrderBuilder;
import com.drateto.securities.certificate.CAOrderInfo;
import com.drateto.securities.certificate.CHCAOrder;
import com.drateto.securities.certificate.FSCAOrder;
import com.drateto.securities.certificate.GCCAOrder;
import com.drateto.securities.certificate.ICACallBack;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.certificate.TWCAOrder;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.DratetoWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the telegram callback for login commands (callback, callbackTimeout,
 * onPublishCommandFail) and as a CheckCAobserver. processLogin registers it with ACCInfo, so
 * checkCAStatus can restart the certificate check without the helper's pre-check.
 */
public class TPLoginCallback implements ITPLoginCallBack, CheckCAobserver {
    /**
     * The three codes are compared with String.valueOf(peterCode) in callback, and only for a
     * failed W9904 reply when the product ID is "SKIS"; each code picks the message shown to the
     * user.
     */
    private static final String CA_BIRTHDAY_ERROR = "53538401";
    private static final String CA_BIRTHDAY_ERROR_LIMIT = "53538403";
    private static final String CA_BIRTHDAY_OVERTIME = "53538402";
    private Activity activity;
    private ACCInfo accInfo;
    private UserInfo currentLoginUser;
    /**
     * Holds the third colon-separated part of the DLG text, which is set in showDlgDialog; the
     * button handlers there rejoin it with the button code to build the URI they open.
     */
    private String dlgLink;
    private String[] DLG;
    /**
     * Keeps the last FSCAOrder that DLG_handler case 11 created, so the reference outlives the
     * handler call that starts its query.
     */
    private FSCAOrder fsca;
    private ITPLoginHelper itlHelper;
    private TPLoginCallbackData tpLoginCallbackData;
    private TPLoginInfo tpLogininfo;
    /**
     * The four button fields are shared by showDlg and showDlgDialog. Each of these methods resets
     * them on entry, and the click listeners read them when the click happens, so a later dialog
     * replaces the codes that an earlier, still open dialog will act on.
     */
    private String showDlgPositiveText;
    private String showDlgNegativeText;
    private String showDlgPositiveCode;
    private String showDlgNegativeCode;
    private IFingerTouchHelper fingerTouchHelper;
    /**
     * Copied from ACCInfo when the object is built. Product-specific branches throughout the class
     * compare it with exact strings, and some compare its upper-cased form.
     */
    public String tpProdID;
    /**
     * Built once in the constructor and passed to every certificate order created here. process
     * updates its TPUnique after a login, so orders started later carry the new unique ID.
     */
    private CAOrderInfo caOrderinfo;
    /**
     * Set by internalCheckTwCaState before it posts case 2 or case 4. DLG_handler passes the
     * latest value to handlerLoginCheckCaStatus before it reaches its own switch.
     */
    private String TWCAMessageTemp = "";
    /**
     * Case 7 shows its prompt only while this flag is true. Accepting the prompt clears the flag,
     * so later case 7 messages on this object show nothing; declining leaves the flag set.
     */
    private boolean isSKISRepeat = true;
    // 送出W9904申請憑證後為false，之後登入不再覆寫ACO
    private boolean isSKISOrder = true;
    /**
     * Bound to the main looper, so code on any thread can post a code here and the dialog is still
     * built on the UI thread. Returning true marks a message as handled, and codes with no case
     * return false.
     */
    private Handler DLG_handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The helper gets the first chance at every message. When it returns true, none of the
            // cases below run for that message.
            if (itlHelper.handlerLoginCheckCaStatus(msg, TWCAMessageTemp)) {
                return true;
            }
            switch (msg.what) {
                // Posted by callback for a W9999 reply whose AccountsObject carries a DLG array.
                // showDlg parses the text and shows it.
                case 0:
                    showDlg((AccountsObject) msg.obj);
                    return true;
                // Posted by internalCheckCaStatus for the TWCA single-certificate case. checkCA
                // needs currentLoginUser, so this must follow process.
                case 1:
                    checkCA();
                    return true;
                // Starts an FSCA query for currentLoginUser, with the success and dialog flags set
                // before QueryCA. Because the case ends in break, the handler then reaches the
                // final return false.
                case 11:
                    UserInfo user = currentLoginUser;
                    fsca = new FSCAOrder(itlHelper.getCAHelper(), null, user, caOrderinfo);
                    fsca.setSuccess(true);
                    fsca.setdialog(true);
                    fsca.setCAOrderCallback(getCaOrderCallback());
                    fsca.setCaOrderStatus(getCaOrderStatus());
                    fsca.setTpLoginAction(getTpLoginAction());
                    fsca.QueryCA();
                    break;
                // Starts a CHCA query in login mode for currentLoginUser. It is posted when
                // ACCInfo reports CHT key generation.
                case 12:
                    UserInfo getUser = currentLoginUser;
                    CHCAOrder chCaOrder = new CHCAOrder(itlHelper.getCAHelper(), getUser, caOrderinfo);
                    chCaOrder.setLogin(true);
                    chCaOrder.setCAOrderCallback(getCaOrderCallback());
                    chCaOrder.setCaOrderStatus(getCaOrderStatus());
                    chCaOrder.setTpLoginAction(getTpLoginAction());
                    chCaOrder.QueryCA();
                    break;
                // Builds a GCCAOrder for the map user with both boolean constructor flags true and
                // attaches the login action.
                case 13:
                    UserInfo gccaUser = UserGroup.getInstance().getMapUserInfo();
                    GCCAOrder gc = new GCCAOrder(itlHelper.getCAHelper(), gccaUser, caOrderinfo, true, true);
                    gc.setTpLoginAction(getTpLoginAction());
                    break;
                // The text comes from internalCheckTwCaState for CACODE "102" when the local
                // certificate's date check fails. TWCA_UPDATE offers to renew it.
                case 4:
                    final String message = (String) msg.obj;
                    TWCA_UPDATE(message);
                    return true;
                // Posted for CACODE "100" with the code in the bundle and the message in obj. The
                // helper's showCaApplyDialog may handle it first; otherwise a confirm dialog
                // starts a TWCA order whose checkCA receives that code.
                case 2:
                    final Bundle data = msg.getData();
                    final String caCode = data.getString("CACODE");
                    UserGroup group = UserGroup.getInstance();
                    final UserInfo caUser = group.getUser(0);
                    final String m = (String) msg.obj;
                    if (itlHelper.showCaApplyDialog(caUser,
                            caOrderinfo, ICACallBack.CAType.TWCA, caCode, 2)) {
                        return true;
                    }
                    // setCancelable(false) means the dialog cannot be dismissed with back or an
                    // outside tap, so the user must choose one of the two buttons.
                    new AlertDialog.Builder(activity).setTitle(accInfo.getMessage("MSG_NOTIFICATION")).setMessage(m)
                            .setPositiveButton(accInfo.getMessage("TWCA_ORDER_OK"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {// 申請自然人憑證
                                    TWCAOrder order = (TWCAOrder) CAOrderBuilder.create(ICACallBack.CAType.TWCA).initial(itlHelper.getCAHelper(), caUser, caOrderinfo);
                                    order.setCAOrderCallback(getCaOrderCallback());
                                    order.setCaOrderStatus(getCaOrderStatus());
                                    order.setTpLoginAction(getTpLoginAction());
                                    order.checkCA(caCode);
                                }
                            }).setNegativeButton(accInfo.getMessage("TWCA_ORDER_CANCEL"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // When the activity is a TPLoginAction, it owns the decline path.
                            // Otherwise a cancel notice is shown and the user's CA apply status is
                            // set to true.
                            if (activity instanceof TPLoginAction) {
                                ((TPLoginAction) activity).onCaApplyCancel(caUser);
                            } else {
                                itlHelper.showDialogMessage(accInfo.getMessage("TWCA_ORDER_CANCEL_MSG"));
                                caUser.setCAApplyStatus(true);
                            }
                        }
                    }).setCancelable(false).show();
                    return true;
                // Posted for CACODE "104" when a private key is already stored. It starts a TWCA
                // checkCA for the first user without asking.
                case 3:
                    TWCA_ORDER();
                    return true;
                // Posted by internalCheckCaStatus when no certificate exists. The reaction depends
                // on tpProdID, and the checks run in this order: FBS, YTS, then MLS/TAC/SUS, then
                // all other product IDs.
                case 5:
                    // For FBS the activity is told first, and the confirm dialog is still shown
                    // afterwards. Its only button starts a TWCA check for the first user.
                    if (tpProdID.equals("FBS")) {
                        if (activity instanceof TPLoginAction) {
                            ((TPLoginAction) activity).showCaApplyDialog(itlHelper, "", 0);
                        }
                        new AlertDialog.Builder(activity).setTitle(accInfo.getMessage("MSG_NOTIFICATION"))
                                .setMessage(accInfo.getMessage("CA_TW_NOT_EXIT"))
                                .setPositiveButton(accInfo.getMessage("TWCA_ORDER_OK"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {// 申請自然人憑證
                                        UserGroup ug = UserGroup.getInstance();
                                        UserInfo caUser = ug.getUser(0);
                                        TWCAOrder order = (TWCAOrder) CAOrderBuilder.create(ICACallBack.CAType.TWCA).initial(itlHelper.getCAHelper(), caUser, caOrderinfo);
                                        order.setCAOrderCallback(getCaOrderCallback());
                                        order.setCaOrderStatus(getCaOrderStatus());
                                        order.setTpLoginAction(getTpLoginAction());
                                        order.checkCA();
                                    }
                                }).show();
                    } else if (tpProdID.equals("YTS")) {
                        new AlertDialog.Builder(activity).setTitle(accInfo.getMessage("MSG_NOTIFICATION"))
                        .setMessage(accInfo.getMessage("YTSCA_TW_NOT_EXIT"))
                        .setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (activity instanceof TPLoginAction) {
                                    UserGroup ug = UserGroup.getInstance();
                                    UserInfo caUser = ug.getMapUserInfo();
                                    ((TPLoginAction)activity).onCaApplyStart(caUser);
                                }
                            }
                        })
                        .setNegativeButton(accInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (activity instanceof TPLoginAction) {
                                    UserGroup ug = UserGroup.getInstance();
                                    UserInfo caUser = ug.getMapUserInfo();
                                    ((TPLoginAction)activity).onCaApplyCancel(caUser);
                                }
                            }
                        }).setCancelable(false).show();
                    } else if (tpProdID.equals("MLS") || tpProdID.equals("TAC") || tpProdID.equals("SUS")){
                        UserInfo mapUser = UserGroup.getInstance().getMapUserInfo();
                        TWCAOrder order = (TWCAOrder) CAOrderBuilder.create(ICACallBack.CAType.TWCA).initial(itlHelper.getCAHelper(), mapUser, caOrderinfo).setIsLoginState(true);
                        order.setCAOrderCallback(getCaOrderCallback());
                        order.setCaOrderStatus(getCaOrderStatus());
                        order.setTpLoginAction(getTpLoginAction());
                        order.checkCA();
                    } else {
                        // A TPLoginAction activity may show the message itself; when
                        // doShowDialogMessage returns true, the default dialog below is skipped.
                        if (activity instanceof TPLoginAction) {
                            final TPLoginAction loginAction = (TPLoginAction)activity;
                            final UserInfo firstUser = UserGroup.getInstance().getUser(0);
                            if (loginAction.doShowDialogMessage(firstUser, accInfo.getMessage("CA_TW_NOT_EXIT"))) return true;
                        }
                        new AlertDialog.Builder(activity).setTitle(accInfo.getMessage("MSG_NOTIFICATION"))
                                .setMessage(accInfo.getMessage("CA_TW_NOT_EXIT"))
                                .setPositiveButton(accInfo.getMessage("TWCA_ORDER_OK"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {// 申請自然人憑證
                                        UserGroup ug = UserGroup.getInstance();
                                        UserInfo caUser = ug.getUser(0);
                                        TWCAOrder order = (TWCAOrder) CAOrderBuilder.create(ICACallBack.CAType.TWCA).initial(itlHelper.getCAHelper(), caUser, caOrderinfo);
                                        order.setCAOrderCallback(getCaOrderCallback());
                                        order.setCaOrderStatus(getCaOrderStatus());
                                        order.setTpLoginAction(getTpLoginAction());
                                        order.checkCA();
                                    }
                                }).setNegativeButton(accInfo.getMessage("TWCA_ORDER_CANCEL"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // For MAM_CAP or the listed product IDs, declining stores "1"
                                // under the per-unique-ID CANCELMSG key. internalCheckCaStatus
                                // reads that key into buf, and a non-null buf stops later apply
                                // prompts.
                                if (accInfo.getMAM_CAP() || accInfo.getTPProdID().equals("GFS")
                                        || accInfo.getTPProdID().equals("HBS") || accInfo.getTPProdID().equals("RSC")
                                        || accInfo.getTPProdID().equals("SFS") || accInfo.getTPProdID().equals("CNS")
                                        || accInfo.getTPProdID().equals("ATS") || accInfo.getTPProdID().equals("CKS")
                                        || accInfo.getTPProdID().equals("KFS") || accInfo.getTPProdID().equals("KLS")
                                        || accInfo.getTPProdID().equals("WTA")) {
                                    DB_Utility.setPreference(activity, tpProdID+"_"+accInfo.getTPUniqueID()+"_CANCELMSG", IOUtility.readBytes("1"));
                                    showDialogMessage(accInfo.getMessage("TWCA_ORDER_CANCEL_MSG"));
                                }
                            }
                        }).show();
                    }
                    return true;
                // Posted when no certificate exists and the product is not SKIS. A second download
                // prompt follows only when ACCInfo allows automatic certificate retrieval.
                case 6:
                    new AlertDialog.Builder(activity).setTitle(accInfo.getMessage("MSG_NOTIFICATION"))
                            .setMessage(accInfo.getMessage("CA_NOT_EXIT"))
                            .setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (accInfo.isAutoGetCA()) {
                                        new AlertDialog.Builder(activity).setTitle("下載行動憑證訊息")
                                                .setMessage(accInfo.getMessage("CA_DL_FORWARD_W"))
                                                .setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        UserGroup group = UserGroup.getInstance();
                                                        UserInfo loginuser = group.getUser(0);
                                                        // Fetches a certificate with the first user's ID and
                                                        // password, without the key. Case 8 uses the
                                                        // overload that adds the key.
                                                        itlHelper.getCA(loginuser.getID(), loginuser.getPWD(), tpProdID);
                                                    }
                                                }).show();
                                    }
                                }
                            }).show();
                    return true;
                // Posted by checkLoginErrorMessage for SKIS. The text placed in msg.obj is not
                // used here; the dialog shows the fixed text below.
                case 7:
                    if (isSKISRepeat) {
                        new AlertDialog.Builder(activity).setTitle(accInfo.getMessage("MSG_NOTIFICATION"))
                                .setMessage("親愛的用戶您好，為了您交易安全，請點擊[馬上申請]。如不申請憑證，點擊[暫不申請]，將返回登入頁。")
                                .setPositiveButton(accInfo.getMessage("CHTCA_ORDER_OK"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // For SKIS the menu entry is suppressed and the activity
                                        // starts the application. For other products ORDERCA asks
                                        // for a certificate password and sends W9904.
                                        if (tpProdID.equals("SKIS")) {
                                            accInfo.setNoIntoMenu(true);
                                            ((TPLoginAction) activity).onCaApplyStart(UserGroup.getInstance().getUser(0));
                                        } else {
                                            ORDERCA();
                                        }
                                        isSKISRepeat = false;
                                    }
                                })
                                .setNegativeButton(accInfo.getMessage("CHTCA_ORDER_CANCEL"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (tpProdID.equals("SKIS")) {
                                            ((TPLoginAction) activity).onCaApplyCancel(UserGroup.getInstance().getUser(0));
                                        } else {
                                            dialog.dismiss();
                                        }
                                    }
                                }).setCancelable(false).show();
                    }
                    return true;
                // No method in this class posts code 8. It reaches the handler through getHandler
                // or sendMessage, with the message text in obj.
                case 8:
                    ACCInfo instance = ACCInfo.getInstance();
                    new AlertDialog.Builder(activity).setTitle(instance.getMessage("MSG_NOTIFICATION"))
                            .setMessage((String) msg.obj)
                            .setPositiveButton(instance.getMessage("GET_CA"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    UserGroup group = UserGroup.getInstance();
                                    UserInfo getUser = group.getUser(0);
                                    itlHelper.getCA(getUser.getID(), getUser.getPWD(), getUser.getKEY(), tpProdID);
                                }
                            }).setNegativeButton(instance.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                    return true;
                // showDialogMessage posts this code, so dialogs requested from worker threads are
                // built here on the main thread.
                case 9:
                    new AlertDialog.Builder(activity).setTitle(accInfo.getMessage("MSG_NOTIFICATION"))
                            .setMessage((String) msg.obj).setCancelable(true)
                            .setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    return true;
                // Posted for a W7777 reply whose exit flag is not "Y". The server text is wrapped
                // as HTML and shown in a web view; closing only dismisses the dialog.
                case 14:
                    final WebView pwdHelpMsg = new DratetoWebView(activity);
                    pwdHelpMsg.loadDataWithBaseURL("about:blank", "<html>" + (String) msg.obj + "</body></html>",
                            "text/html", "utf-8", null);
                    new AlertDialog.Builder(activity).setTitle("重新連線成功").setView(pwdHelpMsg)
                            .setPositiveButton("關　閉", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    return true;
                // Same as case 14, but the reply's flag was "Y", so the single button calls
                // itlHelper.exit.
                case 15:
                    final WebView loginMsg = new DratetoWebView(activity);
                    loginMsg.loadDataWithBaseURL("about:blank", "<html>" + (String) msg.obj + "</body></html>",
                            "text/html", "utf-8", null);
                    new AlertDialog.Builder(activity).setTitle("重新連線成功").setView(loginMsg)
                            .setPositiveButton("關閉程式", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    itlHelper.exit();
                                }
                            }).show();
                    return true;
                // TWCA_ORDER with three arguments posts this code. The negative button has no
                // listener, so it only closes the dialog.
                case 10:
                    Bundle bundle = msg.getData();
                    String positiveString = bundle.getString("OK");
                    String negativeString = bundle.getString("CANCEL");
                    String updateMsg = bundle.getString("MESSAGE");
                    // Case 10 carries ready text in the bundle. OK, CANCEL and MESSAGE are
                    // shown as given.
                    new AlertDialog.Builder(activity).setTitle(accInfo.getMessage("MSG_NOTIFICATION")).setMessage(updateMsg)
                            .setPositiveButton(positiveString, new DialogInterface.OnClickListener() {// 更新自然人憑證
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    UserGroup ug = UserGroup.getInstance();
                                    UserInfo caUser = ug.getUser(0);
                                    TWCAOrder order = (TWCAOrder) CAOrderBuilder.create(ICACallBack.CAType.TWCA).initial(itlHelper.getCAHelper(), caUser, caOrderinfo);
                                    order.setCAOrderCallback(getCaOrderCallback());
                                    order.setCaOrderStatus(getCaOrderStatus());
                                    order.setTpLoginAction(getTpLoginAction());
                                    order.checkCA();
                                }
                            }).setNegativeButton(negativeString, null).show();
                    return true;
                // Posted after an account is added through a W7006 reply. Pressing OK opens the
                // EDIT_ACCOUNT view.
                case 16:
                    new AlertDialog.Builder(activity).setTitle(accInfo.getMessage("MSG_NOTIFICATION"))
                            .setMessage((String) msg.obj).setCancelable(true)
                            .setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    itlHelper.changeView("EDIT_ACCOUNT", null, null);
                                }
                            }).show();
                    return true;
                // Posted by callback when a SKIS W9904 reply carries CA_BIRTHDAY_ERROR, so the
                // birthday prompt opens again.
                case 17:
                    ORDER_CA_BIRTHDAY();
                    return true;
                // Posted by checkShowDLGDialog with the whole reply, so a $CLOSE(1) button can
                // later pass it to processLogin.
                case 18:
                    TPTelegramData tData = (TPTelegramData) msg.obj;// checkShowDLGDialog
                    showDlgDialog(tData);
                    return true;
                default:
                    return false;
            }
            // Reached only by cases 11, 12 and 13, which end with break rather than return.
            return false;
        }
    });

    /**
     * Delegates with no TPLoginCallbackData and no fingerprint helper. callback, process and the
     * notification paths read tpLoginCallbackData.
     */
    public TPLoginCallback(ITPLoginHelper tpLoginHelper, TPLoginInfo loginInfo) {
        this(tpLoginHelper, loginInfo, null);
    }

    public TPLoginCallback(ITPLoginHelper tpLoginHelper, TPLoginCallbackData tpLoginCallbackData, TPLoginInfo loginInfo) {
        this(tpLoginHelper, tpLoginCallbackData, loginInfo, null);
    }
    
    /**
     * Delegates with no TPLoginCallbackData, keeping the fingerprint helper for
     * notifyCallbackError and processLogin.
     */
    public TPLoginCallback(ITPLoginHelper tpLoginHelper, TPLoginInfo loginInfo, IFingerTouchHelper helper) {
        this(tpLoginHelper, null, loginInfo, helper);
    }

    /**
     * loginInfo must be non-null, because its SN, TimeMargin, PhoneModel and PhoneIMEI are copied
     * into caOrderinfo here, and tpLogininfo is read again by checkCA, ORDERCA and the FTIME
     * methods.
     */
    public TPLoginCallback(ITPLoginHelper tpLoginHelper, TPLoginCallbackData tpLoginCallbackData, TPLoginInfo loginInfo, IFingerTouchHelper helper) {
        this.itlHelper = tpLoginHelper;
        this.tpLoginCallbackData = tpLoginCallbackData;
        this.tpLogininfo = loginInfo;
        this.activity = itlHelper.getMyActivity();
        this.fingerTouchHelper = helper;

        accInfo = ACCInfo.getInstance();

        tpProdID = accInfo.getTPProdID();
        caOrderinfo = new CAOrderInfo();
        caOrderinfo.TPProdID = tpProdID;
        caOrderinfo.TPUnique = accInfo.getTPUniqueID();
        caOrderinfo.SN = loginInfo.SN;
        caOrderinfo.TimeMargin = loginInfo.TimeMargin;
        caOrderinfo.PhoneModel = loginInfo.PhoneModel;
        caOrderinfo.PhoneIMEI = loginInfo.PhoneIMEI;
    }

    /**
     * These three getters ask the helper on every call, so each new order gets whatever status
     * hooks, order callback and login action the helper holds at that moment.
     */
    private ICAOrder.OnCaOrderStatus getCaOrderStatus() {
        return this.itlHelper.getCaOrderStatus();
    }

    private ICAOrder.OnCAOrderCallback getCaOrderCallback() {
        return this.itlHelper.getCaOrderCallback();
    }

    private TPLoginAction getTpLoginAction() {
        return this.itlHelper.getTpLoginAction();
    }

    /**
     * Starts a TWCA certificate check for the first user in UserGroup, without the login-state
     * flag. Case 3 uses it.
     */
    private void TWCA_ORDER() {
        UserGroup ug = UserGroup.getInstance();
        UserInfo caUser = ug.getUser(0);
        TWCAOrder order = (TWCAOrder) CAOrderBuilder.create(ICACallBack.CAType.TWCA).initial(itlHelper.getCAHelper(), caUser, caOrderinfo);
        order.setCAOrderCallback(getCaOrderCallback());
        order.setCaOrderStatus(getCaOrderStatus());
        order.setTpLoginAction(getTpLoginAction());
        order.checkCA();
    }

    /**
     * Same as TWCA_ORDER, except that setIsLoginState(true) marks the order as started during
     * login.
     */
    private void TWCA_ORDER_NOALERT() {
        UserGroup ug = UserGroup.getInstance();
        UserInfo caUser = ug.getUser(0);
        TWCAOrder order = (TWCAOrder) CAOrderBuilder.create(ICACallBack.CAType.TWCA).initial(itlHelper.getCAHelper(), caUser, caOrderinfo).setIsLoginState(true);
        order.setCAOrderCallback(getCaOrderCallback());
        order.setCaOrderStatus(getCaOrderStatus());
        order.setTpLoginAction(getTpLoginAction());
        order.checkCA();
    }

    /**
     * This overload only posts what=10 with button and message texts, so the dialog is built on the
     * main thread.
     */
    private void TWCA_ORDER(String ok, String cancel, String message) {
        Message msg = Message.obtain();
        msg.what = 10;
        Bundle bundle = new Bundle();
        bundle.putString("OK", ok);
        bundle.putString("CANCEL", cancel);
        bundle.putString("MESSAGE", message);
        msg.setData(bundle);
        DLG_handler.sendMessage(msg);
    }

    /**
     * The renew dialog starts the order with start(3) rather than checkCA. The cancel path only
     * shows TWCA_UPDATE_CANCEL_MSG through the helper.
     */
    private void TWCA_UPDATE(final String message) {
        new AlertDialog.Builder(activity).setTitle(accInfo.getMessage("MSG_NOTIFICATION")).setMessage(message)
                .setPositiveButton(accInfo.getMessage("TWCA_UPDATE_OK"), new DialogInterface.OnClickListener() {// 更新自然人憑證
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserGroup ug = UserGroup.getInstance();
                        UserInfo caUser = ug.getUser(0);
                        TWCAOrder order = (TWCAOrder) CAOrderBuilder.create(ICACallBack.CAType.TWCA).initial(itlHelper.getCAHelper(), caUser, caOrderinfo);
                        order.setCAOrderCallback(getCaOrderCallback());
                        order.setCaOrderStatus(getCaOrderStatus());
                        order.setTpLoginAction(getTpLoginAction());
                        order.start(3);
                    }
                }).setNegativeButton(accInfo.getMessage("TWCA_UPDATE_CANCEL"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                itlHelper.showDialogMessage(accInfo.getMessage("TWCA_UPDATE_CANCEL_MSG"));
            }
        }).show();
    }

    /**
     * Chooses a message from the local certificate state. For type 2: no stored serial gives
     * CERT_CAN_APPLY_MSG3; a serial with a non-empty date error gives MSG1; a serial with an empty
     * error gives MSG2. For type 4 a non-empty date error is returned translated, and an empty
     * error returns null. Any other type returns null.
     */
    public static String getTwCaMessage(Context context, UserInfo user, int type, long timeMargin) {
        ACCInfo accInfo = ACCInfo.getInstance();
        String msg = null;
        String prodID = ACCInfo.getInstance().getTPProdID();
        boolean ret = CertificateUtility.checkCertSerialExit(context, prodID, accInfo.getTPUniqueID());
        String error = "";
        if (type == 2) {
            // checkCA
            if (ret == true) {
                // checkCADate returns "" when the date check finds nothing wrong. Every branch
                // here treats a non-empty result as the error key or text.
                error = DB_Utility.checkCADate(context, prodID, user.getID(), timeMargin);
                if (!error.equals("")) {
                    msg = ACCInfo.getMessage("CERT_CAN_APPLY_MSG1");
                } else {
                    msg = ACCInfo.getMessage("CERT_CAN_APPLY_MSG2");
                }
            } else {
                msg = ACCInfo.getMessage("CERT_CAN_APPLY_MSG3");
            }
        } else if (type == 4) {
            // checkupdate
            error = DB_Utility.checkCADate(context, prodID, user.getID(), timeMargin);
            if (!error.equals("")) {
                return ACCInfo.getMessage(error);
            }
        }
        return msg;
    }

    /**
     * Reads the stored serial, CN and expiry date for currentLoginUser from the certificate stores
     * and sends them in a TWCACHK telegram. currentLoginUser must already be set, which process
     * does before code 1 can be posted.
     */
    private void checkCA() {
        UserGroup ug = UserGroup.getInstance();
        UserInfo loginuser = currentLoginUser;

        CertificateUtility certificateUtility = new CertificateUtility();
        String certificateTemp;
        String cnTemp;
        String dateTemp;

        certificateTemp = certificateUtility.getCertSerial(activity, tpProdID, loginuser.getID());
        cnTemp = certificateUtility.getCN(activity, tpProdID, loginuser.getID());
        dateTemp = DB_Utility.getExpirationDate(activity, tpProdID, loginuser.getID());

        // An empty serial and empty expiry date, with a CN equal to the user ID, is treated as no
        // usable certificate. The FTIME record is reset to the current phone time, and the CN is
        // sent empty.
        if (certificateTemp.equals("") && cnTemp.equals(loginuser.getID()) && dateTemp.equals("")) {
            clearFTIME(loginuser);
            cnTemp = "";
        }

        // This object is passed as the callback, so the reply comes back to callback and is routed
        // by its funcID.
        itlHelper.publishTPCommand(this, TPTelegram.TWCACHK(loginuser.getID(), certificateTemp, cnTemp, dateTemp, tpLogininfo.SN, accInfo.getPhoneIP(), tpLogininfo.PhoneIMEI, tpLogininfo.TimeMargin, loginuser.getKEY()));
    }

    /**
     * Asks for a certificate password and sends it in a W9904 application. The input field's width
     * depends on the screen width, and the length rules depend on the product and on ACCInfo
     * limits.
     */
    private void ORDERCA() {
        LinearLayout linearLayout = new LinearLayout(itlHelper.getMyActivity());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView textView = new TextView(itlHelper.getMyActivity());
        textView.setTextColor(Color.WHITE);
        textView.setText(accInfo.getMessage("CA_DIALOG_PW_TITLE"));
        LinearLayout.LayoutParams paramsNew = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsNew.leftMargin = 8;
        paramsNew.rightMargin = 8;
        linearLayout.addView(textView, paramsNew);

        final EditText pwdEdit = new EditText(itlHelper.getMyActivity());
        pwdEdit.setSingleLine();
        pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        // The password mask is added only when ACCInfo enables it. Otherwise the input type alone
        // controls how the text is shown.
        if (accInfo.isPassMothed()) {
            TransformationMethod xforms = PasswordTransformationMethod.getInstance();
            pwdEdit.setTransformationMethod(xforms);
        }
        // With the PW_KEY_LIMIT flag on SKIS, the key listener from TPUtil replaces the default
        // one, restricting which keys the field accepts.
        if (tpProdID.toUpperCase().equals("SKIS") && accInfo.getPW_KEY_LIMIT()){
            KeyListener listener = TPUtil.getNumberKeyListen();
            pwdEdit.setKeyListener(listener);
        }
        int width;
        // Width by screen pixels: 600 gives MATCH_PARENT, 480 or 400 gives 240, exactly 320 gives
        // 160, and 300 gives 120.
        if (itlHelper.getMyActivity().getResources().getDisplayMetrics().widthPixels <= 480) {
            if (itlHelper.getMyActivity().getResources().getDisplayMetrics().widthPixels > 320)
                width = 240;
            else if (itlHelper.getMyActivity().getResources().getDisplayMetrics().widthPixels < 320)
                width = 120;
            else
                width = 160;
        } else {
            width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 8;
        params.rightMargin = 8;
        linearLayout.addView(pwdEdit, params);
        new AlertDialog.Builder(itlHelper.getMyActivity()).setTitle(accInfo.getMessage("CA_ORDER_PW_TITLE"))
                .setView(linearLayout).setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String pwd = pwdEdit.getText().toString().trim();
                // AlertDialog buttons close the dialog, so a rejected password leaves only the
                // error message, and the prompt is not reopened here.
                if (pwd.length() == 0) {
                    itlHelper.showDialogMessage(accInfo.getMessage("CA_DL_PWD_W"));
                } else if (tpProdID.toUpperCase().equals("SKIS") && (pwd.length() < 6 || pwd.length() > 10)) {
                    itlHelper.showDialogMessage(accInfo.getMessage("CA_DL_PWD_LIMIT"));
                } else {
                    // A maximum of 0 means no upper bound. With a minimum of 6 and a maximum of 0,
                    // "abc" fails and the message gets "6" and "" as its two arguments;
                    // "abcdefghijkl" passes.
                    if (accInfo.getCA_PW_LIMIT() && (pwd.length() < accInfo.getCA_PW_LIMIT_MIN() || (accInfo.getCA_PW_LIMIT_MAX() > 0 && pwd.length() > accInfo.getCA_PW_LIMIT_MAX()))) {
                        String min_limit = "";
                        String max_limit = "";
                        if (accInfo.getCA_PW_LIMIT_MIN() == 0) {
                            min_limit = "";
                        } else {
                            min_limit = String.valueOf(accInfo.getCA_PW_LIMIT_MIN());
                        }
                        if (accInfo.getCA_PW_LIMIT_MAX() == 0) {
                            max_limit = "";
                        } else {
                            max_limit = String.valueOf(accInfo.getCA_PW_LIMIT_MAX());
                        }
                        itlHelper.showDialogMessage(accInfo.getMessage("CA_DL_PWD_LIMIT2", min_limit, max_limit));
                    } else {
                        // The password is stored on the map user before the telegram is built,
                        // because getW9904 receives that user.
                        UserGroup ug = UserGroup.getInstance();
                        UserInfo user = ug.getMapUserInfo();
                        user.setCAPWD(pwd);
                        String telegram = TPTelegram.getW9904(user, tpLogininfo.SN, "G:" + accInfo.getTPProdID(),
                                tpLogininfo.PhoneIMEI, tpLogininfo.TimeMargin);
                        itlHelper.publishTPCommand(TPLoginCallback.this, telegram);
                        // Clearing isSKISOrder stops process from replacing the group's ACO on
                        // later logins through this object.
                        isSKISOrder = false;// 晶片卡
                    }
                }
            }
        }).setNegativeButton(accInfo.getMessage("CANCEL"), null).show();
    }

    /**
     * Asks for a numeric birthday and sends it as the CA password in a W9904. An invalid entry
     * shows an error and opens the same prompt again, so the user stays in the loop until a valid
     * value or Cancel.
     */
    private void ORDER_CA_BIRTHDAY() {
        LinearLayout linearLayout = new LinearLayout(itlHelper.getMyActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);

        TextView textView = new TextView(itlHelper.getMyActivity());
        textView.setTextColor(Color.WHITE);
        textView.setText(accInfo.getMessage("CA_ORDER_PW_TITLE"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itlHelper.getTextSize("TEXT_SIZE"));
        LinearLayout.LayoutParams paramsNew = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsNew.leftMargin = 8;
        paramsNew.rightMargin = 8;
        linearLayout.addView(textView, paramsNew);

        final EditText birthdayEdit = new EditText(itlHelper.getMyActivity());
        birthdayEdit.setSingleLine();
        birthdayEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        birthdayEdit.setHint(accInfo.getMessage("CA_BIRTHDAY_INPUT"));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 8;
        params.rightMargin = 8;
        linearLayout.addView(birthdayEdit, params);
        new AlertDialog.Builder(itlHelper.getMyActivity()).setTitle(accInfo.getMessage("CA_DIALOG_PW_TITLE"))
                .setView(linearLayout)
                .setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pwd = birthdayEdit.getText().toString().trim();
                        if (pwd.length() == 0) {
                            showDialogMessage(accInfo.getMessage("CA_BIRTHDAY_ERROR2"));
                            ORDER_CA_BIRTHDAY();
                        } else if (tpProdID.toUpperCase().equals("SKIS") && (pwd.length() < 6 || pwd.length() > 7)) {
                            showDialogMessage(accInfo.getMessage("CA_BIRTHDAY_ERROR2"));
                            ORDER_CA_BIRTHDAY();
                        } else {
                            UserGroup ug = UserGroup.getInstance();
                            UserInfo user = ug.getMapUserInfo();
                            user.setCAPWD(pwd);
                            String telegram = TPTelegram.getW9904(user, tpLogininfo.SN, "G:" + accInfo.getTPProdID(),
                                    tpLogininfo.PhoneIMEI, tpLogininfo.TimeMargin);
                            itlHelper.publishTPCommand(TPLoginCallback.this, telegram);
                            isSKISOrder = false;// 晶片卡
                        }
                    }
                }).setNegativeButton(accInfo.getMessage("CANCEL"), null).show();
    }

    /**
     * Reports a failed reply as notification code 0, with the message in obj and the whole reply
     * under "tele". A pending fingerprint prompt is flagged as cancelled, but only when the device
     * supports it and a finger is registered.
     */
    private void notifyCallbackError(TPTelegramData tpDataTemp) {
        Message msg = Message.obtain();
        msg.what = 0;

        msg.obj = tpDataTemp.message;
        Bundle data = new Bundle();
        data.putSerializable("tele", tpDataTemp);
        msg.setData(data);
        if (fingerTouchHelper != null && fingerTouchHelper.isSupport()) {
            if (fingerTouchHelper.hasRegisteredFinger()) {
                fingerTouchHelper.setCancelFingerTouch(true);
            }
        }
        tpLoginCallbackData.tpLoginResultNotification.notification(msg);
    }

    /**
     * Copies the typed password type and the account-login flag onto the user. An empty type
     * leaves the user's value as it is, and a false flag does not reset an earlier true.
     */
    private void setPWDTypeAndAccountLogin(UserInfo user) {
        if (!TextUtils.isEmpty(tpLoginCallbackData.userKeyInPWDType)) {
            user.setPWDTYPE(tpLoginCallbackData.userKeyInPWDType);
        }
        if (tpLoginCallbackData.isAccountLogin) {
            // 有帳號登入
            user.setAccountLogin(true);
        }
    }

    /**
     * Remembers the last login in encrypted files. Product checks come before login-type checks.
     * Account logins save "BID#UID" under _BIDlastlogin, so BID "A1" and UID "123" give "A1#123".
     * The other cases save under _lastlogin: the bare unique ID, "BID@UID@uniqueID" for ESUN, or
     * "uniqueID@password" for type 7.
     */
    private void saveLoginAccount(int loginType, String userKeyInUID) {
        if (accInfo.getTPProdID().equals("PSC")) {
            if (true == tpLoginCallbackData.isAccountLogin) {
                byte[] userBytes = IOUtility.readBytes(tpLoginCallbackData.userKeyInBID + "#" + tpLoginCallbackData.userKeyInUID);
                IOUtility.saveFileWithEncrypt(activity, tpProdID + "_BIDlastlogin", userBytes);
            } else {
                byte[] userBytes = IOUtility.readBytes(userKeyInUID);
                IOUtility.saveFileWithEncrypt(activity, tpProdID + "_lastlogin", userBytes);
            }
        } else if (accInfo.getTPProdID().equals("ESUN")) {
            if (true == tpLoginCallbackData.isAccountLogin) {
                byte[] userBytes = IOUtility.readBytes(tpLoginCallbackData.userKeyInBID + "#" + tpLoginCallbackData.userKeyInUID);
                IOUtility.saveFileWithEncrypt(activity, tpProdID + "_BIDlastlogin", userBytes);
            } else {
                byte[] userBytes = IOUtility.readBytes(tpLoginCallbackData.userKeyInBID + "@" + tpLoginCallbackData.userKeyInUID + "@" + userKeyInUID);
                IOUtility.saveFileWithEncrypt(activity, tpProdID + "_lastlogin", userBytes);
            }
        } else if (loginType == 9) {
            if (true == tpLoginCallbackData.isAccountLogin) {
                byte[] userBytes = IOUtility.readBytes(tpLoginCallbackData.userKeyInBID + "#" + tpLoginCallbackData.userKeyInUID);
                IOUtility.saveFileWithEncrypt(activity, tpProdID + "_BIDlastlogin", userBytes);
            } else {
                byte[] userBytes = IOUtility.readBytes(userKeyInUID);
                IOUtility.saveFileWithEncrypt(activity, tpProdID + "_lastlogin", userBytes);
            }
        } else if (loginType == 8 || loginType == 6 || loginType == 5 || loginType == 13 || loginType == 14) {
            byte[] userBytes = IOUtility.readBytes(tpLoginCallbackData.userKeyInBID + "#" + tpLoginCallbackData.userKeyInUID);
            IOUtility.saveFileWithEncrypt(activity, tpProdID + "_BIDlastlogin", userBytes);
        } else if (loginType == 7) {
            byte[] userBytes = IOUtility.readBytes(userKeyInUID + "@" + tpLoginCallbackData.userKeyInPWD);
            IOUtility.saveFileWithEncrypt(activity, tpProdID + "_lastlogin", userBytes);
        } else {
            byte[] userBytes = IOUtility.readBytes(userKeyInUID);
            IOUtility.saveFileWithEncrypt(activity, tpProdID + "_lastlogin", userBytes);
        }
    }

    /**
     * Deletes both remembered-login files when they exist, whatever the login type.
     */
    private void removeSavedAccount(int loginType) {
        byte[] userBIDBytes = IOUtility.loadFile(activity, tpProdID + "_BIDlastlogin", true);
        byte[] userBytes = IOUtility.loadFile(activity, tpProdID + "_lastlogin", true);
        if (userBIDBytes != null) {
            IOUtility.deleteFile(activity, tpProdID + "_BIDlastlogin", true);
        }
        if (userBytes != null) {
            IOUtility.deleteFile(activity, tpProdID + "_lastlogin", true);
        }
    }

    /**
     * Applies a successful login reply to UserGroup, ACCInfo and the saved files, based on
     * loginMode. Mode 0 sets up the main user, mode 1 adds an account, and mode 2 switches
     * members. Each mode sets currentLoginUser or leaves it for processLogin to resolve.
     */
    private void process(TPTelegramData tpDataTemp) {
        UserInfo userInfo;
        String pTPUniqueID;
        String userKeyInUID = "";
        int loginType;

        String subMsg = null;
        if (tpLoginCallbackData.loginMode == 0) {// 登入
            TPParameters tpParameters = TPParameters.getInstance();
            UserGroup ug = UserGroup.getInstance();
            // In mode 0 the user at index 0 is the user who is logging in, and the reply has
            // already been parsed into it.
            userInfo = ug.getUser(0);

            setPWDTypeAndAccountLogin(userInfo);

            loginType = accInfo.getLoginType();
            // For these account-based types the server's personal ID becomes the unique ID, not
            // the typed UID. Type 9 records it as the input ID directly.
            if (loginType == 8 || loginType == 5 || loginType == 9 || loginType == 6 || loginType == 13) {
                if (accInfo.getLoginType() == 9) {
                    accInfo.setInputUserID(userInfo.getPersonalID());
                } else {
                    accInfo.setInputUserID(tpLoginCallbackData.userKeyInBID + tpLoginCallbackData.userKeyInUID);
                }
                // The condition reduces to "no BID stored, or the stored BID differs from the
                // typed one". Only then are the stored BID and account number replaced; they are
                // cleared when no BID was typed.
                if (TextUtils.isEmpty(accInfo.getKeyInBID()) ||
                        TextUtils.isEmpty(accInfo.getKeyInBID()) == false && !accInfo.getKeyInBID().equals(tpLoginCallbackData.userKeyInBID)) {
                    // Type 13 stores the BID with an empty account number and uses the personal ID
                    // as the input ID.
                    if (accInfo.getLoginType() == 13 ) {
                        if (tpLoginCallbackData.userKeyInBID != null && tpLoginCallbackData.userKeyInBID.length() > 0) {
                            accInfo.setKeyInBID(tpLoginCallbackData.userKeyInBID);
                            accInfo.setKeyInAC("");
                            accInfo.setInputUserID(userInfo.getPersonalID());
                        } else {
                            accInfo.setKeyInBID("");
                            accInfo.setKeyInAC("");
                            accInfo.setInputUserID("");
                        }
                    } else {
                        if (tpLoginCallbackData.userKeyInBID != null && tpLoginCallbackData.userKeyInBID.length() > 0) {
                            accInfo.setKeyInBID(tpLoginCallbackData.userKeyInBID);
                            accInfo.setKeyInAC(tpLoginCallbackData.userKeyInUID);
                        } else {
                            accInfo.setKeyInBID("");
                            accInfo.setKeyInAC("");
                        }
                    }
                }
                userKeyInUID = userInfo.getPersonalID();
            } else {
                // Non-account logins only turn a null BID and account into empty strings, so a
                // previously stored BID survives.
                if (accInfo.getKeyInBID() == null) {
                    accInfo.setKeyInBID("");
                    accInfo.setKeyInAC("");
                }
                if (loginType == 10) {
                    accInfo.setInputUserID(userInfo.getPersonalID());
                } else {
                    accInfo.setInputUserID(tpLoginCallbackData.userKeyInUID);
                }
                userKeyInUID = tpLoginCallbackData.userKeyInUID;
            }
            // processLogin deletes this flag before calling process, and a successful login writes
            // it back here.
            DB_Utility.setPreference(activity, "FingerTouch", "1".getBytes());

            // PSC records the typed UID and BID on the user; other products record the values
            // stored in ACCInfo above.
            if (tpProdID.equals("PSC")) {
                userInfo.setLoginAC(tpLoginCallbackData.userKeyInUID);
                userInfo.setLoginBID(tpLoginCallbackData.userKeyInBID);
            } else {
                userInfo.setLoginBID(accInfo.getKeyInBID());
                userInfo.setLoginAC(accInfo.getKeyInAC());
            }

            userInfo.setID(userKeyInUID);
            // TPUniqueID must be updated before caOrderinfo and setUnique read it, so later
            // certificate orders and the helper use the new ID.
            accInfo.setTPUniqueID(userKeyInUID);
            caOrderinfo.TPUnique = accInfo.getTPUniqueID();// 設定上ca信息的id
            if (accInfo.isMultiSecurities() == false) {
                if ("CBS".equals(tpProdID)) {
                    itlHelper.setUnique(userInfo.getPersonalID());
                } else {
                    itlHelper.setUnique(userKeyInUID);
                }
            }

            // First-login path: the helper is in its start flow, the Login7004 parameter is at
            // least 1, and the server marks the user as first. Credentials are saved and the group
            // is cleared, and notification code 2 asks for a password change instead of completing
            // the login.
            if (itlHelper.isStartFlow() && tpParameters.getLogin7004() >= 1 && userInfo.isFirst()) {// 首次登入
                if (accInfo.getLoginType() != 7) {
                    byte[] userBytes = IOUtility.readBytes(userKeyInUID);
                    IOUtility.saveFileWithEncrypt(activity, tpProdID + "_lastlogin", userBytes);
                } else {
                    byte[] userBytes = IOUtility.readBytes(userKeyInUID + "@" + tpLoginCallbackData.userKeyInPWD);
                    IOUtility.saveFileWithEncrypt(activity, tpProdID + "_lastlogin", userBytes);
                }
                //寫入第一次登入的key值
                if (userInfo.getKEY() != null) {
                    byte[] keyBytes = IOUtility.readBytes(userInfo.getKEY());
                    IOUtility.saveFileWithEncrypt(activity, tpProdID + "_first_key", keyBytes);
                }
                // The group is cleared here, so only the local userInfo and currentLoginUser keep
                // the first-login user for the password-change step.
                UserGroup.clear();
                currentLoginUser = userInfo;
                // 判斷是否有帳號登入
                if (accInfo.getLoginType() == 9 || accInfo.getLoginType() == 8) {
                    // Type 8, or type 9 with the account flag, stores "BID#UID" with "#type" added
                    // when the first account has a type. Other cases store just the unique ID.
                    if (tpLoginCallbackData.isAccountLogin == true || accInfo.getLoginType() == 8) {
                        String accountType = userInfo.getAllAccountList().get(0).getTYPE();
                        if (accountType != null) {
                            itlHelper.setTmpValue(tpLoginCallbackData.userKeyInBID
                                    + "#" + tpLoginCallbackData.userKeyInUID + "#" + accountType);
                        } else {
                            itlHelper.setTmpValue(tpLoginCallbackData.userKeyInBID
                                    + "#" + tpLoginCallbackData.userKeyInUID);
                        }
                    } else {
                        itlHelper.setTmpValue(userKeyInUID);
                    }
                } else {
                    itlHelper.setTmpValue(userKeyInUID);
                }

                // For TTB the first account's BID and account number are kept in TEMPDATA.
                if (tpProdID.equals("TTB")) {
                    UserDetailInfo tempDetail = userInfo.getAllAccountList().get(0);
                    String bid = tempDetail.getBID();
                    String ac = tempDetail.getAC();
                    String[] TEMPDATA = { bid, ac };
                    accInfo.setTEMPDATA(TEMPDATA);
                }
                if (tpProdID.equals("SUN")) {
                    byte[] pwdBytes = IOUtility.readBytes(tpLoginCallbackData.userKeyInPWD);
                    IOUtility.saveFileWithEncrypt(activity, tpProdID + "_first_pwd", pwdBytes);
                }
                Message msg = new Message();
                msg.what = 2;
                msg.obj = userInfo;
                tpLoginCallbackData.notification.notification(msg);
            } else {

                // Normal login path: the typed password and its type are stored on the user, and
                // the personal ID falls back to the unique ID when empty.
                if (TextUtils.isEmpty(userInfo.getPersonalID()))
                    userInfo.setPersonalID(userKeyInUID);
                userInfo.setPWD(tpLoginCallbackData.userKeyInPWD);
                userInfo.setPWDTYPE(tpLoginCallbackData.userKeyInPWDType);
                // Replaces the group's AccountsObject with the one in this reply, unless a W9904
                // was already sent from this object.
                if (isSKISOrder) {
                    ug.setACO((AccountsObject) tpDataTemp.tp);
                }

                // In Login_7005_Mode 1 the unique ID is saved under a key built from the typed BID
                // and UID.
                if (accInfo.Login_7005_Mode == 1) {
                    // save loginID
                    TPUtil.saveDataToSQLlite(
                            activity,
                            tpProdID + "_loginIDToAccount" + tpLoginCallbackData.userKeyInBID + tpLoginCallbackData.userKeyInUID,
                            IOUtility.readBytes(userKeyInUID));
                }

                // The remember-me checkbox decides whether saveLoginAccount writes the last login
                // or removeSavedAccount deletes it.
                if (true == tpLoginCallbackData.userKeyInChecked) {
                    saveLoginAccount(accInfo.getLoginType(), userKeyInUID);
                } else {
                    removeSavedAccount(accInfo.getLoginType());
                }

                if(accInfo.getTPProdID().equals("MEGA"))
                {
                    itlHelper.CheckWatchAccountDoesNotMatchWithPhone(tpLoginCallbackData.userKeyInUID);
                }

                // App寫入登入穿戴式裝置資訊
                if(itlHelper.containsFinanceItemKey("isWearTradable") == true
                        && ((String[])itlHelper.getFinanceItem("isWearTradable"))[0].equals("Y"))
                {
                    byte[] pwdBytes = IOUtility.readBytes(tpLoginCallbackData.userKeyInUID);
                    IOUtility.saveFileWithEncrypt(activity, tpProdID + "_WearMI", pwdBytes);
                    pwdBytes = IOUtility.readBytes(tpLoginCallbackData.userKeyInPWD);
                    IOUtility.saveFileWithEncrypt(activity, tpProdID + "_WearMP", pwdBytes);
                    pwdBytes = IOUtility.readBytes(tpLoginCallbackData.userKeyInPWDType);
                    IOUtility.saveFileWithEncrypt(activity, tpProdID + "_WearMPT", pwdBytes);
                }

                // keep loginPW
                saveLoginPassword();

                // 存外匯信息
                if (tpLoginCallbackData.foreignParm != null
                        && (tpLoginCallbackData.foreignParm[0].equals("#EACCHK") || tpLoginCallbackData.foreignParm[0].equals("#CBS1"))) {
                    byte[] flChkValue = IOUtility.readBytes(tpLoginCallbackData.foreignParm[1]);
                    IOUtility.saveFileWithEncrypt(activity, tpProdID + "_" + tpLoginCallbackData.userKeyInUID + "_FLCheck", flChkValue);
                } else {
                    IOUtility.deleteFile(activity, tpProdID + "_" + tpLoginCallbackData.userKeyInUID + "_FLCheck", true);
                }

                checkLoginErrorMessage(userInfo);
                String ids = "";

                // check System's message in WTP
                if (accInfo.getMAM_CAP() && !accInfo.getTPProdID().equals("CAP")) {
                    List<UserInfo> list = UserGroup.getInstance().getAllUserList();
                    for (UserInfo userInfo2 : list) {
                        ids = ids.replaceFirst("MSG\r\n", "") + accInfo.getSubscribeAccount(userInfo2);
                    }
                } else {
                    ids = accInfo.getSubscribeAccount(userInfo);
                }
                itlHelper.publishPushTPCommand(ids);

                // Loads the sub-accounts saved by earlier add-account logins. The storage key
                // depends on the mode: typed BID and UID in 7005 mode 1, unique ID plus first
                // account for types 8, 6 and 5, and unique ID alone otherwise.
                UserInfo infos[] = null;
                if (accInfo.Login_7005_Mode == 1) {
                    // A null BID becomes "" here, so that "null" is not built into the account key
                    // and the storage key.
                    if (tpLoginCallbackData.userKeyInBID == null) {
                        tpLoginCallbackData.userKeyInBID = "";
                    }
                    accInfo.TPUniqueAccount = tpLoginCallbackData.userKeyInBID + tpLoginCallbackData.userKeyInUID;
                    infos = TPUtil.loadAccountListFromSQLlite(activity, tpProdID+tpLoginCallbackData.userKeyInBID+tpLoginCallbackData.userKeyInUID+"MAM");
                } else {
                    loginType = accInfo.getLoginType();
                    if (loginType == 8 || loginType == 6 || loginType == 5) {// 使用帳號登入
                        String pTPAccount = ug.getAllAccountList().get(0).getBID()+ug.getAllAccountList().get(0).getAC();
                        infos = TPUtil.loadAccountListFromSQLlite(activity, tpProdID+accInfo.getTPUniqueID()+pTPAccount+"MAM");
                    } else {
                        pTPUniqueID = accInfo.getTPUniqueID();
                        infos = TPUtil.loadAccountListFromSQLlite(activity, tpProdID+pTPUniqueID+"MAM");
                    }
                }

                if (infos != null) {
                    for (int i = 0; i < infos.length; i++) {
                        // Restored sub-accounts are marked logged out, except for GCSC, KGI, 7005
                        // logins or W7006. Only the users that stay logged in subscribe to push
                        // messages below.
                        if (!tpProdID.toUpperCase().equals("GCSC") && tpProdID.toUpperCase().equals("KGI") == false && !accInfo.isLogin_7005() && !ACCInfo.getInstance().isW7006) {
                            infos[i].setLoginStatus(false);
                        }
                        ug.add(infos[i]);
                        //check all ids to get system's message when publish
                        if (infos[i].isLogin()) {
                            itlHelper.publishPushTPCommand(accInfo.getSubscribeAccount(infos[i]));
                        }
                    }
                }
                AccountsObject accountsObject = null;
                if (tpDataTemp.tp != null) {
                    accountsObject = (AccountsObject) tpDataTemp.tp;
                }
                String mURL = null;
                if (accountsObject != null) {
                    mURL = accountsObject.getURL();
                }
                // An electronic-bill URL in the reply replaces the stored one; an empty URL keeps
                // the old value.
                if (!TextUtils.isEmpty(mURL)) {
                    accInfo.setCTY_ELECBILL_URL(mURL);
                }

                //Check if user has an overseas account
                checkOverseasAccounts(ug);

                //After login if not active then set disable
                AccountUtility.setAccHideState(ug, activity);

                // Notification code 1 signals a completed login, after the group holds the
                // restored sub-accounts and their hide state.
                currentLoginUser = userInfo;
                Message msg = Message.obtain();
                msg.what = 1;
                tpLoginCallbackData.notification.notification(msg);

                //Load the URLlink of a page or APP after login successfully.
                SharePreferenceManager shp = new SharePreferenceManager(activity);
                shp.loadPreference();
                // When the hasLoginHTML preference is false, URL2OrderHandler runs its calls 3 ×
                // 1000 ms = 3 seconds after login.
                if(!shp.getBoolean("hasLoginHTML",false)) {
                    URL2OrderHandler.sendEmptyMessageDelayed(0,3*1000);
                }
            }
        } else if (tpLoginCallbackData.loginMode == 1) {// 新增帳號
            // In mode 1 the new user is the one whose ID matches the typed or real UID. When none
            // matches, the last user in the group is used.
            UserGroup ug = UserGroup.getInstance();

            int selectedIdIndex = getSelectedIdIndex(tpLoginCallbackData);
            UserInfo user = selectedIdIndex > -1 ? ug.getUser(selectedIdIndex) :
                    ug.getAllUserList().get(ug.getAllUserList().size()-1);// 新增UserInfo
            setPWDTypeAndAccountLogin(user);

            if (tpProdID.equals("PSC")) {
                user.setLoginBID(tpLoginCallbackData.userKeyInBID);
                user.setLoginAC(tpLoginCallbackData.userKeyInUID);

                //Check if user has an overseas account
                checkOverseasAccounts(ug);
            } else if(TextUtils.isEmpty(tpLoginCallbackData.userKeyInBID) == false) {
                user.setLoginBID(tpLoginCallbackData.userKeyInBID);
                user.setLoginAC(tpLoginCallbackData.userKeyInUID);
            }
            // Index 0 is skipped because it is the main user; the first added user still flagged
            // as first login sends the flow to a password change.
            UserInfo firstUserInfo = checkFirstLoginChangePwd(1, true);
            checkLoginErrorMessage(user);
            if (firstUserInfo == null) {
                List<UserInfo> list = ug.getAllUserList();
                // The array holds every user except index 0. With 3 users it has 2 entries,
                // list[1] and list[2], and these are saved as the sub-account list.
                UserInfo[] infos = new UserInfo[list.size()-1];
                // 從1開始 所以0要拿掉
                for (int i = 0; i < infos.length; i++) {
                    infos[i] = list.get(i+1);
                }
                // The returned unique key is sent as obj of notification code 1.
                subMsg = saveMultiAccountInfo2DB(infos);
                boolean isLogin = !ug.getMapUserInfo().isVirtualAccount();
                String subscribeAccount = accInfo.getSubscribeAccount(isLogin);
                itlHelper.publishPushTPCommand(subscribeAccount);

                if (tpLoginCallbackData.notification != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = subMsg;
                    tpLoginCallbackData.notification.notification(msg);
                }

                // When nothing set currentLoginUser, the last saved sub-account becomes the
                // current user.
                if (currentLoginUser == null) {
                    currentLoginUser = infos[infos.length-1];
                }

                if(TextUtils.isEmpty(currentLoginUser.getPersonalID())){
                    currentLoginUser.setPersonalID(currentLoginUser.getID());
                }

                // The completion message appears only when a TPLoginAction exists and does not
                // skip it. A W7006 reply posts case 16, and other replies show a plain dialog
                // except for YTS.
                boolean showComplete = false;
                if (itlHelper.getTpLoginAction() != null) {
                    showComplete = !itlHelper.getTpLoginAction().skipShowAddAccountComplete(currentLoginUser, tpLoginCallbackData.loginMode);
                }
                if (true == showComplete) {
                    if (tpDataTemp.funcID.equals("W7006") == true){
                        Message msg = Message.obtain();
                        msg.what = 16;
                        msg.obj = ("帳號加入完成!");
                        DLG_handler.sendMessage(msg);
                    } else {
                        if (!tpProdID.equals("YTS") && showComplete == true) {
                            if (!(activity instanceof TPLoginAction) || !((TPLoginAction) activity).doShowDialogMessage(null, "帳號加入完成!")) {
                                showDialogMessage("帳號加入完成!");
                            }
                        }
                        ACCInfo.getInstance().setTEMPDATA(null);
                    }
                }
                itlHelper.notifyViewLoginSuccess(tpLoginCallbackData.previousView, "AccountEditor");
                itlHelper.connectOSF();
            } else {
                currentLoginUser = firstUserInfo;
                callChangePassword(firstUserInfo, tpLoginCallbackData.loginMode);
            }
        } else if (tpLoginCallbackData.loginMode == 2) {// 切换会员
            // In mode 2 index 0 is included, so a main user still flagged as first login also
            // triggers the password change.
            UserInfo userInfo2 = checkFirstLoginChangePwd(2, false);
            if (userInfo2 != null) {
                setPWDTypeAndAccountLogin(userInfo2);

                if (tpProdID.equals("PSC")) {
                    userInfo2.setLoginBID(tpLoginCallbackData.userKeyInBID);
                    userInfo2.setLoginAC(tpLoginCallbackData.userKeyInUID);
                } else {
                    userInfo2.setLoginBID(accInfo.getKeyInBID());
                    userInfo2.setLoginAC(accInfo.getKeyInAC());
                }

                currentLoginUser = userInfo2;
                callChangePassword(userInfo2, tpLoginCallbackData.loginMode);
            } else {
                // Finds the switched-to user by its ID, BID and account number, or by the typed
                // UID when currentLoginUser is unset; the result may be null.
                currentLoginUser = getParserUserInfo();// 主动查詢id

                if (currentLoginUser != null) {
                    setPWDTypeAndAccountLogin(currentLoginUser);
                }

                // CTY
                if (ACCInfo.getInstance().getTPProdID().equals("CTY")) {
                    doCustomMultiAccountLogin();
                }
                itlHelper.notifyViewLoginSuccess(tpLoginCallbackData.previousView, "AccountManager");
                String ids = accInfo.getSubscribeAccount(true);
                itlHelper.publishPushTPCommand(ids);

                if (activity instanceof TPLoginAction && ((TPLoginAction) activity).doShowDialogMessage(null, "帳號登入完成!")) {
                } else {
                    showDialogMessage("帳號登入完成!");
                }

                // For GCSC, KGI or 7005 logins, the typed UID and password are saved for the
                // multi-account store. In 7005 mode 1 the key is the account-based unique ID.
                if (tpProdID.toUpperCase().equals("GCSC") || tpProdID.toUpperCase().equals("KGI") || accInfo.isLogin_7005()) {
                    pTPUniqueID = accInfo.Login_7005_Mode == 1 ? accInfo.TPUniqueAccount : accInfo.getTPUniqueID();
                    TPUtil.SetLoginIDPW_MAM(activity
                            , pTPUniqueID
                            , tpLoginCallbackData.userKeyInUIDTemp
                            , tpLoginCallbackData.userKeyInPWDTemp
                            , tpProdID, accInfo.getLoginType() == 6 || accInfo.getLoginType() == 5);
                }
                if (currentLoginUser != null) {
                    checkLoginErrorMessage(currentLoginUser);
                    currentLoginUser.setLoginBID(tpLoginCallbackData.userKeyInBID);
                    currentLoginUser.setLoginAC(tpLoginCallbackData.userKeyInUID);
                }
                ACCInfo.getInstance().setTEMPDATA(null);

                if(currentLoginUser != null && TextUtils.isEmpty(currentLoginUser.getPersonalID())){
                    currentLoginUser.setPersonalID(currentLoginUser.getID());
                }
                itlHelper.connectOSF();
            }
        }
        // Runs after every login mode, including the first-login and password-change paths.
        itlHelper.notifySecuritiesManage();
    }

    /**
     * Looks up the group entry that matches currentLoginUser's ID, BID and account number. When
     * currentLoginUser is null, it falls back to the index of the typed UID and returns null when
     * neither finds a user.
     */
    private UserInfo getParserUserInfo() {
        UserGroup ug = UserGroup.getInstance();
        UserInfo userInfo = null;
        if (currentLoginUser != null) {
            userInfo = ug.findUserInfoByBidAndAc(currentLoginUser.getID(),
                    currentLoginUser.getLoginBID(), currentLoginUser.getLoginAC());
        } else {
            int index = getSelectedIdIndex(tpLoginCallbackData);
            if (index > -1) {
                userInfo = ug.getUser(index);
            }
        }

        return userInfo;
    }

    /**
     * Returns the index of the first user whose non-empty ID equals the typed UID or the real UID.
     * An empty typed UID, or no match, gives -1.
     */
    private int getSelectedIdIndex(TPLoginCallbackData tpLoginCallbackData) {
        String idTemp = tpLoginCallbackData.userKeyInUIDTemp;
        String realIdTemp = tpLoginCallbackData.userKeyInRealUIDTemp;
        if (TextUtils.isEmpty(idTemp)) {
            return -1;
        }
        UserGroup ug = UserGroup.getInstance();
        int index = -1;
        List<UserInfo> list = ug.getAllUserList();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            UserInfo userInfo = list.get(i);
            String id = userInfo.getID();
            if (TextUtils.isEmpty(id) == false &&
                    (id.equals(idTemp) || id.equals(realIdTemp))) {
                index = i;
                break;
            }
        }
        return index;
    }

    //將多帳戶所有帳號資料儲存於DB
    private String saveMultiAccountInfo2DB(UserInfo[] infos) {
        String unique;
        if (accInfo.Login_7005_Mode == 1) {
            unique = accInfo.TPUniqueAccount;
        } else {
            unique = accInfo.getTPUniqueID();
        }
        TPUtil.saveAccountListToSQLlite(activity, tpProdID, unique, infos);
        return unique;
    }

    // 依帳號類別(S/F/G/E)分組帳號排序
    private void setAccSequence(UserGroup ug) {
        byte[] preference = DB_Utility.getPreference(activity, tpProdID + "AccountSequence");
        if (preference != null) {
            String[] sequence = IOUtility.readString(preference).split(";");
            List<String>[] lists = new List[4];
            for (int i = 0; i < 4; i++) {
                if (lists[i] == null) {
                    lists[i] = new ArrayList<String>();
                }
            }
            for (int i = 0; i < sequence.length; i++) {
                if (sequence[i].contains("S")) {
                    lists[0].add(sequence[i]);
                } else if (sequence[i].contains("F")) {
                    lists[1].add(sequence[i]);
                } else if (sequence[i].contains("G")) {
                    lists[2].add(sequence[i]);
                } else if (sequence[i].contains("E")) {
                    lists[3].add(sequence[i]);
                }
            }
            for (int i = 0; i < 4; i++) {
                String[] items = new String[lists[i].size()];
                for (int j = 0; j < lists[i].size(); j++) {
                    items[j] = lists[i].get(j);
                }
            }
        }
    }

    /**
     * For SKIS, posts the case 7 prompt when the map user has no CA code ("" or "-1"), when the
     * code does not match the stored serial, or when the expiry status is 1; status 2 uses the
     * renewal text. For other products a non-empty user message is shown. The FAILEMSG list is
     * then shown entry by entry.
     */
    private void checkLoginErrorMessage(UserInfo userInfo) {
        //晶片卡的提示訊息
        if (tpProdID.toUpperCase().equals("SKIS")) {
            UserInfo mapUser = UserGroup.getInstance().getMapUserInfo();
            String CACode = mapUser.getCACODE();
            String substring = userInfo.getMSG();
            if (TextUtils.isEmpty(substring)) {
                substring = ACCInfo.getMessage("CA_SKIS_ERROR");
            }
            // getCACODE is compared with equals, so the map user's CA code must not be null.
            if (CACode.equals("") || CACode.equals("-1")) {
                Message msg = Message.obtain();
                msg.what = 7;
                msg.obj = substring;
                DLG_handler.sendMessage(msg);
            } else {
                if (!checkCACODE()) {
                    Message msg = Message.obtain();
                    msg.what = 7;
                    msg.obj = substring;
                    DLG_handler.sendMessage(msg);
                } else {
                    // Only statuses 1 and 2 post a message. Any other value shows nothing, even
                    // though msgCA was obtained.
                    int iDays = FS_DB_Utility.CheckCAExpirationDateStatus(activity, tpProdID, userInfo.getID());
                    Message msgCA = Message.obtain();
                    msgCA.what = 7;
                    if (iDays == 1) {
                        msgCA.obj = substring;
                        DLG_handler.sendMessage(msgCA);
                    } else if (iDays == 2) {
                        msgCA.obj = ACCInfo.getMessage("CA_SKIS_RENEW");
                        DLG_handler.sendMessage(msgCA);
                    }
                }
            }
        } else {
            if (!userInfo.getMSG().equals("")) {
                showDialogMessage(userInfo.getMSG());
            }
        }
        // FAILEMSG holds "code,text" pairs separated by ";". "A01,bad;B02," shows only "[A01]bad",
        // because B02 has no text after its comma.
        String failMsg = userInfo.getFAILEMSG();
        String[] split = failMsg.split(";");
        if (split.length > 0) {
            for (int i = 0; i < split.length; i++) {
                String[] msg = split[i].split(",");
                if (msg.length > 1) {
                    if (!msg[1].equals("")) {
                        showDialogMessage("[" + msg[0] + "]" + msg[1]);
                    }
                }
            }
        }
    }

    /**
     * Returns the first user flagged as first login, starting at index 1 when ignoreFirst is set.
     * It returns null when no user is flagged.
     */
    private UserInfo checkFirstLoginChangePwd(int loginMode, boolean ignoreFirst) {
        List<UserInfo> list = UserGroup.getInstance().getAllUserList();
        int size = list.size();
        for (int i = ignoreFirst ? 1 : 0; i < size; i++) {
            UserInfo userInfo = list.get(i);
            if (userInfo.isFirst()) {//首次登入改密碼
                return userInfo;
            }
        }

        return null;
    }

    /**
     * Sets ChangePWD's static AddID and loginMode before posting, so the dialog built later on the
     * UI thread reads this user's values.
     */
    private void callChangePassword(final UserInfo userInfo, final int loginMode) {
        ChangePWD.AddID = userInfo.getID();
        ChangePWD.loginMode = loginMode;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChangePWD changePWD = new ChangePWD(itlHelper, tpLogininfo, userInfo, fingerTouchHelper);
                changePWD.setFuncID(100102);
                if(tpLoginCallbackData != null) {
                    changePWD.tpView = tpLoginCallbackData.previousView;
                    changePWD.setReLoginNotification(tpLoginCallbackData.notification);
                }
                changePWD.showDialog();
            }
        });
    }

    /**
     * Runs a successful login in a fixed order. Observer and action hooks run first, then the
     * fingerprint state is cleared, then process. After that come the FTIME record and user setup,
     * certificate checks for a normal login, the CA type, the order-setup flag, the PSC preferred
     * account and the active-report cleanup, and finally the finish hook.
     */
    private void processLogin(TPTelegramData tpDataTemp) {
        accInfo.registerDataSetObserver(this);
        itlHelper.onTpLoginAction(tpLoginCallbackData.loginMode, TPLoginAction.Status.loginCallback, tpDataTemp);

        // The FingerTouch flag is removed before process runs, and process writes it back once the
        // login succeeds.
        if (DB_Utility.getPreference(activity, "FingerTouch") != null) {
            DB_Utility.deletePreference(activity, "FingerTouch");
        }
        if (fingerTouchHelper != null && fingerTouchHelper.isSupport()) {
            if (fingerTouchHelper.hasRegisteredFinger()) {
                fingerTouchHelper.cancel();
            }
        }

        process(tpDataTemp);
        UserGroup ug = UserGroup.getInstance();

        UserInfo loginUser = currentLoginUser;
        // When process left currentLoginUser unset, the user is looked up by the typed UID.
        if (loginUser == null) {
            loginUser = ug.getMapUserInfo(tpLoginCallbackData.userKeyInUID);
        }

        checkFTIME(loginUser);
        itlHelper.onLoginUserInfoSetup(loginUser);// 統一更新userinfo

        TPParameters tpParameters = TPParameters.getInstance();
        // 登入才要處理憑證
        if (tpLoginCallbackData.loginMode == 0 && (!itlHelper.isStartFlow() ||
                tpParameters.getLogin7004() < 1 || !loginUser.isFirst()) //非首次登入
                && (ACCInfo.getInstance().getChangePassWordState() == null || "N".equals(ACCInfo.getInstance().getChangePassWordState()))) {
            SharePreferenceManager shp = new SharePreferenceManager(activity);
            shp.loadPreference();
            boolean checkStatus = Properties.getInstance().checkCertificateStatus;
            boolean isSkipCaCheck = false;
            if (getTpLoginAction() != null)
                isSkipCaCheck = getTpLoginAction().isSkipCaCheckUser(currentLoginUser, tpLoginCallbackData);
            if (checkStatus && "0".equals(shp.getString("CertificationNoticeMessage", "0")) && !isSkipCaCheck) {
                startCheckCAStatus(true);// 憑證檢查
            }
            addCustomList();
        }

        setCAType(loginUser);
        checkOSS();


        // For PSC, the preferred trading account is saved as "BID_UID" under a preference named
        // after the product ID and the user's key. Any exception in this block is caught and
        // ignored, so the rest of processLogin still runs.
        if (accInfo.getTPProdID().equals("PSC")) {
            try {
                UserInfo pscUser = currentLoginUser;
                if (pscUser == null) {
                    List<UserInfo> loginUserList = ug.getLoginUserList();
                    // When no current user is known, the first logged-in account whose BID and
                    // account number match the typed values selects the user; the break leaves
                    // only the inner loop.
                    for (int i = 0; i < loginUserList.size(); i++) {
                        UserInfo userInfo = loginUserList.get(i);
                        List<UserDetailInfo> allAccountList = userInfo.getAllAccountList();
                        for (int j = 0; j < allAccountList.size(); j++) {
                            UserDetailInfo accountInfo = allAccountList.get(j);
                            if (accountInfo.getBID().equals(tpLoginCallbackData.userKeyInBID)
                                    && accountInfo.getAC().equals(tpLoginCallbackData.userKeyInUID)) {
                                loginUser = loginUserList.get(i);
                                break;
                            }
                        }
                    }
                    pscUser = loginUser;
                }
                //PSC_優先交易帳號
                SharePreferenceManager sp = new SharePreferenceManager(activity);
                sp.loadPreference(accInfo.getTPProdID() + "_" + pscUser.getKEY(), Context.MODE_PRIVATE);
                sp.putString(accInfo.getTPProdID() + "_" + pscUser.getKEY(), tpLoginCallbackData.userKeyInBID + "_" + tpLoginCallbackData.userKeyInUID);
            } catch (Exception e) {
            }
        }

        // 清除各子帳號的主動回報紀錄
        ((FinanceDatabase) SQLiteHelperFactory.getSQLiteHelper(activity, SQLiteHelperFactory.Database.FinanceDatabase))
                .clearActiveReport();
        for (UserInfo userInfo : ug.getAllUserList()) {
            List<UserDetailInfo> scFcUserList = userInfo.getAllScFcUserList();
            if (scFcUserList != null) {
                for (UserDetailInfo detailInfo : scFcUserList) {
                    DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(activity,
                            SQLiteHelperFactory.Database.DratetoDatabase);
                    String reportKey = detailInfo.getBID() + "_" + detailInfo.getAC() + "_ActiveReportIdx";
                    byte[] reportValue = dratetoDatabase.queryMapValue(reportKey);
                    if (reportValue != null && reportValue.length > 0) {
                        dratetoDatabase.deleteMapValue(reportKey);
                    }
                }
            }
        }
        itlHelper.onTpLoginAction(tpLoginCallbackData.loginMode, TPLoginAction.Status.loginCallbackFinish, this);
    }

    /**
     * Sets the CA type on the login user. The ID used is the personal ID for account-based types
     * and the typed UID otherwise. A type set in ACCInfo for ordering overrides the stored one.
     */
    private void setCAType(UserInfo loginuser) {
        int loginType = accInfo.getLoginType();
        String ID = (loginType == 8 || loginType == 5 || loginType == 9 || loginType == 6) ? loginuser.getPersonalID() : tpLoginCallbackData.userKeyInUID;
        String CATYPE;
        if (!TextUtils.isEmpty(ACCInfo.getInstance().getCaTypeForOrder())) {
            CATYPE = ACCInfo.getInstance().getCaTypeForOrder();
        } else {
            CATYPE = DB_Utility.getCATYPE(activity, tpProdID, ID);
        }
        // loginuser keeps its old type when the result is empty, but currentLoginUser receives the
        // value even when it is empty.
        if (TextUtils.isEmpty(CATYPE) == false) {
            loginuser.setCATYPE(CATYPE);
        }
        if (currentLoginUser != null) {
            currentLoginUser.setCATYPE(CATYPE);
        }
        // For CBS, every logged-in user whose ID differs from the first user's also gets the same
        // CA type.
        if ("CBS".equals(tpProdID)) {
            List<UserInfo> loginUsers = UserGroup.getInstance().getLoginUserList();
            for (UserInfo user : loginUsers) {
                UserGroup userGroup = UserGroup.getInstance();
                if (!user.getID().equals(userGroup.getUser(0).getID())) {
                    user.setCATYPE(CATYPE);
                }
            }
        }
    }

    /**
     * Sets the overseas flag when any user has a non-empty EC list. The flag is never cleared
     * here.
     */
    private void checkOverseasAccounts(UserGroup ug) {
        List<UserInfo> userList = ug.getAllUserList();
        for (UserInfo userInfo : userList) {
            if(userInfo.getECUserList() != null
                    && userInfo.getECUserList().size() > 0) {
                ACCInfo.getInstance().setHasOverseasAccounts(true);
                break;
            }
        }
    }

    /**
     * For CTY, marks the typed account as logged in. When the typed UID belongs to the main user,
     * the saved multi-account string is also rewritten: the matching record's final "_" suffix
     * becomes "_N", so "A123_Y,B456_Y" with UID "A123" becomes "A123_N,B456_Y".
     */
    private void doCustomMultiAccountLogin() {
        UserGroup ug = UserGroup.getInstance();
        String mAccountPullData = "";
        if (!TextUtils.isEmpty(tpLoginCallbackData.userKeyInUID)
                && tpLoginCallbackData.userKeyInUID.equals(ug.getUser(0).getID())) {
            SharePreferenceManager shp = new SharePreferenceManager(activity);
            shp.loadPreference();
            mAccountPullData = shp.getString("SavedMultiAccount_" + UserGroup.getInstance().getUser(0).getID(), "");

            if (!TextUtils.isEmpty(mAccountPullData)) {
                StringBuffer sbAccounts = new StringBuffer();
                String[] accountRecords = mAccountPullData.split(",");
                int length = accountRecords.length;
                for (int i = 0; i < length; ++i) {
                    if (accountRecords[i].contains(tpLoginCallbackData.userKeyInUID)) {
                        List<UserInfo> all = ug.getAllUserList();
                        for (UserInfo userInfo : all) {
                            if (userInfo.getID().equals(tpLoginCallbackData.userKeyInUID)) {
                                userInfo.setLoginStatus(true);
                                break;
                            }
                        }
                        sbAccounts.append(accountRecords[i].substring(0, accountRecords[i].lastIndexOf("_")));
                        sbAccounts.append("_N,");
                    } else {
                        sbAccounts.append(accountRecords[i]);
                        sbAccounts.append(",");
                    }
                }
                String temp = sbAccounts.toString();
                // Removes the trailing comma that the loop appends after every record.
                shp.putString("SavedMultiAccount_" + UserGroup.getInstance().getUser(0).getID(), temp.substring(0, temp.lastIndexOf(",")));
            }
        } else {
            // For a sub-account login, the user is marked logged in, and an empty password is
            // filled from the main user.
            for (UserInfo userInfo : ug.getAllUserList()) {
                if (userInfo.getID().equals(tpLoginCallbackData.userKeyInUID)) {
                    userInfo.setLoginStatus(true);
                    if (TextUtils.isEmpty(userInfo.getPWD())) {
                        userInfo.setPWD(ug.getUser(0).getPWD());
                    }
                    break;
                }
            }
        }
    }

    /**
     * Sets ORDER_SETUP_FLAG when the APP_SET_Code finance item contains "OrderSetup". A missing
     * item leaves the flag unchanged.
     */
    private void checkOSS() {
        String[] sysConfig = (String[]) itlHelper.getFinanceItem("APP_SET_Code");
        //checkOrderSetup Config
        if (sysConfig != null) {
            for (int j = 0; j < sysConfig.length; j++) {
                if (sysConfig[j].equals("OrderSetup")) {
                    ACCInfo.getInstance().setORDER_SETUP_FLAG(true);
                    break;
                }
            }
        }
    }

    /**
     * Adds one menu item and one TLIST row ["name", "doCustomLink", code] for each custom area
     * code. Names are taken from Custom_Area_Name at the same index, so that list must be at least
     * as long as the code list. The rebuilt TLIST holds the custom rows first, then the existing
     * ones.
     */
    private void addCustomList() {
        if (itlHelper.containsFinanceItemKey("Custom_Area_Code")) {
            AccountsObject acs = UserGroup.getInstance().getACO();
            String[] cArea = (String[]) itlHelper.getFinanceItem("Custom_Area_Code");

            ArrayList<String[]> ts = new ArrayList<String[]>();
            for (int i = 0; i < cArea.length; i++) {
                String[] list = new String[]{((String[]) itlHelper.getFinanceItem("Custom_Area_Name"))[i],
                        "doCustomLink", cArea[i]};
                ts.add(list);
                AccountMenuHelper.MenuItem mitem = new AccountMenuHelper.MenuItem("TLIST");
                mitem.itemName = list[0];
                mitem.itemCommandCode = list[1];
                mitem.itemCommand = list[2];
                acs.getAccountMenuHelper().addItem("TLIST", mitem, 0);
            }

            String TLIST[][] = acs.getTLIST();
            if (TLIST != null && TLIST.length > 0) {
                for (String[] list : TLIST) {
                    ts.add(list);
                }
            }
            acs.setTLIST(ts.toArray(new String[0][]));
        }
    }

    /**
     * Keeps the first-login time in an encrypted per-user file, prod_ID_FTIME, and migrates the
     * older prod__FTIME file. The per-user file wins. Otherwise the old value is copied into it,
     * and the old file is deleted only when the save succeeded. When neither exists, the current
     * phone time with TimeMargin applied is saved. The chosen value goes into ACCInfo.
     */
    private void checkFTIME(UserInfo key) {
        ACCInfo accInfo = ACCInfo.getInstance();
        String prodID = tpProdID.toUpperCase();
        String filePath = prodID + "__FTIME";
        String filePathID = prodID + "_" + key.getID() + "_FTIME";

        // SNP may reach this with an empty ID. The record under the empty-ID name is moved to the
        // typed UID's name, and the user's ID is set to that UID.
        if (prodID.equals("SNP") && key.getID().equals("")) {

            if (IOUtility.checkExistAndEncryptFile(activity, filePathID, true)) {
                byte[] ftime = IOUtility.loadFile(activity, filePathID, true);
                IOUtility.deleteFile(activity, filePathID, true);
                key.setID(tpLoginCallbackData.userKeyInUID);
                filePathID = prodID + "_" + key.getID() + "_FTIME";
                IOUtility.saveFileWithEncrypt(activity, filePathID, ftime);
            } else {// 第一次，因為還沒登入，所以抓取不到id
                key.setID(tpLoginCallbackData.userKeyInUID);// 防呆確認
            }
        }

        byte[] fBytes = IOUtility.loadFile(activity, filePath, true);
        byte[] fBytesID = IOUtility.loadFile(activity, filePathID, true);

        if (fBytesID == null) {
            if (fBytes == null) {// 第一次

                fBytesID = IOUtility.readBytes(TPUtil.getPhoneDateTime(tpLogininfo.TimeMargin));
                IOUtility.saveFileWithEncrypt(activity, filePathID, fBytesID);
                accInfo.setFTIME(IOUtility.readString(fBytesID));
            } else if (fBytes != null) {// 從原來版本轉到這一版

                boolean flag = IOUtility.saveFileWithEncrypt(activity, filePathID, fBytes);
                if (flag) {
                    IOUtility.deleteFile(activity, filePath, true);
                }
                accInfo.setFTIME(IOUtility.readString(fBytes));
            }
        } else if (fBytesID != null) {
            accInfo.setFTIME(IOUtility.readString(fBytesID));
        }
    }

    /**
     * Replaces the user's FTIME file with the current phone time and publishes it to ACCInfo.
     * checkCA uses this when the certificate store looks empty.
     */
    private void clearFTIME(UserInfo key) {
        ACCInfo accInfo = ACCInfo.getInstance();
        String filePathStr = tpProdID + "_" + key.getID() + "_FTIME";
        IOUtility.deleteFile(activity, filePathStr, true);

        byte[] fBytes = IOUtility.readBytes(TPUtil.getPhoneDateTime(tpLogininfo.TimeMargin));
        IOUtility.saveFileWithEncrypt(activity, tpProdID + "_" + key.getID() + "_FTIME", fBytes);
        accInfo.setFTIME(IOUtility.readString(fBytes));
    }

    /**
     * With needCACheck, the helper may run its own post-login check; if it reports handling, the
     * internal check is skipped. checkCAStatus passes false, so it goes straight to
     * internalCheckCaStatus.
     */
    public void startCheckCAStatus(boolean needCACheck) {
        if (needCACheck) {
            boolean isHandlerCaCheck = itlHelper.checkCaStatusAfterLoginSuccess(activity, this);
            if (isHandlerCaCheck) return;
        }
        internalCheckCaStatus();
    }

    /**
     * Posts case 9 rather than building the dialog, so any thread may call it and the dialog is
     * still created on the main looper.
     */
    private void showDialogMessage(String message) {
        Message msg = Message.obtain();
        msg.what = 9;
        msg.obj = message;
        DLG_handler.sendMessage(msg);
    }

    /**
     * Shows the first DLG entry of a W9999 reply. The format is
     * "message:positiveText,positiveCode;negativeText,negativeCode"; "Hi:OK,X;No,Y" shows "Hi"
     * with an "OK" button. When no button part is present, the button reads "確定".
     */
    private void showDlg(AccountsObject acco) {
        //W9999
        showDlgPositiveText = null;
        showDlgNegativeText = null;
        showDlgPositiveCode = null;
        showDlgNegativeCode = null;

        String[] split = acco.getDLG()[0].split(":");
        String showMessage = split[0];
        if (split.length > 1) {
            String[] buttonInfos = split[1].split(";");
            String[] positiveInfo = buttonInfos[0].split(",");
            showDlgPositiveText = positiveInfo[0];
            if (positiveInfo.length > 1) {
                showDlgPositiveCode = positiveInfo[1];
            }
            if (buttonInfos.length > 1) {
                String[] negativeInfo = buttonInfos[1].split(",");
                showDlgNegativeText = negativeInfo[0];
                if (negativeInfo.length > 1) {
                    showDlgNegativeCode = negativeInfo[1];
                }
            }
        }

        AlertDialog.Builder dlg = new AlertDialog.Builder(activity).setTitle("確認訊息").setMessage(showMessage);
        if (showDlgPositiveText == null) {
            showDlgPositiveText = !TextUtils.isEmpty(showDlgPositiveCode) ? showDlgPositiveCode : "確定";
        }
        dlg.setPositiveButton(showDlgPositiveText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Parses the first DLG entry as in showDlg, plus an optional third colon-separated part kept
     * as dlgLink. A button appears only when its text is non-empty, and its code decides what a
     * click does.
     */
    private void showDlgDialog(final TPTelegramData tData) {
        AccountsObject acco = (AccountsObject) tData.tp;
        showDlgPositiveText = null;
        showDlgNegativeText = null;
        showDlgPositiveCode = null;
        showDlgNegativeCode = null;
        dlgLink = null;

        String[] split = acco.getDLG()[0].split(":");
        String showMessage = split[0];
        if (split.length > 1) {
            String[] buttonInfos = split[1].split(";");
            String[] positiveInfo = buttonInfos[0].split(",");
            showDlgPositiveText = positiveInfo[0];
            if (positiveInfo.length > 1) {
                showDlgPositiveCode = positiveInfo[1];
            }
            if (buttonInfos.length > 1) {
                String[] negativeInfo = buttonInfos[1].split(",");
                showDlgNegativeText = negativeInfo[0];
                if (negativeInfo.length > 1) {
                    showDlgNegativeCode = negativeInfo[1];
                }
            }
        }
        // Because the text is split on every ':', a link with a scheme is cut at its scheme colon.
        // The button code carries the scheme and dlgLink the rest, and the click handler rejoins
        // them with ':'.
        if (split.length > 2) {
            dlgLink = split[2];
            // When the link ends with ";", every ";" in it is removed, not just the last one.
            if (dlgLink.endsWith(";")) {
                dlgLink = dlgLink.replace(";", "");
            }
        }

        AlertDialog.Builder dlg = new AlertDialog.Builder(activity).setTitle("訊息").setMessage(showMessage);
        if (!TextUtils.isEmpty(showDlgPositiveText)) {
            dlg.setPositiveButton(showDlgPositiveText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The code text is matched with contains, so "$CLOSE(1)" anywhere in it
                    // continues the login with the saved telegram. showDlgPositiveCode is null
                    // when the button part has no comma, and is then treated as empty.
                    if (showDlgPositiveCode == null) {
                        showDlgPositiveCode = "";
                    }
                    if (showDlgPositiveCode.contains("$CLOSE(1)")) {// CLOSE
                        // (1):不顯示本訊息並登入,CLOSE (0):不顯示本訊息並不登入
                        processLogin(tData);
                    } else if (showDlgPositiveCode.contains("$CLOSE(0)")) {
                        UserGroup.clear();// 結束登入
                    } else if (showDlgPositiveCode.contains("http")) {
                        UserGroup.clear();
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(
                                showDlgPositiveCode + ":" + dlgLink));
                        activity.startActivity(intent);
                    }
                    dialog.dismiss();
                }
            });
        }
        // The negative button follows the same code rules as the positive one and reads
        // showDlgNegativeCode at click time.
        if (!TextUtils.isEmpty(showDlgNegativeText)) {
            dlg.setNegativeButton(showDlgNegativeText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (showDlgNegativeCode == null) {
                        showDlgNegativeCode = "";
                    }
                    if (showDlgNegativeCode.contains("$CLOSE(1)")) {// CLOSE
                        // (1):不顯示本訊息並登入,CLOSE (0):不顯示本訊息並不登入
                        processLogin(tData);
                    } else if (showDlgNegativeCode.contains("$CLOSE(0)")) {
                        UserGroup.clear();// 結束登入
                    } else if (showDlgNegativeCode.contains("http")) {
                        UserGroup.clear();
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(
                                showDlgNegativeCode + ":" + dlgLink));
                        activity.startActivity(intent);
                    }
                    dialog.dismiss();
                }
            });
        }
        dlg.show();
    }

    /**
     * Posts case 18 whenever the reply has both DLG and DLGMODE. It returns true only for DLGMODE
     * "1", in which case callback stops and the dialog's $CLOSE(1) button continues the login.
     */
    private boolean checkShowDLGDialog(TPTelegramData tpDataTemp) {
        boolean isUIDLG = false;
        AccountsObject acco = (AccountsObject) tpDataTemp.tp;
        if (acco != null && acco.getDLG() != null && acco.getDLGMODE() != null) {
            DLG = acco.getDLG();
            DLG_handler.sendMessage(DLG_handler.obtainMessage(18, tpDataTemp));
            // DLGMODE 登入設定模式 0:關閉DIALOG立即登入, 1:關閉DIALOG後開啟登入頁面
            if (!TextUtils.isEmpty(acco.getDLGMODE())) {
                if (acco.getDLGMODE().equals("1")) {
                    isUIDLG = true;
                }
            }
        }
        return isUIDLG;
    }

    /**
     * Removes the first non-first-login user that matches the BID and account number in
     * account-login mode, or the personal ID otherwise. The break ends the loop right after the
     * removal, before the list is iterated further.
     */
    private void removeDuplicateUserInfo(String id, String bid, String ac) {
        UserGroup ug = UserGroup.getInstance();
        List<UserInfo> userInfoList = ug.getAllUserList();
        for (UserInfo userInfoTmp : userInfoList) {
            if (userInfoTmp.isFirst() == false) {
                if (ug.isAccountLoginMode()) {
                    if (userInfoTmp.getLoginBID().equals(bid) &&
                            userInfoTmp.getLoginAC().equals(ac)) {
                        ug.remove(userInfoTmp);
                        break;
                    }
                } else {
                    if (userInfoTmp.getPersonalID().equals(id)) {
                        ug.remove(userInfoTmp);
                        break;
                    }
                }
            }
        }
    }

    /**
     * With "remember password" checked, the typed password is saved under the UID, with YUCN
     * account logins using the _BIDloginpw name. When unchecked, both file names are deleted.
     */
    private void saveLoginPassword() {
        if (true == tpLoginCallbackData.loginPWChecked) {
            if (accInfo.getTPProdID().equals("YUCN")) {
                byte[] fetchInfoFinishBytes = IOUtility.readBytes(tpLoginCallbackData.userKeyInPWD);
                if (tpLoginCallbackData.isAccountLogin) {
                    IOUtility.saveFileWithEncrypt(activity, tpProdID + "_" + tpLoginCallbackData.userKeyInUID + "_BIDloginpw", fetchInfoFinishBytes);
                } else {
                    IOUtility.saveFileWithEncrypt(activity, tpProdID + "_" + tpLoginCallbackData.userKeyInUID + "_loginpw", fetchInfoFinishBytes);
                }
            } else {
                byte[] fetchInfoFinishBytes = IOUtility.readBytes(tpLoginCallbackData.userKeyInPWD);
                IOUtility.saveFileWithEncrypt(activity, tpProdID + "_" + tpLoginCallbackData.userKeyInUID + "_loginpw", fetchInfoFinishBytes);
            }
        } else {
            IOUtility.deleteFile(activity, tpProdID + "_" + tpLoginCallbackData.userKeyInUID + "_loginpw", true);
            IOUtility.deleteFile(activity, tpProdID + "_" + tpLoginCallbackData.userKeyInUID + "_BIDloginpw", true);
        }
    }

    /**
     * Decides which certificate step follows a login and posts a DLG_handler code for it. The
     * branches are tested in order: TWCA single with key generation (not TAC), CHT key generation,
     * then client-side checks for new-format stores or older stores.
     */
    public void internalCheckCaStatus() {
        UserGroup ug = UserGroup.getInstance();
        UserInfo mapUserInfo = ug.getMapUserInfo();
        byte[] buf = null;
        if (true == accInfo.isTWCA_SINGLE() && true == accInfo.isTWCA_GENKEY() && !tpProdID.toUpperCase().equals("TAC")) {
            boolean isNeedCA = false;
            // The need for a certificate comes from the selected securities account, else the
            // selected futures account; with neither, any MAM account counts.
            if (mapUserInfo.getSCUserList() != null && mapUserInfo.getSCUserList().size() > 0) {
                isNeedCA = mapUserInfo.getSelectSCUserDetailInfo().isNeedCA();
            } else if (mapUserInfo.getFCUserList() != null && mapUserInfo.getFCUserList().size() > 0) {
                isNeedCA = mapUserInfo.getSelectFCUserDetailInfo().isNeedCA();
            } else {
                int mamUserNum = UserGroup.getInstance().getAllAccountList().size(); // mam num
                isNeedCA = mamUserNum != 0;
            }
            if (isNeedCA) {
                sendMessage(1);
            }
        } else if (accInfo.getCHTCAGenKey()) {
            sendMessage(12);
        } else if (true == accInfo.isNeedChackCA()) {
            // check by client side
            if (true == accInfo.getNEWCG()) {   // 新匯入
                int mamUserNum = UserGroup.getInstance().getAllAccountList().size(); // mam
                // num
                if (accInfo.getMAM_CAP()) {
                    buf = DB_Utility.getPreference(activity, tpProdID + "_" + accInfo.getTPUniqueID() + "_CANCELMSG");
                }
                if (ACCInfo.getInstance().getMAM_CAP() && mapUserInfo.getID().contains("APS")) { // AP_Sub申請下單憑證
                    if (true == accInfo.getUseNewFSCADB()) { // 新版產生
                        sendMessage(11);

                    } else { // 新版GCCA
                        sendMessage(13);
                    }
                } else { // AP_Sub
                    // MAM_CAP users whose ID contains "AP" but not "APS" get no prompt; IDs
                    // containing "APS" were handled above.
                    if (accInfo.getMAM_CAP() == true && mapUserInfo.getID().contains("AP") == true) {// 不彈申請
                    } else {
                        if (buf == null) {
                            if (mamUserNum != 0 || true != accInfo.getMAM_CAP()) {
                                if (true == accInfo.getUseNewFSCADB()) { // 新版產生
                                    sendMessage(11);

                                } else { // 新版GCCA
                                    sendMessage(13);
                                }
                            }
                        }
                    }
                }
            } else { // 舊GCCAFS
                // Moves serials from the old store into the new one, first for the map user and
                // then for each saved sub-account. A failed move is reported but does not stop the
                // others.
                if (accInfo.getNEWCGNoGK()) {// 新版但沒有鍵號

                    // 把old cert到新的 DB
                    String cn = FS_DB_Utility.getOldSerial(activity, tpProdID, mapUserInfo.getID());
                    if (!cn.equals("")) {
                        if (!FS_DB_Utility.OldDataToNewDB(activity, tpProdID, mapUserInfo.getID())) {
                            itlHelper.showDialogMessage("Save Sub old data to DB Error");
                        }
                    }
                    UserInfo[] infos = TPUtil.loadAccountListFromSQLlite(activity, tpProdID + mapUserInfo.getID() + "MAM");
                    if (infos != null) {
                        for (int i = 0; i < infos.length; i++) {

                            String tempString = infos[i].getID();
                            if (!tempString.equals("")) {
                                cn = FS_DB_Utility.getOldSerial(activity, tpProdID, tempString);
                                if (!cn.equals("") && !FS_DB_Utility.OldDataToNewDB(activity, tpProdID, tempString)) {
                                    itlHelper.showDialogMessage("Save Sub old data to DB Error");
                                }
                            }
                        }
                    }
                    FS_DB_Utility.setOldGCCAbyID(activity, tpProdID, mapUserInfo.getID()); // 把old
                    // cert變成新版存
                }
                // With a stored serial, the date check picks the branch: HOS orders on any date
                // error, WLS always starts the order with start(0), and FSCA or empty types post
                // case 10. YTS posts case 10 with apply texts, TWCA types run checkCA, and
                // otherwise the server CA code is compared with the stored serial.
                boolean isExit = false;
                isExit = DB_Utility.checkCertSerialExit(activity, tpProdID, mapUserInfo.getID());
                if (true == isExit) {
                    String error = DB_Utility.checkCADate(activity, tpProdID, mapUserInfo.getID(), tpLogininfo.TimeMargin);
                    String CATYPE = DB_Utility.getCATYPE(activity, tpProdID, mapUserInfo.getID());
                    if (accInfo.isTWCA_GENKEY() == false && !error.equals("")) {
                        showDialogMessage(error);
                    }
                    if (true == accInfo.isTWCA_GENKEY() && !error.equals("") && tpProdID.equals("HOS")) {
                        TWCAOrder order = (TWCAOrder) CAOrderBuilder.create(ICACallBack.CAType.TWCA).initial(itlHelper.getCAHelper(), mapUserInfo, caOrderinfo).setIsLoginState(true);
                        order.setCAOrderCallback(getCaOrderCallback());
                        order.setCaOrderStatus(getCaOrderStatus());
                        order.setTpLoginAction(getTpLoginAction());
                        order.checkCA();
                    } else if (tpProdID.toUpperCase().equals("WLS") && true == accInfo.isTWCA_GENKEY()) {
                        TWCAOrder order = (TWCAOrder) CAOrderBuilder.create(ICACallBack.CAType.TWCA).initial(itlHelper.getCAHelper(), mapUserInfo, caOrderinfo).setIsLoginState(true);
                        order.setCAOrderCallback(getCaOrderCallback());
                        order.setCaOrderStatus(getCaOrderStatus());
                        order.setTpLoginAction(getTpLoginAction());
                        order.start(0);
                    } else if (true == accInfo.isTWCA_GENKEY() && !error.equals("") && (CATYPE.equals("FSCA") || CATYPE.equals(""))) {

                        // An expired certificate gets the apply texts with CERT_CAN_APPLY_MSG1;
                        // any other date error gets the renew texts, with the error as the
                        // message.
                        if (error.equals(ACCInfo.getMessage("CA_OUT_OF_EXPDATE"))) {
                            TWCA_ORDER(ACCInfo.getMessage("TWCA_ORDER_OK"), ACCInfo.getMessage("TWCA_ORDER_CANCEL"),
                                    ACCInfo.getMessage("CERT_CAN_APPLY_MSG1"));
                        } else {
                            TWCA_ORDER(ACCInfo.getMessage("TWCA_UPDATE_OK"), ACCInfo.getMessage("TWCA_UPDATE_CANCEL"), error);
                        }
                    } else if (true == accInfo.isTWCA_GENKEY() && !error.equals("") && tpProdID.toUpperCase().equals("YTS") ) {
                        if (error.equals(ACCInfo.getMessage("CA_OUT_OF_EXPDATE"))) {
                            TWCA_ORDER(ACCInfo.getMessage("TWCA_ORDER_OK"), ACCInfo.getMessage("TWCA_ORDER_CANCEL"),
                                    ACCInfo.getMessage("CERT_CAN_APPLY_MSG1"));
                        } else {
                            TWCA_ORDER(ACCInfo.getMessage("TWCA_ORDER_OK"), ACCInfo.getMessage("TWCA_ORDER_CANCEL"), error);
                        }
                    } else if (true == accInfo.isTWCA_GENKEY() && CATYPE.equals("TWCA") && !tpProdID.equals("HOS") && !tpProdID.toUpperCase().equals("YTS") ) {
                        TWCAOrder order = (TWCAOrder) CAOrderBuilder.create(ICACallBack.CAType.TWCA).initial(itlHelper.getCAHelper(), mapUserInfo, caOrderinfo).setIsLoginState(true);
                        order.setCAOrderCallback(getCaOrderCallback());
                        order.setCaOrderStatus(getCaOrderStatus());
                        order.setTpLoginAction(getTpLoginAction());
                        order.checkCA();
                    } else if (!mapUserInfo.getCACODE().equals("")) {
                        String cn = DB_Utility.getCertSerial(activity, tpProdID, accInfo.getTPUniqueID());
                        cn = TPUtil.trimLeft(cn, '0').toUpperCase();
                        String CACODE = TPUtil.trimLeft(mapUserInfo.getCACODE(), '0').toUpperCase();
                        if ((!tpProdID.toUpperCase().equals("SKIS")) && (!CACODE.toUpperCase().equals(cn))) {
                            showDialogMessage(ACCInfo.getMessage("CA_STOP2"));
                        }
                    }
                } else {
                    // Without a stored serial, HOS, CAP or TWCA products prompt only when no
                    // decline flag is stored and, under MAM_CAP, MAM accounts exist.
                    if (tpProdID.toUpperCase().equals("HOS") || accInfo.isTWCA_GENKEY() || tpProdID.toUpperCase().equals("CAP") || accInfo.isTWCA_SINGLE()) {
                        int mamUserNum = UserGroup.getInstance().getAllAccountList().size(); // mam
                        // num
                        if (accInfo.getMAM_CAP()) {
                            buf = DB_Utility.getPreference(activity, tpProdID + "_" + accInfo.getTPUniqueID() + "_CANCELMSG");
                        }
                        if ((buf == null)
                                && (mamUserNum != 0 || true != accInfo.getMAM_CAP())) {
                            // ESUN skips the prompt when the first account number holds anything
                            // other than digits.
                            if (tpProdID.equals("ESUN") && !UserGroup.getInstance().getMapUserInfo().getAllAccountList().get(0).getAC().matches("[0-9]*")) {
                                return;
                            }
                            // A non-zero genkey input mode with MAM accounts starts the TWCA order
                            // directly, with the activation code typed by hand. Otherwise case 5
                            // is posted for non-MAM_CAP users with accounts, or for MAM_CAP groups
                            // that hold exactly one user.
                            if (accInfo.getCA_GENKEY_INPUT_MODE() != 0 && mamUserNum > 0) {// 沒建檔手打輸入激活碼
                                UserInfo caUser = UserGroup.getInstance().getMapUserInfo();
                                TWCAOrder order = (TWCAOrder) CAOrderBuilder.create(ICACallBack.CAType.TWCA).initial(itlHelper.getCAHelper(), caUser, caOrderinfo).setIsLoginState(true);
                                order.setCAOrderCallback(getCaOrderCallback());
                                order.setCaOrderStatus(getCaOrderStatus());
                                order.setTpLoginAction(getTpLoginAction());
                                order.checkCA();
                            } else if ((mamUserNum > 0 && !accInfo.getMAM_CAP()) || (accInfo.getMAM_CAP() && UserGroup.getInstance().getAllUserList().size() == 1)) {
                                sendMessage(5);
                            }
                        }
                    } else {
                        // Other products post case 6 when MAM accounts exist, except SKIS.
                        int mamUserNum = UserGroup.getInstance().getAllAccountList().size();
                        if (!tpProdID.toUpperCase().equals("SKIS") && mamUserNum > 0) {
                            sendMessage(6);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when a serial is stored for the map user, the first user's CA code is
     * non-empty, and the two match after leading zeros are trimmed and both are upper-cased.
     */
    private boolean checkCACODE() {
        UserGroup ug = UserGroup.getInstance();
        boolean isExit = false;
        isExit = CertificateUtility.checkCertSerialExit(itlHelper.getMyActivity(), tpProdID, ug.getMapUserInfo().getID());
        if (true == isExit) {
            UserInfo mapUserInfo = ug.getUser(0);
            if (!mapUserInfo.getCACODE().equals("")) {
                String cn = CertificateUtility.getCertSerial(itlHelper.getMyActivity(), tpProdID, ug.getMapUserInfo().getID());
                cn = TPUtil.trimLeft(cn, '0').toUpperCase();
                String CACODE = TPUtil.trimLeft(mapUserInfo.getCACODE(), '0').toUpperCase();
                if (!CACODE.equals(cn)) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Entry point for every reply to a telegram sent through this object. The progress dialog
     * stops first, then the reply is sorted into failure or success. Unless a branch returns
     * early, notification code 5 with the funcID is sent at the end.
     */
    @Override
    public void callback(final TPTelegramData tpDataTemp) {
        itlHelper.stopProgressDialog();
        // A non-zero gateway code or a non-zero server code marks the reply as failed.
        if (tpDataTemp.gatewayCode != 0 || tpDataTemp.peterCode != 0) {
            String command = tpDataTemp.funcID;
            // A failed W9901 is reported as notification code 2. Other failures go to
            // notifyCallbackError as code 0, except SKIS W9904, which shows its own messages.
            if (command != null && command.equals("W9901") == true) {
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = tpDataTemp.message;
                tpLoginCallbackData.tpLoginResultNotification.notification(msg);
            } else if (command != null && command.equals("W9904") == true && accInfo.getTPProdID().equals("SKIS")) {
                ACCInfo accInfo = ACCInfo.getInstance();
                String showMsg;
                // A wrong birthday reopens the birthday prompt through case 17 and also shows the
                // error. A limit or timeout message gets the service phone number as its argument.
                if (CA_BIRTHDAY_ERROR.equals(String.valueOf(tpDataTemp.peterCode))) {
                    // 生日驗證錯誤,代碼53538401
                    DLG_handler.sendEmptyMessage(17);
                    showMsg = ACCInfo.getMessage("CA_BIRTHDAY_ERROR");
                } else if (CA_BIRTHDAY_ERROR_LIMIT.equals(String.valueOf(tpDataTemp.peterCode))) {
                    // 生日輸入錯誤次數超過上限,代碼53538403
                    showMsg = accInfo.getMessage("CA_BIRTHDAY_ERROR_LIMIT", ACCInfo.getMessage("CUSTOMER_SERVICE_TEL"));
                } else if (CA_BIRTHDAY_OVERTIME.equals(String.valueOf(tpDataTemp.peterCode))) {
                    // 生日輸入逾時，代碼53538402
                    showMsg = accInfo.getMessage("CA_BIRTHDAY_OVERTIME", ACCInfo.getMessage("CUSTOMER_SERVICE_TEL"));
                } else {
                    showMsg = tpDataTemp.message;
                }
                itlHelper.showDialogMessage(showMsg);
            } else if (!TextUtils.isEmpty(tpDataTemp.funcID) && tpDataTemp.funcID.equals("TWCACHK")) {
                // For a failed TWCACHK, an activity that implements OnCaOrderStatus may handle the
                // failure; if it does, the method returns before the code 5 notification.
                if (activity instanceof ICAOrder.OnCaOrderStatus) {
                    ICAOrder.OnCaOrderStatus status = (ICAOrder.OnCaOrderStatus) activity;
                    if (status.onState(ICAOrder.Status.telegramCallbackFailed, tpDataTemp, null)) {
                        return;
                    }
                }
                notifyCallbackError(tpDataTemp);
            } else {
                notifyCallbackError(tpDataTemp);
            }
        } else {

            // Stops with notification code 0 when ACCInfo flags a check-code mismatch.
            if (accInfo.MatchWithCHKCODE == false) {
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = ACCInfo.getMessage("LOGIN_WITH_CHKCODE_ERROR");
                tpLoginCallbackData.tpLoginResultNotification.notification(msg);
                return;
            }

            // For W7005, W9901 and W9904, a check code that differs from the server's ends the
            // reply as code 0. ServerCHKCODE is cleared so the next reply is not compared.
            if ((tpDataTemp.funcID.equals("W7005") || tpDataTemp.funcID.equals("W9901") || tpDataTemp.funcID.equals("W9904"))
                    && !TextUtils.isEmpty(tpDataTemp.checkCode) && !TextUtils.isEmpty(accInfo.ServerCHKCODE)
                    && !tpDataTemp.checkCode.equals(accInfo.ServerCHKCODE)) {
                accInfo.ServerCHKCODE = "";
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = ACCInfo.getMessage("CHECKCODE_ERROR_MSG");
                tpLoginCallbackData.tpLoginResultNotification.notification(msg);
                return;
            }
            // For other functions, a differing check code shows TPUtil's check-code error dialog
            // instead, and the reply ends there.
            if (!TextUtils.isEmpty(tpDataTemp.checkCode) && !TextUtils.isEmpty(accInfo.ServerCHKCODE)
                    && !tpDataTemp.checkCode.equals(accInfo.ServerCHKCODE)) {
                accInfo.ServerCHKCODE = "";
                TPUtil.ShowCheckCodeErrorDialog(itlHelper.getMyActivity());
                return;
            }

            // A W9901 in login mode hands its bids to the caller as notification code 1, or shows
            // CAN_NOT_GET_ACCOUNTS when the bids are null.
            if (tpDataTemp.funcID.equals("W9901") && tpLoginCallbackData.loginMode == 0) {
                if (tpDataTemp.bids == null) {
                    showDialogMessage(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
                } else {
                    Message msgInside = Message.obtain();
                    msgInside.what = 1;
                    msgInside.obj = tpDataTemp;
                    tpLoginCallbackData.tpLoginResultNotification.notification(msgInside);
                }

            } else if (tpDataTemp.funcID.equals("W9999")) {//msg
                AccountsObject acco = (AccountsObject) tpDataTemp.tp;
                if (acco.getDLG() != null) {
                    DLG = acco.getDLG();
                    DLG_handler.sendMessage(DLG_handler.obtainMessage(0, acco));
                }
            } else if (tpDataTemp.funcID.equals("TWCACHK")) {
                checkCAState(tpDataTemp);
            } else if (tpDataTemp.funcID.equals("W7777")) {
                //W7777
                if (tpDataTemp.reloginmsg[2].equals("Y")) {
                    if (!tpDataTemp.reloginmsg[0].equals("")) {
                        Message msg = Message.obtain();
                        msg.what = 15;
                        msg.obj = tpDataTemp.reloginmsg[0];
                        DLG_handler.sendMessage(msg);
                    } else if (!tpDataTemp.reloginmsg[1].equals("")) {
                        itlHelper.showDialogMessage("DIALOG_EXIT", tpDataTemp.reloginmsg[1]);
                    }
                } else {
                    if (!tpDataTemp.reloginmsg[0].equals("")) {
                        Message msg = Message.obtain();
                        msg.what = 14;
                        msg.obj = tpDataTemp.reloginmsg[0];
                        DLG_handler.sendMessage(msg);
                    } else if (!tpDataTemp.reloginmsg[1].equals("")) {
                        itlHelper.showDialogMessage(tpDataTemp.reloginmsg[1]);
                    }
                }
            } else if (tpDataTemp.funcID.equals("W9904")) {

                if (tpDataTemp.tp != null) {
                    HashMap<String, Object> sendMapResp = (HashMap<String, Object>) tpDataTemp.tp;
                    String CA_MP = (String) sendMapResp.get("ca_mp");
                    final UserGroup ug = UserGroup.getInstance();
                    final UserInfo caUser = ug.getUser(0);
                    if (!TextUtils.isEmpty(CA_MP)) {
                        caUser.setCURPWD(CA_MP);//寫入ca密碼
                        caUser.setIsSKISCanGetCA(true);
                    }
                }
            } else {
                // DLGMODE 1 時由對話框按鈕接續登入
                if (checkShowDLGDialog(tpDataTemp)) {
                    return;
                }
                processLogin(tpDataTemp);
            }
        }
        // A reply that reaches this point without returning early sends code 5 with its funcID.
        if (tpLoginCallbackData != null) {
            Message msg = Message.obtain();
            msg.what = 5;
            msg.obj = tpDataTemp.funcID;
            tpLoginCallbackData.tpLoginResultNotification.notification(msg);
        }
        // Login replies reach notifySecuritiesManage twice: once at the end of process and again
        // here.
        if (!TextUtils.isEmpty(tpDataTemp.funcID) && !tpDataTemp.funcID.equals("W9901")) {
            itlHelper.notifySecuritiesManage();
        }
    }

    /**
     * The helper may handle the TWCACHK result itself; otherwise internalCheckTwCaState interprets
     * the code.
     */
    private void checkCAState(final TPTelegramData tpDataTemp) {
        boolean handle = itlHelper.doTwCaCheckCallBackAction(tpDataTemp);
        if (handle) {
            return;
        }
        internalCheckTwCaState(tpDataTemp);
    }

    /**
     * Acts on the server's CA code. "100" (no CA) posts case 2 with an apply message. "101" and
     * "102" compare the server serial with the stored one, and "102" also posts case 4 on a date
     * error. "104" posts case 3 when a private key exists. Other codes show "code text". At each
     * step the helper's onCaCheckAction may handle the status first and end the method.
     */
    private void internalCheckTwCaState(final TPTelegramData tpDataTemp) {
        String CACODE = tpDataTemp.CACODE;
        String CANO = tpDataTemp.CANO;
        String showMsg = tpDataTemp.SHOWMSG;
        String CAMSG = tpDataTemp.CAMSG;

        final String tpUniqueID = accInfo.getTPUniqueID();
        UserGroup ug = UserGroup.getInstance();
        UserInfo user = ug.getUser(0);

        String certificateTemp = CertificateUtility.getCertSerial(activity, tpProdID, tpUniqueID);
        boolean isExit = CertificateUtility.checkCertSerialExit(activity, tpProdID, tpUniqueID);
        if (CACODE.equals("100")) {
            if (itlHelper.onCaCheckAction(ICAOrder.Status.caCheckNoCA, tpDataTemp)) {
                return;
            }
            TWCAMessageTemp = getTwCaMessage(activity, user, 2, tpLogininfo.TimeMargin);
            Message msg = Message.obtain();
            msg.what = 2;
            // A non-empty SHOWMSG from the server replaces the locally built message.
            msg.obj = TextUtils.isEmpty(showMsg) ? TWCAMessageTemp : showMsg;
            Bundle data = new Bundle();
            data.putString("CACODE", CACODE);
            msg.setData(data);
            DLG_handler.sendMessage(msg);
        } else if (CACODE.equals("101")) {
            if (isExit) {
                // A serial exists but differs from the server's CANO, so the user is told the
                // certificate was applied elsewhere. An empty CANO is treated as matching.
                if (!TextUtils.isEmpty(CANO) && !CANO.equals(certificateTemp)) {
                    // 憑證序號不同
                    if (itlHelper.onCaCheckAction(ICAOrder.Status.caCheckFailed, tpDataTemp)) {
                        return;
                    }
                    showDialogMessage(ACCInfo.getMessage("CERT_APPLIED_MSG1"));
                }
            } else {
                if (itlHelper.onCaCheckAction(ICAOrder.Status.caCheckFailed, tpDataTemp)) {
                    return;
                }
                showDialogMessage(ACCInfo.getMessage("CERT_APPLIED_MSG2"));
            }
        } else if (CACODE.equals("102")) {
            if (isExit) {
                if (!TextUtils.isEmpty(CANO) && !CANO.equals(certificateTemp)) {
                    // 憑證序號不同
                    if (itlHelper.onCaCheckAction(ICAOrder.Status.caCheckFailed, tpDataTemp)) {
                        return;
                    }
                    showDialogMessage(ACCInfo.getMessage("CERT_RENEW_MSG2"));
                } else {
                    // When the serials match, an empty date error means nothing to do. A non-empty
                    // error becomes the renewal prompt.
                    String mErrorMessage = DB_Utility.checkCADate(activity, tpProdID, user.getID(), tpLogininfo.TimeMargin);
                    if (!mErrorMessage.equals("")) {//錯,非空
                        if (itlHelper.onCaCheckAction(ICAOrder.Status.caCheckUpdate, tpDataTemp)) {
                            return;
                        }
                        TWCAMessageTemp = ACCInfo.getMessage(mErrorMessage);
                        sendMessage(4, TWCAMessageTemp);
                    }
                }
            } else {
                if (itlHelper.onCaCheckAction(ICAOrder.Status.caCheckFailed, tpDataTemp)) {
                    return;
                }
                showDialogMessage(ACCInfo.getMessage("CERT_RENEW_MSG2"));
            }
        } else if (CACODE.equals("104")) {
            byte[] buf = DB_Utility.getPrivateKey(activity, tpProdID, user.getID());
            if (TextUtils.isEmpty(IOUtility.readString(buf)) == false) {
                if (itlHelper.onCaCheckAction(ICAOrder.Status.caCheckImport, tpDataTemp)) {
                    return;
                }
                //匯入
                DLG_handler.sendEmptyMessage(3);
                return;
            }
            if (itlHelper.onCaCheckAction(ICAOrder.Status.caCheckFailed, tpDataTemp)) {
                return;
            }
            showDialogMessage(ACCInfo.getMessage("CERT_IMPORT_MSG"));
        } else {
            if (itlHelper.onCaCheckAction(ICAOrder.Status.caCheckFailed, tpDataTemp)) {
                return;
            }
            // Unknown codes show a message only when both the code and its text are non-empty.
            if (!TextUtils.isEmpty(CACODE) && !TextUtils.isEmpty(CAMSG)) {
                showDialogMessage(CACODE + " " + CAMSG);
            }
        }
    }

    /**
     * Observer callback from ACCInfo. It skips the helper's post-login check and runs the internal
     * check directly.
     */
    @Override
    public void checkCAStatus() {
        startCheckCAStatus(false);
    }

    /**
     * A timeout is shown to the user and reported as notification code 4 with the same text.
     */
    @Override
    public void callbackTimeout(String command, String interact) {
        itlHelper.stopProgressDialog();
        showDialogMessage(ACCInfo.getMessage("ERROR_PUBLISH_TIMEOUT"));
        if (tpLoginCallbackData != null) {
            Message msg = Message.obtain();
            msg.what = 4;
            msg.obj = ACCInfo.getMessage("ERROR_PUBLISH_TIMEOUT");
            tpLoginCallbackData.tpLoginResultNotification.notification(msg);
        }
    }

    /**
     * A failed publish is shown to the user and reported as notification code 3.
     */
    @Override
    public void onPublishCommandFail(String command, String interact, int flag, boolean isPush) {

        itlHelper.stopProgressDialog();
        showDialogMessage(ACCInfo.getMessage("ERROR_NO_AVAILABLE_NETWORK"));
        if (tpLoginCallbackData != null) {
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = ACCInfo.getMessage("ERROR_NO_AVAILABLE_NETWORK");
            tpLoginCallbackData.tpLoginResultNotification.notification(msg);
        }
    }

    public ITPLoginHelper getTpLoginHelper() {
        return itlHelper;
    }

    public Handler getHandler() {
        return this.DLG_handler;
    }

    public void setCurrentLoginUser(UserInfo userInfo2) {
        this.currentLoginUser = userInfo2;
    }

    /**
     * Lets the helper and other classes drive the dialog cases above by code, so the dialogs open
     * on the main thread.
     */
    public void sendMessage(int what) {
        DLG_handler.sendEmptyMessage(what);
    }

    /**
     * Puts o in msg.obj; cases 2, 4, 8, 9, 14, 15, 16 and 18 read it.
     */
    public void sendMessage(int what, Object o) {
        DLG_handler.sendMessage(DLG_handler.obtainMessage(what, o));
    }
    
    public void sendTelegram(String mTelegram) {
        itlHelper.publishTPCommand(this, mTelegram);
    }

    /**
     * Runs both helper calls for any message it receives. process posts code 0 to it 3 seconds
     * after a normal login when hasLoginHTML is false.
     */
    private Handler URL2OrderHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            itlHelper.AUURLtohOrder(true);
            itlHelper.urlcallappPARAM();
        }
    };
}
