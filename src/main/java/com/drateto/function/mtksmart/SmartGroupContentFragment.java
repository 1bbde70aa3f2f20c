/*
 * Shows one page of the stocks matched by a smart-selection strategy or a group of strategies,
 * with live quotes, paging, and a switch between current and removed matches. A load is queued on
 * `handler` through sendData, which runs writeStrategyMatch for a single strategy or
 * queryCodeTelegram for a comma-separated id list. Either path rebuilds mData, mPosition (code to
 * row index), mStatus and mPositionList, then queues counter, height and quote-request messages in
 * that order. queryStock asks for quotes per market and subscribes to push; handlerQueryData and
 * handlerData find each returned code's row through mPosition and write it into mData. The adapter
 * draws a copy of the row list set through setData.
 */
package com.drateto.function.mtksmart;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.RD2Parser;
import com.drateto.telegram.parser.RDXParser;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.telegram.utility.RD2Telegram;
import com.drateto.telegram.utility.RDXTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.object.SmartSettingObj;
import com.drateto.variable.object.WSStrategyCustom;
import com.drateto.variable.object.WSStrategyMatch;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.UpDownImage;
import com.drateto.widget.UpDownImage.UpDownType;
import com.drateto.widget.hlistview.StickyScrollView;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds the whole page state in fields shared by the click listeners, the network callbacks and
 * three handlers, so a page change must clear mPosition before new rows arrive; otherwise quote or
 * push data could be written into rows of the page being left.
 */
public class SmartGroupContentFragment extends BaseFragment {

    private static String TAG = SmartGroupContentFragment.class.getSimpleName();
    /**
     * Only gates the Log.d calls in the push observer and the load callbacks; no other behaviour
     * depends on it.
     */
    private static boolean DEBUG = false;

    /**
     * Maps each stock code on the current page to its row index in mData, for example "X" to 0 and
     * "Y" to 1. It is cleared on every page change and at the start of each load callback, then
     * refilled after rows are rebuilt; Bundle.getInt returns 0 for a code that is missing.
     */
    private Bundle mPosition;
    /**
     * Comes from the "SmartItem" argument; its uniqueId is either one strategy id or several ids
     * joined by commas, and all lookups, titles and requests are driven by it.
     */
    private SmartFace SFItem;
    /**
     * Rows in display order, rows with status 'A' first. Once created it is cleared and refilled
     * in place rather than replaced, and the adapter only sees it through setData's copy.
     */
    private ArrayList<STKItem> mData;

    private PercentRelativeLayout bottomLayout;
    private LinearLayout howManystockLayout;
    /**
     * Stays null until getStrategyCondition runs with a strategy table present, or until it is
     * restored from saved state; the title code checks for null before reading it.
     */
    private StringBuilder allCondition;

    private View layout_2;
    private StickyScrollView stockScrollView;
    private ListView stockListView;
    private ContentAdapter adapter;

    /**
     * Comma-terminated list of market types registered for push, such as "M1,M2,"; queryStock
     * appends a market only when the string does not already contain it, and
     * deregisterMarketProduct splits it on commas.
     */
    private String registerMarket = "";
    /**
     * Each row is a pair of market type at index 0 and that market's stock-code string at index 1;
     * rows with an empty code string are not queried.
     */
    private String[][] matketStocks;
    /**
     * Codes of the current page. Null after an empty result, otherwise rebuilt in the same
     * 'A'-first order as mData; queryStock does nothing but dismiss the progress dialog while it
     * is null.
     */
    private String[] mPositionList;
    /**
     * Maps stock code to the one-character status sent by the server. Bundle.getChar returns 0 for
     * an unknown code, which the row-ordering loops treat like any status other than 'A'.
     */
    private Bundle mStatus;
    /**
     * Parser state for the split push format, created lazily by both the RDX query and the push
     * observer, and fed the queried items so later pushes can be parsed against them.
     */
    private RDXParser.PushStks mPushStks;
    /**
     * Stays false until a quote query succeeds; handlerData drops every push message while it is
     * false.
     */
    private boolean canPush = false;
    private boolean haveOtherPrice = false;
    /**
     * Set from the result intent in onActivityResult; when true, each query message scrolls the
     * page back to the top before loading.
     */
    private boolean isChangeGroup;
    /**
     * Blocks repeat refresh taps until HANDELR_ENABLE_REFRESH_BUTTON clears it; every load path,
     * including timeouts and missing ids, posts that message 300 ms after it ends.
     */
    private boolean isRefreshing;

    private Button prePageBtn;
    private Button nextPageBtn;
    private Button crossAlreadyDel;

    /**
     * Page size sent with every match request; pages are zero-based, so page 2 asks the server for
     * the third block of up to 50 stocks.
     */
    private static final int NUMS_PER_PAGE = 50;
    private LinearLayout totalLayout;
    private LinearLayout deleteLayout;
    private TextView countValue;
    private TextView deleteCountValue;
    private TextView deleteTxtTotal;
    private TextView txtTotal;
    private TextView txtUnit;
    private TextView txtProduct;
    private TextView txtNowPrice;
    private TextView txtOtherPrice;
    private TextView txtSelfChoose;
    private TextView nowPageTxt;
    private TextView timeUpdate;
    private TextView dateUpdate;
    private TextView deleteTxtUnit;
    private ImageView haveOtherPriceImg;
    private RelativeLayout otherPriceLayout;
    /**
     * Selects which column the rows show: false shows the range text and arrow, true shows the
     * first additional field from fieldSb; the header title follows the same flag.
     */
    private boolean isClick = false;

    /**
     * Zero-based page index; the page label shows nowPage + 1 over totalPage, so nowPage 0 with
     * totalPage 3 reads "1/3".
     */
    private int nowPage = 0;
    /**
     * Copied from the server's maxPages on every load; the paging messages and
     * switchSmartButtonStatus bound nowPage against it.
     */
    private int totalPage = 1;
    private int widthValue;
    private int heightValue;
    /**
     * Row height, the screen-ratio width of 40 units; the name margin, status icon (half) and
     * arrow icon (5/12) sizes are all derived from it.
     */
    private int listItemHeight;
    /**
     * Total matches reported by the server; writeStrategyMatch leaves it unchanged while loading
     * removed stocks, so the count keeps showing the current matches.
     */
    private int matchCount = 0;
    private String updateTime = "";
    /**
     * Holds the server date shortened to "MM/DD" when it has at least eight characters, otherwise
     * the raw value.
     */
    private String updateDate = "";
    /**
     * Count of removed stocks; zero disables the removed-stocks tab when counters are refreshed.
     */
    private int removeNumber = 0;
    /**
     * One addField array per match row, used by the other-price column. It is indexed by row
     * position and is rebuilt in mData row order, with 'A' rows first.
     */
    private ArrayList<float[]> fieldSb;

    /**
     * Background for the header areas and even-numbered rows; odd rows use a slightly lighter
     * fixed color.
     */
    private int defaultBgColor = 0xFF111416;
    private int titleTxtColor = 0xFFEDEEEE;
    private int conditionCountColor = 0xffffb600;
    private DratetoDialog dialog;
    private RelativeLayout topConditionLayout;
    private RelativeLayout topShowImgLayout;
    private ImageView topImg;
    private View focusline_id;
    private TextView topCondition;
    private LinearLayout refreshButton;

    /**
     * Message codes for `handler` only; handlerQueryData and handlerData are separate handlers
     * because they use `what` for other meanings (0 and a row index), which would collide with
     * these values.
     */
    private final int HANDLER_REFRESH_NEXT_LIST_DATA = 1;
    private final int HANDLER_REFRESH_LAST_LIST_DATA = 2;
    private final int HANDLER_QUERY_ALL_CODE = 3;
    private final int HANDLER_UPDATE_PAGE_AND_TIME = 4;
    private final int HANDELR_SEND_DETAIL_DATA = 5;
    private final int HANDLER_UPDATE_ALL_VIEW = 6;
    private final int HANDLER_ADAPTER_UPDATE = 7;
    private final int HANDLER_UPDATE_LISTVIEW_HEIGHT = 8;
    private final int HANDLER_UPDATE_DATA = 10;
    private final int HANDLER_UPDATE_TOTAL_DELETE = 11;
    private final int HANDELR_ENABLE_REFRESH_BUTTON = 12;

    /**
     * Chooses the data path and the header style: true loads a single strategy through
     * writeStrategyMatch and enables the condition bullets, chart image and other-price toggle;
     * false loads a group through queryCodeTelegram and joins child names.
     */
    private boolean otherPageClickBool = false;
    /**
     * True while the removed-stocks list is shown; each tab click flips it, resets to page 0 and
     * reloads.
     */
    private Boolean isDelete = false;

