/*
 * Shows a swipeable pager of quote cards, one per item in the list loaded in onCreate, and keeps
 * the card at the current pager position up to date. The inner adapter builds pages through
 * initView and tags each with "ViewPage" plus its position; every other method finds the current
 * page again by that tag. Refresh triggers (pushes, network status, refreshData, page swipes) post
 * to one handler, which calls updateData; updateData rebinds the price views, shows or hides the
 * warning drawer and queries the alert state. The fields stkItem and mPosition are the shared
 * state: onPageSelected, setSTKItem and pushStock overwrite them before posting. Page changes
 * reach the parent fragment as request code 1003 at once, and as 1002 once the pager has stayed
 * idle for 500 ms.
 */
package com.drateto.function;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import com.drateto.widget.UpDownImage;

import java.math.BigDecimal;
import java.util.ArrayList;

public class QuotePriceFrame extends BaseFragment {
    private static DratetoDialog mDialog;
    private final String TAG = QuotePriceFrame.class.getSimpleName();
    private final boolean DEBUG = false;
    /**
     * Static, so one listener is shared by every instance of this fragment. setListener replaces
     * it, and onDestroyView clears it. myGesture forwards raw touch coordinates to it when it is
     * non-null.
     */
    private static OnQuotePriceInterface quotePriceInterface;
    /**
     * Delay in milliseconds before an opened drawer closes itself. onDrawerOpened schedules
     * HANDLER_NO_ITEM_ALERT_CLOSE with this delay, and onDrawerClosed cancels it.
     */
    private final int HANDLER_NO_ITEM_ALERT_CLOSE_TIME = 3000;
    /**
     * Delay in milliseconds that showNoItemAlert waits before posting the drawer close. It is
     * shorter than the 3000 ms used when the drawer is opened in other ways.
     */
    private final int FIRST_SHOW_TIME = 1500;
    private final int ADD_THIS_ITEM = 101;
    private final int DELETE_THIS_ITEM = 102;

    private String gid;
    private TextView[] groupCountTV = new TextView[5];
    private ArrayList<STKItem> stkItems;
    private Bundle mItemPositionTable;
    /**
     * Filled in onCreate with three resource strings, in the order TriangleUp, Circle,
     * TriangleDown.
     */
    private String[] strUpDn;
    /**
     * Index into stkItems of the card being shown. It comes from the composite bundle or the
     * arguments at creation, and later from onPageSelected and setSTKItem. The tap handlers read
     * stkItems at this index when a tap happens.
     */
    private int mPosition = 0;
    /**
     * Values copied from the current item by updateData only when that item has no error.
     * updateBackgroundColorAndIcon compares deal with yclose. While an item with an error is
     * shown, these keep the values of the last item that had data.
     */
    private String deal = "", upDn = "", range = "", yclose = "", symbol = "";
    private CustomViewPageAdapter adapter;
    private ViewPager viewPager;
    private ICallback queryAlert;
    private GestureDetector mGestureDetector = null;
    private String upDnflag = "-";

    /**
     * Margin in pixels around the buy and sell contents: one ratio-width unit, raised to at least
     * 1.
     */
    private int border;

    /**
     * Left margin in pixels of the up/down icon: five ratio-width units, computed in initView.
     */
    private int borderpadding;

    private int imgAddCustommargin;
    /**
     * Width percent of the quote price, captured the first time resizeQuoteLayout shrinks a page
     * for the drawer handle. Zero means nothing has been captured yet, and the restore branch only
     * runs once this is non-zero.
     */
    private float OriginWidthPercent = 0;
    private float OriginbuyhPercent = 0;
    /**
     * Ratio-width text sizes: price_size for the buy and sell prices, titleSize for the four title
     * cells and the start-day and volume values.
     */
    private int price_size = 14;
    private int titleSize = 12;
    /**
     * Set in onCreateView when the pager starts at a non-zero position. onPageSelected then skips
     * exactly one callback, so that selection neither reports 1003 nor schedules 1002.
     */
    private boolean firstSelect = false;

    /**
     * A single flag for the whole fragment, not one per page. updateImgAlertStatus shows the alert
     * icon only while it is true. The alert query result and the AlertNotification listeners set
     * it, and initView resets it to false for every page it builds.
     */
    private boolean imgAlertFlag = false;

    /**
     * Cache kept per stock code. The boolean under the code records whether that page is currently
     * shrunk. The floats under code+"widthPercent" and code+"leftMarginPercent" hold the shrunk
     * layout so it can be applied again.
     */
    private Bundle quoteLayoutAlreadyreSize;

    /**
     * The item on display. Every handler branch and updateData read it, so it must be set before a
     * message is posted.
     */
    private STKItem stkItem;

    /**
     * scrollChange marks a user selection that has not yet been reported with 1002. queryEnable
     * arms HANDLER_PAGE_CHANGE and is cleared whenever the pager leaves the idle state.
     * scrollState holds the last state the pager reported.
     */
    private boolean scrollChange;
    private boolean queryEnable;
    private int scrollState;
    /**
     * List size taken in onCreate. myGesture uses it to stop forwarding scrolls when the only card
     * is shown.
     */
    private int mTotalStkCount = 0;

    /**
     * Does nothing here. The visible item changes through setSTKItem and onPageSelected instead.
     */
    @Override
    public void changeStock() {

    }

    public class QuotePrice {
        public final static int FULL_ALERT = 1;
        public final static int HALF_ALERT = 2;
    }

    /**
     * Refreshes the current page only when the server that changed is the one serving the current
     * stock and its status is 0.
     */
    @Override
    protected void onNetworkStatus(NetworkStatus networkStatus) {
        super.onNetworkStatus(networkStatus);

        // stkItem must not be null here, because its code is read to ask which server serves the
        // current stock.
        if (networkStatus.serverName
                .equals(PublishTelegram.getInstance().getServerName(stkItem.code, true))
                && networkStatus.status == 0) {
            // The refresh is not done inline. It is posted so that it runs on the handler's
            // looper, which re-posts it as HANDLER_UPDATE_DATA.
            handler.sendEmptyMessage(HANDLER_NETWORK_STATUS_CHANGE);
        }
    }

    /**
     * Receives raw touch coordinates from myGesture: onDownX with the x of a touch-down, and
     * onPosition with the x and y of each scroll event.
     */
    public interface OnQuotePriceInterface {
        void onDownX(float x);

        void onPosition(float x_pos, float y_pos);

        void onUp();
    }

    /**
     * Static setter. It swaps the listener for all instances at once, and passing null stops all
     * forwarding.
     */
    public static void setListener(OnQuotePriceInterface I) {
        quotePriceInterface = I;
    }

    /**
     * Message codes for the handler below. The handler is built without an explicit looper, so it
     * runs these on the looper of the thread that constructs the fragment.
     */
    private final int HANDLER_UPDATE_ALERT_STATUS = 0;
    private final int HANDLER_STOCK_CHANGE = 3;
    private final int HANDLER_PUSH_DATA = 4;
    private final int HANDLER_UPDATE_DATA = 6;
    private final int HANDLER_NO_ITEM_ALERT_CLOSE = 7;
    private final int HANDLER_NETWORK_STATUS_CHANGE = 8;
    private final int HANDLER_DRAWER_OPEN = 9;
    private final int HANDLER_RESIZE = 10;
    private final int HANDLER_PAGE_CHANGE = 11;

