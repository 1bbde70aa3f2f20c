/*
 * Shows a paged, horizontally scrollable quote list in which the column keys are split into groups
 * of three, one ViewPager page per group, and each page is an ExpandableListView with one group
 * row per product. It runs in two modes chosen by the "Custom" argument. In the custom-group mode,
 * codes come from local group storage into mPositionList and mCustomItemData and are queried per
 * market by queryCustomStock. In the market-list mode, or after a code list arrives through
 * notification, sendTelegram queries by range or by code and queryTW fills stockItems. Query
 * replies rebuild the adapters through mainHandler or handlerQueryData, and live pushes reach
 * marketObserver and then handlerData, which finds the row through the code-to-index map
 * mPosition. Header taps sort the rows and rebuild that map, so the push routing follows the new
 * order.
 */
package com.drateto.function.classical;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.widget.ScrollerCompat;
import androidx.viewpager.widget.PagerAdapter;
import com.drateto.function.BaseFragment;
import com.drateto.function.sound.SoundPlayV3;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ITradeMyStockList;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.object.trade.MyStockParams;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoViewPagerFinance;
import java.util.ArrayList;
import android.content.DialogInterface;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.drateto.function.R;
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
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import com.drateto.network.NetworkStatus;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.DratetoActionBarButton;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import androidx.viewpager.widget.ViewPager;
import com.drateto.function.util.AddCustomDialogUtility;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.widget.FinanceRowLayout;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.kernal.TradeMainActivity;
import com.drateto.function.video.VideoUtility;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.trade.TradeFunction;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Comparator;
import android.widget.BaseExpandableListAdapter;
import com.drateto.function.exception.CustomSimpleException;
import com.drateto.function.object.CommonMenuInterface;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;

/**
 * Two data layouts coexist and most methods branch on them: with "Custom" set and myStocks null,
 * rows are the STKItems in the mCustomItemData bundle in mPositionList order. In every other case
 * rows are stockItems. Pages must exist (initViewPager) before setTitleStatus, handlers or
 * adapters touch pageViews, and mPosition must match the displayed order, or pushes update the
 * wrong row.
 */
public class FinanceListManagerViewPager extends BaseFragment implements ClassicalFinanceInterface, ITradeNotification {

    // 每一頁對應一個 View 的 PagerAdapter
    protected class ViewPagerAdapter extends PagerAdapter {
        /**
         * Holds the prebuilt page views by position. The list is shared with the fragment's
         * pageViews, so the adapter never inflates anything itself.
         */
        private ArrayList<View> view;

        public ViewPagerAdapter(ArrayList<View> view) {
            this.view = view;
        }

        /**
         * Removal only detaches the view from the container. The View stays in the list, so
         * instantiateItem can add the same object again when the page comes back into range.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(view.get(position));
        }

        @Override
        public int getCount() {
            // A null list reports zero pages instead of throwing, which keeps the pager empty if
            // it is measured before initViewPager has built the pages.
            ArrayList<View> view = this.view;
            if (view == null) {
                return 0;
            }
            return view.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is only the page index as text, so the first page is "0" and the third is
            // "2".
            return Integer.toString(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inserted as the container's first child and returned as the page key.
            // isViewFromObject then compares that key with the view by identity.
            container.addView(view.get(position), 0);
            return view.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * isDataReady turns true only after mainHandler case 0 has copied a query result into
     * stockItems and rebound the adapters, and onCreate resets it to false.
     */
    protected boolean isLayoutReady;
    protected boolean isDataReady = false;
    protected boolean isPageChanged;

    /**
     * currentPage is the index of the selected pager page, written by onPageSelected. The push,
     * query, sort-arrow and scroll code use it to decide which page's list view to touch.
     */
    protected int currentPage = 0;
    protected String pageTitle;
    protected String[] pageCodes;
    /**
     * stockItems holds the rows for the market-list mode and for the code-list mode. It is
     * refilled from queryResultList in mainHandler case 0 and reordered in place by sortData and
     * setTitleStatus.
     */
    protected ArrayList<STKItem> stockItems;
    protected ArrayList<STKItem> pageStockItems;
    protected ArrayList<STKItem> pushStockItems;
    protected int screenWidth;
    protected int screenHeight;
    protected int columnWidth;
    protected int rowHeight;
    protected DratetoViewPagerFinance viewPager;
    /**
     * pageViews has one inflated page per group of three column keys. Its index matches the pager
     * position and the index into viewsAdapter.
     */
    protected ArrayList<View> pageViews;
    protected ViewPagerAdapter pagerAdapter;
    protected LinearLayout pageIndicatorLayout;
    protected boolean isScrolling;
    protected float textSizeLarge;
    protected float textSizeMedium;
    protected float textSizeSmall;
    protected float rowHeightRatio;
    DratetoDialog alertDialog;
    protected float columnWidthRatio;
    private Button back;
    protected float titleHeight;
    String[] customItems;
    protected float itemHeight;
    String[] dialogName;
    protected float touchStartX;
    String[] eachGroupName;
    protected float touchStartY;
    protected float touchDistance;
    String gid;
    boolean isMyStockList;
    /**
     * Maps each group id (gid) to its display name, as returned by
     * CustomStockUtilityV2.getListNameTable for all custom list types.
     */
    Bundle mCustomGroupName;
    /**
     * Maps product code to STKItem in the custom-group mode. A Bundle does not keep insertion
     * order, so the display order always comes from mPositionList.
     */
    private Bundle mCustomItemData;
    private int mDelayHeight;
    private int mDelayWidth;
    /**
     * Group ids in chooser order. A childPosition from the group chooser indexes this array
     * directly.
     */
    String[] mGidArray;
    private int mNameHeight;
    private int mNameWidth;
    /**
     * Maps product code to row index. marketObserver sends each push as a Message whose what is
     * this index, so the map must be rebuilt whenever the row order or the list changes.
     */
    private Bundle mPosition;
    /**
     * Codes in the displayed row order for custom groups. Group position i in the adapter shows
     * mCustomItemData.getParcelable(mPositionList[i]).
     */
    private String[] mPositionList;
    private Bundle mPositionTW;
    private ArrayList<STKItem> mSortData;
    private ArrayList<STKItem> mSoundData;
    private SoundPlayV3 mSoundPlay;
    private PublishTelegram.MarketName marketName;
    private String marketType;
    /**
     * One row per market from getMarketStocks2: [0] is the market type, [1] the joined codes sent
     * in that market's request, and [2] is "NO" until that market's reply has been loaded into the
     * sound data, then "YES".
     */
    private String[][] matketStocks;
    ITradeMyStockList myStockList;
    private MyStockParams myStockParams;
    /**
     * Non-null after notification case 1 supplies a code list. In custom mode this switches
     * sendTelegram to a single request by code and makes the adapters read stockItems instead of
     * mCustomItemData.
     */
    String myStocks;
    /**
     * Codes in server or storage order. updatePositionList copies it back into mPositionList when
     * the sort cycle returns to pendingCount 0, which restores the unsorted order.
     */
    private String[] originalPositionList;
    private View rightDnBtn;
    private View rightUpBtn;
    protected View layout;
    private View title;
    protected ScrollerCompat scroller;
    /**
     * One CustomAdapter per page, in page order. setExpanableListViewAdapter replaces the whole
     * list, so any reference to an older adapter goes stale after a rebind.
     */
    private ArrayList<CustomAdapter> viewsAdapter;
    protected LinearLayout columnLayout;
    private final String TAG = "FinanceListManagerViewPager";

    private final boolean DEBUG = false;
    /**
     * Duration, in milliseconds, handed to doHKUSDelayAnimation for the delay bubble.
     */
    private final int FADE_OUT_MILLISECONDS = 3000;
    private final int QUERY_CUSTOM_STOCK_DELAY_TIME = 100;
    /**
     * With ANIMATION_RANGE_TIME at 250, handlerData schedules a redraw at 0, 250, 500, 750, 1000
     * and 1250 ms, six messages, for every push that changes a column.
     */
    private final int TOTAL_ANIMATION_TIME = 1500;
    //計算更新範圍時間ＭＳ
    private int animationTime = 0;
    /**
     * Set when any compared column of a push differs from the stored item, and cleared after the
     * redraws are scheduled. While it is false the loop schedules nothing.
     */
    private boolean isUpdatePushData = false;
    //更新範圍時間ＭＳ
    private final int ANIMATION_RANGE_TIME = 250;
    protected boolean isScrollerRunning;
    protected boolean isTouching;
    protected int lastScrollX;
    protected int lastScrollY;
    private int scrollerMaxColumn = 0;
    protected int firstVisibleColumn;
    protected int lastVisibleColumn;
    /**
     * Set by queryCustomStock. The first reply that handlerQueryData sees rebuilds the adapters
     * once and clears it, so replies from further markets only patch rows.
     */
    protected boolean isQuerying;
    private double limitUpdateRangeStart = 0;
    private double limitUpdateRangeEnd = 2;
    /**
     * Single-tap guard for row and name taps. A tap clears it before acting, and it is set back
     * when the item has an error, the scroller is moving or the order call returns false.
     * onDestroyView also sets it back.
     */
    private boolean isItemClicked = true;
    protected int selectedGroup;
    /**
     * While true, the next queryTW reply records a fresh originalPositionList. The page up and
     * down buttons set it again so a new page gets its own original order.
     */
    private boolean isOrignal = true;
    private String fullGstks = "";
    String shareName = "";
    /**
     * Five slots, one per group number. The add handler uses group number minus one, so "1" to "5"
     * map to indexes 0 to 4.
     */
    private TextView[] groupCountTV = new TextView[5];
    /**
     * Message codes for callBackCustomListHandler. SETDEFAULT, SETSWITCH and SETDELETE are not
     * referenced in the code shown.
     */
    private final int ADD_THIS_ITEM = 101;
    private final int DELETE_THIS_ITEM = 102;
    private final int SETDEFAULT = 0;
    private final int SETSWITCH = 1;
    private final int SETDELETE = 2;
    private boolean mIsChangeStockDetail = false;
    /**
     * Read from the stored "FlashingItemNameSetting" value in onCreateView. When true, each push
     * plays the fade animation on the row's name background.
     */
    private boolean flashingNameColumn = true;
    /**
     * Both flags must be true for the cross-exchange action bar: comeFromeInternational is set
     * when the market type is "0501" and useCrossExchange comes from
     * CROSS_EXCHANGE_DEFAULT_SWITCH.
     */
    private boolean useCrossExchange = false;
    private boolean comeFromeInternational = false;

	/**
	 * Gate for handlerData. It is cleared while a list or group is being switched, so pushes meant
	 * for the old row order are dropped, and it is set again once a reply has been registered for
	 * pushes.
	 */
	boolean canPush = false;

    private boolean onStockDescriptionTagSetting = true;
    /**
     * Paging state for range queries: total is the server's count, len the page size from
     * "ListCount", and startIndex the zero-based page. With total 95 and len 30, totalPage is
     * ceil(95 / 30) = 4 and page 2 requests offset 60.
     */
    private int total = 0;
    private int count = 0;
    private int totalPage = 0;
    private int len = 0;
    private int startIndex = 0;
    /**
     * Comma-terminated list of market types registered by queryCustomStock, for example "01,02,".
     * deregisterMarketProduct splits it when marketName is null.
     */
    private String registerMarket = "";

    private boolean isOverSea = false;
    private boolean isUSQuote = false;
    private boolean isCNQuote = false;
    private boolean isHKQuote = false;
    protected int pageCount;
    protected boolean isFragmentVisible;
    protected Handler uiHandler;

    /**
     * Reply handler for range queries and code-list queries. On success it rebuilds the item
     * lists, the code-to-row map and the page count, registers the codes for pushes and posts
     * message 0 so mainHandler rebinds the pages.
     */
    private ICallback queryTW = new ICallback() {
        @Override
        public void callback(TelegramData data) {
            host.dismissProgressDialog();
            if (data.gatewayCode == 0 && data.peterCode == 0) {
                STKItemArray result = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content));
                total = result.total;
                count = result.count;
                // The division is done in double before rounding up. With total 61 and len 30, the
                // result is ceil(2.033) = 3, where integer division would give 2.
                totalPage = (int) Math.ceil((double) total / (double) len);

                // With no items, nothing is registered and canPush is not set, but message 0 is
                // still posted, so stockItems is emptied and the pages rebind to an empty list.
                if (count > 0) {
                    queryResultList = result.list;
                    final String[] productKeys = new String[queryResultList.size()];
                    // Cleared first so that only the codes in this reply receive pushes. Codes
                    // from a previous page no longer map to a row.
                    mPosition.clear();

                    // A new original order is kept only on the first pass or after paging. Later
                    // replies, for example after a network reconnect, leave the recorded order
                    // alone.
                    if (isOrignal || originalPositionList == null) {
                        originalPositionList = new String[queryResultList.size()];
                    }

					// allItemList keeps the unsorted reply so setTitleStatus can restore it when
					// the sort cycle returns to 0.
					allItemList = new ArrayList<STKItem>();

					for (int i = 0; i < queryResultList.size(); i++) {

						allItemList.add(queryResultList.get(i));
                        // The first item for which pullRefreshOn holds turns pull-down on for
                        // every page, once per reply. Message 16 tells the host to show its delay
                        // hint.
                        if (!isPullDownEnabled && CommonInfo.pullRefreshOn(queryResultList.get(i))) {
                            isPullDownEnabled = true;
                            for (int j = 0, size = pageViews.size(); j < size; j++) {
                                ((FinanceListExpanableListView) pageViews.get(j).findViewById(R.id.expanablelistview)).setPullDownEnable(isPullDownEnabled);
                            }
                            mainHandler.sendEmptyMessage(16);
                        }

                        productKeys[i] = queryResultList.get(i).code;

                        // The code maps to the row index in reply order. marketObserver uses this
                        // index as the Message what for handlerData.
                        mPosition.putInt(queryResultList.get(i).code, i);
                        if (isOrignal) {
                            originalPositionList[i] = queryResultList.get(i).code;
                        }
                    }
                    // After the first full pass, later replies no longer overwrite
                    // originalPositionList.
                    isOrignal = false;

                    // The observer is added only when missing, so repeated queries do not deliver
                    // each push twice.
                    if (!NetworkManager.getInstance().hasObserver(marketObserver)) {
                        NetworkManager.getInstance().addObserver(marketObserver);
                    }

                    // All codes of the reply are registered on the server for marketName. The
                    // false flag is the same one deregisterMarketProduct passes, so both address
                    // the same server.
                    PublishTelegram.getInstance().register(PublishTelegram.getInstance().getServerNameFromMarketTypeV2(marketName, false), productKeys);
                    canPush = true;
                }

                mainHandler.sendEmptyMessage(0);
            } else {
                // A gateway or server error shows the reply's message text and leaves the existing
                // rows as they are.
                ToastUtility.showMessage(activity, data.message);
                host.dismissProgressDialog();
            }
        }

        @Override
        public void callbackTimeout() {
            // A timeout leaves the lists untouched and closes the progress dialog.
            ToastUtility.showMessage(activity, getMessageProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.dismissProgressDialog();
        }
    };
    protected IObserver pushObserver;
    /**
     * Applies one pushed STKItem: msg.what is the row index from mPosition and msg.obj the parsed
     * push. It merges the push into the stored item and, if the row is on screen, refreshes its
     * bars and icons and schedules highlight redraws for the changed columns.
     */
    private Handler handlerData = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Returning true marks the message handled while a list switch is in progress, so the
            // stale index is never used.
            if (!canPush) {
                return true;
            }

            // The row index is only valid for the order that mPosition held when marketObserver
            // posted the message.
            int pushIndex = msg.what;
            STKItem dataStk = (STKItem) msg.obj;
            //視財經LIST如果是自選股的話，那股票Table的內容就是本地的SQL內容不是PUSH的內容。
            if (args.getBoolean("Custom", false)) {
                // Sound is driven only in the custom-group mode. It fires when sound is on, the
                // index is inside mPositionList, the code is in the TTS list for this gid and the
                // pushed deal differs from the stored deal.
                if (myStocks == null) {
                    if (CommonInfo.isSoundPlayOn &&
                            pushIndex < mPositionList.length &&
                            TTSManager.isExistItem(activity, gid, ((STKItem) mCustomItemData.getParcelable(mPositionList[pushIndex])).code) &&
                            !dataStk.deal.equals(((STKItem) mCustomItemData.getParcelable(mPositionList[pushIndex])).deal)) {
                        ((STKItem) mCustomItemData.getParcelable(mPositionList[pushIndex])).soundOn = true;
                        mSoundPlay.updateData(pushIndex, (STKItem) mCustomItemData.getParcelable(mPositionList[pushIndex]));
                    }
                }
            }

            try {
                // The packed group position is turned into a flat list position. A child push
                // message expanded above a row shifts that row's flat position, so the group index
                // cannot be used as a child index directly.
                FinanceListExpanableListView exListView = (FinanceListExpanableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview);
                final int flatGroupPos = exListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(pushIndex));
                ViewDataHolder holder = null;

