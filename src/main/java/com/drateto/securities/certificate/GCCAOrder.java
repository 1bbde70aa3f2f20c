/*
 * Runs a user's mobile certificate through its life: it asks the backend for the certificate's
 * state, builds a key and CSR, applies, renews or uploads, and then composes, stores and registers
 * the PKCS#12 file. Constructing the object publishes an FSCACHK query. Replies come back through
 * callback(), which branches on funcID and passes the result on to login_handler (dialog mode), to
 * buttonEnable (button mode) or to gc_handler. A user action runs getDialogView/getView, then
 * OrderDialog, then a password or birthday dialog, then run_Order on a worker thread, which sends
 * FSCAAPPLY, FSCARENEW or FSCAUPLOAD. Those replies are turned into a stored PFX, a signed
 * timestamp and an FSCAREG request. The fields cn, sn, key_csr, pwd, dialog_code and status are
 * shared by the worker threads, the handlers and the callbacks, so the order in which they are set
 * matters.
 */
package com.drateto.securities.certificate;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.cg.jpki.android.CGUtils;
import com.changingtec.codec.Base64Utils;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.R;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.CustomDatePicker;
import com.drateto.securities.widget.DratetoCustomDatePickerDialog;
import com.twca.crypto.twcalib;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Implements ICACallBack so that icaHelper.publishTPCommand(this, ...) sends each backend reply to
 * callback(), callbackTimeout() or onPublishCommandFail(). Every constructor goes through the
 * four-argument one, which resets all state before any lookup or request.
 */
@RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
public class GCCAOrder implements ICACallBack {
    /**
     * When true, FSCACHK replies open the login prompt in login_handler instead of refreshing
     * buttons. FSCAAPPLY/FSCARENEW replies then do not infer dialog_code, and FSCAREG replies skip
     * the gc_handler confirmation.
     */
    public boolean dialogmode;
    public CaInfo mCaInfo;
    /**
     * One-element array that holds FS_state after a successful FSCACHK, or the gateway message
     * after a failed reply.
     */
    public String[] tmp_data;
    /**
     * Read only when an FSCAREG reply carries no FS_MESSAGE; if true, the FS_DONE_ message for
     * dialog_code is shown instead.
     */
    private boolean islogin;
    private String StrCert;
    private String StrDate;
    private CAOrderInfo coi;
    private TPLoginAction tpLoginAction;
    private String CA_DATE;
    /**
     * Values for status. The handler field picks its branch by status for every reply except
     * TWCARENEW. run_Order sets APPLICATION before it sends an apply or renew.
     */
    public static final int CHECK = 0;
    public static final int APPLICATION = 1;
    public static final int GET_CA = 2;
    public static final int UPDATE_CA = 3;
    private int status;
    /**
     * Raised before an apply or renew request is sent. buttonEnable then rewrites the certificate
     * info text once and clears all three flags.
     */
    private boolean apply_tp;
    private boolean renew_tp;
    private boolean start_tp;
    /**
     * Password for the current operation. It is the typed password, the eight-character birthday,
     * the phone date-time or the stored password (in CAupdate). run_Order uses it to generate the
     * key, and saveCA uses it to import the certificate.
     */
    private String pwd;
    /**
     * Key set returned by twcalib MakeCSR in CAupdate. It is kept here so the TWCARENEW reply can
     * import the certificate with saveCA.
     */
    private String key;
    /**
     * Progress text. It starts as the status-check message and is replaced by the renewal message
     * once the user confirms a renewal.
     */
    private String camsg;
    /**
     * 用來判斷要進行的憑證作業
     */
    private String dialog_code;
    /**
     * Certificate common name. It is loaded from the DB at construction and then overwritten by
     * backend replies (CAMSG, FS_CACN), by the subject of a parsed PFX, or by the user ID in
     * run_Order when it is still empty.
     */
    private String cn;
    /**
     * Eight-character birthday taken from the birthday dialog and sent in the FSCAAPPLY and
     * FSCARENEW requests.
     */
    private String CA_BIRTHDAY;

    /**
     * Message "what" codes. DLG_handler switches on them, and the other handlers are posted with
     * OPEN_DIALOG but ignore it.
     */
    private static final int OPEN_DIALOG = 0;
    private static final int STOP_PROCESS = 1;
    /**
     * Static, so one value is shared by all instances; run_Order sets it to the phone date-time
     * when an upload starts.
     */
    private static String time_mark;
    /**
     * Date chosen in the picker; mMonth is zero-based, as in Calendar.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private EditText ET_BIRTHDAY;
    private String DATESTR;

    static {
        time_mark = "0";
    }

    /**
     * Revocation value from a state-0 FSCACHK reply, passed on in the next FSCAAPPLY request.
     */
    private String CA_REVOKE;
    private byte[] pfxbyte;
    /**
     * Parallel to clicked. buttonEnable walks clicked_button_state.length entries, so clicked must
     * have at least as many buttons.
     */
    private boolean[] clicked_button_state;
    private Button[] clicked;
    private ICAHelper icaHelper;
    // 讀取用戶資料物件
    private UserInfo user;
    // 讀取ACC配置物件
    private ACCInfo accInfo;
    private Context context;
    /**
     * CSR text for the pending request. An empty value means no CSR is stored. run_Order sets it
     * to null and reloads it after generating a new key.
     */
    private String key_csr;
    /**
     * Certificate serial number. getSNfromPFX, sendCARENEWTP and CGGAregist each refresh it before
     * it is sent.
     */
    private String sn;
    private TextView ca_info;
    private View view;
    private ICACallBack.OnStateChangeListener mOnStateChangeListener;

    /**
     * Lets the host screen hand over its buttons and state array so buttonEnable can enable them
     * according to the certificate state.
     */
    @Override
    public void setButtonControll(Button[] clicked, boolean[] clicked_button_state) {
        this.clicked = clicked;
        this.clicked_button_state = clicked_button_state;
    }

    /**
     * Returns this so it can be chained right after construction; the login callbacks are used
     * only when this is non-null.
     */
    public GCCAOrder setTpLoginAction(TPLoginAction tpLoginAction) {
        this.tpLoginAction = tpLoginAction;
        return this;
    }

    /**
     * Creates the order and starts the state check right away. The progress dialog opens only for
     * new-key mode, and the CN, expiry, CSR and serial are collected before FSCACHK is published.
     */
    public GCCAOrder(ICAHelper icaHelper, UserInfo user, CAOrderInfo coi) {
        this(icaHelper, user, coi, CHECK);
        // One CGUtils instance is shared by both PFX lookups below.
        CGUtils cgu = new CGUtils();
        //判斷是否使用新金鑰產生
        if (accInfo.getNEWCG()) {
            icaHelper.showProgressDialog(camsg);
        }

        this.status = CHECK;
        mCaInfo = CaInfo.createInstance(context, coi.TPProdID, user.getID(), "FSCA");
        // 取得用戶的CN與憑證到期日
        this.cn = DB_Utility.getCN(context, coi.TPProdID, user.getID());
        this.CA_DATE = DB_Utility.getExpirationDate(context, coi.TPProdID, user.getID());
        // 依券商取得CSR,決定是否需從PFX讀取憑證序號
        boolean skipSerialCheck;
        // The two branches skip the serial lookup in opposite cases. For TSS it is skipped when no
        // CSR is stored; otherwise getCSR() returns true, and skips it, when a CSR key is stored
        // under "<id>CSR".
        if (accInfo.getTPProdID().equals("TSS")) {
            key_csr = FS_DB_Utility.getCSR(context, coi.TPProdID, user.getID());
            skipSerialCheck = key_csr.equals("");
        } else {
            skipSerialCheck = getCSR();
        }
        // Tries the "<id>CA" PFX first, then the "<id>" PFX. A hit on the second marks the
        // old-certificate path and closes the progress dialog; a miss on both keeps new-key mode.
        // Each attempt leaves its serial in sn.
        if (!skipSerialCheck && accInfo.getNEWCG()) {
            if (getSNfromPFX(user.getID() + "CA", cgu)) {
                accInfo.setNEWCG(true);
            } else if (getSNfromPFX(user.getID(), cgu)) {
                // 使用舊憑證
                accInfo.setOldGCCA(true);
                icaHelper.stopProgressDialog();
            } else {
                accInfo.setNEWCG(true);
            }
        }
        // Publishes FSCACHK with the CSR and serial found above; the reply is handled in
        // callback().
        check_GCCAstate(this, user.getID(), key_csr, sn);

    }

