/*
 * Shows a list of trade ticks for one stock item. queryTick sends a GETTICK or GETETICK request,
 * its callback parses the reply into TickData, and handler messages hand the result to MyAdapter
 * on the handler's thread when an old show mode is active. Column names come from a stored order
 * or from config properties. They drive a fixed first column and a horizontally scrolled right
 * part, and one ScrollerCompat and the shared scrollXPos keep the title row and the data rows at
 * the same offset. With the TODAY argument, page buttons or a page menu move firstIndex and query
 * again; otherwise a composite screen merges pushed ticks at the head of the list by time. In the
 * old show mode a header row shows time, deal and change, and it flashes an underline when a push
 * changes one of them.
 */
package com.drateto.function;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;

import com.drateto.function.classical.FinanceTickListView;
import com.drateto.function.classical.FinanceTickRowLayout;
import com.drateto.function.classical.IChangeStock;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceTickView;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 經典版 即時成交
 */
public class TransactionDetailOld extends BaseFragment implements IObserver {
    private final String TAG = "FinanceListManagerV2";
    private final boolean DEBUG = false;

    /**
     * Message codes for the handler below. The switch needs each value to be distinct, so a new
     * code must not reuse any of these, including 12 and 13, which are out of order.
     */
    private final int HANDLER_WINDOW_CHANGE = 0;
    private final int HANDLER_PROGRESS_OFF = 1;
    private final int HANDLER_PROGRESS_ON = 2;
    private final int HANDLER_SHOW_DIALOG = 3;
    private final int HANDLER_UPDATE_DATA = 4;
    private final int HANDLER_PAGE_CHANGE = 5;
    private final int HANDLER_PUSH_DATA = 12;
    private final int HANDLER_LISTVIEW_RESET = 6;
    private final int HANDLER_STOCK_CHANGE = 7;
    private final int HANDLER_LISTVIEW_CLEAR = 8;
    private final int HANDLER_CALLBACK_TIMEOUT = 9;
    private final int HANDLER_LAYOUT_CHANGE = 10;
    private final int HANDLER_ADAPTER_DATACHANGE = 11;
    private final int SET_ADAPTER = 13;

    /**
     * The underline views built in setFirstView for the three header values use FLASH_LINE_HEIGHT
     * as their layout height and FLASH_LINE_COLOR, an opaque ARGB value, as their fill.
     */
    private int FLASH_LINE_HEIGHT = 5;
    private final int FLASH_LINE_COLOR = 0xFFFF23FF;
    private final int TOTAL_ANIMATION_TIME = 1500;
    private final int ANIMATION_RANGE_TIME = 250;
    private final int FLASH_LINE_TIME = 800;

    /**
     * mTransactionState becomes TRANSACTION_ALL when onCreateView builds the paged TODAY view, and
     * stays TRANSACTION_REALTIME otherwise. pushStock merges pushed ticks only in the realtime
     * state, so a fixed page is not shifted by live data.
     */
    private final int TRANSACTION_REALTIME = 0;
    private final int TRANSACTION_ALL = 1;
    private int mTransactionState = TRANSACTION_REALTIME;

    /**
     * mPageCount is the zero-based page on screen and mTotal is the total tick count the last
     * reply reported. updatePage turns them into the page label and the button states, and
     * changeStock resets both to 0.
     */
    private int mPageCount = 0;
    private int mTotal = 0;

    private RelativeLayout progressBar;
    private RelativeLayout viewNotSupport;
    private View viewPage;
    private View viewBottom;

    private View layout_2;
    private FinanceTickListView listview;
    private MyAdapter myAdapter;
    private FinanceTickRowLayout titleRight;


    private int mListviewPosition = 0;
    private int mListviewY = 0;

    private int mWindowState;
    /**
     * Set to false when queryTick sends and to true in its callback or timeout. updateTickData
     * drops pushes while it is false, so pushed ticks are not merged before the queried list
     * arrives.
     */
    private boolean isQueryEnd;
    private boolean isFirstQuery;


    /**
     * The tick list MyAdapter shows; each entry is a String[] row. getView passes field 4 of the
     * next row to setLastVolume, and updateTickData compares field 4 or 6 as a long.
     */
    private TickData mTransactionData;

    private boolean flag = true;
    private LinearLayout.LayoutParams btnParams;

    private TextView mTextStockID;
    private LinearLayout layout_first;

    private Button btnPageDown;
    private Button btnPageUp;
    private TextView textPageCount;

    private LinearLayout viewStockInfo;

    /**
     * This field is static, so the listener set through setIChangeStockListener is shared by every
     * instance of this fragment. The landscape previous/next buttons call it only when it is
     * non-null.
     */
    private static IChangeStock iChangeStock;

    /**
     * firstIndex is the start index sent with each tick request, and lastIndex is the number the
     * last reply returned. Both start at -1 for a new stock, so the first request carries -1. The
     * first page starts at mTotal - 1, a page up adds listCount, and a page down jumps to
     * lastIndex.
     */
    private int firstIndex;
    private int lastIndex;

    /**
     * Rows per request and per page, read from the ListCount config property. After a query is
     * sent with limitcount above zero, this value is replaced by limitcount, so later requests and
     * page arithmetic use the limit.
     */
    private int listCount;
    private final int TEXT_SIZE = 16;
    private String[] tempString;
    /**
     * Row limit from the LimitCount argument. Any value above zero hides the info bar and header
     * row, sizes each row to a fifth of the list height, and shows three placeholder rows while
     * the tick list is empty.
     */
    private int limitcount = 0;
    /**
     * Comes from the TODAY argument. Only when it is set are the bottom page bar and the page menu
     * button built, and only then does a data update refresh the page bar.
     */
    private boolean isToday = false;

    private View tv_time_under;
    private View tv_deal_under;
    private View tv_updnl_under;

    private DratetoTextView tv_time;
    private DratetoTextView tv_deal;
    private DratetoTextView tv_updn;

    private DratetoDialog dialog;
    /**
     * Holds the deal and change values last seen by updatePushFirstView, so a push flashes only
     * the fields that changed. setFirstView replaces it with a fresh STKItem, which resets the
     * comparison.
     */
    private STKItem mTempItemData;

    /**
     * True when the screen is treated as landscape. It decides whether the info bar gets the
     * previous/next stock buttons, and it is saved only in the old show mode.
     */
    private boolean landscapeMode;

    /**
     * Holds the push time as hour:minute:second. Because it starts empty and the formatted time
     * always contains colons, the first updatePushFirstView call always flashes the time field.
     */
    private String lastPushTime = "";
    /**
     * MyAdapter.getCount sets this, and getItem and getView read it in the same layout pass. True
     * means rows show "--" placeholders with a last volume of 0 instead of real ticks.
     */
    private boolean isShowDefaultTick = false;
    private int scrollYPos = 0;
    private int scrollYTop = 0;
    /**
     * Horizontal offset of the scrolled columns. onSliding and onFling keep it in step with
     * titleRight, and getView reapplies it to each row so recycled rows line up with the title.
     * initViewTitle resets it to 0.
     */
    private int scrollXPos = 0;

    private ScrollerCompat scrollerCompat;

    /**
     * Number of columns beyond those that fit on screen; multiplied by the column width, it gives
     * the right-hand scroll limit. Example: 8 column names in portrait give 8 - 4 = 4, and on a
     * screen 1080 wide the limit is 4 * 270 = 1080.
     */
    private int scrollerMaxColumn = 0;
    /**
     * True after onSliding snapped to either edge and false after a free slide. It is saved and
     * restored with the instance state.
     */
    private boolean isScrollTo = false;

    /**
     * 是否為台指期
     */
    private boolean mIsTWIndexPoint;

    /**
     * 是否為小螢幕
     */
    private boolean isSmallSize = false;

    /**
     * 欄位名稱
     */
    private String[] mColumnName;

    /**
     * StockItem 資料
     */
    private STKItem mItemData;

    /**
     * 上下市場別股票清單 資訊
     */
    private ArrayList<STKItem> mItemList;

    /**
     * 股票在上下市場別股票清單裡的位置
     */
    private int mItemPosition;

