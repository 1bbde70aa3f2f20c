/*
 * Shows a quote list in a FinanceManager list view, either for the saved custom group or, when
 * MarketType is given, for a market range. onCreate reads the group codes, the group names and the
 * last group viewed, and builds the list implementation; onCreateView sets up the action bar and
 * starts the first load. Data flows from loadGroup to setStockIds, which lays out placeholder rows
 * from the codes, then to queryStock, whose reply fills those rows by code and registers push.
 * After that, pushObserver updates single rows. stockIds keeps the group's own order while
 * stkItemList holds the displayed, possibly sorted rows, and every network reply is applied on the
 * main thread through uiHandler.
 */
package com.drateto.function;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.function.kernal.MainActivity;
import com.drateto.function.object.CommonMenuInterface;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.function.view.FinanceEventImpl;
import com.drateto.function.view.FinanceListImpl;
import com.drateto.function.view.FinanceManager;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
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
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 自選清單 (FINANCE_LIST_MANAGERV2，看盤模式 1、2)：目前自選群組的商品以 FinanceManager 的清單畫面列出，
 * 向報價主機查詢整股報價並註冊推播；標題列選擇群組，點選商品開啟個股報價，長按開啟共用選單。
 * 群組選單的同步按鈕設定 (showSyncBTN、customSyncBtn) 與自選清單已顯示的旗標 (CustomFlag) 供其他畫面共用。
 * 由類股、國際、海外等選單開啟 (MarketType) 時改列該市場的商品 (範圍查詢)，標題為功能名稱 (FunctionName)。
 */
