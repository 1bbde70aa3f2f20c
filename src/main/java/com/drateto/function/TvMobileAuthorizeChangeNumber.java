/*
 * Runs a TV phone-number authorization screen in two steps. An on-screen ten-key keypad writes
 * into either the phone field or the verification-code field, chosen by isPhoneNumberFocus. The
 * first confirm press checks the phone number and publishes a telegram asking for an SMS code; a
 * reply with status "0" reveals the code area and moves keypad input there. The second confirm
 * press sends the number, the code and two device values; on success it stores the number and
 * shows a completion popup that either goes back or starts a login flow. Network callbacks and the
 * layout listener post what-codes to one shared Handler, which shows the popups, toasts and layout
 * changes.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.network.DratetoLogin;
import com.drateto.function.object.AppInfo;
import com.drateto.function.util.CustomStockUtilityV3;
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
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

/**
 * Precondition: onCreateView must have run before any handler message, key press or back key is
 * processed, because every branch uses views and popups assigned there.
 */
public class TvMobileAuthorizeChangeNumber extends BaseFragment {
    private final boolean DEBUG = false;
    private static String TAG = TvMobileAuthorizeChangeNumber.class.getSimpleName();
    /**
     * Upper bound on phone number length enforced by the digit keys. It allows the 10-digit Taiwan,
     * 13-digit mainland and 11-digit Hong Kong examples shown on screen.
     */
    private final int MAX_NUM_DIGIT = 13; // 最大可输入的长度
    /**
     * Code length: the digit keys stop at 4 and the confirm key rejects fewer than 4, so only
     * 4-digit codes are sent.
     */
    private final int MAX_CONFIRM_DIGIT = 4; // 驗證碼
    /**
     * Routes keypad input. True sends digits, clear and confirm to the phone field. Only
     * HANDLER_SHOW_INPUT_CONFIRM sets it to false and no shown code sets it back, so once the code
     * area appears the keypad edits only the code field.
     */
    private boolean isPhoneNumberFocus = true; // 是否電話焦點

    /**
     * 數字鍵盤
     */
    private LinearLayout keyBoardView;

    /**
     * Exit-confirmation popup, built in onCreateView and shown through HANDLER_EXITAPP when goBack
     * takes its exit path.
     */
    private PopupWindow popupWindow;

    /**
     * Keypad container size, recorded by the one-shot global layout listener. Both are 0 until the
     * first layout pass, which is why resetLayout runs only after that listener posts
     * HANDLER_RESET_LAYOUT.
     */
    private int keyWidth, keyHeight;

    private Button number0,number1,number2,number3,number4;
    private Button number5,number6,number7,number8,number9;
    private Button yesExit,noExit;

    private TextView clear,sure;

    private View exitView;

    private LinearLayout contentView;
    /**
     * Screen size from UICalculator, cached as ints in onCreateView. Most sizes on the screen are
     * integer fractions of these two values.
     */
    private int mWidth,mHeight;

    private TextView title;
    private ImageView logo;
    private TextView telephoneTxt,confirmTxt,ps1;
    private EditText telephoneEdit;
    private EditText confirmEdit;
    private TextView example1,example2,example3,example4,example5;
    /**
     * Root view inflated in onCreateView and returned from it. It is also the anchor on which
     * every popup is centred.
     */
    private View layout_2;
    /**
     * Verification-code area. It stays invisible until the SMS request succeeds.
     */
    private RelativeLayout tvConfirmLayout;

    /**
     * Container around the keypad. It is sized like the content area and made visible when the
     * phone field is clicked.
     */
    private RelativeLayout keyboardOutsideLayout;

