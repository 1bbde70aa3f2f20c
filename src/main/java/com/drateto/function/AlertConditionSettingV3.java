/*
 * Shows the user's stock alert list, and lets the user add a stock, open a stock's alert page,
 * turn a stock's news alert on or off, delete one stock's alerts or all of them, and flip a master
 * alert switch. On each resume the fragment snapshots the push items and requests every alert from
 * the server. The parsed Bundle goes to the handler, which fills four parallel lists (codes,
 * names, condition counts, news flags) and then builds a ListView backed by CustomAdapter. Each
 * row action sends a telegram. Its callback either posts a handler message or re-runs
 * queryAllAlert, so the views are only rebuilt from handler messages and fresh queries.
 * onCreateView must run first, because initValue creates the lists and arrays that the handler and
 * the adapter index into.
 */
package com.drateto.function;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.AppInfo;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.function.view.BaseCommonSearchView;
import com.drateto.loginflow.MobileAuth;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.PushConfigure;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SpPdasn2sid2Detail;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.SwitchButton;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigInteger;
import java.util.ArrayList;

/**
 * Relies on fields inherited from BaseFragment: activity, mainActivity, messageProperties,
 * configProperties and arguments. It also uses the helpers getActionBar and getErrorMessage from
 * the same base class.
 */
public class AlertConditionSettingV3 extends BaseFragment {

    private final String TAG = "AlertConditionSetting";
    private final boolean DEBUG = false;

    //文字大小
    private int TAB_TEXT_SIZE;
    /**
     * These text sizes, like TAB_TEXT_SIZE above, are filled by loadRes from integer resources.
     * They are always passed through UICalculator.getRatioWidth, so they are ratio units rather
     * than pixels.
     */
    private int SUBTITLE_TEXT_SIZE;
    private int STK_NAME_TEXT_SIZE;
    private int NO_ITEM_TEXT_SIZE;

    private final int SUB_TITLE_BACKGROUND_COLOR = Color.GRAY;
    /**
     * Number of top tabs, read from a resource in loadRes. initValue sizes btns and underLine from
     * it, so loadRes must run before initValue. switchTabStatus always touches indexes 0 and 1, so
     * the value needs to be at least two.
     */
    private int BTN_NUM;
    //[Tab] 分頁
    private Button btns[];
    /**
     * Both arrays are replaced in initValue by comma-split config strings. Their length therefore
     * comes from the config, and createTabLayout reads them by tab index up to BTN_NUM - 1.
     */
    private String[] functionNames;
    private String[] functionIDs;
    //[SubTitle]
    private String[] subFunctionNames;
    /**
     * Split from config in initValue. createSubTitleLayout reads indexes 0 to 3, so the config
     * needs at least four entries.
     */
    private String[] subFunctionIDs;

    private LinearLayout middleFrame;
    private Button back;
    private TextView title;

    /**
     * Snapshot of the PushConfigure items taken by getAlertSettingStatus. saveAlertSettingStatus
     * rebuilds the push status string from it.
     */
    private PushItems pushItems;

    /**
     * Last successful query result. "CODE" and "NAME" hold string arrays. Each code is also a key
     * to a ParcelableArrayList of condition Bundles, which the adapter re-reads by row when it
     * rebuilds a stock's condition set.
     */
    private Bundle mAlertData;
    /**
     * These four lists run in parallel: entry i of each describes row i. Every handler case that
     * edits them adds, removes or clears all four together, so their sizes stay equal.
     */
    private ArrayList<String> codes;
    private ArrayList<String> names;
    private ArrayList<Integer> alertCount;
    private ArrayList<Boolean> hasNewsAlert;

    /**
     * -999 means no command. The value is restored from preferences in initValue, set to 9 after a
     * news alert change succeeds, and saved in onDestroyView.
     */
    private int currentCommand = -999;
    private PopupWindow commonSearchPopwindow;
    private LinearLayout listview_layout;

    private Button btnRight;
    private View mainLayout = null;
    private View actionbar = null;
    private LinearLayout actionBarRightLayout = null;
    private Button deleteAllBtn;
    private int screenWidth = 0;
    private int tmpPosition = 0;
    /**
     * Selected tab ID. It starts as "STOCK", is restored from preferences in initValue, and is
     * saved on every tab click and again in onDestroyView.
     */
    private String recordUserTab = "STOCK";
    private View[] underLine;
    /**
     * State of the master alert switch. saveAlertSettingStatus copies it into the settable push
     * item of type "02" before it builds the status string.
     */
    private boolean isAlertOn = true;

    private CustomAdapter alertAdapter;

    /**
     * Message codes for the handler below. Network callbacks post these codes instead of touching
     * the list directly, so all list and adapter edits happen in the handler's callback.
     */
    private static final int HANDLER_PROGRESS_OFF = 1;
    private static final int HANDLER_PROGRESS_ON = 2;
    private static final int HANDLER_ALERT_CALLBACK_ALL_DATA = 3;
    private static final int HANDLER_SET_DATA = 4;
    private static final int HANDLER_STOCK_CALLBACK_DATA = 5;
    private static final int HANDLER_DELETE_ONE_DATA = 6;
    private static final int HANDLER_DELETE_ALL_DATA = 7;
    private static final int HANDLER_HAS_NEWS_IMG_STATUS = 8;
    private static final int HANDLER_ADD_NEWS_ITEM = 9;
    private static final int HANDLER_SHOW_NO_ALERT_VIEW = 10;
    private static final int HANDLER_REFRESH_LIST_VIEW = 11;