    /**
     * dialogmode and islogin are set only after the three-argument constructor has already
     * published FSCACHK. They are read later, when the reply reaches callback().
     */
    public GCCAOrder(ICAHelper icaHelper, UserInfo user, CAOrderInfo coi, boolean dialogmode, boolean islogin) {
        this(icaHelper, user, coi);
        this.dialogmode = dialogmode;
        this.islogin = islogin;

    }

    /**
     * Skips the DB lookups, so this.cn and CA_DATE stay empty. The given CN goes into the ID slot
     * of FSCACHK, and the request is sent only in new-key mode.
     */
    public GCCAOrder(ICAHelper icaHelper,UserInfo user, CAOrderInfo coi,String CN) {
        this(icaHelper, user, coi, CHECK);
        dialogmode = true;
        if(accInfo.getNEWCG()){
            icaHelper.publishTPCommand(this,TPTelegram.FSCACHK(CN,user.getKEY(), "", "", this.cn,
                    this.CA_DATE,coi.SN,coi.PhoneIMEI,coi.TimeMargin));
        }
    }

    /**
     * Base constructor. It resets every field, takes the singleton ACCInfo and uses the helper's
     * activity as the context for all DB calls.
     */
    public GCCAOrder(ICAHelper icaHelper, UserInfo user, CAOrderInfo coi, int status) {
        this.StrCert = "";
        this.StrDate = "";
        this.status = CHECK;
        this.pwd = "";
        this.key = "";
        this.cn = "";
        this.sn = "";
        this.key_csr = "";
        this.pfxbyte = null;
        this.clicked = null;
        this.clicked_button_state = null;
        this.ca_info = null;
        this.apply_tp = false;
        this.renew_tp = false;
        this.start_tp = false;
        this.CA_REVOKE = "";
        this.CA_BIRTHDAY = "";

        this.dialogmode = false;
        this.CA_DATE = "";
        this.islogin = false;
        this.camsg = "憑證狀態確認中!";
        this.DATESTR = "";

        this.icaHelper = icaHelper;
        this.user = user;
        this.coi = coi;
        this.accInfo = ACCInfo.getInstance();
        this.context = icaHelper.getMyActivity();
    }

