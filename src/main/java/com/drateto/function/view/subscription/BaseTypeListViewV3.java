/*
 * Builds the content for one market tab in one of three modes: a flat stock list filled by a range
 * query, a sub-category list read from config, or an expandable option tree built from a fetched
 * file. The constructor only loads properties and inflates the layout; nothing is queried until
 * updateUI(index) picks a tab, and hosts display the layout returned by getView. Network callbacks
 * do not change views themselves but post messages to the handler, which toggles the progress
 * overlay, swaps adapter data, expands option groups or shows messages. A row tap either hands the
 * item once to the static search listener and clears it, or fires a StockDetail event through the
 * function object.
 */
package com.drateto.function.view.subscription;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.R;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.DratetoPopupwindowInterface;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SpPdasn2sid2Interrelated;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.SimpleSideDrawer;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Nothing is drawn by this View itself; the visible content is the inflated layout returned by
 * getView.
 */
public class BaseTypeListViewV3 extends View {

    private final String TAG = "BaseCommonTypeListView";

    private final boolean DEBUG = false;

    /**
     * Base size passed through UICalculator.getRatioWidth for both width and height of the
     * spinner, so it stays square at any screen width.
     */
    private final int PROGRESS_BAR_WIDTH_HEIGHT = 36;

    /**
     * Milliseconds the handler waits before hiding the overlay when dismissProgressBar(true) is
     * used, which happens only after a successful option-file reply.
     */
    private final int DISMISS_PROGRESS_BAR_DELAY = 200;

    /**
     * ARGB colour string parsed by Color.parseColor: alpha 0x77 over black, a translucent overlay
     * behind the spinner.
     */
    private final String PROGRESS_BAR_BG_COLOR = "#77000000";

    protected Activity activity;

    protected IFunction function;

    protected Bundle bundle;

    /**
     * configProperties supplies the "<tabCode>_Code" and "<tabCode>_Name" comma lists for sub
     * categories; messageProperties supplies the user-facing texts looked up by key.
     */
    protected Properties configProperties, messageProperties;

    private View typelist;

    private FrameLayout progressBar;

    private ListView listview;

    /**
     * Exactly one of the two containers is visible, chosen once from isopt in onCreateView and
     * never switched afterwards.
     */
    private LinearLayout stock_layout, opt_layout;

    private ExpandableListView opt_listview;

    private SubAdapter subAdapter;

    private OptionAdapter optionAdapter;

    /**
     * Stock adapter; updateUI puts it back on the list view after setsubList has swapped in a
     * SubAdapter.
     */
    private ItemAdapter adapter;

    /**
     * Copy of the stock-row click listener, kept so updateUI can reinstate it after setsubList has
     * replaced it.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * tabNames and tabCodes are parallel arrays indexed by currentTab; codes build the queries and
     * config keys, names go to the option parser.
     */
    private String[] tabNames;

    private String[] tabCodes;

    private String[][] contentNames;

    private String[][] contentCodes;

    /**
     * Parallel arrays split from the config comma lists; entry i in one matches entry i in the
     * other only if both lists are written in the same order.
     */
    private String[] subCategoryName;

    private String[] subCategoryCodes;

    /**
     * Fixed at construction; selects the option-tree path in updateUI and adds a market type to
     * option items handed to the listener.
     */
    private boolean isopt = false;

    /**
     * Expected number of pushed items; callbackPush finishes once STKITEM_count reaches it, and a
     * value of 0 or less makes it stop at the first push.
     */
    private int STKITEM_total_count = 0;

    /**
     * Pushed items matched so far against stkItemArray_jsoncode.
     */
    private int STKITEM_count = 0;

    /**
     * Reference list of expected codes that callbackPush compares each pushed item against.
     */
    private STKItemArray stkItemArray_jsoncode;

    /**
     * Index into tabCodes and tabNames; the option reply reads it again when the reply arrives, so
     * it uses whichever tab is current at that moment.
     */
    private int currentTab = 0;

    /**
     * Accumulates matched pushed items; once complete, its list is posted as the stock adapter's
     * data.
     */
    private STKItemArray stkItemArray_observer = new STKItemArray();

    /**
     * Distinct message codes dispatched by the handler; any other value falls to its default
     * branch and returns false.
     */
    private final int HANDLER_PROGRESS_ON = 0;

    private final int HANDLER_PROGRESS_OFF = 1;

    private final int HANDLER_SUB_TAB = 3;

    private final int HANDLER_SET_ADAPTER = 4;

    private final int HANDLER_ERRMSG = 5;

    private final int HANDLER_TELEGRAM_DATA = 6;

    private final int HANDLER_SHOW_NOMESSAGE = 7;

    /**
     * One-shot search listener shared by every instance through the static field; each click path
     * that uses it sets it to null afterwards, so the next tap opens stock details instead.
     */
    private static CommonSearchInterface listener;

    private static DratetoPopupwindowInterface mDratetoPopupwindowInterface;

    /**
     * Static, so each constructor call overwrites it and the sub-category clicks of every instance
     * reach the most recently supplied callback.
     */
    private static Subinterface msubinterface;

