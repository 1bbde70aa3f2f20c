package com.drateto.function.classical;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.kernal.TradeMainActivity;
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
import com.drateto.variable.object.trade.ITradeMyStockList;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.object.trade.TradeFunction;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPagerFinance;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Quote-list fragment that pages stock rows through a view pager. With the "Custom" argument it
 * shows custom stock groups and may play sounds; without it, it shows a market list chosen by
 * "MarketType". It also listens for trade notifications.
 */
public class FinanceListManagerViewPager extends BaseFragment implements ClassicalFinanceInterface, ITradeNotification {
    protected float alertPicSize;
    /***
     * 行高
     */
    protected float dataRowHeight;
    protected float descriptionTextSize;
    /***
     * 螢幕寬度
     */
    protected float screenWidth;
    /***
     * 螢幕高度
     */
    protected float screenHeight;
    protected float iconSize2;
    protected float smallTextWidth;
    protected float headerPadding;
    /***
     * 文字大小
     */
    protected float textSize;
    /***
     * 列表標頭的高度
     */
    protected float listTitleHeight;
    protected boolean isEditMode;
    protected boolean isRefreshing;
    protected boolean isDataReady;
    protected boolean errorTextHidden;
    protected boolean isPullDownEnabled;
    protected int scrollDistance;
    protected int firstVisibleGroup;
    protected int firstVisibleChild;
    protected int columnWidth;
    protected int descriptionWidth;
    protected int maxPullDownDistance;
    protected int headerShowThreshold;
    protected int iconSize;

    /**
     * Number of value columns that can scroll sideways. It is the column count minus three fixed
     * columns, set in onCreate.
     */
    private int scrollerMaxColumn;

    protected View contentView;
    protected LinearLayout headerLayout;
    protected ScrollerCompat scroller;

    protected Handler mainHandler;

    protected IObserver marketObserver;

    protected DratetoViewPagerFinance viewPager;

    protected int changeColumnWidth;
    protected String[] columnKeys;
    protected ArrayList<STKItem> stockItems;
    private int mDelayHeight;
    private int mDelayWidth;
    private int mNameHeight;
    private int mNameWidth;
    protected ArrayList<View> pageViews;

    private Handler handlerData;
    private Handler handlerQueryData;
    private SoundPlayV3 mSoundPlay;
    private ArrayList<STKItem> mSoundData;

    protected int currentPage;
    Bundle mCustomGroupName;
    String[] mGidArray;
    private Bundle mPositionTW;
    private Bundle mPosition;

    private String marketType;
    String[] customItems;
    private Bundle mCustomItemData;

    private PublishTelegram.MarketName marketName;
    private Handler callBackCustomListHandler;
    ITradeMyStockList myStockList;

    boolean isMyStockList;

    private String[][] matketStocks;

    // variable for custom stocks
    String gid;
    String[] eachGroupName;
    private String[] mPositionList;

    String shareName;
    private View title;
    private int total;
    private int count;
    private int totalPage;
    /**
     * Page size read from the "ListCount" config entry. It is restored from the saved state on
     * re-creation.
     */
    private int len; // each page' size
    private int startIndex;
    String myStocks;

    private boolean isItemClicked;
    private boolean mIsChangeStockDetail;
    private boolean isOrignal;

    private boolean flashingNameColumn;
    private boolean useCrossExchange;
    private boolean comeFromeInternational;
    private boolean onStockDescriptionTagSetting;
    private boolean isOverSea;// 海外期貨確認