                // Only rows on screen are touched. With a first visible position of 10 and 8
                // children, flat positions 10 to 17 are on screen and flat position 12 is child 2.
                if (flatGroupPos >= ((ExpandableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview)).getFirstVisiblePosition() &&
                        flatGroupPos < ((ExpandableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview)).getFirstVisiblePosition() +
                                ((ExpandableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview)).getChildCount()) {

                    final int position = flatGroupPos -
                            ((ExpandableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview)).getFirstVisiblePosition();

                    final View view = ((ExpandableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview)).getChildAt(position);

                    holder = (ViewDataHolder) view.getTag();
                    // oldItem is read before updateItem merges the push, so comparing it with
                    // dataStk below shows which columns changed.
                    final STKItem oldItem;
                    if (args.getBoolean("Custom", false)) {
                        if (myStocks == null) {
                            oldItem = (STKItem) mCustomItemData.getParcelable(mPositionList[pushIndex]);
                        } else {
                            oldItem = stockItems.get(pushIndex);
                        }
                    } else {
                        oldItem = stockItems.get(pushIndex);
                    }

                    if (flashingNameColumn) {
                        Utility.doPushAnimation(activity, holder.backgroundText, R.anim.push_fade_in_out);
                    }

                    // Each view carries the group position it was last bound to. Because list rows
                    // are recycled, a mismatch means the view now shows another product and must
                    // not be redrawn with this one.
                    if (((Integer) holder.inOutBar.getTag()).intValue() == pushIndex) {
                        FinanceListUtility.setupInOutBar(activity, holder.inOutBar, oldItem);
                    }

					// Under isNewLaw, one setProductState call handles the K bar, the pre-match
					// layout, the name and the badge, but only when every checked tag still
					// matches.
					if (CommonInfo.isNewLaw) {
						if (((Integer) holder.kBar.getTag()).intValue() == pushIndex &&
								((Integer) holder.changeNameView.getTag()).intValue() == pushIndex &&
								((Integer) holder.nameSubView1.getTag()).intValue() == pushIndex &&
								((Integer) holder.nameSubView1.getTag()).intValue() == pushIndex &&
								((Integer) holder.productStateImage1.getTag()).intValue() == pushIndex &&
								((Integer) holder.badgeIcon.getTag()).intValue() == pushIndex) {

							FinanceListUtility.setProductState(activity, oldItem, holder.kBar, holder.beforeMatchLayout,
									holder.changeNameView, holder.nameSubView1, holder.nameSubView1, holder.badgeIcon);
                        }
                    } else {
                        // Without isNewLaw, the K bar and the state icons are refreshed by
                        // separate calls, each under its own tag check.
                        if (((Integer) holder.kBar.getTag()).intValue() == pushIndex) {
                            FinanceListUtility.setupKBar_BeforeMatch(activity, oldItem, holder.kBar, holder.beforeMatchLayout);
                        }

                        if (((Integer) holder.changeNameView.getTag()).intValue() == pushIndex &&
                                ((Integer) holder.nameSubView1.getTag()).intValue() == pushIndex &&
                                ((Integer) holder.nameSubView1.getTag()).intValue() == pushIndex &&
                                ((Integer) holder.productStateImage1.getTag()).intValue() == pushIndex &&
                                ((Integer) holder.badgeIcon.getTag()).intValue() == pushIndex) {

                            FinanceListUtility.setProductStateIcon(activity, oldItem, holder.changeNameView,
                                    holder.nameSubView1, holder.nameSubView1, holder.productStateImage1, holder.badgeIcon, onStockDescriptionTagSetting);
                        }
                    }

                    // calDnUp runs on the pushed item before the comparison, so the compared
                    // values are the ones it leaves in dataStk.
                    STKItemUtility.calDnUp(dataStk);
                    // 標記有變動的欄位以播放更新動畫
                    for (int i = 0; i < columnKeys.length; i++) {
                        // A null column means the push did not carry that field. It is skipped so
                        // that it is neither compared nor highlighted.
                        if (STKItemUtility.getSTKItemColumn(dataStk, columnKeys[i]) == null) {
                            continue;
                        }
                        if (!STKItemUtility.getSTKItemColumn(dataStk, columnKeys[i]).equals(STKItemUtility.getSTKItemColumn(oldItem, columnKeys[i]))) {
                            isUpdatePushData = true;
                            // For items of type "ZZ", a BUY or SELL change still sets
                            // isUpdatePushData, so the row is redrawn, but it gets no highlight
                            // position.
                            if (oldItem.type != null && oldItem.type.equals("ZZ")) {/* 零股交易資訊不反白閃爍 */
                                if (columnKeys[i].equals("BUY") || columnKeys[i].equals("SELL")) {
                                    continue;
                                }
                            }
                            holder.financeText.setAnimationPosition(dataStk.code, columnKeys[i]);
                        }
                    }
                }