    /**
     * dialogWindow shows validation errors and server text through message. successWindow shows
     * the completion text through okMessage, and its button leaves the screen.
     */
    private PopupWindow dialogWindow,successWindow;
    private TextView message,okMessage;
    private Button sureBtn,okBtn;
    private View sureView, okView;
    /**
     * What-codes for the handler. Each network outcome maps to one code. SHOW_INPUT_CONFIRM and
     * AUTHORZE_FINISH are the two success steps, SEND_BTN_ENABLE carries failure text for the SMS
     * request, and CONFIRN_TIMEOUT carries failure text, or nothing on timeout, for the code
     * check.
     */
    private final int HANDLER_EXITAPP = 0;
    private final int HANDLER_RESET_LAYOUT = 1;
    private final int HANDLER_CALLBACK_TIMEOUT = 2;
    private final int HANDLER_SHOW_INPUT_CONFIRM = 3;
    private final int HANDLER_SEND_BTN_ENABLE = 4;
    private final int HANDLER_CONFIRN_TIMEOUT = 5;
    private final int HANDLER_AUTHORZE_FINISH = 6;
    /**
     * Built with only a Callback, so it dispatches on the looper of the thread that constructs the
     * fragment. Each known code returns true, and any other code returns false so the message is
     * not treated as handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case HANDLER_EXITAPP :
                    // Shows the exit popup centred on the root view. The null check skips the
                    // message if the popup has not been built yet.
                    if(popupWindow!=null){
                        popupWindow.showAtLocation(layout_2, Gravity.CENTER,0,0);
                        // Popups are created without a size, so update sets it after showing: 3/8
                        // of screen width by 2/7 of height. On a 1920x1080 screen that is 720 by
                        // 308, since 1080*2/7 = 308.57 is truncated by the int cast.
                        popupWindow.update((int)(UICalculator.getWidth(activity)*3/8f),
                                (int)(UICalculator.getHeight(activity)*2/7f));
					}

                    return true;
                case HANDLER_RESET_LAYOUT :
                    // Posted by the layout listener once keyWidth is known, so the key text is
                    // fitted to the measured keypad.
                    resetLayout();
                    return true;
                case HANDLER_CALLBACK_TIMEOUT :
                    // Timeout of the SMS request. Dismisses the progress dialog, then clears every
                    // pending message and callback on this handler before showing the timeout
                    // toast, so nothing still queued is delivered afterwards.
                    host.dismissProgressDialog();
                    handler.removeCallbacksAndMessages(null);
                    ToastUtility.showMessage(activity,
                            messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                    return true;
                case HANDLER_SHOW_INPUT_CONFIRM :
                    // Reveals and empties the code field and gives it focus. It then makes the
                    // phone field unfocusable and switches keypad routing, so D-pad focus and key
                    // presses go only to the code from now on.
                    tvConfirmLayout.setVisibility(View.VISIBLE);
                    confirmEdit.setText("");
                    confirmEdit.setFocusable(true);
                    confirmEdit.requestFocus();
                    telephoneEdit.setFocusable(false);
                    isPhoneNumberFocus = false;
                    return true;
                case HANDLER_SEND_BTN_ENABLE :
                    // Shows the failure text of the SMS request in dialogWindow. A message with a
                    // null obj shows nothing.
                    if (msg.obj != null) {
                        message.setText(msg.obj.toString());
                        if(dialogWindow!=null) {
                            dialogWindow.showAtLocation(layout_2, Gravity.CENTER,0,0);
                            dialogWindow.update((int)(UICalculator.getWidth(activity)*3/8f),
                                    (int)(UICalculator.getHeight(activity)*2/7f));
                        }
                    }
                    return true;
                case HANDLER_CONFIRN_TIMEOUT :
                    // Used for code-check failures and for the code-check timeout. The code field
                    // is made focusable again first, so it can be re-entered after the popup
                    // closes.
                    confirmEdit.setFocusableInTouchMode(true);
                    confirmEdit.setFocusable(true);
                    if (msg.obj != null) {
                        message.setText(msg.obj.toString());
                        if(dialogWindow!=null) {
                            dialogWindow.showAtLocation(layout_2, Gravity.CENTER,0,0);
                            dialogWindow.update((int)(UICalculator.getWidth(activity)*3/8f),
                                    (int)(UICalculator.getHeight(activity)*2/7f));
                        }
                    } else {
                        // A null obj comes from callbackTimeout. The two string pieces join into
                        // the same timeout key used for the toast above, with "" as the default.
                        message.setText(messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_" +
                                "TIMEOUT", ""));
                        if(dialogWindow!=null) {
                            dialogWindow.showAtLocation(layout_2, Gravity.CENTER,0,0);
                            dialogWindow.update((int)(UICalculator.getWidth(activity)*3/8f),
                                    (int)(UICalculator.getHeight(activity)*2/7f));
                        }
                    }
                    return true;
                case HANDLER_AUTHORZE_FINISH :
                    // Completion text, with "" if the key is missing. The follow-up action belongs
                    // to okBtn.
                    okMessage.setText(
                            messageProperties.getProperty("PHONE_NUMBER_AUTHORIZE_SUCCESS", ""));
                    if(successWindow!=null) {
                        successWindow.showAtLocation(layout_2, Gravity.CENTER,0,0);
                        successWindow.update((int)(UICalculator.getWidth(activity)*3/8f),
                                (int)(UICalculator.getHeight(activity)*2/7f));
                    }
                    return true;
            }
            return false;
        }
    });

    /**
     * Back handling. When a unique phone is already stored and the screen was opened from system
     * settings, it clears that flag and pops this fragment. Otherwise it posts HANDLER_EXITAPP to
     * ask whether to exit the app.
     */
    private void goBack() {
        if (MobileAuth.getUniquePhone().length()>0
                && AppInfo.isFromeSystemSettingToAuthorize) {
            AppInfo.isFromeSystemSettingToAuthorize = false;
            getFragmentManager().popBackStack();
        } else {
            handler.sendEmptyMessage(HANDLER_EXITAPP);
        }
    }