    private boolean isUSQuote;
    private boolean isCNQuote;
    private boolean isHKQuote;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every size below is derived from the screen dimensions. The layout helpers calcSize must
        // run before any rows are built so that row, data and text views share the same metrics.
        super.onCreate(savedInstanceState);
        //螢幕寬度
        screenWidth = UICalculator.getWidth(activity);
        //螢幕高度
        screenHeight = UICalculator.getHeight(activity);
        FinanceRowLayout.calcSize(activity, screenWidth, screenHeight);
        FinanceDataLayout.calcSize(activity, screenWidth, screenHeight);
        FinanceTextView.calcSize(activity, screenWidth, screenHeight);
        iconSize2 = UICalculator.getRatioWidth(screenWidth, screenHeight, 12, true);
        smallTextWidth = UICalculator.getRatioWidth(screenWidth, screenHeight, 10, true);
        headerPadding = UICalculator.getRatioWidth(screenWidth, screenHeight, 3, true);
        //行情文字大小
        textSize = UICalculator.getRatioWidth(screenWidth, screenHeight, getResources().getInteger(R.integer.list_font_size), true);
        //行情標頭的高度
        listTitleHeight = UICalculator.getRatioWidth(screenWidth, screenHeight, getResources().getInteger(R.integer.list_title_height), true);
        //行情文字大小
        descriptionTextSize = UICalculator.getRatioWidth(screenWidth, screenHeight, getResources().getInteger(R.integer.list_two_line_font_size), true);
        //行情行高
        dataRowHeight = UICalculator.getRatioWidth(screenWidth, screenHeight, getResources().getInteger(R.integer.list_data_height2), true);
        alertPicSize = UICalculator.getRatioWidth(screenWidth, screenHeight, getResources().getInteger(R.integer.list_Alert_Pic_size), true);
        this.messageProperties = CommonUtility.getMessageProperties(this.activity);
        this.configProperties = CommonUtility.getConfigProperties(this.activity);
        // A fresh start reads its settings from the arguments and config. A re-creation restores
        // the same fields from the keys written into the saved state, so those key names must
        // match on both sides.
        if (savedInstanceState == null) {
            mPositionTW = new Bundle();
            mPosition = new Bundle();
            mCustomItemData = new Bundle();

            columnKeys = STKItemUtility.getCustomColumnNameV3(activity, 0);
            // Only custom lists collect sound data and own a sound player. On the other path
            // mSoundPlay stays null, and later calls check for that.
            if (this.arguments.getBoolean("Custom", false)) {
                mSoundData = new ArrayList<STKItem>();
                mSoundPlay = new SoundPlayV3(activity);
            }
            firstVisibleGroup = 0;
            firstVisibleChild = 0;
            errorTextHidden = false;
            isPullDownEnabled = false;
            total = 0;
            count = 0;
            totalPage = 0;
            String pageSize;
            // If "ListCount" is missing, pageSize is null and parseInt throws
            // NumberFormatException, which ends onCreate. The config must always supply a numeric
            // value.
            try {
                pageSize = this.configProperties.getProperty("ListCount");
            } catch (Exception e) {
                pageSize = (String) configProperties.get("ListCount");
            }
            len = Integer.parseInt(pageSize);
            startIndex = 0;

            isUSQuote = this.arguments.getBoolean("isUSQuote");
            isCNQuote = this.arguments.getBoolean("isCNQuote");
            isHKQuote = this.arguments.getBoolean("isHKQuote");
            isOverSea = this.arguments.getBoolean("isOverSea");
        } else {
            // The player is recreated here but its data is not. mSoundData comes back from the
            // bundle and may be null if it was never saved.
            if (this.arguments.getBoolean("Custom", false)) {
                if (mSoundPlay == null) {
                    mSoundPlay = new SoundPlayV3(activity);
                }
            }

            mSoundData = savedInstanceState.getParcelableArrayList("SoundData");
            columnKeys = savedInstanceState.getStringArray("ColumnName");
            mPositionTW = savedInstanceState.getBundle("PositionTW");
            mPosition = savedInstanceState.getBundle("Position");
            mCustomItemData = savedInstanceState.getBundle("mCustomItemData");
            firstVisibleGroup = savedInstanceState.getInt("scrollYPos");
            firstVisibleChild = savedInstanceState.getInt("scrollYTop");
            errorTextHidden = savedInstanceState.getBoolean("isTouchName");
            isPullDownEnabled = savedInstanceState.getBoolean("enablePullDown");

            total = savedInstanceState.getInt("total");
            count = savedInstanceState.getInt("count");
            len = savedInstanceState.getInt("len");
            startIndex = savedInstanceState.getInt("startIndex");
            totalPage = savedInstanceState.getInt("totalPage");
            isUSQuote = savedInstanceState.getBoolean("isUSQuote");
            isCNQuote = savedInstanceState.getBoolean("isCNQuote");
            isHKQuote = savedInstanceState.getBoolean("isHKQuote");
            isOverSea = savedInstanceState.getBoolean("isOverSea");
            myStocks = savedInstanceState.getString("MyStocks");
        }
        // These view states are always reset, even when restoring, because the views are rebuilt
        // from scratch.
        isEditMode = false;
        isRefreshing = false;
        isDataReady = false;

