/*
 * Shows a screen of odd-lot quotes for one group of Taiwan stock codes and keeps it live with push
 * updates. Codes come from one of two sources. For a custom list they come from the stored
 * custom-stock groups, filtered to Taiwan codes. Otherwise they come from a GFQS ranking query
 * keyed by the group code. Loading then runs in two stages: queryCustomStock fetches board-lot
 * quotes and keeps only items whose status bit 14 is set, then queryOddStock fetches the same
 * codes with ".OD" appended, fills the rows, subscribes to pushes on channel "P" and sets
 * dataReady. stockDataList, stkItemList and originalStockIds are shared by index across these
 * steps. Push items are applied by handlerPushData, or queued while a sort runs and drained
 * afterwards on a single-thread executor.
 */
package com.drateto.function;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.kernal.MainActivity;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.CommonMenuInterface;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.StockData;
import com.drateto.function.util.AddCustomDialogUtility;
import com.drateto.function.util.AddCustomDialogUtility.AddCustomInteface;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.DratetoLogger;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.function.video.VideoUtility;
import com.drateto.function.view.FinanceEventImpl;
import com.drateto.function.view.FinanceListImpl;
import com.drateto.function.view.FinanceManager;
import com.drateto.network.ICallback;
import com.drateto.network.Logger;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.ParserTelegram.ParserType;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GfqsObject;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.IExtraCallBack;
import com.drateto.variable.object.trade.ITradeCloud;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoExpandableListViewDialog;
import com.drateto.widget.utility.DialogUtility;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A fragment that also acts as a trade notification target and an app observer; uiHandler runs the
 * UI steps of the loading chain, and financeManager's implementation object owns the actual list
 * view.
 */
public class OddFinanceListManager extends BaseFragment implements ITradeNotification, IObserver {
    /**
     * Static settings read when the group dialog opens: when showSyncBTN is true, customSyncBtn
     * ("upload", "download" or "both") is handed to the hosting MainActivity's sync button setup.
     */
    public static String customSyncBtn = OddFinanceListManager.SYNC_BTN_BOTH;
    public static boolean showSyncBTN = false;
    /**
     * Set to true in onCreateView whenever the screen is not an extra cloud group; no other code
     * in this class reads it.
     */
    public static boolean CustomFlag = false;
    public static boolean DEBUG = false;
    private final String TAG = "FinanceListManagerV2";
    private final int HANDLER_UPDATE_DATA = 0;
    private final int HANDLER_UPDATE_ALERT_DATA = 4;
    private final int HANDLER_DELETE_ALERT_DATA = 5;
    private final int HANDLER_LISTVIEW_RESET = 6;
    private final int REFRESH = 7;
    private final int PULL_DOWN_NOT_ENOUGH_TO_REFRESH = 8;
    private final int SHOW_HIDE_ERROR_TEXT = 9;
    private final int HANDLER_LISTVIEW_CHANGE = 10;
    private final int HANDLER_CLICK_ALERT_DATA = 13;
    private final int RECOVERY_Y_POSITION = 14;
    private final int HANDLER_DELETE_ITEM = 15;
    private final int HANDLER_SHOW_DELAY_HINT = 16;
    private final int HANDLER_TOAST_MESSAGE = 18;
    private final int HANDLER_NO_MATCH_DATA = 19;
    private final int HANDLER_CALL_BACK_TIMEOUT = 20;
    private final int SETDEFAULT = 22;
    private final int SETSWITCH = 23;
    private final int SET_GROUP_CHANGE = 24;
    private final int HANDLER_QUERY_STOCK = 25;
    private final int HANDLER_SHOW_TITLE_BAR = 26;
    private final int HANDLER_SET_SMART_PUSH = 87;
    private final int HANDLER_REFRESH_NEXT_LIST_DATA = 88;
    private final int HANDLER_REFRESH_LAST_LIST_DATA = 89;
    /**
     * Message for stage two: its obj is the filtered StockData list from the board-lot query, and
     * the handler passes it to queryOddStock.
     */
    private final int HANDLER_QUERY_ODD_STKITEM = 60;
    /**
     * When this message arrives, the implementation gets the current original order and items
     * again and redraws without resetting scroll.
     */
    private final int HANDLER_QUERY_ODD_STOCK_CALLBACK = 61;
    private final int HANDLER_SEND_TELEGRAM = 27;
    private final int REFRESH_TIME = 3000;
    /**
     * Kept parallel to stkItemList: index i in both refers to the same stock, and handlerPushData,
     * queryOddStock and queryCustomStock all rely on that pairing.
     */
    private ArrayList<StockData> stockDataList;// all stocks' STKItem data
    protected ArrayList<STKItem> stkItemList;
    /**
     * Delay in milliseconds between the ranking query callback resetting the list and the
     * HANDLER_QUERY_STOCK message that starts the quote queries.
     */
    private final int QUERY_CUSTOM_STOCK_DELAY_TIME = 100;
    private static final int QUERY_STKITEM_STAGE_1 = 1;
    private static final int QUERY_STKITEM_STAGE_2 = 2;