    /**
     * Reads the strategy item from the arguments in both cases; only a fresh start creates empty
     * position and status bundles, while a restore takes them, the condition text and the
     * page-origin flag from the saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        if (savedInstanceState == null) {
            try {
                SFItem = args.getParcelable("SmartItem");
                if (args.containsKey("SMART_OTHER_PAGE_ENTER")) {
                    otherPageClickBool = args.getBoolean("SMART_OTHER_PAGE_ENTER", false);
                }
                mPosition = new Bundle();
                mStatus = new Bundle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            SFItem = args.getParcelable("SmartItem");
            mPosition = savedInstanceState.getBundle("Position");
            mStatus = savedInstanceState.getBundle("SmartStatus");
            allCondition = new StringBuilder();
            allCondition.append(savedInstanceState.getString("allCondition"));
            otherPageClickBool = savedInstanceState.getBoolean("otherPageClickBool", false);
        }
        // Screen width, height and row height are computed once here and reused for every size in
        // the view and adapter.
        widthValue = (int) UICalculator.getWidth(activity);
        heightValue = (int) UICalculator.getHeight(activity);
        listItemHeight = (int) UICalculator.getRatioWidth(activity, 40);
    }

    /**
     * Builds the whole page and wires its listeners; it does not send a load request itself, so
     * data arrives only through sendData calls made by later events.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        functionCallback.setBottomMenu();
        functionCallback.setBottomMenuEnable(true);

        layout_2 = LayoutInflater.from(activity).inflate(R.layout.main_smart_group_content_layout, viewGroup, false);

        topConditionLayout = layout_2.findViewById(R.id.top_conditition_layout);
        topConditionLayout.setBackgroundColor(defaultBgColor);
        // Making the top condition area focusable and requesting focus gives it focus when the
        // view is built; page changes later move focus to focusline_id the same way.
        if (topConditionLayout != null) {
            topConditionLayout.setFocusable(true);
            topConditionLayout.setFocusableInTouchMode(true);
            topConditionLayout.requestFocus();
        }

        topShowImgLayout = layout_2.findViewById(R.id.left_show_img_layout);
        topShowImgLayout.setBackgroundColor(defaultBgColor);

        topImg = layout_2.findViewById(R.id.strategy_show_img);
        RelativeLayout.LayoutParams topImgLp = (RelativeLayout.LayoutParams) topImg.getLayoutParams();
        // The strategy image is a square a quarter of the screen wide, for example 270 by 270
        // pixels on a 1080-pixel-wide screen.
        topImgLp.height = (int) (UICalculator.getWidth(activity) / 4);
        topImgLp.width = (int) (UICalculator.getWidth(activity) / 4);
        topImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        topImg.setLayoutParams(topImgLp);
        checkWhetherShowImg();

        topCondition = layout_2.findViewById(R.id.top_conditition_textview);
        topCondition.setTextColor(0xFF7E878A);
        topCondition.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int)UICalculator.getRatioWidth(activity, 14));

        // Must run before the title text is set, because it fills allCondition; the trailing
        // separator is then cut, so "A、B、" becomes "A、B".
        getStrategyCondition();
        String text = "";
        if (allCondition != null) {
            text = allCondition.toString().endsWith("、") ? allCondition.toString().substring(0,allCondition.toString().length()-1): allCondition.toString() ;
        }
        topCondition.setText(text);

        totalLayout = layout_2.findViewById(R.id.total_layout);
        deleteLayout = layout_2.findViewById(R.id.delete_layout);
        howManystockLayout = layout_2.findViewById(R.id.calculute_howmany_stock_layout);
        howManystockLayout.setBackgroundColor(defaultBgColor);
        LinearLayout.LayoutParams howManystockLayout_lp = (LinearLayout.LayoutParams) howManystockLayout.getLayoutParams();
        // Counter strip height is 7 percent of the screen height, for example 134 pixels on a
        // 1920-pixel-tall screen.
        howManystockLayout_lp.height = heightValue * 7 / 100;

        txtTotal = layout_2.findViewById(R.id.txt_total);
        UICalculator.setAutoText(txtTotal, "共", widthValue/7, (int)UICalculator.getRatioWidth(activity, 14), titleTxtColor);

        countValue = layout_2.findViewById(R.id.count_of_stocks);
        // Starts at matchCount, which is 0 on a new fragment; HANDLER_UPDATE_PAGE_AND_TIME
        // rewrites it after each load with a smaller text size.
        UICalculator.setAutoText(countValue, Integer.toString(matchCount), widthValue/7, (int)UICalculator.getRatioWidth(activity, 26), conditionCountColor);

        txtUnit = layout_2.findViewById(R.id.txt_stocks);
        UICalculator.setAutoText(txtUnit, "檔", widthValue/7, (int)UICalculator.getRatioWidth(activity, 14), titleTxtColor);

        deleteTxtTotal = layout_2.findViewById(R.id.delete_total);
        UICalculator.setAutoText(deleteTxtTotal, "汰除", widthValue/7, (int)UICalculator.getRatioWidth(activity, 14), titleTxtColor);

        deleteCountValue = layout_2.findViewById(R.id.count_of_delete_stocks);
        // Shows matchCount (0) until the first load; afterwards HANDLER_UPDATE_PAGE_AND_TIME
        // writes removeNumber here.
        UICalculator.setAutoText(deleteCountValue, Integer.toString(matchCount), widthValue/7, (int)UICalculator.getRatioWidth(activity, 14), conditionCountColor);

        deleteTxtUnit = layout_2.findViewById(R.id.txt_delete);
        UICalculator.setAutoText(deleteTxtUnit, "檔", widthValue/7, (int)UICalculator.getRatioWidth(activity, 14), titleTxtColor);

        timeUpdate = layout_2.findViewById(R.id.smart_update_time);
        dateUpdate = layout_2.findViewById(R.id.smart_update_date);
        UICalculator.setAutoText(timeUpdate, "", widthValue/5, (int)UICalculator.getRatioWidth(activity, 8), titleTxtColor);
        UICalculator.setAutoText(dateUpdate, "", widthValue/5, (int)UICalculator.getRatioWidth(activity, 8), titleTxtColor);

        focusline_id = layout_2.findViewById(R.id.focusline_id);

        FinanceRowLayout stickLl = (FinanceRowLayout) layout_2.findViewById(R.id.stick_bar_layout);
        stickLl.setIsTitle(true);

        txtProduct = layout_2.findViewById(R.id.title_column_name);
        txtProduct.setBackgroundColor(0xFF000000);
        txtProduct.setPadding(listItemHeight * 3/10, 0, 0, 0);
        UICalculator.setAutoText(txtProduct, messageProperties.getProperty("SMART_CONTENT_TITLE_PRODUCT", "商品"), widthValue * 3 / 10, UICalculator.getRatioWidth(activity, 12));

        txtNowPrice = layout_2.findViewById(R.id.title_column_nowprice);
        txtNowPrice.setBackgroundColor(0xFF000000);
        UICalculator.setAutoText(txtNowPrice, messageProperties.getProperty("SMART_CONTENT_TITLE_NOWPRICE", "現價"), widthValue / 4, UICalculator.getRatioWidth(activity, 12));

        txtOtherPrice = layout_2.findViewById(R.id.title_column_other_price);
        txtOtherPrice.setBackgroundColor(0xFF000000);
        // The header shows the strategy's first other-price label only when a setting exists for
        // the full uniqueId and isClick is already true, otherwise the default property text.
        if (SFItem != null && SmartInfo.strategyTable != null) {
            SmartSettingObj smartSettingObj = SmartInfo.strategyTable.get(SFItem.uniqueId);
            if (smartSettingObj != null) {
                if (isClick) {
                    UICalculator.setAutoText(txtOtherPrice, smartSettingObj.otherPrice[0], widthValue / 4, UICalculator.getRatioWidth(activity, 12));
                } else {
                    UICalculator.setAutoText(txtOtherPrice, messageProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), widthValue / 4, UICalculator.getRatioWidth(activity, 12));
                }
            } else {
                UICalculator.setAutoText(txtOtherPrice, messageProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), widthValue / 4, UICalculator.getRatioWidth(activity, 12));
            }
        } else {
            UICalculator.setAutoText(txtOtherPrice, messageProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), widthValue / 4, UICalculator.getRatioWidth(activity, 12));
        }
        otherPriceLayout = layout_2.findViewById(R.id.other_price_layout);
        haveOtherPriceImg = layout_2.findViewById(R.id.have_other_price_btn);
        RelativeLayout.LayoutParams haveOtherPriceImg_lp = (RelativeLayout.LayoutParams) haveOtherPriceImg.getLayoutParams();
        haveOtherPriceImg_lp.height = (int) UICalculator.getRatioWidth(activity, 8);
        haveOtherPriceImg_lp.width = (int) UICalculator.getRatioWidth(activity, 8);
        haveOtherPriceImg.setLayoutParams(haveOtherPriceImg_lp);
        // Sets haveOtherPrice, which the click listener below requires, and shows the marker image
        // when the strategy has an other-price label.
        checkToShowOtherPrice();
        // Flips isClick, retitles the header column and posts HANDLER_ADAPTER_UPDATE so every row
        // swaps between range and other-price columns; nothing happens without an other-price
        // label or a setting for this uniqueId.
        otherPriceLayout.setOnClickListener(v -> {
            if (haveOtherPrice) {
                if (SmartInfo.strategyTable != null) {
                    SmartSettingObj smartSettingObj = SmartInfo.strategyTable.get(SFItem.uniqueId);
                    if (smartSettingObj != null) {
                        isClick = !isClick;
                        if (isClick) {
                            UICalculator.setAutoText(txtOtherPrice, smartSettingObj.otherPrice[0], widthValue / 4, UICalculator.getRatioWidth(activity, 12));
                        } else {
                            UICalculator.setAutoText(txtOtherPrice, messageProperties.getProperty("SMART_CONTENT_TITLE_OTHERPRICE", "幅度"), widthValue / 4, UICalculator.getRatioWidth(activity, 12));
                        }
                        handler.sendEmptyMessage(HANDLER_ADAPTER_UPDATE);
                    }
                }
            }
        });

        txtSelfChoose = layout_2.findViewById(R.id.title_column_selfchoose);
        txtSelfChoose.setBackgroundColor(0xFF000000);
        UICalculator.setAutoText(txtSelfChoose, messageProperties.getProperty("SMART_CONTENT_TITLE_SELFCHOOSE", "自選"), widthValue / 5, UICalculator.getRatioWidth(activity, 12));

        bottomLayout = layout_2.findViewById(R.id.smart_content_bottom_layout);
        bottomLayout.setBackgroundColor(defaultBgColor);
        RelativeLayout.LayoutParams bottomLayout_lp = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        bottomLayout_lp.height = heightValue * 8 / 100;

        crossAlreadyDel = layout_2.findViewById(R.id.overday_already_outitem);
        crossAlreadyDel.setEnabled(true);
        // Opens the removed-history screen with the same strategy item and flags, so it can load
        // the same strategy.
        crossAlreadyDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                if (SFItem != null) {
                    bundle.putParcelable("SmartItem", SFItem);
                }
                bundle.putBoolean("SMART_OTHER_PAGE_ENTER", otherPageClickBool);
                bundle.putBoolean("isOnChangeGroup", isChangeGroup);
                openFunction("SmartGroupHistoryFragment", bundle);
            }
        });

        // Stays disabled until a load reports at least one removed stock.
        deleteLayout.setEnabled(false);
        deleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only when switching modes: a tap on the already active tab sends no
                // request; switching resets to the first page before the query is queued, then
                // recolors the tabs.
                if (!isDelete) {
                    isDelete = true;
                    nowPage = 0;
                    sendData(isDelete);
                    Message message = new Message();
                    message.what = HANDLER_UPDATE_TOTAL_DELETE;
                    message.obj = isDelete;
                    handler.sendMessage(message);
                }
            }
        });

        totalLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isDelete) {
                    isDelete = false;
                    nowPage = 0;
                    sendData(isDelete);
                    Message message = new Message();
                    message.what = HANDLER_UPDATE_TOTAL_DELETE;
                    message.obj = isDelete;
                    handler.sendMessage(message);
                }
            }
        });

        nextPageBtn = layout_2.findViewById(R.id.next_content_page);
        nextPageBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Paging goes through the handler, which checks the page bounds before changing
                // nowPage and reloading.
                handler.sendEmptyMessage(HANDLER_REFRESH_NEXT_LIST_DATA);
            }
        });

        prePageBtn = layout_2.findViewById(R.id.pre_content_page);
        prePageBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(HANDLER_REFRESH_LAST_LIST_DATA);
            }
        });

        nowPageTxt = layout_2.findViewById(R.id.now_page_count_txt);
        nowPageTxt.setBackgroundColor(0xFF000000);
        UICalculator.setAutoText(nowPageTxt, (nowPage + 1) + "/" + totalPage, widthValue / 5, UICalculator.getRatioWidth(activity, 12));
        nowPageTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds one label per page, "1" to totalPage; the picked list position is used
                // directly as the zero-based page, so choosing "2" of three sets nowPage to 1.
                String titleId[] = new String[totalPage];
                for (int i = 0; i < titleId.length; i++) {
                    titleId[i] = String.valueOf(i + 1);
                }
                Bundle bundle = new Bundle();
                bundle.putString("title", messageProperties.getProperty("PAGE_DOALOG_TITLE", ""));
                bundle.putString("back", messageProperties.getProperty("CLOSE", ""));
                bundle.putStringArray("menu", titleId);
                dialog = DialogUtility.showPageAlertDialog(activity, bundle, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        nowPage = position;
                        // Clearing the code-to-row map first makes quote or push data for the old
                        // page find no row until the new page is built.
                        mPosition.clear();
                        if (focusline_id != null) {
                            focusline_id.setFocusable(true);
                            focusline_id.setFocusableInTouchMode(true);
                            focusline_id.requestFocus();
                        }
                        sendData(isDelete);
                    }
                }, nowPage);
                dialog.show();
            }
        });

        stockScrollView = (StickyScrollView) layout_2.findViewById(R.id.smart_content_scrollview);
        stockListView = (ListView) layout_2.findViewById(R.id.smart_detail_listview);
        adapter = new ContentAdapter();
        stockListView.setAdapter(adapter);
        // Passes the whole current row list and the tapped index to the stock-detail event, so the
        // detail screen can step through this page's stocks.
        stockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
                Bundle bdl = new Bundle();
                bdl.putString("FunctionType", "EventManager");
                bdl.putString("FunctionEvent", "StockDetail");
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("ItemSet", mData);
                bundle.putInt("ItemPosition", position);
                bdl.putBundle("Config", bundle);
                functionCallback.doFunctionEvent(bdl);
            }
        });

        // Colors the two tabs for the initial mode through the same handler message the tab clicks
        // use.
        Message message = new Message();
        message.what = HANDLER_UPDATE_TOTAL_DELETE;
        message.obj = isDelete;
        handler.sendMessage(message);

        refreshButton = layout_2.findViewById(R.id.refresh_layout_all);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clickability and isRefreshing are both cleared here and both restored by
                // HANDELR_ENABLE_REFRESH_BUTTON, so one refresh runs at a time.
                if (!isRefreshing) {
                    refreshButton.setClickable(false);
                    isRefreshing = true;
                    sendData(isDelete);
                }
            }
        });
        return layout_2;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                isChangeGroup = data.getBooleanExtra("isOnChangeGroup", false);
                sendData(isDelete);
                break;
        }
    }

    /**
     * Stops push delivery to this page and deregisters every market recorded in registerMarket
     * once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (NetworkManager.getInstance().hasObserver(callbackPushRDX)) {
            NetworkManager.getInstance().removeObserver(callbackPushRDX);
        }
        deregisterMarketProduct();
    }

    /**
     * Splits uniqueId into integer ids, for example "12,34" to {12, 34}; Integer.parseInt throws
     * for a non-numeric part. The page is captured before sending so the callback reports the page
     * that was requested even if nowPage changes meanwhile. Every branch, including a missing item
     * or empty id, schedules re-enabling the refresh button.
     */
    private void queryCodeTelegram(final Boolean isDelete) {
        if (SFItem != null) {
            if (!SFItem.uniqueId.equals("")) {
                String[] subUniqueIds = SFItem.uniqueId.split(",");
                final int[] intUniqueIds = new int[subUniqueIds.length];
                for (int i = 0; i < subUniqueIds.length; i++) {
                    intUniqueIds[i] = Integer.parseInt(subUniqueIds[i]);
                }
                final int page = nowPage;
                // Removed mode and current mode use different request builders and parsers but
                // share doCustomCallback, which selects its branch from the same flag.
                if (isDelete) {
                    PublishTelegram pt = PublishTelegram.getInstance();
                    pt.publishSmartTelegram(RD2Telegram.getCustomizeMatchRemoved(intUniqueIds, page, NUMS_PER_PAGE), new ICallback() {
                        @Override
                        public void callback(TelegramData td) {
                            final WSStrategyCustom result = RD2Parser.parseCustomizeMatchRemoved(td.content);
                            doCustomCallback(result, page, isDelete);
                            handler.sendEmptyMessageDelayed(HANDELR_ENABLE_REFRESH_BUTTON, 300);
                        }

                        @Override
                        public void callbackTimeout() {
                            handler.sendEmptyMessageDelayed(HANDELR_ENABLE_REFRESH_BUTTON, 300);
                        }
                    });
                }else {
                    PublishTelegram pt = PublishTelegram.getInstance();
                    pt.publishSmartTelegram(RD2Telegram.getNewSelectedCustomizeMatch(intUniqueIds, page, NUMS_PER_PAGE), new ICallback() {
                        @Override
                        public void callback(TelegramData td) {
                            final WSStrategyCustom result = RD2Parser.parseNewSelectedCustomizeMatch(td.content);
                            doCustomCallback(result, page, isDelete);
                            handler.sendEmptyMessageDelayed(HANDELR_ENABLE_REFRESH_BUTTON, 300);
                        }

                        @Override
                        public void callbackTimeout() {
                            handler.sendEmptyMessageDelayed(HANDELR_ENABLE_REFRESH_BUTTON, 300);
                        }
                    });
                }
            }else {
                handler.sendEmptyMessageDelayed(HANDELR_ENABLE_REFRESH_BUTTON, 300);
            }
        }else {
            handler.sendEmptyMessageDelayed(HANDELR_ENABLE_REFRESH_BUTTON, 300);
        }
    }

