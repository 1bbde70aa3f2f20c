/*
 * Runs a one-time-password check that must pass before a certificate is applied for or renewed.
 * The user confirms a birthday, picks phone or e-mail rows returned by a W7014 request, asks for a
 * code through W7015 and submits it through W7017; a passing reply leads to startCaFlow, which
 * runs the certificate order named by the CaStatus argument. Network callbacks post to a
 * main-looper handler, and its message codes choose a dialog, a widget change or the next step. A
 * one-second runnable counts the code's lifetime down from 300. UIStatus, the flags and the row
 * list are saved to the bundle and replayed through RecoveryUI when the view is rebuilt.
 */
package com.dorteren.otp;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

import com.dorteren.R;
import com.drateto.function.BaseFragment;
import com.drateto.function.EventCenter;
import com.drateto.function.object.AppInfo;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.certificate.CAOrderInfo;
import com.drateto.securities.certificate.CHCAOrder;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.W7014;
import com.drateto.securities.utility.TPUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TPParse;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

/**
 * Implements the back-press hook so the host can ask whether leaving this page is allowed; the
 * answer comes from canBack, which is first set from CaStatus.
 */
public class DCN_OTPAuth extends BaseFragment implements FragmentWithBackPressed {
    private View layout = null;
    private ACCInfo accInfo;
    private UserInfo user;
    private CAOrderInfo caOrderinfo;
    private Button btnLeft, verificationCode_btn,birthday_btn,sendCode_btn;
    private TextView important_instruction, normal_instruction;
    private View actionBarTitle;
    private Handler timeHandler = null;
    private TextView get_way_title,company_establishment_date_title,notice_title, birthday_title, code_input_title,
            countdownTimer;
    /**
     * Remaining lifetime of the current code in seconds; the SEND_CODE branch resets it to 300,
     * and the runnable treats 240 and 0 as thresholds.
     */
    private int seconds = 300;;
    /**
     * UIStatus holds INIT, CLICK, BIRTHDAY_VERIFICATION or PASSED, and RecoveryUI maps it back to
     * widget states; GUID7015 is filled from the W7015 reply and sent back with W7017, while
     * Token7015 goes into both requests.
     */
    private String CaStatus,Token7015 = "",GUID7015 = "",UIStatus = "INIT";
    /**
     * Rows of the contact list, which the adapter is built from; a row's type is 1 when checked
     * and 0 when not, and only rows created with canChecked true can be toggled.
     */
    private ArrayList<ReceiveOTP> receiveInfo;
    private ReceiveOTPAdapter mAdapter;
    private ListView receive_otp_list;
    private TextView birthday_input;
    private LinearLayout instruction_msg;
    private EditText code_input;
    private TextView guid_code;
    /**
     * canChecked gates row toggling and is false while a code is live; canBack picks going back
     * over re-login; isSendCode must be true before a code can be submitted; isSend7017 marks a
     * submitted code so expiry posts no alert; isRetry and isColsePage pick the dialog form;
     * isRefresh lets the certificate callback go back just once.
     */
    private boolean canChecked = true,isColsePage = false,canBack = true,NullList = false,isSendCode = false,
            isSend7017 = false,isRetry = false,isRefresh = false;
    /**
     * Message codes for the main-looper handler; each selects one branch of handleMessage.
     */
    private final int SHOW_CHECKCODE_ERROR = 1;
    private final int SHOW_SIMPLE_ALERT_DIALOG = 2;
    private final int APPLY_CA = 3;
    private final int SEND_CODE = 4;
    private final int GET_RECEIVE_OTP_INFO = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CaStatus drives the title, the submit button label, the back rule and which certificate
        // call startCaFlow makes.
        CaStatus = arguments.getString("CaStatus");
        // Bound to the thread running onCreate and used only for the countdown runnable; network
        // results go through the separate handler field instead.
        timeHandler = new Handler();
        accInfo = ACCInfo.getInstance();
        user = UserGroup.getInstance().getMapUserInfo();

