/*
 * Runs a two-step phone-number authorization screen. The user enters a mobile number and requests
 * an SMS, then submits the received code together with identifiers read from the stored
 * custom-stock data. Both requests go out through PublishTelegram under the "AUTH" tag. Their
 * callbacks parse the reply text and post message codes to the single Handler, which is the only
 * code that toggles buttons, reveals the code section and shows result dialogs. On success or on
 * skipping, the screen either pops itself or runs DratetoLogin, whose notification clears the back
 * stack and opens the menu; backing out instead ends the activity and the process unless the
 * screen was opened from system settings.
 */
package com.drateto.function;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.ads.AdsBehaviorUtility;
import com.drateto.function.network.DratetoLogin;
import com.drateto.function.object.AppInfo;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.OnFinishService;
import com.drateto.function.util.PhoneNumberUtility;
import com.drateto.function.util.Utility;
import com.drateto.loginflow.MobileAuth;
import com.drateto.network.Command;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.ILoginFlowCallback;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PopupDialog;
import com.drateto.widget.utility.DialogUtility;

/**
 * Uses the inherited ownerActivity, ownerFunction, configArgs, messageProps and configProps.
 * onCreate must run before onCreateView, because the text sizes read there are applied while the
 * views are built.
 */
public class MobileAuthorizeChangeNumber extends BaseFragment {
    private final boolean DEBUG = false;
    private static final String TAG = MobileAuthorizeChangeNumber.class
            .getSimpleName();
    /**
     * The same opaque light grey is set on the content root and, in single-window mode, on the
     * simple action bar, so the two look continuous.
     */
    private final int BCAKGROUND_COLOR = 0xFFF2F2F2;
    private String functionName;
    private View back;
    private TextView subTitle;
    private DratetoEditText mobileEdit;
    private DratetoTextView sendSMSButton;
    private TextView sampleTitle;
    private TextView smapleContent1;
    private TextView smapleContent2;
    private TextView smapleContent3;
    private DratetoTextView resetMobileButton;
    private DratetoEditText confirmCodeEdit;
    private DratetoTextView sendConfirmCodeButton;

    /**
     * Message codes the Handler switches on. Codes 3 and 4, which lock and unlock the confirm-code
     * section, are written as bare literals and have no named constant.
     */
    private final int HANDLER_SHOW_INPUT_CONFIRM = 0;
    private final int HANDLER_SEND_BTN_DISENABLE = 1;
    private final int HANDLER_SEND_BTN_ENABLE = 2;
    private final int HANDLER_AUTHORZE_FINISH = 5;
    private final int HANDLER_RECEIVER_CONFIRM_CODE_MESSAGE = 7;
    private final int HANDLER_CALLBACK_TIMEOUT = 8;

    /**
     * Exact length a code must have before HANDLER_RECEIVER_CONFIRM_CODE_MESSAGE fills it in.
     * Manual submission checks only for at least four characters.
     */
    private int CONFIRM_CODE_LENGTH;

    /**
     * Design-unit sizes read from integer resources in onCreate, each scaled through
     * UICalculator.getRatioWidth before it is applied to a view.
     */
    private int SUB_TITLE_TEXT_SIZE;
    private int BUTTON_TEXT_SIZE;
    private int SAMPLE_TEXT_SIZE;
    private int EDITEXT_TEXT_SIZE;

