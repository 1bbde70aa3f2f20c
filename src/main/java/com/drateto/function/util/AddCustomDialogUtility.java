/*
 * Shows a dialog where the user types a stock code or name, optionally fills it by speech
 * recognition, and sends it to the server as a search request. A caller starts the flow with
 * setOnListener, which stores the listener and opens the dialog. The confirm button checks the
 * text and calls searchStock. searchStock sends the query and reports progress, matches or errors
 * back through the listener and a shared Handler. All state lives in static fields (listener,
 * activity, edit text, search result), so only one dialog is tracked at a time and each new dialog
 * replaces the previous edit text.
 */
package com.drateto.function.util;

import android.graphics.Color;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.function.kernal.BaseActivity;
import com.drateto.function.object.ActivityResultCallBack;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SearchData;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddCustomDialogUtility {
    /**
     * Receives progress and result events; set by setOnListener and checked for null before every
     * use, so a missing listener only suppresses those events.
     */
    private static AddCustomInteface mListener;
    private final String TAG = "AddCustomDialogUtility";
    private final boolean DEBUG = false;
    private static final int HANDLER_TOAST_MESSAGE = 0;
    private static final int HANDLER_NO_MATCH_DATA = 1;
    private static final int SHOW_SOFT_KEY_BOARD = 2;
    /**
     * Holds the most recent parsed search reply; it is replaced on each successful server
     * response.
     */
    private static SearchData searchData = null;
    private static Activity mActivity = null;
    /**
     * The edit text of the dialog most recently built by showAddCustomDialog; searchStock and the
     * handler read it, so it must be set before they run.
     */
    private static DratetoEditText et;
    private static String inputString;
    private static boolean setSearchText;
    /**
     * Request code passed to startActivityForResult for speech input and matched in the
     * activity-result listener; it lives in a separate space from the handler's message codes,
     * even though it shares the value 1 with HANDLER_NO_MATCH_DATA.
     */
    private static final int RESULT_SPEECH = 1;
    /**
     * Handler message code for a speech result, kept distinct from the codes 0 to 2 above.
     */
    private static final int INPUT_SPEECH_TO_TEXT = 17;
    /**
     * Implemented by the caller: the progress calls bracket a search, and changeToAddCustomList
     * receives the matched items when the server returns at least one.
     */
    public interface AddCustomInteface {
        void showProgressBar();

        void dismissProgressBar();

        void changeToAddCustomList(ArrayList<STKItem> stkItems);
    }

    /**
     * Runs UI work posted from network callbacks and activity results on the thread that owns this
     * handler; unknown message codes return false so they are not consumed.
     */
    private static Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_TOAST_MESSAGE:
                    if (mListener != null)
                        mListener.dismissProgressBar();
                    ToastUtility.showMessage(mActivity, msg.obj != null ? msg.obj.toString() : "");
                    break;
                case HANDLER_NO_MATCH_DATA:
                    if (mListener != null)
                        mListener.dismissProgressBar();
                    DialogUtility.showOneButtonAlertDialog(mActivity, android.R.drawable.ic_dialog_alert,
                            CommonUtility.getMessageProperties(mActivity).getProperty("MSG_NOTIFICATION", ""),
                            CommonUtility.getMessageProperties(mActivity).getProperty("ADD_CUSTOM_NO_MATCH_DATA", ""),
                            CommonUtility.getMessageProperties(mActivity).getProperty("CLOSE", "關閉"), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false).show();
                    break;
                case SHOW_SOFT_KEY_BOARD:
                    InputMethodManager mgr = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (et != null) {
                        et.requestFocus();
                        mgr.showSoftInput(et, 0);
                    } else {
                        mgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    break;
                // The recognizer's results list arrives in msg.obj, and only its first entry is
                // written into the edit text.
                case INPUT_SPEECH_TO_TEXT:
                    if (msg.obj != null) {
                        ArrayList<String> text = (ArrayList<String>) msg.obj;
                        et.setText(text.get(0));
                    } else {
                        ToastUtility.showMessage(mActivity, CommonUtility.getMessageProperties(mActivity).getProperty("SPEECH_TO_TEXT_ERROR"));
                    }
                    break;

                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * Accepts one or more digits, ASCII letters, CJK unified ideographs U+4E00 to U+9FA5, or the
     * symbols *, . and -; any other character fails the whole match.
     */
    private static final Pattern pattern = Pattern.compile("[0-9a-zA-Z\\u4e00-\\u9fa5\\*\\.\\-]+");

    /**
     * Returns true only if the input is non-empty, its weighted length is at most 18, and it
     * matches the pattern; each failure shows a toast, and only the length failure also clears the
     * field.
     */
    private static boolean customInputValidate(Activity activity, DratetoEditText editText, String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        int length = 0;
        int index = 0;
        while (index < input.length()) { // while function 設定變數 長度
            int code = 0;
            // Adds one unit for each non-zero byte of the code point's value, found by shifting
            // right 8 bits until it reaches zero. For example, 'A' (0x41) counts 1, while U+4E2D
            // needs two shifts and counts 2, so the limit of 18 allows 18 ASCII characters or 9
            // CJK characters.
            for (code = Character.codePointAt(input, index); code > 0; code = code >> 8) {
                length++;
            }
            // Advances by one or two chars so that surrogate pairs are read as a single code
            // point.
            index += Character.charCount(Character.codePointAt(input, index));
        }
        if (length > 18) {
            ToastUtility.showMessage(activity, "輸入長度過長請重新輸入!");
            editText.setText("");
            return false;
        }

        Matcher matcher = pattern.matcher(input);
        if (!matcher.matches()) {
            ToastUtility.showMessage(activity, "商品名稱僅可輸入英數中文及符號 . - *");
            return false;
        }
        return true;
    }

    /**
     * Sends the current edit text as a stock-name query. Empty text only shows a toast. A send
     * failure is reported at once from the negative return code, while timeouts, server errors and
     * empty results come back through the handler.
     */
    protected static void searchStock(final Activity activity, final float modifyRatio) {
        Utility.hiddenKeyboard(mActivity, et);
        if (et.getText().toString().length() != 0) {
            if (mListener != null)
                mListener.showProgressBar();

            String input = et.getText().toString();
            String fk = CommonInfo.getMarketString();
            // The extra character check applies only when the product id is CHS. On failure the
            // dialog that the confirm button already dismissed is reopened so the user can retype.
            if (CommonInfo.getProdId().equals("CHS")) {
                if (!customInputValidate(activity, et, input)) {
                    if (mListener != null)
                        mListener.dismissProgressBar();
                    showAddCustomDialog(activity, modifyRatio);
                    return;
                }
            }

            // The send returns a status right away; the ICallback fires later with the server
            // reply or a timeout.
            int ret = PublishTelegram.getInstance().send("S", FunctionTelegram
                            .getInstance().getQuerySTKName(input, "0123I", 0, fk),
                    new ICallback() {
                        @Override
                        public void callbackTimeout() {
                            Message msg = Message.obtain();
                            msg.what = HANDLER_TOAST_MESSAGE;
                            msg.obj = CommonUtility.getMessageProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "");
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void callback(TelegramData telegramData) {
                            // A reply counts as successful only when both the gateway and peter
                            // codes are zero; otherwise the message text carried by the reply is
                            // shown.
                            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
                                searchData = new SearchData();
                                searchData = ParserTelegram.parseSearchV2(CommonUtility
                                        .copyByteArray(telegramData.content));
                                // Matches are stored in CustomStockUtilityV2.searchSTKs and handed
                                // to the listener only when a listener is set; a count of zero
                                // shows the no-match alert.
                                if (searchData.count > 0) {
                                    if (mListener != null) {
                                        mListener.dismissProgressBar();
                                        CustomStockUtilityV2.searchSTKs = searchData.stk;
                                        mListener.changeToAddCustomList(searchData.stk);
                                    }
                                } else {
                                    handler.sendEmptyMessage(HANDLER_NO_MATCH_DATA);
                                }
                            } else {
                                // This toast is routed through the handler like the other
                                // outcomes.
                                Message msg = Message.obtain();
                                msg.what = HANDLER_TOAST_MESSAGE;
                                msg.obj = telegramData.message;
                                handler.sendMessage(msg);
                            }
                        }
                    }
            );

            // A negative return means the telegram was never sent, so no callback will arrive and
            // the progress bar must be closed here.
            if (ret < 0) {
                if (mListener != null)
                    mListener.dismissProgressBar();
                ToastUtility.showMessage(activity, Utility.getSendTelegramErrorMessage(activity, ret));
            }

        } else {
            ToastUtility.showMessage(activity,
                    CommonUtility.getMessageProperties(activity).getProperty("ADD_CUSTOM_TOAST_MESSAGE", ""));
        }
    }

    /**
     * Uses a width ratio of 1, so the title text is fitted to the full screen width.
     */
    public static void setOnListener(Activity activity, AddCustomInteface listener) {
        setOnListener(activity, listener, 1);
    }

    private static void showAddCustomDialog(Activity activity) {
        showAddCustomDialog(activity, 1);
    }

    /**
     * Must be called to start the flow: it stores the listener that searchStock reports to and
     * then builds and shows the dialog.
     */
    public static void setOnListener(Activity activity, AddCustomInteface listener, float modifyRatio) {
        mListener = listener;
        showAddCustomDialog(activity, modifyRatio);
    }

    /**
     * Inflates the dialog layout, wires the text watcher, the optional voice button and both
     * buttons, then queues a request to show the soft keyboard.
     */
    private static void showAddCustomDialog(Activity activity, final float modifyRatio) {
        mActivity = activity;
        LayoutInflater inflate = activity.getLayoutInflater();

        final View customView = inflate.inflate(R.layout.add_custom_dialog, null);
        TextView tv = (TextView) customView.findViewById(R.id.add_custom_dialog_content_title);
        int textSize = 16;
        et = (DratetoEditText) customView.findViewById(R.id.add_custom_dialog_content_edit_text);
        et.setTextColor(SkinUtility.getColor(SkinKey.Z05));
        // Any edit after a failed check hides the error label and restores the normal text colour.
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (customView.findViewById(R.id.error_text).getVisibility() == View.VISIBLE) {
                    customView.findViewById(R.id.error_text).setVisibility(View.GONE);
                    et.setTextColor(SkinUtility.getColor(SkinKey.Z05));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Speech input is set up only when it is supported for the current charge type. Otherwise
        // the voice button keeps its layout visibility and the text stays at 16dp.
        if (CommonUtility.isSupportSpeechToText(mActivity, TeleCharge.getChargeType())) {
            // Registers a result listener on BaseActivity so that the recognizer's reply to
            // startActivityForResult is forwarded to the handler.
            BaseActivity.setActivityResultListener(new ActivityResultCallBack() {

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    switch (requestCode) {
                        case RESULT_SPEECH: {
                            if (resultCode == Activity.RESULT_OK && null != data) {

                                ArrayList<String> text = data
                                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                                Message msg = Message.obtain();
                                msg.what = INPUT_SPEECH_TO_TEXT;
                                msg.obj = text;
                                handler.sendMessage(msg);
                            } else {
                                ToastUtility.showMessage(mActivity, CommonUtility.getMessageProperties(mActivity).getProperty("SPEECH_TO_TEXT_ERROR"));
                            }
                            break;
                        }
                    }
                }
            });
            ImageButton voice = (ImageButton) customView.findViewById(R.id.voice);
            voice.getLayoutParams().width = (int) (UICalculator.getRatioWidth(mActivity, 35));
            voice.getLayoutParams().height = (int) (UICalculator.getRatioWidth(mActivity, 35));
            voice.setScaleType(ImageView.ScaleType.CENTER_CROP);
            voice.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
            voice.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(
                            RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

                    intent.putExtra(
                            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    try {
                        // The field is cleared only after the recognizer activity starts; if no
                        // recognizer exists, the exception leaves the text untouched and shows a
                        // toast.
                        mActivity.startActivityForResult(intent, RESULT_SPEECH);
                        et.setText("");
                    } catch (ActivityNotFoundException a) {
                        ToastUtility.showMessage(mActivity, CommonUtility.getMessageProperties(mActivity).getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                    }
                }
            });
            voice.setVisibility(View.VISIBLE);
            // The text shrinks from 16 to 14dp to make room for the voice button.
            textSize = 14;
            et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            et.setPrivateImeOptions("nm");
        } else {
            et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        }

        customView.getWidth();
        // Fits the prompt text to the screen width scaled by modifyRatio; for example, a ratio of
        // 0.8 on a 1080-pixel screen gives 864 pixels.
        UICalculator.setAutoText(tv, CommonUtility.getMessageProperties(activity).getProperty("ADD_CUSTOM_EDITTEXT_HINT", "請輸入欲查詢的股票代號或名稱:"), (int) (UICalculator.getWidth(activity) * modifyRatio), UICalculator.getRatioWidth(activity, 16), Color.WHITE);
        final DratetoDialog dlg = DialogUtility.showTwoButtonViewDialog(activity, -999,
                CommonUtility.getMessageProperties(activity).getProperty("ADD_CUSTOM_LIST_TITLE", "加入自選"),
                customView,
                CommonUtility.getMessageProperties(activity).getProperty("CONFIRM", "確定"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (TextUtils.isEmpty(et.getText())) {
                            ToastUtility.showMessage(mActivity,
                                    CommonUtility.getMessageProperties(mActivity).getProperty("ADD_CUSTOM_TOAST_MESSAGE", ""));
                        } else {
                            // Text that passes the configured KEY_IN_RULE5 and INPUT_RULE5 check
                            // is searched and the dialog is closed. Text that fails stays in an
                            // open dialog, coloured Z11, with the error label shown.
                            if (CheckEditText.isSafeWord(et.getText().toString(), CommonUtility.getConfigProperties(mActivity).getProperty("KEY_IN_RULE5"), CommonUtility.getConfigProperties(mActivity).getProperty("INPUT_RULE5"))) {
                                searchStock(mActivity, modifyRatio);
                                dialog.dismiss();
                            } else {
                                int Z11 = SkinUtility.getColor(SkinKey.Z11);

                                et.setTextColor(Z11);

                                customView.findViewById(R.id.error_text).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, CommonUtility.getMessageProperties(activity).getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utility.hiddenKeyboard(mActivity, et);
                        dialog.dismiss();
                    }
                }, false);
        // Automatic dismissal is turned off so a rejected entry keeps the dialog open; the confirm
        // handler closes it itself only on success.
        dlg.setDimissOnPositiveButtonClicked(false);
        dlg.show();

        // Posted as a message so that focus and the keyboard request are handled after show() has
        // returned.
        handler.sendEmptyMessage(SHOW_SOFT_KEY_BOARD);
    }

}
