package com.drateto.function;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.widget.ScrollerCompat;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.AppInfo;
import com.drateto.function.sound.SoundPlayV3;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.video.VideoUtility;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

/**
 * Fragment for a quote list, either the user's custom lists (argument "Custom") or a market or
 * international tab. It has a pull-down header and a title row that can slide between the name
 * column and the data columns. Saved fields are restored in onCreate, and views are rebuilt in
 * onCreateView.
 */
public class FinanceListManagerSimpleV3 extends BaseFragment {
    View layout_2;
    private LinearLayout header;
    private RelativeLayout mainBody;
    private FinanceDataLayout titleRight;
    private FinanceListExpanableListView expandableListView;
    private boolean isSliding;
    private boolean isPulling;
    private boolean isRefreshing;
    private int MAX_PULL_DOWN_DISTANCE;
    private int PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE;
    private ScrollerCompat scrollerCompatLeftMenu;
    private ImageView nameArrow;
    private ImageView descriptionArrow;
    private String marketType;
    private int mColumnWidth;
    private String[] mColumnName;
    private int COLUMN_TITLE_TEXT_COLOR;
    private String[] functionIDs;
    private ArrayList<STKItem> mItemData;
    private boolean isScrollTo;
    private int scrollYPos;
    private int scrollYTop;
    private int scrollXPos;
    private boolean isTouchName;
    private boolean enablePullDown;
    private int scrollerMaxColumn;
    private int titleArrowSize;
    private int titleTapCount;
    private String titleTag;
    private Boolean isColumnSortEdit;

    private ArrayList<STKItem> mSoundData;
    private Bundle mCustomItemData;
    private SoundPlayV3 mSoundPlay;
    private boolean mIsChangeStockDetail;
    private int mColumnThreeIndex;
    private Handler callBackCustomListHandler;
    Handler handler;
    private boolean isGlobal;
    private boolean isOverSea;
    private boolean comeFromeInternational;
    private boolean isUSQuote;
    private boolean flashingNameColumn;
    private boolean onStockDescriptionTagSetting;
    private boolean isAmerica;
    private boolean isEditButtomCanClick;
    private ExpandableListView listviewCustomGroup;
    String[][] matketStocks;
    private AdapterTitle adapterTitle;
    private DratetoDialog alertDialog;
    Bundle mCustomGroupName;
    String[] mGidArray;
    private String[] menuNames;
    private String[] menuCodes;
    private String orignalInternationalList;
    private String showInternationalList;
    private String[] mOriginalInternational;
    private String[] mShowInternational;
    private String internationalGroupCode;
    private Bundle mPositionTW;
    private Bundle mPosition;
    private int tabIndex;
    private int mIColumnNum;
    private Handler handlerData;
    private boolean canUpdateNC;
    private Handler handlerQueryData;
    private int total;
    private int count;
    private int len;
    private int startIndex;
    private boolean useCrossExchange;
    private int totalPage;
    private ArrayList<NCData> ncDatas;
    private Handler handlerSmallNcData;
    private Bundle smallNC_stkitem;
    private boolean hasChart;
    private boolean isOrignal;
    private boolean isItemClicked;
    private Handler timeHandler;
    private IObserver callbackPush;
    private ExpandableListView.OnGroupClickListener mGroupClickListener;
    private ExpandableListView.OnChildClickListener mCustomGroupChildListener;

