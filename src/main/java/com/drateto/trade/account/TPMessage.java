/*
 * Receives active-report messages pushed from the TP server and turns them into user feedback, and
 * downloads and stores certificates when a certificate message arrives. onMessage filters each
 * push by product, subscribed account and market, then activeMessage queues order and deal reports
 * in AMSG or starts a certificate request with getCA. The server's reply reaches CACallback, which
 * either prompts for a password in callCADownloadDialog or, for SKIS, imports at once using the
 * login password. Each UI action goes through postHandlerMessage to one main-looper Handler keyed
 * by the message codes. Certificate steps share the CAID, CACN, CAPackageExist and GCErrorCode
 * fields.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.changingtec.jpki.android.CGUtils;
import com.fs.util.PKCS12Utils;
import com.drateto.appwidget.utility.DBUtility;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.certificate.CAOrderInfo;
import com.drateto.securities.certificate.CaInfo;
import com.drateto.securities.certificate.FSCAOrder;
import com.drateto.securities.impl.CHimpl;
import com.drateto.securities.message.IActivePopMsgListener;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.helper.ActivePopMsgHelper;
import com.drateto.trade.order.BaseTrade;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DialogUtility;
import com.twca.crypto.twcalib;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.bc.asn1.ASN1Encodable;

/**
 * TPMessage
 * <p>
 * tp相關訊息處理
 */

public class TPMessage {

    /**
     * Codes for Message.what, each handled by one branch of the Handler built in the constructor.
     */
    private static final int DIALOG_MESSAGE_ORDER   = 0;
    private static final int DIALOG_MESSAGE_DEAL    = 1;
    private static final int DIALOG_MESSAGE         = 2;
    private static final int DIALOG_DOWNLOAD_CA     = 3;
    private static final int DIALOG_SHOW_PROGRESS   = 4;
    private static final int DIALOG_HIDDEN_PROGRESS = 5;
    private static final int POPUPWINDOW_MESSAGE    = 6;
    private static final int ACTIVE_POP_MESSAGE     = 7;
    private static final int DOWNLOAD_CA    = 8;

    /**
     * Result code of the most recent CGUtils ParsePKCS12 call. getGCErrorState uses it in place of
     * its argument when it is nonzero, then resets it to 0.
     */
    int GCErrorCode = 0;

    /**
     * 憑證模式
     * false 時略過一次收到的憑證主動訊息
     */
    public boolean CAMODE = true;
    /**
     * 是否可以下載憑證
     */
    public boolean canGetCA = true;
    /**
     * 憑證下載處理中
     */
    public boolean CAPackageExist = false;

    Activity activity;
    TPLibAdapter adapter;
    private Handler handler;
    private ProgressDialog progressDialog;

    /**
     * FIFO queue of order and deal reports waiting to be shown. activeMessage appends to it, and
     * showMsg, showActivePopMsg and the POPUPWINDOW_MESSAGE branch each remove the head.
     */
    private Vector<ActiveMessage> AMSG = new Vector<>();
    private boolean isAMSG = true;
    /**
     * CACN holds the text of the last certificate message; saveCAData stores it as the
     * certificate's CN. CAID is the user ID of the current certificate request, set by both getCA
     * overloads.
     */
    public  String  CACN;
    public  String  CAID;

    private final String Disabled = "0"; // disabled

