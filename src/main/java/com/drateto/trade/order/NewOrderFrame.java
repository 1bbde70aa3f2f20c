/*
 * Runs an order screen as a fragment whose pager holds one order page, or two for the FO kinds,
 * followed by web-view query tabs built from the function list in the shared AccountsObject. The
 * order kind comes from the FunctionEvent argument. Web tabs and popups send TP commands through
 * sendSubPageCommand. Each reply returns to callback, which picks a message alert, a confirm
 * dialog, a re-query or a view rebuild and hands that work to the handler. Most methods read
 * recordUserLastTab and OrderViewNumber: a tab index above OrderViewNumber is treated as a
 * WebViewFragment, and the rest as BaseTrade order pages. Choosing an account rewrites the order
 * pages' title views and the active web tab's filter values.
 */
package com.drateto.trade.order;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountWebView;
import com.drateto.securities.accounts.IActiveMessage;
import com.drateto.securities.message.IActivePopMsgListener;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.model.IWebViewClientTelegram;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginCallBack;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.NewAccountPopupWindowManager;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.model.ITradeDrateto;
import com.drateto.trade.setup.Order_setup;
import com.drateto.trade.view.WebViewFragment;
import com.drateto.securities.widget.textview.AutoResizeTextView;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeFunction;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.PagerSlidingTabStrip;
import com.drateto.widget.SelectAccountsDialog;
import com.drateto.widget.WarrantFeatureDialog;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Besides hosting the pager, this class gets TP replies through callback and pushed order and deal
 * alerts through onMsgAlert, and it acts as the account popup listener. Its alterStock,
 * changePrice, deleteStock and doCheckPWDInput overrides pass straight to the WebViewFragment at
 * recordUserLastTab. They therefore assume a web tab is showing when the popup acts.
 */
public class NewOrderFrame extends BaseFragment implements IActiveMessage, ITPLoginCallBack, NewAccountPopupWindowManager.NewAccountPopupWindowListener {
    private final String TAG = NewOrderFrame.class.getSimpleName();
    /**
     * Set once in onCreate from the FunctionEvent argument. It selects the function list, the
     * order page classes and the caption text. Together with accountType, it also decides which
     * accounts are listed. An unrecognized event leaves the SO default.
     */
    public enum OrderType{
        SO, FO, FOOption, GO, EO, EOOption, ODD
    }
    private DratetoViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private final static int CHANGE_QUERY = 0;
    private final static int REQUERY = 1;
    private final static int DEFAULT_NO_QUERY = -1;



