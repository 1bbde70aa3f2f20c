/*
 * Drives a quote list screen whose mode comes from config flags: a saved custom group,
 * international market tabs, hot sub-groups, or one paged range of a plain market. Rows are
 * fetched by telegram query, and the callbacks fill either mItemData or the mCustomItemData
 * bundle. They also build mPosition, which maps each code to its row, and register the codes for
 * push. Pushes reach handlerData, which merges each change into the stored item, redraws the
 * visible row and queues flash frames on handler. One scroller shared by the column header and
 * every row keeps the data columns aligned, and a second shared scroller slides the name column in
 * and out. A header tap sorts the rows and then rebuilds mPosition so later pushes still reach the
 * right row, while lifecycle methods start and stop the chart poll, deregister push and empty the
 * handler queues.
 */
package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.widget.ScrollerCompat;
import com.drateto.function.sound.SoundPlayV3;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ICloudGroupAssistant;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import java.util.ArrayList;
import android.content.DialogInterface;
import android.os.Message;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.Toast;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.AppInfo;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.FinanceListUtility;
import com.drateto.function.util.TTSManager;
import com.drateto.function.util.Utility;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.ITradeCloud;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DialogUtility;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import com.drateto.function.video.VideoUtility;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.network.TelegramUtility;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import com.drateto.function.util.BehaviorUtility;
import android.content.Intent;
import android.text.TextUtils;
import android.view.WindowManager;
import androidx.annotation.Nullable;
import com.drateto.function.util.AddCustomDialogUtility;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.trade.TradeImpl;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.app.Activity;
import android.os.Looper;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import android.widget.BaseExpandableListAdapter;
import com.drateto.function.object.CommonAddCustomInterface;
import com.drateto.function.object.CommonMenuInterface;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.view.BaseCommonAddCustomView;
import com.drateto.finance.sqlite.record.NoteRecord;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.widget.NotePopUpWidget;

// Fragment that manages the finance list screen: column titles, adapters, list and drawer views,
// handler message codes, timing constants, and sort, alert and update flags.
public class FinanceListManagerV3 extends BaseFragment implements ICloudGroupAssistant {
    private final String TAG = "FinanceListManagerV3";

    private final boolean DEBUG = false;

    /**
     * title is the custom action bar view that setActionBar inflates. layout_2 is the fragment
     * root that onCreateView inflates, and most views are found through it. Both must exist before
     * the init methods and the handlers touch any view.
     */
    private View title, layout_2;
    private LinearLayout header, scrollViewLinearlayout;
    private TextView titleName, titleDescription;
    private TextView mTitleName;
    private ImageView nameArrow, descriptionArrow;

    /**
     * Header strip holding one tappable TextView per column key, each tagged with its key. It is
     * scrolled horizontally in step with every row's data layout, so the header and the cells stay
     * over the same column.
     */
    private FinanceDataLayout titleRight = null;

    /**
     * Main list. Groups are stock rows; children are pushed alert messages, which appear only in
     * custom mode.
     */
    private FinanceListExpanableListView expandableListView = null;
    /**
     * mItemData backs the rows outside custom mode and is the same list object handed to the
     * adapter, so it is refilled in place. tempItemData holds the last query result until
     * HANDLER_UPDATE_DATA copies it into mItemData.
     */
    private ArrayList<STKItem> mItemData,tempItemData;
    /**
     * mSortData is emptied and rebuilt by each sortData call. mSoundData collects the items of the
     * first custom response after a reset and is handed to the sound player.
     */
    private ArrayList<STKItem> mSortData,mSoundData;
    /**
     * Copy of the last plain-market page in server order. setTitleStatus copies it back into
     * mItemData when a column's third tap clears the sort.
     */
    private ArrayList<STKItem> originalItemData;
    /**
     * mShowInternational lists the names to show in the international modes. Its order, not the
     * server's, sets the row order that the query callback builds.
     */
    private String[] mShowInternational, mOriginalInternational;
    private String orignalInternationalList, showInternationalList;
    /**
     * Codes in unsorted order. updatePositionList copies them back when a sort is cleared, and
     * each row hands this array to its FinanceTextView.
     */
    private String[] originalPositionList;

    private String[] menuNames;
    private String[] functionIDs;
    /**
     * Custom group ids in tab order. Strip tab i, picker child i and mGidArray[i] all refer to the
     * same group.
     */
    private String[] mGidArray;
    private String[] eachGroupName;

    /**
     * Column key of the last sorted header, or null after a reset. The next tap is compared with
     * it to tell a repeat tap on one column from a tap on a new one.
     */
    private String titleTag;

    /**
     * Message codes handled by handler only. handlerData and handlerQueryData use msg.what as a
     * row index instead, so these values never reach them.
     */
    private final int HANDLER_UPDATE_DATA = 0;
    private final int HANDLER_PROGRESS_OFF = 1;
    private final int HANDLER_PROGRESS_ON = 2;
    private final int HANDLER_UPDATE_SORT_DATA = 3;
    private final int HANDLER_UPDATE_ALERT_DATA = 4;
    private final int HANDLER_DELETE_ALERT_DATA = 5;
    private final int HANDLER_LISTVIEW_RESET = 6;
    private final int REFRESH = 7;
    private final int PULL_DOWN_NOT_ENOUGH_TO_REFRESH = 8;
    private final int SHOW_HIDE_ERROR_TEXT = 9;
    private final int SET_ADTAPTER = 10;
    private final int HANDLER_QUERY_CUSTOM_STOCK_DELAY = 11;
    private final int HANDLER_ANIMATION = 12;
    private final int HANDLER_CLICK_ALERT_DATA = 13;
    private final int RECOVERY_Y_POSITION = 14;
    private final int HANDLER_DELETE_ITEM = 15;
    private final int HANDLER_SHOW_DELAY_HINT = 16;
    private final int HANDLER_TOP_RIGHT_ENABLE = 17;
    private final int HANDLER_TOAST_MESSAGE = 18;
    private final int HANDLER_NO_MATCH_DATA = 19;
    private final int HANDLER_CALL_BACK_TIMEOUT = 20;
    private final int HANDLER_SCROLL_TITLE_TO_POSITION = 21;
    private final int SCROLL_GROUP_TITLE_TEXT_SIZE = 14;
    private final int FADE_OUT_MILLISECONDS = 3000;
    private final int LEFT_MENU_SCROLL_TIME = 1500;
    private final int REFRESH_TIME = 3000;
    private final int QUERY_CUSTOM_STOCK_DELAY_TIME = 100;

    /**
     * TOTAL_ANIMATION_TIME and ANIMATION_RANGE_TIME hold the same 1500 and 250 that the push flash
     * loop in HandlerMsgThread writes as literals. That loop queues frames at 0, 250 and so on up
     * to 1250 ms, six in all.
     */
    private final int TOTAL_ANIMATION_TIME = 1500;
    private int animationTime = 0;
    private final int ANIMATION_RANGE_TIME = 250;
    /**
     * Period of the chart poll in handlerSmallNcData: 60 * 1000 gives 60000 ms between turns.
     */
    private final int UPDATE_SMALL_NC_TIME = 60 * 1000;
    private int COLUMN_TITLE_TEXT_COLOR;
    /**
     * Codes for callBackCustomListHandler. They are kept above 100 and apart from the handler
     * codes.
     */
    private final int ADD_THIS_ITEM = 101;
    private final int DELETE_THIS_ITEM = 102;

    /**
     * mPositionList holds codes in display order, so row i shows mPositionList[i] and pushes use i
     * as their index. mSmalNCList is the batch of codes sent in one chart refresh.
     */
    private String[] mSmalNCList, mPositionList;
    /**
     * isUpdatePushData is set by calPushAnimationRange when any column changed, and cleared after
     * the flash frames are queued. isTouchName is true while the name column is slid into view.
     */
    private boolean isUpdatePushData = false, isTouchName = false;
    private boolean enablePullDown = false;
    /**
     * Both distances are set in onCreate from the screen height, as height / 15 and height / 24.
     */
    private int MAX_PULL_DOWN_DISTANCE = 0;
    private int PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE = 0;

    /**
     * Number of columns the data area can scroll past: the column count minus the three that fit,
     * floored at 0.
     */
    private int scrollerMaxColumn = 0;
    /**
     * One quarter of the screen width, set in onCreateView. Every cell width on this screen is a
     * multiple or fraction of it.
     */
    private int mColumnWidth;
    /**
     * Id of the selected custom group. It is persisted under a key built from prodID and uniqueID
     * and read back by setDefaultData.
     */
    private String gid;
    /**
     * scrollYPos and scrollYTop hold the first visible row and its pixel top for
     * RECOVERY_Y_POSITION. scrollXPos is the shared horizontal data offset in pixels, and
     * isScrollTo says whether it was pinned at an edge.
     */
    private int scrollYPos = 0,scrollYTop = 0, scrollXPos = 0;
    private boolean isScrollTo = false;
    private String fullGstks = "";
    /**
     * Stays false until the first data arrives, so a column tap cannot sort an empty list.
     */
    private boolean canClickTitle = false;
    /**
     * Column index window, recomputed for each push by calPushAnimationRange. Changed columns
     * inside it flash; changes outside it only update.
     */
    private double limitUpdateRangeStart = 0,limitUpdateRangeEnd = 2;
    /**
     * Guards row taps so only one detail screen opens. A tap sets it false; it turns true again in
     * onDestroyView, or at once when the tapped row has an error.
     */
    private boolean isItemClicked = true;
    private String[] mColumnName;
    /**
     * Cycles 0, 1, 2 on repeat taps of one column: 0 is unsorted, 1 descending and 2 ascending.
     */
    private int titleTapCount = 0;
    /**
     * True until the first response after a page change has recorded originalPositionList. After
     * that the recorded order is left alone.
     */
    private boolean isOrignal = true;
    private boolean isGlobal = false, isAmerica = false;

    private int titleLenth = 0;

    private boolean isEditButtomCanClick = true;
    /**
     * Paging state: server row total, rows in this page, page count, page size len from config,
     * and the zero-based page startIndex.
     */
    private int total = 0, count = 0, totalPage = 0, len = 0, startIndex = 0;

    /**
     * True when a SMALL_NC chart column is shown. It selects the longer field list in queries and
     * lets the chart poll send.
     */
    private boolean hasChart = false;

    /**
     * Comma-terminated list of the market types registered for push, each appended only once.
     */
    private String registerMarket = "";
    private boolean isOverSea = false, isUSQuote = false, isCNQuote = false, isHKQuote = false;
    private DratetoButton rightUpBtn, rightDnBtn;

    private SoundPlayV3 mSoundPlay;
    /**
     * Rows from PublishTelegram.getMarketStocks. Entry [1] is a code string and [2] is a flag that
     * is reset to "NO", then set to "YES" after the first custom response.
     */
    private String[][] matketStocks;
    private boolean flashingNameColumn = true;
    private int totalScrollViewLength = 0;

    /**
     * Index of the selected custom tab, read by HANDLER_SCROLL_TITLE_TO_POSITION to scroll the
     * strip.
     */
    private int scrollToPosition = 0;

    private String internationalGroupCode = null;
    private int customIndex = 0;
    private String tabID;

    private DratetoDialog alertDialog;

    private ScrollerCompat scrollerCompat;
    private ScrollerCompat scrollerCompatLeftMenu;
    private HorizontalScrollView scrollview;

    /**
     * Custom rows keyed by code. These STKItem objects are updated in place by queries and pushes,
     * so the adapter sees changes without a copy.
     */
    private Bundle mCustomItemData;
    /**
     * Group picker list shown inside alertDialog in custom mode.
     */
    private ExpandableListView listviewCustomGroup;

    /**
     * Response callbacks built in the constructor: queryTW for page and international queries,
     * queryTWV3 for hot-stock results.
     */
    private ICallback queryTW,queryTWV3;
    private IObserver callbackPush;
    private RelativeLayout relativeLayout2;

    private String marketType;

    /**
     * mPosition maps each code to its row index and must match the current display order.
     * smallNC_stkitem maps to true every code pushed since the last chart refresh.
     */
    private Bundle mPositionTW, mPosition, smallNC_stkitem;
    private Bundle mCustomGroupName;

    /**
     * handlerData drops pushes while this is false, for example between a deregister and the next
     * query response.
     */
    private boolean canPush = false;

    /**
     * Lets deregisterAllProduct send its remove-all request once, until queryCustomStock sets it
     * again.
     */
    private boolean needDegegister = true;
    String[] hotSubCodes = null;
    String[] hotSubNames = null;

    /**
     * False while a chart request is outstanding. The poll skips its turn until the response or a
     * timeout sets it back.
     */
    private boolean canUpdateNC = true;

    private Handler handlerSmallNcData;

    /**
     * The open row drawer, or null. closeCurrentDrawer closes it and relocks list touch.
     */
    private MultipleOrientationSlidingDrawer mCurrentDrawer;

    private boolean onStockDescriptionTagSetting = true;

    private boolean mFgroup = false;
    /**
     * Set when a left swipe starts at offset 0. onTouchUp then opens the touched row's drawer.
     */
    private boolean mFisShowDrawer = false;
    /**
     * whichRowSelected is the group position of the last touched row, which rows also use as their
     * view id. whichDrawerSelected is the row whose drawer is open.
     */
    private int whichRowSelected = -1;
    private int whichDrawerSelected = -1;
    private boolean useCrossExchange = false;

    private int titleArrowSize;
    /**
     * Set in onCreateView for the 0501 international tab. It picks the stored lists whose keys end
     * in 0501 and moves the settings button to right_two.
     */
    private boolean comeFromeInternational = false;

    private int tabIndex = 0;
    private CustomAdapter dataAdapter;
    /**
     * handlerData is created by HandlerMsgThread and receives pushes; handlerQueryData receives
     * custom query results. Both read msg.what as a row index.
     */
    private Handler handlerData, handlerQueryData;
    /**
     * Looper of HandlerMsgThread, quit in onDestroy.
     */
    private volatile Looper msgLooper;
    private boolean isRefreshing, isSliding, mIsChangeStockDetail = false;
    private boolean isPulling ;
    private AdapterTitle adapterTitle;
    /**
     * Per-group count labels, indexed by gid minus one in ADD_THIS_ITEM.
     */
    private TextView[] groupCountTV = new TextView[5];

    private ExpandableListView.OnGroupClickListener mGroupClickListener;

    private ExpandableListView.OnChildClickListener mCustomGroupChildListener;

    private Handler handler;
    private Handler callBackCustomListHandler;

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * Builds the telegram callbacks, the push observer and every handler before any view exists.
     * Their bodies read view fields only when a response or message arrives.
     */
    public FinanceListManagerV3()
    {

        // Handles a hot-stock response. It parses the body only when both transport codes are 0
        // and the body result is "000"; the progress dialog is closed in every case.
        queryTWV3 = new ICallback()
        {

            @Override
            public void callback(TelegramData telegramData)
            {
                host.dismissProgressDialog();
                String gatewayCode = ParserTelegram.parseResult(telegramData.json);
                if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0)
                {
                    if (gatewayCode.equals("000"))
                    {
                        ParserTelegram.parseStkHot(telegramData.json);
                    }
                }
            }

            @Override
            public void callbackTimeout()
            {
                ToastUtility.showMessage(activity,
                        properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                host.dismissProgressDialog();
            }
        };

        queryTW = new ICallback()
        {

            @Override
            public void callback(TelegramData data)
            {
                host.dismissProgressDialog();
                // A non-zero gatewayCode or peterCode goes to the toast branch. On success
                // HANDLER_TOP_RIGHT_ENABLE is posted after either branch.
                if (data.gatewayCode == 0 && data.peterCode == 0)
                {
                    // Plain market range, with rows kept in server order. The else branch handles
                    // the three international modes, which filter and reorder rows by stored
                    // names.
                    if (!isGlobal && !comeFromeInternational && !isAmerica)
                    {
                        STKItemArray stkItemArray = ParserTelegram.parseSTK(
                                ParserTelegram.ParserType.QUERY,
                                CommonUtility.copyByteArray(data.content));
                        // A failed parse returns before any state changes, so the previous rows
                        // stay shown.
                        if (stkItemArray == null)
                        {
                            return;
                        }
                        total = stkItemArray.total;
                        count = stkItemArray.count;
                        // Pages needed for every row, rounded up. Total 45 with len 20 gives
                        // ceil(2.25) = 3, so startIndex runs from 0 to 2.
                        totalPage = (int) Math.ceil((double) total / len);

                        tempItemData = stkItemArray.list;
                        if (tempItemData.size() > 0)
                        {
                            String[] code = new String[tempItemData.size()];
                            mPosition.clear();

                            // Allocated only when null. The page buttons null it, so a new page
                            // gets a fresh array sized to its rows.
                            if (originalPositionList == null)
                            {
                                originalPositionList = new String[tempItemData.size()];
                            }
                            // Fresh copy in server order, kept so a cleared sort can restore it.
                            originalItemData = new ArrayList<STKItem>();

                            for (int index = 0; index < tempItemData.size(); index++)
                            {
                                originalItemData.add(tempItemData.get(index));
                                // The first row that needs pull-to-refresh turns it on for the
                                // whole list and posts the delay hint. Once on, later rows skip
                                // the check.
                                if (!enablePullDown
                                        && CommonInfo.pullRefreshOn(tempItemData.get(index)))
                                {
                                    enablePullDown = true;
                                    expandableListView.setPullDownEnable(enablePullDown);
                                    handler.sendEmptyMessage(HANDLER_SHOW_DELAY_HINT);
                                }
                                code[index] = tempItemData.get(index).code;
                                // mPosition maps each code to its row; pushAlarm reads it to
                                // address handlerData.
                                mPosition.putInt(tempItemData.get(index).code, index);
                                if (isOrignal)
                                {
                                    originalPositionList[index] = tempItemData.get(index).code;
                                }
                            }
                            isOrignal = false;
                            // Adds the push observer once, however many responses arrive.
                            if (!NetworkManager.getInstance().hasObserver(callbackPush))
                            {
                                NetworkManager.getInstance().addObserver(callbackPush);
                            }

                            PublishTelegram publishTelegram = PublishTelegram.getInstance();
                            String serverName = publishTelegram.getServerNameFromMarketType(
                                    marketType, false);
                            // Registers every code of this page for push on the server chosen from
                            // the market type.
                            publishTelegram.register(serverName, code);
                            // remember every market that has been registered
                            if (registerMarket.indexOf(marketType) == -1)
                            {
                                // The indexOf check stops duplicates: marketType "A1" turns ""
                                // into "A1,", and a later response leaves it unchanged.
                                registerMarket += marketType + ",";
                            }
                            // Lets handlerData apply pushes from now on.
                            canPush = true;
                        }

                        // Posted even when the page is empty, so the adapter shows no rows rather
                        // than old ones.
                        handler.sendEmptyMessage(HANDLER_UPDATE_DATA);

                    } else
                    {
                        STKItemArray queryRes = ParserTelegram.parseSTK(
                                ParserTelegram.ParserType.QUERY,
                                CommonUtility.copyByteArray(data.content));
                        ArrayList<STKItem> originalData = queryRes.list;
                        // tempItemData is emptied and reused rather than replaced, unless it was
                        // null.
                        if (tempItemData == null)
                        {
                            tempItemData = new ArrayList<STKItem>();
                        } else
                        {
                            tempItemData.clear();
                        }
                        if (originalData.size() > 0)
                        {
                            // The output follows mShowInternational order, not server order. Names
                            // [B, A] over rows [A, B, C] give [B, A], and names without a row are
                            // dropped. With no stored list every row is kept in server order.
                            if (mShowInternational != null)
                            {
                                for (int i = 0; i < mShowInternational.length; i++)
                                {
                                    for (int j = 0; j < originalData.size(); j++)
                                    {
                                        if ((originalData.get(j).name).equals(mShowInternational[i]))
                                        {
                                            tempItemData.add(originalData.get(j));
                                        }
                                    }
                                }
                            } else
                            {
                                tempItemData = originalData;
                            }

                            String[] code = new String[tempItemData.size()];
                            mPosition.clear();

                            // Always reallocated here, sized to the filtered rows.
                            originalPositionList = new String[tempItemData.size()];
                            // First load only. orignalInternationalList stays null until a list
                            // has been stored, so the full name list is recorded once.
                            Boolean saveInitialCode = false;
                            StringBuilder orignalInternationalRecord = null;

                            if (orignalInternationalList == null)
                            {
                                saveInitialCode = true;
                                orignalInternationalRecord = new StringBuilder();
                            }

                            for (int index = 0; index < tempItemData.size(); index++)
                            {
                                if (!enablePullDown
                                        && CommonInfo.pullRefreshOn(tempItemData.get(index)))
                                {
                                    enablePullDown = true;
                                    expandableListView.setPullDownEnable(enablePullDown);
                                    handler.sendEmptyMessage(HANDLER_SHOW_DELAY_HINT);
                                }

                                // 紀錄原始國際板塊資訊
                                if (saveInitialCode)
                                {
                                    // Joins names with commas and no trailing comma: rows A, B and
                                    // C give "A,B,C".
                                    if (index == tempItemData.size() - 1)
                                    {
                                        orignalInternationalRecord.append(tempItemData.get(index).name);
                                    } else
                                    {
                                        orignalInternationalRecord.append(tempItemData.get(index).name);
                                        orignalInternationalRecord.append(",");
                                    }
                                }

                                code[index] = tempItemData.get(index).code;
                                mPosition.putInt(tempItemData.get(index).code, index);
                                if (isOrignal)
                                {
                                    originalPositionList[index] = tempItemData.get(index).code;
                                }
                            }

                            // 紀錄原始國際板塊
                            if (saveInitialCode)
                            {
                                // Each mode has its own set of stored keys. ORIGNAL keeps the
                                // first list; CUSTOMER and SHOW start equal to it and are what the
                                // settings button reads later.
                                if (isGlobal)
                                {
                                    DBUtility.saveData(activity,
                                            "ORIGNALINTERNATIONLIST",
                                            orignalInternationalRecord.toString());
                                    DBUtility.saveData(activity,
                                            "CUSTOMERINTERNATIONLIST",
                                            orignalInternationalRecord.toString());
                                    // reset the showList
                                    DBUtility.saveData(activity,
                                            "SHOWINTERNATIONLIST",
                                            orignalInternationalRecord.toString());
                                    orignalInternationalList = orignalInternationalRecord
                                            .toString();
                                } else if (comeFromeInternational)
                                {
                                    DBUtility.saveData(activity,
                                            "ORIGNALINTERNATIONLIST0501",
                                            orignalInternationalRecord.toString());
                                    DBUtility.saveData(activity,
                                            "CUSTOMERINTERNATIONLIST0501",
                                            orignalInternationalRecord.toString());
                                    // reset the showList
                                    DBUtility.saveData(activity,
                                            "SHOWINTERNATIONLIST0501",
                                            orignalInternationalRecord.toString());
                                    orignalInternationalList = orignalInternationalRecord
                                            .toString();
                                }
                                else if (isAmerica) {
                                    DBUtility.saveData(activity,
                                            "ORIGNALINTERNATIONLIST0504",
                                            orignalInternationalRecord.toString());
                                    DBUtility.saveData(activity,
                                            "CUSTOMERINTERNATIONLIST0504",
                                            orignalInternationalRecord.toString());
                                    // reset the showList
                                    DBUtility.saveData(activity,
                                            "SHOWINTERNATIONLIST0504",
                                            orignalInternationalRecord.toString());
                                    orignalInternationalList = orignalInternationalRecord
                                            .toString();
                                }
                            }

                            isOrignal = false;

                            if (!NetworkManager.getInstance().hasObserver(callbackPush))
                            {
                                NetworkManager.getInstance().addObserver(callbackPush);
                            }
                            PublishTelegram publishTelegram = PublishTelegram.getInstance();
                            // International rows register on a fixed server name and record "01"
                            // in registerMarket, whatever marketType is.
                            publishTelegram.register("P", code);
                            // remember every market that has been registered
                            if (registerMarket.indexOf("01") == -1)
                            {
                                registerMarket += "01,";
                            }
                            canPush = true;
                        }

                        handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
                    }
                    // Enables the action bar buttons and decides on paging once either branch has
                    // run.
                    handler.sendEmptyMessage(HANDLER_TOP_RIGHT_ENABLE);
                } else
                {
                    // Shows the server message on failure and leaves the rows as they were.
                    ToastUtility.showMessage(activity, data.message);
                    host.dismissProgressDialog();
                }
            }

            @Override
            public void callbackTimeout()
            {
                ToastUtility.showMessage(activity,
                        properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                host.dismissProgressDialog();
            }
        };

        callbackPush = new IObserver()
        {

            @Override
            public void pushAlarm(String serverName, String errorMsg, byte[] content)
            {
                // Only the first item of a push is read.
                STKItemArray push_stkItem = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH,
                        CommonUtility.copyByteArray(content));
                STKItem stkItem = push_stkItem.list.get(0);

                // Pushes for codes not in the list are dropped. msg.what carries the row index for
                // handlerData.
                if (mPosition.containsKey(stkItem.code))
                {
                    Message message = new Message();
                    message.what = mPosition.getInt(stkItem.code);
                    message.obj = stkItem;
                    handlerData.sendMessage(message);
                }
            }

            @Override
            public void pushMessage(String serverType, String content)
            {
                host.setPushMessage(activity, content);
                try
                {
                    // An alert push splits on ';', then on '@@', and attribute 6 is compared as a
                    // code: "x;a@@b@@c@@d@@e@@f@@2330" yields "2330". A malformed message throws
                    // and is only logged.
                    String messageString = content.split(";")[1];
                    String[] attribute = messageString.split("@@");
                    if (arguments.getBoolean("Custom", false)
                            && mPosition != null
                            && mPosition.containsKey(attribute[6]))
                    {
                        handler.sendEmptyMessage(HANDLER_UPDATE_ALERT_DATA);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        };

        // Main-thread handler through which callbacks and the push path post view updates. Only
        // HANDLER_SCROLL_TITLE_TO_POSITION returns true; every other case falls through to return
        // false.
        handler = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case HANDLER_ANIMATION:
                        // Redraws one flash frame of a row. The push loop and querySmallNC both
                        // post this.
                        final ViewDataHolder vdh = (ViewDataHolder) msg.obj;
                        vdh.financeText.invalidate();
                        break;

                    case HANDLER_PROGRESS_OFF:
                        host.dismissProgressDialog();
                        break;

                    case HANDLER_UPDATE_DATA:

                        // Refills mItemData in place. It is the list the adapter already holds,
                        // and it is rebound afterwards.
                        if (mItemData != null)
                        {
                            mItemData.clear();
                        }

                        if (tempItemData != null)
                        {
                            for (int i = 0; i < tempItemData.size(); i++)
                            {
                                mItemData.add(tempItemData.get(i));
                            }
                        }

                        if (dataAdapter != null)
                        {
                            dataAdapter.setCustomAdapterItemData(mItemData);
                            dataAdapter.notifyDataSetChanged();
                        }
                        // Title taps are allowed from here on.
                        canClickTitle = true;
                        break;

                    case HANDLER_UPDATE_SORT_DATA:
                        dataAdapter.notifyDataSetChanged();
                        canClickTitle = true;
                        break;
                    case HANDLER_UPDATE_ALERT_DATA:
                        dataAdapter.notifyDataSetChanged();
                        break;
                    case HANDLER_DELETE_ALERT_DATA:
                        // Alert messages sit in AppInfo under PUSH_DATA, one list per code. arg1
                        // is the row and arg2 the child index, both taken from getChildView.
                        Bundle bundle = AppInfo.info.getBundle("PUSH_DATA");
                        ArrayList<Bundle> messageArray;
                        if (bundle != null)
                        {
                            messageArray = bundle.getParcelableArrayList(mPositionList[msg.arg1]);

                            if (messageArray != null)
                            {
                                // remove(int) drops the message at that index. The list is put
                                // back so the stored bundle stays current.
                                messageArray.remove(msg.arg2);
                                bundle.putSerializable(mPositionList[msg.arg1], messageArray);
                                AppInfo.info.putBundle("PUSH_DATA", bundle);
                                dataAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case HANDLER_LISTVIEW_RESET:
                        // Scrolls to the top, then redraws. Queries post this 500 ms after
                        // sending.
                        expandableListView.setSelection(0);
                        expandableListView.setSelectionFromTop(0, 0);
                        dataAdapter.notifyDataSetChanged();
                        break;
                    case REFRESH:
                        isRefreshing = false;
                        // Clears every pending message on handler, not only this one, then
                        // collapses the pull-down header.
                        handler.removeCallbacksAndMessages(null);
                        header.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) header
                                .getLayoutParams();
                        layoutParams.height = 0;
                        layoutParams.bottomMargin = 0;
                        expandableListView.setRefreshingStatus(isRefreshing);
                        break;
                    case PULL_DOWN_NOT_ENOUGH_TO_REFRESH:
                        header.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) header
                                .getLayoutParams();
                        params.height = 0;
                        params.bottomMargin = 0;
                        break;
                    case SHOW_HIDE_ERROR_TEXT:
                        showHideErrorText();
                        break;
                    case SET_ADTAPTER:
                        // Creates a new adapter each time. Every group is expanded so alert
                        // children show, and group taps cannot collapse them.
                        dataAdapter = new CustomAdapter();
                        expandableListView.setAdapter(dataAdapter);
                        if (null != expandableListView && null != dataAdapter)
                        {
                            for (int j = 0; j < dataAdapter.getGroupCount(); j++)
                            {
                                expandableListView.expandGroup(j);
                            }
                        }
                        break;
                    case HANDLER_QUERY_CUSTOM_STOCK_DELAY:
                        queryCustomStock(true);
                        break;
                    case HANDLER_CLICK_ALERT_DATA:
                        Bundle buddle = AppInfo.info.getBundle("PUSH_DATA");
                        ArrayList<Bundle> messageArras;
                        if (buddle != null)
                        {
                            messageArras = buddle.getParcelableArrayList(mPositionList[msg.arg1]);
                            if (messageArras != null)
                            {
                                // SN and TYPE are read before the message is removed, then passed
                                // on as Sn and Act.
                                String messageSN = messageArras.get(msg.arg2).getString("SN");
                                String messageType = messageArras.get(msg.arg2)
                                        .getString("TYPE");
                                messageArras.remove(msg.arg2);
                                buddle.putSerializable(mPositionList[msg.arg1], messageArras);
                                AppInfo.info.putBundle("PUSH_DATA", buddle);
                                Bundle b = new Bundle();
                                b.putString("Act", messageType);
                                b.putString("Sn", messageSN);
                                openFunction("PersonalMessageDetail", b);
                            }
                        }
                        break;
                    case RECOVERY_Y_POSITION:
                        // Restores the position saved by the scroll listener, or reset to the top
                        // by HANDLER_TOP_RIGHT_ENABLE.
                        expandableListView.setSelectionFromTop(scrollYPos, scrollYTop);
                        break;
                    case HANDLER_DELETE_ITEM:
                        // After a deletion: reload the group's rows, query again without scrolling
                        // to the top, then redraw.
                        setDefaultData();
                        queryCustomStock(false);
                        dataAdapter.notifyDataSetChanged();
                        break;
                    case HANDLER_SHOW_DELAY_HINT:
                        host.switchDelayHint(enablePullDown);
                        break;
                    case HANDLER_TOP_RIGHT_ENABLE:
                        setEnableActionBarButton();
                        // Paging shows only when the rows exceed one page. Total 45 with len 20
                        // shows it; total 20 hides it.
                        if( total > len )
                        {
                            showUpDnPageLayout();
                            switchTopRightButtonStatus();
                        }else{
                            hideUpDnPageLayout();
                        }
                        // Each new page starts at the top.
                        scrollYPos = 0;
                        scrollYTop = 0;
                        handler.sendEmptyMessage(RECOVERY_Y_POSITION);
                        break;
                    case HANDLER_TOAST_MESSAGE:
                        host.dismissProgressDialog();
                        // A null obj shows an empty toast.
                        Toast.makeText(activity, msg.obj != null ? msg.obj.toString() : "", Toast.LENGTH_SHORT).show();
                        break;
                    case HANDLER_NO_MATCH_DATA:
                        host.dismissProgressDialog();
                        DialogUtility.showOneButtonAlertDialog(activity,
                                android.R.drawable.ic_dialog_alert,
                                properties.getProperty("MSG_NOTIFICATION", ""),
                                properties.getProperty("ADD_CUSTOM_NO_MATCH_DATA", ""),
                                properties.getProperty("CLOSE", "關閉"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                },
                                false).show();
                        break;
                    case HANDLER_CALL_BACK_TIMEOUT:
                        host.dismissProgressDialog();
                        DialogUtility.showSimpleAlertDialog(activity,
                                properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"),
                                null).show();
                        // Drops any queued work after the timeout alert, so updates already queued
                        // on this handler do not run.
                        handler.removeCallbacksAndMessages(null);
                        break;
                    case HANDLER_SCROLL_TITLE_TO_POSITION:
                        if (titleLenth != 0) {
                            // Steps back one tab so the selected one is not flush left. Tab 3 with
                            // 600 px over 5 tabs gives (3 - 1) * (600 / 5) = 240. The length sum
                            // is built only in custom mode, so other modes scroll to 0.
                            int value = ( scrollToPosition == 0 )? scrollToPosition : (scrollToPosition -1);
                            scrollview.scrollTo(value * (totalScrollViewLength / titleLenth), 0);
                        }
                        return true;
                }
                return false;
            }
        });