    /**
     * Root of the inflated content, null until onCreateView assigns it. The Handler and the reset
     * listener look up views through it, so messages that touch it must not be handled before the
     * view exists.
     */
    private View layout_2 = null;
    /**
     * Starts DratetoLogin with the current message and config properties. On any notification,
     * whatever its action code, every back-stack entry is popped and the owner function is asked
     * for the EventManager Menu event, with a nested Config bundle setting Back to false.
     * Interruptions do nothing, so the user stays on this screen.
     */
    private void doDratetoLogin() {
        new DratetoLogin(ownerActivity, getMessageProperties(ownerActivity), configProps, new ILoginFlowCallback() {
            @Override
            public void onNotification(int action, Bundle bundle) {
                // 1: pop the whole back stack inclusively
                getFragmentManager().popBackStack(null, 1);
                Bundle bundle_function = new Bundle();
                Bundle bundle_config = new Bundle();
                bundle_config.putBoolean("Back", false);
                bundle_function.putBundle("Config", bundle_config);
                bundle_function.putString("FunctionType", "EventManager");
                bundle_function.putString("FunctionEvent", "Menu");
                ownerFunction.doFunctionEvent(bundle_function);
            }

            @Override
            public void onInterrupt(int action, Bundle bundle) {

            }
        }).doLogin();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Message and config properties are loaded here because the confirm-code length below is
        // read from configProps; functionName comes from configArgs, which must not be null or
        // getString throws.
        super.onCreate(savedInstanceState);
        messageProps = CommonUtility.getMessageProperties(ownerActivity);
        configProps = CommonUtility.getConfigProperties(ownerActivity);

        Bundle bundle = configArgs;
        functionName = bundle.getString("functionName");

          SUB_TITLE_TEXT_SIZE = Utility.getResInteger(ownerActivity, R.integer.mobile_authorize_change_number_subtitle_text_size);
          BUTTON_TEXT_SIZE = Utility.getResInteger(ownerActivity, R.integer.mobile_authorize_change_number_button_text_size);
          SAMPLE_TEXT_SIZE = Utility.getResInteger(ownerActivity, R.integer.mobile_authorize_change_number_sample_text_size);
          EDITEXT_TEXT_SIZE = Utility.getResInteger(ownerActivity, R.integer.mobile_authorize_change_edittext_text_size);
        try {
            // First reads the raw map value and casts it to String. If the cast or the parse
            // throws, it retries through getProperty; a failure there propagates out of onCreate.
            CONFIRM_CODE_LENGTH = Integer.parseInt((String) configProps.get("AUTHORIZE_CONFIRM_CODE_LENGTH"));
        } catch (Exception e) {
              CONFIRM_CODE_LENGTH = Integer.parseInt(configProps.getProperty(
                    "AUTHORIZE_CONFIRM_CODE_LENGTH"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Turns off the owner's bottom menu before any of this screen's views are built.
        ownerFunction.setBottomMenuEnable(false);

        View actionbar_view = null;

        // Multiple-window mode uses the normal action bar, titled with functionName and showing a
        // back drawable; any other mode uses a simple bar with a centred black title and a skinned
        // close button.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            actionbar_view = inflater.inflate(R.layout.actionbar_normal_v2,
                                              container, false);
            ((TextView) actionbar_view.findViewById(R.id.text)).setText(functionName);
            back = actionbar_view.findViewById(R.id.left);
            back.setBackgroundResource(R.drawable.btn_back_2);
            actionbar_view.setBackgroundResource(R.drawable.background_black);
        } else {
            actionbar_view = inflater.inflate(R.layout.actionbar_style_simple,
                                              container, false);

            actionbar_view.setBackgroundColor(BCAKGROUND_COLOR);

            DratetoTextView title = (DratetoTextView) actionbar_view
                    .findViewById(R.id.actionbar_title);
            // A design size of 20 is scaled by screen width, so the title grows and shrinks with
            // the device.
            title.setTextSize(UICalculator.getRatioWidth(ownerActivity, 20));
            title.setTextColor(Color.BLACK);
            title.setGravity(Gravity.CENTER);
            title.setText(getMessageProperties(ownerActivity).getProperty("MOBILE_AUTHORIZE_PHONE_TITLE", ""));

            back = (DratetoActionBarButton) actionbar_view.findViewById(R.id.actionbar_left);
            back.setBackgroundResource(SkinUtility.getColor(SkinKey.W05));
            ((DratetoActionBarButton)back).setText(getMessageProperties(ownerActivity).getProperty("CLOSE", "關閉"));
        }

        // Both action-bar variants bind the same handler. The keyboard tied to mobileEdit is
        // hidden first because goBack may finish the activity.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.hiddenKeyboard(ownerActivity, mobileEdit);
                goBack();
            }
        });

        // 16: show the custom view in the action bar
        getActionBar().setDisplayOptions(16);
        getActionBar().setCustomView(actionbar_view);
        getActionBar().show();

        // Inflated without attaching to container; the fragment framework attaches the returned
        // view.
        layout_2 = inflater.inflate(
                R.layout.fragment_mobile_authorize_change_number, container,
                false);

        layout_2.setBackgroundColor(BCAKGROUND_COLOR);
        // The separator line takes its colour from the skin and is made non-clickable so taps on
        // it do nothing.
        layout_2.findViewById(R.id.line).setBackgroundResource(SkinUtility.getColor(SkinKey.W05));
        layout_2.findViewById(R.id.line).setClickable(false);
        ((TextView) layout_2.findViewById(R.id.description))
                .setText(Html
                        .fromHtml(getMessageProperties(
                                ownerActivity)
                                .getProperty(
                                        "MOBILE_AUTHORIZE_PHONE_DESCRIPTION",
                                        "")));

        ((TextView) layout_2.findViewById(R.id.authorizeText)).setText(getMessageProperties(ownerActivity)
                .getProperty("AUTHORIZE_TITLE", ""));
        ((TextView) layout_2.findViewById(R.id.authorizeDescText)).setText(getMessageProperties(
                ownerActivity).getProperty("AUTHORIZE_DESCRIPTION", ""));

        ((TextView) layout_2.findViewById(R.id.description)).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(ownerActivity, SUB_TITLE_TEXT_SIZE));

        subTitle = (TextView) layout_2.findViewById(R.id.subTitle);

        String subTitleString = getMessageProperties(ownerActivity).getProperty("MOBILE_AUTHORIZE_PHONE_NO", "");
        // The subtitle is given one third of the screen width, e.g. 360 on a 1080-pixel-wide
        // screen, at the scaled subtitle size.
        UICalculator.setAutoText(subTitle, subTitleString, (int) (UICalculator.getWidth(ownerActivity) / 3.0f), UICalculator.getRatioWidth(ownerActivity, SUB_TITLE_TEXT_SIZE));


          mobileEdit = (DratetoEditText) layout_2.findViewById(R.id.mobile);
        mobileEdit.setHint(getMessageProperties(ownerActivity).getProperty(
                  "MOBILE_AUTHORIZE_PHONE_HINT", ""));
        mobileEdit.setHintTextColor(Color.BLACK);
          mobileEdit.setTextColor(Color.BLACK);
        mobileEdit.setInputType(InputType.TYPE_CLASS_PHONE);

          // The phone field gets three quarters of the width, e.g. 810 on a 1080-pixel-wide
          // screen, with black text.
          UICalculator.setAutoText(mobileEdit, "", (int) (UICalculator.getWidth(ownerActivity) * 0.75f), UICalculator.getRatioWidth(ownerActivity, EDITEXT_TEXT_SIZE), Color.BLACK);

        sendSMSButton = (DratetoTextView) layout_2.findViewById(R.id.send);
        sendSMSButton.setBackgroundResource(SkinUtility.getColor(SkinKey.W03));
        sendSMSButton.setText(getMessageProperties(ownerActivity).getProperty("MOBILE_AUTHORIZE_OK_SEND", ""));
        sendSMSButton.setGravity(Gravity.CENTER);
        sendSMSButton.setTextSize(UICalculator.getRatioWidth(ownerActivity, BUTTON_TEXT_SIZE));
        // Locks the send button and phone field before validating. Every failure path unlocks
        // them: the invalid-number dialog's OK, a publish failure below, or a failed or timed-out
        // reply in CPNOSMSCallBack. A successful reply leaves them locked until reset is pressed.
        sendSMSButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(HANDLER_SEND_BTN_DISENABLE);
                Utility.hiddenKeyboard(ownerActivity, v);
                String phoneNumber = mobileEdit.getText().toString();

                // An invalid number returns before any request is sent, and the step is unlocked
                // only when the user answers the dialog.
                if (!PhoneNumberUtility.checkMobilePhoneNumber(phoneNumber)) {
                    DialogUtility
                            .showSimpleAlertDialog(
                                    ownerActivity,
                                    getMessageProperties(
                                            ownerActivity)
                                            .getProperty(
                                                    "MOBILE_AUTHORIZE_PHONE_NO_ERROR",
                                                    ""),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            handler.sendEmptyMessage(HANDLER_SEND_BTN_ENABLE);
                                            dialog.dismiss();
                                        }
                                    }).show();
                    return;
                }

                // Publishes the SMS request built from the typed number; the outcome arrives later
                // in CPNOSMSCallBack, not in this listener.
                int sendResult = PublishTelegram.getInstance().publishQueryTelegram(
                        "S", FunctionTelegram.getInstance().getCPNOASMS(
                                ownerActivity, phoneNumber), "AUTH", CPNOSMSCallBack,
                        Command.FRONT_RUN);

                  // A negative result means the request was not published. getErrorMessage turns that
                  // code into the toast text.
                  if (sendResult < 0) {
                    ToastUtility.showMessage(ownerActivity, getErrorMessage(sendResult));
                    ownerFunction.dismissProgressDialog();
                    // Sent without an obj, so the Handler re-enables the step without a second
                    // dialog; the toast already showed the error.
                    handler.sendEmptyMessage(HANDLER_SEND_BTN_ENABLE);
                }
            }
        });


          // The sample title gets one fifth of the width, e.g. 216 on a 1080-pixel-wide screen,
          // and each of the three sample lines gets the full width.
          UICalculator.setAutoText(sampleTitle = (TextView) layout_2.findViewById(R.id.sample_title), getMessageProperties(ownerActivity).getProperty("SAMPLE", ""), (int) (UICalculator.getWidth(ownerActivity) / 5.0f), UICalculator.getRatioWidth(ownerActivity, SAMPLE_TEXT_SIZE));
          UICalculator.setAutoText(smapleContent1 = (TextView) layout_2.findViewById(R.id.sample_content1), getMessageProperties(ownerActivity).getProperty("MOBILE_AUTHORIZE_SAMPLE_CONTENT1", ""), (int) (UICalculator.getWidth(ownerActivity)), UICalculator.getRatioWidth(ownerActivity, SAMPLE_TEXT_SIZE));
          UICalculator.setAutoText(smapleContent2 = (TextView) layout_2.findViewById(R.id.sample_content2), getMessageProperties(ownerActivity).getProperty("MOBILE_AUTHORIZE_SAMPLE_CONTENT2", ""), (int) (UICalculator.getWidth(ownerActivity)), UICalculator.getRatioWidth(ownerActivity, SAMPLE_TEXT_SIZE));
          UICalculator.setAutoText(smapleContent3 = (TextView) layout_2.findViewById(R.id.sample_content3), getMessageProperties(ownerActivity).getProperty("MOBILE_AUTHORIZE_SAMPLE_CONTENT3", ""), (int) (UICalculator.getWidth(ownerActivity)), UICalculator.getRatioWidth(ownerActivity, SAMPLE_TEXT_SIZE));


        final ImageView info = ((ImageView) layout_2.findViewById(R.id.info));

        // The info icon is a square of 25 design units scaled by screen width. Tapping it hides
        // the keyboard and opens a PopupDialog anchored to the icon.
        info.getLayoutParams().width = (int) UICalculator.getRatioWidth(ownerActivity, 25);
        info.getLayoutParams().height = (int) UICalculator.getRatioWidth(ownerActivity, 25);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.hiddenKeyboard(ownerActivity, mobileEdit);
                PopupDialog popupDialog = new PopupDialog(ownerActivity);


                popupDialog.show(v);
            }

        });

        resetMobileButton = (DratetoTextView) layout_2.findViewById(R.id.resetMobile);
        resetMobileButton.setBackgroundResource(SkinUtility
                .getColor(SkinKey.W05));
        resetMobileButton.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        resetMobileButton.setGravity(Gravity.CENTER);
        resetMobileButton.setText(getMessageProperties(ownerActivity).getProperty(
                "MOBILE_AUTHORIZE_RESET_PHONE_NO", ""));
        resetMobileButton.setTextSize(UICalculator.getRatioWidth(ownerActivity, BUTTON_TEXT_SIZE));

        // Returns to the number step. It re-enables the send button and hides the code section,
        // and through HANDLER_SEND_BTN_ENABLE makes the phone field editable again; that message
        // carries no obj, so no dialog appears.
        resetMobileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.hiddenKeyboard(ownerActivity, v);
                layout_2.findViewById(R.id.send).setEnabled(true);
                layout_2.findViewById(R.id.send).setClickable(true);
                layout_2.findViewById(R.id.inputConfirmCode).setVisibility(View.GONE);
                handler.sendEmptyMessage(HANDLER_SEND_BTN_ENABLE);
            }
        });


          confirmCodeEdit = (DratetoEditText) layout_2.findViewById(R.id.confirmCode);
          confirmCodeEdit.setTextColor(Color.BLACK);
          // The code field takes digits only, matching the numeric codes the auto-fill path
          // accepts.
          confirmCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
          confirmCodeEdit.setHint(getMessageProperties(ownerActivity).getProperty("MOBILE_AUTHORIZE_HINT", ""));
          confirmCodeEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(ownerActivity, EDITEXT_TEXT_SIZE));

        sendConfirmCodeButton = (DratetoTextView) layout_2.findViewById(R.id.sendConfirmCode);
        sendConfirmCodeButton.setBackgroundResource(SkinUtility
                .getColor(SkinKey.W03));
        sendConfirmCodeButton.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        sendConfirmCodeButton.setGravity(Gravity.CENTER);
        sendConfirmCodeButton.setText(getMessageProperties(ownerActivity).getProperty("MOBILE_AUTHORIZE_OK_SEND", ""));
        sendConfirmCodeButton.setTextSize(UICalculator.getRatioWidth(ownerActivity, BUTTON_TEXT_SIZE));
        // Submits the code. Anything under four characters is rejected with the code-error dialog
        // and nothing is sent, e.g. "123" is rejected while "1234" goes ahead.
        sendConfirmCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utility.hiddenKeyboard(ownerActivity, v);

                String tempConfirmCode = confirmCodeEdit.getText().toString();

                if(tempConfirmCode.length() < 4) {
                    DialogUtility
                            .showSimpleAlertDialog(
                                    ownerActivity,
                                    getMessageProperties(
                                            ownerActivity)
                                            .getProperty(
                                                    "MOBILE_AUTHORIZE_CODE_ERROR",
                                                    ""),
                                    new DialogInterface.OnClickListener() {
                                        @SuppressLint("WrongViewCast")
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            LinearLayout progress1 = (LinearLayout) ownerActivity
                                                    .findViewById(R.id.progress1);
                                            dialog.dismiss();
                                        }
                                    }).show();
                    return;
                }

                // disable the confirm code input while the request is pending
                handler.sendEmptyMessage(3);

                String zeroString = "";
                // GSN and Gstk are read from the stored custom-stock data. A null or empty value
                // is replaced with zeroString, so getCPNOAUTH never receives null.
                String GSNString = CustomStockUtilityV3
                        .getCustomStockData(ownerActivity).GSN;
                if (GSNString == null || GSNString.equals("")) {
                    GSNString = zeroString;
                }
                String GstkString = CustomStockUtilityV3
                        .getCustomStockData(ownerActivity).Gstk;
                if (GstkString == null || GstkString.equals("")) {
                    GstkString = zeroString;
                }

                // Uses the phone field's current text, which has stayed locked since the SMS step
                // unless reset was pressed, together with the typed code.
                int sendResult = PublishTelegram.getInstance().publishQueryTelegram(
                        "S", FunctionTelegram.getInstance().getCPNOAUTH(
                                ownerActivity, mobileEdit.getText().toString(),
                                tempConfirmCode, GSNString, GstkString),
                        "AUTH", new ICallback() {

                            @Override
                            public void callback(TelegramData cb) {
                            	// A non-zero gatewayCode or peterCode means the exchange itself
                            	// failed: message 4 unlocks the code section and shows cb.message.
                            	// The content is parsed only when both codes are zero.
                            	if (cb.gatewayCode == 0 && cb.peterCode == 0) {
                            		
                            	}else{
                            		Message message = new Message();
                        			message.what = 4;
                        			message.obj = cb.message;
                        			handler.sendMessage(message);
                        			return;
                            	}
                                byte[] data = cb.content;
                                // first line holds the result code, second line the error text, each after a two-char prefix
                                String []receiver = Utility.readString(data).split("\n");
                                // Worked example: content "xx0\r\nxxText" gives a first line of
                                // "xx0\r". Dropping the carriage return leaves "xx0", whose tail
                                // after two characters is "0", so the code is accepted. Any other
                                // tail posts message 4 with "Text", the second line minus its
                                // first two characters, as the dialog text.
                                receiver[0] = receiver[0].split("\r")[0];
                                if (!(receiver[0].subSequence(2,
                                        receiver[0].length())
                                        .toString()).equals("0")) {
                                    Message message = new Message();
                                    message.what = 4;
                                    message.obj = receiver[1]
                                            .subSequence(2, receiver[1].length());
                                    handler.sendMessage(message);
                                    return;
                                }
                                // On success, FIRST_INTO_MOBILE_AUTHORIZE is set to false, both
                                // custom-stock stores are cleared and the number is saved with
                                // CommonInfo.uniqueID. All of this finishes before the finish
                                // message is posted, so the success dialog appears only after
                                // local state has changed.
                                SharePreferenceManager preferenceManager = new SharePreferenceManager(
                                        ownerActivity);
                                preferenceManager
                                        .loadPreference();
                                preferenceManager
                                        .putBoolean(
                                                SharePreferenceKey.FIRST_INTO_MOBILE_AUTHORIZE,
                                                false);
                                CustomStockUtilityV3.DeleteData(ownerActivity);
                                CustomStockUtilityV2.clearCustomData();
                                MobileAuth.saveUniquePhone(
                                        ownerActivity,
                                        mobileEdit.getText()
                                                .toString(),
                                        CommonInfo.uniqueID);
                                handler.sendEmptyMessage(HANDLER_AUTHORZE_FINISH);
                            }

                            @Override
                            public void callbackTimeout() {
                                // Message 4 with no obj makes the Handler show the
                                // WITH_SERVER_EXCHANGE_DATA_TIMEOUT text in its dialog.
                                handler.sendEmptyMessage(4);
                            }
                        }, Command.FRONT_RUN);

                  // A publish failure both toasts the error and sends message 4 with the same
                  // text, so the code section unlocks and a dialog repeats the message.
                  if (sendResult < 0) {
                    ToastUtility.showMessage(ownerActivity, getErrorMessage(sendResult));
                    ownerFunction.dismissProgressDialog();
                    Message unlockMessage = new Message();
                    unlockMessage.what = 4;
                    unlockMessage.obj = getErrorMessage(sendResult);
                    handler.sendMessage(unlockMessage);
                }
            }
        });

        Button ignore = (DratetoButton) layout_2.findViewById(R.id.ignore);
        ignore.setContentDescription("略過電話認證");
        // INVISIBLE hides the skip button but keeps its layout space, so the other views do not
        // shift when coming from system settings.
        ignore.setVisibility(AppInfo.isFromeSystemSettingToAuthorize ? View.INVISIBLE : View.VISIBLE);
        ignore.setBackgroundResource(SkinUtility.getColor(SkinKey.W03));
        ignore.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(ownerActivity, BUTTON_TEXT_SIZE));
        ignore.setText(getMessageProperties(ownerActivity).getProperty("MOBILE_AUTHORIZE_IGNORE", ""));
        ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks FIRST_INTO_MOBILE_AUTHORIZE false, as a successful authorization does,
                // then leaves the same way the success dialog does: pop when this is the first
                // authorization, otherwise run the login flow.
                SharePreferenceManager preferenceManager = new SharePreferenceManager(
                        ownerActivity);
                preferenceManager
                        .loadPreference();
                preferenceManager
                        .putBoolean(
                                SharePreferenceKey.FIRST_INTO_MOBILE_AUTHORIZE,
                                false);
                if (AppInfo.isFirstMobileAuthorize) {
                    getFragmentManager().popBackStack();
                } else {
                    doDratetoLogin();
                }
            }
        });
        return layout_2;
    }

    /**
     * Handles the SMS-request reply, using the same two-line format as the code reply. It only
     * posts messages: result "0" reveals code entry, while a transport error or any other result
     * re-enables the number step with the error text as msg.obj, so a dialog explains it.
     */
    private ICallback CPNOSMSCallBack = new ICallback() {

        @Override
        public void callback(TelegramData cb) {
        	if (cb.gatewayCode == 0 && cb.peterCode == 0) {
        		
        	}else{
        		Message message = new Message();
    			message.what = HANDLER_SEND_BTN_ENABLE;
    			message.obj = cb.message;
    			handler.sendMessage(message);
    			return;
        	}
        	
            byte[] data = cb.content;
            String []receiver = Utility.readString(data).split("\n");
            receiver[0] = receiver[0].split("\r")[0];
            if (receiver[0].subSequence(2, receiver[0].length()).toString()
                    .equals("0")) {
                handler.sendEmptyMessage(HANDLER_SHOW_INPUT_CONFIRM);
            } else {
                Message message = new Message();
                message.what = HANDLER_SEND_BTN_ENABLE;
                message.obj = receiver[1].subSequence(2,
                        receiver[1].length());
                handler.sendMessage(message);
            }
        }

        @Override
        public void callbackTimeout() {
            // ENABLE is queued before TIMEOUT, so the step is unlocked first; TIMEOUT then clears
            // whatever else is still pending and shows the timeout toast.
            handler.sendEmptyMessage(HANDLER_SEND_BTN_ENABLE);
            handler.sendEmptyMessage(HANDLER_CALLBACK_TIMEOUT);
        }

    };

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the fragment. Network callbacks change widgets only by posting here.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_SHOW_INPUT_CONFIRM:
                    // Reveals the code section and clears any code left from an earlier attempt,
                    // so a new SMS always starts with an empty field.
                    layout_2.findViewById(R.id.inputConfirmCode).setVisibility(
                            View.VISIBLE);
                    confirmCodeEdit.setText("");
                    break;
                case HANDLER_CALLBACK_TIMEOUT:
                    ownerFunction.dismissProgressDialog();
                    // Drops every pending message and runnable on this handler, so nothing queued
                    // before the timeout runs after it.
                    handler.removeCallbacksAndMessages(null);

                    ToastUtility.showMessage(ownerActivity, getMessageProperties(ownerActivity).getProperty(
                            "WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    break;
                // Locks the number step: the send button ignores taps and the phone field can no
                // longer gain focus.
                case HANDLER_SEND_BTN_DISENABLE:
                    sendSMSButton.setEnabled(false);
                    sendSMSButton.setClickable(false);
                    mobileEdit.setFocusableInTouchMode(false);
                    mobileEdit.setFocusable(false);
                    break;
                // Unlocks the number step. A non-null obj is an error text from a failed reply and
                // is shown in a dismiss-only dialog.
                case HANDLER_SEND_BTN_ENABLE:
                    sendSMSButton.setEnabled(true);
                    sendSMSButton.setClickable(true);
                    mobileEdit.setFocusableInTouchMode(true);
                    mobileEdit.setFocusable(true);
                    if (msg.obj != null) {
                        DialogUtility.showSimpleAlertDialog(ownerActivity,
                                msg.obj.toString(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                    break;
                // Locks the code step during a request, including the reset button, so the number
                // cannot be changed while the code is being checked.
                case 3:
                    sendConfirmCodeButton.setEnabled(false);
                    resetMobileButton.setEnabled(false);
                    confirmCodeEdit.setFocusableInTouchMode(false);
                    confirmCodeEdit.setFocusable(false);
                    break;
                // Unlocks the code step and always shows a dialog: the obj text when present,
                // otherwise the server-timeout text.
                case 4:
                    sendConfirmCodeButton.setEnabled(true);
                    resetMobileButton.setEnabled(true);
                    confirmCodeEdit.setFocusableInTouchMode(true);
                    confirmCodeEdit.setFocusable(true);
                    if (msg.obj != null) {
                        DialogUtility.showSimpleAlertDialog(ownerActivity,
                                msg.obj.toString(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else {
                        DialogUtility.showSimpleAlertDialog(ownerActivity,
                                getMessageProperties(ownerActivity).getProperty(
                                        "WITH_SERVER_EXCHANGE_DATA_TIMEOUT",
                                        ""),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                    break;
                case HANDLER_AUTHORZE_FINISH:
                    // On OK, the progress1 view in the activity is made visible before the dialog
                    // is dismissed and the screen either pops or starts the login flow.
                    DialogUtility.showOneButtonAlertDialog(ownerActivity, -999,
                            getMessageProperties(ownerActivity).getProperty("HINT", ""),
                            getMessageProperties(ownerActivity).getProperty(
                                    "PHONE_NUMBER_AUTHORIZE_SUCCESS", ""),
                            getMessageProperties(ownerActivity).getProperty("OK", ""),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    LinearLayout progress1 = (LinearLayout) ownerActivity.findViewById(R.id.progress1);
                                    progress1.setVisibility(View.VISIBLE);
                                    dialog.dismiss();
                                    if (AppInfo.isFirstMobileAuthorize) {
                                        getFragmentManager().popBackStack();
                                    } else {
                                        doDratetoLogin();
                                    }
                                }
                            }, false).show();
                    break;
                case HANDLER_RECEIVER_CONFIRM_CODE_MESSAGE:
                    String content = "";
                    if (msg.obj != null)
                          content = msg.obj.toString();
                    // Fills the field only on an exact length match; with a configured length of
                    // 6, "123456" is filled in and "12345" is ignored.
                    if (content != null && content.length() == CONFIRM_CODE_LENGTH){
                          confirmCodeEdit.setText(content);
                    }
                    break;
            }
        }

    };

    /**
     * From system settings it clears the flag and pops only this screen. Otherwise it saves both
     * behavior logs and optionally starts OnFinishService before finishing and calling
     * System.exit(0); the saves come first because exit ends the process immediately.
     */
    private void goBack() {
        if (AppInfo.isFromeSystemSettingToAuthorize) {
            AppInfo.isFromeSystemSettingToAuthorize = false;
            getFragmentManager().popBackStack();
        } else {
            BehaviorUtility.getInstance().saveBehaviorToDB();
            AdsBehaviorUtility.getInstance().saveBehaviorToDB();
            if (CommonInfo.enableAfterService) {
                ownerActivity.startService(new Intent(ownerActivity, OnFinishService.class));
            }
            ownerActivity.finish();
            System.exit(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed by returning true, so the base class never handles it and goBack is the
        // only effect.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

      @Override
      public boolean softKeyBoardLockScreen() {
  		return false;
  	}
}