    /**
     * In the old show mode the action bar is hidden once the activity has been created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            getActionBar().hide();
        }
    }

    /**
     * Rebuilds the views that depend on orientation. The requested orientation, not newConfig,
     * decides landscape mode and whether the host's bottom menu is enabled. The info bar, header
     * row and column titles are then rebuilt, which also replaces the adapter and resets the
     * horizontal scroll.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            functionHost.setBottomMenuEnable(false);
            landscapeMode = true;
        } else {
            functionHost.setBottomMenuEnable(true);
            landscapeMode = false;
        }
        if (viewStockInfo != null) {
            getStockInfoLayout();
        }
        setFirstView();
        initViewTitle();
    }

    /**
     * Loads the message and config properties, then either starts fresh paging state or restores
     * it from savedInstanceState. A composite screen always takes its item, list and position from
     * the shared composite data, even after recreation. A standalone screen takes them from the
     * arguments or from the saved bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        isScrollTo = false;
        scrollYPos = 0;
        scrollYTop = 0;
        scrollXPos = 0;
        // A LimitCount above zero turns the compact row-limited form on; zero or a missing key
        // leaves limitcount at 0.
        if (arguments.getInt("LimitCount") > 0) {
            limitcount = arguments.getInt("LimitCount");
        }

        isToday = arguments.getBoolean("TODAY");
        if (savedInstanceState == null) {
            mTransactionData = new TickData();
            firstIndex = -1;
            lastIndex = -1;
            // ListCount must be present and numeric in the config properties, because parseInt
            // needs a valid number here.
            listCount = Integer.parseInt(configProperties.getProperty("ListCount"));
            mPageCount = 0;
            mTotal = 0;

            if (isComposite) {
                mItemData = Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
                mItemList = Utility.getCompositeData().getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
                mItemPosition = Utility.getCompositeData().getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
            } else {
                mItemData = arguments.getParcelable("stkItem");
                mItemList = arguments.getParcelableArrayList("ItemSet");
                mItemPosition = arguments.getInt("ItemPosition");
            }


        } else { // 狀態儲存

            if (isComposite) {
                mItemData = Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
                mItemList = Utility.getCompositeData().getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
                mItemPosition = Utility.getCompositeData().getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);

                mListviewPosition = savedInstanceState.getInt("ListviewPosition", 0);
                mListviewY = savedInstanceState.getInt("ListviewY", 0);
                mTransactionState = savedInstanceState.getInt("TransactionState", TRANSACTION_REALTIME);
                // The default of 1 applies only when the key is missing. onSaveInstanceState
                // always writes PageCount, so a normal restore gets the saved page.
                mPageCount = savedInstanceState.getInt("PageCount", 1);
                mTotal = savedInstanceState.getInt("PageTotal", 0);
                mTransactionData = savedInstanceState.getParcelable("TransactionData");
                // isComposite is true inside this branch, so flag becomes true whatever value was
                // saved.
                flag = isComposite || savedInstanceState.getBoolean("Flag");
                firstIndex = savedInstanceState.getInt("FirstIndex");
                lastIndex = savedInstanceState.getInt("LastIndex");
                listCount = savedInstanceState.getInt("ListCount");
                // LandscapeMode and LimitCount are written only in the old show mode, so they are
                // read back only in that mode.
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
                    landscapeMode = savedInstanceState.getBoolean("LandscapeMode");
                    limitcount = savedInstanceState.getInt("LimitCount");
                }
            } else {
                mItemData = savedInstanceState.getParcelable("stkItem");
                mItemList = savedInstanceState.getParcelableArrayList("ItemSet");
                mItemPosition = savedInstanceState.getInt("ItemPosition");

                mListviewPosition = savedInstanceState.getInt("ListviewPosition", 0);
                mListviewY = savedInstanceState.getInt("ListviewY", 0);
                mTransactionState = savedInstanceState.getInt("TransactionState", TRANSACTION_REALTIME);
                mPageCount = savedInstanceState.getInt("PageCount", 1);
                mTotal = savedInstanceState.getInt("PageTotal", 0);
                mTransactionData = savedInstanceState.getParcelable("TransactionData");
                flag = isComposite || savedInstanceState.getBoolean("Flag");
                firstIndex = savedInstanceState.getInt("FirstIndex");
                lastIndex = savedInstanceState.getInt("LastIndex");
                listCount = savedInstanceState.getInt("ListCount");
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
                    landscapeMode = savedInstanceState.getBoolean("LandscapeMode");
                    limitcount = savedInstanceState.getInt("LimitCount");
                }
            }
            // The scroll fields are restored for composite and standalone screens alike.
            isScrollTo = savedInstanceState.getBoolean("isScrollTo");
            scrollYPos = savedInstanceState.getInt("scrollYPos");
            scrollYTop = savedInstanceState.getInt("scrollYTop");
            scrollXPos = savedInstanceState.getInt("scrollXPos");

        }
        isFirstQuery = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (isComposite) {
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
                mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
                AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
                if (!isCompositeChild) {
                    AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
                }
            }
            mItemData = Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);

        }
        // Type ZZ with market type 01 or 02 selects the ZZ column set. queryTick uses the same
        // test to pick GETETICK, and the HANDLER_STOCK_CHANGE case uses it to rebuild the columns.
        // The null checks come first, so a partly filled item falls back to the normal set.
        if (mItemData != null && mItemData.marketType != null && mItemData.type != null && mItemData.type.equals("ZZ") && (mItemData.marketType.equals("01") || mItemData.marketType.equals("02"))) {
            initColumnName(true);
        } else {
            initColumnName(false);
        }

        isSmallSize = UICalculator.getHeight(activity) < 1334f;
        layout_2 = inflater.inflate(R.layout.fragment_transaction_detail_old, container, false);

        layout_2.setBackgroundColor(Color.BLACK);
        progressBar = (RelativeLayout) layout_2.findViewWithTag("ProgressBar");
        viewNotSupport = (RelativeLayout) layout_2.findViewWithTag("ViewNotSupport");
        viewNotSupport.setBackgroundColor(Color.BLACK);
        ((TextView) viewNotSupport.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
        viewNotSupport.findViewWithTag("Text").setBackgroundColor(Color.BLACK);

        // A composite screen that is not a child insets the progress overlay by 5 at top and
        // bottom and by 10 at the sides, each scaled through getRatioWidth.
        if (isComposite && !isCompositeChild) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
            params.topMargin = (int) UICalculator.getRatioWidth(activity, 5);
            params.bottomMargin = (int) UICalculator.getRatioWidth(activity, 5);
            params.leftMargin = (int) UICalculator.getRatioWidth(activity, 10);
            params.rightMargin = (int) UICalculator.getRatioWidth(activity, 10);
            progressBar.setLayoutParams(params);
        }
        viewBottom = layout_2.findViewWithTag("ViewBottom");
        if (!isToday) {
            viewBottom.setVisibility(View.GONE);
        }
        // The paged TODAY view starts on page 0 with firstIndex and lastIndex at -1 and the list
        // scrolled to the top. It switches to TRANSACTION_ALL so pushed ticks are not merged into
        // the page.
        if (viewBottom != null && isToday) {
            ViewGroup.LayoutParams lp = viewBottom.getLayoutParams();
            lp.height = (int) UICalculator.getRatioWidth(activity, 35);
            viewBottom.setLayoutParams(lp);

            mPageCount = 0;
            mTotal = 0;
            firstIndex = -1;
            lastIndex = -1;
            mListviewPosition = 0;
            mListviewY = 0;
            // The progress overlay is shown at once, except in mode 0 outside the new stock detail.
            if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION || isNewStockDetail) {
                progressBar.setVisibility(View.VISIBLE);
            }
            mTransactionState = TRANSACTION_ALL;

            viewPage = layout_2.findViewWithTag("ViewPage");
            viewPage.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = null;

            btnPageUp = (Button) viewBottom.findViewWithTag("BtnPageUp");
            params = (LinearLayout.LayoutParams) btnPageUp.getLayoutParams();
            params.width = (int) UICalculator.getRatioWidth(activity, 50);
            btnPageUp.setLayoutParams(params);
            // Page up moves the start index up by one page, for example from 59 to 79 with
            // listCount 20. HANDLER_STOCK_CHANGE then rebuilds the columns and titles before
            // querying.
            btnPageUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressBar.setVisibility(View.VISIBLE);
                    mPageCount--;
                    mListviewPosition = 0;
                    mListviewY = 0;
                    firstIndex += listCount;
                    updatePage();
                    handler.sendEmptyMessage(HANDLER_STOCK_CHANGE);
                }
            });
            btnPageDown = (Button) viewBottom.findViewWithTag("BtnPageDown");

            params = (LinearLayout.LayoutParams) btnPageDown.getLayoutParams();
            params.width = (int) UICalculator.getRatioWidth(activity, 50);
            btnPageDown.setLayoutParams(params);
            // Page down starts at the index the last reply returned. When that index is 0 it falls
            // back to listCount - 1, the same start the Last menu entry uses.
            btnPageDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListviewPosition = 0;
                    mListviewY = 0;
                    if (lastIndex == 0) {
                        firstIndex = listCount - 1;
                    } else {
                        firstIndex = lastIndex;
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    mPageCount++;
                    updatePage();
                    handler.sendEmptyMessage(HANDLER_STOCK_CHANGE);
                }
            });
            textPageCount = (TextView) viewBottom.findViewWithTag("TextPageCount");
            params = (LinearLayout.LayoutParams) textPageCount.getLayoutParams();
            params.width = (int) UICalculator.getRatioWidth(activity, 50);
            textPageCount.setLayoutParams(params);
            textPageCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));


            viewPage.setVisibility(mTransactionState == TRANSACTION_ALL ? View.VISIBLE : View.INVISIBLE);
            updatePage();
        }
        // In the old show mode with no row limit, the not-supported overlay is made full height
        // and brought to the front, ready for queryTick to show it. The bottom page bar is hidden
        // because the info bar's page menu serves the TODAY view in this mode.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            if (limitcount == 0) {
                ViewGroup.LayoutParams params = viewNotSupport.getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                viewNotSupport.setLayoutParams(params);
                viewNotSupport.bringToFront();
            }
            // Only an explicit landscape request counts here, whereas onConfigurationChanged
            // treats any request other than portrait as landscape.
            landscapeMode = getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

            viewStockInfo = (LinearLayout) layout_2.findViewById(R.id.view_stock_info);
            viewStockInfo.setVisibility(View.VISIBLE);
            if (viewBottom != null && isToday) {
                viewPage.setVisibility(View.GONE);
                viewBottom.setVisibility(View.GONE);
            }
            getStockInfoLayout();
            setFirstView();
            updateTitleCode();
        }
        // The row-limited form hides the info bar and header row in every show mode.
        if (limitcount > 0) {
            viewStockInfo = (LinearLayout) layout_2.findViewById(R.id.view_stock_info);
            viewStockInfo.setVisibility(View.GONE);
            layout_2.findViewById(R.id.layout_firstview).setVisibility(View.GONE);
        }

        // initViewTitle also builds the scroller and posts SET_ADAPTER, so the list gets its
        // adapter only when the handler processes that message.
        initViewTitle();
        if (isToday) {
            if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
                viewBottom.setVisibility(View.VISIBLE);
            }
        }
        
        return layout_2;
    }

    /**
     * Builds the old mode header row. It binds the time, deal and change text views to mItemData
     * by key, and it sizes the hidden underline views that updatePushFirstView flashes. The time
     * underline spans from its title to the right edge, while the deal and change underlines are a
     * quarter of the screen wide and right-aligned under their values. It ends by clearing the
     * push comparison cache.
     */
    private void setFirstView() {

        layout_first = (LinearLayout) layout_2.findViewById(R.id.layout_firstview);
        layout_first.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(activity, 25)));
        layout_first.setBackgroundResource(R.drawable.shape_first_view_classic);
        layout_first.invalidate();

        RelativeLayout.LayoutParams params;

        ((TextView) layout_2.findViewById(R.id.tv_time_title)).setText(messageProperties.getProperty("OPTION_TIME", "時:"));

        ((TextView) layout_2.findViewById(R.id.tv_deal_title)).setText(messageProperties.getProperty("OPTION_PRICE", "價:"));


        tv_time = (DratetoTextView) layout_2.findViewById(R.id.tv_time);
        tv_time.setGravity(Gravity.CENTER_VERTICAL);
        tv_time.setTextSize(UICalculator.getRatioWidth(activity, 16));
        tv_time.setStkItemKey("DATE");
        tv_time.setSTKItem(this.mItemData);
        tv_time.setTextColor(Color.WHITE, true);

        tv_deal = (DratetoTextView) layout_2.findViewById(R.id.tv_deal);
        tv_deal.setGravity(Gravity.RIGHT);
        tv_deal.setTextSize(UICalculator.getRatioWidth(activity, 16));
        tv_deal.setStkItemKey("DEAL");
        tv_deal.setSTKItem(this.mItemData);

        tv_updn = (DratetoTextView) layout_2.findViewById(R.id.tv_updn);
        tv_updn.setGravity(Gravity.RIGHT);
        tv_updn.setTextSize(UICalculator.getRatioWidth(activity, 16));
        tv_updn.setStkItemKey("UPDN_PRICE");
        tv_updn.setSTKItem(this.mItemData);

        tv_time.invalidate();
        tv_deal.invalidate();
        tv_updn.invalidate();

        tv_time_under = layout_first.findViewById(R.id.transaction_detail_title_time_val_under_line);
        tv_time_under.setVisibility(View.INVISIBLE);
        tv_time_under.setBackgroundColor(FLASH_LINE_COLOR);
        params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, FLASH_LINE_HEIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.tv_time_title);
        tv_time_under.setLayoutParams(params);
        tv_time_under.invalidate();

        tv_deal_under = layout_first.findViewById(R.id.transaction_detail_title_deal_val_under_line);
        tv_deal_under.setVisibility(View.INVISIBLE);
        tv_deal_under.setBackgroundColor(FLASH_LINE_COLOR);
        params = new RelativeLayout.LayoutParams((int) UICalculator.getWidth(activity) / 4, FLASH_LINE_HEIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_deal);
        tv_deal_under.setLayoutParams(params);
        tv_deal_under.invalidate();

        tv_updnl_under = layout_first.findViewById(R.id.transaction_detail_title_updnl_val_under_line);
        tv_updnl_under.setVisibility(View.INVISIBLE);
        tv_updnl_under.setBackgroundColor(FLASH_LINE_COLOR);
        params = new RelativeLayout.LayoutParams((int) UICalculator.getWidth(activity) / 4, FLASH_LINE_HEIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_updn);
        tv_updnl_under.setLayoutParams(params);
        tv_updnl_under.invalidate();

        mTempItemData = new STKItem();
    }

    /**
     * Resets the fragment for a new stock without querying. Pending handler messages, including a
     * delayed list reset, are dropped so they cannot apply the old stock's data. The paging state
     * and tick list start over, and ListCount is read again from freshly loaded config, which also
     * undoes any limitcount override.
     */
    @Override
    public void changeStock() {
        handler.removeCallbacksAndMessages(null);

        mListviewPosition = 0;
        mListviewY = 0;
        mTransactionData = new TickData();
        firstIndex = -1;
        lastIndex = -1;
        listCount = Integer.parseInt(CommonUtility.getConfigProperties(activity).getProperty("ListCount"));
        mPageCount = 0;
        mTotal = 0;

    }

    /**
     * Sets the page label and enables the page buttons from mPageCount and the ceiling of mTotal /
     * listCount. Example: mTotal 45 and listCount 20 give 2 + 1 = 3 pages; page 0 shows "1/3" with
     * only Down enabled, and page 2 shows "3/3" with only Up enabled. With mTotal 0 both buttons
     * are disabled and the label reads "--/--". It uses the bottom bar views, so it must run only
     * after the TODAY path has found them.
     */
    private void updatePage() {
        if (mTotal > 0) {
            textPageCount.setText(String.format("%d/%d", mPageCount + 1,
                    mTotal / listCount + (mTotal % listCount == 0 ? 0 : 1)));
            if (mPageCount == 0) {
                btnPageUp.setEnabled(false);
                if (mTotal > listCount) {
                    btnPageDown.setEnabled(true);
                } else {
                    btnPageDown.setEnabled(false);
                }
            } else if (mPageCount == mTotal / listCount + (mTotal % listCount == 0 ? 0 : 1) - 1) {
                btnPageUp.setEnabled(true);
                btnPageDown.setEnabled(false);
            } else {
                btnPageUp.setEnabled(true);
                btnPageDown.setEnabled(true);
            }
        } else {
            textPageCount.setText("--/--");
            btnPageUp.setEnabled(false);
            btnPageDown.setEnabled(false);
        }
    }

    /**
     * Sends one tick request for the current range and passes the reply on through the handler.
     * Nothing is sent when there is no item or the item carries an error; the not-supported text
     * is shown instead.
     */
    private void queryTick() {
        if (mItemData != null && mItemData.error == null) {
            isQueryEnd = false;
            viewNotSupport.setVisibility(View.GONE);
            // A null market type or type becomes an empty string, so the telegram choice below
            // compares against strings. The raw marketType field is still what getTick receives.
            String marketType = mItemData.marketType == null ? "" : mItemData.marketType;
            String type = mItemData.type == null ? "" : mItemData.type;
            // 台指期類商品使用 GETETICK
            String telegramID = type.equals("ZZ") && (marketType.equals("01") || marketType.equals("02"))
                    ? "GETETICK" : "GETTICK";
            // The returned code is checked after the call. A negative value becomes a toast
            // through getSendErrorMessage, and the progress overlay is closed.
            int result = PublishTelegram.getInstance().send(
                    PublishTelegram.getInstance().getServerName(mItemData.code, true),
                    FunctionTelegram.getInstance().getTick(telegramID, mItemData.marketType, mItemData.code, firstIndex, listCount),
                    new ICallback() {
                        @Override
                        public void callback(TelegramData telegramData) {
                            // Whatever the outcome, the callback first sets isQueryEnd and closes
                            // the progress overlay, and it sends its list updates through handler
                            // messages.
                            isQueryEnd = true;
                            handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                            // Both the gateway code and peterCode must be 0 before the content is
                            // parsed. The parser is chosen by the reply's telegram ID, and any
                            // other ID leaves tickData null, so nothing changes.
                            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
                                TickData tickData = null;
                                if (telegramData.telegramID.equals("GETTICK")) {
                                    tickData = ParserTelegram.parseGETTICK(telegramData.content, false);
                                } else if (telegramData.telegramID.equals("GETETICK")) {
                                    tickData = ParserTelegram.parseGETETICK(telegramData.content);
                                }
                                if (tickData != null) {
                                    // lastIndex becomes the start of the next page down, and
                                    // mTotal drives the page count. A standalone screen also
                                    // registers the code for pushes under the push server name.
                                    lastIndex = tickData.number;
                                    mTotal = tickData.total;
                                    if (!isComposite) {
                                        PublishTelegram publishTelegram = PublishTelegram.getInstance();
                                        publishTelegram.register(publishTelegram.getServerName(mItemData.code, false), mItemData.code);
                                    }
                                    // Data reaches the list only in an old show mode. Without a
                                    // row limit the full update is posted now and the header
                                    // refresh follows 500 ms later. With a limit, the data is
                                    // stored directly and only an adapter refresh is posted.
                                    if (isShowOldMode() || CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
                                        if (limitcount == 0) {
                                            Message message = new Message();
                                            message.what = HANDLER_UPDATE_DATA;
                                            message.obj = tickData;
                                            handler.sendMessage(message);
                                            handler.sendEmptyMessageDelayed(HANDLER_LISTVIEW_RESET, 500L);
                                        } else {
                                            mTransactionData = tickData;
                                            handler.sendEmptyMessage(HANDLER_ADAPTER_DATACHANGE);
                                        }
                                    }
                                }
                            } else {
                                // On an error code, a standalone screen shows the server message
                                // in a dialog, and every screen also shows it as a toast.
                                if (!isComposite) {
                                    Message message = new Message();
                                    message.what = HANDLER_SHOW_DIALOG;
                                    message.obj = telegramData.message;
                                    handler.sendMessage(message);
                                }
                                ToastUtility.showMessage(activity, telegramData.message);
                            }
                        }

                        // On timeout only a standalone screen gets a dialog; a composite screen
                        // just has its progress overlay closed.
                        @Override
                        public void callbackTimeout() {
                            isQueryEnd = true;
                            handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
                            if (!isComposite) {
                                Message message = new Message();
                                message.what = HANDLER_SHOW_DIALOG;
                                message.obj = messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT");
                                handler.sendMessage(message);
                            }
                        }
                    });
            if (result < 0) {
                ToastUtility.showMessage(activity, getSendErrorMessage(result));
                handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
            }
            // The request above was built with the previous listCount, so the row limit takes
            // effect for later requests and for the page arithmetic.
            if (limitcount > 0) {
                listCount = limitcount;
            }
        } else {
            // With no item, or an item that has an error, the overlay is closed and the
            // FUNCTION_NOT_SUPPORT_1 text, filled with the TRANSACTION_DETAIL name, is shown.
            handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
            ((TextView) viewNotSupport.findViewWithTag("Text")).setText(String.format(
                    messageProperties.getProperty("FUNCTION_NOT_SUPPORT_1"),
                    messageProperties.getProperty("TRANSACTION_DETAIL")));
            viewNotSupport.findViewWithTag("Text").setBackgroundColor(Color.BLACK);
            viewNotSupport.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the info bar from scratch, so it can be called again after a rotation or a stock
     * change. The bar holds the scrollable name and code and, when the item has no error, the
     * column setting, page menu and rotate buttons; the page menu appears only in the TODAY view.
     * Previous/next stock buttons are added only in landscape when the item list has more than one
     * entry.
     */
    private void getStockInfoLayout() {
        if (viewStockInfo.getChildCount() != 0) {
            viewStockInfo.removeAllViews();
        }
        LinearLayout stockInfoViewLayout = new LinearLayout(activity);
        stockInfoViewLayout.setOrientation(LinearLayout.HORIZONTAL);
        stockInfoViewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(activity, 60) / 2));

        LinearLayout.LayoutParams stockNamePara = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        stockNamePara.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
        stockNamePara.weight = 1;

        StringBuffer mstrid = new StringBuffer();
        mstrid.append(mItemData.name);
        // The code is appended in parentheses for every market type except 10, and updateTitleCode
        // applies the same rule when the name is refreshed.
        if (mItemData != null && mItemData.marketType != null && !mItemData.marketType.equals("10")) {
            mstrid.append("(");
            mstrid.append(mItemData.code);
            mstrid.append(")");
        }
        mTextStockID = UICalculator.drawTextView(activity, mstrid.toString(), 18,
                true, landscapeMode ? 2 : 1,
                Color.WHITE, false, -999, Gravity.LEFT);
        mTextStockID.setMovementMethod(new ScrollingMovementMethod());
        mTextStockID.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, TEXT_SIZE));
        stockInfoViewLayout.addView(mTextStockID, stockNamePara);

        // btnParams is shared by the setting and page buttons and by getUpDownTwoButton, so it
        // must be built here, before that method is called near the end.
        btnParams = new LinearLayout.LayoutParams((int) UICalculator.getRatioWidth(activity, 90) / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

        if (mItemData.error == null) {
            Button btnSetting = new Button(activity);
            btnSetting.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
            btnSetting.setTextColor(Color.WHITE);
            btnSetting.setTextSize(14);
            btnSetting.setSingleLine(true);
            btnSetting.setText(messageProperties.getProperty("SETTING", "設定"));

            setButtonProperty(btnSetting);
            // Asks the host to open the classic column setting event, passing this item inside a
            // Config bundle.
            btnSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "ClassicTransactionDetailColumnSetting");
                    Bundle config = new Bundle();
                    config.putParcelable("stkItem", mItemData);
                    bundle.putBundle("Config", config);
                    EnumSet.EventType eventType = EnumSet.EventType.TRANSACTIONDETAIL_COLUMN_SETTING;
                    functionHost.doFunctionEvent(bundle);
                }
            });
            stockInfoViewLayout.addView(btnSetting, btnParams);
            if (isToday) {
                Button btnFrame = new Button(activity);
                btnFrame.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
                btnFrame.setTextColor(Color.WHITE);
                btnFrame.setTextSize(14);
                btnFrame.setSingleLine(true);
                btnFrame.setText(messageProperties.getProperty("CLASSIC_TRANSACTIONDETAIL_PAGE_SELECTION", "分頁"));
                setButtonProperty(btnFrame);
                btnFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Builds two parallel comma lists: localized titles for display and fixed
                        // English keys for dispatch. First, Last and Back are always present,
                        // while Previous is left out on the first page and Next on the last page.
                        // Example: with 3 pages on page 0 the menu reads First, Next, Last, Back.
                        StringBuilder menuHeaderSB = new StringBuilder();
                        StringBuilder menuFooterSB = new StringBuilder();
                        menuHeaderSB.append(messageProperties.getProperty("CLASSIC_TRANSACTIONDETAIL_PAGE_FIRST", "第一頁"));
                        menuHeaderSB.append(",");

                        menuFooterSB.append("First");
                        menuFooterSB.append(",");

                        if (mPageCount != 0) {
                            menuHeaderSB.append(messageProperties.getProperty("CLASSIC_TRANSACTIONDETAIL_PAGE_UP", "上一頁"));
                            menuHeaderSB.append(",");

                            menuFooterSB.append("Previous");
                            menuFooterSB.append(",");
                        }
                        if (mPageCount != mTotal / listCount + (mTotal % listCount == 0 ? 0 : 1) - 1) {
                            menuHeaderSB.append(messageProperties.getProperty("CLASSIC_TRANSACTIONDETAIL_PAGE_DOWN", "下一頁"));
                            menuHeaderSB.append(",");

                            menuFooterSB.append("Next");
                            menuFooterSB.append(",");
                        }
                        menuHeaderSB.append(messageProperties.getProperty("CLASSIC_TRANSACTIONDETAIL_PAGE_LAST", "最後一頁"));
                        menuHeaderSB.append(",");
                        menuFooterSB.append("Last");
                        menuFooterSB.append(",");

                        menuHeaderSB.append(messageProperties.getProperty("BACK", "返回"));
                        menuFooterSB.append("Back");

                        // Both lists are split on commas, so position arg2 names the same entry in
                        // each only while no localized title contains a comma.
                        String[] menuTitles = String.valueOf(menuHeaderSB).split(",");
                        final String[] englishNames = String.valueOf(menuFooterSB).split(",");

                        dialog = DialogUtility.showMenuAlertDialog(activity, menuTitles,
                                messageProperties.getProperty("CLASSIC_TRANSACTIONDETAIL_PAGE_SELECT", "頁面選擇"), false,
                                new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int arg2, long arg3) {
                                        if (englishNames[arg2].equals("First")) {
                                            dialog.dismiss();
                                            mListviewPosition = 0;
                                            mListviewY = 0;
                                            progressBar.setVisibility(View.VISIBLE);
                                            mPageCount = 0;
                                            // The first page starts at the highest index, mTotal -
                                            // 1, because the listCount * 0 term adds nothing; for
                                            // example, mTotal 45 gives 44. The menu entries post
                                            // HANDLER_PAGE_CHANGE, which queries without
                                            // rebuilding the columns.
                                            firstIndex = mTotal - listCount * 0 - 1;
                                            updatePage();
                                            handler.sendEmptyMessage(HANDLER_PAGE_CHANGE);
                                        } else if (englishNames[arg2].equals("Previous")) {
                                            dialog.dismiss();
                                            mListviewPosition = 0;
                                            mListviewY = 0;
                                            progressBar.setVisibility(View.VISIBLE);
                                            mPageCount--;
                                            // Stepping back to page 0 restarts at mTotal - 1. Any
                                            // other page adds one page to the start index, for
                                            // example 24 becomes 44 with listCount 20.
                                            if (mPageCount == 0) {
                                                firstIndex = mTotal - listCount * 0 - 1;
                                            } else {
                                                firstIndex = firstIndex + listCount;
                                            }

                                            updatePage();
                                            handler.sendEmptyMessage(HANDLER_PAGE_CHANGE);
                                        } else if (englishNames[arg2].equals("Next")) {
                                            dialog.dismiss();
                                            mListviewPosition = 0;
                                            mListviewY = 0;
                                            progressBar.setVisibility(View.VISIBLE);
                                            mPageCount++;
                                            // Uses the same start rule as the bottom Down button:
                                            // lastIndex, or listCount - 1 when lastIndex is 0.
                                            if (lastIndex == 0) {
                                                firstIndex = listCount - 1;
                                            } else {
                                                firstIndex = lastIndex;
                                            }

                                            updatePage();
                                            handler.sendEmptyMessage(HANDLER_PAGE_CHANGE);
                                        } else if (englishNames[arg2].equals("Last")) {
                                            dialog.dismiss();
                                            mListviewPosition = 0;
                                            mListviewY = 0;
                                            progressBar.setVisibility(View.VISIBLE);
                                            // The last page index is the page count minus one, for
                                            // example 3 - 1 = 2 for mTotal 45 and listCount 20.
                                            // Its start index is fixed at listCount - 1.
                                            mPageCount = mTotal / listCount + (mTotal % listCount == 0 ? 0 : 1) - 1;
                                            firstIndex = listCount - 1;
                                            updatePage();
                                            handler.sendEmptyMessage(HANDLER_PAGE_CHANGE);
                                        } else {
                                            dialog.dismiss();
                                        }
                                    }
                                });

                        dialog.show();


                    }
                });
                stockInfoViewLayout.addView(btnFrame, btnParams);
            }

            ImageView rotateView = new ImageView(activity);
            rotateView.setImageResource(R.drawable.ic_screen_rotate);
            rotateView.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
            rotateView.setContentDescription("rotateView");

            rotateView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Toggles the requested orientation and the host's bottom menu, then rebuilds
                    // this bar at once so the previous/next stock buttons follow the new landscape
                    // mode.
                    if (!landscapeMode) {
                        landscapeMode = true;
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        functionHost.setBottomMenuEnable(false);
                        getStockInfoLayout();
                    } else {
                        landscapeMode = false;
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        functionHost.setBottomMenuEnable(true);
                        getStockInfoLayout();

                    }

                }
            });
            stockInfoViewLayout.addView(rotateView, new ViewGroup.LayoutParams((int) UICalculator.getRatioWidth(
                    getActivity(), 78) / 2, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        if (true == landscapeMode && mItemList != null && mItemList.size() > 1) {
            LinearLayout twoBTN = getUpDownTwoButton();
            stockInfoViewLayout.addView(twoBTN);
        }

        viewStockInfo.addView(stockInfoViewLayout);
    }

    /**
     * When Utility.CheckPAD reports a tablet, the text is scaled from 12 and a different
     * transparent background is used. Otherwise only the background is set, and the text size
     * stays as the caller set it.
     */
    public void setButtonProperty(Button button) {
        if (Utility.CheckPAD(activity)) {
            button.setTextSize(UICalculator.getRatioWidth(activity, 12));
            button.setBackgroundResource(R.drawable.phn_btn_selector_transparent_3);
        } else {
            button.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
        }
    }

    /**
     * Returns a row of previous and next stock buttons for the landscape info bar. A press is
     * ignored while the host shows a progress dialog. Both buttons use btnParams, which
     * getStockInfoLayout must have set first.
     */
    private LinearLayout getUpDownTwoButton() {
        LinearLayout towBTNLayout = new LinearLayout(activity);
        towBTNLayout.setOrientation(LinearLayout.HORIZONTAL);

        Button UpBTN = new Button(activity);
        setButtonProperty(UpBTN);
        UpBTN.setTextColor(Color.WHITE);
        UICalculator.setAutoText(UpBTN, getResources().getString(R.string.menu_header_pre),
                (int) UICalculator.getRatioWidth(activity, 78),
                UICalculator.getRatioWidth(activity, 14),
                Color.WHITE);
        // The listener is read at click time, so a listener set after the bar was built is still
        // used.
        UpBTN.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!functionHost.isProgressDialogShowing()) {
                    if (iChangeStock != null) {
                        iChangeStock.changeUpStock();
                    }
                }
            }
        });

        Button DownBTN = new Button(activity);
        setButtonProperty(DownBTN);
        DownBTN.setTextColor(Color.WHITE);
        UICalculator.setAutoText(DownBTN, getResources().getString(R.string.menu_header_next),
                (int) UICalculator.getRatioWidth(activity, 78),
                UICalculator.getRatioWidth(activity, 14),
                Color.WHITE);
        DownBTN.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!functionHost.isProgressDialogShowing()) {
                    if (iChangeStock != null) {
                        iChangeStock.changeDownStock();
                    }
                }
            }
        });

        towBTNLayout.addView(UpBTN, btnParams);
        towBTNLayout.addView(DownBTN, btnParams);

        return towBTNLayout;
    }

    /**
     * 初始化 欄位標題
     *
     * @param isZZ 是否使用 ZZ 欄位設定
     */
    private void initColumnName(boolean isZZ) {
        // ZZ items set mIsTWIndexPoint, which the tick views receive and which moves the time
        // field used by updateTickData from index 4 to 6. A comma list stored under the product ID
        // takes priority; otherwise the ZZ_OLD config property is used.
        if (isZZ) {
            mIsTWIndexPoint = true;
            String columnName = DBUtility.loadData(activity, CommonInfo.prodID + "_" + "TRANSACTIONDETAIL_COLUMN_ORDER_ZZ_OLD");
            if (columnName != null && !columnName.equals("")) {
                String[] columnNameArray = columnName.split(",");
                mColumnName = null;
                mColumnName = new String[columnNameArray.length];
                for (int i = 0; i < columnNameArray.length; i++) {
                    mColumnName[i] = columnNameArray[i];
                }
            } else {
                mColumnName = configProperties.getProperty(
                        "TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ_OLD").split(",");
            }
        } else {
            mIsTWIndexPoint = false;
            int arrayNum = 0;
            // The nested negations reduce to this: type is not null, and the item is either market
            // type 05 with type 02 or 03, or type ZZ with market type 07, 08 or 09. Such futures
            // items get their own column handling below.
            boolean isFutures = mItemData != null
                    && mItemData.marketType != null
                    && !(mItemData.type == null
                    || !(mItemData.marketType.equals("05") && (mItemData.type.equals("02") || mItemData.type.equals("03")))
                    && !(mItemData.type.equals("ZZ") && (mItemData.marketType.equals("07")
                    || mItemData.marketType.equals("08") || mItemData.marketType.equals("09"))));

            String columnName = DBUtility.loadData(activity,CommonInfo.prodID + "_" +"TRANSACTIONDETAIL_COLUMN_ORDER_OLD");
            if (columnName != null && !columnName.equals("")) {
                String[] columnNameArray = columnName.split(",");
                int count = 0;
                // For futures, count skips STARTDAY and ODD_STARTDAY but keeps VOLUME, because the
                // copy loop below writes SIMPLE_TOTAL_DEAL_MONEY in VOLUME's place. Example:
                // DATE,DEAL,STARTDAY,VOLUME gives count 3 and the columns DATE, DEAL,
                // SIMPLE_TOTAL_DEAL_MONEY.
                if (isFutures) {
                    for (int i = 0; i < columnNameArray.length; i++) {
                        if (!(columnNameArray[i].equals("STARTDAY") || columnNameArray[i].equals("ODD_STARTDAY"))) {
                            count++;
                        }
                    }
                } else {
                    count = columnNameArray.length;
                }
                mColumnName = null;
                mColumnName = new String[count];
                // arrayNum advances only for columns that are kept, while items that are not
                // futures copy each name to the same index.
                for (int i = 0; i < columnNameArray.length; i++) {
                    if (isFutures) {
                        if (columnNameArray[i].equals("VOLUME")) {
                            mColumnName[arrayNum] = "SIMPLE_TOTAL_DEAL_MONEY";
                            arrayNum++;
                        } else if (!(columnNameArray[i].equals("STARTDAY") || columnNameArray[i].equals("ODD_STARTDAY"))) {
                            mColumnName[arrayNum] = columnNameArray[i];
                            arrayNum++;
                        }
                    } else {
                        mColumnName[i] = columnNameArray[i];
                    }
                }
            } else {
                // configProperties is loaded here if it is still null. The defaults give the full
                // futures list or the full normal list when the property is absent.
                if (configProperties == null)
                    configProperties = CommonUtility.getConfigProperties(activity);
                if (isFutures) {
                    mColumnName = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_ZZ_OLD_TW", "DATE,BUY,SELL,DEAL,UPDN_PRICE,RANGE,SIMPLE_TOTAL_DEAL_MONEY").split(",");
                } else {
                    mColumnName = configProperties.getProperty("TRANSACTION_DETAIL_TITLE_COLUMN_NAME_OLD", "DATE,BUY,SELL,DEAL,STARTDAY,UPDN_PRICE,RANGE,VOLUME").split(",");

                }
            }
        }
    }

    /**
     * Creates a new ScrollerCompat, posts SET_ADAPTER so a fresh MyAdapter is attached, and
     * installs the touch listener that scrolls the title row and every visible row's right_data
     * together. The column width is a quarter of the screen width in portrait and a sixth
     * otherwise, and scrollerMaxColumn is the column count minus 4 or 6.
     */
    private void initScroller() {
        scrollerCompat = ScrollerCompat.create(activity);
        listview = (FinanceTickListView) layout_2.findViewById(R.id.listView1);

        handler.sendEmptyMessage(SET_ADAPTER);
        int columnWidth;
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            columnWidth = (int) UICalculator.getWidth(activity) / 4;
            scrollerMaxColumn = mColumnName.length - 4;
        } else {
            columnWidth = (int) UICalculator.getWidth(activity) / 6;
            scrollerMaxColumn = mColumnName.length - 6;
        }

        FinanceTickListView.FinanceTickListViewListener ftListener = new FinanceTickListView.FinanceTickListViewListener() {
            @Override
            public void onTouchUp(float x, float y) {
                // A touch while a fling is running stops the fling and pins the title and the
                // visible rows at the fling's current X, so they stay aligned.
                if (scrollerCompat.computeScrollOffset()) {
                    scrollerCompat.abortAnimation();
                    titleRight.scrollTo(scrollerCompat.getCurrX(), 0);
                    titleRight.invalidate();
                    for (int index = 0; index < listview.getChildCount(); index++) {
                        if (((RelativeLayout) listview.getChildAt(index)).findViewById(R.id.right_data) != null) {
                            ((RelativeLayout) listview.getChildAt(index)).findViewById(R.id.right_data).scrollTo(scrollerCompat.getCurrX(), 0);
                            ((RelativeLayout) listview.getChildAt(index)).findViewById(R.id.right_data).invalidate();
                        }
                    }
                }
            }

            @Override
            public void onTouchDown(float x, float y) {
                // Performs the same stop-and-pin as onTouchUp when a finger goes down during a
                // fling.
                if (scrollerCompat.computeScrollOffset()) {
                    scrollerCompat.abortAnimation();
                    titleRight.scrollTo(scrollerCompat.getCurrX(), 0);
                    titleRight.invalidate();
                    for (int index = 0; index < listview.getChildCount(); index++) {
                        if (((RelativeLayout) listview.getChildAt(index)).findViewById(R.id.right_data) != null) {
                            ((RelativeLayout) listview.getChildAt(index)).findViewById(R.id.right_data).scrollTo(scrollerCompat.getCurrX(), 0);
                            ((RelativeLayout) listview.getChildAt(index)).findViewById(R.id.right_data).invalidate();
                        }
                    }
                }
            }

            @Override
            public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
                // The fling starts from the title's current offset and is bounded by
                // scrollerMaxColumn * columnWidth. scrollXPos takes the final X at once, so rows
                // created during the fling are placed where it will end.
                scrollerCompat.fling(titleRight.getScrollX(), startY, velocityX, velocityY, minX, scrollerMaxColumn * columnWidth, minY, maxY, overX, overY);
                titleRight.invalidate();
                for (int index = 0; index < listview.getChildCount(); index++) {
                    if (((RelativeLayout) listview.getChildAt(index)).findViewById(R.id.right_data) != null) {
                        ((RelativeLayout) listview.getChildAt(index)).findViewById(R.id.right_data).invalidate();
                    }
                }
                scrollXPos = scrollerCompat.getFinalX();
            }

            @Override
            public void onSliding(int distanceX) {
                // A positive distanceX raises the offset. At or past the left edge, a move with a
                // negative distanceX snaps everything to 0; at or past the right limit, a move
                // with a positive distanceX snaps to the limit. Otherwise every row and the title
                // move by distanceX and scrollXPos follows. Example: with limit 1080, offset 1000
                // and distanceX 50, the free branch moves to 1050.
                if (titleRight.getScrollX() <= 0
                        && distanceX < 0) {
                    for (int index = 0; index < listview.getChildCount(); index++) {
                        if (((RelativeLayout) listview.getChildAt(index)).findViewById(R.id.right_data) != null) {
                            ((RelativeLayout) listview.getChildAt(index)).findViewById(R.id.right_data).scrollTo(0, 0);
                        }
                    }
                    titleRight.scrollTo(0, 0);
                    scrollXPos = 0;
                    isScrollTo = true;
                } else if (titleRight.getScrollX() >= scrollerMaxColumn * columnWidth
                        && distanceX > 0) {
                    for (int index = 0; index < listview.getChildCount(); index++) {
                        if (((RelativeLayout) listview.getChildAt(index)).findViewById(R.id.right_data) != null) {
                            ((RelativeLayout) listview.getChildAt(index)).findViewById(R.id.right_data).scrollTo(scrollerMaxColumn * columnWidth, 0);
                        }
                    }
                    titleRight.scrollTo(scrollerMaxColumn * columnWidth, 0);
                    scrollXPos = scrollerMaxColumn * columnWidth;
                    isScrollTo = true;
                } else {
                    for (int index = 0; index < listview.getChildCount(); index++) {
                        if (((RelativeLayout) listview.getChildAt(index)).findViewById(R.id.right_data) != null) {
                            ((RelativeLayout) listview.getChildAt(index)).findViewById(R.id.right_data).scrollBy(distanceX, 0);
                        }
                    }
                    titleRight.scrollBy(distanceX, 0);
                    scrollXPos += distanceX;
                    isScrollTo = false;
                }
            }
        };
        // The scroll listener set next does nothing, but it replaces any listener left from an
        // earlier call.
        listview.setOnListener(activity, ftListener);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView abslistview, int i) {
            }

            @Override
            public void onScroll(AbsListView abslistview, int i, int i1, int i2) {
            }
        });

    }

    /**
     * Rebuilds the column titles for the current mColumnName. The first name goes to the fixed
     * first_tick_title, and the rest become TextViews in titleRight, each columnWidth wide with a
     * 1 px right margin and labelled from messageProperties with an empty fallback. Because
     * initScroller runs first, every rebuild also gets a new scroller and adapter, and the scroll
     * resets to 0.
     */
    private void initViewTitle() {
        initScroller();

        titleRight = (FinanceTickRowLayout) layout_2.findViewById(R.id.title_column);


        // Old titles are removed so that a rebuild after a rotation or a column change does not
        // add a second set.
        if (titleRight.getChildCount() != 0) {
            titleRight.removeAllViews();
        }

        titleRight.setScroller(scrollerCompat);
        titleRight.setIsTitle(true);

        int columnWidth;
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            columnWidth = (int) UICalculator.getWidth(activity) / 4;
        } else {
            columnWidth = (int) UICalculator.getWidth(activity) / 6;
        }
        /**title first**/
        TextView firstTitle = (TextView) layout_2.findViewById(R.id.first_tick_title);
        firstTitle.setTextColor(Color.WHITE);
        firstTitle.setGravity(Gravity.CENTER);
        UICalculator.setAutoText(firstTitle,
                messageProperties.getProperty(mColumnName[0], ""),
                columnWidth,
                UICalculator.getRatioWidth(activity, TEXT_SIZE));

        // Each title is tagged with its column key.
        firstTitle.setTag(mColumnName[0]);
        firstTitle.setBackgroundResource(R.drawable.title_bar);

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        linearParams.setMargins(0, 0, 1, 0);

        firstTitle.setLayoutParams(linearParams);

        for (int i = 1; i < mColumnName.length; i++) {
            TextView title = new TextView(activity);
            title.setTextColor(Color.WHITE);
            title.setGravity(Gravity.CENTER);
            UICalculator.setAutoText(title,
                    messageProperties.getProperty(mColumnName[i], ""),
                    columnWidth,
                    UICalculator.getRatioWidth(activity, TEXT_SIZE));
            title.setTag(mColumnName[i]);

            linearParams = new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            linearParams.setMargins(0, 0, 1, 0);

            title.setLayoutParams(linearParams);
            title.setCompoundDrawables(null, null, null, null);

            title.setBackgroundResource(R.drawable.title_bar);
            titleRight.addView(title);
        }
        titleRight.scrollTo(0, 0);
        scrollXPos = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isFirstQuery = true;
    }

    /**
     * A composite screen in double-window mode unregisters the observers it registered in
     * onCreateView; other screens remove the network status listener. The list's touch and scroll
     * listeners and its adapter are then detached from the list view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (isComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.STOCK_PUSH);
            if (!isCompositeChild) {
                AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
            }
        } else {
            removeNetworkStatusListener();
        }

        layout_2.setOnTouchListener(null);
        listview.setOnTouchListener(null);
        listview.setAdapter(null);
        listview.setOnScrollListener(null);
    }


    @Override
    public void onResume() {
        super.onResume();

        // A composite screen in mode 0 tells its parent with request code 105 when it resumes
        // outside the new stock detail.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && isComposite && !isNewStockDetail) {
            getParentFragment().onActivityResult(105, 0, null);
        }


    }

    /**
     * Writes the same keys onCreate reads. Item, position and list are saved only for a standalone
     * screen, because a composite screen reloads them from the composite data. LandscapeMode and
     * LimitCount are saved only in the old show mode.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("ListviewPosition", mListviewPosition);
        outState.putInt("ListviewY", mListviewY);
        outState.putInt("TransactionState", mTransactionState);
        outState.putInt("PageCount", mPageCount);
        outState.putInt("PageTotal", mTotal);
        outState.putParcelable("TransactionData", mTransactionData);
        outState.putBoolean("Flag", flag);
        outState.putInt("FirstIndex", firstIndex);
        outState.putInt("LastIndex", lastIndex);
        outState.putInt("ListCount", listCount);
        outState.putBoolean("isScrollTo", isScrollTo);
        outState.putInt("scrollYPos", scrollYPos);
        outState.putInt("scrollYTop", scrollYTop);
        outState.putInt("scrollXPos", scrollXPos);
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            outState.putBoolean("LandscapeMode", landscapeMode);
            outState.putInt("LimitCount", limitcount);
        }

        if (!isComposite) {
            outState.putParcelable("stkItem", mItemData);
            outState.putInt("ItemPosition", mItemPosition);
            outState.putParcelableArrayList("ItemSet", mItemList);
        }

    }

    /**
     * Every list and view update sent from network callbacks, observers and buttons passes through
     * this handler, which is bound to the looper of the thread that constructs the fragment. Once
     * isReleased is set, messages are reported as unhandled and do nothing.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isReleased) {
                return false;
            }
            switch (msg.what) {
                case HANDLER_WINDOW_CHANGE:
                    int beforeStatus = msg.arg1;
                    int afterStatus = msg.arg2;
                    break;
                // The progress dialog belongs to the parent fragment's host, so this case needs
                // the parent to be a BaseFragment.
                case HANDLER_PROGRESS_OFF:
                    ((BaseFragment) getParentFragment()).functionHost.dismissProgressDialog();
                    progressBar.setVisibility(View.GONE);
                    break;
                case HANDLER_PROGRESS_ON:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case HANDLER_SHOW_DIALOG:
                    DialogUtility.showSimpleAlertDialog(activity, (String) msg.obj, null)
                            .show();
                    break;
                // Replaces the whole tick list with the parsed page. In the TODAY view the page
                // bar is refreshed first, using the new mTotal.
                case HANDLER_UPDATE_DATA:
                    if (isToday) {
                        updatePage();
                    }
                    mTransactionData = (TickData) msg.obj;
                    myAdapter.setTransactionData(mTransactionData);
                    myAdapter.notifyDataSetChanged();
                    break;
                case HANDLER_PAGE_CHANGE:
                    queryTick();
                    break;
                // Runs 500 ms after a data update in the old show mode, to refresh the name and
                // flash any changed header values.
                case HANDLER_LISTVIEW_RESET:
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
                        updateTitleCode();
                        updatePushFirstView();
                    }
                    break;

                case HANDLER_PUSH_DATA:
                    updatePushFirstView();
                    break;
                // Rebuilds the columns for the current item, because the ZZ test may differ after
                // a stock change, then rebuilds the titles, scroller and adapter, then queries.
                // SET_ADAPTER is posted inside initViewTitle, so it is queued before any message
                // from this query's reply.
                case HANDLER_STOCK_CHANGE:
                    if (mItemData != null && mItemData.type != null && mItemData.marketType != null && mItemData.type.equals("ZZ") && (mItemData.marketType.equals("01") || mItemData.marketType.equals("02"))) {
                        initColumnName(true);
                    } else {
                        initColumnName(false);
                    }
                    initViewTitle();
                    queryTick();

                    break;
                // Empties the current list in place and refreshes the adapter.
                case HANDLER_LISTVIEW_CLEAR:
                    if (mTransactionData != null && mTransactionData.tick != null) {
                        mTransactionData.tick.clear();
                        myAdapter.setTransactionData(mTransactionData);
                        myAdapter.notifyDataSetChanged();
                    }
                    break;
                case HANDLER_CALLBACK_TIMEOUT:
                    if (isComposite) {
                        ((TextView) viewNotSupport.findViewWithTag("Text")).setText(messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "與伺服器交換資料逾時!"));
                        viewNotSupport.findViewWithTag("Text").setBackgroundColor(Color.BLACK);
                        viewNotSupport.findViewWithTag("Text").setVisibility(View.VISIBLE);

                    } else {
                        DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "與伺服器交換資料逾時!"), null).show();
                    }
                    break;
                case HANDLER_LAYOUT_CHANGE:
                    // When this page is not the composite's current page, a touch-down hides the
                    // layout and any other touch shows it again.
                    int pageNumber = arguments.getInt("PAGE ");
                    // 組合版滑動
                    if (pageNumber != Utility.getCompositeCurrentPage(arguments)) {
                        if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            layout_2.setVisibility(View.GONE);
                        } else {
                            layout_2.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case HANDLER_ADAPTER_DATACHANGE:
                    if (myAdapter != null)
                        myAdapter.setTransactionData(mTransactionData);
                    myAdapter.notifyDataSetChanged();
                    break;
                // Creates the adapter around whatever mTransactionData holds at this moment; later
                // updates go through setTransactionData.
                case SET_ADAPTER:
                    myAdapter = new MyAdapter(mTransactionData);
                    listview.setAdapter(myAdapter);
                    break;
                default:
                    return false;
            }

            return true;
        }
    });

    /**
     * Serves tick rows to the list: a fixed first column and a wider right part that scrolls with
     * the title. It reads the fragment's column names, scroll offset and limits directly, so it
     * must be rebuilt through SET_ADAPTER or notified after they change.
     */
    public class MyAdapter extends BaseAdapter {

        TickData transactionData;

        public MyAdapter(TickData transactionData) {
            this.transactionData = transactionData;
        }

        public void setTransactionData(TickData transactionData) {
            this.transactionData = transactionData;
        }

        @Override
        public int getCount() {
            // With a limit and more ticks than the limit, the count is the limit. Otherwise it is
            // at most listCount; with a limit and no ticks it is 3 placeholder rows; in all other
            // cases it is the tick count. Example: limit 5 with 12 ticks gives 5, and no limit
            // with listCount 20 and 12 ticks gives 12. This method also sets isShowDefaultTick,
            // which getItem and getView rely on.
            if (transactionData != null && transactionData.tick != null) {
                if (limitcount > 0 && transactionData.tick.size() > limitcount) {
                    isShowDefaultTick = false;
                    return limitcount;
                } else {
                    if (transactionData.tick.size() > listCount) {
                        return listCount;
                    } else {
                        if (limitcount > 0) {
                            if (transactionData.tick.size() == 0) {
                                isShowDefaultTick = true;
                                return 3;
                            }
                        }
                        isShowDefaultTick = false;
                        return transactionData.tick.size();
                    }
                }

            } else {
                if (limitcount > 0) {
                    isShowDefaultTick = true;
                }
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Each placeholder row is a fresh array of "--", one entry per column, built on every
            // call.
            if (limitcount > 0 && isShowDefaultTick) {
                TickData tempTickData = new TickData();
                tempString = new String[mColumnName.length];
                for (int i = 0; i < tempString.length; i++) {
                    tempString[i] = "--";
                }
                tempTickData.tick.add(0, tempString);
                return tempTickData.tick.get(0);
            } else {
                return transactionData.tick.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // A row is inflated only when none is recycled. With a limit, each row is a fifth of
            // the list height so five fill it; otherwise it has a fixed scaled height of 30. Each
            // new row's right_data gets the current scroller.
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.item_transaction_detail_classic, parent, false);

                if (limitcount == 0) {
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(activity, 30)));
                } else {
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, listview.getHeight() / 5));

                }
                ((FinanceTickRowLayout) view.findViewById(R.id.right_data)).setScroller(scrollerCompat);
                ((FinanceTickRowLayout) view.findViewById(R.id.right_data)).setIsTitle(false);
            }

            String[] itemData = (String[]) getItem(position);
            int columnWidth;
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                columnWidth = (int) UICalculator.getWidth(activity) / 4;
            } else {
                columnWidth = (int) UICalculator.getWidth(activity) / 6;
            }


            FinanceTickView firstTickView = (FinanceTickView) view.findViewById(R.id.first_tick_column);
            firstTickView.setColumnKey(mColumnName[0]);
            firstTickView.setIsTWIndexPoint(mIsTWIndexPoint);
            firstTickView.setTickData(itemData);
            firstTickView.setSTKItem(mItemData);
            firstTickView.setTextSize(UICalculator.getRatioWidth(activity, 16));
            firstTickView.setDateTextSize(UICalculator.getRatioWidth(activity, 16));
            firstTickView.setGravity(Gravity.RIGHT);

            firstTickView.bringToFront();

            // setLastVolume gets field 4 of the next row down (position + 1), or 0 when there is
            // none. With more than listCount ticks only listCount rows are shown, so position + 1
            // always exists; otherwise the bottom row gets 0.
            if (isShowDefaultTick) {
                firstTickView.setLastVolume(0L);
            } else {
                if (transactionData.tick.size() <= listCount) {
                    if (position == transactionData.tick.size() - 1) {
                        firstTickView.setLastVolume(0L);
                    } else {
                        String format = new BigDecimal((transactionData.tick.get(position + 1))[4]).toPlainString();
                        try {
                            firstTickView.setLastVolume(Long.parseLong(format));
                        } catch (NumberFormatException e) {
                            // A decimal such as 12.50 prints as "12.50" through toPlainString,
                            // fails parseLong, and is cut at the dot to 12.
                            e.printStackTrace();
                            firstTickView.setLastVolume(Long.parseLong(format.substring(0, format.indexOf("."))));
                        }
                    }
                } else {
                    String format = new BigDecimal((transactionData.tick.get(position + 1))[4]).toPlainString();
                    try {
                        firstTickView.setLastVolume(Long.parseLong(format));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        firstTickView.setLastVolume(Long.parseLong(format.substring(0, format.indexOf("."))));
                    }
                }
            }

            RelativeLayout.LayoutParams firstParams = new RelativeLayout.LayoutParams(columnWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
            firstTickView.setLayoutParams(firstParams);

            FinanceTickView tickView = (FinanceTickView) view.findViewById(R.id.tick_column);
            // Passes every column name except the first. Example: [DATE, BUY, SELL] prints as
            // "[DATE, BUY, SELL]"; splitting once on ", " leaves "BUY, SELL]", and cutting at "]"
            // and splitting again gives BUY and SELL. It needs at least two column names.
            tickView.setColumnKey(Arrays.toString(mColumnName).split(", ", 2)[1].split("]")[0].split(", "));
            tickView.setIsTWIndexPoint(mIsTWIndexPoint);
            tickView.setTickData(itemData);
            tickView.setSTKItem(mItemData);
            tickView.setTextSize(UICalculator.getRatioWidth(activity, 16));
            tickView.setDateTextSize(UICalculator.getRatioWidth(activity, 16));
            tickView.setGravity(Gravity.RIGHT);

            // Applies the same last-volume rule as the first column.
            if (isShowDefaultTick) {
                tickView.setLastVolume(0L);
            } else {
                if (transactionData.tick.size() <= listCount) {
                    if (position == transactionData.tick.size() - 1) {
                        tickView.setLastVolume(0L);
                    } else {
                        String format = new BigDecimal((transactionData.tick.get(position + 1))[4]).toPlainString();
                        try {
                            tickView.setLastVolume(Long.parseLong(format));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            tickView.setLastVolume(Long.parseLong(format.substring(0, format.indexOf("."))));
                        }
                    }
                } else {
                    String format = new BigDecimal((transactionData.tick.get(position + 1))[4]).toPlainString();
                    try {
                        tickView.setLastVolume(Long.parseLong(format));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        tickView.setLastVolume(Long.parseLong(format.substring(0, format.indexOf("."))));
                    }
                }
            }
            // The right part is wide enough for every column except the first, for example 7 * 270
            // = 1890 for 8 columns in portrait on a screen 1080 wide.
            int width = (mColumnName.length - 1) * columnWidth;
            ((RelativeLayout.LayoutParams) ((FinanceTickRowLayout) view.findViewById(R.id.right_data)).getLayoutParams()).width = width;
            ((LinearLayout.LayoutParams) tickView.getLayoutParams()).width = width;
            firstTickView.invalidate();
            tickView.invalidate();

            // Each row is moved to the shared offset; when scrollXPos is 0, the scroller's current
            // X is used instead.
            if (scrollXPos != 0) {
                ((FinanceTickRowLayout) view.findViewById(R.id.right_data)).scrollTo(scrollXPos, 0);
            } else {
                ((FinanceTickRowLayout) view.findViewById(R.id.right_data)).scrollTo(scrollerCompat.getCurrX(), 0);
            }

            view.setBackgroundColor(Color.BLACK);
            return view;
        }
    }

    /**
     * Called with each pushed item. It stores the item and schedules a header flash in the old
     * show mode without a row limit. For a composite screen in the realtime state, it copies the
     * pushed ticks and merges them on the UI thread; nothing is merged while the current list is
     * null.
     */
    @Override
    public void pushStock(STKItem newStock, STKItem oldStock) {
        mItemData = newStock;
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && limitcount==0){
            handler.sendEmptyMessage(HANDLER_PUSH_DATA);
        }
        if (mTransactionData.tick != null) {
            if (mTransactionState != TRANSACTION_ALL && isComposite && newStock != null && newStock.tick != null && newStock.tick.size() > 0) {

                // The ticks are copied into a new list before the merge is posted, and any entry
                // that throws on get is skipped.
                final ArrayList<String[]> temTick = new ArrayList<>();
                for (int i = 0; i < newStock.tick.size(); i++) {
                    try {
                        final String[] temp = newStock.tick.get(i);
                        temTick.add(temp);

                    } catch (Exception e) {

                    }
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTickData(temTick);

                    }
                });
            }

        }
    }

    /**
     * Applies the current item again. In the old show mode it sets the bottom menu for the
     * orientation and rebuilds the info bar, then hides the header under a row limit or clears and
     * refills it. It always ends by posting HANDLER_STOCK_CHANGE, which rebuilds the columns and
     * queries.
     */
    @Override
    public void refreshData() {

        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            if (landscapeMode) {
                functionHost.setBottomMenuEnable(false);
            } else {
                functionHost.setBottomMenuEnable(true);
            }
            if (mItemData != null && limitcount == 0) {
                getStockInfoLayout();
            }
            if (limitcount > 0) {
                viewStockInfo = (LinearLayout) layout_2.findViewById(R.id.view_stock_info);
                viewStockInfo.setVisibility(View.GONE);
                layout_2.findViewById(R.id.layout_firstview).setVisibility(View.GONE);
            } else {
                updateTitleCode();
                clearFirstView();
                updatePushFirstView();
            }
            // setFirstView binds all three header values to the item again and resets the push
            // cache; an exception here is printed and otherwise ignored.
            if (mItemData != null) {
                try {
                    setFirstView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        handler.sendEmptyMessage(HANDLER_STOCK_CHANGE);
    }

    /**
     * Detaches the three header text views from any item.
     */
    private void clearFirstView() {

        tv_time.setSTKItem(null);
        tv_deal.setSTKItem(null);
        tv_updn.setSTKItem(null);

    }

    /**
     * Compares the pushed item with the cached time string, deal and change. For each value that
     * differs, it plays the fade animation on that value's underline and binds the text view
     * again. Deal and change are skipped while the cache holds null, so right after setFirstView
     * only the time can flash; the cache is then updated for the next push.
     */
    private void updatePushFirstView() {

        if (mItemData != null) {
            String nowTime = String.format("%s:%s:%s", mItemData.hour, mItemData.minute, mItemData.second);
            if (!lastPushTime.equals(nowTime)) {
                Utility.doPushAnimation(activity, tv_time_under, R.anim.push_fade_in_out);

                tv_time.setSTKItem(mItemData);
                tv_time.invalidate();
            }
            if (mTempItemData.deal != null && !mTempItemData.deal.equals(mItemData.deal)) {
                Utility.doPushAnimation(activity, tv_deal_under, R.anim.push_fade_in_out);

                tv_deal.setSTKItem(mItemData);
                tv_deal.invalidate();
            }
            if (mTempItemData.upDnPrice != null && !mTempItemData.upDnPrice.equals(mItemData.upDnPrice)) {
                Utility.doPushAnimation(activity, tv_updnl_under, R.anim.push_fade_in_out);
                tv_updn.setSTKItem(mItemData);
                tv_updn.invalidate();
            }
            lastPushTime = nowTime;
            mTempItemData.deal = mItemData.deal;
            mTempItemData.upDnPrice = mItemData.upDnPrice;

        }
    }

    /**
     * Sets the shared static listener used by the previous/next stock buttons; passing null makes
     * those buttons do nothing.
     */
    public static void setIChangeStockListener(IChangeStock listener) {
        iChangeStock = listener;
    }

    /**
     * Entry point for observer updates. On a window change a child screen only records the new
     * state, while a parent also posts HANDLER_WINDOW_CHANGE with the before and after states. A
     * window touch is forwarded with its config bundle to HANDLER_LAYOUT_CHANGE.
     */
    @Override
    public void updateChange(EnumSet.ObserverType type, Bundle data, Bundle config) {
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            if (isCompositeChild) {
                mWindowState = data.getInt("AFTER_STATUS");
            } else {
                Message message = new Message();
                message.what = HANDLER_WINDOW_CHANGE;
                message.arg1 = data.getInt("BEFORE_STATUS");
                message.arg2 = data.getInt("AFTER_STATUS");
                mWindowState = message.arg2;
                handler.sendMessage(message);
            }
        } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
            Message message = new Message();
            message.what = HANDLER_LAYOUT_CHANGE;
            message.setData(config);
            handler.sendMessage(message);
        }
    }


    /**
     * 即時成交回傳
     *
     * @param transactionData 即時成交資料
     */
    private void updateTickData(ArrayList<String[]> transactionData) {
        // Pushes that arrive before the pending query's reply are dropped.
        if (!isQueryEnd) {
            return;
        }
        if (transactionData != null) {
            // More than 101 pushed rows replace the list with the first 101 of them.
            if (transactionData.size() > 101) {
                mTransactionData.tick.clear();
                for (int i = 0; i < 101; i++) {
                    mTransactionData.tick.add(transactionData.get(i));
                }
            } else {
                // Otherwise, rows newer than the current head are put on top. The time is field 6
                // for a ZZ item and field 4 for other items, compared as a long.
                int timeIndex = mIsTWIndexPoint ? 6 : 4;
                long nowTime = 0;
                // With an empty list nowTime stays 0, so every row with a positive time counts as
                // newer.
                if (mTransactionData.tick.size() > 0) {
                    String[] data = mTransactionData.tick.get(0);
                    if (data != null) {
                        nowTime = Long.parseLong(data[timeIndex]);
                    }
                }

                // Scanning from the end finds the highest index whose time is greater than the
                // head's, so the pushed list is treated as newest first. Rows pos down to 0 are
                // then each inserted at the front, which keeps their pushed order. Example: a head
                // time of 93000 and pushed times 93005, 93003 and 92959 give pos 1, so the list
                // starts 93005, 93003, 93000. A row whose time fails to parse is skipped.
                int pos = -1;
                if(!transactionData.isEmpty()) {
                    for (int i = transactionData.size() - 1; i >= 0; i--) {
                        try {
                            if (Long.parseLong(transactionData.get(i)[timeIndex]) > nowTime) {
                                pos = i;
                                break;
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                if (pos >= 0) {
                    for (int i = pos; i >= 0; i--) {
                        if(i<transactionData.size()) {
                            mTransactionData.tick.add(0, transactionData.get(i));
                        }
                    }
                }
                // The list is trimmed back to 101 rows from the tail.
                if (mTransactionData.tick.size() > 101) {
                    for (int i = mTransactionData.tick.size() - 1; i >= 101; i--) {
                        mTransactionData.tick.remove(i);
                    }
                }
            }
        }

        // The adapter is refreshed on every call that passes the isQueryEnd check.
        handler.sendEmptyMessage(HANDLER_ADAPTER_DATACHANGE);
    }

    /**
     * Refreshes the info bar name with the same code suffix rule as getStockInfoLayout; it does
     * nothing before that bar exists.
     */
    private void updateTitleCode() {

        if (mTextStockID != null && mItemData != null)
            mTextStockID.setText(mItemData.name + (mItemData.marketType != null && !mItemData.marketType.equals("10") ? "("+mItemData.code+")" : ""));
    }


    /**
     * Only replaces the item and redraws nothing; later calls such as refreshData use it.
     */
    @Override
    public void setSTKItem(STKItem item) {
        mItemData = item;
    }


}
