/*
 * Builds one page of a custom-stock list and fills it with quotes for one saved group. It reads
 * group ids, names and stock codes, then inflates a layout that holds a ListView and a progress
 * overlay. queryCustomStock takes the codes for currentCustomSecondTab and sends a query by one of
 * two publish paths, chosen by CommonInfo.isRDX(). The callbacks then post messages to the
 * handler, which swaps the adapter data and hides the overlay. The constructor must run onAttach,
 * onCreate and onCreateView in that order, and updateUI re-runs the query for a given tab.
 */
package com.drateto.function.view.speedorder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.drateto.function.R;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;
import java.util.Properties;

public class SpeedOrderCustomListItemView extends View {

    private final boolean DEBUG = false;
    private final String TAG = "BaseCustomItemViewV3";
    private final int SEARCH = 0;
    /**
     * Milliseconds that dismissProgressBar(true) waits before hiding the overlay after a result
     * has been posted.
     */
    private final int DISMISS_PROGRESS_BAR_DELAY = 200;
    /**
     * Ratio size passed to UICalculator.getRatioWidth for both the width and the height of the
     * spinner.
     */
    private final int PROGRESS_BAR_WIDTH_HEIGHT = 36;
    /**
     * ARGB string for Color.parseColor: partly transparent black behind the spinner.
     */
    private final String PROGRESS_BAR_BG_COLOR = "#77000000";

    private Properties messageProperties, configProperties;
    Activity hostActivity;
    private View mCustom_item;
    private ListView customListView;
    private String[] mGidArray;
    private Bundle mCustomGroupName;
    private int commonColumnHeight;
    private int commonCodeColumnWidth;
    private int commonNameColumnWidth;
    private int commonIconWidth;
    IFunction function;
    private FrameLayout progressBar;
    private int currentSearchSecondTab = 0;
    private int currentCustomSecondTab = 0;
    private String[][] tabCustomSecondCodes;
    private String[] tabCustomSecondNames;
    /**
     * Created in onCreateView, so the handler cases and resetCustom that use it depend on
     * construction having finished.
     */
    private SpeedOrderCustomListItemAdapter customItemAdapter = null;
    /**
     * When 1, results from the non-RDX query path are passed through FilterTW_Stock before
     * display.
     */
    private int msearchType = 0;

    private final int HANDLER_HIDE_CLEAR_EDITTEDT_IMAGE = 0;
    private final int HANDLER_SHOW_CLEAR_EDITTEDT_IMAGE = 1;
    private final int HANDLER_CHANGE_TOP_TAB = 2;
    private final int HANDLER_SUB_TAB = 3;
    private final int HANDLER_RESET_SEARCH = 4;
    private final int HANDLER_RESET_CUSTOM = 5;
    private final int HANDLER_SET_ADAPTER = 6;
    private final int HANDLER_LISTVIEW_RESET = 7;
    private final int HANDLER_PROGRESS_ON = 8;
    private final int HANDLER_PROGRESS_OFF = 9;
    private final int HANDLER_RESET_ALL_SCROLLVIEW_STATUS = 10;
    private final int HANDLER_TYPE_CONTENT_DELAY = 11;
    private final int HANDLER_CHANGE_SEARCH_THIRD_TAB = 12;
    private final int RESET_SEARCH_CONTENT = 13;
    private final int HANDLER_SEARCH_TAB_COUNT_SHOW_HIDE = 14;
    private final int HANDLER_REFRESH_SEARCH_ADAPER = 15;
    private final int HANDLER_CONFITM_BUTTON_STATUS = 16;
    private final int INPUT_SPEECH_TO_TEXT = 17;

    /**
     * Built without an explicit Looper, so messages run on the looper of the thread that
     * constructs this view; codes not handled here return false and fall through to the Handler's
     * own handling.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_RESET_CUSTOM:
                    resetCustom();
                    return true;
                case HANDLER_SET_ADAPTER:
                    // msg.obj must be the STKItemArray that queryCustomStock puts in the message.
                    STKItemArray stkItems = (STKItemArray) msg.obj;
                    customItemAdapter.setStkItemArray(stkItems.list);
                    customItemAdapter.notifyDataSetChanged();
                    return true;
                case HANDLER_LISTVIEW_RESET:
                    // Scrolls back to the first row with zero offset from the top.
                    customListView.setSelectionFromTop(0, 0);
                    return true;
                case HANDLER_PROGRESS_ON:
                    progressBar.setVisibility(View.VISIBLE);
                    return true;
                case HANDLER_PROGRESS_OFF:
                    progressBar.setVisibility(View.GONE);
                    return true;
                case HANDLER_RESET_ALL_SCROLLVIEW_STATUS:
                    resetCustom();
                    return true;
                default:
                    return false;
            }
        }
    });

    Bundle launchBundle;

    /**
     * currentCustomSecondTab indexes the group arrays built in onCreate, and type is kept as
     * msearchType.
     */
    public SpeedOrderCustomListItemView(Context context, IFunction function, Bundle launchBundle, int currentCustomSecondTab, int type) {
        super(context);

        this.hostActivity = (Activity) context;
        this.launchBundle = launchBundle;
        this.function = function;
        this.msearchType = type;

        // Order matters: the properties are needed for toast texts, onCreate fills the code arrays
        // the query reads, and onCreateView makes the adapter and progressBar the handler touches.
        onAttach();
        onCreate();
        onCreateView();

        this.currentCustomSecondTab = currentCustomSecondTab;
        // Only the first group queries at construction; other pages wait until updateUI is called
        // for them.
        if (currentCustomSecondTab == 0) {
            queryCustomStock();
        }
    }