    /**
     * getMarketStocks2 groups the page's codes by market; one quote request is sent per market
     * with a non-empty code list. On a successful reply it posts the items to handlerQueryData,
     * subscribes the push observer once, registers the market for push and enables push handling.
     * returnValue keeps only the last send's result, and a negative one dismisses the progress
     * dialog.
     */
    private void queryStock() {
        if (mPositionList != null) {
            PublishTelegram pt = PublishTelegram.getInstance();
            matketStocks = pt.getMarketStocks2(mPositionList, true);

            int returnValue = 0;
            for (int i = 0; i < matketStocks.length; i++) {
                if (matketStocks[i][1].length() > 0) {
                    final int index = i;
                    returnValue = pt.send(pt.getServerNameFromMarketType(matketStocks[index][0], true),
                            FunctionTelegram.getInstance().getSTK(matketStocks[index][1], null), new ICallback() {

                                @Override
                                public void callback(TelegramData td) {
                                    // The progress dialog is dismissed on every reply, whatever
                                    // the codes, and also on timeout.
                                    functionCallback.dismissProgressDialog();

                                    final int peterCode = td.peterCode;
                                    final int gateWayCode = td.gatewayCode;
                                    // Only a reply with both gateway and service codes 0, at least
                                    // one item, and a view still attached updates rows and starts
                                    // push; any other reply is dropped after dismissing the
                                    // dialog.
                                    if (gateWayCode == 0) {
                                        if (peterCode == 0) {
                                            STKItemArray stks = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content));
                                            if (stks.count > 0 && getView() != null) {
                                                Message msg = new Message();
                                                msg.what = 0;
                                                msg.obj = stks;
                                                handlerQueryData.sendMessage(msg);

                                                // 跟 push 相關
                                                if (!NetworkManager.getInstance().hasObserver(callbackPushRDX)) {
                                                    NetworkManager.getInstance().addObserver(callbackPushRDX);
                                                }
                                                PublishTelegram pt = PublishTelegram.getInstance();
                                                pt.register(pt.getServerNameFromMarketType(matketStocks[index][0], false), matketStocks[index][1]);
                                                // A market is appended only when registerMarket does
                                                // not already contain it, so repeated loads do not
                                                // list it twice for deregistration.
                                                if (!registerMarket.contains(matketStocks[index][0])) {
                                                    registerMarket = registerMarket + matketStocks[index][0] + ",";
                                                }
                                                canPush = true;
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void callbackTimeout() {
                                    functionCallback.dismissProgressDialog();
                                }

                            });
                }
            }

            if (returnValue < 0) {
                functionCallback.dismissProgressDialog();
            }
        } else {
            functionCallback.dismissProgressDialog();
        }
    }

    // 以 RDX 電文查詢報價
    private void queryStockRDX() {
        if (mPositionList != null) {
            // Joins the code strings of the first five market rows into one request, so
            // getMarketStocks must return at least five rows. Successful items update the rows and
            // are also stored in mPushStks so later split-format pushes can be parsed.
            matketStocks = RDXTelegram.getMarketStocks(mPositionList);
            String stocks = matketStocks[0][1] + matketStocks[1][1] + matketStocks[2][1] + matketStocks[3][1]
                    + matketStocks[4][1];
            PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTK(stocks), new ICallback() {

                @Override
                public void callback(TelegramData td) {
                    STKItemArray stks = RDXParser.parseSTK(RDXParser.ParserType.QUERY, CommonUtility.copyByteArray(td.content));
                    if (stks.count > 0) {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = stks;
                        handlerQueryData.sendMessage(msg);
                        if (mPushStks == null) {
                            mPushStks = new RDXParser.PushStks();
                        }
                        mPushStks.putSTKItemArray(stks);
                        if (!NetworkManager.getInstance().hasObserver(callbackPushRDX)) {
                            NetworkManager.getInstance().addObserver(callbackPushRDX);
                        }
                        String bringBack = td.bringBack;
                    }
                }

                @Override
                public void callbackTimeout() {
                }
            });
        } else {
            functionCallback.dismissProgressDialog();
        }
    }

    /**
     * Applies a quote reply: each item whose code is in mPosition replaces its row in full, codes
     * not on the page are skipped, and the adapter then gets a fresh copy and redraws.
     */
    private Handler handlerQueryData = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {

            STKItemArray stks = (STKItemArray) message.obj;
            STKItem stkItem = null;
            int index = 0;
            for (Iterator<STKItem> iter = stks.list.iterator(); iter.hasNext(); ) {
                stkItem = iter.next();
                if (!mPosition.containsKey(stkItem.code)) {
                    continue;
                }
                index = mPosition.getInt(stkItem.code);
                handleQueryData(index, stkItem, false);
            }
            if (adapter != null) {
                adapter.setData(mData);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    });

    /**
     * Push data comes in two formats. When tranCode holds "_C" after its first character, the text
     * after it, for example "AB_C9" giving "9", is parsed by mPushStks; otherwise the data is
     * parsed as a standard push and dropped if its first item's code is not on the page. The first
     * item's row index travels as the message code to handlerData.
     */
    private IObserver callbackPushRDX = new IObserver() {

        @Override
        public void pushAlarm(String tranCode, String serverNo, byte[] data) {

            STKItemArray stks = null;
            if (mPushStks == null) {
                mPushStks = new RDXParser.PushStks();
            }
            if (tranCode.indexOf("_C") > 0) {
                tranCode = tranCode.substring(tranCode.indexOf("_C") + 2);
                stks = mPushStks.parseSTK(tranCode, serverNo, CommonUtility.copyByteArray(data));
            } else {
                stks = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, CommonUtility.copyByteArray(data));
                STKItem item = stks.list.get(0);
                if (!mPosition.containsKey(item.code)) {
                    stks = null;
                }
            }
            if (stks != null) {
                if (DEBUG) {
                    Log.d(TAG, "stks.list.size() " + stks.list.size());
                }
                canPush = true;
                // push 商品資料的顯示, position 從名稱取出
                Message msg = new Message();
                msg.what = mPosition.getInt(stks.list.get(0).code);
                msg.obj = stks;
                handlerData.sendMessage(msg);
            }
        }

        @Override
        public void pushMessage(String tranCode, String data) {

            // Text push messages are passed straight to the shared callback and never touch the
            // list.
            functionCallback.setPushMessage(activity, data);
        }
    };