        // Chart poll that reschedules itself every 60000 ms whether or not it sends. It keeps
        // running until onPause or onDestroyView removes message 0.
        handlerSmallNcData = new Handler(new Handler.Callback()
        {

            @Override
            public boolean handleMessage(Message msg)
            {
                // Skips this turn while a request is outstanding, while no chart column is shown,
                // or while no code has been pushed since the last refresh.
                if (canUpdateNC == false)
                {
                    handlerSmallNcData.sendEmptyMessageDelayed(0, UPDATE_SMALL_NC_TIME);
                    return true;
                } else if (hasChart == false)
                {
                    handlerSmallNcData.sendEmptyMessageDelayed(0, UPDATE_SMALL_NC_TIME);
                    return true;
                } else if (smallNC_stkitem == null || smallNC_stkitem.size() == 0)
                {
                    handlerSmallNcData.sendEmptyMessageDelayed(0, UPDATE_SMALL_NC_TIME);
                    return true;
                } else
                {
                    // Blocks later turns until querySmallNC's response or timeout sets it back.
                    canUpdateNC = false;
                    mSmalNCList = new String[smallNC_stkitem.size()];
                    int count = 0;
                    // Collects flagged codes in display order, reading mPositionList in custom
                    // mode and mItemData otherwise.
                    if (arguments.getBoolean("Custom", false))
                    {
                        for (int i = 0; i < mPositionList.length; i++)
                        {
                            STKItem mINC = mCustomItemData.getParcelable(mPositionList[i]);

                            if (smallNC_stkitem.getBoolean(mINC.code))
                            {
                                mSmalNCList[count++] = mINC.code;
                            }
                        }
                    } else
                    {
                        for (int index = 0; index < mItemData.size(); index++)
                        {
                            STKItem mINC = mItemData.get(index);

                            if (smallNC_stkitem.getBoolean(mINC.code))
                            {
                                mSmalNCList[count++] = mINC.code;
                            }
                        }
                    }

                    if (mSmalNCList != null)
                    {
                        querySmallNC(mSmalNCList, false);
                    }
                    handlerSmallNcData.sendEmptyMessageDelayed(0, UPDATE_SMALL_NC_TIME);
                    return true;
                }
            }

        });

        // Applies custom query results by merging each item into its stored STKItem and redrawing
        // its row when visible. The final notifyDataSetChanged runs even when a step throws.
        handlerQueryData = new Handler(new Handler.Callback()
        {

            @Override
            public boolean handleMessage(Message msg)
            {
                // msg.Obj是stkItem,msg.what是他所在的position, 也就是需要更新的資料
                int childPosition = msg.what;

                // Converts the group index to a flat list index. The two differ once expanded
                // groups above this row have alert children.
                int groupPosition = expandableListView
                        .getFlatListPosition(ExpandableListView
                                .getPackedPositionForGroup(childPosition));
                try
                {
                    STKItem queryResult = (STKItem) msg.obj;
                    // After the sound settings change, a code still in the sound list is marked
                    // soundOn again.
                    if (CommonInfo.isSoundSettingChanged)
                    {
                        if (TTSManager.isExistItem(activity, gid, queryResult.code))
                        {
                            queryResult.soundOn = true;
                        }
                    }
                    STKItem mfstkitem = mCustomItemData.getParcelable(mPositionList[childPosition]);

                    // Merges into the stored object, so the adapter sees the new values without
                    // another lookup.
                    STKItemUtility.updateItem(mfstkitem, queryResult);

                    // only rows that are currently visible are redrawn
                    if (groupPosition >= expandableListView.getFirstVisiblePosition()
                            && groupPosition < expandableListView.getFirstVisiblePosition()
                            + expandableListView.getChildCount())
                    {
                        // Index among the attached child views, which start at the first visible
                        // position.
                        int logic = groupPosition - expandableListView.getFirstVisiblePosition();
                        ViewDataHolder dataHolder = (ViewDataHolder) expandableListView
                                .getChildAt(logic).getTag();

                        STKItem stkItem = mCustomItemData.getParcelable(mPositionList[childPosition]);

                        // Recycled views may be showing another row. Each tag holds the group
                        // position bound last, so only views that still match this row are
                        // written.
                        if ((Integer) dataHolder.nameText.getTag() == childPosition)
                        {
                            if (stkItem.productStatus != null) {
                                dataHolder.nameText.setText(Utility.getDescriptionText(stkItem, properties));
                                dataHolder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX
                                        ,UICalculator.getRatioWidth(activity ,getResources().getInteger(R.integer.list_two_line_font_size)));
                                dataHolder.nameText.invalidate();
                            }
                        }

                        // The name cell is redrawn only when all three of its sub-views are still
                        // bound to this row.
                        if ((Integer) dataHolder.volumeText.getTag() == childPosition
                                && (Integer) dataHolder.amountText.getTag() == childPosition
                                && (Integer) dataHolder.extraTextView.getTag() == childPosition)
                        {
                            dataHolder.volumeText.setSTKItem(stkItem);
                            dataHolder.volumeText.invalidate();
                        }

                        if ((Integer) dataHolder.inOutBar.getTag() == childPosition)
                        {
                            FinanceListUtility.setupInOutBar(activity, dataHolder.inOutBar, stkItem);
                        }

                        // Two ways to set the state icons. With isNewLaw one call sets the K bar
                        // and the icons together; otherwise the K bar is set separately, and the
                        // icons are set without a tag check.
                        if (CommonInfo.isNewLaw)
                        {
                            if ((Integer) dataHolder.kBar.getTag() == childPosition) {
                                FinanceListUtility.setProductState(activity, stkItem,
                                        dataHolder.kBar, dataHolder.beforeMatch , dataHolder.volumeText, dataHolder.amountText,
                                        dataHolder.amountText, dataHolder.alertImage);
                            }
                        } else
                        {
                            if ((Integer) dataHolder.kBar.getTag() == childPosition)
                            {
                                FinanceListUtility.setupKBar_BeforeMatch(activity, stkItem,
                                        dataHolder.kBar, dataHolder.beforeMatch);
                            }
                            FinanceListUtility.setProductStateIcon(activity, stkItem,
                                    dataHolder.volumeText, dataHolder.amountText, dataHolder.amountText,
                                    dataHolder.arrowDownImage, dataHolder.alertImage,
                                    onStockDescriptionTagSetting);
                        }

                        if ((Integer) dataHolder.financeText.getTag() == childPosition)
                        {
                            dataHolder.financeText.setStkItem(mCustomItemData
                                    .getParcelable(mPositionList[childPosition]));
                            dataHolder.financeText.invalidate();
                        }

                        // In custom mode the delay bubble animates once per item that needs pull
                        // refresh; otherwise it is hidden.
                        if ((Integer) dataHolder.delayBubble.getTag() == childPosition)
                        {
                            if (CommonInfo.pullRefreshOn(stkItem)
                                    && arguments.getBoolean("Custom", false))
                            {
                                if (stkItem.isDelayTagShown == false
                                        && dataHolder.delayBubble.getAnimation() == null)
                                {
                                    FinanceListUtility.doHKUSDelayAnimation(stkItem, dataHolder.delayBubble,
                                            properties.getProperty("DELAY_TEXT", "延遲15分"),
                                            FADE_OUT_MILLISECONDS);

                                }

                            } else
                            {
                                dataHolder.delayBubble.setVisibility(View.GONE);
                            }
                        }

                    }
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                dataAdapter.notifyDataSetChanged();
                return true;
            }

        });

