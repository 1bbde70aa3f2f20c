/*
 * Shows a live quote list of stocks as a fragment, in one of four modes set by its arguments: the
 * user's custom groups ("Custom"), an international tab set ("Internation"), a hot list ("Hot"),
 * or a single market page. onCreateView builds the tab strip, action bar, column header and the
 * expandable list, then onResume calls sendTelegram, which queries either one page of a market or
 * every market slice of the current custom group. Each reply maps codes to row indexes in
 * mPosition, registers the codes for push, and starts a per-row small-chart query that timeHandler
 * repeats. Pushes are routed by row index to handlerData, which updates the stored item and
 * redraws only a visible row whose view tags still hold that index. Tapping a column title cycles
 * unsorted, descending and ascending order, and mPositionList and mPosition are rebuilt after each
 * sort; setDefaultData and the teardown paths deregister pushes and empty every handler queue.
 */
package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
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
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import java.util.ArrayList;
import android.content.DialogInterface;
import android.os.Message;
import android.util.TypedValue;
import android.widget.Toast;
import com.drateto.function.object.AppInfo;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.FinanceListUtility;
import com.drateto.function.util.TTSManager;
import com.drateto.function.util.Utility;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DiagramNC;
import com.drateto.widget.utility.DialogUtility;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.video.VideoUtility;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.telegram.utility.FunctionTelegram;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.content.Intent;
import android.view.WindowManager;
import androidx.annotation.Nullable;
import com.drateto.function.util.AddCustomDialogUtility;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.widget.DiagramSmallNC;
import com.drateto.widget.FinanceTextViewSimple;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import com.drateto.function.object.CommonAddCustomInterface;
import com.drateto.function.object.CommonMenuInterface;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.view.BaseCommonAddCustomView;
import java.util.Collections;
import java.util.Comparator;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseExpandableListAdapter;
import com.drateto.finance.sqlite.record.NoteRecord;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.widget.NotePopUpWidget;

/**
 * All state lives in instance fields shared by several Handler callbacks. Each handler was built
 * without an explicit Looper, so it runs on the looper of the thread that constructed the
 * fragment. The handlers key rows by group index, not by code. For that reason mPosition must map
 * every shown code to its current row before a query reply or a push for that code is handled.
 */
public class FinanceListManagerSimpleV3 extends BaseFragment {
    private final String TAG = "FinanceListManagerSimpleV3";
    private final boolean DEBUG = false;
    /**
     * These are the "what" codes switched on by the handler field. The other handlers do not use
     * them: handlerData, handlerQueryData, handlerSmallNcData and timeHandler put a row index in
     * msg.what instead.
     */
    private final int HANDLER_UPDATE_DATA = 0;
    private final int HANDLER_PROGRESS_OFF = 1;
    private final int HANDLER_UPDATE_COLUMNTHREE = 3;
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

    /**
     * HANDLER_DELETE_ITEM reloads the current custom group from storage and queries it again,
     * without a progress reset.
     */
    private final int HANDLER_DELETE_ITEM = 15;
    private final int HANDLER_SHOW_DELAY_HINT = 16;
    private final int HANDLER_TOP_RIGHT_ENABLE = 17;
    private final int HANDLER_TOAST_MESSAGE = 18;
    private final int HANDLER_NO_MATCH_DATA = 19;
    private final int HANDLER_UPDATE_SORT_DATA = 21;
    private final int HANDLER_SCROLL_TITLE_TO_POSITION = 22;

    private final int SCROLL_GROUP_TITLE_TEXT_SIZE = 14;
    private final int FADE_OUT_MILLISECONDS = 3000;

    private final int LEFT_MENU_SCROLL_TIME = 1500;
    private final int REFRESH_TIME = 3000;
    private final int QUERY_CUSTOM_STOCK_DELAY_TIME = 100;

    /**
     * handlerData posts one redraw of the row's data text every ANIMATION_RANGE_TIME until
     * TOTAL_ANIMATION_TIME. With 250 and 1500 that is six redraws, at 0, 250, 500, 750, 1000 and
     * 1250 ms.
     */
    private final int ANIMATION_RANGE_TIME = 250;
    private final int TOTAL_ANIMATION_TIME = 1500;

    private boolean isQuery = false;

    private boolean hasPush = false;

    /**
     * animationTime is the delay for the next redraw message in handlerData's loop. It is reset to
     * 0 for every push that hits a visible row. isUpdatePushData is set by calPushAnimationRange
     * when any shown column differs from the stored value, and cleared once the redraws are
     * queued.
     */
    private int animationTime = 0;
    private boolean isUpdatePushData = false;
    /**
     * fullGstks holds the full group string sent to the server when a stock is removed from a
     * custom group. It takes TradeImpl's replacement string when one is returned.
     */
    private String fullGstks = "";




    // -------------------------left menu control-------------------------
    /**
     * 整頁的橫向捲軸
     */
    private HorizontalScrollView scrollview;
    /** 貼在左方的menu layout */
    private RelativeLayout mainBody;
    /**
     * 捲軸內的linearlayout
     */
    private LinearLayout scrollViewLinearlayout;

    public static final String QUERY_CHART_ONLY = "01234N";
    /**
     * internationalGroupCode is set in onCreateView to the tab code "0502", "0504" or "0501". It
     * is passed on to the cross-exchange and international edit screens.
     */
    private String internationalGroupCode = null;
    /**
     * total is the item count the server reports for the whole market list. Together with the page
     * size len it decides whether the paging buttons show and how many pages exist.
     */
    private int total = 0;

    /**
     * totalScrollViewLength is an estimated pixel width of all custom-group tabs. It is built from
     * character counts in initScrollTitle and divided by titleLenth to get an average tab width
     * for scrolling. It stays 0 in the other modes.
     */
    private int totalScrollViewLength = 0;
    /**
     * scrollToPosition is the index of the tab whose gid matches the current custom group. It is
     * found while the tab strip is built.
     */
    private int scrollToPosition = 0;
    private int scrollerMaxColumn = 0;
    /**
     * 用來捲軸捲動的tool
     */
    private ScrollerCompat scrollerCompatLeftMenu;
    /**
     * scrollYPos and scrollYTop are the first visible list position and that child's top offset.
     * They are saved on scroll and instance state and applied by RECOVERY_Y_POSITION through
     * setSelectionFromTop.
     */
    private int scrollYPos = 0;
    private int scrollYTop = 0;
    /**
     * scrollXPos is the horizontal data-column offset in pixels. It is restored into titleRight in
     * onCreateView and used by calPushAnimationRange to find which columns are on screen.
     */
    private int scrollXPos = 0;

    /** 自選股群組們. */
    Bundle mCustomGroupName;
    /**
     * limitUpdateRangeStart and limitUpdateRangeEnd are the inclusive window of column indexes
     * that may flash after a push. calPushAnimationRange recomputes them from scrollXPos on every
     * visible push. With no horizontal scroll the window is 0 to 2, which covers all three
     * columns.
     */
    private double limitUpdateRangeStart = 0.0, limitUpdateRangeEnd = 2.0;
    /**
     * This is package-private, so other classes in com.drateto.function can read or replace the
     * array directly.
     */
    STKItemArray stkItemArray;
    /**
     * isItemClicked is a one-shot gate against opening the detail screen twice. itemClick clears
     * it before opening StockDetail and sets it back at once for error rows. onDestroyView and the
     * buttons that open other screens also reset it.
     */
    private boolean isItemClicked = true;

    /**國際股列表群組名稱**/
    String gid;

    /**
     * the drawer of the drateto button "editor" and the drateto button "up and bottom" .
     */
    private MultipleOrientationSlidingDrawer mCurrentDrawer;
    /**
     * isColumnSortEdit is set when the column editor is opened. onCreateView sees it on return,
     * clears it and resets the third column back to index 2.
     */
    private Boolean isColumnSortEdit = false;
    /**
     * mColumnThreeIndex is the index into mColumnName of the value shown in the third data column.
     * Tapping the right part of a row cycles it from 2 up to mColumnName.length - 1 and back to 2.
     */
    private int mColumnThreeIndex = 2;

    /**股票資料**/
    private ArrayList<STKItem> mItemData;

    /**
     * canClickTitle keeps column-title taps from sorting until some data has arrived. It is set by
     * HANDLER_UPDATE_DATA, HANDLER_UPDATE_SORT_DATA and the custom query reply.
     */
    private boolean canClickTitle = false;

    /**
     * callbackPush is registered with NetworkManager only after a query reply has registered
     * codes. It is removed whenever the list is rebuilt or the view goes away.
     */
    private IObserver callbackPush = new IObserver() {
        @Override
        public void pushAlarm(String action, final String key, final byte[] td) {
            // 表格 update
            STKItem stkitem = (ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, CommonUtility.copyByteArray(td))).list.get(0);
            // The push is forwarded only when its code is a key of mPosition, so pushes for codes
            // on another page or another group are dropped. The row index goes in msg.what because
            // handlerData treats "what" as the row, not as a command code.
            if (mPosition.containsKey(stkitem.code)) {
                Message msg = new Message();
                msg.what = mPosition.getInt(stkitem.code);
                msg.obj = stkitem;
                handlerData.sendMessage(msg);
            }
        }

        // The text is split on ";" and its second part on "@@". The seventh field is compared with
        // the current codes, and in custom mode a match only triggers a plain redraw. A string
        // with fewer fields throws and is caught below.
        @Override
        public void pushMessage(final String action, final String text) {
            functionCallback.setPushMessage(activity, text);
            try {
                String[] stockData = text.split(";");

                String stockMessage[] = stockData[1].split("@@");

                // 首先要是在客制化的狀況下
                if (arguments.getBoolean("Custom", false)) {

                    if (mPosition != null) {
                        if (mPosition.containsKey(stockMessage[6]))
                            handler.sendEmptyMessage(HANDLER_UPDATE_ALERT_DATA);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * isOverSea comes from the "isOverSea" argument and sends the page query to server "E".
     * isUSQuote comes from the arguments or saved state and makes rows show the code instead of
     * the name.
     */
    private boolean isOverSea = false;
    private boolean isUSQuote = false;

    /**
     * timeHandler is the delayed small-chart refresh queue. msg.what is the row index and obj is
     * the item, so querySmallNC can cancel exactly one row's pending refresh with
     * removeMessages(row) before it schedules the next one.
     */
    private Handler timeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            STKItem exe_stkitem = (STKItem) msg.obj;
            querySmallNC(exe_stkitem);
            return true;
        }
    });

    /**Query自選股的handler**/
    private Handler callBackCustomListHandler;

    /**股票清單的title.**/
    private View title;
    /** title 的name. */
    private TextView titleName;
    /** title 的side. */
    private FinanceDataLayout titleRight;


    /**
     * smallNC_stkitem records, by code, which items have received a push (value true). It is
     * cleared on pause and on tab change, and one code is removed after a successful delete.
     */
    private Bundle smallNC_stkitem;
    /**
     * mGidArray holds the custom group ids in tab order. Tab ids, chooser child positions and
     * customIndex all index into it.
     */
    String[] mGidArray;

    /**
     * mCustomItemData maps code to STKItem in custom mode. A row's item is found as
     * mCustomItemData.getParcelable(mPositionList[row]), so both structures must hold the same
     * codes.
     */
    private Bundle mCustomItemData;

    /** 排序後的自選股. */
    private ArrayList<STKItem> mSortData;

    /**
     * mSoundData collects items from market slices loaded for the first time since the view was
     * created. It is handed to SoundPlayV3, and onDestroyView clears it.
     */
    private ArrayList<STKItem> mSoundData;

    /** 儲存原始資料 */
    private ArrayList<STKItem> originalItemData;
    /**
     * originalPositionList holds the codes in the order the server or storage first gave them.
     * Selecting "unsorted" again restores this order. Paging sets it to null so the next page
     * records its own order.
     */
    private String[] originalPositionList;

    /**
     * tempItemData is the most recent market reply, already filtered for international tabs.
     * HANDLER_UPDATE_DATA copies it into mItemData, and updatePositionList reads it to restore the
     * global tab.
     */
    private ArrayList<STKItem> tempItemData;

    /** 鈴鐺聲. */
    private SoundPlayV3 mSoundPlay;

    private DratetoButton rightDnBtn;

    /**
     * The column name.
     */
    private String[] mColumnName;
    /**
     * mPositionList is row index to code and mPosition is code to row index. Every rebuild writes
     * both together, and handlers look up rows through mPosition and items through mPositionList.
     */
    private String[] mPositionList;
    private Bundle mPosition;
    /**
     * mPositionTW is only created, saved and restored here.
     */
    private Bundle mPositionTW;
    /**
     *Two arrays for judging the index of column's name;
     *the second is for international stocks.
     */
    private String[] mShowInternational, mOriginalInternational;

    /**
     * orignalInternationalList is the comma-joined list of international names from storage. When
     * it is null, the next reply saves the names it received under all three keys of the current
     * tab.
     */
    private String orignalInternationalList, showInternationalList;

    /** 下拉刷新. */
    private boolean isPulling;

    /**
     * isRefreshing is true while the pull-down header shows its spinner. onPulling ignores drags
     * until REFRESH or a new touch clears it.
     */
    private boolean isRefreshing = false;
    private int MAX_PULL_DOWN_DISTANCE = 0;                                     // PullDown 顯示更新內容的距離
    private int PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE = 0;               // PullDown 顯示放開重新整理資料的距離
    private final int UPDATE_SMALL_NC_TIME = 60000;
    /**
     * titleArrowSize is the square size of the sort arrow drawn beside a title: one third of the
     * ratio width of 48, which gives 16 px at ratio 1.
     */
    private int titleArrowSize;
    /**
     * mColumnWidth is a quarter of the screen width, for example 270 px on a 1080 px screen. Row
     * parts, title cells and the header are sized in whole or partial multiples of it.
     */
    private int mColumnWidth;
    private String[] mSmalNCList;
    /**
     * isOrignal is true until a reply has filled originalPositionList. The paging buttons set it
     * back to true so a new page records its own original order.
     */
    private boolean isOrignal = true;
    /**
     * isTouchName tells whether the left part is scrolled into view (true, row offset 0) or hidden
     * (false, offset three quarters of the screen width). It drives the arrows, every row's scroll
     * and the back key.
     */
    private boolean isTouchName = false;

    /**
     * handlerQueryData handles one item from a custom-group reply, with the row index in msg.what.
     * It starts the item's chart query, updates the stored item, patches only the views of a
     * visible row whose tags still match, then redraws the whole adapter.
     */
    private Handler handlerQueryData = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {

            int position = msg.what;
            // Group index and flat list position differ once earlier groups have alert children
            // expanded under them, so the flat position is what the visibility check uses.
            long packedPosition = ExpandableListView.getPackedPositionForGroup(position);
            int flatPosition = expandableListView.getFlatListPosition(packedPosition);

            try {
                STKItem smallNC = (STKItem) msg.obj;
                querySmallNC(smallNC);

                //確認忽略或加入警示音
                if (CommonInfo.isSoundSettingChanged) {
                    // After the sound settings changed, the item is marked to sound when it is in
                    // the TTS list of the current group.
                    String code = smallNC.code;

                    if (TTSManager.isExistItem(activity, gid, code)) {
                        smallNC.soundOn = true;
                    }
                }

                // The stored row item is passed to STKItemUtility.updateItem with the queried
                // item, and the view code below reads that stored item back.
                STKItemUtility.updateItem((STKItem) mCustomItemData.getParcelable(mPositionList[position]), smallNC);

                // The view is only touched when the flat position falls inside the visible
                // children. For example, with first visible 5 and 8 children, flat positions 5 to
                // 12 are visible, and flat 7 maps to child 2.
                if (flatPosition >= expandableListView.getFirstVisiblePosition() && flatPosition < expandableListView.getFirstVisiblePosition() + expandableListView.getChildCount()) {
                    int increasePosition = flatPosition - expandableListView.getFirstVisiblePosition();
                    ViewDataHolder holder = (ViewDataHolder) expandableListView.getChildAt(increasePosition).getTag();
                    STKItem stkItem = (STKItem) mCustomItemData.getParcelable(mPositionList[position]);

                    // Recycled row views may already be bound to another group. getGroupView
                    // stores the group index in each sub-view's tag, and a mismatch means the view
                    // now shows a different row.
                    if (((Integer) holder.codeText.getTag()).intValue() == position && stkItem.productStatus != null) {
                        holder.codeText.setText(Utility.getDescriptionText(stkItem, messageProperties));
                        holder.codeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_two_line_font_size)));
                        holder.codeText.invalidate();
                    }
                    // The name and sub-name texts are refreshed only when all three tags agree on
                    // this row.
                    if (((Integer) holder.changeText2.getTag()).intValue() == position && ((Integer) holder.amountText.getTag()).intValue() == position &&
                            ((Integer) holder.ratioText.getTag()).intValue() == position) {
                        holder.changeText2.setSTKItem(stkItem);
                        holder.changeText2.invalidate();

                        holder.amountText.setSTKItem(stkItem);
                        holder.amountText.invalidate();
                    }

                    if (((Integer) holder.inOutBar.getTag()).intValue() == position) {
                        FinanceListUtility.setupInOutBar(activity, holder.inOutBar, stkItem);
                    }
                    // CommonInfo.isNewLaw chooses between the combined product-state call and
                    // separate K-bar and icon setups, the same split getGroupView makes.
                    if (CommonInfo.isNewLaw) {
                        if (((Integer) holder.kBar.getTag()).intValue() == position) {
                            // 包含動態鎖跟k bar
                            FinanceListUtility.setProductState(activity, stkItem, holder.kBar, holder.beforeMatchLayout,
                                    holder.changeText2, holder.amountText, holder.amountText, holder.flatImage);
                        }
                    } else {
                        //k bar, 動態與靜態鎖設定
                        if (((Integer) holder.kBar.getTag()).intValue() == position) {
                            FinanceListUtility.setupKBar_BeforeMatch(activity, stkItem, holder.kBar, holder.beforeMatchLayout);

                        }
                        FinanceListUtility.setProductStateIcon(activity, stkItem, holder.changeText2, holder.amountText, holder.amountText,
                                holder.downImage, holder.flatImage, onStockDescriptionTagSetting);
                    }

                    // The chart view gets the updated item and the high/low price mode. Its NCData
                    // arrives separately through handlerSmallNcData.
                    if (((Integer) holder.diagramView.getTag()).intValue() == position) {
                        holder.diagramView.setItem(stkItem);
                        holder.diagramView.setPriceType(DiagramNC.PriceType.PRICE_HIGH_LOW);
                    }

                    if (((Integer) holder.financeText.getTag()).intValue() == position) {
                        holder.financeText.setStkItem((STKItem) mCustomItemData.getParcelable(mPositionList[position]));
                        holder.financeText.invalidate();
                    }

                    // The delay bubble animates once per item in custom mode when pull refresh
                    // applies to it. Otherwise it is hidden.
                    if (((Integer) holder.delayBubble.getTag()).intValue() == position) {
                        if (CommonInfo.pullRefreshOn(stkItem) && arguments.getBoolean("Custom", false)) {
                            if (!stkItem.isDelayTagShown) {
                                if (holder.delayBubble.getAnimation() == null) {
                                    FinanceListUtility.doHKUSDelayAnimation(stkItem, holder.delayBubble, messageProperties.getProperty("DELAY_TEXT", "延遲"), 3000);
                                }
                            }
                        } else {
                            holder.delayBubble.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // notifyDataSetChanged runs even when the row was off screen or an exception was
            // caught, so the adapter always rebinds from the stored items.
            dataAdapter.notifyDataSetChanged();

            // The tips view list is built only once, from the third visible child's data text when
            // that child exists, and checkTips then runs on every reply.
            if (tipsViewList == null) {
                tipsViewList = new ArrayList<>();
                if (expandableListView.getChildAt(2) != null)
                    tipsViewList.add(0, expandableListView.getChildAt(2).findViewById(R.id.right_data_textview));
            }
            checkTips("FinanceListManagerSimpleV3");
            return true;
        }
    });
    /**
     * When ncData is non-null and has indexes, querySmallNC asks for chart data after its last
     * index. Otherwise it sends an empty range request. A mismatched reply sets it back to null.
     */
    private NCData ncData;
    /**
     * ncDatas keeps one NCData per row, index-aligned with rows. setDefaultData and the market
     * reply add one placeholder per item, and handlerSmallNcData replaces entries by row.
     */
    private ArrayList<NCData> ncDatas;
    /**
     * mIColumnNum is the number of data columns shown at once. createColumn makes this many title
     * cells and rows size their data area to this many column widths.
     */
    private int mIColumnNum = 3;

    /** QUERY_CHART主要是畫圖用的 */
    public static final String QUERY_CHART = "012345abcdefghijklmnopqtyBCDEFGKLMWRSTUVN";

    /**
     * matketStocks groups the custom codes by market. Each entry's first element is the market
     * type used to pick the server, the second is the code string sent and registered, and the
     * third is "NO" until that slice's first reply sets it to "YES".
     */
    String[][] matketStocks;
    private boolean isScrollTo = false;
    private DratetoButton rightUpBtn;
    private boolean isGlobal = false;
    /**
     * whichRowSelected is the group index of the last touched row, taken from the view id that
     * getGroupView sets. whichDrawerSelected is the row whose drawer is open.
     */
    private int whichRowSelected = -1;
    private int whichDrawerSelected = -1;
    private boolean isAmerica = false;
    /**
     * NCEXPackageNo is the return of the last chart-query send. A negative value is an error code
     * shown as a toast.
     */
    private int NCEXPackageNo = -999;


    /*************表頭內容 start********************/
    private TextView titleDescription;
    private ImageView descriptionArrow;
    /** 上方的group name. */
    private TextView mTitleName;
    private ImageView nameArrow;

    /**
     * titleLenth is the number of tabs in the strip: custom groups, international menus or hot
     * sub-lists. It is 0 when the strip is hidden.
     */
    private int titleLenth = 0;

    private CustomAdapter dataAdapter;
    private AdapterTitle adapterTitle;

    /** 股票清單. */
    private FinanceListExpanableListView expandableListView;
    /** 自選股群組. */
    private ExpandableListView listviewCustomGroup;
    /**群組的編碼**/
    private String tabID;
    private int tabIndex = 0;

    /**
     * isEditButtomCanClick stops the edit screen from being opened twice. It is cleared on the
     * first tap and set back in onDestroyView.
     */
    private boolean isEditButtomCanClick = true;
    private String[] eachGroupName;
    private int count = 0;
    /**
     * titleTag is the tag of the title that holds the current sort arrow, or null when the list is
     * unsorted. Sorting on any column other than DEAL or UPDN_PRICE stores the third title's tag.
     */
    private String titleTag;
    /**
     * len is the page size read from the "ListCount" config entry, and totalPage = ceil(total /
     * len). For example, total 45 and len 20 give 3 pages.
     */
    private int totalPage = 0, len = 0;
    /**
     * startIndex is the zero-based page; the range query starts at startIndex * len.
     */
    private int startIndex = 0;
    /**
     * alertDialog is the custom group chooser built once in onCreateView around
     * listviewCustomGroup.
     */
    private DratetoDialog alertDialog;

    private boolean isSliding;
    private boolean comeFromeInternational = false;

    /**
     * registerMarket accumulates the market types registered for push as "A,B,".
     * deregisterMarketProduct splits it to deregister each server. The indexOf checks keep a type
     * from being appended twice.
     */
    private String registerMarket = "";
    private String marketType;

    /**
     * useCrossExchange comes from the CROSS_EXCHANGE_DEFAULT_SWITCH config entry. It chooses the
     * wide action bar layout and shows the cross-exchange button on the "0501" tab.
     */
    private boolean useCrossExchange = false;
    private boolean isInBackground = false;


    private LinearLayout header;
    /**
     * hasChart is true when any configured column is "SMALL_NC". Queries then ask for the extra
     * chart fields in QUERY_CHART.
     */
    private boolean hasChart = false;
    /**
     * mFisShowDrawer is set when the list reports a leftward slide. The next touch-up uses it once
     * to open the touched row's drawer.
     */
    private boolean mFisShowDrawer = false;

    String[] hotSubCodes = null, hotSubNames = null;

    /**
     * enablePullDown turns true once any loaded item passes CommonInfo.pullRefreshOn. The list's
     * pull-down and the delay hint follow it.
     */
    private boolean canUseTimer = false;
    private boolean enablePullDown = false;

    View layout_2;

    private String[] menuCodes, menuNames;