    /**
     * Fits the text of the twelve keys to the measured keypad. In the width argument, the cast and
     * the integer division bind before the subtraction: with keyWidth 384 and a ratio of 1.5 it is
     * 384 - (int)(42)/3 = 370. Digit keys use text ratio 14 and the two word keys use 10.
     */
    private void resetLayout(){
        UICalculator.setAutoText(number0, "0", keyWidth - (int) (UICalculator.getRatioWidth(activity,
                1) * 28f) / 3,
                UICalculator.getRatioWidth(activity,
                        14), Color.BLACK);
        UICalculator.setAutoText(number1, "1", keyWidth - (int) (UICalculator.getRatioWidth(activity,
                1) * 28f) / 3,
                UICalculator.getRatioWidth(activity,
                        14), Color.BLACK);
        UICalculator.setAutoText(number2, "2", keyWidth - (int) (UICalculator.getRatioWidth(activity,
                1) * 28f) / 3,
                UICalculator.getRatioWidth(activity,
                        14), Color.BLACK);
        UICalculator.setAutoText(number3, "3", keyWidth - (int) (UICalculator.getRatioWidth(activity,
                1) * 28f) / 3,
                UICalculator.getRatioWidth(activity,
                        14), Color.BLACK);
        UICalculator.setAutoText(number4, "4", keyWidth - (int) (UICalculator.getRatioWidth(activity,
                1) * 28f) / 3,
                UICalculator.getRatioWidth(activity,
                        14), Color.BLACK);
        UICalculator.setAutoText(number5, "5", keyWidth - (int) (UICalculator.getRatioWidth(activity,
                1) * 28f) / 3,
                UICalculator.getRatioWidth(activity,
                        14), Color.BLACK);
        UICalculator.setAutoText(number6, "6", keyWidth - (int) (UICalculator.getRatioWidth(activity,
                1) * 28f) / 3,
                UICalculator.getRatioWidth(activity,
                        14), Color.BLACK);
        UICalculator.setAutoText(number7, "7", keyWidth - (int) (UICalculator.getRatioWidth(activity,
                1) * 28f) / 3,
                UICalculator.getRatioWidth(activity,
                        14), Color.BLACK);
        UICalculator.setAutoText(number8, "8", keyWidth - (int) (UICalculator.getRatioWidth(activity,
                1) * 28f) / 3,
                UICalculator.getRatioWidth(activity,
                        14), Color.BLACK);
        UICalculator.setAutoText(number9, "9", keyWidth - (int) (UICalculator.getRatioWidth(activity,
                1) * 28f) / 3,
                UICalculator.getRatioWidth(activity,
                        14), Color.BLACK);
        UICalculator.setAutoText(clear, "刪除", keyWidth - (int) (UICalculator.getRatioWidth(activity,
                1) * 28f) / 3,
                UICalculator.getRatioWidth(activity,
                        10), Color.BLACK);
        UICalculator.setAutoText(sure, "確認", keyWidth - (int) (UICalculator.getRatioWidth(activity,
                1) * 28f) / 3,
                UICalculator.getRatioWidth(activity,
                        10), Color.BLACK);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Hides the action bar again once the activity exists; onCreateView already hides it
        // earlier.
        super.onActivityCreated(savedInstanceState);
        getActionBarCompat().hide();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Loads both property sets as soon as the activity is known, so they exist before
        // onCreateView, the handler and the login flow read them.
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
    }