    private void onAttach() {
        messageProperties = CommonUtility.getMessageProperties(hostActivity);
        configProperties = CommonUtility.getConfigProperties(hostActivity);
    }

    private void onCreate() {
        // Example: with a screen width of 1080 and getRatioWidth(5) of 10, width is 1020, the code
        // column is 255, and a 60-wide icon leaves 705 for the name column.
        int width = (int) (UICalculator.getWidth(hostActivity) - UICalculator.getRatioWidth(hostActivity, 5) * 6);
        commonColumnHeight = (int) UICalculator.getRatioWidth(hostActivity, 48);
        commonCodeColumnWidth = width / 4;
        commonIconWidth = (int) UICalculator.getRatioWidth(hostActivity, 30);
        commonNameColumnWidth = width - commonCodeColumnWidth - commonIconWidth;

        mCustomGroupName = CustomStockUtilityV2.getListNameTable(hostActivity, EnumSet.CustomListType.ALL);
        final ArrayList<String> gids = CustomStockUtilityV2.getGidArray(hostActivity, EnumSet.CustomListType.ALL);
        // Index i of mGidArray, tabCustomSecondNames and tabCustomSecondCodes all refer to the
        // same group.
        mGidArray = gids.toArray(new String[gids.size()]);
        tabCustomSecondNames = new String[mGidArray.length];
        tabCustomSecondCodes = new String[mGidArray.length][];

        for (int i = 0; i < mGidArray.length; i++) {
            tabCustomSecondNames[i] = mCustomGroupName.getString(mGidArray[i]);
            // Bundle.getStringArray gives null for a gid with no mapping; queryCustomStock then
            // takes the empty-result branch.
            tabCustomSecondCodes[i] = CustomStockUtilityV3.getCustomList(hostActivity).getStringArray(mGidArray[i]);
        }
    }

    private void onCreateView() {
        LayoutInflater layoutInflater = hostActivity.getLayoutInflater();
        // Inflated with no parent; the root is handed out by getView for the caller to attach.
        mCustom_item = layoutInflater.inflate(R.layout.popupwindow_costum_item_v3, null);
        progressBar = (FrameLayout) mCustom_item.findViewById(R.id.progress_bar_layout);
        progressBar.setBackgroundColor(Color.parseColor(PROGRESS_BAR_BG_COLOR));
        progressBar.findViewById(R.id.progress_bar).getLayoutParams().width = (int) UICalculator.getRatioWidth(hostActivity, PROGRESS_BAR_WIDTH_HEIGHT);
        progressBar.findViewById(R.id.progress_bar).getLayoutParams().height = (int) UICalculator.getRatioWidth(hostActivity, PROGRESS_BAR_WIDTH_HEIGHT);

        customItemAdapter = new SpeedOrderCustomListItemAdapter(hostActivity, function, launchBundle);
        customListView = (ListView) mCustom_item.findViewById(R.id.custom_listview);
        // A cache color hint of 0 makes the list draw with a transparent background while
        // scrolling.
        customListView.setCacheColorHint(0);
        customListView.setAdapter(customItemAdapter);
    }

