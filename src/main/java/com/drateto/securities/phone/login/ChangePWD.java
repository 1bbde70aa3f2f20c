/*
 * Runs a password-change dialog for a logged-in or first-time user and sends the change to the
 * trading server. getView resolves the target user and, for function ID 100104, the account.
 * showDialog then builds the field view with createChangePwView or createFirstLoginChangePwView
 * and wraps it with createPwDialogBuilder. On OK it validates the input, works out branch, account
 * and key values, and publishes a TPTelegram request through itlHelper. Replies reach callback or
 * callbackTimeout, which pass results as messages to ChangePWDHandler; the handler shows outcome
 * dialogs, saves the new password or runs TPLogin again. setFuncID is expected before getView:
 * with funcId still 0, the OK button validates but sends nothing.
 */
package com.drateto.securities.phone.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.Device;
import com.drateto.securities.object.IFingerTouchHelper;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own ITPLoginCallBack: every telegram it publishes passes ChangePWD.this, so server
 * replies come back to callback and callbackTimeout on the same instance, and those methods read
 * the fields set by showDialog.
 */
public class ChangePWD implements ITPLoginCallBack {
    /**
     * Only setFuncID sets this to true, and only for funcId 100102. It decides where the old
     * password comes from, which layout rows show, which telegram is built and how callback routes
     * the reply.
     */
    private boolean            isFirstLoginChangePassword;
    private UserGroup          group;
    /**
     * Static, so all instances share it. A non-empty value switches the first-change success text
     * and stands in for the user ID when none was resolved. It is cleared after the first-change
     * OK.
     */
    public  static String      AddID = "";
    /**
     * Static mode shared with TPLogin: 1 takes the ismix path, 2 the multi-login path, and any
     * other value the single-user path, both after a first change and on cancel.
     */
    public  static       int loginMode;
    private TPLoginInfo  tpLogininfo;
    private ITPLoginHelper itlHelper;
    protected            int    funcId;
    protected Device      device;
    protected ACCInfo     accInfo;
    /**
     * Every build of the dialog view rebinds these fields, so listeners created earlier always act
     * on the views of the latest dialog.
     */
    protected EditText    oldPwEdit        = null,
                          newPwEdit        = null,
                          confirmPwEdit    = null,
                          emailEdit        = null,
                          phoneEdit        = null;