                // The merge happens whether or not the row is visible, so a row scrolled into view
                // later shows current values.
                if (args.getBoolean("Custom", false)) {
                    if (myStocks == null) {
                        STKItemUtility.updateItem((STKItem) mCustomItemData.getParcelable(mPositionList[pushIndex]), dataStk);
                    } else {
                        STKItemUtility.updateItem(stockItems.get(pushIndex), dataStk);
                    }
                } else {
                    STKItemUtility.updateItem(stockItems.get(pushIndex), dataStk);
                }
                // holder is non-null only when the row was on screen, so redraws are scheduled
                // only for visible rows.
                if (holder != null) {
                    animationTime = 0;
                    // Each pass hands the same merged item to the text view and posts message 12
                    // with an increasing delay. Six passes cover 0 to 1250 ms, one per 250 ms
                    // step.
                    while (isUpdatePushData && animationTime < TOTAL_ANIMATION_TIME) {
                        if (args.getBoolean("Custom", false)) {
                            if (myStocks == null) {
                                holder.financeText.setStkItem((STKItem) mCustomItemData.getParcelable(mPositionList[pushIndex]));
                            } else {
                                holder.financeText.setStkItem(stockItems.get(pushIndex));
                            }
                        } else {
                            holder.financeText.setStkItem(stockItems.get(pushIndex));
                        }
						// 12: redraw the row on the main handler
						Message msgInvalidate = Message.obtain();
						msgInvalidate.what = 12;
						msgInvalidate.obj = holder;
						mainHandler.sendMessageDelayed(msgInvalidate, animationTime);
                        animationTime += ANIMATION_RANGE_TIME;
                    }
                    // Cleared so that the next push starts with no pending highlight.
                    isUpdatePushData = false;
                }

            } catch (Exception e) {
            }

            // Any exception during the lookup or update above ends handling of this push without a
            // message. The merge may or may not have happened, depending on where the exception
            // was thrown.
            return true;
        }
    });

    /**
     * Receives one market's reply from queryCustomStock at a time, with msg.obj holding the parsed
     * STKItemArray, and patches the matching rows on the current page and its neighbours.
     */
    private Handler handlerQueryData = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

			// The first reply after a query rebinds all pages, because the group count may have
			// changed, and then restores the saved scroll position.
			if (isQuerying) {
				isQuerying = false;

				setExpanableListViewAdapter();

				for (int i = 0, size = pageViews.size(); i < size; i++) {
					((FinanceListExpanableListView) pageViews.get(i).findViewById(R.id.expanablelistview)).setSelectionFromTop(firstVisibleGroup, firstVisibleChild);
				}
            }

            STKItemArray result = (STKItemArray) msg.obj;
            // ViewPager keeps the pages next to the current one laid out, so those pages are
            // patched too. With 3 pages, current 0 patches pages 0 and 1, current 2 patches 1 and
            // 2, and current 1 patches all three.
            for (STKItem item : result.list) {

				// Bundle.getInt returns 0 for a missing key, so a code absent from the map is
				// treated as row 0.
				int position = mPosition.getInt(item.code);

				if (currentPage == 0) {
					handleQueryData(position, item, currentPage);
					handleQueryData(position, item, currentPage + 1);
				} else if (currentPage == pageViews.size() - 1) {
					handleQueryData(position, item, currentPage - 1);
					handleQueryData(position, item, currentPage);
				} else {
					handleQueryData(position, item, currentPage - 1);
					handleQueryData(position, item, currentPage);
					handleQueryData(position, item, currentPage + 1);
                }
            }

			// Re-enables the right action button and updates the paging buttons once the reply has
			// been applied.
			handleTopRightEnable();

			return true;
        }
    });
    /**
     * Returning true consumes group taps, so groups never collapse. setExpanableListViewAdapter
     * expands every group, which keeps the child push messages visible.
     */
    private ExpandableListView.OnGroupClickListener mGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            return true;
        }
    };
    /**
     * Handles a pick in the group chooser: it switches to mGidArray[childPosition], saves the
     * choice, loads that group's codes and queries them.
     */
    private ExpandableListView.OnChildClickListener mCustomGroupChildListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Pushes are dropped from here until queryCustomStock's reply has registered the new
            // group.
            canPush = false;
            gid = mGidArray[childPosition];
            // The key format "GID_<prodID>_<uniqueID>" must match the one setDefaultData loads, or
            // the choice is lost after a restart.
            DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, gid);
            ((TextView) title.findViewById(R.id.actionbar_title)).setText(mCustomGroupName.getString(gid));
            mPositionList = CustomStockUtilityV3.getCustomList(activity).getStringArray(gid);
            // Both fields now reference the same array, so the original order equals the stored
            // group order until a sort replaces mPositionList.
            originalPositionList = mPositionList;
            // Pull-down is switched off on every page for the new group.
            isPullDownEnabled = false;
            for (int i = 0, size = pageViews.size(); i < size; i++) {
                ((FinanceListExpanableListView) pageViews.get(i).findViewById(R.id.expanablelistview)).setPullDownEnable(isPullDownEnabled);
            }
            queryCustomStock(true);
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            // Passing null clears every sort arrow and resets pendingCount, because the new group
            // starts unsorted.
            setTitleStatus(null);
            return true;
        }
    };

    // msg.obj: [0] product name, [1] product code, [2] group number
    private Handler callBackCustomListHandler = new Handler() {
        // Handles the results of group edits. obj is a String array {name, new code list, group
        // number or gid} and the data bundle holds "GSN". Both branches save the list, sync the
        // database and reload CustomStockUtilityV2, and the delete branch also reloads the visible
        // group.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String[] data = (String[]) msg.obj;
            if (msg.what == ADD_THIS_ITEM) {
                // The GSN in the data bundle is stored with the new code list.
                CustomStockUtilityV3.updateAndSaveData(activity, msg.getData().getString("GSN"), data[1], null);
                CustomStockUtilityV2.SyncToDatabase(activity, CommonInfo.prodID, CommonInfo.uniqueID, data[1], gid);
                CustomStockUtilityV2.initData(activity);
                // data[2] is a 1-based group number, so "3" updates groupCountTV[2] with that
                // group's new size.
                groupCountTV[Integer.valueOf(data[2]).intValue() - 1].setText(String.valueOf(CustomStockUtilityV3.getCustomListSize(data[2])));
                Toast.makeText(activity, String.format(getMessageProperties(activity).getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE"), data[0],
                        CustomStockUtilityV2.getCustomListName(activity, data[2])), Toast.LENGTH_SHORT).show();
                // When a group reaches exactly 30 items, its count badge gets the
                // R.drawable.phone_alarm_d background.
                if (CustomStockUtilityV3.getCustomListSize(data[2]) == 30) {
                    ((FrameLayout) groupCountTV[Integer.valueOf(data[2]).intValue() - 1].getParent()).setBackgroundResource(R.drawable.phone_alarm_d);
                }
                // When an app widget exists, its cached stock-name entry is deleted and rebuilt
                // for the current gid.
                if (CommonInfo.hasAppWidget) {
                    DBUtility.deleteData(activity, "LIST_STK_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
                    CustomStockUtilityV2.saveCustomerListStockName(activity, gid);
                }
            } else if (msg.what == DELETE_THIS_ITEM) {
                CustomStockUtilityV3.updateAndSaveData(activity, msg.getData().getString("GSN"), data[1], null);
                CustomStockUtilityV2.SyncToDatabase(activity, CommonInfo.prodID, CommonInfo.uniqueID, data[1], gid);
                CustomStockUtilityV2.initData(activity);
                if (CommonInfo.hasAppWidget) {
                    DBUtility.deleteData(activity, "LIST_STK_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
                    CustomStockUtilityV2.saveCustomerListStockName(activity, gid);
                }
                // Only the custom-group mode reloads. Resetting every market flag to "NO" makes
                // the next query reload sound data, and message 15 calls setDefaultData(2).
                if (args.getBoolean("Custom", false) && myStocks == null) {
                    if (matketStocks != null) {
                        for (int i = 0; i < matketStocks.length; i++) {
                            matketStocks[i][2] = "NO";
                        }
                    }
                    mainHandler.sendEmptyMessage(15);
                }
            }
            // The progress dialog is closed for both message types, including unknown ones.
            host.dismissProgressDialog();
        }
    };
    /**
     * Main-thread message hub. Other handlers, timers and click listeners post numbered codes here
     * so view work stays on the UI thread; each case below is one action.
     */
    protected Handler mainHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Copies the last range or code-list reply into stockItems, rebuilds every page's
                // adapter, binds the list and restores the scroll position.
                case 0: {
                    if (stockItems != null) {
                        stockItems.clear();
                    } else {
                        stockItems = new ArrayList<STKItem>();
                    }
                    if (queryResultList != null) {
                        for (int i = 0; i < queryResultList.size(); i++) {
                            stockItems.add(queryResultList.get(i));
                        }
                    }
                    setExpanableListViewAdapter();
                    // With no adapters, the method returns before isDataReady or the paging
                    // buttons are updated.
                    if (viewsAdapter == null) {
                        return false;
                    }
                    if (viewsAdapter.get(currentPage) != null) {
                        for (int i = 0, size = pageViews.size(); i < size; i++) {
                            // Every page's adapter gets the same stockItems reference, so a later
                            // in-place sort is seen by all pages.
                            viewsAdapter.get(i).setCustomAdapterItemData(stockItems);
                            viewsAdapter.get(i).notifyDataSetChanged();
                            ((FinanceListExpanableListView) pageViews.get(i).findViewById(R.id.expanablelistview)).setSelectionFromTop(firstVisibleGroup, firstVisibleChild);
                        }
                    }
                    isDataReady = true;
                    handleTopRightEnable();
                    break;
                }
                // Redraws every page, for example after marketObserver receives a message for a
                // listed code.
                case 4:
                    for (int i = 0; i < pageViews.size(); i++) {
                        viewsAdapter.get(i).notifyDataSetChanged();
                    }
                    break;
                // Removes child message arg2 from group arg1's list in the shared "PUSH_DATA"
                // bundle, stores the list back and redraws. It is posted when the name part of an
                // alert row is tapped.
                case 5: {
                    Bundle pushData = AppInfo.info.getBundle("PUSH_DATA");
                    if (pushData != null) {
                        ArrayList<Bundle> messages = pushData.getParcelableArrayList(mPositionList[msg.arg1]);
                        if (messages != null) {
                            messages.remove(msg.arg2);
                            pushData.putSerializable(mPositionList[msg.arg1], messages);
                            AppInfo.info.putBundle("PUSH_DATA", pushData);
                            for (int i = 0; i < pageViews.size(); i++) {
                                viewsAdapter.get(i).notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Scrolls every page to the top and redraws. notification posts it 500 ms after
                // switching to a code list.
                case 6:
                    for (int i = 0; i < pageViews.size(); i++) {
                        ((FinanceListExpanableListView) pageViews.get(i).findViewById(R.id.expanablelistview)).setSelection(0);
                        viewsAdapter.get(i).notifyDataSetChanged();
                    }
                    break;
                // Ends a pull-down refresh. It clears every pending mainHandler message, including
                // queued row redraws, collapses the header to zero height and clears each list's
                // refreshing state. onRefreshing posts it after 3000 ms.
                case 7: {
                    isRefreshing = false;
                    mainHandler.removeCallbacksAndMessages(null);
                    headerLayout.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
                    params.height = 0;
                    params.bottomMargin = 0;
                    for (int i = 0, size = pageViews.size(); i < size; i++) {
                        ((FinanceListExpanableListView) pageViews.get(i).findViewById(R.id.expanablelistview)).setRefreshingStatus(false);
                    }
                    break;
                }
                // Collapses the header without changing isRefreshing, so a refresh already running
                // still ends through case 7.
                case 8: {
                    headerLayout.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
                    params.height = 0;
                    params.bottomMargin = 0;
                    break;
                }
                case 9:
                    showHideErrorText();
                    break;
                // Posted by handlerData with the row holder in obj at each step of the 250 ms
                // sequence.
                case 12:
                    ((ViewDataHolder) msg.obj).financeText.postInvalidate();
                    break;
                // Reads SN and TYPE of the tapped message before removing it, then opens
                // "PersonalMessageDetail" with Act set to the type and Sn to the serial.
                case 13: {
                    Bundle pushData = AppInfo.info.getBundle("PUSH_DATA");
                    if (pushData != null) {
                        ArrayList<Bundle> messages = pushData.getParcelableArrayList(mPositionList[msg.arg1]);
                        if (messages != null) {
                            String sn = messages.get(msg.arg2).getString("SN");
                            String type = messages.get(msg.arg2).getString("TYPE");
                            messages.remove(msg.arg2);
                            pushData.putSerializable(mPositionList[msg.arg1], messages);
                            AppInfo.info.putBundle("PUSH_DATA", pushData);
                            Bundle detail = new Bundle();
                            detail.putString("Act", type);
                            detail.putString("Sn", sn);
                            openFunction("PersonalMessageDetail", detail);
                        }
                    }
                    break;
                }
                // Restores the saved scroll position on every page.
                case 14:
                    for (int i = 0, size = pageViews.size(); i < size; i++) {
                        ((FinanceListExpanableListView) pageViews.get(i).findViewById(R.id.expanablelistview)).setSelectionFromTop(firstVisibleGroup, firstVisibleChild);
                    }
                    break;
                // Reloads the current group from storage and queries it again.
                case 15:
                    setDefaultData(2);
                    break;
                case 16:
                    host.switchDelayHint(isPullDownEnabled);
                    break;
                // Closes the progress dialog and shows obj's text as a toast, or an empty toast
                // when obj is null.
                case 18:
                    host.dismissProgressDialog();
                    Toast.makeText(activity, msg.obj != null ? msg.obj.toString() : "", Toast.LENGTH_SHORT).show();
                    break;
                // Alert for a failed add-to-group search, with a single close button. The property
                // default for the button label is used when "CLOSE" is missing.
                case 19:
                    host.dismissProgressDialog();
                    DialogUtility.showOneButtonAlertDialog(activity, android.R.drawable.ic_dialog_alert,
                            getMessageProperties(activity).getProperty("MSG_NOTIFICATION", ""),
                            getMessageProperties(activity).getProperty("ADD_CUSTOM_NO_MATCH_DATA", ""),
                            getMessageProperties(activity).getProperty("CLOSE", "\u95dc\u9589"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false).show();
                    break;
                // On a timeout, every queued message is also dropped, including scheduled redraws
                // and the pull-down close.
                case 20:
                    host.dismissProgressDialog();
                    DialogUtility.showSimpleAlertDialog(activity,
                            getMessageProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
                    mainHandler.removeCallbacksAndMessages(null);
                    break;
                // Rebinds stockItems after a header sort in the market-list mode.
                case 21:
                    if (viewsAdapter.get(currentPage) != null) {
                        for (int i = 0, size = pageViews.size(); i < size; i++) {
                            viewsAdapter.get(i).setCustomAdapterItemData(stockItems);
                            viewsAdapter.get(i).notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // because this Handler is not subclassed.
            return false;
        }
    });
    /**
     * isRefreshing is true from onRefreshing until case 7. It blocks onPulling and long clicks in
     * the meantime.
     */
    protected boolean isRefreshing;
    /**
     * True while the left menu is open. Rows and titles then sit at scroll x 0, otherwise at
     * scrollDistance. It is saved as "isTouchName".
     */
    protected boolean errorTextHidden = false;
    /**
     * Pull-down is allowed only when some listed item satisfies CommonInfo.pullRefreshOn. Every
     * page's list view is kept in step with this flag.
     */
    protected boolean isPullDownEnabled = false;
    protected LinearLayout headerLayout;
    /**
     * Set only in queryCustomStock's reply callback. Header taps do nothing until it is true.
     */
    protected boolean hasReceivedData = false;
    /**
     * Column keys, three per page. The page count is length / 3 with integer division, so 10 keys
     * give 3 pages.
     */
    protected String[] columnKeys;

	/**
	 * Per-row view cache stored as the row's tag. getGroupView tags every field view with the
	 * group position, and the push and query paths compare those tags before updating a recycled
	 * row.
	 */
	private class ViewDataHolder {
		FinanceTextView financeText;
		KBar kBar;
		DratetoTextView codeView;
		DratetoTextView changeNameView;
		TextView nameSubView1;
		TextView descriptionView;
		TextView extraView;
		ImageView productStateImage1;
		ImageView badgeIcon;
		InOutBar inOutBar;
		TextView backgroundText;
		LinearLayout beforeMatchLayout;
		TextView delayBubbleView;
		ImageView arrowIcon;
		TextView amountView;
    }

	/**
	 * Items of the last range or code-list reply, in server order. mainHandler case 0 copies them
	 * into stockItems.
	 */
	protected ArrayList<STKItem> queryResultList;
    /**
     * Unsorted copy of the last reply, used to restore the order when the sort cycle returns to 0.
     */
    protected ArrayList<STKItem> allItemList;
    /**
     * Saved vertical position: the flat position of the first visible row and that row's top
     * offset in pixels. Both feed setSelectionFromTop and are kept across state saves.
     */
    protected int firstVisibleGroup = 0;
    protected int firstVisibleChild = 0;

	/**
	 * Sort state of the active header: 0 is the original order, 1 is descending with a down arrow,
	 * 2 is ascending with an up arrow. Each header tap advances it 0, 1, 2 and back to 0.
	 */
	protected int pendingCount = 0;

    /**
     * Receives pushes from NetworkManager. pushAlarm turns raw data into a handlerData message for
     * the row of the pushed code, and pushMessage redraws the pages when a text message names a
     * listed code.
     */
    protected IObserver marketObserver = new IObserver() {
        @Override
        public void pushAlarm(String serverName, String market, byte[] data) {
            // Only the first parsed item of each push is used.
            STKItemArray result = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, CommonUtility.copyByteArray(data));
            STKItem dataStk = result.list.get(0);

            if (mPosition.containsKey(dataStk.code)) {// 確認推播的stk_cd有儲存再mPosition
                Message msgData = new Message();
                msgData.what = mPosition.getInt(dataStk.code);// 取出stk_cd對應的pageview上item的位置
                msgData.obj = dataStk;
                handlerData.sendMessage(msgData);
            }
        }

        // Hands the message to the host first, then parses it: the part after the first ";" is
        // split on "@@" and field 6 is matched against mPosition.
        @Override
        public void pushMessage(String table, String message) {
            host.setPushMessage(activity, message);
            try {
                // A message without a ";" or with fewer than seven "@@" fields throws here. The
                // exception is printed and no redraw happens.
                String[] mes = message.split(";");
                String[] splitMessage = mes[1].split("@@");

                if (args.getBoolean("Custom", false)) {//判斷是否為自選股
                    if (myStocks == null) {//自選股且為我的自選股
                        if (mPosition != null) {

                            if (mPosition.containsKey(splitMessage[6])) {//檢查推播的STK_CD(splitMessage[6])是否在清單內
                                mainHandler.sendEmptyMessage(4);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Pull-down geometry in pixels. onCreate sets the maximum to screenHeight / 15 and the
     * threshold at which the header shows to screenHeight / 24.
     */
    protected int headerShowThreshold = 0;
    protected int maxPullDownDistance = 0;
    protected int scrollDistance;
    protected float textSize;
    protected float subTextSize;
    protected float descriptionTextSize;

    /**
     * Compares two numeric strings. Text that does not parse, such as "--" or null, counts as 0.0.
     * typeFlag 1 divides the left value by 1000, 2 the right and 3 both, before comparing.
     * isPositive true gives ascending order and false descending.
     */
    private int compareDouble(String s1, String s2, boolean isPositive, int typeFlag)
    {
        try
        {
            Double obj1;
            Double obj2;
            try
            {
                obj1 = Double.parseDouble(s1);
            }
            catch (Exception e)
            {
                obj1 = 0.0;
            }

            try
            {
                obj2 = Double.parseDouble(s2);
            }
            catch (Exception e)
            {
                obj2 = 0.0;
            }

            // Example: s1 "2500" and s2 "3" with typeFlag 1 compare 2.5 with 3.0, so ascending
            // gives -1 and the left item sorts first.
            if (typeFlag == 1)
            {
                obj1 = obj1 / 1000;
            }

            if (typeFlag == 2)
            {
                obj2 = obj2 / 1000;
            }

            if (typeFlag == 3)
            {
                obj1 = obj1 / 1000;
                obj2 = obj2 / 1000;
            }

            if (isPositive)
            {
                return obj1.compareTo(obj2);
            }
            else
            {
                return obj2.compareTo(obj1);
            }
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * Joins mPositionList with commas and no trailing comma, so {"A", "B", "C"} gives "A,B,C". It
     * reads mPositionList without a null check.
     */
    private String getStr()
    {
        String s = "";
        for (int i = 0; i < mPositionList.length; i++)
        {
            s += mPositionList[i];
            if (i != mPositionList.length - 1)
            {
                s += ",";
            }
        }
        return s;
    }

    /**
     * Applies one queried item to row index on page position. It merges the item into
     * mCustomItemData first, then refreshes the description, name, bars, data text and delay
     * bubble of the row if it is on screen, each part under its own tag check against index.
     */
    private void handleQueryData(int index, STKItem stkItem, int position)
    {
        try
        {
            int gPos = ((FinanceListExpanableListView) pageViews.get(position).findViewById(R.id.expanablelistview)).getFlatListPosition(ExpandableListView.getPackedPositionForGroup(index));

            // After a sound-setting change, items in the TTS list for this gid are flagged soundOn
            // before the merge.
            if (CommonInfo.isSoundSettingChanged)
            {
                if (TTSManager.isExistItem(context, gid, stkItem.code))
                {
                    stkItem.soundOn = true;
                }
            }

            // The merge comes first, so the stored item is current even when the row is off
            // screen.
            STKItemUtility.updateItem((STKItem) mCustomItemData.getParcelable(mPositionList[index]), stkItem);

            // Only refresh rows that are currently visible
            if (gPos >= ((FinanceListExpanableListView) pageViews.get(position).findViewById(R.id.expanablelistview)).getFirstVisiblePosition()
                    && gPos < ((FinanceListExpanableListView) pageViews.get(position).findViewById(R.id.expanablelistview)).getFirstVisiblePosition()
                    + ((FinanceListExpanableListView) pageViews.get(position).findViewById(R.id.expanablelistview)).getChildCount())
            {
                // Converts the flat position into a child index of the list, for example flat 14
                // with first visible 10 gives child 4.
                int vGpos = gPos - ((FinanceListExpanableListView) pageViews.get(position).findViewById(R.id.expanablelistview)).getFirstVisiblePosition();
                ViewDataHolder holder = (ViewDataHolder) ((FinanceListExpanableListView) pageViews.get(position).findViewById(R.id.expanablelistview)).getChildAt(vGpos).getTag();
                STKItem item = (STKItem) mCustomItemData.getParcelable(mPositionList[index]);

                // productStatus is read as a long bit field. Bit 128 selects CAN_REALTIME_SELL
                // when bit 512 is also set and CAN_FIRST_SELL otherwise. Without bit 128, bit 8
                // selects DELAY_CLOSE. "640" (512 + 128) gives the first text, and "136" (128 + 8)
                // gives CAN_FIRST_SELL because bit 128 is checked first. Text that does not parse
                // becomes 0 and leaves the description unchanged.
                if ((Integer) holder.descriptionView.getTag() == index)
                {
                    String productStatus = item.productStatus;
                    if (productStatus != null)
                    {
                        long result;
                        try
                        {
                            result = Long.parseLong(productStatus);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            result = 0;
                        }

                        if ((result & 128) > 0)
                        {
                            if ((result & 512) > 0)
                            {
                                holder.descriptionView.setText(getMessageProperties(context).getProperty("CAN_REALTIME_SELL"));
                            }
                            else
                            {
                                holder.descriptionView.setText(getMessageProperties(context).getProperty("CAN_FIRST_SELL"));
                            }

                            holder.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionTextSize);
                            holder.descriptionView.postInvalidate();
                        }
                        else if ((result & 8) > 0)
                        {
                            holder.descriptionView.setText(getMessageProperties(context).getProperty("DELAY_CLOSE"));
                            holder.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionTextSize);
                            holder.descriptionView.postInvalidate();
                        }
                    }
                }

                // The name redraws only when the name view and both sub-text views still belong to
                // this row.
                if ((Integer) holder.changeNameView.getTag() == index && (Integer) holder.nameSubView1.getTag() == index && (Integer) holder.extraView.getTag() == index)
                {
                    holder.changeNameView.setSTKItem(item);
                    holder.changeNameView.postInvalidate();
                }

                if ((Integer) holder.inOutBar.getTag() == index)
                {
                    FinanceListUtility.setupInOutBar(context, holder.inOutBar, item);
                }

                if (CommonInfo.isNewLaw)
                {
                    if ((Integer) holder.kBar.getTag() == index)
                    {
                        FinanceListUtility.setProductState(context, item, holder.kBar, holder.beforeMatchLayout, holder.changeNameView, holder.nameSubView1, holder.nameSubView1, holder.badgeIcon);
                    }
                }
                else
                {
                    if ((Integer) holder.kBar.getTag() == index)
                    {
                        FinanceListUtility.setupKBar_BeforeMatch(context, item, holder.kBar, holder.beforeMatchLayout);
                    }
                    FinanceListUtility.setProductStateIcon(context, item, holder.changeNameView, holder.nameSubView1, holder.nameSubView1, holder.productStateImage1, holder.badgeIcon, onStockDescriptionTagSetting);
                }

                if ((Integer) holder.financeText.getTag() == index)
                {
                    holder.financeText.setStkItem((STKItem) mCustomItemData.getParcelable(mPositionList[index]));
                    holder.financeText.postInvalidate();
                }

                // An item with an error hides the data text and the delay bubble and shows the
                // error, auto-sized to three quarters of the screen width, in the amount view.
                if ((Integer) holder.amountView.getTag() == index)
                {
                    if (item.error != null)
                    {
                        holder.financeText.setVisibility(View.GONE);
                        holder.delayBubbleView.setVisibility(View.GONE);
                        UICalculator.setAutoText(holder.amountView, item.error, screenWidth * 3 / 4, textSize);
                        holder.amountView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.financeText.setVisibility(View.VISIBLE);
                        holder.financeText.setStkItem(item);
                        holder.financeText.invalidate();
                        holder.amountView.setVisibility(View.GONE);
                        // For HK/US delay close animation
                        if (CommonInfo.pullRefreshOn(item) && configBundle.getBoolean("Custom", false))
                        {
                            if (myStocks == null)
                            {
                                if (!item.isDelayTagShown && holder.delayBubbleView.getAnimation() == null)
                                {
                                    FinanceListUtility.doHKUSDelayAnimation(item, holder.delayBubbleView, messageProperties.getProperty("DELAY_TEXT", ""), FADE_OUT_MILLISECONDS);
                                }
                            }
                            else
                            {
                                holder.delayBubbleView.setVisibility(View.GONE);
                            }
                        }
                        else
                        {
                            holder.delayBubbleView.setVisibility(View.GONE);
                        }
                    }
                }

                // The same bubble rule is applied when only the bubble's tag matches this row.
                if ((Integer) holder.delayBubbleView.getTag() == index)
                {
                    if (CommonInfo.pullRefreshOn(item) && configBundle.getBoolean("Custom", false) )
                    {
                        if (myStocks == null)
                        {
                            if (!item.isDelayTagShown && holder.delayBubbleView.getAnimation() == null)
                            {
                                FinanceListUtility.doHKUSDelayAnimation(item, holder.delayBubbleView, getMessageProperties(context).getProperty("DELAY_TEXT", "延遲"), FADE_OUT_MILLISECONDS);
                            }
                        }
                        else
                        {
                            holder.delayBubbleView.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        holder.delayBubbleView.setVisibility(View.GONE);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Re-enables the right action button, then shows paging only when the total exceeds one page:
     * total 95 with len 30 shows it, and total 20 hides it.
     */
    private void handleTopRightEnable()
    {
        if (title.findViewById(R.id.actionbar_right) != null)
            title.findViewById(R.id.actionbar_right).setEnabled(true);

        if (total > len)
        {
            showUpDnPageLayout();
            switchTopRightButtonStatus();
        }
        else
        {
            hideUpDnPageLayout();
        }
    }

    private void hideUpDnPageLayout()
    {
        // Custom lists and the cross-exchange bar do not use the zoom buttons, so they are left as
        // they are. Bundle.getBoolean without a default returns false for a missing key.
        if ((comeFromeInternational && useCrossExchange) || configBundle.getBoolean("Custom"))
        {
            return;
        }
        title.findViewById(R.id.actionbar_zoom_left).setVisibility(View.INVISIBLE);
        title.findViewById(R.id.actionbar_zoom_right).setVisibility(View.INVISIBLE);
    }

    private void jumpToAlertSetting(STKItem stkItem)
    {
        Bundle data = new Bundle();
        Bundle config = new Bundle();
        data.putString("FunctionType", "EventManager");
        data.putString("FunctionEvent", "AlertNotification");

        config.putParcelable("stkItem", stkItem);
        data.putBundle("Config", config);
        functionCallback.doFunctionEvent(data);
    }

    /**
     * Starts the query for the current mode: a code query when a code list is set,
     * queryCustomStock for custom groups, or a range request for marketType at startIndex * len.
     */
    private void sendTelegram()
    {
        if (configBundle.getBoolean("Custom", false))
        {
            if (myStocks != null)
            {
                // An empty code list, or one that is exactly two quote characters, is treated as
                // having no products: the paging state is cleared and message 0 with a null
                // queryResultList empties stockItems.
                if (myStocks.length() > 0 && !myStocks.equals("\"\""))
                {
                    PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTK(myStocks, null), queryTW);
                }
                else
                {
                    total = 0;
                    count = 0;
                    totalPage = 0;
                    queryResultList = null;
                    allItemList = new ArrayList<>();

                    functionCallback.dismissProgressDialog();
                    mainHandler.sendEmptyMessage(0);
                }
            }
            else
            {
                // Custom groups query each market separately. isFromSubscribe is passed as true.
                queryCustomStock(true);
            }
        }
        else
        {
            if (marketType != null)
            {
                functionCallback.showProgressDialog();

                PublishTelegram publishTelegram = PublishTelegram.getInstance();
                String str = publishTelegram.getServerNameFromMarketTypeV2(marketName, true);
                // Requests len items starting at startIndex * len, so page 2 with len 30 asks for
                // items 60 to 89 of marketType.
                int result = publishTelegram.send(str, FunctionTelegram.getInstance().getSTKRange(marketType, startIndex * len, len), queryTW);
                // A negative send result is shown as an error message and closes the progress
                // dialog. No reply callback follows in that case.
                if (result < 0)
                {
                    ToastUtility.showMessage(context, getErrorMessage(result));
                    functionCallback.dismissProgressDialog();
                }
            }
        }
    }

    //reset default data
    private void setBlankdefault(String[] gidStkArr)
    {
        // Creates a placeholder STKItem holding only the code for each entry, so rows render
        // before the query returns, and maps each code to its index. A null array changes nothing.
        if (gidStkArr != null)
        {
            for (int i = 0; i < gidStkArr.length; i++)
            {
                STKItem stkItem = new STKItem();
                stkItem.code = gidStkArr[i];

                // Pull-down turns on as soon as any code satisfies pullRefreshOn, and it is never
                // turned off here.
                if (!isPullDownEnabled)
                {
                    if (CommonInfo.pullRefreshOn(stkItem))
                    {
                        isPullDownEnabled = true;
                    }
                }
                mCustomItemData.putParcelable(gidStkArr[i], stkItem);
                mPosition.putInt(gidStkArr[i], i);
            }
            // When the current page has no list view, the method returns before the flag is pushed
            // to the pages.
            if ((FinanceListExpanableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview) == null)
                return;

            for (int i = 0, m = pageViews.size(); i < m; i++)
            {
                ((FinanceListExpanableListView) pageViews.get(i).findViewById(R.id.expanablelistview)).setPullDownEnable(isPullDownEnabled);
            }
        }
    }

    /**
     * Reloads the saved gid and its codes from storage, resets the item and position bundles and
     * fills placeholders. updateTag 0 only loads, 1 also queries, closes the chooser and clears
     * sorting, and 2 queries and redraws every page.
     */
    final void setDefaultData(int updateTag)
    {
        // Uses the same "GID_<prodID>_<uniqueID>" key that the chooser writes.
        gid = DBUtility.loadData(context, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);

        Bundle mapCustomItem = CustomStockUtilityV3.getCustomList(context);

        if (mapCustomItem != null)
        {
            // The existing item bundle is cleared in place only when no list is loaded yet and the
            // bundle exists. Otherwise a fresh Bundle replaces it, so adapters holding the old
            // bundle see no later changes.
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

            // When gid has no entry, getStringArray returns null, mPositionList becomes null and
            // setBlankdefault leaves the bundles empty.
            mPositionList = mapCustomItem.getStringArray(gid);
            originalPositionList = mPositionList;
            setBlankdefault(mPositionList);

            switch (updateTag)
            {
                case 1:
                    queryCustomStock(false);
                    if (alertDialog.isShowing())
                    {
                        alertDialog.dismiss();
                    }
                    setTitleStatus(null);
                    break;

                case 2:
                    queryCustomStock(false);
                    for (int i = 0; i < pageViews.size(); i++)
                    {
                        viewsAdapter.get(i).notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }
        }
        else
        {
            // Without stored groups, the lists become null and no placeholders are made, so the
            // adapters show zero rows.
            mPositionList = null;
            originalPositionList = mPositionList;
            setBlankdefault(mPositionList);
        }
    }

    /**
     * Creates one new adapter per page, links it to its page index and this fragment, binds it and
     * expands every group so child push messages are shown. It replaces viewsAdapter each time it
     * is called.
     */
    private void setExpanableListViewAdapter()
    {
        int pageCount = pageViews.size();

        viewsAdapter = new ArrayList<>();
        for (int i = 0; i < pageCount; i++)
        {
            CustomAdapter myAdapter = new CustomAdapter();
            myAdapter.setPageIndex(i);
            myAdapter.setClassicalFinanceInterface(this);
            viewsAdapter.add(myAdapter);
            ((FinanceListExpanableListView) pageViews.get(i).findViewById(R.id.expanablelistview)).setAdapter(myAdapter);
            if (pageViews.get(i).findViewById(R.id.expanablelistview) == null)
            {
            }
            else
            {
                // The group count comes from the new adapter, so it reflects whichever data mode
                // is active at bind time.
                for (int j = 0; j < myAdapter.getGroupCount(); j++)
                {
                    ((FinanceListExpanableListView) pageViews.get(i).findViewById(R.id.expanablelistview)).expandGroup(j);
                }
            }
        }
    }

    /**
     * Shows or hides the error text of every row on the current page whose item carries an error,
     * according to errorTextHidden. It uses the group index as the child index of the list view.
     */
    private void showHideErrorText()
    {
        for (int i = 0; i < viewsAdapter.get(currentPage).getGroupCount(); i++)
        {
            STKItem item = (STKItem) viewsAdapter.get(currentPage).getGroup(i);
            if (item.error != null)
            {
                ViewDataHolder holder = (ViewDataHolder) ((FinanceListExpanableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview)).getChildAt(i).getTag();
                if (errorTextHidden)
                {
                    holder.amountView.setVisibility(View.GONE);
                }
                else
                {
                    holder.amountView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shows the page up and down buttons and attaches their listeners. Both start disabled, and
     * switchTopRightButtonStatus, which handleTopRightEnable calls right after, enables the valid
     * ones.
     */
    private void showUpDnPageLayout()
    {
        if ((comeFromeInternational && useCrossExchange) || configBundle.getBoolean("Custom"))
        {
            return;
        }
        rightUpBtn = title.findViewById(R.id.actionbar_zoom_left);
        rightDnBtn = title.findViewById(R.id.actionbar_zoom_right);
        rightUpBtn.setVisibility(View.VISIBLE);
        rightDnBtn.setVisibility(View.VISIBLE);
        ((DratetoActionBarButton) rightDnBtn).setText(context.getResources().getString(R.string.BtnPageDown));
        ((DratetoActionBarButton) rightUpBtn).setText(context.getResources().getString(R.string.BtnPageUp));
        rightUpBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both buttons are disabled until the reply arrives, which blocks repeated taps.
                // The sort is reset, the new page records its own original order, pending messages
                // are dropped and the scroll returns to the top.
                rightUpBtn.setEnabled(false);
                rightDnBtn.setEnabled(false);
                setTitleStatus(null);
                isOrignal = true;
                originalPositionList = null;
                startIndex--;
                mainHandler.removeCallbacksAndMessages(null);
                firstVisibleGroup = 0;
                firstVisibleChild = 0;
                sendTelegram();
            }
        });
        rightDnBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Page down increments startIndex before the same reset and request as page up.
                startIndex++;
                rightUpBtn.setEnabled(false);
                rightDnBtn.setEnabled(false);
                setTitleStatus(null);
                isOrignal = true;
                originalPositionList = null;
                mainHandler.removeCallbacksAndMessages(null);
                firstVisibleGroup = 0;
                firstVisibleChild = 0;
                sendTelegram();
            }
        });
        rightUpBtn.setEnabled(false);
        rightDnBtn.setEnabled(false);
    }

    /**
     * With totalPage 4: startIndex 0 enables only page down, 3 only page up, and 1 or 2 both. This
     * is reached only when total > len, so totalPage is at least 2.
     */
    private void switchTopRightButtonStatus()
    {
        if (rightUpBtn == null || rightDnBtn == null)
        {
            return;
        }
        if (startIndex == 0)
        {
            rightUpBtn.setEnabled(false);
            rightDnBtn.setEnabled(true);
        }
        else if (startIndex == totalPage - 1)
        {
            rightUpBtn.setEnabled(true);
            rightDnBtn.setEnabled(false);
        }
        else
        {
            rightUpBtn.setEnabled(true);
            rightDnBtn.setEnabled(true);
        }
    }

    /**
     * Places the floating button at the top right at y 960. A tap passes the comma-joined codes of
     * mPositionList to TradeImpl.other.setTendy.
     */
    @Override
    protected void setupTendyButton()
    {
        TendyButton.setImageResource(R.drawable.tendy_info);
        TendyButton.setAlpha(120);
        TendyButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String str = getStr();
                TradeImpl.other.setTendy(context, 0, str);
            }
        });

        tendyLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        tendyLayoutParams.y = 960;
    }

    /**
     * Status 0 queries again for the current mode. Any other status only closes the progress
     * dialog.
     */
    @Override
    protected void onNetworkStatus(NetworkStatus status)
    {
        if (status.status == 0)
        {
            sendTelegram();
        }
        else
        {
            functionCallback.dismissProgressDialog();
        }
    }

    /**
     * marketName is set only in the market-list mode, so custom groups deregister every market
     * recorded in registerMarket and the market list deregisters its one server.
     */
    protected void deregisterMarketProduct()
    {
        if (marketName == null)
        {
            if (registerMarket != null)
            {
                PublishTelegram publishTelegram;
                // "01,02," splits into "01" and "02". The length check skips empty entries such as
                // one from a leading comma.
                String[] serviceName = registerMarket.split(",");
                for (int i = 0; i < serviceName.length; i++)
                {
                    if (serviceName[i].length() > 0)
                    {
                        publishTelegram = PublishTelegram.getInstance();
                        publishTelegram.deregister(publishTelegram.getServerNameFromMarketType(serviceName[i], false));
                    }
                }
            }
        }
        else
        {
            PublishTelegram publishTelegram = PublishTelegram.getInstance();
            publishTelegram.deregister(publishTelegram.getServerNameFromMarketTypeV2(marketName, false));
        }
    }

    /**
     * Builds the title row of page groupNumber: the product and code headers, the description
     * header of the given width, and three tappable column headers for keys groupNumber * 3 to
     * groupNumber * 3 + 2. Page 1 uses keys 3, 4 and 5.
     */
    protected void setupTitleColumns(int groupNumber, View t, int weight)
    {
        LinearLayout dataGroup;

        TextView codeName = (TextView) t.findViewById(R.id.title_column_name);
        dataGroup = (FinanceDataLayout) t.findViewById(R.id.title_column_data);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) codeName.getLayoutParams();
        params.width = columnWidth;
        codeName.setLayoutParams(params);
        UICalculator.setAutoText(codeName, messageProperties.getProperty("STKITEM_PRODUCT", ""), columnWidth, textSize, Color.WHITE);

        LinearLayout.LayoutParams ppp = (LinearLayout.LayoutParams) t.findViewById(R.id.title_column_description_layout).getLayoutParams();
        ppp.width = weight;

        ((TextView) t.findViewById(R.id.title_column_description)).setText(messageProperties.getProperty("DESCRIPTION", ""));
        ((TextView) t.findViewById(R.id.title_column_description)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) t.findViewById(R.id.title_column_code).getLayoutParams();
        lp.width = columnWidth;
        ((TextView) t.findViewById(R.id.title_column_code)).setText(messageProperties.getProperty("STKITEM_CODE", ""));
        ((TextView) t.findViewById(R.id.title_column_code)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Each header cell takes the data group's preset height and a width of columnWidth.
        int height = dataGroup.getLayoutParams().height;
        // Each title group shows three data columns
        for (int i = groupNumber * 3, size = i + 3; i < size; i++)
        {
            TextView textView = new TextView(context);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);

            UICalculator.setAutoText(textView, messageProperties.getProperty(columnKeys[i], ""), columnWidth, textSize);
            // The column key is the tag, which setTitleStatus and sortData use to find the header
            // and the sort field.
            textView.setTag(columnKeys[i]);
            textView.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, height));
            textView.setCompoundDrawables(null, null, null, null);
            textView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Taps are ignored until some custom query reply has arrived.
                    if (!hasReceivedData) return;
                    if (configBundle.getBoolean("Custom", false))
                    {
                        deregisterMarketProduct();
                        NetworkManager.getInstance().removeObserver(marketObserver);
                    }

                    // Advances the sort cycle 0 to 1 to 2 and back to 0. A tap on a different
                    // column is reset to 1 by setTitleStatus.
                    if (++pendingCount > 2)
                    {
                        pendingCount = 0;
                    }

                    // Sorting must come before updatePositionList, because that method reads the
                    // sorted mSortData to rebuild the code order and the code-to-row map.
                    setTitleStatus(v.getTag().toString());
                    updatePositionList();

                    // The market list rebinds the sorted stockItems through message 21. Custom
                    // groups query again so the rows refill in the new order.
                    if (!configBundle.getBoolean("Custom", false))
                    {
                        mainHandler.sendEmptyMessage(21);
                    }
                    else
                    {
                        queryCustomStock(true);
                    }

                }
            });
            dataGroup.addView(textView);
        }
        // The title row scrolls to the same x offset as the data rows: 0 while the left menu is
        // open, scrollDistance otherwise.
        t.findViewById(R.id.finance_list_manager_main_title).scrollTo(errorTextHidden ? 0 : scrollDistance, 0);
    }
	/**
	 * descriptionWidth and changeColumnWidth are set in onCreateView as two and three column
	 * widths.
	 */
	protected int descriptionWidth;
	protected int changeColumnWidth;
	protected LinearLayout dotLayout;
	protected float listTitleHeight;
	protected View contentView;

	/**
	 * Inflates one page: a title row and a list that share the fragment's single ScrollerCompat,
	 * so the title and all rows scroll horizontally together. It also wires the left-menu toggles,
	 * the pull-down callbacks and the scroll tracking.
	 */
	protected View createPageView(LayoutInflater inflater, ViewGroup container,int titleDataWidth, int titleArraowSize) {

		final View finance_list_manger_page = inflater.inflate(R.layout.view_finance_list_manager_viewpager, container, false);
		// One scroller is created lazily and reused for every page and every row.
		if(scroller == null)
			scroller = ScrollerCompat.create(hostActivity);

		final FinanceRowLayout finance_list_manager_main_title = (FinanceRowLayout) finance_list_manger_page.findViewById(R.id.finance_list_manager_main_title);
		finance_list_manager_main_title.setScroller(scroller);
		finance_list_manager_main_title.setIsTitle(true);
		finance_list_manager_main_title.setHeight();

		// The title width is 2 + 2 + 3 column widths, 7 in all. With a 1080 px screen, columnWidth
		// is 270 and the title is 1890 px wide.
		finance_list_manager_main_title.getLayoutParams().width = columnWidth
				* 2 + descriptionWidth
                + changeColumnWidth;

		final View title_column_name_layout = finance_list_manger_page
				.findViewById(R.id.title_column_name_layout);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title_column_name_layout.getLayoutParams();
		params.width = columnWidth;


		final ImageView descriptionArrow = (ImageView) finance_list_manger_page.findViewById(R.id.title_column_description_arrow);
		descriptionArrow.setVisibility(View.VISIBLE);
		final RelativeLayout.LayoutParams descriptionParams = (RelativeLayout.LayoutParams) descriptionArrow
				.getLayoutParams();
		descriptionParams.width =  titleArraowSize;
		descriptionParams.height = titleArraowSize;

		final TextView descriptionText = (TextView) finance_list_manger_page.findViewById(R.id.title_column_description);
		// Tapping the description always closes the left menu
		descriptionText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The flag is set to false before the test, so only the closing branch runs here.
				// It scrolls from 0 by scrollDistance over 1500 ms and swaps the arrows.
				errorTextHidden = false;
                viewPager.setIsOpenLeftMenu(errorTextHidden);
                if(errorTextHidden) {
                    descriptionArrow.setVisibility(View.VISIBLE);
                    finance_list_manger_page.findViewById(R.id.title_column_name_arrow).setVisibility(View.GONE);
                    scroller.startScroll(scrollDistance, 0,  - scrollDistance, 0, 1500);
                } else {
                    descriptionArrow.setVisibility(View.GONE);
                    finance_list_manger_page.findViewById(R.id.title_column_name_arrow).setVisibility(View.VISIBLE);
                    scroller.startScroll(0,0, scrollDistance, 0, 1500);
                }
                refreshListItems();
			}});


		final ImageView nameArrow = (ImageView) finance_list_manger_page.findViewById(R.id.title_column_name_arrow);
		final TextView nameText = (TextView) finance_list_manger_page.findViewById(R.id.title_column_name);
		nameArrow.setVisibility(View.VISIBLE);
		final RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) nameArrow
				.getLayoutParams();

		nameParams.width =  titleArraowSize;
		nameParams.height = titleArraowSize;

		// Tapping the name toggles the left menu
		nameText.setOnClickListener(new View.OnClickListener(){
			// Flips the flag. Opening scrolls from scrollDistance back to 0, closing scrolls from
			// 0 to scrollDistance, and both take 1500 ms and then redraw the current page's rows.
			@Override
			public void onClick(View v) {
				errorTextHidden = !errorTextHidden;
                viewPager.setIsOpenLeftMenu(errorTextHidden);
                if(errorTextHidden) {
                    descriptionArrow.setVisibility(View.VISIBLE);
                    finance_list_manger_page.findViewById(R.id.title_column_name_arrow).setVisibility(View.GONE);
                    scroller.startScroll(scrollDistance, 0,  - scrollDistance, 0, 1500);
                } else {
                    descriptionArrow.setVisibility(View.GONE);
                    finance_list_manger_page.findViewById(R.id.title_column_name_arrow).setVisibility(View.VISIBLE);
                    scroller.startScroll(0,0, scrollDistance, 0, 1500);
                }
                refreshListItems();
			}});

		// Initial arrows match the closed menu: the description arrow is hidden and the name arrow
		// shown.
		descriptionArrow.setVisibility(View.GONE);
		nameArrow.setVisibility(View.VISIBLE);


		final FinanceDataLayout titleData = (FinanceDataLayout) finance_list_manger_page.findViewById(R.id.title_column_data);
		titleData.getLayoutParams().width = titleDataWidth;
		titleData.setIsTitle(true);
		titleData.setHeight();

		final FinanceListExpanableListView listView = (FinanceListExpanableListView) finance_list_manger_page
				.findViewById(R.id.expanablelistview);
		// The list gets the header's layout params so its own pull handling resizes the same
		// header.
		listView.setPullDownHeaderLayoutParams((RelativeLayout.LayoutParams) headerLayout.getLayoutParams());
		listView.setColumnNameWidth(columnWidth);

		listView.setOnListener(hostActivity,
				new FinanceListExpanableListView.FinanceListExpandableListViewListener() {

					@Override
					public void onFling(int distanceX, int distanceY,
							int velocityX, int velocityY, int maxX, int maxY,
							int scrollX, int scrollY, int clientX, int clientY) {
					}

					// The list reports a swipe to close the menu. On SDK 17 and later the whole
					// list is invalidated on the UI thread, and on older SDKs each child row
					// layout is redrawn.
					@Override
					public void onCloseLeftMenu() {
						errorTextHidden = false;
                        viewPager.setIsOpenLeftMenu(errorTextHidden);
                        descriptionArrow.setVisibility(View.GONE);
                        nameArrow.setVisibility(View.VISIBLE);

						scroller.startScroll(0,0, scrollDistance, 0, 1500 );

						if(PhoneInfo.sdkVersionCode >=17){
							Runnable inflatter = new Runnable()
							{

								@Override
								public void run() {
									listView.invalidateViews();

								}
							};
							hostActivity.runOnUiThread(inflatter);
						}else{
							for(int i = 0; i < listView.getChildCount(); i++){
								listView.getChildAt(i).findViewById(R.id.finance_list_item_row_layout).postInvalidate();
							}

						}
					}

					// Mirrors onCloseLeftMenu: the flag is set, the arrows are swapped and the
					// rows scroll back to x 0.
					@Override
					public void onOpenLeftMenu() {
						errorTextHidden = true;
                        viewPager.setIsOpenLeftMenu(errorTextHidden);
                        descriptionArrow.setVisibility(View.VISIBLE);
                        nameArrow.setVisibility(View.GONE);

						scroller.startScroll(scrollDistance, 0,  - scrollDistance, 0, 1500);

						if(PhoneInfo.sdkVersionCode >=17){
							Runnable inflatter = new Runnable()
							{

								@Override
								public void run() {
									listView.invalidateViews();

								}
							};
							hostActivity.runOnUiThread(inflatter);
						}else{
							for(int i = listView.getFirstVisiblePosition(); i < listView.getChildCount(); i++){
								listView.getChildAt(i).findViewById(R.id.finance_list_item_row_layout).postInvalidate();
							}
						}
					}

					@Override
					public void onSliding(int position) {
					}

					@Override
					public void onTouchDown(float x, float y) {
					}

					@Override
					public void onTouchUp(float x, float y) {

					}

					// Ignored when pull-down is off. Its first argument is used as the header
					// height and bottom margin in pixels, and message 7 ends the refresh 3000 ms
					// later.
					@Override
					public void onRefreshing(int color, String colorText) {
						if(!isPullDownEnabled){
							return;
						}
						isRefreshing = true;

						android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams)headerLayout.getLayoutParams();
						params.height = color;
						params.bottomMargin = color;

						headerLayout.findViewById(R.id.finance_list_maamger_header_progressbar).setVisibility(View.VISIBLE);
						((TextView)headerLayout.findViewById(R.id.finance_list_maamger_header_text)).setText(colorText);

						mainHandler.sendEmptyMessageDelayed(7, 3000);

					}

					// Ignored when pull-down is off or a refresh is running. The first argument is
					// subtracted from the header margin, the header text is updated, and then the
					// margin is clamped to between 0 and maxPullDownDistance.
					@Override
					public void onPulling(int color, String colorText) {
						if(!isPullDownEnabled){
							return;
						}
						if(isRefreshing) {
							return;
						}

						android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams)headerLayout.getLayoutParams();
						int bottomMargin = params.bottomMargin;
						params.height = bottomMargin - color;
						params.bottomMargin = bottomMargin - color;

						// The header text is chosen from the margin before clamping, so a pull
						// past the maximum still counts as above the threshold.
						updatePullDownHeader(colorText);

						// Keep the header within the allowed pull range
						if(params.bottomMargin > maxPullDownDistance) {
							params.height = maxPullDownDistance;
							params.bottomMargin = maxPullDownDistance;
						} else if(params.bottomMargin <= 0){
							params.height = 0;
							params.bottomMargin = 0;
						}
					}

					// The header collapses through message 8 only when pull-down is on.
					@Override
					public void onCloseHeader() {
						if(!isPullDownEnabled){
							return;
						}
						mainHandler.sendEmptyMessage(8);
					}
				});
		listView.setMaxPullDownDistance(maxPullDownDistance);
		listView.setPullDownEnable(isPullDownEnabled);

		// Tracks the vertical position shared by all pages. The first visible group is saved only
		// when scrolling goes idle, and the top offset of the first child on every state change.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view,int scrollState) {

				if (scrollState == 0) {
					firstVisibleGroup = listView.getFirstVisiblePosition();

				}
				if(listView != null) {
					View v = listView.getChildAt(0);
					firstVisibleChild = (v == null) ? 0 :  v.getTop();
				}
			}
		});

		// No group indicator is drawn and the cache colour hint is transparent.
		listView.setGroupIndicator(null);

		listView.setCacheColorHint(0);
		listView.setOnGroupExpandListener(null);
		return finance_list_manger_page;
	}


	/**
	 * Builds the pager: it creates one page and one indicator dot per group of three column keys,
	 * builds each page's title columns and binds the page list to the adapter. columnKeys,
	 * columnWidth and listTitleHeight must be set before it runs.
	 */
	protected void initViewPager(LayoutInflater inflater, ViewGroup container) {
		viewPager = (DratetoViewPagerFinance) contentView.findViewById(R.id.viewpager);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			// While swiping, every page is scrolled to the saved vertical position, so the
			// neighbouring page lines up with the one being left.
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				int viewCount = pageViews.size();
				FinanceListExpanableListView tmpListView;
				for (int i = 0; i < viewCount; i++) {

					tmpListView = (FinanceListExpanableListView) pageViews.get(i).findViewById(R.id.expanablelistview);
					tmpListView.setSelectionFromTop(firstVisibleGroup, firstVisibleChild);

				}
			}

			// Stores the new index, then greys every dot and whitens the dot at that index on the
			// UI thread.
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				Runnable Inflate = new Runnable()
				{
					@Override
					public void run() {

						for (int i = 0; i < dotLayout.getChildCount(); i++) {
							((ImageView) dotLayout.getChildAt(i)).setImageResource(R.drawable.ic_dot_gray);
						}
						((ImageView) dotLayout.getChildAt(currentPage)).setImageResource(R.drawable.ic_dot_white);

					}
				};
				hostActivity.runOnUiThread(Inflate);

			}


		});
		viewPager.setColumnNameWidth(columnWidth);

		// The pager's left-menu callbacks are empty; the list views drive the menu instead.
		viewPager.setLeftMenuListener(new DratetoViewPagerFinance.PagerInterface() {

			@Override
			public void onCloseLeftMenu() {


			}

			@Override
			public void onOpenLeftMenu() {

			}
		});
		// Each dot is a square of listTitleHeight / 4, spaced by a ratio-scaled margin of 8.
		LinearLayout.LayoutParams lp_dot = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp_dot.height = (int) listTitleHeight/4;
		lp_dot.width = (int) listTitleHeight/4;
		lp_dot.leftMargin = (int) UICalculator.getRatioWidth(hostActivity, 8);
		dotLayout = (LinearLayout) contentView.findViewById(R.id.dot_layout);

		pageViews = new ArrayList<View>();
		// Ten keys would give 3 pages and leave the tenth key without a page.
		int numberOfPages = columnKeys.length /3;
		int titleDataWidth = columnWidth * 3;
		int columnNameWidth = columnWidth * 2;
		// Title arrows are a square of listTitleHeight / 3.
		int titleArraowSize =   (int)listTitleHeight/3;
		for (int i = 0; i < numberOfPages; i++) {
			ImageView dot = new ImageView(hostActivity);
			dot.setLayoutParams(lp_dot);
			dot.setId(i);
			if(i == currentPage){
				dot.setImageResource(R.drawable.ic_dot_white);
			}else{
				dot.setImageResource(R.drawable.ic_dot_gray);
			}
			dotLayout.addView(dot);
			View pageView = createPageView(inflater, container,titleDataWidth, titleArraowSize);
			pageView.setId(i);
			setupTitleColumns(i, pageView, columnNameWidth);
			pageViews.add(pageView);
		}
		pagerAdapter = new ViewPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
	}
	/**
	 * Lets each adapter ask which page is selected, for example to run the delay bubble only on
	 * the visible page.
	 */
	@Override
	public int getCurrentpage() {
		return currentPage;
	}

	/**
	 * Redraws the current page's rows after the horizontal offset changes, using invalidateViews
	 * on SDK 17 and later and per-row redraws before that.
	 */
	protected void refreshListItems(){
		final FinanceListExpanableListView listView = (FinanceListExpanableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview);
		if(PhoneInfo.sdkVersionCode >=17){
			Runnable inflatter = new Runnable()
			{

				@Override
				public void run() {
					listView.invalidateViews();

				}
			};
			hostActivity.runOnUiThread(inflatter);
		}else{
			for(int i = listView.getFirstVisiblePosition(); i < listView.getChildCount(); i++){
				listView.getChildAt(i).findViewById(R.id.finance_list_item_row_layout).postInvalidate();
			}
		}
	}

	/**
	 * Three bands: above headerShowThreshold the header shows the text, at 0 or less it hides with
	 * cleared text, and in between it shows the text as well. The progress bar stays hidden while
	 * pulling.
	 */
	protected void updatePullDownHeader(String colorText){
		android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams)headerLayout.getLayoutParams();

		if(params.bottomMargin > headerShowThreshold) {
			headerLayout.setVisibility(View.VISIBLE);
			((ProgressBar)headerLayout.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
			((TextView)headerLayout.findViewById(R.id.finance_list_maamger_header_text)).setText(colorText);
		} else if(params.bottomMargin <= 0) {
			headerLayout.setVisibility(View.GONE);
			((ProgressBar)headerLayout.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
			((TextView)headerLayout.findViewById(R.id.finance_list_maamger_header_text)).setText("");
		} else {
			headerLayout.setVisibility(View.VISIBLE);
			((ProgressBar)headerLayout.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
			((TextView)headerLayout.findViewById(R.id.finance_list_maamger_header_text)).setText(colorText);
		}
	}

	/**
	 * Callback from the trade side. Case 1 switches the list to a supplied code list, case 2 shows
	 * an error and closes the progress dialog, and case 3 opens the progress dialog.
	 */
	@Override
	public void notification(Message msg) {
		switch (msg.what) {
			// The code list in obj replaces the custom group: pushes stop, the bundles are reset,
			// the title changes and the edit button is hidden.
			case 1:
				myStocks=(String) msg.obj;
				isMyStockList = true;

				canPush = false;
				// marketType "01" is used when sendTelegram takes the range path, which happens
				// outside the custom mode.
				marketType = "01";
				mPositionList = null;
				originalPositionList = null;
				mCustomItemData = new Bundle();
				mPosition = new Bundle();

				((TextView) title.findViewById(R.id.actionbar_title))
						.setText(TradeImpl.accInfo
								.getMessage("BACK_LIST_TITLE"));
				title.findViewById(R.id.actionbar_right)
						.setVisibility(View.INVISIBLE);

				// Disable pull down on every page
				isPullDownEnabled = false;
				int viewCount = pageViews.size();
				for (int i = 0; i < viewCount; i++) {
					FinanceListExpanableListView tmpListView = (FinanceListExpanableListView) pageViews.get(i).findViewById(R.id.expanablelistview);
					tmpListView.setPullDownEnable(isPullDownEnabled);
				}

				// The scroll back to the top is delayed 500 ms, after the request below has been
				// sent.
				mainHandler.sendEmptyMessageDelayed(6, 500);
				sendTelegram();
				break;
			case 2:
				ToastUtility.showMessage(hostActivity, (String) msg.obj);
				functionHost.dismissProgressDialog();
				break;
			case 3:
				functionHost.showProgressDialog();
				break;
			default:
				break;
		}
	}

	/**
	 * Request 101 outside the custom mode forwards the loaded stockItems to "AddCustomList", or
	 * asks the user to wait if nothing has loaded. Request 100 redraws every page. Any other
	 * request installs the add-custom dialog callbacks.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Results that arrive after the fragment is detached are ignored.
		if (!isAdded())
			return;

		if(!arguments.getBoolean("Custom") && requestCode==101){
			if(stockItems ==null){
				ToastUtility.showMessage(hostActivity, getMessageProperties(hostActivity).getProperty("DATA_LOADING_PLEASE_WAIT"));
				return;
			}else{
				Bundle eventBundle=new Bundle();
				eventBundle.putString("FunctionType",
						"EventManager");
				eventBundle.putString("FunctionEvent",
						"AddCustomList");
				Bundle addCustomListSet=new Bundle();
				addCustomListSet.putParcelableArrayList("ItemSet", stockItems);
				eventBundle.putBundle("Config", addCustomListSet);
				functionHost.doFunctionEvent(eventBundle);
				return;
			}
		}
		if (requestCode == 100) {
			for (int i = 0; i < viewsAdapter.size(); i++)
				viewsAdapter.get(i).notifyDataSetChanged();
			return;
		}
		AddCustomDialogUtility.setOnListener(hostActivity,
				new AddCustomDialogUtility.AddCustomInteface(){

					@Override
					public void changeToAddCustomList(ArrayList<STKItem> items) {
						Bundle eventBundle=new Bundle();
						eventBundle.putString("FunctionType",
								"EventManager");
						eventBundle.putString("FunctionEvent",
								"AddCustomList");
						Bundle addCustomListSet=new Bundle();
						addCustomListSet.putParcelableArrayList("ItemSet", items);
						eventBundle.putBundle("Config", addCustomListSet);
						functionHost.doFunctionEvent(eventBundle);
					}

					@Override
					public void dismissProgressBar() {
						functionHost.dismissProgressDialog();
					}

					@Override
					public void showProgressBar() {
						functionHost.showProgressDialog();
					}});
	}
    protected float alertPicSize;
    /***
     * 行高
     */
    protected float dataRowHeight;
    protected float iconSize2;
    protected float smallTextWidth;
    protected float headerPadding;
    protected boolean isEditMode;
    protected int iconSize;

    /**
     * Computes the size ratios from the screen, then either starts fresh state from the arguments
     * or restores it from the saved bundle, and finally picks the push market for the market-list
     * mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //螢幕寬度
        screenWidth = (int) UICalculator.getWidth(activity);
        //螢幕高度
        screenHeight = (int) UICalculator.getHeight(activity);
        // The row, data and text classes size themselves from the screen before any page is
        // inflated.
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
        // A fresh start reads the column keys, the page size and the market flags from the
        // arguments. A restore reads the same values from the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            mPositionTW = new Bundle();
            mPosition = new Bundle();
            mCustomItemData = new Bundle();

            columnKeys = STKItemUtility.getCustomColumnNameV3(activity, 0);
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
            try {
                pageSize = this.configProperties.getProperty("ListCount");
            } catch (Exception e) {
                pageSize = (String) configProperties.get("ListCount");
            }
            // The "ListCount" property sets len, for example "30" gives 30 rows per range request.
            len = Integer.parseInt(pageSize);
            startIndex = 0;

            isUSQuote = this.arguments.getBoolean("isUSQuote");
            isCNQuote = this.arguments.getBoolean("isCNQuote");
            isHKQuote = this.arguments.getBoolean("isHKQuote");
            isOverSea = this.arguments.getBoolean("isOverSea");
        } else {
            if (this.arguments.getBoolean("Custom", false)) {
                if (mSoundPlay == null) {
                    mSoundPlay = new SoundPlayV3(activity);
                }
            }

            // The restore keys must match onSaveInstanceState, or the values come back as null or
            // 0.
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
        isEditMode = false;
        isRefreshing = false;
        isDataReady = false;

        // On a 1920 px tall screen, the pull limit is 128 px and the header appears past 80 px.
        maxPullDownDistance = screenHeight / 15;
        headerShowThreshold = screenHeight / 24;
        // Farthest starting column that still leaves three columns: 9 keys give 6.
        scrollerMaxColumn = columnKeys.length - 3;
        iconSize = (int) UICalculator.getRatioWidth(activity, 48) / 3;

        // 讀取偏好設定檔案內容
        SharePreferenceManager  sharePreferenceManager = new SharePreferenceManager(activity);
        sharePreferenceManager.loadPreference();

        // Preference "StockDescriptionTagSetting", false by default. It decides whether the row
        // state icons start visible.
        onStockDescriptionTagSetting = sharePreferenceManager.getBoolean("StockDescriptionTagSetting", false);
        if (this.activity instanceof TradeMainActivity) {
            myStockList = ((TradeFunction) this.activity).getMyStockList(this);
        }

        // Market choice order: HK, then CN, then US, then OSF, with TW when no flag is set. Custom
        // lists leave marketName null and register per market instead.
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

    /**
     * Sizes every column from the screen width, inflates the layout, builds the pages, loads the
     * custom group or the market settings, and installs the action bar for the active mode. The
     * first query is sent from onResume, not here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);

        // 取得自選股組別與名稱
        String helperData = CustomStockUtilityV3.getCustomStockData(activity)
                .getCustomGroupName(false);
        // Group names come as one string split on "@". Each entry is later searched for
        // "name<gid>:".
        eachGroupName = helperData.split("@");

        callback.setBottomMenuEnable(true);

        // 由手機大小判斷
        columnWidth = screenWidth / 4;
        // On a 1080 px screen: columnWidth 270, scrollDistance 810, descriptionWidth 540,
        // changeColumnWidth 810 and a delay bubble width of 202.
        scrollDistance = screenWidth * 3 / 4;
        descriptionWidth = columnWidth * 2;
        mNameWidth = columnWidth - (int) iconSize2;
        mNameHeight = (int) (dataRowHeight - headerPadding);
        changeColumnWidth = columnWidth * 3;
        mDelayWidth = changeColumnWidth / 4;
        mDelayHeight = (int) dataRowHeight * 3 / 4;

        // 取得layout
        contentView = inflater.inflate(
                R.layout.fragment_finance_list_manager_viewpager_v3, container,
                false);
        // 設定整體layout的寬度
        View mainLayout = contentView
                .findViewById(R.id.finance_list_manager_main_layout);
        mainLayout.getLayoutParams().width = screenWidth;
        contentView.setBackgroundColor(Color.BLACK);
        // 設定header layout
        headerLayout = (LinearLayout) contentView
                .findViewById(R.id.finance_list_manager_header);
        headerLayout.getLayoutParams().height = screenHeight / 8;
        headerLayout.getLayoutParams().width = columnWidth * 4;
        // 設定header layout(progressBar)
        ProgressBar bar = (ProgressBar) headerLayout
                .findViewById(R.id.finance_list_maamger_header_progressbar);
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) bar
                .getLayoutParams();
        layoutParam.width = columnWidth / 4;
        layoutParam.height = columnWidth / 4;
        bar.setLayoutParams(layoutParam);
        UICalculator.setAutoText((TextView) headerLayout
                        .findViewById(R.id.finance_list_maamger_header_text),
                getMessageProperties(activity).getProperty(
                        "PULL_REFRESH_HEADER_PULL_TO_UPDATE", "下拉可刷新"),
                columnWidth * 2, UICalculator.getRatioWidth(activity, 14));

        // Pages must exist before setDefaultData and setTitleStatus below touch pageViews.
        initViewPager(inflater, container);
        if (arguments.getBoolean("Custom", false)) {

            AppInfo.info.putBoolean("IS_CUSTOM", true);

            // Update tag 0 only loads the saved group and its placeholders. The query runs later
            // from onResume through sendTelegram.
            setDefaultData(0);

            mCustomGroupName = CustomStockUtilityV2.getListNameTable(activity,
                    EnumSet.CustomListType.ALL);
            ArrayList<String> list = CustomStockUtilityV2.getGidArray(
                    activity, EnumSet.CustomListType.ALL);
            mGidArray = list.toArray(new String[list.size()]);
            if (mSoundPlay != null) {
                mSoundPlay.start();
            }

            // Chooser labels in mGidArray order.
            customItems = new String[mGidArray.length];
            for (int i = 0; i < customItems.length; i++) {
                customItems[i] = mCustomGroupName.getString(mGidArray[i]);
            }

        } else {
            // 原始行情使用ArrayList清單
            if (stockItems == null) {
                // The market list reuses an existing stockItems list but empties it.
                stockItems = new ArrayList<STKItem>();
            }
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

            // "0501" marks the international list. A missing "MarketType" argument leaves
            // marketType null at this point.
            if (marketType.equals("0501")) {
                comeFromeInternational = true;
            }
            // 取得交叉匯率功能設定
            String inter = null;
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
        // Boolean.parseBoolean returns false for null or any text other than "true", so a missing
        // setting turns the name flash off.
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

            // The title text view and the right button are found by tag in the multiple-window
            // layout and by id otherwise.
            TextView titleName;
            View rightBtn;
            // The right-button view is a plain Button in show mode 3 and a DratetoActionBarButton
            // otherwise. The casts further down depend on this split.
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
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
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    rightBtn.setVisibility(View.GONE);
                } else {
                    rightBtn.setVisibility(View.INVISIBLE);
                }
            } else {
                // With editable group names, the entry for this gid is URL-decoded from the text
                // after its first colon, so "name3:My%20List" for gid 3 gives "My List". On a
                // decoding error the stored group name is kept.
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
            // A link icon, a ratio-scaled 25 px square, is drawn to the right of the title and
            // removed when the title is tapped.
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
                    // The edit screen receives the gid, the group name, the codes in display order
                    // and the whole item bundle.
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
                    // When setListNamePosition succeeds, the chooser is retried every 100 ms until
                    // showCustomGroupList accepts it. Its results come back to
                    // callBackCustomListHandler.
                    if (hasSet) {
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
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                        titleName.setTextAppearance(activity,
                                R.style.custom_title_list_name);
                    } else {
                        titleName.setTextAppearance(activity,
                                R.style.custom_title_list_name);
                    }
                    titleName.setCompoundDrawables(null, null, null, null);
                }
            });
        } else {
            if (comeFromeInternational && useCrossExchange) {
                title = inflater.inflate(R.layout.actionbar_style_simple, container, false);
                // add right button
                DratetoActionBarButton btn3 = (DratetoActionBarButton) title.findViewById(R.id.actionbar_right);
                btn3.setVisibility(View.VISIBLE);
                btn3.setText(getMessageProperties(activity).getProperty("CrossExchangeFragment", "交叉匯率"));
                btn3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isItemClicked = false;

                        // The cross-exchange screen receives the current rows, the market type and
                        // the list title. isItemClicked is cleared for the duration.
                        Bundle data = new Bundle();
                        data.putString("FunctionType", "EventManager");
                        data.putString("FunctionEvent", "CrossExchangeV2");

                        // bundle config存放現時市場代碼
                        Bundle config = new Bundle();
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

                // The zoom bar hosts the page buttons, which stay hidden until showUpDnPageLayout
                // decides paging is needed.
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
        btn1.setText(getMessageProperties(activity).getProperty("BACK", "返回"));
        // Back closes any video, deregisters the pushes and drops all pending messages before
        // popping the fragment, so no late handler touches the removed views.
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

        // Resets the sort state and the header arrows for the new view.
        setTitleStatus(null);

        return contentView;
    }

    /**
     * Stops the sound player and the pushes, deregisters the markets, removes the observer and
     * clears all four handlers, then resets the per-view flags so the next onCreateView starts
     * clean.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        callback.switchDelayHint(false);
        mIsChangeStockDetail = false;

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

        isItemClicked = true;
        isOrignal = true;
        // Resetting every market flag to "NO" makes the next query reload its sound data.
        if (null != matketStocks) {
            for (int i = 0; i < matketStocks.length; i++) {
                matketStocks[i][2] = "NO";
            }
        }

        errorTextHidden = false;
    }

    /**
     * Resets the market flags again when the fragment leaves the activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (null != matketStocks) {
            for (int i = 0; i < matketStocks.length; i++) {
                matketStocks[i][2] = "NO";
            }
        }
    }

    /**
     * Back first closes an open left menu and consumes the key. Only a second back deregisters the
     * pushes and clears the handlers before the default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (this.errorTextHidden) {
                    this.errorTextHidden = !this.errorTextHidden;
                    this.viewPager.setIsOpenLeftMenu(this.errorTextHidden);
                    this.pageViews.get(currentPage).findViewById(R.id.title_column_description_arrow)
                            .setVisibility(View.GONE);
                    this.pageViews.get(currentPage).findViewById(R.id.title_column_name_arrow)
                            .setVisibility(View.VISIBLE);
                    this.scroller.startScroll(0, 0, this.scrollDistance, 0, 1500);
                    final FinanceListExpanableListView listView = (FinanceListExpanableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview);

                    if (PhoneInfo.sdkVersionCode >= 17) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listView.invalidateViews();
                            }
                        });
                    } else {
                        // Before SDK 17, each child row from the first visible position onward is
                        // redrawn.
                        final int start = listView.getFirstVisiblePosition();
                        for (int i = start; i < listView.getChildCount(); i++) {
                            final View item = listView.getChildAt(i).findViewById(R.id.finance_list_item_row_layout);
                            item.postInvalidate();
                        }
                    }
                    return true;
                }
                deregisterMarketProduct();
                mainHandler.removeCallbacksAndMessages(null);
                handlerData.removeCallbacksAndMessages(null);
                handlerQueryData.removeCallbacksAndMessages(null);
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Video playback is paused on pause unless mIsChangeStockDetail is true.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!mIsChangeStockDetail) {
            VideoUtility.getInstance().VideoOnResume(false);
        }
    }

    /**
     * Each resume resumes the video and queries again, which also refreshes the data after
     * returning from another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        VideoUtility.getInstance().VideoOnResume(true);
        sendTelegram();
        if (TradeImpl.accInfo.getTendyInfo() && arguments.getBoolean("Custom", false)) {
            initTendyView();
        }
    }

    // column title tag
    protected String titleTag;


    /**
     * Saves what onCreate restores: column keys, the position and item bundles, sound data,
     * scroll, menu and pull-down flags, paging and market flags, and the code list.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putStringArray("ColumnName", columnKeys);
        outState.putBundle("PositionTW", mPositionTW);

        outState.putBundle("mCustomItemData", mCustomItemData);
        outState.putBundle("Position", mPosition);

        outState.putSerializable("SoundData", mSoundData);

        outState.putInt("scrollYPos", firstVisibleGroup);
        outState.putInt("scrollYTop", firstVisibleChild);

        outState.putBoolean("isTouchName", errorTextHidden);
        outState.putBoolean("enablePullDown", isPullDownEnabled);

        outState.putInt("titleTapCount", pendingCount);
        outState.putString("titleTag", titleTag);
        outState.putInt("total", total);
        outState.putInt("count", count);
        outState.putInt("len", len);
        outState.putInt("startIndex", startIndex);
        outState.putInt("totalPage", totalPage);

        outState.putBoolean("isUSQuote", isUSQuote);
        outState.putBoolean("isCNQuote", isCNQuote);
        outState.putBoolean("isHKQuote", isHKQuote);
        outState.putBoolean("isOverSea", isOverSea);

        outState.putString("MyStocks", myStocks);
    }

    /**
     * Saves the current page's scroll position so onCreateView and the handlers can restore it.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (pageViews.get(currentPage).findViewById(R.id.expanablelistview) != null) {
            firstVisibleGroup =
                    ((FinanceListExpanableListView)
                            pageViews.get(currentPage).findViewById(
                                    R.id.expanablelistview)).getFirstVisiblePosition();
            View v =
                    ((FinanceListExpanableListView)
                            pageViews.get(currentPage).findViewById(R.id.expanablelistview))
                            .getChildAt(0);
            firstVisibleChild = (v == null) ? 0 : v.getTop();
        }
    }

    /**
     * Splits mPositionList by market, sends one code request per market with a non-empty code
     * list, and handles each reply separately. With no list it only closes the progress dialog.
     */
    protected void queryCustomStock(boolean isFromSubscribe) {
        if (mPositionList != null) {
            PublishTelegram publishTelegram = PublishTelegram.getInstance();
            matketStocks = publishTelegram.getMarketStocks2(mPositionList, true);

            // handlerQueryData uses this to rebind the adapters once, on the first reply of this
            // round.
            isQuerying = true;

            int ret = 0;
            for (int i = 0; i < matketStocks.length; i++) {
                // Markets whose code list is empty are skipped, so ret keeps the value from the
                // last market sent.
                if (matketStocks[i][1].length() > 0) {
                    final int marketIndex;
                    marketIndex = i;
                    ret =
                            publishTelegram.send(
                                    publishTelegram.getServerNameFromMarketType(
                                            matketStocks[marketIndex][0], true),
                                    FunctionTelegram.getInstance().getSTK(
                                            matketStocks[marketIndex][1], null),
                                    new ICallback() {

                                        @Override
                                        public void callback(TelegramData td) {
                                            host.dismissProgressDialog();
                                            if (td.gatewayCode == 0
                                                    && td.peterCode == 0) {
                                                STKItemArray stkItemArray =
                                                        ParserTelegram
                                                                .parseSTK(
                                                                        ParserTelegram.ParserType.QUERY,
                                                                        CommonUtility
                                                                                .copyByteArray(td.content));
                                                if (stkItemArray.count > 0) {
                                                    // The first reply for a market in the custom mode
                                                    // replaces the sound data with that reply's items
                                                    // and marks the market "YES", so later replies for
                                                    // it leave the sound data unchanged.
                                                    if (true == matketStocks[marketIndex][2]
                                                            .equalsIgnoreCase("NO")
                                                            && arguments.getBoolean("Custom", false)) {
                                                        mSoundData.clear();
                                                        mSoundData.addAll(stkItemArray.list);
                                                        mSoundPlay.setData(mSoundData);
                                                        matketStocks[marketIndex][2] = "YES";
                                                    }
                                                    // The reply goes to handlerQueryData on the main
                                                    // thread instead of touching views from the
                                                    // callback.
                                                    Message msg = new Message();
                                                    msg.what = 0;
                                                    msg.obj = stkItemArray;
                                                    handlerQueryData.sendMessage(msg);
                                                    try {
                                                        CustomStockUtilityV2
                                                                .saveCustomerListStockInfo(
                                                                        activity,
                                                                        gid, mGidArray,
                                                                        stkItemArray.list);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    hasReceivedData = true;
                                                    // The observer is added only once, however many
                                                    // markets reply.
                                                    if (!NetworkManager
                                                            .getInstance()
                                                            .hasObserver(marketObserver)) {
                                                        NetworkManager
                                                                .getInstance()
                                                                .addObserver(
                                                                        marketObserver);
                                                    }

                                                    PublishTelegram
                                                            .getInstance()
                                                            .register(
                                                                    PublishTelegram
                                                                            .getInstance()
                                                                            .getServerNameFromMarketType(
                                                                                    matketStocks[marketIndex][0],
                                                                                    false),
                                                                    matketStocks[marketIndex][1]);


                                                    // The market type is recorded once, so
                                                    // deregisterMarketProduct removes each market's
                                                    // registration a single time. Two replies from "01"
                                                    // leave "01," only once.
                                                    if (registerMarket.indexOf(matketStocks[marketIndex][0]) == -1) {
                                                        registerMarket = registerMarket + matketStocks[marketIndex][0] + ",";
                                                    }

                                                    // Pushes are accepted only after at least one market
                                                    // has registered.
                                                    canPush = true;
                                                }
                                            }
                                        }

                                        @Override
                                        public void callbackTimeout() {
                                            ToastUtility
                                                    .showMessage(
                                                            activity,
                                                            getMessageProperties(activity)
                                                                    .getProperty(
                                                                            "WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                                            host.dismissProgressDialog();
                                        }
                                    });
                }
            }

            // Only the last send's result is checked, and a negative value shows its error message
            // and closes the progress dialog.
            if (ret < 0)
                ToastUtility.showMessage(activity, getErrorMessage(ret));

            if (ret < 0) {
                host.dismissProgressDialog();
            }
        } else {
            host.dismissProgressDialog();
        }
    }

    /**
     * Detaching and reattaching the fragment runs onDestroyView and onCreateView again, which
     * rebuilds the whole view and state. commitAllowingStateLoss lets this run after the state has
     * been saved.
     */
    @Override
    public void refreshData() {
        getFragmentManager().beginTransaction().detach(this)
                .attach(this).commitAllowingStateLoss();
    }


    /**
     * Clears the arrows of all header cells, then applies the sort for the tapped column. null
     * resets the sort state. Tapping the same column follows pendingCount, and a new column always
     * starts descending with pendingCount 1.
     */
    protected void setTitleStatus(String title) {
        // CLEAR TITLE NAME UI
        for (int j = 0; j < pageViews.size(); j++) {
            for (int i = (j * 3); i < (j * 3) + 3; i++) {
                if (pageViews != null) {
                    if (pageViews.get(j).findViewById(R.id.title_column_data) != null) {
                        if (pageViews
                                .get(j)
                                .findViewById(R.id.title_column_data)
                                .findViewWithTag(columnKeys[i]) != null)
                            ((TextView) pageViews.get(j).findViewById(R.id.title_column_data).findViewWithTag(columnKeys[i]))
                                    .setCompoundDrawables(null, null, null, null);
                    }
                }
            }
        }
        // CLEAR TITLE NAME UI

        if (title == null) {
            pendingCount = 0;
            titleTag = null;
            return;
        }

        if (titleTag != null && titleTag.equals(title)) {

            // State 0 removes the arrow and refills stockItems from allItemList. Custom groups get
            // their original order back through updatePositionList instead.
            if (pendingCount == 0) {
                ((TextView) pageViews.get(currentPage).findViewById(R.id.title_column_data)
                        .findViewWithTag(title)).setCompoundDrawables(null, null, null, null);
                if (allItemList != null) {
                    stockItems.clear();
                    for (int i = 0; i < allItemList.size(); i++) {
                        stockItems.add(allItemList.get(i));
                    }
                }
            } else if (pendingCount == 1) {
                Drawable image = activity.getResources().getDrawable(R.drawable.ic_arrow_toward_down);
                image.setBounds(0, 0, iconSize, iconSize);
                ((TextView) pageViews.get(currentPage).findViewById(R.id.title_column_data).findViewWithTag(title)).setCompoundDrawables(null, null, image, null);

                sortData(title, false);
            } else {
                Drawable image = activity.getResources().getDrawable(R.drawable.ic_arrow_toward_up);
                image.setBounds(0, 0, iconSize, iconSize);
                ((TextView) pageViews.get(currentPage).findViewById(R.id.title_column_data).findViewWithTag(title)).setCompoundDrawables(null, null, image, null);

                sortData(title, true);
            }
        } else {
            // A new column sorts descending first, whatever pendingCount held before.
            sortData(title, false);
            pendingCount = 1;

            Drawable image = activity.getResources().getDrawable(R.drawable.ic_arrow_toward_down);
            image.setBounds(0, 0, iconSize, iconSize);
            ((TextView) pageViews.get(currentPage).findViewById(R.id.title_column_data).findViewWithTag(title)).setCompoundDrawables(null, null, image, null);
        }
        titleTag = title;
    }

    // 依照欄位進行排序
    public void sortData(final String columnKey, final boolean ascending) {

        // mSortData is reused between sorts and collects the rows in their current display order.
        if (mSortData == null) {
            mSortData = new ArrayList<>();
        } else {
            mSortData.clear();
        }

        // In the custom-group mode the rows are read from the bundle in mPositionList order, so
        // mPositionList must have at least as many entries as the bundle.
        if (arguments.getBoolean("Custom", false) && myStocks == null) {
            for (int j = 0; j < mCustomItemData.size(); j++) {
                mSortData.add((STKItem) mCustomItemData.getParcelable(mPositionList[j]));
            }
        } else {
            for (int i = 0; i < stockItems.size(); i++) {
                mSortData.add(stockItems.get(i));
            }
        }

        // Collections.sort is stable, so rows with equal values keep their current relative order.
        Collections.sort(mSortData, new Comparator<STKItem>() {

            @Override
            public int compare(STKItem lhs, STKItem rhs) {

                if (columnKey.equals("DEAL")) {
                    //最近成交價
                    try {
                        return compareDouble(lhs.deal, rhs.deal, ascending, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // When an exception is thrown, two non-null items compare as equal.
                        if (lhs != null && rhs != null) {
                            return compareDouble("0", "0", ascending, 0);
                        } else {
                            return compareDouble(lhs.deal, rhs.deal, ascending, 0);
                        }
                    }
                } else if (columnKey.equals("UPDN_PRICE")) {
                    //漲跌
                    String leftStr = "--";
                    try {
                        // The price is signed by upDnFlag: "*" or "+" keep it positive and "/" or
                        // "-" make it negative, so "1.5" with "-" becomes "-1.5". "--" stays as
                        // text and compares as 0.
                        if (lhs.upDnPrice != null && !lhs.upDnPrice.equals("--")) {
                            if (lhs.upDnFlag.equals("*") || lhs.upDnFlag.equals("+")) {
                                leftStr = lhs.upDnPrice;
                            } else if (lhs.upDnFlag.equals("/") || lhs.upDnFlag.equals("-")) {
                                leftStr = "-" + lhs.upDnPrice;
                            }
                        } else if (lhs.upDnPrice != null) {
                            leftStr = lhs.upDnPrice;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String rightStr = "--";
                    try {
                        if (rhs.upDnPrice != null && !rhs.upDnPrice.equals("--")) {
                            if (rhs.upDnFlag.equals("*") || rhs.upDnFlag.equals("+")) {
                                rightStr = rhs.upDnPrice;
                            } else if (rhs.upDnFlag.equals("/") || rhs.upDnFlag.equals("-")) {
                                rightStr = "-" + rhs.upDnPrice;
                            }
                        } else if (rhs.upDnPrice != null) {
                            rightStr = rhs.upDnPrice;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }



                    return compareDouble(leftStr, rightStr, ascending, 0);
                } else if (columnKey.equals("RANGE")) {

                    // Cuts the range at "%" and applies the same sign rule, so "2.35%" with flag
                    // "/" compares as -2.35.
                    String leftStr = "--";
                    try {
                        if (lhs.range.indexOf("%") > -1) {
                            leftStr = lhs.range.substring(0, lhs.range.indexOf("%"));
                        } else leftStr = lhs.range;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (leftStr != null && !leftStr.equals("--")) {
                            if (lhs.upDnFlag.equals("*") || lhs.upDnFlag.equals("+")) {
                            } else if (lhs.upDnFlag.equals("/") || lhs.upDnFlag.equals("-")) {
                                leftStr = "-" + leftStr;
                            }
                        } else {
                            if (leftStr == null) {
                                leftStr = "--";
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        leftStr = "--";
                    }

                    String rightStr = "--";
                    try {
                        if (rhs.range.indexOf("%") > -1) {
                            rightStr = rhs.range.substring(0, rhs.range.indexOf("%"));
                        } else rightStr = rhs.range;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (rightStr != null && !rightStr.equals("--")) {
                            if (rhs.upDnFlag.equals("*") || rhs.upDnFlag.equals("+")) {
                                rightStr = rightStr;
                            } else if (rhs.upDnFlag.equals("/") || rhs.upDnFlag.equals("-")) {
                                rightStr = "-" + rightStr;
                            }
                        } else {
                            if (rightStr == null) {
                                rightStr = "--";
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        rightStr = "--";
                    }

                    return compareDouble(leftStr, rightStr, ascending, 0);
                } else if (columnKey.equals("BUY")) {
                    //買進價格

                    try {
                        return compareDouble(lhs.buy, rhs.buy, ascending, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return compareDouble("0", "0", ascending, 0);
                    }
                } else if (columnKey.equals("SELL")) {
                    //賣出價格
                    try {
                        return compareDouble(lhs.sell, rhs.sell, ascending, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return compareDouble("0", "0", ascending, 0);
                    }
                } else if (columnKey.equals("STARTDAY")) {
                    // status tells compareDouble which side has marketType "06": 1 left only, 2
                    // right only, 3 both.
                    int status = 0;
                    try {
                        if (lhs.marketType.equals("06")) status = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (rhs.marketType.equals("06")) status = 2;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (lhs.marketType.equals("06") && rhs.marketType.equals("06")) {
                            status = 3;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // When only the left item is market "06", the status is 1 and the left start
                    // day is divided by 1000 before comparing.
                    return compareDouble(lhs.startDay, rhs.startDay, ascending, status);
                } else if (columnKey.equals("VOLUME")) {

                    // For "ZZ" items, the buy field is compared in place of volume.
                    String leftVolume = "--";
                    try {
                        if (lhs.type != null && lhs.type.equals("ZZ")) {
                            leftVolume = lhs.buy;
                        } else {
                            leftVolume = lhs.volume;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String rightVolume = "--";
                    try {
                        if (rhs.type != null && rhs.type.equals("ZZ")) {
                            rightVolume = rhs.buy;
                        } else {
                            rightVolume = rhs.volume;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Same status rule as for the start day: 1, 2 or 3 tells compareDouble which
                    // sides of market "06" to divide by 1000.
                    int status = 0;
                    try {
                        status = lhs.marketType.equals("06") ? 1 : status;
                        status = rhs.marketType.equals("06") ? 2 : status;
                        status = (lhs.marketType.equals("06") && rhs.marketType.equals("06")) ? 3 : status;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return compareDouble(leftVolume, rightVolume, ascending, status); //成交量
                } else if (columnKey.equals("CB_VOLUME")) {

                    int status = 0;
                    try {
                        status = lhs.marketType.equals("06") ? 1 : status;
                        status = rhs.marketType.equals("06") ? 2 : status;
                        status = (lhs.marketType.equals("06") && rhs.marketType.equals("06")) ? 3 : status;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return compareDouble(lhs.cBVolume, rhs.cBVolume, ascending, status);
                } else if (columnKey.equals("CS_VOLUME")) {

                    int status = 0;
                    try {
                        status = lhs.marketType.equals("06") ? 1 : status;
                        status = rhs.marketType.equals("06") ? 2 : status;
                        status = (lhs.marketType.equals("06") && rhs.marketType.equals("06")) ? 3 : status;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return compareDouble(lhs.cSVolume, rhs.cSVolume, ascending, status);
                } else if (columnKey.equals("HI")) {
                    //最高
                    try {
                        return compareDouble(lhs.hi, rhs.hi, ascending, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return compareDouble("0", "0", ascending, 0);
                    }
                } else if (columnKey.equals("LOW")) {
                    //最低
                    try {
                        return compareDouble(lhs.low, rhs.low, ascending, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return compareDouble("0", "0", ascending, 0);
                    }
                } else if (columnKey.equals("OPEN")) {
                    //開盤
                    try {
                        return compareDouble(lhs.open, rhs.open, ascending, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return compareDouble("0", "0", ascending, 0);
                    }
                } else if (columnKey.equals("FLAP")) {
                    //振幅
                    String leftFlap = "--";
                    // The swing is cut at "%" and compared unsigned, so "3.1%" compares as 3.1.
                    try {
                        if (lhs.flap.indexOf("%") > -1) {
                            leftFlap = lhs.flap.substring(0, lhs.flap.indexOf("%"));
                        } else leftFlap = lhs.flap;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String rightFlap = "--";
                    try {
                        if (rhs.flap.indexOf("%") > -1) {
                            rightFlap = rhs.flap.substring(0, rhs.flap.indexOf("%"));
                        } else rightFlap = rhs.flap;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return compareDouble(leftFlap, rightFlap, ascending, 0);
                } else if (columnKey.equals("YCLOSE")) {
                    //昨收
                    try {
                        return compareDouble(lhs.yClose, rhs.yClose, ascending, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return compareDouble("0", "0", ascending, 0);
                    }
                } else if (columnKey.equals("DATE")) {
                    // 日期
                    if (ascending) {
                        // Dates are compared as text, which orders correctly only when both dates
                        // use the same fixed-width format.
                        try {
                            return lhs.date.compareTo(rhs.date);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return 0;
                        }
                    } else {
                        try {
                            return rhs.date.compareTo(lhs.date);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return 0;
                        }
                    }
                } else {
                    return -79979;
                }
            }

        });

        // Only stockItems is updated here. Custom groups take the new order through
        // updatePositionList.
        if (!arguments.getBoolean("Custom", false) || myStocks != null) {
            stockItems.clear();
            for (int i = 0; i < mSortData.size(); i++) {
                stockItems.add(mSortData.get(i));
            }
        }
    }

    /**
     * Rebuilds the code-to-row map and mPositionList after a sort. State 0 copies
     * originalPositionList back, and any other state uses the codes of the sorted mSortData, so
     * sorted codes C, A, B map to rows 0, 1, 2.
     */
    protected void updatePositionList() {
        if (mPosition != null) {
            mPosition.clear();
        }

        // The array is reallocated only when missing or empty. Otherwise it is overwritten in
        // place, keeping its existing length.
        if (arguments.getBoolean("Custom", false) && myStocks == null) {
            if (mPositionList == null || mPositionList.length == 0) {
                mPositionList = new String[mCustomItemData.size()];
            }
        } else {
            if (mPositionList == null || mPositionList.length == 0) {
                mPositionList = new String[mSortData.size()];
            }
        }

        // The loop count comes from the active data source, so originalPositionList must hold at
        // least that many codes.
        if (pendingCount == 0) {
            for (int i = 0; i < (arguments.getBoolean("Custom", false) && myStocks == null ? mCustomItemData.size()
                    : stockItems.size()); i++) {
                mPosition.putInt(originalPositionList[i], i);
                mPositionList[i] = originalPositionList[i];
            }
        } else {
            for (int i = 0; i < mSortData.size(); i++) {
                mPosition.putInt(mSortData.get(i).code, i);
                mPositionList[i] = mSortData.get(i).code;
            }
        }
    }

    /**
     * Always reports that the add-stock page needs changing.
     */
    @Override
    public boolean isNeedChangeAddStockPage() {
        return true;
    }

	/**
	 * Cache for the three text views of a push-message child row.
	 */
	protected class ViewAlertHolder {
		DratetoTextView alertTitle;
		DratetoTextView alertContent;
		DratetoTextView alertAction;
	}
	/**
	 * Expandable adapter for one page: groups are products from the active data source, and
	 * children, in the custom-group mode only, are the push messages stored per code in the
	 * "PUSH_DATA" bundle.
	 */
	protected class CustomAdapter extends BaseExpandableListAdapter {
		private int pageIndex = 0;
		private ArrayList<STKItem> customAdapterItemData;
		private ClassicalFinanceInterface classicalFinanceInterface;

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Reads the messages stored under the group's code. The bundle is read without a null
			// check.
			ArrayList<Bundle> data;
			Bundle tmp = AppInfo.info.getBundle("PUSH_DATA");
			data = tmp.getParcelableArrayList(mPositionList[groupPosition]);
			if (data == null)
				return null;

			return data.get(childPosition);
		}

		/**
		 * Builds or reuses a message row, tags it "group_child", for example "2_0", and fills it
		 * from the message bundle. Tapping the name part posts message 5 to delete it, and tapping
		 * the text posts 13 to open it.
		 */
		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

			final Bundle data = (Bundle)getChild(groupPosition, childPosition);

			final ViewAlertHolder holderAlert;

			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.list_item_alert_v2, parent, false);
				convertView.setBackgroundResource(android.R.drawable.list_selector_background);

				holderAlert = new ViewAlertHolder();

				holderAlert.alertTitle = (DratetoTextView)convertView.findViewById(R.id.text_alert_name);
				holderAlert.alertTitle.setGravity(Gravity.CENTER);
				holderAlert.alertTitle.setTextSize(textSize);
				holderAlert.alertTitle.setTextColor(0xff801280);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holderAlert.alertTitle.getLayoutParams();
				// The title takes 1.25 column widths less the delete icon, and the content 2.75
				// column widths, about 742 px when columnWidth is 270.
				lp.width = (int)(1.25*columnWidth - alertPicSize);
				lp.height = (int)dataRowHeight;
				holderAlert.alertTitle.setLayoutParams(lp);

				lp = (RelativeLayout.LayoutParams)convertView.findViewById(R.id.ic_alert_delete).getLayoutParams();
				lp.width = (int)alertPicSize;
				lp.height = (int)alertPicSize;
				((ImageView)convertView.findViewById(R.id.ic_alert_delete)).setLayoutParams(lp);

				holderAlert.alertContent = (DratetoTextView)convertView.findViewById(R.id.text_alert_status);
				holderAlert.alertContent.setGravity(Gravity.LEFT);
				holderAlert.alertContent.setTextSize(textSize);
				holderAlert.alertContent.setTextColor(SkinUtility.getColor(SkinKey.Z16));
				LinearLayout.LayoutParams lpContent = (LinearLayout.LayoutParams)holderAlert.alertContent.getLayoutParams();
				lpContent.width = (int)(2.75*columnWidth);
				lpContent.height = (int)dataRowHeight;
				holderAlert.alertContent.setLayoutParams(lpContent);

				holderAlert.alertAction = (DratetoTextView)convertView.findViewById(R.id.text_alert_date);
				holderAlert.alertAction.setGravity(Gravity.LEFT);
				holderAlert.alertAction.setTextSize(textSize);
				holderAlert.alertAction.setTextColor(SkinUtility.getColor(SkinKey.Z16));
				lpContent = (LinearLayout.LayoutParams)holderAlert.alertContent.getLayoutParams();
				lpContent.width = (int)(2.75*columnWidth);
				lpContent.height = (int)dataRowHeight;
				holderAlert.alertAction.setLayoutParams(lpContent);

				convertView.setLayoutParams(new AbsListView.LayoutParams(screenWidth, (int)dataRowHeight));
				convertView.setTag(holderAlert);
			} else {
				holderAlert = (ViewAlertHolder)convertView.getTag();
			}

			holderAlert.alertTitle.setTag(Integer.toString(groupPosition) + "_" + Integer.toString(childPosition));
			holderAlert.alertContent.setTag(Integer.toString(groupPosition) + "_" + Integer.toString(childPosition));

			holderAlert.alertTitle.setText("");
			holderAlert.alertTitle.postInvalidate();
			holderAlert.alertContent.setText("");
			holderAlert.alertContent.postInvalidate();
			// Fields are blanked before filling, so a recycled row with no message shows empty
			// text.
			if (data != null) {
				holderAlert.alertTitle.setText(Utility.getCATName(activity,data.getString("TYPE")));
				holderAlert.alertTitle.postInvalidate();
				convertView.findViewById(R.id.alert_name_layout).setBackgroundResource(android.R.drawable.list_selector_background);
				convertView.findViewById(R.id.alert_name_layout).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message msg = new Message();
						msg.what = 5;
						msg.arg1 = groupPosition;
						msg.arg2 = childPosition;
						mainHandler.sendMessage(msg);
					}
				});
				convertView.findViewById(R.id.text_alert).setBackgroundResource(android.R.drawable.list_selector_background);
				holderAlert.alertContent.setText(String.format("%s",data.getString("MESSAGE")));
				// The time line is built from the MONTH, DAY, HOUR, MINUTE and SECOND strings as
				// "M/D h:m:s".
				holderAlert.alertAction.setText(String.format("%s/%s %s:%s:%s",
						data.getString("MONTH"),
						data.getString("DAY"),
						data.getString("HOUR"),
						data.getString("MINUTE"),
						data.getString("SECOND")));
				convertView.findViewById(R.id.text_alert).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message msg  = new Message();
						msg.what = 13;
						msg.arg1 = groupPosition;
						msg.arg2 = childPosition;
						mainHandler.sendMessage(msg);
					}
				});
				holderAlert.alertContent.postInvalidate();
			}
			return convertView;
		}

		/**
		 * Children exist only in the custom-group mode. The code list and the market list report
		 * none.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			int count = 0;
			if (settings.getBoolean("Custom", false) && myStocks == null) {
				Bundle pushData = AppInfo.info.getBundle("PUSH_DATA");
				if(pushData != null){
					ArrayList<Bundle> group_data = pushData.getParcelableArrayList(mPositionList[groupPosition]);
					if(group_data != null){
						count = group_data.size();
					}
				}
			}
			return count;
		}

		/**
		 * Custom groups resolve the group through mPositionList, and other modes through the list
		 * set by setCustomAdapterItemData. Any failure returns an empty STKItem, so callers always
		 * get a non-null item.
		 */
		@Override
		public Object getGroup(int groupPosition) {
			if(settings.getBoolean("Custom", false) && myStocks == null){
				try {
					return (mCustomItemData == null) ? new STKItem() : mCustomItemData.getParcelable(mPositionList[groupPosition]);
				} catch (Exception e) {
					e.printStackTrace();
					return new STKItem();
				}
			}else{
				try {
					return (customAdapterItemData == null) ? new STKItem() : customAdapterItemData.get(groupPosition);
				} catch (Exception e) {
					e.printStackTrace();
					return new STKItem();
				}
			}
		}

		/**
		 * The group count follows the same mode split as getGroup: the bundle size for custom
		 * groups, the list size otherwise.
		 */
		@Override
		public int getGroupCount() {
			int size = 0;
			if (settings.getBoolean("Custom", false) && myStocks == null) {
				size = (mCustomItemData == null) ? 0 : mCustomItemData.size();
			} else {
				size = (customAdapterItemData ==null) ? 0 : customAdapterItemData.size();
			}
			return size;
		}

        public void setPageIndex(int index){
            this.pageIndex = index;
        }

        public void setClassicalFinanceInterface(ClassicalFinanceInterface cFinanceI){
            this.classicalFinanceInterface = cFinanceI;
        }

        /**
         * Ids are constant 0 and hasStableIds is false, so the list cannot keep selection across
         * data changes by id.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Builds the row layout and its holder once per recycled view, then on every bind attaches
         * fresh click handlers, tags every field view with position, clears the fields and fills
         * them from the item.
         */
        @Override
        public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent) {

            View view;
            final ViewDataHolder holder;
            final STKItem item = (STKItem) getGroup(position);
            if(convertView == null){
                view = activity.getLayoutInflater().inflate(R.layout.list_item_v2, parent, false);
                view.setBackgroundResource(android.R.drawable.list_selector_background);

                FinanceRowLayout rowLayout = (FinanceRowLayout)view.findViewById(R.id.finance_list_item_row_layout);
                rowLayout.setScroller(scroller);
                rowLayout.setIsTitle(false);
                rowLayout.setHeight();
                // The row is as wide as the title, 7 column widths, and scrolls horizontally
                // inside the view.
                rowLayout.getLayoutParams().width = (columnWidth * 2) + descriptionWidth + changeColumnWidth;

                view.getLayoutParams().width = rowLayout.getLayoutParams().width;
                view.getLayoutParams().height = rowLayout.getLayoutParams().height;

                holder = new ViewDataHolder();
                holder.descriptionView = (TextView)view.findViewById(R.id.finance_list_item_description);
                holder.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionTextSize);
                holder.descriptionView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                holder.codeView = (DratetoTextView)view.findViewById(R.id.finance_list_item_code);
                holder.codeView.setStkItemKey("CODE");
                holder.codeView.setGravity(Gravity.CENTER);
                holder.codeView.setTextSize(textSize);
                holder.codeView.setTextMargin((int)smallTextWidth);

                holder.beforeMatchLayout = (LinearLayout)view.findViewById(R.id.view_before_match);
                holder.kBar = (KBar) view.findViewById(R.id.view_kbar);
                holder.inOutBar = (InOutBar) view.findViewById(R.id.view_inoutbar);
                holder.backgroundText = (TextView)view.findViewById(R.id.text_bg);
                holder.changeNameView = (DratetoTextView)view.findViewById(R.id.text_name);
                holder.changeNameView.setStkItemKey("NAME", "Portfolio");
                holder.changeNameView.setGravity(Gravity.CENTER);
                holder.changeNameView.setTextSize(textSize);
                holder.nameSubView1 = (TextView)view.findViewById(R.id.text_name_sub_1);
                holder.extraView = (TextView) view.findViewById(R.id.text_name_sub_2);
                holder.arrowIcon = (ImageView)view.findViewById(R.id.image_horn);
                holder.productStateImage1 = (ImageView)view.findViewById(R.id.image_product_states_1);
                holder.badgeIcon = (ImageView) view.findViewById(R.id.image_product_states_2);

                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.descriptionView.getLayoutParams();
                param.width = descriptionWidth;
                holder.descriptionView.setLayoutParams(param);


                LinearLayout.LayoutParams codeParam = (LinearLayout.LayoutParams) holder.codeView.getLayoutParams();
                codeParam.width = columnWidth;
                holder.codeView.setLayoutParams(codeParam);

                RelativeLayout.LayoutParams iconLayoutParam = (RelativeLayout.LayoutParams) holder.arrowIcon.getLayoutParams();
                iconLayoutParam.width = (int) iconSize2;
                iconLayoutParam.height = (int) iconSize2;
                holder.arrowIcon.setLayoutParams(iconLayoutParam);

                RelativeLayout.LayoutParams iconLayoutParam1 = (RelativeLayout.LayoutParams) holder.productStateImage1.getLayoutParams();
                iconLayoutParam1.width = (int) iconSize2;
                iconLayoutParam1.height = (int) iconSize2;
                holder.productStateImage1.setLayoutParams(iconLayoutParam1);

                RelativeLayout.LayoutParams iconLayoutParam2 = (RelativeLayout.LayoutParams) holder.badgeIcon.getLayoutParams();
                iconLayoutParam2.width = (int) iconSize2;
                iconLayoutParam2.height = (int) iconSize2;
                holder.badgeIcon.setLayoutParams(iconLayoutParam2);

                // The state icons start visible only when the description tag setting is on.
                if (onStockDescriptionTagSetting) {
                    holder.arrowIcon.setVisibility(View.VISIBLE);
                    holder.productStateImage1.setVisibility(View.VISIBLE);
                    holder.badgeIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.arrowIcon.setVisibility(View.INVISIBLE);
                    holder.productStateImage1.setVisibility(View.INVISIBLE);
                    holder.badgeIcon.setVisibility(View.INVISIBLE);
                }

                RelativeLayout.LayoutParams iconParam = (RelativeLayout.LayoutParams) holder.changeNameView.getLayoutParams();
                iconParam.width = mNameWidth;
                iconParam.height = mNameHeight;
                holder.changeNameView.setLayoutParams(iconParam);

                RelativeLayout.LayoutParams viewParam = (RelativeLayout.LayoutParams) view.findViewById(R.id.view_name).getLayoutParams();
                viewParam.width = mNameWidth;
                viewParam.height = mNameHeight;
                view.findViewById(R.id.view_name).setLayoutParams(viewParam);

                RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) view.findViewById(R.id.text_name_sub_layout).getLayoutParams();
                layoutParam.width = mNameWidth;
                layoutParam.height = mNameHeight;
                view.findViewById(R.id.text_name_sub_layout).setLayoutParams(layoutParam);

                RelativeLayout.LayoutParams inOutParam = (RelativeLayout.LayoutParams) holder.inOutBar.getLayoutParams();
                inOutParam.width = mNameWidth;
                holder.inOutBar.setLayoutParams(inOutParam);

                FinanceDataLayout layout = (FinanceDataLayout)view.findViewById(R.id.right_data);
                layout.setHeight();
                holder.financeText = (FinanceTextView)layout.findViewById(R.id.right_data_textview);
                holder.financeText.setPageIndex(pageIndex);
                // isStarted puts the data text into its special mode only when the view is first
                // created.
                if(isStarted){
                    holder.financeText.setUsingSpecialMode(true);
                }
                holder.financeText.setIsViewPagerMode(true);
                holder.financeText.setStkItem(item);
                holder.financeText.setColumnWidth(columnWidth);
                // The data text receives the original code order and the column keys, which it
                // uses to place push highlights by code and column.
                holder.financeText.setStkCode(originalPositionList);
                holder.financeText.setColumnKey(columnKeys);
                holder.financeText.setTotalAnimationTime(1500);
                holder.financeText.setAnimationLineHeight(2);
                LinearLayout.LayoutParams dataParam = (LinearLayout.LayoutParams) layout.getLayoutParams();
                dataParam.width = changeColumnWidth;
                layout.setLayoutParams(dataParam);
                LinearLayout.LayoutParams leftNameParam = (LinearLayout.LayoutParams) view.findViewById(R.id.left_name).getLayoutParams();
                leftNameParam.width = columnWidth;
                view.findViewById(R.id.left_name).setLayoutParams(leftNameParam);

                holder.delayBubbleView = (TextView) view.findViewById(R.id.text_delay_bubble);
                RelativeLayout.LayoutParams delayParam = (RelativeLayout.LayoutParams) holder.delayBubbleView.getLayoutParams();
                delayParam.width = mDelayWidth;
                delayParam.height = mDelayHeight;
                // The delay bubble starts 3.25 column widths from the left, which with columnWidth
                // 270 is 877 px.
                delayParam.leftMargin = columnWidth * 3 + columnWidth/4;
                holder.delayBubbleView.setLayoutParams(delayParam);

                holder.amountView = (TextView)view.findViewById(R.id.text_error);
                LinearLayout.LayoutParams layoutLP = (LinearLayout.LayoutParams) holder.amountView.getLayoutParams();
                layoutLP.width = changeColumnWidth;
                holder.amountView.setLayoutParams(layoutLP);
                view.setTag(holder);
            }else{
                view = convertView;
                holder = (ViewDataHolder) convertView.getTag();
            }

            // In trade mode a tap on the name opens an order. The guard is released when the item
            // has an error or the order call returns false.
            if (CommonInfo.isTrade) {
                view.findViewById(R.id.left_name).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isItemClicked) {
                            isItemClicked = false;
                            STKItem check = (STKItem) viewsAdapter.get(pageIndex).getGroup(position);
                            if (check.error != null) {
                                isItemClicked = true;
                            } else {
                                if (!TradeImpl.order.order(activity, item, 0, "")) {
                                    isItemClicked = true;
                                }
                            }
                        }
                    }
                });
            }

            // A row tap opens "StockDetail" with the full list and the tapped position. It is
            // ignored while the horizontal scroll is still running.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isItemClicked){
                        isItemClicked = false;
                        STKItem check = (STKItem) viewsAdapter.get(pageIndex).getGroup(position);
                        if(check.error != null){
                            isItemClicked = true;
                            return;
                        }
                        if(!scroller.isFinished()){
                            isItemClicked = true;
                            return ;
                        }
                        Bundle info = new Bundle();
                        info.putString("FunctionType", "EventManager");
                        info.putString("FunctionEvent", "StockDetail");

                        Bundle config = new Bundle();
                        // The custom list is rebuilt in mPositionList order, so the position
                        // passed matches what the user sees.
                        if (arguments.getBoolean("Custom", false) && myStocks == null) {
                            ArrayList<STKItem> tmpStkItems = new ArrayList<>();
                            for (String key : mPositionList) {
                                STKItem tmpStkItem = mCustomItemData.getParcelable(key);
                                tmpStkItems.add(tmpStkItem);
                            }
                            config.putParcelableArrayList("ItemSet", tmpStkItems);
                            config.putBoolean("Custom", true);
                        } else {
                            config.putParcelableArrayList("ItemSet", stockItems);
                        }
                        config.putInt("ItemPosition", position);
                        info.putBundle("Config", config);

                        host.doFunctionEvent(info);
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Long press is disabled during a refresh, in edit mode and while rows are
                    // scrolling sideways.
                    if(isRefreshing || isEditMode || !scroller.isFinished()){
                        return false;
                    }
                    ImageView arrowImageView;

                    // Rows on screen use their own icon; otherwise a detached placeholder is passed
                    if ((position >= ((FinanceListExpanableListView) outerPager().pageViews.get(pageIndex).findViewById(R.id.expanablelistview)).getFirstVisiblePosition())
                            && (position < (((FinanceListExpanableListView) outerPager().pageViews.get(pageIndex).findViewById(R.id.expanablelistview)).getFirstVisiblePosition() + ((FinanceListExpanableListView) outerPager().pageViews.get(pageIndex).findViewById(R.id.expanablelistview)).getChildCount()))) {

                        // A row on screen passes its own icon to the menu, and otherwise a
                        // detached placeholder is used.
                        arrowImageView = ((ViewDataHolder) v.getTag()).arrowIcon;
                    } else {

                        arrowImageView = new ImageView(activity);
                    }

                    new OnSTKLongClickListener(
                            (STKItem) viewsAdapter.get(pageIndex).getGroup(position),
                            arrowImageView,
                            position).onLongClick(v);
                    return true;
                }
            });


            // The row is placed at the current menu offset: x 0 when open, three quarters of the
            // screen width when closed, the same as scrollDistance.
            view.findViewById(R.id.finance_list_item_row_layout).scrollTo(errorTextHidden ? 0: (int)(screenWidth * 3.0F / 4.0F), 0);
            holder.beforeMatchLayout.setTag(position);
            holder.descriptionView.setTag(position);
            holder.codeView.setTag(position);
            holder.kBar.setTag(position);
            holder.inOutBar.setTag(position);
            holder.backgroundText.setTag(position);
            holder.changeNameView.setTag(position);
            holder.nameSubView1.setTag(position);
            holder.extraView.setTag(position);
            holder.productStateImage1.setTag(position);
            holder.badgeIcon.setTag(position);
            holder.delayBubbleView.setTag(position);
            holder.amountView.setTag(position);
            holder.financeText.setTag(position);
            // The page index is reset to 0 here and set back to pageIndex below only for items
            // without an error.
            holder.financeText.setPageIndex(0);
            view.findViewById(R.id.right_data_textview).setVisibility(View.VISIBLE);

            holder.amountView.setText("");
            holder.amountView.setVisibility(View.GONE);
            holder.descriptionView.setText("");
            holder.descriptionView.postInvalidate();
            holder.codeView.setText("");
            holder.codeView.postInvalidate();
            holder.delayBubbleView.setVisibility(View.GONE);
            holder.productStateImage1.setVisibility(View.INVISIBLE);
            holder.badgeIcon.setVisibility(View.INVISIBLE);
            holder.beforeMatchLayout.setVisibility(View.GONE);

            if(holder.backgroundText.getAnimation() != null){
                holder.backgroundText.clearAnimation();
            }
            holder.backgroundText.setVisibility(View.INVISIBLE);

            // Outside the US list, codes containing ".US" show their code in the name column and
            // other items show their name. The US list always shows codes.
            if (!isUSQuote) {
                if (item.code != null && item.code.contains(".US")) {
                    holder.changeNameView.setStkItemKey("CODE");
                } else {
                    holder.changeNameView.setStkItemKey("NAME");
                }
            } else {
                holder.changeNameView.setStkItemKey("CODE");
            }

            holder.changeNameView.setSTKItem(item);
            holder.changeNameView.postInvalidate();

            if (CommonInfo.isNewLaw) {
                FinanceListUtility.setProductState(activity, item, holder.kBar, holder.beforeMatchLayout, holder.changeNameView, holder.nameSubView1, holder.nameSubView1, holder.badgeIcon);
            } else {
                FinanceListUtility.setupKBar_BeforeMatch(activity, item, holder.kBar, holder.beforeMatchLayout);
                FinanceListUtility.setProductStateIcon(activity, item, holder.changeNameView, holder.nameSubView1, holder.nameSubView1, holder.productStateImage1, holder.badgeIcon, onStockDescriptionTagSetting);
            }
            FinanceListUtility.setupInOutBar(activity, holder.inOutBar, item);
            // The sound icon shows only in the custom-group mode with sound play enabled and the
            // code in the TTS list for this gid, and it reflects whether sound is on.
            if (CommonInfo.isOpenSoundPlay) {
                if (arguments.getBoolean("Custom") && myStocks == null) {
                    if (TTSManager.isExistItem(activity, gid, item.code)) {
                        holder.arrowIcon.setVisibility(View.VISIBLE);
                        holder.arrowIcon.setImageResource(CommonInfo.isSoundPlayOn ? R.drawable.ic_voice_on : R.drawable.ic_voice_off);
                    } else {
                        holder.arrowIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.arrowIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.arrowIcon.setVisibility(View.INVISIBLE);
            }

            holder.codeView.setSTKItem(item);
            holder.codeView.postInvalidate();

            // The description comes from Utility.getDescriptionText whenever productStatus is set.
            if(item.productStatus != null){
                try{
                    Long.parseLong(item.productStatus);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                holder.descriptionView.setText(Utility.getDescriptionText(item, getMessageProperties(activity)));
                holder.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionTextSize);
                holder.descriptionView.invalidate();
            }

            // An item without an error shows the data text and may run the delay bubble. An item
            // with an error hides the data and shows the error text across scrollDistance.
            if(item != null && item.error == null){
                holder.financeText.setPageIndex(pageIndex);
                holder.financeText.setStkItem(item);
                holder.financeText.postInvalidate();

                if(holder.delayBubbleView != null && !CommonInfo.pullRefreshOn(item)){
                    if(holder.delayBubbleView.getAnimation() != null){
                        holder.delayBubbleView.clearAnimation();
                    }
                }

                if(CommonInfo.pullRefreshOn(item) && arguments.getBoolean("Custom", false) && myStocks == null){
                    // The bubble runs only on the selected page, so neighbouring pages bound in
                    // advance do not use up the item's one animation.
                    if(!item.isDelayTagShown && holder.delayBubbleView.getAnimation() == null && pageIndex == classicalFinanceInterface.getCurrentpage()){
                        FinanceListUtility.doHKUSDelayAnimation(item, holder.delayBubbleView, this.outerPager().getMessageProperties(activity).getProperty("DELAY_TEXT", ""), FADE_OUT_MILLISECONDS);
                    }
                }else{
                    holder.delayBubbleView.setVisibility(View.GONE);
                }

            }else{
                view.findViewById(R.id.right_data_textview).setVisibility(View.GONE);
                holder.delayBubbleView.setVisibility(View.GONE);
                UICalculator.setAutoText(holder.amountView, item.error, scrollDistance, textSize);
                holder.amountView.setVisibility(View.VISIBLE);
            }

            // Binding on the selected page marks the item, so later binds do not run its bubble
            // again.
            if(pageIndex == classicalFinanceInterface.getCurrentpage()){
                item.isDelayTagShown = true;
            }

            return view;
        }

        public void setCustomAdapterItemData(ArrayList<STKItem> items){
            customAdapterItemData = items;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        final FinanceListManagerViewPager outerPager() {
            return FinanceListManagerViewPager.this;
        }

	}

	/**
	 * Long-press menu for one row. CUSTOM_DELETE sends a new code list without this item to the
	 * server, and every other action is handed to Utility.CommonMenuAction with the current rows.
	 */
	class OnSTKLongClickListener implements View.OnLongClickListener {

		STKItem item;
		ImageView imageView;
		private int groupPosition;
		private String gsn = "";

		public OnSTKLongClickListener(STKItem item, ImageView imageView, int groupPosition)
		{
			this.item = item;
			this.imageView = imageView;
			this.groupPosition = groupPosition;
		}

		@Override
		public boolean onLongClick(View v) {
			// The property value "N" turns the menu off while still consuming the long press.
			if(properties.getProperty("ENABLE_LONGCLICK_SUBMENU", "").equals("N")){
				return true;
			}
			DratetoPopwindow.getCommonMenu(activity, item, function, settings);
			DratetoPopwindow.setCommonMenuListener(new CommonMenuInterface() {

				@Override
				public void onClickCallBack(String action, int position) {
					if(action.equals("CUSTOM_DELETE"))
					{
						// Builds the remaining codes with a trailing comma: removing "B" from "A",
						// "B", "C" gives "A,C,".
						String []	gstksAry = CustomStockUtilityV3.getStockCodeArray(activity,gid);
						StringBuilder builderGSTKS = new StringBuilder("");
						for(String s:gstksAry)
						{
							if (!s.equals(item.code))
							{
								builderGSTKS.append(s).append(",");
							}
						}
						String newGSTKS = CustomStockUtilityV3.editSTK(activity, gid, builderGSTKS.toString());

						function.showProgressDialog();
						// The request serial comes from the phone time corrected by the network
						// time margin, and the delete handler stores it as "GSN".
						gsn = Utility.getPhoneDateTime(NetworkManager.getInstance().datatimeMargin);
						StringBuilder groupNames = new StringBuilder();
						if(eachGroupName != null){
							for(String group : eachGroupName){
								groupNames.append(group).append("@");
							}
						}else{
							groupNames.append("");
						}

						// Group names are joined with "@", the same separator split in
						// onCreateView. Both flag parts are evaluated because & does not
						// short-circuit.
						fullGstks = Utility.getTrueGstks(activity.getResources().getBoolean(R.bool.IsOpenEditGroupName) & !CommonInfo.isTrade, newGSTKS, groupNames.toString());

						// A non-null full list from the trade side replaces both the sent list and
						// the list that is saved locally.
						String tempFullGstks=TradeImpl.other.getFullGstks(fullGstks);
						if(tempFullGstks!=null){
							fullGstks=tempFullGstks;
							newGSTKS=tempFullGstks;
						}

						// An empty resulting list is reported with the stored name and list data
						// before the request is still sent.
						if(newGSTKS != null && newGSTKS.equals("")){
							CustomSimpleException.uncaughtException(new Exception("Custom Empty : FinanceListManagerViewPager"), CustomStockUtilityV2.getCustomNameData() + "," + CustomStockUtilityV3.getCustomStockData(activity).CustomListData);
						}

						PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().setGSTKS(activity, CommonInfo.prodID, gsn, fullGstks, CustomStockUtilityV3.getDelStock(activity, gid, item.code)),
								new SetGSTKSCallback(newGSTKS, gsn,item));
					}
					else
					{
						// Other actions get the rows in display order: rebuilt from the bundle for
						// custom lists, stockItems otherwise.
						if(settings.getBoolean("Custom")){
							ArrayList<STKItem> stkItems = new ArrayList<STKItem>();
							for(String s : mPositionList)
							{
								STKItem stkItem = mCustomItemData.getParcelable(s);
								stkItems.add(stkItem);
							}
							Utility.CommonMenuAction(activity, gid,  action,groupPosition, settings, mPositionList, mCustomItemData, stkItems, function, item,imageView);
						}else{
							Utility.CommonMenuAction(activity, gid,  action,groupPosition, settings, mPositionList, mCustomItemData, stockItems, function, item,imageView);
						}
					}
				}
			});
			return true;
		}
	}

	/**
	 * Reply to the group-update request. On success it turns off sound for the removed item and
	 * posts DELETE_THIS_ITEM, which saves the new list and reloads the group.
	 */
	public class SetGSTKSCallback implements ICallback{
		private String gsn;
		private String gstks;
		private STKItem item;

		public SetGSTKSCallback(String gstks, String gsn, STKItem item)
		{
			this.gstks = gstks;
			this.gsn = gsn;
			this.item = item;
		}

		@Override
		public void callback(TelegramData telegramData) {

			if(telegramData.peterCode == 0 && telegramData.gatewayCode == 0){
				if(settings.getBoolean("Custom") && myStocks == null) {
					// The item is found by mapping its code through mPosition to a row and then
					// through mPositionList back to its key.
					STKItem selectItem = mCustomItemData.getParcelable(mPositionList[mPosition.getInt(item.code)]);
					selectItem.soundOn = false;
					if (mSoundPlay != null)
						mSoundPlay.updateData(mPosition.getInt(item.code), selectItem);
				}
				// The array follows the layout the delete handler reads: name first, then the new
				// code list, then the gid.
				String [] data = { item.name, gstks, gid};

				Message msg = new Message();
				// DELETE_THIS_ITEM carries {name, new list, gid} in obj and the request's gsn in
				// the data bundle.
				msg.what = DELETE_THIS_ITEM;
				msg.obj = data;

				Bundle bundle = new Bundle();
				bundle.putString("GSN", gsn);
				msg.setData(bundle);

				callBackCustomListHandler.sendMessage(msg);
			}
		}

		/**
		 * A timeout closes the progress dialog and shows an alert, leaving the local list
		 * unchanged.
		 */
		@Override
		public void callbackTimeout() {
			function.dismissProgressDialog();
			DialogUtility.showSimpleAlertDialog(activity, getMessageProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
		}
	}

	/**
	 * Chooser adapter with one header group and five children taken from mGidArray, so mGidArray
	 * must hold at least five entries.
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
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = activity.getLayoutInflater().inflate(R.layout.list_finance_list_manager_group, parent, false);

				((TextView)convertView.findViewWithTag("Text")).setTextColor(Color.BLACK);
				((TextView)convertView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)dataRowHeight));
			}
			((TextView)convertView.findViewWithTag("Text")).setText((String)getChild(groupPosition, childPosition));

			return convertView;
		}

		/**
		 * The child count is fixed at 5, whatever the number of groups.
		 */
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

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {

			if(convertView == null){
				convertView = activity.getLayoutInflater().inflate(R.layout.list_finance_list_manager_group, parent, false);

				((TextView)convertView.findViewWithTag("Text")).setBackgroundResource(android.R.drawable.title_bar);
				((TextView)convertView.findViewWithTag("Text")).setTextColor(Color.WHITE);
				((TextView)convertView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)dataRowHeight));
			}

			((TextView)convertView.findViewWithTag("Text")).setText(getMessageProperties(activity).getProperty("CUSTOM_TITLE_MENU"));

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
    /**
     * Read in getGroupView when a row view is created, to put its data text into the special mode.
     */
    protected boolean isStarted;
}