    /**
     * Handles replies only when both gatewayCode and peterCode are 0; other replies just show
     * data.message. A TWCARENEW reply imports the renewed certificate with the key and pwd
     * prepared by CAupdate; every other funcID is handled by the current status.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            TPTelegramData data = (TPTelegramData) msg.obj;
            if (data.gatewayCode == 0 && data.peterCode == 0) {
                if (data.funcID.equals("TWCARENEW")) {
                    icaHelper.stopProgressDialog();
                    if (data.CACODE.equals("0")) {
                        // 憑證註冊
                        try {
                            // saveCA returns "OK", a library error text or "FAIL". Only "OK"
                            // counts as success.
                            String result = saveCA(key, data.CAMSG, pwd);
                            if (result.equals("OK")) {
                                // 更新憑證狀態
                                String cert_serial = DB_Utility.getCertSerial(context, coi.TPProdID, coi.TPUnique);
                                user.setCACODE(cert_serial);
                                icaHelper.showDialogMessage("憑證展期成功!");
                            } else {
                                icaHelper.showDialogMessage("憑證展期失敗,請重新確認憑證狀態!");
                            }
                        } catch (Exception e) {
                            icaHelper.showDialogMessage("憑證展期失敗,請重新確認憑證狀態!");
                        }
                    } else {
                        icaHelper.showDialogMessage(data.CAMSG);
                    }

                } else {
                    // GET_CA is set after a "101" reply in the CHECK branch, so this branch
                    // handles the reply to TWCAGET.
                    if (status == GET_CA) {
                        // 申請憑證
                        icaHelper.stopProgressDialog();
                        if (data.CACODE.equals("0")) {
                            // 憑證註冊
                            try {
                                String result = saveCA(key, data.CAMSG, pwd);
                                if (result.equals("OK")) {
                                    icaHelper.showDialogMessage("申請憑證成功,請妥善保留憑證密碼!");
                                } else {
                                    icaHelper.showDialogMessage(result);
                                }
                            } catch (Exception e) {
                                icaHelper.showDialogMessage("申請憑證失敗,請稍候再試。" + data.CAMSG);
                            }
                        } else {
                            icaHelper.showDialogMessage(data.CAMSG);
                        }
                    } else if (status == APPLICATION) {
                        icaHelper.stopProgressDialog();
                        if (data.CACODE.equals("0")) {
                            // 憑證註冊
                            String result = saveCA(key, data.CAMSG, pwd);
                            if (result.equals("OK")) {
                                // 更新憑證狀態
                                String cert_serial = DB_Utility.getCertSerial(context, coi.TPProdID, coi.TPUnique);
                                user.setCACODE(cert_serial);
                                icaHelper.showDialogMessage("申請憑證成功,請妥善保留憑證密碼!");
                            } else {
                                icaHelper.showDialogMessage(result);
                            }

                        } else {
                            icaHelper.showDialogMessage(data.CAMSG);
                        }
                    } else if (status == CHECK) {
                        // CHECK results: "100" means awaiting application and opens the order view
                        // with the returned CN; "101" means the certificate is ready and is
                        // fetched; "102" means it can be renewed and asks for confirmation; "200"
                        // is a parameter error. Any other code shows CAMSG.
                        if (data.CACODE.equals("100")) {
                            icaHelper.stopProgressDialog();
                            // 待申請憑證

                            cn = data.CAMSG;
                            // getView ends in OrderDialog, which branches on whatever dialog_code
                            // currently holds.
                            getView();

                        } else if (data.CACODE.equals("101")) {
                            // 繼續向後臺取得憑證
                            icaHelper.showProgressDialog(camsg);
                            // status changes before the publish so that the TWCAGET reply lands in
                            // the GET_CA branch.
                            status = GET_CA;
                            cn = data.CAMSG;

                            icaHelper.publishTPCommand(GCCAOrder.this, TPTelegram.TWCAGET(cn,user.getID(),
                                    coi.SN,ACCInfo.getInstance().getPhoneIP(),coi.PhoneIMEI,coi.TimeMargin));


                        } else if (data.CACODE.equals("102")) {
                            // 可展期憑證
                            status = UPDATE_CA;
                            cn = data.CAMSG;
                            icaHelper.getAlertDialogBuilder()
                                    .setTitle("憑證展期")
                                    .setMessage("憑證已可進行展期,請確認是否進行")
                                    .setPositiveButton("展期",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // camsg is updated so that later progress dialogs
                                                    // show the renewal text.
                                                    camsg = "憑證展期中,請稍候!";
                                                    icaHelper.showProgressDialog(camsg);
                                                    CAupdate();
                                                }
                                            })
                                    .setNegativeButton(accInfo.getMessage("CANCEL"),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        public void onCancel(DialogInterface dialog) {
                                            dialog.dismiss();
                                        }
                                    }).show();

                        } else if (data.CACODE.equals("200")) {
                            icaHelper.showDialogMessage("參數錯誤");
                        } else {

                            icaHelper.showDialogMessage(data.CAMSG);
                        }
                    }
                }
            } else {
                icaHelper.showDialogMessage(data.message);
            }
        }
    };

    // 登入時依憑證狀態詢問是否進行憑證作業
    public Handler login_handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            final TPTelegramData data = (TPTelegramData) msg.obj;
            if (data.gatewayCode == 0 && data.peterCode == 0
                    && (data.FS_state.equals("0") || data.FS_state.equals("1") || data.FS_state.equals("5"))) {
                String negativeText = accInfo.getMessage("GCCA_MSG_CA_CANCEL");
                String positiveText;
                if (data.FS_state.equals("0")) {
                    positiveText = accInfo.getMessage("GCCA_MSG_CA_ORDER");
                    negativeText = accInfo.getMessage("GCCA_MSG_CA_ORDER_CANCEL");
                } else if (data.FS_state.equals("1")) {
                    positiveText = accInfo.getMessage("GCCA_MSG_CA_UPDATE");
                    negativeText = accInfo.getMessage("GCCA_MSG_CA_UPDATE_CANCEL");
                } else {
                    positiveText = accInfo.getMessage("GCCA_MSG_CA_OPEN");
                }
                // The login action is told about the state before the prompt appears.
                if (tpLoginAction != null) {
                    tpLoginAction.onCAStateCallback(data);
                }
                icaHelper.stopProgressDialog();
                icaHelper.showAlertDialog(icaHelper.getMyActivity(), data.FS_MESSAGE,
                        positiveText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The final data is read again on click to pick dialog_code, and
                                // getView then opens the matching flow; "start_pkcsca" goes to
                                // DLG_handler.
                                if (data.FS_state.equals("0")) {
                                    dialog_code = "apply_pkcsca";
                                } else if (data.FS_state.equals("1")) {
                                    dialog_code = "renew_pkcsca";
                                } else {
                                    dialog_code = "start_pkcsca";
                                }
                                getView();
                            }
                        }, negativeText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Without a login action, cancelling only shows a reminder
                                // message.
                                if (tpLoginAction != null) {
                                    tpLoginAction.onCaApplyCancel(user);
                                } else {
                                    icaHelper.showDialogMessage(accInfo.getMessage("GCCA_MSG_CA_CANCEL_ALERT"));
                                }
                            }
                        });
                if (ACCInfo.getInstance().getTPProdID().equals("CTY")) {
                    icaHelper.getTPLHepler().doCheckCASuccessAction();
                }
            }
            // Always reports the message as consumed, even when no prompt was shown.
            return true;
        }
    });

    // 依憑證狀態設定按鈕可否使用
    private Handler buttonEnable = new Handler() {
        public void handleMessage(Message msg) {
            TPTelegramData data = (TPTelegramData) msg.obj;
            // A message with no obj skips the button update, so the info refresh below can still
            // run on its own.
            if (clicked_button_state != null && data != null) {
                if (data.FS_state.equals("-1")) {
                    SetButtonstate(false, false, false, false);
                } else if (data.FS_state.equals("0")) {
                    SetButtonstate(false, true, false, false);
                } else if (data.FS_state.equals("1")) {
                    SetButtonstate(false, false, true, true);
                } else if (data.FS_state.equals("2") || data.FS_state.equals("3") || data.FS_state.equals("4")) {
                    SetButtonstate(false, false, false, true);
                } else if (data.FS_state.equals("5")) {
                    SetButtonstate(true, false, false, false);
                } else {
                    SetButtonstate(false, false, false, false);
                }
                for (int i = 0; i < clicked_button_state.length; i++) {
                    clicked[i].setEnabled(clicked_button_state[i]);
                }
                if (mOnStateChangeListener != null) {
                    for (int i = 0; i < clicked_button_state.length; i++) {
                        mOnStateChangeListener.onStateChange(clicked[i], i, clicked_button_state[i]);
                    }
                }
            }
            // Runs once after an apply, renew or start flow. The info text comes from the DB, so
            // it shows whatever serial and expiry are stored at that moment.
            if (apply_tp || renew_tp || start_tp) {
                String caInfo = getCaInfo();
                if (ca_info != null) {
                    ca_info.setText(caInfo);
                }
                if (mOnStateChangeListener != null) {
                    mOnStateChangeListener.onCaInfoChange(caInfo);
                }
                apply_tp = false;
                renew_tp = false;
                start_tp = false;
            }
        }
    };

    /**
     * Swaps the handler that callback() posts FSCACHK results to, letting a host screen take over
     * the button logic.
     */
    public void setButtonEnable(Handler buttonEnable) {
        this.buttonEnable = buttonEnable;
    }