        // Pull-to-refresh limits depend on screen height. For a 1920 px screen the maximum pull is
        // 128 px and the header appears after 80 px.
        maxPullDownDistance = (int) (screenHeight / 15);
        headerShowThreshold = (int) (screenHeight / 24);
        // This assumes columnKeys holds at least three entries. With fewer, the value goes
        // negative.
        scrollerMaxColumn = columnKeys.length - 3;
        // For example, a ratio width of 48 becomes 16 px after the division by three.
        iconSize = (int) UICalculator.getRatioWidth(activity, 48) / 3;

        // 讀取偏好設定檔案內容
        SharePreferenceManager  sharePreferenceManager = new SharePreferenceManager(activity);
        sharePreferenceManager.loadPreference();

        onStockDescriptionTagSetting = sharePreferenceManager.getBoolean("StockDescriptionTagSetting", false);
        // Only a TradeMainActivity is cast to TradeFunction for its stock list. Any other host
        // leaves myStockList null.
        if (this.activity instanceof TradeMainActivity) {
            myStockList = ((TradeFunction) this.activity).getMyStockList(this);
        }

        // The market is chosen only for non-custom lists. The first true flag wins in the order
        // HK, CN, US, OSF, and TW is the default when none is set.
        if (!arguments.getBoolean("Custom", false)) {
            // 商品預設為TW
            marketName = PublishTelegram.MarketName.TW;
            if (isHKQuote) {
                marketName = PublishTelegram.MarketName.HK;
            } else if (isCNQuote) {
                marketName = PublishTelegram.MarketName.CN;
            } else if (isUSQuote) {
                marketName = PublishTelegram.MarketName.US;
            } else if (isOverSea) {//海外期貨
                marketName = PublishTelegram.MarketName.OSF;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This flag is set before the super call so the base class sees the view as being created.
        viewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);

        // 取得自選股組別與名稱
        String helperData = CustomStockUtilityV3.getCustomStockData(activity)
                .getCustomGroupName(false);
        // Group data is a list separated by "@". Entries in the form "name<gid>:<url-encoded
        // name>" are matched later to build the title.
        eachGroupName = helperData.split("@");

        callback.setBottomMenuEnable(true);

        // 由手機大小判斷
        columnWidth = (int) (screenWidth / 4);
        scrollDistance = (int) (screenWidth * 3 / 4);
        descriptionWidth = columnWidth * 2;
        mNameWidth = columnWidth - (int) iconSize2;
        mNameHeight = (int) (dataRowHeight - headerPadding);
        changeColumnWidth = columnWidth * 3;
        mDelayWidth = changeColumnWidth / 4;
        // The integer cast happens before the multiplication. A 60.7 px row height becomes 60, and
        // 60 * 3 / 4 gives 45.
        mDelayHeight = (int) dataRowHeight * 3 / 4;

        // 取得layout
        contentView = inflater.inflate(
                R.layout.fragment_finance_list_manager_viewpager_v3, container,
                false);
        // 設定整體layout的寬度
        View mainLayout = contentView
                .findViewById(R.id.finance_list_manager_main_layout);
        mainLayout.getLayoutParams().width = (int) screenWidth;
        contentView.setBackgroundColor(Color.BLACK);
        // 設定header layout
        headerLayout = (LinearLayout) contentView
                .findViewById(R.id.finance_list_manager_header);
        // The pull-down header takes one eighth of the screen height and the full width of four
        // columns.
        headerLayout.getLayoutParams().height = (int) (screenHeight / 8);
        headerLayout.getLayoutParams().width = columnWidth * 4;
        // 設定header layout(progressBar)
        ProgressBar bar = (ProgressBar) headerLayout
                .findViewById(R.id.finance_list_maamger_header_progressbar);
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) bar
                .getLayoutParams();
        // The progress spinner is a square a quarter of a column wide.
        layoutParam.width = columnWidth / 4;
        layoutParam.height = columnWidth / 4;
        bar.setLayoutParams(layoutParam);
        UICalculator.setAutoText((TextView) headerLayout
                        .findViewById(R.id.finance_list_maamger_header_text),
                getLanguageProperties(activity).getProperty(
                        "PULL_REFRESH_HEADER_PULL_TO_UPDATE", "下拉可刷新"),
                columnWidth * 2, UICalculator.getRatioWidth(activity, 14));

