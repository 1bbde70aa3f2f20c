/*
 * Builds a four-tab stock picker (search, custom lists, type, record) and exposes its inflated
 * layout through getView. The constructors run onAttach, onCreate and onCreateView in that order:
 * properties are loaded, column sizes and tab tables are read from config, custom groups and
 * stored record codes are loaded, then the layout, action bar, tab buttons and search content are
 * built. Custom, type and record contents are built the first time their tab is clicked. Tab
 * switches and list updates go through one Handler keyed by message codes. The record tab fetches
 * stock items for stored codes by telegram and shows them in RecordItemAdapter, while picks go to
 * the caller's CommonSearchInterface or, without one, open stock detail.
 */
package com.drateto.function.view.speedorder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.R;
import com.drateto.function.object.AppInfo;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.SpPdasn2sid2Detail;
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

public class SpeedOrderStockSearchView extends View
{
    private final String TAG = "BaseCommonSearchViewV3";
    private final boolean DEBUG = false;
    private final int PROGRESS_BAR_WIDTH_HEIGHT = 36;           // Progress bar size
    /**
     * Milliseconds to wait before hiding the progress overlay after a successful query, so the
     * adapter update posted just before it is handled first.
     */
    private final int DISMISS_PROGRESS_BAR_DELAY = 200;         // Delay time for ProgressBar
    private final String PROGRESS_BAR_BG_COLOR = "#77000000";   // Progress bar background color

    /**
     * Passed as the result count argument of the interrelated query in
     * RecordItemAdapter.sendQueryTelegram.
     */
    private final String DEFAULT_SEARCH_COUNT = "100";

    /**
     * Values of currentTopTab and indexes into tabTopCodes and tabTopNames, so the configured code
     * and name lists must list the tabs in this order.
     */
    private final int SEARCH = 0;
    private final int CUSTOM = 1;
    private final int TYPE = 2;
    private final int RECORD = 3;

    private final int TAB_LEFT = 0;
    private final int TAB_RIGHT = 1;

    private final int RESULT_SPEECH = 1;

    protected View rootView;

    private Properties messageProperties;
    private Properties configProperties;

    private SpeedOrderCustomListView CustomView;

    private SpeedOrderTypeView TypeView;

    private SpeedOrderSearchView SearchView;

    private boolean isShowClearEdittextImage = false;

    private boolean canPressedConfirm;

    private int commonColumnHeight;
    private int commonCodeColumnWidth;
    private int commonIconWidth;
    private int commonNameColumnWidth;

    /**
     * Starts on SEARCH, which is why onCreateView builds only the search content eagerly and
     * highlights its button.
     */
    private int currentTopTab = SEARCH;
    /**
     * Index into tabCustomSecondCodes and tabCustomSecondNames used by queryCustomStock for the
     * CUSTOM tab; this class never assigns it, so it stays 0.
     */
    private int currentCustomSecondTab = 0;

    private Bundle config;

    private IFunction function;		// for open StockDetail

    private Activity activity;

    /**
     * Initial search text handed to SpeedOrderSearchView; stays null when the four-argument
     * constructor is used.
     */
    private String searchKey;
    /**
     * Null until the custom tab is first clicked; the click handler uses null to decide whether to
     * build it, and changetab skips null containers.
     */
    private LinearLayout custom_content = null;

    private LinearLayout search_content;

    private LinearLayout type_content = null;

    private LinearLayout record_content = null;
    /**
     * Passed to every sub-view; a value of 1 also makes queryCustomStock keep only the items
     * FilterTW_Stock accepts.
     */
    private int mSerchType = 0;

    private TextView actionbar_title;
    private DratetoButton actionbar_back;
    private DratetoButton tab_search;
    private DratetoButton tab_custom;
    private DratetoButton tab_type;
    private DratetoButton tab_record;
    private ListView recordListView;
    private View contentBackgroundColorView;

    private FrameLayout progressBar;

    /**
     * Maps each group id to its display name; mGidArray fixes the order, so index i of the custom
     * name and code tables refers to mGidArray[i].
     */
    private Bundle mCustomGroupName;
    private String[] mGidArray;
    /**
     * Stock codes read from shared preferences in onCreate; null when nothing is stored, which
     * makes queryCustomStock show a no-data toast for the record tab.
     */
    private String[] allRecordData;

    private RecordItemAdapter recordItemAdapter;

    private String[] tabTopNames;
    private String[] tabSearchSecondNames;
    private String[] tabCustomSecondNames;
    private String[] tabTopCodes;
    private String[] tabSearchSecondCodes;
    private String[][] tabSearchContentNames;
    private String[][] tabSearchContentCodes;
    private String[][] tabCustomSecondCodes;
    private String[][] typeConentCode;
    private String[][] typeConentName;
    private String[] tabTypeSecondCodes;

    /**
     * Static, so one listener is shared by every instance and the last call to
     * setBaseCommonSearchViewV3Listener wins; record rows use it only when listener is null.
     */
    private static BaseCommonSearchViewV3Interface baseCommonSearchViewV3Interface;
    /**
     * Receives picks from all sub-views; once set to null after a pick, record rows fall back to
     * opening stock detail.
     */
    private CommonSearchInterface listener;

    private final int HANDLER_CHANGE_TOP_TAB = 0x2;