    /**
     * Applies pushes only after canPush is set. A single item uses the row index carried in the
     * message; several items are each looked up again in mPosition, skipping codes not on the
     * page. Then the adapter gets a fresh copy and redraws.
     */
    private Handler handlerData = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {

            if (!canPush) {
                return true;
            }
            int index = message.what;
            STKItemArray stks = (STKItemArray) message.obj;
            if (stks.list.size() == 1) {
                STKItem stkItem = stks.list.get(0);
                handleQueryData(index, stkItem, true);
            } else if (stks.list.size() > 1) {
                STKItem stkItem = null;
                for (Iterator<STKItem> iter = stks.list.iterator(); iter.hasNext(); ) {
                    stkItem = iter.next();
                    if (!mPosition.containsKey(stkItem.code)) {
                        continue;
                    }
                    index = mPosition.getInt(stkItem.code);
                    handleQueryData(index, stkItem, true);
                }
            }
            if (adapter != null) {
                adapter.setData(mData);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    });

    // 處理查報價時推播或更新資料
    private void handleQueryData(int index, STKItem stkItem, boolean isUpdate) {

        try {
            // 取得 listView 相關資訊
            if (index >= stockListView.getFirstVisiblePosition()
                    && index < stockListView.getFirstVisiblePosition()
                    + stockListView.getChildCount()) {
                int visiblePosition = index - stockListView.getFirstVisiblePosition();
                ViewHolder holder = (ViewHolder) stockListView.getChildAt(visiblePosition).getTag();

                // push 商品資料更新
                STKItem item = mData.get(index);
                // Runs the up/down calculation on the incoming item before it is merged or stored,
                // so the stored values include that result.
                STKItemUtility.calDnUp(stkItem);
                if (isUpdate) {
                    STKItemUtility.updateItem(item, stkItem);
                    mData.set(index, item);
                } else {
                    mData.set(index, stkItem);
                }

                // 自定義的 viewHolder 有 tag 能判斷是 push 過來的 index 與現在的 holder index 是否相同
                if (((Integer) holder.nameText.getTag() == index)
                        && ((Integer) holder.nameSubText1.getTag() == index)
                        && ((Integer) holder.nameSubText2.getTag() == index)) {
                    holder.nameText.setSTKItem(item);
                    holder.nameText.invalidate();
                }
                if ((Integer) holder.nowPriceText.getTag() == index) {
                    holder.nowPriceText.setSTKItem(item);
                    holder.nowPriceText.invalidate();
                }
                if (((Integer) holder.rangeText.getTag() == index)) {
                    holder.rangeText.setSTKItem(item);
                    holder.rangeText.invalidate();
                }
            } else {
                // 這邊只有 item 資料更新
                STKItem item = mData.get(index);
                STKItemUtility.calDnUp(stkItem);
                if (isUpdate) {
                    STKItemUtility.updateItem(item, stkItem);
                    mData.set(index, item);
                } else {
                    mData.set(index, stkItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The query runs from the handler rather than directly, and the change-group flag is copied
     * into the message when queued, so a later change to the field does not affect it.
     */
    private void sendData(Boolean isDelete) {

        Message message = new Message();
        message.what = HANDLER_QUERY_ALL_CODE;
        Bundle bundle = new Bundle();
        bundle.putBoolean("isChangeGroup", isChangeGroup);
        bundle.putBoolean("isD", isDelete);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Serializes page changes, loads and all view updates in one message queue; a load callback
     * queues its data, counter, height and quote messages in that order, so the rows and mPosition
     * are in place before the quote request goes out.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_REFRESH_NEXT_LIST_DATA:
                    // Moves forward only while another page exists: with totalPage 3, nowPage 1
                    // becomes 2, and at 2 nothing happens.
                    if ((nowPage + 1) < totalPage) {
                        nowPage++;
                        mPosition.clear();
                        if (focusline_id != null) {
                            focusline_id.setFocusable(true);
                            focusline_id.setFocusableInTouchMode(true);
                            focusline_id.requestFocus();
                        }
                        sendData(isDelete);
                    }
                    return true;
                case HANDLER_REFRESH_LAST_LIST_DATA:
                    // Moves back only from page 1 or later; on the first page the tap is ignored.
                    if ((nowPage + 1) > 1) {
                        nowPage--;
                        mPosition.clear();
                        if (focusline_id != null) {
                            focusline_id.setFocusable(true);
                            focusline_id.setFocusableInTouchMode(true);
                            focusline_id.requestFocus();
                        }
                        sendData(isDelete);
                    }
                    return true;
                case HANDLER_QUERY_ALL_CODE:
                    Bundle bundle = msg.getData();
                    boolean isChangeGroup = bundle.getBoolean("isChangeGroup", false);
                    boolean isD = bundle.getBoolean("isD", false);
                    // Uses the flag carried in the message, not the field, to decide whether to
                    // scroll back to the top.
                    if (isChangeGroup) {
                        stockScrollView.setScrollY(0);
                    }

                    // A single strategy opened from another page uses the strategy-match request,
                    // a group uses the customize-match request; both receive the removed-mode flag
                    // from the message.
                    if (otherPageClickBool) {
                        writeStrategyMatch(isD);
                    }else {
                        queryCodeTelegram(isD);
                    }
                    return true;
                case HANDLER_UPDATE_PAGE_AND_TIME:
                    int show = nowPage + 1;
                    // Refreshes the match count, update time and date, page label and removed
                    // count from the last load, then enables the removed tab only when
                    // removeNumber is above 0 and updates the image and paging buttons.
                    UICalculator.setAutoText(countValue, Integer.toString(matchCount), widthValue/7, (int) UICalculator.getRatioWidth(activity, 14), conditionCountColor);
                    UICalculator.setAutoText(timeUpdate, updateTime, widthValue/5, (int) UICalculator.getRatioWidth(activity, 8), titleTxtColor);
                    UICalculator.setAutoText(dateUpdate, updateDate, widthValue/5, (int) UICalculator.getRatioWidth(activity, 8), titleTxtColor);
                    UICalculator.setAutoText(nowPageTxt, show + "/" + totalPage, widthValue / 5, UICalculator.getRatioWidth(activity, 12));
                    UICalculator.setAutoText(deleteCountValue, Integer.toString(removeNumber), widthValue/7, (int) UICalculator.getRatioWidth(activity, 14), conditionCountColor);
                    if (removeNumber == 0) {
                        deleteLayout.setEnabled(false);
                    }else {
                        deleteLayout.setEnabled(true);
                    }
                    checkWhetherShowImg();
                    switchSmartButtonStatus();
                    return true;
                case HANDELR_SEND_DETAIL_DATA:
                    queryStock();
                    return true;
                case HANDLER_UPDATE_ALL_VIEW:
                    // Rebuilds the condition text from the current strategy table and cuts one
                    // trailing separator before showing it.
                    if (SFItem != null) {
                        getStrategyCondition();
                        String text = "";
                        if (allCondition != null) {
                            text = allCondition.toString().endsWith("、") ? allCondition.toString().substring(0,allCondition.toString().length()-1): allCondition.toString() ;
                        }
                        topCondition.setText(text);
                    }
                    return true;
                case HANDLER_ADAPTER_UPDATE:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return true;
                case HANDLER_UPDATE_LISTVIEW_HEIGHT:
                    // Sizes the list to hold every row plus a one-unit gap between rows: with row
                    // height 100, gap 2 and 3 rows, the height is 3 × 100 + 2 × 2 = 304; with no
                    // rows it is 0.
                    if (mData != null) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) stockListView.getLayoutParams();
                        if (mData.size() > 0) {
                            lp.height = listItemHeight * mData.size() + (int) UICalculator.getRatioWidth(activity, 1) * (mData.size() - 1);
                        } else {
                            lp.height = listItemHeight * mData.size();
                        }
                        stockListView.setLayoutParams(lp);
                    }
                    return true;
                case HANDLER_UPDATE_DATA:
                    // Copies mData into the adapter without notifying it; the redraw comes with a
                    // later quote reply or adapter update.
                    if (adapter != null) {
                        adapter.setData(mData);
                    }
                    return true;
                case HANDLER_UPDATE_TOTAL_DELETE:
                    // The tab for the active mode gets the flat color and the other tab gets the
                    // drawable background.
                    boolean isDelete = (boolean) msg.obj;
                    if (isDelete) {
                        totalLayout.setBackgroundResource(R.drawable.shape_smart_level2);
                        deleteLayout.setBackgroundColor(0xFF2C3235);
                    }else {
                        totalLayout.setBackgroundColor(0xFF2C3235);
                        deleteLayout.setBackgroundResource(R.drawable.shape_smart_level2);
                    }
                    return true;
                case HANDELR_ENABLE_REFRESH_BUTTON:
                    // Restores refresh taps and clears isRefreshing; load paths post this 300 ms
                    // after they finish.
                    if (refreshButton != null) {
                        refreshButton.setClickable(true);
                    }
                    isRefreshing = false;
                    return true;
                default:
                    return false;
            }
        }
    });

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putParcelable("SaveItem", SFItem);
        bundle.putBundle("Position", mPosition);
        bundle.putBundle("SmartStatus", mStatus);
        // An allCondition that is not built yet is saved as empty text.
        bundle.putString("allCondition", allCondition != null ? allCondition.toString() : "");
        bundle.putBoolean("otherPageClickBool", otherPageClickBool);
    }

    /**
     * Caches one row's views; the adapter tags them with their bound position so handleQueryData
     * can tell whether a view still shows the row it is updating.
     */
    private class ViewHolder {

        DratetoTextView nameText;
        TextView nameSubText1;
        TextView nameSubText2;
        DratetoTextView nowPriceText;
        DratetoTextView rangeText;
        TextView otherPriceText;
        ImageView selfChooseIcon;
        ImageView productStatusIcon;
        UpDownImage upDownIcon;
        View dealLight;
        View updnLight;
    }

    /**
     * Draws rows from its own list copy, set with setData; the STKItem objects themselves are
     * shared with mData, so in-place merges by handleQueryData show on the next redraw.
     */
    private class ContentAdapter extends BaseAdapter {

        ArrayList<STKItem> items;
        float textSize;
        int iconSize;

        private ContentAdapter() {
            // Name and price text size is the screen-ratio width of a resource-defined font size,
            // the same value the range text uses.
            textSize = UICalculator.getRatioWidth(activity, activity.getResources().getInteger(R.integer.list_two_line_font_size));
            iconSize = (int) UICalculator.getRatioWidth(activity, 25);
            UICalculator.getRatioWidth(activity, 16);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Returns null before the first setData; otherwise get throws for an index outside the
            // copied list.
            if (items != null) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public int getCount() {
            int count = 0;
            if (items != null) {
                count = items.size();
            }
            return count;
        }

        /**
         * Copies the list so later clear and refill of mData do not change what the adapter shows
         * until the next setData call.
         */
        public void setData(ArrayList<STKItem> items) {
            this.items = new ArrayList<STKItem>(items);
        }


        /**
         * Inflates and sizes a row only when no recycled view is given, otherwise reuses the
         * cached holder. Every call rebinds colors, column visibility, values, click listener,
         * push flashes and position tags.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.smart_content_adapter_layout, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, listItemHeight));
                convertView.setContentDescription("smartposition" + position);

                holder.nameText = (DratetoTextView) convertView.findViewById(R.id.text_name);
                holder.nameText.setStkItemKey("NAME", "Portfolio");
                holder.nameText.setGravity(Gravity.LEFT);
                holder.nameText.setTextSize(textSize);
                RelativeLayout.MarginLayoutParams nameTextMLP = (RelativeLayout.MarginLayoutParams) holder.nameText.getLayoutParams();
                nameTextMLP.leftMargin = listItemHeight / 4;
                holder.nameText.setLayoutParams(nameTextMLP);

                holder.nameSubText1 = (TextView) convertView.findViewById(R.id.text_name_sub_1);
                holder.nameSubText2 = (TextView) convertView.findViewById(R.id.text_name_sub_2);

                holder.nowPriceText = (DratetoTextView) convertView.findViewById(R.id.adapter_nowprice_textview);
                holder.nowPriceText.setGravity(Gravity.RIGHT);
                holder.nowPriceText.setTextSize(textSize);

                holder.upDownIcon = (UpDownImage) convertView.findViewById(R.id.smart_range_status_icon);

                holder.rangeText = (DratetoTextView) convertView.findViewById(R.id.adapter_range_textview);
                holder.rangeText.setGravity(Gravity.RIGHT);
                holder.rangeText.setTextSize(UICalculator.getRatioWidth(activity, activity.getResources().getInteger(R.integer.list_two_line_font_size)));

                holder.otherPriceText = (TextView) convertView.findViewById(R.id.adapter_otherprice_textview);
                holder.otherPriceText.setGravity(Gravity.CENTER);

                holder.selfChooseIcon = (ImageView) convertView.findViewById(R.id.adapter_selfchoose_textview);
                RelativeLayout.LayoutParams selfChooselp = (RelativeLayout.LayoutParams) holder.selfChooseIcon.getLayoutParams();
                selfChooselp.width = selfChooselp.height = iconSize;
                holder.selfChooseIcon.setLayoutParams(selfChooselp);

                holder.productStatusIcon = convertView.findViewById(R.id.product_status_img);
                RelativeLayout.LayoutParams productStatusIcon_lp = (RelativeLayout.LayoutParams) holder.productStatusIcon.getLayoutParams();
                productStatusIcon_lp.height = listItemHeight / 2;
                productStatusIcon_lp.width = listItemHeight / 2;
                holder.productStatusIcon.setLayoutParams(productStatusIcon_lp);

                // 三角形大小
                RelativeLayout.LayoutParams upDownIconlp = (RelativeLayout.LayoutParams) holder.upDownIcon.getLayoutParams();
                upDownIconlp.height = listItemHeight * 5 / 12;
                upDownIconlp.width = listItemHeight * 5 / 12;
                holder.upDownIcon.setLayoutParams(upDownIconlp);
                holder.dealLight = convertView.findViewById(R.id.light_deal);
                holder.updnLight = convertView.findViewById(R.id.light_updn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Alternates row backgrounds by position: even rows use the default dark color, odd
            // rows a slightly lighter one.
            if (position%2==0) {
                convertView.setBackgroundColor(defaultBgColor);
            }else {
                convertView.setBackgroundColor(0xFF171B1E);
            }

            // In other-price mode the range text and arrow are removed from the layout and the
            // other-price text shown; otherwise the reverse.
            if (isClick) {
                holder.rangeText.setVisibility(View.GONE);
                holder.upDownIcon.setVisibility(View.GONE);
                holder.otherPriceText.setVisibility(View.VISIBLE);
            } else {
                holder.rangeText.setVisibility(View.VISIBLE);
                holder.upDownIcon.setVisibility(View.VISIBLE);
                holder.otherPriceText.setVisibility(View.GONE);
            }

            if (items != null && position < items.size()) {
                // Codes containing ".US" show the code; all other rows show the name with the
                // "Portfolio" key.
                if (items.get(position) != null && items.get(position).code != null && items.get(position).code.contains(".US")) {
                    holder.nameText.setStkItemKey("CODE");
                } else {
                    holder.nameText.setStkItemKey("NAME", "Portfolio");
                }
                holder.nameText.setSTKItem(items.get(position));
                holder.nameText.invalidate();

                holder.nowPriceText.setStkItemKey("DEAL");
                holder.nowPriceText.setSTKItem(items.get(position));
                holder.nowPriceText.invalidate();

                holder.rangeText.setStkItemKey("RANGE");
                holder.rangeText.setSTKItem(items.get(position));
                holder.rangeText.invalidate();

                // A row without a trade price hides the arrow: GONE in other-price mode, INVISIBLE
                // otherwise so the column keeps its space.
                if (items.get(position).deal == null) {
                    if (isClick) {
                        holder.upDownIcon.setVisibility(View.GONE);
                    } else {
                        holder.upDownIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (isClick) {
                        holder.upDownIcon.setVisibility(View.GONE);
                    } else {
                        holder.upDownIcon.setVisibility(View.VISIBLE);
                    }
                    // Compares previous close with the trade price: close "10" and trade "10.5"
                    // gives 1 and an up arrow, trade "9.5" gives -1 and a down arrow.
                    if (getFinanceColor(items.get(position).yClose, items.get(position).deal) == 1) {
                        holder.upDownIcon.setUpDownType(UpDownType.UP);
                    } else if (getFinanceColor(items.get(position).yClose, items.get(position).deal) == -1) {
                        holder.upDownIcon.setUpDownType(UpDownType.DOWN);
                    } else if (items.get(position).deal.equals("--") || items.get(position).deal.equals("0") || items.get(position).deal.equals("-")) {
                        if (!isClick) {
                            holder.upDownIcon.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        holder.upDownIcon.setUpDownType(UpDownType.BALANCE);
                    }
                    holder.upDownIcon.invalidate();
                }
                // The other-price cell shows the first float of this row's additional fields, only
                // when fieldSb holds a non-null array at this position.
                if (fieldSb != null && fieldSb.size() > 0 && position < fieldSb.size() && fieldSb.get(position) != null) {
                    UICalculator.setAutoText(holder.otherPriceText, String.valueOf(fieldSb.get(position)[0]), widthValue/5, (int) UICalculator.getRatioWidth(activity, 16),0xFFFFFFFF);
                }

                if (mStatus != null) {
                    if (items != null && items.size() > 0) {
                        // The status marker is shown only for stocks whose stored status is 'A',
                        // which are also the rows sorted to the top.
                        if (mStatus.getChar(items.get(position).code) == 'A') {
                            holder.productStatusIcon.setVisibility(View.VISIBLE);
                        }else {
                            holder.productStatusIcon.setVisibility(View.INVISIBLE);
                        }
                    }else {
                        holder.productStatusIcon.setVisibility(View.INVISIBLE);
                    }
                }

            }

            // Adds this row's stock to a watch list through the shared popup; the listener is
            // replaced on each bind so it always uses the current position.
            holder.selfChooseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (items != null && items.get(position) != null) {
                        DratetoPopwindow.getSmartCommonAddCustom(activity, functionCallback, args, items.get(position),true);
                    }
                }
            });

            holder.dealLight.setVisibility(View.INVISIBLE);
            holder.updnLight.setVisibility(View.INVISIBLE);

            boolean dealFlash = false;
            boolean updnFlash = false;

            // A DEAL push flag starts both flashes and removes both the DEAL and RANGE flags, so
            // one push animates only once even if the row is drawn again.
            if (items.get(position).pushFlag != null && items.get(position).pushFlag.containsKey("DEAL")) {
                items.get(position).pushFlag.remove("DEAL");
                dealFlash = true;
                items.get(position).pushFlag.remove("RANGE");
                updnFlash = true;
            }

            if (dealFlash) {
                Utility.doPushAnimation(getContext(), holder.dealLight, R.anim.push_fade_in_out);
            }

            if (updnFlash) {
                Utility.doPushAnimation(getContext(), holder.updnLight, R.anim.push_fade_in_out);
            }

            // Tags must be written after binding, since handleQueryData compares them with the row
            // index before drawing pushed data into these views.
            holder.nameText.setTag(position);
            holder.nameSubText1.setTag(position);
            holder.nameSubText2.setTag(position);
            holder.nowPriceText.setTag(position);
            holder.rangeText.setTag(position);
            holder.otherPriceText.setTag(position);
            holder.dealLight.setTag(position);
            holder.updnLight.setTag(position);

            return convertView;
        }

    }

    /**
     * Compares two numeric strings: a null on either side gives 0, and a value that fails to parse
     * counts as 0, which makes a failed reference return 0.
     */
    public int getFinanceColor(String s1, String s2) {

        double d_s1 = 0;
        double d_s2 = 0;
        if ((s1 != null) && (s2 != null)) {
            try {
                d_s1 = Double.parseDouble(s1);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                d_s2 = Double.parseDouble(s2);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return getFinanceColor(d_s1, d_s2);
        } else {
            return getFinanceColor(0.0, 0.0);
        }
    }

    /**
     * Returns 0 when ref is 0 or equals value, -1 when value is above ref and 1 when it is below;
     * for value 10 and ref 10.5 the result is 1.
     */
    public int getFinanceColor(double value, double ref) {

        if (ref == 0) {
            return 0;
        }
        if (value > ref) {
            return -1;
        } else if (value < ref) {
            return 1;
        }
        return 0;
    }

    /**
     * Replaces allCondition only when an item and strategy table exist; otherwise the old text
     * stays. For each id found, a single strategy adds its condition as bullets, "a&&b" becoming
     * "● a" then "●b" on a new line; a group appends each child name followed by "、".
     */
    private void getStrategyCondition() {
        if (SFItem != null) {
            if (SmartInfo.strategyTable != null) {
                String[] uniqueID = SFItem.uniqueId.split(",");
                allCondition = new StringBuilder();
                for (int i = 0; i < uniqueID.length; i++) {
                    SmartSettingObj smartSettingObj = SmartInfo.strategyTable.get(uniqueID[i]);
                    if (smartSettingObj != null) {
                        if (otherPageClickBool) {
                            allCondition.append("● ").append(smartSettingObj.Condition.replaceAll("&&", "\n●"));
                        }else {
                            allCondition.append(smartSettingObj.childName + "、");
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the setting by the whole uniqueId and acts only for a single strategy; a non-empty
     * first other-price label enables the header toggle, colors the header and shows the marker,
     * an empty one turns all three off.
     */
    private void checkToShowOtherPrice() {
        if (otherPageClickBool) {
            if (SmartInfo.strategyTable != null) {
                SmartSettingObj smartSettingObj = SmartInfo.strategyTable.get(SFItem.uniqueId);
                if (smartSettingObj != null) {
                    if (!smartSettingObj.otherPrice[0].equals("")) {
                        haveOtherPrice = true;
                        txtOtherPrice.setBackgroundColor(0xFF1A2125);
                        haveOtherPriceImg.setVisibility(View.VISIBLE);
                    } else {
                        haveOtherPrice = false;
                        txtOtherPrice.setBackgroundColor(0xFF000000);
                        haveOtherPriceImg.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * For a single strategy whose chart flag equals "圖", shows the image area and loads the
     * drawable resource mapped to this uniqueId; any other flag hides the area.
     */
    private void checkWhetherShowImg() {
        if (otherPageClickBool) {
            if (SmartInfo.strategyTable != null) {
                SmartSettingObj smartSettingObj = SmartInfo.strategyTable.get(SFItem.uniqueId);
                if (smartSettingObj != null) {

                    if (smartSettingObj.TorChart.equals("圖")) {
                        topShowImgLayout.setVisibility(View.VISIBLE);
                        if (SmartInfo.matchDrawable != null) {
                            int matchId = SmartInfo.matchDrawable.get(SFItem.uniqueId);
                            Drawable drawable = activity.getResources().getDrawable(matchId);
                            topImg.setImageDrawable(drawable);
                        }
                    } else {
                        topShowImgLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Sets the paging buttons from nowPage and totalPage: with one page both are disabled, page 0
     * of 3 enables only next, page 2 of 3 enables only previous, and a middle page enables both.
     */
    private void switchSmartButtonStatus() {
        if (nextPageBtn != null) {
            if (prePageBtn != null) {
                if (nowPage == 0 && totalPage == 1) {
                    prePageBtn.setBackgroundResource(R.drawable.b_stab_btn_up_mid_d);
                    prePageBtn.setEnabled(false);
                    nextPageBtn.setBackgroundResource(R.drawable.b_stab_btn_down_mid_d);
                    nextPageBtn.setEnabled(false);
                } else if (nowPage == 0) {
                    prePageBtn.setBackgroundResource(R.drawable.b_stab_btn_up_mid_d);
                    prePageBtn.setEnabled(false);
                    nextPageBtn.setEnabled(true);
                    nextPageBtn.setBackgroundResource(R.drawable.smart_next_page_selector);
                } else if (nowPage == totalPage - 1) {
                    prePageBtn.setBackgroundResource(R.drawable.smart_pre_page_selector);
                    prePageBtn.setEnabled(true);
                    nextPageBtn.setEnabled(false);
                    nextPageBtn.setBackgroundResource(R.drawable.b_stab_btn_down_mid_d);
                } else {
                    prePageBtn.setEnabled(true);
                    prePageBtn.setBackgroundResource(R.drawable.smart_pre_page_selector);
                    nextPageBtn.setEnabled(true);
                    nextPageBtn.setBackgroundResource(R.drawable.smart_next_page_selector);
                }
            }
        }
    }

    /**
     * Split drops trailing empty strings, so "M1,M2," gives "M1" and "M2"; any empty part left is
     * skipped before deregistering.
     */
    private void deregisterMarketProduct() {
        if (registerMarket != null) {
            String[] marketStr = registerMarket.split(",");
            for (int i = 0; i < marketStr.length; i++) {
                if (marketStr[i].length() > 0) {
                    PublishTelegram pt = PublishTelegram.getInstance();
                    pt.deregister(pt.getServerNameFromMarketType(marketStr[i], false));
                }
            }
        }
    }

    /**
     * Applies a customize-match result in one of three ways: current matches (list present and not
     * removed mode), removed stocks (id list present in removed mode), or anything else, which
     * empties the page and resets to page 0. Both list branches order rows with status 'A' first,
     * keeping server order within each group, then rebuild mPosition and mPositionList to match.
     * It ends by queuing the view updates and the quote request.
     */
    private void doCustomCallback(WSStrategyCustom result, int page, Boolean isD) {
        StringBuilder stockIds = new StringBuilder();
        if (mPosition != null) {
            mPosition.clear();
        }
        if (!isD && result.matchList != null) {
            totalPage = result.maxPages;
            if (result.updateDate != null) {
                if (result.updateDate.length() >= 8) {
                    // Takes characters 4–5 and 6–7 of an eight-character value, so "YYYYMMDD"
                    // becomes "MM/DD".
                    updateDate = result.updateDate.substring(4, 6) + "/" + result.updateDate.substring(6, 8);
                }else {
                    updateDate = result.updateDate;
                }
                updateTime = result.updateTime;
            }
            matchCount = result.totalNums;
            removeNumber = result.removeNums;
            for (Iterator<WSStrategyCustom.StrategyCustomMatch> iter = result.matchList.iterator(); iter.hasNext(); ) {
                WSStrategyCustom.StrategyCustomMatch match = iter.next();
                stockIds.append(match.stockId).append(",");
                if (mStatus != null) {
                    // Statuses are only recorded in this branch; the removed-stocks branch orders
                    // its rows by statuses stored during earlier loads.
                    mStatus.putChar(match.stockId, match.status);
                }
            }
            if (DEBUG) {
                Log.d(TAG, " stockId " + stockIds.toString());
            }
            if (DEBUG) {
                Log.d(TAG, " matchCount = " + matchCount+ " page = "+page+ "  totalPage = " + totalPage);
            }
            // A trailing comma is cut before splitting, so "X,Y," gives "X" and "Y"; an empty id
            // string leaves the previous rows in place.
            if (!stockIds.toString().isEmpty()) {
                if (stockIds.toString().endsWith(",")) {
                    mPositionList = stockIds.toString().substring(0, stockIds.toString().length()-1).split(",");
                }else {
                    mPositionList = stockIds.toString().split(",");
                }
                if (mData != null) {
                    mData.clear();
                } else {
                    mData = new ArrayList<STKItem>();
                }
                if (mPositionList != null) {
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 0; i < mPositionList.length; i++) {
                        if (mStatus != null) {
                            if (mStatus.getChar(mPositionList[i]) == 'A') {
                                STKItem item = new STKItem();
                                item.code = mPositionList[i];
                                if (mData != null) {
                                    mData.add(item);
                                } else {
                                    mData = new ArrayList<STKItem>();
                                }
                                stringBuffer.append(mPositionList[i]).append(",");
                            }
                        }
                    }
                    for (int i = 0; i < mPositionList.length; i++) {
                        if (mStatus != null) {
                            if (mStatus.getChar(mPositionList[i]) != 'A') {
                                STKItem item = new STKItem();
                                item.code = mPositionList[i];
                                if (mData != null) {
                                    mData.add(item);
                                } else {
                                    mData = new ArrayList<STKItem>();
                                }
                                stringBuffer.append(mPositionList[i]).append(",");
                            }
                        }
                    }
                    // With codes X (status B), Y (A) and Z (A) the rows become Y, Z, X, and this
                    // loop maps Y to 0, Z to 1 and X to 2.
                    for (int i = 0; i < mData.size(); i++) {
                        if (mPosition != null) {
                            mPosition.putInt(mData.get(i).code, i);
                        }
                    }
                    // Rewrites the code list in row order, so the quote request covers exactly the
                    // rows just built.
                    mPositionList = stringBuffer.toString().split(",");
                }
            }
        }else if (isD && result.stockIdList != null){
            // The removed branch updates pages and time but not matchCount or removeNumber, so the
            // counters keep the values of the last current-match load.
            totalPage = result.maxPages;
            if (result.updateDate != null) {
                updateTime = result.updateTime;
                if (result.updateDate.length() >= 8) {
                    updateDate = result.updateDate.substring(4, 6) + "/" + result.updateDate.substring(6, 8);
                }else {
                    updateDate = result.updateDate;
                }
            }
            String[] stockIDDeleteList =result.stockIdList;
            for (String id:stockIDDeleteList) {
                stockIds.append(id).append(",");
            }
            if (DEBUG) {
                Log.d(TAG, " stockId " + stockIds.toString());
            }
            if (DEBUG) {
                Log.d(TAG, " matchCount = " + matchCount + " page = "+page+ "  totalPage = " + totalPage);
            }
            if (!stockIds.toString().isEmpty()) {
                if (stockIds.toString().endsWith(",")) {
                    mPositionList = stockIds.toString().substring(0, stockIds.toString().length()-1).split(",");
                }else {
                    mPositionList = stockIds.toString().split(",");
                }
                if (mData != null) {
                    mData.clear();
                } else {
                    mData = new ArrayList<STKItem>();
                }
                if (mPositionList != null) {
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 0; i < mPositionList.length; i++) {
                        if (mStatus != null) {
                            if (mStatus.getChar(mPositionList[i]) == 'A') {
                                STKItem item = new STKItem();
                                item.code = mPositionList[i];
                                if (mData != null) {
                                    mData.add(item);
                                } else {
                                    mData = new ArrayList<STKItem>();
                                }
                                stringBuffer.append(mPositionList[i]).append(",");
                            }
                        }
                    }
                    for (int i = 0; i < mPositionList.length; i++) {
                        if (mStatus != null) {
                            if (mStatus.getChar(mPositionList[i]) != 'A') {
                                STKItem item = new STKItem();
                                item.code = mPositionList[i];
                                if (mData != null) {
                                    mData.add(item);
                                } else {
                                    mData = new ArrayList<STKItem>();
                                }
                                stringBuffer.append(mPositionList[i]).append(",");
                            }
                        }
                    }
                    for (int i = 0; i < mData.size(); i++) {
                        if (mPosition != null) {
                            mPosition.putInt(mData.get(i).code, i);
                        }
                    }
                    mPositionList = stringBuffer.toString().split(",");
                }
            }
        }else {
            // 沒資料要把現在資料清空
            nowPage = 0;
            totalPage = result.maxPages;
            updateTime = result.updateTime;
            if (result.updateDate != null && result.updateDate.length() >= 8) {
                updateDate = result.updateDate.substring(4, 6) + "/" + result.updateDate.substring(6, 8);
            }else if (result.updateDate != null) {
                updateDate = result.updateDate;
            }
            removeNumber = result.removeNums;
            matchCount = result.totalNums;
            if (mData != null) {
                mData.clear();
            } else {
                mData = new ArrayList<STKItem>();
            }
            mPositionList = null;
        }
        // Queued in this order so the adapter and counters change before the list height, and the
        // quote request goes out after mPosition is rebuilt.
        handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
        handler.sendEmptyMessage(HANDLER_UPDATE_PAGE_AND_TIME);
        handler.sendEmptyMessage(HANDLER_UPDATE_LISTVIEW_HEIGHT);
        handler.sendEmptyMessage(HANDELR_SEND_DETAIL_DATA);
    }

    /**
     * Loads one strategy's matches for nowPage, with mode character 'D' for removed stocks and a
     * space for current ones. Besides rows, mPosition and the code list, it rebuilds fieldSb from
     * each match's additional fields, moving them into the same 'A'-first order as the rows. Every
     * path, including a missing item or timeout, schedules re-enabling the refresh button.
     */
    private void writeStrategyMatch(final Boolean isD) {
        if (SFItem != null) {
            String id = SFItem.uniqueId;
            if (id.endsWith(",")) {
                id = SFItem.uniqueId.substring(0, id.length()-1); // this telegram : match id don't split ","
            }
            // A trailing comma is stripped first, so "12," sends 12; a value with more than one id
            // throws from Integer.parseInt.
            int intId = Integer.parseInt(id);
            final int matchIndex;
            if (isD) {
                matchIndex = 'D';
            } else {
                matchIndex = ' ';
            }
            PublishTelegram pt = PublishTelegram.getInstance();
            pt.publishSmartTelegram(RD2Telegram.getStrategyMatch(intId, (char) matchIndex, nowPage, NUMS_PER_PAGE), new ICallback() {

                @Override
                public void callback(TelegramData telegramData) {
                    WSStrategyMatch strategyMatch = RD2Parser.parseStrategyMatch(telegramData.content);

                    final StringBuffer stringBuffer = new StringBuffer();

                    // Starts a new list on every reply, so fields from an earlier page are never
                    // shown against these rows.
                    fieldSb = new ArrayList<>();
                    if (mPosition != null) {
                        mPosition.clear();
                    }

                    if (strategyMatch.matchList != null) {
                        totalPage = strategyMatch.maxPages;
                        updateTime = strategyMatch.updateTime;
                        if (strategyMatch.updateDate.length() >= 8) {
                            updateDate = strategyMatch.updateDate.substring(4, 6) + "/" + strategyMatch.updateDate.substring(6, 8);
                        }else {
                            updateDate = strategyMatch.updateDate;
                        }
                        // In removed mode the total count is kept, so the current-match counter
                        // does not show the removed list's total.
                        if (matchIndex != 'D') {
                            matchCount = strategyMatch.totalNums;
                        }

                        removeNumber = strategyMatch.removeNums;

                       for (Iterator<WSStrategyMatch.StrategyMatch> iter = strategyMatch.matchList.iterator(); iter.hasNext(); ) {
                           WSStrategyMatch.StrategyMatch match = iter.next();
                           stringBuffer.append(match.stockId).append(",");
                           if (mStatus != null) {
                               mStatus.putChar(match.stockId, match.status);
                           }
                           // Adds one entry per match, null when it has no fields, so fieldSb
                           // follows server order until it is reordered to match the rows.
                           fieldSb.add(match.addField != null && match.addField.length > 0 ? match.addField : null);
                       }

                        if (stringBuffer.toString().endsWith(",")) {
                            mPositionList = stringBuffer.toString().substring(0,stringBuffer.toString().length()-1).split(",");
                        }else {
                            mPositionList = stringBuffer.toString().split(",");
                        }
                        if (mData != null) {
                            mData.clear();
                        } else {
                            mData = new ArrayList<STKItem>();
                        }
                        if (mPositionList != null) {
                            stringBuffer.setLength(0);
                            ArrayList<float[]> rowFields = new ArrayList<>();
                            // Index i matches fieldSb because both the code list and fieldSb were
                            // built from the same pass over the server list; with X (B, fields fx)
                            // then Y (A, fields fy), rows become Y, X and fields fy, fx.
                            for (int i = 0; i < mPositionList.length; i++) {
                                if (mStatus != null) {
                                    if (mStatus.getChar(mPositionList[i]) == 'A') {
                                        rowFields.add(i < fieldSb.size() ? fieldSb.get(i) : null);
                                        STKItem item = new STKItem();
                                        item.code = mPositionList[i];
                                        if (mData != null) {
                                            mData.add(item);
                                        } else {
                                            mData = new ArrayList<STKItem>();
                                        }
                                        stringBuffer.append(mPositionList[i]).append(",");
                                    }
                                }
                            }
                            for (int i = 0; i < mPositionList.length; i++) {
                                if (mStatus != null) {
                                    if (mStatus.getChar(mPositionList[i]) != 'A') {
                                        rowFields.add(i < fieldSb.size() ? fieldSb.get(i) : null);
                                        STKItem item = new STKItem();
                                        item.code = mPositionList[i];
                                        if (mData != null) {
                                            mData.add(item);
                                        } else {
                                            mData = new ArrayList<STKItem>();
                                        }
                                        stringBuffer.append(mPositionList[i]).append(",");
                                    }
                                }
                            }
                            // Replaces the server-ordered fields with the row-ordered list, so
                            // position n in the adapter reads the fields of row n.
                            fieldSb = rowFields;
                            for (int i = 0; i < mData.size();i++) {
                                if (mPosition != null) {
                                    mPosition.putInt(mData.get(i).code, i);
                                }
                            }
                            mPositionList = stringBuffer.toString().split(",");
                        }
                    }else {
                        // 沒資料要把現在資料清空
                        nowPage = 0;
                        totalPage = strategyMatch.maxPages;
                        updateTime = strategyMatch.updateTime;
                        if (strategyMatch.updateDate.length() >= 8) {
                            updateDate = strategyMatch.updateDate.substring(4, 6) + "/" + strategyMatch.updateDate.substring(6, 8);
                        }else {
                            updateDate = strategyMatch.updateDate;
                        }
                        removeNumber = strategyMatch.removeNums;
                        if (matchIndex != 'D') {
                            matchCount = strategyMatch.totalNums;
                        }
                        if (mData != null) {
                            mData.clear();
                        } else {
                            mData = new ArrayList<STKItem>();
                        }
                        mPositionList = null;
                    }
                    // Same update order as the group path, plus re-enabling the refresh button,
                    // which this callback does itself.
                    handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
                    handler.sendEmptyMessage(HANDLER_UPDATE_PAGE_AND_TIME);
                    handler.sendEmptyMessage(HANDLER_UPDATE_LISTVIEW_HEIGHT);
                    handler.sendEmptyMessage(HANDELR_SEND_DETAIL_DATA);
                    handler.sendEmptyMessageDelayed(HANDELR_ENABLE_REFRESH_BUTTON, 300);
                }

                @Override
                public void callbackTimeout() {
                    handler.sendEmptyMessageDelayed(HANDELR_ENABLE_REFRESH_BUTTON, 300);
                }
            });
        }else {
            handler.sendEmptyMessageDelayed(HANDELR_ENABLE_REFRESH_BUTTON, 300);
        }
    }

}