public class FinanceListManagerV2 extends BaseFragment {
    /**
     * Static and shared with other screens. customSyncBtn is passed to MainActivity.SyncBTN_Event,
     * and showSyncBTN decides whether the group dialog shows a sync button at all.
     */
    public static String customSyncBtn = OddFinanceListManager.SYNC_BTN_BOTH;
    public static boolean showSyncBTN = false;
    /**
     * Set to true whenever a custom list view is built; nothing in this class clears it.
     */
    public static boolean CustomFlag = false;
    private FinanceManager financeManager;
    /**
     * groupCodes and groupNames are parallel lists, matched by index in getGroupName.
     */
    private String[] groupCodes = new String[0];
    private ArrayList<String> groupNames;
    private String currentGid = "";
    /**
     * Codes in the group's stored order. Sorting never changes this array, so it is the base for
     * restoring the order and for the query and push code strings.
     */
    private String[] stockIds = new String[0];
    /**
     * The displayed rows. ACTION_SORT may reorder them, so rows are always found by code through
     * indexOfCode, never by their position in stockIds.
     */
    private ArrayList<STKItem> stkItemList = new ArrayList<STKItem>();
    private View actionBarView;
    private String marketType;
    /**
     * Name of the push server. It stays "P" for custom lists; onCreate replaces it from the market
     * type otherwise.
     */
    private String pushServer = "P";
    /**
     * Network callbacks post here so that the list and its views are changed on the main thread,
     * whatever thread the callback arrives on.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /** 接收推播：更新監控中的商品列 */
    private final IObserver pushObserver = new IObserver() {
        @Override
        public void pushAlarm(String telegramType, String prodType, byte[] content) {
            // Only the first item of a push is used; the content is copied before it is parsed.
            final STKItem push = ParserTelegram.parseSTK(ParserType.PUSH, CommonUtility.copyByteArray(content)).list.get(0);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The index is looked up when the runnable runs, not when the push arrives,
                    // because setStockIds or a sort may replace stkItemList in between. A code
                    // that is no longer listed, or a fragment that is no longer added, drops the
                    // push.
                    int index = indexOfCode(push.code);
                    if (!isAdded() || index < 0) {
                        return;
                    }
                    // The push is applied to the existing row object, which stays in place in
                    // stkItemList, and only that row is redrawn.
                    STKItemUtility.updateItem(stkItemList.get(index), push);
                    financeManager.getIMPL().updateStockItem(index, stkItemList.get(index), true);
                }
            });
        }

        @Override
        public void pushMessage(String topic, String content) {
            functionController.setPushMessage(activity, content);
        }
    };

    private final FinanceEventImpl financeEvent = new FinanceEventImpl() {
        @Override
        public void doEvent(int event, Bundle bundle, Object obj) {
            if (event == ACTION_ITEM_CLICK) {
                int i = bundle.getInt(KEY_ITEM_POSITION);
                // A row marked with an error does not open the detail screen.
                if (stkItemList.get(i).error != null) {
                    return;
                }
                Bundle configInfo = new Bundle();
                configInfo.putString("FunctionType", "EventManager");
                configInfo.putString("FunctionEvent", "StockDetail");
                Bundle bundle_ = new Bundle();
                // The detail screen gets the whole displayed list and the tapped position, so it
                // follows the on-screen order, sorted or not.
                bundle_.putParcelableArrayList("ItemSet", stkItemList);
                bundle_.putInt("ItemPosition", i);
                configInfo.putBundle("Config", bundle_);
                functionController.doFunctionEvent(configInfo);
            } else if (event == ACTION_ITEM_LONG_CLICK) {
                // 長按一檔：共用的選單 (設定檔 FINANCE_LIST_MANAGER_LONG_CLICK_MENU*，自選清單另有刪除自選)
                if (configProperties.getProperty("ENABLE_LONGCLICK_SUBMENU", "").equals("N")) {
                    return;
                }
                // Position, item and anchor are captured as finals for the menu callback, which
                // runs only when the user picks a menu action.
                final int i = bundle.getInt(KEY_ITEM_POSITION);
                final STKItem item = stkItemList.get(i);
                final ImageView anchor = (ImageView) obj;
                DratetoPopwindow.getCommonMenu(activity, item, functionController, arguments);
                DratetoPopwindow.setCommonMenuListener(new CommonMenuInterface() {
                    @Override
                    public void onClickCallBack(String action, int index) {
                        // Deleting from the custom list is handled here; every other action goes
                        // to the shared Utility.CommonMenuAction with the current group.
                        if (action.equals("CUSTOM_DELETE")) {
                            deleteStock(item.code);
                        } else {
                            Utility.CommonMenuAction(activity, currentGid, action, i, arguments, null, null, stkItemList, functionController, item, anchor);
                        }
                    }
                });
            } else if (event == ACTION_GROUP_CHANGE) {
                changeGroup(bundle.getInt(KEY_PAGE_POSITION));
            } else if (event == ACTION_SORT) {
                // Tap count 0 keeps the group order; any other count sorts by the tapped column's
                // tag. The flag passed to sortData is false on count 1 and true on later counts.
                int sortType = bundle.getInt(KEY_TITLE_TAP_COUNT);
                ArrayList<STKItem> list = new ArrayList<STKItem>();
                // 點第一次、第二次依欄位排序，第三次回到自選的次序
                for (String code : stockIds) {
                    // Rows are first rebuilt in stockIds order, so every sort starts from the
                    // group order, and a row whose code is not in stockIds drops out.
                    for (STKItem item : stkItemList) {
                        if (item.code.equals(code)) {
                            list.add(item);
                        }
                    }
                }
                // Only a FinanceListImpl can sort; any other implementation keeps the group order.
                if (sortType != 0 && financeManager.getIMPL() instanceof FinanceListImpl) {
                    list = ((FinanceListImpl) financeManager.getIMPL()).sortData(list, bundle.getString(KEY_TITLE_SORT_TAG), sortType != 1);
                }
                stkItemList = list;
                financeManager.getIMPL().setStockData(stkItemList);
                financeManager.getIMPL().refreshView(false);
            } else if (event == ACTION_QUERY_STOCK) {
                queryStock();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 清單列的欄寬、列高與字級由螢幕大小算出，要在建立列之前
        float nowWidth = UICalculator.getWidth(activity);
        float nowHeight = UICalculator.getHeight(activity);
        FinanceRowLayout.calcSize(activity, nowWidth, nowHeight);
        FinanceDataLayout.calcSize(activity, nowWidth, nowHeight);
        FinanceTextView.calcSize(activity, nowWidth, nowHeight);
        // A non-null MarketType puts the screen in market-list mode for its whole life. The push
        // server is derived from it here; the query server is derived in queryStock.
        marketType = arguments.getString("MarketType");
        if (marketType != null) {
            pushServer = PublishTelegram.getInstance().getServerNameFromMarketType(marketType, false);
        }
        // Group codes for all list types, in the order CustomStockUtilityV2 returns them.
        groupCodes = CustomStockUtilityV2.getGidArray(activity, EnumSet.CustomListType.ALL).toArray(new String[0]);
        // 群組名稱依群組代碼的順序，登入帶來的使用者名稱 (SELFGROUP_NAME) 優先，如加入自選的群組選單
        groupNames = CustomStockUtilityV2.getListNameArray(activity, EnumSet.CustomListType.ALL);
        // 上次看的群組 (GID_)，沒有或已不存在時看第一個群組
        currentGid = DBUtility.loadData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
        // Example: a saved GID_ of G3 with codes G1 and G2 falls back to G1. With no groups at
        // all, currentGid becomes empty.
        if (!Arrays.asList(groupCodes).contains(currentGid)) {
            currentGid = groupCodes.length > 0 ? groupCodes[0] : "";
        }
        // setCustomList is true only when there is no MarketType; the my-stock and extra-group
        // lists are switched off.
        financeManager = new FinanceManager(activity, true);
        financeManager.setupModeAndCreateImplementation(FinanceManager.MODE_LIST);
        financeManager.setCustomList(marketType == null);
        financeManager.setMyStockList(false);
        financeManager.setExtraGroupList(false);
        financeManager.getIMPL().setFinanceEvent(financeEvent);
        // financeEvent is the route by which the list reports taps, long presses, page changes,
        // sorts and query requests back to this screen.
        financeManager.getIMPL().initData(activity, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        needsNetworkListener = true;
        super.onCreateView(inflater, container, savedInstanceState);
        functionController.setBottomMenu();
        functionController.setBottomMenuEnable(true);
        financeManager.getIMPL().setIsCustom(marketType == null);
        financeManager.getIMPL().ImplonCreateView();
        // The implementation is told the current group and all group codes before its view is
        // created.
        financeManager.getIMPL().setGid(currentGid, groupCodes);
        financeManager.getIMPL().createView(container);

        getCustomActionBar().show();
        getCustomActionBar().setDisplayOptions(16);// DISPLAY_SHOW_CUSTOM
        actionBarView = inflater.inflate(R.layout.actionbar_finance_list_manager_v2, container, false);
        // 編輯鈕 (自選清單才有)：開啟目前群組的編輯畫面
        View edit = actionBarView.findViewById(R.id.actionbar_edit);
        // The edit button exists only for custom lists.
        edit.setVisibility(marketType == null ? View.VISIBLE : View.GONE);
        edit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle itemData = new Bundle();
                for (STKItem item : stkItemList) {
                    // Each displayed row is put under its code, and the codes themselves go along
                    // in group order.
                    itemData.putParcelable(item.code, item);
                }
                Bundle config = new Bundle();
                config.putString("Gid", currentGid);
                config.putString("GroupName", getGroupName(currentGid));
                config.putStringArray("GroupItemCode", stockIds);
                config.putBundle("GroupItemData", itemData);
                Bundle configInfo = new Bundle();
                configInfo.putString("FunctionType", "EventManager");
                configInfo.putString("FunctionEvent", "FinanceListEditManager");
                configInfo.putBundle("Config", config);
                functionController.doFunctionEvent(configInfo);
            }
        });
        actionBarView.findViewById(R.id.actionbar_mode).setVisibility(View.GONE);
        TextView actionBarTitle = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        Drawable d = activity.getResources().getDrawable(R.drawable.b_btn_actionbar_down_n);
        d.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 25), (int) UICalculator.getRatioWidth(activity, 25));
        actionBarTitle.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(activity, 5));
        actionBarTitle.setCompoundDrawables(null, null, d, null);
        actionBarTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showGroupDialog();
            }
        });
        DratetoActionBarButton left = (DratetoActionBarButton) actionBarView.findViewById(R.id.actionbar_left);
        left.setText(messageProperties.getProperty("BACK", "返回"));
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When there is nothing to pop, or the screen was opened as the first view, back
                // opens Menu with Back false. In EventCenter.changeFragment that flag keeps the
                // opening off the back stack.
                if (getFragmentManager().getBackStackEntryCount() == 0 || arguments.getBoolean("firstView", false)) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Back", false);
                    openFunction("Menu", bundle);
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });
        getCustomActionBar().setCustomView(actionBarView);
        // A custom list loads from the saved group; a market list has no group, so it queries its
        // range directly.
        if (marketType == null) {
            CustomFlag = true;
            loadGroup();
        } else {
            // 市場清單：標題為功能名稱，不選群組
            actionBarTitle.setText(arguments.getString("FunctionName"));
            actionBarTitle.setCompoundDrawables(null, null, null, null);
            actionBarTitle.setOnClickListener(null);
            queryStock();
        }
        return financeManager.getIMPL().getView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the push registration, the observer and any runnable not yet run, so no late reply
        // or push touches the list after its view is gone.
        PublishTelegram.getInstance().deregister(pushServer);
        NetworkManager.getInstance().removeObserver(pushObserver);
        uiHandler.removeCallbacksAndMessages(null);
        financeManager.getIMPL().exit();
    }

    @Override
    public void onResume() {
        super.onResume();
        financeManager.getIMPL().ImplonResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        financeManager.getIMPL().ImplonStop();
    }

    @Override
    protected void onNetworkStatus(NetworkStatus networkStatus) {
        // 重新連上報價主機時重查報價
        if (networkStatus.status == 0) {
            queryStock();
        } else {
            // Any other status only closes a progress dialog that a pending query or delete may
            // have left open.
            functionController.dismissProgressDialog();
        }
    }

    /** 群組選單：選擇後記下群組 (GID_) 並改列該群組 */
    private void showGroupDialog() {
        // Labels come from getGroupName, so a group without a name shows its code instead.
        String[] names = new String[groupCodes.length];
        for (int i = 0; i < groupCodes.length; i++) {
            names[i] = getGroupName(groupCodes[i]);
        }
        // A one-element array, so the item listener can dismiss the dialog that this same call
        // returns.
        final DratetoDialog[] dialog = new DratetoDialog[1];
        dialog[0] = DialogUtility.showCustomListAlertDialog(activity, "自選群組選單", names, true, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog[0].dismiss();
                changeGroup(position);
            }
        }, showSyncBTN);
        // The sync button wiring needs the activity to be a MainActivity.
        if (showSyncBTN) {
            ((MainActivity) activity).SyncBTN_Event(dialog[0], customSyncBtn);
        }
        dialog[0].show();
    }

    private void changeGroup(int position) {
        // Picking the current group again does nothing, not even a requery.
        if (groupCodes[position].equals(currentGid)) {
            return;
        }
        // For a custom list pushServer is "P", so this drops the same registration onDestroyView
        // drops. The old group's codes stop pushing before the new group is queried.
        PublishTelegram.getInstance().deregister("P");
        currentGid = groupCodes[position];
        // Saved under the same GID_ key that onCreate reads, so the next visit opens this group.
        DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, currentGid);
        financeManager.getIMPL().setGid(currentGid, groupCodes);
        financeManager.getIMPL().changeGroup(position);
        loadGroup();
    }

    private String getGroupName(String gid) {
        int at = Arrays.asList(groupCodes).indexOf(gid);
        // Example: gid G2 at index 1 shows groupNames.get(1). A gid not in groupCodes, a missing
        // name list or a null name falls back to the gid itself.
        String name = groupNames == null || at < 0 || at >= groupNames.size() ? null : groupNames.get(at);
        return name == null ? gid : name;
    }

    /** 商品在目前列表 (可能已排序) 中的位置，找不到為 -1 */
    private int indexOfCode(String code) {
        for (int i = 0; i < stkItemList.size(); i++) {
            // TextUtils.equals treats two nulls as equal and does not throw on a null code.
            if (TextUtils.equals(code, stkItemList.get(i).code)) {
                return i;
            }
        }
        return -1;
    }

    /** 自目前群組刪除一檔：新的自選送往主機 (SETGSTKS)，成功後存檔並重列群組 */
    private void deleteStock(String code) {
        StringBuilder codes = new StringBuilder();
        // Every occurrence of the deleted code is skipped, and each kept code gets a trailing
        // comma: 2330, 2317 and 1101 with 2317 deleted give "2330,1101,".
        for (String s : stockIds) {
            if (!s.equals(code)) {
                codes.append(s).append(",");
            }
        }
        final String gstks = CustomStockUtilityV3.editSTK(activity, currentGid, codes.toString());
        // gsn is the phone time adjusted by the server time margin; the same value is saved with
        // the list on success.
        final String gsn = Utility.getPhoneDateTime(NetworkManager.getInstance().datatimeMargin);
        functionController.showProgressDialog();
        // The new list and the deleted code go to the "S" server; the list on screen changes only
        // after the reply.
        PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().setGSTKS(activity, CommonInfo.prodID, gsn, gstks,
                CustomStockUtilityV3.getDelStock(activity, currentGid, code)), new ICallback() {
            @Override
            public void callback(final TelegramData obj) {
                functionController.dismissProgressDialog();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both result codes must be 0 and the fragment still added; otherwise
                        // nothing is saved and the list stays as it was.
                        if (obj.peterCode == 0 && obj.gatewayCode == 0 && isAdded()) {
                            CustomStockUtilityV3.updateAndSaveData(activity, gsn, gstks, null);
                            loadGroup();
                        }
                    }
                });
            }

            @Override
            public void callbackTimeout() {
                // A timeout only closes the dialog and leaves the group unchanged.
                functionController.dismissProgressDialog();
            }
        });
    }

    /** 列出目前群組的商品 (先只有代碼)，再查詢報價 */
    private void loadGroup() {
        ((TextView) actionBarView.findViewById(R.id.actionbar_title)).setText(getGroupName(currentGid));
        String[] ids = CustomStockUtilityV3.getCustomList(activity).getStringArray(currentGid);
        // A group with no stored codes shows as an empty list.
        setStockIds(ids == null ? new String[0] : ids);
        queryStock();
    }

    private void setStockIds(String[] ids) {
        stockIds = ids;
        // Rows start as bare codes so the list can show them before any quote arrives; queryStock
        // then fills them by code.
        stkItemList = new ArrayList<STKItem>();
        for (String code : stockIds) {
            STKItem item = new STKItem();
            item.code = code;
            stkItemList.add(item);
        }
        financeManager.getIMPL().clearDiagramData();
        // The group order is handed to the implementation as the original positions.
        financeManager.getIMPL().setOriginalPositionList(stockIds);
        financeManager.getIMPL().setStockData(stkItemList);
        financeManager.getIMPL().initViewAfterData();
        financeManager.getIMPL().setTitleStatus(null);
    }

    /** 向報價主機查詢群組商品 (市場清單為該市場的範圍查詢) 的報價，回來後更新列表並註冊推播 */
    private void queryStock() {
        // An empty custom group sends nothing, so it registers no push either; a market list
        // always queries.
        if (marketType == null && stockIds.length == 0) {
            functionController.dismissProgressDialog();
            return;
        }
        // The group at send time is kept here, so a reply that arrives after a group switch is
        // ignored.
        final String gid = currentGid;
        functionController.showProgressDialog();
        // Custom lists query server "S" with the code list. Market lists ask the market's server
        // for a range starting at 0, with the ListCount value from the configuration as the count.
        String server = marketType == null ? "S" : PublishTelegram.getInstance().getServerNameFromMarketType(marketType, true);
        String telegram = marketType == null ? FunctionTelegram.getInstance().getSTK(TextUtils.join(",", stockIds), null)
                : FunctionTelegram.getInstance().getSTKRange(marketType, 0, Integer.parseInt(configProperties.getProperty("ListCount")));
        int errorCode = PublishTelegram.getInstance().send(server, telegram, new ICallback() {
            @Override
            public void callback(final TelegramData obj) {
                functionController.dismissProgressDialog();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded() || !gid.equals(currentGid)) {
                            return;
                        }
                        if (!obj.isSuccess()) {
                            // A failed reply shows both result codes and the message, and leaves
                            // the rows as they were.
                            ToastUtility.showMessage(activity, "(" + obj.peterCode + "," + obj.gatewayCode + ") " + obj.message);
                            return;
                        }
                        // 回覆的商品依代碼對回自選的位置
                        STKItemArray stk = ParserTelegram.parseSTK(ParserType.QUERY, CommonUtility.copyByteArray(obj.content));
                        // A market list takes its rows from the reply itself, replacing the
                        // placeholder list before the rows are filled below.
                        if (marketType != null) {
                            // 市場清單：列出回覆的商品
                            String[] ids = new String[stk.list.size()];
                            for (int i = 0; i < ids.length; i++) {
                                ids[i] = stk.list.get(i).code;
                            }
                            setStockIds(ids);
                        } else {
                            // 自選群組：商品名稱存進自選資料庫 (桌面小工具選股清單讀它)
                            CustomStockUtilityV2.saveCustomerListStockInfo(activity, gid, stk.list);
                        }
                        // Each reply item fills the row with its code. Reply codes that are not
                        // listed are ignored, and rows that get no reply keep only their code.
                        for (STKItem item : stk.list) {
                            int index = indexOfCode(item.code);
                            if (index >= 0) {
                                STKItemUtility.updateItem(stkItemList.get(index), item);
                            }
                        }
                        financeManager.getIMPL().setStockData(stkItemList);
                        financeManager.getIMPL().initViewAfterData();
                        financeManager.getIMPL().refreshView(false);
                        // The observer is added only once, so repeated queries do not deliver each
                        // push more than once.
                        if (!NetworkManager.getInstance().hasObserver(pushObserver)) {
                            NetworkManager.getInstance().addObserver(pushObserver);
                        }
                        // Push is registered with the codes in group order, which covers every
                        // listed row whether or not the list is sorted.
                        PublishTelegram.getInstance().register(pushServer, TextUtils.join(",", stockIds));
                    }
                });
            }

            @Override
            public void callbackTimeout() {
                functionController.dismissProgressDialog();
                if (isAdded()) {
                    ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                }
            }
        });
        // A negative return from send counts as an immediate failure: the dialog opened above is
        // closed and the error is shown.
        if (errorCode < 0) {
            functionController.dismissProgressDialog();
            ToastUtility.showMessage(activity, getErrorMessage(errorCode));
        }
    }
}