        // The view pager must exist before setDefaultData fills its pages.
        initViewPager(inflater, container);
        if (arguments.getBoolean("Custom", false)) {

            AppInfo.info.putBoolean("IS_CUSTOM", true);

            setDefaultData(0);

            mCustomGroupName = CustomStockUtilityV2.getListNameTable(activity,
                    EnumSet.CustomListType.ALL);
            ArrayList<String> list = CustomStockUtilityV2.getGidArray(
                    activity, EnumSet.CustomListType.ALL);
            mGidArray = list.toArray(new String[list.size()]);
            if (mSoundPlay != null) {
                mSoundPlay.start();
            }

            // Group titles follow the order of mGidArray. A gid with no name in the table gives a
            // null entry.
            customItems = new String[mGidArray.length];
            for (int i = 0; i < customItems.length; i++) {
                customItems[i] = mCustomGroupName.getString(mGidArray[i]);
            }

        } else {
            // 原始行情使用ArrayList清單
            if (stockItems == null) {
                stockItems = new ArrayList<STKItem>();
            }
            // The market list is rebuilt from empty each time the view is created, so no stale
            // rows stay in the list.
            if (stockItems.size() > 0) {
                stockItems.clear();
            }

            // 原始行情需根據Bundle得到marketType
            // 清單才能知道市場狀態
            if (arguments.containsKey("MarketType")) {
                try {
                    marketType = arguments.getString("MarketType");
                } catch (Exception e) {
                    marketType = (String) arguments.get("MarketType");
                }
            }

            // This throws a NullPointerException if "MarketType" was not passed. Every non-custom
            // caller must provide it.
            if (marketType.equals("0501")) {
                comeFromeInternational = true;
            }
            // 取得交叉匯率功能設定
            String inter = null;
            // Cross exchange defaults to off when the key is absent, and otherwise follows the
            // config string.
            try {
                inter = (String) configProperties.get("CROSS_EXCHANGE_DEFAULT_SWITCH");
            } catch (Exception e) {
                inter = configProperties.getProperty("CROSS_EXCHANGE_DEFAULT_SWITCH", "false");
            }
            if (inter == null) {
                useCrossExchange = false;
            } else {
                useCrossExchange = Boolean.parseBoolean(inter);
            }

            callback.showProgressDialog();
        }
        // Boolean.parseBoolean returns false for a null or unrecognised value, so a missing
        // setting turns name flashing off.
        String lightNameSetter = DBUtility.loadData(activity, "FlashingItemNameSetting");
        try {
            flashingNameColumn = Boolean.parseBoolean(lightNameSetter);
        } catch (Exception e) {
            flashingNameColumn = false;
        }