    /**
     * loadAction runs first so the action status in ACCInfo is set before any message is handled.
     * The Handler is tied to the main looper, so every branch below runs on the UI thread,
     * whichever thread posted the message.
     */
    public TPMessage(Activity activity, TPLibAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
        loadAction(activity);

        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            // Each branch reads msg.obj as a different type: a String for progress text and plain
            // messages, an ActiveMessage for order, deal and pop messages, and a CADownloadData
            // for the two download codes. The message is always consumed (returns true).
            @Override
            public boolean handleMessage(Message msg) {

                final ACCInfo instance = ACCInfo.getInstance();
                final Activity thisActivity = TPMessage.this.activity; //取得當前Activity

                // Builds a full-screen overlay: a frame tinted with semi-transparent black,
                // holding a centred label above a spinner.
                if(msg.what == DIALOG_SHOW_PROGRESS) { //show progressbar

                    FrameLayout frame = new FrameLayout(thisActivity);
                    frame.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    frame.setBackgroundColor(0x99000000);

                    LinearLayout layout = new LinearLayout(thisActivity);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    layout.setGravity(Gravity.CENTER);

                    LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    paramsText.gravity = Gravity.CENTER_HORIZONTAL;

                    TextView textView = new TextView(thisActivity);

                    // The font size is 18 scaled by UICalculator to the screen width and applied
                    // in raw pixels, so it is not scaled again.
                    float pixelFont = UICalculator.getRatioWidth(thisActivity, 18);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelFont);

                    textView.setText((String) msg.obj);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    ProgressBar progressBar = new ProgressBar(thisActivity);
                    LinearLayout.LayoutParams paramsBar = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    paramsBar.gravity = Gravity.CENTER;

                    layout.addView(textView, paramsText);
                    layout.addView(progressBar, paramsBar);

                    frame.addView(layout);

                    // The dialog is shown before its window is resized and given content, since
                    // the decor view's layout params are read only after show(). Any failure here
                    // posts DIALOG_HIDDEN_PROGRESS, so a half-built dialog is dismissed.
                    try {
                        progressDialog = new ProgressDialog(thisActivity);
                        Window window = progressDialog.getWindow();
                        progressDialog.show();
                        progressDialog.setCancelable(true);
                        window.getDecorView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        window.getDecorView().getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        window.getWindowManager().updateViewLayout(window.getDecorView(), window.getDecorView().getLayoutParams());

                        if (progressDialog != null) {
                            progressDialog.setContentView(frame, new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));

                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(DIALOG_HIDDEN_PROGRESS);
                    }
                } else if(msg.what == DIALOG_HIDDEN_PROGRESS) { //hide progressbar

                    // Dismisses whichever dialog the last show request stored and clears the
                    // field; a repeated hide therefore does nothing.
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                } else if(msg.what == DIALOG_MESSAGE_ORDER) { //show orderMsg

                    // Shows the order report as an OK-only dialog. Pressing OK calls showMsg, so
                    // queued reports appear one after another, each after the previous one is
                    // dismissed.
                    final ActiveMessage activeMessage = (ActiveMessage)msg.obj;
                    Bundle bundle = new Bundle();
                    bundle.putString("title", ACCInfo.getMessage("MSG_ENTRUST"));
                    bundle.putString("message", activeMessage.message);
                    bundle.putString("positive", ACCInfo.getMessage("OK"));
                    DialogUtility.showNormalAlertDialog(thisActivity, bundle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            showMsg();

                            // The activity is cast to IFunction without a check, so this branch
                            // needs an activity that implements it.
                            Fragment fragment = ((IFunction) thisActivity).getCurrentFragment();
                            if (fragment instanceof IActiveMessage) {
                                ((IActiveMessage) fragment).onMsgAlert(IActiveMessage.ActiveType.ORDER, activeMessage);
                            }
                        }
                    }).show();

                } else if(msg.what == DIALOG_MESSAGE_DEAL) { //show dealMsg

                    final ActiveMessage activeMessage = (ActiveMessage)msg.obj;
                    Bundle bundle = new Bundle();
                    bundle.putString("title", ACCInfo.getMessage("MSG_DEAL"));
                    bundle.putString("message", activeMessage.message);
                    bundle.putString("positive", ACCInfo.getMessage("OK"));
                    DialogUtility.showNormalAlertDialog(thisActivity, bundle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            showMsg();

                            Fragment fragment = ((IFunction)thisActivity).getCurrentFragment();
                            if (fragment instanceof IActiveMessage) {
                                ((IActiveMessage) fragment).onMsgAlert(IActiveMessage.ActiveType.DEAL, activeMessage);
                            }
                        }
                    }).show();

                } else if (msg.what == DIALOG_DOWNLOAD_CA) { // 輸入密碼後匯入憑證

                    // Password-prompt path for products other than SKIS; the TWCA string or the
                    // raw bytes are passed on, and the one not used is null.
                    CADownloadData caDownload = (CADownloadData) msg.obj;
                    callCADownloadDialog(thisActivity, caDownload.TWCA, caDownload.CA, instance.getTPProdID());

                } else if (msg.what == DOWNLOAD_CA) { // SKIS 直接以登入密碼匯入憑證

                    // Picks the password: the first user's current login password by default,
                    // replaced by that of the user whose ID equals CAID. For example, with users A
                    // and B and CAID "B", B's password is used.
                    final CADownloadData caDownload = (CADownloadData) msg.obj;
                    String userPassword = UserGroup.getInstance().getUser(0).getCURPWD();
                    for (UserInfo user : UserGroup.getInstance().getAllUserList()) {
                        if (user.getID().equals(CAID)) {
                            userPassword = user.getCURPWD();
                            break;
                        }
                    }
                    final String password = userPassword;
                    boolean isSaveOK = saveCHCAData(thisActivity, caDownload.CA, password, ACCInfo.getInstance().getTPProdID());
                    if (isSaveOK) {
                        // After a good save the mapped user is marked as "CHCA" and given the
                        // serial that CertificateUtility now reads from storage, so screens shown
                        // next display the new certificate.
                        UserGroup.getInstance().getMapUserInfo().setCATYPE("CHCA");
                        String certSerial = CertificateUtility.getCertSerial(thisActivity, ACCInfo.getInstance().getTPProdID(), CommonInfo.uniqueID);
                        UserGroup.getInstance().getMapUserInfo().setCACODE(certSerial);

                        // Because postHandlerMessage puts each message at the front of the queue,
                        // these two are handled in reverse order: the success dialog first, then
                        // the progress is hidden.
                        postHandlerMessage(DIALOG_HIDDEN_PROGRESS, null);
                        postHandlerMessage(DIALOG_MESSAGE, ACCInfo.getMessage("CA_DL_S"));

                        // Only a PersonalInfo or AccountManager fragment on screen is told to
                        // refresh; other fragments are left alone.
                        Fragment fragment = CommonInfo.function.getCurrentFragment();
                        if (fragment instanceof PersonalInfo) {
                            ((PersonalInfo) fragment).onViewContentChange();
                        } else if (fragment instanceof AccountManager) {
                            ((AccountManager) fragment).NotifyContentUpdater.sendEmptyMessage(0);
                        }
                    } else {
                        postHandlerMessage(DIALOG_HIDDEN_PROGRESS, null);
                        getGCErrorState(GCErrorCode, "CA_DL_F");
                    }
                    // Clears the download-in-progress flag on both success and failure, so the
                    // next certificate message can start a new download.
                    CAPackageExist = false;

                } else if(msg.what == DIALOG_MESSAGE) { //show normalMsg

                    // After the dialog, the registered refresh listener, if any, is called, so a
                    // screen can reload once a certificate result has been reported.
                    String message = (String) msg.obj;
                    showSimpleAlertDialog(message);
                    // 通知畫面更新
                    if (mRefreshListener != null) {
                        mRefreshListener.refreshView();
                    }

                } else if(msg.what == POPUPWINDOW_MESSAGE) { //show popupMsg

                    // Takes the oldest queued report and builds the map that ActiveBackNew shows:
                    // the account line joins the account and text, and the other display fields
                    // are empty strings.
                    if (AMSG != null && AMSG.size() > 0) {
                        final ActiveMessage activeMessage = AMSG.remove(0);
                        activeMessage.message.split(" ");
                        final HashMap data = new HashMap<>();
                        data.put("account", "帳:" + activeMessage.getAccount() + " " + activeMessage.message);
                        data.put("commodity", "");
                        data.put("BS", "");
                        data.put("price", "");
                        data.put("amount", "");
                        data.put("status", "");
                        data.put("type", activeMessage.marketType);
                        data.put("orderSort", activeMessage.type);

                        if (!TextUtils.isEmpty(activeMessage.BS)) {
                            data.put("typeBS", activeMessage.BS);
                        }
                        // time is cut into fixed slices, so it needs at least 13 characters. For
                        // example, "abcdefghijklmn" becomes "ef/gh ij:kl:mn". Without a time, the
                        // current local time is formatted in the same shape.
                        if (!TextUtils.isEmpty(activeMessage.time)) {
                            data.put("date", activeMessage.time.substring(4, 6) + "/" + activeMessage.time.substring(6, 8) + " " +
                                    activeMessage.time.substring(8, 10) + ":" + activeMessage.time.substring(10, 12) + ":" + activeMessage.time.substring(12));
                        } else {
                            data.put("date", new SimpleDateFormat("MM/dd HH:mm:ss").format(new Date()));
                        }

                        data.put("all", activeMessage);

                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The handler already runs on the main thread, so runOnUiThread
                                // runs this body at once, before the onMsgAlert call below.
                                ActiveBackNew instance = getActiveBack(thisActivity);
                                Fragment fragment = CommonInfo.function.getCurrentFragment();

                                // Bottom offset for the popup so it sits above the bottom bar. A
                                // BaseFragment or any other fragment uses the visible bottom
                                // view's height; a BaseTrade uses its confirm layout's height plus
                                // 10. A view that is GONE or missing gives 0.
                                int bottomViewHeight = 0;
                                if (fragment instanceof BaseFragment) {
                                    View bottomView = CommonInfo.function.getBottomView();
                                    if (bottomView != null && bottomView.getVisibility() != View.GONE) {
                                        bottomViewHeight = bottomView.getHeight();
                                    }
                                } else if (fragment instanceof BaseTrade) {
                                    View layoutComfirm = fragment.getView().findViewById(R.id.layout_comfirm);
                                    if (layoutComfirm != null && layoutComfirm.getVisibility() != View.GONE) {
                                        bottomViewHeight = layoutComfirm.getHeight() + 10;
                                    }
                                } else {
                                    View bottomView = CommonInfo.function.getBottomView();
                                    if (bottomView != null && bottomView.getVisibility() != View.GONE) {
                                        bottomViewHeight = bottomView.getHeight();
                                    }
                                }

                                // Only orders and deals are drawn; a report that is neither is
                                // removed from the queue but not displayed.
                                if (activeMessage.isOrder()) {
                                    instance.addEntrustBack(fragment.getView(), data, "", bottomViewHeight);
                                } else if (activeMessage.isDeal()) {
                                    instance.addDealValueBack(fragment.getView(), data, "", bottomViewHeight);
                                }
                            }
                        });

                        // The fragment is told about the report as DEAL when isDeal() holds and as
                        // ORDER in every other case.
                        Fragment fragment = ((IFunction) thisActivity).getCurrentFragment();
                        if (fragment instanceof IActiveMessage) {
                            ((IActiveMessage) fragment).onMsgAlert(activeMessage.isDeal() ? IActiveMessage.ActiveType.DEAL : IActiveMessage.ActiveType.ORDER, activeMessage);
                        }
                    }

                } else if(msg.what == ACTIVE_POP_MESSAGE) { //show newPopupMsg

                    // The activity handles the new-style popup itself when it implements
                    // IActivePopMsgListener; otherwise nothing is shown here.
                    ActiveMessage message = (ActiveMessage) msg.obj;

                    if (thisActivity instanceof IActivePopMsgListener) {
                        ((IActivePopMsgListener) thisActivity).doActivePopMsgEvent(thisActivity, message);
                    }
                }

                return true;
            }
        });
    }

    /**
     * 向 TP server 要求下載憑證，回應由 CACallback 處理
     *
     * @param uid
     * @param pwd
     * @param pid
     */
    public void getCA(String uid, String pwd, String pid) {
        // Records the requesting user in CAID, which the save methods read later, then sends the
        // request with a fresh SN as token; CACallback gets the reply.
        String token = CommonInfo.getSN();
        CAID = uid;
        ACCInfo info = ACCInfo.getInstance();

        PublishTelegram.getInstance().send("p", "TP_SERVER", info.getTPProdID(),
                TPTelegram.getCA(uid, pwd, pid, token), CACallback);
    }

    /**
     * 向 TP server 要求下載憑證，回應由 CACallback 處理
     */
    public void getCA(TPLibAdapter adapter, String uid, String pwd, String ca_msg, String token) {
        // Same request, but the token and certificate message come from the caller and a fresh SN
        // is added as the last argument.
        CAID = uid;
        PublishTelegram.getInstance().send("p", "TP_SERVER",ACCInfo.getInstance().getTPProdID(),
                TPTelegram.getCA(uid, pwd, token, ca_msg, CommonInfo.getSN()), CACallback);
    }

    /**
     * Handles the reply to getCA off the UI thread: it parses the telegram, picks the certificate
     * form and hands it to the Handler. Every failure path resets CAPackageExist so a later
     * certificate message can retry.
     */
    private ICallback CACallback = new ICallback() {
        public void callback(final TelegramData data) {
            TPParse parse = new TPParse();
            TPTelegramData tpData = parse.parseTelegram(activity, data);
            final ACCInfo instance = ACCInfo.getInstance();

            // Success requires both gatewayCode and peterCode to be 0. In TWCA mode the
            // certificate bytes are Base64-encoded into a String; otherwise the raw bytes are
            // kept.
            if (tpData.gatewayCode == 0 && tpData.peterCode == 0) {
                byte[] buf = null;
                String tmp = null;
                if (true == instance.getTWCAMode()) {
                    Base64 b64 = new Base64();
                    tmp = b64.encode(tpData.ca);
                } else {
                    buf = tpData.ca;
                }
                // With no certificate data the user gets a warning, unless the W9904 flag is "Y",
                // in which case the import is still attempted with empty data.
                if(buf == null && tmp == null && !instance.getW9904().equals("Y")) {
                    CAPackageExist = false;
                    showSimpleAlertDialog(ACCInfo.getMessage("CA_DL_W"));
                } else {
                    // 匯入CA
                    CADownloadData dd = new CADownloadData();
                    dd.TWCA = tmp;
                    dd.CA = buf;

                    // SKIS imports at once with the stored login password (DOWNLOAD_CA); every
                    // other product first asks for a password (DIALOG_DOWNLOAD_CA).
                    if (!"SKIS".equals(ACCInfo.getInstance().getTPProdID())) {
                        postHandlerMessage(DIALOG_DOWNLOAD_CA, dd);
                    } else {
                        postHandlerMessage(DOWNLOAD_CA, dd);
                    }
                }
            } else {
                CAPackageExist = false;
                // A TPLoginAction activity may show the server's error text itself; the generic
                // dialog is used only when it does not or returns false.
                if (!(activity instanceof TPLoginAction && ((TPLoginAction) activity).doShowDialogMessage(null, tpData.message))) {
                    showSimpleAlertDialog(tpData.message);
                }
            }
        }

        // On timeout the flag is cleared and the generic publish-timeout text is shown.
        public void callbackTimeout() {
            CAPackageExist = false;
            showSimpleAlertDialog(ACCInfo.getMessage("ERROR_PUBLISH_TIMEOUT"));
        }
    };

    /**
     * Sends one active message down one of three paths. Certificate messages may start a download,
     * order and deal reports are queued and shown in the mode chosen by ACCInfo flags, and any
     * other type is shown as a plain dialog. A null message is ignored.
     */
    public void activeMessage(ActiveMessage activeMessage, String accountID, String pid) {

        ACCInfo instance = ACCInfo.getInstance();
        String uid = "";

        if (activeMessage != null) {
            if (activeMessage.isCA()) {
                // No download is started while either key-generation mode is on.
                if (!instance.getCHTCAGenKey() && !instance.isTWCA_GENKEY()) {
                    // CAPackageExist lets only one download run at a time; duplicate certificate
                    // messages are dropped until it is cleared by the callback, the dialog or
                    // DOWNLOAD_CA.
                    if (!CAPackageExist) {
                        CAPackageExist = true;
                        // When ACCInfo says a certificate may not be fetched, this one message is
                        // skipped and the permission is restored, so the next certificate message
                        // is handled.
                        if (!ACCInfo.getInstance().canGetCA()) {
                            ACCInfo.getInstance().setCanGetCA(true);
                            CAPackageExist = false;
                        } else {
                            // 非 MAM_CAP，或 TSS 且開啟 CA 主動訊息時才下載憑證
                            if (!instance.getMAM_CAP() || (TextUtils.equals(ACCInfo.getInstance().getTPProdID(), "TSS") && true == instance.isCA_ACTIVE_MSG())) {
                                // Looks for the user whose ID equals accountID; only that user's
                                // credentials are used to request the certificate.
                                CACN = activeMessage.message;
                                List<UserInfo> uinfo = UserGroup.getInstance().getAllUserList();
                                for (int i = 0; i < uinfo.size(); i++) { //搜尋uid
                                    uid = uinfo.get(i).getID();
                                    if (uid.equals(accountID)) {
                                        // With CAMODE false the request is skipped once and CAMODE
                                        // goes back to true.
                                        if (true == CAMODE) {
                                            // Products other than SKIS send the stored password
                                            // (getPWD). SKIS sends the current login password, and
                                            // only while that user's IsSKISCanGetCA is true; it is
                                            // cleared first, so each user makes at most one
                                            // request until something sets it again.
                                            if (!pid.equalsIgnoreCase("SKIS")) {
                                                getCA(uid, uinfo.get(i).getPWD(), pid);
                                            } else if (uinfo.get(i).getIsSKISCanGetCA()) {
                                                uinfo.get(i).setIsSKISCanGetCA(false);
                                                getCA(uid, uinfo.get(i).getCURPWD(), pid);
                                            }
                                        } else {
                                            CAMODE = true;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (activeMessage.isOrder()) {
                // isAMSG is set back to true when a report arrives at an empty queue.
                if (AMSG.size() == 0) {
                    isAMSG = true;
                }
                AMSG.add(activeMessage);
                // Display mode, in order of priority: the ActiveBackNew popup window, then the
                // new-style pop message, then a pop message when ACTIVE_POP_MSG is on and the
                // report is not a dialog message, and otherwise a modal dialog.
                if (instance.isActiveBackNew) {
                    postHandlerMessage(POPUPWINDOW_MESSAGE, "無存取權限");
                } else if (instance.isNewActiveMessage()) {
                    showActivePopMsg();
                } else {
                    if (instance.isACTIVE_POP_MSG() && !activeMessage.isDialogMsg()) {
                        showActivePopMsg();
                    } else {
                        showMsg();
                    }
                }

            } else if (activeMessage.isDeal()) {
                if (AMSG.size() == 0) {
                    isAMSG = true;
                }
                AMSG.add(activeMessage);
                if (instance.isActiveBackNew) {
                    postHandlerMessage(POPUPWINDOW_MESSAGE, "無存取權限");
                } else if (instance.isNewActiveMessage()) {
                    showActivePopMsg();
                } else {
                    if (instance.isACTIVE_POP_MSG() && !activeMessage.isDialogMsg()) {
                        showActivePopMsg();
                    } else {
                        showMsg();
                    }
                }
            } else {
                // Any other message type is shown as a plain dialog of its text.
                postHandlerMessage(DIALOG_MESSAGE, activeMessage.message);
            }
        }
    }

    /**
     * 儲存憑證
     */
    public boolean saveCHCAData(Context context, byte[] ca, String ca_passwd, String pid) {
        // Builds the record for CAID under this product, using the old-type value stored for the
        // mapped user, and marks it as uploaded.
        CaInfo tmpCA = CaInfo.createInstance(context, pid, CAID,
                FS_DB_Utility.getOldType(context, ACCInfo.getInstance().getTPProdID(), UserGroup.getInstance().getMapUserInfo().getID()));

        tmpCA.ca_passwd = ca_passwd;
        tmpCA.ca_status = "Upload DONE";
        // The certificate bytes are Base64-encoded before being handed to the CH helper; without a
        // registered helper nothing is saved and false is returned.
        Base64 b64 = new Base64();
        String ca_b64 = b64.encode(ca);
        if (CHimpl.ichcaHelper != null) {
            return CHimpl.ichcaHelper.saveCHCAData(context, ca_b64, ca_passwd, tmpCA);
        }
        return false;
    }

    /**
     * 儲存FS新憑證格式
     */
    public boolean saveFSCAData(Context context, byte[] ca_pfx, String ca_passwd, String pid) {
        // Parses the PKCS#12 bytes with the password and keeps the result code in GCErrorCode, so
        // a failure can be reported by getGCErrorState. A nonzero code returns false without
        // touching storage.
        CGUtils tmpCG = new com.cg.jpki.android.CGUtils();
        GCErrorCode = tmpCG.ParsePKCS12(ca_pfx, ca_passwd);
        if (GCErrorCode == 0) {
            CaInfo tmp_ca = new CaInfo();
            tmp_ca.init();
            tmp_ca.pid = pid;
            tmp_ca.uid = CAID;
            String cert = tmpCG.GetCert();
            String tmpSubject = tmpCG.CertGetSubject(cert);
            // A certificate with no subject is not saved; GCErrorCode stays 0 in this case.
            if (tmpSubject == null)
                return false;

            String SubjectOU = "";
            // Splits the subject on commas: CN gives the common name, and every OU value is joined
            // with "@". For example, "CN=abc, OU=x, OU=y" gives ca_cn "abc" and ca_ou "x@y".
            String[] aSubject = tmpSubject.split(",");
            for (String subjectBySign : aSubject) {
                if (subjectBySign.trim().startsWith("CN=")) {
                    tmp_ca.ca_cn = subjectBySign.trim().replace("CN=", "");
                } else if (subjectBySign.trim().startsWith("OU=")) {
                    if (!SubjectOU.equals(""))
                        SubjectOU = SubjectOU.concat("@");
                    SubjectOU = SubjectOU.concat(subjectBySign.trim().replace("OU=", ""));
                }
            }
            tmp_ca.ca_ou = SubjectOU;

            tmp_ca.ca_passwd = ca_passwd;
            tmp_ca.ca_serial = tmpCG.CertGetSerialNumber(cert);
            tmp_ca.ca_cert = cert;
            tmp_ca.ca_pfx = ca_pfx;

            // Expiry is stored as a 14-digit yyyyMMddHHmmss string built from the certificate's
            // NotAfter.
            tmp_ca.ca_expiration_date = new SimpleDateFormat("yyyyMMddHHmmss").format(tmpCG.CertGetNotAfter(cert));

            tmp_ca.ca_private_key = IOUtility.readBytes(tmpCG.GetPrivateKey());
            tmp_ca.ca_type = "FSCA";
            tmp_ca.ca_status = "Upload DONE";

            // The whole record is written as type "FSCA", and the store's result becomes the
            // method's result.
            return FS_DB_Utility.saveFSCA(context, tmp_ca);

        } else {
            return false;
        }
    }

    /**
     * Parses the PKCS#12 like saveFSCAData, but writes a small FS record plus two rows in the
     * older SQL format, then sets NEWCG. It returns true whenever parsing succeeds and false, with
     * GCErrorCode set, otherwise.
     */
    public boolean saveGCCAData(Context context, byte[] ca_pfx, String ca_passwd, final String pid) {
        CGUtils tmpCG = new com.cg.jpki.android.CGUtils();
        GCErrorCode = tmpCG.ParsePKCS12(ca_pfx, ca_passwd);
        if (GCErrorCode == 0) {
            // aTest holds the CN, serial and expiry in that order, matching the argument order of
            // the second saveSQLFile call.
            String[] aTest = new String[3]; // cn, serial, expriedday
            String cert = tmpCG.GetCert();
            String tmpSubject = tmpCG.CertGetSubject(cert);
            aTest[1] = tmpCG.CertGetSerialNumber(cert);


            aTest[2] = (new SimpleDateFormat("yyyyMMddHHmmss")).format(tmpCG.CertGetNotAfter(cert));
            String SubjectOU = "";
            String[] aSubject = tmpSubject.split(",");
            for (String subjectBySign : aSubject) {
                if (subjectBySign.trim().startsWith("CN=")) {
                    aTest[0] = subjectBySign.trim().replace("CN=", "");
                } else if (subjectBySign.trim().startsWith("OU=")) {
                    if (!SubjectOU.equals(""))
                        SubjectOU = SubjectOU.concat("@");
                    SubjectOU = SubjectOU.concat(subjectBySign.trim().replace("OU=", ""));
                }
            }
            // 新增FS資料
            CaInfo tmp_ca = new CaInfo();
            // This FS record carries only product, user and OU.
            tmp_ca.init();
            tmp_ca.pid = pid;
            tmp_ca.uid = CAID;
            tmp_ca.ca_ou = SubjectOU;
            FS_DB_Utility.saveFSCA(context, tmp_ca);

            // 存舊式的CA file
            byte[] ca_key = IOUtility.readBytes(tmpCG.GetPrivateKey());
            // Two rows are written: one under CAID+"CA" that holds the full PKCS#12 bytes, and one
            // under CAID that holds the CN, password, expiry, serial and private key.
            DB_Utility.saveSQLFile(context, pid, CAID + "CA" /*用來辨認為*.p12*/, "", "", "", "", ca_pfx);
            DB_Utility.saveSQLFile(context, pid, CAID, aTest[0], ca_passwd, aTest[2], aTest[1], ca_key);

            ACCInfo.getInstance().setNEWCG(true);
            return true;
        }
        return false;
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and null turns refresh
     * callbacks off.
     */
    public void setRefreshListener(refreshListener listener) {
        mRefreshListener = listener;
    }

    refreshListener mRefreshListener;

    public interface refreshListener {
        void refreshView();
    }

    /**
     * Used when alerts for this report type are switched off: an order or deal still reaches the
     * current fragment at once, with no queueing, dialog, vibration or sound.
     */
    public void activeMessageBackground(ActiveMessage activeMessage, String accountID, String pid) {
        if (activeMessage != null) {
            if (activeMessage.isOrder() || activeMessage.isDeal()) {
                Fragment fragment = ((IFunction) activity).getCurrentFragment();
                if (fragment instanceof IActiveMessage) {
                    ActivePopMsgHelper.doFragmentActiveMsgAlertImmediately((IActiveMessage) fragment, activeMessage);
                }
            }
        }
    }

    /**
     * Passes the oldest queued report to ACTIVE_POP_MESSAGE; an empty queue does nothing.
     */
    private void showActivePopMsg() {
        if (AMSG != null && AMSG.size() > 0) {
            postHandlerMessage(ACTIVE_POP_MESSAGE, AMSG.remove(0));
        }
    }

    /**
     * May be called from any thread. For ACTIVE_POP_MESSAGE the current fragment is notified at
     * once on the calling thread, before the Handler sees the message, so the activity needs to
     * implement IFunction.
     */
    public void postHandlerMessage(int what, Object message) {
        if (what == ACTIVE_POP_MESSAGE) {
            Fragment fragment = ((IFunction) activity).getCurrentFragment();
            if (fragment instanceof IActiveMessage) {
                ActivePopMsgHelper.doFragmentActiveMsgAlertImmediately((IActiveMessage) fragment, (ActiveMessage) message);
            }
        }

        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = message;
        // Each message goes to the front of the queue, so messages posted back to back before the
        // Handler runs are handled last-posted-first.
        handler.sendMessageAtFrontOfQueue(msg);
    }

    /**
     * Runs on the UI thread. A TPLoginAction can take the text with showDownloadOKMessage; the
     * generic dialog is used only when it returns false or the activity is another type.
     */
    private void showSimpleAlertDialog(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!(activity instanceof TPLoginAction && ((TPLoginAction) activity).showDownloadOKMessage(message))) {
                    DialogUtility.showSimpleAlertDialog(activity, message).show();
                }
            }
        });
    }

    /**
     * Reuses the shared ActiveBackNew unless there is none or it has lost its activity; then a new
     * one is built for the given activity.
     */
    public ActiveBackNew getActiveBack(Activity activity) {
        ActiveBackNew instance = ActiveBackNew.getInstance();
        if (instance == null || instance.activity == null) {
            return new ActiveBackNew(activity, null);
        }
        return instance;
    }

    /**
     * Older import path. It reads the key and certificate with PKCS12Utils, checks the same bytes
     * with CGUtils, then writes the FS record and the older SQL rows. It returns false only when
     * CGUtils reports an error, and exceptions from parsing reach the caller.
     */
    final boolean saveCAData(final Context context, byte[] ca_pfx, String ca_passwd, final String pid) throws IOException {
        ByteArrayInputStream baos = new ByteArrayInputStream(ca_pfx);
        PKCS12Utils p12 = new PKCS12Utils(baos, ca_passwd.toCharArray(), (byte) 0x03);
        String[] aTest = new String[3]; // cn, serial, expriedday
        final ASN1Encodable tmpPKey = p12.getPrivateKey();
        // The CN comes from CACN, the text of the certificate message, not from the certificate's
        // subject.
        aTest[0] = CACN;
        final byte[] cer_pri_key = tmpPKey.getEncoded();
        byte[] certificate = p12.getCertificate();

        // The serial is lower-case hex, and the expiry is the first 14 characters of the NotAfter
        // string, so that string must be at least 14 characters long.
        aTest[1] = encodeHexString(PKCS12Utils.getX509Cert_Serial(certificate));
        aTest[2] = PKCS12Utils.getX509Cert_NotAfter(certificate).substring(0, 14);
        // Swaps the first five bytes of the encoded private key with the last five, mirrored: byte
        // 0 with the last, byte 1 with the second-to-last, and so on. The key needs at least five
        // bytes.
        for (int i = 0; i < 5; i++) {
            byte tmp_byte = cer_pri_key[i];
            cer_pri_key[i] = cer_pri_key[cer_pri_key.length - i - 1];
            cer_pri_key[cer_pri_key.length - i - 1] = tmp_byte;
        }

        // 測試ParsePKCS12
        CGUtils tmpCG = new com.cg.jpki.android.CGUtils();
        // The bytes are parsed a second time with CGUtils, and a nonzero code stops the save
        // before anything is written.
        GCErrorCode = tmpCG.ParsePKCS12(ca_pfx, ca_passwd);
        if (GCErrorCode != 0) {
            return false;
        }

        // Only OU values are gathered here, joined with "@", for example "x@y".
        String tmpSubject = tmpCG.CertGetSubject(tmpCG.GetCert());
        String SubjectOU = "";
        String[] aSubject = tmpSubject.split(",");
        for (String subjectBySign : aSubject) {
            if (subjectBySign.trim().startsWith("OU=")) {
                if (!SubjectOU.equals(""))
                    SubjectOU = SubjectOU.concat("@");
                SubjectOU = SubjectOU.concat(subjectBySign.trim().replace("OU=", ""));
            }
        }

        // 新增FS資料
        CaInfo tmp_ca = new CaInfo();
        tmp_ca.init();
        tmp_ca.pid = pid;
        tmp_ca.uid = CAID;
        tmp_ca.ca_ou = SubjectOU;
        FS_DB_Utility.saveFSCA(context, tmp_ca);

        // 存舊式的CA file
        if (pid.equals("YTS") || pid.equals("KGI")) {
            // Only for YTS and KGI, the bare certificate is also stored under CAID+"CA". The key
            // row below is written for every product and tagged "FSCA".
            DB_Utility.saveSQLFile(context, pid, CAID + "CA", "", "", "", "", certificate);
        }
        DB_Utility.saveSQLFile(context, pid, CAID, aTest[0], ca_passwd, aTest[2], aTest[1], cer_pri_key, "FSCA");

        return true;
    }

    /**
     * Loads the TWCA library and the RSA key from the Base64 text. On success it stores the CN,
     * hex serial and NotAfter with the text's UTF-8 bytes tagged "TWCA" and returns "OK"; on
     * failure it returns an error text.
     */
    final String saveTWCAData(final Context context, String ca, String ca_passwd, final String pid) throws UnsupportedEncodingException {
        ACCInfo instance = ACCInfo.getInstance();
        twcalib tw = new twcalib();

        int result = tw.Load(context);
        String rtn_msg = "";
        if (result == 0) {
            final String[] aTest;
            // This runs only when the library loaded (result 0); otherwise the load code is turned
            // into error text.
            result = tw.LoadRSAKey(ca, ca_passwd);
            if (result == 0) {
                aTest = new String[3];// cn, serial, expriedday
                final String tmpCN = tw.getCN();

                aTest[0] = tmpCN;
                aTest[1] = tw.getHexSN();
                String testdate = tw.getNotafter();
                aTest[2] = testdate;
                DB_Utility.saveSQLFile(context, pid, CAID, aTest[0], ca_passwd, aTest[2], aTest[1], ca.getBytes("UTF-8"), "TWCA");
                rtn_msg = "OK";
            } else {
                rtn_msg = DB_Utility.getTWCAErrorCode(result);
                // An error text containing "8003" is replaced with the localized wrong-password
                // message.
                if (rtn_msg.indexOf("8003") > -1) {
                    rtn_msg = ACCInfo.getMessage("CA_PWD_ERROR");
                }
            }
        } else {
            rtn_msg = DB_Utility.getTWCAErrorCode(result);
        }
        return rtn_msg;
    }


    /**
     * Builds the CHS registration order for a user from the current product, device and time data;
     * the caller signs it and registers it.
     */
    final FSCAOrder createFSCAOrder(UserInfo uinfo) {
        ACCInfo instance = ACCInfo.getInstance();
        CAOrderInfo orderInfo = new CAOrderInfo();
        orderInfo.TPProdID = instance.getTPProdID();
        orderInfo.TPUnique = instance.getTPUniqueID();
        // The SN is "G:", then the product ID, then a short serial. For example, product "CHS"
        // gives "G:CHS" followed by that serial.
        orderInfo.SN = "G:" + instance.getTPProdID() + CommonInfo.getSimpleSN();
        orderInfo.TimeMargin = CommonInfo.margin;
        orderInfo.PhoneModel = PhoneInfo.model;
        orderInfo.PhoneIMEI = PhoneInfo.imei;
        return new FSCAOrder(adapter.caHelper, null, uinfo, orderInfo);
    }

    /**
     * 彈出密碼輸入框
     */
    private void callCADownloadDialog(final Activity activity, final String TWCA, final byte[] CA, final String pid) {
        // Shows a modal password prompt. On OK the input is checked, then the matching save path
        // runs on a new thread, and progress and results come back through postHandlerMessage.
        // Each button resets CAPackageExist.
        final ACCInfo instance = ACCInfo.getInstance();
        // Checks the certificate serial stored for the mapped user before a new one can be
        // imported.
        CertificateUtility.checkCertSerialExit(activity, instance.getTPProdID(), UserGroup.getInstance().getMapUserInfo().getID()); //確認目前系統DB內的憑證序號

        LinearLayout ly = new LinearLayout(activity);
        ly.setOrientation(LinearLayout.HORIZONTAL);

        TextView tv_msg = new TextView(activity);
        tv_msg.setTextColor(Color.WHITE);
        UICalculator.getAutoTextSize(tv_msg, ACCInfo.getMessage("CA_DIALOG_PW_TITLE"), (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 20));
        tv_msg.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 8;
        params.rightMargin = 8;
        ly.addView(tv_msg, params);

        final EditText text = new EditText(activity);
        text.setSingleLine();
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The text is masked whenever isPassMothed is set, and SKIS with a password key limit
        // accepts digits only.
        if (instance.isPassMothed()) {
            text.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        if (instance.getTPProdID().equals("SKIS") && instance.getPW_KEY_LIMIT()) {
            text.setKeyListener(TPUtil.getNumberKeyListen());
        }
        // Field width by screen width: above 320 gives 240, below 320 gives 120, and exactly 320
        // keeps 160.
        int width = 160;
        if (UICalculator.getWidth(activity) > 320) {
            width = 240;
        } else if (UICalculator.getWidth(activity) < 320) {
            width = 120;
        }

        params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 8;
        params.rightMargin = 8;
        ly.addView(text, params);

        // The title is set only for TSS (see getCATitle); otherwise it is null and the dialog has
        // no title text.
        String title = getCATitle();
        new AlertDialog.Builder(activity).setTitle(title).
                setView(ly).
                setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The flag is cleared before validation, so an invalid password also ends
                        // this download attempt.
                        CAPackageExist = false;
                        final String password = text.getText().toString().trim();
                        // An empty password is refused, and a TPLoginAction may show the warning
                        // itself. With a length limit on, the password must be at least MIN and at
                        // most MAX, where MAX 0 means no upper bound. For example, MIN 6 and MAX
                        // 12 refuse a 4-character password.
                        if (password.length() == 0) {
                            if (!(activity instanceof TPLoginAction) || !((TPLoginAction) activity).doShowDialogMessage(null, ACCInfo.getMessage("CA_DL_PWD_W"))) {
                                postHandlerMessage(DIALOG_MESSAGE, ACCInfo.getMessage("CA_DL_PWD_W"));
                            }
                            return;
                        } else if (instance.getCA_PW_LIMIT() && (password.length() < instance.getCA_PW_LIMIT_MIN() || (instance.getCA_PW_LIMIT_MAX() > 0 && password.length() > instance.getCA_PW_LIMIT_MAX()))) {
                            // A limit of 0 is shown as an empty string in the limit message.
                            String min_str = instance.getCA_PW_LIMIT_MIN() == 0 ? "" : String.valueOf(instance.getCA_PW_LIMIT_MIN());
                            String max_str = instance.getCA_PW_LIMIT_MAX() == 0 ? "" : String.valueOf(instance.getCA_PW_LIMIT_MAX());
                            postHandlerMessage(DIALOG_MESSAGE, instance.getMessage("CA_DL_PWD_LIMIT2", min_str, max_str));
                            return;
                        }

                        try {
                            // Progress is shown first; each save path below hides it before
                            // reporting its result.
                            postHandlerMessage(DIALOG_SHOW_PROGRESS, ACCInfo.getMessage("CA_IMPORT_DATA"));

                            Runnable runnable = null;

                            // CHS acts only when both NEWCG and UseNewFSCADB are true. It saves in
                            // the FS format, then signs and registers the order built here for the
                            // mapped user.
                            if (instance.getTPProdID().equals("CHS")) {
                                final UserInfo mapUserInfo = UserGroup.getInstance().getMapUserInfo();
                                final FSCAOrder order = instance.getTPProdID().equals("CHS") && instance.getNEWCG() ? createFSCAOrder(mapUserInfo) : null;

                                runnable = new Runnable() {
                                    public void run() {
                                        if (true == instance.getNEWCG()) {
                                            if (true == ACCInfo.getInstance().getUseNewFSCADB()) {
                                                boolean isOK = saveFSCAData(activity, CA, password, pid);
                                                postHandlerMessage(DIALOG_HIDDEN_PROGRESS, null);

                                                if (!isOK) {
                                                    getGCErrorState(GCErrorCode, "CA_DL_F");
                                                    return;
                                                }

                                                if (instance.getTPProdID().equals("CHS") && order != null) {
                                                    com.cg.jpki.android.CGUtils tmp = new com.cg.jpki.android.CGUtils();
                                                    // The order is signed with the password read from
                                                    // the FS store for the mapped user, so this runs
                                                    // after saveFSCAData has written it.
                                                    String[] inResult = order.date_SignP7(tmp, FS_DB_Utility.getPassword(activity, ACCInfo.getInstance().getTPProdID(), mapUserInfo.getID()));
                                                    order.setRefreshViewCallback(new FSCAOrder.RefreshViewCallback() {
                                                        @Override
                                                        public void setRefresh() {
                                                            if (mRefreshListener != null) {
                                                                mRefreshListener.refreshView();
                                                            }
                                                        }
                                                    });
                                                    // The registration outcome is shown by the order
                                                    // itself, and its callback calls the refresh
                                                    // listener.
                                                    order.setIsShow_FSCAREG_MSG(true);
                                                    order.FSCAregist(inResult);
                                                } else {
                                                    postHandlerMessage(DIALOG_MESSAGE, ACCInfo.getMessage("CA_DL_S"));
                                                }
                                            }
                                        }
                                    }
                                };
                            } else {
                                // Other products choose a save path: TWCA mode uses saveTWCAData.
                                // Otherwise NEWCG uses saveFSCAData or saveGCCAData, depending on
                                // UseNewFSCADB, then NEWCGNoGK uses saveFSCAData, and everything
                                // else uses saveCAData.
                                runnable = new Runnable() {
                                    public void run() {

                                        if (instance.getTWCAMode()) { //isTWCAMode
                                            // 儲存TWCA憑證
                                            String rtn_msg = "";
                                            try {
                                                // Any exception becomes "FAIL", which is shown as
                                                // the message text because it is not "OK".
                                                rtn_msg = saveTWCAData(activity, TWCA, password, pid);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                rtn_msg = "FAIL";
                                            }

                                            postHandlerMessage(DIALOG_HIDDEN_PROGRESS, null);
                                            if (rtn_msg.equals("OK")) {
                                                postHandlerMessage(DIALOG_MESSAGE, ACCInfo.getMessage("CA_DL_S"));
                                            } else {
                                                postHandlerMessage(DIALOG_MESSAGE, rtn_msg);
                                            }
                                        } else {
                                            try {
                                                if (true == instance.getNEWCG()) {
                                                    if (true == ACCInfo.getInstance().getUseNewFSCADB()) {
                                                        boolean isOK = saveFSCAData(activity, CA, password, pid);
                                                        postHandlerMessage(DIALOG_HIDDEN_PROGRESS, null);
                                                        if (isOK) {
                                                            postHandlerMessage(DIALOG_MESSAGE, ACCInfo.getMessage("CA_DL_S"));
                                                        } else {
                                                            getGCErrorState(GCErrorCode, "CA_DL_F");
                                                        }
                                                    } else {
                                                        // Writes both the FS record and the older SQL rows.
                                                        boolean isOK = saveGCCAData(activity, CA, password, pid);

                                                        // 產生舊式CA
                                                        postHandlerMessage(DIALOG_HIDDEN_PROGRESS, null);
                                                        if (isOK) {
                                                            postHandlerMessage(DIALOG_MESSAGE, ACCInfo.getMessage("CA_DL_S"));
                                                        } else {
                                                            getGCErrorState(GCErrorCode, "CA_DL_F");
                                                        }
                                                    }
                                                } else if (true == instance.getNEWCGNoGK()) {
                                                    boolean saveOK = saveFSCAData(activity, CA, password, pid);
                                                    postHandlerMessage(DIALOG_HIDDEN_PROGRESS, null);
                                                    if (saveOK) {
                                                        postHandlerMessage(DIALOG_MESSAGE, ACCInfo.getMessage("CA_DL_S"));
                                                    } else {
                                                        getGCErrorState(GCErrorCode, "CA_DL_F");
                                                    }

                                                } else {
                                                    // Older path that also uses CACN as the CN;
                                                    // exceptions fall to the catch below, which reports
                                                    // a general failure.
                                                    boolean isOK = saveCAData(activity, CA, password, pid); //儲存憑證
                                                    postHandlerMessage(DIALOG_HIDDEN_PROGRESS, null);
                                                    if (isOK) {
                                                        postHandlerMessage(DIALOG_MESSAGE, ACCInfo.getMessage("CA_DL_S"));
                                                    } else {
                                                        getGCErrorState(GCErrorCode, "CA_DL_F");
                                                    }
                                                }
                                            } catch (Exception e) {
                                                postHandlerMessage(DIALOG_HIDDEN_PROGRESS, null);
                                                postHandlerMessage(DIALOG_MESSAGE, ACCInfo.getMessage("CA_DL_F"));
                                            }

                                        }
                                    }
                                };
                            }
                            // Parsing and storing run off the UI thread, so the dialog closes at
                            // once; results come back through the Handler.
                            new Thread(runnable).start();
                        } catch (Exception e) {
                            // Covers failures while starting the work, by hiding progress and
                            // showing the download-failed text.
                            postHandlerMessage(DIALOG_HIDDEN_PROGRESS, null);
                            postHandlerMessage(DIALOG_MESSAGE, ACCInfo.getMessage("CA_DL_F"));
                        }
                    }
                }).setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel clears the flag and lets a TPLoginAction react to the closed prompt.
                CAPackageExist = false;
                if (activity instanceof TPLoginAction) {
                    ((TPLoginAction) activity).doInputPwdDialogCancel();
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                CAPackageExist = false;
            }
        }).setCancelable(false).show();
    }

    /**
     * Converts bytes to lower-case hex, two characters per byte, high nibble first. For example,
     * 0xAB gives "ab", and {0x0F, (byte) 0xF0} gives "0ff0". An empty array gives "".
     */
    private String encodeHexString(byte[] buf) {
        char[] hex_table = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        int length = buf.length;
        char[] result = new char[length << 1];
        int i = 0;

        for (int cpt = 0; cpt < length; cpt++) {
            // The mask with 0xf0 before the unsigned shift keeps negative bytes in the range 0–15,
            // so 0xFF gives "ff".
            result[i++] = hex_table[(buf[cpt] & 0xf0) >>> 4];
            result[i++] = hex_table[buf[cpt] & 0x0f];
        }
        return new String(result);
    }

    /**
     * For TSS, builds a title from the shown form of CAID and the matching user's name with its
     * second character replaced by "X". For example, "ABC" becomes "AXC" and "AB" becomes "AX". It
     * returns null for other products or when no user matches CAID.
     */
    private String getCATitle() {
        if ("TSS".equals(ACCInfo.getInstance().getTPProdID())) {
            List<UserInfo> userList = UserGroup.getInstance().getAllUserList();
            for (int i = 0; i < userList.size(); i++) {
                if (CAID.equals(userList.get(i).getID())) {
                    String temp_name = userList.get(i).getName();
                    if (!TextUtils.isEmpty(temp_name) && temp_name.length() >= 2) {
                        temp_name = temp_name.substring(0, 1) + "X" +
                                temp_name.substring(2, temp_name.length());
                    }
                    return ACCInfo.getMessage("CA_DOWNLOAD_PW_TITLE") + "(" + TPUtil.getShowUID(CAID) + "-" + temp_name + ")";
                }
            }
        }
        return null;
    }

    /**
     * Show Message
     */
    public void showMsg() {
        // Shows the oldest queued report as a dialog. A report for a hidden account is discarded,
        // and nothing else is posted on that call.
        if (AMSG != null && AMSG.size() > 0) {
            ActiveMessage activeMessage = AMSG.remove(0);
            if (isHiddenAccount(activeMessage)) {
                return;
            }
            if (activeMessage.isOrder()) {
                postHandlerMessage(DIALOG_MESSAGE_ORDER, activeMessage);
            } else if (activeMessage.isDeal()) {
                postHandlerMessage(DIALOG_MESSAGE_DEAL, activeMessage);
            }
        }
    }

    /**
     * Turns a certificate error code into a message. A nonzero GCErrorCode replaces the argument
     * and is reset, so each parse error is reported once.
     */
    public void getGCErrorState(int Error_Code, String message) {
        if (GCErrorCode != 0) {
            Error_Code = GCErrorCode;
            GCErrorCode = 0;
        }

        // For CHS there are three cases: code 5071 gives the wrong-password text, another nonzero
        // code gives the code with the download-failed text, and 0 gives the failure text alone. A
        // TPLoginAction may show each one itself.
        if (ACCInfo.getInstance().getTPProdID().equals("CHS")) {
            if (Error_Code == 5071) { // 密碼輸入錯誤
                if (!(activity instanceof TPLoginAction && ((TPLoginAction) activity).doShowDialogMessage(null, "代碼:" + Error_Code + "，密碼輸入錯誤"))) {
                    postHandlerMessage(DIALOG_MESSAGE, "代碼:" + Error_Code + "，密碼輸入錯誤");
                }
            } else if (Error_Code != 0) { //CA_DL_F
                if (!(activity instanceof TPLoginAction && ((TPLoginAction) activity).doShowDialogMessage(null, "代碼:" + Error_Code + "，" + ACCInfo.getMessage("CA_DOWNLOAD_FAIL")))) {
                    postHandlerMessage(DIALOG_MESSAGE, "代碼:" + Error_Code + "，" + ACCInfo.getMessage("CA_DOWNLOAD_FAIL"));
                }
            } else {
                if (!(activity instanceof TPLoginAction && ((TPLoginAction) activity).doShowDialogMessage(null, ACCInfo.getMessage("CA_DOWNLOAD_FAIL")))) {
                    postHandlerMessage(DIALOG_MESSAGE, ACCInfo.getMessage("CA_DOWNLOAD_FAIL"));
                }
            }
            return;
        }
        // For other products, known codes map to fixed texts: 5071, then 5010–5015, then 5020–5026
        // and 5028, then 5045–5046, then 5906. Any other code is shown as "(code)" plus the
        // localized text for the message key; for example, 42 with "CA_DL_F" gives "(42)" followed
        // by that text.
        if (Error_Code == 5071) { // 密碼輸入錯誤
            postHandlerMessage(DIALOG_MESSAGE, "密碼輸入錯誤");
        } else if (Error_Code == 5010 ||
                Error_Code == 5011 ||
                Error_Code == 5012 ||
                Error_Code == 5013 ||
                Error_Code == 5014 ||
                Error_Code == 5015) {
            postHandlerMessage(DIALOG_MESSAGE, "憑證已失效");

        } else if (Error_Code == 5020 ||
                Error_Code == 5021 ||
                Error_Code == 5022 ||
                Error_Code == 5023 ||
                Error_Code == 5024 ||
                Error_Code == 5025 ||
                Error_Code == 5026 ||
                Error_Code == 5028) {
            postHandlerMessage(DIALOG_MESSAGE, "憑證內容有誤");

        } else if (Error_Code == 5045 ||
                Error_Code == 5046) {
            postHandlerMessage(DIALOG_MESSAGE, "憑證規格有誤");

        } else if (Error_Code == 5906) {
            postHandlerMessage(DIALOG_MESSAGE, "無存取權限");
        } else {
            if (ACCInfo.getInstance().getTPProdID().equals("CHS") && "CA_DL_F".equals(message)) {
                postHandlerMessage(DIALOG_MESSAGE, ACCInfo.getMessage("CA_DOWNLOAD_FAIL"));
            } else {
                postHandlerMessage(DIALOG_MESSAGE, "(" + Error_Code + ")" + ACCInfo.getMessage(message));
            }
        }
    }

    /**
     * Only TSS hides reports. True when some account whose BID+AC equals the report's account and
     * whose TYPE equals its market type has hidden status "Y". An empty account or market type is
     * never hidden.
     */
    protected boolean isHiddenAccount(ActiveMessage message) {
        if ("TSS".equals(ACCInfo.getInstance().getTPProdID())) {
            final String account = message.getAccount();
            String marketType = message.marketType;
            List<UserInfo> uinfo = UserGroup.getInstance().getAllUserList();

            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(marketType)) {
                return false;
            }
            for (int i = 0; i < uinfo.size(); i++) {
                List<UserDetailInfo> oinfo = UserGroup.getInstance().getAllUserList().get(i).getAllAccountList();
                for (int j = 0; j < oinfo.size(); j++) {
                    // The key joins branch and account. For example, BID "12" and AC "345" give
                    // "12345".
                    String sub_account = oinfo.get(j).getBID() + oinfo.get(j).getAC();
                    if (!TextUtils.isEmpty(account) && TextUtils.equals(account, sub_account)
                            && TextUtils.equals(marketType, oinfo.get(j).getTYPE())) {
                        if (TextUtils.equals(oinfo.get(j).getHiddenStatus(), "Y")) {
                            return true;
                        }
                        // Stops at the first matching account of this user; other users are still
                        // searched.
                        break;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Vibrates for 500 ms, which needs the device's vibrator service.
     */
    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);
    }

    /**
     * Plays the default notification sound once; any error is printed and ignored.
     */
    public static void mediaPlayer(Context context) {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for a pushed active message; the response needs ServerName, SecuritiesID, ID and
     * MSG keys. Only messages for this product and a subscribed account go on; they then pass a
     * market filter and the per-type alert switches.
     */
    public void onMessage(Hashtable<String, String> response)
    {
        ACCInfo instance = ACCInfo.getInstance();
        String serverName = response.get("ServerName");
        String securitiesID = response.get("SecuritiesID");
        String id = response.get("ID");
        String message = response.get("MSG");

        // The product check expects "@" plus the product ID once the trailing terminator is
        // trimmed. For example, "@TSS" matches product TSS.
        securitiesID = TPUtil.trimTerminateString(securitiesID);
        Logger.debug("------- onMessage() -------");
        Logger.debug("serverName="+serverName);
        Logger.debug("securitiesID="+securitiesID);
        Logger.debug("ID="+id);
        Logger.debug("message="+message);
        Logger.debug("---------------------------");

        if (securitiesID.equals("@"+instance.getTPProdID())) {
            // The subscription test is a substring search in the subscribed-account string, not an
            // exact match.
            if(instance.getSubscribeAccount().indexOf(id) > -1) {
                // The text is made to end in ";", then "SUBDATA=<id>;" is added. For example, MSG
                // "A=1" with ID "X" becomes "A=1;SUBDATA=X;".
                if (!message.endsWith(";")) {
                    message = message + ";";
                }
                ActiveMessage activeMessage = new ActiveMessage(message + "SUBDATA=" + id + ";");
                activeMessage.pid = securitiesID.replace("@", "");

                String accountID = "";
                if (!TextUtils.isEmpty(id)) {
                    // The account number comes from the ID decoded with xorDecrypt; an empty ID
                    // leaves it "".
                    accountID = instance.xorDecrypt(id);
                }
                activeMessage.setAccount(accountID);

                // 寄發主動回報時，過濾使用者設定的市場別
                if (activeMessage.hasMarketType() && !UserGroup.getInstance().receiveActionMessage(accountID, activeMessage.marketType)) {
                    return;
                }

                if (activeMessage.isCA()) {
                    // CA要求不受主動回報開關影響
                    activeMessage(activeMessage, accountID, instance.getTPProdID());
                } else {
                    boolean isOrder = activeMessage.isOrder();
                    Logger.debug("isOrderTurnOn == "+instance.isOrderTurnOn());
                    Logger.debug("isDealTurnOn == "+instance.isDealTurnOn());
                    Logger.debug("isOrderVibrateTurnOn == "+instance.isOrderVibrateTurnOn());
                    Logger.debug("isDealVibrateTurnOn == "+instance.isDealVibrateTurnOn());
                    Logger.debug("isOrderVideoTurnOn == "+instance.isOrderVideoTurnOn());
                    Logger.debug("isDealVideoTurnOn == "+instance.isDealVideoTurnOn());
                    // A report counts as a deal whenever it is not an order. With the switch for
                    // its type on, it may vibrate and play a sound, then follows the full display
                    // path; with the switch off, only the fragment is told.
                    if ((isOrder && instance.isOrderTurnOn()) || (!isOrder && instance.isDealTurnOn())) {
                        if ((isOrder && instance.isOrderVibrateTurnOn()) || (!isOrder && instance.isDealVibrateTurnOn())) {
                            // 如果有開啟震動功能
                            vibrate(activity);
                        }
                        if ((isOrder && instance.isOrderVideoTurnOn()) || (!isOrder && instance.isDealVideoTurnOn())) {
                            // 如果有開啟影音功能
                            mediaPlayer(activity);
                        }
                        activeMessage(activeMessage, accountID, instance.getTPProdID());
                    } else {
                        activeMessageBackground(activeMessage, accountID, instance.getTPProdID());
                    }
                }

            }
        }
    }

    /**
     * Sets the active-report action status from the value stored under the product ID plus
     * "action". When nothing is stored, it uses ACTIVE_BACK_DEFAULT_CODE from the config
     * properties.
     */
    public void loadAction(Activity activity) {
        ACCInfo instance = ACCInfo.getInstance();
        String actionCode = null;
        byte[] action = DBUtility.loadDataFromSQLlite(activity, CommonInfo.prodID + "action");
        if (action != null) {
            actionCode = IOUtility.readString(action);
        } else {
            Properties conf = CommonUtility.getConfigProperties(activity);
            actionCode = conf.getProperty("ACTIVE_BACK_DEFAULT_CODE");
        }
        instance.setActionCallbackStatus(actionCode);
    }

    /**
     * Carries the downloaded certificate from CACallback to the Handler: TWCA holds the Base64
     * text in TWCA mode, and CA holds the raw bytes otherwise.
     */
    private class CADownloadData {
        private String TWCA;
        private byte[] CA;
    }
}