    private final int HANDLER_RESET_SEARCH = 0x4;
    private final int HANDLER_SET_ADAPTER = 0x6;
    private final int HANDLER_LISTVIEW_RESET = 0x7;
    private final int HANDLER_PROGRESS_ON = 0x8;
    private final int HANDLER_PROGRESS_OFF = 0x9;
    private final int HANDLER_RESET_ALL_SCROLLVIEW_STATUS = 0xa;

    /**
     * Built without an explicit Looper, so it runs on the thread that constructs this view;
     * network callbacks post here so adapter and visibility changes run on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case HANDLER_SET_ADAPTER:
                    // The record tab is the only one fed by this message; changeContentStatus also
                    // sends it for the search tab without an object, and this guard skips the cast
                    // in that case.
                    if (currentTopTab == RECORD)
                    {
                        STKItemArray tSTKItemArray = (STKItemArray) msg.obj;
                        recordItemAdapter.setStkItemArray(tSTKItemArray.list);
                        recordItemAdapter.notifyDataSetChanged();
                    }
                    return true;
                case HANDLER_LISTVIEW_RESET:
                    // Scrolls the record list back to the first row with no offset.
                    if (currentTopTab == RECORD)
                        recordListView.setSelectionFromTop(0, 0);
                    return true;
                case HANDLER_PROGRESS_ON:
                    progressBar.setVisibility(View.VISIBLE);
                    return true;
                case HANDLER_PROGRESS_OFF:
                    progressBar.setVisibility(View.GONE);
                    return true;
                case HANDLER_CHANGE_TOP_TAB:
                    // Restyles the tab buttons before showing the matching content so highlight
                    // and content change together.
                    changeTopTab();
                    changeContentStatus();
                    return true;
                default:
                    return false;
            }
        }
    });

    /**
     * The context must be an Activity because it is cast and used for inflation. The order
     * onAttach, onCreate, onCreateView is required: onCreate reads configProperties and
     * onCreateView uses the tab tables onCreate fills.
     */
    public SpeedOrderStockSearchView(Context context, IFunction function, Bundle config, CommonSearchInterface pCommonSearchInterface) {
        super(context);
        activity = (Activity) context;
        this.config = config;
        this.function = function;
        this.listener = pCommonSearchInterface;

        onAttach();
        onCreate();
        onCreateView();
    }

    /**
     * Same setup as the other constructor, but searchKey and mSerchType are set first so the
     * sub-views created later receive them.
     */
    public SpeedOrderStockSearchView(Context context, IFunction function, Bundle config, CommonSearchInterface pCommonSearchInterface, String pdata,int ptype) {
        super(context);
        activity = (Activity) context;
        this.config = config;
        this.function = function;
        this.listener = pCommonSearchInterface;
        searchKey = pdata;
        mSerchType = ptype;

        onAttach();
        onCreate();
        onCreateView();
    }


    /**
     * Returns a new array with only the items whose marketType is non-null and contains "01", "02"
     * or "06" as a substring; total and count both become the kept size. Example: three items with
     * marketType "01", null and "05" give one kept item, with total and count both 1.
     */
    private STKItemArray FilterTW_Stock(STKItemArray pSTKItemArray){

        int tsize = pSTKItemArray.list.size();
        ArrayList<STKItem> list = new  ArrayList<STKItem>();
        for(int i =0; i < tsize ; i++){

            if( pSTKItemArray.list.get(i).marketType != null){
                if(pSTKItemArray.list.get(i).marketType.contains("01") ||
                        pSTKItemArray.list.get(i).marketType.contains("02") ||
                        pSTKItemArray.list.get(i).marketType.contains("06")){
                    list.add(pSTKItemArray.list.get(i));
                }
            }

        }

        STKItemArray tSTKItemArray = new STKItemArray();
        tSTKItemArray.list = list ;
        tSTKItemArray.total =list.size();
        tSTKItemArray.count =list.size();

        return tSTKItemArray;
    }

    /**
     * Cached on each record row with setTag so a recycled row skips the findViewById lookups.
     */
    private class RecordViewHolder
    {
        ImageView addIcon;
        TextView codeView;
        TextView nameView;
        DratetoButton interrelatedButton;
    }

    /**
     * The title text is fitted to half the screen width and the close button to a quarter, both in
     * the skin's Z06 color; the button height is 30 ratio units.
     */
    private void actionBarSetting() {

        View actionBar = rootView.findViewById(R.id.actionbar);

        // Set Title
        actionbar_title = (TextView) actionBar.findViewById(R.id.actionbar_title);
        UICalculator.setAutoText(actionbar_title, messageProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_TITLE"),
                (int)(UICalculator.getWidth(activity) / 2.0f), UICalculator.getRatioWidth(activity, 16),
                SkinUtility.getColor(SkinKey.Z06));

        // Set Button
        actionbar_back = (DratetoButton) actionBar.findViewById(R.id.actionbar_back);
        UICalculator.setAutoText(actionbar_back, messageProperties.getProperty("CLOSE"),
                (int)(UICalculator.getWidth(activity) / 4.0f), UICalculator.getRatioWidth(activity, 14),
                SkinUtility.getColor(SkinKey.Z06));
        actionbar_back.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
    }