    private HashMap<String, String> InvestmentAdviserSTKitemNote;
    protected FinanceManager financeManager;
    protected String marketType;
    /**
     * Entries are expected as "prefix:url-encoded name"; the group dialog decodes the part after
     * the first colon, so "3:My%20List" is shown as "My List".
     */
    protected String[] encodedGroupNames;
    protected String[] decodedGroupNames;
    private String[] groupNameArray;
    protected String[] groupCodes;
    /**
     * Built by resultParser from the ITradeCloud JSON, keyed by top-level group name; a non-null
     * entry for the tapped name makes the group dialog callback return false without reloading the
     * list.
     */
    protected HashMap<String, ArrayList<GroupData>> groupDataMap;
    /**
     * Index into both groupNameArray and groupCodes; getGroupName reads the title from this index,
     * so it must be updated before the title is refreshed.
     */
    private int currentGroupPosition;
    protected String currentGid;
    protected String groupTitle = "";
    private boolean isCustomList;
    private boolean isOrignal = true;
    protected View actionBarView;
    private TextView[] groupCountTV = new TextView[5];
    private final int ADD_THIS_ITEM = 101;
    private final int DELETE_THIS_ITEM = 102;
    private boolean mIsChangeStockDetail = false;
    /**
     * Gates handlerData: push updates are dropped until queryOddStock's callback has filled the
     * rows, and every group change sets this back to false.
     */
    protected boolean dataReady = false;
    /**
     * 監控使用的原始所有商品資料列表
     */
    protected String[] originalStockIds;
    protected int totalCount = 0;// 本商品總數
    protected int pageCount = 0;// 頁面用item數量
    protected int totalPage = 0;// 總共有幾頁
    /**
     * Page length parsed from the "ListCount" config property on a fresh start, or restored with
     * the other paging counters from saved state.
     */
    private int len = 0;// 顯示單位
    private int startIndex = 0;// 開始索引值
    private String registerMarket = "";
    protected Map<String, DratetoExpandableListViewDialog.Builder.groupsAction> groupActions;
    private boolean FirstTimeflag = true;
    /**
     * 顯示延遲提示
     */
    protected boolean delayHintFlag = false;
    /**
     * 下載雲端資料?
     */
    private boolean isCloudListDownload = false;
    /**
     * True only while a sort runs inside financeEvent; pushAlarm queues incoming items instead of
     * applying them, so a row index never points into a list being rebuilt.
     */
    private boolean isDataChanging = false;
    /**
     * Opens the group picker. It builds the display names, shows the expandable dialog and, on
     * selection, tears down push delivery for the old group, resets the list and starts loading
     * the new group.
     */
    protected View.OnClickListener groupSelectClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Sized from groupNameArray, so the encoded names are never allowed to grow the shown
            // list past the plain names.
            decodedGroupNames = new String[groupNameArray.length];
            String groupList[];
            // Decoded names are used only when group names are editable. If decoding throws for
            // any entry, including when encodedGroupNames is null, that entry falls back to
            // groupNameArray[i].
            if (CustomStockUtilityV3.isEditMtkGroupName(activity)) {
                int len;
                if (encodedGroupNames != null) {
                    len = encodedGroupNames.length;
                } else if (groupNameArray != null) {
                    len = groupNameArray.length;
                } else {
                    len = 0;
                }
                for (int i = 0; i < len; i++) {
                    try {
                        int index = encodedGroupNames[i].indexOf(":");
                        decodedGroupNames[i] = URLDecoder.decode(encodedGroupNames[i].substring(index + 1, encodedGroupNames[i].length()), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        decodedGroupNames[i] = groupNameArray[i];
                    } catch (Exception e) {
                        e.printStackTrace();
                        decodedGroupNames[i] = groupNameArray[i];
                    }
                }
                // Positions 5 and up are always copied from the plain names, replacing anything
                // decoded there, so only the first five groups can show edited names.
                if (groupNameArray.length > 5) {
                    for (int len2 = 5; len2 < groupNameArray.length; len2++) {
                        decodedGroupNames[len2] = groupNameArray[len2];
                    }
                }
                groupList = decodedGroupNames;
            } else {
                groupList = groupNameArray;
            }
            if (messageProperties == null) {
                messageProperties = CommonUtility.getMessageProperties(activity);
            }
            String title = "類別選擇";
            if (isCustomList) {
                title = "自選群組選單";
            }
            // The dialog receives the names, the sub-items per name, the extra group actions and
            // the sync-button flag; the callback below decides what a group tap does.
            groupDialog = DialogUtility.showCustomListAlertExpandableDialog(activity, title, groupList, groupSubItems, true, new DratetoExpandableListViewDialog.Builder.groupsAction() {

                @Override
                public boolean doSpcificAction(int groupPosition) {
                    // Tapping the group already on screen returns true at once, so nothing is torn
                    // down or reloaded.
                    if (groupPosition == currentGroupPosition) {
                        return true;
                    }
                    currentGroupPosition = groupPosition;
                    // The old group's push registration and observer are removed before anything
                    // else; otherwise pushes for the previous codes would keep reaching the
                    // emptied list.
                    deregisterMarketProduct();
                    NetworkManager.getInstance().removeObserver(pushObserver);
                    setExtraCloudGroup(false);
                    // A name with cloud sub-groups in groupDataMap returns false here, after push
                    // teardown but before any list reset or gid change.
                    if (groupDataMap != null && groupDataMap.get(groupList[groupPosition]) != null) {
                        return false;
                    }
                    // A restricted group only closes the dialog; the base isGroupRestricted always
                    // returns false, so this branch only applies when a subclass overrides it.
                    if (isGroupRestricted(groupList[groupPosition])) {
                        if (groupDialog != null && groupDialog.isShowing()) {
                            groupDialog.dismiss();
                        }
                        return true;
                    }
                    // The new gid is saved under a key built from the product and user ids, so
                    // later screens can reopen the same group.
                    financeManager.setMyStockList(false);
                    dataReady = false;
                    currentGid = groupCodes[groupPosition];
                    financeManager.getIMPL().setGid(currentGid, groupCodes);
                    DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, currentGid);
                    groupTitle = getGroupName(currentGid);
                    uiHandler.sendEmptyMessage(HANDLER_SHOW_TITLE_BAR);
                    financeManager.getIMPL().switchDelay(false);
                    // Both lists are cleared and an empty list is pushed to the view before any
                    // query starts, so rows of the previous group never show under the new title.
                    stkItemList.clear();
                    stockDataList.clear();
                    financeManager.getIMPL().setStockData(stkItemList);
                    financeManager.getIMPL().setOriginalPositionList(new String[0]);
                    uiHandler.sendEmptyMessage(HANDLER_LISTVIEW_CHANGE);
                    uiHandler.sendEmptyMessage(HANDLER_LISTVIEW_RESET);
                    financeManager.getIMPL().refreshView(true);
                    // Custom lists reload from stored groups via setDefaultData; ranking groups
                    // repeat the reset with empty original ids and send a new ranking query for
                    // currentGid.
                    if (isCustomList) {
                        setDefaultData(SET_GROUP_CHANGE);
                    } else {
                        currentGid = groupCodes[groupPosition];
                        originalStockIds = new String[0];
                        stkItemList.clear();
                        stockDataList.clear();
                        financeManager.getIMPL().setGid(currentGid, groupCodes);
                        financeManager.getIMPL().setStockData(stkItemList);
                        financeManager.getIMPL().setOriginalPositionList(originalStockIds);
                        uiHandler.sendEmptyMessage(HANDLER_LISTVIEW_CHANGE);
                        uiHandler.sendEmptyMessage(HANDLER_LISTVIEW_RESET);
                        queryOddRankingList();
                    }
                    financeManager.getIMPL().changeGroup(groupPosition);
                    if (groupDialog != null && groupDialog.isShowing()) {
                        groupDialog.dismiss();
                    }
                    financeManager.getIMPL().setTitleStatus(null);
                    return true;
                }
            }, groupActions, showSyncBTN);
            // Casts the hosting activity to MainActivity, so the sync button is only valid when
            // the fragment runs inside that activity.
            if (showSyncBTN) {
                ((MainActivity) activity).SyncBTN_Event(groupDialog, customSyncBtn);
            }
            groupDialog.show();
        }
    };
    protected boolean extraCloudGroup = false;
    private Queue<STKItem> pushQueue;
    private ExecutorService dequeueExecutor;
    protected HashMap<String, ArrayList<String>> groupSubItems = new HashMap<String, ArrayList<String>>();
    protected DratetoDialog groupDialog;
    /**
     * 接收推播
     */
    protected com.drateto.network.IObserver pushObserver = new com.drateto.network.IObserver() {

        // Only the first parsed item is used. It is applied at once only when no sort is running
        // and the queue is empty; otherwise it is queued, so a push never overtakes older queued
        // ones.
        @Override
        public void pushAlarm(String telegramType, String prodType, byte[] content) {
            STKItem stk = ParserTelegram.parseSTK(ParserType.PUSH, CommonUtility.copyByteArray(content)).list.get(0);
            if (!isDataChanging && pushQueue.isEmpty()) {
                handlerPushData(stk);
            } else {
                pushQueue.add(stk);
            }
        }

        /**
         * 接收個股事件(非PUSH)
         */
        @Override
        public void pushMessage(String topic, String content) {
            // After forwarding the message, the content is split at ";" and the second part at
            // "@@"; field 6 is taken as the stock code, so "x;a@@b@@c@@d@@e@@f@@2330" checks 2330.
            // Any parse failure is caught and printed.
            functionController.setPushMessage(activity, content);
            try {
                String data[] = content.split(";")[1].split("@@");
                if (financeManager.enablePlaySound() && containsItem(data[6]))
                    uiHandler.sendEmptyMessage(HANDLER_UPDATE_ALERT_DATA);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Every UI step of the loading chain runs here on the main looper. Messages that arrive after
     * the fragment is detached return at once, so late network callbacks never touch views.
     */
    protected Handler uiHandler = new Handler(new Handler.Callback() {
        boolean result = false;

        @Override
        public boolean handleMessage(Message msg) {
            if (!isAdded()) {
                return result;
            }
            switch (msg.what) {
                // Posted after odd-lot quotes fill the rows: it rebuilds the view, requests small
                // charts for the current items, redraws, then drains pushes queued while the data
                // was changing.
                case HANDLER_UPDATE_DATA:
                    financeManager.getIMPL().initViewAfterData();
                    financeManager.getIMPL().querySmallDiagram(stkItemList);
                    financeManager.getIMPL().refreshView(false);
                    dequeue();
                    break;
                case HANDLER_UPDATE_ALERT_DATA:
                    // The alert data is read from the shared "PUSH_DATA" bundle stored by
                    // pushMessage's controller call.
                    financeManager.getIMPL().setAlertData(AppInfo.info.getBundle("PUSH_DATA"));
                    financeManager.getIMPL().refreshView(false);
                    break;
                case HANDLER_LISTVIEW_RESET:
                    financeManager.getIMPL().refreshView(true);
                    break;
                case HANDLER_LISTVIEW_CHANGE:
                    if (financeManager != null) {
                        financeManager.getIMPL().clearDiagramData();
                        financeManager.getIMPL().setStockData(stkItemList);
                        financeManager.getIMPL().initViewAfterData();
                    }
                    break;
                case RECOVERY_Y_POSITION:
                    if (financeManager != null)
                        financeManager.getIMPL().refreshView(false);
                    break;
                case HANDLER_SHOW_DELAY_HINT:
                    functionController.switchDelayHint(delayHintFlag);
                    break;
                case HANDLER_DELETE_ITEM:
                    setDefaultData(SETDEFAULT);
                    break;
                // Stage two of loading: the list kept by the board-lot status filter is queried
                // again as odd-lot codes.
                case HANDLER_QUERY_ODD_STKITEM:
                    queryOddStock((ArrayList<StockData>) msg.obj);
                    break;
                case HANDLER_QUERY_ODD_STOCK_CALLBACK:
                    financeManager.getIMPL().setOriginalPositionList(originalStockIds);
                    financeManager.getIMPL().setStockData(stkItemList);
                    financeManager.getIMPL().refreshView(false);
                    break;
                // A null obj means "use the current stockDataList"; the ranking and refresh paths
                // send this message without an object.
                case HANDLER_QUERY_STOCK:
                    Logger.L("HANDLER_QUERY_STOCK");
                    ArrayList<StockData> dataList = (ArrayList<StockData>) msg.obj;
                    if (dataList == null) {
                        dataList = stockDataList;
                    }
                    queryCustomStock(dataList, true);
                    break;
                // On timeout every pending uiHandler message is removed too, so no half-finished
                // loading step runs after the error dialog.
                case HANDLER_CALL_BACK_TIMEOUT:
                    functionController.dismissProgressDialog();
                    Dialog testMsg = DialogUtility.showSimpleAlertDialog(activity,
                            messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null);
                    testMsg.show();
                    uiHandler.removeCallbacksAndMessages(null);
                    break;
                case HANDLER_SHOW_TITLE_BAR:
                    updateActionBarTitle(groupTitle);
                    break;
                case HANDLER_TOAST_MESSAGE:
                    functionController.dismissProgressDialog();
                    Object o = msg.obj;
                    String content = "";
                    if (o != null) {
                        content = o.toString();
                    }
                    Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
                    break;
                // Lets financeEvent event 8 and other callers schedule a non-alert board-lot
                // refresh on the main thread.
                case HANDLER_SEND_TELEGRAM:
                    sendTelegram();
                    break;
                case HANDLER_NO_MATCH_DATA:
                    functionController.dismissProgressDialog();
                    DialogUtility.showOneButtonAlertDialog(activity, android.R.drawable.ic_dialog_alert,
                            messageProperties.getProperty("MSG_NOTIFICATION", ""),
                            messageProperties.getProperty("ADD_CUSTOM_NO_MATCH_DATA", ""),
                            messageProperties.getProperty("CLOSE", "關閉"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false).show();
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }
    });

    /**
     * 處理推播更新的單筆商品
     */
    private Handler handlerData = new Handler(new Handler.Callback() {

        // Each message carries the row index in what and the raw push item in obj; the
        // implementation updates that row. Exceptions are logged so one bad push does not stop
        // later ones.
        @Override
        public boolean handleMessage(Message msg) {
            //避免資料尚未就緒前，就收到推播更新
            if (!dataReady) {
                return true;
            }
            int msgWhat = msg.what;
            STKItem stkItem = (STKItem) msg.obj;
            try {
                financeManager.getIMPL().updateStockItem(msgWhat, stkItem, true);
            } catch (Exception exception) {
                Log.e("Drateto", "Exception on handle push data!", exception);
            }
            return true;
        }
    });
    /**
     * Consumes every group-header click by returning true; nothing else in this class refers to
     * it.
     */
    private OnGroupClickListener mGroupClickListener = new OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            return true;
        }
    };
    /**
     * Receives list events from the implementation by number: 1 layout done, 2 open detail, 3
     * long-press menu, 6 page swipe to another group, 7 sort, 8 refresh quotes.
     */
    FinanceEventImpl financeEvent = new FinanceEventImpl() {

        @Override
        public void doEvent(int event, Bundle bundle, final Object obj) {
            if (event == 1) {// layout complete
                Logger.L("FinanceEventImpl.ACTION_LAYOUT_COMPLETE");
            } else if (event == 2) {// show detail
                // The detail screen checks whether "OddLot" is among the function codes for the
                // current show mode 0, 1 or 2; with any other mode codes stays null and the code
                // counts as missing.
                String optionCode = "OddLot";
                int i = bundle.getInt("ItemPosition");
                SharePreferenceManager manager = new SharePreferenceManager(activity);
                manager.loadPreference();
                String[] codes = null;

                int showMode = CommonInfo.showMode;
                if (showMode == 0) {
                    STKItem stocks = stkItemList.get(i);
                    codes = CommonUtility.getPopMenuCode(activity, stocks.type, stocks.marketType, stocks.code);
                } else if (showMode == 1) {
                    codes = Utility.getV1NewCode(activity, stkItemList.get(i));
                } else if (showMode == 2) {
                    codes = Utility.getCode(
                            activity, stkItemList.get(i), "STOCK_DETAIL_FRAME_V2_NEW_DOWN_DEFAULT_FUNCTIONS");
                }

                int is = -1;
                if (codes != null) {
                    for (int j = 0; j < codes.length; j++) {
                        if (codes[j].equalsIgnoreCase(optionCode)) {
                            is = j;
                            break;
                        }
                    }
                }

                Bundle configInfo = new Bundle();
                configInfo.putString("FunctionType", "EventManager");
                configInfo.putString("FunctionEvent", "StockDetail");

                Bundle bundle_ = new Bundle();
                // A row whose item carries an error string opens nothing; this check runs after
                // the code lookup but before the bundle is filled.
                String errorMsg = stkItemList.get(i).error;
                if (errorMsg != null) {
                    return;
                }
                bundle_.putParcelableArrayList("ItemSet", stkItemList);
                bundle_.putBoolean("isOddFinanceList", true);

                // A missing odd-lot code only shows a toast; the detail screen is still opened
                // with the whole item list and the tapped position.
                if (is == -1) {
                    ToastUtility.showMessage(activity, "不支援零股詳細報價功能!");
                }

                bundle_.putInt("ItemPosition", i);
                configInfo.putBundle("Config", bundle_);
                functionController.doFunctionEvent(configInfo);
            } else if (event == 3) {// long click
                // Long-press is turned off only when the config property is exactly "N"; a missing
                // property leaves it on.
                if (configProperties.getProperty("ENABLE_LONGCLICK_SUBMENU", "").equals("N")) {
                    return;
                }
                int itemPosition = bundle.getInt("ItemPosition");
                STKItem stock = stkItemList.get(itemPosition);
                arguments.putBoolean("isOtherGroup", isOtherGroup());
                arguments.putBoolean("isOddFinanceList", true);
                DratetoPopwindow.getOddListActionMenu(
                        activity, stock, functionController, arguments, new CommonMenuInterface() {
                            @Override
                            public void onClickCallBack(String code, int index) {
                                // The menu action gets currentGid, the position and the live list,
                                // so it works on the group shown when the menu was opened.
                                Utility.CommonMenuAction(activity, currentGid, code, itemPosition,
                                        arguments, null, null, stkItemList, functionController, stock, (ImageView) obj);
                            }
                        });

            } else if (event == 6) {// group change
                // A page swipe uses the page index as the group position directly, so groupCodes
                // and groupNameArray must list groups in page order.
                int pageIndex = bundle.getInt("PagePosition");
                Logger.L("FinanceEventImpl.ACTION_GROUP_CHANGE == Gid=" + pageIndex);
                deregisterMarketProduct();
                NetworkManager.getInstance().removeObserver(pushObserver);
                resetGroupState();
                dataReady = false;
                currentGid = groupCodes[pageIndex];
                currentGroupPosition = pageIndex;
                financeManager.getIMPL().setGid(currentGid, groupCodes);
                DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, currentGid);
                groupTitle = groupNameArray[pageIndex];
                ((TextView) actionBarView.findViewById(R.id.actionbar_title)).setText(groupTitle);
                uiHandler.sendEmptyMessage(HANDLER_SHOW_TITLE_BAR);
                financeManager.getIMPL().switchDelay(false);
                setDefaultData(SET_GROUP_CHANGE);
                financeManager.getIMPL().setTitleStatus(null);
            } else if (event == 7) {// sort data
                // Sorting sets isDataChanging so pushes queue up meanwhile. A tap count of 0
                // passes null to updateStockDataList, which restores the original order; any other
                // count sorts the original-order items, and the flag is true for every count
                // except 1.
                isDataChanging = true;
                if (financeManager != null) {
                    int sortType = bundle.getInt("TitleTapCount");
                    String identifier = bundle.getString("TitleSortTag");
                    List<STKItem> mlists = null;
                    if (sortType != 0 && financeManager.getIMPL() instanceof FinanceListImpl) {
                        mlists = ((FinanceListImpl) financeManager.getIMPL()).sortData(getOriginalSTKItemList(), identifier, sortType != 1);
                    }
                    updateStockDataList(mlists);
                    financeManager.getIMPL().clearDiagramData();
                    financeManager.getIMPL().setStockData(stkItemList);
                    financeManager.getIMPL().refreshView(false);
                }
                isDataChanging = false;
                // Queued pushes are replayed only after the flag drops, and handlerPushData finds
                // rows by code, so they land on the sorted rows.
                dequeue();
            } else if (event == 8) {
                sendTelegram();
            }
        }
    };

    /**
     * Expects {"groups":[{"name":...,"groups":[{"name","market","url"}]}]}. An empty string leaves
     * groupDataMap as it was; any JSON error sets it to null, which the group dialog treats as
     * having no cloud groups.
     */
    @SuppressWarnings("unchecked")
    private void resultParser(String result) {
        if (!TextUtils.isEmpty(result)) {
            groupDataMap = new LinkedHashMap<String, ArrayList<GroupData>>();
            try {
                JSONObject root = new JSONObject(result);
                JSONArray groupArray = root.getJSONArray("groups");
                for (int i = 0; i < groupArray.length(); i++) {
                    JSONObject grp = groupArray.getJSONObject(i);
                    String name = grp.getString("name");
                    JSONArray list = grp.getJSONArray("groups");
                    ArrayList<GroupData> groups = new ArrayList<GroupData>();
                    for (int j = 0; j < list.length(); j++) {
                        JSONObject group = list.getJSONObject(j);
                        GroupData g = new GroupData();
                        g.group_name = group.getString("name");
                        g.marketType = group.getString("market");
                        g.group_url = group.getString("url");
                        groups.add(g);
                    }

                    groupDataMap.put(name, groups);
                }
            } catch (Exception e) {
                groupDataMap = null;
            }
        }
    }

    /**
     * With null it reorders stockDataList to follow originalStockIds: for ids [A,B,C] and list
     * [C,A,B] the result is [A,B,C], and entries whose id is missing from the ids are dropped.
     * Otherwise the list is rebuilt from the given items. stkItemList is then rebuilt from the
     * StockData items in both cases.
     */
    private void updateStockDataList(List<STKItem> data) {
        if (data == null) {
            //將stockDataList內容次序改變為originalStockIds內容次序
            ArrayList<StockData> tmpStockDataList = new ArrayList<StockData>();
            if (originalStockIds != null && originalStockIds.length > 0) {
                for (String code : originalStockIds) {
                    for (StockData a : stockDataList) {
                        if (a.stockId.equals(code)) {
                            tmpStockDataList.add(a);
                        }
                    }
                }
            }
            stockDataList = tmpStockDataList;
            stkItemList = getCurrentSTKItemList();
        } else {
            stockDataList.clear();
            for (int i = 0; i < data.size(); i++) {
                StockData s = new StockData(data.get(i));
                stockDataList.add(s);
            }
            stkItemList = getCurrentSTKItemList();
        }
        if (Logger.level > 0) {
            StringBuffer buffer = new StringBuffer();
            for (StockData s : stockDataList) {
                buffer.append(s.stockId);
                buffer.append(",");
            }
            Logger.L("updateStockDataList == " + buffer.toString());
        }
    }

    /**
     * Joins the current codes, each followed by a comma, so [2330, 2317] gives "2330,2317,"; the
     * floating button passes this to the trade helper.
     */
    private String getStr() {
        StringBuilder str = new StringBuilder();
        for (StockData stockdata : stockDataList) {
            str.append(stockdata.stockId);
            str.append(",");
        }
        return str.toString();
    }

    public static final String SYNC_BTN_UPLOAD = "upload";
    public static final String SYNC_BTN_DOWNLOAD = "download";
    public static final String SYNC_BTN_BOTH = "both";

    /**
     * The floating button is drawn semi-transparent and pinned to the top right at a fixed y
     * offset of 960 pixels.
     */
    @Override
    protected void setupTendyButton() {
        TendyButton.setImageResource(R.drawable.tendy_info);
        TendyButton.setAlpha(120);
        TendyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = getStr();
                TradeImpl.other.setTendy(activity, 0, str);
            }
        });
        WindowManager.LayoutParams WMLayoutParams = tendyLayoutParams;
        WMLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        WMLayoutParams.y = 960;
    }

    /**
     * Status 0 triggers a non-alert board-lot refresh of the current list; any other status only
     * hides the progress dialog.
     */
    @Override
    protected void onNetworkStatus(NetworkStatus networkStatus) {
        if (DEBUG) {
            Log.d(TAG, "notifyNetworkStatusChanged=" + networkStatus.status);
        }
        if (networkStatus.status == 0) {
            sendTelegram();
        } else {
            functionController.dismissProgressDialog();
        }
    }

    /**
     * 取消註冊推播
     */
    protected void deregisterMarketProduct() {
        // Drops all subscriptions on channel "P", where queryOddStock registers the odd-lot codes.
        PublishTelegram.getInstance().deregister("P");
    }

    /**
     * 處理非同步的推播資料
     *
     * @param obj 推播資料
     */
    private void handlerPushData(final STKItem obj) {
        // Push codes carry the odd-lot suffix, so "2330.OD" becomes "2330" before lookup. The item
        // is merged into the existing row at the same index in both lists, then the row index and
        // raw item are posted to handlerData. This can run on the network thread or the dequeue
        // executor, hence the lock on the current item list.
        String paramCode = obj.code;
        //處理商品名稱
        if (paramCode.contains(".OD")) {
            paramCode = paramCode.substring(0, paramCode.indexOf(".OD"));//去掉零股指定字串
        }
        if (containsItem(paramCode)) {//此商品有在監控中，才處理
            int index = getPosition(paramCode);//取得使用者監控自選股中的位置
            if (index == -1) {
                return;
            }
            synchronized (stkItemList) {//手動鎖定
                STKItem stkObj = stkItemList.get(index);
                STKItemUtility.updateItem(stkObj, obj);
                stkItemList.set(index, stkObj);
                stockDataList.get(index).item = stkObj;

                Message msg = new Message();
                msg.what = index;
                msg.obj = obj;
                handlerData.sendMessage(msg);
            }
        }
    }

    /**
     * 只保留台股商品代號
     */
    private String[] filterStockIdList(String[] stockIds) {
        // Null or empty input is returned as given; otherwise only codes that pass isTwStock are
        // kept, in their original order.
        if (stockIds != null && stockIds.length != 0) {
            ArrayList<String> filter = new ArrayList<String>();
            for (String s : stockIds) {
                if (this.isTwStock(s)) {
                    filter.add(s);
                }
            }
            stockIds = filter.toArray(new String[0]);
        }
        return stockIds;
    }

    /**
     * 是否有發現使用者有監控該商品
     *
     * @param stockId 商品代碼
     * @return
     */
    private boolean containsItem(String stockId) {
        // Matches by exact code, so callers must strip ".OD" first, as handlerPushData does.
        if (!this.hasStockData(stockDataList)) {//無使用者監控自選股
            return false;
        }
        for (StockData data : this.stockDataList) {
            if (data.stockId.equals(stockId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 取得使用者監控自選股中商品代號的位置
     *
     * @param stockId 商品代碼
     * @return
     */
    private int getPosition(String stockId) {
        // Returns the first index whose code matches, or -1; with duplicate codes later rows are
        // never updated by push.
        if (stockDataList.isEmpty()) {//無使用者監控自選股
            return -1;
        }
        for (int i = 0; i < stockDataList.size(); i++) {
            if (stockDataList.get(i).stockId.equals(stockId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 離開此模組
     */
    protected void goBack() {
        // With an empty back stack, or when this screen was opened as the first view, the menu
        // function is opened with Back=false; otherwise the fragment simply pops.
        Bundle bundle;
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            bundle = new Bundle();
            bundle.putBoolean("Back", false);
            openFunction("Menu", bundle);
        } else if (arguments.getBoolean("firstView", false)) {
            bundle = new Bundle();
            bundle.putBoolean("Back", false);
            openFunction("Menu", bundle);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Request 101 on a non-custom list opens the add-to-custom screen with the current items; 100
     * reloads alert marks from the shared "PUSH_DATA" bundle; any other code only installs
     * listeners on the add-custom helper.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!isAdded()) {
            return;
        }
        if ((!financeManager.isCustomList()) && (requestCode == 101)) {
            if (stkItemList == null) {
                ToastUtility.showMessage(activity, messageProperties.getProperty("DATA_LOADING_PLEASE_WAIT"));
                return;
            }
            Bundle configInfo = new Bundle();
            configInfo.putString("FunctionType", "EventManager");
            configInfo.putString("FunctionEvent", "AddCustomList");

            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("ItemSet", stkItemList);

            configInfo.putBundle("Config", bundle);
            functionController.doFunctionEvent(configInfo);
        } else if (requestCode == 100) {
            Bundle pushSet = AppInfo.info.getBundle("PUSH_DATA");
            financeManager.getIMPL().updateAlertItem(pushSet);
            financeManager.getIMPL().refreshView(false);
        } else {
            AddCustomDialogUtility.setOnListener(activity, new AddCustomInteface() {
                @Override
                public void showProgressBar() {
                    functionController.showProgressDialog();
                }

                @Override
                public void dismissProgressBar() {
                    functionController.dismissProgressDialog();
                }

                @Override
                public void changeToAddCustomList(ArrayList<STKItem> stkItemList) {
                    Bundle configInfo = new Bundle();
                    configInfo.putString("FunctionType", "EventManager");
                    configInfo.putString("FunctionEvent", "AddCustomList");

                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("ItemSet", stkItemList);

                    configInfo.putBundle("Config", bundle);
                    functionController.doFunctionEvent(configInfo);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Row, data and text sizes are computed from the screen before any list view is built,
        // since those layouts use the computed sizes.
        float nowWidth = UICalculator.getWidth(activity);
        float nowHeight = UICalculator.getHeight(activity);
        FinanceRowLayout.calcSize(activity, nowWidth, nowHeight);
        FinanceDataLayout.calcSize(activity, nowWidth, nowHeight);
        FinanceTextView.calcSize(activity, nowWidth, nowHeight);

        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        // Pushes are queued in an ArrayDeque, whose 100 is only an initial capacity, and replayed
        // on one background thread so queued items are applied in arrival order.
        pushQueue = new ArrayDeque<STKItem>(100);
        dequeueExecutor = Executors.newSingleThreadScheduledExecutor();
        // "Stocks" is a comma-separated code list; on a fresh start this list is replaced with an
        // empty one below, and on restore with the saved list.
        String srt = arguments.getString("Stocks", "");
        stockDataList = createDefaultStockDataList(srt);
        isCustomList = arguments.getBoolean("Custom", false);
        groupCodes = arguments.getStringArray("GroupCodeArray");
        groupNameArray = arguments.getStringArray("GroupNameArray");
        currentGroupPosition = arguments.getInt("position");
        currentGid = arguments.getString("FunctionCode");
        // The finance manager is created only once, so a recreated view reuses the same
        // implementation object and its state.
        if (financeManager == null) {
            financeManager = new FinanceManager(activity, true);
            financeManager.setupModeAndCreateImplementation(0);
        }
        financeManager.setCustomList(isCustomList);
        financeManager.setMyStockList(false);
        financeManager.setExtraGroupList(isExtraCloudGroup());
        financeManager.getIMPL().setFinanceEvent(financeEvent);
        financeManager.getIMPL().setOddFinanceList(true);
        if (isInvestmentAdviserStockList()) {
            financeManager.getIMPL().setSpecialMode(true);
        }

        if (arguments.getInt("LastPostion", 0) != 0) {
            financeManager.getIMPL().set_position(arguments.getInt("LastPostion", 0));
        }
        financeManager.getIMPL().initData(activity, savedInstanceState);
        // When the activity supports cloud trade, it hands back a JSON string that resultParser
        // turns into groupDataMap.
        if (activity instanceof ITradeCloud) {
            ((ITradeCloud) activity).doExtraAction(new IExtraCallBack() {
                @Override
                public void assign(String path) {
                    resultParser(path);
                }
            });
        }
        // On a fresh start, paging counters reset and the page length comes from the "ListCount"
        // config property, which must hold an integer string.
        if (savedInstanceState == null) {
            stockDataList = new ArrayList<StockData>();
            totalCount = 0;// 商品總數
            pageCount = 0;// 頁面用item數量
            totalPage = 0;// 總共有幾頁
            String countCalc = "";
            try {
                countCalc = configProperties.getProperty("ListCount");
            } catch (Exception e) {
                countCalc = (String) configProperties.get("ListCount");
            }
            len = Integer.parseInt(countCalc);// 顯示單位
            startIndex = 0;// 開始索引值
        } else {
            totalCount = savedInstanceState.getInt("total");// 商品總數
            pageCount = savedInstanceState.getInt("count");// 頁面用item數量
            len = savedInstanceState.getInt("len");// 顯示單位
            startIndex = savedInstanceState.getInt("startIndex");// 開始索引值
            totalPage = savedInstanceState.getInt("totalPage");// 總共有幾頁
            stockDataList = (ArrayList) savedInstanceState.getParcelable("stockDataList");
            currentGroupPosition = savedInstanceState.getInt("position");
            currentGid = savedInstanceState.getString("gid");
            groupCodes = savedInstanceState.getStringArray("gidArray");
            stkItemList = savedInstanceState.getParcelableArrayList("itemData");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Must be set before the base onCreateView so the base class listens for network changes
        // and calls onNetworkStatus.
        needsNetworkListener = true;
        super.onCreateView(inflater, container, savedInstanceState);
        functionController.setBottomMenu();
        functionController.setBottomMenuEnable(true);
        AppInfo.observer.registerObserver(this, EnumSet.ObserverType.CALL_CHANGE);
        SharePreferenceManager manager = new SharePreferenceManager(activity);
        manager.loadPreference();
        if (isCustomList) {
            financeManager.getIMPL().setIsCustom(true);
        } else {
            financeManager.getIMPL().setIsCustom(false);
        }
        financeManager.getIMPL().ImplonCreateView();
        // Three start paths: an extra cloud group queries quotes directly in modes 3 and 4, a
        // custom list loads stored groups through setDefaultData, and a ranking list sends the
        // odd-lot ranking query.
        if (isExtraCloudGroup()) {
            functionController.showProgressDialog();
            financeManager.getIMPL().setGid(currentGid, groupCodes);
            marketType = arguments.getString("MarketType", "");
            groupTitle = arguments.getString("ShareName", "");
            financeManager.getIMPL().createView(container);
            uiHandler.sendEmptyMessage(HANDLER_LISTVIEW_CHANGE);
            if (financeManager.getMode() == 3
                    || financeManager.getMode() == 4) {
                sendTelegram();
            }
        } else if (isCustomList) {
            setDefaultData(SETDEFAULT);
            financeManager.getIMPL().setGid(currentGid, groupCodes);
            financeManager.getIMPL().createView(container);
        } else {
            if (stkItemList == null) {
                stkItemList = new ArrayList<STKItem>();
            }
            stkItemList.clear();
            queryOddRankingList();
            functionController.showProgressDialog();
            financeManager.getIMPL().setGid(currentGid, groupCodes);
            financeManager.getIMPL().createView(container);
        }
        getCustomActionBar().show();
        // The value 16 is the action bar's DISPLAY_SHOW_CUSTOM flag, so the inflated custom view
        // below replaces the default title.
        getCustomActionBar().setDisplayOptions(16);// DISPLAY_SHOW_CUSTOM
        UICalculator.getRatioWidth(activity, 30);
        actionBarView = inflater.inflate(R.layout.actionbar_finance_list_manager_v2, container, false);
        TextView actionBarTitle = (TextView) (actionBarView.findViewById(R.id.actionbar_title));
        actionBarView.findViewById(R.id.actionbar_edit).setVisibility(View.GONE);
        actionBarView.findViewById(R.id.actionbar_mode).setVisibility(View.GONE);
        if (isExtraCloudGroup()) {
            Drawable d = activity.getResources().getDrawable(R.drawable.b_btn_actionbar_down_n);
            if (d != null) {
                d.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 25), (int) UICalculator.getRatioWidth(activity, 25));
                actionBarTitle.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(activity, 5));
                actionBarTitle.setCompoundDrawables(null, null, d, null);
            }
            UICalculator.setAutoText(actionBarTitle, groupTitle, (int) UICalculator.getWidth(activity) / 3,
                    UICalculator.getRatioWidth(activity, 15));
            setBtnModeAttribute();
            actionBarTitle.setOnClickListener(groupSelectClickListener);
        } else {
            resetGroupState();
            // If the requested gid is not one of the group codes, the screen falls back to the
            // first group, saves it as the current gid and reloads through the SETSWITCH path.
            if (Arrays.asList(groupCodes).contains(currentGid)) {
                groupTitle = getGroupName(currentGid);
                updateActionBarTitle(groupTitle);
            } else {
                financeManager.setMyStockList(false);
                financeManager.setCustomList(true);
                dataReady = false;
                currentGid = groupCodes[0];
                currentGroupPosition = 0;
                financeManager.getIMPL().setGid(currentGid, groupCodes);
                DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, currentGid);
                groupTitle = getGroupName(currentGid);
                updateActionBarTitle(groupTitle);
                delayHintFlag = false;
                setDefaultData(SETSWITCH);
                financeManager.getIMPL().setTitleStatus(null);
            }
            Drawable d = activity.getResources().getDrawable(R.drawable.b_btn_actionbar_down_n);
            if (d != null) {
                d.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 25), (int) UICalculator.getRatioWidth(activity, 25));
                actionBarTitle.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(activity, 5));
                actionBarTitle.setCompoundDrawables(null, null, d, null);
            }
            actionBarTitle.setOnClickListener(groupSelectClickListener);
            CustomFlag = true;
        }
        // The back button stops pushes and clears both handlers before leaving, so no queued
        // update reaches a detached view.
        DratetoActionBarButton left = ((DratetoActionBarButton) actionBarView.findViewById(R.id.actionbar_left));
        left.setText(messageProperties.getProperty("BACK", "返回"));
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deregisterMarketProduct();
                uiHandler.removeCallbacksAndMessages(null);
                handlerData.removeCallbacksAndMessages(null);
                goBack();
            }
        });

        getCustomActionBar().setCustomView(actionBarView);
        return financeManager.getIMPL().getView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppInfo.observer.removeObserver(this, EnumSet.ObserverType.CALL_CHANGE);
        functionController.switchDelayHint(false);
        mIsChangeStockDetail = false;
        AppInfo.info.putBoolean("IS_CUSTOM", false);
        deregisterMarketProduct();
        NetworkManager.getInstance().removeObserver(pushObserver);
        uiHandler.removeCallbacksAndMessages(null);
        handlerData.removeCallbacksAndMessages(null);
        financeManager.getIMPL().exit();
        isOrignal = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The executor is created in onCreate, so it is shut down here rather than in
        // onDestroyView; queued tasks already submitted still run.
        dequeueExecutor.shutdown();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * The list implementation gets the back key first, for example to close its own popups; only
     * if it does not consume it does the screen stop pushes and leave.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (financeManager.getIMPL().onKeyDown(keyCode, event)) {
                    return true;
                }
                deregisterMarketProduct();
                uiHandler.removeCallbacksAndMessages(null);
                handlerData.removeCallbacksAndMessages(null);
                goBack();
                return true;
            }
            default: {
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void notification(Message message) {
    }

    @Override
    public boolean isNeedChangeAddStockPage() {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Video playback is paused unless a stock-detail switch is in progress.
        if (!mIsChangeStockDetail) {
            VideoUtility.getInstance().VideoOnResume(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoUtility.getInstance().VideoOnResume(true);
//      List Impl onResume
        financeManager.getIMPL().ImplonResume();
    }

    /**
     * Besides the implementation's own state, only the five paging counters are written here.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (financeManager != null) {
            financeManager.getIMPL().saveData(savedInstanceState);
        }
        savedInstanceState.putInt("total", totalCount);// 商品總數

        savedInstanceState.putInt("count", pageCount);// 頁面用item數量
        savedInstanceState.putInt("len", len);// 顯示單位
        savedInstanceState.putInt("startIndex", startIndex);// 開始索引值
        savedInstanceState.putInt("totalPage", totalPage);// 總共有幾頁
    }

    @Override
    public void onStop() {
        super.onStop();
//      List Impl onStop
        financeManager.getIMPL().ImplonStop();
    }

    /**
     * Reloads the current group's codes from stored custom lists, keeps Taiwan codes, resets the
     * lists and title, then queues HANDLER_QUERY_STOCK with no object so the new stockDataList is
     * queried.
     */
    @Override
    public void refreshData() {
        DratetoLogger.log("refreshData()");
        if (!isAdded()) {
            return;
        }
        Bundle data = CustomStockUtilityV3.getCustomList(activity);
        String[] groupIds = data.getStringArray(currentGid);
        groupIds = filterStockIdList(groupIds);
        initStockItemList(groupIds);
        groupTitle = getGroupName(currentGid);
        uiHandler.sendEmptyMessage(HANDLER_SHOW_TITLE_BAR);
        financeManager.getIMPL().clearDiagramData();
        uiHandler.sendEmptyMessage(HANDLER_QUERY_STOCK);
    }

    /**
     * A null result becomes an empty array, so originalStockIds is never null after this.
     * stkItemList holds only entries whose StockData item is non-null, so it can be shorter than
     * stockDataList until quotes arrive.
     */
    protected void initStockItemList(String[] result) {
        Logger.L("FinanceListManagerV2:createDefaultSTKItemAndPositionList()");
        if (result == null) {
            result = new String[0];
        }
        originalStockIds = result;
        stockDataList = createDefaultStockDataList(result);
        stkItemList = new ArrayList<STKItem>();
        if (result == null) {
            return;
        }
        stkItemList = getCurrentSTKItemList();
    }

    /**
     * 創建商品列表
     *
     * @param st ","隔離的嚴定商品代號
     * @return 商品資料清單
     */
    private ArrayList<StockData> createDefaultStockDataList(String st) {
        // Splits on commas, skips empty tokens and keeps codes that pass isTwStock:
        // "2330,,AAPL.US,2317" keeps 2330 and 2317, as long as neither matches a futures or option
        // code from config.
        ArrayList<StockData> stockDataList = new ArrayList<StockData>();
        if (TextUtils.isEmpty(st)) {
            return stockDataList;
        }
        String[] stockIds = st.split(",");
        for (String stockId : stockIds) {
            if (!TextUtils.isEmpty(stockId)) {
                if (isTwStock(stockId)) {
                    StockData data = new StockData(stockId);
                    stockDataList.add(data);
                }
            }
        }
        return stockDataList;
    }

    /**
     * 創建商品列表
     *
     * @param stockIds 商品代號陣列
     * @return 商品資料清單
     */
    private ArrayList<StockData> createDefaultStockDataList(String[] stockIds) {
        // Joins the array with a trailing comma and reuses the string version, so both overloads
        // apply the same filtering; null or empty gives an empty list.
        StringBuilder builder = new StringBuilder();
        if (stockIds == null || stockIds.length == 0) {
            return createDefaultStockDataList(builder.toString());
        }
        for (String s : stockIds) {
            builder.append(s);
            builder.append(",");
        }
        return createDefaultStockDataList(builder.toString());
    }

    /**
     * 取得目前所選位置的群組名稱
     *
     * @param code 群組代號
     * @return
     */
    protected String getGroupName(String code) {
        // The code argument is not used; the name always comes from currentGroupPosition, so
        // callers must update the position first.
        return groupNameArray[currentGroupPosition];
    }

    /**
     * Loads the current gid's codes from the prepared bundle, rebuilds the lists and original
     * order, then posts a list change so the view picks up the new items.
     */
    private void initialListAdapter(Bundle bundle) {
        String[] groupIds = bundle.getStringArray(currentGid);
        groupIds = filterStockIdList(groupIds);
        initStockItemList(groupIds);
        financeManager.getIMPL().setOriginalPositionList(originalStockIds);

        Message msg = Message.obtain(uiHandler, HANDLER_LISTVIEW_CHANGE);
        uiHandler.sendMessage(msg);
    }

    /**
     * Starts the list empty, for ranking groups whose codes arrive later from the ranking query.
     */
    private void initialListAdapter() {
        initStockItemList(null);
        financeManager.getIMPL().setOriginalPositionList(originalStockIds);
        financeManager.getIMPL().setStockData(stkItemList);

        Message msg = Message.obtain(uiHandler, HANDLER_LISTVIEW_CHANGE);
        uiHandler.sendMessage(msg);
    }

    /**
     * One cloud sub-group from resultParser: display name, market code and URL.
     */
    private class GroupData {
        public String group_name = "";
        public String group_url = "";
        public String marketType = "";
    }

    /**
     * Writes the mode into the fragment arguments as well, so isExtraCloudGroup and a recreated
     * fragment see the same choice; leaving it also marks the screen as a custom list again.
     */
    protected void setExtraCloudGroup(boolean extra) {
        extraCloudGroup = extra;
        financeManager.setExtraGroupList(extra);
        if (extra) {
            arguments.putBoolean("Custom", false);
            arguments.putBoolean("ExtraCloudGroup", true);
            arguments.putString("MarketType", marketType);
            arguments.putString("ShareName", groupTitle);
        } else {
            arguments.putBoolean("Custom", true);
            arguments.putBoolean("ExtraCloudGroup", false);
            arguments.putString("MarketType", "");
            arguments.putString("ShareName", "");
        }
    }

    /**
     * The field wins when set; otherwise the launch argument decides.
     */
    private boolean isExtraCloudGroup() {
        if (extraCloudGroup) {
            return true;
        }
        return arguments.getBoolean("ExtraCloudGroup", false);
    }

    /**
     * When the "SpecialGroup" argument is true, onCreate puts the implementation into its special
     * mode.
     */
    private boolean isInvestmentAdviserStockList() {
        return arguments.getBoolean("SpecialGroup", false);
    }

    /**
     * The text comes from the groupTitle field, fitted into one third of the screen width at a
     * base size scaled from 15.
     */
    protected void updateActionBarTitle(String str) {
        TextView actionBarTitle = ((TextView) actionBarView.findViewById(R.id.actionbar_title));
        int onThirdPartWidth = (int) UICalculator.getWidth(activity) / 3;// 區塊大小
        float textSize = UICalculator.getRatioWidth(activity, 15);// 字型大小
        UICalculator.setAutoText(actionBarTitle, groupTitle, onThirdPartWidth, textSize);
    }

    /**
     * 依各群組代號整理自選股清單後交給StockCodeBack
     */
    protected void setDefaultData(int secondTime) {
        // Nothing loads unless stored custom-stock data exists. Each group code gets its stored
        // code array, or an empty array when none is stored, before StockCodeBack decides how to
        // load.
        financeManager.getIMPL().setGid(currentGid, groupCodes);
        BehaviorUtility.getInstance().addToQueueWithInfo("OddFinanceListManagerA", "grp_id", currentGid);
        if (CustomStockUtilityV3.getCustomStockData(activity) != null) {
            DratetoLogger.log("setDefault(" + secondTime + ")");
            Bundle data = CustomStockUtilityV3.getCustomList(activity);
            Bundle tmp = new Bundle();
            for (String groupId : groupCodes) {
                String[] ids = data.getStringArray(groupId);
                if (ids == null) {
                    ids = new String[0];
                }
                tmp.putStringArray(groupId, ids);
            }
            StockCodeBack(tmp, secondTime);
        }
    }

    /**
     * 若自選股發生更動
     */
    private void StockCodeBack(Bundle bu, int secondTime) {
        // Only custom-list managers load from the bundle. Non-custom ones ignore it and refresh
        // quotes only when marketType is set and channel "S" is connected.
        DratetoLogger.log("StockCodeBack(" + secondTime + ") == Gid is " + currentGid);
        if (financeManager.isCustomList()) {
            switch (secondTime) {
                // First load posts the scroll restore and the quote query, and only when the group
                // has stocks, so an empty group sends no query.
                case SETDEFAULT://首次載入
                    initialListAdapter(bu);
                    if (stockDataList != null && !stockDataList.isEmpty()) {
                        uiHandler.sendEmptyMessage(RECOVERY_Y_POSITION);
                        uiHandler.sendEmptyMessage(HANDLER_QUERY_STOCK);
                    }
                    break;
                // Switching queries right away on the calling thread instead of posting, then
                // clears the title sort state.
                case SETSWITCH:
                    if (FirstTimeflag) {
                        FirstTimeflag = false;
                    }
                    initialListAdapter(bu);
                    queryCustomStock(stockDataList, true);
                    financeManager.getIMPL().setTitleStatus(null);
                    break;
                // Group change picks the loader by the screen type: stored custom groups or a new
                // ranking query.
                case SET_GROUP_CHANGE:
                    if (groupDialog != null && groupDialog.isShowing()) {
                        groupDialog.dismiss();
                    }
                    financeManager.getIMPL().setTitleStatus(null);
                    if (isCustomList) {
                        initialListAdapter(bu);
                        queryCustomStock(stockDataList, true);
                    } else {
                        initialListAdapter();
                        queryOddRankingList();
                    }
                    break;
                default:
                    break;
            }
        } else {
            if (marketType != null) {
                if (NetworkManager.getInstance().isConnect("S")) {
                    sendTelegram();
                }
            }
        }
    }

    /**
     * Base value false; it is passed to the long-press menu as "isOtherGroup".
     */
    protected boolean isOtherGroup() {
        return false;
    }

    private void setBtnModeAttribute() {
    }

    /**
     * Builds the code string for a quote request, each code followed by a comma: [2330, 2317] with
     * odd lot gives "2330.OD,2317.OD,", without it "2330,2317,".
     */
    private String getStockIdCodeList(ArrayList<StockData> dataList, boolean isOddLot) {
        StringBuilder stockIdCodeList = new StringBuilder();
        if (hasStockData(dataList)) {
            for (StockData data : dataList) {
                stockIdCodeList.append(data.stockId);
                if (isOddLot) {
                    stockIdCodeList.append(".OD");
                }
                stockIdCodeList.append(",");
            }
        }
        return stockIdCodeList.toString();
    }

    /**
     * 取得目前使用者自選股清單
     */
    private ArrayList<STKItem> getCurrentSTKItemList() {
        // Keeps list order and skips entries with no item yet, so the result can be shorter than
        // stockDataList.
        ArrayList<STKItem> resultList = new ArrayList<STKItem>();
        if (stockDataList != null && (!stockDataList.isEmpty())) {
            for (StockData data : stockDataList) {
                STKItem item = data.item;
                if (item != null) {
                    resultList.add(item);
                }
            }
        }
        return resultList;
    }

    /**
     * A gid made only of capital letters, such as "ABC", uses the securities list limit; any other
     * gid, such as "G1", uses the customer list limit.
     */
    private int getCustomListMaxCounts() {
        return Pattern.compile("^[A-Z]+$").matcher(currentGid).matches() ? AppInfo.secListCount : AppInfo.customerListCount;
    }

    /**
     * Only market type "06" is divided: value "10" with divisor "2" gives "5.0"; other types
     * return the value unchanged.
     */
    private String DividedByTwoStringIFItIsEMStock(String value, String divisor, String marketType) {
        return !TextUtils.isEmpty(marketType) && marketType.equals("06")
                ? String.valueOf(Float.valueOf(value).floatValue() / Float.valueOf(divisor).floatValue()) : value;
    }

    /**
     * 查詢零股排行商品清單
     */
    private void queryOddRankingList() {
        // Sends a GFQS ranking query with the group code as "type". Rows after the first are
        // "code_name"; for example "2330_Name" gives code 2330 with its name set. The view is
        // reset, then the quote query is posted after a short delay.
        PublishTelegram publish = PublishTelegram.getInstance();
        HashMap<String, String> subPara = new HashMap<String, String>();
        subPara.put("type", currentGid);
        String tele = FunctionTelegram.getGFQS("SpPdaStkOddStay", subPara, true);//走GFQS
        functionController.showProgressDialog();
        publish.send("S", tele, new ICallback() {
            @Override
            public void callback(TelegramData obj) {
                // The lists are replaced, not merged, so a ranking result with no rows leaves the
                // screen empty.
                if (obj.isSuccess()) {
                    stockDataList.clear();
                    stkItemList.clear();
                    GfqsObject fqs = ParserTelegram.parserGFQS(obj.content);
                    ArrayList<String> stockIds = new ArrayList<String>();
                    ArrayList<StockData> dataList = new ArrayList<StockData>();
                    if (!TextUtils.isEmpty(fqs.content) && !fqs.rowData.isEmpty()) {
                        // skip the first row
                        for (int i = 1; i < fqs.rowData.size(); i++) {
                            String stockData[] = fqs.rowData.get(i).split("_");
                            stockIds.add(stockData[0]);
                            StockData data = new StockData(stockData[0]);
                            if (stockData.length > 1) {
                                data.setStockName(stockData[1]);
                            }
                            dataList.add(data);
                        }
                    }
                    String[] result = stockIds.toArray(new String[0]);
                    originalStockIds = result;
                    stockDataList = dataList;
                    stkItemList = getCurrentSTKItemList();
                    financeManager.getIMPL().setOriginalPositionList(originalStockIds);

                    uiHandler.sendEmptyMessage(HANDLER_LISTVIEW_CHANGE);
                    uiHandler.sendEmptyMessage(HANDLER_LISTVIEW_RESET);
                    Handler handler = uiHandler;
                    handler.sendMessageDelayed(handler.obtainMessage(HANDLER_QUERY_STOCK), QUERY_CUSTOM_STOCK_DELAY_TIME);
                } else {
                    // On failure the toast shows the two return codes in brackets ahead of the
                    // server message.
                    functionController.dismissProgressDialog();
                    ToastUtility.showMessage(activity, "(" + obj.peterCode + ","
                            + obj.gatewayCode + ") " + obj.message);
                }

            }

            @Override
            public void callbackTimeout() {
                functionController.dismissProgressDialog();
                if (!isAdded()) {
                    return;
                }
                ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            }
        });
    }

    /**
     * 取得原始排序的商品資料
     *
     * @return
     */
    private ArrayList<STKItem> getOriginalSTKItemList() {
        // Follows originalStockIds order and adds each matching item as is, even when it is still
        // null; sorting starts from this list so repeated sorts do not compound.
        ArrayList<STKItem> itemList = new ArrayList<STKItem>();
        if (originalStockIds != null && originalStockIds.length > 0) {
            for (String id : originalStockIds) {
                for (StockData data : stockDataList) {
                    if (data.stockId.equals(id)) {
                        itemList.add(data.item);
                    }
                }
            }
        }
        return itemList;
    }

    /**
     * 向Host要商品報價
     *
     * @param list
     */
    private void queryOddStock(ArrayList<StockData> list) {
        // Stage two: the list is queried with ".OD" codes. The callback pairs response entry i
        // with row i of both lists, so the response must come back in request order.
        stockDataList = list;

        if (hasStockData(list)) {
            Logger.L("queryOddStock()");
            PublishTelegram publish = PublishTelegram.getInstance();
            delayHintFlag = false;
            String stockIdCodeList = getStockIdCodeList(list, true);
            int errorCode = publish.send("S", FunctionTelegram.getInstance().getSTK(stockIdCodeList, null),
                    new ICallback() {

                        @Override
                        public void callback(TelegramData obj) {
                            functionController.dismissProgressDialog();
                            if (!isAdded()) {
                                return;
                            }
                            // Any non-zero return code shows a toast and leaves the rows, push
                            // registration and dataReady unchanged.
                            if (obj.gatewayCode != 0 || obj.peterCode != 0) {
                                ToastUtility.showMessage(activity, "(" + obj.peterCode + "," + obj.gatewayCode + ") " + obj.message);
                            } else {
                                Logger.L("queryOddStock callback (" + obj.packageNo + ") == (START)");
                                STKItemArray stk = ParserTelegram.parseSTK(ParserType.QUERY,
                                        CommonUtility.copyByteArray(obj.content));
                                if (stk.count > 0) {
                                    for (int i = 0; i < stk.list.size(); i++) {
                                        STKItem item = stk.list.get(i);
                                        STKItem stkObj = stkItemList.get(i);
                                        StockData stockData = stockDataList.get(i);
                                        STKItemUtility.updateItem(stkObj, item);
                                        stkItemList.set(i, stkObj);
                                        stockData.item = stkObj;
                                    }
                                    financeManager.getIMPL().setStockData(stkItemList);
                                    uiHandler.sendEmptyMessage(HANDLER_UPDATE_DATA);

                                    // The observer is added only once, but the "P" registration is
                                    // sent again for the current codes on each successful query.
                                    if (!NetworkManager.getInstance().hasObserver(pushObserver)) {
                                        NetworkManager.getInstance().addObserver(pushObserver);
                                    }
                                    PublishTelegram.getInstance().register("P", getStockIdCodeList(stockDataList, true));
                                    dataReady = true;
                                }
                            }
                        }

                        @Override
                        public void callbackTimeout() {
                            functionController.dismissProgressDialog();
                            if (!isAdded()) {
                                return;
                            }
                            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        }

                    });
            // A negative send result means the request never left; the message for that code is
            // shown and the progress dialog closes.
            if (errorCode < 0) {
                ToastUtility.showMessage(activity, getErrorMessage(errorCode));
                functionController.dismissProgressDialog();
            }
        } else {
            functionController.dismissProgressDialog();
        }
        // Runs whether or not a query was sent, so the list redraws half a second later even for
        // an empty group.
        uiHandler.sendEmptyMessageDelayed(HANDLER_LISTVIEW_RESET, 500);
    }

    /**
     * A code counts as futures when it starts with "*" or contains any entry of the
     * comma-separated "03_Code" config property.
     */
    private boolean isFutures(String code) {
        if (code.startsWith("*")) {
            return true;
        }
        String futureCodes = configProperties.getProperty("03_Code");
        String divide[] = futureCodes.split(",");
        for (String futureCode : divide) {
            if (code.contains(futureCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as isFutures, using the "04_Code" property.
     */
    private boolean isOption(String code) {
        if (code.startsWith("*")) {
            return true;
        }
        String futureCodes = configProperties.getProperty("04_Code");
        String divide[] = futureCodes.split(",");
        for (String futureCode : divide) {
            if (code.contains(futureCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否為台股商品代號
     */
    private boolean isTwStock(String code) {
        // A code is Taiwan only when no other market rule matches; the US rule matches "US"
        // anywhere in the code, not only as a suffix.
        return !(code.startsWith("POW") || code.startsWith("OTC") || isHkStock(code)
                || isUsStock(code) || isChinaStock(code) || isOverSeasStock(code) || isFutures(code) || isOption(code));
    }

    private boolean isHkStock(String code) {
        return (code.contains(".HK"));
    }

    private boolean isUsStock(String code) {
        return (code.contains("US"));
    }

    private boolean isChinaStock(String code) {
        return (code.contains(".SH") || code.contains(".SZ"));
    }

    private boolean isOverSeasStock(String code) {
        return (code.contains(".IF"));
    }

    /**
     * Stage one: board-lot quotes for the list. Only items whose status has bit 14 set are kept,
     * so status "16384" stays while an empty status, read as "0", is dropped. The kept list
     * replaces both shared lists and is posted to stage two.
     */
    private void queryCustomStock(ArrayList<StockData> list, boolean isAlert) {
        if (hasStockData(list)) {
            Logger.L("queryCustomStock()");
            PublishTelegram publish = PublishTelegram.getInstance();
            delayHintFlag = false;
            String stockIdCodeList = getStockIdCodeList(list, false);
            int errorCode = publish.send("S", FunctionTelegram.getInstance().getSTK(stockIdCodeList, null),
                    new ICallback() {

                        @Override
                        public void callback(TelegramData obj) {
                            if (!isAdded()) {
                                return;
                            }
                            if (obj.isSuccess()) {
                                Logger.L("queryCustomStock callback ("
                                        + obj.packageNo + ") == (START)");
                                STKItemArray stk = ParserTelegram.parseSTK(ParserType.QUERY,
                                        CommonUtility.copyByteArray(obj.content));
                                if (stk.count > 0) {
                                    ArrayList<STKItem> itemList = new ArrayList<STKItem>();
                                    ArrayList<String> originalItemCodes = new ArrayList<String>();
                                    ArrayList<StockData> callbackDataList = new ArrayList<StockData>();
                                    for (int i = 0; i < stk.list.size(); i++) {
                                        STKItem item = stk.list.get(i);
                                        // Pairs response entry i with row i of both shared lists,
                                        // so the response order must match the request order.
                                        STKItem stkObj = stkItemList.get(i);
                                        StockData stockData = stockDataList.get(i);
                                        String productStatus = item.productStatus;
                                        if (TextUtils.isEmpty(productStatus)) {
                                            productStatus = "0";
                                        }
                                        BigInteger valueSet = new BigInteger(productStatus);
                                        if (!valueSet.testBit(14)) {//僅保留狀態第14位元為1的商品
                                            continue;
                                        }
                                        STKItemUtility.updateItem(stkObj, item);
                                        itemList.add(stkObj);
                                        originalItemCodes.add(item.code);
                                        stockData.stockName = item.name;
                                        callbackDataList.add(stockData);
                                    }
                                    // Original order and the view are reset on an alert refresh,
                                    // or when the filter dropped stocks, so a plain refresh keeps
                                    // the user's current order otherwise.
                                    boolean stockCountChange = false;
                                    if (stockDataList.size() != callbackDataList.size()) {
                                        stockCountChange = true;
                                    }
                                    stkItemList = itemList;
                                    stockDataList = callbackDataList;
                                    if (isAlert || stockCountChange) {
                                        String resultCode[] = originalItemCodes.toArray(new String[0]);
                                        originalStockIds = resultCode;
                                        financeManager.getIMPL().setOriginalPositionList(originalStockIds);
                                        uiHandler.sendEmptyMessage(HANDLER_LISTVIEW_CHANGE);
                                        uiHandler.sendEmptyMessage(HANDLER_LISTVIEW_RESET);
                                    }

                                    Message msg = uiHandler.obtainMessage(HANDLER_QUERY_ODD_STKITEM, callbackDataList);
                                    uiHandler.sendMessage(msg);
                                }
                            } else {
                                functionController.dismissProgressDialog();
                                ToastUtility.showMessage(activity, "整股報價查詢異常；(" + obj.peterCode + "," + obj.gatewayCode + ") " + obj.message);
                            }
                        }

                        @Override
                        public void callbackTimeout() {
                            functionController.dismissProgressDialog();
                            if (!isAdded()) {
                                return;
                            }
                            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        }

                    });
            if (errorCode < 0) {
                ToastUtility.showMessage(activity, getErrorMessage(errorCode));
                functionController.dismissProgressDialog();
            }
        } else {
            functionController.dismissProgressDialog();
        }
    }

    /**
     * A plain refresh: board-lot quotes for the current list without resetting original order,
     * followed by the odd-lot stage.
     */
    protected void sendTelegram() {
        if (!isAdded()) {
            return;
        }
        Logger.L("sendTelegram()");
        queryCustomStock(stockDataList, false);
    }

    /**
     * Reads the call status when a call-state change arrives, but the screen does not act on it.
     */
    @Override
    public void updateChange(EnumSet.ObserverType key, Bundle obj1, Bundle obj2) {
        if (key == EnumSet.ObserverType.CALL_CHANGE) {
            obj1.getInt("CALL_STATUS_TYPE");
        }
    }

    /**
     * Replays one queued push item on the executor thread; exceptions are printed so one bad item
     * does not stop the rest of the queue.
     */
    private class DequeueRunnable implements Runnable {

        STKItem item;

        public DequeueRunnable(STKItem item) {
            this.item = item;
        }

        public void run() {
            if (item != null) {
                try {
                    handlerPushData(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Empties the queue by submitting every item in poll order to the single-thread executor,
     * which applies them one at a time in that order.
     */
    private void dequeue() {
        Logger.L("dequeue() == " + pushQueue.size());
        if (pushQueue.size() > 0) {
            while (!pushQueue.isEmpty()) {
                STKItem obj = pushQueue.poll();
                dequeueExecutor.execute(new DequeueRunnable(obj));
            }
        }
    }

    /**
     * True only for a non-null, non-empty list; every quote query and the item lookup use this to
     * skip empty groups.
     */
    private boolean hasStockData(ArrayList<StockData> stockDataList) {
        return stockDataList != null && (!stockDataList.isEmpty());
    }

    /**
     * Hooks for subclasses: the base versions do nothing on group reset and never restrict a
     * group.
     */
    protected void resetGroupState() {
    }

    protected boolean isGroupRestricted(String groupName) {
        return false;
    }


}