    /**
     * Single dispatcher for all page updates. Most branches look up the current page by its tag
     * first. It returns true only when HANDLER_PAGE_CHANGE has acted, and false otherwise.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                // msg.obj holds the alert entry parsed for the current code, or null when there is
                // none. The flag is stored so that later refreshes keep the icon in the same
                // state.
                case HANDLER_UPDATE_ALERT_STATUS:
                    View view = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());

                    if (view != null) {
                        ImageView imgAlert = (ImageView) view.findViewById(R.id.imgAlert);

                        if (msg.obj != null) {
                            // alert
                            imgAlert.setVisibility(View.VISIBLE);
                            imgAlertFlag = true;
                        } else {
                            // no alert
                            imgAlert.setVisibility(View.INVISIBLE);
                            imgAlertFlag = false;
                        }
                    }
                    break;
                // Unlike most branches, this one needs the current page to exist: the page view is
                // not checked for null before the drawer is looked up. It closes the drawer,
                // reloads stkItem from the list at mPosition, and queues a full update.
                case HANDLER_STOCK_CHANGE:
                    view = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
                    MultipleOrientationSlidingDrawer drawer = (MultipleOrientationSlidingDrawer) view.findViewById(R.id.drawer);

                    drawer.close();

                    stkItem = stkItems.get(mPosition);
                    handler.sendEmptyMessage(HANDLER_UPDATE_DATA);

                    break;

                // Push path. The underline flashes only when the pushed item's pushFlag contains
                // "DEAL", and otherwise it is hidden. The whole block is skipped if the current
                // page has not been built yet.
                case HANDLER_PUSH_DATA:
                    if (viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem()) != null) {

                        View view1 = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem()).findViewById(
                                    R.id.quotePrice_under_line);

                        ImageView imgAlert = (ImageView) viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem())
                                .findViewById(R.id.imgAlert);
                        // Any exception while reading pushFlag, such as a null map, is treated as
                        // "no deal change", so the underline is simply hidden.
                        try {
                            if (stkItem.pushFlag.containsKey("DEAL")) {
                                flashUnderLine(view1);
                            } else {
                                view1.setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                            view1.setVisibility(View.INVISIBLE);
                        }
                        // Uses the light variant: no layout resize, no HANDLER_RESIZE, and
                        // isPushData=true keeps the warning drawer from opening again on every
                        // push.
                        updateData(true);
                        updateImgAlertStatus(imgAlert);
                    }

                    break;

                // Full refresh. First the quote price and up/down rows get their height
                // percentages: 0.48 and 0.50 for type "ZZ", 0.60 and 0.38 for other types. These
                // replace whatever initView set when it built the page.
                case HANDLER_UPDATE_DATA:

                    View componentMap = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
                    if (componentMap != null) {
                        DratetoTextView quotePrice = (DratetoTextView) componentMap.findViewById(R.id.quotePrice);
                        LinearLayout upDnlayout = (LinearLayout) componentMap.findViewById(R.id.upDnlayout);

                        if (stkItem != null && stkItem.type != null && stkItem.type.equals("ZZ")) {

                            // set upDnPrice, range layout weight
                            RelativeLayout.LayoutParams paramsItem1 = null;
                            paramsItem1 = (RelativeLayout.LayoutParams) quotePrice.getLayoutParams();
                            ((PercentRelativeLayout.LayoutParams) paramsItem1).getPercentLayoutInfo().heightPercent = 0.48f;
                            quotePrice.setLayoutParams(paramsItem1);
                            RelativeLayout.LayoutParams paramsItem3 = null;
                            paramsItem3 = (RelativeLayout.LayoutParams) upDnlayout.getLayoutParams();
                            ((PercentRelativeLayout.LayoutParams) paramsItem3).getPercentLayoutInfo().heightPercent = 0.50f;
                            upDnlayout.setLayoutParams(paramsItem3);

                            // The font sizes chosen here are the ones setAutoText uses later when
                            // it fits the warning text. The pair depends on both the item type and
                            // the show mode.
                            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
                                quotePriceFontSize = Utility.getResInteger(activity,
                                        R.integer.quote_price_frame_font_size_4);
                                upDownFontSize = Utility.getResInteger(activity,
                                        R.integer.quote_price_frame_font_size_3);
                            } else {
                                quotePriceFontSize = Utility.getResInteger(activity,
                                        R.integer.quote_price_frame_font_size_2);
                                upDownFontSize = Utility.getResInteger(activity,
                                        R.integer.quote_price_frame_font_size_4);
                            }
                        } else {
                            // set upDnPrice, range layout weight
                            RelativeLayout.LayoutParams paramsItem1 = null;
                            paramsItem1 = (RelativeLayout.LayoutParams) quotePrice.getLayoutParams();
                            ((PercentRelativeLayout.LayoutParams) paramsItem1).getPercentLayoutInfo().heightPercent = 0.60f;
                            quotePrice.setLayoutParams(paramsItem1);
                            RelativeLayout.LayoutParams paramsItem3 = null;
                            paramsItem3 = (RelativeLayout.LayoutParams) upDnlayout.getLayoutParams();
                            ((PercentRelativeLayout.LayoutParams) paramsItem3).getPercentLayoutInfo().heightPercent = 0.38f;
                            upDnlayout.setLayoutParams(paramsItem3);

                            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
                                quotePriceFontSize = Utility.getResInteger(activity,
                                        R.integer.quote_price_frame_font_size_2);
                                upDownFontSize = Utility.getResInteger(activity,
                                        R.integer.quote_price_frame_font_size_5);
                            } else {
                                quotePriceFontSize = Utility.getResInteger(activity,
                                        R.integer.quote_price_frame_font_size);
                                upDownFontSize = Utility.getResInteger(activity,
                                        R.integer.quote_price_frame_font_size_3);
                            }
                        }
                    }
                    // Runs even when the page is missing, because updateData returns early on its
                    // own. The alert query is sent only for an item without an error. For an error
                    // item the alert icon is hidden directly, and imgAlertFlag is left as it is.
                    updateData();//update stkItems data
                    if ((stkItem != null) && (stkItem.error == null)) {
                        //無錯誤顯示
                        queryAlert();
                    } else {
                        //無資料顯示
                        if (componentMap != null) {
                            ImageView imgAlert = (ImageView) componentMap.findViewById(R.id.imgAlert);

                            imgAlert.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;

                // Auto-close of the warning drawer. It arrives 3000 ms after the drawer opens or
                // 1500 ms after showNoItemAlert, unless onDrawerClosed removes it first.
                case HANDLER_NO_ITEM_ALERT_CLOSE:
                    view = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
                    drawer = (MultipleOrientationSlidingDrawer)
                            view.findViewById(R.id.drawer);

                    drawer.animateClose();
                    break;

                case HANDLER_NETWORK_STATUS_CHANGE:
                    handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
                    break;

                // Posted 100 ms after the code that first made the drawer VISIBLE. Like
                // HANDLER_STOCK_CHANGE, it assumes the current page exists.
                case HANDLER_DRAWER_OPEN:
                    view = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
                    drawer = (MultipleOrientationSlidingDrawer)
                            view.findViewById(R.id.drawer);

                    drawer.animateOpen();
                    break;

                // Binds the up/down price and range views to stkItem again with their keys. It is
                // queued by updateData() so that it runs after resizeQuoteLayout has changed their
                // layout params.
                case HANDLER_RESIZE:
                    view = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());

                    if (view != null) {
                        DratetoTextView upDnPrice = (DratetoTextView) view.findViewById(R.id.upDnPrice);
                        DratetoTextView range = (DratetoTextView) view.findViewById(R.id.range);
                        UpDownImage imgUpDn = (UpDownImage) view.findViewById(R.id.imgUpDn);

                        upDnPrice.setStkItemKey("UPDN_PRICE_LAND");
                        upDnPrice.setSTKItem(stkItem);
                        range.setStkItemKey("RANGE");
                        range.setSTKItem(stkItem);
                    }
                    break;
                // Acts only if queryEnable is still true when the delayed message arrives. Any
                // drag or settle in between clears the flag. When both onPageSelected and the idle
                // transition post this message, the first one to run clears queryEnable, so the
                // parent receives 1002 once.
                case HANDLER_PAGE_CHANGE:
                    if (queryEnable) {
                        scrollChange = false;
                        queryEnable = false;
                        getParentFragment().onActivityResult(1002, mPosition, null);
                        return true;
                    }
                    break;
            }

            return false;
        }
    });
    /**
     * Debounces page changes. Selection updates stkItem and reports 1003 at once, and 1002 is
     * reported only after the pager has been idle for 500 ms.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {


        @Override
        public void onPageScrollStateChanged(int state) {
            // PageChange status : Idle,dragging,settling
            scrollState = state;

            // Idle re-arms the report only if a selection happened during this scroll. Any other
            // state disarms it, so a message that is still pending does nothing.
            if (state == ViewPager.SCROLL_STATE_IDLE) {// STATE_IDLE is 0
                if (scrollChange) {
                    queryEnable = true;
                    handler.sendEmptyMessageDelayed(HANDLER_PAGE_CHANGE, 500);
                }
            } else {
                queryEnable = false;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Swallows the one selection flagged by onCreateView when the pager starts at a
            // non-zero position.
            if (firstSelect) {
                firstSelect = false;
                return;
            }

            // stkItem switches at once so that taps and refreshes use the new card. If the pager
            // is already idle, as with a jump that has no drag, the 500 ms report is scheduled
            // here, because no idle transition will follow.
            scrollChange = true;
            mPosition = position;
            stkItem = stkItems.get(mPosition);
            getParentFragment().onActivityResult(1003, mPosition, null);
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                queryEnable = true;
                handler.sendEmptyMessageDelayed(HANDLER_PAGE_CHANGE, 500);
            }
        }
    };
    /**
     * Ratio-width font sizes. quotePriceFontSize sizes the fitted warning text; loadRes, initView
     * and HANDLER_UPDATE_DATA overwrite both fields according to show mode and item type.
     */
    private int upDownFontSize;
    private int quotePriceFontSize;
    private int rightPriceFontSize;