    /**
     * Every branch below ends in a dismissProgressBar call, which balances the showProgressBar at
     * the start.
     */
    private void queryCustomStock() {
        String[] stkCodes = null;
        showProgressBar();
        // Null arrays or a group without codes leave stkCodes null, which leads to the empty list
        // and the no-data toast.
        if (tabCustomSecondCodes != null && tabCustomSecondCodes[currentCustomSecondTab] != null) {
            stkCodes = tabCustomSecondCodes[currentCustomSecondTab];
        }
        if (stkCodes != null) {
            // Stays -1 only if no publish call assigns it; a negative return from either publish
            // call means the send failed.
            int transactionCode = -1;
            if (CommonInfo.isRDX()) {
                transactionCode = PublishTelegram.getInstance().publishQueryPushTelegram(FunctionTelegram.getInstance().getSTK(stkCodes), new ICallback() {
                    @Override
                    public void callback(TelegramData telegramData) {
                        // A reply counts as a success only when both peterCode and gatewayCode are
                        // 0; otherwise the server's message is shown.
                        if (telegramData.peterCode == 0 && telegramData.gatewayCode == 0) {
                            // Parses a copy of the reply content into quote items.
                            STKItemArray stkItemArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(telegramData.content));
                            Message msg = Message.obtain();
                            msg.obj = stkItemArray;
                            msg.what = HANDLER_SET_ADAPTER;
                            // The result is posted, not applied here, so the adapter is changed on
                            // the handler's thread.
                            handler.sendMessage(msg);
                            // true delays the hide by DISMISS_PROGRESS_BAR_DELAY, after the
                            // adapter message already queued.
                            dismissProgressBar(true);
                        } else {
                            ToastUtility.showMessage(hostActivity, telegramData.message);
                            dismissProgressBar();
                        }
                    }

                    @Override
                    public void callbackTimeout() {
                        ToastUtility.showMessage(hostActivity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        dismissProgressBar();
                    }
                });
            } else {
                // Same query and handling as the RDX path, sent with send("S", ...), and this path
                // also applies the msearchType filter.
                transactionCode = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTK(stkCodes), new ICallback() {
                    @Override
                    public void callback(TelegramData telegramData) {
                        if (telegramData.peterCode == 0 && telegramData.gatewayCode == 0) {
                            STKItemArray stkItemArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(telegramData.content));
                            //-- 篩選台股
                            if (msearchType == 1) {
                                stkItemArray = FilterTW_Stock(stkItemArray);
                            }
                            Message msg = Message.obtain();
                            msg.obj = stkItemArray;
                            msg.what = HANDLER_SET_ADAPTER;
                            handler.sendMessage(msg);
                            dismissProgressBar(true);
                        } else {
                            ToastUtility.showMessage(hostActivity, telegramData.message);
                            dismissProgressBar();
                        }
                    }

                    @Override
                    public void callbackTimeout() {
                        ToastUtility.showMessage(hostActivity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        dismissProgressBar();
                    }
                });
            }
            // On a failed send the error text comes from Utility.getSendTelegramErrorMessage, and
            // the overlay is hidden at once.
            if (transactionCode < 0) {
                ToastUtility.showMessage(hostActivity, Utility.getSendTelegramErrorMessage(hostActivity, transactionCode));
                dismissProgressBar();
            }
        } else {
            //-- auto set empty result list
            Message msg = Message.obtain();
            // An empty STKItemArray clears the list; the toast is the group name followed by the
            // no-data text.
            msg.obj = new STKItemArray();
            msg.what = HANDLER_SET_ADAPTER;
            handler.sendMessage(msg);
            dismissProgressBar(true);
            ToastUtility.showMessage(hostActivity, tabCustomSecondNames[currentCustomSecondTab] + messageProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_NO_DATA"));
            dismissProgressBar();
        }
    }

    /**
     * Goes back to the first group and clears the list; reached through both the reset-custom and
     * reset-all-scroll handler codes.
     */
    private void resetCustom() {
        currentCustomSecondTab = 0;
        int count = tabCustomSecondNames.length;
        customItemAdapter.setStkItemArray(null);
        customItemAdapter.notifyDataSetChanged();
    }

    private void dismissProgressBar() {
        dismissProgressBar(false);
    }

    private void showProgressBar() {
        handler.sendEmptyMessage(HANDLER_PROGRESS_ON);
    }

    /**
     * true waits 200 ms before hiding, and false hides on the handler's next pass; both go through
     * the handler, so the network callbacks can call them.
     */
    private void dismissProgressBar(boolean haveResult) {
        if (haveResult) {
            handler.sendEmptyMessageDelayed(HANDLER_PROGRESS_OFF, DISMISS_PROGRESS_BAR_DELAY);
        } else {
            handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
        }
    }

    /**
     * Returns the inflated layout root, not this View; callers attach the returned root to show
     * the page.
     */
    public View getView() {
        return mCustom_item;
    }

    /**
     * Stores the tab index, then runs a new query for that group, even if it was loaded before.
     */
    public void updateUI(int currentCustomSecondTab) {
        this.currentCustomSecondTab = currentCustomSecondTab;
        queryCustomStock();
    }


    /**
     * Returns a new array and leaves the input as it is. Example: marketType values "01", "03",
     * null, "06" and "02" keep three items, with total and count both set to 3.
     */
    private STKItemArray FilterTW_Stock(STKItemArray mpStkItemArray){
        int arrSize = mpStkItemArray.list.size();
        ArrayList<STKItem> mStk_tw = new ArrayList<>();

        for(int i = 0; i < arrSize; i++){
            if(mpStkItemArray.list.get(i).marketType != null ){
                // A contains check, so any marketType string holding one of these three substrings
                // is kept.
                if (mpStkItemArray.list.get(i).marketType.contains("01") ||
                        mpStkItemArray.list.get(i).marketType.contains("02") ||
                        mpStkItemArray.list.get(i).marketType.contains("06") )
                    mStk_tw.add(mpStkItemArray.list.get(i));
            }
        }
        STKItemArray mp_stkItemArray = new STKItemArray();
        mp_stkItemArray.list = mStk_tw;
        mp_stkItemArray.total = mStk_tw.size();
        mp_stkItemArray.count = mStk_tw.size();

        return mp_stkItemArray;
    }

}
