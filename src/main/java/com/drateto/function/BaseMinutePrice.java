/*
 * Keeps a per-price volume table for one stock up to date. A standalone fragment starts by
 * querying the stock snapshot, and that reply triggers the deal-volume query; a composite fragment
 * goes to the deal-volume query directly. The deal-volume reply fills priceItems, and ticks then
 * come from the stock already held or from a tick query. mergeTicks adds the leading ticks newer
 * than the totalVolume watermark into their price rows, and calculateTotal derives the volume
 * traded at the latest price. Callbacks and push methods mostly post codes to handler rather than
 * touching views, and each reply is checked against the package number stored when its request was
 * sent.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.PriceItem;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.variable.object.TickItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceTickView;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

/**
 * Fragment that lists traded volume per price level for one stock, built from a deal-volume query
 * and then extended by tick data, both from the query and from push updates. All UI changes are
 * funnelled through the handler's message codes. The classic layout (showMode 0, not inNewStockDetail, not
 * oddLot) adds a header row.
 */
public class BaseMinutePrice extends BaseFragment implements IObserver {
    protected View rootView;                                    //xml root
    protected RelativeLayout mainLayout;
    protected RelativeLayout progressLayout;                    //等待畫面
    protected RelativeLayout errorLayout;                       //錯誤訊息
    protected ListView listView;                                //分價量列表
    protected CustomAdapter adapter;                            //自訂義的適配器
    /**
     * Saved to instance state and restored with setSelectionFromTop when the view is built. The
     * scroll listener updates it only when scrolling settles (state 0), while scrollTop is updated
     * on every state change.
     */
    protected int scrollPosition = 0;                   //記錄位置
    protected int scrollTop = 0;                        //記錄top
    protected DratetoDialog sortDialog;
    /**
     * Selects the local order: 0 is price high to low, 1 is price low to high, 2 is volume high to
     * low and 3 is volume low to high. This numbering matches the order of sortOptions, so the
     * dialog position can be stored here as it stands.
     */
    protected int sortMode = 0;//排序模式
    /**
     * Copy of sortMode that survives recreation under "tmpSort". applySort refreshes it, and
     * onCreate copies it back into sortMode.
     */
    protected int sortIndex;
    /**
     * Mirror of sortType that is saved under "tmpSortType" and copied back into sortType in
     * onCreate.
     */
    String savedSortType;

    /**
     * Dialog labels built in onCreate. Their order is the contract for sortMode values 0 to 3.
     */
    String[] sortOptions;
    
    /**
     * One twentieth of the screen height from UICalculator.getHeight. Every list row uses it, and
     * updateView multiplies it by the row count to report the list height.
     */
    int rowHeight;
    
    // layout
    protected LinearLayout headerLayout;
    /**
     * Allocated only for the classic layout in onCreateView, and filled by the CustomAdapter
     * constructor under the same condition. Index 3 reuses the width of index 0.
     */
    protected int[] columnWidths;
    protected String[] columnTitles;
    
    /**
     * The three underline views are created invisible in setFirstView and flashed by
     * updatePushFirstView when time, deal or up/down changes.
     */
    protected View stockInfoView, timeUnderline, dealUnderline, updnUnderline;
    protected DratetoTextView timeText, dealText, updnText;
    protected LinearLayout firstViewLayout;
    /**
     * Holds the last deal and upDnPrice that updatePushFirstView saw. setFirstView creates it, so
     * the header update needs setFirstView to have run first.
     */
    protected STKItem prevStock;

    /**
     * List offset used only when the "NewStockDetail" argument is set. getView adds it to each row
     * position so that a MAX_DEAL_COUNT window around the deal price is shown.
     */
    private int startPosition;  //記錄開始顯示的index
    /**紀錄個股交易的資料**/
    protected TickData tickData;                                    //成交資料
    /**
     * Parsed from the stock by case 5, setSTKItem and updateStockValues. setPriceColor reads the
     * limit prices, and getStartPosition reads dealPrice.
     */
    protected double highPrice, lowPrice, openPrice, dealPrice,
            prevClosePrice, upLimitPrice, downLimitPrice;//開高低收價
    /**
     * Tick rows ordered newest first. Index 3 is read as price and index 4 as cumulative volume by
     * calculateTotal and by the odd-lot text in getView; pushStock prepends to it.
     */
    ArrayList<String[]> tickList = new ArrayList<>();                        //存放目前資料欄位
    /**
     * One entry per price level. The adapter receives a shallow clone through setPriceData, so it
     * shares the PriceItem objects but not the list itself.
     */
    ArrayList<PriceItem> priceItems = new ArrayList<>();        //存放目前資料欄位
    /**
     * Upper bound for every row's progress bar. It is -1 until deal data or merged ticks supply a
     * value, and loadDealData resets it.
     */
    long maxVolume = -1;
    STKItem stock;
    TickData dealData;
    /**
     * Cumulative traded volume already reflected in priceItems. A tick whose index 4 is larger
     * than this value counts as new in mergeTicks and pushStock.
     */
    long                    totalVolume;
    long                    prevVolume = 0;
    /**
     * Volume shown on the row whose price equals the current deal. It is set by calculateTotal, or
     * by updateStockValues from startDay.
     */
    double                  combinedVolume;
    /**
     * Toggled between "D" and "d" by applySort and sent with the next deal-volume query. The local
     * order comes only from sortMode.
     */
    String sortType = "D";

    /**
     * The value -999 means no request is pending. Each callback compares the reply's packageNo
     * with these values, and changeStock resets all three so that late replies for the previous
     * stock are not processed.
     */
    protected int dealVolPackageNo = -999;// 分價量封包No
    protected int tickPackageNo = -999;// tick封包No
    protected int stockPackageNo = -999;// 個股查詢封包No
    // function支援與否
    protected boolean notSupported = false;

    /**
     * pushStock merges pushed ticks only after a tick reply has filled tickList. refreshData
     * clears it again.
     */
    private boolean isQueryTick = false;                //是否已查詢過tick
    /**
     * Stores the "hour:minute:second" string of the last header update, so the time underline
     * flashes only when the time changes.
     */
    protected String lastTimeKey = "";          //上一次時間的key
    private int FLASH_LINE_HEIGHT = 5; 				// 閃爍狀態線條高度
    private final int FLASH_LINE_COLOR = 0xFFFF23FF; 	// 閃爍狀態線條顏色
    /**
     * Caps the row count in NewStockDetail mode and sets the window size that getStartPosition
     * centres.
     */
    private int MAX_DEAL_COUNT = 100;//最大的成交筆數
    public BaseMinutePrice() {
    }

    /**
     * Chosen by the "IsOddLotView" argument or saved state. It switches every read to the odd-lot
     * fields and adds ".OD" to request codes outside RDX.
     */
    protected boolean oddLot = false;  //目前是否是odd lot view

    /**
     * Both callbacks are empty. queryStock adds this observer to NetworkManager at most once, and
     * onDestroyView removes it.
     */
    protected com.drateto.network.IObserver networkObserver = new com.drateto.network.IObserver() {
        @Override
        public void pushAlarm(String type, String message, byte[] data) {
        }

        @Override
        public void pushMessage(String type, String message) {
        }
    };

