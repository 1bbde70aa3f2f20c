/*
 * Runs a speed-order trading page: it loads one product and shows a scrollable list of price rows
 * with working bid and ask contracts. Taps on rows, hot keys and flag-price buttons become
 * new-order and delete requests. Subclasses supply the market-specific parts: account type,
 * market, hot keys, condition and info views, order parameters, confirm text and report query
 * info. Quote pushes arrive through pushObserver into pushAlarm, which applies them or queues them
 * while the list scrolls. Order-report queries run on WTMSGTimer, and replies reaching callback()
 * are serialised through CallbackExecutor; orders go to an OrderHandler on its own HandlerThread,
 * and most view updates go through the handler by message code.
 */
package com.drateto.trade.speedorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.speedorder.ActiveReport;
import com.drateto.securities.tpparser.speedorder.IOrderDealReportData;
import com.drateto.securities.tpparser.speedorder.WTmsgParserItem;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DateUtility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.widget.listview.XListView;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.speedorder.financelist.helper.FinanceListHelper;
import com.drateto.trade.speedorder.helper.SpeedOrderHelper;
import com.drateto.trade.speedorder.model.ISpeedOrderHelper;
import com.drateto.trade.speedorder.model.PreferenceObject;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.trade.speedorder.model.SpeedOrderInfoView;
import com.drateto.trade.speedorder.order.executor.OrderHandler;
import com.drateto.trade.speedorder.order.executor.OrderHandlerParams;
import com.drateto.trade.speedorder.widget.ScreenLocker;
import com.drateto.trade.speedorder.widget.SpeedOrderFinanceListWindow;
import com.drateto.trade.speedorder.widget.tooltip.OnClickListener;
import com.drateto.trade.speedorder.widget.tooltip.OnDismissListener;
import com.drateto.trade.speedorder.widget.tooltip.OnLongClickListener;
import com.drateto.trade.speedorder.widget.tooltip.Tooltip;
import com.drateto.trade.widget.BestFive;
import com.drateto.trade.widget.PopMenu;
import com.drateto.trade.widget.ScreenUtility;
import com.drateto.trade.widget.TriangleView;
import com.drateto.variable.ActivityState;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SelectAccountsDialog;
import com.drateto.widget.utility.DialogUtility;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class SpeedOrderFragment extends BaseFragment implements
        SpeedOrderPriceAdapter.OnOrderListener, AbsListView.OnScrollListener,
        XListView.IXListViewListener, SpeedOrderHelper.OnSearchResultListener,
        LogoutTimer.OnScheduleListener, ISpeedOrderHelper, ICallback, IActiveMessage, SpeedOrderHelper.OnPriceListStateChangeListener, ActivityState {

    /**
     * Public message code. The handler answers it by showing the check-code error dialog through
     * TPUtil, so other classes can post it with sendHandlerMessage or sendMessage.
     */
    public static final int HANDLE_ACTIVE_MSG = 99;
    /**
     * Sentinel row index meaning "leave the list where it is". calculateNewPosition returns -1
     * both for this and when no search ran, and handler messages 2 and 12 skip scrolling when they
     * carry it.
     */
    private static final int KEEP_POSITION = -1;
    /**
     * Direction code carried in arg1 of message 12. The value 1 marks a pull-refresh result from
     * onRefresh, this value marks a load-more result from onLoadMore, and the handler stops the
     * matching XListView indicator.
     */
    private static final int LOAD_MORE = 2;
    protected static final int orderPageBackgroundColorRes = R.color.order_page_background_none;
    protected TextView accountTitleView;
    protected View actionBarView;
    protected List<UserDetailInfo> unhiddenAccountList;
    /**
     * Comma-split reply of the trade-time query. When index 0 equals "T", isTradeFlagSet is true;
     * index 1 equal to "P" then turns the query's fMarket into "1", and any other value into "0".
     */
    protected String[] fqsSpStkTxFields;
    /**
     * Extra publish registration key; onDestroyView deregisters it when set and then clears it.
     */
    protected String publishKey;
    protected SpeedOrderHelper speedOrderHelper;
    protected boolean viewReady;
    protected SpeedOrderInfoView bottomInfoView;
    protected View conditionView;
    /**
     * Code of the product shown or about to be loaded. It decides which pushes pushObserver
     * forwards and which servers onNetworkChanged watches, and it is saved in onSaveInstanceState
     * for restoreFromBundle.
     */
    protected String currentCode;
    protected Bundle arguments;
    protected String[] bundleStockCodes;
    protected Tooltip tooltip;
    /**
     * Set when state is restored from a bundle. onNetworkChanged consumes it once, loading
     * currentCode when both quote servers report connected and no product is loaded yet.
     */
    protected boolean hasPendingLoad;
    /**
     * True while an order or delete confirm dialog is open. confirmAndStartOrder refuses a second
     * dialog with a toast, and every close path of the dialog clears the flag.
     */
    protected boolean confirmDialogShowing;
    protected PreferenceObject preference;
    protected boolean attached;
    protected boolean pageCreated = false;
    protected boolean active;
    /**
     * Connection flags for the current code's main and sub quote servers. onNetworkChanged sets
     * them as connect events arrive, and resets both together after acting on a pair or on a
     * disconnect.
     */
    boolean mainServerConnected;
    boolean subServerConnected;
    private UserDetailInfo account;
    /**
     * Single-thread executor that replays queued pushes in submission order; it is recreated in
     * viewObjectInitial and shut down in exit.
     */
    private ExecutorService dequeueExecutor;
    /**
     * Weak reference to the finance list popup, so getFinanceListWindow builds a new window
     * whenever the old one has been collected or onDestroyView has cleared the reference.
     */
    private WeakReference<SpeedOrderFinanceListWindow> financeListWindowRef;
    /**
     * Busy flag for a background load-more append; onLoadMore sets it and message 12 with
     * direction LOAD_MORE clears it.
     */
    private volatile boolean isLoadMore;
    /**
     * Gate for quote pushes: pushAlarm drops every push while this is false. It is set when a push
     * is registered or a search is cancelled, and cleared while searching, switching product and
     * tearing down.
     */
    private boolean isPushReady;
    private volatile boolean isRefresh;
    /**
     * True while the user drags the list. pushAlarm then queues pushes so rows do not shift under
     * the finger, and onScrollStateChanged releases them.
     */
    private boolean isScrolling;
    private List<UserDetailInfo> mCurrentAccountList;
    private STKItem mCurrentSTKItem;
    private int mCurrentSelectedAccountIndex;
    private Button mDecrease;
    private ScreenLocker mFullScreenLocker;
    private Button mIncrease;
    private XListView mListView;
    /**
     * When true, ProductNameClickHandle ignores taps on the product name; initialVariable sets it
     * to false.
     */
    private boolean mLoadLastSTKItem;
    private SpeedOrderMarket mMarketType;
    private EditText mOrderCounts;
    private Handler mOrderHandler;
    private HandlerThread mOrderHt;
    private Button mProductMenu;
    private View mProgressDialog;
    /**
     * Pushes held back while scrolling or while earlier pushes still wait. It is a
     * ConcurrentLinkedQueue because it is filled and drained from different threads.
     */
    private Queue<PushItem> mQueue;
    /**
     * Number of DequeueRunnable tasks submitted but not yet finished. It is read and written only
     * under the fragment's monitor; while it is above zero, new pushes join mQueue so they cannot
     * overtake older ones.
     */
    private int mPendingDequeue;
    /**
     * True only while DequeueRunnable replays a queued push, so that pushAlarm applies it directly
     * instead of putting it back in the queue.
     */
    private boolean mDequeuing;
    private SelectAccountsDialog mSelectAccountsDialog;
    /**
     * Counter that updateListByWTMSG only logs; initialVariable resets it to zero.
     */
    private volatile int mWTMSGRequestCount;
    /**
     * Timer that periodically sends the order-report query for the selected account. It is created
     * once per view in viewObjectInitial, cancelled before every manual query and nulled in exit.
     */
    private WTMSGTimer mWTMSGTimer;
    /**
     * True from the moment deleteOrders starts until the delete round trip ends. It blocks a
     * second delete and all incoming active messages, and setDeleteProcessing sends an immediate
     * report query when it drops from true to false.
     */
    private boolean onDeleteProcessing;
    private String pid;
    private View priceTitleView;
    protected ACCInfo accInfo;
    protected UserGroup userGroup;
    /**
     * Armed by onActivityStateChange(1) and cleared when the locker shows. onStart shows the
     * full-screen locker only when this is set and a lock key exists.
     */
    private boolean showScreenLocker;
    protected UserInfo userInfo;
    /**
     * Serial executor for telegram replies and active messages, so the report and price-contract
     * state in SpeedOrderHelper is changed by one task at a time.
     */
    private CallbackExecutor threadQueueExecutor;
    protected IFunction functionHost;
    protected int accountTypeCache;
    protected int selectedAccountIndex;
    private volatile boolean waitContractUpdate;
    protected TPLibAdapter tpLibAdapter;
    /**
     * Account codes and names shown in the account picker, indexed with selectedAccountIndex just
     * like unhiddenAccountList; loadUserInfo replaces these one-element defaults.
     */
    protected String[] accountCodes = new String[]{""};
    protected String[] accountNames = new String[]{""};
    protected View rootView = null;
    /**
     * When true, the action bar view is still inflated and wired, but it is not installed as the
     * bar's custom view.
     */
    public boolean doNotSettingActionbar = false;
    protected boolean tradeTimeEnabled = false;
    protected boolean destroyed = false;
    /**
     * Futures market flag from the last trade-time reply seen by startNextWTMSGTimer: "1" when the
     * reply's second field is "P", otherwise "0".
     */
    protected String fMarketFlag = "0";
    /**
     * Set while the debug replay thread feeds typed active messages into onMsgAlertImmediately.
     */
    private boolean startSendDebugActiveMessage = false;
    /**
     * Delete telegrams sent but not yet answered. sendDeleteRequest adds one per contract, and
     * each delete reply, successful or failed, subtracts one; reaching zero ends the delete and
     * releases onDeleteProcessing.
     */
    private final AtomicInteger deleteRequestCount = new AtomicInteger();

    /**
     * The CertificateUtility instance is created and not kept.
     */
    public SpeedOrderFragment() {
        new CertificateUtility();
    }

    /**
     * Receives picks from the account selection dialog. The position indexes unhiddenAccountList,
     * accountCodes and accountNames in onAccountSelected.
     */
    private AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onAccountSelected(position);
        }
    };

    /**
     * Builds the change text. It cuts the text at the first "%", shows "--" when the value is all
     * zeros, and otherwise prefixes "+" or "-" according to getUpDnPriceStatus on deal and yClose.
     * Example: "1.25%" with status 1 gives "+1.25", "0.00%" gives "--", and status 0 leaves
     * "1.25".
     */
    private String getDisplayRange(STKItem item) {
        String range = item.upDnPrice;
        if (range.contains("%")) {
            range = range.substring(0, range.indexOf("%"));
        }
        // Matches only zero strings such as "0", "00" or "0.000", so "0.5" still counts as a
        // value.
        boolean isValue = !range.matches("^[0]+(\\.[0]+)?$");
        if (!isValue) {
            range = "--";
        } else {
            int flag = FinanceFormat.getUpDnPriceStatus(item.deal, item.yClose);
            if (flag == 1) {
                range = "+" + range;
            } else if (flag == -1) {
                range = "-" + range;
            }
        }
        return range;
    }

    /**
     * Linear search with isEqual over mCurrentAccountList. It returns the first matching index and
     * falls back to 0 when nothing matches or the list is empty.
     */
    private int getSelectedAccountIndex(UserDetailInfo info) {
        int i = 0;
        for (UserDetailInfo account : mCurrentAccountList) {
            if (account.isEqual(info)) {
                return i;
            }
            i++;
        }
        return 0;
    }

    /**
     * Returns the finance list popup, building it lazily. Its listener swaps the list icon between
     * the pressed and normal images on show and dismiss, forwards picks to
     * onFinanceListItemSelected, and forwards edit requests to forwardFinanceListEdit.
     */
    private SpeedOrderFinanceListWindow getFinanceListWindow() {
        if (financeListWindowRef == null || financeListWindowRef.get() == null) {
            financeListWindowRef = new WeakReference<>(new SpeedOrderFinanceListWindow(getContext(), mMarketType,
                    new SpeedOrderFinanceListWindow.OnPopupWindowsListener() {
                        @Override
                        public void onDismiss(boolean keepSelection) {
                            // A dismiss that does not keep a selection registers the push again
                            // for the product still on screen.
                            if (!keepSelection && mCurrentSTKItem != null) {
                                registerStockPush(mCurrentSTKItem.code);
                            }
                            ImageView itemListIcon = (ImageView) actionBar.getCustomView()
                                    .findViewById(R.id.iv_item_list);
                            if (itemListIcon != null) {
                                itemListIcon.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.btn_topbar_itemlist_normal));
                            }
                        }

                        @Override
                        public void onItemSelected(STKItem stkItem, FinanceListHelper.FinanceListItem listItem) {
                            onFinanceListItemSelected(stkItem, listItem);
                        }

                        @Override
                        public void onShow() {
                            ImageView itemListIcon = (ImageView) actionBar.getCustomView()
                                    .findViewById(R.id.iv_item_list);
                            if (itemListIcon != null) {
                                itemListIcon.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.btn_topbar_itemlist_pressed));
                            }
                        }

                        @Override
                        public void openFinanceListEdit() {
                            forwardFinanceListEdit();
                        }
                    }));
        }
        return financeListWindowRef.get();
    }

    /**
     * Returns the price adapter behind the list. XListView may hand back a HeaderViewListAdapter
     * wrapper, which is unwrapped; null yields null, and any other adapter is cast directly.
     */
    private SpeedOrderPriceAdapter getWrappedAdapter(ListAdapter adapter) {
        if (adapter == null) {
            return null;
        }
        if (adapter instanceof HeaderViewListAdapter) {
            return (SpeedOrderPriceAdapter) ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        return (SpeedOrderPriceAdapter) adapter;
    }

    /**
     * Turns on the compat action bar's custom view, inflates the bar layout into actionBarView and
     * fills it through initialActionBar. rootView and the account data from loadUserInfo must
     * already exist, because initialActionBar uses both.
     */
    protected ActionBar obtainAndSetupActionBar(LayoutInflater inflater, ViewGroup container) {
        ActionBar actionBar = getActionBarCompat();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(null);
        actionBarView = inflateActionBar(inflater, container);
        if (!doNotSettingActionbar) {
            actionBar.setCustomView(actionBarView);
        }
        initialActionBar(actionBar);
        return actionBar;
    }

    /**
     * Paints the page background and titles the bar by market type; a market with no match keeps
     * the layout's text. It then wires the back, finance-list and more buttons, sizes both icons
     * and fills the account title.
     */
    private void initialActionBar(ActionBar bar) {
        rootView.setBackgroundColor(getResources().getColor(orderPageBackgroundColorRes));
        TextView titleView = (TextView) actionBarView.findViewById(R.id.tv_function_title);
        if (mMarketType == SpeedOrderMarket.STOCK) {
            titleView.setText("\u8b49\u52b5\u9583\u96fb\u4e0b\u55ae");
        } else if (mMarketType == SpeedOrderMarket.TW_FUTURES) {
            titleView.setText("\u671f\u8ca8\u9583\u96fb\u4e0b\u55ae");
        } else if (mMarketType == SpeedOrderMarket.TW_OPTIONS) {
            titleView.setText("\u9078\u64c7\u6b0a\u9583\u96fb\u4e0b\u55ae");
        } else if (mMarketType == SpeedOrderMarket.OVERSEAS_FUTURES) {
            titleView.setText("\u6d77\u5916\u671f\u8ca8\u9583\u96fb\u4e0b\u55ae");
        }
        ((ImageView) actionBarView.findViewById(R.id.iv_order_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before going back, it records in AccountsDetail.popbackstackTag whether the
                // entry under the top of the back stack is named ACCOUNTS_DETAIL. With fewer than
                // two entries the flag is left as it was.
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null && fragmentManager.getBackStackEntryCount() >= 2) {
                    String name = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 2)
                            .getName();
                    AccountsDetail.popbackstackTag = !TextUtils.isEmpty(name) && name.equals("ACCOUNTS_DETAIL");
                }
                onBack();
            }
        });
        final ImageView itemListButton = (ImageView) actionBarView.findViewById(R.id.iv_item_list);
        itemListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFinanceListWindow().showAsDropDown(itemListButton);
            }
        });
        // The icons are sized to two-thirds of the action bar height. The theme's height is used,
        // so it is known even before the bar has been measured.
        int iconSize = ScreenUtility.getActionBarHeight(activity) * 2 / 3;
        itemListButton.getLayoutParams().height = iconSize;
        itemListButton.getLayoutParams().width = iconSize;
        ImageView moreButton = (ImageView) actionBarView.findViewById(R.id.iv_more);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropdownMenu(v);
            }
        });
        moreButton.getLayoutParams().height = iconSize;
        moreButton.getLayoutParams().width = iconSize;
        initialAccountTitle();
        rootView.findViewById(R.id.order_amuount_vale);
    }

    /**
     * Copies the single-tap volume for this page's market from the preference into the count
     * field, or "1" for any other market. It is called from onStart, so it overwrites any typed
     * count each time the page starts.
     */
    private void initialOrderVolume() {
        String volume;
        switch (getPageMarketType()) {
            case STOCK:
                volume = String.valueOf(preference.stockOrderSingleTapVolumes);
                break;
            case TW_FUTURES:
                volume = String.valueOf(preference.futuresOrderSingleTapVolumes);
                break;
            case TW_OPTIONS:
                volume = String.valueOf(preference.optionsOrderSingleTapVolumes);
                break;
            case OVERSEAS_FUTURES:
                volume = String.valueOf(preference.overseasOrderSingleTapVolume);
                break;
            default:
                volume = "1";
                break;
        }
        ((EditText) rootView.findViewById(R.id.speedorder_function_order_counts)).setText(volume);
    }

    /**
     * Hook for the page layout. An override must still contain the ids that initialViews and
     * adjustLayout look up.
     */
    protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.speedorder_main, container, false);
    }

    protected View inflateActionBar(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.actionbar_speedorder, container, false);
    }

    /**
     * Loads configuration and singletons, resolves the hosting activity as IFunction, and resets
     * per-instance state before any view exists. onCreate runs it ahead of loadUserInfo, which
     * relies on the userGroup and pid set here.
     */
    private void initialVariable() {
        // This also assigns the inherited activity field, which the rest of the class uses for
        // contexts and UI-thread posting.
        preferenceManager = TradeUtility.getSharedPreferences(activity = getActivity());

        configProperties = CommonUtility.getConfigProperties(activity);
        messageProperties = CommonUtility.getMessageProperties(activity);
        CommonUtility.getTradeConfigProperties(activity);
        tradeIconProperties = CommonUtility.getTradeIconProperties(activity);
        TPParameters.getInstance();
        userGroup = UserGroup.getInstance();
        TradeUtility.getInstance();
        tpLibAdapter = TPLibAdapter.getInstance();

        accInfo = ACCInfo.getInstance();
        pid = accInfo.getTPProdID();

        // Navigation through forwardPreferencePage, forwardFinanceListEdit and onCreateView goes
        // through an IFunction host; a host of another type leaves functionHost null.
        try {
            functionHost = (IFunction) activity;
            functionHost.setBottomMenuEnable(false);
        } catch (ClassCastException e) {
            functionHost = null;
        }

        mCurrentSTKItem = null;
        mMarketType = getPageMarketType();
        isPushReady = false;

        mCurrentSelectedAccountIndex = 0;
        mLoadLastSTKItem = false;
        // Each onCreate starts with a fresh, empty push queue.
        mQueue = new ConcurrentLinkedQueue<PushItem>();
        mWTMSGRequestCount = 0;

        configProperties.getProperty("SPEEDORDER_KEEP_LAST_ITEM");

        currentCode = null;
    }

    /**
     * Asks the host to open the speed-order preference page through an EventManager event whose
     * Config bundle carries the page's market type.
     */
    private void forwardPreferencePage() {
        Bundle bundles = new Bundle();
        bundles.putString("FunctionType", "EventManager");
        bundles.putString("FunctionEvent", "SpeedOrderPreference");
        Bundle configsBundle = new Bundle();
        configsBundle.putParcelable("marketType", getPageMarketType());
        bundles.putBundle("Config", configsBundle);
        functionHost.doFunctionEvent(bundles);
    }

    /**
     * Uses the same event mechanism as forwardPreferencePage to open the finance list editor for
     * this market.
     */
    private void forwardFinanceListEdit() {
        Bundle bundles = new Bundle();
        bundles.putString("FunctionType", "EventManager");
        bundles.putString("FunctionEvent", "SpeedOrderFinanceListEdit");
        Bundle configsBundle = new Bundle();
        configsBundle.putParcelable("marketType", getPageMarketType());
        bundles.putBundle("Config", configsBundle);
        functionHost.doFunctionEvent(bundles);
    }

    /**
     * loadUserInfo passes the account type as the index.
     */
    protected void mapAccountForPage(int index, UserDetailInfo account) {
        // PSC maps users by branch id and account, the others by user id
        if (pid.equals("PSC")) {
            userGroup.mapUser(index, account.getBID(), account.getAC());
        } else {
            userGroup.mapUser(index, account.getID());
        }
    }

    /**
     * Fills accountCodes, accountNames and unhiddenAccountList for the account type, then picks
     * the current account: the last mapped one if it is still unhidden, else userGroup's saved
     * selection, else the first. It maps that account and returns the mapped UserInfo, or null
     * when userGroup returns no account codes.
     */
    protected UserInfo loadUserInfo(int accountType) {

        if ((accountCodes = userGroup.getUserAccount(activity, accountType)) == null) {
            return null;
        }

        accountNames = userGroup.getUserAccountName(activity, accountType);
        unhiddenAccountList = userGroup.getTotalUnhideenAccountList(activity, accountType);

        boolean match = false;

        // Example: the last mapped account equals the third unhidden entry, so
        // selectedAccountIndex becomes 2 and match ends the search. If that account is now hidden,
        // the saved index from userGroup is used instead.
        if ((account = userGroup.getLastMapAccount(accountType)) != null) {

            int index = 0;
            for (UserDetailInfo info : unhiddenAccountList) {
                if (info.isEqual(account)) {
                    selectedAccountIndex = index;
                    match = true;
                    break;
                }
                index++;
            }

            if (!match) {

                int newIndex = 0;
                // Any exception from the saved-index lookup is printed, and index 0 is used.
                try {
                    newIndex = userGroup.getSelectedAccountIndex(activity, accountType);
                } catch (Exception e) {
                    e.printStackTrace();
                    newIndex = 0;
                }

                selectedAccountIndex = newIndex;
                account = unhiddenAccountList.get(selectedAccountIndex);
            }
        } else {

            // no mapped account yet: default to the first one
            selectedAccountIndex = 0;
            // This branch needs at least one unhidden account, because get(0) throws on an empty
            // list.
            account = unhiddenAccountList.get(0);
            userGroup.mapCurrentAccount(accountType, account);
        }

        mapAccountForPage(accountType, account);
        return userGroup.getMapUserInfo();
    }

    /**
     * On recreation, restores the product code and account index saved by onSaveInstanceState; an
     * absent or null code reads as "". It sets hasPendingLoad so onNetworkChanged can load the
     * product once the quote servers are back.
     */
    protected void restoreFromBundle(Bundle bundle) {
        if (bundle != null) {
            tpLibAdapter.setActivity(activity);
            currentCode = bundle.getString("STOCKCODE", "");
            selectedAccountIndex = bundle.getInt("ACCOUNT_INDEX", 0);
            hasPendingLoad = true;
        }
    }

    /**
     * Points SpeedOrderHelper at the mapped user and that user's current account for this account
     * type, and records the account's index in mCurrentAccountList. The user must already be
     * mapped by loadUserInfo.
     */
    private void initialUserInfo() {
        UserGroup userGroup = UserGroup.getInstance();

        int currentType = getAccountType();
        mCurrentAccountList = userGroup.getTotalUnhideenAccountList(getActivity(), currentType);
        this.userInfo = userGroup.getMapUserInfo();
        UserDetailInfo currentAccount = userInfo.getCurrentAccount(currentType);
        mCurrentSelectedAccountIndex = getSelectedAccountIndex(currentAccount);

        userGroup.setAccountSelectedIndex(currentAccount);

        userInfo.currentType = currentType;
        speedOrderHelper.userInfo = userInfo;
        speedOrderHelper.currentUserDetail = currentAccount;
        currentAccount.getUserBidAc();
    }

    protected void checkAccountType() {
        getAccountType();
    }

    /**
     * Builds an OrderBoxV2 for this product id when the order-setup flag is on; the instance is
     * not kept.
     */
    private void setupOrderBox() {
        if (accInfo.getORDER_SETUP_FLAG()) {
            new OrderBoxV2(activity, pid);
        }
    }

    /**
     * Per-view setup run from onCreateView. It recreates both executors, which exit shut down, and
     * builds the order thread and WTMSGTimer only when exit has nulled them. It then loads
     * preferences and user info and points the timer at the selected account. Timer replies go
     * through threadQueueExecutor; a timeout restarts the timer and shows an alert.
     */
    private void viewObjectInitial() {
        setActiveReportEnable(false);
        int accountType = getAccountType();
        dequeueExecutor = Executors.newSingleThreadScheduledExecutor();
        // mPendingDequeue is guarded by the fragment's monitor everywhere, so it is reset under
        // the same lock.
        synchronized (this) {
            mPendingDequeue = 0;
        }
        ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
        threadQueueExecutor = new CallbackExecutor(service);
        // Orders are handled on a dedicated HandlerThread: createOrderHandler binds the order
        // handler to its looper, not the UI thread's.
        if (mOrderHt == null) {
            (mOrderHt = new HandlerThread("OrderHandlerThread")).start();
            mOrderHandler = createOrderHandler(accountType, mOrderHt.getLooper());
        }
        isRefresh = false;
        isLoadMore = false;
        preference = speedOrderHelper.getPreference();
        initialUserInfo();
        viewReady = false;
        int speedOrderQueryInterval = Properties.getInstance().speedOrderQueryInterval;
        if (mWTMSGTimer == null) {
            mWTMSGTimer = new WTMSGTimer(activity, userInfo, accountType, speedOrderQueryInterval, 1000L,
                    new WTMSGTimer.WTMSGTimerListener() {
                        @Override
                        public void onFinish() {
                            // Each finished interval triggers sendWTMSGTRequest(false).
                            sendWTMSGTRequest(false);
                        }
                    }, new ICallback() {
                        @Override
                        public void callback(TelegramData telegramData) {
                            // Replies arriving after onDestroyView are dropped; all others are
                            // serialised with the other callbacks.
                            if (destroyed) {
                                return;
                            }
                            threadQueueExecutor.execute(new CallbackRunner(telegramData));
                        }

                        @Override
                        public void callbackTimeout() {
                            // A timed-out query still reschedules the timer, and then message 23
                            // shows the timeout alert.
                            startNextWTMSGTimer();
                            stopProgress();
                            handler.sendMessage(handler.obtainMessage(23,
                                    "\u59d4\u8a17\u56de\u5831\u67e5\u8a62\u96fb\u6587\u767c\u9001\u903e\u6642!"));
                        }
                    });
        } else {
            // On a recreated view the existing timer is only cancelled; startNextWTMSGTimer or a
            // manual query starts it again later.
            mWTMSGTimer.cancel();
        }
        mWTMSGTimer.setUser(userInfo);
        // Uses the selectedAccountIndex chosen in loadUserInfo or restored from the bundle, so
        // that index must lie within unhiddenAccountList.
        mWTMSGTimer.setUserDetailInfo(unhiddenAccountList.get(selectedAccountIndex));
    }

    /**
     * Makes the item current and follows its code. A null item clears mCurrentSTKItem but keeps
     * currentCode.
     */
    protected void applyCurrentItem(STKItem item) {
        mCurrentSTKItem = item;
        if (mCurrentSTKItem != null) {
            currentCode = mCurrentSTKItem.code;
        }
    }

    /**
     * Only the true-to-false edge sends an immediate report query, so the ladder shows what the
     * delete left behind. Setting true, or false while already false, sends nothing.
     */
    protected void setDeleteProcessing(boolean flag) {
        Logger.debug("setDeleteProcessing(" + flag + ")");
        if (onDeleteProcessing && !flag) {
            sendWTMSGTRequest(true);
        }
        onDeleteProcessing = flag;
    }

    /**
     * Watches connection events for the servers that serve currentCode. Once both main and sub
     * have reported connected, it restarts the push for a loaded product (message 3) or performs
     * the one pending restore load; either way the pair then resets. A sub connect while
     * NetworkManager reports main connected also restarts the push. Nothing happens while
     * currentCode is empty.
     */
    @Override
    protected void onNetworkChanged(NetworkStatus status) {
        PublishTelegram publishTelegram = PublishTelegram.getInstance();
        if (!TextUtils.isEmpty(currentCode)) {
            String main_servername = publishTelegram.getServerName(currentCode, true);
            String sub_servername = publishTelegram.getServerName(currentCode, false);

            int status_val = status.status;
            switch (status_val) {
                case 0: // connected

                    // Example: main connects and its flag is set, then sub connects. The sub
                    // branch sends message 3 when main is up and an item exists, and the pair
                    // check then sends message 3 again and clears both flags.
                    if (status.serverName.equals(main_servername)) {
                        mainServerConnected = true;
                    } else if (status.serverName.equals(sub_servername)) {
                        subServerConnected = true;
                        if (NetworkManager.getInstance().isConnect(main_servername) && mCurrentSTKItem != null) {
                            handler.sendEmptyMessage(3);
                        }
                    }

                    if (mainServerConnected && subServerConnected) {
                        if (!TextUtils.isEmpty(currentCode) && mCurrentSTKItem != null) {
                            handler.sendEmptyMessage(3);
                        } else {
                            if (hasPendingLoad) {
                                hasPendingLoad = false;
                                if (!TextUtils.isEmpty(currentCode)) {
                                    loadProduct(currentCode);
                                    setProductSearchState(false);
                                }
                            }
                        }
                        mainServerConnected = false;
                        subServerConnected = false;
                    }
                    break;
                case 1: // disconnected
                    // Losing either server forgets both flags, so a new pair of connect events is
                    // needed before anything reloads.
                    if (status.serverName.equals(main_servername) || status.serverName.equals(sub_servername)) {
                        mainServerConnected = false;
                        subServerConnected = false;
                    }
                    break;
            }
        }
    }

    /**
     * Account type used for every user and account lookup; each subclass decides it for its
     * market.
     */
    public abstract int getAccountType();

    /**
     * Market of this page; it selects titles, volumes, the push server and push-type matching.
     */
    public abstract SpeedOrderMarket getPageMarketType();

    /**
     * Finds the three hot-key text views inside the given section, lets the subclass bind each
     * one, and returns the same view.
     */
    protected View initialHotKeys(View initializedView) {
        TextView hotKey1 = (TextView) initializedView.findViewById(R.id.speedorder_top_hotkey1);
        TextView hotKey2 = (TextView) initializedView.findViewById(R.id.speedorder_top_hotkey2);
        TextView hotKey3 = (TextView) initializedView.findViewById(R.id.speedorder_top_hotkey3);
        bindHotKey1(hotKey1);
        bindHotKey2(hotKey2);
        bindHotKey3(hotKey3);

        return initializedView;
    }

    protected abstract void bindHotKey1(View view);

    protected abstract void bindHotKey2(View view);

    protected abstract void bindHotKey3(View view);

    protected abstract View createConditionView();

    /**
     * Adds the subclass's condition view to the given area and returns it.
     */
    private View obtainAndSetupConditionView(ViewGroup group) {
        View view = createConditionView();
        group.addView(view);
        return view;
    }

    /**
     * Creates the subclass's bottom info view, initialises it, sets SpeedOrderHelper as its
     * presenter, applies the preferred display mode, draws it and adds it to the area. The
     * implementation must also be a View for the cast to work.
     */
    private SpeedOrderInfoView obtainAndSetupOrderInfoView(ViewGroup group) {
        SpeedOrderInfoView view = createOrderInfoView();
        view.initial();
        view.setPresenter(speedOrderHelper);
        view.changeOrderInfoDisplayMode(speedOrderHelper.getPreference().bottomQuotationsDisplayMode.getValue());
        view.updateView();
        group.addView((View) view);
        return view;
    }

    /**
     * Labels the two quick-order buttons. For stocks, isOpenStockMatching chooses one of two label
     * pairs; other markets use one pair for overseas futures and another pair otherwise.
     */
    protected void updateOrderButtonTexts(View quickOrderView) {
        Button buyButton = (Button) quickOrderView.findViewById(R.id.speedorder_main_buy_limit_up);
        Button sellButton = (Button) quickOrderView.findViewById(R.id.speedorder_main_buy_limit_down);

        if (mMarketType == SpeedOrderMarket.STOCK) {
            if (accInfo.isOpenStockMatching()) {
                buyButton.setText("市價買");
                sellButton.setText("市價賣");

            } else {
                buyButton.setText("漲停買");
                sellButton.setText("跌停賣");
            }
        } else {
            buyButton.setText(mMarketType == SpeedOrderMarket.OVERSEAS_FUTURES ? "市價買" : "範圍市買");
            sellButton.setText(mMarketType == SpeedOrderMarket.OVERSEAS_FUTURES ? "市價賣" : "範圍市賣");
        }
    }

    /**
     * Binds the main widgets and starts the list empty with pull refresh and load-more off;
     * lockListViewScroll turns them on once rows exist. It builds the quotation, bottom info and
     * condition views and finishes with adjustLayout. It needs the preference and speedOrderHelper
     * set up by viewObjectInitial.
     */
    protected View initialViews(LayoutInflater inflater, View rootView) {

        mProgressDialog = rootView.findViewById(R.id.progressbar);
        mProductMenu = (Button) rootView.findViewById(R.id.speedorder_func_title_menu_button);
        mIncrease = (Button) rootView.findViewById(R.id.speedorder_function_increase);
        mDecrease = (Button) rootView.findViewById(R.id.speedorder_function_decrease);

        mOrderCounts = (EditText) rootView.findViewById(R.id.speedorder_function_order_counts);
        mOrderCounts.setFocusable(true);
        mOrderCounts.setFocusableInTouchMode(true);

        // Starts from the stock volume; initialOrderVolume in onStart replaces it with the value
        // for this page's market.
        mOrderCounts.setText(String.valueOf(preference.stockOrderSingleTapVolumes));

        mListView = (XListView) rootView.findViewById(R.id.speedorder_main_listview);
        mListView.setOnItemClickListener(null);
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        mListView.setOnScrollListener(this);

        initialHotKeys(rootView.findViewById(R.id.speedorder_main_content_top_hot_key_section));
        initialPriceQuotationView(rootView.findViewById(R.id.speedorder_function));

        bottomInfoView = obtainAndSetupOrderInfoView((ViewGroup) rootView.findViewById(R.id.speedorder_func_bottom_info_area));
        bottomInfoView.changeOrderInfoDisplayMode(preference.bottomQuotationsDisplayMode.getValue());
        bottomInfoView.updateView();
        conditionView = obtainAndSetupConditionView((ViewGroup) rootView.findViewById(R.id.speedorder_func_title_order_condition_area));
        priceTitleView = rootView.findViewById(R.id.speedorder_main_list_title_price);

        // The helper's list is cleared, so the new adapter has no rows until onInitialComplete
        // supplies a price list.
        speedOrderHelper.mPriceList = null;

        SpeedOrderPriceAdapter adapter = new SpeedOrderPriceAdapter(activity, speedOrderHelper.mPriceList, null, preference);
        adapter.setOnOrderListener(this);

        mListView.setAdapter(adapter);

        View resultView = adjustLayout(rootView);
        return resultView;
    }

    /**
     * Resets the quotation strip to its empty state. The change text is sized to 40% of half the
     * screen width and shows "--" in opaque yellow 0xffffff00, and the limit triangle and
     * day-trade icon are hidden. Example: a 1080 px wide screen gives 540 and a 216 px change
     * field.
     */
    private void initialPriceQuotationView(View rootView) {
        // upper information area
        obtainAndSetupCurrentPriceView(rootView);
        int parentWidth = speedOrderHelper.getDisplayMetrics(activity, fragment).widthPixels / 2;
        int itemWidth = (int) (parentWidth * 0.4);

        DratetoTextView tvStockUpDnPrice = (DratetoTextView) rootView
                .findViewById(R.id.speedorder_function_stock_updn_rate);
        tvStockUpDnPrice.getLayoutParams().width = itemWidth; // 0.4 ratio
        tvStockUpDnPrice.setStkItemKey("SIMPLE_PRICE_TEXT");
        tvStockUpDnPrice.setTextSize(UICalculator.getRatioWidth(activity, 16));
        tvStockUpDnPrice.setSTKItem(null);
        tvStockUpDnPrice.setText("--");
        tvStockUpDnPrice.setTextColor(0xffffff00);
        tvStockUpDnPrice.invalidate();

        TriangleView triUpDnMark = (TriangleView) rootView.findViewById(R.id.speedorder_function_stock_updn_mark);
        ImageView tvEnableDaytrade = (ImageView) rootView.findViewById(R.id.speedorder_function_stock_daytrade);
        triUpDnMark.setVisibility(View.INVISIBLE);
        tvEnableDaytrade.setVisibility(View.INVISIBLE);
    }

    /**
     * Resets and returns the current-price text. It is sized to 55% of half the screen width (297
     * px on a 1080 px screen), aligned left, and shows yellow "--" with no item attached.
     */
    private DratetoTextView obtainAndSetupCurrentPriceView(View rootView) {
        int parentWidth = speedOrderHelper.getDisplayMetrics(activity, this).widthPixels / 2;
        int itemWidth = (int) (parentWidth * 0.55);

        DratetoTextView tvStockCurPrice = (DratetoTextView) rootView
                .findViewById(R.id.speedorder_function_stock_current_price);
        tvStockCurPrice.getLayoutParams().width = itemWidth; // 0.55 ratio
        tvStockCurPrice.setStkItemKey("SIMPLE_PRICE_TEXT");
        tvStockCurPrice.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tvStockCurPrice.setTextSize(UICalculator.getRatioWidth(activity, 16));
        tvStockCurPrice.setTextColor(0xffffff00);
        tvStockCurPrice.setSTKItem(null);
        tvStockCurPrice.setText("--");
        tvStockCurPrice.invalidate();
        return tvStockCurPrice;
    }

    /**
     * Redraws the quotation strip from mCurrentSTKItem. The price text is coloured by
     * getFinanceColor on yClose and deal, or shown white on a red or green fill when upDnFlag is
     * "*" or "/". The change text comes from getDisplayRange and the day-trade icon from
     * productStatus; a null item resets the strip instead.
     */
    private void updateBasePriceQuotation() {
        View basePriceQuotationView = rootView.findViewById(R.id.speedorder_function);

        // current price
        DratetoTextView tvStockCurPrice = obtainAndSetupCurrentPriceView(basePriceQuotationView);
        // up/down range
        DratetoTextView tvStockUpDnPrice = (DratetoTextView) basePriceQuotationView
                .findViewById(R.id.speedorder_function_stock_updn_rate);
        // limit up/down mark
        TriangleView triUpDnMark = (TriangleView) basePriceQuotationView
                .findViewById(R.id.speedorder_function_stock_updn_mark);
        ImageView tvEnableDaytrade = (ImageView) basePriceQuotationView
                .findViewById(R.id.speedorder_function_stock_daytrade);

        if (mCurrentSTKItem == null) {
            initialPriceQuotationView(basePriceQuotationView);
        } else {
            String priceString = FinanceFormat.formatPrice(
                    mCurrentSTKItem.marketType, mCurrentSTKItem.deal);

            boolean isUpDnMark = mCurrentSTKItem.upDnFlag.equals("*")
                    || mCurrentSTKItem.upDnFlag.equals("/");

            int priceColor = isUpDnMark ? 0xffffffff : FinanceFormat
                    .getFinanceColor(mCurrentSTKItem.yClose,
                            mCurrentSTKItem.deal);

            tvStockCurPrice.setSTKItem(mCurrentSTKItem);
            tvStockCurPrice.setText(priceString);
            tvStockCurPrice.setTextColor(priceColor);
            tvStockCurPrice.invalidate();

            // "*" takes SpeedOrderHelper.colorRed and "/" takes colorGreen; any other flag clears
            // the fill.
            if (isUpDnMark) {
                tvStockCurPrice.setBackgroundColor(mCurrentSTKItem.upDnFlag
                        .equals("*") ? SpeedOrderHelper.colorRed
                        : SpeedOrderHelper.colorGreen);
            } else {
                tvStockCurPrice.setBackgroundColor(Color.TRANSPARENT);
            }

            int rangeColor = FinanceFormat.getFinanceColor(mCurrentSTKItem.yClose, mCurrentSTKItem.deal);
            // When the colour equals the skin's down colour, the change text uses the fixed opaque
            // 0xff008100 instead; other colours pass through unchanged.
            rangeColor = (rangeColor == SkinUtility.getColor(SkinKey.ColorDown)) ? 0xff008100 : rangeColor;
            tvStockUpDnPrice.setSTKItem(mCurrentSTKItem);
            tvStockUpDnPrice.setText(getDisplayRange(mCurrentSTKItem));
            tvStockUpDnPrice.setTextColor(rangeColor);
            tvStockUpDnPrice.invalidate();

            // day trade flags are bits 7 and 9 of the product status
            BigInteger productStatus;
            boolean enabledDayTrade = false;
            boolean priceDayTradeEnabled = false;
            try {
                // productStatus is parsed as a decimal integer. Example: "640" is 512 + 128, so
                // bits 9 and 7 are set and the on-on icon shows; "128" sets only bit 7 and shows
                // the on-off icon. A null or unparsable value leaves the icon hidden.
                productStatus = new BigInteger(mCurrentSTKItem.productStatus);

                enabledDayTrade = productStatus.testBit(7);

                if (enabledDayTrade) {
                    priceDayTradeEnabled = productStatus.testBit(9);
                }
            } catch (Exception e) {
                e.printStackTrace();
                priceDayTradeEnabled = false;
            }

            if (enabledDayTrade) {
                tvEnableDaytrade.setVisibility(View.VISIBLE);

                if (priceDayTradeEnabled) {
                    tvEnableDaytrade.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_speedorder_buysell_small_onon));
                } else {
                    tvEnableDaytrade.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_speedorder_buysell_small_onoff));
                }

            } else {
                tvEnableDaytrade.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Sizes the layout from the screen width. The search, condition, quotation and volume areas
     * each take half, the quotation row gets the UICalculator height for 48, and the price-list
     * columns split the width. Example: 1080 px gives order columns of 162, volume columns of 216,
     * and a price column of 1080 - 324 - 432 = 324.
     */
    private View adjustLayout(View layout) {
        View response;
        int windowWidth;
        int halfWidth;
        int baseContentHeight;

        DisplayMetrics dm = getDisplayMetric();
        windowWidth = dm.widthPixels;
        halfWidth = windowWidth / 2;
        baseContentHeight = UICalculator.getDimensionPixelSize(getContext(), 48);

        layout.findViewById(R.id.speedorder_func_title_menu_search_area).getLayoutParams().width = halfWidth; // 0.5
        layout.findViewById(R.id.speedorder_function).getLayoutParams().height = baseContentHeight;

        ViewGroup conAreaGroup = (ViewGroup) layout.findViewById(R.id.speedorder_func_title_order_condition_area);
        conAreaGroup.getLayoutParams().width = halfWidth;// 0.5

        layout.findViewById(R.id.speedorder_function_quotation_layout).getLayoutParams().width = halfWidth;// 0.5

        layout.findViewById(R.id.speedorder_function_order_volume).getLayoutParams().width = halfWidth; // 0.5ratio

        // Stocks and the other markets use different unit labels for the count field.
        if (mMarketType == SpeedOrderMarket.STOCK) {
            ((TextView) layout.findViewById(R.id.speedorder_function_order_counts_unit)).setText("單位");
        } else {
            ((TextView) layout.findViewById(R.id.speedorder_function_order_counts_unit)).setText("口數");
        }

        updateOrderButtonTexts(layout.findViewById(R.id.speedorder_func_quick_order_area));

        double bidOrderWidthRatio = 0.15;
        double bidVolumeWidthRatio = 0.2;
        int bidOrderWidth = (int) (windowWidth * bidOrderWidthRatio);
        int bidVolumeWidth = (int) (windowWidth * bidVolumeWidthRatio);
        int priceWidth = windowWidth - bidOrderWidth * 2 - bidVolumeWidth * 2;
        layout.findViewById(R.id.speedorder_main_list_title_bid_order).getLayoutParams().width = bidOrderWidth;
        layout.findViewById(R.id.speedorder_main_list_title_bid_volume).getLayoutParams().width = bidVolumeWidth;
        layout.findViewById(R.id.speedorder_main_list_title_ask_order).getLayoutParams().width = bidOrderWidth;
        layout.findViewById(R.id.speedorder_main_list_title_ask_volume).getLayoutParams().width = bidVolumeWidth;
        layout.findViewById(R.id.speedorder_main_list_title_price).getLayoutParams().width = priceWidth;

        // The center strategy starts from the helper's quote display mode: "0" gives Deal and "1"
        // gives Lock.
        changeCenterMode(speedOrderHelper.getQuoteDisplayMode());

        if (mCurrentSTKItem != null) {
            setupProductName(mCurrentSTKItem);
        }

        Button bidBatchDelete = (Button) layout.findViewById(R.id.speedorder_main_delete_all_bid_contracts);
        Button askBatchDelete = (Button) layout.findViewById(R.id.speedorder_main_delete_all_ask_contracts);
        Button buyLimitUp = (Button) layout.findViewById(R.id.speedorder_main_buy_limit_up);
        Button buyLimitDown = (Button) layout.findViewById(R.id.speedorder_main_buy_limit_down);
        // Button height is twice the ratio font size, so a font of 30 px gives buttons 60 px high.
        float fontSize = UICalculator.getRatioWidth(getContext(), 12);
        int buttonHeight = (int) (2f * fontSize);

        bidBatchDelete.getLayoutParams().height = buttonHeight;
        askBatchDelete.getLayoutParams().height = buttonHeight;
        buyLimitUp.getLayoutParams().height = buttonHeight;
        buyLimitDown.getLayoutParams().height = buttonHeight;
        bidBatchDelete.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        askBatchDelete.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        buyLimitUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        buyLimitDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        response = layout;
        response.invalidate();

        return response;
    }

    /**
     * Wires every control once the views exist: product search, count steppers with tap and
     * long-press repeat, the center toggle on the bottom view, delete-all and flag-price buttons,
     * helper listeners, and a debug long-press when logging is on. The delete and flag buttons all
     * need a loaded product and a certificate.
     */
    protected void bindListeners() {

        mProductMenu.setOnClickListener(new ProductNameClickHandle());

        mIncrease.setOnClickListener(orderCountChangeHandler);
        mDecrease.setOnClickListener(orderCountChangeHandler);
        mIncrease.setOnLongClickListener(new OnOrderCountLongClick(true));
        mDecrease.setOnLongClickListener(new OnOrderCountLongClick(false));
        mOrderCounts.setTransformationMethod(new NumericKeyBoardTransformationMethod());
        // With display mode "0", each tap toggles between Lock and Deal; with "1", it forces Deal.
        // Either way, the list scrolls to the helper's center row through message 2.
        bottomInfoView.setOnCenterClickListener(new SpeedOrderInfoView.OnCenterClick() {
            @Override
            public void onClick() {

                if (mCurrentSTKItem == null) {
                    return;
                }

                String mode = speedOrderHelper.getQuoteDisplayMode();
                if (mode.equals("0")) {
                    if (speedOrderHelper.mPricePositionStrategy == SpeedOrderHelper.PricePositionMode.Lock) {
                        speedOrderHelper.mPricePositionStrategy = SpeedOrderHelper.PricePositionMode.Deal;
                    } else {
                        speedOrderHelper.mPricePositionStrategy = SpeedOrderHelper.PricePositionMode.Lock;
                    }
                } else if (mode.equals("1")) {
                    speedOrderHelper.mPricePositionStrategy = SpeedOrderHelper.PricePositionMode.Deal;
                }
                int pos = speedOrderHelper.getCenterPosition();
                handler.sendMessage(handler.obtainMessage(2, pos, KEEP_POSITION));
            }
        });

        // bsType 2 deletes every bid-side contract; the null price tells startOrder to use all
        // contracts instead of one price row.
        rootView.findViewById(R.id.speedorder_main_delete_all_bid_contracts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mCurrentSTKItem == null) {
                    return;
                }

                if (!checkCertificate()) {
                    return;
                }

                deleteOrders(mCurrentSTKItem, null, 2);
            }
        });

        // bsType 4 is the ask side; startOrder maps any bsType other than 2 to "S".
        rootView.findViewById(R.id.speedorder_main_delete_all_ask_contracts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mCurrentSTKItem == null) {
                    return;
                }

                if (!checkCertificate()) {
                    return;
                }

                deleteOrders(mCurrentSTKItem, null, 4);
            }
        });

        // bsType 1 buys at the helper's flag price for "B". prepareFlagOrder is a subclass hook,
        // and its result is not used here.
        rootView.findViewById(R.id.speedorder_main_buy_limit_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mCurrentSTKItem == null) {
                    return;
                }

                if (!checkCertificate()) {
                    return;
                }

                Price price = speedOrderHelper.createFlagPrice(mMarketType, "B");
                prepareFlagOrder(mCurrentSTKItem, price, 1);
                onOrder(mCurrentSTKItem, price, 1);
            }
        });

        // Works like the buy button, with "S" and bsType 3.
        rootView.findViewById(R.id.speedorder_main_buy_limit_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mCurrentSTKItem == null) {
                    return;
                }

                if (!checkCertificate()) {
                    return;
                }

                Price price = speedOrderHelper.createFlagPrice(mMarketType, "S");
                prepareFlagOrder(mCurrentSTKItem, price, 3);
                onOrder(mCurrentSTKItem, price, 3);
            }
        });

        speedOrderHelper.setOnSearchResultListener(this);
        speedOrderHelper.setPriceListStateChangeListener(this);

        // The debug replay dialog is reachable only when Logger's mode is above zero.
        if (Logger.getMode() > 0) {
            priceTitleView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (mCurrentSTKItem == null) {
                        return false;
                    }

                    Dialog dialog = createActiveMessageDebugDialog();

                    dialog.show();

                    return false;
                }
            });
        }

    }

    /**
     * Compares the message's timestamp with the first entry of the active report list; a missing
     * or empty list accepts any message. With acceptSameTimeStamp, only strictly older messages
     * are dropped; otherwise equal timestamps are dropped too. Example: a message with the same
     * timestamp as the latest report passes only when acceptSameTimeStamp is true.
     */
    protected boolean isLaterThanLastReport(ActiveMessage activeMessage) {
        List<ActiveReport> activeReportList = speedOrderHelper.getOrderReportData().getActiveReportList();
        boolean hasReport = activeReportList != null && !activeReportList.isEmpty();

        Logger.debug("onMsgAlertImmediately == hasReport : " + hasReport);
        if (hasReport) {
            ActiveReport curReport = speedOrderHelper
                    .getOrderReportData()
                    .getActiveReportList()
                    .get(0);
            Logger.debug("onMsgAlertImmediately ==  activeMessage.detail.timeStamp : "
                    + activeMessage.detail.timeStamp);
            Logger.debug("onMsgAlertImmediately ==  report.timeStamp : "
                    + curReport.timeStamp);

            boolean drop = false;
            if (ActiveReport.acceptSameTimeStamp) {
                Logger.debug("onMsgAlertImmediately == activeMessage.detail.timeStamp < report.timeStamp ; SKIP CURRENT ACTIVE REPORT!!");
                drop = DateUtility.compareDate(activeMessage.detail.timeStamp, curReport.timeStamp) < 0;
            } else {
                Logger.debug("onMsgAlertImmediately == activeMessage.detail.timeStamp <= report.timeStamp ; SKIP CURRENT ACTIVE REPORT!!");
                drop = DateUtility.compareDate(activeMessage.detail.timeStamp, curReport.timeStamp) <= 0;
            }

            if (drop) {
                return false;
            }
        }
        return true;
    }

    /**
     * Applies one quote push for the current product, or queues it. It is synchronized on the
     * fragment, so it never interleaves with dequeue or DequeueRunnable. Applying a push merges
     * the parsed item into mCurrentSTKItem, lets the helper update the price ladder, works out
     * whether to recenter, posts message 4, and finally hands the push to pushStockData.
     */
    private synchronized void pushAlarm(String idCode, byte[] data) {

        // Whenever isPushReady is true a product must be loaded, since this check reads
        // mCurrentSTKItem.code.
        if (!isPushReady || destroyed || !idCode.equals(mCurrentSTKItem.code)) {
            return;
        }

        // While the list is being dragged, or while older pushes are still queued or waiting on the
        // dequeue executor, the push is queued instead of applied. This keeps pushes in arrival
        // order and avoids moving rows under the user's finger. dequeue() drains the queue when
        // scrolling stops.
        if (isScrolling || (!mDequeuing && (!mQueue.isEmpty() || mPendingDequeue > 0))) {
            PushItem item = new PushItem(idCode, data);
            mQueue.offer(item);
        } else {
            // Center price before the update, used to tell whether the deal moved.
            String originPrice = speedOrderHelper.mPriceCenter.priceValue;
            // Only the first parsed item is used; a push for another code is also dropped here.
            ArrayList<STKItem> stkItems = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, data).list;
            STKItem pushStockItem = stkItems.get(0);

            if (pushStockItem == null || !pushStockItem.code.equals(currentCode)) {
                return;
            }

            STKItemUtility.updateItem(mCurrentSTKItem, pushStockItem);

            // Deal price, or yClose as a fallback, or null; calculateNewPosition compares it with
            // the old center price.
            String compareStr = getPushPrice(mCurrentSTKItem);

            try {

                if (isPushReady) {
                    boolean needUpdate = speedOrderHelper.updatePrice(mCurrentSTKItem);
                    int newPos = calculateNewPosition(originPrice, compareStr,
                            speedOrderHelper.mPricePositionStrategy, needUpdate);
                    boolean needScroll = newPos != KEEP_POSITION;
                    // arg1 carries the target row, arg2 says whether to scroll, and obj holds the
                    // old price string. Message 4 treats an obj that is not an ActiveReport as no
                    // report, so the bottom info view is reset and then refilled.
                    handler.sendMessage(handler.obtainMessage(4, newPos, needScroll ? 1 : 0, originPrice));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            pushStockData(pushStockItem);
        }
    }

    public abstract void pushStockData(STKItem stkItem);

    /**
     * Picks the price that drives the ladder: the deal unless it is empty, "0" or a futures
     * pre-open price; then yClose unless it is empty or "0"; else null. Example: deal "0" with
     * yClose "52.3" returns "52.3".
     */
    private String getPushPrice(STKItem stkItem) {

        if (!TextUtils.isEmpty(stkItem.deal) && !stkItem.deal.equals("0")
                && !MarketType.isFuturesPreOpenPrice(stkItem.marketType, stkItem.deal)) {
            return stkItem.deal;
        } else if (!TextUtils.isEmpty(stkItem.yClose) && !stkItem.yClose.equals("0")) {
            return stkItem.yClose;
        } else {
            return null;
        }

    }

    /**
     * Returns the row to center on, or -1 (KEEP_POSITION) to leave the list still. A missing or
     * unchanged old price keeps the position when needSearch, the result of updatePrice, is false.
     * Hi and Low search their price only when needSearch is true, Deal searches the center price
     * in both cases, and Lock returns -1. Example: Deal, old "100", new "101", needSearch false
     * searches mPriceCenter over rows 0 to size-1.
     */
    private int calculateNewPosition(String originPrice, String comparePrice,
                                     SpeedOrderHelper.PricePositionMode mode, boolean needSearch) {

        if (TextUtils.isEmpty(originPrice) || originPrice.equals(comparePrice)) {
            if (!needSearch) {
                return KEEP_POSITION;
            }
        }

        int max = speedOrderHelper.mPriceList.size() - 1;
        int position = -1;
        if (mode == SpeedOrderHelper.PricePositionMode.Hi) {
            if (needSearch) {
                position = speedOrderHelper.searchPricePosition(speedOrderHelper.mPriceHi.priceValue,
                        0, max);
            }
        } else if (mode == SpeedOrderHelper.PricePositionMode.Low) {
            if (needSearch) {
                position = speedOrderHelper.searchPricePosition(speedOrderHelper.mPriceLow.priceValue,
                        0, max);
            }
        } else if (mode == SpeedOrderHelper.PricePositionMode.Deal) {
            if (needSearch) {
                position = speedOrderHelper.searchPricePosition(speedOrderHelper.mPriceCenter.priceValue,
                        0, max);
            } else {
                if (mode == SpeedOrderHelper.PricePositionMode.Deal) {
                    position = speedOrderHelper.searchPricePosition(speedOrderHelper.mPriceCenter.priceValue,
                            0, speedOrderHelper.mPriceList.size() - 1);
                }
            }
        }

        Logger.debug("SpeedOrder::calculateNewPosition() >>>>> position = " + position);

        return position;
    }

    /**
     * Moves every queued push onto the single dequeue thread in order and counts each one in
     * mPendingDequeue. The fragment monitor is held throughout, so pushAlarm cannot add to the
     * batch or jump ahead of it, and each DequeueRunnable waits for this method to return before
     * it runs.
     */
    private void dequeue() {
        Logger.debug("dequeue() == " + mQueue.size());
        synchronized (this) {
            if (mQueue.size() > 0) {
                while (!mQueue.isEmpty()) {
                    PushItem item = mQueue.poll();
                    mPendingDequeue++;
                    dequeueExecutor.execute(new DequeueRunnable(item));
                }
            }
        }
    }

    /**
     * Opens the subclass's product search with a preset keyword; ProductNameClickHandle passes an
     * empty one.
     */
    public abstract void openSearchPanel(String keepWord);

    @Override
    public boolean isAccountsDetailPage() {
        return false;
    }

    /**
     * Subclass filter for a GETSTK reply; the default accepts every item.
     */
    protected boolean acceptsItem(STKItem stkItem) {
        return true;
    }

    /**
     * Hook run before a flag-price order; the default does nothing and returns false.
     */
    protected boolean prepareFlagOrder(STKItem stkItem, Price flagPrice, int bsFlag) {
        return false;
    }

    /**
     * Hook run when onInitialComplete delivers a new price list; empty by default.
     */
    protected void onPriceListLoaded(STKItem mCurrentSTKItem, List<Price> priceList) {
    }

    protected abstract void initialOrderPage();

    protected abstract String[] parseArguments(Bundle bundle);

    protected abstract void refreshStockView(STKItem stkItem);

    protected abstract void onProductLoaded(STKItem stkItem);

    protected abstract void loadProduct(String code);

    protected abstract SpeedOrderInfoView createOrderInfoView();

    /**
     * Display name of the current account, which the account builds from the user's name.
     */
    protected String getAccountShowName() {
        return account.getUserShowName(userInfo.getName());
    }

    /**
     * Current account taken from unhiddenAccountList at selectedAccountIndex, or null when that
     * list is missing or empty.
     */
    protected UserDetailInfo getCurrentAccountDetail() {
        if (unhiddenAccountList == null || unhiddenAccountList.isEmpty()) {
            return null;
        }
        return unhiddenAccountList.get(selectedAccountIndex);
    }

    /**
     * Checks whether code is listed under FOE_F (futures mode) or FOE_O (options mode) in
     * CommonInfo.FOE_Bundle. Other modes, empty bundles and failures return false. A failure, such
     * as a missing bundle, also shows an alert when enableFOAfterTimeTrading is on.
     */
    protected boolean isFoProduct(String code, int mode) {

        try {

            Bundle bundle = CommonInfo.FOE_Bundle;
            if (mode == BestFive.MODE_FO_F) {
                bundle = bundle.getBundle("FOE_F");
            } else if (mode == BestFive.MODE_FO_O) {
                bundle = bundle.getBundle("FOE_O");
            } else {
                bundle = null;
            }

            if (bundle == null || bundle.isEmpty()) {
                return false;
            }

            return bundle.containsKey(code);

        } catch (Exception e) {

            e.printStackTrace();

            if (Properties.getInstance().enableFOAfterTimeTrading) {
                com.drateto.widget.utility.DialogUtility.showSimpleAlertDialog(
                        activity,
                        "無法判斷是否為全盤交易商品，如為交易下單請退出程式重新登入").show();
            }

            return false;
        }
    }

    /**
     * Sends an order or delete at once when its confirmation preference is off. Otherwise it shows
     * a single confirm dialog: OK starts the request, while Cancel or back dismisses it and, for a
     * delete, releases onDeleteProcessing. Returns true when the request started or the dialog was
     * shown, and false with a toast while another confirm dialog is open.
     */
    protected boolean confirmAndStartOrder(final STKItem stk, final Price price, final int bsType,
                                           final int price_idx, final boolean isDelete) {
        boolean needOrderConfirm = !isDelete && preference.openConfirmWindow;
        boolean needDeleteConfirm = isDelete && preference.cancelOrderConfirmWindow;
        if (!needOrderConfirm && !needDeleteConfirm) {
            return startOrder(stk, price, bsType, price_idx, isDelete);
        }
        if (!confirmDialogShowing) {
            confirmDialogShowing = true;
            String confirmMessage = buildConfirmMessage(stk, price, bsType, price_idx, isDelete);
            // The title is chosen by isDelete, and createConfirmView colours the view by bsType.
            View confirmView = createConfirmView(activity, price, confirmMessage, bsType);
            ACCInfo.getInstance();
            String title = isDelete ? "\u522a\u55ae\u689d\u4ef6\u78ba\u8a8d" : "\u4e0b\u55ae\u689d\u4ef6\u78ba\u8a8d";
            Dialog dialog = DialogUtility.showTwoButtonViewDialog(getActivity(), title, confirmView, ACCInfo.getMessage("OK"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            startOrder(stk, price, bsType, price_idx, isDelete);
                            confirmDialogShowing = false;
                            dialogInterface.dismiss();
                        }
                    }, ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (isDelete) {
                                setDeleteProcessing(false);
                            }
                            confirmDialogShowing = false;
                            dialogInterface.dismiss();
                        }
                    });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (isDelete) {
                        setDeleteProcessing(false);
                    }
                    confirmDialogShowing = false;
                }
            });
            dialog.show();
            return true;
        }
        ToastUtility.showMessage(activity, "\u4e0b\u55ae\u78ba\u8a8d\u4e2d\uff0c\u7981\u6b62\u91cd\u8907\u4e0b\u55ae!");
        return false;
    }

    /**
     * Queues the work on the order thread. A new order sends one message (what 1, arg1 bsType,
     * arg2 price_idx), and price_idx is also used as the volume. A delete sends one message per
     * contract: with a price, the contract numbers at that price for the side; without one, all
     * contracts for the side. Returns true in every case.
     */
    private boolean startOrder(STKItem stk, Price price, int bsType, int price_idx, boolean isDelete) {

        if (!isDelete) { // new order

            OrderHandlerParams params = createOrderParams(
                    userInfo, stk, price, price_idx, bsType, false);
            params.volume = String.valueOf(price_idx);
            params.price = price;

            mOrderHandler.sendMessage(mOrderHandler.obtainMessage(
                    1, bsType, price_idx, params));

        } else { // delete order

            // Only bsType 2 is the bid side; 4 and any other value delete on the ask side.
            String flag = (bsType == 2) ? "B" : "S";

            boolean hasContractBookNo = price != null;

            if (hasContractBookNo) { // delete by price

                String priceContent = price.getContractBookNo(flag);

                if (!TextUtils.isEmpty(priceContent)) {
                    // Example: a three-entry comma list yields three delete messages with indexes
                    // 0, 1 and 2.
                    String[] priceArray = priceContent.split(",");
                    int priceArrayLength = priceArray.length;

                    sendDeleteRequest(stk, price, bsType, priceArrayLength);

                } else {

                    // With no contracts to delete, it shows a toast and releases the delete lock
                    // so the user can try again.
                    ToastUtility.showMessage(activity, "沒有可刪單資訊!");
                    setDeleteProcessing(false);

                }

            } else { // delete all

                String price_str = speedOrderHelper.getAllDelContracts(flag, null);

                if (!TextUtils.isEmpty(price_str)) {

                    String[] price_str_array = price_str.split(",");
                    int price_str_array_length = price_str_array.length;

                    sendDeleteRequest(stk, price, bsType, price_str_array_length);

                } else {

                    ToastUtility.showMessage(activity, "沒有可刪單資訊!");
                    setDeleteProcessing(false);

                }
            }
        }

        return true;
    }

    /**
     * Posts one delete per contract with its index as arg2, then raises deleteRequestCount by the
     * same amount so that the last reply ends the delete. A count of zero sends nothing and leaves
     * the counter unchanged.
     */
    private void sendDeleteRequest(STKItem stk, Price price, int bsType,
                                   int price_str_array_length) {
        if (price_str_array_length > 0) {
            for (int i = 0; i < price_str_array_length; i++) {
                OrderHandlerParams params1 = createOrderParams(userInfo, stk,
                        price, i, bsType, true);

                mOrderHandler.sendMessage(mOrderHandler.obtainMessage(
                        1, bsType, i, params1));
            }
            deleteRequestCount.addAndGet(price_str_array_length);
        }

    }

    /**
     * Starts a delete unless one is already running. It first sends an immediate report query so
     * the delete works on fresh contracts, and the reply reaches doDeleteOrder through
     * CallbackRunner with the side and price. If the query times out, onOrder runs on the UI
     * thread with the old data, and a false result releases the lock. Returns false only when a
     * delete is already in progress.
     */
    protected boolean deleteOrders(final STKItem stkItem, final Price curPrice,
                                   final int bsType) {

        if (onDeleteProcessing) {
            return false;
        }

        Logger.debug("onDeleteClick(" + bsType + ")");

        onDeleteProcessing = true;

        sendWTMSGTRequest(true, new ICallback() {

            @Override
            public void callback(TelegramData telegramData) {
                threadQueueExecutor.execute(new CallbackRunner(telegramData, bsType, curPrice));
            }

            @Override
            public void callbackTimeout() {

                Logger.debug("onDeleteClick send WTMSGRequest callback timeout");

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!onOrder(mCurrentSTKItem, curPrice, bsType)) {
                            setDeleteProcessing(false);
                        }
                    }
                });
            }

        });

        return true;
    }

    protected abstract OrderHandlerParams createOrderParams(UserInfo userInfo,
                                                            STKItem stk, Price price, int i, int bsType, boolean isDelete);

    protected abstract String getTradeTypeCode();

    /**
     * Subscribes to the quote push for code on this market's server: "e" for overseas futures, "P"
     * otherwise. Deregistering first leaves a single subscription on that server. Because that
     * also removes pushObserver, the observer is added back afterwards, once.
     */
    protected void registerStockPush(String code) {
        Logger.debug("pushStock == " + code);

        String serverName = getPushServerName();
        deRegisterPushOrder(serverName);
        PublishTelegram.getInstance().register(serverName, code);
        isPushReady = true;

        if (!NetworkManager.getInstance().hasObserver(pushObserver)) {
            NetworkManager.getInstance().addObserver(pushObserver);
        }
    }

    /**
     * Subscribes the current product again, so mCurrentSTKItem must be set; handler message 3 uses
     * it.
     */
    protected void startStockPush() {
        registerStockPush(mCurrentSTKItem.code);
        isPushReady = true;
    }

    private String getPushServerName() {
        return mMarketType == SpeedOrderMarket.OVERSEAS_FUTURES ? "e" : "P";
    }

    /**
     * Tells whether an active message's market letter belongs to this page: "S" for stocks, "E"
     * for overseas futures, and "F" for domestic futures or options only when the current item's
     * marketType is "03" or "04" respectively. Example: an options page with an item of type "04"
     * accepts "F"; a futures page with the same item does not.
     */
    private boolean isPushCurrentMarketType(String marketType) {
        if (mMarketType == SpeedOrderMarket.STOCK && marketType.equals("S")) {
            return true;
        }
        if (mMarketType == SpeedOrderMarket.OVERSEAS_FUTURES && marketType.equals("E")) {
            return true;
        }
        if ((mMarketType == SpeedOrderMarket.TW_FUTURES ||
                mMarketType == SpeedOrderMarket.TW_OPTIONS)) {
            if (marketType.equals("F")) {
                String stkMarketType = mCurrentSTKItem.marketType;
                if (mMarketType == SpeedOrderMarket.TW_FUTURES && stkMarketType.equals("03")) {
                    return true;
                }
                if (mMarketType == SpeedOrderMarket.TW_OPTIONS && stkMarketType.equals("04")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the trade-time reply's first field is "T"; false when no reply has been parsed
     * yet.
     */
    protected boolean isTradeFlagSet() {
        boolean result = false;
        if (fqsSpStkTxFields != null && fqsSpStkTxFields.length != 0) {
            String value = fqsSpStkTxFields[0];
            if (!TextUtils.isEmpty(value) && value.equals("T")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Opens account details for the given account's function string when the index lies within
     * fridList and the entry is non-empty. It sets AccountsDetail's static list mode and target,
     * forwards with function 100121, and dismisses the tooltip, which must exist.
     */
    protected void forwardAccountDetail(String fridList[], int accountIdx) {
        if (fridList != null && fridList.length > accountIdx
                && !TextUtils.isEmpty(fridList[accountIdx])) {
            AccountsDetail.LISTMODE = 0;
            AccountsDetail.GOFUNCSTR = fridList[accountIdx];

            AccountDetailHelper accountDetailHelper = AccountDetailHelper.create((IFunction) getActivity());
            accountDetailHelper.forward(100121, fridList[accountIdx]);
            tooltip.dismiss();

        }
    }

    /**
     * Main dispatcher for view updates, bound to the looper of the thread that built the fragment,
     * with one case per what value. Messages are dropped after destruction, and messages arriving
     * while the fragment is detached are retried every 100 ms until it is attached again.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message androidMsg) {

            if (destroyed) {
                return;
            }

            if (!attached) {
                // The looper recycles androidMsg after this call, so a copy is posted instead of
                // the original.
                Message message = new Message();
                message.copyFrom(androidMsg);
                handler.sendMessageDelayed(message, 100);
                return;
            }

            switch (androidMsg.what) {

                // After a product loads, this updates the name, refreshes the rows, and scrolls to
                // arg1 on the next global layout, once the new rows have been laid out.
                case 1:
                    setupProductName(mCurrentSTKItem);
                    getWrappedAdapter(mListView.getAdapter()).notifyDataSetChanged();
                    int newPos = androidMsg.arg1;
                    ViewTreeObserver vto = mListView.getViewTreeObserver();
                    vto.addOnGlobalLayoutListener(new MyOnGlobalLayoutListener(newPos));
                    break;
                // Scroll request; KEEP_POSITION means stay where the list is.
                case 2:
                    int newPosition = androidMsg.arg1;
                    if (newPosition != KEEP_POSITION) {
                        updatePosition(newPosition);
                    }
                    break;
                case 3:
                    startStockPush();
                    break;
                // Refreshes the data while keeping the user's view: the first visible row and its
                // pixel offset are saved before notifyDataSetChanged. arg2 == 1 recenters on arg1
                // through message 2; otherwise the saved offset is restored. The quotation strip
                // and bottom info, from an ActiveReport in obj if there is one, are then redrawn.
                // Example: row 12 at -8 px stays at row 12, -8 px.
                case 4:
                    Logger.debug("========== UPDATE_DATA ==========");
                    int firstVisibleItem = mListView.getFirstVisiblePosition();
                    View firstChild = mListView.getChildAt(0);
                    // Offset of the first child relative to the list's padding; 0 when no child is
                    // laid out yet.
                    int top = firstChild == null ? 0 : firstChild.getTop() - mListView.getPaddingTop();
                    getWrappedAdapter(mListView.getAdapter()).notifyDataSetChanged();

                    boolean updatePosition = androidMsg.arg2 == 1;

                    if (updatePosition) {
                        sendMessage(obtainMessage(2, androidMsg.arg1, -1));
                    } else {
                        mListView.setSelectionFromTop(firstVisibleItem, top);
                    }

                    updateBasePriceQuotation();
                    Object arg1 = androidMsg.obj;
                    ActiveReport report = (arg1 != null && (arg1 instanceof ActiveReport)) ? (ActiveReport) arg1 : null;
                    updateBottomOrderInfoView(report);
                    break;
                // Long toast with obj as the text.
                case 8:
                    String message = (String) androidMsg.obj;
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    break;
                // 10 switches load-more at the bottom and 11 switches pull refresh at the top;
                // lockListViewScroll sends both.
                case 10:
                    boolean enable = (Boolean) androidMsg.obj;
                    mListView.setPullLoadEnable(enable);
                    break;
                case 11:
                    enable = (Boolean) androidMsg.obj;
                    mListView.setPullRefreshEnable(enable);
                    break;
                // Finishes a background append. It installs the helper's list, stops the indicator
                // for the direction in arg1 and clears that direction's busy flag, and jumps to
                // arg2 unless it is KEEP_POSITION. It then checks again whether further pulls are
                // possible.
                case 12: {
                    int orientation = androidMsg.arg1;
                    SpeedOrderPriceAdapter adapter = getWrappedAdapter(mListView.getAdapter());
                    adapter.setItems(speedOrderHelper.mPriceList);
                    if (orientation == 1) {
                        isRefresh = false;
                        mListView.stopRefresh();
                    } else if (orientation == LOAD_MORE) {
                        isLoadMore = false;
                        mListView.stopLoadMore();
                    }

                    int position = androidMsg.arg2;
                    if (position != KEEP_POSITION) {
                        adapter.notifyDataSetChanged();
                        mListView.setSelection(position);
                    }

                    lockListViewScroll(adapter, mCurrentSTKItem);
                }
                break;
                // Lets the subclass prepare its page, then initialises the helper for futures and
                // options, or for stocks.
                case 13:
                    initialOrderPage();
                    if (isFuturesOptionMarket()) {
                        speedOrderHelper.initialFuturesOption();
                    } else {
                        speedOrderHelper.initialStock();
                    }

                    break;
                case 16:
                    onBack();
                    break;
                case 17:
                    boolean isSearch = (Boolean) androidMsg.obj;
                    setProductSearchState(isSearch);
                    break;
                // One repeat step of a held stepper. It reads the count (empty reads as 1) and
                // adds obj (+1 or -1); while the result stays above zero, it writes it capped at
                // 999 and schedules the next step in 100 ms. Example: 998 becomes 999 and then
                // stays at 999; decreasing from 1 gives 0, which stops the repeat without writing.
                case 18:
                    String orderText = mOrderCounts.getText().toString();
                    int intipCounts = !TextUtils.isEmpty(orderText) ? Integer.parseInt(orderText) : 1;
                    int adjustV = (Integer) androidMsg.obj;

                    int newIpCounts = intipCounts + adjustV;
                    if (newIpCounts > 0) {

                        // order counts are capped at 999
                        if (newIpCounts > 999) {
                            newIpCounts = 999;
                        }

                        mOrderCounts.setText(String.valueOf(newIpCounts));

                        sendMessageDelayed(handler.obtainMessage(18, adjustV), 100);
                    }
                    break;
                // updateProductInfo is empty, so this resets and redraws the bottom info view.
                case 19:
                    updateProductInfo();
                    updateBottomOrderInfoView(null);

                    break;
                // 20 shows the progress view and 21 hides it.
                case 20:
                    mProgressDialog.setVisibility(View.VISIBLE);
                    break;
                case 21:
                    mProgressDialog.setVisibility(View.GONE);
                    break;
                // Modal alert with obj as the message, used for telegram errors and timeouts.
                case 23: {
                    String errorMessage = (String) androidMsg.obj;
                    DialogUtility.showSimpleAlertDialog(activity, errorMessage).show();
                    break;
                }
                // Redraws only the quotation strip.
                case 24:
                    updateBasePriceQuotation();
                    break;

                // Bottom info from the report in obj; a null report resets the view first.
                case 25: {
                    ActiveReport _report = (ActiveReport) androidMsg.obj;
                    updateBottomOrderInfoView(_report);
                    break;
                }
                // Immediate report query, posted so that it runs on the handler's thread.
                case 26: {
                    sendWTMSGTRequest(true);
                    break;
                }

                // Reserve-order notice, posted by showReserveOrderDialogMessage.
                case 27: {
                    String reserveMessage = (String) androidMsg.obj;
                    showReserveAlertDialog(reserveMessage);
                    break;
                }

                case HANDLE_ACTIVE_MSG:
                    TPUtil.ShowCheckCodeErrorDialog(activity);
                    break;

            }
        }

    };

    /**
     * Hands the reports to the helper's price contracts and posts message 4. A single active-push
     * report is attached so the bottom info shows it. With needUpdate, the list recenters on the
     * helper's center row (arg2 1); without it, the current scroll offset is kept (arg2 0).
     */
    private void updateContractsAndRefreshList(List<ActiveReport> contractList,
                                               boolean needUpdate) {
        if (contractList == null || contractList.isEmpty()) {
            return;
        }
        ActiveReport activeReport = null;
        speedOrderHelper.updatePriceContracts(contractList);
        if (contractList.size() == 1 && contractList.get(0).isActivePush()) {
            activeReport = contractList.get(0);
        }
        if (needUpdate) {
            int position = speedOrderHelper.getCenterPosition();
            handler.sendMessage(handler.obtainMessage(4, position,
                    1, activeReport));
        } else {
            handler.sendMessage(handler.obtainMessage(4, activeReport));
        }
    }

    private void updateListByWTMSG() {
        Logger.debug("SpeedOrder::updateListByWTMSG() == request count = " + mWTMSGRequestCount);
        handler.sendEmptyMessage(15);
    }

    /**
     * Shows the overflow menu under the more button, with the item order taken from
     * MenuPopAdapter. For stocks, position 0 runs queryTrade3007, 1 refreshes reports and 2 opens
     * preferences; for other markets, 0 refreshes and 1 opens preferences. The menu is offset by
     * the anchor width and by the action bar plus status bar height.
     */
    private void showDropdownMenu(final View anchor) {
        final PopMenu popMenu = new PopMenu(activity, new MenuPopAdapter(activity, getPageMarketType()), -99, 0);
        View view = popMenu.getContainerView();

        view.findViewById(R.id.title).setVisibility(View.GONE);

        popMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                boolean isStockMarket = (getPageMarketType() == SpeedOrderMarket.STOCK);

                if (position == 0) {
                    if (isStockMarket) {
                        queryTrade3007();
                    } else {
                        sendWTMSGTRequest(true);
                    }
                } else if (position == 1) {
                    if (isStockMarket) {
                        sendWTMSGTRequest(true);
                    } else {
                        forwardPreferencePage();
                    }
                } else if (position == 2) {
                    forwardPreferencePage();
                }

                popMenu.dismiss();

            }
        });

        int menuMargin = anchor.getMeasuredWidth();
        int menuMarginY = ScreenUtility.getActionBarHeight(activity) + ScreenUtility.getStatusBarHeight(activity);
        popMenu.setAnimationStyle(android.R.style.Animation_Dialog);
        popMenu.showAsDropDown(anchor, Gravity.TOP | Gravity.RIGHT, menuMargin, menuMarginY);

    }

    /**
     * Maps the TP parameters to the flag of the 3007 query. trade3007 1 with type3007 other than 2
     * sends "0", trade3007 2 sends "1", and every other combination sends an empty flag.
     */
    protected void queryTrade3007() {

        TPParameters tpConfig = TPParameters.getInstance();
        String tradeFlag = "";

        if (tpConfig.getTrade3007() == 1) {
            if (tpConfig.getType3007() != 2) {
                tradeFlag = "0";
            }
        } else if (tpConfig.getTrade3007() == 2) {
            tradeFlag = "1";
        }

        speedOrderHelper.query3007(tradeFlag);
    }

    /**
     * Shows the selected account's name in the bar, keeps its code as the tag, and opens the
     * account picker on tap when there is more than one account. With exactly one account, the tap
     * target loses its background and listener and the multi-account icon is hidden. It needs
     * accountCodes and accountNames from loadUserInfo.
     */
    protected void initialAccountTitle() {
        int index = selectedAccountIndex;
        String AC = accountCodes[index].trim();
        String title = accountNames[index].trim();

        View multiple_account_layout = actionBarView.findViewById(R.id.order_layout_title);
        multiple_account_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountCodes.length > 1) {
                    SelectAccountsDialog.Builder dialog = new SelectAccountsDialog.Builder(activity);
                    dialog.setTitle("請選擇");
                    dialog.setItems(accountNames, popmenuItemClickListener);

                    mSelectAccountsDialog = (SelectAccountsDialog) dialog.create();
                    mSelectAccountsDialog.show();
                }
            }
        });

        View multi_account_image = actionBarView.findViewById(R.id.ic_multi_account);

        if (accountCodes.length == 1) {
            multiple_account_layout.setBackgroundColor(Color.TRANSPARENT);
            multiple_account_layout.setOnClickListener(null);

            if (multi_account_image != null) {
                multi_account_image.setVisibility(View.GONE);
            }

        } else {
            if (multi_account_image != null) {
                multi_account_image.setVisibility(View.VISIBLE);
            }
        }

        accountTitleView = (TextView) actionBarView.findViewById(R.id.tv_account_title);
        accountTitleView.setText(title);
        accountTitleView.setTag(AC);
    }

    /**
     * Switches to the picked account. It indexes unhiddenAccountList, maps the account as the
     * current user and account, and sets the bar title from accountCodes and accountNames at the
     * same index. It then closes the picker and points WTMSGTimer at the account with an immediate
     * report query. The three lists must share the same index order.
     */
    protected void onAccountSelected(int position) {
        // switch to the selected account
        selectedAccountIndex = position;
        account = unhiddenAccountList.get(position);
        account.getUserBidAc();
        userGroup.mapUser(account);
        userGroup.mapCurrentAccount(account);
        userInfo = userGroup.getMapUserInfo();
        userInfo.mapAccount(account);

        // show the selected account
        String AC = accountCodes[selectedAccountIndex];
        String title = accountNames[selectedAccountIndex];

        accountTitleView.setText(title);
        accountTitleView.setTag(AC);
        if (mSelectAccountsDialog != null) {
            mSelectAccountsDialog.dismiss();
        }

        mWTMSGTimer.setUser(userInfo);
        mWTMSGTimer.setUserDetailInfo(account);
        sendWTMSGTRequest(true);
    }

    /**
     * The OrderHandler runs on the given looper, here the order HandlerThread, and receives this
     * fragment.
     */
    public Handler createOrderHandler(int AccountType, Looper looper) {
        Handler orderHandler = new OrderHandler(activity, AccountType, looper, this);
        return orderHandler;
    }

    /**
     * True for a non-empty, digit-only string that is not all zeros. Example: "007" passes, while
     * "000" and "1.5" fail.
     */
    private boolean acceptableValue(String value) {
        return !TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)
                && !value.matches("^[0]+(\\.[0]+)?$");
    }

    /**
     * Scrolls so that newPos sits near the middle. Lock and Deal place it half the visible span
     * below the top, snapping to 0 within 4 rows of the top and to the last row within 4 rows of
     * the end. Hi and Low search mCurrentSTKItem.hi before newPos, or low after it. The selection
     * is then shifted by one row. Example: span 10, newPos 30 and 100 rows give 25, selected as
     * 26.
     */
    private void updatePosition(int newPos) {
        Logger.debug("SpeedOrder::updatePosition(" + newPos + ")");
        int visibleCount = mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition();
        int position = 0;

        int half = visibleCount / 2;
        int endCount = 4;
        switch (speedOrderHelper.mPricePositionStrategy) {
            case Lock:
            case Deal:
                position = (newPos - half) <= endCount ? 0 : newPos - half;
                if (position > endCount) {
                    if (speedOrderHelper.mPriceList.size() - 1 - position <= endCount) {
                        position = speedOrderHelper.mPriceList.size() - 1;
                    }
                }
                break;
            case Hi:
                String hi = mCurrentSTKItem.hi;
                position = speedOrderHelper.searchPricePosition(hi, 0, newPos);
                break;
            case Low:
                String low = mCurrentSTKItem.low;
                position = speedOrderHelper.searchPricePosition(low, newPos, speedOrderHelper.mPriceList.size() - 1);
                break;

            default:
                break;
        }
        mListView.setSelection(position + 1);
    }

    private boolean isFuturesOptionMarket() {
        return mMarketType == SpeedOrderMarket.TW_FUTURES ||
                mMarketType == SpeedOrderMarket.TW_OPTIONS;
    }

    /**
     * A null report clears the bottom view with initial() before the view is refilled from the
     * current item.
     */
    private void updateBottomOrderInfoView(ActiveReport report) {
        if (report == null) {
            bottomInfoView.initial();
        }

        bottomInfoView.updateData(mCurrentSTKItem, report);
        bottomInfoView.updateView();
    }

    /**
     * For futures and options with trade-time enabled, a suffix character is appended to the name
     * unless the name already ends with it, so reloading never doubles it; other pages show the
     * name as it is.
     */
    private void setupProductName(STKItem stkItem) {

        if ((mMarketType == SpeedOrderMarket.TW_FUTURES || mMarketType == SpeedOrderMarket.TW_OPTIONS)
                && tradeTimeEnabled
                && !stkItem.name.endsWith("\u5168")) {
            mProductMenu.setText(stkItem.name.concat("\u5168"));
        } else {
            mProductMenu.setText(stkItem.name);
        }
    }

    private void updateProductInfo() {
    }

    /**
     * Hides the keyboard, then pops one back-stack entry; with an empty back stack it returns the
     * host to its menu.
     */
    public void onBack() {

        hideSoftKeyboard();

        if (getFragmentManager().getBackStackEntryCount() == 0) {
            ((IFunction) activity).intoMenu(activity);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    public void sendHandlerMessage(Message msg) {
        handler.sendMessage(msg);
    }

    public DisplayMetrics getDisplayMetric() {
        return speedOrderHelper.getDisplayMetrics(activity, this);
    }

    /**
     * Stops the page's background machinery: shutdownNow interrupts the callback and dequeue
     * threads, the order thread quits, the timer stops, the push is dropped, and the helper closes
     * its database and popup. viewObjectInitial rebuilds the nulled thread, handler and timer on
     * the next view.
     */
    public void exit() {

        threadQueueExecutor.getExecutor().shutdownNow();
        dequeueExecutor.shutdownNow();
        quitHandlerThreadSafely(mOrderHt);
        mWTMSGTimer.cancel();

        isPushReady = false;
        deRegisterPushOrder((getPushServerName()));

        mOrderHt = null;
        mOrderHandler = null;
        mWTMSGTimer = null;
        speedOrderHelper.closeDatabase();
        speedOrderHelper.clearPreference();
        speedOrderHelper.closePopupWindow(mOrderCounts);

        mCurrentSTKItem = null;

    }

    /*
     * Long press keeps adjusting the order counts through delayed handler
     * messages until the finger is lifted or the touch is cancelled.
     */
    class OnOrderCountLongClick implements View.OnLongClickListener {

        private boolean isIncrease;

        public OnOrderCountLongClick(boolean isIncrease) {
            this.isIncrease = isIncrease;
        }

        @Override
        public boolean onLongClick(View arg0) {

            if (mCurrentSTKItem == null) {
                return false;
            }

            // The first step runs at once. A touch listener then removes pending repeat steps when
            // the finger lifts or the touch is cancelled, and detaches itself. It returns false,
            // so the button still handles the touch normally.
            handler.sendMessage(handler.obtainMessage(18, Integer.valueOf(isIncrease ? 1 : -1)));
            arg0.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        handler.removeMessages(18);
                        v.setOnTouchListener(null);
                    }
                    return false;
                }
            });
            return true;
        }

    }

    /**
     * Allows the action unless the current account needs a certificate that is not installed for
     * this product id and user; in that case it shows an alert and returns false.
     */
    protected boolean checkCertificate() {
        // check the certificate of the current account
        UserDetailInfo currentUser = getCurrentAccountDetail();
        if (currentUser.isNeedCA()) {
            String tpid = ACCInfo.getInstance().getTPProdID();
            if (!CertificateUtility.checkCertSerialExit(activity, tpid, userInfo.getID())) {
                DialogHelper.showAlertDialog(activity,
                        com.drateto.securities.object.Message.getInstance().getMessageWithDefaultString(
                                "SPEEDORDER_ERROR_NO_CA", "尚未匯入憑證!"));
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the reserve notice with two buttons. Confirm opens account details for the message,
     * prefixed "@", and the account number formed from BID and AC of mCurrentAccountList at
     * selectedAccountIndex; close dismisses the dialog. Touching outside also cancels it.
     */
    public void showReserveAlertDialog(final String message) {

        DratetoDialog.Builder builder = new DratetoDialog.Builder(activity);
        builder.setTitle(CommonUtility.getMessageProperties(getContext()).getProperty("MSG_NOTIFICATION", ""));
        builder.setMessage(ACCInfo.getMessage("RESERVE_ALERT_MSG"));
        String confirm = CommonUtility.getMessageProperties(activity).getProperty("RESERVE_ALERT_CONFIRM", "確定");
        builder.setPositiveButton(confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserDetailInfo cAct = mCurrentAccountList.get(selectedAccountIndex);
                        String accountNumber = cAct.getBID() + cAct.getAC();
                        AccountDetailHelper accountDetailHelper = AccountDetailHelper.create((IFunction) activity);
                        accountDetailHelper.forwardFromActiveMessage(100121, "@" + message, accountNumber);
                    }
                });
        String close = CommonUtility.getMessageProperties(activity).getProperty("CLOSE", "");
        builder.setNegativeButton(close,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog alertDialog = (DratetoDialog) builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

    }

    /**
     * Posts message 27, so the dialog is built on the handler's thread even when this is called
     * from a reply worker.
     */
    public void showReserveOrderDialogMessage(String message) {
        sendMessage(handler.obtainMessage(27, message));
    }

    /**
     * Drops the "P" push subscription and the observer.
     */
    public void deRegisterPushOrder() {
        deRegisterPushOrder("P");
    }

    public String getOrderCounts() {
        return mOrderCounts.getText().toString();
    }

    public STKItem getSTKItem() {
        return mCurrentSTKItem;
    }

    /**
     * Restarts the periodic report query. For futures and options with trade-time enabled, it
     * first asks for the trade-time fields so the query info gets the right fMarket, and also
     * records it in fMarketFlag. The timer then starts with rebuilt query info on a reply or a
     * timeout. Otherwise the timer restarts with its current query info.
     */
    private void startNextWTMSGTimer() {
        Logger.debug("startNextWTMSGTimer()");
        mWTMSGTimer.cancel();

        if (mMarketType == SpeedOrderMarket.TW_FUTURES
                || mMarketType == SpeedOrderMarket.TW_OPTIONS) {

            if (tradeTimeEnabled) {

                String mType = "";
                if (mMarketType == SpeedOrderMarket.TW_FUTURES) {
                    mType = "03";
                } else {
                    mType = "04";
                }

                queryTradeTime(mCurrentSTKItem, getTradeTypeCode(), mType, new ICallback() {

                    @Override
                    public void callback(TelegramData telegramData) {
                        WTMSGTimer.ODReportQueryInfo queryInfo = buildQueryInfo(mCurrentSTKItem);

                        if (telegramData.isSuccess()) {
                            String response = ParserTelegram.ParseFQSSpStkTxInfo(telegramData.content);
                            if (!TextUtils.isEmpty(response)) {
                                fqsSpStkTxFields = response.split(",");
                                if (isTradeFlagSet()) {
                                    // Example: fields "T,P" give fMarket "1" and "T,X" give "0"; a
                                    // first field other than "T" keeps the value from
                                    // buildQueryInfo.
                                    String fMarket = fqsSpStkTxFields[1].equals("P") ? "1" : "0";
                                    queryInfo.fMarket = fMarket;
                                    fMarketFlag = (!TextUtils.isEmpty(fMarket) ? fMarket : "0");
                                }
                            }
                        }

                        mWTMSGTimer.setQueryInfo(queryInfo);
                        mWTMSGTimer.start();

                    }

                    @Override
                    public void callbackTimeout() {

                        Logger.debug("sendWTMSGTRequest queryTradeTime() callbackTimeout!!!");

                        WTMSGTimer.ODReportQueryInfo queryInfo = buildQueryInfo(mCurrentSTKItem);
                        mWTMSGTimer.setQueryInfo(queryInfo);
                        mWTMSGTimer.start();
                    }
                });
            } else {
                mWTMSGTimer.start();
            }
        } else {
            mWTMSGTimer.start();
        }

    }

    /**
     * When trade-time is enabled, sends the trade-time info request on server "S"; when it is
     * disabled, nothing is sent and call is never invoked. The item's code is used when there is
     * an item, otherwise btype with a "*" prefix. Type "03", which is also the default for an
     * empty type, maps to "3", and anything else to "4".
     */
    public void queryTradeTime(STKItem stkItem, String btype, String type, ICallback call) {
        if (tradeTimeEnabled) {
            String content;
            btype = "*" + btype;
            type = TextUtils.isEmpty(type) ? "03" : type;
            content = TPTelegram.getFQSSpStkTxInfo((stkItem != null) ? stkItem.code : btype, type.equals("03") ? "3" : "4", "3");
            PublishTelegram.getInstance().send("S", content, call);
        }
    }

    /**
     * Hides the soft keyboard for the focused view, if there is one.
     */
    public void hideSoftKeyboard() {
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity
                            .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    /**
     * Entry point for replies sent with this fragment as the ICallback. They are dropped after
     * destruction and otherwise run one at a time on threadQueueExecutor.
     */
    @Override
    public void callback(final TelegramData t) {

        if (destroyed) {
            return;
        }

        threadQueueExecutor.execute(new CallbackRunner(t));
    }

    /**
     * A telegram timed out: the alert is shown and a running delete is released so new ones can
     * start.
     */
    @Override
    public void callbackTimeout() {
        stopProgress();
        handler.sendMessage(
                handler.obtainMessage(23, "發送電文逾時!"));

        if (onDeleteProcessing) {
            setDeleteProcessing(false);
        }

    }

    /**
     * This page shows no progress indicator for these ISpeedOrderHelper hooks, so both are empty.
     */
    @Override
    public void showProgressDialog(String msg) {
    }

    @Override
    public void stopProgress() {
    }

    /**
     * Deregisters the push on serverName, using "P" for an empty name, and detaches pushObserver.
     */
    public void deRegisterPushOrder(String serverName) {

        if (TextUtils.isEmpty(serverName)) {
            PublishTelegram.getInstance().deregister("P");
        } else {
            PublishTelegram.getInstance().deregister(serverName);
        }

        removePushObserver();
    }

    private void removePushObserver() {
        if (NetworkManager.getInstance().hasObserver(pushObserver)) {
            NetworkManager.getInstance().removeObserver(pushObserver);
        }
    }

    /**
     * Network observer for quote pushes. Only pushes for currentCode are forwarded, and pushAlarm
     * checks the code again against the loaded item; pushMessage is only logged.
     */
    protected IObserver pushObserver = new IObserver() {

        @Override
        public void pushAlarm(String serverName, String idCode, byte[] data) {
            Logger.debug("IObserver.pushAlarm == serverName:"
                    + serverName + "; idCode:" + idCode);

            if (idCode.equals(currentCode)) {
                SpeedOrderFragment.this.pushAlarm(idCode, data);
            }
        }

        @Override
        public void pushMessage(final String serverName, final String message) {
            Logger.debug("pushMessage[" + serverName + "] == " + message);
        }

    };

    /**
     * Saves the product code and account index that restoreFromBundle reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("STOCKCODE", currentCode);
        outState.putInt("ACCOUNT_INDEX", selectedAccountIndex);

    }

    /**
     * Maps the display-mode flag to a strategy: "0" is Deal, "1" is Lock, and anything else leaves
     * the strategy unchanged. Touch scrolling passes "1" to stop recentering while the user drags.
     */
    public void changeCenterMode(String flag) {
        if (flag.equals("0")) {
            speedOrderHelper.mPricePositionStrategy = SpeedOrderHelper.PricePositionMode.Deal;
        } else if (flag.equals("1")) {
            speedOrderHelper.mPricePositionStrategy = SpeedOrderHelper.PricePositionMode.Lock;
        }
    }

    /**
     * Tap handler for the count steppers. The text must be a positive integer without a leading
     * zero: "12" passes, "012" and "0" do not. Decrease stops at 1. Increase has no cap when the
     * helper's maximum is 0. Otherwise, a next value the helper rejects is replaced by the
     * maximum, and an accepted one is used only while it does not exceed the maximum. Example: max
     * 10, value 10, next 11 rejected gives 10.
     */
    private View.OnClickListener orderCountChangeHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCurrentSTKItem == null) {
                return;
            }

            int newValue;
            EditText editText = (EditText) rootView.findViewById(R.id.speedorder_function_order_counts);
            String text = editText.getText().toString();
            if (!text.matches("^[1-9]+\\d*$")) {
                ToastUtility.showMessage(activity, "下單數量格式錯誤，限輸入數字 0-999");
                return;
            }
            int value;
            try {
                value = speedOrderHelper.getIntValue(text);
            } catch (NumberFormatException e) {
                ToastUtility.showMessage(activity, "下單數量格式錯誤，限輸入數字 0-999");
                return;
            }
            int id = v.getId();
            if (id == R.id.speedorder_function_decrease) {
                if (value == 1) {
                    return;
                }
                value--;
                newValue = value;
                editText.setText(String.valueOf(newValue));
            } else if (id == R.id.speedorder_function_increase) {
                int limit = getMaxOrderVolume(mMarketType);
                int next = value + 1;
                if (limit == 0) {
                    newValue = next;
                    editText.setText(String.valueOf(newValue));
                } else {
                    if (!speedOrderHelper.validateOrderAmount(String.valueOf(next), getTradeTypeCode())) {
                        newValue = limit;
                        editText.setText(String.valueOf(newValue));
                    } else if (limit == 0 || next <= limit) {
                        newValue = next;
                        editText.setText(String.valueOf(newValue));
                    }
                }
            }
        }
    };

    /**
     * Market-specific maximum volume from the helper for this trade type; the stepper treats 0 as
     * no cap.
     */
    public int getMaxOrderVolume(SpeedOrderMarket mMarketType) {
        return speedOrderHelper.getMaxOrderVolume(mMarketType, getTradeTypeCode());
    }

    /**
     * Sets the item without updating currentCode, unlike applyCurrentItem.
     */
    public void setSTKItem(STKItem stkItem) {
        this.mCurrentSTKItem = stkItem;
    }

    public UserInfo getCurrentUserInfo() {
        return userInfo;
    }

    /**
     * Switching to a different product stops the timer and the push, drops every pending handler
     * message, and empties the adapter before loading the new code. Picking the same code, or
     * picking while nothing is loaded, only loads.
     */
    protected void onFinanceListItemSelected(STKItem stkItem, FinanceListHelper.FinanceListItem listItem) {
        String code = stkItem.code;
        if (mCurrentSTKItem != null && !TextUtils.isEmpty(currentCode) && !code.equals(currentCode)) {
            mWTMSGTimer.cancel();
            isPushReady = false;
            deRegisterPushOrder(mMarketType == SpeedOrderMarket.OVERSEAS_FUTURES ? "e" : "P");
            handler.removeCallbacksAndMessages(null);
            SpeedOrderPriceAdapter adapter = getWrappedAdapter(mListView.getAdapter());
            adapter.setItems(null);
            adapter.setSTKItem(null);
        }
        currentCode = code;
        loadProduct(code);
    }

    /**
     * Hook to fill price details into the confirm view; the default leaves the view unchanged.
     */
    protected View bindConfirmPrice(View confirmPriceView, Price curPrice, int bsType) {
        return confirmPriceView;
    }

    /**
     * The logout timer fired, so the page is left through the activity's back handling on the UI
     * thread.
     */
    @Override
    public void onSchedule() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.onBackPressed();
            }
        });
    }

    @Override
    public void onPriceUpdate() {
    }

    /**
     * A new price list is ready. Messages 24, 15, 25 and 13 are queued first (quotation strip,
     * message 15, bottom info, page setup), while the adapter gets its rows immediately. It then
     * scrolls to the row passed as mode through message 1, starts the push, enables search again,
     * sets the report query info and sends an immediate report query.
     */
    @Override
    public void onInitialComplete(final STKItem stkItem, final List<Price> priceList, final int mode) {
        // The helper calls back on its quote thread; the list's adapter changes on the UI thread only.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        // Completions arriving after teardown or detachment are ignored.
        if (destroyed || !isAdded()) {
            return;
        }

        applyCurrentItem(stkItem);
        speedOrderHelper.clearPriceContract();
        onPriceListLoaded(stkItem, priceList);
        handler.sendEmptyMessage(24);
        handler.sendEmptyMessage(15);
        handler.sendEmptyMessage(25);
        handler.sendEmptyMessage(13);
        SpeedOrderPriceAdapter adapter = getWrappedAdapter(mListView.getAdapter());
        adapter.setItems(priceList);
        adapter.setSTKItem(mCurrentSTKItem);

        lockListViewScroll(adapter, stkItem);

        Message message = handler.obtainMessage(1, mode, -1, stkItem);
        handler.sendMessage(message);
        handler.sendEmptyMessage(3);
        handler.sendMessage(handler.obtainMessage(17, Boolean.TRUE));
        setupQueryDealQueryInfo(mCurrentSTKItem);
        handler.sendEmptyMessage(26);
            }
        });
    }

    @Override
    public void onSearchResult(STKItem stkItem, List<Price> priceList, int type) {
    }

    /**
     * The search was closed, so the current product is loaded again and pushes are accepted again;
     * opening the search turned them off.
     */
    @Override
    public void onSearchCancel() {
        if (mCurrentSTKItem != null) {
            loadProduct(mCurrentSTKItem.code);
            isPushReady = true;
        }
    }

    /**
     * Enables pulls only where the list can grow. The top row enables pull refresh (message 11)
     * and the bottom row enables load-more (message 10), each only when the row has a price and
     * isBound is false. Example: a top row with isBound set disables pull refresh.
     */
    private void lockListViewScroll(SpeedOrderPriceAdapter adapter, STKItem mCurrentSTKItem) {

        boolean foundTopPullable = false;
        boolean pullRefresh = false;
        Price topBlock = (Price) adapter.getItem(0);
        Price lastBlock = (Price) adapter.getItem(adapter.getCount() - 1);

        if (topBlock != null && !TextUtils.isEmpty(topBlock.priceValue)
                && !topBlock.isBound) {
            foundTopPullable = true;
        }

        handler.sendMessage(handler.obtainMessage(11, Boolean.valueOf(foundTopPullable)));

        if (lastBlock != null && !TextUtils.isEmpty(lastBlock.priceValue)
                && !lastBlock.isBound) {
            pullRefresh = true;
        }

        handler.sendMessage(handler.obtainMessage(10, Boolean.valueOf(pullRefresh)));
    }

    @Override
    public View getPresentView() {
        return rootView;
    }

    /**
     * Dragging queues pushes and locks the center; idle or fling lets the queued pushes replay
     * through dequeue.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int newState) {
        if (newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            isScrolling = false;
            dequeue();
        } else if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            isScrolling = true;
            changeCenterMode("1");
        } else {
            isScrolling = false;
            dequeue();
        }
    }

    @Override
    public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Pull refresh: ignored while one is running. Otherwise, the helper appends rows in direction
     * 1 on a new thread, and message 12 installs them and jumps to the returned row.
     */
    @Override
    public void onRefresh() {

        if (isRefresh) {
            mListView.stopRefresh();
            return;
        }

        isRefresh = true;

        new Thread(new Runnable() {

            @Override
            public void run() {
                int lastPoint = speedOrderHelper.doPriceListAppend(1);
                handler.sendMessage(handler.obtainMessage(12, 1, lastPoint));
            }

        }, "onRefresh").start();

    }

    /**
     * Load-more: ignored while one is running or while the list is empty. Otherwise, the helper
     * appends rows in direction -1 on a new thread, and message 12 installs them while keeping the
     * first visible row.
     */
    @Override
    public void onLoadMore() {

        if (isLoadMore || getWrappedAdapter(mListView.getAdapter()).isEmpty()) {
            mListView.stopLoadMore();
            return;
        }

        isLoadMore = true;

        new Thread(new Runnable() {

            @Override
            public void run() {
                speedOrderHelper.doPriceListAppend(-1);
                int position = mListView.getFirstVisiblePosition();
                handler.sendMessage(handler.obtainMessage(12, 2, position));
            }

        }, "onLoadMore").start();

    }

    /**
     * attached lets the handler defer messages while the fragment has no activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        attached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    /**
     * Runs once per fragment: it creates the helper and screen locker, loads configuration, picks
     * the account and maps the user, sets up the order box, keeps the arguments, restores saved
     * state, and shows the manual on first use. initialVariable must run before loadUserInfo,
     * which reads userGroup and pid.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageCreated = true;
        speedOrderHelper = new SpeedOrderHelper(activity, getPageMarketType());
        mFullScreenLocker = new ScreenLocker(getContext());
        mFullScreenLocker.setCallback(new ScreenLocker.Callback() {
            @Override
            public void onShow() {
                showScreenLocker = false;
            }

            @Override
            public void onDismiss() {
            }
        });
        initialVariable();
        checkAccountType();
        userInfo = loadUserInfo(getAccountType());
        setupOrderBox();
        if (getArguments() != null) {
            arguments = getArguments();
        }
        restoreFromBundle(savedInstanceState);
        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(getContext());
        sharePreferenceManager.loadPreference();
        // The flag defaults to true, so the manual keeps showing until its close button stores
        // false.
        if (sharePreferenceManager.getBoolean("isFirstTimeUseSpeedOrder", true)) {
            showManualPopupWindow();
        }
    }

    /**
     * Builds the page in a fixed order: layout, action bar (which needs the account data from
     * onCreate), executors and timer, views, then listeners. It then loads a product in one of
     * three ways. From arguments when currentCode is set, returning early. From a product kept
     * across a view rebuild, restarting the push and timer. Or from a restored code.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = createOrderView(inflater, container);
        functionHost.setBottomMenuEnable(false);
        actionBar = obtainAndSetupActionBar(inflater, container);
        viewObjectInitial();
        rootView = initialViews(inflater, rootView);
        bindListeners();
        destroyed = false;
        if (arguments != null) {
            bundleStockCodes = parseArguments(arguments);
            if (!TextUtils.isEmpty(currentCode)) {
                loadProduct(currentCode);
                setProductSearchState(false);
                bundleStockCodes = null;
                arguments = null;
                return rootView;
            }
            arguments = null;
        }
        if (mCurrentSTKItem != null) {
            registerStockPush(mCurrentSTKItem.code);
            isPushReady = true;
            startNextWTMSGTimer();
        } else if (!TextUtils.isEmpty(currentCode)) {
            loadProduct(currentCode);
            setProductSearchState(false);
        }
        destroyed = false;
        return rootView;
    }

    /**
     * Row delete from the price adapter: it needs a certificate and then goes through
     * deleteOrders.
     */
    @Override
    public boolean onDelete(STKItem item, Price price, int bsType) {
        if (!checkCertificate()) {
            return false;
        }
        return deleteOrders(item, price, bsType);
    }

    /**
     * Tears down the view. destroyed is set first so late replies and handler messages are
     * ignored. Pushes are then dropped, network listening stops, and the finance window is
     * dismissed; getFinanceListWindow may build one just to dismiss it. Finally, pending handler
     * messages are removed and exit stops the threads.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        destroyed = true;
        active = false;
        if (!TextUtils.isEmpty(publishKey)) {
            PublishTelegram.getInstance().deregister(publishKey);
            publishKey = null;
        }
        isPushReady = false;
        deRegisterPushOrder(getPushServerName());
        removeNetworkStatusListener();
        getFinanceListWindow().dismiss();
        financeListWindowRef = null;
        handler.removeCallbacksAndMessages(null);
        exit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press runs onBack and consumes the event.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    /**
     * Enables or disables the product name button that opens the search.
     */
    private void setProductSearchState(boolean state) {

        if (mProductMenu != null) {
            mProductMenu.setEnabled(state);
            mProductMenu.setClickable(state);
        }
    }

    /**
     * Changes the background without failing on a null view, and also requests layout and a
     * redraw.
     */
    private void setBackgroundDrawable(View view, Drawable drawable) {
        if (view == null) {
            return;
        }
        view.setBackgroundDrawable(drawable);
        view.requestLayout();
        view.invalidate();
    }

    /**
     * Tooltip that turns the anchor to the pressed hot-key colour and restores the normal colour
     * on dismiss; the anchor must be a TextView.
     */
    public Tooltip showTooltip(Context context, View contentView,
                               final View anchor, int width, int height) {

        Tooltip t = showTooltip(context, contentView, anchor, width, height,
                null, null, new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        TextView view = (TextView) anchor;
                        view.setTextColor(getResources().getColor(R.color.speedorder_hotkey_text_normal_color));
                    }
                });

        return t;
    }

    /**
     * Builds and shows a tooltip that cannot be cancelled but closes on tap, with a fixed 60 by
     * 100 arrow and the given size and content.
     */
    public Tooltip showTooltip(Context context, View contentView,
                               View anchor, int width, int height,
                               OnClickListener onClickListener, OnLongClickListener onLongClickListener, OnDismissListener onDismissListener) {

        Tooltip.Builder builder = new Tooltip.Builder(anchor)
                .setCancelable(false)
                .setDismissOnClick(true)
                .setWidth(width)
                .setHeight(height)
                .setContentView(contentView)
                .setBackgroundColor(getResources().getColor(R.color.speedorder_tooltip_background))
                .setArrowHeight(60f)
                .setArrowWidth(100f);

        builder.setOnClickListener(onClickListener)
                .setOnLongClickListener(onLongClickListener)
                .setOnDismissListener(onDismissListener);

        Tooltip tooltip = builder.show();

        TextView view = (TextView) anchor;
        view.setTextColor(getResources().getColor(R.color.speedorder_hotkey_text_pressed_color));

        return tooltip;
    }

    /**
     * Dismisses a tooltip only when it is showing; null is ignored.
     */
    public void dismissTooltip(Tooltip tooltip) {

        if (tooltip != null && tooltip.isShowing()) {
            tooltip.dismiss();
        }
    }

    /**
     * Report query without an extra reply callback.
     */
    private void sendWTMSGTRequest(boolean sendImmediate) {
        sendWTMSGTRequest(sendImmediate, null);
    }

    /**
     * Cancels the timer and sends the order-report query now. For futures and options with
     * trade-time enabled, it first refreshes fMarket in the query info from the trade-time reply;
     * unlike startNextWTMSGTimer, it does not update fMarketFlag. A given callback is passed to
     * the timer along with the request.
     */
    private void sendWTMSGTRequest(final boolean sendImmediate, final ICallback callback) {

        mWTMSGTimer.cancel();
        if (mMarketType == SpeedOrderMarket.TW_FUTURES
                || mMarketType == SpeedOrderMarket.TW_OPTIONS) {

            if (tradeTimeEnabled) {

                String mType = "";
                if (mMarketType == SpeedOrderMarket.TW_FUTURES) {
                    mType = "03";
                } else {
                    mType = "04";
                }

                queryTradeTime(mCurrentSTKItem, getTradeTypeCode(), mType, new ICallback() {

                    @Override
                    public void callback(TelegramData telegramData) {
                        WTMSGTimer.ODReportQueryInfo queryInfo = buildQueryInfo(mCurrentSTKItem);

                        if (telegramData.isSuccess()) {
                            String response = ParserTelegram.ParseFQSSpStkTxInfo(telegramData.content);
                            if (!TextUtils.isEmpty(response)) {
                                fqsSpStkTxFields = response.split(",");
                                if (isTradeFlagSet()) {
                                    queryInfo.fMarket = fqsSpStkTxFields[1].equals("P") ? "1" : "0";
                                }
                            }
                        }

                        mWTMSGTimer.setQueryInfo(queryInfo);

                        sendTimerRequest(callback, sendImmediate);
                    }

                    @Override
                    public void callbackTimeout() {
                        Logger.debug("sendWTMSGTRequest queryTradeTime() callbackTimeout!!!");

                        WTMSGTimer.ODReportQueryInfo queryInfo = buildQueryInfo(mCurrentSTKItem);
                        mWTMSGTimer.setQueryInfo(queryInfo);

                        mWTMSGTimer.sendRequest(callback, sendImmediate);
                    }
                });
            } else {
                sendTimerRequest(callback, sendImmediate);
            }
        } else {
            sendTimerRequest(callback, sendImmediate);
        }
    }

    /**
     * Chooses the timer's request overload by whether a callback was given.
     */
    private void sendTimerRequest(ICallback callback, boolean sendImmediate) {
        Logger.debug("sendTimerRequest()");

        if (callback != null) {
            mWTMSGTimer.sendRequest(callback, sendImmediate);
        } else {
            mWTMSGTimer.sendRequest(sendImmediate);
        }
    }

    protected abstract WTMSGTimer.ODReportQueryInfo buildQueryInfo(STKItem stk);

    /**
     * Points the timer's queries at the product's query info.
     */
    private void setupQueryDealQueryInfo(final STKItem stk) {
        mWTMSGTimer.setQueryInfo(buildQueryInfo(stk));
    }

    /**
     * Filters an active order or deal message and, if it passes, queues an ActiveMsgRunnable. The
     * checks run in order: no delete running, a product loaded, same market, same account, the
     * subclass accepts it, report data present, newer than the latest report, detail present and
     * available, and its code equal to the product code without the after-hours mark.
     */
    @Override
    public void onMsgAlertImmediately(IActiveMessage.ActiveType type, final Object obj) {
        ActiveMessage activeMessage = (ActiveMessage) obj;

        Logger.debug("onMsgAlertImmediately == type:" + type + "=" + "[" + activeMessage.toString() + "]");

        if (onDeleteProcessing) return;

        if (mCurrentSTKItem == null) {
            return;
        }

        if (!isPushCurrentMarketType(activeMessage.marketType)) {
            return;
        }

        UserDetailInfo cAct = mCurrentAccountList.get(selectedAccountIndex);
        String bid = cAct.getBID();
        String ac = cAct.getAC();
        // The message's account must equal BID followed by AC; for example, "B1" and "123" give
        // "B1123".
        if (!activeMessage.getAccount().equals(bid + ac)) {
            return;
        }

        if (!acceptsActiveMessage(activeMessage)) {
            return;
        }

        if (speedOrderHelper.getOrderReportData() == null) {
            Logger.debug(">>>>> SpeedOrder Order Report Data is null <<<<<");
            return;
        }

        if (!isLaterThanLastReport(activeMessage)) {
            return;
        }

        final ActiveMessage msg = activeMessage;

        if (msg.detail == null || !msg.detail.hasDetailInfo
                || !msg.isAvailableMessage()) {
            return;
        }

        if (!destroyed && msg.detail.idCode
                .equals(TradeUtility.takeOffAfterHoursTradeMark(mCurrentSTKItem.code))) {
            threadQueueExecutor.execute(new ActiveMsgRunnable(msg));
        }

    }

    protected abstract boolean acceptsActiveMessage(ActiveMessage msg);

    @Override
    public void onActiveMessageReload(String code, String command, String acc, Object instance) {
        Logger.debug("onActiveMessageReload == code=" + code + ";command=" + command + ";acc=" + acc);
    }

    @Override
    public void onMsgAlert(IActiveMessage.ActiveType type, Object obj) {
    }

    /**
     * Full-screen manual dialog that cannot be cancelled. Its close button records that the manual
     * has been seen, so onCreate stops showing it.
     */
    private void showManualPopupWindow() {
        final Dialog dialog = new Dialog(fragment.getActivity(), android.R.style.Theme_Light);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.speedorder_manula_dialog_view, (ViewGroup) null);
        dialog.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(getContext());
                sharePreferenceManager.loadPreference();
                sharePreferenceManager.putBoolean("isFirstTimeUseSpeedOrder", false);
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Debug tool: each non-empty typed line is parsed as an ActiveMessage flagged as debug, and
     * unparsable lines are skipped. A background thread stops the timer and feeds the messages to
     * onMsgAlertImmediately in order, as ORDER when the type says so and DEAL otherwise, sleeping
     * the chosen delay in ms between them. The dialog takes half the width and 40% of the height
     * of the visible frame.
     */
    private Dialog createActiveMessageDebugDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(getContext());
        input.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final String[] delays = new String[]{"0", "100", "150", "200", "250", "300", "400", "500", "1000", "2000", "5000", "10000"};
        final Spinner spinner = new Spinner(getContext());

        ArrayAdapter mArrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, delays);

        spinner.setAdapter(mArrayAdapter);

        layout.addView(input);
        layout.addView(spinner);

        final AlertDialog dialog = builder
                .setTitle("主動回報手動觸發").setView(layout)
                .setPositiveButton("開始", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        String content = input.getText().toString().trim();

                        if (content.isEmpty()) {
                            return;
                        }

                        String[] lines = content.split("\\r\\n|\\n");

                        if (lines == null || lines.length <= 0) {
                            return;
                        }

                        final ConcurrentLinkedQueue<ActiveMessage> queue = new ConcurrentLinkedQueue<>();

                        for (String line : lines) {

                            if (line.trim().isEmpty()) {
                                continue;
                            }

                            try {
                                ActiveMessage message = new ActiveMessage(line);
                                message.isDebugMessage = true;
                                queue.add(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (!queue.isEmpty()) {
                            Thread th = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    startSendDebugActiveMessage = true;
                                    mWTMSGTimer.cancel();
                                    while (!queue.isEmpty()) {
                                        ActiveMessage message = queue.poll();

                                        try {
                                            onMsgAlertImmediately(message.type.equals("ORDER") ? IActiveMessage.ActiveType.ORDER : IActiveMessage.ActiveType.DEAL, message);
                                            int pos = spinner.getSelectedItemPosition();
                                            int interval = Integer.parseInt(delays[pos]);
                                            if (interval > 0) {
                                                Thread.sleep(interval);
                                            }
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    startSendDebugActiveMessage = false;
                                }
                            });

                            th.start();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();

        // dialog size
        Rect outRect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        dialog.getWindow().setLayout((int) (outRect.width() * 0.5f),
                (int) (outRect.height() * 0.4f));
        return dialog;
    }

    /**
     * Base order entry: it only checks the certificate and returns the result.
     */
    @Override
    public boolean onOrder(STKItem item, Price price, int bsType) {
        if (!checkCertificate()) {
            return false;
        }
        return true;
    }

    protected abstract String buildConfirmMessage(STKItem stk, Price price, int bsType, int tapVolumn, boolean isDelete);

    /**
     * Inflates the confirm layout, colours it for sells (3) or buys (1), sets the message, and
     * lets bindConfirmPrice add price details.
     */
    protected View createConfirmView(Context context, Price stkPrice, CharSequence confirmMessage, int flag) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.speedorder_order_confirm, null);
        if (flag == 3) {
            view.setBackgroundColor(TradeUtility.getConfirmSellBackground());
        } else if (flag == 1) {
            view.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
        }
        ((TextView) view.findViewById(R.id.speedorder_confirm_text)).setText(confirmMessage);
        bindConfirmPrice(view, stkPrice, flag);
        return view;
    }

    /**
     * Turns one active message into a report on the callback executor and feeds it to the ladder.
     */
    class ActiveMsgRunnable implements Runnable {
        private ActiveMessage msg;

        public ActiveMsgRunnable(ActiveMessage msg) {
            this.msg = msg;
        }

        @Override
        public void run() {

            // Holds the message's monitor for the whole conversion.
            synchronized (msg) {

                String value = msg.detail.availableMessage;
                // "N", in any case, in availableMessage drops the message.
                if (!TextUtils.isEmpty(value) && value.equalsIgnoreCase("N")) {
                    return;
                }

                ActiveReport data = ActiveReport.transfer(msg);
                // The rest of the conversion works on a clone of the transferred report.
                data = data.clone();

                // A new order with a plain, non-flag price must be numeric: "101.5" passes, while
                // "10a" is dropped with a log entry.
                if (data.isNewOrder() && !TextUtils.isEmpty(data.price) && !data.isFlagPrice()) {
                    if (!data.price.matches("^\\d+(\\.\\d+)?$")) {
                        Logger.debug(">>>>>>>>>> Receive not defined price == {" + data + "}");
                        return;
                    }
                }

                // The account is checked again here, when the task actually runs, against the
                // account selected at that moment.
                if (msg.hasAccount()) {
                    UserDetailInfo cAct = getCurrentAccountDetail();
                    if (!msg.getAccount().equals(cAct.getBID() + cAct.getAC())) {
                        return;
                    }
                }

                data.productCode = msg.detail.code;

                // Flag prices are resolved to a real price for the current product before the
                // report is stored.
                if (data.isFlagPrice()) {
                    String realPrice = Price.getRealFlagPrice(mCurrentSTKItem, data.price);
                    data.setPushPrice(realPrice);
                }

                LinkedList<ActiveReport> contractList = new LinkedList<>();
                contractList.add(data);
                saveAndUpdateReports(contractList, true);
            }
        }
    }

    /**
     * Posts the report to the bottom info view through message 25.
     */
    @Override
    public void updateBottomInfo(ActiveReport activeReport) {
        handler.sendMessage(handler.obtainMessage(25, activeReport));
    }

    /**
     * Stores reports and refreshes the list. Query results go to the helper, which decides whether
     * to recenter; an active push recenters only for a new order at a non-market price that has no
     * row yet. Returns that decision; a null or empty list changes nothing.
     */
    private boolean saveAndUpdateReports(LinkedList<ActiveReport> contractList, boolean isActivePush) {
        boolean updatePos = false;
        if (contractList == null || contractList.isEmpty()) {
            return updatePos;
        } else {
            if (!isActivePush) {
                updatePos = speedOrderHelper.saveActiveReport(contractList);
            } else {
                ActiveReport cRpt = contractList.get(0);
                if (cRpt.isNewOrder()) {
                    if (cRpt.isFlagPrice()) {
                        Price.getRealFlagPrice(mCurrentSTKItem, cRpt.price);
                    }

                    boolean isMarket = Price.isMarketPrice(cRpt.getPushPrice());
                    if (!isMarket && speedOrderHelper.findPrice(cRpt.getPushPrice()) == null) {
                        updatePos = true;
                    }
                }
            }

            updateContractsAndRefreshList(contractList, updatePos);
        }
        return updatePos;
    }

    /**
     * On API levels above 17, quitSafely lets messages already due finish before the order thread
     * stops; older levels use quit, which discards pending messages. Returns whether the safe
     * variant was used.
     */
    private boolean quitHandlerThreadSafely(HandlerThread handlerThread) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            handlerThread.quitSafely();
            return true;
        } else {
            handlerThread.quit();
            return false;
        }

    }

    /**
     * State 1 arms the screen locker for the next onStart.
     */
    @Override
    public void onActivityStateChange(int newState) {

        if (newState == 1) {
            showScreenLocker = true;
        }

    }

    /**
     * Shows or dismisses the locker, then reloads the order count from preferences.
     */
    @Override
    public void onStart() {
        super.onStart();
        String lockKey = getScreenLockKey();
        if (showScreenLocker && !TextUtils.isEmpty(lockKey)) {
            mFullScreenLocker.showScreenLocker();
        } else {
            mFullScreenLocker.dismiss();
        }
        initialOrderVolume();
    }

    /**
     * Key that must be non-empty for the screen locker to show.
     */
    protected abstract String getScreenLockKey();

    /**
     * Held-back push: the product code and raw bytes for a later pushAlarm call.
     */
    private class PushItem {

        String code;
        byte[] data;

        public PushItem(String code, byte[] data) {
            this.code = code;
            this.data = data;
        }

    }

    /**
     * One-shot layout listener that posts the scroll message for position and then unregisters
     * itself.
     */
    private class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private int position;

        public MyOnGlobalLayoutListener(int position) {
            this.position = position;
        }

        @Override
        public void onGlobalLayout() {
            handler.sendMessage(handler.obtainMessage(2, position, -1));
            mListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    /**
     * Opens the product search with pushes paused; onSearchCancel resumes them.
     */
    private class ProductNameClickHandle implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (mLoadLastSTKItem) {
                return;
            }
            isPushReady = false;
            openSearchPanel("");
        }
    }

    /**
     * Processes one telegram reply on the callback executor. A type of -1 marks an ordinary reply;
     * 2 or 4 marks the report query sent before a delete, with price set when one row is targeted.
     */
    class CallbackRunner implements Runnable {
        private final TelegramData telegramData;
        private volatile boolean isDeleteOrder;
        private volatile int type;
        private Price price;

        public CallbackRunner(TelegramData telegramData) {
            this(telegramData, -1, null);
        }

        public CallbackRunner(TelegramData telegramData, int type, Price price) {
            this.telegramData = telegramData;
            isDeleteOrder = type != -1;
            this.type = type;
            this.price = price;
        }

        /**
         * Second step of a delete, after the fresh report query. When contracts are reported, it
         * checks that the target side still has volume (one price row) or contracts (delete all),
         * then runs onOrder on the UI thread and releases the lock if that fails. Each empty case
         * releases the lock with a toast.
         */
        private void doDeleteOrder(WTmsgParserItem item) {
            if (item.getCount() > 0) {
                if (this.price != null) {
                    Price curPrice = speedOrderHelper.findPrice(this.price.priceValue);
                    if ((type == 2 ? curPrice.getBidVol() : curPrice.getAskVol()) == 0) {
                        setDeleteProcessing(false);
                        String side = type == 2 ? "\u59d4\u8cb7" : "\u59d4\u8ce3";
                        ToastUtility.showMessage(activity,
                                "\u50f9\u683c\uff1a" + this.price.display + "  \u8cb7\u8ce3\u5225\uff1a" + side
                                        + "  \u76ee\u524d\u6c92\u6709\u53ef\u522a\u9664\u7684\u59d4\u8a17\u8cc7\u6599!");
                        return;
                    }
                } else {
                    String flag = type == 2 ? "B" : "S";
                    if (!speedOrderHelper.hasContracts(flag)) {
                        // The toast needs a live activity, so it is shown only while the
                        // fragment is attached.
                        setDeleteProcessing(false);
                        if (attached) {
                            ToastUtility.showMessage(getActivity(),
                                    "\u7121\u53ef\u4f9b\u522a\u55ae\u7684\u59d4\u8a17\u55ae\u8cc7\u8a0a!");
                        }
                        return;
                    }
                    if (TextUtils.isEmpty(speedOrderHelper.getAllDelContracts(flag, null))) {
                        setDeleteProcessing(false);
                        ToastUtility.showMessage(activity,
                                "\u7f3a\u5c11\u522a\u55ae\u8cc7\u8a0a\uff0c\u76ee\u524d\u59d4\u8a17\u55ae\u7121\u6cd5\u522a\u9664!");
                        return;
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!onOrder(mCurrentSTKItem, CallbackRunner.this.price, CallbackRunner.this.type)) {
                            setDeleteProcessing(false);
                        }
                    }
                });
            } else {
                setDeleteProcessing(false);
                ToastUtility.showMessage(activity, "\u7121\u59d4\u8a17\u55ae\u53ef\u522a\u9664!");
            }
        }

        /**
         * Delete-reply function ids for the three markets.
         */
        private boolean isDeleteCommand(String funcId) {
            if (TextUtils.isEmpty(funcId)) {
                return false;
            }
            return funcId.equals("F2001") || funcId.equals("E2001") || funcId.equals("S2001");
        }

        /**
         * Order-report query function ids for the three markets.
         */
        private boolean isSpeedQuery(String funcId) {
            if (TextUtils.isEmpty(funcId)) {
                return false;
            }
            return funcId.equals("F3085") || funcId.equals("E3085") || funcId.equals("S3085");
        }

        /**
         * Routes a reply by function id. A successful reply with a message shows it, and an
         * unknown id releases a delete and reports the raw JSON. GETSTK installs the product and
         * builds its price list, delete replies count down deleteRequestCount, and report queries
         * refresh contracts before continuing a delete or restarting the timer. W1001 and W1011
         * report order success and may show the reserve notice. Failed replies show their message
         * and undo the matching state.
         */
        @Override
        public void run() {
            if (destroyed) {
                return;
            }
            if (telegramData.isSuccess()) {
                if (!TextUtils.isEmpty(telegramData.message)) {
                    handler.sendMessage(handler.obtainMessage(23, telegramData.message));
                    return;
                }
                TPTelegramData data = TPParse.parseTelegram(activity, telegramData);
                if (TextUtils.isEmpty(data.funcID)) {
                    if (onDeleteProcessing) {
                        setDeleteProcessing(false);
                    }
                    handler.sendMessage(handler.obtainMessage(23,
                            "\u672a\u5b9a\u7fa9\u7684\u529f\u80fd\u56de\u50b3\u8cc7\u6599==" + telegramData.json));
                    return;
                }
                if (data.funcID.equals("GETSTK")) {
                    STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY,
                            CommonUtility.copyByteArray(telegramData.content)).list.get(0);
                    // A GETSTK error also enables search again, so the user can pick another
                    // product.
                    if (!TextUtils.isEmpty(item.error)) {
                        handler.sendMessage(handler.obtainMessage(23, item.error));
                        handler.sendMessage(handler.obtainMessage(17, Boolean.TRUE));
                        return;
                    }
                    // An accepted item becomes current, the quotation is refreshed, and the helper
                    // builds its price list before the subclass hook runs.
                    if (acceptsItem(item)) {
                        applyCurrentItem(item);
                        speedOrderHelper.mCurrentSTKItem = item;
                        refreshStockView(item);
                        speedOrderHelper.initialPriceList(item);
                        onProductLoaded(item);
                    }
                } else if (isDeleteCommand(data.funcID)) {
                    WTmsgParserItem parserItem = data.wTmsgParserItem;
                    if (!parserItem.isSuccess()) {
                        String errorMessage = "(" + parserItem.retCode + ")" + parserItem.errMsg;
                        handler.sendMessage(handler.obtainMessage(8, errorMessage));
                    } else {
                        ToastUtility.showMessage(activity, "\u522a\u55ae\u6210\u529f");
                    }
                    // The last outstanding delete reply refreshes the reports and ends the delete.
                    if (deleteRequestCount.decrementAndGet() == 0) {
                        sendWTMSGTRequest(true);
                        setDeleteProcessing(false);
                    }
                } else if (isSpeedQuery(data.funcID)) {
                    WTmsgParserItem parserItem = data.wTmsgParserItem;
                    if (parserItem.isSuccess()) {
                        IOrderDealReportData reportData = (IOrderDealReportData) parserItem;
                        speedOrderHelper.updateSummaryData(reportData);
                        int count = parserItem.getCount();
                        LinkedList<ActiveReport> activeReportList = reportData.getActiveReportList();
                        // Old price contracts are cleared before the new report list is applied;
                        // with no reports, the empty list is still saved and the rows are redrawn.
                        speedOrderHelper.clearPriceContract();
                        if (count > 0) {
                            saveAndUpdateReports(activeReportList, false);
                        } else if (parserItem.isSuccess()) {
                            speedOrderHelper.saveActiveReport(activeReportList);
                            handler.sendEmptyMessage(4);
                        }
                    } else {
                        String errorMessage = data.funcID + " (" + parserItem.retCode + ")" + parserItem.errMsg;
                        handler.sendMessage(handler.obtainMessage(8, errorMessage));
                    }
                    Logger.debug(">>>>> isDeleteOrder=" + isDeleteOrder + ";onDeleteProcessing="
                            + onDeleteProcessing + ";");
                    // A pre-delete query continues into doDeleteOrder; otherwise the timer
                    // restarts unless a delete is running.
                    if (isDeleteOrder) {
                        doDeleteOrder(parserItem);
                    } else if (!onDeleteProcessing) {
                        startNextWTMSGTimer();
                    }
                } else if (data.funcID.equals("W1001")) {
                    Logger.debug("SpeedOrder == Order Success!!");
                    ACCInfo.getInstance();
                    handler.sendMessage(handler.obtainMessage(8, ACCInfo.getMessage("SPEEDORDER_ORDER_SUCCESS")));
                    // HOLDFLAG "1" also queues the reserve notice with the stock-order message.
                    if ("1".equals(((AccountsObject) data.tp).getHOLDFLAG())) {
                        showReserveOrderDialogMessage(ACCInfo.getMessage("ActivePopMsg_S_ORDER"));
                    }
                } else if (data.funcID.equals("W1011")) {
                    Logger.debug("SpeedOrder == Order Success!!");
                    ACCInfo.getInstance();
                    handler.sendMessage(handler.obtainMessage(8, ACCInfo.getMessage("SPEEDORDER_ORDER_SUCCESS")));
                    // HOLDFLAG "1" also queues the reserve notice with the futures-order message.
                    if ("1".equals(((AccountsObject) data.tp).getHOLDFLAG())) {
                        showReserveOrderDialogMessage(ACCInfo.getMessage("ActivePopMsg_F_ORDER"));
                    }
                } else {
                    Logger.debug("SpeedOrder == Order Success!!");
                    ACCInfo.getInstance();
                    handler.sendMessage(handler.obtainMessage(8, ACCInfo.getMessage("SPEEDORDER_ORDER_SUCCESS")));
                }
            } else {
                // On failure, the message is shown as a toast and the telegram id decides what to
                // undo. A failed delete still counts down, a failed GETSTK enables search again,
                // and a failed report query redraws and then releases the delete or restarts the
                // timer.
                ToastUtility.showMessage(activity, telegramData.message);
                if (!TextUtils.isEmpty(telegramData.telegramID)) {
                    if (isDeleteCommand(telegramData.telegramID)) {
                        if (deleteRequestCount.decrementAndGet() == 0) {
                            setDeleteProcessing(false);
                        }
                    } else if (telegramData.telegramID.equals("GETSTK")
                            && !mProductMenu.isEnabled()) {
                        setProductSearchState(true);
                    } else if (isSpeedQuery(telegramData.telegramID)) {
                        handler.sendEmptyMessage(4);
                        if (isDeleteOrder) {
                            setDeleteProcessing(false);
                        } else if (!onDeleteProcessing) {
                            startNextWTMSGTimer();
                        }
                    }
                }
            }
        }
    }

    // runs queued callbacks one at a time, 200 ms apart
    class CallbackExecutor implements Executor {
        /**
         * Task that is running or has been handed to the executor; null means idle, so the next
         * execute starts the chain.
         */
        Runnable active;
        /**
         * The queue is unbounded, so every submitted callback is kept until it runs.
         */
        final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
        final ExecutorService executor;

        CallbackExecutor(ExecutorService executor) {
            this.executor = executor;
        }

        /**
         * Takes the next task, waits 200 ms and submits it. The wait happens on the calling thread
         * while it holds this executor's lock, so concurrent execute calls block until it ends.
         */
        protected synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                executor.execute(active);
            }
        }

        /**
         * Wraps command so that the next task is scheduled when it finishes or throws, then starts
         * the chain if the executor is idle. Example: a, b and c submitted together: a runs after
         * 200 ms, b is submitted 200 ms after a finishes, and c 200 ms after b.
         */
        @Override
        public synchronized void execute(final Runnable command) {
            tasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        command.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            if (active == null) {
                scheduleNext();
            }
        }

        /**
         * Backing executor; exit calls shutdownNow on it.
         */
        public ExecutorService getExecutor() {
            return executor;
        }
    }

    /**
     * Replays one queued push on the dequeue thread, under the fragment's monitor like pushAlarm.
     */
    private class DequeueRunnable implements Runnable {

        PushItem item;

        public DequeueRunnable(PushItem item) {
            this.item = item;
        }

        @Override
        public void run() {

            synchronized (SpeedOrderFragment.this) {
                try {
                    if (item != null) {
                        // Marks the replay so pushAlarm applies the push instead of queueing it
                        // again; the finally block resets the mark even when the replay throws.
                        mDequeuing = true;
                        pushAlarm(item.code, item.data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mDequeuing = false;
                    mPendingDequeue--;
                }
                // Pushes that arrived while this batch was pending are released once it is done.
                if (mPendingDequeue == 0 && !isScrolling && !destroyed && !mQueue.isEmpty()) {
                    try {
                        dequeue();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Keeps the password-style transformation type but returns the text unchanged, so the count
     * stays visible.
     */
    private class NumericKeyBoardTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return source;
        }
    }

    /**
     * Items and icons of the overflow menu. Stocks get an extra first entry and three icons; other
     * markets get two entries and two icons, so each position has an icon. The order matches the
     * positions handled in showDropdownMenu.
     */
    private final class MenuPopAdapter extends BaseAdapter {
        private Context context;
        private SpeedOrderMarket market;
        private List<String> item;
        private int[] imageId;

        public MenuPopAdapter(Context mContext, SpeedOrderMarket mMarketType) {
            this.context = mContext;
            this.market = mMarketType;
            item = new ArrayList<>();

            if (mMarketType == SpeedOrderMarket.STOCK) {
                item.add("資券查詢");
                imageId = new int[]{R.drawable.ic_speedorder_equity_numbers,
                        R.drawable.ic_speed_refresh_n,
                        R.drawable.setting_n};
            } else {
                imageId = new int[]{R.drawable.ic_speed_refresh_n,
                        R.drawable.setting_n};
            }

            item.add("委成回更新");
            item.add("設定");

        }

        @Override
        public int getCount() {
            return item.size();
        }

        @Override
        public Object getItem(int arg0) {
            return item.get(arg0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses rows through ViewHolder. New rows get a 14 dp label and an icon sized by
         * UICalculator's ratio width for 20.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder localViewHolder;
            if (convertView == null) {

                convertView = LayoutInflater.from(context).inflate(R.layout.speedorder_actionbar_more_listitem_layout, null);
                localViewHolder = new ViewHolder();
                convertView.setTag(localViewHolder);
                localViewHolder.label = (TextView) convertView.findViewById(R.id.list_item_textview);
                localViewHolder.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                localViewHolder.icon = ((ImageView) convertView.findViewById(R.id.list_item_image));
                int iconSize = (int) UICalculator.getRatioWidth(activity, 20);
                localViewHolder.icon.getLayoutParams().width = iconSize;
                localViewHolder.icon.getLayoutParams().height = iconSize;
            } else {

                localViewHolder = (ViewHolder) convertView.getTag();
            }

            localViewHolder.label.setText(item.get(position));
            localViewHolder.icon
                    .setImageDrawable(ContextCompat.getDrawable(context, imageId[position]));

            return convertView;
        }

        private final class ViewHolder {
            ImageView icon;
            TextView label;
        }
    }

}