    /**
     * Builds a confirm dialog from the first DLG entry, read as
     * message:positiveText,positiveCode;negativeText,negativeCode. For "Go on?:Yes,K1;No,CANCEL"
     * the message is "Go on?", the positive button is Yes with code K1, and the negative button is
     * No with code CANCEL. Only the text before the first colon becomes the message. DLG entries
     * after the first are not read.
     */
    private void Show_Dlg(final AccountsObject accountsObj) {
        // The four button fields are cleared first, so parts missing from this entry do not
        // inherit values from an earlier dialog. The click listeners read these fields when
        // tapped, not when built.
        showDlgPositiveText = null;
        showDlgNegativeText = null;
        showDlgPositiveCode = null;
        showDlgNegativeCode = null;
        String[] dlg = accountsObj.getDLG();
        String[] parts = dlg[0].split(":");
        String message = parts[0];
        if (parts.length > 1) {
            String[] dialogAno = parts[1].split(";");
            String[] tmpAno = dialogAno[0].split(",");
            showDlgPositiveText = tmpAno[0];
            if (tmpAno.length > 1) {
                showDlgPositiveCode = tmpAno[1];
            }
            if (dialogAno.length > 1) {
                String[] negTmpAno = dialogAno[1].split(",");
                showDlgNegativeText = negTmpAno[0];

                if (negTmpAno.length > 1) {
                    showDlgNegativeCode = negTmpAno[1];
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("確認訊息").setMessage(message);
        // Without a colon section, both text and code stay null, so the button falls back to the
        // fixed default label.
        if (showDlgPositiveText == null) {
            if (!TextUtils.isEmpty(showDlgPositiveCode))
                showDlgPositiveText = showDlgPositiveCode;
            else
                showDlgPositiveText = "確定";
        }
        builder.setPositiveButton(showDlgPositiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A positive code only acts when the reply's Link_Func map has an entry for it.
                // That entry's command is then run through actionDialogCommand; otherwise the tap
                // just closes the dialog.
                if (!TextUtils.isEmpty(showDlgPositiveCode)) {
                    if (accountsObj.hasFuncCommand(showDlgPositiveCode)) {
                        String command = accountsObj.getLink_Func().get(showDlgPositiveCode);
                        actionDialogCommand(command);
                    }
                }
            }
        });

        // The negative button exists only when the entry names one. A code containing CANCEL just
        // stops the TP progress dialog. Any other code is looked up in Link_Func the same way as
        // the positive one.
        if (!TextUtils.isEmpty(showDlgNegativeText)) {
            builder.setNegativeButton(showDlgNegativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!TextUtils.isEmpty(showDlgNegativeCode)) {
                        if (showDlgNegativeCode.contains("CANCEL")) {
                            TPLib.TLHelper.stopProgressDialog();
                        } else {
                            if (accountsObj.hasFuncCommand(showDlgNegativeCode)) {
                                String command = accountsObj.getLink_Func().get(showDlgNegativeCode);
                                actionDialogCommand(command);
                            }
                        }
                    }
                }
            });
        }
        builder.show();
    }

    /**
     * 處理dialog    的按鈕功能
     */
    private void actionDialogCommand(String command) {
        // The page key is the text inside a leading [..] or {..} pair; for "[P1]W2001X" it is
        // "P1". A command without such a prefix passes a null key. The whole command, prefix
        // included, goes to the tab at recordUserLastTab, which is cast to WebViewFragment.
        String pageKey = null;
        if (command.startsWith("[") || command.startsWith("{")) {
            if (command.startsWith("[")) {
                pageKey = command.substring(command.indexOf("[") + 1, command.indexOf("]"));
            }
            else {
                pageKey = command.substring(command.indexOf("{") + 1, command.indexOf("}"));
            }
        }
        ((WebViewFragment) fragments.get(recordUserLastTab)).doActionOnPage(pageKey, command);
    }

    /**
     * Shared TP library adapter taken in onCreate. Its TLHelper publishes commands with this
     * fragment as the reply target and owns the progress dialog.
     */
    private TPLibAdapter TPLib;
    private AccountsDetail.Parameter param;
    /**
     * Checked in callback: when set, the current web tab's queue is cleared before the reply is
     * used. callback and clearFlag both reset it.
     */
    private boolean isReQuery;
    private String showDlgPositiveText;
    private String showDlgNegativeText;
    private String showDlgPositiveCode;
    private String showDlgNegativeCode;
    /**
     * When set at reply time, the current web tab is marked for reload and refresh_flag is raised.
     * callback and clearFlag both reset it.
     */
    private boolean isMsgAlert;
    private AccountsObject mWebViewData;
    /**
     * Index of the chosen account in acc_list, acc_list_show and userDetailList, which are read in
     * parallel. It survives recreation through onSaveInstanceState and onCreate.
     */
    private int acc_index;
    /**
     * Function list rows for this order kind. Column 0 is a tab title, and column 1 is the local
     * page file name, which getTitleIndex also uses as its lookup key.
     */
    private String[][] mFunctionList;
    /**
     * Holds the last command sent, with any [..] or {..} prefix already stripped by
     * sendSubPageCommand. The RE_QUERY case stores the unstripped command here instead.
     */
    private String pageCommand;
    private Order_setup orderSetup;
    private OrderBoxV2 oss;
    private NewAccountPopupWindowManager newAccountPopupWindowManager;
    private TextView iv_menu;
    private ImageView refreshBtn;
    private ImageView filterBtn;
    /**
     * Order page at tab 0. Its accountTitleView gets the new name and tag whenever the account
     * changes.
     */
    protected BaseTrade mainTrade;
    /**
     * Second order page at tab 1, built only for the FO and FOOption kinds and null for the rest.
     */
    private BaseTrade SecCurrentOrderView;
    protected UserInfo userInfo;
    private AutoResizeTextView accountInfo;
    private ArrayList<String> titles; // 放置TAB 的標題存放用
    /**
     * Index of the showing tab, loaded in onCreate from the NewOrderFrame_TAB preference and moved
     * through changeTab. Comparing it with OrderViewNumber tells order pages from web tabs.
     */
    private int recordUserLastTab = 0; // 最後一次使用的 TAB

    private BackFuncCallBack callDoBack;

    /**
     * Maps tab index to fragment. Keys run from 0 without gaps because each web tab is added at
     * fragments.size(). The pager adapter reads this same instance.
     */
    private SparseArray<Fragment> fragments; // 各Tab的Fragment
    private boolean getViewFlag = false;
    private boolean refresh_flag = false;
    private View mainLayout;

    /**
     * for select account dialog.
     */
    private SelectAccountsDialog mSelectAccountsDialog;
    private TextView accountInfoType;
    private UserGroup group;
    /**
     * Account strings for the current accountType; each is split on "-" into two parts when
     * chosen. acc_list_show holds the display names at the same indexes.
     */
    private String[] acc_list = new String[]{""};
    private String[] acc_list_show = new String[]{""};
    protected List<UserDetailInfo> userDetailList;

    private JSONCollection jsonCollection = null;
    private AccountDialog dialog;// 查詢dialog
    private AccountsObject accountsObject = null;
    private ACCInfo accInfo;
    /**
     * Handler message codes. They share one switch with the codes declared further down and with
     * the literal 99, so every value must stay distinct.
     */
    private final int RE_QUERY = 20;
    private final int ALERT_DIALOG_MSG = 22;
    private final int SHOW_DLG = 17;
    private final int GET_VIEW = 10;
    private final int STOPPROGRESS = 12;
    /**
     * Tab key from the TitleKey argument. When no tab was remembered, onCreateView opens the tab
     * whose function-list key equals it.
     */
    private String pageKeyCode = "";
    /**
     * Account category passed to UserGroup lookups: 0 for SO and ODD, 1 for FO and FOOption, 2 for
     * GO, and 3 for EO and EOOption.
     */
    private int accountType = 0;

    /**
     * Resolves the shared singletons and the order kind before any view exists, because
     * onCreateView reads orderType and accountType to build tabs and account lists. For
     * FunctionEvent "FO_Order_Option" the result is FOOption with accountType 1. Any other unknown
     * string leaves SO and 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        group = UserGroup.getInstance();
        accInfo = ACCInfo.getInstance();
        userInfo = group.getMapUserInfo();
        accountsObject = group.getACO();
        nowBtn = -1;
        recordUserLastTab = preferenceManager.getInt("NewOrderFrame_TAB", 0);
        pageKeyCode = getArguments().getString("TitleKey");
        if(getArguments() != null && getArguments().getString("FunctionEvent") != null) {
            String fType = getArguments().getString("FunctionEvent");
            if (fType.equals("SO_Order")) {
                orderType = OrderType.SO;
                accountType = 0;
            }
            else if (fType.equals("ODDLOT_Order")) {
                orderType = OrderType.ODD;
                accountType = 0;
            }
            else if (fType.equals("FO_Order_Future")) {
                orderType = OrderType.FO;
                accountType = 1;
            }
            else if (fType.equals("FO_Order_Option")) {
                orderType = OrderType.FOOption;
                accountType = 1;
            }
            else if (fType.equals("GO_Order")) {
                orderType = OrderType.GO;
                accountType = 2;
            }
            else if (fType.equals("EO_Order_Future")) {
                orderType = OrderType.EO;
                accountType = 3;
            }
            else if (fType.equals("EO_Order_Option")) {
                orderType = OrderType.EOOption;
                accountType = 3;
            }
        }
        TPLib = TPLibAdapter.getInstance(activity);

        // Only the account index is restored from saved state; the tab comes from preferences.
        if(savedInstanceState != null) {
            acc_index = savedInstanceState.getInt("ACCOUNT_INDEX", 0);
        }

        callDoBack = new BackFuncCallBack();
    }

    public static boolean popbackstackTag;
    /**
     * Runs on every view creation. The first time, it inflates the pager layout and builds the
     * tabs. Later calls find viewPager already set. They only rebuild the action bar view and
     * rebind its buttons to the existing tabs, then return the stored mainLayout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // 設置可下單
        function.setBottomMenuEnable(true);
        View mView = inflater.inflate(R.layout.fragment_accounts_actionbar_v2, container, false);
        ImageView backBtn = (ImageView) mView.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callDoBack.doBack();
            }
        });
        accountInfo = (AutoResizeTextView) mView.findViewById(R.id.accountInfo);
        accountInfoType = (TextView) mView.findViewById(R.id.accountInfo_type);

        LinearLayout accountInfoLayout = (LinearLayout) mView.findViewById(R.id.accountInfo_linearlayout);
        accountInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectAccountsDialog();
            }
        });

        acc_list = group.getUserAccount(activity, accountType);
        // With a single account there is nothing to choose, so the account area loses its
        // highlight and its click listener.
        if(acc_list.length == 1){
            accountInfoLayout.setBackgroundColor(Color.TRANSPARENT);
            accountInfoLayout.setOnClickListener(null);
        }
        refreshBtn = (ImageView) mView.findViewById(R.id.refreshBtn);
        filterBtn = (ImageView)mView.findViewById(R.id.filterBtn);
        iv_menu = (TextView) mView.findViewById(R.id.iv_order_menu);
        iv_menu.setVisibility(View.VISIBLE);

        // Menu visibility is decided in order. The FORCE_DISABLE_ORDERBOX setting hides it first.
        // A disabled order-setup flag for one product ID hides it next. Only otherwise is it shown
        // with the setup popup listener.
        if(configProperties.getProperty("FORCE_DISABLE_ORDERBOX", "N").equals("Y")){
            // 設定檔只要把FORCE_DISABLE_ORDERBOX打開就直接不顯示
            iv_menu.setVisibility(View.GONE);
        }
        else if(!accInfo.getORDER_SETUP_FLAG() && accInfo.getTPProdID().equals("TCB")){
            // 選項設定：只要設定成不顯示，就將order_menu消失。
            iv_menu.setVisibility(View.GONE);
        }else{
            iv_menu.setVisibility(View.VISIBLE);
            iv_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second tap while the setup popup is open does nothing, so only one
                    // Order_setup is showing at a time.
                    if (orderSetup != null && orderSetup.isShow()) {
                        return;
                    }
                    CommonUtility.hiddenKeyboard(activity);
                    orderSetup = new Order_setup(activity);
                    orderSetup.setOrderView(true);
                    orderSetup.showAsDropDown(mainLayout);
                    orderSetup.setListener(new Order_setup.Listener() {
                        @Override
                        public void dismiss() {
                            oss = new OrderBoxV2(activity, accInfo.getTPProdID());
                        }
                    });
                }
            });
        }

        getActionBarCompat().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBarCompat().setCustomView(mView);

        // Reuse path: the pager already exists, so the account text is refreshed and the refresh
        // and filter buttons are bound to the remembered tab.
        if (viewPager != null) {
            setDefaultAccountText();
            refreshBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ((WebViewFragment) pagerAdapter.getItem(recordUserLastTab)).reloadView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            filterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((WebViewFragment)pagerAdapter.getItem(recordUserLastTab)).getFilterView();
                }
            });

            // An order page at the remembered tab gets the menu back and onTickRow(null). A web
            // tab gets the refresh button, and a filter button only when it has filter content. It
            // is also handed the order pages' account views.
            if(pagerAdapter.getItem(recordUserLastTab) instanceof BaseTrade){
                iv_menu.setVisibility(View.VISIBLE);
                ((BaseTrade)pagerAdapter.getItem(recordUserLastTab)).onTickRow(null);
            }
            else{
                refreshBtn.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(((WebViewFragment)pagerAdapter.getItem(recordUserLastTab)).getFilterContext())) {
                    filterBtn.setVisibility(View.GONE);
                }
                else {
                    filterBtn.setVisibility(View.VISIBLE);
                }
                iv_menu.setVisibility(View.GONE);
                TextView TradeAccountView = null;
                if (SecCurrentOrderView != null) {
                    TradeAccountView = SecCurrentOrderView.accountTitleView;
                }
                ((WebViewFragment) fragments.get(recordUserLastTab)).setAccountUI(mainTrade.accountTitleView, TradeAccountView, accountInfo);
                // Code 1 is ACTIVE_BACK_RELOAD. Two seconds later, the web tab's filter map
                // receives the current ID, branch, account and password, and the tab reloads.
                handler.sendEmptyMessageDelayed(1,2000);
            }

            return mainLayout;
        }

        // First creation: the tabs, titles and adapter are built once and kept in fields for the
        // reuse path.
        mainLayout = inflater.inflate(R.layout.fragment_new_order_frame, container, false);
        viewPager = (DratetoViewPager) mainLayout.findViewById(R.id.viewpager);
        fragments = new SparseArray<Fragment>();
        titles = new ArrayList<String>();

        {
            createOrderFrameTitleAndView();
            pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), fragments, titles);

            viewPager.setAdapter(pagerAdapter);
            // The offscreen limit equals the tab count, so paging does not tear down any tab's
            // view and web pages keep their state.
            viewPager.setOffscreenPageLimit(fragments.size());

            PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) mainLayout.findViewById(R.id.tabs);

            // Taps and swipes both go through changeTab; isTabClicked records which of the two
            // happened last.
            tabs.setOnTabListener(new PagerSlidingTabStrip.TabClickListener() {
                @Override
                public void onTabClick(int position) {
                    changeTab(position);
                    // 顯示視窗後不自動跳出鍵盤
                    TPUtil.hideKeyboard(activity);
                    isTabClicked = true;
                }
            });
            tabs.setViewPager(viewPager);
            tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    changeTab(position); // 變動Fragment
                    // 顯示視窗後不自動跳出鍵盤
                    TPUtil.hideKeyboard(activity);
                    isTabClicked = false;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Opening tab priority is as follows. A passed ActiveMessage is replayed as an order
            // or deal alert after 500 ms. With no remembered tab, the FOOption kind opens the
            // option page. Also with no remembered tab, a TitleKey opens its matching tab after
            // 500 ms. Otherwise the remembered tab is restored.
            if (getArguments().containsKey("ActiveMessage")) {
                ActiveMessage activeMessage = (ActiveMessage) getArguments().getParcelable("ActiveMessage");
                if (activeMessage != null) {

                    // Marking it as a user click is what lets onMsgAlert act on it.
                    activeMessage.setIsUserClick(true);

                    if (activeMessage.isOrder()) {
                        handler.sendMessageDelayed(handler.obtainMessage(HANDLER_MSG_ALERT_ORDER, activeMessage), 500);
                    } else if (activeMessage.isDeal()) {
                        handler.sendMessageDelayed(handler.obtainMessage(HANDLER_MSG_ALERT_DEAL, activeMessage), 500);
                    }
                }
            }
            else if(recordUserLastTab == 0 && orderType == OrderType.FOOption) {
                changeTab(1);
            }
            else if(recordUserLastTab == 0 && !TextUtils.isEmpty(pageKeyCode)) {
                // 單次造訪的tab代碼
                handler.sendMessageDelayed(handler.obtainMessage(HANDLER_DELAY_CHANGETAB, getTitleIndex(pageKeyCode)), 500);
            }
            else {
                // recordUserLastTab is reset to 0 first, so changeTab sees a move away from tab 0
                // and runs its full setup for the remembered tab. The order page at tab 0 needs no
                // teardown, so nothing is lost.
                int lastTab = recordUserLastTab;
                recordUserLastTab = 0;
                changeTab(lastTab);
            }
        }

        // Set after the tabs exist. When no account was mapped for this type,
        // setDefaultAccountText also maps the first one.
        setDefaultAccountText();
        return mainLayout;
    }

    /**
     * Failure path for a TP reply. The pending query selection is cleared and the progress dialog
     * closed before the server message is shown, so the screen is not left waiting.
     */
    private void callbackFailHandle(String message) {
        group.getQuerySelectData().clear();
        TPLib.TLHelper.stopProgressDialog();
        showSimpleAlertDialog(message);
    }

    /**
     * Carries an alert through the handler. reload is raised only for RELOAD actions, and the 99
     * case passes it on to the tab's setRELOAD.
     */
    class AlertMsgObj {
        String message;
        String type;
        boolean reload;

        public AlertMsgObj(String message, String type) {
            this.message = message;
            this.type = type;
            this.reload = false;
        }
    }

    /**
     * Reloads the current web tab at once and schedules STOPPROGRESS 4.5 s later to end its
     * spinner. It then shows the message as HTML. Tapping OK also cancels a pending pop-message
     * reload when pop messages are enabled.
     */
    private void AlertDialog(String message, String type) {
        ((WebViewFragment) fragments.get(recordUserLastTab)).reloadView();
        handler.sendEmptyMessageDelayed(STOPPROGRESS, 4500);
        new AlertDialog.Builder(activity)
                .setTitle(accInfo.getMessage("MSG_NOTIFICATION"))
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (accInfo.isACTIVE_POP_MSG()) {
                            stopActiveMsgReload();
                        }
                        if (!refresh_flag) {
                            refresh_flag = false;
                        } else {
                            dialog.dismiss();
                        }
                    }
                })
                .show();
    }

    /**
     * Reply handler for commands published with this fragment; success needs both gatewayCode and
     * peterCode to be 0. A successful reply is checked in order: missing data, a message with its
     * action, a confirm dialog, the pending flags, and finally storing the data and posting
     * RE_QUERY and GET_VIEW. A failure clears the flags and shows the server message. UI work goes
     * through the handler or runOnUiThread.
     */
    @Override
    public void callback(TPTelegramData tpData) {
        if (tpData.gatewayCode == 0 && tpData.peterCode == 0) {
            TPLib.TLHelper.stopProgressDialog();
            AccountsObject parcelableData = (AccountsObject) tpData.tp;
            if (parcelableData == null) {
                // A toast reports the empty reply, and the progress is stopped.
                Toast.makeText(activity, "無資料回傳!!", Toast.LENGTH_SHORT).show();
                stopWebViewProgress();
                return;
            }
            // Set for W8001 and WBNK replies that carry a message. After the message is handled
            // the reply goes no further, so no confirm dialog or view rebuild follows.
            boolean needResumeNewSearch = false;
            if (!TextUtils.isEmpty(parcelableData.getMSG())) {
                if (tpData.parse_funcID.startsWith("W8001") || tpData.parse_funcID.startsWith("WBNK")) {
                    needResumeNewSearch = true;
                }
                // A message without an action is shown and ends the reply. For W2801, the current
                // tab's own command is also sent again, refreshing that tab after the message.
                if (parcelableData.getMSGACT() == null) {
                    if (tpData.parse_funcID.startsWith("W2801")) {
                        showSimpleAlertDialog(parcelableData.getMSG());
                        sendSubPageCommand(((WebViewFragment) fragments.get(recordUserLastTab)).getPageInfo().command, null, false);
                        return;
                    } else {
                        showSimpleAlertDialog(parcelableData.getMSG());
                        stopWebViewProgress();
                        return;
                    }
                } else {
                    // A RELOAD action marks the tab for reload. When pop messages are on and CODE
                    // is not "-1", the text goes to the activity's pop-message feed through code
                    // 99. Otherwise it goes to the alert dialog after 100 ms.
                    if (parcelableData.getMSGACT().endsWith("RELOAD")) {
                        ((WebViewFragment) fragments.get(recordUserLastTab)).setRELOAD(true);
                        AlertMsgObj alert_msg_obj = new AlertMsgObj(parcelableData.getMSG(), "RELOAD");
                        alert_msg_obj.reload = true;
                        if (accInfo.isACTIVE_POP_MSG() && !"-1".equals(parcelableData.getCODE())) {
                            handler.sendMessage(handler.obtainMessage(99, alert_msg_obj));
                        } else {
                            handler.sendMessageDelayed(handler.obtainMessage(ALERT_DIALOG_MSG, alert_msg_obj), 100);
                        }
                        return;

                    } else if (parcelableData.getMSGACT().startsWith("@")) {
                        showSimpleAlertDialog(parcelableData.getMSG());
                        String link_key = parcelableData.getMSGACT();
                        String tp_command = parcelableData.getLink_Func().get(link_key);
                        sendSubPageCommand(tp_command, null, false);
                    }

                    if(needResumeNewSearch){
                        stopWebViewProgress();
                    }
                }

                if (needResumeNewSearch) {
                    return;
                }
            }
            // A DLG list takes precedence over the normal view update: the confirm dialog is built
            // through the handler and nothing else follows.
            if (parcelableData.getDLG() != null) {
                handler.sendMessage(handler.obtainMessage(SHOW_DLG, parcelableData));
                stopWebViewProgress();
                return;
            }

            if (isReQuery) {
                ((WebViewFragment) fragments.get(recordUserLastTab)).clearQueue();
                isReQuery = false;
            }

            if (isMsgAlert) {
                ((WebViewFragment) fragments.get(recordUserLastTab)).setRELOAD(true);
                isMsgAlert = false;
                refresh_flag = true;
            }

            // These function IDs get a generic done alert when the server sent no message. The
            // W2001, W2002, W2011 and W2012 subset also marks the tab for reload.
            if (tpData.parse_funcID.startsWith("W2001") || tpData.parse_funcID.startsWith("W2002") || tpData.parse_funcID.startsWith("W2011") ||
                    tpData.parse_funcID.startsWith("W2012") || tpData.parse_funcID.startsWith("W1801") || tpData.parse_funcID.startsWith("W2801")) {
                if (parcelableData.getMSG() == null) {
                    showSimpleAlertDialog(ACCInfo.getMessage("A_DONE"));
                }
            }
            if (tpData.parse_funcID.startsWith("W2012") || tpData.parse_funcID.startsWith("W2011") || tpData.parse_funcID.startsWith("W2001") || tpData.parse_funcID.startsWith("W2002")) {
                ((WebViewFragment) fragments.get(recordUserLastTab)).setRELOAD(true);
            }
            // 放置WebView的資料
            mWebViewData = parcelableData;
            // For a tab that keeps its page, RE_QUERY is posted ahead of GET_VIEW, so the handler
            // resends the tab's command before rebuilding the view.
            if (((WebViewFragment) fragments.get(recordUserLastTab)).isKeepPage()) {
                handler.sendEmptyMessage(RE_QUERY);
            }
            handler.sendEmptyMessage(GET_VIEW);


        } else {
            // clearFlag drops isReQuery and isMsgAlert, so a failed reply does not leave them set
            // for the next one.
            clearFlag();
            callbackFailHandle(tpData.message);
        }
        stopWebViewProgress();
    }

    private void clearFlag() {
        isReQuery = false;
        isMsgAlert = false;
    }

    /**
     * Posted to the UI thread so reply callbacks can call it. Only tabs past OrderViewNumber are
     * web tabs with a progress indicator, so order pages are skipped.
     */
    private void stopWebViewProgress() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recordUserLastTab > OrderViewNumber) {
                    ((WebViewFragment) fragments.get(recordUserLastTab)).stopProgress();
                }
            }
        });
    }

    /**
     * Starts at -1 and becomes 1 once a web view publishes through onPublishTPCommand. From then
     * on, sendSubPageCommand stops showing its own progress dialog.
     */
    private int nowBtn;
    private boolean isMulti = false;

    private void preapareQueryDialog() {
    }

    /**
     * Passes web-view query requests to the account query dialog held in the dialog field.
     */
    private void executeQuery(String condition, String date_from, String date_to, String forword) {
        dialog.executeQuery(condition, date_from, date_to, forword);
    }

    /**
     * Given to every web tab. It turns page requests into TP commands, tab switches, popups and
     * function events on this frame.
     */
    public class MyAccountWebViewCallback implements AccountWebView.AccountWebViewCallback {

        private Activity activity;
        private IFunction function;

        public MyAccountWebViewCallback(Activity activity, IFunction function) {
            this.activity = activity;
            this.function = function;
        }

        /**
         * nowBtn is set to 1 before sending, so sendSubPageCommand skips its progress dialog for
         * these requests whatever progressText holds.
         */
        @Override
        public boolean onPublishTPCommand(String pageCommand, String progressText) {
            nowBtn = 1;
            if (progressText == null) {
                return sendSubPageCommand(pageCommand, null, false);
            } else {
                return sendSubPageCommand(pageCommand, progressText, true);
            }
        }

        /**
         * Lets popups label themselves with the showing tab's title and the account text.
         */
        public String getPopUpWindowTitle() {
            return pagerAdapter.getPageTitle(recordUserLastTab).toString();
        }
        public String getPopUpWindowAccount() {
            return accountInfo.getText().toString();
        }

        /**
         * 處理WebView的導頁功能
         */
        @Override
        public void onForward(ForwardId forwardId, Object itemObject) {
            /// WebView發給交易轉tab至完整下單
            if (forwardId == ForwardId.StockOrder || forwardId == ForwardId.SubBrokerageOrder
                    || forwardId == ForwardId.OverseasFuturesOrder) {// 列表內點交易時
                // In the ODD kind, tab 0 is the odd-lot page, so a stock order goes to a new
                // SO_Order screen with the row as SODATA. Other kinds fill tab 0 with the row and
                // switch to it.
                if (orderType == OrderType.ODD) {
                    Bundle args = new Bundle();
                    Bundle config = new Bundle();
                    args.putString("FunctionType", "EventManager");
                    args.putString("FunctionEvent", "SO_Order");
                    config.putStringArray("SODATA", (String[])itemObject);
                    config.putBoolean("Back", false);
                    args.putBundle("Config", config);
                    function.doFunctionEvent(args);
                } else {
                    mainTrade.onTickRow((String[]) itemObject);
                    changeTab(0);
                }
            } else if (forwardId == ForwardId.FuturesOptionsOrder) {
                // itemObject must be a String array of at least five entries. An empty fifth entry
                // selects the futures page at tab 0; anything else selects the option page at tab
                // 1.
                String[] sdata = (String[]) itemObject;
                if (TextUtils.isEmpty(sdata[4])) {
                    mainTrade.onTickRow(sdata);
                    changeTab(0);
                } else {
                    SecCurrentOrderView.onTickRow(sdata);
                    changeTab(1);
                }
            } else if (forwardId == ForwardId.OddLotOrder) {
                // Mirror of the stock case: the ODD kind fills its own tab 0, and other kinds open
                // an ODDLOT_Order screen with the row as ODDDATA.
                if (orderType == OrderType.ODD) {
                    mainTrade.onTickRow((String[]) itemObject);
                    changeTab(0);
                } else {
                    Bundle args = new Bundle();
                    Bundle config = new Bundle();
                    args.putString("FunctionType", "EventManager");
                    args.putString("FunctionEvent", "ODDLOT_Order");
                    config.putStringArray("ODDDATA", (String[])itemObject);
                    config.putBoolean("Back", false);
                    args.putBundle("Config", config);
                    function.doFunctionEvent(args);
                }
            } else {
                // Any other forward carries a stock code string. A quote query is sent to market
                // S, and each parsed item is posted as HANDLER_POPUPWINDOW so the action sheet
                // opens through the handler.
                String stkCode = (String) itemObject;
                // send telegram
                PublishTelegram publisher = PublishTelegram.getInstance();
                String stkKey = FunctionTelegram.getInstance().getSTK(stkCode);
                String marketType = "S";
                publisher.send(marketType, stkKey, new ICallback() {
                    @Override
                    public void callback(TelegramData data) {
                        if (data.peterCode == 0 && data.gatewayCode == 0) {
                            STKItemArray sb = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content));
                            for (int i = 0; i < sb.list.size(); i++) {
                                Message message = Message.obtain();
                                message.obj = sb.list.get(i);
                                message.what = HANDLER_POPUPWINDOW;
                                handler.sendMessage(message);
                            }
                        }
                    }

                    @Override
                    public void callbackTimeout() {
                        ToastUtility.showMessage(activity, "伺服器回應逾時。");
                    }
                });
            }
        }

        @Override
        public void onChangeSOSTOCK(String[] data) {

        }

        @Override
        public void onChangeEOSTOCK(String[] data) {

        }

        @Override
        public void dialPhone(String phoneNumber) {

        }

        @Override
        public void do$Action(String pageCommand) {

        }

        @Override
        public void doTpCommandAction(String type) {

        }

        @Override
        public void showMenuFeatures(String customID) {

        }

        @Override
        public void showNewWebPage(String[] root) {

        }

        @Override
        public boolean onPublishTPCommand(String title, byte[] content, String message, String memo) {
            TPCommandParameter p = new TPCommandParameter(title, message, memo);
            p.photoContent = content;
            return onPublishTPCommand(p);
        }

        @Override
        public boolean onPublishTPCommand(TPCommandParameter p) {
            return sendSubPageCommand(p.command, p.message, p.message != null);
        }

        @Override
        public void sendTelegramCommand(TPCommandParameter p) {

        }

        @Override
        public void onSendEddaTelegram(String stkID, IWebViewClientTelegram clientTelegram) {

        }

        @Override
        public void onSendScanTelegram(String d, IWebViewClientTelegram webViewClientTelegram) {

        }

        @Override
        public void executeQuery(String condition, String date_from, String date_to, String forword) {
            NewOrderFrame.this.executeQuery(condition, date_from, date_to, forword);
        }

        private String currentIdCode = null;
        private STKItem stkItem;

        @Override
        public void onExitApp() {
            getFragmentManager().popBackStack();
        }

        @Override
        public void showSOActionPopUpWindow(String[] strings, List<View> l, String[] pl, Boolean showText) {
            // Used only with the new account popup. The manager singleton is set up with this
            // frame as listener, the first account string as user name, and the main layout as
            // parent.
            if (accInfo.isNewAccountPopupWindow()) {
                newAccountPopupWindowManager = NewAccountPopupWindowManager.getInstance();
                newAccountPopupWindowManager.setNewAccountPopupWindowListener(NewOrderFrame.this);
                newAccountPopupWindowManager.initView(activity, strings, pl);
                newAccountPopupWindowManager.setUserShowName(acc_list[0]);
                newAccountPopupWindowManager.setParent(mainLayout);
                newAccountPopupWindowManager.showNewAccountPopupWindow();
            }
        }

        @Override
        public void getStkSOActionPopUpWindow(String[] strings) {
            // currentIdCode is cleared first, so a failed lookup leaves no code from the previous
            // row.
            currentIdCode = null;
            String idCode = "";
            // Under the new popup, the product code comes from column 6, with ".OD" appended when
            // column 16 contains the marker text tested here. Otherwise it comes from column 1.
            // For example, column 6 "1234" with that marker gives the query key "1234.OD".
            if (accInfo.isNewAccountPopupWindow()) {
                if (!TextUtils.isEmpty(strings[16]) && strings[16].contains("盤中")) {
                    idCode = strings[6] + ".OD";
                } else {
                    idCode = strings[6];
                }
            } else {
                idCode = strings[1];
            }
            // send telegram
            PublishTelegram publisher = PublishTelegram.getInstance();
            // The server name is derived from the code itself, unlike the quote queries in
            // onForward and setDialogListener, which send to market S.
            String marketType = publisher.getServerName(idCode, true);
            String stkKey = FunctionTelegram.getInstance().getSTKFull(idCode);
            publisher.send(marketType, stkKey, new ICallback() {
                @Override
                public void callback(TelegramData data) {
                    if (data.isSuccess()) {
                        // Only a GETSTK reply is parsed; any other function ID shows a not-found
                        // dialog.
                        if ("GETSTK".equals(TPParse.parseTelegram(activity, data).funcID)) {
                            STKItemArray array = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(data.content));
                            STKItem tmpStkItem = array.list.get(0);

                            // A null item reports the product as unavailable instead of an error text.
                            if (tmpStkItem == null || tmpStkItem.error != null) {
                                handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, tmpStkItem == null ? accInfo.getMessage("O_STOCK_UNAVAILBLE") : tmpStkItem.error));
                                return;
                            } else if (tmpStkItem.marketType == null || tmpStkItem.type == null || tmpStkItem.type.equals("ZZ")) {
                                handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, accInfo.getMessage("O_STOCK_UNAVAILBLE")));
                                return;
                            } else {
                                // The accepted item is kept. It is then either given to the popup
                                // manager or, in the old popup mode, announced through
                                // BEST_FIVE_SETUP.
                                stkItem = tmpStkItem;
                                currentIdCode = stkItem.code;

                                if (accInfo.isNewAccountPopupWindow()) {
                                    if (newAccountPopupWindowManager != null) {
                                        newAccountPopupWindowManager.setStkItem(stkItem);
                                    }
                                } else {
                                    handler.sendEmptyMessage(BEST_FIVE_SETUP);
                                }

                            }
                        } else {
                            handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, "查無此商品!"));
                        }
                    } else {
                        handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, data.message));
                    }
                }

                @Override
                public void callbackTimeout() {
                    // A timeout, a failed send and a rejected item each end as a SHOW_DIALOG
                    // message, which the handler turns into a one-button alert.
                    handler.sendMessage(handler.obtainMessage(SHOW_DIALOG, "發送帳務電文逾時!"));
                }
            });
        }

        @Override
        public View addChangeSOStock(String[] buttonName) {
            return null;
        }
    }

    /**
     * 處理切換Tab
     */
    private void changeTab(int position) {
        // Selecting the tab already recorded is a no-op. Because of this, the initial changeTab(0)
        // in onCreateView does nothing when recordUserLastTab is already 0, and the order-page
        // buttons keep their layout state. A position of -1 (no matching tab) is ignored too.
        if(recordUserLastTab == position || position < 0) {
            return;
        }
        // Leaving a web tab: its push registration is dropped and focusView(0) is called on it
        // before the index moves.
        if(recordUserLastTab > OrderViewNumber)
            ((WebViewFragment) fragments.get(recordUserLastTab)).disregestpush();

        if (fragments.get(recordUserLastTab) instanceof WebViewFragment) {

            ((WebViewFragment) fragments.get(recordUserLastTab)).focusView(0);
        }

        // The field is updated before the pager moves. If the pager's page-change callback
        // re-enters changeTab, it returns at the guard.
        recordUserLastTab = position;
        viewPager.setCurrentItem(position); // 變動Fragment
        // For a web tab, the refresh and filter buttons are rebound to this position on every
        // switch. The filter button shows only when the page has filter content. The order menu is
        // hidden, and the order pages' account views are handed to the tab.
        if (position > OrderViewNumber) {
            ((WebViewFragment) pagerAdapter.getItem(position)).setActivation();
            refreshBtn.setVisibility(View.VISIBLE);
            refreshBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ((WebViewFragment) pagerAdapter.getItem(position)).reloadView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            ((WebViewFragment) pagerAdapter.getItem(position)).setFilterBtn(filterBtn);
            if (TextUtils.isEmpty(((WebViewFragment)pagerAdapter.getItem(position)).getFilterContext())) {
                filterBtn.setVisibility(View.GONE);
            }
            else {
                filterBtn.setVisibility(View.VISIBLE);
            }
            filterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((WebViewFragment)pagerAdapter.getItem(position)).getFilterView();
                }
            });
            iv_menu.setVisibility(View.GONE);

            TextView TradeAccountView = null;
            if (SecCurrentOrderView != null) {
                TradeAccountView = SecCurrentOrderView.accountTitleView;
            }
            ((WebViewFragment) fragments.get(recordUserLastTab)).setAccountUI(mainTrade.accountTitleView, TradeAccountView, accountInfo);
        } else {
            // Order pages have no refresh or filter action, so those buttons hide and the order
            // menu returns.
            refreshBtn.setVisibility(View.GONE);
            filterBtn.setVisibility(View.GONE);
            iv_menu.setVisibility(View.VISIBLE);
        }
        // A web tab that already has a WebView reloads its page on every switch to it.
        if (position > OrderViewNumber) {
            if(((WebViewFragment) fragments.get(recordUserLastTab)).getWebView() != null)
                ((WebViewFragment) fragments.get(recordUserLastTab)).reloadView(); // 重新Load頁面
        }
    }

    protected OrderType orderType = OrderType.SO; // 預設就是 SO Order

    /**
     * 依交易模式建立預設的下單畫面
     */
    protected void createTradeInstance() {
        // mainTrade normally already comes from the activity, so this branch picks a class by
        // tradeMode only when that call gave null. Mode 4 has classes only for SO and ODD. When
        // mainTrade is already set, the ODD kind replaces it with OddLotTrade.
        if (mainTrade == null) {
            if (CommonInfo.tradeMode == 1) {
                mainTrade = (BaseTrade) new SoTrade();
            } else if (CommonInfo.tradeMode == 2) {
                mainTrade = (BaseTrade) new SoTradeV2();
            } else if(CommonInfo.tradeMode == 3){
                mainTrade = (BaseTrade) new SoTradeV3();
            } else if(CommonInfo.tradeMode == 4){
                if (orderType == OrderType.SO){
                    mainTrade = (BaseTrade) new SoTradeV4();
                } else if (orderType == OrderType.ODD) {
                    mainTrade = (BaseTrade) new OddLotTrade();
                }
            }
        } else if (orderType == OrderType.ODD) {
            mainTrade = (BaseTrade) new OddLotTrade();
        }
    }
    /**
     * Account bar caption, set per kind in createOrderFrameTitleAndView and shown by
     * setDefaultAccountText.
     */
    private String titleName = "證券";
    /**
     * Stays 0 unless a second order page exists, as in the FO kinds, where it becomes 1. Tabs
     * above it are WebViewFragments, and the casts throughout rely on that.
     */
    private int OrderViewNumber = 0; // 最後一個下單頁的索引

    @Override
    public void alterStock(View orderView, String[] tickData) {
        ((WebViewFragment) fragments.get(recordUserLastTab)).doAlterSTOCK(orderView, tickData);
    }

    @Override
    public void changePrice(Context context, View orderView, String[] tickData) {
        ((WebViewFragment) fragments.get(recordUserLastTab)).doChangeSOStock(activity, orderView, tickData);
    }

    @Override
    public void deleteStock(String[] tickData, View orderView) {
        ((WebViewFragment) fragments.get(recordUserLastTab)).startDeleteStock(tickData, orderView);
    }

    @Override
    public void doCheckPWDInput(View orderView, String password, boolean checked) {
        ((WebViewFragment) fragments.get(recordUserLastTab)).checkPWDInput(orderView, password, checked);
    }

    private boolean isQRYGSTK = false;

    /**
     * Picks the account to show from the one last mapped for accountType. For example, an unhidden
     * list [A, B, C] with B last mapped gives acc_index 1 and shows B. If the mapped account is
     * not in the list, the group's selected index is used, or 0 when that throws. With nothing
     * mapped, the first entry is used and mapped, so the list must be non-empty on those paths.
     */
    private void setDefaultAccountText() {
        if (userDetailList == null) {
            userDetailList = group.getTotalUnhideenAccountList(activity, accountType);
        }

        UserDetailInfo dd = group.getLastMapAccount(accountType);
        UserDetailInfo info = null;
        if (dd != null) {
            boolean tag = false;
            acc_index = 0;
            for (UserDetailInfo item : userDetailList) {
                if (item.isEqual(dd)) {
                    tag = true;
                    break;
                }
                acc_index++;
            }

            if (!tag) {
                try {
                    acc_index = group.getSelectedAccountIndex(activity, accountType);
                } catch (Exception e) {
                    e.printStackTrace();
                    acc_index = 0;
                }
                info = userDetailList.get(acc_index);
            } else {
                info = dd;
            }
        } else {
            acc_index = 0;
            info = userDetailList.get(0);
            group.mapCurrentAccount(accountType, info);
        }


        if (info != null) {
            accountInfoType.setText(titleName);
            accountInfoType.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
            // The caption shows titleName, and the line shows the bid account and user name fitted
            // to the view's current width.
            UICalculator.setAutoText(NewOrderFrame.this.accountInfo, info.getUserBidAc() + " " + info.getUSERNAME(), accountInfo.getWidth(), (int) UICalculator.getRatioWidth(activity, 16));
        } else {
            accountInfo.setText("無此類型帳號");
        }
    }

    /**
     * The three lists are reloaded on each open, so the dialog and ItemClickListener index the
     * same, current data.
     */
    private void showSelectAccountsDialog() {
        // get account list

        acc_list = group.getUserAccount(activity, accountType);
        acc_list_show = group.getUserAccountName(activity, accountType);

        userDetailList = group.getTotalUnhideenAccountList(activity, accountType);

        if (acc_list == null || acc_list.length <= 0)
            return;

        SelectAccountsDialog.Builder builder = new SelectAccountsDialog.Builder(activity);
        builder.setTitle("請選擇");
        builder.setItems(acc_list_show, ItemClickListener);

        mSelectAccountsDialog = (SelectAccountsDialog) builder.create();
        mSelectAccountsDialog.show();
    }
    @Override
    public boolean isAccountsDetailPage() {
        return true;
    }

    public void setWebCommand(String[] command) {

    }

    @Override
    public void onMsgAlertImmediately(ActiveType activeType, Object activeMessage) {

    }

    @Override
    public void callbackTimeout(String funcID, String message) {

    }

    @Override
    public void onActiveMessageReload(String type, String account, String message, Object activeMessage) {

    }

    @Override
    public void onPublishCommandFail(String command, String message, int code, boolean showDialog) {

    }

    /**
     * Points the screen at the account named in a pushed message. account_id is matched against
     * acc_list with dashes removed, so "123-4567" matches "1234567"; with no match, acc_index
     * keeps its earlier value. The current tab must be a web tab with a WebView, because its
     * filter map gets the new ID, branch, account and password before it reloads.
     */
    private void setAccountsTitle(String account_id) {

        acc_list = group.getUserAccount(activity, accountType);
        acc_list_show = group.getUserAccountName(activity, accountType);
        if (userDetailList == null) {
            userDetailList = group.getTotalUnhideenAccountList(activity, accountType);
        }

        for (int i = 0; i < acc_list.length; i++) {
            String account = acc_list[i].replace("-", "");
            if (TextUtils.equals(account_id, account)) {
                acc_index = i;
                String[] _account = acc_list[i].split("-");
                break;
            }
        }


        // The user info is mapped to the chosen account first, because the title and filter values
        // below are read back from it.
        userInfo.mapAccount(userDetailList.get(acc_index));

        String accountID = acc_list[acc_index];
        String name = acc_list_show[acc_index];

        // update title
        mainTrade.accountTitleView.setText(name);
        mainTrade.accountTitleView.setTag(accountID);
        if (SecCurrentOrderView != null) {
           SecCurrentOrderView.accountTitleView.setText(name);
           SecCurrentOrderView.accountTitleView.setTag(accountID);
        }

        // set account info

        UICalculator.setAutoText(accountInfo, userInfo.getCurrentAccount(accountType).getUserBidAc(), accountInfo.getWidth(), (int) UICalculator.getRatioWidth(activity, 16));

        // 查詢動作修改account與自定義帳號
        HashMap filterResult = ((WebViewFragment) fragments.get(recordUserLastTab)).getWebView().getFilterResult();
        filterResult.put("IDNO", group.getMapUserInfo().getID());
        filterResult.put("BID", group.getMapUserInfo().getCurrentAccount(accountType).getBID());
        filterResult.put("ACC", group.getMapUserInfo().getCurrentAccount(accountType).getAC());
        filterResult.put("PWD", group.getMapUserInfo().getPWD());

        ((WebViewFragment) fragments.get(recordUserLastTab)).reloadView();
    }

    /**
     * position indexes acc_list, acc_list_show and userDetailList alike, so all three must list
     * accounts in the same order. Each acc_list entry must contain a dash, because both split
     * parts are passed to mapUser.
     */
    private AdapterView.OnItemClickListener ItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            acc_index = position;
            String[] _acc_id = acc_list[acc_index].split("-");

            group.mapUser(accountType, _acc_id[0], _acc_id[1]);
            userInfo.mapAccount(userDetailList.get(position));

            String accountID = acc_list[acc_index];
            String name = acc_list_show[acc_index];

            // update title
            mainTrade.accountTitleView.setText(name);
            mainTrade.accountTitleView.setTag(accountID);

            if (SecCurrentOrderView != null) {
                SecCurrentOrderView.accountTitleView.setText(name);
                SecCurrentOrderView.accountTitleView.setTag(accountID);
            }
            // set account info
            UICalculator.setAutoText(NewOrderFrame.this.accountInfo, name, accountInfo.getWidth(), (int) UICalculator.getRatioWidth(activity, 16));
            if (mSelectAccountsDialog != null)
                mSelectAccountsDialog.dismiss();

            // 查詢動作修改account與自定義帳號
            if (recordUserLastTab > OrderViewNumber) {
                HashMap filterResult = ((WebViewFragment) fragments.get(recordUserLastTab)).getWebView().getFilterResult();
                filterResult.put("IDNO", group.getMapUserInfo().getID());
                filterResult.put("BID", group.getMapUserInfo().getCurrentAccount(accountType).getBID());
                filterResult.put("ACC", group.getMapUserInfo().getCurrentAccount(accountType).getAC());
                filterResult.put("PWD", group.getMapUserInfo().getPWD());
                ((WebViewFragment) fragments.get(recordUserLastTab)).reloadView();
            }
        }
    };


    /**
     * More handler codes; 1 is also the literal sent from onCreateView's reuse path.
     */
    private final int ACTIVE_BACK_RELOAD = 1;
    private final int HANDLER_POPUPWINDOW = 2;
    private final int HANDLER_MSG_ALERT_ORDER = 3;
    private final int HANDLER_MSG_ALERT_DEAL = 4;
    private final int HANDLER_DELAY_CHANGETAB = 5;
    private final int SHOW_DIALOG = 6;
    private final int CHANGE_SO_STOCK = 7;
    private final int BEST_FIVE_SETUP = 8;

    /**
     * 處理Thread的控制
     */
    private Handler handler = new Handler() {
        // Bound to the looper of the thread that constructs this fragment. Reply and telegram
        // callbacks post here so dialogs and view changes run on that thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Puts the current credentials into the web tab's filter map and reloads it; order
                // tabs are left alone.
                case ACTIVE_BACK_RELOAD:
                    if (recordUserLastTab > OrderViewNumber) {
                        HashMap filterResult = ((WebViewFragment) fragments.get(recordUserLastTab)).getWebView().getFilterResult();
                        filterResult.put("IDNO", group.getMapUserInfo().getID());
                        filterResult.put("BID", group.getMapUserInfo().getCurrentAccount(accountType).getBID());
                        filterResult.put("ACC", group.getMapUserInfo().getCurrentAccount(accountType).getAC());
                        filterResult.put("PWD", group.getMapUserInfo().getPWD());
                        ((WebViewFragment) fragments.get(recordUserLastTab)).reloadView();
                    }
                    break;
                // Resends the current tab's command. pageCommand keeps the full text, while the
                // sent copy loses everything up to "]" and then up to "}". For "[K]{L}W2001X" the
                // sent command is "W2001X". The reply runs through callback again.
                case RE_QUERY:
                    String command = ((WebViewFragment) fragments.get(recordUserLastTab)).getPageInfo().command;
                    pageCommand = new String(command);
                    if (command.indexOf("]") != -1) {
                        command = command.substring(command.indexOf("]") + 1);
                    }
                    if (command.indexOf("}") != -1) {
                        command = command.substring(command.indexOf("}") + 1);
                    }
                    ((WebViewFragment) fragments.get(recordUserLastTab)).setRELOAD(true);
                    TPLib.TLHelper.publishTPCommand(NewOrderFrame.this, command);
                    TPLib.TLHelper.showProgressDialog("重新查詢中請稍候...");
                    break;
                case ALERT_DIALOG_MSG:
                    AlertMsgObj alertMsgObj = (AlertMsgObj) msg.obj;
                    if (alertMsgObj != null) {
                        AlertDialog(alertMsgObj.message, alertMsgObj.type);
                    }
                    break;
                // Pop-message route for RELOAD replies: it reloads at once and ends the spinner
                // after 4.5 s. It also hands the text to the activity when the activity accepts
                // pop messages.
                case 99:
                    AlertMsgObj alertMsg = (AlertMsgObj) msg.obj;
                    ((WebViewFragment) fragments.get(recordUserLastTab)).reloadView();
                    ((WebViewFragment) fragments.get(recordUserLastTab)).setRELOAD(alertMsg.reload);
                    handler.sendEmptyMessageDelayed(STOPPROGRESS, 4500);
                    if (activity instanceof IActivePopMsgListener) {
                        ((IActivePopMsgListener) activity).setOrderMsgToActivePopMsg(alertMsg.message);
                    }
                    if (accInfo.isACTIVE_POP_MSG()) {
                        stopActiveMsgReload();
                    }
                    break;
                case SHOW_DLG:
                    Show_Dlg((AccountsObject) msg.obj);
                    break;

                // Closes progress, then rebuilds the fragment's view by detaching and attaching
                // it; a raised popbackstackTag consumes one GET_VIEW instead. The commit allows
                // state loss, so it can run after state is saved.
                case GET_VIEW:
                    TPLib.TLHelper.stopProgressDialog();
                    if (fragment != null && getFragmentManager() != null) {
                        if (popbackstackTag) {
                            popbackstackTag = false;
                        } else {
                            getViewFlag = true;
                            getFragmentManager().beginTransaction().detach(fragment).attach(fragment).commitAllowingStateLoss();
                        }
                    }
                    break;

                case STOPPROGRESS:
                    stopWebViewProgress();
                    break;
                // Shows the quote action sheet for an item from the onForward quote query;
                // setDialogListener wires its buttons.
                case HANDLER_POPUPWINDOW:
                    STKItem item = (STKItem) msg.obj;
                    String[] actionListID = {"", "", item.code, "選擇報價功能"};
                    final WarrantFeatureDialog dialog = new WarrantFeatureDialog(activity);
                    dialog.initialDialogView(1, actionListID, true);
                    setDialogListener(dialog, item.name, item.code);
                    DialogUtility.showPopFromBottomDialog(dialog, new ColorDrawable(0xE05C5C5C));
                    break;
                case HANDLER_MSG_ALERT_DEAL:
                    onMsgAlert(ActiveType.DEAL, (ActiveMessage) msg.obj);
                    break;
                case HANDLER_MSG_ALERT_ORDER:
                    onMsgAlert(ActiveType.ORDER, (ActiveMessage) msg.obj);
                    break;
                // A -1 index from getTitleIndex is ignored by changeTab.
                case HANDLER_DELAY_CHANGETAB:
                    changeTab((Integer) msg.obj);
                    break;
                case SHOW_DIALOG:
                    new AlertDialog.Builder(activity)
                            .setTitle(accInfo.getMessage("MSG_NOTIFICATION"))
                            .setMessage((String) msg.obj)
                            .setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    })
                            .show();
                    break;
            }
        }
    };
    private boolean isTabClicked;

    /**
     * Wires the quote action sheet for one stock. Buy and sell fill tab 0 with a five-field row
     * that differs only in its last field, B or S, then switch there. Quote detail, trend and
     * finance each send a market S query and open their screen with the first parsed item. The
     * progress dialog is dismissed by either callback, or at once when send returns below zero.
     */
    private void setDialogListener(final WarrantFeatureDialog dialog, final String name, final String code) {
        dialog.setOnOrderButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] tickData = {code, "", "1000", "C", "B"};
                mainTrade.onTickRow(tickData);
                changeTab(0);
                dialog.dismiss();
            }
        });
        dialog.setOnSellClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] tickData = {code, "", "1000", "C", "S"};
                mainTrade.onTickRow(tickData);
                changeTab(0);
                dialog.dismiss();
            }
        });
        dialog.setOnAddCustomClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TradeFunction) activity).addCustomList(code, name, activity);
                dialog.dismiss();
            }
        });
        dialog.setOnOfferPriceClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // send telegram
                PublishTelegram publisher = PublishTelegram.getInstance();
                String stkKey = FunctionTelegram.getInstance().getSTK(code);
                int result = publisher.send("S", stkKey, new ICallback() {
                    @Override
                    public void callback(TelegramData data) {
                        function.dismissProgressDialog();
                        if (data.gatewayCode == 0 && data.peterCode == 0) {
                            ArrayList<STKItem> items = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, data.content).list;
                            // An empty list reaches the error toast.
                            if (items != null && !items.isEmpty() && items.get(0) != null) {
                                // send event to view stock detail
                                Bundle args = new Bundle();
                                args.putString("FunctionType", "EventManager");
                                args.putString("FunctionEvent", "StockDetail");

                                Bundle config = new Bundle();
                                // The whole list goes as ItemSet with position 0, so the detail
                                // screen opens on the first item.
                                config.putParcelableArrayList("ItemSet", items);
                                config.putInt("ItemPosition", 0);

                                args.putBundle("Config", config);
                                function.doFunctionEvent(args);
                            }
                            else {
                                ToastUtility.showMessage(activity, messageProperties.getProperty("GetStockOptionInfoError"));
                            }
                        } else {
                            ToastUtility.showMessage(activity, data.message);
                        }
                    }

                    @Override
                    public void callbackTimeout() {
                        ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        function.dismissProgressDialog();
                    }
                });
                if (result < 0) {
                    function.dismissProgressDialog();
                }
                dialog.dismiss();
            }
        });
        dialog.setOnTrendDiagnoseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // send telegram
                PublishTelegram publisher = PublishTelegram.getInstance();
                String stkKey = FunctionTelegram.getInstance().getSTK(code);
                int result = publisher.send("S", stkKey, new ICallback() {
                    @Override
                    public void callback(TelegramData data) {
                        function.dismissProgressDialog();
                        if (data.gatewayCode == 0 && data.peterCode == 0) {
                            ArrayList<STKItem> items = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, data.content).list;
                            if (items != null && !items.isEmpty() && items.get(0) != null) {
                                Bundle args = new Bundle();
                                args.putString("FunctionType", "EventManager");
                                args.putString("FunctionEvent", "TrendAnalysis");

                                Bundle config = new Bundle();
                                config.putParcelable("stkItem", items.get(0));
                                config.putString("Code", code);

                                args.putBundle("Config", config);
                                function.doFunctionEvent(args);
                            }
                            else {
                                ToastUtility.showMessage(activity, messageProperties.getProperty("GetStockOptionInfoError"));
                            }
                        } else {
                            ToastUtility.showMessage(activity, data.message);
                        }
                    }

                    @Override
                    public void callbackTimeout() {
                        ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        function.dismissProgressDialog();
                    }
                });
                if (result < 0) {
                    function.dismissProgressDialog();
                }
                dialog.dismiss();
            }
        });
        dialog.setOnFinanceDiagnoseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // send telegram
                PublishTelegram publisher = PublishTelegram.getInstance();
                String stkKey = FunctionTelegram.getInstance().getSTK(code);
                int result = publisher.send("S", stkKey, new ICallback() {
                    @Override
                    public void callback(TelegramData data) {
                        function.dismissProgressDialog();
                        if (data.gatewayCode == 0 && data.peterCode == 0) {
                            ArrayList<STKItem> items = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, data.content).list;
                            if (items != null && !items.isEmpty() && items.get(0) != null) {
                                Bundle args = new Bundle();
                                args.putString("FunctionType", "EventManager");
                                args.putString("FunctionEvent", "FinanceAnalysis");

                                Bundle config = new Bundle();
                                config.putParcelable("stkItem", items.get(0));
                                config.putString("Code", code);

                                args.putBundle("Config", config);
                                function.doFunctionEvent(args);
                            }
                            else {
                                ToastUtility.showMessage(activity, messageProperties.getProperty("GetStockOptionInfoError"));
                            }
                        } else {
                            ToastUtility.showMessage(activity, data.message);
                        }
                    }

                    @Override
                    public void callbackTimeout() {
                        ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                        function.dismissProgressDialog();
                    }
                });
                if (result < 0) {
                    function.dismissProgressDialog();
                }
                dialog.dismiss();
            }
        });
    }


    /**
     * Given to each order page through setFM, so their back buttons share this behaviour: pop the
     * back stack when it has entries, otherwise return to the activity's menu.
     */
    public class BackFuncCallBack {
        public void doBack() {
            if(getFragmentManager().getBackStackEntryCount() > 0){
                getFragmentManager().popBackStack();
            }
            else {
                ((IFunction) activity).intoMenu(activity);
            }
        }
    }

    /**
     * Reads the frame's own fragments and titles by reference, so entries added before setAdapter
     * are visible. getItem returns the prebuilt instance for a position. POSITION_NONE makes a
     * data-set change rebuild every page.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<String> title;
        private SparseArray<Fragment> myFragments;

        public ViewPagerAdapter(FragmentManager fm, SparseArray<Fragment> myFragments, ArrayList<String> title) {
            super(fm);
            this.myFragments = myFragments;
            this.title = title;
        }

        @Override
        public int getCount() {
            if (myFragments == null) {
                return 0;
            }
            return myFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = myFragments.get(position);
            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Builds the tabs. The activity supplies the first order page, and createTradeInstance may
     * replace it. Each kind then chooses its function list, page classes, preset row and titles.
     * titles must gain exactly one entry per fragment, in the same order, because the adapter
     * reads both by position.
     */
    private void createOrderFrameTitleAndView() {
        this.mainTrade = ((ITradeDrateto) activity).newOrderCustomizeOrderFragment(EnumSet.EventType.SO_ORDER);
        int tabCount = 0;
        createTradeInstance();
        AccountsObject aco = group.getACO();
        if (orderType == OrderType.SO) {
            mFunctionList = aco.getNLIST();
            if (getArguments() != null) {
                // A preset SODATA row raises spareFlag0. Otherwise an SYDATA row sets isSY, which
                // casts the page to SoTradeV3.
                mainTrade.spareNames = getArguments().getStringArray("SODATA");
                if (mainTrade.spareNames != null) {
                    mainTrade.spareFlag0 = true;
                } else {
                    mainTrade.spareNames = getArguments().getStringArray("SYDATA");
                    if (mainTrade.spareNames != null) {
                        ((SoTradeV3) mainTrade).isSY = true;
                    }
                }
            }

            titles.add("下單");
            titleName = "證券";

        } else if (orderType == OrderType.ODD) {
            // ODD mirrors SO, using ODDDATA and OddLotTrade.
            mFunctionList = aco.getNLIST();
            if (getArguments() != null) {
                mainTrade.spareNames = getArguments().getStringArray("ODDDATA");
                if (mainTrade.spareNames != null) {
                    mainTrade.spareFlag0 = true;
                } else {
                    mainTrade.spareNames = getArguments().getStringArray("SYDATA"); // ODD DATA or SYDATA
                    if (mainTrade.spareNames != null) {
                        ((OddLotTrade) mainTrade).isSY = true;
                    }
                }
            }
            titles.add("下單");
            titleName = "零股";
        } else if (orderType == OrderType.FO || orderType == OrderType.FOOption) {
            // For tradeMode 1 to 4, FO kinds replace the first page with a futures page and add an
            // option page. Other modes keep the activity's page and add no second page.
            mFunctionList = aco.getNFOLIST();
            if(CommonInfo.tradeMode == 1) {
                mainTrade = (BaseTrade) new FoTradeFuture();
                SecCurrentOrderView = new FoTradeOption();
            } else if (CommonInfo.tradeMode == 2) {
                mainTrade = (BaseTrade) new FoTradeFutureV2();
                SecCurrentOrderView = new FoTradeOptionV2();
            }
            else if(CommonInfo.tradeMode == 3) {
                mainTrade = (BaseTrade) new FoTradeFutureV3();
                SecCurrentOrderView = new FoTradeOptionV3();
            }
            else if(CommonInfo.tradeMode == 4) {
                mainTrade = (BaseTrade) new FoTradeFutureV4();
                SecCurrentOrderView = new FoTradeOptionV4();
            }
            if (getArguments() != null) {
                // The FODATA or FYDATA preset goes to the page matching the kind: futures for FO,
                // option for FOOption. Only FODATA raises spareFlag0.
                if (orderType == OrderType.FO) {
                    mainTrade.spareNames = getArguments().getStringArray("FODATA");
                    if (mainTrade.spareNames != null) {
                        mainTrade.spareFlag0 = true;
                    } else {
                        mainTrade.spareNames = getArguments().getStringArray("FYDATA");
                    }
                } else {
                    SecCurrentOrderView.spareNames = getArguments().getStringArray("FODATA");
                    if (SecCurrentOrderView.spareNames != null) {
                        SecCurrentOrderView.spareFlag0 = true;
                    } else {
                        SecCurrentOrderView.spareNames = getArguments().getStringArray("FYDATA");
                    }
                }
            }

            titleName = "期權交易";
            titles.add("期貨下單");
            titles.add("選擇權下單");
            // Two order pages, so web tabs start at index 2.
            OrderViewNumber = 1;

        } else if (orderType == OrderType.GO) {
            mFunctionList = aco.getNGLIST();
            switch (CommonInfo.tradeMode) {
                case 1:
                    mainTrade = (BaseTrade) new GoTrade();
                    break;
                case 2:
                    mainTrade = (BaseTrade) new GoTradeV2();
                    break;
                case 3:
                    mainTrade = (BaseTrade) new GoTradeV3();
                    break;
                case 4:
                    mainTrade = (BaseTrade) new GoTradeV4();
                    break;
            }
            if (getArguments() != null) {
                mainTrade.spareNames = getArguments().getStringArray("GODATA");
                if (mainTrade.spareNames != null) {
                    mainTrade.spareFlag0 = true;
                }
            }
            titleName = "複委託";
            titles.add("下單");
        } else if (orderType == OrderType.EO) {
            mFunctionList = aco.getNEList();
            switch (CommonInfo.tradeMode) {
                case 1:
                    mainTrade = (BaseTrade) new EoTradeFutureV2();
                    break;
                case 2:
                    mainTrade = (BaseTrade) new EoTradeFutureV2();
                    break;
                case 3:
                    mainTrade = (BaseTrade) new EoTradeFutureV3();
                    break;
                case 4:
                    mainTrade = (BaseTrade) new EoTradeFutureV4();
                    break;
            }
            if (getArguments() != null) {
                mainTrade.spareNames = getArguments().getStringArray("EODATA");
                if (mainTrade.spareNames != null) {
                    mainTrade.spareFlag0 = true;
                }
            }
            titleName = "海期";
            titles.add("下單");
        }

        // Order pages skip their own action bar setup because this frame owns the action bar.
        mainTrade.doNotSettingActionbar = true;
        mainTrade.setFM(callDoBack);
        // Keys 0 and 1 hold the order pages; the OrderViewNumber checks elsewhere depend on that
        // layout.
        fragments.put(0, mainTrade);
        if (SecCurrentOrderView != null) {
            SecCurrentOrderView.doNotSettingActionbar = true;
            SecCurrentOrderView.setFM(callDoBack);
            fragments.put(1, SecCurrentOrderView);
        }
        // Web tabs take the next free key after the order pages. With two order pages,
        // mFunctionList[0] goes to key 2. A row with an empty title is skipped without consuming
        // a key, so the keys stay dense and in step with titles.
        if (mFunctionList != null && mFunctionList.length > 0) {
            tabCount = SecCurrentOrderView != null ? 1 : 0;
            for (int i = 0; i < mFunctionList.length; i++) {
                if (!TextUtils.isEmpty(mFunctionList[i][0])) {
                    titles.add(mFunctionList[i][0]);
                    WebViewFragment fragment = createWebViewFragment(mFunctionList[i][1]);
                    fragments.put(fragments.size(), fragment);
                }
            }
        }
    }

    private WebViewFragment createWebViewFragment(String html) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setFilterBtn(filterBtn);
        fragment.init("file://" + activity.getFileStreamPath(html).getPath(), accountType, function);
        fragment.setCallback(new MyAccountWebViewCallback(activity, function));
        String idno = group.getMapUserInfo().getID();
        fragment.setOrderActionListener(new WebViewFragment.IOrderActionListener() {
            @Override
            public void onForward(ForwardId forwardId, String primaryKey) {
                if (forwardId == ForwardId.StockOrder) {
                    Intent newIntent = new Intent();
                    newIntent.putExtra("sodata", primaryKey);
                    changeTab(0);
                    Fragment currentFragment = getCurrentFragment();
                    currentFragment.onActivityResult(100, 100, newIntent);
                    if (currentFragment instanceof BaseTrade) {
                        if (!TextUtils.isEmpty(primaryKey)) {
                            ((BaseTrade) currentFragment).CheckStockData(primaryKey);
                        }
                    }
                } else if (forwardId == ForwardId.StockDayTradeOrder) {

                } else if (forwardId == ForwardId.FuturesOptionsOrder) {

                } else if (forwardId == ForwardId.SubBrokerageOrder) {

                } else if (forwardId == ForwardId.OverseasFuturesOrder) {

                } else if (forwardId == ForwardId.StockQuotation) {

                }
            }
        });
        return fragment;
    }

    /**
     * Fetched from the adapter, so it returns the same instance the pager shows.
     */
    private Fragment getCurrentFragment() {
        return pagerAdapter.getItem(recordUserLastTab);
    }

    /**
     * This maps a function key (column 1 of mFunctionList) to a tab index by matching that row's
     * title (column 0) against titles. It returns -1 when no row matches the key, the title is
     * not found, or the list is empty.
     */
    private int getTitleIndex(String productKey) {
        if (mFunctionList != null && mFunctionList.length > 0) {
            int realPosition = -1;
            for (int i = 0; i < mFunctionList.length; i++) {
                if (mFunctionList[i] != null && !TextUtils.isEmpty(mFunctionList[i][0])) {
                    if (TextUtils.equals(productKey, mFunctionList[i][1])) {
                        realPosition = i;
                        break;
                    }
                }
            }

            if (realPosition < 0) {
                return -1;
            }
            int titleIndex = -1;
            // The first equal title wins, so two rows with the same title both resolve to the
            // lower tab.
            for (int i = 0; i < titles.size(); i++) {
                if (TextUtils.equals(mFunctionList[realPosition][0], titles.get(i))) {
                    titleIndex = i;
                    break;
                }
            }
            return titleIndex;
        }

        return -1;
    }

    /**
     * Run on the UI thread because reply callbacks call it.
     */
    private void showSimpleAlertDialog(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtility.showSimpleAlertDialog(activity, message).show();
            }
        });
    }

    /**
     * acc_index is read back in onCreate when the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ACCOUNT_INDEX", acc_index);
    }

    /**
     * Sends a TP command with this fragment as the reply target, so the answer arrives in
     * callback. A pending pop-message reload is cancelled first, and an empty command returns
     * false. Only one prefix is stripped: up to "]" if present, else up to "}". For example,
     * "[P1]W8001A" is sent as "W8001A". The result is true once the command is handed to TLHelper.
     */
    public boolean sendSubPageCommand(String pageCommand, String message, boolean showMsgProgressDialog) {
        if (accInfo.isACTIVE_POP_MSG()) {
            stopActiveMsgReload();
        }
        if (TextUtils.isEmpty(pageCommand)) {
            return false;
        }
        if (pageCommand.indexOf("]") != -1) {
            pageCommand = pageCommand.substring(pageCommand.indexOf("]") + 1);
        } else if (pageCommand.indexOf("}") != -1) {
            pageCommand = pageCommand.substring(pageCommand.indexOf("}") + 1);
        }

        this.pageCommand = pageCommand;

        // Progress appears only before the first web-view publish, and only when asked for, with a
        // default text if none is given.
        if (nowBtn != 1) {
            if (showMsgProgressDialog) {
                if (TextUtils.isEmpty(message)) {
                    TPLib.TLHelper.showProgressDialog("進入功能頁面中...");
                } else {
                    TPLib.TLHelper.showProgressDialog(message);
                }
            }
        }
        TPLib.TLHelper.publishTPCommand(this, pageCommand);

        return true;
    }

    /**
     * Acts only on messages marked as user clicks that carry a market type. A message for this
     * screen's market switches to the order or deal reply tab and selects its account; the ODD
     * kind accepts every market here. A message for another market opens that market's order
     * screen with the reply-tab key as TitleKey, which that screen's onCreateView then opens.
     */
    @Override
    public void onMsgAlert(ActiveType activeType, Object activeMessage) {
        ActiveMessage tmpActiveMessage = (ActiveMessage) activeMessage;
        if (tmpActiveMessage.isUserClick() && !TextUtils.isEmpty(tmpActiveMessage.marketType)) {

            if((TextUtils.equals("S", tmpActiveMessage.marketType) && orderType == OrderType.SO) || (orderType == OrderType.ODD)){
                if (TextUtils.equals(tmpActiveMessage.type, "ORDER")) {
                    // getTitleIndex can return -1, which changeTab ignores. The tab then stays put
                    // while the account still switches.
                    changeTab(getTitleIndex(TPParameters.getInstance().getSOCMD()));
                } else if (TextUtils.equals(tmpActiveMessage.type, "DEAL")) {
                    changeTab(getTitleIndex(TPParameters.getInstance().getSDCMD()));
                }
                setAccountsTitle(tmpActiveMessage.getAccount());
            } else if(TextUtils.equals("F", tmpActiveMessage.marketType) && orderType == OrderType.FO){
                if (TextUtils.equals(tmpActiveMessage.type, "ORDER")) {
                    changeTab(getTitleIndex(TPParameters.getInstance().getFOCMD()));
                } else if (TextUtils.equals(tmpActiveMessage.type, "DEAL")) {
                    changeTab(getTitleIndex(TPParameters.getInstance().getFDCMD()));
                }
                setAccountsTitle(tmpActiveMessage.getAccount());
            } else if(TextUtils.equals("E", tmpActiveMessage.marketType) && orderType == OrderType.EO){
                if (TextUtils.equals(tmpActiveMessage.type, "ORDER")) {
                    // The E and G markets look up fixed title keys instead of TPParameters
                    // commands.
                    changeTab(getTitleIndex("委回"));
                } else if (TextUtils.equals(tmpActiveMessage.type, "DEAL")) {
                    changeTab(getTitleIndex("成回"));
                }
                setAccountsTitle(tmpActiveMessage.getAccount());
            } else if(TextUtils.equals("G", tmpActiveMessage.marketType) && orderType == OrderType.GO){
                if (TextUtils.equals(tmpActiveMessage.type, "ORDER")) {
                    changeTab(getTitleIndex("委回"));
                } else if (TextUtils.equals(tmpActiveMessage.type, "DEAL")) {
                    changeTab(getTitleIndex("成回"));
                }
                setAccountsTitle(tmpActiveMessage.getAccount());
            } else {
                // Routing to another screen: akCode picks the FunctionEvent, and a type of ORDER
                // or anything else picks the order or deal key.
                String akCode = tmpActiveMessage.marketType;
                String type = tmpActiveMessage.type;
                String categoryKey = "";
                String functionEvent = "";
                if (akCode != null && type != null) {
                    if (akCode.equals("S")) {
                        categoryKey = type.equals("ORDER") ? TPParameters.getInstance().getSOCMD() : TPParameters.getInstance().getSDCMD();
                        functionEvent = "SO_Order";
                    } else if (akCode.equals("F")) {
                        categoryKey = type.equals("ORDER") ? TPParameters.getInstance().getFOCMD() : TPParameters.getInstance().getFDCMD();
                        functionEvent = "FO_Order_Future";
                    } else if (akCode.equals("E")) {
                        categoryKey = type.equals("ORDER") ? "ActivePopMsg_E_ORDER" : "ActivePopMsg_E_DEAL";
                        functionEvent = "EO_Order_Future";
                    } else if (akCode.equals("G")) {
                        categoryKey = type.equals("ORDER") ? "ActivePopMsg_G_ORDER" : "ActivePopMsg_G_DEAL";
                        functionEvent = "GO_Order";
                    }

                    Bundle args = new Bundle();
                    Bundle config = new Bundle();
                    args.putString("FunctionType", "EventManager");
                    args.putString("FunctionEvent", functionEvent);
                    config.putString("TitleKey", categoryKey);
                    config.putBoolean("Back", false);
                    args.putBundle("Config", config);
                    function.doFunctionEvent(args);

                }
            }
        }
    }

    /**
     * Reloads the current web tab for a pop message only while the running flag is set, clearing
     * it first so one post reloads once. stopActiveMsgReload cancels it by clearing the flag and
     * removing queued posts.
     */
    private final Runnable mReloadRunnable = new Runnable() {
        @Override
        public void run() {
            if (isReloadRunnableRunning) {
                isReloadRunnableRunning = false;
                ((WebViewFragment) fragments.get(recordUserLastTab)).onActivePopMsgReload();
            }
        }
    };
    private boolean isReloadRunnableRunning = false;

    private void stopActiveMsgReload() {
        isReloadRunnableRunning = false;
        handler.removeCallbacks(mReloadRunnable);
    }
}
