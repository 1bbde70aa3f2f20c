/*
 * Builds an account-services screen as swipeable tabs, one for each account list the shared
 * AccountsObject holds: securities, futures/options, overseas stock, overseas futures and funds.
 * Each tab puts a row of order buttons above a ListView of query functions. onCreate gathers
 * shared singletons and prepares an AccountDialog. onCreateView builds the tabs and fills
 * funcList, keyed by tab position, so that titles, views and list adapters share one index.
 * Tapping a function fills detailParameter and sends a query. Replies arrive in callback, which
 * posts messages to handler, and handler opens detail, web or alert screens through
 * function.doFunctionEvent.
 */
package com.drateto.trade.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.securities.accounts.AccountDialog;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.accounts.AccountsImageHelper;
import com.drateto.securities.accounts.AlertMsgObj;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.JSONCollection;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPLoginCallBack;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.PagerSlidingTabStrip;
import com.drateto.widget.SelectAccountsDialog;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * 另一個定帳戶觸屏樣式
 */
public class AccountsV2WithOldStyle extends BaseFragment implements ITPLoginCallBack, AccountDialog.AccountDialogListener, AccountDialog.OnCancelListener {

    /**
     * Row last picked in the account picker. It indexes acc_list and userDetailList together.
     */
    private int acc_index;
    private ViewPager viewPager;
    private ArrayList<View> views;
    private ArrayList<String> titles;
    private ViewPagerAdapter pagerAdapter;
    private UserGroup group;
    private AccountsObject accountsObject;
    private UserInfo userInfo;
    private ACCInfo accInfo;
    private TextView accountInfo;
    private SelectAccountsDialog mSelectAccountsDialog;

    protected List<UserDetailInfo> userDetailList;

    private TPParameters tpParameters;
    /**
     * Function tables for each tab, keyed by tab position in the order createAccountsTitleAndView
     * adds them. Each row is read as [0] display name, [1] command and [2] title string, and each
     * tab's CustomAdapter reads its rows under its own key.
     */
    private Hashtable<Integer, String[][]> funcList;

    public AccountVariable accountVariable;
    private AccountDialog mAccountDialog;
    private AccountsImageHelper accountsImageHelper;
    /**
     * Describes the latest query: command, page title, row index and source list. It is set before
     * each request and read by handler when the reply arrives, so it only reflects the most recent
     * request.
     */
    AccountsDetail.Parameter detailParameter;
    private TPLibAdapter TPLib;
    /**
     * Position of the current tab. It is saved under "AccountsV2_TAB" and also indexes titles when
     * the account label is built.
     */
    private int recordUserLastTab = 0;

    private final String TAG = "AccountsV2";

    private boolean AddOrderList = false;

    /**
     * Account category of the current tab, set by setTabPreferenceAndAccountType. The values are 0
     * for "證券", 1 for "期權", 2 for TAB_OSTOCK, 3 for TAB_OFUTURES and 6 for "基金". It is passed to
     * every UserGroup and UserInfo account lookup.
     */
    private int accountType = 0;