    /**
     * Back closes the name slide first. Only a second Back tears down the subscriptions and
     * handlers and leaves the fragment.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isTouchName) {
                    // Always sets the flag to false here, because this branch runs only when it is
                    // true.
                    isTouchName = !isTouchName;
                    descriptionArrow.setVisibility(View.GONE);
                    nameArrow.setVisibility(View.VISIBLE);
                    // Scrolls the title back to the data view, three quarters of the screen width
                    // over 1500 ms. This matches the scrollTo offset that onCreateView uses when
                    // isTouchName is false.
                    scrollerCompatLeftMenu.startScroll(0, 0, (int) (UICalculator.getWidth(activity) * 3 / 4), 0, 1500);
                    // Views are redrawn right away only on API 17 and up. Older versions rely on
                    // the scroller's own redraw.
                    if (PhoneInfo.sdkVersionCode >= 17) {
                        expandableListView.invalidateViews();
                    }
                    return true;
                } else {
                    // Deregisters and clears every queue before goBack, so no queued message can
                    // run against a fragment that is leaving.
                    deregisterMarketProduct();
                    handler.removeCallbacksAndMessages(null);
                    handlerData.removeCallbacksAndMessages(null);
                    handlerQueryData.removeCallbacksAndMessages(null);
                    handlerSmallNcData.removeCallbacksAndMessages(null);

                    timeHandler.removeCallbacksAndMessages(null);
                    goBack();
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        float screenWidth = UICalculator.getWidth(activity);
        float screenHeight = UICalculator.getHeight(activity);
        FinanceRowLayout.calcSize(activity, screenWidth, screenHeight);
        FinanceDataLayout.calcSize(activity, screenWidth, screenHeight);

        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        // A missing or negative "tabIndex" falls back to the first tab. Later it indexes the
        // INTERNATIONAL_Code and INTERNATIONAL_Name arrays, so it must be below their length.
        if (arguments != null && arguments.getInt("tabIndex") >= 0) {
            tabIndex = arguments.getInt("tabIndex");
        } else {
            tabIndex = 0;
        }
        // A fresh start builds empty state. A recreation reads back the keys written in
        // onSaveInstanceState, so the key names on both sides must stay in step.
        if (savedInstanceState == null) {
            mPositionTW = new Bundle();
            mPosition = new Bundle();
            mCustomItemData = new Bundle();
            mColumnName = STKItemUtility.getCustomColumnNameV3(activity, 1);
            // The sound player and its data exist only for custom lists. Other code must treat
            // both as possibly null.
            if (arguments.getBoolean("Custom", false)) {
                mSoundData = new ArrayList();
                mSoundPlay = new SoundPlayV3(activity);
            }
            isScrollTo = false;
            scrollYPos = 0;
            scrollYTop = 0;
            scrollXPos = 0;
            isTouchName = false;
            enablePullDown = false;
            total = 0;
            count = 0;
            totalPage = 0;
            String len1 = null;

            // Reads "ListCount" with getProperty, and falls back to a raw get if that throws.
            // Either way the value must be a numeric string, or parseInt throws
            // NumberFormatException.
            try {
                len1 = configProperties.getProperty("ListCount");
            } catch (Exception e) {
                len1 = (String) configProperties.get("ListCount");
            }

            // len is the page size used for paged queries together with startIndex. It starts at
            // index 0.
            this.len = Integer.parseInt(len1);
            this.startIndex = 0;
            this.isUSQuote = arguments.getBoolean("isUSQuote");
            this.ncDatas = new ArrayList();
        } else {
            // The player itself is not saved, so it is rebuilt after recreation whenever the list
            // is custom.
            if (arguments.getBoolean("Custom", false) && mSoundPlay == null) {
                mSoundPlay = new SoundPlayV3(activity);
            }

            // SoundData is written with putSerializable but read back as a parcelable list. Both
            // sides must keep the same element type.
            mSoundData = savedInstanceState.getParcelableArrayList("SoundData");
            mColumnName = STKItemUtility.getCustomColumnNameV3(activity, 1);
            mPositionTW = savedInstanceState.getBundle("PositionTW");
            mPosition = savedInstanceState.getBundle("Position");
            mCustomItemData = savedInstanceState.getBundle("mCustomItemData");
            isScrollTo = savedInstanceState.getBoolean("isScrollTo");
            scrollYPos = savedInstanceState.getInt("scrollYPos");
            scrollYTop = savedInstanceState.getInt("scrollYTop");
            scrollXPos = savedInstanceState.getInt("scrollXPos");
            isTouchName = savedInstanceState.getBoolean("isTouchName");
            enablePullDown = savedInstanceState.getBoolean("enablePullDown");
            total = savedInstanceState.getInt("total");
            count = savedInstanceState.getInt("count");
            this.len = savedInstanceState.getInt("len");
            this.startIndex = savedInstanceState.getInt("startIndex");
            totalPage = savedInstanceState.getInt("totalPage");
            isUSQuote = savedInstanceState.getBoolean("isUSQuote");
            ncDatas = savedInstanceState.getParcelableArrayList("ncDatas");
        }

        // Drag and refresh flags always start false. A gesture that was under way is never
        // restored.
        isSliding = false;
        isPulling = false;
        isRefreshing = false;
        // Pull-down limits scale with the screen height. For example, at a height of 1920 the
        // maximum pull is 128 px and the release text shows after 80 px.
        MAX_PULL_DOWN_DISTANCE = (int) (UICalculator.getHeight(activity) / 15);
        PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE = (int) (UICalculator.getHeight(activity) / 24);
        // mIColumnNum is never set in onCreate, so this reads whatever value the field holds at
        // this point. On a fresh instance that is 0, giving -3.
        scrollerMaxColumn = mIColumnNum - 3;
        // Arrow size is one third of the 48-unit ratio width.
        titleArrowSize = (int) UICalculator.getRatioWidth(activity, 48) / 3;
        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
        sharePreferenceManager.loadPreference();

        onStockDescriptionTagSetting = sharePreferenceManager.getBoolean("StockDescriptionTagSetting", false);
        COLUMN_TITLE_TEXT_COLOR = SkinUtility.getColor(SkinKey.A04);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);
        isGlobal = false;
        mColumnName = STKItemUtility.getCustomColumnNameV3(activity, 1);
        // Any pending column-sort edit is cleared on rebuild, and the third column goes back to
        // index 2. This unboxes a Boolean, so the field must be non-null by now.
        if (isColumnSortEdit) {
            isColumnSortEdit = false;
            mColumnThreeIndex = 2;
        }
        hasChart = false;

        // hasChart turns on when any configured column is "SMALL_NC".
        for (String chartColumn : mColumnName) {
            if (chartColumn.equals("SMALL_NC")) {
                hasChart = true;
            }
        }

        function.setBottomMenu();
        function.setBottomMenuEnable(true);
        // For international tabs the code list doubles as the function IDs and menu codes. The
        // name list must have the same length.
        if (arguments.getBoolean("Internation", false)) {

            functionIDs = configProperties.getProperty("INTERNATIONAL_Code").split(",");
            menuNames = configProperties.getProperty("INTERNATIONAL_Name").split(",");
            menuCodes = configProperties.getProperty("INTERNATIONAL_Code").split(",");

            // Writes the chosen market into arguments. The MarketType read further down then sees
            // this tab.
            arguments.putString("MarketType", functionIDs[tabIndex]);
            arguments.putString("FunctionName", menuNames[tabIndex]);

            // Each group code sets its own flag, and internationalGroupCode ends up holding the
            // matching code. comeFromeInternational is only ever set to true here, never cleared,
            // so it stays true after the tab changes.
            if (functionIDs[tabIndex].equals("0502")) { //全球
                isGlobal = true;
                internationalGroupCode = "0502";
            } else {
                isGlobal = false;
            }
            if (functionIDs[tabIndex].equals("0504")) { //美國
                isAmerica = true;
                internationalGroupCode = "0504";
            } else {
                isAmerica = false;
            }
            if (functionIDs[tabIndex].equals("0501")) {
                comeFromeInternational = true;
                internationalGroupCode = "0501";
            }
        }
        // The layout is four columns of a quarter screen width each. The header spans all four,
        // and the progress spinner is a quarter of one column.
        mColumnWidth = (int) (UICalculator.getWidth(activity) / 4.0F);
        layout_2 = inflater.inflate(R.layout.fragment_finance_list_manager_v3, container, false);
        layout_2.findViewById(R.id.finance_list_manager_main_layout).getLayoutParams().width = (int) UICalculator.getWidth(activity);
        layout_2.setBackgroundColor(Color.BLACK);
        mainBody = (RelativeLayout) layout_2.findViewById(R.id.finance_list_manager_main_body);
        header = (LinearLayout) layout_2.findViewById(R.id.finance_list_manager_header);
        header.getLayoutParams().height = (int) (UICalculator.getHeight(activity) / 8);
        header.getLayoutParams().width = mColumnWidth * 4;

        ProgressBar progressBar = (ProgressBar) header.findViewById(R.id.finance_list_maamger_header_progressbar);
        LinearLayout.LayoutParams progressBarLayoutParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
        progressBarLayoutParams.width = mColumnWidth / 4;
        progressBarLayoutParams.height = mColumnWidth / 4;
        progressBar.setLayoutParams(progressBarLayoutParams);
        UICalculator.setAutoText((TextView) header.findViewById(R.id.finance_list_maamger_header_text), messageProperties.getProperty("PULL_REFRESH_HEADER_PULL_TO_UPDATE", "下拉可刷新"), mColumnWidth * 2, UICalculator.getRatioWidth(activity, 14));

        // Custom mode loads every custom group's names and gids, and starts sound playback if a
        // player exists.
        if (arguments.getBoolean("Custom", false)) {
            AppInfo.info.putBoolean("IS_CUSTOM", true);
            setDefaultData();

            mCustomGroupName = CustomStockUtilityV2.getListNameTable(activity, EnumSet.CustomListType.ALL);
            ArrayList<String> gids = CustomStockUtilityV2.getGidArray(activity, EnumSet.CustomListType.ALL);
            mGidArray = gids.toArray(new String[gids.size()]);
            if (mSoundPlay != null)
                mSoundPlay.start();
        } else {
            // Each international group keeps its own stored original list and shown list, both
            // comma-separated. A list that was never stored stays null, and its array keeps its
            // old value.
            if (isGlobal) {
                orignalInternationalList = DBUtility.loadData(activity, "CUSTOMERINTERNATIONLIST");
                showInternationalList = DBUtility.loadData(activity, "SHOWINTERNATIONLIST");
                if (orignalInternationalList != null) {
                    mOriginalInternational = orignalInternationalList.split(",");
                }
                if (showInternationalList != null) mShowInternational = showInternationalList.split(",");
            } else if (comeFromeInternational) {
                orignalInternationalList = DBUtility.loadData(activity, "CUSTOMERINTERNATIONLIST0501");
                showInternationalList = DBUtility.loadData(activity, "SHOWINTERNATIONLIST0501");
                if (orignalInternationalList != null) {
                    mOriginalInternational = orignalInternationalList.split(",");
                }
                if (showInternationalList != null) mShowInternational = showInternationalList.split(",");
            } else if (isAmerica) {
                orignalInternationalList = DBUtility.loadData(activity, "CUSTOMERINTERNATIONLIST0504");
                showInternationalList = DBUtility.loadData(activity, "SHOWINTERNATIONLIST0504");
                if (orignalInternationalList != null) {
                    mOriginalInternational = orignalInternationalList.split(",");
                }
                if (showInternationalList != null) mShowInternational = showInternationalList.split(",");
            }

            if (mItemData == null) {
                mItemData = new ArrayList();
            }

            // Old items are dropped so that a rebuilt view fetches fresh data instead of showing
            // stale rows.
            if (mItemData.size() > 0) {
                mItemData.clear();
            }

            if (arguments.containsKey("MarketType")) {
                // The raw get is a fallback in case the typed read throws.
                try {
                    marketType = arguments.getString("MarketType");
                } catch (Exception e) {
                    marketType = (String) arguments.get("MarketType");
                }
            }


            if (arguments.containsKey("isOverSea")) {
                isOverSea = arguments.getBoolean("isOverSea");
            }

            String crossExchageDefaultSwitch = null;

            // The switch defaults to false when it is absent. Any value other than "true"
            // (case-insensitive) also gives false.
            try {
                crossExchageDefaultSwitch = (String) configProperties.get("CROSS_EXCHANGE_DEFAULT_SWITCH");
            } catch (Exception e) {
                crossExchageDefaultSwitch = configProperties.getProperty("CROSS_EXCHANGE_DEFAULT_SWITCH", "false");
            }

            if (crossExchageDefaultSwitch == null) {
                useCrossExchange = false;
            } else {
                useCrossExchange = Boolean.parseBoolean(crossExchageDefaultSwitch);
            }
            // The progress dialog opens here for non-custom lists. It is closed in onDestroyView
            // and elsewhere.
            function.showProgressDialog();
        }

        String nameSetting = DBUtility.loadData(activity, "FlashingItemNameSetting");

        try {
            // parseBoolean does not throw on null and returns false, so a missing setting means no
            // flashing.
            flashingNameColumn = Boolean.parseBoolean(nameSetting);
        } catch (Exception e) {
            flashingNameColumn = false;
        }

        // The title must be set up before the scroller and the columns, because both read its
        // views.
        initScrollTitle();
        setActionBar(inflater, container);
        initActionBar();
        initScroller();
        createColumn();

        if (arguments.getBoolean("Custom", false)) {
            // The group picker list and its dialog are created once and reused across view
            // rebuilds.
            if (listviewCustomGroup == null) {
                listviewCustomGroup = new ExpandableListView(activity);
                adapterTitle = new AdapterTitle();
                listviewCustomGroup.setGroupIndicator(null);
                listviewCustomGroup.setOnGroupClickListener(mGroupClickListener);
                listviewCustomGroup.setCacheColorHint(0);
                listviewCustomGroup.setOnGroupExpandListener(null);
                listviewCustomGroup.setOnChildClickListener(mCustomGroupChildListener);
                listviewCustomGroup.setChildDivider(new ColorDrawable(Color.LTGRAY));
                listviewCustomGroup.setAdapter(adapterTitle);
                listviewCustomGroup.setBackgroundColor(Color.WHITE);

                if (alertDialog == null) {
                    alertDialog = (DratetoDialog) DialogUtility.showCustomAlertDialog(activity).setView(listviewCustomGroup).setNegativeButton(messageProperties.getProperty("BACK", ""), null).create();
                }
            }
        }

        if (CommonInfo.prodID.equalsIgnoreCase("MTK")) {
            if (arguments.getBoolean("Custom")) {
                if (CommonInfo.VideoShow) {
                    VideoUtility.getInstance().ShowVideoView(activity);
                }
            }
        }
        ((FinanceRowLayout) layout_2.findViewById(R.id.finance_list_manager_main_title)).scrollTo(isTouchName ? 0 : (int) (UICalculator.getWidth(activity) * 3 / 4), 0);

        // Restores the horizontal position: absolutely when isScrollTo is set, otherwise as a
        // relative offset.
        if (!isScrollTo) {
            titleRight.scrollBy(scrollXPos, 0);
        } else {
            titleRight.scrollTo(scrollXPos, 0);
        }

        // Messages 14 and 3 are queued after the view is built, so their handling runs after this
        // method returns.
        handler.sendEmptyMessage(14);
        setTitleStatus(null, false);
        handler.sendEmptyMessage(3);
        return layout_2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        function.switchDelayHint(false);
        mIsChangeStockDetail = false;
        // Sound is stopped and its data cleared only for custom lists. The global IS_CUSTOM flag
        // is reset whatever the mode.
        if (arguments.getBoolean("Custom")) {
            CommonInfo.isSoundSettingChanged = false;
            if (mSoundPlay != null) {
                mSoundPlay.stop();
                mSoundPlay.setData(null);
            }

            if (mSoundData != null)
                mSoundData.clear();
        }
        AppInfo.info.putBoolean("IS_CUSTOM", false);

        // Stops push updates before the handler queues are cleared, so no new messages arrive for
        // a view that has been destroyed.
        deregisterMarketProduct();
        NetworkManager.getInstance().removeObserver(callbackPush);

        handlerSmallNcData.removeCallbacksAndMessages(null);
        timeHandler.removeCallbacksAndMessages(null);
        if (smallNC_stkitem != null) {
            smallNC_stkitem.clear();
        }
        callBackCustomListHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        handlerData.removeCallbacksAndMessages(null);
        handlerQueryData.removeCallbacksAndMessages(null);
        handlerSmallNcData.removeCallbacksAndMessages(null);
        isItemClicked = true;
        isOrignal = true;

        // Marks every market row "NO" in slot 2. Each row must have at least three entries.
        if (matketStocks != null) {
            for (int i = 0; i < matketStocks.length; i++) {
                matketStocks[i][2] = "NO";
            }
        }
        isEditButtomCanClick = true;

        function.dismissProgressDialog();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (matketStocks != null) {
            for (int i = 0; i < matketStocks.length; i++)
                matketStocks[i][2] = "NO";
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The removeCallbacksAndMessages call that follows already covers message 0. Both stop the
        // small chart refresh while the fragment is paused.
        if (handlerSmallNcData.hasMessages(0)) {
            handlerSmallNcData.removeMessages(0);
        }

        handlerSmallNcData.removeCallbacksAndMessages(null);
        if (smallNC_stkitem != null) {
            smallNC_stkitem.clear();
        }
        // Video keeps running only when the pause is caused by moving to stock detail.
        if (!mIsChangeStockDetail) {
            VideoUtility.getInstance().VideoOnResume(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Schedules the small chart refresh one minute after resume, only if it is not already
        // queued, so refreshes never double up.
        if (!handlerSmallNcData.hasMessages(0)) {
            canUpdateNC = true;
            handlerSmallNcData.sendEmptyMessageDelayed(0, 1000 * 60);
        }

        VideoUtility.getInstance().VideoOnResume(true);

        // Custom lists always send a request. Market lists send one only when the right server is
        // connected: "E" for overseas, otherwise the server for this market type.
        if (arguments.getBoolean("Custom", false)) {
            sendTelegram();
        } else if (marketType != null) {
            if (isOverSea && NetworkManager.getInstance().isConnect("E")) {
                sendTelegram();
            } else if (NetworkManager.getInstance().isConnect(PublishTelegram.getInstance().getServerNameFromMarketType(marketType, true))) {
                sendTelegram();
            }
        }
        if (TradeImpl.accInfo.getTendyInfo()) {
            if (arguments.getBoolean("Custom", false)) {
                initTendyView();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // ColumnName, titleTapCount and titleTag are saved, but onCreate does not read them back.
        outState.putStringArray("ColumnName", mColumnName);
        outState.putBundle("PositionTW", mPositionTW);
        outState.putBundle("mCustomItemData", mCustomItemData);
        outState.putBundle("Position", mPosition);
        outState.putSerializable("SoundData", mSoundData);

        outState.putBoolean("isScrollTo", isScrollTo);
        outState.putInt("scrollYPos", scrollYPos);
        outState.putInt("scrollYTop", scrollYTop);
        outState.putInt("scrollXPos", scrollXPos);
        outState.putBoolean("isTouchName", isTouchName);
        outState.putBoolean("enablePullDown", enablePullDown);
        outState.putInt("titleTapCount", titleTapCount);
        outState.putString("titleTag", titleTag);

        outState.putInt("total", total);
        outState.putInt("count", count);
        outState.putInt("len", len);
        outState.putInt("startIndex", startIndex);
        outState.putInt("totalPage", totalPage);
        outState.putBoolean("isUSQuote", isUSQuote);
        outState.putParcelableArrayList("ncDatas", ncDatas);
    }
}