    /**
     * Wires the keypad. Each digit key appends to the field chosen by isPhoneNumberFocus, up to
     * its cap, and moves the cursor to the end. Clear empties the chosen field, and confirm runs
     * the current network step. Must run after onCreateView has looked up all keys and edit
     * fields.
     */
    private void setClick(){
        // 输入1
        number1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPhoneNumberFocus) {
                    // The length is checked before appending, so the field can never exceed
                    // MAX_NUM_DIGIT; at 13 digits, further presses only show a toast.
                    if (telephoneEdit.getText().length() < MAX_NUM_DIGIT) {
                        // Builds the new text, sets it, and then places the cursor after the last
                        // digit so the field shows the end of the number.
                        String number = telephoneEdit.getText() + "1";
                        telephoneEdit.setText(number);
                        telephoneEdit.setSelection(number.length());
                    } else {
                        ToastUtility.showMessage(activity, "超過可輸入的長度");
                    }
                } else {
                    // Code branch. With "1234" already entered, a fifth press shows a toast
                    // instead of appending.
                    if (confirmEdit.getText().length() < MAX_CONFIRM_DIGIT) {
                        String number = confirmEdit.getText() + "1";
                        confirmEdit.setText(number);
                        confirmEdit.setSelection(number.length());
                    } else {
                        ToastUtility.showMessage(activity, "超過可輸入的長度");
                    }
                }
            }
        });

        // 输入2
        number2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPhoneNumberFocus) {
                    // Example: "093599999" (9 digits) plus this key becomes "0935999992" (10
                    // digits), still under the 13-digit cap.
                    if (telephoneEdit.getText().length() < MAX_NUM_DIGIT) {
                        String number = telephoneEdit.getText() + "2";
                        telephoneEdit.setText(number);
                        telephoneEdit.setSelection(number.length());
                    } else {
                        ToastUtility.showMessage(activity, "超過可輸入的長度");
                    }
                } else {
                    if (confirmEdit.getText().length() < MAX_CONFIRM_DIGIT) {
                        String number = confirmEdit.getText() + "2";
                        confirmEdit.setText(number);
                        confirmEdit.setSelection(number.length());
                    } else {
                        ToastUtility.showMessage(activity, "超過可輸入的長度");
                    }
                }
            }
        });

        // 输入3
        number3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPhoneNumberFocus) {
                    // Same cap check as the other digit keys. At 13 digits, as in "8613999999999",
                    // this press only shows a toast.
                    if (telephoneEdit.getText().length() < MAX_NUM_DIGIT) {
                        String number = telephoneEdit.getText() + "3";
                        telephoneEdit.setText(number);
                        telephoneEdit.setSelection(number.length());
                    } else {
                        ToastUtility.showMessage(activity, "超過可輸入的長度");
                    }
                } else {
                    if (confirmEdit.getText().length() < MAX_CONFIRM_DIGIT) {
                        String number = confirmEdit.getText() + "3";
                        confirmEdit.setText(number);
                        confirmEdit.setSelection(number.length());
                    } else {
                        ToastUtility.showMessage(activity, "超過可輸入的長度");
                    }
                }
            }
        });

        // 输入4
        number4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPhoneNumberFocus) {
                    // Digit keys differ only in the appended character. Any change to the caps or
                    // routing must be made in all ten listeners.
                    if (telephoneEdit.getText().length() < MAX_NUM_DIGIT) {
                        String number = telephoneEdit.getText() + "4";
                        telephoneEdit.setText(number);
                        telephoneEdit.setSelection(number.length());
                    } else {
                        ToastUtility.showMessage(activity, "超過可輸入的長度");
                    }
                } else {
                    if (confirmEdit.getText().length() < MAX_CONFIRM_DIGIT) {
                        String number = confirmEdit.getText() + "4";
                        confirmEdit.setText(number);
                        confirmEdit.setSelection(number.length());
                    } else {
                        ToastUtility.showMessage(activity, "超過可輸入的長度");
                    }
                }
            }
        });

        // 输入5
        number5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPhoneNumberFocus) {
                    // Nothing here checks whether the digit makes a valid number. That check
                    // happens only when confirm is pressed.
                    if (telephoneEdit.getText().length() < MAX_NUM_DIGIT) {
                        String number = telephoneEdit.getText() + "5";
                        telephoneEdit.setText(number);
                        telephoneEdit.setSelection(number.length());
                    } else {
                        ToastUtility.showMessage(activity, "超過可輸入的長度");
                    }
                } else {
                    if (confirmEdit.getText().length() < MAX_CONFIRM_DIGIT) {
                        String number = confirmEdit.getText() + "5";
                        confirmEdit.setText(number);
                        confirmEdit.setSelection(number.length());
                    } else {
                        ToastUtility.showMessage(activity, "超過可輸入的長度");
                    }
                }
            }
        });

        // 输入6
        number6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPhoneNumberFocus) {
                    // Appends to the field's current text as a string, so digits are never
                    // reformatted or reordered.
                    if (telephoneEdit.getText().length() < MAX_NUM_DIGIT) {
                        String number = telephoneEdit.getText() + "6";
                        telephoneEdit.setText(number);
                        telephoneEdit.setSelection(number.length());
                    } else {
                        ToastUtility.showMessage(activity, "超過可輸入的長度");
                    }
                } else {
                    if (confirmEdit.getText().length() < MAX_CONFIRM_DIGIT) {
                        String number = confirmEdit.getText() + "6";
                        confirmEdit.setText(number);
                        confirmEdit.setSelection(number.length());
                    } else {
                        ToastUtility.showMessage(activity, "超過可輸入的長度");
                    }
                }
            }
        });

        // 输入7
        number7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPhoneNumberFocus) {
                    // While the code area is showing, this branch is never taken, because
                    // isPhoneNumberFocus stays false.
                    if (telephoneEdit.getText().length() < MAX_NUM_DIGIT) {
                        String number = telephoneEdit.getText() + "7";
                        telephoneEdit.setText(number);
                        telephoneEdit.setSelection(number.length());
                    } else {
                        ToastUtility.showMessage(activity, "超過可輸入的長度");
                    }
                } else {
                    if (confirmEdit.getText().length() < MAX_CONFIRM_DIGIT) {
                        String number = confirmEdit.getText() + "7";
                        confirmEdit.setText(number);
                        confirmEdit.setSelection(number.length());
                    } else {
                        ToastUtility.showMessage(activity, "超過可輸入的長度");
                    }
                }
            }
        });

        // 输入8
        number8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPhoneNumberFocus) {
                    // Same append-and-cap logic, applied here to the digit 8.
                    if (telephoneEdit.getText().length() < MAX_NUM_DIGIT) {
                        String number = telephoneEdit.getText() + "8";
                        telephoneEdit.setText(number);
                        telephoneEdit.setSelection(number.length());
                    } else {
                        ToastUtility.showMessage(activity, "超過可輸入的長度");
                    }
                } else {
                    if (confirmEdit.getText().length() < MAX_CONFIRM_DIGIT) {
                        String number = confirmEdit.getText() + "8";
                        confirmEdit.setText(number);
                        confirmEdit.setSelection(number.length());
                    } else {
                        ToastUtility.showMessage(activity, "超過可輸入的長度");
                    }
                }
            }
        });

        // 输入9
        number9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPhoneNumberFocus) {
                    // Same append-and-cap logic, applied here to the digit 9.
                    if (telephoneEdit.getText().length() < MAX_NUM_DIGIT) {
                        String number = telephoneEdit.getText() + "9";
                        telephoneEdit.setText(number);
                        telephoneEdit.setSelection(number.length());
                    } else {
                        ToastUtility.showMessage(activity, "超過可輸入的長度");
                    }
                } else {
                    if (confirmEdit.getText().length() < MAX_CONFIRM_DIGIT) {
                        String number = confirmEdit.getText() + "9";
                        confirmEdit.setText(number);
                        confirmEdit.setSelection(number.length());
                    } else {
                        ToastUtility.showMessage(activity, "超過可輸入的長度");
                    }
                }
            }
        });

        // 输入0
        number0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPhoneNumberFocus) {
                    // Zero may be the first digit and is kept as text, so a leading zero, as in
                    // the 10-digit example, survives.
                    if (telephoneEdit.getText().length() < MAX_NUM_DIGIT) {
                        String number = telephoneEdit.getText() + "0";
                        telephoneEdit.setText(number);
                        telephoneEdit.setSelection(number.length());
                    } else {
                        ToastUtility.showMessage(activity, "超過可輸入的長度");
                    }
                } else {
                    if (confirmEdit.getText().length() < MAX_CONFIRM_DIGIT) {
                        String number = confirmEdit.getText() + "0";
                        confirmEdit.setText(number);
                        confirmEdit.setSelection(number.length());
                    } else {
                        ToastUtility.showMessage(activity, "超過可輸入的長度");
                    }
                }
            }
        });

        // 刪除
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the whole field rather than removing one digit. Position 0 is the only
                // valid cursor position on empty text.
                if (isPhoneNumberFocus) {
                    telephoneEdit.setText("");
                    telephoneEdit.setSelection(0);
                } else {
                    confirmEdit.setText("");
                    confirmEdit.setSelection(0);
                }
            }
        });

        // 確認
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPhoneNumberFocus) {
                    // 隱藏鍵盤
                    Utility.hiddenKeyboard(activity,v);

                    // The phone number goes to the request exactly as typed, with no prefix added
                    // or stripped.
                    String mobilePhoneNum = telephoneEdit.getText().toString();
                    // 偵測行動電話正確性
                    if (!PhoneNumberUtility.checkMobilePhoneNumber(mobilePhoneNum)) {
                        // An invalid number shows the error text and sends nothing. The field
                        // keeps its text, so the user can clear it and retype.
                        message.setText(messageProperties.getProperty(
                                "MOBILE_AUTHORIZE_PHONE_NO_ERROR", ""));
                        if(dialogWindow!=null) {
                            dialogWindow.showAtLocation(layout_2, Gravity.CENTER,0,0);
                            dialogWindow.update((int)(UICalculator.getWidth(activity)*3/8f),
                                    (int)(UICalculator.getHeight(activity)*2/7f));
                        }

                    } else {
                        // Publishes the SMS-code request, built from the typed number, and handles
                        // the reply in the callback below. The literal arguments and
                        // Command.FRONT_RUN are passed as they stand.
                        int result = PublishTelegram.getInstance().publishQueryTelegram(
                                "S",
                                FunctionTelegram.getInstance().getCPNOASMS(activity, mobilePhoneNum),
                                "AUTH",
                                new ICallback() {
                                    @Override
                                    public void callback(TelegramData data) {
                                        // A reply is parsed only when both gatewayCode and
                                        // peterCode are 0. Otherwise its message text is shown
                                        // through SEND_BTN_ENABLE.
                                        if (data.gatewayCode == 0 && data.peterCode == 0) {
                                            // 無交易錯誤時，顯示回傳結果
                                            String content = Utility.readString(data.content);

                                            String HResult[] = content.split("\n");
                                            HResult[0] = HResult[0].split("\r")[0];

                                            String h01 = HResult[0].subSequence(2, HResult[0]
                                                    .length()).toString();

                                            // Status "0" moves on to the code step. Any other
                                            // status, such as "1", needs a second line, whose text
                                            // after its first two characters becomes the popup
                                            // message.
                                            if (h01.equals("0")) {
                                                handler.sendEmptyMessage(HANDLER_SHOW_INPUT_CONFIRM);
                                            } else {
                                                Message msg = new Message();
                                                msg.what = HANDLER_SEND_BTN_ENABLE;
                                                msg.obj = HResult[1].subSequence(2, HResult[1]
                                                        .length());
                                                handler.sendMessage(msg);
                                            }
                                        } else {
                                            Message msg = new Message();
                                            msg.what = HANDLER_SEND_BTN_ENABLE;
                                            msg.obj = data.message;
                                            handler.sendMessage(msg);
                                        }
                                    }

                                    @Override
                                    public void callbackTimeout() {
                                        // An SMS-request timeout goes to the handler, which also
                                        // clears the handler's queue.
                                        handler.sendEmptyMessage(HANDLER_CALLBACK_TIMEOUT);
                                    }
                                }, Command.FRONT_RUN);
                        // A negative return from publishing is reported at once with
                        // getErrorMessage, and the progress dialog is dismissed.
                        if (result < 0) {
                            ToastUtility.showMessage(activity, getErrorMessage(result));
                            host.dismissProgressDialog();
                        }
                    }
                } else {
                    // 隱藏鍵盤
                    Utility.hiddenKeyboard(activity,v);

                    // Code step. The confirm key checks only the length; the server decides
                    // whether the code is correct.
                    String code = confirmEdit.getText().toString();
                    // Fewer than 4 digits, for example "123", shows the code error and sends
                    // nothing.
                    if (code.length() < MAX_CONFIRM_DIGIT) {
                        message.setText(messageProperties.getProperty(
                                "MOBILE_AUTHORIZE_CODE_ERROR", ""));
                        if(dialogWindow!=null) {
                            dialogWindow.showAtLocation(layout_2, Gravity.CENTER,0,0);
                            dialogWindow.update((int)(UICalculator.getWidth(activity)*3/8f),
                                    (int)(UICalculator.getHeight(activity)*2/7f));
                        }
                    } else {
                        // Reads GSN and Gstk from the custom stock data. A null value becomes "",
                        // so the request builder always receives non-null strings.
                        String Imei = CustomStockUtilityV3.getCustomStockData(activity).GSN;
                        if (Imei != null) {
                            Imei = Imei.equals("") ? "" : Imei;
                        } else {
                            Imei = "";
                        }
                        String Gtk = CustomStockUtilityV3.getCustomStockData(activity).Gstk;
                        if (Gtk != null) {
                            Gtk = Gtk.equals("") ? "" : Gtk;
                        } else {
                            Gtk = "";
                        }
                        // Sends phone number, code and both device values. The phone number is
                        // read from its field again; after the code area appears the keypad no
                        // longer edits that field, so it still holds the number that received the
                        // SMS.
                        int result = PublishTelegram.getInstance().publishQueryTelegram(
                                "S",
                                FunctionTelegram.getInstance().getCPNOAUTH(activity,
                                        telephoneEdit.getText().toString(), code, Imei, Gtk),
                                "AUTH",
                                new ICallback() {
                                    @Override
                                    public void callback(TelegramData data) {
                                        // Same reply format and success test as the SMS request:
                                        // both codes 0, then a status line and a message line.
                                        if (data.gatewayCode == 0 && data.peterCode == 0) {
                                            // 無交易錯誤時，顯示回傳結果
                                            String content = Utility.readString(data.content);
                                            String HResult[] = content.split("\n");
                                            HResult[0] = HResult[0].split("\r")[0];

                                            String h01 = HResult[0].subSequence(2, HResult[0]
                                                    .length()).toString();
                                            // On status "0", stores the number with
                                            // CommonInfo.uniqueID, updates the stock data with the
                                            // fixed digit string shown and two nulls, and only
                                            // then posts the success popup.
                                            if (h01.equals("0")) {
                                                MobileAuth.saveUniquePhone(activity, telephoneEdit.getText().toString(), CommonInfo.uniqueID);
                                                CustomStockUtilityV3.updateAndSaveData(activity, "00000000000000",null,null);
                                                handler.sendEmptyMessage(HANDLER_AUTHORZE_FINISH);
                                            } else {
                                                Message msg = new Message();
                                                msg.what = HANDLER_CONFIRN_TIMEOUT;
                                                msg.obj = HResult[1].subSequence(2, HResult[1]
                                                        .length());
                                                handler.sendMessage(msg);
                                            }
                                        } else {
                                            // Transport-level failure: data.message is shown
                                            // through the same handler code.
                                            Message msg = new Message();
                                            msg.what = HANDLER_CONFIRN_TIMEOUT;
                                            msg.obj = data.message;
                                            handler.sendMessage(msg);
                                        }
                                    }

                                    @Override
                                    public void callbackTimeout() {
                                        // Posted with no obj, so the handler shows the timeout
                                        // property text.
                                        handler.sendEmptyMessage(HANDLER_CONFIRN_TIMEOUT);
                                    }
                                }, Command.FRONT_RUN);
                        // A negative return from publishing is reported at once, the same way as
                        // for the SMS request.
                        if (result < 0) {
                            ToastUtility.showMessage(activity, getErrorMessage(result));
                            host.dismissProgressDialog();
                        }
                    }
                }
            }
        });
    }

    // 登入畫面
    private void doDratetoLogin() {
        // Builds the login object with both property sets and runs it. On notification, the back
        // stack is popped inclusively from the top, which the literal 1 selects, and the host is
        // asked for the main-menu event. Interruptions are ignored.
        DratetoLogin dratetoLogin = new DratetoLogin(activity, messageProperties, configProperties,
                new ILoginFlowCallback() {

                    @Override
                    public void onNotification(int code, Bundle data) {
                        // 1: POP_BACK_STACK_INCLUSIVE
                        getFragmentManager().popBackStack(null, 1);

                        // Request for host.doFunctionEvent. FunctionType and FunctionEvent name
                        // the target, and the nested Config bundle carries Back=false.
                        Bundle bundle = new Bundle();
                        Bundle preference = new Bundle();
                        preference.putBoolean("Back", false);
                        bundle.putBundle("Config", preference);
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "TVMainMenu");
                        host.doFunctionEvent(bundle);

                    }

                    @Override
                    public void onInterrupt(int code, Bundle data) {
                    }
                });
        // The login object runs asynchronously; results arrive only through the callback above.
        dratetoLogin.doLogin();
    }

    /**
     * Builds the whole screen: sizes areas to screen fractions, sets labels, looks up keys, wires
     * listeners, builds three popups, and defers key-text sizing until the keypad is measured.
     * Keys and edit fields must be looked up before setClick, and popups must exist before any
     * handler message shows them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mWidth = (int) UICalculator.getWidth(activity);
        mHeight = (int) UICalculator.getHeight(activity);

        getActionBarCompat().hide();

        // Inflated with attachToRoot false, because the fragment returns this view itself.
        layout_2 = inflater.inflate(R.layout.tv_mobileauthorize_changenumber_layout, container, false);
        layout_2.setBackgroundResource(R.drawable.logo);

        // 認證碼輸入區先隱藏
        tvConfirmLayout = (RelativeLayout) layout_2.findViewById(R.id.tv_confirm_layout);
        // INVISIBLE keeps the area's space in the layout, so the screen does not shift when the
        // code area appears.
        tvConfirmLayout.setVisibility(View.INVISIBLE);
        /**
         * 內容區集合
         */
        contentView = (LinearLayout) layout_2.findViewById(R.id.number_change_content_layout);
        ViewGroup.LayoutParams contentParams = contentView.getLayoutParams();
        // On a 1920x1080 screen, both the content area and the keypad container become 822 by 771
        // (5760/7 and 5400/7 in int math).
        contentParams.width = 3 * mWidth / 7;
        contentParams.height = 5 * mHeight / 7;
        contentView.setLayoutParams(contentParams);

        keyboardOutsideLayout = (RelativeLayout) layout_2.findViewById(R.id.keyboard_outside_layout);
        ViewGroup.LayoutParams params1 = keyboardOutsideLayout.getLayoutParams();
        params1.width = 3 * mWidth / 7;
        params1.height = 5 * mHeight / 7;
        keyboardOutsideLayout.setLayoutParams(params1);
        keyBoardView = (LinearLayout) layout_2.findViewById(R.id.for_keyboard_layout);
        ViewGroup.LayoutParams params = keyBoardView
                .getLayoutParams();
        // The keypad itself is a fifth of the screen width by half its height, for example 384 by
        // 540 on 1920x1080.
        params.width = mWidth / 5;
        params.height = mHeight / 2;
        keyBoardView.setLayoutParams(params);

        title = (TextView) layout_2.findViewById(R.id.telephone_number_title);
        // The title width equals the content area width, 3/7 of the screen, so the text fits that
        // column.
        UICalculator.setAutoText(title, "行動電話認證", 3 * mWidth / 7,
                (int) UICalculator.getRatioWidth(activity,
                        14), Color.WHITE);

        logo = (ImageView) layout_2.findViewById(R.id.tv_logo);
        logo.setImageResource(R.drawable.for_tv_logo_drateto);
        ViewGroup.LayoutParams logoParm = logo.getLayoutParams();
        // The logo is a tenth of the screen in each dimension, for example 192 by 108.
        logoParm.width = mWidth / 10;
        logoParm.height = mHeight / 10;
        logo.setLayoutParams(logoParm);

        telephoneTxt = (TextView) layout_2.findViewById(R.id.telephone_text);
        UICalculator.setAutoText(telephoneTxt,
                "行動電話", 6 * mWidth / 35, (int) UICalculator.getRatioWidth(activity,
                        12),
                Color.WHITE);
        telephoneEdit = (EditText) layout_2.findViewById(R.id.telephone_number_edittext);
        telephoneEdit.setTextColor(Color.BLACK);
        // Clicking the phone field shows the keypad container. The click arrives on the UI thread,
        // so runOnUiThread runs the change at once.
        telephoneEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        keyboardOutsideLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        example1 = (TextView) layout_2.findViewById(R.id.example1);
        example2 = (TextView) layout_2.findViewById(R.id.example2);
        example3 = (TextView) layout_2.findViewById(R.id.example3);
        example4 = (TextView) layout_2.findViewById(R.id.example4);
        example5 = (TextView) layout_2.findViewById(R.id.example5);
        // The example lines get 9/35 of the screen width, for example 493 pixels at 1920 (17280/35
        // truncated).
        UICalculator.setAutoText(example1, "範例:", 9 * mWidth / 35,
                (int) UICalculator.getRatioWidth(activity,
                        10),
                Color.WHITE);
        UICalculator.setAutoText(example2, "臺灣 0935999999 (共10碼)", 9 * mWidth / 35,
                (int) UICalculator.getRatioWidth(activity,
                        10),
                Color.WHITE);
        UICalculator.setAutoText(example3, "大陸 8613999999999 (共13碼)", 9 * mWidth / 35,
                (int) UICalculator.getRatioWidth(activity,
                        10),
                Color.WHITE);
        UICalculator.setAutoText(example4, "香港 85299999999 (共11碼)", 9 * mWidth / 35,
                (int) UICalculator.getRatioWidth(activity,
                        10),
                Color.WHITE);
        UICalculator.setAutoText(example5, "其他國家 國碼加行動電話號碼", 9 * mWidth / 35,
                (int) UICalculator.getRatioWidth(activity,
                        10),
                Color.WHITE);

        confirmTxt = (TextView) layout_2.findViewById(R.id.confirm_number_txt);
        confirmEdit = (EditText) layout_2.findViewById(R.id.tv_confirm_edittext);
        ps1 = (TextView) layout_2.findViewById(R.id.confirm_ps1);
        // The cast requires the label's parent to supply margin layout params. The left margin is
        // scaled with the screen like the text sizes.
        ViewGroup.MarginLayoutParams symbolParams = (ViewGroup.MarginLayoutParams) confirmTxt.getLayoutParams();
        symbolParams.leftMargin = (int) UICalculator.getRatioWidth(activity, 12);
        confirmTxt.setLayoutParams(symbolParams);

        UICalculator.setAutoText(confirmTxt,
                "認證碼", 6 * mWidth / 35, (int) UICalculator.getRatioWidth(activity,
                        12),
                Color.WHITE);
        confirmEdit.setTextColor(Color.BLACK);
        UICalculator.setAutoText(ps1, "請檢查行動電話簡訊內容", 9 * mWidth / 35,
                (int) UICalculator.getRatioWidth(activity,
                        10),
                Color.WHITE);

        // The ten digit keys and the two text keys share one background drawable.
        number1 = (Button) layout_2.findViewById(R.id.tv_button1);
        number1.setBackgroundResource(R.drawable.tv_keyboard_btn);
        number2 = (Button) layout_2.findViewById(R.id.tv_button2);
        number2.setBackgroundResource(R.drawable.tv_keyboard_btn);
        number3 = (Button) layout_2.findViewById(R.id.tv_button3);
        number3.setBackgroundResource(R.drawable.tv_keyboard_btn);
        number4 = (Button) layout_2.findViewById(R.id.tv_button4);
        number4.setBackgroundResource(R.drawable.tv_keyboard_btn);
        number5 = (Button) layout_2.findViewById(R.id.tv_button5);
        number5.setBackgroundResource(R.drawable.tv_keyboard_btn);
        number6 = (Button) layout_2.findViewById(R.id.tv_button6);
        number6.setBackgroundResource(R.drawable.tv_keyboard_btn);
        number7 = (Button) layout_2.findViewById(R.id.tv_button7);
        number7.setBackgroundResource(R.drawable.tv_keyboard_btn);
        number8 = (Button) layout_2.findViewById(R.id.tv_button8);
        number8.setBackgroundResource(R.drawable.tv_keyboard_btn);
        number9 = (Button) layout_2.findViewById(R.id.tv_button9);
        number9.setBackgroundResource(R.drawable.tv_keyboard_btn);
        number0 = (Button) layout_2.findViewById(R.id.tv_button0);
        number0.setBackgroundResource(R.drawable.tv_keyboard_btn);
        clear = (TextView) layout_2.findViewById(R.id.tv_button_delete);
        clear.setBackgroundResource(R.drawable.tv_keyboard_btn);
        // Clear and confirm are TextViews, which are not focusable by default; they are made
        // focusable so D-pad focus can reach them.
        clear.setFocusable(true);
        sure = (TextView) layout_2.findViewById(R.id.tv_button_confirm);
        sure.setBackgroundResource(R.drawable.tv_keyboard_btn);
        sure.setFocusable(true);

        // Called only after every key and both edit fields are assigned, because the listeners
        // refer to them.
        setClick();

        /**
         * exit app dialog
         */
        exitView = inflater.inflate(R.layout.exitapp_popupwindow_layout, null);
        // Exit popup: yes finishes the activity, dismisses the popup and ends the process with
        // System.exit(0); no only dismisses it.
        exitView.setBackgroundColor(0xFFF2F2F2);
        TextView exitText = (TextView) exitView.findViewById(R.id.exit_text);
        exitText.setTextColor(Color.DKGRAY);
        TextView areYouWantReallyExit = (TextView) exitView
                .findViewById(R.id.really_want_to_exitapp);
        areYouWantReallyExit.setTextColor(Color.DKGRAY);
        yesExit = (Button) exitView.findViewById(R.id.yes_for_exit_app);
        yesExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                popupWindow.dismiss();
                System.exit(0);
            }
        });
        noExit = (Button) exitView.findViewById(R.id.no_for_exit_app);
        noExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Focusable so it takes key input while showing, and not dismissed by outside touches, so
        // the user must answer with one of the buttons.
        popupWindow = new PopupWindow(exitView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        /**
         * 訊息提示dialog
         */
        sureView = inflater.inflate(R.layout.suretoadd_popupwindow, null);
        sureView.setBackgroundColor(0xFFF2F2F2);
        // Back pressed while this popup has focus dismisses it. Returning false leaves the event
        // unconsumed, so other handlers still see it.
        sureView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d("", " hello in popupwindow event'");
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogWindow.dismiss();
                }
                return false;
            }
        });

        // One label shared by every error and server message. Each path sets its text just before
        // showing dialogWindow.
        message = (TextView) sureView.findViewById(R.id.popupwindow_productname);
        message.setTextColor(Color.DKGRAY);
        sureBtn = (Button) sureView.findViewById(R.id.sure_to_addstock_btn);
        ViewGroup.LayoutParams btnp = sureBtn.getLayoutParams();
        // Both button dimensions come from the screen width: on 1920 it is 240 by 106 (1920/18
        // truncated).
        btnp.width = mWidth / 8;
        btnp.height = mWidth / 18;
        sureBtn.setLayoutParams(btnp);
        UICalculator.setAutoText(sureBtn, "確認", 3 * mWidth / 16, UICalculator
                        .getRatioWidth(activity, 12),
                Color.WHITE);

        sureBtn.setBackgroundResource(R.drawable.popupwindow_btn_drawable);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogWindow.dismiss();
            }
        });
        // Focusable and dismissed by outside touches, with an empty BitmapDrawable as background;
        // its size is set when the handler shows it.
        dialogWindow = new PopupWindow(sureView);
        dialogWindow.setFocusable(true);
        dialogWindow.setOutsideTouchable(true);
        dialogWindow.setBackgroundDrawable(new BitmapDrawable());

        /**
         * 完成認證dialog
         */
        okView = inflater.inflate(R.layout.suretoadd_popupwindow, null);
        // The completion popup reuses the message popup layout, so it has its own label and button
        // instances.
        okView.setBackgroundColor(0xFFF2F2F2);
        // Back dismisses the completion popup without running okBtn's action.
        okView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    successWindow.dismiss();
                }
                return false;
            }
        });

        okMessage = (TextView) okView.findViewById(R.id.popupwindow_productname);
        okMessage.setTextColor(Color.DKGRAY);
        okBtn = (Button) okView.findViewById(R.id.sure_to_addstock_btn);
        ViewGroup.LayoutParams btnp2 = okBtn.getLayoutParams();
        btnp2.width = mWidth / 8;
        btnp2.height = mWidth / 18;
        okBtn.setLayoutParams(btnp2);
        UICalculator.setAutoText(okBtn, "確認", 3 * mWidth / 16, UICalculator
                        .getRatioWidth(activity, 12),
                Color.WHITE);

        okBtn.setBackgroundResource(R.drawable.popupwindow_btn_drawable);
        // Branches on AppInfo.isFirstMobileAuthorize. True goes back through the activity's normal
        // back handling; false starts the login flow, which clears the back stack when it
        // notifies.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                successWindow.dismiss();
                if (AppInfo.isFirstMobileAuthorize) {
                    activity.onBackPressed();
                } else {
                    // 登入畫面
                    doDratetoLogin();
                }
            }
        });
        // Same popup settings as dialogWindow. Outside touches dismiss it without the follow-up
        // action, just as back does.
        successWindow = new PopupWindow(okView);
        successWindow.setFocusable(true);
        successWindow.setOutsideTouchable(true);
        successWindow.setBackgroundDrawable(new BitmapDrawable());

        // One-shot listener. It removes itself on its first call, using the method name for
        // platforms before Jelly Bean where needed, records the keypad size and posts
        // HANDLER_RESET_LAYOUT, so the key text is fitted to real sizes rather than the zero
        // defaults.
        keyBoardView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            keyBoardView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            keyBoardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        keyWidth = keyBoardView.getWidth();
                        keyHeight = keyBoardView.getHeight();
                        handler.sendEmptyMessage(HANDLER_RESET_LAYOUT);
                    }
                });
        // Returns the root; the popups stay detached until a handler message shows them.
        return layout_2;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always calls goBack and is consumed, whatever the state of popupWindow;
        // every other key goes to the base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (popupWindow == null) {
                    goBack();
                } else {
                    if (popupWindow.isShowing()) {
                        goBack();
                    } else {
                        goBack();
                    }
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