    /**
     * Composite data takes priority over the fragment arguments. In the fallback, "stkItem" must
     * hold a serializable list and "currentPosition" defaults to 0. Either way the list must be
     * non-null and the position inside its range, or stkItems.get throws here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Utility.getCompositeData() != null) {
            Bundle bundle = Utility.getCompositeData();
            stkItems = bundle.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
            mItemPositionTable = bundle.getBundle(AppInfoKey.COMPOSITE_ITEM_TABLE);
            mPosition = bundle.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
        } else {
            stkItems = (ArrayList<STKItem>) getArguments().getSerializable("stkItem");
            mPosition = getArguments().getInt("currentPosition", 0);
        }

        strUpDn = new String[]{
                activity.getString(R.string.TriangleUp),
                activity.getString(R.string.Circle),
                activity.getString(R.string.TriangleDown)};

        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        mTotalStkCount = stkItems.size();
        stkItem = stkItems.get(mPosition);

        // The stored group id is read under a key built from "GID_", the product id and the unique
        // id.
        gid = DBUtility.loadData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
        // Starts with the non-"ZZ" font sizes; the type-specific sizes are chosen later when a
        // page is built or refreshed.
        loadRes();
        // A fresh resize cache for each creation, so no page is marked as shrunk at start.
        quoteLayoutAlreadyreSize = new Bundle();
    }

    /**
     * Picks the default font pair by show mode. These are the same values the non-"ZZ" branch of
     * HANDLER_UPDATE_DATA uses.
     */
    private void loadRes() {
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
            quotePriceFontSize = Utility.getResInteger(activity,
                    R.integer.quote_price_frame_font_size_2);
            upDownFontSize = Utility.getResInteger(activity,
                    R.integer.quote_price_frame_font_size_5);
        } else {
            quotePriceFontSize = Utility.getResInteger(activity,
                    R.integer.quote_price_frame_font_size);
            upDownFontSize = Utility.getResInteger(activity,
                    R.integer.quote_price_frame_font_size_3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The pager itself is the fragment's root view. Each page inside it comes from
        // CustomViewPageAdapter.
        viewPager = (ViewPager) inflater.inflate(R.layout.quote_item_page, container, false);
        //2.设置适配器
        adapter = new CustomViewPageAdapter();
        viewPager.setAdapter(adapter);
        // With saving disabled, the pager does not restore a previous current item by itself; the
        // position comes only from mPosition and setSTKItem.
        viewPager.setSaveEnabled(false);

        // Starting at a non-zero position is expected to produce one selection callback that must
        // not count as a user swipe.
        if (mPosition != 0) {
            firstSelect = true;
        }
        viewPager.addOnPageChangeListener(pageChangeListener);
        return viewPager;
    }

    /**
     * Drops pending delayed messages, such as page-change reports, drawer opens and auto-closes,
     * so none of them touches views after destruction. setListener(null) clears the static touch
     * listener for every instance, not only this one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        queryAlert = null;
        queryEnable = false;
        setListener(null);
        viewPager.clearOnPageChangeListeners();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Clears the static alert listener that initView installed. Which class is cleared depends on
     * showMode at the time of detaching.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            AlertNotificationV3.setQuoteListener(null);
        } else {
            AlertNotification.setQuoteListener(null);
        }
    }

    /**
     * Builds one page for the item at itemPos. It picks the layout by show mode, sizes icons and
     * margins in ratio-width units, binds each DratetoTextView to the item under a key, and wires
     * the tap handlers. The adapter tags the returned view afterwards, so nothing here can find
     * the page by its tag yet.
     */
    private View initView(int itemPos) {

        //根据位置得到对应的数据
        STKItem item = stkItems.get(itemPos);

        View view;

        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
            view = LayoutInflater.from(activity).inflate(R.layout.quote_item_v2, null);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.quote_item, null);
        }

        // The int cast can round one ratio unit down to zero on small screens, for example 0.8 →
        // 0, so the margin is raised to 1 px.
        border = (int) UICalculator.getRatioWidth(activity, 1);
        if (border < 1) {
            border = 1;
        }

        imgAddCustommargin = (int) UICalculator.getRatioWidth(activity, 2);

        borderpadding = (int) UICalculator.getRatioWidth(activity, 5);

        PercentRelativeLayout quoteLayout = (PercentRelativeLayout) view.findViewById(R.id.quoteLayout);
        DratetoTextView upDnPrice, range, quotePrice;

        quotePrice = (DratetoTextView) view.findViewById(R.id.quotePrice);
        LinearLayout upDnlayout = (LinearLayout) view.findViewById(R.id.upDnlayout);
        upDnPrice = (DratetoTextView) view.findViewById(R.id.upDnPrice);
        range = (DratetoTextView) view.findViewById(R.id.range);


        DratetoTextView buyTitle = (DratetoTextView) view.findViewById(R.id.buyTitle);
        DratetoTextView buyPrice = (DratetoTextView) view.findViewById(R.id.buyPrice);
        DratetoTextView startTitle = (DratetoTextView) view.findViewById(R.id.startDayTitle);
        DratetoTextView startDay = (DratetoTextView) view.findViewById(R.id.startDay);
        DratetoTextView totalTitle = (DratetoTextView) view.findViewById(R.id.totalTitle);
        DratetoTextView totalVol = (DratetoTextView) view.findViewById(R.id.totalVol);
        DratetoTextView sellTitle = (DratetoTextView) view.findViewById(R.id.sellTitle);
        DratetoTextView sellPrice = (DratetoTextView) view.findViewById(R.id.sellPrice);

        final ImageView imgAlert = (ImageView) view.findViewById(R.id.imgAlert);
        View v = view.findViewById(R.id.quotePrice_under_line);
        ViewGroup.LayoutParams alertParams = v.getLayoutParams();

        // The flashing underline has a fixed height of 3 pixels, whatever the screen ratio.
        alertParams.height = 3;