    /**
     * Parallel arrays refilled by showSelectAccountsDialog. acc_list holds the entries the picker
     * listener splits on "-", and acc_list_show holds the labels the dialog displays. The single
     * empty entry only serves until the first refill.
     */
    private String[] acc_list = new String[] { "" };
    private String[] acc_list_show = new String[] { "" };
    /**
     * Handles a pick in the account dialog. The position indexes acc_list and userDetailList
     * alike, so both must come from the same accountType in the same order. An entry with no "-"
     * gives a one-element array, so the code needs at least one hyphen per entry. After remapping,
     * the label is redrawn with the current tab title and the newly mapped account.
     */
    private AdapterView.OnItemClickListener ItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            acc_index = position;
            String str = acc_list[acc_index];
            String[] Account_array = str.split("-");
            // store account type information to UserInfo, and return useraccount of the account type.
            group.mapUser(accountType, Account_array[0], Account_array[1]);
            // get selected userdetailinfo to find the account we select.
            userInfo.mapAccount(userDetailList.get(position));
            //set platform text control by auto text size
            UICalculator.setAutoText(accountInfo, titles.get(recordUserLastTab) + "\n" + userInfo.getCurrentAccount(accountType).getUserBidAc(), accountInfo.getWidth(), (int) UICalculator.getRatioWidth(activity, 15));
            // close dialog
            if (mSelectAccountsDialog != null) {
                mSelectAccountsDialog.dismiss();
            }
        }
    };

    /**
     * Message codes for handler. callback and the order buttons post these so that dialogs and
     * screen switches run in the handler instead of the posting code.
     */
    private final int GET_VIEW = 1;
    private final int GET_FIXEDVIEW = 2;
    private final int SHOW_MESSAGE = 3;
    private final int SHOW_URL = 4;
    private final int ALERT_DIALOG_MSG = 5;

    private final int GET_RE_DIALOG = 7;

    private final int TIMER = 16;

    private final int PUBLISHTP = 24;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shared state that the rest of the fragment reads: the user group, its AccountsObject of
        // function lists, and the currently mapped UserInfo.
        group = UserGroup.getInstance();

        accInfo = ACCInfo.getInstance();

        accountsObject = group.getACO();

        userInfo = group.getMapUserInfo();

        tpParameters = TPParameters.getInstance();

        TPLib = TPLibAdapter.getInstance(activity);

        // set last user select tab
        recordUserLastTab = preferenceManager.getInt("AccountsV2_TAB", 0);

        accountsImageHelper = new AccountsImageHelper(activity);

        // The overseas-futures tab title goes into a shared static before any view is built. Tab
        // creation, order-button labels and setTabPreferenceAndAccountType all compare tab names
        // against AccountHelper.TAB_OFUTURES.
        AccountHelper.TAB_OFUTURES = ACCInfo.getInstance().getMessage("ACCOUNT_TAB_OSF_NAME");

        // mAccountDialog receives this first AccountVariable, with a serial and user agent
        // prefixed by "G:". The field is reassigned below with one built by the full constructor,
        // and that later object is the one handler packs into PassArguments.
        accountVariable = new AccountVariable();
        accountVariable.sn = "G:" + accInfo.getInstance().getTPProdID() + CommonInfo.getSimpleSN();
        accountVariable.os = "G:" + CommonInfo.getUserAgent();
        accountVariable.imei = PhoneInfo.imei;
        accountVariable.margin = CommonInfo.margin;

        mAccountDialog = new AccountDialog(TPLib.TLHelper, accountsObject, accountVariable);
        mAccountDialog.setAccountDialogListener(this);
        mAccountDialog.setOnCancelListener(this);

        // get accountvariable datas
        accountVariable = new AccountVariable(
                accInfo.getInstance().getTPProdID(),
                accInfo.getTPProdID(),
                CommonInfo.getSN(),
                CommonInfo.margin,
                PhoneInfo.imei,
                "G:" + CommonInfo.getUserAgent(),
                accInfo.getTPUniqueID(),
                CommonInfo.productType == CommonInfo.VERSION_SECURITIES);

        AddOrderList = accInfo.isAccount_TradeMenu();
    }

    /**
     * Shows a notification alert with HTML-formatted text. OK forwards the stored command to
     * onSendCommand with a null event id, which publishes it as a new request. This is reached
     * from handler's ALERT_DIALOG_MSG case, where command is the function linked to the reply's
     * MSGACT.
     */
    private void AlertDialog(String msg, final String command) {
        AlertDialog.Builder ad = new AlertDialog.Builder(activity);
        ad.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(ACCInfo.getInstance().getMessage("MSG_NOTIFICATION"))
                .setMessage(Html.fromHtml(msg))
                .setPositiveButton(ACCInfo.getInstance().getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        onSendCommand(null, command);

                    }
                }).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        function.setBottomMenuEnable(true);

        // set actionbar
        View actionBarView = inflater
                .inflate(R.layout.fragment_accounts_actionbar_v2, container, false);

        ImageView btnBack = (ImageView) actionBarView.findViewById(R.id.backBtn);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops this fragment off the back stack.
                getFragmentManager().popBackStack();
            }
        });

        accountInfo = (TextView) actionBarView.findViewById(R.id.accountInfo);

        accountInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // show a dialog to select accounts.
                showSelectAccountsDialog();
            }

        });

        TextView accountRightsManage = (TextView) actionBarView.findViewById(R.id.account_manager_btn);
        accountRightsManage.setVisibility(View.VISIBLE);
        accountRightsManage.setText(messageProperties.getProperty("ACCOUNT_MANAGER", "帳戶管理"));
        accountRightsManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isAccountsToPersonalInfo selects the event to fire. PersonalInfo receives the
                // currently mapped UserInfo serialized into Config, while AccountManager gets an
                // empty Config.
                if (accInfo.isAccountsToPersonalInfo) {
                    Bundle b = new Bundle();
                    b.putString("FunctionType", "EventManager");
                    b.putString("FunctionEvent", "PersonalInfo");
                    Bundle c = new Bundle();
                    c.putSerializable("user", UserGroup.getInstance().getMapUserInfo());
                    b.putBundle("Config", c);
                    function.doFunctionEvent(b);
                } else {
                    Bundle b = new Bundle();
                    b.putString("FunctionType", "EventManager");
                    b.putString("FunctionEvent", "AccountManager");

                    Bundle c = new Bundle();
                    b.putBundle("Config", c);
                    function.doFunctionEvent(b);
                }
            }
        });


        // Option 16 is the action bar's show-custom-view flag. Without it, the custom view set
        // next would not be displayed.
        getActionBarCompat().setDisplayOptions(16);
        getActionBarCompat().setCustomView(actionBarView);

        // set main view
        View view = inflater.inflate(R.layout.fragment_accounts, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        views = new ArrayList<View>();
        titles = new ArrayList<String>();

        // funcList must exist before createAccountsTitleAndView, because that method fills it
        // while each tab's adapter is created.
        funcList = new Hashtable<Integer, String[][]>();

        // Fills views, titles and funcList in step. The pager adapter built next and each
        // CustomAdapter therefore see the same tab order.
        createAccountsTitleAndView();

        pagerAdapter = new ViewPagerAdapter(views, titles);
        viewPager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

        // A tab tap and a swipe both go through changeTab, which saves the position and switches
        // accountType and the account label. The keyboard is hidden first.
        tabs.setOnTabListener(new PagerSlidingTabStrip.TabClickListener() {
            @Override
            public void onTabClick(int position) {
                TPUtil.hideKeyboard(activity);
                changeTab(position);
            }
        });

        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {

                TPUtil.hideKeyboard(activity);
                changeTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });
        // Restores the saved tab. A saved index that is past the current tab count, for example
        // when fewer lists come back on a later login, falls back to the first tab.
        if (recordUserLastTab >= titles.size()) {
            recordUserLastTab = 0;
        }
        changeTab(recordUserLastTab);
        return view;
    }

    /**
     * Adds one tab per non-null list in a fixed order. LIST comes first, then FOLIST. GLIST and
     * ELIST follow only when isMultiSecurities is off. Last is a fund tab built from ILIST and/or
     * TILIST. count is both the funcList key and the tab position. For example, with LIST null and
     * FOLIST and GLIST present, FOLIST becomes key 0 and GLIST key 1. The fund tab comes last and
     * does not advance count.
     */
    private void createAccountsTitleAndView() {

        int count = 0;

        String LIST[][] = accountsObject.getLIST();

        if (LIST != null) {
            funcList.put(count, accountsObject.getLIST());
            views.add(setMainView(count, "證券"));
            titles.add("證券");
            count++;
        }

        if (accountsObject.getFOLIST() != null) {

            funcList.put(count, accountsObject.getFOLIST());
            views.add(setMainView(count, "期權"));
            titles.add("期權");
            count++;

        }

        if (accountsObject.getGLIST() != null && !accInfo.isMultiSecurities()) {

            funcList.put(count, accountsObject.getGLIST());
            views.add(setMainView(count, AccountHelper.TAB_OSTOCK));
            titles.add(AccountHelper.TAB_OSTOCK);
            count++;
        }


        if (accountsObject.getELIST() != null && !accInfo.isMultiSecurities()) {

            funcList.put(count, accountsObject.getELIST());
            views.add(setMainView(count, AccountHelper.TAB_OFUTURES));
            titles.add(AccountHelper.TAB_OFUTURES);
            count++;

        }

        // When both fund lists exist their rows are joined, ILIST first. Otherwise whichever one
        // exists is used as is.
        if ((accountsObject.getILIST() != null) || (accountsObject.getTILIST() != null)) {

            if (accountsObject.getILIST() != null && accountsObject.getTILIST() != null) {

                String ILIST[][] = accountsObject.getILIST();
                String TILIST[][] = accountsObject.getTILIST();

                String Combine[][] = CombinefuncList(ILIST, TILIST);

                funcList.put(count, Combine);
            } else if (accountsObject.getTILIST() != null) {
                String TILIST[][] = accountsObject.getTILIST();
                funcList.put(count, TILIST);
            } else {
                String TILIST[][] = accountsObject.getILIST();
                funcList.put(count, TILIST);
            }
            views.add(setMainView(count, "基金"));
            titles.add("基金");

        }

    }

    /**
     * Concatenates two function tables into a new one of hh.length + TTT.length rows, hh rows
     * first. Only columns 0 to 2 are copied, so every source row needs at least three entries, and
     * any further columns are dropped. For 2 and 3 input rows the result has 5 rows: rows 0-1 come
     * from hh and rows 2-4 from TTT.
     */
    private String[][] CombinefuncList(String hh[][], String TTT[][]) {

        String TMP[][] = new String[hh.length + TTT.length][3];
        int count = 0;
        for (int i = 0; i < hh.length; i++) {
            TMP[count][0] = hh[i][0];
            TMP[count][1] = hh[i][1];
            TMP[count][2] = hh[i][2];
            count++;
        }

        for (int j = 0; j < TTT.length; j++) {
            TMP[count][0] = TTT[j][0];
            TMP[count][1] = TTT[j][1];
            TMP[count][2] = TTT[j][2];
            count++;
        }
        return TMP;
    }

    /**
     * Builds one tab page from the old-style layout. The order buttons for tabName sit above a
     * ListView whose adapter reads funcList under the key count.
     */
    private View setMainView(int count, final String tabName) {
        View view = activity.getLayoutInflater().inflate(R.layout.accounts_view_old_style, null);

        LinearLayout orderFunctionLayout = (LinearLayout) view.findViewById(R.id.order_function_layout);
        LinearLayout listViewLayout = (LinearLayout) view.findViewById(R.id.ListView_area);

        createOrderButton(orderFunctionLayout, tabName);

        listViewLayout.addView(createListView(count));
        return view;
    }


    /**
     * 我的帳戶功能下單按鈕
     *
     * @param orderFunctionLayout
     * @param tabName
     */
    private void createOrderButton(LinearLayout orderFunctionLayout, final String tabName) {
        // The default label is the tab name plus "下單". For "期權", OPTION_ORDER_NAME replaces it
        // when present. For TAB_OFUTURES, OVERSEA_OPTION_ORDER_NAME replaces it when present,
        // otherwise EO_ORDER_FUTURE does when isUsingOrderScreenV2 is set. The checks form an
        // else-if chain, so the first match wins.
        String value = tabName + "下單";

        if (tabName.equals("期權") && CommonUtility.getMessageProperties(activity).containsKey("OPTION_ORDER_NAME")) {
            value = CommonUtility.getMessageProperties(activity).getProperty("OPTION_ORDER_NAME");
        } else if (tabName.equals(AccountHelper.TAB_OFUTURES) && CommonUtility.getMessageProperties(activity).containsKey("OVERSEA_OPTION_ORDER_NAME")) {
            value = CommonUtility.getMessageProperties(activity).getProperty("OVERSEA_OPTION_ORDER_NAME");
        } else if (tabName.equals(AccountHelper.TAB_OFUTURES) && CommonInfo.isUsingOrderScreenV2) {
            value = CommonUtility.getMessageProperties(activity).getProperty("EO_ORDER_FUTURE");
        }

        // Main order button. Like every order button here, it first checks
        // AccountHelper.hasAccount for the tab. With no account it posts GET_RE_DIALOG with the
        // no-account message instead of opening an order screen. The event name follows the tab,
        // and the overseas-futures tab picks the V2 or the older order event.
        orderFunctionLayout.addView(createOrderItem(value, "W1001", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AccountHelper.hasAccount(tabName)) {
                    handler.sendMessage(handler.obtainMessage(GET_RE_DIALOG, accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");

                if (tabName.equals("證券")) {
                    // 觸發事件
                    bundle.putString("FunctionEvent", "SO_Order");
                } else if (tabName.equals("期權"))
                    bundle.putString("FunctionEvent", "FO_Order_Future");
                else if (tabName.equals(AccountHelper.TAB_OSTOCK))
                    bundle.putString("FunctionEvent", "GO_Order");
                else if (tabName.equals(AccountHelper.TAB_OFUTURES)) {
                    if (CommonInfo.isUsingOrderScreenV2) {
                        bundle.putString("FunctionEvent", "EO_Order_Future");
                    } else {
                        bundle.putString("FunctionEvent", "EO_Order");
                    }
                }

                Bundle c = new Bundle();

                bundle.putBundle("Config", c);

                function.doFunctionEvent(bundle);

            }
        }));

        // Extra buttons on the "期權" tab. Stop-order and condition-order appear only when the
        // FO_STOP and FO_TOUCH flags are on; the option button always appears. Each is also gated
        // by ShowTouchDialog, which shows a notice instead of continuing when it returns true.
        if (tabName.equals("期權") && true == accInfo.getFO_STOP())
            orderFunctionLayout.addView(createOrderItem("期權停損下單", "StopOrder", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!AccountHelper.hasAccount(tabName)) {
                        handler.sendMessage(handler.obtainMessage(GET_RE_DIALOG, accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
                        return;
                    }

                    if (!ShowTouchDialog()) {

                        Bundle bundle2 = new Bundle();
                        bundle2.putString("FunctionType", "EventManager");
                        bundle2.putString("FunctionEvent", "FO_Order_Stop");

                        Bundle c = new Bundle();
                        bundle2.putBundle("Config", c);
                        function.doFunctionEvent(bundle2);
                    }
                }
            }));

        if (tabName.equals("期權"))
            orderFunctionLayout.addView(createOrderItem("選擇權下單", "Option", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!AccountHelper.hasAccount(tabName)) {
                        handler.sendMessage(handler.obtainMessage(GET_RE_DIALOG, accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
                        return;
                    }

                    if (!ShowTouchDialog()) {

                        // 觸發事件    
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "FO_Order_Option");

                        Bundle c = new Bundle();
                        bundle.putBundle("Config", c);
                        function.doFunctionEvent(bundle);
                    }

                }
            }));

        if (tabName.equals("期權") && true == accInfo.isFO_TOUCH())
            orderFunctionLayout.addView(createOrderItem("期權條件下單", "ConditionOrder", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!AccountHelper.hasAccount(tabName)) {
                        handler.sendMessage(handler.obtainMessage(GET_RE_DIALOG, accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
                        return;
                    }

                    if (!ShowTouchDialog()) {

                        // 觸發事件    
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "FO_Order_Touch");

                        Bundle c = new Bundle();
                        bundle.putBundle("Config", c);
                        function.doFunctionEvent(bundle);
                    }
                }
            }));

        //海期選擇權
        if (tabName.equals(AccountHelper.TAB_OFUTURES) && CommonUtility.getConfigProperties(activity).getProperty("MENU_Code").contains("MENU_I204"))
            orderFunctionLayout.addView(createOrderItem("海外選擇權下單", "Option", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!AccountHelper.hasAccount(tabName)) {
                        handler.sendMessage(handler.obtainMessage(GET_RE_DIALOG, accInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE")));
                        return;
                    }
                    // With the V2 order screen this fires EO_Order_Option. Otherwise it fires
                    // EO_Order and sets OverSeasOptionOrder to true in Config.
                    if (!ShowTouchDialog()) {
                        Bundle bundle = new Bundle();

                        bundle.putString("FunctionType", "EventManager");

                        Bundle c = new Bundle();
                        if (CommonInfo.isUsingOrderScreenV2) {
                            bundle.putString("FunctionEvent", "EO_Order_Option");
                        } else {
                            bundle.putString("FunctionEvent", "EO_Order");
                            c.putBoolean("OverSeasOptionOrder", true);
                        }

                        bundle.putBundle("Config", c);
                        function.doFunctionEvent(bundle);
                    }
                }
            }));



        // Appends the configured menu items for this tab's menu type, if there are any. Each
        // item's position in the list becomes the row index that createTitleView uses on TLIST or
        // TILIST.
        String type = AccountHelper.getTitleMenuType(tabName);
        if (type != null) {
            List<AccountMenuHelper.MenuItem> dataList = accountsObject.getAccountMenuHelper().findMenuItems(type);
            if ((dataList != null) && (!dataList.isEmpty())) {
                for (int i = 0, n = dataList.size(); i < n; i++) {
                    AccountMenuHelper.MenuItem item = dataList.get(i);
                    View itemView = createTitleView(item, i);
                    orderFunctionLayout.addView(itemView);
                }
            }
        }
    }

    /**
     * Inflates one icon-and-label row. The icon file name is the tradeIconProperties value for
     * imageKey plus ".png". The label is sized against the screen width using a ratio width of 18.
     */
    private View createOrderItem(String text, String imageKey, View.OnClickListener listener) {
        View view = activity.getLayoutInflater().inflate(R.layout.account_list_item, null, false);
        ImageView image = (ImageView) view.findViewById(R.id.imgView);
        TextView txt = (TextView) view.findViewById(R.id.txtView);

        accountsImageHelper.getBitmapFromFileWithGlide(tradeIconProperties.getProperty(imageKey) + ".png", image);
        UICalculator.getAutoTextSize(txt, text, (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 18));
        view.setOnClickListener(listener);
        return view;
    }


    /**
     * One list per tab. CustomAdapter(count) reads funcList under that key each time it counts or
     * binds rows.
     */
    private ListView createListView(final int count) {
        ListView listView = new ListView(activity);
        listView.setAdapter(new CustomAdapter(count));
        return listView;
    }

    /**
     * Builds a menu row for an item whose menuType is "TLIST" or "TILIST". index is used as a row
     * number into that list, so menu item order must match the list's rows. The command in column
     * 1, with "@" removed, picks the icon. For any other menuType, or when the list is null, the
     * row keeps an empty title and gets no icon, and a tap does nothing.
     */
    private View createTitleView(final AccountMenuHelper.MenuItem menuItem, final int index) {
        final AccountsImageHelper.ViewHolder holder = new AccountsImageHelper.ViewHolder();
        View view = activity.getLayoutInflater().inflate(R.layout.account_list_item, null, false);

        holder.icon = (ImageView) view.findViewById(R.id.imgView);
        holder.title = (TextView) view.findViewById(R.id.txtView);

        holder.title.setText("");


        String[][] dataSource = null;
        if (menuItem.menuType.equals("TLIST")) {
            dataSource = accountsObject.getTLIST();
        } else if (menuItem.menuType.equals("TILIST")) {
            dataSource = accountsObject.getTILIST();
        }

        if (dataSource != null) {
            String cmd = dataSource[index][1].replace("@", "");
            String iconKey = tradeIconProperties.getProperty(cmd);
            accountsImageHelper.getBitmapFromFileWithGlide(iconKey + ".png", holder, index);
            UICalculator.getAutoTextSize(holder.title, menuItem.itemName, (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 18));
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuItem.menuType.equals("TLIST")) {
                    RunTlistFloatingFunc(index);
                } else if (menuItem.menuType.equals("TILIST")) {
                    RunTIlistFloatingFunc(index);
                }
            }
        });

        return view;
    }

    /**
     * @Title: showSelectAccountsDialog
     * @Description: show select accounts dialog
     */
    private void showSelectAccountsDialog() {
        // All three lookups use the same accountType, so the picker's row positions line up with
        // userDetailList in ItemClickListener. With no accounts of this type the dialog is not
        // shown and the tap has no effect.
        acc_list = group.getUserAccount(activity, accountType);
        acc_list_show = group.getUserAccountName(activity, accountType);
        userDetailList = group.getTotalUnhideenAccountList(activity, accountType);
        if (acc_list != null && acc_list.length > 0) {
            SelectAccountsDialog.Builder builder = new SelectAccountsDialog.Builder(activity);
            builder.setTitle("請選擇");
            builder.setItems(acc_list_show, ItemClickListener);
            mSelectAccountsDialog = (SelectAccountsDialog) builder.create();
            mSelectAccountsDialog.show();
        }
    }

    /**
     * Runs the TILIST row at funcSelectIndex, using [0] as page title, [1] as telegram command and
     * [2] as title. detailParameter is filled from that row before the query so the reply handler
     * can build the detail screen, and source is set to 1. Returns without a query when there is
     * no TILIST.
     */
    public void RunTIlistFloatingFunc(final int funcSelectIndex) {
        String[][] dataSource;
        if (accountsObject == null || accountsObject.getTILIST() == null) {
            return;
        } else {
            dataSource = accountsObject.getTILIST();
        }

        String title = dataSource[funcSelectIndex][2];
        String telegramCmd = dataSource[funcSelectIndex][1];

        detailParameter = new AccountsDetail.Parameter(telegramCmd + "=" + title);
        detailParameter.pageTitle = dataSource[funcSelectIndex][0];
        detailParameter.funcSelectIndex = funcSelectIndex;
        detailParameter.funcList = dataSource;
        detailParameter.source = 1;

        mAccountDialog.executeQuery(telegramCmd, title, null, null);
    }

    /**
     * Works like RunTIlistFloatingFunc but reads TLIST, and also sets isTlist so the detail
     * parameters record which list the row came from.
     */
    public void RunTlistFloatingFunc(final int funcSelectIndex) {
        String[][] dataSource;
        if (accountsObject == null || accountsObject.getTLIST() == null) {
            return;
        } else {
            dataSource = accountsObject.getTLIST();
        }

        String title = dataSource[funcSelectIndex][2];
        String telegramCmd = dataSource[funcSelectIndex][1];

        detailParameter = new AccountsDetail.Parameter(telegramCmd + "=" + title);
        detailParameter.isTlist = true;
        detailParameter.pageTitle = dataSource[funcSelectIndex][0];
        detailParameter.funcSelectIndex = funcSelectIndex;
        detailParameter.funcList = dataSource;
        detailParameter.source = 1;

        mAccountDialog.executeQuery(telegramCmd, title, null, null);
    }

    /**
     * A reply counts as successful only when both peterCode and gatewayCode are 0; anything else
     * goes to callbackFailHandle. A CAP product answering WJIP carries a JSONCollection and goes
     * to the fixed detail view. Every other reply is read as an AccountsObject. A null payload
     * ends the callback with nothing posted.
     */
    @Override
    public void callback(final TPTelegramData tpTelegramData) {
        // check the return package succuss or not

        if (tpTelegramData.peterCode == 0 && tpTelegramData.gatewayCode == 0) {
            if (accInfo.getTPProdID().equals("CAP") && tpTelegramData.funcID.equals("WJIP")) {
                JSONCollection jo = (JSONCollection) tpTelegramData.tp;
                if (jo == null) {
                    return;
                }
                handler.sendMessage(handler.obtainMessage(GET_FIXEDVIEW, jo));
            } else {


                AccountsObject accountObj = (AccountsObject) tpTelegramData.tp;
                if (accountObj == null) {
                    return;
                }

                // When MSGACT is set but does not start with "@", the message is shown as a plain
                // notice, the same as when MSGACT is absent.
                if (!TextUtils.isEmpty(accountObj.getMSG())) {
                    // A "@" action is looked up in getLink_Func to find the function the alert's
                    // OK button runs. Processing then continues, so the same reply can still open
                    // a URL or detail view further down.
                    if (accountObj.getMSGACT() != null && accountObj.getMSGACT().startsWith("@")) {
                            String command = accountObj.getMSGACT();

                            String executeFunc = accountObj.getLink_Func().get(command);
                            AlertMsgObj alertMsgObj = new AlertMsgObj(accountObj.getMSG(), executeFunc);
                            handler.sendMessage(handler.obtainMessage(ALERT_DIALOG_MSG, alertMsgObj));
                            function.dismissProgressDialog();
                    } else {
                        handler.sendMessage(handler.obtainMessage(SHOW_MESSAGE, accountObj.getMSG()));
                        function.dismissProgressDialog();
                        // After a plain message, W8001 and WBNK replies stop here, so any HTML
                        // they carry is not shown.
                        if (tpTelegramData.parse_funcID.startsWith("W8001") || tpTelegramData.parse_funcID.startsWith("WBNK")) {
                            return;
                        }
                    }
                }

                // W3333 replies end here. The SHOW_URL message they post opens the reply's URL in
                // the handler.
                if (tpTelegramData.parse_funcID.startsWith("W3333")) {
                    function.dismissProgressDialog();
                    Message m = new Message();
                    m.what = SHOW_URL;
                    m.obj = accountObj;
                    handler.sendMessage(m);
                    return;
                }

                // Only replies with HTML content post GET_VIEW, which opens the detail screen.
                if (!TextUtils.isEmpty(accountObj.getHTML())) {
                    handler.sendMessage(handler.obtainMessage(GET_VIEW, accountObj));
                }

            }


        } else {
            // request data error
            callbackFailHandle(tpTelegramData.message);
        }
    }

    /**
     * Returns true, after showing the text, when the type-1 account list has exactly one account
     * and its TOUCHSTR is non-empty; callers then skip opening their order screen. With zero or
     * several accounts, or an empty TOUCHSTR, it returns false and the order goes ahead.
     */
    private boolean ShowTouchDialog() {

        UserGroup ug = UserGroup.getInstance();

        List<UserDetailInfo> ls = ug.getTotalAccountList(1);

        if (ls.size() == 1) {

            String resource = ls.get(0).getTOUCHSTR();

            if (!resource.equals("")) {

                showSimpleAlertDialog(resource);
                return true;
            } else {
                return false;
            }
        } else
            return false;
    }

    /**
     * Before a function runs, checks that the user has at least one account of the category behind
     * the tab's title. When the list is empty it shows the matching ERR_*LIST_NULL message and
     * returns false. Category numbers match those in setTabPreferenceAndAccountType, and titles
     * outside these five pass. position is a tab index; CustomAdapter passes its funcList key,
     * which equals the tab position.
     */
    private boolean CheckAccState(int position) {
        if (titles.get(position).equals("證券")) {

            UserGroup ug = UserGroup.getInstance();

            List<UserDetailInfo> ls = ug.getTotalAccountList(0);

            if (ls.size() == 0) {
                showSimpleAlertDialog(accInfo.getMessage("ERR_SULIST_NULL"));
                return false;
            }
        } else if (titles.get(position).equals("期權")) {
            UserGroup ug = UserGroup.getInstance();

            List<UserDetailInfo> ls = ug.getTotalAccountList(1);

            if (ls.size() == 0) {
                showSimpleAlertDialog(accInfo.getMessage("ERR_FULIST_NULL"));
                return false;
            }
        } else if (titles.get(position).equals(AccountHelper.TAB_OSTOCK)) {
            UserGroup ug = UserGroup.getInstance();

            List<UserDetailInfo> ls = ug.getTotalAccountList(2);

            if (ls.size() == 0) {
                showSimpleAlertDialog(accInfo.getMessage("ERR_GULIST_NULL"));
                return false;
            }
        } else if (titles.get(position).equals(AccountHelper.TAB_OFUTURES)) {
            UserGroup ug = UserGroup.getInstance();

            List<UserDetailInfo> ls = ug.getTotalAccountList(3);

            if (ls.size() == 0) {
                showSimpleAlertDialog(accInfo.getMessage("ERR_EULIST_NULL"));
                return false;
            }
        } else if (titles.get(position).equals("基金")) {
            UserGroup ug = UserGroup.getInstance();

            List<UserDetailInfo> ls = ug.getTotalAccountList(6);

            if (ls.size() == 0) {
                showSimpleAlertDialog(accInfo.getMessage("ERR_IULIST_NULL"));
                return false;
            }
        }
        return true;
    }

    /**
     * Pager adapter over prebuilt page views. instantiateItem adds the stored view to the
     * container and returns that same view as the page key, so isViewFromObject only needs a
     * reference compare. destroyItem removes the view without discarding it, so it can be added
     * again later.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private ArrayList<View> view;
        private ArrayList<String> title;

        public ViewPagerAdapter(ArrayList<View> views, ArrayList<String> titles) {
            this.view = views;
            this.title = titles;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(view.get(position));
        }

        @Override
        public int getCount() {
            return view == null ? 0 : view.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            container.addView(view.get(position), 0);
            return view.get(position);

        }
    }

    /**
     * Shows the dialog through runOnUiThread, so it can be called from the TP callback methods as
     * well as from handler.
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
     * List adapter for one tab, where tag is that tab's funcList key. Rows are bound from funcList
     * on each getView. Taps must pass the network and account checks before doCommand runs.
     */
    private class CustomAdapter extends BaseAdapter {
        private int tag;
        private Dialog mSubMenuDialog;
        private String[][] subList;

        public CustomAdapter(int tag) {
            this.tag = tag;
        }

        @Override
        public int getCount() {
            // A missing or empty table yields 0 rows.
            return (funcList.get(tag) != null && funcList.get(tag).length > 0) ? funcList.get(tag).length : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reads display name, command and title from the row and prepares detailParameter. A
         * command starting with "%" names a submenu of further commands; any other command is
         * queried directly.
         */
        private void doCommand(int funcSelectIndex) {
            String title = funcList.get(tag)[funcSelectIndex][2];
            String telegramCmd = funcList.get(tag)[funcSelectIndex][1];
            String pageTitle = funcList.get(tag)[funcSelectIndex][0];

            detailParameter = new AccountsDetail.Parameter(telegramCmd + "=" + title);
            detailParameter.funcSelectIndex = funcSelectIndex;
            detailParameter.funcList = funcList.get(tag);
            detailParameter.pageTitle = pageTitle;
            if (telegramCmd.startsWith("%")) {
                doSubCommand(telegramCmd, pageTitle);
            } else {
                doQueryCommand(telegramCmd, pageTitle, title);
            }

        }

        /**
         * Titles starting with "[" or "{" are sent through executeQueryWithKPPARAM. Other titles
         * go through processCommand with an empty map; the result is stored in
         * detailParameter.telegramCmd and passed to subStart.
         */
        private void doQueryCommand(String telegramCmd, String pageTitle, String title) {
            detailParameter.setPageSourceCommand(telegramCmd + "=" + title);
            detailParameter.pageTitle = pageTitle;
            if (title.startsWith("[") || (title.startsWith("{"))) {
                mAccountDialog.executeQueryWithKPPARAM(telegramCmd, title, null);
            } else {
                HashMap<String, String> data = new HashMap<String, String>();
                detailParameter.telegramCmd = mAccountDialog.processCommand(title, data);
                mAccountDialog.subStart(detailParameter.telegramCmd, true);
            }
        }

        /**
         * Opens a dialog with one button per SUBLIST row for the "%" command, and returns with no
         * dialog when there is no sublist. A tap runs that row as a direct query through
         * doQueryCommand and then closes the dialog. detailParameter keeps the row index and list
         * set by doCommand, while doQueryCommand replaces its source command and page title.
         */
        private void doSubCommand(String telegramCmd, String titleStr) {
            subList = accountsObject.getSUBLIST(telegramCmd);
            if (subList == null)
                return;

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.androidcht_ui_account_bottom_dialog, null);

            // set the custom dialog components - text, image and button

            mSubMenuDialog = new Dialog(activity);
            mSubMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mSubMenuDialog.setContentView(dialogView);
            mSubMenuDialog.setCancelable(true);

            TextView title = (TextView) mSubMenuDialog.findViewById(R.id.androidcht_ui_account_bottom_dialog_titleTextView);
            title.setText(titleStr);

            LinearLayout buttonLayout = (LinearLayout) mSubMenuDialog.findViewById(R.id.androidcht_ui_account_bottom_dialog_button_view);
            for (int i = 0; i < subList.length; i++) {

                Button button = (Button) inflater.inflate(R.layout.androidcht_ui_account_button, null);
                String subTitle = subList[i][0];

                button.setText(subTitle);
                // The row array is stored on the button so the click handler reads the entry of
                // the button actually pressed.
                button.setTag(subList[i]);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String[] subSelectItem = (String[]) v.getTag();
                        String title = subSelectItem[2];
                        String telegramCmd = subSelectItem[1];
                        String pageTitle = subSelectItem[0];
                        doQueryCommand(telegramCmd, pageTitle, title);
                        mSubMenuDialog.dismiss();
                    }
                });


                buttonLayout.addView(button);
            }

            // The dialog's own bottom button only dismisses it.
            Button button = (Button) mSubMenuDialog.findViewById(R.id.androidcht_ui_account_bottom_dialog_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSubMenuDialog.dismiss();
                }
            });

            mSubMenuDialog.show();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AccountsImageHelper.ViewHolder holder = null;
            View view = null;
            // Reuses a recycled row when one is given; the holder stored in its tag avoids
            // repeated findViewById calls.
            if (convertView == null) {
                holder = new AccountsImageHelper.ViewHolder();
                view = activity.getLayoutInflater().inflate(R.layout.account_list_item, parent, false);

                holder.icon = (ImageView) view.findViewById(R.id.imgView);
                holder.title = (TextView) view.findViewById(R.id.txtView);

                view.setTag(holder);
            } else {
                holder = (AccountsImageHelper.ViewHolder) convertView.getTag();
                view = convertView;
            }

            // Records which row this view now shows; the holder and position go to the image
            // loader together.
            holder.position = position;

            // In multi-securities mode the "@SKIS" and "@FTSINC" rows are hidden, but getCount
            // still counts them. Because views are recycled, the else branch must restore VISIBLE,
            // or a reused hidden view would stay hidden for another row.
            if (accInfo.isMultiSecurities() && (funcList.get(tag)[position][1].equals("@SKIS"))) {

                view.setVisibility(View.GONE);
                return view;
            } else if (accInfo.isMultiSecurities() && (funcList.get(tag)[position][1].equals("@FTSINC"))) {

                view.setVisibility(View.GONE);
                return view;
            } else
                view.setVisibility(View.VISIBLE);

            // The icon key is the row's command with "@" removed, looked up in
            // tradeIconProperties. The label is column 0, trimmed, sized against the screen width.
            String cmd = tradeIconProperties.getProperty(funcList.get(Integer.valueOf(tag))[position][1].replace("@", ""));

            accountsImageHelper.getBitmapFromFileWithGlide(cmd + ".png", holder, position);
            UICalculator.getAutoTextSize(holder.title, funcList.get(tag)[position][0].trim(), (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 18));

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The network check comes first so no query starts offline. CheckAccState then
                    // receives the tab key, which equals the tab position.
                    if (!TPUtil.isNetworkAvailable(activity)) {
                        Toast.makeText(activity, "無可用網路或交易主機連線異常，暫時無法使用帳務功能。" , Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (CheckAccState(tag))
                        doCommand(position);

                }

            });

            return view;
        }
    }

    /**
     * 底部切換當前使用帳號
     * @param type
     */
    public void setTabPreferenceAndAccountType(String type) {
        // Maps a tab title to an accountType; an unknown title keeps the previous value. For
        // example, "基金" gives 6, and the account label then shows the current type-6 account. The
        // title is also stored under "thi" in shared preferences.
        if (type.equals("證券")) {
            accountType = 0;
        } else if (type.equals("期權")) {
            accountType = 1;
        } else if (type.equals(AccountHelper.TAB_OSTOCK)) {
            accountType = 2;
        } else if (type.equals(AccountHelper.TAB_OFUTURES)) {
            accountType = 3;
        } else if (type.equals("基金")) {
            accountType = 6;
        }

        setDefaultAccountText();

        // 保存最後登入分頁
        SharePreferenceManager manager = new SharePreferenceManager(activity);
        manager.loadPreference("thi", 0);
        manager.putString("thi", type);

    }

    /**
     * 切換分頁
     * @param position
     */
    private void changeTab(int position) {
        // The position must be recorded before setTabPreferenceAndAccountType runs, because
        // setDefaultAccountText reads titles.get(recordUserLastTab) to build the label.
        recordUserLastTab = position;
        preferenceManager.putInt("AccountsV2_TAB", position);
        viewPager.setCurrentItem(position);
        setTabPreferenceAndAccountType(titles.get(position));
    }

    /**
     * 切換底部使用帳號Label
     */
    private void setDefaultAccountText() {
        // The label has two lines, the tab title and the current account's getUserBidAc, fitted to
        // the view width with a ratio width of 15. When no account of this type is mapped it shows
        // "無此類型帳號" instead.
        if (userInfo.getCurrentAccount(accountType) != null) {
            UICalculator.setAutoText(accountInfo, titles.get(recordUserLastTab) + "\n" + userInfo.getCurrentAccount(accountType).getUserBidAc(), accountInfo.getWidth(), (int) UICalculator.getRatioWidth(activity, 15));
        } else {
            accountInfo.setText("無此類型帳號");
        }
    }
    /**
     * GridView that, when its height is WRAP_CONTENT, measures with a very large AT_MOST limit so
     * every row counts toward its height. It then writes the measured height into its layout
     * params. Any other height setting measures normally.
     */
    private class AutoHeightGridView extends GridView {
        public AutoHeightGridView(Context context) {
            super(context);
        }

        public AutoHeightGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public AutoHeightGridView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
                int expandSpec = MeasureSpec.makeMeasureSpec(0x00FFFFFF, MeasureSpec.AT_MOST);
                super.onMeasure(widthMeasureSpec, expandSpec);
                getLayoutParams().height = getMeasuredHeight();
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * Handles the messages posted by callback and the order buttons. GET_VIEW and GET_FIXEDVIEW
     * stop the progress dialog and open AccountsDetail with the reply, accountVariable and the
     * current detailParameter packed into one bundle. detailParameter must therefore already
     * describe the request that produced the reply.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case GET_VIEW:
                    TPLib.TLHelper.stopProgressDialog();
                    PassArguments args = new PassArguments((AccountsObject) msg.obj, accountVariable, detailParameter);
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "AccountsDetail");
                    Bundle c = new Bundle();
                    c.putBundle("args", args.createBundle());
                    bundle.putBundle("Config", c);
                    function.doFunctionEvent(bundle);
                    break;
                case GET_FIXEDVIEW:
                    TPLib.TLHelper.stopProgressDialog();
                    PassArguments pass = new PassArguments((JSONCollection) msg.obj, accountVariable, detailParameter);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("FunctionType", "EventManager");
                    bundle2.putString("FunctionEvent", "AccountsDetail");
                    Bundle c2 = new Bundle();
                    c2.putBundle("args", pass.createBundle());
                    bundle2.putBundle("Config", c2);
                    function.doFunctionEvent(bundle2);
                    break;
                case SHOW_MESSAGE:
                    showSimpleAlertDialog((String) msg.obj);
                    break;
                // Opens ShowTradeWebUrl, titled with the current detailParameter page title and
                // loading the URL from the reply.
                case SHOW_URL:
                    Bundle urlBundle = new Bundle();
                    urlBundle.putString("FunctionType", "EventManager");
                    urlBundle.putString("FunctionEvent", "ShowTradeWebUrl");
                    Bundle urlConfig = new Bundle();
                    urlConfig.putString("webviewtitle", detailParameter.pageTitle);
                    urlConfig.putString("webviewrul", ((AccountsObject) msg.obj).getURL());
                    urlBundle.putBundle("Config", urlConfig);
                    function.doFunctionEvent(urlBundle);
                    break;
                case ALERT_DIALOG_MSG:
                    AlertMsgObj obj = (AlertMsgObj) msg.obj;
                    if (obj != null) {
                        AlertDialog(obj.msg, obj.command);
                    }
                    break;
                // Publishes the command with this fragment as the callback, so its reply returns
                // through callback.
                case PUBLISHTP:

                    TPLib.TLHelper.publishTPCommand(AccountsV2WithOldStyle.this, (String) msg.obj);

                    break;
                // Plain notice whose OK and cancel actions only close it.
                case GET_RE_DIALOG:

                    AlertDialog AlertMsg = new AlertDialog.Builder(activity)
                            .setTitle(ACCInfo.getInstance().getMessage("MSG_NOTIFICATION"))
                            .setMessage((String) msg.obj)
                            .setPositiveButton(ACCInfo.getInstance().getMessage("OK"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .setOnCancelListener(new AlertDialog.OnCancelListener() {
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

    /**
     * On a failed reply, clears the group's query selection data, stops the progress dialog and
     * shows the server's message.
     */
    private void callbackFailHandle(String message) {
        group.getQuerySelectData().clear();
        TPLib.TLHelper.stopProgressDialog();
        showSimpleAlertDialog(message);
    }

    /**
     * A timeout stops the progress dialog and shows the server-exchange timeout message.
     */
    @Override
    public void callbackTimeout(String funcId, String reqData) {
        TPLib.TLHelper.stopProgressDialog();
        showSimpleAlertDialog(accInfo.getMessage("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
    }

    @Override
    public void onError(String message) {
        showSimpleAlertDialog(message);
    }

    /**
     * Called by the OK button of the linked-action alert, with a null event id. detailParameter
     * must already exist, because its telegramCmd is replaced with the command. The progress
     * dialog is shown before the command is published through handler's PUBLISHTP case.
     */
    @Override
    public void onSendCommand(String eventId, String command) {

        TPLib.TLHelper.showProgressDialog(accInfo.getMessage("A_PAGE_DATA_LOADING"));

        detailParameter.telegramCmd = command;

        handler.sendMessage(handler.obtainMessage(PUBLISHTP, command));
    }

    /**
     * Any publish failure stops the progress dialog and shows the no-network message, whatever
     * message was passed in.
     */
    @Override
    public void onPublishCommandFail(String message, String eventId, int mode, boolean isShowQuessage) {
        TPLib.TLHelper.stopProgressDialog();
        showSimpleAlertDialog(accInfo.getMessage("ERROR_NO_AVAILABLE_NETWORK"));
    }

    /**
     * AccountDialog cancel and command-replaced notifications need no action on this screen.
     */
    @Override
    public void onCancel(DialogInterface dialog, boolean isShowQuessage) {
    }

    @Override
    public void onCommandReplaced(String source, String newCommand) {
    }

}