    /**
     * queryTW handles the reply to a market-page query: international tabs in the first branch,
     * plain market pages in the second.
     */
    private ICallback queryTW = new ICallback() {

        @Override
        public void callback(final TelegramData td) {
            // The progress dialog is dismissed before the result is checked, so a failed reply
            // also hides it. When either code is non-zero, nothing else happens.
            functionCallback.dismissProgressDialog();
            if (td.gatewayCode == 0 && td.peterCode == 0) {
                // International tabs (global, "0501" and "0504") get all their items in one reply
                // and filter them by the user's saved display list.
                if (isGlobal || comeFromeInternational || isAmerica) {
                    ArrayList<STKItem> list = (ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content))).list;
                    if (tempItemData == null) {
                        tempItemData = new ArrayList<>();
                    } else {
                        tempItemData.clear();
                    }
                    // The outer loop runs over the saved names, so the rows follow the user's
                    // chosen order. Items whose name is not in the list are dropped, and with no
                    // saved list the reply is used as is.
                    if (list.size() > 0) {
                        if (mShowInternational != null) {
                            for (int i = 0; i < mShowInternational.length; i++) {
                                for (int j = 0; j < list.size(); j++) {
                                    if (list.get(j).name.equals(mShowInternational[i])) {
                                        tempItemData.add(list.get(j));
                                    }
                                }
                            }
                        } else {
                            tempItemData = list;
                        }
                        // mPosition is cleared before the new row indexes are written. Pushes
                        // handled in between find no code and are ignored.
                        String[] keyArray = new String[tempItemData.size()];
                        mPosition.clear();
                        originalPositionList = new String[tempItemData.size()];
                        // needSaveInternationalList is true only when nothing was saved for this
                        // tab yet. The first reply then becomes the original, custom and shown
                        // list.
                        Boolean needSaveInternationalList = false;
                        if (orignalInternationalList == null)
                            needSaveInternationalList = true;
                        StringBuilder internationalName = new StringBuilder();
                        for (int i = 0; i < tempItemData.size(); i++) {
                            // The first item that allows pull refresh enables pull-down and shows
                            // the delay hint. Later items skip the check.
                            if (!enablePullDown) {
                                if (CommonInfo.pullRefreshOn(tempItemData.get(i))) {
                                    enablePullDown = true;
                                    expandableListView.setPullDownEnable(enablePullDown);
                                    handler.sendEmptyMessage(HANDLER_SHOW_DELAY_HINT);
                                }
                            }

                            // The names are joined with commas and no trailing comma, for example
                            // "A,B,C".
                            if (needSaveInternationalList) {
                                if (i == tempItemData.size() - 1)
                                    internationalName.append(tempItemData.get(i).name);
                                else {
                                    internationalName.append(tempItemData.get(i).name);
                                    internationalName.append(",");
                                }
                            }
                            // keyArray collects the codes to register for push. mPosition maps
                            // each code to its row.
                            keyArray[i] = tempItemData.get(i).code;
                            mPosition.putInt(tempItemData.get(i).code, i);
                            if (isOrignal) {
                                originalPositionList[i] = tempItemData.get(i).code;
                            }
                            // One NCData placeholder per item keeps ncDatas long enough for
                            // handlerSmallNcData.set(row).
                            ncDatas.add(new NCData());
                        }
                        // Chart queries start only after mPosition is complete, because their
                        // callbacks look up the row by code.
                        for (int i = 0; i < tempItemData.size(); i++) {
                            querySmallNC(tempItemData.get(i));
                        }
                        // The tab decides which storage keys receive the joined names: no suffix
                        // for global, "0501" or "0504" otherwise. All three keys get the same
                        // value.
                        if (needSaveInternationalList) {
                            if (isGlobal) {
                                DBUtility.saveData(activity, "ORIGNALINTERNATIONLIST", internationalName.toString());
                                DBUtility.saveData(activity, "CUSTOMERINTERNATIONLIST", internationalName.toString());
                                DBUtility.saveData(activity, "SHOWINTERNATIONLIST", internationalName.toString());
                                orignalInternationalList = internationalName.toString();
                            } else if (comeFromeInternational) {
                                DBUtility.saveData(activity, "ORIGNALINTERNATIONLIST0501", internationalName.toString());
                                DBUtility.saveData(activity, "CUSTOMERINTERNATIONLIST0501", internationalName.toString());
                                DBUtility.saveData(activity, "SHOWINTERNATIONLIST0501", internationalName.toString());
                                orignalInternationalList = internationalName.toString();
                            } else if (isAmerica) {
                                DBUtility.saveData(activity, "ORIGNALINTERNATIONLIST0504", internationalName.toString());
                                DBUtility.saveData(activity, "CUSTOMERINTERNATIONLIST0504", internationalName.toString());
                                DBUtility.saveData(activity, "SHOWINTERNATIONLIST0504", internationalName.toString());
                                orignalInternationalList = internationalName.toString();
                            }
                        }
                        // From here on isOrignal stays false, so later replies keep the first
                        // recorded order.
                        isOrignal = false;
                        // The push observer is added only once even when replies repeat.
                        if (!NetworkManager.getInstance().hasObserver(callbackPush)) {
                            NetworkManager.getInstance().addObserver(callbackPush);
                        }

                        //註冊
                        PublishTelegram.getInstance().register("P", keyArray);
                        //確認該商品是否註冊
                        if (registerMarket.indexOf("01") == -1) {
                            // The market code "01" is recorded so deregisterMarketProduct later
                            // releases the registration made above.
                            registerMarket += "01,";
                        }

                        // canPush opens handlerData. Until now it returned early for every push.
                        canPush = true;
                    }
                    // The list is redrawn for both outcomes. With an empty reply tempItemData is
                    // empty and the rows are cleared.
                    handler.sendEmptyMessage(HANDLER_UPDATE_DATA);

                } else {
                    // This local stkItemArray hides the field of the same name; the page reply is
                    // kept only in tempItemData and originalItemData.
                    STKItemArray stkItemArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content));
                    total = stkItemArray.total;
                    count = stkItemArray.count;
                    // totalPage is computed in floating point so a partial last page counts. For
                    // example, 41 items at 20 per page give ceil(2.05) = 3.
                    totalPage = (int) Math.ceil((double) total / (double) len);

                    tempItemData = stkItemArray.list;

                    if (tempItemData.size() > 0) {
                        String[] keyArray = new String[tempItemData.size()];
                        mPosition.clear();
                        // The original order array is only allocated when null, and paging nulls
                        // it, so each page records its own order once.
                        if (originalPositionList == null) {
                            originalPositionList = new String[tempItemData.size()];
                        }
                        // originalItemData snapshots the unsorted page. setTitleStatus restores
                        // mItemData from it when sorting returns to unsorted.
                        originalItemData = new ArrayList<>();

                        for (int i = 0; i < tempItemData.size(); i++) {
                            originalItemData.add(tempItemData.get(i));
                            if (!enablePullDown) {
                                if (CommonInfo.pullRefreshOn(tempItemData.get(i))) {
                                    enablePullDown = true;
                                    expandableListView.setPullDownEnable(enablePullDown);
                                    handler.sendEmptyMessage(HANDLER_SHOW_DELAY_HINT);
                                }
                            }
                            keyArray[i] = tempItemData.get(i).code;
                            // keyArray and mPosition are built together, as in the international
                            // branch.
                            mPosition.putInt(tempItemData.get(i).code, i);
                            if (isOrignal) {
                                originalPositionList[i] = tempItemData.get(i).code;
                            }
                            ncDatas.add(new NCData());
                        }
                        for (int i = 0; i < tempItemData.size(); i++) {
                            querySmallNC(tempItemData.get(i));
                        }
                        isOrignal = false;
                        if (!NetworkManager.getInstance().hasObserver(callbackPush)) {
                            NetworkManager.getInstance().addObserver(callbackPush);
                        }

                        //註冊
                        PublishTelegram.getInstance().register(
                                PublishTelegram.getInstance().getServerNameFromMarketType(marketType, false),
                                keyArray);

                        //確認該商品是否註冊
                        if (registerMarket.indexOf(marketType) == -1) {
                            // The market type is appended once; later replies for the same market
                            // skip this.
                            registerMarket += marketType + ",";
                        }

                        // Only a non-empty reply allows pushes. The list update and button
                        // enabling below run either way.
                        canPush = true;
                    }