        // set alart icon size
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
            // The alert icon is a 10-unit square in double-window mode and a 17-unit square
            // otherwise.
            imgAlert.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 10);
            imgAlert.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 10);
        } else {
            imgAlert.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 17);
            imgAlert.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 17);
        }

        imgAlert.setBackgroundResource(R.drawable.ic_notice_alarm_normal);
        ViewGroup.MarginLayoutParams buyMarginLayoutParams;

        LinearLayout buy_content = (LinearLayout) view.findViewById(R.id.buy_content);
        buyMarginLayoutParams = (ViewGroup.MarginLayoutParams) buy_content.getLayoutParams();
        buyMarginLayoutParams.setMargins(border, border, border, border);
        buy_content.setLayoutParams(buyMarginLayoutParams);

        ViewGroup.MarginLayoutParams sellMarginLayoutParams;

        LinearLayout sell_content = (LinearLayout) view.findViewById(R.id.sell_content);
        sellMarginLayoutParams = (ViewGroup.MarginLayoutParams) sell_content.getLayoutParams();

        sellMarginLayoutParams.setMargins(border, border, border, border);

        sell_content.setLayoutParams(sellMarginLayoutParams);

        LinearLayout buy = (LinearLayout) view.findViewById(R.id.buy);
        LinearLayout sell = (LinearLayout) view.findViewById(R.id.sell);

        // Reflects the shared flag as it stands while the page is built; the flag is reset to
        // false further down.
        updateImgAlertStatus(imgAlert);

        final UpDownImage imgUpDn = (UpDownImage) view.findViewById(R.id.imgUpDn);
        // Hidden until updateBackgroundColorAndIcon has compared deal with yclose.
        imgUpDn.setVisibility(View.INVISIBLE);

        ViewGroup.MarginLayoutParams imgUpDnParams =
                (ViewGroup.MarginLayoutParams) imgUpDn.getLayoutParams();

        imgUpDnParams.setMargins(borderpadding, 0, 0, 0);
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
            imgUpDnParams.height = (int) UICalculator.getRatioWidth(activity, 10);
            imgUpDnParams.width = (int) UICalculator.getRatioWidth(activity, 10);
        }

        final ImageView imgAddCustom = (ImageView) view.findViewById(R.id.imgAddCustom);

        imgAddCustom.setImageResource(R.drawable.btn_add2);
        imgAddCustom.setContentDescription("AddCustomBtn");

        imgAddCustom.setScaleType(ImageView.ScaleType.FIT_CENTER);

        final MultipleOrientationSlidingDrawer drawer = (MultipleOrientationSlidingDrawer) view.findViewById(R.id.drawer);
        // The drawer stays invisible until showNoItemAlert or updateData finds a warning to show.
        // It opens toward the left.
        drawer.setVisibility(View.INVISIBLE);
        drawer.setContentSize(2);
        drawer.setDirection(MultipleOrientationSlidingDrawer.Direction.LEFT);

        final View imgAlerticon = view.findViewById(R.id.handle);

        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
            // The handle is 15 units wide in double-window mode and 25 otherwise. The same values
            // are subtracted from half the screen width when the warning text is fitted.
            imgAlerticon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 15);
        } else {
            imgAlerticon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 25);
        }
        imgAlerticon.setBackgroundResource(R.drawable.ic_quote_price_alert_open);


        // The handle toggles the drawer, and the open and close listeners below swap its icon.
        imgAlerticon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!drawer.isOpened()) {
                    drawer.animateOpen();
                } else {
                    drawer.animateClose();
                }
            }
        });

        RelativeLayout contentLayout = (RelativeLayout) view.findViewById(R.id.contentLayout);
        contentLayout.setBackgroundResource(R.drawable.bg_board_n);
        // Giving the content a listener makes it clickable, so taps on the drawer content are
        // consumed there and have no effect.
        contentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });
        TextView content = (TextView) view.findViewById(R.id.content);

        // The warning text is the message property "STOCK_ALERT_" plus the item's classes, or
        // empty if that key is missing. It is fitted into half the screen width minus the handle
        // width; for a 1080 px wide screen with a 60 px handle, that is 480 px.
        if (item.classes != null && !item.classes.equals("0")) {
            String key = "STOCK_ALERT_" + item.classes;
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {

                UICalculator.setAutoText(content,
                        getMessageProperties(activity).getProperty(key, ""), (int) (UICalculator.getWidth(activity) / 2.0f -
                                UICalculator.getRatioWidth(activity, 15)),
                        UICalculator.getRatioWidth(activity, quotePriceFontSize));
            } else {
                UICalculator.setAutoText(content,
                        getMessageProperties(activity).getProperty(key, ""), (int) (UICalculator.getWidth(activity) / 2.0f -
                                UICalculator.getRatioWidth(activity, 25)),
                        UICalculator.getRatioWidth(activity, quotePriceFontSize));
            }
        }

        content.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

        // Opening swaps in the close icon and schedules the 3000 ms auto-close. Closing restores
        // the open icon and cancels that message, so a manual close before 3 s leaves no stray
        // animateClose pending.
        drawer.setOnDrawerOpenListener(new MultipleOrientationSlidingDrawer.OnDrawerOpenListener() {

            @Override
            public void onDrawerOpened() {
                imgAlerticon.setBackgroundResource(R.drawable.ic_quote_price_alert_close);
                handler.sendEmptyMessageDelayed(HANDLER_NO_ITEM_ALERT_CLOSE,
                        HANDLER_NO_ITEM_ALERT_CLOSE_TIME);
            }
        });
        drawer.setOnDrawerCloseListener(new MultipleOrientationSlidingDrawer.OnDrawerCloseListener() {

            @Override
            public void onDrawerClosed() {
                imgAlerticon.setBackgroundResource(R.drawable.ic_quote_price_alert_open);
                handler.removeMessages(HANDLER_NO_ITEM_ALERT_CLOSE, null);
            }
        });

        setDefaultVal();

        if (view != null) {
            // The large price is bound under key "DEAL_LAND". Tapping it opens an order of kind 1
            // at the deal price, unless marketType is "05", in which case a message is shown
            // instead.
            quotePrice.setStkItemKey("DEAL_LAND");
            quotePrice.setSTKItem(item);
            quotePrice.setTextMargin((int) UICalculator.getRatioWidth(activity, 3));
            quotePrice.setTextSize(UICalculator.getRatioWidth(activity, 42));
            quotePrice.setGravity(Gravity.CENTER);
            quotePrice.invalidate();
            quotePrice.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Reads the item at mPosition when the tap happens, not the item this page was
                    // built for.
                    STKItem stkItem = stkItems.get(mPosition);
                    if (stkItem != null && stkItem.deal != null) {
                        if (!TextUtils.isEmpty(stkItem.marketType)
                                && "05".equals(stkItem.marketType)) {
                            ToastUtility.showMessage(activity,
                                    TradeImpl.accInfo.getMessage("O_STOCK_UNAVAILBLE"));
                        } else {
                            TradeImpl.order.order(activity, stkItem, 1, stkItem.deal);
                        }
                    }
                }
            });

            // The up/down price is right-aligned and the range left-aligned, so the two meet in
            // the middle of their shared row.
            upDnPrice.setGravity(Gravity.RIGHT);
            upDnPrice.setTextSize(UICalculator.getRatioWidth(activity, 17));
            upDnPrice.setStkItemKey("UPDN_PRICE_LAND");
            upDnPrice.setSTKItem(item);
            range.setGravity(Gravity.LEFT);
            range.setIsShowLeftRightRect(true);
            range.setTextSize(UICalculator.getRatioWidth(activity, 17));
            range.setStkItemKey("RANGE");
            range.setSTKItem(item);
            buyTitle.setGravity(Gravity.CENTER);
            buyTitle.setText(getMessageProperties(activity).getProperty("DETAIL_QUOTE_BUY_IN"));
            buyTitle.setTextColor(Color.WHITE);
            buyTitle.setTextMargin(0);
            buyTitle.setTextSize(UICalculator.getRatioWidth(activity, titleSize));
            buyTitle.invalidate();
            buyPrice.setGravity(Gravity.CENTER);
            buyPrice.setStkItemKey("BUY");
            buyPrice.setSTKItem(item);
            buyPrice.setTextMargin(0);
            buyPrice.setTextSize(UICalculator.getRatioWidth(activity, price_size));
            buyPrice.invalidate();
            startTitle.setGravity(Gravity.LEFT);
            startTitle.setText(getMessageProperties(activity).getProperty("QUOTE_PRICE_FRAME_SINGLE_TITLE"));
            startTitle.setTextColor(Color.WHITE);
            startTitle.setTextMargin(0);
            startTitle.setTextSize(UICalculator.getRatioWidth(activity, titleSize));
            startTitle.invalidate();

            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
                startDay.setGravity(Gravity.RIGHT);
            } else {
                startDay.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            startDay.setStkItemKey("STARTDAY");
            startDay.setSTKItem(item);
            startDay.setTextMargin(0);
            startDay.setTextSize(UICalculator.getRatioWidth(activity, titleSize));
            startDay.invalidate();
            totalTitle.setGravity(Gravity.LEFT);
            totalTitle.setText(getMessageProperties(activity).getProperty("QUOTE_PRICE_FRAME_TOTAL_TITLE"));
            totalTitle.setTextColor(Color.WHITE);
            totalTitle.setTextMargin(0);
            totalTitle.setTextSize(UICalculator.getRatioWidth(activity, titleSize));
            totalTitle.invalidate();

            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
                totalVol.setGravity(Gravity.RIGHT);
            } else {
                totalVol.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            totalVol.setStkItemKey("VOLUME");
            totalVol.setSTKItem(item);
            totalVol.setTextMargin(0);
            totalVol.setTextSize(UICalculator.getRatioWidth(activity, titleSize));
            totalVol.invalidate();
            sellTitle.setGravity(Gravity.CENTER);
            sellTitle.setText(getMessageProperties(activity).getProperty("DETAIL_QUOTE_SELL_OUT"));
            sellTitle.setTextColor(Color.WHITE);
            sellTitle.setTextMargin(0);
            sellTitle.setTextSize(UICalculator.getRatioWidth(activity, titleSize));
            sellTitle.invalidate();

            sellPrice.setGravity(Gravity.CENTER);
            sellPrice.setStkItemKey("SELL");
            sellPrice.setSTKItem(item);
            sellPrice.setTextMargin(0);
            sellPrice.setTextSize(UICalculator.getRatioWidth(activity, price_size));
            sellPrice.invalidate();
            // In double-window mode hasAddCustomForDouble returns false here, so the add icon is
            // GONE and takes no space. In the other modes it stays INVISIBLE until updateData
            // shows it.
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
                if (hasAddCustomForDouble()) {
                    imgAddCustom.setVisibility(View.INVISIBLE);
                } else {
                    imgAddCustom.setVisibility(View.GONE);
                }
            } else {
                imgAddCustom.setVisibility(View.INVISIBLE);
            }
            // Every new page starts without the alert icon; the alert query sets the flag again
            // after the next full refresh.
            imgAlertFlag = false;
            updateImgAlertStatus(imgAlert);
            imgUpDn.setVisibility(View.INVISIBLE);
            // Buy tap: when upDnFlag is "/", the order uses the sell price formatted as "sell";
            // otherwise it uses the buy price formatted as "buy". It places an order of kind 2
            // when trading is enabled and opens OrderDialog when it is not. Nothing happens when
            // the buy price is null.
            buy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    STKItem stkItem = stkItems.get(mPosition);
                    if (stkItem != null && stkItem.buy != null) {
                        if (CommonInfo.isTrade) {
                            if (!TextUtils.isEmpty(stkItem.marketType)
                                    && "05".equals(stkItem.marketType)) {
                                ToastUtility.showMessage(activity,
                                        TradeImpl.accInfo.getMessage("O_STOCK_UNAVAILBLE"));
                            } else {
                                String price = stkItem.buy;
                                if (stkItem.upDnFlag != null && stkItem.upDnFlag.equals("/")) {
                                    price = FinanceFormat.formatPriceCheckMarketPrice(stkItem,
                                            stkItem.sell, "sell");
                                } else {
                                    price = FinanceFormat.formatPriceCheckMarketPrice(stkItem,
                                            stkItem.buy, "buy");
                                }
                                TradeImpl.order.order(activity, stkItem, 2,
                                        price);
                            }
                        } else {
                            Utility.OrderDialog(activity);
                        }
                    }
                }
            });
            // Sell tap mirrors the buy tap: when upDnFlag is "*", the buy price formatted as "buy"
            // is used instead of the sell price. It places an order of kind 3.
            sell.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    STKItem stkItem = stkItems.get(mPosition);
                    if (stkItem != null && stkItem.sell != null) {
                        if (CommonInfo.isTrade) {
                            if (!TextUtils.isEmpty(stkItem.marketType)
                                    && "05".equals(stkItem.marketType)) {
                                ToastUtility.showMessage(activity,
                                        TradeImpl.accInfo.getMessage("O_STOCK_UNAVAILBLE"));
                            } else {
                                String price = stkItem.sell;
                                if (stkItem.upDnFlag != null && stkItem.upDnFlag.equals("*")) {
                                    price = FinanceFormat.formatPriceCheckMarketPrice(stkItem,
                                            stkItem.buy, "buy");
                                } else {
                                    price = FinanceFormat.formatPriceCheckMarketPrice(stkItem,
                                            stkItem.sell, "sell");
                                }
                                TradeImpl.order.order(activity, stkItem, 3,
                                        price);
                            }
                        } else {
                            Utility.OrderDialog(activity);
                        }
                    }
                }
            });
        }

        // Each initView call replaces the static listener; it always updates the page that is
        // current when it fires.
        final ImageView imgAlertMiddle = imgAlert;
        // In both modes the listener sets the shared flag and refreshes only the icon on the page
        // that is current when the callback fires.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            AlertNotificationV3.setQuoteListener(new AlertNotificationV3.QuoteInterfaceV3() {

                @Override
                public void AlertIsSetting(boolean isSetting) {
                    if (isSetting == false) {
                        imgAlertFlag = false;
                        updateCurrentPageAlert();
                    } else {
                        imgAlertFlag = true;
                        updateCurrentPageAlert();
                    }
                }
            });
        } else {
            AlertNotification.setQuoteListener(new AlertNotification.QuoteInterface() {

                @Override
                public void AlertIsSetting(boolean isSetting) {
                    if (isSetting == false) {
                        imgAlertFlag = false;
                        updateCurrentPageAlert();
                    } else {
                        imgAlertFlag = true;
                        updateCurrentPageAlert();
                    }
                }
            });
        }

        // Initial heights are 0.5 and 0.5 for type "ZZ", or 0.62 and 0.38 for other types. The
        // next HANDLER_UPDATE_DATA on this page replaces them with its own values.
        if (item != null && item.type != null && item.type.equals("ZZ")) {

            // set upDnPrice, range layout weight
            RelativeLayout.LayoutParams paramsItem1 = null;
            paramsItem1 = (RelativeLayout.LayoutParams) quotePrice.getLayoutParams();
            ((PercentRelativeLayout.LayoutParams) paramsItem1).getPercentLayoutInfo().heightPercent = 0.5f;
            quotePrice.setLayoutParams(paramsItem1);
            RelativeLayout.LayoutParams paramsItem3 = null;
            paramsItem3 = (RelativeLayout.LayoutParams) upDnlayout.getLayoutParams();
            ((PercentRelativeLayout.LayoutParams) paramsItem3).getPercentLayoutInfo().heightPercent = 0.5f;
            upDnlayout.setLayoutParams(paramsItem3);

            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
                quotePriceFontSize = Utility.getResInteger(activity,
                        R.integer.quote_price_frame_font_size_4);
                upDownFontSize = Utility.getResInteger(activity,
                        R.integer.quote_price_frame_font_size_3);
            } else {
                quotePriceFontSize = Utility.getResInteger(activity,
                        R.integer.quote_price_frame_font_size_2);
                upDownFontSize = Utility.getResInteger(activity,
                        R.integer.quote_price_frame_font_size_4);
            }
        } else {
            // set upDnPrice, range layout weight
            RelativeLayout.LayoutParams paramsItem1 = null;
            paramsItem1 = (RelativeLayout.LayoutParams) quotePrice.getLayoutParams();
            ((PercentRelativeLayout.LayoutParams) paramsItem1).getPercentLayoutInfo().heightPercent = 0.62f;
            quotePrice.setLayoutParams(paramsItem1);
            RelativeLayout.LayoutParams paramsItem3 = null;
            paramsItem3 = (RelativeLayout.LayoutParams) upDnlayout.getLayoutParams();
            ((PercentRelativeLayout.LayoutParams) paramsItem3).getPercentLayoutInfo().heightPercent = 0.38f;
            upDnlayout.setLayoutParams(paramsItem3);

            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
                quotePriceFontSize = Utility.getResInteger(activity,
                        R.integer.quote_price_frame_font_size_2);
                upDownFontSize = Utility.getResInteger(activity,
                        R.integer.quote_price_frame_font_size_5);
            } else {
                quotePriceFontSize = Utility.getResInteger(activity,
                        R.integer.quote_price_frame_font_size);
                upDownFontSize = Utility.getResInteger(activity,
                        R.integer.quote_price_frame_font_size_3);
            }
        }

        // Applies the double-window layout for the add icon only when hasAddCustomForDouble allows
        // it, which it does not in this class.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
            if (hasAddCustomForDouble()) {
                initAddCutomForDouble(view);
            }
        }
        return view;
    }

    /**
     * Makes room for the drawer handle on the current page. While the drawer is visible, the quote
     * price, underline and up/down row are narrowed and shifted right by the handle's share of the
     * screen width. When the drawer is hidden they return to the captured original width. Must run
     * after updateData(false) has set the drawer's visibility.
     */
    private void resizeQuoteLayout() {
        View componentMap = viewPager
                .findViewWithTag("ViewPage" + viewPager.getCurrentItem());
        if (componentMap == null) {
            return;
        }


        DratetoTextView quotePrice = (DratetoTextView) componentMap.findViewById(R.id.quotePrice);

        View v = componentMap.findViewById(R.id.quotePrice_under_line);


        MultipleOrientationSlidingDrawer drawer = (MultipleOrientationSlidingDrawer) componentMap
                .findViewById(R.id.drawer);

        View imgAlerticon = componentMap.findViewById(R.id.handle);

        LinearLayout upDnlayout = (LinearLayout) componentMap.findViewById(R.id.upDnlayout);
        PercentRelativeLayout quoteLayout = (PercentRelativeLayout) componentMap
                .findViewById(R.id.quoteLayout);
        PercentRelativeLayout.LayoutParams quoteLP = (PercentRelativeLayout.LayoutParams) quotePrice
                .getLayoutParams();
        PercentRelativeLayout.LayoutParams vLP = (PercentRelativeLayout.LayoutParams) v.getLayoutParams();
        PercentRelativeLayout.LayoutParams upDnlayoutLP = (PercentRelativeLayout.LayoutParams) upDnlayout
                .getLayoutParams();

        // Fresh match-parent params with zero margins replace whatever params quoteLayout had, in
        // both the shrink and the restore paths.
        PercentRelativeLayout.LayoutParams quoteLP2 = new PercentRelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        int imgAlerticonWidth;
        if (drawer.getVisibility() == View.VISIBLE) {
            // First shrink for this code; the bundle returns false for a code it has never stored.
            if (quoteLayoutAlreadyreSize.getBoolean(stkItem.code) == false) {

                imgAlerticonWidth = imgAlerticon.getLayoutParams().width;
                quoteLP2.setMargins(0, 0, 0, 0);
                quoteLayout.setLayoutParams(quoteLP2);

                // Captured only once, from the first page that is shrunk, and then used to restore
                // every code.
                if (OriginWidthPercent == 0) {
                    OriginWidthPercent = quoteLP.getPercentLayoutInfo().widthPercent;
                }
                // As an example, a 60 px handle on a 1080 px wide screen gives about 0.0556: a
                // width percent of 0.5 becomes 0.4444, with a left margin of 0.0556.
                float widthPercent = imgAlerticonWidth / UICalculator.getWidth(activity);
                quoteLP.getPercentLayoutInfo().widthPercent -= widthPercent;
                quoteLP.getPercentLayoutInfo().leftMarginPercent = widthPercent;
                vLP.getPercentLayoutInfo().widthPercent -= widthPercent;
                vLP.getPercentLayoutInfo().leftMarginPercent = widthPercent;
                upDnlayoutLP.getPercentLayoutInfo().widthPercent -= widthPercent;
                upDnlayoutLP.getPercentLayoutInfo().leftMarginPercent = widthPercent;
                quoteLayoutAlreadyreSize.putFloat(stkItem.code + "widthPercent",
                        quoteLP.getPercentLayoutInfo().widthPercent);
                quoteLayoutAlreadyreSize.putFloat(stkItem.code + "leftMarginPercent",
                        quoteLP.getPercentLayoutInfo().leftMarginPercent);
                quoteLayoutAlreadyreSize.putBoolean(stkItem.code, true);
            } else {
                // Already shrunk for this code: the cached width and margin are applied again
                // instead of being subtracted again, so repeated refreshes do not keep narrowing
                // the views.
                float widthPercent = quoteLayoutAlreadyreSize.getFloat(stkItem.code + "widthPercent");
                upDnlayoutLP.getPercentLayoutInfo().widthPercent = widthPercent;
                vLP.getPercentLayoutInfo().widthPercent = widthPercent;
                quoteLP.getPercentLayoutInfo().widthPercent = widthPercent;
                float leftMarginPercent = quoteLayoutAlreadyreSize.getFloat(stkItem.code + "leftMarginPercent");
                upDnlayoutLP.getPercentLayoutInfo().leftMarginPercent = leftMarginPercent;
                vLP.getPercentLayoutInfo().leftMarginPercent = leftMarginPercent;
                quoteLP.getPercentLayoutInfo().leftMarginPercent = leftMarginPercent;
            }

        } else {
            // Restores the layout only when this code was marked as shrunk and an original width
            // was captured. Clearing the mark lets the next visible drawer shrink the page again.
            if (drawer.getVisibility() != View.VISIBLE && OriginWidthPercent != 0) {
                if (quoteLayoutAlreadyreSize.getBoolean(stkItem.code)) {
                    quoteLP2.setMargins(0, 0, 0, 0);
                    quoteLayout.setLayoutParams(quoteLP2);
                    upDnlayoutLP.getPercentLayoutInfo().widthPercent = OriginWidthPercent;
                    vLP.getPercentLayoutInfo().widthPercent = OriginWidthPercent;
                    quoteLP.getPercentLayoutInfo().widthPercent = OriginWidthPercent;

                    upDnlayoutLP.getPercentLayoutInfo().leftMarginPercent = 0;
                    vLP.getPercentLayoutInfo().leftMarginPercent = 0;
                    quoteLP.getPercentLayoutInfo().leftMarginPercent = 0;
                    quoteLayoutAlreadyreSize.putBoolean(stkItem.code, false);
                }

            }
        }
    }

    /**
     * Asks the server for the alert settings of the current stock. Products "FEA", "FET" and "FE1"
     * use the single-alert telegram and parser, and all others use the plural forms. A reply with
     * gatewayCode and peterCode both 0 posts the parsed entry to the handler. The progress dialog
     * is dismissed on any reply, on timeout, or when the send fails.
     */
    private void queryAlert() {
        int request = Integer.MIN_VALUE;
        if (CommonInfo.prodID.equals("FEA") || CommonInfo.prodID.equals("FET") || CommonInfo.prodID.equals("FE1")) {
            // 查詢警示條件
            request = PublishTelegram.getInstance().send("S",
                    FunctionTelegram.getInstance().getAlert(stkItem.code),
                    new ICallback() {
                        @Override
                        public void callback(TelegramData telegramData) {
                            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
                                Message message = new Message();
                                message.what = HANDLER_UPDATE_ALERT_STATUS;
                                // The parser yields a Bundle keyed by stock code. The entry is
                                // looked up with stkItem as it is when the reply arrives, and null
                                // means no alert, which hides the icon.
                                message.obj = ParserTelegram.parseAlert(
                                        Utility.readString(
                                                CommonUtility.copyByteArray(telegramData.content)))
                                        .getSerializable(stkItem.code);
                                handler.sendMessage(message);
                            }
                            eventCallback.dismissProgressDialog();
                        }

                        @Override
                        public void callbackTimeout() {
                            eventCallback.dismissProgressDialog();
                        }
                    });
        } else {
            // 查詢警示條件
            request = PublishTelegram.getInstance().send("S",
                    FunctionTelegram.getInstance().getAlerts(stkItem.code),
                    new ICallback() {
                        @Override
                        public void callback(TelegramData telegramData) {
                            if (telegramData.gatewayCode == 0 && telegramData.peterCode == 0) {
                                Message message = new Message();
                                message.what = HANDLER_UPDATE_ALERT_STATUS;
                                message.obj = ParserTelegram.parseAlerts(
                                        Utility.readString(
                                                CommonUtility.copyByteArray(telegramData.content)))
                                        .getSerializable(stkItem.code);
                                handler.sendMessage(message);
                            }
                            eventCallback.dismissProgressDialog();
                        }

                        @Override
                        public void callbackTimeout() {
                            eventCallback.dismissProgressDialog();
                        }
                    });
        }

        // A negative request id means the send failed. The toast text comes from getErrorMessage,
        // and no callback is expected.
        if (request < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(request));
            eventCallback.dismissProgressDialog();
        }


    }

    /**
     * Puts a page back into its normal state: add icon shown (GONE in double-window mode here),
     * up/down icon shown, alert icon set from the flag, drawer hidden. updateData calls this
     * first, and later steps may make the drawer visible again.
     */
    private void hideNoItemAlert(final ImageView imgAddCustom, final UpDownImage imgUpdDn, final ImageView imgAlert, MultipleOrientationSlidingDrawer drawer) {

        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
            if (hasAddCustomForDouble()) {
                imgAddCustom.setVisibility(View.VISIBLE);
            } else {
                imgAddCustom.setVisibility(View.GONE);
            }
        } else {
            imgAddCustom.setVisibility(View.VISIBLE);
        }
        imgUpdDn.setVisibility(View.VISIBLE);
        updateImgAlertStatus(imgAlert);
        drawer.setVisibility(View.INVISIBLE);
    }

    /**
     * Page state for an item with an error: the add and up/down icons are hidden and the drawer is
     * made visible. The drawer opens after 100 ms only when a warning applies. The close is always
     * scheduled 1500 ms later, whether or not the drawer opened.
     */
    private void showNoItemAlert(View componentMap) {
        if (componentMap != null) {
            final ImageView imgAddCustom = (ImageView) componentMap.findViewById(R.id.imgAddCustom);
            final UpDownImage imgUpdDn = (UpDownImage) componentMap.findViewById(R.id.imgUpDn);
            DratetoTextView quotePrice = (DratetoTextView) componentMap.findViewById(R.id.quotePrice);
            ImageView imgAlert = (ImageView) componentMap.findViewById(R.id.imgAlert);
            final MultipleOrientationSlidingDrawer drawer =
                    (MultipleOrientationSlidingDrawer)
                            componentMap.findViewById(R.id.drawer);

            TextView content =
                    (TextView) componentMap.findViewById(R.id.content);

            updateImgAlertStatus(imgAlert);
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
                if (hasAddCustomForDouble()) {
                    imgAddCustom.setVisibility(View.INVISIBLE);
                } else {
                    imgAddCustom.setVisibility(View.GONE);
                }
            } else {
                imgAddCustom.setVisibility(View.INVISIBLE);
            }
            imgUpdDn.setVisibility(View.INVISIBLE);
            drawer.setVisibility(View.VISIBLE);
            // A classes value of "0" or null means no warning. The quote frame is then told it is
            // not in warning mode, and the drawer stays visible but closed.
            if (stkItem.classes != null && !stkItem.classes.equals("0")) {
                if (stkItem.productMessage != null) {
                    String key = "STOCK_ALERT_" + stkItem.classes;
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
                        UICalculator.setAutoText(content,
                                getMessageProperties(activity).getProperty(key, ""), (int) (UICalculator.getWidth(activity) / 2.0f -
                                        UICalculator.getRatioWidth(activity, 15)),
                                UICalculator.getRatioWidth(activity, quotePriceFontSize));
                    } else {
                        UICalculator.setAutoText(content,
                                getMessageProperties(activity).getProperty(key, ""), (int) (UICalculator.getWidth(activity) / 2.0f -
                                        UICalculator.getRatioWidth(activity, 25)),
                                UICalculator.getRatioWidth(activity, quotePriceFontSize));
                    }
                    quotePrice.setIsStockDetailTopQuoteFrame(true);
                    drawer.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(HANDLER_DRAWER_OPEN, 100);
                } else {
                    // A null or non-numeric productStatus is taken as 0, which hides the warning.
                    // For example, 65 (0x41) shows it, while 384 (0x180) hides it because the 0x80
                    // bit is set.
                    long status = 0;
                    try {
                        status = Long.parseLong(stkItem.productStatus);
                    } catch (Exception e) {
                        status = 0;
                    }
                    // show only for a positive status without the 0x80, 0x100 and 0x200 flags
                    boolean isShow = status > 0;
                    if (isShow) {
                        if ((status & 0x080L) > 0) {
                            isShow = false;
                        } else if ((status & 0x100L) > 0) {
                            isShow = false;
                        } else if ((status & 0x200L) > 0) {
                            isShow = false;
                        }
                    }

                    if (isShow) {
                        if (stkItem.classes != null && !stkItem.classes.equals("0")) {
                            String key = "STOCK_ALERT_" + stkItem.classes;
                            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
                                UICalculator.setAutoText(content,
                                        getMessageProperties(activity).getProperty(key, ""), (int) (UICalculator.getWidth(activity) / 2.0f -
                                                UICalculator.getRatioWidth(activity, 15)),
                                        UICalculator.getRatioWidth(activity, quotePriceFontSize));
                            } else {
                                UICalculator.setAutoText(content,
                                        getMessageProperties(activity).getProperty(key, ""), (int) (UICalculator.getWidth(activity) / 2.0f -
                                                UICalculator.getRatioWidth(activity, 25)),
                                        UICalculator.getRatioWidth(activity, quotePriceFontSize));
                            }
                        }
                        quotePrice.setIsStockDetailTopQuoteFrame(true);
                        drawer.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessageDelayed(HANDLER_DRAWER_OPEN, 100);
                    }
                }
            } else {
                quotePrice.setIsStockDetailTopQuoteFrame(false);
            }

            handler.sendEmptyMessageDelayed(HANDLER_NO_ITEM_ALERT_CLOSE, FIRST_SHOW_TIME);
        }
    }

    /**
     * Switches the pager to a new item. mPosition is taken from the composite bundle when one
     * exists and otherwise keeps its current value. The drawer on the current page closes, and
     * every pending message is dropped before the jump, including delayed page reports and
     * auto-closes. stkItem is set to the given item, but onPageSelected replaces it with the list
     * entry if the jump fires a selection.
     */
    @Override
    public void setSTKItem(STKItem item) {
        stkItem = item;
        queryAlert = null;

        Bundle bundle = Utility.getCompositeData();
        if (bundle != null) {
            mPosition = bundle.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
        }

        View view = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
        if (view != null) {
            MultipleOrientationSlidingDrawer drawer = (MultipleOrientationSlidingDrawer)
                    view.findViewById(R.id.drawer);

            drawer.animateClose();
        }
        handler.removeCallbacksAndMessages(null);
        // The resulting selection, if any, goes through onPageSelected and its debounce like a
        // swipe, unless firstSelect is still set.
        viewPager.setCurrentItem(mPosition);
    }

    @Override
    public void refreshData() {

        // Posted rather than run directly, so it executes on the handler's looper like the other
        // refreshes.
        handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
    }

    /**
     * Full refresh in a fixed order: content first, so the drawer's visibility is decided; then
     * resizeQuoteLayout, which reads that visibility; then a queued HANDLER_RESIZE that binds the
     * narrowed views again.
     */
    private void updateData() {
        updateData(false);
        resizeQuoteLayout();
        Message message = handler.obtainMessage();
        message.what = HANDLER_RESIZE;
        handler.sendMessage(message);
    }

    //刷新UI
    private void updateData(boolean isPushData) {

        // Returns quietly when the current page has not been instantiated yet, for example before
        // the pager has laid out.
        final View componentMap = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
        if (componentMap == null) {
            return;
        }
        final DratetoTextView upDnPrice = (DratetoTextView) componentMap.findViewById(R.id.upDnPrice);
        final DratetoTextView range = (DratetoTextView) componentMap.findViewById(R.id.range);
        final DratetoTextView quotePrice = (DratetoTextView) componentMap.findViewById(R.id.quotePrice);


        DratetoTextView buyPrice = (DratetoTextView) componentMap.findViewById(R.id.buyPrice);
        DratetoTextView sellPrice = (DratetoTextView) componentMap.findViewById(R.id.sellPrice);
        DratetoTextView startDay = (DratetoTextView) componentMap.findViewById(R.id.startDay);
        DratetoTextView totalVol = (DratetoTextView) componentMap.findViewById(R.id.totalVol);

        final ImageView imgAddCustom = (ImageView) componentMap.findViewById(R.id.imgAddCustom);
        final UpDownImage imgUpdDn = (UpDownImage) componentMap.findViewById(R.id.imgUpDn);

        final ImageView imgAlert = (ImageView) componentMap.findViewById(R.id.imgAlert);
        final MultipleOrientationSlidingDrawer drawer =
                (MultipleOrientationSlidingDrawer)
                        componentMap.findViewById(R.id.drawer);
        final TextView content =
                (TextView) componentMap.findViewById(R.id.content);

        new Rect().width();

        // Data path. hideNoItemAlert resets the page first, then the warning rules may make the
        // drawer visible again. They are the same rules as in showNoItemAlert, but no auto-close
        // is scheduled here. deal, upDn and yclose are copied before the icon logic below reads
        // them.
        if ((stkItem != null) && (stkItem.error == null)) {//有資料的話

            hideNoItemAlert(imgAddCustom, imgUpdDn, imgAlert, drawer);
            deal = stkItem.deal;
            upDn = stkItem.upDnPrice;
            yclose = stkItem.yClose;
            symbol = "";

            if (stkItem.classes != null && !stkItem.classes.equals("0")) {
                if (stkItem.productMessage != null) {
                    quotePrice.setIsStockDetailTopQuoteFrame(true);
                    String key = "STOCK_ALERT_" + stkItem.classes;
                    if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
                        UICalculator.setAutoText(content,
                                getMessageProperties(activity).getProperty(key, ""), (int) (UICalculator.getWidth(activity) / 2.0f -
                                        UICalculator.getRatioWidth(activity, 15)),
                                UICalculator.getRatioWidth(activity, quotePriceFontSize));
                    } else {
                        UICalculator.setAutoText(content,
                                getMessageProperties(activity).getProperty(key, ""), (int) (UICalculator.getWidth(activity) / 2.0f -
                                        UICalculator.getRatioWidth(activity, 25)),
                                UICalculator.getRatioWidth(activity, quotePriceFontSize));
                    }

                    drawer.setVisibility(View.VISIBLE);
                    // On pushes the drawer is kept visible but not opened again, so the drawer is
                    // not animated on every tick.
                    if (!isPushData) {
                        handler.sendEmptyMessageDelayed(HANDLER_DRAWER_OPEN, 100);
                    }

                } else {
                    long status = 0;
                    try {
                        status = Long.parseLong(stkItem.productStatus);
                    } catch (Exception e) {
                        status = 0;
                    }
                    // show only for a positive status without the 0x80, 0x100 and 0x200 flags
                    boolean isShow = status > 0;
                    if (isShow) {
                        if ((status & 0x080L) > 0) {
                            isShow = false;
                        } else if ((status & 0x100L) > 0) {
                            isShow = false;
                        } else if ((status & 0x200L) > 0) {
                            isShow = false;
                        }
                    }
                    if (isShow) {
                        quotePrice.setIsStockDetailTopQuoteFrame(true);
                        drawer.setVisibility(View.VISIBLE);
                        if (!isPushData) {
                            handler.sendEmptyMessageDelayed(HANDLER_DRAWER_OPEN, 100);
                        }
                    }
                }
            } else {
                quotePrice.setIsStockDetailTopQuoteFrame(false);
            }
            // Each value view is bound to the current item and invalidated, so it is redrawn from
            // the item's fields.
            quotePrice.setSTKItem(stkItem);
            quotePrice.invalidate();
            upDnPrice.setSTKItem(stkItem);
            upDnPrice.invalidate();
            range.setSTKItem(stkItem);
            range.invalidate();
            buyPrice.setSTKItem(stkItem);
            buyPrice.invalidate();
            sellPrice.setSTKItem(stkItem);
            sellPrice.invalidate();
            startDay.setSTKItem(stkItem);
            startDay.invalidate();
            totalVol.setSTKItem(stkItem);
            totalVol.invalidate();

            // Runs after deal and yclose have been copied for this item, so the icon reflects the
            // current price against the previous close.
            updateBackgroundColorAndIcon(imgUpdDn, quotePrice);
            updateImgAlertStatus(imgAlert);

            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
                if (hasAddCustomForDouble()) {
                    imgAddCustom.setVisibility(View.VISIBLE);
                } else {
                    imgAddCustom.setVisibility(View.GONE);
                }
            } else {
                imgAddCustom.setVisibility(View.VISIBLE);
            }

            // The listener is set again on every refresh. It reads stkItem when it is clicked,
            // fetches the custom-list names and gids for CustomListType.ALL, and opens the
            // add-to-list popup for that item.
            imgAddCustom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EnumSet.CustomListType type = EnumSet.CustomListType.ALL;
                    CustomStockUtilityV2.getListNameArray(activity, type);
                    CustomStockUtilityV2.getGidArray(activity, type);
                    DratetoPopwindow.getCommonAddCustom(
                            activity,
                            eventCallback,
                            arguments,
                            stkItem, false);
                }
            });
        } else {//如果沒有資料
            // Error or empty path. The views are bound to stkItem even when it is null. The
            // up/down icon uses the deal and yclose left over from the last item that had data,
            // and the drawer appears only for a non-null item with an error.
            upDnPrice.setSTKItem(stkItem);
            upDnPrice.invalidate();
            range.setSTKItem(stkItem);
            range.invalidate();
            updateBackgroundColorAndIcon(imgUpdDn, quotePrice);
            quotePrice.setSTKItem(stkItem);
            quotePrice.invalidate();
            buyPrice.setSTKItem(stkItem);
            buyPrice.invalidate();
            sellPrice.setSTKItem(stkItem);
            sellPrice.invalidate();
            startDay.setSTKItem(stkItem);
            startDay.invalidate();
            totalVol.setSTKItem(stkItem);
            totalVol.invalidate();

            if (stkItem != null && stkItem.error != null) {
                showNoItemAlert(componentMap);
            }
        }
    }

    /**
     * Only the current page's icon changes; other built pages keep their state until they are
     * refreshed.
     */
    private void updateCurrentPageAlert() {
        View page = viewPager.findViewWithTag("ViewPage" + viewPager.getCurrentItem());
        if (page != null) {
            updateImgAlertStatus((ImageView) page.findViewById(R.id.imgAlert));
        }
    }

    /**
     * True when the text parses as a float: "12.5" and "1e3" pass, "--" fails. A null value makes
     * Float.parseFloat throw NullPointerException, which is also a RuntimeException, so null gives
     * false.
     */
    private boolean isNumeric(String value) {
        try {
            Float.parseFloat(value);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    // update image alert status
    private void updateImgAlertStatus(ImageView imgAlert) {
        // no alert
        if (imgAlertFlag == false) {
            imgAlert.setVisibility(View.INVISIBLE);
            // alert
        } else {
            imgAlert.setVisibility(View.VISIBLE);
        }
    }

    private void setDefaultVal() {

    }

    /**
     * Chooses the up/down icon by comparing deal with yclose. For example, deal "101.5" with
     * yclose "100" gives UP, and "99" gives DOWN. In the first branch deal is parsed without a
     * numeric check, so once it is not empty, "--" or "0", it must parse as a float.
     */
    private void updateBackgroundColorAndIcon(UpDownImage imgUpdDn, DratetoTextView quotePrice) {

        if (deal != null && !deal.equals("") && !deal.equals("--") && !deal.equals("0") && isNumeric(yclose)) {
            if (Float.parseFloat(deal) > Float.parseFloat(yclose)) {
                imgUpdDn.setUpDownType(UpDownImage.UpDownType.UP);
                imgUpdDn.setVisibility(View.VISIBLE);
            } else if (Float.parseFloat(deal) == Float.parseFloat(yclose) || deal.equals("0") || deal.equals("--")) {
                imgUpdDn.setUpDownType(UpDownImage.UpDownType.BALANCE);
                imgUpdDn.setVisibility(View.VISIBLE);
            } else {
                imgUpdDn.setUpDownType(UpDownImage.UpDownType.DOWN);
                imgUpdDn.setVisibility(View.VISIBLE);
            }
            imgUpdDn.invalidate();
        } else if (deal != null && !deal.equals("0") && !deal.equals("")
                && (deal.equals("--") || isNumeric(yclose))) {
            if (deal.equals("--") || Float.parseFloat(deal) == Float.parseFloat(yclose)) {

                imgUpdDn.setUpDownType(UpDownImage.UpDownType.BALANCE);
                imgUpdDn.setVisibility(View.VISIBLE);
            } else if (Float.parseFloat(deal) > Float.parseFloat(yclose)) {

                imgUpdDn.setUpDownType(UpDownImage.UpDownType.UP);
                imgUpdDn.setVisibility(View.VISIBLE);
            } else {
                imgUpdDn.setUpDownType(UpDownImage.UpDownType.DOWN);
                imgUpdDn.setVisibility(View.VISIBLE);
            }
            imgUpdDn.invalidate();
        } else {
            imgUpdDn.setVisibility(View.INVISIBLE);
            imgUpdDn.invalidate();
        }
        // Unless resumeDealDataTime is "999999", a displayed price of "--" hides the icon,
        // whatever the branches above chose.
        if (stkItem != null &&
                stkItem.resumeDealDataTime != null &&
                stkItem.resumeDealDataTime.equals("999999")) {
            setDefaultVal();
        } else if (quotePrice.getText().toString().equals("--")) {
            imgUpdDn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Greys out empty values. An up/down price equal to zero is replaced by "--(--%)" in colour
     * Z13; compareTo is used, so "0.00" counts as zero too. stkItem.upDnPrice must be a numeric
     * string, or the BigDecimal constructor throws. Any other field whose text contains "--" also
     * gets Z13.
     */
    private void updateEmptyValColor(TextView upDnPrice, DratetoTextView range, DratetoTextView buyPrice, DratetoTextView sellPrice, DratetoTextView startDay, DratetoTextView totalVol) {
        if (new BigDecimal(stkItem.upDnPrice).compareTo(BigDecimal.ZERO) == 0) {
            upDnPrice.setText("--(--%)");
            upDnPrice.setTextColor(SkinUtility.getColor(SkinKey.Z13));
        } else {
            upDnPrice.setTextColor(STKItemUtility.getFinanceColor(yclose, deal));
        }
        if (range.getText().contains("--")) {
            range.setTextColor(SkinUtility.getColor(SkinKey.Z13));
        }
        if (buyPrice.getText().contains("--")) {
            buyPrice.setTextColor(SkinUtility.getColor(SkinKey.Z13));
        }
        if (sellPrice.getText().contains("--")) {
            sellPrice.setTextColor(SkinUtility.getColor(SkinKey.Z13));
        }
        if (startDay.getText().contains("--")) {
            startDay.setTextColor(SkinUtility.getColor(SkinKey.Z13));
        }
        if (totalVol.getText().contains("--")) {
            totalVol.setTextColor(SkinUtility.getColor(SkinKey.Z13));
        }
    }

    /**
     * Forwards touch positions to the static quotePriceInterface. onDown and onScroll return true,
     * so the gesture is treated as consumed.
     */
    public class myGesture implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            if (quotePriceInterface != null) {
                quotePriceInterface.onDownX(e.getX());
            }
            return true;
        }


        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // When position 0 is the only card there is nothing to swipe to, so scrolls are not
            // forwarded.
            if (mPosition == 0 && mTotalStkCount == 1) {
                return true;
            } else {
                if (quotePriceInterface != null) {
                    quotePriceInterface.onPosition(e2.getX(), e2.getY());
                }
                return true;
            }
        }

        @Override
        public void onLongPress(MotionEvent arg0) {

        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Rect bounds = new Rect();

            if (bounds.contains((int) e.getX(), (int) e.getY()) && stkItem != null &&
                    stkItem.deal != null) {
                TradeImpl.order.order(activity, stkItem, 1, stkItem.deal);
            }
            if (bounds.contains((int) e.getX(), (int) e.getY()) && stkItem != null &&
                    stkItem.buy != null) {
                if (CommonInfo.isTrade)
                {
                    TradeImpl.order.order(activity, stkItem, 2, stkItem.buy);
                } else {
                    Utility.OrderDialog(activity);
                }
            }
            if (bounds.contains((int) e.getX(), (int) e.getY()) && stkItem != null &&
                    stkItem.sell != null) {
                if (CommonInfo.isTrade)
                {
                    TradeImpl.order.order(activity, stkItem, 3, stkItem.sell);
                } else {
                    Utility.OrderDialog(activity);
                }
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return true;
        }
    }

    /**
     * Builds a new page for each position the pager asks for and tags it "ViewPage" plus the
     * position. destroyItem removes the page again, so findViewWithTag returns null for positions
     * the pager is not holding. A null list gives zero pages.
     */
    private class CustomViewPageAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return stkItems == null ? 0 : stkItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = initView(position);
            view.setTag("ViewPage" + position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void pushStock(STKItem oldItem, STKItem newItem) {
        // stkItem is set to oldItem, and HANDLER_PUSH_DATA is posted through Message.obtain, so
        // the page updates on the handler's looper.
        stkItem = oldItem;
        Message.obtain(handler, HANDLER_PUSH_DATA).sendToTarget();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Reflows a double-window page to make room for the add icon. The price, underline and up/down
     * row shrink to 0.3 of the width and the alert column to 0.05. Buy and sell become 0.18 each.
     * The start-day and volume title/value pairs become 0.05 and 0.12.
     */
    public void initAddCutomForDouble(View view) {
        ImageView imgAddCustom = (ImageView) view.findViewById(R.id.imgAddCustom);
        DratetoTextView quotePrice = (DratetoTextView) view.findViewById(R.id.quotePrice);
        LinearLayout upDnlayout = (LinearLayout) view.findViewById(R.id.upDnlayout);
        DratetoTextView startDayTitle = (DratetoTextView) view.findViewById(R.id.startDayTitle);
        DratetoTextView startDay = (DratetoTextView) view.findViewById(R.id.startDay);
        DratetoTextView totalTitle = (DratetoTextView) view.findViewById(R.id.totalTitle);
        DratetoTextView totalVol = (DratetoTextView) view.findViewById(R.id.totalVol);
        View quoteUnderLine = view.findViewById(R.id.quotePrice_under_line);

        imgAddCustom.setVisibility(View.VISIBLE);
        PercentRelativeLayout.LayoutParams quotePriceLP = (PercentRelativeLayout.LayoutParams)
                quotePrice.getLayoutParams();
        quotePriceLP.getPercentLayoutInfo().widthPercent = 0.3f;
        quotePrice.setLayoutParams(quotePriceLP);
        PercentRelativeLayout.LayoutParams quotePriceUnderLineLP = (PercentRelativeLayout.LayoutParams)
                quoteUnderLine.getLayoutParams();
        quotePriceUnderLineLP.getPercentLayoutInfo().widthPercent = 0.3f;
        quoteUnderLine.setLayoutParams(quotePriceUnderLineLP);
        PercentRelativeLayout.LayoutParams upDnlayoutLP = (PercentRelativeLayout.LayoutParams)
                upDnlayout.getLayoutParams();
        upDnlayoutLP.getPercentLayoutInfo().widthPercent = 0.3f;
        upDnlayout.setLayoutParams(upDnlayoutLP);

        LinearLayout imgAlertLayout = (LinearLayout) view.findViewById(R.id.imgAlert_layout);
        PercentRelativeLayout.LayoutParams imgAlertLayoutParams = (PercentRelativeLayout.LayoutParams)
                imgAlertLayout.getLayoutParams();
        imgAlertLayoutParams.getPercentLayoutInfo().widthPercent = 0.05f;
        imgAlertLayout.setLayoutParams(imgAlertLayoutParams);


        LinearLayout buy = (LinearLayout) view.findViewById(R.id.buy);
        PercentRelativeLayout.LayoutParams buyLP = (PercentRelativeLayout.LayoutParams) buy.getLayoutParams();
        buyLP.getPercentLayoutInfo().widthPercent = 0.18f;
        buy.setLayoutParams(buyLP);
        LinearLayout sell = (LinearLayout) view.findViewById(R.id.sell);
        PercentRelativeLayout.LayoutParams sellLP = (PercentRelativeLayout.LayoutParams) sell.getLayoutParams();
        sellLP.getPercentLayoutInfo().widthPercent = 0.18f;
        // Passing 0 clears the align-parent-right rule, so only the new LEFT_OF rule places the
        // sell cell against the add icon.
        sellLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        sellLP.addRule(RelativeLayout.LEFT_OF, R.id.imgAddCustom);

        PercentRelativeLayout.LayoutParams startTitleLP = (PercentRelativeLayout.LayoutParams)
                startDayTitle.getLayoutParams();
        startTitleLP.getPercentLayoutInfo().widthPercent = 0.05f;
        startDayTitle.setLayoutParams(startTitleLP);
        PercentRelativeLayout.LayoutParams startDayLP = (PercentRelativeLayout.LayoutParams)
                startDay.getLayoutParams();
        startDayLP.getPercentLayoutInfo().widthPercent = 0.12f;
        startDay.setLayoutParams(startDayLP);
        PercentRelativeLayout.LayoutParams totalTitleLP = (PercentRelativeLayout.LayoutParams)
                totalTitle.getLayoutParams();
        totalTitleLP.getPercentLayoutInfo().widthPercent = 0.05f;
        totalTitle.setLayoutParams(totalTitleLP);
        PercentRelativeLayout.LayoutParams totalVolLP = (PercentRelativeLayout.LayoutParams)
                totalVol.getLayoutParams();
        totalVolLP.getPercentLayoutInfo().widthPercent = 0.12f;
        totalVol.setLayoutParams(totalVolLP);

    }

    /**
     * Returns false here, so double-window pages hide the add icon with GONE and never run
     * initAddCutomForDouble. The method is public and not final, so a subclass can override it.
     */
    public boolean hasAddCustomForDouble() {
        return false;
    }

    /**
     * Packs the current stkItem under "Config", marks the event as FunctionType "EventManager" and
     * FunctionEvent "AlertNotification", and hands it to eventCallback.doFunctionEvent.
     */
    private void jumpToAlertSetting() {
        Bundle data = new Bundle();
        data.putParcelable("stkItem", stkItem);

        Bundle eventData = new Bundle();
        eventData.putString("FunctionType", "EventManager");
        eventData.putString("FunctionEvent", "AlertNotification");
        eventData.putBundle("Config", data);

        eventCallback.doFunctionEvent(eventData);
    }

    /**
     * Hides the view it was given, if any. flashUnderLine posts it to run after a delay.
     */
    private class dismissUnderline implements Runnable {
        View view;

        public dismissUnderline(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * 只有閃動畫面
     *
     * @param view
     */
    private void flashUnderLine(View view) {
        // The hide runs on the view's own queue, not the fragment's handler, so onDestroyView does
        // not cancel it. With pushes at 0 ms and 500 ms, the first hide runs at 800 ms, only 300
        // ms after the second push.
        view.setVisibility(View.VISIBLE);
        view.postDelayed(new dismissUnderline(view), 800);
    }
}