    /**
     * Set before the list is shown so that the next row tap returns its item to the caller instead
     * of opening details.
     */
    public static void setListener(CommonSearchInterface l) {
        listener = l;
    }

    /**
     * Hides the overlay without the delay used after option replies.
     */
    private void dismissProgressBar() {
        dismissProgressBar(false);
    }

    /**
     * startTab only seeds currentTab; codes and names must have the same length because both are
     * read with the same tab index.
     */
    public BaseTypeListViewV3(Activity activity, IFunction function, Bundle bundle, String[] codes, String[] names, int startTab, boolean opt, Subinterface msub) {
        super(activity);
        this.activity = activity;
        this.function = function;
        this.bundle = bundle;
        this.tabNames = names;
        this.tabCodes = codes;
        this.currentTab = startTab;
        this.isopt = opt;
        msubinterface = msub;
        // Properties are loaded first because the layout setup and later row views read
        // messageProperties and configProperties.
        onCreate();
        onCreateView();
    }

    private void onCreate() {
        configProperties = CommonUtility.getConfigProperties(activity);
        messageProperties = CommonUtility.getMessageProperties(activity);

    }

    private void onCreateView() {
        // Inflated with no parent, so the root's layout attributes are not applied until a host
        // adds the returned view.
        typelist = activity.getLayoutInflater().inflate(R.layout.type_list_view_v3, null);
        typelist.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

        progressBar = (FrameLayout) typelist.findViewById(R.id.progress_bar_layout);
        progressBar.setBackgroundColor(Color.parseColor(PROGRESS_BAR_BG_COLOR));
        // Both dimensions use the width ratio so the spinner scales with screen width and stays
        // square.
        progressBar.findViewById(R.id.progress_bar).getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);
        progressBar.findViewById(R.id.progress_bar).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);

        stock_layout = (LinearLayout) typelist.findViewById(R.id.stock_content);
        listview = (ListView) typelist.findViewById(R.id.listview);
        // A transparent cache colour hint keeps scrolling from painting a solid colour over the
        // skin background.
        listview.setCacheColorHint(0);

        adapter = new ItemAdapter();
        listview.setAdapter(adapter);
        // This listener is in effect while the stock list is shown; while setsubList's list is
        // shown, row clicks report sub-category positions instead of stocks.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The tapped code is recorded before either branch runs, so both the listener path
                // and the detail path log it.
                CommonUtility.userRecord(activity, ((STKItem) adapter.getItem(i)).code);

                // A waiting search listener receives the item with mode 2 and is cleared, so it
                // fires only for this one tap.
                if (listener != null) {
                    STKItem stkItem = ((STKItem) adapter.getItem(i));
                    listener.onStkItem(stkItem, 2);

                    listener = null;

                    DratetoPopwindow.dismissPopup();
                } else {
                    // Otherwise a StockDetail event is built: Config holds an ItemSet with the
                    // single tapped item at position 0 plus the Back flag from AppInfo.
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "StockDetail");

                    Bundle config = new Bundle();

                    ArrayList<STKItem> itemSet = new ArrayList<STKItem>();
                    itemSet.add((STKItem) adapter.getItem(i));

                    config.putParcelableArrayList("ItemSet", itemSet);
                    config.putInt("ItemPosition", 0);
                    config.putBoolean("Back", AppInfo.isBackFromPopupWindow);

                    bundle.putBundle("Config", config);

                    function.doFunctionEvent(bundle);
                    ((SimpleSideDrawer) function.getSimpleSideDrawer()).closeRightSide();

                    DratetoPopwindow.dismissPopup();
                }
            }
        });

        // Reads back the listener just installed so updateUI can restore it later.
        itemClickListener = listview.getOnItemClickListener();

        opt_layout = (LinearLayout) typelist.findViewById(R.id.option_content);
        opt_listview = (ExpandableListView) typelist.findViewById(R.id.option_listview);

        optionAdapter = new OptionAdapter();
        // With null data every count in OptionAdapter returns 0, so the tree starts empty until an
        // option reply arrives.
        optionAdapter.setContentData(null);
        opt_listview.setAdapter(optionAdapter);
        // Removes the default expand arrow from group rows.
        opt_listview.setGroupIndicator(null);

        opt_listview.setCacheColorHint(0);


        if (isopt) {
            opt_layout.setVisibility(View.VISIBLE);
            stock_layout.setVisibility(View.GONE);

        } else {
            opt_layout.setVisibility(View.GONE);
            stock_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the inflated layout that hosts add to their hierarchy; it is unrelated to the
     * adapters' getView methods.
     */
    public View getView() {
        return typelist;
    }

    /**
     * Goes through the handler, so visibility changes run on the handler's thread even when called
     * from a network callback.
     */
    private void showProgressBar() {
        handler.sendEmptyMessage(HANDLER_PROGRESS_ON);
    }

    /**
     * With anim true, the hide is queued DISMISS_PROGRESS_BAR_DELAY milliseconds later; otherwise
     * it is queued at once behind earlier messages.
     */
    private void dismissProgressBar(boolean anim) {
        if (anim) {
            handler.sendEmptyMessageDelayed(HANDLER_PROGRESS_OFF, DISMISS_PROGRESS_BAR_DELAY);
        } else {
            handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
        }
    }

    /**
     * Example: with isopt false and tabCodes[index] = "X", a config key "X_Code" shows the sub
     * list, and without it the stock list is restored and queried; index must lie within tabCodes.
     */
    public void updateUI(int index) {
        currentTab = index;

        if (isopt) {
            sendQueryTelegram();
        } else {
            // Market types with configured sub categories show a sub list instead of stocks
            if (configProperties.containsKey(tabCodes[index] + "_Code")) {
                setsubList(tabCodes[index]);
            } else {
                // Both adapter and listener are reset because an earlier tab may have left the
                // SubAdapter and its click listener in place.
                listview.setAdapter(adapter);
                listview.setOnItemClickListener(itemClickListener);
                queryData();
            }
        }
    }

    /**
     * Example: "X_Code" = "a,b" and "X_Name" = "Alpha,Beta" give two rows; a missing "_Name" key
     * splits "" into one empty name, giving a single blank row.
     */
    private void setsubList(String type) {
        subCategoryCodes = configProperties.getProperty(type + "_Code", "").split(",");
        subCategoryName = configProperties.getProperty(type + "_Name", "").split(",");
        subAdapter = new SubAdapter(subCategoryName, subCategoryCodes);
        listview.setAdapter(subAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Passes both arrays and the tapped index to the static Subinterface, leaving the
                // caller to open the chosen sub category.
                msubinterface.initSubList(subCategoryName, subCategoryCodes, i);

            }
        });
    }

    /**
     * Built on the thread that constructs this view, so every branch below runs there; returning
     * true marks the message as handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_PROGRESS_ON:
                    progressBar.setVisibility(View.VISIBLE);
                    return true;
                case HANDLER_PROGRESS_OFF:
                    progressBar.setVisibility(View.GONE);
                    return true;
                case HANDLER_SET_ADAPTER:
                    // msg.obj must be an ArrayList<STKItem>; the adapter empties its previous list
                    // before holding this one.
                    adapter.setStkItemArray((ArrayList<STKItem>) msg.obj);
                    adapter.notifyDataSetChanged();
                    dismissProgressBar();
                    return true;
                case HANDLER_ERRMSG:
                    Toast.makeText(activity, "電文回傳錯誤", Toast.LENGTH_SHORT).show();
                    dismissProgressBar();
                    return true;
                case HANDLER_SHOW_NOMESSAGE:
                    ToastUtility.showMessage(activity, messageProperties.getProperty("LISTVIEW_NO_DATA"));
                    dismissProgressBar();
                    return true;
                case HANDLER_TELEGRAM_DATA:
                    // sendQueryTelegram posts this code only with a non-null result and routes
                    // empty results to HANDLER_SHOW_NOMESSAGE, so the null branch here covers
                    // other senders.
                    if (msg.obj == null) {
                        ToastUtility.showMessage(activity, messageProperties.getProperty("LISTVIEW_NO_DATA"));
                    } else {
                        SpPdasn2sid2Interrelated item = (SpPdasn2sid2Interrelated) msg.obj;
                        optionAdapter.setContentData(item);
                        optionAdapter.notifyDataSetChanged();

                        // Every group is expanded so children are visible without tapping each
                        // header.
                        for (int i = 0; i < optionAdapter.getGroupCount(); i++) {
                            opt_listview.expandGroup(i);
                        }
                    }
                    return true;
                default:
                    return false;
            }
        }
    });

    /**
     * This constructor skips onCreate and onCreateView, leaving activity, properties and layout
     * unset, so getView returns null.
     */
    public BaseTypeListViewV3(Context context) {
        super(context);
    }

    /**
     * Asks the server chosen for the tab's market type for items 0 to 999 of that market; replies
     * fill the stock adapter through HANDLER_SET_ADAPTER.
     */
    private void queryData() {

        showProgressBar();
        PublishTelegram publishTelegram = PublishTelegram.getInstance();
        int reqNo = publishTelegram.send(publishTelegram.getServerNameFromMarketType(tabCodes[currentTab], true), FunctionTelegram.getInstance().getSTKRange(tabCodes[currentTab], 0, 999), new ICallback() {

            @Override
            public void callbackTimeout() {
                ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                dismissProgressBar();
            }

            @Override
            public void callback(TelegramData telegramData) {
                // A reply counts as success only when both gatewayCode and peterCode are 0;
                // otherwise both codes are shown in the message.
                if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
                    byte[] content = CommonUtility.copyByteArray(telegramData.content);
                    STKItemArray stkItemArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, content);

                    // The parsed list is handed to the handler as is, and the adapter keeps that
                    // same list object.
                    if (stkItemArray.list.size() > 0) {

                        Message message = Message.obtain();
                        message.what = HANDLER_SET_ADAPTER;
                        message.obj = stkItemArray.list;
                        handler.sendMessage(message);
                    } else {
                        ToastUtility.showMessage(activity, messageProperties.getProperty("LISTVIEW_NO_DATA"));
                        dismissProgressBar();
                    }
                } else {
                    ToastUtility.showMessage(activity, "peterCode=" + telegramData.peterCode + "\ngatewayCode=" + telegramData.gatewayCode);
                    dismissProgressBar();
                }

            }
        });

        // A negative request number means the send was rejected; Utility turns the number into a
        // message and the overlay is hidden here.
        if (reqNo < 0) {
            ToastUtility.showMessage(activity, Utility.getSendTelegramErrorMessage(activity, reqNo));
            dismissProgressBar();
        }

    }

    /**
     * Collects pushed items that match expected codes until STKITEM_total_count have arrived, then
     * checks them and posts the list to the stock adapter before unregistering itself.
     */
    private IObserver callbackPush = new IObserver() {
        @Override
        public void pushAlarm(String arg0, String arg1, byte[] arg2) {

            function.dismissProgressDialog();
            // Stays true unless the pushed item matches an expected code with a name and market type
            boolean isdismantling = true;

            // The parsed push must contain at least one item, since only the first is examined.
            STKItemArray pushSTKItem = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, CommonUtility.copyByteArray(arg2));
            STKItem stk = pushSTKItem.list.get(0);


            // Scans expected codes and stops at the first match; the else branch stops the scan
            // when the reference list is empty or either code is null.
            for (int counterForOuter = 0; counterForOuter < STKITEM_total_count; counterForOuter++) {
                if (stkItemArray_jsoncode.list.size() != 0 && stkItemArray_jsoncode.list.get(counterForOuter).code != null && stk.code != null) {
                    if (stkItemArray_jsoncode.list.get(counterForOuter).code.equals(stk.code)
                            && stk.name != null && !stk.name.equals("")
                            && stk.marketType != null && !stk.marketType.equals("")) {
                        STKITEM_count++;
                        stkItemArray_observer.list.add(stk);
                        isdismantling = false;
                        break;
                    }
                } else {
                    Log.d(TAG, "stkItemArray callback/querry is error stkItemArray_jasoncode.list.size() = " + stkItemArray_jsoncode.list.size() + " stkItemArray_jasoncode.list.get( " + counterForOuter + " ).code" + stkItemArray_jsoncode.list.get(counterForOuter).code + " stk.code " + stk.code);
                    break;
                }
            }


            // Example: with a total of 2, the first match leaves the count at 1 and nothing more
            // happens; the second makes it 2, which triggers the check below.
            if (STKITEM_total_count > 0 && STKITEM_count >= STKITEM_total_count) {

                // Each of the first total entries must have a non-empty code, name and market
                // type; any empty field flips the flag so the list is not posted.
                for (int counterForOuter = 0; counterForOuter < STKITEM_total_count; counterForOuter++) {
                    if (stkItemArray_observer == null || stkItemArray_observer.list.size() == 0 || stkItemArray_observer.list.get(counterForOuter).code.equals("") || stkItemArray_observer.list.get(counterForOuter).name.equals("")
                            || stkItemArray_observer.list.get(counterForOuter).marketType.equals("")
                    ) {
                        Log.d(TAG, " stkItemArray_observer " + stkItemArray_observer + " size = " + stkItemArray_observer.list.size());
                        isdismantling = true;
                    }
                }
                if (!isdismantling) {

                    Message message = Message.obtain();
                    message.what = HANDLER_SET_ADAPTER;
                    message.obj = stkItemArray_observer.list;
                    handler.sendMessage(message);
                }

                // The observer is removed once the total is reached, whether or not the list
                // passed the check.
                NetworkManager.getInstance().removeObserver(callbackPush);
            } else if (STKITEM_total_count <= 0) {
                Log.d(TAG, " Json callback is error!!");
                NetworkManager.getInstance().removeObserver(callbackPush);
            }


            // Set for any push that matched no expected code and for a completed set that failed
            // the check; both show the same error message.
            if (isdismantling) {
                Message message = Message.obtain();
                message.what = HANDLER_ERRMSG;
                message.obj = pushSTKItem.list;
                handler.sendMessage(message);
            }
        }

        @Override
        public void pushMessage(String key, String content) {
            // Plain push messages are forwarded to the function object unchanged.
            function.setPushMessage(activity, content);
        }
    };

    /**
     * Fetches the option file for the current tab, named from the tab code plus "OPT", and builds
     * the option tree from it through HANDLER_TELEGRAM_DATA.
     */
    private void sendQueryTelegram() {

        showProgressBar();

        String title = tabCodes[currentTab] + "OPT";
        String fileName = FunctionTelegram.getInstance().getFile(title, "00000000000000", "OPT", "");

        int reqNo = PublishTelegram.getInstance().send("S", fileName, new ICallback() {

            @Override
            public void callbackTimeout() {
                // A timeout shows the timeout message and also posts the no-data message, so the
                // user sees both.
                ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                Message message = Message.obtain();
                message.what = HANDLER_SHOW_NOMESSAGE;
                handler.sendMessage(message);
                dismissProgressBar();
            }

            @Override
            public void callback(TelegramData telegramData) {

                // Parse exceptions are logged and leave the result null, which is then treated the
                // same as a reply with no groups.
                if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
                    SpPdasn2sid2Interrelated stkItemArray = null;
                    try {
                        stkItemArray = ParserTelegram.parseGetFileIterrelatedOption(new String(telegramData.content), tabCodes[currentTab], tabNames[currentTab]);
                    } catch (Exception e) {
                        Log.e(TAG, "parse option file failed", e);
                    }
                    // A result with no group names counts as no data, since the tree would
                    // otherwise stay empty.
                    if (stkItemArray == null || stkItemArray.optionGroupName.size() <= 0) {
                        Message message = Message.obtain();
                        message.what = HANDLER_SHOW_NOMESSAGE;
                        handler.sendMessage(message);
                    } else {
                        Message message = Message.obtain();
                        message.what = HANDLER_TELEGRAM_DATA;
                        message.obj = stkItemArray;
                        handler.sendMessage(message);
                    }
                    // The overlay is hidden with the short delay only on this success path.
                    dismissProgressBar(true);
                } else {
                    Message message = Message.obtain();
                    message.what = HANDLER_SHOW_NOMESSAGE;
                    handler.sendMessage(message);

                    // A failed reply shows the server's own message in addition to the no-data
                    // message.
                    ToastUtility.showMessage(activity, telegramData.message);
                    dismissProgressBar();
                }
            }
        });

        // Same rejected-send handling as queryData.
        if (reqNo < 0) {
            ToastUtility.showMessage(activity, Utility.getSendTelegramErrorMessage(activity, reqNo));
            dismissProgressBar();
        }
    }

    //<editor-fold desc="Adapter">
    private class ItemAdapter extends BaseAdapter {

        /**
         * Example: with a 1080 px screen where the ratio gives 15 for 5 and 90 for 30, totalWidth
         * = 1080 − 90 = 990, the code column is 990 / 4 = 247 and the name column is 990 − 247 −
         * 90 = 653.
         */
        private int codeColumnWidth, nameColumnWidth, height;
        private int iconWidth;

        public ItemAdapter() {
            //這邊要計算兩邊留白的寬度
            int totalWidth = (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 5) * 6);

            height = (int) UICalculator.getRatioWidth(activity, 48);

            codeColumnWidth = totalWidth / 4;
            iconWidth = (int) UICalculator.getRatioWidth(activity, 30);
            nameColumnWidth = totalWidth - codeColumnWidth - iconWidth;
        }

        /**
         * The previous list object is cleared, not just dropped, so anything else holding that
         * list sees it empty afterwards.
         */
        public void setStkItemArray(ArrayList<STKItem> data) {
            if (stkItemData != null) {
                stkItemData.clear();
            }
            this.stkItemData = data;
        }

        public ArrayList<STKItem> getsetStkItemArray() {
            return stkItemData;
        }

        private ArrayList<STKItem> stkItemData;

        @Override
        public int getCount() {
            // A null list gives zero rows, which is the state before the first reply arrives.
            return stkItemData == null ? 0 : stkItemData.size();
        }

        @Override
        public Object getItem(int position) {
            // position must be within getCount; there is no bounds check.
            return stkItemData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Created on the thread that constructs the adapter, so countReply's runnables and the
         * button's round reset both run on that one thread.
         */
        private Handler handle = new Handler();
        // Number of the four related queries (A-D) answered so far
        private int count = 0;
        /**
         * Set by the first reply that has data; from then on, later replies of the round open no
         * further popup.
         */
        private boolean havedata = false;
        /**
         * With all four answered and no data, a no-match toast is shown. Otherwise the
         * related-items popup opens once, when the first query with data arrives.
         */
        private Runnable changePopupUI = new Runnable() {
            @Override
            public void run() {
                if (!havedata) {
                    ToastUtility.showMessage(activity, messageProperties.getProperty("SEARCH_NO_MATCH_PRODUCT", ""));
                } else {
                    DratetoPopwindow.getCommonInterrelated(activity, function, bundle, listener);
                }
            }
        };

        /**
         * Example: A has no data and B has data, so the popup opens on B's reply and C and D only
         * raise the count; if all four have no data, the fourth reply shows the no-match message.
         */
        private void countReply(final boolean found) {
            handle.post(new Runnable() {
                @Override
                public void run() {
                    count++;
                    if (found && !havedata) {
                        havedata = true;
                        changePopupUI.run();
                    } else if (!havedata && count == 4) {
                        changePopupUI.run();
                    }
                }
            });
        }

        /**
         * type selects both the request variant and the parser: "B" replies are parsed as option
         * data and any other type as plain related items.
         */
        private void sendQueryTelegram(final String code, String name, final String type) {


            String text = FunctionTelegram.getInstance().getSpPdasn2sid2("A", code, type, "1", "100");
            int reqno = PublishTelegram.getInstance().send("S", text, new ICallback() {

                @Override
                public void callbackTimeout() {
                    countReply(false);
                    ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                }

                @Override
                public void callback(TelegramData telegramData) {
                    boolean found = false;
                    if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
                        SpPdasn2sid2Interrelated in = null;
                        try {
                            in = type.equals("B") ? ParserTelegram.parseSpPdasn2sid2IterrelatedOption(new String(telegramData.content)) : ParserTelegram.parseSpPdasn2sid2Iterrelated(new String(telegramData.content), true);
                        } catch (Exception e) {
                            Log.e(TAG, "parse related reply failed", e);
                        }
                        // found is true only for a parsed reply with a non-empty dataArray; parse
                        // failures leave it false.
                        found = in != null && in.dataArray != null && in.dataArray.size() > 0;

                    } else {
                        // Error replies show the server's message and are still counted, so the
                        // round can reach four.
                        ToastUtility.showMessage(activity, telegramData.message);
                    }
                    // Counted on the handler thread, where the button also resets the round.
                    countReply(found);

                }
            });

            if (reqno < 0) {
                ToastUtility.showMessage(activity, Utility.getSendTelegramErrorMessage(activity, reqno));
            }
        }

        /**
         * Rows are reused, so every bound field is reset and listeners are replaced on each call
         * to keep old positions from leaking into recycled rows.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            RecordViewHolder holder;

            if (convertView == null) {
                holder = new RecordViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.item_common_search_v2, parent, false);

                // Sizes are applied only when the row is first inflated; recycled rows keep them.
                convertView.getLayoutParams().height = height;

                holder.addIcon = (ImageView) convertView.findViewById(R.id.add_custom);
                holder.addIcon.getLayoutParams().width = iconWidth;
                holder.addIcon.getLayoutParams().height = iconWidth;

                holder.codeText = (TextView) convertView.findViewById(R.id.code);
                holder.codeText.getLayoutParams().width = codeColumnWidth;
                holder.codeText.getLayoutParams().height = height;
                holder.codeText.setGravity(Gravity.CENTER_VERTICAL);

                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.nameText.getLayoutParams().width = nameColumnWidth;
                holder.nameText.getLayoutParams().height = height;
                holder.nameText.setGravity(Gravity.CENTER_VERTICAL);

                holder.interrelatedButton = (DratetoButton) convertView.findViewById(R.id.interrelated);
                // Height is the ratio for 12, matching the 12dp text, plus the ratio for 10 above
                // and below.
                holder.interrelatedButton.getLayoutParams().height = (int) (UICalculator.getRatioWidth(activity, 12) + UICalculator.getRatioWidth(activity, 10) * 2);
                holder.interrelatedButton.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                holder.interrelatedButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                holder.interrelatedButton.setBackgroundResource(R.drawable.btn_common_search_view_v2_interrelated);
                holder.interrelatedButton.setText(messageProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_INTERRELATED"));

                convertView.setTag(holder);
            } else {
                holder = (RecordViewHolder) convertView.getTag();
            }

            holder.addIcon.setBackgroundResource(0);

            holder.codeText.setText("");
            holder.nameText.setText("");

            // The related-items button stays hidden unless marketType is "01", "02" or "ZZ"; a
            // null marketType keeps it hidden.
            holder.interrelatedButton.setVisibility(View.GONE);

            if (((STKItem) getItem(position)).marketType != null && (((STKItem) getItem(position)).marketType.equals("01") || ((STKItem) getItem(position)).marketType.equals("02") || ((STKItem) getItem(position)).marketType.equals("ZZ"))) {
                holder.interrelatedButton.setVisibility(View.VISIBLE);
            }

            holder.addIcon.setBackgroundResource(R.drawable.btn_add);

            // The listener captures this position, so a recycled row acts on the item it currently
            // shows.
            holder.addIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    STKItem stkItem = ((STKItem) getItem(position));


                    DratetoPopwindow.getCommonAddCustom(activity, function, bundle, stkItem, false);
                }
            });

            UICalculator.setAutoText(holder.codeText, ((STKItem) getItem(position)).code, codeColumnWidth, UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));
            UICalculator.setAutoText(holder.nameText, ((STKItem) getItem(position)).name, nameColumnWidth, UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));
            // A click listener makes the row itself clickable, so taps are handled here rather
            // than by the ListView's item listener.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonUtility.userRecord(activity, ((STKItem) getItem(position)).code);

                    if (listener != null) {

                        STKItem stkItem = ((STKItem) getItem(position));
                        listener.onStkItem(stkItem, 2);

                        listener = null;

                        DratetoPopwindow.dismissPopup();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "StockDetail");

                        Bundle config = new Bundle();

                        ArrayList<STKItem> itemSet = new ArrayList<STKItem>();

                        // The detail path passes a new STKItem carrying only code, name and market
                        // type of the tapped item.
                        STKItem stk = new STKItem();
                        stk.code = ((STKItem) getItem(position)).code;
                        stk.name = ((STKItem) getItem(position)).name;
                        stk.marketType = ((STKItem) getItem(position)).marketType;

                        itemSet.add(stk);

                        config.putParcelableArrayList("ItemSet", itemSet);
                        config.putInt("ItemPosition", 0);
                        config.putBoolean("Back", AppInfo.isBackFromPopupWindow);

                        bundle.putBundle("Config", config);

                        function.doFunctionEvent(bundle);
                        ((SimpleSideDrawer) function.getSimpleSideDrawer()).closeRightSide();

                        DratetoPopwindow.dismissPopup();
                    }
                }
            });

            // Stores the title and code in this view's shared bundle, resets the round counters
            // and sends the four related queries A to D for the row's item.
            holder.interrelatedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = ((STKItem) getItem(position)).name;
                    bundle.putString("actionbarTitleString", name);

                    bundle.putString("itemCode", ((STKItem) getItem(position)).code);

                    // Counters are reset before sending so that this round's replies are counted
                    // from zero.
                    count = 0;
                    havedata = false;

                    sendQueryTelegram(((STKItem) getItem(position)).code, ((STKItem) getItem(position)).name, "A");
                    sendQueryTelegram(((STKItem) getItem(position)).code, ((STKItem) getItem(position)).name, "B");
                    sendQueryTelegram(((STKItem) getItem(position)).code, ((STKItem) getItem(position)).name, "C");
                    sendQueryTelegram(((STKItem) getItem(position)).code, ((STKItem) getItem(position)).name, "D");
                }
            });

            return convertView;
        }
    }

    /**
     * Rows show only sub-category names; row count and content follow the names array, while the
     * codes array is kept alongside it.
     */
    private class SubAdapter extends BaseAdapter {

        private String[] msubNames;
        private String[] msubCodes;
        private int nameColumnWidth;
        private int arrowWidthHeight;
        private int height;

        public SubAdapter(String[] mNames, String[] mCodes) {
            msubNames = mNames;
            msubCodes = mCodes;
            height = (int) UICalculator.getRatioWidth(activity, 48);
            arrowWidthHeight = (int) UICalculator.getRatioWidth(activity, 16);

            // The name column takes the screen width minus the arrow and four margins of the ratio
            // for 5.
            nameColumnWidth = (int) (UICalculator.getWidth(activity) - arrowWidthHeight - UICalculator.getRatioWidth(activity, 5) * 4);
        }

        @Override
        public int getCount() {
            return msubNames == null ? 0 : msubNames.length;
        }

        @Override
        public Object getItem(int position) {
            return msubNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SubViewHolder holder;

            if (convertView == null) {
                holder = new SubViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.item_common_type_v2, parent, false);

                convertView.getLayoutParams().height = height;

                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.nameText.getLayoutParams().width = nameColumnWidth;
                holder.nameText.getLayoutParams().height = height;

                holder.arrowIcon = (ImageView) convertView.findViewById(R.id.arrow);
                holder.arrowIcon.getLayoutParams().width = arrowWidthHeight;
                holder.arrowIcon.getLayoutParams().height = arrowWidthHeight;

                holder.nameText.setGravity(Gravity.CENTER_VERTICAL);

                convertView.setTag(holder);
            } else {
                holder = (SubViewHolder) convertView.getTag();
            }

            // The name is set on every bind so recycled rows show their current entry.
            UICalculator.setAutoText(holder.nameText, (String) getItem(position), nameColumnWidth, UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));
            return convertView;
        }

    }

    /**
     * Builds the option tree from optionData: group names in a list, and two Bundles keyed by
     * group name that hold the parallel lists of child names and codes.
     */
    private class OptionAdapter extends BaseExpandableListAdapter {

        private SpPdasn2sid2Interrelated optionData;

        private int nameColumnWidth, height, iconWidth;

        public OptionAdapter() {

            height = (int) UICalculator.getRatioWidth(activity, 48);
            iconWidth = (int) UICalculator.getRatioWidth(activity, 30);

            nameColumnWidth = (int) (UICalculator.getWidth(activity) - iconWidth);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Looks up the group's name list by its group name, then the child's entry; without
            // data it returns the position itself.
            return optionData != null && optionData.optionChildDataName != null && optionData.optionGroupName != null ? optionData.optionChildDataName.getStringArrayList(optionData.optionGroupName.get(groupPosition)).get(childPosition) : childPosition;
        }

        private Object getChildDataName(int groupPosition, int childPosition) {
            // Returns the child's name from the same lists as getChild, or the position as text
            // when data is missing.
            return optionData != null && optionData.optionGroupName != null && optionData.optionChildDataCode != null ? optionData.optionChildDataName.getStringArrayList(optionData.optionGroupName.get(groupPosition)).get(childPosition) : Integer.toString(childPosition);
        }

        private Object getChildDataCode(int groupPosition, int childPosition) {
            // Codes come from a second Bundle keyed by the same group name, so it must hold a list
            // at least as long as the names list for every group.
            return optionData != null && optionData.optionChildDataCode != null && optionData.optionGroupName != null ? optionData.optionChildDataCode.getStringArrayList(optionData.optionGroupName.get(groupPosition)).get(childPosition) : Integer.toString(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int i) {
            // Child count is the size of the group's name list; it is 0 until setContentData
            // receives data.
            return optionData != null && optionData.optionChildDataName != null && optionData.optionGroupName != null ? optionData.optionChildDataName.getStringArrayList(optionData.optionGroupName.get(i)).size() : 0;
        }

        public Bundle getContentData() {
            return optionData != null && optionData.optionChildDataName != null ? optionData.optionChildDataName : null;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return optionData != null && optionData.optionGroupName != null ? optionData.optionGroupName.get(groupPosition) : groupPosition;
        }

        @Override
        public int getGroupCount() {
            return optionData != null && optionData.optionGroupName != null ? optionData.optionGroupName.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            OptionGroupViewHolder holder;

            if (convertView == null) {
                holder = new OptionGroupViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.item_common_search_interrelated_option_group, parent, false);

                // Group headers are half the height of a child row.
                convertView.getLayoutParams().height = height / 2;

                holder.groupNameText = (TextView) convertView.findViewById(R.id.name);
                holder.groupNameText.getLayoutParams().height = height / 2;

                holder.groupNameText.setGravity(Gravity.CENTER_VERTICAL);

                convertView.setTag(holder);
            } else {
                holder = (OptionGroupViewHolder) convertView.getTag();
            }

            // Cleared before rebinding so a recycled header never shows a stale name.
            holder.groupNameText.setText("");

            convertView.setOnClickListener(null);

            // A fixed opaque colour is used here instead of a SkinUtility key.
            convertView.setBackgroundColor(Color.parseColor("#FF060909"));

            UICalculator.setAutoText(holder.groupNameText, (String) getGroup(groupPosition), nameColumnWidth, UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.A04));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, which change whenever new option data is set.
            return false;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            OptionChildViewHolder holder;

            if (convertView == null) {
                holder = new OptionChildViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.item_common_search_interrelated_v2, parent, false);
                convertView.getLayoutParams().height = height;

                holder.addIcon = (ImageView) convertView.findViewById(R.id.add_custom);
                holder.addIcon.getLayoutParams().width = iconWidth;
                holder.addIcon.getLayoutParams().height = iconWidth;

                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.nameText.getLayoutParams().width = nameColumnWidth;
                holder.nameText.getLayoutParams().height = height;
                holder.nameText.setGravity(Gravity.CENTER_VERTICAL);

                convertView.setTag(holder);
            } else {
                holder = (OptionChildViewHolder) convertView.getTag();
            }

            holder.addIcon.setBackgroundResource(0);
            holder.nameText.setText("");

            holder.addIcon.setBackgroundResource(R.drawable.btn_add);

            // The add button builds an item from the child's code and displayed name; no market
            // type is set on this path.
            holder.addIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    STKItem stkItem = new STKItem();
                    stkItem.code = (String) getChildDataCode(groupPosition, childPosition);
                    stkItem.name = (String) getChild(groupPosition, childPosition);

                    DratetoPopwindow.getCommonAddCustom(activity, function, bundle, stkItem, false);
                }
            });

            UICalculator.setAutoText(holder.nameText, (String) getChild(groupPosition, childPosition), nameColumnWidth, UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped code is recorded before either branch, as in the stock list.
                    CommonUtility.userRecord(activity, (String) getChildDataCode(groupPosition, childPosition));

                    if (listener != null) {
                        STKItem stkItem = new STKItem();
                        stkItem.code = (String) getChildDataCode(groupPosition, childPosition);
                        stkItem.name = (String) getChildDataName(groupPosition, childPosition);
                        // In option mode the listener path tags the item with market type "04";
                        // the detail path below sends the code alone.
                        if (isopt) {
                            stkItem.marketType = "04";
                        }

                        listener.onStkItem(stkItem, 2);

                        listener = null;

                        ((SimpleSideDrawer) function.getSimpleSideDrawer()).closeRightSide();

                        DratetoPopwindow.dismissPopup();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "StockDetail");

                        Bundle config = new Bundle();

                        ArrayList<STKItem> itemSet = new ArrayList<STKItem>();
                        STKItem s = new STKItem();
                        s.code = (String) getChildDataCode(groupPosition, childPosition);
                        itemSet.add(s);
                        config.putParcelableArrayList("ItemSet", itemSet);
                        config.putInt("ItemPosition", 0);
                        config.putBoolean("Back", AppInfo.isBackFromPopupWindow);

                        bundle.putBundle("Config", config);

                        function.doFunctionEvent(bundle);
                        ((SimpleSideDrawer) function.getSimpleSideDrawer()).closeRightSide();

                        DratetoPopwindow.dismissPopup();
                    }
                }
            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children report no selection; taps are handled by each row's own click listener.
            return false;
        }

        /**
         * Only replaces the reference; the handler calls notifyDataSetChanged after this so the
         * tree redraws.
         */
        public void setContentData(SpPdasn2sid2Interrelated data) {
            this.optionData = data;
        }
    }
    //</editor-fold>

    //<editor-fold desc="ViewHolder">
    private class SubViewHolder {
        /**
         * Cached views of one sub-category row, stored as the row's tag.
         */
        TextView nameText;
        ImageView arrowIcon;
    }

    private class OptionGroupViewHolder {
        TextView groupNameText;
    }

    private class OptionChildViewHolder {
        ImageView addIcon;
        TextView nameText;
    }

    /**
     * Cached views of one stock row, stored as the row's tag so recycled rows skip findViewById.
     */
    private class RecordViewHolder {
        ImageView addIcon;
        TextView codeText;
        TextView nameText;
        DratetoButton interrelatedButton;
    }
    //</editor-fold>

    public interface Subinterface {
        /**
         * Receives the full name and code arrays plus the tapped index, so the implementation can
         * read subCode[position] for the chosen sub category.
         */
        void initSubList(String[] subName,String[] subCode,int position);
    }
}