        // Built here so W7014, W7015 and W7017 all send the same serial number, device id and time
        // margin.
        createCAOrderInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: view fields must be found before listeners attach, and saved state is
        // restored before setOTPList so a restored row list is shown instead of the two
        // placeholder rows.
        layout = inflater.inflate(R.layout.otp_auth_layout, container, false);
        setActionbar(inflater, container);
        host.setBottomMenuEnable(false);
        setViewComponents();
        setViewDefaultText();
        setBtnOnListener();
        setBack();
        setSaveInstanceState(savedInstanceState);
        setOTPList();
        return layout;
    }

    @Override
    public void onDestroy() {
        // Removing the pending runnable stops the countdown from writing to views after the
        // fragment is gone.
        clearData();
        super.onDestroy();
    }

    @Override
    public boolean onFragmentBackPressed() {
        // Returns true when leaving is allowed; otherwise the session is dropped through reLogin
        // and false is returned.
        if (canBack) {
            return true;
        }
        reLogin();
        return false;
    }

    @Override
    public void onResume() {
        // Redraws the rows only while choosing is allowed, so checkbox states match the list after
        // the page returns to the front.
        if (canChecked)
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("seconds", seconds);
        outState.putString("CaStatus", CaStatus);
        outState.putString("Token7015", Token7015);
        outState.putString("GUID7015", GUID7015);
        outState.putString("UIStatus", UIStatus);
        outState.putBoolean("canChecked", canChecked);
        outState.putBoolean("isColsePage", isColsePage);
        outState.putBoolean("canBack", canBack);
        outState.putBoolean("NullList", NullList);
        outState.putBoolean("isSendCode", isSendCode);
        outState.putBoolean("isSend7017", isSend7017);
        outState.putBoolean("isRetry", isRetry);
        outState.putBoolean("isRefresh", isRefresh);
        // ReceiveOTP must be Parcelable for putParcelableArrayList; the rows, including which ones
        // are checked, come back in setSaveInstanceState.
        outState.putParcelableArrayList("receiveInfo", receiveInfo);
    }

    @SuppressLint("HandlerLeak")
    private Runnable updateTimer = new Runnable() {

        @Override
        public void run() {
            // Decrements before drawing, so the first frame after a send shows 299 and the last
            // shows 0.
            seconds--;
            countdownTimer.setText("驗證碼倒數：" + seconds + "秒");
            // 驗證碼倒數計時結束
            if (seconds == 0) {
                // At zero the code is dead: the page returns to the choose-and-send state and the
                // runnable is not reposted, ending the chain. If a code was submitted, the flag is
                // cleared with no alert; otherwise an expiry alert is posted.
                UIStatus = "BIRTHDAY_VERIFICATION";
                send7015SuccessUIChange(false);
                if(isSend7017)
                    isSend7017 = false;
                else
                    handler.sendMessage(handler.obtainMessage(SHOW_SIMPLE_ALERT_DIALOG, "驗證碼已失效，請重新點選發送驗證碼按鈕"));
            } else
                timeHandler.postDelayed(updateTimer, 1000);


            // 驗證碼發送一分鐘後可重新發送

            if( seconds == 240) {
                // Sixty ticks after a send (300 down to 240) the send button and row choices come
                // back, so a new code can be asked for while the old one keeps counting.
                UIStatus = "PASSED";
                setBtnEnableState(sendCode_btn, true);
                canChecked = true;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        private int handlerWhat = 99;

        @Override
        public boolean handleMessage(@NonNull Message msg) {

            handlerWhat = msg.what;

            if (handlerWhat == SHOW_CHECKCODE_ERROR)
                TPUtil.ShowCheckCodeErrorDialog(activity);
            else if (handlerWhat == APPLY_CA) {

                startCaFlow();

            } else if (handlerWhat == SHOW_SIMPLE_ALERT_DIALOG) {
                // The close-page form sets canBack true before GoBack, so dismissal pops the page
                // instead of forcing a re-login. Each flag is cleared as it is used, so only the
                // next alert takes that form.
                if (isColsePage) {
                    isColsePage = false;
                    DialogUtility.showSimpleAlertDialog(getContext(), msg.obj.toString(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            canBack = true;
                            GoBack();
                        }
                    }, false).show();
                } else if (isRetry) {
                    // Set by a failed or timed-out W7014: the close button re-logs in and the
                    // retry button reissues the W7014 request.
                    isRetry = false;
                    DialogUtility.showTwoButtonAlertDialog(getContext(), msg.obj.toString(),
                            "關閉", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    reLogin();
                                }
                            },
                            "重試", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    W7014();
                                }
                            }, false, false).show();
                } else
                    DialogUtility.showSimpleAlertDialog(getContext(), msg.obj.toString(), null, false).show();
            } else if (handlerWhat == SEND_CODE) {

                // A sent code resets the countdown to 300 and switches to code entry before the
                // confirmation dialog appears.
                UIStatus = "CLICK";
                seconds = 300;
                send7015SuccessUIChange(true);

                // The obj names which channels were filled; any other value, including a null obj
                // turned into an empty string, shows no dialog, though the timer has already
                // started.
                String messageType = msg.obj != null ? msg.obj.toString() : "";

                if (messageType.equals("ALLInclude")) {
                    String msgWithDefaultString = accInfo.getMessageWithDefaultString("OTP_CONTACT_SENDED_MSG",
                            "驗證碼發送完成，請至簡訊或E-mail信箱取得驗證碼");
                    DialogUtility.showSimpleAlertDialog(getContext(), msgWithDefaultString, null, false).show();
                }else if(messageType.equals("phone")){
                    String msgWithDefaultString = accInfo.getMessageWithDefaultString("OTP_PHONE_SENDED_MSG",
                            "驗證碼發送完成，請至簡訊取得驗證碼。");
                    DialogUtility.showSimpleAlertDialog(getContext(), msgWithDefaultString, null, false).show();
                }else if(messageType.equals("email")){
                    String msgWithDefaultString = accInfo.getMessageWithDefaultString("OTP_EMAIL_SENDED_MSG",
                            "驗證碼發送完成，請至E-mail信箱取得驗證碼");
                    DialogUtility.showSimpleAlertDialog(getContext(), msgWithDefaultString, null, false).show();
                }

            }else if (handlerWhat == GET_RECEIVE_OTP_INFO){
                // Rebuilds the rows from the W7014 reply, then redraws the list.
                setReceiveOTPInfo((TPTelegramData) msg.obj);
                mAdapter.notifyDataSetChanged();
            }

            return false;
        }
    });

    /**
     * Shared by the action bar button and dialogs: it goes back only when allowed, otherwise
     * leaving drops the session through reLogin.
     */
    private void GoBack(){
        if (canBack) {
            clearData();
            activity.onBackPressed();
        } else
            reLogin();
    }

    /**
     * Replays widget states after re-creation from the saved UIStatus and flags.
     */
    private void RecoveryUI(){

        // INIT maps to 3 and unknown text to -1; neither has a branch that changes anything, so
        // the layout's initial state stands.
        int status;
        switch (UIStatus){
            case "INIT":
                status = 3;
                break;
            case "CLICK":
                status = 1;
                break;
            case "BIRTHDAY_VERIFICATION":
                status = 0;
                break;
            case "PASSED":
                status = 2;
                break;
            default:
                status = -1;
        }

        // 0 --> 已驗證生日, 1 --> 已發送驗證碼, 2 --> 可重新發送驗證碼, 3 --> 初始狀態
        switch (status){
            case 0:
                birthday_input.setTextColor(getContext().getResources().getColor(R.color.news_details_line_color));
                birthday_input.setEnabled(false);
                setBtnEnableState(birthday_btn, false);
                SendCodeBtn();
                break;
            case 1:
                // If the certificate flow already went back once, leaving again is preferred over
                // showing a live code screen.
                if (isRefresh){
                    canBack = true;
                    GoBack();
                }

                else{
                    // Restarts the countdown from the restored seconds value rather than from 300.
                    send7015SuccessUIChange(true);
                    if (GUID7015 != null && !GUID7015.equals(""))
                        guid_code.setText(GUID7015);
                }
                break;
            case 2:
                // Matches the state reached at 240 seconds: code entry stays live and sending is
                // allowed again.
                send7015SuccessUIChange(true);
                setBtnEnableState(sendCode_btn, true);
                canChecked = true;
                break;
            case -1:
                break;
        }
    }

    /**
     * Disables sending when no row is checked. count starts at -1, so it stays negative only when
     * no row has type 1; with one checked row it becomes 0 and the button is left as it is.
     */
    private void SendCodeBtn(){
        int count = -1;
        for(int j=0 ; j < receiveInfo.size() ; j++){
            if( receiveInfo.get(j).getType() == 1)
                count++;
        }
        if(count < 0)
            setBtnEnableState(sendCode_btn, false);
    }

    /**
     * Asks for the user's contact channels, sending the order's serial, device id, time margin and
     * the stored birthday. It runs after a birthday check passes and from the retry button.
     */
    private void W7014(){
        UserInfo user = this.user;
        CAOrderInfo caOrder = this.caOrderinfo;
        String telegram = TPTelegram.W7014(user, caOrder.SN,
                caOrder.PhoneIMEI, caOrder.TimeMargin, user.getBIRTHDAY());

        host.showProgressDialog();
        PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), telegram, new ICallback() {
            @Override
            public void callback(TelegramData telegramData) {
                host.dismissProgressDialog();
                if (telegramData.isSuccess()) {

                    TPTelegramData data = new TPParse().parseTelegram(getContext(), telegramData);

                    // A mismatch counts only when both the reply's check code and the stored
                    // server code are non-empty and differ; the stored code is then cleared and
                    // the list is not rebuilt.
                    if (!TextUtils.isEmpty(data.checkCode) && !TextUtils.isEmpty(accInfo.ServerCHKCODE) && !data.checkCode.equals(accInfo.ServerCHKCODE)) {
                        // 不相符, 清空暫存變數並顯示提示
                        accInfo.ServerCHKCODE = "";
                        TPUtil.ShowCheckCodeErrorDialog(getContext());
                        return;
                    }

                    handler.sendMessage(handler.obtainMessage(GET_RECEIVE_OTP_INFO, data));

                } else {
                    // isRetry is set before posting so the alert offers close or retry; the
                    // server's message is preferred over the fallback text.
                    isRetry = true;
                    String responseMessage = ACCInfo.getInstance().getMessageWithDefaultString("RECEIVE_LIST_FAIL","取得 接收方式資訊 失敗");
                    handler.sendMessage(handler.obtainMessage(SHOW_SIMPLE_ALERT_DIALOG, telegramData.message != null ? telegramData.message : responseMessage));
                }
            }

            @Override
            public void callbackTimeout() {
                // A timeout takes the same retry path, with the literal text as the dialog
                // message.
                isRetry = true;
                handler.sendMessage(handler.obtainMessage(SHOW_SIMPLE_ALERT_DIALOG, "callbackTimeout"));
                host.dismissProgressDialog();
            }
        });
    }

    /**
     * New rows start unchecked with type 0; canChecked decides whether a tap may tick the row.
     */
    private void addReceiveInfo(String type, boolean canChecked){
        ReceiveOTP temp = new ReceiveOTP(type, 0, canChecked);
        receiveInfo.add(temp);
    }

    /**
     * Drops the row list and stops the countdown; used by onDestroy, GoBack and reLogin. Code that
     * reads receiveInfo afterwards sees null until setOTPList or setReceiveOTPInfo builds a new
     * list.
     */
    private void clearData(){
        if (receiveInfo != null)
            receiveInfo = null;
        if (timeHandler != null)
            timeHandler.removeCallbacks(updateTimer);
    }

    /**
     * Builds the order info once and returns the cached object on later calls. SN is "G:" plus the
     * product id plus the simple serial; with product id "ABC" and serial "123" it is "G:ABC123".
     */
    private CAOrderInfo createCAOrderInfo() {
        CAOrderInfo orderInfo = this.caOrderinfo;
        if (orderInfo != null) {
            return orderInfo;
        }

        final String tpProdID = accInfo.getTPProdID();
        orderInfo = new CAOrderInfo();
        this.caOrderinfo = orderInfo;
        orderInfo.TPProdID = tpProdID;
        orderInfo.TPUnique = accInfo.getTPUniqueID();
        orderInfo.SN = new StringBuilder().append("G:").append(tpProdID).append(CommonInfo.getSimpleSN()).toString();
        orderInfo.TimeMargin = CommonInfo.margin;
        orderInfo.PhoneModel = PhoneInfo.model;
        orderInfo.PhoneIMEI = PhoneInfo.imei;

        return orderInfo;
    }

    /**
     * Returns true only when the trimmed input equals the stored birthday exactly. An alert is
     * posted for empty input, a match and a mismatch; being queued, it shows after the click
     * handler returns.
     */
    private boolean doCheckUserBirthday() {
        boolean isPass = false;

        String code = birthday_input.getText().toString().trim();
        String user_birthday = user.getBIRTHDAY();

        if (code.equals(""))
            handler.sendMessage(handler.obtainMessage(SHOW_SIMPLE_ALERT_DIALOG, "請輸入生日"));
        else {
            if (user_birthday.equals(code)) {
                handler.sendMessage(handler.obtainMessage(SHOW_SIMPLE_ALERT_DIALOG, "生日驗證成功"));
                isPass = true;
            } else {
                handler.sendMessage(handler.obtainMessage(SHOW_SIMPLE_ALERT_DIALOG, "生日驗證失敗"));
            }
        }
        return isPass;
    }

    private String getReceiveOTPInfo(String type) {
        String temp = type.substring(type.indexOf("：") + 1, type.length()).trim();
        return temp;
    }

    /**
     * true enters code entry: birthday locked, code input and submit on, send off, rows locked,
     * countdown restarted. false keeps the birthday locked but clears the code and GUID, turns
     * submit off, turns send and row choices on, and hides the countdown.
     */
    private void send7015SuccessUIChange(boolean result){

        if (result) {
            birthday_input.setEnabled(false);
            setBtnEnableState(birthday_btn, false);
            code_input.setEnabled(true);
            setBtnEnableState(verificationCode_btn, true);
            setBtnEnableState(sendCode_btn, false);
            canChecked = false;
            // Removing before posting keeps a single countdown chain; two chains would each
            // decrement, ticking twice per second.
            timeHandler.removeCallbacks(updateTimer);
            timeHandler.post(updateTimer);
            countdownTimer.setVisibility(View.VISIBLE);
            guid_code.setText(GUID7015);
        }else {
            birthday_input.setEnabled(false);
            setBtnEnableState(birthday_btn, false);
            code_input.setText("");
            code_input.setEnabled(false);
            setBtnEnableState(verificationCode_btn, false);
            setBtnEnableState(sendCode_btn, true);
            canChecked = true;
            countdownTimer.setVisibility(View.INVISIBLE);
            timeHandler.removeCallbacks(updateTimer);

            guid_code.setText("");
        }
    }

    /**
     * Installs the custom action bar view with the right button hidden; the left button routes
     * through GoBack so the back rule applies.
     */
    private void setActionbar(final LayoutInflater inflater, final ViewGroup container) {
        final ActionBar actionBar = getActionBar();
        actionBarTitle = inflater.inflate(R.layout.dcn_actionbar_normal, container, false);

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(null);
        actionBar.setCustomView(actionBarTitle);
        setActionbarTitle();
        AccountUtility.setCustomTypeface(activity, (TextView) actionBarTitle.findViewWithTag("Text"));
        ((Button) actionBarTitle.findViewWithTag("BtnRight")).setVisibility(View.INVISIBLE);
        btnLeft = actionBarTitle.findViewById(R.id.iv_order_back);
        actionBarTitle.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoBack();
            }
        });
    }

    private void setActionbarTitle() {
        String title;
        switch (CaStatus) {
            case "CaApply":
                title = "憑證申請";
                break;
            case "CaUpdate":
                title = "憑證展期";
                break;
            default:
                title = "OTP驗證";
        }

        // The title width is capped at 3/7 of the screen width; a 1080 px screen gives 1080 * 3 /
        // 7 = 462.86, cast to 462.
        UICalculator.setAutoText((TextView) actionBarTitle.findViewWithTag("Text"), title,
                (int) (UICalculator.getWidth(activity) * 3.0F / 7.0F),
                UICalculator.getRatioWidth(activity, 16));
    }

    /**
     * Only renewal may leave freely; every other status must re-login to leave. This runs before
     * saved state is restored, so a saved canBack replaces it.
     */
    private void setBack(){

        switch (CaStatus){
            case "CaUpdate" :
                canBack = true;
                break;
            default:
                canBack = false;
        }


    }

    /**
     * Disabled buttons are dimmed to 40 percent alpha so the state is visible.
     */
    private void setBtnEnableState(Button btn, boolean isAble){

        btn.setEnabled(isAble);
        if (isAble)
            btn.setAlpha(1.0f);
        else
            btn.setAlpha(0.4f);

    }

    private void setBtnOnListener() {

        birthday_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A passed birthday locks the birthday step, records the status and fetches the
                // contact channels through W7014.
                if (doCheckUserBirthday()) {
                    UIStatus = "BIRTHDAY_VERIFICATION";
                    birthday_input.setEnabled(false);
                    birthday_input.setTextColor(getContext().getResources().getColor(R.color.news_details_line_color));
                    setBtnEnableState(birthday_btn, false);
                    W7014();
                }

            }
        });

        sendCode_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //發送驗證碼
                String phone = "";
                String email = "";
                code_input.setText("");
                guid_code.setText("");
                // isSendCode is set before the double-tap check, so a quick second tap still
                // counts as a send attempt though it sends nothing.
                isSendCode = true;

                // 避免使用者連點發送7015
                if (TPLoginDialog.isFastDoubleClick())
                    return;

                // Phone and e-mail come from the checked rows by label prefix; if several rows of
                // one kind are checked, the last one wins. With none checked, both stay empty and
                // W7015 goes out with both blank.
                ArrayList<Integer> selectPosition = mAdapter.getSelectPosition();

                for (int i =0; i < selectPosition.size(); i++){
                    String ReceiveOTPInfo = receiveInfo.get(selectPosition.get(i)).getUserContactInfo();
                    if (ReceiveOTPInfo.startsWith("E-mail："))
                        email = getReceiveOTPInfo(ReceiveOTPInfo);
                    else if (ReceiveOTPInfo.startsWith("行動電話："))
                        phone = getReceiveOTPInfo(ReceiveOTPInfo);
                }

                W7015(user, phone, email);
            }
        });

        verificationCode_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 驗證OTP

                // 避免使用者連點發送7017
                if (TPLoginDialog.isFastDoubleClick())
                    return;
                // A code can be submitted only after a send during this page's life or a restored
                // isSendCode.
                if (!isSendCode) {
                    handler.sendMessage(handler.obtainMessage(SHOW_SIMPLE_ALERT_DIALOG, "請點選發送驗證碼"));
                    return;
                }
                String verityCode = code_input.getText().toString().trim();

                if (verityCode == null || verityCode.equals(""))
                    DialogUtility.showSimpleAlertDialog(getContext(), "請輸入驗證碼", null, false).show();
                else {
                    // Marks a pending submission; the countdown's expiry check reads this flag.
                    isSend7017 = true;
                    host.showProgressDialog();
                    W7017(user, verityCode);
                }
            }
        });

        // Birthday entry is capped at 8 characters.
        birthday_input.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(8) });
    }

    private void setOTPList() {
        // The two placeholder rows are added only when no list was restored; a W7014 reply
        // replaces them.
        if (receiveInfo == null) {
            receiveInfo = new ArrayList<>();
            addReceiveInfo("行動電話：", false);
            addReceiveInfo("E-mail：", false);
        }
        receive_otp_list = layout.findViewById(R.id.receive_otp_list);
        mAdapter = new ReceiveOTPAdapter(getContext(), receiveInfo);
        receive_otp_list.setAdapter(mAdapter);
        receive_otp_list.setItemsCanFocus(false);
        receive_otp_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps do nothing while a code is live or on placeholder rows. A checked row is
                // unchecked and SendCodeBtn may disable sending; an unchecked row is checked and
                // sending is enabled.
                if (canChecked) {
                    CheckBox checkBox = view.findViewById(position);
                    boolean canCheck = receiveInfo.get(position).canCheck();
                    if (canCheck) {
                        if (receiveInfo.get(position).getType() == 1) {
                            checkBox.setChecked(false);
                            receiveInfo.get(position).setType(0);
                            SendCodeBtn();
                        } else {
                            setBtnEnableState(sendCode_btn, true);
                            checkBox.setChecked(true);
                            receiveInfo.get(position).setType(1);
                        } // else
                    }
                }
            }

        });
    }

    private void setReceiveOTPInfo(TPTelegramData telegramData){

        ArrayList<W7014.OtpMediaInfo> otpMediaInfoArrayList = ((W7014.W7014Result) telegramData.tp).otpMediaInfoArrayList;
        int countBlank = 0;

        // Clearing in place keeps the same list object that setOTPList handed to the adapter.
        if (receiveInfo == null)
            receiveInfo = new ArrayList<>();
        else
            receiveInfo.clear();

        // With no channel data, two placeholder rows are added and NullList is set.
        if (otpMediaInfoArrayList == null || otpMediaInfoArrayList.size() < 1) {
            // 7014沒資料 -> 塞一個 手機OTP、E-mail進去
            addReceiveInfo("行動電話：", false);
            addReceiveInfo("E-mail：", false);

            NullList = true;
        } else {

            for (int i = 0; i < otpMediaInfoArrayList.size(); i++) {
                ArrayList<String> phoneNumberList = otpMediaInfoArrayList.get(i).phoneNumber;
                ArrayList<String> emailList = otpMediaInfoArrayList.get(i).email;

                // 手機OTP
                if (phoneNumberList.size() > 0) {
                    // Each blank number or address becomes a placeholder row counted in
                    // countBlank; every other value becomes a checkable row labelled with it.
                    for (int j = 0; j < phoneNumberList.size(); j++) {
                        if (phoneNumberList.get(j).equals("")){
                            countBlank++;
                            addReceiveInfo("行動電話：", false);
                        }
                        else
                            addReceiveInfo("行動電話：" + phoneNumberList.get(j), true);
                    }
                }  // if (phoneNumberList.size() > 0)

                // E-mail
                if (emailList.size() > 0) {
                    for (int k = 0; k < emailList.size(); k++) {
                        if (emailList.get(k).equals("")){
                            countBlank++;
                            addReceiveInfo("E-mail：", false);
                        }

                        else
                            addReceiveInfo("E-mail：" + emailList.get(k), true);
                    }
                } // if (emailList.size() > 0)
            } //for (int i = 0; i < otpMediaInfoArrayList.size(); i++)

            // NullList is set when every row is a placeholder. For phones ["", "A"] and e-mails
            // [""], there are 3 rows and 2 blanks, so it stays false.
            if (receiveInfo.size() == countBlank)
                NullList = true;
        } // else
    }

    private void setSaveInstanceState (Bundle savedInstanceState){

        // On a fresh start the bundle is null and the defaults stand; otherwise fields are
        // restored and RecoveryUI replays the widgets.
        if (savedInstanceState != null) {
            seconds = savedInstanceState.getInt("seconds");
            CaStatus = savedInstanceState.getString("CaStatus");
            Token7015 = savedInstanceState.getString("Token7015");
            GUID7015 = savedInstanceState.getString("GUID7015");
            UIStatus = savedInstanceState.getString("UIStatus");
            canChecked = savedInstanceState.getBoolean("canChecked");
            isColsePage = savedInstanceState.getBoolean("isColsePage");
            canBack = savedInstanceState.getBoolean("canBack");
            NullList = savedInstanceState.getBoolean("NullList");
            isSendCode = savedInstanceState.getBoolean("isSendCode");
            isSend7017 = savedInstanceState.getBoolean("isSend7017");
            isRetry = savedInstanceState.getBoolean("isRetry");
            isRefresh = savedInstanceState.getBoolean("isRefresh");
            // Restored before setOTPList runs, and RecoveryUI's SendCodeBtn path reads it right
            // away.
            receiveInfo = savedInstanceState.getParcelableArrayList("receiveInfo");
            RecoveryUI();
        }
    }

    private void setViewComponents(){
        guid_code = layout.findViewById(R.id.guid_code);
        code_input = layout.findViewById(R.id.code_input);
        countdownTimer = layout.findViewById(R.id.time_tv);
        birthday_input = layout.findViewById(R.id.birthday_input);
    }

    private void setViewDefaultText() {

        notice_title = layout.findViewById(R.id.notice_title);
        get_way_title = layout.findViewById(R.id.get_way_title);
        code_input_title = layout.findViewById(R.id.code_input_title);
        birthday_title = layout.findViewById(R.id.birthday_title);
        company_establishment_date_title = layout.findViewById(R.id.company_establishment_date_title);

        // The text must split into at least six pieces or the indexing throws. In the default, the
        // full-width comma in the first sentence is not a split point, so index 0 holds the whole
        // first sentence and indexes 4 and 5 hold the last two prompts.
        String[] str = accInfo.getMessageWithDefaultString("OTP_TITLE",
                "申請憑證前，請完成OTP驗證, 請輸入您的出生年月日：," +
                        "法人戶請輸入公司核准設立日期,西元出生年月日共8碼,驗證碼接收方式：," +
                        " 請輸入驗證碼：").split(",");

        notice_title.setText(str[0]);
        birthday_title.setText(str[1]);
        company_establishment_date_title.setText(str[2]);
        get_way_title.setText(str[4]);
        code_input_title.setText(str[5]);

        birthday_btn = layout.findViewById(R.id.birthday_btn);
        sendCode_btn = layout.findViewById(R.id.sendCode_btn);
        verificationCode_btn = layout.findViewById(R.id.verificationCode_btn);

        // Four comma pieces: birthday button, send button, then the apply and renew submit labels.
        String[] btn = accInfo.getMessageWithDefaultString("OTP_BTN_TEXT",
                "立即驗證,發送驗證碼,立即驗證 / 申請,立即驗證 / 展期").split(",");

        birthday_btn.setText(btn[0]);
        setBtnEnableState(birthday_btn, true);

        sendCode_btn.setText(btn[1]);

        // The submit label follows CaStatus; any other value gets a literal label.
        switch (CaStatus){
            case "CaApply":
                verificationCode_btn.setText(btn[2]);
                break;
            case "CaUpdate":
                verificationCode_btn.setText(btn[3]);
                break;
            default:
                verificationCode_btn.setText("驗證OTP/申請憑證");
        }

        instruction_msg = layout.findViewById(R.id.instruction_msg);
        normal_instruction = layout.findViewById(R.id.message_tv);
        important_instruction = layout.findViewById(R.id.message_tv2);

        normal_instruction.setText(accInfo.getMessageWithDefaultString("OTP_NL_INSTRUCTION",
                "1. 若於1分鐘內沒有收到驗證碼請點「發送驗證碼」重新發送，一旦重新申請或是輸入錯誤達三次，前次申請驗證碼即會失敗。\r\n" +
                        "2. 若沒有收到驗證碼．請檢查您的簡訊訊息或Email信箱是否已停服務或信箱已滿或被歸類為垃圾信件。"));

        // The important instruction is hidden when its text is empty and shown in red otherwise.
        String s = accInfo.getMessageWithDefaultString("OTP_IMP_INSTRUCTION","");
        if (s.equals(""))
            important_instruction.setVisibility(View.GONE);
        else{
            important_instruction.setText(s);
            important_instruction.setTextColor(Color.RED);
        }

    }

    /**
     * Asks for a code sent to the given phone and/or e-mail. Each of the four selected user detail
     * infos adds its BID and AC, or two empty strings when it is null. On failure the server's
     * message is shown, or a fallback.
     */
    public void W7015(UserInfo user, String phone, String email) {

        String telegram = TPTelegram.W7015(user, caOrderinfo.SN, caOrderinfo.PhoneIMEI, caOrderinfo.TimeMargin,
                phone, email, Token7015, user.getSelectSCUserDetailInfo() != null ? user.getSelectSCUserDetailInfo().getBID() : "",
                user.getSelectSCUserDetailInfo() != null ? user.getSelectSCUserDetailInfo().getAC() : "",
                user.getSelectFCUserDetailInfo() != null ? user.getSelectFCUserDetailInfo().getBID() : "",
                user.getSelectFCUserDetailInfo() != null ? user.getSelectFCUserDetailInfo().getAC() : "",
                user.getSelectECUserDetailInfo() != null ? user.getSelectECUserDetailInfo().getBID() : "",
                user.getSelectECUserDetailInfo() != null ? user.getSelectECUserDetailInfo().getAC() : "",
                user.getSelectGCUserDetailInfo() != null ? user.getSelectGCUserDetailInfo().getBID() : "",
                user.getSelectGCUserDetailInfo() != null ? user.getSelectGCUserDetailInfo().getAC() : "");

        host.showProgressDialog();
        PublishTelegram.getInstance().send("p", "TP_SERVER",
                accInfo.getTPProdID(), telegram, new ICallback() {
                    @Override
                    public void callback(TelegramData telegramData) {
                        host.dismissProgressDialog();
                        if (telegramData.isSuccess()) {

                            TPTelegramData data = new TPParse().parseTelegram(getContext(), telegramData); //解析7015電文

                            // 驗證Server CHKCODE
                            if (!TextUtils.isEmpty(data.checkCode) && !TextUtils.isEmpty(accInfo.ServerCHKCODE) && !data.checkCode.equals(accInfo.ServerCHKCODE)) {
                                // 不相符, 清空暫存變數並顯示提示
                                accInfo.ServerCHKCODE = "";
                                handler.sendEmptyMessage(SHOW_CHECKCODE_ERROR);
                                return;
                            } else {
                                // The phone and email values come from the selected rows, and the
                                // message type is chosen from which ones are non-empty. If both
                                // are empty, no SEND_CODE is posted and the timer does not start.
                                // GUID7015 is set before the SEND_CODE post, so the handler
                                // shows the GUID from this reply.
                                GUID7015 = data.getOtpGUID;
                                if (!phone.equals("") && !email.equals(""))
                                    handler.sendMessage(handler.obtainMessage(SEND_CODE, "ALLInclude"));
                                else if (phone.equals(""))
                                    handler.sendMessage(handler.obtainMessage(SEND_CODE, "email"));
                                else if (email.equals(""))
                                    handler.sendMessage(handler.obtainMessage(SEND_CODE, "phone"));
                            }

                        } else {
                            // 7015 失敗訊息
                            handler.sendMessage(handler.obtainMessage(SHOW_SIMPLE_ALERT_DIALOG, telegramData.message == null ? "驗證碼發送失敗" : telegramData.message));
                        }
                    }

                    @Override
                    public void callbackTimeout() {
                        // A timeout posts an alert with the literal text; the progress dialog is
                        // dismissed after the post.
                        handler.sendMessage(handler.obtainMessage(SHOW_SIMPLE_ALERT_DIALOG, "callbackTimeout"));
                        host.dismissProgressDialog();
                    }
                });
    }

    /**
     * Submits the code with the same order info and account pairs as W7015, plus Token7015, the
     * birthday and GUID7015 from the last W7015 reply, so the code is checked against that send.
     */
    public void W7017(UserInfo user, String code) {
        String telegram = TPTelegram.W7017(user, caOrderinfo.SN, caOrderinfo.PhoneIMEI,
                caOrderinfo.TimeMargin,
                user.getSelectSCUserDetailInfo() != null ? user.getSelectSCUserDetailInfo().getBID() : "",
                user.getSelectSCUserDetailInfo() != null ? user.getSelectSCUserDetailInfo().getAC() : "",
                user.getSelectFCUserDetailInfo() != null ? user.getSelectFCUserDetailInfo().getBID() : "",
                user.getSelectFCUserDetailInfo() != null ? user.getSelectFCUserDetailInfo().getAC() : "",
                user.getSelectECUserDetailInfo() != null ? user.getSelectECUserDetailInfo().getBID() : "",
                user.getSelectECUserDetailInfo() != null ? user.getSelectECUserDetailInfo().getAC() : "",
                user.getSelectGCUserDetailInfo() != null ? user.getSelectGCUserDetailInfo().getBID() : "",
                user.getSelectGCUserDetailInfo() != null ? user.getSelectGCUserDetailInfo().getAC() : "",
                "", Token7015, code, user.getBIRTHDAY(), GUID7015, "");

        host.showProgressDialog();
        PublishTelegram.getInstance().send("p", "TP_SERVER",
                accInfo.getTPProdID(), telegram, new ICallback() {
                    @Override
                    public void callback(TelegramData telegramData) {
                        host.dismissProgressDialog();
                        if (telegramData.isSuccess()) {
                            TPParse parse = new TPParse();
                            TPTelegramData data = parse.parseTelegram(getContext(), telegramData);

                            // 驗證Server CHKCODE
                            if (!TextUtils.isEmpty(data.checkCode) && !TextUtils.isEmpty(accInfo.ServerCHKCODE) && !data.checkCode.equals(accInfo.ServerCHKCODE)) {
                                // 不相符, 清空暫存變數並顯示提示
                                accInfo.ServerCHKCODE = "";
                                handler.sendEmptyMessage(SHOW_CHECKCODE_ERROR);
                                return;
                            }else {
                                // Only a success flag in the parsed reply moves on to the
                                // certificate order; otherwise a wrong-code alert is posted and
                                // isSend7017 stays set.
                                if (data.isOtpVerificationSuccess)
                                    handler.sendEmptyMessage(APPLY_CA);
                                else
                                    handler.sendMessage(handler.obtainMessage(SHOW_SIMPLE_ALERT_DIALOG, "驗證碼錯誤，請重新輸入"));
                            }
                        } else {
                            // Clearing the flag means a later expiry shows the expiry alert again.
                            isSend7017 = false;
                            handler.sendMessage(handler.obtainMessage(SHOW_SIMPLE_ALERT_DIALOG, telegramData.message != null ? telegramData.message : "驗證碼錯誤，請重新輸入"));
                        }
                    }

                    @Override
                    public void callbackTimeout() {
                        isSend7017 = false;
                        handler.sendMessage(handler.obtainMessage(SHOW_SIMPLE_ALERT_DIALOG, "callbackTimeout"));
                        host.dismissProgressDialog();
                    }
                });
    }

    /**
     * Drops the session and returns to login. Account clearing and the saved-value read run on a
     * new thread; the fragment change and logout run on the UI thread.
     */
    public void reLogin() {
        clearData();
        new Thread(new Runnable() {
            @Override
            public void run() {
                TradeImpl.account.ClearAllUserAndTPParametersData();
                String resholder = DBUtility.loadData(getContext(), "charge");

                // Any parse failure, such as a missing or non-numeric saved value, sets the charge
                // to 0.
                try {
                    TeleCharge.setCharge(Integer.parseInt(resholder));
                } catch (Exception exception) {
                    TeleCharge.setCharge(0);
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // login
                        Bundle args = new Bundle();
                        // The login manager is opened with these arguments, and trade logout is
                        // requested after the fragment change.
                        args.putBoolean("Back", false);
                        args.putInt("startFlow", 5);

                        AppInfo.isWaitForDeclaration = false;

                        EventCenter.changeFragment(activity,
                                ((FragmentActivity) activity).getSupportFragmentManager(),
                                EnumSet.EventType.LOGIN_MANAGER, args, R.id.content_frame);

                        TPLibAdapter.getInstance(activity).tradeLogout();
                    }
                });
            }
        }).start();
    }

    /**
     * Starts the certificate order for CaStatus; any other status makes neither call. The callback
     * is registered after that call.
     */
    public void startCaFlow() {
        CHCAOrder order = new CHCAOrder(TPLibAdapter.getInstance(activity).caHelper, user,caOrderinfo);
        switch (CaStatus){
            case "CaApply":
                order.CaApply(user.getID(), user.getBIRTHDAY());
                break;
            case "CaUpdate":
                order.caUpdate(user.getID(), user.getBIRTHDAY());
                break;
        }
        order.setCAOrderCallback(new ICAOrder.OnCAOrderCallback() {

            // The four failure and check callbacks all return false; only refreshView acts.
            @Override
            public boolean onValidateInputFailed(ICAOrder.Status type) {
                return false;
            }

            @Override
            public boolean onHandlerCheckCaCallback(TPTelegramData tpTelegramData, ICAOrder caOrder) {
                return false;
            }

            @Override
            public boolean onFailed(ICAOrder.Status type, String reason) {
                return false;
            }

            @Override
            public boolean onCancel(ICAOrder.Status type) {
                return false;
            }

            @Override
            public void refreshView() {

                // isRefresh makes this go back once; canBack is forced true so GoBack pops the
                // page instead of re-logging in. isRefresh is saved, so a restored CLICK state
                // also goes back.
                if (!isRefresh){
                    isRefresh = true;
                    canBack = true;
                    GoBack();
                }
            }



        });
    }

}
