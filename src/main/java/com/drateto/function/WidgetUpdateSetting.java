/*
 * Builds a settings screen where the user picks manual or automatic home-screen widget refresh
 * and, for automatic mode, a refresh period in seconds. onCreate loads the stored values into
 * widgetRate and widgetManualRefresh, and onCreateView builds the action bar, the mode spinner and
 * the seconds field from those fields. The spinner and the text field set isModify. save() checks
 * the input, writes both values through DBUtility and pushes them to WidgetHelper. The back button
 * asks for confirmation through handler while changes are unsaved. A full-screen progress dialog
 * is shown by posting message 22 to dialogHandler with a two-element array holding a cancelable
 * flag and a title.
 */
package com.drateto.function;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.appwidget.WidgetHelper;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.utility.DialogUtility;

public class WidgetUpdateSetting extends BaseFragment{
    private final String TAG = WidgetUpdateSetting.class.getSimpleName();
    private final boolean DEBUG = false;
    private LinearLayout updateLayout;
    private DratetoEditText editText;
    private Button back;
    private Button btnRight;
    private TextView title;
    private View actionbar = null;
    private ProgressDialog pd = null;

    /**
     * Refresh period in seconds, shown in the edit field. It defaults to 30 when nothing is
     * stored.
     */
    private int widgetRate = 30;
    /**
     * True means manual refresh, which maps to spinner position 0. False means automatic, which
     * maps to position 1.
     */
    private boolean widgetManualRefresh = true;