                    handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
                }
                // HANDLER_TOP_RIGHT_ENABLE enables the action bar buttons and shows paging only
                // when more than one page exists.
                handler.sendEmptyMessage(HANDLER_TOP_RIGHT_ENABLE);
            }
        }

        // On timeout only a toast and the progress dismissal happen; the list keeps whatever it
        // showed.
        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            functionCallback.dismissProgressDialog();
        }
    };
    /**
     * queryTWV3 passes the JSON reply to ParserTelegram.parseStkHot only when both transport codes
     * are zero and the parsed result code is "000".
     */
    private ICallback queryTWV3 = new ICallback() {
        @Override
        public void callback(final TelegramData td) {
            functionCallback.dismissProgressDialog();
            String result = ParserTelegram.parseResult(td.json);
            if (td.gatewayCode == 0 && td.peterCode == 0 && result.equals("000")) {
                ParserTelegram.parseStkHot(td.json);
            }
        }

        @Override
        public void callbackTimeout() {
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            functionCallback.dismissProgressDialog();
        }

    };
    /**
     * canPush gates handlerData. It is cleared by deregisterMarketProduct, by group switches and
     * by the sort path, and set again when a reply re-registers codes.
     */
    private boolean canUpdateNC = true;

    private boolean canPush = false;

    /**
     * mFgroup toggles the custom or hot group strip. Tapping the title flips it and swaps the
     * title arrow and color.
     */
    private boolean mFgroup = false;
    private String[] functionIDs;//PullDown Update 功能是否開啟
    /**
     * flashingNameColumn comes from the stored "FlashingItemNameSetting". When true, each push
     * fades the name cell of its row.
     */
    private boolean flashingNameColumn = true;

    /**
     * mIsStockDetailclick is set on every touch-down: true when x is within the first three column
     * widths. itemClick then opens the detail screen; otherwise it cycles the third column.
     */
    private boolean mIsStockDetailclick = true;
    private boolean mIsChangeStockDetail = false;
    /**
     * onStockDescriptionTagSetting comes from the "StockDescriptionTagSetting" preference. It
     * shows or hides the horn and state icons on rows and is passed to setProductStateIcon.
     */
    private boolean onStockDescriptionTagSetting = true;

    private int COLUMN_TITLE_TEXT_COLOR;
    /**
     * DELETE_THIS_ITEM's value 102 is the "what" SetGSTKSCallback posts to
     * callBackCustomListHandler.
     */
    private final int ADD_THIS_ITEM = 101;
    private final int DELETE_THIS_ITEM = 102;
    /**
     * titleTapCount runs 0, 1, 2, 0 as the same title is tapped: 0 unsorted, 1 descending, 2
     * ascending.
     */
    private int titleTapCount = 0;
    /**
     * groupCountTV is allocated with five slots.
     */
    TextView[] groupCountTV = new TextView[5];

    /**
     * customIndex is the index of the current custom group: gid minus one in setDefaultData and
     * the tapped tab in onTitleClick.
     */
    int customIndex = 0;

    /**
     * The listeners are built in the constructor so they exist before onCreateView wires the
     * chooser list.
     */
    private ExpandableListView.OnGroupClickListener mGroupClickListener;

    private ExpandableListView.OnChildClickListener mCustomGroupChildListener;
    /**
     * The main UI message switch. Only HANDLER_SCROLL_TITLE_TO_POSITION returns true; every other
     * case breaks to return false, which hands the message on to the Handler's own handleMessage.
     */
    Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            Bundle bundle;
            ArrayList<Bundle> list;
            switch (msg.what) {
                // The visible list is rebuilt from tempItemData and the adapter is given the same
                // mItemData list.
                case HANDLER_UPDATE_DATA: // 更新 List 內容
                    if (mItemData != null) {
                        mItemData.clear();
                    }

                    // tempItemData is null until the first market reply, so in that case the list
                    // is left empty.
                    if (tempItemData != null) {
                        for (int index = 0; index < tempItemData.size(); index++) {
                            mItemData.add(tempItemData.get(index));

                        }
                    }

                    if (dataAdapter != null) {

                        dataAdapter.setCustomAdapterItemData(mItemData);
                        dataAdapter.notifyDataSetChanged();
                    }

                    canClickTitle = true;
                    // Every full update scrolls back to the top.
                    expandableListView.setSelectionFromTop(0, 0);
                    break;
                case HANDLER_UPDATE_ALERT_DATA:
                    dataAdapter.notifyDataSetChanged();
                    break;
                // arg1 is the group and arg2 the child of the alert to drop. PUSH_DATA holds one
                // list per code, and the shortened list is written back before the redraw.
                case HANDLER_DELETE_ALERT_DATA:
                    bundle = AppInfo.info.getBundle("PUSH_DATA");
                    if (bundle != null) {
                        list = bundle.getParcelableArrayList(mPositionList[msg.arg1]);
                        if (list != null) {
                            list.remove(msg.arg2);
                            //再放回去
                            bundle.putSerializable(mPositionList[msg.arg1], list);
                            AppInfo.info.putBundle("PUSH_DATA", bundle);
                            dataAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // This case jumps to the top and rebinds. Query paths post it 500 ms after
                // sending.
                case HANDLER_LISTVIEW_RESET:
                    expandableListView.setSelection(0);
                    expandableListView.setSelectionFromTop(0, 0);
                    dataAdapter.notifyDataSetChanged(); // 通知資料更新
                    break;
                // This case restores the saved first position and its top offset.
                case RECOVERY_Y_POSITION:
                    expandableListView.setSelectionFromTop(scrollYPos, scrollYTop);
                    break;
                // The title cell tagged with the third column's key shows the label of whichever
                // column mColumnThreeIndex now selects.
                case HANDLER_UPDATE_COLUMNTHREE:
                    // 更新第三欄位的標題
                    TextView threeText = ((TextView) titleRight.findViewWithTag(mColumnName[2]));
                    threeText.setText(messageProperties.getProperty(mColumnName[mColumnThreeIndex], ""));
                    break;
                // REFRESH ends a pull refresh.
                case REFRESH:
                    isRefreshing = false;
                    // Clearing this handler's whole queue also drops any pending animation
                    // redraws, list resets and delayed custom queries.
                    handler.removeCallbacksAndMessages(null); // 清除緩衝區內所有訊息
                    header.setVisibility(View.GONE);
                    // The header is collapsed by setting both height and bottom margin to 0, the
                    // same pair onPulling grows.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) header.getLayoutParams();
                    lp.height = 0;
                    lp.bottomMargin = 0;
                    expandableListView.setRefreshingStatus(false);
                    break;
                case PULL_DOWN_NOT_ENOUGH_TO_REFRESH:
                    header.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) header.getLayoutParams();
                    lp2.height = 0;
                    lp2.bottomMargin = 0;
                    break;
                // The adapter is made here, in a posted message, so that it exists before the
                // RECOVERY_Y_POSITION posted later in onCreateView runs.
                case SET_ADTAPTER:
                    dataAdapter = new CustomAdapter();
                    expandableListView.setAdapter(dataAdapter);
                    // All groups are expanded so any stored alert children show under their stock
                    // without a tap.
                    if (expandableListView != null && dataAdapter != null) {
                        for (int i = 0; i < dataAdapter.getGroupCount(); i++)
                            expandableListView.expandGroup(i);
                    }
                    break;
                case SHOW_HIDE_ERROR_TEXT:
                    // 顯示錯誤文字訊息
                    showHideErrorText();
                    break;
                // sendTelegram posts this 100 ms after the chooser expands, and the query it runs
                // also resets the list.
                case HANDLER_QUERY_CUSTOM_STOCK_DELAY:
                    queryCustomStock(true);
                    break;
                // Each animation message redraws the row's data text, which repaints the flashing
                // columns at that step.
                case HANDLER_ANIMATION:
                    ViewDataHolder viewDataHolder = (ViewDataHolder) msg.obj;
                    viewDataHolder.financeText.invalidate();
                    break;
                // The alert's "SN" and "TYPE" are read before it is removed, then passed as "Sn"
                // and "Act" to the message detail screen.
                case HANDLER_CLICK_ALERT_DATA:
                    bundle = AppInfo.info.getBundle("PUSH_DATA");
                    if (bundle != null) {
                        list = bundle.getParcelableArrayList(mPositionList[msg.arg1]);
                        if (list != null) {
                            String actCode = list.get(msg.arg2).getString("SN");
                            String actPW = list.get(msg.arg2).getString("TYPE");
                            list.remove(msg.arg2);
                            //再放回去
                            bundle.putSerializable(mPositionList[msg.arg1], list);
                            AppInfo.info.putBundle("PUSH_DATA", bundle);
                            Bundle bun = new Bundle();
                            bun.putString("Act", actPW);
                            bun.putString("Sn", actCode);
                            openFunction("PersonalMessageDetail", bun);
                        }
                    }
                    break;
                // The current group is reloaded from storage and queried without a progress reset,
                // then the rows rebind.
                case HANDLER_DELETE_ITEM:
                    setDefaultData();
                    queryCustomStock(false);
                    dataAdapter.notifyDataSetChanged();
                    break;
                case HANDLER_SHOW_DELAY_HINT:
                    functionCallback.switchDelayHint(enablePullDown);
                    break;
                // This case runs after every successful reply. It enables the buttons and decides
                // paging from total.
                case HANDLER_TOP_RIGHT_ENABLE:
                    setEnableActionBarButton();

                    // Paging shows only when total exceeds the page size. For example, total 20
                    // with len 20 hides it, and custom mode, where total stays 0, always hides it.
                    if (total <= len) {
                        hideUpDnPageLayout();
                    } else {
                        showUpDnPageLayout();
                        switchTopRightButtonStatus();
                    }
                    // The saved scroll position is reset so a fresh reply starts at the top.
                    scrollYPos = 0;
                    scrollYTop = 0;
                    handler.sendEmptyMessage(RECOVERY_Y_POSITION);
                    break;
                // The progress dialog is dismissed before the toast; a null obj shows an empty
                // message.
                case HANDLER_TOAST_MESSAGE:
                    functionCallback.dismissProgressDialog();
                    Toast.makeText(activity, msg.obj != null ? msg.obj.toString() : "", Toast.LENGTH_SHORT).show();
                    break;
                // This case shows a one-button notice for an add-custom search with no match.
                case HANDLER_NO_MATCH_DATA:
                    functionCallback.dismissProgressDialog();
                    DialogUtility.showOneButtonAlertDialog(activity, android.R.drawable.ic_dialog_alert,
                            messageProperties.getProperty("MSG_NOTIFICATION", ""),
                            messageProperties.getProperty("ADD_CUSTOM_NO_MATCH_DATA", ""),
                            messageProperties.getProperty("CLOSE", ""), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false).show();
                    break;
                // A sort in a non-custom list only needs a rebind because sortData already
                // reordered mItemData.
                case HANDLER_UPDATE_SORT_DATA:
                    dataAdapter.notifyDataSetChanged();
                    canClickTitle = true;
                    break;
                // The tab strip scrolls so the selected tab is one tab from the left edge, using
                // the average tab width. For example, a total length of 700 over 7 tabs with tab 3
                // selected scrolls to (3 - 1) * 100 = 200; tab 0 stays at 0.
                case HANDLER_SCROLL_TITLE_TO_POSITION:
                    if (titleLenth != 0) {
                        // Outside custom mode totalScrollViewLength is 0, so this always scrolls
                        // to 0.
                        scrollview.scrollTo((scrollToPosition == 0 ? scrollToPosition : scrollToPosition - 1) * (totalScrollViewLength / titleLenth), 0);
                    }
                    return true;
            }
            return false;
        }

    });

    /**
     * handlerData applies one push to one row, with the row index in msg.what and the pushed item
     * in obj.
     */
    private Handler handlerData = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            // Pushes that arrive before a reply has opened canPush, or while a list is rebuilt,
            // are dropped.
            if (!canPush) {
                return true;
            }
            // The set of pushed codes is created lazily on the first push.
            if (smallNC_stkitem == null) {
                smallNC_stkitem = new Bundle();
            }

            // Custom mode finds the stored item through mPositionList and mCustomItemData; the
            // other modes index mItemData directly.
            boolean bCustom = arguments.getBoolean("Custom", false);
            boolean soundOn = false;
            int position = msg.what;
            STKItem soureItem = (STKItem) msg.obj;
            smallNC_stkitem.putBoolean(soureItem.code, true);

            // 發聲
            if (bCustom) {
                // The sound plays only when sound is on, the code is in this group's TTS list, and
                // the pushed deal differs from the stored deal.
                if (CommonInfo.isSoundPlayOn && TTSManager.isExistItem(activity, gid, ((STKItem) mCustomItemData.getParcelable(mPositionList[position])).code) && !soureItem.deal.equals(((STKItem) mCustomItemData.getParcelable(mPositionList[position])).deal)) {
                    ((STKItem) mCustomItemData.getParcelable(mPositionList[position])).soundOn = true;
                    soundOn = true;
                }
                // The sound player gets the row and its stored item, already flagged soundOn.
                if (soundOn) {
                    mSoundPlay.updateData(position, (STKItem) mCustomItemData.getParcelable(mPositionList[position]));
                }
            }
            // 改變 畫面上的內容
            try {
                // holder stays null for off-screen rows, which skips the redraw loop below but
                // still updates the stored data.
                ViewDataHolder holder = null;
                STKItem stkItem = null;

                // The same flat-position check as handlerQueryData maps the group to a visible
                // child.
                long packedPosition = ExpandableListView.getPackedPositionForGroup(position);
                int flatPosition = expandableListView.getFlatListPosition(packedPosition);
                if (flatPosition >= expandableListView.getFirstVisiblePosition() && flatPosition < expandableListView.getFirstVisiblePosition() + expandableListView.getChildCount()) {
                    int increasePosition = flatPosition - expandableListView.getFirstVisiblePosition();
                    holder = (ViewDataHolder) expandableListView.getChildAt(increasePosition).getTag();
                    if (bCustom) {
                        stkItem = (STKItem) mCustomItemData.getParcelable(mPositionList[position]);
                    } else {
                        stkItem = mItemData.get(position);
                    }
                    // The name cell fades only when the flashing setting is on.
                    if (flashingNameColumn) {
                        Utility.doPushAnimation(activity, holder.changeText, R.anim.push_fade_in_out);
                    }

                    // Each part is redrawn only when its tag still holds this row, because the
                    // view may have been rebound.
                    if (((Integer) holder.inOutBar.getTag()).intValue() == position) {
                        FinanceListUtility.setupInOutBar(activity, holder.inOutBar, stkItem);
                    }

                    // With CommonInfo.isNewLaw, product state and K-bar are set in one call that
                    // needs all related tags to match.
                    if (CommonInfo.isNewLaw) {
                        if (((Integer) holder.kBar.getTag()).intValue() == position && ((Integer) holder.changeText2.getTag()).intValue() == position
                                && ((Integer) holder.amountText.getTag()).intValue() == position && ((Integer) holder.amountText.getTag()).intValue() == position
                                && ((Integer) holder.downImage.getTag()).intValue() == position && ((Integer) holder.flatImage.getTag()).intValue() == position) {

                            FinanceListUtility.setProductState(activity, stkItem, holder.kBar, holder.beforeMatchLayout, holder.changeText2,
                                    holder.amountText, holder.amountText, holder.flatImage);
                        }
                    } else {
                        // Without isNewLaw, the K-bar and the state icons are checked and set
                        // separately.
                        if (((Integer) holder.kBar.getTag()).intValue() == position) {
                            FinanceListUtility.setupKBar_BeforeMatch(activity, stkItem, holder.kBar, holder.beforeMatchLayout);
                        }

                        // The amountText tag is checked twice in this condition; the condition
                        // equals checking name, amount, down and flat tags.
                        if (((Integer) holder.changeText2.getTag()).intValue() == position && ((Integer) holder.amountText.getTag()).intValue() == position
                                && ((Integer) holder.amountText.getTag()).intValue() == position && ((Integer) holder.downImage.getTag()).intValue() == position
                                && ((Integer) holder.flatImage.getTag()).intValue() == position) {
                            FinanceListUtility.setProductStateIcon(activity, stkItem, holder.changeText2, holder.amountText, holder.amountText,
                                    holder.downImage, holder.flatImage, onStockDescriptionTagSetting);
                        }
                    }

                    // The flash columns are computed before STKItemUtility.updateItem touches the
                    // stored item, so the comparison sees the stored values as they were before
                    // this push.
                    calPushAnimationRange(holder, soureItem, stkItem);
                }

                // The stored item is then passed to STKItemUtility.updateItem with the pushed
                // item, in either mode.
                if (arguments.getBoolean("Custom", false)) {
                    STKItemUtility.updateItem((STKItem) mCustomItemData.getParcelable(mPositionList[position]), soureItem);
                } else {
                    STKItemUtility.updateItem(mItemData.get(position), soureItem);
                }

                // The redraw loop runs only for a visible row and only when some shown column
                // changed.
                if (holder != null) {
                    animationTime = 0;
                    // Each pass re-binds the data text and posts one delayed redraw. With 250 ms
                    // steps until 1500 the messages go out at 0, 250, 500, 750, 1000 and 1250 ms.
                    while (isUpdatePushData && animationTime < TOTAL_ANIMATION_TIME) {
                        if (arguments.getBoolean("Custom", false)) {
                            holder.financeText.setStkItem((STKItem) mCustomItemData.getParcelable(mPositionList[position]));
                        } else {
                            holder.financeText.setStkItem(mItemData.get(position));
                        }

                        // Message.obtain reuses pooled messages, and obj carries the holder so
                        // HANDLER_ANIMATION knows which row to repaint.
                        Message msg2 = Message.obtain();
                        msg2.what = HANDLER_ANIMATION;
                        msg2.obj = holder;
                        handler.sendMessageDelayed(msg2, animationTime);

                        animationTime += ANIMATION_RANGE_TIME;
                    }
                    // The flag is cleared so the next push for any row starts without queued
                    // redraws.
                    isUpdatePushData = false;
                }
            } catch (Exception e) {
            }
            // The progress dialog is dismissed after every handled push.
            functionCallback.dismissProgressDialog();
            return true;
        }

        /***
         *  依目前水平捲動的位置設定顏色漸變的欄位範圍，並標記推播後數值有變動的欄位
         */
        private void calPushAnimationRange(ViewDataHolder holder, STKItem pre_smallNC, STKItem smallNC) {
            // scrollXPos and mColumnWidth are both int, so the division truncates before it is
            // widened to float. For example, scrollXPos 250 with width 100 gives 2.0, so the
            // window becomes 2 to 4.
            float f_currentPosition = scrollXPos / mColumnWidth;
            int i_currentPosition = (int) f_currentPosition;
            boolean evenNumber = !(((float) i_currentPosition) == f_currentPosition);    // 判斷 scrollXPos / mColumnWidth 是否有小數

            // When the quotient is whole the window spans the start column and two more; the other
            // branches widen it to three more.
            if (!evenNumber) {
                // 整數
                limitUpdateRangeStart = scrollXPos / mColumnWidth;
                limitUpdateRangeEnd = limitUpdateRangeStart + 2;
            } else {
                if (0 < f_currentPosition && f_currentPosition < 1) {
                    limitUpdateRangeStart = scrollXPos / mColumnWidth;
                    limitUpdateRangeEnd = limitUpdateRangeStart + 3;
                } else if (f_currentPosition == 1) {
                    limitUpdateRangeStart = scrollXPos / mColumnWidth;
                    limitUpdateRangeEnd = limitUpdateRangeStart + 3;
                } else {
                    limitUpdateRangeStart = scrollXPos / mColumnWidth;
                    limitUpdateRangeEnd = limitUpdateRangeStart + 3;
                }
            }
            // The loop checks the three shown column keys in mColumnName order and compares the
            // pushed value with the stored one through STKItemUtility.getSTKItemColumn.
            int iPreSmallNCSize = mIColumnNum;   //目前呈現的欄位數
            for (int i = 0; i < iPreSmallNCSize; i++) {
                //跟上次資料不同，表示需要閃爍
                if (STKItemUtility.getSTKItemColumn(pre_smallNC, mColumnName[i]) != null) {
                    // A column with no pushed value (null) is skipped, so it never flashes.
                    if (!STKItemUtility.getSTKItemColumn(pre_smallNC, mColumnName[i]).equals(STKItemUtility.getSTKItemColumn(smallNC, mColumnName[i]))) {
                        isUpdatePushData = true;
                        // A changed column outside the window still sets isUpdatePushData, so the
                        // row redraws, but it is not marked for animation.
                        if (i < limitUpdateRangeStart || i > limitUpdateRangeEnd) {
                            continue;
                        }

                        // The data text is told which code and column key to animate; the queued
                        // redraws then paint that column.
                        holder.financeText.setAnimationPosition(pre_smallNC.code, mColumnName[i]);
                    }
                }
            }
        }

    });
    /**
     * handlerSmallNcData stores one row's chart data (row in what, NCData in obj) and patches the
     * visible chart and data text.
     */
    private Handler handlerSmallNcData = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            int position = msg.what;
            NCData ncData = (NCData) msg.obj;
            // The empty what-0 message posted by onResume carries no obj, so it ends here.
            if (ncData == null) {
                return true;
            }
            // ncDatas must already have a slot for this row; setDefaultData and queryTW add one
            // per item.
            ncDatas.set(position, ncData);

            // The adapter shares the list so later binds of this row get the chart data.
            dataAdapter.setNCDatas(ncDatas);
            long packedPosition = ExpandableListView.getPackedPositionForGroup(position);
            int flatPosition = expandableListView.getFlatListPosition(packedPosition);
            try {
                // Only a visible row whose chart view still carries this row's tag is drawn
                // directly.
                if (flatPosition >= expandableListView.getFirstVisiblePosition() && flatPosition < expandableListView.getFirstVisiblePosition() + expandableListView.getChildCount()) {
                    int increasePosition = flatPosition - expandableListView.getFirstVisiblePosition();
                    ViewDataHolder holder = (ViewDataHolder) expandableListView.getChildAt(increasePosition).getTag();
                    if (((Integer) holder.financeText.getTag()).intValue() == position) {
                        holder.financeText.setNCDatas(ncData);
                    }

                    // The volume unit and its label come from the item's market type and the
                    // reply's maximum volume text.
                    if (((Integer) holder.diagramView.getTag()).intValue() == position) {
                        holder.diagramView.setVolumeUnit(FinanceFormat.formatVolumeUnit(((STKItem) dataAdapter.getGroup(position)).marketType, ncData.maxVolumeText));
                        holder.diagramView.setVolumeUnitText(FinanceFormat.formatVolumeUnitText(activity, ((STKItem) dataAdapter.getGroup(position)).marketType, ncData.maxVolumeText));
                        holder.diagramView.setNCData(ncData);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    });

    /**
     * The constructor wires listeners that do not depend on the view, so onCreateView can attach
     * them to the chooser.
     */
    public FinanceListManagerSimpleV3() {
        // Consuming the header click keeps the chooser's only group from collapsing.
        mGroupClickListener = new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        };
        // Choosing a group in the chooser dialog makes it the current group and reloads it.
        mCustomGroupChildListener = new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                canPush = false;
                // Pushes stop before the gid changes so nothing lands on rows of the old group.
                gid = mGidArray[childPosition];
                // The gid is saved under a key built from prodID and uniqueID before
                // setDefaultData, because setDefaultData reads the gid back from that key.
                DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, gid);
                ((TextView) title.findViewById(R.id.text)).setText(mCustomGroupName.getString(gid));
                mPositionList = CustomStockUtilityV3.getCustomList(activity).getStringArray(gid);
                // Both fields point at the same array. updatePositionList tests for this alias
                // before it writes a sort.
                originalPositionList = mPositionList;
                enablePullDown = false;
                expandableListView.setPullDownEnable(enablePullDown);
                // setDefaultData clears all queues and builds placeholder rows, and
                // queryCustomStock then fills them.
                setDefaultData();
                queryCustomStock(true);
                // alertDialog is only built in custom mode, which is the only mode where this
                // listener is attached.
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                // The new group starts unsorted.
                setTitleStatus(null, false);
                return true;
            }
        };
        // callBackCustomListHandler only forwards to the base Handler. setDefaultData and
        // onDestroyView clear it together with the other queues.
        callBackCustomListHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

	/**
	 * closeCurrentDrawer closes the open row drawer, unlocks list touches and returns TRUE. It
	 * returns FALSE when none was open; itemClick treats TRUE as a tap already used.
	 */
	private Boolean closeCurrentDrawer() {
		if (mCurrentDrawer != null) {
			mCurrentDrawer.animateClose();
			mCurrentDrawer = null;
			expandableListView.setUnlockTouch(false);
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	/**
	 * The three-argument form compares without any division by 1000 (market type 0).
	 */
	private int compareDouble(String s, String s1, boolean z) {
		return compareDouble(s, s1, z, 0);
	}

	/**
	 * deregisterMarketProduct releases every market recorded in registerMarket.
	 */
	private void deregisterMarketProduct() {
		// canPush drops first so pushes still in flight are ignored.
		canPush = false;
		if (registerMarket != null) {
			// A recorded string "01,02," splits into "01" and "02". split drops the trailing empty
			// part, and the length check skips any empty one left.
			String[] markets = registerMarket.split(",");
			for (int i = 0; i < markets.length; i++) {
				if (markets[i].length() > 0) {
					PublishTelegram telegram = PublishTelegram.getInstance();
					telegram.deregister(telegram.getServerNameFromMarketType(
							markets[i], false));
				}
			}
		}

	}

	/**
	 * createColumn sizes the name title to one column and the description to two, then adds one
	 * clickable title cell per data column.
	 */
	private void createColumn() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleName
				.getLayoutParams();
		params.width = mColumnWidth;
		titleName.setLayoutParams(params);
		UICalculator.setAutoText(
				titleName,
				messageProperties.getProperty("STKITEM_PRODUCT", "\u5546\u54c1"),
				mColumnWidth,
				UICalculator.getRatioWidth(activity,
						getResources().getInteger(R.integer.list_font_size)),
				COLUMN_TITLE_TEXT_COLOR);

		// The description and code title cells live in layout_2 and take their widths from
		// mColumnWidth.
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) layout_2
				.findViewById(R.id.title_column_description_layout)
				.getLayoutParams();

		// 說明
		String str = messageProperties.getProperty("DESCRIPTION", "");
		// The description spans two columns, matching the two-column description text in each row.
		params2.width = mColumnWidth * 2;
		TextView title_column_description = (TextView) layout_2
				.findViewById(R.id.title_column_description);
		title_column_description.setText(str);
		title_column_description.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				UICalculator.getRatioWidth(activity,
						getResources().getInteger(R.integer.list_font_size)));
		title_column_description.setPadding(5, 0, 0, 0);

		RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) layout_2
				.findViewById(R.id.title_column_description_arrow)
				.getLayoutParams();
		layout_2.findViewById(R.id.title_column_description_arrow)
				.setBackgroundResource(R.drawable.btn_more_left);

		// Both arrows get a 15 px left margin and a size of 12 by 18 in ratio width.
		leftParams.leftMargin = 15;
		leftParams.height = (int) UICalculator.getRatioWidth(activity, 18);
		leftParams.width = (int) UICalculator.getRatioWidth(activity, 12);

		RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) layout_2
				.findViewById(R.id.title_column_name_arrow).getLayoutParams();
		layout_2.findViewById(R.id.title_column_name_arrow)
				.setBackgroundResource(R.drawable.btn_more_right);

		rightParams.leftMargin = 15;
		rightParams.height = (int) UICalculator.getRatioWidth(activity, 18);
		rightParams.width = (int) UICalculator.getRatioWidth(activity, 12);

		// The code title takes one column, like the code text in each row.
		LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) layout_2
				.findViewById(R.id.title_column_code).getLayoutParams();
		params3.width = mColumnWidth;

		// 代號
		TextView title_column_code = (TextView) layout_2
				.findViewById(R.id.title_column_code);
		title_column_code.setText(messageProperties.getProperty(
				"STKITEM_CODE", ""));
		title_column_code.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator
				.getRatioWidth(activity,
						getResources().getInteger(R.integer.list_font_size)));

		// A long click on the code title opens the column editor, the same as on the other title
		// cells.
		layout_2.findViewById(R.id.title_column_code).setOnLongClickListener(
				new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						switchToListColumnEdit();

						return true;
					}
				});

		// One cell is added per shown column in mColumnName order, each one column wide.
		for (int i = 0; i < mIColumnNum; i++) {
			TextView child = new TextView(activity);
			child.setTextColor(COLUMN_TITLE_TEXT_COLOR);
			child.setGravity(Gravity.CENTER);
			UICalculator
					.setAutoText(
							child,
							messageProperties.getProperty(mColumnName[i], ""),
							mColumnWidth,
							UICalculator
									.getRatioWidth(
											activity,
											getResources()
													.getInteger(
															R.integer.list_font_size)));

			// The tag is the column key; setTitleStatus and HANDLER_UPDATE_COLUMNTHREE find cells
			// by it.
			child.setTag(mColumnName[i]);
			child.setLayoutParams(new LinearLayout.LayoutParams(mColumnWidth,
					LinearLayout.LayoutParams.MATCH_PARENT));
			child.setCompoundDrawables(null, null, null, null);
			// A tap closes any drawer, then sorts by that column when data has arrived.
			child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					closeCurrentDrawer();

					// Taps before the first reply are ignored so sorting never runs on empty data.
					if (!canClickTitle) {
						return;
					}

					// Custom mode stops pushes because the row order is about to change;
					// queryCustomStock registers again after sorting.
					if (args.getBoolean("Custom", false)) {
						deregisterMarketProduct();
						NetworkManager.getInstance().removeObserver(callbackPush);
					}

					// 點擊次數在 0、1、2 之間循環
					titleTapCount++;
					if (titleTapCount > 2) {
						titleTapCount = 0;
					}

					// The sort runs first. updatePositionList then rebuilds the code and row maps
					// from mSortData or restores the original order.
					setTitleStatus(arg0.getTag().toString(), false);

					// In custom mode the rows follow mPositionList, so the maps must be rebuilt
					// before the query replies arrive.
					updatePositionList();

					// Outside custom mode mItemData is already sorted, so a rebind is enough;
					// custom mode queries again so each reply lands on its new row.
					if (!args.getBoolean("Custom", false)) {
						handler.sendEmptyMessage(HANDLER_UPDATE_SORT_DATA);
					} else {
						queryCustomStock(true);
					}
				}
			});
			// A long click on any column title opens the column editor.
			child.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					switchToListColumnEdit();

					return true;
				}
			});

			titleRight.addView(child);
		}

	}

	/**
	 * This hides the paging button pair found by its tag in the action bar.
	 */
	private void hideUpDnPageLayout() {
		title.findViewWithTag("ZoomBtnRight").setVisibility(View.GONE);
	}

	/**
	 * 設定ActionBar並手動打開LeftMenu
	 */
	private void initActionBar() {
		// The left button is either a menu toggle or a back button, depending on the mode.
		final Button left = (Button) title.findViewById(R.id.left);

		// Custom and international modes get the menu button, sized to a 30 by 30 ratio box with a
		// 5 left margin.
		if (args.getBoolean("Custom", false)
				|| args.getBoolean("Internation", false)) {
			left.setBackgroundResource(R.drawable.btn_menu);
			left.setText("選單");
			left.setPadding(0, 0, 0, 0); // 30x30 的鍵放不下按鈕原有的內距與兩個字
			((ViewGroup.MarginLayoutParams) left.getLayoutParams()).leftMargin = (int) UICalculator
					.getRatioWidth(activity, 5);
			((ViewGroup.MarginLayoutParams) left.getLayoutParams()).width = (int) UICalculator
					.getRatioWidth(activity, 30);
			((ViewGroup.MarginLayoutParams) left.getLayoutParams()).height = (int) UICalculator
					.getRatioWidth(activity, 30);
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					callback.switchLeftMenu();

				}
			});
		} else {
			// Other modes go back. Any video is closed and pushes are released first.
			left.setBackgroundResource(R.drawable.btn_back_2);
			left.setText("返回");
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CommonInfo.VideoShow) {
						VideoUtility.getInstance().RemoveVideoView();
						VideoUtility.getInstance().VideoClose();
					}
					// deregisterMarketProduct runs before goBack so no pushes reach a fragment
					// that is leaving.
					deregisterMarketProduct();
					goBack();
				}
			});
		}

	}

	/**
	 * goBack pops the fragment back stack. When the stack is empty it opens the "Menu" function
	 * with Back set to false instead.
	 */
	private void goBack() {
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			Bundle backBundle = new Bundle();
			backBundle.putBoolean("Back", false);
			openFunction("Menu", backBundle);
		} else {
			getFragmentManager().popBackStack();
		}
	}

	/**
	 * getStr joins the current codes with commas, no trailing comma, for example "A,B,C".
	 */
	private String getStr() {
		String str = "";
		for (int i = 0; i < mPositionList.length; i++) {
			str += mPositionList[i];
			if (i != mPositionList.length - 1) {
				str += ",";
			}
		}

		return str;
	}

	/**
	 * 初始化水平捲動標題
	 *
	 */
	private void initScrollTitle() {
		// The counters are reset because the tab strip is rebuilt on every view creation.
		titleLenth = 0;
		totalScrollViewLength = 0;
		// sizeList comes from the same gid lookup as mGidArray in onCreateView, so index i gives
		// the same group's count in both.
		ArrayList<String> sizeList = CustomStockUtilityV2
				.getGidArray(activity, EnumSet.CustomListType.ALL);
		scrollview = (HorizontalScrollView) layout_2
				.findViewById(R.id.finance_list_manager_header_group);
		// On the first layout pass only, the group title strip is scrolled to the saved x offset
		// (0 if none was saved).
		scrollview.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The listener removes itself so the saved offset is applied only on the
						// first layout.
						scrollview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						// The saved offset is the one onTitleClick writes when a custom tab is
						// chosen.
						SharePreferenceManager manager = new SharePreferenceManager(
								activity);
						manager.loadPreference();
						scrollview.scrollTo(
								manager.getInt(SharePreferenceKey.FINANCE_LIST_V3_GROUP_TITLE_X,
										0),
								0);
					}
				});
		// The tab count follows the mode. Modes without tabs hide the strip and leave titleLenth
		// at 0.
		if (args.getBoolean("Custom", false)) {
			titleLenth = mGidArray.length;
		} else if (args.getBoolean("Internation", false)) {
			titleLenth = menuNames.length;
		} else if (args.getBoolean("Hot", false)) {

			hotSubCodes = configProperties
					.getProperty("HOT_SUB_Code")
					.split(",");
			hotSubNames = configProperties
					.getProperty("HOT_SUB_Name")
					.split(",");
			titleLenth = hotSubCodes.length;
		} else {
			// A plain market page has no tab strip.
			scrollview.setVisibility(View.GONE);
		}

		// International tabs are third-width cells: text over a 2-unit underline. The underline
		// shows only on tabIndex, whose text is colored too.
		if (args.getBoolean("Internation", false)) {

			for (int i = 0; i < titleLenth; i++) {
				LinearLayout secondLevelLayout = (LinearLayout) layout_2
						.findViewById(R.id.finance_list_manager_header_group2);
				secondLevelLayout.setPadding(0, 5, 0, 0);
				RelativeLayout tabRelativeLayout = new RelativeLayout(activity);
				tabRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));

				// Each tab is one third of the screen wide, 40 ratio units tall, with text and
				// underline aligned to the bottom.
				RelativeLayout.LayoutParams tabLp = new RelativeLayout.LayoutParams(
						(int) (UICalculator.getWidth(activity) / 3.0F),
						(int) UICalculator.getRatioWidth(activity, 40));
				RelativeLayout.LayoutParams tabLineLp = new RelativeLayout.LayoutParams(
						(int) (UICalculator.getWidth(activity) / 3.0F),
						(int) UICalculator.getRatioWidth(activity, 2));
				tabLineLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				tabLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				TextView tabText = new TextView(activity);
				tabText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) UICalculator.getRatioWidth(activity, 18));
				tabText.setGravity(Gravity.CENTER);
				tabText.setHeight((int) UICalculator.getRatioWidth(activity, 18));
				tabText.setWidth((int) (UICalculator.getWidth(activity) / 3.0F));
				// The tab index is the view id, so the click handler can pass v.getId() to
				// onTitleClick.
				tabText.setId(i);
				// The "tabindex1"+i and "tabindex2"+i tags let onTitleClick recolor text and
				// underlines without holding references.
				tabText.setTag("tabindex1" + i);
				tabText.setTextColor(SkinUtility.getColor(SkinKey.A16));
				tabText.setBackgroundColor(0xff1d2225);
				LinearLayout.LayoutParams tabCellLp = new LinearLayout.LayoutParams(
						(int) (UICalculator.getWidth(activity) / 3.0F),
						(int) UICalculator.getRatioWidth(activity, 40));
				// In this branch the label follows the same mode rules as the other strip: group
				// name with count out of 30, hot name, or menu name.
				if (args.getBoolean("Custom", false)) {
					tabText.setText(mCustomGroupName.getString(mGidArray[i])
							+ "("
							+ String.valueOf(CustomStockUtilityV3
									.getCustomListSize(sizeList.get(i)))
							+ "/30)");
				} else if (args.getBoolean("Hot", false)) {
					tabText.setText(hotSubNames[i]);
				} else {
					tabText.setText(menuNames[i]);
				}
				// The touch listener only tints the pressed tab and returns false, so the click
				// still fires.
				tabText.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundColor(0x6633b5e5);
						} else if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL
								|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							v.setBackgroundColor(0xff1d2225);
						}

						return false;
					}
				});
				// A tab click closes any drawer, then switches tabs through onTitleClick.
				tabText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						closeCurrentDrawer();
						onTitleClick(v.getId());

					}
				});

				View tabLine = new View(activity);

				tabLine.setBackgroundColor(SkinUtility.getColor(SkinKey.A16));
				tabLine.setTag("tabindex2" + i);
				// Only the current tab shows its underline and the highlight color.
				if (tabIndex == i) {
					tabLine.setVisibility(View.VISIBLE);
					tabText.setTextColor(0xff01abfb);
				} else {
					tabLine.setVisibility(View.INVISIBLE);
					tabText.setTextColor(COLUMN_TITLE_TEXT_COLOR);
				}
				tabRelativeLayout.addView(tabText, tabLp);
				tabRelativeLayout.addView(tabLine, tabLineLp);
				secondLevelLayout.addView(tabRelativeLayout, tabCellLp);

			}
		} else {
			// Custom and hot tabs are wrap-width text cells, 36 ratio units tall, spaced 10 apart.
			for (int i = 0; i < titleLenth; i++) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						(int) UICalculator.getRatioWidth(activity, 36));
				layoutParams.leftMargin = (int) UICalculator
						.getRatioWidth(activity, 10);
				// The same container is looked up on each pass and every cell is added to it.
				scrollViewLinearlayout = (LinearLayout) layout_2
						.findViewById(R.id.finance_list_manager_header_group2);
				TextView customTextView = new TextView(activity);
				customTextView.setSingleLine(true);
				customTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) UICalculator.getRatioWidth(activity, 14));
				customTextView.setGravity(Gravity.CENTER);
				customTextView.setId(i);
				// The "Custom"+i tag lets the add-custom callback update a group's count label
				// later.
				customTextView.setTag("Custom" + i);
				customTextView.setTextColor(SkinUtility.getColor(SkinKey.A04));
				customTextView.setClickable(true);
				// The current group's tab is highlighted and its index is remembered for the
				// delayed strip scroll.
				if (args.getBoolean("Custom", false)) {
					if (gid.equals(mGidArray[i])) {
						customTextView
								.setTextColor(SkinUtility.getColor(SkinKey.A16));
						scrollToPosition = i;
					}
				}

				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						(int) UICalculator.getRatioWidth(activity, 48));
				if (args.getBoolean("Custom", false)) {
					customTextView.setText(mCustomGroupName
							.getString(mGidArray[i])
							+ "("
							+ String.valueOf(CustomStockUtilityV3
									.getCustomListSize(sizeList.get(i)))
							+ "/30)");
					// The strip length is estimated as character count times the ratio width of
					// 14. For example, a 10-character label adds 140 px at ratio 1.
					totalScrollViewLength += customTextView.getText().length()
							* (int) UICalculator.getRatioWidth(activity, 14);
				} else if (args.getBoolean("Hot", false)) {
					customTextView.setText(hotSubNames[i]);
				} else {
					customTextView.setText(menuNames[i]);
				}

				// A click resets every tab to the normal color, then highlights the tapped one
				// before switching.
				customTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeCurrentDrawer();
						// findViewById(j) works because each cell's id is its index 0 to
						// titleLenth - 1.
						for (int j = 0; j < titleLenth; j++) {
							TextView temp = (TextView) scrollViewLinearlayout
									.findViewById(j);
							temp.setTextColor(SkinUtility
									.getColor(SkinKey.A04));
						}
						((TextView) v).setTextColor(SkinUtility
								.getColor(SkinKey.A16));
						onTitleClick(v.getId());
					}
				});
				// Only the last tab gets a right margin, so the strip ends with the same 10-unit
				// gap it starts with.
				if (i == titleLenth - 1) {
					layoutParams.rightMargin = (int) UICalculator
							.getRatioWidth(activity, 10);
					scrollViewLinearlayout.addView(customTextView,
							layoutParams);

				} else {
					scrollViewLinearlayout.addView(customTextView,
							layoutParams);
				}
			}
		}

	}

    /**
     * initScroller wires the title row and list so the name part and data part slide together.
     */
    private void initScroller() {

        // One ScrollerCompat is shared by the title row and every list row through setScroller, so
        // a single startScroll moves all of them.
        if (scrollerCompatLeftMenu == null)
            scrollerCompatLeftMenu = ScrollerCompat.create(activity);

        // The title row is the header version of the row layout, so it keeps the same widths as
        // the data rows.
        FinanceRowLayout layout = layout_2.findViewById(R.id.finance_list_manager_main_title);
        layout.setScroller(scrollerCompatLeftMenu);
        layout.setIsV3Version(true);
        layout.setIsTitle(true);
        layout.setHeight();
        LinearLayout.LayoutParams paramsColumnName = (LinearLayout.LayoutParams) layout_2.findViewById(R.id.title_column_name_layout).getLayoutParams();
        paramsColumnName.width = mColumnWidth;
        paramsColumnName.height = (int) UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.title_height));

        // The description arrow and name arrow are sized to a third of the title height.
        descriptionArrow = layout_2.findViewById(R.id.title_column_description_arrow);
        descriptionArrow.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams paramsDescriptionArrow = (RelativeLayout.LayoutParams) descriptionArrow.getLayoutParams();
        paramsDescriptionArrow.height = (int) UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_title_height)) / 3;
        paramsDescriptionArrow.width = (int) UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_title_height)) / 3;
        titleDescription = layout_2.findViewById(R.id.title_column_description);
        titleDescription.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                switchToListColumnEdit();
                return true;
            }
        });
        // Tapping the description toggles the left part. Opening scrolls from three quarters of
        // the screen width to 0 over 1500 ms, and closing does the reverse; on a 1080 px screen
        // that is 810 px.
        titleDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isTouchName flips before the arrows and scroll direction are chosen from it.
                isTouchName = !isTouchName;
                if (isTouchName) {
                    descriptionArrow.setVisibility(View.VISIBLE);
                    nameArrow.setVisibility(View.GONE);

                    scrollerCompatLeftMenu.startScroll((int) (UICalculator.getWidth(activity) * 3.0F / 4.0F), 0, -(int) (UICalculator.getWidth(activity) * 3.0F / 4.0F), 0, 1500);
                } else {
                    descriptionArrow.setVisibility(View.GONE);
                    nameArrow.setVisibility(View.VISIBLE);

                    scrollerCompatLeftMenu.startScroll(0, 0, (int) (UICalculator.getWidth(activity) * 3.0F / 4.0F), 0, 1500);
                }

                // On API 17 and above every visible row is invalidated at once; otherwise each row
                // layout is invalidated in a loop.
                if (PhoneInfo.sdkVersionCode >= 17)
                    expandableListView.invalidateViews();
                else {
                    int firstPosForUpdate = expandableListView.getFirstVisiblePosition();
                    for (int i = firstPosForUpdate; i < expandableListView.getChildCount(); i++) {
                        ((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.finance_list_item_row_layout).invalidate();
                    }
                }
            }
        });
        nameArrow = layout_2.findViewById(R.id.title_column_name_arrow);
        titleName = layout_2.findViewById(R.id.title_column_name);
        nameArrow.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams paramsNameArrow = (RelativeLayout.LayoutParams) nameArrow.getLayoutParams();
        paramsNameArrow.width = (int) UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_title_height)) / 3;
        paramsNameArrow.height = (int) UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_title_height)) / 3;
        titleName.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                switchToListColumnEdit();
                return true;
            }
        });
        // Tapping the name title runs the same toggle as the description.
        titleName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTouchName = !isTouchName;
                if (isTouchName) {
                    descriptionArrow.setVisibility(View.VISIBLE);
                    nameArrow.setVisibility(View.GONE);

                    scrollerCompatLeftMenu.startScroll((int) (UICalculator.getWidth(activity) * 3.0F / 4.0F), 0, -(int) (UICalculator.getWidth(activity) * 3.0F / 4.0F), 0, 1500);
                } else {
                    descriptionArrow.setVisibility(View.GONE);
                    nameArrow.setVisibility(View.VISIBLE);

                    scrollerCompatLeftMenu.startScroll(0, 0, (int) (UICalculator.getWidth(activity) * 3.0F / 4.0F), 0, 1500);
                }
                if (PhoneInfo.sdkVersionCode >= 17)
                    expandableListView.invalidateViews();
                else {
                    int firstPosForUpdate = expandableListView.getFirstVisiblePosition();
                    for (int i = firstPosForUpdate; i < expandableListView.getChildCount(); i++) {
                        ((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.finance_list_item_row_layout).invalidate();
                    }
                }
            }
        });

        // The arrows are set to match a restored isTouchName.
        if (isTouchName) {
            descriptionArrow.setVisibility(View.VISIBLE);
            nameArrow.setVisibility(View.GONE);
        } else {
            descriptionArrow.setVisibility(View.GONE);
            nameArrow.setVisibility(View.VISIBLE);
        }

        // The data title covers the three data columns and uses the title layout of the data view.
        titleRight = layout_2.findViewById(R.id.title_column_data);
        titleRight.getLayoutParams().width = mColumnWidth * 3;
        titleRight.setIsTitle(true);
        titleRight.setHeight();

        // The list needs the header's layout params because its pull-down logic changes them
        // directly.
        expandableListView = layout_2.findViewById(R.id.expanablelistview);
        expandableListView.setPullDownHeaderLayoutParams((RelativeLayout.LayoutParams) header.getLayoutParams());
        expandableListView.setColumnNameWidth(mColumnWidth);
        // The list reports slides, left-menu gestures, pull-down and touches through this
        // listener.
        expandableListView.setOnListener(activity, new FinanceListExpanableListView.FinanceListExpandableListViewListener() {
            @Override
            public void onSliding(int value) {
                // A negative slide value asks for the touched row's drawer; onTouchUp acts on it.
                if (value < 0) {
                    mFisShowDrawer = true;
                }
            }

            @Override
            public void onFling(int scrollX, int scrollY, int velocityX, int velocityY, int clampedX, int maxX, int clampedY, int maxY, int deltaX, int deltaY) {

            }

            // A close gesture always scrolls to the closed position and shows the name arrow,
            // after flipping isTouchName.
            @Override
            public void onCloseLeftMenu() {
                isTouchName = !isTouchName;

                descriptionArrow.setVisibility(View.GONE);
                nameArrow.setVisibility(View.VISIBLE);

                scrollerCompatLeftMenu.startScroll(0, 0, (int) (UICalculator.getWidth(activity) * 3.0F / 4.0F), 0, 1500);

                if (PhoneInfo.sdkVersionCode >= 17)
                    expandableListView.invalidateViews();
            }

            // An open gesture flips isTouchName and scrolls in the direction the new value
            // selects, like a title tap.
            @Override
            public void onOpenLeftMenu() {
                isTouchName = !isTouchName;

                if (isTouchName) {
                    descriptionArrow.setVisibility(View.VISIBLE);
                    nameArrow.setVisibility(View.GONE);

                    scrollerCompatLeftMenu.startScroll((int) (UICalculator.getWidth(activity) * 3.0F / 4.0F), 0, -(int) (UICalculator.getWidth(activity) * 3.0F / 4.0F), 0, 1500);
                } else {
                    descriptionArrow.setVisibility(View.GONE);
                    nameArrow.setVisibility(View.VISIBLE);

                    scrollerCompatLeftMenu.startScroll(0, 0, (int) (UICalculator.getWidth(activity) * 3.0F / 4.0F), 0, 1500);
                }
                if (PhoneInfo.sdkVersionCode >= 17)
                    expandableListView.invalidateViews();
                else {
                    int firstPosForUpdate = expandableListView.getFirstVisiblePosition();
                    for (int i = firstPosForUpdate; i < expandableListView.getChildCount(); i++) {
                        ((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.finance_list_item_row_layout).invalidate();
                    }
                }
            }

            // A pull released before the refresh distance collapses the header through the main
            // handler.
            @Override
            public void onCloseHeader() {
                handler.sendEmptyMessage(PULL_DOWN_NOT_ENOUGH_TO_REFRESH);
            }

            // A refresh shows the spinner at the given header height, and REFRESH collapses it
            // 3000 ms later.
            @Override
            public void onRefreshing(int HeightOfHeader, String text) {
                isRefreshing = true;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) header.getLayoutParams();

                lp.height = HeightOfHeader;
                lp.bottomMargin = HeightOfHeader;

                ((ProgressBar) header.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(ProgressBar.VISIBLE);
                ((TextView) header.findViewById(R.id.finance_list_maamger_header_text)).setText(text);

                // REFRESH also clears every queued message of the main handler.
                handler.sendEmptyMessageDelayed(REFRESH, 3000L);
            }

            // onPulling ignores drags while a refresh is showing.
            @Override
            public void onPulling(int Y, String text) {
                if (isRefreshing) return;

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) header.getLayoutParams();

                // the header height follows its bottom margin while pulling
                lp.height = lp.bottomMargin + -Y;
                // The pull moves up by -Y, so a downward pull grows the margin. The result is
                // clamped to 0 through MAX_PULL_DOWN_DISTANCE; for example, with a 128 limit, a
                // margin of 100 and Y of -40 reaches 140 and is clamped to 128.
                lp.bottomMargin += -Y;

                setRefreshStatus(text);

                // The clamp runs after setRefreshStatus, so the text is chosen from the unclamped
                // margin.
                if (lp.bottomMargin > MAX_PULL_DOWN_DISTANCE) {
                    lp.height = MAX_PULL_DOWN_DISTANCE;
                    lp.bottomMargin = MAX_PULL_DOWN_DISTANCE;
                } else if (lp.bottomMargin <= 0) {
                    lp.height = 0;
                    lp.bottomMargin = 0;
                }
            }

            // setRefreshStatus shows the header with text for any positive margin and hides and
            // empties it at 0 or below. The release distance only separates two branches that do
            // the same thing.
            private void setRefreshStatus(String text) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) header.getLayoutParams();
                if (lp.bottomMargin > PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE) {
                    header.setVisibility(LinearLayout.VISIBLE);
                    ((ProgressBar) header.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(ProgressBar.GONE);
                    ((TextView) header.findViewById(R.id.finance_list_maamger_header_text)).setText(text);
                } else if (lp.bottomMargin <= 0) {
                    header.setVisibility(LinearLayout.GONE);
                    ((ProgressBar) header.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(ProgressBar.GONE);
                    ((TextView) header.findViewById(R.id.finance_list_maamger_header_text)).setText("");
                } else {
                    header.setVisibility(LinearLayout.VISIBLE);
                    ((ProgressBar) header.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(ProgressBar.GONE);
                    ((TextView) header.findViewById(R.id.finance_list_maamger_header_text)).setText(text);
                }
            }

            // On touch-up the touched row's drawer opens when a slide asked for it and the row has
            // no error.
            @Override
            public void onTouchUp(float x, float y) {
                // A negative whichRowSelected means no row has been touched yet.
                if (whichRowSelected < 0)
                    return;
                if (mFisShowDrawer) {
                    MultipleOrientationSlidingDrawer view = null;
                    if (expandableListView != null) {

                        // The row view is found by id because getGroupView sets each row's id to
                        // its group index.
                        View viewGroup = expandableListView.findViewById(whichRowSelected);
                        if (viewGroup != null) {
                            View view2 = ((RelativeLayout) viewGroup).findViewById(R.id.finance_drawer);
                            if (view2 != null) {
                                view = (MultipleOrientationSlidingDrawer) view2;
                            }
                        }
                    }
                    if (view != null) {
                        // Error rows never open a drawer.
                        if (((STKItem) dataAdapter.getGroup(whichRowSelected)).error == null) {
                            mCurrentDrawer = view;
                            whichDrawerSelected = whichRowSelected;
                            if (mCurrentDrawer.isOpened() == false) {
                                mCurrentDrawer.animateOpen();
                            }
                            // While a drawer is open the list's touch lock is switched on;
                            // closeCurrentDrawer switches it off.
                            expandableListView.setUnlockTouch(true);
                        }
                    }
                    // The slide request is used once.
                    mFisShowDrawer = false;
                }
            }

            // On touch-down the tap target is chosen, any refresh flag is cleared, and all data
            // areas are redrawn.
            @Override
            public void onTouchDown(float x, float y) {
                // Touches within the first three column widths open details. Touches further right
                // cycle the third column in itemClick.
                if (x < mColumnWidth * 3)
                    mIsStockDetailclick = true;
                else
                    mIsStockDetailclick = false;
                isRefreshing = false;
                titleRight.invalidate();
                for (int i = 0; i < expandableListView.getChildCount(); i++) {
                    if (((RelativeLayout) expandableListView.getChildAt(i)).findViewById(R.id.right_data2) != null) {
                        ((RelativeLayout) expandableListView.getChildAt(i)).
                                findViewById(R.id.right_data2).invalidate();
                    }
                }
                // The list is told whether the left part is open, which affects how it reads
                // gestures.
                expandableListView.setIsTouchName(isTouchName);
            }
        });
        // The pull limit is a fifteenth of the screen height, set in onCreate.
        expandableListView.setMaxPullDownDistance(MAX_PULL_DOWN_DISTANCE);
        expandableListView.setPullDownEnable(enablePullDown);
        // The scroll position is saved so RECOVERY_Y_POSITION and instance state can restore it.
        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The first position is saved only when scrolling stops; the top offset is saved
                // on every state change.
                if (scrollState == SCROLL_STATE_IDLE) {
                    scrollYPos = expandableListView.getFirstVisiblePosition();
                }
                if (expandableListView != null) {
                    View v = expandableListView.getChildAt(0);
                    scrollYTop = (v == null) ? 0 : v.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // No group indicator, divider or expand listener is used, so group rows look like plain
        // list rows.
        expandableListView.setGroupIndicator(null);
        expandableListView.setCacheColorHint(0);
        expandableListView.setOnGroupExpandListener(null);
        expandableListView.setDivider(null);
        // The adapter is created in a posted message, so it runs after onCreateView has queued its
        // other setup.
        handler.sendEmptyMessage(SET_ADTAPTER);

    }

    /**
     * jumpToAlertSetting opens the alert notification screen with the chosen item in the "Config"
     * bundle.
     */
    private void jumpToAlertSetting(STKItem selectedStkItem) {
        Bundle configBundle = new Bundle();
        configBundle.putString("FunctionType", "EventManager");
        configBundle.putString("FunctionEvent", "AlertNotification");

        Bundle data = new Bundle();
        data.putParcelable("stkItem", selectedStkItem);
        configBundle.putBundle("Config", data);

        functionCallback.doFunctionEvent(configBundle);
    }

    /**
     * sendTelegram starts the query for the current mode: a delayed custom query, or one market
     * page.
     */
    private void sendTelegram(){

        // The chooser's only group is expanded so its children show whenever the dialog opens.
        if( listviewCustomGroup != null ) {
            for (int i = 0; i < adapterTitle.getGroupCount(); i++) {
                listviewCustomGroup.expandGroup(i);
            }
        }

        // Custom mode queries 100 ms later through HANDLER_QUERY_CUSTOM_STOCK_DELAY.
        if (arguments.getBoolean("Custom", false)) {
            handler.sendEmptyMessageDelayed(HANDLER_QUERY_CUSTOM_STOCK_DELAY, 100);
        } else if (marketType != null) {
            progressDialog.showProgressDialog();

            PublishTelegram pT = PublishTelegram.getInstance();
            int STKPackNo = 0;
            // The request covers page startIndex at len items per page, for example offset 40 and
            // count 20 for page 2. Lists with a chart column also ask for the chart fields.
            if (hasChart) {
                STKPackNo = pT.send(pT.getServerNameFromMarketType(marketType, true), FunctionTelegram.getInstance().getSTKRange(marketType, "012345abcdefghijklmnopqtyBCDEFGKLMWRSTUVN",
                        startIndex * len, len), queryTW);
            } else if (isOverSea) {
                // Overseas pages go to server "E"; all others go to the server for the market
                // type.
                STKPackNo = PublishTelegram.getInstance().send("E", FunctionTelegram.getInstance().getSTKRange(marketType, startIndex * len, len), queryTW);
            } else {
                STKPackNo = PublishTelegram.getInstance().send(pT.getServerNameFromMarketType(marketType, true), FunctionTelegram.getInstance().getSTKRange(marketType, startIndex * len, len), queryTW);
            }
            // A negative send result means the request was not sent. Its error message is shown
            // and the progress dialog is dismissed.
            if (STKPackNo < 0) {
                ToastUtility.showMessage(context, getErrorMessage(STKPackNo));
                progressDialog.dismissProgressDialog();
            }
        }

    }

    /**
     * queryCustomStock sends one query per market slice of the current group, and every reply
     * fills rows, registers pushes and opens canPush.
     */
    private void queryCustomStock(boolean isProgress){
        if (mPositionList != null) {
            PublishTelegram pT = PublishTelegram.getInstance();
            // getMarketStocks groups mPositionList by market, giving the server key, the codes and
            // the first-load flag for each slice.
            matketStocks = pT.getMarketStocks(mPositionList);
            int result = 0;
            for (int i = 0; i < matketStocks.length; i++) {
                // Slices with no codes are skipped.
                if (matketStocks[i][1].length() > 0) {
                    // The slice index is copied to a final local so the callback can read and
                    // update its flag.
                    final int index = i;
                    result = pT.send(pT.getServerNameFromMarketType(matketStocks[i][0], true), FunctionTelegram.getInstance().getSTK(matketStocks[i][1], true == hasChart ? "012345abcdefghijklmnopqtyBCDEFGKLMWRSTUVN" : null), new ICallback() {
                        @Override
                        public void callback(TelegramData data) {
                            FinanceListManagerSimpleV3.this.progressDialog.dismissProgressDialog();
                            ArrayList<STKItem> list = null;
                            // do-while(false) works as a block that any failed check can leave
                            // with break.
                            do {
                                if (data.gatewayCode != 0 || data.peterCode != 0) {
                                    break;
                                }

                                // The reply is stored in the stkItemArray field.
                                stkItemArray = ParserTelegram.parseSTK(
                                        ParserTelegram.ParserType.QUERY,
                                        CommonUtility.copyByteArray(data.content));

                                // A reply with no items does not register or enable anything.
                                if (stkItemArray.count <= 0) {
                                    break;
                                }

                                // Each item goes to handlerQueryData with its row from mPosition,
                                // so rows fill as soon as the message is handled.
                                list = stkItemArray.list;
                                for (STKItem stk : list) {
                                    Message msg = new Message();
                                    msg.what = mPosition.getInt(stk.code);
                                    msg.obj = stk;
                                    handlerQueryData.sendMessage(msg);

                                    // Only a slice's first reply adds its items to the sound list.
                                    if (true == matketStocks[index][2].equalsIgnoreCase("NO") && arguments.getBoolean("Custom", false)) {
                                        FinanceListManagerSimpleV3.this.mSoundData.add(stk);
                                    }
                                }

                                // The reply's items are saved for the current gid through
                                // CustomStockUtilityV2.
                                CustomStockUtilityV2.saveCustomerListStockInfo(
                                        context, gid, stkItemArray.list);
                                // The slice is marked loaded and the sound player gets the
                                // combined list.
                                if (true == matketStocks[index][2].equalsIgnoreCase("NO")) {
                                    matketStocks[index][2] = "YES";
                                    mSoundPlay.setData(mSoundData);
                                }
                                // Title taps may sort once any slice has replied.
                                canClickTitle = true;
                                // 註冊封包
                                if (!NetworkManager.getInstance().hasObserver(callbackPush)) {
                                    NetworkManager.getInstance().addObserver(callbackPush);
                                }
                                // Pushes are registered per slice with the server for its market
                                // type.
                                PublishTelegram pT = PublishTelegram.getInstance();
                                pT.register(pT.getServerNameFromMarketType(matketStocks[index][0], false), matketStocks[index][1]);
                                // The slice's market type is appended to registerMarket once.
                                if (registerMarket.indexOf(matketStocks[index][0]) == -1) {
                                    registerMarket = registerMarket + matketStocks[index][0] + ',';
                                }
                                // canPush opens only after registration, so pushes before the
                                // first reply are dropped.
                                canPush = true;
                                // Buttons are enabled after every slice reply.
                                handler.sendEmptyMessage(HANDLER_TOP_RIGHT_ENABLE);
                            } while (false);
                        }

                        // A timeout shows a toast and hides the progress dialog; rows keep their
                        // placeholder data.
                        @Override
                        public void callbackTimeout() {
                            ToastUtility.showMessage(context, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            FinanceListManagerSimpleV3.this.progressDialog.dismissProgressDialog();
                        }
                    });
                }
            }
            // Only the result of the last slice's send is checked here.
            if (result < 0) {
                ToastUtility.showMessage(context, getErrorMessage(result));
                progressDialog.dismissProgressDialog();
            }

        } else {
            // An empty group has nothing to query, so only the progress dialog is closed.
            progressDialog.dismissProgressDialog();
        }

        // Callers that pass true get a list reset 500 ms later.
        if (isProgress == true)
            handler.sendEmptyMessageDelayed(HANDLER_LISTVIEW_RESET, 500);
    }

    /**
     * querySmallNC requests one item's chart data and schedules the next request: 60 seconds after
     * a matching reply, 5 seconds after a mismatch, parse failure or timeout.
     */
    private void querySmallNC(final STKItem item) {
        if (item == null)
            return;

        String noticeNCEX;
        // With chart data already held, the request carries its range, start date, range count and
        // last index. Otherwise it sends empty fields.
        if (ncData != null && !ncData.idx.isEmpty()) {
            StringBuilder nDate = new StringBuilder();
            for (int i = 0; i < ncData.range.size(); i++)
                nDate.append(ncData.range.get(i));
            // The range entries are concatenated with no separator before being sent.
            noticeNCEX = FunctionTelegram.getInstance().getNCEX(true, item.code,
                    item.marketType, String.valueOf(nDate), ncData.startDate,
                    String.valueOf(ncData.rangeCount),
                    String.valueOf(ncData.idx.get(ncData.idx.size() - 1)));
        } else {
            noticeNCEX = FunctionTelegram.getInstance().getNCEX(true, item.code,
                    item.marketType, "", "", "", "");
        }

        // The server is chosen from the item's code.
        PublishTelegram pT = PublishTelegram.getInstance();
        NCEXPackageNo = pT.send(pT.getServerName(item.code, true),
                noticeNCEX, new ICallback() {
                    @Override
                    public void callback(final TelegramData data) {
                        // When the fragment is visible, the main handler gets message 1; otherwise
                        // the progress dialog is dismissed directly.
                        isQuery = false;
                        if (isVisible()) {
                            handler.sendEmptyMessage(1);
                        } else {
                            FinanceListManagerSimpleV3.this.progressDialog.dismissProgressDialog();
                        }
                        // A reply with a non-zero code schedules nothing, so that row's chart
                        // refresh stops.
                        if (data.gatewayCode != 0 || data.peterCode != 0) {
                        } else {
                            byte[] tmpData = CommonUtility
                                    .copyByteArray(data.content);
                            try {
                                NCData nc = ParserTelegram.parseNCEX(item, tmpData).get(0);
                                // Data for another code is treated like a failure.
                                if (item.code.equals(nc.itemCode)) {
                                    Message msg;
                                    msg = Message.obtain();
                                    msg.what = mPosition.getInt(item.code);
                                    msg.obj = nc;
                                    // The chart data goes to its row through handlerSmallNcData.
                                    handlerSmallNcData.sendMessage(msg);

                                    // Any pending refresh for this row is dropped first so only
                                    // one timed NCEX query per row is queued; the row index from
                                    // mPosition is the message what removed here.
                                    timeHandler.removeMessages(mPosition.getInt(item.code));
                                    // A pending refresh for this row is cancelled before the next
                                    // is queued; the 60-second refresh carries the item, not the
                                    // chart data.
                                    canUseTimer = true;
                                    msg = Message.obtain();
                                    msg.what = mPosition.getInt(item.code);
                                    msg.obj = item;
                                    timeHandler.sendMessageDelayed(msg, 60000);
                                } else {
                                    timeHandler.removeMessages(mPosition.getInt(item.code));
                                    ncData = null;
                                    canUseTimer = true;
                                    Message msg = Message.obtain();
                                    msg.what = mPosition.getInt(item.code);
                                    msg.obj = item;
                                    timeHandler.sendMessageDelayed(msg, 5000);
                                }
                            } catch (Exception ex) {
                                timeHandler.removeMessages(mPosition.getInt(item.code));

                                canUseTimer = true;
                                Message msg = Message.obtain();
                                msg.what = mPosition.getInt(item.code);
                                msg.obj = item;
                                timeHandler.sendMessageDelayed(msg, 5000);
                            }

                        }

                    }

                    // A timeout retries the row after 5 seconds, after the same visibility-based
                    // progress handling.
                    @Override
                    public void callbackTimeout() {
                        isQuery = false;
                        if (isVisible()) {
                            handler.sendEmptyMessage(1);
                        } else {
                            FinanceListManagerSimpleV3.this.progressDialog.dismissProgressDialog();
                        }
                        timeHandler.removeMessages(mPosition.getInt(item.code));
                        canUseTimer = true;
                        Message msg = Message.obtain();
                        msg.what = mPosition.getInt(item.code);
                        msg.obj = item;
                        timeHandler.sendMessageDelayed(msg, 5000);
                    }
                });

        // A negative package number means the request was not sent; the error is shown and the
        // progress handling runs as for a reply.
        if (NCEXPackageNo < 0) {
            ToastUtility.showMessage(context, getErrorMessage(NCEXPackageNo));
            if (isVisible()) {
                handler.sendEmptyMessage(1);
            } else {
                FinanceListManagerSimpleV3.this.progressDialog.dismissProgressDialog();
            }
        }

    }

    // Builds the custom action bar: title, group toggle and the edit / quote-mode buttons
    private void setActionBar(LayoutInflater inflater, ViewGroup container) {
        // The action bar shows only the custom title view, with no home icon or background.
        actionBar().show();
        actionBar().setDisplayShowCustomEnabled(true);
        actionBar().setDisplayShowHomeEnabled(false);
        actionBar().setBackgroundDrawable(null);

        // Custom mode shows the group name with a down arrow, a quote-mode button and a settings
        // button. Both buttons stay disabled until a reply runs HANDLER_TOP_RIGHT_ENABLE.
        if (args.getBoolean("Custom", false)) {
            title = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            title.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

            // The arrow is a 16-unit drawable to the right of the group name.
            mTitleName = (TextView) title.findViewById(R.id.text);

            mTitleName.setText(mCustomGroupName.getString(gid));

            Drawable img = context.getResources().getDrawable(R.drawable.btn_more_down_v3);
            img.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 16), (int) UICalculator.getRatioWidth(context, 16));
            mTitleName.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(context, 5));
            mTitleName.setCompoundDrawables(null, null, img, null);

            mTitleName.setTextColor(Color.WHITE);

            // The quote-mode button cycles the list mode and reopens the list.
            title.findViewById(R.id.right_two).setBackgroundResource(R.drawable.icon_simple_quote);
            title.findViewById(R.id.right_two).setVisibility(View.VISIBLE);
            title.findViewById(R.id.right_two).setEnabled(false);
            title.findViewById(R.id.right_two).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    switchFinanceListMode();
                }
            });

            ((Button) title.findViewById(R.id.right)).setBackgroundResource(R.drawable.btn_actionbar_setting);
            ((Button) title.findViewById(R.id.right)).setText("設定");
            ((Button) title.findViewById(R.id.right)).setVisibility(View.VISIBLE);
            ((Button) title.findViewById(R.id.right)).setEnabled(false);
            ((Button) title.findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Settings opens the group editor with the gid, group name, codes and item
                    // bundle, once per view.
                    if (isEditButtomCanClick) {
                        isEditButtomCanClick = false;

                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "FinanceListEditManager");
                        Bundle configBundle = new Bundle();
                        configBundle.putString("Gid", gid);
                        configBundle.putString("GroupName", mCustomGroupName.getString(gid));
                        configBundle.putStringArray("GroupItemCode", mPositionList);
                        configBundle.putParcelable("GroupItemData", mCustomItemData);
                        bundle.putBundle("Config", configBundle);
                        host.doFunctionEvent(bundle);
                    }
                }
            });

            // A title tap shows or hides the group strip and swaps the arrow and color.
            mTitleName.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mFgroup = !mFgroup;
                    if (mFgroup) {
                        Drawable img = context.getResources().getDrawable(R.drawable.btn_more_up_v3);
                        img.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 16), (int) UICalculator.getRatioWidth(context, 16));
                        mTitleName.setCompoundDrawables(null, null, img, null);
                        mTitleName.setTextColor(0xFF00AEFF);
                        layout_2.findViewById(R.id.finance_list_manager_header_group).setVisibility(View.VISIBLE);
                    } else {
                        Drawable img = context.getResources().getDrawable(R.drawable.btn_more_down_v3);
                        img.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 16), (int) UICalculator.getRatioWidth(context, 16));
                        mTitleName.setCompoundDrawables(null, null, img, null);
                        mTitleName.setTextColor(Color.WHITE);
                        layout_2.findViewById(R.id.finance_list_manager_header_group).setVisibility(View.GONE);
                    }
                }
            });

            // On touch-down the title previews the color of its next state; returning false lets
            // the click run.
            mTitleName.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (mFgroup) {
                                ((TextView) v).setTextColor(Color.WHITE);
                            } else {
                                ((TextView) v).setTextColor(0xFF00AEFF);
                            }
                            break;
                    }
                    return false;
                }
            });
        } else if (args.getBoolean("Hot", false)) {
            // Hot mode uses the function name as title, keeps the quote button, and leaves the
            // settings button invisible.
            title = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            title.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

            mTitleName = (TextView) title.findViewById(R.id.text);
            mTitleName.setText(args.getString("FunctionName"));

            mTitleName.setTextColor(Color.WHITE);

            Drawable img = context.getResources().getDrawable(R.drawable.btn_more_down_v3);
            img.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 16), (int) UICalculator.getRatioWidth(context, 16));
            mTitleName.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(context, 5));
            mTitleName.setCompoundDrawables(null, null, img, null);

            title.findViewById(R.id.right_two).setBackgroundResource(R.drawable.icon_simple_quote);
            title.findViewById(R.id.right_two).setVisibility(View.VISIBLE);
            title.findViewById(R.id.right_two).setEnabled(false);
            title.findViewById(R.id.right_two).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    switchFinanceListMode();
                }
            });

            ((Button) title.findViewById(R.id.right)).setBackgroundResource(R.drawable.btn_actionbar_setting);
            ((Button) title.findViewById(R.id.right)).setText("設定");
            ((Button) title.findViewById(R.id.right)).setVisibility(View.INVISIBLE);
            ((Button) title.findViewById(R.id.right)).setEnabled(false);
            ((Button) title.findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
                // This handler is wired to the invisible settings button with the same edit
                // request as custom mode.
                public void onClick(View v) {
                    if (isEditButtomCanClick) {
                        isEditButtomCanClick = false;

                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "FinanceListEditManager");
                        Bundle configBundle = new Bundle();
                        configBundle.putString("Gid", gid);
                        configBundle.putString("GroupName", mCustomGroupName.getString(gid));
                        configBundle.putStringArray("GroupItemCode", mPositionList);
                        configBundle.putParcelable("GroupItemData", mCustomItemData);
                        bundle.putBundle("Config", configBundle);
                        host.doFunctionEvent(bundle);
                    }
                }
            });

            mTitleName.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mFgroup = !mFgroup;
                    if (mFgroup) {
                        Drawable img = context.getResources().getDrawable(R.drawable.btn_more_up_v3);
                        img.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 16), (int) UICalculator.getRatioWidth(context, 16));
                        mTitleName.setCompoundDrawables(null, null, img, null);
                        mTitleName.setTextColor(0xFF00AEFF);
                        layout_2.findViewById(R.id.finance_list_manager_header_group).setVisibility(View.VISIBLE);
                    } else {
                        Drawable img = context.getResources().getDrawable(R.drawable.btn_more_down_v3);
                        img.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 16), (int) UICalculator.getRatioWidth(context, 16));
                        mTitleName.setCompoundDrawables(null, null, img, null);
                        mTitleName.setTextColor(Color.WHITE);
                        layout_2.findViewById(R.id.finance_list_manager_header_group).setVisibility(View.GONE);
                    }
                }
            });

            mTitleName.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (mFgroup) {
                                ((TextView) v).setTextColor(Color.WHITE);
                            } else {
                                ((TextView) v).setTextColor(0xFF00AEFF);
                            }
                            break;
                    }
                    return false;
                }
            });
        } else {
            // The wide layout is used only for the "0501" tab with cross exchange on; every other
            // case inflates the normal layout.
            if (comeFromeInternational && useCrossExchange) {
                title = inflater.inflate(R.layout.actionbar_normal_v2_long_button, container, false);
            } else {
                if (isGlobal || isAmerica) {
                    title = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
                } else {
                    title = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
                }
            }

            // Outside custom and hot modes the group strip is always shown.
            mTitleName = (TextView) title.findViewById(R.id.text);
            layout_2.findViewById(R.id.finance_list_manager_header_group).setVisibility(View.VISIBLE);
            if (args.getBoolean("Internation", false)) {
                mTitleName.setText(properties.getProperty("INTERNATIONAL_TITLE"));
            } else {
                mTitleName.setText(args.getString("FunctionName"));
            }

            // button starts as the right slot; on the "0501" tab it becomes right_two and the
            // right slot is hidden.
            Button button = (Button) title.findViewById(R.id.right);
            if (comeFromeInternational) {
                button.setVisibility(View.GONE);

                button = (Button) title.findViewById(R.id.right_two);
                button.setVisibility(View.VISIBLE);
            }

            // The "0501" tab has settings in right_two, the optional cross-exchange button in the
            // right slot, and quote mode in right_three.
            if (comeFromeInternational) {
                if (useCrossExchange) {
                    Button CrossExchange = (Button) title.findViewById(R.id.right);
                    CrossExchange.setVisibility(View.VISIBLE);
                    CrossExchange.setEnabled(false);
                    CrossExchange.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
                    CrossExchange.setText(properties.getProperty("CrossExchangeFragment", "交叉匯率"));
                    // The cross-exchange screen gets the current items, market type, function name
                    // and group code.
                    CrossExchange.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isItemClicked = false;
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "CrossExchangeV2");
                            Bundle configBundle = new Bundle();
                            configBundle.putParcelableArrayList("ItemSet", mItemData);
                            configBundle.putString("MarketType", args.getString("MarketType"));
                            configBundle.putString("FunctionName", args.getString("FunctionName"));
                            configBundle.putString("InternationalGroupCode", internationalGroupCode);
                            bundle.putBundle("Config", configBundle);
                            host.doFunctionEvent(bundle);
                        }
                    });
                }

                button.setBackgroundResource(R.drawable.btn_actionbar_setting);
                button.setText("設定");
                button.setVisibility(View.VISIBLE);
                button.setEnabled(false);
                // Settings loads the "0501" lists from storage, splits them on commas, and opens
                // the international list editor with both lists and the group code.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isItemClicked = false;
                        // A missing stored list would make split throw here, as in the global and
                        // "0504" handlers.
                        String originalInternationalStr = DBUtility.loadData(context, "CUSTOMERINTERNATIONLIST0501");
                        mOriginalInternational = originalInternationalStr.split(",");

                        String showInternationalStr = DBUtility.loadData(context, "SHOWINTERNATIONLIST0501");
                        mShowInternational = showInternationalStr.split(",");

                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "InternationalListEditManager");
                        Bundle configBundle = new Bundle();
                        configBundle.putStringArray("OrignalInternationalName", mOriginalInternational);
                        configBundle.putStringArray("ShowInternationalName", mShowInternational);
                        configBundle.putString("InternationalGroupCode", internationalGroupCode);
                        bundle.putBundle("Config", configBundle);
                        host.doFunctionEvent(bundle);
                    }
                });

                // Quote mode moves to right_three because right_two holds settings on this tab.
                title.findViewById(R.id.right_three).setBackgroundResource(R.drawable.icon_simple_quote);
                title.findViewById(R.id.right_three).setVisibility(View.VISIBLE);
                title.findViewById(R.id.right_three).setEnabled(false);
                title.findViewById(R.id.right_three).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        switchFinanceListMode();
                    }
                });
            } else if (isGlobal) {
                // The global tab uses the storage keys without a suffix and keeps quote mode in
                // right_two.
                button.setBackgroundResource(R.drawable.btn_actionbar_setting);
                button.setText("設定");
                button.setVisibility(View.VISIBLE);
                button.setEnabled(false);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isItemClicked = false;
                        String originalInternationalStr = DBUtility.loadData(context, "CUSTOMERINTERNATIONLIST");
                        mOriginalInternational = originalInternationalStr.split(",");

                        String showInternationalStr = DBUtility.loadData(context, "SHOWINTERNATIONLIST");
                        mShowInternational = showInternationalStr.split(",");

                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "InternationalListEditManager");
                        Bundle configBundle = new Bundle();
                        configBundle.putStringArray("OrignalInternationalName", mOriginalInternational);
                        configBundle.putStringArray("ShowInternationalName", mShowInternational);
                        configBundle.putString("InternationalGroupCode", internationalGroupCode);
                        bundle.putBundle("Config", configBundle);
                        host.doFunctionEvent(bundle);
                    }
                });

                title.findViewById(R.id.right_two).setBackgroundResource(R.drawable.icon_simple_quote);
                title.findViewById(R.id.right_two).setVisibility(View.VISIBLE);
                title.findViewById(R.id.right_two).setEnabled(false);
                title.findViewById(R.id.right_two).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        switchFinanceListMode();
                    }
                });
            } else if (isAmerica) {
                // The "0504" tab reads the "0504" storage keys.
                button.setBackgroundResource(R.drawable.btn_actionbar_setting);
                button.setText("設定");
                button.setVisibility(View.VISIBLE);
                button.setEnabled(false);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isItemClicked = false;
                        String originalInternationalStr = DBUtility.loadData(context, "CUSTOMERINTERNATIONLIST0504");
                        mOriginalInternational = originalInternationalStr.split(",");

                        String showInternationalStr = DBUtility.loadData(context, "SHOWINTERNATIONLIST0504");
                        mShowInternational = showInternationalStr.split(",");

                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "InternationalListEditManager");
                        Bundle configBundle = new Bundle();
                        configBundle.putStringArray("OrignalInternationalName", mOriginalInternational);
                        configBundle.putStringArray("ShowInternationalName", mShowInternational);
                        configBundle.putString("InternationalGroupCode", internationalGroupCode);
                        bundle.putBundle("Config", configBundle);
                        host.doFunctionEvent(bundle);
                    }
                });

                title.findViewById(R.id.right_two).setBackgroundResource(R.drawable.icon_simple_quote);
                title.findViewById(R.id.right_two).setVisibility(View.VISIBLE);
                title.findViewById(R.id.right_two).setEnabled(false);
                title.findViewById(R.id.right_two).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        switchFinanceListMode();
                    }
                });
            } else {
                // A plain market page has only the quote-mode button in the right slot.
                button.setBackgroundResource(R.drawable.icon_simple_quote);
                button.setVisibility(View.VISIBLE);
                button.setEnabled(false);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchFinanceListMode();
                    }
                });
            }
        }

        // The title view is attached last, after all its buttons are set.
        actionBar().setCustomView(title);
    }

    /**
     * ViewDataHolder caches one row's views. Each tagged view holds the group index it was last
     * bound to, and the update handlers compare this tag with their row before drawing.
     */
    private class ViewDataHolder {
        TextView codeText;
        TextView delayBubble;
        TextView errorText;
        ImageView downImage;
        ImageView detailButton;
        ImageView extraIcon;
        ImageView alertButton;
        ImageView bellImage;
        ImageView flatImage;
        ImageView flagImage;
        ImageView starIcon;
        ImageView markIcon;
        ImageView hornIcon;
        DratetoTextView code;
        DratetoTextView ratioText;
        DratetoTextView changeText2;
        DratetoTextView amountText;
        TextView changeText;
        FinanceTextViewSimple financeText;
        KBar kBar;
        InOutBar inOutBar;
        DiagramSmallNC diagramView;
        RelativeLayout contentLayout;
        LinearLayout beforeMatchLayout;
        MultipleOrientationSlidingDrawer slidingDrawer;
        View divider;
		TextView textView1;
		DratetoTextView dratetoText1;
		TextView textView2;
		DratetoTextView dratetoText2;
		DratetoTextView dratetoText3;
		DratetoTextView dratetoText4;
		ImageView image1;
		ImageView image2;
		View extraView;
		ImageView image3;
		ImageView image4;
		ImageView image5;
		ImageView image6;
		ImageView image7;
		ImageView image8;
		ImageView image9;
		DiagramSmallNC ncDiagram;
		RelativeLayout diagramLayout;
		TextView textView3;
		TextView textView4;
		ImageView iconFifth, iconEighth;
    }


    /**
     * 初始化當前頁面的所有資料
     */
    private void setDefaultData() {
        // 移除註冊即時傳送的物件
        deregisterMarketProduct();
        // Removing the observer and emptying every handler queue keeps replies and pushes for the
        // old group off the new rows.
        NetworkManager.getInstance().removeObserver(callbackPush);
        handlerSmallNcData.removeCallbacksAndMessages(null);
        timeHandler.removeCallbacksAndMessages(null);
        callBackCustomListHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        handlerData.removeCallbacksAndMessages(null);
        handlerQueryData.removeCallbacksAndMessages(null);

        // The gid is read from storage, so callers must save a new gid first.
        gid = DBUtility.loadData(context, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
        /** 報價地端埋點 (自選股) */
        BehaviorUtility.getInstance().addToQueueWithInfo("FinanceListManagerC", "grp_id", gid);
        // The gid is one-based text, so gid "3" gives customIndex 2.
        customIndex = Integer.parseInt(gid) - 1;


        //預留空間給自選股股票代碼
        String[] stockNameArray = null;
        String[] stockMarketTypeArray = null;
        // Without stored custom data the list and its original order are null and no rows are
        // built.
        if (CustomStockUtilityV3.getCustomStockData(context) != null) {
            mPositionList = CustomStockUtilityV3.getCustomList(context)
                    .getStringArray(gid);
            // The original order array is the same array as mPositionList until a sort writes a
            // new one.
            originalPositionList = mPositionList;
        } else {
            mPositionList = null;
            originalPositionList = null;
        }
        // When a list exists, mCustomItemData is always replaced with a new bundle; it is only
        // cleared when there is no list.
        if (mPositionList == null && mCustomItemData != null) {
            mCustomItemData.clear();
        } else {
            mCustomItemData = new Bundle();
        }
        // The code-to-row map is reused if present.
        if (mPosition != null) {
            mPosition.clear();
        } else {
            mPosition = new Bundle();
        }

        // Placeholder items carry the code, the stored name (or the code when no names are stored)
        // and a second name from the stored market type.
        if (mPositionList != null) {
            stockNameArray = CustomStockUtilityV2.getStockNameArray(context,
                    gid);
            stockMarketTypeArray = CustomStockUtilityV2.getStockMarketTypeArray(context, gid);
            // ncDatas is cleared so it gets exactly one placeholder per row below.
            if (ncDatas != null && !ncDatas.isEmpty()) {
                ncDatas.clear();
            }
            for (int i = 0; i < mPositionList.length; i++) {
                STKItem po1 = new STKItem();
                po1.code = mPositionList[i];

                // Pull-down turns on as soon as any code qualifies, before any data arrives.
                if (!enablePullDown && CommonInfo.pullRefreshOn(po1)) {
                    enablePullDown = true;
                }

                if (expandableListView != null)
                    expandableListView.setPullDownEnable(enablePullDown);

                // Without stored names the code doubles as the name.
                if (stockNameArray == null)
                    po1.name = mPositionList[i];
                else {
                    try {
                        po1.name = stockNameArray[i];
                        if (stockMarketTypeArray != null) {
                            po1.name2 = CommonUtility.getStkName2(stockNameArray[i], stockMarketTypeArray[i], po1);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        // If the stored names run out early, names switch to codes from that row
                        // on, and the second name is left null.
                        stockNameArray = null;
                        po1.name2 = null;
                    }
                }

                // Each placeholder is stored by code and its row index is recorded, keeping
                // mPositionList and mPosition in step.
                mCustomItemData.putParcelable(mPositionList[i], po1);
                mPosition.putInt(mPositionList[i], i);
                ncDatas.add(new NCData());
            }
        }
    }

    /**
     * 重設ActionBar狀態
     */
    private void setEnableActionBarButton() {
        // Every right-side button that exists in the inflated title is enabled; lookups that find
        // nothing are skipped.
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
     * 工位Title改變的狀態
     * <p>
     * 執行一些行為
     *
     * @param column
     * @param isChange true:被改點欄位 false:沒改點欄位
     */
    private void setTitleStatus(String column, boolean isChange, boolean isColumSortEdit) {
        // columnTemp is the sort key, and column is the tag of the title cell that gets the arrow.
        String columnTemp = column;
        // A null column clears every arrow and resets the sort state without sorting; group
        // switches and paging call it this way.
        if (null == column) {
            for (int i = 0; i < titleRight.getChildCount(); i++) {
                ((TextView) titleRight.findViewWithTag(mColumnName[i])).setCompoundDrawables(null, null, null, null);
            }
            titleTapCount = 0;
            titleTag = null;
            return;
        }
        // Any column other than DEAL and UPDN_PRICE stands for the third title. For example, with
        // mColumnThreeIndex at 4, the sort uses mColumnName[4] and the arrow goes on the cell
        // tagged mColumnName[2].
        if (!column.equals("DEAL") && !column.equals("UPDN_PRICE")) {
            columnTemp = mColumnName[mColumnThreeIndex];
            column = mColumnName[2];
        }

        // Tapping the currently sorted title moves through the cycle set by titleTapCount.
        if (titleTag != null && titleTag.equals(column)) {
            for (int i = 0; i < titleRight.getChildCount(); i++) {
                ((TextView) titleRight.findViewWithTag(mColumnName[i])).setCompoundDrawables(null, null, null, null);
            }

            // Count 0 clears the arrow and restores the unsorted order. Non-custom, non-global
            // lists copy originalItemData back; custom and global order is restored by
            // updatePositionList.
            if (titleTapCount == 0) {
                // 前一次點為升序並不是沒改變的點選
                ((TextView) titleRight.findViewWithTag(column)).setCompoundDrawables(null, null, null, null);
                // configBundle is read here while other paths read args, arguments or config for
                // the same flag.
                if (!configBundle.getBoolean("Custom", false) && !isGlobal) {
                    if (originalItemData != null) {
                        mItemData.clear();
                        for (int i = 0; i < originalItemData.size(); i++) {
                            mItemData.add(originalItemData.get(i));
                        }
                    }
                }
            } else if (titleTapCount == 1) {
                // A chart column cannot sort, so the arrow is cleared and the count goes back to
                // 0.
                if (columnTemp.equals("SMALL_NC")) {
                    ((TextView) titleRight.findViewWithTag(column)).setCompoundDrawables(null, null, null, null);
                    titleTapCount = 0;
                } else {
                    // 前一次點為升序並不是沒改變的點選
                    Drawable arrow = context.getResources().getDrawable(R.drawable.ic_arrow_toward_down);
                    arrow.setBounds(0, 0, titleArrowSize, titleArrowSize);
                    ((TextView) titleRight.findViewWithTag(column)).setCompoundDrawables(null, null, arrow, null);
                    // Count 1 sorts descending with a down arrow.
                    sortData(columnTemp, false);
                }
            } else {
                // Count 2 sorts ascending with an up arrow; the next tap wraps the count to 0.
                if (columnTemp.equals("SMALL_NC")) {
                    ((TextView) titleRight.findViewWithTag(column)).setCompoundDrawables(null, null, null, null);
                    titleTapCount = 0;
                } else {
                    // 前一次點為降序並不是沒改變的點選
                    Drawable arrow = context.getResources().getDrawable(R.drawable.ic_arrow_toward_up);
                    arrow.setBounds(0, 0, titleArrowSize, titleArrowSize);
                    ((TextView) titleRight.findViewWithTag(column)).setCompoundDrawables(null, null, arrow, null);
                    sortData(columnTemp, true);
                }
            }
        } else {
            // A new column reached by cycling the third column or by a sort edit returns here
            // without sorting and without changing titleTag.
            if (isChange || isColumSortEdit) {
                return;
            }
            // A first tap on a new title clears every arrow.
            for (int i = 0; i < titleRight.getChildCount(); i++) {
                ((TextView) titleRight.findViewWithTag(mColumnName[i])).setCompoundDrawables(null, null, null, null);
            }

            // Sorting on the chart column keeps the order, because its comparator returns 0 and
            // Collections.sort is stable; no arrow is drawn.
            if (columnTemp.equals("SMALL_NC")) {
                sortData(columnTemp, false);
                ((TextView) titleRight.findViewWithTag(column)).setCompoundDrawables(null, null, null, null);
                titleTapCount = 0;
            } else {
                // Any other column starts descending with count 1.
                sortData(columnTemp, false);
                titleTapCount = 1;
                // 依對應的欄位作排序
                Drawable arrow = context.getResources().getDrawable(R.drawable.ic_arrow_toward_down);
                arrow.setBounds(0, 0, titleArrowSize, titleArrowSize);
                ((TextView) titleRight.findViewWithTag(column)).setCompoundDrawables(null, null, arrow, null);
            }

        }

        // 更新目前選擇的對應資訊
        titleTag = column;
    }

    /**
     * For each error row, the error text is hidden while the left part is open and shown
     * otherwise.
     */
    private void showHideErrorText() {
        for (int i = 0; i < dataAdapter.getGroupCount(); i++) {
            if (((STKItem) dataAdapter.getGroup(i)).error != null) {
                // The child index is taken to be the group index.
                ViewDataHolder holder = (ViewDataHolder) expandableListView.getChildAt(i).getTag();
                if (isTouchName) {
                    holder.errorText.setVisibility(View.GONE);
                } else {
                    holder.errorText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 顯示前後頁按鈕
     */
    private void showUpDnPageLayout() {
        // The paging pair becomes visible, and each button is a tenth of the screen wide.
        title.findViewWithTag("ZoomBtnRight").setVisibility(View.VISIBLE);
        rightUpBtn = (DratetoButton) title.findViewWithTag("BtnZoomDown");
        ViewGroup.LayoutParams params = rightUpBtn.getLayoutParams();
        params.width = (int) (UICalculator.getWidth(context) / 10.0F);
        rightUpBtn.setText(R.string.BtnPageUp);
        // Paging back clears the sort, marks the next reply as the new original order, moves one
        // page and queries again.
        rightUpBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both buttons are disabled until the reply re-enables them through
                // switchTopRightButtonStatus.
                rightUpBtn.setEnabled(false);
                rightDnBtn.setEnabled(false);
                setTitleStatus(null, false);
                isOrignal = true;
                originalPositionList = null;

                // startIndex is decremented before sendTelegram, so the request uses the new page
                // offset.
                startIndex--;
                handler.sendEmptyMessageDelayed(HANDLER_LISTVIEW_RESET, 500);
                handler.removeCallbacksAndMessages(null);
                handlerSmallNcData.removeCallbacksAndMessages(null);
                // The reset and the chart queue are cleared just before sending.
                sendTelegram();
            }
        });
        rightDnBtn = (DratetoButton) title.findViewWithTag("BtnZoomUp");
        params = rightDnBtn.getLayoutParams();
        params.width = (int) (UICalculator.getWidth(context) / 10.0F);
        rightDnBtn.setText(R.string.BtnPageDown);
        rightDnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rightUpBtn.setEnabled(false);
                rightDnBtn.setEnabled(false);
                setTitleStatus(null, false);
                isOrignal = true;
                originalPositionList = null;

                // Paging forward mirrors paging back with startIndex incremented.
                startIndex++;
                handler.sendEmptyMessageDelayed(HANDLER_LISTVIEW_RESET, 500);
                handler.removeCallbacksAndMessages(null);
                handlerSmallNcData.removeCallbacksAndMessages(null);
                sendTelegram();
            }
        });
        // Both start disabled; HANDLER_TOP_RIGHT_ENABLE sets them for the current page.
        rightUpBtn.setEnabled(false);
        rightDnBtn.setEnabled(false);
    }

    /**
     * switchFinanceListMode cycles the stored FinanceListMode 0, 1, 2, 0 and reopens the list with
     * the same config and Back set to false.
     */
    private void switchFinanceListMode() {

        SharePreferenceManager manager = new SharePreferenceManager(context);
        manager.loadPreference();
        // A missing preference counts as mode 0, so the first switch stores 1.
        int financeListMode = manager.getInt("FinanceListMode", 0);
        if (financeListMode == 0) {
            manager.putInt("FinanceListMode", 1);
        } else if (financeListMode == 1) {
            manager.putInt("FinanceListMode", 2);
        } else {
            manager.putInt("FinanceListMode", 0);
        }

        Bundle bundleManager = new Bundle();
        bundleManager.putString("FunctionType", "EventManager");
        bundleManager.putString("FunctionEvent", "FinanceListManager");
        // configBundle is created when absent so the reopened list always gets a Custom flag.
        if (configBundle == null) {
            configBundle = new Bundle();
        }
        configBundle.putBoolean("Back", false);
        configBundle.putBoolean("Custom", configBundle.getBoolean("Custom", false));
        bundleManager.putBundle("Config", configBundle);

        host.doFunctionEvent(bundleManager);
    }

    /**
     * switchToListColumnEdit opens the column editor and marks isColumnSortEdit so the third
     * column resets when the list view is rebuilt.
     */
    private void switchToListColumnEdit() {
        SharePreferenceManager manager = new SharePreferenceManager(context);
        manager.loadPreference();
        // Multiple mode means the stored list mode is 0.
        boolean isMultiMode = manager.getInt("FinanceListMode", 0) == 0;
        isColumnSortEdit = true;
        Bundle bundleManager = new Bundle();
        bundleManager.putString("FunctionType", "EventManager");
        bundleManager.putString("FunctionEvent", "FinanceListColumn");
        Bundle config = new Bundle();
        config.putString("functionName", properties.getProperty("FinanceListColumn"));
        config.putString("functionID", "FinanceListColumn");
        config.putBoolean("MutipleMode", isMultiMode);
        bundleManager.putBundle("Config", config);
        host.doFunctionEvent(bundleManager);
    }

    /**
     * 更新FinanceListManager標題列右上角的按鈕狀態<br>
     * 當startIndex為0或totalPage-1時 Disable對應的按鈕<br>
     * 其他狀況全開按鈕
     */
    private void switchTopRightButtonStatus() {
        // With 3 pages, page 0 disables Up, page 2 disables Down and page 1 enables both. It runs
        // only when total exceeds len, so there are at least 2 pages.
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
     * 更新當前的index
     */
    private void updatePositionList() {
        // mPosition is emptied and refilled below, keeping it in step with mPositionList.
        if (mPosition != null) {
            mPosition.clear();
        }
        // Custom mode reuses its code array; other modes allocate one for the sorted size.
        if (configBundle.getBoolean("Custom", false)) {
            if (mPositionList == null) {
                mPositionList = new String[mCustomItemData.size()];
            }
        } else {
            mPositionList = new String[mSortData.size()];
        }
        // Count 0 copies the original codes back in order, looping over the custom item count or
        // the mItemData size.
        if (titleTapCount == 0) {
            for (int i = 0; i < (configBundle.getBoolean("Custom", false) ? mCustomItemData.size() : mItemData
                    .size()); i++) {
                mPosition.putInt(originalPositionList[i], i);
                mPositionList[i] = originalPositionList[i];
            }
            // The global tab also rebuilds mItemData from the last reply because setTitleStatus
            // does not restore it.
            if (isGlobal) {
                mItemData.clear();
                for (int i = 0; i < tempItemData.size(); i++) {
                    mItemData.add(tempItemData.get(i));
                }
            }
        } else {
            // If mPositionList is still the same array as originalPositionList, a new array is
            // made so the sorted codes do not overwrite the saved original order.
            if (mPositionList == originalPositionList) {
                mPositionList = new String[mSortData.size()];
            }
            // The sorted codes and their new row indexes are written from mSortData.
            for (int i = 0; i < mSortData.size(); i++) {
                mPosition.putInt(mSortData.get(i).code, i);
                mPositionList[i] = mSortData.get(i).code;
            }
        }
    }

    @Override
    protected void setupTendyButton() {
        TendyButton.setImageResource(R.drawable.tendy_info);
        TendyButton.setAlpha(120); //圖片透明度
        // The button sends the comma-joined codes of the current list through
        // TradeImpl.other.setTendy.
        TendyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = getStr();
                TradeImpl.other.setTendy(context, 0, message);
            }
        });

        // The floating button is placed at the top right with a y offset of 960.
        WindowManager.LayoutParams params = tendyLayoutParams;
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.y = 960;

    }

    // 接收network廣播, 在onNetworkStatus 取得
    @Override
    protected void onNetworkStatus(NetworkStatus status) {
        // Status 0 resends the current query; any other status only hides the progress dialog.
        if (status.status == 0) {
            sendTelegram();
        } else {
            host.dismissProgressDialog();
        }
    }

    @Override
    public String getShortCutCode() {
        // Custom mode returns "GID_" plus the stored gid, for example "GID_2".
        if (configBundle.getBoolean("Custom")) {
            return "GID_" + DBUtility.loadData(context, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
        } else if (configBundle.getBoolean("Internation")) {
            // The international list has a fixed shortcut code; every other mode uses the base
            // code.
            return "MENU_I6";
        }
        return super.getShortCutCode();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The strip scroll is posted 200 ms later, after onCreateView has filled the strip and set
        // scrollToPosition.
        handler.sendEmptyMessageDelayed(HANDLER_SCROLL_TITLE_TO_POSITION, 200);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Custom mode, or any request code other than 101: request 100 redraws the rows, and
        // everything else arms the add-custom dialog callbacks.
        if (configBundle.getBoolean("Custom") || requestCode != 101) {
            if (requestCode == 100) {
                dataAdapter.notifyDataSetChanged();
            } else {
                // The callbacks show or hide progress and open AddCustomList with the chosen
                // items.
                AddCustomDialogUtility.setOnListener(activity, new AddCustomDialogUtility.AddCustomInteface() {
                    @Override
                    public void showProgressBar() {
                        host.showProgressDialog();
                    }

                    @Override
                    public void dismissProgressBar() {
                        host.dismissProgressDialog();
                    }

                    @Override
                    public void changeToAddCustomList(ArrayList<STKItem> items) {
                        Bundle customData = new Bundle();
                        customData.putString("FunctionType", "EventManager");
                        customData.putString("FunctionEvent", "AddCustomList");
                        Bundle config = new Bundle();
                        config.putParcelableArrayList("ItemSet", items);
                        customData.putBundle("Config", config);
                        host.doFunctionEvent(customData);
                    }
                });
            }
        } else {
            // Request 101 outside custom mode opens AddCustomList with the current items, or shows
            // a wait message before the first load.
            if (null == mItemData) {
                ToastUtility.showMessage(context, properties.getProperty("DATA_LOADING_PLEASE_WAIT"));
                return;
            }
            // The add request carries mItemData as the item set.
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "AddCustomList");
            Bundle config = new Bundle();
            config.putParcelableArrayList("ItemSet", mItemData);
            bundle.putBundle("Config", config);
            host.doFunctionEvent(bundle);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes an open left part, the same way a close gesture does, and
                // consumes the key.
                if (isTouchName) {
                    isTouchName = !isTouchName;
                    descriptionArrow.setVisibility(View.GONE);
                    nameArrow.setVisibility(View.VISIBLE);
                    scrollerCompatLeftMenu.startScroll(0, 0, (int) (UICalculator.getWidth(activity) * 3 / 4), 0, 1500);
                    if (PhoneInfo.sdkVersionCode >= 17) {
                        expandableListView.invalidateViews();
                    }
                    return true;
                } else {
                    // Otherwise pushes and every queue are cleared before leaving, so no callback
                    // touches the old views.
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
        // Other keys go to the base fragment.
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Row and data layouts compute their sizes from the screen size before any view is built.
        float screenWidth = UICalculator.getWidth(activity);
        float screenHeight = UICalculator.getHeight(activity);
        FinanceRowLayout.calcSize(activity, screenWidth, screenHeight);
        FinanceDataLayout.calcSize(activity, screenWidth, screenHeight);

        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        // tabIndex comes from the arguments; getInt returns 0 when the key is absent.
        if (arguments != null && arguments.getInt("tabIndex") >= 0) {
            tabIndex = arguments.getInt("tabIndex");
        } else {
            tabIndex = 0;
        }
        // A fresh start builds empty maps and reads the page size; a restore takes them from the
        // saved state.
        if (savedInstanceState == null) {
            mPositionTW = new Bundle();
            mPosition = new Bundle();
            mCustomItemData = new Bundle();
            // The column keys come from STKItemUtility for list type 1.
            mColumnName = STKItemUtility.getCustomColumnNameV3(activity, 1);
            // Only custom mode needs a sound player and sound list.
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

            // getProperty is tried first and a raw get is the fallback; Integer.parseInt then
            // needs a number.
            try {
                len1 = configProperties.getProperty("ListCount");
            } catch (Exception e) {
                len1 = (String) configProperties.get("ListCount");
            }

            this.len = Integer.parseInt(len1);
            this.startIndex = 0;
            this.isUSQuote = arguments.getBoolean("isUSQuote");
            this.ncDatas = new ArrayList();
        } else {
            // On restore the sound player is built again, because it is not saved.
            if (arguments.getBoolean("Custom", false) && mSoundPlay == null) {
                mSoundPlay = new SoundPlayV3(activity);
            }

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

        isSliding = false;
        isPulling = false;
        isRefreshing = false;
        // The pull limit and release distance are fractions of the screen height; a 1920 px screen
        // gives 128 and 80.
        MAX_PULL_DOWN_DISTANCE = (int) (UICalculator.getHeight(activity) / 15);
        PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE = (int) (UICalculator.getHeight(activity) / 24);
        // With three columns scrollerMaxColumn is 0.
        scrollerMaxColumn = mIColumnNum - 3;
        titleArrowSize = (int) UICalculator.getRatioWidth(activity, 48) / 3;
        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(activity);
        sharePreferenceManager.loadPreference();

        // The description tag setting is read from preferences with a default of false.
        onStockDescriptionTagSetting = sharePreferenceManager.getBoolean("StockDescriptionTagSetting", false);
        COLUMN_TITLE_TEXT_COLOR = SkinUtility.getColor(SkinKey.A04);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);
        // isGlobal is reset before the tab code is checked again.
        isGlobal = false;
        mColumnName = STKItemUtility.getCustomColumnNameV3(activity, 1);
        // Returning from the column editor resets the third column to the first cycling column.
        if (isColumnSortEdit) {
            isColumnSortEdit = false;
            mColumnThreeIndex = 2;
        }
        // hasChart is recomputed from the current column keys each time the view is built.
        hasChart = false;

        // Any "SMALL_NC" key turns on the chart request.
        for (String chartColumn : mColumnName) {
            if (chartColumn.equals("SMALL_NC")) {
                hasChart = true;
            }
        }

        // The bottom menu is set up and enabled for every mode.
        function.setBottomMenu();
        function.setBottomMenuEnable(true);
        // International mode picks the market from the tab's code and writes it, with the tab
        // name, into the arguments.
        if (arguments.getBoolean("Internation", false)) {

            functionIDs = configProperties.getProperty("INTERNATIONAL_Code").split(",");
            menuNames = configProperties.getProperty("INTERNATIONAL_Name").split(",");
            menuCodes = configProperties.getProperty("INTERNATIONAL_Code").split(",");

            arguments.putString("MarketType", functionIDs[tabIndex]);
            arguments.putString("FunctionName", menuNames[tabIndex]);

            // "0502" marks the global tab and "0504" the "0504" tab; other codes clear both flags.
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
            // "0501" sets comeFromeInternational; no branch clears it.
            if (functionIDs[tabIndex].equals("0501")) {
                comeFromeInternational = true;
                internationalGroupCode = "0501";
            }
        }
        // Four columns fill the screen width: one for names and three for data.
        mColumnWidth = (int) (UICalculator.getWidth(activity) / 4.0F);
        layout_2 = inflater.inflate(R.layout.fragment_finance_list_manager_v3, container, false);
        layout_2.findViewById(R.id.finance_list_manager_main_layout).getLayoutParams().width = (int) UICalculator.getWidth(activity);
        layout_2.setBackgroundColor(Color.BLACK);
        mainBody = (RelativeLayout) layout_2.findViewById(R.id.finance_list_manager_main_body);
        header = (LinearLayout) layout_2.findViewById(R.id.finance_list_manager_header);
        // The pull header is an eighth of the screen tall and four columns wide, with a
        // quarter-column spinner.
        header.getLayoutParams().height = (int) (UICalculator.getHeight(activity) / 8);
        header.getLayoutParams().width = mColumnWidth * 4;

        ProgressBar progressBar = (ProgressBar) header.findViewById(R.id.finance_list_maamger_header_progressbar);
        LinearLayout.LayoutParams progressBarLayoutParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
        progressBarLayoutParams.width = mColumnWidth / 4;
        progressBarLayoutParams.height = mColumnWidth / 4;
        progressBar.setLayoutParams(progressBarLayoutParams);
        // The header text fits in two columns.
        UICalculator.setAutoText((TextView) header.findViewById(R.id.finance_list_maamger_header_text), messageProperties.getProperty("PULL_REFRESH_HEADER_PULL_TO_UPDATE", "下拉可刷新"), mColumnWidth * 2, UICalculator.getRatioWidth(activity, 14));

        // Custom mode marks IS_CUSTOM, builds placeholder rows, loads group names and ids, and
        // starts the sound player.
        if (arguments.getBoolean("Custom", false)) {
            AppInfo.info.putBoolean("IS_CUSTOM", true);
            setDefaultData();

            mCustomGroupName = CustomStockUtilityV2.getListNameTable(activity, EnumSet.CustomListType.ALL);
            ArrayList<String> gids = CustomStockUtilityV2.getGidArray(activity, EnumSet.CustomListType.ALL);
            // mGidArray keeps the gid order used by the tab strip and the chooser.
            mGidArray = gids.toArray(new String[gids.size()]);
            if (mSoundPlay != null)
                mSoundPlay.start();
        } else {
            // International tabs load their stored name lists, and queryTW filters and orders rows
            // by mShowInternational.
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

            // Non-custom modes start with an empty mItemData.
            if (mItemData == null) {
                mItemData = new ArrayList();
            }

            if (mItemData.size() > 0) {
                mItemData.clear();
            }

            // The market type comes from the arguments, written there by the international branch
            // when needed.
            if (arguments.containsKey("MarketType")) {
                try {
                    marketType = arguments.getString("MarketType");
                } catch (Exception e) {
                    marketType = (String) arguments.get("MarketType");
                }
            }


            if (arguments.containsKey("isOverSea")) {
                isOverSea = arguments.getBoolean("isOverSea");
            }

            // A missing or unreadable switch leaves cross exchange off.
            String crossExchageDefaultSwitch = null;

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
            // A progress dialog shows until the first reply.
            function.showProgressDialog();
        }

        // A missing setting parses as false, so names do not flash by default.
        String nameSetting = DBUtility.loadData(activity, "FlashingItemNameSetting");

        try {
            flashingNameColumn = Boolean.parseBoolean(nameSetting);
        } catch (Exception e) {
            flashingNameColumn = false;
        }

        // Setup order matters. initScrollTitle needs the group or menu arrays, initActionBar needs
        // the title from setActionBar, initScroller needs the header and creates titleRight, and
        // createColumn then fills titleName and titleRight.
        initScrollTitle();
        setActionBar(inflater, container);
        initActionBar();
        initScroller();
        createColumn();

        // The custom chooser list and its dialog are built only once per fragment.
        if (arguments.getBoolean("Custom", false)) {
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
                    // The dialog shows the chooser list with a Back button that only closes it.
                    alertDialog = (DratetoDialog) DialogUtility.showCustomAlertDialog(activity).setView(listviewCustomGroup).setNegativeButton(messageProperties.getProperty("BACK", ""), null).create();
                }
            }
        }

        // A video view is shown in custom mode when CommonInfo.prodID equals "MTK" ignoring case
        // and video is on.
        if (CommonInfo.prodID.equalsIgnoreCase("MTK")) {
            if (arguments.getBoolean("Custom")) {
                if (CommonInfo.VideoShow) {
                    VideoUtility.getInstance().ShowVideoView(activity);
                }
            }
        }
        ((FinanceRowLayout) layout_2.findViewById(R.id.finance_list_manager_main_title)).scrollTo(isTouchName ? 0 : (int) (UICalculator.getWidth(activity) * 3 / 4), 0);

        // Without isScrollTo the data title moves by scrollXPos; otherwise it moves to it.
        if (!isScrollTo) {
            titleRight.scrollBy(scrollXPos, 0);
        } else {
            titleRight.scrollTo(scrollXPos, 0);
        }

        // This runs after SET_ADTAPTER because it is queued later.
        handler.sendEmptyMessage(RECOVERY_Y_POSITION);
        // The rebuilt view starts without sort arrows, and the third title shows its current
        // label.
        setTitleStatus(null, false);
        handler.sendEmptyMessage(HANDLER_UPDATE_COLUMNTHREE);
        return layout_2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The delay hint is switched off.
        function.switchDelayHint(false);
        mIsChangeStockDetail = false;
        // Custom mode stops and empties the sound player and forgets that sound settings changed.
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

        // Pushes stop and the observer is removed before the queues are cleared.
        deregisterMarketProduct();
        NetworkManager.getInstance().removeObserver(callbackPush);

        // Every handler queue is emptied so no delayed message touches the destroyed views.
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
        // Flags go back to their start values so the next view loads fresh.
        isItemClicked = true;
        isOrignal = true;

        // Marking every slice "NO" makes the next custom reply feed the sound list again.
        if (matketStocks != null) {
            for (int i = 0; i < matketStocks.length; i++) {
                matketStocks[i][2] = "NO";
            }
        }
        isEditButtomCanClick = true;

        function.dismissProgressDialog();
    }

    /**
     * onDetach resets the first-load flags as onDestroyView does.
     */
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
        // onPause drops pending chart updates and push marks.
        if (handlerSmallNcData.hasMessages(0)) {
            handlerSmallNcData.removeMessages(0);
        }

        handlerSmallNcData.removeCallbacksAndMessages(null);
        if (smallNC_stkitem != null) {
            smallNC_stkitem.clear();
        }
        // Video resume is turned off unless the detail screen switch set mIsChangeStockDetail.
        if (!mIsChangeStockDetail) {
            VideoUtility.getInstance().VideoOnResume(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A 60-second empty message is queued once; handlerSmallNcData ignores it because it has
        // no obj.
        if (!handlerSmallNcData.hasMessages(0)) {
            canUpdateNC = true;
            handlerSmallNcData.sendEmptyMessageDelayed(0, 1000 * 60);
        }

        VideoUtility.getInstance().VideoOnResume(true);

        // Custom mode always queries; market pages query only while their server is connected.
        if (arguments.getBoolean("Custom", false)) {
            sendTelegram();
        } else if (marketType != null) {
            if (isOverSea && NetworkManager.getInstance().isConnect("E")) {
                sendTelegram();
            } else if (NetworkManager.getInstance().isConnect(PublishTelegram.getInstance().getServerNameFromMarketType(marketType, true))) {
                sendTelegram();
            }
        }
        // The floating button is set up in custom mode when the trade account asks for it.
        if (TradeImpl.accInfo.getTendyInfo()) {
            if (arguments.getBoolean("Custom", false)) {
                initTendyView();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("ColumnName", mColumnName);
        outState.putBundle("PositionTW", mPositionTW);
        outState.putBundle("mCustomItemData", mCustomItemData);
        outState.putBundle("Position", mPosition);
        // The sound list is saved as a Serializable and read back with getParcelableArrayList.
        outState.putSerializable("SoundData", mSoundData);

        outState.putBoolean("isScrollTo", isScrollTo);
        outState.putInt("scrollYPos", scrollYPos);
        outState.putInt("scrollYTop", scrollYTop);
        outState.putInt("scrollXPos", scrollXPos);
        outState.putBoolean("isTouchName", isTouchName);
        outState.putBoolean("enablePullDown", enablePullDown);
        // The tap count and sorted title are saved too.
        outState.putInt("titleTapCount", titleTapCount);
        outState.putString("titleTag", titleTag);

        outState.putInt("total", total);
        outState.putInt("count", count);
        outState.putInt("len", len);
        outState.putInt("startIndex", startIndex);
        outState.putInt("totalPage", totalPage);
        outState.putBoolean("isUSQuote", isUSQuote);
        outState.putParcelableArrayList("ncDatas", ncDatas);
    }//为了点击 Custom 后不可下拉的，在切换自选分组标题时，设置回 false

    /**
     * The two-argument form never marks a sort edit.
     */
    private void setTitleStatus(String titleTag,boolean isBuyOrSell){
        setTitleStatus(titleTag,isBuyOrSell,false);
    }

    /**
     * This list always asks for the add-stock page change.
     */
    @Override
    public boolean isNeedChangeAddStockPage() {
        return true;
    }

    /**
     * compare
     *
     * @param dataA first value, 0 when not numeric
     * @param dataB second value, 0 when not numeric
     * @param isAscending true for ascending order
     * @param marketType  1: divide dataA by 1000, 2: divide dataB by 1000, 3: divide both
     * @return comparison result
     */
    private int compareDouble(String dataA, String dataB, boolean isAscending, int marketType) {
        // flag stays 0 when comparison fails.
        int flag = 0;
        try {
            // Values that do not parse count as 0, so "--" sorts like zero.
            Double a = 0.0;
            try {
                a = Double.parseDouble(dataA);
            } catch (Exception e) {
            }
            Double b = 0.0;
            try {
                b = Double.parseDouble(dataB);
            } catch (Exception e) {
            }
            // Values from market "06" are divided by 1000. Case 1 scales the first value, 2 the
            // second, 3 both.
            if (marketType == 1) a = a / 1000;
            if (marketType == 2) b = b / 1000;
            if (marketType == 3) {
                a = a / 1000;
                b = b / 1000;
            }

            // Ascending compares a to b; descending swaps them.
            if (isAscending) {
                flag = a.compareTo(b);
            } else {
                flag = b.compareTo(a);
            }
        } catch (Exception e) {
            flag = 0;
        }
        return flag;
    }

    /**
     * sort data for sort status
     */
    public void sortData(final String keyword, final boolean ascending) {
        // mSortData is reused across sorts.
        if (mSortData == null) {
            mSortData = new ArrayList<STKItem>();
        } else {
            mSortData.clear();
        }

        // Custom mode copies items in the current mPositionList order; other modes copy mItemData.
        if(this.config.getBoolean("Custom",false)){
            for(int i = 0; i < mCustomItemData.size(); i++){
                STKItem stkitem = mCustomItemData.getParcelable(mPositionList[i]);
                this.mSortData.add(stkitem);
            }
        }else{
            for (int i = 0; i < mItemData.size(); i++) {
                this.mSortData.add(mItemData.get(i));
            }
        }

        // The comparator picks the field by column key and compares it as a number through
        // compareDouble.
        Collections.sort(this.mSortData, new Comparator<STKItem>() {

            @Override
            public int compare(STKItem arg0, STKItem arg1) {
                if (keyword.equals("DEAL")) {  //For deal
                    return compareDouble(arg0.deal, arg1.deal, ascending);
                } else if (keyword.equals("UPDN_PRICE")) {  //For updnPrice
                    // Up/down prices get a sign from the flag: "*" or "+" keeps the value, "/" or
                    // "-" negates it. For example, "1.5" with "-" becomes "-1.5".
                    String upDnPriceA = "--";
                    if (arg0.upDnPrice != null && !arg0.upDnPrice.equals("--")) {
                        if (arg0.upDnFlag.equals("*") || arg0.upDnFlag.equals("+")) {
                            upDnPriceA = arg0.upDnPrice;
                        } else if (arg0.upDnFlag.equals("/") || arg0.upDnFlag.equals("-")) {
                            upDnPriceA = "-" + arg0.upDnPrice;
                        } else {
                            upDnPriceA = "--";
                        }
                    } else {
                        upDnPriceA = arg0.upDnPrice != null ? arg0.upDnPrice : "--";
                    }
                    // For the second item an unknown flag leaves "--", which compares as 0.
                    String upDnPriceB = "--";
                    if (arg1.upDnPrice != null && !arg1.upDnPrice.equals("--")) {
                        if (arg1.upDnFlag.equals("*") || arg1.upDnFlag.equals("+")) {
                            upDnPriceB = arg1.upDnPrice;
                        } else if (arg1.upDnFlag.equals("/") || arg1.upDnFlag.equals("-")) {
                            upDnPriceB = "-" + arg1.upDnPrice;
                        }
                    } else {
                        upDnPriceB = arg1.upDnPrice != null ? arg1.upDnPrice : "--";
                    }
                    return compareDouble(upDnPriceA, upDnPriceB, ascending);
                } else if (keyword.equals("RANGE")) {
                    // Ranges drop everything from "%" on, so "2.3%" becomes "2.3", and then take
                    // the same sign rule.
                    String rangeA = "--";
                    if (arg0.range.indexOf("%") > -1) {
                        rangeA = arg0.range.substring(0, arg0.range.indexOf("%"));
                    } else {
                        rangeA = arg0.range;
                    }
                    if (rangeA != null && !rangeA.equals("--")) {
                        if (arg0.upDnFlag.equals("*") || arg0.upDnFlag.equals("+")) {
                            rangeA = rangeA;
                        } else if (arg0.upDnFlag.equals("/") || arg0.upDnFlag.equals("-")) {
                            rangeA = "-" + rangeA;
                        }
                    } else {
                        rangeA = rangeA != null ? rangeA : "--";
                    }
                    String rangeB = "--";
                    if (arg1.range.indexOf("%") > -1) {
                        rangeB = arg1.range.substring(0, arg1.range.indexOf("%"));
                    } else {
                        rangeB = arg1.range;
                    }
                    if (rangeB != null && !rangeB.equals("--")) {
                        if (arg1.upDnFlag.equals("*") || arg1.upDnFlag.equals("+")) {
                            rangeB = rangeB;
                        } else if (arg1.upDnFlag.equals("/") || arg1.upDnFlag.equals("-")) {
                            rangeB = "-" + rangeB;
                        }
                    } else {
                        rangeB = rangeB != null ? rangeB : "--";
                    }
                    return compareDouble(rangeA, rangeB, ascending);
                } else if (keyword.equals("BUY")) {     //For buy
                    return compareDouble(arg0.buy, arg1.buy, ascending);
                } else if (keyword.equals("SELL")) {    //For sell
                    return compareDouble(arg0.sell, arg1.sell, ascending);
                } else if (keyword.equals("STARTDAY")) {
                    // Market "06" start-day values are divided by 1000. The local marketType hides
                    // the field of that name.
                    int marketType = 0;
                    if (arg0.marketType.equals("06")) {
                        marketType = 1;
                    }
                    if (arg1.marketType.equals("06")) {
                        marketType = 2;
                    }
                    if (arg0.marketType.equals("06") && arg1.marketType.equals("06")) {
                        marketType = 3;
                    }
                    return compareDouble(arg0.startDay, arg1.startDay, ascending, marketType);
                } else if (keyword.equals("VOLUME")) {
                    // For type "ZZ" the buy field stands in for volume.
                    String volumeA = arg0.type != null && arg0.type.equals("ZZ") ? arg0.buy : arg0.volume;
                    String volumeB = arg1.type != null && arg1.type.equals("ZZ") ? arg1.buy : arg1.volume;
                    int marketType = 0;
                    if (arg0.marketType.equals("06")) {
                        marketType = 1;
                    }
                    if (arg1.marketType.equals("06")) {
                        marketType = 2;
                    }
                    if (arg0.marketType.equals("06") && arg1.marketType.equals("06")) {
                        marketType = 3;
                    }
                    return compareDouble(volumeA, volumeB, ascending, marketType);
                } else if (keyword.equals("CB_VOLUME")) {
                    // Buy and sell volumes use the same "06" scaling as volume.
                    int marketType = 0;
                    if (arg0.marketType.equals("06")) {
                        marketType = 1;
                    }
                    if (arg1.marketType.equals("06")) {
                        marketType = 2;
                    }
                    if (arg0.marketType.equals("06") && arg1.marketType.equals("06")) {
                        marketType = 3;
                    }
                    return compareDouble(arg0.cBVolume, arg1.cBVolume, ascending, marketType);
                } else if (keyword.equals("CS_VOLUME")) {
                    int marketType = 0;
                    if (arg0.marketType.equals("06")) {
                        marketType = 1;
                    }
                    if (arg1.marketType.equals("06")) {
                        marketType = 2;
                    }
                    if (arg0.marketType.equals("06") && arg1.marketType.equals("06")) {
                        marketType = 3;
                    }
                    return compareDouble(arg0.cSVolume, arg1.cSVolume, ascending, marketType);
                } else if (keyword.equals("HI")) {       //For hi
                    return compareDouble(arg0.hi, arg1.hi, ascending);
                } else if (keyword.equals("LOW")) {     //For low
                    return compareDouble(arg0.low, arg1.low, ascending);
                } else if (keyword.equals("OPEN")) {    //For open
                    return compareDouble(arg0.open, arg1.open, ascending);
                } else if (keyword.equals("FLAP")) {
                    // Flap values drop their "%" before comparing, without a sign.
                    String flapA = "--";
                    if (arg0.flap.indexOf("%") > -1) {
                        flapA = arg0.flap.substring(0, arg0.flap.indexOf("%"));
                    } else {
                        flapA = arg0.flap;
                    }
                    String flapB = "--";
                    if (arg1.flap.indexOf("%") > -1) {
                        flapB = arg1.flap.substring(0, arg1.flap.indexOf("%"));
                    } else {
                        flapB = arg1.flap;
                    }
                    return compareDouble(flapA, flapB, ascending);
                } else if (keyword.equals("YCLOSE")) {     //For yClose
                    return compareDouble(arg0.yClose, arg1.yClose, ascending);
                } else if (keyword.equals("DATE")) {     //For Date
                    // Dates compare as strings.
                    if (ascending) {
                        return arg0.date.compareTo(arg1.date);
                    } else {
                        return arg1.date.compareTo(arg0.date);
                    }
                } else if (keyword.equals("SMALL_NC")) {
                    // The chart column compares equal, keeping the current order.
                    return 0;
                } else {
                    return -79979;
                }
            }
        });

        // Outside custom mode the sorted order replaces mItemData in place; custom order reaches
        // the rows through updatePositionList.
        if(!config.getBoolean("Custom",false)){
            mItemData.clear();
            for (int i = 0; i < mSortData.size(); i++) {
                mItemData.add(mSortData.get(i));
            }
        }
    }

    /**
     * onTitleClick switches the list for a tab. Custom switches group in place; hot and
     * international open a new list through host.
     */
    public boolean onTitleClick(int tag) {
        // Push marks are dropped because the rows are about to change.
        if (smallNC_stkitem != null) smallNC_stkitem.clear();
        // The custom path runs the same steps as the chooser's child click, keyed by tab index.
        if (config.getBoolean("Custom", false)) {
            customIndex = tag;
            // Pushes stop before the gid changes.
            canPush = false;
            gid = mGidArray[customIndex];//為了讓下面的方法取到正確的點出 Custom 的 gid
            DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, gid);
            ((TextView) title.findViewById(R.id.text)).setText(mCustomGroupName.getString(gid));

            SharePreferenceManager p = new SharePreferenceManager(activity);
            p.loadPreference();
            // The strip offset to remember is 0 for the first tab. Otherwise it is the chosen
            // group name's length times (tag - 1) times the ratio width 14; for example, a
            // 5-character name on tab 3 gives 5 * 2 * 14 = 140.
            if (tag == 0) {
                p.putInt(SharePreferenceKey.FINANCE_LIST_V3_GROUP_TITLE_X, 0);
            } else {
                p.putInt(SharePreferenceKey.FINANCE_LIST_V3_GROUP_TITLE_X, (int) (mCustomGroupName.getString(gid).length() * (tag - 1) * UICalculator.getRatioWidth(activity, 14)));
            }
            //Key(群的GID)+Value(gid设定list)
            this.originalPositionList = this.mPositionList = CustomStockUtilityV3.getCustomList(this.activity).getStringArray(gid);
            // Pull-down is turned off until the new group's placeholders turn it back on.
            enablePullDown = false;
            expandableListView.setPullDownEnable(false);
            // setDefaultData reads the gid just saved, then queryCustomStock fills the new rows.
            setDefaultData();
            queryCustomStock(true);
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            setTitleStatus(null, false);
        } else if(config.getBoolean("Hot", false)){
            // The hot tab opens a new list whose market type is "HT" plus the hot tab id plus the
            // sub code.
            tabID =config.getString("HotTab");
            Bundle config = new Bundle();
            Bundle stockInfo = new Bundle();
            config.putString("FunctionType", "EventManager");
            this.hotSubCodes=configProperties.getProperty("HOT_SUB_Code").split(",");
            this.hotSubNames=configProperties.getProperty("HOT_SUB_Name").split(",");

            stockInfo.putString("MarketType", "HT" + tabID + hotSubCodes[tag]);
            stockInfo.putString("FunctionName", hotSubNames[tag]);
            stockInfo.putString("HotTab", tabID);
            stockInfo.putBoolean("Hot", true);

            config.putString("FunctionEvent", "FinanceListManager");
            config.putBundle("Config", stockInfo);
            // Back false is set on stockInfo after it was put into config.
            stockInfo.putBoolean("Back",false);
            host.doFunctionEvent(config);
        }
        else {

            // International tabs save the chosen index, recolor tabs and underlines through their
            // tags, and reopen the list for that market.
            tabIndex = tag;
            SharePreferenceManager p = new SharePreferenceManager(activity);
            p.loadPreference();
            p.putInt("INTERNATION_TAB_INDEX",tabIndex);
            // Each tab is found by its tag, so the loop length must match the tab count.
            for(int i=0;i<menuNames.length;i++){
                if(i==tabIndex){
                    ((TextView)layout_2.findViewWithTag("tabindex1"+i)).setTextColor(0xFF01ABFB);
                    layout_2.findViewWithTag("tabindex2"+i).setVisibility(View.VISIBLE);
                }else{
                    ((TextView)layout_2.findViewWithTag("tabindex1"+i)).setTextColor(COLUMN_TITLE_TEXT_COLOR);
                    layout_2.findViewWithTag("tabindex2"+i).setVisibility(View.INVISIBLE);
                }
            }
            // The progress dialog shows until the new list loads.
            host.showProgressDialog();
            Bundle config = new Bundle();
            Bundle stockInfo = new Bundle();
            config.putString("FunctionType", "EventManager");
            stockInfo.putString("MarketType",functionIDs[tabIndex]);
            stockInfo.putString("FunctionName", menuNames[tabIndex]);
            stockInfo.putBoolean("Internation", true);
            stockInfo.putInt("tabIndex", tabIndex);

            // The "0502" tab also passes Global true.
            if (functionIDs[tabIndex].equals("0502")) {
                stockInfo.putBoolean("Global", true);
            }
            config.putString("FunctionEvent", "FinanceListManager");
            stockInfo.putBoolean("Back",false);
            config.putBundle("Config", stockInfo);
            host.doFunctionEvent(config);
        }

        return true;
    }

    /** shows the common menu on a long click of a stock row **/
    class OnSTKLongClickListener implements View.OnLongClickListener {
        /**
         * groupPosition and the horn icon are handed on to the menu actions; gsn holds the
         * timestamp of the delete request.
         */
        private int groupPosition;
        ImageView imageView;
        STKItem stkItem;
        private String gsn = "";

        public OnSTKLongClickListener(STKItem stkItem, ImageView imageView, int groupPosition) {
            this.stkItem = stkItem;
            this.imageView = imageView;
            this.groupPosition = groupPosition;
        }

        @Override
        public boolean onLongClick(View view) {
            // When the config entry is "N" the long click is consumed but no menu opens.
            if (configProperties.getProperty("ENABLE_LONGCLICK_SUBMENU", "").equals("N"))
                return true;

            // The common menu is built for this item.
            DratetoPopwindow.getCommonMenu(activity, stkItem, host, config);
            DratetoPopwindow.setCommonMenuListener(new CommonMenuInterface() {
                @Override
                public void onClickCallBack(String action, int gidIndex) {
                    // 刪除自選股的功能在這 ↓↓↓
                    if (action.equals("CUSTOM_DELETE")) {
                        // The remaining codes are joined with a trailing comma, for example
                        // "A,B,".
                        String[] stockCode = CustomStockUtilityV3.getStockCodeArray(activity, gid);
                        StringBuilder stockCodes = new StringBuilder("");
                        for (String s : stockCode) {
                            if (!s.equals(stkItem.code)) {
                                stockCodes.append(s).append(",");
                            }
                        }

                        // editSTK turns the remaining codes into the group string for the current
                        // gid.
                        String gstks = CustomStockUtilityV3.editSTK(FinanceListManagerSimpleV3.this.activity, FinanceListManagerSimpleV3.this.gid, stockCodes.toString());
                        host.showProgressDialog(); // 提前加载框
                        // 設定送出電文的時間
                        gsn = Utility.getPhoneDateTime(NetworkManager.getInstance().datatimeMargin);
                        // Group names are joined with "@" only when group names are editable;
                        // otherwise the name part stays empty.
                        StringBuilder groupName = new StringBuilder();
                        if (CustomStockUtilityV3.isEditMtkGroupName(activity)) {
                            eachGroupName = CustomStockUtilityV3.getCustomStockData(activity).getCustomGroupName(false).split("@");
                            for (String s : eachGroupName) {
                                groupName.append(s).append("@");
                            }
                        } else {
                            groupName.append("");
                        } // END IF 自訂群組啟動條件
                        // Utility.getTrueGstks builds the full group string using the resource
                        // switch, the trade state and the group names.
                        fullGstks = Utility.getTrueGstks(activity.getResources().getBoolean(R.bool.IsOpenEditGroupName) & !CommonInfo.isTrade, gstks, groupName.toString());

                        // A non-null string from TradeImpl replaces both the full and short group
                        // strings.
                        String tradeFullGstks = TradeImpl.other.getFullGstks(fullGstks);
                        if (tradeFullGstks != null) {
                            fullGstks = tradeFullGstks;
                            gstks = tradeFullGstks;
                        }
                        // The delete request goes to server "S"; SetGSTKSCallback gets the group
                        // string, timestamp and item.
                        PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().setGSTKS(activity, CommonInfo.prodID, gsn, fullGstks, CustomStockUtilityV3.getDelStock(activity, gid, stkItem.code)), outerInstance().new SetGSTKSCallback(gstks, gsn, stkItem));

                    } else {
                        // Every other action is handled by Utility.CommonMenuAction with the
                        // current lists.
                        Utility.CommonMenuAction(activity, gid, action, groupPosition, config, mPositionList,
                                mCustomItemData, mItemData,host,stkItem,imageView);
                    } // END IF 刪除自選股的功能 ↑↑↑
                }
            });

            // When an add finishes in custom mode, the target group's tab label shows the done and
            // left counts, found by its "Custom"+index tag.
            BaseCommonAddCustomView.setOnAddCustomListener(new CommonAddCustomInterface() {
                @Override
                public void onAddCustomFinished(String action, int result, STKItem stkitem, String donecount, String leftcount) {
                    if (config.getBoolean("Custom", false)) {
                        ((TextView) scrollViewLinearlayout.findViewWithTag("Custom" + result)).setText(mCustomGroupName.getString(mGidArray[result]) + "(" + donecount + "/" + leftcount + ")");
                    }
                }
            });
            // The long click is always consumed.
            return true;
        }

        /**
         * outerInstance lets the anonymous listener create SetGSTKSCallback, which is an inner
         * class of the fragment.
         */
        final FinanceListManagerSimpleV3 outerInstance() {
            return FinanceListManagerSimpleV3.this;
        }
    }

    /** handles the result of the GSTKS telegram sent after deleting a custom stock **/
    public class SetGSTKSCallback implements ICallback {
        /**
         * gstks, gsn and item come from the delete request.
         */
        private String gstks;
        private String gsn;
        private STKItem item;

        public SetGSTKSCallback(String gstks, String gsn, STKItem item) {
            this.gstks = gstks;
            this.gsn = gsn;
            this.item = item;
        }

        @Override
        public void callback(TelegramData arg0) {
            // Both codes must be zero; otherwise the reply is ignored and the progress dialog
            // stays.
            if (arg0.peterCode == 0 && arg0.gatewayCode == 0) {
                // In custom mode the removed item's sound flag is cleared and the player is
                // updated for its row.
                if (config.getBoolean("Custom")) {
                    STKItem stkItem = mCustomItemData.getParcelable(mPositionList[mPosition.getInt(item.code)]);
                    stkItem.soundOn = false;
                    if(mSoundPlay!=null)
                        mSoundPlay.updateData(mPosition.getInt(item.code),stkItem);
                }

                // The removed code's push mark is dropped.
                if (smallNC_stkitem != null) {
                    smallNC_stkitem.remove(((STKItem) mCustomItemData.getParcelable(mPositionList[mPosition.getInt(item.code)])).code);
                }

                // The handler message carries the item name, group string and gid in obj, with the
                // timestamp under "GSN".
                String[] results = {item.name, gstks, gid};
                Message msg = new Message();
                msg.what = 102;
                msg.obj = results;
                Bundle bundle = new Bundle();
                bundle.putString("GSN",gsn);
                msg.setData(bundle);
                // callBackCustomListHandler only forwards to the base Handler.
                callBackCustomListHandler.sendMessage(msg);
            }
        }

        @Override
        public void callbackTimeout() {
            // A timeout hides the progress dialog and shows a simple alert.
            host.dismissProgressDialog();
            DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
        }
    }

	/**
	 * holder for the alert rows
	 */
	private class ViewAlertHolder {
		/**
		 * The three text views of one alert child row.
		 */
		DratetoTextView alertLabel;
		DratetoTextView alertStatusView;
		DratetoTextView alertDateView;
	}

	/**
	 * this,class is expanable list view data adapter
	 * 
	 * 
	 */
	private class CustomAdapter extends BaseExpandableListAdapter {

		/**
		 * ArrayList<NCData> ncDatas
		 */
		private ArrayList<NCData> ncDatas;
		
		/**
		 * Outside custom mode the groups are customAdapterItemData; custom mode reads
		 * mCustomItemData through mPositionList.
		 */
		private ArrayList<STKItem> customAdapterItemData;

		private View currentView;

		/**
		 * click item event
		 * 
		 * @param position
		 *            position in list
		 */
		private void itemClick(final int position) {

			// When a drawer was open, the tap only closes it.
			if (closeCurrentDrawer()) {
				return;
			}
				// isItemClicked blocks a second tap until the detail screen returns or the view is
				// rebuilt.
				if (isItemClicked) {
					
					// Taps in the first three column widths open details; taps further right cycle
					// the third column.
					if (mIsStockDetailclick) {
	
						isItemClicked = false;
						
						// Error rows do not open details and reopen the gate at once.
						if (((STKItem) dataAdapter.getGroup(position)).error != null) {
							
							isItemClicked = true;
							
							return;
							
						}
						
						// The detail screen gets the whole list and the tapped index so it can
						// move between items.
						Bundle fBundle = new Bundle();
	
						fBundle.putString("FunctionType", "EventManager");
						fBundle.putString("FunctionEvent", "StockDetail");
	
						Bundle configBundle = new Bundle();
						// Custom mode builds the list from mPositionList so its order matches the
						// rows.
						if (config.getBoolean("Custom", false)) {
							ArrayList<STKItem> items = new ArrayList<STKItem>();
						
							for (String key : mPositionList)
								items.add(mCustomItemData.getParcelable(key));
	
							configBundle.putParcelableArrayList("ItemSet", items);
							configBundle.putBoolean("Custom", true);
						} else {
							configBundle.putParcelableArrayList("ItemSet", mItemData);
						}
						configBundle.putInt("ItemPosition", position);
						fBundle.putBundle("Config", configBundle);
	
						functionCallback.doFunctionEvent(fBundle);
					}
					else {
						// The third column cycles through indexes 2 to length - 1. With five keys
						// it goes 2, 3, 4, 2.
						mColumnThreeIndex++;
						if (mColumnThreeIndex >= mColumnName.length) {
							mColumnThreeIndex = 2;
						}
						// Unsorted lists only relabel and redraw. Sorted lists re-sort by the new
						// column, rebuild the maps, and query again or redraw.
						if(titleTapCount == 0) {
							setTitleStatus(mColumnName[mColumnThreeIndex], true);
							// notify data set changed
							handler.sendEmptyMessage(HANDLER_UPDATE_ALERT_DATA);
						}
						else {
							// The three-argument form keeps the cycle from starting a new sort on
							// a different title.
							setTitleStatus(mColumnName[mColumnThreeIndex], false, true);
							updatePositionList();
							if(config.getBoolean("Custom")) {
								queryCustomStock(true);
							} else {
								handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
							}
						}
						// clear the arrow
						handler.sendEmptyMessage(HANDLER_UPDATE_COLUMNTHREE);
					}
				}

		}

		/**
		 * add long click listener
		 * 
		 * @param holder
		 *            item holder
		 * @param currentPosition
		 *            position in list
		 */
		private boolean itemLongClick(final ViewDataHolder holder, final int currentPosition) {
			
			// Long clicks are ignored while pulling, sliding or while the left part is still
			// moving.
			if (!isPulling && !isSliding && scrollerCompatLeftMenu.isFinished()) {

				ImageView imageView;
				
				// The horn icon is used for a visible row, and a throwaway icon otherwise.
				if (currentPosition >= expandableListView.getFirstVisiblePosition() && currentPosition < expandableListView.getFirstVisiblePosition() + expandableListView.getChildCount()) {
					imageView = holder.hornIcon;
				}
				else {
					imageView = new ImageView(activity);
				}
				
				// The menu opens right away through a new listener for this row's item.
				OnSTKLongClickListener li = new OnSTKLongClickListener((STKItem) dataAdapter.getGroup(currentPosition), imageView, currentPosition);
				li.onLongClick(imageView);
				
				return true;
			}
			
			return false;
		}

		/**
		 * get the NCData
		 * 
		 * @param position
		 *            position in list
		 * @return NCData instance
		 */
		private NCData getNCData(final int position) {

			// getNCData returns null when no chart data is held; otherwise it returns the entry at
			// the row index.
			if(ncDatas == null || ncDatas.isEmpty())
				return null;
			
			return ncDatas.get(position);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			// The child is the alert bundle stored under the group's code.
			Bundle childData = (Bundle) getChild(groupPosition, childPosition);
			
			// holder for trade stock items
			final ViewAlertHolder viewHolder;

			// The row views are built and sized once per recycled view; later binds reuse the
			// holder.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.list_item_alert_v2,
						parent, false);
				convertView
						.setBackgroundResource(android.R.drawable.list_selector_background);
				// view holder
				viewHolder = new ViewAlertHolder();

				viewHolder.alertLabel = (DratetoTextView) convertView
						.findViewById(R.id.text_alert_name);

				viewHolder.alertLabel.setGravity(Gravity.CENTER);
				viewHolder.alertLabel.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
				viewHolder.alertLabel.setTextColor(SkinUtility.getColor(SkinKey.Z16));
				
				// The label fits in one column minus one font width.
				LayoutParams layoutP = viewHolder.alertLabel.getLayoutParams();
				((RelativeLayout.LayoutParams) layoutP).width = (int) (mColumnWidth-UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
				((RelativeLayout.LayoutParams) layoutP).height = (int) UICalculator
						.getRatioWidth(activity,
								getResources().getInteger(
										R.integer.list_data_height));
				viewHolder.alertLabel.setLayoutParams(layoutP);

				layoutP = ((ImageView) convertView.findViewById(R.id.ic_alert_delete))
						.getLayoutParams();
				
				((RelativeLayout.LayoutParams) layoutP).width = (int) UICalculator
						.getRatioWidth(activity, getResources().getInteger(
								R.integer.list_font_size));
				((RelativeLayout.LayoutParams) layoutP).height = (int) UICalculator
						.getRatioWidth(activity, getResources().getInteger(
								R.integer.list_font_size));
				
				((ImageView) convertView.findViewById(R.id.ic_alert_delete)).setLayoutParams(layoutP);

				viewHolder.alertStatusView = (DratetoTextView) convertView
						.findViewById(R.id.text_alert_status);
				
				viewHolder.alertStatusView.setGravity(Gravity.LEFT);
				viewHolder.alertStatusView.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(
						R.integer.list_font_size)));

				viewHolder.alertStatusView.setTextColor(SkinUtility.getColor(SkinKey.Z16));
				layoutP = viewHolder.alertStatusView.getLayoutParams();
				((LinearLayout.LayoutParams) layoutP).width = mColumnWidth * 3;
				((LinearLayout.LayoutParams) layoutP).height = (int) UICalculator
						.getRatioWidth(activity,
								getResources().getInteger(
										R.integer.list_data_height));

				viewHolder.alertStatusView.setLayoutParams(layoutP);

				viewHolder.alertDateView = (DratetoTextView) convertView
						.findViewById(R.id.text_alert_date);
				viewHolder.alertDateView.setGravity(Gravity.LEFT);
				viewHolder.alertDateView.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(
						R.integer.list_font_size)));

				viewHolder.alertDateView.setTextColor(SkinUtility.getColor(SkinKey.Z16));
				// These params are fetched from alertDateView, so the 2.75-column width lands on
				// the date view's own params object.
				layoutP = viewHolder.alertDateView.getLayoutParams();
				((LinearLayout.LayoutParams) layoutP).width = (int) (mColumnWidth * 2.75);
				((LinearLayout.LayoutParams) layoutP).height = (int) UICalculator
						.getRatioWidth(activity,
								getResources().getInteger(
										R.integer.list_data_height));

				viewHolder.alertDateView.setLayoutParams(layoutP);

				// Each alert row spans the screen at the data row height.
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						(int)UICalculator.getWidth(activity),
						(int) (UICalculator
								.getRatioWidth(activity,
										getResources().getInteger(
												R.integer.list_data_height)))));

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewAlertHolder) convertView.getTag();
				
			}

			// Tags hold "group_child" for each bound view.
			viewHolder.alertLabel.setTag(groupPosition + "_" + childPosition);
			viewHolder.alertStatusView.setTag(groupPosition + "_" + childPosition);
			viewHolder.alertLabel.setText("");
			viewHolder.alertLabel.invalidate();
			
			viewHolder.alertStatusView.setText("");
			viewHolder.alertStatusView.invalidate();

			// The label shows the category name for the alert's TYPE.
			viewHolder.alertLabel.setText(Utility.getCATName(activity, childData.getString("TYPE")));
			viewHolder.alertLabel.invalidate();
			
			convertView.findViewById(R.id.alert_name_layout)
					.setBackgroundResource(
							android.R.drawable.list_selector_background);
			// Tapping the name area deletes the alert through HANDLER_DELETE_ALERT_DATA.
			convertView.findViewById(R.id.alert_name_layout)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Message msg = new Message();
							msg.what = HANDLER_DELETE_ALERT_DATA;
							msg.arg1 = groupPosition;
							msg.arg2 = childPosition;
							handler.sendMessage(msg);
						}
					});

			convertView.findViewById(R.id.text_alert)
					.setBackgroundResource(
							android.R.drawable.list_selector_background);
			
			viewHolder.alertStatusView.setText(String.format("%s", childData.getString("MESSAGE")));
			// The time reads MONTH/DAY HOUR:MINUTE:SECOND from the bundle's fields.
			viewHolder.alertDateView.setText(String.format("%s/%s %s:%s:%s"
					, childData.getString("MONTH")
					, childData.getString("DAY")
					, childData.getString("HOUR")
					, childData.getString("MINUTE")
					, childData.getString("SECOND")));
			
			// Tapping the alert text opens its detail through HANDLER_CLICK_ALERT_DATA.
			convertView.findViewById(R.id.text_alert).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// alert detail click
							handler.obtainMessage(HANDLER_CLICK_ALERT_DATA, groupPosition, childPosition).sendToTarget();
						}
					});
			
			viewHolder.alertStatusView.invalidate();
			
			return convertView;
			
		}

		@Override
		public int getGroupCount() {
			
			// Custom mode counts stored items; other modes count the list given through
			// setCustomAdapterItemData.
			if(config.getBoolean("Custom", false))
				return mCustomItemData != null ? mCustomItemData.size() : 0;
			else
				return customAdapterItemData != null ? customAdapterItemData.size() : 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			
			// Only custom mode has children: the alerts stored in PUSH_DATA under the group's
			// code.
			if(config.getBoolean("Custom", false)) {
				Bundle storageBundle = AppInfo.info.getBundle("PUSH_DATA");
				if (storageBundle != null) {
					ArrayList<Bundle> data = storageBundle.getParcelableArrayList(mPositionList[groupPosition]);
					return data != null ? data.size() : 0;
				}
			}
				
			return 0;
			
		}

		@Override
		public Object getGroup(int groupPosition) {
			
			// Missing data gives an empty Bundle in custom mode and an empty STKItem otherwise.
			if(config.getBoolean("Custom", false))
				return mCustomItemData != null ? mCustomItemData.getParcelable(mPositionList[groupPosition]) : new Bundle();
			else
				return customAdapterItemData != null  ? customAdapterItemData.get(groupPosition) : new STKItem();
			
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			
			// getChild reads PUSH_DATA directly; getChildrenCount returns 0 unless the bundle and
			// list exist.
			return AppInfo.info.getBundle("PUSH_DATA").getParcelableArrayList(mPositionList[groupPosition]).get(childPosition);
			
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			// The item is read once and captured by the click listeners below.
			final STKItem item = (STKItem) getGroup(groupPosition);

			ViewDataHolder holder;

			View disApeBackGround;

			// A new row view is sized and wired once and its holder is stored in the tag.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.list_item_simple_v3, parent, false);

				// Each row shares the left-menu scroller so it slides with the title.
				FinanceRowLayout wholeRow = convertView.findViewById(R.id.finance_list_item_row_layout);
				wholeRow.setScroller(scrollerCompatLeftMenu);
				wholeRow.setIsTitle(false);
				wholeRow.setIsV3Version(true);
				wholeRow.setHeight();

				// Sizes are set from mColumnWidth so rows line up with the title cells.
				holder = new ViewDataHolder();

				// *** There will have two line's Description ***//
				holder.codeText = (TextView) convertView.findViewById(R.id.finance_list_item_description);
				holder.codeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_two_line_font_size)));
				holder.codeText.setGravity(Gravity.LEFT);
				holder.codeText.setPadding((int) UICalculator.getRatioWidth(activity, 5), 0, (int) UICalculator.getRatioWidth(activity, 5), 0);

				holder.code = (DratetoTextView) convertView.findViewById(R.id.finance_list_item_code);
				holder.code.setTextColor(0xFFFFFFFF);
				holder.code.setGravity(Gravity.CENTER);
				holder.code.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
				holder.code.setTextMargin((int) UICalculator.getRatioWidth(activity, 10));

				holder.beforeMatchLayout = (LinearLayout) convertView.findViewById(R.id.view_before_match);
				holder.kBar = (KBar) convertView.findViewById(R.id.view_kbar);
				holder.inOutBar = (InOutBar) convertView.findViewById(R.id.view_inoutbar);
				holder.changeText = (TextView) convertView.findViewById(R.id.text_bg);

				holder.changeText2 = (DratetoTextView) convertView.findViewById(R.id.text_name);
				holder.changeText2.setStkItemKey("NAME");
				holder.changeText2.setGravity(Gravity.CENTER);
				holder.changeText2.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));

				holder.amountText = (DratetoTextView) convertView.findViewById(R.id.text_name_sub_1);
				holder.amountText.setStkItemKey("NAME");

				holder.amountText.setGravity(Gravity.CENTER);
				holder.amountText.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));

				holder.ratioText = (DratetoTextView) convertView.findViewById(R.id.text_name_sub_2);
				holder.ratioText.setGravity(Gravity.LEFT);

				holder.ratioText.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
				holder.ratioText.setVisibility(View.GONE);

				holder.hornIcon = (ImageView) convertView.findViewById(R.id.image_horn);
				holder.downImage = (ImageView) convertView.findViewById(R.id.image_product_states_1);
				holder.flatImage = (ImageView) convertView.findViewById(R.id.image_product_states_2);

				// The description spans two columns and the code one.
				LinearLayout.LayoutParams desParam = (LinearLayout.LayoutParams) holder.codeText.getLayoutParams();
				desParam.width = mColumnWidth * 2;
				holder.codeText.setLayoutParams(desParam);

				LinearLayout.LayoutParams codeParam = (LinearLayout.LayoutParams) holder.code.getLayoutParams();
				codeParam.width = mColumnWidth;
				holder.code.setLayoutParams(codeParam);

				RelativeLayout.LayoutParams hornIconParam = (RelativeLayout.LayoutParams) holder.hornIcon.getLayoutParams();
				hornIconParam.width = (int) UICalculator.getRatioWidth(activity, 12);
				hornIconParam.height = (int) UICalculator.getRatioWidth(activity, 12);
				holder.hornIcon.setLayoutParams(hornIconParam);

				RelativeLayout.LayoutParams downImageIconParam = (RelativeLayout.LayoutParams) holder.downImage.getLayoutParams();
				downImageIconParam.width = (int) UICalculator.getRatioWidth(activity, 12);
				downImageIconParam.height = (int) UICalculator.getRatioWidth(activity, 12);
				holder.downImage.setLayoutParams(downImageIconParam);

				RelativeLayout.LayoutParams flatImageIconParam = (RelativeLayout.LayoutParams) holder.flatImage.getLayoutParams();
				flatImageIconParam.width = (int) UICalculator.getRatioWidth(activity, 12);
				flatImageIconParam.height = (int) UICalculator.getRatioWidth(activity, 12);
				holder.flatImage.setLayoutParams(flatImageIconParam);

				// Horn and state icons are visible or invisible (never gone) according to the
				// description tag setting, so the layout keeps their space.
				if (onStockDescriptionTagSetting) {
					holder.hornIcon.setVisibility(View.VISIBLE);
					holder.downImage.setVisibility(View.VISIBLE);
					holder.flatImage.setVisibility(View.VISIBLE);
				} else {
					holder.hornIcon.setVisibility(View.INVISIBLE);
					holder.downImage.setVisibility(View.INVISIBLE);
					holder.flatImage.setVisibility(View.INVISIBLE);
				}

				RelativeLayout.LayoutParams changeText2Param = (RelativeLayout.LayoutParams) holder.changeText2.getLayoutParams();
				changeText2Param.width = mColumnWidth - (int) UICalculator.getRatioWidth(activity, 12);
				changeText2Param.height = (int) (UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_data_height))
						- (int) UICalculator.getRatioWidth(activity, 3));
				holder.changeText2.setLayoutParams(changeText2Param);

				LinearLayout.LayoutParams desAmountText1Param = (LinearLayout.LayoutParams) holder.amountText.getLayoutParams();
				desAmountText1Param.width = mColumnWidth - (int) UICalculator.getRatioWidth(activity, 12);
				desAmountText1Param.height = (int) UICalculator.getRatioWidth(activity, 24);
				holder.amountText.setGravity(Gravity.CENTER);
				holder.amountText.setLayoutParams(desAmountText1Param);

				LinearLayout.LayoutParams desAmountText2Param = (LinearLayout.LayoutParams) holder.ratioText.getLayoutParams();
				desAmountText2Param.width = mColumnWidth - (int) UICalculator.getRatioWidth(activity, 12);
				desAmountText2Param.height = (int) UICalculator.getRatioWidth(activity, 16);
				holder.ratioText.setLayoutParams(desAmountText2Param);

				RelativeLayout.LayoutParams viewNameParam = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.view_name)
						.getLayoutParams();
				viewNameParam.width = mColumnWidth - (int) UICalculator.getRatioWidth(activity, 12);
				viewNameParam.height = (int) (UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_data_height))
						- (int) UICalculator.getRatioWidth(activity, 3));
				convertView.findViewById(R.id.view_name).setLayoutParams(viewNameParam);

				RelativeLayout.LayoutParams viewSubNameParam = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.text_name_sub_layout)
						.getLayoutParams();
				viewSubNameParam.width = mColumnWidth - (int) UICalculator.getRatioWidth(activity, 12);
				viewSubNameParam.height = (int) (UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_data_height))
						- (int) UICalculator.getRatioWidth(activity, 3));
				convertView.findViewById(R.id.text_name_sub_layout).setLayoutParams(viewSubNameParam);

				RelativeLayout.LayoutParams inOutBarParam = (RelativeLayout.LayoutParams) holder.inOutBar.getLayoutParams();
				inOutBarParam.width = mColumnWidth - (int) UICalculator.getRatioWidth(activity, 12);
				holder.inOutBar.setLayoutParams(inOutBarParam);

				// The data area is three columns wide and its text view draws all three values.
				FinanceDataLayout right_data = (FinanceDataLayout) convertView.findViewById(R.id.right_data2);
				right_data.setHeight();

				holder.financeText = (FinanceTextViewSimple) right_data.findViewById(R.id.right_data_textview);
				holder.financeText.setStkItem(item);
				holder.financeText.setColumnWidth(mColumnWidth);
				// The data text keeps the original code order and the column keys so it can place
				// values and animate by code.
				holder.financeText.setStkCode(originalPositionList);
				holder.financeText.setColunmThreeIndex(mColumnThreeIndex);
				holder.financeText.setColumnKey(mColumnName);
				holder.financeText.setTotalAnimationTime(1500);

				LinearLayout.LayoutParams rigLayoutParams = (android.widget.LinearLayout.LayoutParams) ((RelativeLayout) convertView
						.findViewById(R.id.right_data_relativy)).getLayoutParams();
				rigLayoutParams.width = mColumnWidth * mIColumnNum;

				RelativeLayout.LayoutParams textParams = (android.widget.RelativeLayout.LayoutParams) right_data.getLayoutParams();
				textParams.width = mColumnWidth * mIColumnNum;
				right_data.setLayoutParams(textParams);

				LinearLayout.LayoutParams leftLayoutParams = (android.widget.LinearLayout.LayoutParams) convertView.findViewById(R.id.left_name)
						.getLayoutParams();
				leftLayoutParams.width = mColumnWidth;
				convertView.findViewById(R.id.left_name).setLayoutParams(leftLayoutParams);

				// The drawer fills the screen minus one column, opens leftward, and starts closed.
				RelativeLayout.LayoutParams drawerParams = (RelativeLayout.LayoutParams) (holder.slidingDrawer = (MultipleOrientationSlidingDrawer) convertView
						.findViewById(R.id.finance_drawer)).getLayoutParams();

				drawerParams.width = (int) UICalculator.getWidth(activity) - mColumnWidth;

				drawerParams.height = (int) (UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_data_height))
						- (int) UICalculator.getRatioWidth(activity, 3));
				holder.slidingDrawer.setLayoutParams(drawerParams);

				holder.slidingDrawer.setVisibility(View.VISIBLE);
				// The drawer content size is set to 1.
				holder.slidingDrawer.setContentSize(1);

				holder.slidingDrawer.setDirection(MultipleOrientationSlidingDrawer.Direction.LEFT);

				holder.slidingDrawer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

				holder.slidingDrawer.close();

				holder.divider = convertView.findViewById(R.id.finance_handle);
				holder.divider.setVisibility(View.GONE);

				holder.bellImage = (ImageView) convertView.findViewById(R.id.finance_content_0);
				holder.bellImage.getLayoutParams().width = mColumnWidth / 5;
				holder.bellImage.setVisibility(View.INVISIBLE);

				holder.iconFifth = (ImageView) convertView.findViewById(R.id.finance_content_1);
				holder.alertButton = (ImageView) convertView.findViewById(R.id.finance_content_2);
				// Custom rows show the TTS icon; other rows hide it and resize the alert button
				// instead.
				if (fragmentArgs.getBoolean("Custom", false)) {
					holder.iconFifth.setVisibility(View.VISIBLE);
					holder.iconFifth.getLayoutParams().width = mColumnWidth - mColumnWidth / 5;
					holder.alertButton.getLayoutParams().width = mColumnWidth;
				} else {
					holder.iconFifth.setVisibility(View.GONE);
					holder.iconFifth.getLayoutParams().width = mColumnWidth;
					holder.alertButton.getLayoutParams().width = mColumnWidth - mColumnWidth / 5;
				}

				holder.extraIcon = (ImageView) convertView.findViewById(R.id.finance_content_3);
				holder.extraIcon.getLayoutParams().width = mColumnWidth;
				holder.extraIcon.setVisibility(View.GONE);

				holder.iconEighth = (ImageView) convertView.findViewById(R.id.finance_content_4);
				holder.iconEighth.getLayoutParams().width = mColumnWidth;
				holder.iconEighth.setVisibility(View.GONE);

				holder.flagImage = (ImageView) convertView.findViewById(R.id.finance_content_5);
				holder.flagImage.getLayoutParams().width = mColumnWidth;

				holder.detailButton = (ImageView) convertView.findViewById(R.id.finance_content_6);
				holder.detailButton.getLayoutParams().width = mColumnWidth;
				holder.detailButton.setVisibility(View.GONE);

				holder.slidingDrawer.setOnDrawerOpenListener(new MultipleOrientationSlidingDrawer.OnDrawerOpenListener() {
					@Override
					public void onDrawerOpened() {

					}
				});

				holder.slidingDrawer.setOnDrawerCloseListener(new MultipleOrientationSlidingDrawer.OnDrawerCloseListener() {
					@Override
					public void onDrawerClosed() {

					}
				});

				// The chart container is one column wide; it shows only when the third column is
				// the chart.
				holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.diagram_layout);
				holder.contentLayout.getLayoutParams().width = mColumnWidth;
				holder.contentLayout.getLayoutParams().height = (int) (UICalculator.getRatioWidth(activity,
						getResources().getInteger(R.integer.list_data_height))
						- (int) UICalculator.getRatioWidth(activity, 3));

				// The chart shows max and min values unless SHOW_DIAGRAM_MAX_MIN is not "Y".
				holder.diagramView = (DiagramSmallNC) convertView.findViewById(R.id.diagram_small_nc);
				holder.diagramView
						.setShowMaxMin(configProperties.getProperty("SHOW_DIAGRAM_MAX_MIN", "Y").equals("Y") ? true : false);
				holder.diagramView.setLineWidth(UICalculator.getRatioWidth(activity, 1));
				holder.diagramView.setTextSize(UICalculator.getRatioWidth(activity, 6));
				holder.diagramView.setEmptyTextSize(UICalculator.getRatioWidth(activity, 6));
				holder.diagramView.setTimeTextColor(SkinUtility.getColor(SkinKey.A04));
				holder.diagramView.setItem(null);
				holder.diagramView.setNCData(null);

				// The delay bubble is three quarters of a column wide and three quarters of a row
				// tall.
				holder.delayBubble = (TextView) convertView.findViewById(R.id.text_delay_bubble);
				RelativeLayout.LayoutParams delayBubbleParam = (RelativeLayout.LayoutParams) holder.delayBubble.getLayoutParams();
				delayBubbleParam.width = mColumnWidth * 3 / 4;
				delayBubbleParam.height = (int) UICalculator.getRatioWidth(activity,
						getResources().getInteger(R.integer.list_data_height)) * 3 / 4;
				holder.delayBubble.setLayoutParams(delayBubbleParam);

				holder.errorText = (TextView) convertView.findViewById(R.id.text_error);
				holder.errorText.getLayoutParams().width = mColumnWidth * 3;

				// The holder is stored on the row view for reuse.
				convertView.setTag(holder);

			} else {
				holder = (ViewDataHolder) convertView.getTag();
			}

			disApeBackGround = convertView.findViewById(R.id.finance_list_item_row_layout);
			// Even rows and odd rows get alternating background colors.
			if ((groupPosition % 2 == 0)) {
				disApeBackGround.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
			} else {
				disApeBackGround.setBackgroundColor(SkinUtility.getColor(SkinKey.Z10));
			}

			// dataHolder is final so the listeners below can capture it.
			final ViewDataHolder dataHolder = holder;

			// ***if device supports for Alert System *** //
			String confFile = null;

			// The alert button shows when the market type has an alert config file and the product
			// is not the telecom version.
			if (((STKItem) dataAdapter.getGroup(groupPosition)).marketType != null)
				confFile = Utility.getAlertConfFile(activity, ((STKItem) dataAdapter.getGroup(groupPosition)).marketType);

			if (confFile != null && CommonInfo.productType != CommonInfo.VERSION_TELECOM) {
				dataHolder.alertButton.setVisibility(View.VISIBLE);
			} else {
				dataHolder.alertButton.setVisibility(View.GONE);
			}

			// ***for ttsManager*** //
			if (fragmentArgs.getBoolean("Custom", false)) {
				// The TTS icon shows whether this code is in the group's sound list.
				if (TTSManager.isExistItem(activity, gid, ((STKItem) dataAdapter.getGroup(groupPosition)).code))
					dataHolder.iconFifth.setImageResource(R.drawable.btn_slide_vol_press);
				else
					dataHolder.iconFifth.setImageResource(R.drawable.btn_slide_vol_normal);
			}

			// The bell only closes an open drawer.
			dataHolder.bellImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeCurrentDrawer();

				}
			});

			// The TTS icon toggles the code in the group's sound list, up to the TTS_Max_Limit
			// config value.
			dataHolder.iconFifth.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ImageView iv = dataHolder.hornIcon;

					// a row that is not on screen gets a throwaway icon
					if (groupPosition < expandableListView.getFirstVisiblePosition() || groupPosition >= (expandableListView.getFirstVisiblePosition() + expandableListView.getChildCount())) {
						iv = new ImageView(activity);
					}

					// Removing hides the horn and switches the icon back to normal.
					if (TTSManager.isExistItem(activity, gid, ((STKItem) dataAdapter.getGroup(groupPosition)).code)) {
						iv.setVisibility(View.INVISIBLE);

						((ImageView) view).setImageResource(R.drawable.btn_slide_vol_normal);
						TTSManager.setStkSoundStatus(activity, gid, ((STKItem) dataAdapter.getGroup(groupPosition)).code, false);
					} else {
						// Adding is refused with an alert once the group has reached the limit.
						if (TTSManager.getTTSItemsCount(activity, gid) < Integer.parseInt(configProperties.getProperty("TTS_Max_Limit"))) {
							((ImageView) view).setImageResource(R.drawable.btn_slide_vol_press);

							if (CommonInfo.isSoundPlayOn) {
								iv.setImageResource(R.drawable.ic_voice_on);
							} else {
								iv.setImageResource(R.drawable.ic_voice_off);
							}

							iv.setVisibility(View.VISIBLE);

							// Adding stores item.code; the check above used the group's current
							// item.
							TTSManager.setStkSoundStatus(activity, gid, item.code, true);
						} else {
							DialogUtility.showSimpleAlertDialog(activity,
									String.format(messageProperties.getProperty("TTS_REACH_MAX_LIMIT"), configProperties.getProperty("TTS_Max_Limit")), null).show();
						}
					}
				}
			});

			// The alert button opens alert settings for this item.
			dataHolder.alertButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					jumpToAlertSetting(item);
				}

			});

			// The note button opens a note popup keyed by code, prodID and uniqueID and shows a
			// toast if saving fails.
			dataHolder.iconEighth.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					NotePopUpWidget noteWidget = new NotePopUpWidget(activity);
					NoteRecord l_record = new NoteRecord();
					l_record.setStkCode(((STKItem) dataAdapter.getGroup(groupPosition)).code);
					l_record.setUniqueId(CommonInfo.prodID);
					l_record.setUserId(CommonInfo.uniqueID);

					noteWidget.init(l_record, new NotePopUpWidget.OnNoteResultListerner() {
						@Override
						public void onResult(Boolean successful) {
							if (!successful)
								Toast.makeText(activity, messageProperties.getProperty("ERROR_ADD_NOTE"), Toast.LENGTH_SHORT).show();
						}
					}, true);

					noteWidget.showPopupOn(view);
				}
			});

			// The flag button opens the technique diagram with the list, item and index, and marks
			// IS_FULL_BACK.
			dataHolder.flagImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppInfo.info.putBoolean(AppInfoKey.IS_FULL_BACK, true);

					Bundle l_bundleParam = new Bundle();

					l_bundleParam.putString("FunctionType", "EventManager");
					l_bundleParam.putString("FunctionEvent", "TechniqueDiagram");

					Bundle l_bundleInfo = new Bundle();

					// Custom mode passes items in mPositionList order so the index matches the
					// row.
					if (fragmentArgs.getBoolean("Custom", false)) {
						ArrayList<STKItem> l_tempCustomItemData = new ArrayList<STKItem>();
						for (String stk : mPositionList) {
							l_tempCustomItemData.add((STKItem) mCustomItemData.getParcelable(stk));
						}

						l_bundleInfo.putParcelableArrayList("ItemSet", l_tempCustomItemData);
						l_bundleInfo.putBoolean("Custom", true);
					} else {
						l_bundleInfo.putParcelableArrayList("ItemSet", mItemData);
					}

					l_bundleInfo.putParcelable("stkItem", (STKItem) dataAdapter.getGroup(groupPosition));
					l_bundleInfo.putInt("ItemPosition", groupPosition);
					l_bundleInfo.putBoolean("IsStockDetailFrame", true);
					Utility.addCompositeItem(l_bundleInfo);
					l_bundleParam.putBundle("Config", l_bundleInfo);
					host.doFunctionEvent(l_bundleParam);
				}
			});

			// The detail button opens StockDetail with the same list and index.
			dataHolder.detailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle l_bundleParam = new Bundle();
					l_bundleParam.putString("FunctionType", "EventManager");
					l_bundleParam.putString("FunctionEvent", "StockDetail");

					Bundle l_bundleInfo = new Bundle();

					if (fragmentArgs.getBoolean("Custom", false)) {
						ArrayList<STKItem> l_tempCustomItemData = new ArrayList<STKItem>();
						for (String stk : mPositionList) {
							l_tempCustomItemData.add((STKItem) mCustomItemData.getParcelable(stk));
						}

						l_bundleInfo.putParcelableArrayList("ItemSet", l_tempCustomItemData);
						l_bundleInfo.putBoolean("Custom", true);
					} else {
						l_bundleInfo.putParcelableArrayList("ItemSet", mItemData);
					}

					l_bundleInfo.putInt("ItemPosition", groupPosition);
					l_bundleParam.putBundle("Config", l_bundleInfo);

					host.doFunctionEvent(l_bundleParam);
				}
			});

			// The view id is the group index, which onTouch records and onTouchUp uses to find the
			// row.
			convertView.setId(groupPosition);
			// Row taps, chart taps and long clicks all go through itemClick or itemLongClick.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClick(groupPosition);
				}
			});

			dataHolder.diagramView.setOnSingleClick(new DiagramNC.OnSingleClick() {
				@Override
				public void onClick() {
					itemClick(groupPosition);
				}
			});

			dataHolder.diagramView.setOnLongClick(new DiagramNC.OnLongClick() {

				@Override
				public void onLongClick(View v) {
					itemLongClick(dataHolder, groupPosition);
				}
			});

			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return itemLongClick(dataHolder, groupPosition);
				}
			});

			// The touch listener records the touched row and closes another row's open drawer.
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					whichRowSelected = v.getId();

					if (mCurrentDrawer == null || whichDrawerSelected == whichRowSelected) {
						// no drawer is open, or the open drawer belongs to this row
					} else {
						closeCurrentDrawer();

						// the touch only closed another row's drawer
						return true;
					}

					return false;
				}
			});

			// Each bind scrolls the row to the left-menu state so recycled rows match the title.
			View v = convertView.findViewById(R.id.finance_list_item_row_layout);

			final FinanceRowLayout rowLayout = (FinanceRowLayout) v;
			rowLayout.scrollTo((isTouchName ? 0 : (int) (UICalculator.getWidth(activity) * 3.0f / 4.0f)), 0);

			// Every part is tagged with the current group so the handlers can tell whether the
			// view still shows this row.
			dataHolder.beforeMatchLayout.setTag(Integer.valueOf(groupPosition));
			dataHolder.codeText.setTag(Integer.valueOf(groupPosition));
			dataHolder.code.setTag(Integer.valueOf(groupPosition));
			dataHolder.kBar.setTag(Integer.valueOf(groupPosition));
			dataHolder.inOutBar.setTag(Integer.valueOf(groupPosition));
			dataHolder.changeText.setTag(Integer.valueOf(groupPosition));
			dataHolder.changeText2.setTag(Integer.valueOf(groupPosition));
			dataHolder.amountText.setTag(Integer.valueOf(groupPosition));
			dataHolder.ratioText.setTag(Integer.valueOf(groupPosition));
			dataHolder.downImage.setTag(Integer.valueOf(groupPosition));
			dataHolder.flatImage.setTag(Integer.valueOf(groupPosition));
			dataHolder.delayBubble.setTag(Integer.valueOf(groupPosition));
			dataHolder.errorText.setTag(Integer.valueOf(groupPosition));
			dataHolder.financeText.setTag(Integer.valueOf(groupPosition));
			dataHolder.contentLayout.setTag(Integer.valueOf(groupPosition));
			dataHolder.diagramView.setTag(Integer.valueOf(groupPosition));

			// Reused views are reset: data shown, error hidden, texts cleared, bubble and chart
			// hidden.
			convertView.findViewById(R.id.right_data_textview).setVisibility(View.VISIBLE);
			dataHolder.errorText.setText("");
			dataHolder.errorText.setVisibility(View.GONE);

			dataHolder.codeText.setText("");
			dataHolder.codeText.invalidate();
			dataHolder.code.setText("");
			dataHolder.code.invalidate();

			dataHolder.delayBubble.setVisibility(View.GONE);
			dataHolder.contentLayout.setVisibility(View.GONE);
			dataHolder.diagramView.setItem(null);
			dataHolder.diagramView.setNCData(null);

			// Any running name flash is cleared and the flash cell hidden.
			if (dataHolder.changeText.getAnimation() != null)
				dataHolder.changeText.clearAnimation();
			dataHolder.changeText.setVisibility(View.INVISIBLE);

			// US items and US-quote lists show the code in the name cells.
			if (isUSQuote || item.code.contains(".US"))
				dataHolder.changeText2.setStkItemKey("CODE");
			else
				dataHolder.changeText2.setStkItemKey("NAME");
			dataHolder.changeText2.setSTKItem(item);
			dataHolder.changeText2.invalidate();

			dataHolder.amountText.setSTKItem(item);
			if (isUSQuote || item.code.contains(".US"))
				dataHolder.amountText.setStkItemKey("CODE");
			else
				dataHolder.amountText.setStkItemKey("NAME");
			dataHolder.amountText.invalidate();

			// isNewLaw chooses the combined or split product-state setup, as in the handlers.
			if (CommonInfo.isNewLaw) {
				FinanceListUtility.setProductState(activity, item, dataHolder.kBar, dataHolder.beforeMatchLayout,
						dataHolder.changeText2, dataHolder.amountText, dataHolder.amountText, dataHolder.flatImage);
			} else {
				FinanceListUtility.setupKBar_BeforeMatch(activity, item, dataHolder.kBar, dataHolder.beforeMatchLayout);
				FinanceListUtility.setProductStateIcon(activity, item, dataHolder.changeText2, dataHolder.amountText, dataHolder.amountText,
						dataHolder.downImage, dataHolder.flatImage, onStockDescriptionTagSetting);
			}

			// The in/out bar is set for every item.
			FinanceListUtility.setupInOutBar(activity, dataHolder.inOutBar, item);

			// The horn shows only with sound play enabled, in custom mode, for codes in the sound
			// list, and its image follows whether sound is on.
			if ((CommonInfo.isOpenSoundPlay)) {
				if (fragmentArgs.getBoolean("Custom")) {
					if (TTSManager.isExistItem(activity, gid, item.code)) {
						dataHolder.hornIcon.setVisibility(View.VISIBLE);
						dataHolder.hornIcon.setImageResource(CommonInfo.isSoundPlayOn ? R.drawable.ic_voice_on : R.drawable.ic_voice_off);
					} else {
						dataHolder.hornIcon.setVisibility(View.INVISIBLE);
					}
				} else {
					dataHolder.hornIcon.setVisibility(View.INVISIBLE);
				}
			} else {
				dataHolder.hornIcon.setVisibility(View.INVISIBLE);
			}

			// The sub-line shows the code at ratio size 16.
			dataHolder.ratioText.setTextColor(COLUMN_TITLE_TEXT_COLOR);
			dataHolder.ratioText.setText(item.code);
			dataHolder.ratioText.setTextSize(UICalculator.getRatioWidth(activity, 16));
			dataHolder.ratioText.invalidate();

			dataHolder.code.setTextColor(0xFFFFFFFF);
			dataHolder.code.setText(item.code);
			dataHolder.code.setTextSize(UICalculator.getRatioWidth(activity, 18));
			dataHolder.code.invalidate();

			// **for error message and description ***//
			if (item.productStatus != null) {
				// The description shows only when a product status is set.
				dataHolder.codeText.setText(Utility.getDescriptionText(item, messageProperties));
				dataHolder.codeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_two_line_font_size)));
				dataHolder.codeText.invalidate();
			}

			// Normal rows draw their data; error rows hide the data and show the error across
			// three quarters of the screen.
			if (item != null && item.error == null) {

				// The chart is drawn only when the third column is the chart column.
				if (mColumnName[mColumnThreeIndex].equals("SMALL_NC")) {
					dataHolder.contentLayout.setVisibility(View.VISIBLE);
					dataHolder.diagramView.setItem(item);
					dataHolder.diagramView.setNCData(getNCData(groupPosition));
				}

				// The data text is re-bound with the current third column.
				dataHolder.financeText.setStkItem(item);
				dataHolder.financeText.setColunmThreeIndex(mColumnThreeIndex);
				dataHolder.financeText.invalidate();

				// A delay animation still running on a row that no longer qualifies is cleared.
				if (dataHolder.delayBubble != null) {
					if (!CommonInfo.pullRefreshOn(item)) {
						if (dataHolder.delayBubble.getAnimation() != null)
							dataHolder.delayBubble.clearAnimation();
					}
				}

				// The bubble animates once per item, in custom mode only.
				if (CommonInfo.pullRefreshOn(item) && fragmentArgs.getBoolean("Custom", false)) {
					if (!item.isDelayTagShown) {
						if (dataHolder.delayBubble.getAnimation() == null) {
							FinanceListUtility.doHKUSDelayAnimation(item, dataHolder.delayBubble, messageProperties.getProperty("DELAY_TEXT", ""), 3000);
						}
					}
				} else {
					dataHolder.delayBubble.setVisibility(View.GONE);
				}
			} else {
				// The error branch hides the data text so the error text can take its place.
				convertView.findViewById(R.id.right_data_textview).setVisibility(View.GONE);
				dataHolder.contentLayout.setVisibility(View.GONE);
				dataHolder.delayBubble.setVisibility(View.GONE);
				UICalculator.setAutoText(dataHolder.errorText, item.error, (int) UICalculator.getWidth(activity) * 3 / 4,
						UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
				dataHolder.errorText.setVisibility(View.VISIBLE);
			}

			// isDelayTagShown is set after the first bind so later binds skip the bubble
			// animation.
			item.isDelayTagShown = true;
			return convertView;
		}

		/**
		 * The adapter keeps the list it is given; HANDLER_UPDATE_DATA passes mItemData itself, so
		 * later changes to that list reach the rows.
		 */
		public void setCustomAdapterItemData(ArrayList<STKItem> customAdapterItemData) {
			this.customAdapterItemData = customAdapterItemData;
		}

		/**
		 * setNCDatas keeps the row chart list that getNCData reads.
		 */
		public void setNCDatas(ArrayList<NCData> ncDatas) {
			this.ncDatas = ncDatas;
		}

		/**
		 * All ids are 0 and hasStableIds is false, so the list cannot rely on ids.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		/**
		 * hasStableIds returns false.
		 */
		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * AdapterTitle feeds the custom group chooser: one fixed header and five children, each a
	 * group name.
	 */
	@SuppressWarnings("deprecation")
	private class AdapterTitle extends BaseExpandableListAdapter {

		/**
		 * The child position indexes mGidArray, and the name comes from mCustomGroupName.
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mCustomGroupName.getString(mGidArray[childPosition]);
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			// Child rows are black text at 20 dip, 48 ratio units tall.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.list_finance_list_manager_group, parent, false);
				((TextView)convertView.findViewWithTag("Text")).setTextColor(Color.BLACK);
				((TextView)convertView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(activity, 48)));
			}
			
			((TextView)convertView.findViewWithTag("Text")).setText((String) getChild(groupPosition, childPosition));
			
			return convertView;
			
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The chooser always reports five children.
			return 5;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		/**
		 * There is one group, the fixed header.
		 */
		@Override
		public int getGroupCount() {
			return 1;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// The header is white 24 dip text on the title bar background with fixed text.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.list_finance_list_manager_group, parent, false);
				((TextView)convertView.findViewWithTag("Text")).setBackgroundResource(android.R.drawable.title_bar);
				((TextView)convertView.findViewWithTag("Text")).setTextColor(Color.WHITE);
				((TextView)convertView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
				convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(activity, 48)));
			}
			
			((TextView)convertView.findViewWithTag("Text")).setText("自選群組選單");
			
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