    /**
     * Shows exactly one content container for currentTopTab and hides the rest; containers not yet
     * built are null and changetab skips them.
     */
    private void changeContentStatus() {
        if (currentTopTab==SEARCH){
            changetab(search_content,View.VISIBLE);
            changetab(custom_content,View.GONE);
            changetab(type_content,View.GONE);
            changetab(record_content,View.GONE);
            handler.sendEmptyMessage(HANDLER_SET_ADAPTER);
        }
        else if (currentTopTab==CUSTOM){
            changetab(search_content,View.GONE);
            changetab(custom_content,View.VISIBLE);
            changetab(record_content,View.GONE);
            changetab(type_content,View.GONE);
        }
        else if (currentTopTab==TYPE){
            changetab(search_content,View.GONE);
            changetab(custom_content,View.GONE);
            changetab(record_content,View.GONE);
            changetab(type_content,View.VISIBLE);
        }
        else if (currentTopTab==RECORD){
            changetab(search_content,View.GONE);
            changetab(custom_content,View.GONE);
            changetab(record_content,View.VISIBLE);
            changetab(type_content,View.GONE);
        }
    }
    /**
     * The null check is needed because custom, type and record containers are built only when
     * their tab is first clicked.
     */
    private void changetab(LinearLayout tab , int visible){
        if(tab!=null) tab.setVisibility(visible);
    }
    /**
     * Each tab button is found by the tag topTabLayoutSetting gave it from tabTopCodes, so that
     * method must run first and the codes must be distinct; every button is reset, then the
     * current one gets the pressed drawable.
     */
    private void changeTopTab() {

        // reset tabs background
        int length = tabTopCodes.length;
        for (int i = 0; i < length; i++)
            ((DratetoButton) rootView.findViewWithTag(tabTopCodes[i]))
                    .setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        ((DratetoButton) rootView.findViewWithTag(tabTopCodes[currentTopTab]))
                .setBackgroundResource(R.drawable.btn_system_setting_custom_v2_pressed);
    }

    /**
     * Adds the custom list view to its container and registers a wrapper with
     * SpeedOrderCustomListItemAdapter's static setter, so the adapter's picks reach this view's
     * listener; with no listener the setter gets null.
     */
    private void customTabContentSetting()
    {
        custom_content = (LinearLayout) rootView.findViewById(R.id.custom_contentv3);

        CustomView = new SpeedOrderCustomListView(activity,function,config,mSerchType);
        View View = CustomView.getView();
        custom_content.addView(View);


        if (listener != null){
            SpeedOrderCustomListItemAdapter.setListener(new CommonSearchInterface() {
                @Override
                public void onStkItem(STKItem pStkItem, int nItemSelectedIndex) {
                    // After the two-argument pick is forwarded the field is cleared, so later
                    // record-row clicks take the stock-detail branch instead.
                    listener.onStkItem(pStkItem, nItemSelectedIndex);
                    listener = null;
                }

                @Override
                public boolean onStkItem(STKItem stkItem, SpPdasn2sid2Detail spPdasn2sid2Detail, int nItemSelectedIndex) {
                    return listener.onStkItem(stkItem, spPdasn2sid2Detail, nItemSelectedIndex);
                }
            });
        }
        else{
            SpeedOrderCustomListItemAdapter.setListener(null);
        }
    }

    private void dismissProgressBar() {
        dismissProgressBar(false);
    }


    /**
     * true delays hiding by DISMISS_PROGRESS_BAR_DELAY; false posts the hide at once. The success
     * path of queryCustomStock passes true, and the error and timeout paths pass false.
     */
    private void dismissProgressBar(boolean isTimeOut)
    {
        if (isTimeOut)
            handler.sendEmptyMessageDelayed(HANDLER_PROGRESS_OFF, DISMISS_PROGRESS_BAR_DELAY); // 0.2秒後改變ProgressBar可見性為「去除」
        else
            handler.sendEmptyMessage(HANDLER_PROGRESS_OFF); // 改變ProgressBar可見性為「去除」
    }

    /**
     * Must run before onCreate, which reads the tab tables from configProperties.
     */
    private void onAttach()
    {
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
    }

    /**
     * Column sizes come from the screen width minus six 5-unit margins: code gets a quarter, the
     * icon 30 units, and the name the rest. Example: if width is 1080 and getRatioWidth returns 15
     * for 5 and 90 for 30, then 1080 - 90 = 990, code = 990 / 4 = 247, name = 990 - 247 - 90 =
     * 653.
     */
    private void onCreate() {

        int tempWidgetWidth = (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 5) * 6);
        commonColumnHeight = (int) UICalculator.getRatioWidth(activity, 48);
        commonCodeColumnWidth = tempWidgetWidth / 4;
        commonIconWidth = (int) UICalculator.getRatioWidth(activity, 30);
        commonNameColumnWidth = tempWidgetWidth - commonCodeColumnWidth - commonIconWidth;
		/*
		 * 搜尋
		 */
        tabTopNames = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_TOP_TAB_NAMES").split(",");
        tabTopCodes = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_TOP_TAB_CODES").split(",");

        tabSearchSecondNames = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_SECOND_NAMES")
                .split(",");
        tabSearchSecondCodes = configProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_SECOND_CODES")
                .split(",");
        // tabSearchContentNames,tabSearchContentCodes,tabCustomSecondCodes Two-dimensional
        // array
        int secondLength = tabSearchSecondCodes.length;
        tabSearchContentNames = new String[secondLength][];
        tabSearchContentCodes = new String[secondLength][];