    /**
     * Central reply dispatcher for FSCACHK, FSCAAPPLY/FSCARENEW, FSCAREG and FSUPLOAD. Every path,
     * success or not, ends by closing the progress dialog.
     */
    @Override
    public void callback(Object response) {
        TPTelegramData data = (TPTelegramData) response;

        if (data.gatewayCode == 0 && data.peterCode == 0) {
            //繳交簽章P7
            String sign[] = null;
            CGUtils cgu = new CGUtils();
            if (data.funcID.equals("FSCACHK")) {
                tmp_data = new String[1];
                tmp_data[0] = data.FS_state;
                this.StrDate = data.FS_CADATE;
                // Stored private key and password; the certificate from the reply is combined with
                // them into a PKCS#12 file.
                String[] mString = DB_Utility.getPKCSKEYandPASS(context, coi.TPProdID, user.getID());
                String savekey = mString[0];
                String savepass = mString[1];
                // A FS_CA of one character or less means the reply carries no certificate (state
                // "3" excepted). In that case only state "4" acts: it signs with the stored
                // password and registers the existing PFX again.
                if (data.FS_CA.length() <= 1 && !data.FS_state.equals("3")) {
                    if (data.FS_state.equals("4")) {
                        mCaInfo.ca_passwd = FS_DB_Utility.getPassword(context, coi.TPProdID, user.getID());
                        sign = date_SignP7(cgu, DB_Utility.getPassword(context, coi.TPProdID, user.getID()));
                        CGGAregist(sign);
                    }
                } else {
                    // The reply carries a certificate. The PFX is composed, saved both raw and
                    // parsed, then the timestamp is signed and FSCAREG is sent. Any exception in
                    // this step ends it with no message, and the routing below still runs.
                    try {
                        byte[] bca = cgu.ComposePKCS12(
                                savekey, savepass, data.FS_CA, savepass);
                        saveCGPFX(user.getID(), data.FS_CA, bca, savekey, savepass);
                        if (saveGCCAData(icaHelper.getMyActivity(), bca, savepass, coi.TPProdID)) {
                            sign = date_SignP7(cgu, savepass);
                            CGGAregist(sign);
                            user.setCATYPE("FSCA");
                        }
                    } catch (Exception e) {
                    }
                }
                // A state-0 reply with a CN supplies the CN and revocation value that the next
                // FSCAAPPLY request will carry.
                if (data.FS_state.equals("0") && !data.FS_CACN.equals("")) {
                    cn = data.FS_CACN;
                    mCaInfo.ca_cn = data.FS_CACN;
                    CA_REVOKE = data.FS_REVOKE;
                }
                // In dialog mode, states 0, 1 and 5 become the login prompt; other states only
                // show FS_MESSAGE when it is longer than one character.
                if (this.dialogmode) {
                    if (data.FS_state.equals("0") || data.FS_state.equals("1") || data.FS_state.equals("5")) {
                        login_handler.obtainMessage(OPEN_DIALOG, data).sendToTarget();
                    } else if (data.FS_MESSAGE.length() > 1) {
                        //登入確認自然人憑證訊息
                        icaHelper.showDialogMessage(data.FS_MESSAGE);
                    }
                } else {
                    //取得憑證後設定
                    buttonEnable.obtainMessage(OPEN_DIALOG, data).sendToTarget();
                    if (data.FS_MESSAGE.length() > 1) {
                        //原始顯示訊息
                        icaHelper.showDialogMessage(data.FS_MESSAGE);
                    }

                }
            } else if (data.funcID.equals("FSCAAPPLY") || data.funcID.equals("FSCARENEW")) {
                // In button mode, dialog_code is inferred from funcID when no flow set it, so that
                // the error and done message keys still resolve.
                if (dialog_code == null || dialog_code.equals("")) {
                    if (!dialogmode) {
                        if (data.funcID.equals("FSCAAPPLY")) {
                            dialog_code = "apply_pkcsca";
                        } else if (data.funcID.equals("FSCARENEW")) {
                            dialog_code = "renew_pkcsca";
                        }
                    }

                }
                try {
                    String[] mString = DB_Utility.getPKCSKEYandPASS(context, coi.TPProdID, user.getID());
                    String savekey = mString[0];
                    String savepass = mString[1];
                    // Composes the returned PFX with the stored key. A null result or a non-zero
                    // library error refreshes the info area with an empty message and shows the
                    // mapped error.
                    byte[] bca = cgu.ComposePKCS12(savekey, savepass, data.FS_PFX, savepass);
                    if(bca==null){
                        buttonEnable.sendMessage(buttonEnable.obtainMessage(OPEN_DIALOG));
                        getGCErrorState(cgu.GetErrorCode(),"");
                    }else{
                        if(cgu.GetErrorCode()!=0){
                            buttonEnable.sendMessage(buttonEnable.obtainMessage(OPEN_DIALOG));
                            getGCErrorState(cgu.GetErrorCode(),"");
                        }else{
                            saveCGPFX(user.getID(), data.FS_PFX, bca, savekey, savepass);
                            if (saveGCCAData(icaHelper.getMyActivity(), bca, savepass, coi.TPProdID)) {
                                sign = date_SignP7(cgu, savepass);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Without a signature no FSCAREG is sent, and the message key becomes e.g.
                // "FS_ERROR_apply_pkcsca".
                if (sign != null) {
                    CGGAregist(sign);
                } else {
                    getGCErrorState(cgu.GetErrorCode(),"FS_ERROR_" + dialog_code);
                }
                if (data.FS_MESSAGE.length() > 1) {
                    //登入確認自然人憑證訊息
                    icaHelper.showDialogMessage(data.FS_MESSAGE);
                }
            } else if (data.funcID.equals("FSCAREG")) {
                // Every registration other than a renewal is treated as an application when
                // choosing message keys.
                if (!"renew_pkcsca".equals(dialog_code)) {
                    dialog_code = "apply_pkcsca";
                }
                // The CSR record is deleted first; the confirmation dialog, which starts a new
                // status check, opens only if that deletion succeeds and in button mode.
                if (DB_Utility.delSQLFile(context, coi.TPProdID, user.getID() + "CSR")) {
                    if (!dialogmode) {
                        if (dialog_code != null) {
                            gc_handler.obtainMessage(OPEN_DIALOG, data).sendToTarget();
                        }
                    }
                }
                if (data.FS_MESSAGE.length() > 1) {
                    //登入確認自然人憑證訊息
                    icaHelper.showDialogMessage(data.FS_MESSAGE);
                } else {
                    if (islogin) {
                        if (dialog_code != null) {
                            icaHelper.showDialogMessage(accInfo.getMessage("FS_DONE_" + dialog_code));
                        }
                    }
                }
            } else if (data.funcID.equals("FSUPLOAD")) {
                if (data.FS_MESSAGE.length() > 1) {
                    //登入確認自然人憑證訊息
                    icaHelper.showDialogMessage(data.FS_MESSAGE);
                } else {
                    icaHelper.showDialogMessage(accInfo.getMessage("FS_DONE_" + dialog_code));
                }
            }
        } else {
            tmp_data = new String[1];
            tmp_data[0] = data.message;
            if (tpLoginAction != null && tmp_data[0].contains("生日基本資料有誤")) {
                tpLoginAction.doShowDialogMessage(user, data.message);
                this.icaHelper.stopProgressDialog();
            } else {
                icaHelper.showDialogMessage(data.message);

            }
        }
        icaHelper.stopProgressDialog();
    }

    /**
     * Only closes the progress dialog; no message is shown and the state is left unchanged.
     */
    @Override
    public void callbackTimeout(String name, String payload) {
        icaHelper.stopProgressDialog();
    }

    @Override
    public void onPublishCommandFail(String funcId, String errorMsg,
                                     int point, boolean reuse) {
        this.icaHelper.stopProgressDialog();
        this.icaHelper.showDialogMessage(accInfo.getMessage("ERROR_NO_AVAILABLE_NETWORK"));
    }

    /**
     * Removes every "CN=" from cn before it is sent, e.g. "CN=A123" becomes "A123".
     */
    public void check_GCCAstate(ICACallBack ca, String id, String csr, String SN) {
        String cnValue = cn.replace("CN=", "");
        icaHelper.publishTPCommand(ca,TPTelegram.FSCACHK(id, user.getKEY(), csr, SN, cnValue,
                CA_DATE,coi.SN,coi.PhoneIMEI,coi.TimeMargin));
    }

    /**
     * CA 展期
     */
    private void CAupdate() {
        // Reads the stored password under TPUnique. If there is none, the renewal stops without a
        // message and the progress dialog already opened stays up.
        this.pwd = DB_Utility.getPassword(context, coi.TPProdID, coi.TPUnique);
        if (pwd != null) {
            // The library calls run off the UI thread. The new key set is kept in the key field
            // for the TWCARENEW reply, which finishes the renewal in the handler field.
            new Thread(new Runnable() {
                public void run() {
                    twcalib cal = new twcalib();
                    int err = cal.Load(icaHelper.getMyActivity());
                    if (err == 0) {
                        int nKeySize = accInfo.getCA_KEY_SIZE();
                        String sbjName = "CN=" + cn;
                        err = cal.MakeCSR(nKeySize, sbjName, pwd);
                        if (err == 0) {
                            key = cal.getKeySet();
                            String csr = cal.getCSR();
                            // The current serial and a signature from the existing key go along
                            // with the new CSR.
                            String oldSN = cal.getHexSN();
                            String signData = cal.getSignature();
                            icaHelper.publishTPCommand(GCCAOrder.this, TPTelegram.TWCARENEW(user.getID(),csr,
                                    cn,oldSN,signData,coi.SN,ACCInfo.getInstance().getPhoneIP(),coi.PhoneIMEI,user.getKEY(),coi.TimeMargin));
                        } else {
                            icaHelper.showDialogMessage(accInfo.getMessage("GET_CSR_FAIL"));
                        }
                    } else {
                        icaHelper.showDialogMessage(accInfo.getMessage("CA_DL_F"));
                    }
                }
            }).start();
        }
    }

    /**
     * The picker defaults to yesterday unless the GCCA_MSG_BIRTHDAY_DEFAULT text holds at least
     * eight digits as yyyyMMdd, e.g. "19800115" gives year 1980, month index 0 and day 15.
     */
    private Button.OnClickListener listen_date = new Button.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, -1);

            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            int year = c.get(Calendar.YEAR);

            String yyyymmdd = accInfo.getMessage("GCCA_MSG_BIRTHDAY_DEFAULT");
            if (yyyymmdd.length() >= 8) {
                year = Integer.parseInt(yyyymmdd.substring(0, 4));
                month = Integer.parseInt(yyyymmdd.substring(4, 6)) - 1;
                day = Integer.parseInt(yyyymmdd.substring(6, 8));
            }
            new DratetoCustomDatePickerDialog(icaHelper.getMyActivity(), mDateSetListener, year, month, day).show();

        }
    };

    /**
     * Zero-pads month and day, e.g. year 1980, mMonth 0, mDay 5 gives "19800105". The same text
     * goes to DATESTR and to the birthday field.
     */
    private void updateDisplay() {
        String month;
        String day;
        if ((mMonth + 1) < 10) month = "0" + String.valueOf(mMonth + 1);
        else month = String.valueOf(mMonth + 1);
        if (mDay < 10) day = "0" + String.valueOf(mDay);
        else day = String.valueOf(mDay);

        DATESTR = this.mYear + month + day;
        ET_BIRTHDAY.setText((new StringBuilder().append(mYear).append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
                .append((mDay < 10) ? "0" + mDay : mDay)));
    }

    /**
     * Maps certificate library error codes to messages. 5071 returns early with the wrong-password
     * text; unknown codes show the code in brackets before the message found under the state key,
     * e.g. "(7)" followed by the text for "FS_ERROR_apply_pkcsca".
     */
    public void getGCErrorState(int errorcode,String state) {
        // 依錯誤碼顯示對應訊息
        String errorstring="";
        if(errorcode==5071){
            errorstring="密碼輸入錯誤";
            this.icaHelper.showDialogMessage(errorstring);
            return;
        }else if(errorcode==5010||errorcode==5011||errorcode==5012||errorcode==5013||errorcode==5014||errorcode==5015){
            errorstring="憑證已失效";
        }else if(errorcode==5020||errorcode==5021||errorcode==5022||errorcode==5023||errorcode==5024||errorcode==5025||errorcode==5026||errorcode==5028){
            errorstring="憑證內容有誤";
        }else if(errorcode==5045||errorcode==5046){
            errorstring="憑證規格有誤";
        }else if(errorcode==5906){
            errorstring="無存取權限";
        }else{
            errorstring="("+errorcode+")"+accInfo.getMessage(state);
        }
        this.icaHelper.showDialogMessage(errorstring);
    }

    /**
     * Stores the picked date and rewrites the birthday field through updateDisplay.
     */
    private DratetoCustomDatePickerDialog.OnDateSetListener mDateSetListener =
            new DratetoCustomDatePickerDialog.OnDateSetListener() {
                public void onDateSet(CustomDatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    updateDisplay();
                }
            };

    /**
     * Generates an RSA key and a PKCS#10 request. The subject gets a "CN=" prefix if it lacks one,
     * and an empty password is replaced by a fixed default. On success the key and CSR are stored
     * as an FSCA record with status "APPLY" and the CSR is returned; otherwise the error code is
     * returned, or an empty string when only the CSR step failed. run_Order ignores the return
     * value and reads the CSR back from the DB.
     */
    public String CGGenKey(Context context, String pass, String cn, int nSignAlgor, String uid, String pid) {

        String privKey = "";
        String csr = "";
        String csr_error = "";
        Boolean rtn = true;
        String subject = cn;
        if (!cn.contains("CN=")) {
            subject = "CN=" + cn;
        }

        if (pass == null || pass.equals("")) {
            pass = "FSCA1234";
        }

        ACCInfo mACCInfo = ACCInfo.getInstance();
        com.changingtec.jpki.android.CGUtils cert = new CGUtils();
        // 產生RSA金鑰
        int nKeySize = mACCInfo.getCA_KEY_SIZE();
        // nSignAlgor 1 selects SHA1; any other value keeps MD5.
        String hashMethod = "MD5";
        if (nSignAlgor == 1) {
            hashMethod = "SHA1";
        }

        privKey = cert.GenerateRSAKey(nKeySize, pass, 0);
        int err = cert.GetErrorCode();

        if (err != 0) {
            csr_error = String.valueOf(err);
            rtn = false;
        } else {
            csr = cert.CreatePKCS10(privKey, pass, subject, hashMethod, 0);
            err = cert.GetErrorCode();
            if (err != 0) {
                rtn = false;
            }
        }

        if (rtn) {
            // A local CaInfo is created here, so the mCaInfo field is not changed by key
            // generation.
            CaInfo mCaInfo = CaInfo.createInstance(context, coi.TPProdID, uid, "FSCA");
            mCaInfo.ca_passwd = pass;
            mCaInfo.ca_rsa_key = privKey;
            mCaInfo.ca_cn = cn;
            mCaInfo.ca_csr = csr;
            mCaInfo.ca_status = "APPLY";
            FS_DB_Utility.saveFSCA(context, mCaInfo);

            return csr;
        } else {
            return csr_error;
        }
    }

    /**
     * Imports the certificate text with the pending key set through twcalib. It saves the CN,
     * expiry, serial and key to both the FSCA record and the SQL file under TPUnique, then returns
     * "OK". Any library failure returns the text from getTWCAErrorCode, and an encoding failure
     * returns "FAIL".
     */
    private String saveCA(String key, String CAMSG, String pass) {
        // 匯入憑證並取得憑證序號
        try {
            twcalib cal = new twcalib();
            int err = cal.Load(icaHelper.getMyActivity());
            if (err == 0) {
                err = cal.ImportCert(key, pass, CAMSG, 4096);
                String tpe = cal.getKeySet();
                if (err == 0) {
                    err = cal.LoadRSAKey(tpe, pass);
                    if (err == 0) {
                        CaInfo mCaInfo = new CaInfo();
                        mCaInfo.init();
                        mCaInfo.pid = coi.TPProdID;
                        mCaInfo.uid = coi.TPUnique;
                        mCaInfo.ca_cn = cal.getCN();
                        mCaInfo.ca_passwd = pass;
                        mCaInfo.ca_expiration_date = cal.getNotafter();
                        mCaInfo.ca_serial = cal.getHexSN();
                        mCaInfo.ca_private_key = tpe.getBytes("UTF-8");

                        FS_DB_Utility.saveFSCA(context, mCaInfo);
                        DB_Utility.saveSQLFile(context, coi.TPProdID, coi.TPUnique,
                                cal.getCN(), pass, cal.getNotafter(),
                                cal.getHexSN(), tpe.getBytes("UTF-8"));

                        return "OK";
                    } else {
                        return DB_Utility.getTWCAErrorCode(err);
                    }
                } else {
                    return DB_Utility.getTWCAErrorCode(err);
                }
            } else {
                return DB_Utility.getTWCAErrorCode(err);
            }
        } catch (UnsupportedEncodingException e) {
            return "FAIL";
        }
    }

    /**
     * Stores the PFX text, password, key store and composed bytes under "<id>PFX", separate from
     * the "<id>CA" and "<id>" records written by saveGCCAData.
     */
    private boolean saveCGPFX(String ID, String PFX, byte bca[], String keystore, String PASS) {
        return DB_Utility.saveSQLFile(context, coi.TPProdID,
                ID + "PFX", PFX, PASS, "", keystore, bca);
    }

    @Override
    public ICACallBack.CAType getCAType() {
        return CAType.FSCA;
    }

    /**
     * Entry point from a host screen: it records the requested flow and buttons, then builds the
     * order view.
     */
    @Override
    public void getDialogView(String get_code, Button[] clicked, boolean[] clicked_button_state) {
        this.dialog_code = get_code;
        this.clicked = clicked;
        this.clicked_button_state = clicked_button_state;
        getView();
    }

    /**
     * Inflates a new view on each call, so a dialog reopened after an empty password starts blank.
     * Birthday mode hides the password row and shows the birthday row before OrderDialog picks the
     * flow.
     */
    private void getView() {
        LayoutInflater inflater = LayoutInflater.from(icaHelper.getMyActivity());
        view = inflater.inflate(R.layout.cgca_order, null);

        // 設置密碼不可視
        if (ACCInfo.getInstance().isPassMothed()) {
            EditText ET_CApw = (EditText) view.findViewById(R.id.ET_CApw);
            ET_CApw.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            ET_CApw.requestFocus();
        }
        if (ACCInfo.getInstance().getCA_BIRTHDAY()) {

            LinearLayout cgca_layout_capw = (LinearLayout) view.findViewById(R.id.cgca_layout_capw);
            if (cgca_layout_capw != null) {
                cgca_layout_capw.setVisibility(View.GONE);
            }
            LinearLayout cgca_layout_birthday = (LinearLayout) view.findViewById(R.id.cgca_layout_birthday);
            if (cgca_layout_birthday != null) {
                cgca_layout_birthday.setVisibility(View.VISIBLE);
            }
        }


        //檢查此次開啟CA視窗所要進行的行為
        OrderDialog();
    }

    /**
     * Non-cancelable birthday dialog. Only a trimmed entry of exactly eight characters is
     * accepted; it becomes both CA_BIRTHDAY and pwd and starts run_Order.
     */
    private void CheckBirthdayDialog() {
        TextView TV_mainmsg = (TextView) view.findViewById(R.id.TV_mainmsg);
        if (TV_mainmsg != null) {
            TV_mainmsg.setText(accInfo.getMessage("GCCA_MSG_BIRTHDAY"));
        }

        ET_BIRTHDAY = (EditText) view.findViewById(R.id.ET_Birthday);
        ((Button) view.findViewById(R.id.btn_Birthday)).setOnClickListener(listen_date);
        String title = "憑證申請";
        // Any flow other than renewal gets the application title.
        if (dialog_code.equals("renew_pkcsca")) {
            title = "憑證展期";
        }
        icaHelper.getAlertDialogBuilder()
                .setTitle(title)
                .setView(view)
                .setPositiveButton(accInfo.getMessage("OK"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                String CA_BIRTHDAY = ET_BIRTHDAY.getText().toString().trim();
                                if (CA_BIRTHDAY.length() > 0 && CA_BIRTHDAY.length() == 8 ) {
                                    GCCAOrder.this.CA_BIRTHDAY = CA_BIRTHDAY;
                                    pwd = CA_BIRTHDAY;
                                    run_Order(CA_BIRTHDAY);
                                    return;
                                } else {
                                    if (tpLoginAction != null) {
                                        tpLoginAction.doShowDialogMessage(user, accInfo.getMessage("GCCA_MSG_BIRTHDAY_ERROR"));
                                    } else {
                                        icaHelper.showDialogMessage(accInfo.getMessage("GCCA_MSG_BIRTHDAY_ERROR"));
                                    }
                                }
                            }
                        })
                .setNegativeButton(accInfo.getMessage("CANCEL"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (tpLoginAction != null) {
                                    tpLoginAction.onCaApplyCancel(user);
                                } else {
                                    icaHelper.showDialogMessage(accInfo.getMessage("GCCA_MSG_CA_CANCEL_ALERT"));
                                }
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false).show();


    }

    /**
     * The local pwd is the stored password, used as the dialog default and passed on to run_Order.
     * An upload needs new-key mode; start_pkcsca opens the account list through DLG_handler and
     * returns. Other flows ask for a password, ask for a birthday, or use the phone date-time as
     * the password with no dialog.
     */
    private void OrderDialog() {
        String pwd = DB_Utility.getPassword(context, coi.TPProdID, user.getID());
        String title = "行動憑證申請";
        if (dialog_code.equals("renew_pkcsca")) {
            title = "行動憑證展期";
        } else if (dialog_code.equals("upload_pkcsca")) {
            //檢查是否為新金鑰
            if (ACCInfo.getInstance().getNEWCG()) {
                title = "行動憑證上傳";
                create_dialogview(title, pwd);
            } else {
                icaHelper.showDialogMessage(accInfo.getMessage("FS_FAIL_" + dialog_code));
                return;
            }
        } else if (dialog_code.equals("start_pkcsca")) {
            title = "";
            DLG_handler.sendMessage(DLG_handler.obtainMessage(OPEN_DIALOG, new String[]{"@OPENCA", "4"}));
            return;
        }
        if (!dialog_code.equals("upload_pkcsca")) {
            if (ACCInfo.getInstance().getCAPW()) {
                create_dialogview(title, pwd);
            } else if (ACCInfo.getInstance().getCA_BIRTHDAY()) {
                //輸入生日的畫面
                CheckBirthdayDialog();
            } else {
                this.pwd = TPUtil.getPhoneDateTime(coi.TimeMargin).trim();
                run_Order(pwd);
            }
        }
    }

    /**
     * 輸入密碼
     */
    private void create_dialogview(String title, final String pwd) {
        // The typed password goes into this.pwd, while run_Order receives the stored password
        // given to this method. An empty entry shows an error and rebuilds the dialog through
        // getDialogView.
        icaHelper.getAlertDialogBuilder()
                .setTitle(title)
                .setView(view)
                .setPositiveButton("確　定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                EditText ET_CApw = (EditText) view.findViewById(R.id.ET_CApw);
                                GCCAOrder.this.pwd = ET_CApw.getText().toString().trim();
                                if (GCCAOrder.this.pwd.length() >
                                        0) {
                                    run_Order(pwd);
                                } else {
                                    icaHelper.showDialogMessage(accInfo.getMessage("TWCA_ERR_EMPTY"));
                                    getDialogView(dialog_code, clicked, clicked_button_state);
                                }
                            }
                        })
                .setNegativeButton(accInfo.getMessage("CANCEL"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Worker thread for the chosen flow. Every flow except upload first generates a key and CSR
     * with this.pwd and counts as ok only if a non-empty CSR can then be read back from the DB.
     */
    private void run_Order(final String pwd) {
        new Thread(new Runnable() {
            boolean ok = false;

            public void run() {
                if (dialog_code.equals("renew_pkcsca")) {
                    icaHelper.showProgressDialog("憑證展期中,請稍候...");
                } else if (dialog_code.equals("upload_pkcsca")) {
                    time_mark = TPUtil.getPhoneDateTime(coi.TimeMargin);
                    icaHelper.showProgressDialog("憑證上傳中,請稍候...");
                } else {
                    icaHelper.showProgressDialog("憑證申請中,請稍候...");
                }
                key_csr = null;
                try {
                    if (!dialog_code.equals("upload_pkcsca")) {
                        // A blank CN falls back to the user ID; sendCAAPPLYTP then sends an empty
                        // CN for it.
                        if (cn.equals("")) {
                            cn = user.getID();
                        }
                        int signAlgor = 0;
                        if (accInfo.getFSCA_GENKEY_MODE() == 1) {
                            signAlgor = 1;
                        }
                        CGGenKey(icaHelper.getMyActivity(), GCCAOrder.this.pwd, cn, signAlgor, user.getID(), coi.TPProdID);
                        key_csr = FS_DB_Utility.getCSR(context, coi.TPProdID, user.getID());
                        ok = key_csr.equals("") ? false : true;
                    } else {
                        ok = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ok = false;
                    icaHelper.stopProgressDialog();
                }


                // APPLICATION is set before any request goes out, so the handler field's status
                // branch treats the replies as an application.
                if (ok) {
                    // 申請憑證
                    status = APPLICATION;
                    sn = DB_Utility.getCertSerial(context, coi.TPProdID, user.getID());
                    if (dialog_code.equals("renew_pkcsca")) {
                        renew_tp = true;
                        //產生Key成功開始傳CA序號
                        sendCARENEWTP();
                    } else if (dialog_code.equals("upload_pkcsca")) {
                        // Upload signs the timestamp with the stored password on the "<id>CA" PFX.
                        // If the typed password differs, the private key is re-encrypted with the
                        // typed one; the PKCS#12 is then rebuilt, Base64-encoded and sent
                        // URL-encoded with the signature.
                        CGUtils cgu = new CGUtils();
                        String d[] = date_SignP7(cgu, pwd);
                        if (d == null) {
                            icaHelper.stopProgressDialog();
                            getGCErrorState(cgu.GetErrorCode(), "FS_ERROR_" + dialog_code);
                            return;
                        }
                        String keystore = cgu.GetPrivateKey();
                        String tmp = DB_Utility.getCN(context, coi.TPProdID, user.getID() + "PFX");
                        if (!GCCAOrder.this.pwd.equals(pwd)) {
                            keystore = cgu.ChangeKeyPasswd(keystore, pwd, GCCAOrder.this.pwd);
                        }
                        keystore = Base64Utils.encode(cgu.ComposePKCS12(keystore,
                                GCCAOrder.this.pwd, cgu.GetCert(), GCCAOrder.this.pwd));
                        //判斷憑證是否組成成功
                        if (cgu.GetErrorCode() == 0) {
                            accInfo.setCanGetCA(false);
                            tmp = FS_DB_Utility.getCN(context, coi.TPProdID, user.getID());
                            //送出資料到後台
                            icaHelper.publishTPCommand(GCCAOrder.this,TPTelegram.FSCAUPLOAD(user.getID(),user.getKEY(),tmp,
                                    DB_Utility.getCertSerial(context, coi.TPProdID, user.getID()),
                                    URLEncoder.encode(keystore), d[0], URLEncoder.encode(d[1]), coi.SN, coi.PhoneIMEI,coi.TimeMargin));

                        } else {
                            //手機端顯示錯誤訊息
                            getGCErrorState(cgu.GetErrorCode(),"FS_ERROR_" + dialog_code);
                        }
                    } else if (dialog_code.equals("apply_pkcsca")) {
                        apply_tp = true;
                        //產生Key成功開始傳CA序號
                        sendCAAPPLYTP();
                    }
                } else {
                    icaHelper.showDialogMessage(accInfo.getMessage("GET_CSR_FAIL"));
                }
            }
        }).start();
    }

    /**
     * Sends the CSR for a new certificate. The CN field is left empty when cn is just the user ID.
     */
    private void sendCAAPPLYTP() {
        String cget = cn.equals(user.getID()) ? "" : cn;
        icaHelper.publishTPCommand(this,TPTelegram.FSCAAPPLY(user.getID(),user.getKEY(),key_csr, cget,"",
                "",CA_REVOKE,CA_BIRTHDAY,coi.SN,coi.PhoneIMEI,coi.TimeMargin));
    }

    /**
     * Reloads the serial from the DB before sending, so the renewal refers to the certificate that
     * is stored now.
     */
    private void sendCARENEWTP() {
        sn = DB_Utility.getCertSerial(context, coi.TPProdID, user.getID());
        icaHelper.publishTPCommand(this,TPTelegram.FSCARENEW(user.getID(),user.getKEY(),key_csr, cn,"",
                "",CA_BIRTHDAY,sn,coi.SN,coi.PhoneIMEI,coi.TimeMargin));
    }

    /**
     * Leaves the stored CSR key in key_csr and returns true when one exists under "<id>CSR"; a
     * missing user or ID clears it.
     */
    private boolean getCSR() {
        key_csr = "";
        if (user != null && user.getID() != null) {
            key_csr = DB_Utility.getCSRKEY(context, coi.TPProdID,
                    user.getID() + "CSR");
        } else {
            key_csr = "";
        }
        if (!key_csr.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 以憑證簽署目前時間
     */
    private String[] date_SignP7(CGUtils cgu, String pw) {
        // Reorders the phone date-time, assumed to be at least 14 characters in yyyyMMddHHmmss
        // form, into "MM/dd HH:mm:ss yyyy". The "<id>CA" PFX is then opened with pw and that text
        // is signed with the hash algorithm from Properties. Returns {text, signature}, or null if
        // parsing fails or the result is too short.
        String cal = TPUtil.getPhoneDateTime(coi.TimeMargin);
        StringBuffer cArryBuf = new StringBuffer();
        cArryBuf.append(cal.substring(4, 6));
        cArryBuf.append("/");
        cArryBuf.append(cal.substring(6, 8));
        cArryBuf.append(" ");
        cArryBuf.append(cal.substring(8, 10));
        cArryBuf.append(":");
        cArryBuf.append(cal.substring(10, 12));
        cArryBuf.append(":");
        cArryBuf.append(cal.substring(12, 14));
        cArryBuf.append(" ");
        cArryBuf.append(cal.substring(0, 4));

        byte[] savekey = DB_Utility.getPrivateKey(context, coi.TPProdID, user.getID() + "CA");

        int ret = cgu.ParsePKCS12(savekey, pw);
        if (ret == 0) {

            int signAlgor = Properties.getInstance().CGSignedHashAlgor;
            String key = cgu.GetPrivateKey();
            String cert = cgu.GetCert();
            String caCert = cgu.GetCACerts();
            String ret_sign = cgu.Sign(key, pw, cert, caCert, cArryBuf.toString(), "utf-8", signAlgor);
            if (cal.length() > 1 && ret_sign.length() > 1) {
                String[] ret_value = {cArryBuf.toString(), ret_sign};
                return ret_value;
            } else {
                return null;
            }
        } else {
            return null;
        }

    }

    /**
     * Reloads the serial and sends FSCAREG with the signed text and the URL-encoded signature; a
     * null sign sends nothing.
     */
    private void CGGAregist(String sign[]) {
        sn = DB_Utility.getCertSerial(context, coi.TPProdID, user.getID());
        if(sign!=null){
            this.icaHelper.publishTPCommand(this,TPTelegram.
                    FSCAREG(user.getID(),user.getKEY(),sign[0],URLEncoder.encode(sign[1]),
                            cn,sn,coi.SN,coi.PhoneIMEI,coi.TimeMargin));
        }
    }

    /**
     * Main-looper handler: OPEN_DIALOG opens the account list with the given string array, and
     * STOP_PROCESS closes the progress dialog (posted late by getSNfromPFX).
     */
    private Handler DLG_handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case OPEN_DIALOG:
                    String[] DATA = (String[]) msg.obj;
                    icaHelper.changeView("ACCOUNT_GLIST", null, null, DATA);
                    break;

                case STOP_PROCESS:
                    icaHelper.stopProgressDialog();
                    break;

            }
            return true;
        }
    });

    // 憑證註冊完成後的確認視窗
    private Handler gc_handler = new Handler() {
        public void handleMessage(Message msg) {
            icaHelper.getAlertDialogBuilder()
                    .setTitle("確認訊息")
                    .setMessage(accInfo.getMessage("FS_DONE_" + dialog_code))
                    .setPositiveButton("確認",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!getSNfromPFX(user.getID() + "CA", new CGUtils())) {
                                        getSNfromPFX(user.getID() + "", new CGUtils());
                                    }
                                    //要求完成憑證申請的憑證狀態確認
                                    icaHelper.publishTPCommand(GCCAOrder.this,TPTelegram.FSCACHK(user.getID(),
                                            user.getKEY(), "", sn, cn, CA_DATE,
                                            coi.SN,coi.PhoneIMEI,coi.TimeMargin));
                                }
                            }).show();
        }
    };

    /**
     * Clears sn and then fills it from the PFX stored under ID. If parsing fails it falls back to
     * the DB serial. An exception also schedules STOP_PROCESS after 1500 ms and returns false.
     * Returns true only when the serial is longer than two characters.
     */
    private boolean getSNfromPFX(String ID, CGUtils cgu) {
        sn = "";
        pfxbyte = DB_Utility.getPrivateKey(context, coi.TPProdID, ID);
        if (pfxbyte == null) {
            return false;
        }
        try {
            String passwd = DB_Utility.getPassword(context, coi.TPProdID, user.getID());
            int ret = cgu.ParsePKCS12(pfxbyte, passwd);
            if (ret == 0)
                sn = cgu.CertGetSerialNumber(cgu.GetCert());
            else
                sn = DB_Utility.getCertSerial(context, coi.TPProdID, user.getID());
        } catch (Exception e) {
            sn = DB_Utility.getCertSerial(context, coi.TPProdID, ID);
            DLG_handler.sendEmptyMessageDelayed(STOP_PROCESS, 1500);
            return false;
        }

        return sn.length() > 2 ? true : false;
    }

    public Handler getButtonEnable() {
        return buttonEnable;
    }

    /**
     * Key mode 0 maps all four flags onto four buttons. Mode 1 uses only the second and third
     * flags for two buttons. Any other mode leaves the array unchanged, so mode 0 needs at least
     * four entries.
     */
    private void SetButtonstate(boolean btnSGK, boolean btnSGCA, boolean btnCGCA, boolean btnCGCAUPDATE) {
        if (accInfo.getFSCA_GENKEY_MODE() == 0) {
            clicked_button_state[0] = btnSGK;
            clicked_button_state[1] = btnSGCA;
            clicked_button_state[2] = btnCGCA;
            clicked_button_state[3] = btnCGCAUPDATE;
        } else if (accInfo.getFSCA_GENKEY_MODE() == 1) {
            clicked_button_state[0] = btnSGCA;
            clicked_button_state[1] = btnCGCA;
        }
    }

    /**
     * Empty unless a serial is stored. Otherwise it formats the 14-character expiry yyyyMMddHHmmss
     * as "yyyy/MM/dd HH:mm:ss" under the serial.
     */
    public String getCaInfo() {
        StringBuffer info = new StringBuffer();
        if (DB_Utility.checkCertSerialExit(context, coi.TPProdID, user.getID())) {
            StringBuffer sb = new StringBuffer();
            String tmp = DB_Utility.getExpirationDate(context, coi.TPProdID, user.getID());
            sb.append(tmp.substring(0, 4)).append("/")
                    .append(tmp.substring(4, 6)).append("/")
                    .append(tmp.substring(6, 8)).append(" ")
                    .append(tmp.substring(8, 10)).append(":")
                    .append(tmp.substring(10, 12)).append(":")
                    .append(tmp.substring(12, 14));
            info.append("憑證序號：")
                    .append("\n")
                    .append(DB_Utility.getCertSerial(context, coi.TPProdID, user.getID()))
                    .append("\n")
                    .append("憑證到期日：")
                    .append("\n")
                    .append(sb.toString());
        }
        return info.toString();
    }

    @Override
    public void setOnStateChangeListener(ICACallBack.OnStateChangeListener mOnStateChangeListener) {
        this.mOnStateChangeListener = mOnStateChangeListener;
    }

    @Override
    public void setCaInfo(TextView ca_info) {
        this.ca_info = ca_info;
    }

    /**
     * 解析PFX並保存憑證資料
     */
    public boolean saveGCCAData(Context context, byte bca[], String passwd, String pid) {
        com.changingtec.jpki.android.CGUtils cgu = new CGUtils();
        int ret = cgu.ParsePKCS12(bca, passwd);

        String cN[] = new String[3];
        if (ret == 0) {
            String certString = cgu.GetCert();//取得憑證

            String subj = cgu.CertGetSubject(certString);
            cN[1] = cgu.CertGetSerialNumber(certString);
            // The expiry is kept as yyyyMMddHHmmss, the format getCaInfo slices.
            cN[2] = new SimpleDateFormat("yyyyMMddHHmmss").format(cgu.CertGetNotAfter(certString));

            String[] tmp = subj.split(",");
            String ou = "";//GCCA組織單位
            for (String string : tmp) {
                if (string.trim().startsWith("CN=")) {
                    cN[0] = string.trim().replace("CN=", "");
                } else if (string.trim().startsWith("OU=")) {
                    if (ou.equals(""))
                        ou += string.trim().replace("OU=", "");
                    else ou += "@" + string.trim().replace("OU=", "");
                }
            }
            cn = cN[0];
            byte bkey[] = IOUtility.readBytes(cgu.GetPrivateKey());
            CaInfo mCaInfo = CaInfo.createInstance(context, pid, user.getID(), "FSCA");
            mCaInfo.ca_ou = ou;
            mCaInfo.ca_cn = cN[0];
            mCaInfo.ca_passwd = passwd;
            mCaInfo.ca_expiration_date = cN[2];
            mCaInfo.ca_serial = cN[1];
            mCaInfo.ca_private_key = bkey;

            FS_DB_Utility.saveFSCA(context, mCaInfo);
            //保存檔案
            DB_Utility.saveSQLFile(context, pid, user.getID() + "CA", "", "", "", "", bca);
            DB_Utility.saveSQLFile(context, pid, user.getID(), cN[0], passwd, cN[2], cN[1], bkey);

            ACCInfo.getInstance().setNEWCG(true);
            return true;
        } else {
            return false;
        }

    }

    /**
     * Required by ICACallBack; for this certificate type the query does nothing.
     */
    @Override
    public void QueryCA() {
    }


}