    /**
     * Built with no Looper argument, so it binds to the looper of the thread that constructs the
     * fragment. Returning false falls through to the Handler's own handleMessage, which does
     * nothing for a plain Handler.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_PROGRESS_OFF:
                    mainActivity.dismissProgressDialog();
                    return true;
                case HANDLER_PROGRESS_ON:
                    mainActivity.showProgressDialog();
                    return true;
                case HANDLER_SHOW_NO_ALERT_VIEW:
                    createNoAlertItemView();
                    return true;
                case HANDLER_REFRESH_LIST_VIEW:
                    alertAdapter.notifyDataSetChanged();
                    return true;
                case HANDLER_ALERT_CALLBACK_ALL_DATA:
                    // 更新列表
                    if (msg.obj == null) {
                        deleteAllBtn.setEnabled(false);
                        handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                        return false;
                    }
                    mAlertData = (Bundle) msg.obj;
                    // No codes came back. The placeholder view replaces the list. If an adapter
                    // already exists, its data is also cleared through HANDLER_DELETE_ALL_DATA,
                    // which posts the placeholder again and closes the dialog.
                    if (mAlertData.getStringArray("CODE") == null || mAlertData.getStringArray("CODE")[0] == null) {
                        listview_layout = middleFrame.findViewById(R.id.listview_layout);
                        createNoAlertItemView();
                        deleteAllBtn.setEnabled(false);
                        if (alertAdapter != null) {
                            handler.sendEmptyMessage(HANDLER_DELETE_ALL_DATA);
                        }
                        handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                        return false;
                    } else {
                        // The lists are cleared before refilling so that a repeated query replaces
                        // the rows instead of appending to them.
                        if (names != null) {
                            names.clear();
                        }
                        if (codes != null) {
                            codes.clear();
                        }
                        if (alertCount != null) {
                            alertCount.clear();
                        }
                        if (hasNewsAlert != null) {
                            hasNewsAlert.clear();
                        }
                        // The row count comes from the NAME array, and CODE is read at the same
                        // index. The server's two arrays are therefore expected to be the same
                        // length.
                        int codeCount = mAlertData.getStringArray("NAME").length;
                        for (int i = 0; i < codeCount; i++) {
                            names.add(mAlertData.getStringArray("NAME")[i]);
                            codes.add(mAlertData.getStringArray("CODE")[i]);
                        }
                        Bundle condidtionDataBundle = new Bundle();
                        boolean hasNewsFlag = false;
                        // For each code, the condition count is the size of its list, and the news
                        // flag is set when any condition has type "33". For example, conditions
                        // typed "11" then "33" give a count of 2: the "11" at j = 0 leaves the
                        // flag false, and the "33" at j = 1 sets it true and stops the scan.
                        for (int i = 0; i < codeCount; i++) {
                            alertCount.add(mAlertData.<Bundle>getParcelableArrayList(codes.get(i)).size());
                            for (int j = 0; j < alertCount.get(i); j++) {
                                condidtionDataBundle = (mAlertData.<Bundle>getParcelableArrayList(codes.get(i))).get(j);
                                if (condidtionDataBundle.getString("ConditionType").equals("33")) {
                                    hasNewsFlag = true;
                                    break;
                                }
                                hasNewsFlag = false;
                            }
                            hasNewsAlert.add(hasNewsFlag);
                        }
                        // Building the views is posted as a separate message, so it runs after
                        // this case has returned with all four lists complete.
                        handler.sendEmptyMessage(HANDLER_SET_DATA);
                        return true;
                    }
                case HANDLER_SET_DATA:
                    // A new ListView is created on every refresh. The adapter is reused where it
                    // exists, and setNewData copies the lists into it rather than sharing them.
                    ListView myView = new ListView(activity);
                    myView.setBackgroundColor(Color.TRANSPARENT);
                    if (alertAdapter == null) {
                        alertAdapter = new CustomAdapter(activity, codes, names, alertCount, hasNewsAlert);
                    } else {
                        alertAdapter.setNewData(codes, names, alertCount, hasNewsAlert);
                    }
                    myView.setAdapter(alertAdapter);
                    // Any previous ListView or no-alert view is removed before the new ListView is
                    // added.
                    if (listview_layout != null) {
                        listview_layout.removeAllViews();
                    }
                    listview_layout.addView(myView, new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT));
                    handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                    return true;
                // Reached from queryStock once the stock snapshot arrives. Opens that stock's
                // alert page and closes the progress dialog that the row click opened.
                case HANDLER_STOCK_CALLBACK_DATA:
                    jumpToAlertConditionSettingPage((STKItem) msg.obj);
                    mainActivity.dismissProgressDialog();
                    return true;
                case HANDLER_DELETE_ONE_DATA:
                    // 修正變數
                    int thisPosition = (int) msg.obj;
                    names.remove(thisPosition);
                    codes.remove(thisPosition);
                    alertCount.remove(thisPosition);
                    hasNewsAlert.remove(thisPosition);
                    // Once the last row is gone, the placeholder replaces the list and delete-all
                    // is disabled. The adapter is still given the empty lists.
                    if (names.size() == 0) {
                        createNoAlertItemView();
                        deleteAllBtn.setEnabled(false);
                    }
                    alertAdapter.setNewData(codes, names, alertCount, hasNewsAlert);
                    alertAdapter.notifyDataSetChanged();
                    mainActivity.dismissProgressDialog();
                    return true;
                case HANDLER_DELETE_ALL_DATA:
                    // 修正變數
                    names.clear();
                    codes.clear();
                    alertCount.clear();
                    hasNewsAlert.clear();
                    deleteAllBtn.setEnabled(false);
                    if (alertAdapter != null) {
                        alertAdapter.setNewData(codes, names, alertCount, hasNewsAlert);
                        alertAdapter.notifyDataSetChanged();
                    }
                    handler.sendEmptyMessage(HANDLER_SHOW_NO_ALERT_VIEW);
                    handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                    return true;
                case HANDLER_HAS_NEWS_IMG_STATUS:
                    // 修正變數
                    alertCount.set(tmpPosition, (alertCount.get(tmpPosition) + 1));
                    hasNewsAlert.set(tmpPosition, !hasNewsAlert.get(tmpPosition));
                    alertAdapter.notifyDataSetChanged();
                    mainActivity.dismissProgressDialog();
                    return true;
            }
            return false;
        }
    });


    @Override
    public String getShortCutCode() {
        return "MENU_I19";
    }

    @Override
    public void onAttach(Activity activity) {
        // Loads the message and config properties here, so they are ready before onCreateView
        // reads titles, labels and tab settings from them.
        super.onAttach(activity);
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once. Tab widths use screenWidth / BTN_NUM, subtitle labels one fifth of it, and
        // row names three fifths.
        screenWidth = (int) UICalculator.getWidth(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. The action bar is built first, then loadRes runs before initValue so
        // that BTN_NUM is known when the arrays are sized. getMiddleContentView comes last because
        // it needs those arrays and the inflated layout.
        mainActivity.setBottomMenuEnable(true);

        //action bar
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            actionbar = inflater.inflate(R.layout.actionbar_alert_condition_setting_v3, container, false);
            back = (Button) actionbar.findViewById(R.id.left);
            back.setBackgroundResource(R.drawable.btn_menu);
            back.setText("選單");
            back.setPadding(0, 0, 0, 0); // 30x30 的鍵放不下按鈕原有的內距與兩個字
            ((ViewGroup.MarginLayoutParams) back.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(activity, 5);
            ((ViewGroup.MarginLayoutParams) back.getLayoutParams()).width = (int) UICalculator.getRatioWidth(activity, 30);
            ((ViewGroup.MarginLayoutParams) back.getLayoutParams()).height = (int) UICalculator.getRatioWidth(activity, 30);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.switchLeftMenu();
                }
            });
            title = (TextView) actionbar.findViewById(R.id.text);
        } else {
            actionbar = inflater.inflate(R.layout.actionbar_normal, container, false);
            back = (Button) actionbar.findViewWithTag("BtnLeft");
            back.setText(messageProperties.getProperty("BACK", ""));
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saved before popping, so a switch change made on this screen reaches the
                    // push setup command.
                    saveAlertSettingStatus();
                    currentCommand = -999;
                    mainActivity.dismissProgressDialog();
                    getFragmentManager().popBackStack();
                }
            });
            btnRight = (Button) actionbar.findViewWithTag("BtnRight");
            btnRight.setVisibility(View.GONE);
            title = (TextView) actionbar.findViewWithTag("Text");
        }
        title.setTextColor(getResources().getColor(R.color.white));
        title.setText(messageProperties.getProperty("ALERT_CONDITION_SETTING_TITLE", "警示設定"));
        // Both action bar layouts are searched by the same tag. The master switch is added to
        // whichever one was inflated.
        actionBarRightLayout = (LinearLayout) actionbar.findViewWithTag("ActionBarRightLayout");
        createSwitchButton(actionBarRightLayout);
        // Replaces the platform action bar content with the custom view built above. Home and the
        // default background are hidden.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionbar);

        //main layout
        loadRes();
        initValue();
        mainLayout = inflater.inflate(R.layout.fragment_alert_condition_setting_v3, container, false);
        mainLayout.setBackgroundColor(Color.BLACK);


        // [Button] 新增
        Button addAlertSettingItemBtn = mainLayout.findViewById(R.id.androidcht_ui_alerm_setting_confirm_button);
        addAlertSettingItemBtn.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 40);
        addAlertSettingItemBtn.setBackgroundResource(SkinUtility.getColor(SkinKey.W01));
        addAlertSettingItemBtn.setText(messageProperties.getProperty("ALERT_SETTING_ADD_ALERT", ""));
        addAlertSettingItemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the common search popup. Picking a stock runs commonSearchCallback, which
                // opens the AlertNotification page for that stock and closes the popup.
                commonSearchPopwindow = DratetoPopwindow.getCommonSearch(activity, mainActivity, arguments, commonSearchCallback);
                BaseCommonSearchView.setListener(commonSearchCallback);
            }
        });


        // [Button] 刪除
        deleteAllBtn = (Button) mainLayout.findViewById(R.id.androidcht_ui_alerm_setting_delete_button);
        deleteAllBtn.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 40);
        deleteAllBtn.setBackgroundResource(SkinUtility.getColor(SkinKey.W02));
        deleteAllBtn.setText(messageProperties.getProperty("ALERT_SETTING_DELETE_ALERT", ""));
        deleteAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first. Only the OK button sends the delete; cancel and
                // back just dismiss the dialog.
                Dialog mDialog = DialogUtility.showTwoButtonAlertDialog(activity, android.R.drawable.ic_dialog_alert,
                        messageProperties.getProperty("MSG_NOTIFICATION", "訊息通知"),
                        messageProperties.getProperty("ALERT_CONDITION_SETTING_DELETE_ALL_MESSAGE",
                                "確認刪除?"),
                        messageProperties.getProperty("OK", "確定"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 以逗號串接所有代碼
                                StringBuilder codesCodes = new StringBuilder();
                                // For example, codes ["A", "B"] give "A,B," with the trailing
                                // comma kept.
                                for (int i = 0; i < codes.size(); i++) {
                                    codesCodes.append(codes.get(i));
                                    codesCodes.append(",");
                                }
                                deleteAllStkAlerts(codesCodes.toString());
                                dialog.dismiss();
                            }
                        },
                        messageProperties.getProperty("CANCEL", "取消"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                mDialog.show();
            }
        });
        getMiddleContentView();
        return mainLayout;
    }

    /**
     * Listener for the search popup. Selecting a stock sends the same AlertNotification event that
     * jumpToAlertConditionSettingPage builds, then closes the popup. The three-argument variant
     * does nothing and returns false.
     */
    private CommonSearchInterface commonSearchCallback = new CommonSearchInterface() {
        @Override
        public void onStkItem(STKItem item, int fromTag) {
            Bundle sendBundle = new Bundle();
            sendBundle.putString("FunctionType", "EventManager");
            sendBundle.putString("FunctionEvent", "AlertNotification");
            Bundle config = new Bundle();
            config.putParcelable("stkItem", item);
            sendBundle.putBundle("Config", config);
            mainActivity.doFunctionEvent(sendBundle);
            commonSearchPopwindow.dismiss();
        }

        @Override
        public boolean onStkItem(STKItem stkItem, SpPdasn2sid2Detail spPdasn2sid2Detail, int fromTag) {
            return false;
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Saves the selected tab and the last command, so initValue can restore them when the view
        // is created again.
        SharePreferenceManager sm = new SharePreferenceManager(activity);
        sm.loadPreference();
        sm.putString("AlertConditionSettingtabID", recordUserTab);
        sm.putInt("currentCommand", currentCommand);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only while connection "S" reports connected. It snapshots the push switches and
        // reloads the alert list, so returning from a stock's alert page shows the updated
        // conditions.
        if (NetworkManager.getInstance().isConnect("S")) {
            getAlertSettingStatus();//開關
            queryAllAlert();//條件
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key saves the alarm status, clears the command and pops the fragment. Any key
        // closes the progress dialog, and returning true consumes every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utility.saveAlarmStatus(activity);
            currentCommand = -999;
            getFragmentManager().popBackStack();
        }
        mainActivity.dismissProgressDialog();
        return true;
    }


    //重新查詢警示條件
    private void queryAllAlert() {
        // Progress is turned on through the handler. Every failure path closes it again, and
        // success closes it once the handler has finished the list.
        handler.sendEmptyMessage(HANDLER_PROGRESS_ON);
        int send;
        // Three product IDs use the raw telegram on connection "S", parsed from the byte content.
        // All others use the JSON telegram, which also needs result code "000".
        if (CommonInfo.prodID.equals("FEA") || CommonInfo.prodID.equals("FET") || CommonInfo.prodID.equals("FE1")) {
            send = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getAlert(""), new ICallback() {
                @Override
                public void callback(TelegramData telegramData) {
                    if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
                        Message message = new Message();
                        message.what = HANDLER_ALERT_CALLBACK_ALL_DATA;
                        message.obj = ParserTelegram.parseAlert(Utility.readString(CommonUtility.copyByteArray(telegramData.content)));
                        handler.sendMessage(message);
                    } else {
                        ToastUtility.showMessage(activity, messageProperties.getProperty("GetAllAlertError"));
                        mainActivity.dismissProgressDialog();
                    }
                }

                @Override
                public void callbackTimeout() {
                    ToastUtility.showMessage(activity, messageProperties.getProperty("GetAllAlertTimeout"));
                    mainActivity.dismissProgressDialog();
                }
            });
        } else {
            send = PublishTelegram.getInstance().publishD2QTelegram(FunctionTelegram.getInstance().getAlertsV3("", MobileAuth.getUniquePhone()), new ICallback() {
                @Override
                public void callback(TelegramData telegramData) {
                    String resultCode = ParserTelegram.parseResult(telegramData.json);
                    if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && resultCode.equals("000")) {
                        Message message = new Message();
                        message.what = HANDLER_ALERT_CALLBACK_ALL_DATA;
                        message.obj = ParserTelegram.parseAlertsV3(telegramData.json);
                        handler.sendMessage(message);
                    } else {
                        // Result "005" shows the no-alert placeholder instead of an error toast.
                        if (resultCode.equals("005")) {
                            Message msg = Message.obtain();
                            msg.what = HANDLER_SHOW_NO_ALERT_VIEW;
                            handler.sendMessage(msg);
                        } else {
                            ToastUtility.showMessage(activity, messageProperties.getProperty("GetAllAlertError"));
                        }
                        mainActivity.dismissProgressDialog();
                    }
                }

                @Override
                public void callbackTimeout() {
                    ToastUtility.showMessage(activity, messageProperties.getProperty("GetAllAlertTimeout"));
                    mainActivity.dismissProgressDialog();
                }
            });
        }
        // A negative return means the request was not sent, so no callback will follow. The error
        // is shown and the dialog closed here.
        if (send < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(send));
            mainActivity.dismissProgressDialog();
        }
    }

    /** 開啟個股警示設定 **/
    private void jumpToAlertConditionSettingPage(STKItem stkItem) {
        // Builds the event Bundle that mainActivity.doFunctionEvent routes to the
        // AlertNotification page, with the chosen STKItem under "Config".
        Bundle transactionBundle = new Bundle();
        transactionBundle.putString("FunctionType", "EventManager");
        transactionBundle.putString("FunctionEvent", "AlertNotification");
        Bundle config = new Bundle();
        config.putParcelable("stkItem", stkItem);
        transactionBundle.putBundle("Config", config);
        mainActivity.doFunctionEvent(transactionBundle);
    }

    private void loadRes() {
        // Must run before initValue, which sizes the tab arrays from BTN_NUM.
        BTN_NUM = Utility.getResInteger(activity, R.integer.alert_condition_setting_btn_num);
        TAB_TEXT_SIZE = Utility.getResInteger(activity, R.integer.alert_condition_setting_tab_text_size);
        SUBTITLE_TEXT_SIZE = Utility.getResInteger(activity, R.integer.alert_condition_setting_subtitle_text_size);
        STK_NAME_TEXT_SIZE = Utility.getResInteger(activity, R.integer.alert_condition_setting_stk_name_text_size);
        NO_ITEM_TEXT_SIZE = Utility.getResInteger(activity, R.integer.alert_condition_setting_no_item_text_size);
    }

    /**
     * Snapshots every PushConfigure item into pushItems so saveAlertSettingStatus can later
     * rebuild the status; that method calls it itself when pushItems is still null.
     */
    private void getAlertSettingStatus() {
        PushConfigure pushConfigure = PushConfigure.getInstance();
        pushItems = new PushItems();
        pushItems.init(pushConfigure.getPushItemSize());

        // The index follows the iteration order of getAllPushItem. saveAlertSettingStatus writes
        // back through getPushItem(i), which relies on both calls using the same order.
        int index = 0;
        for (PushConfigure.PushItem pushItem : pushConfigure.getAllPushItem()) {
            pushItems.type[index] = pushItem.type;
            pushItems.name[index] = pushItem.name;
            pushItems.open[index] = pushItem.open;
            pushItems.canSetting[index] = pushItem.canSetting;

            index++;
        }
    }

    //儲存使用者所設定的點擊狀態
    private void saveAlertSettingStatus() {
        // Builds two strings from the items that can be set. One is "type,Y|N;" pairs saved
        // locally under "pushMessageStatus". The other is a status number in which each open item
        // adds 2 to the power of its type, and that number is sent as the push setup command.
        PushConfigure pushConfigure = PushConfigure.getInstance();

        String settingString = "";

        BigInteger status = new BigInteger("0");
        BigInteger bit = new BigInteger("2");

        // Lazily takes the snapshot when onResume skipped it, for example while offline.
        if (pushItems == null) {
            getAlertSettingStatus();
        }
        for (int i = 0; i < pushItems.count; i++) {
            if (pushItems.canSetting[i]) {
                // The master switch decides the open state of the type "02" item. Every other
                // settable item keeps its snapshot value.
                if (pushItems.type[i].equals("02")) {
                    pushItems.open[i] = isAlertOn;
                }
                if (pushItems.open[i]) {
                    // For example, open types "01" and "02" give 2 + 4 = 6. BigInteger keeps large
                    // type numbers from overflowing.
                    status = status.add(bit.pow(Integer.parseInt(pushItems.type[i])));
                }
                settingString += pushItems.type[i] + "," + (pushItems.open[i] ? "Y" : "N") + ";";
                pushConfigure.getPushItem(i).open = pushItems.open[i];
            }
        }
        // Plain string concatenation. An offline flag of "1" and a status of 6 give "16", not a
        // sum.
        String offlineStatus = pushConfigure.openOfflinePush() ? "1" : "0";
        String statusString = offlineStatus + status.toString();
        DBUtility.saveData(activity, "pushMessageStatus", settingString);
        Utility.sendSetupPushCommand(activity, statusString);
    }

    private void initValue() {
        // Restores the command and the tab from preferences. It then clears the four lists, or
        // creates them on first use, so the handler always has non-null lists to fill.
        SharePreferenceManager sm = new SharePreferenceManager(activity);
        sm.loadPreference();
        currentCommand = sm.getInt("currentCommand", -999);
        recordUserTab = sm.getString("AlertConditionSettingtabID", recordUserTab);

        if (codes != null) {
            codes.clear();
        } else {
            codes = new ArrayList<>();
        }

        if (names != null) {
            names.clear();
        } else {
            names = new ArrayList<>();
        }

        if (alertCount != null) {
            alertCount.clear();
        } else {
            alertCount = new ArrayList<>();
        }

        if (hasNewsAlert != null) {
            hasNewsAlert.clear();
        } else {
            hasNewsAlert = new ArrayList<>();
        }

        btns = new Button[BTN_NUM];
        underLine = new View[BTN_NUM];

        functionNames = new String[BTN_NUM];
        functionIDs = new String[BTN_NUM];
        // The split results replace the arrays allocated just above. For example, the defaults
        // give two names and two IDs.
        functionNames = configProperties.getProperty("ALERT_CODITION_SETTING_TAB_NAMES", "個股,市場").split(",");
        functionIDs = configProperties.getProperty("ALERT_CODITION_SETTING_TAB_IDS", "STOCK,MARKET").split(",");

        subFunctionNames = new String[BTN_NUM];
        subFunctionIDs = new String[BTN_NUM];
        subFunctionNames = configProperties.getProperty("ALERT_CODITION_SETTING_SUBTITLE_NAMES_V3",
                "商品名称,新闻,通知,删除").split(",");
        subFunctionIDs = configProperties.getProperty("ALERT_CODITION_SETTING_SUBTITLE_IDS", "ADD_CONDITION,NEWS,NITIFICATION,DELETE_ALL").split(",");
    }

    /**************************************************** UI ****************************************************/
    private void getMiddleContentView() {
        // The tab bar takes the action bar's current height, and the subtitle row is fixed at 24
        // ratio units. The selected tab is highlighted once the tabs exist.
        middleFrame = mainLayout.findViewById(R.id.middle_frame_layout);
        listview_layout = middleFrame.findViewById(R.id.listview_layout);
        LinearLayout linearLayout = (LinearLayout) middleFrame.findViewById(R.id.btn_layout);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getActionBar().getHeight());
        linearLayout.setLayoutParams(params);
        createTabLayout(linearLayout);
        switchTabStatus(recordUserTab);
        LinearLayout alertSettingLayout = middleFrame.findViewById(R.id.include_alert_setting);
        ViewGroup.LayoutParams lp = alertSettingLayout.getLayoutParams();
        lp.height = (int) UICalculator.getRatioWidth(activity, 24);
        alertSettingLayout.setLayoutParams(lp);
        alertSettingLayout.setBackgroundColor(SkinUtility.getColor(SkinKey.A25));
        createSubTitleLayout(alertSettingLayout);
    }

    /** Top Tab **/
    private void createTabLayout(LinearLayout linearLayout) {
        // Each tab gets an equal share of the width: for example, 1080 px and two tabs give 540 px
        // each. The tab's ID is stored as its tag, and its click handler reads it back.
        for (int i = 0; i < BTN_NUM; i++) {
            LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.tab_layout, null, false);
            btns[i] = (Button) layout.findViewById(R.id.text);
            btns[i].setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
            underLine[i] = layout.findViewById(R.id.line);
            underLine[i].setBackgroundColor(SkinUtility.getColor(SkinKey.A16));
            linearLayout.addView(layout, new LinearLayout.LayoutParams(screenWidth / BTN_NUM,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            btns[i].setTag(functionIDs[i]);
            btns[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordUserTab = v.getTag().toString();
                    switchTabStatus(recordUserTab);

                    SharePreferenceManager sm = new SharePreferenceManager(activity);
                    sm.loadPreference();
                    sm.putString("AlertConditionSettingtabID", recordUserTab);
                }
            });

            // Only the first tab is active and underlined. Every later tab shows its name with a
            // hint line below it and is made non-clickable.
            if (i == 0) { // 第一個 tab
                UICalculator.setAutoText(btns[i], functionNames[i], screenWidth / BTN_NUM,
                        UICalculator.getRatioWidth(activity, TAB_TEXT_SIZE),
                        SkinUtility.getColor(SkinKey.A04));
                underLine[i].setVisibility(View.VISIBLE);
            } else {
                String tab2Hint = messageProperties.getProperty("ALERT_CONDITION_SETTING_BTN2_HINT", "(暫不開放)");
                UICalculator.setAutoText(btns[i], String.format("%s\n%s", functionNames[i], tab2Hint),
                        screenWidth / BTN_NUM, UICalculator.getRatioWidth(activity, SUBTITLE_TEXT_SIZE),
                        SkinUtility.getColor(SkinKey.A04));
                //此功能暫不開放
                btns[i].setClickable(false);
                underLine[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * @param codeLists code之間要用逗號隔開
     */
    private void deleteAllStkAlerts(String codeLists) {
        // Success is judged by the gateway and peter codes alone. The list is then emptied through
        // HANDLER_DELETE_ALL_DATA.
        mainActivity.showProgressDialog();
        int send = PublishTelegram.getInstance().publishD2QTelegram(FunctionTelegram.getInstance().delAlertsV3(codeLists, MobileAuth.uniquePhone), new ICallback() {
            @Override
            public void callback(TelegramData telegramData) {
                if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
                    handler.sendEmptyMessage(HANDLER_DELETE_ALL_DATA);
                } else {
                    ToastUtility.showMessage(activity, messageProperties.getProperty("DelAllAlertError"));
                    mainActivity.dismissProgressDialog();
                }
            }

            @Override
            public void callbackTimeout() {
                ToastUtility.showMessage(activity, messageProperties.getProperty("DelAllAlertTimeout"));
                mainActivity.dismissProgressDialog();
            }
        });
        if (send < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(send));
            mainActivity.dismissProgressDialog();
        }
    }

    /** 如果沒有條件設定 **/
    private void createNoAlertItemView() {
        // Fills the list area with a full-size frame holding a centered two-line message. Tapping
        // anywhere opens the stock search so the first alert can be added.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout itemLayout = new FrameLayout(activity);
        itemLayout.setLayoutParams(params);
        itemLayout.setOnClickListener(new View.OnClickListener() {
            // 跳到搜尋商品
            @Override
            public void onClick(View clickView) {
                commonSearchPopwindow = DratetoPopwindow.getCommonSearch(activity,
                        mainActivity, arguments, commonSearchCallback);
                // This listener replaces the one the popup was just given. It performs the same
                // AlertNotification jump and dismisses the popup.
                BaseCommonSearchView.setListener(new CommonSearchInterface() {
                    @Override
                    public void onStkItem(STKItem stkItem, int fromTag) {
                        Bundle sendBundle = new Bundle();
                        sendBundle.putString("FunctionType",
                                "EventManager");
                        sendBundle.putString("FunctionEvent",
                                "AlertNotification");
                        Bundle config = new Bundle();
                        config.putParcelable("stkItem", stkItem);
                        sendBundle.putBundle("Config", config);
                        mainActivity.doFunctionEvent(sendBundle);
                        commonSearchPopwindow.dismiss();
                    }


                    @Override
                    public boolean onStkItem(STKItem stkItem, SpPdasn2sid2Detail spPdasn2sid2Detail, int fromTag) {
                        return false;
                    }
                });
            }
        });
        StringBuffer sb = new StringBuffer();
        sb.append(messageProperties.getProperty("ALERT_CONDITION_SETTING_NO_ITEM", ""))
                .append("\n")
                .append(messageProperties.getProperty("ALERT_CONDITION_SETTING_TAP_SCREEN_TO_ADD_ALERT", ""));
        TextView textView = new TextView(activity);
        textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        UICalculator.setAutoText(textView, sb.toString(), (int) UICalculator.getWidth(activity),
                UICalculator.getRatioWidth(activity, NO_ITEM_TEXT_SIZE), getResources().getColor(R.color.white));
        itemLayout.addView(textView, params);
        // The list area is stretched to full height and emptied before the placeholder is added.
        // HANDLER_SET_DATA later removes the placeholder when rows arrive.
        listview_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        listview_layout.removeAllViews();
        listview_layout.addView(itemLayout);
    }

    /** [SubTitle] 商品名稱-新聞-通知-刪除 */
    private void createSubTitleLayout(LinearLayout linearLayout) {
        // 商品名稱
        TextView addConditionTv = middleFrame.findViewById(R.id.add_condition);
        UICalculator.setAutoText(addConditionTv, subFunctionNames[0],
                screenWidth / 5, UICalculator.getRatioWidth(activity, SUBTITLE_TEXT_SIZE), SkinUtility.getColor(SkinKey.Z06));
        addConditionTv.setTag(subFunctionIDs[0]);
        // 新聞
        TextView newsTv = middleFrame.findViewById(R.id.news);
        UICalculator.setAutoText(newsTv, subFunctionNames[1],
                screenWidth / 5, UICalculator.getRatioWidth(activity, SUBTITLE_TEXT_SIZE), SkinUtility.getColor(SkinKey.Z06));
        newsTv.setTag(subFunctionIDs[1]);
        // 通知
        TextView notificationTv = middleFrame.findViewById(R.id.notification);
        UICalculator.setAutoText(notificationTv, subFunctionNames[2],
                screenWidth / 5, UICalculator.getRatioWidth(activity, SUBTITLE_TEXT_SIZE), SkinUtility.getColor(SkinKey.Z06));
        notificationTv.setTag(subFunctionIDs[2]);
        // 刪除
        TextView deleteAllTv = middleFrame.findViewById(R.id.delete_all);
        UICalculator.setAutoText(deleteAllTv, subFunctionNames[3],
                screenWidth / 5, UICalculator.getRatioWidth(activity, SUBTITLE_TEXT_SIZE), SkinUtility.getColor(SkinKey.Z06));
        deleteAllTv.setTag(subFunctionIDs[3]);
    }

    /** Alert 開關 */
    private void createSwitchButton(LinearLayout linearLayout) {
        // The switch is only built when AppInfo.openAlarmSetting is set. Its starting state is on
        // only if a push item of type "02" is open; otherwise isAlertOn becomes false.
        if (AppInfo.openAlarmSetting) {
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            final SwitchButton switchButton = new SwitchButton(activity);
            switchButton.setTitleSize(true);
            switchButton.createLayout();

            boolean flag = false;
            for (PushConfigure.PushItem pushItem : PushConfigure.getInstance().getAllPushItem()) {
                if (pushItem.type.equals("02")) {
                    if (pushItem.open) {
                        flag = pushItem.open;
                        isAlertOn = flag;
                        break;
                    }
                }
            }
            isAlertOn = flag;
            if (flag) {
                switchButton.switchON();
            } else {
                switchButton.switchOFF();
            }

            switchButton.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {
                @Override
                public void onSwitchChanged(boolean boo) {
                    // Turning the switch on takes effect at once. Turning it off asks for
                    // confirmation, and cancel sets the switch and isAlertOn back to on.
                    if (boo) {
                        isAlertOn = true;
                        Utility.saveAlarmStatus(activity);
                    } else {
                        DialogUtility.showTwoButtonAlertDialog(activity, android.R.drawable.ic_dialog_alert,
                                messageProperties.getProperty("MSG_NOTIFICATION", "訊息通知"),
                                messageProperties.getProperty("ALERT_MESSAGE_CONTENT", ""),
                                messageProperties.getProperty("CONFIRM", "確定"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        isAlertOn = false;
                                        Utility.saveAlarmStatus(activity);
                                        dialog.dismiss();
                                    }
                                },
                                messageProperties.getProperty("CANCEL", "取消"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switchButton.switchON();
                                        isAlertOn = true;
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }
            });
            linearLayout.addView(switchButton);
        }
    }

    private void switchTabStatus(String tabID) {
        // Every tab is first reset to the default look, then the tab whose ID matches gets the
        // highlight text color and the underline. An ID that matches neither tab leaves both
        // underlines hidden.
        setDefaultBackground();

        if (tabID.equals(functionIDs[0])) {
            btns[0].setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
            btns[0].setTextColor(SkinUtility.getColor(SkinKey.A20)); // 選中的頁籤：淺藍 (A16 的灰在深灰鍵上看不清)
            underLine[0].setVisibility(View.VISIBLE);
            btns[1].setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
            btns[1].setTextColor(SkinUtility.getColor(SkinKey.A04));
            underLine[1].setVisibility(View.GONE);
        } else if (tabID.equals(functionIDs[1])) {
            btns[0].setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
            btns[0].setTextColor(SkinUtility.getColor(SkinKey.A04));
            underLine[0].setVisibility(View.GONE);
            btns[1].setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
            btns[1].setTextColor(SkinUtility.getColor(SkinKey.A20));
            underLine[1].setVisibility(View.VISIBLE);
        }
    }

    private void setDefaultBackground() {
        // Resets every tab's background and hides its underline before switchTabStatus highlights
        // one.
        for (int i = 0; i < BTN_NUM; i++) {
            btns[i].setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
            underLine[i].setVisibility(View.GONE);
        }
    }


    /**
     * Holds its own copies of the four lists. Edits to the fragment's lists only show after
     * setNewData has copied them again. Rows have no item object, and the item ID is the position.
     */
    private class CustomAdapter extends BaseAdapter {
        private ArrayList<String> codes = new ArrayList<String>();
        private ArrayList<String> names = new ArrayList<String>();
        private ArrayList<Integer> alertCount = new ArrayList<>();
        private ArrayList<Boolean> hasNewsAlert = new ArrayList<>();
        private Context context;
        private String code;
        private String name;

        /**
         * Clears and then copies, so the adapter never shares list instances with the fragment.
         */
        private void setNewData(ArrayList<String> codes, ArrayList<String> names, ArrayList<Integer> alertCount, ArrayList<Boolean> hasNewsAlert) {
            this.codes.clear();
            this.names.clear();
            this.alertCount.clear();
            this.hasNewsAlert.clear();

            this.codes.addAll(codes);
            this.names.addAll(names);
            this.alertCount.addAll(alertCount);
            this.hasNewsAlert.addAll(hasNewsAlert);
        }

        private final char startChar = (char) 2;
        private final char endChar = (char) 3;

        private String tempktv = "";

        public CustomAdapter(Context context, ArrayList<String> code, ArrayList<String> name, ArrayList<Integer> counter, ArrayList<Boolean> hasNews) {
            this.context = context;
            this.codes.addAll(code);
            this.names.addAll(name);
            this.alertCount.addAll(counter);
            this.hasNewsAlert.addAll(hasNews);
        }

        @Override
        public int getCount() {
            // The row count comes from the names list, which is kept the same length as the other
            // three.
            return names == null ? 0 : names.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused. Listeners
            // capture the final position, so the row acts on whatever entry that index holds when
            // it is clicked.
            View view = LayoutInflater.from(context).inflate(R.layout.include_alert_item, null);
            // 商品名稱
            TextView stkName = (TextView) view.findViewById(R.id.stk_name);
            // Rows are numbered from 1: for example, position 0 with name "X" shows "1.X", sized
            // to three fifths of the screen.
            UICalculator.setAutoText(stkName, String.valueOf(position + 1) + "." + names.get(position), screenWidth * 3 / 5, UICalculator.getRatioWidth(activity, STK_NAME_TEXT_SIZE), getResources().getColor(R.color.white));
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.stk_name_layout);
            linearLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 48);
            // 商品名稱-點擊切換個股設定
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.showProgressDialog();
                    queryStock(position);
                }
            });

            // 圖片-切換 加入/取消
            ImageView addImg = (ImageView) view.findViewById(R.id.add_delete_news_imgview);
            addImg.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
            addImg.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 30);
            if (hasNewsAlert.get(position)) {
                addImg.setBackgroundResource(R.drawable.img_finance_edit_news_on);
            } else {
                addImg.setBackgroundResource(R.drawable.img_finance_edit_news_off);
            }
            addImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The news icon toggles on the row's current flag: a set flag deletes the news
                    // condition, and a clear one adds it.
                    if (hasNewsAlert.get(position)) {
                        deleteThisSTKNewsAlert(position);
                    } else {
                        addThisSTKNewsAlert(position);
                    }
                }
            });

            // 圖片-通知
            ImageView detailImg = (ImageView) view.findViewById(R.id.alarm_setting_number_imgview);
            detailImg.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
            detailImg.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 30);
            // 圖片-通知-點擊切換個股設定
            detailImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.showProgressDialog();
                    queryStock(position);
                }
            });
            // 圖片-通知 底下的次數：加入多個
            TextView counterView = view.findViewById(R.id.condition_counter_tv);
            // With no conditions, the add-off icon is shown and the counter is hidden but still
            // takes up its space. Otherwise the counter shows the number of conditions.
            if (alertCount.get(position) == 0) {
                detailImg.setBackgroundResource(R.drawable.img_finance_edit_warn_add_off);
                counterView.setVisibility(View.INVISIBLE);
            } else {
                detailImg.setBackgroundResource(R.drawable.img_finance_edit_warn_add_on);
                counterView.setTextColor(SkinUtility.getColor(SkinKey.A16));
                counterView.setVisibility(View.VISIBLE);
                counterView.setText(String.valueOf(alertCount.get(position)));
            }

            // 圖片-取消 叉叉: 刪除個股所有設定
            final ImageButton delImg = (ImageButton) view.findViewById(R.id.delete_alarm_imgview);
            delImg.setBackgroundResource(0);
            delImg.setImageResource(R.drawable.img_finance_edit_func_del_b);
            delImg.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
            delImg.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 30);
            delImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteThisStkAlerts(position);
                }
            });

            return view;
        }

        // 刪除個別 叉叉-刪除
        private void deleteThisStkAlerts(final int position) {
            mainActivity.showProgressDialog();
            int send = PublishTelegram.getInstance().publishD2QTelegram(FunctionTelegram.getInstance().delAlertsV3(codes.get(position), MobileAuth.uniquePhone), new ICallback() {
                @Override
                public void callback(TelegramData telegramData) {
                    String resultCode = ParserTelegram.parseResult(telegramData.json);
                    if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && resultCode.equals("000")) {
                        Message message = new Message();
                        message.what = HANDLER_DELETE_ONE_DATA;
                        message.obj = position;
                        handler.sendMessage(message);
                    } else {
                        ToastUtility.showMessage(activity, messageProperties.getProperty("DelStockAllAlertError"));
                        mainActivity.dismissProgressDialog();
                    }
                }

                @Override
                public void callbackTimeout() {
                    ToastUtility.showMessage(activity, messageProperties.getProperty("DelStockAllAlertTimeout"));
                    mainActivity.dismissProgressDialog();
                }
            });
            if (send < 0) {
                ToastUtility.showMessage(activity, getErrorMessage(send));
                mainActivity.dismissProgressDialog();
            }
        }

        //查詢該商品
        private void queryStock(final int position) {
            // Fetches a fresh snapshot of the row's stock and takes the first parsed item. An
            // empty result or a bad code shows the stock error instead of opening the page.
            if (codes != null) {
                int send = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTK(codes.get(position)), new ICallback() {
                    @Override
                    public void callback(TelegramData telegramData) {
                        if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
                            STKItem stkItem = new STKItem();
                            STKItemArray stkItemArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(telegramData.content));

                            if (stkItemArray.count > 0) {
                                stkItem = stkItemArray.list.get(0);
                                Message message = new Message();
                                message.what = HANDLER_STOCK_CALLBACK_DATA;
                                message.obj = stkItem;
                                handler.sendMessage(message);
                            } else {
                                ToastUtility.showMessage(activity, messageProperties.getProperty("GetStockError"));
                                mainActivity.dismissProgressDialog();
                            }
                        } else {
                            ToastUtility.showMessage(activity, messageProperties.getProperty("GetStockError"));
                            mainActivity.dismissProgressDialog();
                        }
                    }

                    @Override
                    public void callbackTimeout() {
                        ToastUtility.showMessage(activity, messageProperties.getProperty("GetStockTimeout"));
                        mainActivity.dismissProgressDialog();
                    }
                });
                if (send < 0) {
                    ToastUtility.showMessage(activity, getErrorMessage(send));
                    mainActivity.dismissProgressDialog();
                }
            } else {
                mainActivity.dismissProgressDialog();
            }
        }

        // 加入個股新聞警示
        private void addThisSTKNewsAlert(int position) {
            // 發送新增的警示
            code = codes.get(position);
            name = names.get(position);
            StringBuilder conditionTempBuilder = new StringBuilder();
            Bundle condidtionDataBundle = new Bundle();
            // "33_1"新聞警示，須保留原本的資料
            for (int j = 0; j < alertCount.get(position); j++) {
                condidtionDataBundle = (mAlertData.<Bundle>getParcelableArrayList(code)).get(j);
                if (!mAlertData.isEmpty()) {
                    conditionTempBuilder.append(condidtionDataBundle.getString("ConditionType"));// ConditionType
                    conditionTempBuilder.append("_");
                    conditionTempBuilder.append(condidtionDataBundle.getString("ConditionValue"));// ConditionValue
                    conditionTempBuilder.append("__");
                    conditionTempBuilder.append(condidtionDataBundle.getString("ConditionCount"));// ConditionCount
                    conditionTempBuilder.append(",");
                }
            }
            // tempktv keeps the pending news condition until this add is answered, so a delete
            // issued before then re-sends it.
            tempktv = "33_1__2147483647";
            conditionTempBuilder.append("33_1__2147483647");
            handler.sendEmptyMessage(HANDLER_PROGRESS_ON);

            int send = PublishTelegram.getInstance().publishD2QTelegram(FunctionTelegram.getInstance().setAlertsV3(code, conditionTempBuilder.toString(), MobileAuth.uniquePhone),
                    new ICallback() {
                        @Override
                        public void callback(TelegramData telegramData) {
                            String resultCode = ParserTelegram.parseResult(telegramData.json);
                            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
                                if (resultCode.equals("000")) {

                                    // On success the first push item of type "02" is turned on and
                                    // saved, and the list is queried again so the news icon and
                                    // the count come from the server.
                                    for (PushConfigure.PushItem pushItem : PushConfigure.getInstance().getAllPushItem()) {
                                        if (pushItem.type.equals("02")) {
                                            pushItem.open = true;
                                            break;
                                        }
                                    }
                                    tempktv = "";
                                    Utility.saveAlarmStatus(activity);
                                    currentCommand = 9;
                                    queryAllAlert();
                                } else {
                                    tempktv = "";
                                    ToastUtility.showMessage(activity, telegramData.message);
                                    mainActivity.dismissProgressDialog();
                                }
                            } else {
                                tempktv = "";
                                ToastUtility.showMessage(activity, telegramData.message);
                                mainActivity.dismissProgressDialog();
                            }
                        }

                        @Override
                        public void callbackTimeout() {
                            tempktv = "";
                            ToastUtility.showMessage(activity, messageProperties
                                    .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            mainActivity.dismissProgressDialog();
                        }
                    });
            if (send < 0) {
                tempktv = "";
                ToastUtility.showMessage(activity, getErrorMessage(send));
                mainActivity.dismissProgressDialog();
            }
        }

        // 刪除個股新聞警示
        private void deleteThisSTKNewsAlert(int position) {
            // 發送刪除的警示
            code = codes.get(position);
            name = names.get(position);
            StringBuilder conditionTempBuilder = new StringBuilder();
            Bundle condidtionDataBundle = new Bundle();
            // "33_1"新聞警示，須保留原本的資料
            for (int j = 0; j < alertCount.get(position); j++) {
                condidtionDataBundle = (mAlertData.<Bundle>getParcelableArrayList(code)).get(j);
                if (!condidtionDataBundle.getString("ConditionType").equals("33")) {
                    conditionTempBuilder.append(condidtionDataBundle.getString("ConditionType"));// ConditionType
                    conditionTempBuilder.append("_");
                    conditionTempBuilder.append(condidtionDataBundle.getString("ConditionValue"));// ConditionValue
                    conditionTempBuilder.append("__");
                    conditionTempBuilder.append(condidtionDataBundle.getString("ConditionCount"));// ConditionCount
                    conditionTempBuilder.append(",");
                }
            }
            conditionTempBuilder.append(tempktv);
            if (tempktv.length() == 0 && conditionTempBuilder.length() > 0) {
                conditionTempBuilder.setLength(conditionTempBuilder.length() - 1);
            }
            handler.sendEmptyMessage(HANDLER_PROGRESS_ON);
            int send;
            // If no conditions remain, the stock's alerts are deleted outright instead of being
            // set to an empty list.
            if (conditionTempBuilder.length() > 0) {
                send = PublishTelegram.getInstance().publishD2QTelegram(FunctionTelegram.getInstance().setAlertsV3(code, conditionTempBuilder.toString(), MobileAuth.uniquePhone),
                        delNewsCallback);
            } else {
                send = PublishTelegram.getInstance().publishD2QTelegram(FunctionTelegram.getInstance().delAlertsV3(code, MobileAuth.uniquePhone), delNewsCallback);
            }
            tempktv = "";
            if (send < 0) {
                ToastUtility.showMessage(activity, getErrorMessage(send));
                mainActivity.dismissProgressDialog();
            }
        }

        /**
         * Shared by both branches of deleteThisSTKNewsAlert. On success it turns on the type "02"
         * push item, saves it, marks command 9 and reloads the list.
         */
        private ICallback delNewsCallback = new ICallback() {
            @Override
            public void callback(TelegramData telegramData) {
                String resultCode = ParserTelegram.parseResult(telegramData.json);
                if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0 && resultCode.equals("000")) {
                    for (PushConfigure.PushItem pushItem : PushConfigure.getInstance().getAllPushItem()) {
                        if (pushItem.type.equals("02")) {
                            pushItem.open = true;
                            break;
                        }
                    }
                    Utility.saveAlarmStatus(activity);
                    currentCommand = 9;
                    queryAllAlert();
                } else {
                    ToastUtility.showMessage(activity, telegramData.message);
                    mainActivity.dismissProgressDialog();
                }
            }

            @Override
            public void callbackTimeout() {
                ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                mainActivity.dismissProgressDialog();
            }
        };
    }

    /**
     * Parallel arrays indexed the same way as the PushConfigure items. init must run before any
     * write, and count bounds every loop over them.
     */
    private class PushItems {
        public String[] type;
        public String[] name;
        public boolean[] open;
        public boolean[] canSetting;
        public int count;

        public void init(int count) {
            this.count = count;
            type = new String[count];
            name = new String[count];
            open = new boolean[count];
            canSetting = new boolean[count];
        }
    }
}