        String[] tempSearchContentNames = configProperties
                .getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_NAMES").split("@");
        String[] tempSearchContentCodes = configProperties
                .getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_CONTENT_TAB_CODES").split("@");
        for (int i = 0; i < secondLength; i++)
        {
            tabSearchContentNames[i] = tempSearchContentNames[i].split(",");
            tabSearchContentCodes[i] = tempSearchContentCodes[i].split(",");
        }
        /*
         * 自選
         */
        mCustomGroupName = CustomStockUtilityV2.getListNameTable(activity, EnumSet.CustomListType.ALL);
        // The group id order returned here defines the index of every custom tab; a group with no
        // stored codes gives a null entry, which queryCustomStock checks.
        ArrayList<String> tArrayList = CustomStockUtilityV2.getGidArray(activity, EnumSet.CustomListType.ALL);
        mGidArray = tArrayList.toArray(new String[tArrayList.size()]);

        int tabLength = mGidArray.length;
        tabCustomSecondNames = new String[tabLength];
        tabCustomSecondCodes = new String[tabLength][];
        for (int i = 0; i < tabLength; i++)
        {
            tabCustomSecondNames[i] = mCustomGroupName.getString(mGidArray[i]);
            tabCustomSecondCodes[i] = CustomStockUtilityV3
                    .getCustomList(activity).getStringArray(mGidArray[i]);
        }
        /*
         * 歷史紀錄
         */
        SharePreferenceManager tSharePreferenceManager = new SharePreferenceManager(activity);
        // An empty stored value leaves allRecordData null; otherwise the codes are split on
        // commas, so "A1,B2" gives two entries and "A1" gives one.
        tSharePreferenceManager.loadPreference();
        String tStr = tSharePreferenceManager.getString(
                SharePreferenceKey.BASE_COMMON_SEARCH_VIEW_V2_RECORD,
                "");
        if (tStr.equals(""))
            allRecordData = null;
        else if (tStr.contains(","))
            allRecordData = tStr.split(",");
        else
        {
            allRecordData = new String[1];
            allRecordData[0] = tStr;
        }

    }

    private void onCreateView()
    {
        // Inflated with no parent; the layout holds the action bar, tab buttons, every content
        // container and the progress overlay.
        rootView = activity.getLayoutInflater().inflate(
                R.layout.popupwindow_common_search_view_v3, null);
        rootView.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

        progressBar = (FrameLayout) rootView.findViewById(R.id.progress_bar_layout);
        // The overlay gets a translucent dark background and a square spinner of
        // PROGRESS_BAR_WIDTH_HEIGHT ratio units.
        progressBar.setBackgroundColor(Color.parseColor(PROGRESS_BAR_BG_COLOR));
        progressBar.findViewById(R.id.progress_bar).getLayoutParams().width = (int)UICalculator.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);
        progressBar.findViewById(R.id.progress_bar).getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, PROGRESS_BAR_WIDTH_HEIGHT);

        actionBarSetting();
        topTabLayoutSetting();

        // Must follow topTabLayoutSetting, because changeTopTab finds the buttons by the tags that
        // method sets.
        changeTopTab();
        contentBackgroundColorView = rootView.findViewById(R.id.content_background_color_view);
        contentBackgroundColorView.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
        // Search content is built here because SEARCH is the starting tab; the other contents wait
        // for their tab's click.
        searchTabContentSetting();
    }

    /**
     * Shows the overlay, picks the codes for the current tab and either reports no data or sends
     * an STK query for them. In this class it is called only from the record tab's click handler,
     * so in practice it queries allRecordData.
     */
    private void queryCustomStock()
    {
        showProgressBar();

        String[] tQueryData = null;
        switch (currentTopTab)
        {
            case RECORD:
                tQueryData = allRecordData;
                break;
            case CUSTOM:
                if (tabCustomSecondCodes != null && tabCustomSecondCodes[currentCustomSecondTab] != null)
                    tQueryData = tabCustomSecondCodes[currentCustomSecondTab];
                break;
            case SEARCH:
                break;
            case TYPE:
                break;
        }

        // SEARCH and TYPE never set codes, so they end here silently; CUSTOM names the group and
        // RECORD uses tabTopNames[3] in the no-data toast. The overlay is hidden in every case.
        if (tQueryData == null)
        {
            switch (currentTopTab)
            {

                case TYPE:
                    break;
                case CUSTOM:
                    ToastUtility.showMessage(activity, tabCustomSecondNames[currentCustomSecondTab]
                            + messageProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_NO_DATA"));
                    break;
                case SEARCH:
                    break;
                case RECORD:
                    ToastUtility.showMessage(activity,
                            tabTopNames[3] + messageProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_NO_DATA"));
                    break;
                default:
                    break;
            }
            dismissProgressBar();
        }
        else
        {
            // The callback checks both result codes; only when both are 0 is the content copied
            // and parsed into an STKItemArray.
            int sendResult = PublishTelegram.getInstance().send("S",
                    FunctionTelegram.getInstance().getSTK(tQueryData), new ICallback()
                    {

                        @Override
                        public void callback(TelegramData pTelegramData)
                        {
                            if (pTelegramData.peterCode == 0 && pTelegramData.gatewayCode == 0)
                            {
                                STKItemArray tSTKItemArray = ParserTelegram.parseSTK(
                                        ParserTelegram.ParserType.QUERY,
                                        CommonUtility.copyByteArray(pTelegramData.content));

                                // A search type of 1 narrows the result to the market types
                                // FilterTW_Stock accepts before it reaches the adapter.
                                if(    mSerchType == 1 ){
                                    tSTKItemArray = FilterTW_Stock(tSTKItemArray);
                                }



                                // The result is posted as HANDLER_SET_ADAPTER so the adapter is
                                // updated on the handler's thread; the handler ignores it if the
                                // user has left the record tab by then.
                                Message message = Message.obtain();
                                message.obj = tSTKItemArray;
                                message.what = HANDLER_SET_ADAPTER;
                                handler.sendMessage(message);

                                // Delayed hide so the overlay stays up until the queued adapter
                                // update has been handled.
                                dismissProgressBar(true);
                            }
                            else
                            {
                                ToastUtility.showMessage(activity, pTelegramData.message);
                                dismissProgressBar();
                            }
                        }

                        @Override
                        public void callbackTimeout()
                        {
                            ToastUtility.showMessage(activity,
                                    messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            dismissProgressBar();
                        }
                    });
            // A negative send result means the telegram was not sent; the error text is shown and
            // the overlay hidden at once.
            if (sendResult < 0)
            {
                ToastUtility.showMessage(activity, Utility.getSendTelegramErrorMessage(activity, sendResult));
                dismissProgressBar();
            }
        }
    }

    /**
     * Builds the record tab: a full-width title and a list bound to a new RecordItemAdapter with
     * no data, so the tab starts empty until queryCustomStock posts a result.
     */
    private void recordTabContentSetting()
    {
        // initial layout
        record_content = (LinearLayout) rootView.findViewById(R.id.record_content);
        TextView title = (TextView) rootView.findViewById(R.id.record_title);
        UICalculator.setAutoText(title, messageProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_RECORD"),
                (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 16),
                SkinUtility.getColor(SkinKey.Z06));

        recordItemAdapter = new RecordItemAdapter();
        recordListView = (ListView) rootView.findViewById(R.id.record_listview);
        // A cache color hint of 0 is transparent, which lets the list scroll over the skin
        // background.
        recordListView.setCacheColorHint(0);
        recordListView.setAdapter(recordItemAdapter);
    }

    /**
     * Adds the search view, built with searchKey and mSerchType, and routes its adapter's picks
     * through a wrapper to listener, or clears the adapter's static listener when there is none.
     */
    private void searchTabContentSetting()
    {
        // initial layout
        search_content = (LinearLayout) rootView.findViewById(R.id.search_contentv3);

        SearchView = new SpeedOrderSearchView(activity,function,config,searchKey,mSerchType);
        View View = SearchView.getView();
        search_content.addView(View);
        if (listener != null){
            SpeedOrderSearchItemAdapter.setListener(new CommonSearchInterface() {
                @Override
                public void onStkItem(STKItem pStkItem, int nItemSelectedIndex) {
                    listener.onStkItem(pStkItem, nItemSelectedIndex);
                    // Cleared after the two-argument pick, the same as the custom tab wrapper, so
                    // later record clicks open stock detail.
                    listener = null;
                }

                @Override
                public boolean onStkItem(STKItem stkItem, SpPdasn2sid2Detail spPdasn2sid2Detail, int nItemSelectedIndex) {
                    return listener.onStkItem(stkItem, spPdasn2sid2Detail, nItemSelectedIndex);
                }
            });

        }
        else{
            SpeedOrderSearchItemAdapter.setListener(null);
        }

    }

    /**
     * Static setter: the listener is shared by all instances and is used by record rows only when
     * no CommonSearchInterface was passed in.
     */
    public static void setBaseCommonSearchViewV3Listener(
            BaseCommonSearchViewV3Interface pCommonSearchInterface)
    {
        baseCommonSearchViewV3Interface = pCommonSearchInterface;
    }

    private void showProgressBar()
    {
        handler.sendEmptyMessage(HANDLER_PROGRESS_ON);
    }

    /**
     * Sets up the four tab buttons the same way: tag from tabTopCodes, text from tabTopNames at a
     * quarter of the screen width, 30 units high, and a click handler that switches currentTopTab.
     */
    private void topTabLayoutSetting()
    {
        // search tab
        tab_search = (DratetoButton) rootView.findViewById(R.id.tab_search);
        tab_search.setContentDescription("\u641c\u5c0btab");
        tab_search.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        tab_search.setTag(tabTopCodes[SEARCH]);
        UICalculator.setAutoText(tab_search, tabTopNames[SEARCH],
                (int)(UICalculator.getWidth(activity) / 4.0f), UICalculator.getRatioWidth(activity, 14),
                SkinUtility.getColor(SkinKey.A04));
        tab_search.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        tab_search.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (currentTopTab != SEARCH)
                {
                    // Drops every pending handler message, including a delayed overlay hide or an
                    // adapter update from an earlier query, then hides the overlay at once so it
                    // cannot stay stuck after the switch.
                    handler.removeCallbacksAndMessages(null);
                    dismissProgressBar();
                    handler.sendEmptyMessage(HANDLER_RESET_ALL_SCROLLVIEW_STATUS);

                    Utility.hiddenKeyboard(activity, v);
                    currentTopTab = SEARCH;
                    // HANDLER_CHANGE_TOP_TAB is posted after currentTopTab is set so that the
                    // restyle and visibility change read the new tab.
                    handler.sendEmptyMessage(HANDLER_RESET_SEARCH);
                    handler.sendEmptyMessage(HANDLER_CHANGE_TOP_TAB);
                }
            }
        });
        // custom tab
        tab_custom = (DratetoButton) rootView.findViewById(R.id.tab_custom);
        tab_custom.setContentDescription("\u81ea\u9078tab");
        tab_custom.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        tab_custom.setTag(tabTopCodes[CUSTOM]);
        UICalculator.setAutoText(tab_custom, tabTopNames[CUSTOM], (int)(UICalculator.getWidth(activity) / 4.0f),
                UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.A04));
        tab_custom.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        tab_custom.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // The content is built before the tab check so it exists by the time the posted
                // tab change makes it visible.
                if (custom_content == null)
                    customTabContentSetting();
                if (currentTopTab != CUSTOM)
                {
                    handler.removeCallbacksAndMessages(null);
                    dismissProgressBar();
                    handler.sendEmptyMessage(HANDLER_RESET_ALL_SCROLLVIEW_STATUS);

                    Utility.hiddenKeyboard(activity, v);
                    currentTopTab = CUSTOM;
                    handler.sendEmptyMessage(HANDLER_CHANGE_TOP_TAB);
                }
            }
        });

        // type tab
        tab_type = (DratetoButton) rootView.findViewById(R.id.tab_type);
        tab_type.setContentDescription("\u985e\u80a1tab");
        tab_type.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        tab_type.setTag(tabTopCodes[TYPE]);
        UICalculator.setAutoText(tab_type, tabTopNames[TYPE], (int)(UICalculator.getWidth(activity) / 4.0f),
                UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.A04));
        tab_type.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        tab_type.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (type_content == null)
                    typeTabContentSetting();

                if (currentTopTab != TYPE)
                {

                    handler.removeCallbacksAndMessages(null);
                    dismissProgressBar();
                    handler.sendEmptyMessage(HANDLER_RESET_ALL_SCROLLVIEW_STATUS);

                    Utility.hiddenKeyboard(activity, v);
                    currentTopTab = TYPE;
                    handler.sendEmptyMessage(HANDLER_CHANGE_TOP_TAB);
                }
            }
        });

        tab_record = (DratetoButton) rootView.findViewById(R.id.tab_record);
        tab_record.setContentDescription("\u7d00\u9304tab");
        tab_record.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        tab_record.setTag(tabTopCodes[RECORD]);
        UICalculator.setAutoText(tab_record, tabTopNames[RECORD], (int)(UICalculator.getWidth(activity) / 4.0f),
                UICalculator.getRatioWidth(activity, 14), SkinUtility.getColor(SkinKey.A04));
        tab_record.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        tab_record.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (record_content == null)
                    recordTabContentSetting();

                if (currentTopTab != RECORD)
                {
                    handler.removeCallbacksAndMessages(null);
                    dismissProgressBar();
                    handler.sendEmptyMessage(HANDLER_RESET_ALL_SCROLLVIEW_STATUS);

                    Utility.hiddenKeyboard(activity, v);
                    currentTopTab = RECORD;
                    handler.sendEmptyMessage(HANDLER_CHANGE_TOP_TAB);
                    // The adapter's list is null until a query result arrives, so the query runs
                    // on the first visit and again on later visits if an earlier result was null
                    // or never came.
                    if (recordItemAdapter.getsetStkItemArray() == null)
                        queryCustomStock();
                }
            }
        });

    }

    /**
     * Adds the type view and installs a wrapper on SpeedOrderTypeListView. The two-argument pick
     * is turned into the three-argument form by copying marketType, code, name and type into a new
     * SpPdasn2sid2Detail; unlike the other wrappers it does not clear listener.
     */
    private void typeTabContentSetting()
    {
        type_content = (LinearLayout) rootView.findViewById(R.id.type_contentv3);

        TypeView = new SpeedOrderTypeView(activity,function,config,mSerchType);
        View View = TypeView.getView();
        type_content.addView(View);

        if (listener != null){
            SpeedOrderTypeListView.setListener(new CommonSearchInterface() {
                @Override
                public void onStkItem(STKItem pStkItem, int nItemSelectedIndex) {
                    SpPdasn2sid2Detail tItem = new SpPdasn2sid2Detail();
                    tItem.marketType = pStkItem.marketType;
                    tItem.code = pStkItem.code;
                    tItem.name = pStkItem.name;
                    tItem.Type = pStkItem.type;
                    onStkItem(pStkItem,tItem,nItemSelectedIndex);
                }

                @Override
                public boolean onStkItem(STKItem stkItem, SpPdasn2sid2Detail spPdasn2sid2Detail, int nItemSelectedIndex) {
                    return listener.onStkItem(stkItem, spPdasn2sid2Detail, nItemSelectedIndex);
                }
            });
        }
        else{
            SpeedOrderTypeListView.setListener(null);
        }
    }

    /**
     * Returns the layout inflated in onCreateView, which holds all of the visible content.
     */
    public View getView()
    {
        return rootView;
    }

    /**
     * Callback set through the static setter; record rows call onStkItem with the clicked item
     * when no CommonSearchInterface is present.
     */
    public interface BaseCommonSearchViewV3Interface
    {
        public void onStkItem(STKItem pStkItem);

        public void onSearchItem(SpPdasn2sid2Detail pSearchResultData);
    }

    /**
     * Adapter for the record list. Its column sizes are copied from the outer fields when it is
     * constructed, which happens after onCreate has computed them.
     */
    private class RecordItemAdapter extends BaseAdapter
    {

        private int height = commonColumnHeight;
        private int codeColumnWidth = commonCodeColumnWidth;
        private int nameColumnWidth = commonNameColumnWidth;
        private int iconWidth = commonIconWidth;

        private ArrayList<STKItem> stkItemData;
        /**
         * count tallies responses and timeouts from sendQueryTelegram, and havedata records
         * whether an interrelated result has been seen; both are read by changePopupUI.
         */
        private int count = 0;
        private boolean havedata = false;
        private Handler handle = new Handler();
        /**
         * After four counted responses with no data it shows the no-match toast and resets count.
         * Otherwise, when no data has been marked yet or four responses include data, it opens the
         * interrelated popup, marks havedata and resets count. Example: the first response with
         * data arrives at count 1 with havedata false, so the popup opens and count goes back to
         * 0.
         */
        private Runnable changePopupUI = new Runnable() {
            @Override
            public void run() {
                if(count == 4 && !havedata){
                    count = 0;
                    ToastUtility.showMessage(activity, messageProperties.getProperty("SEARCH_NO_MATCH_PRODUCT", ""));
                }
                else if(havedata == false || (count == 4 && havedata == true)){
                    DratetoPopwindow.getSpeedOrderInterrelated(activity, function, config, listener, null);
                    havedata = true;
                    count = 0;
                }


            }
        };

        @Override
        public int getCount()
        {
            // Zero rows while the list is null, so getItem is only called for positions below the
            // list size.
            return stkItemData == null ? 0 : stkItemData.size();
        }

        @Override
        public Object getItem(int position)
        {
            return stkItemData.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {

            RecordViewHolder viewHolder = null;
            View tabRowView = convertView;
            // A new row is inflated and sized only when there is no recycled view; otherwise the
            // holder stored in its tag is reused.
            if (convertView == null)
            {
                viewHolder = new RecordViewHolder();
                tabRowView = activity.getLayoutInflater().inflate(
                        R.layout.item_common_search_v2, parent, false);
                tabRowView.getLayoutParams().height = height;

                viewHolder.addIcon = (ImageView) tabRowView.findViewById(R.id.add_custom);
                viewHolder.addIcon.getLayoutParams().width = iconWidth;
                viewHolder.addIcon.getLayoutParams().height = iconWidth;

                viewHolder.codeView = (TextView) tabRowView.findViewById(R.id.code);
                viewHolder.codeView.getLayoutParams().width = codeColumnWidth;
                viewHolder.codeView.getLayoutParams().height = height;
                viewHolder.codeView.setGravity(Gravity.CENTER_VERTICAL);

                viewHolder.nameView = (TextView) tabRowView.findViewById(R.id.name);
                viewHolder.nameView.getLayoutParams().width = nameColumnWidth;
                viewHolder.nameView.getLayoutParams().height = height;
                viewHolder.nameView.setGravity(Gravity.CENTER_VERTICAL);

                viewHolder.interrelatedButton = (DratetoButton) tabRowView
                        .findViewById(R.id.interrelated);
                viewHolder.interrelatedButton.getLayoutParams().height = (int) (UICalculator
                        .getRatioWidth(activity, 12) + UICalculator.getRatioWidth(activity, 10) * 2);
                viewHolder.interrelatedButton.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                viewHolder.interrelatedButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                viewHolder.interrelatedButton
                        .setBackgroundResource(R.drawable.btn_common_search_view_v2_interrelated);
                viewHolder.interrelatedButton
                        .setText(messageProperties
                                .getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_INTERRELATED"));

                tabRowView.setTag(viewHolder);// 設置給這一活動項目View一個RecordViewHolder
            }
            else
            {
                viewHolder = (RecordViewHolder) convertView.getTag();
            }

            // Every field is reset before filling, because a recycled row may still hold values
            // from another position.
            viewHolder.addIcon.setBackgroundResource(0);
            viewHolder.codeView.setText("");
            viewHolder.nameView.setText("");
            viewHolder.interrelatedButton.setVisibility(View.GONE);
            viewHolder.addIcon.setBackgroundResource(R.drawable.btn_add);
            viewHolder.addIcon.setVisibility(View.INVISIBLE);

            UICalculator.setAutoText(viewHolder.codeView, ((STKItem) getItem(position)).code,
                    codeColumnWidth, UICalculator.getRatioWidth(activity, 16),
                    SkinUtility.getColor(SkinKey.Z06));
            UICalculator.setAutoText(viewHolder.nameView, ((STKItem) getItem(position)).name,
                    nameColumnWidth, UICalculator.getRatioWidth(activity, 16),
                    SkinUtility.getColor(SkinKey.Z06));

            // Each click records the code with CommonUtility.userRecord first. With a listener,
            // the pick is forwarded with a detail copied from the item, and the listener is
            // cleared only if it returns true. Without one, the static interface is notified and a
            // StockDetail event is run with a one-item list at position 0, then the right drawer
            // is closed and the popup dismissed.
            tabRowView.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View pview)
                {
                    CommonUtility.userRecord(activity, ((STKItem) getItem(position)).code);

                    if (listener != null)
                    {
                        STKItem tItem = (STKItem) getItem(position);
                        SpPdasn2sid2Detail tItem2 = new SpPdasn2sid2Detail();
                        tItem2.code = tItem.code;
                        tItem2.name = tItem.name;
                        tItem2.marketType = tItem.marketType;
                        tItem2.Type = tItem.type;
                        if (listener.onStkItem(tItem, tItem2, position))
                            listener = null;
                    }
                    else
                    {
                        if (baseCommonSearchViewV3Interface != null)
                            baseCommonSearchViewV3Interface
                                    .onStkItem(getsetStkItemArray().get(position));

                        Bundle tbStockDetail = new Bundle();
                        tbStockDetail.putString("FunctionType", "EventManager");
                        tbStockDetail.putString("FunctionEvent", "StockDetail");

                        Bundle tbStockDetailConfig = new Bundle();
                        ArrayList<STKItem> tStkItemList = new ArrayList<STKItem>();
                        tStkItemList.add((STKItem) getItem(position));
                        tbStockDetailConfig.putParcelableArrayList("ItemSet", tStkItemList);
                        tbStockDetailConfig.putInt("ItemPosition", 0);
                        tbStockDetailConfig.putBoolean("Back", AppInfo.isBackFromPopupWindow);
                        tbStockDetail.putBundle("Config", tbStockDetailConfig);

                        function.doFunctionEvent(tbStockDetail);
                        ((SimpleSideDrawer) function.getSimpleSideDrawer()).closeRightSide();
                        DratetoPopwindow.dismissPopup();
                    }
                }
            });

            return tabRowView;

        }

        /**
         * Sends an interrelated query for code with queryType, a "1" argument and
         * DEFAULT_SEARCH_COUNT. Every response or timeout increments count, so changePopupUI
         * decides on the fourth. Example: four responses with no data bring count to 4 while
         * havedata is false, so the no-match toast is posted.
         */
        private void sendQueryTelegram(final String code , final String name,final String queryType)
        {
            int sendResult = PublishTelegram.getInstance().send(
                    "S",
                    FunctionTelegram.getInstance().getSpPdasn2sid2("A", code, queryType, "1",
                            DEFAULT_SEARCH_COUNT), new ICallback()
                    {

                        @Override
                        public void callback(TelegramData pTelegramData)
                        {
                            count++;
                            if (pTelegramData.gatewayCode == 0 && pTelegramData.peterCode == 0)
                            {
                                SpPdasn2sid2Interrelated tSpPdasn2sid2Interrelated = null;
                                try
                                {
                                    // Type "B" is parsed with the option parser and any other type
                                    // with the general one; a parse exception leaves the result
                                    // null, which counts as no data.
                                    if(queryType.equals("B"))
                                        tSpPdasn2sid2Interrelated = ParserTelegram.parseSpPdasn2sid2IterrelatedOption(new String(pTelegramData.content));
                                    else
                                        tSpPdasn2sid2Interrelated = ParserTelegram.parseSpPdasn2sid2Iterrelated(new String(pTelegramData.content), true);

                                }
                                catch (Exception e)
                                {
                                    e.getStackTrace();
                                }

                                if (tSpPdasn2sid2Interrelated != null)
                                {
                                    if (tSpPdasn2sid2Interrelated.dataArray != null && tSpPdasn2sid2Interrelated.dataArray.size() > 0){

                                        // Data seen on the fourth response is marked here so
                                        // changePopupUI takes its popup branch instead of the
                                        // no-match toast.
                                        if(count == 4){
                                            havedata = true;
                                        }
                                        handle.post(changePopupUI);
                                    }
                                }
                            }
                            else
                                ToastUtility.showMessage(activity, pTelegramData.message);

                            // Covers the fourth response arriving without data, including failed
                            // responses, so the no-match path still runs.
                            if(havedata == false && count == 4){
                                handle.post(changePopupUI);
                            }
                        }

                        @Override
                        public void callbackTimeout()
                        {
                            count++;
                            // A timeout counts toward the four responses in the same way as a
                            // failed response.
                            if(havedata == false && count == 4){
                                handle.post(changePopupUI);
                            }
                            ToastUtility.showMessage(activity,
                                    messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        }
                    });
            if (sendResult < 0)
                ToastUtility.showMessage(activity,
                        Utility.getSendTelegramErrorMessage(activity, sendResult));

        }

        public RecordItemAdapter()
        {

        }

        /**
         * Returns the adapter's own list, not a copy; the record tab click handler uses null here
         * to decide whether to query.
         */
        public ArrayList<STKItem> getsetStkItemArray()
        {
            return stkItemData;
        }

        /**
         * Clears the old list in place before replacing it, so any list obtained earlier from
         * getsetStkItemArray becomes empty. Null input leaves the adapter empty. With the config
         * flag IsFromAlertSetting set, only items accepted by Utility.isSupportAlert are kept; for
         * example five items of which two are supported give two rows.
         */
        public void setStkItemArray(ArrayList<STKItem> pstkItemArray )
        {

            if(this.stkItemData != null){
                this.stkItemData.clear();
            }

            if (pstkItemArray == null)
            {
                this.stkItemData = null;
            }
            else
            {
                this.stkItemData = new ArrayList<STKItem>();
                // Bundle.getBoolean returns false when the key is missing, so every item is kept
                // unless the flag is set.
                boolean isFromAlertSetting = config.getBoolean("IsFromAlertSetting");
                for (int i = 0; i < pstkItemArray.size(); i++)
                {
                    if (isFromAlertSetting)
                    {
                        if (Utility.isSupportAlert(activity, pstkItemArray.get(i)))
                        {
                            stkItemData.add(pstkItemArray.get(i));
                        }
                    }
                    else
                    {
                        stkItemData.add(pstkItemArray.get(i));
                    }
                }
            }
        }
    }
}