        // Returning true consumes group taps, so groups never collapse.
        mGroupClickListener = new ExpandableListView.OnGroupClickListener()
        {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int position, long id)
            {
                return true;// true: do not collapse
            }

        };

        // Group picker. The dialog has one header group with the groups as its children, so
        // childPosition indexes mGidArray.
        mCustomGroupChildListener = new ExpandableListView.OnChildClickListener()
        {

            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
                    int childPosition, long id)
            {
                canPush = false;
                gid = mGidArray[childPosition];
                // Persists the choice under the same key setDefaultData reads back.
                DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_"
                        + CommonInfo.uniqueID, gid);
                ((TextView) title.findViewById(R.id.text)).setText(mCustomGroupName.getString(gid));
                mPositionList = CustomStockUtilityV3.getCustomList(activity).getStringArray(gid);
                originalPositionList = mPositionList;
                enablePullDown = false;
                expandableListView.setPullDownEnable(enablePullDown);
                // setDefaultData reloads gid from storage, which now holds the new choice, and
                // rebuilds the rows. queryCustomStock then fetches them and resets the list to the
                // top.
                setDefaultData();
                queryCustomStock(true);
                if (alertDialog.isShowing())
                {
                    alertDialog.dismiss();
                }
                // Clears any sort arrows, since the new group starts unsorted.
                setTitleStatus(null);
                return true;
            }
        };

        // Applies add and delete results for custom lists on the main thread. msg.obj is a
        // String[3] of name, gstks and gid, and msg data carries GSN.
        callBackCustomListHandler = new Handler()
        {
            // Resets the first-response flags so the next query refills the sound data. It then
            // posts HANDLER_DELETE_ITEM and relabels the selected tab as name(count/max).
            private void reloadScreen()
            {
                if (arguments.getBoolean("Custom", false) == true)
                {
                    if (matketStocks != null)
                    {
                        for (int j = 0; j < matketStocks.length; j++)
                        {
                            matketStocks[j][2] = "NO";
                        }
                    }
                    handler.sendEmptyMessage(HANDLER_DELETE_ITEM);

                    if (arguments.getBoolean("Custom", false) == true)
                    {
                        // Only the selected group's tab is relabelled, and only when that group is
                        // the one at customIndex.
                        if (gid.equals(mGidArray[customIndex]))
                        {
                            int iMax = CustomStockUtilityV2.getGroupMaxCounts(gid);
                            ArrayList<String> gidList = CustomStockUtilityV2.getGidArray(activity,
                                    EnumSet.CustomListType.ALL);
                            ((TextView) layout_2.findViewWithTag("Custom"
                                    + customIndex))
                                    .setText(mCustomGroupName.getString(mGidArray[customIndex])
                                            + "("
                                            + CustomStockUtilityV3.getCustomListSize(gidList
                                                .get(customIndex)) + "/" + iMax
                                            + ")");
                        }
                    }

                }
            }

            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                String[] data = (String[]) msg.obj;
                switch (msg.what)
                {

                    case ADD_THIS_ITEM:
                        // Saves the new code list under the GSN and syncs it to the database, then
                        // reloads the cached lists before counting.
                        CustomStockUtilityV3.updateAndSaveData(activity, msg.getData().getString(
                                "GSN"), data[1], null);
                        CustomStockUtilityV2.SyncToDatabase(activity, CommonInfo.prodID,
                                CommonInfo.uniqueID, data[1], data[2]);
                        CustomStockUtilityV2.initData(activity);
                        // Count labels are indexed by gid minus one: gid "2" updates
                        // groupCountTV[1].
                        groupCountTV[Integer.valueOf(data[2]) - 1].setText(String
                                .valueOf(CustomStockUtilityV3.getCustomListSize(data[2])));
                        Toast.makeText(
                                activity,
                                String.format(properties.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE"),
                                        data[0], CustomStockUtilityV2.getCustomListName(activity,
                                                data[2])), Toast.LENGTH_SHORT).show();
                        // When the group reaches 30 items, the label's frame switches background.
                        if (CustomStockUtilityV3.getCustomListSize(data[2]) == 30)
                        {
                            FrameLayout support = ((FrameLayout) groupCountTV[Integer.valueOf(data[2]) - 1]
                                    .getParent());
                            support.setBackgroundResource(R.drawable.phone_alarm_d);
                        }
                        // With an app widget, the cached name list is deleted and rebuilt for the
                        // current group.
                        if (true == CommonInfo.hasAppWidget) {
                            DBUtility.deleteData(activity,
                                    "LIST_STK_NAME_" + CommonInfo.prodID + "_"
                                    + CommonInfo.uniqueID);
                            CustomStockUtilityV2.saveCustomerListStockName(activity, gid);
                        }
                        // When the host supports cloud sync, the edit is sent there too. The add
                        // path ignores the sync result.
                        if (activity instanceof ITradeCloud) {
                            ITradeCloud tradecloudActivity = (ITradeCloud) activity;
                            tradecloudActivity.doExtraAction(gid, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
                                        @Override
                                        public void onSyncComplete(ICloudSyncListener.ActionType type, boolean isSuccess) {
                                        }
                                    });
                        }
                        break;

                    case DELETE_THIS_ITEM:
                        CustomStockUtilityV3.updateAndSaveData(activity, msg.getData().getString(
                                "GSN"), data[1], null);
                        // A delete also writes the new list to the phone database.
                        Utility.updateToPhoneDatabase(activity, msg.getData().getString("GSN"), data[1]);
                        if (true == CommonInfo.hasAppWidget) {
                            DBUtility.deleteData(activity,
                                    "LIST_STK_NAME_" + CommonInfo.prodID + "_"
                                    + CommonInfo.uniqueID);
                            CustomStockUtilityV2.saveCustomerListStockName(activity, gid);
                        }
                        // For cloud hosts, reloadScreen runs again on the UI thread when sync
                        // completes. It also runs once straight away below.
                        if (activity instanceof ITradeCloud) {
                            ITradeCloud tradecloudActivity = (ITradeCloud) activity;
                            tradecloudActivity.doExtraAction(gid, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
                                        @Override
                                        public void onSyncComplete(ICloudSyncListener.ActionType type, boolean isSuccess) {
                                            activity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    reloadScreen();
                                                }
                                            });
                                        }
                                    });
                        }
                        reloadScreen();

                        break;
                }
            }

        };

        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
        {

            @Override
            public void onGlobalLayout()
            {
                scrollview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Reads the offset that onTitleClick stores for the selected custom tab.
                SharePreferenceManager preferenceManager = new SharePreferenceManager(activity);
                preferenceManager.loadPreference();
                // Restores the saved offset of the group titles on the first layout pass only.
                scrollview.scrollTo(preferenceManager.getInt(SharePreferenceKey.FINANCE_LIST_V3_GROUP_TITLE_X, 0), 0);
            }

        };

    }

    /**
     * Stops applying pushes. Once per query cycle it also asks the server to drop every push
     * registration.
     */
    private void deregisterAllProduct() {
        canPush = false;

        // needDegegister stops repeat requests; queryCustomStock sets it true again after its own
        // deregister.
        if (needDegegister) {
            needDegegister = false;

            PublishTelegram.getInstance().publishQueryPushTelegram(
                    FunctionTelegram.getInstance().removeAllPush(), null);
        }

    }

    /**
     * Returns true when a drawer was open, so a row tap that closes one can be consumed instead of
     * opening details.
     */
    private Boolean closeCurrentDrawer() {
        Boolean closeResult = false;
        if (mCurrentDrawer != null) {
            mCurrentDrawer.animateClose();
            mCurrentDrawer = null;
            expandableListView.setUnlockTouch(false);
            closeResult = true;
        }
        return closeResult;
    }

    /**
     * Compares without the per-market unit scaling.
     */
    private int compareDouble(String leftExpressValue, String rightExpressValue, boolean sign) {
        return compareDouble(leftExpressValue, rightExpressValue, sign, 0);
    }


    /**
     * Builds the header row. It sizes the name, description and code cells, then adds one sortable
     * TextView per column key to titleRight. titleRight must already be set, so this runs after
     * initScroller.
     */
    private void createColumn() {
        RelativeLayout.LayoutParams columnNameParams = (RelativeLayout.LayoutParams) titleName.getLayoutParams();
        columnNameParams.width = mColumnWidth;
        titleName.setLayoutParams(columnNameParams);

        // Labels come from messageProperties and fall back to the literal given.
        String name = messageProperties.getProperty("STKITEM_PRODUCT", "商品");

        UICalculator.setAutoText(titleName, name, mColumnWidth, UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size))
                , COLUMN_TITLE_TEXT_COLOR);

        ((LinearLayout.LayoutParams) layout_2.findViewById(R.id.title_column_description_layout).getLayoutParams()).width = mColumnWidth * 2;
        ((TextView) layout_2.findViewById(R.id.title_column_description))
                .setText(messageProperties.getProperty("DESCRIPTION", "說明"));
        ((TextView) layout_2.findViewById(R.id.title_column_description))
                .setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        UICalculator.getRatioWidth(activity, getResources()
                                .getInteger(R.integer.list_font_size)));

        ((TextView) layout_2.findViewById(R.id.title_column_description))
                .setPadding(5, 0, 0, 0);

        // Both arrows get a 15 px left margin and an 18 by 12 ratio-unit size.
        RelativeLayout.LayoutParams columnDescriptionArrowParams = (RelativeLayout.LayoutParams) layout_2
                .findViewById(R.id.title_column_description_arrow).getLayoutParams();
        layout_2.findViewById(R.id.title_column_description_arrow)
                .setBackgroundResource(R.drawable.btn_more_left);
        columnDescriptionArrowParams.leftMargin = 15;
        columnDescriptionArrowParams.height = (int) UICalculator
                .getRatioWidth(activity, 18);
        columnDescriptionArrowParams.width = (int) UICalculator.getRatioWidth(
                activity, 12);

        RelativeLayout.LayoutParams columnNameArrowParams = (RelativeLayout.LayoutParams) layout_2
                .findViewById(R.id.title_column_name_arrow).getLayoutParams();
        layout_2.findViewById(R.id.title_column_name_arrow)
                .setBackgroundResource(R.drawable.btn_more_right);
        columnNameArrowParams.leftMargin = 15;
        columnNameArrowParams.height = (int) UICalculator.getRatioWidth(
                activity, 18);
        columnNameArrowParams.width = (int) UICalculator.getRatioWidth(activity,
                12);

        ((LinearLayout.LayoutParams) layout_2.findViewById(R.id.title_column_code).getLayoutParams()).width = mColumnWidth;
        ((TextView) layout_2.findViewById(R.id.title_column_code)).setText(messageProperties.getProperty("STKITEM_CODE", ""));
        ((TextView) layout_2.findViewById(R.id.title_column_code))
                .setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        UICalculator.getRatioWidth(activity, getResources()
                                .getInteger(R.integer.list_font_size)));

        // A long press on any header cell opens the column editor.
        layout_2.findViewById(R.id.title_column_code).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                switchToListColumnEdit();
                return true;
            }
        });
        RelativeLayout.LayoutParams columnTextParams = new RelativeLayout.LayoutParams(mColumnWidth
                , (int) UICalculator.getRatioWidth(activity, 18));
        columnTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Each cell is tagged with its column key; setTitleStatus and sortData use that key to
        // find the cell and pick the field.
        for (int i = 0; i < mColumnName.length; i++) {
            TextView columnNameT = new TextView(activity);
            columnNameT.setTextColor(COLUMN_TITLE_TEXT_COLOR);
            columnNameT.setGravity(Gravity.CENTER);
            UICalculator.setAutoText(columnNameT,
                    messageProperties.getProperty(mColumnName[i], "")
                    , mColumnWidth, UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
            columnNameT.setTag(mColumnName[i]);
            columnNameT.setLayoutParams(new LinearLayout.LayoutParams(mColumnWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            columnNameT.setTag(mColumnName[i]);

            columnNameT.setCompoundDrawables(null, null, null, null);

            columnNameT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A header tap always closes an open drawer first.
                    closeCurrentDrawer();

                    // Ignored until data has arrived.
                    if (!canClickTitle) {
                        return;
                    }

                    // Custom mode queries again in the new order, so the existing push
                    // registrations are dropped first.
                    if (arguments.getBoolean("Custom", false)) {
                        deregisterAllProduct();
                        NetworkManager.getInstance().removeObserver(callbackPush);
                    }

                    // Counts 1, 2, 0, 1 and so on across taps. setTitleStatus forces it to 1 when
                    // a different column is tapped.
                    titleTapCount ++;
                    if(titleTapCount > 2) {
                        titleTapCount = 0;
                    }

                    // setTitleStatus sorts into mSortData before updatePositionList rebuilds
                    // mPosition from it. This order keeps push indexes matching the rows.
                    setTitleStatus(v.getTag().toString());
                    updatePositionList();
                    // Other modes only redraw the reordered mItemData. Custom mode queries again,
                    // so rows and push registrations follow the new mPositionList.
                    if (!arguments.getBoolean("Custom", false)) {
                        handler.sendEmptyMessage(HANDLER_UPDATE_SORT_DATA);
                    } else {
                        queryCustomStock(true);
                    }
                }
            });
            columnNameT.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    switchToListColumnEdit();
                    return true;
                }
            });

            titleRight.addView(columnNameT);
        }
    }
    /**
     * Builds the group strip under the title. International modes get fixed-width tabs; custom
     * groups and hot sub-groups get scrolling labels; other modes hide the strip.
     */
    private void initScrollTitle() {
        titleLenth = 0;
        totalScrollViewLength = 0;
        final ArrayList<String> groupLocate = CustomStockUtilityV2.getGidArray(
                activity, EnumSet.CustomListType.ALL);
        scrollview = (HorizontalScrollView) layout_2.findViewById(R.id.finance_list_manager_header_group);
        // The listener restores the saved strip offset once layout is done.
        scrollview.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        // Tab count by mode: custom groups, international menu names, or hot sub-codes from
        // config.
        if (arguments.getBoolean("Custom", false)) {
            titleLenth = mGidArray.length;
        } else if (arguments.getBoolean("Internation", false)) {
            titleLenth = menuNames.length;
        }else if(arguments.getBoolean("Hot", false)){
            hotSubCodes = configProperties.getProperty("HOT_SUB_Code").split(",");
            hotSubNames = configProperties.getProperty("HOT_SUB_Name").split(",");
            titleLenth = hotSubCodes.length;
        }else {
            scrollview.setVisibility(View.GONE);
        }


        // International tabs are each a third of the screen wide, with a text cell and a thin
        // underline that marks the selected tab.
        if(arguments.getBoolean("Internation", false)){
            for (int i = 0; i < titleLenth; i++) {
            LinearLayout intentionalLinearlayout = (LinearLayout) layout_2.findViewById(R.id.finance_list_manager_header_group2);
            intentionalLinearlayout.setPadding(0, 5, 0, 0);
            relativeLayout2 = new RelativeLayout(activity);
            relativeLayout2.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            //Relative Layout
                RelativeLayout.LayoutParams relativeLayoutParams=new RelativeLayout.LayoutParams((int) (UICalculator.getWidth(activity) / 3f),
                        (int) UICalculator.getRatioWidth(activity,48));
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                TextView groupText = new TextView(activity);
                groupText.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        (int) UICalculator.getRatioWidth(activity, 18));

                groupText.setGravity(Gravity.CENTER);
                groupText.setHeight((int) UICalculator.getRatioWidth(activity, 18));
                groupText.setWidth((int) (UICalculator.getWidth(activity) / 3f));
                // Id i tells onTitleClick which tab was hit. The tabindex1 and tabindex2 tags let
                // it recolor the text and the underline later.
                groupText.setId(i);
                groupText.setTag("tabindex1" + i);
                groupText.setTextColor(COLUMN_TITLE_TEXT_COLOR);
                groupText.setBackgroundColor(0xFF1D2225);
                LinearLayout.LayoutParams linearLayoutParams=new LinearLayout.LayoutParams(
                        (int) (UICalculator.getWidth(activity) / 3f),
                                (int) UICalculator.getRatioWidth(activity,48));

                //自選股
                if (arguments.getBoolean("Custom", false)) {
                    groupText
                            .setText(mCustomGroupName.getString(mGidArray[i])
                                    + "("
                                    + String.valueOf(CustomStockUtilityV3
                                    .getCustomListSize(groupLocate
                                            .get(i))) + "/" + "30"
                                    + ")");
                }else{
                    groupText
                            .setText(menuNames[i]);
                }


                // Shows the pressed tint on down and the base color on up, cancel or outside.
                // Returning false lets the click still fire.
                groupText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            view.setBackgroundColor(0x6633B5E5
                            );

                        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                                || motionEvent.getAction() == MotionEvent.ACTION_CANCEL
                                || motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            view.setBackgroundColor(0xFF1D2225);
                        }
                        return false;
                    }
                });

                groupText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        closeCurrentDrawer();
                        onTitleClick(arg0.getId());
                    }
                });

                RelativeLayout.LayoutParams relativeLayoutParams2=new RelativeLayout.LayoutParams(
                        (int) (UICalculator.getWidth(activity) / 3f),
                        (int) UICalculator.getRatioWidth(activity,3));
                relativeLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                View buttomView=new View(activity);
                buttomView.setBackgroundColor(0xFF01ABFB);
                buttomView.setTag("tabindex2"+i);

                // tabIndex comes from config in onCreate, so the tab this screen was opened for is
                // highlighted.
                if(tabIndex==i){
                    buttomView.setVisibility(View.VISIBLE);
                    groupText.setTextColor(0xFF01ABFB);
                }else{
                    buttomView.setVisibility(View.INVISIBLE);
                    groupText.setTextColor(COLUMN_TITLE_TEXT_COLOR);
                }

                relativeLayout2.addView(groupText,relativeLayoutParams);
                relativeLayout2.addView(buttomView,relativeLayoutParams2);
                intentionalLinearlayout.addView(relativeLayout2,linearLayoutParams);
            }
        }else{
            // Custom and hot labels are single-line and wrap their width, with a 10-unit left
            // margin and a right margin on the last one.
            for (int i = 0; i < titleLenth; i++) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        (int) UICalculator.getRatioWidth(activity, 36));
                layoutParams.leftMargin = (int) UICalculator.getRatioWidth(activity,10);
                // Every label goes into the same container, and the field keeps it for the click
                // handler.
                scrollViewLinearlayout = (LinearLayout) layout_2.findViewById(R.id.finance_list_manager_header_group2);
                TextView groupText = new TextView(activity);
                groupText.setSingleLine(true);
                groupText.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        (int) UICalculator.getRatioWidth(activity, 14));
                groupText.setGravity(Gravity.CENTER);
                // Ids 0 to titleLenth - 1 let the click handler find every label with
                // findViewById(i) to reset its color.
                groupText.setId(i);
                groupText.setTag("Custom" + i);
                groupText.setTextColor(SkinUtility.getColor(SkinKey.A04));
                groupText.setClickable(true);

                //自選股
                if (arguments.getBoolean("Custom", false)
                        && gid.equals(mGidArray[i])) {
                    // Highlights the selected group's label and saves its index for the first
                    // strip scroll.
                    groupText.setTextColor(SkinUtility.getColor(SkinKey.A16));
                    scrollToPosition=i;
                }
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        (int) UICalculator.getRatioWidth(activity,48));

                // A custom label reads name(count/30), for example "Tech(12/30)".
                if (arguments.getBoolean("Custom", false)) {
                    groupText
                            .setText(mCustomGroupName.getString(mGidArray[i])
                                    + "("
                                    + String.valueOf(CustomStockUtilityV3
                                    .getCustomListSize(groupLocate
                                            .get(i))) + "/" + "30"
                                    + ")");

                    // Estimated strip width: characters times the 14-unit size. "Tech(12/30)" has
                    // 11 characters, so 11 * 14 = 154 when one unit is one pixel.
                    totalScrollViewLength += (groupText.getText().length() * (int) UICalculator
                            .getRatioWidth(activity, 14));

                }else if (arguments.getBoolean("Hot", false)){
                    groupText
                            .setText(hotSubNames[i]);
                } else {
                    groupText
                            .setText(menuNames[i]);
                }

                // Resets every label to the normal color, highlights the tapped one, then switches
                // the group or sub-list.
                groupText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        closeCurrentDrawer();
                        for (int i = 0; i < titleLenth; i++) {
                            ((TextView) scrollViewLinearlayout.findViewById(i))
                                    .setTextColor(SkinUtility
                                            .getColor(SkinKey.A04));
                        }
                        ((TextView) arg0).setTextColor(SkinUtility
                                .getColor(SkinKey.A16));

                        onTitleClick(arg0.getId());
                    }
                });

                // Only the last label gets a right margin, so the strip ends with padding.
                if (i == titleLenth - 1) {
                    layoutParams.rightMargin = (int) UICalculator.getRatioWidth(activity,10);
                    scrollViewLinearlayout.addView(groupText, layoutParams);
                } else {
                    scrollViewLinearlayout.addView(groupText, layoutParams);
                }
            }
        }

    }

    /**
     * Custom and international screens get a menu button that toggles the host's left menu; every
     * other screen gets a back button.
     */
    private void initActionBar() {
        Button buttonLeft = (Button) title.findViewById(R.id.left);

        if (arguments.getBoolean("Custom", false)
                || arguments.getBoolean("Internation", false)) {
            buttonLeft.setBackgroundResource(R.drawable.btn_menu);
            buttonLeft.setText("選單");
            buttonLeft.setPadding(0, 0, 0, 0); // 30x30 的鍵放不下按鈕原有的內距與兩個字

            ((ViewGroup.MarginLayoutParams) buttonLeft.getLayoutParams()).leftMargin = (int) UICalculator
                    .getRatioWidth(activity, 5);

            ((ViewGroup.MarginLayoutParams) buttonLeft.getLayoutParams()).width = (int) UICalculator
                    .getRatioWidth(activity, 30);
            ((ViewGroup.MarginLayoutParams) buttonLeft.getLayoutParams()).height = (int) UICalculator
                    .getRatioWidth(activity, 30);

            buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.switchLeftMenu();
                }
            });
        } else {

            buttonLeft.setBackgroundResource(R.drawable.btn_back_2);
            buttonLeft.setText("返回");

            buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Back closes the video view when it is shown, drops push registrations, then
                    // leaves.
                    if(CommonInfo.VideoShow){
                        VideoUtility.getInstance().RemoveVideoView();

                        VideoUtility.getInstance().VideoClose();
                    }

                    deregisterAllProduct();

                    goBack();
                }
            });
        }
    }

    private void hideUpDnPageLayout(){
        title.findViewWithTag("ZoomBtnRight").setVisibility(View.GONE);
    }

    /**
     * Opens the menu when nothing is on the back stack, otherwise pops one entry.
     */
    private void goBack() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            openFunction("Menu", bundle);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Joins the codes with commas and no trailing comma: ["2330", "2317"] gives "2330,2317".
     */
    private String getStr() {
        String str = "";
        for (int i = 0; i < mPositionList.length; i++) {
            str += mPositionList[i];
            if (i != mPositionList.length - 1)
                str += ",";
        }
        return str;
    }


    /**
     * Wires the two shared scrollers. scrollerCompat drives the header data strip and every row's
     * right_data2, so a horizontal fling moves all columns together. scrollerCompatLeftMenu drives
     * the title row and every row's FinanceRowLayout, which slides the name column. It also sets
     * up the header arrows, the name and description taps and the list listener.
     */
    private void initScroller(){
        // Each scroller is created once and then reused when the view is rebuilt, so the header
        // and the rows share one instance.
        if (scrollerCompat==null)
            scrollerCompat = ScrollerCompat.create(this.activity);
        ((FinanceDataLayout)layout_2.findViewById(R.id.title_column_data)).setScroller(scrollerCompat);

        if (scrollerCompatLeftMenu==null)
            scrollerCompatLeftMenu = ScrollerCompat.create(this.activity);
        FinanceRowLayout layout_1 = (FinanceRowLayout)layout_2.findViewById(R.id.finance_list_manager_main_title);
        layout_1.setScroller(scrollerCompatLeftMenu);
        layout_1.setIsV3Version(true);
        layout_1.setIsTitle(true);
        layout_1.setHeight();

        RelativeLayout.LayoutParams params;


        View titleName_rl = layout_2.findViewById(R.id.title_column_name_layout);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) titleName_rl.getLayoutParams();
        param.width = mColumnWidth;

        descriptionArrow = ((ImageView)layout_2.findViewById(R.id.title_column_description_arrow));
        descriptionArrow.setVisibility(ImageView.VISIBLE);
        params = (RelativeLayout.LayoutParams)descriptionArrow.getLayoutParams();
        // Arrows are a third of the title height in ratio units.
        params.width = (int) UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_title_height)) / 3;
        params.height = (int)UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_title_height)) / 3;

        titleDescription = ((TextView)layout_2.findViewById(R.id.title_column_description));
        titleDescription.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                switchToListColumnEdit();
                return true;
            }
        });
        // Tapping the description toggles the name column. Sliding in scrolls from 3/4 of the
        // screen width to 0 and sliding out goes back, each over 1500 ms; on a 1080 px screen that
        // distance is 810 px.
        titleDescription.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // slide the name column in or out
                isTouchName = !isTouchName;
                if(isTouchName)
                {
                    descriptionArrow.setVisibility(ImageView.VISIBLE);
                    nameArrow.setVisibility(ImageView.GONE);
                    scrollerCompatLeftMenu.startScroll(
                            (int)(UICalculator.getWidth(activity)*3.0f/4.0f), 0, -(int)(UICalculator.getWidth(activity)*3.0f/4.0f), 0, 1500);
                }else{
                    descriptionArrow.setVisibility(ImageView.GONE);
                    nameArrow.setVisibility(ImageView.VISIBLE);
                    scrollerCompatLeftMenu.startScroll(
                            0, 0, (int)(UICalculator.getWidth(activity)*3.0f/4.0f), 0, 1500);
                }
                // invalidate the view so it will refresh and call
                //                    computeScroll which in turn will
                // get the updated scroller position.
                if (PhoneInfo.sdkVersionCode>=17){
                    // From SDK 17, invalidateViews redraws every row. Older versions invalidate
                    // each row layout so that computeScroll picks up the new offset.
                    expandableListView.invalidateViews();
                }else{
                    for (int indexView = 0;indexView
                            < expandableListView.getChildCount();indexView++){
                        ((RelativeLayout)expandableListView.getChildAt(indexView)).findViewById(R.id.finance_list_item_row_layout).invalidate();
                    }
                }
            }});

        nameArrow = ((ImageView)layout_2.findViewById(R.id.title_column_name_arrow));
        titleName = ((TextView)layout_2.findViewById(R.id.title_column_name));
        nameArrow.setVisibility(ImageView.VISIBLE);
        params = (RelativeLayout.LayoutParams)nameArrow.getLayoutParams();
        params.width = (int) UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_title_height)) / 3;
        params.height = (int)UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_title_height)) / 3;

        titleName.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                switchToListColumnEdit();
                return true;
            }
        });
        // Same toggle as the description tap.
        titleName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // slide the name column in or out
                isTouchName = !isTouchName;
                if(isTouchName)
                {
                    descriptionArrow.setVisibility(ImageView.VISIBLE);
                    nameArrow.setVisibility(ImageView.GONE);
                    scrollerCompatLeftMenu.startScroll(
                            (int)(UICalculator.getWidth(activity)*3.0f/4.0f), 0, -(int)(UICalculator.getWidth(activity)*3.0f/4.0f), 0, 1500);
                }else{
                    descriptionArrow.setVisibility(ImageView.GONE);
                    nameArrow.setVisibility(ImageView.VISIBLE);
                    scrollerCompatLeftMenu.startScroll(
                            0, 0, (int)(UICalculator.getWidth(activity)*3.0f/4.0f), 0, 1500);
                }
                // invalidate the view so it will refresh and call
                //                    computeScroll which in turn will
                // get the updated scroller position.
                if (PhoneInfo.sdkVersionCode>=17){
                    expandableListView.invalidateViews();
                }else{
                    for (int indexView = 0;indexView
                            < expandableListView.getChildCount();indexView++){
                        ((RelativeLayout)expandableListView.getChildAt(indexView)).findViewById(R.id.finance_list_item_row_layout).invalidate();
                    }
                }
            }});
        // The starting arrows follow the restored isTouchName.
        if(isTouchName)
        {
            descriptionArrow.setVisibility(ImageView.VISIBLE);
            nameArrow.setVisibility(ImageView.GONE);
        }else{
            descriptionArrow.setVisibility(ImageView.GONE);
            nameArrow.setVisibility(ImageView.VISIBLE);
        }
        // The header data strip spans three columns; the rest is reached by horizontal scroll.
        titleRight = ((FinanceDataLayout)layout_2.findViewById(R.id.title_column_data));
        titleRight.getLayoutParams().width = mColumnWidth * 3;
        titleRight.setIsTitle(true);
        titleRight.setHeight();

        expandableListView = (FinanceListExpanableListView)layout_2.findViewById(R.id.expanablelistview);
        // The list resizes the pull-down header through these params.
        expandableListView.setPullDownHeaderLayoutParams((RelativeLayout.LayoutParams)header.getLayoutParams());
        expandableListView.setColumnNameWidth(mColumnWidth);
        expandableListView.setOnListener(activity, new FinanceListExpanableListView.FinanceListExpandableListViewListener() {

            // l is the drag delta in pixels, and a negative value moves toward column 0. The
            // offset is clamped to 0 through scrollerMaxColumn * mColumnWidth and applied to the
            // header and every visible row; 5 columns at 270 px give a limit of 540.
            public void onSliding(int l) {
                if (titleRight.getScrollX() <= 0 && l < 0) {
                    // Dragging left at offset 0 arms the drawer for the touched row.
                    if(scrollXPos == 0){
                        mFisShowDrawer = true;
                    }
                    for (int indexView = 0; indexView < expandableListView
                            .getChildCount(); indexView++) {
                        if((((RelativeLayout) expandableListView.getChildAt(indexView)).findViewById(R.id.right_data2)) != null )
                        ((RelativeLayout) expandableListView.getChildAt(indexView))
                                .findViewById(R.id.right_data2).scrollTo(0,0);
                    }
                    titleRight.scrollTo(0,0);
                    scrollXPos = 0;
                    isScrollTo = true;
                }else{
                    // Past the right limit, the header and the rows are pinned there.
                    if(titleRight.getScrollX() > scrollerMaxColumn*mColumnWidth && l > 0){
                        for (int indexView = 0; indexView < expandableListView
                                .getChildCount(); indexView++) {
                            if((((RelativeLayout) expandableListView.getChildAt(indexView)).findViewById(R.id.right_data2)) != null )
                                ((RelativeLayout) expandableListView.getChildAt(indexView))
                                        .findViewById(R.id.right_data2).scrollTo(scrollerMaxColumn*mColumnWidth,0);
                        }
                        titleRight.scrollTo(scrollerMaxColumn*mColumnWidth, 0);
                        scrollXPos = scrollerMaxColumn*mColumnWidth;
                        isScrollTo = true;
                    }else{
                        // Within range, everything moves by l and the offset is tracked.
                        for (int indexView = 0; indexView < expandableListView
                                .getChildCount(); indexView++) {
                            if((((RelativeLayout) expandableListView.getChildAt(indexView)).findViewById(R.id.right_data2)) != null )
                                ((RelativeLayout) expandableListView.getChildAt(indexView))
                                        .findViewById(R.id.right_data2).scrollBy(l,0);
                        }
                        titleRight.scrollBy(l,0);
                        scrollXPos += l;
                        isScrollTo = false;
                    }
                }
            }//onSliding

            // Starts a fling from the header's current X, with the maximum X capped at the scroll
            // limit, then redraws the header and the rows. scrollXPos takes the fling's final X at
            // once, before the motion ends.
            public void onFling(int arg0, int arg1, int arg2, int arg3, int arg4,
                                int arg5, int arg6, int arg7, int arg8, int arg9) {
                scrollerCompat.fling(
                        titleRight.getScrollX(),
                        arg1,
                        arg2,
                        arg3,
                        arg4 ,
                        scrollerMaxColumn * mColumnWidth,
                        arg6,
                        arg7,
                        arg8, arg9);
                titleRight.invalidate();
                for (int indexView = 0; indexView < expandableListView
                        .getChildCount(); indexView++) {
                    if((((RelativeLayout) expandableListView.getChildAt(indexView)).findViewById(R.id.right_data2)) != null )
                    ((RelativeLayout) expandableListView.getChildAt(indexView))
                            .findViewById(R.id.right_data2).invalidate();
                }
                scrollXPos =  scrollerCompat.getFinalX();
            }//onFling

            // The header was released short of the refresh distance, so it collapses.
            public void onCloseHeader() {
                handler.sendEmptyMessage(PULL_DOWN_NOT_ENOUGH_TO_REFRESH);
            }

            // A new touch stops any fling and ends the refresh state, and the list is told whether
            // the name column is out.
            public void onTouchDown(float X, float Y) {
                isRefreshing = false;
                scrollerCompat.abortAnimation();
                titleRight.invalidate();

                expandableListView.setIsTouchName(isTouchName);

                for (int indexView = 0; indexView < expandableListView
                        .getChildCount(); indexView++) {
                    if((((RelativeLayout) expandableListView.getChildAt(indexView)).findViewById(R.id.right_data2)) != null )
                    ((RelativeLayout) expandableListView.getChildAt(indexView))
                            .findViewById(R.id.right_data2).invalidate();
                }
            }//onTouchDown

            // Opens the drawer that onSliding armed on the touched row, unless the row has an
            // error. Rows are found by id, which getGroupView sets to the group position.
            public void onTouchUp(float X, float Y) {
                if(whichRowSelected < 0)
                    return;
                if(mFisShowDrawer){
                    if(expandableListView != null){
                        if (((RelativeLayout)expandableListView.findViewById(whichRowSelected)).findViewById(R.id.finance_drawer) != null) {
                            STKItem stkItem = (STKItem)dataAdapter.getGroup(whichRowSelected);
                            if(stkItem.error == null) {
                                mCurrentDrawer = (MultipleOrientationSlidingDrawer)((RelativeLayout)expandableListView.findViewById(
                                        whichRowSelected)).findViewById(R.id.finance_drawer);

                                whichDrawerSelected = whichRowSelected;
                                if(mCurrentDrawer.isOpened() == false) {
                                    mCurrentDrawer.animateOpen();
                                }
                                // Touch is unlocked while the drawer is open, so the drawer
                                // receives it.
                                expandableListView.setUnlockTouch(true);
                            }
                        }
                    }
                    mFisShowDrawer = false;
                }//if(mFisShowDrawer)
            }//onTouchUp

            // Grows the header by the pull distance and clamps it. With a maximum of 128, margin
            // 60 and distance -40 give 100, and distance -100 gives 160, clamped to 128. A result
            // at or below 0 resets to 0, and pulls are ignored while refreshing.
            public void onPulling(int pullDownDistance, String status) {
                if(isRefreshing){
                    return;
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)header.getLayoutParams();
                params.height = params.bottomMargin + -pullDownDistance;
                params.bottomMargin = params.bottomMargin + -pullDownDistance;
                setRefreshStatus(status);
                if(params.bottomMargin > MAX_PULL_DOWN_DISTANCE){
                    params.height = MAX_PULL_DOWN_DISTANCE;
                    params.bottomMargin = MAX_PULL_DOWN_DISTANCE;
                }else if(params.bottomMargin <= 0){
                    params.height = 0;
                    params.bottomMargin = 0;
                }
            }

            // The header shows the status text whenever its margin is above 0 and hides with the
            // text cleared at 0 or below. The spinner stays hidden while pulling.
            private void setRefreshStatus(String text) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)header.getLayoutParams();
                if(params.bottomMargin > PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE){
                    header.setVisibility(View.VISIBLE);
                    ((ProgressBar)header.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
                    ((TextView)header.findViewById(R.id.finance_list_maamger_header_text)).setText(text);
                }else if(params.bottomMargin <= 0){
                    header.setVisibility(View.GONE);
                    ((ProgressBar)header.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
                    ((TextView)header.findViewById(R.id.finance_list_maamger_header_text)).setText("");
                }else{
                    header.setVisibility(View.VISIBLE);
                    ((ProgressBar)header.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
                    ((TextView)header.findViewById(R.id.finance_list_maamger_header_text)).setText(text);
                }
            }

            // A refresh holds the header open with the spinner, and REFRESH closes it 3000 ms
            // later.
            public void onRefreshing(int heightToRefresh, String status) {
                isRefreshing  = true;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)header.getLayoutParams();
                params.height = heightToRefresh;
                params.bottomMargin =heightToRefresh;
                ((ProgressBar)header.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(View.VISIBLE);
                ((TextView)header.findViewById(R.id.finance_list_maamger_header_text)).setText(status);
                handler.sendEmptyMessageDelayed(REFRESH,3000);
            }

            // Same name-column toggle as a header tap, started by a list gesture.
            public void onOpenLeftMenu() {
                // slide the name column in or out
                isTouchName = !isTouchName;
                if(isTouchName)
                {
                    descriptionArrow.setVisibility(ImageView.VISIBLE);
                    nameArrow.setVisibility(ImageView.GONE);
                    scrollerCompatLeftMenu.startScroll(
                            (int)(UICalculator.getWidth(activity)*3.0f/4.0f), 0, -(int)(UICalculator.getWidth(activity)*3.0f/4.0f), 0, 1500);
                }else{
                    descriptionArrow.setVisibility(ImageView.GONE);
                    nameArrow.setVisibility(ImageView.VISIBLE);
                    scrollerCompatLeftMenu.startScroll(
                            0, 0, (int)(UICalculator.getWidth(activity)*3.0f/4.0f), 0, 1500);
                }

                // invalidate the view so it will refresh and call
                //                    computeScroll which in turn will
                // get the updated scroller position.
                if (PhoneInfo.sdkVersionCode>=17){
                    expandableListView.invalidateViews();
                }else{
                    for (int indexView = 0;indexView
                            < expandableListView.getChildCount();indexView++){
                        ((RelativeLayout)expandableListView.getChildAt(indexView)).findViewById(R.id.finance_list_item_row_layout).invalidate();
                    }
                }
            }

            // Flips isTouchName, then always scrolls the name column out to 3/4 width. Unlike the
            // toggle, only SDK 17 and later redraw here.
            public void onCloseLeftMenu() {
                isTouchName = !isTouchName;
                descriptionArrow.setVisibility(ImageView.GONE);
                nameArrow.setVisibility(ImageView.VISIBLE);
                scrollerCompatLeftMenu.startScroll(
                        0, 0, (int)(UICalculator.getWidth(activity)*3.0f/4.0f), 0, 1500);
                // invalidate the view so it will refresh and call
                //                    computeScroll which in turn will
                // get the updated scroller position.
                if (PhoneInfo.sdkVersionCode>=17){
                    expandableListView.invalidateViews();
                }
            }
        });


        expandableListView.setMaxPullDownDistance(MAX_PULL_DOWN_DISTANCE);
        expandableListView.setPullDownEnable(enablePullDown);

        // When scrolling goes idle, saves the first visible row. On any state change, saves the
        // top offset of the first child; RECOVERY_Y_POSITION restores both.
        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    scrollYPos = expandableListView.getFirstVisiblePosition();
                }

                if(expandableListView == null) {
                    return;
                }

                View v = expandableListView.getChildAt(0);
                scrollYTop = (v == null) ? 0 : v.getTop();
            }

            public void onScroll(AbsListView v, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        expandableListView.setGroupIndicator(null);
        expandableListView.setCacheColorHint(0);

        expandableListView.setOnGroupExpandListener(null);

        // The adapter is set through handler, so it binds after onCreateView returns.
        handler.sendEmptyMessage(SET_ADTAPTER);

    }

    /**
     * Opens the alert setting screen for one stock through the host event call.
     */
    private void jumpToAlertSetting(STKItem stkItem) {
        Bundle dataBundle = new Bundle();
        dataBundle.putString("FunctionType", "EventManager");
        dataBundle.putString("FunctionEvent", "AlertNotification");

        Bundle configData = new Bundle();
        configData.putParcelable("stkItem", stkItem);
        dataBundle.putBundle("Config", configData);
        host.doFunctionEvent(dataBundle);
    }

    /**
     * Queries the whole custom group and registers it again for push. Results go to
     * handlerQueryData row by row, and the first response after a reset also feeds the sound
     * player. When pushed is true, the list scrolls to the top 500 ms later.
     */
    private void queryCustomStock(final boolean pushed) {
        if (mPositionList != null) {
            matketStocks = PublishTelegram.getInstance().getMarketStocks(mPositionList);
            // Joins the code strings of the first five market rows into one request list.
            String stockList = matketStocks[0][1]
                    + matketStocks[1][1] + matketStocks[2][1]
                    + matketStocks[3][1] + matketStocks[4][1];
            // Drops the old registrations, then re-arms the deregister request and push handling
            // for the new set.
            deregisterAllProduct();
            needDegegister = true;
            canPush = true;
            handler.sendEmptyMessage(HANDLER_TOP_RIGHT_ENABLE);
            // Chart screens request the longer field list; otherwise null is passed.
            PublishTelegram.getInstance().publishQueryPushTelegram(FunctionTelegram.getInstance()
                    .getPush(stockList, (true == hasChart) ? "0009,0005,0001,0101,0102,0010,0107,0110,0104,0116,0115,0105,0106,0112,0113,0002,0003,0004,0103,0108,0111,0124,0125,0114,0206,0109,0119,0120,0121,0122,0006,0301,0302,0008,0123,0138,0139,0140,0141,0131,0130,0012,0501,0502,0503,0504,0505,0506,0507,0508,0509,0510,0511,0512,0513,0514,0515,0516,0517,0518,0519,0520,0521,0522,0523,0524,0525,0526,0527,0528,0529,0530,0531,0532,0533,0534,0535,0536" : null),
                    new ICallback() {

                        @Override
                        public void callback(TelegramData arg0) {
                            host.dismissProgressDialog();
                            if (arg0.gatewayCode == 0
                                    && arg0.peterCode == 0) {
                                STKItemArray arr = ParserTelegram
                                        .parseSTK(ParserTelegram.ParserType.QUERY, TelegramUtility
                                                .readString(CommonUtility
                                                        .copyByteArray(arg0.content)));
                                // An empty response changes nothing and does not enable title
                                // taps.
                                if (arr.count > 0) {
                                    for (STKItem stkItem : arr.list) {
                                        Message msg = new Message();
                                        // Rows are addressed by code through mPosition, so results
                                        // may arrive in any order.
                                        msg.what = mPosition.getInt(stkItem.code);
                                        msg.obj = stkItem;
                                        handlerQueryData.sendMessage(msg);
                                        // While the first market row's flag is "NO", custom
                                        // results are also gathered for sound. The flag turns
                                        // "YES" after this response, so later queries skip that
                                        // step.
                                        if ((true == matketStocks[0][2].equalsIgnoreCase("NO"))
                                                && (true == arguments.getBoolean("Custom", false))) {
                                            mSoundData.add(stkItem);
                                        }
                                    }
                                    // Caches the returned items for this group.
                                    CustomStockUtilityV2.saveCustomerListStockInfo(context, gid, arr.list);

                                    if (true == matketStocks[0][2].equalsIgnoreCase("NO")) {
                                        matketStocks[0][2] = "YES";
                                        mSoundPlay.setData(mSoundData);
                                    }
                                    canClickTitle = true;
                                    if (!NetworkManager.getInstance().hasObserver(callbackPush)) {
                                        NetworkManager.getInstance().addObserver(callbackPush);
                                    }
                                    canPush = true;
                                    handler.sendEmptyMessage(HANDLER_TOP_RIGHT_ENABLE);
                                }
                            }
                        }

                        @Override
                        public void callbackTimeout() {
                            ToastUtility.showMessage(context, messageProperties
                                    .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            host.dismissProgressDialog();
                        }
                    });
        } else {
            host.dismissProgressDialog();
        }
        // Runs even when there is no list, so the list still returns to the top.
        if (true == pushed) {
            handler.sendEmptyMessageDelayed(HANDLER_LISTVIEW_RESET, 500);
        }
    }

    /**
     * Queries small NC data for the given codes.
     *
     * @param position a list containing codes.
     * @param pull     when true, message 6 is sent to the handler after 500 ms.
     */
    private void querySmallNC(String[] position, Boolean pull) {
        // Sends one request per market that has codes, to that market's server. Only the result of
        // the last send is checked below.
        if (position != null) {
            PublishTelegram publishTelegram = PublishTelegram.getInstance();
            matketStocks = publishTelegram.getMarketStocks(position);
            int outCode = 0;
            for (int index = 0; index < matketStocks.length; index++) {
                // Markets with no codes are skipped.
                if (matketStocks[index][1].length() > 0) {
                    outCode = publishTelegram
                            .send(publishTelegram.getServerNameFromMarketType(matketStocks[index][0], true), FunctionTelegram
                                            .getInstance()
                                            .getSTK(matketStocks[index][1], (true == hasChart) ? "0001,0009,0005,0011,0012,0501,0502,0503,0504,0505,0506,0507,0508,0509,0510,0511,0512,0513,0514,0515,0516,0517,0518,0519,0520,0521,0522,0523,0524,0525,0526,0527,0528,0529,0530,0531,0532,0533,0534,0535,0536" : null),
                                    new ICallback() {

                                        @Override
                                        public void callback(TelegramData arg0) {
                                            host.dismissProgressDialog();
                                            if (arg0.gatewayCode == 0
                                                    && arg0.peterCode == 0) {
                                                STKItemArray arr = ParserTelegram
                                                        .parseSTK(ParserTelegram.ParserType.QUERY,
                                                                CommonUtility.copyByteArray(arg0.content));

                                                if (arr.count > 0) {
                                                    ViewDataHolder tmpHolder;
                                                    STKItem stkItem;
                                                    for (STKItem stkItemObject : arr.list) {
                                                        tmpHolder = null;
                                                        // mPosition gives the row, and its flat position
                                                        // decides whether the row is on screen.
                                                        int groupPosition = mPosition.getInt(stkItemObject.code);
                                                        int flatPosition = expandableListView
                                                                .getFlatListPosition(ExpandableListView
                                                                        .getPackedPositionForGroup(groupPosition));
                                                        if (flatPosition >= expandableListView
                                                                .getFirstVisiblePosition()
                                                                && flatPosition < expandableListView
                                                                .getFirstVisiblePosition()
                                                                + expandableListView.getChildCount()) {
                                                            int nowVisiblePosition = flatPosition
                                                                    - expandableListView
                                                                    .getFirstVisiblePosition();
                                                            tmpHolder = (ViewDataHolder) expandableListView
                                                                    .getChildAt(
                                                                            nowVisiblePosition)
                                                                    .getTag();
                                                        }
                                                        // Only codes still flagged get chart data; a code
                                                        // whose flag was removed in the meantime is skipped.
                                                        if (smallNC_stkitem
                                                                .containsKey(stkItemObject.code)) {
                                                            // Chart data is copied into the stored item, taken
                                                            // from mCustomItemData or mItemData depending on the
                                                            // mode.
                                                            if (null != (stkItemObject.nData)) {
                                                                if (arguments.getBoolean("Custom", false)) {
                                                                    stkItem = (STKItem) mCustomItemData.getParcelable(mPositionList[groupPosition]);
                                                                    stkItem.nData = stkItemObject.nData;
                                                                } else {
                                                                    stkItem = mItemData.get(groupPosition);
                                                                    stkItem.nData = stkItemObject.nData;
                                                                }
                                                            }
                                                            // A visible row gets the item and one redraw through
                                                            // handler.
                                                            if (null != tmpHolder) {
                                                                if (arguments.getBoolean("Custom", false)) {
                                                                    tmpHolder.financeText
                                                                            .setStkItem((STKItem) mCustomItemData.getParcelable(mPositionList[groupPosition]));
                                                                } else {
                                                                    tmpHolder.financeText
                                                                            .setStkItem(mItemData.get(groupPosition));
                                                                }
                                                                Message msg = Message.obtain();
                                                                msg.what = HANDLER_ANIMATION;
                                                                msg.obj = tmpHolder;
                                                                handler.sendMessage(msg);
                                                            }
                                                        }
                                                    }
                                                }
                                                // Clears every flag after a successful response, so
                                                // the next poll waits for new pushes.
                                                smallNC_stkitem.clear();
                                            }
                                            // Lets the next poll send. It is set on any response
                                            // and on timeout.
                                            canUpdateNC = true;
                                        }

                                        @Override
                                        public void callbackTimeout() {
                                            ToastUtility.showMessage(context, messageProperties
                                                    .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                            canUpdateNC = true;
                                            host.dismissProgressDialog();
                                        }
                                    });
                }
            }

            // A negative send result shows its error message.
            if (outCode < 0) {
                ToastUtility.showMessage(context, getErrorMessage(outCode));
                host.dismissProgressDialog();
            }
        } else {
            canUpdateNC = true;
        }
        if (true == pull) {
            handler.sendEmptyMessageDelayed(HANDLER_LISTVIEW_RESET, 500);
        }
    }

    /**
     * Views of one stock row, created once per inflated row and stored as its tag. getGroupView
     * tags most of them with the bound group position, which the update paths check before
     * writing.
     */
    private class ViewDataHolder {
        TextView nameText;
        DratetoTextView volumeText;
        LinearLayout beforeMatch;
        KBar kBar;
        InOutBar inOutBar;
        TextView changeText;
        DratetoTextView code;
        TextView amountText;
        TextView delayBubble;
        ImageView content3;
        ImageView alertIcon;
        ImageView starIcon;
        FinanceTextView financeText;
        MultipleOrientationSlidingDrawer drawer;
        View divider;
        ImageView lockIcon;
        ImageView alertImage;
        ImageView arrowImage;
        ImageView arrowDownImage;
        ImageView alertButton;
        ImageView detailButton;
        ImageView diagramButton;
        TextView extraTextView;
        TextView errorText;
        DratetoTextView codeText;
        DratetoTextView subText;
        ImageView extraImage;
    }

    /**
     * Starts a load for the current mode. Custom mode queries after a 100 ms delay through
     * handler; other modes request one page of marketType starting at startIndex * len for len
     * rows, so page 2 with len 20 starts at row 40.
     */
    private void sendTelegram() {
        // Opens every group of the picker list before loading.
        if (listviewCustomGroup != null) {
            for (int index = 0; index < adapterTitle.getGroupCount(); index++) {
                listviewCustomGroup.expandGroup(index);
            }
        }
        if (arguments.getBoolean("Custom", false))
            handler.sendEmptyMessageDelayed(HANDLER_QUERY_CUSTOM_STOCK_DELAY, 100);
        else {
            // Without a market type, nothing is requested.
            if (marketType != null) {
                host.showProgressDialog();
                PublishTelegram.getInstance();
                int outCode;
                if (hasChart) {
                    outCode = PublishTelegram
                            .getInstance()
                            .publishQueryPushTelegram(
                                    FunctionTelegram
                                            .getInstance()
                                            .getSTKRange(
                                                    marketType,
                                                    startIndex * len, len),
                                    queryTW);
                } else if (isOverSea) {
                    outCode = PublishTelegram
                            .getInstance()
                            .publishQueryPushTelegram(
                                    FunctionTelegram
                                            .getInstance()
                                            .getSTKRange(
                                                    marketType,
                                                    startIndex * len, len),
                                    queryTW);
                } else {
                    outCode = PublishTelegram
                            .getInstance()
                            .publishQueryPushTelegram(
                                    FunctionTelegram
                                            .getInstance()
                                            .getSTKRange(marketType,
                                                    startIndex * len, len),
                                    queryTW);
                }
                // A negative result means the request was not sent. Its message is shown and the
                // progress dialog is closed.
                if (outCode < 0) {
                    ToastUtility.showMessage(context, getErrorMessage(outCode));
                    host.dismissProgressDialog();
                }
            }
        }
    }

    /**
     * Inflates and wires the action bar for the mode. Custom and hot screens get a title that
     * toggles the group strip; market screens get settings, multi-quote and, where enabled,
     * cross-exchange buttons. The buttons start disabled, and setEnableActionBarButton enables
     * them once data arrives.
     */
    private void setActionBar(LayoutInflater inflater, ViewGroup container)
    {
        getSupportActionBar().show();
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setBackgroundDrawable(null);

        if (arguments.getBoolean("Custom", false))
        {
        	//自選股
            title = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            title.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
            mTitleName = (TextView) title.findViewById(R.id.text);
            // The title shows the selected group's name, so gid must already be set;
            // setDefaultData does that earlier in onCreateView.
            mTitleName.setText(mCustomGroupName.getString(gid));
            Drawable drawable = context.getResources().getDrawable(R.drawable.btn_more_down_v3);
            drawable.setBounds(0, 0, (int)UICalculator.getRatioWidth(context, 16), (int)UICalculator.getRatioWidth(context, 16));
            mTitleName.setCompoundDrawablePadding((int)UICalculator.getRatioWidth(context, 5));
            mTitleName.setCompoundDrawables(null, null, drawable, null);
            mTitleName.setTextColor(Color.WHITE);

            title.findViewById(R.id.right_two).setBackgroundResource(R.drawable.icon_mutiple_quote);
            title.findViewById(R.id.right_two).setVisibility(View.VISIBLE);
            // Disabled until the first response.
            title.findViewById(R.id.right_two).setEnabled(false);
            title.findViewById(R.id.right_two).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    switchFinanceListMode();
                }
            });

            Button button = (Button) title.findViewById(R.id.right);
            button.setBackgroundResource(R.drawable.btn_actionbar_setting);
            button.setText("設定");
            button.setVisibility(View.VISIBLE);
            button.setEnabled(false);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // isEditButtomCanClick stops a double tap from opening two editors;
                    // onDestroyView resets it.
                    if (isEditButtomCanClick)
                    {
                        isEditButtomCanClick = false;
                        Bundle eventParam = new Bundle();
                        eventParam.putString("FunctionType", "EventManager");
                        eventParam.putString("FunctionEvent", "FinanceListEditManager");
                        Bundle configParam = new Bundle();

                        // The editor gets the group id, its name, the codes in display order and
                        // the item bundle.
                        configParam.putString("Gid", gid);
                        configParam.putString("GroupName", mCustomGroupName.getString(gid));
                        configParam.putStringArray("GroupItemCode", mPositionList);
                        configParam.putParcelable("GroupItemData", mCustomItemData);
                        eventParam.putBundle("Config", configParam);
                        host.doFunctionEvent(eventParam);
                    }
                }
            });

            mTitleName.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A title tap toggles the group strip and flips the arrow and color to match.
                    closeCurrentDrawer();
                    mFgroup = !mFgroup;
                    if (mFgroup)
                    {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.btn_more_up_v3);
                        drawable.setBounds(0, 0, (int)UICalculator.getRatioWidth(context, 16), (int)UICalculator.getRatioWidth(context, 16));
                        mTitleName.setCompoundDrawables(null, null, drawable, null);
                        mTitleName.setTextColor(0xFF00AEFF);
                        layout_2.findViewById(R.id.finance_list_manager_header_group).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.btn_more_down_v3);
                        drawable.setBounds(0, 0, (int)UICalculator.getRatioWidth(context, 16), (int)UICalculator.getRatioWidth(context, 16));
                        mTitleName.setCompoundDrawables(null, null, drawable, null);
                        mTitleName.setTextColor(Color.WHITE);
                        layout_2.findViewById(R.id.finance_list_manager_header_group).setVisibility(View.GONE);
                    }
                }
            });
            mTitleName.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // The pressed tint is the opposite of the current state, previewing the
                    // toggle.
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        if (mFgroup)
                        {
                            ((TextView)v).setTextColor(Color.WHITE);
                        }
                        else
                        {
                            ((TextView)v).setTextColor(0xFF00AEFF);
                        }
                    }
                    return false;
                }
            });
        }
        else if (arguments.getBoolean("Hot", false))
        {
        	//熱門族群
            title = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            // Hot screens get the same title toggle, but the settings button stays invisible.
            title.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
            mTitleName = (TextView) title.findViewById(R.id.text);
            mTitleName.setText(arguments.getString("FunctionName"));
            mTitleName.setTextColor(Color.WHITE);
            Drawable drawable = context.getResources().getDrawable(R.drawable.btn_more_down_v3);
            drawable.setBounds(0, 0, (int)UICalculator.getRatioWidth(context, 16), (int)UICalculator.getRatioWidth(context, 16));
            mTitleName.setCompoundDrawablePadding((int)UICalculator.getRatioWidth(context, 5));
            mTitleName.setCompoundDrawables(null, null, drawable, null);

            title.findViewById(R.id.right_two).setBackgroundResource(R.drawable.icon_mutiple_quote);
            title.findViewById(R.id.right_two).setVisibility(View.VISIBLE);
            title.findViewById(R.id.right_two).setEnabled(false);
            title.findViewById(R.id.right_two).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    switchFinanceListMode();
                }
            });

            Button button = (Button) title.findViewById(R.id.right);
            button.setBackgroundResource(R.drawable.btn_actionbar_setting);
            button.setText("設定");
            button.setVisibility(View.INVISIBLE);
            button.setEnabled(false);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (isEditButtomCanClick)
                    {
                        isEditButtomCanClick = false;
                        Bundle eventParam = new Bundle();
                        eventParam.putString("FunctionType", "EventManager");
                        eventParam.putString("FunctionEvent", "FinanceListEditManager");
                        Bundle configParam = new Bundle();

                        configParam.putString("Gid", gid);
                        configParam.putString("GroupName", mCustomGroupName.getString(gid));
                        configParam.putStringArray("GroupItemCode", mPositionList);
                        configParam.putParcelable("GroupItemData", mCustomItemData);
                        eventParam.putBundle("Config", configParam);
                        host.doFunctionEvent(eventParam);
                    }
                }
            });

            mTitleName.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    closeCurrentDrawer();
                    mFgroup = !mFgroup;
                    if (mFgroup)
                    {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.btn_more_up_v3);
                        drawable.setBounds(0, 0, (int)UICalculator.getRatioWidth(context, 16), (int)UICalculator.getRatioWidth(context, 16));
                        mTitleName.setCompoundDrawables(null, null, drawable, null);
                        mTitleName.setTextColor(0xFF00AEFF);
                        layout_2.findViewById(R.id.finance_list_manager_header_group).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.btn_more_down_v3);
                        drawable.setBounds(0, 0, (int)UICalculator.getRatioWidth(context, 16), (int)UICalculator.getRatioWidth(context, 16));
                        mTitleName.setCompoundDrawables(null, null, drawable, null);
                        mTitleName.setTextColor(Color.WHITE);
                        layout_2.findViewById(R.id.finance_list_manager_header_group).setVisibility(View.GONE);
                    }
                }
            });
            mTitleName.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        if (mFgroup)
                        {
                            ((TextView)v).setTextColor(Color.WHITE);
                        }
                        else
                        {
                            ((TextView)v).setTextColor(0xFF00AEFF);
                        }
                    }

                    return false;
                }
            });
        }
        else
        {
            // Market screens: the cross-exchange tab uses the long-button layout and the others
            // use the normal one.
            if(comeFromeInternational && useCrossExchange)
            {
                title = inflater.inflate(R.layout.actionbar_normal_v2_long_button, container, false);
            }
            else if(isGlobal || isAmerica)
            {
                title = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            }
            else
                title = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            mTitleName = (TextView) title.findViewById(R.id.text);
            // The group strip is always shown here.
            layout_2.findViewById(R.id.finance_list_manager_header_group).setVisibility(View.VISIBLE);
            if (arguments.getBoolean("Internation", false))
            {
                mTitleName.setText(properties.getProperty("INTERNATIONAL_TITLE"));
            }
            else
            {
                mTitleName.setText(arguments.getString("FunctionName"));
            }

            Button button = (Button) title.findViewById(R.id.right);
            // On the comeFromeInternational tab, settings moves to right_two and right holds
            // cross-exchange when that is enabled.
            if (comeFromeInternational)
            {
                button.setVisibility(View.GONE);
                button = (Button) title.findViewById(R.id.right_two);
                button.setVisibility(View.VISIBLE);
            }

            if (comeFromeInternational)
            {
                if(useCrossExchange)
                {
                    Button btnCrossExchange = (Button) title.findViewById(R.id.right);
                    btnCrossExchange.setVisibility(View.VISIBLE);
                    btnCrossExchange.setEnabled(false);
                    // The skin's W00 entry is a drawable resource id.
                    btnCrossExchange.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
                    btnCrossExchange.setText(properties.getProperty("CrossExchangeFragment", "交叉匯率"));

                    btnCrossExchange.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Setting isItemClicked false keeps row taps from opening details
                            // while the new screen opens.
                            isItemClicked = false;

                            Bundle _bundle = new Bundle();
                            _bundle.putString("FunctionType", "EventManager");
                            _bundle.putString("FunctionEvent", "CrossExchangeV2");

                            Bundle _Config = new Bundle();
                            // Passes the current rows and this screen's market details.
                            _Config.putParcelableArrayList("ItemSet", mItemData);
                            _Config.putString("MarketType", arguments.getString("MarketType"));
                            _Config.putString("FunctionName", arguments.getString("FunctionName"));
                            _Config.putString("InternationalGroupCode", internationalGroupCode);
                            _bundle.putBundle("Config", _Config);

                            host.doFunctionEvent(_bundle);
                        }
                    });
                }

                button.setBackgroundResource(R.drawable.btn_actionbar_setting);
                button.setText("設定");
                button.setVisibility(View.VISIBLE);
                button.setEnabled(false);
                button.setOnClickListener(new View.OnClickListener()
                                          {
                                              @Override
                                              public void onClick(View v)
                                              {
                                                  isItemClicked = false;
                                                  String inputString;

                                                  // Loads the stored full and shown lists for this
                                                  // tab, split on commas, and opens the list editor
                                                  // with both.
                                                  inputString = DBUtility.loadData(context, "CUSTOMERINTERNATIONLIST0501");
                                                  mOriginalInternational = inputString.split(",");
                                                  inputString = DBUtility.loadData(context, "SHOWINTERNATIONLIST0501");
                                                  mShowInternational = inputString.split(",");

                                                  Bundle eventParam = new Bundle();
                                                  eventParam.putString("FunctionType", "EventManager");
                                                  eventParam.putString("FunctionEvent", "InternationalListEditManager");

                                                  Bundle configParam = new Bundle();
                                                  configParam.putStringArray("OrignalInternationalName", mOriginalInternational);
                                                  configParam.putStringArray("ShowInternationalName", mShowInternational);
                                                  configParam.putString("InternationalGroupCode", internationalGroupCode);
                                                  eventParam.putBundle("Config", configParam);
                                                  host.doFunctionEvent(eventParam);
                                              }
                                });

                title.findViewById(R.id.right_three).setBackgroundResource(R.drawable.icon_mutiple_quote);
                title.findViewById(R.id.right_three).setVisibility(View.VISIBLE);
                title.findViewById(R.id.right_three).setEnabled(false);
                title.findViewById(R.id.right_three).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        switchFinanceListMode();
                    }
                });
            }
            else if(isGlobal)
            {
                // Global tab: the same editor with the unsuffixed stored keys, and multi-quote on
                // right_two.
                button.setBackgroundResource(R.drawable.btn_actionbar_setting);
                button.setText("設定");
                button.setVisibility(View.VISIBLE);
                button.setEnabled(false);
                button.setOnClickListener(new View.OnClickListener()
                                          {
                                              @Override
                                              public void onClick(View v)
                                              {
                                                  isItemClicked = false;
                                                  String inputString;

                                                  inputString = DBUtility.loadData(context, "CUSTOMERINTERNATIONLIST");
                                                  mOriginalInternational = inputString.split(",");
                                                  inputString = DBUtility.loadData(context, "SHOWINTERNATIONLIST");
                                                  mShowInternational = inputString.split(",");

                                                  Bundle eventParam = new Bundle();
                                                  eventParam.putString("FunctionType", "EventManager");
                                                  eventParam.putString("FunctionEvent", "InternationalListEditManager");

                                                  Bundle configParam = new Bundle();
                                                  configParam.putStringArray("OrignalInternationalName", mOriginalInternational);
                                                  configParam.putStringArray("ShowInternationalName", mShowInternational);
                                                  configParam.putString("InternationalGroupCode", internationalGroupCode);
                                                  eventParam.putBundle("Config", configParam);
                                                  host.doFunctionEvent(eventParam);
                                              }
                                        });


                title.findViewById(R.id.right_two).setBackgroundResource(R.drawable.icon_mutiple_quote);
                title.findViewById(R.id.right_two).setVisibility(View.VISIBLE);
                title.findViewById(R.id.right_two).setEnabled(false);
                title.findViewById(R.id.right_two).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        switchFinanceListMode();
                    }
                });
            }
            else if(isAmerica)
            {
                // isAmerica tab: the same editor with the 0504 stored keys.
                button.setBackgroundResource(R.drawable.btn_actionbar_setting);
                button.setText("設定");
                button.setVisibility(View.VISIBLE);
                button.setEnabled(false);
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        isItemClicked = false;
                        String inputString;

                        inputString = DBUtility.loadData(context, "CUSTOMERINTERNATIONLIST0504");
                        mOriginalInternational = inputString.split(",");
                        inputString = DBUtility.loadData(context, "SHOWINTERNATIONLIST0504");
                        mShowInternational = inputString.split(",");

                        Bundle eventParam = new Bundle();
                        eventParam.putString("FunctionType", "EventManager");
                        eventParam.putString("FunctionEvent", "InternationalListEditManager");

                        Bundle configParam = new Bundle();
                        configParam.putStringArray("OrignalInternationalName", mOriginalInternational);
                        configParam.putStringArray("ShowInternationalName", mShowInternational);
                        configParam.putString("InternationalGroupCode", internationalGroupCode);
                        eventParam.putBundle("Config", configParam);
                        host.doFunctionEvent(eventParam);
                    }
                });

                title.findViewById(R.id.right_two).setBackgroundResource(R.drawable.icon_mutiple_quote);
                title.findViewById(R.id.right_two).setVisibility(View.VISIBLE);
                title.findViewById(R.id.right_two).setEnabled(false);
                title.findViewById(R.id.right_two).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        switchFinanceListMode();
                    }
                });
            }
            else
            {
                // Plain market screens: right holds only the multi-quote switch.
                button.setBackgroundResource(R.drawable.icon_mutiple_quote);
                button.setVisibility(View.VISIBLE);
                button.setEnabled(false);
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        switchFinanceListMode();
                    }
                });
            }
        }
        getSupportActionBar().setCustomView(title);
    }
    
    /**
     * Reloads the saved gid and builds placeholder rows for its codes. Each STKItem starts with
     * only code, name and name2, and mPosition maps each code to its index; queries later merge
     * real data into these same objects.
     */
    private void setDefaultData()
    {
        gid = DBUtility.loadData(context, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
        BehaviorUtility.getInstance().addToQueueWithInfo("FinanceListManagerB", "grp_id", gid);
        // gid must be a decimal string: "3" gives customIndex 2.
        customIndex = Integer.parseInt(gid) - 1;

        // 需先確認自定義字串是否存在
        if (CustomStockUtilityV3.getCustomStockData(context) != null)
        {
            // Codes come from the cached custom data; without it there is no list.
            // originalPositionList takes a copy so reordering mPositionList leaves it alone.
            mPositionList = CustomStockUtilityV3.getCustomList(context).getStringArray(gid);
            // originalPositionList keeps its own copy, so reordering mPositionList in place does
            // not change the original order.
            originalPositionList = mPositionList != null ? mPositionList.clone() : null;
        }
        else
        {
            mPositionList = null;
            originalPositionList = null;
        }
        // With no list, the old bundle is cleared; otherwise a new bundle replaces it, so codes
        // from a previous group do not linger.
        if (mPositionList == null && mCustomItemData != null)
        {
            mCustomItemData.clear();
        }
        else
        {
            mCustomItemData = new Bundle();
        }

        if (mPosition != null)
        {
            mPosition.clear();
        }
        else
        {
            mPosition = new Bundle();
        }

        if (mPositionList != null)
        {
        	//自選股有資料
            STKItem item = null;

            // The name and market arrays run parallel to mPositionList.
            String[] nameArray = CustomStockUtilityV2.getStockNameArray(context, gid);
            String[] marketTypeArray = CustomStockUtilityV2.getStockMarketTypeArray(context, gid);
            for (int i = 0; i < mPositionList.length; i++)
            {
                item = new STKItem();
                item.code = mPositionList[i];
                // Pull-down turns on once any code needs it.
                if (!enablePullDown && CommonInfo.pullRefreshOn(item))
                {
                    enablePullDown = true;
                }
                if (null != expandableListView)
                {
                    expandableListView.setPullDownEnable(enablePullDown);
                }

                // 需確認名稱對照文字有無正確提供
                if (nameArray == null)
                {
                    // 手動補齊代號
                    item.name = mPositionList[i];
                }
                else
                {	// 自定義股票名稱對照正確
                    // If the name array is shorter, nameArray[i] throws before name is set, so
                    // this row gets no name. Nulling nameArray then makes later rows use their
                    // code as name. If only the market array is shorter, the name stays and name2
                    // is null.
                    try {
                        item.name = nameArray[i];
                        if(marketTypeArray != null)
                        {
                            item.name2 = CommonUtility.getStkName2(nameArray[i], marketTypeArray[i], item);
                        }
                    }
                    catch (IndexOutOfBoundsException ex) {
                        item.name2 = null;
                        nameArray = null;
                    }
                }

                mCustomItemData.putParcelable(mPositionList[i], item);
                mPosition.putInt(mPositionList[i], i);
            }
        }
    }

    /**
     * Scrolls the group strip to the selected tab once the view exists.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handler.sendEmptyMessage(HANDLER_SCROLL_TITLE_TO_POSITION);
    }

    /**
     * Sets sizes for the row, data and text widgets, loads properties, and starts the push thread.
     * It then resets or restores paging, scroll and map state; onCreateView later recomputes the
     * columns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float screenWidth = UICalculator.getWidth(activity);
        float screenHeight = UICalculator.getHeight(activity);
        FinanceRowLayout.calcSize(activity, screenWidth, screenHeight);
        FinanceDataLayout.calcSize(activity, screenWidth, screenHeight);
        FinanceTextView.calcSize(activity, screenWidth, screenHeight);

        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        // This thread creates handlerData, so pushes can be applied only after it has run.
        new HandlerMsgThread().start();

        // A missing or negative tabIndex means the first tab.
        if (config != null && config.getInt("tabIndex") >= 0) {
            tabIndex = config.getInt("tabIndex");
        } else {
            tabIndex = 0;
        }


        // Fresh start: empty maps, default columns, sound only for custom lists, and the first
        // page.
        if (savedInstanceState == null) {
            mPositionTW = new Bundle();
            mPosition = new Bundle();
            mCustomItemData = new Bundle();
            mColumnName = STKItemUtility.getCustomColumnNameV3(activity, 0);
            if (config.getBoolean("Custom", false)) {
                mSoundData = new ArrayList<STKItem>();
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

            String ListCount;
            try {
                ListCount = configProperties.getProperty("ListCount");
            } catch (Exception e) {
                ListCount = (String) configProperties.get("ListCount");
            }
            // Page size comes from config ListCount: "20" gives len 20. A non-numeric value throws
            // NumberFormatException.
            len = Integer.parseInt(ListCount);

            startIndex = 0;

            isUSQuote = config.getBoolean("isUSQuote");
            isHKQuote = config.getBoolean("isHKQuote");
            isCNQuote = config.getBoolean("isCNQuote");

        } else {

            // Restore path: reads back the values saved in onSaveInstanceState.
            if (config.getBoolean("Custom", false)) {
                if (mSoundPlay == null) {
                    mSoundPlay = new SoundPlayV3(activity);
                }
            }

            mSoundData = savedInstanceState.getParcelableArrayList("SoundData");
            mColumnName = savedInstanceState.getStringArray("ColumnName");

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
            len = savedInstanceState.getInt("len");
            startIndex = savedInstanceState.getInt("startIndex");
            totalPage = savedInstanceState.getInt("totalPage");

            isUSQuote = savedInstanceState.getBoolean("isUSQuote");
            isCNQuote = savedInstanceState.getBoolean("isCNQuote");
            isHKQuote = savedInstanceState.getBoolean("isHKQuote");

        }

        isSliding = false;
        isPulling = false;
        isRefreshing = false;

        // On a 1920 px tall screen the maximum pull is 128 px, and the release text shows after 80
        // px.
        MAX_PULL_DOWN_DISTANCE = (int) (UICalculator.getHeight(activity) / 15.0f);
        PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE = (int) (UICalculator.getHeight(activity) / 24.0f);


        // check if have chart
        hasChart = false;
        // hasChart is set when any column key is SMALL_NC.
        for (String s : mColumnName) {
            if (s.equals("SMALL_NC")) {
                hasChart = true;
            }
        }

        // Three columns fit, so 5 columns give a limit of 2 and 2 columns give 0.
        scrollerMaxColumn = mColumnName.length - 3;
        if (scrollerMaxColumn < 0) {
            scrollerMaxColumn = 0;
        }

        // Sort arrow size is a third of 48 ratio units.
        titleArrowSize = ((int) UICalculator.getRatioWidth(activity, 48)) / 3;

        SharePreferenceManager sharePreference = new SharePreferenceManager(activity);
        sharePreference.loadPreference();
        // Whether state icons show next to names; the default is false.
        onStockDescriptionTagSetting = sharePreference.getBoolean("StockDescriptionTagSetting", false);
        {
            COLUMN_TITLE_TEXT_COLOR = SkinUtility.getColor(SkinKey.A04);
        }
    }

    /**
     * Enables the action bar buttons once data has loaded. Each lookup is null-checked because the
     * layout differs by mode.
     */
    private void setEnableActionBarButton() {
        if (title.findViewWithTag("BtnRight") != null) {
            title.findViewWithTag("BtnRight").setEnabled(true);
        }
        if (title.findViewWithTag("ImgBtnRight") != null) {
            title.findViewWithTag("ImgBtnRight").setEnabled(true);
        }
        if (title.findViewById(R.id.right) != null) {
            title.findViewById(R.id.right).setEnabled(true);
        }
        if (title.findViewById(R.id.right_two) != null) {
            title.findViewById(R.id.right_two).setEnabled(true);
        }
        if (title.findViewById(R.id.right_two) != null) {
            title.findViewById(R.id.right_two).setEnabled(true);
        }
        if (title.findViewById(R.id.right_three) != null) {
            title.findViewById(R.id.right_three).setEnabled(true);
        }
    }

    /**
     * Sets the sort arrows and sorts for a tapped column. On the same column, tap count 0 restores
     * server order, 1 sorts descending with a down arrow and 2 ascending with an up arrow. A new
     * column sorts descending and sets the count to 1, SMALL_NC never sorts, and null resets
     * without sorting.
     */
    private void setTitleStatus(String tag) {
        // reset status
        for (int i = 0; i < titleRight.getChildCount(); i++) {
            ((TextView) titleRight.findViewWithTag(mColumnName[i]))
                    .setCompoundDrawables(null, null, null, null);
        }

        // Null clears both the count and the tag, so the next tap counts as a new column.
        if (tag == null) {
            titleTapCount = 0;
            titleTag = null;
            return;
        }

        // if click the same button
        if (titleTag != null && titleTag.equals(tag)) {
            // reset to the original order
            if (titleTapCount == 0) {
                ((TextView) titleRight.findViewWithTag(tag))
                        .setCompoundDrawables(null, null, null, null);

                // Restores server order for plain markets. Custom and global modes restore theirs
                // in updatePositionList instead.
                if (!config.getBoolean("Custom", false) && !isGlobal && originalItemData != null) {
                    mItemData.clear();
                    for (int i = 0; i < originalItemData.size(); i++) {
                        mItemData.add(originalItemData.get(i));
                    }
                }
            }
            // down arrow
            else if (titleTapCount == 1) {

                // The chart column cannot be sorted, so the count resets.
                if (tag.equals("SMALL_NC")) {
                    ((TextView) titleRight.findViewWithTag(tag))
                            .setCompoundDrawables(null, null, null, null);
                    titleTapCount = 0;
                } else {
                    Drawable left = activity.getResources().getDrawable(
                            R.drawable.ic_arrow_toward_down);
                    left.setBounds(0, 0, titleArrowSize, titleArrowSize);
                    ((TextView) titleRight.findViewWithTag(tag))
                            .setCompoundDrawables(null, null, left, null);
                    // ascend false puts the largest value first.
                    sortData(tag, false);
                }
            }
            // up arrow
            else {
                Drawable left = activity.getResources().getDrawable(
                        R.drawable.ic_arrow_toward_up);
                left.setBounds(0, 0, titleArrowSize, titleArrowSize);
                ((TextView) titleRight.findViewWithTag(tag))
                        .setCompoundDrawables(null, null, left, null);
                // ascend true puts the smallest value first.
                sortData(tag, true);
            }
        }
        // if click the different button
        else {
            if (tag.equals("SMALL_NC")) {
                ((TextView) titleRight.findViewWithTag(tag))
                        .setCompoundDrawables(null, null, null, null);
                titleTapCount = 0;
            } else {
                // The sort runs before the count is set to 1, so the next tap on this column sorts
                // ascending.
                sortData(tag, false);
                titleTapCount = 1;
                Drawable left = activity.getResources().getDrawable(
                        R.drawable.ic_arrow_toward_down);
                left.setBounds(0, 0, titleArrowSize, titleArrowSize);
                ((TextView) titleRight.findViewWithTag(tag))
                        .setCompoundDrawables(null, null, left, null);
            }
        }

        // Remembered for the next tap.
        titleTag = tag;
    }

    /**
     * For each row whose item has an error, hides the error text while the name column is in view
     * and shows it otherwise. getChildAt is indexed by group position.
     */
    private void showHideErrorText() {
        for (int i = 0; i < dataAdapter.getGroupCount(); i++) {
            if (((STKItem) dataAdapter.getGroup(i)).error != null) {
                View topPanel = expandableListView.getChildAt(i);
                ViewDataHolder holder = (ViewDataHolder) topPanel.getTag();
                if (isTouchName) {
                    holder.errorText.setVisibility(View.GONE);
                } else {
                    holder.errorText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Plain markets with request 101 open the add-to-custom screen with every row; while rows
        // are still null, it only asks the user to wait.
        if (!config.getBoolean("Custom") && requestCode == 101) {

            if (mItemData == null) {
                ToastUtility.showMessage(activity, messageProperties.getProperty("DATA_LOADING_PLEASE_WAIT"));
                return;
            }
            Bundle sendData = new Bundle();
            sendData.putString("FunctionType", "EventManager");
            sendData.putString("FunctionEvent", "AddCustomList");
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("ItemSet", mItemData);
            sendData.putBundle("Config", bundle);
            functionHost.doFunctionEvent(sendData);
            return;
        } else if (requestCode == 100) {
            // Request 100 only refreshes the rows.
            dataAdapter.notifyDataSetChanged();
            return;
        }

        // Any other result sets the listener that the add-custom dialog calls.
        AddCustomDialogUtility.setOnListener(activity, new AddCustomDialogUtility.AddCustomInteface() {
            @Override
            public void changeToAddCustomList(ArrayList<STKItem> result) {
                Bundle sendData = new Bundle();
                sendData.putString("FunctionType", "EventManager");
                sendData.putString("FunctionEvent", "AddCustomList");
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("ItemSet", result);
                sendData.putBundle("Config", bundle);
                functionHost.doFunctionEvent(sendData);
            }

            @Override
            public void dismissProgressBar() {
                functionHost.dismissProgressDialog();
            }

            @Override
            public void showProgressBar() {
                functionHost.showProgressDialog();
            }
        });


    }

    /**
     * Cycles FinanceListMode 0, 1, 2, 0, then reopens the list screen with this screen's config
     * and Back set to false.
     */
    private void switchFinanceListMode() {
        SharePreferenceManager sharePreference = new SharePreferenceManager(activity);
        sharePreference.loadPreference();
        int type = sharePreference.getInt("FinanceListMode", 0);
        if (type == 0) {
            sharePreference.putInt("FinanceListMode", 1);
        } else if (type == 1) {
            sharePreference.putInt("FinanceListMode", 2);
        } else {
            sharePreference.putInt("FinanceListMode", 0);
        }

        Bundle sendData = new Bundle();
        sendData.putString("FunctionType", "EventManager");
        sendData.putString("FunctionEvent", "FinanceListManager");
        if(config == null)
        {
            config = new Bundle();
        }
        // Back false and the same Custom flag are written into config before it is passed on.
        config.putBoolean("Back", false);
        config.putBoolean("Custom", config.getBoolean("Custom", false));
        sendData.putBundle("Config", config);
        functionHost.doFunctionEvent(sendData);
    }

    /**
     * Opens the column editor; MutipleMode is true only when FinanceListMode is 0.
     */
    private void switchToListColumnEdit() {
        SharePreferenceManager sharePreference = new SharePreferenceManager(activity);
        sharePreference.loadPreference();
        int type = sharePreference.getInt("FinanceListMode", 0);
        boolean isMultiMode = type == 0;
        Bundle sendData = new Bundle();
        sendData.putString("FunctionType", "EventManager");
        sendData.putString("FunctionEvent", "FinanceListColumn");

        Bundle bundle = new Bundle();
        bundle.putString("functionName", messageProperties.getProperty("FinanceListColumn"));
        bundle.putString("functionID", "FinanceListColumn");
        bundle.putBoolean("MutipleMode", isMultiMode);
        sendData.putBundle("Config", bundle);
        functionHost.doFunctionEvent(sendData);
    }

    /**
     * Shows the paging buttons. Each press disables both, clears the sort, nulls
     * originalPositionList so the response records a new order, moves startIndex by one, clears
     * handler and loads again. switchTopRightButtonStatus enables them again after the response.
     */
    private void showUpDnPageLayout() {

        title.findViewWithTag("ZoomBtnRight").setVisibility(View.VISIBLE);

        // The BtnZoomDown view serves as page up and BtnZoomUp as page down.
        rightUpBtn = (DratetoButton) title.findViewWithTag("BtnZoomDown");
        rightUpBtn.getLayoutParams().width = (int) (UICalculator.getWidth(activity) / 10.0f);
        rightUpBtn.setText(R.string.BtnPageUp);
        rightUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightUpBtn.setEnabled(false);
                rightDnBtn.setEnabled(false);
                setTitleStatus(null);

                isOrignal = true;
                originalPositionList = null;
                startIndex--;

                handler.removeCallbacksAndMessages(null);
                sendTelegram();
            }
        });

        rightDnBtn = (DratetoButton) title.findViewWithTag("BtnZoomUp");
        rightDnBtn.getLayoutParams().width = (int) (UICalculator.getWidth(activity) / 10.0f);
        rightDnBtn.setText(R.string.BtnPageDown);
        rightDnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightUpBtn.setEnabled(false);
                rightDnBtn.setEnabled(false);
                setTitleStatus(null);

                isOrignal = true;
                originalPositionList = null;
                startIndex++;

                handler.removeCallbacksAndMessages(null);
                sendTelegram();
            }
        });

        rightUpBtn.setEnabled(false);
        rightDnBtn.setEnabled(false);
    }

    /**
     * The first page disables up and the last page disables down. With totalPage 3, page 0 has up
     * off, page 2 has down off, and page 1 has both on.
     */
    private void switchTopRightButtonStatus() {
        if (startIndex == 0) {
            rightUpBtn.setEnabled(false);
            rightDnBtn.setEnabled(true);
        } else if (startIndex == totalPage - 1) {
            rightUpBtn.setEnabled(true);
            rightDnBtn.setEnabled(false);
        } else {
            rightUpBtn.setEnabled(true);
            rightDnBtn.setEnabled(true);
        }
    }

    /**
     * Rebuilds mPosition and mPositionList after a sort or reset so that row i, its code and its
     * push index agree. Count 0 copies originalPositionList; any other count copies mSortData
     * order.
     */
    private void updatePositionList() {
        if (mPosition != null) {
            mPosition.clear();
        }

        // Custom mode keeps its array when one exists; other modes size it to the sorted or shown
        // list.
        if (config.getBoolean("Custom", false)) {
            if (mPositionList == null) {
                mPositionList = new String[mCustomItemData.size()];
            }
        } else {
            mPositionList = new String[mSortData != null ? mSortData.size() : mItemData.size()];
        }

        if (titleTapCount == 0) {
            int len;
            if (config.getBoolean("Custom", false)) {
                len = mCustomItemData.size();
            } else {
                len = mItemData.size();
            }

            // originalPositionList must hold at least len codes here.
            for (int i = 0; i < len; i++) {
                mPosition.putInt(originalPositionList[i], i);
                mPositionList[i] = originalPositionList[i];
            }
            // Global mode restores its rows from the last filtered result.
            if (isGlobal) {
                mItemData.clear();
                for (int i = 0; i < tempItemData.size(); i++) {
                    mItemData.add(tempItemData.get(i));
                }
            }
        } else {
            for (int i = 0; i < mSortData.size(); i++) {
                mPosition.putInt(mSortData.get(i).code, i);
                mPositionList[i] = mSortData.get(i).code;
            }
        }
    }

    /**
     * The Tendy button sends the comma-joined codes when tapped and sits at the top right, 960 px
     * down.
     */
    @Override
    protected void setupTendyButton() {
        TendyButton.setImageResource(R.drawable.tendy_info);
        TendyButton.setAlpha(120);
        TendyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String statisticTag = getStr();
                TradeImpl.other.setTendy(activity,
                        0,
                        statisticTag);
            }
        });
        WindowManager.LayoutParams params = tendyLayoutParams;
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        params.y = 960;
    }

    @Override
    protected void onNetworkStatusChanged(NetworkStatus networkStatus) {
        // Status 0 reloads; any other status only closes the progress dialog.
        if (networkStatus.status == 0) {
            sendTelegram();
        } else {
            functionHost.dismissProgressDialog();
        }
    }

    /**
     * Returns a market code by flag, checked in the order overseas, CN, US, HK, and an empty
     * string when none is set.
     */
    @Override
    public String getMarket() {
        if (isOverSea) {
            return "10";
        }
        if (isCNQuote) {
            return "CN";
        }

        if (isUSQuote) {
            return "US";
        }

        if (isHKQuote) {
            return "09";
        }

        return "";
    }

    @Override
    public String getShortCutCode() {
        // Custom mode returns "GID_" plus the saved group id.
        if (config.getBoolean("Custom")) {
            return "GID_" + DBUtility.loadData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
        }
        if (config.getBoolean("Internation")) {
            return "MENU_I6";
        }
        return super.getShortCutCode();
    }

    @Override
    public boolean isOverseasFuturesPage() {
        return isOverSea;
    }

    /**
     * True only for a one-character gid from A to Z: "A" passes, while "3" and "AB" fail because
     * matches needs the whole string.
     */
    @Override
    public boolean isSecuritiesGroup() {
        return !TextUtils.isEmpty(gid) && gid.matches("[A-Z]");
    }

    @Override
    public boolean isWlsMode() {
        return CustomStockUtilityV2.isWLSCloudMode(getActivity());
    }

    /**
     * Builds the screen. Mode setup runs first: custom rows and group names, or the stored
     * international lists and market type. Then come the strip, action bar, scrollers and header
     * columns in that order, since each step reads views or fields set by the one before, and it
     * ends by restoring scroll positions and clearing the sort arrows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        needsNetworkListener = true;
        super.onCreateView(inflater, container, savedInstanceState);
        isGlobal = false;
        isAmerica = false;
        // Column keys, the chart flag and the scroll limit are recomputed here, replacing the
        // values from onCreate.
        mColumnName = STKItemUtility.getCustomColumnNameV3(
                activity,
                0);

        hasChart = false;
        for (String col : mColumnName) {
            if (col.equals("SMALL_NC"))
                hasChart = true;
        }
        scrollerMaxColumn = (mColumnName.length - 3);
        if (scrollerMaxColumn < 0) {
            scrollerMaxColumn = 0;
        }
        function.setBottomMenu();
        function.setBottomMenuEnable(true);

        // International mode: tabIndex picks the market and name from the config lists, and three
        // codes set isGlobal, isAmerica or comeFromeInternational along with the group code.
        if (config.getBoolean("Internation", false)) {// 国际行情不一样,需要定制

            functionIDs = properties.getProperty("INTERNATIONAL_Code").split(",");
            menuNames = properties.getProperty("INTERNATIONAL_Name").split(",");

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
            if (functionIDs[tabIndex].equals("0501")) {
                comeFromeInternational = true;
                internationalGroupCode = "0501";
            }

        }
        // A quarter of the screen: 1080 px gives 270 px columns.
        mColumnWidth = (int) (UICalculator.getWidth(activity) / 4.0F);
        layout_2 = inflater.inflate(R.layout.fragment_finance_list_manager_v3,
                container, false);
        layout_2
                .findViewById(R.id.finance_list_manager_main_layout)
                .getLayoutParams().width = (int) UICalculator.getWidth(activity);
        layout_2.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

        header = (LinearLayout) layout_2
                .findViewById(R.id.finance_list_manager_header);
        // The pull header is an eighth of the screen height and four columns wide, with a spinner
        // a quarter column wide.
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
                messageProperties.getProperty("PULL_REFRESH_HEADER_PULL_TO_UPDATE",
                        "下拉可刷新"), mColumnWidth
                        * 2,
                UICalculator.getRatioWidth(activity, 14));

        if (config.getBoolean("Custom", false)) {
            AppInfo.info.putBoolean("IS_CUSTOM", true);
            // Custom mode rebuilds the rows for the saved group before the strip is built, because
            // the strip reads gid.
            setDefaultData();

            mCustomGroupName = CustomStockUtilityV2.getListNameTable(activity,
                    EnumSet.CustomListType.ALL);
            ArrayList<String> tempGids = CustomStockUtilityV2.getGidArray(
                    activity, EnumSet.CustomListType.ALL);
            mGidArray = tempGids
                    .toArray(new String[tempGids.size()]);
            // 登入帶來的群組名稱 (SELFGROUP_NAME) 依群組代碼的順序優先，如其他模式的自選清單
            ArrayList<String> userGroupNames = CustomStockUtilityV2.getListNameArray(activity, EnumSet.CustomListType.ALL);
            // User group names replace the defaults in gid order, up to the shorter of the two
            // lists.
            for (int i = 0; i < userGroupNames.size() && i < mGidArray.length; i++) {
                mCustomGroupName.putString(mGidArray[i], userGroupNames.get(i));
            }
            // Sound
            if (mSoundPlay != null) {
                // The sound player runs while the custom screen exists; onDestroyView stops it.
                mSoundPlay.start();
            }

        } else {

            function.showProgressDialog();

            // 取得国际行情原始请求下来的以及显示的列表
            if (isGlobal) {// 取得全球空间的原始请求以及显示的国际行情名称
                // Loads the stored lists for this tab; mShowInternational then filters the query
                // result in queryTW.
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

            // The row list survives view rebuilds and is emptied here.
            if (mItemData == null) {
                mItemData = new ArrayList<STKItem>();
            }
            if (mItemData.size() > 0) {
                mItemData.clear();
            }
            // If getString throws, the raw value is read and cast instead.
            if (config.containsKey("MarketType")) {
                try {
                    marketType = config.getString("MarketType");
                } catch (Exception e) {
                    marketType = (String) config.get("MarketType");
                }
            }
            if (config.containsKey("isOverSea")) {
                isOverSea = config.getBoolean("isOverSea");
            }

            // The cross-exchange button is on only when the property parses as true; a missing
            // property means off.
            String strCrossExchange = null;
            try {
                strCrossExchange = (String) properties.get(
                        "CROSS_EXCHANGE_DEFAULT_SWITCH");
            } catch (Exception e) {
                strCrossExchange = properties
                        .getProperty("CROSS_EXCHANGE_DEFAULT_SWITCH", "false");
            }

            if (strCrossExchange == null) {
                this.useCrossExchange = false;
            } else {
                this.useCrossExchange = Boolean.parseBoolean(strCrossExchange);
            }
            function.showProgressDialog();
        }

        // FlashingItemNameSetting turns on the name flash for pushes. A missing value parses as
        // false.
        String FlashingItemNameSetting = DBUtility.loadData(activity,
                "FlashingItemNameSetting");// 個股名稱下拉顯示閃光
        try {
            flashingNameColumn = Boolean.parseBoolean(FlashingItemNameSetting);
        } catch (Exception e) {
            flashingNameColumn = false;
        }

        // Order matters: initScrollTitle needs gid and the menu arrays, setActionBar and
        // initActionBar need layout_2 and title, and createColumn needs the titleRight set by
        // initScroller.
        initScrollTitle();
        setActionBar(inflater, container);
        initActionBar();

        initScroller();
        createColumn();

        // The custom picker is built once and reused across view rebuilds.
        if (config.getBoolean("Custom", false)) {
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
                            .setNegativeButton(messageProperties.getProperty("BACK", ""), null)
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
        // Name column position: 0 when slid in, 3/4 of the screen width when out.
        financeRowLayout
                .scrollTo(
                        isTouchName ? 0
                                : (int) (UICalculator.getWidth(activity) * 3.0f / 4),
                        0);

        // Restores the header data offset: scrollBy when not pinned, scrollTo when pinned at an
        // edge. On a new view both end at scrollXPos.
        if (!isScrollTo) {
            titleRight.scrollBy(scrollXPos, 0);

        } else {
            titleRight.scrollTo(scrollXPos, 0);

        }

        // The list position is restored after the adapter is set.
        handler.sendEmptyMessage(RECOVERY_Y_POSITION);

        // Sorting starts cleared on every new view.
        setTitleStatus(null);

        return layout_2;
    }

    /**
     * Tears the screen down. It stops sound, drops push and the chart poll, clears every handler
     * and resets flags so a later view starts fresh.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.function.switchDelayHint(false);

        mIsChangeStockDetail = false;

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

        // Deregisters before removing the observer, so no later push is applied.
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

        // The layout listener is removed in case the first layout never ran.
        scrollview.getViewTreeObserver().removeOnGlobalLayoutListener(
                globalLayoutListener);
        // The flags are reset so the next query refills the sound data.
        if (matketStocks != null) {
            for (int haveReqRank = 0; haveReqRank < matketStocks.length; haveReqRank++) {
                matketStocks[haveReqRank][2] = "NO";
            }
        }
        this.isEditButtomCanClick = true;
        this.function.dismissProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends HandlerMsgThread.
        if (msgLooper != null) {
            msgLooper.quit();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The first-response flags are reset again on detach.
        if (matketStocks != null) {
            for (int haveReqRank = 0; haveReqRank < matketStocks.length; haveReqRank++) {
                matketStocks[haveReqRank][2] = "NO";
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first slides the name column out if it is in and consumes the key. Otherwise it
        // drops push, clears the handlers and leaves.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 恢復自選股做名稱動畫
            if (isTouchName) {
                isTouchName = !isTouchName;
                descriptionArrow.setVisibility(View.GONE);
                nameArrow.setVisibility(View.VISIBLE);

                scrollerCompatLeftMenu.startScroll(
                        0, // 起始坐標
                        0, // 起始坐標
                        (int) (UICalculator.getWidth(activity) * 3.0f / 4), // X軸偏移量
                        0, // Y軸偏移量
                        1500); // 花費時間
                if (PhoneInfo.sdkVersionCode >= 17) {
                    expandableListView.invalidateViews();
                }
                return true;
            }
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

    /**
     * Stops the chart poll and clears the push flags. The video player is released unless a detail
     * change is under way.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (handlerSmallNcData.hasMessages(0)) {
            handlerSmallNcData.removeMessages(0);
        }
        handlerSmallNcData.removeCallbacksAndMessages(null);
        if (smallNC_stkitem != null) {
            smallNC_stkitem.clear();
        }
        if (!mIsChangeStockDetail) {
            // 频繁切换功能 销毁播放器
            VideoUtility.getInstance().VideoOnResume(false);

        }
    }

    /**
     * Restarts the poll if it is not queued, then reloads: custom lists always, other markets only
     * when their server is connected, and overseas markets when E is connected.
     */
    @Override
    public void onResume() {
        super.onResume();
        // canUpdateNC is reset so the first turn can send.
        if (!handlerSmallNcData.hasMessages(0)) {
            canUpdateNC = true;
            handlerSmallNcData.sendEmptyMessageDelayed(0, 60000);
        }
        // 频繁切换功能 初始化播放器
        VideoUtility.getInstance().VideoOnResume(true);

        if (config.getBoolean("Custom", false)) {
            sendTelegram();

        } else {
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
        // The Tendy view appears only for custom lists when the account enables it.
        if (TradeImpl.accInfo.getTendyInfo() && config.getBoolean("Custom", false)) {
            initTendyView();
        }
        (tipsViewList = new ArrayList<View>()).add(0, title.findViewById(R.id
                .left));
        // Tips point at the left button and the group strip.
        tipsViewList.add(1, layout_2.findViewById(R.id
                .finance_list_manager_header_group));
        checkTips("FinanceListManagerV3");

    }

    /**
     * Saves the maps, scroll, paging and flags that onCreate reads back.
     */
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

    /**
     * Handles a group strip tap by mode. Custom mode switches the group in place, while hot and
     * international modes open a new list screen for the chosen sub-list or tab. It always returns
     * true.
     */
    public boolean onTitleClick(int titleTag) {
        if (smallNC_stkitem != null) {
            smallNC_stkitem.clear();
        }
        // Custom mode stops pushes, saves the new gid, reloads the rows and queries.
        if (config.getBoolean("Custom", false)) {
            canPush = false;
            this.deregisterAllProduct();

            this.gid = mGidArray[titleTag];
            DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_"
                    + CommonInfo.uniqueID, gid);
            TextView titleText = (TextView) title.findViewById(R.id.text);
            titleText.setText(mCustomGroupName.getString(gid));
            SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(
                    activity);
            sharePreferenceManager.loadPreference();

            // Saves an approximate strip offset for the tab: name length times (tab - 1) times 14
            // units. A 4-character name at tab 3 gives 4 * 2 * 14 = 112.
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
            enablePullDown = false;
            expandableListView.setPullDownEnable(false);

            // setDefaultData replaces the arrays just assigned, using the same stored data.
            setDefaultData();

            queryCustomStock(true);

            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            setTitleStatus(null);

        } else if (config.getBoolean("Hot", false)) {
            // Hot mode: the market type is HT plus the hot tab plus the sub-code, so tab "1" with
            // sub-code "05" gives "HT105".
            tabID = config.getString("HotTab");

            Bundle SubHotTabFunction = new Bundle();
            SubHotTabFunction.putString("FunctionType", "EventManager");

            hotSubCodes = properties.getProperty("HOT_SUB_Code").split(",");
            hotSubNames = properties.getProperty("HOT_SUB_Name").split(",");

            Bundle hotConfig = new Bundle();
            hotConfig.putString("MarketType", "HT" + tabID + hotSubCodes[titleTag]);
            hotConfig.putString("FunctionName", hotSubNames[titleTag]);
            hotConfig.putString("HotTab", tabID);
            hotConfig.putBoolean("Hot", true);

            SubHotTabFunction.putString("FunctionEvent", "FinanceListManager");
            SubHotTabFunction.putBundle("Config", hotConfig);
            hotConfig.putBoolean("Back", false);

            function.doFunctionEvent(SubHotTabFunction);

        } else {
            // 切换Tab标签
            tabIndex = titleTag;
            // International mode saves the tab, recolors the tabs and opens the list for that
            // market.
            SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(
                    activity);
            sharePreferenceManager.loadPreference();
            sharePreferenceManager.putInt(
                    "INTERNATION_TAB_INDEX", tabIndex);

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
            // The Global flag is set only for its own tab code.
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

    /**
     * Sorts a copy of the current rows by the field for column key s. Custom lists are read in
     * mPositionList order and stay in their bundle, with updatePositionList applying the new
     * order; other modes write the result back into mItemData.
     */
    public void sortData(final String s, final boolean ascend) {
        if (mSortData == null) {
            mSortData = new ArrayList<STKItem>();
        } else {
            mSortData.clear();
        }

        if (settings.getBoolean("Custom", false)) {
            for (int i = 0; i < mCustomItemData.size(); i++) {
                mSortData.add((STKItem) mCustomItemData.getParcelable(mPositionList[i]));
            }
        } else {
            for (int i = 0; i < mItemData.size(); i++) {
                mSortData.add(mItemData.get(i));
            }
        }
        // Fields are strings that compareDouble parses, so unparseable values such as "--" count
        // as 0.
        Collections.sort(mSortData, new Comparator<STKItem>() {
            @Override
            public int compare(STKItem s1, STKItem s2) {
                if (s.equals("DEAL")) {
                    return compareDouble(s1.deal, s2.deal, ascend);
                } else if (s.equals("UPDN_PRICE")) {
                    // Signed change: flag * or + keeps the value and / or - adds a minus, so "1.5"
                    // with "-" becomes "-1.5". Null and "--" become "--", and so does any other
                    // flag.
                    String UpDnPrice1 = s1.upDnPrice;
                    String UpDnPrice2 = s2.upDnPrice;
                    if (s1.upDnPrice == null || s1.upDnPrice.equals("--")) {
                        if (s1.upDnPrice != null) {
                            UpDnPrice1 = s1.upDnPrice;
                        } else {
                            UpDnPrice1 = "--";
                        }
                    } else if (s1.upDnFlag.equals("*") ||  s1.upDnFlag.equals("+")) {
                        UpDnPrice1 = s1.upDnPrice;
                    } else if (s1.upDnFlag.equals("/") || s1.upDnFlag.equals("-")) {
                        UpDnPrice1 = "-" + s1.upDnPrice;
                    } else {
                        UpDnPrice1 = "--";
                    }

                    if (s2.upDnPrice == null || s2.upDnPrice.equals("--")) {
                        if (s2.upDnPrice != null) {
                            UpDnPrice2 = s2.upDnPrice;
                        } else {
                            UpDnPrice2 = "--";
                        }
                    } else if (s2.upDnFlag.equals("*") || s2.upDnFlag.equals("+")) {
                        UpDnPrice2 = s2.upDnPrice;
                    } else if (s2.upDnFlag.equals("/") || s2.upDnFlag.equals("-")) {
                        UpDnPrice2 = "-" + s2.upDnPrice;
                    } else {
                        UpDnPrice2 = "--";
                    }
                    return compareDouble(UpDnPrice1, UpDnPrice2, ascend);
                } else if (s.equals("RANGE")) {
                    // Range strips everything from % on, then signs by flag: "2.3%" with "-"
                    // becomes "-2.3".
                    String range1 = s1.range, range2 = s2.range;

                    // The "%" is stripped only from a non-null range; a null range reaches the
                    // "--" fallback below.
                    if (range1 != null && range1.indexOf("%") > -1) {
                        range1 = range1.substring(0, range1.indexOf("%"));
                    }
                    if (range1 == null || range1.equals("--")) {
                        if (range1 == null)
                            range1 = "--";
                    } else if (s1.upDnFlag.equals("*") || s1.upDnFlag.equals("+")) {
                        range1 = range1;
                    } else if (s1.upDnFlag.equals("/") || s1.upDnFlag.equals("-")) {
                        range1 = "-" + range1;
                    }
                    if (range2 != null && range2.indexOf("%") > -1) {
                        range2 = range2.substring(0, range2.indexOf("%"));
                    }
                    if (range2 == null || range2.equals("--")) {
                        if (range2 == null)
                            range2 = "--";
                    } else if (s2.upDnFlag.equals("*") || s2.upDnFlag.equals("+")) {
                        range2 = range2;
                    } else if (s2.upDnFlag.equals("/") || s2.upDnFlag.equals("-")) {
                        range2 = "-" + range2;
                    }
                    return compareDouble(range1, range2, ascend);
                } else if (s.equals("BUY")) {
                    return compareDouble(s1.buy, s2.buy, ascend);
                } else if (s.equals("SELL")) {
                    return compareDouble(s1.sell, s2.sell, ascend);
                } else if (s.equals("STARTDAY")) {
                    // For market 06 the value is divided by 1000 before comparing. scale says
                    // which side: 1 the first, 2 the second, 3 both.
                    int scale = 0;
                    if (s1.marketType.equals("06")) scale = 1;
                    if (s2.marketType.equals("06")) scale = 2;
                    if (s1.marketType.equals("06") && s2.marketType.equals("06")) scale = 3;
                    return compareDouble(s1.startDay, s2.startDay, ascend, scale);
                } else if (s.equals("VOLUME")) {
                    // Type ZZ items compare by buy instead of volume.
                    String v1 = s1.volume, v2 = s2.volume;
                    if (s1.type != null && s1.type.equals("ZZ")) v1 = s1.buy;
                    if (s2.type != null && s2.type.equals("ZZ")) v2 = s2.buy;
                    int scale = 0;
                    if (s1.marketType.equals("06")) scale = 1;
                    if (s2.marketType.equals("06")) scale = 2;
                    if (s1.marketType.equals("06") && s2.marketType.equals("06")) scale = 3;
                    return compareDouble(v1, v2, ascend, scale);
                } else if (s.equals("CB_VOLUME")) {
                    int scale = 0;
                    if (s1.marketType.equals("06")) scale = 1;
                    if (s2.marketType.equals("06")) scale = 2;
                    if (s1.marketType.equals("06") && s2.marketType.equals("06")) scale = 3;
                    return compareDouble(s1.cBVolume, s2.cBVolume, ascend, scale);
                } else if (s.equals("CS_VOLUME")) {
                    int scale = 0;
                    if (s1.marketType.equals("06")) scale = 1;
                    if (s2.marketType.equals("06")) scale = 2;
                    if (s1.marketType.equals("06") && s2.marketType.equals("06")) scale = 3;
                    return compareDouble(s1.cSVolume, s2.cSVolume, ascend, scale);
                } else if (s.equals("HI")) {
                    return compareDouble(s1.hi, s2.hi, ascend);
                } else if (s.equals("LOW")) {
                    return compareDouble(s1.low, s2.low, ascend);
                } else if (s.equals("OPEN")) {
                    return compareDouble(s1.open, s2.open, ascend);
                } else if (s.equals("FLAP")) {
                    // FLAP strips the % first.
                    String t1 = s1.flap, t2 = s2.flap;
                    if (t1.indexOf("%") > -1) {
                        t1 = t1.substring(0, t1.indexOf("%"));
                    }
                    if (t2.indexOf("%") > -1) {
                        t2 = t2.substring(0, t2.indexOf("%"));
                    }
                    return compareDouble(t1, t2, ascend);
                } else if (s.equals("YCLOSE")) {
                    return compareDouble(s1.yClose, s2.yClose, ascend);
                } else if (s.equals("DATE")) {
                    // DATE compares the strings as text.
                    if (ascend)
                        return s1.date.compareTo(s2.date);
                    else
                        return s2.date.compareTo(s1.date);
                }
                return -100000 + 20021;
            }
        });

        // Custom order is applied by updatePositionList.
        if (!settings.getBoolean("Custom", false)) {
            mItemData.clear();
            for (int i = 0; i < mSortData.size(); i++) {
                mItemData.add(mSortData.get(i));
            }
        }
    }

    /**
     * Parses both sides as doubles, with unparseable text read as 0.0, divides by 1000 as scale
     * says, and compares in the requested direction. "1500" from market 06 against "2" with scale
     * 1 becomes 1.5 against 2.0, giving -1 ascending and 1 descending.
     */
    private int compareDouble(String a, String b, boolean ascend, int scale) {
        try {
            Double aI;
            try{
                aI = Double.parseDouble(a);
            }catch(Exception e){
                aI = 0.0;
            }
            Double bI;
            try{
                bI = Double.parseDouble(b);
            }catch(Exception e){
                bI = 0.0;
            }

            if (scale == 1)
                aI = aI / 1000;
            if (scale == 2)
                bI = bI / 1000;
            if (scale == 3) {
                aI = aI / 1000;
                bI = bI / 1000;
            }
            if (ascend) {
                return aI.compareTo(bI);
            } else {
                return bI.compareTo(aI);
            }
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public boolean isNeedChangeAddStockPage() {
        return true;
    }

    /**
     * Handles the server reply to a custom-list deletion. On success it turns sound off for the
     * item, drops its chart flag, and sends name, new list and gid with the GSN to
     * callBackCustomListHandler.
     */
    public class SetGSTKSCallback implements ICallback {
        private String gstks;
        private String gsn;
        private STKItem item;

        public SetGSTKSCallback(String g, String s, STKItem i) {
            gstks = g;
            gsn = s;
            item = i;
        }

        @Override
        public void callback(TelegramData data) {
            if (data.peterCode == 0
                    && data.gatewayCode == 0) {
                if (settings.getBoolean("Custom")) {
                    // The row is found through mPosition and mPositionList by code.
                    STKItem s = (STKItem) mCustomItemData.getParcelable(mPositionList[mPosition.getInt(item.code)]);
                    s.soundOn = false;
                    if (mSoundPlay != null) {
                        mSoundPlay.updateData(mPosition.getInt(item.code),
                                s);
                    }
                }

                if (smallNC_stkitem != null)
                    smallNC_stkitem.remove(((STKItem) mCustomItemData.getParcelable(mPositionList[mPosition.getInt(item.code)])).code);

                String[] objs = new String[3];
                objs[0] = item.name;
                objs[1] = gstks;
                objs[2] = gid;

                Message msg = new Message();
                msg.what = DELETE_THIS_ITEM;
                msg.obj = objs;
                Bundle bundle = new Bundle();
                bundle.putString("GSN", gsn);
                msg.setData(bundle);
                callBackCustomListHandler.sendMessage(msg);
            }
        }

        /**
         * A timeout shows an alert and deletes nothing.
         */
        @Override
        public void callbackTimeout() {
            host.dismissProgressDialog();
            DialogUtility.showSimpleAlertDialog(hostActivity,
                    properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"),
                    null).show();
        }
    }

    private class HandlerMsgThread extends Thread {
        /**
         * Compares the old and new value of each column. Columns inside the visible window that
         * changed are marked to flash on the row's FinanceTextView.
         */
        private void calPushAnimationRange(ViewDataHolder holder, STKItem tmp, STKItem item) {
            // 計算推票動畫起始位置區段(發生推票動畫的區間)
            boolean isBetweenColumn = false;
            // The ratio is computed in float, so a position partway through a column is detected
            // and the window then spans three columns past the start instead of two. Example:
            // 350 / 100 gives 3.5. A zero mColumnWidth throws ArithmeticException below.
            float columnRatio = (float) scrollXPos / mColumnWidth;
            if(columnRatio == (int)columnRatio) {
                isBetweenColumn = false;
            }else {
                isBetweenColumn = true;
            }

            if(!isBetweenColumn) {
                // Integer division: 350 / 100 gives a start of 3.
                limitUpdateRangeStart = scrollXPos / mColumnWidth;
                limitUpdateRangeEnd = limitUpdateRangeStart + 2;
            }else{
                limitUpdateRangeStart = scrollXPos / mColumnWidth;
                limitUpdateRangeEnd = limitUpdateRangeStart + 3;
            }

            for (int l = 0; l < mColumnName.length; l++) {
                if (STKItemUtility.getSTKItemColumn(tmp, mColumnName[l]) != null) {
                    if (!STKItemUtility.getSTKItemColumn(tmp, mColumnName[l]).equals(STKItemUtility.getSTKItemColumn(item, mColumnName[l]))) {
                        isUpdatePushData = true;
                        // The window is inclusive: start 2 and end 4 flash columns 2, 3 and 4.
                        if (l >= limitUpdateRangeStart && l <= limitUpdateRangeEnd) {
                            // ZZ items never flash BUY or SELL.
                            if (item.type != null && item.type.equals("ZZ")) {
                                if (!(mColumnName[l].equals("BUY") || mColumnName[l].equals("SELL"))) {
                                    holder.financeText.setAnimationPosition(tmp.code, mColumnName[l]);
                                }
                            } else {
                                holder.financeText.setAnimationPosition(tmp.code, mColumnName[l]);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void run() {
            // This thread's Looper is kept so onDestroy can quit it. handlerData is bound to the
            // main looper, so messages posted to it are handled on the UI thread.
            Looper.prepare();
            msgLooper = Looper.myLooper();
            handlerData = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {

                    // Pushes are ignored while deregistered or while switching lists.
                    if (!canPush)
                        return true;

                    if (smallNC_stkitem == null)
                        smallNC_stkitem = new Bundle();

                    boolean soundOn = false;
                    int n = msg.what;
                    STKItem tmp = (STKItem) msg.obj;
                    // Marks the code for the next chart refresh.
                    smallNC_stkitem.putBoolean(tmp.code, true);

                    // Custom sound plays only when sound is on, the code is in the sound list and
                    // the deal price changed.
                    if (settings.getBoolean("Custom", false)) {
                        if (CommonInfo.isSoundPlayOn && TTSManager.isExistItem(hostActivity, gid, ((STKItem) mCustomItemData.getParcelable(mPositionList[n])).code)
                                && !tmp.deal.equals(((STKItem) mCustomItemData.getParcelable(mPositionList[n])).deal)) {
                            ((STKItem) mCustomItemData.getParcelable(mPositionList[n])).soundOn = true;
                            soundOn = true;
                        } else {
                            soundOn = false;
                        }

                        if (soundOn) {
                            mSoundPlay.updateData(n, (STKItem) mCustomItemData.getParcelable(mPositionList[n]));
                        }
                    }

                    // Maps the row to its flat index and, when it is on screen, to its attached
                    // view.
                    int nScreenPos = expandableListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(n));
                    ViewDataHolder holder = null;

                    try {
                        if (nScreenPos >= expandableListView.getFirstVisiblePosition() && nScreenPos < expandableListView.getFirstVisiblePosition() + expandableListView.getChildCount()) {
                            nScreenPos -= expandableListView.getFirstVisiblePosition();

                            View view = expandableListView.getChildAt(nScreenPos);
                            holder = (ViewDataHolder) view.getTag();
                            STKItem item = (settings.getBoolean("Custom", false) ? (STKItem) mCustomItemData.getParcelable(mPositionList[n]) : mItemData.get(n));
                            // 商品名稱欄位的閃爍動畫
                            if (flashingNameColumn) {
                                Utility.doPushAnimation(hostActivity, holder.changeText, R.anim.push_fade_in_out);
                            }
                            // 內盤/外盤 bar 更新
                            if (((Integer) holder.inOutBar.getTag()).intValue() == n) {
                                FinanceListUtility.setupInOutBar(hostActivity, holder.inOutBar, item);
                            }
                            if (CommonInfo.isNewLaw) {
                                if (((Integer) holder.kBar.getTag()).intValue() == n &&
                                        ((Integer) holder.volumeText.getTag()).intValue() == n &&
                                        ((Integer) holder.amountText.getTag()).intValue() == n &&
                                        ((Integer) holder.amountText.getTag()).intValue() == n &&
                                        ((Integer) holder.arrowDownImage.getTag()).intValue() == n &&
                                        ((Integer) holder.alertImage.getTag()).intValue() == n) {
                                    FinanceListUtility.setProductState(hostActivity, item, holder.kBar, holder.beforeMatch, holder.volumeText, holder.amountText, holder.amountText, holder.alertImage);
                                }
                            } else {
                                if (((Integer) holder.kBar.getTag()).intValue() == n) {
                                    FinanceListUtility.setupKBar_BeforeMatch(hostActivity, item, holder.kBar, holder.beforeMatch);
                                }
                                if (((Integer) holder.volumeText.getTag()).intValue() == n &&
                                        ((Integer) holder.amountText.getTag()).intValue() == n &&
                                        ((Integer) holder.amountText.getTag()).intValue() == n &&
                                        ((Integer) holder.arrowDownImage.getTag()).intValue() == n &&
                                        ((Integer) holder.alertImage.getTag()).intValue() == n) {
                                    FinanceListUtility.setProductStateIcon(hostActivity, item, holder.volumeText, holder.amountText, holder.amountText, holder.arrowDownImage, holder.alertImage, onStockDescriptionTagSetting);
                                }
                            }

                            // Fills the up/down fields on the pushed item before the columns are
                            // compared.
                            STKItemUtility.calDnUp(tmp);
                            calPushAnimationRange(holder, tmp, item);
                        }

                        // Merges the push into the stored item whether or not the row is visible.
                        if (settings.getBoolean("Custom", false)) {
                            STKItemUtility.updateItem((STKItem) mCustomItemData.getParcelable(mPositionList[n]), tmp);
                        } else {
                            STKItemUtility.updateItem(mItemData.get(n), tmp);
                        }
                        if(holder != null) {
                            // 設定推票動畫播放時間
                            animationTime = 0;
                            // While a column changed, queues flash frames at 0, 250 and so on up
                            // to 1250 ms, six redraws in all.
                            while (isUpdatePushData && animationTime < 1500) {
                                holder.financeText.setStkItem((settings.getBoolean("Custom", false) ? (STKItem) mCustomItemData.getParcelable(mPositionList[n]) : mItemData.get(n)));
                                Message message = Message.obtain();
                                message.what = HANDLER_ANIMATION;
                                message.obj = holder;
                                handler.sendMessageDelayed(message, animationTime);
                                animationTime += 250;
                            }
                            isUpdatePushData = false;
                        }
                    }catch(Exception ex){
                        // Any failure drops this push without notice.
                        return true;
                    }
                    return true;
                }
            });
            Looper.loop();
        }
    }

    // Keeps only a weak reference to the activity
    private static class MsgHandler extends Handler {
        /**
         * Returns at once when its activity has been collected.
         */
        private WeakReference<Activity> mActivity;

        @Override
        public void handleMessage(Message msg) {
            Activity activity = mActivity.get();
            if (activity == null) {
                return;
            }
        }
    }

    /**
     * Views of one alert child row.
     */
    private class ViewAlertHolder {

        DratetoTextView alertName;
        DratetoTextView alertStatus;
        DratetoTextView alertDate;

    }

    /**
     * Long-press menu for a stock row. CUSTOM_DELETE edits the group list locally and sends it to
     * the server; every other action goes to Utility.CommonMenuAction.
     */
    class OnSTKLongClickListener implements View.OnLongClickListener {

        STKItem stkItem;
        ImageView imageView;
        private int groupPosition;
        private String gsn = "";

        public OnSTKLongClickListener(STKItem stkItem, ImageView imageView, int groupPosition) {
            this.stkItem = stkItem;
            this.imageView = imageView;
            this.groupPosition = groupPosition;
        }

        @Override
        public boolean onLongClick(View v) {

            // The property value N turns the menu off but still consumes the press.
            if (configProps.getProperty("ENABLE_LONGCLICK_SUBMENU", "").equals("N"))
                return true;

            DratetoPopwindow.getCommonMenu(ownerActivity, stkItem, ownerFunction, configArgs);

            DratetoPopwindow.setCommonMenuListener(new CommonMenuInterface() {

                @Override
                public void onClickCallBack(String type, int index) {
                    if (type.equals("CUSTOM_DELETE")) {
                        // The new list is every code except this one, each followed by a comma: a,
                        // b, c without b gives "a,c,".
                        String[] gstksBeforeDeleteArray = CustomStockUtilityV3.getStockCodeArray(ownerActivity, gid);
                        StringBuilder afterGstksBuilder = new StringBuilder("");
                        for (String stk : gstksBeforeDeleteArray) {
                            if (!stk.equals(stkItem.code)) {
                                afterGstksBuilder.append(stk).append(",");
                            }
                        }

                        /**
                         * 刪除地端
                         */
                        String afterGstks = CustomStockUtilityV3.editSTK(ownerActivity, gid, afterGstksBuilder.toString());

                        ownerFunction.showProgressDialog();

                        // GSN is the phone time adjusted by the network margin.
                        gsn = Utility.getPhoneDateTime(NetworkManager.getInstance().datatimeMargin);

                        StringBuilder mtkGroupNameBuilder = new StringBuilder();
                        // Editable group names are joined with @, each followed by @; otherwise
                        // the string is empty.
                        if (CustomStockUtilityV3.isEditMtkGroupName(ownerActivity)) {
                            eachGroupName = CustomStockUtilityV3.getCustomStockData(ownerActivity).getCustomGroupName(false).split("@");
                            for (String groupName : eachGroupName) {
                                mtkGroupNameBuilder.append(groupName).append("@");
                            }
                        } else {
                            mtkGroupNameBuilder.append("");
                        }
                        fullGstks = Utility.getTrueGstks(ownerActivity.getResources().getBoolean(R.bool.IsOpenEditGroupName) & !CommonInfo.isTrade, afterGstks, mtkGroupNameBuilder.toString());

                        // A non-null override replaces both lists.
                        String temp = TradeImpl.other.getFullGstks(fullGstks);
                        if (temp != null) {
                            fullGstks = temp;
                            afterGstks = temp;
                        }
                        // SetGSTKSCallback finishes the deletion when the server accepts it.
                        PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance()
                                .setGSTKS(ownerActivity, CommonInfo.prodID, gsn, fullGstks, CustomStockUtilityV3.getDelStock(ownerActivity, gid, stkItem.code)), new
                                SetGSTKSCallback(afterGstks, gsn, stkItem));
                    } else {
                       // Custom lists are passed in display order.
                       ArrayList<STKItem> itemSet = mItemData;
                       if (configArgs.getBoolean("Custom", false)) {
                           itemSet = new ArrayList<STKItem>();
                           for (String item : mPositionList) itemSet.add((STKItem) mCustomItemData.getParcelable(item));
                       }
                       Utility.CommonMenuAction(ownerActivity, gid, type, groupPosition, configArgs, mPositionList, mCustomItemData, itemSet, ownerFunction, stkItem, imageView);
                    }
                }
            });

            // After an add, relabels that tab as name(current/limit).
            BaseCommonAddCustomView.setOnAddCustomListener(new CommonAddCustomInterface() {

                @Override
                public void onAddCustomFinished(String gid, int addStkAmount, STKItem defaultStkItem, String currentAmount, String limitAmount) {
                    if (configArgs.getBoolean("Custom", false)) {
                        ((TextView) scrollViewLinearlayout.findViewWithTag("Custom" + addStkAmount)).setText(mCustomGroupName.getString(mGidArray[addStkAmount]) + "(" + currentAmount + "/" + limitAmount + ")");
                    }
                }
            });

            return true;
        }

    }

    /**
     * Adapter for the main list. Groups are stock rows, from mCustomItemData in mPositionList
     * order in custom mode or from customAdapterItemData otherwise; children are alert messages
     * from AppInfo PUSH_DATA, shown only in custom mode.
     */
    private class CustomAdapter extends BaseExpandableListAdapter {

        private ArrayList<STKItem> customAdapterItemData;


        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns one entry of the alert list stored for the row's code.
            return AppInfo.info.getBundle("PUSH_DATA").getParcelableArrayList(mPositionList[groupPosition]).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }


        /**
         * Binds one alert. Tapping the name area posts HANDLER_DELETE_ALERT_DATA and tapping the
         * text posts HANDLER_CLICK_ALERT_DATA, both carrying the group and child positions.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            Bundle b = (Bundle) getChild(groupPosition, childPosition);
            ViewAlertHolder viewHolder;

            if (convertView == null) {
                convertView = ownerActivity.getLayoutInflater().inflate(R.layout.list_item_alert_v2, parent, false);
                convertView.setBackgroundResource(android.R.drawable.list_selector_background);

                viewHolder = new ViewAlertHolder();

                viewHolder.alertName = (DratetoTextView) convertView.findViewById(R.id.text_alert_name);
                viewHolder.alertName.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                viewHolder.alertName.setTextSize(UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(R.integer.list_font_size)));
                viewHolder.alertName.setTextColor(SkinUtility.getColor(SkinKey.Z16));
                RelativeLayout.LayoutParams vParams0 = (RelativeLayout.LayoutParams) viewHolder.alertName.getLayoutParams();
                // The name cell is 1.25 columns minus the icon size; status and date are 2.75
                // columns each.
                vParams0.width = (int) ((mColumnWidth * 1.25) - UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(R.integer.list_Alert_Pic_size)));
                vParams0.height = (int) UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(R.integer.list_data_height));
                viewHolder.alertName.setLayoutParams(vParams0);

                vParams0 = (RelativeLayout.LayoutParams) ((ImageView) convertView.findViewById(R.id.ic_alert_delete)).getLayoutParams();
                vParams0.width = (int) UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(R.integer.list_Alert_Pic_size));
                vParams0.height = (int) UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(R.integer.list_Alert_Pic_size));
                ((ImageView) convertView.findViewById(R.id.ic_alert_delete)).setLayoutParams(vParams0);

                viewHolder.alertStatus = (DratetoTextView) convertView.findViewById(R.id.text_alert_status);
                viewHolder.alertStatus.setGravity(Gravity.LEFT);
                viewHolder.alertStatus.setTextSize(UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(R.integer.list_font_size)));
                viewHolder.alertStatus.setTextColor(SkinUtility.getColor(SkinKey.Z16));
                LinearLayout.LayoutParams vParams1 = (LinearLayout.LayoutParams) viewHolder.alertStatus.getLayoutParams();
                vParams1.width = (int) (mColumnWidth * 2.75);
                vParams1.height = (int) UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(R.integer.list_data_height));
                viewHolder.alertStatus.setLayoutParams(vParams1);

                viewHolder.alertDate = (DratetoTextView) convertView.findViewById(R.id.text_alert_date);
                viewHolder.alertDate.setGravity(Gravity.LEFT);
                viewHolder.alertDate.setTextSize(UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(R.integer.list_font_size)));
                viewHolder.alertDate.setTextColor(SkinUtility.getColor(SkinKey.Z16));
                vParams1 = (LinearLayout.LayoutParams) viewHolder.alertStatus.getLayoutParams();
                vParams1.width = (int) (mColumnWidth * 2.75);
                vParams1.height = (int) UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(R.integer.list_data_height));
                viewHolder.alertDate.setLayoutParams(vParams1);

                convertView.setLayoutParams(new AbsListView.LayoutParams((int) UICalculator.getWidth(ownerActivity), (int) UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(R.integer.list_data_height))));
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewAlertHolder) convertView.getTag();
            }
            viewHolder.alertName.setTag(groupPosition + "_" + childPosition);
            viewHolder.alertStatus.setTag(groupPosition + "_" + childPosition);


            viewHolder.alertName.setText("");
            viewHolder.alertName.invalidate();

            viewHolder.alertStatus.setText("");
            viewHolder.alertStatus.invalidate();

            viewHolder.alertName.setText(Utility.getCATName(ownerActivity, b.getString("TYPE")));
            viewHolder.alertName.invalidate();

            convertView.findViewById(R.id.alert_name_layout).setBackgroundResource(android.R.drawable.list_selector_background);
            convertView.findViewById(R.id.alert_name_layout).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = HANDLER_DELETE_ALERT_DATA;
                    msg.arg1 = groupPosition;
                    msg.arg2 = childPosition;
                    handler.sendMessage(msg);
                }
            });

            // 設置「訊息內容」TextView點選事件
            convertView.findViewById(R.id.text_alert).setBackgroundResource(android.R.drawable.list_selector_background);
            viewHolder.alertStatus.setText(String.format("%s", b.getString("MESSAGE")));
            // The date is shown as MONTH/DAY HOUR:MINUTE:SECOND from the message fields.
            viewHolder.alertDate.setText(String.format("%s/%s %s:%s:%s", b.getString("MONTH"), b.getString("DAY"), b.getString("HOUR"), b.getString("MINUTE"), b.getString
                    ("SECOND")));

            convertView.findViewById(R.id.text_alert).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = HANDLER_CLICK_ALERT_DATA;
                    msg.arg1 = groupPosition;
                    msg.arg2 = childPosition;
                    handler.sendMessage(msg);
                }
            });

            viewHolder.alertStatus.invalidate();
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Children exist only in custom mode and are counted from the stored alert list.
            if (configArgs.getBoolean("Custom", false)) {
                Bundle b = AppInfo.info.getBundle("PUSH_DATA");
                if (b != null) {
                    ArrayList<Bundle> l = b.getParcelableArrayList(mPositionList[groupPosition]);
                    if (l != null)
                        return l.size();
                }
            }

            return 0;
        }


        @Override
        public Object getGroup(int groupPosition) {
            // Custom mode reads the bundle in display order.
            if (configArgs.getBoolean("Custom", false)) {
                if (mCustomItemData == null)
                    return new Bundle();
                return mCustomItemData.getParcelable(mPositionList[groupPosition]);
            } else {
                if (customAdapterItemData == null)
                    return new STKItem();
                return customAdapterItemData.get(groupPosition);
            }
        }

        @Override
        public int getGroupCount() {
            if (configArgs.getBoolean("Custom", false)) {
                if (mCustomItemData != null)
                    return mCustomItemData.size();
                else
                    return 0;
            } else {
                if (customAdapterItemData != null)
                    return customAdapterItemData.size();
                else
                    return 0;
            }
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

		/**
		 * Binds one stock row. A new row sizes each cell from mColumnWidth and wires the shared
		 * scrollers; every bind re-tags the views with the group position, sets listeners and
		 * fills in data. A row with an error shows the error text instead of its data.
		 */
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			final STKItem item = (STKItem) getGroup(groupPosition);
			ViewDataHolder viewHolder;
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.list_item_v3, parent, false);
				FinanceRowLayout rowLayout = (FinanceRowLayout) convertView.findViewById(R.id.finance_list_item_row_layout);
				// The shared scroller slides every name column together.
				rowLayout.setScroller(scrollerCompatLeftMenu);
				rowLayout.setIsTitle(false);
				rowLayout.setIsV3Version(true);
				rowLayout.setHeight();

				viewHolder = new ViewDataHolder();
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.finance_list_item_description);
				viewHolder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_two_line_font_size)));
				viewHolder.nameText.setGravity(Gravity.LEFT);
				viewHolder.nameText.setPadding((int) UICalculator.getRatioWidth(activity, 5), 0,
						(int) UICalculator.getRatioWidth(activity, 5), 0);
				
				viewHolder.code = (DratetoTextView) convertView.findViewById(R.id.finance_list_item_code);
				viewHolder.code.setTextColor(Color.WHITE);
				viewHolder.code.setGravity(Gravity.CENTER);
				viewHolder.code.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
			    viewHolder.code.setTextMargin( (int) UICalculator.getRatioWidth(activity, 10));

				viewHolder.beforeMatch = (LinearLayout) convertView.findViewById(R.id.view_before_match);
				viewHolder.kBar = (KBar) convertView.findViewById(R.id.view_kbar);
				viewHolder.inOutBar = (InOutBar) convertView.findViewById(R.id.view_inoutbar);
				viewHolder.changeText = (TextView) convertView.findViewById(R.id.text_bg);
				viewHolder.volumeText 	= (DratetoTextView) convertView.findViewById(R.id.text_name);
				viewHolder.volumeText.setStkItemKey("NAME");
				viewHolder.volumeText.setGravity(Gravity.CENTER);
				viewHolder.volumeText.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
				viewHolder.amountText = (TextView) convertView.findViewById(R.id.text_name_sub_1);
				viewHolder.extraTextView = (TextView) convertView.findViewById(R.id.text_name_sub_2);
				viewHolder.arrowImage = (ImageView) convertView.findViewById(R.id.image_horn);
				viewHolder.arrowDownImage = (ImageView) convertView.findViewById(R.id.image_product_states_1);
				viewHolder.alertImage = (ImageView) convertView.findViewById(R.id.image_product_states_2);
				
				LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) viewHolder.nameText.getLayoutParams();
				// The name takes two columns and the code one.
				layoutParams1.width = mColumnWidth * 2;
				viewHolder.nameText.setLayoutParams(layoutParams1);
				
				
				LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) viewHolder.code.getLayoutParams();
				layoutParams2.width = mColumnWidth;
				viewHolder.code.setLayoutParams(layoutParams2);
				
				
				RelativeLayout.LayoutParams layoutParams8 = (RelativeLayout.LayoutParams) viewHolder.arrowImage.getLayoutParams();

				layoutParams8.width = (int)UICalculator.getRatioWidth(activity, 12);
				layoutParams8.height = (int)UICalculator.getRatioWidth(activity, 12);
				viewHolder.arrowImage.setLayoutParams(layoutParams8);
				
				RelativeLayout.LayoutParams layoutParams9 = (RelativeLayout.LayoutParams) viewHolder.arrowDownImage.getLayoutParams();
				layoutParams9.width = (int)UICalculator.getRatioWidth(activity, 12);
				layoutParams9.height = (int)UICalculator.getRatioWidth(activity, 12);
				viewHolder.arrowDownImage.setLayoutParams(layoutParams9);
				
				RelativeLayout.LayoutParams layoutParams10 = (RelativeLayout.LayoutParams) viewHolder.alertImage.getLayoutParams();
				layoutParams10.width = (int)UICalculator.getRatioWidth(activity, 12);
				layoutParams10.height = (int)UICalculator.getRatioWidth(activity, 12);
				viewHolder.alertImage.setLayoutParams(layoutParams10);

				// State icons show only when the setting is on.
				if(onStockDescriptionTagSetting){
					viewHolder.arrowImage.setVisibility(View.VISIBLE);
					viewHolder.arrowDownImage.setVisibility(View.VISIBLE);
					viewHolder.alertImage.setVisibility(View.VISIBLE);
				}else{
					viewHolder.arrowImage.setVisibility(View.INVISIBLE);
					viewHolder.arrowDownImage.setVisibility(View.INVISIBLE);
					viewHolder.alertImage.setVisibility(View.INVISIBLE);
				}
				
				RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) viewHolder.volumeText.getLayoutParams();
				layoutParams3.width = mColumnWidth - (int)UICalculator.getRatioWidth(activity, 12);
				layoutParams3.height =  (int) (UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_data_height)) - (int)UICalculator.getRatioWidth(activity, 3));
				viewHolder.volumeText.setLayoutParams(layoutParams3);
				
				RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.view_name).getLayoutParams();
				layoutParams4.width = mColumnWidth - (int)UICalculator.getRatioWidth(activity, 12);
				layoutParams4.height =  (int) (UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_data_height)) - (int)UICalculator.getRatioWidth(activity, 3));
				convertView.findViewById(R.id.view_name).setLayoutParams(layoutParams4);
				
				RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.text_name_sub_layout).getLayoutParams();
				layoutParams5.width = mColumnWidth -(int)UICalculator.getRatioWidth(activity, 12);
				layoutParams5.height =  (int) (UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_data_height)) - (int)UICalculator.getRatioWidth(activity, 3));
				convertView.findViewById(R.id.text_name_sub_layout).setLayoutParams(layoutParams5);
				
				RelativeLayout.LayoutParams layoutParams6 = (RelativeLayout.LayoutParams) viewHolder.inOutBar.getLayoutParams();
				layoutParams6.width = mColumnWidth - (int)UICalculator.getRatioWidth(activity, 12);
				viewHolder.inOutBar.setLayoutParams(layoutParams6);

				FinanceDataLayout rightDataLayout = (FinanceDataLayout) convertView.findViewById(R.id.right_data2);
				// The shared scroller keeps the data cells aligned with the header.
				rightDataLayout.setScroller(scrollerCompat);
				rightDataLayout.setHeight();

				viewHolder.financeText = (FinanceTextView) rightDataLayout.findViewById(R.id.right_data_textview);
				viewHolder.financeText.setStkItem(item);
				viewHolder.financeText.setColumnWidth(mColumnWidth);
				viewHolder.financeText.setStkCode(originalPositionList);
				viewHolder.financeText.setColumnKey(mColumnName);
				viewHolder.financeText.setTotalAnimationTime(1500);
				
				RelativeLayout rightDataRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.right_data_relativy);
				LinearLayout.LayoutParams layoutParams7 = (LinearLayout.LayoutParams) rightDataRelativeLayout.getLayoutParams();
				
				// The data width is one column per key, with a minimum of three: 5 keys at 270 px
				// give 1350 px, and 2 keys give 810 px.
				if(mColumnName.length <3) {
					layoutParams7.width = mColumnWidth * 3;
				} else {
					layoutParams7.width = mColumnWidth * mColumnName.length;
				}
				
				rightDataRelativeLayout.setLayoutParams(layoutParams7);
				
				RelativeLayout.LayoutParams rightLayoutParam = (RelativeLayout.LayoutParams) rightDataLayout.getLayoutParams();
				
				if(mColumnName.length < 3) {
					rightLayoutParam.width = mColumnWidth * 3;
				} else {
					rightLayoutParam.width = mColumnWidth * mColumnName.length;
				}
				
				rightDataLayout.setLayoutParams(rightLayoutParam);
				
				LinearLayout.LayoutParams layoutParams0 = (LinearLayout.LayoutParams) convertView.findViewById(R.id.left_name).getLayoutParams();
				layoutParams0.width = mColumnWidth;
				convertView.findViewById(R.id.left_name).setLayoutParams(layoutParams0);
				// Drawer
				viewHolder.drawer = (MultipleOrientationSlidingDrawer) convertView.findViewById(R.id.finance_drawer);
				
				RelativeLayout.LayoutParams layoutParamsDrawer = (RelativeLayout.LayoutParams) viewHolder.drawer.getLayoutParams();
				// The drawer covers all but one column: 1080 - 270 = 810 px.
				layoutParamsDrawer.width = (int) UICalculator.getWidth(activity) - mColumnWidth;
				layoutParamsDrawer.height =  (int) (UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_data_height)) - (int)UICalculator.getRatioWidth(activity, 3));
				viewHolder.drawer.setLayoutParams(layoutParamsDrawer);
				
				viewHolder.drawer.setVisibility(View.VISIBLE);
				viewHolder.drawer.setContentSize(1);
				viewHolder.drawer.setDirection(MultipleOrientationSlidingDrawer.Direction.LEFT);
				viewHolder.drawer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				viewHolder.drawer.close();

				viewHolder.divider = convertView.findViewById(R.id.finance_handle);
				viewHolder.divider.setVisibility(View.GONE);

				viewHolder.alertIcon = (ImageView) convertView.findViewById(R.id.finance_content_0);
				viewHolder.alertIcon.getLayoutParams().width = mColumnWidth / 5;
				viewHolder.alertIcon.setVisibility(View.INVISIBLE);

				viewHolder.starIcon = (ImageView) convertView.findViewById(R.id.finance_content_1);
				viewHolder.alertButton = (ImageView) convertView.findViewById(R.id.finance_content_2);
				
				// Custom rows show the sound toggle at 4/5 of a column; other rows hide it and
				// give the alert button 4/5 of a column instead.
				if (config.getBoolean("Custom", false)) {
					viewHolder.starIcon.setVisibility(View.VISIBLE);
					viewHolder.starIcon.getLayoutParams().width = mColumnWidth - (mColumnWidth / 5);
					viewHolder.alertButton.getLayoutParams().width = mColumnWidth;
				} else {
					viewHolder.starIcon.setVisibility(View.GONE);
					viewHolder.starIcon.getLayoutParams().width = mColumnWidth;
					viewHolder.alertButton.getLayoutParams().width = mColumnWidth - (mColumnWidth / 5);
				}
				
				viewHolder.content3 = (ImageView) convertView.findViewById(R.id.finance_content_3);
				viewHolder.content3.getLayoutParams().width = mColumnWidth;
				viewHolder.content3.setVisibility(View.GONE);

				viewHolder.lockIcon = (ImageView) convertView.findViewById(R.id.finance_content_4);
				viewHolder.lockIcon.getLayoutParams().width = mColumnWidth;
				viewHolder.lockIcon.setVisibility(View.GONE);


				viewHolder.diagramButton = (ImageView) convertView.findViewById(R.id.finance_content_5);
				viewHolder.diagramButton.getLayoutParams().width = mColumnWidth;

				viewHolder.detailButton= (ImageView) convertView.findViewById(R.id.finance_content_6);
				viewHolder.detailButton.getLayoutParams().width = mColumnWidth;
				viewHolder.detailButton.setVisibility(View.GONE);
				
				viewHolder.drawer.setOnDrawerOpenListener(new MultipleOrientationSlidingDrawer.OnDrawerOpenListener() {
					@Override
					public void onDrawerOpened() {
					}
				});
				
				viewHolder.drawer.setOnDrawerCloseListener(new MultipleOrientationSlidingDrawer.OnDrawerCloseListener() {
					@Override
					public void onDrawerClosed() {
					}
				});
				
				viewHolder.delayBubble = (TextView) convertView.findViewById(R.id.text_delay_bubble);
				RelativeLayout.LayoutParams bubblerParams = (RelativeLayout.LayoutParams) viewHolder.delayBubble.getLayoutParams();
				bubblerParams.width = mColumnWidth * 3 / 4;
				bubblerParams.height =  (int)UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_data_height)) * 3 / 4;
				viewHolder.delayBubble.setLayoutParams(bubblerParams);

				viewHolder.errorText = (TextView) convertView.findViewById(R.id.text_error);
				viewHolder.errorText.getLayoutParams().width = mColumnWidth * 3;

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewDataHolder) convertView.getTag();
			}

			((FinanceRowLayout) convertView.findViewById(R.id.finance_list_item_row_layout)).setBackgroundColor(SkinUtility.getColor(groupPosition % 2 == 0 ? SkinKey.A03: SkinKey.Z10));

			// The alert button shows only when the market has an alert config file and the product
			// type is not telecom.
			String alertFilePath = null;

			if(((STKItem) dataAdapter.getGroup(groupPosition)).marketType != null)
				alertFilePath = Utility.getAlertConfFile(activity, ((STKItem) dataAdapter.getGroup(groupPosition)).marketType);

			if (alertFilePath != null && CommonInfo.productType != CommonInfo.VERSION_TELECOM) {
				viewHolder.alertButton.setVisibility(View.VISIBLE);
				
			} else {
				viewHolder.alertButton.setVisibility(View.GONE);
			}
			

			// The sound toggle image follows whether the code is in the sound list.
			if (config.getBoolean("Custom", false)) {
				if (TTSManager.isExistItem(activity, gid, ((STKItem) dataAdapter.getGroup(groupPosition)).code)) {
					viewHolder.starIcon.setImageResource(R.drawable.btn_slide_vol_press);
				} else {
					viewHolder.starIcon.setImageResource(R.drawable.btn_slide_vol_normal);
				}
			}
			

			viewHolder.alertIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeCurrentDrawer();
					return;
				}
			});
			// Toggles sound for the code. Adding stops at TTS_Max_Limit with an alert, and the
			// voice icon shows sound on or off.
			viewHolder.starIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageView imageView;

					if (groupPosition >= expandableListView.getFirstVisiblePosition() &&
						groupPosition <
							(expandableListView.getFirstVisiblePosition() + expandableListView.getChildCount())) {

						imageView = viewHolder.arrowImage;
					} else {
						imageView = new ImageView(activity);
					}

					if (TTSManager.isExistItem(activity, gid, ((STKItem) dataAdapter.getGroup(groupPosition)).code)) {

						imageView.setVisibility(View.INVISIBLE);
						((ImageView) v).setImageResource(R.drawable.btn_slide_vol_normal);

						TTSManager.setStkSoundStatus(activity, gid, ((STKItem) dataAdapter.getGroup(groupPosition)).code, false);
					} else {
						int itemCount = TTSManager.getTTSItemsCount(activity, gid);

						// A missing or non-numeric limit throws NumberFormatException.
						if(itemCount < Integer.parseInt(configProperties.getProperty("TTS_Max_Limit"))){
							((ImageView) v).setImageResource(R.drawable.btn_slide_vol_press);

							if(CommonInfo.isSoundPlayOn){
								imageView.setImageResource(R.drawable.ic_voice_on);
							}else{
								imageView.setImageResource(R.drawable.ic_voice_off);
							}
							
							imageView.setVisibility(View.VISIBLE);

							TTSManager.setStkSoundStatus(activity, gid, item.code, true);
						}else{
							String message = String.format(messageProperties.getProperty("TTS_REACH_MAX_LIMIT"), configProperties.getProperty("TTS_Max_Limit"));
							DialogUtility.showSimpleAlertDialog(activity, message, null).show();
						}
					}
				}
			});
			viewHolder.alertButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jumpToAlertSetting((STKItem) dataAdapter.getGroup(groupPosition));
					return;
				}
			});
			viewHolder.lockIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NotePopUpWidget note = new NotePopUpWidget(activity);
					NoteRecord record = new NoteRecord();

					record.setStkCode(((STKItem) dataAdapter.getGroup(groupPosition)).code);
					record.setUniqueId(CommonInfo.prodID);
					record.setUserId(CommonInfo.uniqueID);
					note.init(record, new NotePopUpWidget.OnNoteResultListerner() {
						@Override
						public void onResult(Boolean result) {
							if (result != true) {
								Toast.makeText(activity, messageProperties.getProperty("ERROR_ADD_NOTE"), Toast.LENGTH_SHORT).show();
							}
						}
					}, true);

					note.showPopupOn(v);

					return;
				}
			});
			// Opens the chart with the whole list and this row's position; custom lists are sent
			// in display order.
			viewHolder.diagramButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppInfo.info.putBoolean(AppInfoKey.IS_FULL_BACK, true);

					Bundle newData = new Bundle();
					newData.putString("FunctionType", "EventManager");
					newData.putString("FunctionEvent", "TechniqueDiagram");
					Bundle configData = new Bundle();

					if (config.getBoolean("Custom", false)) {
						ArrayList<STKItem> stkList = new ArrayList<STKItem>();
						for (String item : mPositionList) {
							stkList.add((STKItem) mCustomItemData.getParcelable(item));
						}
						configData.putParcelableArrayList("ItemSet", stkList);
						configData.putBoolean("Custom", true);
					} else {
						configData.putParcelableArrayList("ItemSet", mItemData);
					}

					configData.putParcelable("stkItem", (STKItem) dataAdapter.getGroup(groupPosition));
					configData.putInt("ItemPosition", groupPosition);
					configData.putBoolean("IsStockDetailFrame", true);

					Utility.addCompositeItem(configData);

					newData.putBundle("Config", configData);

					functionCallback.doFunctionEvent(newData);
					return;
				}
			});
			
			viewHolder.detailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle newData = new Bundle();
					newData.putString("FunctionType", "EventManager");
					newData.putString("FunctionEvent", "StockDetail");
					Bundle configData = new Bundle();
					
					if (config.getBoolean("Custom", false)) {
						ArrayList<STKItem> stkList = new ArrayList<STKItem>();
						for (String item : mPositionList) {
							stkList.add((STKItem) mCustomItemData.getParcelable(item));
						}
						configData.putParcelableArrayList("ItemSet", stkList);
						configData.putBoolean("Custom", true);
					} else {
						configData.putParcelableArrayList("ItemSet", mItemData);
					}
					
					configData.putInt("ItemPosition", groupPosition);
					newData.putBundle("Config", configData);
					
					functionCallback.doFunctionEvent(newData);
					
					return;
				}
			});

			// The view id is the group position, which onTouchUp uses to find the row.
			convertView.setId(groupPosition);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap that closes a drawer does nothing else.
					if (closeCurrentDrawer()) {
						return;
					}

					// Only one detail screen opens at a time, and a row with an error re-arms the
					// guard at once.
					if (isItemClicked) {
						isItemClicked = false;

						if (((STKItem) dataAdapter.getGroup(groupPosition)).error != null) {
							isItemClicked = true;
							return;
						}
						
						Bundle newData = new Bundle();
						newData.putString("FunctionType", "EventManager");
						newData.putString("FunctionEvent", "StockDetail");
						Bundle configData = new Bundle();
						
						if (config.getBoolean("Custom", false)) {
							ArrayList<STKItem> stkList = new ArrayList<STKItem>();
							for (String item : mPositionList) {
								stkList.add((STKItem) mCustomItemData.getParcelable(item));
							}
							configData.putParcelableArrayList("ItemSet", stkList);
							configData.putBoolean("Custom", true);
						} else {
							configData.putParcelableArrayList("ItemSet", mItemData);
						}
						
						configData.putInt("ItemPosition", groupPosition);
						newData.putBundle("Config", configData);
						
						functionCallback.doFunctionEvent(newData);
					}
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					// A long press is ignored while pulling, sliding or during the name slide.
					if (isPulling || isSliding || (scrollerCompatLeftMenu.isFinished() == false)) {
						return false;
					}
					
					ImageView imageView;
					
					if (groupPosition >= expandableListView.getFirstVisiblePosition() &&
						groupPosition <
							(expandableListView.getFirstVisiblePosition() + expandableListView.getChildCount())){
						imageView = ((ViewDataHolder) arg0.getTag()).arrowImage;
					} else {
						imageView = new ImageView(activity);
					}

					new OnSTKLongClickListener((STKItem) dataAdapter.getGroup(groupPosition),
											   imageView, groupPosition).onLongClick(arg0);
					
					return true;
				}
			});
			convertView.setOnTouchListener(new View.OnTouchListener () {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touching another row closes the open drawer and consumes the touch.
					whichRowSelected = v.getId();
					
					if (mCurrentDrawer != null && whichDrawerSelected != whichRowSelected) {
						closeCurrentDrawer();
						
						return true;
					}
					return false;
				}
			});
			
			((FinanceRowLayout) convertView.findViewById(R.id.finance_list_item_row_layout)).scrollTo(isTouchName ? 0 : (int)(UICalculator.getWidth(activity) * 3 / 4) , 0);
			
			// The tags record the bound row for the checks in handlerData and handlerQueryData.
			viewHolder.beforeMatch.setTag(groupPosition);
			viewHolder.nameText.setTag(groupPosition);
			viewHolder.code.setTag(groupPosition);
			viewHolder.kBar.setTag(groupPosition);
			viewHolder.inOutBar.setTag(groupPosition);
			viewHolder.changeText.setTag(groupPosition);
			viewHolder.volumeText.setTag(groupPosition);
			viewHolder.amountText.setTag(groupPosition);
			viewHolder.extraTextView.setTag(groupPosition);
			viewHolder.arrowDownImage.setTag(groupPosition);
			viewHolder.alertImage.setTag(groupPosition);
			viewHolder.delayBubble.setTag(groupPosition);
			viewHolder.errorText.setTag(groupPosition);
			viewHolder.financeText.setTag(groupPosition);
			
			convertView.findViewById(R.id.right_data_textview).setVisibility(View.VISIBLE);
			
			viewHolder.errorText.setText("");
			viewHolder.errorText.setVisibility(View.GONE);
			
			viewHolder.nameText.setText("");
			viewHolder.nameText.invalidate();
			viewHolder.code.setText("");
			viewHolder.code.invalidate();

			viewHolder.delayBubble.setVisibility(View.GONE);

			if (viewHolder.changeText.getAnimation() != null) {
				viewHolder.changeText.clearAnimation();
			}

			viewHolder.changeText.setVisibility(View.INVISIBLE);

			// US quotes show the code in the name cell.
			if (isUSQuote || item.code.contains(".US"))
				viewHolder.volumeText.setStkItemKey("CODE");
			else
				viewHolder.volumeText.setStkItemKey("NAME");

			viewHolder.volumeText.setSTKItem(item);
			viewHolder.volumeText.invalidate();

			if (CommonInfo.isNewLaw) {
				FinanceListUtility.setProductState(activity, item, viewHolder.kBar, viewHolder.beforeMatch,
				viewHolder.volumeText, viewHolder.amountText, viewHolder.amountText, viewHolder.alertImage);
			} else {
				FinanceListUtility.setupKBar_BeforeMatch(activity, item, viewHolder.kBar, viewHolder.beforeMatch);
				FinanceListUtility.setProductStateIcon(activity, item, viewHolder.volumeText, viewHolder.amountText,
					viewHolder.amountText, viewHolder.arrowDownImage, viewHolder.alertImage, onStockDescriptionTagSetting);
			}

			FinanceListUtility.setupInOutBar(activity, viewHolder.inOutBar, item);

			if (CommonInfo.isOpenSoundPlay) {
				if (config.getBoolean("Custom")) {
					if (TTSManager.isExistItem(activity, gid, item.code)) {
						viewHolder.arrowImage.setVisibility(View.VISIBLE);

						if (CommonInfo.isSoundPlayOn) {
							viewHolder.arrowImage.setImageResource(R.drawable.ic_voice_on);
						} else {
							viewHolder.arrowImage.setImageResource(R.drawable.ic_voice_off);
						}
					} else {
						viewHolder.arrowImage.setVisibility(View.INVISIBLE);
					}
				} else {
					viewHolder.arrowImage.setVisibility(View.INVISIBLE);
				}
			} else {
				viewHolder.arrowImage.setVisibility(View.INVISIBLE);
			}
			viewHolder.code.setTextColor(Color.WHITE);
			viewHolder.code.setText(item.code);
			viewHolder.code.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
			viewHolder.code.invalidate();

			if (item.productStatus != null) {
				viewHolder.nameText.setText(Utility.getDescriptionText(item, messageProperties));
				viewHolder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_two_line_font_size)));
				viewHolder.nameText.invalidate();
			}
			
			// A valid row shows its data and, when it applies, the delay bubble. A row with an
			// error hides the data and shows the error across 3/4 of the screen.
			if ((item != null) && (item.error == null)) {
				viewHolder.financeText.setStkItem(item);
				viewHolder.financeText.invalidate();

				if (viewHolder.delayBubble != null &&
					CommonInfo.pullRefreshOn(item) != true &&
					viewHolder.delayBubble.getAnimation() != null) {
					viewHolder.delayBubble.clearAnimation();
				}

				if (CommonInfo.pullRefreshOn(item) == true && config.getBoolean("Custom", false)) {
					if (item.isDelayTagShown != true &&	viewHolder.delayBubble.getAnimation() == null) {
						FinanceListUtility.doHKUSDelayAnimation(item, viewHolder.delayBubble,
							messageProperties.getProperty("DELAY_TEXT", ""), 3000);
					}
				} else {
					viewHolder.delayBubble.setVisibility(View.GONE);
				}
			} else {
				convertView.findViewById(R.id.right_data_textview).setVisibility(View.GONE);
				
				viewHolder.delayBubble.setVisibility(View.GONE);
				
				UICalculator.setAutoText(viewHolder.errorText,
									     item.error,
									     (int) UICalculator.getWidth(activity) * 3 / 4,
									     UICalculator.getRatioWidth(activity, getResources().getInteger (R.integer.list_font_size)));
				
				viewHolder.errorText.setVisibility(View.VISIBLE);
			}
			
			// Marked after the first bind, so the delay bubble animates only once per item.
			item.isDelayTagShown = true;
			
			// The data cells follow the shared offset, or the scroller's current X while a fling
			// runs from offset 0.
			if(scrollXPos != 0)
				((FinanceDataLayout) convertView.findViewById(R.id.right_data2)).scrollTo(scrollXPos, 0);
			else
				((FinanceDataLayout) convertView.findViewById(R.id.right_data2)).scrollTo(scrollerCompat.getCurrX(), 0);

			return convertView;
		}

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
  		
		public void setCustomAdapterItemData(ArrayList<STKItem> customAdapterItemData) {
			this.customAdapterItemData = customAdapterItemData;
		}

    }

    /**
     * Picker adapter with one fixed header group and five children, one per group id in mGidArray
     * order, so mGidArray needs at least five entries.
     */
    private class AdapterTitle extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mCustomGroupName.getString(mGidArray[childPosition]);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            String trueGroupName = (String) getChild(groupPosition, childPosition);
            if (convertView == null) {
                convertView = ownerActivity.getLayoutInflater().inflate(R.layout.list_finance_list_manager_group, parent, false);
                ((TextView) convertView.findViewWithTag("Text")).setTextColor(Color.BLACK);
                ((TextView) convertView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(ownerActivity, 48)));
            }
            ((TextView) convertView.findViewWithTag("Text")).setText(trueGroupName);

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 5;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        /**
         * The header text is a fixed literal, and the view is styled once when it is inflated.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ownerActivity.getLayoutInflater().inflate(R.layout.list_finance_list_manager_group, parent, false);
                ((TextView) convertView.findViewWithTag("Text")).setBackgroundResource(android.R.drawable.title_bar);
                ((TextView) convertView.findViewWithTag("Text")).setTextColor(Color.WHITE);
                ((TextView) convertView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(ownerActivity, 48)));
            }
            ((TextView) convertView.findViewWithTag("Text")).setText("自選群組選單");
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }
}