        // 設定自訂標題
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);

        // 原始行情與自選股分別有各自的ActionBar
        if (arguments.getBoolean("Custom", false)) {// 自選股layout

            TextView titleName;
            View rightBtn;
            // The right-button view is a plain Button in show mode 3 and a DratetoActionBarButton
            // otherwise. The casts further down depend on this split.
            if (CommonInfo.showMode == 3) {
                title = inflater.inflate(R.layout.actionbar_normal_v3, container, false);
                titleName = (TextView) title.findViewWithTag("Text");
                rightBtn = title.findViewWithTag("BtnRight");
            } else {
                title = inflater.inflate(R.layout.actionbar_finance_list_manager_v1, container, false);
                titleName = (TextView) title.findViewById(R.id.actionbar_title);
                rightBtn = title.findViewById(R.id.actionbar_right);
            }
            if (isMyStockList) {
                titleName.setText(TradeImpl.accInfo.getMessage("BACK_LIST_TITLE"));
                if (CommonInfo.showMode == 3) {
                    rightBtn.setVisibility(View.GONE);
                } else {
                    rightBtn.setVisibility(View.INVISIBLE);
                }
            } else {
                // When group names can be edited, the title comes from the matching "name<gid>:"
                // entry and is URL-decoded. If decoding fails, it falls back to the name in the
                // table. If no entry matches, shareName keeps whatever value it already had.
                if (CustomStockUtilityV3.isEditMtkGroupName(activity)) {
                    int length = eachGroupName.length;
                    for (int i = 0; i < length; i++) {
                        if (eachGroupName[i].indexOf("name" + gid + ":") != -1) {
                            int start = eachGroupName[i].indexOf(":");
                            shareName = mCustomGroupName.getString(gid);
                            try {
                                shareName = URLDecoder.decode(
                                        eachGroupName[i].substring(start + 1,
                                                eachGroupName[i].length()), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    titleName.setText(shareName);
                } else {
                    titleName.setText(mCustomGroupName.getString(gid));
                }
            }
            // The link icon needs explicit bounds because setCompoundDrawables uses the drawable's
            // bounds as they stand. The icon is 25 by 25 ratio units with 5 units of padding.
            Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_link);
             int width = (int) (UICalculator.getRatioWidth(activity, 25));
             int height = (int) (UICalculator.getRatioWidth(activity, 25));
            int padding = (int) (UICalculator.getRatioWidth(activity, 5));
            if (drawable != null) {
                drawable.setBounds(0, 0, width, height);
                titleName.setCompoundDrawablePadding(padding);
                titleName.setCompoundDrawables(null, null, drawable, null);
            }
            final int setJumpType = CommonInfo.showMode;
            if (setJumpType == 3) {
                Button btnRight = (Button) rightBtn;
                btnRight.setText(messageProperties
                        .getProperty("FINANCE_LIST_MANAGER_EDIT", ""));
            } else {
                DratetoActionBarButton btn = (DratetoActionBarButton) rightBtn;
                btn.setText(messageProperties
                        .getProperty("FINANCE_LIST_MANAGER_EDIT", ""));
            }
            // 編輯按鈕下導行為設定
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Bundle data = new Bundle();
                    data.putString("FunctionType", "EventManager");
                    data.putString("FunctionEvent", "FinanceListEditManager");

                    // bundle config存放組別代碼與名稱
                    Bundle config = new Bundle();
                    config.putString("Gid", gid);
                    config.putString("GroupName", mCustomGroupName.getString(gid));
                    config.putStringArray("GroupItemCode",
                            mPositionList);
                    config.putParcelable("GroupItemData",
                           mCustomItemData);

                    data.putBundle("Config", config);
                    callback.doFunctionEvent(data);
                }
            });

            // 點選上方名稱前往具體設定
            titleName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View titleLayout) {
                    // 產生outside list and call callback
                    boolean hasSet = CustomStockUtilityV3.setListNamePosition(
                            activity, 1);
                    if (hasSet) {
                        // The group list may not be ready at first. The callback is retried every
                        // 100 ms until showCustomGroupList accepts it, and the handler's callbacks
                        // are removed in onDestroyView.
                        callBackCustomListHandler
                                .postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean canShowList = callback
                                                .showCustomGroupList(
                                                        callBackCustomListHandler,
                                                        gid);
                                        if (!canShowList) {
                                            callBackCustomListHandler
                                                    .postDelayed(this, 100);
                                        }
                                    }
                                }, 100);
                    }
                    if (CommonInfo.showMode == 3) {
                        titleName.setTextAppearance(activity,
                                R.style.custom_title_list_name);
                    } else {
                        titleName.setTextAppearance(activity,
                                R.style.custom_title_list_name);
                    }
                    // The link icon is removed once the list has been opened.
                    titleName.setCompoundDrawables(null, null, null, null);
                }
            });
        } else {
            // The cross-exchange button appears only for the "0501" market and only when the
            // feature is switched on. Otherwise a zoom bar with hidden side buttons is used.
            if (comeFromeInternational && useCrossExchange) {
                title = inflater.inflate(R.layout.actionbar_style_simple, container, false);
                // add right button
                DratetoActionBarButton btn3 = (DratetoActionBarButton) title.findViewById(R.id.actionbar_right);
                btn3.setVisibility(View.VISIBLE);
                btn3.setText(getLanguageProperties(activity).getProperty("CrossExchangeFragment", "交叉匯率"));
                btn3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isItemClicked = false;

                        Bundle data = new Bundle();
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "CrossExchangeV2");

                        // bundle config存放現時市場代碼
                        Bundle config = new Bundle();
                        // The button passes the current quote items and market on so the
                        // cross-exchange screen can use them.
                        config.putParcelableArrayList(
                                "ItemSet",
                                stockItems);
                        config.putString("MarketType", marketType);
                        config.putString("FunctionName",
                                arguments.getString("FunctionName")); // 用以說明此行情的清單財經名稱

                        data.putBundle("Config", config);

                        callback.doFunctionEvent(data);
                    }
                });
            } else {

                title = inflater.inflate(R.layout.actionbar_style_zoom, container, false);
                View v = title.findViewById(R.id.actionbar_zoom_left);
                View v3 = title.findViewById(R.id.actionbar_zoom_right);
                v.setVisibility(View.INVISIBLE);
                v3.setVisibility(View.INVISIBLE);
            }

            // setting title
            DratetoTextView tv = (DratetoTextView) title.findViewById(R.id.actionbar_title);
            tv.setTextSize(UICalculator.getRatioWidth(activity, 20));
            tv.setGravity(Gravity.CENTER);

            String titleText = arguments.getString("FunctionName");
            tv.setText(titleText);
        }
        // 上一頁按鈕
        DratetoActionBarButton btn1 = (DratetoActionBarButton) title
                .findViewById(R.id.actionbar_left);
        btn1.setText(getLanguageProperties(activity).getProperty("BACK", "返回"));
        // Back stops video playback and market subscriptions and clears pending handler work
        // before popping, so no queued message touches the view after it is gone.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonInfo.VideoShow) {
                    VideoUtility.getInstance().RemoveVideoView();
                    VideoUtility.getInstance().VideoClose();
                }
                deregisterMarketProduct();
                mainHandler.removeCallbacksAndMessages(null);
                handlerData.removeCallbacksAndMessages(null);
                handlerQueryData.removeCallbacksAndMessages(null);

                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });

        // 設定自訂標題
        getActionBar().setCustomView(title);

        setTitleStatus(null);

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown mirrors onCreateView. Sound, the observer, subscriptions and every handler are
        // stopped.
        callback.switchDelayHint(false);
        mIsChangeStockDetail = false;

        // Only custom lists started the sound player, so only they stop and clear it here.
        if (this.arguments.getBoolean("Custom")) {
            CommonInfo.isSoundSettingChanged = false;
            if (this.mSoundPlay != null) {
                this.mSoundPlay.stop();
                this.mSoundPlay.setData(null);
            }
            if (this.mSoundData != null) {
                this.mSoundData.clear();
            }
        }
        AppInfo.info.putBoolean("IS_CUSTOM", false);
        deregisterMarketProduct();
        NetworkManager.getInstance().removeObserver(marketObserver);
        callBackCustomListHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        handlerData.removeCallbacksAndMessages(null);
        handlerQueryData.removeCallbacksAndMessages(null);

        // Column 2 of each market row is reset to "NO" so that a fresh view starts from that
        // state.
        isItemClicked = true;
        isOrignal = true;
        if (null != matketStocks) {
            for (int i = 0; i < matketStocks.length; i++) {
                matketStocks[i][2] = "NO";
            }
        }

        errorTextHidden = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (null != matketStocks) {
            for (int i = 0; i < matketStocks.length; i++) {
                matketStocks[i][2] = "NO";
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // While the side menu is open, Back first closes it. The arrows are restored and
                // the list scrolls back over 1500 ms, and the key is consumed.
                if (this.errorTextHidden) {
                    this.errorTextHidden = !this.errorTextHidden;
                    this.viewPager.setIsOpenLeftMenu(this.errorTextHidden);
                    this.pageViews.get(currentPage).findViewById(R.id.title_column_description_arrow)
                            .setVisibility(View.GONE);
                    this.pageViews.get(currentPage).findViewById(R.id.title_column_name_arrow)
                            .setVisibility(View.VISIBLE);
                    this.scroller.startScroll(0, 0, this.scrollDistance, 0, 1500);
                    final FinanceListExpanableListView listView = (FinanceListExpanableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview);

                    // On SDK 17 and above, the list invalidates all rows. Below that, each visible
                    // row layout is invalidated separately.
                    if (PhoneInfo.sdkVersionCode >= 17) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listView.invalidateViews();
                            }
                        });
                    } else {
                        final int start = listView.getFirstVisiblePosition();
                        for (int i = start; i < listView.getChildCount(); i++) {
                            final View item = listView.getChildAt(i).findViewById(R.id.finance_list_item_row_layout);
                            item.postInvalidate();
                        }
                    }
                    return true;
                }
                // Otherwise Back releases subscriptions and handlers before the default handling
                // runs.
                deregisterMarketProduct();
                mainHandler.removeCallbacksAndMessages(null);
                handlerData.removeCallbacksAndMessages(null);
                handlerQueryData.removeCallbacksAndMessages(null);
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // When leaving for stock detail, the video is left running. Any other pause stops it.
        if (!mIsChangeStockDetail) {
            VideoUtility.getInstance().VideoOnResume(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoUtility.getInstance().VideoOnResume(true);
        // The quote request is sent again on every resume so the data stays current.
        sendTelegram();
        if (TradeImpl.accInfo.getTendyInfo() && arguments.getBoolean("Custom", false)) {
            initTendyView();
        }
    }
}