    /**
     * Case-insensitive match of the whole address. "a.b@c-d.e" and "a@b" both pass because no dot
     * is required after the @, while "a b@c" fails on the space.
     */
    private boolean isEmailValid(String strEmail) {
        Pattern pattern = Pattern.compile("^[_a-z0-9-]+([._a-z0-9-]+)*@[a-z0-9-]+([.a-z0-9-]+)*$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(strEmail);
        return matcher.matches();
    }

    /**
     * Has no case flag, so "AB12" passes and "ab12" fails. An empty string fails the + pattern but
     * passes through isEmpty, which keeps the optional code field optional.
     */
    private boolean isACCODEValid(String strCode) {
        Pattern pattern = Pattern.compile("^[A-Z0-9]+$");
        Matcher matcher = pattern.matcher(strCode);
        return matcher.matches() || TextUtils.isEmpty(strCode);
    }

    /**
     * Built in the constructor with the no-argument Handler constructor, so it binds to the Looper
     * of the thread that ran the constructor. Every dialog below is shown on that thread, whatever
     * thread callback ran on.
     */
    public class ChangePWDHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Sent by callback when a reply with code "0" arrives in first-login mode outside the
            // new first-login flow; obj is the AccountsObject reply.
            if (message.what == TPLoginVariable.FIRST_CHANGE_PWD) //第一次登入修改密碼成功
            {
                final AccountsObject tp = (AccountsObject) message.obj;
                String msg;

                // A pending AddID selects the fixed local success text; otherwise the server's own
                // message is shown.
                if (!AddID.equals("")) {
                    msg = ACCInfo.getMessage("PWD_FIRST_CHANGE_SUCCESS");
                } else {
                    msg = tp.getMSG();
                }

                // Runs before the dialog appears, so the stored first-login key is deleted even if
                // the dialog is dismissed without pressing OK.
                deleteTempKeyFile();
                new AlertDialog.Builder(mContext).setTitle(ACCInfo.getMessage("MSG_NOTIFICATION")).setMessage(msg).setPositiveButton("確　定", new DialogInterface.OnClickListener() { // 設定確定按鈕
                    public void onClick(DialogInterface dialog, int which) {
                        //設第一次登入過
                        if (!AddID.equals("")) {
                            AddID = "";
                        }
                        // The two flags decide which UserInfo gets the new password before the
                        // re-login.
                        boolean ismix = false, isMultiLogin = false;
                        if (loginMode == 1) {
                            ismix = true;
                        } else if (loginMode == 2) {
                            isMultiLogin = true;
                        }

                        UserInfo targetUserInfo;
                        if (ismix == false && isMultiLogin == false) {
                            targetUserInfo = currentUserInfo;
                        } else {
                            // Mixed mode takes the last user in the group (index size-1).
                            // Multi-login looks the user up by ID, login BID and login AC, then
                            // marks it logged out. In both cases the user is removed from the
                            // group before the new TPLogin runs with it.
                            if (ismix) {
                                targetUserInfo = group.getUser(group.getAllUserList().size() - 1);
                            } else {
                                targetUserInfo = group.findUserInfoByBidAndAc(currentUserInfo.getID(), currentUserInfo.getLoginBID(), currentUserInfo.getLoginAC());
                                targetUserInfo.setLoginStatus(false);
                            }
                            group.remove(targetUserInfo);
                        }
                        // Clearing the first-login flag and setting newpw makes the re-login use
                        // the changed password instead of the one from the first login.
                        targetUserInfo.setFirst(false);
                        TPLogin login = new TPLogin(itlHelper, tpLogininfo, fingerTouchHelper, loginMode);
                        targetUserInfo.setPWD(newpw);
                        login.setLoginUserInfo(targetUserInfo);
                        login.setAccountReLoginNotification(reLoginNotification);
                        login.callerView = tpView;
                        login.run(TPLogin.RE_TP_DIALOG);
                    }
                }).show();
            } else if (message.what == TPLoginVariable.CHANGE_PWD) {
                final AccountsObject tp = (AccountsObject) message.obj;

                // Saves the new password into the stored user lists and the in-memory users before
                // the dialog shows, using the tmpID recorded by the OK handler.
                setLoginIDPW_MAM(itlHelper.getUnique(), tmpID, newpw);
                String msg;
                // An empty server message falls back to the local success text.
                if (tp.getMSG().length() == 0)
                    msg = ACCInfo.getMessage("PWD_CHANGE_SUCCESS");
                else
                    msg = tp.getMSG();
                new AlertDialog.Builder(mContext).setTitle(ACCInfo.getMessage("MSG_NOTIFICATION")).setMessage(msg).setPositiveButton("確　定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        itlHelper.changeView("MENU", null, null);
                    }
                }).show();
            } else if (message.what == TPLoginVariable.CHANGE_PWD_FAIL) //連線失敗或逾時
            {
                // obj is a String here: tp.message from a failed gateway reply, or the timeout
                // text from callbackTimeout.
                String msg = (String) message.obj;
                new AlertDialog.Builder(mContext).setTitle(ACCInfo.getMessage("MSG_NOTIFICATION")).setMessage(msg).setPositiveButton("確　定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // In first-login mode the password dialog opens again. For any other
                        // funcId, deleteTempKeyFile returns without acting because it checks for
                        // 100102, so OK only dismisses.
                        if (funcId == 100102)
                            showDialog();
                        else
                            deleteTempKeyFile();
                        dialog.dismiss();
                    }
                }).show();
            } else if (message.what == TPLoginVariable.FIRST_CHANGE_PWD_QUESTIONNAIRE_MSG) {
                // questionnaire shown after the first-login password change
                final String[] tp = (String[]) message.obj;
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View layout = inflater.inflate(R.layout.questionnaires_msg, null);

                TextView title = (TextView) layout.findViewById(R.id.tv_title);
                title.setText(ACCInfo.getMessage("MSG_NOTIFICATION"));
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                TextView msg1 = (TextView) layout.findViewById(R.id.tv_msg);
                msg1.setText(tp[3]);
                msg1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                msg1.invalidate();
                TextView msg2 = (TextView) layout.findViewById(R.id.tv_msg2);
                msg2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                msg2.invalidate();
                RadioGroup rg = (RadioGroup) layout.findViewById(R.id.rg_questionaries);
                final RadioButton rb1 = (RadioButton) layout.findViewById(R.id.rb_choise1);
                final RadioButton rb2 = (RadioButton) layout.findViewById(R.id.rb_choise2);
                // These messages use the two characters slash-n as a line break, unlike the
                // backslash-n replaced elsewhere in this class.
                rb1.setText(ACCInfo.getMessage("MSG_SELECTION1").replaceAll("/n", "\n"));
                rb1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rb1.invalidate();
                rb2.setText(ACCInfo.getMessage("MSG_SELECTION2").replaceAll("/n", "\n"));
                rb2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rb2.invalidate();

                Button btn1 = (Button) layout.findViewById(R.id.btn_send);

                final Dialog dialog = new Dialog(mContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //設為無title
                btn1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Gives "1" when the first choice is checked and "0" otherwise, including
                        // when neither button is checked.
                        String QASID = "0";
                        if (rb1.isChecked()) {
                            QASID = "1";
                        }
                        // Reuses mID, mKEY and mMID captured when the first-login telegram was
                        // built, so the result carries the same identity. The reply returns to
                        // callback on this instance.
                        String MSG = TPTelegram.sendSUNQuestionnairesResult(mID, tp[1], tp[2], QASID, mKEY, tpLogininfo.SN, tpLogininfo.PhoneIMEI, tpLogininfo.TimeMargin, accInfo.getTPProdID(), saveEmail, mMID);
                        itlHelper.publishTPCommand(ChangePWD.this, MSG);
                        dialog.dismiss();
                    }
                });
                // requestWindowFeature was called before content is added, as Android requires;
                // calling it later would throw.
                dialog.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                dialog.show();
            } else if (message.what == TPLoginVariable.FIRST_CHANGE_PWD_SUCCESS_MSG) {
                // obj is the success text chosen in callback, possibly empty; reLogin shows it and
                // then logs in again.
                String msg = (String) message.obj;
                reLogin(msg);
            }
        }
    }
    /**
     * Trimmed new password from the last OK press. The handler's re-login, setLoginIDPW_MAM and
     * the fingerprint store all reuse it after the reply.
     */
    private String     newpw;
    private String     oldpw;
    private Spinner     SP_ACC;
    private EditText    ET_ID;
    public  ITPView     tpView;
    /**
     * Set on each submission from the resolved user ID; the CHANGE_PWD handler uses it to save the
     * new password for the right user.
     */
    private String      tmpID = "";
    /**
     * Read from the email or code field only in one product's first-login OK path. It is sent in
     * every change telegram and in the questionnaire result, so it stays "" for other paths.
     */
    private String      saveEmail = "";
    private String      savePhone = "";
    /**
     * The saveX values outlive one dialog: showMessage reopens the dialog after an error, and one
     * product branch of createPwDialogBuilder puts them back into the fields.
     */
    private String      saveOldPW = "";
    private String      saveNewPW = "";
    private String      saveConfirmPW = "";
    /**
     * Blocks a second submission from the same dialog. showDialog resets it for each new dialog.
     */
    private boolean     changingPassword;
    private Handler           changePWDHandler;
    /**
     * Set only by the login-type 8/9 '#' parse when a third field exists, or by the spinner
     * lookup. It is never reset, so a value from an earlier attempt on this instance is kept.
     */
    private String actype = "";
    private UserInfo currentUserInfo;
    private IFingerTouchHelper fingerTouchHelper;
    private ITPNotification    reLoginNotification;
    private FinanceDatabase financeDatabase;
    private String mProdId;
    /**
     * mID, mKEY and mMID are filled only when the new first-login telegram is built, and are read
     * back when the questionnaire result is sent.
     */
    private String mID = "";
    private String mKEY = "";
    private String mMID = "";

    /**
     * Both shorter constructors chain to the four-argument one, so fingerTouchHelper is null
     * unless passed in.
     */
    public ChangePWD(ITPLoginHelper itlHelper, TPLoginInfo tpLogininfo) {
        this(itlHelper, tpLogininfo, null);
    }

    public ChangePWD(ITPLoginHelper itlHelper, TPLoginInfo tpLogininfo, UserInfo userInfo, boolean isWithdraw) {
        // isWithdraw is assigned after the chained constructor has run; it changes the dialog
        // title and which message row shows.
        this(itlHelper, tpLogininfo, userInfo, null);
        this.isWithdraw = isWithdraw;
    }

    public ChangePWD(ITPLoginHelper itlHelper, TPLoginInfo tpLogininfo, UserInfo userInfo) {
        this(itlHelper, tpLogininfo, userInfo, null);
    }


    /**
     * Captures the activity from itlHelper as mContext for every dialog and inflation, the device
     * type for layout choice, the product ID, and the ACCInfo and UserGroup singletons. It also
     * opens FinanceDatabase for the fingerprint data updated in callback.
     */
    public ChangePWD(ITPLoginHelper itlHelper, TPLoginInfo tpLogininfo, UserInfo userInfo, IFingerTouchHelper fingerTouchHelper) {
        this.itlHelper = itlHelper;
        this.tpLogininfo = tpLogininfo;
        accInfo = ACCInfo.getInstance();
        changePWDHandler = new ChangePWDHandler();
        mContext = itlHelper.getMyActivity();
        device = itlHelper.isPhone() == true ? Device.phone : Device.pad;
        mProdId = itlHelper.getProdID();
        this.fingerTouchHelper = fingerTouchHelper;
        isFirstLoginChangePassword = false; //預設不是
        tpView = null;
        this.currentUserInfo = userInfo;
        this.group = UserGroup.getInstance();
        financeDatabase = new FinanceDatabase(mContext);
    }
    private Context mContext;
    /**
     * Filled by setup_account_show with one row per spinner item: ID, BID, AC and TYPE.
     */
    private String[][] save_account;

    /**
     * Shows the password-rule text for the product. The fourth branch is chosen by funcId 100104
     * within one product, and stored backslash-n pairs become real newlines.
     */
    private View.OnClickListener listenr_PWDetail = new View.OnClickListener() {
        public void onClick(View v) {
            TextView msg = new TextView(mContext);
            if (accInfo.getTPProdID().equals("SUN"))
                msg.setText(ACCInfo.getMessage("SUN_CHANGEPW_PW_RAW").replace("\\n", "\n"));
            else if (accInfo.getTPProdID().equals("CAP")) {
                if (funcId == 100104)
                    msg.setText(ACCInfo.getMessage("CAP_FO_CHANGEPW_PW_RAW").replace("\\n", "\n"));
                else
                    msg.setText(ACCInfo.getMessage("CAP_CHANGEPW_PW_RAW").replace("\\n", "\n"));
            } else
                msg.setText(ACCInfo.getMessage("CHANGEPW_PW_RAW").replace("\\n", "\n"));
            // On pad devices the text uses the helper's ICON_TEXT_SIZE, given in pixels.
            if (device.supportPad())
                msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, itlHelper.getTextSize("ICON_TEXT_SIZE"));
            new AlertDialog.Builder(mContext).setTitle("密碼規則").setView(msg).setPositiveButton("關　閉", new DialogInterface.OnClickListener() { // 設定確定按鈕
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    };

    /**
     * Acts only in first-login mode (funcId 100102). It loads "<prodId>_first_key" only to check
     * that it exists, then deletes it.
     */
    private void deleteTempKeyFile() {
        if (funcId == 100102) {
            byte[] data = IOUtility.loadFile(mContext, mProdId + "_first_key", true);
            if (data != null) {
                IOUtility.deleteFile(mContext, mProdId + "_first_key", true);
            }
        }
    }

    public void setReLoginNotification(ITPNotification reLoginNotification) {
        this.reLoginNotification = reLoginNotification;
    }

    /**
     * Labels, hints, show-password controls and the title bar are set up on a view that
     * createChangePwView or createFirstLoginChangePwView has already built, because the hints go
     * on the EditText fields those builders bound.
     */
    protected AlertDialog.Builder createPwDialogBuilder(Context context, View pwView, String title) {
        ACCInfo accInfo = ACCInfo.getInstance();
        // One branch is taken when the product is not CBS and no password rule text is configured;
        // the other covers CBS or any product with PW_RULE set.
        if (accInfo.getTPProdID().equals("CBS") == false && accInfo.getPW_RULE().equals("")) {
            if (accInfo.getTPProdID().equals("CAP")) {
                TextView text = (TextView) pwView.findViewById(R.id.TX_SOURCE_PW);
                text.setText("舊密碼：");
                TextView text1 = (TextView) pwView.findViewById(R.id.TX_NEW_PW);
                text1.setText("新密碼：");
                TextView text2 = (TextView) pwView.findViewById(R.id.TX_NEW_PW2);
                text2.setText("確認新密碼：");

                oldPwEdit.setHint("請輸入舊密碼");
                newPwEdit.setHint("請輸入新密碼");
                confirmPwEdit.setHint("再次確認新密碼");

                // The checkbox row is appended to pwView, which is cast to ViewGroup, so the
                // inflated root must be a ViewGroup.
                RelativeLayout relativeLyt1 = new RelativeLayout(mContext);
                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                ((ViewGroup) pwView).addView(relativeLyt1, lp1);
                CheckBox showCheck = new CheckBox(mContext);
                showCheck.setTextColor(Color.WHITE);
                showCheck.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.itlHelper.getTextSize("TEXT_SIZE"));
                showCheck.setText(ACCInfo.getMessage("LOGIN_CHECK_PW_SHOW"));

                showCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // setInputType can move the cursor, so each field's selection start is
                        // saved first and restored after all three types change.
                        int oldSelect = oldPwEdit.getSelectionStart(),
                                newSelect = newPwEdit.getSelectionStart(),
                                newSelect2 = confirmPwEdit.getSelectionStart();
                        if (isChecked) {
                            oldPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            newPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            confirmPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            oldPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            newPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            confirmPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        oldPwEdit.setSelection(oldSelect);
                        newPwEdit.setSelection(newSelect);
                        confirmPwEdit.setSelection(newSelect2);
                    }
                });
                RelativeLayout.LayoutParams showLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                showLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                relativeLyt1.addView(showCheck, showLp);

                // Replaces the plain title with a custom bar that holds the title and a "password
                // rules" button opening listenr_PWDetail.
                LayoutInflater inflater = LayoutInflater.from(context);
                View v = inflater.inflate(R.layout.order_o_strategy_title, null);
                ((TextView) v.findViewById(R.id.TV_TITLE_NAME)).setText(title);
                Button detail = (Button) v.findViewById(R.id.BTN_DETAIL);
                detail.setText("密碼規則");
                detail.setOnClickListener(listenr_PWDetail);
                return new AlertDialog.Builder(context).setCustomTitle(v).setView(pwView);
            } else
                return new AlertDialog.Builder(context).setTitle(title).setView(pwView);
        } else {
            // check_title sets four labels, but the next lines overwrite the three password labels
            // with other message keys. What remains from it is the account label and, for CBS, the
            // ID check row.
            check_title(pwView);
            TextView text = (TextView) pwView.findViewById(R.id.TX_SOURCE_PW);
            text.setText(ACCInfo.getMessage("CHANGEPW_PASS_OLD_EDIT_TITLE"));
            TextView text1 = (TextView) pwView.findViewById(R.id.TX_NEW_PW);
            text1.setText(ACCInfo.getMessage("CHANGEPW_PASS_NEW_DEIT_TITLE"));
            TextView text2 = (TextView) pwView.findViewById(R.id.TX_NEW_PW2);
            text2.setText(ACCInfo.getMessage("CHANGEPW_PASS_EDIT_TITLE"));
            if (accInfo.getTPProdID().equals("SUN")) {
                oldPwEdit.setHint(ACCInfo.getMessage("ENTER_OLD_MP"));
                newPwEdit.setHint(ACCInfo.getMessage("ENTER_NEW_MP"));
                confirmPwEdit.setHint(ACCInfo.getMessage("CONFIRM_NEW_MP"));
                // When showMessage reopens the dialog, the last entries come back. encrypt returns
                // its input unchanged, so the plain saved text is shown.
                if (!TextUtils.isEmpty(saveNewPW)) {
                    newPwEdit.setText(encrypt(saveNewPW));
                }
                if (!TextUtils.isEmpty(saveConfirmPW)) {
                    confirmPwEdit.setText(encrypt(saveConfirmPW));
                }
                if (!TextUtils.isEmpty(saveOldPW)) {
                    oldPwEdit.setText(encrypt(saveOldPW));
                }

                // In first-login mode the old-password row is hidden because the OK handler reads
                // the old password from a stored file or the user record. The email or phone rows
                // are shown instead.
                if (isFirstLoginChangePassword) {
                    if (!TextUtils.isEmpty(saveEmail))
                        emailEdit.setText(saveEmail);
                    if (!TextUtils.isEmpty(savePhone))
                        phoneEdit.setText(savePhone);
                    // The new first-login flow hides Layout_Custom; the older flow shows the email
                    // row.
                    if (accInfo.USE_SUN_NEW_FIRST_LOGIN && isFirstLoginChangePassword) {
                        pwView.findViewById(R.id.Layout_Custom).setVisibility(View.GONE);
                    } else {
                        pwView.findViewById(R.id.Layout_CheckEMAIL).setVisibility(View.VISIBLE);
                    }
                    pwView.findViewById(R.id.Layout_CheckPHONE).setVisibility(View.VISIBLE);
                    pwView.findViewById(R.id.layout_orginalpw).setVisibility(View.GONE);
                }
                RelativeLayout relativeLyt1 = new RelativeLayout(context);
                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                ((ViewGroup) pwView).addView(relativeLyt1, lp1);
                CheckBox showCheck = new CheckBox(context);
                showCheck.setTextColor(Color.WHITE);
                showCheck.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.itlHelper.getTextSize("TEXT_SIZE"));
                showCheck.setText(ACCInfo.getMessage("LOGIN_CHECK_PW_SHOW"));

                showCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        int oldSelect = oldPwEdit.getSelectionStart();
                        int newSelect = newPwEdit.getSelectionStart();
                        int newSelect2 = confirmPwEdit.getSelectionStart();
                        if (isChecked) {
                            oldPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            newPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            confirmPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            oldPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            newPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            confirmPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        oldPwEdit.setSelection(oldSelect);
                        newPwEdit.setSelection(newSelect);
                        confirmPwEdit.setSelection(newSelect2);
                    }
                });
                RelativeLayout.LayoutParams showLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                showLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                relativeLyt1.addView(showCheck, showLp);
            }
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.order_o_strategy_title, null);
            ((TextView) v.findViewById(R.id.TV_TITLE_NAME)).setText(title);
            Button detail = (Button) v.findViewById(R.id.BTN_DETAIL);
            detail.setText("密碼規則");
            detail.setOnClickListener(listenr_PWDetail);
            // The rules button is hidden for two product IDs or when getPW_RULE_BTN_GONE is set.
            if (accInfo.getTPProdID().equals("SKIS") || accInfo.getTPProdID().equals("CTY") || accInfo.getPW_RULE_BTN_GONE())
                detail.setVisibility(View.GONE);
            return new AlertDialog.Builder(context).setCustomTitle(v).setView(pwView);
        }
    }

    /**
     * Overridable hook. When it returns true, createChangePwView applies a 12-character filter to
     * all three fields after, and in place of, any product-specific filter.
     */
    protected boolean isLongPasswordLimit() {
        return false;
    }

    /**
     * Inflates the pad or phone layout, binds the three password fields plus email and phone where
     * present, and applies product-dependent length filters, key listeners and message rows.
     */
    protected View createChangePwView(Context context) {

        View v = null;
        if (device.supportPad()) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.pad_change_pw, null);
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.change_pw, null);
        }
        // A result equal to the key itself counts as no hint. For example "1.Use letters<br>2.Use
        // digits" gives two rows: "1." goes in a left TextView and "Use letters" in a weighted
        // right one. A line with no dot goes whole into the right view. A hint with no line break
        // shows Layout_Hint but adds no rows.
        String hint = ACCInfo.getMessage("CHANGEPW_HINT").replace("<br>", "\n");
        if (hint != null && hint.equals("") == false && hint.equals("CHANGEPW_HINT") == false) {
            v.findViewById(R.id.Layout_Hint).setVisibility(View.VISIBLE);
            if (hint.contains("\n")) {
                String s[] = hint.split("\n");
                for (int i = 0; i < s.length; i++) {
                    LinearLayout linearLyt = new LinearLayout(context);
                    TextView an = new TextView(context);
                    TextView text = new TextView(context);
                    int temp;
                    if ((temp = s[i].indexOf(".")) != -1) {
                        an.setText(s[i].substring(0, temp + 1));
                        an.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        LinearLayout.LayoutParams ansLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        ansLp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        linearLyt.addView(an, ansLp);
                        text.setText(s[i].substring(temp + 1));
                    } else {
                        text.setText(s[i]);
                    }
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    LinearLayout.LayoutParams oLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    oLp.weight = 1;
                    oLp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    linearLyt.addView(text, oLp);
                    ((LinearLayout) v.findViewById(R.id.Layout_Hint)).addView(linearLyt);
                }
            }
        }
        //修改密碼
        if (accInfo.isLongTouchShowPw && !accInfo.getTPProdID().equals("TBS")) {
            // With long-touch display on, each password field is replaced by an inflated eye
            // layout that shows the text while pressed. Only the three password fields are rebound
            // in this branch; emailEdit and phoneEdit keep what they held before.
            layoutPassOldEdit = createLayoutShowPW();
            layoutPassNewEdit = createLayoutShowPW();
            layoutPassEdit = createLayoutShowPW();

            oldPwEdit = (EditText) layoutPassOldEdit.findViewById(R.id.et_show_mp);
            newPwEdit = (EditText) layoutPassNewEdit.findViewById(R.id.et_show_mp);
            confirmPwEdit = (EditText) layoutPassEdit.findViewById(R.id.et_show_mp);

            oldPwEdit.setHint("");
            newPwEdit.setHint("");
            confirmPwEdit.setHint("");

            // Focuses the old-password field and forces the soft keyboard open as the dialog
            // appears.
            oldPwEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

            // The XML fields are hidden and the eye layouts added into the same rows, each taking
            // full width through a weight of 1.
            v.findViewById(R.id.ET_Oldpw).setVisibility(View.GONE);
            v.findViewById(R.id.ET_Newpw).setVisibility(View.GONE);
            v.findViewById(R.id.ET_Comfirmpw).setVisibility(View.GONE);

            LinearLayout.LayoutParams mp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mp.weight = 1;
            layoutPassOldEdit.setLayoutParams(mp);
            layoutPassNewEdit.setLayoutParams(mp);
            layoutPassEdit.setLayoutParams(mp);
            ((LinearLayout) v.findViewById(R.id.layout_orginalpw)).addView(layoutPassOldEdit);
            ((LinearLayout) v.findViewById(R.id.layout_new_pw)).addView(layoutPassNewEdit);
            ((LinearLayout) v.findViewById(R.id.layout_new_pw2)).addView(layoutPassEdit);
        } else {
            // Standard branch: binds every field from the inflated layout, including email and
            // phone.
            oldPwEdit = (EditText) v.findViewById(R.id.ET_Oldpw);
            newPwEdit = (EditText) v.findViewById(R.id.ET_Newpw);
            confirmPwEdit = (EditText) v.findViewById(R.id.ET_Comfirmpw);
            emailEdit = (EditText) v.findViewById(R.id.ET_EMAIL);
            phoneEdit = (EditText) v.findViewById(R.id.ET_PHONE);
        }
        // The sync checkbox row shows only for users with password type "N", and only if the
        // layout has it. SyncPWD_CB is bound either way, so the OK handler can read it.
        if (mProdId.equals("PSC") && isWithdraw == false) {
            if (v.findViewById(R.id.Layout_SynPWD) != null) {
                if (!TextUtils.isEmpty(currentUserInfo.getPWDTYPE()) && currentUserInfo.getPWDTYPE().equals("N")) {
                    v.findViewById(R.id.Layout_SynPWD).setVisibility(View.VISIBLE);
                } else {
                    v.findViewById(R.id.Layout_SynPWD).setVisibility(View.GONE);
                }
                SyncPWD_CB = (CheckBox) v.findViewById(R.id.SynPWD);
            }
        }

        if (mProdId.equals("ESUN")) {
            // setFilters replaces the whole filter list: 10 characters for one product ID, 16 for
            // another.
            oldPwEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            newPwEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            confirmPwEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        } else if (mProdId.equals("CTY")) {
            oldPwEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            newPwEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            confirmPwEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        }
        if (isLongPasswordLimit()) {
            oldPwEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            newPwEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            confirmPwEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        }
        // The account spinner is used only for funcId 100103, and setupAccountSpinner adds a
        // further parameter check.
        if (funcId == 100103) {
            setupAccountSpinner(v);
        }
        if (accInfo.isPassMothed()) {
            oldPwEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            newPwEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            confirmPwEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Each build resets all three fields to a hidden password, so a reopened dialog never
        // starts in visible mode.
        oldPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The digit-only key listener is set after the input type. With PW_KEY_UNLIMIT_OLD the
        // old-password field is left unrestricted.
        if (accInfo.getPW_KEY_LIMIT()) {
            if (accInfo.getPW_KEY_UNLIMIT_OLD()) {
                newPwEdit.setKeyListener(TPUtil.getNumberKeyListen());
                confirmPwEdit.setKeyListener(TPUtil.getNumberKeyListen());
            } else {
                oldPwEdit.setKeyListener(TPUtil.getNumberKeyListen());
                newPwEdit.setKeyListener(TPUtil.getNumberKeyListen());
                confirmPwEdit.setKeyListener(TPUtil.getNumberKeyListen());
            }
        }
        // Message rows apply only to a normal, non-withdraw change; their text depends on the
        // product and the user's password type "W", "V" or "N".
        if (accInfo.isShowMPMsg && isWithdraw == false) {
            if (accInfo.getTPProdID().equals("YTS")) {
                v.findViewById(R.id.Layout_mpmsg).setVisibility(View.VISIBLE);
                TextView mpmsg = (TextView) v.findViewById(R.id.TV_mpmsg);
                if (!TextUtils.isEmpty(currentUserInfo.getPWDTYPE())) {
                    if (currentUserInfo.getPWDTYPE().equals("W")) {
                        mpmsg.setText(ACCInfo.getMessage("W_CHANGE_PASSWORD_MSG").replace("\\n", "\n"));
                    } else if (currentUserInfo.getPWDTYPE().equals("V")) {
                        mpmsg.setText(ACCInfo.getMessage("V_CHANGE_PASSWORD_MSG").replace("\\n", "\n"));
                    }
                }
            } else if (accInfo.getTPProdID().equals("PSC")) {
                if (!TextUtils.isEmpty(currentUserInfo.getPWDTYPE())) {
                    if (currentUserInfo.getPWDTYPE().equals("N")) {

                        //密碼
                        v.findViewById(R.id.Layout_mpmsg).setVisibility(View.VISIBLE);
                        TextView mpmsg = (TextView) v.findViewById(R.id.TV_mpmsg);
                        // This message may contain markup, so it goes through Html.fromHtml
                        // instead of backslash-n replacement.
                        Spanned spanned = Html.fromHtml(ACCInfo.getMessage("W_CHANGE_PASSWORD_MSG"));
                        mpmsg.setText(spanned);
                        // Outside first login, a top row lists every account grouped under this
                        // user, taken from the group, so the user sees what the change and the
                        // optional sync affect.
                        if (!isFirstLoginChangePassword) {
                            String total = group.getAllAccountStringWithChineseType(currentUserInfo);
                            //帳號
                            v.findViewById(R.id.Layout_Top_mpmsg).setVisibility(View.VISIBLE);
                            TextView mpmsgTop = (TextView) v.findViewById(R.id.TV_Top_mpmsg);
                            // An account login names the branch and account; an identity login
                            // names only the login AC.
                            if (currentUserInfo.isAccountLogin())
                                mpmsgTop.setText(Html.fromHtml(
                                        "<font color=\"#FFFFFF\">登入帳號：" + currentUserInfo.getLoginBID() + currentUserInfo.getLoginAC() + " 將進行網路密碼變更。</font>" +
                                                "<br/>" +
                                                "<font color=\"#FFFFFF\">登入帳號的歸戶帳號：" + total + "</font>" + "<br/>" +
                                                "<font color=\"#FF0000\">※勾選語音密碼與網路密碼同步變更，上述所有歸戶帳號（網路/語音）密碼將同時變更。</font>"));
                            else
                                mpmsgTop.setText(Html.fromHtml(
                                        "<font color=\"#FFFFFF\">身份帳號：" + currentUserInfo.getLoginAC() + " 將進行網路密碼變更。</font>" +
                                                "<br/>" +
                                                "<font color=\"#FFFFFF\">身份帳號的歸戶帳號：" + total + "</font>" + "<br/>" +
                                                "<font color=\"#FF0000\">※勾選語音密碼與網路密碼同步變更，上述所有歸戶帳號（網路/語音）密碼將同時變更。</font>"));
                        }
                    } else if (currentUserInfo.getPWDTYPE().equals("V")) {
                        //顯示帳號
                        v.findViewById(R.id.Layout_Top_mpmsg).setVisibility(View.VISIBLE);
                        TextView mpmsgTop = (TextView) v.findViewById(R.id.TV_Top_mpmsg);
                        mpmsgTop.setText(Html.fromHtml(
                                "<font color=\"#FFFFFF\">您登入的帳號:" + currentUserInfo.getLoginBID() + currentUserInfo.getLoginAC() + "<br/><br/>語音密碼將進行變更</font>"));
                    }
                }
            } else {
                v.findViewById(R.id.Layout_mpmsg).setVisibility(View.VISIBLE);
                TextView mpmsg = (TextView) v.findViewById(R.id.TV_mpmsg);
                mpmsg.setText(ACCInfo.getMessage("CHANGE_PASSWORD_MSG").replace("\\n", "\n"));
                if (this.accInfo.getTPProdID().equals("SKIS")) {
                    mpmsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    mpmsg.setPadding(15, 10, 15, 10);
                }
            }
        } else if ((accInfo.getShow_withdraw_MSG() && isWithdraw == true)) {
            v.findViewById(R.id.Layout_Hint).setVisibility(View.GONE);
            v.findViewById(R.id.Layout_mpmsg).setVisibility(View.VISIBLE);
            TextView mpmsg = (TextView) v.findViewById(R.id.TV_mpmsg);
            mpmsg.setText(ACCInfo.getMessage("CHANGE_WITHDRAW_PASSWORD_MSG").replace("\\n", "\n"));
        }
        //顯示密碼
        if (mProdId.equals("CBS")) {
            // The show-password checkbox is added as the last child of root_view, below all
            // fields.
            LinearLayout layoutRoot = (LinearLayout) v.findViewById(R.id.root_view);
            CheckBox showCheck = new CheckBox(mContext);
            showCheck.setChecked(false);
            showCheck.setTextColor(Color.WHITE);
            showCheck.setTextSize(TypedValue.COMPLEX_UNIT_PX, itlHelper.getTextSize("TEXT_SIZE_SMALL"));
            showCheck.setText(ACCInfo.getMessage("LOGIN_CHECK_PW_SHOW"));
            showCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int oldSelect = oldPwEdit.getSelectionStart();
                    int newSelect = newPwEdit.getSelectionStart();
                    int newSelect2 = confirmPwEdit.getSelectionStart();
                    if (isChecked) {
                        oldPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        newPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        confirmPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        oldPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        newPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        confirmPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    oldPwEdit.setSelection(oldSelect);
                    newPwEdit.setSelection(newSelect);
                    confirmPwEdit.setSelection(newSelect2);
                }
            });
            showCheck.setPadding(10, 0, 0, 0);
            LinearLayout.LayoutParams showLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            showLp.setMargins(10, 0, 0, 0);
            layoutRoot.addView(showCheck, layoutRoot.getChildCount(), showLp);
        }
        return v;
    }

    /**
     * Builds the new first-login variant. Compared with createChangePwView it has no eye layout,
     * length filters, sync box or product messages. emailEdit is bound to ET_Custom, the optional
     * code field, which validateInput checks with isACCODEValid instead of the email pattern.
     */
    protected View createFirstLoginChangePwView(Context context) {

        View v = null;
        if (device.supportPad()) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.pad_change_pw, null);
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.change_pw, null);
        }
        String hint = ACCInfo.getMessage("CHANGEPW_HINT").replace("<br>", "\n");
        if (hint != null && hint.equals("") == false && hint.equals("CHANGEPW_HINT") == false) {
            v.findViewById(R.id.Layout_Hint).setVisibility(View.VISIBLE);
            if (hint.contains("\n")) {
                String s[] = hint.split("\n");
                for (int i = 0; i < s.length; i++) {
                    LinearLayout linearLyt = new LinearLayout(context);
                    TextView an = new TextView(context);
                    TextView text = new TextView(context);
                    int temp;
                    if ((temp = s[i].indexOf(".")) != -1) {
                        an.setText(s[i].substring(0, temp + 1));
                        an.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        LinearLayout.LayoutParams ansLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        ansLp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        linearLyt.addView(an, ansLp);
                        text.setText(s[i].substring(temp + 1));
                    } else {
                        text.setText(s[i]);
                    }
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    LinearLayout.LayoutParams oLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    oLp.weight = 1;
                    oLp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    linearLyt.addView(text, oLp);
                    ((LinearLayout) v.findViewById(R.id.Layout_Hint)).addView(linearLyt);
                }
            }
        }
        // The explanation text says this field is optional.
        TextView tx_Custom_Explain = (TextView) v.findViewById(R.id.TX_Custom_Explain);
        tx_Custom_Explain.setText("此欄位非必填，若您有優惠代碼請填入");
        oldPwEdit = (EditText) v.findViewById(R.id.ET_Oldpw);
        newPwEdit = (EditText) v.findViewById(R.id.ET_Newpw);
        confirmPwEdit = (EditText) v.findViewById(R.id.ET_Comfirmpw);
        emailEdit = (EditText) v.findViewById(R.id.ET_Custom);
        phoneEdit = (EditText) v.findViewById(R.id.ET_PHONE);
        if (funcId == 100103) {
            setupAccountSpinner(v);
        }
        if (accInfo.isPassMothed()) {
            oldPwEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            newPwEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            confirmPwEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        oldPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Here the digit-only listener goes on all three fields, with no exception for the
        // old-password field.
        if (accInfo.getPW_KEY_LIMIT()) {
            oldPwEdit.setKeyListener(TPUtil.getNumberKeyListen());
            newPwEdit.setKeyListener(TPUtil.getNumberKeyListen());
            confirmPwEdit.setKeyListener(TPUtil.getNumberKeyListen());
        }
        if (accInfo.getShow_withdraw_MSG() && isWithdraw == true) {
            v.findViewById(R.id.Layout_mpmsg).setVisibility(View.VISIBLE);
            TextView mpmsg = (TextView) v.findViewById(R.id.TV_mpmsg);
            mpmsg.setText(ACCInfo.getMessage("CHANGE_WITHDRAW_PASSWORD_MSG").replace("\\n", "\n"));
        }
        return v;
    }

    /**
     * Runs only when getLogin7004() returns 3. Otherwise SP_ACC stays null, and the OK handler
     * then uses an empty selectAcc.
     */
    protected void setupAccountSpinner(View v) {
        if (TPParameters.getInstance().getLogin7004() == 3) {
            v.findViewById(R.id.Layout_ChangePW).setVisibility(View.VISIBLE);
            ArrayAdapter<String> adapter = null;
            if (device.supportPad()) {
                // The spinner items come from setup_account_show; their "prefix BID-AC" text is
                // parsed back in the OK handler.
                adapter = new AccountUtility.CustomSpinnerAdapter(mContext, R.layout.spinner_textview_pad, setup_account_show());
                adapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
            } else {
                adapter = new AccountUtility.CustomSpinnerAdapter(mContext, R.layout.spinner_textview, setup_account_show());
                adapter.setDropDownViewResource(R.layout.spinner_drop_textview);
            }
            SP_ACC = (Spinner) v.findViewById(R.id.sp_changepw);
            SP_ACC.setAdapter(adapter);
        }
    }

    protected boolean isWithdraw = false;

    /**
     * Presets the account for funcId 100104, so getView skips the lookup and the OK handler takes
     * BID and AC from it.
     */
    public void setFoChangePWDAccount(UserDetailInfo foChangePWDAccount) {
        this.foChangePWDAccount = foChangePWDAccount;
    }

    private UserDetailInfo foChangePWDAccount;

    /**
     * 100102 is the only value that turns on first-login mode; any other value turns it off.
     */
    public void setFuncID(int funcId) {
        this.funcId = funcId;
        isFirstLoginChangePassword = (funcId == 100102) ? true : false;
    }

    private View layoutPassOldEdit = null;
    private View layoutPassNewEdit = null;
    private View layoutPassEdit    = null;
    /**
     * Bound only when the layout has the sync row. SyncPWD stays "N" unless the box is bound and
     * checked.
     */
    private CheckBox SyncPWD_CB;
    private String SyncPWD = "N";

    /**
     * Returns an inflated field with an eye icon. Pressing the icon shows the text and releasing
     * it hides the text again.
     */
    public View createLayoutShowPW() {
        View settingView = View.inflate(mContext, R.layout.et_show_mp_eye, null);
        final ImageView passEye = (ImageView) settingView.findViewById(R.id.imv_show_mp);
        passEye.setOnTouchListener(new View.OnTouchListener() {
            private EditText mpPass = (EditText) settingView.findViewById(R.id.et_show_mp);

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                // Captures the selection before the input type changes and restores it after, for
                // both down and up events.
                int mpSelection = mpPass.getSelectionStart();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mpPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mpPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                mpPass.setSelection(mpSelection);

                // Returning true consumes ACTION_DOWN, which Android requires for the later
                // ACTION_UP to reach this listener.
                return true;
            }

        });

        return settingView;
    }

    /**
     * getTmpValue holds a different shape on each path: a unique ID string here, a String array
     * for 100104, a user ID or a '#'-joined branch/account string in the OK handler.
     */
    public void getView() {
        //如果是群組登入我直接將目前的userInfo設定進去
        if (currentUserInfo == null) {
            // When no user was passed in, the unique key from the helper selects the mapped user
            // in the group.
            String unique = (String) itlHelper.getTmpValue();
            currentUserInfo = group.getMapUserInfo(unique);
        }
        try {
            // For funcId 100104 the temp value is read as {id, branch, account}. The first type-1
            // account with matching AC and BID is chosen. Any exception is only printed, so
            // showDialog still runs with foChangePWDAccount null, and the OK handler then uses the
            // array values.
            if (100104 == funcId && foChangePWDAccount == null) {
                String arr[] = (String[]) itlHelper.getTmpValue();
                String accountNo = arr[2];
                String branchCode = arr[1];
                List<UserDetailInfo> accounts = currentUserInfo.getAccountsByType(1);
                if (accounts != null) {
                    for (UserDetailInfo account : accounts) {
                        if (account.getAC().equals(accountNo)) {
                            if (account.getBID().equals(branchCode)) {
                                foChangePWDAccount = account;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        showDialog();
    }

    /**
     * A failed publish only stops the progress dialog; no message is shown and the password dialog
     * is not reopened.
     */
    @Override
    public void onPublishCommandFail(String command, String guid, int errorCode, boolean flag) {
        itlHelper.stopProgressDialog();
    }

    /**
     * Exact, case-sensitive comparison of the stored password with the typed old password.
     */
    private boolean checkpw(String oldPw, String fromET) {
        return oldPw.equals(fromET);
    }

    /**
     * Returns true when the typed value differs from the last five characters of the unique ID;
     * validateInput treats true as an error. For example, unique "A123456789" expects "56789". It
     * returns false when no ID field was bound, and needs a unique of at least five characters.
     */
    private boolean checkID() {
        if (ET_ID != null) {
            String idFromET = ET_ID.getText().toString();
            String unique = "";
            if (isFirstLoginChangePassword) {
                unique = itlHelper.getUnique();
            } else {
                unique = group.getMapUserInfo().getPersonalID();
            }
            String realID = unique.substring(unique.length() - 5, unique.length());
            if (realID.equals(idFromET) == false) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the four field labels from message keys. For CBS it also shows the ID check row and
     * binds ET_ID, which checkID needs.
     */
    private void check_title(View v) {
        TextView changepw_account = (TextView) v.findViewById(R.id.TX_CHANGEPW_ACCOUNT);
        changepw_account.setText(ACCInfo.getMessage("CHANGEPW_AC_TITLE"));

        TextView changepw_srcpw = (TextView) v.findViewById(R.id.TX_SOURCE_PW);
        changepw_srcpw.setText(ACCInfo.getMessage("CHANGEPW_OLDPW_TITLE"));

        TextView changepw_Newpw = (TextView) v.findViewById(R.id.TX_NEW_PW);
        changepw_Newpw.setText(ACCInfo.getMessage("CHANGEPW_NEWPW_TITLE"));

        TextView changepw_Newpw2 = (TextView) v.findViewById(R.id.TX_NEW_PW2);
        changepw_Newpw2.setText(ACCInfo.getMessage("CHANGEPW_NEWPW_TITLE2"));

        if (mProdId.equals("CBS")) {
            v.findViewById(R.id.Layout_CheckID).setVisibility(View.VISIBLE);

            TextView changepw_ID = (TextView) v.findViewById(R.id.TX_CHANGEPW_ID);
            changepw_ID.setText(ACCInfo.getMessage("CHANGEPW_PW_ID"));
            ET_ID = (EditText) v.findViewById(R.id.ET_checkid);
        }
    }

    /**
     * Builds and shows a new dialog on every call, including each reopen from showMessage or a
     * failed first-login change; saved entries carry over only through the saveX fields.
     */
    public void showDialog() {
        changingPassword = false; //reset
        String title = "變更登入密碼";
        if (isWithdraw == true)
            title = "出金密碼變更";
        //修改密碼
        if (accInfo.getTPProdID().equals("YTS") && !TextUtils.isEmpty(currentUserInfo.getPWDTYPE())) {
            if (currentUserInfo.getPWDTYPE().equals("W")) {
                title = "修改網路密碼";
            } else if (currentUserInfo.getPWDTYPE().equals("V")) {
                title = "修改語音密碼";
            }
        }
        View view = null;
        // Only one product's new first-login flow uses the reduced layout; everything else uses
        // the full one.
        if (accInfo.getTPProdID().equals("SUN") && accInfo.USE_SUN_NEW_FIRST_LOGIN && isFirstLoginChangePassword) {
            view = createFirstLoginChangePwView(mContext);
        } else {
            view = createChangePwView(mContext);
        }
        AlertDialog.Builder tmpBuilder = createPwDialogBuilder(mContext, view, title);
        tmpBuilder.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // AlertDialog buttons dismiss the dialog. This flag ignores a repeat click
                        // that arrives before that happens.
                        if (changingPassword)
                            return;
                        changingPassword = true;
                        String id = null;
                        // In the new first-login flow no old password is typed: it comes from the
                        // "<prod>_first_pwd" file or, if that is missing, from the mapped user
                        // record. Email and phone are captured here.
                        if (accInfo.getTPProdID().equals("SUN") && isFirstLoginChangePassword) {
                            byte[] data = IOUtility.loadFile(mContext, accInfo.getTPProdID() + "_first_pwd", true);
                            if (data != null) {
                                oldpw = IOUtility.readString(data);
                            } else {
                                group.setMapUserInfo(currentUserInfo, 0);
                                oldpw = group.getMapUserInfo().getPWD();
                            }
                            saveEmail = emailEdit.getText().toString();
                            savePhone = phoneEdit.getText().toString();
                        } else {
                            //只是為了拿出來一一檢查
                            oldpw = oldPwEdit.getText().toString().trim();
                        }
                        // All entries are trimmed, so surrounding spaces are never part of the
                        // password sent.
                        newpw = newPwEdit.getText().toString().trim();
                        String confirmPw = confirmPwEdit.getText().toString().trim();
                        saveOldPW = oldpw;
                        saveNewPW = newpw;
                        saveConfirmPW = confirmPw;
                        String selectAcc = "";
                        // getSelectedItem is read only when setupAccountSpinner created the
                        // spinner.
                        if (SP_ACC != null)
                            selectAcc = SP_ACC.getSelectedItem().toString();

                        boolean check;
                        // One product gets only empty and match checks; all others get the full
                        // rule chain.
                        if (mProdId.equals("CTY")) {
                            check = validateInputForCTY(confirmPw);
                        } else {
                            check = validateInput(confirmPw);
                        }
                        if (check) {
                            // First login and funcId 100103 share one telegram path; 100104 has
                            // its own; for other funcIds nothing is sent after validation.
                            if (isFirstLoginChangePassword || 100103 == funcId) {
                                String keyNo = "";
                                // Prefers the current user's ID and otherwise uses the helper's
                                // temp value as the ID string.
                                if (currentUserInfo != null && !TextUtils.isEmpty(currentUserInfo.getID())) {
                                    id = currentUserInfo.getID();
                                } else {
                                    id = (String) itlHelper.getTmpValue();
                                }
                                tmpID = id;
                                // Makes the matching user the mapped user and takes its KEY, if it
                                // has one, as the key number for the telegram.
                                if (currentUserInfo == null) {
                                    group.setMapUserInfo(id);
                                    if (group.getAllUserList().size() > 0) {
                                        if (group.getMapUserInfo().getKEY() != null) {
                                            keyNo = group.getMapUserInfo().getKEY();
                                        }
                                    }
                                } else {
                                    group.setMapUserInfo(currentUserInfo, 0);
                                    if (TextUtils.isEmpty(currentUserInfo.getKEY()) == false)
                                        keyNo = currentUserInfo.getKEY();
                                }
                                // In first login, a stored "<prodId>_first_key" file overrides the
                                // key found above.
                                if (isFirstLoginChangePassword) {
                                    byte[] data = IOUtility.loadFile(mContext, mProdId + "_first_key", true);
                                    if (data != null) {
                                        keyNo = IOUtility.readString(data);
                                    }
                                }
                                String branchCode = "";
                                String accountNo = "";
                                // Branch and account selection. In first login, one product takes
                                // them from temp data or the current user's login; an identity
                                // login sends the login AC as the ID with blank branch and
                                // account.
                                if (isFirstLoginChangePassword && mProdId.equals("TTB") == false) {
                                    if (mProdId.equals("PSC")) {
                                        if (currentUserInfo == null) {
                                            branchCode = accInfo.getTEMPDATA()[0];
                                            accountNo = accInfo.getTEMPDATA()[1];
                                        } else {
                                            if (currentUserInfo.isAccountLogin() == true) {
                                                branchCode = currentUserInfo.getLoginBID();
                                                accountNo = currentUserInfo.getLoginAC();
                                            } else {
                                                id = currentUserInfo.getLoginAC();
                                                branchCode = "";
                                                accountNo = "";
                                            }
                                        }
                                    }
                                } else if (mProdId.equals("TTB")) {
                                    // For this product ID, the first account in the group whose ID
                                    // matches the current user is used. Failing that, the user's
                                    // first SC entry is used, if the SC list is not empty.
                                    if (currentUserInfo != null) {
                                        //find user
                                        boolean isFound = false;
                                        List<UserDetailInfo> all = group.getAllAccountList();
                                        for (int j = 0; j < all.size(); j++) {

                                            if (all.get(j).getID().equals(currentUserInfo.getID())) {
                                                id = all.get(j).getID();
                                                branchCode = all.get(j).getBID();
                                                accountNo = all.get(j).getAC();
                                                isFound = true;
                                                break;
                                            }
                                        }
                                        if (!isFound && currentUserInfo.getSCUserList().size() > 0) {
                                            id = currentUserInfo.getSCUserList().get(0).getID();
                                            branchCode = currentUserInfo.getSCUserList().get(0).getBID();
                                            accountNo = currentUserInfo.getSCUserList().get(0).getAC();
                                        }
                                    } else {
                                        // With no current user, the group's first account is used,
                                        // so the group must hold at least one account.
                                        List<UserDetailInfo> allAccount = group.getAllAccountList();
                                        id = allAccount.get(0).getID();
                                        branchCode = allAccount.get(0).getBID();
                                        accountNo = allAccount.get(0).getAC();
                                    }
                                } else if (mProdId.equals("PSC")) {
                                    if (currentUserInfo == null) {
                                        branchCode = accInfo.getTEMPDATA()[0];
                                        accountNo = accInfo.getTEMPDATA()[1];
                                    } else {
                                        if (currentUserInfo.isAccountLogin() == true) {
                                            branchCode = currentUserInfo.getLoginBID();
                                            accountNo = currentUserInfo.getLoginAC();
                                        } else {
                                            id = currentUserInfo.getLoginAC();
                                            branchCode = "";
                                            accountNo = "";
                                        }
                                    }
                                } else if (currentUserInfo != null && TextUtils.isEmpty(currentUserInfo.getLoginAC()) == false && TextUtils.isEmpty(currentUserInfo.getLoginBID()) == false) {
                                    branchCode = currentUserInfo.getLoginBID();
                                    accountNo = currentUserInfo.getLoginAC();
                                }

                                // For login types 8 and 9, the branch and account are replaced
                                // only while the stored LOGIN_ID_BRANCH_CHANGE_TRY count is 0 or
                                // missing.
                                if (accInfo.getLoginType() == 9 || accInfo.getLoginType() == 8) {
                                    // only when no branch-change retry has been recorded
                                    int tryTime = 0;
                                    byte[] data = TPUtil.loadDataFromSQLlite(mContext, "LOGIN_ID_BRANCH_CHANGE_TRY");
                                    if (data != null)
                                        tryTime = Integer.parseInt(IOUtility.readString(data));
                                    if (tryTime == 0) {
                                        if (funcId == 100103) {
                                            List<UserDetailInfo> tmpAllAccountList = group.getMapUserInfo().getAllAccountList();
                                            if (tmpAllAccountList != null && tmpAllAccountList.size() > 0) {
                                                branchCode = tmpAllAccountList.get(0).getBID();
                                                accountNo = tmpAllAccountList.get(0).getAC();
                                            }
                                        } else {
                                            // The temp value is "branch#account[#type]". For
                                            // example "0123#456789#S" gives branchCode "0123",
                                            // accountNo "456789" and actype "S".
                                            String tempData[] = ((String) itlHelper.getTmpValue()).split("#");
                                            branchCode = tempData[0];
                                            accountNo = tempData[1];
                                            if (tempData.length > 2)
                                                actype = tempData[2];
                                        }
                                    }
                                }
                                // Parses the spinner text. "證 0123-456789" splits on '-' into "證
                                // 0123" and "456789". The branch is the text after the last space,
                                // "0123". With no type prefix, lastIndexOf gives -1, so the whole
                                // first part is taken.
                                if (funcId == 100103 && TPParameters.getInstance().getLogin7004() == 3) {
                                    String temp[] = selectAcc.split("-");
                                    branchCode = temp[0].substring(temp[0].lastIndexOf(' ') + 1);
                                    accountNo = temp[1];
                                    List<UserDetailInfo> tmpAllAccountList = group.getAllAccountList();
                                    // No break: if several accounts match, the last one's TYPE
                                    // becomes actype.
                                    for (int i = 0; i < tmpAllAccountList.size(); i++) {
                                        if (tmpAllAccountList.get(i).getBID().equals(branchCode) && tmpAllAccountList.get(i).getAC().equals(accountNo)) {
                                            actype = tmpAllAccountList.get(i).getTYPE();
                                        }
                                    }
                                }
                                boolean isVailate = true;
                                // For funcId 100103 the typed old password must equal the stored
                                // one, except for one product ID. First login skips this check.
                                if (funcId == 100103 && !mProdId.equals("TCB"))
                                    isVailate = checkpw(currentUserInfo.getPWD(), oldpw);
                                if (isVailate) {
                                    // AddID fills in the ID only when nothing earlier resolved
                                    // one.
                                    if (id == null && !AddID.equals("")) {
                                        id = AddID;
                                    }
                                    String accUnique = "";
                                    String pswdType = "";
                                    // accUnique is the first logged-in user's ID. In first login
                                    // it falls back to id when no one is logged in yet; outside
                                    // first login the login list must not be empty.
                                    if (isFirstLoginChangePassword) {
                                        List<UserInfo> logingroup = group.getLoginUserList();
                                        if (logingroup != null && !logingroup.isEmpty()) {
                                            accUnique = logingroup.get(0).getID();
                                        } else {
                                            accUnique = id;
                                        }
                                        pswdType = currentUserInfo != null ? currentUserInfo.getPWDTYPE() : "";
                                    } else {
                                        accUnique = group.getLoginUserList().get(0).getID();
                                        pswdType = (currentUserInfo != null ? currentUserInfo : group.getMapUserInfo()).getPWDTYPE();
                                    }
                                    if (mProdId.equals("PSC") && SyncPWD_CB != null) {
                                        // Only one product reads the sync checkbox; "Y" asks for
                                        // the linked passwords to change as well.
                                        SyncPWD = SyncPWD_CB.isChecked() ? "Y" : "N";
                                    }
                                    String pswdTel;
                                    // The identity values are stored so the questionnaire result
                                    // can be sent with the same ID, key and main ID.
                                    if (mProdId.equals("SUN") && accInfo.USE_SUN_NEW_FIRST_LOGIN && isFirstLoginChangePassword) {
                                        mID = id;
                                        mKEY = keyNo;
                                        mMID = accUnique;
                                        pswdTel = TPTelegram.changeSUNFirstPassword(id, branchCode, accountNo, actype, keyNo, oldpw, newpw, tpLogininfo.SN, tpLogininfo.PhoneIMEI, tpLogininfo.TimeMargin, accInfo.getTPProdID(), saveEmail, savePhone, accUnique, pswdType, SyncPWD);
                                    } else {
                                        pswdTel = TPTelegram.changePassword(id, branchCode, accountNo, actype, keyNo, oldpw, newpw, tpLogininfo.SN, tpLogininfo.PhoneIMEI, tpLogininfo.TimeMargin, accInfo.getTPProdID(), saveEmail, savePhone, accUnique, pswdType, SyncPWD, "N");
                                    }
                                    // Sending is asynchronous; the outcome arrives in callback or
                                    // callbackTimeout.
                                    itlHelper.publishTPCommand(ChangePWD.this, pswdTel);
                                } else {
                                    itlHelper.showDialogMessage(ACCInfo.getMessage("PWD_ERR_SAME"));
                                }
                            } else if (100104 == funcId) {
                                // For funcId 100104 the temp value is read as {id, branch,
                                // account}. It supplies the ID when there is no current user, and
                                // the branch and account when no account was preset.
                                String[] tmpValue = (String[]) itlHelper.getTmpValue();
                                String userId;
                                if (currentUserInfo == null) {
                                    tmpID = tmpValue[0];
                                    userId = tmpValue[0];
                                } else {
                                    tmpID = currentUserInfo.getID();
                                    userId = tmpID;
                                }
                                String branchCode;
                                String accountNo;
                                if (foChangePWDAccount == null) {
                                    branchCode = tmpValue[1];
                                    accountNo = tmpValue[2];
                                } else {
                                    branchCode = foChangePWDAccount.getBID();
                                    accountNo = foChangePWDAccount.getAC();
                                }
                                // The key number comes from the group's first user and is empty if
                                // that user has none or the group is empty.
                                String keyNo = "";
                                if (group.getAllUserList().size() > 0 && group.getAllUserList().get(0).getKEY() != null)
                                    keyNo = group.getAllUserList().get(0).getKEY();
                                itlHelper.publishTPCommand(ChangePWD.this, TPTelegram.changeCURRPassword(oldpw, newpw, userId, branchCode, accountNo, keyNo, tpLogininfo.SN, accInfo.getPhoneIP(), tpLogininfo.PhoneIMEI, tpLogininfo.TimeMargin, accInfo.getTPProdID()));
                            }
                        }
                    }
                }
        )
                .setNegativeButton(ACCInfo.getMessage(
                                "CANCEL"),
                        new DialogInterface.OnClickListener() {
                            public void
                            onClick(DialogInterface dialog, int
                            whichButton) {
                                // Cancelling a first login removes the last-added user in mixed
                                // mode, or marks it logged out in multi-login mode, then returns
                                // to ACCOUNT_MANAGER. In single mode it shows the exit dialog. Any
                                // other change just closes.
                                if (isFirstLoginChangePassword) //第一次登入
                                {
                                    deleteTempKeyFile();
                                    if (loginMode == 1) {
                                        UserInfo userinfo = group.getUser(group.getAllUserList().size() - 1);
                                        group.remove(userinfo);
                                        itlHelper.changeView("ACCOUNT_MANAGER", null, null);
                                    } else if (loginMode == 2) {
                                        UserInfo userinfo = group.getUser(group.getAllUserList().size() - 1);
                                        userinfo.setLoginStatus(false);
                                        itlHelper.changeView("ACCOUNT_MANAGER", null, null);
                                    } else
                                        itlHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
                                } else
                                    dialog.dismiss();
                            }
                        }
                )

                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        // Back or outside-touch cancel in first login always leads to the exit
                        // dialog, whatever loginMode is.
                        if (isFirstLoginChangePassword) //第一次登入 強迫登出
                        {
                            deleteTempKeyFile();
                            itlHelper.showDialogMessage("DIALOG_EXIT", ACCInfo.getMessage("LOGIN_EXIT"));
                        } else
                            arg0.dismiss();
                    }
                }).show();
    }

    /**
     * Only checks that the three entries are non-empty and that the two new entries match; no
     * length or rule checks apply.
     */
    private boolean validateInputForCTY(String confirmPw) {
        boolean result = true;
        if (oldpw.length() <= 0 || newpw.length() <= 0 || confirmPw.length() <= 0) {
            showMessage(ACCInfo.getMessage("PWD_ERR_EMPTY"));
            result = false;
        } else if (!newpw.equals(confirmPw)) {
            showMessage(ACCInfo.getMessage("PWD_ERR_COMPARE"));
            result = false;
        }
        return result;
    }

    /**
     * Checks run in a fixed order and only the first failure is reported. Each failure calls
     * showMessage, which reopens the dialog after the message.
     */
    private boolean validateInput(String confirmPw) {
        boolean result = true;
        boolean checkID = false;
        if (accInfo.getTPProdID().equals("CBS"))
            checkID = checkID();
        String message;
        if (oldpw.length() <= 0 || newpw.length() <= 0 || confirmPw.length() <= 0) {
            // In the new first-login flow the old password is not typed, so a separate message is
            // used.
            if (accInfo.getTPProdID().equals("SUN") && isFirstLoginChangePassword)
                message = ACCInfo.getMessage("PWD_ERR_EMPTY_WITHOUT_OLDPW");
            else
                message = ACCInfo.getMessage("PWD_ERR_EMPTY");
            showMessage(message);
            result = false;
        } else if (accInfo.getPW_LIMIT() && (newpw.length() < accInfo.getPW_LIMIT_MIN() || newpw.length() > accInfo.getPW_LIMIT_MAX())) {
            String minTxt = "", maxTxt = "";
            if (accInfo.getPW_LIMIT_MIN() != 0) minTxt = String.valueOf(accInfo.getPW_LIMIT_MIN());
            if (accInfo.getPW_LIMIT_MAX() != 0) maxTxt = String.valueOf(accInfo.getPW_LIMIT_MAX());
            String errMsg = String.format(ACCInfo.getMessage("PWD_LIMIT"), minTxt, maxTxt);
            showMessage(errMsg);
            result = false;
        } else if (checkID) {
            String errMeg = "";
            if (ET_ID.getText().toString().equals("")) {
                errMeg = ACCInfo.getMessage("CHANGEPW_PW_ID_NOINPUT");
            } else {
                errMeg = ACCInfo.getMessage("CHANGEPW_ERR_ID");
            }
            showMessage(errMeg);
            result = false;
        } else if (!newpw.equals(confirmPw)) {
            String errMeg = ACCInfo.getMessage("PWD_ERR_COMPARE");
            showMessage(errMeg);
            result = false;
        } else if (mProdId.equals("SKIS") && (newpw.length() < 6 || newpw.length() > 10)) {
            String errMeg = ACCInfo.getMessage("CA_DL_PWD_LIMIT");
            showMessage(errMeg);
            result = false;
        } else if (!TPUtil.checkpw_rule(newpw)) {
            String errMeg = ACCInfo.getMessage("CHANGEPW_PW_RAW").replace("\\n", "\n");
            showMessage(errMeg);
            result = false;
        } else if (accInfo.getTPProdID().equals("SUN") && isFirstLoginChangePassword && !isACCODEValid(emailEdit.getText().toString()) && accInfo.USE_SUN_NEW_FIRST_LOGIN) {
            String retWord = ACCInfo.getMessage("EMAIL_FORMAT_INVALID");
            showMessage(retWord);
            result = false;
        } else if (accInfo.getTPProdID().equals("SUN") && isFirstLoginChangePassword && !isEmailValid(emailEdit.getText().toString()) && !accInfo.USE_SUN_NEW_FIRST_LOGIN) {
            String retWord = ACCInfo.getMessage("EMAIL_FORMAT_INVALID");
            showMessage(retWord);
            result = false;
        } else if (accInfo.getTPProdID().equals("SUN") && isFirstLoginChangePassword && savePhone.length() < 10) {
            String retWord = ACCInfo.getMessage("PHONENUM_FORMAT_INVALID");
            showMessage(retWord);
            result = false;
        }

        return result;
    }

    /**
     * Both OK and cancel call showDialog again, so any validation or server error returns the user
     * to a fresh password dialog.
     */
    private void showMessage(String errMag) {
        new AlertDialog.Builder(mContext).setTitle("訊息通知").setMessage(errMag).setPositiveButton("確定", new DialogInterface.OnClickListener() { // 設定確定按鈕
            public void onClick(DialogInterface dialog, int which) {
                showDialog();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                showDialog();
            }

        }).show();
    }

    /**
     * Returns the string as given; createPwDialogBuilder passes saved entries through it before
     * refilling the fields.
     */
    public String encrypt(String str) {
        return str;
    }

    /**
     * For CBS, lists the unhidden accounts of the mapped user's ID and records each one in
     * save_account. Other products take the group's account strings unchanged.
     */
    private String[] setup_account_show() {
        String[] acc = null;
        if (mProdId.equals("CBS")) {
            List<UserDetailInfo> allAccount = group.getTotalUnhideenAccountList(UserGroup.SOFO);
            ArrayList<UserDetailInfo> tmpList = new ArrayList<UserDetailInfo>();
            for (UserDetailInfo info : allAccount) {
                if (!TextUtils.isEmpty(group.getMapUserInfo().getID())) {
                    if (group.getMapUserInfo().getID().equals(info.getID()))
                        tmpList.add(info);
                }
            }
            acc = new String[tmpList.size()];
            save_account = new String[tmpList.size()][4];
            for (int i = 0; i < tmpList.size(); i++) {
                UserDetailInfo tmpDetailInfo = tmpList.get(i);
                save_account[i][0] = tmpDetailInfo.getID();
                save_account[i][1] = tmpDetailInfo.getBID();
                save_account[i][2] = tmpDetailInfo.getAC();
                save_account[i][3] = tmpDetailInfo.getTYPE();
                String type = "";
                // "S" adds the prefix "證 ", "F" adds "期 ", and any other type adds none. The
                // result has the form "證 0123-456789", which the OK handler splits on '-' and the
                // last space.
                if (tmpDetailInfo.getTYPE().equals("S"))
                    type = "證 ";
                else if (tmpDetailInfo.getTYPE().equals("F"))
                    type = "期 ";
                acc[i] = type + tmpDetailInfo.getBID() + "-" + tmpDetailInfo.getAC();
            }
        } else
            acc = group.getUserAccount(UserGroup.ALL);
        return acc;
    }

    /**
     * Both gatewayCode and peterCode must be 0 for a reply to count as delivered; anything else
     * goes to the handler as CHANGE_PWD_FAIL with tp.message.
     */
    @Override
    public void callback(TPTelegramData tp) {
        if (tp.gatewayCode == 0 && tp.peterCode == 0) {
            if (!TextUtils.isEmpty(tp.checkCode)) {
                // A check code is rejected only when both the reply's code and the stored server
                // code are non-empty and differ. The stored code is then cleared and processing
                // stops.
                if (!TextUtils.isEmpty(accInfo.ServerCHKCODE) && !tp.checkCode.equals(accInfo.ServerCHKCODE)) {
                    accInfo.ServerCHKCODE = "";
                    // 驗證碼錯誤
                    TPUtil.ShowCheckCodeErrorDialog(mContext);
                    return;
                }
            }
            // New first-login replies may be a String[] or an AccountsObject, and both delete the
            // stored "_first_pwd" file. A String[] whose first entry is "Y" and that has more than
            // three entries starts the questionnaire; any other array shows tpR[3], or "" if it is
            // short.
            if (isFirstLoginChangePassword && accInfo.getTPProdID().equals("SUN") && accInfo.USE_SUN_NEW_FIRST_LOGIN) {
                if (tp.tp instanceof String[]) {
                    String[] tpR = (String[]) tp.tp;
                    if (tpR != null && tpR.length > 3 && !TextUtils.isEmpty(tpR[0]) && TextUtils.equals("Y", tpR[0])) {
                        IOUtility.deleteFile(mContext, accInfo.getTPProdID() + "_first_pwd", true);
                        changePWDHandler.sendMessage(changePWDHandler.obtainMessage(TPLoginVariable.FIRST_CHANGE_PWD_QUESTIONNAIRE_MSG, tpR));
                    } else {
                        IOUtility.deleteFile(mContext, accInfo.getTPProdID() + "_first_pwd", true);
                        changePWDHandler.sendMessage(changePWDHandler.obtainMessage(TPLoginVariable.FIRST_CHANGE_PWD_SUCCESS_MSG, tpR.length > 3 ? tpR[3] : ""));
                    }
                } else if (tp.tp instanceof AccountsObject) {
                    IOUtility.deleteFile(mContext, accInfo.getTPProdID() + "_first_pwd", true);
                    changePWDHandler.sendMessage(changePWDHandler.obtainMessage(TPLoginVariable.FIRST_CHANGE_PWD_SUCCESS_MSG, ((AccountsObject) tp.tp).getMSG()));
                }
                return;
            }
            // All other replies are treated as an AccountsObject, and code "0" means success.
            AccountsObject accO = (AccountsObject) tp.tp;
            String code = accO.getCODE();
            if (code.equals("0")) {
                if (isFirstLoginChangePassword) //第一次登入
                {
                    IOUtility.deleteFile(mContext, accInfo.getTPProdID() + "_first_pwd", true);
                    changePWDHandler.sendMessage(changePWDHandler.obtainMessage(TPLoginVariable.FIRST_CHANGE_PWD, accO));
                } else {
                    changePWDHandler.sendMessage(changePWDHandler.obtainMessage(TPLoginVariable.CHANGE_PWD, accO));
                    // With fingerprint login enabled on the supported device type, the encrypted
                    // ID and new password replace the stored entry, and its existing used flag is
                    // kept as "1" or "0".
                    if (accInfo.getFINGER_TOUCH() && accInfo.getFINGER_TOUCH_Samsung()) {
                        String ID = null;
                        if (currentUserInfo != null && !TextUtils.isEmpty(currentUserInfo.getID())) {
                            ID = currentUserInfo.getID();
                        } else {
                            ID = (String) itlHelper.getTmpValue();
                        }
                        boolean isTouched = financeDatabase.isTouchDataForUsed(CryptUtil.encryptString(ID), accInfo.getTPProdID());
                        financeDatabase.addTouchData(CryptUtil.encryptString(ID), CryptUtil.encryptString(newpw), accInfo.getTPProdID(), isTouched ? "1" : "0");
                    }
                }
            } else {
                // A rejection with no message shows a generic text without reopening; one with a
                // message goes through showMessage and reopens the dialog.
                if (accO.getMSG().equals("")) {
                    itlHelper.showDialogMessage(ACCInfo.getMessage("PWD_CHANGE_FAIL"));
                } else {
                    String errMsg = accO.getMSG();
                    showMessage(errMsg);
                }
            }
        } else {
            String error = tp.message;
            changePWDHandler.sendMessage(changePWDHandler.obtainMessage(TPLoginVariable.CHANGE_PWD_FAIL, error));
        }
    }

    @Override
    public void callbackTimeout(String command, String guid) {
        ACCInfo.getInstance();
        String error = ACCInfo.getMessage("CHANGEPW_ERR_SERVER_TIMEOUT");
        changePWDHandler.sendMessage(changePWDHandler.obtainMessage(TPLoginVariable.CHANGE_PWD_FAIL, error));
    }


    /**
     * Serialises the user array and stores it under a key built from the product ID. The default
     * key is prodId + uniqueID + "MAM". Login types 5 and 6, and account logins for two products,
     * add branch and account; for example "P" + "U1" + "001" + "12345" gives "PU100112345MAM".
     * When Login_7005_Mode is 1, the first user's login BID and AC are used and uniqueID is left
     * out. An IOException is printed and nothing is saved.
     */
    private void saveAccountListToSQLlite(String uniqueID, UserInfo[] array) {
        try {
            byte[] data = DB_Utility.getBytes(array);
            if (accInfo.getLoginType() == 6 || accInfo.getLoginType() == 5 || (mProdId.equals("TBS") && group.getUser(0).isAccountLogin()) || (mProdId.equals("CBS") && group.getUser(0).isAccountLogin())) //決定哪種登入
            {
                UserInfo info = group.getLoginUserList().get(0);
                String branchCode = "";
                String accountNo = "";
                if (TextUtils.isEmpty(info.getLoginBID()) == false && TextUtils.isEmpty(info.getLoginAC()) == false) {
                    branchCode = info.getLoginBID();
                    accountNo = info.getLoginAC();
                } else {
                    // When the first logged-in user has no login branch and account, its first
                    // account is used, so that list must not be empty.
                    UserDetailInfo detailInfo = info.getAllAccountList().get(0);
                    branchCode = detailInfo.getBID();
                    accountNo = detailInfo.getAC();
                }
                String loginAccount = branchCode + accountNo;
                if (accInfo.Login_7005_Mode == 1) {
                    DB_Utility.setPreference(mContext, mProdId + group.getUser(0).getLoginBID() + group.getUser(0).getLoginAC() + "MAM", data);
                } else {
                    DB_Utility.setPreference(mContext, mProdId + uniqueID + loginAccount + "MAM", data);
                }
            } else {
                DB_Utility.setPreference(mContext, mProdId + uniqueID + "MAM", data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the preference stored under the exact key given, with no prefix added, and returns
     * null if either deserialisation error occurs.
     */
    private UserInfo[] loadAccountListFromSQLlite(String uniqueID) {
        UserInfo[] infos = null;
        byte[] data = DB_Utility.getPreference(mContext, uniqueID);
        try {
            infos = (UserInfo[]) DB_Utility.getObject(data);
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
        }
        return infos;
    }

    /**
     * Updates the stored user list first: every entry equal to the current user is marked logged
     * in and given the new password, and the list is saved back. In memory, only the current user
     * is updated; with no current user, every group user whose ID matches is updated.
     */
    private void setLoginIDPW_MAM(String uniqueID, String ID, String NewPWD) {
        UserInfo[] array;
        if (accInfo.Login_7005_Mode == 1) {
            // When Login_7005_Mode is 1 the stored list is looked up by the first user's login AC
            // and BID, matching the key used by saveAccountListToSQLlite.
            array = group.loadMultiUserInfoFromDb(mContext, group.getUser(0).getLoginAC(), group.getUser(0).getLoginBID());
        } else {
            array = group.loadMultiUserInfoFromDb(mContext);
        }
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i].isEqualTo(currentUserInfo)) {
                    array[i].setLoginStatus(true);
                    array[i].setPWD(NewPWD);
                }
            }
            saveAccountListToSQLlite(uniqueID, array);
        }
        if (currentUserInfo != null) {
            currentUserInfo.setPWD(NewPWD);
        } else {
            List<UserInfo> allUsers = group.getAllUserList();
            for (int i = 0; i < allUsers.size(); i++) {
                UserInfo in = allUsers.get(i);
                if (in.getID().equals(ID)) {
                    in.setPWD(NewPWD);
                }
            }
        }
    }

    /**
     * Shows the success text in a custom untitled dialog. Pressing OK logs the current user in
     * again with the new password, so currentUserInfo must be set and mContext must be an
     * Activity.
     */
    private void reLogin(String msg) {
        String title = ACCInfo.getMessage("MSG_NOTIFICATION");
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(R.layout.custom_change_pwd_suceuss, null);

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Sets the minimum width to two thirds of the screen width; on a 1080-pixel-wide screen
        // that is 720 pixels.
        layout.setMinimumWidth(dm.widthPixels * 2 / 3);

        TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        TextView tvMsg = (TextView) layout.findViewById(R.id.tv_msg);
        tvMsg.setText(msg);
        tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tvMsg.invalidate();
        Button btn1 = (Button) layout.findViewById(R.id.btn_ok);
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //設為無title
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                UserInfo userInfo = currentUserInfo;
                userInfo.setFirst(false);
                TPLogin login = new TPLogin(itlHelper, tpLogininfo, fingerTouchHelper, loginMode);
                userInfo.setPWD(newpw);
                login.setLoginUserInfo(userInfo);
                login.setAccountReLoginNotification(reLoginNotification);
                login.callerView = tpView;
                login.run(TPLogin.RE_TP_DIALOG);

            }
        });
        dialog.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        dialog.show();

    }
}