    /**
     * Codes: 0 ends loading, 1 shows progress, 4 runs init, 5 reloads price fields, 6 is consumed
     * with no action, 7 redraws the list, 8 shows the error text in msg.obj, 9 re-sorts and 10
     * empties the list.
     */
    protected Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Ends a loading phase. The classic layout closes the parent's progress dialog
                // here, and a NewStockDetail view shows its not-supported text instead of the
                // list.
                case 0:
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !inNewStockDetail && !oddLot) {
                        ((BaseFragment) getParentFragment()).ownerFunction.dismissProgressDialog();
                    }
                    if (inNewStockDetail) {
                        setNotSupportView(null);
                        mainLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                    } else {
                        mainLayout.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                    }
                    progressLayout.setVisibility(View.GONE);
                    return true;
                // NewStockDetail views never switch to the progress layout, so their list or error
                // stays in place during a query.
                case 1:
                    if (inNewStockDetail) {
                        return true;
                    }
                    mainLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    return true;
                case 4:
                    init();
                    return true;
                case 5:
                    // transValueString turns a missing value into "0", so it is parsed as 0.
                    if (stock.error == null) {
                        // Odd-lot views read the intraday odd-lot open, high, low and deal.
                        // Previous close and both limits come from the same fields in both modes.
                        if (oddLot) {
                            openPrice = Double.parseDouble(CommonUtility.transValueString(stock.oddIntraOpen));
                            highPrice = Double.parseDouble(CommonUtility.transValueString(stock.oddIntraHi));
                            lowPrice = Double.parseDouble(CommonUtility.transValueString(stock.oddIntraLow));
                            dealPrice = Double.parseDouble(CommonUtility.transValueString(stock.oddIntraDeal));
                            prevClosePrice = Double.parseDouble(CommonUtility.transValueString(stock.yClose));
                            upLimitPrice = Double.parseDouble(CommonUtility.transValueString(stock.upPrice));
                            downLimitPrice = Double.parseDouble(CommonUtility.transValueString(stock.downPrice));
                        } else {
                            openPrice = Double.parseDouble(CommonUtility.transValueString(stock.open));
                            highPrice = Double.parseDouble(CommonUtility.transValueString(stock.hi));
                            lowPrice = Double.parseDouble(CommonUtility.transValueString(stock.low));
                            dealPrice = Double.parseDouble(CommonUtility.transValueString(stock.deal));
                            prevClosePrice = Double.parseDouble(CommonUtility.transValueString(stock.yClose));
                            upLimitPrice = Double.parseDouble(CommonUtility.transValueString(stock.upPrice));
                            downLimitPrice = Double.parseDouble(CommonUtility.transValueString(stock.downPrice));
                        }
                    }
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !inNewStockDetail && !oddLot) {
                        updatePushFirstView();
                    }
                    return true;
                case 6:
                    return true;
                // Posted after every merge or total calculation. It rebuilds the adapter data and
                // makes the list the visible layer.
                case 7:
                    updateView();
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !inNewStockDetail && !oddLot) {
                        updatePushFirstView();
                    }
                    mainLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    return true;
                // A null obj becomes "", which setNotSupportView shows with DEAL_VOL_EXTRA_TITLE
                // appended, or alone in NewStockDetail.
                case 8:
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !inNewStockDetail && !oddLot) {
                        ((BaseFragment) getParentFragment()).ownerFunction.dismissProgressDialog();
                    }
                    setNotSupportView(msg.obj != null ? msg.obj.toString() : "");
                    progressLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    return true;
                case 9:
                    applySort();
                    return true;
                // setSTKItem posts this code when the classic layout switches stock. It empties
                // the shared list and pushes the empty copy to the adapter.
                case 10:
                    if (priceItems != null) {
                        priceItems.clear();
                    }
                    adapter.setPriceData(priceItems);
                    adapter.notifyDataSetChanged();
                    return true;
                default:
                    return false;
            }
        }
    });

    /**
     * On a fresh start the stock comes from composite data when inComposite is set, and otherwise from the
     * "stkItem" argument. On recreation it comes from saved state. inNewStockDetail is always re-read from the
     * arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            if (inComposite) {
                stock = Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);

            } else {
                stock = configArgs.getParcelable("stkItem");
            }

            // Fresh-start defaults: price high to low, type "D", top of the list.
            sortIndex = 0;
            savedSortType = "D";
            scrollPosition = 0;
            scrollTop = 0;
            inNewStockDetail = configArgs.getBoolean("NewStockDetail");
            oddLot = configArgs.getBoolean("IsOddLotView", false);
        } else {
            stock = savedInstanceState.getParcelable("stkItem");
            sortIndex = savedInstanceState.getInt("tmpSort");
            savedSortType = savedInstanceState.getString("tmpSortType");
            scrollPosition = savedInstanceState.getInt("scrollPos");
            scrollTop = savedInstanceState.getInt("scrollTop");
            oddLot = savedInstanceState.getBoolean("IsOddLotView", false);
        }
        inNewStockDetail = configArgs.getBoolean("NewStockDetail");
        // The restored sortIndex becomes the active sortMode, so the order picked before
        // recreation still applies.
        sortMode = sortIndex;
        sortType = savedSortType;
        // Both start empty so that callbacks and pushStock can assign their tick field without a
        // null check.
        dealData = new TickData();
        tickData = new TickData();
        messageProps = CommonUtility.getMessageProperties(ownerActivity);
        configProps = CommonUtility.getConfigProperties(ownerActivity);


        // The order here must match the positions that onSingleTapConfirmed turns into sortMode 0
        // to 3.
        sortOptions = new String[]{
                messageProps.getProperty("DEAL_VOL_PRICE_H_L", "價 大->小"),
                messageProps.getProperty("DEAL_VOL_PRICE_L_H", "價 小->大"),
                messageProps.getProperty("DEAL_VOL_VOL_H_L", "量 大->小"),
                messageProps.getProperty("DEAL_VOL_VOL_L_H", "量 小->大"),
        };
        rowHeight = (int) (UICalculator.getHeight(ownerActivity) / 20.0F);
    }

    /**
     * 供子類別覆寫
     */
    void setupViews() {
    }

    /**
     * 供子類別覆寫
     */
    void setupClassicView() {
    }

    /**
     * Inflates fragment_deal_vol and connects the list to an adapter over priceItems, then
     * restores the scroll position. A standalone fragment also starts the base network listener,
     * and a composite one outside multiple-window mode registers for window change and touch
     * events.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        messageProps = CommonUtility.getMessageProperties(ownerActivity);
        configProps = CommonUtility.getConfigProperties(ownerActivity);

        if(!inComposite){
            openNetworkListener(inflater, container, savedInstanceState);
        }

        if (inComposite && CommonInfo.showMode != CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
        rootView = inflater.inflate(R.layout.fragment_deal_vol, container, false);
        if (CommonUtility.isLayoutResponseDebug(ownerActivity))CommonUtility.showLayoutResponseTime("BaseMinutePrice", rootView);

        mainLayout = (RelativeLayout) rootView.findViewById(R.id.minute_price_main);
        // Subclass hook. It runs after mainLayout is looked up but before the progress and error
        // layouts are.
        setupViews();
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.minute_price_progress);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.minute_price_error);

        // Classic header titles: price, two blank middle columns and volume, so columnWidths gets
        // four slots.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !inNewStockDetail && !oddLot) {
            columnTitles = new String[]{
                    messageProps.getProperty("CLASSIC_DEAL_VOL_PRICE", "成價"),
                    " ",
                    " ",
                    messageProps.getProperty("CLASSIC_DEAL_VOL_VOL", "成量")};
            columnWidths = new int[columnTitles.length];
        }

        listView = (ListView) rootView
                .findViewById(R.id.minute_price_listview);
        listView.setContentDescription("分價量表圖表");
        listView.requestFocus();
        listView.setClipChildren(false);
        listView.setDividerHeight(0);
        // The constructor writes into columnWidths in classic mode, so the array must exist before
        // this point.
        adapter = new CustomAdapter(ownerActivity);

        // The adapter reports zero rows while its stock is null, so the stock is set before the
        // list sees the adapter.
        adapter.setItemData(stock);
        adapter.setPriceData(priceItems);
        listView.setAdapter(adapter);
        listView.setSelectionFromTop(scrollPosition, scrollTop);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == 0) {
                    scrollPosition = listView.getFirstVisiblePosition();
                }
                if (priceItems != null) {
                    // The pixel offset of the first visible child lets setSelectionFromTop restore
                    // a partly scrolled row, not only the row index.
                    View v = listView.getChildAt(0);
                    scrollTop = (v == null) ? 0 : v.getTop();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(R.drawable.null_list_selector);
        // Single tap opens the sort dialog and double tap requests a window change; see
        // GestureWindowListView.
        final GestureDetector detector = new GestureDetector(ownerActivity,
                new GestureWindowListView());

        // Touch gestures are attached only outside the classic layout; getView also skips per-row
        // listeners in that layout.
        if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION || inNewStockDetail || oddLot) {
            listView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return detector.onTouchEvent(event);
                }
            });
        }
        listView.setSelectionFromTop(scrollPosition, scrollTop);

        // setFirstView creates stockIdText, the header texts, the underlines and prevStock, which
        // updateTitleCode and updatePushFirstView read later.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !inNewStockDetail && !oddLot) {
            setupClassicView();
            setFirstView();
            updateTitleCode();
        }

        if (inNewStockDetail) {
            listView.setFocusable(false);
            listView.setFocusableInTouchMode(false);
        }
        return rootView;
    }

    /**
     * The keys written here are the ones onCreate reads back when savedInstanceState is present.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tmpSort", sortIndex);
        outState.putString("tmpSortType", savedSortType);
        outState.putInt("scrollPos", scrollPosition);
        outState.putInt("scrollTop", scrollTop);
        outState.putParcelable("stkItem", stock);
        outState.putBoolean("IsOddLotView", oddLot);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes when not composite, in classic mode, or when a one-time "Reload" flag is set,
        // which is then cleared. It does not refresh for inNewStockDetail or odd lots.
        if ((!inComposite || CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION || configArgs.getBoolean("Reload")) && !inNewStockDetail && !oddLot) {
            if (configArgs.containsKey("Reload")) {
                configArgs.putBoolean("Reload", false);
            }
            // Rebuilding the header resets prevStock, so the next header update compares against
            // empty values.
            if (stock != null) {
                try {
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !inNewStockDetail && !oddLot)
                        setFirstView();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            // stock.code is read here only when stock is set.
            if (stock != null && NetworkManager.getInstance().isConnect(
                    PublishTelegram.getInstance().getServerName(stock.code, true))) {
                // In the classic layout this path only rebuilds the header and does not re-query.
                // Other modes re-query only when the server named for the stock code is connected.
                if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION)
                    init();
            }
        }

        // Classic composite views and odd-lot views send request code 105 to the parent on every
        // resume.
        if (
                (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && inComposite && !inNewStockDetail)
                        || oddLot) {
            getParentFragment().onActivityResult(105, 0, null);
        }


    }

    /**
     * Hides the action bar in the classic layout or in NewStockDetail. A medium frame in
     * multiple-window composite mode then reports its "FunctionCode" to the parent with request
     * code 1.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if ((CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION || inNewStockDetail) && getActionBar() != null)
            getActionBar().hide();
        if (inComposite && CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW
                && configArgs.getBoolean("Medium")) {
            Intent intent = new Intent();
            intent.putExtra("FunctionCode", configArgs.getString("FunctionCode"));
            getParentFragment().onActivityResult(
                    1, 0,
                    intent);
        }
    }

    /**
     * Sets listenNetwork before calling BaseFragment.onCreateView, so the base class starts
     * listening; the view it returns is not used.
     */
    protected void openNetworkListener(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        listenNetwork = true;
        super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Removing queued messages stops codes posted by late callbacks from touching views that no
     * longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (inComposite) {
            AppInfo.observer.removeObserver(this,
                    EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.removeObserver(this,
                    EnumSet.ObserverType.WINDOW_TOUCH);
        }
        NetworkManager.getInstance().removeObserver(networkObserver);
        handler.removeCallbacksAndMessages(null);

    }

    /**
     * callback 查詢tick(GETTICK).
     */
    private ICallback queryTickcallback = new ICallback() {
        @Override
        public void callback(TelegramData data) {
            // A reply for another request still ends the classic loading state, but its data is
            // not read.
            if (data.packageNo != tickPackageNo) {// 判斷是否為本次request
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !inNewStockDetail && !oddLot) {
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
                return;
            }
            if (data.peterCode == 0 && data.gatewayCode == 0) {
                TickData tmpData = new TickData();
                tmpData = ParserTelegram.parseGETTICK(CommonUtility.copyByteArray(data.content), oddLot);
                if (tmpData != null) {
                    // tickData feeds mergeTicks, while the tickList copy feeds calculateTotal and
                    // the odd-lot tick text in getView.
                    tickData = tmpData;
                    tickList = new ArrayList<String[]>(tickData.tick);
                    mergeTicks();
                    calculateTotal();
                    isQueryTick = true;

                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION)
                        if (inNewStockDetail || oddLot) {
                        } else {
                            Message msg = new Message();
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }
                }
            } else {

                // The error text carries both codes, for example "gatewayCode=0\npeterCode=3", and
                // setNotSupportView shows it through its last branch.
                String message = String.format("gatewayCode=%s\npeterCode=%s",
                        Integer.toString(data.gatewayCode),
                        Integer.toString(data.peterCode));
                Message msg = new Message();
                msg.what = 8;
                msg.obj = message;
                handler.sendMessage(msg);
            }


        }

        // The key "HANDLER_CALLBACK_TIMEOUT" makes setNotSupportView show the server timeout text.
        @Override
        public void callbackTimeout() {
            Message msg = new Message();
            msg.what = 8;
            msg.obj = "HANDLER_CALLBACK_TIMEOUT";
            handler.sendMessage(msg);
        }
    };

    /**
     * JSON tick reply for the RDX path. Unlike the binary callback, it ignores stale replies
     * without posting code 0 and does not run calculateTotal, so combinedVolume keeps its value
     * from updateStockValues.
     */
    private ICallback queryTickcallbackV3 = new ICallback() {
        @Override
        public void callback(TelegramData data) {
            if (data.packageNo != tickPackageNo) {// 判斷是否為本次request
                return;
            }
            if (data.peterCode == 0 && data.gatewayCode == 0) {
                TickData tmpData = new TickData();
                tmpData = ParserTelegram.parseTickV3(data.json, stock);
                if (tmpData != null) {
                    tickData = tmpData;
                    // The parsed tick list may be null, and an empty tickList is used in that
                    // case, so mergeTicks and getView still have a list.
                    tickList = tickData.tick != null ? new ArrayList<String[]>(tickData.tick) : new ArrayList<String[]>();
                    mergeTicks();
                    isQueryTick = true;
                }
            } else {

                String message = String.format("gatewayCode=%s\npeterCode=%s",
                        Integer.toString(data.gatewayCode),
                        Integer.toString(data.peterCode));
                Message msg = new Message();
                msg.what = 8;
                msg.obj = message;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void callbackTimeout() {
            Message msg = new Message();
            msg.what = 8;
            msg.obj = "HANDLER_CALLBACK_TIMEOUT";
            handler.sendMessage(msg);
        }
    };

    /**
     * Needs stock to be set, because both server names are derived from stock.code.
     */
    @Override
    protected void handleNetworkStatus(NetworkStatus event) {
        // Status 0 on the server named for the code with flag true triggers a full refresh. On the
        // server named with flag false, a standalone fragment re-registers the code for push. Any
        // other status ends loading with code 0.
        if (event.status == 0) {
            PublishTelegram pt = PublishTelegram.getInstance();
            if (event.serverName.equals(pt.getServerName(stock.code, true))) {
                refreshData();
            } else if (event.serverName.equals(pt.getServerName(stock.code, false))
                    && !inComposite) {
                pt.register(pt.getServerName(stock.code, false), stock.code);
            }
        } else {
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    /**
     * Picks the first list index to show so that the current deal price falls within the visible
     * MAX_DEAL_COUNT window. It only searches when the list is longer than MAX_DEAL_COUNT.
     * With 100 per page, a deal price at index 300 of 500 gives 300 - 50 - 1 = 249. At index 480
     * of 500, which is near the bottom, it gives 500 - 100 = 400. A deal price below index 50,
     * or one not found, gives 0.
     */
    private int getStartPosition() {
        int position = 0;
        int dealPosition = -1;

        int priceItemsSize = priceItems.size();
        int listViewCount = MAX_DEAL_COUNT;
        if (priceItemsSize > listViewCount) {
            for (int i = 0; i < priceItems.size(); i++) {
                // The match uses exact double equality, so dealPrice must parse to the same value
                // as the row's original deal string.
                if (priceItems.get(i).deal == dealPrice) {
                    dealPosition = i;
                    break;
                }
            }
        }
        if (dealPosition >= 0) {
            if (dealPosition >= MAX_DEAL_COUNT / 2) {
                //當成交價比較靠近底部時需剩100筆
                if (dealPosition > priceItemsSize - MAX_DEAL_COUNT / 2) {
                    position = priceItemsSize - MAX_DEAL_COUNT;
                } else {
                    //當成交價在中間時
                    position = dealPosition - MAX_DEAL_COUNT / 2 - 1;
                }
            }
        }

        // The bottom-window formula goes negative when the list is shorter than MAX_DEAL_COUNT,
        // so the result is clamped to 0.
        return position >= 0 ? position : 0;
    }

    /**
     * Does nothing when stock is null. An error, type "ZZ" or marketType "05" leads to the
     * not-supported view. Composite fragments query deal volume with the stock they already hold,
     * and standalone fragments show progress and query the stock first, whose reply continues the
     * chain.
     */
    protected void init() {
        if (stock != null) {
            //檢查是否有回傳錯誤訊息
            if (stock.error != null) {
                setNotSupportView("ERROR");
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !inNewStockDetail && !oddLot) {
                    ((BaseFragment) getParentFragment()).ownerFunction.dismissProgressDialog();
                }
            } else if (stock.type != null && stock.type.equals("ZZ")) {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !inNewStockDetail && !oddLot) {
                    ((BaseFragment) getParentFragment()).ownerFunction.dismissProgressDialog();
                }
                setNotSupportView("05");
            } else if (stock.marketType != null
                    && stock.marketType.equals("05")) {
                if (stock.marketType.equals("05")) {
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
                        ((BaseFragment) getParentFragment()).ownerFunction.dismissProgressDialog();
                    }
                    setNotSupportView("05");
                }
            } else {

                if (inComposite) {
                    // An embedded detail view needs function code "100030" in the pop-menu codes;
                    // otherwise it shows its not-supported text.
                    if (inNewStockDetail && !checkDealVolumeSupportV2()) {
                        setNotSupportView(null);
                    } else {
                        updateStockValues();
                        queryDealVolume();
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                    queryStock();
                }

            }
        }
    }

    /**
     * Returns true only when CommonUtility.getPopMenuCode lists "100030" for this stock. A null
     * array or any exception gives false.
     */
    private boolean checkDealVolumeSupportV2() {
        boolean ret = false;
        try {
            String[] fucCodes
                    = CommonUtility.getPopMenuCode(ownerActivity, stock.type, stock.marketType, stock.code);
            if (fucCodes != null) {
                for (int i = 0; i < fucCodes.length; i++) {
                    if (fucCodes[i].equals("100030")) {
                        ret = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    //查詢分價量
    protected void queryDealVolume() {
        // The classic layout relies on the parent's progress dialog and does not show its own
        // progress layout.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !inNewStockDetail && !oddLot) {
        } else {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
        if (stock != null) {
            // Without a code or market type no request is sent, and code 0 ends loading.
            if (stock.code == null || stock.marketType == null) {
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
            } else {
                // RDX sends a JSON request that is answered by queryDealVolV3. Otherwise a binary
                // request goes to the code's server and is answered by queryDealVol, with ".OD"
                // appended for odd lots.
                if (CommonInfo.isRDX()) {
                    String sortTy = "p";
                    // A sortType of "d" sends "p"; any other value sends "P".
                    if ("d".equals(sortType)){
                        sortTy = "p";
                    }else{
                        sortTy = "P";
                    }
                    dealVolPackageNo = PublishTelegram.getInstance().publishD2QTelegram(FunctionTelegram.getInstance().getDealVolV3(stock.code, sortTy), queryDealVolV3);
                } else {
                    String code = stock.code;
                    if (oddLot)
                        code = code + ".OD";
                    dealVolPackageNo = PublishTelegram.getInstance().send(
                            PublishTelegram.getInstance().getServerName(
                                    code, true),
                            FunctionTelegram.getInstance().getDealVol(code,
                                    stock.marketType, sortType), queryDealVol);
                }
                // A negative package number means the send failed. The toast shows getErrorMessage's
                // text for that code.
                if (dealVolPackageNo < 0) {
                    ToastUtility.showMessage(ownerActivity,
                            getErrorMessage(dealVolPackageNo));
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }
        } else {
            // With no stock the view goes straight to the not-supported text, and the classic
            // layout also closes the parent's dialog.
            setNotSupportView(null);
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !inNewStockDetail && !oddLot)
                ((BaseFragment) getParentFragment()).ownerFunction.dismissProgressDialog();
        }
    }


    /**
     * Asks for 100 ticks in both request forms. The reply is accepted only while tickPackageNo
     * still equals the number returned here, and a negative number shows a toast and ends loading.
     */
    private void queryTick() {
        if (CommonInfo.isRDX()) {
            tickPackageNo = PublishTelegram.getInstance().publishD2QTelegram(FunctionTelegram.getInstance().getTickV3(stock.code, 100, 0), queryTickcallbackV3);
        } else {
            String code = stock.code;
            if (oddLot)
                code = code + ".OD";
            tickPackageNo = PublishTelegram.getInstance().send(PublishTelegram.getInstance().getServerName(code, true),
                    FunctionTelegram.getInstance().getTick("GETTICK", stock.marketType, code, 0, 100), queryTickcallback);
        }
        if (tickPackageNo < 0) {
            ToastUtility.showMessage(ownerActivity, getErrorMessage(tickPackageNo));
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    /**
     * Queries the stock snapshot. A matching reply replaces stock, refreshes prices and volume,
     * registers push for standalone fragments, then ends loading and starts the deal-volume query.
     * A negative send result shows a toast instead.
     */
    protected void queryStock() {
        final PublishTelegram instance = PublishTelegram.getInstance();
        int send = instance.send(instance.getServerName(stock.code, true), FunctionTelegram.getInstance().getSTK(stock.code),
                new ICallback() {
            @Override
            public void callback(TelegramData data) {
                if (data.packageNo != stockPackageNo) {// 判斷是否為本次request
                    return;
                }
                if (data.peterCode == 0 && data.gatewayCode == 0) {
                    // Only the first parsed item is used. prevVolume then takes the old
                    // totalVolume before stock.volume replaces it.
                    STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY,
                            CommonUtility.copyByteArray(data.content)).list.get(0);
                    if (item != null) {
                        stock = item;
                        updateStockValues();
                        if (!inComposite) {
                            PublishTelegram pt = PublishTelegram.getInstance();
                            pt.register(pt.getServerName(stock.code, false), stock.code);
                            // The observer check keeps repeated snapshot replies from adding the
                            // same observer twice.
                            if (!NetworkManager.getInstance().hasObserver(networkObserver)) {
                                NetworkManager.getInstance().addObserver(networkObserver);
                            }
                        }
                        prevVolume = totalVolume;
                        if (stock.volume != null) {
                            totalVolume = Long.parseLong(stock.volume);
                        }
                    }
                } else {
                    String message = String.format("gatewayCode=%s\npeterCode=%s",
                            Integer.toString(data.gatewayCode),
                            Integer.toString(data.peterCode));
                    Message msg = new Message();
                    msg.what = 8;
                    msg.obj = message;
                    handler.sendMessage(msg);
                    return;
                }
                // Code 0 is sent only after a successful reply, and deal volume is then queried.
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
                queryDealVolume();
            }

            @Override
            public void callbackTimeout() {
                Message msg = new Message();
                msg.what = 8;
                msg.obj = "HANDLER_CALLBACK_TIMEOUT";
                handler.sendMessage(msg);
            }
        });
        stockPackageNo = send;
        if (send < 0) {
            ToastUtility.showMessage(ownerActivity, getErrorMessage(send));
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    /**
     * Subclass hook called once for each newly inflated row; the default volume text colour is
     * white.
     */
    void applyVolumeTextColor(FinanceTickView volumeText) {
        volumeText.setTextColor(Color.WHITE);
    }

    /**
     * Forgets the pending requests and push state of the previous stock and drops queued UI codes.
     * The list contents stay until new data arrives or code 10 clears them.
     */
    @Override
    public void changeStock() {
        dealVolPackageNo = -999;
        tickPackageNo = -999;
        stockPackageNo = -999;
        notSupported = false;
        resetSortState();
        prevVolume = 0;
        handler.removeCallbacksAndMessages(null);
    }

    protected void resetSortState() {
        sortIndex = 0;
        sortMode = 0;
        savedSortType = "D";
        sortType = "D";
        scrollPosition = 0;
        scrollTop = 0;
    }

    //切換排序方向並重新排序
    protected void applySort() {
        // Each dialog choice flips sortType: "D" becomes "d", and any other value becomes "D". For
        // example, picking twice from the default gives "d" and then "D".
        sortIndex = sortMode;
        String nextType = "D";
        // Compares contents, so values restored from saved state also match.
        if ("D".equals(sortType)) {
            nextType = "d";
        }
        sortType = nextType;
        savedSortType = nextType;
        sortPriceItems();
        // The adapter is rebound with a fresh clone, because its copy does not see changes made to
        // the list object itself.
        ownerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setItemData(stock);
                adapter.setPriceData(priceItems);
                adapter.notifyDataSetChanged();
            }
        });
    }

    protected void updateView() {
        if (listView != null && adapter != null) {
            sortPriceItems();
            ownerActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setItemData(stock);
                    adapter.setPriceData(priceItems);
                    adapter.notifyDataSetChanged();
                    if (inNewStockDetail) {
                        // For example, 30 rows of 40 pixels give 30 * 40 + 10 = 1210, sent to the
                        // parent with request code 102.
                        int height = adapter.getCount() * rowHeight + 10;
                        Fragment parentFragment = (BaseFragment) getParentFragment();
                        if (parentFragment != null) {
                            parentFragment.onActivityResult(102, height, null);
                        }
                    }
                }
            });
        }
    }

    // 依排序模式以氣泡排序法排列分價資料
    protected void sortPriceItems() {
        // Bubble sort that swaps field values between neighbouring PriceItems rather than moving
        // objects. For example, deals 10, 12, 11 in mode 0 become 12, 10, 11 and then 12, 11, 10.
        if (priceItems.size() == 0) {
            return;
        }
        if (sortMode != 0 && sortMode != 1) {
            for (int i = 0; i < priceItems.size() - 1; i++) {
                for (int j = 0; j < priceItems.size() - i - 1; j++) {
                    PriceItem current = priceItems.get(j);
                    PriceItem next = priceItems.get(j + 1);
                    if (sortMode == 2 && next.volume > current.volume) {
                        swapPriceItems(j);
                    } else if (sortMode == 3 && next.volume < current.volume) {
                        swapPriceItems(j);
                    }
                }
            }
        } else {
            for (int i = 0; i < priceItems.size() - 1; i++) {
                for (int j = 0; j < priceItems.size() - i - 1; j++) {
                    PriceItem current = priceItems.get(j);
                    PriceItem next = priceItems.get(j + 1);
                    if (sortMode == 0 && next.deal > current.deal) {
                        swapPriceItems(j);
                    } else if (sortMode == 1 && next.deal < current.deal) {
                        swapPriceItems(j);
                    }
                }
            }
        }
    }

    /**
     * Exchanges price, vol, deal and volume between the items at index and index + 1. Without a
     * next item nothing changes.
     */
    protected void swapPriceItems(int index) {
        if (priceItems.size() > 0) {
            int next = index + 1;
            if (priceItems.size() - 1 >= next) {
                PriceItem item = priceItems.get(index);
                PriceItem nextItem = priceItems.get(next);
                String price = nextItem.price;
                nextItem.price = item.price;
                item.price = price;
                String vol = nextItem.vol;
                nextItem.vol = item.vol;
                item.vol = vol;
                double deal = nextItem.deal;
                nextItem.deal = item.deal;
                item.deal = deal;
                long volume = nextItem.volume;
                nextItem.volume = item.volume;
                item.volume = volume;
            }
        }
    }

    // 將分價量電文資料轉為列表資料
    protected void loadDealData() {
        // When dealData holds no items, priceItems keeps its previous rows but maxVolume stays at
        // -1.
        if (dealData == null) {
            return;
        }
        maxVolume = -1;
        if (dealData.TickItems.size() > 0) {
            if (priceItems == null) {
                priceItems = new ArrayList<>();
            } else {
                priceItems.clear();
            }
            int size = dealData.TickItems.size();
            for (int i = 0; i < size; i++) {
                PriceItem item = new PriceItem();
                TickItem tickItem = dealData.TickItems.get(i);
                // price and vol keep the reply's display strings, while deal and volume are parsed
                // from OrginalDeal and OrginalVol for sorting, matching and bar lengths.
                item.price = tickItem.Deal;
                item.vol = tickItem.Vol;
                item.deal = Double.parseDouble(tickItem.OrginalDeal);
                // The volume is read through a double.
                item.volume = (long) Double.parseDouble(tickItem.OrginalVol);
                priceItems.add(item);
            }
            // Takes the maximum precomputed in the reply instead of scanning the rows.
            maxVolume = dealData.minutePriceMaxVolume;
        }
    }

    // 將新的tick成交量累加至對應價位
    protected void mergeTicks() {
        if (tickData != null && tickData.tick != null) {
            int newTickCount = 0;
            // Counting stops at the first tick that is not newer than totalVolume, so the ticks
            // must be ordered newest first. A tick with 6 or fewer fields also stops the count,
            // because the code reads index 6 from it later.
            for (int i = 0; i < tickData.tick.size()
                    && tickData.tick.get(i).length > 6 && Long.parseLong(tickData.tick.get(i)[4]) > totalVolume; i++) {
                newTickCount++;
            }
            // Each ticks entry holds the formatted price and the tick's own volume from index 6. A
            // volume of "NO" ends the merge before totals change.
            if (newTickCount > 0) {
                FinanceFormat.formatPrice(stock.marketType, oddLot ? stock.oddIntraDeal : stock.deal);
                String[][] ticks = new String[newTickCount][2];
                for (int i = 0; i < newTickCount; i++) {
                    if (i <= tickData.tick.size() - 1) {
                        ticks[i][0] = FinanceFormat.formatPrice(stock.marketType, tickData.tick.get(i)[3]);
                        ticks[i][1] = tickData.tick.get(i)[6];
                        if (ticks[i][1].equals("NO")) {
                            return;
                        }
                        // A non-numeric tick volume throws NumberFormatException here, before any
                        // row or total is changed.
                        Double.parseDouble(ticks[i][1]);
                    }
                }
                int volume;
                // For marketType "06" the volume string is scaled by stock.unit, or by 1000 when
                // unit is null; "2.5" with no unit gives 2500.
                if (stock.marketType.equals("06")) {
                    double parsedVolume = Double.parseDouble(oddLot ? stock.oddIntraVolume : stock.volume);
                    String unit = stock.unit;
                    volume = (int) (parsedVolume * (unit == null ? 1000 : Integer.parseInt(unit)));
                } else {
                    volume = Integer.parseInt(oddLot ? stock.oddIntraVolume : stock.volume);
                }
                // The stock's cumulative volume becomes the new watermark, so these ticks are not
                // counted again when pushes arrive.
                totalVolume = volume;
                // With no list, the first tick seeds a row. Later ticks at an equal price add
                // their volume to that row and are marked "NO" so that addPriceItem skips them.
                if (priceItems == null) {
                    priceItems = new ArrayList<>();
                    PriceItem item = new PriceItem();
                    item.price = FinanceFormat.formatPrice(stock.marketType, ticks[0][0]);
                    item.vol = ticks[0][1];
                    item.deal = Double.parseDouble(ticks[0][0]);
                    item.volume = Long.parseLong(ticks[0][1]);
                    priceItems.add(item);
                    for (int i = 1; i < ticks.length; i++) {
                        int size = priceItems.size();
                        for (int j = 0; j < size; j++) {
                            if (ticks[i][0] == null
                                    || Double.parseDouble(ticks[i][0]) != Double.parseDouble(priceItems.get(j).price)) {
                                continue;
                            }
                            int addVolume;
                            if (stock.marketType.equals("06")) {
                                double parsedVolume = Double.parseDouble(ticks[i][1]);
                                String unit = stock.unit;
                                addVolume = (int) (parsedVolume * (unit == null ? 1000 : Integer.parseInt(unit)));
                            } else {
                                addVolume = Integer.parseInt(ticks[i][1]);
                            }
                            priceItems.get(j).volume = priceItems.get(j).volume + addVolume;
                            priceItems.get(j).vol = Long.toString(priceItems.get(j).volume);
                            ticks[i][0] = "NO";
                            break;
                        }
                        addPriceItem(ticks, i);
                    }
                } else {
                    // Each tick whose price equals a row's deal adds its volume to that row. For
                    // example, a row at 50.0 holding 1200 and a tick "50.00" with "3" become 1203,
                    // and vol is rewritten as the plain number "1203".
                    for (int i = 0; i < ticks.length; i++) {
                        int size = priceItems.size();
                        for (int j = 0; j < size; j++) {
                            if (Double.parseDouble(ticks[i][0]) != priceItems.get(j).deal) {
                                continue;
                            }
                            int addVolume;
                            if (stock.marketType.equals("06")) {
                                double parsedVolume = Double.parseDouble(ticks[i][1]);
                                String unit = stock.unit;
                                addVolume = (int) (parsedVolume * (unit == null ? 1000 : Integer.parseInt(unit)));
                            } else {
                                addVolume = Integer.parseInt(ticks[i][1]);
                            }
                            if (j <= priceItems.size() - 1) {
                                priceItems.get(j).volume = priceItems.get(j).volume + addVolume;
                                priceItems.get(j).vol = Long.toString(priceItems.get(j).volume);
                            } else {
                                PriceItem item = new PriceItem();
                                item.volume = priceItems.get(j).volume + addVolume;
                                item.vol = Long.toString(item.volume);
                                priceItems.add(item);
                            }
                            ticks[i][0] = "NO";
                            break;
                        }
                        // Ticks that matched no row, and were therefore not marked "NO", become
                        // new rows.
                        addPriceItem(ticks, i);
                    }
                }
                // maxVolume only grows here, so bars stay comparable with the maximum from the
                // deal-volume reply.
                for (int i = 0; i < priceItems.size(); i++) {
                    if (maxVolume < priceItems.get(i).volume) {
                        maxVolume = priceItems.get(i).volume;
                    }
                }
            }
            // Dropping a queued clear keeps code 10 from emptying the rows that were just merged
            // before code 7 draws them.
            if (handler.hasMessages(10)) {
                handler.removeMessages(10);
            }
            handler.sendEmptyMessage(7);
        }
    }

    // 尚未合併的價位新增為一筆列表資料
    protected void addPriceItem(String[][] ticks, int index) {
        // Builds a row from one unmatched tick. For "06" the volume is scaled by unit or 1000, so
        // "0.5" with unit "1000" gives 500. The display vol is formatted by
        // FinanceFormat.formatVolume.
        if (ticks[index][0] != null && !ticks[index][0].equals("NO")) {
            String volume;
            if (stock.marketType.equals("06")) {
                volume = String.valueOf((int) (Double.parseDouble(ticks[index][1]) * (stock.unit == null ? 1000 : Integer.parseInt(stock.unit))));
            } else {
                volume = String.valueOf(Long.parseLong(ticks[index][1]));
            }
            PriceItem item = new PriceItem();
            item.price = FinanceFormat.formatPrice(stock.marketType, ticks[index][0]);
            item.vol = FinanceFormat.formatVolume(ownerActivity, stock.marketType, volume);
            item.deal = Double.parseDouble(ticks[index][0]);
            item.volume = Long.parseLong(volume);
            priceItems.add(item);
        }
    }

    // 計算與最新成交價相同價位的累計量
    private void calculateTotal() {
        // Sums the volumes of the leading ticks that share tickList[0]'s price, each volume being
        // its cumulative index 4 minus the next older tick's. Cumulative 1300, 1200 and 1000 at
        // prices 50, 50 and 49 give 100 + 200 = 300.
        if (tickList != null && !tickList.isEmpty()) {
            String firstPrice = tickList.get(0)[3];
            int size = tickList.size();
            double total = 0.0;
            int keepCount = 0;
            // The oldest tick in the list has no older neighbour, so its volume is not added when
            // the run reaches the end.
            for (int i = 0; i < size && firstPrice.equals(tickList.get(i)[3]); i++) {
                if (i != size - 1) {
                    total += Double.parseDouble(tickList.get(i)[4]) - Double.parseDouble(tickList.get(i + 1)[4]);
                    keepCount = i + 2;
                }
            }
            combinedVolume = total;
            // Lists longer than 100 are cut to keepCount rows, which is the leading same-price run
            // plus the older neighbour used for the last difference.
            if (tickList.size() > 100 && tickList.size() > keepCount) {
                ArrayList<String[]> kept = new ArrayList<>(tickList.subList(0, keepCount));
                tickList.clear();
                tickList = new ArrayList<>(kept);
                kept.clear();
            }
        } else {
            // With no ticks, the stock's startDay value is shown as the combined volume.
            combinedVolume = Double.parseDouble(stock.startDay);
        }
        if (handler.hasMessages(10)) {
            handler.removeMessages(10);
        }
        handler.sendEmptyMessage(7);
    }

    /**
     * Flags the view as unsupported, which stops push merging, and shows an error text chosen by
     * message. With inNewStockDetail set, it tells the parent 102/-1.
     */
    private void setNotSupportView(String message) {
        notSupported = true;
        mainLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        // "ERROR" prefixes stock.error. "05", "11", "12" and "13" give a product-not-supported
        // text. "QUERY_DEAL_NO_DATA" gives a no-data text when function "100054" applies. Other
        // messages get DEAL_VOL_EXTRA_TITLE appended, or are shown alone in NewStockDetail.
        try {
            TextView errorText = (TextView) errorLayout.getChildAt(0);
            String text;
            if (message == null) {
                if (inNewStockDetail) {
                    text = messageProps.getProperty("STOCK_DETAIL_NOT_SUPPORT");
                } else {
                    text = message + messageProps.getProperty("DEAL_VOL_EXTRA_TITLE");
                }
            } else if (message.equals("ERROR")) {
                text = stock.error + messageProps.getProperty("DEAL_VOL_EXTRA_TITLE");
            } else if (message.equals("05") || message.equals("11") || message.equals("12") || message.equals("13")) {
                if (inNewStockDetail) {
                    text = messageProps.getProperty("FUNCTION_NOT_SUPPORT_2");
                } else {
                    text = messageProps.getProperty("DEAL_VOL_NO_SUPPORT_PRODUCT_FUNCTION", "");
                }
            } else if (message.equals("HANDLER_CALLBACK_TIMEOUT")) {
                text = messageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", "");
            } else if (message.equals("QUERY_DEAL_NO_DATA")) {
                if (CommonUtility.isFunction(ownerActivity, stock.type, stock.marketType, "100054")) {
                    text = messageProps.getProperty("DEAL_VOL_NO_DATA", "");
                } else if (inNewStockDetail) {
                    text = messageProps.getProperty("FUNCTION_NOT_SUPPORT_2");
                } else {
                    text = messageProps.getProperty("DEAL_VOL_NO_SUPPORT_PRODUCT_FUNCTION", "");
                }
            } else if (message.equals("HANDLER_CALLBACK_PETER_CODE_ERROR")) {
                text = message + "\n" + messageProps.getProperty("DEAL_VOL_EXTRA_TITLE");
            } else if (inNewStockDetail) {
                text = message;
            } else {
                text = message + messageProps.getProperty("DEAL_VOL_EXTRA_TITLE");
            }
            // The text is sized to fit the screen width at the ratio-16 font size. Any failure is
            // printed, and the error layout stays visible.
            UICalculator.setAutoText(errorText, text, (int) UICalculator.getWidth(ownerActivity),
                    UICalculator.getRatioWidth(ownerActivity, 16), Color.WHITE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (inNewStockDetail) {
            errorLayout.setBackgroundColor(Color.BLACK);
            Fragment parentFragment = (BaseFragment) getParentFragment();
            if (parentFragment != null) {
                parentFragment.onActivityResult(102, -1, null);
            }
        }
    }

    @Override
    public void setSTKItem(STKItem item) {
        // In the classic layout, a change of stock code, or having no earlier code, drops queued
        // messages and posts code 10 to empty the list.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION)
            if (stock != null && !(stock.code == null)) {
                if (item.code != null && !stock.code.equals(item.code)) {
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessage(10);
                }
            } else {
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessage(10);
            }
        stock = item;

        // Unlike case 5, fields that are null here keep their previous values instead of being
        // replaced.
        if (stock == null || stock.error != null) {
            return;
        }

        if (oddLot) {
            if (stock.oddIntraOpen != null)
                openPrice = Double.parseDouble(CommonUtility.transValueString(stock.oddIntraOpen));
            if (stock.oddIntraHi != null)
                highPrice = Double.parseDouble(CommonUtility.transValueString(stock.oddIntraHi));
            if (stock.oddIntraLow != null)
                lowPrice = Double.parseDouble(CommonUtility.transValueString(stock.oddIntraLow));
            if (stock.oddIntraDeal != null)
                dealPrice = Double.parseDouble(CommonUtility.transValueString(stock.oddIntraDeal));
            if (stock.yClose != null)
                prevClosePrice = Double.parseDouble(CommonUtility.transValueString(stock.yClose));
            if (stock.upPrice != null)
                upLimitPrice = Double.parseDouble(CommonUtility.transValueString(stock.upPrice));
            if (stock.downPrice != null)
                downLimitPrice = Double.parseDouble(CommonUtility.transValueString(stock.downPrice));
        } else {
            if (stock.open != null)
                openPrice = Double.parseDouble(CommonUtility.transValueString(stock.open));
            if (stock.hi != null)
                highPrice = Double.parseDouble(CommonUtility.transValueString(stock.hi));
            if (stock.low != null)
                lowPrice = Double.parseDouble(CommonUtility.transValueString(stock.low));
            if (stock.deal != null)
                dealPrice = Double.parseDouble(CommonUtility.transValueString(stock.deal));
            if (stock.yClose != null)
                prevClosePrice = Double.parseDouble(CommonUtility.transValueString(stock.yClose));
            if (stock.upPrice != null)
                upLimitPrice = Double.parseDouble(CommonUtility.transValueString(stock.upPrice));
            if (stock.downPrice != null)
                downLimitPrice = Double.parseDouble(CommonUtility.transValueString(stock.downPrice));
        }
    }

    /**
     * Pushed ticks are filtered against the watermark. Only after the first tick reply are they
     * prepended to tickList and merged, and then the price fields and combined volume are
     * refreshed. Before that reply, only stock and tickData.tick are replaced.
     */
    @Override
    public void pushStock(STKItem newItem, STKItem oldItem) {
        boolean isOddLot = oddLot;
        if (!notSupported) {
            if ((isOddLot ? newItem.oddIntraTick : newItem.tick) != null) {//判斷該tick是否正常
                ArrayList<String[]> tmpTick = new ArrayList<>();
                if (!(isOddLot ? newItem.oddIntraTick : newItem.tick).isEmpty()) {
                    for (int i = 0; i < (isOddLot ? newItem.oddIntraTick : newItem.tick).size(); i++) {
                        try {
                            String[] strings = (isOddLot ? newItem.oddIntraTick : newItem.tick).get(i);
                            long parsedVolume = Long.parseLong(strings[4]);
                            // For example, with totalVolume 1000, pushed cumulatives 1050, 1020
                            // and 990 keep the first two. Rows that fail to parse are skipped
                            // without stopping the loop.
                            if (parsedVolume > totalVolume) {
                                tmpTick.add(strings);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                tickData.tick = tmpTick;
                stock = newItem;
                if (isQueryTick) {
                    tickList.addAll(0, tmpTick);
                    mergeTicks();
                    handler.sendEmptyMessage(5);
                    calculateTotal();
                }
            }
        }
    }

    /**
     * Flashes each header underline whose value changed since the last call. prevStock starts with
     * null fields after setFirstView, so the first call flashes only the time underline.
     */
    private void updatePushFirstView() {
        if (stock != null) {
            String timeString = String.format("%s:%s:%s", stock.hour, stock.minute, stock.second);
            if (!lastTimeKey.equals(timeString)) {
                Utility.doPushAnimation(ownerActivity, timeUnderline, R.anim.push_fade_in_out);
                timeText.setSTKItem(stock);
                timeText.invalidate();

            }
            if (prevStock.deal != null && !prevStock.deal.equals(stock.deal)) {
                Utility.doPushAnimation(ownerActivity, dealUnderline, R.anim.push_fade_in_out);
                dealText.setSTKItem(stock);
                dealText.invalidate();

            }
            if (prevStock.upDnPrice != null && !prevStock.upDnPrice.equals(stock.upDnPrice)) {
                Utility.doPushAnimation(ownerActivity, updnUnderline, R.anim.push_fade_in_out);
                updnText.setSTKItem(stock);
                updnText.invalidate();

            }
            lastTimeKey = timeString;
            prevStock.deal = stock.deal;
            prevStock.upDnPrice = stock.upDnPrice;
        }
    }

    /**
     * Parses each price independently and falls back to 0 on any exception, including null fields.
     * dealPrice is not set here.
     */
    protected void updateStockValues(){
        if(stock == null)
            return;
        try {
            if (oddLot)
                openPrice = Double.parseDouble(stock.oddIntraOpen);
            else
                openPrice = Double.parseDouble(stock.open);
        } catch (Exception nfe) {
            openPrice = 0;
        }
        try {
            if (oddLot)
                highPrice = Double.parseDouble(stock.oddIntraHi);
            else
                highPrice = Double.parseDouble(stock.hi);
        } catch (Exception nfe) {
            highPrice = 0;
        }
        try {
            if (oddLot)
                lowPrice = Double.parseDouble(stock.oddIntraLow);
            else
                lowPrice = Double.parseDouble(stock.low);
        } catch (Exception nfe) {
            lowPrice = 0;
        }
        try {
            prevClosePrice = Double.parseDouble(stock.yClose);
        } catch (Exception nfe) {
            prevClosePrice = 0;
        }
        try {
            upLimitPrice = Double.parseDouble(stock.upPrice);
        } catch (Exception nfe) {
            upLimitPrice = 0;
        }
        try {
            downLimitPrice =
                    Double.parseDouble(stock.downPrice);
        } catch (Exception nfe) {
            downLimitPrice = 0;
        }
        // prevVolume takes totalVolume only while it is 0. For "06" the regular volume is
        // multiplied by 1000, so "1.2" gives 1200.
        if (oddLot) {
            if (stock != null && stock.oddIntraVolume != null)
                totalVolume = Integer.parseInt(stock.oddIntraVolume);
            if (prevVolume == 0)
                prevVolume = totalVolume;
            if(stock != null && stock.oddIntraStartDay != null)
                combinedVolume = Double.parseDouble(stock.oddIntraStartDay);
        } else {
            if(stock != null && stock.volume != null){
                if(stock.marketType.equals("06")) {
                    totalVolume = (int)(Double.parseDouble(stock.volume) * 1000);
                }else
                    totalVolume = Integer.parseInt(stock.volume);
            }
            if (prevVolume == 0)
                prevVolume = totalVolume;
            if(stock != null && stock.startDay != null)
                combinedVolume = Double.parseDouble(stock.startDay);
        }
    }

    @Override
    public void refreshData() {
        // Until the new tick reply arrives, pushed ticks are not merged.
        isQueryTick = false;
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !inNewStockDetail && !oddLot) {
            updateTitleCode();
            clearFirstView();
            updatePushFirstView();
            updateTitleData();
        }
        init();
    }

    /**
     * Overseas items and both option kinds show only the name; other stocks show "name(code)".
     */
    private void updateTitleCode() {
        if (stockIdText == null || stock == null)
            return;
        if (STKItem.isOverseasItem(stock) || STKItem.isTWOption(stock) || STKItem.isOSOption(stock))
            stockIdText.setText(stock.name);
        else
            stockIdText.setText(stock.name + "(" + stock.code + ")");
    }

    /**
     * Relies on the header texts from setFirstView, so it is called only for the classic layout.
     */
    private void updateTitleData() {
        timeText.setSTKItem(stock);
        dealText.setSTKItem(stock);
        updnText.setSTKItem(stock);
        timeText.invalidate();
        dealText.invalidate();
        updnText.invalidate();
    }

    private void clearFirstView() {
        timeText.setSTKItem(null);
        dealText.setSTKItem(null);
        updnText.setSTKItem(null);
    }

    @Override
    public void updateChange(EnumSet.ObserverType type, Bundle oldData,
                             Bundle newData) {
        // WINDOW_CHANGE is ignored. STOCK_PUSH replaces stock, ticks and volumes from AppInfo.info
        // and posts code 5 without merging ticks. WINDOW_TOUCH posts code 6 with the event data.
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {

        } else if (type == EnumSet.ObserverType.STOCK_PUSH) {
            if (!notSupported) {
                STKItem newStock = AppInfo.info.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
                stock = newStock;
                tickData.tick = newStock.tick;
                prevVolume = totalVolume;
                totalVolume = Long.parseLong(newStock.volume);
                handler.sendEmptyMessage(5);
            }
        } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
            Message msg = new Message();
            msg.what = 6;
            msg.setData(newData);
            handler.sendMessage(msg);
        }
    }

    protected class GestureWindowListView extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double tap: in mode 3 it asks the parent to switch window (100 with "Area" in simple
            // mode, otherwise 101). In mode 2 or with inNewStockDetail it broadcasts the frame change, but only
            // if "FRAME" is set.
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                if (configArgs.getBoolean("Simple")) {

                    getParentFragment().onActivityResult(
                            100,
                            configArgs.getInt("Area"), null);
                } else
                    getParentFragment().onActivityResult(
                            101, 0, null);
            } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW || inNewStockDetail) {
                String frame = configArgs.getString("FRAME");
                if (frame == null)
                    return true;
                Bundle bundle = new Bundle();
                bundle.putString("FRAME", frame);
                AppInfo.observer.notifyObserver(
                        EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE,
                        bundle, null);
            }
            return true;
        }

        /**
         * Shows the four sort options. A choice stores its position as sortMode and posts code 9,
         * and cancelling leaves the order unchanged.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            try {
                sortDialog = DialogUtility.showMenuAlertDialog(
                        ownerActivity, sortOptions,
                        messageProps.getProperty("DEAL_VOL_PLEASE_SELECT_SORT_TYPE", ""),
                        true, messageProps.getProperty("CANCEL", ""),
                        new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                sortDialog.dismiss();
                                switch (position) {
                                    case 0:
                                        sortMode = 0;
                                        handler.sendEmptyMessage(9);
                                        break;
                                    case 1:
                                        sortMode = 1;
                                        handler.sendEmptyMessage(9);
                                        break;
                                    case 2:
                                        sortMode = 2;
                                        handler.sendEmptyMessage(9);
                                        break;
                                    case 3:
                                        sortMode = 3;
                                        handler.sendEmptyMessage(9);
                                        break;
                                }
                            }
                        });
                sortDialog.show();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent downEvent, MotionEvent nowEvent,
                                float distanceX, float distanceY) {

            return super.onScroll(downEvent, nowEvent, distanceX, distanceY);
        }

        /**
         * Consuming every double-tap event lets onDoubleTap handle the gesture without further
         * default handling.
         */
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    }

    private ICallback queryDealVolV3 = new ICallback() {

        @Override
        public void callback(TelegramData data) {
            if (data.packageNo == dealVolPackageNo) {

                // Success needs zero gateway and peter codes and a parsed result of "000". An
                // empty or missing parse result shows the no-data text.
                String peterCode = ParserTelegram.parseResult(data.json);

                if (data.gatewayCode == 0 && data.peterCode == 0 && peterCode.equals("000")) {
                    TickData tmpData = ParserTelegram.parseGETDEALSDv3(data.json, stock);
                    if (tmpData == null || tmpData.count <= 0) {
                        Message msg = new Message();
                        msg.what = 8;
                        msg.obj = "QUERY_DEAL_NO_DATA";
                        handler.sendMessage(msg);
                        return;
                    }
                    dealData = tmpData;
                    loadDealData();
                    // If the stock already carries ticks, they are merged straight away; otherwise
                    // progress is shown and ticks are queried.
                    if (stock != null && stock.tick != null) {
                        tickData.tick = stock.tick;
                        mergeTicks();
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                        queryTick();
                    }
                } else {
                    String message = String.format("gatewayCode=%s\npeterCode=%s",
                            Integer.toString(data.gatewayCode),
                            Integer.toString(data.peterCode));
                    Message msg = new Message();
                    msg.what = 8;
                    msg.obj = message;
                    handler.sendMessage(msg);
                }
            }


        }

        @Override
        public void callbackTimeout() {
            Message msg = new Message();
            msg.what = 8;
            msg.obj = "HANDLER_CALLBACK_TIMEOUT";
            handler.sendMessage(msg);
        }
    };

    /**
     * callback 查詢分價量.
     */
    private ICallback queryDealVol = new ICallback() {
        @Override
        public void callback(TelegramData data) {
            // A reply for another request ends classic loading but is otherwise ignored.
            if (data.packageNo != dealVolPackageNo) {// 判斷是否為本次request
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !inNewStockDetail && !oddLot) {
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            } else if (data.gatewayCode == 0 && data.peterCode == 0) {

                dealData = ParserTelegram.parseGETDEALSD(CommonUtility.copyByteArray(data.content));
                loadDealData();

                // The window start is computed once per reply, so it follows the deal price as it
                // stood at that moment.
                if (configArgs.getBoolean("NewStockDetail")) {
                    startPosition = getStartPosition();
                }

                if (!(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) || inNewStockDetail || oddLot) {
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
                queryTick();
            } else {
                String message = String.format("gatewayCode=%s\npeterCode=%s", Integer.toString(data.gatewayCode), Integer.toString(data.peterCode));
                Message msg = new Message();
                msg.what = 8;
                msg.obj = message;
                handler.sendMessage(msg);
            }


        }


        @Override
        public void callbackTimeout() {
            Message msg = new Message();
            msg.what = 8;
            msg.obj = "HANDLER_CALLBACK_TIMEOUT";
            handler.sendMessage(msg);
        }
    };
    /**
     * Draws rows from its own stock reference and a clone of priceItems. Outside the classic
     * layout, widths are the screen width minus a ratio-25 margin split 2/9, 1/9 and 4/9. The
     * classic layout splits the full width, so 1080 pixels give 240, 120 and 480.
     */
    private class CustomAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private Activity activity = null;
        private ArrayList<PriceItem> priceitems;
        protected STKItem stock;
        private GestureDetector gestureDetector = null;
        private int dealVolumeFontSizeWidth, statusFontSizeWidth, otherFontSizeWidth;

        public CustomAdapter(Activity pactivity) {
            activity = pactivity;
            mInflater = LayoutInflater.from(activity);
            dealVolumeFontSizeWidth = (int) ((UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 25)) * 2 / 9.0f);
            statusFontSizeWidth = (int) ((UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 25)) / 9.0f);
            otherFontSizeWidth = (int) ((UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 25)) * 4 / 9.0f);
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !inNewStockDetail && !oddLot) {
                dealVolumeFontSizeWidth = (int) (UICalculator.getWidth(activity) / 9.0f * 2);
                statusFontSizeWidth = (int) (UICalculator.getWidth(activity) / 9.0f);
                otherFontSizeWidth = (int) (UICalculator.getWidth(activity) / 9.0f * 4);
                columnWidths[0] = dealVolumeFontSizeWidth;
                columnWidths[1] = statusFontSizeWidth;

                columnWidths[2] = otherFontSizeWidth;
                columnWidths[3] = columnWidths[0];
            }
        }

        /**
         * Returns 0 while stock or data is missing. NewStockDetail views show at most
         * MAX_DEAL_COUNT rows, starting at startPosition.
         */
        @Override
        public int getCount() {
            if (stock == null) {
                return 0;
            } else {
                if (priceitems == null)
                    return 0;
                if (configArgs.getBoolean("NewStockDetail")) {
                    if (priceitems.size() > MAX_DEAL_COUNT) {
                        return MAX_DEAL_COUNT;
                    } else {
                        return priceitems.size();
                    }
                } else {
                    return priceitems.size();
                }
            }
        }
        
        @Override
        public Object getItem(int location) {
            return location;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * In NewStockDetail mode, position 0 with startPosition 249 shows item 249. The layout is
         * picked by mode, and the view holder is built only for newly inflated rows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            int tempPosition;
            if (configArgs.getBoolean("NewStockDetail")) {
                tempPosition = startPosition + position;
            } else {
                tempPosition = position;
            }
            ViewHolder viewHolder;
            if (convertView == null) {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    convertView = mInflater.inflate(
                            R.layout.minute_price_list_item_v3, arg2, false);
                } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !inNewStockDetail && !oddLot) {
                    convertView = mInflater.inflate(
                            R.layout.minute_price_list_item_classic, arg2, false);
                } else
                    convertView = mInflater.inflate(
                            R.layout.minute_price_list_item, arg2, false);
                viewHolder = new ViewHolder();
                viewHolder.minute_price_main = (LinearLayout) convertView
                        .findViewById(R.id.minute_price_main);
                viewHolder.minute_price_main.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, rowHeight));
                viewHolder.minute_price_dealText = (DratetoTextView) convertView
                        .findViewById(R.id.minute_price_dealText);
                viewHolder.minute_price_dealText.setStkItemKey("DEAL_MINUTE");
                viewHolder.minute_price_dealText.setLayoutParams(new LinearLayout.LayoutParams(dealVolumeFontSizeWidth, rowHeight));
                viewHolder.minute_price_dealText.setTextMargin(0);
                viewHolder.minute_price_dealText.setGravity(Gravity.RIGHT);
                viewHolder.minute_price_dealText.setTextSize(UICalculator.getRatioWidth(activity, 16));

                viewHolder.minute_price_statusText = (DratetoTextView) convertView
                        .findViewById(R.id.minute_price_statusText);
                viewHolder.minute_price_statusText.setLayoutParams(new LinearLayout.LayoutParams(statusFontSizeWidth, rowHeight));
                viewHolder.minute_price_statusText.setTextMargin(0);
                viewHolder.minute_price_statusText.setGravity(Gravity.CENTER);
                viewHolder.minute_price_statusText.setTextSize(UICalculator.getRatioWidth(
                        activity, 16));

                viewHolder.progressBarLayout = (FrameLayout) convertView.findViewById(R.id.progressBarLayout);
                viewHolder.progressBarLayout.setLayoutParams(new LinearLayout.LayoutParams(otherFontSizeWidth, rowHeight - 2));

                viewHolder.volumeProgressBar = (ProgressBar) convertView
                        .findViewById(R.id.volumeProgressBar);
                viewHolder.volumeProgressBar.setLayoutParams(new FrameLayout.LayoutParams(otherFontSizeWidth, rowHeight - 2));
                viewHolder.singleVolumeLayout = (LinearLayout) convertView
                        .findViewById(R.id.singleVolumeLayout);
                viewHolder.singleVolumeLayout.setLayoutParams(new FrameLayout.LayoutParams(otherFontSizeWidth, rowHeight - 2));
                viewHolder.minute_price_combine_volumeText = (FinanceTickView) convertView
                        .findViewById(R.id.minute_price_combine_volumeText);
                viewHolder.minute_price_combine_volumeText.setColumnKey(oddLot ? "COMBINE_ODD_VOLUME" : "COMBINE_VOLUME");
                viewHolder.minute_price_combine_volumeText.setIsNewStockDetail(inNewStockDetail);
                viewHolder.minute_price_combine_volumeText.setIsOddLotView(oddLot);
                viewHolder.minute_price_combine_volumeText.setGravity(Gravity.LEFT);
                viewHolder.minute_price_combine_volumeText.setTextSize(UICalculator.getRatioWidth(
                        activity, 16));

                viewHolder.minute_price_volumeText = (FinanceTickView) convertView
                        .findViewById(R.id.minute_price_volumeText);

                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !inNewStockDetail && !oddLot) {
                    viewHolder.minute_price_volumeText.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                            dealVolumeFontSizeWidth - (int) UICalculator.getRatioWidth(activity, 5),
                            rowHeight));
                } else {
                    viewHolder.minute_price_volumeText.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                            dealVolumeFontSizeWidth, rowHeight));
                }
                viewHolder.minute_price_volumeText.setColumnKey("SIMPLE_VOLUME");
                viewHolder.minute_price_volumeText.setGravity(Gravity.RIGHT);
                viewHolder.minute_price_volumeText.setTextSize(UICalculator.getRatioWidth(
                        activity, 16));
                applyVolumeTextColor(viewHolder.minute_price_volumeText);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.minute_price_volumeText.setSTKItem(stock);
            viewHolder.minute_price_combine_volumeText.setSTKItem(stock);
            viewHolder.minute_price_dealText.setSTKItem(stock);
            PriceItem item = null;

            // A position beyond the data is logged, and the row shows "--" for price and "0" for
            // volume.
            if (tempPosition < priceitems.size()) {
                item = priceitems.get(tempPosition);
            }
            if (item == null) {
                Log.e("Drateto", "BaseMinutePrice PriceItems index error == NSD:" + configArgs.getBoolean("NewStockDetail") + ", position:" + position + ", tempPosition:" + tempPosition);
            }
            try {
                viewHolder.minute_price_dealText.setText(item != null ? item.price : "--");
            } catch (Exception e) {
            }
            setPriceColor(stock, item, viewHolder.minute_price_dealText);
            viewHolder.minute_price_dealText.invalidate();
            if (item != null) {
                bindStatusText(item, viewHolder.minute_price_statusText, statusFontSizeWidth);
            }
            // maxVolume is cast to int for the bar maximum, so a value of -1 gives a negative
            // maximum.
            viewHolder.volumeProgressBar.setMax((int) maxVolume);
            if (item != null) {
                viewHolder.volumeProgressBar
                        .setProgress(Integer.parseInt(Long.toString(item.volume)));
            } else {
                viewHolder.volumeProgressBar.setProgress(0);
            }
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !inNewStockDetail && !oddLot) {
                viewHolder.volumeProgressBar.setPadding(0, 5, 0, 5);
            }

            if (item != null) {
                bindVolumeBar(tempPosition, viewHolder.volumeProgressBar);
            }

            double stockDeal = 0;
            try {
                // Odd-lot views use oddIntraDeal while bit 0x100 of oddIntraProductStatus is
                // clear, and otherwise the price at index 3 of the first odd-lot tick. Parse
                // failures leave 0.
                if (!oddLot) {
                    stockDeal = Double.parseDouble(stock.deal);
                } else if ((Long.valueOf(BaseMinutePrice.this.stock.oddIntraProductStatus) & 0x100L) <= 0) {
                    // 依零股商品狀態決定取用的成交價
                    stockDeal = Double.parseDouble(stock.oddIntraDeal);
                } else {
                    if (BaseMinutePrice.this.stock.oddIntraTick != null
                            && BaseMinutePrice.this.stock.oddIntraTick.size() > 0
                            && BaseMinutePrice.this.stock.oddIntraTick.get(0).length > 0)
                        stockDeal = Double.parseDouble(BaseMinutePrice.this.stock.oddIntraTick.get(0)[3]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // For stocks shown as fractions, the row's deal is converted with specialTag before
            // the comparison.
            double itemDeal = 0;
            if(item != null){
                if(CommonUtility.isShowFraction(activity, BaseMinutePrice.this.stock))
                    itemDeal = Double.parseDouble(STKItemUtility.convertFractionFormat(BaseMinutePrice.this.stock.specialTag,String.valueOf(item.deal)));
                else
                    itemDeal = item.deal;
            }
            // Only the row at the current deal shows combinedVolume and the deal label; other rows
            // clear the combined text.
            if (itemDeal - stockDeal == 0) {
                viewHolder.minute_price_combine_volumeText.setText(String.valueOf((long) combinedVolume));
                if (oddLot && tickList != null && tickList.size() > 0) {
                    String curtext = null;
                    if (tickList.size() == 1) {
                        curtext = tickList.get(0)[4];
                    } else {
                        // The latest odd-lot tick's own volume is the difference of the two newest
                        // cumulatives, so 1300 and 1200 give "100.0".
                        curtext = String.valueOf((Double.parseDouble(tickList.get(0)[4]) - Double.parseDouble(tickList.get(1)[4])));
                    }
                    viewHolder.minute_price_combine_volumeText.setTickData(new String[]{curtext});
                } else if (oddLot) {
                    viewHolder.minute_price_combine_volumeText.setTickData(null);
                }
                viewHolder.minute_price_statusText.setText(messageProps.getProperty("DEAL_VOL_DEAL_NAME", "現"));
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !inNewStockDetail && !oddLot)
                    viewHolder.minute_price_statusText.setTextColor(Color.WHITE);
                else
                    viewHolder.minute_price_statusText.setTextColor(Color.YELLOW);
                viewHolder.minute_price_statusText.invalidate();
            } else {
                viewHolder.minute_price_combine_volumeText.setText(null);
            }

            viewHolder.minute_price_volumeText.setText(item != null ? item.vol : "0");
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !inNewStockDetail && !oddLot) {
                viewHolder.minute_price_volumeText.setTextColor(Color.WHITE);
            } else {
                viewHolder.minute_price_volumeText.setTextColor(SkinUtility.getColor(SkinKey.A18));

            }
            viewHolder.minute_price_volumeText.invalidate();
            viewHolder.minute_price_combine_volumeText.invalidate();
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !inNewStockDetail && !oddLot) {
                return convertView;
            } else {
                // One detector is shared by all rows, and the touch listener is set again on each
                // bind outside the classic layout.
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(activity, new GestureWindowListView());
                }
                convertView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return gestureDetector.onTouchEvent(event);
                    }
                });
                return convertView;
            }
        }

        public void setItemData(STKItem pstock) {
            stock = pstock;
        }


        /**
         * The clone is shallow, so later clear or add calls on the fragment's list do not reach
         * the adapter until it is rebound.
         */
        public void setPriceData(ArrayList<PriceItem> pstock) {
            priceitems = (ArrayList<PriceItem>) pstock.clone();
        }


        class ViewHolder {
            private DratetoTextView minute_price_dealText;
            private DratetoTextView minute_price_statusText;
            private FinanceTickView minute_price_combine_volumeText;
            private FinanceTickView minute_price_volumeText;
            private ProgressBar volumeProgressBar;
            private LinearLayout minute_price_main;
            private LinearLayout singleVolumeLayout;
            private FrameLayout progressBarLayout;
        }
    }

    /**
     * Limit-up rows get a red background and limit-down rows a green one, and the rest are
     * coloured against yClose with no background.
     */
    protected void setPriceColor(STKItem item, PriceItem priceItem, DratetoTextView deal_minute_price) {
        if (item == null)
            return;
        int objColor = 0;
        int bgColor = 0;
        // Without a priceItem both colours stay 0, which is fully transparent.
        if (priceItem != null) {

            try {
                // Rows at or above the up limit get the Z06 text colour on red, and rows at or
                // below the down limit get it on green. A limit field of "0" skips that check.
                if (priceItem.deal >= upLimitPrice && item.upPrice != null
                        && !item.upPrice.equals("0")) {
                    objColor = SkinUtility.getColor(SkinKey.Z06);
                    bgColor = 0xFF990000;
                } else if (priceItem.deal <= downLimitPrice && item.upPrice != null
                        && !item.downPrice.equals("0")) {
                    objColor = SkinUtility.getColor(SkinKey.Z06);
                    bgColor = 0xFF009900;
                } else {
                    objColor = FinanceFormat.getFinanceColor(item.yClose,
                            priceItem.price);
                    bgColor = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                objColor = 0;
                bgColor = 0;
            }
        }
        deal_minute_price.setTextColor(objColor);
        if (bgColor != -999)
            deal_minute_price.setBackgroundColor(bgColor);
    }

    // classic 版变数定义
    protected TextView stockIdText;

    /**
     * classic 版首列資訊
     */
    private void setFirstView() {
        // stockIdText is found by the tag "TextStockID" inside the stock-info view.
        stockInfoView = rootView.findViewById(R.id.view_stock_info);
        stockInfoView.setVisibility(View.VISIBLE);
        stockIdText = (TextView) stockInfoView.findViewWithTag("TextStockID");
        stockIdText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(ownerActivity, 16));

        firstViewLayout = (LinearLayout) rootView.findViewById(R.id.layout_firstview);
        firstViewLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) UICalculator.getRatioWidth(ownerActivity, 25)));
        firstViewLayout.setBackgroundResource(R.drawable.shape_first_view_classic);
        firstViewLayout.setVisibility(View.VISIBLE);
        firstViewLayout.invalidate();

        ((TextView) rootView.findViewById(R.id.tv_time_title)).setText(messageProps.getProperty("OPTION_TIME", "時:"));
        ((TextView) rootView.findViewById(R.id.tv_deal_title)).setText(messageProps.getProperty("OPTION_PRICE", "價:"));
        timeText = (DratetoTextView) rootView.findViewById(R.id.tv_time);
        timeText.setGravity(Gravity.CENTER_VERTICAL);
        timeText.setTextSize(UICalculator.getRatioWidth(ownerActivity, 16));
        timeText.setStkItemKey("DATE");
        timeText.setSTKItem(stock);
        timeText.setTextColor(Color.WHITE);

        dealText = (DratetoTextView) rootView.findViewById(R.id.tv_deal);
        dealText.setGravity(Gravity.RIGHT);
        dealText.setTextSize(UICalculator.getRatioWidth(ownerActivity, 16));
        dealText.setStkItemKey("DEAL");
        dealText.setSTKItem(stock);

        updnText = (DratetoTextView) rootView.findViewById(R.id.tv_updn);
        updnText.setGravity(Gravity.RIGHT);
        updnText.setTextSize(UICalculator.getRatioWidth(ownerActivity, 16));
        updnText.setStkItemKey("UPDN_PRICE");
        updnText.setSTKItem(stock);


        timeText.invalidate();
        dealText.invalidate();
        updnText.invalidate();

        // Each underline is a quarter of the screen wide and FLASH_LINE_HEIGHT tall. It stays
        // invisible until doPushAnimation flashes it.
        timeUnderline = firstViewLayout.findViewById(R.id.transaction_detail_title_time_val_under_line);
        timeUnderline.setVisibility(View.INVISIBLE);
        timeUnderline.setBackgroundColor(FLASH_LINE_COLOR);
        RelativeLayout.LayoutParams timeParama =
                new RelativeLayout.LayoutParams((int) UICalculator.getWidth(ownerActivity) / 4, FLASH_LINE_HEIGHT);
        // The value -1 is RelativeLayout.TRUE, which pins the line to the bottom of the header.
        timeParama.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        timeParama.addRule(RelativeLayout.RIGHT_OF, R.id.tv_time_title);
        timeUnderline.setLayoutParams(timeParama);
        timeUnderline.invalidate();

        dealUnderline = firstViewLayout.findViewById(R.id.transaction_detail_title_deal_val_under_line);
        dealUnderline.setVisibility(View.INVISIBLE);
        dealUnderline.setBackgroundColor(FLASH_LINE_COLOR);
        RelativeLayout.LayoutParams dealParama =
                new RelativeLayout.LayoutParams((int) UICalculator.getWidth(ownerActivity) / 4, FLASH_LINE_HEIGHT);
        dealParama.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        dealParama.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_deal);
        dealUnderline.setLayoutParams(dealParama);
        dealUnderline.invalidate();

        updnUnderline = firstViewLayout.findViewById(R.id.transaction_detail_title_updnl_val_under_line);
        updnUnderline.setVisibility(View.INVISIBLE);
        updnUnderline.setBackgroundColor(FLASH_LINE_COLOR);
        RelativeLayout.LayoutParams updnParama =
                new RelativeLayout.LayoutParams((int) UICalculator.getWidth(ownerActivity) / 4, FLASH_LINE_HEIGHT);
        updnParama.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        updnParama.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_updn);
        updnUnderline.setLayoutParams(updnParama);
        updnUnderline.invalidate();

        // A fresh STKItem makes the next header update treat the deal and up/down values as
        // unseen.
        prevStock = new STKItem();

    }

    /**
     * Subclass hook that getView calls only when a row has data; the base version leaves the
     * status text untouched.
     */
    void bindStatusText(PriceItem i, DratetoTextView text, int width) {

    }

    /**
     * Subclass hook that receives the item index (after the startPosition offset) and the row's
     * bar; the base version does nothing.
     */
    void bindVolumeBar(int position, ProgressBar bar) {

    }
}