    private final int HANDLER_ALERT_DIALOG_ONE_BTN = 0;
    private final int HANDLER_ALERT_DIALOG_TWO_BTN = 2;
    /**
     * Posts alerts on the main thread. msg.obj carries the alert text, and a null obj shows empty
     * text. Returning true marks the two known codes as handled, and any other code returns false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_ALERT_DIALOG_ONE_BTN:
                    DialogUtility.showSimpleAlertDialog(ownerActivity, msg.obj != null ? msg.obj.toString() : "").show();
                    return true;
                case HANDLER_ALERT_DIALOG_TWO_BTN:
                    DialogUtility.showTwoButtonAlertDialog(ownerActivity, android.R.drawable.ic_dialog_alert, messageProps.getProperty("MSG_NOTIFICATION", ""), msg.obj != null ? msg.obj.toString() : "", messageProps.getProperty("CONFIRM", ""), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming the unsaved-changes prompt runs save() and then leaves
                            // the screen.
                            save();
                            ownerActivity.onBackPressed();
                        }
                    }, messageProps.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                    return true;
            }
            return false;
        }
    });

    /**
     * Only what == 22 is handled. Its obj must be a String[] of {cancelable flag, title text}, as
     * built by showProgressDialog(String, String).
     */
    private Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 22:
                    // Any dialog already open is dismissed first, so pd only ever refers to the
                    // most recent dialog.
                    stopProgressDialog();
                    final String[] IS_SHOWABLE = (String[]) msg.obj;
                    View view = LayoutInflater.from(ownerActivity).inflate(R.layout.dialog_custom_progress,
                            null);
                    TextView title = (TextView) view
                            .findViewById(R.id.progressTitle);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                    title.setText(IS_SHOWABLE[1]);
                    pd = new ProgressDialog(ownerActivity);
                    Window rst = pd.getWindow();
                    synchronized (pd) {
                        pd.show();
                        try {
                            // The dialog is cancelable only when the flag is exactly "Y". A null
                            // or any other value makes it non-cancelable.
                            pd.setCancelable(IS_SHOWABLE[0] == null ? false : IS_SHOWABLE[0].equals("Y"));
                            // Stretch the dialog window over the whole screen
                            rst.getDecorView().getLayoutParams().width = LayoutParams.FILL_PARENT;
                            rst.getDecorView().getLayoutParams().height = LayoutParams.FILL_PARENT;
                            rst.getWindowManager().updateViewLayout(rst.getDecorView(), rst.getDecorView().getLayoutParams());
                            if (pd != null) {
                                LayoutParams para = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                                // The default progress content is replaced by the inflated custom
                                // view, which is sized to fill the stretched window.
                                pd.setContentView(view, para);
                            }
                        } catch (Exception e) {
                            // If the window resize or content swap throws, the half-built dialog
                            // is dismissed and pd is cleared.
                            stopProgressDialog();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Reads the stored settings into the fields before the views are built. The rate is stored in
     * milliseconds and converted to seconds. For example, a stored "45000" gives widgetRate 45 by
     * integer division.
     */
    private void getSettingValue(){
        String rate = DBUtility.loadData(ownerActivity, "WidgetRefreshRate");
        if(rate == null){
            widgetRate = 30;
        }
        else{
            widgetRate = Integer.parseInt(rate)/1000;
        }

        String manual = DBUtility.loadData(ownerActivity, "WidgetManualRefresh");
        if(manual == null){
            widgetManualRefresh = true;
        }
        else{
            // Only the exact text "Y" means manual. Any other stored value selects automatic mode.
            widgetManualRefresh = manual.equals("Y");
        }
    }

    /**
     * Guards the spinner listener. The first onItemSelected callback, which follows the initial
     * setSelection, only sets this flag, so loading the screen does not count as a change.
     */
    private boolean accpet;
    /**
     * Set by any edit or any later spinner change. While it is true, Back asks for confirmation
     * instead of leaving.
     */
    private boolean isModify;

    /**
     * Reads the seconds field, checks it in automatic mode, then stores and applies the settings.
     * In automatic mode an entry of 45 stores "45000" and passes 45000 to WidgetHelper. In manual
     * mode the field is ignored and 30 seconds, "30000", is stored.
     */
    private void save() {
        int second = 0;
        if (editText != null) {
            if (editText.getText().length() > 0) {
                // The number input type keeps letters out, but a value longer than int range still
                // makes parseInt throw; such a value is treated as 0.
                try {
                    second = Integer.parseInt(editText.getText().toString());
                } catch (NumberFormatException e) {
                    second = 0;
                }
            }
        }

        if(false == widgetManualRefresh) {
            // Only automatic mode is range-checked: the entered seconds must lie in 10..120, and
            // an empty field counts as 0 and is rejected. Nothing is written when the check fails,
            // and isModify stays set.
            if(second < 10 || second > 120){
                Message msg = new Message();
                msg.what = HANDLER_ALERT_DIALOG_ONE_BTN;
                msg.obj = messageProps.getProperty("WIDGET_UPDATE_DESCRIPTION", "");
                handler.sendMessage(msg);
                return;
            }
        }

        // Cleared only after validation passes, so a rejected save keeps the Back confirmation
        // active.
        isModify = false;
        if(true == widgetManualRefresh){
            // Manual mode always records a 30-second period regardless of what the field holds.
            second = 30;
        }
        // Stored in milliseconds, which is what getSettingValue divides back into seconds. The
        // largest accepted value, 120, gives 120000, which fits easily in an int.
        DBUtility.saveData(ownerActivity, "WidgetRefreshRate", Integer.toString(second * 1000));
        // Saved as "Y" or "N", the same text getSettingValue tests for.
        DBUtility.saveData(ownerActivity, "WidgetManualRefresh", widgetManualRefresh ? "Y" : "N");
        // 桌面小工具的更新服務改用新的頻率與更新方式
        WidgetHelper.updateServiceConfig(ownerActivity, second * 1000L, widgetManualRefresh);
        ToastUtility.showNormalToast(ownerActivity, messageProps.getProperty("WIDGET_UPDATE_CYCLE_COMPLETE", "")).show();
    }

    /**
     * Returns false when no dialog has been created, or after stopProgressDialog cleared it.
     */
    public boolean isProgressShowing() {
        if (pd == null)
            return false;
        return pd.isShowing();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Message and config properties are loaded on attach so that messageProps is available before
        // onCreateView reads its strings.
        this.messageProps = CommonUtility.getMessageProperties(activity);
        this.configProps = CommonUtility.getConfigProperties(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the settings here so widgetRate and widgetManualRefresh are set before
        // onCreateView reads them to fill the spinner and the field.
        getSettingValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        actionbar = inflater.inflate(R.layout.actionbar_normal, container, false);
        // In multiple-window mode the first inflated bar is replaced by the v3 layout. Both are
        // looked up by the same view tags.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            actionbar = inflater.inflate(R.layout.actionbar_normal_v3,
                    container, false);
        }
        back = (Button) actionbar.findViewWithTag("BtnLeft");
        back.setText(messageProps.getProperty("BACK", ""));
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unsaved changes trigger the two-button prompt through handler. Otherwise the
                // screen closes at once.
                if (isModify) {
                    Message msg = new Message();
                    msg.what = HANDLER_ALERT_DIALOG_TWO_BTN;
                    msg.obj = messageProps.getProperty("CONFIRM_ADD_CUSTOMER", "");
                    handler.sendMessage(msg);
                } else {
                    ownerActivity.onBackPressed();
                }

            }
        });

        btnRight = (Button) actionbar.findViewWithTag("BtnRight");
        btnRight.setText(messageProps.getProperty("SAVE", ""));
        btnRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save keeps the user on this screen. Only the Back prompt's confirm button both
                // saves and leaves.
                save();
            }
        });

        title = (TextView) actionbar.findViewWithTag("Text");
        title.setTextColor(Color.WHITE);
        title.setText(messageProps.getProperty("WIDGET_UPDATE_SETTING_TITLE", ""));

        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionbar);

        LinearLayout linearLayout = new LinearLayout(ownerActivity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.BLACK);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        TextView tv1 = new TextView(ownerActivity);
        tv1.setTextColor(Color.WHITE);
        UICalculator.setAutoText(tv1, messageProps.getProperty("PLEASE_CHOICE_WIDGET_UPDATE_MODE", ""),
                (int)UICalculator.getWidth(ownerActivity), UICalculator.getRatioWidth(ownerActivity, 18));
        linearLayout.addView(tv1);

        ArrayAdapter<String> mode;
        // The order of these entries defines the spinner positions: index 0 is manual and index 1
        // is automatic, matching the listener's position == 0 test.
        String[] list = new String[2];
        list[0] = messageProps.getProperty("WIDGET_MANUAL_UPDATE_MODE", "");
        list[1] = messageProps.getProperty("WIDGET_AUTO_UPDATE_MODE", "");
        // Tablets get their own spinner item and drop-down layouts; phones use the standard ones.
        if (Utility.CheckPAD(ownerActivity)) {
            mode = new ArrayAdapter<String>(ownerActivity,
                    R.layout.spinner_textview_pad, list);
            mode.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
        } else {
            mode = new ArrayAdapter<String>(ownerActivity, R.layout.spinner_textview,
                    list);
            mode.setDropDownViewResource(R.layout.spinner_drop_textview);
        }

        Spinner watchListSpin = new Spinner(ownerActivity);
        watchListSpin.setAdapter(mode);
        // The initial selection mirrors the loaded mode. This selection also triggers the first
        // listener callback, which accpet absorbs.
        if(true == widgetManualRefresh) {
            watchListSpin.setSelection(0);
        }
        else{
            watchListSpin.setSelection(1);
        }

        watchListSpin.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (true == accpet) {
                    isModify = true;
                    // Switching mode updates the field right away, but nothing is stored until
                    // save() runs.
                    widgetManualRefresh = position == 0;
                    if (true == widgetManualRefresh) {
                        // The seconds entry and its note are hidden in manual mode because save()
                        // ignores them there.
                        updateLayout.setVisibility(View.GONE);
                    } else {
                        updateLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    accpet = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        linearLayout.addView(watchListSpin);

        // Holds the seconds row and the red note. It is shown only in automatic mode, and the
        // spinner listener toggles it later.
        updateLayout = new LinearLayout(ownerActivity);
        updateLayout.setOrientation(LinearLayout.VERTICAL);
        if(true == widgetManualRefresh) {
            updateLayout.setVisibility(View.GONE);
        }
        else{
            updateLayout.setVisibility(View.VISIBLE);
        }

        LinearLayout editTextLayout = new LinearLayout(ownerActivity);
        editTextLayout.setOrientation(LinearLayout.HORIZONTAL);
        TextView tv2 = new TextView(ownerActivity);
        tv2.setTextColor(Color.WHITE);
        UICalculator.setAutoText(tv2, messageProps.getProperty("WIDGET_UPDATE_SECOND", ""),
                (int)(UICalculator.getWidth(ownerActivity)/3f), UICalculator.getRatioWidth(ownerActivity, 18));
        TextView tv3 = new TextView(ownerActivity);
        tv3.setTextColor(Color.WHITE);
        UICalculator.setAutoText(tv3, messageProps.getProperty("SECOND", ""),
                (int)(UICalculator.getWidth(ownerActivity)/3f), UICalculator.getRatioWidth(ownerActivity, 18));
        editText = new DratetoEditText(ownerActivity);
        editText.setSingleLine();
        // The text is set before the TextWatcher is attached, so filling in the stored value does
        // not mark the screen as modified.
        editText.setText(Integer.toString(widgetRate));
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any keystroke, including one that restores the original value, counts as a
                // change.
                isModify = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams editLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        editTextLayout.addView(tv2);
        // The row reads label, then number field, then unit label, with each text view sized to a
        // third of the screen width.
        editTextLayout.addView(editText, editLayoutParams);
        editTextLayout.addView(tv3);

        updateLayout.addView(editTextLayout);

        TextView tv5 = new TextView(ownerActivity);
        tv5.setTextColor(Color.RED);
        UICalculator.setAutoText(tv5, messageProps.getProperty("WIDGET_UPDATE_CYCLE_DESCRIPTION", ""),
                (int)UICalculator.getWidth(ownerActivity), UICalculator.getRatioWidth(ownerActivity, 18));
        updateLayout.addView(tv5);

        linearLayout.addView(updateLayout);

        TextView tv4 = new TextView(ownerActivity);
        tv4.setTextColor(Color.WHITE);
        UICalculator.setAutoText(tv4, messageProps.getProperty("DESCRIPTION", "") + ":",
                (int)(UICalculator.getWidth(ownerActivity)/3f), UICalculator.getRatioWidth(ownerActivity, 18));

        TextView tv6 = new TextView(ownerActivity);
        tv6.setTextColor(Color.WHITE);
        tv6.setTextSize(UICalculator.getRatioWidth(ownerActivity, 14));
        // The same description text that save() shows in its range-error alert is also displayed
        // permanently at the bottom of the screen.
        tv6.setText("　　" + messageProps.getProperty("WIDGET_UPDATE_DESCRIPTION", ""));
        tv6.setGravity(Gravity.TOP);
        LinearLayout.LayoutParams tv7layout =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tv7layout.weight = 1;
        linearLayout.addView(tv4);
        linearLayout.addView(tv6);

        return linearLayout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Shortcut that shows a cancelable progress dialog by passing "Y" as the flag.
     */
    public synchronized void showProgressDialog(String message) {
        showProgressDialog("Y", message);
    }

    /**
     * Clearing pd after dismissing makes repeated calls do nothing and makes isProgressShowing
     * return false.
     */
    public void stopProgressDialog() {
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }

    /**
     * The dialog is built in dialogHandler rather than here, so this method only posts the flag
     * and text as message 22. The dialog is created when that message is handled.
     */
    public synchronized void showProgressDialog(String isCancelable,
                                                String txt) {
        dialogHandler
                .sendMessage(dialogHandler.obtainMessage(22, new String[] {
                        isCancelable, txt }));
    }
}
