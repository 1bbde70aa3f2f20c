package com.drateto.function;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.core.widget.ScrollerCompat;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.AppInfo;
import com.drateto.function.sound.SoundPlayV3;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.video.VideoUtility;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.ICloudGroupAssistant;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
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
 * for V3 list manager
 */
public class FinanceListManagerV3 extends BaseFragment implements
        ICloudGroupAssistant {

    private HorizontalScrollView scrollview;
    private LinearLayout header;
    private int mColumnWidth;

    private View layout_2;
    private FinanceDataLayout titleRight;

    private boolean isScrollTo;
    private int scrollYPos;
    private int scrollYTop;
    private int scrollXPos;
    private boolean isTouchName;
    private boolean enablePullDown;
    private int scrollerMaxColumn;

    // 業務參數
    private String titleTag;
    private int titleTapCount;

    private Bundle mCustomGroupName;
    private String[] mGidArray;
    private String gid;

    private ImageView nameArrow;
    private ImageView descriptionArrow;

    private Bundle mCustomItemData;
    private Bundle mPosition;
    private Bundle mPositionTW;
    private ArrayList<STKItem> mItemData;
    private boolean isItemClicked;

    // sound
    private ArrayList<STKItem> mSoundData;
    private SoundPlayV3 mSoundPlay;

    private String marketType;
    private boolean isOverSea;
    private boolean isUSQuote;
    private boolean isCNQuote;
    private boolean isHKQuote;
    private boolean useCrossExchange;
    private boolean isOrignal;
    private boolean mIsChangeStockDetail;
    private boolean flashingNameColumn; // 個股名稱閃光

    // matketStock需儲存市場資訊, 報價gid, 是否已請求
    private String[][] matketStocks;
    private boolean canPush;
    private boolean canUpdateNC;
    private boolean isGlobal;// 全球
    private boolean isAmerica; // 美國
    private int tabIndex;
    private String tabID;

    private String[] mColumnName;
    private String[] mPositionList;
    private String[] originalPositionList;

    private Bundle smallNC_stkitem;
    private boolean isEditButtomCanClick;

    private int total, count, totalPage, startIndex, len; // 报价有关

    private String[] functionIDs;
    private String[] menuNames;
    private String[] mOriginalInternational;// 原始请求下来的list
    private String[] mShowInternational;// 显示的国际行情名称
    private String orignalInternationalList;
    private String showInternationalList;
    /**
     * 由国际行情 0501 进来时为 true
     */
    private boolean comeFromeInternational;
    private String internationalGroupCode;

    private boolean hasChart;

    private int COLUMN_TITLE_TEXT_COLOR;
    private View title;

    private AdapterTitle adapterTitle;
    private DratetoDialog alertDialog;
    private ExpandableListView listviewCustomGroup;
    private FinanceListExpanableListView expandableListView;
    private ScrollerCompat scrollerCompatLeftMenu;

    private IObserver callbackPush;
    private Handler handler;
    private Handler handlerData;
    private Handler handlerSmallNcData;
    private Handler handlerQueryData;
    private Handler callBackCustomListHandler;
    private ExpandableListView.OnGroupClickListener mGroupClickListener;
    private ExpandableListView.OnChildClickListener mCustomGroupChildListener;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    String hotSubCodes[];
    String[] hotSubNames;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        created = true;
        super.onCreateView(inflater, container, savedInstanceState);
        isGlobal = false;
        isAmerica = false;
        mColumnName = STKItemUtility.getCustomColumnNameV3(
                activity,
                0);

        hasChart = false;
        // The chart column is detected by the exact name "SMALL_NC". Any one match sets hasChart,
        // and duplicate matches change nothing.
        for (String col : mColumnName) {
            if (col.equals("SMALL_NC"))
                hasChart = true;
        }
        // Every column after the first three scrolls horizontally, so the scroll limit is the
        // column count minus three, clamped at zero. For example, 8 custom columns give 5
        // scrollable columns, and 2 columns give 0 instead of -1.
        scrollerMaxColumn = (mColumnName.length - 3);
        if (scrollerMaxColumn < 0) {
            scrollerMaxColumn = 0;
        }
        function.setBottomMenu();
        function.setBottomMenuEnable(true);

        if (config.getBoolean("Internation", false)) {// 国际行情不一样,需要定制

            functionIDs = properties.getProperty("INTERNATIONAL_Code").split(",");
            menuNames = properties.getProperty("INTERNATIONAL_Name").split(",");

            // tabIndex indexes both INTERNATIONAL_Code and INTERNATIONAL_Name, so the two comma
            // lists must have the same length and order. If tabIndex goes past either list, this
            // throws an ArrayIndexOutOfBoundsException.
            config.putString("MarketType", functionIDs[tabIndex]);
            config.putString("FunctionName", menuNames[tabIndex]);
            if (functionIDs[tabIndex].equals("0502")) {// 全球
                isGlobal = true;
                internationalGroupCode = "0502";
            } else {
                isGlobal = false;
            }
            if (functionIDs[tabIndex].equals("0504")) {// 美国
                isAmerica = true;
                internationalGroupCode = "0504";
            } else {
                isAmerica = false;
            }
            // Unlike the global and America flags, comeFromeInternational is never reset to false
            // here. A true value set earlier on this instance stays true.
            if (functionIDs[tabIndex].equals("0501")) {
                comeFromeInternational = true;
                internationalGroupCode = "0501";
            }

        }
        // One screen holds four column widths. On a 1080 px screen each column is 270 px wide, the
        // header is 1080 px wide, and the progress spinner is a 67 px square.
        mColumnWidth = (int) (UICalculator.getWidth(activity) / 4.0F);
        layout_2 = inflater.inflate(R.layout.fragment_finance_list_manager_v3,
                container, false);
        layout_2
                .findViewById(R.id.finance_list_manager_main_layout)
                .getLayoutParams().width = (int) UICalculator.getWidth(activity);
        layout_2.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

        header = (LinearLayout) layout_2
                .findViewById(R.id.finance_list_manager_header);
        // The pull-to-refresh header takes one eighth of the screen height. On a 1920 px screen it
        // is 240 px tall.
        header.getLayoutParams().height = (int) (UICalculator.getHeight(activity) / 8.0F);
        header.getLayoutParams().width = mColumnWidth
                * 4;

        ProgressBar progressBar = (ProgressBar) header
                .findViewById(R.id.finance_list_maamger_header_progressbar);
        LinearLayout.LayoutParams progressbarParam = (LinearLayout.LayoutParams) progressBar
                .getLayoutParams();
        progressbarParam.width = mColumnWidth / 4;
        progressbarParam.height = mColumnWidth / 4;
        progressBar.setLayoutParams(progressbarParam);

        TextView headerTextView = (TextView) header
                .findViewById(R.id.finance_list_maamger_header_text);
        UICalculator.setAutoText(
                headerTextView,
                strings.getProperty("PULL_REFRESH_HEADER_PULL_TO_UPDATE",
                        "下拉可刷新"), mColumnWidth
                        * 2,
                UICalculator.getRatioWidth(activity, 14));

        if (config.getBoolean("Custom", false)) {
            AppInfo.info.putBoolean("IS_CUSTOM", true);
            setDefaultData();

            mCustomGroupName = CustomStockUtilityV2.getListNameTable(activity,
                    EnumSet.CustomListType.ALL);
            // mGidArray keeps the same order as this list, and onTitleClick indexes it by the
            // tapped title position.
            ArrayList<String> tempGids = CustomStockUtilityV2.getGidArray(
                    activity, EnumSet.CustomListType.ALL);
            mGidArray = tempGids
                    .toArray(new String[tempGids.size()]);
            // Sound
            if (mSoundPlay != null) {
                mSoundPlay.start();
            }

        } else {

            // The progress dialog is shown here and again at the end of this branch. Both calls
            // happen only for non-custom lists. onDestroyView dismisses it.
            function.showProgressDialog();

            // 取得国际行情原始请求下来的以及显示的列表
            if (isGlobal) {// 取得全球空间的原始请求以及显示的国际行情名称
                // Each international group reads its own pair of stored lists, keyed by group
                // code. A missing entry leaves the matching array as it was, not empty.
                this.orignalInternationalList = DBUtility.loadData(
                        this.activity, "CUSTOMERINTERNATIONLIST");
                this.showInternationalList = DBUtility.loadData(this.activity,
                        "SHOWINTERNATIONLIST");
                if (orignalInternationalList != null) {
                    mOriginalInternational = orignalInternationalList.split(",");
                }
                if (showInternationalList != null) {
                    mShowInternational = showInternationalList.split(",");
                }
            } else if (comeFromeInternational) {
                this.orignalInternationalList = DBUtility
                        .loadData(this.activity,
                                "CUSTOMERINTERNATIONLIST0501");
                this.showInternationalList = DBUtility.loadData(this.activity,
                        "SHOWINTERNATIONLIST0501");
                if (orignalInternationalList != null) {
                    mOriginalInternational = orignalInternationalList.split(",");
                }
                if (showInternationalList != null) {
                    mShowInternational = showInternationalList.split(",");
                }
            } else if (isAmerica) {
                this.orignalInternationalList = DBUtility
                        .loadData(this.activity,
                                "CUSTOMERINTERNATIONLIST0504");
                this.showInternationalList = DBUtility.loadData(this.activity,
                        "SHOWINTERNATIONLIST0504");
                if (orignalInternationalList != null) {
                    mOriginalInternational = orignalInternationalList.split(",");
                }
                if (showInternationalList != null) {
                    mShowInternational = showInternationalList.split(",");
                }
            }

            // mItemData can outlive the view, so it is reused and emptied. This stops rows from a
            // previous view showing up again.
            if (mItemData == null) {
                mItemData = new ArrayList<STKItem>();
            }
            if (mItemData.size() > 0) {
                mItemData.clear();
            }
            if (config.containsKey("MarketType")) {
                // The value may be stored as a non-String. If getString fails, it falls back to a
                // raw get and cast.
                try {
                    marketType = config.getString("MarketType");
                } catch (Exception e) {
                    marketType = (String) config.get("MarketType");
                }
            }
            if (config.containsKey("isOverSea")) {
                isOverSea = config.getBoolean("isOverSea");
            }

            String strCrossExchange = null;
            try {
                strCrossExchange = (String) properties.get(
                        "CROSS_EXCHANGE_DEFAULT_SWITCH");
            } catch (Exception e) {
                strCrossExchange = properties
                        .getProperty("CROSS_EXCHANGE_DEFAULT_SWITCH", "false");
            }

            // Without the property, or with any value other than "true" (case-insensitive), the
            // cross-exchange switch is off.
            if (strCrossExchange == null) {
                this.useCrossExchange = false;
            } else {
                this.useCrossExchange = Boolean.parseBoolean(strCrossExchange);
            }
            function.showProgressDialog();
        }

        String FlashingItemNameSetting = DBUtility.loadData(activity,
                "FlashingItemNameSetting");// 個股名稱下拉顯示閃光
        // parseBoolean does not throw on null. A missing setting simply turns name flashing off.
        try {
            flashingNameColumn = Boolean.parseBoolean(FlashingItemNameSetting);
        } catch (Exception e) {
            flashingNameColumn = false;
        }

        // The title, action bar, scroller and columns must exist before the scroll restore below,
        // which uses titleRight and the title row.
        initScrollTitle();
        setActionBar(inflater, container);
        initActionBar();

        initScroller();
        createColumn();

        if (config.getBoolean("Custom", false)) {
            // The group picker list and its dialog are built only once and reused on later view
            // creations.
            if (listviewCustomGroup == null) {
                listviewCustomGroup = new ExpandableListView(activity);
                adapterTitle = new AdapterTitle();
                listviewCustomGroup.setGroupIndicator(null);
                listviewCustomGroup.setOnGroupClickListener(mGroupClickListener);
                listviewCustomGroup.setCacheColorHint(0);
                listviewCustomGroup.setOnGroupExpandListener(null);
                listviewCustomGroup.setOnChildClickListener(mCustomGroupChildListener);
                listviewCustomGroup.setChildDivider(new ColorDrawable(
                        Color.LTGRAY));
                listviewCustomGroup.setAdapter(adapterTitle);
                listviewCustomGroup.setBackgroundColor(Color.WHITE);
                if (alertDialog == null) {
                    alertDialog = (DratetoDialog) DialogUtility.showCustomAlertDialog(activity)
                            .setView(listviewCustomGroup)
                            .setNegativeButton(strings.getProperty("BACK", ""), null)
                            .create();
                }
            }

        }

        if (CommonInfo.prodID.equalsIgnoreCase("MTK") && config.getBoolean("Custom")
                && CommonInfo.VideoShow) {// 只有自选股可以展示视频
            VideoUtility.getInstance().ShowVideoView(activity);

        }

        // 恢復標題的捲動位置
        final FinanceRowLayout financeRowLayout = (FinanceRowLayout) layout_2
                .findViewById(R.id.finance_list_manager_main_title);
        // When names are not expanded, the title row starts scrolled three quarters of a screen to
        // the right. This matches the back-key animation offset in onKeyDown.
        financeRowLayout
                .scrollTo(
                        isTouchName ? 0
                                : (int) (UICalculator.getWidth(activity) * 3.0f / 4),
                        0);

        // isScrollTo chooses between an absolute restore of the saved horizontal offset and a
        // relative one.
        if (!isScrollTo) {
            titleRight.scrollBy(scrollXPos, 0);

        } else {
            titleRight.scrollTo(scrollXPos, 0);

        }

        // This starts message 14 on the main handler after the view is fully built.
        handler.sendEmptyMessage(14);

        setTitleStatus(null);

        return layout_2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.function.switchDelayHint(false);

        mIsChangeStockDetail = false;

        // Sound playback exists only for custom lists, so only they stop it and clear its data
        // here.
        if (config.getBoolean("Custom")) {
            CommonInfo.isSoundSettingChanged = false;

            if (mSoundPlay != null) {
                // sound
                mSoundPlay.stop();
                mSoundPlay.setData(null);
            }
            if (mSoundData != null) {
                mSoundData.clear();
            }

        }
        AppInfo.info.putBoolean("IS_CUSTOM", false);

        // Push deregistration and observer removal come before clearing the handlers, so no late
        // push can post into a handler that has been cleared.
        this.deregisterAllProduct();
        NetworkManager.getInstance().removeObserver(callbackPush);

        if (handlerSmallNcData.hasMessages(0)) {
            handlerSmallNcData.removeMessages(0);
        }
        handlerSmallNcData.removeCallbacksAndMessages(null);
        if (smallNC_stkitem != null) {
            smallNC_stkitem.clear();
        }

        callBackCustomListHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        handlerData.removeCallbacksAndMessages(null);
        handlerQueryData.removeCallbacksAndMessages(null);
        this.isItemClicked = true;

        this.isOrignal = true;

        scrollview.getViewTreeObserver().removeOnGlobalLayoutListener(
                globalLayoutListener);
        // Marking every market as not requested ("NO" in column 2) makes the next view send its
        // requests again.
        if (matketStocks != null) {
            for (int haveReqRank = 0; haveReqRank < matketStocks.length; haveReqRank++) {
                matketStocks[haveReqRank][2] = "NO";
            }
        }
        this.isEditButtomCanClick = true;
        this.function.dismissProgressDialog();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (matketStocks != null) {
            for (int haveReqRank = 0; haveReqRank < matketStocks.length; haveReqRank++) {
                matketStocks[haveReqRank][2] = "NO";
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 恢復自選股做名稱動畫
            if (isTouchName) {
                // The first back press while names are expanded only collapses them with a 1.5 s
                // scroll and consumes the key. A second press leaves the screen.
                isTouchName = !isTouchName;
                descriptionArrow.setVisibility(View.GONE);
                nameArrow.setVisibility(View.VISIBLE);

                scrollerCompatLeftMenu.startScroll(
                        0, // 起始坐標
                        0, // 起始坐標
                        (int) (UICalculator.getWidth(activity) * 3.0f / 4), // X軸偏移量
                        0, // Y軸偏移量
                        1500); // 花費時間
                // Forcing the rows to redraw is done only on API 17 and above.
                if (PhoneInfo.sdkVersionCode >= 17) {
                    expandableListView.invalidateViews();
                }
                return true;
            }
            // Deregistration and cleared queues come before goBack, so no updates arrive for this
            // screen after it has left.
            deregisterAllProduct();

            handler.removeCallbacksAndMessages(null);
            handlerData.removeCallbacksAndMessages(null);
            handlerQueryData.removeCallbacksAndMessages(null);

            goBack();

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pending chart refreshes are dropped on pause. onResume schedules them again.
        if (handlerSmallNcData.hasMessages(0)) {
            handlerSmallNcData.removeMessages(0);
        }
        handlerSmallNcData.removeCallbacksAndMessages(null);
        if (smallNC_stkitem != null) {
            smallNC_stkitem.clear();
        }
        // The video player is released on pause unless the pause comes from opening stock details.
        if (!mIsChangeStockDetail) {
            // 频繁切换功能 销毁播放器
            VideoUtility.getInstance().VideoOnResume(false);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The small chart refresh runs every 60 seconds. It is scheduled only when none is
        // pending, so repeated resumes never stack timers.
        if (!handlerSmallNcData.hasMessages(0)) {
            canUpdateNC = true;
            handlerSmallNcData.sendEmptyMessageDelayed(0, 60000);
        }
        // 频繁切换功能 初始化播放器
        VideoUtility.getInstance().VideoOnResume(true);

        if (config.getBoolean("Custom", false)) {
            sendTelegram();

        } else {
            // Non-custom lists send requests only after a market type is known and its server is
            // connected. Overseas markets use server "E".
            if (marketType != null) {
                if (isOverSea && NetworkManager.getInstance().isConnect("E")) {
                    sendTelegram();
                } else if (NetworkManager.getInstance().isConnect(
                        PublishTelegram.getInstance().getServerNameFromMarketType(
                                marketType, true))) {
                    sendTelegram();
                }

            }
        }
        if (TradeImpl.accInfo.getTendyInfo() && config.getBoolean("Custom", false)) {
            initTendyView();
        }
        (tipsViewList = new ArrayList<View>()).add(0, title.findViewById(R.id
                .left));
        tipsViewList.add(1, layout_2.findViewById(R.id
                .finance_list_manager_header_group));
        checkTips("FinanceListManagerV3");

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        /* save property as bundle */
        outState.putStringArray("ColumnName", mColumnName);
        outState.putBundle("PositionTW", mPositionTW);

        outState.putBundle("mCustomItemData", mCustomItemData);

        outState.putBundle("Position", mPosition);

        outState.putSerializable("SoundData", mSoundData);
        outState.putBoolean("isScrollTo", isScrollTo);
        outState.putInt("scrollYPos", scrollYPos);
        outState.putInt("scrollYTop", scrollYTop);
        outState.putInt("scrollXPos", scrollXPos);

        // 保存 TouchName
        outState.putBoolean("isTouchName", isTouchName);
        // 保存 enablePullDown
        outState.putBoolean("enablePullDown", enablePullDown);
        outState.putInt("titleTapCount", titleTapCount);
        outState.putString("titleTag", titleTag);

        outState.putInt("total", total);
        outState.putInt("count", count);
        outState.putInt("len", len);
        outState.putInt("startIndex", startIndex);
        outState.putInt("totalPage", totalPage);

        outState.putBoolean("isUSQuote", isUSQuote);
        outState.putBoolean("isCNQuote", isCNQuote);
        outState.putBoolean("isHKQuote", isHKQuote);
    }

    public boolean onTitleClick(int titleTag) {
        if (smallNC_stkitem != null) {
            smallNC_stkitem.clear();
        }
        if (config.getBoolean("Custom", false)) {
            canPush = false;
            this.deregisterAllProduct();

            // titleTag must be a valid index into mGidArray. The selected gid is stored per
            // product and device so it can be chosen again next time.
            this.gid = mGidArray[titleTag];
            DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_"
                    + CommonInfo.uniqueID, gid);
            TextView titleText = (TextView) title.findViewById(R.id.text);
            titleText.setText(mCustomGroupName.getString(gid));
            SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(
                    activity);
            sharePreferenceManager.loadPreference();

            // The saved title scroll offset is the group name length times (titleTag - 1) times
            // the 14-unit text width. For example, a 4-character name at tag 3 with 30 px per
            // character gives 4*2*30 = 240 px. Tag 0 resets it to 0.
            if (titleTag == 0) {
                sharePreferenceManager.putInt(
                        SharePreferenceKey.FINANCE_LIST_V3_GROUP_TITLE_X, 0);
            } else {
                sharePreferenceManager.putInt(
                        SharePreferenceKey.FINANCE_LIST_V3_GROUP_TITLE_X,
                        (int) (mCustomGroupName.getString(gid).length() * (titleTag - 1) * UICalculator
                                .getRatioWidth(activity,
                                        14)));
            }

            mPositionList = CustomStockUtilityV3
                    .getCustomList(activity).getStringArray(gid);
            // 原始的排列順序
            originalPositionList = mPositionList;
            // Pull-to-refresh is turned off while the new group loads.
            enablePullDown = false;
            expandableListView.setPullDownEnable(false);

            setDefaultData();

            queryCustomStock(true);

            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            setTitleStatus(null);

        } else if (config.getBoolean("Hot", false)) {
            tabID = config.getString("HotTab");

            Bundle SubHotTabFunction = new Bundle();
            SubHotTabFunction.putString("FunctionType", "EventManager");

            hotSubCodes = properties.getProperty("HOT_SUB_Code").split(",");
            hotSubNames = properties.getProperty("HOT_SUB_Name").split(",");

            Bundle hotConfig = new Bundle();
            // The market type joins "HT", the current hot tab and the sub-code. For example, tab
            // "1" with sub-code "05" gives "HT105". HOT_SUB_Code and HOT_SUB_Name must line up by
            // index.
            hotConfig.putString("MarketType", "HT" + tabID + hotSubCodes[titleTag]);
            hotConfig.putString("FunctionName", hotSubNames[titleTag]);
            hotConfig.putString("HotTab", tabID);
            hotConfig.putBoolean("Hot", true);

            SubHotTabFunction.putString("FunctionEvent", "FinanceListManager");
            SubHotTabFunction.putBundle("Config", hotConfig);
            // Back is set after hotConfig has already been put into the event bundle. It still
            // counts because the same Bundle object is put there.
            hotConfig.putBoolean("Back", false);

            function.doFunctionEvent(SubHotTabFunction);

        } else {
            // 切换Tab标签
            tabIndex = titleTag;
            SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(
                    activity);
            sharePreferenceManager.loadPreference();
            sharePreferenceManager.putInt(
                    "INTERNATION_TAB_INDEX", tabIndex);

            // Tab views are found by the tags "tabindex1"+i for the text and "tabindex2"+i for the
            // underline. Each menu entry needs both, or the cast or setVisibility fails on null.
            for (int i = 0; i < menuNames.length; i++) {

                if (i == titleTag) {
                    ((TextView) layout_2.findViewWithTag("tabindex1" + i)).setTextColor(0xFF01ABFB);
                    layout_2.findViewWithTag("tabindex2" + i).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) layout_2.findViewWithTag("tabindex1" + i)).setTextColor(COLUMN_TITLE_TEXT_COLOR);
                    layout_2.findViewWithTag("tabindex2" + i).setVisibility(View.INVISIBLE);
                }

            }
            function.showProgressDialog();

            Bundle SubHotTabFunction = new Bundle();

            SubHotTabFunction.putString("FunctionType", "EventManager");
            Bundle tabConfig = new Bundle();
            tabConfig.putString("MarketType", functionIDs[titleTag]);
            tabConfig.putString("FunctionName", menuNames[titleTag]);
            tabConfig.putBoolean("Internation", true);
            tabConfig.putInt("tabIndex", tabIndex);
            // Only the global tab code "0502" also sets the Global flag for the new list.
            if (functionIDs[titleTag].equals("0502")) {
                tabConfig.putBoolean("Global", true);
            }
            SubHotTabFunction.putString("FunctionEvent", "FinanceListManager");

            tabConfig.putBoolean("Back", false);
            SubHotTabFunction.putBundle("Config", tabConfig);
            function.doFunctionEvent(SubHotTabFunction);

        }

        return true;
    }

}
